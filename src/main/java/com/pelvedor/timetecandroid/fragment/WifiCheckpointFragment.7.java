package com.pelvedor.timetecandroid.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import app.adapter.MemoUserListAdapter;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.Checkpoint;
import com.pelvedor.timetecandroid.object.FiveFieldEntry;
import com.pelvedor.timetecandroid.object.SelectableItem;
import com.pelvedor.timetecandroid.object.WorkingLocationLoader;
import com.wang.avi.AVLoadingIndicatorView;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists users for a Wi-Fi checkpoint. Users are loaded from the server in pages, and the
 * select-all checkboxes are kept in step with per-user selection.
 */
public class WifiCheckpointFragment extends Fragment implements WorkingLocationLoader.LocationListCallback {

    private View rootView;
    private Context context;
    private boolean hasLoaded = false;

    //Data loading
    private ServerConnector apiClient;
    private AVLoadingIndicatorView loadingIndicator;

    private ProgressBar footerProgress;

    //Preferences
    private SharedPreferences langPrefs;
    private SharedPreferences prefs;

    //Views
    private MainActivity mainActivity;
    private ListView userListView;
    private ViewGroup headerView;
    private LinearLayout selectAllLayout;
    private TextView selectAllLabel;
    public CheckBox divisionCheckBox;
    private ListView assignedUserListView;
    public View footerView;
    private LinearLayout contentView;
    public TextView footerTitle;
    private String footerText;

    //Data
    private MemoUserListAdapter userAdapter = null;
    private MemoUserListAdapter assignedAdapter = null;
    private boolean isRightToLeft = false;
    private int checkedCount;

    private ArrayList<SelectableItem> selectedUsers = new ArrayList<>();
    private ArrayList<FiveFieldEntry> accessList;
    private ArrayList<Checkpoint> divisions = new ArrayList<>();
    private ArrayList<String> checkedDivisionIds = new ArrayList<>();
    private ArrayList<String> allDivisionIds;
    /**
     * These hold comma-separated division ids. Both are split and compared when a page loads, so
     * they must not be null by then.
     */
    private String selectedDivisionIds2,allDivisionIds2;
    private String username,md5Password;
    private ArrayList<SelectableItem> assignedUsers = new ArrayList<>();
    /**
     * These are the mode values filterUsers accepts. Any other mode produces an empty result and
     * leaves the assigned list as it is.
     */
    private int   MODE_USERS = 5,MODE_DIVISION = 6;
    private boolean assignedOrgSelected = false;
    private boolean hasUserSelection = false;
    private boolean assignedSearchActive = false;
    private boolean assignedSearchChanged = false;

    private int confirmType;
    private int cancelType;
    private   SearchView divisionSearchView;
    private Boolean cachedSelectAll;
    public    CheckBox assignedSelectAllCheckBox;
    private boolean allSelected;
    /**
     * This list is read without a null check, so it must be set before the first user-list
     * response arrives.
     */
    private ArrayList<SelectableItem> deselectedUsers;
    private ArrayList<SelectableItem> cachedUsers = new ArrayList<>();
    private String    locationPermission;
    private int permissionCheckResult;
    private ArrayList<SelectableItem> filteredUsers;
    private String accessControlCache;
    private boolean fullDivisionRight;
    private  TextView checkpointNameText;
    private  TextView addMessageText;
    private String    checkpointName, checkpointId, deviceName,logBuffer,pendingSearch;
    /**
     * This field is static, so every instance of this fragment shares the same count.
     */
    public  static   int selectedCount2;
    private WorkingLocationLoader.LocationListCallback callback;

    private  boolean  isFullSelection,isDivisionSelectAll;
    private   Boolean  loading;
    private LinearLayout divisionLayout,emptyLayout,noAssignedResultsLayout;
    private TextView emptyMessage2;
    private int offset;
    private  String  wifiSettingAutoNo, searchQuery;
    private LinearLayout messageLayout;
    private BroadcastReceiver wifiStateReceiver;
    private  ClockingRemarkDialog dialogHelper;
    private boolean locating, locatedFlag, retryFlag;


