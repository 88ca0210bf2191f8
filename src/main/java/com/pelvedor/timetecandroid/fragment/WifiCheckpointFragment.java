package com.pelvedor.timetecandroid.fragment;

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
import orgtree.OrgNode;

/**
 * Lists Wi-Fi checkpoints and runs the dialogs that add, reset or assign a checkpoint from the
 * current Wi-Fi connection. It also prompts for location permission and shows the users assigned
 * to a checkpoint.
 */
public class WifiCheckpointFragment extends Fragment implements WorkingLocationLoader.LocationListCallback {
    /**
     * The static fields belong to the class, not to one fragment, so their values persist across
     * instances of this fragment.
     */
    private static List<String> cachedDivisionIds;
    private static List<String> cachedDivisionNames;
    private static List<String> cachedUserIds;
    public static int sharedSelectionCount;
    private String companyId;
    private RelativeLayout checkpointNameRow;
    public TextView footerTitle;
    private String username;
    private ListView userListView;
    private ViewGroup orgContainer;
    private String deviceName;
    private ListView assignedUserListView;
    private ViewGroup assignedOrgContainer;
    private String language;
    public Button addCheckpointButton;
    private boolean hasUnassign;
    private String companyName;
    public Button selectButton;
    private String staffId;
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
    private String selectedDivisionNames;
    private String permissionMessage;
    private int position;
    private DivisionTreeController divisionFilter;
    private String alertLabel;
    private DivisionTreeController assignedDivisionFilter;
    private String lastAutoNo;
    private ViewGroup contentGroup;
    private String detailsLabel;
    private WorkingLocationLoader workingLocationLoader;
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
    private int permissionResult;
    private LinearLayout bottomContainer;
    private Snackbar permissionSnackbar;
    private LinearLayout noAssignedResultsLayout;
    private String emptyMessage;
    private LinearLayout workingLocationTab;
    private LinearLayout assignedUserListHeader;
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
    private String actionMode;
    private TextView addMessageText;
    private String selectId;
    private SwipeMenuListView checkpointList;
    private TextView assignedTextView;
    private String currentKey;
    private SearchView searchView;
    private TextView noCheckpointText;
    private String searchHint;
    private String selectedDivisionIds;
    private SwipeRefreshLayout refreshLayout;
    private TextView workingLocationText;
    private String lastCheckpointNo;
    private String selectedUserIds;
    private LinearLayout emptyLayout;
    private TextView userEmptyText;
    private LinearLayout userListLayout;
    private TextView countTextView;
    private int selectedId;
    private Button resetButton;
    private LinearLayout assignedOrgLayout;
    private TextView bssidText;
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
    private ArrayList<Checkpoint> filteredCheckpoints = new ArrayList<>();
    private ArrayList<Checkpoint> allCheckpoints = new ArrayList<>();
    private boolean hasLoaded = false;
    private boolean assignedLoading = false;
    private MemoUserListAdapter userAdapter = null;
    private MemoUserListAdapter assignedAdapter = null;
    private boolean isRightToLeft = false;
    private ArrayList<FiveFieldEntry> divisionItems = new ArrayList<>();
    private ArrayList<FiveFieldEntry> assignedDivisionItems = new ArrayList<>();
    private ArrayList<String> checkedIds = new ArrayList<>();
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
    private ArrayList<SelectableItem> cachedUsers = new ArrayList<>();
    private ArrayList<SelectableItem> assignedUsers = new ArrayList<>();
    private ArrayList<SelectableItem> selectedUsers = new ArrayList<>();
    private ArrayList<SelectableItem> deselectedUsers = new ArrayList<>();
    private boolean assignedSearchActive;
    private boolean assignedSearchChanged;
    private boolean assignedOrgChosen;
    private boolean assignedSearchFilterChanged;
    private boolean awaitingWifiForAdd;
    private boolean awaitingWifiForReset;
    private boolean awaitingWifiForAssign;
    private ArrayList<FiveFieldEntry> allDivisionItems;
    private ArrayList<String> allDivisionIds;
    private List<OrgNode> orgNodes;
    private ArrayList<String> assignedDivisionIds;
    private List<OrgNode> orgNodeSnapshot;
    private ArrayList<FiveFieldEntry> assignedOrgNodes;
    private String currentGroup;
    private Boolean loading;
    public Boolean isLoading;
    private String checkedDivisionIds;
    private String checkedUserIds;
    private String checkedDivisionNames;
    private String checkedUserNames;
    private boolean locating;
    private int checkedCount;
    private List<String> selectedDivisionIdList;
    private List<String> deselectedUserUids;
    private boolean locatedFlag;
    private String pendingSearch;
    private ArrayList<SelectableItem> filteredUsers;
    private boolean retryFlag;
    private int totalCount;
    private int deselectedCount;
    private int selectedCount;
    private ArrayList<SelectableItem> checkedUsers;
    private Boolean selectAllCached;
    private BroadcastReceiver wifiStateReceiver;

