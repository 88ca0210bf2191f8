/*
 * Runs an administrator's attendance dashboard. It requests an overview from
 * "DashboardV2/GetAdminDashboard" and shows it either as a four-slice pie chart with its own
 * legend rows or as a rest-day or holiday panel. Tapping a slice or legend row fetches the staff
 * records for that category and shows them in a searchable list; the leave category adds
 * leave/working checkboxes that split the list. setupFragment must call initPreferences,
 * loadLabels, bindViews and setupListeners in that order, because each step reads the preferences,
 * labels or views set by the one before. Shared fields such as actionName, roleDivisionIds,
 * fullDivisionRight, userListingIds and the date strings hold the current selection, and
 * loadDashboard and loadAttnList read them to build every request. A picker page, opened from the
 * division text, offers a division tree and a paged user list from "AttendanceV2/GetUserList";
 * picking a division or a user there rewrites that shared state and reloads the dashboard.
 */
package com.pelvedor.timetecandroid.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.DivisionTreeController;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.AttendanceDetail;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.object.FiveFieldEntry;
import com.pelvedor.timetecandroid.object.KeyValuePair2;
import com.pelvedor.timetecandroid.object.PlaceholderImageLoader;
import com.pelvedor.timetecandroid.object.StaffItem;
import com.pelvedor.timetecandroid.util.GlobalFlags;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.google.android.flexbox.FlexboxLayout;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.DashboardAdapter;
import app.adapter.DashboardAdapter3;
import app.adapter.UserListAdapter2;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;
import listitems.OrgNode;
import com.google.gson.reflect.TypeToken;

/**
 * Implements the chart's selection listener so that a tap on a pie slice reaches onValueSelected,
 * which turns the slice's x index into a category and loads its staff list.
 */
public class DashboardAdminFragment extends Fragment implements OnChartValueSelectedListener {
    /**
     * Inflated only on the first onCreateView; later calls return the same view, after
     * onDestroyView has removed it from its old parent, so all bound views and listeners keep
     * their state.
     */
    private View rootView;
    private Context context;
    /**
     * prefs holds the session (username, password, server date, role flags) and values the
     * fragment writes back, such as header labels and per-category flags; langPrefs holds
     * localized strings, each read with a string resource as fallback.
     */
    private SharedPreferences prefs;
    private SharedPreferences langPrefs;
    /**
     * Read once in initPreferences and sent with every dashboard and category request;
     * loadUserList reads the same two preference keys again instead of using these fields.
     */
    private String username, password;
    /**
     * Sends the JSON body to an endpoint name and reports through onResponse, onError or onCancel;
     * every network call in this class goes through it.
     */
    private ServerConnector apiClient;
    /**
     * Shows the retry, list and holiday dialogs; showApiError dismisses it from both dialog
     * buttons.
     */
    private ClockingRemarkDialog dialogHelper;
    /**
     * Converts yyyy-MM-dd strings to display dates and calendars, splits HH:mm times into a time
     * and an AM/PM part, and gives the language code used for picker locales.
     */
    private LocalizedDateFormatter dateHelper;

    /**
     * Top-level pages are dashboardLayout, listLayout (a category's records) and selectUserLayout
     * (division tree and user list); handlers switch between them by changing visibility, and
     * handleBack undoes that in reverse.
     */
    private LinearLayout dashboardLayout, orgStructureMainLayout, listLayout, headerLayout, selectUserLayout,
            leaveWorkingLayout, pieLayout, searchLayout, noResultLayout, lvDashboardLayout, holidayLayout,
            userListLayout, orgContentLayout, userListEmptyLayout, orgStructureLayout;
    private FlexboxLayout legendLayout;
    private RelativeLayout offdayLayout;
    private View dividerView;
    private ViewGroup userOrgContainer, orgStructureContainer;
    private Button attnOrgButton, orgButton, userListButton;
    private PieChart pieChart;
    private AVLoadingIndicatorView loadingIndicator, orgLoadingIndicator;
    private ListView dashboardListView, userListView;
    private SearchView attnSearchView, userSearchView;
    private ImageView companyLogoView, orgIcon, userIcon, offdayIcon;
    private ProgressBar companyLogoProgress, footerProgress;
    private CheckBox leaveCheckBox, workingCheckBox;
    private TextView divisionText, attnOverviewText, offdayText, leaveCountText, workingCountText, offdayFlexiText,
            holidayTypeText, userListEmptyText;
    /**
     * Swapped on every user-list response: a loading footer while more pages may follow, or a
     * non-selectable end footer once a row without a user id arrives.
     */
    public View loadMoreFooter;
    public TextView footerTitleText;

    /**
     * Created on the first user-list response that has rows and reused afterwards through
     * setItems; it is the adapter that the item click and footer check read positions from.
     */
    private UserListAdapter2 staffAdapter;
    /**
     * Replaced by the "attnoverview" argument in onCreateView and refilled by each dashboard
     * response; its labelsList holds the four category counts in categoryLabels order.
     */
    private DashboardRecord attnOverview = new DashboardRecord();
    /**
     * attnRecords is the category list last loaded by loadAttnList; noWorkRecords and workRecords
     * split the leave category by whether work is required, and filteredRecords is what
     * filterByCheckboxes hands to filterRecordList.
     */
    private List<DashboardRecord> attnRecords, filteredRecords, noWorkRecords, workRecords;
    /**
     * The five rows of the single-user date dialog; positions 0 to 4 become selectedDateOption,
     * and each row's text is kept in colorHex because the list dialog reads that field.
     */
    private ArrayList<DashboardRecord> dateOptions;
    /**
     * Holiday names from the last overview; shown in a dialog when the holiday banner is tapped
     * and more than one holiday applies.
     */
    private ArrayList<DashboardRecord> holidayRecords = new ArrayList<DashboardRecord>();
    /**
     * selectedNodes and selectedDivisionIds hold the dashboard's division choice from
     * userOrgStructure; orgSelectedNodes and orgSelectedIds hold the user-list filter from
     * attnOrgStructure, and the two choices never read each other.
     */
    private List<OrgNode> selectedNodes = new ArrayList<OrgNode>();
    private List<OrgNode> orgSelectedNodes = new ArrayList<OrgNode>();
    private ArrayList<String> selectedDivisionIds = new ArrayList<String>();
    private ArrayList<String> orgSelectedIds = new ArrayList<String>();
    /**
     * Filled by userOrgStructure's callback; findDivisionName looks ids up here to label the
     * division text, so until it loads every lookup returns an empty name.
     */
    private ArrayList<FiveFieldEntry> divisionList = new ArrayList<FiveFieldEntry>();
    // divisions of the org structure page of the user list
    private ArrayList<FiveFieldEntry> orgStructureDivisions = new ArrayList<FiveFieldEntry>();
    /**
     * userOrgStructure drives the dashboard's division choice and attnOrgStructure the user-list
     * filter; each is built on first use and then only has its checks restored.
     */
    private DivisionTreeController userOrgStructure, attnOrgStructure;

    // user list
    private ArrayList<StaffItem> loadedStaffList = new ArrayList<StaffItem>();
    /**
     * Rows shown in the user list, filled in step with loadedStaffList from each page; both are
     * cleared together whenever the list restarts from offset zero.
     */
    private ArrayList<StaffItem> displayedStaffList = new ArrayList<StaffItem>();
    /**
     * Collects the logged-in user's own row from every page, matched by the "userid" preference.
     */
    private ArrayList<StaffItem> ownStaffList = new ArrayList<StaffItem>();
    /**
     * Sent as Limit and added to userListOffset after each non-empty page; a page with fewer rows
     * than this ends paging.
     */
    private static final int PAGE_SIZE_USERLIST = 150;
    /**
     * When userListMode is 1 and userFilterType is 0, only the logged-in user's rows are added to
     * the list; any other combination keeps every row.
     */
    private int userListMode;
    private int userFilterType;
    private boolean userListSelectable = false;
    private String lastUserId;
    /**
     * Set once a page comes back short or a row without a user id arrives; while true, scrolling
     * to the end requests no more pages.
     */
    private boolean noMoreUsers = false;
    /**
     * True while a name search is active, so that loadUserList sends searchName as SearchByName;
     * closing the search resets it.
     */
    private boolean userSearching = false;
    private boolean footerLoading;
    /**
     * Offset of the next page to request; reset to 0 whenever the list restarts, and raised by
     * PAGE_SIZE_USERLIST per non-empty response.
     */
    private int userListOffset = 0;
    /**
     * Set while a user-list request is in flight; the search submit and close handlers do nothing
     * while it is true, and every callback path clears it.
     */
    private Boolean userListLoading = Boolean.FALSE;

    /**
     * Either "GetFlexi" for a division-wide view or "GetFlexiSingleUser" after a staff member is
     * picked; it is sent as Action and also chooses percent values, centre text, adapter type,
     * column counts and which date dialog opens.
     */
    private String actionName = "GetFlexi";
    private String companyRestDayMessage, companyHolidayMessage, restDayLabel, onLeaveLabel, inOutLabel, noClockingLabel,
            usersLabel, allDivisionLabel, orgStructureLabel, todayLabel, yesterdayLabel, overviewLabel, flexiLabel,
            totalStaffLabel, holidayLabel, amLabel, pmLabel, loadingLabel, timeoutTitle, timeoutMessage,
            selectDateTitle, selectLabel, cancelLabel, homeLabel, workingLabel, leaveLabelText, dateLabel, weekLabel,
            lastWeekLabel, daysLabel, startDateLabel, endDateLabel, customDateLabel;
    /**
     * Order is fixed at in/out, rest day, on leave, no clocking; index i matches pie entry i,
     * labelsList i and attnCategory i.
     */
    private String[] categoryLabels;

    /**
     * yyyy-MM-dd bounds sent as DateFrom and DateTo only in single-user mode; the range pickers
     * store them unpadded, as in "9" for September.
     */
    private String dateFromText, dateToText;
    /**
     * systemRoleIds joins the role's division ids; roleDivisionIds goes out as DivisionRight for
     * the dashboard, divisionIds as DivisionRights for the user list, and userListingIds holds the
     * picked staff member's id or stays empty.
     */
    private String systemRoleIds = "", roleDivisionIds = "", divisionIds = "", userListingIds = "";
    /**
     * selectedDate is built from the single-date picker as year-month-day without zero padding and
     * stays empty until a date is picked; attnType holds the AttendanceType of the last category
     * request.
     */
    private String selectedDate = "", dayText = "", attnType = "";
    /**
     * searchText filters the category list locally; searchName is sent to the server while
     * userSearching is true.
     */
    private String searchText = "", searchName = "";
    /**
     * Last DivisionID text sent for the user list, made from orgSelectedIds with the brackets
     * removed.
     */
    private String divisionIdsText = "0";
    /**
     * True while a specific set of divisions is chosen; setupListeners only puts the system-role
     * ids into roleDivisionIds when this is false.
     */
    private Boolean divisionSelected = Boolean.FALSE;
    /**
     * Sent as IsFullDivisionRight and FullRight; loadDashboard and loadAttnList force it to true
     * for the old structure, and a specific division choice sets it to false.
     */
    private Boolean fullDivisionRight = Boolean.FALSE;
    /**
     * Read from the "mode" argument when the view is first created.
     */
    private int mode = 0;
    /**
     * 0 today, 1 yesterday, 2 this week, 3 last week, 4 custom range; the dialog opens the range
     * pickers for 4, so computeDateRange only runs for 0 to 3 from there.
     */
    private int selectedDateOption;
    /**
     * Category of the open list: 0 InOut, 1 Restday, 2 OnLeave, 3 Absent; set by slice taps,
     * legend rows and the rest-day icon before loadAttnList runs.
     */
    private int attnCategory;
    /**
     * Set from the device calendar in bindViews and overwritten by each picker's Select.
     */
    private int selectedMonth, selectedYear;

    /**
     * Each flag records that its picker has returned a date, so the picker reopens on that date
     * instead of its default.
     */
    private boolean hasPickedDate = false;
    private boolean hasPickedStartDate = false;
    private boolean hasPickedEndDate = false;
    private int pickedYear, pickedStartYear, pickedEndYear;
    private int pickedMonth, pickedStartMonth, pickedEndMonth;
    private int pickedDay, pickedStartDay, pickedEndDay;
    /**
     * Set in loadDashboard's response: minDateMillis is January 1 of the previous year and
     * maxDateMillis the server date, and both bound the single-date and range-start pickers.
     */
    private long yearStartMillis, minDateMillis, maxDateMillis;
    /**
     * 365 days × 86,400,000 ms per day = 31,536,000,000.
     */
    private long yearMillis = 31536000000L;
    /**
     * 366 days × 86,400,000 ms = 31,622,400,000, used when the previous year is divisible by four.
     */
    private long leapYearMillis = 31622400000L;
    /**
     * Unpadded year-month-day strings from the range pickers; pickedEndDate is first set with a
     * zero-based month by the start picker, then replaced by a one-based one when the end picker's
     * Select is tapped.
     */
    private String pickedStartDate, pickedEndDate;
    /**
     * Bounds of the end picker: the chosen start, and start plus 13 days capped at maxDateMillis.
     */
    private long rangeMinMillis, rangeMaxMillis;
    /**
     * Set when a staff member is picked: both start on the server date and the start is moved back
     * 13 days, giving a 14-day window.
     */
    private Calendar rangeStartCalendar, rangeEndCalendar;
    private Calendar nowCalendar;

