/*
 * Shows an ordered map of card view models in a RecyclerView, one ArlCard per entry, followed by
 * an add-button row when adding is enabled. getItemCount and getItemViewType decide which
 * positions are cards and which is the add row. initViewHolder inflates the matching layout, and
 * bindItemViewHolder pushes the enabled flags, the value and the comment data onto each card. Card
 * events come back through per-type listeners set during binding and are forwarded, with
 * add-button clicks, to the ArlCardListListner given to setCardListListener. With no listener set,
 * events are dropped and only the inherited dataChanged flag is updated.
 */
package com.zaldalor.shipping.ui.controls.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zaldalor.shipping.general.uicontrols.R;
import com.zaldalor.shipping.ui.controls.ArlFieldType;
import com.zaldalor.shipping.ui.controls.arlCard.ArlCard;
import com.zaldalor.shipping.ui.controls.arlControls.arlComment.CommentParameters;
import com.zaldalor.shipping.ui.controls.arlViewModels.cards.ArlCardViewModel;
import com.zaldalor.shipping.ui.controls.interfaces.ArlCardListListner;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ArlCardsAdapter extends ArlBaseRecyclerViewAdapter<ArlCardViewModel> {

    /**
     * The add row's layout resource id is also its view type, so initViewHolder compares viewType
     * against it before treating viewType as a field-type value.
     */
    protected  int addButtonLayoutId = R.layout.item_card_add_button;
    protected int itemCardLayoutId = R.layout.item_card;
    /**
     * Set by initViewHolder whenever an add-button row is inflated; bindAddButtonViewHolder sets
     * the background colour on this stored view.
     */
    protected View view;
    /**
     * Boxed flag that is unboxed on every bind, so a null from the constructor makes binding throw
     * NullPointerException.
     */
    protected Boolean isEnabled;
    protected boolean isAddEnabled;
    protected boolean isRemoveEnabled;
    /**
     * Target for card click, remove, add and value-change events; each invoke method returns
     * without doing anything while this is null.
     */
    private ArlCardListListner listner;
    private ArlCardListListener cardListListener;

    public ArlCardsAdapter(@NonNull Context context,
                           LinkedHashMap<String,ArlCardViewModel> list,
                           Boolean enabled,
                           boolean addEnabled,
                           boolean removeEnabled) {
        super(context, list);
        this.isEnabled = enabled;
        this.isAddEnabled = addEnabled;
        this.isRemoveEnabled = removeEnabled;
    }

    public void setCardFieldsListListener(ArlCardListListener arlCardListListener)
    {
        this.cardListListener = arlCardListListener;
    }
    public void setCardListListener( ArlCardListListner listner)
    {
        this.listner = listner;
    }

    @NonNull
    @Override
    public ArlBaseRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return initViewHolder(parent, viewType);
    }
    @Override
    protected int getLayoutId(int viewType) { //Get item card layout
        int cardLayoutId;
        ArlFieldType cardType = ArlFieldType.valueOf(viewType);
        switch (cardType) {
            case arlCheckBoxCard:
                cardLayoutId = R.layout.arl_card_control_check_box_item;
                break;
            case arlImageCard:
                cardLayoutId = R.layout.arl_card_control_image_item;
                break;
            default:
                cardLayoutId = -1;
                break;
        }
        return cardLayoutId;
    }
    @Override
    protected ArlBaseRecyclerViewAdapter.ViewHolder initViewHolder(ViewGroup parent, int viewType) {
        // The add row is matched by its layout id first; every other view type goes through
        // getLayoutId and gets a card ViewHolder.
        if(viewType == addButtonLayoutId)
        {
            this.view = LayoutInflater.from(parent.getContext()).inflate(addButtonLayoutId,parent,false);
            return new AddButtonViewHolder(view);
        }
        else
        {
            final int layoutId = getLayoutId(viewType);
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new ViewHolder(view);
        }
}

    @Override
    protected void bindItemViewHolder(@NonNull ArlBaseRecyclerViewAdapter.ViewHolder holder, int position) {
        // The slot just past the last card is the add row only when adding is enabled, matching
        // getItemCount and getItemViewType; for example, with 3 cards and adding enabled, position
        // 3 is the add button.
        if (position ==values.size()&&isAddEnabled){
            bindAddButtonViewHolder(holder);
        } else {
            // Copies the map's values in their iteration order and picks the one at position, so
            // the map's order decides the order of the cards.
            ArlCardViewModel model = new ArrayList<>(this.values.values()).get(position);
            if (model != null) {
                holder.key=model.getKey();
                final ViewHolder cardHolder = (ViewHolder) holder;
                cardHolder.arlCard.setEnabled(isEnabled);
                cardHolder.arlCard.setRemoveEnabled(isRemoveEnabled);
                // The recycled card's listener is dropped and the value set before listeners are
                // attached, so binding reports no change.
                cardHolder.arlCard.setOnValueChangedListener(null);
                cardHolder.arlCard.setValue(model.getValue());
                // Event wiring depends on the card's own type: image cards report clicks and
                // remove clicks, check-box cards report value changes, and other types get no
                // listeners, so their value-changed listener stays cleared.
                switch (cardHolder.arlCard.getCardType()){
                    case arlImageCard:
                        cardHolder.arlCard.setOnCardClickListener(args -> onClickCard(args.getCard(), args.getView(), args.getType()));
                        cardHolder.arlCard.setOnRemoveCardClickListener(args -> onRemoveButtonClick(args.getCard(),args.getView()));
                        break;
                    case arlCheckBoxCard:
                        cardHolder.arlCard.setOnValueChangedListener(args -> onCardValueChanged(args.getCurrent(), args.getPrevious(), args.getView()));
                        break;
                }
                CommentParameters comment = model.getCommentParameters();
                // Comment data is applied only when the card has a comment control and the model
                // has comment parameters; otherwise the control keeps what an earlier bind gave
                // it.
                if (cardHolder.arlCard.getArlCommentControl() != null)
                if (comment != null) {
                    cardHolder.arlCard.getArlCommentControl().setCommentParameters(model.getCommentParameters());
                    cardHolder.arlCard.getArlCommentControl().setValue((ArrayList) model.getCommentItems());
                }
            }
        }
    }
    /**
     * Counts a change only when both values are non-null and differ. A previous LinkedHashMap sets
     * dataChanged only if it was non-empty and never notifies the listener; any other value type
     * sets dataChanged and calls onChangeItem with previous and current. For example, a map going
     * from empty to one entry leaves dataChanged as it was.
     */
    protected  void onCardValueChanged(final Object current, final Object previous, View view){
        if((previous != null)&&(current != null)) {
            if (!current.equals(previous)) {
                if (LinkedHashMap.class.isAssignableFrom(previous.getClass())) {
                    if(((LinkedHashMap)previous).size()>0)
                        dataChanged = true;
                }
                else {
                    dataChanged = true;
                    if (listner != null)
                        listner.onChangeItem(previous, current);
                }
            }
        }
    }
    private void bindAddButtonViewHolder(@NonNull ArlBaseRecyclerViewAdapter.ViewHolder holder) {
        AddButtonViewHolder addButtonViewHolder = (AddButtonViewHolder) holder;
        // When enabled, the empty-list background shows only while there are no cards, and both
        // the icon and the text start an add; when disabled, the click listeners are removed so a
        // recycled row cannot still trigger adds.
        if (isEnabled) {
            if (values.size() == 0)
                addButtonViewHolder.emptyBackGroundItem.setVisibility(View.VISIBLE);
            else
                addButtonViewHolder.emptyBackGroundItem.setVisibility(View.GONE);
            addButtonViewHolder.addButton.setOnClickListener(view -> onAddButtonClick(addButtonViewHolder));
            addButtonViewHolder.addText.setOnClickListener(view -> onAddButtonClick(addButtonViewHolder));
            view.setBackgroundResource(R.color.arl_white);
        } else {
            view.setBackgroundResource(R.color.arl_grey);
            addButtonViewHolder.addButton.setOnClickListener(null);
            addButtonViewHolder.addText.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // Cards plus one trailing slot for the add row; a null map counts as zero cards, so with
        // adding enabled the list still shows the add button.
        int size = values != null ? values.size() : 0;
        return size + (isAddEnabled ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // A card's view type is its field type's integer value, which getLayoutId turns back into
        // an ArlFieldType.
        if (position == values.size() && isAddEnabled) {
            return this.addButtonLayoutId;
        }
        return getCardViewModel(position).getFieldType().getValue();
    }
    private ArlCardViewModel getCardViewModel(int position) {
        return getValue(position);
    }

    /**
     * Only updates the flag; cards and the add row pick it up the next time they are bound.
     */
    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    private void onRemoveButtonClick(final Object card, @NonNull View view)
    {
        invokeClickRemoveItemListener(card);
    }

    protected void invokeClickRemoveItemListener( final Object card) {
        if (listner == null)
            return;
        listner.onClickRemoveItem(card);
    }

    protected void onClickCard(final Object card, View view, final ArlFieldType type) {
         invokeClickItemListener(card);
    }

    protected void invokeClickItemListener(final Object card) {
        if (listner == null)
            return;
        listner.onClickItem(card);
    }
    private void onAddButtonClick(@NonNull AddButtonViewHolder holder) {
        invokeClickAddItemListener();
    }
    protected void invokeClickAddItemListener() {
        if (listner == null)
            return;
        listner.onClickAddItem();
    }

    static class AddButtonViewHolder extends ArlBaseRecyclerViewAdapter.ViewHolder {
        ImageView addButton;
        TextView addText;
        View layoutItem;
        View emptyBackGroundItem;

        public AddButtonViewHolder(@NonNull View itemView) {
            super(itemView);
            layoutItem =  itemView.findViewById(R.id.background_item);
            addButton = itemView.findViewById(R.id.add_button);
            addText = itemView.findViewById(R.id.add_text);
            emptyBackGroundItem = itemView.findViewById(R.id.background_empty_item);
        }
    }
    public static class ViewHolder extends ArlBaseRecyclerViewAdapter.ViewHolder {
        ArlCard arlCard;
        ConstraintLayout item;
        ImageView removeItemButton;
        ImageView addItemButton;
        View layoutItem;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            arlCard = itemView.findViewById(R.id.arl_card);
            item = itemView.findViewById(R.id.arl_card_item);
            removeItemButton = itemView.findViewById(R.id.remove_button);
            layoutItem =  itemView.findViewById(R.id.background_item);
            addItemButton = itemView.findViewById(R.id.add_button);
        }
    }
}
