package com.pelvedor.timetecandroid.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.DivisionTreeController;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.Checkpoint;
import com.pelvedor.timetecandroid.object.FiveFieldEntry;
import com.pelvedor.timetecandroid.object.SelectableItem;
import com.pelvedor.timetecandroid.object.WorkingLocationLoader;
import com.wang.avi.AVLoadingIndicatorView;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.adapter.MemoUserListAdapter;
import orgtree.OrgNode;

/**
 * Fragment that links the current Wi-Fi network to a checkpoint and picks the users and divisions
 * for it; user lists are sent to the server, keyed by wifiSettingAutoNo.
 */
public class WifiCheckpointFragment extends Fragment implements WorkingLocationLoader.LocationListCallback {
    private View rootView;

    private Button resetButton;
    private Button assignedOrgButton;

    private ImageView refreshIcon;
    private TextView ssidText;
    private ListView userListView;

    private String checkPointName;

    private ListView assignedUserListView;

    private LinearLayout contentLayout;

    private ClockingRemarkDialog dialogHelper;
    private TextView checkpointNameText;

    private Context context;

    private String deviceName;
    private SearchView userSearchView;

    private AVLoadingIndicatorView loadingIndicator;
    private SearchView divisionSearchView;
    public View footerView;
    private DivisionTreeController checkpointStore;
    /**
     * Static, so the value is shared by every instance of this fragment and outlives a single
     * fragment's view.
     */
    public static int selectedCount2;

    private boolean assignedOrgSelected = false;
    private boolean assignedSearchChanged = false;
    private boolean assignedSearchActive = false;
    private boolean hasUserSelection = false;
    private boolean isRightToLeft = false;

    private boolean isAccessCustomized = false;
    private BroadcastReceiver wifiStateReceiver;
    private boolean assignedSearchFilterChanged;
    private String searchText="";
    public CheckBox assignedSelectAllCheckBox;
    private MemoUserListAdapter assignedAdapter = null;
    private SharedPreferences prefs;
    private SharedPreferences langPrefs;
    private ArrayList<FiveFieldEntry> divisionItems = new ArrayList<>();
    private ArrayList<FiveFieldEntry> assignedOrgNodes = new ArrayList<>();
    private List<OrgNode> orgNodes;
    private DivisionTreeController assignedOrgLoader;
    private ServerConnector apiClient;
    private List<String> selectedDivisionIds;
    private DivisionTreeController divisionFilter;
    private ArrayList<String> selectedDivisionNames = new ArrayList<>();
    private ArrayList<String> checkedDivisionIds = new ArrayList<>();
    private ArrayList<String> checkedDivisionIds2;
    private ArrayList<SelectableItem> allCheckpoints2 = new ArrayList<>();
    private boolean allSelected;
    private boolean isDivisionSelectAll;
    private boolean fullDivisionRight;
    private String allDivisionIds2;
    private ArrayList<SelectableItem> cachedUsers = new ArrayList<>();
    private ArrayList<SelectableItem> selectedUsers = new ArrayList<>();
    private List<String> deselectedUserUids;
    private ArrayList<SelectableItem> deselectedUsers;
    private Boolean cachedSelectAll;
    private ArrayList<FiveFieldEntry> accessList;
    private String selectedDivisionIds2;
    private String accessControlCache;
    private boolean assignedOrgChosen;
    private ArrayList<FiveFieldEntry> allDivisionItems;
    private boolean isFullSelection;
    private boolean locating;
    private boolean locatedFlag;
    private boolean retryFlag;

    private int checkedCount;
    private int selectedCount;

    private String allLabel;

    private LinearLayout filterLayout;

    private String defaultButtonText;

    private WorkingLocationLoader.LocationListCallback callback;
    /**
     * Static and shared across instances; fetchUserList replaces the list object, and resetFilters
     * clears whichever list is current.
     */
    private static List<String> selectedUserIds;
    private static List<String> checkpointTypeList;
    private int offset;
    private String wifiSettingAutoNo;
    private ArrayList<Checkpoint> divisions= new ArrayList<>();
    private static  List<String> checkedIds;

    private ArrayList<SelectableItem> filteredUsers;