    private void loadUserList() {
        // The list is disabled while a page is in flight, so taps cannot change selection
        // mid-load.
        loading = Boolean.TRUE;
        userListView.setEnabled(false);
        String accessControlIDs = accessControlCache;

        JSONObject postData = new JSONObject();
        try {
            postData.put("Username", prefs.getString("username", ""));
            postData.put("MD5Password", prefs.getString("password", ""));
            postData.put("Method", "0");
            postData.put("FullRight", fullDivisionRight);
            postData.put("DivisionRights", accessControlIDs);
            // The search text is sent only in division select-all mode. Otherwise the server gets
            // an empty name filter.
            if (isDivisionSelectAll) {
                postData.put("SearchByName", searchQuery);
            } else {
                postData.put("SearchByName", "");
            }
            postData.put("SelectedUserUID", "");
            postData.put("SortUserListing", "1");
            postData.put("Limit", "150");
            // The offset chooses which page of up to 150 users is returned.
            postData.put("Offset", offset);
            postData.put("WifiSettingAutoNo", wifiSettingAutoNo);
            String link = postData.toString();
            String str = "link = " + link;

            if (link.length() > 4000) {
                String sb = "sb.length = " + link.length();
                int chunkCount = link.length() / 4000;     // integer division
                for (int i2 = 0; i2 <= chunkCount; i2++) {
                    int max = 4000 * (i2 + 1);
                    if (max >= link.length()) {
                        link.substring(4000 * i2);
                    } else {
                        link.substring(4000 * i2, max);
                    }
                }
            }
            apiClient.sendRequest(link, "AttendanceV2/GetUserList", new ServerConnector.ResponseListener() {
                boolean isLoaded = false;

                @Override
                public void onResponse(String jsonResponse) {
                    try {
                        // Each listener handles only its first response. A repeated callback on
                        // the same listener skips the parsing, but it still runs the checkbox sync
                        // below.
                        if (!isLoaded) {

                            JSONArray jsonarray = new JSONArray(jsonResponse);
                            // TotalCount is stored in cancelType when both selection flags are
                            // set, and in confirmType otherwise.
                            if (hasUserSelection && isFullSelection) {
                                JSONObject jsonObject0 = jsonarray.getJSONObject(0);
                                cancelType = jsonObject0.getInt("TotalCount");

                            } else {
                                JSONObject jsonObject0 = jsonarray.getJSONObject(0);
                                confirmType = jsonObject0.getInt("TotalCount");
                            }
                            JSONArray jsonArray1 = jsonarray.getJSONArray(1);
                            // The header and its select-all listeners are attached only while
                            // nothing is loaded and division select-all is off. Later pages reuse
                            // the same header.
                            if ((selectedUsers.size() == 0) && (!isDivisionSelectAll)) {

                                LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                                headerView = (ViewGroup) layoutInflater.inflate(R.layout.memouserlist_header, userListView, false);
                                userListView.addHeaderView(headerView, null, true);
                                selectAllLayout = (LinearLayout) contentView.findViewById(R.id.selectall_user);
                                selectAllLabel = (TextView) contentView.findViewById(R.id.tv_select_all);
                                divisionCheckBox = (CheckBox) contentView.findViewById(R.id.cb_select_all);
                                selectAllLabel.setText(langPrefs.getString("selectall", getResources().getString(R.string.selectall)));

                                selectAllLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        divisionCheckBox.toggle();
                                        updateSelection();
                                        applySelectAll();
                                        updateSubmitButton();
                                    }
                                });
                                divisionCheckBox.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        updateSelection();
                                        applySelectAll();
                                        updateSubmitButton();
                                    }
                                });

                            }

                            for (int i = 0; i < jsonArray1.length(); i++) {

                                JSONObject jsonObject2 = jsonArray1.getJSONObject(i);
                                final SelectableItem item = new SelectableItem();
                                // Rows whose userid is empty or the literal text "null" are not
                                // listed. Such a row marks the list as fully loaded and removes
                                // the footer.
                                if (!jsonObject2.getString("userid").equalsIgnoreCase("") && !jsonObject2.getString("userid").equalsIgnoreCase("null")) {
                                    item.remark = jsonObject2.getString("employeeID");
                                    item.id = jsonObject2.getString("UserUID");
                                    item.type = jsonObject2.getString("userid");
                                    item.code = jsonObject2.getString("name");
                                    item.name = jsonObject2.getString("DivisionID");

                                    // The selection rules run in a fixed order. allSelected
                                    // selects the row, then filteredUsers, then the selected
                                    // division ids, and last of all deselectedUsers clears the
                                    // row. Each pass rescans every loaded user, not only the new
                                    // row.
                                    if ((allSelected) && (selectedDivisionIds2.isEmpty())) {
                                        item.selected = true;
                                    }

                                    if ((allSelected) && (item.name.equalsIgnoreCase("0"))) {
                                        item.selected = true;
                                    }
                                    selectedUsers.add(item);

                                    if ((filteredUsers != null) && (filteredUsers.size() > 0)) {
                                        for (int i3 = 0; i3 < filteredUsers.size(); i3++) {
                                            for (int i4 = 0; i4 < selectedUsers.size(); i4++) {
                                                if (selectedUsers.get(i4).type.equals(filteredUsers.get(i3).type)) {
                                                    selectedUsers.get(i4).selected = true;
                                                }
                                            }
                                        }
                                    }

                                    String[] selectedDivisionIds = selectedDivisionIds2.split(",");
                                    if ((selectedDivisionIds != null) && (selectedDivisionIds.length > 0)) {
                                        for (int i3 = 0; i3 < selectedDivisionIds.length; i3++) {
                                            for (int i4 = 0; i4 < selectedUsers.size(); i4++) {
                                                // An empty selectedDivisionIds2 splits into a single
                                                // empty token. That token only matches items whose
                                                // DivisionID is empty, so it marks nothing else.
                                                if (selectedUsers.get(i4).name.equals(selectedDivisionIds[i3])) {
                                                    selectedUsers.get(i4).selected = true;
                                                }
                                            }
                                        }

                                    }
                                    // Deselections are applied after every rule that sets
                                    // selected, so a user the person unticked stays unticked even
                                    // when their division or the all-selected state would select
                                    // them.
                                    if (deselectedUsers.size() > 0) {
                                        for (int i5 = 0; i5 < deselectedUsers.size(); i5++) {
                                            for (int i6 = 0; i6 < selectedUsers.size(); i6++) {
                                                if (selectedUsers.get(i6).type.equals(deselectedUsers.get(i5).type)) {
                                                    selectedUsers.get(i6).selected = false;   //selectedUsers got deselected
                                                }
                                            }
                                        }
                                    }
                                    // hasLoaded is reset by every valid row and set by every
                                    // skipped row, so its value after the loop comes from the last
                                    // row unless the short-page check below overrides it.
                                    hasLoaded = false;
                                    showLoading(false);

                                    // The old footer is removed before a new one is inflated, so
                                    // the list never holds more than one footer.
                                    if ((footerView != null)) {
                                        userListView.removeFooterView(footerView);
                                    }
                                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    footerView = inflater.inflate(R.layout.staff_loadmore_footer, null, false);

                                    footerProgress = (ProgressBar) footerView.findViewById(R.id.pbfooter_staff);
                                    footerProgress.setVisibility(View.VISIBLE);
                                    footerTitle = (TextView) footerView.findViewById(R.id.tv_staff_pbtitlefooter);
                                    footerTitle.setText(footerText);
                                    userListView.addFooterView(footerView);


                                    // The adapter is created only once. Later pages swap the items
                                    // in place so the scroll position is kept. applySelectAll
                                    // replaces the adapter, so this branch is skipped after that.
                                    if ((userListView.getAdapter() == null)) {
                                        userAdapter = new MemoUserListAdapter(context, selectedUsers, isRightToLeft, WifiCheckpointFragment.this, false);
                                        userListView.setAdapter(userAdapter);
                                        userAdapter.notifyDataSetChanged();
                                    } else {
                                        userAdapter.replaceItems(selectedUsers);
                                        userAdapter.notifyDataSetChanged();
                                    }
                                    userListView.invalidateViews();
                                } else {
                                    hasLoaded = true;
                                    if ((footerView != null)) {
                                        userListView.removeFooterView(footerView);
                                    }
                                    showLoading(false);
                                }

                            }

                            // The page size matches the Limit sent in the request. A page shorter
                            // than 150 rows is taken as the last one, so no further load is
                            // offered. A final page of exactly 150 rows keeps the footer until a
                            // later request returns fewer.
                            if (jsonArray1.length() < 150) {
                                hasLoaded = true;
                                showLoading(false);
                                if ((footerView != null)) {
                                    userListView.removeFooterView(footerView);
                                }
                            }
                            if (selectedUsers.size() == 0) {

                                String selectedDivision = checkpointNameText.getText().toString();

                                String emptyDescription = langPrefs.getString("msg_wificheckpointuseradd", getResources()
                                        .getString(R.string.msg_wificheckpointuseradd));
                                // Only the first "%@" placeholder is replaced. The checkpoint name
                                // is wrapped in a font tag and rendered through Html.fromHtml.
                                emptyDescription = emptyDescription.replaceFirst("%@", "<font color = '#007AFF'>" + selectedDivision + "</font>");
                                addMessageText.setText(Html.fromHtml(emptyDescription));

                                emptyDescription = langPrefs.getString("msg_emptycheckpoinradduser", getResources()
                                        .getString(R.string.msg_emptycheckpoinradduser));
                                emptyMessage2.setText(emptyDescription);

                                // An empty result shows the add-users message with the checkpoint
                                // name highlighted, in place of the list.
                                emptyLayout.setVisibility(View.VISIBLE);
                                userListView.setVisibility(View.GONE);
                            } else {

                                String emptyDescription = langPrefs.getString("noresultsfound", getResources()
                                        .getString(R.string.noresultsfound));
                                emptyMessage2.setText(emptyDescription);

                                emptyLayout.setVisibility(View.GONE);
                                userListView.setVisibility(View.VISIBLE);
                            }
                            isLoaded = true;
                        }
                    } catch (JSONException e) {
                        // On a parse failure only the indicator is hidden. Rows added before the
                        // failing entry stay in the list.
                        e.getMessage();
                        showLoading(false);
                    }
                    // This runs after a parse failure too, so the list disabled before the request
                    // is enabled again. onCancel and onError do not reach this code.
                    loading = false;
                    userListView.setEnabled(true);
                    String stats = allSelected + " | " + deselectedUsers.size() + " | " + selectedDivisionIds2 + " | " + allDivisionIds2;
                    // The two id lists are compared by token count, not content. For example,
                    // "3,5" against "7,9" counts as a full match.
                    if ((allSelected) && (deselectedUsers.size() == 0) && (selectedDivisionIds2.split(",").length == allDivisionIds2.split(",").length)){

                        divisionCheckBox.setChecked(true);
                    } else {
                        if (!selectedDivisionIds2.isEmpty()) {
                            ArrayList<String> selectedIds = new ArrayList<>();
                            String selectedDivisionIds_x = selectedDivisionIds2;
                            String[] selectedDivisionIds = selectedDivisionIds_x.split(",");
                            for (int i = 0; i < selectedDivisionIds.length; i++) {
                                selectedIds.add(selectedDivisionIds[i]);
                            }

                            ArrayList<String> accessControlIds = new ArrayList<>();
                            String accessControlIds_x = accessControlCache;
                            // When the user has full division right and neither selection flag is
                            // set, the token "0" is added. Items with DivisionID "0" then count
                            // toward the comparison below, in the same way that allSelected
                            // selects those items earlier.
                            if ((!hasUserSelection) && (!isFullSelection) && (prefs.getBoolean("isfulldivisionright", false))) {
                                accessControlIds_x = accessControlIds_x + "," + "0";
                            }
                            String[] accessControlIdArray = accessControlIds_x.split(",");
                            for (int i = 0; i < accessControlIdArray.length; i++) {
                                accessControlIds.add(accessControlIdArray[i]);
                            }

                            int count = 0;
                            for (int j = 0; j < accessControlIds.size(); j++) {
                                if (selectedIds.contains(accessControlIds.get(j))) {
                                    count++;
                                }

                            }
                            boolean isContaining = false;

                            if (deselectedUsers.size() > 0) {
                                for (int k = 0; k < deselectedUsers.size(); k++) {
                                    String stats2 = deselectedUsers.get(k).name + " | " + accessControlIds.toString();
                                    if (accessControlIds.contains(deselectedUsers.get(k).name)) {
                                        isContaining = true;
                                    }

                                }
                            }

                            stats = count + " | " + accessControlIdArray.length + " | " + (count == accessControlIdArray.length) + " | " + isContaining;
                            if ((hasUserSelection) || (isFullSelection) || (allSelected)) {
                                // Checked only when every access-control token is among the
                                // selected ids and no deselected user sits in one of them. For
                                // example, access "3,5" with selected "3,5,7" gives 2 == 2, which
                                // is checked unless a deselected user's name is "3" or "5".
                                // Duplicate tokens are counted in both count and length, so they
                                // cancel out.
                                divisionCheckBox.setChecked((count == accessControlIdArray.length) && (!isContaining));

                            } else {
                                divisionCheckBox.setChecked(false);
                            }
                        }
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

    private void requestLocationPermission(String permission) {
        // Fine location is always checked, whatever permission is passed in. The grant result
        // arrives with request code 0. When the permission is already granted, the method proceeds
        // at once.
        locationPermission = "android.permission.ACCESS_FINE_LOCATION";
        if ((permissionCheckResult = ContextCompat.checkSelfPermission(getActivity(), locationPermission)) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 0);
        } else {
            checkLocationAndProceed();        }

    }


    /**
     * Drops the last four characters. For example, "abcdef" becomes "ab". Strings of four or fewer
     * characters become "".
     */
    private static String trimLastFour(String str) {
        int strLength = str.length();
        if (strLength < 4) {
            return "";
        }
        return str.substring(0, strLength - 4);
    }

    private void filterUsers(int i, String str) {
        userListView.setVisibility(View.VISIBLE);
        // Only MODE_USERS and MODE_DIVISION rebuild the assigned list, starting from cachedUsers.
        if (i == MODE_USERS || i == MODE_DIVISION) {
            assignedUsers = new ArrayList<>();
        }
        ArrayList<SelectableItem> arrayList = new ArrayList<>();
        ArrayList<SelectableItem> arrayList2 = new ArrayList<>();
        if (i == MODE_USERS || i == MODE_DIVISION) {
            arrayList2 = cachedUsers;
        }
        for (int i2 = 0; i2 < arrayList2.size(); i2++) {
            SelectableItem result = arrayList2.get(i2);
            // Division matches still have to pass the search query below
            boolean addToList = true;
            if (i == MODE_USERS) {
                // The trailing condition applies to every query, so a row is kept only when its
                // code contains the query, ignoring case. An empty query matches every row because
                // contains("") is true.
                boolean z = (str.trim().isEmpty() || result.id.contains(str) || result.code.toLowerCase(Locale.getDefault()).contains(str.toLowerCase(Locale.getDefault())))
                        && result.code.toLowerCase(Locale.getDefault()).contains(str.toLowerCase(Locale.getDefault()));
                if (z) {
                    // When an assigned organisation is selected and no divisions are checked,
                    // every match is kept. Otherwise only users in a checked division are kept.
                    if (assignedOrgSelected) {
                        if (checkedDivisionIds.size() == 0) {
                            arrayList.add(result);
                            assignedUsers.add(result);
                        }
                        else if (checkedDivisionIds.contains(result.name)) {
                            arrayList.add(result);
                            assignedUsers.add(result);
                        }
                    }
                    else {
                        arrayList.add(result);
                        assignedUsers.add(result);
                    }
                }
                // MODE_USERS rows were already added inside this branch. Clearing the flag stops
                // the shared add below from adding them twice.
                addToList = false;
            }
            else if (i == MODE_DIVISION && (str.trim().isEmpty() || checkedDivisionIds.contains(result.name))) {
                if (assignedSearchActive) {
                    // Leading and trailing whitespace is stripped by regex. An empty query lets
                    // every row through.
                    String query = divisionSearchView.getQuery().toString().replaceAll("^\\s+", "").replaceAll("\\s+$", "");
                    if (!query.isEmpty()
                            && !result.code.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()))
                            && !result.id.contains(query)) {
                        continue;
                    }
                }
            }
            else {
                addToList = false;
            }
            if (addToList) {
                if ((i == MODE_USERS || i == MODE_DIVISION) && assignedSearchActive) {
                    String query = divisionSearchView.getQuery().toString().replaceAll("^\\s+", "").replaceAll("\\s+$", "");
                    if (!result.code.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()))
                            && !result.id.contains(query)) {
                        continue;
                    }
                }
                arrayList.add(result);
                if (i == MODE_USERS || i == MODE_DIVISION) {
                    assignedUsers.add(result);
                }
            }
        }
        if (i == MODE_USERS || i == MODE_DIVISION) {
            MemoUserListAdapter memoUserListAdapter = new MemoUserListAdapter(context, arrayList, isRightToLeft, this, true);
            assignedAdapter = memoUserListAdapter;
            assignedUserListView.setAdapter(memoUserListAdapter);
            userAdapter.notifyDataSetChanged();
            int i4 = 0;
            for (int i5 = 0; i5 < arrayList.size(); i5++) {
                if (arrayList.get(i5).selected) {
                    i4++;
                }
            }
            // An empty result also counts as all selected, because 0 == 0 leaves the box checked.
            if (i4 == arrayList.size()) {
                assignedSelectAllCheckBox.setChecked(true);
            }
            else {
                assignedSelectAllCheckBox.setChecked(false);
            }
        }

        if (arrayList.size() == 0) {
            if (i == MODE_USERS || i == MODE_DIVISION) {
                noAssignedResultsLayout.setVisibility(View.VISIBLE);
                assignedUserListView.setVisibility(View.GONE);
            }
        } else if (i == MODE_USERS || i == MODE_DIVISION) {
            noAssignedResultsLayout.setVisibility(View.GONE);
            assignedUserListView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The indicator's visibility is set together with show() and hide(), so a hidden indicator
     * takes no layout space.
     */
    private void showLoading(boolean show) {
        if (show) {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
        } else {
            loadingIndicator.setVisibility(View.GONE);
            loadingIndicator.hide();
        }
    }

    private void applySearchSelection() {
        for (int i = 0; i < assignedUsers.size(); i++) {
            assignedUsers.get(i).setSelected(assignedSelectAllCheckBox.isChecked());
        }
        // selectedCount2 tracks selections across searches. Before the search changes, it equals
        // the visible rows. After a change, ticking adds the visible rows. For example, 10 with 4
        // shown gives 14. Unticking subtracts them only while the count is above zero.
        if (assignedSelectAllCheckBox.isChecked()) {
            if (!assignedSearchChanged) {
                selectedCount2 = assignedUsers.size();
            } else {
                selectedCount2 = selectedCount2 + assignedUsers.size();
            }
        } else if (!assignedSearchChanged) {
            selectedCount2 = 0;
        } else if (selectedCount2 > 0) {
            selectedCount2 = selectedCount2 - assignedUsers.size();
        } else {
            selectedCount2 = 0;
        }
        updateSelectedTitle();
        // A new adapter is built so the list redraws with the updated selection flags.
        MemoUserListAdapter memoUserListAdapter = new MemoUserListAdapter(context, assignedUsers, isRightToLeft, this,true);
        assignedAdapter = memoUserListAdapter;
        assignedUserListView.setAdapter(assignedAdapter);
        assignedAdapter.notifyDataSetChanged();
    }

    private void applySelectAll() {
        // Applies the checkbox state to every user loaded so far, then rebuilds the adapter so
        // each row shows it.
        for (int i = 0; i < selectedUsers.size(); i++) {
            selectedUsers.get(i).setSelected(divisionCheckBox.isChecked());
        }

        MemoUserListAdapter memoUserListAdapter = new MemoUserListAdapter(context, selectedUsers, isRightToLeft, this,false);
        userAdapter = memoUserListAdapter;
        userListView.setAdapter(userAdapter);
        userAdapter.notifyDataSetChanged();
    }
    private void fetchWifiAndLocate() {
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String reason = langPrefs.getString("wifioffdesc", getResources()
                .getString(R.string.wifioffdesc));
        String title = langPrefs.getString("wifioff", getResources()
                .getString(R.string.wifioff));

        // Three paths open the assign dialog: Wi-Fi is off, Wi-Fi is on but not connected, or the
        // connection has completed its handshake. The first two pass an empty SSID and BSSID.
        if (!wifiManager.isWifiEnabled()) {

            // locating stays true while the dialog is open. Choosing an option clears all three
            // flags before the result is passed on.
            locating = true;
            locatedFlag = false;
            retryFlag = false;

            dialogHelper.showWifiAssignDialog(checkpointName, checkpointId, "", "", ClockingRemarkDialog.TYPE_YES_NO,
                    new ClockingRemarkDialog.PairSelectListener() {
                        @Override
                        public void onPairSelected(String SSID, String BSSID) {

                            dialogHelper.dismiss();

                            locating = false;
                            locatedFlag = false;
                            retryFlag = false;

                            // The listener's second argument is forwarded as the message, with
                            // every network field left empty.
                            notifyWifiResult(1, BSSID, "", "", "", "", -1, 0);
                        }
                    });

        } else {

            ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);


            if (!mNetworkInfo.isConnected()) {

                locating = true;
                locatedFlag = false;
                retryFlag = false;

                dialogHelper.showWifiAssignDialog(checkpointName, checkpointId, "", "", ClockingRemarkDialog.TYPE_YES_NO,
                        new ClockingRemarkDialog.PairSelectListener() {
                            @Override
                            public void onPairSelected(String SSID, String BSSID) {
                                dialogHelper.dismiss();

                                locating = false;
                                locatedFlag = false;
                                retryFlag = false;

                                notifyWifiResult(1, BSSID, "", "", "", "", -1, 0);
                            }
                        });

            } else {

                WifiManager wifiManager3 = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager3.getConnectionInfo();
                // SSID and BSSID are read only once the supplicant reports COMPLETED. In any other
                // state no dialog is shown and nothing is reported.
                if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                    String SSID = wifiInfo.getSSID();
                    String BSSID = wifiInfo.getBSSID();

                    int ipAddress = wifiInfo.getIpAddress();
                    String ipString = String.format(
                            "%d.%d.%d.%d",
                            (ipAddress & 0xff),
                            (ipAddress >> 8 & 0xff),
                            (ipAddress >> 16 & 0xff),
                            (ipAddress >> 24 & 0xff)
                    );

                    locating = true;
                    locatedFlag = false;
                    retryFlag = false;

                    dialogHelper.showWifiAssignDialog(checkpointName, checkpointId, SSID, BSSID, ClockingRemarkDialog.TYPE_YES_NO,
                            new ClockingRemarkDialog.PairSelectListener() {
                                @Override
                                public void onPairSelected(String isLocated, String message) {
                                    dialogHelper.dismiss();

                                    locating = false;
                                    locatedFlag = false;
                                    retryFlag = false;

                                    // Network details are forwarded only when the dialog reports
                                    // "true". Otherwise only the message is passed on.
                                    if (isLocated.equalsIgnoreCase("true")) {
                                        // The platform returns UTF-8 SSIDs wrapped in double
                                        // quotes, so those are stripped. For example, "\"Office\""
                                        // becomes Office.
                                        notifyWifiResult(1, message, SSID.replace("\"", ""), BSSID, "", "", -1, 0);
                                    } else {
                                        notifyWifiResult(1, message, "", "", "", "", -1, 0);
                                    }
                                }
                            });
                }

            }
        }

    }


}
