/*
 * Builds the expandable field section of a logged milestone card from a MilestoneLog: it picks one
 * header field, lists the remaining logged fields, and decides whether the expander icon shows.
 * Header and list both walk the milestone's configuration fields for the log's cluster and match
 * them to the log's additional fields by field code, turning typed values into display text with
 * one shared conversion. The header's field name is handed to the list adapter so that row is
 * collapsed there, and isExpandDisabled compares the same two results.
 */
package arl.terminal.marinelogger.ui.view.history.loggedMilestoneDetails;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import arl.terminal.marinelogger.R;
import arl.terminal.marinelogger.common.enums.ValueType;
import arl.terminal.marinelogger.domain.entities.ConfigurationField;
import arl.terminal.marinelogger.domain.entities.Milestone;
import arl.terminal.marinelogger.domain.entities.MilestoneLog;
import arl.terminal.marinelogger.domain.entities.MilestoneLogAdditionalField;

import java.util.ArrayList;
import java.util.List;

public class LoggedMilestoneDetailsPresentation {

    public static void setLoggedMilestoneDetailsHeader(final MilestoneLog milestoneLog, final View view) {

        final LoggedMilestoneDetails headerDetails = getHeaderFieldDetails(milestoneLog);
        // Recomputed here and in the other public methods; each call walks the configuration and
        // additional fields again.
        final ArrayList<LoggedMilestoneDetails> additionalFieldDetails = getAdditionalFieldDetails(milestoneLog);

        if (headerDetails != null) {
            getLoggedMilestoneSearchFieldName(view).setText(headerDetails.getFieldName());
            getLoggedMilestoneSearchFieldValue(view).setText(headerDetails.getFieldValue());
            getLoggedMilestoneSearchFieldValue(view).setPadding(dpToPx(view, 8), 0, dpToPx(view, 40), 0);
        } else {
            // The icon set GONE here is always set again by the block below, which gives it
            // VISIBLE or INVISIBLE.
            getExpanderView(view).setVisibility(View.GONE);
            getExpanderIconView(view).setVisibility(View.GONE);
        }

        // The second branch covers a lone field that is not the header: with no header at all, or
        // with a header of a different field.
        if ((headerDetails != null && additionalFieldDetails.size() > 1)
                ||
                (additionalFieldDetails.size() == 1 && (headerDetails == null || !headerDetails.getFieldName().equals(additionalFieldDetails.get(0).getFieldName())))) {
            getExpanderIconView(view).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the icon but keeps its space in the layout.
            getExpanderIconView(view).setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Returns true when there is nothing to expand: no displayable additional fields, or just one
     * that is the header field itself. For example, a header "Vessel" with additional rows
     * ["Vessel"] gives true, while ["Vessel", "Berth"] gives false.
     */
    public static boolean isExpandDisabled(final MilestoneLog milestoneLog) {
        final LoggedMilestoneDetails headerDetails = getHeaderFieldDetails(milestoneLog);
        final ArrayList<LoggedMilestoneDetails> additionalFieldDetails = getAdditionalFieldDetails(milestoneLog);
        return (headerDetails != null && additionalFieldDetails.size() == 1 && headerDetails.getFieldName().equals(additionalFieldDetails.get(0).getFieldName()))
                ||
                (additionalFieldDetails.size() == 0);
    }

    /**
     * Without a header no row is collapsed as the header's.
     */
    public static void setLoggedMilestoneDetailsRecyclerView(final MilestoneLog milestoneLog, final View view) {
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.logged_milestone_item_fields_recyclerView);
        final LoggedMilestoneDetails headerDetails = getHeaderFieldDetails(milestoneLog);
        final LoggedMilestoneDetailsAdapter adapter =
                new LoggedMilestoneDetailsAdapter(view.getContext(),
                        getAdditionalFieldDetails(milestoneLog),
                        headerDetails == null ? null : headerDetails.getFieldName());
        recyclerView.setAdapter(adapter);
    }

    private static ArrayList<LoggedMilestoneDetails> getAdditionalFieldDetails(final MilestoneLog milestoneLog) {
        final String clusterId = milestoneLog.getCluster().getId();
        final Milestone milestone = milestoneLog.getMilestone();
        final List<MilestoneLogAdditionalField> additionalFields = milestoneLog.getAdditionalFields();
        ArrayList<LoggedMilestoneDetails> values = new ArrayList<>();

        // Rows follow the configuration order, not the log's; a configuration field matching
        // several logged fields of the same code adds one row each, and fields whose converted
        // value is null or empty are skipped.
        for (final ConfigurationField configurationField : milestone.getConfigurationFieldsForCluster(clusterId)) {
            for (final MilestoneLogAdditionalField additionalField : additionalFields) {
                if (configurationField.getFieldCode().equals(additionalField.getFieldCode())
                        &&
                        getStringValue(additionalField) != null && !getStringValue(additionalField).toString().isEmpty()) {

                    // The cast holds because getStringValue only returns strings or null.
                    values.add(new LoggedMilestoneDetails(configurationField.getFieldName(), (String) getStringValue(additionalField)));
                }
            }
        }

        return values;
    }

    private static LoggedMilestoneDetails getHeaderFieldDetails(final MilestoneLog milestoneLog) {
        final String clusterId = milestoneLog.getCluster().getId();
        final Milestone milestone = milestoneLog.getMilestone();
        final List<MilestoneLogAdditionalField> additionalFields = milestoneLog.getAdditionalFields();

        boolean hasSearchField = false;

        // This first pass only finds out whether any configured field is a search field; the
        // second pass needs that to choose which kind of field to take.
        for (final ConfigurationField configurationField : milestone.getConfigurationFieldsForCluster(clusterId)) {
            if (configurationField.getIsSearchField()) {
                hasSearchField = true;
                break;
            }
        }

        // Header is the first field (other than code 325) that is a search field, or the first field if none is
        for (final ConfigurationField configurationField : milestone.getConfigurationFieldsForCluster(clusterId)) {
            // For configuration fields [325 (search), A (search), B], hasSearchField is true, 325
            // is skipped and A becomes the header; with no search fields at all, the first non-325
            // field is taken.
            if (!configurationField.getFieldCode().equals("325") && hasSearchField == configurationField.getIsSearchField()) {
                if (additionalFields.size() == 0)
                    return new LoggedMilestoneDetails(configurationField.getFieldName(), "");
                for (MilestoneLogAdditionalField additionalField : additionalFields) {
                    if (configurationField.getFieldCode().equals(additionalField.getFieldCode())) {
                        return new LoggedMilestoneDetails(
                                configurationField.getFieldName(),
                                getStringValue(additionalField) != null
                                        ? (String) getStringValue(additionalField)
                                        : "");
                    }
                }
                // The chosen field still yields a header, with an empty value, when the log holds
                // no field of its code.
                return new LoggedMilestoneDetails(configurationField.getFieldName(), "");
            }
        }
        // Reached only when no configuration field qualifies, such as an empty list or one holding
        // only code 325.
        return null;
    }

    /**
     * Takes the first non-null typed value in the order boolean, string, date-time, double, long,
     * so a field with several values set shows only the earliest; returns null when none is set,
     * which callers treat as empty.
     */
    private static Object getStringValue(final MilestoneLogAdditionalField milestoneLogAdditionalField) {
        if (milestoneLogAdditionalField.getFieldBooleanValue() != null) {
            // For example, true becomes "YES" and false becomes "NO".
            return milestoneLogAdditionalField.getFieldBooleanValue() ? "YES" : "NO";
        } else if (milestoneLogAdditionalField.getFieldStringValue() != null) {
            // For check-list values, "_=_" pairs are shown as " = ", and each ";" starts a new line.
            // For example, "a_=_1;b_=_2" becomes "a = 1;\nb = 2".
            if (milestoneLogAdditionalField.getFieldType().getValue() != ValueType.CHECK_LIST.getValue()) {
                return milestoneLogAdditionalField.getFieldStringValue();
            } else {
                return milestoneLogAdditionalField.getFieldStringValue()
                        .replace("_=_", " = ").replace(";", ";\n");
            }
        } else if (milestoneLogAdditionalField.getFieldDateTimeValue() != null) {
            // Formatted to minute precision with 24-hour hours; seconds are dropped.
            return milestoneLogAdditionalField.getFieldDateTimeValue().toString("yyyy-MM-dd HH:mm");
        } else if (milestoneLogAdditionalField.getFieldDoubleValue() != null) {
            return milestoneLogAdditionalField.getFieldDoubleValue().toString();
        } else if (milestoneLogAdditionalField.getFieldLongValue() != null) {
            return milestoneLogAdditionalField.getFieldLongValue().toString();
        }

        return null;
    }

    private static int dpToPx(final View view, final int value) {
        float scale = view.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 8dp at density 1.33 is 10.64 + 0.5 =
        // 11.14, giving 11 pixels instead of the truncated 10.
        return (int) (value * scale + 0.5f);
    }

    private static TextView getLoggedMilestoneSearchFieldName(final View view) {
        return (TextView) view.findViewById(R.id.logged_milestone_field_name);
    }

    private static TextView getLoggedMilestoneSearchFieldValue(final View view) {
        return (TextView) view.findViewById(R.id.logged_milestone_field_value);
    }

    private static View getExpanderView(final View view) {
        return view.findViewById(R.id.search_field_details_header);
    }

    public static ImageView getExpanderIconView(final View view) {
        return (ImageView) view.findViewById(R.id.explication_icon);
    }
}
