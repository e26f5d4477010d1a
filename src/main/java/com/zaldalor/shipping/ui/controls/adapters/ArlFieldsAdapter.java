package com.zaldalor.shipping.ui.controls.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldalor.shipping.general.uicontrols.R;
import com.zaldalor.shipping.ui.controls.activities.arlComments.CommentItem;
import com.zaldalor.shipping.ui.controls.arlField.ArlCheckList.ArlCheckListField;
import com.zaldalor.shipping.ui.controls.arlField.ArlField;
import com.zaldalor.shipping.ui.controls.arlViewModels.ArlItemViewModel;
import com.zaldalor.shipping.ui.controls.arlViewModels.fields.ArlFieldViewModel;
import com.zaldalor.shipping.ui.controls.interfaces.ArlCardListListner;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows field view models, each with the layout its getLayoutId() names; the layout's ArlField
 * (id arl_field) is bound to the model and reports entered values and clicks back here.
 */
public class ArlFieldsAdapter extends ArlBaseRecyclerViewAdapter<ArlFieldViewModel> {

    /**
     * Receives the card list events of card list and check list fields, with the field position.
     */
    protected ArlCardListListener cardListListener;

    public ArlFieldsAdapter(Context context, LinkedHashMap<String, ArlFieldViewModel> values) {
        super(context, values);
    }

    /**
     * The view type is the field's layout id.
     */
    @Override
    public int getItemViewType(int position) {
        // Fields with the same layout id share recycled holders.
        return getValue(position).getLayoutId();
    }

    @Override
    protected int getLayoutId(int viewType) {
        // viewType already is the layout id; see getItemViewType.
        return viewType;
    }

