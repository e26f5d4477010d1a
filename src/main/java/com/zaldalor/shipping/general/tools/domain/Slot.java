/*
 * Holds a slot position as three nullable integers (bay, stack, tier) and converts it to and from
 * a space-separated text form such as "05 12 82". Parsing in the constructors turns missing,
 * placeholder or non-numeric parts into null instead of failing, so a Slot can be partly filled.
 * isValid checks each part against its allowed range and also accepts 99 99 99. convertToString
 * pads each part to two digits and writes "__" for a null part, which the string constructor reads
 * back as null.
 */
package com.zaldalor.shipping.general.tools.domain;

import java.io.Serializable;

public class Slot implements Serializable {

    private Integer bay;
    private Integer stack;
    private Integer tier;


    // The bay, stack and tier of the dummy slot
    private static final int DUMMY_SLOT_VALUE = 99;

    // The allowed ranges for Bay, Stack, and Tier
    private static final int MAX_BAY = 99;
    private static final int MIN_BAY = 1;

    private static final int MAX_STACK = 22;
    private static final int MIN_STACK = 0;

    /**
     * Tiers fall in two bands, 2 to 22 and 70 to 98, and isTierValid also requires an even value,
     * so 21 and 71 are rejected while 82 passes.
     */
    private static final int MAX_BELOW_TIER = 22;
    private static final int MIN_BELOW_TIER = 2;
    private static final int MAX_ABOVE_TIER = 98;
    private static final int MIN_ABOVE_TIER = 70;

    // The separator used in slot strings (e.g {Bay} {Stack} {Tier})
    private static final String SLOT_SEPARATOR = " ";
    // The placeholder used in slot strings when a value is missing
    private static final String SLOT_PLACEHOLDER = "__";
    private static final String SLOT_EMPTY_PLACE = "";

    public Slot(String slotString) {

        bay = null;
        stack = null;
        tier = null;

        // Null or empty input leaves all three parts null, so isEmpty is true for the result.
        if (slotString != null && !slotString.isEmpty()) {

            // The split is on single spaces, so "01  82" (two spaces) yields an empty middle part
            // and therefore a null stack; parts after the third are ignored.
            String[] parts = slotString.split(SLOT_SEPARATOR);

            if (parts.length > 0) {

                bay = convertStringToInteger(parts[0]);

                if (parts.length > 1) {

                    stack = convertStringToInteger(parts[1]);

                    if (parts.length > 2) {
                        tier = convertStringToInteger(parts[2]);
                    }
                }
            }
        }
    }

    /**
     * Each string is parsed on its own, and a null, empty, "__" or non-numeric value yields null
     * for that part.
     */
    public Slot(String bay, String stack, String tier) {

        this.bay = null;
        this.stack = null;
        this.tier = null;

        this.bay = convertStringToInteger(bay);
        this.stack = convertStringToInteger(stack);
        this.tier = convertStringToInteger(tier);
    }

    public Slot(Integer bay, Integer stack, Integer tier) {
        this.bay = bay;
        this.stack = stack;
        this.tier = tier;
    }

    public Integer getBay() {
        return bay;
    }

    public String getBayToString() {
        return slotFormat(bay, SLOT_EMPTY_PLACE);
    }

    public void setBay(Integer bay) {
        this.bay = bay;
    }

    public Integer getStack() {
        return stack;
    }

    public String getStackToString() {
        return slotFormat(stack, SLOT_EMPTY_PLACE);
    }

    public void setStack(Integer stack) {
        this.stack = stack;
    }

    public Integer getTier() {
        return tier;
    }

    public String getTierToString() {
        return slotFormat(tier, SLOT_EMPTY_PLACE);
    }

    public void setTier(Integer tier) {
        this.tier = tier;
    }


    public boolean isEmpty() {
        return bay == null && stack == null && tier == null;
    }

    public boolean isValid() {
        return (isBayValid() && isStackValid() && isTierValid()) || isDummy();
    }

    private boolean isBayValid() {
        return bay != null && (bay >= MIN_BAY && bay <= MAX_BAY);
    }

    private boolean isStackValid() {
        return stack != null && (stack >= MIN_STACK && stack <= MAX_STACK);
    }

    private boolean isTierValid() {

        return tier != null && (((tier >= MIN_BELOW_TIER && tier <= MAX_BELOW_TIER) ||
                (tier >= MIN_ABOVE_TIER && tier <= MAX_ABOVE_TIER)) && (tier % 2 == 0));
    }

    private boolean isDummy() {
        // The null checks come first because comparing a null Integer with an int would unbox it
        // and throw.
        return bay != null && stack != null && tier != null &&
                bay == DUMMY_SLOT_VALUE && stack == DUMMY_SLOT_VALUE && tier == DUMMY_SLOT_VALUE;
    }


    public String convertToString() {
        String formattedBay, formattedStack, formattedTier;
        try {
            // An all-null slot gives null rather than "__ __ __".
            if (bay == null && stack == null && tier == null) {
                return null;
            } else {
                formattedBay = slotFormat(bay, SLOT_PLACEHOLDER);
                formattedStack = slotFormat(stack, SLOT_PLACEHOLDER);
                formattedTier = slotFormat(tier, SLOT_PLACEHOLDER);

                // Example: bay 5, stack null and tier 82 give "05 __ 82".
                return (formattedBay.concat(SLOT_SEPARATOR))
                        .concat(formattedStack.concat(SLOT_SEPARATOR))
                        .concat(formattedTier);
            }
        } catch (Exception e) {
            return null;
        }
    }

    private Integer convertStringToInteger(String value) {
        Integer result = null;
        try {
            // Text that is not a number, such as "A1", gives null instead of an exception.
            if (value != null && (!value.isEmpty() && !value.equals(SLOT_PLACEHOLDER) && !(value.equals(SLOT_EMPTY_PLACE)))) {
                result = Integer.parseInt(value);
            }
        } catch (NumberFormatException ignored) {
        }
        return result;
    }

    private String slotFormat(Integer value, String def) {
        // Negative values are treated like null and get the default text. Example: 7 gives "07"
        // and 12 gives "12"; 123 gives "123" because nothing limits the width.
        if (value == null || value < 0) {
            return def;
        } else if (value > 9) {
            return value.toString();
        } else {
            return "0" + value.toString();
        }
    }
}
