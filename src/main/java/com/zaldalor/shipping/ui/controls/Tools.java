package com.zaldalor.shipping.ui.controls;

public class Tools {

    /**
     * Parses a decimal number written with a comma or a point; null or blank gives null, other
     * text throws NumberFormatException.
     */
    public static Double commaToPointInDouble(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        // E.g. " 3,5 " gives 3.5; "1.234,5" becomes "1.234.5" and throws.
        return Double.valueOf(value.trim().replace(',', '.'));
    }
}
