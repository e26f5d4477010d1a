package arl.terminal.marinelogger.domain.entities;

import android.content.res.Resources;

import arl.terminal.marinelogger.common.enums.ValueType;

import org.joda.time.DateTime;

/**
 * A planned value for one field of a planned log; only the typed value of the field's type is set.
 */
public class PlannedMilestoneLogField {
    /**
     * Set by PlannedMilestoneLog's constructor, not taken from the server data.
     */
    private String plannedMilestoneLogId;
    private String fieldCode;
    private ValueType fieldType;
    private String fieldStringValue;
    private Boolean fieldBooleanValue;
    private DateTime fieldDateTimeValue;
    private Double fieldDoubleValue;
    private Long fieldLongValue;

    public String getPlannedMilestoneLogId() {
        return plannedMilestoneLogId;
    }

    public void setPlannedMilestoneLogId(String plannedMilestoneLogId) {
        this.plannedMilestoneLogId = plannedMilestoneLogId;
    }

    public String getFieldCode() {
        return fieldCode;
    }

    public ValueType getFieldType() {
        return fieldType;
    }

    public String getFieldStringValue() {
        return fieldStringValue;
    }

    public Boolean getFieldBooleanValue() {
        return fieldBooleanValue;
    }

    public DateTime getFieldDateTimeValue() {
        return fieldDateTimeValue;
    }

    public Double getFieldDoubleValue() {
        return fieldDoubleValue;
    }

    public Long getFieldLongValue() {
        return fieldLongValue;
    }

    /**
     * The planned value as the history shows a logged value ("YES"/"NO", "yyyy-MM-dd HH:mm", ...),
     * so that equal values compare equal; null when no value is set.
     */
    public CharSequence getValue(Resources r) {
        // The first non-null value wins, in the order boolean, string, date-time, double, long.
        if (fieldBooleanValue != null) {
            return fieldBooleanValue ? "YES" : "NO";
        } else if (fieldStringValue != null) {
            if (fieldType != ValueType.CHECK_LIST) {
                return fieldStringValue;
            }
            // e.g. "a_=_1;b_=_0" becomes "a = 1;\nb = 0", one item per line.
            return fieldStringValue.replace("_=_", " = ").replace(";", ";\n");
        } else if (fieldDateTimeValue != null) {
            // Formatted in the DateTime's own time zone, with seconds dropped.
            return fieldDateTimeValue.toString("yyyy-MM-dd HH:mm");
        } else if (fieldDoubleValue != null) {
            // Uses Double.toString, so 2.0 gives "2.0", not "2".
            return fieldDoubleValue.toString();
        } else if (fieldLongValue != null) {
            return fieldLongValue.toString();
        }
        return null;
    }
}
