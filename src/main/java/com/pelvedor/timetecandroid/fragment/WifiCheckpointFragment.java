/*
 * Shows the company's Wi-Fi checkpoints in a swipeable list and opens one into a detail screen
 * where it can be renamed, bound to the connected access point, reset, deleted, enabled or
 * disabled, tied to a working location, and given users or divisions. onCreateView runs
 * setupWifiCheckpointView, which prepares preferences, strings and views and then calls
 * loadWifiCheckpoints. Tapping a row calls loadCheckpointUsers, and the assignment screens save
 * through fetchUserList, saveUserMembers or saveDivisionMembers. Checkpoint edits go through
 * notifyWifiResult, which records its arguments so handleServerResponse can replay a request that
 * timed out. The user-selection screens share state held in fields, chiefly selectedDivisionIds2,
 * filteredUsers, deselectedUsers and the two counters, and every reset path clears that state
 * through resetFilters.
 */
package com.pelvedor.timetecandroid.fragment;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.DivisionTreeController;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.Checkpoint;
import com.pelvedor.timetecandroid.object.FiveFieldEntry;
import com.pelvedor.timetecandroid.object.SelectableItem;
import com.pelvedor.timetecandroid.object.WorkingLocationLoader;
import com.google.android.material.snackbar.Snackbar;
import com.wang.avi.AVLoadingIndicatorView;
import java.util.ArrayList;
import java.util.List;

import app.adapter.MemoUserListAdapter;
import app.adapter.WifiListAdapter;
import listitems.OrgNode;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import java.util.Collections;
import java.util.Comparator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.os.Build;
import android.util.TypedValue;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.pelvedor.timetecandroid.object.SystemRole;
import java.lang.reflect.Type;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import listitems.OrgNode;
import android.widget.BaseAdapter;
import java.util.Locale;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import androidx.core.content.ContextCompat;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import java.util.LinkedHashMap;

public class WifiCheckpointFragment extends Fragment implements WorkingLocationLoader.LocationListCallback {
    private static List<String> cachedDivisionIds;
    private static List<String> cachedDivisionNames;
    private static List<String> cachedUserIds;
    /**
     * Count of ticked rows in the assigned-user list, shown in the toolbar title by
     * updateSelectedTitle. It rises and falls on row taps, is recomputed by applySearchSelection
     * and is zeroed by resetFilters and setupWifiCheckpointView. Being static, it outlives any one
     * fragment instance, which is why setup clears it.
     */
    public static int selectedCount2;
    private String companyId;
    private RelativeLayout checkpointNameRow;
    public TextView footerTitle;
    private String username;
    private ListView userListView;
    private ViewGroup orgContainer;
    private String alertLabel;
    private ListView assignedUserListView;
    private ViewGroup assignedOrgContainer;
    private String language;
    public Button addCheckpointButton;
    private boolean hasUnassign;
    private String companyName;
    public Button selectButton;
    private String staffId;
    /**
     * Together with the neighbouring checkpointSsid, checkpointBssid and checkpointNote fields,
     * notifyWifiResult stores its arguments here so the timeout retry for SetWifiCheckpoint can
     * resend the same action unchanged.
     */
    private String checkpointId;
    private String checkpointSsid;
    private String wifiDialogTitle;
    private LinearLayout listLayout;
    private String wifiDialogMessage;
    private LinearLayout assignedUserLayout;
    private String checkpointBssid;
    private Button assignedOrgButton;
    private String checkpointNote;
    private Button assignedSelectAllButton;
    private String locationOffMessage;
    private String searchQuery;
    private ArrayList<String> selectedDivisionNames = new ArrayList<>();
    private String permissionMessage;
    private int position;
    private DivisionTreeController divisionFilter;
    private DivisionTreeController assignedDivisionFilter;
    /**
     * Holds two kinds of text. loadCheckpointUsers builds it into a comma list of assigned user
     * uids, and onRequestPermissionsResult overwrites it with the localized permission-denied
     * title that the permission choice dialogs show as their heading.
     */
    private String lastAutoNo;
    private ViewGroup contentGroup;
    private String detailsLabel;
    private WorkingLocationLoader locationLoader;
    private ViewGroup headerView;
    private String neverAskAgainMessage;
    private LinearLayout emptyContainer;
    private String askAgainMessage;
    private TextView divisionMessageText;
    private String okLabel;
    public Button assignedTabButton;
    private String turnOnLabel;
    private LinearLayout noWifiLayout;
    private String confirmLabel;
    private LinearLayout userOrgLayout;
    private String permissionRetryLabel;
    private LinearLayout detailContainer;
    /**
     * Permission state read in onRequestPermissionsResult. onActivityResult checks it after the
     * app settings page closes to decide between a "granted" snackbar and a new permission
     * request.
     */
    private int permissionResult;
    private LinearLayout bottomContainer;
    private Snackbar permissionSnackbar;
    private LinearLayout noAssignedResultsLayout;
    private String emptyMessage;
    private LinearLayout workingLocationTab;
    private ViewGroup assignedUserListHeader;
    private WorkingLocationLoader.LocationListCallback callback;
    private LinearLayout assignedLocationTab;
    private LinearLayout selectAllLayout;
    private View rootView;
    private LinearLayout checkpointDetailsContainer;
    private ImageView assignedUserIcon;
    private AVLoadingIndicatorView loadingIndicator;
    private TextView checkpointNameText;
    private ImageView addUserIcon;
    private ServerConnector apiClient;
    private TextView ssidText;
    private ImageView searchIcon;
    private MainActivity mainActivity;
    private TextView macText;
    private SearchView userSearchView;
    private LinearLayout contentLayout;
    private Context context;
    private TextView selectAllText;
    private SearchView divisionSearchView;
    private LinearLayout headerRow;
    private SharedPreferences prefs;
    private TextView checkpointTitleText;
    /**
     * Auto number of the checkpoint currently open, set when a list row is tapped. Every rename,
     * reset, update, enable, user and division save and user-list request sends it to identify the
     * checkpoint.
     */
    private String wifiSettingAutoNo;
    private DivisionTreeController footerDivisionFilter;
    private SharedPreferences langPrefs;
    private TextView workingLocationTitleText;
    private String checkpointAutoNo;
    private ViewGroup footerGroup;
    private ClockingRemarkDialog dialogHelper;
    private TextView emptyMessage2;
    private String checkpointName;
    private WifiListAdapter listAdapter;
    private TextView noAssignedResultText;
    private String macAddress;
    private ArrayList<Checkpoint> checkpoints;
    private TextView accessPointTitleText;
    private TextView renameCheckpointTitleText;
    /**
     * Either "add" or "reset", set by the add button or the access point row before the permission
     * check. checkLocationAndProceed reads it to pick fetchWifiAndLocate or checkWifiConnection
     * once location is available.
     */
    private String actionMode;
    private TextView addMessageText;
    private String selectId;
    private SwipeMenuListView listView;
    private TextView assignedTextView;
    /**
     * Last-update stamp of the open checkpoint, sent as LastUpdateDateTime with each change. After
     * every successful SetWifiCheckpoint call it is replaced by the server's UpdatedDateTime, so
     * the next edit carries the newest stamp.
     */
    private String currentKey;
    private SearchView searchView;
    private TextView noCheckpointText;
    private String searchHint;
    /**
     * Holds the type value (the server's userid) of each user ticked on its own in the unassigned
     * list. toggleSelection adds entries and removeDivisionId drops them. submitSelection treats a
     * non-empty list as a sign that something was selected.
     */
    private List<String> selectedDivisionIds = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private TextView workingLocationText;
    private String lastCheckpointNo;
    /**
     * UserUIDs that the server resolved in fetchUserList. saveUserMembers joins them into the
     * SelectList of the user assignment save. Static, so setupWifiCheckpointView and the save
     * paths reset it explicitly.
     */
    private static List<String> selectedUserIds = new ArrayList<>();
    private LinearLayout emptyLayout;
    private TextView userEmptyText;
    private LinearLayout userListLayout;
    private TextView countTextView;
    /**
     * Working location id chosen for the checkpoint. -1 stands for no location and makes the
     * setworkinglocation request send an empty WorkingLocationID.
     */
    private int selectedId = -1;
    private Button resetButton;
    private LinearLayout assignedOrgLayout;
    private TextView bssidText;
    /**
     * Row offset of the next user-list page. It grows by 150 (the request's Limit) on each
     * load-more and goes back to 0 whenever a new search, org filter or reload starts the list
     * from the top.
     */
    private int offset;
    private LinearLayout assignedOrgPage;
    private ImageView refreshIcon;
    private TextView emptyText;
    private ImageView orgIcon;
    private Button confirmButton;
    private String userId;
    public CheckBox divisionCheckBox;
    private Button applyButton;
    private String divisionId;
    public CheckBox assignedSelectAllCheckBox;
    private Button performButton;
    private String divisionName;
    private RelativeLayout rowWorkingLocation;
    private String memberName;
    private RelativeLayout adjustmentRow;
    public View footerContainer;
    private RelativeLayout accessPointRow;
    private ProgressBar footerProgress;
    /**
     * Rows behind the checkpoint list currently on screen. After a search it holds only the
     * matches, so row taps and swipe deletes index into the list that matches what is shown.
     */
    private ArrayList<Checkpoint> filteredCheckpoints = new ArrayList<>();
    private ArrayList<Checkpoint> allCheckpoints = new ArrayList<>();
    private boolean hasLoaded = false;
    private boolean assignedLoading = false;
    private MemoUserListAdapter userAdapter = null;
    private MemoUserListAdapter assignedAdapter = null;
    private boolean isRightToLeft = false;
    private ArrayList<FiveFieldEntry> divisionItems = new ArrayList<>();
    private ArrayList<FiveFieldEntry> assignedDivisionItems = new ArrayList<>();
    /**
     * Ids of ticked rows in allCheckpoints2, rebuilt on each updateSubmitButton call. A non-empty
     * list is enough to enable the save button.
     */
    private static List<String> checkedIds = new ArrayList<>();
    private ArrayList<String> companyIdList = new ArrayList<>();
    private List<OrgNode> userOrgSelection = new ArrayList<>();
    private List<OrgNode> assignedOrgSelection = new ArrayList<>();
    private int userPageMode = 5;
    private int divisionPageMode = 6;
    private boolean hasUserSelection = false;
    private boolean assignedOrgSelected = false;
    private boolean dataChanged = false;
    private boolean isFullSelection = false;
    private boolean allSelected = false;
    private boolean isDivisionSelectAll = false;
    private String searchText = "";
    private int selectedPosition = -1;
    /**
     * Full assigned-user list of a user-type checkpoint. filterUsers always filters from this
     * list, so clearing a search or org filter brings every user back.
     */
    private ArrayList<SelectableItem> cachedUsers = new ArrayList<>();
    /**
     * The assigned users currently shown after search or org filtering. Row taps and the
     * select-all box act on this subset only.
     */
    private ArrayList<SelectableItem> assignedUsers = new ArrayList<>();
    /**
     * Rows loaded page by page into the unassigned user list. loadUserList appends each page here
     * and the adapter reads this list directly.
     */
    private ArrayList<SelectableItem> selectedUsers = new ArrayList<>();
    /**
     * Users unticked while the division they belong to is selected as a whole. They are sent as
     * UnselectedUserUID so the server leaves them out of that division's members.
     */
    private ArrayList<SelectableItem> deselectedUsers = new ArrayList<>();
    private boolean assignedSearchActive;
    private boolean assignedSearchChanged;
    private boolean assignedOrgChosen;
    private boolean assignedSearchFilterChanged;
    /**
     * The three awaitingWifi flags tell the connectivity receiver which dialog to reopen once
     * Wi-Fi connects: add, reset or assign. Each of those dialogs clears all three when it is
     * answered.
     */
    private boolean awaitingWifiForAdd;
    private boolean awaitingWifiForReset;
    private boolean awaitingWifiForAssign;
    /**
     * Division id, parent id and name of every division returned for a division-type checkpoint.
     * getDivisionName looks names up here to label the summary on the detail screen.
     */
    private ArrayList<FiveFieldEntry> allDivisionItems;
    private ArrayList<String> allDivisionIds = new ArrayList<>();
    private List<OrgNode> orgNodes = new ArrayList<>();
    private ArrayList<String> assignedDivisionIds;
    private List<OrgNode> orgNodeSnapshot;
    private ArrayList<FiveFieldEntry> assignedOrgNodes;
    private String currentGroup;
    /**
     * True while a user-list page request is in flight. The user search handlers skip their reload
     * while it is set, so two pages can't be requested at once.
     */
    private Boolean loading;
    public Boolean isLoading;
    /**
     * Division ids checked in the assigned-user org tree. filterUsers keeps only users whose
     * division is in it, and the tree is re-checked from it each time it reopens.
     */
    private ArrayList<String> checkedDivisionIds = new ArrayList<>();
    private String checkedUserIds;
    private String checkedDivisionNames;
    private String checkedUserNames;
    private boolean locating;
    private int checkedCount;
    private List<String> selectedDivisionIdList;
    /**
     * Used inside updateSelection as the de-duplicated list of division ids. isUserSelectable
     * refuses any id already present, so each id is kept once.
     */
    private List<String> deselectedUserUids = new ArrayList<>();
    private boolean locatedFlag;
    private String pendingSearch;
    /**
     * Users ticked one by one outside a fully selected division. Their ids go out as
     * SelectedUserUID, and loadUserList re-ticks them when later pages arrive.
     */
    private ArrayList<SelectableItem> filteredUsers = new ArrayList<>();
    private boolean retryFlag;
    private int totalCount;
    private int deselectedCount;
    /**
     * Number of users counted as selected on the unassigned tab, shown in the title by
     * updateSelectedCountTitle. It combines whole-division member counts with individual picks and
     * drops.
     */
    private int selectedCount;
    private ArrayList<SelectableItem> checkedUsers;
    private Boolean selectAllCached;
    private BroadcastReceiver wifiStateReceiver;
    private LinearLayout rightLayout, checkpointLayout, contentView;
    private ImageView arrowImage;
    /**
     * Ids of assigned rows ticked for removal. saveUserMembers sends them as RemoveList.
     */
    private static List<String> checkpointTypeList;
    /**
     * Assigned users of a user-type checkpoint that can be ticked for removal. It is filled by
     * loadCheckpointUsers with the current user first, and is scanned for ticked rows before each
     * save.
     */
    private ArrayList<SelectableItem> allCheckpoints2 = new ArrayList<>();
    /**
     * Division ids that count as assigned for a division-type checkpoint. They are filled from the
     * server's selected divisions or from the org tree, and saveDivisionMembers sends them as
     * SelectList.
     */
    private ArrayList<String> checkedDivisionIds2 = new ArrayList<>();
    private String md5Password;
    /**
     * Whether the server's selected divisions cover at least as many entries as the stored
     * division list. When it is true, setupOrgStructure marks the whole tree as selected when it
     * reopens.
     */
    private Boolean cachedSelectAll;
    /**
     * Division rows loaded by the org tree on the division tab. updateSelection reads each row's
     * fifth field as a member count, and getUserName reads names from here first.
     */
    private ArrayList<FiveFieldEntry> accessList;
    private ArrayList<Checkpoint> divisions = new ArrayList<>();
    private String logBuffer;
    /**
     * Division rights sent as DivisionRights in user-list requests. It starts from the role ids
     * built by loadAccessRights and is replaced by the user org page's selection.
     */
    private String accessControlCache = "";

    private String checkPointName;
    public View footerView;
    private DivisionTreeController checkpointStore;

    private boolean isAccessCustomized = false;
    private DivisionTreeController assignedOrgLoader;
    /**
     * Value sent as FullRight. It starts as the stored full-division flag and is cleared when the
     * user picks specific divisions on the org page.
     */
    private boolean fullDivisionRight;
    /**
     * Copy of accessControlCache taken by resetFilters. The org select button restores the rights
     * string from it when nothing specific is chosen, and updateSelection treats it as the set of
     * all divisions.
     */
    private String allDivisionIds2;
    /**
     * Comma-separated division ids whose users all count as selected on the unassigned tab,
     * sometimes with a trailing "0" entry. updateSelection builds it, loadUserList ticks rows from
     * it and submitSelection sends it as SelectedDivisionID.
     */
    private String selectedDivisionIds2;

    private String allLabel;

    private LinearLayout filterLayout;

    private String defaultButtonText;
    /**
     * True while the checkpoint list shows search results. The swipe-delete handler reads it to
     * pick the row from filteredCheckpoints instead of allCheckpoints.
     */
    private boolean isFiltering = false;
    private String accessControlIds = "";
    private int actionCode;
    private boolean actionFlag;
    private String errorText;
    private String timeoutTitle;
    private String timeoutMessage;
    private String gpsMessage;
    private String footerText;
    private String workingLocationTitle;
    public Button assignedSelectButton;
    private LinearLayout assignedOrgContainerView;
    private String checkpointTitle;
    private LinearLayout noResultsLayout;
    private TextView noResultsText;
    private LinearLayout listContainer;
    private LinearLayout assignedEmptyLayout;
    private LinearLayout assignedSelectWrapper;//fragment context
    private TextView assignedHeaderText;
    private TextView noWifiText;
    private TextView assignedHeaderTextView;
    private String allParent;
    private TextView userListHeaderText;
    private String checkpointName2;
    private TextView orgHeaderText;
    private String condition;
    private String cmdQuery;
    /**
     * loadUserList pages further only while this is false.
     */
    private boolean stopLoadMore = false;
    /**
     * Mode codes for filterUsers: MODE_USERS filters the assigned list by a search query,
     * MODE_DIVISION by the org-tree selection.
     */
    private int MODE_USERS = 5;
    private int MODE_DIVISION = 6;
    private ArrayList<FiveFieldEntry> divisionList;
    /**
     * TotalCount from the last user-list page when no org selection is active. updateSelection
     * uses it as the size of the full user set.
     */
    private int confirmType;
    private ImageView secondaryIcon;
    private LinearLayout secondaryLayout;

    // Division / Organisation Views
    private LinearLayout orgStructureView;
    private ArrayList<String> selectedIds;
    private List<OrgNode> selectedNodes;
    private TextView selectAllLabel;
    /**
     * TotalCount from the last user-list page while an org selection is active. Unticking
     * select-all subtracts it from selectedCount.
     */
    private int cancelType;
    private String    locationPermission;
    private int permissionCheckResult;
    private LinearLayout divisionLayout;
    private LinearLayout messageLayout;
    private String removedDivisionIds, selectedDivisionIds3, selectedUserList, checkpointKey;
    /**
     * Whether the user page holds unsaved picks. handleBackPress asks for confirmation before
     * leaving when it is set, and updateSubmitButton and the tree state keep it current.
     */
    private boolean hasSelection;
    private LinearLayout searchLayout;
    private String permissionGranted, grantLabel;
    private LinearLayout statusLayout;
    private Boolean editMode;

