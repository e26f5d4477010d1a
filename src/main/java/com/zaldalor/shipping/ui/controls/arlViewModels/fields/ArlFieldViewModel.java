/*
 * Abstract base for field view models: it adds to the item the settings that decide how a field
 * control is shown. These include the enabled, mandatory and select-only flags, label, code,
 * colour, default values and OCR and barcode switches. Subclasses supply the value type, the
 * layout and the input type. Instances are made through a subclass of the nested Builder, whose
 * protected fields are passed to the protected constructor. They can also be rebuilt from a
 * Parcel, where the constructor reads exactly what writeToParcel wrote, after the base item's own
 * data.
 */
package com.zaldalor.shipping.ui.controls.arlViewModels.fields;

import android.content.res.Resources;
import android.os.Parcel;
import android.text.TextUtils;

import com.zaldalor.shipping.ui.controls.ArlFieldType;
import com.zaldalor.shipping.ui.controls.activities.arlComments.CommentItem;
import com.zaldalor.shipping.ui.controls.arlControls.arlComment.CommentParameters;
import com.zaldalor.shipping.ui.controls.arlViewModels.ArlItemViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstraction of a field view model: the item plus how its field control is shown.
 *
 * @param <T> type of the field value
 */
public abstract class ArlFieldViewModel<T> extends ArlItemViewModel<T> {
    /**
     * Kept as plain booleans; in a Parcel each is stored as an int, 1 for true and 0 for false.
     */
    private boolean isEnabled;
    private boolean isMandatory;
    private boolean isSelectOnly;
    private boolean isMoreFeaturesExpanderEnabled;
    private CharSequence label;
    private String code;
    private String colour;
    /**
     * Values offered for selection (for booleans the display strings of true and false).
     */
    protected ArrayList<String> defaultValues;
    private boolean isFullPlace;
    private boolean isOcrVisible;
    private boolean isOcrEnabled;
    private boolean isBarcodeVisible;
    private boolean isBarcodeEnabled;

    /**
     * Called from subclass constructors with the builder's values; the lists are stored as given,
     * not copied, so later changes to the caller's lists show here.
     */
    protected ArlFieldViewModel(String key,
                                List<String> parentKeys,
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
        // The key, parent keys, type, order and comment data belong to the base item; the rest is
        // kept here.
        super(key, parentKeys, fieldType, order, commentParameters, commentItems);
        this.isEnabled = isEnabled;
        this.isMandatory = isMandatory;
        this.isSelectOnly = isSelectOnly;
        this.isMoreFeaturesExpanderEnabled = isMoreFeaturesExpanderEnabled;
        this.label = label;
        this.code = code;
        this.colour = colour;
        this.defaultValues = defaultValues;
        this.isFullPlace = isFullPlace;
        this.isOcrVisible = isOcrVisible;
        this.isOcrEnabled = isOcrEnabled;
        this.isBarcodeVisible = isBarcodeVisible;
        this.isBarcodeEnabled = isBarcodeEnabled;
    }

    /**
     * Layout resource of the field's control, supplied by each concrete subclass.
     */
    public abstract int getLayoutId();

    /**
     * An android.text.InputType value for the field's input.
     */
    public abstract int getInputType();

    /**
     * Returns the flag given at build time; ArlField passes it to setEnabled when binding, which
     * also enables or disables the input.
     */
    public boolean getEnabled() {
        return isEnabled;
    }

    /**
     * When true, ArlField shows the label with " *" appended.
     */
    public boolean getMandatory() {
        return isMandatory;
    }

    /**
     * When true, or for boolean fields, ArlField makes the input a non-focusable click target that
     * reports onFieldClick instead of taking typed text.
     */
    public boolean getSelectOnly() {
        return isSelectOnly;
    }

    public CharSequence getLabel() {
        return label;
    }

    /**
     * The configuration field code.
     */
    public String getCode() {
        return code;
    }

    /**
     * Returns the stored list itself, so changes by a caller alter this view model's choices; it
     * is null when none was set.
     */
    public ArrayList<String> getDefaultValues() {
        return defaultValues;
    }

    /**
     * True when the field takes the whole row width.
     */
    public boolean getFullPlace() {
        return isFullPlace;
    }

    /**
     * Reads the base item first, then the field settings in the order writeToParcel wrote them.
     */
    public ArlFieldViewModel(Parcel in) {
        super(in);
        // Any non-zero int reads as true, matching the 1 or 0 written by writeToParcel.
        isEnabled = in.readInt() != 0;
        isMandatory = in.readInt() != 0;
        isSelectOnly = in.readInt() != 0;
        isMoreFeaturesExpanderEnabled = in.readInt() != 0;
        // Read with the CharSequence creator because writeToParcel used TextUtils.writeToParcel,
        // which keeps the spans of a Spanned label.
        label = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        code = in.readString();
        colour = in.readString();
        // Null when a null list was written, so callers of getDefaultValues must allow for null.
        defaultValues = in.createStringArrayList();
        isFullPlace = in.readInt() != 0;
        isOcrVisible = in.readInt() != 0;
        isOcrEnabled = in.readInt() != 0;
        isBarcodeVisible = in.readInt() != 0;
        isBarcodeEnabled = in.readInt() != 0;
    }

