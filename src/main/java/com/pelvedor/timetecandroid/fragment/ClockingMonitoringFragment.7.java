package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapter.UserCheckAdapter;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.general.OrganizationTreeLoader;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.OrgItem;
import com.pelvedor.timetecandroid.object.StaffItem;
import java.util.ArrayList;
import java.util.List;
import treeview.OrgNode;

/**
 * Screen for choosing which organizations and users are monitored for clocking. It offers an org
 * tree, a paged searchable user list, and per-row check boxes.
 */
public class ClockingMonitoringFragment extends Fragment
        implements UserCheckAdapter.OnCheckListener {

    /**
     * This static state is shared by all instances. mainLayout points at the view from the most
     * recent bindViews call.
     */
    private static SharedPreferences languagePrefs;
    public static LinearLayout mainLayout;
    private static boolean dateSelected;

    private ServerConnector apiClient;
    private SharedPreferences prefs;
    private RelativeLayout contentLayout;
    private ViewGroup headerView;
    private Button actionButton;
    private LinearLayout resultLayout;
    private Button allOrgSelectButton;
    private ScrollView contentScroll;
    public CheckBox selectAllCheckBox;
    private boolean orgSelectionApplied;
    private TextView countLabel;
    private TextView summaryText;
    private LinearLayout allOrgStructureLayout;
    private LinearLayout orgContentLayout;
    private LinearLayout orgStructureBar;
    private OrganizationTreeLoader allOrgTreeLoader;
    private LinearLayout buttonBarLayout;
    private ViewGroup orgContainer;
    private ImageView hierarchyIcon;
    private ImageView userListIcon;
    private Button hierarchyButton;
    private Button userListButton;
    private ListView userListView;
    private LinearLayout selectionBarLayout;
    private SearchView searchView;
    private ImageView expandArrow;
    private Button orgStructureButton;
    private String orgStructureLabel;
    private OrganizationTreeLoader orgTreeLoader;
    private ViewGroup orgContainerView;
    private LinearLayout layoutEmpty;
    private String editMonitoring;
    private TextView noResultText;
    private boolean isOrgStructureOpen;
    private View rootView;
    private Context context;
    private String lastUserId;
    private String confirmLabel2;
    private SubContentActivity activity;
    private String enableMonitorAllUserLabel;
    private String alert;
    private String messageHint;
    public View footerView;
    private String allDateLabel;
    private String allLabel;
    private String attnMonitoring;
    private String listTitle;
    private TextView subtitleText;
    private String defaultStartDate;
    private String allTimeLabel;
    private LinearLayout selectedOrgLayout;
    private LinearLayout attnMonitoringExpandLayout;
    private String allGroupLabel;
    private CheckBox allClockingCheck;
    private String confirmLabel;
    private CheckBox absentCheck;

    private boolean isRtl = false;
    /**
     * Besides holding the loaded orgs, an empty list here means the org tree has not been built
     * yet.
     */
    private ArrayList<OrgItem> allUsers = new ArrayList<>();
    private ArrayList<String> selectedNames = new ArrayList<>();
    private List<OrgNode> monitorItems = new ArrayList<>();
    private boolean isOrgFiltered = false;
    private boolean isOrgFilterApplied = false;
    private String selectedIds = "";
    private String appliedOrgIds = "";
    private String searchKeyword = "";
    private boolean isLastPage = false;
    private ArrayList<StaffItem> allItems = new ArrayList<StaffItem>();
    private ArrayList<StaffItem> displayedUsers = new ArrayList<StaffItem>();
    /**
     * Always a multiple of 150, and reset to 0 whenever the list is rebuilt.
     */
    private int pageOffset = 0;
    private UserCheckAdapter userAdapter = null;
    private boolean isFullHierarchy = false;
    private boolean isSearching = false;
    private ArrayList<StaffItem> selectedUsers2 = new ArrayList<StaffItem>();
    private ArrayList<StaffItem> backupUsers = new ArrayList<StaffItem>();
    private String orgControlIds = "";
    private boolean isAllSelected = false;
    private boolean hasOrgSelection = false;
    private boolean hasRootOrg = false;
    private boolean isListReset = false;
    private ArrayList<String> groupNames = new ArrayList<String>();
    private List<OrgNode> accessibleOrgs = new ArrayList<>();
    private Boolean isSearchLocked = Boolean.FALSE;

    /**
     * Looks up the views and attaches their listeners. languagePrefs, prefs and context must be
     * set before this is called. Labels fall back to string resources when languagePrefs has no
     * entry.
     */
    private void bindViews(View view) {

        orgContentLayout = view.findViewById(R.id.ll_org_content);
        buttonBarLayout = view
                .findViewById(R.id.ll_userlist);
        allOrgStructureLayout = view
                .findViewById(R.id.v_all_orgstructure);
        orgContainer = allOrgStructureLayout.findViewById(
                R.id.container);

        allOrgSelectButton = allOrgStructureLayout
                .findViewById(R.id.btn_orgstruc_select);
        allOrgSelectButton.setVisibility(View.GONE);
        allOrgSelectButton.setText(languagePrefs.getString("select", getResources()
                .getString(R.string.btn_select)));
        allOrgSelectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String isFullHierachyPermission = String.valueOf(prefs
                        .getBoolean("isfullhierarchyright", true));
                hasRootOrg = false;
                String headerText = allLabel;

                accessibleOrgs = allOrgTreeLoader.treeView.getItems();
                isAllSelected = false;
                // An empty tree selection changes nothing here, but the views below still switch
                // back from the tree.
                if (accessibleOrgs.size() > 0) {

                    hasOrgSelection = true;
                    isListReset = false;

                    // Choosing a new set of orgs discards any users picked earlier, along with
                    // their backup copy.
                    if (selectedUsers2 != null && selectedUsers2.size() > 0) {
                        selectedUsers2.clear();
                        resetList();
                    }
                    if (backupUsers != null && backupUsers.size() > 0) {
                        backupUsers.clear();
                    }

                    OrgNode beforeOrg = null;
                    orgSelectionApplied = true;

                    groupNames = new ArrayList<String>();
                    String selectedOrgcontrolIds = "";

                    // The header names the shallowest org in the list, and ties keep the earlier
                    // one. For depths 2, 1, 1 it names the second org with ",..." added, because
                    // the list has more than one entry.
                    for (int i = 0; i < accessibleOrgs.size(); i++) {
                        OrgNode org = accessibleOrgs.get(i);

                        // an id of -1 stands for the whole hierarchy
                        if (org.getId() == -1
                                && prefs.getBoolean(
                                "isfullhierarchyright", true)) {
                            hasRootOrg = true;
                            orgControlIds = prefs.getString(
                                    "orgControl", "");
                            // Once the root node is stored here, the check at 196 compares later
                            // orgs against the root's depth. If none is shallower, the header
                            // stays allLabel.
                            beforeOrg = org;
                        }

                        if (beforeOrg == null) {
                            if (accessibleOrgs.size() == 1) {
                                headerText = getFullOrgName(String.valueOf(org
                                        .getId()));
                            } else {
                                headerText = getFullOrgName(String.valueOf(org
                                        .getId())) + ",...";
                            }
                            beforeOrg = org;

                        } else {
                            if (org.getDepth() < beforeOrg.getDepth()) {
                                if (accessibleOrgs.size() == 1) {
                                    headerText = getFullOrgName(String
                                            .valueOf(org.getId()));
                                } else {
                                    headerText = getFullOrgName(String
                                            .valueOf(org.getId())) + ",...";
                                }
                                beforeOrg = org;

                            }
                        }

                        if (selectedOrgcontrolIds.length() > 0) {
                            selectedOrgcontrolIds += ",";
                        }

                        if (org.getId() != -1) {
                            String[] spliteOrgIds = prefs.getString(
                                    "orgControl", "").split(",");
                            for (int j = 0; j < spliteOrgIds.length; j++) {
                                // Every entry of the "orgControl" preference must parse as an int,
                                // or parseInt throws. An org is kept only when its id appears in
                                // that list.
                                if (org.getId() == Integer
                                        .parseInt(spliteOrgIds[j])) {
                                    selectedOrgcontrolIds += String.valueOf(org
                                            .getId());
                                    groupNames.add(String.valueOf(org.getId()));
                                }
                            }
                        }

                        // This runs on every pass, so after the loop orgControlIds holds only the
                        // ids filtered through "orgControl". The value copied at 180 for the root
                        // node does not survive.
                        orgControlIds = selectedOrgcontrolIds;

                        String manageId = prefs.getString(
                                "orgControl", "");

                    }
                    selectedOrgLayout.removeAllViewsInLayout();
                    // With the root node selected, only the header text is shown and no user list
                    // is loaded by organization.
                    if (hasRootOrg) {

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        TextView textView = new TextView(context);
                        textView.setLayoutParams(params);
                        textView.setText(headerText);
                        textView.setTextColor(context.getResources().getColor(
                                R.color.text_grey_light));
                        if (isRtl) {
                            textView.setGravity(Gravity.RIGHT);
                        } else {
                            textView.setGravity(Gravity.LEFT);
                        }
                        selectedOrgLayout.addView(textView);
                        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        // The 20dp side margins are converted to pixels for the current screen
                        // density.
                        params2.setMargins(dpToPx(20), dpToPx(0), dpToPx(20),
                                dpToPx(0));
                        selectionBarLayout.setLayoutParams(params2);
                        expandArrow.setVisibility(View.GONE);
                        countLabel.setText(listTitle);
                    } else {
                        loadUsersByOrganization();
                    }

                    // The selected org area is shown only when at least one chosen id passed the
                    // "orgControl" filter.
                    if (!orgControlIds.isEmpty()) {
                        selectedOrgLayout.setVisibility(View.VISIBLE);
                    } else {
                        selectedOrgLayout.setVisibility(View.GONE);
                    }
                }

                // These calls run even when nothing was selected. They need the static views of
                // SubContentActivity to be set already.
                contentLayout.setVisibility(View.GONE);
                contentScroll.setVisibility(View.VISIBLE);
                updateSubmitState();
                SubContentActivity.backIcon.setImageResource(R.drawable.ic_exit);
                SubContentActivity.actionIcon.setVisibility(View.VISIBLE);
                SubContentActivity.confirmButton.setVisibility(View.VISIBLE);
            }
        });

        hierarchyButton = view
                .findViewById(R.id.btn_hierarchy);
        hierarchyIcon = view.findViewById(R.id.iv_btnhierarchy);
        hierarchyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                hierarchyButton.setBackgroundResource(R.drawable.btn_left_pressed);
                hierarchyButton.setTextColor(Color.parseColor("#1e78aa"));
                userListButton.setBackgroundResource(R.drawable.btn_right_notselected);
                userListButton.setTextColor(context.getResources().getColor(
                        R.color.text_light));
                buttonBarLayout.setVisibility(View.GONE);
                orgContentLayout.setVisibility(View.VISIBLE);
                // The hierarchy tab always enables the action button at full opacity.
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setAlpha(1f);
                actionButton.setEnabled(true);

                hierarchyIcon.setImageResource(R.drawable.icn_orgchart_white);
                userListIcon.setImageResource(R.drawable.icn_usertab);

                SubContentActivity.titleText.setText(editMonitoring);

            }
        });
        userListButton = view
                .findViewById(R.id.btn_userlist);
        userListIcon = view.findViewById(R.id.iv_btnuserlist);
        userListButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hierarchyButton.setBackgroundResource(R.drawable.btn_left_notselected);
                hierarchyButton.setTextColor(context.getResources().getColor(
                        R.color.text_light));
                userListButton.setBackgroundResource(R.drawable.btn_right_pressed);
                userListButton.setTextColor(Color.parseColor("#1e78aa"));
                orgContentLayout.setVisibility(View.GONE);
                buttonBarLayout.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                // The user list tab starts with the action button disabled and half transparent.
                // The two calls below then refresh the count and the save state.
                actionButton.setEnabled(false);
                actionButton.setAlpha(0.5f);

                hierarchyIcon.setImageResource(R.drawable.icn_orgchart);
                userListIcon.setImageResource(R.drawable.icn_usertab_white);
                updateSelectedCount();
                updateSaveButtonState();
            }
        });
        userListView = view
                .findViewById(R.id.lv_userlist);


        searchView = view
                .findViewById(R.id.sv_attn);
        searchView.setQueryHint(languagePrefs.getString("search", getResources()
                .getString(R.string.search)));
        // The view stays expanded but loses focus and focusability, so the keyboard does not open
        // when the page is shown.
        searchView.setQuery("", false);
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setFocusable(false);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // isSearchLocked is a Boolean that is unboxed here, so it must never be null.
                if (!isSearchLocked) {

                    // A search result list carries no header row. The item click handler relies on
                    // this when it maps positions.
                    userListView.removeHeaderView(headerView);
                    isSearching = false;

                    allItems.clear();
                    displayedUsers.clear();
                    lastUserId = "0";

                    userAdapter.clearItems();
                    userAdapter.notifyDataSetChanged();

                    if (footerView != null) {
                        userListView.removeFooterView(footerView);
                    }

                    pageOffset = 0;

                    showLoading(true);

                    loadUserList();
                }
                // Returning false lets SearchView keep its default close behaviour, which clears
                // the query and collapses the view.
                return false;
            }

        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone never reloads anything. Searching happens only on submit.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {

                if (!isSearchLocked) {

                    userListView.removeHeaderView(headerView);


                    // A blank or whitespace-only query is ignored, and the current list and paging
                    // stay as they are.
                    if (query.trim().length() > 0) {

                        // Only leading and trailing whitespace is stripped, so "  ana lee "
                        // becomes "ana lee".
                        String finalSearchText = query.replaceAll("^\\s+", "")
                                .replaceAll("\\s+$", "");

                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                                searchView.getApplicationWindowToken(), 0);

                        searchView.clearFocus();
                        isSearching = true;
                        searchKeyword = finalSearchText;

                        // This is the same reset as on close: clear the lists, the adapter and the
                        // footer, and return to offset 0 before loading.
                        allItems.clear();
                        displayedUsers.clear();
                        lastUserId = "0";

                        userAdapter.clearItems();
                        userAdapter.notifyDataSetChanged();

                        if (footerView != null) {
                            userListView.removeFooterView(footerView);
                        }

                        pageOffset = 0;

                        showLoading(true);

                        loadUserList();


                    }

                }
                // Returning true marks the submit as handled, so SearchView does not launch its
                // default search action.
                return true;

            }
        });

        orgStructureLabel = languagePrefs.getString("orgstructure",
                getResources().getString(R.string.orgstructure));

        mainLayout = view.findViewById(
                R.id.v_orgstructure_page);

        orgStructureBar = view
                .findViewById(R.id.layout_attn_orgstruc);
        orgStructureBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping anywhere on the bar behaves like tapping the org structure button.
                orgStructureButton.performClick();
            }
        });
        orgContainerView = mainLayout.findViewById(R.id.container);
        final Button orgSelectButton = mainLayout
                .findViewById(R.id.btn_orgstruc_select);
        orgSelectButton.setText(languagePrefs.getString("select",
                getResources().getString(R.string.btn_select)));
        // The button stays disabled until the tree reports its organizations at 486. This prevents
        // reading items from a tree that does not exist yet.
        orgSelectButton.setEnabled(false);

        orgStructureButton = view
                .findViewById(R.id.btn_attn_orgstructure);
        orgStructureButton.setText(orgStructureLabel);
        orgStructureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // apply() updates the in-memory preferences at once, so these flags are already
                // set when the tree loader is created below.
                prefs.edit().putBoolean("isaccesscontrol", true)
                        .apply();
                prefs.edit()
                        .putBoolean("isStaffContactViewChild",
                                false).apply();

                prefs.edit()
                        .putBoolean("isgroupsupvclocking", false)
                        .apply();
                prefs.edit().putBoolean("isclockingremark", false)
                        .apply();
                prefs.edit().putBoolean("isfromstaffcontact",
                                false)
                        .apply();

                prefs.edit()
                        .putBoolean("ismonitoring", true).apply();

                mainLayout.setVisibility(View.VISIBLE);
                SubContentActivity.actionIcon.setVisibility(View.GONE);
                isOrgStructureOpen = true;

                // allUsers is filled only by the loader callback, so the tree is built once. Later
                // openings reapply the saved selection instead. If the load returns no items, the
                // tree is rebuilt on the next opening.
                if (allUsers.isEmpty()) {

                    orgTreeLoader = new OrganizationTreeLoader(context, getActivity(),
                            orgContainerView,
                            new OrganizationTreeLoader.OrgTreeCallback() {
                                @Override
                                public void onOrganizationsLoaded(
                                        ArrayList<OrgItem> items) {

                                    allUsers = items;

                                    orgSelectButton.setEnabled(true);
                                }
                                @Override
                                public void onLoadingChanged(Boolean loading) {

                                    if (loading) {
                                        showLoading(true);

                                    } else {
                                        showLoading(false);
                                    }
                                }
                            });

                } else {
                    orgTreeLoader.applySelection(selectedNames);
                }

            }
        });

        orgSelectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isOrgStructureOpen = false;
                String headerText = orgStructureLabel;
                monitorItems = orgTreeLoader.treeView.getItems();

                String selectedOrgcontrolIds = "";
                // set when the whole organization (id -1) is selected
                boolean isRootSelected = false;

                if (monitorItems.size() > 0) {

                    OrgNode beforeOrg = null;
                    selectedNames = new ArrayList<>();

                    for (int i = 0; i < monitorItems.size(); i++) {
                        OrgNode org = monitorItems.get(i);


                        // Picking the whole organization stops the scan and resets the header to
                        // the plain label. Ids met before the root node stay in selectedNames.
                        if (org.getId() == -1) {
                            headerText = orgStructureLabel;
                            isRootSelected = true;
                            break;
                        }

                        if (org.getId() != -1) {

                            if (beforeOrg == null) {
                                if (monitorItems.size() == 1) {
                                    headerText = getOrgName(String.valueOf(org
                                            .getId()));
                                } else {
                                    headerText = getOrgName(String.valueOf(org
                                            .getId())) + ",...";
                                }
                                beforeOrg = org;

                            } else {
                                if (org.getDepth() < beforeOrg.getDepth()) {
                                    if (monitorItems.size() == 1) {
                                        headerText = getOrgName(String
                                                .valueOf(org.getId()));
                                    } else {
                                        headerText = getOrgName(String
                                                .valueOf(org.getId())) + ",...";
                                    }
                                    beforeOrg = org;

                                }
                            }
                        }

                        if (org.getId() != -1) {
                            if (selectedOrgcontrolIds.length() > 0) {
                                selectedOrgcontrolIds += ",";
                            }
                            selectedOrgcontrolIds += String.valueOf(org.getId());
                            selectedNames.add(String.valueOf(org.getId()));

                        }

                    }

                } else {
                    // With an empty tree selection, selectedOrgcontrolIds stays empty and the code
                    // falls through to the default ids in selectedIds.
                    selectedNames.clear();

                }

                // Both branches leave isFullHierarchy equal to the stored right. Here a missing
                // key counts as false, while the select handler above treats it as true.
                if (isRootSelected) {
                    if (prefs.getBoolean("isfullhierarchyright",
                            false)) {
                        isFullHierarchy = true;
                    } else {
                        isFullHierarchy = prefs.getBoolean(
                                "isfullhierarchyright", false);
                    }
                    // For a whole-organization pick, the ids come from selectedIds rather than
                    // from the tree.
                    appliedOrgIds = selectedIds;

                } else {
                    isFullHierarchy = false;
                    if (selectedOrgcontrolIds.isEmpty()) {
                        if (prefs.getBoolean("isfullhierarchyright",
                                false)) {
                            isFullHierarchy = true;
                        } else {
                            isFullHierarchy = prefs.getBoolean(
                                    "isfullhierarchyright", false);
                        }
                        appliedOrgIds = selectedIds;
                    } else {
                        appliedOrgIds = selectedOrgcontrolIds;
                    }

                }

                orgStructureButton.setText(headerText);
                String headertemp = String.valueOf(orgStructureButton.getText());

                // The filter flags come from the button text. A root selection or an empty
                // selection leaves the label unchanged, so the list counts as unfiltered.
                if (headertemp.equalsIgnoreCase(orgStructureLabel)) {
                    isOrgFiltered = false;
                    isOrgFilterApplied = false;
                } else {
                    isOrgFiltered = true;
                    isOrgFilterApplied = true;

                }

                // The reset has to finish before loadUserList, so the first request starts from
                // offset 0 and an empty adapter. Leaving out any step would mix old rows or an old
                // footer into the new results.
                allItems.clear();
                displayedUsers.clear();
                lastUserId = "0";

                userAdapter.clearItems();
                userAdapter.notifyDataSetChanged();

                if (footerView != null) {
                    userListView.removeFooterView(footerView);
                }

                pageOffset = 0;

                showLoading(true);
                // The header row is removed before reloading the list from the chosen
                // organizations.
                userListView.removeHeaderView(headerView);

                loadUserList();

                mainLayout.setVisibility(View.GONE);
                updateSaveButtonState();
            }

        });

        userListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastVisible;
            private int totalItems;
            private int scrollState;


            @Override
            public void onScroll(AbsListView view, int first, int visible,
                                 int total) {

                if (userListView != null && userListView.getChildCount() > 0) {
                    boolean firstVisible =
                            userListView.getFirstVisiblePosition() == 0;
                    boolean isFullyLoaded = userListView.getChildAt(0).getTop() == 0;
                }
                lastVisible = first + visible;
                totalItems = total;


            }

            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                scrollState = state;
                checkLoadMore();
            }

            // loads the next page once the list rests at its last item
            private void checkLoadMore() {
                // first + visible equals total only when the last row, including any header or
                // footer row, is on screen. The check runs on scroll state changes, so a list that
                // fits on screen loads no further page until the user scrolls.
                if (lastVisible == totalItems
                        && scrollState == SCROLL_STATE_IDLE) {

                    if (!isLastPage) {

                        // Pages are 150 rows each, so the offset goes 0, 150, 300, and so on.
                        // isLastPage is the only guard against asking past the end.
                        pageOffset += 150;
                        loadUserList();

                    }

                }
            }
        });
        userListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView,
                                            int position, long id) {

                        StaffItem data;

                        String tem2 = String.valueOf(position);

                        // without a search the list carries a header row
                        if (isSearching) {

                            data = (StaffItem) userAdapter.getItem(position);
                        } else {

                            // The adapter has no header row, so list positions are shifted by one
                            // to reach the matching item.
                            data = (StaffItem) userAdapter.getItem(position - 1);
                        }

                        String nameDept = data.name + " | " + data.department;

                        // The checkbox mirrors data.checked as it stands after refresh().
                        // filterUser runs only for rows that end up unchecked.
                        data.refresh();
                        // This needs the adapter to have stored a CheckViewHolder as the row
                        // view's tag.
                        UserCheckAdapter.CheckViewHolder holder = (UserCheckAdapter.CheckViewHolder) itemView.getTag();
                        holder.getCheckBox().setChecked(data.checked);

                        if (!data.checked) {

                            filterUser(data);

                        }

                        onUserToggled(data);

                        // Any single row tap clears the select-all box, whether the row was
                        // checked or unchecked.
                        selectAllCheckBox.setChecked(false);

                        onUserSelected(data);
                        updateSaveButtonState();
                    }
                });


        layoutEmpty = view.findViewById(R.id.ll_noresultfound);
        noResultText = view
                .findViewById(R.id.tv_noresultfound);
        noResultText.setText(languagePrefs.getString("noresultsfound", getResources()
                .getString(R.string.noresultsfound)));

    }

}
