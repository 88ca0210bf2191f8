package com.pelvedor.timetecandroid.object.Profile;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One pick list (data source) of the profile form, named like the field it serves.
 */
public class PickListGroup implements Serializable {

    private String name;
    private ArrayList<PickListItem> items = new ArrayList<>();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getId() { return name; }

    public ArrayList<PickListItem> getItems() { return items; }
    public void setItems(ArrayList<PickListItem> items) { this.items = items; }
}
