package com.pelvedor.timetecandroid.object.Profile;

import java.io.Serializable;

/**
 * One choice of a pick list: its value (code), text, sequence and, for dependent lists, the value
 * of the parent choice. Choices sort by sequence.
 */
public class PickListItem implements Comparable<PickListItem>, Serializable {

    private String value;
    private String text;
    private int sequence;
    private String parentId;

    public PickListItem() {
    }

    public PickListItem(String value, String text) {
        this.value = value;
        this.text = text;
    }

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getId() { return value; }
    public String getCode() { return value; }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getName() { return text; }

    public int getSequence() { return sequence; }
    public void setSequence(int sequence) { this.sequence = sequence; }

    public String getParentId() { return parentId; }
    public void setParentId(String parentId) { this.parentId = parentId; }

    @Override
    public int compareTo(PickListItem other) {
        return Integer.compare(sequence, other.sequence);
    }

    @Override
    public String toString() {
        return text;
    }
}
