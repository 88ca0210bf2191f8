package com.pelvedor.timetecandroid.object.Profile;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One entry of a profile section (one school, one job …): its record number and its fields.
 */
public class ProfileSectionEntry implements Serializable {

    private String autoNo;
    private ArrayList<ProfileField> fields = new ArrayList<>();

    public String getAutoNo() { return autoNo; }
    public void setAutoNo(String autoNo) { this.autoNo = autoNo; }

    public ArrayList<ProfileField> getFields() { return fields; }
    public void setFields(ArrayList<ProfileField> fields) { this.fields = fields; }
}
