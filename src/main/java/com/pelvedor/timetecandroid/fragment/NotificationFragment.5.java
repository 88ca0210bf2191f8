package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.FileDownloader;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.AppDatabaseHelper;
import com.pelvedor.timetecandroid.object.DashboardItem;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.object.DiskCache;
import com.pelvedor.timetecandroid.object.ImageLoader;
import com.pelvedor.timetecandroid.object.MemoryCache;
import com.pelvedor.timetecandroid.object.NotificationItem;
import com.pelvedor.timetecandroid.object.SpanLinkMovementMethod;
import com.pelvedor.timetecandroid.object.StaffItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.MenuAdapter;
import app.adapter.NotificationListAdapter;
import app.adapter.RecordAdapter;
import app.adapter.UpcomingScheduleAdapter;
import common.HtmlTextFormatter;

/**
 * Notification screen. It covers a grid of categories, and the notification list with search, date
 * filter, paging and multi-select delete. It also holds the detail pages for general, memo,
 * clocking remark, monitoring and roster rows. The detail pages are shared views that are refilled
 * for each row opened.
 */
public class NotificationFragment extends Fragment implements NotificationListAdapter.OnSpanClickListener,
        RecordAdapter.AttachmentItemListener, RecordAdapter.AttachmentClickListener {

    /**
     * These are static, so their values are shared by all instances and outlive this fragment's
     * view.
     */
    public static NotificationListAdapter notificationAdapter;
    public static LinearLayout emptyStateLayout;
    /**
     * Set true when a staff list or roster is shown in the detail list.
     */
    public static boolean detailListShown;
    /**
     * Day number of the first roster date, with leading zeros removed by the int round trip (for
     * example, "05" becomes "5").
     */
    public static String dayText4;

    private String defaultTitle;
    private String clockingRemarkType;
    private String otherTitle;
    private String extraTitle;
    private String rosterType;
    private String announcementText;
    private String ninthRequestType;
    private String attendanceText;
    private String altTitle;
    private String spareTitle;
    private String backupTitle;
    private String searchHintText;
    private String categoryTitle;
    private String firstSubcategory;
    private String secondSubcategory;
    private String thirdSubcategory;
    private String fourthSubcategory;
    private String fifthSubcategory;
    private String sixthSubcategory;
    private String currentMessageId;
    private String seventhSubcategory;
    private String username;
    private String eighthSubcategory;
    private String md5Password;
    private String pendingText;
    private String dateFormat;
    private String birthdayText;
    private String greetingTitle;
    private String celebrationTitle;
    private String generalHeader;
    private String generalTitle;
    private String memoTitle;
    private String otherType;
    private String extraType;
    private String lateInType;
    private String earlyOutType;
    private String lastFilterText;
    private String extendedBreakType;
    private String shortHourType;
    private String absentType;
    private String absentHeaderText;
    private String attachmentText;
    private String allText;
    private String filterText;
    private String currentUserName;
    private String andText;
    private String firstExcludedTitle;
    private String noClockingType;
    private String secondExcludedTitle;
    private String approvalHeaderText;
    private String savedQuery;
    private String approvalText;
    private String firstRequestType;
    private String savedText;
    private String secondRequestType;
    private String thirdRequestType;
    private String fourthRequestType;
    private String fifthRequestType;
    private String savedValue;
    private String sixthRequestType;
    private String category;
    private String seventhRequestType;
    private String eighthRequestType;
    private String savedLabel;
    private String currentItemKey;
    private String noAddressText;

    private LinearLayout noResultLayout;
    private LinearLayout detailListLayout;
    private LinearLayout ccRecipientLayout;
    private LinearLayout companyNameLayout;
    private LinearLayout customerNameLayout;
    private ArrayList<Integer> selectedIds;
    private FloatingActionButton addButton;
    private ArrayList<String> attachmentUrls;
    private ArrayList<String> attachmentNames;
    private TextView noResultsText;
    private LinearLayout attachmentsLayout;
    private TextView clockingDateText;
    private LinearLayout attachment1Layout;
    private TextView senderLabel;
    private LinearLayout attachment2Layout;
    private TextView recipientLabel;
    private LinearLayout attachment3Layout;
    private TextView ccRecipientLabel;
    private LinearLayout attachment4Layout;
    private TextView clockingRemarkLabel;
    private LinearLayout attachment5Layout;
    private TextView clockingAddressText;
    private TextView attachment1NameText;
    private TextView clockingRemarkText;
    private TextView attachment2NameText;
    private TextView clockingSenderText;
    private TextView attachment3NameText;
    private TextView clockingRecipientText;
    private TextView attachment4NameText;
    private TextView clockingCcNameText;
    private TextView attachment5NameText;
    private TextView clockingCompanyText;
    private ImageView attachment1Icon;
    private TextView clockingCustomerText;
    private ImageView attachment2Icon;
    private ImageView clockingTypeIcon;
    private ImageView attachment3Icon;
    private ImageView clockingAttachmentImage;
    private ImageView attachment4Icon;
    private ProgressBar clockingAttachmentProgress;
    private SharedPreferences preferences;
    private ImageView attachment5Icon;
    private SharedPreferences stringPrefs;
    private ImageView emptyIcon;
    private FileDownloader fileDownloader;
    private AppDatabaseHelper databaseHelper;
    private LinearLayout listContainer;
    private LinearLayout rosterLayout;
    private ServerConnector apiClient;
    private LinearLayout emptyContainer;
    private Button sendButton;
    private View layoutView;
    private SQLiteDatabase database;
    private TextView senderNameText;
    private ArrayList<DashboardItem> scheduleList;
    private Context context;
    private TextView recipientNameText;
    private ArrayList<DashboardItem> fullRecordList;
    private MenuAdapter menuAdapter;
    private TextView memoDateText;
    private LinearLayout lastClockingTitleLayout;
    private RecordAdapter attachmentAdapter;
    private TextView memoSubjectText;
    private LinearLayout detailContainer;
    private LinearLayout anchorLayout;
    private boolean hasCursorRows;
    private TextView memoMessageText;
    private TextView monitoringHeaderText;
    private LinearLayout filterLayout;
    private TextView senderTitleText;
    private TextView monitoringDateText;
    private LinearLayout clockingDetailLayout;
    private TextView recipientTitleText;
    private TextView monitoringMessageText;
    private LinearLayout monitoringDetailLayout;
    private TextView emptyMessageText;
    private TextView lastClockingLabel;
    private AVLoadingIndicatorView avi;
    private ImageView saveAttachment1Button;
    private SwipeRefreshLayout refreshLayout;
    private ImageView saveAttachment2Button;
    private SwipeRefreshLayout listRefreshLayout;
    private ImageView saveAttachment3Button;
    private SearchView searchView;
    private MainActivity mainActivity;
    private ImageView saveAttachment4Button;
    public ImageView avatarView;
    private LocalizedDateFormatter dateLocalizer;
    private ImageView saveAttachment5Button;
    private TextView headerText;
    private ClockingRemarkDialog dialog;
    private Spannable highlightSpan;
    private TextView senderText;
    private ArrayList<String> titlesList;
    private ArrayList<HighlightSpan> mySpansList;
    private TextView dateTimeText;
    private ArrayList<DashboardRecord> dashboardRecords;
    private TextView messageContentText;
    private ImageView filterIcon;
    private ListView listView;
    private ArrayList<DashboardRecord> dashboardRecordsAll;
    private ListView notificationListView;
    private ArrayList<String> filterOptions;
    private ListView archiveList;
    private ArrayList<NotificationItem> filteredItems;
    private View footerView;
    private ArrayList<NotificationItem> totalRecords;
    private ArrayList<NotificationItem> filteredRecords;
    private ArrayList<StaffItem> attachmentItems;
    private TextView lastClockingTitleText;
    private int currentTab;
    private int currentSort;
    private int previousMode;
    private boolean allLoaded;
    private boolean busy;
    private boolean filterPending;
    private boolean isRtl;
    private boolean showAllNotifications;
    private boolean hasStoragePermission;
    private boolean hasMoreItems;
    private boolean allSelected;
    private Boolean dateFilterActive;
    private Boolean isSearchActive;
    private Boolean announcementRead;
    private Boolean attendanceRead;
    private Boolean isPaused;
    private Boolean changeRequestRead;

    /**
     * Looks up the views and wires the listeners. Listeners read fields when an event fires, so
     * fields assigned further down are in place before any tap. Code that runs directly in this
     * method can only use fields assigned above it.
     */
    private void initViews(View rootView) {
        // Reset on every setup; set true once the avatar opens the all-notifications view.
        preferences.edit().putBoolean("notificationmenulist", false).apply();

        avatarView = (ImageView) rootView.findViewById(R.id.img_content_menu);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addButton.setVisibility(View.GONE);
                filterIcon.setVisibility(View.GONE);

                mainActivity.contentMenuIcon.setImageResource(R.drawable.ic_back);
                MainActivity.contentOptionButton.setVisibility(View.GONE);
                mainActivity.contentTitleView.setText(defaultTitle);
                preferences.edit().putString("strtitle", defaultTitle).apply();

                preferences.edit().putBoolean("notificationmenulist", true).apply();

                // The title and back icon change even while busy; only the reload is skipped.
                if (NotificationFragment.this.busy) {
                    return;
                }

                // The listing view has no current message, so the id is reset to "-1" before
                // markNotificationViewed.
                currentMessageId = "-1";

                currentTab = 0;
                clearCounter(0);
                markNotificationViewed(currentMessageId);

                // fromListing is true for this all-notifications view and is set false when a grid
                // tab opens.
                NotificationItem.fromListing = true;

                emptyStateLayout.setVisibility(View.VISIBLE);

                previousMode = 0;
                refreshList();
            }
        });

        // Search View
        searchView = (SearchView) layoutView.findViewById(R.id.sv_notification);
        // Expanded but without focus, so the keyboard does not open when the page shows.
        searchView.setQuery("", false);
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setFocusable(false);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                // Returning false in every path keeps SearchView's default close handling, which
                // clears the field and dismisses it.
                if (NotificationFragment.this.busy) {
                    return false;
                }

                filterRecords("");
                notificationListView.setEnabled(true);
                filterPending = false;

                // Closing the search re-enables paging. The exception is tab 1 while a date filter
                // is active, where allLoaded is left as it was.
                if (currentTab == 1) {
                    if (!dateFilterActive)
                        allLoaded = false;
                } else {
                    allLoaded = false;
                }

                if (footerView != null) {
                    notificationListView.removeFooterView(footerView);
                }
                return false;
            }
        });
        searchView.setQueryHint(searchHintText);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // While busy, the submit is ignored and false is returned, leaving it to
                // SearchView.
                if (NotificationFragment.this.busy)
                    return false;

                // filterPending marks an active search. The scroll handler and the list choice at
                // each click both depend on it.
                filterPending = true;
                clearCounter(0);
                markNotificationViewed(currentMessageId);

                // Only leading and trailing whitespace is removed: "  a b  " becomes "a b".
                String filterText = query.replaceAll("^\\s+", "").replaceAll("\\s+$", "");
                filterRecords(filterText);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering happens only on submit; typing alone filters nothing.
                return false;
            }
        });

        filterIcon = (ImageView) layoutView.findViewById(R.id.img_filter);
        dashboardRecordsAll = new ArrayList<>();
        filterOptions = new ArrayList<>();
        // The order of filterOptions is the index order handled in mapPosition below: 0 all, 1
        // birthday, 2 anniversary, 3 celebration, 4 memo, 5 last. Reordering this list means
        // changing both places.
        filterOptions.add(allText);
        filterOptions.add(birthdayText);
        // Texts read from stringPrefs fall back to the bundled string resource when the key is
        // absent. The same pattern is used throughout.
        filterOptions.add(stringPrefs.getString("anniversary", getResources().getString(R.string.anniversary)));
        filterOptions.add(celebrationTitle);
        filterOptions.add(memoTitle);
        filterOptions.add(lastFilterText);

        for (int j = 0; j < filterOptions.size(); j++)
        {
            DashboardRecord record = new DashboardRecord();
            record.title = filterOptions.get(j);
            dashboardRecordsAll.add(record);
        }
        filterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dialog.showDisableableListDialog(filterText, dashboardRecordsAll, ClockingRemarkDialog.TYPE_MAIL, new ClockingRemarkDialog.IndexMapper() {
                    @Override
                    public int mapPosition(int i) {
                        dialog.dismiss();

                        String position = String.valueOf(i);

                        // The chosen index is persisted as "selectedposition".
                        preferences.edit().putInt("selectedposition", i).apply();

                        // Index 0 clears the date filter and the search text, then reloads. Each
                        // other index passes a fixed argument triple to filterByDate.
                        if (i == 0) {
                            switchTab(currentTab);
                            loadOldNotifications();

                            dateFilterActive = Boolean.FALSE;
                            searchView.setQuery("", false);
                            searchView.clearFocus();
                        }
                        else if (i == 1) {
                            filterByDate(1, 1, 1);
                        }
                        else if (i == 2) {
                            filterByDate(1, 1, 2);
                        }
                        else if (i == 3) {
                            filterByDate(1, 1, 3);
                        }
                        else if (i == 4) {
                            filterByDate(1, 3, 0);
                        }
                        else if (i == 5) {
                            filterByDate(1, 147, 0);
                        }
                        return i;
                    }
                });
            }
        });
        avi = (AVLoadingIndicatorView) layoutView.findViewById(R.id.avi);

        addButton = (FloatingActionButton) layoutView.findViewById(R.id.fab_notification);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This proceeds only when isclickedmemo exists and is false. The flag is set
                // before the activity starts, so further taps do nothing until it is false again.
                if (preferences.contains("isclickedmemo")) {

                    if (!preferences.getBoolean("isclickedmemo", false))
                    {
                        preferences.edit().putBoolean("isclickedmemo", true).apply();
                        Intent memoIntent = new Intent(context, SubContentActivity.class);
                        memoIntent.putExtra("parent", "memo");
                        startActivity(memoIntent);
                        // Passing 0, 0 switches off the open transition.
                        getActivity().overridePendingTransition(0, 0);
                    }
                }
            }
        });

        // IsNewStructure is stored as a string and parsed, so a non-numeric value throws. "0"
        // keeps the old rule based on showAllNotifications. Any other value requires the system
        // role and ismemoenable equal to 1.
        if (Integer.parseInt(preferences.getString("IsNewStructure", "1")) == 0)
        {
            if (showAllNotifications)
                addButton.setVisibility(View.VISIBLE);

        } else {
            Boolean systemRole = preferences.getBoolean("issystemrole", false);
            int visibility = preferences.getInt("ismemoenable", 0);

            if (systemRole && visibility == 1)
                addButton.setVisibility(View.VISIBLE);
        }
        refreshLayout = (SwipeRefreshLayout) layoutView.findViewById(R.id.gv_notification_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The indicator is set and cleared within this same call, so it does not wait for
                // the loads started here.
                refreshLayout.setRefreshing(true);

                switchTab(currentTab);
                loadNotificationCounts();

                previousMode = 0;
                refreshLayout.setRefreshing(false);
            }
        });

        listView = (ListView) layoutView.findViewById(R.id.listview_notification);

        listView.setOnItemClickListener((parent, view, position, id) -> {

            mainActivity.contentMenuIcon.setImageResource(R.drawable.ic_back);

            MainActivity.contentOptionButton.setVisibility(View.GONE);
            filterIcon.setVisibility(View.GONE);
            listView.setEnabled(false);

            // Same visibility rule as at setup; both places must change together.
            if (Integer.parseInt(preferences.getString("IsNewStructure", "1")) == 0)
            {
                if (showAllNotifications)
                    addButton.setVisibility(View.GONE);

            } else {
                Boolean systemRole = preferences.getBoolean("issystemrole", false);
                int visibility = preferences.getInt("ismemoenable", 0);

                if (systemRole && visibility == 1)
                    addButton.setVisibility(View.GONE);
            }

            // Only the first five grid rows open a tab. The back-icon state above is applied for
            // any row.
            if (position > 4)
                return;

            currentItemKey = (String) listView.getItemAtPosition(position);

            // This applies when showAllNotifications is off and the stored "isnotification" flag
            // is false. Pending and approval rows are moved up one position before the tab number
            // is derived, so currentTab becomes position + 2 for them.
            if (!showAllNotifications)
            {
                if (!preferences.getBoolean("isnotification", false))
                {
                    if (currentItemKey == pendingText || currentItemKey == approvalText)
                    {
                        position = position + 1;
                    }
                }
            }

            if (currentItemKey.equalsIgnoreCase(announcementText)) {
                mainActivity.contentTitleView.setText(announcementText);
                preferences.edit().putString("strtitle", announcementText).apply();
                filterIcon.setVisibility(View.VISIBLE);

            } else if (currentItemKey.equalsIgnoreCase(attendanceText)) {
                mainActivity.contentTitleView.setText(attendanceText);
                preferences.edit().putString("strtitle", attendanceText).apply();

                int isEnable = preferences.getInt("isattnenable", 0);

                if (isEnable != 0)
                {
                    MainActivity.contentOptionButton.setImageResource(R.drawable.icn_settings);
                    MainActivity.contentOptionButton.setVisibility(View.VISIBLE);
                }

            } else if (currentItemKey.equalsIgnoreCase(categoryTitle)) {
                mainActivity.contentTitleView.setText(categoryTitle);
                preferences.edit().putString("strtitle", categoryTitle).apply();
            } else if (currentItemKey.equalsIgnoreCase(pendingText)) {
                mainActivity.contentTitleView.setText(pendingText);
                preferences.edit().putString("strtitle", pendingText).apply();

            } else if (currentItemKey.equalsIgnoreCase(approvalText)) {
                mainActivity.contentTitleView.setText(approvalText);
                preferences.edit().putString("strtitle", approvalText).apply();
            }
            else
            {
                mainActivity.contentTitleView.setText(defaultTitle);
                preferences.edit().putString("strtitle", defaultTitle).apply();
            }

            currentMessageId = "-1";

            emptyStateLayout.setVisibility(View.VISIBLE);
            NotificationItem.fromListing = false;

            String logString1 = "click grid " + String.valueOf(previousMode) + " | " + String.valueOf(position + 1);

            // Tabs are 1 to 5 from this grid. 0 is the all-notifications view opened from the
            // avatar, and -1 is set while a detail page is showing.
            currentTab = position + 1;
            previousMode = currentTab;

            markNotificationViewed(currentMessageId);

            refreshList();

            // && binds tighter than ||, so each tab number is paired only with its own read flag.
            // A tab whose flag is already set skips switchTab; only refreshList above runs for it.
            if (currentTab == 1 && !announcementRead || currentTab == 2 && !attendanceRead ||
                    currentTab == 3 && !isPaused || currentTab == 4 && !changeRequestRead || currentTab == 5 && !approvalRead)
            {
                switchTab(currentTab);
                isSearchActive = Boolean.TRUE;
                emptyContainer.setVisibility(View.GONE);
                listContainer.setVisibility(View.VISIBLE);
            }
            else
            {
                isSearchActive = Boolean.FALSE;
            }
            clearCounter(position + 1);

            mainActivity.setDrawerEnabled(true);
            mainActivity.contentMenuIcon.setEnabled(true);
        });

        // The grid starts disabled and the option button unclickable.
        listView.setEnabled(false);
        MainActivity.contentOptionButton.setClickable(false);

        emptyStateLayout = (LinearLayout) layoutView.findViewById(R.id.v_notificationlist_page);
        listRefreshLayout = (SwipeRefreshLayout) emptyStateLayout.findViewById(R.id.v_notification_list);
        listRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The outer layout's indicator is cleared so only this one shows.
                refreshLayout.setRefreshing(false);
                listRefreshLayout.setRefreshing(true);

                // Cached images are cleared before the reload.
                MemoryCache mc = new MemoryCache();
                mc.clear();
                DiskCache disk = new DiskCache(context);
                disk.clear();

                if (busy == false)
                {
                    switchTab(currentTab);
                    // Tab 0 reloads pages directly. A grid tab reloads the counters instead, with
                    // hasCursorRows set first.
                    if (currentTab == 0)
                        loadOldNotifications();
                    else
                    {
                        hasCursorRows = true;
                        loadNotificationCounts();
                    }
                }

                listRefreshLayout.setRefreshing(false);
            }
        });
        listContainer = (LinearLayout) emptyStateLayout.findViewById(R.id.ll_notificationlist);
        emptyContainer = (LinearLayout) emptyStateLayout.findViewById(R.id.ll_emptylist);
        emptyMessageText = (TextView) emptyStateLayout.findViewById(R.id.tv_nolisting);
        emptyIcon = (ImageView) emptyStateLayout.findViewById(R.id.iv_nolisting);

        notificationListView = (ListView) emptyStateLayout.findViewById(R.id.lv_notificationList);
        notificationListView.setOnItemClickListener((parent, view, position, id) -> {
            listView.setEnabled(false);

            String logString = "listview onclick - " + String.valueOf(currentTab);

            ArrayList<NotificationItem> passinglist = new ArrayList<>();

            // The list behind the adapter depends on state. Tab 1 with a date filter and no
            // pending search uses filteredItems; every other case uses filteredRecords.
            // onItemCheckedStateChanged and the delete handler make the same choice, and all three
            // must agree or a position maps to the wrong row.
            if (dateFilterActive)
            {
                if (currentTab == 1)
                {
                    if (filterPending)
                    {
                        passinglist = filteredRecords;
                    }
                    else
                    {
                        passinglist = filteredItems;
                    }
                }
                else
                {
                    passinglist = filteredRecords;
                }
            }
            else
            {
                passinglist = filteredRecords;
            }

            // A position past the data belongs to the footer row, so clicking it does nothing.
            if (position > (passinglist.size() - 1))
            {
                return;
            }

            NotificationItem row = passinglist.get(position);

            currentMessageId = row.id;
            String messageId = currentMessageId;
            String titleKey = row.titleKey;
            markPushStatus(currentMessageId);

            boolean isStaffList = false;
            boolean isBreakNotification = false;

            // Type "3" rows whose title is one of the request types are routed elsewhere. With
            // flagText "true" they go to screen 19 by sub type; otherwise they go to screen 4. The
            // record id and sub type are stored in NotificationItem statics before the switch.
            if (row.type.equalsIgnoreCase("3"))
            {
                if (row.titleKey.equalsIgnoreCase(firstRequestType) || row.titleKey.equalsIgnoreCase(secondRequestType)
                        || row.titleKey.equalsIgnoreCase(fifthRequestType) || row.titleKey.equalsIgnoreCase(thirdRequestType)
                        || row.titleKey.equalsIgnoreCase(fourthRequestType) || row.titleKey.equalsIgnoreCase(sixthRequestType)
                        || row.titleKey.equalsIgnoreCase(seventhRequestType) || row.titleKey.equalsIgnoreCase(eighthRequestType)
                        || row.titleKey.equalsIgnoreCase(ninthRequestType))
                {
                    if (row.flagText.equalsIgnoreCase("true"))
                    {
                        NotificationItem.openedFromRemoteAction = true;
                        NotificationItem.selectedRecordId = row.extraId;
                        NotificationItem.selectedSubType = row.subType;

                        // selectedSubType must be numeric or parseInt throws. Sub types 0, 1, 3
                        // and 4 map to pages 0 to 3 of screen 19; 2 and any other value open
                        // nothing.
                        int subType = Integer.parseInt(NotificationItem.selectedSubType);

                        switch (subType)
                        {
                            case 0:
                                ((MainActivity) getActivity()).switchScreen(19, 0);
                                break;
                            case 1:
                                ((MainActivity) getActivity()).switchScreen(19, 1);
                                break;
                            case 3:
                                ((MainActivity) getActivity()).switchScreen(19, 2);
                                break;
                            case 4:
                                ((MainActivity) getActivity()).switchScreen(19, 3);
                                break;
                            default:
                        }
                    }
                    else
                    {
                        NotificationItem.openedFromLocalAction = true;
                        NotificationItem.selectedRecordId = row.extraId;
                        NotificationItem.selectedSubType = row.subType;
                        ((MainActivity) getActivity()).switchScreen(4, 0);
                    }
                }
            }
            else if (row.type.equalsIgnoreCase("4"))
            {
                // Type "4" rows with one of the monitoring titles open the monitoring page further
                // down. Other type "4" titles set no flag and show no page.
                if (row.titleKey.equalsIgnoreCase(noClockingType) || row.titleKey.equalsIgnoreCase(lateInType)
                        || row.titleKey.equalsIgnoreCase(earlyOutType) || row.titleKey.equalsIgnoreCase(extendedBreakType)
                        || row.titleKey.equalsIgnoreCase(shortHourType) || row.titleKey.equalsIgnoreCase(absentType))
                {
                    isBreakNotification = true;
                }
            }
            else
            {
                // The child items are copied into a new list, so later changes to attachmentItems
                // leave the row's own list unchanged.
                attachmentItems = new ArrayList<>();
                if (row.childItems != null)
                {
                    for (int j = 0; j < row.childItems.size(); j++)
                    {
                        attachmentItems.add(row.childItems.get(j));
                    }
                }

                // A non-empty child list opens the list page, unless the title has its own page or
                // is one of the excluded titles.
                if (attachmentItems.size() > 0 && !row.titleKey.equalsIgnoreCase(memoTitle)
                        && !row.titleKey.equalsIgnoreCase(clockingRemarkType)
                        && !row.titleKey.equalsIgnoreCase(rosterType)
                        && !row.titleKey.equalsIgnoreCase(firstExcludedTitle)
                        && !row.titleKey.equalsIgnoreCase(pendingText)
                        && !row.titleKey.equalsIgnoreCase(secondExcludedTitle))
                {
                    isStaffList = true;
                }
            }
            boolean isMemo = row.titleKey.equalsIgnoreCase(memoTitle);
            boolean isClockingRemark = row.titleKey.equalsIgnoreCase(clockingRemarkType);
            boolean isRoster;

            if (row.titleKey.equalsIgnoreCase(rosterType))
            {
                isRoster = true;
            }
            else
            {
                // The roster button lives in the shared detail layout, so it is hidden for every
                // non-roster row opened after a roster.
                rosterLayout.setVisibility(View.GONE);
                isRoster = false;
            }

            senderText.setVisibility(View.GONE);

            // Whether the general detail page is shown
            boolean showDetail;
            if (isStaffList)
            {
                detailListShown = true;
                archiveList.setVisibility(View.VISIBLE);
                messageContentText.setVisibility(View.GONE);
                attachmentsLayout.setVisibility(View.GONE);

                attachmentAdapter = new RecordAdapter(context, attachmentItems, isRtl, hasStoragePermission);
                attachmentAdapter.setAttachmentClickListener(NotificationFragment.this);
                attachmentAdapter.setAttachmentItemListener(NotificationFragment.this);
                archiveList.setAdapter(attachmentAdapter);
                attachmentAdapter.notifyDataSetChanged();

                detailListLayout.setVisibility(View.VISIBLE);
                refreshLayout.setEnabled(false);
                listRefreshLayout.setEnabled(false);
                showDetail = true;
            }
            else if (!isRoster)
            {
                if (!isMemo && !isClockingRemark && !isBreakNotification)
                {
                    // The general text page is only for types other than "0", "3" and "4". Every
                    // other case leaves showDetail false and relies on the dedicated blocks below.
                    if (!row.type.equalsIgnoreCase("0") && !row.type.equalsIgnoreCase("3") && !row.type.equalsIgnoreCase("4"))
                    {
                        detailListLayout.setVisibility(View.GONE);
                        archiveList.setVisibility(View.GONE);
                        messageContentText.setVisibility(View.VISIBLE);

                        if (row.titleKey.equalsIgnoreCase(memoTitle))
                        {
                            senderText.setVisibility(View.VISIBLE);
                            StringBuffer buffer = new StringBuffer(row.senderJson);
                            // Sender tokens look like "*@Name|x|U1||y@*". Group 1 is the display
                            // name, group 3 is the user id, and group 4 may be empty. When several
                            // tokens are present, the last match wins.
                            Matcher matcher = Pattern.compile("\\*@(.+?)\\|(.+?)\\|(.+?)\\|(.*?)\\|(.+?)@\\*")
                                    .matcher(buffer.toString());
                            boolean senderFound = false;
                            while (matcher.find()) {
                                senderText.setText(matcher.group(1));
                                senderFound = true;
                            }
                            if (!senderFound) {
                                senderText.setText("System Administrator");
                                senderText.setTextColor(getContext().getResources().getColor(R.color.text_grey_light));
                            } else {
                                senderText.setTextColor(getContext().getResources().getColor(R.color.clickable_blue));
                            }
                        }
                        messageContentText.setText(row.bodyText);
                        if (isRtl) {
                            messageContentText.setGravity(Gravity.RIGHT);
                        } else {
                            messageContentText.setGravity(Gravity.LEFT);
                        }
                        showDetail = true;
                    }
                    else
                    {
                        showDetail = false;
                    }
                }
                else
                {
                    showDetail = false;
                }
            }
            else
            {
                detailListShown = true;
                archiveList.setVisibility(View.VISIBLE);
                messageContentText.setVisibility(View.GONE);
                attachmentsLayout.setVisibility(View.GONE);

                try
                {
                    JSONArray scheduleArray = new JSONArray(row.shiftJson);
                    scheduleList = new ArrayList<>();

                    // Header item with the date range of the roster
                    try
                    {
                        // Roster dates are "yyyy-MM-dd". The first entry supplies the year and
                        // month stored in NotificationItem and the day stored in dayText4.
                        String[] dateParts = scheduleArray.getJSONObject(0).getString("date").split("-");

                        NotificationItem.selectedYear = Integer.parseInt(dateParts[0].trim());
                        NotificationItem.selectedMonth = Integer.parseInt(dateParts[1].trim());
                        dayText4 = String.valueOf(Integer.parseInt(dateParts[2].trim()));

                        SimpleDateFormat dateFormat1_2 = new SimpleDateFormat("yyyy-MM-dd");
                        Date startString2 = dateFormat1_2.parse(scheduleArray.getJSONObject(0).getString("date"));

                        JSONObject scheduleObject2 = scheduleArray.getJSONObject((scheduleArray.length()) - 1);
                        Date endString2 = dateFormat1_2.parse(scheduleObject2.getString("date"));

                        SimpleDateFormat dateFormat2 = new SimpleDateFormat(dateFormat);

                        String firstOfMonth = dateFormat2.format(startString2);
                        String lastOfMonth = dateFormat2.format(endString2);

                        Date convertedDate1 = dateFormat2.parse(firstOfMonth);
                        Date convertedDate2 = dateFormat2.parse(lastOfMonth);

                        Calendar calendar1 = Calendar.getInstance();
                        calendar1.setTime(convertedDate1);

                        Calendar calendar2 = Calendar.getInstance();
                        calendar2.setTime(convertedDate2);

                        String firstOfMonth2 = String.valueOf(dateFormat2.format(calendar1.getTime()));

                        // The first ten characters of the dateFormat output are taken as the date
                        // part, so dateFormat must begin with a ten-character date. A shorter
                        // result throws here, and the catch below then leaves out the header item.
                        String firstDate = firstOfMonth2.substring(0, 10);
                        String firstDisplayDate = "" != "" ? "" : firstDate;

                        String lastOfMonth2 = String.valueOf(dateFormat2.format(calendar2.getTime())).substring(0, 10);
                        String lastDisplayDate = "" != "" ? "" : lastOfMonth2;

                        String displayMonthFormat1 = dateLocalizer.getSlashDate(firstDisplayDate, "dd/MM/yyyy", false);
                        String displayMonthFormat2 = dateLocalizer.getSlashDate(lastDisplayDate, "dd/MM/yyyy", false);

                        SimpleDateFormat dayFormat = new SimpleDateFormat("EE");
                        String dayName1 = dateLocalizer.localizeName(dayFormat.format(convertedDate1));
                        String dayName2 = dateLocalizer.localizeName(dayFormat.format(convertedDate2));

                        displayMonthFormat1 = dayName1 + ", " + displayMonthFormat1;
                        displayMonthFormat2 = dayName2 + ", " + displayMonthFormat2;

                        DashboardItem item = new DashboardItem();
                        item.dateLabel = stringPrefs.getString("yourshiftsforthedate", getResources().getString(R.string.yourshiftsforthedate));
                        item.firstShift = displayMonthFormat1 + " - " + displayMonthFormat2;

                        item.firstShiftName = "";
                        item.secondShift = "";
                        item.secondShiftName = "";
                        item.thirdShift = "";
                        item.thirdShiftName = "";
                        item.dayType = "";
                        item.holiday = "";
                        item.leaveType = "";

                        scheduleList.add(item);
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                    }
                    // count is one past the index of the last row added to scheduleList. It starts
                    // at 1 because index 0 holds the header item, so scheduleList.get(count - 1)
                    // is the row for the previous date.
                    int count = 1;
                    for (int i2 = 0; i2 < scheduleArray.length(); i2++)
                    {
                        JSONObject scheduleObject = scheduleArray.getJSONObject(i2);

                        String Payloadtest = scheduleObject.getString("date") + " | " +
                                scheduleObject.getString("schedule_no") + " | " +
                                scheduleObject.getString("day_type_indicate") + " | " +
                                scheduleObject.getString("holiday") + " | " +
                                scheduleObject.getString("leave_type");

                        DashboardItem item = new DashboardItem();

                        try
                        {
                            SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
                            Date startString = dateFormat1.parse(scheduleObject.getString("date"));

                            SimpleDateFormat dateFormat2 = new SimpleDateFormat(dateFormat);
                            Date convertedDate1 = dateFormat2.parse(dateFormat2.format(startString));

                            Calendar calendar1 = Calendar.getInstance();
                            calendar1.setTime(convertedDate1);

                            // currentserverdatetime is parsed with "yyyy-MM-dd". When it is
                            // absent, the empty default makes parse throw, and the catch at the
                            // end of the iteration drops this whole entry.
                            Date serverDate = dateFormat2.parse(dateFormat2.format(
                                    dateFormat1.parse(preferences.getString("currentserverdatetime", ""))));
                            Calendar.getInstance().setTime(serverDate);
                            Calendar previousDay = Calendar.getInstance();
                            previousDay.setTime(serverDate);
                            previousDay.add(Calendar.DATE, -1);

                            String firstOfMonth2 = String.valueOf(dateFormat2.format(calendar1.getTime()));
                            String datePart = firstOfMonth2.substring(0, 10);
                            // The time part starts at index 11: after the ten-character date and
                            // one separator character.
                            String time = firstOfMonth2.substring(11, firstOfMonth2.length());

                            if ("" != "")
                            {
                                datePart = "";
                            }

                            String displayMonthFormat = dateLocalizer.getSlashDate(datePart, "dd/MM/yyyy", false);
                            SimpleDateFormat dayFormat = new SimpleDateFormat("EE");
                            item.dateLabel = dateLocalizer.localizeName(dayFormat.format(convertedDate1)) + ", " + displayMonthFormat;
                            String dateLabel = item.dateLabel;

                            // First time
                            if (i2 == 0)
                            {
                                item.firstShift = scheduleObject.getString("schedule_no");
                                // Linear scan for the schedule name. If several records share the
                                // number, the last match wins; with no match, firstShiftName keeps
                                // its default.
                                for (int i = 0; i < fullRecordList.size(); i++) {
                                    if (scheduleObject.getString("schedule_no").equalsIgnoreCase(fullRecordList.get(i).scheduleNo))
                                    {
                                        String item1 = fullRecordList.get(i).scheduleName;
                                        item.firstShiftName = fullRecordList.get(i).scheduleName;
                                    }
                                }

                                item.secondShift = "";
                                item.secondShiftName = "";
                                item.thirdShift = "";
                                item.thirdShiftName = "";

                                item.dayType = scheduleObject.getString("day_type_indicate");
                                item.holiday = scheduleObject.getString("holiday");
                                item.leaveType = scheduleObject.getString("leave_type");

                                scheduleList.add(item);
                                count++;
                            }
                            else
                            {
                                DashboardItem previous = scheduleList.get(count - 1);
                                // An entry is merged only with the row just added. If its
                                // localized date label matches that row, it fills a shift slot;
                                // otherwise it starts a new row. Entries with the same date that
                                // are not next to each other in the array become separate rows.
                                if (!dateLabel.equalsIgnoreCase(previous.dateLabel))
                                {
                                    item.firstShift = scheduleObject.getString("schedule_no");
                                    for (int i = 0; i < fullRecordList.size(); i++) {
                                        if (scheduleObject.getString("schedule_no").equalsIgnoreCase(fullRecordList.get(i).scheduleNo))
                                        {
                                            String item1 = fullRecordList.get(i).scheduleName;
                                            item.firstShiftName = fullRecordList.get(i).scheduleName;
                                        }
                                    }

                                    item.secondShift = "";
                                    item.secondShiftName = "";
                                    item.thirdShift = "";
                                    item.thirdShiftName = "";

                                    item.dayType = scheduleObject.getString("day_type_indicate");
                                    item.holiday = scheduleObject.getString("holiday");
                                    item.leaveType = scheduleObject.getString("leave_type");

                                    scheduleList.add(item);
                                    count++;
                                }
                                // Same day: fill the next free shift slot
                                else
                                {
                                    // Shifts fill first, second, then third. A fourth entry on the
                                    // same date finds no empty slot, so its schedule is not
                                    // recorded. Its leave, holiday and day type below still apply.
                                    if (previous.firstShift.equalsIgnoreCase(""))
                                    {
                                        previous.firstShift = scheduleObject.getString("schedule_no");

                                        for (int i = 0; i < fullRecordList.size(); i++) {
                                            if (scheduleObject.getString("schedule_no").equalsIgnoreCase(fullRecordList.get(i).scheduleNo))
                                            {
                                                String item1 = fullRecordList.get(i).scheduleName;
                                                previous.firstShiftName = fullRecordList.get(i).scheduleName;
                                            }
                                        }
                                    }
                                    else if (previous.secondShift.equalsIgnoreCase(""))
                                    {
                                        previous.secondShift = scheduleObject.getString("schedule_no");

                                        for (int i = 0; i < fullRecordList.size(); i++) {
                                            if (scheduleObject.getString("schedule_no").equalsIgnoreCase(fullRecordList.get(i).scheduleNo))
                                            {
                                                String item1 = fullRecordList.get(i).scheduleName;
                                                previous.secondShiftName = fullRecordList.get(i).scheduleName;
                                            }
                                        }
                                    }
                                    else if (previous.thirdShift.equalsIgnoreCase(""))
                                    {
                                        previous.thirdShift = scheduleObject.getString("schedule_no");

                                        for (int i = 0; i < fullRecordList.size(); i++) {
                                            if (scheduleObject.getString("schedule_no").equalsIgnoreCase(fullRecordList.get(i).scheduleNo))
                                            {
                                                String item1 = fullRecordList.get(i).scheduleName;
                                                previous.thirdShiftName = fullRecordList.get(i).scheduleName;
                                            }
                                        }
                                    }

                                    // A later non-empty leave type or holiday replaces the earlier
                                    // one; an empty value never clears it.
                                    if (!scheduleObject.getString("leave_type").equalsIgnoreCase(""))
                                    {
                                        previous.leaveType = scheduleObject.getString("leave_type");
                                    }

                                    if (!scheduleObject.getString("holiday").equalsIgnoreCase(""))
                                    {
                                        previous.holiday = scheduleObject.getString("holiday");
                                    }

                                    // Day type "4" takes priority over "3" and "2"
                                    if (scheduleObject.getString("day_type_indicate").equalsIgnoreCase("4"))
                                    {
                                        // Worked order: "3" then "2" ends as "2", because "2"
                                        // replaces anything except "4". "4" followed by either
                                        // stays "4". Any other value, such as "1", never replaces
                                        // the stored day type once the row exists.
                                        previous.dayType = scheduleObject.getString("day_type_indicate");
                                    }
                                    else if (scheduleObject.getString("day_type_indicate").equalsIgnoreCase("3")
                                            && !previous.dayType.equalsIgnoreCase("4"))
                                    {
                                        previous.dayType = scheduleObject.getString("day_type_indicate");
                                    }
                                    else if (scheduleObject.getString("day_type_indicate").equalsIgnoreCase("2")
                                            && !previous.dayType.equalsIgnoreCase("4"))
                                    {
                                        previous.dayType = scheduleObject.getString("day_type_indicate");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.getLocalizedMessage();
                        }
                    }
                } catch (JSONException e) {
                    e.getLocalizedMessage();
                }

                // The adapter takes scheduleList as built, so a header or entry that failed to
                // parse is simply missing.
                BaseAdapter adapter = new UpcomingScheduleAdapter(context, scheduleList, isRtl);
                archiveList.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                detailListLayout.setVisibility(View.VISIBLE);
                refreshLayout.setEnabled(false);
                listRefreshLayout.setEnabled(false);
                rosterLayout.setVisibility(View.VISIBLE);
                showDetail = true;
            }

            // Title and header are set only for rows shown on the general detail page (staff list,
            // roster or text).
            if (showDetail)
            {
                mainActivity.contentMenuIcon.setImageResource(R.drawable.ic_back);
                MainActivity.contentOptionButton.setVisibility(View.INVISIBLE);
                anchorLayout.setVisibility(View.VISIBLE);

                emptyStateLayout.setVisibility(View.GONE);
                dateTimeText.setText(row.headerLabel);
                refreshLayout.setEnabled(false);
                listRefreshLayout.setEnabled(false);

                if (row.titleKey.equalsIgnoreCase(birthdayText) || row.titleKey.equalsIgnoreCase(greetingTitle)
                        || row.titleKey.equalsIgnoreCase(celebrationTitle) || row.titleKey.equalsIgnoreCase(memoTitle)) {
                    mainActivity.contentTitleView.setText(announcementText);
                    preferences.edit().putString("strtitle", announcementText).apply();
                }
                else if (row.titleKey.equalsIgnoreCase(pendingText))
                {
                    mainActivity.contentTitleView.setText(pendingText);
                    preferences.edit().putString("strtitle", defaultTitle).apply();
                }
                else if (row.titleKey.equalsIgnoreCase(categoryTitle) || row.titleKey.equalsIgnoreCase(firstSubcategory)
                        || row.titleKey.equalsIgnoreCase(secondSubcategory) || row.titleKey.equalsIgnoreCase(thirdSubcategory)
                        || row.titleKey.equalsIgnoreCase(fourthSubcategory) || row.titleKey.equalsIgnoreCase(fifthSubcategory)
                        || row.titleKey.equalsIgnoreCase(sixthSubcategory) || row.titleKey.equalsIgnoreCase(seventhSubcategory)
                        || row.titleKey.equalsIgnoreCase(eighthSubcategory))
                {
                    mainActivity.contentTitleView.setText(categoryTitle);
                    preferences.edit().putString("strtitle", defaultTitle).apply();
                }
                else if (row.titleKey.equalsIgnoreCase(secondRequestType) || row.titleKey.equalsIgnoreCase(fifthRequestType))
                {
                    mainActivity.contentTitleView.setText(approvalText);
                    preferences.edit().putString("strtitle", approvalText).apply();
                }
                else
                {
                    mainActivity.contentTitleView.setText(attendanceText);
                    preferences.edit().putString("strtitle", attendanceText).apply();
                }

                // Branch order matters. An absent row with flagValue "False" is caught early,
                // while one with "True" falls through to absentHeaderText further down. Anything
                // unmatched shows generalTitle.
                if (row.titleKey.equalsIgnoreCase(memoTitle) || row.titleKey.equalsIgnoreCase(categoryTitle))
                {
                    headerText.setText(row.titleText);
                }
                else if (row.titleKey.equalsIgnoreCase(celebrationTitle) || row.titleKey.equalsIgnoreCase(birthdayText))
                {
                    headerText.setText(row.titleKey);
                }
                else if (row.titleKey.equalsIgnoreCase(generalTitle))
                {
                    headerText.setText(generalHeader);
                }
                else if (row.titleKey.equalsIgnoreCase(lateInType))
                {
                    headerText.setText(lateInType);
                }
                else if (row.titleKey.equalsIgnoreCase(earlyOutType))
                {
                    headerText.setText(earlyOutType);
                }
                else if (row.titleKey.equalsIgnoreCase(extendedBreakType))
                {
                    headerText.setText(extendedBreakType);
                }
                else if (row.titleKey.equalsIgnoreCase(shortHourType))
                {
                    headerText.setText(shortHourType);
                }
                else if (row.titleKey.equalsIgnoreCase(absentType) && row.flagValue.equalsIgnoreCase("False"))
                {
                    headerText.setText(absentType);
                }
                else if (row.titleKey.equalsIgnoreCase(firstSubcategory))
                {
                    headerText.setText(firstSubcategory);
                }
                else if (row.titleKey.equalsIgnoreCase(secondSubcategory))
                {
                    headerText.setText(secondSubcategory);
                }
                else if (row.titleKey.equalsIgnoreCase(fourthSubcategory))
                {
                    headerText.setText(fourthSubcategory);
                }
                else if (row.titleKey.equalsIgnoreCase(fifthSubcategory))
                {
                    headerText.setText(fifthSubcategory);
                }
                else if (row.titleKey.equalsIgnoreCase(sixthSubcategory))
                {
                    headerText.setText(sixthSubcategory);
                }
                else if (row.titleKey.equalsIgnoreCase(seventhSubcategory))
                {
                    headerText.setText(seventhSubcategory);
                }
                else if (row.titleKey.equalsIgnoreCase(eighthSubcategory))
                {
                    headerText.setText(eighthSubcategory);
                }
                else if (row.titleKey.equalsIgnoreCase(absentType) && row.flagValue.equalsIgnoreCase("True"))
                {
                    headerText.setText(absentHeaderText);
                }
                else if (row.titleKey.equalsIgnoreCase(secondRequestType) || row.titleKey.equalsIgnoreCase(fifthRequestType))
                {
                    headerText.setText(approvalHeaderText);
                }
                else if (row.titleKey.equalsIgnoreCase(rosterType))
                {
                    headerText.setText(rosterType);
                }
                else
                {
                    headerText.setText(generalTitle);
                }
            }

            if (isMemo)
            {
                if (!row.type.equalsIgnoreCase("0"))
                {
                    detailListLayout.setVisibility(View.GONE);
                    archiveList.setVisibility(View.GONE);
                    attachmentsLayout.setVisibility(View.GONE);
                    // All five slots are shared between rows, so they are hidden before this row's
                    // attachments are shown.
                    attachment1Layout.setVisibility(View.GONE);
                    attachment2Layout.setVisibility(View.GONE);
                    attachment3Layout.setVisibility(View.GONE);
                    attachment4Layout.setVisibility(View.GONE);
                    attachment5Layout.setVisibility(View.GONE);
                    memoSubjectText.setText(HtmlTextFormatter.format(row.titleText));

                    String recipientString = "";
                    String receipientEmail = "";
                    Boolean isCC = Boolean.FALSE;
                    dashboardRecords = new ArrayList<>();

                    try
                    {
                        JSONArray staffArray = new JSONArray(row.recipientJson);
                        // How the recipient text depends on the count: one recipient shows the
                        // name, two show "A <and> B" using andText, and three or more use the
                        // comma form below. The signed-in user's own entry is shown as
                        // currentUserName only in the one- and two-recipient forms.
                        if (staffArray.length() == 1)
                        {
                            for (int i = 0; i < staffArray.length(); i++)
                            {
                                JSONObject staffDetail = staffArray.getJSONObject(i);
                                if (i == 0)
                                {
                                    if (staffDetail.getString("UID").equalsIgnoreCase(preferences.getString("companyuserid", "")))
                                    {
                                        recipientString = recipientString + currentUserName;
                                        receipientEmail = receipientEmail + currentUserName + " / " + staffDetail.getString("UID");
                                    }
                                    else
                                    {
                                        recipientString = recipientString + staffDetail.getString("Name");
                                        receipientEmail = receipientEmail + staffDetail.getString("Name") + " / " + staffDetail.getString("UID");
                                    }
                                }
                            }
                        }
                        else if (staffArray.length() == 2)
                        {
                            for (int i = 0; i < staffArray.length(); i++)
                            {
                                JSONObject staffDetail = staffArray.getJSONObject(i);
                                if (i == 0)
                                {
                                    if (staffDetail.getString("UID").equalsIgnoreCase(preferences.getString("companyuserid", "")))
                                    {
                                        recipientString = recipientString + currentUserName;
                                        receipientEmail = receipientEmail + currentUserName + " / " + staffDetail.getString("UID");
                                    }
                                    else
                                    {
                                        recipientString = recipientString + staffDetail.getString("Name");
                                        receipientEmail = receipientEmail + staffDetail.getString("Name") + " / " + staffDetail.getString("UID");
                                    }
                                }
                                else
                                {
                                    if (staffDetail.getString("UID").equalsIgnoreCase(preferences.getString("companyuserid", "")))
                                    {
                                        recipientString = recipientString + " " + andText + " " + currentUserName;
                                        receipientEmail = receipientEmail + "##" + currentUserName + " / " + staffDetail.getString("UID");
                                    }
                                    else
                                    {
                                        recipientString = recipientString + " " + andText + " " + staffDetail.getString("Name");
                                        receipientEmail = receipientEmail + "##" + staffDetail.getString("Name") + " / " + staffDetail.getString("UID");
                                    }
                                }
                            }
                        }
                        else
                        {
                            // Two names are listed, the rest are summarised as "and N others"
                            for (int i = 0; i < staffArray.length(); i++)
                            {
                                JSONObject staffDetail = staffArray.getJSONObject(i);
                                if (!isCC)
                                {
                                    if (i == 0)
                                    {
                                        recipientString = staffDetail.getString("Name");
                                        receipientEmail = staffDetail.getString("Name") + " / " + staffDetail.getString("UID");
                                    }
                                    else if (i == 1)
                                    {
                                        recipientString = recipientString + ", " + staffDetail.getString("Name");
                                        receipientEmail = receipientEmail + "##" + staffDetail.getString("Name") + " / " + staffDetail.getString("UID");
                                    }
                                    else if (i == 2 && staffArray.length() == 3)
                                    {
                                        // Exactly three recipients are all named: "A, B, and C".
                                        recipientString = recipientString + ", " + stringPrefs.getString("and", getResources().getString(R.string.and)) + " " + staffDetail.getString("Name");
                                        receipientEmail = receipientEmail + "##" + staffDetail.getString("Name") + " / " + staffDetail.getString("UID");
                                    }
                                    else
                                    {
                                        isCC = Boolean.TRUE;
                                        // With five recipients the text reads "A, B, and 3
                                        // others": the count is the length minus the two names
                                        // already shown. isCC turns true here, so no more text is
                                        // added, but the loop keeps running to collect the
                                        // remaining records below.
                                        recipientString = recipientString + ", " + stringPrefs.getString("and", getResources().getString(R.string.and)) + " " + String.valueOf(staffArray.length() - 2) + " " + stringPrefs.getString("others", getResources().getString(R.string.others));
                                        // The " /  " tail matters. Splitting "3 others /  " on " /
                                        // " gives "3 others" and a single space, so index 1 exists
                                        // in the split below even though this entry has no user
                                        // id. Without that last space, split would drop the empty
                                        // trailing part and leave only one element.
                                        receipientEmail = receipientEmail + "##" + String.valueOf(staffArray.length() - 2) + " " + stringPrefs.getString("others", getResources().getString(R.string.others)) + " /  ";
                                    }
                                }

                                // Every recipient from the third on is kept in dashboardRecords,
                                // including the one named in the three-recipient case.
                                if (i >= 2)
                                {
                                    DashboardRecord record = new DashboardRecord();
                                    record.userId = staffDetail.getString("UID");
                                    record.name = staffDetail.getString("Name");
                                    dashboardRecords.add(record);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.getLocalizedMessage();
                    }

                    recipientNameText.setText(recipientString);

                    mySpansList = new ArrayList<>();
                    highlightSpan = new SpannableString(recipientNameText.getText().toString());

                    // receipientEmail holds "name / uid" entries joined by "##". Each name is
                    // passed with the displayed text to addHighlight. The "N others" entry carries
                    // a blank id.
                    String[] recipientDetails = receipientEmail.split("##");

                    for (int i = 0; i < recipientDetails.length; i++)
                    {
                        String[] eachRecipient = recipientDetails[i].split(" / ");
                        String name = eachRecipient[0];
                        String email = eachRecipient[1];

                        String item = recipientDetails[i] + " | " + name + " | " + email;

                        addHighlight(mySpansList, recipientNameText.getText().toString(), name, email);
                    }

                    for (int i = 0; i < mySpansList.size(); i++)
                    {
                        HighlightSpan mySpans = mySpansList.get(i);
                        String start = String.valueOf(mySpans.start);

                        // The spans are applied to a copy of the plain text, and the copy then
                        // replaces the text in the view.
                        highlightSpan.setSpan(mySpans.span, mySpans.start, mySpans.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    recipientNameText.setText(highlightSpan);
                    // A movement method is needed for clickable spans in a TextView to react to
                    // taps.
                    recipientNameText.setMovementMethod(SpanLinkMovementMethod.getSharedInstance());

                    StringBuffer buffer = new StringBuffer(row.senderJson);
                    Matcher matcher = Pattern.compile("\\*@(.+?)\\|(.+?)\\|(.+?)\\|(.*?)\\|(.+?)@\\*")
                            .matcher(buffer.toString());
                    String senderUid = "";
                    String senderName = "";
                    boolean senderFound = false;
                    while (matcher.find()) {
                        // When group 3 equals the stored companyuserid (case-insensitive), the
                        // sender is the signed-in user, so currentUserName is shown instead of the
                        // token's name.
                        if (matcher.group(3).equalsIgnoreCase(preferences.getString("companyuserid", ""))) {
                            senderNameText.setText(currentUserName);
                        } else {
                            senderNameText.setText(matcher.group(1));
                        }
                        senderUid = matcher.group(3);
                        senderName = matcher.group(1);
                        senderFound = true;
                    }
                    // If no token matched, an empty senderJson shows a fixed label and any other
                    // text is shown as is, both in grey. Only a parsed sender gets the link
                    // colour.
                    if (!senderFound) {
                        if (row.senderJson.equals("")) {
                            senderNameText.setText("System Administrator");
                        } else {
                            senderNameText.setText(row.senderJson);
                        }
                        senderNameText.setTextColor(getContext().getResources().getColor(R.color.text_grey_light));
                    } else {
                        senderNameText.setTextColor(getContext().getResources().getColor(R.color.clickable_blue));
                    }
                    // Copied to final locals for the lambda. The listener is replaced each time a
                    // memo row is opened.
                    final String clickUid = senderUid;
                    final String clickName = senderName;
                    senderNameText.setOnClickListener(v -> {
                        StaffItem staff = new StaffItem();
                        // Without a parsed id (the no-token case), the tap does nothing.
                        if (!clickUid.equalsIgnoreCase("")) {
                            staff.userId = clickUid;
                            staff.name = clickName;
                            openStaffProfile(staff);
                        }
                    });

                    memoMessageText.setText(HtmlTextFormatter.format(row.bodyText));
                    memoDateText.setText(row.headerLabel);
                    attachmentUrls = new ArrayList<>();
                    attachmentNames = new ArrayList<>();
                    // An empty attachmentUrls hides the attachment area.
                    if (!row.attachmentUrls.equalsIgnoreCase(""))
                    {
                        attachmentsLayout.setVisibility(View.VISIBLE);
                        LinearLayout[] layouts = {attachment1Layout, attachment2Layout, attachment3Layout, attachment4Layout, attachment5Layout};
                        ImageView[] icons = {attachment1Icon, attachment2Icon, attachment3Icon, attachment4Icon, attachment5Icon};
                        TextView[] names = {attachment1NameText, attachment2NameText, attachment3NameText, attachment4NameText, attachment5NameText};

                        // attachmentUrls is comma-separated. Every URL is kept, but only the first
                        // five get a slot.
                        String[] urls = row.attachmentUrls.split(",");
                        for (int i = 0; i < urls.length; i++)
                        {
                            attachmentUrls.add(urls[i]);
                            // The file name is the text after the last '/', and the extension is
                            // the text after its last '.'. For example, "a/report.v2.PDF" gives
                            // "PDF", which is matched case-insensitively. A name with no dot
                            // yields the whole name as the extension, so the generic icon is used.
                            String fileName = urls[i].substring(urls[i].lastIndexOf('/') + 1, urls[i].length());
                            String extension = fileName.substring(fileName.lastIndexOf(".") + 1);

                            // Only the first five attachments have a slot
                            if (i < 5)
                            {
                                layouts[i].setVisibility(View.VISIBLE);
                                if (extension.equalsIgnoreCase("pdf")) {
                                    icons[i].setImageResource(R.drawable.file_pdf);
                                } else if (extension.equalsIgnoreCase("png")) {
                                    icons[i].setImageResource(R.drawable.file_png);
                                } else if (extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("jpg")) {
                                    icons[i].setImageResource(R.drawable.file_jpg);
                                } else if (extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx")) {
                                    icons[i].setImageResource(R.drawable.file_ppt);
                                } else if (extension.equalsIgnoreCase("xlsx") || extension.equalsIgnoreCase("xls")) {
                                    icons[i].setImageResource(R.drawable.file_xls);
                                } else if (extension.equalsIgnoreCase("docx") || extension.equalsIgnoreCase("doc")) {
                                    icons[i].setImageResource(R.drawable.file_doc);
                                } else if (extension.equalsIgnoreCase("txt")) {
                                    icons[i].setImageResource(R.drawable.file_txt);
                                } else {
                                    icons[i].setImageResource(R.drawable.memo_attach);
                                }
                                // Placeholder label, for example "<attachmentText>-2.pdf", which
                                // is replaced below when names are supplied.
                                names[i].setText(attachmentText + "-" + (i + 1) + "." + extension);
                            }
                        }

                        if (!row.attachmentNames.equalsIgnoreCase(""))
                        {
                            // Names are matched to slots by position, independently of the URLs.
                            // They are URL-decoded, so "%20" and "+" become spaces. UTF-8 is
                            // always available, but if the catch ever ran it would end the loop
                            // early.
                            String[] fileNames = row.attachmentNames.split(",");
                            try
                            {
                                for (int i = 0; i < fileNames.length; i++)
                                {
                                    attachmentNames.add(fileNames[i]);
                                    if (i < 5)
                                    {
                                        names[i].setText(URLDecoder.decode(fileNames[i], "UTF-8"));
                                    }
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.getLocalizedMessage();
                            }
                        }
                    }
                    else
                    {
                        attachmentsLayout.setVisibility(View.GONE);
                    }
                }

                mainActivity.contentMenuIcon.setImageResource(R.drawable.ic_back);
                MainActivity.contentOptionButton.setVisibility(View.INVISIBLE);
                filterLayout.setVisibility(View.VISIBLE);
                emptyStateLayout.setVisibility(View.GONE);
                refreshLayout.setEnabled(false);
                listRefreshLayout.setEnabled(false);
            }

            if (isClockingRemark)
            {
                if (!row.type.equalsIgnoreCase("0"))
                {
                    detailListLayout.setVisibility(View.GONE);
                    archiveList.setVisibility(View.GONE);
                    attachmentsLayout.setVisibility(View.GONE);
                    attachment1Layout.setVisibility(View.GONE);
                    attachment2Layout.setVisibility(View.GONE);
                    attachment3Layout.setVisibility(View.GONE);
                    attachment4Layout.setVisibility(View.GONE);
                    attachment5Layout.setVisibility(View.GONE);
                    clockingRemarkLabel.setText(HtmlTextFormatter.format(stringPrefs.getString("clockingremark",
                            getResources().getString(R.string.clockingremark))));
                    senderLabel.setText(stringPrefs.getString("sender", getResources().getString(R.string.sender)));
                    recipientLabel.setText(stringPrefs.getString("to", getResources().getString(R.string.to)));
                    ccRecipientLabel.setText(stringPrefs.getString("cc", getResources().getString(R.string.cc)));
                    Boolean isCC = Boolean.FALSE;
                    dashboardRecords = new ArrayList<>();

                    String ccJson = row.ccJson;
                    // ccJson may be null, empty or the text "null"; any of these hides the CC row.
                    if (ccJson != null && !ccJson.isEmpty() && !row.ccJson.equalsIgnoreCase("null"))
                    {
                        String ccNames = "";
                        String ccEmails = "";
                        try
                        {
                            JSONArray staffArray = new JSONArray(row.ccJson);
                            // Same count rules as the memo recipients. Here, though, the signed-in
                            // user is shown as currentUserName in every position.
                            if (staffArray.length() == 1)
                            {
                                JSONObject staffDetail = staffArray.getJSONObject(0);
                                if (staffDetail.getString("UID").equalsIgnoreCase(preferences.getString("companyuserid", "")))
                                {
                                    ccNames = currentUserName;
                                    ccEmails = currentUserName + " / " + staffDetail.getString("UID");
                                }
                                else
                                {
                                    ccNames = staffDetail.getString("Name");
                                    ccEmails = staffDetail.getString("Name") + " / " + staffDetail.getString("UID");
                                }
                            }
                            else if (staffArray.length() == 2)
                            {
                                for (int i = 0; i < staffArray.length(); i++)
                                {
                                    JSONObject staffDetail = staffArray.getJSONObject(i);
                                    if (i == 0)
                                    {
                                        if (staffDetail.getString("UID").equalsIgnoreCase(preferences.getString("companyuserid", "")))
                                        {
                                            ccNames = currentUserName;
                                            ccEmails = currentUserName + " / " + staffDetail.getString("UID");
                                        }
                                        else
                                        {
                                            ccNames = staffDetail.getString("Name");
                                            ccEmails = staffDetail.getString("Name") + " / " + staffDetail.getString("UID");
                                        }
                                    }
                                    else
                                    {
                                        if (staffDetail.getString("UID").equalsIgnoreCase(preferences.getString("companyuserid", "")))
                                        {
                                            ccNames = ccNames + " " + andText + " " + currentUserName;
                                            ccEmails = ccEmails + "##" + currentUserName + " / " + staffDetail.getString("UID");
                                        }
                                        else
                                        {
                                            ccNames = ccNames + " " + andText + " " + staffDetail.getString("Name");
                                            ccEmails = ccEmails + "##" + staffDetail.getString("Name") + " / " + staffDetail.getString("UID");
                                        }
                                    }
                                }
                            }
                            else
                            {
                                for (int i = 0; i < staffArray.length(); i++)
                                {
                                    JSONObject staffDetail = staffArray.getJSONObject(i);
                                    if (!isCC)
                                    {
                                        if (i == 0)
                                        {
                                            if (staffDetail.getString("UID").equalsIgnoreCase(preferences.getString("companyuserid", "")))
                                            {
                                                ccNames = currentUserName;
                                                ccEmails = currentUserName + " / " + staffDetail.getString("UID");
                                            }
                                            else
                                            {
                                                ccNames = staffDetail.getString("Name");
                                                ccEmails = staffDetail.getString("Name") + " / " + staffDetail.getString("UID");
                                            }
                                        }
                                        else if (i == 1)
                                        {
                                            if (staffDetail.getString("UID").equalsIgnoreCase(preferences.getString("companyuserid", "")))
                                            {
                                                ccNames = ccNames + ", " + currentUserName;
                                                ccEmails = ccEmails + "##" + currentUserName + " / " + staffDetail.getString("UID");
                                            }
                                            else
                                            {
                                                ccNames = ccNames + ", " + staffDetail.getString("Name");
                                                ccEmails = ccEmails + "##" + staffDetail.getString("Name") + " / " + staffDetail.getString("UID");
                                            }
                                        }
                                        else if (i == 2 && staffArray.length() == 3)
                                        {
                                            if (staffDetail.getString("UID").equalsIgnoreCase(preferences.getString("companyuserid", "")))
                                            {
                                                ccNames = ccNames + ", " + stringPrefs.getString("and", getResources().getString(R.string.and)) + " " + currentUserName;
                                                ccEmails = ccEmails + "##" + currentUserName + " / " + staffDetail.getString("UID");
                                            }
                                            else
                                            {
                                                ccNames = ccNames + ", " + stringPrefs.getString("and", getResources().getString(R.string.and)) + " " + staffDetail.getString("Name");
                                                ccEmails = ccEmails + "##" + staffDetail.getString("Name") + " / " + staffDetail.getString("UID");
                                            }
                                        }
                                        else
                                        {
                                            isCC = Boolean.TRUE;
                                            ccNames = ccNames + ", " + stringPrefs.getString("and", getResources().getString(R.string.and)) + " " + String.valueOf(staffArray.length() - 2) + " " + stringPrefs.getString("others", getResources().getString(R.string.others));
                                            ccEmails = ccEmails + "##" + String.valueOf(staffArray.length() - 2) + " " + stringPrefs.getString("others", getResources().getString(R.string.others)) + " /  ";
                                        }
                                    }

                                    if (i >= 2)
                                    {
                                        DashboardRecord record = new DashboardRecord();
                                        record.userId = staffDetail.getString("UID");
                                        record.name = staffDetail.getString("Name");
                                        dashboardRecords.add(record);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.getLocalizedMessage();
                        }

                        clockingCcNameText.setText(ccNames);
                        mySpansList = new ArrayList<>();
                        highlightSpan = new SpannableString(clockingCcNameText.getText().toString());
                        String[] ccDetails = ccEmails.split("##");
                        for (int i = 0; i < ccDetails.length; i++)
                        {
                            String[] eachRecipient = ccDetails[i].split(" / ");
                            String name = eachRecipient[0];
                            String email = eachRecipient[1];
                            String item = ccDetails[i] + " | " + name + " | " + email;
                            addHighlight(mySpansList, clockingCcNameText.getText().toString(), name, email);
                        }
                        for (int i = 0; i < mySpansList.size(); i++)
                        {
                            HighlightSpan mySpans = mySpansList.get(i);
                            String start = String.valueOf(mySpans.start);
                            highlightSpan.setSpan(mySpans.span, mySpans.start, mySpans.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        ccRecipientLayout.setVisibility(View.VISIBLE);
                        clockingCcNameText.setText(highlightSpan);
                        clockingCcNameText.setMovementMethod(SpanLinkMovementMethod.getSharedInstance());
                    }
                    else
                    {
                        ccRecipientLayout.setVisibility(View.GONE);
                    }

                    clockingSenderText.setText(row.clockingSender);
                    // The raw sender text is shown first and replaced by the token's name when one
                    // matches. senderName and senderUid stay empty if none does.
                    StringBuffer buffer = new StringBuffer(row.clockingSender);
                    Matcher matcher = Pattern.compile("\\*@(.+?)\\|(.+?)\\|(.+?)\\|(.*?)\\|(.+?)@\\*")
                            .matcher(buffer.toString());
                    String senderName = "";
                    String senderUid = "";
                    while (matcher.find()) {
                        if (matcher.group(3).equalsIgnoreCase(preferences.getString("companyuserid", ""))) {
                            clockingSenderText.setText(currentUserName);
                        } else {
                            clockingSenderText.setText(matcher.group(1));
                        }
                        senderUid = matcher.group(3);
                        senderName = clockingSenderText.getText().toString();
                    }
                    mySpansList = new ArrayList<>();
                    highlightSpan = new SpannableString(senderName);
                    // highlightSpan is built from senderName alone, so after setText the label
                    // shows exactly that name, with the span placed over it.
                    addHighlight(mySpansList, clockingSenderText.getText().toString(), senderName, senderUid);
                    for (int i = 0; i < mySpansList.size(); i++)
                    {
                        HighlightSpan mySpans = mySpansList.get(i);
                        highlightSpan.setSpan(mySpans.span, mySpans.start, mySpans.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    clockingSenderText.setText(highlightSpan);
                    clockingSenderText.setMovementMethod(SpanLinkMovementMethod.getSharedInstance());

                    clockingRecipientText.setText(row.clockingRecipient);
                    StringBuffer buffer1 = new StringBuffer(row.clockingRecipient);
                    Matcher matcher1 = Pattern.compile("\\*@(.+?)\\|(.+?)\\|(.+?)\\|(.*?)\\|(.+?)@\\*")
                            .matcher(buffer1.toString());
                    String recipientName = "";
                    String recipientUid = "";
                    while (matcher1.find()) {
                        if (matcher1.group(3).equalsIgnoreCase(preferences.getString("companyuserid", ""))) {
                            clockingRecipientText.setText(currentUserName);
                        } else {
                            clockingRecipientText.setText(matcher1.group(1));
                        }
                        recipientUid = matcher1.group(3);
                        recipientName = clockingRecipientText.getText().toString();
                    }
                    mySpansList = new ArrayList<>();
                    highlightSpan = new SpannableString(recipientName);
                    addHighlight(mySpansList, clockingRecipientText.getText().toString(), recipientName, recipientUid);
                    for (int i = 0; i < mySpansList.size(); i++)
                    {
                        HighlightSpan mySpans = mySpansList.get(i);
                        highlightSpan.setSpan(mySpans.span, mySpans.start, mySpans.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    clockingRecipientText.setText(highlightSpan);
                    clockingRecipientText.setMovementMethod(SpanLinkMovementMethod.getSharedInstance());

                    clockingRemarkText.setText(HtmlTextFormatter.format(row.remark));
                    if (isRtl) {
                        clockingRemarkText.setGravity(Gravity.RIGHT);
                    } else {
                        clockingRemarkText.setGravity(Gravity.LEFT);
                    }

                    // The text "null" counts as empty for company and customer names.
                    if (!row.companyName.equalsIgnoreCase("") && !row.companyName.equalsIgnoreCase("null")) {
                        companyNameLayout.setVisibility(View.VISIBLE);
                        clockingCompanyText.setText(row.companyName);
                    } else {
                        companyNameLayout.setVisibility(View.GONE);
                    }

                    if (!row.customerName.equalsIgnoreCase("") && !row.customerName.equalsIgnoreCase("null")) {
                        customerNameLayout.setVisibility(View.VISIBLE);
                        clockingCustomerText.setText(row.customerName);
                    } else {
                        customerNameLayout.setVisibility(View.GONE);
                    }

                    clockingDateText.setText(row.dateTime);

                    // "web" and "terminal" in the address field mean there is no street address.
                    if (!row.address.isEmpty() && !row.address.equalsIgnoreCase("null") && !row.address.equalsIgnoreCase("web")
                            && !row.address.equalsIgnoreCase("terminal")) {
                        clockingAddressText.setText(row.address);
                    } else {
                        clockingAddressText.setText(noAddressText);
                    }

                    clockingAttachmentImage.setImageResource(android.R.color.transparent);
                    clockingAttachmentImage.setVisibility(View.GONE);
                    clockingAttachmentProgress.setVisibility(View.GONE);

                    if (!row.attachmentUrl.equalsIgnoreCase(""))
                    {
                        // From API 23 the storage permission is checked at runtime; without it,
                        // the attachment is not loaded.
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (ContextCompat.checkSelfPermission(getActivity(),
                                    "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                                clockingAttachmentImage.setVisibility(View.GONE);
                                clockingAttachmentImage.setImageResource(android.R.color.transparent);
                                clockingAttachmentProgress.setVisibility(View.GONE);
                            } else {
                                clockingAttachmentImage.setImageResource(android.R.color.transparent);
                                clockingAttachmentProgress.setVisibility(View.VISIBLE);
                                new ImageLoader(context).displayImage(row.attachmentUrl, clockingAttachmentImage, clockingAttachmentProgress);
                            }
                        } else {
                            clockingAttachmentImage.setImageResource(android.R.color.transparent);
                            clockingAttachmentProgress.setVisibility(View.VISIBLE);
                            new ImageLoader(context).displayImage(row.attachmentUrl, clockingAttachmentImage, clockingAttachmentProgress);
                        }
                        // The tap downloads into "/Clocking" and replaces the memo downloader held
                        // in fileDownloader.
                        clockingAttachmentImage.setOnClickListener(v -> {
                            fileDownloader = new FileDownloader(getActivity(), false, "/Clocking");
                            fileDownloader.startDownload(row.attachmentUrl);
                        });
                    }
                    else
                    {
                        clockingAttachmentImage.setImageResource(android.R.color.transparent);
                        clockingAttachmentImage.setVisibility(View.GONE);
                        clockingAttachmentProgress.setVisibility(View.GONE);
                    }

                    // Unknown clocking types fall back to the web icon.
                    if (row.clockingType.equalsIgnoreCase("supervisor")) {
                        clockingTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_supv));
                    } else if (row.clockingType.equalsIgnoreCase("terminal")) {
                        clockingTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_terminal));
                    } else if (row.clockingType.equalsIgnoreCase("gps")) {
                        clockingTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_mobile));
                    } else if (row.clockingType.equalsIgnoreCase("beacon")) {
                        clockingTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_beacon));
                    } else if (row.clockingType.equalsIgnoreCase("nfc")) {
                        clockingTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_nfc));
                    } else if (row.clockingType.equalsIgnoreCase("wifi")) {
                        clockingTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_wifi));
                    } else if (row.clockingType.equalsIgnoreCase("access")) {
                        clockingTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_access));
                    } else if (row.clockingType.equalsIgnoreCase("qfmaster")) {
                        clockingTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_qfmaster));
                    } else {
                        clockingTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_web));
                    }

                    // The address becomes a map link only when both coordinates are present and
                    // neither is the text "null".
                    if (!row.latitude.isEmpty() && !row.latitude.equalsIgnoreCase("null") && !row.longitude.isEmpty()
                            && !row.longitude.equalsIgnoreCase("null")) {
                        clockingAddressText.setClickable(true);
                        clockingAddressText.setTextColor(context.getResources().getColor(R.color.user_blue));
                        clockingAddressText.setOnClickListener(v -> {
                            // A geo URI of 0,0 with q set to "lat,lng" asks a map app to mark that
                            // point.
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("geo:0,0?q=" + row.latitude + "," + row.longitude));
                            // NEW_TASK is added because the activity is started through the
                            // context field rather than the activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // When no installed app can handle the intent, an error dialog is
                            // shown instead of calling startActivity, which would throw
                            // ActivityNotFoundException.
                            if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                                dialog = new ClockingRemarkDialog(context);
                                String errorTitle = stringPrefs.getString("error", context.getResources().getString(R.string.error));
                                String errorMessage = stringPrefs.getString("nomapapp", context.getResources().getString(R.string.nomapapp));
                                dialog.showMessageDialog(errorTitle, errorMessage, ClockingRemarkDialog.TYPE_ERROR,
                                        new ClockingRemarkDialog.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                context.startActivity(intent);
                            }
                        });
                    } else {
                        clockingAddressText.setClickable(false);
                        clockingAddressText.setTextColor(context.getResources().getColor(R.color.text_grey));
                    }

                    // This runs after the colour set above, so the no-address text is always light
                    // grey, even when coordinates exist.
                    if (clockingAddressText.getText().equals(noAddressText)) {
                        clockingAddressText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                    }
                }

                mainActivity.contentMenuIcon.setImageResource(R.drawable.ic_back);
                MainActivity.contentOptionButton.setVisibility(View.INVISIBLE);
                clockingDetailLayout.setVisibility(View.VISIBLE);
                emptyStateLayout.setVisibility(View.GONE);
                refreshLayout.setEnabled(false);
                listRefreshLayout.setEnabled(false);
            }

            if (isBreakNotification && !row.type.equalsIgnoreCase("0"))
            {
                detailListLayout.setVisibility(View.GONE);
                archiveList.setVisibility(View.GONE);
                attachmentsLayout.setVisibility(View.GONE);
                attachment1Layout.setVisibility(View.GONE);
                attachment2Layout.setVisibility(View.GONE);
                attachment3Layout.setVisibility(View.GONE);
                attachment4Layout.setVisibility(View.GONE);
                attachment5Layout.setVisibility(View.GONE);

                // Each monitoring title has a "true" and a "false" header, with the flag compared
                // case-insensitively. A row matching none keeps the previous header text.
                if (row.titleKey.equalsIgnoreCase(shortHourType) && row.flagValue.equalsIgnoreCase("true")) {
                    monitoringHeaderText.setText(stringPrefs.getString("shorthour", getResources().getString(R.string.shorthour)));
                } else if (row.titleKey.equalsIgnoreCase(shortHourType) && row.flagValue.equalsIgnoreCase("false")) {
                    monitoringHeaderText.setText(stringPrefs.getString("msg_notworkfullhourslist",
                            getResources().getString(R.string.msg_notworkfullhourslist)));
                } else if (row.titleKey.equalsIgnoreCase(lateInType) && row.flagValue.equalsIgnoreCase("true")) {
                    monitoringHeaderText.setText(stringPrefs.getString("latein", getResources().getString(R.string.latein)));
                } else if (row.titleKey.equalsIgnoreCase(lateInType) && row.flagValue.equalsIgnoreCase("false")) {
                    monitoringHeaderText.setText(HtmlTextFormatter.format(row.titleKey));
                } else if (row.titleKey.equalsIgnoreCase(earlyOutType) && row.flagValue.equalsIgnoreCase("true")) {
                    monitoringHeaderText.setText(stringPrefs.getString("earlyout", getResources().getString(R.string.earlyout)));
                } else if (row.titleKey.equalsIgnoreCase(earlyOutType) && row.flagValue.equalsIgnoreCase("false")) {
                    monitoringHeaderText.setText(HtmlTextFormatter.format(row.titleKey));
                } else if (row.titleKey.equalsIgnoreCase(extendedBreakType) && row.flagValue.equalsIgnoreCase("true")) {
                    monitoringHeaderText.setText(stringPrefs.getString("extendedbreak", getResources().getString(R.string.extendedbreak)));
                } else if (row.titleKey.equalsIgnoreCase(extendedBreakType) && row.flagValue.equalsIgnoreCase("false")) {
                    monitoringHeaderText.setText(HtmlTextFormatter.format(row.titleKey));
                } else if (row.titleKey.equalsIgnoreCase(absentType) && row.flagValue.equalsIgnoreCase("true")) {
                    monitoringHeaderText.setText(stringPrefs.getString("absent", getResources().getString(R.string.absent)));
                } else if (row.titleKey.equalsIgnoreCase(absentType) && row.flagValue.equalsIgnoreCase("false")) {
                    monitoringHeaderText.setText(HtmlTextFormatter.format(row.titleKey));
                } else if (row.titleKey.equalsIgnoreCase(noClockingType) && row.flagValue.equalsIgnoreCase("false")) {
                    monitoringHeaderText.setText(stringPrefs.getString("msg_noclockinglist",
                            getResources().getString(R.string.msg_noclockinglist)));
                } else if (row.titleKey.equalsIgnoreCase(noClockingType) && row.flagValue.equalsIgnoreCase("true")) {
                    monitoringHeaderText.setText(HtmlTextFormatter.format(row.titleKey));
                }
                monitoringDateText.setText(row.headerLabel);
                monitoringMessageText.setText("");
                // The last-clocking title shows only for absent or no-clocking rows whose
                // flagValue is "true".
                if (row.titleKey.equalsIgnoreCase(absentType) && row.flagValue.equalsIgnoreCase("true")
                        || row.titleKey.equalsIgnoreCase(noClockingType) && row.flagValue.equalsIgnoreCase("true")) {
                    lastClockingTitleLayout.setVisibility(View.VISIBLE);
                } else {
                    lastClockingTitleLayout.setVisibility(View.GONE);
                }
                // Clears the rows left from the previous monitoring row before new ones are added.
                detailContainer.removeAllViewsInLayout();
                loadMonitoringDetails(row);

                mainActivity.contentMenuIcon.setImageResource(R.drawable.ic_back);
                MainActivity.contentOptionButton.setVisibility(View.INVISIBLE);
                monitoringDetailLayout.setVisibility(View.VISIBLE);
                emptyStateLayout.setVisibility(View.GONE);
                refreshLayout.setEnabled(false);
                listRefreshLayout.setEnabled(false);
            }

            preferences.edit().putString("messagesubject", headerText.getText().toString()).apply();

            // -1 marks that a detail page is open rather than a tab. Type "0" rows restore the tab
            // they came from at the end of this handler.
            currentTab = -1;
            // Marked read locally so the list shows it as read without a reload.
            row.readFlag = "1";

            // Monitoring rows are not marked viewed here.
            if (!isBreakNotification)
            {
                markNotificationViewed(currentMessageId);
            }

            if (row.type.equalsIgnoreCase("0"))
                currentTab = previousMode;
        });
        notificationListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int currentLastVisibleItem;
            private int currentTotalItemCount;
            private int currentScrollState;

            private void isScrollCompleted() {
                // The next page loads only when the last visible position equals the total (footer
                // included), the list has come to rest, and allLoaded has not been set.
                if (currentLastVisibleItem == currentTotalItemCount && currentScrollState == SCROLL_STATE_IDLE
                        && !allLoaded) {
                    if (hasMoreItems) {
                        hasMoreItems = false;
                        // Each page is 30 rows. After a delete, the server list has moved up by
                        // the number of removed rows, so the offset grows by 30 minus that count.
                        // At offset 30 with 4 rows deleted, the next request starts at 56 instead
                        // of 60. The delete response sets hasMoreItems, and it is cleared here so
                        // the correction applies only once.
                        currentSort = currentSort + (30 - selectedIds.size());
                        selectedIds.clear();
                    } else {
                        currentSort = currentSort + 30;
                    }

                    allSelected = false;

                    loadOldNotifications();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int scrollPosition = 0;

                // getTop of the first child is negative while that child is partly scrolled off.
                // Pull-to-refresh is therefore enabled only when the first item is at the top and
                // fully in view.
                if (notificationListView != null && notificationListView.getChildCount() != 0)
                    scrollPosition = notificationListView.getChildAt(0).getTop();

                /// check if we reached the top or not
                listRefreshLayout.setEnabled(firstVisibleItem == 0 && scrollPosition >= 0);

                // Any search, or a date filter on tab 1, keeps both refresh layouts disabled,
                // overriding the line above.
                if (currentTab == 1) {
                    if (filterPending || dateFilterActive) {
                        refreshLayout.setEnabled(false);
                        listRefreshLayout.setEnabled(false);
                        listRefreshLayout.setRefreshing(false);
                    }
                } else if (filterPending) {
                    refreshLayout.setEnabled(false);
                    listRefreshLayout.setEnabled(false);
                    listRefreshLayout.setRefreshing(false);
                }

                // Recorded for isScrollCompleted, which runs when the scroll state changes.
                currentLastVisibleItem = firstVisibleItem + visibleItemCount;
                currentTotalItemCount = totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                currentScrollState = scrollState;
                isScrollCompleted();
            }
        });

        LinearLayout checkboxLayout1 = (LinearLayout) layoutView.findViewById(R.id.v_selectnotification);

        CheckBox checkBox = (CheckBox) layoutView.findViewById(R.id.cb_allnotification);

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean checked = ((CheckBox) v).isChecked();

                if (checked)
                {
                    // The loop stops one short of the adapter count, so the last position (where
                    // the footer row sits when one is attached) is never checked. The select-all
                    // loops in the action mode use the same bound, which keeps allSelected
                    // consistent with them.
                    for (int i = 0; i < notificationListView.getAdapter().getCount() - 1; i++)
                    {
                        if (!notificationListView.isItemChecked(i))
                        {
                            notificationListView.setItemChecked(i, true);
                        }
                    }
                }
                else
                {
                    for (int i = 0; i < notificationListView.getAdapter().getCount() - 1; i++)
                    {
                        if (notificationListView.isItemChecked(i))
                        {
                            notificationListView.setItemChecked(i, false);
                        }
                    }
                }
            }
        });

        notificationListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        notificationListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                final int checkedCount = notificationListView.getCheckedItemCount();
                // Action mode title, for example "3 <category>", drawn in white.
                Spannable spannable = new SpannableString(checkedCount + " " + category);
                spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                mode.setTitle(spannable);

                NotificationItem row;

                // Same list choice as the item click handler. row.id must be numeric or parseInt
                // throws.
                if (dateFilterActive && currentTab == 1)
                    row = filterPending ? filteredRecords.get(position) : filteredItems.get(position);
                else
                    row = filteredRecords.get(position);

                notificationAdapter.toggleSelection(Integer.parseInt(row.id), position);

                // allSelected is recomputed after every check change, over the same positions the
                // select-all loops touch.
                allSelected = true;
                for (int i = 0; i < notificationListView.getAdapter().getCount() - 1; i++)
                {
                    if (!notificationListView.isItemChecked(i))
                    {
                        allSelected = false;
                    }
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.notification_delete, menu);
                // Action mode counts as a pending filter. Search and the filter icon are hidden,
                // and the scroll handler keeps pull-to-refresh off until onDestroyActionMode
                // resets the flag.
                filterPending = true;
                searchView.setVisibility(View.GONE);
                filterIcon.setVisibility(View.GONE);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Nothing on the menu needs updating, so false is returned.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                int itemId = item.getItemId();
                // Items other than delete and select-all are not handled.
                if (itemId != R.id.delete) {
                    if (itemId != R.id.selectall) {
                        return false;
                    }
                    // Select-all toggles, so a second tap unchecks the same positions.
                    allSelected = !allSelected;
                    if (allSelected) {
                        for (int i = 0; i < notificationListView.getAdapter().getCount() - 1; i++) {
                            if (!notificationListView.isItemChecked(i)) {
                                notificationListView.setItemChecked(i, true);
                            }
                        }
                    } else {
                        for (int i = 0; i < notificationListView.getAdapter().getCount() - 1; i++) {
                            if (notificationListView.isItemChecked(i)) {
                                notificationListView.setItemChecked(i, false);
                            }
                        }
                    }
                    return true;
                }

                SparseBooleanArray selected = notificationAdapter.getCheckedIds();
                // Collect the ids of the checked notifications
                selectedIds = new ArrayList<>();
                // Only entries whose value is true are taken, because unchecked ids can remain in
                // the array as false.
                for (int i = (selected.size() - 1); i >= 0; i--) {
                    if (selected.valueAt(i)) {
                        selectedIds.add(selected.keyAt(i));
                    }
                }
                // With nothing selected, the mode is only finished.
                if (selectedIds.size() > 0) {
                    SparseBooleanArray positiondelete = notificationAdapter.getCheckedPositions();
                    // Remove selected items from the adapter
                    for (int i = (positiondelete.size() - 1); i >= 0; i--) {
                        if (positiondelete.valueAt(i)) {
                            NotificationItem dataItem = (NotificationItem)
                                    notificationAdapter.getItem(positiondelete.keyAt(i));
                            notificationAdapter.removeItem(dataItem);
                        }
                    }

                    ArrayList<NotificationItem> tempList = new ArrayList<>();

                    if (dateFilterActive && currentTab == 1)
                        tempList = filterPending ? filteredRecords : filteredItems;
                    else
                        tempList = filteredRecords;

                    // selectedIds prints as "[12, 7]". Stripping the brackets and splitting on ",
                    // " gives the ids as strings, which are compared with NotificationItem.id.
                    String[] deleteNo = selectedIds.toString().replace("[", "").replace("]", "").split(", ");

                    for (int j = 0; j < deleteNo.length; j++)
                    {
                        for (int i = 0; i < tempList.size(); i++)
                        {
                            if (tempList.get(i).id.equalsIgnoreCase(deleteNo[j]))
                            {
                                tempList.remove(i);
                            }
                        }
                    }

                    // A new adapter is built over the trimmed list, so the old adapter's checked
                    // state does not carry over.
                    notificationAdapter = new NotificationListAdapter(context, tempList, isRtl, hasStoragePermission);
                    notificationListView.setAdapter(notificationAdapter);
                    notificationAdapter.notifyDataSetChanged();

                    databaseHelper = AppDatabaseHelper.getInstance(context);
                    database = databaseHelper.getWritableDatabase();

                    // Local rows are removed before the server call and are not restored on any
                    // outcome. onCancel and onError do nothing.
                    for (int i = 0; i < selectedIds.size(); i++)
                    {
                        String keySelect = "messageid = " + "'" + selectedIds.get(i) + "'";
                        database.delete("notification", keySelect, null);
                    }

                    // Same bracket stripping as above: the server receives the ids as one string
                    // separated by comma and space, for example "12, 7".
                    String messageIDs = selectedIds.toString().replace("[", "").replace("]", "");
                    new ClockingHelper(context);

                    JSONObject request = new JSONObject();
                    try
                    {
                        request.put("Username", username);
                        request.put("MD5Password", md5Password);
                        request.put("NotListReceiverId", messageIDs);
                        String body = request.toString();
                        // The delete request carries the stored user name and MD5 password
                        // together with the id string.
                        apiClient.sendRequest(body, "NotificationV2/SetDeleteNotificationList", new ServerConnector.ResponseListener() {
                            @Override
                            public void onResponse(String response) {
                                // hasMoreItems tells the next page load to subtract the deleted
                                // count from its offset. When everything was selected, the list is
                                // reloaded from the start instead, and the correction is cleared.
                                hasMoreItems = true;
                                if (allSelected)
                                {
                                    hasMoreItems = false;
                                    switchTab(currentTab);
                                    loadNotificationCounts();
                                }
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onError(String message) {
                            }
                        });
                    }
                    catch (JSONException e) {
                        e.getLocalizedMessage();
                    }
                }

                mode.finish();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs when the mode ends, whether by delete or by dismissal. It clears the
                // selection and restores the search; the filter icon returns only on tab 1.
                notificationAdapter.clearSelection();
                filterPending = false;
                searchView.setVisibility(View.VISIBLE);
                if (currentTab == 1)
                    filterIcon.setVisibility(View.VISIBLE);
                else
                    filterIcon.setVisibility(View.GONE);
            }
        });

        // RTL uses a separate detail layout. Every lookup below goes through anchorLayout or
        // filterLayout, so both variants must carry the same ids.
        if (isRtl)
        {
            anchorLayout = (LinearLayout) layoutView.findViewById(R.id.v_notificationdetail_page_ar);
        }
        else
        {
            anchorLayout = (LinearLayout) layoutView.findViewById(R.id.v_notificationdetail_page);
        }

        headerText = (TextView) anchorLayout.findViewById(R.id.tv_detail_header);
        dateTimeText = (TextView) anchorLayout.findViewById(R.id.tv_detail_datetime);
        senderText = (TextView) anchorLayout.findViewById(R.id.tv_detail_sender);
        archiveList = (ListView) anchorLayout.findViewById(R.id.lv_notification_detail);
        messageContentText = (TextView) anchorLayout.findViewById(R.id.tv_message_content);

        if (isRtl)
        {
            filterLayout = (LinearLayout) layoutView.findViewById(R.id.v_memodetail_page_ar);
        }
        else
        {
            filterLayout = (LinearLayout) layoutView.findViewById(R.id.v_memodetail_page);
        }

        senderTitleText = (TextView) filterLayout.findViewById(R.id.tv_sender_title);
        senderTitleText.setText(stringPrefs.getString("sender", getResources().getString(R.string.sender)));

        recipientTitleText = (TextView) filterLayout.findViewById(R.id.tv_recipient_title);
        recipientTitleText.setText(stringPrefs.getString("recipient", getResources().getString(R.string.recipient)));

        senderNameText = (TextView) filterLayout.findViewById(R.id.tv_sendername);
        recipientNameText = (TextView) filterLayout.findViewById(R.id.tv_receipientsname);
        memoDateText = (TextView) filterLayout.findViewById(R.id.tv_datetime);
        memoSubjectText = (TextView) filterLayout.findViewById(R.id.tv_subject);
        memoMessageText = (TextView) filterLayout.findViewById(R.id.tv_message);

        saveAttachment1Button = (ImageView) filterLayout.findViewById(R.id.btn_save_attachment1);
        saveAttachment2Button = (ImageView) filterLayout.findViewById(R.id.btn_save_attachment2);
        saveAttachment3Button = (ImageView) filterLayout.findViewById(R.id.btn_save_attachment3);
        saveAttachment4Button = (ImageView) filterLayout.findViewById(R.id.btn_save_attachment4);
        saveAttachment5Button = (ImageView) filterLayout.findViewById(R.id.btn_save_attachment5);

        attachmentsLayout = (LinearLayout) filterLayout.findViewById(R.id.memo_attachment);
        attachment1Layout = (LinearLayout) filterLayout.findViewById(R.id.memo_attachment1);
        attachment2Layout = (LinearLayout) filterLayout.findViewById(R.id.memo_attachment2);
        attachment3Layout = (LinearLayout) filterLayout.findViewById(R.id.memo_attachment3);
        attachment4Layout = (LinearLayout) filterLayout.findViewById(R.id.memo_attachment4);
        attachment5Layout = (LinearLayout) filterLayout.findViewById(R.id.memo_attachment5);

        // Tapping an attachment row does the same as its save button.
        attachment1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAttachment1Button.performClick();
            }
        });

        attachment2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAttachment2Button.performClick();
            }
        });

        attachment3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAttachment3Button.performClick();
            }
        });

        attachment4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAttachment4Button.performClick();
            }
        });

        attachment5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAttachment5Button.performClick();
            }
        });

        attachment1Icon = (ImageView) filterLayout.findViewById(R.id.ivmemoattachment1);
        attachment2Icon = (ImageView) filterLayout.findViewById(R.id.ivmemoattachment2);
        attachment3Icon = (ImageView) filterLayout.findViewById(R.id.ivmemoattachment3);
        attachment4Icon = (ImageView) filterLayout.findViewById(R.id.ivmemoattachment4);
        attachment5Icon = (ImageView) filterLayout.findViewById(R.id.ivmemoattachment5);

        attachment1NameText = (TextView) filterLayout.findViewById(R.id.tvmemoattachment1);
        attachment2NameText = (TextView) filterLayout.findViewById(R.id.tvmemoattachment2);
        attachment3NameText = (TextView) filterLayout.findViewById(R.id.tvmemoattachment3);
        attachment4NameText = (TextView) filterLayout.findViewById(R.id.tvmemoattachment4);
        attachment5NameText = (TextView) filterLayout.findViewById(R.id.tvmemoattachment5);

        // Memo attachments are saved under "/Memo/" until a clocking attachment tap replaces this
        // downloader.
        fileDownloader = new FileDownloader(getActivity(), false, "/Memo/");

        // Each save button reads a fixed index of attachmentUrls. A slot's layout is made visible
        // only when that URL exists, which keeps get(i) in range as long as slot visibility
        // follows the URL count.
        saveAttachment1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileDownloader.startDownload(attachmentUrls.get(0));
            }
        });
        saveAttachment2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileDownloader.startDownload(attachmentUrls.get(1));
            }
        });
        saveAttachment3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileDownloader.startDownload(attachmentUrls.get(2));
            }
        });
        saveAttachment4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileDownloader.startDownload(attachmentUrls.get(3));
            }
        });
        saveAttachment5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileDownloader.startDownload(attachmentUrls.get(4));
            }
        });

        noResultLayout = (LinearLayout) rootView.findViewById(R.id.ll_noresultfound);
        noResultsText = (TextView) rootView.findViewById(R.id.tv_noresultfound);
        noResultsText.setText(stringPrefs.getString("noresultsfound", getResources().getString(R.string.noresultsfound)));

        //Clocking Remark Detail
        clockingDetailLayout = (LinearLayout) layoutView.findViewById(R.id.v_clockingremarkdetail_page);
        ccRecipientLabel = (TextView) clockingDetailLayout.findViewById(R.id.tv_strccrecipient);

        recipientLabel = (TextView) clockingDetailLayout.findViewById(R.id.tv_strrecipient);
        senderLabel = (TextView) clockingDetailLayout.findViewById(R.id.tv_strsender);

        clockingDateText = (TextView) clockingDetailLayout.findViewById(R.id.tv_datetime);
        clockingRemarkLabel = (TextView) clockingDetailLayout.findViewById(R.id.tv_clockingremark_title);
        clockingAddressText = (TextView) clockingDetailLayout.findViewById(R.id.tv_clockingremarkaddress);
        ccRecipientLayout = (LinearLayout) clockingDetailLayout.findViewById(R.id.ll_ccrecipient);
        clockingRemarkText = (TextView) clockingDetailLayout.findViewById(R.id.tv_clockingremark);

        clockingTypeIcon = (ImageView) clockingDetailLayout.findViewById(R.id.iv_clockintype);
        clockingAttachmentImage = (ImageView) clockingDetailLayout.findViewById(R.id.iv_clockingremarkattachment);

        clockingAttachmentProgress = (ProgressBar) clockingDetailLayout.findViewById(R.id.clockingremarkattachment_pb);
        clockingSenderText = (TextView) clockingDetailLayout.findViewById(R.id.tv_sendername);
        clockingRecipientText = (TextView) clockingDetailLayout.findViewById(R.id.tv_recipient);
        clockingCcNameText = (TextView) clockingDetailLayout.findViewById(R.id.tv_ccrecipientname);
        clockingCompanyText = (TextView) clockingDetailLayout.findViewById(R.id.tv_companyname);
        clockingCustomerText = (TextView) clockingDetailLayout.findViewById(R.id.tv_customername);

        companyNameLayout = (LinearLayout) clockingDetailLayout.findViewById(R.id.ll_companyname);
        customerNameLayout = (LinearLayout) clockingDetailLayout.findViewById(R.id.ll_customername);

        // Roster
        rosterLayout = (LinearLayout) anchorLayout.findViewById(R.id.ll_viewroster_btn);
        sendButton = (Button) anchorLayout.findViewById(R.id.btn_viewroster);
        sendButton.setText(stringPrefs.getString("viewroster", getResources().getString(R.string.viewroster)));
        detailListLayout = (LinearLayout) anchorLayout.findViewById(R.id.ll_notification_detail_list);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static flag is set before the switch.
                NotificationItem.openedRoster = true;
                ((MainActivity) getActivity()).switchScreen(2, 0);
            }
        });

        //Clocking Monitoring Detail
        monitoringDetailLayout = (LinearLayout) layoutView.findViewById(R.id.v_monitoringdetail_page);
        monitoringHeaderText = (TextView) monitoringDetailLayout.findViewById(R.id.tv_monitoringdetail_header);
        monitoringDateText = (TextView) monitoringDetailLayout.findViewById(R.id.tv_monitoringdetail_datetime);
        lastClockingTitleLayout = (LinearLayout) monitoringDetailLayout.findViewById(R.id.ll_lastclockingtitle);
        lastClockingLabel = (TextView) monitoringDetailLayout.findViewById(R.id.tv_lastclocking);
        lastClockingLabel.setText(stringPrefs.getString("lastclocking", getResources().getString(R.string.lastclocking)));
        monitoringMessageText = (TextView) monitoringDetailLayout.findViewById(R.id.tv_monitoring_message);
        detailContainer = (LinearLayout) monitoringDetailLayout.findViewById(R.id.ll_monitoringlistdetails);
    }
}
