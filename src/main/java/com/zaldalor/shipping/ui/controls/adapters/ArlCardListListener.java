package com.zaldalor.shipping.ui.controls.adapters;

/**
 * Card list events of an ArlFieldsAdapter, with the adapter position of the field that holds the
 * card list (the position FieldsAdapter's add/update/remove card methods take).
 */
public interface ArlCardListListener {
    /**
     * fieldPosition may be RecyclerView.NO_POSITION (-1) when the field's holder is not bound.
     */
    void onClickAddItem(int fieldPosition);

    void onClickItem(int fieldPosition, Object card);

    void onClickRemoveItem(int fieldPosition, Object card);

    /**
     * previous and current are the card values, e.g. ArlCheckCardModel for check cards.
     */
    void onChangeItem(int fieldPosition, Object previous, Object current);
}