    /**
     * The framework recreates fragments through the public no-argument constructor, so all default
     * state is set here and not passed in.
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
        // Both fields start as the same Boolean.FALSE. After this they are separate fields, and
        // assigning one does not change the other.
        isLoading = loading = Boolean.FALSE;
        checkedDivisionIds = "";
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
                // Expects every received intent to carry the "networkInfo" extra. Only a Wi-Fi
                // network type passes, and only while dialogHelper is showing the waiting dialog.
                if (((NetworkInfo) intent.getParcelableExtra("networkInfo")).getType() == ConnectivityManager.TYPE_WIFI
                        && dialogHelper.isShowing()) {
                    // The waiting dialog is dismissed before the connection is checked. If the
                    // state is not COMPLETED or the BSSID is null, nothing reopens.
                    dialogHelper.dismiss();
                    // Needs the fragment attached to an activity, because getActivity() supplies
                    // the context for WifiManager.
                    WifiInfo connectionInfo = ((WifiManager) getActivity().getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
                    // Only a fully completed supplicant association counts as connected.
                    // Intermediate states leave no dialog on screen.
                    if (connectionInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                        // WifiInfo returns a UTF-8 name wrapped in double quotes, for example
                        // "\"Office\"". The result paths strip them to Office before reporting.
                        String ssid = connectionInfo.getSSID();
                        // The BSSID can be null when there is no association, so the dialogs below
                        // open only when it is non-null.
                        String bssid = connectionInfo.getBSSID();
                        // The address arrives as an int with the first octet in the lowest byte.
                        // For example 0x0101A8C0 formats as 192.168.1.1.
                        int ipAddress = connectionInfo.getIpAddress();
                        String.format("%d.%d.%d.%d", Integer.valueOf(ipAddress & 0xff),
                                Integer.valueOf(ipAddress >> 8 & 0xff), Integer.valueOf(ipAddress >> 16 & 0xff),
                                Integer.valueOf(ipAddress >> 24 & 0xff));
                        if (bssid != null) {
                            // The flags are checked in order add, reset, assign. Only the first
                            // one that is set opens a dialog.
                            if (awaitingWifiForAdd) {
                                dialogHelper.showWifiCheckpointDialog(wifiDialogTitle, wifiDialogMessage, ssid, bssid,
                                        ClockingRemarkDialog.WIFI_DIALOG_TYPE,
                                        new ClockingRemarkDialog.WifiNameListener() {
                                    @Override
                                    public void onResult(String useWifi, String name) {
                                        dialogHelper.dismiss();
                                        // All three flags are cleared so that a later connectivity
                                        // broadcast does not reopen a dialog for a finished
                                        // action.
                                        awaitingWifiForAdd = false;
                                        awaitingWifiForReset = false;
                                        awaitingWifiForAssign = false;
                                        // The listener reports its choice as a string. Only
                                        // "true", in any letter case, sends the connected Wi-Fi
                                        // details. Anything else sends empty SSID and BSSID.
                                        if (useWifi.equalsIgnoreCase("true")) {
                                            // Result code 1 is used on the add path, 3 on reset
                                            // and 5 on assign. The last four arguments are the
                                            // same in every call in this file.
                                            notifyWifiResult(1, name, ssid.replace("\"", ""), bssid, "", "", -1, 0);
                                        } else {
                                            // The entered name is kept even when the connected
                                            // Wi-Fi is declined.
                                            notifyWifiResult(1, name, "", "", "", "", -1, 0);
                                        }
                                    }
                                });
                            } else if (awaitingWifiForReset) {
                                String title = langPrefs.getString("checkpointreset",
                                        getResources().getString(R.string.checkpointreset));
                                // The message holds two "%@" placeholders, filled in order with
                                // the checkpoint name and then the SSID currently shown, each in
                                // blue. replaceFirst treats '$' and '\' in the replacement text
                                // specially, so those characters are not inserted literally.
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
                                            // The reset is reported under the name shown on
                                            // screen, not a name taken from the dialog.
                                            notifyWifiResult(3, checkpointNameText.getText().toString(),
                                                    ssid.replace("\"", ""), bssid, "", "", -1, 0);
                                        } else {
                                            notifyWifiResult(3, checkpointNameText.getText().toString(), "", "", "",
                                                    "", -1, 0);
                                        }
                                    }
                                });
                            } else if (awaitingWifiForAssign) {
                                // The assign dialog offers only confirm or cancel. Confirming
                                // always sends the connected SSID and BSSID.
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
                                        // Cancelling only clears the flags. No result is reported.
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
        // Rebuilds the remove-user header and either the assigned user list or its empty state
        // from assignedUsers.
        final CharSequence checkPointname=checkpointNameText.getText().toString();
        String msgRemoveUser=langPrefs.getString("msg_wificheckpointuserremove",getResources().getString(R.string.msg_wificheckpointuserremove));
        // Only the first "%@" is replaced. The same replaceFirst rule for '$' and '\' applies to
        // the checkpoint name.
        msgRemoveUser=msgRemoveUser.replaceFirst("%@","<font color = '#007AFF'>"+checkPointname+"</font>");
        renameCheckpointTitleText.setText(Html.fromHtml(msgRemoveUser));

        // A new adapter is created on every call, so the list always reflects the current contents
        // of assignedUsers.
        if(assignedUsers.size() > 0){
            assignedUserListView.setVisibility(View.VISIBLE);
            noAssignedResultsLayout.setVisibility(View.GONE);
            noAssignedResultText.setText(langPrefs.getString("noresultsfound",getResources().getString(R.string.noresultsfound)));
            assignedAdapter= new MemoUserListAdapter(context, assignedUsers, isRightToLeft, WifiCheckpointFragment.this,true);
            assignedUserListView.setAdapter(assignedAdapter);
            assignedAdapter.notifyDataSetChanged();
        }else{
            // With no assigned users, the empty layout shows a message specific to removal instead
            // of the generic no-results text.
            String msgEmptyAdded=langPrefs.getString("msg_emptycheckpointremoveuser",getResources().getString(R.string.msg_emptycheckpointremoveuser));
            noAssignedResultText.setText(msgEmptyAdded);
            emptyMessage2.setText(langPrefs.getString("noresultsfound",getResources().getString(R.string.noresultsfound)));
            assignedUserListView.setVisibility(View.GONE);
            noAssignedResultsLayout.setVisibility(View.VISIBLE);
        }

    }
    /**
     * On confirm, opens this app's system details screen so the user can change a permission
     * there. Cancelling only closes the dialog.
     */
    private void openAppSettingsForPermission(String Permision){

        dialogHelper.showChoiceDialog(lastAutoNo,Permision,turnOnLabel,confirmLabel, new ClockingRemarkDialog.ChoiceListener() {
            @Override
            public void onPositive() {
                dialogHelper.dismiss();
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The details screen needs a "package" URI naming this app.
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                // Request code 1 is shared with the in-app location permission request below.
                startActivityForResult(intent, 1);
            }

            @Override
            public void onCancel2() {
                dialogHelper.dismiss();
            }
        });

    }

