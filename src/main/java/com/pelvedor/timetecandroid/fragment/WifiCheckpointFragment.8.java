package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.Checkpoint;
import com.pelvedor.timetecandroid.object.FiveFieldEntry;
import com.pelvedor.timetecandroid.object.SelectableItem;
import com.pelvedor.timetecandroid.object.WorkingLocationLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for Wi-Fi checkpoints. It changes a checkpoint through SetWifiCheckpoint and assigns
 * divisions and users through SetWifiCheckpointUserDivision.
 */
public class WifiCheckpointFragment extends Fragment implements WorkingLocationLoader.LocationListCallback {

    private ServerConnector apiClient;
    private WorkingLocationLoader checkpointAdapter;
    private WorkingLocationLoader.LocationListCallback callback;

    private Context context;
    private SharedPreferences prefs, langPrefs;
    private MainActivity mainActivity;
    private ClockingRemarkDialog dialogHelper;

    /**
     * currentKey holds the last UpdatedDateTime returned by the server.
     */
    private String accessControlCache, selectedDivisionIds2, allDivisionIds2, searchText = "",
            removedDivisionIds, checkpointSsid, checkpointBssid, checkpointNote,
            lastAutoNo, deviceName, username, md5Password, selectedDivisionIds3, wifiSettingAutoNo,
            checkpointAutoNo, currentGroup, selectedUserList, pendingSearch,
            checkpointName2, checkPointName, checkpointKey, companyId, currentKey;

    /**
     * Static, so these lists are shared by every instance of this fragment and outlive any one of
     * them.
     */
    private static List<String> selectedUserIds, checkpointTypeList;
    private List<String> selectedDivisionIds, deselectedUserUids;

    private ArrayList<Checkpoint> divisions = new ArrayList<>();
    private ArrayList<SelectableItem> selectedUsers = new ArrayList<>();
    private ArrayList<String> checkedDivisionIds2;
    private ArrayList<SelectableItem> deselectedUsers, filteredUsers;
    private ArrayList<FiveFieldEntry> accessList;

    private boolean allSelected, isFullSelection, hasSelection;
    private boolean hasUserSelection = false;

    private int selectedCount, confirmType, checkedCount, actionCode, cancelType, selectedId = -1;


    private Button confirmButton;
    private ImageView refreshIcon, arrowImage;
    public CheckBox divisionCheckBox, assignedSelectAllCheckBox;
    private SearchView divisionSearchView, userSearchView;
    private TextView assignedHeaderText, divisionMessageText, addMessageText, checkpointNameText, assignedTextView, countTextView, ssidText, macText;

    private LinearLayout listContainer, detailContainer, searchLayout, contentLayout;
    private RelativeLayout checkpointNameRow, accessPointRow, rowWorkingLocation, adjustmentRow;
    private Boolean cachedSelectAll;
    private TextView workingLocationText;



