/*
 * Describes a profile section through its template of fields and its saved entries, each a
 * ProfileSectionEntry with its own fields. Screens order sections with compareTo. isMultiEntry
 * returns the same flag as isMultiDataSection, and isEditable the same flag as isAllowEdit.
 */
package com.pelvedor.timetecandroid.object.Profile;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One section of the profile (personal details, education, …): its name (the section an edit
 * saves), header (the key the screens group it under), whether it shows, holds several entries and may be edited, its field
 * template and its entries. Sections sort by sequence.
 */
public class ProfileGroup implements Comparable<ProfileGroup>, Serializable {

    private String sectionName;
    private String headerName;
    private boolean sectionVisible;
    private boolean multiDataSection;
    private int sequence;
    private boolean allowEdit;
    /**
     * The template lists the fields an entry is built from, and sectionData holds the stored
     * entries; both start empty, and the setters keep the list passed in.
     */
    private ArrayList<ProfileField> templateFields = new ArrayList<>();
    private ArrayList<ProfileSectionEntry> sectionData = new ArrayList<>();

    public String getSectionName() { return sectionName; }
    public void setSectionName(String sectionName) { this.sectionName = sectionName; }

    public String getHeaderName() { return headerName; }
    /**
     * getGroupKey and getHeaderName return the same headerName, so the grouping key and the shown
     * header cannot differ.
     */
    public String getGroupKey() { return headerName; }
    public void setHeaderName(String headerName) { this.headerName = headerName; }

    public boolean isSectionVisible() { return sectionVisible; }
    public void setSectionVisible(boolean sectionVisible) { this.sectionVisible = sectionVisible; }

    public boolean isMultiDataSection() { return multiDataSection; }
    public void setMultiDataSection(boolean multiDataSection) { this.multiDataSection = multiDataSection; }
    public boolean isMultiEntry() { return multiDataSection; }

    public int getSequence() { return sequence; }
    public void setSequence(int sequence) { this.sequence = sequence; }

    public boolean isAllowEdit() { return allowEdit; }
    public void setAllowEdit(boolean allowEdit) { this.allowEdit = allowEdit; }
    public boolean isEditable() { return allowEdit; }

    public ArrayList<ProfileField> getTemplateFields() { return templateFields; }
    public void setTemplateFields(ArrayList<ProfileField> templateFields) { this.templateFields = templateFields; }

    public ArrayList<ProfileSectionEntry> getSectionData() { return sectionData; }
    public void setSectionData(ArrayList<ProfileSectionEntry> sectionData) { this.sectionData = sectionData; }

    /**
     * Compares sequence only, so sections with equal sequences compare as 0 and keep their input
     * order under a stable sort such as Collections.sort; equals stays object identity.
     */
    @Override
    public int compareTo(ProfileGroup other) {
        return Integer.compare(sequence, other.sequence);
    }
}
