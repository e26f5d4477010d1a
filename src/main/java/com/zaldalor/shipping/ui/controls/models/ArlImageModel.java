/*
 * Carries a card icon bitmap and its colour string through a Parcel. The Parcel constructor must
 * read the icon first and the colour second, mirroring writeToParcel, or the fields are misread.
 */
package com.zaldalor.shipping.ui.controls.models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Icon of a card with its colour (e.g. "#RRGGBB").
 */
public class ArlImageModel implements Parcelable {
    private final Bitmap icon;
    private final String colour;

    public ArlImageModel(Bitmap icon, String colour) {
        this.icon = icon;
        this.colour = colour;
    }

    protected ArlImageModel(Parcel in) {
        // Bitmap is itself Parcelable, so it is read with the framework class loader; a null icon
        // written by writeParcelable comes back as null.
        icon = in.readParcelable(Bitmap.class.getClassLoader());
        colour = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(icon, flags);
        dest.writeString(colour);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ArlImageModel> CREATOR = new Creator<ArlImageModel>() {
        @Override
        public ArlImageModel createFromParcel(Parcel in) {
            return new ArlImageModel(in);
        }

        @Override
        public ArlImageModel[] newArray(int size) {
            return new ArlImageModel[size];
        }
    };
}
