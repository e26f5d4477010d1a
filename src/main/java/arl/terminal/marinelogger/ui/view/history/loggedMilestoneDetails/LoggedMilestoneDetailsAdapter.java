/*
 * Shows field name/value rows in a RecyclerView, one row per entry of the given list. Rows whose
 * value is null or empty, or whose name equals the header field name, are shrunk to zero size
 * instead of removed, so the adapter's count always matches the list.
 */
package arl.terminal.marinelogger.ui.view.history.loggedMilestoneDetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import arl.terminal.marinelogger.R;

import java.util.List;

public class LoggedMilestoneDetailsAdapter extends RecyclerView.Adapter<LoggedMilestoneDetailsAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    /**
     * Held by reference, so getItemCount and binding follow later changes to the caller's list.
     */
    private final List<LoggedMilestoneDetails> details;
    private final String headerFieldName;
    private RecyclerView.LayoutParams layoutParams;


    public LoggedMilestoneDetailsAdapter(Context context, List<LoggedMilestoneDetails> details, String headerFieldName) {
        this.inflater = LayoutInflater.from(context);
        this.details = details;
        this.headerFieldName=headerFieldName;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row layout's own layout parameters resolve, and attachToRoot
        // is false because RecyclerView attaches the view itself.
        View view = inflater.inflate(R.layout.history_milestone_details_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final LoggedMilestoneDetails detail = details.get(position);
        // Collapse rows that repeat the header field or have no value
        if ((headerFieldName != null && headerFieldName.equals(detail.getFieldName())) ||
                detail.getFieldValue() == null ||
                detail.getFieldValue().isEmpty()) {
            // Shrinking to zero instead of removing the item keeps positions aligned with the
            // details list; for example, a header name of "Vessel" hides a "Vessel" row wherever
            // it sits.
            layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.height = 0;
            layoutParams.width = 0;
            layoutParams.setMargins(0, 0, 0, 0);
            holder.itemView.setLayoutParams(layoutParams);
        } else {
            // A recycled holder that was collapsed gets the row layout's own size back.
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Text is bound even for collapsed rows, so a holder always shows its current item once it
        // is recycled into a visible row.
        holder.fieldNameView.setText(detail.getFieldName());
        holder.fieldValueView.setText(detail.getFieldValue());
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView fieldNameView, fieldValueView;

        public ViewHolder(View view) {
            super(view);
            fieldNameView = (TextView) view.findViewById(R.id.logged_milestone_field_name);
            fieldValueView = (TextView) view.findViewById(R.id.logged_milestone_field_value);
        }
    }
}
