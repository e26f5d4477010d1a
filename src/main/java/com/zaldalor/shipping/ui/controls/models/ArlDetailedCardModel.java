package com.zaldalor.shipping.ui.controls.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldalor.shipping.photologging.Photo;
import com.zaldalor.shipping.ui.controls.arlField.arlCardList.IArlCard;
import com.zaldalor.shipping.ui.controls.arlViewModels.cards.ArlDetailedCardDetailsItemModel;

import java.util.List;

/**
 * Defines simple card model
 * adds detailViewCard with specific elements
 */
public class ArlDetailedCardModel implements IArlCard, Parcelable {

    private String key;
    private CharSequence header;
    private CharSequence description;
    private String value;
    private ArlImageModel image;
    private CharSequence headerFieldName;
    private CharSequence headerFieldValue;
    private List<ArlDetailedCardDetailsItemModel> imageCardDetails;
    private int commentCounter;
    private List<Photo> photoList;
    private boolean isCommentsEnabled;
    private boolean isPhotoLoggingEnabled;
    private boolean isBorderLeftDisplayed;


    /**
     * Instantiates a new Card model
     *
     * @param key         the key
     * @param header      the header
     * @param description the description
     * @param value       the value
     * @param image       the image
     */
    public ArlDetailedCardModel(String key, CharSequence header, CharSequence description, String value, ArlImageModel image) {
        // The fields for the detailed view are left at their defaults: null lists and names, a
        // zero counter and false flags. writeToParcel still writes them, so a card built this way
        // round-trips with those same defaults.
        this.key = key;
        this.header = header;
        this.description = description;
        this.value = value;
        this.image = image;
    }

