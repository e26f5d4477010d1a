package com.zaldalor.shipping.ui.controls;

/**
 * Types of fields and cards; the value is also used as a RecyclerView view type.
 */
public enum ArlFieldType {
    arlTextField(1),
    arlLongField(2),
    arlDoubleField(3),
    arlBooleanField(4),
    arlSlotField(6),
    arlChildList(7),
    arlCheckList(8),
    arlImageCard(20),
    arlCheckBoxCard(21);

    /**
     * Values must stay distinct: lookup returns the first match, and they serve as view types.
     */
    private final int value;

    ArlFieldType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for an unknown value.
     */
    public static ArlFieldType valueOf(int value) {
        // Overloads the generated valueOf(String) with an int lookup.
        for (ArlFieldType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
