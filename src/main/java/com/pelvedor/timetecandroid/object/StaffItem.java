/*
 * Holds a staff member as public mutable fields that list builders fill directly. It keeps two
 * independent flags, selected and checked. setSelected, toggleSelected, toggle and marked change
 * only selected, while setChecked, toggleChecked and refresh change only checked. Apart from
 * messages and the two timezone strings, the object fields start as null.
 */
package com.pelvedor.timetecandroid.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One staff member as the user lists, pickers and notification screens show them: ids, name,
 * organisation, contact, photo, last clocking, and the list state (selected / checked).
 */
public class StaffItem implements Serializable {
    public String address;
    public String branch;
    public boolean checked;
    public String clockInDate;
    public String clockInTime;
    public String code;
    public String companyUserId;
    public String contact;
    public String department;
    public String detail;
    public String divisionId;
    public String divisionName;
    public String email;
    public String employeeId;
    public String extra;
    public String gender;
    public boolean isExisting;
    public boolean isLastClockinShort;
    public String lastClockinLabel;
    public String lastClockinValue;
    public String leaveType;
    /**
     * Starts as an empty list rather than null, so callers can add to it or iterate over it
     * without a null check.
     */
    public List<ItemClickEvent> messages = new ArrayList<>();
    public String name;
    public String notificationListId;
    public String orgId;
    public String organizationId;
    public String phone;
    public String photo;
    public String photoId;
    public String photoPath;
    public String photoUrl;
    public String recipientUid;
    public String section;
    public boolean selected;
    public String staffId;
    public String text;
    public String timeZone;
    /**
     * Both timezone strings default to empty text, so joining them into a label gives "" instead
     * of "null" when no reply fills them.
     */
    public String timezoneAbbreviation = "";
    public String timezoneName = "";           // no list reply carries it; shows "UTC" + timeZone
    public String title;
    public String uid;
    public String url;
    public String userId;
    public String userUid;
    public void setChecked(boolean value) { this.checked = value; }
    public void setSelected(boolean value) { this.selected = value; }
    public void toggleSelected() { this.selected = !this.selected; }
    /**
     * toggle only delegates to toggleSelected, and marked(value) has the same effect as
     * setSelected(value).
     */
    public void toggle() { toggleSelected(); }
    public void marked(boolean value) { this.selected = value; }
    public void toggleChecked() { this.checked = !this.checked; }
    /**
     * refresh flips checked and reloads nothing. For example, calling it twice restores the
     * original checked value.
     */
    public void refresh() { toggleChecked(); }
}
