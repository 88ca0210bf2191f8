package com.pelvedor.timetecandroid.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.adapter.WifiListAdapter;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.DivisionTreeController;
import com.pelvedor.timetecandroid.object.Checkpoint;
import com.pelvedor.timetecandroid.object.FiveFieldEntry;
import com.pelvedor.timetecandroid.object.SelectableItem;
import com.pelvedor.timetecandroid.object.WorkingLocationLoader;
import com.google.android.material.snackbar.Snackbar;
import com.wang.avi.AVLoadingIndicatorView;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import listitems.OrgNode;

public class WifiCheckpointFragment extends Fragment implements WorkingLocationLoader.LocationListCallback {
    /**
     * Static, so these lists are shared by every instance of this fragment and outlive a single
     * view.
     */
    private static List<String> selectedUserIds,checkpointTypeList;

    private int selectedCount,cancelType,confirmType,selectedPosition;
    /**
     * Public and static so other classes can update the count that the selected title reads.
     */
    public static int selectedCount2;
    private boolean hasUnassign,assignedSearchFilterChanged,hasSelection;
    private String language,actionMode,selectedDivisionIds2,permissionMessage,askAgainMessage,permissionGranted,grantLabel,turnOnLabel,
            confirmLabel,neverAskAgainMessage,detailsLabel,permissionRetryLabel,deviceName,wifiSettingAutoNo, checkpointName2,searchHint,
    allLabel,emptyMessage,checkPointName,locationPermission,alertLabel,locationOffMessage,gpsMessage,lastAutoNo,accessControlCache,checkpointNote,currentKey,checkpointIdValue,checkpointKey;
    private View rootView;
    public Button selectButton;
    private WifiListAdapter listAdapter;
    private ArrayList<SelectableItem> selectedUsers = new ArrayList<>(), allCheckpoints2 = new ArrayList<>(),cachedUsers = new ArrayList<>(), deselectedUsers;
    private ArrayList<FiveFieldEntry> accessList;
    private ArrayList<Checkpoint> divisions = new ArrayList<>();
    private ArrayList<Checkpoint> filteredCheckpoints = new ArrayList<>();
    private static List<String> checkedIds;
    private List<OrgNode> orgNodeSnapshot;
    private AVLoadingIndicatorView loadingIndicator;
    private LinearLayout detailContainer,listContainer,listLayout,checkpointLayout, contentLayout, contentView, bottomContainer, assignedOrgPage, noAssignedResultsLayout, noWifiLayout, emptyContainer,statusLayout;
    private Button applyButton, confirmButton;
    private RelativeLayout checkpointNameRow,adjustmentRow,accessPointRow,rowWorkingLocation;
    private List<String> selectedDivisionIds;
    private BroadcastReceiver wifiStateReceiver;
    private SharedPreferences langPrefs;
    private ViewGroup contentGroup;
    private MainActivity mainActivity;
    private Context context;
    private boolean hasLoaded = false;
    private Boolean editMode;
    private WorkingLocationLoader.LocationListCallback callback;
    private ArrayList<SelectableItem> filteredUsers;
    private SwipeRefreshLayout refreshLayout;
    private DivisionTreeController checkpointStore;
    private ClockingRemarkDialog dialogHelper;
    public void showDeleteCheckpointDialog(final String checkpointType, final String autoNo, String checkpointName, final String ssid) {
        String alertLabel = langPrefs.getString("checkpointdelete", getResources().getString(R.string.checkpointdelete));
        // The literal text "null" for ssid picks the message with one placeholder for the name.
        // Otherwise the first %@ takes the checkpoint name, the second the ssid, and a
        // confirmation line follows two line breaks. Both values are shown in blue through HTML
        // font tags.
        String deleteMessage = ssid.equalsIgnoreCase("null") ? langPrefs.getString("msg_wificheckpointdeletenull", getResources().getString(R.string.msg_wificheckpointdeletenull)).replaceFirst("%@", "<font color = '#007AFF'>" + checkpointName + "</font>") :
                langPrefs.getString("msg_wificheckpointdelete", getResources().getString(R.string.msg_wificheckpointdelete)).replaceFirst("%@", "<font color = '#007AFF'>" + checkpointName + "</font>").replaceFirst("%@", "<font color = '#007AFF'>" + ssid + "</font>") +
                        "<br><br>" + langPrefs.getString("deletethischeckpoint", getResources().getString(R.string.deletethischeckpoint));
        dialogHelper.showActionDialog(alertLabel, deleteMessage, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
            @Override
            public void onPositive() {
                dialogHelper.dismiss();
                // Only the positive answer sends the delete request, code 4, carrying the
                // checkpoint type and auto number.
                notifyWifiResult(4, "", "", "", checkpointType, autoNo, -1, 0);
            }
            @Override
            public void onCancel2() {
                dialogHelper.dismiss();
            }
        });
    }

    public void updateSelectedTitle() {
        // Shows the shared count while at least one item is selected, otherwise the manage-users
        // title.
        if (selectedCount2 > 0) {
            mainActivity.contentTitleView.setText(selectedCount2 + " " + langPrefs.getString("selected", getResources().getString(R.string.selected)));
        } else {
            mainActivity.contentTitleView.setText(langPrefs.getString("manageusers", getResources().getString(R.string.manageusers)));
        }
    }

    public void toggleSelection(SelectableItem selectableItem) {
        List<String> divisionList = new ArrayList<>();
        // Splitting an empty string yields one empty element, so the list is never empty even when
        // no division id is stored.
        String[] divisionValues = selectedDivisionIds2.split(",");
        for (int i = 0 ; i < divisionValues.length ; i++) {
            divisionList.add(divisionValues[i]);
        }
        // An item is dropped when it is unselected or its name is among the stored division ids;
        // only the first filteredUsers entry with the same type is removed. Adding does not check
        // for an existing entry.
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
     * Both branches disable the same rows and the switch; only the last argument differs, 1 while
     * the switch is on and 0 while off.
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
     * Runs only while attached to an activity and always on the UI thread. Without fine location
     * permission nothing happens here. Only the action modes "add" and "reset", in any letter
     * case, continue.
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
                            // A missing setting is treated as location off.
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
                                    // Request code 0 brings the result to onActivityResult, which
                                    // runs this check again after the user returns from settings.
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
     * Joins ids with commas and no leading separator; filteredUsers ids "a" and "b" give "a,b".
     * With no division selected in either form, only the checked checkpoint ids are collected and
     * saved under wifiSettingAutoNo, and selectedUserIds is reset to an empty list.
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
        // Example: "0,12,0,34" becomes "12,34", and a lone "0" becomes empty, which then counts as
        // no division selection in the check below.
        selectedDivisionIds2 = validDivisionIds;

        // Either a selected division id in the list or a non-empty cleaned id string is enough to
        // load users before saving.
        if (selectedDivisionIds.size() > 0 || !selectedDivisionIds2.isEmpty()) {
            fetchUserList(divisionIds, deselectedUserIds, selectedDivisionIds2);
        } else {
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

    public void updateWifiVisibility() {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                noWifiLayout.setVisibility(View.GONE);
                statusLayout.setVisibility(View.VISIBLE);
                MainActivity.contentOptionButton.setVisibility(View.VISIBLE);
            } else {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                noWifiLayout.setVisibility(View.GONE);
                statusLayout.setVisibility(View.VISIBLE);
                MainActivity.contentOptionButton.setVisibility(View.VISIBLE);
            }
    }

    /**
     * Options keep the map's insertion order. The unassign entry is appended last only while
     * hasUnassign is set, so the last position means unassign only in that case.
     */
    @Override
    public void onLocationsLoaded(final LinkedHashMap<String, Integer> locations, int selectedIndex) {
        if (locations.size() > 0) {
            final List<String> options = new ArrayList<>(locations.keySet());
            boolean showUnassign = hasUnassign;
            if (showUnassign) {
                options.add(langPrefs.getString("unassign", getResources().getString(R.string.unassign)));
            }
            dialogHelper.showListDialog(checkpointIdValue, options, showUnassign, new ClockingRemarkDialog.ItemSelectCallback() {
                @Override
                public int onItemSelected(int position) {
                    // Choosing unassign sends id -1 with empty text and hides unassign next time;
                    // choosing a location turns unassign on so it can be removed later.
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
            // With no locations, unassign is still offered when a location is currently assigned;
            // otherwise only the empty-list message is shown.
            if(hasUnassign) {
                List<String> options = new ArrayList<>();
                options.add(langPrefs.getString("unassign", getResources().getString(R.string.unassign)));
                dialogHelper.showListDialog(checkpointIdValue, options, true, new ClockingRemarkDialog.ItemSelectCallback() {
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
                dialogHelper.showAssignConfirm(checkpointIdValue, emptyMessage, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        dialogHelper.dismiss();
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // Back from location settings: location and permission are checked again before
                // continuing.
                checkLocationAndProceed();
                break;
            case 1:
                if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(rootView, permissionGranted, Snackbar.LENGTH_SHORT).show();
                } else {
                    checkLocationPermission(actionMode);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_wifi, container, false);
        setupWifiCheckpointView();
        // Listens for connectivity changes while the fragment exists; onDestroy unregisters the
        // receiver, so the two calls stay paired.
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

    private int permissionResult;

    private Snackbar permissionSnackbar;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reads the live permission state rather than grantResults, so the outcome reflects what
        // the system holds now whatever request triggered the callback. onActivityResult request
        // code 1 relies on this stored value.
        permissionResult = ContextCompat.checkSelfPermission(getActivity(), locationPermission);
        lastAutoNo = langPrefs.getString("permission_denied", getResources().getString(R.string.permission_denied));
        permissionMessage = langPrefs.getString("permission_notgranted", getResources().getString(R.string.permission_notgranted));
        permissionGranted = langPrefs.getString("permission_granted", getResources().getString(R.string.permission_granted));
        // Turns each literal backslash-n pair in the stored text into a real line break, so
        // translations kept with escaped newlines still show on separate lines.
        neverAskAgainMessage = langPrefs.getString("permission_neveraskagain_location", getResources().getString(R.string.permission_neveraskagain_location)).replaceAll("\\\\n", "\\\n");
        askAgainMessage = langPrefs.getString("permission_askagain_location", getResources().getString(R.string.permission_askagain_location));
        grantLabel = langPrefs.getString("permission_grant", getResources().getString(R.string.permission_grant));
        turnOnLabel = langPrefs.getString("permission_turnon", getResources().getString(R.string.permission_turnon));
        confirmLabel = langPrefs.getString("permission_confirm", getResources().getString(R.string.permission_confirm));
        detailsLabel = langPrefs.getString("details", getResources().getString(R.string.permission_details));
        permissionRetryLabel = langPrefs.getString("undo", getResources().getString(R.string.permission_undo));

        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            // After a denial, no rationale means the system will not show the prompt again, so the
            // user is sent toward a dialog instead of being asked once more.
            if (!shouldShowRequestPermissionRationale(locationPermission)) {
                if (requestCode == 0 && requestCode == 1) {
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
                            // The snackbar is created as indefinite but closes itself 3000 ms (3
                            // s) after it appears, leaving time to tap the details action.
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

    @Override
    public void onResume() {
        super.onResume();
        // A leftover search query is cleared and the search view collapsed when the fragment
        // returns.
        if (searchView.getQuery().length() > 0) {
            searchView.setQuery("", false);
            searchView.setIconified(true);
        }
    }
    private SearchView userSearchView,divisionSearchView,searchView;
    private int selectedId = -1;
    private String searchText = "";
    private TextView checkpointNameText;
    private TextView emptyText, ssidText;

    /**
     * Checks run from the innermost page outward: activity back when the content view is hidden,
     * then the list page, then the assigned page, then the selection page or the detail view.
     */
    public void handleBackPress() {
        if (contentView.getVisibility() != View.VISIBLE) {
            mainActivity.handleBack();
        } else {
            if (listLayout.getVisibility() == View.VISIBLE) {
                listLayout.setVisibility(View.GONE);
                listContainer.setVisibility(View.VISIBLE);
                MainActivity.contentOptionButton.setVisibility(View.VISIBLE);
            } else if (assignedOrgPage.getVisibility() == View.VISIBLE) {
                assignedOrgPage.setVisibility(View.GONE);
                listContainer.setVisibility(View.VISIBLE);
                MainActivity.contentOptionButton.setVisibility(View.VISIBLE);
            } else {
                // A selection found earlier is kept; otherwise the tree's selected nodes decide,
                // and no tree counts as no selection.
                if (!hasSelection) {
                    if (checkpointStore != null) {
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
                        // Leaving with a selection asks first. Positive saves through
                        // selectButton; cancel discards filters and search text, returns to the
                        // detail view and triggers confirmButton.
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
                    // Leaving the detail view restores the main list header: menu icon, enabled
                    // plus button, switch hidden and the wifi title.
                    contentLayout.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                    mainActivity.contentMenuIcon.setImageResource(R.drawable.ic_menu);
                    MainActivity.contentOptionButton.setVisibility(View.VISIBLE);
                    MainActivity.contentOptionButton.setImageResource(R.drawable.icn_plus);
                    MainActivity.contentOptionButton.setEnabled(true);
                    MainActivity.contentOptionButton.setAlpha(1f);
                    mainActivity.onOffSwitch.setVisibility(View.GONE);
                    mainActivity.contentTitleView.setText(langPrefs.getString("wifi", getResources().getString(R.string.wifi)));
                }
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
     * The plus icon is detected by comparing drawable constant states; newer platforms load the
     * drawable through the button's context, older ones through the fragment resources.
     */
    public void updateSubmitButton() {
        // True while the option button still shows the plus icon
        boolean button = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? MainActivity.contentOptionButton.getDrawable().getConstantState().equals(MainActivity.contentOptionButton.getContext().getDrawable(R.drawable.icn_plus).getConstantState())
                : MainActivity.contentOptionButton.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.icn_plus).getConstantState();
        // With the plus icon the button is always usable; otherwise it needs a filtered user, a
        // stored division id or a checked checkpoint, and is dimmed to half opacity when disabled.
        if (button) {
            MainActivity.contentOptionButton.setEnabled(true);
            MainActivity.contentOptionButton.setAlpha(1f);
        } else {
            // checkedIds is rebuilt from the current checkpoint selection on each call in this
            // branch.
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
     * Does nothing while no division id is stored. Counts every pairwise match between stored
     * division ids and accessControlCache ids: "1,2" against "2,3" gives 1, and "2,2" against "2"
     * gives 2.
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
            // The item goes to deselectedUsers only when some division overlaps the cached list
            // and the item's own name is one of the stored division ids.
            if (count > 0 && divisionList.contains(item.name)) {
                deselectedUsers.add(item);
            }
        }
    }

    /**
     * Matching deselected entries are dropped only when the item becomes selected. The counter
     * moves by one in the direction of item.selected before the title refreshes.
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