    /**
     * Brings selectedDivisionIds2 (a comma-separated id list), the deselected and filtered user
     * lists, and selectedCount in line with divisionCheckBox and the two selection flags. It then
     * refreshes the count title.
     */
    private void updateSelection() {
        String s = selectedDivisionIds2 + " | enter | " + deselectedUsers.size() + " | " + allSelected;

        if (divisionCheckBox.isChecked()) {
            if (hasUserSelection || isFullSelection) {
                // When only one of the two flags is set, nothing in this branch changes and only
                // the title is refreshed.
                if (hasUserSelection && isFullSelection) {
                    // A comma goes only between entries, so the list never starts with one.
                    if (!selectedDivisionIds2.isEmpty()) {
                        selectedDivisionIds2 = selectedDivisionIds2 + ",";
                    }

                    selectedDivisionIds2 += accessControlCache;
                    for (int i = 0; i < deselectedUsers.size(); i++) {
                        deselectedUsers.get(i).visible = false;
                    }

                    // Entries whose name equals one of the accessControlCache tokens are dropped
                    // from deselectedUsers, and below from filteredUsers as well.
                    String[] stringarrstr = accessControlCache.split(",");
                    ArrayList str1 = new ArrayList();
                    ArrayList<SelectableItem> strList = new ArrayList<>();

                    for (int i = 0; i < stringarrstr.length; i++) {
                        str1.add(stringarrstr[i]);
                    }
                    for (int i = 0; i < deselectedUsers.size(); i++) {

                        if (str1.contains(deselectedUsers.get(i).name)) {
                        } else {
                            String s1 = deselectedUsers.get(i).code + " | " + deselectedUsers.get(i).name;
                            strList.add(deselectedUsers.get(i));
                        }
                    }

                    deselectedUsers = strList;
                    // Only ids accepted by isUserSelectable survive, and they are rejoined with
                    // single commas. Tokens "3", "7", "9" with "7" rejected give "3,9".
                    String[] stringarrstruid = selectedDivisionIds2.split(",");
                    deselectedUserUids = new ArrayList<>();


                    for (int i = 0; i < stringarrstruid.length; i++) {


                        if (isUserSelectable(stringarrstruid[i])) {
                            deselectedUserUids.add(stringarrstruid[i]);
                        }
                    }

                    String finalStr = "";
                    for (int i = 0; i < deselectedUserUids.size(); i++) {
                        if (!finalStr.isEmpty()) {
                            finalStr += ",";
                        }
                        finalStr += deselectedUserUids.get(i);
                    }

                    selectedDivisionIds2 = finalStr;
                    ArrayList<SelectableItem> strList1 = new ArrayList<>();
                    for (int i = 0; i < filteredUsers.size(); i++) {
                        if (str1.contains(filteredUsers.get(i).name)) {
                        } else {
                            strList1.add(filteredUsers.get(i));
                        }
                    }

                    filteredUsers = strList1;

                    if (allSelected) {
                        int selectedDivisionCount = 0;
                        String[] stringarrstralldiv = allDivisionIds2.split(",");
                        List<String> allDivistionIDList = new ArrayList<>();

                        for (int i = 0; i < stringarrstralldiv.length; i++) {
                            allDivistionIDList.add(stringarrstralldiv[i]);
                        }


                        for (int i = 0; i < accessList.size(); i++) {
                            if (allDivistionIDList.contains(accessList.get(i).first)) {
                                // Integer.parseInt throws NumberFormatException for a non-numeric
                                // fifth field, and nothing in this method catches it.
                                selectedDivisionCount = selectedDivisionCount + Integer.parseInt(accessList.get(i).fifth);
                            }
                        }

                        // allMembers is confirmType minus the fifth-field counts of every entry
                        // whose first field is in allDivisionIds2. Example: confirmType 50 with
                        // two listed entries of 20 and 25 gives 5.
                        int allMembers = confirmType - selectedDivisionCount;

                        String s3 = allMembers + " | " + confirmType + " | " + selectedDivisionCount;

                        if (!selectedDivisionIds2.isEmpty()) {

                            selectedCount = 0;

                            String[] stringarr = selectedDivisionIds2.split(",");

                            List<String> strList2 = new ArrayList<>();

                            for (int i = 0; i < stringarr.length; i++) {
                                strList2.add(stringarr[i]);
                            }

                            for (int i = 0; i < accessList.size(); i++) {

                                if (strList2.contains(accessList.get(i).first)) {
                                    String s2 = selectedCount + " | " + accessList.get(i).fifth + " | " + accessList.get(i).third + " | " + accessList.get(i).first;
                                    selectedCount = selectedCount + Integer.parseInt(accessList.get(i).fifth);
                                }
                                if (accessList.get(i).first.equalsIgnoreCase(prefs.getString("orgid", "1"))) {
                                    int orgID = Integer.parseInt(accessList.get(i).fifth);

                                }
                            }

                            // "+ +" is a binary plus followed by a unary plus, so
                            // filteredUsers.size() is added. Example: selected divisions summing
                            // to 20, allMembers 5, 2 deselected and 3 filtered users give 20 + 5 -
                            // 2 + 3 = 26.
                            selectedCount = selectedCount + allMembers - deselectedUsers.size() + +filteredUsers.size();
                        } else {
                            // selectedCount is not reset in this branch, so the adjustment is
                            // applied to its previous value. The same holds in the last else
                            // below.
                            selectedCount = selectedCount + allMembers - deselectedUsers.size() + +filteredUsers.size();

                        }

                    } else if (!selectedDivisionIds2.isEmpty()) {

                        selectedCount = 0;
                        String[] stringarr = selectedDivisionIds2.split(",");
                        List<String> strList2 = new ArrayList<>();
                        for (int i = 0; i < stringarr.length; i++) {
                            strList2.add(stringarr[i]);
                        }

                        for (int i = 0; i < accessList.size(); i++) {
                            String s2 = accessList.size() + " | " + selectedCount + " | " + accessList.get(i).fifth + " | " + accessList.get(i).third + " | " + accessList.get(i).first;
                            if (strList2.contains(accessList.get(i).first)) {
                                selectedCount = selectedCount + Integer.parseInt(accessList.get(i).fifth);
                            }
                        }
                        selectedCount = selectedCount - deselectedUsers.size() + +filteredUsers.size();

                    } else {
                        selectedCount = selectedCount - deselectedUsers.size() + +filteredUsers.size();
                    }

                }
            } else {
                allSelected = true;

                // With the isfulldivisionright preference set, id 0 is appended after all division
                // ids.
                if (prefs.getBoolean("isfulldivisionright", false)) {
                    selectedDivisionIds2 = allDivisionIds2 + "," + 0;
                } else {
                    selectedDivisionIds2 = allDivisionIds2;
                }
                selectedDivisionIds.clear();
                filteredUsers.clear();
                deselectedUsers.clear();
                // Selecting all sets the count to confirmType and empties the selected, filtered
                // and deselected lists.
                selectedCount = confirmType;
            }

        } else if (hasUserSelection || isFullSelection) {

            if (hasUserSelection && isFullSelection) {
                String[] stringarrstr = selectedDivisionIds2.split(",");
                List<String> strList = new ArrayList<>();
                for (int i = 0; i < stringarrstr.length; i++) {
                    strList.add(stringarrstr[i]);
                }
                String[] stringarr = accessControlCache.split(",");
                List<String> strList2 = new ArrayList<>();
                for (int i = 0; i < stringarr.length; i++) {
                    strList2.add(stringarr[i]);
                }

                // Wrapping in commas gives every id a comma on both sides, including the first and
                // last, so the token match below also works at the ends.
                String finalStr = "," + selectedDivisionIds2 + ",";
                for (int i = 0; i < strList2.size(); i++) {
                    if (strList.contains(strList2.get(i))) {
                        // match whole ids only, so removing "1" leaves "12" intact
                        String token = "," + strList2.get(i) + ",";
                        // String.replace only removes non-overlapping matches, so ",5,5," becomes
                        // ",5," after one pass. The loop repeats until no copy of the id is left.
                        while (finalStr.contains(token)) {
                            finalStr = finalStr.replace(token, ",");
                        }
                    }
                }

                // Removals leave empty tokens. For example ",,3,,9," rebuilds to "3,9", with no
                // leading, trailing or doubled commas.
                String[] stringarr2 = finalStr.split(",");
                finalStr = "";

                for (int i = 0; i < stringarr2.length; i++) {
                    if (!stringarr2[i].equals("")) {
                        if (!finalStr.isEmpty()) {
                            finalStr += ",";
                        }
                        finalStr += stringarr2[i];
                    }
                }

                selectedDivisionIds2 = finalStr;
                String[] stringarrstr1 = accessControlCache.split(",");
                ArrayList str1 = new ArrayList();

                ArrayList<SelectableItem> strList3 = new ArrayList<>();

                for (int i = 0; i < stringarrstr1.length; i++) {
                    str1.add(stringarrstr1[i]);
                }
                for (int i = 0; i < deselectedUsers.size(); i++) {
                    if (str1.contains(deselectedUsers.get(i).name)) {

                    } else {
                        strList3.add(deselectedUsers.get(i));
                    }
                }
                deselectedUsers = strList3;

                // A zero count is left at zero; otherwise cancelType is subtracted.
                if (selectedCount != 0) {
                    selectedCount = selectedCount - cancelType;

                }
            } else {
                // Unchecked with neither flag set, the selection is cleared entirely and the count
                // returns to 0.
                selectedDivisionIds2 = "";
                selectedDivisionIds.clear();
                deselectedUsers.clear();
                allSelected = false;
                selectedCount = 0;
            }

        }

        String s2 = selectedDivisionIds2 + " | enter | " + deselectedUsers.size() + " | " + selectedCount;
        updateSelectedCountTitle();
        String s3 = selectedCount + " Users";
    }