    /**
     * Sets the selection and loading state to empty defaults and builds the connectivity receiver
     * that onCreateView registers. The receiver only acts while one of the pending Wi-Fi dialogs
     * is open.
     */
    public WifiCheckpointFragment() {
        new ArrayList<>();
        assignedSearchActive = false;
        assignedSearchChanged = false;
        assignedOrgChosen = false;
        assignedSearchFilterChanged = false;
        awaitingWifiForAdd = false;
        awaitingWifiForReset = false;
        awaitingWifiForAssign = false;
        allDivisionItems = new ArrayList<>();
        allDivisionIds = new ArrayList<>();
        orgNodes = new ArrayList<>();
        assignedDivisionIds = new ArrayList<>();
        orgNodeSnapshot = new ArrayList<>();
        assignedOrgNodes = new ArrayList<>();
        currentGroup = "division";
        isLoading = loading = Boolean.FALSE;
        checkedDivisionIds = new ArrayList<>();
        checkedUserIds = "";
        checkedDivisionNames = "";
        checkedUserNames = "";
        locating = false;
        checkedCount = 0;
        selectedDivisionIdList = new ArrayList<>();
        deselectedUserUids = new ArrayList<>();
        locatedFlag = false;
        pendingSearch = "";
        filteredUsers = new ArrayList<>();
        retryFlag = false;
        totalCount = 0;
        deselectedCount = 0;
        selectedCount = 0;
        checkedUsers = new ArrayList<>();
        selectAllCached = Boolean.FALSE;
        // Once Wi-Fi connects while a dialog waits for it, reopen the pending add, reset or assign dialog
        wifiStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver reacts only when the broadcast's network info is Wi-Fi and a dialog
                // is on screen. It closes that dialog and, if the connection has finished, reopens
                // the right dialog with the new network's details.
                if (((NetworkInfo) intent.getParcelableExtra("networkInfo")).getType() == ConnectivityManager.TYPE_WIFI
                        && dialogHelper.isShowing()) {
                    dialogHelper.dismiss();
                    WifiInfo connectionInfo = ((WifiManager) getActivity().getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
                    // COMPLETED means the device has finished associating with the access point,
                    // so the SSID and BSSID read next describe the network it is now on.
                    if (connectionInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                        String ssid = connectionInfo.getSSID();
                        String bssid = connectionInfo.getBSSID();
                        int ipAddress = connectionInfo.getIpAddress();
                        String.format("%d.%d.%d.%d", Integer.valueOf(ipAddress & 0xff),
                                Integer.valueOf(ipAddress >> 8 & 0xff), Integer.valueOf(ipAddress >> 16 & 0xff),
                                Integer.valueOf(ipAddress >> 24 & 0xff));
                        // Without a BSSID there is no access point to record, so no dialog is
                        // reopened.
                        if (bssid != null) {
                            if (awaitingWifiForAdd) {
                                // Add path: the dialog returns whether to use the connected
                                // network and the checkpoint name. Action 1 inserts the
                                // checkpoint, with the SSID and BSSID only when useWifi is "true".
                                dialogHelper.showWifiCheckpointDialog(wifiDialogTitle, wifiDialogMessage, ssid, bssid,
                                        ClockingRemarkDialog.WIFI_DIALOG_TYPE,
                                        new ClockingRemarkDialog.WifiNameListener() {
                                    @Override
                                    public void onResult(String useWifi, String name) {
                                        dialogHelper.dismiss();
                                        awaitingWifiForAdd = false;
                                        awaitingWifiForReset = false;
                                        awaitingWifiForAssign = false;
                                        if (useWifi.equalsIgnoreCase("true")) {
                                            // getSSID wraps a UTF-8 network name in double quotes,
                                            // so the quotes are stripped: "\"Office\"" becomes
                                            // Office before it is sent.
                                            notifyWifiResult(1, name, ssid.replace("\"", ""), bssid, "", "", -1, 0);
                                        } else {
                                            notifyWifiResult(1, name, "", "", "", "", -1, 0);
                                        }
                                    }
                                });
                            } else if (awaitingWifiForReset) {
                                // The reset message template has two %@ placeholders. They are
                                // filled in order with the checkpoint name and then the current
                                // SSID, each wrapped in a blue font tag for Html.fromHtml.
                                String title = langPrefs.getString("checkpointreset",
                                        getResources().getString(R.string.checkpointreset));
                                String message = langPrefs.getString("msg_wificheckpointreset",
                                        getResources().getString(R.string.msg_wificheckpointreset))
                                        .replaceFirst("%@",
                                        "<font color = '#007AFF'>" + checkpointNameText.getText().toString() + "</font>")
                                        .replaceFirst("%@",
                                        "<font color = '#007AFF'>" + ssidText.getText().toString() + "</font>");
                                dialogHelper.showWifiResetDialog(title, message, ssid, bssid,
                                        ClockingRemarkDialog.WIFI_DIALOG_TYPE,
                                        new ClockingRemarkDialog.WifiResetListener() {
                                    @Override
                                    public void onResult(String useWifi) {
                                        dialogHelper.dismiss();
                                        awaitingWifiForAdd = false;
                                        awaitingWifiForReset = false;
                                        awaitingWifiForAssign = false;
                                        if (useWifi.equalsIgnoreCase("true")) {
                                            // Action 3 resets the checkpoint. Here the newly
                                            // connected SSID and BSSID are passed along only when
                                            // the user confirmed.
                                            notifyWifiResult(3, checkpointNameText.getText().toString(),
                                                    ssid.replace("\"", ""), bssid, "", "", -1, 0);
                                        } else {
                                            notifyWifiResult(3, checkpointNameText.getText().toString(), "", "", "",
                                                    "", -1, 0);
                                        }
                                    }
                                });
                            } else if (awaitingWifiForAssign) {
                                // Assign path: the dialog shows the connected network next to the
                                // checkpoint name. A positive answer stores it with action 5,
                                // which updates the SSID and MAC address.
                                String title = langPrefs.getString("wifiassign",
                                        getResources().getString(R.string.wifiassign));
                                String connectedLabel = langPrefs.getString("currentlyconnectedto",
                                        getResources().getString(R.string.currentlyconnectedto));
                                String checkpointLabel = checkpointNameText.getText().toString();
                                dialogHelper.showWifiAssignDialog(title, connectedLabel, ssid, bssid, checkpointLabel,
                                        ClockingRemarkDialog.WIFI_DIALOG_TYPE,
                                        new ClockingRemarkDialog.ChoiceListener() {
                                    @Override
                                    public void onPositive() {
                                        dialogHelper.dismiss();
                                        awaitingWifiForAdd = false;
                                        awaitingWifiForReset = false;
                                        awaitingWifiForAssign = false;
                                        notifyWifiResult(5, checkpointNameText.getText().toString(),
                                                ssid.replace("\"", ""), bssid, "", "", -1, 0);
                                    }

                                    @Override
                                    public void onCancel2() {
                                        dialogHelper.dismiss();
                                        awaitingWifiForAdd = false;
                                        awaitingWifiForReset = false;
                                        awaitingWifiForAssign = false;
                                    }
                                });
                            }
                        }
                    }
                }
            }
        };
    }
    //##################//##################--> Wifi Location List <--##################//##################//

    private void refreshRemovableUsers() {
        // Rebuilds the assigned-user tab. The header names the open checkpoint, and either the
        // list is bound to assignedUsers or, when it is empty, the empty-state layout and its
        // message are shown.
        final CharSequence checkPointname=checkpointNameText.getText().toString();
        String msgRemoveUser=langPrefs.getString("msg_wificheckpointuserremove",getResources().getString(R.string.msg_wificheckpointuserremove));
        // Only the first %@ is replaced, with the checkpoint name in a blue font tag, and the
        // result is rendered as HTML.
        msgRemoveUser=msgRemoveUser.replaceFirst("%@","<font color = '#007AFF'>"+checkPointname+"</font>");
        assignedHeaderTextView.setText(Html.fromHtml(msgRemoveUser));

        if(assignedUsers.size() > 0){
            assignedUserListView.setVisibility(View.VISIBLE);
            assignedEmptyLayout.setVisibility(View.GONE);
            noAssignedResultText.setText(langPrefs.getString("noresultsfound",getResources().getString(R.string.noresultsfound)));
            // A new adapter is built over assignedUsers on every call. The trailing true is the
            // flag that every assigned-list adapter in this class passes.
            assignedAdapter= new MemoUserListAdapter(context, assignedUsers, isRightToLeft, WifiCheckpointFragment.this,true);
            assignedUserListView.setAdapter(assignedAdapter);
            assignedAdapter.notifyDataSetChanged();
        }else{
            String msgEmptyAdded=langPrefs.getString("msg_emptycheckpointremoveuser",getResources().getString(R.string.msg_emptycheckpointremoveuser));
            noAssignedResultText.setText(msgEmptyAdded);
            noWifiText.setText(langPrefs.getString("noresultsfound",getResources().getString(R.string.noresultsfound)));
            assignedUserListView.setVisibility(View.GONE);
            assignedEmptyLayout.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Offers to open this app's system settings page after a permission was refused for good. The
     * page is opened with request code 1, so onActivityResult checks the stored permission result
     * when the user returns.
     */
    private void openAppSettingsForPermission(String Permision){

        dialogHelper.showChoiceDialog(lastAutoNo,Permision,turnOnLabel,confirmLabel, new ClockingRemarkDialog.ChoiceListener() {
            @Override
            public void onPositive() {
                dialogHelper.dismiss();
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 1);
            }

            @Override
            public void onCancel2() {
                dialogHelper.dismiss();
            }
        });

    }

    /**
     * The unassigned tab's title shows "<n> selected" while selectedCount is positive and falls
     * back to the manage-users label at zero or below.
     */
    private void updateSelectedCountTitle() {
        if (selectedCount > 0) {
            String selectedLabel = langPrefs.getString("selected", getResources().getString(R.string.selected));
            mainActivity.contentTitleView.setText(selectedCount + " " + selectedLabel);
        } else {
            String defaultTitle = langPrefs.getString("manageusers", getResources().getString(R.string.manageusers));
            mainActivity.contentTitleView.setText(defaultTitle);
        }
    }

    /**
     * Asks the user about the location permission. When permisionRetry is "askagain", a positive
     * answer requests the permission again with request code 1; otherwise it opens the app's
     * settings page. Cancelling shows an indefinite snackbar with a retry or details action, which
     * dismisses itself three seconds after it appears.
     */
    private void showLocationPermissionDialog(String Permision, String turnOnLabel, final String permisionRetry) {

        dialogHelper.showChoiceDialog(lastAutoNo, Permision, turnOnLabel, confirmLabel, new ClockingRemarkDialog.ChoiceListener() {
            @Override
            public void onPositive() {
                dialogHelper.dismiss();
                if(permisionRetry == "askagain"){
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                }else {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, 1);
                }
            }

            @Override
            public void onCancel2() {
                dialogHelper.dismiss();
                if(permisionRetry == "askagain"){
                    // The snackbar action requests the permission once more with request code 1,
                    // so a second refusal reaches onRequestPermissionsResult on its
                    // settings-dialog path.
                    permissionSnackbar = Snackbar.make(rootView, permissionMessage, Snackbar.LENGTH_INDEFINITE);
                    permissionSnackbar.setAction(permissionRetryLabel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                        }
                    });
                    permissionSnackbar.show();
                    permissionSnackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onShown(Snackbar transientBottomBar) {
                            // LENGTH_INDEFINITE keeps the snackbar up, so a Handler dismisses it
                            // three seconds after onShown.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    permissionSnackbar.dismiss();
                                }
                            }, 3000);
                        }
                    });
                }else{
                    permissionSnackbar = Snackbar.make(rootView, permissionMessage, Snackbar.LENGTH_INDEFINITE);
                    permissionSnackbar.setAction(detailsLabel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Choosing Details shows the never-ask-again explanation with the
                            // settings shortcut.
                            openAppSettingsForPermission(neverAskAgainMessage);
                        }
                    });
                    permissionSnackbar.show();
                    permissionSnackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onShown(Snackbar transientBottomBar) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    permissionSnackbar.dismiss();
                                }
                            }, 3000);
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads the users or divisions assigned to a checkpoint and fills the detail screen. The
     * reply's Type decides the branch: an empty list shows "(0)", "user" fills the removable-user
     * lists, and "division" builds a per-division summary. Only after the whole reply parses does
     * the toolbar switch to detail mode; finishDetailsLoading then runs either way.
     */
    private void loadCheckpointUsers(String checkpointAutoNo, String checkpointType) {
        showLoading(true);
        ClockingHelper helper = new ClockingHelper(context);
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("Username", username);
            jsonRequest.put("MD5Password", md5Password);
            jsonRequest.put("Type", checkpointType);
            jsonRequest.put("CompanyId", companyId);
            jsonRequest.put("WifiCheckpointAutoNo", checkpointAutoNo);
            String requestBody = jsonRequest.toString();
            isLoading = false;

            apiClient.sendRequest(requestBody, "ClockingV2/WifiClocking/GetWifiCheckpointUserDivision", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject checkpointData = new JSONObject(response);
                        JSONArray locationDetails = checkpointData.getJSONArray("CheckpointUserDivision");
                        // currentGroup decides later whether opening the assignment page shows the
                        // user tab or the org tab, and what handleServerResponse retries with.
                        currentGroup = checkpointData.getString("Type");
                        cachedSelectAll = false;

                        // Every list and marker from the previously opened checkpoint is cleared
                        // first, so nothing carries over between checkpoints.
                        checkedDivisionIds2.clear();
                        allDivisionIds.clear();
                        lastAutoNo = "";
                        selectedUserIds = new ArrayList<>();
                        allCheckpoints2.clear();
                        assignedUsers.clear();
                        cachedUsers.clear();

                        // The server's empty reply is recognised by its text "[]". The count then
                        // reads "(0)", the summary text is hidden and the arrow icon moves to the
                        // smaller top margin.
                        if (locationDetails.toString().equalsIgnoreCase("[]")) {
                            countTextView.setText(langPrefs.getString("userassigned", getResources().getString(R.string.userassigned)) + " (0)");
                            assignedTextView.setText("");
                            assignedTextView.setVisibility(View.GONE);
                            float density = getContext().getResources().getDisplayMetrics().density;
                            // Dp values are turned into pixels with +0.5 rounding. At density 1.5,
                            // 5dp becomes (int)(7.5+0.5)=8px and 20dp becomes (int)(30+0.5)=30px.
                            int topMargin = (int) (5 * density + 0.5f);
                            int size = (int) (20 * density + 0.5f);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
                            // In right-to-left layouts the arrow is pinned to the parent's left
                            // edge with a left margin of its own size; otherwise it is pinned
                            // right with the matching right margin.
                            if (isRightToLeft) {
                                layoutParams.setMargins(size, topMargin, 0, 0);
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                            } else {
                                layoutParams.setMargins(0, topMargin, size, 0);
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            }
                            arrowImage.setLayoutParams(layoutParams);
                        } else if (currentGroup.equalsIgnoreCase("user")) {
                            countTextView.setText(langPrefs.getString("userassigned", getResources().getString(R.string.userassigned)) + " ("
                                    + locationDetails.length() + ")");
                            // Sort users by name, A-Z
                            JSONArray tempArray = new JSONArray();
                            List<JSONObject> jsonValues = new ArrayList<JSONObject>();
                            for (int i = 0; i < locationDetails.length(); i++) {
                                jsonValues.add(locationDetails.getJSONObject(i));
                            }
                            // Case-insensitive sort on "name", so "adam" comes before "Bob". A
                            // JSONException leaves the unread value as an empty string, so such a
                            // row compares as blank.
                            Collections.sort(jsonValues, new Comparator<JSONObject>() {
                                @Override
                                public int compare(JSONObject a, JSONObject b) {
                                    String valA = new String();
                                    String valB = new String();
                                    try {
                                        valA = (String) a.get("name");
                                        valB = (String) b.get("name");
                                    } catch (JSONException e) {
                                    }
                                    return valA.toLowerCase().compareTo(valB.toLowerCase());
                                }
                            });
                            for (int i = 0; i < locationDetails.length(); i++) {
                                tempArray.put(jsonValues.get(i));
                            }
                            String usersString = "";
                            for (int i = 0; i < locationDetails.length(); i++) {
                                JSONObject userJson = tempArray.getJSONObject(i);
                                // Rows with an empty uid are skipped. They add nothing to the
                                // lists, the uid string or the visible name summary.
                                if (!userJson.getString("uid").isEmpty()) {
                                    SelectableItem userItem = new SelectableItem();
                                    userItem.id = userJson.getString("uid");
                                    userItem.name = userJson.getString("name");
                                    // code is set to the name as well, so filterUsers' search,
                                    // which matches on code, finds users by name.
                                    userItem.code = userJson.getString("name");
                                    userItem.division = userJson.getString("division_id");
                                    // lastAutoNo becomes the comma-joined uids of all kept rows,
                                    // e.g. "12,40,57", with no leading comma.
                                    if (lastAutoNo.equalsIgnoreCase("")) {
                                        lastAutoNo = userJson.getString("uid");
                                    } else {
                                        lastAutoNo = lastAutoNo + "," + userJson.getString("uid");
                                    }
                                    if (usersString.equalsIgnoreCase("")) {
                                        usersString = userJson.getString("name");
                                    } else {
                                        usersString = usersString + "<br>" + userJson.getString("name");
                                    }
                                    // Without full division rights, a user is listed only when
                                    // their division id is among the uAccessControl ids. With
                                    // "3,7" stored, a user in division 7 is kept and one in
                                    // division 9 is dropped.
                                    if (!prefs.getBoolean("isfulldivisionright", false)) {
                                        // If have right but not full access, add all division right to a ArrayList
                                        ArrayList<String> divisionRightList = new ArrayList<>();
                                        String[] accessControlStr = prefs.getString("uAccessControl", "").split(",");
                                        for (int j = 0; j < accessControlStr.length; j++) {
                                            divisionRightList.add(accessControlStr[j]);
                                        }
                                        if (divisionRightList.contains(userItem.division)) {
                                            // The current user goes first
                                            if (userItem.id.equalsIgnoreCase(prefs.getString("companyuserid", ""))) {
                                                allCheckpoints2.add(0, userItem);
                                                assignedUsers.add(0, userItem);
                                                cachedUsers.add(0, userItem);
                                            } else {
                                                allCheckpoints2.add(userItem);
                                                assignedUsers.add(userItem);
                                                cachedUsers.add(userItem);
                                            }
                                        }
                                    } else {
                                        // Add whole list
                                        if (userItem.id.equalsIgnoreCase(prefs.getString("companyuserid", ""))) {
                                            allCheckpoints2.add(0, userItem);
                                            assignedUsers.add(0, userItem);
                                            cachedUsers.add(0, userItem);
                                        } else {
                                            allCheckpoints2.add(userItem);
                                            assignedUsers.add(userItem);
                                            cachedUsers.add(userItem);
                                        }
                                    }
                                }
                            }
                            assignedTextView.setText(Html.fromHtml("<font color='#333333'>" + usersString + "</font>"));
                            float density = getContext().getResources().getDisplayMetrics().density;
                            int topMargin = (int) (15 * density + 0.5f);
                            int size = (int) (20 * density + 0.5f);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
                            if (isRightToLeft) {
                                layoutParams.setMargins(size, topMargin, 0, 0);
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                            } else {
                                layoutParams.setMargins(0, topMargin, size, 0);
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            }
                            arrowImage.setLayoutParams(layoutParams);
                            assignedTextView.setVisibility(View.VISIBLE);
                            refreshRemovableUsers();
                        } else if (currentGroup.equalsIgnoreCase("division")) {
                            // Division branch. The local allDivisionIds and checkedDivisionIds
                            // strings shadow the fields of the same names; the fields are reached
                            // through WifiCheckpointFragment.this below.
                            allDivisionItems = new ArrayList<>();
                            String allDivisionIds = "";
                            String checkedDivisionIds ="";
                            for (int i = 0; i < locationDetails.length(); i++) {
                                JSONObject divisionJson = locationDetails.getJSONObject(i);
                                FiveFieldEntry divisionInfo = new FiveFieldEntry();
                                divisionInfo.first = divisionJson.getString("ID");
                                divisionInfo.second = divisionJson.getString("ParentID");
                                divisionInfo.third = divisionJson.getString("Division");
                                allDivisionItems.add(divisionInfo);
                                // Every division marked "yes" goes into the local allDivisionIds
                                // string. It also goes into checkedDivisionIds when its id appears
                                // in the stored divisionlist. Both strings end with a trailing
                                // comma.
                                if (divisionJson.getString("selected").equalsIgnoreCase("yes")) {
                                    String[] accessDivisions = prefs.getString("divisionlist", "").split(",");
                                    for (int k = 0; k < accessDivisions.length; k++) {
                                        if (divisionJson.getString("ID").equalsIgnoreCase(accessDivisions[k])) {
                                            checkedDivisionIds = checkedDivisionIds + divisionJson.getString("ID") + ",";
                                        }
                                    }
                                    allDivisionIds = allDivisionIds + divisionJson.getString("ID") + ",";
                                }
                            }
                            JSONArray tempArray = new JSONArray();
                            // Users arrive grouped per division under DivisionUserList and are
                            // flattened into a single array before sorting.
                            JSONArray userDivisionList = checkpointData.getJSONArray("DivisionUserList");
                            ArrayList<SelectableItem> divisionUsers = new ArrayList<>();
                            for (int i = 0; i < userDivisionList.length(); i++) {
                                JSONObject divisionUsers2 = userDivisionList.getJSONObject(i);
                                JSONArray usersArray = divisionUsers2.getJSONArray("UserList");
                                for (int j = 0; j < usersArray.length(); j++) {
                                    tempArray.put(usersArray.getJSONObject(j));
                                }
                            }

                            // Start sorting to A-Z
                            JSONArray finalJsonArray = new JSONArray();
                            List<JSONObject> jsonValues = new ArrayList<JSONObject>();
                            for (int i = 0; i < tempArray.length(); i++) {
                                jsonValues.add(tempArray.getJSONObject(i));
                            }
                            // Sorting uses the capitalised "Name" key here, unlike the user
                            // branch's "name".
                            Collections.sort(jsonValues, new Comparator<JSONObject>() {
                                @Override
                                public int compare(JSONObject a, JSONObject b) {
                                    String valA = new String();
                                    String valB = new String();
                                    try {
                                        valA = (String) a.get("Name");
                                        valB = (String) b.get("Name");
                                    } catch (JSONException e) {
                                    }
                                    return valA.toLowerCase().compareTo(valB.toLowerCase());
                                }
                            });
                            for (int i = 0; i < tempArray.length(); i++) {
                                finalJsonArray.put(jsonValues.get(i));
                            }
                            for (int i = 0; i < finalJsonArray.length(); i++) {
                                SelectableItem userItem = new SelectableItem();
                                userItem.id = finalJsonArray.getJSONObject(i).getString("UID");
                                userItem.userId = finalJsonArray.getJSONObject(i).getString("User_ID");
                                userItem.name = finalJsonArray.getJSONObject(i).getString("Name");
                                userItem.division = finalJsonArray.getJSONObject(i).getString("Division");
                                divisionUsers.add(userItem);
                            }
                            // An empty allDivisionIds means the server marked no division as
                            // selected, which leads to the "(0)" layout further down.
                            if (!allDivisionIds.equalsIgnoreCase("")) {
                                if (checkedDivisionIds.equalsIgnoreCase("") && allDivisionIds.equalsIgnoreCase("")) {
                                    // None of the divisions are found
                                    cachedSelectAll = false;
                                } else {
                                    // split drops trailing empty strings, so "3,7," gives
                                    // ["3","7"]. hasEnoughDivisions then compares that count with
                                    // the stored division list's length.
                                    String[] checkedDivisionArray = checkedDivisionIds.split(",");
                                    cachedSelectAll = hasEnoughDivisions(checkedDivisionArray);
                                    for (int i = 0; i < checkedDivisionArray.length; i++) {
                                        checkedDivisionIds2.add(checkedDivisionArray[i]);
                                    }
                                    String[] allDevisionArray = allDivisionIds.split(",");
                                    // Adding all division to a list for future comparison
                                    for (int i = 0; i < allDevisionArray.length; i++) {
                                        WifiCheckpointFragment.this.allDivisionIds.add(allDevisionArray[i]);
                                    }
                                }
                                // The trailing comma is cut before the ids go to the summary:
                                // "3,7," becomes "3,7".
                                allDivisionIds = allDivisionIds.substring(0, allDivisionIds.length() - 1);
                                // The detail text lists each selected division's name with its
                                // user count and the ids of the users in it, rendered as HTML.
                                assignedTextView.setText(Html.fromHtml("" + buildUserSummaryHtml(allDivisionIds, divisionUsers)));
                                float density = getContext().getResources().getDisplayMetrics().density;
                                int topMargin = (int) (15 * density + 0.5f);
                                int size = (int) (20 * density + 0.5f);
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
                                if (isRightToLeft) {
                                    layoutParams.setMargins(size, topMargin, 0, 0);
                                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                                } else {
                                    layoutParams.setMargins(0, topMargin, size, 0);
                                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                }
                                arrowImage.setLayoutParams(layoutParams);
                                countTextView.setText(langPrefs.getString("userassigned", getResources().getString(R.string.userassigned)));
                                assignedTextView.setVisibility(View.VISIBLE);
                            } else {
                                // No any divisions are selected
                                WifiCheckpointFragment.this.checkedDivisionIds2.clear();
                                WifiCheckpointFragment.this.allDivisionIds.clear();
                                cachedSelectAll = false;
                                countTextView.setText(langPrefs.getString("userassigned", getResources().getString(R.string.userassigned)) + " (0)");
                                assignedTextView.setText("");
                                assignedTextView.setVisibility(View.GONE);
                                float density = getContext().getResources().getDisplayMetrics().density;
                                int topMargin = (int) (5 * density + 0.5f);
                                int size = (int) (20 * density + 0.5f);
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
                                if (isRightToLeft) {
                                    layoutParams.setMargins(size, topMargin, 0, 0);
                                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                                } else {
                                    layoutParams.setMargins(0, topMargin, size, 0);
                                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                }
                                arrowImage.setLayoutParams(layoutParams);
                            }
                        }
                        // The toolbar switches to detail mode only after the whole reply parses.
                        // On a JSONException these steps are skipped and the catch hides the
                        // loading indicator.
                        mainActivity.contentMenuIcon.setImageResource(R.drawable.ic_back);
                        MainActivity.contentOptionButton.setVisibility(View.GONE);
                        mainActivity.onOffSwitch.setVisibility(View.VISIBLE);
                        checkpointLayout.setVisibility(View.GONE);
                        contentView.setVisibility(View.VISIBLE);
                        mainActivity.contentTitleView.setText(langPrefs.getString("wificheckpointdetails", getResources().getString(R.string.wificheckpointdetails)));
                        showLoading(false);
                    } catch (JSONException e) {
                        e.getMessage();
                        showLoading(false);
                    }
                    // This runs after both a parsed reply and a JSON failure, so the list and
                    // switch are enabled again either way.
                    finishDetailsLoading();
                }

                @Override
                public void onError(String errorMessage) {
                    // A timeout or error offers a retry that reloads this same checkpoint, using
                    // wifiSettingAutoNo and currentGroup.
                    handleServerResponse(errorMessage, "ClockingV2/WifiClocking/GetWifiCheckpointUserDivision");
                }

                @Override
                public void onCancel() {
                }
            });
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    /**
     * The order matters. initComponents loads the preferences and helpers that loadStrings and
     * bindViews read. bindViews creates the views that loadAccessRights' checkpoint load fills.
     * The static selections are then cleared because they outlive earlier instances.
     */
    private void setupWifiCheckpointView() {
        initComponents();
        loadStrings();
        bindViews(rootView);
        loadAccessRights();
        selectedUserIds = new ArrayList<>();
        checkpointTypeList = new ArrayList<>();
        selectedCount2 = 0;
        // The toolbar's shared option button becomes the "+" add button. updateSubmitButton treats
        // the plus icon as meaning the list screen, where the button is always enabled.
        MainActivity.contentOptionButton.setImageResource(R.drawable.icn_plus);
        MainActivity.contentOptionButton.setVisibility(View.VISIBLE);
        MainActivity.contentOptionButton.setClickable(true);
        MainActivity.contentOptionButton.setEnabled(true);
        MainActivity.contentOptionButton.setAlpha(1f);
    }


    /**
     * Handles a tap on the access point row. The refresh icon tells whether the checkpoint already
     * has an SSID: the gray refresh icon is set when it does and the add icon when it doesn't.
     * Then one of three Wi-Fi states — off, on but not connected, or connected — picks the dialog
     * to show.
     */
    private void checkWifiConnection() {
        // Initialize WifiManager
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        boolean isDisabledIcon;


        if (Build.VERSION.SDK_INT >= 21) {
            // Drawables are compared by constant state, which identical resources share. API 21
            // and later use Context.getDrawable; older versions use Resources.getDrawable.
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

            msg = msg.replaceFirst("%@", "<font color = '#007AFF'>" + checkpointNameText.getText().toString() + "</font>");
            msg = msg.replaceFirst("%@", "<font color = '#007AFF'>" + ssidText.getText().toString() + "</font>");
            // A registered checkpoint with Wi-Fi off can only be confirmed as the reset dialog:
            // "true" sends action 5 with empty SSID and MAC, anything else sends the reset action
            // 3.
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
                // If not the refresh icon, show WiFi off dialog and option to turn on WiFi
                ClockingRemarkDialog.ChoiceListener choiceListener = new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        dialogHelper.dismiss();
                        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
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
            // Wi-Fi is on but not joined to a network, so there are no details to record.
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
                    dialogHelper.showSingleButton(alertLabel, msg2, ClockingRemarkDialog.TYPE_WIFI_OFF, new ClockingRemarkDialog.ConfirmCallback(){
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
                // Only a finished connection is used. In any other supplicant state the method
                // shows no dialog at all.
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
                                // For a registered checkpoint on a live connection, confirming
                                // stores the current SSID and BSSID (action 5). Declining resets
                                // the checkpoint's access point (action 3).
                                if (answer.equalsIgnoreCase("true")) {
                                    notifyWifiResult(5, checkpointNameText.getText().toString(), ssid.replace("\"", ""), bssid, "", "", -1, 0);

                                } else {
                                    notifyWifiResult(3, checkpointNameText.getText().toString(), "", "", "", "", -1, 0);

                                }
                            }
                        };
                        dialogHelper.showWifiAssignDialog(title, msg, ssid, bssid, ClockingRemarkDialog.TYPE_YES_NO, listener);

                    } else {
                        // For a checkpoint without an SSID, the summary dialog offers to bind the
                        // connected network. A positive answer sends action 5; cancelling only
                        // resets the flags.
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
     * Compares counts only: true when at least as many codes are given as the stored divisionlist
     * holds. With divisionlist "3,7,9", ["3","7"] gives false and ["3","7","9"] gives true. An
     * empty divisionlist counts as zero entries, so any input gives true. Each stored entry goes
     * through Integer.parseInt, so a non-numeric entry throws NumberFormatException.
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
     * Case-insensitive membership test on deselectedUserUids. It returns false when the uid is
     * already listed, so updateSelection can use it to keep each id once.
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
     * Removes whole entries equal to id, ignoring case, by rebuilding the list from its toString
     * form. For ["12","1","5"] and id "1", the text "12, 1, 5" splits into parts and ["12","5"] is
     * kept. A one-element list that matches is simply cleared. An id that isn't present leaves the
     * list unchanged.
     */
    private void removeDivisionId(String id) {
        String original = selectedDivisionIds.toString()
                .replace("[", "")
                .replace("]", "")
                .trim();

        for (int i = 0; i < selectedDivisionIds.size(); i++) {
            if (selectedDivisionIds.get(i).equalsIgnoreCase(id)) {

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
     * Clears every selection, search and counter on the assignment page and rebinds the assigned
     * list unticked. It runs when a checkpoint is opened, after each successful save and when the
     * user page is left. allDivisionIds2 is re-seeded from the current rights string so later org
     * selections can fall back to it.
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
        // fullDivisionRight goes back to the stored flag, undoing any narrowing made on the org
        // page.
        fullDivisionRight = prefs.getBoolean("isfulldivisionright", false);

        // Clear and reset checked division IDs/names
        checkedDivisionIds2.clear();
        checkedDivisionIds.clear();
        // The tree controllers exist only after their org page has been opened once, hence the
        // null checks before re-checking them.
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

        // Each SearchView is emptied without submitting (false), left expanded, and unfocused so
        // the keyboard doesn't open.
        userSearchView.setQuery("", false);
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
        // The rebuilt adapter covers cachedUsers, the full list, so any search or org filtering of
        // the assigned tab is dropped as well.
        assignedAdapter = new MemoUserListAdapter(context, cachedUsers, isRightToLeft, this, true);
        assignedUserListView.setAdapter(assignedAdapter);
        assignedAdapter.notifyDataSetChanged();
    }

    /**
     * Builds an HTML summary of users per division. Each id in code becomes ",<>id<>" followed by
     * the ids of users in that division joined by "<br>". For code "3,7" with two users in 3, the
     * text splits on ",<>" into "3<>u1<br>u2<br>" and "7<>". These render as "Name3
     * (2)<br>u1<br>u2<br>" and "Name7 (0)<br>". trimLastFour then removes the final "<br>".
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
                // Matching is on the user's division field, ignoring case. Every user in a
                // division is appended, and the user's id, not the name, is what gets listed.
                if (users.division.equalsIgnoreCase(checkedIdsArray[j])) {
                    divisionID += users.id + "<br>";

                }
            }
            allUserSummary += divisionID;
        }

        DivisionUsers = allUserSummary.split(",<>");

        for (int i = 0; i < DivisionUsers.length; i++) {

            // The empty piece before the first ",<>" splits to [""] and is skipped. A division
            // without users ends as "id<>", whose trailing empty part split drops, leaving a
            // single element.
            StoredDivisionUsers = DivisionUsers[i].split("<>");

            if (StoredDivisionUsers.length > 1) {
                for (int j = 0; j < StoredDivisionUsers.length; j++) {
                    if (j == 0) {
                        trimUsers += "<font color='#7F7F7F'>" + getDivisionName(StoredDivisionUsers[j]) + "</font>";
                    } else {
                        String[] users = StoredDivisionUsers[j].split("<br>");
                        // The count comes from splitting on "<br>". Trailing empties are dropped,
                        // so "u1<br>u2<br>" counts 2.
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
     * Converts dp to pixels using the display metrics, so 80dp at density 2.0 is 160px. The float
     * result is truncated by the cast.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics());

    }

    /**
     * Linear lookup of a division's name (third field) by its id (first field), ignoring case. It
     * returns "" when the id isn't among allDivisionItems.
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
     * Asks the server to expand the current selection into concrete users. It sends the select-all
     * flag, the individually picked and unpicked UIDs and the selected division ids. The UIDs
     * returned become selectedUserIds, the ticked assigned rows become checkpointTypeList, and
     * saveUserMembers then stores both. Errors offer a retry of the user-list load.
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
                        // The reply is a top-level array: element 0 carries the totals
                        // (loadUserList reads TotalCount there), and element 1 holds the user
                        // rows.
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


                            // Each returned UserUID is collected in reply order. This list
                            // replaces any earlier one and becomes the SelectList of the save.
                            selectedUserIds.add(responseArray.getJSONObject(i).getString("UserUID"));

                        }

                        // Initialize the list
                        checkpointTypeList = new ArrayList<>();

                        // Collects the ids of the checkpoints whose selected flag is set, before
                        // saveUserMembers runs.
                        for (int i = 0; i < allCheckpoints2.size(); i++) {
                            SelectableItem checkpoint = allCheckpoints2.get(i);
                            if (checkpoint.selected) {
                                checkpointTypeList.add(checkpoint.id);
                            }
                        }

                        // Saving only starts after both lists are ready. A JSON failure here stops
                        // the chain and just hides the loading indicator.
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
     * Returns a division name (third field) for a division id. It searches the first non-empty of
     * three tree caches: the division tab's, then the user org page's, then the assigned org
     * page's. It returns "" when nothing matches.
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

    // Offers to retry the request identified by url after it timed out.
    private void handleServerResponse(String response, String url) {
        // Each branch offers a retry dialog for one endpoint. Declining hides the loading
        // indicator; accepting resends from fields saved by the original call: the checkpoint
        // list, the last notifyWifiResult arguments, the current user save, a user-list page, or
        // the open checkpoint's assignments.
        if (url.equalsIgnoreCase("ClockingV2/WifiClocking/GetWifiCheckpoint")) {
            dialogHelper.showRetryDialog(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    loadWifiCheckpoints();
                }

                @Override
                public void onCancel() {
                    dialogHelper.dismiss();
                    showLoading(false);
                }
            });
        } else if (url.equalsIgnoreCase("ClockingV2/WifiClocking/SetWifiCheckpoint")) {
            dialogHelper.showRetryDialog(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    // The replay uses the fields stored at the top of notifyWifiResult, so the
                    // same action and arguments go out again.
                    notifyWifiResult(actionCode, checkpointName2, checkpointSsid, checkpointBssid, checkPointName, checkpointNote, selectedId, checkedCount);
                }

                @Override
                public void onCancel() {
                    dialogHelper.dismiss();
                    showLoading(false);
                }
            });
        } else if (url.equalsIgnoreCase("ClockingV2/WifiClocking/SetWifiCheckpointUserDivision")) {
            dialogHelper.showRetryDialog(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    saveUserMembers(wifiSettingAutoNo);
                }

                @Override
                public void onCancel() {
                    dialogHelper.dismiss();
                    showLoading(false);
                }
            });
        } else if (url.equalsIgnoreCase("AttendanceV2/GetUserList")) {
            dialogHelper.showRetryDialog(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    // The worker thread immediately posts back to the UI thread, so loadUserList
                    // runs on the main thread as it does elsewhere.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadUserList();
                                }
                            });
                        }
                    }).start();
                }

                @Override
                public void onCancel() {
                    dialogHelper.dismiss();
                    showLoading(false);
                }
            });
        } else if (url.equalsIgnoreCase("ClockingV2/WifiClocking/GetWifiCheckpointUserDivision")) {
            dialogHelper.showRetryDialog(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    loadCheckpointUsers(wifiSettingAutoNo, currentGroup);
                }

                @Override
                public void onCancel() {
                    dialogHelper.dismiss();
                    showLoading(false);
                }
            });
        }
    }

    /**
     * Configures swipe-to-delete on the checkpoint list. Right-to-left layouts swipe in the
     * opposite direction, and pull-to-refresh is paused while a swipe is in progress.
     */
    private void setupSwipeMenu() {
        // Set swipe direction based on language
        if (isRightToLeft) {
            listView.setSwipeDirection(-1);
        } else {
            listView.setSwipeDirection(1);
        }

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(120, 188, 226)));
                deleteItem.setWidth(dpToPx(80));
                deleteItem.setIcon(R.drawable.ic_delete30);
                menu.addMenuItem(deleteItem);
            }
        };

        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only menu item, delete. The row comes from the filtered list
                // during a search, because positions then refer to the filtered adapter.
                if (index == 0) {
                    Checkpoint checkpoint;
                    if (isFiltering) {
                        checkpoint = filteredCheckpoints.get(position);
                    } else {
                        checkpoint = allCheckpoints.get(position);
                    }
                    // The auto number and the last-update stamp are passed in this order. The
                    // dialog forwards them as the delete action's WifiCheckpointAutoNo and
                    // LastUpdateDateTime.
                    showDeleteCheckpointDialog(checkpoint.autoNo, checkpoint.lastUpdate, checkpoint.name, checkpoint.ssid);
                }
                return true;
            }
        });

        listView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
            }

            @Override
            public void onMenuClose(int position) {
            }
        });

        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeEnd(int position) {
                refreshLayout.setEnabled(true);
            }

            @Override
            public void onSwipeStart(int position) {
                // Pull-to-refresh is disabled when a swipe starts and re-enabled when it ends, so
                // the swipe isn't taken as a pull.
                refreshLayout.setEnabled(false);
            }
        });
    }

    /**
     * Must run first. It captures the hosting MainActivity and builds the helpers and preference
     * handles that every other setup step reads.
     */
    private void initComponents() {
        context = getActivity();
        ((MainActivity) getActivity()).storeScreenKey("beaconNFC", getTag());
        mainActivity = (MainActivity) getActivity();

        // The fragment is its own working-location callback, so WorkingLocationLoader reports back
        // through onLocationsLoaded.
        callback = this;

        locationLoader = new WorkingLocationLoader(context, getActivity());
        apiClient = new ServerConnector(context, getActivity());

        prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        langPrefs = context.getApplicationContext().getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        dialogHelper = new com.pelvedor.timetecandroid.general.ClockingRemarkDialog(getActivity());

        companyId = prefs.getString("companyid", "");
        username = prefs.getString("username", "");
        md5Password = prefs.getString("password", "");
        prefs.getString("mobileid", "");
        language = prefs.getString("language", "en");

        accessList = new ArrayList<>();
        divisionItems = new ArrayList<>();
        assignedOrgNodes = new ArrayList<>();

        // Arabic and Persian switch on the right-to-left layouts, swipe direction and icon
        // placement.
        if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
            isRightToLeft = true;
        } else {
            isRightToLeft = false;
        }
    }

    /**
     * Runs only when "issystemrole" is set. Each role's division ids from the "listsystemrole" JSON are appended
     * to accessControlIds with a comma before each one after the first, so roles 3 and 7 give
     * "3,7". The list starts empty on each view creation.
     */
    private void loadAccessRights() {
        if (prefs.getBoolean("issystemrole", false)) {
            Gson jsonParser = new Gson();
            Type type = new TypeToken<List<SystemRole>>() {
            }.getType();
            List<SystemRole> systemRoles = new ArrayList<>();
            systemRoles = jsonParser.fromJson(prefs.getString("listsystemrole", ""), type);

            accessControlIds = "";
            for (int i = 0; i < systemRoles.size(); i++) {
                // The second test is always true inside this loop; only the emptiness check
                // decides whether a comma goes first.
                if (!accessControlIds.isEmpty() && i != systemRoles.size()) {
                    accessControlIds = accessControlIds + ",";
                }
                accessControlIds = accessControlIds + systemRoles.get(i).divisionId;
            }

            // Stored as uAccessControl, which loadCheckpointUsers uses to limit which assigned
            // users are shown.
            prefs.edit().putString("uAccessControl", accessControlIds).apply();

            // Once the user has narrowed divisions on the org page, the role-based list no longer
            // replaces that narrowed rights string.
            if (!isAccessCustomized) {
                accessControlCache = accessControlIds;
            }
        }

        // Both branches leave fullDivisionRight equal to the stored full-division flag.
        if (prefs.getBoolean("isfulldivisionright", false)) {
            fullDivisionRight = true;
        } else {
            fullDivisionRight = prefs.getBoolean("isfulldivisionright", false);
        }

        // Loading the checkpoint list here is what fills the first screen once the views are
        // bound.
        loadWifiCheckpoints();
    }

    /**
     * Each label is read from the language preferences under its key, falling back to the bundled
     * string resource when the key is absent.
     */
    private void loadStrings() {
        errorText = langPrefs.getString("error", getResources().getString(R.string.error));
        timeoutTitle = langPrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
        timeoutMessage = langPrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));
        langPrefs.getString("msg_selectcheckpointtoregister", getResources().getString(R.string.msg_selectcheckpointtoregister));
        searchHint = langPrefs.getString("search", getResources().getString(R.string.search));
        allLabel = langPrefs.getString("all", getResources().getString(R.string.all));
        alertLabel = langPrefs.getString("alert", getResources().getString(R.string.alert));
        locationOffMessage = langPrefs.getString("isoff_location", getResources().getString(R.string.isoff_location));
        gpsMessage = langPrefs.getString("msg_turnon_gps", getResources().getString(R.string.msg_turnon_gps));
        wifiDialogTitle = langPrefs.getString("wificreate", getResources().getString(R.string.wificreate));
        wifiDialogMessage = langPrefs.getString("wificreatedesc", getResources().getString(R.string.wificreatedesc));
        footerText = langPrefs.getString("loading", getResources().getString(R.string.loading));
        defaultButtonText = langPrefs.getString("orgstructure", getResources().getString(R.string.orgstructure));
        emptyMessage = langPrefs.getString("no_workinglocation_found", getResources().getString(R.string.noworkinglocationfound));
        workingLocationTitle = langPrefs.getString("workinglocation", getResources().getString(R.string.workinglocation));
    }

    /**
     * Binds the views of the checkpoint screen and sets their listeners.
     */
    private void bindViews(View view) {


        //***************checkpoint layout*********************//
        checkpointLayout = (LinearLayout) rootView.findViewById(R.id.ll_wifi);

        LinearLayout emptyListLayout = (LinearLayout) rootView.findViewById(R.id.ll_emptylist);

        emptyText = (TextView) rootView.findViewById(R.id.tv_nolisting);
        emptyText.setText(langPrefs.getString("msg_emptycheckpoint",getResources().getString(R.string.nocheckpoint_msg)));

        emptyContainer = (LinearLayout) rootView.findViewById(R.id.ll_nocheckpoint);

        noCheckpointText = (TextView) rootView.findViewById(R.id.tv_nocheckpoint);
        noCheckpointText.setText(langPrefs.getString("nocheckpointyet", getResources().getString(R.string.nocheckpointyet)));

        //***************search layout*********************//
        searchView = (SearchView) rootView.findViewById(R.id.sv_wifi);
        searchView.setQuery("",false);
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setFocusable(false);
        // Closing the search restores the full list. filteredCheckpoints becomes a shallow copy of
        // allCheckpoints, filtering is switched off and pull-to-refresh is re-enabled.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                refreshLayout.setEnabled(true);
                searchView.setEnabled(true);
                if (filteredCheckpoints != null && filteredCheckpoints.size() > 0){
                    filteredCheckpoints.clear();
                }
                filteredCheckpoints = (ArrayList<Checkpoint>) allCheckpoints.clone();
                isFiltering = false;

                if (filteredCheckpoints != null && filteredCheckpoints.size() > 0){

                    hasLoaded = false;

                    listAdapter = new WifiListAdapter(context, filteredCheckpoints,WifiCheckpointFragment.this);
                    listView.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();

                    noResultsLayout.setVisibility(View.GONE);
                }
                return false;
            }
        });
        searchView.setQueryHint(searchHint);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {

                // The worker thread only posts back to the UI thread, where the trimmed query
                // filters the list and the keyboard is hidden. Blank queries are ignored.
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                if (query.trim().length() > 0)
                                {
                                    hasLoaded = true;

                                    // Leading and trailing whitespace is stripped, so "  hall "
                                    // searches for "hall".
                                    String newQuery = query.replaceAll("^\\s+","").replaceAll("\\s+$","");
                                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputManager.hideSoftInputFromWindow(searchView.getApplicationWindowToken(), 0);

                                    searchView.clearFocus();
                                    filterCheckpoints(newQuery);

                                }
                            }
                        });
                    }
                });
                thread.start();

                return true;
            }

            @Override
            public boolean onQueryTextChange(String arg0) {
                return false;
            }

        });

        //***************checkpoint listview*********************//
        listView = (SwipeMenuListView) view.findViewById(R.id.lv_checkpointList);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.v_wifi_list);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is emptied and reloaded. The spinner is turned off straight away,
                // before the asynchronous reply arrives; loadWifiCheckpoints shows its own loading
                // indicator.
                refreshLayout.setRefreshing(true);

                if (allCheckpoints != null && allCheckpoints.size() > 0){
                    allCheckpoints.clear();
                }
                if (filteredCheckpoints != null && filteredCheckpoints.size() > 0){
                    filteredCheckpoints.clear();
                }

                allCheckpoints = new ArrayList<Checkpoint>();

                loadWifiCheckpoints();

                refreshLayout.setRefreshing(false);

            }
        });

        loadingIndicator = (AVLoadingIndicatorView) rootView.findViewById(R.id.avi_wifi);

        //***************no results found layout*********************//
        noResultsLayout = (LinearLayout) rootView.findViewById(R.id.ll_noresultfound);

        noResultsText = (TextView) rootView.findViewById(R.id.tv_noresultfound);
        noResultsText.setText(langPrefs.getString("noresultsfound", getResources().getString(R.string.noresultsfound)));

        addCheckpointButton = (Button) rootView.findViewById(R.id.btn_addnewcheckpoint);
        addCheckpointButton.setText(langPrefs.getString("addnow", getResources().getString(R.string.addnow)));
        addCheckpointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On API 27 and later the connected network's SSID and BSSID are only readable
                // with location permission, so the permission and location checks run first and
                // continue into fetchWifiAndLocate.
                actionMode = "add";//identify action add or reset
                if (Build.VERSION.SDK_INT >= 27) {
                    requestLocationPermission("add");
                    return;
                }
                fetchWifiAndLocate();

            }
        });

        //***************checkpoint details*********************//
        if (isRightToLeft) {
            contentView = (LinearLayout) rootView.findViewById(R.id.v_wifi_details_ar);
        } else {
            contentView = (LinearLayout) rootView.findViewById(R.id.v_wifi_details);
        }

        // All detail-screen views are looked up inside contentView, so the left-to-right or
        // right-to-left variant chosen above supplies them.
        checkpointNameRow = (RelativeLayout) contentView.findViewById(R.id.rl_checkpointname);
        adjustmentRow = (RelativeLayout) contentView.findViewById(R.id.rl_workinglocation);
        accessPointRow = (RelativeLayout) contentView.findViewById(R.id.rl_accesspoint);
        rowWorkingLocation = (RelativeLayout) contentView.findViewById(R.id.rl_user);

        checkpointTitleText = (TextView) contentView.findViewById(R.id.tv_checkpoint_title);
        checkpointTitleText.setText(langPrefs.getString("checkpoint", getResources().getString(R.string.checkpoint)));
        checkpointNameText = (TextView) contentView.findViewById(R.id.tv_checkpoint_name);

        accessPointTitleText = (TextView) contentView.findViewById(R.id.tv_accesspoint_title);
        accessPointTitleText.setText(langPrefs.getString("accesspoint", getResources().getString(R.string.accesspoint)));

        ssidText = (TextView) contentView.findViewById(R.id.tv_accesspoint_name);
        macText = (TextView) contentView.findViewById(R.id.tv_macaddress);

        countTextView = (TextView) contentView.findViewById(R.id.tv_user_title);
        countTextView.setText(langPrefs.getString("userassigned", getResources().getString(R.string.userassigned)));
        assignedTextView = (TextView) contentView.findViewById(R.id.tv_user);


        workingLocationTitleText = (TextView) contentView.findViewById(R.id.tv_workinglocation_title);
        workingLocationTitleText.setText(langPrefs.getString("workinglocation", getResources().getString(R.string.workinglocation)));
        workingLocationText = (TextView) contentView.findViewById(R.id.tv_workinglocation);

        ImageView iv_rename = (ImageView) contentView.findViewById(R.id.iv_rename);
        refreshIcon = (ImageView) contentView.findViewById(R.id.iv_reset);
        arrowImage = (ImageView) contentView.findViewById(R.id.iv_useradd);

        //***************user checkpoint assigned listview*********************//
        listContainer = (LinearLayout) contentView.findViewById(R.id.v_selectUser);
        detailContainer = (LinearLayout) contentView.findViewById(R.id.ll_wifi_content);

        emptyLayout = (LinearLayout) contentView.findViewById(R.id.ll_noresultfound_userlist);

        noWifiText = (TextView) contentView.findViewById(R.id.tv_noresultfound_userlist);
        noWifiText.setText(langPrefs.getString("noresultsfound", getResources().getString(R.string.noresultsfound)));

        adjustmentRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // While working locations are enabled, the list is fetched and onLocationsLoaded
                // shows it. When they are all off, only removing an existing location is offered,
                // or a note is shown when there is none.
                if (!prefs.getBoolean("isAllWorkingLocationOff", false)){
                    locationLoader.loadWorkingLocations(callback, 0);
                } else {

                    if (hasUnassign) {
                        final List<String> items = new ArrayList<>();
                        items.add(langPrefs.getString("unassign", getResources().getString(R.string.unassign)));
                        dialogHelper.showListDialog(checkPointName, items, true,
                                new ClockingRemarkDialog.ItemSelectCallback() {
                                    @Override
                                    public int onItemSelected(int index) {
                                        selectedId = -1;
                                        searchText = "";
                                        hasUnassign = false;

                                        // Action 7 with selectedId -1 clears the working location,
                                        // using the stored auto number and last-update stamp.
                                        notifyWifiResult(7, "", "", "", checkpointName2, currentKey, selectedId, 0);

                                        return index;
                                    }

                                    @Override
                                    public void onCancel() {
                                    }

                                });

                    } else {
                        dialogHelper.showConfirmDialog(checkPointName, workingLocationTitle,
                                ClockingRemarkDialog.DEFAULT_ICON, new ClockingRemarkDialog.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        dialogHelper.dismiss();
                                    }
                                });
                    }

                }
            }
        });

        checkpointNameRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String checkpointTitle = langPrefs.getString("renamecheckpoint", getResources().getString(R.string.renamecheckpoint));
                String hint = langPrefs.getString("checkpointnewname", getResources().getString(R.string.checkpointnewname));
                // The rename dialog starts with the current name, and the entered text is sent as
                // action 2.
                dialogHelper.showTextInputDialog(checkpointTitle, hint, checkpointNameText.getText().toString(), ClockingRemarkDialog.TYPE_YES_NO,
                        new ClockingRemarkDialog.TextChoiceListener() {
                            @Override
                            public void onTextEntered(String text) {
                                dialogHelper.dismiss();
                                notifyWifiResult(2, text, "", "", "", "", -1, 0);
                            }
                        });
            }
        });

        accessPointRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same permission gate as the add button, but it continues into
                // checkWifiConnection.
                actionMode = "reset";//identify action add or reset
                if (Build.VERSION.SDK_INT >= 27){
                    requestLocationPermission("reset");
                    return;
                }
                checkWifiConnection();

            }
        });

        // opens the user selection for this checkpoint
        rowWorkingLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Switches the detail screen to the assignment page. A user-type checkpoint opens
                // the unassigned-user tab and a division-type one opens the org tab, and the
                // division tree is set up after either.
                listContainer.setVisibility(View.VISIBLE);
                detailContainer.setVisibility(View.GONE);

                mainActivity.onOffSwitch.setVisibility(View.GONE);
                mainActivity.contentTitleView.setText(langPrefs.getString("manageusers", getResources().getString(R.string.manageusers)));
                MainActivity.contentOptionButton.setImageResource(R.drawable.icn_save);
                MainActivity.contentOptionButton.setVisibility(View.VISIBLE);

                if (currentGroup.equalsIgnoreCase("user")){
                    applyButton.performClick();
                } else {
                    confirmButton.performClick();
                }
                setupOrgStructure();

            }
        });

        //***************user listview*********************//
        userListView = (ListView) contentView.findViewById(R.id.lv_userlist);
        userListHeaderText = (TextView) contentView.findViewById(R.id.tv_header_userlist);
        userListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int lastVisibleIndex;
            private int totalCount;
            private int scrollState;

            // loads the next page once the list rests at its end
            private void checkLoadMore() {

                // Paging triggers when the last visible position reaches the item total (header
                // and footer included) and scrolling has stopped. For example, first 140 plus 12
                // visible equals a total of 152.
                if (lastVisibleIndex == totalCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                    if (!stopLoadMore) {

                        Thread thread = new Thread(new Runnable() {
                            public void run() {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Each page is 150 rows, matching the Limit sent by
                                        // loadUserList.
                                        offset += 150;
                                        loadUserList();

                                    }
                                });
                            }
                        });
                        thread.start();
                    }

                }
            }

            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // This block only reads the top position; the scroll bookkeeping below is what
                // paging relies on.
                if (userListView != null && userListView.getChildCount() > 0) {
                    boolean firstItemVisible = userListView.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = userListView.getChildAt(0).getTop() == 0;
                }
                lastVisibleIndex = firstVisibleItem + visibleItemCount;
                totalCount = totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                this.scrollState = scrollState;
                checkLoadMore();
            }

        });
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> listView, View view, int index, long itemId) {
                if (view == footerView) return; // the loading row below the users holds no user

                String.valueOf(index);
                SelectableItem item;

                // Outside a name search the list has a select-all header at position 0, so adapter
                // positions are one behind list positions. A name search removes the header, and
                // positions then line up.
                if (isDivisionSelectAll)
                    item = (SelectableItem) userAdapter.getItem(index);
                else
                    item = (SelectableItem) userAdapter.getItem(index - 1);


                String cd = item.id + " | " + item.code;

                // The order matters. Unticking records a user dropped from a selected division;
                // removeCheckpointSelection then updates that record and the count. select-all is
                // cleared, and toggleSelection updates the individual picks before the button
                // state is refreshed.
                item.toggleSelected();
                MemoUserListAdapter.UserHolder holder = (MemoUserListAdapter.UserHolder) view.getTag();
                holder.getCheckBox().setChecked(item.selected);

                if (!item.selected) {
                    addMatchingCheckpoint(item);
                }

                removeCheckpointSelection(item);
                divisionCheckBox.setChecked(false);
                toggleSelection(item);

                updateSubmitButton();
            }
        });

        userSearchView = (SearchView) view.findViewById(R.id.sv_userlist);
        userSearchView.setQueryHint(langPrefs.getString("search", getResources().getString(R.string.search)));
        userSearchView.setQuery("",false);
        userSearchView.setIconified(false);
        userSearchView.clearFocus();
        userSearchView.setFocusable(false);
        userSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                Thread thread2 = new Thread(new Runnable() {
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                // While a page is loading the close is ignored. Otherwise the list
                                // is emptied, the header removed and paging restarts from offset 0
                                // without a query.
                                if (!loading) {
                                    userListView.removeHeaderView(headerView);
                                    isDivisionSelectAll = false;
                                    selectedUsers.clear();

                                    userAdapter = new MemoUserListAdapter(context, selectedUsers, isRightToLeft, WifiCheckpointFragment.this, false);
                                    userListView.setAdapter(userAdapter);
                                    userAdapter.notifyDataSetChanged();
                                    if (footerView != null) {
                                        userListView.removeFooterView(footerView);
                                    }

                                    offset = 0;
                                    showLoading(true);

                                    loadUserList();
                                }
                            }
                        });
                    }
                });
                thread2.start();

                return false;
            }
        });
        userSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {

                Thread thread2 = new Thread(new Runnable() {
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                if (!loading) {
                                    userListView.removeHeaderView(headerView);
                                    // A non-blank query sets isDivisionSelectAll, which both
                                    // removes the header offset in row taps and makes loadUserList
                                    // send SearchByName.
                                    if (query.trim().length() > 0) {

                                        String newQuery = query.replaceAll("^\\s+", "").replaceAll("\\s+$", "");
                                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        inputManager.hideSoftInputFromWindow(userSearchView.getApplicationWindowToken(), 0);
                                        userSearchView.clearFocus();
                                        isDivisionSelectAll = true;

                                        searchQuery = newQuery;

                                        selectedUsers.clear();

                                        userAdapter = new MemoUserListAdapter(context, selectedUsers, isRightToLeft, WifiCheckpointFragment.this, false);
                                        userListView.setAdapter(userAdapter);
                                        userAdapter.notifyDataSetChanged();
                                        if (footerView != null) {
                                            userListView.removeFooterView(footerView);
                                        }

                                        offset = 0;
                                        showLoading(true);

                                        loadUserList();
                                    }
                                }

                            }
                        });
                    }
                });
                thread2.start();

                return true;
            }

            @Override
            public boolean onQueryTextChange(String arg0) {
                return false;
            }

        });
        //**************divisionSelect layout*****************//
        selectButton = (Button) contentView.findViewById(R.id.btn_select);
        // The save button is disabled first so it can't fire twice. The org tab saves divisions
        // through performButton; otherwise submitSelection saves users.
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MainActivity.contentOptionButton.setEnabled(false);
                MainActivity.contentOptionButton.setAlpha(0.5f);

                if (contentLayout.getVisibility() == View.VISIBLE){

                    performButton.performClick();

                } else {
                    submitSelection();
                }

            }
        });

        //**************no wifi layout*****************//
        noWifiLayout = (LinearLayout) rootView.findViewById(R.id.ll_nowifi);
        TextView noWifiMsg = (TextView) rootView.findViewById(R.id.tv_nowifi);

        //***************assigned user listview*********************//
        assignedEmptyLayout = (LinearLayout) contentView.findViewById(R.id.ll_noresultfound_assigneduserlist);
        noAssignedResultText = (TextView) contentView.findViewById(R.id.tv_noresultfound_assigneduserlist);
        noAssignedResultText.setText(langPrefs.getString("noresultsfound", getResources().getString(R.string.noresultsfound)));

        assignedUserListView = (ListView) contentView.findViewById(R.id.lv_assigneduserlist);
        assignedHeaderTextView = (TextView) contentView.findViewById(R.id.tv_header_assigneduserlist);

        assignedUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> listView, View view, int index, long itemId) {

                // Tapping a row clears select-all. index - 1 skips this list's header, and the row
                // is read from a fresh adapter over assignedUsers.
                assignedSelectAllCheckBox.setChecked(false);
                assignedAdapter = new MemoUserListAdapter(context, assignedUsers, isRightToLeft, WifiCheckpointFragment.this, true);
                SelectableItem item = (SelectableItem) assignedAdapter.getItem(index - 1);

                item.toggleSelected();
                MemoUserListAdapter.UserHolder holder = (MemoUserListAdapter.UserHolder) view.getTag();
                holder.getCheckBox().setChecked(item.selected);

                // selectedCount2 moves by one per tap and drives the "n selected" title.
                if (item.selected) {
                    selectedCount2++;
                } else {
                    selectedCount2--;
                }

                updateSelectedTitle();
                updateSubmitButton();
            }
        });

        // The assigned list's header is added once here. Its select-all row ticks or unticks every
        // shown row through applySearchSelection.
        assignedUserListHeader = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.assigneduserlist_header, assignedUserListView, false);
        assignedUserListView.addHeaderView(assignedUserListHeader, null, true);

        assignedSelectWrapper = (LinearLayout) contentView.findViewById(R.id.selectall_assigneduser);

        selectAllText = (TextView) contentView.findViewById(R.id.tv_select_all_assigneduser);
        assignedSelectAllCheckBox = (CheckBox) contentView.findViewById(R.id.cb_select_all_assigneduser);

        selectAllText.setText(langPrefs.getString("selectall", getResources().getString(R.string.selectall)));

        assignedSelectWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the wrapper toggles the checkbox by code, then applies the new state to
                // the shown rows.
                assignedSelectAllCheckBox.toggle();
                applySearchSelection();
                updateSubmitButton();
            }
        });
        assignedSelectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applySearchSelection();
                updateSubmitButton();
            }
        });

        divisionSearchView = (SearchView) view.findViewById(R.id.sv_assigneduserlist);
        divisionSearchView.setQueryHint(langPrefs.getString("search", getResources().getString(R.string.search)));
        divisionSearchView.setQuery("", false);
        divisionSearchView.setIconified(false);
        divisionSearchView.clearFocus();
        divisionSearchView.setFocusable(false);

        divisionSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {


                // Closing the search refilters the assigned list. It keeps the org-tree filter
                // when one was chosen, using the ids stored under selectedid_b, and otherwise
                // shows everyone.
                if (!assignedSearchFilterChanged) {
                    assignedSearchChanged = false;
                }

                assignedSearchActive = false;

                if (!assignedOrgChosen) {
                    filterUsers(MODE_USERS, "");
                } else if (assignedOrgChosen){
                    filterUsers(MODE_DIVISION, prefs.getString("selectedid_b", ""));
                }

                return false;
            }
        });
        divisionSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A non-empty submitted query marks the search active so filterUsers also applies
                // it. Only leading whitespace is removed here.
                if (query.length() > 0) {
                    assignedSearchActive = true;
                    assignedSearchChanged = true;
                }

                String newQuery = query.replaceAll("^\\s+","");
                filterUsers(MODE_USERS, newQuery);

                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }

        });


        assignedSelectButton = (Button) contentView.findViewById(R.id.btn_select_assigneduserlist);
        assignedSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSelection();
            }
        });
        userListLayout = (LinearLayout) contentView.findViewById(R.id.ll_userlist);
        assignedUserLayout = (LinearLayout) contentView.findViewById(R.id.ll_assigneduserlist);

        contentLayout = (LinearLayout) contentView.findViewById(R.id.ll_org_content);

        orgHeaderText = (TextView) contentView.findViewById(R.id.tv_header_org);

        orgHeaderText.setText(langPrefs.getString("msg_wificheckpointdivision", getResources().getString(R.string.msg_wificheckpointdivision)));

        applyButton = (Button) contentView.findViewById(R.id.btn_unassigned_userlist);
        addUserIcon = (ImageView) contentView.findViewById(R.id.iv_btnuseradd);

        assignedTabButton = (Button) contentView.findViewById(R.id.btn_assigned_userlist);
        assignedUserIcon = (ImageView) contentView.findViewById(R.id.iv_btnuserassigned);

        confirmButton = (Button) contentView.findViewById(R.id.btn_org);
        orgIcon = (ImageView) contentView.findViewById(R.id.iv_btnorg);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The three tab buttons share one visual scheme: the active tab gets the pressed
                // background and a white icon, the others plain ones. This tab shows the org
                // layout.
                applyButton.setBackgroundResource(R.drawable.btn_left_notselected);
                addUserIcon.setImageResource(R.drawable.icn_useradd);

                assignedTabButton.setBackgroundResource(R.drawable.btn_right_notselected);
                assignedUserIcon.setImageResource(R.drawable.icn_userassigned);

                confirmButton.setBackgroundResource(R.drawable.btn_left_pressed);
                orgIcon.setImageResource(R.drawable.icn_orgchart_white);
                MainActivity.contentOptionButton.setAlpha(1.0f);
                MainActivity.contentOptionButton.setEnabled(true);

                userListLayout.setVisibility(View.GONE);
                assignedUserLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                applyButton.setBackgroundResource(R.drawable.btn_left_pressed);
                addUserIcon.setImageResource(R.drawable.icn_useradd_white);

                assignedTabButton.setBackgroundResource(R.drawable.btn_right_notselected);
                assignedUserIcon.setImageResource(R.drawable.icn_userassigned);

                confirmButton.setBackgroundResource(R.drawable.btn_left_notselected);
                orgIcon.setImageResource(R.drawable.icn_orgchart);

                userListLayout.setVisibility(View.VISIBLE);
                assignedUserLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);

                // The unassigned tab loads its first page only when nothing is loaded yet, so
                // returning to it keeps earlier pages and ticks.
                if (selectedUsers.size() == 0){

                        // reload the user list when it is empty
                        Thread thread = new Thread(new Runnable() {
                            public void run() {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {

                                        showLoading(true);


                                        if (headerView != null) {

                                            userListView.removeHeaderView(headerView);
                                        }

                                        selectedUsers.clear();

                                        userAdapter = new MemoUserListAdapter(context, selectedUsers, isRightToLeft, WifiCheckpointFragment.this, false);
                                        userListView.setAdapter(userAdapter);

                                        offset = 0;
                                        loadUserList();
                                    }
                                });
                            }
                        });
                        thread.start();
                }
                updateSubmitButton();
                onUnassignedTabShown();
                MainActivity.contentOptionButton.setVisibility(View.VISIBLE);


            }
        });

        assignedTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                applyButton.setBackgroundResource(R.drawable.btn_left_notselected);
                addUserIcon.setImageResource(R.drawable.icn_useradd);

                assignedTabButton.setBackgroundResource(R.drawable.btn_right_pressed);
                assignedUserIcon.setImageResource(R.drawable.icn_userassigned_white);

                confirmButton.setBackgroundResource(R.drawable.btn_left_notselected);
                orgIcon.setImageResource(R.drawable.icn_orgchart);
                userListLayout.setVisibility(View.GONE);
                assignedUserLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                MainActivity.contentOptionButton.setVisibility(View.VISIBLE);

                updateSelectedTitle();

                updateSelectedCountTitle();
                updateSubmitButton();


            }
        });

        assignedOrgPage = (LinearLayout) contentView.findViewById(R.id.v_org_page_user);
        userOrgLayout = (LinearLayout) contentView.findViewById(R.id.layout_orgstruc_user);
        userOrgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetButton.performClick();
            }
        });
        resetButton = (Button) contentView.findViewById(R.id.btn_orgstructure_user);
        resetButton.setText(defaultButtonText);
        resetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Opening is ignored while something is loading, so a second tree can't be built
                // mid-request.
                if (loadingIndicator.getVisibility() == View.VISIBLE) {
                    return;
                }

                // These flags are written to shared preferences before the division tree is built
                // or re-checked.
                prefs.edit().putBoolean("isaccesscontrol", true).apply();
                prefs.edit().putBoolean("isStaffContactViewChild", false).apply();
                prefs.edit().putBoolean("isgroupsupvclocking", false).apply();
                prefs.edit().putBoolean("isclockingremark", false).apply();
                prefs.edit().putBoolean("isfromstaffcontact", false).apply();
                prefs.edit().putBoolean("ismonitoring", false).apply();

                assignedOrgPage.setVisibility(View.VISIBLE);
                MainActivity.contentOptionButton.setVisibility(View.GONE);

                // The tree is built once, on the first open. Later opens only re-apply the
                // divisions picked last time.
                if (divisionItems.isEmpty()) {
                    isAccessCustomized = false;
                    divisionFilter = new DivisionTreeController(context, getActivity(), contentGroup,
                            new DivisionTreeController.DivisionCallback() {
                                @Override
                                public void onDivisionsLoaded(ArrayList<FiveFieldEntry> fetchedNodes) {

                                    divisionItems = fetchedNodes;

                                }

                                @Override
                                public void onLoadingChanged(Boolean isLoading) {
                                    if (isLoading) {
                                        showLoading(true);
                                    } else {
                                        showLoading(false);

                                    }
                                }
                            });


                } else {
                    divisionFilter.setCheckedIds(selectedDivisionNames);
                }
            }
        });


        contentGroup = (ViewGroup) assignedOrgPage.findViewById(R.id.container);

        Button selectButton = (Button) assignedOrgPage.findViewById(R.id.btn_orgstruc_select);
        selectButton.setText(langPrefs.getString("select", getResources().getString(R.string.btn_select)));
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                userSearchView.setQuery("", false);
                userSearchView.setIconified(false);
                userSearchView.clearFocus();
                userSearchView.setFocusable(false);

                //loop selected divisions
                String id = "";
                String name = defaultButtonText;
                boolean organisationSelected = false;

                // Builds the rights filter from the checked nodes. The button label names the
                // shallowest checked division and adds ",..." when more than one node is checked.
                // Checking nodes 3 (level 1) and 7 (level 2) gives "Name3,..." and ids "3,7". The
                // organisation node (-1) stops the loop and keeps the default label.
                List<OrgNode> items = divisionFilter.treeView.getCheckedNodes();
                userOrgSelection = items;

                if (items.size() > 0) {
                    OrgNode item = null;
                    isAccessCustomized = true;
                    selectedDivisionNames = new ArrayList<>();

                    for (int i = 0; i < items.size(); i++) {

                        OrgNode node = items.get(i);

                        if (node.getId() == -1 && prefs.getBoolean("isfulldivisionright", true)) { //if Organisation selected and got full access

                            name = defaultButtonText;
                            organisationSelected = true;

                            break;
                        } else if (node.getId() != -1) {

                            if (item == null) {

                                if (items.size() == 1) {
                                    name = getUserName(String.valueOf(node.getId()));
                                } else {

                                    name = getUserName(String.valueOf(node.getId())) + ",...";
                                }
                                item = node;

                            } else {
                                if (node.getLevel() < item.getLevel()) {
                                    if (items.size() == 1) {
                                        name = getUserName(String.valueOf(node.getId()));
                                    } else {

                                        name = getUserName(String.valueOf(node.getId())) + ",...";
                                    }
                                    item = node;
                                }
                            }

                        }

                        if (node.getId() != -1) {

                            if (id.length() > 0) {

                                id += ",";

                            }
                            id += String.valueOf(node.getId());
                            selectedDivisionNames.add(String.valueOf(node.getId()));
                        }

                    }

                } else {
                    //no division checked, clear the list
                    selectedDivisionNames.clear();
                }

                // Specific divisions replace accessControlCache and clear fullDivisionRight. With
                // no ids, or with the whole organisation chosen, the rights go back to the saved
                // allDivisionIds2 and the stored full-right flag.
                if (!organisationSelected) {
                    fullDivisionRight = false;

                    if (id.isEmpty()) {

                        if (prefs.getBoolean("isfulldivisionright", false)) {
                            fullDivisionRight = true;
                        } else {
                            fullDivisionRight = prefs.getBoolean("isfulldivisionright", false);
                        }

                        accessControlCache = allDivisionIds2;
                    } else {
                        accessControlCache = id;
                    }


                } else {

                    if (prefs.getBoolean("isfulldivisionright", false)) {
                        fullDivisionRight = true;
                    } else {
                        fullDivisionRight = prefs.getBoolean("isfulldivisionright", false);
                    }

                    accessControlCache = allDivisionIds2;
                }


                resetButton.setText(name);

                // The default label means no filter. Any other label sets both selection flags,
                // which change how loadUserList and updateSelection treat select-all.
                if (String.valueOf(resetButton.getText()).equalsIgnoreCase(defaultButtonText)) {
                    hasUserSelection = false;
                    isFullSelection = false;

                } else {
                    hasUserSelection = true;
                    isFullSelection = true;
                }

                dataChanged = true;

                // The unassigned list restarts from offset 0 under the new rights, with the header
                // removed so the first page re-adds it.
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {

                                selectedUsers.clear();

                                final String code = selectedUsers.size() + " | Enter";
                                userAdapter = new MemoUserListAdapter(context, selectedUsers, isRightToLeft, WifiCheckpointFragment.this, false);
                                userListView.setAdapter(userAdapter);

                                userAdapter.notifyDataSetChanged();
                                if (footerView != null) {
                                    userListView.removeFooterView(footerView);
                                }

                                offset = 0;
                                showLoading(true);

                                userListView.removeHeaderView((headerView));

                                loadUserList();

                            }
                        });
                    }
                });
                thread.start();


                assignedOrgPage.setVisibility(View.GONE);
                MainActivity.contentOptionButton.setVisibility(View.VISIBLE);

        }

        });

        assignedOrgContainerView = (LinearLayout) view.findViewById(R.id.v_org_page_assigneduser);

        assignedOrgLayout = (LinearLayout) contentView.findViewById(R.id.layout_orgstruc_assigneduser);
        assignedOrgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                assignedOrgButton.performClick();
            }
        });
        assignedOrgButton = (Button) view.findViewById(R.id.btn_orgstructure_assigneduser);
        assignedOrgButton.setText(defaultButtonText);
        assignedOrgButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (loadingIndicator.getVisibility() == View.VISIBLE) {
                    return;
                }


                prefs.edit().putBoolean("isaccesscontrol", true).apply();
                prefs.edit().putBoolean("isStaffContactViewChild", false).apply();
                prefs.edit().putBoolean("isgroupsupvclocking", false).apply();
                prefs.edit().putBoolean("isclockingremark", false).apply();
                prefs.edit().putBoolean("isfromstaffcontact", false).apply();
                prefs.edit().putBoolean("ismonitoring", false).apply();

                assignedOrgContainerView.setVisibility(View.VISIBLE);
                MainActivity.contentOptionButton.setVisibility(View.GONE);

                if (assignedOrgNodes.isEmpty()) {
                    assignedOrgSelected = false;
                    assignedOrgLoader = new DivisionTreeController(context, getActivity(), assignedOrgContainer,
                            new DivisionTreeController.DivisionCallback() {
                                @Override
                                public void onDivisionsLoaded(ArrayList<FiveFieldEntry> fetchedNodes) {
                                    assignedOrgNodes = fetchedNodes;

                                }

                                @Override
                                public void onLoadingChanged(Boolean isLoading) {
                                    if (isLoading) {
                                        showLoading(true);
                                    } else {
                                        showLoading(false);
                                    }
                                }
                            });

                } else {
                    assignedOrgLoader.setCheckedIds(checkedDivisionIds);
                }
            }
        });
        assignedOrgContainer = (ViewGroup) assignedOrgContainerView.findViewById(R.id.container);

        final Button assignSelectButton = (Button) assignedOrgContainerView.findViewById(R.id.btn_orgstruc_select);
        assignSelectButton.setText(langPrefs.getString("select", getResources().getString(R.string.btn_select)));
        assignSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                divisionSearchView.setQuery("", false);
                divisionSearchView.setIconified(false);
                divisionSearchView.clearFocus();
                divisionSearchView.setFocusable(false);


                //loop selected divisions
                String id = "";
                String name = defaultButtonText;

                // Same label and id building as the user org page. Here the ids filter the
                // assigned list through filterUsers and are also saved under selectedid_b for the
                // search-close handler.
                List<OrgNode> items = assignedOrgLoader.treeView.getCheckedNodes();
                assignedOrgSelection = items;

                if (items.size() > 0) {
                    OrgNode item = null;
                    assignedOrgSelected = true;
                    checkedDivisionIds = new ArrayList<>();

                    for (int i = 0; i < items.size(); i++) {

                        OrgNode node = items.get(i);

                        if (node.getId() == -1 && prefs.getBoolean("isfulldivisionright", true)) { //if Organisation selected and got full access

                            name = defaultButtonText;
                            id = "";

                            break;
                        } else if (node.getId() != -1) {

                            if (item == null) {

                                if (items.size() == 1) {
                                    name = getUserName(String.valueOf(node.getId()));
                                } else {

                                    name = getUserName(String.valueOf(node.getId())) + ",...";
                                }
                                item = node;

                            } else {
                                if (node.getLevel() < item.getLevel()) {
                                    if (items.size() == 1) {
                                        name = getUserName(String.valueOf(node.getId()));
                                    } else {

                                        name = getUserName(String.valueOf(node.getId())) + ",...";
                                    }
                                    item = node;
                                }
                            }

                        }

                        if (node.getId() != -1) {

                            if (id.length() > 0) {

                                id += ",";

                            }
                            id += String.valueOf(node.getId());
                            checkedDivisionIds.add(String.valueOf(node.getId()));
                        }

                    }

                } else {
                    //no division checked, clear the list
                    checkedDivisionIds.clear();
                }


                // The default label means the whole organisation, which clears both search-changed
                // flags so applySearchSelection sets counts instead of adding to them.
                assignedOrgButton.setText(name);
                prefs.edit().putString("selectedid_b", id).apply();


                if (String.valueOf(assignedOrgButton.getText()).equalsIgnoreCase(defaultButtonText)) {
                    assignedSearchChanged = false;
                    assignedSearchFilterChanged = false;


                } else {
                    assignedSearchChanged = true;
                    assignedSearchFilterChanged = true;

                }

                assignedOrgChosen = true;
                filterUsers(MODE_DIVISION, id);

                assignedOrgContainerView.setVisibility(View.GONE);
                MainActivity.contentOptionButton.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Asynchronously fetch all Wifi checkpoints from the server.
     */
    private void loadWifiCheckpoints() {
        showLoading(true);

        new ClockingHelper(context);

        String requestBody;
        JSONObject postData = new JSONObject();
        try {
            postData.put("Username", username);
            postData.put("MD5Password", md5Password);
            postData.put("CompanyId", prefs.getString("companyid", ""));
            postData.put("RetrieveType", "0");
            requestBody = postData.toString();

            apiClient.sendRequest(requestBody,
                    "ClockingV2/WifiClocking/GetWifiCheckpoint",
                    new ServerConnector.ResponseListener() {

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(String errorMessage) {
                            handleServerResponse(errorMessage, "ClockingV2/WifiClocking/GetWifiCheckpoint");
                        }

                        @Override
                        public void onResponse(String response) {
                            // Both lists are replaced so stale rows can't survive a failed parse.
                            if (allCheckpoints != null && allCheckpoints.size() > 0) {
                                allCheckpoints.clear();
                            }

                            if (filteredCheckpoints != null && filteredCheckpoints.size() > 0) {
                                filteredCheckpoints.clear();
                            }

                            allCheckpoints = new ArrayList<>();
                            filteredCheckpoints = new ArrayList<>();

                            JSONObject responseData;
                            try {
                                responseData = new JSONObject(response);
                                JSONArray checkpoints = responseData.getJSONArray("Checkpointdetail");

                                if (checkpoints.length() > 0) {
                                    // Sort checkpoints by their "enable" flag (enabled first)
                                    JSONArray sorted = new JSONArray();
                                    List<JSONObject> list = new ArrayList<JSONObject>();

                                    for (int i = 0; i < checkpoints.length(); i++) {
                                        list.add(checkpoints.getJSONObject(i));
                                    }
                                    // Descending sort on the enable flag's text, so "1" (enabled)
                                    // rows come before "0" rows. Collections.sort is stable, so
                                    // the server's order is kept within each group.
                                    Collections.sort(list, new Comparator<JSONObject>() {
                                        @Override
                                        public int compare(JSONObject lhs, JSONObject rhs) {
                                            String valLeft = new String();
                                            String valRight = new String();

                                            try {
                                                valLeft = lhs.get("enable").toString();
                                                valRight = rhs.get("enable").toString();

                                            } catch (JSONException e1) {
                                            }

                                            return -valLeft.compareTo(valRight);
                                        }
                                    });

                                    for (int i = 0; i < checkpoints.length(); i++) {
                                        sorted.put(list.get(i));
                                    }

                                    for (int k = 0; k < checkpoints.length(); k++) {

                                        JSONObject cpJson = sorted.getJSONObject(k);

                                        Checkpoint cp = new Checkpoint();

                                        cp.autoNo = cpJson.getString("auto_no");
                                        cp.name = cpJson.getString("name");
                                        cp.id = cpJson.getString("id");
                                        cp.ssid = cpJson.getString("ssid");
                                        cp.bssid = cpJson.getString("mac_address");
                                        cpJson.getString("created_date");
                                        cp.lastUpdate = cpJson.getString("last_update");
                                        cp.enable = cpJson.getString("enable");
                                        cp.totalDivision = cpJson.getString("total_division");
                                        cp.totalUser = cpJson.getString("total_user");
                                        // optInt gives -1 when working_location_id is missing or
                                        // not a number.
                                        cp.workingLocationId = cpJson.optInt("working_location_id", -1);
                                        cp.wlName = cpJson.getString("wl_name");

                                        // Determine whether the checkpoint is user-based or division-based
                                        if (cpJson.getInt("total_user") > 0) {
                                            cp.type = "user";
                                        } else {
                                            cp.type = "division";
                                        }

                                        allCheckpoints.add(cp);
                                        filteredCheckpoints.add(cp);
                                    }
                                }
                            } catch (JSONException jException) {
                                jException.getMessage();
                            }

                            // Reached after a parse failure too, which then shows the empty state.
                            refreshLayout.setEnabled(true);
                            searchView.setEnabled(true);

                            if (allCheckpoints.size() > 0) {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The list is not brought back over an open assignment
                                            // page.
                                            if (contentLayout.getVisibility() != View.VISIBLE) {
                                                checkpointLayout.setVisibility(View.VISIBLE);
                                                emptyContainer.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                }

                                listAdapter = new WifiListAdapter(context, allCheckpoints, WifiCheckpointFragment.this);
                                listView.setAdapter(listAdapter);
                                listAdapter.notifyDataSetChanged();
                                setupSwipeMenu();
                            } else {
                                checkpointLayout.setVisibility(View.GONE);
                                updateWifiVisibility();
                            }

                            // Handle checkpoint selection from the list
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    hasUnassign = false;
                                    selectedPosition = position;
                                    isLoading = true;

                                    // Rows are read from filteredCheckpoints, which after a search
                                    // holds the same rows as the adapter on screen.
                                    if (position < filteredCheckpoints.size()) {
                                        Checkpoint selected = filteredCheckpoints.get(position);

                                        checkpointNameText.setText(selected.name);

                                        // Show working location if assigned
                                        if (!selected.wlName.equalsIgnoreCase("null")
                                                && !selected.wlName.equalsIgnoreCase("")) {
                                            hasUnassign = true;
                                            workingLocationText.setText(selected.wlName);
                                            workingLocationText.setVisibility(View.VISIBLE);
                                        } else {
                                            hasUnassign = false;
                                            workingLocationText.setText("");
                                            workingLocationText.setVisibility(View.GONE);
                                        }

                                        // Show SSID or prompt to register it
                                        if (!selected.ssid.equalsIgnoreCase("null")
                                                && !selected.ssid.equalsIgnoreCase("")) {
                                            ssidText.setText(selected.ssid);
                                            ssidText.setVisibility(View.VISIBLE);
                                            // The refresh icon records whether an SSID exists.
                                            // checkWifiConnection reads it back to choose between
                                            // the reset flow and the first-assignment flow.
                                            refreshIcon.setImageResource(R.drawable.icn_gray_refresh);
                                        } else {
                                            ssidText.setText("");
                                            ssidText.setVisibility(View.GONE);
                                            refreshIcon.setImageResource(R.drawable.icn_wifi_add);
                                        }

                                        // Show MAC address or leave row hidden
                                        if (!selected.bssid.equalsIgnoreCase("null")
                                                && !selected.bssid.equalsIgnoreCase("")) {
                                            macText.setText(("(" + selected.bssid + ")"));
                                            macText.setVisibility(View.VISIBLE);
                                        } else {
                                            macText.setText("");
                                            macText.setVisibility(View.GONE);
                                        }

                                        // Apply localised message templates with checkpoint name
                                        String msgAdd = langPrefs.getString("msg_wificheckpointuseradd",
                                                getResources().getString(R.string.msg_wificheckpointuseradd))
                                                .replaceFirst("%@",
                                                        "<font color = '#007AFF'>" + selected.name + "</font>");
                                        userListHeaderText.setText(Html.fromHtml(msgAdd));

                                        String msgRemove = langPrefs.getString("msg_wificheckpointuserremove",
                                                getResources().getString(R.string.msg_wificheckpointuserremove))
                                                .replaceFirst("%@",
                                                        "<font color = '#007AFF'>" + selected.name + "</font>");
                                        assignedHeaderTextView.setText(Html.fromHtml(msgRemove));

                                        String msgDiv = langPrefs.getString("msg_wificheckpointdivision",
                                                getResources().getString(R.string.msg_wificheckpointdivision))
                                                .replaceFirst("%@",
                                                        "<font color = '#007AFF'>" + selected.name + "</font>");
                                        orgHeaderText.setText(Html.fromHtml(msgDiv));

                                        // Selections from the previous checkpoint are cleared
                                        // before this one's assignments are loaded.
                                        resetFilters();
                                        wifiSettingAutoNo = selected.autoNo;
                                        currentKey = selected.lastUpdate;

                                        // Enable or disable UI controls based on checkpoint enable state
                                        if (selected.enable.equalsIgnoreCase("1")) {
                                            // Enabled checkpoint: enable all controls
                                            mainActivity.onOffSwitch.setChecked(true);
                                            mainActivity.onOffSwitch.setEnabled(true);

                                            checkpointNameRow.setEnabled(true);
                                            accessPointRow.setEnabled(true);
                                            rowWorkingLocation.setEnabled(true);
                                            adjustmentRow.setEnabled(true);

                                            adjustmentRow.setAlpha(1); // Full visibility
                                            checkpointNameRow.setAlpha(1);
                                            accessPointRow.setAlpha(1);

                                            assignedTextView.setAlpha(1);
                                            countTextView.setAlpha(1);
                                            arrowImage.setAlpha(1f);
                                        } else {
                                            // Disabled checkpoint: disable controls and reduce their opacity
                                            mainActivity.onOffSwitch.setChecked(false);
                                            mainActivity.onOffSwitch.setEnabled(true);
                                            adjustmentRow.setEnabled(false);
                                            adjustmentRow.setAlpha(0.5f);
                                            checkpointNameRow.setEnabled(false);
                                            accessPointRow.setEnabled(false);
                                            rowWorkingLocation.setEnabled(false);

                                            checkpointNameRow.setAlpha(0.5f);
                                            accessPointRow.setAlpha(0.5f);
                                            assignedTextView.setAlpha(0.5f);
                                            countTextView.setAlpha(0.5f);
                                            arrowImage.setAlpha(0.5f);
                                        }

                                        // The detail screen appears only when this request
                                        // answers; the toolbar switches then.
                                        loadCheckpointUsers(selected.autoNo, selected.type);
                                    }
                                }
                            });

                            showLoading(false);
                        }
                    });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    // =========================================================================
    // Organisation Structure Setup
    // =========================================================================

    /**
     * Setup organisation structure
     */
    private void setupOrgStructure() {
        // Builds the division tab's tree and its hidden select button, which the visible save
        // button clicks. The button collects the checked divisions into checkedDivisionIds2 and
        // saves them. On later calls the tree already exists and its previous ticks are
        // re-applied.
        orgStructureView = contentLayout.findViewById(R.id.v_all_orgstructure);
        orgContainer = orgStructureView.findViewById(R.id.container);

        performButton = orgStructureView.findViewById(R.id.btn_orgstruc_select);
        performButton.setVisibility(View.GONE);

        performButton.setText(langPrefs.getString("select",
                getResources().getString(R.string.btn_select)));
        performButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String options = allLabel;

                // Each checked node's id goes into checkedDivisionIds2. The organisation node (-1)
                // only affects the label, so with just that node checked the list stays empty.
                orgNodes = checkpointStore.treeView.getCheckedIds();
                if (orgNodes.size() > 0) {
                    OrgNode first = null;
                    checkedDivisionIds2 = new ArrayList<>();
                    String divisionIds = "";

                    for (int i = 0; i < orgNodes.size(); i++) {
                        OrgNode nds = orgNodes.get(i);

                        // Handle "All" selection option
                        if (nds.getId() == -1) { // select All
                            if (prefs.getBoolean("isfulldivisionright", true)) {
                                options = allLabel;
                                divisionIds = "";
                                first = nds;
                            }
                        }

                        if (nds.getId() != -1) { // specific division
                            if (first == null) {
                                if (orgNodes.size() == 1) {
                                    options = getUserName(String.valueOf(nds.getId()));
                                } else {
                                    options = getUserName(String.valueOf(nds.getId())) + ",...";
                                }
                                first = nds;
                            } else {
                                // Among specific divisions, the label follows the node with the
                                // lowest priority value.
                                if (nds.getPriority() < first.getPriority()) {
                                    if (orgNodes.size() == 1) {
                                        options = getUserName(String.valueOf(nds.getId()));
                                    } else {
                                        options = getUserName(String.valueOf(nds.getId())) + ",...";
                                    }
                                    first = nds;
                                }
                            }
                        }

                        if (nds.getId() != -1) {
                            if (divisionIds.length() > 0) {
                                divisionIds = divisionIds + ",";
                            }

                            divisionIds = divisionIds + String.valueOf(nds.getId());
                            checkedDivisionIds2.add(String.valueOf(nds.getId()));
                        }
                    }

                    // Saving happens even with nothing checked; every stored division not in the
                    // list is then sent for removal.
                    saveDivisionMembers(wifiSettingAutoNo);
                } else {
                    checkedDivisionIds2.clear();
                    saveDivisionMembers(wifiSettingAutoNo);
                }
            }
        });

        prefs.edit().putBoolean("isaccesscontrol", true).apply();
        prefs.edit().putBoolean("isStaffContactViewChild", false).apply();
        prefs.edit().putBoolean("isgroupsupvclocking", false).apply();
        prefs.edit().putBoolean("isclockingremark", false).apply();
        prefs.edit().putBoolean("isfromstaffcontact", false).apply();
        prefs.edit().putBoolean("ismonitoring", false).apply();

        // The tree is created once. When the division rows arrive, the saved selection is applied
        // and the tree redrawn.
        if (accessList.isEmpty()) {
            checkpointStore = new DivisionTreeController(context, getActivity(), orgContainer,
                    new DivisionTreeController.DivisionCallback() {

                        @Override
                        public void onDivisionsLoaded(ArrayList<FiveFieldEntry> accessList) {
                            WifiCheckpointFragment.this.accessList = accessList;
                            checkpointStore.setCheckedIds(checkedDivisionIds2);
                            checkpointStore.treeView.refresh();
                        }

                        @Override
                        public void onLoadingChanged(Boolean isLoading) {
                            if (isLoading) {
                                showLoading(true);
                            } else {
                                showLoading(false);
                            }
                        }
                    });
        } else {
            checkpointStore.setCheckedIds(checkedDivisionIds2);
            checkpointStore.treeView.refresh();
            // When the server's selection covered all stored divisions, the whole tree is ticked.
            if (cachedSelectAll) {
                checkpointStore.treeView.setSelectAll(true);
            }
            // If the organisation node was checked last time, it is re-selected when it is
            // selectable.
            if (orgNodes.size() > 0) {
                if (orgNodes.get(0).getId() == -1) {
                    OrgNode.ListItemState state = orgNodes.get(0).getState();
                    if (state.isSelectable()) {
                        state.setSelected(true);
                    }
                }
            }
        }
    }

    // =========================================================================
    // Checkpoint Filtering
    // =========================================================================

    /**
     * Filter checkpoints by search keyword and refresh the list view
     */
    private void filterCheckpoints(String keyword) {
        // Case-insensitive substring match on checkpoint names in the default locale. A blank
        // keyword keeps every row. The no-results layout shows when nothing matches, and
        // pull-to-refresh stays off until the search is closed.
        int i;

        if (divisions != null && divisions.size() > 0) {
            divisions.clear();
        }

        if (filteredCheckpoints != null && filteredCheckpoints.size() > 0) {
            filteredCheckpoints.clear();
        }

        divisions = new ArrayList<>();
        filteredCheckpoints = new ArrayList<>();

        // Match checkpoints whose name contains the keyword (case-insensitive)
        for (i = 0; i < allCheckpoints.size(); i++) {
            Checkpoint cp = allCheckpoints.get(i);
            String userName = cp.name;
            if (keyword.trim().isEmpty() ||
                    userName.toLowerCase(Locale.getDefault()).contains(keyword.toLowerCase(Locale.getDefault()))) {
                divisions.add(cp);
                filteredCheckpoints.add(cp);
            }
        }

        if (divisions.size() > 0) {
            noResultsLayout.setVisibility(View.GONE);
        } else {
            noResultsLayout.setVisibility(View.VISIBLE);
        }
        // isFiltering tells the swipe-delete handler to index into the filtered rows.
        isFiltering = true;

        refreshLayout.setEnabled(false);
        refreshLayout.setRefreshing(false);

        // Build and attach a new adapter with the filtered set
        BaseAdapter filteredAdapter = new WifiListAdapter(context, divisions, WifiCheckpointFragment.this);
        listView.setAdapter(filteredAdapter);
        filteredAdapter.notifyDataSetChanged();
    }


    /**
     * Requests one page of up to 150 users for the unassigned tab and merges it into
     * selectedUsers. Rows are ticked from the select-all state, individual picks and selected
     * divisions, then unticked for recorded drops. The footer spinner and the select-all checkbox
     * are then updated from the totals.
     */
    private void loadUserList() {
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
            // The name filter is only sent in search mode; otherwise an empty SearchByName lists
            // everyone.
            if (isDivisionSelectAll) {
                postData.put("SearchByName", searchQuery);
            } else {
                postData.put("SearchByName", "");
            }
            postData.put("SelectedUserUID", "");
            postData.put("SortUserListing", "1");
            postData.put("Limit", "150");
            postData.put("Offset", offset);
            postData.put("WifiSettingAutoNo", wifiSettingAutoNo);
            String link = postData.toString();

            if (link.length() > 4000) {
                int chunkCount = link.length() / 4000;     // integer division
                for (int chunk = 0; chunk <= chunkCount; chunk++) {
                    int max = 4000 * (chunk + 1);
                    if (max >= link.length()) {
                        link.substring(4000 * chunk);
                    } else {
                        link.substring(4000 * chunk, max);
                    }
                }
            }
            apiClient.sendRequest(link, "AttendanceV2/GetUserList", new ServerConnector.ResponseListener() {
                // isLoaded makes this listener handle only the first reply it receives.
                boolean isLoaded = false;

                @Override
                public void onResponse(String jsonResponse) {
                    try {
                        if (!isLoaded) {

                            JSONArray jsonarray = new JSONArray(jsonResponse);
                            // TotalCount goes into cancelType under an org selection and into
                            // confirmType otherwise. updateSelection uses the two for subtraction
                            // and for the full total.
                            if (hasUserSelection && isFullSelection) {
                                JSONObject jsonObject0 = jsonarray.getJSONObject(0);
                                cancelType = jsonObject0.getInt("TotalCount");

                            } else {
                                JSONObject jsonObject0 = jsonarray.getJSONObject(0);
                                confirmType = jsonObject0.getInt("TotalCount");
                            }
                            JSONArray jsonArray1 = jsonarray.getJSONArray(1);
                            // The select-all header is added only for the first page outside
                            // search mode, where row taps subtract one for it.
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

                                JSONObject userRow = jsonArray1.getJSONObject(i);
                                final SelectableItem item = new SelectableItem();
                                // Rows without a real userid are skipped. A skipped row marks the
                                // list as loaded and removes the footer.
                                if (!userRow.getString("userid").equalsIgnoreCase("") && !userRow.getString("userid").equalsIgnoreCase("null")) {
                                    // The item fields are reused: remark holds the employee id, id
                                    // the UserUID, type the userid, code the display name and name
                                    // the division id. Later matching relies on type and name.
                                    item.remark = userRow.getString("employeeID");
                                    item.id = userRow.getString("UserUID");
                                    item.type = userRow.getString("userid");
                                    item.code = userRow.getString("name");
                                    item.name = userRow.getString("DivisionID");

                                    // With select-all on, every row is ticked when no division
                                    // list exists, and rows in division "0" are ticked in any
                                    // case.
                                    if ((allSelected) && (selectedDivisionIds2.isEmpty())) {
                                        item.selected = true;
                                    }

                                    if ((allSelected) && (item.name.equalsIgnoreCase("0"))) {
                                        item.selected = true;
                                    }
                                    selectedUsers.add(item);

                                    // Rows matching an individual pick (by type) are re-ticked, so
                                    // picks survive paging.
                                    if ((filteredUsers != null) && (filteredUsers.size() > 0)) {
                                        for (int filteredIndex = 0; filteredIndex < filteredUsers.size(); filteredIndex++) {
                                            for (int userIndex = 0; userIndex < selectedUsers.size(); userIndex++) {
                                                if (selectedUsers.get(userIndex).type.equals(filteredUsers.get(filteredIndex).type)) {
                                                    selectedUsers.get(userIndex).selected = true;
                                                }
                                            }
                                        }
                                    }

                                    // Rows whose division appears in selectedDivisionIds2 are
                                    // ticked.
                                    String[] selectedDivisionIds = selectedDivisionIds2.split(",");
                                    if ((selectedDivisionIds != null) && (selectedDivisionIds.length > 0)) {
                                        for (int divisionIndex = 0; divisionIndex < selectedDivisionIds.length; divisionIndex++) {
                                            for (int userIndex = 0; userIndex < selectedUsers.size(); userIndex++) {
                                                if (selectedUsers.get(userIndex).name.equals(selectedDivisionIds[divisionIndex])) {
                                                    selectedUsers.get(userIndex).selected = true;
                                                }
                                            }
                                        }

                                    }
                                    // Recorded drops are applied last, so a user unticked inside a
                                    // selected division stays unticked on every page.
                                    if (deselectedUsers.size() > 0) {
                                        for (int deselectedIndex = 0; deselectedIndex < deselectedUsers.size(); deselectedIndex++) {
                                            for (int userIndex = 0; userIndex < selectedUsers.size(); userIndex++) {
                                                if (selectedUsers.get(userIndex).type.equals(deselectedUsers.get(deselectedIndex).type)) {
                                                    selectedUsers.get(userIndex).selected = false;   //selectedUsers got deselected
                                                }
                                            }
                                        }
                                    }
                                    hasLoaded = false;
                                    showLoading(false);

                                    if ((footerView != null)) {
                                        userListView.removeFooterView(footerView);
                                    }
                                    // The loading footer is removed and added again, so it always
                                    // sits below the newest rows.
                                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    footerView = inflater.inflate(R.layout.staff_loadmore_footer, null, false);

                                    footerProgress = (ProgressBar) footerView.findViewById(R.id.pbfooter_staff);
                                    footerProgress.setVisibility(View.VISIBLE);
                                    footerTitle = (TextView) footerView.findViewById(R.id.tv_staff_pbtitlefooter);
                                    footerTitle.setText(footerText);
                                    userListView.addFooterView(footerView);


                                    // The first page creates the adapter; later pages swap in the
                                    // grown list, keeping the scroll position.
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

                            // A page shorter than 150 rows is the last one, so the footer spinner
                            // is removed.
                            if (jsonArray1.length() < 150) {
                                hasLoaded = true;
                                showLoading(false);
                                if ((footerView != null)) {
                                    userListView.removeFooterView(footerView);
                                }
                            }
                            // An empty list shows the add-user prompt naming the checkpoint in
                            // place of the list.
                            if (selectedUsers.size() == 0) {

                                String selectedDivision = checkpointNameText.getText().toString();

                                String emptyDescription = langPrefs.getString("msg_wificheckpointuseradd", getResources()
                                        .getString(R.string.msg_wificheckpointuseradd));
                                emptyDescription = emptyDescription.replaceFirst("%@", "<font color = '#007AFF'>" + selectedDivision + "</font>");
                                userListHeaderText.setText(Html.fromHtml(emptyDescription));

                                emptyDescription = langPrefs.getString("msg_emptycheckpoinradduser", getResources()
                                        .getString(R.string.msg_emptycheckpoinradduser));
                                noWifiText.setText(emptyDescription);

                                emptyLayout.setVisibility(View.VISIBLE);
                                userListView.setVisibility(View.GONE);
                            } else {

                                String emptyDescription = langPrefs.getString("noresultsfound", getResources()
                                        .getString(R.string.noresultsfound));
                                noWifiText.setText(emptyDescription);

                                emptyLayout.setVisibility(View.GONE);
                                userListView.setVisibility(View.VISIBLE);
                            }
                            isLoaded = true;
                        }
                    } catch (JSONException e) {
                        e.getMessage();
                        showLoading(false);
                    }
                    loading = false;
                    userListView.setEnabled(true);
                    String stats = allSelected + " | " + deselectedUsers.size() + " | " + selectedDivisionIds2 + " | " + allDivisionIds2;
                    // select-all is ticked when everything is selected, nothing was dropped, and
                    // the selected division list has as many ids as the full one. "3,7" against
                    // "3,7" ticks it.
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
                            // Without an org selection, a user with full rights also gets "0"
                            // added to the rights ids it compares against.
                            if ((!hasUserSelection) && (!isFullSelection) && (prefs.getBoolean("isfulldivisionright", false))) {
                                accessControlIds_x = accessControlIds_x + "," + "0";
                            }
                            String[] accessControlIdArray = accessControlIds_x.split(",");
                            for (int i = 0; i < accessControlIdArray.length; i++) {
                                accessControlIds.add(accessControlIdArray[i]);
                            }

                            // Counts how many rights ids are in the selection. With rights "3,7,0"
                            // and selection "3,7,0" the count is 3, which matches.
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
                                // Checked only when every rights id is selected and no dropped
                                // user belongs to one of those divisions.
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
                    loading = false;
                    userListView.setEnabled(true);
                }

                @Override
                public void onError(String errorMessage) {
                    loading = false;
                    userListView.setEnabled(true);
                    handleServerResponse(errorMessage, "AttendanceV2/GetUserList");
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * From API 27 the Wi-Fi details need fine location. A missing permission is requested with
     * code 0; a granted one continues straight into the location check.
     */
    private void requestLocationPermission(String permission) {
        locationPermission = "android.permission.ACCESS_FINE_LOCATION";
        if ((permissionCheckResult = ContextCompat.checkSelfPermission(getActivity(), locationPermission)) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 0);
        } else {
            checkLocationAndProceed();        }

    }


    /**
     * Removes the last four characters, i.e. the trailing "<br>": "A<br>" becomes "A". Shorter
     * input returns "".
     */
    private static String trimLastFour(String str) {
        int strLength = str.length();
        if (strLength < 4) {
            return "";
        }
        return str.substring(0, strLength - 4);
    }

    /**
     * Rebuilds the assigned list from cachedUsers. MODE_USERS keeps rows whose id contains the
     * query or whose name contains it ignoring case, limited to the checked divisions when an org
     * filter is set. MODE_DIVISION keeps rows in the checked divisions, or all when no ids are
     * given, and still applies an active search. The shown rows also become assignedUsers.
     */
    private void filterUsers(int mode, String filterText) {
        userListView.setVisibility(View.VISIBLE);
        if (mode == MODE_USERS || mode == MODE_DIVISION) {
            assignedUsers = new ArrayList<>();
        }
        ArrayList<SelectableItem> shownUsers = new ArrayList<>();
        ArrayList<SelectableItem> sourceUsers = new ArrayList<>();
        if (mode == MODE_USERS || mode == MODE_DIVISION) {
            sourceUsers = cachedUsers;
        }
        for (int index = 0; index < sourceUsers.size(); index++) {
            SelectableItem result = sourceUsers.get(index);
            // Division matches still have to pass the search query below
            boolean addToList = true;
            if (mode == MODE_USERS) {
                // A row is kept when its id contains the query or its code contains it, ignoring
                // case. A blank query matches every row.
                boolean matchesQuery = (filterText.trim().isEmpty() || result.id.contains(filterText) || result.code.toLowerCase(Locale.getDefault()).contains(filterText.toLowerCase(Locale.getDefault())));
                if (matchesQuery) {
                    // An org filter with no checked divisions keeps every matching row.
                    if (assignedOrgSelected) {
                        if (checkedDivisionIds.size() == 0) {
                            shownUsers.add(result);
                            assignedUsers.add(result);
                        }
                        else if (checkedDivisionIds.contains(result.division)) {
                            shownUsers.add(result);
                            assignedUsers.add(result);
                        }
                    }
                    else {
                        shownUsers.add(result);
                        assignedUsers.add(result);
                    }
                }
                // MODE_USERS rows are added directly above, so the shared add step below is
                // skipped for them.
                addToList = false;
            }
            else if (mode == MODE_DIVISION && (filterText.trim().isEmpty() || checkedDivisionIds.contains(result.division))) {
                if (assignedSearchActive) {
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
                if ((mode == MODE_USERS || mode == MODE_DIVISION) && assignedSearchActive) {
                    String query = divisionSearchView.getQuery().toString().replaceAll("^\\s+", "").replaceAll("\\s+$", "");
                    if (!result.code.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()))
                            && !result.id.contains(query)) {
                        continue;
                    }
                }
                shownUsers.add(result);
                if (mode == MODE_USERS || mode == MODE_DIVISION) {
                    assignedUsers.add(result);
                }
            }
        }
        if (mode == MODE_USERS || mode == MODE_DIVISION) {
            MemoUserListAdapter memoUserListAdapter = new MemoUserListAdapter(context, shownUsers, isRightToLeft, this, true);
            assignedAdapter = memoUserListAdapter;
            assignedUserListView.setAdapter(memoUserListAdapter);
            assignedAdapter.notifyDataSetChanged();
            int tickedCount = 0;
            for (int row = 0; row < shownUsers.size(); row++) {
                if (shownUsers.get(row).selected) {
                    tickedCount++;
                }
            }
            // select-all is ticked when every shown row is ticked, which includes an empty list (0
            // equals 0).
            if (tickedCount == shownUsers.size()) {
                assignedSelectAllCheckBox.setChecked(true);
            }
            else {
                assignedSelectAllCheckBox.setChecked(false);
            }
        }

        // The list gives way to the empty-state layout when no row survives.
        if (shownUsers.size() == 0) {
            if (mode == MODE_USERS || mode == MODE_DIVISION) {
                assignedEmptyLayout.setVisibility(View.VISIBLE);
                assignedUserListView.setVisibility(View.GONE);
            }
        } else if (mode == MODE_USERS || mode == MODE_DIVISION) {
            assignedEmptyLayout.setVisibility(View.GONE);
            assignedUserListView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Toggles the shared loading indicator. resetButton and assignedOrgButton read its visibility
     * to ignore taps while loading.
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

    /**
     * Sets every shown assigned row to the select-all state and updates the counter. Without a
     * search the count becomes the list size or 0. After a search it accumulates: 3 selected plus
     * 2 newly ticked gives 5. Unticking subtracts the shown rows, or gives 0 when nothing was
     * counted.
     */
    private void applySearchSelection() {
        for (int i = 0; i < assignedUsers.size(); i++) {
            assignedUsers.get(i).setSelected(assignedSelectAllCheckBox.isChecked());
        }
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
        MemoUserListAdapter memoUserListAdapter = new MemoUserListAdapter(context, assignedUsers, isRightToLeft, this,true);
        assignedAdapter = memoUserListAdapter;
        assignedUserListView.setAdapter(assignedAdapter);
        assignedAdapter.notifyDataSetChanged();
    }

    /**
     * Copies the select-all state onto every loaded row and rebinds the list so the checkboxes
     * redraw.
     */
    private void applySelectAll() {
        for (int i = 0; i < selectedUsers.size(); i++) {
            selectedUsers.get(i).setSelected(divisionCheckBox.isChecked());
        }

        MemoUserListAdapter memoUserListAdapter = new MemoUserListAdapter(context, selectedUsers, isRightToLeft, this,false);
        userAdapter = memoUserListAdapter;
        userListView.setAdapter(userAdapter);
        userAdapter.notifyDataSetChanged();
    }
    /**
     * Add flow for a new checkpoint. With Wi-Fi off or not connected, the dialog only asks for a
     * name and inserts the checkpoint without SSID or MAC. With a finished connection it shows the
     * current network, and "true" stores the network along with the name.
     */
    private void fetchWifiAndLocate() {
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String reason = langPrefs.getString("wifioffdesc", getResources()
                .getString(R.string.wifioffdesc));
        String title = langPrefs.getString("wifioff", getResources()
                .getString(R.string.wifioff));

        if (!wifiManager.isWifiEnabled()) {

            locating = true;
            locatedFlag = false;
            retryFlag = false;

            dialogHelper.showWifiAssignDialog(wifiDialogTitle, wifiDialogMessage, "", "", ClockingRemarkDialog.TYPE_YES_NO,
                    new ClockingRemarkDialog.PairSelectListener() {
                        @Override
                        public void onPairSelected(String SSID, String BSSID) {

                            dialogHelper.dismiss();

                            locating = false;
                            locatedFlag = false;
                            retryFlag = false;

                            // Here the listener's second value is the entered name; the SSID and
                            // MAC are sent empty.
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

                dialogHelper.showWifiAssignDialog(wifiDialogTitle, wifiDialogMessage, "", "", ClockingRemarkDialog.TYPE_YES_NO,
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

                    dialogHelper.showWifiAssignDialog(wifiDialogTitle, wifiDialogMessage, SSID, BSSID, ClockingRemarkDialog.TYPE_YES_NO,
                            new ClockingRemarkDialog.PairSelectListener() {
                                @Override
                                public void onPairSelected(String isLocated, String message) {
                                    dialogHelper.dismiss();

                                    locating = false;
                                    locatedFlag = false;
                                    retryFlag = false;

                                    if (isLocated.equalsIgnoreCase("true")) {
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



    /**
     * Turns a select-all tap into the division-based selection. Ticking with an org selection
     * merges the rights ids into selectedDivisionIds2, drops picks and drops that the division now
     * covers, de-duplicates and recounts from member totals. Ticking without one selects all
     * divisions. Unticking removes the rights ids, or clears everything when there is no org
     * selection.
     */
    private void updateSelection() {
        String s = selectedDivisionIds2 + " | enter | " + deselectedUsers.size() + " | " + allSelected;

        if (divisionCheckBox.isChecked()) {
            if (hasUserSelection || isFullSelection) {
                if (hasUserSelection && isFullSelection) {
                    if (!selectedDivisionIds2.isEmpty()) {
                        // Appending yields duplicates such as "5,5,8" when "5" was already
                        // selected with rights "5,8". The isUserSelectable pass below reduces that
                        // to "5,8".
                        selectedDivisionIds2 = selectedDivisionIds2 + ",";
                    }

                    selectedDivisionIds2 += accessControlCache;
                    for (int i = 0; i < deselectedUsers.size(); i++) {
                        deselectedUsers.get(i).visible = false;
                    }

                    String[] stringarrstr = accessControlCache.split(",");
                    ArrayList accessControlTokens = new ArrayList();
                    ArrayList<SelectableItem> strList = new ArrayList<>();

                    for (int i = 0; i < stringarrstr.length; i++) {
                        accessControlTokens.add(stringarrstr[i]);
                    }
                    // Drops whose division is now fully selected are discarded, since the division
                    // selection covers them.
                    for (int i = 0; i < deselectedUsers.size(); i++) {

                        if (accessControlTokens.contains(deselectedUsers.get(i).name)) {
                        } else {
                            String s1 = deselectedUsers.get(i).code + " | " + deselectedUsers.get(i).name;
                            strList.add(deselectedUsers.get(i));
                        }
                    }

                    deselectedUsers = strList;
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
                    // Individual picks inside the newly selected divisions are removed for the
                    // same reason.
                    for (int i = 0; i < filteredUsers.size(); i++) {
                        if (accessControlTokens.contains(filteredUsers.get(i).name)) {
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


                        // The fifth field of each division row is its member count. Members of all
                        // divisions are subtracted from the total to get users outside any listed
                        // division.
                        for (int i = 0; i < accessList.size(); i++) {
                            if (allDivistionIDList.contains(accessList.get(i).first)) {
                                selectedDivisionCount = selectedDivisionCount + Integer.parseInt(accessList.get(i).fifth);
                            }
                        }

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

                            // Count = members of the selected divisions + users outside any
                            // division − drops + individual picks. With total 100, all divisions
                            // "3"(40), selection "3,7"(40+20), 2 drops and 1 pick, this gives
                            // 60+60−2+1 = 119.
                            selectedCount = selectedCount + allMembers - deselectedUsers.size() + +filteredUsers.size();
                        } else {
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
                // Without an org filter, select-all covers all divisions (plus "0" under full
                // rights) and the count is the server total.
                allSelected = true;

                if (prefs.getBoolean("isfulldivisionright", false)) {
                    selectedDivisionIds2 = allDivisionIds2 + "," + 0;
                } else {
                    selectedDivisionIds2 = allDivisionIds2;
                }
                selectedDivisionIds.clear();
                filteredUsers.clear();
                deselectedUsers.clear();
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

                // Wrapping with commas lets only whole ids match: ",1,12,5," minus "1" becomes
                // ",12,5,", which the rebuild below turns into "12,5".
                String finalStr = "," + selectedDivisionIds2 + ",";
                for (int i = 0; i < strList2.size(); i++) {
                    if (strList.contains(strList2.get(i))) {
                        // match whole ids only, so removing "1" leaves "12" intact
                        String token = "," + strList2.get(i) + ",";
                        while (finalStr.contains(token)) {
                            finalStr = finalStr.replace(token, ",");
                        }
                    }
                }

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
                ArrayList accessControlTokens = new ArrayList();

                ArrayList<SelectableItem> strList3 = new ArrayList<>();

                for (int i = 0; i < stringarrstr1.length; i++) {
                    accessControlTokens.add(stringarrstr1[i]);
                }
                for (int i = 0; i < deselectedUsers.size(); i++) {
                    if (accessControlTokens.contains(deselectedUsers.get(i).name)) {

                    } else {
                        strList3.add(deselectedUsers.get(i));
                    }
                }
                deselectedUsers = strList3;

                // The org-filtered total is subtracted from the count when it is non-zero.
                if (selectedCount != 0) {
                    selectedCount = selectedCount - cancelType;

                }
            }

        } else {
            // Unticking with no org selection clears all division and individual state.
            selectedDivisionIds2 = "";
            selectedDivisionIds.clear();
            deselectedUsers.clear();
            allSelected = false;
            selectedCount = 0;
        }

        String s2 = selectedDivisionIds2 + " | enter | " + deselectedUsers.size() + " | " + selectedCount;
        updateSelectedCountTitle();
        String s3 = selectedCount + " Users";
    }


    // action: 1 insert, 2 rename, 3 reset, 4 delete, 5 update, 6 enable, 7 set working location
    private void notifyWifiResult(final int action, String name, String ssid, String macAddress, String autoNo, String lastUpdate, final int workingLocationID, final int resetTap) {
        // Stores the arguments so the timeout retry can resend them. It then builds the
        // SetWifiCheckpoint request for the action and, on success, saves the new timestamp,
        // reloads the list and updates the detail rows. Names and SSIDs are URL-encoded, so "Main
        // Hall" goes out as "Main+Hall".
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

                if (action == 1) {

                    object.put("Action", "insert");
                    object.put("CompanyId", companyId);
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
                    // Delete sends the auto number and stamp passed in, because the row may not be
                    // the open checkpoint.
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
                    object.put("Enable", resetTap);
                    object.put("LastUpdateDateTime", currentKey);

                } else if (action == 7) {
                    object.put("Action", "setworkinglocation");
                    object.put("WifiCheckpointAutoNo", wifiSettingAutoNo);

                    // The location id is sent only when WorkingLocationLoader.isPositive accepts
                    // it; otherwise WorkingLocationID is empty, which removes the location.
                    if (WorkingLocationLoader.isPositive(workingLocationID)) {
                        object.put("WorkingLocationID", selectedId);
                    } else {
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
                            JSONArray jsonArray = new JSONArray(message);
                            jsonObject = jsonArray.getJSONObject(0);
                            boolean successValue = jsonObject.getBoolean("Success");

                            if (successValue) {
                                // The new server stamp is kept so the next change on this
                                // checkpoint sends the current value.
                                WifiCheckpointFragment.this.currentKey = jsonObject.getString("UpdatedDateTime");

                                if (action == 1) {
                                    loadWifiCheckpoints();

                                } else if (action == 2) {
                                    loadWifiCheckpoints();
                                    checkpointNameText.setText(name);
                                    String useraddText = langPrefs.getString("msg_wificheckpointuseradd", getResources().getString(R.string.msg_wificheckpointuseradd));
                                    String replace = useraddText.replaceFirst("%@", "<font color = '#007AFF'>" + name + "</font>");
                                    userListHeaderText.setText(Html.fromHtml(replace));
                                    String userremoveText = langPrefs.getString("msg_wificheckpointuserremove", getResources().getString(R.string.msg_wificheckpointuserremove));
                                    String replace2 = userremoveText.replaceFirst("%@", "<font color = '#007AFF'>" + name + "</font>");
                                    assignedHeaderTextView.setText(Html.fromHtml(replace2));
                                    String division = langPrefs.getString("msg_wificheckpointdivision", getResources().getString(R.string.msg_wificheckpointdivision));
                                    String replace3 = division.replaceFirst("%@", "<font color = '#007AFF'>" + name + "</font>");
                                    orgHeaderText.setText(Html.fromHtml(replace3));

                                } else if (action == 3) {
                                    loadWifiCheckpoints();
                                    ssidText.setText(ssid);
                                    macText.setText(macAddress);
                                    macText.setVisibility(View.GONE);
                                    // After a reset the access point rows are hidden and the add
                                    // icon returns, which checkWifiConnection reads as "no SSID".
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

                                    // Enable 1 re-enables every detail row; 0 greys them to half
                                    // opacity. The switch itself stays usable either way.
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
                                        arrowImage.setAlpha(1f);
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
                                        // searchText holds the chosen location's name, set by
                                        // onLocationsLoaded.
                                        workingLocationText.setText(searchText);
                                    } else {
                                        workingLocationText.setVisibility(View.GONE);
                                        workingLocationText.setText("");
                                    }
                                }

                            } else {
                                String errorMsg = jsonObject.getString("ErrorMessage");

                                // The server's duplicate-MAC error is replaced by the localized
                                // text; any other error is shown as received.
                                if (errorMsg.equalsIgnoreCase("mac address existed")) {
                                    errorMsg = langPrefs.getString("msg_macexists", getResources().getString(R.string.msg_macexists));
                                    dialogHelper.showSingleButton(alertLabel, errorMsg, ClockingRemarkDialog.DEFAULT_ICON, new ClockingRemarkDialog.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {

                                            dialogHelper.dismiss();

                                        }
                                    });
                                } else {
                                    dialogHelper.showSingleButton(alertLabel, jsonObject.getString("ErrorMessage"), ClockingRemarkDialog.DEFAULT_ICON, new ClockingRemarkDialog.ConfirmCallback() {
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
     * Saves the division assignment. SelectList holds the checked division ids and RemoveList
     * every stored divisionlist id that isn't checked. With divisionlist "3,7,9" and checked
     * ["7"], SelectList is "7" and RemoveList "3,9". On success it returns to the details, clears
     * selections and reloads as a division checkpoint.
     */
    private void saveDivisionMembers(String wifiAutoNo) {
        showLoading(true);
        selectedDivisionIds3 = "";
        removedDivisionIds = "";
        String splitdivisionCheckboxIds = prefs.getString("divisionlist", "");
        String[] divisionCheckboxIdsArray = splitdivisionCheckboxIds.split(",");

        if (!prefs.getString("divisionlist", "").equals("")) {
            for (int i = 0; divisionCheckboxIdsArray.length > i; i++) {
                if (checkedDivisionIds2.contains(divisionCheckboxIdsArray[i])) {
                } else {
                    removedDivisionIds = removedDivisionIds + divisionCheckboxIdsArray[i] + ",";
                }
            }
        }
        int count = removedDivisionIds.length();
        // The trailing comma is cut; a lone comma can't occur because entries are appended with
        // it.
        if (count > 1) {
            removedDivisionIds = removedDivisionIds.substring(0, count - 1);
        }
        if (checkedDivisionIds2.size() > 0) {
            // The list's toString gives "[3, 7]". Stripping the brackets leaves "3, 7", with a
            // space after each comma.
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
                                    // Clicking the org tab resets the tab visuals so the next
                                    // visit starts there.
                                    confirmButton.performClick();
                                    hasSelection = false;
                                    currentGroup = "division";
                                    resetFilters();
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
     * Saves the user assignment. SelectList holds the UIDs resolved by fetchUserList and
     * RemoveList the ticked assigned rows, both as ", "-joined text. On success it returns to the
     * details, clears selections and checkboxes and reloads as a user checkpoint.
     */
    private void saveUserMembers(String wifiAutoNo) {
        showLoading(true);
        selectedUserList = "";
        pendingSearch = "";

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
    /**
     * Ends the detail load started by loadCheckpointUsers: clears the loading flag and lets the
     * list and the enable switch take input again.
     */
    private void finishDetailsLoading() {
        isLoading = false;
        listView.setEnabled(true);
        mainActivity.onOffSwitch.setEnabled(true);
    }

    /**
     * Called after the unassigned tab is shown: the selected-count title follows the tab's list.
     */
    private void onUnassignedTabShown() {
        updateSelectedTitle();
    }

    /**
     * The first two parameters hold the auto number and last-update stamp, forwarded as the
     * delete's identifiers. When the SSID is the text "null", the message without an access point
     * is used. Otherwise both name and SSID fill the template and a confirmation line is added.
     */
    public void showDeleteCheckpointDialog(final String checkpointType, final String autoNo, String checkpointName, final String ssid) {
        String alertLabel = langPrefs.getString("checkpointdelete", getResources().getString(R.string.checkpointdelete));
        String deleteMessage = ssid.equalsIgnoreCase("null") ? langPrefs.getString("msg_wificheckpointdeletenull", getResources().getString(R.string.msg_wificheckpointdeletenull)).replaceFirst("%@", "<font color = '#007AFF'>" + checkpointName + "</font>") :
                langPrefs.getString("msg_wificheckpointdelete", getResources().getString(R.string.msg_wificheckpointdelete)).replaceFirst("%@", "<font color = '#007AFF'>" + checkpointName + "</font>").replaceFirst("%@", "<font color = '#007AFF'>" + ssid + "</font>") +
                        "<br><br>" + langPrefs.getString("deletethischeckpoint", getResources().getString(R.string.deletethischeckpoint));
        dialogHelper.showActionDialog(alertLabel, deleteMessage, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
            @Override
            public void onPositive() {
                dialogHelper.dismiss();
                notifyWifiResult(4, "", "", "", checkpointType, autoNo, -1, 0);
            }
            @Override
            public void onCancel2() {
                dialogHelper.dismiss();
            }
        });
    }

    /**
     * Same rule as updateSelectedCountTitle but reads the assigned tab's counter.
     */
    public void updateSelectedTitle() {
        if (selectedCount2 > 0) {
            mainActivity.contentTitleView.setText(selectedCount2 + " " + langPrefs.getString("selected", getResources().getString(R.string.selected)));
        } else {
            mainActivity.contentTitleView.setText(langPrefs.getString("manageusers", getResources().getString(R.string.manageusers)));
        }
    }

    /**
     * Keeps the individual picks in step with a row tap. A user is dropped from the picks when
     * unticked or when its division (held in name) is already selected, and added when ticked
     * outside a selected division. Only the first match in filteredUsers is removed.
     */
    public void toggleSelection(SelectableItem selectableItem) {
        List<String> divisionList = new ArrayList<>();
        String[] divisionValues = selectedDivisionIds2.split(",");
        for (int i = 0 ; i < divisionValues.length ; i++) {
            divisionList.add(divisionValues[i]);
        }
        if (!selectableItem.selected || divisionList.contains(selectableItem.name)) {
            removeDivisionId(selectableItem.type);
            for (int i = 0; i < filteredUsers.size(); i++) {
                if (filteredUsers.get(i).type.equalsIgnoreCase(selectableItem.type)) {
                    filteredUsers.remove(i);
                    break;
                }
            }
        } else {
            selectedDivisionIds.add(selectableItem.type);
            filteredUsers.add(selectableItem);
        }
        String count = "" + selectedDivisionIds.size() + " | " + selectedDivisionIds.toString() + " | " + deselectedUsers.size();
    }

    /**
     * Sends the switch's new state as action 6 (1 on, 0 off). All detail rows and the switch are
     * disabled until the reply sets their state.
     */
    public void lockControls() {
        if (mainActivity.onOffSwitch.isChecked()) {
            checkpointNameRow.setEnabled(false);
            adjustmentRow.setEnabled(false);
            accessPointRow.setEnabled(false);
            rowWorkingLocation.setEnabled(false);
            mainActivity.onOffSwitch.setEnabled(false);
            notifyWifiResult(6, "", "", "", "", "", -1, 1);
        } else {
            checkpointNameRow.setEnabled(false);
            accessPointRow.setEnabled(false);
            adjustmentRow.setEnabled(false);
            rowWorkingLocation.setEnabled(false);
            mainActivity.onOffSwitch.setEnabled(false);
            notifyWifiResult(6, "", "", "", "", "", -1, 0);
        }
    }

    /**
     * Runs on the UI thread and continues the add or reset flow only when fine location is granted
     * and location is on. Location off offers the location settings with request code 0, and
     * onActivityResult calls this again on return. Without the permission nothing happens here.
     */
    public void checkLocationAndProceed() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Location counts as off when the mode is off, or on old devices when no provider is allowed
                    boolean locationEnabled = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        int locationMode;
                        try {
                            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                        } catch (Settings.SettingNotFoundException e) {
                            e.getLocalizedMessage();
                            locationMode = Settings.Secure.LOCATION_MODE_OFF;
                        }
                        if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                            locationEnabled = false;
                        }
                    } else if (TextUtils.isEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED))) {
                        locationEnabled = false;
                    }
                    int permissionStatus = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                    if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
                        if (!locationEnabled) {
                            dialogHelper.showLocationSettingsDialog(locationOffMessage, gpsMessage, ClockingRemarkDialog.TYPE_MARKER, new ClockingRemarkDialog.ChoiceListener() {
                                @Override
                                public void onPositive() {
                                    dialogHelper.dismiss();
                                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                }
                                @Override
                                public void onCancel2() {
                                    dialogHelper.dismiss();
                                }
                            });
                        } else {
                            if (actionMode.equalsIgnoreCase("add")) {
                                fetchWifiAndLocate();
                            } else if (actionMode.equalsIgnoreCase("reset")) {
                                checkWifiConnection();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Collects the selection for saving. The individual picks' ids become SelectedUserUID and the
     * drops' ids the unselected list, and "0" entries are removed from the division ids, so
     * "3,0,7" becomes "3,7". With any selection, fetchUserList resolves users first; otherwise
     * only the ticked assigned rows are removed.
     */
    public void submitSelection() {
        String[] divisionIdArray;

        String deselectedUserIds = "";
        String divisionIds = "";
        String validDivisionIds = "";

        for (int i = 0; i < filteredUsers.size(); i++) {
            if (!divisionIds.equalsIgnoreCase("")) {
                divisionIds = divisionIds + ",";
            }
            divisionIds = divisionIds + filteredUsers.get(i).id;
        }

        for (int i = 0; i < deselectedUsers.size(); i++) {
            if (!deselectedUserIds.equalsIgnoreCase("")) {
                deselectedUserIds = deselectedUserIds + ",";
            }
            deselectedUserIds = deselectedUserIds + deselectedUsers.get(i).id;
        }

        divisionIdArray = selectedDivisionIds2.split(",");

        // Drop "0" entries from the division id list
        for (int i = 0; i < divisionIdArray.length; i++) {
            if (!divisionIdArray[i].equalsIgnoreCase("0")) {
                if (!validDivisionIds.isEmpty()) {
                    validDivisionIds = validDivisionIds + ",";
                }
                validDivisionIds = validDivisionIds + divisionIdArray[i];
            }
        }
        selectedDivisionIds2 = validDivisionIds;

        if (selectedDivisionIds.size() > 0 || !selectedDivisionIds2.isEmpty()) {
            fetchUserList(divisionIds, deselectedUserIds, selectedDivisionIds2);
        } else {
            // With nothing to add, SelectList goes out empty and only the removals are sent.
            selectedUserIds = new ArrayList<>();
            checkpointTypeList = new ArrayList<>();
            for (int i = 0; i < allCheckpoints2.size(); i++) {
                SelectableItem checkpoint = allCheckpoints2.get(i);
                if (checkpoint.selected) {
                    checkpointTypeList.add(checkpoint.id);
                }
            }
            saveUserMembers(wifiSettingAutoNo);
        }
    }

    /**
     * Shown when the checkpoint list is empty. In both Wi-Fi states the no-Wi-Fi layout stays
     * hidden and the empty-list message and add button are shown.
     */
    public void updateWifiVisibility() {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                noWifiLayout.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
                MainActivity.contentOptionButton.setVisibility(View.VISIBLE);
            } else {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                noWifiLayout.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
                MainActivity.contentOptionButton.setVisibility(View.VISIBLE);
            }
    }

    /**
     * Shows the working locations in the map's insertion order. When the checkpoint already has a
     * location, "unassign" is appended as the last option. With two locations plus unassign,
     * picking index 2 sends -1 to clear it, and any other index sends that location's id and
     * remembers its name.
     */
    @Override
    public void onLocationsLoaded(final LinkedHashMap<String, Integer> locations, int selectedIndex) {
        if (locations.size() > 0) {
            final List<String> options = new ArrayList<>(locations.keySet());
            boolean showUnassign = hasUnassign;
            if (showUnassign) {
                options.add(langPrefs.getString("unassign", getResources().getString(R.string.unassign)));
            }
            dialogHelper.showListDialog(workingLocationTitle, options, showUnassign, new ClockingRemarkDialog.ItemSelectCallback() {
                @Override
                public int onItemSelected(int position) {
                    if (position == options.size() - 1 && hasUnassign) {
                        selectedId = -1;
                        searchText = "";
                        hasUnassign = false;
                    } else {
                        selectedId = locations.get(options.get(position));
                        searchText = options.get(position);
                        hasUnassign = true;
                    }
                    notifyWifiResult(7, "", "", "", checkPointName, currentKey, selectedId, 0);
                    return position;
                }
                @Override
                public void onCancel5() {}
            });
        } else {
            // With no locations available, only unassigning an existing one is offered, or a note
            // is shown.
            if(hasUnassign) {
                List<String> options = new ArrayList<>();
                options.add(langPrefs.getString("unassign", getResources().getString(R.string.unassign)));
                dialogHelper.showListDialog(workingLocationTitle, options, true, new ClockingRemarkDialog.ItemSelectCallback() {
                    @Override
                    public int onItemSelected(int position) {
                        selectedId = -1;
                        searchText = "";
                        hasUnassign = false;
                        notifyWifiResult(7, "", "", "", checkPointName, currentKey, selectedId, 0);
                        return position;
                    }
                    @Override
                    public void onCancel5() {}
            });
            }else {
                dialogHelper.showAssignConfirm(workingLocationTitle, emptyMessage, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        dialogHelper.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Code 0 returns from location settings and rechecks location. Code 1 returns from app
     * settings: it reads the permission result stored by the last permission callback, shows
     * "granted" or asks again for the current action.
     */
    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                checkLocationAndProceed();
                break;
            case 1:
                if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(rootView, permissionGranted, Snackbar.LENGTH_SHORT).show();
                } else {
                    requestLocationPermission(actionMode);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Inflates the layout, runs the setup chain and registers the connectivity receiver. onDestroy
     * unregisters it through the same activity context.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_wifi, container, false);
        setupWifiCheckpointView();
        getActivity().registerReceiver(wifiStateReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return rootView;
    }

    @Override
    public void onDestroy() {
        context.unregisterReceiver(wifiStateReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Loads the permission texts, then sorts the outcome. A denial with no rationale means the
     * user chose not to be asked again: request code 1 (from the retry dialog) opens the settings
     * dialog directly, code 0 shows a snackbar leading there. A denial with rationale offers to
     * ask again. A grant only shows a snackbar and does not continue the add or reset flow itself.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionResult = ContextCompat.checkSelfPermission(getActivity(), locationPermission);
        lastAutoNo = langPrefs.getString("permission_denied", getResources().getString(R.string.permission_denied));
        permissionMessage = langPrefs.getString("permission_notgranted", getResources().getString(R.string.permission_notgranted));
        permissionGranted = langPrefs.getString("permission_granted", getResources().getString(R.string.permission_granted));
        // Turns literal backslash-n sequences in the stored text into real line breaks, so
        // "Line1\nLine2" shows on two lines.
        neverAskAgainMessage = langPrefs.getString("permission_neveraskagain_location", getResources().getString(R.string.permission_neveraskagain_location)).replaceAll("\\\\n", "\\\n");
        askAgainMessage = langPrefs.getString("permission_askagain_location", getResources().getString(R.string.permission_askagain_location));
        grantLabel = langPrefs.getString("permission_grant", getResources().getString(R.string.permission_grant));
        turnOnLabel = langPrefs.getString("permission_turnon", getResources().getString(R.string.permission_turnon));
        confirmLabel = langPrefs.getString("permission_confirm", getResources().getString(R.string.permission_confirm));
        detailsLabel = langPrefs.getString("details", getResources().getString(R.string.permission_details));
        permissionRetryLabel = langPrefs.getString("undo", getResources().getString(R.string.permission_undo));

        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            if (!shouldShowRequestPermissionRationale(locationPermission)) {
                if (requestCode == 1) {
                    showLocationPermissionDialog(neverAskAgainMessage, turnOnLabel, "neveraskagain");
                } else {
                    permissionSnackbar = Snackbar.make(rootView, permissionMessage, Snackbar.LENGTH_INDEFINITE);
                    permissionSnackbar.setAction(detailsLabel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLocationPermissionDialog(neverAskAgainMessage, turnOnLabel, "neveraskagain");
                        }
                    });
                    permissionSnackbar.show();
                    permissionSnackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onShown(Snackbar snackbar) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    permissionSnackbar.dismiss();
                                }
                            }, 3000L);
                        }
                    });
                }
            } else {
                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(locationPermission)) {
                    showLocationPermissionDialog(askAgainMessage, grantLabel, "askagain");
                }
            }
        } else {
            Snackbar.make(rootView, permissionGranted, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * A query left from before the pause is cleared and the search collapsed. The list itself is
     * not refiltered here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (searchView.getQuery().length() > 0) {
            searchView.setQuery("", false);
            searchView.setIconified(true);
        }
    }

    /**
     * Back steps out one layer at a time: org pages close to the user page, the user page returns
     * to the details, asking first when there are unsaved picks, and the details return to the
     * list. Outside the details the activity handles back.
     */
    public void handleBackPress() {
        if (contentView.getVisibility() != View.VISIBLE) {
            mainActivity.handleBack();
        } else {
            if (assignedOrgContainerView.getVisibility() == View.VISIBLE) {
                assignedOrgContainerView.setVisibility(View.GONE);
                listContainer.setVisibility(View.VISIBLE);
                MainActivity.contentOptionButton.setVisibility(View.VISIBLE);
            } else if (assignedOrgPage.getVisibility() == View.VISIBLE) {
                assignedOrgPage.setVisibility(View.GONE);
                listContainer.setVisibility(View.VISIBLE);
                MainActivity.contentOptionButton.setVisibility(View.VISIBLE);
            } else {
                if (!hasSelection) {
                    if (checkpointStore != null) {
                        // When no pick was flagged, any selected node in the division tree still
                        // counts as an unsaved selection.
                        orgNodeSnapshot = checkpointStore.treeView.getSelectedNodes();
                        if (orgNodeSnapshot.size() > 0) {
                            hasSelection = true;
                        } else {
                            hasSelection = false;
                        }
                    } else {
                        hasSelection = false;
                    }
                }
                if (listContainer.getVisibility() == View.VISIBLE) {
                    if (hasSelection) {
                        String message = langPrefs.getString("msg_confirmleavepage", getResources().getString(R.string.msg_confirmleavepage));
                        // Leaving with picks offers a save, done by clicking the save button, or a
                        // discard, which clears the selection and shows the details.
                        dialogHelper.showLeavePageDialog(alertLabel, message, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ChoiceListener() {
                            @Override
                            public void onPositive() {
                                dialogHelper.dismiss();
                                selectButton.performClick();
                            }
                            @Override
                            public void onCancel2() {
                                dialogHelper.dismiss();
                                listContainer.setVisibility(View.GONE);
                                detailContainer.setVisibility(View.VISIBLE);
                                mainActivity.onOffSwitch.setVisibility(View.VISIBLE);
                                MainActivity.contentOptionButton.setVisibility(View.GONE);
                                mainActivity.contentTitleView.setText(langPrefs.getString("wificheckpointdetails", getResources().getString(R.string.wificheckpointdetails)));
                                hasSelection = false;
                                userSearchView.setQuery("", false);
                                userSearchView.setIconified(false);
                                userSearchView.clearFocus();
                                userSearchView.setFocusable(false);
                                divisionSearchView.setQuery("", false);
                                divisionSearchView.setIconified(false);
                                divisionSearchView.clearFocus();
                                divisionSearchView.setFocusable(false);
                                resetFilters();
                                confirmButton.performClick();
                            }
                        });
                    } else {
                        resetFilters();
                        listContainer.setVisibility(View.GONE);
                        detailContainer.setVisibility(View.VISIBLE);
                        mainActivity.onOffSwitch.setVisibility(View.VISIBLE);
                        MainActivity.contentOptionButton.setVisibility(View.GONE);
                        mainActivity.contentTitleView.setText(langPrefs.getString("wificheckpointdetails", getResources().getString(R.string.wificheckpointdetails)));
                        hasSelection = false;
                    }
                } else {
                    // From the details, back restores the list screen and its toolbar: menu icon,
                    // "+" button, Wi-Fi title and hidden switch.
                    checkpointLayout.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                    mainActivity.contentMenuIcon.setImageResource(R.drawable.ic_menu);
                    MainActivity.contentOptionButton.setVisibility(View.VISIBLE);
                    MainActivity.contentOptionButton.setImageResource(R.drawable.icn_plus);
                    MainActivity.contentOptionButton.setEnabled(true);
                    MainActivity.contentOptionButton.setAlpha(1f);
                    mainActivity.onOffSwitch.setVisibility(View.GONE);
                    mainActivity.contentTitleView.setText(langPrefs.getString("wifi", getResources().getString(R.string.wifi)));
                }
                // Searches are cleared unless a pending confirmation still needs the current
                // selection.
                if (!hasSelection) {

                    userSearchView.setQuery("", false);
                    userSearchView.setIconified(false);
                    userSearchView.clearFocus();
                    userSearchView.setFocusable(false);
                    divisionSearchView.setQuery("", false);
                    divisionSearchView.setIconified(false);
                    divisionSearchView.clearFocus();
                    divisionSearchView.setFocusable(false);
                }
            }
        }
    }
    /**
     * On the list screen the "+" button stays enabled. On the assignment page it is enabled, and
     * hasSelection set, when there is an individual pick, a division selection or a ticked
     * assigned row; otherwise it is greyed out.
     */
    public void updateSubmitButton() {
        // True while the option button still shows the plus icon
        boolean button = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? MainActivity.contentOptionButton.getDrawable().getConstantState().equals(MainActivity.contentOptionButton.getContext().getDrawable(R.drawable.icn_plus).getConstantState())
                : MainActivity.contentOptionButton.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.icn_plus).getConstantState();
        if (button) {
            MainActivity.contentOptionButton.setEnabled(true);
            MainActivity.contentOptionButton.setAlpha(1f);
        } else {
            checkedIds = new ArrayList<>();
            for (int i = 0; i < allCheckpoints2.size(); i++) {
                SelectableItem checkpoint = allCheckpoints2.get(i);
                if (checkpoint.selected) {
                    checkedIds.add(checkpoint.id);
                }
            }
            if (filteredUsers.size() > 0 || !selectedDivisionIds2.isEmpty()|| checkedIds.size() > 0 ) {
                MainActivity.contentOptionButton.setEnabled(true);
                MainActivity.contentOptionButton.setAlpha(1f);
                hasSelection = true;
            } else {
                MainActivity.contentOptionButton.setEnabled(false);
                MainActivity.contentOptionButton.setAlpha(0.5f);
                hasSelection = false;
            }
        }
        String count = "" + hasSelection + " | " + filteredUsers.size() + " | " + checkedIds.size() + " | " + selectedDivisionIds2;
    }
    /**
     * Records an unticked user as dropped when its division (in name) is in the selected divisions
     * and at least one selected id is among the rights ids.
     */
    public void addMatchingCheckpoint(SelectableItem item) {
        if (!selectedDivisionIds2.isEmpty()) {
            List<String> divisionList = new ArrayList<>();
            String[] divisionValues = selectedDivisionIds2.split(",");
            for (int i = 0 ; i < divisionValues.length ; i++) {
                divisionList.add(divisionValues[i]);
            }
            List<String> accessControlList = new ArrayList<>();
            String[] accessControlValues = accessControlCache.split(",");
            for (int i = 0 ; i < accessControlValues.length ; i++) {
                accessControlList.add(accessControlValues[i]);
            }
            boolean isAll = false;
            int count = 0;
            for (int i = 0 ; i < divisionList.size() ; i++) {
                for (int j = 0 ; j < accessControlList.size() ; j++) {
                    if (divisionList.get(i).equalsIgnoreCase(accessControlList.get(j))) {
                        count = count + 1;
                    }
                }
            }
            if (count == accessControlValues.length) {
                isAll = true;
            }
            String countList = "" + count + " | " + accessControlValues.length + " | " + isAll;
            if (count > 0 && divisionList.contains(item.name)) {
                deselectedUsers.add(item);
            }
        }
    }

    /**
     * A ticked user is removed from the drops by matching type. The unassigned count then rises or
     * falls by one and the title is refreshed.
     */
    public void removeCheckpointSelection(SelectableItem item) {
        if (item.selected && deselectedUsers.size() > 0) {
            for (int i = 0; i < deselectedUsers.size(); i++) {
                if (deselectedUsers.get(i).type.equalsIgnoreCase(item.type)) {
                    deselectedUsers.remove(i);
                }
            }
        }
        if (item.selected) {
            selectedCount = selectedCount + 1;
        } else {
            selectedCount = selectedCount - 1;
        }
        updateSelectedCountTitle();
        String title = "" + selectedCount + " Users";
    }
}
