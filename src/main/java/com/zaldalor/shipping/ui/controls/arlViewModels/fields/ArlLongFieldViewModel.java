/*
 * View model for a whole-number field. It stores a Long, draws with the long layout and asks the
 * editor for a plain number keyboard. setValueFromString parses text with Long.valueOf. The
 * Builder passes the shared settings and the value by position to the private constructor. CREATOR
 * and the Parcel constructor rebuild instances through ArlFieldViewModel.
 */
package com.zaldalor.shipping.ui.controls.arlViewModels.fields;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;

import com.zaldalor.shipping.general.uicontrols.R;
import com.zaldalor.shipping.ui.controls.ArlFieldType;
import com.zaldalor.shipping.ui.controls.activities.arlComments.CommentItem;
import com.zaldalor.shipping.ui.controls.arlControls.arlComment.CommentParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * View model for Long fields.
 */
public class ArlLongFieldViewModel extends ArlFieldViewModel<Long> {
    /**
     * Null unless the builder or setValue supplies one, so getValue can return null.
     */
    private Long value;

    /**
     * Static, so every long field reports the same layout id.
     */
    private static final int layoutId = R.layout.arl_field_control_long_item;

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    private ArlLongFieldViewModel(String key,
                                  List<String> parentKeys,
                                  Long value,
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
                                  List<CommentItem> commentItems) {
        // Only the typed value is kept here. Every other argument goes to ArlFieldViewModel.
        super(key, parentKeys, fieldType, isEnabled, isMandatory, isSelectOnly, isMoreFeaturesExpanderEnabled, label, code, colour, defaultValues, order, isFullPlace, isOcrVisible, isOcrEnabled, isBarcodeVisible, isBarcodeEnabled, commentParameters, commentItems);
        this.value = value;
    }

    @Override
    public Long getValue() {
        return value;
    }

    @Override
    public void setValue(Long value) {
        this.value = value;
    }

    @Override
    public void setValueFromString(String value) {
        // Long.valueOf parses a signed base-10 integer, so "42" gives 42 and "-7" gives -7. Text
        // with a decimal point, a comma or spaces, as well as null, throws NumberFormatException,
        // which this method does not catch.
        this.value = Long.valueOf(value);
    }

    @Override
    public int getInputType() {
        // Number class with neither the decimal nor the signed flag, unlike the double field's
        // input type.
        return InputType.TYPE_CLASS_NUMBER;
    }

    public static class
            Builder extends ArlFieldViewModel.Builder {
        /**
         * Stays null unless value is called.
         */
        private Long value;

        public Builder value(Long value) {
            this.value = value;
            return this;
        }

        /**
         * Arguments are passed by position.
         */
        @Override
        public ArlLongFieldViewModel build() {
            // The argument list matches the double builder's, with no Resources argument.
            return new ArlLongFieldViewModel(key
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
                    , commentItems);
        }
    }

    /**
     * Android uses this when recreating instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ArlLongFieldViewModel> CREATOR = new Parcelable.Creator<ArlLongFieldViewModel>() {
        @Override
        public ArlLongFieldViewModel createFromParcel(Parcel in) {
            return new ArlLongFieldViewModel(in);
        }

        @Override
        public ArlLongFieldViewModel[] newArray(int size) {
            return new ArlLongFieldViewModel[size];
        }
    };

    /**
     * The Parcel is read entirely by ArlFieldViewModel.
     */
    public ArlLongFieldViewModel(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
