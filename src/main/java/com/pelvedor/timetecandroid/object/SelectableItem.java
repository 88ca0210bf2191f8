package com.pelvedor.timetecandroid.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One pickable entry of a selection list (CC recipient, division, checkpoint user …) and whether it is
 * picked.
 */
public class SelectableItem implements Serializable {
    public String code;
    public String division;
    public String id;
    public String name;
    public String remark;
    public boolean selected;
    public String type;
    public String userId;
    public boolean visible;
    public String getLevel() { return level; }
    public String level;
    public void setSelected(boolean value) { this.selected = value; }
    public void toggleSelected() { this.selected = !this.selected; }
}
