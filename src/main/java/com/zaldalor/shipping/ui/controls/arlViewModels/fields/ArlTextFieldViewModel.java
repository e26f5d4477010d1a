/*
 * View model for a free-text field. It stores a CharSequence, draws with the slot layout and
 * reports the TYPE_NULL input type. Strings are stored unchanged by setValueFromString, so no
 * parsing step can fail. The Builder passes the shared settings and the value by position to the
 * private constructor. CREATOR and the Parcel constructor rebuild instances through
 * ArlFieldViewModel, and writeToParcel just delegates upward.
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
 * View model for Text fields.
 */
public class ArlTextFieldViewModel extends ArlFieldViewModel<CharSequence> implements Parcelable {
    /**
     * Null unless the builder or a setter supplies one. Any CharSequence is accepted.
     */
    private CharSequence value;
    /**
     * Static, so every text field reports the same slot layout id.
     */
    private static final int layoutId = R.layout.arl_field_control_slot_item;

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    private ArlTextFieldViewModel(String key,
                                  List<String> parentKeys,
                                  CharSequence value,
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
        // Only the value is kept here. Every other argument goes to ArlFieldViewModel.
        super(key, parentKeys, fieldType, isEnabled, isMandatory, isSelectOnly, isMoreFeaturesExpanderEnabled, label, code, colour, defaultValues, order, isFullPlace, isOcrVisible, isOcrEnabled, isBarcodeVisible, isBarcodeEnabled, commentParameters, commentItems);
        this.value = value;
    }

    @Override
    public CharSequence getValue() {
        return value;
    }

    @Override
    public void setValue(CharSequence value) {
        this.value = value;
    }

    @Override
    public void setValueFromString(String value) {
        // The String is stored unchanged as the CharSequence value, and null stays null.
        this.value = value;
    }

    @Override
    public int getInputType() {
        // TYPE_NULL is 0, so no input class or flags are set, unlike the number classes the
        // numeric fields return.
        return InputType.TYPE_NULL;
    }

    public static class
            Builder extends ArlFieldViewModel.Builder {
        /**
         * Stays null unless value is called.
         */
        private CharSequence value;

        public Builder value(CharSequence value) {
            this.value = value;
            return this;
        }

        /**
         * Arguments are passed by position.
         */
        @Override
        public ArlTextFieldViewModel build() {
            // The argument list matches the double and long builders, with no Resources argument.
            return new ArlTextFieldViewModel(key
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
    public static final Parcelable.Creator<ArlTextFieldViewModel> CREATOR = new Parcelable.Creator<ArlTextFieldViewModel>() {
        @Override
        public ArlTextFieldViewModel createFromParcel(Parcel in) {
            return new ArlTextFieldViewModel(in);
        }

        @Override
        public ArlTextFieldViewModel[] newArray(int size) {
            return new ArlTextFieldViewModel[size];
        }
    };

    /**
     * The Parcel is read entirely by the superclass, so it must mirror whatever the superclass
     * writes.
     */
    public ArlTextFieldViewModel(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only delegates, with flags passed along, so the written layout is the superclass's and
        // matches what the Parcel constructor reads back.
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
