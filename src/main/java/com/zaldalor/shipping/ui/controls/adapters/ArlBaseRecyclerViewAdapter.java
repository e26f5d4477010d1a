package com.zaldalor.shipping.ui.controls.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldalor.shipping.general.uicontrols.R;
import com.zaldalor.shipping.ui.controls.arlControls.arlComment.ArlCommentConfiguration;
import com.zaldalor.shipping.ui.controls.arlViewModels.ArlItemViewModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * RecyclerView adapter over a keyed map of items; positions follow the map's insertion order.
 *
 * @param <T> type of the items
 */
public abstract class ArlBaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<ArlBaseRecyclerViewAdapter.ViewHolder> {

    /**
     * The items by key; may be null.
     */
    protected LinkedHashMap<String, T> values;
    protected boolean dataChanged;

    /**
     * Views are inflated with the parent's context, so the given context is not kept.
     */
    public ArlBaseRecyclerViewAdapter(Context context, LinkedHashMap<String, T> values) {
        // The map is kept, not copied; changes to it show only after a notify call.
        this.values = values;
    }

    /**
     * The layout resource inflated for the view type.
     */
    protected abstract int getLayoutId(int viewType);

    protected abstract void bindItemViewHolder(ViewHolder holder, int position);

    protected ViewHolder initViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent only
        // supplies layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        return new ViewHolder(view);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return initViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
        // a card's comment control opens the comments screen for the card it shows now
        ArlCommentConfiguration commentControl = holder.itemView.findViewById(R.id.comment_control);
        if (commentControl != null && getValue(position) instanceof ArlItemViewModel) {
            // Set on every bind because holders are recycled and would otherwise open comments for
            // an earlier item.
            commentControl.setOwner((ArlItemViewModel) getValue(position));
        }
    }

    @Override
    public int getItemCount() {
        // A null map counts as empty.
        return values != null ? values.size() : 0;
    }

    /**
     * The item at the position, or null when there is none.
     */
    public T getValue(int position) {
        if (values == null || position < 0 || position >= values.size()) {
            return null;
        }
        // Copies the values on every call, so a lookup costs O(n); positions follow insertion
        // order.
        return new ArrayList<>(values.values()).get(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Key of the item the holder shows now.
         */
        public String key;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
