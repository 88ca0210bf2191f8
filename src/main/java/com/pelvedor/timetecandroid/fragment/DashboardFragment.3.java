package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.format.DateFormat;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import adapters.UserListAdapter;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.AppHelper;
import com.pelvedor.timetecandroid.general.DivisionTreeController;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.object.FiveFieldEntry;
import com.pelvedor.timetecandroid.object.StaffItem;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.flexbox.FlexboxLayout;
import com.wang.avi.AVLoadingIndicatorView;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import treeview.OrgNode;

public class DashboardFragment extends Fragment implements OnChartValueSelectedListener {

    // ------------------------------------------------------------------
    // Layout containers
    // ------------------------------------------------------------------
    public LinearLayout dashboardLayout;
    private LinearLayout orgStructView;
    public LinearLayout listViewLayout = null;
    private LinearLayout headerLayout;
    private LinearLayout detailContainer;
    private LinearLayout breakLayout;
    private LinearLayout listDashboardLayout;
    private LinearLayout chartContainer;
    private LinearLayout emptyLayout;
    private LinearLayout emptyLayout2;
    private LinearLayout contentLayout;
    private LinearLayout lateContainer;
    private LinearLayout earlyContainer;
    private LinearLayout emptyView;
    private LinearLayout v_orgstructure_page;
    private ViewGroup container;
    private FlexboxLayout legendLayout;
    private RelativeLayout contentLayout2;
    private View dividerView;
    public View emptyView2;

    // ------------------------------------------------------------------
    // Interaction flags
    // ------------------------------------------------------------------
    private Boolean isFullDivisionRight = isDivisionSelected = Boolean.FALSE;
    private Boolean isAllSelected = Boolean.FALSE;
    private boolean isLoading = false;
    private boolean isRefreshing = false;

    // ------------------------------------------------------------------
    // String labels
    // ------------------------------------------------------------------
    private String todayLabel;
    private String allDivisionLabel;
    private String normalLabel;
    private String restDayLabel;
    private String onLeaveLabel;
    private String tardinessLabel;
    private String absentLabel;
    private String absentLabel2;
    private String labelSeven;
    private String fieldOne;
    private String fieldTwo;
    private String extendedBreakLabel;
    private String dadminType;
    private String exportName;
    private String onLeaveOtherLabel;
    private String orgStructureTitle;

    private String[] chartLabels;
    private String[] alternateTitles;
    private String[] titles;
    private String selectedDate;
    private String cancelLabel;
    private String currentLabels;
    private String startDate;
    private String endDate;

    // ------------------------------------------------------------------
    // Dates / counters
    // ------------------------------------------------------------------
    private int dayOffset;
    private int currentMonth;
    private int currentYear;
    private int viewMode = 0;
    private int pendingCount;
    private int listOffset = 0;

    // ------------------------------------------------------------------
    // UI text views & images
    // ------------------------------------------------------------------
    private TextView divisionText;
    private TextView attnOverviewLabel;
    private TextView countText;
    private TextView holidayText;
    private TextView earlyText;
    private TextView lateLabel2;
    private TextView earlyLabel;
    private TextView noResultUserListText;
    private ImageView iconView;
    private ImageView companyLogo;
    private ImageView headerIcon;
    private ImageView earlyIcon;
    private ProgressBar companyLogoProgress;

    // ------------------------------------------------------------------
    // Buttons
    // ------------------------------------------------------------------
    private Button orgStructureButton;
    private Button orgButton;
    private Button nextButton;

    // ------------------------------------------------------------------
    // Check boxes
    // ------------------------------------------------------------------
    private CheckBox earlyCheck;
    private CheckBox extendedBreakCheckBox;

    // ------------------------------------------------------------------
    // Chart / list views
    // ------------------------------------------------------------------
    private PieChart pieChart;
    private ListView dashboardListView;
    private ListView listView;

    // ------------------------------------------------------------------
    // Loading indicators
    // ------------------------------------------------------------------
    private AVLoadingIndicatorView loadingIndicator;
    private AVLoadingIndicatorView listLoader;

    // ------------------------------------------------------------------
    // Search bars
    // ------------------------------------------------------------------
    public SearchView searchView;
    private SearchView searchBar;

    // ------------------------------------------------------------------
    // Adapter / org structure
    // ------------------------------------------------------------------
    private UserListAdapter pieDataHelper;
    private DivisionTreeController treeView;

