package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.pelvedor.timetecandroid.object.StaffItem;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for setting up clocking monitoring. It receives check events from UserCheckAdapter rows
 * through OnCheckListener.
 */
public class ClockingMonitorFragment extends Fragment implements UserCheckAdapter.OnCheckListener{

    private RelativeLayout emptyLayout;
    private String msgNotifyOwnUser;
    private SharedPreferences appPrefs;
    private LinearLayout clockingRangeLayout;
    private String endTimeLabel;
    private SharedPreferences loginPrefs;
    private String enableMonitorAllUserTitle;
    private ScrollView contentScroll;
    private String[] optionLabels;
    private String selectedPeriod;
    private ViewGroup headerView;
    private String defaultFirstTime;
    private String allDayLabel;
    private String submitText;
    private TextView sendFromText;
    private String confirmText;
    private TextView tillText;
    private EditText customMessageEdit;
    private ListView userListView;
    private LinearLayout selectedUsersLayout;
    public CheckBox checkBox;
    private String resultText;
    private TextView countLabel;
    private ClockingRemarkDialog confirmDialog;
    private View rootView;
    private Context context;
    private SubContentActivity activity;
    private String currentFilter;
    public View footerView;
    private String employeeId;
    private String all;
    private String selectText;
    private String allOrgIds;
    private String selectAllText;
    private EditText customMessageEdit2;
    private String searchKey;
    private String messageHint;
    private String descriptionText;
    private String allUserNames;
    private ImageView arrowIcon;
    private String cancelText;
    private String shortHour;
    private String areaIds;
    private String areaNames;
    private String emptySelectionText;
    private String earlyOut;
    private String notifyUserText;
    private String absent;
    private String boldPrefix;
    private String levelIds;
    private String linkText;
    private String dialogTitle;
    private String addNewMonitoring;
    private String loadingText;
    private String next;
    private ServerConnector apiClient;
    private String back;
    private String checkAtTitle;
    private String repeatEvery;
    private String dialogMessage;
    private boolean isRtl = false;
    private ArrayList<StaffItem> window = new ArrayList<>();
    /**
     * This is the list the user adapter is built over, so clearing it empties the visible list.
     */
    private ArrayList<StaffItem> temp = new ArrayList<>();
    /**
     * Reset to 0 whenever the list is reset.
     */
    private int offset = 0;
    private UserCheckAdapter userAdapter = null;
    private List<String> allPositiveOrgNames = new ArrayList<String>();
    private boolean hasOrgSelection = false;
    private String searchQuery = "";
    private ArrayList<StaffItem> searchResults = new ArrayList<>();
    private int selectedCount = 0;
    private ArrayList<StaffItem> selectedUserList = new ArrayList<>();
    private ArrayList<StaffItem> selectedUsers = new ArrayList<>();
    private ArrayList<StaffItem> availableUsers = new ArrayList<>();
    private String filterText = "";
    /**
     * Entries are matched on first, which holds the organization ID, and third supplies the
     * displayed name.
     */
    private ArrayList<FiveFieldEntry> orgUnitsCache = new ArrayList<>();
    private int userCount = 0;

