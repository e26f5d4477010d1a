/*
 * View model for a yes/no field. It stores a Boolean value and draws with the boolean layout.
 * Unlike the other field models shown, it takes Resources, which it uses to fill default values
 * with formatted yes/no strings when none are given. The Builder passes its shared fields, the
 * value and the resources by position to the private constructor. The Parcel constructor and
 * CREATOR rebuild instances through ArlFieldViewModel.
 */
package com.zaldalor.shipping.ui.controls.arlViewModels.fields;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;

import com.zaldalor.shipping.general.tools.BooleanToViewStringFormatter;
import com.zaldalor.shipping.general.uicontrols.R;
import com.zaldalor.shipping.ui.controls.ArlFieldType;
import com.zaldalor.shipping.ui.controls.activities.arlComments.CommentItem;
import com.zaldalor.shipping.ui.controls.arlControls.arlComment.CommentParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * View model for Boolean fields.
 */
public class ArlBooleanFieldViewModel extends ArlFieldViewModel<Boolean> implements Parcelable {
    private Boolean value;
    /**
     * Static, so every boolean field reports the same layout id.
     */
    private static final int layoutId = R.layout.arl_field_control_boolean_item;

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    /**
     * Resources are used only for the default-values fallback below and are not kept in a field.
     */
    private ArlBooleanFieldViewModel(String key,
                                     List<String> parentKeys,
                                     Boolean value,
                                     ArlFieldType fieldType,
                                     boolean isEnabled,
                                     boolean isMandatory,
                                     boolean isSelectOnly,
                                     boolean isMoreFeaturesExpanderEnabled,
                                     CharSequence label,
                                     String code,
                                     String colour,
                                     ArrayList<String> defaultValues,
                                     Long order,
                                     boolean isFullPlace,
                                     boolean isOcrVisible,
                                     boolean isOcrEnabled,
                                     boolean isBarcodeVisible,
                                     boolean isBarcodeEnabled,
                                     CommentParameters commentParameters,
                                     Resources resources,
                                     List<CommentItem> commentItems) {
        super(key, parentKeys, fieldType, isEnabled, isMandatory, isSelectOnly, isMoreFeaturesExpanderEnabled, label, code, colour, defaultValues, order, isFullPlace, isOcrVisible, isOcrEnabled, isBarcodeVisible, isBarcodeEnabled, commentParameters, commentItems);
        this.value = value;
        // Without given values, fall back to the localized yes/no strings.
        if (defaultValues == null || defaultValues.isEmpty()) {
            // This runs after the super call, so it replaces the null or empty list the parent
            // stored. A non-empty list from the builder is left as given.
            this.defaultValues = BooleanToViewStringFormatter.getViewStringDictionary(resources);
        }
    }

    @Override
    public Boolean getValue() {
        return value;
    }

    @Override
    public void setValue(Boolean value) {
        this.value = value;
    }

    @Override
    public void setValueFromString(String value) {
        // Boolean.valueOf gives true only for "true" in any letter case. Any other text, including
        // null, gives false, so this never throws.
        this.value = Boolean.valueOf(value);
    }

    @Override
    public int getInputType() {
        // The same plain number class that the Long field returns, with no decimal or signed flag.
        return InputType.TYPE_CLASS_NUMBER;
    }

    public static class
            Builder extends ArlFieldViewModel.Builder {
        /**
         * Stays null unless value is called. A null value is stored as is.
         */
        private Boolean value;

        public Builder value(Boolean value) {
            this.value = value;
            return this;
        }

        /**
         * Passes the builder's fields to the constructor by position.
         */
        @Override
        public ArlBooleanFieldViewModel build() {
            // resources sits second to last, after commentParameters and before commentItems,
            // matching the constructor's parameter order.
            return new ArlBooleanFieldViewModel(
                    key
                    , parentKeys
                    , value
                    , fieldType
                    , isEnabled
                    , isMandatory
                    , isSelectOnly
                    , isMoreFeaturesExpanderEnabled
                    , label
                    , code
                    , colour
                    , defaultValues
                    , order
                    , isFullPlace
                    , isOcrVisible
                    , isOcrEnabled
                    , isBarcodeVisible
                    , isBarcodeEnabled
                    , commentParameters
                    , resources
                    , commentItems);
        }
    }

    /**
     * Android uses this when recreating instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ArlBooleanFieldViewModel> CREATOR = new Parcelable.Creator<ArlBooleanFieldViewModel>() {
        @Override
        public ArlBooleanFieldViewModel createFromParcel(Parcel in) {
            return new ArlBooleanFieldViewModel(in);
        }

        @Override
        public ArlBooleanFieldViewModel[] newArray(int size) {
            return new ArlBooleanFieldViewModel[size];
        }
    };

    /**
     * Only the parent reads the Parcel. Resources are not available on this path, so the yes/no
     * fallback is not applied here.
     */
    public ArlBooleanFieldViewModel(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
