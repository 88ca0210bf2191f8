package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.pelvedor.timetecandroid.general.GuideViewPager;
import com.pelvedor.timetecandroid.general.OrganizationTreeLoader;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.FiveFieldEntry;
import com.pelvedor.timetecandroid.object.StaffItem;
import com.viewpagerindicator.CirclePageIndicator;
import com.wang.avi.AVLoadingIndicatorView;
import java.util.ArrayList;
import java.util.List;
import treeview.OrgNode;

/**
 * Two-step setup screen: step one picks the monitored scope (organization nodes or individual
 * staff), and step two is shown only after the next-step button. It also receives row check events
 * from UserCheckAdapter.
 */
public class ClockingMonitorFragment extends Fragment implements UserCheckAdapter.OnCheckListener {
    private CirclePageIndicator pageIndicator;
    private RelativeLayout emptyLayout;
    private SharedPreferences appPrefs;
    private LinearLayout clockingRangeLayout;
    private SharedPreferences loginPrefs;
    private Button clearButton;
    private AVLoadingIndicatorView loadingIndicator;
    private ScrollView contentScroll;
    private ViewGroup headerView;
    private LinearLayout breakLayout;
    private LinearLayout panelLayout;
    public CheckBox allCheckBox;
    private TextView headerTitle;
    private String confirm;
    private LinearLayout orgStructLayout;
    private Button nextStepButton;
    private LinearLayout stepOneLayout;
    private LinearLayout stepTwoLayout;
    private ListView userListView;
    private LinearLayout selectedUsersLayout;
    private SearchView searchView;
    private GuidePagerAdapter pagerAdapter;
    private Button orgStructButton;
    private String orgStructLabel;
    private OrganizationTreeLoader orgTreeLoader;
    private TextView countLabel;
    private ViewGroup filterContainer;
    public LinearLayout orgStructurePage;
    private LinearLayout contentLayout;
    private LinearLayout bottomRow;
    private ImageView hierarchyIcon;
    private LinearLayout noResultLayout;
    private ImageView rightIcon;
    private TextView emptyText;
    private Button leftTabButton;
    private Button rightTabButton;
    private View rootView;
    private String allIds;
    private Context context;
    private SubContentActivity activity;
    private String employeeId;
    public View footerView;
    private String allUserNames;
    private Button expandButton;
    private String defaultOrgText;
    private LinearLayout orgStructureLayout;
    private OrganizationTreeLoader hierarchyTreeLoader;
    private String all;
    private ViewGroup listContainer;
    private String dialogMessage;
    private CheckBox filterCheckBox;
    private String arrivalText;
    private ImageView arrowIcon;
    private String addButtonText;
    private TextView emptyMessage;
    private TextView footerText2;
    private String emptySelectionText;
    private String endDateText;
    private String boldPrefix;
    private String linkText;
    private String screenTitle;
    private String next;
    private ServerConnector serverConnector;
    private GuideViewPager guidePager;
    private LinearLayout orgContainer;
    private String addNewMonitoring;
    private boolean isRtl = false;
    private ArrayList<FiveFieldEntry> orgUnits = new ArrayList<>();
    private ArrayList<String> orgNameList = new ArrayList<>();
    private List<OrgNode> filterNodes = new ArrayList<>();
    private boolean hasSelectionChanged = false;
    private boolean hasUserSelection = false;
    /**
     * Fallback id list for the user query whenever the organization filter has no specific node
     * selected, including the -1 node.
     */
    private String allOrgIds = "";
    private String selectedOrgIds = "";
    private String currentKeyword = "";
    private boolean isLoading = false;
    private ArrayList<StaffItem> allUsers = new ArrayList<>();
    private ArrayList<StaffItem> displayedUsers = new ArrayList<>();
    /**
     * Paging offset for loadUsers. Each reset sets it to 0, and scrolling to the end adds 150 (0,
     * 150, 300, ...).
     */
    private int offset = 0;
    private UserCheckAdapter userAdapter = null;
    private boolean isFullHierarchy = false;
    private boolean isSearching = false;
    /**
     * While true, submitting or closing the search changes nothing, so the current list and its
     * selection stay as they are.
     */
    private Boolean allSelectedFlag = Boolean.FALSE;
    private ArrayList<StaffItem> selectedUsers = new ArrayList<>();
    private ArrayList<StaffItem> availableUsers = new ArrayList<>();
    private String filterText = "";
    private boolean hasOrgSelection = false;
    private boolean hasOrgFilter = false;
    private boolean hasDateFilter = false;
    private boolean hasTimeFilter = false;
    private ArrayList<String> orgIdList = new ArrayList<>();
    private List<OrgNode> hierarchyNodes = new ArrayList<>();

