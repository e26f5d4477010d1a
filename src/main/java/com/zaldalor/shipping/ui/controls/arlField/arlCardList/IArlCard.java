package com.zaldalor.shipping.ui.controls.arlField.arlCardList;

/**
 * A card model shown in a card list, identified by its key.
 */
public interface IArlCard {
    String getKey();
}