    /**
     * Turns selectedDateOption into dateFromText and dateToText, both anchored on the stored
     * server date, then reloads the dashboard; if that date is missing or unparseable, the
     * ParseException is swallowed and nothing reloads.
     */
    private void computeDateRange() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String serverDate = prefs.getString("currentserverdate", "");
        try {
            Date servDate = sdf.parse(serverDate);
            Calendar calFrom = dateHelper.toCalendar(servDate);
            Calendar calTo = dateHelper.toCalendar(servDate);

            int mCycle = Integer.parseInt(prefs.getString("payCycle", "1"));
            // weekOn is zero-based while Calendar.DAY_OF_WEEK counts from SUNDAY = 1, so 0 becomes
            // 1 (Sunday) and 1 becomes 2 (Monday); Integer.parseInt throws NumberFormatException,
            // which is not caught here, if either preference is not a number.
            int weekOn = Integer.parseInt(prefs.getString("weekOn", "0"));
            int weekOnCal = weekOn + 1;

            if (selectedDateOption == 0) {
                // TODAY
                dateFromText = String.valueOf(DateFormat.format("yyyy-MM-dd", calFrom));
                // Today: both ends are the server date.
                dateToText = String.valueOf(DateFormat.format("yyyy-MM-dd", calTo));

            } else if (selectedDateOption == 4) {
                // THIS MONTH
                String[] parts = prefs.getString("currentserverdate", "").split("-");
                // This month: the start moves to day 1 of the server date's month and the end
                // stays on the server date.
                calFrom.set(Calendar.DAY_OF_MONTH, 1);
                dateFromText = String.valueOf(DateFormat.format("yyyy-MM-dd", calFrom));
                dateToText = String.valueOf(DateFormat.format("yyyy-MM-dd", calTo));

            } else if (selectedDateOption == 1) {
                // YESTERDAY
                calFrom.add(Calendar.DAY_OF_MONTH, -1);
                // Yesterday: a one-day range, with both ends taken from calFrom one day back.
                dateFromText = String.valueOf(DateFormat.format("yyyy-MM-dd", calFrom));
                dateToText = String.valueOf(DateFormat.format("yyyy-MM-dd", calFrom));

            } else if (selectedDateOption == 2) {
                // THIS WEEK
                while (calFrom.get(Calendar.DAY_OF_WEEK) != weekOnCal) {
                    calFrom.add(Calendar.DAY_OF_MONTH, -1);
                }
                // calFrom now sits on the first day of the current week; if the server date is
                // that day the loop never runs and the range is a single day. Example: weekOn 1
                // gives Monday, so from a Thursday the loop steps back three days.
                dateFromText = String.valueOf(DateFormat.format("yyyy-MM-dd", calFrom));
                dateToText   = String.valueOf(DateFormat.format("yyyy-MM-dd", calTo));

            } else if (selectedDateOption == 3) {
                // LAST WEEK
                while (calFrom.get(Calendar.DAY_OF_WEEK) != weekOnCal) {
                    calFrom.add(Calendar.DAY_OF_MONTH, -1);
                }
                // calTo starts from this week's first day, then the start moves back 7 days and
                // the end back 1. Example: with this week starting on a Monday the 10th, last week
                // runs from Monday the 3rd to Sunday the 9th.
                calTo.setTimeInMillis(calFrom.getTimeInMillis());
                calFrom.add(Calendar.DAY_OF_MONTH, -7);
                calTo.add(Calendar.DAY_OF_MONTH, -1);
                dateFromText = String.valueOf(DateFormat.format("yyyy-MM-dd", calFrom));
                dateToText   = String.valueOf(DateFormat.format("yyyy-MM-dd", calTo));
            }

            // Reached only when parsing succeeds, so a bad server date leaves the old range and
            // data in place.
            loadDashboard();
        } catch (ParseException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Used by populateRecordList to count distinct staff; two records match when both UserID
     * (detailThree) and Name (detailOne) are equal ignoring case, so one person listed on several
     * dates counts once.
     */
    private boolean containsStaff(ArrayList<DashboardRecord> list, DashboardRecord record) {
        for (DashboardRecord staff : list) {
            if (staff.detailThree.equalsIgnoreCase(record.detailThree)
                    && staff.detailOne.equalsIgnoreCase(record.detailOne)){
                return true;
            }

        }
        return false;
    }
    /**
     * Centre text for the division-wide chart: label, "(flexi)", then the staff total. The first
     * two lines share one span range at 1.5× in grey, and the number gets a bold black span at
     * 2.5×; span offsets come from the line lengths, newlines included.
     */
    private SpannableString buildFlexiCenterText(String topLabel, String centerNumber) {
        String line1 = topLabel + "\n";
        String line2 = "(" + flexiLabel + ")" + "\n";
        String line3 = centerNumber;
        SpannableString s = new SpannableString(line1 + line2 + line3);
        // Top lines
        s.setSpan(new RelativeSizeSpan(1.50f), 0, line1.length() + line2.length(), 0);
        s.setSpan(new StyleSpan(Typeface.NORMAL), 0, line1.length() + line2.length(), 0);
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#6f6f6f")), 0, line1.length() + line2.length(), 0);

        // Big number
        int startCenter = line1.length() + line2.length();
        s.setSpan(new StyleSpan(Typeface.BOLD), startCenter, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(Color.BLACK), startCenter, s.length(), 0);
        s.setSpan(new RelativeSizeSpan(2.50f), startCenter, s.length(), 0);

        return s;
    }
    /**
     * Centre text for single-user mode, with the number on top: the first line, its newline
     * included, gets bold black 2.5×, and the label and "(flexi)" lines below get grey 1.5×.
     */
    private SpannableString buildDayCenterText(String topLabel, String centerNumber) {
        String line1 =  centerNumber + "\n";
        String line2 = topLabel + "\n";
        String line3 = "(" + flexiLabel + ")";
        SpannableString s = new SpannableString(line1 + line2 + line3);
        // number
        int endNumber = line1.length()+0;
        s.setSpan(new RelativeSizeSpan(2.50f), 0, endNumber , 0);
        s.setSpan(new StyleSpan(Typeface.BOLD), 0, endNumber , 0);
        s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, endNumber , 0);

        // Labels below the number
        int startCenter = line1.length();
        s.setSpan(new StyleSpan(Typeface.NORMAL), startCenter, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#6f6f6f")), startCenter, s.length(), 0);
        s.setSpan(new RelativeSizeSpan(1.50f), startCenter, s.length(), 0);

        return s;
    }

    /**
     * Linear search of divisionList by id (first field) returning the name (third field); an
     * unknown id or a list not yet loaded gives an empty string.
     */
    private String  findDivisionName(String divisionID){
        String divisionName = "";
        for(int i = 0; i < divisionList.size(); i++){
            FiveFieldEntry ffe = divisionList.get(i);
            if(ffe.first.equalsIgnoreCase(divisionID)){
                divisionName = ffe.third;
                break;
            }
        }
        return divisionName;
    }
    /**
     * Same lookup as findDivisionName but over the user-list page's org divisions.
     */
    private String  findOrgStructureName(String divisionID){
        String divisionName = "";
        for(int i = 0; i < orgStructureDivisions.size(); i++){
            FiveFieldEntry ffe = orgStructureDivisions.get(i);
            if(ffe.first.equalsIgnoreCase(divisionID)){
                divisionName = ffe.third;
                break;
            }
        }
        return divisionName;
    }
    /**
     * Goes back one page: from the picker page to the dashboard, from a record list to the
     * dashboard with the title and search reset, and otherwise hands the back press to
     * MainActivity.
     */
    public void handleBack() {
        if(selectUserLayout.getVisibility() == View.VISIBLE) {
            MainActivity.contentOptionButton.setVisibility(View.VISIBLE);
            ((MainActivity)getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_menu);
            dashboardLayout.setVisibility(View.VISIBLE);
            selectUserLayout.setVisibility(View.GONE);
        } else if(listLayout.getVisibility() == View.VISIBLE) {
            ((MainActivity)getActivity()).contentTitleView.setText(homeLabel);
            MainActivity.contentOptionButton.setVisibility(View.VISIBLE);
            ((MainActivity)getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_menu);

            dashboardLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);

            // Leaves the search box empty, expanded and unfocused, so reopening a list does not
            // bring up the keyboard or keep an old query.
            attnSearchView.setQueryHint(langPrefs.getString("search", getResources().getString(R.string.search)));
            attnSearchView.setQuery("", false);
            attnSearchView.setIconified(false);
            attnSearchView.clearFocus();
            attnSearchView.setFocusable(false);
        } else {
            ((MainActivity)getActivity()).handleBack();
        }
    }



