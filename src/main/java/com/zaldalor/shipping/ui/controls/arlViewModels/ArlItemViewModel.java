/*
 * Base class for list item view models. It holds the key, the parent keys, the field type, the
 * display order, the comment parameters and the comment list, and leaves the typed value to
 * subclasses through getValue and setValue. Parcelling packs the shared fields and the value into
 * one object array, then writes the comment list. The Parcel constructor reads them back in that
 * same order and calls the subclass setValue to restore the value.
 */
package com.zaldalor.shipping.ui.controls.arlViewModels;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldalor.shipping.ui.controls.ArlFieldType;
import com.zaldalor.shipping.ui.controls.activities.arlComments.CommentItem;
import com.zaldalor.shipping.ui.controls.arlControls.arlComment.CommentParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstraction of any list item view model.
 *
 * @param <T> type of the item value
 */
public abstract class ArlItemViewModel<T> implements Parcelable {
    /**
     * Key of the item.
     */
    private String key;
    /**
     * Keys of the parent items.
     */
    private List<String> parentKeys;
    /**
     * Type of the item.
     */
    private ArlFieldType fieldType;
    /**
     * Display order.
     */
    private Long order;
    /**
     * Comments' parameters.
     */
    CommentParameters commentParameters;
    /**
     * Comments attached to the item.
     */
    private List<CommentItem> commentItems;

    /**
     * parentKeys stays null with this constructor. The lists passed in are stored by reference, so
     * later changes to them show through the getters.
     */
    public ArlItemViewModel(String keyId, ArlFieldType fieldType, Long order, CommentParameters commentParameters, List<CommentItem> commentItems) {
        this.key = keyId;
        this.fieldType = fieldType;
        this.order = order;
        this.commentParameters = commentParameters;
        this.commentItems = commentItems;
    }

    public ArlItemViewModel(String keyId, List<String> parentKeys, ArlFieldType fieldType, Long order, CommentParameters commentParameters, List<CommentItem> commentItems) {
        this(keyId, fieldType, order, commentParameters, commentItems);
        this.parentKeys = parentKeys;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<String> getParentKeys() {
        return parentKeys;
    }

    public void setParentKeys(List<String> parentKeys) {
        this.parentKeys = parentKeys;
    }

    public ArlFieldType getFieldType() {
        return fieldType;
    }

    public void setFieldType(ArlFieldType fieldType) {
        this.fieldType = fieldType;
    }

    public Long getOrder() {
        return order;
    }

    public void setOrder(Long order) {
        this.order = order;
    }

    public CommentParameters getCommentParameters() {
        return commentParameters;
    }

    public void setCommentParameters(CommentParameters commentParameters) {
        this.commentParameters = commentParameters;
    }

    public List<CommentItem> getCommentItems() {
        return commentItems;
    }

    public void setCommentItems(List<CommentItem> commentItems) {
        this.commentItems = commentItems;
    }

    /**
     * The list is created on first use, so an item built with null comments can still take
     * additions. A list passed in from outside is appended to in place, so the caller's list grows
     * too.
     */
    public void addCommentItem(CommentItem item) {
        if (this.commentItems == null) {
            this.commentItems = new ArrayList<>();
        }
        this.commentItems.add(item);
    }

    public abstract T getValue();

    public abstract void setValue(T value);

    /**
     * Does nothing here, so a string given to an item that does not override this method is
     * dropped without error.
     */
    public void setValueFromString(String value) {
    }

    /**
     * Indexes must match the array built in writeToParcel: 0 key, 1 parent keys, 2 field type, 3
     * value, 4 order, 5 comment parameters. The comment list follows the array. setValue is the
     * subclass override and runs inside this super constructor, before the subclass constructor
     * body.
     */
    public ArlItemViewModel(Parcel in) {
        // The app's class loader, so custom types in the array load too.
        Object[] dataArray = in.readArray(ArlItemViewModel.class.getClassLoader());
        setKey((String) dataArray[0]);
        setParentKeys((List<String>) dataArray[1]);
        setFieldType((ArlFieldType) dataArray[2]);
        setValue((T) dataArray[3]);
        setOrder((Long) dataArray[4]);
        setCommentParameters((CommentParameters) dataArray[5]);
        // Comments are read into a fresh ArrayList, so after unparcelling commentItems is a new
        // list owned by this item.
        in.readList(this.commentItems = new ArrayList<>(), CommentItem.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcel(dest);
    }

    /**
     * Both writeToParcel overloads end here, so the flags argument never changes the layout.
     * Returns dest so callers can keep writing.
     */
    protected Parcel writeToParcel(Parcel dest) {
        dest.writeArray(new Object[]{getKey(), getParentKeys(), getFieldType()
                , getValue(), getOrder(), getCommentParameters()});
        dest.writeList(this.commentItems);
        return dest;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