    /**
     * Puts the selection count into the activity title. For example, a count of 3 shows "3"
     * followed by the localized "selected" label. Zero or less restores the manage-users title.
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
     * A retry value of "askagain" re-requests the permission inside the app. Any other value sends
     * the user to the system settings screen. The turnOnLabel parameter hides the field of the
     * same name, which openAppSettingsForPermission uses instead.
     */
    private void showLocationPermissionDialog(String Permision, String turnOnLabel, final String permisionRetry) {

        dialogHelper.showChoiceDialog(lastAutoNo, Permision, turnOnLabel, confirmLabel, new ClockingRemarkDialog.ChoiceListener() {
            @Override
            public void onPositive() {
                dialogHelper.dismiss();
                if(permisionRetry == "askagain"){
                    // Reading SSID and BSSID through WifiInfo requires location permission on
                    // recent Android versions.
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
                    // The snackbar is indefinite, so it does not time out by itself. Its callback
                    // schedules further work 3000 ms after it appears.
                    permissionSnackbar = Snackbar.make(rootView, permissionMessage, Snackbar.LENGTH_INDEFINITE);
                    permissionSnackbar.setAction(permissionRetryLabel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                        }
                    });
                    permissionSnackbar.O();
                    permissionSnackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onShown(Snackbar transientBottomBar) {
                            // The runnable reads the permissionSnackbar field when it runs. If
                            // another snackbar replaced it within the 3000 ms, the call acts on
                            // the newer one.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    permissionSnackbar.u();
                                }
                            }, 3000);
                        }
                    });
                }else{
                    // This branch covers a permission the system will no longer prompt for. Its
                    // action leads to the settings dialog instead of a new request.
                    permissionSnackbar = Snackbar.make(rootView, permissionMessage, Snackbar.LENGTH_INDEFINITE);
                    permissionSnackbar.setAction(detailsLabel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The never-ask-again message becomes the body of the settings dialog.
                            openAppSettingsForPermission(neverAskAgainMessage);
                        }
                    });
                    permissionSnackbar.O();
                    permissionSnackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onShown(Snackbar transientBottomBar) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    permissionSnackbar.u();
                                }
                            }, 3000);
                        }
                    });
                }
            }
        });
    }
}