    /**
     * Walks three states in order: Wi-Fi off, Wi-Fi on but not connected, connected with the
     * supplicant COMPLETED. In each state the gray refresh icon picks the reset-confirmation path.
     * Other icons lead to the settings, info or assign dialog instead.
     */
    private void checkWifiConnection() {
        // Initialize WifiManager
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        boolean isDisabledIcon;


        // Compares constant states to tell whether the gray refresh icon is showing.
        // Context.getDrawable exists only from API 21, so older versions load it through Resources
        // and compare by reference.
        if (Build.VERSION.SDK_INT >= 21) {
            isDisabledIcon = refreshIcon.getDrawable().getConstantState().equals(refreshIcon.getContext().getDrawable(R.drawable.icn_gray_refresh).getConstantState());
        } else {
            isDisabledIcon = refreshIcon.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.icn_gray_refresh).getConstantState();
        }
        String wifioffdesc = langPrefs.getString("wifioffdesc", getResources().getString(R.string.wifioffdesc));
        String wifioff = langPrefs.getString("wifioff", getResources().getString(R.string.wifioff));
        // Check if WiFi is enabled
        if (!wifiManager.isWifiEnabled()) {

            String title = langPrefs.getString("checkpointreset", getResources().getString(R.string.checkpointreset));
            String msg = langPrefs.getString("msg_wificheckpointreset", getResources().getString(R.string.msg_wificheckpointreset));

            // The first %@ takes the checkpoint name and the second the SSID label, so these two
            // calls must stay in this order.
            msg = msg.replaceFirst("%@", "<font color = '#007AFF'>" + checkpointNameText.getText().toString() + "</font>");
            msg = msg.replaceFirst("%@", "<font color = '#007AFF'>" + ssidText.getText().toString() + "</font>");
            // locatedFlag stays true while the confirmation dialog is open, and the confirm
            // handler clears all three flags. With Wi-Fi off there is no SSID or BSSID, so both
            // outcomes send empty strings.
            if (isDisabledIcon) {
                locating = false;
                locatedFlag = true;
                retryFlag = false;
                // Show confirmation dialog for reassigning the checkpoint
                ClockingRemarkDialog.TextSubmitListener listener = new ClockingRemarkDialog.TextSubmitListener() {
                    @Override
                    public void onConfirm(String answer) {
                        dialogHelper.dismiss();
                        locating = false;
                        locatedFlag = false;
                        retryFlag = false;
                        // Only an answer equal to "true", ignoring case, takes the first result
                        // code. Anything else, including an empty answer, takes the second.
                        if (answer.equalsIgnoreCase("true")) {
                            notifyWifiResult(5, checkpointNameText.getText().toString(), "", "", "", "", -1, 0);
                        } else {
                            notifyWifiResult(3, checkpointNameText.getText().toString(), "", "", "", "", -1, 0);
                        }
                    }
                };
                dialogHelper.showWifiAssignDialog(title, msg, "", "", ClockingRemarkDialog.TYPE_YES_NO, listener);

            } else {
                // If not the refresh icon, show WiFi off dialog and option to turn on WiFi
                ClockingRemarkDialog.ChoiceListener choiceListener = new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        dialogHelper.dismiss();
                        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        // Request code 3 identifies the return from the system Wi-Fi settings
                        // screen.
                        startActivityForResult(intent, 3);
                    }

                    @Override
                    public void onCancel2() {
                        dialogHelper.dismiss();
                    }
                };
                dialogHelper.showWifiOffDialog(wifioff, wifioffdesc, ClockingRemarkDialog.TYPE_WIFI_OFF, choiceListener);
            }
        } else {
            // Check if the WiFi network is connected
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (!mWifi.isConnected()) {

                String title = langPrefs.getString("checkpointreset", getResources().getString(R.string.checkpointreset));
                String msg = langPrefs.getString("msg_wificheckpointreset", getResources().getString(R.string.msg_wificheckpointreset));

                msg = msg.replaceFirst("%@", "<font color = '#007AFF'>" + checkpointNameText.getText().toString() + "</font>");
                msg = msg.replaceFirst("%@", "<font color = '#007AFF'>" + ssidText.getText().toString() + "</font>");

                if (isDisabledIcon) {
                    locating = false;
                    locatedFlag = true;
                    retryFlag = false;
                    // Show confirmation dialog for reassigning the checkpoint
                    ClockingRemarkDialog.TextSubmitListener listener = new ClockingRemarkDialog.TextSubmitListener() {
                        @Override
                        public void onConfirm(String answer) {
                            dialogHelper.dismiss();
                            locating = false;
                            locatedFlag = false;
                            retryFlag = false;
                            if (answer.equalsIgnoreCase("true")) {
                                notifyWifiResult(5, checkpointNameText.getText().toString(), "", "", "", "", -1, 0);
                            } else {
                                notifyWifiResult(3, checkpointNameText.getText().toString(), "", "", "", "", -1, 0);
                            }
                        }
                    };
                    dialogHelper.showWifiAssignDialog(title, msg, "", "", ClockingRemarkDialog.TYPE_YES_NO, listener);
                } else {
                    // If not the refresh icon, show WiFi not connected message
                    String msg2 = langPrefs.getString("wifinotconnected", getResources().getString(R.string.wifinotconnected));
                    dialogHelper.showSingleButton(deviceName, msg2, ClockingRemarkDialog.TYPE_WIFI_OFF, new ClockingRemarkDialog.ConfirmCallback(){
                        @Override
                        public void onConfirm() {
                            dialogHelper.dismiss();
                        }
                    });
                }
            } else {
                // WiFi is connected, proceed with checking the SSID and reassigning
                WifiManager wifiManager1 = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager1.getConnectionInfo();
                // When the supplicant is in any other state, no dialog is shown and the method
                // does nothing further.
                if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                    String ssid = wifiInfo.getSSID();
                    String bssid = wifiInfo.getBSSID();
                    int ipAddress = wifiInfo.getIpAddress();
                    String ipAddressString = String.format("%d.%d.%d.%d",
                            (ipAddress & 0xff),
                            (ipAddress >> 8 & 0xff),
                            (ipAddress >> 16 & 0xff),
                            (ipAddress >> 24 & 0xff));
                    String title = langPrefs.getString("checkpointreset", getResources().getString(R.string.checkpointreset));
                    String msg = langPrefs.getString("msg_wificheckpointreset", getResources().getString(R.string.msg_wificheckpointreset));

                    msg = msg.replaceFirst("%@", "<font color = '#007AFF'>" + checkpointNameText.getText().toString() + "</font>");
                    msg = msg.replaceFirst("%@", "<font color = '#007AFF'>" + ssidText.getText().toString() + "</font>");

                    if (isDisabledIcon) {
                        locating = false;
                        locatedFlag = true;
                        retryFlag = false;
                        // Show confirmation dialog for reassigning the checkpoint
                        ClockingRemarkDialog.TextSubmitListener listener = new ClockingRemarkDialog.TextSubmitListener() {
                            @Override
                            public void onConfirm(String answer) {
                                dialogHelper.dismiss();
                                locating = false;
                                locatedFlag = false;
                                retryFlag = false;
                                if (answer.equalsIgnoreCase("true")) {
                                    // getSSID returns the name wrapped in double quotes when it
                                    // decodes as UTF-8, so the quotes are stripped before sending.
                                    // The BSSID is passed unchanged, and the dialog below receives
                                    // the SSID still quoted.
                                    notifyWifiResult(5, checkpointNameText.getText().toString(), ssid.replace("\"", ""), bssid, "", "", -1, 0);

                                } else {
                                    notifyWifiResult(3, checkpointNameText.getText().toString(), "", "", "", "", -1, 0);

                                }
                            }
                        };
                        dialogHelper.showWifiAssignDialog(title, msg, ssid, bssid, ClockingRemarkDialog.TYPE_YES_NO, listener);

                    } else {
                        // retryFlag is true only while the assign dialog is open; both buttons
                        // reset it to false.
                        locating = false;
                        locatedFlag = false;
                        retryFlag = true;
                        // If not the refresh icon, show dialog to assign the WiFi BSSID to the checkpoint
                        String title2 = langPrefs.getString("wifiassign", getResources().getString(R.string.wifiassign));
                        String msg2 = langPrefs.getString("currentlyconnectedto", getResources().getString(R.string.currentlyconnectedto));
                        dialogHelper.showSummaryDialog(title2, msg2, ssid, bssid, checkpointNameText.getText().toString(), ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                            @Override
                            public void onPositive() {
                                dialogHelper.dismiss();
                                locating = false;
                                locatedFlag = false;
                                retryFlag = false;

                                notifyWifiResult(5, checkpointNameText.getText().toString(), ssid.replace("\"", ""), bssid, "", "", -1, 0);
                            }

                            @Override
                            public void onCancel2() {
                                dialogHelper.dismiss();
                                locating = false;
                                locatedFlag = false;
                                retryFlag = false;
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Compares only counts, not contents. Returns true when the given array has at least as many
     * entries as the stored "divisionlist". For example, stored "4,7,9" with input {"4","9"} gives
     * 2 < 3, so false. An empty stored list always gives true. Every stored entry must parse as an
     * int, or parseInt throws NumberFormatException.
     */
    private boolean hasEnoughDivisions(String[] divisioncodeslist){
        boolean hasAll=false;
        ArrayList<Integer> divisionlistingStr = new ArrayList<Integer>();
        String[] divisionlisting = prefs.getString("divisionlist", "").split(",");
        boolean divisions = prefs.getString("divisionlist", "").equals("");
        if (!divisions) {
            for (int i = 0; i < divisionlisting.length; i++) {
                divisionlistingStr.add(Integer.parseInt(divisionlisting[i]));
            }
        }
        ArrayList<String> divisioncodeslistStr = new ArrayList<String>();
        for (int i = 0; i < divisioncodeslist.length; i++){
            divisioncodeslistStr.add(divisioncodeslist[i]);
        }
        if(divisioncodeslistStr.size()>=divisionlistingStr.size()){
            hasAll = true;
        }else{
            hasAll = false;
        }
        return hasAll;
    }

    /**
     * Matches ignoring case; deselectedUserUids must be non-null.
     */
    private boolean isUserSelectable(String checkUid) {
        boolean selectable = true; // default true
        for (int j = 0; j < deselectedUserUids.size(); j++) {
            if (deselectedUserUids.get(j).equalsIgnoreCase(checkUid)) {
                selectable = false; // found → unselectable
                break;
            }
        }
        return selectable;
    }

    /**
     * Removes every entry equal to id, ignoring case, and drops empty entries. For example,
     * ["12","5","12"] minus "12" leaves ["5"]. The field is replaced by a new list, so any other
     * holder of the old list keeps the old entries. An id containing ", " would be split apart by
     * the toString round trip.
     */
    private void removeDivisionId(String id) {
        String original = selectedDivisionIds.toString()
                .replace("[", "")
                .replace("]", "")
                .trim();

        for (int i = 0; i < selectedDivisionIds.size(); i++) {
            if (selectedDivisionIds.get(i).equalsIgnoreCase(id)) {

                // A single remaining match empties the list in place rather than replacing it.
                if (selectedDivisionIds.size() == 1) {
                    selectedDivisionIds.clear();
                    return;
                }

                String[] parts = original.split(", ");

                selectedDivisionIds = new ArrayList<>();
                for (String part : parts) {
                    // Drop whole matching entries only, not substrings of other ids
                    if (!part.equalsIgnoreCase("") && !part.equalsIgnoreCase(id)) {
                        selectedDivisionIds.add(part);
                    }
                }
            }
        }
    }



    /**
     * Every list cleared here must already be non-null: filteredUsers, deselectedUsers,
     * checkedDivisionIds2, orgNodes, selectedUserIds and checkpointTypeList.
     */
    private void resetFilters() {
        // Clear all selected users, divisions, and related flags/state
        selectedUsers.clear();
        filteredUsers.clear();
        selectedDivisionIds.clear();
        deselectedUsers.clear();
        allSelected = false;
        isDivisionSelectAll = false;
        selectedDivisionIds2 = "";
        selectedUserIds.clear();
        checkpointTypeList.clear();
        selectedCount = 0;
        selectedCount2 = 0;
        hasUserSelection = false;
        assignedSearchActive = false;
        isAccessCustomized = false;
        assignedSearchFilterChanged = false;
        assignedOrgSelected = false;
        assignedOrgChosen = false;
        isFullSelection = false;
        assignedSearchChanged = false;

        // Reset divisions and IDs
        allDivisionIds2 = accessControlCache;
        offset = 0;
        fullDivisionRight = prefs.getBoolean("isfulldivisionright", false);

        // Clear and reset checked division IDs/names
        checkedDivisionIds2.clear();
        // The lists are cleared before being handed to the tree controllers, so the controllers
        // receive empty selections.
        checkedDivisionIds.clear();
        if (assignedOrgLoader != null) {
            assignedOrgLoader.setCheckedIds(checkedDivisionIds);
        }

        selectedDivisionNames.clear();
        if (divisionFilter != null) {
            divisionFilter.setCheckedIds(selectedDivisionNames);
        }

        // Reset UI buttons and searches
        resetButton.setText(defaultButtonText);
        assignedOrgButton.setText(defaultButtonText);

        userSearchView.setQuery("", false);
        // Kept expanded but not focusable so the reset does not pull up the keyboard.
        userSearchView.setIconified(false);
        userSearchView.clearFocus();
        userSearchView.setFocusable(false);

        divisionSearchView.setQuery("", false);
        divisionSearchView.setIconified(false);
        divisionSearchView.clearFocus();
        divisionSearchView.setFocusable(false);

        // Remove footer if any
        if (footerView != null) {
            userListView.removeFooterView(footerView);
        }

        // Clear organization nodes and checkbox
        orgNodes.clear();
        assignedSelectAllCheckBox.setChecked(false);

        // Unselect all cached users and recreate adapter
        for (int i = 0; i < cachedUsers.size(); i++) {
            cachedUsers.get(i).setSelected(false);
        }
        // A fresh adapter is bound so every row redraws with the cleared selection.
        assignedAdapter = new MemoUserListAdapter(context, cachedUsers, isRightToLeft, this, true);
        assignedUserListView.setAdapter(assignedAdapter);
        assignedAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one block per division id in code: the division name, then the user count, then the
     * user ids separated by "<br>". Intermediate form for code "A,B" with user u1 in A is
     * ",<>A<>u1<br>,<>B<>". Splitting on ",<>" gives "", "A<>u1<br>" and "B<>". A becomes "nameA
     * (1)<br>u1<br>". B splits to {"B"} and becomes "nameB (0)<br>". The leading empty piece is
     * skipped. Division codes match users ignoring case.
     */
    private String buildUserSummaryHtml(String code, ArrayList<SelectableItem> list) {
        String allUserSummary = "";
        String temp = ",";
        String divisionID;
        String result = "";
        String trimUsers = "";
        String[] DivisionUsers;
        String[] StoredDivisionUsers;
        code.split(",");
        String[] checkedIdsArray = code.split(",");
        // split code into array

        for (int j = 0; j < checkedIdsArray.length; j++) {
            divisionID = temp + "<>" + checkedIdsArray[j] + "<>";

            for (int k = 0; k < list.size(); k++) {
                SelectableItem users = list.get(k);
                if (users.code.equalsIgnoreCase(checkedIdsArray[j])) {
                    divisionID += users.id + "<br>";

                }
            }
            allUserSummary += divisionID;
        }

        DivisionUsers = allUserSummary.split(",<>");

        for (int i = 0; i < DivisionUsers.length; i++) {

            StoredDivisionUsers = DivisionUsers[i].split("<>");

            if (StoredDivisionUsers.length > 1) {
                for (int j = 0; j < StoredDivisionUsers.length; j++) {
                    if (j == 0) {
                        trimUsers += "<font color='#7F7F7F'>" + getDivisionName(StoredDivisionUsers[j]) + "</font>";
                    } else {
                        String[] users = StoredDivisionUsers[j].split("<br>");
                        // split drops the trailing empty piece after the last "<br>", so the count
                        // equals the number of users.
                        trimUsers += "<font color='#7F7F7F'> (" + users.length + ")</font><br>" + StoredDivisionUsers[j];
                    }
                }

            } else if (StoredDivisionUsers.length == 1 && !StoredDivisionUsers[0].equalsIgnoreCase("")) {
                StoredDivisionUsers[0] = "<font color='#7F7F7F'>" + getDivisionName(StoredDivisionUsers[0]) + " (0)</font>" + "<br>";
                trimUsers += StoredDivisionUsers[0];
            }
        }

        result = trimLastFour(trimUsers);

        return result;
    }

    /**
     * Truncates toward zero. For example, 16 dp at density 2.0 gives 32 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics());

    }

    /**
     * Returns the third field of the first entry whose first field matches uid, ignoring case, or
     * "" when nothing matches. allDivisionItems must be non-null.
     */
    private String getDivisionName(String uid) {
        String rtnUserName = "";
        ArrayList<FiveFieldEntry> items = new ArrayList<>();
        for (int i = 0; i < allDivisionItems.size(); i++) {
            items.add(allDivisionItems.get(i));
        }

        for (int i = 0; i < items.size(); i++) {
            FiveFieldEntry divisonObject = items.get(i);
            if (divisonObject.first.equalsIgnoreCase(uid)) {
                rtnUserName = divisonObject.third;
                break;
            }
        }
        return rtnUserName;
    }

    /**
     * showLoading(true) runs before the request. Here it is turned off only on a JSON parse
     * failure or a cancel; errors go to handleServerResponse.
     */
    private void fetchUserList(String selectedIds, String deselectedIds, String selectedDivisions) {
        showLoading(true);

        JSONObject json = new JSONObject();

        try {

            json.put("Username", prefs.getString("username", ""));
            json.put("MD5Password", prefs.getString("password", ""));
            json.put("Method", "0");
            json.put("FullRight", prefs.getBoolean("isfulldivisionright", false));
            json.put("DivisionRights", accessControlCache);
            // With IsSelectAll true, the server is given the unselected UIDs as exclusions
            // alongside the selected ones.
            json.put("IsSelectAll", allSelected);
            json.put("SelectedUserUID", selectedIds);
            json.put("UnselectedUserUID", deselectedIds);
            json.put("SelectedDivisionID", selectedDivisions);
            json.put("SortUserListing", "1");
            json.put("WifiSettingAutoNo", wifiSettingAutoNo);

            String link = json.toString();
            String log = "link = " + link;

            StringBuilder sb = new StringBuilder();
            sb.append(link);

            int strLength = sb.toString().length();
            if (strLength > 4000) {
                String sLog = "sb.length = " + strLength;
                int chunkCount = strLength / 4000;     // integer division
                for (int i = 0; i <= chunkCount; i++) {
                    int max = 4000 * (i + 1);
                    if (max >= strLength) {
                        String msg = sb.toString().substring(4000 * i);
                    } else {
                        String msg = sb.toString().substring(4000 * i, max);
                    }
                }
            } else {
                String msg = sb.toString();
            }

            apiClient.sendRequest(link, "AttendanceV2/GetUserList", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String result) {

                    try {
                        JSONArray jarray = new JSONArray(result);
                        // The response is a JSON array whose element at index 1 holds the user
                        // objects. A missing element, or a user without "name" or "UserUID",
                        // throws JSONException and ends in the catch below.
                        JSONArray responseArray = jarray.getJSONArray(1);


                        // Initialize the list to store user IDs
                        selectedUserIds = new ArrayList<>();

                        String names ="";
                        String UserUID ="";
                        for (int i = 0; i < responseArray.length(); i++) {
                            // Add the names with a line break separator
                            if(!names.isEmpty()){
                                names +="<br>";
                            }
                            names += responseArray.getJSONObject(i).getString("name");

                            // Add the user IDs with a comma separator
                            if(!UserUID.isEmpty()){
                                UserUID +=",";
                            }
                            UserUID += responseArray.getJSONObject(i).getString("UserUID");


                            // Replaces the shared static list, so every instance sees the users
                            // from the latest response.
                            selectedUserIds.add(responseArray.getJSONObject(i).getString("UserUID"));

                        }

                        // Initialize the list
                        checkpointTypeList = new ArrayList<>();

                        // Collects the names of the checkpoints whose selected flag is set, before
                        // saveUserMembers runs.
                        for (int i = 0; i < allCheckpoints2.size(); i++) {
                            SelectableItem checkpoint = allCheckpoints2.get(i);
                            if (checkpoint.selected) {
                                checkpointTypeList.add(checkpoint.name);
                            }
                        }

                        saveUserMembers(wifiSettingAutoNo);

                    } catch (JSONException e) {
                        String msg = e.getMessage();
                        showLoading(false);
                    }
                }

                @Override
                public void onCancel() {
                    showLoading(false);
                }

                @Override
                public void onError(String errorMessage) {
                    handleServerResponse(errorMessage, "AttendanceV2/GetUserList");

                }
            });

        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Lookup source by priority: accessList if non-empty, else divisionItems if non-empty, else
     * assignedOrgNodes. Returns "" when uid matches no first field, ignoring case. accessList must
     * be non-null.
     */
    private String getUserName(String uid) {
        String rtnUserName = "";
        ArrayList<FiveFieldEntry> items = new ArrayList<>();

        if (accessList.size() != 0) {
            for (int i = 0; i < accessList.size(); i++) {
                items.add(accessList.get(i));
            }
        } else if (divisionItems.size() != 0) {
            for (int i = 0; i < divisionItems.size(); i++) {
                items.add(divisionItems.get(i));
            }
        } else {
            for (int i = 0; i < assignedOrgNodes.size(); i++) {
                items.add(assignedOrgNodes.get(i));
            }
        }

        for (int i = 0; i < items.size(); i++) {
            FiveFieldEntry divisonObject = items.get(i);
            if (divisonObject.first.equalsIgnoreCase(uid)) {
                rtnUserName = divisonObject.third;
                break;
            }
        }
        return rtnUserName;
    }
}