    // action: 1 insert, 2 rename, 3 reset, 4 delete, 5 update, 6 enable, 7 set working location
    private void notifyWifiResult(final int action, String name, String ssid, String macAddress, String autoNo, String lastUpdate, final int workingLocationID, final int resetTap) {
        showLoading(true);
        actionCode = action;
        checkpointName2 = name;
        checkpointSsid = ssid;
        checkpointBssid = macAddress;
        checkPointName = autoNo;
        checkpointNote = lastUpdate;
        checkedCount = resetTap;
        selectedId = workingLocationID;

        try {
            JSONObject object = new JSONObject();
            try {
                object.put("Username", username);
                object.put("MD5Password", md5Password);

                // An action outside 1 to 7 sends only the credentials, with no Action key.
                if (action == 1) {

                    object.put("Action", "insert");
                    object.put("CompanyId", companyId);
                    // Name and Ssid are URL-encoded as UTF-8 before going into the JSON, while
                    // MacAddress is sent as given. Java always supports UTF-8, so this charset
                    // never raises the UnsupportedEncodingException caught below.
                    object.put("Name", URLEncoder.encode(name, "UTF-8"));

                    object.put("Ssid", URLEncoder.encode(ssid, "UTF-8"));
                    object.put("MacAddress", macAddress);

                } else if (action == 2) {
                    object.put("Action", "rename");
                    object.put("CompanyId", companyId);
                    object.put("WifiCheckpointAutoNo", wifiSettingAutoNo);
                    object.put("Name", URLEncoder.encode(name, "UTF-8"));
                    object.put("LastUpdateDateTime", currentKey);

                } else if (action == 3) {
                    object.put("Action", "reset");
                    object.put("WifiCheckpointAutoNo", wifiSettingAutoNo);
                    object.put("LastUpdateDateTime", currentKey);

                } else if (action == 4) {
                    object.put("Action", "delete");
                    // Delete is the only action that uses the autoNo and lastUpdate arguments. The
                    // others send wifiSettingAutoNo and currentKey.
                    object.put("WifiCheckpointAutoNo", autoNo);
                    object.put("LastUpdateDateTime", lastUpdate);

                } else if (action == 5) {
                    object.put("Action", "update");
                    object.put("CompanyId", companyId);
                    object.put("WifiCheckpointAutoNo", wifiSettingAutoNo);
                    object.put("Ssid", URLEncoder.encode(ssid, "UTF-8"));
                    object.put("MacAddress", macAddress);
                    object.put("LastUpdateDateTime", currentKey);

                } else if (action == 6) {
                    object.put("Action", "enable");
                    object.put("CompanyId", companyId);
                    object.put("WifiCheckpointAutoNo", wifiSettingAutoNo);
                    // resetTap goes to the server as a number. On success, 1 enables the detail
                    // rows at full opacity, and any other value disables them at half opacity.
                    object.put("Enable", resetTap);
                    object.put("LastUpdateDateTime", currentKey);

                } else if (action == 7) {
                    object.put("Action", "setworkinglocation");
                    object.put("WifiCheckpointAutoNo", wifiSettingAutoNo);

                    if (WorkingLocationLoader.isPositive(workingLocationID)) {
                        // selectedId holds the same value as workingLocationID, since it was set
                        // when the method started.
                        object.put("WorkingLocationID", selectedId);
                    } else {
                        // Otherwise WorkingLocationID is sent as an empty string.
                        object.put("WorkingLocationID", "");
                    }
                    object.put("LastUpdateDateTime", currentKey);
                }

                String sendMessage = object.toString();
                apiClient.sendRequest(sendMessage, "ClockingV2/WifiClocking/SetWifiCheckpoint", new ServerConnector.ResponseListener() {

                    @Override
                    public void onResponse(String message) {
                        showLoading(false);
                        JSONObject jsonObject;

                        try {
                            // The reply is a JSON array whose first element carries the result. A
                            // malformed reply or a missing key throws JSONException, caught below;
                            // no dialog appears, though loading has already been hidden.
                            JSONArray jsonArray = new JSONArray(message);
                            jsonObject = jsonArray.getJSONObject(0);
                            boolean successValue = jsonObject.getBoolean("Success");

                            if (successValue) {
                                // Every later rename, reset, update, enable and working-location
                                // request sends this value as LastUpdateDateTime. It therefore has
                                // to be refreshed from each successful reply before the next
                                // request goes out.
                                WifiCheckpointFragment.this.currentKey = jsonObject.getString("UpdatedDateTime");

                                if (action == 1) {
                                    loadWifiCheckpoints();

                                } else if (action == 2) {
                                    loadWifiCheckpoints();
                                    // The raw name is shown here, not the URL-encoded form that
                                    // was sent.
                                    checkpointNameText.setText(name);
                                    String useraddText = langPrefs.getString("msg_wificheckpointuseradd", getResources().getString(R.string.msg_wificheckpointuseradd));
                                    String replace = useraddText.replaceFirst("%@", "<font color = '#007AFF'>" + name + "</font>");
                                    addMessageText.setText(Html.fromHtml(replace));
                                    String userremoveText = langPrefs.getString("msg_wificheckpointuserremove", getResources().getString(R.string.msg_wificheckpointuserremove));
                                    String replace2 = userremoveText.replaceFirst("%@", "<font color = '#007AFF'>" + name + "</font>");
                                    assignedHeaderText.setText(Html.fromHtml(replace2));
                                    String division = langPrefs.getString("msg_wificheckpointdivision", getResources().getString(R.string.msg_wificheckpointdivision));
                                    String replace3 = division.replaceFirst("%@", "<font color = '#007AFF'>" + name + "</font>");
                                    divisionMessageText.setText(Html.fromHtml(replace3));

                                } else if (action == 3) {
                                    loadWifiCheckpoints();
                                    ssidText.setText(ssid);
                                    macText.setText(macAddress);
                                    macText.setVisibility(View.GONE);
                                    ssidText.setVisibility(View.GONE);
                                    refreshIcon.setImageResource(R.drawable.icn_wifi_add);


                                } else if (action == 4) {
                                    loadWifiCheckpoints();
                                } else if (action == 5) {
                                    loadWifiCheckpoints();
                                    ssidText.setText(ssid);
                                    macText.setText("(" + macAddress + ")");
                                    ssidText.setVisibility(View.VISIBLE);
                                    macText.setVisibility(View.VISIBLE);
                                    refreshIcon.setImageResource(R.drawable.icn_gray_refresh);

                                } else if (action == 6) {
                                    loadWifiCheckpoints();

                                    if (resetTap == 1) {
                                        checkpointNameRow.setEnabled(true);
                                        accessPointRow.setEnabled(true);
                                        rowWorkingLocation.setEnabled(true);
                                        checkpointNameRow.setAlpha(1);
                                        accessPointRow.setAlpha(1);
                                        adjustmentRow.setEnabled(true);
                                        adjustmentRow.setAlpha(1);
                                        assignedTextView.setAlpha(1);
                                        countTextView.setAlpha(1);
                                        arrowImage.setAlpha(1);
                                        // The switch is re-enabled in both branches.
                                        mainActivity.onOffSwitch.setEnabled(true);

                                    } else {
                                        checkpointNameRow.setEnabled(false);
                                        accessPointRow.setEnabled(false);
                                        rowWorkingLocation.setEnabled(false);
                                        adjustmentRow.setEnabled(false);
                                        adjustmentRow.setAlpha((float) 0.5);
                                        checkpointNameRow.setAlpha((float) 0.5);
                                        accessPointRow.setAlpha((float) 0.5);
                                        assignedTextView.setAlpha((float) 0.5);
                                        countTextView.setAlpha((float) 0.5);
                                        arrowImage.setAlpha((float) 0.5);
                                        mainActivity.onOffSwitch.setEnabled(true);
                                    }
                                } else if (action == 7) {
                                    loadWifiCheckpoints();
                                    if (WorkingLocationLoader.isPositive(workingLocationID)) {
                                        workingLocationText.setVisibility(View.VISIBLE);
                                        workingLocationText.setText(searchText);
                                    } else {
                                        workingLocationText.setVisibility(View.GONE);
                                        workingLocationText.setText("");
                                    }
                                }

                            } else {
                                String errorMsg = jsonObject.getString("ErrorMessage");

                                // Only this exact server text, ignoring case, is swapped for the
                                // localized message. Any other error is shown as the server sent
                                // it.
                                if (errorMsg.equalsIgnoreCase("mac address existed")) {
                                    errorMsg = langPrefs.getString("msg_macexists", getResources().getString(R.string.msg_macexists));
                                    dialogHelper.showSingleButton(deviceName, errorMsg, ClockingRemarkDialog.DEFAULT_ICON, new ClockingRemarkDialog.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {

                                            dialogHelper.dismiss();

                                        }
                                    });
                                } else {
                                    dialogHelper.showSingleButton(deviceName, jsonObject.getString("ErrorMessage"), ClockingRemarkDialog.DEFAULT_ICON, new ClockingRemarkDialog.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            dialogHelper.dismiss();

                                        }
                                    });
                                }

                            }

                        } catch (JSONException jsonException) {
                            String message1 = jsonException.getMessage();
                        }

                    }

                    @Override
                    public void onCancel() {
                        showLoading(false);
                    }

                    @Override
                    public void onError(String message) {
                        showLoading(false);
                        handleServerResponse(message, "ClockingV2/WifiClocking/SetWifiCheckpoint");
                    }
                });

            } catch (JSONException jsonException) {
                jsonException.getLocalizedMessage();
            }
        } catch (UnsupportedEncodingException e) {
            e.getMessage();
        }
    }

    /**
     * Sends the division assignment for a checkpoint. Divisions checked now go in SelectList, and
     * ids from the stored divisionlist that are no longer checked go in RemoveList.
     */
    private void saveDivisionMembers(String wifiAutoNo) {
        showLoading(true);
        selectedDivisionIds3 = "";
        removedDivisionIds = "";
        String splitdivisionCheckboxIds = prefs.getString("divisionlist", "");
        String[] divisionCheckboxIdsArray = splitdivisionCheckboxIds.split(",");

        // An empty preference splits to one empty token. Without this check that token would not
        // be found among the checked ids, and "," would be sent as RemoveList.
        if (!prefs.getString("divisionlist", "").equals("")) {
            for (int i = 0; divisionCheckboxIdsArray.length > i; i++) {
                if (checkedDivisionIds2.contains(divisionCheckboxIdsArray[i])) {
                } else {
                    // Example: divisionlist "1,2,3" with checked ids [2] gives "1,3," here, and
                    // "1,3" once the trailing comma is cut below.
                    removedDivisionIds = removedDivisionIds + divisionCheckboxIdsArray[i] + ",";
                }
            }
        }
        int count = removedDivisionIds.length();
        // Cuts the trailing comma. An empty string is left as it is.
        if (count > 1) {
            removedDivisionIds = removedDivisionIds.substring(0, count - 1);
        }
        if (checkedDivisionIds2.size() > 0) {
            // ArrayList.toString gives "[4, 7]", so after the brackets are stripped SelectList is
            // "4, 7", with a space after each comma. RemoveList is joined with plain commas.
            selectedDivisionIds3 = checkedDivisionIds2.toString();
            selectedDivisionIds3 = selectedDivisionIds3.replace("[", "").replace("]", "").trim();
        }

        new ClockingHelper(context);
        JSONObject object = new JSONObject();
        try {
            object.put("Username", username);
            object.put("MD5Password", md5Password);
            object.put("Group", "division");
            object.put("CompanyId", companyId);
            object.put("WifiCheckpointAutoNo", wifiAutoNo);
            object.put("SelectList", selectedDivisionIds3);
            object.put("RemoveList", removedDivisionIds);

            String S_message = object.toString();
            apiClient.sendRequest(S_message, "ClockingV2/WifiClocking/SetWifiCheckpointUserDivision",
                    new ServerConnector.ResponseListener() {

                        @Override
                        public void onResponse(String message) {
                            showLoading(false);
                            JSONObject jsonObject;
                            try {
                                JSONArray jsonArray = new JSONArray(message);
                                jsonObject = jsonArray.getJSONObject(0);

                                // A false InsertSuccess leaves the screen as it is; only the
                                // loading indicator is hidden.
                                if (jsonObject.getBoolean("InsertSuccess")) {

                                    listContainer.setVisibility(View.GONE);
                                    detailContainer.setVisibility(View.VISIBLE);
                                    MainActivity.contentOptionButton.setEnabled(true);
                                    MainActivity.contentOptionButton.setAlpha(1);
                                    MainActivity.contentOptionButton.setVisibility(View.GONE);
                                    mainActivity.onOffSwitch.setVisibility(View.VISIBLE);
                                    userSearchView.setQuery("", false);
                                    userSearchView.setIconified(false);
                                    userSearchView.clearFocus();
                                    userSearchView.setFocusable(false);
                                    divisionSearchView.setQuery("", false);
                                    divisionSearchView.setIconified(false);
                                    divisionSearchView.clearFocus();
                                    divisionSearchView.setFocusable(false);
                                    confirmButton.performClick();
                                    hasSelection = false;
                                    currentGroup = "division";
                                    resetFilters();
                                    // The reload uses the wifiSettingAutoNo field, not the
                                    // wifiAutoNo argument.
                                    loadCheckpointUsers(wifiSettingAutoNo, "division");

                                }
                            } catch (JSONException jsonException) {
                                jsonException.getMessage();
                            }
                        }

                        @Override
                        public void onCancel() {
                            showLoading(false);
                        }

                        @Override
                        public void onError(String message) {
                            showLoading(false);
                            handleServerResponse(message, "ClockingV2/WifiClocking/SetWifiCheckpointUserDivision");
                        }
                    });

        } catch (JSONException jsonException) {
            jsonException.getLocalizedMessage();
        }
    }

    /**
     * Sends the same request for users, with SelectList built from selectedUserIds and RemoveList
     * from checkpointTypeList.
     */
    private void saveUserMembers(String wifiAutoNo) {
        showLoading(true);
        selectedUserList = "";
        pendingSearch = "";

        // These lists are static and may be null. A null or empty list sends an empty SelectList
        // or RemoveList.
        if (selectedUserIds != null && selectedUserIds.size() > 0) {
            selectedUserList = selectedUserIds.toString();
            selectedUserList = selectedUserList.replace("[", "").replace("]", "").trim();
        }

        if (checkpointTypeList != null && checkpointTypeList.size() > 0) {
            pendingSearch = checkpointTypeList.toString();
            pendingSearch = pendingSearch.replace("[", "").replace("]", "").trim();
        }

        String s = selectedUserList + " | " + pendingSearch;
        JSONObject object = new JSONObject();
        try {
            object.put("Username", username);
            object.put("MD5Password", md5Password);
            object.put("Group", "user");
            object.put("CompanyId", companyId);
            object.put("WifiCheckpointAutoNo", wifiAutoNo);
            object.put("SelectList", selectedUserList);
            object.put("RemoveList", pendingSearch);

            String S_message = object.toString();
            apiClient.sendRequest(S_message, "ClockingV2/WifiClocking/SetWifiCheckpointUserDivision",
                    new ServerConnector.ResponseListener() {

                        @Override
                        public void onResponse(String message) {
                            showLoading(false);

                            JSONObject jsonObject;
                            try {
                                JSONArray jsonArray = new JSONArray(message);
                                jsonObject = jsonArray.getJSONObject(0);
                                boolean success = jsonObject.getBoolean("InsertSuccess");

                                if (success) {
                                    listContainer.setVisibility(View.GONE);
                                    detailContainer.setVisibility(View.VISIBLE);
                                    MainActivity.contentOptionButton.setEnabled(true);
                                    MainActivity.contentOptionButton.setAlpha(1);
                                    MainActivity.contentOptionButton.setVisibility(View.GONE);
                                    mainActivity.onOffSwitch.setVisibility(View.VISIBLE);
                                    userSearchView.setQuery("", false);
                                    userSearchView.setIconified(false);
                                    userSearchView.clearFocus();
                                    userSearchView.setFocusable(false);
                                    divisionSearchView.setQuery("", false);
                                    divisionSearchView.setIconified(false);
                                    divisionSearchView.clearFocus();
                                    divisionSearchView.setFocusable(false);
                                    selectedUsers.clear();
                                    confirmButton.performClick();
                                    hasSelection = false;
                                    currentGroup = "user";
                                    resetFilters();
                                    // Unlike the division save, the user save also unchecks both
                                    // checkboxes.
                                    assignedSelectAllCheckBox.setChecked(false);
                                    divisionCheckBox.setChecked(false);
                                    loadCheckpointUsers(wifiSettingAutoNo, "user");
                                }
                            } catch (JSONException jsonException) {
                                jsonException.getMessage();
                            }
                        }

                        @Override
                        public void onCancel() {
                            showLoading(false);
                        }

                        @Override
                        public void onError(String message) {
                            showLoading(false);
                            handleServerResponse(message, "ClockingV2/WifiClocking/SetWifiCheckpointUserDivision");
                        }
                    });

        } catch (JSONException jsonException) {
            jsonException.getLocalizedMessage();
        }


    }
}
