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
import callbacks.DashboardCallback;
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
import com.wang.avi.AVLoadingIndicatorView;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import listitems.OrgNode;

public class DashboardFragment extends Fragment implements
        DashboardCallback {
    private View rootView;
    private Context context;
    private ServerConnector apiClient;
    private ClockingRemarkDialog appSettings;
    private LocalizedDateFormatter dateFormatter;
    private SharedPreferences prefs;
    private SharedPreferences prefsLang;
    private DashboardRecord attnOverview = new DashboardRecord();
    private LinearLayout dashboardLayout;
    private FlexboxLayout flexboxLayout;
    private RelativeLayout pieChartLayout;
    private TextView attnOverviewLabel;
    private TextView dateRangeLabel;
    private TextView divisionLabel;
    private ImageView imageView;
    private PieChart pieChart;
    private AVLoadingIndicatorView pieChartLoader;
    private AVLoadingIndicatorView entryListLoader;
    private String[] titleLabel, titleSCEmpty;
    private String[] subtitleLabel;
    private List<List<DashboardRecord>> recordGroups;

    private ArrayList<DashboardRecord> lateInData;
    private ArrayList<DashboardRecord> earlyOutData;
    private ArrayList<DashboardRecord> extendedBreakData;

    private int selectedIndex = 0;
    private String userName;
    private String password;

    private String allDivisionText, dayText, specificDateText, thisWeekText, lastWeekText, monthText, headerText,
        searchForText, lateText, earlyOutText, extendedBreakText, exportText, presentText, absentText, onLeaveText,
        totalText, noRecordText, okText, cancelText, loadingText, confirmTitle, confirmMessage, errorText, retryText,
        fromText, toText, selectDateText, divisionText, employeeText;
    private Boolean isFirstLoad = Boolean.TRUE;
    private String departmentText;
    private String currentLanguage = "";
    private String accessControl = "";
    private String lastStartDate = "";
    private String lastEndDate = "";
    private Boolean specificDateSelected = Boolean.FALSE;
    private Boolean isFullDivisionRight = Boolean.FALSE;
    public TextView footerTitle;
    public LinearLayout footerLayout;
    public LinearLayout headerLayout = null;
    private LinearLayout lateLayout, earlyLayout, breakItemLayout, legendLayout;
    private CheckBox earlyItemCB;
    private CheckBox extendedBreakCB;
    private TextView lateLabel;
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
    /**
     * 365 and 366 days in milliseconds: 365 × 86,400,000 = 31,536,000,000 and 366 × 86,400,000 =
     * 31,622,400,000.
     */
    private long millisecondPlus2 = 31536000000L, millisecondPlus3 = 31622400000L;
    private long minDateMillis, maxDateMillis;

    private ImageView companyLogo;
    private ProgressBar companyLogoProgress;
    private LinearLayout contentLayout;
    public SearchView searchView;
    private int listOffset;
    private LinearLayout dashboardLayout2, contentLayoutDefault;
    private List<DashboardRecord> presentRecords, absentRecords, onLeaveRecords, holidayRecords;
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
    private String employeeName;
    private String divisionIdList2 = "0", userId2 = "";
    private boolean searchViewCloseflag = false, dataFlag = false, isLoadingMore = false;
    public View emptyView;
    private boolean fingerScanSetting;
    private ArrayList<StaffItem> staffList = new ArrayList<>();
    private ArrayList<StaffItem> tempList = new ArrayList<>();
    private ArrayList<StaffItem> displayStaffList = new ArrayList<>();
    private ProgressBar listProgress;
    private UserListAdapter2 userListAdapter;
    private int pageIndex = 0;
    private int scMode;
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
    private String recordTypeLocal = "GetWeekly";
    private String userId = "";
    private String startDate, endDate;
    private String startDate2, endDate2;
    // 0 today, 1 yesterday, 2 this week, 3 last week, 4 this month
    private int dateRangeType;
    private ArrayList<DashboardRecord> alllistData;
    private String holidayStartDate, holidayEndDate, departmentName;
    private Calendar calendar, endCalendar, todayCal;
    private boolean searchViewIsCloseBtnActive = false, divisionFiltered = false;
    private int dayPlus, datePlus, lastCenterText, totalCount, filteredCount, selectedPosition;
    private String companyHoliday, companyRestDay, lastDateSelected, selectedDept, dayName;
    private String searchQuery = "", lastSearchQuery = "";
    ArrayList<DashboardRecord> tempList2 = new ArrayList<>();

  private void computeDateRange() {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    String currentServerDate = prefs.getString("currentserverdate", "");

    try {
       // An empty or malformed server date throws here, so neither date is changed and the
       // dashboard is not reloaded.
       Date today = dateFormat.parse(currentServerDate);
       calendar = dateFormatter.toCalendar(today);
       endCalendar = dateFormatter.toCalendar(today);
       // Calendar numbers days 1 (Sunday) to 7 (Saturday), so a stored weekOn of 0 to 6 maps onto
       // that range; "0" gives Sunday. A value outside 0 to 6 never matches, and the week loops
       // below would not stop.
       int weekStartDay = Integer.parseInt(prefs.getString("weekOn", "0")) + 1;


       if (dateRangeType == 0) {
        startDate = DateFormat.format("yyyy-MM-dd", calendar).toString();
        endDate = DateFormat.format("yyyy-MM-dd", endCalendar).toString();
      } else if (dateRangeType == 4) {
        // The month range runs from the first of the current month to today, so on the first day
        // it is a single day.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        startDate = DateFormat.format("yyyy-MM-dd", calendar).toString();
        endDate = DateFormat.format("yyyy-MM-dd", endCalendar).toString();
      } else if (dateRangeType == 1) {
        // Yesterday is both ends of the range, so endCalendar is not used here.
        calendar.add(Calendar.DATE, -1);
        startDate = DateFormat.format("yyyy-MM-dd", calendar).toString();
        endDate = DateFormat.format("yyyy-MM-dd", calendar).toString();
      } else if (dateRangeType == 2) {
        //Move calender to week start day
        while(calendar.get(Calendar.DAY_OF_WEEK) != weekStartDay) {
          calendar.add(Calendar.DATE, -1);
        }
        startDate = DateFormat.format("yyyy-MM-dd", calendar).toString();
        endDate = DateFormat.format("yyyy-MM-dd", endCalendar).toString();
      } else if (dateRangeType == 3) {
        while (calendar.get(Calendar.DAY_OF_WEEK) != weekStartDay) {
          calendar.add(Calendar.DATE, -1);
        }

        // This copy must come before the -7 step: it pins the end to this week's first day, so the
        // step back by one lands on last week's final day. For a Sunday start, last week runs from
        // the Sunday seven days earlier to the Saturday just before this week.
        endCalendar.setTimeInMillis(calendar.getTimeInMillis());
        calendar.add(Calendar.DATE, -7);
        endCalendar.add(Calendar.DATE, -1);

        startDate = DateFormat.format("yyyy-MM-dd", calendar).toString();
        endDate = DateFormat.format("yyyy-MM-dd", endCalendar).toString();
      }
      // This also runs for a dateRangeType outside 0 to 4, which reuses the previous startDate and
      // endDate.
      loadAdminDashboard();
    } catch (ParseException e) {
      e.getLocalizedMessage();
    }
  }

  private void openTardinessDetail() {
      Intent intent = new Intent(context, SubContentActivity.class);
      intent.putExtra("parent", "piecharttardiness");

      intent.putExtra("attnoverview", this.attnOverview);
      // putParcelableArrayListExtra requires DashboardRecord to be Parcelable. The detail screen
      // receives the three tardiness lists together with the date range and access settings used
      // to build them.
      intent.putParcelableArrayListExtra("listlatein", this.lateInData);
      intent.putParcelableArrayListExtra("listearlyout", this.earlyOutData);
      intent.putParcelableArrayListExtra("listextendedbreak", this.extendedBreakData);

      intent.putExtra("accesscontrol", this.accessControl);
      intent.putExtra("isfulldivisionright", this.isFullDivisionRight);
      intent.putExtra("action", recordTypeLocal);
      intent.putExtra("userid", this.userId);
      intent.putExtra("startdate", this.startDate);
      intent.putExtra("enddate", this.endDate);
       startActivity(intent);
       // Passing 0 for both animations makes the switch to the detail screen happen without a
       // transition.
       getActivity().overridePendingTransition(0, 0);
      pieChart.o(null);
  }

  /**
   * Two records count as the same entry when employee id and date match, ignoring case. Other
   * fields are not compared, and an empty list always gives false.
   */
  private boolean containsRecord(ArrayList<DashboardRecord> list, DashboardRecord record) {
    for (DashboardRecord item : list) {
      if (item.employeeId.equalsIgnoreCase(record.employeeId) && item.date.equalsIgnoreCase(record.date)) {
        return true;
      }
    }
    return false;
  }

  // Small grey label line above a large bold black value line
  private SpannableString labelAboveValue(String label, String value) {
    SpannableString text = new SpannableString(label + "\n" + value);
    // The split includes the newline, so the break takes the label's styling. With the label
    // "Late", the first five characters get 1.5x grey and the rest gets 2.5x bold black.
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
    // Mirror of labelAboveValue: with the value "12", characters 0 to 2 (including the newline)
    // are the large bold part.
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
   * Only the first division list is searched.
   */
  private String findDivisionName(String id) {
    for (int i = 0; i < divisions.size(); i++) {
      FiveFieldEntry entry = divisions.get(i);
      if (entry.id.equalsIgnoreCase(id)) {
        return entry.name;
      }
    }
    return "";
  }

  /**
   * Same lookup as findDivisionName, but over divisions2.
   */
  private String findDivisionName2(String id) {
    for (int i = 0; i < divisions2.size(); i++) {
      FiveFieldEntry entry = divisions2.get(i);
      if (entry.id.equalsIgnoreCase(id)) {
        return entry.name;
      }
    }
    return "";
  }

  private void showReloadDialog(String title, String message) {
    // Confirm closes the dialog and reloads the whole dashboard. Cancel only closes it and leaves
    // the current data on screen.
    appSettings.showConfirmation(confirmTitle, confirmMessage, new ClockingRemarkDialog.ConfirmListener() {
      @Override
      public void onConfirm() {
        DashboardFragment.this.appSettings.dismiss();
        DashboardFragment.this.loadAdminDashboard();
      }

      @Override
      public void onCancel() {
        DashboardFragment.this.appSettings.dismiss();
      }
    });
  }

  private void initServices() {
    // The fragment must be attached here, because getActivity() is used directly. The application
    // context keeps preferences and the server connector from holding the activity's context.
    context = this.getActivity().getApplicationContext();
    prefs = context.getSharedPreferences("MobileTimeTec", 0);
    prefsLang = context.getSharedPreferences("MobileTimetec_Language", 0);
    appSettings = new ClockingRemarkDialog(getActivity());
    dateFormatter = new LocalizedDateFormatter(getActivity());

    userName = prefs.getString("username", "");
    password = prefs.getString("password", "");
    apiClient = new ServerConnector(context,getActivity());
    // Both values are stored as strings. A non-numeric stored value throws NumberFormatException,
    // and a missing one falls back to 1.
    scMode = Integer.parseInt(prefs.getString("scmode", "1"));
    divisionId = Integer.parseInt(prefs.getString("DivisionID", "1"));
    // An existing todayCal is kept, so calling this again does not move "today" to a new instant.
    if (todayCal == null) {
     todayCal = Calendar.getInstance();
    }

  }

}