    @Override
    protected ArlBaseRecyclerViewAdapter.ViewHolder initViewHolder(ViewGroup parent, int viewType) {
        // Overridden to create this class's ViewHolder, which looks up the ArlField once.
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void bindItemViewHolder(ArlBaseRecyclerViewAdapter.ViewHolder holder, int position) {
        // Holders here always come from initViewHolder, so the cast holds.
        ViewHolder fieldHolder = (ViewHolder) holder;
        ArlFieldViewModel model = getValue(position);
        // The key is set before binding so the field's listener finds the current model by key
        // after the holder is rebound.
        holder.key = model.getKey();
        ArlField arlField = fieldHolder.getArlField();
        // A layout without arl_field is left unbound.
        if (arlField == null) {
            return;
        }
        arlField.bind(model, new FieldEventListener(fieldHolder));
        // Only check list fields forward card events; the listener is set on each bind because
        // holders are recycled.
        if (arlField instanceof ArlCheckListField) {
            ((ArlCheckListField) arlField).setCardListListener(initCardListener(fieldHolder));
        }
    }

    /**
     * Writes the entered value to the model.
     */
    protected void onValueEntered(ArlFieldViewModel viewModel, Object value) {
        // Overridable; the base only stores the value.
        viewModel.setValue(value);
    }

    /**
     * Hook for a field's value change; for check lists the values are the changed card's models.
     */
    protected void onFieldValueChanged(Object prevValue, Object newValue, View sender) {
    }

    /**
     * A select click offers the model's default values; the one chosen is entered in the field.
     */
    protected void onFieldClick(ArlField arlField, ArlFieldViewModel model, int position, boolean isSelectClick) {
        // Plain clicks do nothing here.
        if (!isSelectClick || model == null) {
            return;
        }
        List<String> options = model.getDefaultValues();
        if (options == null || options.isEmpty()) {
            return;
        }
        // Copied to an array so the click handler reads the same items the dialog shows.
        final String[] items = options.toArray(new String[0]);
        // which is the index into items; the chosen text goes through the field's selectValue.
        new AlertDialog.Builder(arlField.getContext())
                .setTitle(model.getLabel())
                .setItems(items, (dialog, which) -> arlField.selectValue(items[which]))
                .show();
    }

    /**
     * Passes the events of the card list in the holder's field to cardListListener, with the
     * field's position.
     */
    protected ArlCardListListner initCardListener(final ViewHolder viewHolder) {
        return new ArlCardListListner() {
            @Override
            public void onChangeItem(Object previous, Object current) {
                if (cardListListener != null) {
                    // The position is read when the event fires, not at bind, so it follows moves;
                    // it is NO_POSITION while the holder is unbound.
                    cardListListener.onChangeItem(viewHolder.getBindingAdapterPosition(), previous, current);
                }
            }

            @Override
            public void onClickRemoveItem(Object card) {
                if (cardListListener != null) {
                    cardListListener.onClickRemoveItem(viewHolder.getBindingAdapterPosition(), card);
                }
            }

            @Override
            public void onClickItem(Object card) {
                if (cardListListener != null) {
                    cardListListener.onClickItem(viewHolder.getBindingAdapterPosition(), card);
                }
            }

            @Override
            public void onClickAddItem() {
                if (cardListListener != null) {
                    cardListListener.onClickAddItem(viewHolder.getBindingAdapterPosition());
                }
            }
        };
    }

    public ArlFieldViewModel getFieldViewModel(int position) {
        return getValue(position);
    }

    /**
     * Follows the keys from this adapter's map: the first key names a field, each further key an
     * item in the previous item's map value (e.g. [fieldKey, cardKey] is a check card). Null when
     * nothing matches.
     */
    public ArlItemViewModel searchViewModelByParentKeys(List<String> parentKeys) {
        // Null or empty keys, or no map, give null.
        if (parentKeys == null || parentKeys.isEmpty() || values == null) {
            return null;
        }
        ArlItemViewModel item = values.get(parentKeys.get(0));
        // E.g. [fieldKey, cardKey]: the field's map value is looked up by cardKey.
        for (int i = 1; i < parentKeys.size() && item != null; i++) {
            Object itemValue = item.getValue();
            // Each step needs a Map value holding an ArlItemViewModel; anything else ends the walk
            // with null.
            Object child = itemValue instanceof Map ? ((Map<?, ?>) itemValue).get(parentKeys.get(i)) : null;
            item = child instanceof ArlItemViewModel ? (ArlItemViewModel) child : null;
        }
        return item;
    }

    /**
     * Adds the comment to the item its first field's parent keys name, then redraws.
     */
    public void onAddComment(CommentItem comment) {
        if (comment == null || comment.getFields() == null || comment.getFields().isEmpty()) {
            return;
        }
        // Only the first field's parent keys are used; the comment's other fields are not looked
        // at.
        ArlItemViewModel item = searchViewModelByParentKeys(comment.getFields().get(0).getParentKeys());
        if (item != null) {
            item.addCommentItem(comment);
            // The whole list is redrawn because the item may be a card inside a field, with no
            // position of its own.
            notifyDataSetChanged();
        }
    }

    private class FieldEventListener implements ArlField.OnFieldEventListener {
        private final ViewHolder holder;

        FieldEventListener(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onValueEntered(ArlField field, Object value) {
            // Looked up by key rather than the bound model, so a recycled holder writes to the
            // model it shows now.
            ArlFieldViewModel model = values.get(holder.key);
            if (model != null) {
                ArlFieldsAdapter.this.onValueEntered(model, value);
            }
        }

        @Override
        public void onFieldValueChanged(Object prevValue, Object newValue, View sender) {
            ArlFieldsAdapter.this.onFieldValueChanged(prevValue, newValue, sender);
        }

        @Override
        public void onFieldClick(ArlField field, boolean isSelectClick) {
            int position = holder.getBindingAdapterPosition();
            // Clicks on a holder that is being removed or not yet laid out are dropped.
            if (position != RecyclerView.NO_POSITION) {
                ArlFieldsAdapter.this.onFieldClick(field, values.get(holder.key), position, isSelectClick);
            }
        }
    }

    public static class ViewHolder extends ArlBaseRecyclerViewAdapter.ViewHolder {
        private final ArlField arlField;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Null when the layout has no arl_field; bindItemViewHolder then skips binding.
            arlField = itemView.findViewById(R.id.arl_field);
        }

        public ArlField getArlField() {
            return arlField;
        }
    }
}