    // ------------------------------------------------------------------
    // Collections
    // ------------------------------------------------------------------
    private List<DashboardRecord> allRecords;
    private List<DashboardRecord> filteredRecords;
    private List<DashboardRecord> breakList;
    private ArrayList<String> cachedNames = new ArrayList<String>();
    private ArrayList<StaffItem> filteredStaff = new ArrayList<StaffItem>();
    private ArrayList<StaffItem> displayedStaff = new ArrayList<StaffItem>();
    private ArrayList<FiveFieldEntry> filteredCodes = new ArrayList<FiveFieldEntry>();
    private ArrayList<String> selectedDivisionIds = new ArrayList<String>();
    private List<OrgNode> selectedOrgItems = new ArrayList<OrgNode>();

    // ------------------------------------------------------------------
    // Standard / preference
    // ------------------------------------------------------------------
    private SharedPreferences prefs;
    private SharedPreferences stringPrefs;
    private LocalizedDateFormatter dateHelper;
    private ServerConnector apiClient;
    private AppHelper helper;
    private Context context;
    private View rootView;

    // ------------------------------------------------------------------
    // Scalar state
    // ------------------------------------------------------------------
    private String requestType = "GetWeekly";
    private String pendingAction = "";
    private String chartFilter = "";
    private String currentLanguage = "";
    private String accessControlIds = "";
    private String divisionFilter = "";