    /**
     * Returns dest so a subclass can call super and keep writing; every field must be written in
     * the same position the Parcel constructor reads it, or all later reads shift.
     */
    @Override
    protected Parcel writeToParcel(Parcel dest) {
        super.writeToParcel(dest);
        dest.writeInt(isEnabled ? 1 : 0);
        dest.writeInt(isMandatory ? 1 : 0);
        dest.writeInt(isSelectOnly ? 1 : 0);
        dest.writeInt(isMoreFeaturesExpanderEnabled ? 1 : 0);
        // A null label is written so that the CharSequence creator reads it back as null.
        TextUtils.writeToParcel(label, dest, 0);
        dest.writeString(code);
        dest.writeString(colour);
        dest.writeStringList(defaultValues);
        dest.writeInt(isFullPlace ? 1 : 0);
        dest.writeInt(isOcrVisible ? 1 : 0);
        dest.writeInt(isOcrEnabled ? 1 : 0);
        dest.writeInt(isBarcodeVisible ? 1 : 0);
        dest.writeInt(isBarcodeEnabled ? 1 : 0);
        return dest;
    }

    /**
     * Holds the fields shared by all field view models; subclasses add the value and create the
     * concrete view model. Unset booleans are false. Fields are protected so builders of
     * subclasses in other packages can pass them on.
     */
    public abstract static class Builder {
        /**
         * References, order included, stay null until their setter is called.
         */
        protected String key;
        protected List<String> parentKeys;
        protected ArlFieldType fieldType;
        protected boolean isEnabled;
        protected boolean isMandatory;
        protected boolean isSelectOnly;
        protected boolean isMoreFeaturesExpanderEnabled;
        protected CharSequence label;
        protected String code;
        protected String colour;
        protected ArrayList<String> defaultValues;
        protected Long order;
        protected boolean isFullPlace;
        protected boolean isOcrVisible;
        protected boolean isOcrEnabled;
        protected boolean isBarcodeVisible;
        protected boolean isBarcodeEnabled;
        protected CommentParameters commentParameters;
        /**
         * Not passed to the field constructor; held for subclasses whose build needs resource
         * strings.
         */
        protected Resources resources;
        protected List<CommentItem> commentItems;

        /**
         * Setters store the argument and return this builder so calls can be chained; they accept
         * null and do no checks.
         */
        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Builder parentKeys(List<String> parentKeys) {
            this.parentKeys = parentKeys;
            return this;
        }

        public Builder fieldType(ArlFieldType fieldType) {
            this.fieldType = fieldType;
            return this;
        }

        public Builder isEnabled(boolean isEnabled) {
            this.isEnabled = isEnabled;
            return this;
        }

        public Builder isMandatory(boolean isMandatory) {
            this.isMandatory = isMandatory;
            return this;
        }

        public Builder isSelectOnly(boolean isSelectOnly) {
            this.isSelectOnly = isSelectOnly;
            return this;
        }

        public Builder isMoreFeaturesExpanderEnabled(boolean isMoreFeaturesExpanderEnabled) {
            this.isMoreFeaturesExpanderEnabled = isMoreFeaturesExpanderEnabled;
            return this;
        }

        public Builder label(CharSequence label) {
            this.label = label;
            return this;
        }

        public Builder code(String code) {
            this.code = code;
            return this;
        }

        public Builder colour(String colour) {
            this.colour = colour;
            return this;
        }

        public Builder defaultValues(ArrayList<String> defaultValues) {
            this.defaultValues = defaultValues;
            return this;
        }

        /**
         * Named setOrder, unlike the other setters; a null order is kept as null.
         */
        public Builder setOrder(Long order) {
            this.order = order;
            return this;
        }

        public Builder isFullPlace(boolean isFullPlace) {
            this.isFullPlace = isFullPlace;
            return this;
        }

        public Builder isOcrVisible(boolean isOcrVisible) {
            this.isOcrVisible = isOcrVisible;
            return this;
        }

        public Builder isOcrEnabled(boolean isOcrEnabled) {
            this.isOcrEnabled = isOcrEnabled;
            return this;
        }

        public Builder isBarcodeVisible(boolean isBarcodeVisible) {
            this.isBarcodeVisible = isBarcodeVisible;
            return this;
        }

        public Builder isBarcodeEnabled(boolean isBarcodeEnabled) {
            this.isBarcodeEnabled = isBarcodeEnabled;
            return this;
        }

        public Builder commentParameters(CommentParameters commentParameters) {
            this.commentParameters = commentParameters;
            return this;
        }

        public Builder commentItems(List<CommentItem> commentItems) {
            this.commentItems = commentItems;
            return this;
        }

        /**
         * Needed by the boolean field for its default yes/no strings.
         */
        public Builder setResources(Resources resources) {
            this.resources = resources;
            return this;
        }

        /**
         * Implemented by each subclass to call its own constructor with these fields and its
         * value.
         */
        public abstract ArlFieldViewModel build();
    }
}
