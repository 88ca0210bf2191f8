package com.pelvedor.timetecandroid.object;

import java.io.Serializable;

/** One place suggestion: the place id, its name (primary text) and its address line (secondary text). */
public class Place implements Serializable {
    public String id;
    public String primaryText;
    public String secondaryText;

    public Place(String id, String primaryText, String secondaryText) {
        this.id = id;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    public String getId() { return id; }
    public String getName() { return primaryText; }
    public String getPrimaryText() { return primaryText; }
    public String getSecondaryText() { return secondaryText; }
}