    /**
     * Retry reloads the user list when that call failed, and the dashboard otherwise.
     */
    private void showApiError(String message, String apiEndpoint) {
        // The dialog always uses the timeout title and text; Retry dismisses it and repeats a
        // request, and Cancel only dismisses it.
        dialogHelper.showRetryDialog(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
            @Override
            public void onPositive() {
                dialogHelper.dismiss();
                // Only the user-list endpoint name is matched; dashboard and category failures
                // both share "DashboardV2/GetAdminDashboard", so retrying either of them reloads
                // the dashboard, not the category list.
                if (apiEndpoint.equals("AttendanceV2/GetUserList")) {
                    setUserListLoading(true);
                    loadUserList();
                } else {
                    loadDashboard();
                }
            }
            @Override
            public void onNegative() {
                dialogHelper.dismiss();
            }
        });
    }

    /**
     * Must run first: the later setup steps read prefs, langPrefs, the helpers and apiClient
     * created here.
     */
    private void initPreferences() {
        // The application context is used for preferences, inflating and the network client;
        // dialogs get the activity itself because they need a window.
        context = getActivity().getApplicationContext();
        prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        langPrefs = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        dialogHelper = new ClockingRemarkDialog(getActivity());
        dateHelper = new LocalizedDateFormatter(getActivity());
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");
        apiClient = new ServerConnector(context, getActivity());

        // Kept if already set, so a second setup does not replace it.
        if (nowCalendar == null) nowCalendar = Calendar.getInstance();
    }

    /**
     * Draws the chart once from the overview passed in the arguments, builds the date options,
     * derives the system-role division ids, wires the division and date handlers, then requests a
     * fresh dashboard.
     */
    private void setupListeners() {

        // Runs before any request, so attnOverview from the arguments must already hold labelsList
        // and cardLabel.
        updatePieChart();

        dateOptions = new ArrayList<>();
        ArrayList<String> dateLabels = new ArrayList<>();
        dateLabels.add(todayLabel);
        dateLabels.add(yesterdayLabel);
        dateLabels.add(weekLabel);
        dateLabels.add(lastWeekLabel);
        dateLabels.add(customDateLabel);

        // Each label is wrapped in a DashboardRecord with the text in colorHex, because the list
        // dialog renders that field.
        for (int i = 0; i < dateLabels.size(); i++) {
            DashboardRecord rec = new DashboardRecord();
            rec.colorHex = dateLabels.get(i);
            dateOptions.add(rec);
        }

        // For system-role users the stored JSON list of key/value pairs is joined by comma on its
        // values. Example: values "3" and "7" give "3,7". The result is saved as "uAccessControl"
        // and becomes the user-list filter.
        if (prefs.getBoolean("issystemrole", false)) {
            Gson jsh = new Gson();
            Type dataArrayType1 = new TypeToken<List<KeyValuePair2>>() {
            }.getType();
            List<KeyValuePair2> resultArray = new ArrayList<KeyValuePair2>();
            resultArray = jsh.fromJson(prefs.getString("listsystemrole", ""), dataArrayType1);
            for (int i = 0; i < resultArray.size(); i++) {
                if (!systemRoleIds.isEmpty() && i != resultArray.size()) {
                    systemRoleIds = systemRoleIds + ",";
                }
                systemRoleIds = systemRoleIds + resultArray.get(i).value;
            }
            prefs.edit().putString("uAccessControl", systemRoleIds).apply();
            // A division picked earlier keeps its roleDivisionIds; otherwise the dashboard is
            // limited to the role's divisions.
            if (!divisionSelected) {
                roleDivisionIds = systemRoleIds;
            }
            divisionIds = systemRoleIds;
        }
        // Opens the picker page: resets the screen flags in prefs, swaps the toolbar to a back
        // icon and builds the division tree when it is needed.
        divisionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.edit().putBoolean("isaccesscontrol", true).apply();
                prefs.edit().putBoolean("isStaffContactViewChild", false).apply();
                prefs.edit().putBoolean("isgroupsupvclocking", false).apply();
                prefs.edit().putBoolean("isclockingremark", false).apply();
                prefs.edit().putBoolean("isfromstaffcontact", false).apply();
                prefs.edit().putBoolean("ismonitoring", false).apply();
                MainActivity.contentOptionButton.setVisibility(View.GONE);
                ((MainActivity) getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_back);
                ((MainActivity)getActivity()).refreshFragment(false);
                selectUserLayout.setVisibility(View.VISIBLE);
                dashboardLayout.setVisibility(View.GONE);

                // "isloadorgstruc" defaults to true, so the first open builds the tree; commit
                // writes the false value synchronously, and onCreateView also writes false on
                // later view creations.
                Boolean loadOrgStruct = prefs.getBoolean("isloadorgstruc", true);
                if(divisionList.isEmpty() || loadOrgStruct == true) {
                    divisionSelected = false;
                    prefs.edit().putBoolean("isloadorgstruc", false).commit();
                    // The controller loads divisions into userOrgContainer and reports back: the
                    // list is stored for name lookup and the loading flag drives the picker's
                    // indicator.
                    userOrgStructure = new DivisionTreeController(context, getActivity(), userOrgContainer, new DivisionTreeController.DivisionCallback() {
                        @Override
                        public void onDivisionsLoaded(ArrayList<FiveFieldEntry> divisionList) {
                            DashboardAdminFragment.this.divisionList = divisionList;
                        }

                        @Override
                        public void onLoadingChanged(Boolean loading) {
                            if (loading) {
                                setUserListLoading(true);
                            } else {
                                setUserListLoading(false);
                            }
                        }
                    });
                }
                else{
                    // A reopen with the tree already loaded only restores the checks from the last
                    // Select.
                    userOrgStructure.setCheckedIds(selectedDivisionIds);
                }

            }
        });
        // Assigned after the click listener is set; that is enough because the listener only reads
        // it when tapped, after setupListeners has finished.
        userOrgContainer = (ViewGroup) orgStructureMainLayout.findViewById(R.id.container);

        // Converts the checked nodes into a comma list of ids and a header label, updates the
        // rights fields and reloads the dashboard in division-wide mode.
        Button selectButton = (Button) orgStructureMainLayout.findViewById(R.id.btn_orgstruc_select);
        selectButton.setText(langPrefs.getString("select", getResources().getString(R.string.btn_select)));
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.contentOptionButton.setVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_menu);
                String selectedDivisions = "";
                boolean ALL_Division = false;
                String divStruct = allDivisionLabel;
                // The node with id -1 means all divisions only for users with full division right;
                // for anyone else it is skipped for the label but still added to the id list as
                // "-1".
                selectedNodes = userOrgStructure.treeView.getSelectedNodes();
                OrgNode highestLevelSoFar = null;
                if(selectedNodes.size() > 0) {
                    divisionSelected = true;
                    selectedDivisionIds = new ArrayList<>();
                    for (int i = 0; i < selectedNodes.size(); i++) {
                        OrgNode node = selectedNodes.get(i);
                        if(node.getId() == -1&& prefs.getBoolean("isfulldivisionright", false)) {
                            ALL_Division = true;
                            divStruct = allDivisionLabel;
                            break;
                        }

                        if(node.getId() != -1) {
                            if (highestLevelSoFar == null) {
                                highestLevelSoFar = node;
                                // The label names the highest checked node, meaning the lowest
                                // level number, with ",..." when more than one node is checked.
                                // Example: "Sales" at level 2 and "East" at level 1 give
                                // "East,...".
                                divStruct = (selectedNodes.size() == 1 ? findDivisionName(String.valueOf(highestLevelSoFar.getId())) : findDivisionName(String.valueOf(highestLevelSoFar.getId())) + ",...");
                            } else if (node.getLevel() < highestLevelSoFar.getLevel()) {
                                highestLevelSoFar = node;
                                divStruct = (selectedNodes.size() == 1 ? findDivisionName(String.valueOf(highestLevelSoFar.getId())) : findDivisionName(String.valueOf(highestLevelSoFar.getId())) + ",...");
                            }
                        }
                        if (selectedDivisions.length() > 0) {
                            selectedDivisions += ",";
                        }
                        selectedDivisions += String.valueOf(node.getId());
                        selectedDivisionIds.add(String.valueOf(node.getId()));
                    }
                }
                else{
                    // nothing selected means all divisions
                    selectedDivisionIds.clear();
                    ALL_Division = true;
                }

                // An all-division result clears divisionSelected and sends either the system-role
                // ids or nothing, with fullDivisionRight taken from the preference.
                if(ALL_Division == true){
                    divisionSelected = false;
                    // Both branches leave fullDivisionRight equal to the stored
                    // "isfulldivisionright" value.
                    if (prefs.getBoolean("isfulldivisionright", false)) {
                        fullDivisionRight = true;
                    } else {
                        fullDivisionRight = prefs.getBoolean("isfulldivisionright", false);
                    }
                    if (prefs.getBoolean("issystemrole", false)) {
                        roleDivisionIds = systemRoleIds;
                    } else {
                        roleDivisionIds = "";
                    }
                }
                else {
                    // A specific choice turns off the full right and sends exactly the checked ids
                    // as DivisionRight.
                    divisionSelected = true;
                    fullDivisionRight = false;
                    roleDivisionIds = selectedDivisions;
                }
                if(ALL_Division == true){
                    divisionText.setText(allDivisionLabel);
                }
                else{
                    divisionText.setText(divStruct);
                }
                // Saved because updatePieChart rewrites the header from "valDivision_flexi" on
                // every redraw.
                prefs.edit().putString("valDivision_flexi", divisionText.getText().toString()).apply();
                selectUserLayout.setVisibility(View.GONE);
                dashboardLayout.setVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_menu);
                ((MainActivity)getActivity()).refreshFragment(true);

                // Picking divisions always returns to division-wide mode, dropping any staff
                // member picked from the user list.
                userListingIds = "";
                actionName = "GetFlexi";
                // With no date picked the header reads Today; otherwise it shows the picked date
                // in slash form.
                if(selectedDate.equalsIgnoreCase("")){
                    attnOverviewText.setText(todayLabel);
                }else{
                    attnOverviewText.setText(dateHelper.getSlashDate(selectedDate, "yyyy-MM-dd", true));
                }

                prefs.edit().putString("valAttnOverview_flexi", attnOverviewText.getText().toString()).apply();
                loadDashboard();
            }
        });








        // In division-wide mode this opens a single-date picker; in single-user mode it opens the
        // five-option range list.
        attnOverviewText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionName.equalsIgnoreCase("GetFlexi")) {

                            // While the dialog is open, the default locale is set to the app
                            // language so month and day names appear localized. Select,
                            // Cancel and cancelling the dialog put the default back to English.
                            Locale.setDefault(new Locale(dateHelper.getLanguageCode()));
                            AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.DateTimePickerLightBlue)
                                    .create();
                            LayoutInflater inflater = getActivity().getLayoutInflater();
                            View dialogView = inflater.inflate(R.layout.new_dialog_datepicker, null);
                            Button btnSelect = (Button) dialogView.findViewById(R.id.btnPositive);
                            Button btnCancel = (Button) dialogView.findViewById(R.id.btnNegative);
                            TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
                            tvTitle.setVisibility(View.VISIBLE);
                            dialog.setView(dialogView);
                            btnSelect.setText(selectLabel);
                            btnCancel.setText(cancelLabel);
                            tvTitle.setText(selectDateTitle);
                            DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
                            datePicker.setCalendarViewShown(false);
                            // setFirstDayOfWeek needs API 21; older devices keep the picker's own
                            // first day.
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                datePicker.setFirstDayOfWeek(dateHelper.getWeekStartIndex(Calendar.SUNDAY));
                            }

                            // Restrict min/max date
                            datePicker.setMinDate(minDateMillis);
                            datePicker.setMaxDate(maxDateMillis);

                            // Reopens on the last picked date; otherwise re-sets the picker to the
                            // date it already shows.
                            if (hasPickedDate) {
                                datePicker.updateDate(pickedYear, pickedMonth, pickedDay);
                            } else {
                                datePicker.updateDate(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                            }

                            // When shown, the window is narrowed to the picker's measured width;
                            // the code right after show() also sets the layout to 90% of the
                            // screen width.
                            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialogInterface) {
                                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                    Window window = dialog.getWindow();
                                    lp.copyFrom(window.getAttributes());
                                    View view = window.findViewById(R.id.date_picker);
                                    lp.width = view.getWidth();
                                    window.setAttributes(lp);
                                }
                            });
                            btnSelect.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    Locale.setDefault(new Locale("en"));

                                    // Keeps both the raw picker values for reopening and
                                    // selectedDate, an unpadded string: month index 2 with day 5
                                    // becomes "...-3-5"; it is also stored as
                                    // "flexidashboardselecteddate" for loadAttnList.
                                    hasPickedDate = true;
                                    pickedYear = datePicker.getYear();
                                    pickedMonth = datePicker.getMonth();
                                    pickedDay = datePicker.getDayOfMonth();
                                    selectedYear = datePicker.getYear();
                                    selectedMonth = datePicker.getMonth() + 1;
                                    dayText = String.valueOf(datePicker.getDayOfMonth());
                                    selectedDate = selectedYear + "-" + selectedMonth + "-" + dayText;
                                    prefs.edit().putString("flexidashboardselecteddate", selectedDate).apply();

                                    // Zero-padding gives "03" and "05", so the picked date can be
                                    // compared as text with yyyy-MM-dd strings.
                                    String tempMonth = String.valueOf(selectedMonth);
                                    String tempDay = dayText;
                                    if(tempMonth.length() < 2)
                                        tempMonth = "0" + tempMonth.trim();
                                    else tempMonth = tempMonth.trim();

                                    if(tempDay.length() < 2)
                                        tempDay = "0" + tempDay.trim();
                                    else tempDay = tempDay.trim();


                                    String tempPickedDate = selectedYear + "-" + tempMonth + "-" + tempDay;
                                    String today = prefs.getString("currentserverdate", "");

                                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                                    // Today and yesterday are taken from the device clock here,
                                    // not from the stored server date, so the Today and Yesterday
                                    // labels follow the device's date.
                                    Calendar cal = Calendar.getInstance();
                                    String tempToday = sdf2.format(cal.getTime());
                                    try {
                                        Date date = sdf2.parse(tempToday);
                                        cal.setTime(date);
                                    } catch (ParseException ex) {
                                        ex.getLocalizedMessage();
                                    }
                                    cal.add(Calendar.DAY_OF_MONTH, -1);
                                    String tempYesterday = sdf2.format(cal.getTime());

                                    // The header shows Today or Yesterday for those dates and the
                                    // slash date otherwise; the text is saved so redraws keep it.
                                    if (tempPickedDate.equalsIgnoreCase(tempToday)) {
                                        attnOverviewText.setText(todayLabel);
                                    } else if (tempPickedDate.equalsIgnoreCase(tempYesterday)) {
                                        attnOverviewText.setText(yesterdayLabel);
                                    } else {
                                        attnOverviewText.setText(dateHelper.getSlashDate(selectedDate, "yyyy-MM-dd", true));
                                    }
                                    prefs.edit().putString("valAttnOverview_flexi", attnOverviewText.getText().toString()).apply();
                                    loadDashboard();
                                }
                            });
                            btnCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    Locale.setDefault(new Locale("en"));
                                }
                            });
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    Locale.setDefault(new Locale("en"));
                                }
                            });
                            dialog.show();
                            int width = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.90);
                            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
                        } else {
                            // Single-user mode: a list dialog of the five ranges; mapPosition runs
                            // when a row is chosen, dismisses the dialog and returns the position
                            // unchanged.
                            dialogHelper.showDisableableListDialog(dateLabel, dateOptions,
                                    ClockingRemarkDialog.MODE_DISABLE_ITEMS,
                                    new ClockingRemarkDialog.IndexMapper() {
                                        @Override
                                        public int mapPosition(int position) {
                                            dialogHelper.dismiss();
                                            // The choice is kept in selectedDateOption for
                                            // computeDateRange and also stored as
                                            // "selectedposition".
                                            selectedDateOption = position;
                                            String.valueOf(position);
                                            prefs.edit().putInt("selectedposition", position).apply();

                                            String dateLabel = "";
                                            if (position == 0)
                                                dateLabel = todayLabel;
                                            else if (position == 1)
                                                dateLabel = yesterdayLabel;
                                            else if (position == 2)
                                                dateLabel = weekLabel;
                                            else if (position == 3)
                                                dateLabel = lastWeekLabel;
                                            else if (position == 4)
                                                dateLabel = customDateLabel;

                                            // Custom range opens the start picker, which leads to
                                            // the end picker and then the reload; the other four
                                            // set the header and compute their range at once.
                                            if (position == 4) {
                                                showRangeStartPicker();
                                            } else {
                                                attnOverviewText.setText(dateLabel);
                                                prefs.edit().putString("valAttnOverview_flexi", attnOverviewText.getText().toString()).apply();
                                                computeDateRange();
                                            }
                                            return position;
                                        }
                                    });
                        }
                    }
                });
        // Fresh request after the initial draw; its response replaces the overview that came from
        // the arguments.
        loadDashboard();
    }

    /**
     * Each label comes from langPrefs with the string resource as fallback; must run before
     * bindViews, which writes several of these labels into views.
     */
    private void loadLabels() {
        workingLabel = langPrefs.getString("working", getResources().getString(R.string.working));
        leaveLabelText = langPrefs.getString("onleave", getResources().getString(R.string.onleave));
        // When the preference holds the same text as the default "on leave" resource, the shorter
        // "leave" resource is used for the checkbox; a translated value is kept as is.
        if (leaveLabelText.equals(getResources().getString(R.string.onleave))) {
            leaveLabelText = getResources().getString(R.string.leave);
        }
        timeoutTitle = langPrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
        timeoutMessage = langPrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));
        selectDateTitle = langPrefs.getString("selectadate", getResources().getString(R.string.selectadate));
        selectLabel = langPrefs.getString("select", getResources().getString(R.string.btn_select));
        cancelLabel = langPrefs.getString("cancel", getResources().getString(R.string.btn_cancel));
        homeLabel = langPrefs.getString("home", getResources().getString(R.string.home));
        usersLabel = langPrefs.getString("users", getResources().getString(R.string.users));
        // Combined slice label such as "In / Out"; legend clicks compare against this exact text.
        inOutLabel = langPrefs.getString("in", getResources().getString(R.string.in)) + " / " + langPrefs.getString("out", getResources().getString(R.string.out));
        restDayLabel = langPrefs.getString("restday", getResources().getString(R.string.restday));
        onLeaveLabel = langPrefs.getString("onleave", getResources().getString(R.string.onleave));
        noClockingLabel = langPrefs.getString("noclocking", getResources().getString(R.string.noclocking));
        companyRestDayMessage = langPrefs.getString("msg_companyrestday", getResources().getString(R.string.msgcompanyrestday));
        companyHolidayMessage = langPrefs.getString("msg_companyholiday", getResources().getString(R.string.msgcompanyholiday));
        allDivisionLabel = langPrefs.getString("alldivision", getResources().getString(R.string.alldivision));
        todayLabel = langPrefs.getString("today", getResources().getString(R.string.today));
        yesterdayLabel = langPrefs.getString("yesterday", getResources().getString(R.string.yesterday));
        overviewLabel = langPrefs.getString("overview", getResources().getString(R.string.overview));
        flexiLabel = langPrefs.getString("flexi", getResources().getString(R.string.flexi));
        totalStaffLabel = langPrefs.getString("totalstaff", getResources().getString(R.string.total));
        amLabel = langPrefs.getString("am", "AM");
        pmLabel = langPrefs.getString("pm", "PM");
        holidayLabel = langPrefs.getString("holiday", getResources().getString(R.string.holiday));
        prefs.getString("language", "en");
        // Both branches leave fullDivisionRight equal to the stored preference.
        if (prefs.getBoolean("isfulldivisionright", false)) {
            fullDivisionRight = true;
        } else {
            fullDivisionRight = prefs.getBoolean("isfulldivisionright", false);
        }
        loadingLabel = langPrefs.getString("loading", getResources().getString(R.string.loading));

        //labels for day dashboard
        dateLabel = langPrefs.getString("date", getResources().getString(R.string.date));
        weekLabel = langPrefs.getString("week", getResources().getString(R.string.week));
        langPrefs.getString("month", getResources().getString(R.string.month));
        lastWeekLabel = langPrefs.getString("lastweek", getResources().getString(R.string.lastweek));
        langPrefs.getString("thispayroll", getResources().getString(R.string.thispayroll));
        langPrefs.getString("lastpayroll", getResources().getString(R.string.lastpayroll));
        daysLabel = langPrefs.getString("days", getResources().getString(R.string.days));
        startDateLabel = langPrefs.getString("startdate", getResources().getString(R.string.startdate));
        endDateLabel = langPrefs.getString("enddate", getResources().getString(R.string.enddate));
        customDateLabel = langPrefs.getString("customdate", getResources().getString(R.string.customdate));



    }

    /**
     * Finds every view, sets the first texts and wires the checkboxes, category search, picker
     * tabs, user list and org filter; setupListeners needs divisionText and attnOverviewText from
     * here.
     */
    private void bindViews(ViewGroup container) {
        dashboardLayout = container.findViewById(R.id.ll_dashboard);
        orgStructureMainLayout = container.findViewById(R.id.ll_orgstructure);

        listLayout = container.findViewById(R.id.ll_listview);
        headerLayout = container.findViewById(R.id.ll_header);
        dividerView = container.findViewById(R.id.v_divider);
        dashboardListView = container.findViewById(R.id.lv_dashboard);
        selectUserLayout = container.findViewById(R.id.v_selectUser);

        leaveWorkingLayout = container.findViewById(R.id.ll_leave_working);
        leaveCountText = container.findViewById(R.id.tv_leave);
        leaveCountText.setText(leaveLabelText);
        workingCountText = container.findViewById(R.id.tv_working);
        workingCountText.setText(workingLabel);

        leaveCheckBox = container.findViewById(R.id.chk_leave);
        // Both boxes start checked, so a newly opened leave list shows every record before any
        // filtering.
        leaveCheckBox.setChecked(true);
        workingCheckBox = container.findViewById(R.id.chk_working);
        workingCheckBox.setChecked(true);

        // Either box re-filters with the current state of both; unchecking both gives an empty
        // list.
        leaveCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterByCheckboxes(leaveCheckBox.isChecked(), workingCheckBox.isChecked());
            }
        });

        workingCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterByCheckboxes(leaveCheckBox.isChecked(), workingCheckBox.isChecked());
            }
        });

        lvDashboardLayout = container.findViewById(R.id.ll_lvdashboard);
        TextView lvDashboardLabel = container.findViewById(R.id.tv_lvdashboard);
        lvDashboardLabel.setText(langPrefs.getString("msg_lastclockinglist", getResources().getString(R.string.msg_lastclockinglist)));

        // This order fixes the pie entry, legend and attnCategory indexes that populateRecordList
        // and loadAttnList rely on.
        categoryLabels = new String[]{
                inOutLabel,
                restDayLabel,
                onLeaveLabel,
                noClockingLabel
        };
        TextView companyName = container.findViewById(R.id.tv_dadmin_company);
        companyName.setText(prefs.getString("companyname", ""));
        TextView overviewType = container.findViewById(R.id.tv_dadmin_type);
        overviewType.setText(overviewLabel + " (" + flexiLabel + ")");
        divisionText = container.findViewById(R.id.val_dadmin_division);
        divisionText.setText(allDivisionLabel);
        attnOverviewText = container.findViewById(R.id.val_dadmin_attnoverview);
        attnOverviewText.setText(todayLabel);
        offdayText = container.findViewById(R.id.tv_dashboard_offday);
        offdayLayout = container.findViewById(R.id.layout_dashboard_offday);
        offdayIcon = container.findViewById(R.id.img_dashboard_offday);

        // Hidden until a dashboard response arrives; applyDashboardResponse shows it again for a
        // working day.
        pieChart = container.findViewById(R.id.pcAttendance);
        pieChart.setVisibility(View.INVISIBLE);
        pieChart.setOnChartValueSelectedListener(this);
        loadingIndicator = container.findViewById(R.id.avi);
        orgLoadingIndicator= container.findViewById(R.id.avi_orgstruc);
        legendLayout = container.findViewById(R.id.fb_dadmin_legend);
        pieLayout = container.findViewById(R.id.ll_pcAttendance);
        // Initial month and year come from the device calendar; the pickers overwrite them.
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        selectedMonth = cal.get(Calendar.MONTH) + 1;
        selectedYear = cal.get(Calendar.YEAR);
        companyLogoView = container.findViewById(R.id.iv_companylogo);
        companyLogoProgress = container.findViewById(R.id.companylogo_pb);
        // Needs companyLogoView and companyLogoProgress, so it comes after both are found.
        loadCompanyLogo();



        searchLayout = container.findViewById(R.id.ll_search);
        attnSearchView = container.findViewById(R.id.sv_attn);
        attnSearchView.setQueryHint(langPrefs.getString("search", getResources().getString(R.string.search)));
        attnSearchView.setQuery("", false);
        attnSearchView.setIconified(false);
        attnSearchView.clearFocus();
        attnSearchView.setFocusable(false);

        // Closing clears the query; the leave category re-filters through the checkboxes so the
        // leave/working split stays, and the others filter the full list.
        attnSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchText = "";
                if(attnCategory == 2){
                    filterByCheckboxes(leaveCheckBox.isChecked(), workingCheckBox.isChecked());
                }
                else{
                    filterRecordList(searchText, attnRecords);
                }
                return false;
            }
        });


        attnSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(final String s2) {
                int searchSize = s2.length();
                final  String s = s2.replaceAll("^\\s+","");
                searchText = s;
                if(attnCategory == 2){
                    filterByCheckboxes(leaveCheckBox.isChecked(), workingCheckBox.isChecked());
                }
                else{
                    filterRecordList(s, attnRecords);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        noResultLayout = container.findViewById(R.id.ll_noresultfound);
        TextView noResultText = container.findViewById(R.id.tv_noresultfound);
        noResultText.setText(langPrefs.getString("noresultsfound", getResources().getString(R.string.noresultsfound)));

        holidayLayout = container.findViewById(R.id.ll_holiday);
        holidayTypeText = container.findViewById(R.id.tv_holidaytype);

        offdayFlexiText = container.findViewById(R.id.tv_dashboard_offday_flexi);
        offdayFlexiText.setText(flexiLabel);
        offdayFlexiText.setVisibility(View.VISIBLE);

        //NOW ORG STRUCTURE
        userListLayout = container.findViewById(R.id.ll_userlist);
        orgContentLayout = container.findViewById(R.id.ll_org_content);

        userListEmptyLayout = container.findViewById(R.id.ll_noresultfound_userlist);
        userListEmptyText = container.findViewById(R.id.tv_noresultfound_userlist);
        userListEmptyText.setText(langPrefs.getString("noresultsfound", getResources().getString(R.string.noresultsfound)));

        orgButton = container.findViewById(R.id.btn_org);
        orgIcon = container.findViewById(R.id.iv_btnorg);
        // Shows the org-structure tab and swaps the tab styles and icons; the tree itself is only
        // built by attnOrgButton.
        orgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pressed button style
                orgButton.setBackgroundResource(R.drawable.btn_left_pressed);
                orgButton.setTextColor(Color.parseColor("#1e78aa"));
                // normal button style
                userListButton.setBackgroundResource(R.drawable.btn_right_notselected);
                userListButton.setTextColor(context.getResources().getColor(R.color.text_light));

                userListLayout.setVisibility(View.GONE);
                orgContentLayout.setVisibility(View.VISIBLE);

                orgIcon.setImageResource(R.drawable.icn_orgchart_white);
                userIcon.setImageResource(R.drawable.icn_usertab);
            }
        });
        userListButton = container.findViewById(R.id.btn_userlist);
        userIcon = container.findViewById(R.id.iv_btnuserlist);
        // Shows the user tab and loads the first page only when nothing has been loaded yet.
        userListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // normal button style
                orgButton.setBackgroundResource(R.drawable.btn_left_notselected);
                orgButton.setTextColor(context.getResources().getColor(R.color.text_light));
                // pressed button style
                userListButton.setBackgroundResource(R.drawable.btn_right_pressed);
                userListButton.setTextColor(Color.parseColor("#1e78aa"));

                orgContentLayout.setVisibility(View.GONE);
                userListLayout.setVisibility(View.VISIBLE);

                orgIcon.setImageResource(R.drawable.icn_orgchart);
                userIcon.setImageResource(R.drawable.icn_usertab_white);

                if(loadedStaffList.size() == 0) {
                    setUserListLoading(true);
                    loadUserList();
                }
            }
        });

        userListView = container.findViewById(R.id.lv_userlist);
        userSearchView = container.findViewById(R.id.sv_userlist);
        userSearchView.setQueryHint(langPrefs.getString("search", getResources().getString(R.string.search)));
        userSearchView.setQuery("", false);
        userSearchView.setIconified(false);

        userSearchView.clearFocus();
        userSearchView.setFocusable(false);

        // Ignored while a request is in flight; otherwise it ends the search and restarts the
        // unfiltered list from offset 0 with a cleared adapter and no footer.
        userSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                if(userListLoading == false) {
                    userSearching = false;
                    loadedStaffList.clear();
                    displayedStaffList.clear();

                    lastUserId = "0";
                    if (staffAdapter != null) {
                        staffAdapter.clear();
                        staffAdapter.notifyDataSetChanged();
                    }

                    if (loadMoreFooter != null) {
                        userListView.removeFooterView(loadMoreFooter);
                    }
                    userListOffset = 0;
                    setUserListLoading(true);
                    loadUserList();
                }
                return false;
            }
        });


        userSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(final String s2) {
                if(userListLoading == false) {
                    if (s2.trim().length() > 0) {
                        final String s = s2.replaceAll("^\\s+", "");

                        final String s1 = s.replaceAll("\\s+$", "");
                        InputMethodManager inputManager = (InputMethodManager)
                                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(userSearchView.getApplicationWindowToken(), 0);
                        userSearchView.clearFocus();


                        userSearching = true;
                        searchName = s1;

                        loadedStaffList.clear();
                        displayedStaffList.clear();

                        lastUserId = "0";
                        if (staffAdapter != null) {
                            staffAdapter.clear();
                            staffAdapter.notifyDataSetChanged();
                        }
                        if (loadMoreFooter != null) {
                            userListView.removeFooterView(loadMoreFooter);
                        }
                        userListOffset = 0;
                        setUserListLoading(true);
                        loadUserList();
                    }
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });


        // Records the last visible position and total count on each scroll and checks for another
        // page only when the scroll state changes.
        userListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastVisible, totalItems, scrollState;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (userListView != null && userListView.getChildCount() > 0) {
                    boolean firstItemVisible = userListView.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = userListView.getChildAt(0).getTop() == 0;
                }

                lastVisible = firstVisibleItem + visibleItemCount;
                totalItems = totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                scrollState = i;
                checkLoadMore();
            }

            // load the next page once the list rests at its end
            private void checkLoadMore() {
                // A new page is requested only when the list comes to rest with its last row, the
                // footer included, on screen and paging is not finished. The offset grows when a
                // page arrives, giving 0, 150, 300 and so on.
                if (lastVisible == totalItems
                        && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && !noMoreUsers) {
                    // Runs without setting the loading indicator; loadUserList disables the list
                    // until the page returns.
                    loadUserList();
                }
            }
        });

        // Picking a staff member switches the dashboard to single-user mode for a 14-day window
        // ending on the server date.
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String pos = String.valueOf(position);
                // The footer row's position equals the adapter count, so a tap on it is ignored.
                if (position >= staffAdapter.getCount()) {
                    return;
                }
                StaffItem staffItem = (StaffItem)staffAdapter.getItem(position);
                String staffName = staffItem.userUid + " | " + staffItem.name;
                ((MainActivity)getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_menu);
                MainActivity.contentOptionButton.setVisibility(View.VISIBLE);
                ((MainActivity)getActivity()).refreshFragment(true);
                divisionText.setText(staffItem.name);
                selectUserLayout.setVisibility(View.GONE);
                dashboardLayout.setVisibility(View.VISIBLE);
                userListingIds = staffItem.userId;

                actionName = "GetFlexiSingleUser";

                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                String serverDate = prefs.getString("currentserverdate", "");
                try {
                    Date servDate = sdf2.parse(serverDate);
                    rangeStartCalendar = dateHelper.toCalendar(servDate);
                    rangeEndCalendar   = dateHelper.toCalendar(servDate);
                    // Moving back 13 days and counting both ends gives 14 days. Example: a server
                    // date of the 20th gives a range from the 7th to the 20th.
                    rangeStartCalendar.add(Calendar.DAY_OF_MONTH, -13);

                    dateFromText = String.valueOf(DateFormat.format("yyyy-MM-dd", rangeStartCalendar));
                    dateToText   = String.valueOf(DateFormat.format("yyyy-MM-dd", rangeEndCalendar));

                    attnOverviewText.setText(
                            dateHelper.getSlashDate(dateFromText, "yyyy-MM-dd", false)
                                    + " - " +
                                    dateHelper.getSlashDate(dateToText, "yyyy-MM-dd", false)
                    );
                    prefs.edit().putString("valAttnOverview_flexi", attnOverviewText.getText().toString()).apply();
                } catch (ParseException e) {
                    e.getLocalizedMessage();
                }

                // The division choice is cleared and the rights fall back to role or full-right
                // defaults, because the staff id in UserListing now narrows the request.
                selectedDivisionIds.clear();
                if (prefs.getBoolean("isfulldivisionright", false)) {
                    fullDivisionRight = true;
                } else {
                    fullDivisionRight = prefs.getBoolean("isfulldivisionright", false);
                }

                if (prefs.getBoolean("issystemrole", false)) {
                    roleDivisionIds = systemRoleIds;
                } else {
                    roleDivisionIds = "";
                }
                loadDashboard();
                // Saved after the reload starts; updatePieChart reads it on the redraw that
                // follows the response.
                prefs.edit().putString("valDivision_flexi", divisionText.getText().toString()).apply();
            }
        });

        // Org filter page for the user list; its Select stays disabled until the tree reports its
        // divisions.
        orgStructureLabel = langPrefs.getString("orgstructure", getResources().getString(R.string.orgstructure));
        orgStructureLayout = container.findViewById(R.id.v_orgstructure_page);
        orgStructureContainer = (ViewGroup) orgStructureLayout.findViewById(R.id.container);
        Button selectButton1 = (Button) orgStructureLayout.findViewById(R.id.btn_orgstruc_select);
        selectButton1.setText(langPrefs.getString("select", getResources().getString(R.string.btn_select)));
        selectButton1.setEnabled(false);

        attnOrgButton = container.findViewById(R.id.btn_attn_orgstructure);
        attnOrgButton.setText(orgStructureLabel);
        // Shows the org filter page and builds attnOrgStructure on first use; later opens only
        // restore the last checked ids.
        attnOrgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.edit().putBoolean("isaccesscontrol", true).apply();
                prefs.edit().putBoolean("isStaffContactViewChild", false).apply();
                prefs.edit().putBoolean("isgroupsupvclocking", false).apply();
                prefs.edit().putBoolean("isclockingremark", false).apply();
                prefs.edit().putBoolean("isfromstaffcontact", false).apply();
                prefs.edit().putBoolean("ismonitoring", false).apply();
                orgStructureLayout.setVisibility(View.VISIBLE);
                if(orgStructureDivisions.isEmpty()) {
                    attnOrgStructure = new DivisionTreeController(context, getActivity(), orgStructureContainer, new DivisionTreeController.DivisionCallback() {
                        @Override
                        public void onDivisionsLoaded(ArrayList<FiveFieldEntry> divisionList) {
                            orgStructureDivisions = divisionList;
                            selectButton1.setEnabled(true);

                        }
                        @Override
                        public void onLoadingChanged(Boolean loading) {
                            if (loading) {
                                setUserListLoading(true);
                            } else {
                                setUserListLoading(false);
                            }
                        }
                    });
                }
                else{
                    attnOrgStructure.setCheckedIds(orgSelectedIds);
                }
            }
        });

        // Like the dashboard's division Select, but id -1 always means all divisions and is never
        // added to the ids; the result narrows the user list through divisionIds and
        // orgSelectedIds, and the list restarts from offset 0.
        selectButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selectedDivisions = "";
                boolean ALL_Division = false;
                String divStruct = orgStructureLabel;
                orgSelectedNodes = attnOrgStructure.treeView.getSelectedNodes();
                OrgNode highestLevelSoFar = null;
                if(orgSelectedNodes.size() > 0) {
                    orgSelectedIds = new ArrayList<>();
                    for (int i = 0; i < orgSelectedNodes.size(); i++) {
                        OrgNode node = orgSelectedNodes.get(i);
                        if(node.getId() == -1) {
                            ALL_Division = true;
                            divStruct = orgStructureLabel;
                            selectedDivisions = "";
                            break;
                        }

                        if(node.getId() != -1) {
                            if (highestLevelSoFar == null) {
                                highestLevelSoFar = node;
                                divStruct = (orgSelectedNodes.size() == 1 ? findOrgStructureName(String.valueOf(highestLevelSoFar.getId())) : findOrgStructureName(String.valueOf(highestLevelSoFar.getId())) + ",...");
                            } else if (node.getLevel() < highestLevelSoFar.getLevel()) {
                                highestLevelSoFar = node;
                                divStruct = (orgSelectedNodes.size() == 1 ? findOrgStructureName(String.valueOf(highestLevelSoFar.getId())) : findOrgStructureName(String.valueOf(highestLevelSoFar.getId())) + ",...");
                            }
                        }
                        if(node.getId() != -1){
                            if (selectedDivisions.length() > 0) {
                                selectedDivisions += ",";
                            }
                            selectedDivisions += String.valueOf(node.getId());
                            orgSelectedIds.add(String.valueOf(node.getId()));
                        }
                    }
                }
                else{
                    orgSelectedIds.clear();
                }

                // For all divisions the list uses the role's ids, or none, with fullDivisionRight
                // taken from the preference.
                if(ALL_Division == true){
                    if (prefs.getBoolean("isfulldivisionright", false)) {
                        fullDivisionRight = true;
                    } else {
                        fullDivisionRight = prefs.getBoolean("isfulldivisionright", false);
                    }

                    if (prefs.getBoolean("issystemrole", false)) {
                        divisionIds = systemRoleIds;
                    } else {
                        divisionIds = "";
                    }
                }
                else {
                    fullDivisionRight = false;
                    divisionIds = selectedDivisions;
                }

                // The org button shows the chosen division's name, or its own label for all
                // divisions.
                attnOrgButton.setText(divStruct);
                loadedStaffList.clear();
                displayedStaffList.clear();

                lastUserId = "0";
                if (staffAdapter != null) {
                    staffAdapter.clear();
                    staffAdapter.notifyDataSetChanged();
                }
                if (loadMoreFooter != null) {
                    userListView.removeFooterView(loadMoreFooter);
                }
                userListOffset = 0;
                setUserListLoading(true);
                loadUserList();
                orgStructureLayout.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Maps each JSON row to a DashboardRecord: Name to detailOne, EmployeeID to detailTwo, UserID
     * to detailThree, last clocking fields to detailFour, detailFive and later fields, and leave
     * fields to detailSix to detailNine; a missing key leaves that field unset.
     */
    private ArrayList<DashboardRecord> parseDashboardRecords(JSONArray jsonArray) throws JSONException {
        ArrayList<DashboardRecord> recordList = new ArrayList<DashboardRecord>();
        for (int j = 0; j < jsonArray.length(); j++) {
            JSONObject jObj = jsonArray.getJSONObject(j);
            DashboardRecord dder = new DashboardRecord();
            if (jObj.has("EmployeeID")) {
                dder.detailTwo = jObj.getString("EmployeeID");
            }
            if (jObj.has("UserID")) {
                dder.detailThree = jObj.getString("UserID");
            }
            if (jObj.has("Name")) {
                dder.detailOne = jObj.getString("Name");
            }
            // detailFive is emptied when either total is missing, and a present LastClockingTime
            // overwrites it later in the loop.
            if (jObj.has("TotalWorkHour")) {
                dder.totalWorkHour = jObj.getString("TotalWorkHour");
            }else{
                dder.detailFive = "";
            }
            if (jObj.has("TotalOvertime")) {
                dder.totalOvertime = jObj.getString("TotalOvertime");
            }else{
                dder.detailFive = "";
            }

            if (jObj.has("LeaveType")) {
                dder.detailSix = jObj.getString("LeaveType");
            }
            if (jObj.has("LeaveHour")) {
                dder.detailSeven = jObj.getString("LeaveHour");
            }
            if (jObj.has("LeaveHourIn")) {
                dder.detailEight = jObj.getString("LeaveHourIn");
            }
            if (jObj.has("LeaveHourOut")) {
                dder.detailNine = jObj.getString("LeaveHourOut");
            }

            // The top-level IsRequireWork is read only when GlobalFlags.leaveApplicationsEnabled is
            // false. With the flag on, loadAttnList uses each leave application's own status
            // instead. The literal text "null" is stored as -1, and any other value must be an
            // integer or parseInt throws.
            if(jObj.has("IsRequireWork") && !GlobalFlags.leaveApplicationsEnabled) {
                if (jObj.getString("IsRequireWork").equals("null")) {
                    dder.level = -1;
                } else {
                    dder.level = Integer.parseInt(jObj.getString("IsRequireWork"));
                }
            }
            dder.attendanceDetails = new ArrayList<>();
            // Each application is packed into AttendanceDetail fields: LeaveType into startTime,
            // StartTime into endTime and EndTime into value. getString throws if a key is missing,
            // which aborts the whole parse.
            if(jObj.has("LeaveApplications")) {
                JSONArray ja2 = jObj.getJSONArray("LeaveApplications");
                for (int i = 0; i < ja2.length(); i++) {
                    JSONObject jo = ja2.getJSONObject(i);
                    AttendanceDetail la = new AttendanceDetail();
                    la.setStartTime(jo.getString("LeaveType"));
                    la.setEndTime(jo.getString("StartTime"));
                    la.setValue(jo.getString("EndTime"));
                    // The literal "null" becomes status -1; loadAttnList treats only status 0 as
                    // not requiring work.
                    if(jo.getString("IsRequireWork").equals("null")){
                        la.setStatus(-1);
                    }else {
                        la.setStatus(Integer.parseInt(jo.getString("IsRequireWork")));
                    }

                    dder.attendanceDetails.add(la);

                }
            }
            if (jObj.has("LastClockingDate")) {
                dder.detailFour = jObj.getString("LastClockingDate");
            }
            if (jObj.has("LastClockingTime")) {
                dder.detailFive = jObj.getString("LastClockingTime"); //time
            }
            if (jObj.has("LastClockingType")) {
                dder.detailTwelve = jObj.getString("LastClockingType");
            }
            if (jObj.has("LastClockingTitle")) {
                dder.detailThirteen = jObj.getString("LastClockingTitle");
            }
            if (jObj.has("Xlatitude")) {
                dder.detailFourteen = jObj.getString("Xlatitude");
            }
            if (jObj.has("Ylongitude")) {
                dder.detailFifteen = jObj.getString("Ylongitude");
            }

            if(jObj.has("Date")) {
                // The display form of the row's date is kept in ownerName.
                dder.ownerName = dateHelper.getSlashDate(jObj.getString("Date"), "yyyy-MM-dd", false);
            }
            // flag records dated today (device date)
            if(jObj.has("Date")){
                String tempDate = jObj.getString("Date");
                String today = prefs.getString("currentserverdate", "");

                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                Calendar cal = Calendar.getInstance();
                String tempToday = sdf2.format(cal.getTime());
                try {
                    Date date = sdf2.parse(tempToday);
                    cal.setTime(date);
                } catch (ParseException ex) {
                    ex.getLocalizedMessage();
                }

                // isToday compares the row's date with the device date, formatted as yyyy-MM-dd.
                if(tempDate.equalsIgnoreCase(tempToday)){
                    dder.isToday = true;
                }else{
                    dder.isToday = false;
                }
                String test = tempDate + " | " +  tempToday + " | " + dder.isToday;
            }
            recordList.add(dder);
        }
        return recordList;
    }

    /**
     * Requests one page of staff from the current offset; the list is disabled until a callback
     * runs, and the response appends rows, moves the offset and decides whether paging continues.
     */
    private void loadUserList() {
        userListLoading = true;
        userListView.setEnabled(false);

        String roleIds = divisionIds;
        // The old structure ("IsNewStructure" 0) sends no division rights; the new one sends
        // divisionIds only for system-role users.
        if (Integer.parseInt(prefs.getString("IsNewStructure", "1")) == 0) {//old structure
            roleIds = "";
        } else {
            if (prefs.getBoolean("issystemrole", false)) {
                roleIds = divisionIds;
            } else {
                roleIds = "";
            }
        }

        JSONObject json = new JSONObject();
        try {
            json.put("Username", prefs.getString("username", ""));
            json.put("MD5Password", prefs.getString("password", ""));
            json.put("Method", "2");

            json.put("FullRight", fullDivisionRight);

            json.put("DivisionRights", roleIds);
            // The name filter is sent only while a search is active, otherwise an empty string.
            if(userSearching) {
                json.put("SearchByName", searchName);
            }else{
                json.put("SearchByName", "");
            }
            json.put("SelectedUserUID", "");

            json.put("SortUserListing", "1");
            json.put("Limit", PAGE_SIZE_USERLIST+"");
            json.put("Offset", userListOffset);

            // List.toString gives "[3, 7]", so removing the brackets sends "3, 7" with a space
            // after each comma; with no org filter "0" is sent.
            if(orgSelectedIds.size() > 0) {
                divisionIdsText = orgSelectedIds.toString().replace("[","").replace("]","").trim();
                json.put("DivisionID", divisionIdsText);
            }else{
                json.put("DivisionID", "0");
            }

            final String link = json.toString();
            final String Url = "link = " + link;
            final String apiEndpoint = "AttendanceV2/GetUserList";
            apiClient.sendRequest(link, apiEndpoint, new ServerConnector.ResponseListener() {
                // isVisited makes this listener act on a response only once.
                boolean isVisited = false;

                @Override
                public void onResponse(String response) {
                    try {
                        if (!isVisited) {
                            // Element 0 carries LastUserId, and element 1 is the array of user
                            // rows for this page.
                            JSONArray jBlob = new JSONArray(response);
                            lastUserId = jBlob.getJSONObject(0).getString("LastUserId");

                            JSONArray jInfo = jBlob.getJSONArray(1);
                            // The offset moves one page for any non-empty array: 0 becomes 150,
                            // then 300.
                            if (jInfo.length() > 0) userListOffset += PAGE_SIZE_USERLIST;
                            for (int i = 0; i < jInfo.length(); i++) {
                                JSONObject json = jInfo.getJSONObject(i);
                                StaffItem item = new StaffItem();
                                // A row without a user id, or with the text "null", stops paging
                                // and gets the non-clickable end footer.
                                if (!json.getString("userid").equalsIgnoreCase("") && !json.getString("userid").equalsIgnoreCase("null")) {
                                    item.employeeId = json.getString("employeeID");
                                    item.userUid = json.getString("UserUID");
                                    item.userId = json.getString("userid");
                                    item.name = json.getString("name");
                                    item.divisionId = json.getString("DivisionID");
                                    item.timeZone = json.getString("TimeZone");
                                    item.gender = json.getString("Gender");
                                    item.photo = json.getString("Photo");
                                    item.clockInDate = json.getString("ClockInDate");
                                    // The date is reformatted only when present and not the text
                                    // "null".
                                    if (!(item.clockInDate.equalsIgnoreCase("null")) && !(item.clockInDate.isEmpty())) {
                                        item.clockInDate = dateHelper.getSlashDate(item.clockInDate, "yyyy-MM-dd", true);
                                    }
                                    item.clockInTime = json.getString("ClockInTime");
                                    if (!(item.clockInTime.equalsIgnoreCase("null")) && !(item.clockInTime.isEmpty())) {
                                        String[] temp = dateHelper.formatTime(json.getString("ClockInTime"), "HH:mm", false);
                                        item.clockInTime = temp[0];
                                        if (!temp[1].isEmpty()) {
                                            item.clockInTime += " " + temp[1];
                                        }
                                    }
                                    // When no "userid" is stored, rows are compared against "123"
                                    // instead.
                                    if(item.userId.equals(prefs.getString("userid", "123"))) {
                                        ownStaffList.add(item);
                                    }

                                    if(userListMode == 1){
                                        if(userFilterType == 0){
                                                if(item.userId.equals(prefs.getString("userid", "123"))) {
                                                    loadedStaffList.add(item);
                                                    displayedStaffList.add(item);
                                                }
                                        }else{
                                            loadedStaffList.add(item);
                                            displayedStaffList.add(item);
                                        }
                                    }else{
                                        loadedStaffList.add(item);
                                        displayedStaffList.add(item);
                                    }

                                    // Each accepted row removes the footer and adds a fresh one,
                                    // so after the loop exactly one loading footer sits at the
                                    // end.
                                    noMoreUsers = false;

                                    setUserListLoading(false);
                                    footerLoading = false;
                                    if (loadMoreFooter != null) {
                                        userListView.removeFooterView(loadMoreFooter);
                                    }
                                    loadMoreFooter = ((LayoutInflater) context.getSystemService(
                                            Context.LAYOUT_INFLATER_SERVICE)).inflate(
                                            R.layout.staff_loadmore_footer, null, false);
                                    footerProgress = (ProgressBar) loadMoreFooter.findViewById(R.id.pbfooter_staff);
                                    footerProgress.setVisibility(View.VISIBLE);

                                    footerTitleText = (TextView) loadMoreFooter.findViewById(R.id.tv_staff_pbtitlefooter);
                                    footerTitleText.setText(loadingLabel);

                                    userListView.addFooterView(loadMoreFooter);

                                    // The adapter is created on the first page and its items
                                    // replaced afterwards, so scroll position is kept across
                                    // pages.
                                    if (userListView.getAdapter() == null) {
                                        staffAdapter = new UserListAdapter2(context, displayedStaffList, userListSelectable);
                                        userListView.setAdapter(staffAdapter);
                                        staffAdapter.notifyDataSetChanged();
                                    } else {
                                        staffAdapter.setItems(displayedStaffList);
                                        staffAdapter.notifyDataSetChanged();
                                    }
                                    userListView.invalidateViews();

                                } else {
                                    noMoreUsers = true;
                                    if (loadMoreFooter != null) {
                                        userListView.removeFooterView(loadMoreFooter);
                                    }
                                    loadMoreFooter = ((LayoutInflater) context.getSystemService(
                                            Context.LAYOUT_INFLATER_SERVICE)).inflate(
                                            R.layout.userlist_footer, null, false);
                                    userListView.addFooterView(loadMoreFooter, null, false);
                                    setUserListLoading(false);
                                    footerLoading = false;
                                }
                            }

                            // A short page ends paging and removes the footer. Example: pages of
                            // 150 then 40 rows leave the offset at 300 and noMoreUsers true.
                            if (jInfo.length() < PAGE_SIZE_USERLIST) {
                                noMoreUsers = true;
                                setUserListLoading(false);
                                if (loadMoreFooter != null) {
                                    userListView.removeFooterView(loadMoreFooter);
                                }
                            }

                            // Swaps in the no-results view when nothing has been shown, such as
                            // after a search with no matches.
                            if (displayedStaffList.size() == 0) {
                                userListEmptyLayout.setVisibility(View.VISIBLE);
                                userListView.setVisibility(View.GONE);
                            } else {
                                userListEmptyLayout.setVisibility(View.GONE);
                                userListView.setVisibility(View.VISIBLE);
                            }
                            isVisited = true;
                        }
                    }catch (JSONException e)
                    {
                        String err = e.getMessage();
                        setUserListLoading(false);

                    }
                    // Runs after both success and JSON failure, so the list is usable again either
                    // way.
                    userListLoading = false;
                    userListView.setEnabled(true);
                }

                @Override
                public void onError(String errorMessage) {
                    userListLoading = false;
                    userListView.setEnabled(true);
                    setUserListLoading(false);
                    showApiError(errorMessage, apiEndpoint);
                }

                @Override
                public void onCancel() {
                    setUserListLoading(false);
                    userListLoading = false;
                    userListView.setEnabled(true);
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Parses dsAdminFlexiDashboard: AttendanceOverview[0] fills attnOverview and the Holiday array
     * fills the banner. The UI step is posted even when parsing fails, so the loading indicator is
     * hidden and the last overview is drawn again.
     */
    private void applyDashboardResponse(String response) {
        // Undoes the disabling done in loadDashboard's onResponse, so the header taps work again
        // once the data is applied.
        divisionText.setEnabled(true);
        attnOverviewText.setEnabled(true);
        if(getActivity() != null) {
            try {
                JSONObject json = new JSONObject(response).getJSONObject("dsAdminFlexiDashboard");

                JSONArray jsonArray = json.getJSONArray("AttendanceOverview");
                JSONObject obj = jsonArray.getJSONObject(0);

                // The two day flags are stored as text "True" or otherwise; getHighlightLevel on
                // the overview then decides the view: 0 shows the chart, 2 the rest-day panel, and
                // any other value the holiday panel.
                attnOverview.isPrimary          = obj.getString("isTodayHoliday").equalsIgnoreCase("True");
                attnOverview.isSecondary        = obj.getString("isTodayRestday").equalsIgnoreCase("True");

                // The centre number is the staff total in division-wide mode and the day total in
                // single-user mode.
                if (actionName.equals("GetFlexi")) {
                    attnOverview.cardLabel = obj.getString("TotalUser");
                } else {
                    attnOverview.cardLabel = obj.getString("TotalDays");
                }
                attnOverview.statusCode = obj.getString("TotalRestday");
                // Same order as categoryLabels, so entry i of the chart is category i.
                attnOverview.labelsList = new ArrayList<>();
                attnOverview.labelsList.add(obj.getString("TotalInOut"));
                attnOverview.labelsList.add(obj.getString("TotalRestday"));
                attnOverview.labelsList.add(obj.getString("TotalOnLeave"));
                attnOverview.labelsList.add(obj.getString("TotalAbsent"));

                // Each flag records whether its count is nonzero; slice and legend taps read them
                // and skip categories with no records.
                if(obj.getString("TotalInOut").equalsIgnoreCase("0")){
                    prefs.edit().putBoolean("flexiattn_normal", false).apply();
                }else{
                    prefs.edit().putBoolean("flexiattn_normal", true).apply();
                }

                if(obj.getString("TotalRestday").equalsIgnoreCase("0")){
                    prefs.edit().putBoolean("flexiattn_restday", false).apply();
                }else{
                    prefs.edit().putBoolean("flexiattn_restday", true).apply();
                }

                if(obj.getString("TotalOnLeave").equalsIgnoreCase("0")){
                    prefs.edit().putBoolean("flexiattn_onleave", false).apply();
                }else{
                    prefs.edit().putBoolean("flexiattn_onleave", true).apply();
                }

                if(obj.getString("TotalAbsent").equalsIgnoreCase("0")){
                    prefs.edit().putBoolean("flexiattn_absent", false).apply();
                }else{
                    prefs.edit().putBoolean("flexiattn_absent", true).apply();
                }

                String checkNormal = obj.getString("TotalInOut") + " | " + prefs.getBoolean("flexiattn_normal", false);
                String checkrestday = obj.getString("TotalRestday") + " | " + prefs.getBoolean("flexiattn_restday", false);
                String checkonleave = obj.getString("TotalOnLeave") + " | " + prefs.getBoolean("flexiattn_onleave", false);
                String checkabsent = obj.getString("TotalAbsent") + " | " + prefs.getBoolean("flexiattn_absent", false);

                //HOLIDAY
                JSONArray holidayArray = json.getJSONArray("Holiday");
                holidayRecords = new ArrayList<>();
                for (int i = 0; i < holidayArray.length(); i++) {
                    DashboardRecord rec = new DashboardRecord();
                    JSONObject holidayObj = holidayArray.getJSONObject(i);
                    rec.colorHex = holidayObj.getString("Name");
                    holidayRecords.add(rec);
                }

                // One holiday shows its name with a click that does nothing; more show the first
                // name with ",..." and a click that lists them all.
                if (holidayArray.length() > 0) {
                    holidayLayout.setVisibility(View.VISIBLE);
                    if (holidayArray.length() > 1) {
                        holidayTypeText.setText(holidayArray.getJSONObject(0).getString("Name") + ",...");
                        //on click display multiple holidays
                        holidayLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogHelper.showRecordListDialog(holidayLabel, holidayRecords, ClockingRemarkDialog.TYPE_NETWORK);
                            }
                        });
                    } else {
                        holidayTypeText.setText(
                                holidayArray.getJSONObject(0).getString("Name")
                        );

                        //single holiday: click does nothing
                        holidayLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                    }
                } else {
                    holidayLayout.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.getLocalizedMessage();
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.contentOptionButton.setClickable(true);
                    setMainLoading(false);
                    if (attnOverview.getHighlightLevel() == 0) {
                        legendLayout.setVisibility(View.VISIBLE);
                        offdayLayout.setVisibility(View.GONE);
                        pieChart.setVisibility(View.VISIBLE);
                        updatePieChart();
                    } else {
                        legendLayout.setVisibility(View.GONE);
                        offdayLayout.setVisibility(View.VISIBLE);
                        updateOffdayView();
                    }
                }
            });
        }
    }

    /**
     * Fills the display fields of every loaded record for the category, sets the toolbar title
     * with a count, switches to the list page and picks the adapter; an empty list returns early
     * and the dashboard stays visible.
     */
    private void populateRecordList(int index) {

        if (actionName.equalsIgnoreCase("GetFlexi")) {
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            searchLayout.setVisibility(View.GONE);
        }
        lvDashboardLayout.setVisibility(View.GONE);
        if (attnRecords.size() == 0) {
            return;
        }
        ArrayList<DashboardRecord> staffList = new ArrayList<DashboardRecord>();
        int staffCount = 0;
        for (int i = 0; i < attnRecords.size(); i++) {
            DashboardRecord dder = attnRecords.get(i);
            switch (index) {
                // Rest day (1) and absent (3) show the last clocking; the heading for that is
                // visible only in division-wide mode.
                case 1:
                    if (actionName.equalsIgnoreCase("GetFlexi")) {
                        lvDashboardLayout.setVisibility(View.VISIBLE);
                    }
                    dder.footerText  = dder.detailTwo;
                    dder.valueText   = dder.detailThree;
                    dder.unitText    = dder.detailOne;
                    if (!dder.detailFive.equals("null") && !dder.detailFive.isEmpty()) {
                        // Only a time of at most five characters such as "09:05" is reformatted; a
                        // value already made into "9:05 AM" is longer and is left alone, so a
                        // later pass keeps the same text.
                        if (dder.detailFive.length() <= 5) {
                            String[] temp = dateHelper.formatTime(dder.detailFive, "HH:mm", false);
                            dder.detailFive = "";
                            dder.detailFive = dder.detailFive + temp[0];
                            if (!temp[1].isEmpty()) {
                                dder.detailFive += " " + temp[1];
                            }
                        }

                        dder.lastUpdated = dder.detailFive;

                        String lastDate = dder.detailFour;
                        String currDate = prefs.getString("currentserverdate", "");
                        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                        Calendar cal = Calendar.getInstance();
                        try {
                            Date date = sdf2.parse(currDate);
                            cal.setTime(date);
                        } catch (ParseException ex) {
                            ex.getLocalizedMessage();
                        }
                        cal.add(Calendar.DAY_OF_MONTH, -1);
                        String yesterday = sdf2.format(cal.getTime());

                        // Today and Yesterday are measured from the stored server date here; any
                        // other day shows its slash date.
                        if (lastDate.equalsIgnoreCase(currDate)) {
                            dder.endDate = todayLabel;
                        } else if (lastDate.equalsIgnoreCase(yesterday)) {
                            dder.endDate = yesterdayLabel;
                        } else {
                            dder.endDate = dateHelper.getSlashDate(dder.detailFour, "yyyy-MM-dd", true);
                        }
                    } else {
                        dder.endDate     = "";
                        dder.lastUpdated = "";
                    }

                    // Date and time go on two lines through an HTML line break, which the adapter
                    // renders.
                    dder.iconName 	 = dder.endDate + "<br>" + dder.lastUpdated;
                    dder.chartType   = dder.detailTwelve;
                    dder.dataSource	 = dder.detailThirteen;
                    break;

                // Same as rest day: last clocking date and time for each absent record.
                case 3:
                    if (actionName.equalsIgnoreCase("GetFlexi")) {
                        lvDashboardLayout.setVisibility(View.VISIBLE);
                    }
                    dder.footerText  = dder.detailTwo;
                    dder.valueText   = dder.detailThree;
                    dder.unitText    = dder.detailOne;
                    if (!dder.detailFive.equals("null") && !dder.detailFive.isEmpty()) {
                        if (dder.detailFive.length() <= 5) {
                            String[] temp = dateHelper.formatTime(dder.detailFive, "HH:mm", false);
                            dder.detailFive = "";
                            dder.detailFive = dder.detailFive + temp[0];
                            if (!temp[1].isEmpty()) {
                                dder.detailFive += " " + temp[1];
                            }
                        }

                        dder.lastUpdated = dder.detailFive;

                        String lastDate = dder.detailFour;
                        String currDate = prefs.getString("currentserverdate", "");
                        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                        Calendar cal = Calendar.getInstance();
                        try {
                            Date date = sdf2.parse(currDate);
                            cal.setTime(date);
                        } catch (ParseException ex) {
                            ex.getLocalizedMessage();
                        }
                        cal.add(Calendar.DAY_OF_MONTH, -1);
                        String yesterday = sdf2.format(cal.getTime());

                        if (lastDate.equalsIgnoreCase(currDate)) {
                            dder.endDate = todayLabel;
                        } else if (lastDate.equalsIgnoreCase(yesterday)) {
                            dder.endDate = yesterdayLabel;
                        } else {
                            dder.endDate = dateHelper.getSlashDate(dder.detailFour, "yyyy-MM-dd", true);
                        }
                    } else {
                        dder.endDate     = "";
                        dder.lastUpdated = "";
                    }

                    dder.iconName 	 = dder.endDate + "<br>" + dder.lastUpdated;
                    dder.chartType   = dder.detailTwelve;
                    dder.dataSource	 = dder.detailThirteen;
                    break;

                case 2:
                    // On leave: name, ids and the leave text; the leave/working split is built
                    // afterwards in loadAttnList.
                    dder.footerText  = dder.detailTwo;
                    dder.valueText   = dder.detailThree;
                    dder.unitText    = dder.detailOne;
                    // With the flag on, every leave application gets the description "name\n(start
                    // - end)" with localized AM/PM, or just the name when either time is "null".
                    // With the flag off, a single leave type is shown, with its hour range when
                    // detailSeven (LeaveHour) is not "null".
                    if (GlobalFlags.leaveApplicationsEnabled) {
                        // With the flag on, each application's description goes into its remark
                        // field instead of the record's own fields.
                        if(dder.attendanceDetails.size() > 0) {
                            for (AttendanceDetail la : dder.attendanceDetails) {
                                if (!la.getEndTime().equals("null") && !la.getValue().equals("null")) {
                                    String[] temp = dateHelper.formatTime(la.getEndTime(), "HH:mm", false);
                                    String lickDesc = temp[0].trim();
                                    if (!temp[1].isEmpty()) {
                                        if (temp[1].equalsIgnoreCase("AM")) {
                                            lickDesc += " " + amLabel;
                                        } else if (temp[1].equalsIgnoreCase("PM")) {
                                            lickDesc += " " + pmLabel;
                                        }
                                    }
                                    lickDesc += " - ";
                                    String[] temp2 = dateHelper.formatTime(la.getValue(), "HH:mm", false);
                                    lickDesc += temp2[0].trim();
                                    if (!temp2[1].isEmpty()) {
                                        if (temp2[1].equalsIgnoreCase("AM")) {
                                            lickDesc += " " + amLabel;
                                        } else if (temp2[1].equalsIgnoreCase("PM")) {
                                            lickDesc += " " + pmLabel;
                                        }
                                    }
                                    la.setRemark(la.getStartTime() + "\n(" + lickDesc + ")");
                                } else {
                                    la.setRemark(la.getStartTime());
                                }
                            }
                        }
                    } else {
                        if(dder.detailSeven.equalsIgnoreCase("null")){
                            String lickDesc = "";
                            lickDesc = dder.detailSix;
                            // No hour range: only the leave type is shown.
                            dder.trendText   = lickDesc;
                            dder.iconName    = dder.trendText;
                        }else
                        {
                            String lickDesc = "";
                            String[] temp = dateHelper.formatTime(dder.detailEight, "HH:mm", false);
                            lickDesc = temp[0].trim();
                            if (!temp[1].isEmpty()) {
                                if (temp[1].equalsIgnoreCase("AM")) {
                                    lickDesc += " " + amLabel;
                                } else if (temp[1].equalsIgnoreCase("PM")) {
                                    lickDesc += " " + pmLabel;
                                }
                            }
                            lickDesc += " - ";
                            String[] temp2 = dateHelper.formatTime(dder.detailNine, "HH:mm", false);
                            lickDesc += temp2[0].trim();
                            if (!temp2[1].isEmpty()) {
                                if (temp2[1].equalsIgnoreCase("AM")) {
                                    lickDesc += " " + amLabel;
                                } else if (temp2[1].equalsIgnoreCase("PM")) {
                                    lickDesc += " " + pmLabel;
                                }
                            }
                            // detailSeven (LeaveHour) is replaced by the formatted range. Formatting reads
                            // detailEight and detailNine, so running this again gives the same
                            // text.
                            dder.detailSeven = lickDesc;
                            dder.trendText   = dder.detailSix + "\n(" + dder.detailSeven + ")";
                            dder.iconName    = dder.detailSix + "<br>(" + dder.detailSeven + ")";
                        }
                    }
                    break;

                // In/out: total work hours and total overtime on two lines.
                case 0:
                    dder.footerText  = dder.detailTwo;
                    dder.valueText   = dder.detailThree;
                    dder.unitText    = dder.detailOne;
                    dder.changeText  = dder.totalWorkHour;
                    dder.startDate   = dder.totalOvertime;
                    dder.iconName    = dder.totalWorkHour + "<br>" + dder.totalOvertime;
                    break;

                default:
                    dder.footerText  = dder.detailTwo;
                    dder.valueText   = dder.detailThree;
                    dder.unitText    = dder.detailOne;
                    dder.iconName    = "";
                    break;
            }

            // staffCount counts distinct people while staffList keeps every record. Example: one
            // person on three dates gives staffCount 1 and a list of 3.
            if(!containsStaff(staffList, dder)) {
                staffCount++;
            }
            staffList.add(dder);
        }

        // The category name is cut to 20 characters plus "...", and a count in small text is added
        // only when more than one record exists: distinct users in division-wide mode, records in
        // single-user mode.
        String fragmentTitle = categoryLabels[index];
        if (fragmentTitle.length() > 20) {
            fragmentTitle = fragmentTitle.substring(0, 20) + "...";
        }
        if (actionName.equalsIgnoreCase("GetFlexi")) {
            if (staffList.size() > 1) {
                fragmentTitle +=
                        " <small><small>(" + String.valueOf(staffCount) + " " + usersLabel + ")</small></small>";
            }
        }
        else {
            if (staffList.size() > 1) {
                fragmentTitle +=
                        " <small><small>(" + String.valueOf(staffList.size()) + ")</small></small>";
            }
        }
        ((MainActivity)getActivity()).contentTitleView.setText(TextUtils.concat(Html.fromHtml(fragmentTitle)));
        // Hides the option button and swaps the menu icon for back; handleBack reverses both.
        MainActivity.contentOptionButton.setVisibility(View.GONE);
        ((MainActivity)getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_back);
        ((MainActivity)getActivity()).refreshFragment(false);

        dashboardLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.VISIBLE);
        headerLayout.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);

        if(actionName.equalsIgnoreCase("GetFlexi")) {
            DashboardAdapter adapter = new DashboardAdapter(getActivity(), "Flexi", staffList, index);
            dashboardListView.setAdapter(adapter);

        }
        else
        {
            // Single-user lists use a grid adapter whose column count depends on the category: 9
            // for in/out, 5 for rest day and absent, 6 for leave.
            int columnCount;
            if (index == 0) {
                columnCount = 9;
            } else if (index == 1) {
                columnCount = 5;
            } else if (index == 2) {
                columnCount = 6;
            } else if (index == 3) {
                columnCount = 5;
            } else {
                columnCount = 6;
            }
            DashboardAdapter3 adapter = new DashboardAdapter3(getActivity(), staffList, columnCount);
            dashboardListView.setAdapter(adapter);
        }
        if (staffList.size() == 0) {
            noResultLayout.setVisibility(View.VISIBLE);
            leaveWorkingLayout.setVisibility(View.GONE);
            dashboardListView.setVisibility(View.GONE);
        } else {
            noResultLayout.setVisibility(View.GONE);
            dashboardListView.setVisibility(View.VISIBLE);
            if (attnType == "OnLeave") {
                leaveWorkingLayout.setVisibility(View.VISIBLE);
            } else {
                leaveWorkingLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Scales by the system display density and truncates. Example: 80 dp at density 2.0 gives 160
     * px, and at 1.5 gives 120 px.
     */
    private int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
    /**
     * Rebuilds the open list from the given records, keeping those that match the query and
     * refilling their display fields for attnCategory; an empty input only changes the views for
     * the leave category.
     */
    private void filterRecordList(String s, List<DashboardRecord> attnRecordFull) {
        if(attnRecordFull.size() == 0) {
            if (attnCategory == 2) {
                noResultLayout.setVisibility(View.VISIBLE);
                leaveWorkingLayout.setVisibility(View.VISIBLE);
                dashboardListView.setVisibility(View.GONE);
            }
        }
        else {
            ArrayList<DashboardRecord> staffList = new ArrayList<DashboardRecord>();
            for (int i = 0; i < attnRecordFull.size(); i++) {
                String test = attnRecordFull.get(i).detailThree + " | " + attnRecordFull.get(i).detailOne + " | " + s;
                // A blank query keeps every record; otherwise a record stays if its UserID
                // contains the query, case-sensitive, or its name contains it ignoring case.
                // Example: "ann" keeps "Joanne".
                if (!s.trim().isEmpty() && !(attnRecordFull.get(i).detailThree.contains(s)) && !(attnRecordFull.get(i).detailOne.toLowerCase(Locale.getDefault()).contains(s.toLowerCase(Locale.getDefault())))) {
                    continue;
                }
                DashboardRecord dder = attnRecordFull.get(i);
                switch (attnCategory) {
                    case 0:
                        dder.footerText = dder.detailTwo;
                        dder.valueText = dder.detailThree;
                        dder.unitText = dder.detailOne;
                        dder.changeText = dder.totalWorkHour;
                        dder.startDate = dder.totalOvertime;
                        dder.iconName = dder.changeText + "<br>" + dder.startDate;
                        break;

                    case 3:
                        dder.footerText = dder.detailTwo;
                        dder.valueText = dder.detailThree;
                        dder.unitText = dder.detailOne;
                        if (!dder.detailFive.equals("null") && !dder.detailFive.isEmpty()) {
                            if (dder.detailFive.length() <= 5) {
                                String[] temp = dateHelper.formatTime(dder.detailFive, "HH:mm", false);
                                dder.detailFive = "";
                                dder.detailFive = dder.detailFive + temp[0];
                                if (!temp[1].isEmpty()) {
                                    dder.detailFive += " " + temp[1];
                                }
                            }

                            dder.lastUpdated = dder.detailFive;

                            String lastDate = dder.detailFour;
                            String currDate = prefs.getString("currentserverdate", "");
                            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                            Calendar cal = Calendar.getInstance();
                            try {
                                Date date = sdf2.parse(currDate);
                                cal.setTime(date);
                            } catch (ParseException ex) {
                                ex.getLocalizedMessage();
                            }
                            cal.add(Calendar.DAY_OF_MONTH, -1);
                            String yesterday = sdf2.format(cal.getTime());

                            if (lastDate.equalsIgnoreCase(currDate)) {
                                dder.endDate = todayLabel;
                            } else if (lastDate.equalsIgnoreCase(yesterday)) {
                                dder.endDate = yesterdayLabel;
                            } else {
                                dder.endDate = dateHelper.getSlashDate(dder.detailFour, "yyyy-MM-dd", true);
                            }
                        } else {
                            dder.endDate = "";
                            dder.lastUpdated = "";
                        }

                        dder.iconName = dder.endDate + "<br>" + dder.lastUpdated;
                        break;

                    case 2:
                        dder.footerText = dder.detailTwo;
                        dder.valueText = dder.detailThree;
                        dder.unitText = dder.detailOne;
                        // Same leave formatting as populateRecordList, so a record shows the same
                        // text after filtering.
                        if (GlobalFlags.leaveApplicationsEnabled) {
                            if(dder.attendanceDetails.size() > 0) {
                                for (AttendanceDetail la : dder.attendanceDetails) {
                                    if (!la.getEndTime().equals("null") && !la.getValue().equals("null")) {
                                        String[] temp = dateHelper.formatTime(la.getEndTime(), "HH:mm", false);
                                        String lickDesc = temp[0].trim();
                                        if (!temp[1].isEmpty()) {
                                            if (temp[1].equalsIgnoreCase("AM")) {
                                                lickDesc += " " + amLabel;
                                            } else if (temp[1].equalsIgnoreCase("PM")) {
                                                lickDesc += " " + pmLabel;
                                            }
                                        }
                                        lickDesc += " - ";
                                        String[] temp2 = dateHelper.formatTime(la.getValue(), "HH:mm", false);
                                        lickDesc += temp2[0].trim();
                                        if (!temp2[1].isEmpty()) {
                                            if (temp2[1].equalsIgnoreCase("AM")) {
                                                lickDesc += " " + amLabel;
                                            } else if (temp2[1].equalsIgnoreCase("PM")) {
                                                lickDesc += " " + pmLabel;
                                            }
                                        }

                                        la.setRemark(la.getStartTime() + "\n(" + lickDesc + ")");
                                    } else {
                                        la.setRemark(la.getStartTime());
                                    }
                                }
                            }
                        } else {
                            if(dder.detailSeven.equalsIgnoreCase("null")){
                                String lickDesc = "";
                                lickDesc = dder.detailSix;
                                dder.trendText   = lickDesc;
                            }else
                            {
                                String lickDesc = "";
                                String[] temp = dateHelper.formatTime(dder.detailEight, "HH:mm", false);
                                lickDesc = temp[0].trim();
                                if (!temp[1].isEmpty()) {
                                    if (temp[1].equalsIgnoreCase("AM")) {
                                        lickDesc += " " + amLabel;
                                    } else if (temp[1].equalsIgnoreCase("PM")) {
                                        lickDesc += " " + pmLabel;
                                    }
                                }
                                lickDesc += " - ";
                                String[] temp2 = dateHelper.formatTime(dder.detailNine, "HH:mm", false);
                                lickDesc += temp2[0].trim();
                                if (!temp2[1].isEmpty()) {
                                    if (temp2[1].equalsIgnoreCase("AM")) {
                                        lickDesc += " " + amLabel;
                                    } else if (temp2[1].equalsIgnoreCase("PM")) {
                                        lickDesc += " " + pmLabel;
                                    }
                                }
                                dder.detailSeven = lickDesc;
                                dder.trendText   = dder.detailSix + "\n(" + dder.detailSeven + ")";
                                dder.iconName    = dder.trendText;
                            }

                        }
                        break;

                    default:
                        dder.footerText = dder.detailTwo;
                        dder.valueText = dder.detailThree;
                        dder.unitText = dder.detailOne;
                        dder.iconName = "";
                        break;
                }

                staffList.add(dder);
            }

            // For the absent category, the last-clocking heading is hidden when nothing matches
            // and shown again in division-wide mode when something does.
            if(attnCategory == 3){
                if(staffList.size() == 0){
                    lvDashboardLayout.setVisibility(View.GONE);
                } else if (actionName.equalsIgnoreCase("GetFlexi")) {
                    lvDashboardLayout.setVisibility(View.VISIBLE);
                }
            }

            dashboardLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);

                if(actionName.equalsIgnoreCase("GetFlexi")) {
                    DashboardAdapter adapter = new DashboardAdapter(getActivity(), "Flexi", staffList, attnCategory);
                    dashboardListView.setAdapter(adapter);
                }
                else
                {
                    // Column counts here are 7 for in/out and for any other unlisted category, 6
                    // for leave and 5 for absent.
                    int columnCount;
                    if (attnCategory == 0) {
                        columnCount = 7;
                    } else if (attnCategory == 2) {
                        columnCount = 6;
                    } else if (attnCategory == 3) {
                        columnCount = 5;
                    } else {
                        columnCount = 7;
                    }
                    DashboardAdapter3 adapter = new DashboardAdapter3(getActivity(), staffList, columnCount);
                    dashboardListView.setAdapter(adapter);
                }

            // For the leave category the checkboxes stay visible even with no matches, so the user
            // can change the split.
            if (staffList.size() == 0) {
                noResultLayout.setVisibility(View.VISIBLE);
                if (attnCategory == 2) {
                    leaveWorkingLayout.setVisibility(View.VISIBLE);
                }
                dashboardListView.setVisibility(View.GONE);
            } else {
                noResultLayout.setVisibility(View.GONE);
                dashboardListView.setVisibility(View.VISIBLE);
                if (attnCategory == 2) {
                    leaveWorkingLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    /**
     * Main dashboard spinner, shown during dashboard and category requests and hidden when a
     * response is applied.
     */
    private void setMainLoading(boolean b) {
        if (b) {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
        } else {
            loadingIndicator.setVisibility(View.GONE);
            loadingIndicator.hide();
        }
    }
    /**
     * Spinner of the picker page, shared by the user-list requests and both division trees'
     * loading callbacks.
     */
    private void setUserListLoading(boolean b) {
        if (b) {
            orgLoadingIndicator.setVisibility(View.VISIBLE);
            orgLoadingIndicator.show();
        } else {
            orgLoadingIndicator.setVisibility(View.GONE);
            orgLoadingIndicator.hide();
        }
    }


    /**
     * Sets up the chart, restores the header texts, builds one entry per category count, picks the
     * centre text and colours, then replaces the legend with clickable rows; slice taps and row
     * taps reach loadAttnList through the same category checks.
     */
    private void updatePieChart() {
        legendLayout.removeAllViews();
        // Percent values only in division-wide mode; single-user mode shows raw day counts.
        if(actionName.equalsIgnoreCase("GetFlexi")) {
            pieChart.setUsePercentValues(true);
        }
        else{
            pieChart.setUsePercentValues(false);
        }
        pieChart.setDescription("");    // empty description
        pieChart.setExtraOffsets(60, 45, 60, 45);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.TRANSPARENT);
        pieChart.setHoleRadius(55f);
        pieChart.setTransparentCircleRadius(55f);
        pieChart.setDrawCenterText(true);
        pieChart.setRotationAngle(270); // start at top
        pieChart.setRotationEnabled(false);
        pieChart.setHighlightPerTapEnabled(true);
        pieChart.setDrawSliceText(false);

        // Get values
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Integer> colors = new ArrayList<Integer>();
        // The header texts are restored from what the handlers saved, and fall back to All
        // divisions and Today when nothing was saved.
        String tempDiv = prefs.getString("valDivision_flexi", "");
        String tempOver = prefs.getString("valAttnOverview_flexi", "");

        if(tempDiv.isEmpty()){
            divisionText.setText(allDivisionLabel);
        }else {
            divisionText.setText(tempDiv);
        }

        if(tempOver.isEmpty()){
            attnOverviewText.setText(todayLabel);
        }else{
            attnOverviewText.setText(tempOver);
        }


        if (attnOverview != null) {
            // Each count string is parsed as a float, and a non-numeric value throws
            // NumberFormatException here; the entry's x index i is the category index read back on
            // a tap.
            int len = attnOverview.labelsList.size();
            for (int i = 0; i < len; i++) {
                float value = Float.parseFloat(attnOverview.labelsList.get(i));
                yVals1.add(new Entry(value, i));
                String test = String.valueOf(i) + " - " + attnOverview.labelsList.get(i);
                String test1 = "float - " + String.valueOf(Float.parseFloat(attnOverview.labelsList.get(i)));
            }

            for (int i = 0; i < categoryLabels.length; i++) {
                xVals.add(categoryLabels[i % categoryLabels.length]);
            }

            if(actionName.equalsIgnoreCase("GetFlexi")) {
                pieChart.setCenterText(buildFlexiCenterText(totalStaffLabel, attnOverview.cardLabel));
            }
            else{
                // parseInt of the day total; for English with exactly 1 the last character of
                // daysLabel is dropped, so "Days" becomes "Day".
                if (Integer.parseInt(attnOverview.cardLabel) == 1) {
                    if (prefs.getString("language", "en").equalsIgnoreCase("en")) {
                        // singular form: drop the trailing letter
                        pieChart.setCenterText(buildDayCenterText(daysLabel.substring(0, daysLabel.length() - 1), attnOverview.cardLabel));
                    } else {
                        pieChart.setCenterText(buildDayCenterText(daysLabel, attnOverview.cardLabel));
                    }
                }
                else {
                    pieChart.setCenterText(buildDayCenterText(daysLabel, attnOverview.cardLabel));
                }
            }

        } else {
            // Without an overview the chart gets five values in the range 12.5 to 112.5, and the
            // fifth label repeats the first because of the modulo.
            for (int i = 0; i < 5; i++) {
                float value = (float) (Math.random() * 100) + 12.5f;
                yVals1.add(new Entry(value, i));
            }

            // Get labels
            for (int i = 0; i < 5; i++) {
                xVals.add(categoryLabels[i % categoryLabels.length]);
            }
        }

        // Color of chart
        colors.add(getResources().getColor(R.color.dashboard_green));
        // Colours follow entry order: green for in/out, blue for rest day, dark blue for leave and
        // pink for no clocking.
        colors.add(getResources().getColor(R.color.dashboard_blue));
        colors.add(getResources().getColor(R.color.dashboard_dark_blue));
        colors.add(getResources().getColor(R.color.dashboard_pink));

        // Populate chart
        PieDataSet dataSet = new PieDataSet(yVals1, " ");
        // A 1-pixel gap between slices, and a highlighted slice moves out by 5 pixels.
        dataSet.setSliceSpace(1f);
        dataSet.setSelectionShift(5f);
        dataSet.setColors(colors);

        // PieData takes the labels as x values; the legend reads them back and the legend rows
        // match them to categories.
        ChartData<IPieDataSet> data = new PieData(xVals, dataSet);
        if(actionName.equalsIgnoreCase("GetFlexi")){
            data.setValueFormatter(new PercentFormatter());
        }
        data.setValueTextSize(11f);
        data.setDrawValues(true);
        data.setValueTextColor(Color.WHITE);

        pieChart.setData(data);

        // Clears any highlight left from the previous data so no slice starts selected.
        pieChart.highlightValues(null);

        pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        // Load the legend
        final Legend legend = pieChart.getLegend();
        // The built-in legend is hidden, but its colours and labels are still read to build the
        // custom rows below.
        legend.setEnabled(false);
        int[] legendColors = legend.getColors();
        // One row per legend entry except the last, each with a 35×35 colour square and the label
        // text.
        for (int i = 0; i < legend.getColors().length - 1; i++) {
            LinearLayout.LayoutParams legendParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout innerLayout = new LinearLayout(context);
            innerLayout.setPadding(0, 0, 0, 10);
            innerLayout.setOrientation(LinearLayout.HORIZONTAL);
            innerLayout.setGravity(Gravity.CENTER);
            innerLayout.setLayoutParams(legendParams);

            LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(35, 35);
            indicatorParams.setMargins(25, 0, 20, 0);
            LinearLayout indicatorLayout = new LinearLayout(context);
            indicatorLayout.setLayoutParams(indicatorParams);

            indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
            indicatorLayout.setBackgroundColor(legendColors[i]);
            innerLayout.addView(indicatorLayout);

            final TextView title = new TextView(context);
            title.setTextColor(Color.BLACK);
            title.setText(legend.getLabel(i));
            final int finalI = i;
            // The row's label text is mapped back to a category; an unknown label does nothing,
            // and with duplicate texts the first match wins.
            innerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index;
                    String tempLabel = legend.getLabel(finalI);
                    if (tempLabel.equalsIgnoreCase(inOutLabel)) {
                        index = 0;
                    } else if (tempLabel.equalsIgnoreCase(restDayLabel)) {
                        index = 1;
                    } else if (tempLabel.equalsIgnoreCase(onLeaveLabel)) {
                        index = 2;
                    } else if (tempLabel.equalsIgnoreCase(noClockingLabel)) {
                        index = 3;
                    } else {
                        return;
                    }

                    attnCategory = index;

                    // A flag not yet stored counts as true, so taps still load before the first
                    // response has saved the flags.
                    boolean isNormal = prefs.getBoolean("flexiattn_normal", true);
                    boolean isRestday = prefs.getBoolean("flexiattn_restday", true);
                    boolean isOnLeave = prefs.getBoolean("flexiattn_onleave", true);
                    boolean isAbsent = prefs.getBoolean("flexiattn_absent", true);

                    if((attnCategory == 0 && isNormal) || (attnCategory == 1 && isRestday) || (attnCategory == 2 && isOnLeave) || (attnCategory == 3 && isAbsent)){
                        loadAttnList();
                    }

                }
            });
            innerLayout.addView(title);

            legendLayout.addView(innerLayout);

            // The bottom margin is a tenth of the legend's height at that moment, which is 0
            // before the legend has been laid out; the chart is removed and re-added to pieLayout
            // on every row.
            LinearLayout.LayoutParams picChartLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            picChartLayout.setMargins(0, 0, 0, (legendLayout.getHeight() / 10));

            pieLayout.removeAllViews();
            pieLayout.addView(pieChart, picChartLayout);
        }
    }

    /**
     * Fills the off-day panel shown instead of the chart: the rest-day icon opens the rest-day
     * list, and a holiday shows its message with no click action.
     */
    private void updateOffdayView() {
        // Clears the listener first so a holiday does not keep the rest-day click from an earlier
        // response.
        offdayIcon.setOnClickListener(null);
        // rest day
        if (attnOverview.getHighlightLevel() == 2) {
            // Rest-day panel; its icon opens category 1 without checking the flexiattn_restday
            // flag.
            offdayIcon.setImageResource(R.drawable.dashboard_restday);
            String tempText;

            offdayIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    attnCategory = 1;
                    loadAttnList();
                }
            });

            tempText = companyRestDayMessage;
            offdayText.setText(tempText);
            String lang = prefs.getString("language", "en");
            RelativeLayout.LayoutParams offdayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            offdayParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Arabic and Persian get a 10 dp end margin instead of 40 dp, and the top margin is 20
            // dp when the holiday banner is visible and 35 dp when it is not.
            if(!lang.equalsIgnoreCase("ar") && !lang.equalsIgnoreCase("fa")) {
                if(holidayLayout.getVisibility() == View.VISIBLE) {
                    offdayParams.setMargins(dpToPx(80), dpToPx(20), dpToPx(40), 0);
                }else
                {
                    offdayParams.setMargins(dpToPx(80), dpToPx(35), dpToPx(40), 0);
                }
            }else {
                if(holidayLayout.getVisibility() == View.VISIBLE) {
                    offdayParams.setMargins(dpToPx(80), dpToPx(20), dpToPx(10), 0);
                }else{
                    offdayParams.setMargins(dpToPx(80), dpToPx(35), dpToPx(10), 0);
                }
            }
            offdayFlexiText.setLayoutParams(offdayParams);

        } else {
            offdayIcon.setImageResource(R.drawable.dashboard_holiday);
            String tempText = "";
            tempText = companyHolidayMessage;
            offdayText.setText(tempText);
            RelativeLayout.LayoutParams offdayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            offdayParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            offdayParams.setMargins(dpToPx(80), dpToPx(20), dpToPx(80), 0);
            offdayFlexiText.setLayoutParams(offdayParams);
        }
    }

    /**
     * First step of the custom range: it has no cancel button, and Next stores the start, works
     * out the end picker's bounds and opens it; backing out of the dialog only restores the
     * English default locale.
     */
    private void showRangeStartPicker() {
        Locale.setDefault(new Locale(dateHelper.getLanguageCode()));
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.DateTimePickerLightBlue)
                .create();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.new_dialog_datepicker, null);
        Button btnSelect = (Button) dialogView.findViewById(R.id.btnPositive);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btnNegative);
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.GONE);
        dialog.setView(dialogView);
        btnSelect.setText(langPrefs.getString("next", context.getResources().getString(R.string.next)));
        tvTitle.setText(startDateLabel);
        DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
        datePicker.setCalendarViewShown(false);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            datePicker.setFirstDayOfWeek(dateHelper.getWeekStartIndex(Calendar.SUNDAY));
        }
        // Restrict min/max date
        datePicker.setMinDate(minDateMillis);
        datePicker.setMaxDate(maxDateMillis);

        if (hasPickedStartDate) {
            // Otherwise it opens on the current range start; dateFromText has a one-based month,
            // so 1 is subtracted for the picker.
            datePicker.updateDate(pickedStartYear, pickedStartMonth, pickedStartDay);
        } else {
            String[] parts = dateFromText.split("-");
            datePicker.updateDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        }
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Locale.setDefault(new Locale("en"));

                hasPickedStartDate = true;
                pickedStartYear = datePicker.getYear();
                pickedStartMonth = datePicker.getMonth();
                pickedStartDay = datePicker.getDayOfMonth();
                selectedYear = datePicker.getYear();
                selectedMonth = datePicker.getMonth() + 1;
                dayText = String.valueOf(datePicker.getDayOfMonth());
                // pickedStartDate is unpadded, such as "...-3-5"; SimpleDateFormat still parses
                // single-digit month and day fields with the yyyy-MM-dd pattern.
                pickedStartDate = selectedYear + "-" + selectedMonth + "-" + dayText;

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date = sdf.parse(pickedStartDate);
                    long millis = date.getTime();
                    rangeMinMillis = millis;

                    // end date at most 13 days after the start, capped at the max date
                    if ((millis + 1123200000L) > maxDateMillis) {
                        // 1,123,200,000 ms is 13 × 86,400,000, so the end can be at most 13 days
                        // after the start, or the server date if that is earlier. Example: a start
                        // on the 1st allows ends up to the 14th.
                        rangeMaxMillis = maxDateMillis;
                    } else {
                        rangeMaxMillis = (millis + 1123200000L);
                    }
                    Calendar nowCal2 = Calendar.getInstance();
                    nowCal2.setTimeInMillis(rangeMaxMillis);
                    pickedEndYear = nowCal2.get(Calendar.YEAR);
                    pickedEndMonth = nowCal2.get(Calendar.MONTH);
                    pickedEndDay = nowCal2.get(Calendar.DAY_OF_MONTH);
                    // Built with Calendar's zero-based month, which showRangeEndPicker passes to
                    // the picker as is.
                    pickedEndDate = pickedEndYear + "-" + pickedEndMonth + "-" + pickedEndDay;
                    showRangeEndPicker();

                } catch (ParseException ex) {
                    ex.getLocalizedMessage();
                }

            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                lp.copyFrom(window.getAttributes());
                View view = window.findViewById(R.id.date_picker);
                lp.width = view.getWidth();
                window.setAttributes(lp);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Locale.setDefault(new Locale("en"));
            }
        });
        dialog.show();
        int width = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.90);
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Second step of the custom range: the picker is bounded by the start and rangeMaxMillis, and
     * Select sets both range strings, updates the header and reloads.
     */
    private void showRangeEndPicker() {
        Locale.setDefault(new Locale(dateHelper.getLanguageCode()));
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.DateTimePickerLightBlue)
                .create();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.new_dialog_datepicker, null);
        Button btnSelect = (Button) dialogView.findViewById(R.id.btnPositive);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btnNegative);
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        dialog.setView(dialogView);
        btnSelect.setText(selectLabel);
        btnCancel.setText(cancelLabel);
        tvTitle.setText(endDateLabel);
        DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
        datePicker.setCalendarViewShown(false);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            datePicker.setFirstDayOfWeek(dateHelper.getWeekStartIndex(Calendar.SUNDAY));
        }
        // Restrict min/max date
        datePicker.setMinDate(rangeMinMillis);
        datePicker.setMaxDate(rangeMaxMillis);

        if (hasPickedEndDate) {
            datePicker.updateDate(pickedEndYear, pickedEndMonth, pickedEndDay);
        } else {
            // month part is already zero-based here
            String[] parts = pickedEndDate.split("-");
            // The month part is passed straight to updateDate, which also counts months from 0.
            datePicker.updateDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        }
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Locale.setDefault(new Locale("en"));

                hasPickedEndDate = true;
                pickedEndYear = datePicker.getYear();
                pickedEndMonth = datePicker.getMonth();
                pickedEndDay = datePicker.getDayOfMonth();
                selectedYear = datePicker.getYear();
                selectedMonth = datePicker.getMonth() + 1;
                dayText = String.valueOf(datePicker.getDayOfMonth());
                pickedEndDate = selectedYear + "-" + selectedMonth + "-" + dayText;

                // The range goes out unpadded, in the same year-month-day order as the picked
                // strings.
                dateFromText = pickedStartDate;
                dateToText = pickedEndDate;

                attnOverviewText.setText(
                        dateHelper.getSlashDate(dateFromText, "yyyy-MM-dd", false)
                                + " - " +
                                dateHelper.getSlashDate(dateToText, "yyyy-MM-dd", false)
                );
                prefs.edit().putString("valAttnOverview_flexi", attnOverviewText.getText().toString()).apply();
                loadDashboard();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Locale.setDefault(new Locale("en"));
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                lp.copyFrom(window.getAttributes());
                View view = window.findViewById(R.id.date_picker);
                lp.width = view.getWidth();
                window.setAttributes(lp);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Locale.setDefault(new Locale("en"));
            }
        });
        dialog.show();
        int width = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.90);
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Hides the chart and legend, blocks the option button and shows the spinner, then posts the
     * dashboard request built from the shared selection fields.
     */
    public void loadDashboard() {
        legendLayout.setVisibility(View.INVISIBLE);
        MainActivity.contentOptionButton.setClickable(false);
        setMainLoading(true);
        pieChart.setVisibility(View.GONE);
        String roleIDs = "";
        // The old structure always asks with full rights and no division ids; the new one sends
        // roleDivisionIds only for system-role users.
        if (Integer.parseInt(prefs.getString("IsNewStructure", "1")) == 0)//old structure
        {
            fullDivisionRight = true;
            roleIDs = "";
        } else {
            if (prefs.getBoolean("issystemrole", false)) {
                roleIDs = roleDivisionIds;
            } else {
                roleIDs = "";
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("Action", actionName);
            json.put("Username", username);
            json.put("MD5Password", password);
            // Date is always sent, even when empty; DateFrom and DateTo are added only in
            // single-user mode.
            json.put("Date", selectedDate);

            if (actionName.equalsIgnoreCase("GetFlexiSingleUser")) {
                json.put("DateFrom", dateFromText);
                json.put("DateTo", dateToText);
            }
            json.put("IsFullDivisionRight", fullDivisionRight);
            json.put("DivisionRight", roleIDs);
            json.put("AttendanceType", "");
            json.put("AppVersion", prefs.getString("appversion", ""));
            json.put("UserListing", userListingIds);

            final String link = json.toString();
            final String apiEndpoint = "DashboardV2/GetAdminDashboard";
            apiClient.sendRequest(link, apiEndpoint, new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // The header taps stay disabled until applyDashboardResponse runs, so no
                    // second selection starts while a response is being processed.
                    divisionText.setEnabled(false);
                    attnOverviewText.setEnabled(false);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat sdf_year = new SimpleDateFormat("yyyy");
                    try {
                        Calendar cal = Calendar.getInstance(Locale.getDefault());
                        // Parsing the year alone gives midnight on January 1 of the device's
                        // current year in the default time zone.
                        Date date = sdf_year.parse(String.valueOf(cal.get(Calendar.YEAR)));
                        yearStartMillis = date.getTime();

                        // earliest selectable date: start of the previous year
                        if (((cal.get(Calendar.YEAR) - 1) % 4) == 0) {
                            // Stepping back a whole year lands on January 1 of the previous year:
                            // 366 days when that year is divisible by four, 365 otherwise.
                            minDateMillis = yearStartMillis - leapYearMillis;
                        } else {
                            minDateMillis = yearStartMillis - yearMillis;
                        }
                        String serverdate = prefs.getString("currentserverdate", "");
                        Date today = sdf2.parse(serverdate);
                        // The latest selectable date is the stored server date; if it cannot be
                        // parsed, the response is not applied and the spinner stays visible.
                        maxDateMillis = today.getTime();
                        applyDashboardResponse(response);
                    } catch (ParseException ex) {
                        ex.getLocalizedMessage();
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    showApiError(errorMessage, apiEndpoint);
                }

                @Override
                public void onCancel() {
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Requests the staff records of one category with the current action, rights and dates; the
     * response holds dsAdminFlexiUserList with an array named after the category, which is parsed
     * and shown, with an extra leave/working split for leave.
     */
    public void loadAttnList() {
        attnType = "";
        setMainLoading(true);
        String roleIDs = "";
        if (Integer.parseInt(prefs.getString("IsNewStructure", "1")) == 0)//old structure
        {
            fullDivisionRight = true;
            roleIDs = "";
        } else {
            if (prefs.getBoolean("issystemrole", false)) {
                roleIDs = roleDivisionIds;
            } else {
                roleIDs = "";
            }
        }


        if (attnCategory == 0) {
                attnType = "InOut";
        } else if (attnCategory == 1) {
                attnType = "Restday";
        } else if (attnCategory == 2) {
            attnType = "OnLeave";
        } else if (attnCategory == 3) {
            attnType = "Absent";
        }

        JSONObject json = new JSONObject();
        ClockingHelper clockingHelper = new ClockingHelper(getActivity());
        try {
            json.put("Action", actionName);
            json.put("Username", username);
            json.put("MD5Password", password);
            // With Today in the header, selectedDate is sent; otherwise the stored picked date is
            // sent, and in single-user mode the range fields are added as well.
            if(attnOverviewText.getText().toString().equalsIgnoreCase(todayLabel)){
                json.put("Date", selectedDate);
            }else{
                String date = prefs.getString("flexidashboardselecteddate", "");
                json.put("Date", date);
            }

            if (actionName.equalsIgnoreCase("GetFlexiSingleUser")) {
                json.put("DateFrom", dateFromText);
                json.put("DateTo", dateToText);
            }
            json.put("UserListing", userListingIds);
            json.put("IsFullDivisionRight", fullDivisionRight);
            json.put("DivisionRight", roleIDs);
            json.put("AttendanceType", attnType);
            json.put("AppVersion", prefs.getString("appversion", ""));
            final String link = json.toString();



            final String apiEndpoint = "DashboardV2/GetAdminDashboard";

            String linklink = link.toString();
            if (linklink.length() > 4000) {
                String lengthText = "sb.length = " + linklink.length();
                int chunkCount = linklink.length() / 4000;
                for (int i = 0; i <= chunkCount; i++) {
                    int max = 4000 * (i + 1);
                    if (max >= linklink.length()) {
                        linklink.substring(4000 * i);
                    } else {
                        linklink.substring(4000 * i, max);
                    }
                }
            } else {
                linklink.toString();
            }

            apiClient.sendRequest(link, apiEndpoint, new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    setMainLoading(false);
                    try {
                        JSONObject json = new JSONObject(response).getJSONObject("dsAdminFlexiUserList");
                        if(attnCategory == 0) {
                            attnRecords = parseDashboardRecords(json.getJSONArray("InOut"));
                            populateRecordList(attnCategory);
                        } else if(attnCategory == 1) {
                            attnRecords = parseDashboardRecords(json.getJSONArray("Restday"));
                            populateRecordList(attnCategory);

                        } else if(attnCategory == 2) {
                            if(!leaveCheckBox.isChecked()){
                                // performClick also runs the click listener, so the list is
                                // re-filtered with the lists from the previous load before they
                                // are replaced below.
                                leaveCheckBox.performClick();
                            }
                            if(!workingCheckBox.isChecked()){
                                workingCheckBox.performClick();
                            }
                            noWorkRecords = new ArrayList<>();
                            workRecords = new ArrayList<>();
                            attnRecords = parseDashboardRecords(json.getJSONArray("OnLeave"));
                            // The full leave list is shown first; the split and the counts below
                            // only change the checkbox labels until a box is tapped.
                            populateRecordList(attnCategory);
                            int noWorkCount = 0, workCount = 0;

                            if(GlobalFlags.leaveApplicationsEnabled) {
                                // split each record's leave applications by whether work is required
                                for (DashboardRecord der : attnRecords) {
                                    // Each record's applications are split by status: status 0
                                    // goes to the leave copy and any other status to the working
                                    // copy. A record with both appears in both lists and is
                                    // counted once in each.
                                    List<AttendanceDetail> LateRecord = new ArrayList<>(),
                                            OTRecord = new ArrayList<>();
                                    boolean isAdded1 = false;
                                    boolean isAdded2 = false;
                                    for (AttendanceDetail la : der.attendanceDetails) {
                                        if (la.getStatus() == 0) {
                                            if (!isAdded1) {
                                                ++noWorkCount;
                                                isAdded1 = true;
                                            }
                                            LateRecord.add(la);
                                        } else {
                                            if (!isAdded2) {
                                                ++workCount;
                                                isAdded2 = true;
                                            }
                                            OTRecord.add(la);
                                        }
                                    }

                                    if (LateRecord.size() > 0) {
                                        DashboardRecord leaveData = new DashboardRecord(der);
                                        leaveData.attendanceDetails = new ArrayList<AttendanceDetail>(LateRecord);
                                        noWorkRecords.add(leaveData);
                                    }

                                    if (OTRecord.size() > 0) {
                                        DashboardRecord otData = new DashboardRecord(der);
                                        otData.attendanceDetails = new ArrayList<AttendanceDetail>(OTRecord);
                                        workRecords.add(otData);
                                    }
                                }
                            }else{
                                // Without the flag, level (IsRequireWork) decides for the whole record. 0
                                // goes to leave. Anything else, including -1 set from a "null"
                                // value, goes to working.
                                for (DashboardRecord dder:attnRecords) {
                                    // Level 0 goes to leave, and anything else, including -1 from
                                    // a "null" value, goes to working.
                                    if(dder.level == 0){
                                        ++noWorkCount;
                                        noWorkRecords.add(dder);
                                    }else{
                                        ++workCount;
                                        workRecords.add(dder);
                                    }
                                }
                            }

                            // A nonzero count is added in brackets, such as "Leave (3)"; with zero
                            // the plain label is shown.
                            if(noWorkCount > 0){
                                String tempLabel = leaveLabelText.toString();
                                leaveCountText.setText(tempLabel + " (" + noWorkCount + ")");
                            }else{
                                leaveCountText.setText(leaveLabelText);
                            }

                            if(workCount > 0){
                                workingCountText.setText(workingLabel + " (" + workCount + ")");
                            }else{
                                workingCountText.setText(workingLabel);
                            }

                        }
                        else if(attnCategory == 3) {
                            attnRecords = parseDashboardRecords(json.getJSONArray("Absent"));
                            populateRecordList(attnCategory);

                        }

                        // filteredRecords points at the same list as attnRecords until
                        // filterByCheckboxes makes a copy.
                        filteredRecords = attnRecords;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    showApiError(errorMessage, apiEndpoint);
                }

                @Override
                public void onCancel() {
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * The tapped slice's x index is the category, and loadAttnList runs only when that category's
     * last count was nonzero, or when no flag has been stored yet.
     */
    @Override
    public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
        if (entry == null) return;
        attnCategory = entry.getXIndex();
        boolean isNormal = prefs.getBoolean("flexiattn_normal", true);
        boolean isRestday = prefs.getBoolean("flexiattn_restday", true);
        boolean isOnLeave = prefs.getBoolean("flexiattn_onleave", true);
        boolean isAbsent = prefs.getBoolean("flexiattn_absent", true);

        int tempCategory = entry.getXIndex();

        if((tempCategory == 0 && isNormal) || (tempCategory == 1 && isRestday) || (tempCategory == 2 && isOnLeave) || (tempCategory == 3 && isAbsent)){
            loadAttnList();
        }
    }

    /**
     * Clears the chart data before reloading, so nothing old is drawn while the request is in
     * flight.
     */
    public  void refreshDashboard(){
        pieChart.setData(null);
        loadDashboard();
    }

    /**
     * Picks the source list: leave only, working only, both (the full list) or neither (an empty
     * list), then applies the current search text through filterRecordList.
     */
    public void filterByCheckboxes(final boolean checkLeave, final boolean checkWorking){
        if(checkLeave==true && checkWorking==false){
            filteredRecords = new ArrayList<DashboardRecord>(noWorkRecords);
        }
        else if(checkWorking==true && checkLeave==false){
            filteredRecords = new ArrayList<DashboardRecord>(workRecords);
        }
        else if(checkWorking==true && checkLeave==true){
            filteredRecords = new ArrayList<DashboardRecord>(attnRecords);
        }
        else{
            // new list, so attnRecords is never cleared through an alias
            filteredRecords = new ArrayList<DashboardRecord>();
        }

        filterRecordList(searchText, filteredRecords);
    }

    /**
     * The text "null" for the company photo shows the bundled logo with side padding chosen by
     * screen density; any other value shows the spinner and loads the image from that address.
     */
    public void loadCompanyLogo() {
        prefs.getString("commpanyphoto", "");
        if (prefs.getString("commpanyphoto", "").equalsIgnoreCase("null")) {
            companyLogoView.setImageResource(R.drawable.logo);
            companyLogoProgress.setVisibility(View.GONE);
            // side padding of the default logo by screen density
            double density = context.getResources().getDisplayMetrics().density;
            // 200 px is used unless the density matches exactly. Example: density 2.0 gives 100 px
            // per side and 0.75 gives 38.
            int padding = 200;
            if (density == 0.75) {
                padding = 38;
            } else if (context.getResources().getDisplayMetrics().density == 1.0) {
                padding = 50;
            } else if (context.getResources().getDisplayMetrics().density == 1.5) {
                padding = 75;
            } else if (context.getResources().getDisplayMetrics().density == 2.0) {
                padding = 100;
            } else if (context.getResources().getDisplayMetrics().density == 3.0) {
                padding = 150;
            }
            companyLogoView.setPadding(padding, 0, padding, 0);
        } else {
            companyLogoProgress.setVisibility(View.VISIBLE);
            companyLogoView.setVisibility(View.INVISIBLE);
            // From API 23 the loader depends on whether the write-storage permission is granted.
            if (Build.VERSION.SDK_INT >= 23) {
                // Without the write-storage permission the logo is downloaded with ImageLoadTask;
                // with it, PlaceholderImageLoader loads the image into the view.
                if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    new ImageLoadTask().execute(new String[]{prefs.getString("commpanyphoto", "")});
                } else {
                    new PlaceholderImageLoader(context).loadImage(prefs.getString("commpanyphoto", ""), companyLogoView, companyLogoProgress);
                }
            } else {
                new PlaceholderImageLoader(context).loadImage(prefs.getString("commpanyphoto", ""), companyLogoView, companyLogoProgress);
            }
        }
    }

    /**
     * Setup order matters: preferences and helpers, then labels, then views, then listeners and
     * the first request.
     */
    public void setupFragment() {
        initPreferences();
        loadLabels();
        bindViews((ViewGroup) rootView);
        setupListeners();
    }

    /**
     * The first call reads "mode" and "attnoverview" from the arguments, which must be present,
     * and builds everything; later calls keep all state and only write "isloadorgstruc" false
     * before detaching the old view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            mode = getArguments().getInt("mode");
            attnOverview = getArguments().getParcelable("attnoverview");
            rootView = inflater.inflate(R.layout.fragment_dashboard_admin, container, false);
            setupFragment();
        } else {
            prefs.edit().putBoolean("isloadorgstruc", false).apply();
            onDestroyView();
        }
        return rootView;
    }

    /**
     * Removes the kept rootView from its parent so it can be attached again by the next
     * onCreateView.
     */
    @Override
    public void onDestroyView() {
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }

    @Override
    public void onNothingSelected() {
    }

    /**
     * Downloads an image from a URL on a background thread and decodes it to a bitmap; any failure
     * gives null.
     */
    private class ImageLoadTask extends AsyncTask<String, String, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap photo = null;
            try {
                URL url = new URL(strings[0]);
                // URL.getContent returns an InputStream for http addresses; the stream is closed
                // in finally even when decoding fails.
                InputStream in = (InputStream)url.getContent();
                try {
                    photo = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
            return photo;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
        }
    }
}
