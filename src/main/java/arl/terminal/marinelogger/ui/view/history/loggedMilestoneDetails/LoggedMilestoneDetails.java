package arl.terminal.marinelogger.ui.view.history.loggedMilestoneDetails;

/**
 * One field name and its logged display value ("" when the field has no value).
 */
public class LoggedMilestoneDetails {

    private final String fieldName;
    private final String fieldValue;

    /**
     * No null check is made; callers pass "" rather than null when a field has no value.
     */
    public LoggedMilestoneDetails(String fieldName, String fieldValue) {
        this.fieldName = fieldName;
        this.fieldValue = fieldValue;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }
}
