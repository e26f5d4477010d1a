/*
 * Field value kinds with numeric codes 1 to 8; valueOf(int) returns the constant with that code,
 * or null for codes such as 0 or 9.
 */
package arl.terminal.marinelogger.common.enums;

public enum ValueType {
    TEXT(1),
    LONG(2),
    DOUBLE(3),
    BOOLEAN(4),
    DATETIME(5),
    SLOT(6),
    CHILD_MILESTONE_LIST(7),
    CHECK_LIST(8);

    private final int value;

    ValueType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for an unknown value.
     */
    public static ValueType valueOf(int value) {
        for (ValueType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
