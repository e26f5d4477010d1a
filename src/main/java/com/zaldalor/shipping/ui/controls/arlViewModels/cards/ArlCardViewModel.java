/*
 * Base for card items in the list. It adds a layout resource id to the item model and a fluent
 * builder whose shared fields the concrete card builders pass to their constructors. getBuilder
 * picks the concrete builder from the field type and sets only its value; the caller then sets
 * key, order and the rest before calling build. Parcelling goes straight to the item base class,
 * so cards use its array-plus-comment-list layout unchanged.
 */
package com.zaldalor.shipping.ui.controls.arlViewModels.cards;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.zaldalor.shipping.ui.controls.ArlFieldType;
import com.zaldalor.shipping.ui.controls.activities.arlComments.CommentItem;
import com.zaldalor.shipping.ui.controls.arlControls.arlComment.CommentParameters;
import com.zaldalor.shipping.ui.controls.arlViewModels.ArlItemViewModel;
import com.zaldalor.shipping.ui.controls.models.ArlCheckCardModel;
import com.zaldalor.shipping.ui.controls.models.ArlDetailedCardModel;

import java.util.List;

/**
 * Abstraction of any card view model.
 *
 * @param <T> type of the card value
 */
public abstract class ArlCardViewModel<T> extends ArlItemViewModel<T> implements Parcelable {

    protected ArlCardViewModel(String keyId, List<String> parentKeys, ArlFieldType fieldType, Long order, CommentParameters commentParameters, List<CommentItem> commentItems) {
        super(keyId, parentKeys, fieldType, order, commentParameters, commentItems);
    }

    /**
     * Resource id of the layout used to draw this kind of card.
     */
    public abstract int getLayoutId();

    public ArlCardViewModel(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Calls the protected one-argument overload, so the flags are dropped and the base layout
        // is written.
        super.writeToParcel(dest);
    }

    /**
     * Only arlCheckBoxCard maps to the check card builder; every other field type falls to the
     * image card builder. vmValue is cast to the chosen card's model type, so a value of another
     * type throws ClassCastException here. The returned builder has only its value set; fieldType
     * is not copied into it.
     */
    public static ArlCardViewModel.Builder getBuilder(ArlFieldType arlFieldType, Object vmValue, Resources resources) {
        switch (arlFieldType) {
            case arlCheckBoxCard:
                return new ArlCheckCardViewModel.Builder().value((ArlCheckCardModel) vmValue);
            default:
                return new ArlImageCardViewModel.Builder().value((ArlDetailedCardModel) vmValue);
        }
    }

    /**
     * Fields are package-private so that subclass builders in this package read them directly in
     * build. Each setter returns this for chaining, and a field left unset reaches the constructor
     * as null.
     */
    public abstract static class Builder {
        Resources resources;
        List<CommentItem> commentItems;
        CommentParameters commentParameters;
        Long order;
        String key;
        List<String> parentKeys;
        ArlFieldType fieldType;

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

        public Builder setOrder(Long order) {
            this.order = order;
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

        public Builder setResources(Resources resources) {
            this.resources = resources;
            return this;
        }

        public abstract ArlCardViewModel build();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
