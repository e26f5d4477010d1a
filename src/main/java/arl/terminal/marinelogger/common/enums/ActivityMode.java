/*
 * Numeric codes for the screen modes, mapped back by valueOf(int), which scans values() and
 * returns null when no code matches, for example for 3.
 */
package arl.terminal.marinelogger.common.enums;

public enum ActivityMode {
    MILESTONE_ACTIVITY_MODE_SIMPLE(0),
    EDIT_MILESTONE_ACTIVITY_MODE_SIMPLE(1),
    EDIT_MILISTONE_ACTIVITY_MODE_FIELDS(2);

    private final int value;

    ActivityMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for an unknown value.
     */
    public static ActivityMode valueOf(int value) {
        for (ActivityMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return null;
    }
}
