package com.zaldalor.shipping.ui.controls.interfaces;

/**
 * Events of one card list (ArlCardsAdapter): the card objects are the cards' values.
 */
public interface ArlCardListListner {
    /**
     * The card's values before and after the change.
     */
    void onChangeItem(Object previous, Object current);

    void onClickRemoveItem(Object card);

    void onClickItem(Object card);

    /**
     * Carries no card, since no card exists yet.
     */
    void onClickAddItem();
}
