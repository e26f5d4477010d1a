/*
 * View model for a decimal number field. It stores a Double, draws with the double layout and asks
 * the editor for a signed decimal number keyboard. Text input becomes the value in
 * setValueFromString through Tools.commaToPointInDouble. The Builder collects the shared field
 * settings plus the value and passes them by position to the private constructor. CREATOR and the
 * Parcel constructor rebuild instances through ArlFieldViewModel.
 */
package com.zaldalor.shipping.ui.controls.arlViewModels.fields;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;

import com.zaldalor.shipping.general.uicontrols.R;
import com.zaldalor.shipping.ui.controls.ArlFieldType;
import com.zaldalor.shipping.ui.controls.Tools;
import com.zaldalor.shipping.ui.controls.activities.arlComments.CommentItem;
import com.zaldalor.shipping.ui.controls.arlControls.arlComment.CommentParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * View model for Double fields.
 */
public class ArlDoubleFieldViewModel extends ArlFieldViewModel<Double> {

    /**
     * Null unless the builder or setValue supplies one, so getValue can return null.
     */
    private Double value;
    /**
     * Static, so every double field reports the same layout id.
     */
    private static final int layoutId = R.layout.arl_field_control_double_item;

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    /**
     * defaultValues is passed up as is; no fallback is applied for doubles.
     */
    private ArlDoubleFieldViewModel(String key,
                                    List<String> parentKeys,
                                    Double value,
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
        // Every shared setting goes to ArlFieldViewModel. Only the typed value is kept in this
        // class.
        super(key, parentKeys, fieldType, isEnabled, isMandatory, isSelectOnly, isMoreFeaturesExpanderEnabled, label, code, colour, defaultValues, order, isFullPlace, isOcrVisible, isOcrEnabled, isBarcodeVisible, isBarcodeEnabled, commentParameters, commentItems);
        this.value = value;
    }

    @Override
    public Double getValue() {
        return value;
    }

    @Override
    public void setValue(Double value) {
        this.value = value;
    }

    /**
     * Accepts a comma as the decimal separator, so "3,5" and "3.5" both give 3.5.
     */
    @Override
    public void setValueFromString(String value) {
        // Whatever the helper returns is stored as is; this method adds no checks of its own.
        this.value = Tools.commaToPointInDouble(value);
    }

    /**
     * A number keyboard with a decimal point and a sign.
     */
    @Override
    public int getInputType() {
        // The flags are OR-ed bits. The number class alone allows only whole numbers like 3;
        // adding the decimal flag allows 3.5, and adding the signed flag allows -3.5.
        return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
    }

    public static class
            Builder extends ArlFieldViewModel.Builder {
        /**
         * Stays null unless value is called.
         */
        private Double value;

        public Builder value(Double value) {
            this.value = value;
            return this;
        }

        /**
         * Arguments are passed by position.
         */
        @Override
        public ArlDoubleFieldViewModel build() {
            // Unlike the boolean builder, this passes no Resources argument, so commentParameters
            // is followed directly by commentItems.
            return new ArlDoubleFieldViewModel(key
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
    public static final Parcelable.Creator<ArlDoubleFieldViewModel> CREATOR = new Parcelable.Creator<ArlDoubleFieldViewModel>() {
        @Override
        public ArlDoubleFieldViewModel createFromParcel(Parcel in) {
            return new ArlDoubleFieldViewModel(in);
        }

        @Override
        public ArlDoubleFieldViewModel[] newArray(int size) {
            return new ArlDoubleFieldViewModel[size];
        }
    };

    /**
     * The whole Parcel layout, including how the value comes back, is read by ArlFieldViewModel.
     */
    public ArlDoubleFieldViewModel(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