    // Finds the dashboard views and wires up the filters, search boxes,
    // the user list and the org-structure picker.
    private void bindViews(ViewGroup root) {
        dashboardLayout = root.findViewById(R.id.ll_dashboard);
        orgStructView = root.findViewById(R.id.ll_orgstructure);
        listViewLayout = root.findViewById(R.id.ll_listview);
        headerLayout = root.findViewById(R.id.ll_header);
        dividerView = root.findViewById(R.id.v_divider);
        breakLayout = root.findViewById(R.id.ll_leave_working);

        lateLabel2 = root.findViewById(R.id.tv_leave);
        // The label fields must already hold their text before bindViews runs, since they are
        // copied into the views here.
        lateLabel2.setText(exportName);

        earlyLabel = root.findViewById(R.id.tv_working);
        earlyLabel.setText(onLeaveOtherLabel);

        earlyCheck = root.findViewById(R.id.chk_leave);
        // Both start checked, so neither group is filtered out at first.
        earlyCheck.setChecked(true);

        extendedBreakCheckBox = root.findViewById(R.id.chk_working);
        extendedBreakCheckBox.setChecked(true);

        // Both check boxes always pass both current states, so toggling either one re-filters on
        // the pair.
        earlyCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                filterRecords(earlyCheck.isChecked(), extendedBreakCheckBox.isChecked());
            }
        });

        extendedBreakCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                filterRecords(earlyCheck.isChecked(), extendedBreakCheckBox.isChecked());
            }
        });

        dashboardListView = root.findViewById(R.id.lv_dashboard);
        detailContainer = root.findViewById(R.id.v_selectUser);
        listDashboardLayout = root.findViewById(R.id.ll_lvdashboard);
        ((TextView) root.findViewById(R.id.tv_lvdashboard)).setText(
            stringPrefs.getString("msg_lastclockinglist",
                getResources().getString(R.string.msg_lastclockinglist)));

        // This has five entries, while alternateTitles adds a sixth and uses absentLabel2 in place
        // of absentLabel.
        chartLabels = new String[]{
            normalLabel,
            restDayLabel,
            onLeaveLabel,
            tardinessLabel,
            absentLabel
        };

        alternateTitles = new String[]{
            normalLabel,
            restDayLabel,
            onLeaveLabel,
            tardinessLabel,
            absentLabel2,
            labelSeven
        };

        titles = new String[]{
            fieldOne,
            fieldTwo,
            extendedBreakLabel
        };

        ((TextView) root.findViewById(R.id.tv_dadmin_company)).setText(prefs.getString("companyname", ""));

        ((TextView) root.findViewById(R.id.tv_dadmin_type)).setText(dadminType);

        divisionText = root.findViewById(R.id.val_dadmin_division);
        divisionText.setText(allDivisionLabel);

        attnOverviewLabel = root.findViewById(R.id.val_dadmin_attnoverview);
        attnOverviewLabel.setText(todayLabel);

        countText = root.findViewById(R.id.tv_dashboard_offday);
        contentLayout2 = root.findViewById(R.id.layout_dashboard_offday);
        iconView = root.findViewById(R.id.img_dashboard_offday);

        pieChart = root.findViewById(R.id.pcAttendance);
        // INVISIBLE rather than GONE keeps the chart's space in the layout while it has no data.
        pieChart.setVisibility(View.INVISIBLE);
        pieChart.setOnChartValueSelectedListener(this);

        loadingIndicator = root.findViewById(R.id.avi);
        listLoader = root.findViewById(R.id.avi_orgstruc);

        legendLayout = root.findViewById(R.id.fb_dadmin_legend);
        chartContainer = root.findViewById(R.id.ll_pcAttendance);

        Calendar cal = Calendar.getInstance(Locale.getDefault());
        // Calendar.MONTH is zero-based, so adding 1 gives months 1 to 12.
        currentMonth = cal.get(Calendar.MONTH) + 1;
        currentYear = cal.get(Calendar.YEAR);

        companyLogo = root.findViewById(R.id.iv_companylogo);
        companyLogoProgress = root.findViewById(R.id.companylogo_pb);

        loadCompanyLogo();

        emptyLayout = root.findViewById(R.id.ll_search);
        searchView = root.findViewById(R.id.sv_attn);
        searchView.setQueryHint(stringPrefs.getString("search",
            getResources().getString(R.string.search)));
        searchView.setQuery("", false);
        // setIconified(false) shows the box expanded. The clearFocus and setFocusable calls that
        // follow keep it from taking focus and opening the keyboard when the screen appears.
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setFocusable(false);

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            public boolean onClose() {
                // The stored query is cleared first so the list is rebuilt with no search text.
                currentLanguage = "";
                if (dayOffset == 2) {
                    filterRecords(earlyCheck.isChecked(), extendedBreakCheckBox.isChecked());
                } else {
                    showRecords("", allRecords);
                }
                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                query.length();
                // Only leading whitespace is removed, so trailing spaces stay in the stored query.
                String q = query.replaceAll("^\\s+", "");
                currentLanguage = q;
                // In mode 2 the check-box filter is re-run rather than searching allRecords
                // directly. The same split is used when the search is closed.
                if (dayOffset == 2) {
                    filterRecords(earlyCheck.isChecked(), extendedBreakCheckBox.isChecked());
                } else {
                    showRecords(q, allRecords);
                }
                return true;
            }

            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        emptyLayout2 = root.findViewById(R.id.ll_noresultfound);
        ((TextView) root.findViewById(R.id.tv_noresultfound)).setText(stringPrefs.getString("noresultsfound",
            getResources().getString(R.string.noresultsfound)));

        contentLayout = root.findViewById(R.id.ll_holiday);
        holidayText = root.findViewById(R.id.tv_holidaytype);

        earlyText = root.findViewById(R.id.tv_dashboard_offday_flexi);
        earlyText.setVisibility(View.GONE);

        lateContainer = root.findViewById(R.id.ll_userlist);
        earlyContainer = root.findViewById(R.id.ll_org_content);
        emptyView = root.findViewById(R.id.ll_noresultfound_userlist);

        noResultUserListText = root.findViewById(R.id.tv_noresultfound_userlist);
        noResultUserListText.setText(stringPrefs.getString("noresultsfound",
            getResources().getString(R.string.noresultsfound)));

        orgButton = root.findViewById(R.id.btn_org);
        headerIcon = root.findViewById(R.id.iv_btnorg);

        orgButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                orgButton.setBackgroundResource(R.drawable.btn_left_pressed);
                orgButton.setTextColor(Color.parseColor("#1e78aa"));
                nextButton.setBackgroundResource(R.drawable.btn_right_notselected);
                nextButton.setTextColor(context.getResources().getColor(R.color.text_light));

                lateContainer.setVisibility(View.GONE);
                earlyContainer.setVisibility(View.VISIBLE);

                headerIcon.setImageResource(R.drawable.icn_orgchart_white);
                // This listener also uses nextButton and earlyIcon, which are only assigned
                // further down. That works because a click can only arrive after bindViews has
                // returned and both fields are set.
                earlyIcon.setImageResource(R.drawable.icn_usertab);
            }
        });

        nextButton = root.findViewById(R.id.btn_userlist);
        earlyIcon = root.findViewById(R.id.iv_btnuserlist);

        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                orgButton.setBackgroundResource(R.drawable.btn_left_notselected);
                orgButton.setTextColor(context.getResources().getColor(R.color.text_light));
                nextButton.setBackgroundResource(R.drawable.btn_right_pressed);
                nextButton.setTextColor(Color.parseColor("#1e78aa"));

                earlyContainer.setVisibility(View.GONE);
                lateContainer.setVisibility(View.VISIBLE);

                headerIcon.setImageResource(R.drawable.icn_orgchart);
                earlyIcon.setImageResource(R.drawable.icn_usertab_white);

                // The user list is fetched only the first time this tab is opened while it is
                // empty. Later switches reuse what is already loaded.
                if (filteredStaff.size() == 0) {
                    setListLoading(Boolean.valueOf(true));
                    loadUserList();
                }
            }
        });

        listView = root.findViewById(R.id.lv_userlist);
        searchBar = root.findViewById(R.id.sv_userlist);

        searchBar.setQueryHint(stringPrefs.getString("search",
            getResources().getString(R.string.search)));
        searchBar.setQuery("", false);
        searchBar.setIconified(false);
        searchBar.clearFocus();
        searchBar.setFocusable(false);

        searchBar.setOnCloseListener(new SearchView.OnCloseListener() {
            public boolean onClose() {
                // While isAllSelected is true, closing the search leaves the current user list
                // untouched.
                if (!isAllSelected.booleanValue()) {
                    // isRefreshing goes false here and true on submit, marking whether the list
                    // currently holds search results.
                    isRefreshing = false;
                    filteredStaff.clear();
                    displayedStaff.clear();
                    currentLabels = "0";
                    pieDataHelper.clear();
                    pieDataHelper.notifyDataSetChanged();
                    // The footer may never have been added, so it is removed only when emptyView2
                    // exists.
                    if (emptyView2 != null) {
                        listView.removeFooterView(emptyView2);
                    }
                    listOffset = 0;
                    setListLoading(Boolean.valueOf(true));
                    loadUserList();
                }
                return false;
            }
        });

        searchBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                // Blank or whitespace-only queries are ignored. Otherwise both ends are trimmed
                // before the query is kept in pendingAction.
                if (!isAllSelected.booleanValue() && query.trim().length() > 0) {
                    query = query.replaceAll("^\\s+", "");
                    query = query.replaceAll("\\s+$", "");

                    InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService("input_method");
                    imm.hideSoftInputFromWindow(searchBar.getApplicationWindowToken(), 0);
                    searchBar.clearFocus();

                    isRefreshing = true;
                    pendingAction = query;
                    filteredStaff.clear();
                    displayedStaff.clear();
                    currentLabels = "0";
                    pieDataHelper.clear();
                    pieDataHelper.notifyDataSetChanged();
                    if (emptyView2 != null) {
                        listView.removeFooterView(emptyView2);
                    }
                    listOffset = 0;
                    setListLoading(Boolean.valueOf(true));
                    loadUserList();
                }
                return true;
            }

            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int lastVisibleItem2;
            private int totalItemCountLocal;
            private int scrollStateLocal;

            // Loads the next page once the list has been scrolled to its end and come to rest
            private void checkLoadMore() {
                // Paging runs only from onScrollStateChanged, so the next page loads when the list
                // comes to rest with its last row visible and no load is running. For example,
                // first visible 140 plus 10 visible rows gives 150, which equals a total of 150.
                if (lastVisibleItem2 == totalItemCountLocal
                    && scrollStateLocal == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && !isLoading) {
                    // Pages are 150 rows, so the offset goes 0, 150, 300 and so on. Every reset
                    // path sets it back to 0 before reloading.
                    listOffset += 150;
                    loadUserList();
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (listView != null && listView.getChildCount() > 0) {
                    boolean firstItem = listView.getFirstVisiblePosition() == 0;
                    boolean isAtTop = listView.getChildAt(0).getTop() == 0;
                }
                lastVisibleItem2 = firstVisibleItem + visibleItemCount;
                totalItemCountLocal = totalItemCount;
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                scrollStateLocal = scrollState;
                checkLoadMore();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String.valueOf(position);
                StaffItem staff = (StaffItem) pieDataHelper.getItem(position);
                String label = staff.staffCode + " | " + staff.staffName;

                ((MainActivity) getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_menu);
                MainActivity.contentOptionButton.setVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).refreshFragment(true);

                divisionText.setText(staff.staffName);
                detailContainer.setVisibility(View.GONE);
                dashboardLayout.setVisibility(View.VISIBLE);
                // From here on the dashboard shows the tapped staff member only, using their
                // userId and the single-user weekly request.
                chartFilter = staff.userId;
                requestType = "GetWeeklySingleUser";

                SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
                String dateStr = prefs.getString("currentserverdate", "");
                // If "currentserverdate" is missing or not yyyy-MM-dd, parsing throws. startDate,
                // endDate and the overview label then keep their previous values, and the
                // dashboard still reloads below.
                try {
                    Date date = parser.parse(dateStr);
                    Calendar startCal = dateHelper.toCalendar(date);
                    Calendar endCal = dateHelper.toCalendar(date);
                    // Only the start moves back 13 days, so the range covers 14 days including the
                    // server date itself.
                    startCal.add(Calendar.DATE, -13);
                    startDate = String.valueOf(DateFormat.format("yyyy-MM-dd", startCal));
                    endDate = String.valueOf(DateFormat.format("yyyy-MM-dd", endCal));
                    attnOverviewLabel.setText(dateHelper.getSlashDate(startDate, "yyyy-MM-dd", false)
                        + " - " + dateHelper.getSlashDate(endDate, "yyyy-MM-dd", false));
                    prefs.edit().putString("valAttnOverview", attnOverviewLabel.getText().toString()).apply();
                    prefs.edit().putBoolean("isTodayTardiness", false).apply();
                } catch (ParseException e) {
                    e.getLocalizedMessage();
                }

                cachedNames.clear();

                // Both branches leave isFullDivisionRight equal to the stored
                // "isfulldivisionright" preference.
                if (prefs.getBoolean("isfulldivisionright", false)) {
                    isFullDivisionRight = Boolean.valueOf(true);
                } else {
                    isFullDivisionRight = Boolean.valueOf(prefs.getBoolean("isfulldivisionright", false));
                }
                if (prefs.getBoolean("issystemrole", false)) {
                    // Users with the system role are scoped to accessControlIds. Everyone else
                    // gets an empty division filter.
                    divisionFilter = accessControlIds;
                } else {
                    divisionFilter = "";
                }
                loadAdminDashboard();

                // This stores the staff name shown in divisionText, which was set above.
                prefs.edit().putString("valDivision", divisionText.getText().toString()).apply();
            }
        });

        orgStructureTitle = stringPrefs.getString("orgstructure",
            getResources().getString(R.string.orgstructure));

        v_orgstructure_page = root.findViewById(R.id.v_orgstructure_page);
        container = v_orgstructure_page.findViewById(R.id.container);
        final Button selectButton = v_orgstructure_page.findViewById(R.id.btn_orgstruc_select);
        selectButton.setText(stringPrefs.getString("select",
            getResources().getString(R.string.btn_select)));
        // Selection stays disabled until the division tree reports its list in onDivisionsLoaded.
        selectButton.setEnabled(false);

        orgStructureButton = root.findViewById(R.id.btn_attn_orgstructure);
        orgStructureButton.setText(orgStructureTitle);
        orgStructureButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // These flags are written before the picker opens.
                prefs.edit().putBoolean("isaccesscontrol", true).apply();
                prefs.edit().putBoolean("isStaffContactViewChild", false).apply();
                prefs.edit().putBoolean("isgroupsupvclocking", false).apply();
                prefs.edit().putBoolean("isclockingremark", false).apply();
                prefs.edit().putBoolean("isfromstaffcontact", false).apply();
                prefs.edit().putBoolean("ismonitoring", false).apply();

                v_orgstructure_page.setVisibility(View.VISIBLE);

                // The tree is built only once, when no divisions have loaded yet. Later openings
                // just re-apply the previously checked ids.
                if (filteredCodes.isEmpty()) {
                    DashboardFragment.this.treeView = new DivisionTreeController(
                        context,
                        getActivity(),
                        container,
                        new DivisionTreeController.DivisionCallback() {
                            public void onDivisionsLoaded(ArrayList<FiveFieldEntry> list) {
                                filteredCodes = list;
                                selectButton.setEnabled(true);
                            }

                            // The tree's loading state is mirrored onto the list spinner through
                            // setListLoading.
                            public void onLoadingChanged(final Boolean isLoading) {
                                if (isLoading.booleanValue()) {
                                    setListLoading(Boolean.valueOf(true));
                                } else {
                                    setListLoading(Boolean.valueOf(false));
                                }
                            }
                        }
                    );
                } else {
                    DashboardFragment.this.treeView.setCheckedIds(selectedDivisionIds);
                }
            }
        });

        selectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean isAll = false;
                String orgTitle = orgStructureTitle;
                String selections = "";

                // treeView is only created when the org-structure page is opened, and this button
                // stays disabled until onDivisionsLoaded fires. So by the time this runs, treeView
                // and its adapter exist.
                selectedOrgItems = treeView.treeAdapter.getSelectedNodes();

                if (selectedOrgItems.size() > 0) {
                    // The top-most selected node names the button
                    OrgNode topItem = null;
                    selectedDivisionIds = new ArrayList<String>();
                    for (int i = 0; i < selectedOrgItems.size(); i++) {
                        OrgNode item = (OrgNode) selectedOrgItems.get(i);
                        // Id -1 is the whole-structure node. Seeing it stops the loop, and the
                        // title and filter fall back to the full structure. Ids added to
                        // selectedDivisionIds before it was reached stay in the list.
                        if (item.getId() == -1) {
                            isAll = true;
                            orgTitle = orgStructureTitle;
                            selections = "";
                            break;
                        }
                        if (item.getId() != -1) {
                            // The button is titled after the selected node with the lowest level.
                            // Ties keep the node that came first. When more than one node is
                            // selected, ",..." is appended, so picking one level-1 and one level-2
                            // node shows the level-1 name followed by ",...".
                            if (topItem == null) {
                                orgTitle = selectedOrgItems.size() == 1 ? findDivisionName(String.valueOf(item.getId()))
                                    : findDivisionName(String.valueOf(item.getId())) + ",...";
                                topItem = item;
                            } else if (item.getLevel() < topItem.getLevel()) {
                                orgTitle = selectedOrgItems.size() == 1 ? findDivisionName(String.valueOf(item.getId()))
                                    : findDivisionName(String.valueOf(item.getId())) + ",...";
                                topItem = item;
                            }
                        }
                        if (item.getId() != -1) {
                            // This builds the comma-joined filter sent as divisionFilter. Ids 12
                            // and 15 give "12,15".
                            if (selections.length() > 0) selections += ",";
                            selections = selections + String.valueOf(item.getId());
                            selectedDivisionIds.add(String.valueOf(item.getId()));
                        }
                    }
                } else {
                    // With nothing selected, isAll stays false. divisionFilter then becomes "",
                    // isFullDivisionRight becomes false, and the button keeps the plain
                    // org-structure title.
                    selectedDivisionIds.clear();
                }

                if (isAll) {
                    if (prefs.getBoolean("isfulldivisionright", false)) {
                        isFullDivisionRight = Boolean.valueOf(true);
                    } else {
                        isFullDivisionRight = Boolean.valueOf(prefs.getBoolean("isfulldivisionright", false));
                    }
                    if (prefs.getBoolean("issystemrole", false)) {
                        divisionFilter = accessControlIds;
                    } else {
                        divisionFilter = "";
                    }
                } else {
                    // An explicit pick of divisions never counts as full-division right, even if
                    // the stored preference grants it.
                    isFullDivisionRight = Boolean.valueOf(false);
                    divisionFilter = selections;
                }

                orgStructureButton.setText(orgTitle);

                // This is the same reset used when the user-list search is submitted or closed.
                // The lists, the count label, the adapter and the footer are cleared, and the
                // offset returns to 0, so the reload fills page one instead of appending to the
                // old results.
                filteredStaff.clear();
                displayedStaff.clear();
                currentLabels = "0";
                pieDataHelper.clear();
                pieDataHelper.notifyDataSetChanged();
                if (emptyView2 != null) {
                    listView.removeFooterView(emptyView2);
                }
                listOffset = 0;
                setListLoading(Boolean.valueOf(true));
                loadUserList();

                v_orgstructure_page.setVisibility(View.GONE);
            }
        });
    }

}
