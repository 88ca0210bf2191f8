/*
 * Groups a profile reply's photo-edit permission, its sections and its pick lists; both lists
 * start empty, so a reply without them yields empty lists unless a setter is handed null.
 */
package com.pelvedor.timetecandroid.object.Profile;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The whole profile reply: whether the user may change the photo, the sections and the pick lists.
 */
public class ProfileData implements Serializable {

    private boolean allowEditProfilePhoto;
    /**
     * The setters keep the caller's list object itself, so later changes to that list also show
     * here.
     */
    private ArrayList<ProfileGroup> sections = new ArrayList<>();
    private ArrayList<PickListGroup> dataSources = new ArrayList<>();

    public boolean isAllowEditProfilePhoto() { return allowEditProfilePhoto; }
    public void setAllowEditProfilePhoto(boolean allowEditProfilePhoto) { this.allowEditProfilePhoto = allowEditProfilePhoto; }

    public ArrayList<ProfileGroup> getSections() { return sections; }
    public void setSections(ArrayList<ProfileGroup> sections) { this.sections = sections; }

    public ArrayList<PickListGroup> getDataSources() { return dataSources; }
    public void setDataSources(ArrayList<PickListGroup> dataSources) { this.dataSources = dataSources; }
}
