package com.pelvedor.timetecandroid.object.Profile;

import java.io.Serializable;

/**
 * One field of the profile form as Profile/GetProfileV2 describes it: its name (also the key the
 * screens look it up by and the name of its pick list), label, value and value id, value type
 * (Label, Text, Email, URL, Date, DateTime, DateFromTo, Attachment, …) and input limits. Fields
 * sort by sequence. The edit screen keeps its error text, the value before editing and the picked
 * ids/texts of a multi pick list on it.
 */
public class ProfileField implements Comparable<ProfileField>, Serializable {

    private String fieldName;
    private String displayName;
    private String value;
    private String valueId;
    private String valueType;
    private int sequence;
    private int fieldId;
    private boolean allowEdit;
    private int numberOfLines;
    private int lengthOfDigit;
    private int decimalPlace;
    private int maxLength;
    private boolean unique;
    private boolean required;
    private boolean visible = true;
    private String errorMessage;
    private String duplicateValue;
    private String selectedIds;
    private String selectedValues;
    private String loadedValue;
    private boolean loaded;

    public ProfileField() {
    }

    public ProfileField(ProfileField other) {
        this.fieldName = other.fieldName;
        this.displayName = other.displayName;
        this.value = other.value;
        this.valueId = other.valueId;
        this.valueType = other.valueType;
        this.sequence = other.sequence;
        this.fieldId = other.fieldId;
        this.allowEdit = other.allowEdit;
        this.numberOfLines = other.numberOfLines;
        this.lengthOfDigit = other.lengthOfDigit;
        this.decimalPlace = other.decimalPlace;
        this.maxLength = other.maxLength;
        this.unique = other.unique;
        this.required = other.required;
        this.visible = other.visible;
        this.errorMessage = other.errorMessage;
        this.duplicateValue = other.duplicateValue;
        this.selectedIds = other.selectedIds;
        this.selectedValues = other.selectedValues;
        this.loadedValue = other.loadedValue;
        this.loaded = other.loaded;
    }

    public String getFieldName() { return fieldName; }
    public void setFieldName(String fieldName) { this.fieldName = fieldName; }
    /** The field's name, e.g. "dtDOB" or "cmbJobRole". */
    public String getKey() { return fieldName; }
    public String getControlName() { return fieldName; }
    /** The pick list (data source) of a drop-down field carries the field's name. */
    public String getGroupId() { return fieldName; }

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getLabel() { return displayName; }

    public String getValue() { return value; }
    public void setValue(String value) {
        if (!loaded) {
            loadedValue = value;
            loaded = true;
        }
        this.value = value;
    }

    public String getValueId() { return valueId; }
    public void setValueId(String valueId) { this.valueId = valueId; }
    public String getSecondaryValue() { return valueId; }
    public void setSecondaryValue(String valueId) { this.valueId = valueId; }

    public String getValueType() { return valueType; }
    public void setValueType(String valueType) { this.valueType = valueType; }
    public String getType() { return valueType; }
    public String getFieldType() { return valueType; }

    public int getSequence() { return sequence; }
    public void setSequence(int sequence) { this.sequence = sequence; }

    public int getFieldId() { return fieldId; }
    public void setFieldId(int fieldId) { this.fieldId = fieldId; }

    public boolean isAllowEdit() { return allowEdit; }
    public void setAllowEdit(boolean allowEdit) { this.allowEdit = allowEdit; }
    public boolean isEditable() { return allowEdit; }

    public int getNumberOfLines() { return numberOfLines; }
    public void setNumberOfLines(int numberOfLines) { this.numberOfLines = numberOfLines; }

    public int getLengthOfDigit() { return lengthOfDigit; }
    public void setLengthOfDigit(int lengthOfDigit) { this.lengthOfDigit = lengthOfDigit; }
    public int getMaxDigits() { return lengthOfDigit; }

    public int getDecimalPlace() { return decimalPlace; }
    public void setDecimalPlace(int decimalPlace) { this.decimalPlace = decimalPlace; }
    public int getMaxDecimals() { return decimalPlace; }

    public int getMaxLength() { return maxLength; }
    public void setMaxLength(int maxLength) { this.maxLength = maxLength; }

    public boolean isUnique() { return unique; }
    public void setUnique(boolean unique) { this.unique = unique; }

    public boolean isRequired() { return required; }
    public void setRequired(boolean required) { this.required = required; }
    public boolean isMandatory() { return required; }

    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }

    public String getError() { return errorMessage; }
    public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }

    /** The value as loaded, to tell whether the user changed it. */
    public String getDuplicateValue() { return duplicateValue; }
    public void setDuplicateValue(String duplicateValue) { this.duplicateValue = duplicateValue; }

    public String getSelectedIds() { return selectedIds; }
    public void setSelectedIds(String selectedIds) { this.selectedIds = selectedIds; }
    public void setSelectedValues(String selectedValues) { this.selectedValues = selectedValues; }
    /** The texts picked in a multi pick list, or the value the user changed; null while the field is as loaded. */
    public String getEditedValue() {
        if (selectedValues != null) return selectedValues;
        String was = loadedValue == null ? "" : loadedValue, now = value == null ? "" : value;
        return was.equals(now) ? null : now;
    }

    @Override
    public int compareTo(ProfileField other) {
        return Integer.compare(sequence, other.sequence);
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }
}
