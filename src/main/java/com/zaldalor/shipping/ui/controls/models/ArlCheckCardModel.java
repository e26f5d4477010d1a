/*
 * Holds one card's key, three-state value and description, which cannot change after construction,
 * and copies them through an Android Parcel so the card can travel in bundles or intents. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them.
 */
package com.zaldalor.shipping.ui.controls.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaldalor.shipping.ui.controls.arlField.arlCardList.IArlCard;

/**
 * Value of a three-state check card: null is undecided, true checked, false rejected.
 */
public class ArlCheckCardModel implements IArlCard, Parcelable {
    private final String key;
    private final Boolean value;
    private final CharSequence description;

    public ArlCheckCardModel(String key, Boolean value, CharSequence description) {
        this.key = key;
        this.value = value;
        this.description = description;
    }

    @Override
    public String getKey() {
        return key;
    }

    public Boolean getValue() {
        return value;
    }

    public CharSequence getDescription() {
        return description;
    }

    protected ArlCheckCardModel(Parcel in) {
        key = in.readString();
        // readValue restores the boxed value, null included, so the undecided state survives
        // parcelling; a primitive boolean read could not carry it.
        value = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // The CharSequence creator pairs with TextUtils.writeToParcel below and keeps the text
        // spans TextUtils supports, which reading a plain String would lose.
        description = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeValue(value);
        TextUtils.writeToParcel(description, dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ArlCheckCardModel> CREATOR = new Creator<ArlCheckCardModel>() {
        @Override
        public ArlCheckCardModel createFromParcel(Parcel in) {
            return new ArlCheckCardModel(in);
        }

        @Override
        public ArlCheckCardModel[] newArray(int size) {
            return new ArlCheckCardModel[size];
        }
    };
}
