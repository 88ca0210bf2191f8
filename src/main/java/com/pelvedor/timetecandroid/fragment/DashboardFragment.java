/*
 * Drives an administrator's attendance dashboard. It shows a pie chart of attendance categories
 * for a day or a period, a staff list for each category, a paged and searchable user list, and
 * division trees that narrow the requests. onCreateView reads its arguments and calls setupViews,
 * which runs initServices, loadStrings, bindViews and setupControls in that order because each
 * step uses fields the one before sets. loadAdminDashboard posts the summary and showDashboardData
 * fills attnOverview and draws the chart. A slice or legend tap sets dayOffset and calls
 * fetchFilteredDashboard, whose rows pass through parseDashboardRecords into refreshList.
 */
package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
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
import app.adapter.UserListAdapter2;
import androidx.fragment.app.Fragment;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.DivisionTreeController;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.object.FiveFieldEntry;
import com.pelvedor.timetecandroid.object.StaffItem;
import com.github.mikephil.charting.charts.PieChart;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wang.avi.AVLoadingIndicatorView;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import listitems.OrgNode;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.object.KeyValuePair2;
import java.lang.reflect.Type;
import java.util.Locale;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.pelvedor.timetecandroid.object.AttendanceDetail;
import com.pelvedor.timetecandroid.util.GlobalFlags;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.text.Html;
import android.text.TextUtils;
import com.pelvedor.timetecandroid.util.AppConfig;
import app.adapter.DashboardAdapter;
import app.adapter.DashboardAdapter3;
import android.view.Gravity;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import com.pelvedor.timetecandroid.object.PlaceholderImageLoader;
import java.io.InputStream;
import java.net.URL;

/**
 * Registers itself with the pie chart in bindViews, so slice taps arrive in onValueSelected and
 * open the staff list for the matching category.
 */
