/*
 * Lists a detailed card's field name and value pairs, one row per item, all built from one row
 * layout. Rows that repeat the header field or carry no value stay in the adapter but are
 * collapsed to zero size, so item positions still match the list.
 */
package com.zaldalor.shipping.ui.controls.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldalor.shipping.general.uicontrols.R;
import com.zaldalor.shipping.ui.controls.arlViewModels.cards.ArlDetailedCardDetailsItemModel;

import java.util.List;

public class ArlItemCardDetailsAdapter extends RecyclerView.Adapter<ArlItemCardDetailsAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    private final List<ArlDetailedCardDetailsItemModel> details;
    private RecyclerView.LayoutParams layoutParams;
    /**
     * Field name already shown as the card header; the row with this name is collapsed, and null
     * turns that check off.
     */
    private final CharSequence headerFieldName;

    public ArlItemCardDetailsAdapter(Context context,
                                     List<ArlDetailedCardDetailsItemModel> details,
                                     CharSequence headerFieldName) {
        inflater = LayoutInflater.from(context);
        this.details = details;
        this.headerFieldName = headerFieldName;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_card_image_area_details_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ArlDetailedCardDetailsItemModel currentItem = details.get(position);
        // Collapses the row when its name equals the header name, or when its value is null or
        // empty; && binds before ||, so a null header name still hides empty rows. For example,
        // name "Weight" with value "" is hidden even with no header.
        if (headerFieldName != null && headerFieldName.equals(currentItem.getFieldName()) || (currentItem.getFieldValue() == null || currentItem.getFieldValue().isEmpty())) {
            layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.height = 0;
            layoutParams.width = 0;
            layoutParams.setMargins(0, 0, 0, 0);
            holder.itemView.setLayoutParams(layoutParams);
        } else {
            // A recycled view that held a hidden row gets the row layout's own size back.
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        holder.fieldNameView.setText(currentItem.getFieldName());
        holder.fieldValueView.setText(currentItem.getFieldValue());
    }

    @Override
    public int getItemCount() {
        // Counts hidden rows too, since they are collapsed rather than removed.
        return details.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        final TextView fieldNameView;
        final TextView fieldValueView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            fieldNameView = (TextView) itemView.findViewById(R.id.card_details_field_name);
            fieldValueView = (TextView) itemView.findViewById(R.id.card_details_field_value);
        }
    }
}
