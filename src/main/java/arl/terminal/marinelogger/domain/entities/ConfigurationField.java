package arl.terminal.marinelogger.domain.entities;

import arl.terminal.marinelogger.common.enums.ValueType;

import java.util.List;

/**
 * A field of a milestone for one cluster, as configured on the server.
 */
public class ConfigurationField {
    private String fieldCode;
    private String fieldName;
    /**
     * The flags are primitive, so an absent value reads as false.
     */
    private boolean isSearchField;
    private ValueType valueType;
    private boolean isMandatory;
    private boolean isSelectOnly;
    /**
     * May be null, since there is no initializer.
     */
    private List<String> defaultValues;
    /**
     * Boxed, so it is null when no order is given. Milestone.getConfigurationFieldsForCluster
     * sorts such fields last.
     */
    private Long order;
    /** For CHILD_MILESTONE_LIST: the milestone of the child logs. */
    private String childMilestoneId;
    /** For CHECK_LIST: item descriptions, keyed by their index as string. */
    private List<String> checkListItems;

    public String getFieldCode() {
        return fieldCode;
    }

    public String getFieldName() {
        return fieldName;
    }

    public boolean getIsSearchField() {
        return isSearchField;
    }

    public ValueType getValueType() {
        return valueType;
    }

    public boolean getIsMandatory() {
        return isMandatory;
    }

    public boolean getIsSelectOnly() {
        return isSelectOnly;
    }

    public List<String> getDefaultValues() {
        return defaultValues;
    }

    public Long getOrder() {
        return order;
    }

    public String getChildMilestoneId() {
        return childMilestoneId;
    }

    public List<String> getCheckListItems() {
        return checkListItems;
    }
}
