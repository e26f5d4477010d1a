/*
 * Card view model whose value is an ArlCheckCardModel and which is drawn with the check box card
 * layout. The nested Builder takes the common card settings from ArlCardViewModel.Builder, adds
 * the value and calls the private constructor. CREATOR rebuilds instances from a Parcel through
 * the base class.
 */
package com.zaldalor.shipping.ui.controls.arlViewModels.cards;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.zaldalor.shipping.general.uicontrols.R;
import com.zaldalor.shipping.ui.controls.ArlFieldType;
import com.zaldalor.shipping.ui.controls.activities.arlComments.CommentItem;
import com.zaldalor.shipping.ui.controls.arlControls.arlComment.CommentParameters;
import com.zaldalor.shipping.ui.controls.models.ArlCheckCardModel;

import java.util.List;

/**
 * Card whose value is an ArlCheckCardModel, drawn with the check box card layout.
 */
public class ArlCheckCardViewModel extends ArlCardViewModel<ArlCheckCardModel> implements Parcelable {

    private ArlCheckCardModel value;
    /**
     * Static, so every instance reports the same layout resource.
     */
    private static final int layoutId = R.layout.arl_card_control_check_box_item;

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    /**
     * Only reachable through Builder.build; the key, parent keys, type, order and comment data go
     * to the base card, and the value is kept here.
     */
    private ArlCheckCardViewModel(String keyId,
                                  List<String> parentKey,
                                  ArlCheckCardModel value,
                                  ArlFieldType fieldType,
                                  Long order,
                                  CommentParameters commentParameters,
                                  Resources resources,
                                  List<CommentItem> commentItems) {
        super(keyId, parentKey, fieldType, order, commentParameters, commentItems);
        this.value = value;
    }

    @Override
    public ArlCheckCardModel getValue() {
        return value;
    }

    @Override
    public void setValue(ArlCheckCardModel value) {
        this.value = value;
    }

    public static class Builder extends ArlCardViewModel.Builder {
        private ArlCheckCardModel value;

        /**
         * Stores the card value that build hands to the new view model; if never called, the value
         * is null.
         */
        public Builder value(ArlCheckCardModel value) {
            this.value = value;
            return this;
        }

        @Override
        public ArlCheckCardViewModel build() {
            // The other arguments are the fields inherited from ArlCardViewModel.Builder, read as
            // they stand when build is called.
            return new ArlCheckCardViewModel(key
                    , parentKeys
                    , value
                    , fieldType
                    , order
                    , commentParameters
                    , resources
                    , commentItems);
        }
    }

    /**
     * Lets Android recreate the card from a Parcel; newArray returns an array of nulls of the
     * given size.
     */
    public static final Parcelable.Creator<ArlCheckCardViewModel> CREATOR = new Parcelable.Creator<ArlCheckCardViewModel>() {
        @Override
        public ArlCheckCardViewModel createFromParcel(Parcel in) {
            return new ArlCheckCardViewModel(in);
        }

        @Override
        public ArlCheckCardViewModel[] newArray(int size) {
            return new ArlCheckCardViewModel[size];
        }
    };

    /**
     * Restores the state read by the base class's Parcel constructor.
     */
    public ArlCheckCardViewModel(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
