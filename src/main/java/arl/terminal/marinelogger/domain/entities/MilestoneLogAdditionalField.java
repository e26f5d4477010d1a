/*
 * Holds one field value logged on a milestone log, matched to its configuration by fieldCode. The
 * value sits in whichever typed slot suits fieldType, and the other slots stay null.
 */
package arl.terminal.marinelogger.domain.entities;

import arl.terminal.marinelogger.common.enums.ValueType;

import org.joda.time.DateTime;

/**
 * A value logged for one field; only the typed value of the field's type is set.
 */
public class MilestoneLogAdditionalField {
    private String fieldCode;
    /**
     * Set only by the constructor, so the type of a value cannot change after creation.
     */
    private ValueType fieldType;
    /**
     * Every value slot is boxed, so null means not set, and false or zero are real values.
     */
    private String fieldStringValue;
    private Boolean fieldBooleanValue;
    private DateTime fieldDateTimeValue;
    private Double fieldDoubleValue;
    private Long fieldLongValue;

    /**
     * Leaves every value slot null; the caller sets the one that fits the type.
     */
    public MilestoneLogAdditionalField(String fieldCode, ValueType type) {
        this.fieldCode = fieldCode;
        this.fieldType = type;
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

    public void setFieldStringValue(String fieldStringValue) {
        this.fieldStringValue = fieldStringValue;
    }

    public Boolean getFieldBooleanValue() {
        return fieldBooleanValue;
    }

    public void setFieldBooleanValue(Boolean fieldBooleanValue) {
        this.fieldBooleanValue = fieldBooleanValue;
    }

    public DateTime getFieldDateTimeValue() {
        return fieldDateTimeValue;
    }

    public void setFieldDateTimeValue(DateTime fieldDateTimeValue) {
        this.fieldDateTimeValue = fieldDateTimeValue;
    }

    public Double getFieldDoubleValue() {
        return fieldDoubleValue;
    }

    public void setFieldDoubleValue(Double fieldDoubleValue) {
        this.fieldDoubleValue = fieldDoubleValue;
    }

    public Long getFieldLongValue() {
        return fieldLongValue;
    }

    public void setFieldLongValue(Long fieldLongValue) {
        this.fieldLongValue = fieldLongValue;
    }
}
