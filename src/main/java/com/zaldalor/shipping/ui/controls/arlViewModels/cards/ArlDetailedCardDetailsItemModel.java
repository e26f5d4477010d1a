package com.zaldalor.shipping.ui.controls.arlViewModels.cards;

import java.io.Serializable;

/**
 * A name/value row of a detailed card. Serializable, because ArlDetailedCardModel reads its parcel
 * with a null class loader.
 */
public class ArlDetailedCardDetailsItemModel implements Serializable {
    private final String fieldName;
    private final String fieldValue;

    /**
     * Neither argument is checked, and both may be null.
     */
    public ArlDetailedCardDetailsItemModel(String fieldName, String fieldValue) {
        this.fieldName = fieldName;
        this.fieldValue = fieldValue;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }
}
