/*
 * Card view model whose value is an ArlDetailedCardModel, drawn with the image card layout. Its
 * Builder collects the shared card fields plus the value and hands them to a private constructor.
 * CREATOR rebuilds instances from a Parcel through the item base class, which restores the value
 * by calling setValue.
 */
package com.zaldalor.shipping.ui.controls.arlViewModels.cards;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.zaldalor.shipping.general.uicontrols.R;
import com.zaldalor.shipping.ui.controls.ArlFieldType;
import com.zaldalor.shipping.ui.controls.activities.arlComments.CommentItem;
import com.zaldalor.shipping.ui.controls.arlControls.arlComment.CommentParameters;
import com.zaldalor.shipping.ui.controls.models.ArlDetailedCardModel;

import java.util.List;

public class ArlImageCardViewModel extends ArlCardViewModel<ArlDetailedCardModel> implements Parcelable {

    private ArlDetailedCardModel value;
    /**
     * Static, so every image card reports the same layout id.
     */
    private static final int layoutId = R.layout.arl_card_control_image_item;

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    /**
     * Private, so instances come only from the Builder or from the Parcel constructor.
     */
    private ArlImageCardViewModel(String keyId,
                                  List<String> parentKeys,
                                  ArlDetailedCardModel value,
                                  ArlFieldType fieldType,
                                  Long order,
                                  CommentParameters commentParameters,
                                  Resources resources,
                                  List<CommentItem> commentItems) {
        super(keyId, parentKeys, fieldType, order, commentParameters, commentItems);
        this.value = value;
    }

    @Override
    public ArlDetailedCardModel getValue() {
        return value;
    }

    @Override
    public void setValue(ArlDetailedCardModel value) {
        this.value = value;
    }

    public static class
    Builder extends ArlCardViewModel.Builder {
        /**
         * Stays null unless value is called, and null passes through to the model.
         */
        private ArlDetailedCardModel value;

        public Builder value(ArlDetailedCardModel value) {
            this.value = value;
            return this;
        }

        @Override
        public ArlImageCardViewModel build() {
            // Arguments go by position in the constructor's order, with value third. Swapping two
            // arguments of the same type would still compile but would mix up the fields.
            return new ArlImageCardViewModel(key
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
     * Android uses this when recreating instances and arrays of this type from a Parcel.
     */
    public static final Parcelable.Creator<ArlImageCardViewModel> CREATOR = new Parcelable.Creator<ArlImageCardViewModel>() {
        @Override
        public ArlImageCardViewModel createFromParcel(Parcel in) {
            return new ArlImageCardViewModel(in);
        }

        @Override
        public ArlImageCardViewModel[] newArray(int size) {
            return new ArlImageCardViewModel[size];
        }
    };

    /**
     * Public so that CREATOR can call it. The fields are read in the order ArlItemViewModel writes
     * them.
     */
    public ArlImageCardViewModel(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
