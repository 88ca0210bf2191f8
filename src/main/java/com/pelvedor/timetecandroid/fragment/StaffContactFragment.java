/*
 * Shows a paged, searchable grid of staff contacts loaded from the server, and lets the user
 * narrow it by organisation divisions. Setup runs through init from onCreateView: preferences and
 * the server client first, then views, labels and data, ending in loadMoreData. Search submit,
 * search close, pull to refresh and division select each clear the lists, reset the lastId cursor
 * to "0" and call loadMoreData. Scrolling to the end requests the next page with the current
 * cursor. The isLoading and endReached flags, shared by all these paths, keep requests from
 * overlapping or running past the last page.
 */
package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.DivisionTreeController;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.general.StaffContactDialog;
import com.pelvedor.timetecandroid.object.AppDatabaseHelper;
import com.pelvedor.timetecandroid.object.FiveFieldEntry;
import com.pelvedor.timetecandroid.object.StaffItem;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.material.snackbar.Snackbar;
import com.wang.avi.AVLoadingIndicatorView;

import app.adapter.StaffAdapter;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import listitems.OrgNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffContactFragment extends Fragment {
    /**
     * Static, so it outlives this fragment instance; it is replaced whenever loadMoreData builds
     * the first page or filterStaff rebuilds the grid.
     */
    public static StaffAdapter staffAdapter;
    /**
     * Division of the signed-in user, parsed from preferences; 0 together with scMode 1 limits
     * each page to the user's own row.
     */
    private int divisionId;
    private String childDivisionControl;
    private String titleTimeout;
    private String loading;
    private String msgTimeout;
    private String permissionName;
    private String permissionNotGranted;
    private String permissionGranted;
    private String permissionDenied;
    private String permissionDetails;
    private String neverAskAgain;
    private String askAgain;
    private String grantText;
    private String turnOnText;
    private String confirmText;
    private String undoText;
    /**
     * Result of the last permission check, set by requestStoragePermission and
     * onRequestPermissionsResult and read by onActivityResult without a new check.
     */
    private int permissionState;
    private Snackbar permissionSnackbar;
    private DivisionTreeController orgStructurePicker;
    private ViewGroup pickerContainer;
    private LinearLayout orgStructurePage;
    private SearchView searchView;
    private GridViewWithHeaderAndFooter staffGrid;
    private String orgStructure;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar footerProgress;
    private LinearLayout noResultLayout;
    private AVLoadingIndicatorView loadingIndicator;
    private TextView noResultText;
    public TextView footerText;
    private LinearLayout orgFilterLayout;
    public View rootView;
    public View footerView;
    private Button orgStructureButton;
    private AppDatabaseHelper dbHelper;
    private SharedPreferences prefs;
    private SharedPreferences languagePrefs;
    private Context appContext;
    private SQLiteDatabase database;
    private ServerConnector httpClient;
    private SearchView.OnQueryTextListener queryListener;
    private ClockingRemarkDialog dialogHelper;
    private LocalizedDateFormatter dateHelper;
    /**
     * Read by initData together with scMode and childDivisionControl to decide whether the
     * division filter row is shown.
     */
    private int isNewStructure;
    /**
     * Mode 1 limits listings when divisionId is 0, and sets isStaffContactViewChild when the
     * picker opens.
     */
    private int scMode;
    public LinearLayout listingLayout = null;
    /**
     * Every row accepted from server pages since the last reset; filterStaff filters from this
     * list.
     */
    private ArrayList<StaffItem> allStaff = new ArrayList<>();
    /**
     * Rows the grid shows; loadMoreData appends to it in step with allStaff, and filterStaff
     * replaces it with a new filtered list.
     */
    private ArrayList<StaffItem> displayedStaff = new ArrayList<>();
    /**
     * Rows whose userid equals the signed-in user's; this class only appends to it.
     */
    private ArrayList<StaffItem> ownStaff = new ArrayList<>();
    /**
     * Visible row count last reported by onScroll; onCreateView keeps the existing rootView only
     * while this is non-zero.
     */
    private int visibleItemCount = 0;
    private boolean isSearching = false;
    /**
     * True from the moment a request is sent until one of its callbacks finishes; search close,
     * search submit and scroll paging do nothing while it is set.
     */
    private boolean isLoading = false;
    private boolean isScrolling = false;
    /**
     * Starts true, is refreshed at each loadMoreData call and is handed to each new StaffAdapter.
     */
    private boolean storagePermissionGranted = true;
    /**
     * Division rows from the picker's callback; getDivisionName reads the id from first and the
     * name from third. While the list is empty, the next picker opening builds a new controller.
     */
    private ArrayList<FiveFieldEntry> orgStructures = new ArrayList<>();
    /**
     * Ids of the divisions chosen in the picker, as strings; when it is empty, DivisionID "0" is
     * sent.
     */
    private ArrayList<String> selectedDivisionIds = new ArrayList<>();
    private List<OrgNode> selectedNodes = new ArrayList<>();
    /**
     * Set when a non-empty selection is confirmed; filterStaff mode 0 applies the division ids
     * only while it is true.
     */
    private boolean filterByOrg = false;
    /**
     * Paging cursor sent as LastID; "0" starts from the first page, and each handled reply stores
     * the server's LastID here.
     */
    private String lastId = "0";
    private String divisionIds = "0";
    private String searchKeyword = "";
    /**
     * Set when a page has fewer than 150 rows or holds an empty userid; the scroll listener then
     * stops paging until a later accepted row clears it.
     */
    private boolean endReached = false;

    /**
     * Opens a dialog for the tapped staff member, keyed by uid alone.
     */
    private void showStaffDetail(StaffItem staff) {
        new StaffContactDialog(getActivity(), staff.uid).init();
    }

    /**
     * Deletes depth-first: each child is removed, directories recursively, before the directory
     * itself. It returns false at the first child that fails, and a null argument also returns
     * false. For a folder a holding file b, b is deleted first, then a, and the result of deleting
     * a is returned.
     */
    public static boolean deleteDir(File file) {
        if (file != null && file.isDirectory()) {
            String[] children = file.list();
            for (int index = 0; index < children.length; index++) {
                if (!deleteDir(new File(file, children[index]))) {
                    return false;
                }
            }
        }
        if (file != null) {
            return file.delete();
        }
        return false;
    }

    /**
     * Linear search of orgStructures that compares the id against each entry's first field,
     * ignoring case. Returns the third field of the first match, or "" when nothing matches or the
     * list is empty.
     */
    private String getDivisionName(String id) {
        String name;
        for (int index = 0; index < orgStructures.size(); index++) {
            FiveFieldEntry entry = orgStructures.get(index);
            if (entry.first.equalsIgnoreCase(id)) {
                name = entry.third;
                return name;
            }
        }
        name = "";
        return name;
    }

    /**
     * Only failures of the staff contact request get a dialog; any other path is ignored. The
     * positive choice calls loadMoreData again with the unchanged lastId, so the same page is
     * requested again.
     */
    private void handleError(String error, String path) {
        if (path.equalsIgnoreCase("User/viewStaffContactByOrgStuctureV2")) {
            dialogHelper.showTimeoutDialog(titleTimeout, msgTimeout, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    loadMoreData();
                }

                @Override
                public void onCancel2() {
                    dialogHelper.dismiss();
                }
            });
        }
    }

    /**
     * Must run first in init: it sets appContext, prefs, httpClient and the database that the
     * later setup steps and loadMoreData use.
     */
    private void initPreferences() {
        appContext = getActivity().getApplicationContext();
        ((MainActivity) getActivity()).storeScreenKey("staffcontact", getTag());
        prefs = appContext.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        languagePrefs = appContext.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        httpClient = new ServerConnector(appContext, getActivity());
        dbHelper = new AppDatabaseHelper(appContext);
        // The writable database stays open for the fragment's life and is closed in onDestroy.
        database = dbHelper.getWritableDatabase();
        getActivity().getWindow().setSoftInputMode(2);
        // Each setting is stored as a string and parsed, with "1" as the default when it is
        // missing; a non-numeric stored value makes Integer.parseInt throw here and stops init.
        isNewStructure = Integer.parseInt(prefs.getString("IsNewStructure", "1"));
        scMode = Integer.parseInt(prefs.getString("scmode", "1"));
        divisionId = Integer.parseInt(prefs.getString("DivisionID", "1"));
        // An empty string means no child division control; in that case initData hides the
        // division filter when scMode is 1.
        childDivisionControl = prefs.getString("StaffContactChildDivisionControl", "");
        String debugInfo = "Mode:" + scMode + " Division:" + divisionId + " isAdmin " + prefs.getBoolean("adminaccess", false);
    }

    /**
     * Each label comes from the language preferences and falls back to the bundled string resource
     * when no translation is stored. It needs searchView and orgStructureButton, so it runs after
     * initViews.
     */
    private void initLabels() {
        searchView.setQueryHint(languagePrefs.getString("searchbyname",
                getResources().getString(R.string.staff_search)));
        orgStructure = languagePrefs.getString("orgstructure",
                getResources().getString(R.string.orgstructure));
        orgStructureButton.setText(orgStructure);
        titleTimeout = languagePrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
        msgTimeout = languagePrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));
        loading = languagePrefs.getString("loading", getResources().getString(R.string.loading));
    }

    /**
     * Finds the views and wires every listener; rootView must already be inflated, because some
     * views are looked up on it directly. The listeners run only later, so fields such as
     * staffGrid and orgStructureButton, assigned further down, are set by the time they fire.
     */
    private void initViews(View view) {
        listingLayout = (LinearLayout) view.findViewById(R.id.v_staff_listing);
        prefs.getString("language", "en");
        searchView = (SearchView) view.findViewById(R.id.sv_staff);
        // An empty query with the view expanded but unfocused shows the search box open without
        // raising the keyboard.
        searchView.setQuery("", false);
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setFocusable(false);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Ignored while a page is loading, so a reset cannot interleave with an open
                // request.
                if (!isLoading) {
                    staffGrid.setEnabled(true);
                    showLoading(true);
                    // The worker thread only posts back to the UI thread, so the reset and the
                    // request both start on the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Leaving search mode makes loadMoreData send an empty Search
                                    // field, and lastId "0" restarts the unfiltered listing from
                                    // its first page.
                                    isSearching = false;
                                    allStaff.clear();
                                    displayedStaff.clear();
                                    lastId = "0";
                                    staffAdapter.clearStaffList();
                                    staffAdapter.notifyDataSetChanged();
                                    loadMoreData();
                                }
                            });
                        }
                    }).start();
                }
                // Returning false lets the SearchView go on with its own close handling.
                return false;
            }
        });
        queryListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                if (!isLoading) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Blank or whitespace-only queries do nothing; otherwise the
                                    // regexes strip leading and trailing whitespace, so "  abc  "
                                    // is sent as "abc".
                                    if (isNotBlank(query)) {
                                        String keyword = query.replaceAll("^\\s+", "").replaceAll("\\s+$", "");
                                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                                                .hideSoftInputFromWindow(searchView.getApplicationWindowToken(), 0);
                                        searchView.clearFocus();
                                        isSearching = true;
                                        searchKeyword = keyword;
                                        allStaff.clear();
                                        displayedStaff.clear();
                                        lastId = "0";
                                        staffAdapter.clearStaffList();
                                        staffAdapter.notifyDataSetChanged();
                                        showLoading(true);
                                        loadMoreData();
                                    }
                                }
                            });
                        }
                    }).start();
                }
                // Returning true marks the submit as handled by this listener.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Text changes start nothing; only a submit starts a search.
                return false;
            }
        };
        searchView.setOnQueryTextListener(queryListener);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.gv_staff_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                // New list objects replace the old ones. The adapter still holds the old list
                // until the next page calls setStaffList.
                allStaff = new ArrayList<>();
                displayedStaff = new ArrayList<>();
                lastId = "0";
                staffAdapter.clearStaffList();
                staffAdapter.notifyDataSetChanged();
                // The footer is removed so the emptied grid shows no loading row; the next
                // accepted page adds it back.
                if (footerView != null) {
                    staffGrid.removeFooterView(footerView);
                }
                showLoading(true);
                loadMoreData();
                // The pull spinner is hidden as soon as the request is sent; showLoading tracks
                // the request until one of its callbacks ends it.
                refreshLayout.setRefreshing(false);
            }
        });
        orgStructurePage = (LinearLayout) view.findViewById(R.id.v_orgstructure_page);
        orgFilterLayout = (LinearLayout) view.findViewById(R.id.v_staff_filter_orgstruc);
        // A tap anywhere on the filter row acts as a tap on the button, whose field is read at
        // click time.
        orgFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orgStructureButton.performClick();
            }
        });
        orgStructureButton = (Button) view.findViewById(R.id.btn_staff_orgstructure);
        orgStructureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These flags are written to shared preferences before the picker is shown; scMode
                // 1 stores isStaffContactViewChild as true, and any other mode stores false.
                prefs.edit().putBoolean("isaccesscontrol", false).apply();
                prefs.edit().putBoolean("isgroupsupvclocking", false).apply();
                if (scMode == 1) {
                    prefs.edit().putBoolean("isStaffContactViewChild", true).apply();
                } else {
                    prefs.edit().putBoolean("isStaffContactViewChild", false).apply();
                }
                prefs.edit().putBoolean("isclockingremark", false).apply();
                prefs.edit().putBoolean("isfromstaffcontact", true).apply();
                prefs.edit().putBoolean("ismonitoring", false).apply();
                ((MainActivity) getActivity()).navButton.setImageResource(R.drawable.ic_back);
                orgStructurePage.setVisibility(View.VISIBLE);
                listingLayout.setVisibility(View.GONE);
                // The picker is built only while the division list is empty; later openings reuse
                // it and restore the ids chosen at the last select.
                if (orgStructures.isEmpty()) {
                    filterByOrg = false;
                    // isloadorgstruc is stored as false before the controller is constructed.
                    prefs.edit().putBoolean("isloadorgstruc", false).apply();
                    String debugInfo = prefs.getBoolean("isloadorgstruc", true) + " | " + orgStructures.size();
                    orgStructurePicker = new DivisionTreeController(appContext, getActivity(), pickerContainer,
                            new DivisionTreeController.DivisionCallback() {
                        @Override
                        public void onDivisionsLoaded(ArrayList<FiveFieldEntry> list) {
                            // Keeps the loaded divisions, so later openings skip rebuilding and
                            // getDivisionName can resolve names.
                            orgStructures = list;
                        }

                        @Override
                        public void onLoadingChanged(Boolean loadingNow) {
                            // The picker's own loading state drives the fragment's shared loading
                            // indicator.
                            if (loadingNow) {
                                showLoading(true);
                            } else {
                                showLoading(false);
                            }
                        }
                    });
                } else {
                    // orgStructurePicker is assigned only in the other branch, so this branch
                    // relies on an earlier opening having built it.
                    orgStructurePicker.setCheckedIds(selectedDivisionIds);
                }
            }
        });
        pickerContainer = (ViewGroup) orgStructurePage.findViewById(R.id.container);
        Button selectButton = (Button) orgStructurePage.findViewById(R.id.btn_orgstruc_select);
        selectButton.setText(languagePrefs.getString("select", getResources().getString(R.string.btn_select)));
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts from the generic label; with nothing selected, the button goes back to it
                // and the stored selection becomes "".
                String buttonText = orgStructure;
                selectedNodes = orgStructurePicker.treeView.getSelectedNodes();
                int size = selectedNodes.size();
                String selectedIds = "";
                if (size > 0) {
                    // The node with the lowest level names the button
                    OrgNode topNode = null;
                    filterByOrg = true;
                    selectedDivisionIds = new ArrayList<>();
                    String ids = "";
                    int index = 0;
                    // Walks the nodes, collecting ids into a comma list and into
                    // selectedDivisionIds. The label names the node with the lowest level, with
                    // ",..." added when more than one node is selected. Example: id 7 at level 2,
                    // then id 3 at level 1, gives first the name of 7 plus ",...", then the name
                    // of 3 plus ",...", and ids "7,3".
                    while (true) {
                        if (index >= selectedNodes.size()) {
                            selectedIds = ids;
                            break;
                        }
                        OrgNode node = selectedNodes.get(index);
                        // A node with id -1 restores the generic label and ends the walk before
                        // selectedIds is assigned, so the stored selection stays "".
                        if (node.getId() == -1) {
                            buttonText = orgStructure;
                            break;
                        }
                        if (topNode == null) {
                            buttonText = selectedNodes.size() == 1 ? getDivisionName(String.valueOf(node.getId()))
                                    : getDivisionName(String.valueOf(node.getId())) + ",...";
                            topNode = node;
                        } else if (node.getLevel() < topNode.getLevel()) {
                            // Ties keep the earlier node, because only a strictly lower level
                            // replaces topNode.
                            buttonText = selectedNodes.size() == 1 ? getDivisionName(String.valueOf(node.getId()))
                                    : getDivisionName(String.valueOf(node.getId())) + ",...";
                            topNode = node;
                        }
                        if (ids.length() > 0) {
                            ids = ids + ",";
                        }
                        ids = ids + String.valueOf(node.getId());
                        selectedDivisionIds.add(String.valueOf(node.getId()));
                        index++;
                    }
                } else {
                    selectedDivisionIds.clear();
                }
                orgStructureButton.setText(buttonText);
                // The comma-joined ids, without spaces, are kept under selected_orgstruc; the
                // request itself is built from selectedDivisionIds.
                prefs.edit().putString("selected_orgstruc", selectedIds).apply();
                // Any selection restarts the listing from the first page with the new DivisionID.
                allStaff.clear();
                displayedStaff.clear();
                lastId = "0";
                staffAdapter.clearStaffList();
                staffAdapter.notifyDataSetChanged();
                showLoading(true);
                loadMoreData();
                orgStructurePage.setVisibility(View.GONE);
                listingLayout.setVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).navButton.setImageResource(R.drawable.ic_menu);
            }
        });
        staffGrid = (GridViewWithHeaderAndFooter) view.findViewById(R.id.gv_staff);
        staffGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                String debugInfo = "got click le - " + String.valueOf(position);
                if (position >= displayedStaff.size()) return; // the loading row below the staff holds no one
                // An empty list skips the dialog even when the row position is 0.
                if (displayedStaff.size() > 0) {
                    StaffItem staff = displayedStaff.get(position);
                    showStaffDetail(staff);
                }
            }
        });
        // The listener keeps its own copy of the positions, so a change of scroll state can be
        // judged against the last onScroll call.
        staffGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastVisible;
            private int totalCount;
            private int scrollState;
            private int visibleCount;

            // Loads the next page once scrolling stops at the end of the list
            private void checkLoadMore() {
                if (lastVisible == totalCount && scrollState == 0 && !endReached && !isLoading) {
                    loadMoreData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItems, int totalItemCount) {
                // lastVisible is one past the last visible index, so it equals totalCount when the
                // final row is on screen; for example, first row 140 plus 10 visible with 150
                // items gives 150 == 150.
                lastVisible = firstVisibleItem + visibleItems;
                totalCount = totalItemCount;
                visibleCount = visibleItems;
                // Copied to the fragment field so that onCreateView can decide whether to reuse
                // rootView.
                visibleItemCount = visibleItems;
                String scrollInfo = "onScroll - " + String.valueOf(isScrolling);
                String positionInfo = "testing - " + String.valueOf(lastVisible);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                scrollState = state;
                checkLoadMore();
            }
        });
        loadingIndicator = (AVLoadingIndicatorView) rootView.findViewById(R.id.avi);
        noResultLayout = (LinearLayout) rootView.findViewById(R.id.ll_noresultfound);
        noResultText = (TextView) rootView.findViewById(R.id.tv_noresultfound);
        noResultText.setText(languagePrefs.getString("noresultsfound",
                getResources().getString(R.string.noresultsfound)));
    }

    /**
     * Builds the staff contact request and sends it. The reply appends rows to allStaff and
     * displayedStaff rather than replacing them, so callers that want a fresh list must clear the
     * lists and reset lastId first.
     */
    private void loadMoreData() {
        // Only records whether storage access is granted; the flag reaches the adapter when an
        // adapter is created.
        if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")
                != PackageManager.PERMISSION_GRANTED) {
            storagePermissionGranted = false;
        } else {
            storagePermissionGranted = true;
        }
        JSONObject request = new JSONObject();
        new ClockingHelper(appContext);
        try {
            request.put("Username", prefs.getString("username", ""));
            request.put("MD5Password", prefs.getString("password", ""));
            // Sends a fixed page size of 150 from offset 0; the next page is chosen by LastID, not
            // by Offset.
            request.put("Selection", "1");
            // searchKeyword keeps its last value after search closes, but it is sent only while
            // isSearching is true.
            if (isSearching) {
                request.put("Search", searchKeyword);
            } else {
                request.put("Search", "");
            }
            request.put("SelectedUserUID", "");
            request.put("SortBy", "User_ID");
            request.put("LastID", lastId);
            request.put("Limit", "150");
            request.put("Offset", "0");
            if (selectedDivisionIds.size() > 0) {
                // ArrayList.toString joins with ", ", so the ids [3, 7] are sent as "3, 7" once
                // the brackets are removed.
                divisionIds = selectedDivisionIds.toString().replace("[", "").replace("]", "").trim();
                request.put("DivisionID", divisionIds);
            } else {
                request.put("DivisionID", "0");
            }
            String body = request.toString();
            // Set just before sending, so the scroll, close and submit handlers see the request as
            // open; each callback below clears it.
            isLoading = true;
            httpClient.sendRequest(body, "User/viewStaffContactByOrgStuctureV2", new ServerConnector.ResponseListener() {
                // Only the first successful reply for this request is processed; later onResponse
                // calls are ignored.
                boolean handled = false;

                @Override
                public void onResponse(String response) {
                    try {
                        if (!handled) {
                            JSONObject result = new JSONObject(response);
                            // The cursor moves only after the rows are read, so a parse error
                            // leaves it on the same page.
                            String nextId = result.getString("LastID");
                            JSONArray staffArray = result.getJSONArray("StaffContact");
                            for (int index = 0; index < staffArray.length(); index++) {
                                JSONObject staffJson = staffArray.getJSONObject(index);
                                StaffItem staff = new StaffItem();
                                // A row with an empty userid marks the end of the data: paging
                                // stops and the footer is removed, while rows accepted earlier in
                                // the same page stay listed.
                                if (!staffJson.getString("userid").equalsIgnoreCase("")) {
                                    staff.uid = staffJson.getString("UID");
                                    staff.userId = staffJson.getString("userid");
                                    staff.name = staffJson.getString("name");
                                    staff.gender = staffJson.getString("gender");
                                    staff.phone = staffJson.getString("phone");
                                    staff.email = staffJson.getString("email");
                                    // The date is formatted only when it is neither the text
                                    // "null" nor empty.
                                    if (!staffJson.getString("DOB").equalsIgnoreCase("null")
                                            && !staffJson.getString("DOB").isEmpty()) {
                                        dateHelper.getLongDate(staffJson.getString("DOB"), "yyyy-MM-dd", false);
                                    } else {
                                        staffJson.getString("DOB");
                                    }
                                    staff.branch = staffJson.getString("branch");
                                    staff.department = staffJson.getString("department");
                                    staff.section = staffJson.getString("section");
                                    // Tabs and line breaks in the address become spaces, so it
                                    // shows on one line.
                                    staff.address = staffJson.getString("address").replaceAll("\\n", " ")
                                            .replaceAll("\\t", " ").replaceAll("\\r", " ");
                                    staffJson.getString("cardno");
                                    // The same value is stored as both photo and photoUrl.
                                    staff.photo = staff.photoUrl = staffJson.getString("photo");
                                    staff.divisionId = staffJson.getString("Division_ID");
                                    staff.divisionName = staffJson.getString("DivisionName");
                                    // Compared with the stored userid of the signed-in user; "123"
                                    // is used when no userid is stored.
                                    if (staff.userId.equals(prefs.getString("userid", "123"))) {
                                        ownStaff.add(staff);
                                    }
                                    // With scMode 1 and divisionId 0, only the signed-in user's
                                    // own row is listed; every other combination lists each
                                    // accepted row.
                                    if (scMode == 1) {
                                        if (divisionId == 0) {
                                            if (staff.userId.equals(prefs.getString("userid", "123"))) {
                                                allStaff.add(staff);
                                                displayedStaff.add(staff);
                                            }
                                        } else {
                                            allStaff.add(staff);
                                            displayedStaff.add(staff);
                                        }
                                    } else {
                                        allStaff.add(staff);
                                        displayedStaff.add(staff);
                                    }
                                    // Every accepted row reopens paging and ends the loading
                                    // state, so a page with valid rows keeps scrolling active
                                    // unless the length check below ends it.
                                    endReached = false;
                                    showLoading(false);
                                    isLoading = false;
                                    // For each accepted row the old footer is removed and a new
                                    // one inflated and added, which leaves a single loading row at
                                    // the end of the grid.
                                    if (footerView != null) {
                                        staffGrid.removeFooterView(footerView);
                                    }
                                    footerView = ((LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                            .inflate(R.layout.staff_loadmore_footer, null, false);
                                    footerProgress = (ProgressBar) footerView.findViewById(R.id.pbfooter_staff);
                                    footerProgress.setVisibility(View.VISIBLE);
                                    footerText = (TextView) footerView.findViewById(R.id.tv_staff_pbtitlefooter);
                                    footerText.setText(loading);
                                    staffGrid.addFooterView(footerView);
                                    // The adapter is created with the first page. Later pages hand
                                    // the same displayedStaff list to it through setStaffList.
                                    if (staffGrid.getAdapter() == null) {
                                        staffAdapter = new StaffAdapter(getActivity(), displayedStaff, storagePermissionGranted);
                                        staffGrid.setAdapter(staffAdapter);
                                        staffAdapter.notifyDataSetChanged();
                                    } else {
                                        staffAdapter.setStaffList(displayedStaff);
                                        staffAdapter.notifyDataSetChanged();
                                    }
                                    // Redraws the cells already on screen so they pick up the
                                    // updated list.
                                    staffGrid.invalidateViews();
                                } else {
                                    endReached = true;
                                    if (footerView != null) {
                                        staffGrid.removeFooterView(footerView);
                                    }
                                    showLoading(false);
                                    isLoading = false;
                                }
                            }
                            // The cursor moves even when the page yielded no accepted rows.
                            lastId = nextId;
                            showLoading(false);
                            isLoading = false;
                            // A page shorter than the requested limit is the last one
                            if (staffArray.length() < 150) {
                                endReached = true;
                                if (footerView != null) {
                                    staffGrid.removeFooterView(footerView);
                                }
                            }
                            // Shows the no-result message instead of the grid when no row is
                            // displayed, for example after a search with no match.
                            if (displayedStaff.size() == 0) {
                                noResultLayout.setVisibility(View.VISIBLE);
                                staffGrid.setVisibility(View.GONE);
                            } else {
                                noResultLayout.setVisibility(View.GONE);
                                staffGrid.setVisibility(View.VISIBLE);
                            }
                            handled = true;
                        }
                    } catch (JSONException e) {
                        // A parse failure ends the request state and leaves the listed rows and
                        // endReached as they were.
                        e.getMessage();
                        showLoading(false);
                        isLoading = false;
                    }
                }

                @Override
                public void onError(String error) {
                    // The request state is cleared before the retry dialog, so its retry can send
                    // again.
                    isLoading = false;
                    showLoading(false);
                    handleError(error, "User/viewStaffContactByOrgStuctureV2");
                }

                @Override
                public void onCancel() {
                    // A cancelled request only ends the loading state; lastId is unchanged, so a
                    // later scroll to the end asks for the same page.
                    isLoading = false;
                    showLoading(false);
                }
            });
        } catch (JSONException e) {
            // If the JSON cannot be built, nothing is sent and isLoading keeps its previous value.
            e.getLocalizedMessage();
        }
    }

    /**
     * Asks for storage access with request code 0 when it is not yet held. The answer arrives in
     * onRequestPermissionsResult, which handles code 0 differently from code 1.
     */
    private void requestStoragePermission() {
        permissionName = "android.permission.WRITE_EXTERNAL_STORAGE";
        permissionState = ContextCompat.checkSelfPermission(getActivity(), permissionName);
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
        }
    }

    /**
     * The single indicator shared by every load path and by the division picker.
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
     * The positive choice opens this app's details page in the system settings with request code
     * 1, so returning from it lands in onActivityResult.
     */
    private void showPermissionSettingsDialog(String message) {
        dialogHelper.showChoiceDialog(permissionDenied, message, turnOnText, confirmText, new ClockingRemarkDialog.ChoiceListener() {
            @Override
            public void onPositive() {
                dialogHelper.dismiss();
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", appContext.getPackageName(), null));
                startActivityForResult(intent, 1);
            }

            @Override
            public void onCancel2() {
                dialogHelper.dismiss();
            }
        });
    }

    /**
     * When mode is passed as "askagain", the positive choice asks for the permission again with
     * code 1; any other mode opens the app's settings page instead.
     */
    private void showPermissionDialog(String message, String positiveText, final String mode) {
        dialogHelper.showChoiceDialog(permissionDenied, message, positiveText, confirmText, new ClockingRemarkDialog.ChoiceListener() {
            @Override
            public void onPositive() {
                dialogHelper.dismiss();
                if (mode == "askagain") {
                    requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                } else {
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", appContext.getPackageName(), null));
                    startActivityForResult(intent, 1);
                }
            }

            @Override
            public void onCancel2() {
                dialogHelper.dismiss();
                if (mode == "askagain") {
                    // Cancelling shows an indefinite snackbar whose action asks for the permission
                    // again; the callback below dismisses it 3000 ms after it appears.
                    permissionSnackbar = Snackbar.make(rootView, permissionNotGranted, Snackbar.LENGTH_INDEFINITE);
                    Snackbar snackbar = permissionSnackbar;
                    snackbar.setAction(undoText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                        }
                    });
                    snackbar.show();
                    permissionSnackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onShown(Snackbar shown) {
                            // An indefinite snackbar plus a 3000 ms delayed dismiss stays about
                            // three seconds, unless the user taps its action first.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    permissionSnackbar.dismiss();
                                }
                            }, 3000L);
                        }
                    });
                } else {
                    // For the settings path, the snackbar action explains the lasting denial and
                    // offers the settings page.
                    permissionSnackbar = Snackbar.make(rootView, permissionNotGranted, Snackbar.LENGTH_INDEFINITE);
                    Snackbar snackbar = permissionSnackbar;
                    snackbar.setAction(permissionDetails, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String text = neverAskAgain;
                            showPermissionSettingsDialog(text);
                        }
                    });
                    snackbar.show();
                    permissionSnackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onShown(Snackbar shown) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    permissionSnackbar.dismiss();
                                }
                            }, 3000L);
                        }
                    });
                }
            }
        });
    }

    /**
     * Whitespace-only text counts as blank, since trim removes it before the length test.
     */
    public static boolean isNotBlank(String text) {
        return text.trim().length() > 0;
    }

    /**
     * Filters allStaff locally, without a request, into a new displayedStaff list with a new
     * adapter. An empty keyword copies every row and ignores mode. Mode 0 keeps names that contain
     * the keyword, ignoring case in the default locale, narrowed to the selected divisions while
     * filterByOrg is set. Mode 1 keeps rows in the selected divisions and, while searching,
     * matches them against the search box text.
     */
    private void filterStaff(int mode, String keyword) {
        refreshLayout.setEnabled(true);
        displayedStaff = new ArrayList<>();
        if (keyword.isEmpty()) {
            for (int index = 0; index < allStaff.size(); index++) {
                displayedStaff.add(allStaff.get(index));
            }
            staffAdapter = new StaffAdapter(getActivity(), displayedStaff, storagePermissionGranted);
            staffGrid.setAdapter(staffAdapter);
            staffAdapter.notifyDataSetChanged();
            if (displayedStaff.size() == 0) {
                noResultLayout.setVisibility(View.VISIBLE);
                staffGrid.setVisibility(View.GONE);
            } else {
                noResultLayout.setVisibility(View.GONE);
                staffGrid.setVisibility(View.VISIBLE);
            }
        } else {
            // Pull to refresh is turned off while a keyword filter is shown.
            refreshLayout.setEnabled(false);
            refreshLayout.setRefreshing(false);
            for (int index = 0; index < allStaff.size(); index++) {
                StaffItem staff = allStaff.get(index);
                if (mode == 0) {
                    if (staff.name.toLowerCase(Locale.getDefault()).contains(keyword.toLowerCase(Locale.getDefault()))) {
                        if (filterByOrg) {
                            if (selectedDivisionIds.size() == 0) {
                                displayedStaff.add(staff);
                            } else if (selectedDivisionIds.contains(staff.divisionId)) {
                                displayedStaff.add(staff);
                            }
                        } else {
                            displayedStaff.add(staff);
                        }
                    }
                } else if (mode == 1 && selectedDivisionIds.contains(staff.divisionId)) {
                    // Mode 1 ignores the keyword argument and matches against the trimmed text in
                    // the search box instead.
                    String staffName = staff.name;
                    String staffDivision = staff.divisionId;
                    if (isSearching) {
                        String query = searchView.getQuery().toString().replaceAll("^\\s+", "").replaceAll("\\s+$", "");
                        if (query.isEmpty()) {
                            displayedStaff.add(staff);
                        } else if (staff.name.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()))) {
                            displayedStaff.add(staff);
                        }
                    } else {
                        displayedStaff.add(staff);
                    }
                }
            }
            // A new adapter is made on each call, so later pages reach this adapter through
            // setStaffList.
            staffAdapter = new StaffAdapter(getActivity(), displayedStaff, storagePermissionGranted);
            staffGrid.setAdapter(staffAdapter);
            staffAdapter.notifyDataSetChanged();
            if (displayedStaff.size() == 0) {
                noResultLayout.setVisibility(View.VISIBLE);
                staffGrid.setVisibility(View.GONE);
            } else {
                noResultLayout.setVisibility(View.GONE);
                staffGrid.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Deletes everything under the app's cache directory; it runs on each pause, and any exception
     * is swallowed so that pausing goes on.
     */
    public void clearCache() {
        try {
            File cacheDir = appContext.getCacheDir();
            if (cacheDir != null && cacheDir.isDirectory()) {
                deleteDir(cacheDir);
            }
        } catch (Exception e) {}
    }

    /**
     * Sets the filter row's visibility, checks Google Play services, then either shows the rows
     * already held or starts the first load. It needs orgFilterLayout from initViews and
     * appContext from initPreferences.
     */
    public void initData() {
        prefs = appContext.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        dialogHelper = new ClockingRemarkDialog(getActivity());
        this.dateHelper = new LocalizedDateFormatter(getActivity());
        // Admins see the filter unless new structure, scMode 1 and no child control all hold;
        // other users see it unless scMode 1 and no child control both hold. For example, a
        // non-admin with scMode 2 sees it.
        if (prefs.getBoolean("adminaccess", true)) {
            if (isNewStructure == 1 && scMode == 1 && childDivisionControl.equalsIgnoreCase("")) {
                orgFilterLayout.setVisibility(View.GONE);
            } else {
                orgFilterLayout.setVisibility(View.VISIBLE);
            }
        } else if (scMode == 1 && childDivisionControl.equalsIgnoreCase("")) {
            orgFilterLayout.setVisibility(View.GONE);
        } else {
            orgFilterLayout.setVisibility(View.VISIBLE);
        }
        int googlePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(appContext);
        String.valueOf(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        // Any result other than success shows Play services' own error dialog, with request code
        // 1122.
        if (googlePlayServicesAvailable != 0) {
            GooglePlayServicesUtil.getErrorDialog(googlePlayServicesAvailable, getActivity(), 1122).show();
        }
        // The condition reduces to allStaff being non-empty and scMode not being 1; then the rows
        // already held are shown through filterStaff with no keyword. Otherwise, including every
        // scMode 1 case, the list is loaded from the server.
        if (allStaff.size() != 0 && (allStaff.size() <= 0 || scMode != 1)) {
            filterStaff(0, "");
        } else {
            showLoading(true);
            loadMoreData();
        }
    }

    /**
     * Back first closes the division picker page; the activity handles it only when that page is
     * not visible.
     */
    public void handleBackPressed() {
        if (orgStructurePage.getVisibility() == View.VISIBLE) {
            listingLayout.setVisibility(View.VISIBLE);
            orgStructurePage.setVisibility(View.GONE);
        } else {
            ((MainActivity) getActivity()).handleBack();
        }
    }

    /**
     * The order matters: initPreferences provides what initViews and loadMoreData use, initLabels
     * needs views from initViews, and initData starts the first request.
     */
    public void init() {
        // Runtime permission requests exist from API level 23 onward.
        if (Build.VERSION.SDK_INT >= 23) {
            requestStoragePermission();
        }
        initPreferences();
        initViews(rootView);
        initLabels();
        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 comes back from the settings page. permissionState still holds the value from the
        // last check, taken before leaving: if it was granted the list reloads, otherwise the
        // permission is requested again.
        if (requestCode == 1) {
            if (permissionState == PackageManager.PERMISSION_GRANTED) {
                loadMoreData();
                Snackbar.make(rootView, permissionGranted, Snackbar.LENGTH_SHORT).show();
            } else {
                requestStoragePermission();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The condition reduces to rootView existing and visibleItemCount being non-zero; then the
        // old view is detached through onDestroyView and returned as it is. Otherwise a new layout
        // is inflated and init runs in full.
        View existingView = rootView;
        if (existingView != null && (existingView == null || visibleItemCount != 0)) {
            onDestroyView();
        } else {
            rootView = inflater.inflate(R.layout.fragment_staff, container, false);
            init();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database opened in initPreferences.
        database.close();
    }

    @Override
    public void onDestroyView() {
        // Detaching rootView from its old parent lets onCreateView give the same view to a new
        // container.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The cache directory is emptied every time the fragment pauses.
        clearCache();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Rechecks the permission and loads every permission text from the language preferences,
        // falling back to resources, before choosing a response.
        permissionState = ContextCompat.checkSelfPermission(getActivity(), permissionName);
        permissionDenied = languagePrefs.getString("permission_denied",
                getResources().getString(R.string.permission_denied));
        permissionNotGranted = languagePrefs.getString("permission_notgranted",
                getResources().getString(R.string.permission_notgranted));
        permissionGranted = languagePrefs.getString("permission_granted",
                getResources().getString(R.string.permission_granted));
        neverAskAgain = languagePrefs.getString("permission_neveraskagain_photo",
                getResources().getString(R.string.permission_neveraskagain_photo));
        // Turns each literal backslash-n pair in the stored text into a real line break.
        neverAskAgain = neverAskAgain.replaceAll("\\\\n", "\\\n");
        askAgain = languagePrefs.getString("permission_askagain_photo",
                getResources().getString(R.string.permission_askagain_photo));
        grantText = languagePrefs.getString("permission_grant",
                getResources().getString(R.string.permission_grant));
        turnOnText = languagePrefs.getString("permission_turnon",
                getResources().getString(R.string.permission_turnon));
        confirmText = languagePrefs.getString("permission_confirm",
                getResources().getString(R.string.permission_confirm));
        permissionDetails = languagePrefs.getString("details", getResources().getString(R.string.permission_details));
        undoText = languagePrefs.getString("undo", getResources().getString(R.string.permission_undo));
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            // With the permission denied and no rationale to show, code 1 (asked from a dialog)
            // opens the settings dialog at once, while code 0 (asked at start) only shows a
            // snackbar whose action leads there.
            if (!shouldShowRequestPermissionRationale(permissionName)) {
                if (requestCode == 1) {
                    showPermissionDialog(neverAskAgain, turnOnText, "neveraskagain");
                } else {
                    Snackbar snackbar = Snackbar.make(rootView, permissionNotGranted, Snackbar.LENGTH_INDEFINITE);
                    permissionSnackbar = snackbar;
                    snackbar.setAction(permissionDetails, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String text = neverAskAgain;
                            showPermissionDialog(text, turnOnText, "neveraskagain");
                        }
                    });
                    snackbar.show();
                    permissionSnackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onShown(Snackbar shown) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    permissionSnackbar.dismiss();
                                }
                            }, 3000L);
                        }
                    });
                }
            } else if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(permissionName)) {
                // When a rationale should be shown, a dialog offers to ask for the permission
                // again.
                showPermissionDialog(askAgain, grantText, "askagain");
            }
            // Data loads whatever the outcome; loadMoreData rechecks the permission itself and
            // passes the result on to the adapter.
            loadMoreData();
        } else {
            Snackbar.make(rootView, permissionGranted, Snackbar.LENGTH_SHORT).show();
            loadMoreData();
        }
    }
}
