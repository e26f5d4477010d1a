package com.zaldalor.shipping.ui.controls.arlField.arlCardList;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldalor.shipping.general.uicontrols.R;
import com.zaldalor.shipping.ui.controls.adapters.ArlCardsAdapter;
import com.zaldalor.shipping.ui.controls.arlField.ArlField;
import com.zaldalor.shipping.ui.controls.arlViewModels.cards.ArlCardViewModel;
import com.zaldalor.shipping.ui.controls.arlViewModels.fields.ArlFieldViewModel;
import com.zaldalor.shipping.ui.controls.interfaces.ArlCardListListner;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Field showing a list of cards (arl_field_cards) through an ArlCardsAdapter; its value is a map
 * of ArlCardViewModel by key. Cards can be removed while the field is enabled; the add row shows
 * after setAllowAdd.
 */
public class ArlCardList extends ArlField {
    private ArlCardListListner cardListListener;
    private boolean allowAdd;
    private ArlCardsAdapter adapter;

    public ArlCardList(Context context) {
        super(context);
    }

    public ArlCardList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bind(ArlFieldViewModel viewModel, OnFieldEventListener listener) {
        // Reset because the view may be rebound for another view model. The cards stay empty until
        // the adapter calls setValue.
        allowAdd = false;
        cardListListener = null;
        value = null;
        super.bind(viewModel, listener);
    }

    /**
     * The cards are given by the adapter through setValue, not taken from the view model.
     */
    @Override
    protected void bindValue() {
    }

    public void setCardListListener(ArlCardListListner cardListListener) {
        this.cardListListener = cardListListener;
        if (adapter != null) {
            adapter.setCardListListener(cardListListener);
        }
    }

    public void setAllowAdd() {
        allowAdd = true;
        // Rebuilds the adapter so the add row appears.
        showValue();
    }

    @Override
    protected void showValue() {
        // Copied so the adapter has its own map in the value's insertion order. The value must be
        // a Map of ArlCardViewModel by String key, or the cast fails.
        LinkedHashMap<String, ArlCardViewModel> cards = new LinkedHashMap<>();
        if (value != null) {
            cards.putAll((Map<String, ArlCardViewModel>) value);
        }
        // A new adapter on every showValue. The enabled state is read now, and setEnabled alone
        // does not rebuild the cards.
        adapter = new ArlCardsAdapter(getContext(), cards, isEnabled(), allowAdd, isEnabled());
        // Each new adapter needs the listener passed again.
        adapter.setCardListListener(cardListListener);
        RecyclerView cardsView = findViewById(R.id.arl_field_cards);
        // The layout must contain arl_field_cards.
        cardsView.setAdapter(adapter);
    }
}