public class DashboardFragment extends Fragment implements
        OnChartValueSelectedListener {

    /**
     * Inflated once in onCreateView and then kept. A later onCreateView call detaches it from its
     * old parent and returns the same view, so every view field bound in bindViews stays valid
     * across those calls.
     */
    private View rootView;
    private Context context;
    /**
     * Sends every request in this fragment: the dashboard summary, the per-category staff lists
     * and the paged user list. It is built in initServices, so no request may be posted before
     * setupViews has run that step.
     */
    private ServerConnector apiClient;
    /**
     * Shared dialog helper for the retry prompt, the period list and the holiday list. Each
     * handler closes the open dialog through this same field rather than through a dialog
     * reference of its own.
     */
    private ClockingRemarkDialog appSettings;
    private LocalizedDateFormatter dateFormatter;
    /**
     * The "MobileTimeTec" preferences hold login details, the server date, role flags, the saved
     * label texts and the todayattn_ category flags that the tap handlers read.
     */
    private SharedPreferences prefs;
    /**
     * Translated label texts keyed by short names such as "today" or "select". Every lookup falls
     * back to a bundled string resource when the key is absent.
     */
    private SharedPreferences prefsLang;
    /**
     * Summary counts from the latest dashboard response. onCreateView replaces it with the
     * "attnoverview" argument, which can be null, and drawPieChart draws placeholder slices in
     * that case.
     */
    private DashboardRecord attnOverview = new DashboardRecord();
    /**
     * Public so the hosting activity can reach it. It is hidden while the division tree or a staff
     * list is open, and handleBack shows it again.
     */
    public LinearLayout dashboardLayout;
    private FlexboxLayout flexboxLayout;
    private RelativeLayout pieChartLayout;
    private TextView attnOverviewLabel;
    private TextView dateRangeLabel;
    private ImageView imageView;
    private PieChart pieChart;
    private AVLoadingIndicatorView pieChartLoader;
    private AVLoadingIndicatorView entryListLoader;
    private String[] titleLabel, titleSCEmpty;
    private String[] subtitleLabel;
    /**
     * Holds the late-in, early-out and extended-break lists in that order, matching the titles
     * array. setupCharts and each direct tardiness drill-down rebuild it from the three argument
     * lists.
     */
    private List<List<DashboardRecord>> recordGroups;


    private int selectedIndex = 0;
    private String userName;
    private String password;

    private String allDivisionText, dayText, specificDateText, thisWeekText, lastWeekText, monthText, headerText,
        searchForText, lateText, earlyOutText, extendedBreakText, exportText, presentText, absentText, onLeaveText,
        totalText, noRecordText, okText, cancelText, loadingText, errorText, retryText,
        fromText, toText, selectDateText, employeeText;
    private Boolean isFirstLoad = Boolean.TRUE;
    private String departmentText;
    /**
     * Holds the current search text for the category list, not a language. The search box sets it,
     * and filterRecords passes it to showRecords so the leave and working checkboxes keep the
     * search applied.
     */
    private String currentLanguage = "";
    /**
     * Comma-separated division ids sent as DivisionRight by both dashboard requests, but only when
     * the user has the system role and IsNewStructure is not 0.
     */
    private String accessControl = "";
    private String lastStartDate = "";
    private String lastEndDate = "";
    private Boolean specificDateSelected = Boolean.FALSE;
    /**
     * Sent as IsFullDivisionRight and FullRight. It is forced true when IsNewStructure is 0, set
     * false when specific divisions are picked, and otherwise copied from the isfulldivisionright
     * preference.
     */
    private Boolean isFullDivisionRight = Boolean.FALSE;
    public TextView footerTitle;
    public LinearLayout footerLayout;
    public LinearLayout headerLayout = null;
    private LinearLayout lateLayout, earlyLayout, breakItemLayout;
    private CheckBox earlyItemCB;
    private CheckBox extendedBreakCB;
    private TextView earlyItemLabel;
    private View dividerView;
    private ListView listDashboard;
    private DivisionTreeController divisionController;
    private ViewGroup divisionContainer;
    private ArrayList<FiveFieldEntry> divisions = new ArrayList<>();
    private ArrayList<String> divisionNames = new ArrayList<>();
    private List<OrgNode> selectedItems = new ArrayList<>();
    private String selectedDivisionId = "";
    private int pieCenterText, mode;
    private boolean dataLoaded = false;

    private int late, early, extended;
    private long lastUpdated, startMillis, endMillis;
    private long millisecondPlus2 = 31536000000L, millisecondPlus3 = 31622400000L;
    private long minDateMillis, maxDateMillis;

    private ImageView companyLogo;
    private ProgressBar companyLogoProgress;
    private LinearLayout contentLayout;
    public SearchView searchView;
    /**
     * Offset of the next user-list page. Each non-empty page adds 150 to it, and every reset path
     * (search, close, division change) sets it back to 0 before reloading.
     */
    private int listOffset;
    private LinearLayout dashboardLayout2, contentLayoutDefault;
    private List<DashboardRecord> presentRecords, absentRecords, onLeaveRecords;
    private LinearLayout footerLayout2;
    private TextView footerTitle2;
    private TextView holidayText;
    private ArrayList<DashboardRecord> alllistData2 = new ArrayList<>();
    private String recordTypeDefault;
    private Button nextButton;
    private Button orgButton;
    private ListView listDashboard2;
    private LinearLayout searchLayout, emptyLayout;
    private SearchView searchBar;
    private ImageView progressWheelOnLeave;
    private ImageView searchIcon;
    private Boolean endDateSelected2 = Boolean.FALSE;
    private String selectLabel;
    private String divisionIdList2 = "0", userId2 = "";
    private boolean searchViewCloseflag = false, dataFlag = false, isLoadingMore = false;
    private boolean fingerScanSetting;
    private ArrayList<StaffItem> staffList = new ArrayList<>();
    private ArrayList<StaffItem> tempList = new ArrayList<>();
    private ArrayList<StaffItem> displayStaffList = new ArrayList<>();
    private ProgressBar listProgress;
    private UserListAdapter2 userListAdapter;
    /**
     * Also used by the single-date picker to remember the day of month last picked, so the picker
     * reopens on that day.
     */
    private int pageIndex = 0;
    /**
     * Read from the scmode preference in initServices, with "1" when absent. In loadUserList, mode
     * 1 combined with divisionId 0 keeps only the signed-in user's own row.
     */
    private int scMode;
    /**
     * Read from the DivisionID preference, with "1" when absent. Integer.parseInt throws if the
     * stored text is not a whole number.
     */
    private int divisionId;
    private LinearLayout noRecordLayout;
    private TextView onLeaveCount;
    private Button nextButton2;
    private LinearLayout earlyLayout2;
    private DivisionTreeController divisionController2;
    private ViewGroup divisionContainer2;
    private ArrayList<FiveFieldEntry> divisions2 = new ArrayList<>();
    private ArrayList<String> staffNames = new ArrayList<>();
    private List<OrgNode> selectedItems2 = new ArrayList<>();
    /**
     * Period bounds in yyyy-MM-dd form, sent as DateFrom and DateTo only for GetWeeklySingleUser.
     * The two-step custom picker stores them without zero padding, for example month 3 day 5 as
     * "-3-5".
     */
    private String startDate, endDate;
    private String startDate2, endDate2;
    private ArrayList<DashboardRecord> alllistData;
    private String holidayStartDate, holidayEndDate, selectDateLabel;
    /**
     * Working calendars for computeDateRange: calendar is moved to the start of the period and
     * endCalendar to its end. todayCal is created once, in initServices.
     */
    private Calendar calendar, endCalendar, todayCal;
    private boolean searchViewIsCloseBtnActive = false, divisionFiltered = false;
    private int dayPlus, datePlus, lastCenterText, totalCount, filteredCount, selectedPosition;
    private String companyHoliday, companyRestDay, lastDateSelected, selectedDept, dayName;
    private String searchQuery = "", lastSearchQuery = "";
    ArrayList<DashboardRecord> tempList2 = new ArrayList<>();

  /**
   * Turns the period chosen in the date list into startDate and endDate, then reloads. The choices
   * are 0 for today, 1 for yesterday, 2 for this week so far, 3 for last week and 4 for this month
   * so far. The reference date is the server date, not the device clock.
   */
  private void computeDateRange() {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    // The server date is stored as yyyy-MM-dd. When it is missing, the empty string fails to parse
    // and the method ends without changing the dates or sending a request.
    String currentServerDate = prefs.getString("currentserverdate", "");

    try {
       Date today = dateFormat.parse(currentServerDate);
       calendar = dateFormatter.toCalendar(today);
       endCalendar = dateFormatter.toCalendar(today);
       // weekOn is stored 0-based while Calendar.DAY_OF_WEEK counts Sunday as 1. Adding 1 aligns
       // them: a stored "0" matches SUNDAY and a stored "1" matches MONDAY.
       int weekStartDay = Integer.parseInt(prefs.getString("weekOn", "0")) + 1;


       // Today only: both ends of the period are the same server date.
       if (periodType == 0) {
        startDate = DateFormat.format("yyyy-MM-dd", calendar).toString();
        endDate = DateFormat.format("yyyy-MM-dd", endCalendar).toString();
      } else if (periodType == 4) {
        // Month to date: the start moves back to day 1 of the current month while the end stays on
        // today.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        startDate = DateFormat.format("yyyy-MM-dd", calendar).toString();
        endDate = DateFormat.format("yyyy-MM-dd", endCalendar).toString();
      } else if (periodType == 1) {
        // Yesterday: both bounds are formatted from calendar after it steps back one day, so
        // endCalendar is left unused in this branch.
        calendar.add(Calendar.DATE, -1);
        startDate = DateFormat.format("yyyy-MM-dd", calendar).toString();
        endDate = DateFormat.format("yyyy-MM-dd", calendar).toString();
      } else if (periodType == 2) {
        //Move calender to week start day
        while(calendar.get(Calendar.DAY_OF_WEEK) != weekStartDay) {
          calendar.add(Calendar.DATE, -1);
        }
        startDate = DateFormat.format("yyyy-MM-dd", calendar).toString();
        endDate = DateFormat.format("yyyy-MM-dd", endCalendar).toString();
      } else if (periodType == 3) {
        while (calendar.get(Calendar.DAY_OF_WEEK) != weekStartDay) {
          calendar.add(Calendar.DATE, -1);
        }

        // endCalendar first copies this week's start. Then the start moves back seven days and the
        // end back one day, giving the full previous week. With a Monday week start, that is last
        // Monday through the Sunday just gone.
        endCalendar.setTimeInMillis(calendar.getTimeInMillis());
        calendar.add(Calendar.DATE, -7);
        endCalendar.add(Calendar.DATE, -1);

        startDate = DateFormat.format("yyyy-MM-dd", calendar).toString();
        endDate = DateFormat.format("yyyy-MM-dd", endCalendar).toString();
      }
      // This also runs for a periodType outside 0 to 4, which reuses the previous startDate and
      // endDate.
      loadAdminDashboard();
    } catch (ParseException e) {
      // A parse failure is dropped here, so the previous dates remain and loadAdminDashboard is
      // not called.
      e.getLocalizedMessage();
    }
  }

  /**
   * Opens the tardiness breakdown in SubContentActivity when more than one tardiness kind has
   * staff. The extras use the same keys that onCreateView reads from its arguments, so the current
   * filters and the three record lists travel with the request.
   */
  private void openTardinessDetail() {
      Intent intent = new Intent(context, SubContentActivity.class);
      intent.putExtra("parent", "piecharttardiness");

      intent.putExtra("attnoverview", this.attnOverview);
      intent.putParcelableArrayListExtra("listlatein", this.lateInRecords);
      intent.putParcelableArrayListExtra("listearlyout", this.earlyOutRecords);
      intent.putParcelableArrayListExtra("listextendedbreak", this.extendedBreakRecords);

      intent.putExtra("accesscontrol", this.accessControl);
      intent.putExtra("isfulldivisionright", this.isFullDivisionRight);
      intent.putExtra("action", requestType);
      intent.putExtra("userid", this.chartFilter);
      intent.putExtra("startdate", this.startDate);
      intent.putExtra("enddate", this.endDate);
       startActivity(intent);
       // Passing 0 for both animations removes the activity transition, so the breakdown appears
       // without a slide.
       getActivity().overridePendingTransition(0, 0);
      // Clears the tapped slice's highlight, so the chart is not left showing a selection when the
      // user returns.
      pieChart.highlightValue(null);
  }

  /**
   * Linear scan that treats records as the same when both detailTwo (the employee id) and
   * ownerName (the formatted date) match, ignoring case. Callers use it to count distinct
   * employee-date pairs, so one employee on two dates counts twice but the same pair counts once.
   */
  private boolean containsRecord(ArrayList<DashboardRecord> list, DashboardRecord record) {
    for (DashboardRecord item : list) {
      if (item.detailTwo.equalsIgnoreCase(record.detailTwo) && item.ownerName.equalsIgnoreCase(record.ownerName)) {
        return true;
      }
    }
    return false;
  }

  // Small grey label line above a large bold black value line
  private SpannableString labelAboveValue(String label, String value) {
    SpannableString text = new SpannableString(label + "\n" + value);
    // The split index includes the newline, so the label styles cover "label\n". For a label of 5
    // characters, split is 6 and the value is styled from index 6 to the end.
    int split = label.length() + 1;
    text.setSpan(new RelativeSizeSpan(1.5F), 0, split, 0);
    text.setSpan(new StyleSpan(Typeface.NORMAL), 0, split, 0);
    text.setSpan(new ForegroundColorSpan(Color.parseColor("#6f6f6f")), 0, split, 0);
    text.setSpan(new StyleSpan(Typeface.BOLD), split, text.length(), 0);
    text.setSpan(new ForegroundColorSpan(Color.BLACK), split, text.length(), 0);
    text.setSpan(new RelativeSizeSpan(2.5F), split, text.length(), 0);
    return text;
  }

  // Large bold black value line above a small grey label line
  private SpannableString valueAboveLabel(String label, String value) {
    SpannableString text = new SpannableString(value + "\n" + label);
    // Here the large value comes first, so for a value "12" the split is 3 and the newline takes
    // the value's bold 2.5x style.
    int split = value.length() + 1;
    text.setSpan(new RelativeSizeSpan(2.5F), 0, split, 0);
    text.setSpan(new StyleSpan(Typeface.BOLD), 0, split, 0);
    text.setSpan(new ForegroundColorSpan(Color.BLACK), 0, split, 0);
    text.setSpan(new StyleSpan(Typeface.NORMAL), split, text.length(), 0);
    text.setSpan(new ForegroundColorSpan(Color.parseColor("#6f6f6f")), split, text.length(), 0);
    text.setSpan(new RelativeSizeSpan(1.5F), split, text.length(), 0);
    return text;
  }

  /**
   * Returns the first entry whose id matches ignoring case, or an empty string when none does.
   * Only the overview's division list (the tree's divisions) is searched.
   */
  private String findDivisionName(String id) {
    for (int i = 0; i < cachedCodes.size(); i++) {
      FiveFieldEntry entry = cachedCodes.get(i);
      // entry.first holds the division id and entry.third its display name. cachedCodes is filled
      // by the overview tree's onDivisionsLoaded callback, so before that callback runs every
      // lookup returns "".
      if (entry.first.equalsIgnoreCase(id)) {
        return entry.third;
      }
    }
    return "";
  }

  /**
   * Same lookup as findDivisionName, but over the user list's divisions.
   */
  private String findDivisionName2(String id) {
    for (int i = 0; i < filteredCodes.size(); i++) {
      FiveFieldEntry entry = filteredCodes.get(i);
      // filteredCodes is filled by the user-list tree's onDivisionsLoaded callback, the same
      // callback that enables that tree's Select button.
      if (entry.first.equalsIgnoreCase(id)) {
        return entry.third;
      }
    }
    return "";
  }

  private void showConfirmDialog(String title, String message) {
    // Confirm closes the dialog and reloads the user list when that call failed, and the whole
    // dashboard otherwise. Cancel only closes it and leaves the current data on screen.
    appSettings.showConfirmation(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.ConfirmListener() {
      @Override
      public void onConfirm() {
        DashboardFragment.this.appSettings.dismiss();
        // Only the literal user-list endpoint name leads to a user-list reload, which turns the
        // list spinner on first. Any other text, including the dashboard endpoint, repeats
        // loadAdminDashboard.
        if (message.equals("AttendanceV2/GetUserList")) {
          setListLoading(true);
          loadUserList();
        } else
          DashboardFragment.this.loadAdminDashboard();
      }

      @Override
      public void onCancel() {
        DashboardFragment.this.appSettings.dismiss();
      }
    });
  }

  /**
   * First step of setupViews. It sets the context, both preference stores, the dialog helper, the
   * date formatter and the server client that every later step reads.
   */
  private void initServices() {
    // The application context is kept rather than the activity, so views, preferences and adapters
    // built from it are not tied to one activity instance.
    context = this.getActivity().getApplicationContext();
    // Mode 0 is Context.MODE_PRIVATE. The language preferences use a second file, which is why two
    // stores are held.
    prefs = context.getSharedPreferences("MobileTimeTec", 0);
    prefsLang = context.getSharedPreferences("MobileTimetec_Language", 0);
    appSettings = new ClockingRemarkDialog(getActivity());
    dateFormatter = new LocalizedDateFormatter(getActivity());

    // The stored user name and password hash are sent as Username and MD5Password in both
    // dashboard requests.
    userName = prefs.getString("username", "");
    password = prefs.getString("password", "");
    apiClient = new ServerConnector(context,getActivity());
    scMode = Integer.parseInt(prefs.getString("scmode", "1"));
    divisionId = Integer.parseInt(prefs.getString("DivisionID", "1"));
    // todayCal is created only once, so it keeps the moment the fragment first set up its
    // services.
    if (todayCal == null) {
     todayCal = Calendar.getInstance();
    }

  }

    /**
     * Preference key for the language code. loadStrings and drawPieChart compare its value with
     * "ar", "fa" or "en".
     */
    private static final String PREF_LANGUAGE       = "language";
    private static final String FULL_DIVISION_RIGHT = "isfulldivisionright";

    /**
     * Preference keys under which the period label text and the chosen single date are saved.
     * drawPieChart restores the label from the first key, and fetchFilteredDashboard reads the
     * date from the second.
     */
    private final static String PREF_ATT_OVERVIEW_TEXT = "valAttnOverview";
    private final static String PREF_ATT_OVERVIEW_SELECTED_DATE = "admindashboardselecteddate";
    /**
     * 0 is the attendance overview. 3 is the tardiness breakdown opened in place from the
     * overview. Any other value comes from the arguments and means the breakdown hosted by
     * SubContentActivity.
     */
    private int viewMode = 0;
    /**
     * emptyList holds the "working" side of the on-leave list and recordList is the alternative
     * list for the same view. fetchFilteredDashboard rebuilds emptyList for dayOffset 2.
     */
    private List<DashboardRecord> emptyList, recordList;
    /**
     * Fresh record created when the fragment is built; nothing below replaces it.
     */
    private DashboardRecord selectedRecord = new DashboardRecord();

    private TextView divisionText;
    private LinearLayout chartContainer, detailContainer, orgStructView;

    private ListView listView;
    private ViewGroup containerView;
    private FlexboxLayout legendLayout;
    private DivisionTreeController orgStructHelper;

    /**
     * pickedYear, chartMode and pageIndex remember the single-date picker's year, zero-based month
     * and day. periodType is the chosen period index. pendingCount holds the custom start year,
     * alongside its other uses.
     */
    private int currentYear, currentMonth, pickedYear, chartMode, periodType, pendingCount;

    /**
     * lastLoadTime and cacheTime are the earliest and latest dates any picker allows. Each
     * dashboard response sets them: the start of the previous year and the server's today.
     */
    private long lastLoadTime, cacheTime;

    /**
     * hasData is true only for the "ar" and "fa" languages and is handed to UserListAdapter2.
     * isDateSelected makes the single-date picker reopen on its last pick.
     */
    private boolean isDateSelected = false, hasData = false;

    /**
     * cachedRecords holds the five period options shown in the date list, each option's text
     * stored in colorHex.
     */
    private ArrayList<DashboardRecord> earlyOutRecords, cachedRecords;
    /**
     * cachedCodes holds the overview tree's divisions, cachedNames the ids checked there, and
     * cachedStatus the nodes selected at the last Select.
     */
    private ArrayList<FiveFieldEntry> cachedCodes = new ArrayList<>();
    private ArrayList<String> cachedNames = new ArrayList<>();
    private List<OrgNode> cachedStatus = new ArrayList<>();
    /**
     * Holds the picked day of month as text. Both custom pickers and the single-date picker
     * overwrite it.
     */
    private String cachedFilter = "";

    /**
     * requestType is "GetWeekly" for all staff or "GetWeeklySingleUser" for one user, whose id is
     * in chartFilter. selectedDate2 is the picked single date, empty for today. pendingAction is
     * the user-list search text.
     */
    private String accessControlIds = "", divisionLabel = "", selectedDate2 = "", pendingAction = "", requestType = "GetWeekly", chartFilter = "", startDateLabel, orgStruc, tardinessLabel, allDivisionLabel, timeoutTitle, leaveLabel, workingLabel, loadingLabel, timeoutMessage, todayLabel, onLeaveLabel, earlyOutLabel, companyHolidayMessage, noClockingLabel, absentLabel, shiftNotStartedLabel, usersLabel, lateInLabel, yesterdayLabel, restDayLabel, extendedBreakLabel, companyRestDayMessage, normalLabel, minuteLabel, pmLabel, overviewLabel, amLabel, holidayLabel, weekLabel, lastWeekLabel, cancelLabel, endDateLabel, customDateLabel, centerText, dateLabel, homeLabel, totalStaffLabel;

    /**
     * isDefault is true while the overview shows today. Only then, and only with no user filter,
     * do the sixth category "shift not started" and its colour appear.
     */
    private Boolean isDefault = Boolean.TRUE, isDivisionSelected = Boolean.FALSE;

    /**
     * Builds the period options, works out the system-role division list, wires the division and
     * date labels, and then starts the first load. It relies on bindViews having already bound the
     * views it uses.
     */
    private void setupControls()
    {
            // Drawn once before any response, using the attnOverview taken from the arguments. If
            // that is null, placeholder slices show until data arrives.
            drawPieChart();

            cachedRecords = new ArrayList<>();
            ArrayList<String> cachedLabels = new ArrayList<>();

            // The order here matches the indexes handled in mapPosition and computeDateRange: 0
            // today, 1 yesterday, 2 this week, 3 last week, 4 custom.
            cachedLabels.add(todayLabel);
            cachedLabels.add(yesterdayLabel);
            cachedLabels.add(weekLabel);
            cachedLabels.add(lastWeekLabel);
            cachedLabels.add(customDateLabel);

            for (int i = 0; i < cachedLabels.size(); i++)
            {
                DashboardRecord popUpModel = new DashboardRecord();
                
                // The list dialog shows each option's colorHex as its text.
                popUpModel.colorHex = cachedLabels.get(i);
                cachedRecords.add(popUpModel);
            }

            if (viewMode == 0) // default issystemrole = false
            {
                // A system-role user may only see certain divisions. Their ids come from the JSON
                // list stored under listsystemrole, and each entry's value becomes one id.
                if (prefs.getBoolean("issystemrole", false))
                {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<KeyValuePair2>>(){}.getType();
                    List<KeyValuePair2> listaccesscontrol = new ArrayList<>();
                    listaccesscontrol = gson.fromJson( prefs.getString("listsystemrole", ""), type);

                    for (int i=0; i<listaccesscontrol.size(); i++)
                    {
                        // i never reaches the list size inside the loop, so a comma goes in
                        // whenever text is already present. Values 3 and 7 give "3,7".
                        if (!accessControlIds.isEmpty() && i!=listaccesscontrol.size())
                        {
                            accessControlIds += ",";
                        }

                        accessControlIds += listaccesscontrol.get(i).value;
                    }

                    // Saved so the joined ids can be read back under uAccessControl outside this
                    // method.
                    prefs.edit().putString( "uAccessControl", accessControlIds).apply();

                    // An existing division choice is kept. Otherwise requests use the full
                    // system-role list.
                    if (!isDivisionSelected)
                        accessControl = accessControlIds;

                    divisionLabel = accessControlIds;
                }
            }

            // Onclick listener for changing DIVISION text
            {
                // Tapping the division label replaces the dashboard with the division tree and
                // turns the toolbar into a back button. The tree is loaded only on the first open
                // or when isloadorgstruc asks for a fresh load.
                divisionText.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Sets the shared flags to the access-control combination before the tree
                        // is built, with the other five flags switched off.
                        prefs.edit().putBoolean( "isaccesscontrol", true).apply();
                        prefs.edit().putBoolean( "isStaffContactViewChild", false).apply();
                        prefs.edit().putBoolean( "isgroupsupvclocking", false).apply();
                        prefs.edit().putBoolean( "isclockingremark", false).apply();
                        prefs.edit().putBoolean( "isfromstaffcontact", false).apply();
                        prefs.edit().putBoolean( "ismonitoring", false).apply();

                        MainActivity.contentOptionButton.setVisibility(View.GONE);
                        ((MainActivity)getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_back);
                        ((MainActivity)getActivity()).refreshFragment(false);
                        detailContainer.setVisibility(View.VISIBLE);
                        dashboardLayout.setVisibility(View.GONE);
                        // The first open builds the tree, because the flag defaults to true. Later
                        // opens reuse it and only re-check the ids from the last Select.
                        Boolean isLoadOrgStructure = prefs.getBoolean("isloadorgstruc",true);

                        if (cachedCodes.size() > 0 && !isLoadOrgStructure)
                        {
                            orgStructHelper.setCheckedIds(cachedNames);
                        }
                        else
                        {
                            isDivisionSelected = false;

                            // commit writes at once, so the flag is already false if the label is
                            // tapped again quickly.
                            prefs.edit().putBoolean("isloadorgstruc", false).commit();
                            // containerView is assigned further down, after this listener is set.
                            // That works because the tree can only be built from a click, which
                            // comes after setupControls has finished.
                            orgStructHelper = new DivisionTreeController(context, getActivity(), containerView, new DivisionTreeController.DivisionCallback() {
                                @Override
                                public void onDivisionsLoaded(ArrayList<FiveFieldEntry> items) {
                                    // The loaded divisions become the source for findDivisionName
                                    // when the Select handler names the label.
                                    cachedCodes = items;
                                }

                                @Override
                                public void onLoadingChanged(Boolean isLoading) {
                                    if (isLoading)
                                    {
                                        setListLoading(true);
                                    }
                                    else
                                    {
                                        setListLoading(false);
                                    }
                                }
                            });
                        }
                    }
                });

                // Division
                containerView = orgStructView.findViewById(R.id.container);

                final Button btnOrgStructSelect = orgStructView.findViewById(R.id.btn_orgstruc_select);
                btnOrgStructSelect.setText(prefsLang.getString("select", getResources().getString(R.string.btn_select)));
                // Select turns the checked tree nodes into the division filter, renames the
                // division label, returns to the dashboard and reloads it for all staff of those
                // divisions.
                btnOrgStructSelect.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        MainActivity.contentOptionButton.setVisibility(View.VISIBLE);
                        ((MainActivity)getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_menu);

                        // Starts as the all-divisions label and is replaced when a specific node
                        // is found.
                        String valdivision = allDivisionLabel;
                        cachedStatus = orgStructHelper.treeView.getSelectedNodes();
                        String selectedIds = "";

                        // isdivtmp true means "treat as all divisions": either nothing is selected
                        // or the root node was selected with full division right.
                        boolean isdivtmp = true;
                        if (cachedStatus.size() > 0)
                        {
                            isDivisionSelected = true;
                            int divsmallestlevel = 0;
                            OrgNode smalllvlnode = null;
                            cachedNames = new ArrayList<String>();
                            isdivtmp = false;

                            for (int i=0; i<cachedStatus.size(); i++)
                            {
                                OrgNode node = cachedStatus.get(i);
                                // Id -1 is the tree root. Without full division right the root is
                                // skipped for naming, though its id is still added to the list
                                // below.
                                if (node.getId()==-1 && prefs.getBoolean(FULL_DIVISION_RIGHT, false))
                                {
                                    // the root node with full division right stands for all divisions
                                    valdivision = allDivisionLabel;
                                    isdivtmp = true;
                                    break;
                                }

                                if (node.getId() !=-1)
                                {
                                    // The label names the selected node with the lowest level
                                    // number. If more than one node is selected, ",..." is
                                    // appended, so a department plus one of its teams shows the
                                    // department name plus ",...".
                                    if (smalllvlnode==null)
                                    {
                                        smalllvlnode = node;
                                        divsmallestlevel = smalllvlnode.getLevel();

                                        valdivision = cachedStatus.size()==1 ? findDivisionName(String.valueOf(node.getId())) : findDivisionName(String.valueOf(node.getId()))+",...";
                                    }
                                    else
                                    {
                                        // Only a strictly lower level replaces the current pick,
                                        // so between nodes on the same level the first one found
                                        // names the label.
                                        if (node.getLevel() < divsmallestlevel)
                                        {
                                            smalllvlnode = node;
                                            divsmallestlevel = smalllvlnode.getLevel();

                                            valdivision = cachedStatus.size()==1 ? findDivisionName(String.valueOf(node.getId())) : findDivisionName(String.valueOf(node.getId()))+",...";
                                        }
                                    }
                                }

                                // Every selected node's id is joined with commas, for example
                                // "4,9", and also kept in cachedNames so the tree can be
                                // re-checked later.
                                if (selectedIds.length() > 0)
                                    selectedIds += ",";
                                selectedIds += String.valueOf(node.getId());

                                cachedNames.add(String.valueOf(node.getId()));
                            }
                        }
                        else
                        {
                            // Nothing selected clears the remembered checks and falls back to all
                            // divisions.
                            cachedNames.clear();
                            isdivtmp = true;
                            selectedIds = "";
                        }


                        if (isdivtmp)
                        {
                            isDivisionSelected = false;

                            // Both branches leave isFullDivisionRight equal to the stored
                            // isfulldivisionright flag.
                            if (prefs.getBoolean(FULL_DIVISION_RIGHT,false))
                                isFullDivisionRight = true;
                            else
                                isFullDivisionRight = prefs.getBoolean(FULL_DIVISION_RIGHT,false);

                            // All divisions means the full system-role list for a system-role
                            // user, and no restriction otherwise.
                            if (prefs.getBoolean("issystemrole",false))
                                accessControl = accessControlIds;
                            else
                                accessControl = "";
                        }
                        else
                        {
                            // Specific divisions turn full right off and send exactly the selected
                            // ids.
                            isDivisionSelected = true;
                            isFullDivisionRight = false;
                            accessControl = selectedIds;
                        }

                        if (isdivtmp)
                        {
                            divisionText.setText(allDivisionLabel);
                        }
                        else
                        {
                            divisionText.setText(valdivision);
                        }

                        // drawPieChart restores the division label from this saved text each time
                        // it redraws.
                        prefs.edit().putString("valDivision",divisionText.getText().toString()).apply();
                        detailContainer.setVisibility(View.GONE);
                        dashboardLayout.setVisibility(View.VISIBLE);

                        ((MainActivity)getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_menu);
                        ((MainActivity)getActivity()).refreshFragment(true);

                        // A division change always returns to the all-staff summary, clearing any
                        // single-user filter.
                        chartFilter = "";
                        requestType = "GetWeekly";

                        // An empty selectedDate2 means today. Otherwise the saved date is shown in
                        // slash form.
                        if (selectedDate2.equalsIgnoreCase(""))
                        {
                            attnOverviewLabel.setText(todayLabel);
                        }
                        else
                        {
                            attnOverviewLabel.setText(dateFormatter.getSlashDate(selectedDate2, "yyyy-MM-dd", true));
                        }

                        // Saved so drawPieChart can restore the same period text after the reload
                        // below.
                        prefs.edit().putString(PREF_ATT_OVERVIEW_TEXT, attnOverviewLabel.getText().toString()).apply();
                        loadAdminDashboard();
                    }
                });

                // The period label opens a single-date picker for the all-staff summary, and a
                // list of periods for a single user.
                attnOverviewLabel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Only the all-staff summary takes a single date. The single-user view
                        // takes a period.
                        if (requestType.equalsIgnoreCase("GetWeekly"))
                        {
                            // Switch the default locale to the app language so the picker shows
                            // localized month and day names. Done and Cancel restore English.
                            Locale.setDefault(new Locale(dateFormatter.getLanguageCode()));
                            LayoutInflater li;
                            View view;
                            final Button btDone, btCurrentDate;
                            TextView tvTitle;

                            final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.DateTimePickerLightBlue).create();
                            li = getActivity().getLayoutInflater();
                            view = li.inflate(R.layout.new_dialog_datepicker, null);
                            btDone = (Button) view.findViewById(R.id.btnPositive);
                            btCurrentDate = (Button) view.findViewById(R.id.btnNegative);
                            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                            tvTitle.setVisibility(View.VISIBLE);

                            dialog.setView(view);

                            btDone.setText(selectLabel);
                            btCurrentDate.setText(cancelLabel);
                            tvTitle.setText(selectDateLabel);

                            // The spinner-style picker is used, without the calendar grid.
                            final DatePicker datePicker = view.findViewById(R.id.date_picker);
                            datePicker.setCalendarViewShown(false);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            {
                                // The picker's first weekday follows the app's week-start setting.
                                datePicker.setFirstDayOfWeek(dateFormatter.getWeekStartIndex(1));
                            }

                            // The picker is limited to the range set by the last dashboard
                            // response, from the start of the previous year to the server's today.
                            datePicker.setMinDate(lastLoadTime);
                            datePicker.setMaxDate(cacheTime);

                            // When a date was picked before, the picker reopens on it. Otherwise
                            // it keeps the date it started with.
                            if(isDateSelected)
                                datePicker.updateDate(pickedYear, chartMode, pageIndex);
                            else
                                datePicker.updateDate(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());

                            btDone.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    dialog.dismiss();
                                    Locale.setDefault(new Locale("en"));

                                    isDateSelected = true;
                                    pickedYear  = datePicker.getYear();
                                    chartMode   = datePicker.getMonth();
                                    // The picked day is stored in pageIndex, which the picker
                                    // reads back on the next open.
                                    pageIndex   = datePicker.getDayOfMonth();

                                    currentYear = datePicker.getYear();
                                    currentMonth = datePicker.getMonth() + 1;
                                    cachedFilter = String.valueOf(datePicker.getDayOfMonth());

                                    // selectedDate2 is built without padding, so month 3 day 5
                                    // gives "-3-5". The padded form below is only used for
                                    // comparing with today and yesterday.
                                    selectedDate2 = currentYear + "-" + currentMonth + "-" + cachedFilter;
                                    prefs.edit().putString(PREF_ATT_OVERVIEW_SELECTED_DATE, selectedDate2).apply();

                                    String month = String.valueOf(currentMonth);
                                    String day = cachedFilter;

                                    // Pads a one-digit month or day with a leading zero, turning
                                    // "3" into "03".
                                    if(month.length() < 2)
                                        month = "0" + month.trim();
                                    else
                                        month = month.trim();

                                    if(day.length() < 2)
                                        day = "0" + day.trim();
                                    else
                                        day= day.trim();

                                    String dateSend = "";
                                    dateSend = currentYear + "-" + month + "-" + day;
                                    String serverdate = prefs.getString("currentserverdate","");

                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                    Calendar c = Calendar.getInstance();

                                    // Today and yesterday are taken from the device clock here,
                                    // not from the stored server date.
                                    String currentDate = dateFormat.format(c.getTime());
                                    try
                                    {
                                        c.setTime(dateFormat.parse(currentDate));
                                    }
                                    catch (ParseException e)
                                    {
                                        e.getLocalizedMessage();
                                    }
                                    c.add(Calendar.DATE, -1);

                                    String yesterdayDate = dateFormat.format(c.getTime());
                                    // isDefault is true only when today is picked. It decides
                                    // whether the sixth "shift not started" category is drawn and
                                    // listed.
                                    if (dateSend.equalsIgnoreCase(currentDate))
                                    {
                                        isDefault = true;

                                        attnOverviewLabel.setText(todayLabel);
                                    }
                                    else if (dateSend.equalsIgnoreCase(yesterdayDate))
                                    {
                                        isDefault = false;

                                        attnOverviewLabel.setText(yesterdayLabel);
                                    }
                                    else
                                    {
                                        isDefault = false;

                                        attnOverviewLabel.setText(dateFormatter.getSlashDate(selectedDate2, "yyyy-MM-dd", true));
                                    }

                                    prefs.edit().putString(PREF_ATT_OVERVIEW_TEXT, attnOverviewLabel.getText().toString()).apply();

                                    // Records whether the summary is for today, which the
                                    // tardiness view reads when choosing its third colour.
                                    prefs.edit().putBoolean("isTodayTardiness",isDefault).apply();
                                    loadAdminDashboard();
                                }
                            });
                            btCurrentDate.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    dialog.dismiss();
                                    Locale.setDefault(new Locale("en"));
                                }
                            });

                            dialog.setOnShowListener(new DialogInterface.OnShowListener()
                            {
                                @Override
                                public void onShow(DialogInterface dialogInterface)
                                {
                                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

                                    Window window = dialog.getWindow();
                                    layoutParams.copyFrom(window.getAttributes());
                                    // When shown, the dialog window is narrowed to the picker's
                                    // measured width.
                                    layoutParams.width = window.findViewById(R.id.date_picker).getWidth();

                                    window.setAttributes(layoutParams);
                                }
                            });

                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    Locale.setDefault(new Locale("en"));
                                }
                            });
                            dialog.show();
                            // After show, the window is set to 90% of the screen width with its
                            // height wrapping the content.
                            DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
                            int width = displayMetrics.widthPixels;

                            Window dialogWindow = dialog.getWindow();
                            dialogWindow.setLayout((int)(width*0.90),LinearLayout.LayoutParams.WRAP_CONTENT);
                        }
                        else
                        {
                            // For a single user, tapping the label lists the five periods instead
                            // of opening a picker.
                            appSettings.showListDialog(dateLabel, cachedRecords, ClockingRemarkDialog.MODE_DISABLE_ITEMS, new ClockingRemarkDialog.IndexMapper()
                            {
                                @Override
                                public int mapPosition(int index)
                                {
                                    appSettings.dismiss();

                                    // periodType tells computeDateRange which period to build.
                                    periodType = index;

                                    String.valueOf(index);
                                    // The chosen index is saved under selectedposition.
                                    prefs.edit().putInt("selectedposition", index).apply();

                                    String commongon = "";

                                    switch (index)
                                    {
                                        case 0:
                                            commongon = todayLabel;
                                            break;
                                        case 1:
                                            commongon = yesterdayLabel;
                                            break;
                                        case 2:
                                            commongon = weekLabel;
                                            break;
                                        case 3:
                                            commongon = lastWeekLabel;
                                            break;
                                        case 4:
                                            commongon = customDateLabel;
                                            break;

                                    }

                                    // Custom needs two pickers, start then end, which set the
                                    // dates and reload themselves. The other four periods go
                                    // straight to computeDateRange.
                                    if (index == 4) {
                                        //custom date
                                        showStartDatePicker();
                                    } else {
                                        attnOverviewLabel.setText(commongon);
                                        prefs.edit().putString(PREF_ATT_OVERVIEW_TEXT, attnOverviewLabel.getText().toString()).apply();
                                        prefs.edit().putBoolean("isTodayTardiness", false).apply();
                                        computeDateRange();
                                    }

                                    return index;
                                }
                            });
                        }
                    }
                });
            }

            // The overview fetches its data. Other modes draw the chart from the lists and counts
            // passed in the arguments.
            if (viewMode == 0)
                loadAdminDashboard();
            else
                setupCharts();
    }

    /**
     * Each label is read from prefsLang under its key and falls back to the bundled resource
     * string when that key is missing.
     */
    private void loadStrings()
    {
        timeoutTitle = prefsLang.getString("titletimeout", getResources().getString(R.string.titletimeout));
        timeoutMessage = prefsLang.getString("msgtimeout",getResources().getString(R.string.msgtimeout));
        selectDateLabel = prefsLang.getString("selectadate", getResources().getString(R.string.selectadate));
        selectLabel = prefsLang.getString("select",getResources().getString(R.string.btn_select));
        cancelLabel = prefsLang.getString("cancel", getResources().getString(R.string.btn_cancel));
        workingLabel = prefsLang.getString("working", getResources().getString(R.string.working));

        // When the stored on-leave text equals the bundled default, the shorter leave string is
        // used for leaveLabel instead.
        leaveLabel = prefsLang.getString("onleave", getResources().getString(R.string.onleave));
        // When no translated on-leave text is stored, the fallback is the default on-leave
        // resource, so the shorter leave resource is used for the checkbox label instead.
        if (leaveLabel.equals(getResources().getString(R.string.onleave)))
            leaveLabel = getResources().getString(R.string.leave);

        homeLabel = prefsLang.getString("home", getResources().getString(R.string.home));
        usersLabel = prefsLang.getString("users",getResources().getString(R.string.users));
        totalStaffLabel = prefsLang.getString("totalstaff", getResources().getString(R.string.total));
        normalLabel = prefsLang.getString("normal",getResources().getString(R.string.normal));
        restDayLabel = prefsLang.getString("restday", getResources().getString(R.string.restday));
        onLeaveLabel = prefsLang.getString("onleave", getResources().getString(R.string.onleave));
        tardinessLabel = prefsLang.getString("tardiness", getResources().getString(R.string.tardiness));
        noClockingLabel = prefsLang.getString("noclocking", getResources().getString(R.string.noclocking));
        absentLabel = prefsLang.getString("absent", getResources().getString(R.string.absent));
        shiftNotStartedLabel = prefsLang.getString("shift_hasn't_started", getResources().getString(R.string.shiftyettostart));
        lateInLabel = prefsLang.getString("latein", getResources().getString(R.string.latein));
        earlyOutLabel = prefsLang.getString("earlyout", getResources().getString(R.string.earlyout));
        extendedBreakLabel = prefsLang.getString("extendedbreak", getResources().getString(R.string.extendedbreak));
        companyRestDayMessage = prefsLang.getString("msg_companyrestday", getResources().getString(R.string.msgcompanyrestday));
        companyHolidayMessage = prefsLang.getString("msg_companyholiday", getResources().getString(R.string.msgcompanyholiday));
        allDivisionLabel = prefsLang.getString("alldivision", getResources().getString(R.string.alldivision));
        todayLabel = prefsLang.getString("today", getResources().getString(R.string.today));
        yesterdayLabel = prefsLang.getString("yesterday", getResources().getString(R.string.yesterday));
        overviewLabel = prefsLang.getString("overview", getResources().getString(R.string.overview));
        minuteLabel = prefsLang.getString("minute", getResources().getString(R.string.minute));
        // AM and PM have literal fallbacks rather than resources. refreshList and showRecords swap
        // these labels in for the AM and PM parts of formatted leave times.
        amLabel = prefsLang.getString("am", "AM");
        pmLabel = prefsLang.getString("pm", "PM");
        holidayLabel = prefsLang.getString("holiday", getResources().getString(R.string.holiday));

        String lang = prefs.getString(PREF_LANGUAGE, "en");
        // hasData is true only for Arabic and Persian and is handed to UserListAdapter2 as its
        // layout flag.
        if (lang.equalsIgnoreCase("ar") || lang.equalsIgnoreCase("fa"))
            hasData = true;
        else
            hasData = false;

        if (viewMode == 0)
        {
            // Both branches end with isFullDivisionRight equal to the stored flag. Modes other
            // than 0 keep the value taken from the arguments.
            if (prefs.getBoolean(FULL_DIVISION_RIGHT, false))
                isFullDivisionRight = true;
            else
                isFullDivisionRight = prefs.getBoolean(FULL_DIVISION_RIGHT, false);
        }

        loadingLabel = prefsLang.getString("loading", getResources().getString(R.string.loading));
        dateLabel = prefsLang.getString("date", getResources().getString(R.string.date));
        weekLabel = prefsLang.getString("week", getResources().getString(R.string.week));
        // These three lookups store no result.
        prefsLang.getString("month", getResources().getString(R.string.month));
        lastWeekLabel = prefsLang.getString("lastweek", getResources().getString(R.string.lastweek));
        prefsLang.getString("thispayroll", getResources().getString(R.string.thispayroll));
        prefsLang.getString("lastpayroll", getResources().getString(R.string.lastpayroll));
        // The center label for counts of days. drawPieChart drops its last character for a count
        // of 1 in English.
        centerText = prefsLang.getString("days", getResources().getString(R.string.days));
        startDateLabel = prefsLang.getString("startdate", getResources().getString(R.string.startdate));
        endDateLabel = prefsLang.getString("enddate", getResources().getString(R.string.enddate));
        customDateLabel = prefsLang.getString("customdate", getResources().getString(R.string.customdate));
    }

    public LinearLayout listViewLayout = null;
    private LinearLayout leaveWorkingLayout;
    private LinearLayout listDashboardLayout;
    private LinearLayout emptyLayout2;
    private LinearLayout userListLayout;
    private LinearLayout earlyContainer;
    private LinearLayout emptyView;
    private LinearLayout v_orgstructure_page;
    private ViewGroup container;
    private RelativeLayout contentLayout2;
    public View emptyView2;
    private Boolean isAllSelected = Boolean.FALSE;
    private boolean isLoading = false;
    private boolean isRefreshing = false;
    private String orgStructureTitle;

    private String[] chartLabels;
    private String[] alternateTitles;
    private String[] titles;
    private String lastUserId;

    // ------------------------------------------------------------------
    // Dates / counters
    // ------------------------------------------------------------------
    private int dayOffset;

    // ------------------------------------------------------------------
    // UI text views & images
    // ------------------------------------------------------------------
    private TextView offDayText;
    private TextView flexiOffDayText;
    private TextView leaveTextView;
    private TextView workingTextView;
    private TextView noResultUserListText;
    private ImageView iconView;
    private ImageView headerIcon;
    private ImageView userListIcon;

    // ------------------------------------------------------------------
    // Buttons
    // ------------------------------------------------------------------
    private Button orgStructureButton;

    // ------------------------------------------------------------------
    // Check boxes
    // ------------------------------------------------------------------
    private CheckBox leaveCheckBox;
    private CheckBox workingCheckBox;
    private ListView dashboardListView;

    // ------------------------------------------------------------------
    // Loading indicators
    // ------------------------------------------------------------------
    private AVLoadingIndicatorView loadingIndicator;
    private AVLoadingIndicatorView listLoader;

    // ------------------------------------------------------------------
    // Adapter / org structure
    // ------------------------------------------------------------------
    private UserListAdapter2 pieDataHelper;
    private DivisionTreeController treeView;

    // ------------------------------------------------------------------
    // Collections
    // ------------------------------------------------------------------
    private List<DashboardRecord> allRecords;
    private List<DashboardRecord> filteredRecords;
    private List<DashboardRecord> breakList;
    private ArrayList<StaffItem> filteredStaff = new ArrayList<StaffItem>();
    private ArrayList<StaffItem> displayedStaff = new ArrayList<StaffItem>();
    private ArrayList<FiveFieldEntry> filteredCodes = new ArrayList<FiveFieldEntry>();
    private ArrayList<String> selectedDivisionIds = new ArrayList<String>();
    private List<OrgNode> selectedOrgItems = new ArrayList<OrgNode>();
    private String divisionFilter = "";

    // Finds the dashboard views and wires up the filters, search boxes,
    // the user list and the org-structure picker.
    private void bindViews(ViewGroup root) {
        dashboardLayout = root.findViewById(R.id.ll_dashboard);
        orgStructView = root.findViewById(R.id.ll_orgstructure);
        listViewLayout = root.findViewById(R.id.ll_listview);
        headerLayout = root.findViewById(R.id.ll_header);
        dividerView = root.findViewById(R.id.v_divider);
        leaveWorkingLayout = root.findViewById(R.id.ll_leave_working);

        leaveTextView = root.findViewById(R.id.tv_leave);
        leaveTextView.setText(leaveLabel);

        workingTextView = root.findViewById(R.id.tv_working);
        workingTextView.setText(workingLabel);

        leaveCheckBox = root.findViewById(R.id.chk_leave);
        // Both filters start checked, so filterRecords shows the whole on-leave list until one is
        // cleared.
        leaveCheckBox.setChecked(true);

        workingCheckBox = root.findViewById(R.id.chk_working);
        workingCheckBox.setChecked(true);

        leaveCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Either checkbox refilters with both current states. filterRecords reads the
                // first argument as the leave box and the second as the working box.
                filterRecords(leaveCheckBox.isChecked(), workingCheckBox.isChecked());
            }
        });

        workingCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                filterRecords(leaveCheckBox.isChecked(), workingCheckBox.isChecked());
            }
        });

        dashboardListView = root.findViewById(R.id.lv_dashboard);
        detailContainer = root.findViewById(R.id.v_selectUser);
        listDashboardLayout = root.findViewById(R.id.ll_lvdashboard);
        ((TextView) root.findViewById(R.id.tv_lvdashboard)).setText(
            prefsLang.getString("msg_lastclockinglist",
                getResources().getString(R.string.msg_lastclockinglist)));

        // This has five entries, while alternateTitles adds a sixth and uses absentLabel in place
        // of noClockingLabel.
        chartLabels = new String[]{
            normalLabel,
            restDayLabel,
            onLeaveLabel,
            tardinessLabel,
            noClockingLabel
        };

        // Used instead of chartLabels while isDefault is true and there is no user filter, which
        // is when the sixth "shift not started" count is sent.
        alternateTitles = new String[]{
            normalLabel,
            restDayLabel,
            onLeaveLabel,
            tardinessLabel,
            absentLabel,
            shiftNotStartedLabel
        };

        // Titles for the tardiness views, indexed by dayOffset: 0 late in, 1 early out, 2 extended
        // break.
        titles = new String[]{
            lateInLabel,
            earlyOutLabel,
            extendedBreakLabel
        };

        ((TextView) root.findViewById(R.id.tv_dadmin_company)).setText(prefs.getString("companyname", ""));

        ((TextView) root.findViewById(R.id.tv_dadmin_type)).setText(overviewLabel);

        divisionText = root.findViewById(R.id.val_dadmin_division);
        // Starts as all divisions. drawPieChart later replaces it with the saved valDivision text
        // when that is not empty.
        divisionText.setText(allDivisionLabel);

        attnOverviewLabel = root.findViewById(R.id.val_dadmin_attnoverview);
        attnOverviewLabel.setText(todayLabel);

        offDayText = root.findViewById(R.id.tv_dashboard_offday);
        contentLayout2 = root.findViewById(R.id.layout_dashboard_offday);
        iconView = root.findViewById(R.id.img_dashboard_offday);

        pieChart = root.findViewById(R.id.pcAttendance);
        // Kept invisible until a response or setupCharts shows it, so the empty chart does not
        // flash.
        pieChart.setVisibility(View.INVISIBLE);
        pieChart.setOnChartValueSelectedListener(this);

        loadingIndicator = root.findViewById(R.id.avi);
        listLoader = root.findViewById(R.id.avi_orgstruc);

        legendLayout = root.findViewById(R.id.fb_dadmin_legend);
        chartContainer = root.findViewById(R.id.ll_pcAttendance);

        Calendar cal = Calendar.getInstance(Locale.getDefault());
        // currentMonth is 1-based here, while the DatePicker callbacks report 0-based months and
        // add 1 themselves.
        currentMonth = cal.get(Calendar.MONTH) + 1;
        currentYear = cal.get(Calendar.YEAR);

        companyLogo = root.findViewById(R.id.iv_companylogo);
        companyLogoProgress = root.findViewById(R.id.companylogo_pb);

        // Runs after both logo views are bound, since loadCompanyLogo writes to them straight
        // away.
        loadCompanyLogo();

        emptyLayout = root.findViewById(R.id.ll_search);
        searchView = root.findViewById(R.id.sv_attn);
        searchView.setQueryHint(prefsLang.getString("search",
            getResources().getString(R.string.search)));
        searchView.setQuery("", false);
        // Not iconified keeps the box expanded. Clearing focus and making it unfocusable stops the
        // keyboard opening as soon as the view appears.
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setFocusable(false);

        // Closing the search clears the stored query. The on-leave list goes through filterRecords
        // so the checkbox filters stay applied, and other lists are shown unfiltered.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            public boolean onClose() {
                currentLanguage = "";
                if (dayOffset == 2) {
                    filterRecords(leaveCheckBox.isChecked(), workingCheckBox.isChecked());
                } else {
                    showRecords("", allRecords);
                }
                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                query.length();
                // Only leading whitespace is removed, so "  ann " becomes "ann ". showRecords
                // matches detailThree case-sensitively and detailOne ignoring case.
                String q = query.replaceAll("^\\s+", "");
                currentLanguage = q;
                if (dayOffset == 2) {
                    filterRecords(leaveCheckBox.isChecked(), workingCheckBox.isChecked());
                } else {
                    showRecords(q, allRecords);
                }
                return true;
            }

            // Typing alone does not filter. The list changes only when a query is submitted.
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        emptyLayout2 = root.findViewById(R.id.ll_noresultfound);
        ((TextView) root.findViewById(R.id.tv_noresultfound)).setText(prefsLang.getString("noresultsfound",
            getResources().getString(R.string.noresultsfound)));

        contentLayout = root.findViewById(R.id.ll_holiday);
        holidayText = root.findViewById(R.id.tv_holidaytype);

        flexiOffDayText = root.findViewById(R.id.tv_dashboard_offday_flexi);
        flexiOffDayText.setVisibility(View.GONE);

        userListLayout = root.findViewById(R.id.ll_userlist);
        earlyContainer = root.findViewById(R.id.ll_org_content);
        emptyView = root.findViewById(R.id.ll_noresultfound_userlist);

        noResultUserListText = root.findViewById(R.id.tv_noresultfound_userlist);
        noResultUserListText.setText(prefsLang.getString("noresultsfound",
            getResources().getString(R.string.noresultsfound)));

        orgButton = root.findViewById(R.id.btn_org);
        headerIcon = root.findViewById(R.id.iv_btnorg);

        // Switches to the org-structure tab: the tab colours swap and the user list is hidden.
        orgButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                orgButton.setBackgroundResource(R.drawable.btn_left_pressed);
                orgButton.setTextColor(Color.parseColor("#1e78aa"));
                nextButton.setBackgroundResource(R.drawable.btn_right_notselected);
                nextButton.setTextColor(context.getResources().getColor(R.color.text_light));

                userListLayout.setVisibility(View.GONE);
                earlyContainer.setVisibility(View.VISIBLE);

                headerIcon.setImageResource(R.drawable.icn_orgchart_white);
                // This listener also uses nextButton and userListIcon, which are only assigned
                // further down. That works because a click can only arrive after bindViews has
                // returned and both fields are set.
                userListIcon.setImageResource(R.drawable.icn_usertab);
            }
        });

        nextButton = root.findViewById(R.id.btn_userlist);
        userListIcon = root.findViewById(R.id.iv_btnuserlist);

        // Switches to the user-list tab and fetches the first page the first time the tab is
        // opened.
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                orgButton.setBackgroundResource(R.drawable.btn_left_notselected);
                orgButton.setTextColor(context.getResources().getColor(R.color.text_light));
                nextButton.setBackgroundResource(R.drawable.btn_right_pressed);
                nextButton.setTextColor(Color.parseColor("#1e78aa"));

                earlyContainer.setVisibility(View.GONE);
                userListLayout.setVisibility(View.VISIBLE);

                headerIcon.setImageResource(R.drawable.icn_orgchart);
                userListIcon.setImageResource(R.drawable.icn_usertab_white);

                // filteredStaff is only empty before the first load or after a reset, so returning
                // to the tab does not fetch again.
                if (filteredStaff.size() == 0) {
                    setListLoading(Boolean.valueOf(true));
                    loadUserList();
                }
            }
        });

        listView = root.findViewById(R.id.lv_userlist);
        searchBar = root.findViewById(R.id.sv_userlist);

        searchBar.setQueryHint(prefsLang.getString("search",
            getResources().getString(R.string.search)));
        searchBar.setQuery("", false);
        searchBar.setIconified(false);
        searchBar.clearFocus();
        searchBar.setFocusable(false);

        // Closing the user search reloads from offset 0 without a name filter. isAllSelected is
        // true while a request is running, and then this does nothing.
        searchBar.setOnCloseListener(new SearchView.OnCloseListener() {
            public boolean onClose() {
                if (!isAllSelected.booleanValue()) {
                    isRefreshing = false;
                    filteredStaff.clear();
                    displayedStaff.clear();
                    lastUserId = "0";
                    if (pieDataHelper != null) {
                        pieDataHelper.clear();
                        pieDataHelper.notifyDataSetChanged();
                    }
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
                // Blank queries are ignored. The query is trimmed at both ends before it becomes
                // the name filter.
                if (!isAllSelected.booleanValue() && query.trim().length() > 0) {
                    query = query.replaceAll("^\\s+", "");
                    query = query.replaceAll("\\s+$", "");

                    InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService("input_method");
                    imm.hideSoftInputFromWindow(searchBar.getApplicationWindowToken(), 0);
                    searchBar.clearFocus();

                    // isRefreshing makes loadUserList send pendingAction as SearchByName on this
                    // and every later page of the search.
                    isRefreshing = true;
                    pendingAction = query;
                    filteredStaff.clear();
                    displayedStaff.clear();
                    // Clears every list, the adapter, the footer and the offset, so the next page
                    // starts from the beginning.
                    lastUserId = "0";
                    if (pieDataHelper != null) {
                        pieDataHelper.clear();
                        pieDataHelper.notifyDataSetChanged();
                    }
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

        // Requests the next user-list page once the user scrolls to the end and the list comes to
        // rest.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int lastVisibleItem2;
            private int totalItemCountLocal;
            private int scrollStateLocal;

            // Loads the next page once the list has been scrolled to its end and come to rest
            private void checkLoadMore() {
                if (lastVisibleItem2 == totalItemCountLocal
                    && scrollStateLocal == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && !isLoading) {
                    // Pages are 150 rows, so the offset goes 0, 150, 300 and so on as pages
                    // arrive. Every reset path sets it back to 0 before reloading.
                    loadUserList();
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (listView != null && listView.getChildCount() > 0) {
                    boolean firstItem = listView.getFirstVisiblePosition() == 0;
                    boolean isAtTop = listView.getChildAt(0).getTop() == 0;
                }
                // The index just past the last visible row, including the footer. With first 140,
                // visible 11 and total 151, it equals the total, which means the list is at its
                // end.
                lastVisibleItem2 = firstVisibleItem + visibleItemCount;
                totalItemCountLocal = totalItemCount;
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                scrollStateLocal = scrollState;
                // The check runs only when the scroll state changes, so reaching the end without a
                // new scroll gesture requests nothing.
                checkLoadMore();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String.valueOf(position);
                // Positions at or past the adapter's count belong to the footer view and are
                // ignored.
                if (position >= pieDataHelper.getCount()) return;
                StaffItem staff = (StaffItem) pieDataHelper.getItem(position);
                String label = staff.userUid + " | " + staff.name;

                ((MainActivity) getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_menu);
                MainActivity.contentOptionButton.setVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).refreshFragment(true);

                divisionText.setText(staff.name);
                detailContainer.setVisibility(View.GONE);
                dashboardLayout.setVisibility(View.VISIBLE);
                // Picking a person switches the dashboard to that user's own summary: chartFilter
                // holds their id and requestType becomes the single-user action.
                chartFilter = staff.userId;
                requestType = "GetWeeklySingleUser";

                SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
                String dateStr = prefs.getString("currentserverdate", "");
                try {
                    Date date = parser.parse(dateStr);
                    Calendar startCal = dateFormatter.toCalendar(date);
                    Calendar endCal = dateFormatter.toCalendar(date);
                    // The single-user period is the 14 days ending on the server's today: the
                    // start is 13 days earlier and the end is today, both inclusive.
                    startCal.add(Calendar.DATE, -13);
                    startDate = String.valueOf(DateFormat.format("yyyy-MM-dd", startCal));
                    endDate = String.valueOf(DateFormat.format("yyyy-MM-dd", endCal));
                    attnOverviewLabel.setText(dateFormatter.getSlashDate(startDate, "yyyy-MM-dd", false)
                        + " - " + dateFormatter.getSlashDate(endDate, "yyyy-MM-dd", false));
                    prefs.edit().putString("valAttnOverview", attnOverviewLabel.getText().toString()).apply();
                    prefs.edit().putBoolean("isTodayTardiness", false).apply();
                } catch (ParseException e) {
                    e.getLocalizedMessage();
                }

                // Clears the remembered division checks, so the overview tree opens unchecked next
                // time.
                cachedNames.clear();

                if (prefs.getBoolean("isfulldivisionright", false)) {
                    isFullDivisionRight = Boolean.valueOf(true);
                } else {
                    isFullDivisionRight = Boolean.valueOf(prefs.getBoolean("isfulldivisionright", false));
                }
                // divisionFilter feeds the user list's DivisionRights. The dashboard request below
                // uses accessControl instead.
                if (prefs.getBoolean("issystemrole", false)) {
                    divisionFilter = accessControlIds;
                } else {
                    divisionFilter = "";
                }
                loadAdminDashboard();

                // Saved after the request is sent. The response only arrives later, and
                // drawPieChart reads this text when it redraws the division label.
                prefs.edit().putString("valDivision", divisionText.getText().toString()).apply();
            }
        });

        orgStructureTitle = prefsLang.getString("orgstructure",
            getResources().getString(R.string.orgstructure));

        v_orgstructure_page = root.findViewById(R.id.v_orgstructure_page);
        container = v_orgstructure_page.findViewById(R.id.container);
        final Button selectButton = v_orgstructure_page.findViewById(R.id.btn_orgstruc_select);
        selectButton.setText(prefsLang.getString("select",
            getResources().getString(R.string.btn_select)));
        // Disabled until the tree's divisions have loaded, so Select cannot be pressed before
        // treeView and filteredCodes exist.
        selectButton.setEnabled(false);

        orgStructureButton = root.findViewById(R.id.btn_attn_orgstructure);
        orgStructureButton.setText(orgStructureTitle);
        orgStructureButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                prefs.edit().putBoolean("isaccesscontrol", true).apply();
                prefs.edit().putBoolean("isStaffContactViewChild", false).apply();
                prefs.edit().putBoolean("isgroupsupvclocking", false).apply();
                prefs.edit().putBoolean("isclockingremark", false).apply();
                prefs.edit().putBoolean("isfromstaffcontact", false).apply();
                prefs.edit().putBoolean("ismonitoring", false).apply();

                v_orgstructure_page.setVisibility(View.VISIBLE);

                // The first open builds the user-list tree. Later opens re-check the ids from the
                // last Select.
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

                selectedOrgItems = treeView.treeView.getSelectedNodes();

                if (selectedOrgItems.size() > 0) {
                    // The top-most selected node names the button
                    OrgNode topItem = null;
                    selectedDivisionIds = new ArrayList<String>();
                    for (int i = 0; i < selectedOrgItems.size(); i++) {
                        OrgNode item = selectedOrgItems.get(i);
                        // The root node, id -1, stands for all divisions and stops the scan. Ids
                        // added before it was reached stay in selectedDivisionIds.
                        if (item.getId() == -1) {
                            isAll = true;
                            orgTitle = orgStructureTitle;
                            selections = "";
                            break;
                        }
                        if (item.getId() != -1) {
                            if (topItem == null) {
                                // Same naming rule as the overview tree: the lowest-level node
                                // names the button, with ",..." appended when more than one node
                                // is selected.
                                orgTitle = selectedOrgItems.size() == 1 ? findDivisionName2(String.valueOf(item.getId()))
                                    : findDivisionName2(String.valueOf(item.getId())) + ",...";
                                topItem = item;
                            } else if (item.getLevel() < topItem.getLevel()) {
                                orgTitle = selectedOrgItems.size() == 1 ? findDivisionName2(String.valueOf(item.getId()))
                                    : findDivisionName2(String.valueOf(item.getId())) + ",...";
                                topItem = item;
                            }
                        }
                        if (item.getId() != -1) {
                            if (selections.length() > 0) selections += ",";
                            selections = selections + String.valueOf(item.getId());
                            selectedDivisionIds.add(String.valueOf(item.getId()));
                        }
                    }
                } else {
                    selectedDivisionIds.clear();
                }

                // All divisions restores the system-role list or no restriction. Specific nodes
                // send their joined ids and turn full right off.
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
                    isFullDivisionRight = Boolean.valueOf(false);
                    divisionFilter = selections;
                }

                orgStructureButton.setText(orgTitle);

                // The division filter changed, so the user list restarts from an empty page at
                // offset 0.
                filteredStaff.clear();
                displayedStaff.clear();
                lastUserId = "0";
                if (pieDataHelper != null) {
                    pieDataHelper.clear();
                    pieDataHelper.notifyDataSetChanged();
                }
                if (emptyView2 != null) {
                    listView.removeFooterView(emptyView2);
                }
                listOffset = 0;
                setListLoading(Boolean.valueOf(true));
                loadUserList();

                // The tree page closes once the reload has been started.
                v_orgstructure_page.setVisibility(View.GONE);
            }
        });
    }

    private ArrayList<DashboardRecord> lateInRecords, extendedBreakRecords;

    private ProgressBar footerProgressBar;

    /**
     * Parses the server response array into a list of {@link DashboardRecord}
     * objects. Each record captures an employee's attendance data including
     * clocking times, leave applications, and schedule information.
     *
     * @param data the JSONArray of dashboard records
     * @return a list of parsed DashboardRecord objects
     * @throws JSONException if the JSON structure is malformed
     */
    private ArrayList<DashboardRecord> parseDashboardRecords(JSONArray data) throws JSONException {
        ArrayList<DashboardRecord> result = new ArrayList<>();

        for (int i = 0; i < data.length(); i++) {
            JSONObject obj = data.getJSONObject(i);
            DashboardRecord record = new DashboardRecord();

            // detailTwo is the employee id and detailThree the user id; both are later shown on
            // the row. detailOne is the name. Search matches detailThree and detailOne, and
            // containsRecord compares detailTwo.
            if (obj.has("EmployeeID")) record.detailTwo = obj.getString("EmployeeID");
            if (obj.has("UserID")) record.detailThree = obj.getString("UserID");
            if (obj.has("Name")) record.detailOne = obj.getString("Name");
            // detailFive defaults to "" when Time is absent. LastClockingTime, read further down,
            // replaces it when present.
            if (obj.has("Time")) {
                record.detailFive = obj.getString("Time");
            } else {
                record.detailFive = "";
            }
            if (obj.has("LeaveType")) record.detailSix = obj.getString("LeaveType");

            if (obj.has("IsRequireWork")) {
                // The work requirement is only read while leave applications are off; otherwise
                // requireWork keeps its default. The text "null", which is how a JSON null comes
                // back from getString, maps to -1. Non-numeric text throws NumberFormatException,
                // which this method does not catch.
                if (!GlobalFlags.leaveApplicationsEnabled) {
                    record.level = obj.getString("IsRequireWork").equals("null")
                            ? -1 : Integer.parseInt(obj.getString("IsRequireWork"));
                }
            }

            if (obj.has("LeaveHour")) record.detailSeven = obj.getString("LeaveHour");
            if (obj.has("LeaveHourIn")) record.detailEight = obj.getString("LeaveHourIn");
            if (obj.has("LeaveHourOut")) record.detailNine = obj.getString("LeaveHourOut");

            record.attendanceDetails = new ArrayList<>();
            if (obj.optJSONArray("LeaveApplications") != null) {
                JSONArray leaves = obj.getJSONArray("LeaveApplications");
                for (int j = 0; j < leaves.length(); j++) {
                    JSONObject leave = leaves.getJSONObject(j);
                    AttendanceDetail detail = new AttendanceDetail();
                    // The leave fields are stored one slot over: startTime holds the leave type,
                    // endTime its start time and value its end time. refreshList and showRecords
                    // read them back in that same arrangement.
                    detail.setStartTime(leave.getString("LeaveType"));
                    detail.setEndTime(leave.getString("StartTime"));
                    detail.setValue(leave.getString("EndTime"));
                    // A literal "null" becomes -1. fetchFilteredDashboard puts details with status
                    // 0 in the leave list and every other status in the working list.
                    detail.setStatus(leave.getString("IsRequireWork").equals("null")
                            ? -1 : Integer.parseInt(leave.getString("IsRequireWork")));
                    record.attendanceDetails.add(detail);
                }
            }

            // detailFour is the last clocking date. The list builders compare it with the server's
            // today and yesterday to choose the date text.
            if (obj.has("LastClockingDate")) record.detailFour = obj.getString("LastClockingDate");
            if (obj.has("LastClockingTime")) record.detailFive = obj.getString("LastClockingTime");
            // The scheduled start time, or null when the server sends a JSON null. It is shown
            // only in today's unfiltered absent and shift-not-started lists.
            if (obj.has("ScheduleStartTime")) {
                record.subtitleText = obj.getString("ScheduleStartTime").equals("null")
                        ? null : obj.getString("ScheduleStartTime");
            }

            // ClockingType, then LastClockingType, each overwrite detailTwelve in turn, so the
            // last-clocking value wins when both exist. The titles follow the same rule in
            // detailThirteen.
            if (obj.has("ClockingType")) {
                record.detailTwelve = obj.getString("ClockingType");
            } else {
                record.detailTwelve = "";
            }
            if (obj.has("ClockingTitle")) record.detailThirteen = obj.getString("ClockingTitle");
            if (obj.has("LastClockingType")) record.detailTwelve = obj.getString("LastClockingType");
            if (obj.has("LastClockingTitle")) record.detailThirteen = obj.getString("LastClockingTitle");

            if (obj.has("Xlatitude")) record.detailFourteen = obj.getString("Xlatitude");
            if (obj.has("Ylongitude")) record.detailFifteen = obj.getString("Ylongitude");

            // Clock-in and clock-out fields are stored crosswise: In1 goes to detailSeventeen and
            // Out1 to detailSixteen, and so on up to In5 and Out5. The extended-break builders
            // read them in this same arrangement.
            if (obj.has("In1")) record.detailSeventeen = obj.getString("In1");
            if (obj.has("Out1")) record.detailSixteen = obj.getString("Out1");
            if (obj.has("In2")) record.detailNineteen = obj.getString("In2");
            if (obj.has("Out2")) record.detailEighteen = obj.getString("Out2");
            if (obj.has("In3")) record.detailTwentyOne = obj.getString("In3");
            if (obj.has("Out3")) record.detailTwenty = obj.getString("Out3");
            if (obj.has("In4")) record.detailTwentyThree = obj.getString("In4");
            if (obj.has("Out4")) record.detailTwentyTwo = obj.getString("Out4");
            if (obj.has("In5")) record.detailTwentyFive = obj.getString("In5");
            if (obj.has("Out5")) record.detailTwentyFour = obj.getString("Out5");

            // Each flag set to "true" makes that clocking time render in red. The Break fields
            // hold per-pair break minutes, which the extended-break builders parse as integers.
            if (obj.has("isIn1_s")) record.detailTwentySeven = obj.getString("isIn1_s");
            if (obj.has("isOut1_s")) record.detailThirtyFour = obj.getString("isOut1_s");
            if (obj.has("isIn2_s")) record.detailTwentyEight = obj.getString("isIn2_s");
            if (obj.has("isOut2_s")) record.detailThirtyTwo = obj.getString("isOut2_s");
            if (obj.has("isIn3_s")) record.detailTwentyNine = obj.getString("isIn3_s");
            if (obj.has("isOut3_s")) record.detailThirtyOne = obj.getString("isOut3_s");
            if (obj.has("isIn4_s")) record.detailThirtyThree = obj.getString("isIn4_s");
            if (obj.has("isOut4_s")) record.detailThirtyFive = obj.getString("isOut4_s");
            if (obj.has("isIn5_s")) record.detailTwentySix = obj.getString("isIn5_s");
            if (obj.has("isOut5_s")) record.detailThirty = obj.getString("isOut5_s");
            if (obj.has("Break1_s")) record.detailThirtySix = obj.getString("Break1_s");
            if (obj.has("Break2_s")) record.detailThirtySeven = obj.getString("Break2_s");
            if (obj.has("Break3_s")) record.detailThirtyEight = obj.getString("Break3_s");
            if (obj.has("Break4_s")) record.detailThirtyNine = obj.getString("Break4_s");
            if (obj.has("Break5_s")) record.detailForty = obj.getString("Break5_s");

            if (obj.has("Short")) {
                obj.getString("Short");
                // A Short of "0" shows the "nointime" text, taken from appSettings when overridden
                // or from the string resource otherwise. Any other value gets the unit appended;
                // for example, "15" with minuteLabel "mins" gives "15 mins".
                if (obj.getString("Short").equalsIgnoreCase("0")) {
                    record.detailFortyOne = prefsLang.getString("nointime", getResources().getString(R.string.nointime));
                } else {
                    record.detailFortyOne = obj.getString("Short") + " " + minuteLabel;
                }
            }

            // ownerName holds the date in slash form. containsRecord uses it, with the employee
            // id, to count distinct rows.
            if (obj.has("Date")) {
                record.ownerName = dateFormatter.getSlashDate(obj.getString("Date"), "yyyy-MM-dd", false);
            }

            // The status text prefers the leave type. Otherwise it uses the same Short rule as
            // detailFortyOne.
            if (obj.has("LeaveType")) {
                record.statusLabel = obj.getString("LeaveType");
            } else if (obj.has("Short")) {
                obj.getString("Short");
                if (obj.getString("Short").equalsIgnoreCase("0")) {
                    record.statusLabel = prefsLang.getString("nointime", getResources().getString(R.string.nointime));
                } else {
                    record.statusLabel = obj.getString("Short") + " " + minuteLabel;
                }
            }

            if (obj.has("Date")) {
                // The raw server value, not the display-formatted record.ownerName, is compared with
                // today's device date in yyyy-MM-dd. A server date in any other layout never marks
                // the record as today.
                String recordDate = obj.getString("Date");
                prefs.getString("currentserverdate", "");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar currentDate = Calendar.getInstance();
                String currentDateStr = sdf.format(currentDate.getTime());

                try {
                    currentDate.setTime(sdf.parse(currentDateStr));
                } catch (ParseException e) {
                    e.getLocalizedMessage();
                }

                if (recordDate.equalsIgnoreCase(currentDateStr)) {
                    record.isToday = true;
                } else {
                    record.isToday = false;
                }

                String debugMsg = recordDate + " | " + currentDateStr + " | " + record.isToday;
            }

            result.add(record);
        }

        return result;
    }

    /**
     * Applies relative padding to the chart container on API 17 and above
     * and initialises the record group list used by the pie chart.
     */
    private void setupCharts() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 60 pixels of padding on the start and end sides, mirrored for right-to-left layouts.
            chartContainer.setPaddingRelative(60, 0, 60, 0);
        }

        // The three tardiness lists taken from the arguments, in the order the titles array
        // expects.
        recordGroups = new ArrayList<>();
        recordGroups.add(lateInRecords);
        recordGroups.add(earlyOutRecords);
        recordGroups.add(extendedBreakRecords);

        pieChart.setVisibility(View.VISIBLE);
        setChartLoading(false);
        drawPieChart();
    }
    private boolean isLoading2;
    private String divisionIdList = "0", filterText;
    private String statusText;
    private ArrayList<StaffItem> breakDetails = new ArrayList<>();

    /**
     * Fetches a page of the user list from the server and populates
     * the filteredStaff and displayedStaff lists. Handles
     * division-based filtering, name search, and offset-based
     * pagination with "load more" support.
     */
    private void loadUserList() {
        // isAllSelected stays true, and the list stays disabled, until a response, cancel or error
        // arrives. Meanwhile the search bar's close and submit handlers do nothing.
        isAllSelected = Boolean.TRUE;
        listView.setEnabled(false);

        // DivisionRights is empty under the old structure (IsNewStructure 0) and for users without
        // the system role. Otherwise it carries divisionFilter.
        String divRights = Integer.parseInt(prefs.getString("IsNewStructure", "1")) == 0 || !prefs.getBoolean("issystemrole", false)
                ? "" : divisionFilter;

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("Username", prefs.getString("username", ""));
            requestBody.put("MD5Password", prefs.getString("password", ""));
            requestBody.put("Method", "2");
            requestBody.put("FullRight", isFullDivisionRight);
            requestBody.put("DivisionRights", divRights);
            if (isRefreshing) {
                requestBody.put("SearchByName", pendingAction);
            } else {
                requestBody.put("SearchByName", "");
            }
            requestBody.put("SelectedUserUID", "");
            requestBody.put("SortUserListing", "1");
            // Pages hold 150 rows. Offset is listOffset, which the response handler below
            // advances.
            requestBody.put("Limit", "150");
            requestBody.put("Offset", listOffset);
            if (selectedDivisionIds.size() > 0) {
                // ArrayList.toString gives "[3, 7]", so removing the brackets sends "3, 7", with a
                // space after each comma.
                divisionIdList = selectedDivisionIds.toString().replace("[", "").replace("]", "").trim();
                requestBody.put("DivisionID", divisionIdList);
            } else {
                requestBody.put("DivisionID", "0");
            }

            String json = requestBody.toString();
            String link = "link = " + json;
            apiClient.sendRequest(json, "AttendanceV2/GetUserList", new ServerConnector.ResponseListener() {
                // Stops a second onResponse on this listener from appending the same page twice.
                boolean handled = false;

                @Override
                public void onResponse(String response) {
                    try {
                        if (!handled) {
                            JSONArray responseArray = new JSONArray(response);
                            // Element 0 of the response array holds the LastUserId metadata.
                            // Element 1 holds the staff rows.
                            JSONObject metadata = responseArray.getJSONObject(0);
                            lastUserId = metadata.getString("LastUserId");

                            JSONArray staffArray = responseArray.getJSONArray(1);
                            // Any non-empty page advances the offset by one full page, so a first
                            // page moves it from 0 to 150.
                            if (staffArray.length() > 0) listOffset += 150;
                            for (int i = 0; i < staffArray.length(); i++) {
                                JSONObject staffObj = staffArray.getJSONObject(i);
                                StaffItem staff = new StaffItem();
                                // Rows without a usable userid are not added. They mark the list
                                // as finished and replace the loading footer with the plain list
                                // footer.
                                if (!staffObj.getString("userid").equalsIgnoreCase("") && !staffObj.getString("userid").equalsIgnoreCase("null")) {
                                    staff.userUid = staffObj.getString("UserUID");
                                    staff.employeeId = staffObj.getString("employeeID");
                                    staff.userId = staffObj.getString("userid");
                                    staff.name = staffObj.getString("name");
                                    staff.divisionId = staffObj.getString("DivisionID");
                                    staff.timeZone = staffObj.getString("TimeZone");
                                    staff.gender = staffObj.getString("Gender");
                                    staff.photo = staffObj.getString("Photo");

                                    staff.clockInDate = staffObj.getString("ClockInDate");
                                    if (!staff.clockInDate.equalsIgnoreCase("null") && !staff.clockInDate.isEmpty()) {
                                        staff.clockInDate = dateFormatter.getSlashDate(staff.clockInDate, "yyyy-MM-dd", true);
                                    }

                                    staff.clockInTime = staffObj.getString("ClockInTime");
                                    if (!staff.clockInTime.equalsIgnoreCase("null") && !staff.clockInTime.isEmpty()) {
                                        // formatTime returns the time and its AM or PM part
                                        // separately. The part is appended after a space only when
                                        // it is not empty.
                                        String[] dateTimeParts = dateFormatter.formatTime(staffObj.getString("ClockInTime"), "HH:mm", false);
                                        staff.clockInTime = dateTimeParts[0];
                                        if (!dateTimeParts[1].isEmpty()) {
                                            staff.clockInTime = staff.clockInTime + " " + dateTimeParts[1];
                                        }
                                    }

                                    if (staff.userId.equals(prefs.getString("userid", "123"))) {
                                        breakDetails.add(staff);
                                    }

                                    // With scmode 1 and DivisionID 0 only the signed-in user's own
                                    // row is kept. Every other combination keeps all rows.
                                    if (scMode == 1) {
                                        if (divisionId == 0) {
                                            if (staff.userId.equals(prefs.getString("userid", "123"))) {
                                                filteredStaff.add(staff);
                                                displayedStaff.add(staff);
                                            }
                                        } else {
                                            filteredStaff.add(staff);
                                            displayedStaff.add(staff);
                                        }
                                    } else {
                                        filteredStaff.add(staff);
                                        displayedStaff.add(staff);
                                    }

                                    isLoading = false;
                                    setListLoading(false);
                                    isLoading2 = false;
                                    // The loading footer is removed and inflated again for every
                                    // row added, so exactly one footer ends up below the rows.
                                    if (emptyView2 != null) {
                                        listView.removeFooterView(emptyView2);
                                    }

                                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    emptyView2 = inflater.inflate(R.layout.staff_loadmore_footer, null, false);

                                    footerProgressBar = emptyView2.findViewById(R.id.pbfooter_staff);
                                    footerProgressBar.setVisibility(View.VISIBLE);

                                    footerTitle = emptyView2.findViewById(R.id.tv_staff_pbtitlefooter);
                                    footerTitle.setText(filterText);

                                    listView.addFooterView(emptyView2);
                                    // The adapter is created on the first page. Later pages hand
                                    // it the grown list through setItems.
                                    if (listView.getAdapter() == null) {
                                        pieDataHelper = new UserListAdapter2(context, displayedStaff, hasData);
                                        listView.setAdapter(pieDataHelper);
                                        pieDataHelper.notifyDataSetChanged();
                                    } else {
                                        pieDataHelper.setItems(displayedStaff);
                                        pieDataHelper.notifyDataSetChanged();
                                    }
                                    listView.invalidateViews();
                                } else {
                                    isLoading = true;
                                    if (emptyView2 != null) {
                                        listView.removeFooterView(emptyView2);
                                    }
                                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    emptyView2 = inflater.inflate(R.layout.userlist_footer, null, false);
                                    listView.addFooterView(emptyView2, null, false);
                                    setListLoading(false);
                                    isLoading2 = false;
                                }
                            }

                            // A page shorter than 150 rows is the last one. isLoading true stops
                            // the scroll listener from asking for more, and the footer is removed.
                            if (staffArray.length() < 150) {
                                isLoading = true;
                                setListLoading(false);
                                if (emptyView2 != null) {
                                    listView.removeFooterView(emptyView2);
                                }
                            }

                            // The no-result message replaces the list when nothing has been kept.
                            if (displayedStaff.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }
                            handled = true;
                        }
                    } catch (JSONException e) {
                        // A malformed response only hides the spinner. The lines after the catch
                        // still re-enable the list.
                        e.getMessage();
                        setListLoading(false);
                    }
                    // A response re-enables the list and clears isAllSelected; the cancel and
                    // error callbacks do the same.
                    isAllSelected = false;
                    listView.setEnabled(true);
                }

                @Override
                public void onCancel() {
                    setListLoading(false);
                    isAllSelected = false;
                    listView.setEnabled(true);
                }

                @Override
                public void onError(String statusCode) {
                    setListLoading(false);
                    isAllSelected = false;
                    listView.setEnabled(true);
                    showConfirmDialog(statusCode, "AttendanceV2/GetUserList");
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    private ArrayList<DashboardRecord> holidayRecords = new ArrayList<>();
    private List<DashboardRecord> displayedRecords;

   /**
    * Parses the dashboard response into attnOverview, mirrors whether each category is non-zero
    * into prefs, updates the holiday banner, then refreshes the chart or status view on
    * the UI thread.
    */
   private void showDashboardData(String jDashboard){
       // Both labels were disabled when the response began arriving and become tappable again
       // here.
       divisionText.setEnabled(true);
       attnOverviewLabel.setEnabled(true);

       // A fragment detached from its activity skips all parsing and drawing.
       if(getActivity() != null) {
           try {
               // The summary sits in the first element of AttendanceOverview inside
               // dsAdminWeeklyDashboard. The Holiday array sits beside it.
               JSONObject jTotalActivity = new JSONObject(jDashboard).getJSONObject("dsAdminWeeklyDashboard");
               JSONObject jAttentionData = jTotalActivity.getJSONArray("AttendanceOverview").getJSONObject(0);

               // The holiday and rest-day flags feed getHighlightLevel, whose result below chooses
               // between the chart and the day-off picture.
               this.attnOverview.isPrimary = jAttentionData.getString("isTodayHoliday").equalsIgnoreCase("True");
               this.attnOverview.isSecondary = jAttentionData.getString("isTodayRestday").equalsIgnoreCase("True");
               // The chart's total is a count of staff for the all-staff summary and a count of
               // days for a single user.
               if(requestType.equals("GetWeekly")) {
                   this.attnOverview.cardLabel = jAttentionData.getString("TotalUser");
               }else {
                   this.attnOverview.cardLabel = jAttentionData.getString("TotalDays");
               }
               this.attnOverview.statusCode = jAttentionData.getString("TotalRestday");
               // Counts are added in slice order: normal, rest day, on leave, tardiness, absent.
               // That order matches chartLabels and the x-indexes onValueSelected checks.
               this.attnOverview.labelsList = new ArrayList<>();
               this.attnOverview.labelsList.add(jAttentionData.getString("TotalNormal"));
               // Each todayattn_ flag is false when its count is exactly "0". The tap handlers
               // open only categories whose flag is true.
               if(jAttentionData.getString("TotalNormal").equalsIgnoreCase("0")){
                   prefs.edit().putBoolean("todayattn_normal", false).apply();
               } else{
                   prefs.edit().putBoolean("todayattn_normal", true).apply();
               }
               this.attnOverview.labelsList.add(jAttentionData.getString("TotalRestday"));
               if(jAttentionData.getString("TotalRestday").equalsIgnoreCase("0")){
                   prefs.edit().putBoolean("todayattn_restday", false).apply();
               } else{
                   prefs.edit().putBoolean("todayattn_restday", true).apply();
               }
               this.attnOverview.labelsList.add(jAttentionData.getString("TotalOnLeave"));
               if(jAttentionData.getString("TotalOnLeave").equalsIgnoreCase("0")){
                   prefs.edit().putBoolean("todayattn_onleave", false).apply();
               } else{
                   prefs.edit().putBoolean("todayattn_onleave", true).apply();
               }
               this.attnOverview.labelsList.add(jAttentionData.getString("TotalTardiness"));
               if(jAttentionData.getString("TotalTardiness").equalsIgnoreCase("0")){
                   prefs.edit().putBoolean("todayattn_tardiness", false).apply();
               } else{
                   prefs.edit().putBoolean("todayattn_tardiness", true).apply();
               }
               this.attnOverview.labelsList.add(jAttentionData.getString("TotalAbsent"));
               if(jAttentionData.getString("TotalAbsent").equalsIgnoreCase("0")){
                   prefs.edit().putBoolean("todayattn_absent", false).apply();
               } else{
                   prefs.edit().putBoolean("todayattn_absent", true).apply();
               }

               // The sixth count is sent only for today's all-staff view. Otherwise the
               // shiftyettostart flag keeps whatever it held before.
               if (isDefault && (chartFilter == null || chartFilter.isEmpty())){
                   this.attnOverview.labelsList.add(jAttentionData.getString("TotalShiftYetToStart"));
                   if(jAttentionData.getString("TotalShiftYetToStart").equalsIgnoreCase("0")){
                       prefs.edit().putBoolean("todayattn_shiftyettostart", false).apply();
                   } else{
                       prefs.edit().putBoolean("todayattn_shiftyettostart", true).apply();
                   }
               }

               // tagList holds the late-in, early-out and extended-break counts, in that order,
               // for the tardiness chart.
               this.attnOverview.tagList = new ArrayList<>();
               if(requestType.equalsIgnoreCase("GetWeekly")) {
                   this.attnOverview.recordType = jAttentionData.getString("TotalTardinessUser");
               }else {
                   this.attnOverview.recordType = jAttentionData.getString("TotalTardinessDays");
               }
               this.attnOverview.tagList.add(jAttentionData.getString("TotalLateIn"));
               if(jAttentionData.getString("TotalLateIn").equalsIgnoreCase("0")){
                   prefs.edit().putBoolean("todayattn_latein", false).apply();
               } else{
                   prefs.edit().putBoolean("todayattn_latein", true).apply();
               }
               this.attnOverview.tagList.add(jAttentionData.getString("TotalEarlyOut"));
               if(jAttentionData.getString("TotalEarlyOut").equalsIgnoreCase("0")){
                   prefs.edit().putBoolean("todayattn_earlyout", false).apply();
               } else{
                   prefs.edit().putBoolean("todayattn_earlyout", true).apply();
               }
               this.attnOverview.tagList.add(jAttentionData.getString("TotalExtendedBreak"));
               if(jAttentionData.getString("TotalExtendedBreak").equalsIgnoreCase("0")){
                   prefs.edit().putBoolean("todayattn_extendedbreak", false).apply();
               } else{
                   prefs.edit().putBoolean("todayattn_extendedbreak", true).apply();
               }

               // Holiday names are kept in colorHex so the list dialog can show them.
               JSONArray jHoliday = jTotalActivity.getJSONArray("Holiday");
               holidayRecords = new ArrayList<>();
                for (int i = 0; i < jHoliday.length(); i++) {
                    DashboardRecord record = new DashboardRecord();
                    record.colorHex = jHoliday.getJSONObject(i).getString("Name");
                    holidayRecords.add(record);
                }

               if(jHoliday.length() > 0){
                   contentLayout.setVisibility(View.VISIBLE);
                   // Several holidays show the first name with ",..." and a tap lists them all. A
                   // single holiday shows its name, and tapping it does nothing.
                   if(jHoliday.length() > 1){
                       holidayText.setText(jHoliday.getJSONObject(0).getString("Name") + ",...");
                       contentLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                appSettings.showRecordList(holidayLabel, holidayRecords, ClockingRemarkDialog.TYPE_HOLIDAY);
                            }
                        });
                   }else{
                       holidayText.setText(jHoliday.getJSONObject(0).getString("Name"));
                       contentLayout.setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View view) {
                            }
                        });
                   }
               }else{
                   contentLayout.setVisibility(View.GONE);
               }

           } catch (JSONException e) {
               e.getLocalizedMessage();
           }

           // This runs even when parsing stopped part way, using whatever attnOverview holds at
           // that point.
           getActivity().runOnUiThread(new Runnable() {
               @Override
               public void run() {
                    MainActivity mainActivity = ((MainActivity)getActivity());
                    MainActivity.contentOptionButton.setClickable(true);
                    setChartLoading(false);

                   // Level 0 shows the chart and legend. Any other level shows the rest-day or
                   // holiday view built by updateStatusView.
                   if (attnOverview.getHighlightLevel() == 0) {
                       legendLayout.setVisibility(View.VISIBLE);
                       contentLayout2.setVisibility(View.GONE);
                       pieChart.setVisibility(View.VISIBLE);
                       drawPieChart();

                   } else {
                       legendLayout.setVisibility(View.GONE);
                       contentLayout2.setVisibility(View.VISIBLE);
                       updateStatusView();
                   }

               }
           });
       }
   }

    private String attendanceType = "";
    // records currently shown in the list
    ArrayList<DashboardRecord> allRecords2 = new ArrayList<>();


    /**
     * Builds the display fields for every record in allRecords for the category selected and shows
     * them in place of the dashboard. The three branches cover the overview, the in-place
     * tardiness view and the hosted tardiness view. Records are changed in place.
     */
    private void refreshList(int selected) {
        allRecords2.clear();
        listDashboardLayout.setVisibility(View.GONE);

        // emptyLayout here is the search row, shown only for the all-staff summary.
        if (requestType.equalsIgnoreCase("GetWeekly"))
            emptyLayout.setVisibility(LinearLayout.VISIBLE);
        else
            emptyLayout.setVisibility(LinearLayout.GONE);
        if (viewMode == 0) {
            // An empty source list returns here, after the list was cleared and hidden, without
            // touching the adapter, emptyLayout2 or leaveWorkingLayout.
            if (allRecords.size() == 0)
                return;
            // number of records not already in the list
            int pendingCount = 0;
            for (int index = 0; index < allRecords.size(); index++) {

                DashboardRecord record = allRecords.get(index);

                switch (selected) {
                    case 0:
                        // Every case first copies the employee id, user id and name into the
                        // fields the adapters show.
                        record.footerText = record.detailTwo;
                        record.valueText = record.detailThree;
                        record.unitText = record.detailOne;

                        if (!record.detailFive.equals("null") && !record.detailFive.isEmpty()) {
                            // Only raw times of five characters or fewer, such as "09:05", are
                            // reformatted. A value already formatted, such as "09:05 AM", is left
                            // alone when the list is built again.
                            if (record.detailFive.length() <= 5) {
                                String[] times = dateFormatter.formatTime(record.detailFive, "HH:mm", false);
                                record.detailFive = "";
                                record.detailFive += times[0];
                                if (!times[1].isEmpty())
                                    record.detailFive += " " + times[1]; //am or pm
                            }
                            record.trendText = record.detailFive;
                        } else {
                            record.trendText = "";
                        }

                        record.iconName = record.trendText;
                        record.chartType = record.detailTwelve;
                        record.dataSource = record.detailThirteen;

                        break;

                    case 1:
                        // Rest day shows the last-clocking heading for the all-staff summary.
                        if (requestType.equalsIgnoreCase("GetWeekly"))
                            listDashboardLayout.setVisibility(LinearLayout.VISIBLE);

                        record.footerText = record.detailTwo;
                        record.valueText = record.detailThree;
                        record.unitText = record.detailOne;

                        if (!record.detailFive.equals("null") && !record.detailFive.isEmpty()) {
                            if (record.detailFive.length() <= 5) {
                                String[] times = dateFormatter.formatTime(record.detailFive, "HH:mm", false);
                                record.detailFive = "";
                                record.detailFive += times[0];
                                if (!times[1].isEmpty())
                                    record.detailFive += " " + times[1]; //am or pm
                            }

                            record.lastUpdated = record.detailFive;

                            // The last clocking date becomes "today" or "yesterday" when it
                            // matches the server's date or the day before. Any other date is shown
                            // in long form.
                            String tempDateString = record.detailFour;
                            String strCurrentDate = prefs.getString("currentserverdate", "");
                            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
                            Calendar cal = Calendar.getInstance();
                            try {
                                cal.setTime(dateformat.parse(strCurrentDate));
                            } catch (ParseException e) {
                                e.getLocalizedMessage();
                            }
                            cal.add(Calendar.DATE, -1);
                            String strYesterdayDate = dateformat.format(cal.getTime());

                            if (tempDateString.equalsIgnoreCase(strCurrentDate)) {
                                record.endDate = todayLabel;
                            } else if (tempDateString.equalsIgnoreCase(strYesterdayDate)) {
                                record.endDate = yesterdayLabel;
                            } else {
                                tempDateString = record.detailFour;
                                record.endDate = dateFormatter.getLongDate(tempDateString, "yyyy-MM-dd", true);
                            }
                        } else {
                            record.endDate = "";
                            record.lastUpdated = "";
                        }

                        // The adapters read iconName as HTML, so the date and time are joined with
                        // a line break tag.
                        record.iconName = record.endDate + "<br>" + record.lastUpdated;
                        record.chartType = record.detailTwelve;
                        record.dataSource = record.detailThirteen;

                        break;
                    case 2:
                        record.footerText = record.detailTwo;
                        record.valueText = record.detailThree;
                        record.unitText = record.detailOne;

                        // This branch checks AppConfig.leaveApplicationsEnabled, whereas
                        // parseDashboardRecords and showRecords check
                        // GlobalFlags.leaveApplicationsEnabled.
                        if (AppConfig.leaveApplicationsEnabled) {
                            if (record.attendanceDetails.size() > 0) {
                                for (AttendanceDetail detail : record.attendanceDetails) {

                                    // With leave applications on, each attendance detail gets its
                                    // own remark instead. getEndTime is shown as the start of the
                                    // range and getValue as its end. If either holds "null", the
                                    // remark is just getStartTime. This branch leaves trendText
                                    // and iconName as they were.
                                    if (
                                            detail.getEndTime().equals("null") || detail.getValue().equals("null")) {
                                        detail.setRemark(detail.getStartTime());
                                    } else {

                                        String[] times = dateFormatter.formatTime(detail.getEndTime(), "HH:mm", false);
                                        String time = times[0].trim();
                                        if (!times[1].isEmpty()) {
                                            if (times[1].equalsIgnoreCase("AM"))
                                                time += " " + amLabel;
                                            else if (times[1].equalsIgnoreCase("PM"))
                                                time += " " + pmLabel;
                                        }
                                        times = dateFormatter.formatTime(detail.getValue(), "HH:mm", false);
                                        time += " - " + times[0].trim();
                                        if (!times[1].isEmpty()) {
                                            if (times[1].equalsIgnoreCase("AM"))
                                                time += " " + amLabel;
                                            else if (times[1].equalsIgnoreCase("PM"))
                                                time += " " + pmLabel;
                                        }

                                        detail.setRemark(detail.getStartTime() + "\n(" + time + ")");
                                    }
                                }
                            }
                        } else {
                            // A leave of "null" hours shows only its type. Otherwise the type is
                            // followed by its time range, as in "Annual\n(9:00 AM - 1:00 PM)" with
                            // the AM and PM labels translated.
                            if (record.detailSeven.equalsIgnoreCase("null"))
                                record.iconName = record.trendText = record.detailSix;
                            else {
                                String[] times = dateFormatter.formatTime(record.detailEight, "HH:mm", false);
                                String time = times[0].trim();
                                if (!times[1].isEmpty()) {
                                    if (times[1].equalsIgnoreCase("AM"))
                                        time += " " + amLabel;
                                    else if (times[1].equalsIgnoreCase("PM"))
                                        time += " " + pmLabel;
                                }
                                times = dateFormatter.formatTime(record.detailNine, "HH:mm", false);
                                time += " - " + times[0].trim();
                                if (!times[1].isEmpty()) {
                                    if (times[1].equalsIgnoreCase("AM"))
                                        time += " " + amLabel;
                                    else if (times[1].equalsIgnoreCase("PM"))
                                        time += " " + pmLabel;
                                }

                                record.detailSeven = time;
                                record.trendText = record.detailSix + "\n(" + record.detailSeven + ")";
                                record.iconName = record.detailSix + "<br>(" + record.detailSeven + ")";
                            }
                        }

                        break;
                    // Absent and shift-not-started rows show the last clocking, like rest day,
                    // plus the scheduled start time for today's unfiltered view.
                    case 4:
                    case 5:
                        if (requestType.equalsIgnoreCase("GetWeekly"))
                            listDashboardLayout.setVisibility(LinearLayout.VISIBLE);

                        record.footerText = record.detailTwo;
                        record.valueText = record.detailThree;
                        record.unitText = record.detailOne;

                        if (!record.detailFive.equals("null") && !record.detailFive.isEmpty()) {
                            if (record.detailFive.length() <= 5) {
                                String[] times = dateFormatter.formatTime(record.detailFive, "HH:mm", false);
                                record.detailFive = "";
                                record.detailFive += times[0];
                                if (!times[1].isEmpty())
                                    record.detailFive += " " + times[1]; //am or pm
                            }

                            record.lastUpdated = record.detailFive;

                            String tempDateString = record.detailFour;
                            String strCurrentDate = prefs.getString("currentserverdate", "");
                            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
                            Calendar cal = Calendar.getInstance();
                            try {
                                cal.setTime(dateformat.parse(strCurrentDate));
                            } catch (ParseException e) {
                                e.getLocalizedMessage();
                            }
                            cal.add(Calendar.DATE, -1);
                            String strYesterdayDate = dateformat.format(cal.getTime());

                            if (tempDateString.equalsIgnoreCase(strCurrentDate)) {
                                record.endDate = todayLabel;
                            } else if (tempDateString.equalsIgnoreCase(strYesterdayDate)) {
                                record.endDate = yesterdayLabel;
                            } else {
                                tempDateString = record.detailFour;
                                record.endDate = dateFormatter.getLongDate(tempDateString, "yyyy-MM-dd", true);
                            }
                        } else {
                            record.endDate = "";
                            record.lastUpdated = "";
                        }

                        record.iconName = record.endDate + "<br>" + record.lastUpdated;
                        record.chartType = record.detailTwelve;
                        record.dataSource = record.detailThirteen;

                        if (isDefault && (chartFilter == null || chartFilter.isEmpty())) {

                            if (record.subtitleText != null && !record.subtitleText.isEmpty()) {
                                String[] times = dateFormatter.formatTime(record.subtitleText, "HH:mm", false);
                                record.summaryText = times[0];
                                if (!times[1].isEmpty())
                                    record.summaryText += " " + times[1]; //am or pm

                            }

                        }

                        break;
                    // Tardiness (index 3) and any other index get only the ids and the name, with
                    // a blank iconName.
                    default:
                        record.footerText = record.detailTwo;
                        record.valueText = record.detailThree;
                        record.unitText = record.detailOne;
                        record.iconName = "";

                        break;
                }

                // pendingCount counts distinct employee-date pairs. The heading reports it as a
                // number of users.
                if (!containsRecord(allRecords2, record))
                    pendingCount++;

                allRecords2.add(record);
            }

            int templateNo = 0;

            if (selected == 2 || selected == 0) {
                templateNo = GlobalFlags.TYPE_WARNING;
            } else {
                templateNo = GlobalFlags.TYPE_INFO;
            }

            // Titles longer than 20 characters are cut: a 25-character title keeps its first 20
            // characters followed by "...".
            String subject = isDefault && (chartFilter == null || chartFilter.isEmpty()) ? alternateTitles[selected] : chartLabels[selected];

            if (subject.length() > 20) {
                subject = subject.substring(0, 20) + "...";
            }
            // A count is only appended when there are two or more rows. GetWeekly shows
            // pendingCount followed by usersLabel; other request types show the total row count.
            // The <small> tags are why the heading goes through Html.fromHtml.
            if (requestType.equalsIgnoreCase("GetWeekly")) {
                if (allRecords2.size() > 1) {
                    subject += " <small><small>(" + String.valueOf(pendingCount) + " " + usersLabel + ")</small></small>";
                }
            } else {
                if (allRecords2.size() > 1) {
                    subject += " <small><small>(" + String.valueOf(allRecords2.size()) + ")</small></small>";
                }
            }

            ((MainActivity) getActivity()).contentTitleView.setText(
                    TextUtils.concat(Html.fromHtml(subject)));
            MainActivity activity = (MainActivity) getActivity();
            MainActivity.contentOptionButton.setVisibility(View.GONE);
            ((MainActivity) getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_back);
            ((MainActivity) getActivity()).refreshFragment(false);

            dashboardLayout.setVisibility(View.GONE);
            listViewLayout.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);

            if (requestType.equalsIgnoreCase("GetWeekly")) {

                // The all-staff list passes the category index so the adapter can choose a row
                // style.
                DashboardAdapter adapter = new DashboardAdapter(getActivity(), "Weekly", allRecords2, selected);
                dashboardListView.setAdapter(adapter);
            } else {
                // A single user's list picks the layout by category: rest day and absent use 5, on
                // leave 6, and the others 7.
                int layoutType = 7;
                if (selected == 1)
                    layoutType = 5;
                else if (selected == 2)
                    layoutType = 6;
                else if (selected == 4)
                    layoutType = 5;
                DashboardAdapter3 adapter3 = new DashboardAdapter3(getActivity(), allRecords2, layoutType);
                dashboardListView.setAdapter(adapter3);
            }

            String tempDateString = String.valueOf(allRecords2.size());

        } else if (viewMode == 3) {

            // In-place tardiness breakdown: the toolbar title is set on MainActivity.
            if (allRecords.size() == 0)
                return;
            String cnt = String.valueOf(selected);
            // When the "time" preference is "true", empty clocking slots get shorter padding: 11
            // spaces for an in time and 10 for an out time, instead of 18 for either.
            boolean identifyMultipleShifts = prefs.getString("time", "").equals("true");
            int pendingCount;
            // Extended break lists up to five in-out pairs per person, one line each.
            if (selected == 2) {
                pendingCount = 0;
                for (int index = 0; index < allRecords.size(); index++) {
                    DashboardRecord record = allRecords.get(index);

                    record.footerText = record.detailTwo;
                    record.valueText = record.detailThree;
                    record.unitText = record.detailOne;

                    String message;

                    // First pair: In1 is in detailSeventeen and Out1 in detailSixteen. A pair is
                    // skipped only when both are empty.
                    if (record.detailSeventeen.equalsIgnoreCase("") &&
                            record.detailSixteen.equalsIgnoreCase("")) {
                        message = "";
                    } else {
                        String inTime;
                        if (!record.detailSeventeen.equalsIgnoreCase("")) {
                            String[] times = dateFormatter.formatTime(record.detailSeventeen, "HH:mm", false);
                            inTime = times[0];
                            if (!times[1].isEmpty())
                                inTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;";
                        } else {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }
                        String outTime;
                        if (!record.detailSixteen.equalsIgnoreCase("")) {
                            String[] times = dateFormatter.formatTime(record.detailSixteen, "HH:mm", false);
                            outTime = times[0];
                            if (!times[1].isEmpty())
                                outTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        } else {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        // The isIn1_s and isOut1_s flags, set to "true", colour that time red.
                        if (record.detailTwentySeven.equalsIgnoreCase("true"))
                            inTime = "<font color='red'>" + inTime + "</font>";

                        if (record.detailThirtyFour.equalsIgnoreCase("true"))
                            outTime = "<font color='red'>" + outTime + "</font>";

                        // Break1_s minutes above 0 add a small red note, for example "(20 mins)",
                        // under the pair.
                        if (Integer.parseInt(record.detailThirtySix) > 0)
                            message = inTime + " - " + outTime + "<br><small><i><font color='red'>(" + record.detailThirtySix + " " + minuteLabel + ")</font></i></small>";
                        else
                            message = inTime + " - " + outTime;
                    }

                    // Second pair: In2 and Out2, with a line break first only when an earlier pair
                    // was written.
                    if (!record.detailNineteen.equalsIgnoreCase("") ||
                            !record.detailEighteen.equalsIgnoreCase("")) {
                        if (!message.equalsIgnoreCase("")) {
                            message += "<br>";
                        }

                        String inTime;
                        if (!record.detailNineteen.equalsIgnoreCase("")) {
                            String[] times = dateFormatter.formatTime(record.detailNineteen, "HH:mm", false);
                            inTime = times[0];
                            if (!times[1].isEmpty())
                                inTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;";
                        } else {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        String outTime;
                        if (!record.detailEighteen.equalsIgnoreCase("")) {
                            String[] times = dateFormatter.formatTime(record.detailEighteen, "HH:mm", false);
                            outTime = times[0];
                            if (!times[1].isEmpty())
                                outTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        } else {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        // Red flags isIn2_s and isOut2_s. Break minutes come from Break2_s.
                        if (record.detailTwentyEight.equalsIgnoreCase("true"))
                            inTime = "<font color='red'>" + inTime + "</font>";

                        if (record.detailThirtyTwo.equalsIgnoreCase("true"))
                            outTime = "<font color='red'>" + outTime + "</font>";

                        if (Integer.parseInt(record.detailThirtySeven) > 0)
                            message += inTime + " - " + outTime + "<br><small><i><font color='red'>(" + record.detailThirtySeven + " " + minuteLabel + ")</font></i></small>";
                        else
                            message += inTime + " - " + outTime;
                    }

                    // Third pair: In3 in detailTwentyOne and Out3 in detailTwenty.
                    if (!record.detailTwentyOne.equalsIgnoreCase("") ||
                            !record.detailTwenty.equalsIgnoreCase("")) {
                        if (!message.equalsIgnoreCase("")) {
                            message += "<br>";
                        }

                        String inTime;
                        if (!record.detailTwentyOne.equalsIgnoreCase("")) {
                            String[] times = dateFormatter.formatTime(record.detailTwentyOne, "HH:mm", false);
                            inTime = times[0];
                            if (!times[1].isEmpty())
                                inTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;";
                        } else {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        String outTime;
                        if (!record.detailTwenty.equalsIgnoreCase("")) {
                            String[] times = dateFormatter.formatTime(record.detailTwenty, "HH:mm", false);
                            outTime = times[0];
                            if (!times[1].isEmpty())
                                outTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        } else {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        // Red flags isIn3_s and isOut3_s. Break minutes come from Break3_s.
                        if (record.detailTwentyNine.equalsIgnoreCase("true"))
                            inTime = "<font color='red'>" + inTime + "</font>";

                        if (record.detailThirtyOne.equalsIgnoreCase("true"))
                            outTime = "<font color='red'>" + outTime + "</font>";

                        if (Integer.parseInt(record.detailThirtyEight) > 0)
                            message += inTime + " - " + outTime + "<br><small><i><font color='red'>(" + record.detailThirtyEight + " " + minuteLabel + ")</font></i></small>";
                        else
                            message += inTime + " - " + outTime;
                    }

                    // Fourth pair: In4 in detailTwentyThree and Out4 in detailTwentyTwo.
                    if (!record.detailTwentyThree.equalsIgnoreCase("") ||
                            !record.detailTwentyTwo.equalsIgnoreCase("")) {
                        if (!message.equalsIgnoreCase("")) {
                            message += "<br>";
                        }

                        String inTime;
                        if (!record.detailTwentyThree.equalsIgnoreCase("")) {
                            String[] times = dateFormatter.formatTime(record.detailTwentyThree, "HH:mm", false);
                            inTime = times[0];
                            if (!times[1].isEmpty())
                                inTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;";
                        } else {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        String outTime;
                        if (!record.detailTwentyTwo.equalsIgnoreCase("")) {
                            String[] times = dateFormatter.formatTime(record.detailTwentyTwo, "HH:mm", false);
                            outTime = times[0];
                            if (!times[1].isEmpty())
                                outTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        } else {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        // Red flags isIn4_s and isOut4_s. Break minutes come from Break4_s.
                        if (record.detailThirtyThree.equalsIgnoreCase("true"))
                            inTime = "<font color='red'>" + inTime + "</font>";

                        if (record.detailThirtyFive.equalsIgnoreCase("true"))
                            outTime = "<font color='red'>" + outTime + "</font>";

                        if (Integer.parseInt(record.detailThirtyNine) > 0)
                            message += inTime + " - " + outTime + "<br><small><i><font color='red'>(" + record.detailThirtyNine + " " + minuteLabel + ")</font></i></small>";
                        else
                            message += inTime + " - " + outTime;
                    }

                    // Fifth pair: In5 in detailTwentyFive and Out5 in detailTwentyFour.
                    if (!record.detailTwentyFive.equalsIgnoreCase("") ||
                            !record.detailTwentyFour.equalsIgnoreCase("")) {
                        if (!message.equalsIgnoreCase("")) {
                            message += "<br>";
                        }

                        String inTime;
                        if (!record.detailTwentyFive.equalsIgnoreCase("")) {
                            String[] times = dateFormatter.formatTime(record.detailTwentyFive, "HH:mm", false);
                            inTime = times[0];
                            if (!times[1].isEmpty())
                                inTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;";
                        } else {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        String outTime;
                        if (!record.detailTwentyFour.equalsIgnoreCase("")) {
                            String[] times = dateFormatter.formatTime(record.detailTwentyFour, "HH:mm", false);
                            outTime = times[0];
                            if (!times[1].isEmpty())
                                outTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        } else {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        // Red flags isIn5_s and isOut5_s. Break minutes come from Break5_s.
                        if (record.detailTwentySix.equalsIgnoreCase("true"))
                            inTime = "<font color='red'>" + inTime + "</font>";

                        if (record.detailThirty.equalsIgnoreCase("true"))
                            outTime = "<font color='red'>" + outTime + "</font>";

                        if (Integer.parseInt(record.detailForty) > 0)
                            message += inTime + " - " + outTime + "<br><small><i><font color='red'>(" + record.detailForty + " " + minuteLabel + ")</font></i></small>";
                        else
                            message += inTime + " - " + outTime;
                    }

                    record.trendText = message;
                    record.iconName = message;
                    record.chartType = record.detailTwelve;
                    record.dataSource = record.detailThirteen;
                    // hasAlert marks the row as an extended-break row for the adapter.
                    record.hasAlert = true;

                    if (!containsRecord(allRecords2, record))
                        pendingCount++;
                    allRecords2.add(record);
                }

            } else {
                // Late-in and early-out rows show the time with a small red note from
                // detailFortyOne, such as "09:15 AM" followed by "(15 mins)".
                pendingCount = 0;
                for (int index = 0; index < allRecords.size(); index++) {
                    DashboardRecord record = allRecords.get(index);
                    record.footerText = record.detailTwo;
                    record.valueText = record.detailThree;
                    record.unitText = record.detailOne;

                    if (!record.detailFive.equals("null") && !record.detailFive.isEmpty()) {
                        if (record.detailFive.length() <= 5) {
                            String[] times = dateFormatter.formatTime(record.detailFive, "HH:mm", false);
                            record.detailFive = "";
                            record.detailFive += times[0];
                            if (!times[1].isEmpty())
                                record.detailFive += " " + times[1]; //am or pm
                        }
                        record.trendText = record.detailFive + "<br><small><i><font color='red'>" +
                                "(" + record.detailFortyOne + ")</font></i></small>";
                    } else {
                        // With no time, only index 0 shows the red "no in time" note. The text is
                        // read from prefsLang, falling back to R.string.nointime when the key is
                        // absent. Other indexes show nothing.
                        if (selected == 0) {
                            record.trendText = "<small><i><font color='red'>" + "(" + prefsLang.getString("nointime",
                                    getResources().getString(R.string.nointime)) + ")</font></i></small>";
                        } else {
                            record.trendText = "";
                        }
                    }

                    record.chartType = record.detailTwelve;
                    record.dataSource = record.detailThirteen;
                    record.isHighlighted = true;
                    record.iconName = record.trendText;

                    if (!containsRecord(allRecords2, record))
                        pendingCount++;

                    allRecords2.add(record);
                }

            }

            // titles is indexed by selected, which the tardiness handlers set to 0, 1 or 2.
            String subject = titles[selected];

            if (subject.length() > 20) {
                subject = subject.substring(0, 20) + "...";
            }

            if (requestType.equalsIgnoreCase("GetWeekly")) {
                if (allRecords2.size() > 1) {
                    subject += " <small><small>(" + String.valueOf(pendingCount) + " " + usersLabel + ")</small></small>";
                }
            } else {
                if (allRecords2.size() > 1) {
                    subject += " <small><small>(" + String.valueOf(allRecords2.size()) + ")</small></small>";
                }
            }

            ((MainActivity) getActivity()).contentTitleView.setText(
                    TextUtils.concat(Html.fromHtml(subject)));
            MainActivity activity = (MainActivity) getActivity();
            MainActivity.contentOptionButton.setVisibility(View.GONE);
            ((MainActivity) getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_back);
            ((MainActivity) getActivity()).refreshFragment(false);

            dashboardLayout.setVisibility(View.GONE);
            listViewLayout.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);

            if (requestType.equalsIgnoreCase("GetWeekly")) {

                DashboardAdapter adapter = new DashboardAdapter(getActivity(), "Weekly", allRecords2,
                        GlobalFlags.TYPE_BLUETOOTH_DEVICE);
                dashboardListView.setAdapter(adapter);
            } else {
                // A single user's tardiness list maps late in to 1, early out to 2 and extended
                // break to 3.
                int layoutType = 7;
                if (selected == 0)
                    layoutType = 1;
                else if (selected == 1)
                    layoutType = 2;
                else if (selected == 2)
                    layoutType = 3;
                DashboardAdapter3 adapter3 = new DashboardAdapter3(getActivity(), allRecords2, layoutType);
                dashboardListView.setAdapter(adapter3);
            }
        } else {

            // Hosted breakdown: the same rows as the in-place branch, but the title goes to
            // SubContentActivity and the MainActivity toolbar is not touched.
            if (allRecords.size() == 0)
                return;
            // Same padding rule as the in-place branch: 11 or 10 spaces when "time" is "true", 18
            // otherwise.
            boolean identifyMultipleShifts = prefs.getString("time", "").equals("true");
            int pendingCount;
            if (selected == 2) {
                pendingCount = 0;
                for (int index = 0; index < allRecords.size(); index++) {
                    DashboardRecord record = allRecords.get(index);

                    record.footerText = record.detailTwo;
                    record.valueText = record.detailThree;
                    record.unitText = record.detailOne;

                    String message;

                    // First pair, In1 and Out1, crosswise as parsed.
                    if (record.detailSeventeen.equalsIgnoreCase("") &&
                            record.detailSixteen.equalsIgnoreCase("")) {
                        message = "";
                    } else {
                        String inTime;
                        if (!record.detailSeventeen.equalsIgnoreCase("")) {
                            String[] times = dateFormatter.formatTime(record.detailSeventeen, "HH:mm", false);
                            inTime = times[0];
                            if (!times[1].isEmpty())
                                inTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;";
                        } else {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }
                        String outTime;
                        if (!record.detailSixteen.equalsIgnoreCase("")) {
                            String[] times = dateFormatter.formatTime(record.detailSixteen, "HH:mm", false);
                            outTime = times[0];
                            if (!times[1].isEmpty())
                                outTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        } else {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        if (record.detailTwentySeven.equalsIgnoreCase("true"))
                            inTime = "<font color='red'>" + inTime + "</font>";

                        if (record.detailThirtyFour.equalsIgnoreCase("true"))
                            outTime = "<font color='red'>" + outTime + "</font>";

                        if (Integer.parseInt(record.detailThirtySix) > 0)
                            message = inTime + " - " + outTime + "<br><small><i><font color='red'>(" + record.detailThirtySix + " " + minuteLabel + ")</font></i></small>";
                        else
                            message = inTime + " - " + outTime;
                    }

                    // Second pair, In2 and Out2, joined with a line break after any earlier pair.
                    if (!record.detailNineteen.equalsIgnoreCase("") ||
                            !record.detailEighteen.equalsIgnoreCase("")) {
                        if (!message.equalsIgnoreCase("")) {
                            message += "<br>";
                        }

                        String inTime;
                        if (!record.detailNineteen.equalsIgnoreCase("")) {
                            String[] times = dateFormatter.formatTime(record.detailNineteen, "HH:mm", false);
                            inTime = times[0];
                            if (!times[1].isEmpty())
                                inTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;";
                        } else {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        String outTime;
                        if (!record.detailEighteen.equalsIgnoreCase("")) {
                            String[] times = dateFormatter.formatTime(record.detailEighteen, "HH:mm", false);
                            outTime = times[0];
                            if (!times[1].isEmpty())
                                outTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        } else {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        if (record.detailTwentyEight.equalsIgnoreCase("true"))
                            inTime = "<font color='red'>" + inTime + "</font>";

                        if (record.detailThirtyTwo.equalsIgnoreCase("true"))
                            outTime = "<font color='red'>" + outTime + "</font>";

                        if (Integer.parseInt(record.detailThirtySeven) > 0)
                            message += inTime + " - " + outTime + "<br><small><i><font color='red'>(" + record.detailThirtySeven + " " + minuteLabel + ")</font></i></small>";
                        else
                            message += inTime + " - " + outTime;
                    }

                    // Third pair, In3 and Out3, with break minutes from Break3_s.
                    if (!record.detailTwentyOne.equalsIgnoreCase("") ||
                            !record.detailTwenty.equalsIgnoreCase("")) {
                        if (!message.equalsIgnoreCase("")) {
                            message += "<br>";
                        }

                        String inTime;
                        if (!record.detailTwentyOne.equalsIgnoreCase("")) {
                            String[] times = dateFormatter.formatTime(record.detailTwentyOne, "HH:mm", false);
                            inTime = times[0];
                            if (!times[1].isEmpty())
                                inTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;";
                        } else {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        String outTime;
                        if (!record.detailTwenty.equalsIgnoreCase("")) {
                            String[] times = dateFormatter.formatTime(record.detailTwenty, "HH:mm", false);
                            outTime = times[0];
                            if (!times[1].isEmpty())
                                outTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        } else {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        if (record.detailTwentyNine.equalsIgnoreCase("true"))
                            inTime = "<font color='red'>" + inTime + "</font>";

                        if (record.detailThirtyOne.equalsIgnoreCase("true"))
                            outTime = "<font color='red'>" + outTime + "</font>";

                        if (Integer.parseInt(record.detailThirtyEight) > 0)
                            message += inTime + " - " + outTime + "<br><small><i><font color='red'>(" + record.detailThirtyEight + " " + minuteLabel + ")</font></i></small>";
                        else
                            message += inTime + " - " + outTime;
                    }

                    // Fourth pair, In4 and Out4, with break minutes from Break4_s.
                    if (!record.detailTwentyThree.equalsIgnoreCase("") ||
                            !record.detailTwentyTwo.equalsIgnoreCase("")) {
                        if (!message.equalsIgnoreCase("")) {
                            message += "<br>";
                        }

                        String inTime;
                        if (!record.detailTwentyThree.equalsIgnoreCase("")) {
                            String[] times = dateFormatter.formatTime(record.detailTwentyThree, "HH:mm", false);
                            inTime = times[0];
                            if (!times[1].isEmpty())
                                inTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;";
                        } else {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        String outTime;
                        if (!record.detailTwentyTwo.equalsIgnoreCase("")) {
                            String[] times = dateFormatter.formatTime(record.detailTwentyTwo, "HH:mm", false);
                            outTime = times[0];
                            if (!times[1].isEmpty())
                                outTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        } else {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        if (record.detailThirtyThree.equalsIgnoreCase("true"))
                            inTime = "<font color='red'>" + inTime + "</font>";

                        if (record.detailThirtyFive.equalsIgnoreCase("true"))
                            outTime = "<font color='red'>" + outTime + "</font>";

                        if (Integer.parseInt(record.detailThirtyNine) > 0)
                            message += inTime + " - " + outTime + "<br><small><i><font color='red'>(" + record.detailThirtyNine + " " + minuteLabel + ")</font></i></small>";
                        else
                            message += inTime + " - " + outTime;
                    }

                    // Fifth pair, In5 and Out5, with break minutes from Break5_s.
                    if (!record.detailTwentyFive.equalsIgnoreCase("") ||
                            !record.detailTwentyFour.equalsIgnoreCase("")) {
                        if (!message.equalsIgnoreCase("")) {
                            message += "<br>";
                        }

                        String inTime;
                        if (!record.detailTwentyFive.equalsIgnoreCase("")) {
                            String[] times = dateFormatter.formatTime(record.detailTwentyFive, "HH:mm", false);
                            inTime = times[0];
                            if (!times[1].isEmpty())
                                inTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;";
                        } else {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        String outTime;
                        if (!record.detailTwentyFour.equalsIgnoreCase("")) {
                            String[] times = dateFormatter.formatTime(record.detailTwentyFour, "HH:mm", false);
                            outTime = times[0];
                            if (!times[1].isEmpty())
                                outTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        } else {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        if (record.detailTwentySix.equalsIgnoreCase("true"))
                            inTime = "<font color='red'>" + inTime + "</font>";

                        if (record.detailThirty.equalsIgnoreCase("true"))
                            outTime = "<font color='red'>" + outTime + "</font>";

                        if (Integer.parseInt(record.detailForty) > 0)
                            message += inTime + " - " + outTime + "<br><small><i><font color='red'>(" + record.detailForty + " " + minuteLabel + ")</font></i></small>";
                        else
                            message += inTime + " - " + outTime;
                    }

                    record.trendText = message;
                    record.chartType = record.detailTwelve;
                    record.dataSource = record.detailThirteen;
                    record.hasAlert = true;
                    record.iconName = message;

                    if (!containsRecord(allRecords2, record))
                        pendingCount++;
                    allRecords2.add(record);
                }

            } else {
                // Late and early rows for the hosted view, built the same way as the in-place
                // branch.
                pendingCount = 0;
                for (int index = 0; index < allRecords.size(); index++) {
                    DashboardRecord record = allRecords.get(index);

                    record.footerText = record.detailTwo;
                    record.valueText = record.detailThree;
                    record.unitText = record.detailOne;

                    if (!record.detailFive.equals("null") && !record.detailFive.isEmpty()) {
                        if (record.detailFive.length() <= 5) {
                            String[] times = dateFormatter.formatTime(record.detailFive, "HH:mm", false);
                            record.detailFive = "";
                            record.detailFive += times[0];
                            if (!times[1].isEmpty())
                                record.detailFive += " " + times[1]; //am or pm
                        }
                        record.trendText = record.detailFive + "<br><small><i><font color='red'>" +
                                "(" + record.detailFortyOne + ")</font></i></small>";
                    } else {
                        if (selected == 0) {
                            record.trendText = "<small><i><font color='red'>" + "(" + prefsLang.getString("nointime",
                                    getResources().getString(R.string.nointime)) + ")</font></i></small>";
                        } else {
                            record.trendText = "";
                        }
                    }

                    record.chartType = record.detailTwelve;
                    record.dataSource = record.detailThirteen;
                    record.isHighlighted = true;
                    record.iconName = record.trendText;

                    if (!containsRecord(allRecords2, record))
                        pendingCount++;

                    allRecords2.add(record);
                }

            }
            String subject = titles[selected];

            if (subject.length() > 20) {
                subject = subject.substring(0, 20) + "...";
            }

            if (requestType.equalsIgnoreCase("GetWeekly")) {
                if (allRecords2.size() > 1) {
                    subject += " <small><small>(" + String.valueOf(pendingCount) + " " + usersLabel + ")</small></small>";
                }
            } else {
                if (allRecords2.size() > 1) {
                    subject += " <small><small>(" + String.valueOf(allRecords2.size()) + ")</small></small>";
                }
            }

            // The hosted view writes its title into SubContentActivity's static title view.
            SubContentActivity.tv_title.setText(
                    TextUtils.concat(Html.fromHtml(subject)));

            dashboardLayout.setVisibility(View.GONE);
            listViewLayout.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);

            if (requestType.equalsIgnoreCase("GetWeekly")) {

                DashboardAdapter adapter = new DashboardAdapter(getActivity(), "Weekly", allRecords2,
                        GlobalFlags.TYPE_BLUETOOTH_DEVICE);
                dashboardListView.setAdapter(adapter);
            } else {
                int layoutType = 7;
                if (selected == 0)
                    layoutType = 1;
                else if (selected == 1)
                    layoutType = 2;
                else if (selected == 2)
                    layoutType = 3;
                DashboardAdapter3 adapter3 = new DashboardAdapter3(getActivity(), allRecords2, layoutType);
                dashboardListView.setAdapter(adapter3);
            }

        }

        // Shared by all view modes. An empty result shows emptyLayout2 and hides both the list and
        // leaveWorkingLayout.
        if (allRecords2.size() == 0) {
            emptyLayout2.setVisibility(LinearLayout.VISIBLE);
            leaveWorkingLayout.setVisibility(View.GONE);
            dashboardListView.setVisibility(View.GONE);
        } else {
            emptyLayout2.setVisibility(LinearLayout.GONE);
            dashboardListView.setVisibility(View.VISIBLE);
            // leaveWorkingLayout is shown only for the "OnLeave" attendance type. Writing the literal
            // first means a null attendanceType is treated as not on leave rather than throwing.
            if ("OnLeave".equals(attendanceType)) {
                leaveWorkingLayout.setVisibility(View.VISIBLE);
            } else {
                leaveWorkingLayout.setVisibility(View.GONE);
            }
        }

    }


    /**
     * Filters items by keyword and shows the result with the same row formats as refreshList. A
     * row matches when detailThree contains the keyword (case-sensitive) or detailOne contains it
     * ignoring case. A blank keyword keeps every row.
     */
    private void showRecords(String keyword, List<DashboardRecord> items) {
        DashboardAdapter adapter = null;
        DashboardAdapter3 adapter2 = null;
        String wrappedKeyword = "|" + keyword + "|";

        final ArrayList<DashboardRecord> records = new ArrayList<DashboardRecord>();
        if (viewMode == 0) {
            // An empty source in the overview returns at once. For the on-leave list it first
            // shows the no-result message, keeping the checkbox row visible.
            if (items.size() == 0) {
                if (dayOffset == 2) {
                    emptyLayout2.setVisibility(View.VISIBLE);
                    leaveWorkingLayout.setVisibility(View.VISIBLE);
                    dashboardListView.setVisibility(View.GONE);
                }
                return;
            }
            for (int index = 0; index < items.size(); index++) {
                String searchAbleString = items.get(index).detailThree + " | " + items.get(index).detailOne + " | " + keyword;
                if (keyword.trim().isEmpty() || items.get(index).detailThree.contains(keyword)
                        || items.get(index).detailOne.toLowerCase(Locale.getDefault()).contains(keyword.toLowerCase(Locale.getDefault()))) {
                    DashboardRecord dashboardRecord = items.get(index);
                    // The cases follow dayOffset. Rest day (1) falls to the default case here, so
                    // it loses the last-clocking text that refreshList gave it.
                    switch (dayOffset) {
                        case 4:
                        case 5:
                            dashboardRecord.footerText = dashboardRecord.detailTwo;
                            dashboardRecord.valueText = dashboardRecord.detailThree;
                            dashboardRecord.unitText = dashboardRecord.detailOne;

                            // detailFive is used without reformatting, so it keeps whatever
                            // refreshList already formatted.
                            if (!dashboardRecord.detailFive.equals("null") && !dashboardRecord.detailFive.isEmpty()) {
                                dashboardRecord.lastUpdated = dashboardRecord.detailFive;
                                String currentDate = dashboardRecord.detailFour;
                                String todayDate = prefs.getString("currentserverdate", "");

                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                Calendar calendar = Calendar.getInstance();
                                try {
                                    calendar.setTime(dateFormat.parse(todayDate));
                                } catch (ParseException e) {
                                    e.getLocalizedMessage();
                                }
                                calendar.add(Calendar.DATE, -1);
                                String yesterdayDate = dateFormat.format(calendar.getTime());
                                if (currentDate.equalsIgnoreCase(todayDate)) {
                                    dashboardRecord.endDate = todayLabel;
                                } else if (currentDate.equalsIgnoreCase(yesterdayDate)) {
                                    dashboardRecord.endDate = yesterdayLabel;
                                } else {
                                    dashboardRecord.endDate = dateFormatter.getLongDate(dashboardRecord.detailFour, "yyyy-MM-dd", true);
                                }
                            } else {
                                dashboardRecord.endDate = "";
                                dashboardRecord.lastUpdated = "";
                            }

                            dashboardRecord.iconName = dashboardRecord.endDate + "<br>" + dashboardRecord.lastUpdated;

                            if (isDefault && (chartFilter == null || chartFilter.isEmpty())) {

                                if (dashboardRecord.subtitleText != null && !dashboardRecord.subtitleText.isEmpty()) {
                                    String[] times = dateFormatter.formatTime(dashboardRecord.subtitleText, "HH:mm", false);
                                    dashboardRecord.summaryText = times[0];
                                    if (!times[1].isEmpty()) {
                                        dashboardRecord.summaryText += " " + times[1];
                                    }
                                }
                            }

                            break;
                        case 0:
                            dashboardRecord.footerText = dashboardRecord.detailTwo;
                            dashboardRecord.valueText = dashboardRecord.detailThree;
                            dashboardRecord.unitText = dashboardRecord.detailOne;
                            // Normal rows show detailFive as it stands, the form refreshList
                            // already formatted.
                            dashboardRecord.iconName = dashboardRecord.trendText = dashboardRecord.detailFive;

                            break;
                        case 2:
                            dashboardRecord.footerText = dashboardRecord.detailTwo;
                            dashboardRecord.valueText = dashboardRecord.detailThree;
                            dashboardRecord.unitText = dashboardRecord.detailOne;

                            // With leave applications on, each leave detail gets its own remark
                            // text. Getters are read in the shifted arrangement used by
                            // parseDashboardRecords.
                            if (GlobalFlags.leaveApplicationsEnabled) {

                                if (dashboardRecord.attendanceDetails.size() > 0) {
                                    for (final AttendanceDetail forG : dashboardRecord.attendanceDetails) {

                                        if (forG.getEndTime().equals("null") || forG.getValue().equals("null")) {
                                            forG.setRemark(forG.getStartTime());
                                        } else {

                                            String[] startTimes = dateFormatter.formatTime(forG.getEndTime(), "HH:mm", false);
                                            String attendanceTimes = startTimes[0].trim();

                                            if (!startTimes[1].isEmpty()) {
                                                if (startTimes[1].equalsIgnoreCase("AM"))
                                                    attendanceTimes += " " + amLabel;
                                                else if (startTimes[1].equalsIgnoreCase("PM"))
                                                    attendanceTimes += " " + pmLabel;
                                            }

                                            String[] endTimes = dateFormatter.formatTime(forG.getValue(), "HH:mm", false);
                                            attendanceTimes += " - " + endTimes[0].trim();
                                            if (!endTimes[1].isEmpty()) {
                                                if (endTimes[1].equalsIgnoreCase("AM"))
                                                    attendanceTimes += " " + amLabel;
                                                else if (endTimes[1].equalsIgnoreCase("PM"))
                                                    attendanceTimes += " " + pmLabel;
                                            }

                                            forG.setRemark(forG.getStartTime() + "\n(" + attendanceTimes + ")");
                                        }


                                    }
                                }

                            } else {

                                // Without applications, a leave of "null" hours shows only the
                                // type. Unlike refreshList, iconName is then left as it was.
                                if (dashboardRecord.detailSeven.equalsIgnoreCase("null")) {
                                    dashboardRecord.trendText = dashboardRecord.detailSix;
                                } else {
                                    String[] startTimes = dateFormatter.formatTime(dashboardRecord.detailEight, "HH:mm", false);
                                    String attendanceTimes = startTimes[0].trim();

                                    if (!startTimes[1].isEmpty()) {
                                        if (startTimes[1].equalsIgnoreCase("AM"))
                                            attendanceTimes += " " + amLabel;
                                        else if (startTimes[1].equalsIgnoreCase("PM"))
                                            attendanceTimes += " " + pmLabel;
                                    }

                                    String[] endTimes = dateFormatter.formatTime(dashboardRecord.detailNine, "HH:mm", false);
                                    attendanceTimes += " - " + endTimes[0].trim();
                                    if (!endTimes[1].isEmpty()) {
                                        if (endTimes[1].equalsIgnoreCase("AM"))
                                            attendanceTimes += " " + amLabel;
                                        else if (endTimes[1].equalsIgnoreCase("PM"))
                                            attendanceTimes += " " + pmLabel;
                                    }

                                    dashboardRecord.detailSeven = attendanceTimes;
                                    dashboardRecord.iconName = dashboardRecord.trendText = dashboardRecord.detailSix + "\n(" + dashboardRecord.detailSeven + ")";
                                }

                            }
                            break;
                        default:
                            dashboardRecord.footerText = dashboardRecord.detailTwo;
                            dashboardRecord.valueText = dashboardRecord.detailThree;
                            dashboardRecord.unitText = dashboardRecord.detailOne;
                            dashboardRecord.iconName = "";
                            break;
                    }
                    containsRecord(records, dashboardRecord);
                    records.add(dashboardRecord);
                }
            }

            if (dayOffset != 2 && dayOffset != 0) {
                int otherMode = GlobalFlags.TYPE_INFO;
            } else {
                int defaultMode = GlobalFlags.TYPE_WARNING;
            }

            // In the absent list the last-clocking heading disappears when the search leaves no
            // rows.
            if (dayOffset == 4) {
                if (records.size() == 0) {
                    listDashboardLayout.setVisibility(View.GONE);
                } else if (requestType.equalsIgnoreCase("GetWeekly")) {
                    listDashboardLayout.setVisibility(View.VISIBLE);
                }
            }
            if (requestType.equalsIgnoreCase("GetWeekly")) {
                // This view passes dayOffset itself as the adapter's last argument. The other two
                // views pass GlobalFlags.TYPE_BLUETOOTH_DEVICE instead.
                adapter = new DashboardAdapter(getActivity(), "Weekly", records, dayOffset);
                dashboardListView.setAdapter(adapter);
            } else {

                int mode;

                // A single user's overview list picks the layout by category, the same mapping
                // refreshList uses.
                switch (dayOffset) {
                    case 0:
                        mode = 7;
                        break;
                    case 1:
                        mode = 5;
                        break;
                    case 2:
                        mode = 6;
                        break;
                    case 4:
                        mode = 5;
                        break;
                    default:
                        mode = 7;
                        break;
                }

                adapter2 = new DashboardAdapter3(getActivity(), records, mode);
                dashboardListView.setAdapter(adapter2);
            }

            String.valueOf(records.size());
        }
        else if (viewMode == 3) {

            if (items.size() == 0) {
                return;
            }

            // The same "time" preference sets the padding: 11 or 10 spaces when true, 18
            // otherwise.
            boolean isShowTime = prefs.getString("time", "").equals("true");
            int uniqueCount;

            if (dayOffset == 2) {
                uniqueCount = 0;
                for (int i = 0; i < items.size(); i++) {
                    if (keyword.trim().isEmpty() || items.get(i).detailThree.contains(keyword)
                            || items.get(i).detailOne.toLowerCase(Locale.getDefault()).contains(keyword.toLowerCase(Locale.getDefault()))) {
                        DashboardRecord items2 = items.get(i);
                        items2.footerText = items2.detailTwo;
                        items2.valueText = items2.detailThree;
                        items2.unitText = items2.detailOne;

                        // Up to five clock-in / clock-out pairs, one line each
                        String attendanceTimes;
                        if (items2.detailSeventeen.equalsIgnoreCase("") && items2.detailSixteen.equalsIgnoreCase("")) {
                            attendanceTimes = "";
                        } else {
                            String clockIn;
                            if (!items2.detailSeventeen.equalsIgnoreCase("")) {
                                String[] times = dateFormatter.formatTime(items2.detailSeventeen, "HH:mm", false);
                                clockIn = times[0];
                                if (!times[1].isEmpty())
                                    clockIn += " " + times[1];
                            } else if (isShowTime == true) {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            String clockOut;
                            if (!items2.detailSixteen.equalsIgnoreCase("")) {
                                String[] times = dateFormatter.formatTime(items2.detailSixteen, "HH:mm", false);
                                clockOut = times[0];
                                if (!times[1].isEmpty())
                                    clockOut += " " + times[1];
                            } else if (isShowTime == true) {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            if (items2.detailTwentySeven.equalsIgnoreCase("true")) {
                                clockIn = "<font color='red'>" + clockIn + "</font>";
                            }

                            if (items2.detailThirtyFour.equalsIgnoreCase("true")) {
                                clockOut = "<font color='red'>" + clockOut + "</font>";
                            }

                            // Every late count that is reached must be integer text, including
                            // "0", because Integer.parseInt throws on empty or non-numeric values.
                            // With times formatted as A and B and a late count of 1, the slot
                            // reads "A - B", then a line break, then "(1 " plus minuteLabel plus ")"
                            // in small red italics.
                            if (Integer.parseInt(items2.detailThirtySix) > 0) {
                                attendanceTimes = clockIn + " - " + clockOut + "<br><small><i><font color='red'>" + "(" + items2.detailThirtySix + " " + minuteLabel + ")</font></i></small>";
                            } else {
                                attendanceTimes = clockIn + " - " + clockOut;
                            }
                        }
                        // Second pair: In2 in detailNineteen and Out2 in detailEighteen, with red
                        // flags isIn2_s and isOut2_s.
                        if (!items2.detailNineteen.equalsIgnoreCase("") || !items2.detailEighteen.equalsIgnoreCase("")) {
                            if (!attendanceTimes.equalsIgnoreCase("")) {
                                attendanceTimes += "<br>";
                            }
                            String clockIn;
                            if (!items2.detailNineteen.equalsIgnoreCase("")) {
                                String[] times = dateFormatter.formatTime(items2.detailNineteen, "HH:mm", false);
                                clockIn = times[0];
                                if (!times[1].isEmpty())
                                    clockIn += " " + times[1];
                            } else if (isShowTime == true) {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            String clockOut;
                            if (!items2.detailEighteen.equalsIgnoreCase("")) {
                                String[] times = dateFormatter.formatTime(items2.detailEighteen, "HH:mm", false);
                                clockOut = times[0];
                                if (!times[1].isEmpty())
                                    clockOut += " " + times[1];
                            } else if (isShowTime == true) {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            if (items2.detailTwentyEight.equalsIgnoreCase("true")) {
                                clockIn = "<font color='red'>" + clockIn + "</font>";
                            }

                            if (items2.detailThirtyTwo.equalsIgnoreCase("true")) {
                                clockOut = "<font color='red'>" + clockOut + "</font>";
                            }

                            if (Integer.parseInt(items2.detailThirtySeven) > 0) {
                                attendanceTimes += clockIn + " - " + clockOut + "<br><small><i><font color='red'>" + "(" + items2.detailThirtySeven + " " + minuteLabel + ")</font></i></small>";
                            } else {
                                attendanceTimes += clockIn + " - " + clockOut;
                            }
                        }
                        // Third pair: In3 and Out3, break minutes from Break3_s.
                        if (!items2.detailTwentyOne.equalsIgnoreCase("") || !items2.detailTwenty.equalsIgnoreCase("")) {
                            if (!attendanceTimes.equalsIgnoreCase("")) {
                                attendanceTimes += "<br>";
                            }
                            String clockIn;
                            if (!items2.detailTwentyOne.equalsIgnoreCase("")) {
                                String[] times = dateFormatter.formatTime(items2.detailTwentyOne, "HH:mm", false);
                                clockIn = times[0];
                                if (!times[1].isEmpty())
                                    clockIn += " " + times[1];
                            } else if (isShowTime == true) {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            String clockOut;
                            if (!items2.detailTwenty.equalsIgnoreCase("")) {
                                String[] times = dateFormatter.formatTime(items2.detailTwenty, "HH:mm", false);
                                clockOut = times[0];
                                if (!times[1].isEmpty())
                                    clockOut += " " + times[1];
                            } else if (isShowTime == true) {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            if (items2.detailTwentyNine.equalsIgnoreCase("true")) {
                                clockIn = "<font color='red'>" + clockIn + "</font>";
                            }

                            if (items2.detailThirtyOne.equalsIgnoreCase("true")) {
                                clockOut = "<font color='red'>" + clockOut + "</font>";
                            }

                            if (Integer.parseInt(items2.detailThirtyEight) > 0) {
                                attendanceTimes += clockIn + " - " + clockOut + "<br><small><i><font color='red'>" + "(" + items2.detailThirtyEight + " " + minuteLabel + ")</font></i></small>";
                            } else {
                                attendanceTimes += clockIn + " - " + clockOut;
                            }
                        }
                        // Fourth pair: In4 and Out4, break minutes from Break4_s.
                        if (!items2.detailTwentyThree.equalsIgnoreCase("") || !items2.detailTwentyTwo.equalsIgnoreCase("")) {
                            if (!attendanceTimes.equalsIgnoreCase("")) {
                                attendanceTimes += "<br>";
                            }
                            String clockIn;
                            if (!items2.detailTwentyThree.equalsIgnoreCase("")) {
                                String[] times = dateFormatter.formatTime(items2.detailTwentyThree, "HH:mm", false);
                                clockIn = times[0];
                                if (!times[1].isEmpty())
                                    clockIn += " " + times[1];
                            } else if (isShowTime == true) {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            String clockOut;
                            if (!items2.detailTwentyTwo.equalsIgnoreCase("")) {
                                String[] times = dateFormatter.formatTime(items2.detailTwentyTwo, "HH:mm", false);
                                clockOut = times[0];
                                if (!times[1].isEmpty())
                                    clockOut += " " + times[1];
                            } else if (isShowTime == true) {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            if (items2.detailThirtyThree.equalsIgnoreCase("true")) {
                                clockIn = "<font color='red'>" + clockIn + "</font>";
                            }

                            if (items2.detailThirtyFive.equalsIgnoreCase("true")) {
                                clockOut = "<font color='red'>" + clockOut + "</font>";
                            }

                            if (Integer.parseInt(items2.detailThirtyNine) > 0) {
                                attendanceTimes += clockIn + " - " + clockOut + "<br><small><i><font color='red'>" + "(" + items2.detailThirtyNine + " " + minuteLabel + ")</font></i></small>";
                            } else {
                                attendanceTimes += clockIn + " - " + clockOut;
                            }
                        }
                        // Fifth pair: In5 and Out5, break minutes from Break5_s.
                        if (!items2.detailTwentyFive.equalsIgnoreCase("") || !items2.detailTwentyFour.equalsIgnoreCase("")) {
                            if (!attendanceTimes.equalsIgnoreCase("")) {
                                attendanceTimes += "<br>";
                            }
                            String clockIn;
                            if (!items2.detailTwentyFive.equalsIgnoreCase("")) {
                                String[] times = dateFormatter.formatTime(items2.detailTwentyFive, "HH:mm", false);
                                clockIn = times[0];
                                if (!times[1].isEmpty())
                                    clockIn += " " + times[1];
                            } else if (isShowTime == true) {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            String clockOut;
                            if (!items2.detailTwentyFour.equalsIgnoreCase("")) {
                                String[] times = dateFormatter.formatTime(items2.detailTwentyFour, "HH:mm", false);
                                clockOut = times[0];
                                if (!times[1].isEmpty())
                                    clockOut += " " + times[1];
                            } else if (isShowTime == true) {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            if (items2.detailTwentySix.equalsIgnoreCase("true")) {
                                clockIn = "<font color='red'>" + clockIn + "</font>";
                            }

                            if (items2.detailThirty.equalsIgnoreCase("true")) {
                                clockOut = "<font color='red'>" + clockOut + "</font>";
                            }

                            if (Integer.parseInt(items2.detailForty) > 0) {
                                attendanceTimes += clockIn + " - " + clockOut + "<br><small><i><font color='red'>" + "(" + items2.detailForty + " " + minuteLabel + ")</font></i></small>";
                            } else {
                                attendanceTimes += clockIn + " - " + clockOut;
                            }
                        }

                        // trendText and iconName carry the same HTML. detailTwelve and
                        // detailThirteen are copied into chartType and dataSource.
                        items2.trendText = attendanceTimes;
                        items2.iconName = attendanceTimes;
                        items2.chartType = items2.detailTwelve;
                        items2.dataSource = items2.detailThirteen;
                        items2.hasAlert = true;

                        // Counts distinct employee-date pairs among the rows that match the
                        // search.
                        uniqueCount = !containsRecord(records, items2) ? uniqueCount + 1 : uniqueCount;
                        records.add(items2);
                    }
                }

            } else {
                uniqueCount = 0;
                for (int i = 0; i < items.size(); i++) {

                    if (keyword.trim().isEmpty() || items.get(i).detailThree.contains(keyword)
                            || items.get(i).detailOne.toLowerCase(Locale.getDefault()).contains(keyword.toLowerCase(Locale.getDefault()))) {
                        DashboardRecord items2 = items.get(i);

                        items2.footerText = items2.detailTwo;
                        items2.valueText = items2.detailThree;
                        items2.unitText = items2.detailOne;

                        // No time gives an empty cell here, even for late in, where refreshList
                        // shows the red "no in time" note.
                        if (!items2.detailFive.equals("null") && !items2.detailFive.isEmpty()) {
                            items2.trendText = items2.detailFive + "<br>" + "<small><i><font color='red'>" + "(" + items2.detailFortyOne + ")" + "</font></i></small>";
                        } else {
                            items2.trendText = "";
                        }

                        items2.isHighlighted = true;
                        items2.iconName = items2.trendText;
                        if (!containsRecord(records, items2)) {
                            uniqueCount += 1;
                        }
                        records.add(items2);
                    }
                }

            }

            String dashTitle = titles[dayOffset];

            if (dashTitle.length() > 20) {
                dashTitle = dashTitle.substring(0, 20) + "...";
            }

            // The user count is appended for every request type when there are at least two rows,
            // unlike refreshList, which shows the row count for a single user.
            if (records.size() > 1) {
                dashTitle += " <small><small>(" + String.valueOf(uniqueCount) + " " + usersLabel + ")</small></small>";
            }
            (((MainActivity) getActivity()).contentTitleView).setText(TextUtils.concat(Html.fromHtml(dashTitle)));

            if (requestType.equalsIgnoreCase("GetWeekly")) {
                adapter = new DashboardAdapter(getActivity(), "Weekly", records, GlobalFlags.TYPE_BLUETOOTH_DEVICE);
                dashboardListView.setAdapter(adapter);
            } else {

                int mode;

                // Here early out maps to layout 4, while refreshList maps it to 2.
                switch (dayOffset) {
                    case 0:
                        mode = 1;
                        break;
                    case 1:
                        mode = 4;
                        break;
                    case 2:
                        mode = 3;
                        break;
                    default:
                        mode = 7;
                        break;
                }
                adapter2 = new DashboardAdapter3(getActivity(), records, mode);
                dashboardListView.setAdapter(adapter2);
            }
        } else {

            if (items.size() == 0) {
                return;
            }

            boolean isShowTime = prefs.getString("time", "").equals("true");
            int uniqueCount;

            // Extended break: up to five pairs, built the same way as the in-place search.
            if (dayOffset == 2) {
                uniqueCount = 0;
                for (int i = 0; i < items.size(); i++) {
                    if (keyword.trim().isEmpty() || items.get(i).detailThree.contains(keyword)
                            || items.get(i).detailOne.toLowerCase(Locale.getDefault()).contains(keyword.toLowerCase(Locale.getDefault()))) {
                        DashboardRecord items2 = items.get(i);
                        items2.footerText = items2.detailTwo;
                        items2.valueText = items2.detailThree;
                        items2.unitText = items2.detailOne;

                        // Up to five clock-in / clock-out pairs, one line each
                        String attendanceTimes;
                        if (items2.detailSeventeen.equalsIgnoreCase("") && items2.detailSixteen.equalsIgnoreCase("")) {
                            attendanceTimes = "";
                        } else {
                            String clockIn;
                            if (!items2.detailSeventeen.equalsIgnoreCase("")) {
                                String[] times = dateFormatter.formatTime(items2.detailSeventeen, "HH:mm", false);
                                clockIn = times[0];
                                if (!times[1].isEmpty())
                                    clockIn += " " + times[1];
                            } else if (isShowTime == true) {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            String clockOut;
                            if (!items2.detailSixteen.equalsIgnoreCase("")) {
                                String[] times = dateFormatter.formatTime(items2.detailSixteen, "HH:mm", false);
                                clockOut = times[0];
                                if (!times[1].isEmpty())
                                    clockOut += " " + times[1];
                            } else if (isShowTime == true) {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            if (items2.detailTwentySeven.equalsIgnoreCase("true")) {
                                clockIn = "<font color='red'>" + clockIn + "</font>";
                            }

                            if (items2.detailThirtyFour.equalsIgnoreCase("true")) {
                                clockOut = "<font color='red'>" + clockOut + "</font>";
                            }

                            if (Integer.parseInt(items2.detailThirtySix) > 0) {
                                attendanceTimes = clockIn + " - " + clockOut + "<br><small><i><font color='red'>" + "(" + items2.detailThirtySix + " " + minuteLabel + ")</font></i></small>";
                            } else {
                                attendanceTimes = clockIn + " - " + clockOut;
                            }
                        }
                        // Second pair: In2 and Out2, with break minutes from Break2_s.
                        if (!items2.detailNineteen.equalsIgnoreCase("") || !items2.detailEighteen.equalsIgnoreCase("")) {
                            if (!attendanceTimes.equalsIgnoreCase("")) {
                                attendanceTimes += "<br>";
                            }
                            String clockIn;
                            if (!items2.detailNineteen.equalsIgnoreCase("")) {
                                String[] times = dateFormatter.formatTime(items2.detailNineteen, "HH:mm", false);
                                clockIn = times[0];
                                if (!times[1].isEmpty())
                                    clockIn += " " + times[1];
                            } else if (isShowTime == true) {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            String clockOut;
                            if (!items2.detailEighteen.equalsIgnoreCase("")) {
                                String[] times = dateFormatter.formatTime(items2.detailEighteen, "HH:mm", false);
                                clockOut = times[0];
                                if (!times[1].isEmpty())
                                    clockOut += " " + times[1];
                            } else if (isShowTime == true) {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            if (items2.detailTwentyEight.equalsIgnoreCase("true")) {
                                clockIn = "<font color='red'>" + clockIn + "</font>";
                            }

                            if (items2.detailThirtyTwo.equalsIgnoreCase("true")) {
                                clockOut = "<font color='red'>" + clockOut + "</font>";
                            }

                            if (Integer.parseInt(items2.detailThirtySeven) > 0) {
                                attendanceTimes += clockIn + " - " + clockOut + "<br><small><i><font color='red'>" + "(" + items2.detailThirtySeven + " " + minuteLabel + ")</font></i></small>";
                            } else {
                                attendanceTimes += clockIn + " - " + clockOut;
                            }
                        }
                        // Third pair: In3 and Out3, with break minutes from Break3_s.
                        if (!items2.detailTwentyOne.equalsIgnoreCase("") || !items2.detailTwenty.equalsIgnoreCase("")) {
                            if (!attendanceTimes.equalsIgnoreCase("")) {
                                attendanceTimes += "<br>";
                            }
                            String clockIn;
                            if (!items2.detailTwentyOne.equalsIgnoreCase("")) {
                                String[] times = dateFormatter.formatTime(items2.detailTwentyOne, "HH:mm", false);
                                clockIn = times[0];
                                if (!times[1].isEmpty())
                                    clockIn += " " + times[1];
                            } else if (isShowTime == true) {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            String clockOut;
                            if (!items2.detailTwenty.equalsIgnoreCase("")) {
                                String[] times = dateFormatter.formatTime(items2.detailTwenty, "HH:mm", false);
                                clockOut = times[0];
                                if (!times[1].isEmpty())
                                    clockOut += " " + times[1];
                            } else if (isShowTime == true) {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            if (items2.detailTwentyNine.equalsIgnoreCase("true")) {
                                clockIn = "<font color='red'>" + clockIn + "</font>";
                            }

                            if (items2.detailThirtyOne.equalsIgnoreCase("true")) {
                                clockOut = "<font color='red'>" + clockOut + "</font>";
                            }

                            if (Integer.parseInt(items2.detailThirtyEight) > 0) {
                                attendanceTimes += clockIn + " - " + clockOut + "<br><small><i><font color='red'>" + "(" + items2.detailThirtyEight + " " + minuteLabel + ")</font></i></small>";
                            } else {
                                attendanceTimes += clockIn + " - " + clockOut;
                            }
                        }
                        // Fourth pair: In4 and Out4, with break minutes from Break4_s.
                        if (!items2.detailTwentyThree.equalsIgnoreCase("") || !items2.detailTwentyTwo.equalsIgnoreCase("")) {
                            if (!attendanceTimes.equalsIgnoreCase("")) {
                                attendanceTimes += "<br>";
                            }
                            String clockIn;
                            if (!items2.detailTwentyThree.equalsIgnoreCase("")) {
                                String[] times = dateFormatter.formatTime(items2.detailTwentyThree, "HH:mm", false);
                                clockIn = times[0];
                                if (!times[1].isEmpty())
                                    clockIn += " " + times[1];
                            } else if (isShowTime == true) {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            String clockOut;
                            if (!items2.detailTwentyTwo.equalsIgnoreCase("")) {
                                String[] times = dateFormatter.formatTime(items2.detailTwentyTwo, "HH:mm", false);
                                clockOut = times[0];
                                if (!times[1].isEmpty())
                                    clockOut += " " + times[1];
                            } else if (isShowTime == true) {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            if (items2.detailThirtyThree.equalsIgnoreCase("true")) {
                                clockIn = "<font color='red'>" + clockIn + "</font>";
                            }

                            if (items2.detailThirtyFive.equalsIgnoreCase("true")) {
                                clockOut = "<font color='red'>" + clockOut + "</font>";
                            }

                            if (Integer.parseInt(items2.detailThirtyNine) > 0) {
                                attendanceTimes += clockIn + " - " + clockOut + "<br><small><i><font color='red'>" + "(" + items2.detailThirtyNine + " " + minuteLabel + ")</font></i></small>";
                            } else {
                                attendanceTimes += clockIn + " - " + clockOut;
                            }
                        }
                        // Fifth pair: In5 and Out5, with break minutes from Break5_s.
                        if (!items2.detailTwentyFive.equalsIgnoreCase("") || !items2.detailTwentyFour.equalsIgnoreCase("")) {
                            if (!attendanceTimes.equalsIgnoreCase("")) {
                                attendanceTimes += "<br>";
                            }
                            String clockIn;
                            if (!items2.detailTwentyFive.equalsIgnoreCase("")) {
                                String[] times = dateFormatter.formatTime(items2.detailTwentyFive, "HH:mm", false);
                                clockIn = times[0];
                                if (!times[1].isEmpty())
                                    clockIn += " " + times[1];
                            } else if (isShowTime == true) {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            String clockOut;
                            if (!items2.detailTwentyFour.equalsIgnoreCase("")) {
                                String[] times = dateFormatter.formatTime(items2.detailTwentyFour, "HH:mm", false);
                                clockOut = times[0];
                                if (!times[1].isEmpty())
                                    clockOut += " " + times[1];
                            } else if (isShowTime == true) {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            if (items2.detailTwentySix.equalsIgnoreCase("true")) {
                                clockIn = "<font color='red'>" + clockIn + "</font>";
                            }

                            if (items2.detailThirty.equalsIgnoreCase("true")) {
                                clockOut = "<font color='red'>" + clockOut + "</font>";
                            }

                            if (Integer.parseInt(items2.detailForty) > 0) {
                                attendanceTimes += clockIn + " - " + clockOut + "<br><small><i><font color='red'>" + "(" + items2.detailForty + " " + minuteLabel + ")</font></i></small>";
                            } else {
                                attendanceTimes += clockIn + " - " + clockOut;
                            }
                        }

                        items2.trendText = attendanceTimes;
                        items2.iconName = attendanceTimes;
                        items2.chartType = items2.detailTwelve;
                        items2.dataSource = items2.detailThirteen;
                        items2.hasAlert = true;

                        uniqueCount = !containsRecord(records, items2) ? uniqueCount + 1 : uniqueCount;
                        records.add(items2);
                    }
                }

            } else {
                // Late and early rows: the time and its red note, or empty when there is no time.
                uniqueCount = 0;
                for (int i = 0; i < items.size(); i++) {

                    if (keyword.trim().isEmpty() || items.get(i).detailThree.contains(keyword)
                            || items.get(i).detailOne.toLowerCase(Locale.getDefault()).contains(keyword.toLowerCase(Locale.getDefault()))) {
                        DashboardRecord items2 = items.get(i);
                        items2.footerText = items2.detailTwo;
                        items2.valueText = items2.detailThree;
                        items2.unitText = items2.detailOne;


                        if (!items2.detailFive.equals("null") && !items2.detailFive.isEmpty()) {
                            items2.trendText = items2.detailFive + "<br>" + "<small><i><font color='red'>" + "(" + items2.detailFortyOne + ")" + "</font></i></small>";
                        } else {
                            items2.trendText = "";
                        }

                        items2.iconName = items2.trendText;
                        items2.isHighlighted = true;
                        if (!containsRecord(records, items2)) {
                            uniqueCount += 1;
                        }
                        records.add(items2);
                    }
                }
            }


            String dashTitle = titles[dayOffset];

            if (dashTitle.length() > 20) {
                dashTitle = dashTitle.substring(0, 20) + "...";
            }

            if (records.size() > 1) {
                dashTitle += " <small><small>(" + String.valueOf(uniqueCount) + " " + usersLabel + ")</small></small>";
            }
            SubContentActivity.tv_title.setText(TextUtils.concat(Html.fromHtml(dashTitle)));

            if (requestType.equalsIgnoreCase("GetWeekly")) {
                adapter = new DashboardAdapter(getActivity(), "Weekly", records, GlobalFlags.TYPE_BLUETOOTH_DEVICE);
                dashboardListView.setAdapter(adapter);
            } else {

                int mode;

                switch (dayOffset) {
                    case 0:
                        mode = 1;
                        break;
                    case 1:
                        mode = 4;
                        break;
                    case 2:
                        mode = 3;
                        break;
                    default:
                        mode = 7;
                        break;
                }

                adapter2 = new DashboardAdapter3(getActivity(), records, mode);
                dashboardListView.setAdapter(adapter2);
            }
        }


        // Reached only when items was non-empty, but records can still be empty if the keyword
        // matched nothing. For dayOffset 2, leaveWorkingLayout is shown in both outcomes and is never
        // hidden here. For other offsets it is left as it was.
        if (records.size() == 0) {
            emptyLayout2.setVisibility(View.VISIBLE);
            if (dayOffset == 2) {
                leaveWorkingLayout.setVisibility(View.VISIBLE);
            }
            dashboardListView.setVisibility(View.GONE);
        } else {
            emptyLayout2.setVisibility(View.GONE);
            dashboardListView.setVisibility(View.VISIBLE);
            if (dayOffset == 2) {
                leaveWorkingLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Start of the custom range in milliseconds, the lowest date the end picker allows.
     */
    private long minDateEnd;
    private String pendingStartDate;
    private String pendingEndDate;
    private String extraText;
    private List<DashboardRecord> detailRecordList;
    private String dateText;
    /**
     * earlyCount, breakCount and pendingCount hold the custom start picker's month, day and year.
     * extendedCount, pageCount and pickedEndDay hold the end picker's year, month and day.
     */
    private int earlyCount;
    private int breakCount;
    private int extendedCount;
    private int pageCount;
    private int pickedEndDay;
    private ImageView filterIcon;
    private String summaryText;
    private TextView titleText;
    private TextView subtitleText;
    private boolean isLoaded;
    private ArrayList<DashboardRecord> recordBuffer = new ArrayList<>();
    /**
     * isFullDivision becomes true after the first custom start is chosen, and endPicked after the
     * first end. Both make later pickers reopen on those choices.
     */
    private boolean isFullDivision = false;
    private boolean endPicked = false;

    /**
     * Shows or hides the spinner shared by the division trees and the user list.
     */
    private void setListLoading(boolean state) {
        if (state) {
            listLoader.setVisibility(View.VISIBLE);
            listLoader.show();
        } else {
            listLoader.setVisibility(View.GONE);
            listLoader.hide();
        }
    }

    /**
     * Shows or hides the spinner over the pie chart, used while either dashboard request is
     * running.
     */
    private void setChartLoading(boolean state) {
        if (state) {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
        } else {
            loadingIndicator.setVisibility(View.GONE);
            loadingIndicator.hide();
        }
    }

    /**
     * First step of a custom period: the start date. Next opens showEndDatePicker, and only the
     * end picker commits the dates and reloads.
     */
    private void showStartDatePicker() {
        // The default locale is switched to the app language before inflating, so the picker shows
        // month names in that language. The Next handler, and cancelling the dialog, switch it back
        // to English.
        Locale.setDefault(new Locale(dateFormatter.getLanguageCode()));
        View dialogView;
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.new_dialog_datepicker, null);
        AlertDialog datePickerDialog = new AlertDialog.Builder(
                getActivity(), R.style.DateTimePickerLightBlue).create();
        Button nextButton = dialogView.findViewById(R.id.btnPositive);
        Button cancelButton = dialogView.findViewById(R.id.btnNegative);
        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        datePickerDialog.setView(dialogView);
        nextButton.setText(prefsLang.getString("next", context.getResources().getString(R.string.next)));
        // Only Next is offered. Backing out cancels the dialog, which also restores the English
        // locale.
        cancelButton.setVisibility(View.GONE);
        tvTitle.setText(startDateLabel);
        DatePicker startDatePicker = dialogView.findViewById(R.id.date_picker);
        startDatePicker.setCalendarViewShown(false);
        if (Build.VERSION.SDK_INT >= 21) {
            startDatePicker.setFirstDayOfWeek(dateFormatter.getWeekStartIndex(1));
        }
        // The start is limited to the range from the last dashboard response.
        startDatePicker.setMinDate(lastLoadTime);
        startDatePicker.setMaxDate(cacheTime);
        // After an earlier custom start, the picker reopens on it. Otherwise it opens on the
        // current startDate, whose yyyy-MM-dd month is made 0-based for updateDate.
        if (isFullDivision) {
            startDatePicker.updateDate(pendingCount, earlyCount, breakCount);
        } else {
            String[] datePartsStart = startDate.split("-");
            int startYear = Integer.parseInt(datePartsStart[0]);
            int startMonth = Integer.parseInt(datePartsStart[1]) - 1;
            int startDay1 = Integer.parseInt(datePartsStart[2]);
            startDatePicker.updateDate(startYear, startMonth, startDay1);
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.dismiss();
                Locale.setDefault(new Locale("en"));
                isFullDivision = true;
                pendingCount = startDatePicker.getYear();
                earlyCount = startDatePicker.getMonth();
                breakCount = startDatePicker.getDayOfMonth();
                currentYear = startDatePicker.getYear();
                currentMonth = startDatePicker.getMonth() + 1;
                cachedFilter = String.valueOf(startDatePicker.getDayOfMonth());
                // The start is stored unpadded. SimpleDateFormat still parses it, so "-3-5" reads
                // as the fifth of March.
                pendingStartDate = currentYear + "-" + currentMonth + "-" + cachedFilter;
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date selectedDate = dateFormat.parse(pendingStartDate);
                    minDateEnd = selectedDate.getTime();
                    // the end date may lie at most 13 days after the start date, capped at the latest allowed date
                    long sevenDaysAfter = minDateEnd + (13 * 24 * 60 * 60 * 1000);
                    if (sevenDaysAfter > cacheTime) {
                        endMillis = cacheTime;
                    } else {
                        endMillis = minDateEnd + (13 * 24 * 60 * 60 * 1000);
                    }
                    Calendar date = Calendar.getInstance();
                    date.setTimeInMillis(endMillis);
                    // The end default is split into year, 0-based month and day for the end
                    // picker.
                    extendedCount = date.get(Calendar.YEAR);
                    pageCount = date.get(Calendar.MONTH);
                    pickedEndDay = date.get(Calendar.DAY_OF_MONTH);
                    pendingEndDate = extendedCount + "-" + pageCount + "-" + pickedEndDay;
                    // The end picker opens from here, after the bounds it needs have been set.
                    showEndDatePicker();
                } catch (ParseException e) {
                    e.getLocalizedMessage();
                }
            }
        });
        datePickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                Window window = datePickerDialog.getWindow();
                params.copyFrom(window.getAttributes());
                params.width = window.findViewById(R.id.date_picker).getWidth();
                window.setAttributes(params);
            }
        });

        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Locale.setDefault(new Locale("en"));
            }
        });
        datePickerDialog.show();

        // Widens the dialog to 90% of the screen width after it is shown.
        double dmScreenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        Window window = datePickerDialog.getWindow();
        window.setLayout((int) (dmScreenWidth * 0.90), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Second step of a custom period. It limits the end to between the chosen start and 13 days
     * later, then commits the range and reloads.
     */
    private void showEndDatePicker() {
        Locale.setDefault(new Locale(dateFormatter.getLanguageCode()));
        View dialogView;
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.new_dialog_datepicker, null);
        AlertDialog datePickerDialog = new AlertDialog.Builder(
                getActivity(), R.style.DateTimePickerLightBlue).create();
        Button nextButton = dialogView.findViewById(R.id.btnPositive);
        Button cancelButton = dialogView.findViewById(R.id.btnNegative);
        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        datePickerDialog.setView(dialogView);
        nextButton.setText(selectLabel);
        cancelButton.setText(cancelLabel);
        tvTitle.setText(endDateLabel);
        DatePicker endDatePicker = dialogView.findViewById(R.id.date_picker);
        endDatePicker.setCalendarViewShown(false);
        if (Build.VERSION.SDK_INT >= 21) {
            endDatePicker.setFirstDayOfWeek(dateFormatter.getWeekStartIndex(1));
        }
        // The end cannot come before the chosen start or after the capped limit.
        endDatePicker.setMinDate(minDateEnd);
        endDatePicker.setMaxDate(endMillis);
        // After an earlier pick it reopens on the last end chosen. Otherwise it opens on the
        // default end.
        if (endPicked) {
            endDatePicker.updateDate(extendedCount, pageCount, pickedEndDay);
        } else {
            // the pending end date already holds a zero-based month
            String[] datePartsEnd = pendingEndDate.split("-");
            int startYear = Integer.parseInt(datePartsEnd[0]);
            int startMonth = Integer.parseInt(datePartsEnd[1]);
            int startDay1 = Integer.parseInt(datePartsEnd[2]);
            endDatePicker.updateDate(startYear, startMonth, startDay1);
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.dismiss();
                Locale.setDefault(new Locale("en"));
                endPicked = true;
                extendedCount = endDatePicker.getYear();
                pageCount = endDatePicker.getMonth();
                pickedEndDay = endDatePicker.getDayOfMonth();
                currentYear = endDatePicker.getYear();
                currentMonth = endDatePicker.getMonth() + 1;
                cachedFilter = String.valueOf(endDatePicker.getDayOfMonth());
                // The end is rebuilt with a 1-based month here, so only the committed value is in
                // date form.
                pendingEndDate = currentYear + "-" + currentMonth + "-" + cachedFilter;
                // Only now are startDate and endDate replaced. Backing out of either picker leaves
                // the previous period in place.
                startDate = pendingStartDate;
                endDate = pendingEndDate;
                attnOverviewLabel.setText(dateFormatter.getSlashDate(startDate, "yyyy-MM-dd", false)
                        + " - " + dateFormatter.getSlashDate(endDate, "yyyy-MM-dd", false));
                prefs.edit().putString("valAttnOverview", attnOverviewLabel.getText().toString()).apply();
                prefs.edit().putBoolean("isTodayTardiness", false).apply();
                loadAdminDashboard();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.dismiss();
                Locale.setDefault(new Locale("en"));
            }
        });
        datePickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                Window window = datePickerDialog.getWindow();
                params.copyFrom(window.getAttributes());
                params.width = window.findViewById(R.id.date_picker).getWidth();
                window.setAttributes(params);
            }
        });
        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Locale.setDefault(new Locale("en"));
            }
        });
        datePickerDialog.show();
        double dmScreenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        Window window = datePickerDialog.getWindow();
        window.setLayout((int) (dmScreenWidth * 0.90), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Rebuilds the pie chart and its custom legend from attnOverview. The overview draws up to six
     * attendance categories; the tardiness modes draw the late-in, early-out and extended-break
     * counts.
     */
    private void drawPieChart() {
        // Legend rows are added on each call, so the old ones are removed first.
        legendLayout.removeAllViews();

        // The all-staff chart shows percentages. A single user's chart shows raw day counts.
        if (requestType.equalsIgnoreCase("GetWeekly")) {
            pieChart.setUsePercentValues(true);
        } else {
            pieChart.setUsePercentValues(false);
        }
        pieChart.setDescription("");

        pieChart.setExtraOffsets(60.f, 45.f, 60.f, 45.f);

        pieChart.setDragDecelerationFrictionCoef(0.95f);

        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);

        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.TRANSPARENT);
        pieChart.setHoleRadius(55);
        pieChart.setTransparentCircleRadius(55);

        pieChart.setDrawCenterText(true);

        // 270 degrees starts the first slice at the top of the circle.
        pieChart.setRotationAngle(270);
        pieChart.setRotationEnabled(false);
        pieChart.setHighlightPerTapEnabled(true);
        // Slice labels are off. The custom legend below names the categories instead.
        pieChart.setDrawSliceText(false);

        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<String> labelList = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        String[] labels = chartLabels;

        if (viewMode == 0) {
            String valDiv = prefs.getString("valDivision", "");
            String valAttn = prefs.getString("valAttnOverview", "");
            // 15dp converted to pixels: at density 2 the right margin is 30 px.
            int marginPx = (int) (15 * context.getResources().getDisplayMetrics().density);

            RelativeLayout.LayoutParams infoParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );

            infoParam.setMargins(0, 0, marginPx, 0);
            legendLayout.setLayoutParams(infoParam);

            // The labels are restored from the texts saved under valDivision and valAttnOverview,
            // falling back to all divisions and today.
            if (valDiv.isEmpty()) {
                divisionText.setText(allDivisionLabel);
            } else {
                divisionText.setText(valDiv);
            }
            if (valAttn.isEmpty()) {
                attnOverviewLabel.setText(todayLabel);
            } else {
                attnOverviewLabel.setText(valAttn);
            }

            if (isDefault) {
                if (chartFilter == null || chartFilter.isEmpty()) {
                    labels = alternateTitles;
                }
            }
            // With no data, five random slices between 12.5 and 112.5 fill the chart.
            if (attnOverview == null) {
                // placeholder slices while no data is available
                for (int i = 0; i < 5; i++) {
                    entries.add(new Entry((float) (Math.random() * 100.f) + 12.5f, i));
                }
                for (int i = 0; i < 5; i++) {
                    labelList.add(labels[i % labels.length]);
                }
            } else {
                // Each count is parsed as a float and becomes the entry at index i. Text that is
                // not a number throws NumberFormatException.
                for (int i = 0; i < attnOverview.labelsList.size(); i++) {
                    float fData = Float.parseFloat(attnOverview.labelsList.get(i));
                    entries.add(new Entry(fData, i));
                    String strDate = String.valueOf(i) + " - " + attnOverview.labelsList.get(i);
                    String floatText = "float - " + String.valueOf(Float.parseFloat(attnOverview.labelsList.get(i)));
                }
                // The label list follows the label array, with five labels or six when the
                // alternate titles are in use.
                for (int i = 0; i < labels.length; i++) {
                    labelList.add(labels[i % labels.length]);
                }
                if (requestType.equalsIgnoreCase("GetWeekly")) {
                    pieChart.setCenterText(labelAboveValue(totalStaffLabel, attnOverview.cardLabel));
                } else {
                    // A count of exactly 1 in English drops the last character of the label,
                    // turning "days" into "day".
                    if (Integer.parseInt(attnOverview.cardLabel) == 1) {
                        // singular form in English: drop the trailing character of the label
                        if (prefs.getString("language", "en").equalsIgnoreCase("en")) {
                            pieChart.setCenterText(valueAboveLabel
                                    (centerText.substring(0, centerText.length() - 1), attnOverview.cardLabel));
                        } else {
                            pieChart.setCenterText(valueAboveLabel
                                    (centerText, attnOverview.cardLabel));
                        }
                    } else {
                        pieChart.setCenterText(valueAboveLabel(centerText, attnOverview.cardLabel));
                    }
                }
            }
            // Slice colours follow the category order. The sixth colour is added only when the
            // sixth count is present.
            colors.add(getResources().getColor(R.color.dashboard_green));
            colors.add(getResources().getColor(R.color.dashboard_blue));
            colors.add(getResources().getColor(R.color.dashboard_dark_blue));
            colors.add(getResources().getColor(R.color.dashboard_orange));
            colors.add(getResources().getColor(R.color.dashboard_pink));
            if (isDefault) {
                if (chartFilter == null || chartFilter.isEmpty()) {
                    colors.add(getResources().getColor(R.color.dashboard_dark_red));
                }
            }
        } else {
            // Tardiness modes lock both header labels, so the division and period cannot change
            // from here.
            divisionText.setEnabled(false);
            attnOverviewLabel.setEnabled(false);
            float scale = context.getResources().getDisplayMetrics().density;

            RelativeLayout.LayoutParams infoParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );

            // 15dp right margin and 40dp bottom margin. At density 2 these are 30 px and 80 px.
            infoParam.setMargins(0, 0, (int) (15 * scale), (int) (40 * scale));
            legendLayout.setLayoutParams(infoParam);

            String valDiv = prefs.getString("valDivision", "");
            String valAttn = prefs.getString("valAttnOverview", "");
            if (valDiv.isEmpty()) {
                divisionText.setText(allDivisionLabel);
            } else {
                divisionText.setText(valDiv);
            }
            if (valAttn.isEmpty()) {
                attnOverviewLabel.setText(todayLabel);
            } else {
                attnOverviewLabel.setText(valAttn);
            }
            if (attnOverview == null) {
                for (int i = 0; i < 3; i++) {
                    entries.add(new Entry((float) (Math.random() * 100.f) + 12.5f, i));
                }
                for (int i = 0; i < 3; i++) {
                    labelList.add(labels[i % labels.length]);
                }
            } else {
                for (int i = 0; i < attnOverview.tagList.size(); i++) {
                    float fData = Float.parseFloat(attnOverview.tagList.get(i));
                    entries.add(new Entry(fData, i));
                }
                // The three tardiness titles label the slices.
                for (int i = 0; i < titles.length; i++) {
                    labelList.add(titles[i % titles.length]);
                }
            }
            // The center shows the tardiness total, with the same singular rule as above.
            if (requestType.equalsIgnoreCase("GetWeekly")) {
                pieChart.setCenterText(labelAboveValue(totalStaffLabel, attnOverview.recordType));
            } else {
                if (Integer.parseInt(attnOverview.recordType) == 1) {
                    if (prefs.getString("language", "en").equalsIgnoreCase("en")) {
                        pieChart.setCenterText(valueAboveLabel
                                (centerText.substring(0, centerText.length() - 1), attnOverview.recordType));
                    } else {
                        pieChart.setCenterText(valueAboveLabel
                                (centerText, attnOverview.recordType));
                    }
                } else {
                    pieChart.setCenterText(valueAboveLabel(centerText, attnOverview.recordType));
                }
            }
            // Two or three colours. The third, pink, is dropped when isTodayTardiness is true.
            colors.add(getResources().getColor(R.color.dashboard_orange));
            colors.add(getResources().getColor(R.color.dashboard_darkcyan));

            if (!prefs.getBoolean("isTodayTardiness", false)) {
                colors.add(getResources().getColor(R.color.dashboard_pink));
            }
        }
        PieDataSet dataSet = new PieDataSet(entries, " ");
        dataSet.setSliceSpace(1f);
        dataSet.setSelectionShift(5f);

        dataSet.setColors(colors);
        ChartData<IPieDataSet> data =
                new PieData(labelList, dataSet);
        if (requestType.equalsIgnoreCase("GetWeekly")) {
            data.setValueFormatter(new PercentFormatter());
        }
        data.setValueTextSize(11.f);
        data.setDrawValues(true);
        data.setValueTextColor(Color.WHITE);

        pieChart.setData(data);
        pieChart.highlightValues(null);
        // The chart sweeps in over 1400 ms with ease-in-out.
        pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        final Legend l = pieChart.getLegend();
        // The library's legend is hidden. Its colours and labels are read to build tappable rows.
        l.setEnabled(false);

        // custom legend: one clickable row per legend entry
        int[] legendColors = l.getColors();
        // The loop stops one short of the legend's colour count, so the last legend entry gets no
        // row.
        for (int x = 0; x < l.getColors().length - 1; x++) {
            // new row laid out
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            final LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setPadding(0, 0, 0, 10);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setLayoutParams(layoutParams);

            // add square simulate the small color square
            LinearLayout.LayoutParams innerLayoutParams = new LinearLayout.LayoutParams(35, 35);
            innerLayoutParams.setMargins(25, 0, 20, 0);
            final LinearLayout innerLinearLayout = new LinearLayout(context);
            innerLinearLayout.setLayoutParams(innerLayoutParams);
            innerLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            innerLinearLayout.setBackgroundColor(legendColors[x]);

            linearLayout.addView(innerLinearLayout);
            final TextView textView = new TextView(context);
            textView.setTextColor(Color.BLACK);

            textView.setText(l.getLabel(x));
            final int finalX = x;
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int filter = 0;
                    String labelText = l.getLabel(finalX);

                    // map the tapped legend label to its category index
                    if (labelText.equalsIgnoreCase(normalLabel) ||
                            labelText.equalsIgnoreCase(lateInLabel)) {
                        filter = 0;
                    } else if (labelText.equalsIgnoreCase(restDayLabel) ||
                            labelText.equalsIgnoreCase(earlyOutLabel)) {
                        filter = 1;
                    } else if (labelText.equalsIgnoreCase(onLeaveLabel) ||
                            labelText.equalsIgnoreCase(extendedBreakLabel)) {
                        filter = 2;
                    } else if (labelText.equalsIgnoreCase(tardinessLabel)) {
                        filter = 3;
                    } else if (labelText.equalsIgnoreCase(noClockingLabel) ||
                            labelText.equalsIgnoreCase(absentLabel)) {
                        filter = 4;
                    } else if (labelText.equalsIgnoreCase(shiftNotStartedLabel)) {
                        filter = 5;
                    } else {
                        return;
                    }
                    String todayDetailTitle = String.valueOf(filter);

                    // Tardiness opens a single list directly when exactly one of late in, early
                    // out and extended break has staff. Otherwise it opens the full breakdown.
                    // Nothing happens when the tardiness flag is false.
                    if (filter == 3) {
                        String todayattn_tardiness = String.valueOf(prefs.getBoolean("todayattn_tardiness", true));
                        boolean todayattn_latein = prefs.getBoolean("todayattn_latein", true);
                        boolean todayattn_earlyout = prefs.getBoolean("todayattn_earlyout", true);
                        boolean todayattn_extendedbreak = prefs.getBoolean("todayattn_extendedbreak", true);

                        if (prefs.getBoolean("todayattn_tardiness", true)) {
                            if (todayattn_latein && !todayattn_earlyout && !todayattn_extendedbreak) {
                                viewMode = 3;

                                recordGroups = new ArrayList<>();
                                recordGroups.add(lateInRecords);
                                recordGroups.add(earlyOutRecords);
                                recordGroups.add(extendedBreakRecords);
                                dayOffset = 0;
                                fetchFilteredDashboard();
                            } else if (todayattn_earlyout && !todayattn_latein && !todayattn_extendedbreak) {
                                viewMode = 3;

                                recordGroups = new ArrayList<>();
                                recordGroups.add(lateInRecords);
                                recordGroups.add(earlyOutRecords);
                                recordGroups.add(extendedBreakRecords);
                                dayOffset = 1;
                                fetchFilteredDashboard();
                            } else if (todayattn_extendedbreak && !todayattn_earlyout && !todayattn_latein) {
                                viewMode = 3;

                                recordGroups = new ArrayList<>();
                                recordGroups.add(lateInRecords);
                                recordGroups.add(earlyOutRecords);
                                recordGroups.add(extendedBreakRecords);
                                dayOffset = 2;
                                fetchFilteredDashboard();
                            } else
                                openTardinessDetail();
                        }
                    } else {
                        boolean todayattn_latein = prefs.getBoolean("todayattn_latein", true);
                        boolean todayattn_earlyout = prefs.getBoolean("todayattn_earlyout", true);
                        boolean todayattn_extendedbreak = prefs.getBoolean("todayattn_extendedbreak", true);

                        boolean todayattn_normal = prefs.getBoolean("todayattn_normal", true);
                        boolean todayattn_restday = prefs.getBoolean("todayattn_restday", true);
                        boolean todayattn_onleave = prefs.getBoolean("todayattn_onleave", true);
                        boolean todayattn_absent = prefs.getBoolean("todayattn_absent", true);
                        boolean todayattn_shiftyettostart = prefs.getBoolean("todayattn_shiftyettostart", true);

                        // Other categories open only when their count was non-zero in the last
                        // response.
                        dayOffset = filter;
                        if (viewMode == 0) {
                            if ((filter == 0 && todayattn_normal) ||
                                    (filter == 1 && todayattn_restday) ||
                                    (filter == 2 && todayattn_onleave) ||
                                    (filter == 4 && todayattn_absent) ||
                                    (filter == 5 && todayattn_shiftyettostart)
                            ) {

                                fetchFilteredDashboard();
                            }
                        } else if ((filter == 0 && todayattn_latein) ||
                                (filter == 1 && todayattn_earlyout) ||
                                (filter == 2 && todayattn_extendedbreak)) {
                            fetchFilteredDashboard();
                        }
                    }
                }
            });

            linearLayout.addView(textView);

            legendLayout.addView(linearLayout);

            // row layout params
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            );

            if (viewMode == 0) {
                // The bottom margin is a tenth of the legend's height, which is 0 before the
                // legend is first laid out. A height of 400 px gives 40 px.
                layoutParams2.setMargins(0, 0, 0, legendLayout.getHeight() / 10);
            } else {
                float scale = context.getResources().getDisplayMetrics().density;
                // Tardiness modes pull the chart up by 80dp.
                layoutParams2.setMargins(0, (int) (-80 * scale), 0, legendLayout.getHeight() / 10);
            }
            chartContainer.removeAllViews();
            // The chart is re-added on each pass, so after the loop it sits in the container once.
            chartContainer.addView(pieChart, layoutParams2);
        }
    }

    /**
     * 365 and 366 days in milliseconds. loadAdminDashboard subtracts one of them from the start of
     * the current year.
     */
    private long YEAR_MS = 31536000000L;
    private long LEAP_YEAR_MS = 31622400000L;
    private long lastRefreshTime;
    private String statusLabel;
    private boolean isAdministrator;

    /**
     * Shows the day-off picture in place of the chart. The listener is cleared first, so a holiday
     * does not keep a rest-day tap from an earlier call.
     */
    private void updateStatusView() {
        iconView.setOnClickListener(null);
        // Level 2 is the rest day: tapping the picture opens the rest-day staff list. Any other
        // level shows the holiday picture, with no tap action.
        if (attnOverview.getHighlightLevel() == 2) {
            iconView.setImageResource(R.drawable.dashboard_restday);
            offDayText.setText(companyRestDayMessage);
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dayOffset = 1;
                    fetchFilteredDashboard();
                }
            });
        } else {
            iconView.setImageResource(R.drawable.dashboard_holiday);
            offDayText.setText(companyHolidayMessage);
        }
    }

    /**
     * Slice taps use the same rules as the legend rows: x-index 3 is tardiness, and other indexes
     * open their category when its count is non-zero.
     */
    @Override
    public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
        if (entry == null) {
            return;
        }
        String.valueOf(entry.getXIndex());
        // Index 3 opens one tardiness list directly when exactly one kind has staff, and the full
        // breakdown otherwise.
        if (entry.getXIndex() == 3) {
            boolean lateIn = prefs.getBoolean("todayattn_latein", true);
            boolean earlyOut = prefs.getBoolean("todayattn_earlyout", true);
            boolean extendedBreak = prefs.getBoolean("todayattn_extendedbreak", true);
            if (lateIn == true && earlyOut == false && extendedBreak == false) {
                viewMode = 3;
                recordGroups = new ArrayList<>();
                recordGroups.add(lateInRecords);
                recordGroups.add(earlyOutRecords);
                recordGroups.add(extendedBreakRecords);
                dayOffset = 0;
                fetchFilteredDashboard();
            } else if (earlyOut == true && lateIn == false && extendedBreak == false) {
                viewMode = 3;
                recordGroups = new ArrayList<>();
                recordGroups.add(lateInRecords);
                recordGroups.add(earlyOutRecords);
                recordGroups.add(extendedBreakRecords);
                dayOffset = 1;
                fetchFilteredDashboard();
            } else if (extendedBreak == true && earlyOut == false && lateIn == false) {
                viewMode = 3;
                recordGroups = new ArrayList<>();
                recordGroups.add(lateInRecords);
                recordGroups.add(earlyOutRecords);
                recordGroups.add(extendedBreakRecords);
                dayOffset = 2;
                fetchFilteredDashboard();
            } else {
                openTardinessDetail();
            }
        } else {
            int modeIndex = entry.getXIndex();
            boolean lateIn = prefs.getBoolean("todayattn_latein", true);
            boolean earlyOut = prefs.getBoolean("todayattn_earlyout", true);
            boolean extendedBreak = prefs.getBoolean("todayattn_extendedbreak", true);
            boolean normal = prefs.getBoolean("todayattn_normal", true);
            boolean restday = prefs.getBoolean("todayattn_restday", true);
            boolean onleave = prefs.getBoolean("todayattn_onleave", true);
            boolean absent = prefs.getBoolean("todayattn_absent", true);
            boolean shiftyettostart = prefs.getBoolean("todayattn_shiftyettostart", true);

            // The tapped index becomes dayOffset, which fetchFilteredDashboard and refreshList
            // read.
            dayOffset = modeIndex;
            // In the overview, index 3 never reaches here, so only indexes 0, 1, 2, 4 and 5 are
            // checked.
            if (viewMode == 0) {
                if (modeIndex == 0 && normal == true) {
                    fetchFilteredDashboard();
                } else if (modeIndex == 1 && restday == true) {
                    fetchFilteredDashboard();
                } else if (modeIndex == 2 && onleave == true) {
                    fetchFilteredDashboard();
                } else if (modeIndex == 4 && absent == true) {
                    fetchFilteredDashboard();
                } else if (modeIndex == 5 && shiftyettostart == true) {
                    fetchFilteredDashboard();
                }
            } else {
                if (modeIndex == 0 && lateIn == true) {
                    fetchFilteredDashboard();
                } else if (modeIndex == 1 && earlyOut == true) {
                    fetchFilteredDashboard();
                } else if (modeIndex == 2 && extendedBreak == true) {
                    fetchFilteredDashboard();
                }
            }

        }
    }

    @Override
    public void onNothingSelected() {
    }

    /**
     * Requests the summary counts for the current filters and hands the response to
     * showDashboardData. The legend and chart stay hidden and the option button stays locked until
     * that runs.
     */
    public void loadAdminDashboard() {
        legendLayout.setVisibility(View.INVISIBLE);
        ((MainActivity) getActivity()).contentOptionButton.setClickable(false);
        setChartLoading(true);
        pieChart.setVisibility(View.GONE);
        String division = "";
        // The old structure (IsNewStructure 0) forces full right and sends no divisions. Otherwise
        // only system-role users send accessControl.
        if (Integer.parseInt(prefs.getString("IsNewStructure", "1")) == 0) {
            isFullDivisionRight = true;
        } else {
            if (prefs.getBoolean("issystemrole", false)) {
                division = accessControl;
            }
        }
        JSONObject tempObject1 = new JSONObject();
        try {
            tempObject1.put("Action", requestType);
            tempObject1.put("Username", userName);
            tempObject1.put("MD5Password", password);
            // An empty date is sent for today. The period bounds go only with the single-user
            // action.
            tempObject1.put("Date", selectedDate2);
            if (requestType.equalsIgnoreCase("GetWeeklySingleUser")) {
                tempObject1.put("DateFrom", startDate);
                tempObject1.put("DateTo", endDate);
            }
            tempObject1.put("UserListing", chartFilter);
            tempObject1.put("IsFullDivisionRight", isFullDivisionRight);
            tempObject1.put("DivisionRight", division);
            // An empty attendance type asks for the summary rather than a staff list.
            tempObject1.put("AttendanceType", "");
            tempObject1.put("AppVersion", prefs.getString("appversion", ""));
            String final_sb = tempObject1.toString();
            // Builds 4000-character chunks of the payload; the results are not used
            if (final_sb.length() > 4000) {
                String str = "sb.length = " + final_sb.length();
                int chunkCount = final_sb.length() / 4000;     // integer division
                for (int i = 0; i <= chunkCount; i++) {
                    int max = 4000 * (i + 1);
                    if (max >= final_sb.length()) {
                        str = "chunk " + i + " of " + chunkCount + ":" + final_sb.substring(4000 * i);
                    } else {
                        str = "chunk " + i + " of " + chunkCount + ":" + final_sb.substring(4000 * i, max);
                    }
                }
            }
            ServerConnector.ResponseListener responseListener = new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // Both labels are disabled until showDashboardData enables them again.
                    divisionText.setEnabled(false);
                    attnOverviewLabel.setEnabled(false);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy");
                    try {
                        Calendar calendar = Calendar.getInstance(Locale.getDefault());
                        // Parsing only the year gives midnight on its first day. The picker
                        // minimum is one year before that, using 366 days when the previous year
                        // is divisible by 4.
                        lastRefreshTime = sdf2.parse(String.valueOf(calendar.get(Calendar.YEAR))).getTime();
                        if ((calendar.get(Calendar.YEAR) - 1) % 4 == 0) {
                            lastLoadTime = lastRefreshTime - LEAP_YEAR_MS;
                        } else {
                            lastLoadTime = lastRefreshTime - YEAR_MS;
                        }
                        // cacheTime becomes the server's today. If that date cannot be parsed, the
                        // response is not shown at all.
                        cacheTime = sdf.parse(prefs.getString("currentserverdate", "")).getTime();
                        showDashboardData(response);
                    } catch (ParseException e) {
                        e.getLocalizedMessage();
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    // A failed summary opens the retry dialog, whose confirm repeats this method.
                    showConfirmDialog(errorMsg, "DashboardV2/GetAdminDashboard");
                }

                @Override
                public void onCancel() {
                }
            };
            apiClient.sendRequest(final_sb, "DashboardV2/GetAdminDashboard", responseListener);
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Requests the staff list for the category in dayOffset, with the same filters as the summary,
     * and turns it into list rows. Overview categories are sent as Normal, Restday, OnLeave,
     * Absent or ShiftYetToStart; tardiness categories as LateIn, EarlyOut or ExtendedBreak.
     */
    public void fetchFilteredDashboard() {
        setChartLoading(true);

        String division = "";
        if (Integer.parseInt(prefs.getString("IsNewStructure", "1")) == 0) {
            isFullDivisionRight = true;
        } else {
            if (prefs.getBoolean("issystemrole", false)) {
                division = accessControl;
            }
        }
        // Reset first, so an index with no mapping sends an empty attendance type.
        attendanceType = "";

        //Attendance overview
        if (viewMode == 0) {
            if (dayOffset == 0) {
                attendanceType = "Normal";
            } else if (dayOffset == 1) {
                attendanceType = "Restday";
            } else if (dayOffset == 2) {
                attendanceType = "OnLeave";
            } else if (dayOffset == 4) {
                attendanceType = "Absent";
            } else if (dayOffset == 5) {
                attendanceType = "ShiftYetToStart";
            }
        } else {
            if (dayOffset == 0) {
                attendanceType = "LateIn";
            } else if (dayOffset == 1) {
                attendanceType = "EarlyOut";
            } else if (dayOffset == 2) {
                attendanceType = "ExtendedBreak";
            }
        }


        JSONObject tempObject1 = new JSONObject();
        try {
            tempObject1.put("Action", requestType);
            tempObject1.put("Username", userName);
            tempObject1.put("MD5Password", password);
            // While the label reads today, selectedDate2 is sent. Otherwise the date saved by the
            // single-date picker is sent.
            if (attnOverviewLabel.getText().toString().equalsIgnoreCase(todayLabel)) {
                tempObject1.put("Date", selectedDate2);
            } else {
                tempObject1.put("Date", prefs.getString("admindashboardselecteddate", ""));
            }
            if (requestType.equalsIgnoreCase("GetWeeklySingleUser")) {
                tempObject1.put("DateFrom", startDate);
                tempObject1.put("DateTo", endDate);
            }
            tempObject1.put("UserListing", chartFilter);
            tempObject1.put("IsFullDivisionRight", isFullDivisionRight);
            tempObject1.put("DivisionRight", division);
            tempObject1.put("AttendanceType", attendanceType);
            tempObject1.put("AppVersion", prefs.getString("appversion", ""));
            final String final_sb = tempObject1.toString();
            // Builds 4000-character chunks of the payload; the results are not used
            if (final_sb.length() > 4000) {
                String str = "sb.length = " + final_sb.length();
                int chunkCount = final_sb.length() / 4000;     // integer division
                for (int i = 0; i <= chunkCount; i++) {
                    int max = 4000 * (i + 1);
                    if (max >= final_sb.length()) {
                        str = "chunk " + i + " of " + chunkCount + ":" + final_sb.substring(4000 * i);
                    } else {
                        str = "chunk " + i + " of " + chunkCount + ":" + final_sb.substring(4000 * i, max);
                    }
                }
            }
            ServerConnector.ResponseListener responseListener = new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    setChartLoading(false);
                    try {
                        // The lists sit in dsAdminWeeklyUserList, one array per category, under
                        // names such as OnTime or ExtendedBreak.
                        JSONObject jsonObject = new JSONObject(response).getJSONObject("dsAdminWeeklyUserList");
                        if (viewMode == 0) {
                            //Attendance overview - Datalist
                            if (dayOffset == 0) {
                                allRecords = parseDashboardRecords(jsonObject.getJSONArray("OnTime"));
                                refreshList(dayOffset);
                            } else if (dayOffset == 1) {
                                allRecords = parseDashboardRecords(jsonObject.getJSONArray("Restday"));
                                refreshList(dayOffset);
                            } else if (dayOffset == 2) {
                                // performClick ticks any cleared box and runs its filter handler,
                                // so the on-leave list opens with both groups shown.
                                if (!leaveCheckBox.isChecked()) {
                                    leaveCheckBox.performClick();
                                }
                                if (!workingCheckBox.isChecked()) {
                                    workingCheckBox.performClick();
                                }
                                int count_breakList = 0;
                                int count_emptyList = 0;
                                breakList = new ArrayList<>();
                                emptyList = new ArrayList<>();
                                allRecords = parseDashboardRecords(jsonObject.getJSONArray("OnLeave"));
                                refreshList(dayOffset);
                                // With leave applications, details of status 0 go to the leave
                                // group and the rest to the working group. A person with both
                                // kinds appears in each group, and each group counts them once.
                                if (GlobalFlags.leaveApplicationsEnabled) {
                                    for (DashboardRecord current : allRecords) {
                                        boolean backCounted = false;
                                        boolean onLeaveCounted = false;
                                        List back = new ArrayList<>();
                                        List onLeave = new ArrayList<>();
                                        for (AttendanceDetail detail : current.attendanceDetails) {
                                            if (detail.getStatus() == 0) {
                                                if (!backCounted) {
                                                    count_breakList++;
                                                    backCounted = true;
                                                }
                                                back.add(detail);
                                            } else {
                                                if (!onLeaveCounted) {
                                                    count_emptyList++;
                                                    onLeaveCounted = true;
                                                }
                                                onLeave.add(detail);
                                            }
                                        }
                                        if (back.size() > 0) {
                                            // Copies of the record carry only their own subset of
                                            // details, so each group lists only its own leaves.
                                            DashboardRecord backRecord = new DashboardRecord(current);
                                            backRecord.attendanceDetails = new ArrayList<>(back);
                                            breakList.add(backRecord);
                                        }
                                        if (onLeave.size() > 0) {
                                            DashboardRecord onLeaveRecord = new DashboardRecord(current);
                                            onLeaveRecord.attendanceDetails = new ArrayList<>(onLeave);
                                            emptyList.add(onLeaveRecord);
                                        }
                                    }
                                } else {
                                    // Without leave applications, records of level 0 go to the
                                    // leave group and all others to the working group.
                                    for (DashboardRecord current : allRecords) {
                                        if (current.level == 0) {
                                            count_breakList++;
                                            breakList.add(current);
                                        } else {
                                            count_emptyList++;
                                            emptyList.add(current);
                                        }
                                    }
                                }
                                // A non-zero count is appended to the checkbox text, so three
                                // people give the leave label followed by "(3)".
                                if (count_breakList > 0) {
                                    leaveTextView.setText(leaveLabel + " (" + count_breakList + ")");
                                } else {
                                    leaveTextView.setText(leaveLabel);
                                }
                                if (count_emptyList > 0) {
                                    workingTextView.setText(workingLabel + " (" + count_emptyList + ")");
                                } else {
                                    workingTextView.setText(workingLabel);
                                }
                            } else if (dayOffset == 4) {
                                allRecords = parseDashboardRecords(jsonObject.getJSONArray("Absent"));
                                refreshList(dayOffset);
                            } else if (dayOffset == 5) {
                                allRecords = parseDashboardRecords(jsonObject.getJSONArray("ShiftYetToStart"));
                                refreshList(dayOffset);
                            }
                        } else {
                            //Tardiness Breakdown - Datalist
                            if (dayOffset == 0) {
                                allRecords = parseDashboardRecords(jsonObject.getJSONArray("LateIn"));
                                refreshList(dayOffset);
                            } else if (dayOffset == 1) {
                                allRecords = parseDashboardRecords(jsonObject.getJSONArray("EarlyOut"));
                                refreshList(dayOffset);
                            } else if (dayOffset == 2) {
                                allRecords = parseDashboardRecords(jsonObject.getJSONArray("ExtendedBreak"));
                                refreshList(dayOffset);
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed list response is printed. The chart spinner was already
                        // hidden above.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(String errorMsg) {
                    showConfirmDialog(errorMsg, "DashboardV2/GetAdminDashboard");
                }

                @Override
                public void onCancel() {
                }
            };
            apiClient.sendRequest(final_sb, "DashboardV2/GetAdminDashboard", responseListener);
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }


    /**
     * The first call reads the arguments and builds everything. A missing action falls back to the
     * all-staff summary.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (rootView == null) {
            viewMode = getArguments().getInt("mode");
            attnOverview = (DashboardRecord) getArguments().getParcelable("attnoverview");
            lateInRecords = getArguments().getParcelableArrayList("listlatein");
            earlyOutRecords = getArguments().getParcelableArrayList("listearlyout");
            extendedBreakRecords = getArguments().getParcelableArrayList("listextendedbreak");
            accessControl = getArguments().getString("accesscontrol");
            isFullDivisionRight = getArguments().getBoolean("isfulldivisionright");
            if (getArguments().getString("action") == null) {
                requestType = "GetWeekly";
            } else {
                requestType = getArguments().getString("action");
            }
            chartFilter = getArguments().getString("userid");
            startDate = getArguments().getString("startdate");
            endDate = getArguments().getString("enddate");
            rootView = layoutInflater.inflate(R.layout.fragment_dashboard_admin, viewGroup, false);
            setupViews();
            return rootView;
        } else {
            // A reused view marks the division tree as already loaded, then detaches the view from
            // its old parent before it is returned.
            prefs.edit().putBoolean("isloadorgstruc", false).apply();
            onDestroyView();
            return rootView;
        }

    }

    @Override
    public void onDestroyView() {
        // Detaching is needed because the same rootView is returned again, and a view cannot be
        // added to a second parent.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }

    /**
     * Back closes, in order, the user-list tree page, the division panel, then an open staff list.
     * With none of these open it defers to the activity.
     */
    public void handleBack() {
        if (detailContainer.getVisibility() == View.VISIBLE) {
            if (v_orgstructure_page.getVisibility() == View.VISIBLE) {
                v_orgstructure_page.setVisibility(View.GONE);
                ((MainActivity) getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_back);
            } else {
                ((MainActivity) getActivity()).contentOptionButton.setVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_menu);
                dashboardLayout.setVisibility(View.VISIBLE);
                detailContainer.setVisibility(View.GONE);
            }
        } else if (listViewLayout.getVisibility() == View.VISIBLE) {
            ((MainActivity) getActivity()).contentTitleView.setText(homeLabel);
            ((MainActivity) getActivity()).contentOptionButton.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_menu);
            dashboardLayout.setVisibility(View.VISIBLE);
            listViewLayout.setVisibility(View.GONE);
            // Leaving a staff list returns to the overview mode and resets the search box.
            viewMode = 0;
            searchView.setQueryHint(prefsLang.getString("search", getResources().getString(R.string.search)));
            searchView.setQuery("", false);
            searchView.setIconified(false);
            searchView.clearFocus();
            searchView.setFocusable(false);
        } else {
            ((MainActivity) getActivity()).handleBack();
        }
    }

    /**
     * Clears the chart data before reloading, so the old slices are not shown while the new
     * request runs.
     */
    public void refreshDashboard() {
        pieChart.setData(null);
        loadAdminDashboard();
    }

    /**
     * The first flag is the leave box and the second the working box. Leave alone shows breakList,
     * working alone shows emptyList, and both show everything.
     */
    public void filterRecords(boolean earlyChecked, boolean extendedBreakChecked) {
        if (earlyChecked && !extendedBreakChecked) {
            filteredRecords = new ArrayList<>(breakList);
        } else if (extendedBreakChecked && !earlyChecked) {
            filteredRecords = new ArrayList<>(emptyList);
        } else if (extendedBreakChecked && earlyChecked) {
            filteredRecords = new ArrayList<>(allRecords);
        } else {
            // With neither box checked, the list is emptied and showRecords shows the no-result
            // message.
            filteredRecords.clear();
        }
        // The current search text is applied to the filtered rows.
        showRecords(currentLanguage, filteredRecords);
    }

    public void loadCompanyLogo() {
        prefs.getString("commpanyphoto", "");
        // A stored "null" photo shows the bundled logo, padded on both sides according to screen
        // density.
        if (prefs.getString("commpanyphoto", "").equalsIgnoreCase("null")) {
            companyLogo.setImageResource(R.drawable.logo);
            companyLogoProgress.setVisibility(View.GONE);

            // Padding is 38, 50, 75, 100 or 150 px at densities 0.75, 1, 1.5, 2 and 3. Every other
            // density keeps 200.
            int dp = 200;
            if (context.getResources().getDisplayMetrics().density == 0.75) {
                dp = 38;
            } else if (context.getResources().getDisplayMetrics().density == 1) {
                dp = 50;
            } else if (context.getResources().getDisplayMetrics().density == 1.5) {
                dp = 75;
            } else if (context.getResources().getDisplayMetrics().density == 2) {
                dp = 100;
            } else if (context.getResources().getDisplayMetrics().density == 3) {
                dp = 150;
            } else if (context.getResources().getDisplayMetrics().density > 4) {
                dp = 200;
            }
            companyLogo.setPadding(dp, 0, dp, 0);
        } else {
            companyLogoProgress.setVisibility(View.VISIBLE);
            companyLogo.setVisibility(View.INVISIBLE);
            // On API 23 and later, a missing storage permission loads the logo through
            // LogoLoadTask. Otherwise, and on older versions, PlaceholderImageLoader fills the
            // view and its spinner.
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    new LogoLoadTask().execute(prefs.getString("commpanyphoto", ""));
                } else {
                    PlaceholderImageLoader imageLoader = new PlaceholderImageLoader(context);
                    imageLoader.displayImage(prefs.getString("commpanyphoto", ""), companyLogo, companyLogoProgress);
                }
            } else {
                PlaceholderImageLoader imageLoader = new PlaceholderImageLoader(context);
                imageLoader.displayImage(prefs.getString("commpanyphoto", ""), companyLogo, companyLogoProgress);
            }
        }
    }

    /**
     * Downloads the company logo from its URL on a background thread and shows it when done.
     */
    private class LogoLoadTask extends AsyncTask<String, String, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            try {
                // The URL's content is read as a stream and decoded. The stream is closed even
                // when decoding fails.
                InputStream in = (InputStream) new URL(args[0]).getContent();
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }

            } catch (Exception e) {
                // Any failure leaves the bitmap null.
                e.getLocalizedMessage();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            // The spinner is hidden in every case. The logo is shown only when a bitmap was
            // decoded, so after a failure it stays invisible.
            companyLogoProgress.setVisibility(View.GONE);
            if (image != null) {
                companyLogo.setImageBitmap(image);
                companyLogo.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The order matters. initServices sets prefs, context and apiClient; loadStrings reads
     * prefsLang; bindViews uses those labels; setupControls wires listeners on the bound views and
     * starts the first load.
     */
    public void setupViews() {
        initServices();
        loadStrings();
        bindViews((ViewGroup) rootView);
        setupControls();
    }
}
