/*
 * Produces detailed-card item models for a milestone log: a header field, the list of displayable
 * logged fields, and a check of whether the logged values differ from a planned log. Header and
 * list selection walk the milestone's configuration fields for the log's cluster and match logged
 * fields by field code, with the same rules as LoggedMilestoneDetailsPresentation; values are
 * turned into text by one private conversion. The planned-log check reads the planned fields from
 * the database through the planned log service.
 */
package arl.terminal.marinelogger.ui.view.logMilestone;

import android.content.res.Resources;

import arl.terminal.marinelogger.common.enums.ValueType;
import arl.terminal.marinelogger.db.PlannedMilestoneLogDBRepository;
import arl.terminal.marinelogger.domain.entities.ConfigurationField;
import arl.terminal.marinelogger.domain.entities.Milestone;
import arl.terminal.marinelogger.domain.entities.MilestoneLog;
import arl.terminal.marinelogger.domain.entities.MilestoneLogAdditionalField;
import arl.terminal.marinelogger.domain.entities.PlannedMilestoneLogField;
import arl.terminal.marinelogger.domain.services.PlannedMilestoneLogService;

import com.zaldalor.shipping.ui.controls.arlViewModels.cards.ArlDetailedCardDetailsItemModel;

import java.util.ArrayList;
import java.util.List;

public class MilestoneChildDetailsPresentation {

    /**
     * Returns one model per matching logged field in configuration order, leaving out values that
     * convert to null or empty; a list with no matches is empty, never null.
     */
    public static ArrayList<ArlDetailedCardDetailsItemModel> getAdditionalFieldDetails(final MilestoneLog milestoneLog) {
        final String clusterId = milestoneLog.getCluster().getId();
        final Milestone milestone = milestoneLog.getMilestone();
        final List<MilestoneLogAdditionalField> additionalFields = milestoneLog.getAdditionalFields();
        ArrayList<ArlDetailedCardDetailsItemModel> values = new ArrayList<>();

        for (final ConfigurationField configurationField : milestone.getConfigurationFieldsForCluster(clusterId)) {
            for (final MilestoneLogAdditionalField additionalField : additionalFields) {
                if (configurationField.getFieldCode().equals(additionalField.getFieldCode())
                        &&
                        getStringValue(additionalField) != null && !getStringValue(additionalField).toString().isEmpty()) {

                    values.add(new ArlDetailedCardDetailsItemModel(configurationField.getFieldName(), (String) getStringValue(additionalField)));
                }
            }
        }

        return values;
    }

    /**
     * Returns null only when no configuration field qualifies, for example an empty list or one
     * holding only code 325; a qualifying field missing from the log still gives a header with an
     * empty value.
     */
    public static ArlDetailedCardDetailsItemModel getHeaderFieldDetails(final MilestoneLog milestoneLog) {
        final String clusterId = milestoneLog.getCluster().getId();
        final Milestone milestone = milestoneLog.getMilestone();
        final List<MilestoneLogAdditionalField> additionalFields = milestoneLog.getAdditionalFields();

        boolean hasSearchField = false;

        for (final ConfigurationField configurationField : milestone.getConfigurationFieldsForCluster(clusterId)) {
            if (configurationField.getIsSearchField()) {
                hasSearchField = true;
                break;
            }
        }

        // Header is the first field (other than code 325) that is a search field, or the first field if none is
        for (final ConfigurationField configurationField : milestone.getConfigurationFieldsForCluster(clusterId)) {
            // Requiring hasSearchField to equal isSearchField means only search fields compete
            // when any exist; otherwise only non-search fields do.
            if (!configurationField.getFieldCode().equals("325") && hasSearchField == configurationField.getIsSearchField()) {
                if (additionalFields.size() == 0)
                    return new ArlDetailedCardDetailsItemModel(configurationField.getFieldName(), "");
                for (MilestoneLogAdditionalField additionalField : additionalFields) {
                    if (configurationField.getFieldCode().equals(additionalField.getFieldCode())) {
                        return new ArlDetailedCardDetailsItemModel(
                                configurationField.getFieldName(),
                                getStringValue(additionalField) != null
                                        ? (String) getStringValue(additionalField)
                                        : "");
                    }
                }
                return new ArlDetailedCardDetailsItemModel(configurationField.getFieldName(), "");
            }
        }
        return null;
    }

    /**
     * Returns true at the first logged field whose converted value differs from a planned field of
     * the same code; false when the log has no planned log id or no such pair differs.
     */
    public static boolean isPlannedMilestoneChanged(final MilestoneLog milestoneLog,
                                                    final List<MilestoneLogAdditionalField> logAdditionalFields,
                                                    final Resources resources) {

        if (milestoneLog.getPlannedMilestoneLogId() == null) {
            return false;
        }

        // Loads the planned log through a new service and database repository on each call.
        List<PlannedMilestoneLogField> plannedMilestoneLogFieldList
                = new PlannedMilestoneLogService(new PlannedMilestoneLogDBRepository()).getPlannedMilestoneLog(milestoneLog.getPlannedMilestoneLogId()).getPlannedFields();

        String fieldCode;
        CharSequence value;

        for (final MilestoneLogAdditionalField additionalField : logAdditionalFields) {
            fieldCode = additionalField.getFieldCode();
            Object additionalFieldValue = getStringValue(additionalField);

            for (final PlannedMilestoneLogField plannedField : plannedMilestoneLogFieldList) {

                value = plannedField.getValue(resources);
                // Planned fields with a null or empty value are not compared.
                if (fieldCode.equals(plannedField.getFieldCode()) && value != null
                        && !value.toString().isEmpty()) {
                    // A logged field whose converted value is null never counts as a change, even
                    // if the planned field has a value.
                    if (additionalFieldValue != null) {
                        // Compares the converted text, so a boolean field is compared as "YES" or
                        // "NO" and a date-time as its minute-precision text.
                        if (!additionalFieldValue.equals(value)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * The typed values are checked in this order: boolean, string, date-time, double, long. For
     * check-list values, "_=_" becomes " = " and a newline follows each ";".
     */
    private static Object getStringValue(final MilestoneLogAdditionalField milestoneLogAdditionalField) {
        // Returns null when no typed value is set; the card list then skips the field and the
        // header shows it as empty.
        if (milestoneLogAdditionalField.getFieldBooleanValue() != null) {
            return milestoneLogAdditionalField.getFieldBooleanValue() ? "YES" : "NO";
        } else if (milestoneLogAdditionalField.getFieldStringValue() != null) {
            if (milestoneLogAdditionalField.getFieldType().getValue() != ValueType.CHECK_LIST.getValue()) {
                return milestoneLogAdditionalField.getFieldStringValue();
            } else {
                return milestoneLogAdditionalField.getFieldStringValue()
                        .replace("_=_", " = ").replace(";", ";\n");
            }
        } else if (milestoneLogAdditionalField.getFieldDateTimeValue() != null) {
            return milestoneLogAdditionalField.getFieldDateTimeValue().toString("yyyy-MM-dd HH:mm");
        } else if (milestoneLogAdditionalField.getFieldDoubleValue() != null) {
            // Double.toString is used, so a value of 3 shows as "3.0".
            return milestoneLogAdditionalField.getFieldDoubleValue().toString();
        } else if (milestoneLogAdditionalField.getFieldLongValue() != null) {
            return milestoneLogAdditionalField.getFieldLongValue().toString();
        }

        return null;
    }
}
