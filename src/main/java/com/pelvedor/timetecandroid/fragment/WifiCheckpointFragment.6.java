package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.DivisionTreeController;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.Checkpoint;
import com.pelvedor.timetecandroid.object.FiveFieldEntry;
import com.pelvedor.timetecandroid.object.WorkingLocationLoader;
import app.adapter.WifiListAdapter;
import listitems.OrgNode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for managing Wifi Checkpoint clocking settings.
 */
public class WifiCheckpointFragment extends Fragment
        implements WorkingLocationLoader.LocationListCallback {

    // UI Components
    private SearchView searchView;
    private SwipeMenuListView listView;
    private WifiListAdapter listAdapter;
    private View rootView;
    private Context context;
    private MainActivity mainActivity;
    private ClockingRemarkDialog dialogHelper;
    private ServerConnector apiClient;
    private WorkingLocationLoader.LocationListCallback callback;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout checkpointLayout;
    private LinearLayout emptyLayout;
    private LinearLayout emptyContainer;
    private ImageView secondaryIcon;
    private LinearLayout secondaryLayout;

    // Checkpoint Data
    private ArrayList<Checkpoint> allCheckpoints;
    private ArrayList<Checkpoint> filteredCheckpoints = new ArrayList<>();
    private ArrayList<Checkpoint> divisions = new ArrayList<>();

    // State Variables
    private int selectedPosition;
    public Boolean isLoading;
    private int checkedCount;
    private boolean hasUnassign = false;      // Track if a selected checkpoint has working location
    private String checkpointAutoNo;
    private String currentKey;
    private String wifiSettingAutoNo;
    private Boolean cachedSelectAll;          // Cached select-all state for division tree

    // Checkpoint Detail Views
    private RelativeLayout checkpointNameRow;
    private TextView checkpointNameText;
    private RelativeLayout accessPointRow;
    private TextView ssidText;
    private TextView macText;
    private RelativeLayout rowWorkingLocation;
    private TextView workingLocationText;
    private TextView assignedTextView;
    private TextView countTextView;
    private RelativeLayout adjustmentRow;
    private ImageView arrowImage;

    // Division / Organisation Views
    private LinearLayout orgStructureView;
    private ViewGroup orgContainer;
    private Button performButton;
    private DivisionTreeController checkpointStore;
    private TextView assignedHeaderText;
    private TextView addMessageText;
    private TextView divisionMessageText;
    private ImageView refreshIcon;

    // Division Data
    private ArrayList<FiveFieldEntry> accessList;
    private ArrayList<String> checkedDivisionIds2;
    private List<OrgNode> orgNodes;
    private ArrayList<String> selectedIds;
    private List<OrgNode> selectedNodes;

    // Data
    private String lastAutoNo;
    private LinearLayout contentLayout;
    private SharedPreferences prefs;
    private SharedPreferences langPrefs;
    private String username;
    private String md5Password;

    private String searchHint;
    // "All" division label
    private String allLabel;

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
                            // The old lists are emptied before being replaced. The adapter built
                            // on the previous allCheckpoints sees an empty list until a new
                            // adapter is set below.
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

                                            // Negating compareTo sorts the "enable" values in
                                            // descending order, so "1" comes before "0". If either
                                            // object has no "enable" key, the exception is
                                            // swallowed and that side compares as an empty string,
                                            // which sorts after any non-empty flag.
                                            // Collections.sort is stable, so checkpoints with the
                                            // same flag keep the server's order.
                                            return -valLeft.compareTo(valRight);
                                        }
                                    });

                                    for (int i = 0; i < checkpoints.length(); i++) {
                                        sorted.put(list.get(i));
                                    }

                                    // A missing key or a type mismatch in any entry throws out of
                                    // this loop. Entries parsed before it stay in both lists, and
                                    // the rest are dropped without notice.
                                    for (int k = 0; k < checkpoints.length(); k++) {

                                        JSONObject cpJson = sorted.getJSONObject(k);

                                        Checkpoint cp = new Checkpoint();

                                        cp.autoNo = cpJson.getString("auto_no");
                                        cp.name = cpJson.getString("name");
                                        cp.id = cpJson.getString("id");
                                        cp.ssid = cpJson.getString("ssid");
                                        cp.macAddress = cpJson.getString("mac_address");
                                        cpJson.getString("created_date");
                                        cp.lastUpdate = cpJson.getString("last_update");
                                        cp.enable = cpJson.getString("enable");
                                        cp.totalDivision = cpJson.getString("total_division");
                                        cp.totalUser = cpJson.getString("total_user");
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

                            // Refresh and search are re-enabled whenever a response arrives, even
                            // if it could not be parsed.
                            refreshLayout.setEnabled(true);
                            searchView.setEnabled(true);

                            // This can be non-empty after a parse failure, because entries parsed
                            // before the exception are kept.
                            if (allCheckpoints.size() > 0) {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The checkpoint list is revealed only when the detail
                                            // content is not showing, so a refresh does not close
                                            // an open checkpoint.
                                            if (contentLayout.getVisibility() != View.VISIBLE) {
                                                checkpointLayout.setVisibility(View.VISIBLE);
                                                emptyContainer.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                }

                                // A fresh adapter is bound on every load. The swipe menu is set up
                                // after the adapter is attached.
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
                                    // These are set before the bounds check, so a click on a
                                    // position past the filtered list still resets hasUnassign and
                                    // sets isLoading.
                                    selectedPosition = position;
                                    isLoading = true;

                                    if (position < filteredCheckpoints.size()) {
                                        Checkpoint selected = (Checkpoint) listAdapter.getItem(position);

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
                                            refreshIcon.setImageResource(R.drawable.icn_gray_refresh);
                                        } else {
                                            ssidText.setText("");
                                            ssidText.setVisibility(View.GONE);
                                            refreshIcon.setImageResource(R.drawable.icn_wifi_add);
                                        }

                                        // Show MAC address or leave row hidden
                                        if (!selected.macAddress.equalsIgnoreCase("null")
                                                && !selected.macAddress.equalsIgnoreCase("")) {
                                            macText.setText(("(" + selected.macAddress + ")"));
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
                                        addMessageText.setText(Html.fromHtml(msgAdd));

                                        String msgRemove = langPrefs.getString("msg_wificheckpointuserremove",
                                                getResources().getString(R.string.msg_wificheckpointuserremove))
                                                .replaceFirst("%@",
                                                        "<font color = '#007AFF'>" + selected.name + "</font>");
                                        assignedHeaderText.setText(Html.fromHtml(msgRemove));

                                        String msgDiv = langPrefs.getString("msg_wificheckpointdivision",
                                                getResources().getString(R.string.msg_wificheckpointdivision))
                                                .replaceFirst("%@",
                                                        "<font color = '#007AFF'>" + selected.name + "</font>");
                                        divisionMessageText.setText(Html.fromHtml(msgDiv));

                                        // Filters are reset before the selected checkpoint's auto
                                        // number and last-update key are stored.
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
                                            arrowImage.setAlpha(1);
                                        } else {
                                            // Disabled checkpoint: disable controls and reduce their opacity
                                            mainActivity.onOffSwitch.setChecked(false);
                                            // The switch stays enabled for a disabled checkpoint
                                            // so it can be turned back on. Only the detail rows
                                            // are locked and dimmed.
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

                                        // The type chosen from total_user decides how the assigned
                                        // members are loaded.
                                        loadCheckpointUsers(selected.autoNo, selected.type);
                                    }
                                }
                            });

                            // This runs after both a successful parse and a swallowed parse error.
                            // onCancel does nothing, so a cancelled request leaves the loading
                            // state as it was.
                            showLoading(false);
                        }
                    });
        } catch (JSONException e) {
            // If the request body cannot be built, no request is sent and the loading state set
            // above stays on.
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

                        // The label shows the checked division with the lowest priority value.
                        // When more than one node is checked, the "All" node included, ",..." is
                        // appended. A division replaces an earlier pick only if its priority is
                        // strictly lower.
                        if (nds.getId() != -1) { // specific division
                            if (first == null) {
                                if (orgNodes.size() == 1) {
                                    options = getUserName(String.valueOf(nds.getId()));
                                } else {
                                    options = getUserName(String.valueOf(nds.getId())) + ",...";
                                }
                                first = nds;
                            } else {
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

                        // The "All" node is never added to the id list, so selecting only "All"
                        // saves an empty list. For example, checked ids 5 and 12 give "5,12" and
                        // the list ["5", "12"].
                        if (nds.getId() != -1) {
                            if (divisionIds.length() > 0) {
                                divisionIds = divisionIds + ",";
                            }

                            divisionIds = divisionIds + String.valueOf(nds.getId());
                            checkedDivisionIds2.add(String.valueOf(nds.getId()));
                        }
                    }

                    saveDivisionMembers(wifiSettingAutoNo);
                } else {
                    // With nothing checked, the members are saved with an empty division list.
                    checkedDivisionIds2.clear();
                    saveDivisionMembers(wifiSettingAutoNo);
                }
            }
        });

        // Each flag is written with its own apply(), which commits asynchronously. All of them are
        // set before the division tree controller is created below.
        prefs.edit().putBoolean("isaccesscontrol", true).apply();
        prefs.edit().putBoolean("isStaffContactViewChild", false).apply();
        prefs.edit().putBoolean("isgroupsupvclocking", false).apply();
        prefs.edit().putBoolean("isclockingremark", false).apply();
        prefs.edit().putBoolean("isfromstaffcontact", false).apply();
        prefs.edit().putBoolean("ismonitoring", false).apply();

        // An empty access list means divisions have not been loaded yet, so a new controller is
        // built to load them. Once onDivisionsLoaded stores the list, later calls reuse the
        // existing controller in the else branch.
        if (accessList.isEmpty()) {
            checkpointStore = new DivisionTreeController(context, getActivity(), orgContainer,
                    new DivisionTreeController.DivisionCallback() {

                        @Override
                        public void onDivisionsLoaded(ArrayList<FiveFieldEntry> accessList) {
                            WifiCheckpointFragment.this.accessList = accessList;
                            // The checked ids are reapplied after loading because the tree is
                            // rebuilt from the loaded divisions.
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
            // This restores the select-all state cached for the division tree.
            if (cachedSelectAll) {
                checkpointStore.treeView.setSelectAll(true);
            }
            // orgNodes holds the nodes checked at the last Select press. If the first of them was
            // "All", it is marked selected again when its state allows.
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
        int i;

        // Both result lists are rebuilt on each call. divisions backs the adapter shown, and
        // filteredCheckpoints mirrors it for the click position check.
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
            // A blank or all-space keyword matches every checkpoint. Otherwise the keyword is
            // matched untrimmed, so surrounding spaces must appear in the name. Both sides are
            // lowercased with the default locale.
            if (keyword.trim().isEmpty() ||
                    userName.toLowerCase(Locale.getDefault()).contains(keyword.toLowerCase(Locale.getDefault()))) {
                divisions.add(cp);
                filteredCheckpoints.add(cp);
            }
        }

        if (divisions.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }

        // Pull-to-refresh is turned off while a filtered list is shown, and any running refresh
        // spinner is stopped.
        refreshLayout.setEnabled(false);
        refreshLayout.setRefreshing(false);

        // Build and attach a new adapter with the filtered set
        BaseAdapter filteredAdapter = new WifiListAdapter(context, divisions, WifiCheckpointFragment.this);
        listView.setAdapter(filteredAdapter);
        filteredAdapter.notifyDataSetChanged();
    }

}