    /**
     * Instantiates a new detailedViewCard (all) Model
     *
     * @param key
     * @param header
     * @param description
     * @param value
     * @param image
     * @param headerFieldName
     * @param headerFieldValue
     * @param imageCardDetails
     * @param commentCounter
     * @param photoList
     */
    public ArlDetailedCardModel(String key, CharSequence header, CharSequence description, String value, ArlImageModel image, CharSequence headerFieldName, CharSequence headerFieldValue,
                                List<ArlDetailedCardDetailsItemModel> imageCardDetails, int commentCounter, List<Photo> photoList, boolean isCommentsEnabled, boolean isPhotoLoggingEnabled, boolean isBorderLeftDisplayed) {
        // The lists are stored by reference, not copied. Later changes made by the caller to
        // imageCardDetails or photoList show through this model.
        this.key = key;
        this.header = header;
        this.description = description;
        this.value = value;
        this.image = image;
        this.headerFieldName = headerFieldName;
        this.headerFieldValue = headerFieldValue;
        this.imageCardDetails = imageCardDetails;
        this.commentCounter = commentCounter;
        this.photoList = photoList;
        this.isCommentsEnabled = isCommentsEnabled;
        this.isPhotoLoggingEnabled = isPhotoLoggingEnabled;
        this.isBorderLeftDisplayed = isBorderLeftDisplayed;
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * Sets key.
     *
     * @param key the key
     */
    public void setKey(String key) {
        this.key = key;
    }


    /**
     * Gets description.
     *
     * @return the description
     */
    public CharSequence getDescription() {
        return description;
    }

    /**
     * Sets description.
     *
     * @param description the description
     */
    public void setDescription(CharSequence description) {
        this.description = description;
    }

    /**
     * Gets value.
     *
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets value.
     *
     * @param value the value
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets header.
     *
     * @return the header
     */
    public CharSequence getHeader() {
        return header;
    }

    /**
     * Sets header.
     *
     * @param header the header
     */
    public void setHeader(CharSequence header) {
        this.header = header;
    }


    /**
     * Gets image.
     *
     * @return the image
     */
    public ArlImageModel getImage() {
        return image;
    }

    /**
     * Sets image.
     *
     * @param image the image
     */
    public void setImage(ArlImageModel image) {
        this.image = image;
    }

    /**
     * gets the field name from the header card
     *
     * @return name of the field
     */
    public CharSequence getHeaderFieldName() {
        return headerFieldName;
    }

    /**
     * Sets the field name in the header
     *
     * @param headerFieldName name of the field
     */
    public void setHeaderFieldName(CharSequence headerFieldName) {
        this.headerFieldName = headerFieldName;
    }

    /**
     * gets the field value from the header
     *
     * @return value of the field
     */
    public CharSequence getHeaderFieldValue() {
        return headerFieldValue;
    }

    /**
     * Sets value of the field
     *
     * @param headerFieldValue value of the field
     */
    public void setHeaderFieldValue(CharSequence headerFieldValue) {
        this.headerFieldValue = headerFieldValue;
    }

    /**
     * gets fields list
     *
     * @return field list display in the detail view
     */
    public List<ArlDetailedCardDetailsItemModel> getImageCardDetails() {
        return imageCardDetails;
    }

    /**
     * Sets fields to display in detailedView
     *
     * @param imageCardDetails fields displayed in the detail view
     */
    public void setImageCardDetails(List<ArlDetailedCardDetailsItemModel> imageCardDetails) {
        this.imageCardDetails = imageCardDetails;
    }

    /**
     * gets number of comments
     *
     * @return number of comments
     */
    public int getCommentCounter() {
        return commentCounter;
    }

    /**
     * Sets number of comments on detailed view
     *
     * @param commentCounter number of comment for the card
     */
    public void setCommentCounter(int commentCounter) {
        this.commentCounter = commentCounter;
    }

    /**
     * gets photo list
     *
     * @return photo list for the card
     */
    public List<Photo> getPhotoList() {
        return photoList;
    }

    /**
     * Sets photo List
     *
     * @param photoList photo list for the card
     */
    public void setPhotoList(List<Photo> photoList) {
        this.photoList = photoList;
    }

    /**
     * checks if the user can comment
     *
     * @return true if the user can comment
     */
    public boolean isCommentsEnabled() {
        return isCommentsEnabled;
    }

    /**
     * Sets if user can comment
     *
     * @param commentsEnabled tru if the user can comment
     */
    public void setCommentsEnabled(boolean commentsEnabled) {
        isCommentsEnabled = commentsEnabled;
    }

    /**
     * checks if the user can take photos
     *
     * @return true if the user can take photos
     */
    public boolean isPhotoLoggingEnabled() {
        return isPhotoLoggingEnabled;
    }

    /**
     * Sets if user can log photo
     *
     * @param photoLoggingEnabled tru if the user can log photo
     */
    public void setPhotoLoggingEnabled(boolean photoLoggingEnabled) {
        isPhotoLoggingEnabled = photoLoggingEnabled;
    }

    /**
     * checks if left border displayed
     *
     * @return true if it is visible
     */
    public boolean isBorderLeftDisplayed() {
        return isBorderLeftDisplayed;
    }

    /**
     * Sets if the left border of the card should be displayed
     *
     * @param borderLeftDisplayed border displayed if true
     */
    public void setBorderLeftDisplayed(boolean borderLeftDisplayed) {
        isBorderLeftDisplayed = borderLeftDisplayed;
    }


    /**
     * Handles arlDetailedCardModel to parcel
     *
     * @param dest  the destination
     * @param flags the flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of elements here is the wire format that the Parcel constructor relies on.
        // Reordering entries on only one side silently puts values into the wrong fields or throws
        // on the casts. The primitive values are autoboxed to Integer and Boolean so they fit in
        // the Object array. The flags argument is not used.
        dest.writeArray(new Object[]{
                this.getKey(),
                this.getHeader(),
                this.getDescription(),
                this.getValue(),
                this.getImage(),
                this.getHeaderFieldName(),
                this.getHeaderFieldValue(),
                this.getImageCardDetails(),
                this.getCommentCounter(),
                this.getPhotoList(),
                this.isCommentsEnabled(),
                this.isPhotoLoggingEnabled(),
                this.isBorderLeftDisplayed()
        });
    }

    /**
     * Describe contents int.
     *
     * @return the int
     */
    @Override
    public int describeContents() {
        // This returns zero because the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Building object structure method
     */
    public static final Parcelable.Creator<ArlDetailedCardModel> CREATOR = new Parcelable.Creator<ArlDetailedCardModel>() {
        /**
         * Instantiates a new ArlDetailedCardModel.
         *
         * @param in the in
         */
        public ArlDetailedCardModel createFromParcel(Parcel in) {
            return new ArlDetailedCardModel(in);
        }

        /**
         * New array of ArlDetailedCardModels
         *
         * @param size the size
         * @return the cardModels [ ]
         */
        public ArlDetailedCardModel[] newArray(int size) {
            return new ArlDetailedCardModel[size];
        }
    };

    /**
     * Building array structure method .
     *
     * @param in the in
     */
    public ArlDetailedCardModel(Parcel in) {

        // The parcel holds a single Object array, so every field is written and read by position.
        // The order must be the same as in writeToParcel: index 0 is key, 4 is image, 8 is the
        // comment counter and 10 to 12 are the three flags. Adding a field means appending it at
        // the same index on both sides. The app's class loader finds app classes such as
        // ArlImageModel or Photo nested inside the array.
        Object[] dataArray = in.readArray(ArlDetailedCardModel.class.getClassLoader());
        this.setKey((String) dataArray[0]);
        this.setHeader((CharSequence) dataArray[1]);
        this.setDescription((CharSequence) dataArray[2]);
        this.setValue((String) dataArray[3]);
        this.setImage((ArlImageModel) dataArray[4]);
        this.setHeaderFieldName((CharSequence) dataArray[5]);
        this.setHeaderFieldValue((CharSequence) dataArray[6]);
        // This is an unchecked cast. The list's element type is not verified when reading, so a
        // wrong element type only shows up when an item is used.
        this.setImageCardDetails((List<ArlDetailedCardDetailsItemModel>) dataArray[7]);
        // The counter was written boxed as an Integer, so this cast unboxes it. A null or
        // non-Integer value at index 8 throws here, not when the value is later used.
        this.setCommentCounter((int) dataArray[8]);
        this.setPhotoList((List<Photo>) dataArray[9]);
        // These are unboxing casts from Boolean, so each index must hold a non-null Boolean. A
        // missing or shifted slot fails with a cast or null pointer exception.
        this.setCommentsEnabled((boolean) dataArray[10]);
        this.setPhotoLoggingEnabled((boolean) dataArray[11]);
        this.setBorderLeftDisplayed((boolean) dataArray[12]);
    }
}