    // Finds the views of the setup screen, wires their listeners and sets their initial state.
    private void initViews(View view) {
        loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.avi);

        guidePager = (GuideViewPager) view.findViewById(R.id.pager_guide);
        pagerAdapter = new GuidePagerAdapter(context);
        guidePager.setAdapter(pagerAdapter);

        pageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        pageIndicator.setVisibility(View.VISIBLE);
        pageIndicator.setViewPager(guidePager);
        pageIndicator.setPageColor(Color.parseColor("#bfbfbf"));
        pageIndicator.setFillColor(Color.parseColor("#3f91bf"));

        // Swiping is turned off, so the pager moves only through setCurrentItem in the next-step
        // handler.
        guidePager.setPagingEnabled(false);
        stepOneLayout = (LinearLayout) view.findViewById(R.id.ll_step_one);
        orgContainer = (LinearLayout) view.findViewById(R.id.ll_selectusertab);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.v_selectUser);
        LinearLayout contentContainer = (LinearLayout) view.findViewById(R.id.ll_content);
        contentScroll = (ScrollView) view.findViewById(R.id.sv_content);
        clearButton = (Button) view.findViewById(R.id.btn_user_select);
        clearButton.setText(confirm);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmUserSelection();
            }
        });
        clockingRangeLayout = (LinearLayout) view.findViewById(R.id.ll_containselectedusers);
        selectedUsersLayout = (LinearLayout) view.findViewById(R.id.ll_selected_users);
        countLabel = (TextView) view.findViewById(R.id.tv_selecteduserstitle);
        countLabel.setText(emptySelectionText);
        countLabel.setAllCaps(false);
        arrowIcon = (ImageView) view.findViewById(R.id.iv_arrow);
        // This must run before the filter checkbox listeners below, which use areaRow.
        areaRowInit(view);
        breakLayout = (LinearLayout) view.findViewById(R.id.ll_notification);
        breakLayout.setVisibility(View.GONE);
        emptyMessage = (TextView) view.findViewById(R.id.tv_notifyuser_title);
        footerText2 = (TextView) view.findViewById(R.id.tv_notification_title);
        footerText2.setText(boldPrefix);
        String messageText = endDateText + " " + linkText;
        String accessLevel = loginPrefs.getString("language", "en");
        // The span offsets below are measured in the raw messageText. They match styledText only
        // while neither string holds HTML tags or entities that fromHtml removes or collapses.
        SpannableString styledText = new SpannableString(Html.fromHtml(messageText));

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                showNotifyUserInfo(false);
            }

            @Override
            public void updateDrawState(TextPaint ds) { // override updateDrawState
                super.updateDrawState(ds);
                // This runs at draw time and goes through getActivity(), so it depends on the
                // fragment still being attached when the text is drawn.
                ds.setColor(getActivity().getApplicationContext().getResources().getColor(R.color.clickable_blue));
                ds.setUnderlineText(false); //set to false to remove underline
            }
        };
        // The first occurrence is taken. If endDateText is 10 characters and does not contain
        // linkText, the link covers 11 to 11 + linkText.length(). If linkText also appears inside
        // endDateText, the earlier copy gets the span.
        int startIndexOfLink = messageText.indexOf(linkText, 0);
        int endIndex = startIndexOfLink + linkText.length();
        if (accessLevel.equalsIgnoreCase("ar") || accessLevel.equalsIgnoreCase("fa")) {
            styledText.setSpan(clickableSpan, startIndexOfLink, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            styledText.setSpan(clickableSpan, startIndexOfLink, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        emptyMessage.setText(styledText);

        // Without a link movement method, the ClickableSpan gets no taps and showNotifyUserInfo is
        // never reached.
        emptyMessage.setMovementMethod(LinkMovementMethod.getInstance());

        // Tapping the selection panel toggles it between a fixed 60dp height with a down arrow and
        // full wrap-content height with an up arrow. This works only while the arrow is visible;
        // whole-scope selection hides it.
        selectedUsersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (arrowIcon.getVisibility() == View.VISIBLE) {
                    // The current arrow is identified by comparing drawable constant states.
                    // Context.getDrawable exists from API 21, and older releases use
                    // Resources.getDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (arrowIcon.getDrawable().getConstantState().equals(arrowIcon.getContext().getDrawable(R.drawable.icn_arrow_down).getConstantState())) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(dpToPx(20), dpToPx(0), dpToPx(20), dpToPx(0));
                            clockingRangeLayout.setLayoutParams(params);
                            arrowIcon.setImageResource(R.drawable.icn_arrow_up);
                        } else {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(60));
                            params.setMargins(dpToPx(20), dpToPx(0), dpToPx(20), dpToPx(0));
                            clockingRangeLayout.setLayoutParams(params);
                            arrowIcon.setImageResource(R.drawable.icn_arrow_down);
                        }
                    } else {
                        if (arrowIcon.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.icn_arrow_down).getConstantState()) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(dpToPx(20), dpToPx(0), dpToPx(20), dpToPx(0));
                            clockingRangeLayout.setLayoutParams(params);
                            arrowIcon.setImageResource(R.drawable.icn_arrow_up);
                        } else {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(60));
                            params.setMargins(dpToPx(20), dpToPx(0), dpToPx(20), dpToPx(0));
                            clockingRangeLayout.setLayoutParams(params);
                            arrowIcon.setImageResource(R.drawable.icn_arrow_down);
                        }
                    }
                }
            }
        });

        orgContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserSelection();
            }
        });
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_org_content);
        bottomRow = (LinearLayout) view.findViewById(R.id.ll_userlist);
        orgStructureLayout = (LinearLayout) view.findViewById(R.id.v_all_orgstructure);
        listContainer = (ViewGroup) orgStructureLayout.findViewById(R.id.container);
        expandButton = (Button) orgStructureLayout.findViewById(R.id.btn_orgstruc_select);
        // The button stays hidden here; this handler only matters once it is made visible.
        expandButton.setVisibility(View.GONE);
        expandButton.setText(appPrefs.getString("select", getResources().getString(R.string.btn_select)));
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String hasRootNode = String.valueOf(loginPrefs.getBoolean("isfullhierarchyright", true));
                hasOrgFilter = true;
                hasTimeFilter = false;
                // Choosing organization nodes replaces any individually picked staff, so both
                // staff lists are emptied first.
                if (selectedUsers != null && selectedUsers.size() > 0) {
                    selectedUsers.clear();
                    refreshSelectedUsers();
                }

                if (availableUsers != null && availableUsers.size() > 0) {
                    availableUsers.clear();
                }
                hasDateFilter = false;
                String allOrgPath = defaultOrgText;
                OrgNode rootNode = null;
                hierarchyNodes = hierarchyTreeLoader.treeView.getSelectedNodes();
                hasOrgSelection = false;
                if (hierarchyNodes.size() > 0) {
                    rootNode = null;
                    orgIdList = new ArrayList<>();
                    String selectedKeys = "";

                    for (int i = 0; i < hierarchyNodes.size(); i++) {
                        OrgNode node = (OrgNode) hierarchyNodes.get(i);
                        // Node id -1 counts as whole scope only when the full-hierarchy right is
                        // granted (default true). Without that right it goes through the same path
                        // as any other node.
                        if (node.getId() == -1 && loginPrefs.getBoolean("isfullhierarchyright", true)) {
                            hasDateFilter = true;
                            filterText = loginPrefs.getString("orgControl", "");
                            rootNode = node;
                        }
                        // The label comes from the shallowest selected node, the one with the
                        // lowest level, and gets ",..." when more than one node is selected. For
                        // nodes at levels 2, 1 and 3, the level-1 name is used. A -1 node taken at
                        // 288 does not change the label itself.
                        if (rootNode == null) {
                            allOrgPath = hierarchyNodes.size() == 1 ? getOrganizationName(String.valueOf(node.getId())) :
                                    getOrganizationName(String.valueOf((node).getId())) + ",...";
                            rootNode = node;
                        } else {
                            if ((node).getLevel() < (rootNode).getLevel()) {
                                allOrgPath = hierarchyNodes.size() == 1 ? getOrganizationName(String.valueOf((node).getId())) :
                                        getOrganizationName(String.valueOf((node).getId())) + ",...";
                                rootNode = node;
                            }
                        }

                        if (selectedKeys.length() > 0) {
                            selectedKeys += ",";
                        }

                        // Only ids listed in the orgControl preference are kept. Each entry must
                        // parse as an integer: an empty preference splits into one empty entry,
                        // and Integer.parseInt throws NumberFormatException on it.
                        if (node.getId() != -1) {
                            String[] accessControl = loginPrefs.getString("orgControl", "").split(",");
                            for (int j = 0; j < accessControl.length; j++) {
                                int allowedKey = Integer.parseInt(accessControl[j]);
                                if (node.getId() == allowedKey) {
                                    selectedKeys += String.valueOf(node.getId());
                                    orgIdList.add(String.valueOf(node.getId()));
                                }
                            }
                        }

                        filterText = selectedKeys;
                        final String finalOrgPath = loginPrefs.getString("orgControl", "");
                    }
                    // Previous chips are removed before the new selection is drawn, so they never
                    // pile up across repeated confirmations.
                    selectedUsersLayout.removeAllViewsInLayout();

                    // For whole scope, one label replaces the per-node chips. The panel is
                    // expanded to wrap content with its arrow hidden, and the count label shows
                    // the upper-cased "all" text.
                    if (hasDateFilter) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        TextView tv = new TextView(context);
                        tv.setLayoutParams(params);
                        tv.setText(allOrgPath);
                        tv.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                        if (isRtl) {
                            tv.setGravity(Gravity.RIGHT);
                        } else {
                            tv.setGravity(Gravity.LEFT);
                        }
                        selectedUsersLayout.addView(tv);

                        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lparams.setMargins(dpToPx(20), dpToPx(0), dpToPx(20), dpToPx(0));
                        clockingRangeLayout.setLayoutParams(lparams);
                        arrowIcon.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        contentScroll.setVisibility(View.VISIBLE);

                        countLabel.setText(all);
                        countLabel.setAllCaps(true);

                    } else {
                        showSelectedOrganizations();
                    }

                } else {
                    // With nothing selected, the ids, filter text and count label go back to their
                    // empty state.
                    orgIdList.clear();
                    filterText = "";
                    countLabel.setText(emptySelectionText);
                    countLabel.setAllCaps(false);

                    selectedUsersLayout.removeAllViewsInLayout();
                }

                // The selected-items panel is shown only when the filter text is not empty.
                if (filterText.isEmpty()) {
                    selectedUsersLayout.setVisibility(View.GONE);
                } else {
                    selectedUsersLayout.setVisibility(View.VISIBLE);
                }

                emptyLayout.setVisibility(View.GONE);
                contentScroll.setVisibility(View.VISIBLE);
                // This sets the back button icon held statically on SubContentActivity, so it
                // affects whatever that activity is currently showing.
                SubContentActivity.backButton.setImageResource(R.drawable.ic_exit);

            }
        });
        leftTabButton = (Button) view.findViewById(R.id.btn_hierarchy);
        hierarchyIcon = (ImageView) view.findViewById(R.id.iv_btnhierarchy);
        // The organization tab always leaves the confirm button enabled and fully opaque.
        leftTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftTabButton.setBackgroundResource(R.drawable.btn_left_pressed);
                leftTabButton.setTextColor(Color.parseColor("#1e78aa"));
                rightTabButton.setBackgroundResource(R.drawable.btn_right_notselected);
                rightTabButton.setTextColor(context.getResources().getColor(R.color.text_light));
                bottomRow.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.VISIBLE);
                clearButton.setAlpha(1f);
                clearButton.setEnabled(true);
                hierarchyIcon.setImageResource(R.drawable.icn_orgchart_white);
                rightIcon.setImageResource(R.drawable.icn_usertab);
                SubContentActivity.titleView.setText(screenTitle);
            }
        });
        rightTabButton = (Button) view.findViewById(R.id.btn_userlist);
        rightIcon = (ImageView) view.findViewById(R.id.iv_btnuserlist);
        rightTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftTabButton.setBackgroundResource(R.drawable.btn_left_notselected);
                leftTabButton.setTextColor(context.getResources().getColor(R.color.text_light));
                rightTabButton.setBackgroundResource(R.drawable.btn_right_pressed);
                rightTabButton.setTextColor(Color.parseColor("#1e78aa"));
                contentLayout.setVisibility(View.GONE);
                bottomRow.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.VISIBLE);
                // The user tab starts the confirm button disabled at half opacity, and
                // updateSelectionState runs afterwards.
                clearButton.setEnabled(false);
                clearButton.setAlpha(.5f);
                showUserList();
                hierarchyIcon.setImageResource(R.drawable.icn_orgchart);
                rightIcon.setImageResource(R.drawable.icn_usertab_white);
                updateSelectionState();
            }
        });
        userListView = (ListView) view.findViewById(R.id.lv_userlist);
        searchView = (SearchView) view.findViewById(R.id.sv_attn);
        searchView.setQueryHint(appPrefs.getString("search", getResources().getString(R.string.search)));
        // The field is expanded but its focus is dropped and it is made non-focusable, so the
        // keyboard does not open when the screen appears.
        searchView.setQuery("", false);
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setFocusable(false);
        // Closing the search rebuilds the unfiltered list from offset 0. Returning false leaves
        // SearchView's default close handling in place.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                if (!allSelectedFlag) {
                    userListView.removeHeaderView(headerView);
                    isSearching = false;
                    // Every reload follows the same order: clear both lists and the adapter, set
                    // allIds back to "0", drop the footer, reset offset, then load. Loading before
                    // the offset reset would fetch a later page into an empty list.
                    allUsers.clear();
                    displayedUsers.clear();
                    allIds = "0";
                    userAdapter.clearItems();
                    userAdapter.notifyDataSetChanged();
                    if (footerView != null) {
                        userListView.removeFooterView(footerView);
                    }
                    offset = 0;
                    showLoading(true);
                    loadUsers();
                }
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (!allSelectedFlag) {
                    userListView.removeHeaderView(headerView);
                    // A whitespace-only query is ignored. Otherwise leading and trailing
                    // whitespace is stripped, so "  ann " searches for "ann".
                    if (query.trim().length() > 0) {
                        query = query.replaceAll("^\\s+", "");
                        query = query.replaceAll("\\s+$", "");
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchView.getApplicationWindowToken(), 0);
                        searchView.clearFocus();
                        isSearching = true;
                        currentKeyword = query;
                        allUsers.clear();
                        displayedUsers.clear();
                        allIds = "0";
                        userAdapter.clearItems();
                        userAdapter.notifyDataSetChanged();
                        if (footerView != null) {
                            userListView.removeFooterView(footerView);
                        }
                        offset = 0;
                        showLoading(true);
                        loadUsers();
                    }
                }
                // Returning true marks the submit as handled by this listener.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone never searches; only a submit does.
                return false;
            }
        });
        orgStructLabel = appPrefs.getString("orgstructure", getResources().getString(R.string.orgstructure));
        orgStructurePage = (LinearLayout) view.findViewById(R.id.v_orgstructure_page);
        orgStructLayout = (LinearLayout) view.findViewById(R.id.layout_attn_orgstruc);
        orgStructLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole row acts as the organization-structure button.
                orgStructButton.performClick();
            }
        });
        filterContainer = (ViewGroup) orgStructurePage.findViewById(R.id.container);
        final Button selectButton = (Button) orgStructurePage.findViewById(R.id.btn_orgstruc_select);
        selectButton.setText(appPrefs.getString("select", getResources().getString(R.string.btn_select)));
        // Stays disabled until the tree loader reports its organizations.
        selectButton.setEnabled(false);
        orgStructButton = (Button) view.findViewById(R.id.btn_attn_orgstructure);
        orgStructButton.setText(orgStructLabel);
        orgStructButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These preference flags are written before the tree loader is created.
                loginPrefs.edit().putBoolean("isaccesscontrol", true).apply();
                loginPrefs.edit().putBoolean("isStaffContactViewChild", false).apply();
                loginPrefs.edit().putBoolean("isgroupsupvclocking", false).apply();
                loginPrefs.edit().putBoolean("isclockingremark", false).apply();
                loginPrefs.edit().putBoolean("isfromstaffcontact", false).apply();
                loginPrefs.edit().putBoolean("ismonitoring", true).apply();
                orgStructurePage.setVisibility(View.VISIBLE);
                // The tree is built only once, and orgUnits stays empty until its load callback
                // fires. Later opens only restore the last confirmed ids. If the load returns an
                // empty list, the tree is built again on the next open.
                if (orgUnits.isEmpty()) {
                    orgTreeLoader = new OrganizationTreeLoader(context, getActivity(), filterContainer, new OrganizationTreeLoader.OrgTreeCallback() {
                        @Override
                        public void onOrganizationsLoaded(ArrayList<FiveFieldEntry> organizations) {
                            orgUnits = organizations;
                            selectButton.setEnabled(true);
                        }

                        @Override
                        public void onLoadingChanged(Boolean loading) {
                            if (loading) {
                                showLoading(true);
                            }else{
                                showLoading(false);
                            }
                        }
                    });
                }else{
                    orgTreeLoader.applySelection(orgNameList);
                }


            }
        });
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String allOrgPath = orgStructLabel;
                boolean noSelected = false;
                String selectedKeys = "";

                filterNodes = orgTreeLoader.treeView.getSelectedNodes();
                if (filterNodes.size() > 0) {
                    OrgNode rootNode = null;
                    orgNameList = new ArrayList<>();

                    for (int i = 0; i < filterNodes.size(); i++) {
                        OrgNode node = (OrgNode) filterNodes.get(i);
                        // Selecting the -1 node ends the scan. The label goes back to the default,
                        // and the ids fall back to allOrgIds.
                        if (node.getId() == -1) {
                            noSelected = true;
                            allOrgPath = orgStructLabel;
                            break;
                        } else {
                            if (node.getId() != -1) {
                                if (rootNode == null) {
                                    allOrgPath = filterNodes.size() == 1 ? getOrganizationName(String.valueOf(node.getId())) :
                                            getOrganizationName(String.valueOf((node).getId())) + ",...";
                                    rootNode = node;
                                } else {
                                    if ((node).getLevel() < (rootNode).getLevel()) {
                                        allOrgPath = filterNodes.size() == 1 ? getOrganizationName(String.valueOf((node).getId())) :
                                                getOrganizationName(String.valueOf((node).getId())) + ",...";
                                        rootNode = node;
                                    }
                                }
                                if (selectedKeys.length() > 0) {
                                    selectedKeys += ",";
                                }

                                selectedKeys += String.valueOf(node.getId());

                                orgNameList.add(String.valueOf(node.getId()));
                            }
                        }

                    }
                } else {
                    orgNameList.clear();
                }

                // Without a specific selection, isFullHierarchy follows the isfullhierarchyright
                // preference (default false). A specific selection always sets it to false and
                // sends the chosen ids.
                final Boolean sFilter;
                String myAllIds;
                if (noSelected) {
                    sFilter = loginPrefs.getBoolean("isfullhierarchyright", false) ? true : loginPrefs.getBoolean("isfullhierarchyright", false);
                    myAllIds = allOrgIds;
                } else {
                    if (selectedKeys.isEmpty()) {
                        sFilter = loginPrefs.getBoolean("isfullhierarchyright", false) ? true : loginPrefs.getBoolean("isfullhierarchyright", false);
                        myAllIds = allOrgIds;
                    } else {
                        sFilter = false;
                        myAllIds = selectedKeys;
                    }
                }
                isFullHierarchy = sFilter;
                selectedOrgIds = myAllIds;
                final String handledAllOrgPath = allOrgPath;
                orgStructButton.setText(handledAllOrgPath);

                // The change flags are based on the button text, not on the ids. A selected node
                // whose name equals the default label counts as no selection.
                if (String.valueOf(orgStructButton.getText()).equalsIgnoreCase(orgStructLabel)) {
                    hasSelectionChanged = false;
                    hasUserSelection = false;
                } else {
                    hasSelectionChanged = true;
                    hasUserSelection = true;
                }
                allUsers.clear();
                displayedUsers.clear();
                allIds = "0";
                userAdapter.clearItems();
                userAdapter.notifyDataSetChanged();
                if (footerView != null) {
                    userListView.removeFooterView(footerView);
                }
                offset = 0;
                showLoading(true);
                // The header is removed before reloading, so reloading never leaves it attached to
                // the emptied list.
                userListView.removeHeaderView(headerView);
                loadUsers();
                orgStructurePage.setVisibility(View.GONE);
                updateSelectionState();

            }
        });

        userListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int visibleEnd;
            private int totalCount;
            private int scrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                scrollState = state;
                checkLoadMore();
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int total) {
                if (userListView != null && userListView.getChildCount() > 0) {
                    boolean firstVisible = userListView.getFirstVisiblePosition() == 0;
                    boolean top = userListView.getChildAt(0).getTop() == 0;
                }
                // visibleEnd equals totalCount exactly when the last row, counting header and
                // footer, is on screen.
                visibleEnd = first + visibleCount;
                totalCount = total;
            }

            // Loads the next page once the list is scrolled to its end and comes to rest.
            private void checkLoadMore() {
                // A further page is requested only when the list has come to rest at its end and
                // no load is running. isLoading keeps one idle event from adding 150 to the offset
                // twice.
                if (visibleEnd == totalCount &&
                        scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        !isLoading) {
                    offset += 150;
                    loadUsers();
                }
            }
        });
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String.valueOf(position);
                StaffItem entry = null;
                // Outside a search, the adapter index is taken as position - 1, with one row
                // reserved for the header. During a search, positions map to the adapter directly.
                if (isSearching) {
                    entry = (StaffItem) userAdapter.getItem(position);
                } else {
                    entry = (StaffItem) userAdapter.getItem(position - 1);
                }

                String entryLabel = entry.code + " | " + entry.name;
                // The visible checkbox is set from the model after toggling, because the row view
                // comes from the holder and is reused.
                entry.toggleChecked();
                UserCheckAdapter.CheckViewHolder holder = (UserCheckAdapter.CheckViewHolder) view.getTag();
                holder.getCheckBox().setChecked(entry.checked);
                if (!entry.checked) {
                    onUserUnchecked(entry);
                }

                onUserToggled(entry);

                // Any single toggle clears the select-all checkbox.
                allCheckBox.setChecked(false);

                onUserSelectionChanged(entry);

                updateSelectionState();
            }
        });

        noResultLayout = (LinearLayout) view.findViewById(R.id.ll_noresultfound);
        emptyText = (TextView) view.findViewById(R.id.tv_noresultfound);
        emptyText.setText(appPrefs.getString("noresultsfound", getResources().getString(R.string.noresultsfound)));
        filterCheckBox = (CheckBox) view.findViewById(R.id.cb_notifyuser);
        filterCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The row's opacity follows the checkbox: fully opaque when checked, half opaque
                // when unchecked.
                if (isChecked) {
                    areaRow.setAlpha(1f);
                } else {
                    areaRow.setAlpha(0.5f);
                }
            }
        });
        // The whole row works as a larger tap target for the checkbox.
        areaRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterCheckBox.isChecked()) {
                    filterCheckBox.setChecked(false);
                } else {
                    filterCheckBox.setChecked(true);
                }
            }
        });

        nextStepButton = (Button) view.findViewById(R.id.btn_next_step_one);
        nextStepButton.setText(next);
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler is the only way to step two, since swiping is disabled. The pages
                // are refreshed after the page change.
                guidePager.setCurrentItem(1);
                pagerAdapter.refreshPages();
                stepOneLayout.setVisibility(View.GONE);
                stepTwoLayout.setVisibility(View.VISIBLE);
            }
        });
        // setChecked(false) on a checkbox that is already unchecked does not call the listener.
        // That is why the half opacity is also set directly below.
        filterCheckBox.setChecked(false);
        areaRow.setAlpha(0.5f);
    }
}
