/*
 * Renders its map of check cards in a RecyclerView through ArlCardsAdapter and hears their events
 * through its own internal listener. A changed card updates the stored card view model in place,
 * so the field's value stays current. Click events are forwarded to the outer listener, which
 * ArlFieldsAdapter sets to add the field's position.
 */
package com.zaldalor.shipping.ui.controls.arlField.ArlCheckList;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldalor.shipping.general.uicontrols.R;
import com.zaldalor.shipping.ui.controls.adapters.ArlCardsAdapter;
import com.zaldalor.shipping.ui.controls.arlField.ArlField;
import com.zaldalor.shipping.ui.controls.arlViewModels.cards.ArlCardViewModel;
import com.zaldalor.shipping.ui.controls.arlViewModels.cards.ArlCheckCardViewModel;
import com.zaldalor.shipping.ui.controls.interfaces.ArlCardListListner;
import com.zaldalor.shipping.ui.controls.models.ArlCheckCardModel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Field showing three-state check cards (arl_field_cards); its value is a
 * LinkedHashMap&lt;String, ArlCheckCardViewModel&gt; by card key. A changed card is written into its
 * view model in that map, then passed to the card list listener and to onFieldValueChanged.
 */
public class ArlCheckListField extends ArlField {
    /**
     * Set by ArlFieldsAdapter on bind; while it is null, card events are not passed on, though a
     * change still updates the model.
     */
    private ArlCardListListner cardListListener;

    private final ArlCardListListner checkCardsListener = new ArlCardListListner() {
        @Override
        public void onChangeItem(Object previous, Object current) {
            onCardChanged(previous, current);
        }

        @Override
        public void onClickRemoveItem(Object card) {
            if (cardListListener != null) {
                cardListListener.onClickRemoveItem(card);
            }
        }

        @Override
        public void onClickItem(Object card) {
            if (cardListListener != null) {
                cardListListener.onClickItem(card);
            }
        }

        @Override
        public void onClickAddItem() {
            if (cardListListener != null) {
                cardListListener.onClickAddItem();
            }
        }
    };

    public ArlCheckListField(Context context) {
        super(context);
    }

    public ArlCheckListField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCardListListener(ArlCardListListner cardListListener) {
        this.cardListListener = cardListListener;
    }

    @Override
    protected void showValue() {
        LinkedHashMap<String, ArlCardViewModel> cards = new LinkedHashMap<>();
        if (value != null) {
            // The adapter gets its own copy of the map; the value is taken to be a map of card
            // view models keyed by card key.
            cards.putAll((Map<String, ArlCardViewModel>) value);
        }
        // A new adapter is built on each showValue, so the cards always reflect the current value
        // and the field's enabled state.
        ArlCardsAdapter adapter = new ArlCardsAdapter(getContext(), cards, isEnabled(), false, false);
        adapter.setCardListListener(checkCardsListener);
        RecyclerView cardsView = findViewById(R.id.arl_field_cards);
        cardsView.setAdapter(adapter);
    }

    private void onCardChanged(Object previous, Object current) {
        if (current instanceof ArlCheckCardModel && value instanceof Map) {
            // The card is looked up in the field's own value, not the adapter's copy, so the
            // change reaches the model that ArlFieldsAdapter holds; an unknown key writes nothing
            // but still notifies both listeners.
            Object card = ((Map<?, ?>) value).get(((ArlCheckCardModel) current).getKey());
            if (card instanceof ArlCheckCardViewModel) {
                ((ArlCheckCardViewModel) card).setValue((ArlCheckCardModel) current);
            }
        }
        if (cardListListener != null) {
            cardListListener.onChangeItem(previous, current);
        }
        // This listener comes from the ArlField base; ArlFieldsAdapter routes it to its
        // onFieldValueChanged hook.
        if (listener != null) {
            listener.onFieldValueChanged(previous, current, this);
        }
    }
}