    /**
     * Matches case-insensitively. It rebuilds the list from its ", "-joined text with the match
     * cut out, then drops empty pieces. Example: [A, B, C] minus B gives "A, , C", which splits to
     * A, "", C and keeps A and C. A list holding only the match is simply cleared.
     */
    private void removeSelectedName(String nameToRemove) {
        String array_as_string = allPositiveOrgNames.toString().replace("[", "").replace("]", "").trim();
        for(int i = 0; i < allPositiveOrgNames.size(); i++) {
            if(allPositiveOrgNames.get(i).equalsIgnoreCase(nameToRemove)) {
                if(allPositiveOrgNames.size() == 1) {
                    allPositiveOrgNames.clear();
                } else {
                    array_as_string = array_as_string.replace(allPositiveOrgNames.get(i),"");
                    String[] stringArray = array_as_string.split(", ");
                    allPositiveOrgNames = new ArrayList<>();
                    for(int j = 0; j < stringArray.length; j++) {
                        if(!stringArray[j].equalsIgnoreCase("")) {
                            allPositiveOrgNames.add(stringArray[j]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets the list and the selection state to empty. The adapter is rebuilt only if one already
     * exists, so the first call leaves the list with no adapter.
     */
    private void resetUserList() {
        // Remove old list
        if(headerView != null) {
            userListView.removeHeaderView(headerView);
        }

        hasOrgSelection = false;

        window.clear();
        temp.clear();

        if(userAdapter != null) {
            // temp was just cleared, so the new adapter starts with no rows. temp is the list this
            // adapter reads from.
            userAdapter = new UserCheckAdapter(context, temp, isRtl, this);
            userListView.setAdapter(userAdapter);
            userAdapter.notifyDataSetChanged();
        }

        if(footerView != null) {
            userListView.removeFooterView(footerView);
        }
        offset = 0;

        selectedCount = 0;
        allPositiveOrgNames.clear();
        selectedUserList.clear();
        searchQuery = "";
        searchResults.clear();
    }

    // Valid when unchecked, or when both pickers are set and a message is entered
    private boolean isInputValid() {
        // && binds tighter than ||, so this reads as "unchecked, or all three of the following". A
        // picker still showing its "sendfrom" or "till" label (compared case-insensitively) counts
        // as not yet set.
        return !checkBox.isChecked() || !sendFromText.getText().toString().equalsIgnoreCase(searchKey)
                && !tillText.getText().toString().equalsIgnoreCase(allUserNames)
                && !customMessageEdit.getText().toString().isEmpty();
    }

    /**
     * Builds the HTML for the selected-users box: for each comma-separated organization ID, one
     * dark heading "Name (n)" followed by that organization's users in grey, one per line. IDs and
     * user names must not contain ",", "<>" or ",<>", since those are used as separators in the
     * intermediate string.
     */
    private String buildUserListHtml(String orgOrUserIds, ArrayList<StaffItem> allUsersArray) {
        orgOrUserIds.split(",");
        String[] tokens = orgOrUserIds.split(",");
        String rebuild = "";
        for (int i = 0; i < tokens.length; i++) {
            // Each organization becomes one segment ",<>ID<>" followed by its users, each as
            // "<font color='#7F7F7F'>name</font><br>". An organization with no matching users
            // leaves only ",<>ID<>".
            String rebuildSameUser = ",<>" + tokens[i] + "<>";
            for (int j = 0; j < allUsersArray.size(); j++) {
                StaffItem temp = allUsersArray.get(j);
                if (temp.organizationId.equalsIgnoreCase(tokens[i])) {
                    rebuildSameUser += "<font color='#7F7F7F'>" + temp.name + "</font>" + "<br>";
                }
            }
            rebuild += rebuildSameUser;
        }

        String form = "";


        // The built string starts with ",<>", so the first piece is always empty. It splits to
        // [""] and the empty check below skips it.
        String[] texts = rebuild.split(",<>");

        for (int k = 0; k < texts.length; k++) {
            String temp = texts[k];
            String[] smallTexts = texts[k].split("<>");

            String str = String.valueOf(smallTexts.length);
            if (smallTexts.length > 1) {

                for (int p = 0; p < smallTexts.length; p++) {

                    if (p == 0) {
                        String orgName = getOrganizationName(smallTexts[p]);

                        form += "<font color='#333333'>" + orgName;

                    } else {
                        // Counts users by splitting on "<br>". Java drops the trailing empty
                        // piece, so "<font..>Ann</font><br><font..>Bo</font><br>" gives 2.
                        String[] userArray = smallTexts[p].split("<br>");
                        form += " (" + userArray.length + ")" + "</font>" + "<br>" + smallTexts[p];
                    }
                }
            } else if (smallTexts.length == 1) {
                if (!smallTexts[0].equalsIgnoreCase("")) {
                    String finalName = getOrganizationName(smallTexts[0]);


                    form += "<font color='#333333'>" + finalName + " (0)" + "</font>" + "<br>";


                }
            }

        }
        stripLastFourChars(form);
        // Before this strip the form always ends in the four characters "<br>".
        return stripLastFourChars(form);
    }



    private void loadOrganizationUsers() {
        setLoading(true);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Username", loginPrefs.getString("username", ""));
            jsonObject.put("MD5Password", loginPrefs.getString("password", ""));
            jsonObject.put("OrganizationIds", filterText);
            String mParamData = jsonObject.toString();
            String mURLlink = "UserV2/GetOrganizationUsers";

            apiClient.sendRequest(mParamData, mURLlink, new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // The loading indicator is cleared before parsing, so a JSONException in the
                    // parse below does not leave it showing.
                    setLoading(false);
                    try {
                        ArrayList<StaffItem> data = new ArrayList<StaffItem>();
                        JSONArray _jsonArray = new JSONArray(response);
                        // ACSENDING EMPLOYEE NAME
                        JSONArray sortedJsonArray;
                        sortedJsonArray = new JSONArray();
                        List<JSONObject> jsonValues = new ArrayList<JSONObject>();
                        for (int i = 0; i < _jsonArray.length(); i++) {
                            jsonValues.add(_jsonArray.getJSONObject(i));
                        }

                        // Sorts case-insensitively by Name. If Name cannot be read, the values not
                        // yet read stay empty, so such rows sort first. Collections.sort is
                        // stable, so names that compare equal keep the server's order.
                        Collections.sort(jsonValues, new Comparator<JSONObject>() {
                            private static final String KEY_NAME = "Name";

                            @Override
                            public int compare(JSONObject a, JSONObject b) {
                                String valA = new String();
                                String valB = new String();
                                try {
                                    valA = (String) a.get(KEY_NAME);
                                    valB = (String) b.get(KEY_NAME);
                                } catch (JSONException e) {

                                }
                                return valA.toLowerCase().compareTo(valB.toLowerCase());
                            }
                        });

                        for (int i = 0; i < _jsonArray.length(); i++) {
                            sortedJsonArray.put(jsonValues.get(i));
                        }
                        // ACSENDING EMPLOYEE NAME


                        for (int i = 0; i < _jsonArray.length(); i++) {
                            JSONObject jsonObject = sortedJsonArray.getJSONObject(i);
                            StaffItem sl = new StaffItem();
                            // Rows with an empty User_ID are skipped, and so are rows where it is
                            // the text "null", which is what getString yields for a JSON null.
                            // Skipped rows are left out of every count below.
                            if (!jsonObject.getString("User_ID").equalsIgnoreCase("") && !jsonObject.getString("User_ID").equalsIgnoreCase("null")) {
                                sl.uid = jsonObject.getString("UID");
                                sl.userId = jsonObject.getString("User_ID");
                                sl.name = jsonObject.getString("Name");
                                sl.organizationId = jsonObject.getString("OrganizationID");
                                // Skip the logged-in user
                                if (!sl.userId.equals(loginPrefs.getString("userid", "123")))
                                    data.add(sl);
                            }
                        }

                        // The count shows only the rows kept above, so it excludes the logged-in
                        // user.
                        countLabel.setText(allOrgIds + " (" + data.size() + ")");
                        countLabel.setAllCaps(true);

                        userCount = data.size();

                        setLoading(false);

                        // Every heading and every user become a separate line here. That makes the
                        // count tested against 3 below include the organization headings.
                        String klk = buildUserListHtml(filterText, data);

                        String[] separated = klk.split("<br>");

                        for (int i = 0; i < separated.length; i++) {
                            String userHtml = separated[i];
                            addHtmlLine(userHtml);
                        }
                        // adjust listview container height
                        if (separated.length > 3) {
                            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(60));
                            layoutParams2.setMargins(dpToPx(20), dpToPx(0), dpToPx(20), dpToPx(0));
                            clockingRangeLayout.setLayoutParams(layoutParams2);
                            arrowIcon.setImageResource(R.drawable.icn_arrow_down);
                            arrowIcon.setVisibility(View.VISIBLE);
                        } else {
                            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams3.setMargins(dpToPx(20), dpToPx(0), dpToPx(20), dpToPx(0));
                            clockingRangeLayout.setLayoutParams(layoutParams3);
                            arrowIcon.setVisibility(View.GONE);
                        }

                        emptyLayout.setVisibility(View.GONE);
                        contentScroll.setVisibility(View.VISIBLE);


                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                    setLoading(false);
                }

                @Override
                public void onError(String error) {
                    String action = "UserV2/GetOrganizationUsers";
                    handleRequestError(error, action);
                }
            });
        } catch (JSONException ex) {
            String message = ex.getLocalizedMessage();
        }
    }


    /**
     * Looks up an organization by ID, case-insensitively, in orgUnitsCache and returns the name
     * stored in third. An unknown ID returns "", which leaves a heading of just " (n)".
     */
    private String getOrganizationName (String keyOrgID) {
        for (int i = 0; i < orgUnitsCache.size(); i++) {
            FiveFieldEntry entry = orgUnitsCache.get(i);
            if (entry.first.equalsIgnoreCase(keyOrgID)) {
                return entry.third;
            }
        }
        return "";
    }

    /**
     * Lists the selectedUsers first, sorted by name, followed by response users whose UID is not
     * in availableUsers. When availableUsers is empty, every valid response user is added.
     */
    private void loadUsersForOrganizations(String ids) {
        setLoading(true);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Username", loginPrefs.getString("username", ""));
            jsonObject.put("MD5Password", loginPrefs.getString("password", ""));
            jsonObject.put("OrganizationIds", ids);
            String mParamData = jsonObject.toString();
            String mURLlink = "UserV2/GetOrganizationUsers";

            apiClient.sendRequest(mParamData, mURLlink, new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    setLoading(false);
                    try {
                        JSONArray _jsonArray = new JSONArray(response);
                        // ACSENDING EMPLOYEE NAME
                        JSONArray sortedJsonArray;
                        sortedJsonArray = new JSONArray();
                        List<JSONObject> jsonValues = new ArrayList<JSONObject>();
                        for (int i = 0; i < _jsonArray.length(); i++) {
                            jsonValues.add(_jsonArray.getJSONObject(i));
                        }

                        Collections.sort(jsonValues, new Comparator<JSONObject>() {
                            private static final String KEY_NAME = "Name";

                            @Override
                            public int compare(JSONObject a, JSONObject b) {
                                String valA = new String();
                                String valB = new String();

                                try {
                                    valA = a.getString(KEY_NAME);
                                    valB = b.getString(KEY_NAME);
                                } catch (JSONException e) {
                                }

                                return valA.toLowerCase().compareTo(valB.toLowerCase());
                            }
                        });

                        for (int i = 0; i < _jsonArray.length(); i++) {
                            sortedJsonArray.put(jsonValues.get(i));
                        }
                        // ACSENDING EMPLOYEE NAME

                        String allUsers = availableUsers.size() + " | " + _jsonArray.length();

                        String display_users = "";
                        int totalMonitorCount = 0;
                        if (selectedUsers.size() != 0) {
                            // This sorts the selectedUsers field in place, so its order stays
                            // changed after this call.
                            Collections.sort(selectedUsers, new Comparator<StaffItem>() {
                                @Override
                                public int compare(StaffItem s1, StaffItem s2) {
                                    return s1.name.toLowerCase().compareTo(s2.name.toLowerCase());
                                }
                            });

                            for (int i = 0; i < selectedUsers.size(); i++) {
                                if (!display_users.isEmpty()) {
                                    display_users = display_users + "<>";
                                }
                                display_users = display_users + selectedUsers.get(i).name;
                                totalMonitorCount = totalMonitorCount + 1;
                            }
                        } else {
                            totalMonitorCount = 0;
                        }

                        // The UIDs of availableUsers are collected once so that each response row
                        // can be checked with contains.
                        if (availableUsers.size() != 0) {
                            ArrayList<String> temp_name = new ArrayList<String>();
                            for (int i = 0; i < availableUsers.size(); i++) {
                                StaffItem num = availableUsers.get(i);
                                temp_name.add(num.uid);
                            }

                            for (int i = 0; i < _jsonArray.length(); i++) {
                                JSONObject jsonObject = sortedJsonArray.getJSONObject(i);
                                if (!jsonObject.getString("User_ID").equalsIgnoreCase("") && !jsonObject.getString("User_ID").equalsIgnoreCase("null")) {
                                    // The UID, not the User_ID, is compared against
                                    // availableUsers.
                                    if (!temp_name.contains(jsonObject.getString("UID"))) {
                                        if (!display_users.isEmpty()) {
                                            display_users = display_users + "<>";
                                        }
                                        display_users = display_users + jsonObject.getString("Name");
                                        totalMonitorCount = totalMonitorCount + 1;
                                    }
                                }
                            }
                        } else {
                            for (int i = 0; i < _jsonArray.length(); i++) {
                                JSONObject jsonObject = sortedJsonArray.getJSONObject(i);
                                if (!jsonObject.getString("User_ID").equalsIgnoreCase("") && !jsonObject.getString("User_ID").equalsIgnoreCase("null")) {
                                    if (!display_users.isEmpty()) {
                                        display_users = display_users + "<>";
                                    }
                                    display_users = display_users + jsonObject.getString("Name");
                                    totalMonitorCount = totalMonitorCount + 1;
                                }
                            }
                        }

                        // If no names were collected, splitting "" yields one empty element, so a
                        // single blank grey line is added.
                        String[] separated = display_users.split("<>");

                        for (int i = 0; i < separated.length; i++) {
                            String userHtml = separated[i];
                            addGreyLine(userHtml);
                        }
                        // adjust listview container height
                        if (separated.length > 3) {
                            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(60));
                            layoutParams2.setMargins(dpToPx(20), dpToPx(0), dpToPx(20), dpToPx(0));
                            clockingRangeLayout.setLayoutParams(layoutParams2);
                            arrowIcon.setImageResource(R.drawable.icn_arrow_down);
                            arrowIcon.setVisibility(View.VISIBLE);
                        } else {
                            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams3.setMargins(dpToPx(20), dpToPx(0), dpToPx(20), dpToPx(0));
                            clockingRangeLayout.setLayoutParams(layoutParams3);
                            arrowIcon.setVisibility(View.GONE);
                        }

                        // The count is the number of selected users plus the added response users.
                        // It is the same number stored in userCount.
                        countLabel.setText(allOrgIds + " (" + totalMonitorCount + ")");
                        countLabel.setAllCaps(true);


                        selectedUsersLayout.setVisibility(View.VISIBLE);

                        userCount = totalMonitorCount;

                        setLoading(false);

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                    setLoading(false);
                }

                @Override
                public void onError(String error) {
                    // This uses the same action name as loadOrganizationUsers, so Retry in the
                    // timeout dialog reruns that method with filterText, not these ids.
                    String action = "UserV2/GetOrganizationUsers";
                    handleRequestError(error, action);
                }
            });
        } catch (JSONException ex) {
            String message = ex.getLocalizedMessage();
        }
    }

    /**
     * Picks the retry action that matches the failed endpoint. Each choice dismisses the dialog
     * before retrying. An action name not listed here shows no dialog at all.
     */
    private void handleRequestError(String error, String action2) {
        if (action2.equalsIgnoreCase("AttendanceV2/GetUserList")) {
            // currentFilter and employeeId hold the timeout title and message read in loadStrings,
            // so loadStrings must have run first.
            confirmDialog.showTimeoutDialog(currentFilter, employeeId, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    confirmDialog.dismiss();
                    loadUserList();
                }

                @Override
                public void onCancel2() {
                    confirmDialog.dismiss();
                }
            });
        } else if (action2.equalsIgnoreCase("UserV2/GetOrganizationUsers")) {
            confirmDialog.showTimeoutDialog(currentFilter, employeeId, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    confirmDialog.dismiss();
                    loadOrganizationUsers();
                }

                @Override
                public void onCancel2() {
                    confirmDialog.dismiss();
                }
            });
        } else if (action2.equalsIgnoreCase("NotificationV2/ClockingMonitoring/SetNewClockingMonitoringSetting")) {
            confirmDialog.showTimeoutDialog(currentFilter, employeeId, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    confirmDialog.dismiss();
                    submitMonitoringSetting();
                }

                @Override
                public void onCancel2() {
                    confirmDialog.dismiss();
                }
            });
        }
    }

    /**
     * Each label prefers the text saved in appPrefs under the given key and falls back to the
     * bundled string resource. This must run before isInputValid and handleRequestError, which
     * read these fields.
     */
    private void loadStrings() {
        currentFilter = appPrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
        employeeId = appPrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));
        all = appPrefs.getString("all", getResources().getString(R.string.all));
        selectText = appPrefs.getString("select", getResources().getString(R.string.btn_select));
        selectText = appPrefs.getString("select", getResources().getString(R.string.btn_select));
        selectAllText = appPrefs.getString("selectall", getResources().getString(R.string.selectall));
        areaIds = appPrefs.getString("latein", getResources().getString(R.string.latein));
        absent = appPrefs.getString("absent", getResources().getString(R.string.absent));
        earlyOut = appPrefs.getString("earlyout", getResources().getString(R.string.earlyout));
        areaNames = appPrefs.getString("extendedbreak", getResources().getString(R.string.extendedbreak));
        shortHour = appPrefs.getString("shorthour", getResources().getString(R.string.shorthour));
        descriptionText = appPrefs.getString("description", getResources().getString(R.string.description));
        // allUserNames holds the "till" label, which serves the same placeholder check in
        // isInputValid.
        allUserNames = appPrefs.getString("till", getResources().getString(R.string.till));
        cancelText = appPrefs.getString("cancel", getResources().getString(R.string.btn_cancel));
        // allOrgIds holds the "userselected" label, which is used as the prefix of the count
        // label.
        allOrgIds = appPrefs.getString("userselected", getResources().getString(R.string.userselected));
        // searchKey holds the "sendfrom" label, and isInputValid compares the picker text against
        // it.
        searchKey = appPrefs.getString("sendfrom", getResources().getString(R.string.sendfrom));
        messageHint = appPrefs.getString("msg_firstclocking", getResources().getString(R.string.msg_firstclocking));
        levelIds = appPrefs.getString("onlyme", getResources().getString(R.string.onlyme));
        dialogTitle = appPrefs.getString("alert", getResources().getString(R.string.alert));
        emptySelectionText = appPrefs.getString("msg_selectuser", getResources().getString(R.string.msg_selectuser));
        notifyUserText = appPrefs.getString("msg_notifyuser", getResources().getString(R.string.msg_notifyuser));
        boldPrefix = appPrefs.getString("msg_notificationtitle", getResources().getString(R.string.msg_notificationtitle));
        linkText = appPrefs.getString("example", getResources().getString(R.string.example));
        next = appPrefs.getString("next", getResources().getString(R.string.next));
        back = appPrefs.getString("back", getResources().getString(R.string.action_back));
        checkAtTitle = appPrefs.getString("msg_checkat", getResources().getString(R.string.msg_checkat));
        repeatEvery = appPrefs.getString("repeat_every", getResources().getString(R.string.repeat_every));
        dialogMessage = appPrefs.getString("mins_until", getResources().getString(R.string.mins_until));
        msgNotifyOwnUser = appPrefs.getString("msg_notifyownuser", getResources().getString(R.string.msg_notifyownuser));
        endTimeLabel = appPrefs.getString("msg_messageuser", getResources().getString(R.string.msg_messageuser));
        enableMonitorAllUserTitle = appPrefs.getString("msg_enableallclocking", getResources().getString(R.string.msg_enableallclocking));
        selectedPeriod = appPrefs.getString("timerange", getResources().getString(R.string.timerange));
        defaultFirstTime = appPrefs.getString("starttime", getResources().getString(R.string.starttime));
        allDayLabel = appPrefs.getString("endtime", getResources().getString(R.string.endtime));
        submitText = appPrefs.getString("submit", getResources().getString(R.string.submit));
        confirmText = appPrefs.getString("confirm", getResources().getString(R.string.btn_confirm));
        addNewMonitoring = appPrefs.getString("addnewmonitoring", getResources().getString(R.string.addnewmonitoring));
        loadingText = appPrefs.getString("loading", getResources().getString(R.string.loading));
    }
}
