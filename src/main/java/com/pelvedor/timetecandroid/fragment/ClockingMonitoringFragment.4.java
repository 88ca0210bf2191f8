package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapter.UserCheckAdapter;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.FiveFieldEntry;
import com.pelvedor.timetecandroid.object.NotificationClockinSettingInfo;
import com.pelvedor.timetecandroid.object.StaffItem;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the clocking monitoring setting. It loads organizations and users from the server,
 * shows the monitored staff as a collapsible list and offers a retry dialog when a request fails.
 * It also receives check events from UserCheckAdapter.
 */
public class ClockingMonitoringFragment extends Fragment implements UserCheckAdapter.OnCheckListener
{
    private static boolean dateSelected;

    private LinearLayout headerLayout;

    private Button btnEnableAll;

    private ServerConnector apiClient;

    private LinearLayout extraOptionsLayout;

    private Button btnDisableAll;

    private SharedPreferences prefs;

    private LinearLayout autoClockinLayout;

    private RelativeLayout contentLayout;

    private ScrollView contentScroll;

    private TextView countLabel;

    private NotificationClockinSettingInfo settingInfo;

    private LinearLayout staffListLayout;

    private ImageView expandArrow;

    private Button searchActionButton;

    private ClockingRemarkDialog confirmDialog;

    private View rootView;

    private Context context;

    private SubContentActivity activity;

    private String titleText;

    private String dateLabelA;

    private String extraLabel;

    private String defaultEndTime;

    private String listTitle;

    private LinearLayout orgToggleLayout;

    private TextView summaryText;

    private String hintText;

    private String alertText;

    private LinearLayout staffSection;

    private String confirmText;

    private String cancelText;

    private String successText;

    private CheckBox checkAutoClockin;

    private CheckBox allStaffCheck;

    private CheckBox absentCheck;

    private CheckBox allClockingCheck;

    private String currentUserName;

    private String errorText;

    private String infoText;

    private CheckBox secondaryCheck;

    /**
     * Searched by getOrgName, matching entries on id.
     */
    private ArrayList<FiveFieldEntry> allUsers = new ArrayList<>();

    private String selectedIds = "";

    private String appliedOrgIds = "";

    private boolean hasFullHierarchyRight = false;

    /**
     * Users returned by GetSelectedUsersList; loadUsersForOrganizations lists them first.
     */
    private ArrayList<StaffItem> selectedStaff = new ArrayList<>();

    /**
     * Users whose UID is left out of the list built by loadUsersForOrganizations.
     */
    private ArrayList<StaffItem> removeThisList = new ArrayList<>();

    /**
     * Comma-separated organization ids sent as OrganizationIds; taken from
     * settingInfo.organizationIds when viewType is "3".
     */
    private String orgControlIds = "";

    private boolean isAllSelected = false;

    private boolean hasOrgSelection = false;

    private boolean isListReset = false;

    /**
     * Filled once by loadOrganizations, in ascending Level order.
     */
    private ArrayList<FiveFieldEntry> fullOrgList = new ArrayList<>();

    /**
     * Holds the organization id strings split from settingInfo.organizationIds.
     */
    private ArrayList<String> groupNames = new ArrayList<>();

    /**
     * Number of users last shown in the count label.
     */
    private int defaultVisibleCount = 0;

    /**
     * Loads the users of orgControlIds, shows them sorted by name without the logged-in user, then
     * binds the settings. isListReset is cleared, and the enable-all and disable-all buttons stay
     * off until a response parses.
     */
    private void loadUsersByOrganization() {
        showLoading(true);
        this.isListReset = false;
        this.btnEnableAll.setEnabled(false);
        this.btnDisableAll.setEnabled(false);
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("Username", this.prefs.getString("username", ""));
            jSONObject.put("MD5Password", this.prefs.getString("password", ""));
            jSONObject.put("OrganizationIds", this.orgControlIds);
            // The body carries the stored username and password hash from prefs; the listener gets
            // onResponse, onCancel or onError.
            this.apiClient.sendRequest(jSONObject.toString(), "UserV2/GetOrganizationUsers", new ServerConnector.ResponseListener() {

                @Override
                public void onResponse(String str) {
                    ClockingMonitoringFragment.this.showLoading(false);
                    try {
                        ArrayList arrayList = new ArrayList();
                        JSONArray jSONArray = new JSONArray(str);
                        JSONArray jSONArray2 = new JSONArray();
                        List arrayList2 = new ArrayList();
                        for (int i = 0; i < jSONArray.length(); i++) {
                            arrayList2.add(jSONArray.getJSONObject(i));
                        }
                        // Sort users by name, ignoring case
                        Collections.sort(arrayList2, new Comparator<JSONObject>() {
                            @Override
                            public int compare(JSONObject jSONObject, JSONObject jSONObject2) {
                                // A missing "Name" leaves the empty string, so such entries sort
                                // before all named ones.
                                String str = new String();
                                String str2 = new String();
                                try {
                                    str = (String) jSONObject.get("Name");
                                    str2 = (String) jSONObject2.get("Name");
                                } catch (JSONException ignored) {
                                }
                                return str.toLowerCase().compareTo(str2.toLowerCase());
                            }
                        });
                        // Copies the sorted objects back so jSONArray2 holds the response entries
                        // in name order; all three loops run to the response length.
                        for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                            jSONArray2.put(arrayList2.get(i2));
                        }
                        for (int i3 = 0; i3 < jSONArray.length(); i3++) {
                            JSONObject jSONObject2 = jSONArray2.getJSONObject(i3);
                            StaffItem staffItem = new StaffItem();
                            // Entries with an empty User_ID, or one that reads back as the text
                            // "null" (what org.json getString gives for a JSON null), are dropped
                            // and not counted.
                            if (!jSONObject2.getString("User_ID").equalsIgnoreCase("") && !jSONObject2.getString("User_ID").equalsIgnoreCase("null")) {
                                staffItem.uid = jSONObject2.getString("UID");
                                staffItem.userId = jSONObject2.getString("User_ID");
                                staffItem.name = jSONObject2.getString("Name");
                                staffItem.organizationId = jSONObject2.getString("OrganizationID");
                                // The logged-in user is left out of the list
                                if (!staffItem.userId.equals(ClockingMonitoringFragment.this.prefs.getString("userid", "123"))) {
                                    arrayList.add(staffItem);
                                }
                            }
                        }
                        ClockingMonitoringFragment.this.countLabel.setText(ClockingMonitoringFragment.this.listTitle + " (" + arrayList.size() + ")");
                        // Keeps the same number as the label, after blank-ID entries and the
                        // logged-in user are removed.
                        ClockingMonitoringFragment.this.defaultVisibleCount = arrayList.size();
                        ClockingMonitoringFragment.this.showLoading(false);
                        // With no users nothing is added, and the list height and arrow keep
                        // whatever state they had before.
                        if (arrayList.size() > 0) {
                            // Each "<br>"-separated part of the summary becomes one line, and the
                            // collapse threshold below counts these parts, not users.
                            String[] split = ClockingMonitoringFragment.this.buildHtmlSummary(ClockingMonitoringFragment.this.orgControlIds, arrayList).split("<br>");
                            for (String line : split) {
                                ClockingMonitoringFragment.this.addHtmlLine(line);
                            }
                            // More than three lines collapse the list to a 60dp box with the down
                            // arrow shown. -1 is MATCH_PARENT and -2 WRAP_CONTENT, with 20dp side
                            // margins in both cases.
                            if (split.length > 3) {
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, ClockingMonitoringFragment.this.dpToPx(60));
                                layoutParams.setMargins(ClockingMonitoringFragment.this.dpToPx(20), ClockingMonitoringFragment.this.dpToPx(0), ClockingMonitoringFragment.this.dpToPx(20), ClockingMonitoringFragment.this.dpToPx(0));
                                ClockingMonitoringFragment.this.staffListLayout.setLayoutParams(layoutParams);
                                ClockingMonitoringFragment.this.expandArrow.setImageResource(R.drawable.icn_arrow_down);
                                ClockingMonitoringFragment.this.expandArrow.setVisibility(View.VISIBLE);
                            } else {
                                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                                layoutParams2.setMargins(ClockingMonitoringFragment.this.dpToPx(20), ClockingMonitoringFragment.this.dpToPx(0), ClockingMonitoringFragment.this.dpToPx(20), ClockingMonitoringFragment.this.dpToPx(0));
                                ClockingMonitoringFragment.this.staffListLayout.setLayoutParams(layoutParams2);
                                ClockingMonitoringFragment.this.expandArrow.setVisibility(View.GONE);
                            }
                        }
                        // Everything from here down is inside the try, so a parse failure leaves
                        // the layouts unchanged and both buttons disabled.
                        ClockingMonitoringFragment.this.staffSection.setVisibility(View.VISIBLE);
                        ClockingMonitoringFragment.this.contentLayout.setVisibility(View.GONE);
                        ClockingMonitoringFragment.this.contentScroll.setVisibility(View.VISIBLE);
                        ClockingMonitoringFragment.this.bindSettings();
                        ClockingMonitoringFragment.this.btnEnableAll.setEnabled(true);
                        ClockingMonitoringFragment.this.btnDisableAll.setEnabled(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                    ClockingMonitoringFragment.this.showLoading(false);
                }

                @Override
                public void onError(String str) {
                    // Failures go to the retry dialog, whose positive choice repeats this same
                    // load.
                    ClockingMonitoringFragment.this.retryFailedRequest(str, "UserV2/GetOrganizationUsers");
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Loads the users listed in settingInfo.selectedUserUid into selectedStaff and shows their
     * names. isListReset is set, and the two buttons stay off until the response arrives.
     */
    private void loadSelectedUsers() {
        showLoading(true);
        this.isListReset = true;
        this.btnEnableAll.setEnabled(false);
        this.btnDisableAll.setEnabled(false);
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("Username", this.prefs.getString("username", ""));
            jSONObject.put("MD5Password", this.prefs.getString("password", ""));
            jSONObject.put("SelectedUserUID", this.settingInfo.selectedUserUid);
            this.apiClient.sendRequest(jSONObject.toString(), "UserV2/GetSelectedUsersList", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String str) {
                    ClockingMonitoringFragment.this.showLoading(false);
                    try {
                        // Unlike GetOrganizationUsers, this response is an object wrapping the
                        // array under "lstUserObj".
                        JSONArray jSONArray = new JSONObject(str).getJSONArray("lstUserObj");
                        // Cleared first so a repeated load replaces the list instead of adding to
                        // it.
                        ClockingMonitoringFragment.this.selectedStaff.clear();
                        // With exactly one selected user, the count is fixed at 1. That user is
                        // compared by UID against "companyuserid", not by User_ID against "userid"
                        // as in loadUsersByOrganization.
                        if (jSONArray.length() == 1) {
                            JSONObject jSONObject = jSONArray.getJSONObject(0);
                            StaffItem staffItem = new StaffItem();
                            staffItem.uid = jSONObject.getString("UID");
                            staffItem.userId = jSONObject.getString("User_ID");
                            staffItem.name = jSONObject.getString("Name");
                            staffItem.organizationId = jSONObject.getString("OrganizationID");
                            ClockingMonitoringFragment.this.selectedStaff.add(staffItem);
                            // A single selected user that is the logged-in user shows the own-user label
                            if (jSONObject.getString("UID").equalsIgnoreCase(ClockingMonitoringFragment.this.prefs.getString("companyuserid", ""))) {
                                ClockingMonitoringFragment.this.addTextLine(ClockingMonitoringFragment.this.currentUserName);
                            } else {
                                for (int i = 0; i < ClockingMonitoringFragment.this.selectedStaff.size(); i++) {
                                    ClockingMonitoringFragment.this.addTextLine(((StaffItem) ClockingMonitoringFragment.this.selectedStaff.get(i)).name);
                                }
                            }
                            ClockingMonitoringFragment.this.countLabel.setText(ClockingMonitoringFragment.this.listTitle + " (" + 1 + ")");
                            ClockingMonitoringFragment.this.staffSection.setVisibility(View.VISIBLE);
                        } else {
                            for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                                JSONObject jSONObject2 = jSONArray.getJSONObject(i2);
                                StaffItem staffItem2 = new StaffItem();
                                staffItem2.uid = jSONObject2.getString("UID");
                                staffItem2.userId = jSONObject2.getString("User_ID");
                                staffItem2.name = jSONObject2.getString("Name");
                                staffItem2.organizationId = jSONObject2.getString("OrganizationID");
                                ClockingMonitoringFragment.this.selectedStaff.add(staffItem2);
                            }
                            ClockingMonitoringFragment.this.countLabel.setText(ClockingMonitoringFragment.this.listTitle + " (" + ClockingMonitoringFragment.this.selectedStaff.size() + ")");
                            ClockingMonitoringFragment.this.staffSection.setVisibility(View.VISIBLE);
                            for (int i3 = 0; i3 < ClockingMonitoringFragment.this.selectedStaff.size(); i3++) {
                                ClockingMonitoringFragment.this.addTextLine(((StaffItem) ClockingMonitoringFragment.this.selectedStaff.get(i3)).name);
                            }
                        }
                        // This threshold counts selected users, which equals the number of lines
                        // added above.
                        if (ClockingMonitoringFragment.this.selectedStaff.size() > 3) {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, ClockingMonitoringFragment.this.dpToPx(60));
                            layoutParams.setMargins(ClockingMonitoringFragment.this.dpToPx(20), ClockingMonitoringFragment.this.dpToPx(0), ClockingMonitoringFragment.this.dpToPx(20), ClockingMonitoringFragment.this.dpToPx(0));
                            ClockingMonitoringFragment.this.staffListLayout.setLayoutParams(layoutParams);
                            ClockingMonitoringFragment.this.expandArrow.setImageResource(R.drawable.icn_arrow_down);
                            ClockingMonitoringFragment.this.expandArrow.setVisibility(View.VISIBLE);
                        } else {
                            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                            layoutParams2.setMargins(ClockingMonitoringFragment.this.dpToPx(20), ClockingMonitoringFragment.this.dpToPx(0), ClockingMonitoringFragment.this.dpToPx(20), ClockingMonitoringFragment.this.dpToPx(0));
                            ClockingMonitoringFragment.this.staffListLayout.setLayoutParams(layoutParams2);
                            ClockingMonitoringFragment.this.expandArrow.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.getLocalizedMessage();
                    }
                    // These three calls sit outside the try, so they run even when the response
                    // fails to parse, with selectedStaff then empty or only partly filled.
                    ClockingMonitoringFragment.this.bindSettings();
                    ClockingMonitoringFragment.this.btnEnableAll.setEnabled(true);
                    ClockingMonitoringFragment.this.btnDisableAll.setEnabled(true);
                }

                @Override
                public void onCancel() {
                    ClockingMonitoringFragment.this.showLoading(false);
                }

                @Override
                public void onError(String str) {
                    ClockingMonitoringFragment.this.retryFailedRequest(str, "UserV2/GetSelectedUsersList");
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Linear search of allUsers by id, ignoring case; returns an empty string when no entry
     * matches.
     */
    private String getOrgName(String str) {
        for (int i = 0; i < this.allUsers.size(); i++) {
            FiveFieldEntry fiveFieldEntry = this.allUsers.get(i);
            if (fiveFieldEntry.id.equalsIgnoreCase(str)) {
                return fiveFieldEntry.organizationName;
            }
        }
        return "";
    }

    /**
     * Same search over fullOrgList, which loadOrganizations fills.
     */
    private String getFullOrgName(String str) {
        for (int i = 0; i < this.fullOrgList.size(); i++) {
            FiveFieldEntry fiveFieldEntry = this.fullOrgList.get(i);
            if (fiveFieldEntry.id.equalsIgnoreCase(str)) {
                return fiveFieldEntry.organizationName;
            }
        }
        return "";
    }

    /**
     * Lists the names for the given organization ids. The already selected staff come first,
     * sorted by name, then the organizations' users in name order, with blank-ID and removed users
     * left out. The count is the sum: for example, 2 selected plus 5 returned users with 1 of them
     * removed gives 6. Unlike loadUsersByOrganization, it leaves isListReset and the two buttons
     * as they are.
     */
    private void loadUsersForOrganizations(String str) {
        showLoading(true);
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("Username", this.prefs.getString("username", ""));
            jSONObject.put("MD5Password", this.prefs.getString("password", ""));
            jSONObject.put("OrganizationIds", str);
            this.apiClient.sendRequest(jSONObject.toString(), "UserV2/GetOrganizationUsers", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String str) {
                    ClockingMonitoringFragment.this.showLoading(false);
                    try {
                        JSONArray jSONArray = new JSONArray(str);
                        JSONArray jSONArray2 = new JSONArray();
                        List arrayList = new ArrayList();
                        for (int i = 0; i < jSONArray.length(); i++) {
                            arrayList.add(jSONArray.getJSONObject(i));
                        }
                        Collections.sort(arrayList, new Comparator<JSONObject>() {
                            @Override
                            public int compare(JSONObject jSONObject, JSONObject jSONObject2) {
                                String str = new String();
                                String str2 = new String();
                                try {
                                    str = jSONObject.getString("Name");
                                    str2 = jSONObject2.getString("Name");
                                } catch (JSONException ignored) {
                                }
                                return str.toLowerCase().compareTo(str2.toLowerCase());
                            }
                        });
                        for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                            jSONArray2.put(arrayList.get(i2));
                        }
                        String str2 = ClockingMonitoringFragment.this.removeThisList.size() + " | " + jSONArray.length();
                        String str3 = "";
                        String str4 = str3;
                        int i3 = 0;
                        // Already selected users come first, joined by "<>"
                        if (ClockingMonitoringFragment.this.selectedStaff.size() != 0) {
                            // Sorts selectedStaff itself in place, so its order stays changed
                            // after this call.
                            Collections.sort(ClockingMonitoringFragment.this.selectedStaff, new Comparator<StaffItem>() {
                                @Override
                                public int compare(StaffItem staffItem, StaffItem staffItem2) {
                                    return staffItem.name.toLowerCase().compareTo(staffItem2.name.toLowerCase());
                                }
                            });
                            int i4 = 0;
                            for (int i5 = 0; i5 < ClockingMonitoringFragment.this.selectedStaff.size(); i5++) {
                                if (!str3.isEmpty()) {
                                    str3 = str3 + "<>";
                                }
                                str3 = str3 + ((StaffItem) ClockingMonitoringFragment.this.selectedStaff.get(i5)).name;
                                i4++;
                            }
                            i3 = i4;
                            str4 = str3;
                        }
                        // Users of the organizations follow, minus the removed ones
                        if (ClockingMonitoringFragment.this.removeThisList.size() != 0) {
                            ArrayList arrayList2 = new ArrayList();
                            for (int i6 = 0; i6 < ClockingMonitoringFragment.this.removeThisList.size(); i6++) {
                                arrayList2.add(((StaffItem) ClockingMonitoringFragment.this.removeThisList.get(i6)).uid);
                            }
                            for (int i7 = 0; i7 < jSONArray.length(); i7++) {
                                JSONObject jSONObject = jSONArray2.getJSONObject(i7);
                                // Removed users are matched by UID with an exact, case-sensitive
                                // contains check, unlike the case-insensitive comparisons used
                                // elsewhere in this class.
                                if (!jSONObject.getString("User_ID").equalsIgnoreCase("") && !jSONObject.getString("User_ID").equalsIgnoreCase("null") && !arrayList2.contains(jSONObject.getString("UID"))) {
                                    if (!str4.isEmpty()) {
                                        str4 = str4 + "<>";
                                    }
                                    str4 = str4 + jSONObject.getString("Name");
                                    i3++;
                                }
                            }
                        } else {
                            // Without removed users, every user with a usable User_ID is kept, and
                            // the logged-in user is not filtered out here.
                            for (int i8 = 0; i8 < jSONArray.length(); i8++) {
                                JSONObject jSONObject2 = jSONArray2.getJSONObject(i8);
                                if (!jSONObject2.getString("User_ID").equalsIgnoreCase("") && !jSONObject2.getString("User_ID").equalsIgnoreCase("null")) {
                                    if (!str4.isEmpty()) {
                                        str4 = str4 + "<>";
                                    }
                                    str4 = str4 + jSONObject2.getString("Name");
                                    i3++;
                                }
                            }
                        }
                        // An empty name string still splits into one empty element, so one blank
                        // line is added, the list stays at wrap-content height and the count reads
                        // 0.
                        String[] split = str4.split("<>");
                        for (String line : split) {
                            ClockingMonitoringFragment.this.addTextLine(line);
                        }
                        if (split.length > 3) {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, ClockingMonitoringFragment.this.dpToPx(60));
                            layoutParams.setMargins(ClockingMonitoringFragment.this.dpToPx(20), ClockingMonitoringFragment.this.dpToPx(0), ClockingMonitoringFragment.this.dpToPx(20), ClockingMonitoringFragment.this.dpToPx(0));
                            ClockingMonitoringFragment.this.staffListLayout.setLayoutParams(layoutParams);
                            ClockingMonitoringFragment.this.expandArrow.setImageResource(R.drawable.icn_arrow_down);
                            ClockingMonitoringFragment.this.expandArrow.setVisibility(View.VISIBLE);
                        } else {
                            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                            layoutParams2.setMargins(ClockingMonitoringFragment.this.dpToPx(20), ClockingMonitoringFragment.this.dpToPx(0), ClockingMonitoringFragment.this.dpToPx(20), ClockingMonitoringFragment.this.dpToPx(0));
                            ClockingMonitoringFragment.this.staffListLayout.setLayoutParams(layoutParams2);
                            ClockingMonitoringFragment.this.expandArrow.setVisibility(View.GONE);
                        }
                        ClockingMonitoringFragment.this.countLabel.setText(ClockingMonitoringFragment.this.listTitle + " (" + i3 + ")");
                        ClockingMonitoringFragment.this.staffSection.setVisibility(View.VISIBLE);
                        ClockingMonitoringFragment.this.defaultVisibleCount = i3;
                        ClockingMonitoringFragment.this.showLoading(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                    ClockingMonitoringFragment.this.showLoading(false);
                }

                @Override
                public void onError(String str) {
                    ClockingMonitoringFragment.this.retryFailedRequest(str, "UserV2/GetOrganizationUsers");
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Fetches the organization tree and stores the controlled ids in prefs under "orgControl". It
     * then fills fullOrgList sorted by Level and starts the user load that settingInfo.viewType
     * asks for.
     */
    private void loadOrganizations() {
        this.btnEnableAll.setEnabled(false);
        this.btnDisableAll.setEnabled(false);
        // Organizations are fetched only once per fragment instance, because fullOrgList is only
        // appended to here. When it is already filled, this method just disables the two buttons.
        if (this.fullOrgList.isEmpty()) {
            showLoading(true);
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("Username", this.prefs.getString("username", ""));
                jSONObject.put("MD5Password", this.prefs.getString("password", ""));
                jSONObject.put("OrganizationId", this.prefs.getString("orgid", ""));
                jSONObject.put("IsSimplify", true);
                String jSONObject2 = jSONObject.toString();
                this.apiClient.sendRequest(jSONObject2, "AdminV2/getOrganization", new ServerConnector.ResponseListener() {
                    @Override
                    public void onResponse(String str) {
                        // This response never hides the loading indicator itself; the follow-up
                        // user load hides it when its own response arrives.
                        try {
                            JSONArray jSONArray = new JSONArray(str);
                            // Index 0 holds the organization array; index 1 holds an object whose
                            // "ChildOrganizationID" is the comma-separated list of controlled ids.
                            JSONArray jSONArray2 = jSONArray.getJSONArray(0);
                            String string = jSONArray.getJSONObject(1).getString("ChildOrganizationID");
                            // apply() writes to disk later but updates the in-memory values at
                            // once, so the getString calls below already see the new "orgControl".
                            ClockingMonitoringFragment.this.prefs.edit().putString("orgControl", string).apply();
                            // Full hierarchy right when every organization is under the user's control
                            if (ClockingMonitoringFragment.this.prefs.getString("orgControl", "").split(",").length == jSONArray2.length()) {
                                ClockingMonitoringFragment.this.prefs.edit().putBoolean("isfullhierarchyright", true).apply();
                            } else {
                                ClockingMonitoringFragment.this.prefs.edit().putBoolean("isfullhierarchyright", false).apply();
                            }
                            JSONArray jSONArray3 = new JSONArray();
                            List arrayList = new ArrayList();
                            for (int i = 0; i < jSONArray2.length(); i++) {
                                arrayList.add(jSONArray2.getJSONObject(i));
                            }
                            // Sort organizations by level
                            Collections.sort(arrayList, new Comparator<JSONObject>() {
                                @Override
                                public int compare(JSONObject jSONObject, JSONObject jSONObject2) {
                                    int i = 0;
                                    try {
                                        int i2 = jSONObject.getInt("Level");
                                        try {
                                            i = jSONObject2.getInt("Level");
                                            return i2 - i;
                                        } catch (JSONException ignored) {
                                            return i2;
                                        }
                                    } catch (JSONException ignored) {
                                        return i;
                                    }
                                }
                            });
                            for (int i2 = 0; i2 < jSONArray2.length(); i2++) {
                                jSONArray3.put(arrayList.get(i2));
                            }
                            if (jSONArray3.length() > 0) {
                                for (int i3 = 0; i3 < jSONArray3.length(); i3++) {
                                    JSONObject jSONObject = jSONArray3.getJSONObject(i3);
                                    FiveFieldEntry fiveFieldEntry = new FiveFieldEntry();
                                    fiveFieldEntry.id = jSONObject.getString("ID");
                                    fiveFieldEntry.parentId = jSONObject.getString("ParentID");
                                    fiveFieldEntry.organizationName = jSONObject.getString("OrganizationName");
                                    fiveFieldEntry.level = jSONObject.getString("Level");
                                    String str2 = fiveFieldEntry.organizationName + " | " + fiveFieldEntry.level;
                                    ClockingMonitoringFragment.this.fullOrgList.add(fiveFieldEntry);
                                }
                            }
                            ClockingMonitoringFragment.this.prefs.getString("orgControl", "");
                            // Both the pending and the applied selection start as every controlled
                            // organization.
                            ClockingMonitoringFragment.this.selectedIds = ClockingMonitoringFragment.this.prefs.getString("orgControl", "");
                            ClockingMonitoringFragment.this.appliedOrgIds = ClockingMonitoringFragment.this.selectedIds;
                            // Either branch leaves hasFullHierarchyRight equal to the stored flag.
                            if (ClockingMonitoringFragment.this.prefs.getBoolean("isfullhierarchyright", false)) {
                                ClockingMonitoringFragment.this.hasFullHierarchyRight = true;
                            } else {
                                ClockingMonitoringFragment.this.hasFullHierarchyRight = ClockingMonitoringFragment.this.prefs.getBoolean("isfullhierarchyright", false);
                            }
                            // viewType "3" loads users by organization ids and "1" loads the
                            // chosen users. Any other value starts no load, so the two buttons
                            // disabled above stay off.
                            if (ClockingMonitoringFragment.this.settingInfo.viewType.equalsIgnoreCase("3")) {
                                ClockingMonitoringFragment.this.orgControlIds = ClockingMonitoringFragment.this.settingInfo.organizationIds;
                                // An empty organizationIds still triggers the load, only with an
                                // empty OrganizationIds value and without the selection flags set.
                                if (!ClockingMonitoringFragment.this.orgControlIds.isEmpty()) {
                                    ClockingMonitoringFragment.this.hasOrgSelection = true;
                                    ClockingMonitoringFragment.this.isListReset = false;
                                    String[] split = ClockingMonitoringFragment.this.settingInfo.organizationIds.split(",");
                                    ClockingMonitoringFragment.this.isAllSelected = ClockingMonitoringFragment.this.matchesOrgControl(split);
                                    ClockingMonitoringFragment.this.groupNames.clear();
                                    if (split != null) {
                                        for (String orgId : split) {
                                            ClockingMonitoringFragment.this.groupNames.add(orgId);
                                        }
                                    }
                                }
                                ClockingMonitoringFragment.this.loadUsersByOrganization();
                            } else if (ClockingMonitoringFragment.this.settingInfo.viewType.equalsIgnoreCase("1")) {
                                ClockingMonitoringFragment.this.hasOrgSelection = false;
                                ClockingMonitoringFragment.this.isListReset = true;
                                ClockingMonitoringFragment.this.loadSelectedUsers();
                            }
                            // When no organization is controlled, the header, extra options and
                            // auto clock-in sections are hidden and their check boxes cleared, so
                            // nothing stays checked while out of sight.
                            if (!ClockingMonitoringFragment.this.prefs.getString("orgControl", "").equals("")) {
                                ClockingMonitoringFragment.this.orgToggleLayout.setEnabled(true);
                                ClockingMonitoringFragment.this.headerLayout.setVisibility(View.VISIBLE);
                                ClockingMonitoringFragment.this.extraOptionsLayout.setVisibility(View.VISIBLE);
                                ClockingMonitoringFragment.this.autoClockinLayout.setVisibility(View.VISIBLE);
                                return;
                            }
                            ClockingMonitoringFragment.this.orgToggleLayout.setEnabled(false);
                            ClockingMonitoringFragment.this.headerLayout.setVisibility(View.GONE);
                            ClockingMonitoringFragment.this.allStaffCheck.setChecked(false);
                            ClockingMonitoringFragment.this.extraOptionsLayout.setVisibility(View.GONE);
                            ClockingMonitoringFragment.this.allClockingCheck.setChecked(false);
                            ClockingMonitoringFragment.this.autoClockinLayout.setVisibility(View.GONE);
                            ClockingMonitoringFragment.this.checkAutoClockin.setChecked(false);
                        } catch (JSONException e) {
                            e.getMessage();
                        }
                    }

                    @Override
                    public void onCancel() {
                        ClockingMonitoringFragment.this.showLoading(false);
                    }

                    @Override
                    public void onError(String str) {
                        ClockingMonitoringFragment.this.retryFailedRequest(str, "AdminV2/getOrganization");
                    }
                });
            } catch (JSONException e) {
                e.getLocalizedMessage();
            }
        }
    }

    /**
     * Shows a retry dialog for a failed request, chosen by endpoint path ignoring case. The
     * positive choice reruns the matching method, and both choices dismiss the dialog. Paths with
     * no branch here, such as AdminV2/getOrganization, show nothing.
     */
    private void retryFailedRequest(String str, String str2) {
        if (str2.equalsIgnoreCase("AttendanceV2/GetUserList")) {
            this.confirmDialog.showRetryDialog(this.dateLabelA, this.defaultEndTime, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    ClockingMonitoringFragment.this.confirmDialog.dismiss();
                    ClockingMonitoringFragment.this.loadUserList();
                }

                @Override
                public void onNegative() {
                    ClockingMonitoringFragment.this.confirmDialog.dismiss();
                }
            });
        } else if (str2.equalsIgnoreCase("NotificationV2/ClockingMonitoring/SetNewClockingMonitoringSetting")) {
            this.confirmDialog.showRetryDialog(this.dateLabelA, this.defaultEndTime, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    ClockingMonitoringFragment.this.confirmDialog.dismiss();
                    ClockingMonitoringFragment.this.saveMonitoringSetting();
                }

                @Override
                public void onNegative() {
                    ClockingMonitoringFragment.this.confirmDialog.dismiss();
                }
            });
        } else if (str2.equalsIgnoreCase("UserV2/GetOrganizationUsers")) {
            // Reruns loadUsersByOrganization with orgControlIds, also when the failed call came
            // from loadUsersForOrganizations with other ids.
            this.confirmDialog.showRetryDialog(this.dateLabelA, this.defaultEndTime, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    ClockingMonitoringFragment.this.confirmDialog.dismiss();
                    ClockingMonitoringFragment.this.loadUsersByOrganization();
                }

                @Override
                public void onNegative() {
                    ClockingMonitoringFragment.this.confirmDialog.dismiss();
                }
            });
        } else if (str2.equalsIgnoreCase("UserV2/GetSelectedUsersList")) {
            this.confirmDialog.showRetryDialog(this.dateLabelA, this.defaultEndTime, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    ClockingMonitoringFragment.this.confirmDialog.dismiss();
                    ClockingMonitoringFragment.this.loadSelectedUsers();
                }

                @Override
                public void onNegative() {
                    ClockingMonitoringFragment.this.confirmDialog.dismiss();
                }
            });
        }
    }
}
