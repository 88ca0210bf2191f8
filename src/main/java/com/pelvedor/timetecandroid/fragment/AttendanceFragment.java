/*
 * Shows attendance in two modes: supervisor mode pages a staff list from the server and opens a
 * tapped person's days, and self mode shows the signed-in user's own days. initView runs
 * initPreferences, bindViews, loadLocalizedStrings and initDates in that order, since each step
 * reads what the earlier ones set; initDates picks the mode from stored rights.
 * loadAttendanceRecords turns selectedFilterIndex into a date range, while fetchApprovalStatus
 * fetches an approval period and passes it to fetchAttendance; both parse the same JSON into
 * EmployeeReport rows for the expandable list. sendApproval posts the Auto_No values
 * fetchAttendance collected. Static fields and SharedPreferences carry state between these steps.
 */
package com.pelvedor.timetecandroid.fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.DivisionTreeController;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.general.StaffContactDialog;
import com.pelvedor.timetecandroid.object.AppDatabaseHelper;
import com.pelvedor.timetecandroid.object.AttendanceDetail;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.object.EmployeeReport;
import com.pelvedor.timetecandroid.object.FiveFieldEntry;
import com.pelvedor.timetecandroid.object.ImageLoader3;
import com.pelvedor.timetecandroid.object.JobCostEntry2;
import com.pelvedor.timetecandroid.object.KeyValuePair2;
import com.pelvedor.timetecandroid.object.ResultHolder;
import com.pelvedor.timetecandroid.object.StaffItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.wang.avi.AVLoadingIndicatorView;

import listitems.OrgNode;
import app.adapter.AttendanceListAdapter;
import app.adapter.UserListAttnAdapter;

import java.lang.reflect.Type;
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

/**
 * A single rootView is inflated once and kept across onCreateView calls. The staff list
 * (userListView) and one person's attendance (attnLayout) both live in it and are swapped by
 * visibility rather than by fragment transactions, so most handlers begin by setting which of the
 * two is shown and end by starting a request that fills it.
 */
public class AttendanceFragment extends Fragment {

    /**
     * Not assigned anywhere in this class, so it holds Java's default 0, the Today position in the
     * date list. Back navigation and first display reset selectedFilterIndex to it, and
     * loadAttendanceRecords treats a match with it as the Today branch, which sends no date
     * bounds.
     */
    private static int defaultFilterIndex;
    /**
     * Position in the seven-item date list built by initDates: 0 today, 1 yesterday, 2 week, 3
     * last week, 4 month, 5 this payroll, 6 last payroll. Static, so every instance and each
     * UserListAttnAdapter, which receives it in its constructor, see the same choice until it is
     * reset.
     */
    public static int selectedFilterIndex;
    /**
     * Static yyyy-MM-dd bounds written by loadAttendanceRecords for the range filters and handed
     * to UserListAttnAdapter. onCreateView treats a null startDate as no range chosen yet and
     * resets the filter to the default, while a non-null one coming from the roster overview is
     * shown as the period label.
     */
    public static String startDate;
    public static String endDate;
    /**
     * Public and static, so they are reachable without an instance of this fragment. refreshButton
     * reloads through loadAttendanceRecords when refreshFromUserList is true and through
     * fetchAttendance with the stored approval period otherwise.
     */
    public static Button gotoRequestButton;
    public static Button refreshButton;
    /**
     * True only while the view opened by showApprovalDetail is showing; a normal staff tap and
     * handleBack clear it. fetchAttendance shows the approve and unapprove controls only in this
     * mode, sendApproval only swaps them and reloads in this mode, and handleError uses it to pick
     * which request a retry repeats.
     */
    private static boolean isApprovalMode;
    /**
     * Remember whether MainActivity's approve icon (contentSubOptionIcon) and unapprove button
     * (contentOptionButton) should be visible, so onCreateView can restore them after the view is
     * created again; fetchApprovalStatus and handleBack clear both.
     */
    private static boolean showApproveBadge;
    private static boolean showUnapproveBadge;
    /**
     * Filled by loadApprovalRights from the stored function rights. fetchAttendance and
     * sendApproval consult them before showing an approve or unapprove control, and every
     * AttendanceListAdapter receives canApprove.
     */
    private static boolean canApprove;
    private static boolean canUnapprove;
    /**
     * Read by refreshButton to choose between loadAttendanceRecords and fetchAttendance; this
     * class never assigns it, so its value comes from outside.
     */
    public static boolean refreshFromUserList;

    /**
     * Equals list position 4, the month entry. initDates preselects it when the host is not
     * MainActivity, and loadAttendanceRecords builds a first-of-month-to-today range for it.
     */
    private int monthMode = 4;
    /**
     * Codes for orgFilterType and filterUserList. nameSearchMode shares the value 4 with monthMode
     * but is compared only against the org filter type passed to filterUserList, never against
     * selectedFilterIndex.
     */
    private int allMode = 0;
    private int branchMode = 1;
    private int departmentMode = 2;
    private int sectionMode = 3;
    private int nameSearchMode = 4;
    private Context context;
    /**
     * Elapsed-realtime of the last accepted tap on the clocking-history row; taps that arrive
     * within 2000 ms of it are dropped, so a double tap opens the history screen once.
     */
    private long lastClickTime = 0L;
    /**
     * Device-clock calendar created once in initPreferences. The semi-monthly payroll logic reads
     * its day of month and the bi-weekly logic caps rangeEnd against it, so these ranges follow
     * the device date rather than the stored server date.
     */
    private Calendar todayCal;
    /**
     * Working copies of the server date that loadAttendanceRecords and adjustPayCycleDates move to
     * the start and end of the chosen range before they are formatted into startDate and endDate.
     * Both are rebuilt from currentserverdate at the start of every loadAttendanceRecords call.
     */
    private Calendar rangeStart;
    private Calendar rangeEnd;
    /**
     * Receives the date picked in the date picker so DateFormat can read its weekday name.
     */
    private Calendar selectedCal;
    private SharedPreferences prefs;
    private SharedPreferences langPrefs;
    private AttendanceListAdapter attendanceAdapter = null;
    private View rootView;
    private ServerConnector serverConnector;
    private ClockingRemarkDialog dialog;
    private ArrayList<DashboardRecord> dashboardRecords;
    private LinearLayout attnLayout;
    private LinearLayout orgStructureHeaderLayout;
    private LinearLayout oldStructLayout;
    private LinearLayout dateHeaderLayout;
    private LinearLayout userInfoLayout;
    private LinearLayout searchBarLayout;
    private LinearLayout dateSelectionLayout;
    private LinearLayout endDateLayout;
    private LinearLayout divisionLayout;
    private LinearLayout clockingHistoryLayout;
    private AVLoadingIndicatorView loadingIndicator;
    private ImageView userPhoto;
    private ProgressBar userPhotoProgress;
    private TextView userNameText;
    private TextView userDepartmentText;
    TextView selectedDateText;
    TextView endDateText;
    private TextView clockingHistoryText;
    /**
     * yyyy-MM-dd date of the last approval lookup; swipe refresh and the approval retry in
     * handleError pass it back to fetchApprovalStatus so they ask for the same period.
     */
    private String serverDate;
    public TextView payrollCycleText;
    /**
     * Bounds in epoch milliseconds for the date picker. initDates sets them first and each
     * fetchApprovalStatus response overwrites them with the approval start and the later of that
     * start and the server date.
     */
    private long minDateMillis;
    private long maxDateMillis;
    private SearchView searchView;
    private Button orgStructureButton;
    private Button branchButton;
    private Button deptButton;
    private Button sectionButton;
    public Button dateButton = null;
    private Button filterButton;
    private ExpandableListView attnListView;
    private ListView userListView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Rows currently listed; each is kept only if the server marked the day as having data and the
     * day is not after the stored server date. The approve and unapprove handlers read its first
     * and last entries to build the date range they send.
     */
    private ArrayList<EmployeeReport> attendanceDetails = new ArrayList<>();
    /**
     * Scratch list of job-cost rows. It is cleared before each day's rows are read and then
     * serialized into that day's shiftDetails, so it never carries rows across days.
     */
    private ArrayList<JobCostEntry2> shiftEntries = new ArrayList<>();
    private ArrayList<StaffItem> allStaff = new ArrayList<>();
    /**
     * Rows that passed the last filterUserList call.
     */
    private ArrayList<StaffItem> filteredStaff = new ArrayList<>();
    /**
     * Cached option lists for the three old-structure filter buttons. null means not fetched yet
     * and triggers fetchFilterOptions on tap; index 0 holds allLabel, followed by the names from
     * the server.
     */
    private String[] branchOptions;
    private String[] departmentOptions;
    private String[] sectionOptions;
    private String apiName;
    private String username;
    private String md5Password;
    private String dateLabel;
    private String todayLabel;
    private String weekLabel;
    private String biweekLabel;
    private String semimonthLabel;
    private String weeklyLabel;
    private String monthlyLabel;
    private String monthLabel;
    private String yesterdayLabel;
    private String lastWeekLabel;
    private String thisPayrollLabel;
    private String lastPayrollLabel;
    private String allLabel;
    private String selectDateLabel;
    private String selectLabel;
    private String cancelLabel;
    private String timeoutTitle;
    private String timeoutMessage;
    private String loadingLabel;
    /**
     * Which old-structure button started the current option flow (branchMode, departmentMode or
     * sectionMode). fetchFilterOptions, enableFilterButton and showOptionDialog branch on it, so
     * it must be set before any of them runs.
     */
    private int orgFilterType;
    /**
     * Checked row of the option dialog; index 0 stands for all and clears that filter.
     */
    private int selectedItemIndex;
    /**
     * Parsed from the IsNewStructure pref, default "1". With 1 the org-structure tree header and
     * orgStructureButton are bound; with 0 the branch, department and section buttons are bound.
     * bindViews binds only the views of the active layout, so the other layout's fields stay null.
     */
    private int structureType;
    /**
     * Static index of the one open day group; -1 before any group has opened.
     */
    static int expandedGroup = -1;
    /**
     * True while supervisor mode applies: loadInitialList sets it and showSelfAttendance clears
     * it. Together with isMainActivity it decides whose attendance loadAttendanceRecords requests
     * and how back behaves.
     */
    private boolean isSupervisorMode = false;
    /**
     * Set when the function rights grant View, or when rights are not enforced. When neither this
     * nor supervisor mode holds, loadAttendanceRecords hides the clocking-history row.
     */
    private boolean canViewAttendance = false;
    /**
     * Whether the staff list, not one person's attendance, is the current view. The date-range
     * lists reload attendance only when it is false, and the search handlers branch on it.
     */
    private boolean isUserListShown;
    private boolean isRtl = false;
    private boolean branchFiltered = false;
    /**
     * Search and filter flags: isSearching makes loadUserList send searchName and turns off swipe
     * refresh on the staff list; isSearchingAttendance does the same for the attendance list;
     * isFilterChanged keeps isSearching on after a search closes; hasFilterOne marks an active
     * old-structure filter and hasFilterTwo a confirmed org-structure selection.
     */
    private boolean isSearching = false;
    private boolean isSearchingAttendance = false;
    private boolean isFilterChanged = false;
    private boolean departmentFiltered = false;
    private boolean sectionFiltered = false;
    private boolean hasSearchQuery = false;
    private boolean hasFilterTwo = false;
    private boolean hasFilterOne = false;
    private String branchLabel;
    private String departmentLabel;
    private String sectionLabel;
    private String selectedBranch;
    private String selectedDepartment;
    private String selectedSection;
    /**
     * Staff id whose attendance is requested. A staff tap, the floating button and
     * showSelfAttendance set it, and the approve and unapprove handlers compare it with the
     * signed-in userid to refuse acting on one's own days.
     */
    private String userId = "";
    private DivisionTreeController divisionTree;
    private ViewGroup orgContainer;
    private LinearLayout orgStructureLayout;
    /**
     * Org entries returned by DivisionTreeController; getOrgNameById matches an id against first
     * and returns third. It is empty until the tree first loads, which is also how
     * orgStructureButton decides whether to build the tree.
     */
    private ArrayList<FiveFieldEntry> fiveFieldEntries = new ArrayList<>();
    /**
     * Ids of the org nodes confirmed with the select button. They are restored into the tree when
     * it opens again and used by filterUserList to keep only staff in those divisions.
     */
    private ArrayList<String> divisionIds = new ArrayList<>();
    private List<OrgNode> selectedNodes = new ArrayList<>();
    private String orgStructureLabel;
    /**
     * True while a specific set of divisions, not the whole organisation, is selected. While
     * false, loadLocalizedStrings copies the role list into divisionRights.
     */
    private boolean isDivisionFiltering = false;
    /**
     * Set in onAttach from the host's class name. Many MainActivity casts, the supervisor flows
     * and the menu-icon changes run only when it is true.
     */
    private boolean isMainActivity = false;
    private FloatingActionButton fabAttendance;
    private LocalizedDateFormatter dateFormatter;
    private ClockingHelper clockingHelper;
    protected FragmentActivity hostActivity;
    private List<ResultHolder> functionRights;
    private LinearLayout emptyListLayout;
    private LinearLayout noResultLayout;
    private LinearLayout approvalButtonLayout;
    private LinearLayout dateLayout;
    private ImageView payrollIcon;
    public Button approveButton;
    public Button unapproveButton;
    /**
     * yyyy-MM-dd period returned by GetAttendanceApproval. The date picker opens on
     * approvalStartDate, and refreshes and retries refetch this range through fetchAttendance.
     */
    private String approvalStartDate;
    private String approvalEndDate;
    /**
     * UserUID of the staff being shown, sent as UserUid by sendApproval.
     */
    private String selectedUserUid;
    /**
     * Auto_No of each row fetchAttendance kept, in row order; sendApproval joins them into AutoNo.
     * loadAttendanceRecords does not touch it, so after that path it still holds the last
     * fetchAttendance result.
     */
    private List<String> autoNos = null;
    /**
     * approvalAccess comes from the approve or unapprove right and enabledApproval from the server
     * or the enabledattnapproval pref. showApprovalActions is their conjunction in
     * loadInitialList, is turned on by the pref alone in showSelfAttendance, and is passed to
     * every list adapter.
     */
    private Boolean approvalAccess = false;
    private Boolean enabledApproval = false;
    private Boolean showApprovalActions = false;
    /**
     * True while showApprovalDetail's view is open; filterAttendanceList passes it to the adapter
     * it rebuilds so filtered rows keep the approval-detail layout choice.
     */
    private Boolean isApprovalDetail = false;
    /**
     * True when the shown staff is the signed-in user, matched by companyuserid; passed to every
     * AttendanceListAdapter.
     */
    private Boolean isSelf = false;
    /**
     * Activity captured in onCreateView only when UserDashboardFragment.attendanceOpened is false.
     * fetchAttendance posts its progress changes through it and builds its adapter with it, and
     * loadAttendanceRecords prefers it over getActivity().
     */
    private FragmentActivity attachedActivity = null;
    /**
     * Comma-joined value of each stored system role, built in loadLocalizedStrings and saved as
     * uAccessControl; it is the fallback for divisionRights whenever no specific division is
     * selected.
     */
    private String accessControlCsv = "";
    /**
     * Division list sent as DivisionRights by loadUserList under the new structure with a system
     * role: the confirmed node ids, accessControlCsv when no specific division is chosen, or ""
     * for the whole organisation without a role.
     */
    private String divisionRights = "";
    /**
     * Trimmed query sent as SearchByName while isSearching is true.
     */
    private String searchName = "";
    /**
     * Set once a page returns fewer than 150 rows or a row without a userid; while true the scroll
     * listener requests no further pages.
     */
    private boolean isAllLoaded = false;
    /**
     * Loading row appended under the staff list while more pages may exist. It is removed and a
     * fresh one inflated as rows arrive, and removed for good on the last page.
     */
    public View loadMoreFooter;
    private boolean isLoadingMore;
    /**
     * allUsers and displayedUsers receive the same rows from loadUserList, and taps index
     * displayedUsers by list position; filterUserList reads allUsers. ownUsers collects the
     * signed-in user's own row.
     */
    private ArrayList<StaffItem> allUsers = new ArrayList<>();
    private ArrayList<StaffItem> displayedUsers = new ArrayList<>();
    private ArrayList<StaffItem> ownUsers = new ArrayList<>();
    private ProgressBar footerProgress;
    public TextView footerTitle;
    private UserListAttnAdapter userListAdapter = null;
    /**
     * Parsed from the scmode and DivisionID prefs. When scMode is 1 and divisionId is 0,
     * loadUserList keeps only the signed-in user's row.
     */
    private int scMode;
    private int divisionId;
    /**
     * Sent as FullRight. It follows the isfulldivisionright pref except while specific divisions
     * are selected, when it is false.
     */
    private boolean isFullDivisionRight = false;
    /**
     * Offset of the next page for loadUserList. It grows by 150 per page and is reset to 0
     * whenever the list is cleared for a new search, filter or refresh.
     */
    private int listOffset = 0;
    /**
     * User id the clocking-history row opens. loadAttendanceRecords sets it to the shown staff in
     * supervisor mode on MainActivity and to the signed-in user otherwise.
     */
    private String historyUserId;
    /**
     * Built in the constructor; the date picker's Select button calls it directly rather than
     * through a DatePickerDialog.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener;

    /**
     * Only builds the date listener; views, prefs and the formatter are set up later in initView,
     * and the listener uses them when it runs, so it must not fire before initView.
     */
    public AttendanceFragment() {
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                // The picker's 0-based month goes straight into Calendar.set, which also counts
                // months from 0.
                selectedCal.set(year, month, dayOfMonth);
                String dayName = String.valueOf(DateFormat.format("EEE", selectedCal));
                String dayText;
                // Day and month are padded to two digits, so day 7 becomes "07" and month index 0
                // becomes "01", giving a yyyy-MM-dd string for serverDate and the approval
                // request.
                if (dayOfMonth > 9) {
                    dayText = String.valueOf(dayOfMonth);
                } else {
                    dayText = "0" + String.valueOf(dayOfMonth);
                }
                int monthNumber = month + 1;
                String monthText;
                if (monthNumber > 9) {
                    monthText = String.valueOf(monthNumber);
                } else {
                    monthText = "0" + String.valueOf(monthNumber);
                }
                String yearText = String.valueOf(year);
                String date = yearText + "-" + monthText + "-" + dayText;
                // getMonthName takes the padded month text; the header below places the month
                // name, not its number, between the slashes.
                String monthName = dateFormatter.getMonthName(monthText);
                String dateFormat = prefs.getString("date", "0");
                String longDate;
                if (!prefs.getString("language", "en").equalsIgnoreCase("chs")
                        && !prefs.getString("language", "en").equalsIgnoreCase("cht")) {
                    if (dateFormat.equalsIgnoreCase("0")) {
                        longDate = dayName + ", " + monthName + " " + dayText + ", " + yearText;
                    } else if (dateFormat.equalsIgnoreCase("1")) {
                        longDate = dayName + ", " + dayText + " " + monthName + ", " + yearText;
                    } else {
                        longDate = dayName + ", " + yearText + ", " + monthName + " " + dayText;
                    }
                } else if (dateFormat.equalsIgnoreCase("0")) {
                    longDate = dayName + ", " + monthName + " " + dayText + langPrefs.getString("chday",
                            getResources().getString(R.string.chday)) + ", " + yearText;
                } else if (dateFormat.equalsIgnoreCase("1")) {
                    longDate = dayName + ", " + dayText + langPrefs.getString("chday",
                            getResources().getString(R.string.chday)) + " " + monthName + ", " + yearText;
                } else {
                    longDate = dayName + ", " + yearText + ", " + monthName + " " + dayText + langPrefs.getString("chday",
                            getResources().getString(R.string.chday));
                }
                // The header order follows the date pref: "0" month first, "1" day first, anything
                // else year first.
                if (dateFormat.equalsIgnoreCase("0")) {
                    selectedDateText.setText(monthName + "/" + dayText + "/" + yearText);
                } else if (dateFormat.equalsIgnoreCase("1")) {
                    selectedDateText.setText(dayText + "/" + monthName + "/" + yearText);
                } else {
                    selectedDateText.setText(yearText + "/" + monthName + "/" + dayText);
                }
                // fetchApprovalStatus re-reads the approval period for the picked date and then
                // reloads that period's attendance, so the list follows the period the server
                // returns rather than only the picked day.
                serverDate = date;
                fetchApprovalStatus(date);
            }
        };
    }

    /**
     * Supervisor landing: marks supervisor mode, restores the old-structure filter choices, shows
     * the staff list and loads its first page if nothing is cached. Reached from checkViewRight
     * when the View right allows it; it reads allLabel, so loadLocalizedStrings must have run.
     */
    private void loadInitialList() {
        isSupervisorMode = true;

        isUserListShown = true;
        // Approval controls need both the user's right and the company setting; either one missing
        // turns them off.
        if (approvalAccess && enabledApproval) {
            showApprovalActions = true;
        } else {
            showApprovalActions = false;
        }

        // Restore last active filter selections from preferences
        selectedBranch = prefs.getString("selectedBranch", allLabel);
        selectedDepartment = prefs.getString("selectedDepartment", allLabel);
        selectedSection = prefs.getString("selectedSection", allLabel);

        // Disable org buttons in old structure mode based on stored flags
        if (structureType == 0) {
            // A stored value of "1" for branch, department or section dims that button to half
            // opacity and disables it; any other value leaves it usable.
            if (prefs.getString("branch", "0").equalsIgnoreCase("1")) {
                branchButton.setAlpha(0.5f);
                branchButton.setEnabled(false);
            }
            if (prefs.getString("department", "0").equalsIgnoreCase("1")) {
                deptButton.setAlpha(0.5f);
                deptButton.setEnabled(false);
            }
            if (prefs.getString("section", "0").equalsIgnoreCase("1")) {
                sectionButton.setAlpha(0.5f);
                sectionButton.setEnabled(false);
            }
        }

        // Show user list, hide attendance
        attnLayout.setVisibility(View.GONE);
        userListView.setVisibility(View.VISIBLE);
        // The request is skipped when the list already holds users, so returning to this view
        // shows the cached list instead of refetching.
        if (displayedUsers.size() == 0) {
            showProgress(true);
            loadUserList();
        }
    }

    /**
     * Derives canApprove and canUnapprove from the stored function rights, then approvalAccess,
     * and hands over to checkViewRight, which opens either the staff list or the self view.
     */
    private void loadApprovalRights() {
        if (prefs.getBoolean("isfunctionright", false)) {
            // listfunctionright holds a JSON array that Gson maps to ResultHolder objects; the
            // rights for this screen carry code 102 and are told apart by message.
            Gson jsonParser = new Gson();
            Type type = new TypeToken<List<ResultHolder>>() {
            }.getType();

            functionRights = new ArrayList<>();
            functionRights = (List) jsonParser.fromJson(prefs.getString("listfunctionright", ""), type);

            // canUnapprove copies canApprove on each pass until an Unapprove entry is met, then
            // keeps that entry's value. With only an Approve entry set to true, both end true;
            // with Unapprove false listed before Approve true, canApprove ends true and
            // canUnapprove stays false. Without an Approve entry canApprove keeps whatever it
            // held.
            boolean isFoundUnapprove = false;
            for (int i = 0; i < functionRights.size(); i++) {
                if (functionRights.get(i).code == 102 && functionRights.get(i).message.equalsIgnoreCase("Approve")) {
                    canApprove = functionRights.get(i).success;
                }

                // Default canUnapprove to canApprove if no Unapprove entry found yet
                if (!isFoundUnapprove) {
                    canUnapprove = canApprove;
                }

                if (functionRights.get(i).code == 102 && functionRights.get(i).message.equalsIgnoreCase("Unapprove")) {
                    canUnapprove = functionRights.get(i).success;
                    isFoundUnapprove = true;
                }
            }

            // Access to approval needs at least one of the two rights.
            if (canApprove || canUnapprove) {
                approvalAccess = true;
            } else {
                approvalAccess = false;
            }

        } else {
            approvalAccess = true;
            canApprove = true;
            canUnapprove = true;
        }
        // true asks checkViewRight to also open the landing view.
        checkViewRight(true);
    }

    // Check the "View" function right and optionally trigger initial list load
    private void checkViewRight(boolean isLoadInitialList) {
        // Only the first code-102 View entry counts: it sets canViewAttendance and, when asked,
        // opens the staff list, or the self view if the right is denied. When no View entry
        // exists, nothing is opened and canViewAttendance keeps its value.
        if (prefs.getBoolean("isfunctionright", false)) {
            Gson jsonParser = new Gson();
            Type type = new TypeToken<List<ResultHolder>>() {
            }.getType();

            functionRights = new ArrayList<>();
            functionRights = (List) jsonParser.fromJson(prefs.getString("listfunctionright", ""), type);
            for (int i = 0; i < functionRights.size(); i++) {
                if (functionRights.get(i).code == 102 && functionRights.get(i).message.equalsIgnoreCase("View")) {
                    if (functionRights.get(i).success) {
                        canViewAttendance = true;
                        if (isLoadInitialList) {
                            loadInitialList();
                        }
                    } else {
                        if (isLoadInitialList) {
                            showSelfAttendance();
                        }
                    }
                    break;
                }
            }

        } else {
            // Without enforced rights the viewer may see attendance and, when asked, lands on the
            // staff list.
            canViewAttendance = true;
            if (isLoadInitialList) {
                loadInitialList();
            }
        }
    }

    // Fetch raw attendance records from server for the given date range
    private void fetchAttendance(final String startDate, final String endDate) {
        // Sets the shared apiName before sending, so an error callback routes through handleError;
        // in approval mode that retry is fetchAttendance with the approval period, outside it
        // loadAttendanceRecords.
        apiName = "AttendanceV2/GetUserAttendance";
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("Username", username);
            jsonObj.put("MD5Password", md5Password);
            jsonObj.put("UserId", userId);
            // DateFrom and DateTo take the given yyyy-MM-dd bounds, which come from
            // GetAttendanceApproval's StartDate and EndDate.
            jsonObj.put("DateFrom", startDate);
            jsonObj.put("DateTo", endDate);

            String requestBody = jsonObj.toString();

            // attachedActivity is set by onCreateView only when
            // UserDashboardFragment.attendanceOpened is false; progress changes for this request
            // go through its UI thread.
            attachedActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(true);
                }
            });
            serverConnector.sendRequest(requestBody, apiName, new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The response is an array whose element 0 holds company day-type settings
                        // and element 1 the per-day objects. A missing key anywhere throws
                        // JSONException and ends the whole parse in the catch below, which only
                        // hides the progress.
                        JSONArray jsArray = new JSONArray(response);

                        // New lists replace the previous ones, so the approve and unapprove
                        // handlers, which read attendanceDetails and autoNos, only see this
                        // response's rows.
                        attendanceDetails = new ArrayList<>();
                        // Reset shift entries for new result set
                        shiftEntries = new ArrayList<>();
                        // Initialise auto-number list for approval actions
                        autoNos = new ArrayList<>();

                        // Persist company-level workday/restday/holiday/offday settings
                        JSONObject geoObject = jsArray.getJSONObject(0);
                        // Each company day-type setting is written under its own company_ key with
                        // a separate apply call.
                        String workday = geoObject.getString("Workday");
                        prefs.edit().putString("company_workday", workday).apply();
                        String restday = geoObject.getString("Restday");
                        prefs.edit().putString("company_restday", restday).apply();
                        String holiday = geoObject.getString("Holiday");
                        prefs.edit().putString("company_holiday", holiday).apply();
                        String offday = geoObject.getString("Offday");
                        prefs.edit().putString("company_offday", offday).apply();

                        // getJSONArray(1) is looked up on every pass; its length is the number of
                        // days returned.
                        for (int i = 0; i < jsArray.getJSONArray(1).length(); i++) {
                            EmployeeReport attnDetail = new EmployeeReport();

                            JSONObject jsonObject = jsArray.getJSONArray(1).getJSONObject(i);

                            // remarkOne holds the weekday name and remarkTwo the date in the
                            // user's slash format. remarkTwo is parsed back further down with the
                            // pattern from the date pref, so both must follow the same order for a
                            // day to be kept.
                            attnDetail.remarkOne = dateFormatter.getDayName(jsonObject.getString("Date"), "yyyy-MM-dd", true);
                            attnDetail.remarkTwo = dateFormatter.getSlashDate(jsonObject.getString("Date"), "yyyy-MM-dd", false);
                            // isNotEmpty goes into approved; a day without data skips all the
                            // parsing below and is later dropped by the approved check.
                            attnDetail.approved = jsonObject.getBoolean("isNotEmpty");
                            if (attnDetail.approved) {
                                // Leave applications are optional per day; leaveList stays unset
                                // when the key is absent.
                                if (jsonObject.has("LeaveApplications")) {
                                    JSONArray jr = jsonObject.getJSONArray("LeaveApplications");
                                    attnDetail.leaveList = new ArrayList<>();
                                    for (int d = 0; d < jr.length(); d++) {
                                        AttendanceDetail ad = new AttendanceDetail();

                                        JSONObject leaveObject = jr.getJSONObject(d);

                                        // The setters are used off their names: label gets the
                                        // leave date, startTime the leave type, endTime the
                                        // formatted start and value the formatted end, so whatever
                                        // reads leaveList has to use this mapping. A leave type of
                                        // "null" or "" becomes "".
                                        String name = leaveObject.getString("LeaveType");
                                        ad.setLabel(dateFormatter.getSlashDate(leaveObject.getString("LeaveDate"), "yyyy-MM-dd", false));
                                        ad.setStartTime(name.equals("null") || name.equals("") ? "" : name);
                                        String stTime = "";
                                        String enTime = "";
                                        // The string "null" and an empty string both mean no time.
                                        // Element 0 of formatTime's result is the time and element
                                        // 1, when not empty, is appended after a space.
                                        if (!leaveObject.getString("start_time").equals("null") && !leaveObject.getString("start_time").isEmpty()) {
                                            String[] timeArray = dateFormatter.formatTime(leaveObject.getString("start_time"), "hh:mm:ss", false);
                                            stTime = timeArray[0];
                                            if (!timeArray[1].equals("")) {
                                                stTime = stTime + " " + timeArray[1];
                                            }
                                        }
                                        if (!leaveObject.getString("end_time").equals("null") && !leaveObject.getString("end_time").isEmpty()) {
                                            String[] timeArray = dateFormatter.formatTime(leaveObject.getString("end_time"), "hh:mm:ss", false);
                                            enTime = timeArray[0];
                                            if (!timeArray[1].equals("")) {
                                                enTime = enTime + " " + timeArray[1];
                                            }
                                        }
                                        ad.setEndTime(stTime);
                                        ad.setValue(enTime);
                                        attnDetail.leaveList.add(ad);
                                    }
                                }
                                // Only the first UserAttendanceDetails entry is read; its Auto_No
                                // identifies the day for the approval request.
                                JSONArray jsonArray1 = jsonObject.getJSONArray("UserAttendanceDetails");
                                JSONObject jsonObject1 = jsonArray1.getJSONObject(0);
                                attnDetail.noteNine = jsonObject1.getString("Auto_No");
                                // Without LastApprovalStatus the status becomes "3", which matches
                                // neither "0" nor "1" below, so that day turns on neither the
                                // approve nor the unapprove control.
                                if (jsonObject1.has("LastApprovalStatus")) {
                                    attnDetail.noteTen = jsonObject1.getString("LastApprovalStatus");
                                } else {
                                    attnDetail.noteTen = "3";
                                }
                                attnDetail.remarkThree = jsonObject1.getString("DayType");
                                // leaveText is set only for a real leave type and keeps its
                                // default for "null" or empty values.
                                if (jsonObject1.has("LeaveType") && !jsonObject1.getString("LeaveType").equals("null") && !jsonObject1.getString("LeaveType").isEmpty()) {
                                    attnDetail.leaveText = jsonObject1.getString("LeaveType");
                                }
                                attnDetail.remarkFive = jsonObject1.getString("WorkHour");
                                attnDetail.noteSix = jsonObject1.getString("ShortHour");
                                attnDetail.noteSeven = jsonObject1.getString("OTHour");
                                attnDetail.noteEight = jsonObject1.getString("DiffOTHour");

                                // The fourteen punch columns In, Out, Out1 through In5, InOT and
                                // OutOT are copied in a fixed order onto the row's string fields;
                                // the last two feed the visible test below.
                                attnDetail.extraOne = jsonObject1.getString("In");
                                attnDetail.extraTwo = jsonObject1.getString("Out");
                                attnDetail.extraThree = jsonObject1.getString("Out1");
                                attnDetail.extraFour = jsonObject1.getString("In1");
                                attnDetail.extraFive = jsonObject1.getString("Out2");
                                attnDetail.extraSix = jsonObject1.getString("In2");
                                attnDetail.extraSeven = jsonObject1.getString("Out3");
                                attnDetail.extraEight = jsonObject1.getString("In3");
                                attnDetail.employeeName = jsonObject1.getString("Out4");
                                attnDetail.departmentName = jsonObject1.getString("In4");
                                attnDetail.shiftName = jsonObject1.getString("Out5");
                                attnDetail.clockInTime = jsonObject1.getString("In5");
                                attnDetail.clockOutTime = jsonObject1.getString("InOT");
                                attnDetail.breakStart = jsonObject1.getString("OutOT");
                                // && binds tighter than ||, so visible is true when InOT or OutOT
                                // holds a real value; InOT "null" with OutOT "18:00" gives true,
                                // both "null" or empty gives false.
                                if (!attnDetail.clockOutTime.equalsIgnoreCase("null") && !attnDetail.clockOutTime.isEmpty()
                                        || !attnDetail.breakStart.equalsIgnoreCase("null") && !attnDetail.breakStart.isEmpty()) {
                                    attnDetail.visible = true;
                                } else {
                                    attnDetail.visible = false;
                                }

                                // Three numeric sets follow, suffixed _s, _c and _x, one value per
                                // punch column in the same order. getDouble throws when a value is
                                // missing or not numeric, which aborts the whole response, not
                                // just this day.
                                attnDetail.regularHours = jsonObject1.getDouble("In_s");
                                attnDetail.clockOutShort = jsonObject1.getDouble("Out_s");
                                attnDetail.lateMinutes = jsonObject1.getDouble("Out1_s");
                                attnDetail.earlyMinutes = jsonObject1.getDouble("In1_s");
                                attnDetail.absentDays = jsonObject1.getDouble("Out2_s");
                                attnDetail.leaveDays = jsonObject1.getDouble("In2_s");
                                attnDetail.holidayHours = jsonObject1.getDouble("Out3_s");
                                attnDetail.nightHours = jsonObject1.getDouble("In3_s");
                                attnDetail.workDays = jsonObject1.getDouble("Out4_s");
                                attnDetail.totalHours = jsonObject1.getDouble("In4_s");
                                attnDetail.paidHours = jsonObject1.getDouble("Out5_s");
                                attnDetail.shiftHours = jsonObject1.getDouble("In5_s");
                                attnDetail.travelHours = jsonObject1.getDouble("InOT_s");
                                attnDetail.trainingHours = jsonObject1.getDouble("OutOT_s");

                                attnDetail.sickDays = jsonObject1.getDouble("In_c");
                                attnDetail.clockOutOverwrite = jsonObject1.getDouble("Out_c");
                                attnDetail.weekendHours = jsonObject1.getDouble("Out1_c");
                                attnDetail.punchCount = jsonObject1.getDouble("In1_c");
                                attnDetail.missedPunches = jsonObject1.getDouble("Out2_c");
                                attnDetail.adjustedHours = jsonObject1.getDouble("In2_c");
                                attnDetail.reportTotal = jsonObject1.getDouble("Out3_c");
                                attnDetail.reportBalance = jsonObject1.getDouble("In3_c");
                                attnDetail.approvedAmount = jsonObject1.getDouble("Out4_c");
                                attnDetail.lockedAmount = jsonObject1.getDouble("In4_c");
                                attnDetail.visibleAmount = jsonObject1.getDouble("Out5_c");
                                attnDetail.editableAmount = jsonObject1.getDouble("In5_c");
                                attnDetail.syncedAmount = jsonObject1.getDouble("InOT_c");
                                attnDetail.carryOver = jsonObject1.getDouble("OutOT_c");

                                attnDetail.remarkOneValue = jsonObject1.getDouble("In_x");
                                attnDetail.remarkTwoValue = jsonObject1.getDouble("Out_x");
                                attnDetail.remarkThreeValue = jsonObject1.getDouble("Out1_x");
                                attnDetail.remarkFourValue = jsonObject1.getDouble("In1_x");
                                attnDetail.remarkFiveValue = jsonObject1.getDouble("Out2_x");
                                attnDetail.noteSixValue = jsonObject1.getDouble("In2_x");
                                attnDetail.noteSevenValue = jsonObject1.getDouble("Out3_x");
                                attnDetail.noteEightValue = jsonObject1.getDouble("In3_x");
                                attnDetail.noteNineValue = jsonObject1.getDouble("Out4_x");
                                attnDetail.noteTenValue = jsonObject1.getDouble("In4_x");
                                attnDetail.extraOneValue = jsonObject1.getDouble("Out5_x");
                                attnDetail.extraTwoValue = jsonObject1.getDouble("In5_x");
                                attnDetail.extraThreeValue = jsonObject1.getDouble("InOT_x");
                                attnDetail.extraFourValue = jsonObject1.getDouble("OutOT_x");

                                // Parse the scheduled shift details for this day
                                JSONArray jsonScheduleArray = jsonObject.getJSONArray("ScheduleDetails");
                                // Only the first schedule entry is read; a day with a schedule is
                                // unlocked.
                                if (jsonScheduleArray.length() > 0) {
                                    attnDetail.locked = false;
                                    JSONObject scheduleObject = jsonScheduleArray.getJSONObject(0);

                                    // ScheType decides below which difference-OT fields are read;
                                    // the break-used and title strings are copied as they come.
                                    attnDetail.extraFiveText = scheduleObject.getString("ScheType");
                                    attnDetail.shiftCode = scheduleObject.getString("Break1_Used");
                                    attnDetail.clockInNote = scheduleObject.getString("Break2_Used");
                                    attnDetail.clockOutNote = scheduleObject.getString("Break3_Used");
                                    attnDetail.breakEnd = scheduleObject.getString("Break4_Used");
                                    attnDetail.regularHoursText = scheduleObject.getString("Break5_Used");
                                    attnDetail.overtimeText = scheduleObject.getString("Break1_Title");
                                    attnDetail.lateText = scheduleObject.getString("Break2_Title");
                                    attnDetail.earlyText = scheduleObject.getString("Break3_Title");
                                    attnDetail.absentText = scheduleObject.getString("Break4_Title");
                                    attnDetail.hrAdjustText = scheduleObject.getString("Break5_Title");
                                    attnDetail.holidayText = scheduleObject.getString("OT_Title");

                                    // JobAble alone is not enough: synced stays true only when the
                                    // day also carries job-cost rows, and falls back to false for
                                    // an empty array.
                                    attnDetail.synced = scheduleObject.getBoolean("JobAble");
                                    if (attnDetail.synced) {
                                        JSONArray JArray = jsonObject.getJSONArray("UserJobCostDetails");
                                        if (JArray.length() == 0) {
                                            attnDetail.synced = false;
                                        } else {
                                            // Clearing here keeps each day's shiftDetails to its
                                            // own rows, because Gson serializes the list's current
                                            // content into a JSON string before the next day
                                            // reuses the list.
                                            if (!shiftEntries.isEmpty()) {
                                                shiftEntries.clear();
                                            }
                                            for (int k = 0; k < JArray.length(); k++) {
                                                JSONObject jub = JArray.getJSONObject(k);
                                                JobCostEntry2 jco1 = new JobCostEntry2();
                                                jco1.inTime = jub.getString("In");
                                                jco1.outTime = jub.getString("Out");
                                                jco1.workCode = jub.getString("WorkCode");
                                                jco1.workHour = jub.getString("WorkHour");
                                                jco1.otHour = jub.getString("OTHour");

                                                jco1.inC = jub.getDouble("In_c");
                                                jco1.outC = jub.getDouble("Out_c");
                                                jco1.workCodeC = jub.getDouble("WorkCode_c");
                                                jco1.workHourC = jub.getDouble("WorkHour_c");
                                                jco1.otHourC = jub.getDouble("OTHour_c");

                                                shiftEntries.add(jco1);
                                            }
                                            if (shiftEntries.size() > 0) {
                                                attnDetail.shiftDetails = new Gson().toJson(shiftEntries);
                                            }
                                        }
                                    }

                                    // For ScheType "0" or "1", enabled needs both DiffOTFrom and
                                    // DiffOTTo to be real values. For any other type only DiffOTTo
                                    // is read, and the text "0.000" or "0.00" turns enabled off
                                    // while a value such as "1.50" turns it on.
                                    if (attnDetail.extraFiveText.equalsIgnoreCase("0") || attnDetail.extraFiveText.equalsIgnoreCase("1")) {
                                        attnDetail.extraSixText = scheduleObject.getString("DiffOTFrom");
                                        attnDetail.extraSevenText = scheduleObject.getString("DiffOTTo");
                                        if (attnDetail.extraSixText.equalsIgnoreCase("null") || attnDetail.extraSixText.isEmpty() || attnDetail.extraSevenText.equalsIgnoreCase("null") || attnDetail.extraSevenText.isEmpty()) {
                                            attnDetail.enabled = false;
                                        } else {
                                            attnDetail.enabled = true;
                                        }

                                    } else {
                                        attnDetail.extraEightText = scheduleObject.getString("DiffOTTo");
                                        if (attnDetail.extraEightText.equalsIgnoreCase("0.000") || attnDetail.extraEightText.equalsIgnoreCase("0.00")) {
                                            attnDetail.enabled = false;
                                        } else {
                                            attnDetail.enabled = true;
                                        }
                                    }
                                } else {
                                    // No schedule for this day
                                    attnDetail.locked = true;
                                    // A day without schedule is locked and has difference OT and
                                    // job cost off, whatever the attendance fields hold.
                                    attnDetail.enabled = false;
                                    attnDetail.synced = false;
                                }
                            }

                            // The pattern chosen from the date pref must match how remarkTwo was
                            // written, or the parse below fails and the day is skipped.
                            String dateFormat = prefs.getString("date", "0");
                            String datePattern;
                            if (dateFormat.equalsIgnoreCase("0"))
                                datePattern = "MM/dd/yyyy";
                            else if (dateFormat.equalsIgnoreCase("1"))
                                datePattern = "dd/MM/yyyy";
                            else
                                datePattern = "yyyy/MM/dd";

                            // Both formatters use the default locale; a parse error lands in the
                            // catch below and drops only this day.
                            SimpleDateFormat fm = new SimpleDateFormat(datePattern);
                            SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                Date dDate = fm.parse(attnDetail.remarkTwo);
                                // currentserverdate is read for each day; an empty or malformed
                                // value throws for every day, which leaves the list empty.
                                Date sDate = yyyyMMdd.parse(prefs.getString("currentserverdate", ""));

                                // Keeps days that have data and fall on or before the server date:
                                // with the server date on the 10th, the 10th is kept and the 11th
                                // dropped.
                                if (attnDetail.approved && (sDate.after(dDate) || sDate.equals(dDate))) {
                                    // Show approve/unapprove buttons when in approval mode:
                                    // approve when status=0 (pending), unapprove when status=1 (approved)
                                    if (isApprovalMode) {
                                        if (attnDetail.noteTen.equalsIgnoreCase("0") && canApprove) {
                                            ((MainActivity) getActivity()).contentSubOptionIcon.setVisibility(View.VISIBLE);
                                            showApproveBadge = true;

                                            // The icon is dimmed to 0.25 alpha when the staff
                                            // shown is the signed-in user and kept at full alpha
                                            // otherwise.
                                            if (prefs.getString("userid", "").equalsIgnoreCase(userId)) {
                                                ((MainActivity) getActivity()).contentSubOptionIcon.setAlpha(0.25f);
                                            } else {
                                                ((MainActivity) getActivity()).contentSubOptionIcon.setAlpha(1.0f);
                                            }
                                        }
                                        // Status "1" with the unapprove right shows the unapprove
                                        // button on the same terms, with the same dimming for
                                        // one's own days.
                                        if (attnDetail.noteTen.equalsIgnoreCase("1") && canUnapprove) {
                                            ((MainActivity) getActivity()).contentOptionButton.setVisibility(View.VISIBLE);
                                            showUnapproveBadge = true;

                                            if (prefs.getString("userid", "").equalsIgnoreCase(userId)) {
                                                ((MainActivity) getActivity()).contentOptionButton.setAlpha(0.25f);
                                            } else {
                                                ((MainActivity) getActivity()).contentOptionButton.setAlpha(1.0f);
                                            }
                                        }
                                    }
                                    // Row and Auto_No are added together, so autoNos stays in step
                                    // with attendanceDetails.
                                    attendanceDetails.add(attnDetail);
                                    autoNos.add(attnDetail.noteNine);
                                }
                            } catch (ParseException er) {
                                // A day whose date cannot be parsed is left out without stopping
                                // the loop.
                                String msg = er.getLocalizedMessage();
                            }
                        }

                        // The adapter is rebuilt once after the loop, so an empty period also
                        // updates the list and hides the progress.
                            if (attachedActivity != null) {
                                // The adapter receives true as its third argument where
                                // loadAttendanceRecords passes false, plus the current isSelf,
                                // showApprovalActions and canApprove; it is built only while
                                // attachedActivity is set.
                                attendanceAdapter = new AttendanceListAdapter(attachedActivity, attendanceDetails, true, isSelf,
                                        showApprovalActions, canApprove);
                                attnListView.setAdapter(attendanceAdapter);
                                attendanceAdapter.notifyDataSetChanged();
                                // An empty result swaps the list for the empty message; a
                                // non-empty one shows the list and also hides the no-result
                                // message and approvalButtonLayout.
                                if (attendanceDetails.size() == 0) {
                                    attnListView.setVisibility(View.GONE);
                                    emptyListLayout.setVisibility(View.VISIBLE);
                                } else {
                                    attnListView.setVisibility(View.VISIBLE);
                                    emptyListLayout.setVisibility(View.GONE);
                                    noResultLayout.setVisibility(View.GONE);
                                    approvalButtonLayout.setVisibility(View.GONE);
                                }
                                // Expand the first day
                                if (attendanceDetails.size() >= 1) {
                                    // expandGroup fires the group-expand listener, which collapses
                                    // the previously open group and records 0 as expandedGroup.
                                    attnListView.expandGroup(0);
                                }
                                attachedActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showProgress(false);
                                    }
                                });
                            }
                    } catch (JSONException e) {
                        // A JSON error only hides the progress; rows and adapter stay from the
                        // previous load.
                        String msg = e.getLocalizedMessage();
                        attachedActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showProgress(false);
                            }
                        });

                    }
                }

                @Override
                public void onError(String errorMsg) {
                    // handleError reads the shared apiName field, so the retry it offers follows
                    // the most recent request started by this fragment.
                    handleError(errorMsg, apiName);
                }

                @Override
                public void onCancel() {
                    attachedActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showProgress(false);
                        }
                    });
                }
            });
        } catch (JSONException e) {
            String msg = e.getLocalizedMessage();
        }
    }

    // Fetch attendance approval metadata (enabled flag, approval period dates) for the given date
    private void fetchApprovalStatus(final String date) {
        ((MainActivity) getActivity()).contentOptionButton.setVisibility(View.GONE);
        ((MainActivity) getActivity()).contentSubOptionIcon.setVisibility(View.GONE);
        // The approve and unapprove controls are hidden and their badges cleared before the
        // request, so only days of the new period can turn them back on.
        showApproveBadge = false;
        showUnapproveBadge = false;
        JSONObject request = new JSONObject();
        try {
            request.put("Username", username);
            request.put("MD5Password", md5Password);
            request.put("UserId", userId);
            // showApprovalDetail sends "" here, while the date picker sends the picked yyyy-MM-dd
            // date.
            request.put("StartDate", date);
            String requestBody = request.toString();
            // The activity is captured once, so the callbacks post progress changes to the
            // activity the request started from.
            final FragmentActivity f = getActivity();
            f.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(true);
                }
            });

            apiName = "AttendanceV2/GetAttendanceApproval";
            serverConnector.sendRequest(requestBody, apiName, new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The response is one object. EnabledAttendanceApproval, StartDate and
                        // EndDate are required; a missing one ends the handler in the JSON catch
                        // with only the progress hidden and no attendance request made.
                        JSONObject jsonObject = new JSONObject(response);

                        // Stored for loadInitialList's showApprovalActions decision.
                        enabledApproval = jsonObject.getBoolean("EnabledAttendanceApproval");
                        SimpleDateFormat fm1 = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            Date currentDate = fm1.parse(prefs.getString("currentserverdate", ""));
                            Date yearDate = fm1.parse(jsonObject.getString("AttendanceApprovalStartDate"));

                            // Add the earliest selectable date in the calendar
                            minDateMillis = yearDate.getTime();

                            // Set calendar max date to server today if yearDate < currentDate, else set max date to yearDate.getTime()
                            if (currentDate.after(yearDate)) {
                                // With the approval start before the server date, the picker spans
                                // from that start to today; with a start on or after it, min and
                                // max are both the start, so only that day can be picked.
                                maxDateMillis = currentDate.getTime();
                            } else {
                                maxDateMillis = yearDate.getTime();
                            }
                        } catch (ParseException er) {
                            // On a parse failure the picker bounds keep their previous values.
                            String msg = er.getLocalizedMessage();
                        }

                        approvalStartDate = jsonObject.getString("StartDate");
                        approvalEndDate = jsonObject.getString("EndDate");
                        // fetchAttendance sends its own request for the period; the header below
                        // is filled in while that request runs.
                        fetchAttendance(approvalStartDate, approvalEndDate);

                        serverDate = date;
                        // Re-enables the date box that showApprovalDetail disabled.
                        dateSelectionLayout.setEnabled(true);

                        selectedDateText.setText(dateFormatter.getSlashDate(approvalStartDate, "yyyy-MM-dd", false));
                        endDateText.setText(dateFormatter.getSlashDate(approvalEndDate, "yyyy-MM-dd", false));
                        dateSelectionLayout.setVisibility(View.VISIBLE);

                        dateLayout.setVisibility(View.VISIBLE);
                        // The box whose date wraps to more lines keeps its natural height and the
                        // other stretches to match, so both boxes line up; with equal line counts
                        // both wrap their content. Each box takes weight 3.1 of the row.
                        if (selectedDateText.getLineCount() > endDateText.getLineCount()) {
                            LinearLayout.LayoutParams dateSelectionParama = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3.1f);
                            dateSelectionLayout.setLayoutParams(dateSelectionParama);

                            LinearLayout.LayoutParams endDateParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 3.1f);
                            endDateLayout.setLayoutParams(endDateParam);
                        } else if (endDateText.getLineCount() > selectedDateText.getLineCount()) {
                            LinearLayout.LayoutParams dateSelectionParama = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 3.1f);
                            dateSelectionLayout.setLayoutParams(dateSelectionParama);

                            LinearLayout.LayoutParams endDateParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3.1f);
                            endDateLayout.setLayoutParams(endDateParam);
                        } else {
                            LinearLayout.LayoutParams dateSelectionParama = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3.1f);
                            dateSelectionLayout.setLayoutParams(dateSelectionParama);

                            LinearLayout.LayoutParams endDateParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3.1f);
                            endDateLayout.setLayoutParams(endDateParam);
                        }

                    } catch (JSONException e) {
                        // On a JSON error only the progress is hidden; the period and header keep
                        // their previous values.
                        String msg = e.getLocalizedMessage();
                        f.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showProgress(false);
                            }
                        });
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    handleError(errorMsg, apiName);
                }

                @Override
                public void onCancel() {
                    f.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showProgress(false);
                        }
                    });
                }
            });
        } catch (JSONException e) {
            String msg = e.getLocalizedMessage();
        }
    }

    /**
     * Requests the option list for the current orgFilterType and opens the choice dialog with it.
     * The request body is pipe-separated text rather than JSON, and the API name is one of
     * getBranch, getDepartment or getSection, stored in apiName for the retry.
     */
    private void fetchFilterOptions() {
        String jsonObjectData = "";
        if (this.orgFilterType == branchMode) {
            jsonObjectData = username + "|" + md5Password + "|421";
            this.apiName = "getBranch";
        } else if (this.orgFilterType == departmentMode) {
            jsonObjectData = username + "|" + md5Password + "|421";
            this.apiName = "getDepartment";
        } else if (this.orgFilterType == sectionMode) {
            jsonObjectData = username + "|" + md5Password + "|421";
            this.apiName = "getSection";
        }
        String filter = "getFilter " + String.valueOf(selectedFilterIndex);
        this.showProgress(false);
        this.serverConnector.sendRequest(jsonObjectData, this.apiName,
                new ServerConnector.ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // Each option list starts with allLabel, followed by every non-empty name
                        // in server order; two rows, one with an empty name, give [allLabel,
                        // name].
                        List<String> items = new ArrayList<>();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            if (orgFilterType == branchMode) {
                                String title = branchLabel;
                                items.add(allLabel);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    if (!jsonObject.getString("branches").isEmpty()) {
                                        items.add(jsonObject.getString("branches"));
                                    }
                                }
                                // Cached on the field, so later taps on the button open the dialog
                                // without a request.
                                branchOptions = items.toArray(new String[items.size()]);

                                // The dialog opens only when the server returned at least one row.
                                // showOptionDialog re-enables the button that its click handler
                                // disabled, and enableFilterButton does so when no dialog opens.
                                if (jsonArray.length() > 0) {
                                    showOptionDialog(title, branchOptions);
                                }

                            } else if (orgFilterType == departmentMode) {
                                String title = departmentLabel;
                                items.add(allLabel);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    if (!jsonObject.getString("departments").isEmpty()) {
                                        items.add(jsonObject.getString("departments"));
                                    }
                                }
                                departmentOptions = items.toArray(new String[items.size()]);

                                if (jsonArray.length() > 0) {
                                    showOptionDialog(title, departmentOptions);
                                }

                            } else if (orgFilterType == sectionMode) {
                                String title = sectionLabel;
                                items.add(allLabel);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    if (!jsonObject.getString("sections").isEmpty()) {
                                        items.add(jsonObject.getString("sections"));
                                    }
                                }
                                sectionOptions = items.toArray(new String[items.size()]);

                                if (jsonArray.length() > 0) {
                                    showOptionDialog(title, sectionOptions);
                                }
                            }
                            // Runs whether or not a dialog opened, so the button its click handler
                            // disabled is usable again either way.
                            showProgress(false);
                            enableFilterButton();
                        } catch (JSONException e) {
                            String msg = e.getLocalizedMessage();
                            showProgress(false);
                            enableFilterButton();
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // The button is re-enabled before the retry dialog, whose retry calls
                        // fetchFilterOptions again with the same orgFilterType.
                        enableFilterButton();
                        handleError(errorMsg, apiName);
                    }

                    @Override
                    public void onCancel() {
                        showProgress(false);
                        enableFilterButton();
                    }
                }
        );
    }

    /**
     * Re-enables only the button that matches orgFilterType; the click handlers disable it to
     * block repeated taps while options load.
     */
    private void enableFilterButton() {
        if (orgFilterType == branchMode) {
            branchButton.setEnabled(true);
        } else if (orgFilterType == departmentMode) {
            deptButton.setEnabled(true);
        } else if (orgFilterType == sectionMode) {
            sectionButton.setEnabled(true);
        }
    }

    /**
     * Linear, case-insensitive lookup of an org id in fiveFieldEntries; returns the entry's third
     * value, or "" when no entry matches or the tree has not loaded yet.
     */
    private String getOrgNameById(String orgId) {
        String orgName = "";
        for (int i = 0; i < fiveFieldEntries.size(); i++) {
            FiveFieldEntry entry = fiveFieldEntries.get(i);
            if (entry.first.equalsIgnoreCase(orgId)) {
                orgName = entry.third;

                break;
            }
        }
        return orgName;
    }

    // Load and display attendance records for the selected filter / date range
    private void loadAttendanceRecords() {

        // The clocking-history row is hidden only when the viewer is neither a supervisor nor
        // holds the View right.
        if (!isSupervisorMode && !canViewAttendance) {
            clockingHistoryLayout.setVisibility(View.GONE);
        } else {
            clockingHistoryLayout.setVisibility(View.VISIBLE);
            // The listener reads historyUserId when tapped, so it opens the history of whoever
            // this method last set it to, not the value at the time the listener was attached.
            clockingHistoryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mis-clicking prevention, using threshold of 2000 ms
                    if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    Intent intent = new Intent(context, SubContentActivity.class);
                    intent.putExtra("parent", "attendanceclockinghistory");
                    intent.putExtra("selectedUserId", historyUserId);
                    startActivity(intent);
                    // overridePendingTransition(0, 0) opens the history screen without an
                    // animation.
                    getActivity().overridePendingTransition(0, 0);
                }
            });
        }

        // Cleared first and set again in each branch below.
        historyUserId = "";

        String link;
        JSONObject jsonObj = new JSONObject();

        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String s = prefs.getString("currentserverdate", "");
            try {
                // Both range calendars start at the server date; on a parse failure they keep
                // their previous values.
                Date d = simpleDateFormat.parse(s);
                rangeStart = dateFormatter.toCalendar(d);
                rangeEnd = dateFormatter.toCalendar(d);
            } catch (ParseException er) {
                String msg = er.getLocalizedMessage();
            }

            // weekOn is offset by 1 because Calendar.DAY_OF_WEEK runs from 1 (SUNDAY) to 7
            // (SATURDAY); a weekOn of "0" therefore looks for Sunday and "1" for Monday.
            int payCycle = Integer.parseInt(prefs.getString("payCycle", "1"));
            int startDay = Integer.parseInt(prefs.getString("weekOn", "0")) + 1;

            link = "AttendanceV2/GetUserAttendance";
            apiName = link;
            // Today sends no DateFrom or DateTo, unlike every other branch.
            if (selectedFilterIndex == defaultFilterIndex) {// Today

                // The shown staff's id in supervisor mode on MainActivity, the signed-in user's id
                // otherwise.
                if (isSupervisorMode && isMainActivity) {
                    historyUserId = userId;
                } else {
                    historyUserId = prefs.getString("userid", "");
                }

                jsonObj.put("Username", username);
                jsonObj.put("MD5Password", md5Password);
                jsonObj.put("UserId", historyUserId);

            } else if (selectedFilterIndex == monthMode) {
                // Current month
                String[] dateParts = prefs.getString("currentserverdate", "").split("-");

                if (isSupervisorMode && isMainActivity) {
                    historyUserId = userId;
                } else {
                    historyUserId = prefs.getString("userid", "");
                }

                // First of the month up to the server date: a server date on the 18th gives the
                // 1st to the 18th.
                rangeStart.set(Calendar.DAY_OF_MONTH, 1);
                startDate = String.valueOf(DateFormat.format("yyyy-MM-dd", rangeStart));
                endDate = String.valueOf(DateFormat.format("yyyy-MM-dd", rangeEnd));

                jsonObj.put("Username", username);
                jsonObj.put("MD5Password", md5Password);
                jsonObj.put("UserId", historyUserId);
                jsonObj.put("DateFrom", startDate);
                jsonObj.put("DateTo", endDate);
            } else {
                if (selectedFilterIndex == 1) { // Yesterday
                    // Both bounds come from rangeStart after moving it back a day, so the range is
                    // the single day before the server date.
                    rangeStart.add(Calendar.DAY_OF_MONTH, -1);

                    startDate = String.valueOf(DateFormat.format("yyyy-MM-dd", rangeStart));
                    endDate = String.valueOf(DateFormat.format("yyyy-MM-dd", rangeStart));

                } else if (selectedFilterIndex == 2) { // Week
                    // Decrement by 1 day until it is week start
                    while (rangeStart.get(Calendar.DAY_OF_WEEK) != startDay) {
                        rangeStart.add(Calendar.DAY_OF_MONTH, -1);
                    }

                    // Week runs from the week start to today: with weekOn "1" (startDay 2, Monday)
                    // and a Thursday server date, the loop above steps back three days.
                    startDate = String.valueOf(DateFormat.format("yyyy-MM-dd", rangeStart));
                    endDate = String.valueOf(DateFormat.format("yyyy-MM-dd", rangeEnd));

                } else if (selectedFilterIndex == 3) { // Last Week
                    // Decrement by 1 day until it is week start
                    while (rangeStart.get(Calendar.DAY_OF_WEEK) != startDay) {
                        rangeStart.add(Calendar.DAY_OF_MONTH, -1);
                    }
                    // rangeEnd starts on this week's first day, then moves back one day while
                    // rangeStart moves back seven, giving the previous full week, for example
                    // Monday to Sunday when weeks start on Monday.
                    rangeEnd.setTimeInMillis(rangeStart.getTimeInMillis());

                    rangeStart.add(Calendar.DATE, -7);
                    rangeEnd.add(Calendar.DATE, -1);

                    startDate = String.valueOf(DateFormat.format("yyyy-MM-dd", rangeStart));
                    endDate = String.valueOf(DateFormat.format("yyyy-MM-dd", rangeEnd));

                } else if (selectedFilterIndex == 5) { // This Payroll
                    // adjustPayCycleDates moves rangeStart to the start of the current pay period;
                    // rangeEnd stays at the server date except in the bi-weekly case, where it
                    // becomes the period end.
                    adjustPayCycleDates();

                    startDate = String.valueOf(DateFormat.format("yyyy-MM-dd", rangeStart));
                    endDate = String.valueOf(DateFormat.format("yyyy-MM-dd", rangeEnd));

                } else if (selectedFilterIndex == 6) { // Last Payroll
                    adjustPayCycleDates();
                    // For the previous period, rangeEnd becomes the day before the current
                    // period's start in every cycle but the semi-monthly one, which sets its own
                    // end.
                    rangeEnd.setTimeInMillis(rangeStart.getTimeInMillis());

                    if (payCycle == 1) {
                        rangeStart.add(Calendar.DATE, -7);
                        rangeEnd.add(Calendar.DATE, -1);

                    } else if (payCycle == 2) {
                        // Monthly: rangeStart moves from the 1st of this month to the 1st of the
                        // previous month, and rangeEnd to the last day of the previous month.
                        rangeStart.add(Calendar.MONTH, -1);
                        rangeEnd.add(Calendar.DATE, -1);

                    } else if (payCycle == 3) {
                        rangeStart.add(Calendar.DATE, -14); // sub 2 weeks for last payroll
                        rangeEnd.add(Calendar.DATE, -1);

                    } else if (payCycle == 4) {
                        // Semi-monthly reads the device date in todayCal. After a day past the
                        // 15th, adjustPayCycleDates left rangeStart on the 16th, and this gives
                        // the 1st to the 15th of this month. On the 15th or earlier, the 1st of
                        // this month moves back a month to the 16th and rangeEnd becomes the last
                        // day of the previous month.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        String strDate = formatter.format(todayCal.getTime());
                        String[] dateString = strDate.split("-");
                        int todayDate1 = Integer.parseInt(dateString[2]);

                        if (todayDate1 > 15) { // List 1 - 15
                            rangeStart.set(Calendar.DAY_OF_MONTH, 1);
                            rangeEnd.set(Calendar.DAY_OF_MONTH, 15);
                        } else { // List 16 - End of Month
                            rangeStart.add(Calendar.MONTH, -1);
                            rangeStart.set(Calendar.DAY_OF_MONTH, 16);
                            rangeEnd.add(Calendar.DATE, -1);
                        }
                    }

                    startDate = String.valueOf(DateFormat.format("yyyy-MM-dd", rangeStart));
                    endDate = String.valueOf(DateFormat.format("yyyy-MM-dd", rangeEnd));
                }

                if (isSupervisorMode && isMainActivity) {
                    historyUserId = userId;
                } else {
                    historyUserId = prefs.getString("userid", "");
                }

                jsonObj.put("Username", username);
                jsonObj.put("MD5Password", md5Password);
                jsonObj.put("UserId", historyUserId);
                jsonObj.put("DateFrom", startDate);
                jsonObj.put("DateTo", endDate);

                // For every range filter in supervisor mode, the staff list adapter is rebuilt so
                // its rows carry the new index and startDate.
                if (isSupervisorMode && selectedFilterIndex != defaultFilterIndex) {
                    userListAdapter = new UserListAttnAdapter(context, displayedUsers, isRtl, this, selectedFilterIndex,
                            startDate, showApprovalActions);
                    userListView.setAdapter(userListAdapter);
                    userListAdapter.notifyDataSetChanged();
                }
            }

            String link1 = jsonObj.toString();
            String text1 = "link " + String.valueOf(selectedFilterIndex);

            final FragmentActivity activity = getActivity();
            // Progress goes through attachedActivity when onCreateView captured one, otherwise
            // through getActivity().
            if (attachedActivity != null) {
                attachedActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(true);
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(true);
                    }
                });
            }
            serverConnector.sendRequest(link1, apiName, new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Same response layout and per-day parsing as fetchAttendance, without
                        // collecting Auto_No values or touching the approval controls.
                        JSONArray jsArray = new JSONArray(response);

                        attendanceDetails = new ArrayList<>();
                        // Reset shift entries for new result set
                        shiftEntries = new ArrayList<>();

                        // Company day-type settings are stored on every load, as in
                        // fetchAttendance.
                        JSONObject geoObject = jsArray.getJSONObject(0);
                        String workday = geoObject.getString("Workday");
                        prefs.edit().putString("company_workday", workday).apply();
                        String restday = geoObject.getString("Restday");
                        prefs.edit().putString("company_restday", restday).apply();
                        String holiday = geoObject.getString("Holiday");
                        prefs.edit().putString("company_holiday", holiday).apply();
                        String offday = geoObject.getString("Offday");
                        prefs.edit().putString("company_offday", offday).apply();

                        // Parse all attendance detail days from response
                        for (int i = 0; i < jsArray.getJSONArray(1).length(); i++) {
                            EmployeeReport attnDetail = new EmployeeReport();

                            JSONObject jsonObject = jsArray.getJSONArray(1).getJSONObject(i);

                            attnDetail.remarkOne = dateFormatter.getDayName(jsonObject.getString("Date"), "yyyy-MM-dd", true);
                            attnDetail.remarkTwo = dateFormatter.getSlashDate(jsonObject.getString("Date"), "yyyy-MM-dd", false);

                            // Days without data are not parsed and fail the approved check below.
                            attnDetail.approved = jsonObject.getBoolean("isNotEmpty");
                            if (attnDetail.approved) {
                                if (jsonObject.has("LeaveApplications")) {
                                    JSONArray jr = jsonObject.getJSONArray("LeaveApplications");
                                    attnDetail.leaveList = new ArrayList<>();
                                    for (int d = 0; d < jr.length(); d++) {
                                        AttendanceDetail ad = new AttendanceDetail();

                                        JSONObject leaveObject = jr.getJSONObject(d);

                                        String name = leaveObject.getString("LeaveType");
                                        ad.setLabel(dateFormatter.getSlashDate(leaveObject.getString("LeaveDate"), "yyyy-MM-dd", false));
                                        ad.setStartTime(name.equals("null") || name.equals("") ? "" : name);
                                        String stTime = "";
                                        String enTime = "";
                                        if (!leaveObject.getString("start_time").equals("null") && !leaveObject.getString("start_time").isEmpty()) {
                                            String[] timeArray = dateFormatter.formatTime(leaveObject.getString("start_time"), "hh:mm:ss", false);
                                            stTime = timeArray[0];
                                            if (!timeArray[1].equals("")) {
                                                stTime = stTime + " " + timeArray[1];
                                            }
                                        }
                                        if (!leaveObject.getString("end_time").equals("null") && !leaveObject.getString("end_time").isEmpty()) {
                                            String[] timeArray = dateFormatter.formatTime(leaveObject.getString("end_time"), "hh:mm:ss", false);
                                            enTime = timeArray[0];
                                            if (!timeArray[1].equals("")) {
                                                enTime = enTime + " " + timeArray[1];
                                            }
                                        }
                                        ad.setEndTime(stTime);
                                        ad.setValue(enTime);
                                        attnDetail.leaveList.add(ad);
                                    }
                                }
                                JSONArray jsonArray1 = jsonObject.getJSONArray("UserAttendanceDetails");
                                // Only the first attendance detail is read, as in fetchAttendance;
                                // a missing required key aborts the whole response.
                                JSONObject jsonObject1 = jsonArray1.getJSONObject(0);
                                attnDetail.noteNine = jsonObject1.getString("Auto_No");
                                if (jsonObject1.has("LastApprovalStatus")) {
                                    attnDetail.noteTen = jsonObject1.getString("LastApprovalStatus");
                                } else {
                                    attnDetail.noteTen = "3";
                                }
                                attnDetail.remarkThree = jsonObject1.getString("DayType");
                                if (jsonObject1.has("LeaveType") && !jsonObject1.getString("LeaveType").equals("null") && !jsonObject1.getString("LeaveType").isEmpty()) {
                                    attnDetail.leaveText = jsonObject1.getString("LeaveType");
                                }
                                attnDetail.remarkFive = jsonObject1.getString("WorkHour");
                                attnDetail.noteSix = jsonObject1.getString("ShortHour");
                                attnDetail.noteSeven = jsonObject1.getString("OTHour");
                                attnDetail.noteEight = jsonObject1.getString("DiffOTHour");

                                attnDetail.extraOne = jsonObject1.getString("In");
                                attnDetail.extraTwo = jsonObject1.getString("Out");
                                attnDetail.extraThree = jsonObject1.getString("Out1");
                                attnDetail.extraFour = jsonObject1.getString("In1");
                                attnDetail.extraFive = jsonObject1.getString("Out2");
                                attnDetail.extraSix = jsonObject1.getString("In2");
                                attnDetail.extraSeven = jsonObject1.getString("Out3");
                                attnDetail.extraEight = jsonObject1.getString("In3");
                                attnDetail.employeeName = jsonObject1.getString("Out4");
                                attnDetail.departmentName = jsonObject1.getString("In4");
                                attnDetail.shiftName = jsonObject1.getString("Out5");
                                attnDetail.clockInTime = jsonObject1.getString("In5");
                                attnDetail.clockOutTime = jsonObject1.getString("InOT");
                                attnDetail.breakStart = jsonObject1.getString("OutOT");
                                if (!attnDetail.clockOutTime.equalsIgnoreCase("null") && !attnDetail.clockOutTime.isEmpty()
                                        || !attnDetail.breakStart.equalsIgnoreCase("null") && !attnDetail.breakStart.isEmpty()) {
                                    attnDetail.visible = true;
                                } else {
                                    attnDetail.visible = false;
                                }

                                attnDetail.regularHours = jsonObject1.getDouble("In_s");
                                attnDetail.clockOutShort = jsonObject1.getDouble("Out_s");
                                attnDetail.lateMinutes = jsonObject1.getDouble("Out1_s");
                                attnDetail.earlyMinutes = jsonObject1.getDouble("In1_s");
                                attnDetail.absentDays = jsonObject1.getDouble("Out2_s");
                                attnDetail.leaveDays = jsonObject1.getDouble("In2_s");
                                attnDetail.holidayHours = jsonObject1.getDouble("Out3_s");
                                attnDetail.nightHours = jsonObject1.getDouble("In3_s");
                                attnDetail.workDays = jsonObject1.getDouble("Out4_s");
                                attnDetail.totalHours = jsonObject1.getDouble("In4_s");
                                attnDetail.paidHours = jsonObject1.getDouble("Out5_s");
                                attnDetail.shiftHours = jsonObject1.getDouble("In5_s");
                                attnDetail.travelHours = jsonObject1.getDouble("InOT_s");
                                attnDetail.trainingHours = jsonObject1.getDouble("OutOT_s");

                                attnDetail.sickDays = jsonObject1.getDouble("In_c");
                                attnDetail.clockOutOverwrite = jsonObject1.getDouble("Out_c");
                                attnDetail.weekendHours = jsonObject1.getDouble("Out1_c");
                                attnDetail.punchCount = jsonObject1.getDouble("In1_c");
                                attnDetail.missedPunches = jsonObject1.getDouble("Out2_c");
                                attnDetail.adjustedHours = jsonObject1.getDouble("In2_c");
                                attnDetail.reportTotal = jsonObject1.getDouble("Out3_c");
                                attnDetail.reportBalance = jsonObject1.getDouble("In3_c");
                                attnDetail.approvedAmount = jsonObject1.getDouble("Out4_c");
                                attnDetail.lockedAmount = jsonObject1.getDouble("In4_c");
                                attnDetail.visibleAmount = jsonObject1.getDouble("Out5_c");
                                attnDetail.editableAmount = jsonObject1.getDouble("In5_c");
                                attnDetail.syncedAmount = jsonObject1.getDouble("InOT_c");
                                attnDetail.carryOver = jsonObject1.getDouble("OutOT_c");

                                attnDetail.remarkOneValue = jsonObject1.getDouble("In_x");
                                attnDetail.remarkTwoValue = jsonObject1.getDouble("Out_x");
                                attnDetail.remarkThreeValue = jsonObject1.getDouble("Out1_x");
                                attnDetail.remarkFourValue = jsonObject1.getDouble("In1_x");
                                attnDetail.remarkFiveValue = jsonObject1.getDouble("Out2_x");
                                attnDetail.noteSixValue = jsonObject1.getDouble("In2_x");
                                attnDetail.noteSevenValue = jsonObject1.getDouble("Out3_x");
                                attnDetail.noteEightValue = jsonObject1.getDouble("In3_x");
                                attnDetail.noteNineValue = jsonObject1.getDouble("Out4_x");
                                attnDetail.noteTenValue = jsonObject1.getDouble("In4_x");
                                attnDetail.extraOneValue = jsonObject1.getDouble("Out5_x");
                                attnDetail.extraTwoValue = jsonObject1.getDouble("In5_x");
                                attnDetail.extraThreeValue = jsonObject1.getDouble("InOT_x");
                                attnDetail.extraFourValue = jsonObject1.getDouble("OutOT_x");

                                JSONArray jsonScheduleArray = jsonObject.getJSONArray("ScheduleDetails");
                                if (jsonScheduleArray.length() > 0) {
                                    attnDetail.locked = false;
                                    JSONObject scheduleObject = jsonScheduleArray.getJSONObject(0);

                                    attnDetail.extraFiveText = scheduleObject.getString("ScheType");
                                    attnDetail.shiftCode = scheduleObject.getString("Break1_Used");
                                    attnDetail.clockInNote = scheduleObject.getString("Break2_Used");
                                    attnDetail.clockOutNote = scheduleObject.getString("Break3_Used");
                                    attnDetail.breakEnd = scheduleObject.getString("Break4_Used");
                                    attnDetail.regularHoursText = scheduleObject.getString("Break5_Used");
                                    attnDetail.overtimeText = scheduleObject.getString("Break1_Title");
                                    attnDetail.lateText = scheduleObject.getString("Break2_Title");
                                    attnDetail.earlyText = scheduleObject.getString("Break3_Title");
                                    attnDetail.absentText = scheduleObject.getString("Break4_Title");
                                    attnDetail.hrAdjustText = scheduleObject.getString("Break5_Title");
                                    attnDetail.holidayText = scheduleObject.getString("OT_Title");

                                    // synced stays true only when job-cost rows exist;
                                    // shiftEntries is cleared per day before they are read.
                                    attnDetail.synced = scheduleObject.getBoolean("JobAble");
                                    if (attnDetail.synced) {
                                        JSONArray JArray = jsonObject.getJSONArray("UserJobCostDetails");
                                        if (JArray.length() == 0) {
                                            attnDetail.synced = false;
                                        } else {
                                            if (!shiftEntries.isEmpty()) {
                                                shiftEntries.clear();
                                            }
                                            for (int k = 0; k < JArray.length(); k++) {
                                                JSONObject jub = JArray.getJSONObject(k);
                                                JobCostEntry2 jco1 = new JobCostEntry2();
                                                jco1.inTime = jub.getString("In");
                                                jco1.outTime = jub.getString("Out");
                                                jco1.workCode = jub.getString("WorkCode");
                                                jco1.workHour = jub.getString("WorkHour");
                                                jco1.otHour = jub.getString("OTHour");

                                                jco1.inC = jub.getDouble("In_c");
                                                jco1.outC = jub.getDouble("Out_c");
                                                jco1.workCodeC = jub.getDouble("WorkCode_c");
                                                jco1.workHourC = jub.getDouble("WorkHour_c");
                                                jco1.otHourC = jub.getDouble("OTHour_c");

                                                shiftEntries.add(jco1);
                                            }
                                            if (shiftEntries.size() > 0) {
                                                attnDetail.shiftDetails = new Gson().toJson(shiftEntries);
                                            }
                                        }
                                    }

                                    // Difference-OT enablement follows the same ScheType rule as
                                    // fetchAttendance.
                                    if (attnDetail.extraFiveText.equalsIgnoreCase("0") || attnDetail.extraFiveText.equalsIgnoreCase("1")) {
                                        attnDetail.extraSixText = scheduleObject.getString("DiffOTFrom");
                                        attnDetail.extraSevenText = scheduleObject.getString("DiffOTTo");
                                        if (attnDetail.extraSixText.equalsIgnoreCase("null") || attnDetail.extraSixText.isEmpty() || attnDetail.extraSevenText.equalsIgnoreCase("null") || attnDetail.extraSevenText.isEmpty()) {
                                            attnDetail.enabled = false;
                                        } else {
                                            attnDetail.enabled = true;
                                        }

                                    } else {
                                        attnDetail.extraEightText = scheduleObject.getString("DiffOTTo");
                                        if (attnDetail.extraEightText.equalsIgnoreCase("0.000") || attnDetail.extraEightText.equalsIgnoreCase("0.00")) {
                                            attnDetail.enabled = false;
                                        } else {
                                            attnDetail.enabled = true;
                                        }
                                    }
                                } else {
                                    // No schedule: locked, with difference OT and job cost off.
                                    attnDetail.locked = true;
                                    attnDetail.enabled = false;
                                    attnDetail.synced = false;
                                }
                            }

                            String dateFormat = prefs.getString("date", "0");
                            String datePattern;
                            if (dateFormat.equalsIgnoreCase("0"))
                                datePattern = "MM/dd/yyyy";
                            else if (dateFormat.equalsIgnoreCase("1"))
                                datePattern = "dd/MM/yyyy";
                            else
                                datePattern = "yyyy/MM/dd";

                            SimpleDateFormat fm = new SimpleDateFormat(datePattern);
                            SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                Date dDate = fm.parse(attnDetail.remarkTwo);
                                Date sDate = yyyyMMdd.parse(prefs.getString("currentserverdate", ""));

                                // Kept when the day has data and is not after the server date.
                                // Unlike fetchAttendance no Auto_No is collected, so autoNos keeps
                                // its value from the last approval load.
                                if (attnDetail.approved && (sDate.after(dDate) || sDate.equals(dDate))) {
                                    attendanceDetails.add(attnDetail);
                                }
                            } catch (ParseException er) {
                                String msg = er.getLocalizedMessage();
                            }
                        }

                            // The adapter is rebuilt once after the loop, so an empty range also
                            // updates the list and hides the progress.
                            // Built with getActivity(), which must still be attached when the
                            // response arrives.
                            attendanceAdapter = new AttendanceListAdapter(getActivity(), attendanceDetails, false, isSelf,
                                    showApprovalActions, canApprove);

                            attnListView.setAdapter(attendanceAdapter);
                            attendanceAdapter.notifyDataSetChanged();
                            // An empty range shows the empty message in place of the list; a
                            // non-empty one also hides the no-result message.
                            if (attendanceDetails.size() == 0) {
                                attnListView.setVisibility(View.GONE);
                                emptyListLayout.setVisibility(View.VISIBLE);
                            } else {
                                attnListView.setVisibility(View.VISIBLE);
                                emptyListLayout.setVisibility(View.GONE);
                                noResultLayout.setVisibility(View.GONE);
                            }
                            // Expand the first day
                            if (attendanceDetails.size() >= 1) {
                                attnListView.expandGroup(0);
                            }
                            showProgress(false);
                    } catch (JSONException e) {
                        String msg = e.getLocalizedMessage();
                        // A JSON error hides the progress and leaves the previous rows in place.
                        showProgress(false);
                    }
                }

                @Override
                public void onCancel() {
                    if (attachedActivity != null) {
                        attachedActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showProgress(false);
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showProgress(false);
                            }
                        });
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    // With isApprovalMode false, handleError's retry calls loadAttendanceRecords
                    // again.
                    handleError(errorMsg, apiName);
                }
            });
        } catch (JSONException e) {
            String msg = e.getLocalizedMessage();
        }
    }

    /**
     * Opens the user request screen only when UserDashboardFragment.attendanceOpened is set; otherwise the
     * tap does nothing.
     */
    private void openUserRequest() {
        if (UserDashboardFragment.attendanceOpened) {
            Intent intent = new Intent(context, SubContentActivity.class);
            intent.putExtra("parent", "userrequest");
            startActivity(intent);
            getActivity().overridePendingTransition(0, 0);
        }
    }

    /**
     * Hides the progress and, for the request names it knows, shows a timeout dialog whose retry
     * repeats that request. GetUserAttendance is tested twice: outside approval mode the retry is
     * loadAttendanceRecords, in approval mode the last branch repeats fetchAttendance with the
     * approval period. Any other name, such as the approve request, gets no dialog.
     */
    private void handleError(final String errorMsg, String apiName) {
        showProgress(false);
        if (apiName.equalsIgnoreCase("AttendanceV2/GetUserList")) {
            // Retrying the staff list asks again for the page at the current listOffset.
            dialog.showRetryDialog(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialog.dismiss();
                    loadUserList();
                }

                @Override
                public void onCancel2() {
                    dialog.dismiss();
                }
            });

        } else if ((apiName.equalsIgnoreCase("AttendanceV2/GetUserAttendance") && !isApprovalMode) || apiName.equalsIgnoreCase("adminViewAttendance") ||
                apiName.equalsIgnoreCase("userSelectByDateRange")) {
            dialog.showRetryDialog(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialog.dismiss();
                    loadAttendanceRecords();
                }

                @Override
                public void onCancel2() {
                    dialog.dismiss();
                }
            });
        } else if (apiName.equalsIgnoreCase("getBranch") || apiName.equalsIgnoreCase("getDepartment") ||
                apiName.equalsIgnoreCase("getSection")) {
            dialog.showRetryDialog(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialog.dismiss();
                    fetchFilterOptions();
                }

                @Override
                public void onCancel2() {
                    dialog.dismiss();
                }
            });
        } else if (apiName.equalsIgnoreCase("AttendanceV2/GetAttendanceApproval")) {
            dialog.showRetryDialog(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialog.dismiss();
                    // serverDate holds the date of the last lookup, so the retry asks for the same
                    // period.
                    fetchApprovalStatus(serverDate);
                }

                @Override
                public void onCancel2() {
                    dialog.dismiss();
                }
            });
        } else if (apiName.equalsIgnoreCase("AttendanceV2/GetUserAttendance")) {
            dialog.showRetryDialog(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialog.dismiss();
                    fetchAttendance(approvalStartDate, approvalEndDate);
                }

                @Override
                public void onCancel2() {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Loads the prefs, helpers and structure type that bindViews and the later setup steps read,
     * so it must run first in initView.
     */
    private void initPreferences() {
        // Registers this fragment with MainActivity under its tag when that is the host.
        if (isMainActivity) {
            ((MainActivity) getActivity()).setCurrentFragment("attendance", getTag());
        }
        // todayCal is kept from an earlier call, so it holds the device date of the first setup
        // rather than a fresh one.
        if (todayCal == null) {
            todayCal = Calendar.getInstance();
        }
        selectedCal = Calendar.getInstance();
        // MobileTimeTec holds the account, rights, formats and server date; MobileTimetec_Language
        // holds translated labels, with bundled resources as fallback.
        prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        langPrefs = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        dateFormatter = new LocalizedDateFormatter(getActivity());
        username = prefs.getString("username", "");
        md5Password = prefs.getString("password", "");
        serverConnector = new ServerConnector(context, getActivity());

        dialog = new ClockingRemarkDialog(getActivity());
        new AppDatabaseHelper(context);
        // structureType fixes which header layout bindViews binds.
        structureType = Integer.parseInt(prefs.getString("IsNewStructure", "1"));
        String modeText = "Mode:" + (Integer.parseInt(prefs.getString("scmode", "1"))) + " Division:" + (Integer.parseInt(prefs.getString("DivisionID", "1")));
        String lang = prefs.getString("language", "en");
        // Arabic and Farsi make the staff list adapters use right-to-left rows.
        if (lang.equalsIgnoreCase("ar") || lang.equalsIgnoreCase("fa")) {
            isRtl = true;
        }
    }

    /**
     * Builds the date-choice list, picks supervisor or self mode from the stored rights and
     * structure, sets the picker bounds and shows the server date in the header. It needs the
     * labels from loadLocalizedStrings and the views from bindViews.
     */
    private void initDates() {
        dashboardRecords = new ArrayList<>();

        ArrayList<String> list = new ArrayList<>();
        // The order of these labels defines the meaning of selectedFilterIndex; changing it
        // changes every branch that tests an index.
        list.add(todayLabel);
        list.add(yesterdayLabel);
        list.add(weekLabel);
        list.add(lastWeekLabel);
        list.add(monthLabel);
        list.add(thisPayrollLabel);
        list.add(lastPayrollLabel);

        for (int i = 0; i < list.size(); i++) {
            DashboardRecord rec = new DashboardRecord();
            // Each label is stored in the record's colorHex field, and the list dialogs are given
            // dashboardRecords.
            rec.colorHex = list.get(i);
            dashboardRecords.add(rec);
        }

        // Outside MainActivity the month range is preselected.
        if (!isMainActivity) {
            selectedFilterIndex = monthMode;
        }

        if (Integer.parseInt(prefs.getString("IsNewStructure", "1")) == 0) {
            // Old structure: adminaccess, which defaults to true, on MainActivity leads to the
            // approval rights and supervisor path; anything else opens the self view.
            if (prefs.getBoolean("adminaccess", true) && isMainActivity) {
                enabledApproval = prefs.getBoolean("enabledattnapproval", false);
                SimpleDateFormat fm1 = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date currentDate = fm1.parse(prefs.getString("currentserverdate", ""));
                    Date yearDate = fm1.parse(prefs.getString("attnapprovalstartdate", ""));

                    // Add the earliest selectable date in the calendar
                    minDateMillis = yearDate.getTime();

                    // Set calendar max date to server today if yearDate < currentDate, else set max date to yearDate.getTime()
                    if (currentDate.after(yearDate)) {
                        maxDateMillis = currentDate.getTime();
                    } else {
                        maxDateMillis = yearDate.getTime();
                    }
                } catch (ParseException er) {
                    String msg = er.getLocalizedMessage();
                }
                loadApprovalRights();
            } else {
                showSelfAttendance();
            }

        } else {
            // New structure: a system role on MainActivity leads to the supervisor path. A system
            // role elsewhere still runs checkViewRight(false), which only sets canViewAttendance,
            // before the self view opens.
            if (prefs.getBoolean("issystemrole", false) && isMainActivity) {
                enabledApproval = prefs.getBoolean("enabledattnapproval", false);
                SimpleDateFormat fm1 = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date currentDate = fm1.parse(prefs.getString("currentserverdate", ""));
                    Date yearDate = fm1.parse(prefs.getString("attnapprovalstartdate", ""));

                    // Add the earliest selectable date in the calendar
                    minDateMillis = yearDate.getTime();

                    // Set calendar max date to server today if yearDate < currentDate, else set max date to yearDate.getTime()
                    if (currentDate.after(yearDate)) {
                        maxDateMillis = currentDate.getTime();
                    } else {
                        maxDateMillis = yearDate.getTime();
                    }
                } catch (ParseException er) {
                    String msg = er.getLocalizedMessage();
                }
                loadApprovalRights();
            } else {
                if (prefs.getBoolean("issystemrole", false)) {
                    checkViewRight(false);
                }
                showSelfAttendance();
            }
        }

        int server = Integer.parseInt(prefs.getString("server", "0"));

        // Runs after the branches above, so these bounds replace the ones taken from
        // attnapprovalstartdate until fetchApprovalStatus sets them again.
        SimpleDateFormat fm1 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat fm2 = new SimpleDateFormat("yyyy");
        try {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            // Parsing the bare year gives the first day of this year at midnight. One year of days
            // is then subtracted, 366 when the previous year is divisible by 4, so the minimum
            // lands on the first day of the previous year.
            Date d = fm2.parse(String.valueOf(calendar.get(Calendar.YEAR)));
            long oneYearInMillisecond = d.getTime();

            if ((calendar.get(Calendar.YEAR) - 1) % 4 == 0) {
                minDateMillis = oneYearInMillisecond - 86400000L * 366L;
            } else {
                minDateMillis = oneYearInMillisecond - 86400000L * 365L;
            }

            Date currentDate = fm1.parse(prefs.getString("currentserverdate", ""));
            // The picker cannot go past the stored server date.
            maxDateMillis = currentDate.getTime();

        } catch (ParseException er) {
            String msg = er.getLocalizedMessage();
        }
        // Both header dates start on the server date.
        serverDate = prefs.getString("currentserverdate", "");
        selectedDateText.setText(dateFormatter.getSlashDate(serverDate, "yyyy-MM-dd", false));
        endDateText.setText(dateFormatter.getSlashDate(serverDate, "yyyy-MM-dd", false));
    }

    /**
     * Reads every label from the language prefs with bundled strings as fallback, builds the role
     * list and loads the division settings. It runs after bindViews because it sets texts on the
     * bound buttons and search view, and before initDates because that reads the labels.
     */
    private void loadLocalizedStrings() {
        // dateButton is the button bindViews bound for the current structure type.
        dateButton.setText(langPrefs.getString("date", getResources()
                .getString(R.string.date)));
        filterButton.setText(langPrefs.getString("date", getResources()
                .getString(R.string.date)));
        searchView.setQueryHint(langPrefs.getString("search", getResources()
                .getString(R.string.search)));

        selectDateLabel = langPrefs.getString("selectadate", getResources()
                .getString(R.string.selectadate));
        allLabel = langPrefs.getString("all", getResources()
                .getString(R.string.all));

        String searchLabel = langPrefs.getString("search", getResources()
                .getString(R.string.search));
        String filterLabel = langPrefs.getString("filter", getResources()
                .getString(R.string.filter));

        todayLabel = langPrefs.getString("today", getResources()
                .getString(R.string.today));
        weekLabel = langPrefs.getString("week", getResources()
                .getString(R.string.week));
        biweekLabel = langPrefs.getString("biweek", getResources()
                .getString(R.string.biweek));
        semimonthLabel = langPrefs.getString("semimonth", getResources()
                .getString(R.string.semimonth));
        weeklyLabel = langPrefs.getString("weekly", getResources()
                .getString(R.string.weekly));
        monthlyLabel = langPrefs.getString("monthly", getResources()
                .getString(R.string.monthly));
        monthLabel = langPrefs.getString("month", getResources()
                .getString(R.string.month));
        yesterdayLabel = langPrefs.getString("yesterday", getResources()
                .getString(R.string.yesterday));
        lastWeekLabel = langPrefs.getString("lastweek", getResources()
                .getString(R.string.lastweek));
        thisPayrollLabel = langPrefs.getString("thispayroll", getResources()
                .getString(R.string.thispayroll));
        lastPayrollLabel = langPrefs.getString("lastpayroll", getResources()
                .getString(R.string.lastpayroll));
        selectLabel = langPrefs.getString("select", getResources()
                .getString(R.string.btn_select));
        cancelLabel = langPrefs.getString("cancel", getResources()
                .getString(R.string.btn_cancel));

        dateLabel = langPrefs.getString("date", getResources()
                .getString(R.string.date));

        timeoutTitle = langPrefs.getString("titletimeout", getResources()
                .getString(R.string.titletimeout));
        timeoutMessage = langPrefs.getString("msgtimeout", getResources()
                .getString(R.string.msgtimeout));
        loadingLabel = langPrefs.getString("loading", getResources()
                .getString(R.string.loading));

        // With a system role, the stored role list is joined into accessControlCsv with commas,
        // values A and B giving "A,B"; it is saved as uAccessControl and used as divisionRights
        // unless specific divisions are selected.
        if (prefs.getBoolean("issystemrole", false)) {
            Gson jsonParser = new Gson();
            Type type = new TypeToken<List<KeyValuePair2>>() {
            }.getType();

            List<KeyValuePair2> systemRoles = (List) jsonParser.fromJson(prefs.getString("listsystemrole", ""), type);
            for (int i = 0; i < systemRoles.size(); i++) {
                if (!accessControlCsv.isEmpty()) {
                    if (i != systemRoles.size()) {
                        accessControlCsv += ",";
                    }
                }
                accessControlCsv += systemRoles.get(i).value;
            }
            prefs.edit().putString("uAccessControl", accessControlCsv).apply();
            if (!isDivisionFiltering) {
                divisionRights = accessControlCsv;
            }
        }

        // scMode and DivisionID control which staff rows loadUserList keeps.
        scMode = Integer.parseInt(prefs.getString("scmode", "1"));
        divisionId = Integer.parseInt(prefs.getString("DivisionID", "1"));

        if (prefs.getBoolean("isfulldivisionright", false)) {
            isFullDivisionRight = true;
        } else {
            isFullDivisionRight = prefs.getBoolean("isfulldivisionright", false);
        }
    }

    /**
     * Finds and wires every view. Only one of the two header layouts is bound per structureType,
     * so the fields of the other layout stay null.
     */
    private void bindViews(ViewGroup rootView) {
        searchBarLayout = rootView.findViewById(R.id.ll_searchbar);
        attnLayout = rootView.findViewById(R.id.layout_attn);
        // With structureType 1 a tap anywhere on the header acts as a tap on orgStructureButton.
        if (structureType == 1) {
            orgStructureHeaderLayout = rootView.findViewById(R.id.layout_attn_orgstruc);
            orgStructureHeaderLayout.setVisibility(View.VISIBLE);
            orgStructureHeaderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orgStructureButton.performClick();
                }
            });
        } else {
            oldStructLayout = rootView.findViewById(R.id.layout_attn_oldstruc);
            oldStructLayout.setVisibility(View.VISIBLE);
        }

        // loadingIndicator is the view showProgress shows and hides.
        loadingIndicator = rootView.findViewById(R.id.avi);

        if (isRtl) {
            RelativeLayout supervisorClockingPage = rootView.findViewById(R.id.v_supvclocking_page_ar);
        } else {
            RelativeLayout supervisorClockingPage = rootView.findViewById(R.id.v_supvclocking_page);
        }

        orgStructureLayout = rootView.findViewById(R.id.v_orgstructure_page);
        dateHeaderLayout = rootView.findViewById(R.id.ll_date_header);
        userInfoLayout = rootView.findViewById(R.id.layout_attn_user);
        userPhoto = rootView.findViewById(R.id.userphoto);
        userPhotoProgress = rootView.findViewById(R.id.userphoto_pb);
        userNameText = rootView.findViewById(R.id.tv_attn_user);
        divisionLayout = rootView.findViewById(R.id.ll_division);
        userDepartmentText = rootView.findViewById(R.id.tv_userdepartment);

        clockingHistoryLayout = rootView.findViewById(R.id.ll_clocking_history);
        clockingHistoryText = rootView.findViewById(R.id.tv_clockinghistory);
        clockingHistoryText.setText(langPrefs.getString("clockinghistory", context
                .getResources().getString(R.string.clockinghistory)));

        payrollCycleText = rootView.findViewById(R.id.tv_payrollcycle);
        payrollIcon = rootView.findViewById(R.id.iv_payrollcycle);
        // Opens the date-range list; a pick stores the index in selectedFilterIndex and the
        // selectedposition pref, shows its label here and clears the search box.
        payrollCycleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.showDisableableListDialog(dateLabel, dashboardRecords, ClockingRemarkDialog.MODE_DISABLE_ITEMS,
                        new ClockingRemarkDialog.IndexMapper() {
                            @Override
                            public int mapPosition(int listPosition) {
                                dialog.dismiss();
                                selectedFilterIndex = listPosition;
                                int selectedPosition = listPosition;
                                prefs.edit().putInt("selectedposition", selectedPosition).apply();
                                String selectedText;
                                // Positions 0 to 6 map to the labels in the order initDates listed
                                // them; any other position shows an empty label.
                                if (selectedPosition == 0) {
                                    selectedText = todayLabel;
                                } else if (selectedPosition == 1) {
                                    selectedText = yesterdayLabel;
                                } else if (selectedPosition == 2) {
                                    selectedText = weekLabel;
                                } else if (selectedPosition == 3) {
                                    selectedText = lastWeekLabel;
                                } else if (selectedPosition == 4) {
                                    selectedText = monthLabel;
                                } else if (selectedPosition == 5) {
                                    selectedText = thisPayrollLabel;
                                } else if (selectedPosition == 6) {
                                    selectedText = lastPayrollLabel;
                                } else {
                                    selectedText = "";
                                }
                                // setIconified(false) keeps the search box expanded, while
                                // clearFocus and setFocusable(false) keep the keyboard from
                                // opening.
                                searchView.setQuery("", false);
                                searchView.setIconified(false);
                                searchView.clearFocus();
                                searchView.setFocusable(false);

                                payrollCycleText.setText(selectedText);

                                // && binds tighter than ||: attendance reloads in self view, or in
                                // supervisor mode when one person's attendance is open on
                                // MainActivity; on the staff list only the index changes.
                                if (!isSupervisorMode || isSupervisorMode && !isUserListShown && isMainActivity) {
                                    loadAttendanceRecords();
                                }
                                // The dialog receives the chosen position back.
                                return selectedPosition;
                            }
                        }
                );
            }
        });

        dateLayout = rootView.findViewById(R.id.ll_date);
        endDateLayout = rootView.findViewById(R.id.v_enddate);
        endDateText = rootView.findViewById(R.id.tv_enddate);

        dateSelectionLayout = rootView.findViewById(R.id.v_dateselection);
        selectedDateText = rootView.findViewById(R.id.tv_selecteddate);
        dateSelectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // approvalStartDate, set by fetchApprovalStatus, is split as yyyy-MM-dd to open
                // the picker on the period's first day.
                String[] dateArr = approvalStartDate.split("-");

                // The default locale switches to the formatter's language while the picker shows.
                // Both buttons and cancelling the dialog switch it back to en.
                Locale.setDefault(new Locale(dateFormatter.getLanguageCode()));

                // A plain AlertDialog hosts a custom date picker layout with its own Select and
                // Cancel buttons and title.
                final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.DateTimePickerLightBlue).create();
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View view = inflater.inflate(R.layout.new_dialog_datepicker, null);

                Button btnPositive = view.findViewById(R.id.btnPositive);
                Button btnNegative = view.findViewById(R.id.btnNegative);
                TextView tvTitle = view.findViewById(R.id.tvTitle);
                tvTitle.setVisibility(View.VISIBLE);

                dialog.setView(view);
                btnPositive.setText(selectLabel);
                btnNegative.setText(cancelLabel);
                tvTitle.setText(selectDateLabel);

                final DatePicker datePicker = view.findViewById(R.id.date_picker);
                // Hides the calendar view part of the picker.
                datePicker.setCalendarViewShown(false);

                // setFirstDayOfWeek exists from API 21; older devices keep the picker's default
                // first day.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    datePicker.setFirstDayOfWeek(dateFormatter.getWeekStartIndex(1));
                }
                // The picker range comes from the last bounds computed by initDates or
                // fetchApprovalStatus.
                datePicker.setMinDate(minDateMillis);
                datePicker.setMaxDate(maxDateMillis);

                // DatePicker months count from 0, so month text "03" becomes index 2.
                datePicker.updateDate(Integer.parseInt(dateArr[0]), Integer.parseInt(dateArr[1]) - 1, Integer.parseInt(dateArr[2]));
                // Select closes the dialog, restores the en locale and passes the picked values to
                // dateSetListener, which rebuilds the header and reloads the approval period.
                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Locale.setDefault(new Locale("en"));
                        if (dateSetListener != null) {
                            dateSetListener.onDateSet(datePicker, datePicker.getYear(),
                                    datePicker.getMonth(), datePicker.getDayOfMonth());
                        }
                    }
                });

                btnNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Locale.setDefault(new Locale("en"));
                    }
                });
                // Once shown, the window width is set to the picker's measured width.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(dialog.getWindow().getAttributes());
                        lp.width = dialog.getWindow().findViewById(R.id.date_picker).getWidth();
                        dialog.getWindow().setAttributes(lp);
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        Locale.setDefault(new Locale("en"));
                    }
                });
                dialog.show();
                // Right after show the window is sized to 90 percent of the screen width, for
                // example 972 px on a 1080 px wide screen, with height wrapping its content.
                double screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
                dialog.getWindow().setLayout((int) (screenWidth * 0.9), LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        });

        // Opens the request screen only when the dashboard flag allows it.
        gotoRequestButton = rootView.findViewById(R.id.btn_gotorequest);
        gotoRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserRequest();
            }
        });

        refreshButton = rootView.findViewById(R.id.btn_refreshattn);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshFromUserList) {
                    loadAttendanceRecords();
                } else {
                    fetchAttendance(approvalStartDate, approvalEndDate);
                }
            }
        });

        // Approve acts on the whole listed range for the shown staff.
        approvalButtonLayout = rootView.findViewById(R.id.ll_approval_btn);
        approveButton = rootView.findViewById(R.id.btn_approve);
        approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored when the shown staff is the signed-in user.
                if (!prefs.getString("userid", "").equalsIgnoreCase(userId)) {
                    String approveRemark;
                    String fromDate;
                    String toDate;
                    // When the first and last rows share a date the single-day message is used,
                    // otherwise the range message with the first and last dates; both read
                    // remarkTwo in the display format, which sendApproval converts back.
                    if (attendanceDetails.get(attendanceDetails.size() - 1).remarkTwo.equalsIgnoreCase(attendanceDetails.get(0).remarkTwo)) {
                        String dayText = attendanceDetails.get(0).remarkTwo;
                        fromDate = attendanceDetails.get(0).remarkTwo;
                        toDate = attendanceDetails.get(0).remarkTwo;

                        String msgAttnApprovalApprove = langPrefs.getString(
                                "msg_attnapprovalapprove",
                                context.getResources().getString(R.string.msg_attnapprovalapprove));

                        // Each %@ is replaced in turn: the first with the name in a blue font tag,
                        // the second with the date. In English the name gets 's appended.
                        String nameString = "%@";
                        String userName = "<font color='#007AFF'>" + userNameText.getText().toString() + "</font>";

                        String nq = prefs.getString("language", "en");
                        if (nq.equalsIgnoreCase("en")) {
                            userName += "'s";
                        }

                        // replaceAll turns the two characters backslash and n in the stored text
                        // into a real line break before the placeholders are filled.
                        approveRemark = msgAttnApprovalApprove.replaceAll("\\\\n", "\\\n")
                                .replaceFirst(nameString, userName)
                                .replaceFirst(nameString, dayText);

                    } else {
                        String rangeText = attendanceDetails.get(0).remarkTwo + " - " + attendanceDetails.get(attendanceDetails.size() - 1).remarkTwo;
                        fromDate = attendanceDetails.get(0).remarkTwo;
                        toDate = attendanceDetails.get(attendanceDetails.size() - 1).remarkTwo;

                        String msgAttnApprovalApproveRange = langPrefs.getString(
                                "msg_attnapprovalapproverange",
                                context.getResources().getString(R.string.msg_attnapprovalapproverange));

                        String nameString = "%@";
                        String userName = "<font color='#007AFF'>" + userNameText.getText().toString() + "</font>";

                        String nq = prefs.getString("language", "en");
                        if (nq.equalsIgnoreCase("en")) {
                            userName += "'s";
                        }

                        approveRemark = msgAttnApprovalApproveRange.replaceAll("\\\\n", "\\\n")
                                .replaceFirst(nameString, userName)
                                .replaceFirst(nameString, rangeText);
                    }
                    final String title = langPrefs.getString("approve", getResources()
                            .getString(R.string.approve));
                    final String startDate = fromDate;
                    final String endDate = toDate;
                    // Both answers approve with action "1"; Yes sends SendNotification "true" and
                    // No sends "false".
                    dialog.showConfirmDialog(title, approveRemark, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                        @Override
                        public void onPositive() {
                            // Yes
                            dialog.dismiss();
                            sendApproval("1", "true", startDate, endDate);
                        }

                        @Override
                        public void onCancel2() {
                            // No
                            dialog.dismiss();
                            sendApproval("1", "false", startDate, endDate);
                        }
                    }
                    );
                }
            }
        });
        unapproveButton = rootView.findViewById(R.id.btn_unapprove);
        unapproveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unapprove follows the same self check, single-day or range choice and
                // placeholder filling as approve, with its own messages.
                if (!prefs.getString("userid", "").equalsIgnoreCase(userId)) {
                    String unapproveRemark;
                    String fromDate;
                    String toDate;

                    if (attendanceDetails.get(attendanceDetails.size() - 1).remarkTwo.equalsIgnoreCase(attendanceDetails.get(0).remarkTwo)) {
                        String dayText = attendanceDetails.get(0).remarkTwo;
                        fromDate = attendanceDetails.get(0).remarkTwo;
                        toDate = attendanceDetails.get(0).remarkTwo;

                        String msgAttnApprovalApprove = langPrefs.getString(
                                "msg_attnapprovalunapprove",
                                context.getResources().getString(R.string.msg_attnapprovalunapprove));

                        String nameString = "%@";
                        String userName = "<font color='#007AFF'>" + userNameText.getText().toString() + "</font>";

                        String nq = prefs.getString("language", "en");
                        if (nq.equalsIgnoreCase("en")) {
                            userName += "'s";
                        }

                        unapproveRemark = msgAttnApprovalApprove.replaceAll("\\\\n", "\\\n")
                                .replaceFirst(nameString, userName)
                                .replaceFirst(nameString, dayText);

                    } else {
                        String rangeText = attendanceDetails.get(0).remarkTwo + " - " + attendanceDetails.get(attendanceDetails.size() - 1).remarkTwo;
                        fromDate = attendanceDetails.get(0).remarkTwo;
                        toDate = attendanceDetails.get(attendanceDetails.size() - 1).remarkTwo;

                        String msgAttnApprovalApproveRange = langPrefs.getString(
                                "msg_attnapprovalunapproverange",
                                context.getResources().getString(R.string.msg_attnapprovalunapproverange));

                        String nameString = "%@";
                        String userName = "<font color='#007AFF'>" + userNameText.getText().toString() + "</font>";

                        String nq = prefs.getString("language", "en");
                        if (nq.equalsIgnoreCase("en")) {
                            userName += "'s";
                        }

                        unapproveRemark = msgAttnApprovalApproveRange.replaceAll("\\\\n", "\\\n")
                                .replaceFirst(nameString, userName)
                                .replaceFirst(nameString, rangeText);
                    }
                    final String title = langPrefs.getString("unapprove", context.getResources()
                            .getString(R.string.unapprove));
                    final String startDate = fromDate;
                    final String endDate = toDate;
                    // The notify dialog reports the notification choice as text, which goes
                    // unchanged into SendNotification with action "0".
                    dialog.showNotifyDialog(title, unapproveRemark, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.NotifyListener() {
                                @Override
                                public void onNotifyChanged(String notifyUser) {
                                    dialog.dismiss();
                                    sendApproval("0", notifyUser, startDate, endDate);
                                }
                            }
                    );
                }
            }
        });

        // The search box starts expanded, empty and unfocused, so the keyboard does not open with
        // the screen.
        searchView = rootView.findViewById(R.id.sv_attn);
        searchView.setQuery("", false);
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setFocusable(false);
        // Closing the search undoes it in whichever view is shown.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // isSearching stays on after closing when a filter change set it, because the
                // active filter still narrows the list.
                if (!isFilterChanged) {
                    isSearching = false;
                }
                if (attnLayout.getVisibility() == View.VISIBLE) {
                    isSearchingAttendance = false;
                }
                hasSearchQuery = false;
                // Which list is visible decides isUserListShown before the branches below.
                if (userListView.getVisibility() == View.VISIBLE) {
                    isUserListShown = true;

                } else if (attnLayout.getVisibility() == View.VISIBLE) {
                    isUserListShown = false;
                }

                // On the staff list every case reloads the first page without a name: both lists
                // and the adapter are cleared, the footer removed and listOffset reset to 0.
                if (isUserListShown && !hasFilterTwo && !hasFilterOne) {
                    isSearching = false;

                    allUsers.clear();
                    displayedUsers.clear();

                    userListAdapter.clearUsers();
                    userListAdapter.notifyDataSetChanged();

                    if (loadMoreFooter != null) {
                        userListView.removeFooterView(loadMoreFooter);
                    }
                    listOffset = 0;
                    showProgress(true);
                    loadUserList();
                } else if (isUserListShown && hasFilterTwo) {
                    isSearching = false;

                    allUsers.clear();
                    displayedUsers.clear();

                    userListAdapter.clearUsers();
                    userListAdapter.notifyDataSetChanged();

                    if (loadMoreFooter != null) {
                        userListView.removeFooterView(loadMoreFooter);
                    }
                    listOffset = 0;
                    showProgress(true);
                    loadUserList();
                } else if (isUserListShown && hasFilterOne) {
                    isSearching = false;

                    allUsers.clear();
                    displayedUsers.clear();

                    userListAdapter.clearUsers();
                    userListAdapter.notifyDataSetChanged();

                    if (loadMoreFooter != null) {
                        userListView.removeFooterView(loadMoreFooter);
                    }
                    listOffset = 0;
                    showProgress(true);
                    loadUserList();
                } else {
                    // On the attendance view an empty word brings back every loaded day.
                    filterAttendanceList("");
                }
                // Returning false lets SearchView run its default close handling.
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String search) {
                // Only a non-empty query marks searching; the flags feed swipe refresh and
                // loadUserList.
                if (search.length() > 0) {
                    hasSearchQuery = true;
                    isSearching = true;
                    if (attnLayout.getVisibility() == View.VISIBLE) {
                        isSearchingAttendance = true;
                    }
                }
                // Leading and trailing whitespace is removed, so "  abc  " searches for "abc".
                String sterilized = search.replaceAll("^\\s+", "");
                sterilized = sterilized.replaceAll("\\s+$", "");

                if (userListView.getVisibility() == View.VISIBLE) {
                    isUserListShown = true;

                } else if (attnLayout.getVisibility() == View.VISIBLE) {
                    isUserListShown = false;
                }

                // On the staff list a non-blank query hides the keyboard and reloads from offset 0
                // with searchName sent to the server, while a blank one does nothing. On the
                // attendance view the loaded days are filtered locally.
                if (isUserListShown) {
                    if (search.trim().length() > 0) {
                        InputMethodManager inputManager = (InputMethodManager)
                                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(searchView.getApplicationWindowToken(), 0);
                        searchView.clearFocus();
                        isSearching = true;
                        searchName = sterilized;

                        allUsers.clear();
                        displayedUsers.clear();

                        userListAdapter.clearUsers();
                        userListAdapter.notifyDataSetChanged();

                        if (loadMoreFooter != null) {
                            userListView.removeFooterView(loadMoreFooter);
                        }
                        listOffset = 0;
                        showProgress(true);
                        loadUserList();
                    }
                } else {
                    filterAttendanceList(sterilized);
                }
                // Returning true marks the submit as handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String search) {
                // Returning false leaves text changes to SearchView's default handling; only a
                // submit searches.
                return false;
            }
        });

        if (structureType == 1) {
            dateButton = rootView.findViewById(R.id.btn_attn_date_orgstruc);
        } else {
            dateButton = rootView.findViewById(R.id.btn_attn_date_oldstruc);
        }
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.showDisableableListDialog(dateLabel, dashboardRecords, ClockingRemarkDialog.MODE_DISABLE_ITEMS,
                        new ClockingRemarkDialog.IndexMapper() {
                            @Override
                            public int mapPosition(int listPosition) {
                                dialog.dismiss();
                                selectedFilterIndex = listPosition;
                                int selectedPosition = listPosition;
                                prefs.edit().putInt("selectedposition", selectedPosition).apply();
                                String selectedText;
                                if (selectedPosition == 0) {
                                    selectedText = todayLabel;
                                } else if (selectedPosition == 1) {
                                    selectedText = yesterdayLabel;
                                } else if (selectedPosition == 2) {
                                    selectedText = weekLabel;
                                } else if (selectedPosition == 3) {
                                    selectedText = lastWeekLabel;
                                } else if (selectedPosition == 4) {
                                    selectedText = monthLabel;
                                } else if (selectedPosition == 5) {
                                    selectedText = thisPayrollLabel;
                                } else if (selectedPosition == 6) {
                                    selectedText = lastPayrollLabel;
                                } else {
                                    selectedText = "";
                                }
                                searchView.setQuery("", false);
                                searchView.setIconified(false);
                                searchView.clearFocus();
                                searchView.setFocusable(false);

                                dateButton.setText(selectedText);

                                if (!isSupervisorMode || isSupervisorMode && !isUserListShown && isMainActivity) {
                                    loadAttendanceRecords();
                                }

                                return selectedPosition;
                            }
                        });
            }
        });

        if (structureType == 1) {
            orgStructureLabel = langPrefs.getString("orgstructure", getResources()
                    .getString(R.string.orgstructure));

            // The org-structure button opens the division tree over the staff list.
            orgStructureButton = rootView.findViewById(R.id.btn_attn_orgstructure);
            orgStructureButton.setText(orgStructureLabel);
            orgStructureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    prefs.edit().putBoolean("isaccesscontrol", true).apply();
                    prefs.edit().putBoolean("isStaffContactViewChild", false).apply();
                    prefs.edit().putBoolean("isgroupsupvclocking", false).apply();
                    prefs.edit().putBoolean("isclockingremark", false).apply();
                    prefs.edit().putBoolean("isfromstaffcontact", false).apply();
                    prefs.edit().putBoolean("ismonitoring", false).apply();

                    if (isMainActivity) {
                        ((MainActivity) getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_back);
                    }

                    orgStructureLayout.setVisibility(View.VISIBLE);
                    orgStructureHeaderLayout.setVisibility(View.INVISIBLE);
                    userListView.setVisibility(View.INVISIBLE);

                    // The first open builds the tree, whose callback fills fiveFieldEntries and
                    // drives the progress indicator; later opens reuse it and re-check the ids
                    // last confirmed.
                    if (fiveFieldEntries.isEmpty()) {
                        isDivisionFiltering = false;
                        divisionTree = new DivisionTreeController(
                                context,
                                getActivity(),
                                orgContainer,
                                new DivisionTreeController.DivisionCallback() {
                                    @Override
                                    public void onDivisionsLoaded(ArrayList<FiveFieldEntry> entries) {
                                        fiveFieldEntries = entries;
                                    }

                                    @Override
                                    public void onLoadingChanged(Boolean status) {
                                        if (status)
                                            showProgress(true);
                                        else
                                            showProgress(false);
                                    }
                                }
                        );
                    } else {
                        divisionTree.setCheckedIds(divisionIds);
                    }
                }
            });

            orgContainer = orgStructureLayout.findViewById(R.id.container);
            Button orgStructureSelectButton = orgStructureLayout.findViewById(R.id.btn_orgstruc_select);
            orgStructureSelectButton.setText(langPrefs.getString("select", getResources()
                    .getString(R.string.btn_select)));
            // Turns the checked nodes into the division filter, the button label and
            // divisionRights, then reloads the staff list from offset 0 and returns from the tree
            // to the list.
            orgStructureSelectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrgNode heighestLevelOrgNode = null;
                    String getAllOrgNames = orgStructureLabel;

                    String ids = "";
                    boolean isHasError = false;
                    selectedNodes = divisionTree.treeView.getSelectedNodes();
                    if (selectedNodes.size() > 0) {
                        isDivisionFiltering = true;
                        divisionIds = new ArrayList<>();
                        // Ids are joined with commas in selection order, and the label is the name
                        // of the node with the lowest getLevel, with ",..." added when more than
                        // one node is checked. Nodes 12 at level 2 and 5 at level 1 give ids
                        // "12,5" and the name of 5 followed by ",...".
                        for (int i = 0; i < selectedNodes.size(); i++) {
                            OrgNode currentOrgNode = selectedNodes.get(i);
                            // A node id of -1 stands for the whole organisation
                            if (currentOrgNode.getId() == -1) {
                                // Picking the whole organisation discards the ids gathered so far
                                // and stops the loop.
                                isHasError = true;
                                getAllOrgNames = orgStructureLabel;
                                ids = "";
                                break;
                            }

                            if (currentOrgNode.getId() != -1) {
                                if (heighestLevelOrgNode == null) {
                                    heighestLevelOrgNode = currentOrgNode;
                                    if (selectedNodes.size() == 1) {
                                        getAllOrgNames = getOrgNameById(String.valueOf(currentOrgNode.getId()));
                                    } else {
                                        getAllOrgNames = getOrgNameById(String.valueOf(currentOrgNode.getId()));
                                        getAllOrgNames += ",...";
                                    }
                                } else {
                                    if (currentOrgNode.getLevel() < heighestLevelOrgNode.getLevel()) {
                                        heighestLevelOrgNode = currentOrgNode;
                                        if (selectedNodes.size() == 1) {
                                            getAllOrgNames = getOrgNameById(String.valueOf(currentOrgNode.getId()));
                                        } else {
                                            getAllOrgNames = getOrgNameById(String.valueOf(currentOrgNode.getId()));
                                            getAllOrgNames += ",...";
                                        }
                                    }
                                }
                            }

                            if (currentOrgNode.getId() != -1) {
                                if (ids.length() > 0) {
                                    ids = ids + ",";
                                }
                                ids = ids + String.valueOf(currentOrgNode.getId());
                                divisionIds.add(String.valueOf(currentOrgNode.getId()));
                            }
                        }
                    } else {
                        divisionIds.clear();
                    }

                    // Whole organisation: the division filter is off and divisionRights falls back
                    // to the role list, or "" without a system role.
                    if (isHasError) {
                        isDivisionFiltering = false;
                        if (prefs.getBoolean("isfulldivisionright", false)) {
                            isFullDivisionRight = true;
                        } else {
                            isFullDivisionRight = prefs.getBoolean("isfulldivisionright", false);
                        }
                        if (prefs.getBoolean("issystemrole", false)) {
                            divisionRights = accessControlCsv;
                        } else {
                            divisionRights = "";
                        }
                    } else {
                        isDivisionFiltering = true;
                        isFullDivisionRight = false;
                        // Nothing checked leaves ids empty, so the role list is sent as
                        // divisionRights.
                        if (ids.isEmpty()) {
                            if (prefs.getBoolean("isfulldivisionright", false)) {
                                isFullDivisionRight = true;
                            } else {
                                isFullDivisionRight = prefs.getBoolean("isfulldivisionright", false);
                            }
                            divisionRights = accessControlCsv;
                        } else {
                            divisionRights = ids;
                        }
                    }

                    orgStructureButton.setText(getAllOrgNames);

                    allUsers.clear();
                    displayedUsers.clear();

                    userListAdapter.clearUsers();
                    userListAdapter.notifyDataSetChanged();

                    if (loadMoreFooter != null) {
                        userListView.removeFooterView(loadMoreFooter);
                    }
                    listOffset = 0;
                    showProgress(true);
                    loadUserList();

                    orgStructureLayout.setVisibility(View.GONE);
                    attnLayout.setVisibility(View.GONE);
                    orgStructureHeaderLayout.setVisibility(View.VISIBLE);
                    userListView.setVisibility(View.VISIBLE);
                    if (isMainActivity) {
                        // The menu icon comes back unless the screen was opened from the roster
                        // overview.
                        if (!RosterOverviewFragment.fromRosterOverview) {
                            ((MainActivity) getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_menu);
                        }
                    }


                    // Search stays on while the button shows a selection rather than its default
                    // label.
                    if (String.valueOf(orgStructureButton.getText()).equalsIgnoreCase(orgStructureLabel)) {
                        isSearching = false;
                        isFilterChanged = false;
                    } else {
                        isSearching = true;
                        isFilterChanged = true;
                    }
                    // Set after every confirmation, including the whole organisation.
                    hasFilterTwo = true;
                }
            });

        } else {//old structure
            // Old structure: three buttons each open a single-choice list of names from the
            // server.
            branchLabel = langPrefs.getString("branch", getResources()
                    .getString(R.string.branch));
            departmentLabel = langPrefs.getString("department", getResources()
                    .getString(R.string.department));
            sectionLabel = langPrefs.getString("section", getResources()
                    .getString(R.string.section));

            this.branchButton = rootView.findViewById(R.id.btn_attn_branch);
            this.branchButton.setText(branchLabel);
            this.branchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button stays disabled until showOptionDialog or the end of the options
                    // request re-enables it. Options are fetched once and reused on later taps.
                    branchButton.setEnabled(false);
                    orgFilterType = branchMode;
                    if (branchOptions == null) {
                        fetchFilterOptions();
                    } else {
                        showOptionDialog(branchLabel, branchOptions);
                    }
                }
            });

            this.deptButton = rootView.findViewById(R.id.btn_attn_dept);
            this.deptButton.setText(departmentLabel);
            this.deptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same flow as the branch button, for departments.
                    deptButton.setEnabled(false);
                    orgFilterType = departmentMode;
                    if (departmentOptions == null) {
                        fetchFilterOptions();
                    } else {
                        showOptionDialog(departmentLabel, departmentOptions);
                    }
                }
            });

            this.sectionButton = rootView.findViewById(R.id.btn_attn_section);
            this.sectionButton.setText(sectionLabel);
            this.sectionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sectionButton.setEnabled(false);
                    orgFilterType = sectionMode;
                    if (sectionOptions == null) {
                        fetchFilterOptions();
                    } else {
                        showOptionDialog(sectionLabel, sectionOptions);
                    }
                }
            });
        }

        // In supervisor mode on MainActivity this button returns to the full staff list; elsewhere
        // it opens the date-range list.
        filterButton = rootView.findViewById(R.id.btn_attn_filter);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSupervisorMode && isMainActivity) {
                    isUserListShown = true;
                    userListView.setVisibility(View.VISIBLE);
                    attnLayout.setVisibility(View.GONE);
                    searchView.setQuery("", false);
                    searchView.setIconified(false);
                    searchView.clearFocus();
                    searchView.setFocusable(false);
                    hasSearchQuery = false;
                    // An empty word keeps every loaded staff member whose division passes the
                    // division filter.
                    filterUserList(allMode, "");
                    return;
                }
                dialog.showDisableableListDialog(dateLabel, dashboardRecords, ClockingRemarkDialog.MODE_DISABLE_ITEMS,
                        new ClockingRemarkDialog.IndexMapper() {
                            @Override
                            public int mapPosition(int listPosition) {
                                dialog.dismiss();
                                selectedFilterIndex = listPosition;
                                int selectedPosition = listPosition;
                                prefs.edit().putInt("selectedposition", selectedPosition).apply();
                                String selectedText;
                                if (selectedPosition == 0) {
                                    selectedText = todayLabel;
                                } else if (selectedPosition == 1) {
                                    selectedText = yesterdayLabel;
                                } else if (selectedPosition == 2) {
                                    selectedText = weekLabel;
                                } else if (selectedPosition == 3) {
                                    selectedText = lastWeekLabel;
                                } else if (selectedPosition == 4) {
                                    selectedText = monthLabel;
                                } else if (selectedPosition == 5) {
                                    selectedText = thisPayrollLabel;
                                } else if (selectedPosition == 6) {
                                    selectedText = lastPayrollLabel;
                                } else {
                                    selectedText = "";
                                }
                                searchView.setQuery("", false);
                                searchView.setIconified(false);
                                searchView.clearFocus();
                                searchView.setFocusable(false);

                                filterButton.setText(selectedText);
                                // Labels longer than 15 characters shrink the button text to 16
                                // sp; unit 2 is TypedValue.COMPLEX_UNIT_SP.
                                int lengthOfDate = selectedText.length();
                                if (lengthOfDate > 15) {
                                    filterButton.setTextSize(2, 16);
                                }
                                // This list reloads attendance on every pick, whatever view is
                                // shown.
                                loadAttendanceRecords();
                                // The dialog gets the label length back, not the position.
                                return lengthOfDate;
                            }
                        });
            }
        });

        if (structureType == 1) {
            dateButton = rootView.findViewById(R.id.btn_attn_date_orgstruc);
        } else {
            dateButton = rootView.findViewById(R.id.btn_attn_date_oldstruc);
        }

        // A view keeps only its last click listener, so this is the one that runs on tap; besides
        // the pick handling it also rebuilds the staff list adapter.
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.showDisableableListDialog(dateLabel, dashboardRecords, ClockingRemarkDialog.MODE_DISABLE_ITEMS,
                        new ClockingRemarkDialog.IndexMapper() {
                            @Override
                            public int mapPosition(int listPosition) {
                                dialog.dismiss();
                                selectedFilterIndex = listPosition;
                                int selectedPosition = listPosition;
                                prefs.edit().putInt("selectedposition", selectedPosition).apply();
                                String selectedText;
                                if (selectedPosition == 0) {
                                    selectedText = todayLabel;
                                } else if (selectedPosition == 1) {
                                    selectedText = yesterdayLabel;
                                } else if (selectedPosition == 2) {
                                    selectedText = weekLabel;
                                } else if (selectedPosition == 3) {
                                    selectedText = lastWeekLabel;
                                } else if (selectedPosition == 4) {
                                    selectedText = monthLabel;
                                } else if (selectedPosition == 5) {
                                    selectedText = thisPayrollLabel;
                                } else if (selectedPosition == 6) {
                                    selectedText = lastPayrollLabel;
                                } else {
                                    selectedText = "";
                                }

                                // The staff list adapter is rebuilt so its rows receive the newly
                                // chosen index.
                                userListAdapter = new UserListAttnAdapter(context, displayedUsers, isRtl, AttendanceFragment.this, selectedFilterIndex,
                                        startDate, showApprovalActions);
                                userListView.setAdapter(userListAdapter);
                                userListAdapter.notifyDataSetChanged();

                                searchView.setQuery("", false);
                                searchView.setIconified(false);
                                searchView.clearFocus();
                                searchView.setFocusable(false);

                                String temp = String.valueOf(selectedText);
                                dateButton.setText(temp);

                                if (!isSupervisorMode || isSupervisorMode && !isUserListShown && isMainActivity) {
                                    loadAttendanceRecords();
                                }
                                return selectedPosition;
                            }
                        });
            }
        });

        fabAttendance = rootView.findViewById(R.id.fab_attendance);
        // The floating button switches from the staff list to the signed-in user's own attendance
        // and hides itself and the filter button.
        fabAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabAttendance.setVisibility(View.GONE);
                if (isMainActivity) {
                    ((MainActivity) getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_back);
                }
                isUserListShown = false;
                userListView.setVisibility(View.INVISIBLE);
                attnLayout.setVisibility(View.VISIBLE);
                filterButton.setVisibility(View.GONE);
                userId = prefs.getString("userid", "123");
                loadAttendanceRecords();
                searchView.setQuery("", false);
                searchView.setIconified(false);
                searchView.clearFocus();
                searchView.setFocusable(false);
                hasSearchQuery = false;
            }
        });

        swipeRefresh = this.rootView.findViewById(R.id.userlist_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads whichever view is visible: the staff list from offset 0,
                // and the attendance either through fetchApprovalStatus in approval mode or
                // through loadAttendanceRecords.
                swipeRefresh.setRefreshing(true);

                if (userListView.getVisibility() == View.VISIBLE) {
                    allUsers = new ArrayList<>();
                    displayedUsers = new ArrayList<>();

                    userListAdapter.clearUsers();
                    userListAdapter.notifyDataSetChanged();

                    if (loadMoreFooter != null) {
                        userListView.removeFooterView(loadMoreFooter);
                    }
                    listOffset = 0;
                    showProgress(true);
                    loadUserList();
                }

                if (attnLayout.getVisibility() == View.VISIBLE) {
                    if (isApprovalMode) {
                        fetchApprovalStatus(serverDate);
                    } else {
                        loadAttendanceRecords();
                    }
                }
                // The spinner is turned off as soon as the requests are sent; showProgress covers
                // the wait.
                swipeRefresh.setRefreshing(false);
            }
        });
        attnListView = rootView.findViewById(R.id.elv_attn);
        attnListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Swipe refresh is allowed only while the list is scrolled to its very top and no
                // search narrows it.
                boolean enable = false;
                if (attnListView != null && attnListView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = attnListView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = attnListView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;

                    if (isSearching) {
                        if (userListView.getVisibility() == View.VISIBLE) {
                            enable = false;
                        }
                    }

                    // On the attendance view the flag is recomputed from the scroll position; a
                    // top row offset of 0 or more at the first item counts as the top.
                    if (attnLayout.getVisibility() == View.VISIBLE) {
                        if (isSearchingAttendance) {
                            enable = false;
                        } else {
                            int topRowVerticalPosition =
                                    (attnListView == null || attnListView.getChildCount() == 0) ?
                                            0 : attnListView.getChildAt(0).getTop();
                            enable = ((firstVisibleItem == 0) && (topRowVerticalPosition >= 0));
                        }
                    }
                }
                // With no rows, enable stays false and swipe refresh is off.
                swipeRefresh.setEnabled(enable);
            }
        });

        attnListView.setGroupIndicator(null);
        // Keeps one day open at a time: opening another group collapses the last one, and the
        // adapter is told which group is open.
        attnListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != expandedGroup) {
                    attnListView.collapseGroup(expandedGroup);
                }
                expandedGroup = groupPosition;
                attendanceAdapter.setExpandedGroup(groupPosition);
                String test1 = String.valueOf(expandedGroup);
                String test2 = String.valueOf(groupPosition);
            }
        });

        userListView = rootView.findViewById(R.id.lv_userlist);
        userListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastItem, totalItem;
            private int currentState;

            // Load the next page of 150 users once scrolling stops at the end of the list
            private void loadMoreIfAtEnd() {
                // lastItem equals totalItem when the last row, counting the footer, is on screen.
                // With the list idle and more pages possible, the offset grows by 150, giving 0,
                // 150, 300, and the next page is requested.
                if (lastItem == totalItem && currentState == SCROLL_STATE_IDLE && !isAllLoaded) {
                    listOffset = listOffset + 150;
                    loadUserList();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Checks on every scroll state change, so stopping at the bottom triggers the
                // load.
                currentState = i;
                loadMoreIfAtEnd();
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean enable = false;
                if (userListView != null && userListView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = userListView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = userListView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;

                    if (isSearching) {
                        if (userListView.getVisibility() == View.VISIBLE) {
                            enable = false;
                        }
                    }

                    if (attnLayout.getVisibility() == View.VISIBLE) {
                        if (isSearchingAttendance) {
                            enable = false;
                        } else {
                            enable = firstItemVisible && topOfFirstItemVisible;
                        }
                    }
                    // lastItem and totalItem are updated only while the list has rows.
                    lastItem = firstVisibleItem + visibleItemCount;
                    totalItem = totalItemCount;
                }
                // A search on the staff list keeps swipe refresh off regardless of position.
                if (isSearching) {
                    swipeRefresh.setEnabled(false);
                } else {
                    swipeRefresh.setEnabled(enable);
                }
            }
        });
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                if (view == loadMoreFooter) return; // the loading row below the staff holds no one
                // A tap opens that person's attendance on the same screen: the staff list is
                // hidden, the person header shown and the date box and approval buttons hidden.
                isApprovalDetail = false;
                searchBarLayout.setVisibility(View.VISIBLE);
                if (isMainActivity) {
                    ((MainActivity) getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_back);
                }
                isUserListShown = false;
                userListView.setVisibility(View.INVISIBLE);
                attnLayout.setVisibility(View.VISIBLE);
                userInfoLayout.setVisibility(View.VISIBLE);

                dateHeaderLayout.setVisibility(View.GONE);
                filterButton.setVisibility(View.GONE);
                fabAttendance.setVisibility(View.GONE);
                orgStructureHeaderLayout.setVisibility(View.GONE);
                dateSelectionLayout.setVisibility(View.GONE);
                dateLayout.setVisibility(View.GONE);

                // From the roster overview the period label is greyed with the disabled calendar
                // icon.
                if (!RosterOverviewFragment.fromRosterOverview) {
                    payrollCycleText.setEnabled(true);
                    payrollCycleText.setTextColor(Color.parseColor("#007AFF"));
                    payrollIcon.setImageResource(R.drawable.icn_attn_calendar);
                } else {
                    payrollCycleText.setTextColor(getActivity().getResources().getColor(R.color.text_grey_light));
                    payrollIcon.setImageResource(R.drawable.icn_attn_calendar_disable);
                }
                approvalButtonLayout.setVisibility(View.GONE);
                // An empty adapter clears the previous person's days while the new request runs.
                attendanceAdapter = new AttendanceListAdapter(getActivity(), new ArrayList<EmployeeReport>(), false, isSelf, showApprovalActions, canApprove);
                attnListView.setAdapter(attendanceAdapter);
                attendanceAdapter.notifyDataSetChanged();

                // pos indexes displayedUsers, the list the staff adapter is built on in
                // loadUserList.
                StaffItem user = displayedUsers.get(pos);
                userId = user.userId;
                selectedUserUid = user.userUid;
                final String userUid = user.userUid;
                userNameText.setText(user.name);
                // Tapping the name opens the staff contact dialog for that UserUID.
                userNameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StaffContactDialog dialog = new StaffContactDialog(getActivity(), userUid);
                        dialog.init();
                    }
                });
                userDepartmentText.setText(user.divisionName);
                // An empty division name hides the division row.
                if (user.divisionName.equalsIgnoreCase("")) {
                    divisionLayout.setVisibility(View.GONE);
                    userDepartmentText.setVisibility(View.GONE);
                } else {
                    divisionLayout.setVisibility(View.VISIBLE);
                    userDepartmentText.setVisibility(View.VISIBLE);
                }

                int payCycle = Integer.parseInt(prefs.getString("payCycle", "1"));

                String dateToday;
                // The period label follows selectedFilterIndex in the initDates order.
                if (selectedFilterIndex == 0) {
                    dateToday = todayLabel;
                } else if (selectedFilterIndex == 1) {
                    dateToday = yesterdayLabel;
                } else if (selectedFilterIndex == 2) {
                    dateToday = weekLabel;
                } else if (selectedFilterIndex == 3) {
                    dateToday = lastWeekLabel;
                } else if (selectedFilterIndex == 4) {
                    dateToday = monthLabel;
                } else if (selectedFilterIndex == 5) {
                    dateToday = thisPayrollLabel;
                } else if (selectedFilterIndex == 6) {
                    dateToday = lastPayrollLabel;
                } else {
                    dateToday = "";
                }
                // The label is left unchanged when opened from the roster overview or the
                // dashboard.
                if (!RosterOverviewFragment.fromRosterOverview && !UserDashboardFragment.attendanceOpened) {
                    payrollCycleText.setText(dateToday);
                }

                Boolean enable;
                // The photo loads only with WRITE_EXTERNAL_STORAGE granted and a non-empty photo
                // value; otherwise the default image stays and the spinner hides.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    enable = false;
                } else {
                    enable = true;
                }
                ImageLoader3 imageLoader = new ImageLoader3(context);
                StaffItem h1 = new StaffItem();
                h1.photo = user.photo;
                h1.gender = user.gender;
                Bitmap defaultImage = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.default_nophoto)).getBitmap();

                userPhoto.setImageBitmap(defaultImage);
                userPhotoProgress.setVisibility(View.VISIBLE);
                if (h1.photo.equals("") || !enable) {
                    userPhoto.setImageBitmap(defaultImage);
                    userPhotoProgress.setVisibility(View.GONE);
                } else {
                    if (enable) {
                        imageLoader.display(h1.photo, h1.gender, userPhoto, userPhotoProgress, -1);
                    }
                }

                // isSelf compares the staff UserUID with the stored companyuserid.
                if (user.userUid.equalsIgnoreCase(prefs.getString("companyuserid", ""))) {
                    isSelf = true;
                } else {
                    isSelf = false;
                }

                String language = prefs.getString("language", "en");

                loadAttendanceRecords();
                searchView.setQuery("", false);
                searchView.setIconified(false);
                searchView.clearFocus();
                searchView.setFocusable(false);
                hasSearchQuery = false;

                // A staff tap always leaves approval mode.
                isApprovalMode = false;
                String u = user.userId + " - " + user.name;
            }
        });

        emptyListLayout = rootView.findViewById(R.id.ll_emptylist);
        TextView noListingText = rootView.findViewById(R.id.tv_nolisting);
        noListingText.setText(langPrefs.getString("msg_emptyattn", getResources()
                .getString(R.string.noattendance_msg)));
        noResultLayout = rootView.findViewById(R.id.ll_noresultfound);
        TextView noResultFoundText = rootView.findViewById(R.id.tv_noresultfound);
        noResultFoundText.setText(langPrefs.getString("noresultsfound", getResources()
                .getString(R.string.noresultsfound)));
    }

    // Load paginated list of staff users (150 per page), optionally filtered by org/search
    private void loadUserList() {
        // The list is disabled during the request and enabled again once onResponse has run.
        userListView.setEnabled(false);
        String accessControlValue;
        // Old structure or no system role sends empty DivisionRights; otherwise the current
        // divisionRights go out.
        if (Integer.parseInt(prefs.getString("IsNewStructure", "1")) == 0 || !prefs.getBoolean("issystemrole", false)) {
            accessControlValue = "";
        } else {
            accessControlValue = divisionRights;
        }

        JSONObject jsonObj = new JSONObject();
        try {

            jsonObj.put("Username", prefs.getString("username", ""));
            jsonObj.put("MD5Password", prefs.getString("password", ""));
            jsonObj.put("Method", "1");
            jsonObj.put("FullRight", isFullDivisionRight);
            jsonObj.put("DivisionRights", accessControlValue);

            // SearchByName carries searchName only while isSearching is true.
            if (isSearching) {
                jsonObj.put("SearchByName", searchName);
            } else {
                jsonObj.put("SearchByName", "");
            }

            jsonObj.put("SelectedUserUID", "");
            jsonObj.put("SortUserListing", "1");

            // Pages are 150 users, starting at listOffset.
            jsonObj.put("Limit", "150");
            jsonObj.put("Offset", listOffset);

            String link1 = jsonObj.toString();
            String text1 = "link = " + link1;

            String jsonObjectData = link1.toString();
            if (jsonObjectData.length() > 4000) {
                String text = "sb.length = " + jsonObjectData.length();
                int chunkCount = jsonObjectData.length() / 4000;     // integer division
                for (int i = 0; i <= chunkCount; i++) {
                    int max = 4000 * (i + 1);
                    if (max >= jsonObjectData.length()) {
                        jsonObjectData.substring(4000 * i);
                    } else {
                        jsonObjectData.substring(4000 * i, max);
                    }
                }
            } else {
                jsonObjectData.toString();
            }

            serverConnector.sendRequest(link1, "AttendanceV2/GetUserList", new ServerConnector.ResponseListener() {
                // The flag lets this listener handle only its first response; a later onResponse
                // call on the same listener is ignored.
                boolean isAlreadyExecuted = false;

                @Override
                public void onResponse(String response) {
                    try {
                        if (!isAlreadyExecuted) {
                            // Element 1 of the response array holds the user rows.
                            JSONArray jArrData = new JSONArray(response).getJSONArray(1);
                            for (int i = 0; i < jArrData.length(); i++) {
                                JSONObject jub = jArrData.getJSONObject(i);
                                StaffItem st = new StaffItem();

                                // A row without userid, empty or "null", marks the list as fully
                                // loaded and removes the footer instead of being added.
                                if (!jub.getString("userid").equalsIgnoreCase("") && !jub.getString("userid").equalsIgnoreCase("null")) {

                                    st.employeeId = jub.getString("employeeID");
                                    st.userUid = jub.getString("UserUID");
                                    st.userId = jub.getString("userid");
                                    st.name = jub.getString("name");
                                    st.divisionId = jub.getString("DivisionID");
                                    // translateLabel localizes the last clocking column, and
                                    // DefineInOut is appended when the label is real.
                                    st.lastClockinLabel = clockingHelper.translateLabel(jub.getString("LastClockinColumn"));
                                    if (!st.lastClockinLabel.equalsIgnoreCase("null") && !st.lastClockinLabel.isEmpty()) {
                                        st.lastClockinLabel = st.lastClockinLabel + " " + jub.getString("DefineInOut");
                                    }

                                    st.lastClockinValue = jub.getString("LastClockinValue");
                                    if (!st.lastClockinValue.equalsIgnoreCase("null") && !st.lastClockinValue.isEmpty()) {
                                        // The last clock-in is formatted with formatTime's time
                                        // and its optional second part.
                                        String[] timeArray = dateFormatter.formatTime(jub.getString("LastClockinValue"), "HH:mm", false);
                                        st.lastClockinValue = timeArray[0];
                                        if (!timeArray[1].isEmpty()) {
                                            st.lastClockinValue = st.lastClockinValue + " " + timeArray[1];
                                        }
                                    }

                                    st.isLastClockinShort = jub.getBoolean("IsLastClockinShort");

                                    jub.getBoolean("IsEmptyAttendance");

                                    st.gender = jub.getString("Gender");
                                    st.divisionName = jub.getString("DivisionName");
                                    st.photo = jub.getString("Photo");
                                    st.leaveType = jub.getString("LeaveType");

                                    // The signed-in user's own row is also collected in ownUsers.
                                    if (st.userId.equals(prefs.getString("userid", "123"))) {
                                        ownUsers.add(st);
                                    }

                                    // With scMode 1 and DivisionID 0 only the signed-in user's own
                                    // row is listed; any other combination lists every row.
                                    if (scMode == 1) {
                                        if (divisionId == 0) {
                                            if (st.userId.equals(prefs.getString("userid", "123"))) {
                                                allUsers.add(st);
                                                displayedUsers.add(st);
                                            }
                                        } else {
                                            allUsers.add(st);
                                            displayedUsers.add(st);
                                        }
                                    } else {
                                        allUsers.add(st);
                                        displayedUsers.add(st);
                                    }

                                    isAllLoaded = false;

                                    showProgress(false);

                                    isLoadingMore = false;

                                    if (loadMoreFooter != null) {
                                        userListView.removeFooterView(loadMoreFooter);
                                    }
                                    // After removing the previous footer a new loading footer is
                                    // inflated and appended for each added row, so one footer
                                    // stays under the list.
                                    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
                                            Context.LAYOUT_INFLATER_SERVICE);
                                    loadMoreFooter = layoutInflater.inflate(R.layout.staff_loadmore_footer, null, false);

                                    //init widget inside the footer xml
                                    footerProgress = loadMoreFooter.findViewById(R.id.pbfooter_staff);
                                    footerProgress.setVisibility(View.VISIBLE);
                                    footerTitle = loadMoreFooter.findViewById(R.id.tv_staff_pbtitlefooter);
                                    footerTitle.setText(loadingLabel);

                                    userListView.addFooterView(loadMoreFooter);

                                    // The adapter is created on the first page and updated with
                                    // setUsers on later pages.
                                    if (userListView.getAdapter() == null) {
                                        userListAdapter = new UserListAttnAdapter(context, displayedUsers, isRtl, AttendanceFragment.this, selectedFilterIndex,
                                                startDate, showApprovalActions);
                                        userListView.setAdapter(userListAdapter);
                                        userListAdapter.notifyDataSetChanged();
                                    } else {
                                        userListAdapter.setUsers(displayedUsers);
                                        userListAdapter.notifyDataSetChanged();
                                    }
                                    userListView.invalidateViews();

                                } else {
                                    isAllLoaded = true;

                                    if (loadMoreFooter != null) {
                                        userListView.removeFooterView(loadMoreFooter);
                                    }
                                    showProgress(false);

                                    isLoadingMore = false;
                                }
                            }
                            // A page shorter than 150 rows is the last: 37 rows end paging, while
                            // exactly 150 leaves isAllLoaded false so the scroll listener can ask
                            // for more.
                            if (jArrData.length() < 150) {
                                isAllLoaded = true;

                                showProgress(false);

                                if (loadMoreFooter != null) {
                                    userListView.removeFooterView(loadMoreFooter);
                                }
                            }

                            // With no users the no-result message replaces the list.
                            if (displayedUsers.size() == 0) {
                                noResultLayout.setVisibility(View.VISIBLE);
                                userListView.setVisibility(View.GONE);
                            } else {
                                noResultLayout.setVisibility(View.GONE);
                                userListView.setVisibility(View.VISIBLE);
                            }
                            isAlreadyExecuted = true;
                        }
                    } catch (JSONException e) {
                        String msg = e.getMessage();

                        showProgress(false);
                    }
                    userListView.setEnabled(true);
                }

                @Override
                public void onError(String errorMsg) {
                    // The fixed name makes handleError offer a retry of loadUserList.
                    handleError(errorMsg, "AttendanceV2/GetUserList");
                }

                @Override
                public void onCancel() {
                    showProgress(false);
                }
            });
        } catch (JSONException e) {
            String msg = e.getLocalizedMessage();
        }
    }

    /**
     * Filters the loaded days in memory by a case-insensitive match of the word in the weekday
     * name, the date text or the day type; "" keeps every day.
     */
    private void filterAttendanceList(String searchWord) {
        ArrayList<EmployeeReport> filteredAttendanceDetail = new ArrayList<>();
        for (int i = 0; i < attendanceDetails.size(); i++) {
            EmployeeReport die = attendanceDetails.get(i);

            boolean isMatch;
            if (!die.remarkOne.toLowerCase().contains(searchWord.toLowerCase())
                    && !die.remarkTwo.toLowerCase().contains(searchWord.toLowerCase())
                    && !die.remarkThree.toLowerCase().contains(searchWord.toLowerCase())
                    ) {
                isMatch = false;
            } else {
                isMatch = true;
            }

            if (isMatch) {
                filteredAttendanceDetail.add(die);
            }
        }
        // The adapter is rebuilt over the matches with isApprovalDetail as its third argument.
        attendanceAdapter = new AttendanceListAdapter(getActivity(), filteredAttendanceDetail, isApprovalDetail, isSelf,
                showApprovalActions, canApprove);
        attnListView.setAdapter(attendanceAdapter);
        attendanceAdapter.notifyDataSetChanged();

        String filteredStr = searchWord + " | " + filteredAttendanceDetail.size();
        // The no-result message is not shown while the empty-period message is, so an empty period
        // keeps its own message.
        if (emptyListLayout.getVisibility() != View.VISIBLE) {
            if (filteredAttendanceDetail.size() == 0) {
                noResultLayout.setVisibility(View.VISIBLE);
                attnListView.setVisibility(View.GONE);
            } else {
                noResultLayout.setVisibility(View.GONE);
                attnListView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Filters allUsers in memory. allMode matches the word against names. branchMode,
     * departmentMode and sectionMode keep staff whose branch, department or section equals the
     * word, and that filter's own label as the word means all.
     */
    private void filterUserList(int orgType, String searchWord) {

        String branchSearchFilter = "|" + searchWord + "|";

        userListView.setVisibility(View.VISIBLE);
        filteredStaff = new ArrayList<>();
        ArrayList<StaffItem> tempList = new ArrayList<StaffItem>();
        for (int i = 0; i < allUsers.size(); i++) {
            StaffItem st = allUsers.get(i);
            boolean added = true;

            String userDivision = st.divisionId + " - " + String.valueOf(orgType);
            String fe = String.valueOf(divisionIds.size());

            // allMode: a staff member is kept when the name contains the word, ignoring case; with
            // specific divisions selected the division id must also be in divisionIds. These rows
            // are added here and added is cleared, so the shared checks below are skipped.
            if (orgType == allMode) {
                if (searchWord.trim().isEmpty() || st.userId.contains(searchWord) || st.name.toLowerCase(Locale.getDefault()).contains(searchWord.toLowerCase(Locale.getDefault()))) {
                    if (st.name.toLowerCase(Locale.getDefault()).contains(searchWord.toLowerCase(Locale.getDefault()))) {
                        if (isDivisionFiltering) {
                            if (divisionIds.size() == 0) {
                                tempList.add(st);
                                filteredStaff.add(st);
                            } else {
                                if (!divisionIds.contains(st.divisionId)) {
                                    continue;
                                }
                                tempList.add(st);
                                filteredStaff.add(st);
                            }
                        } else {
                            tempList.add(st);
                            filteredStaff.add(st);
                        }
                    }
                }
                added = false;

            } else if (orgType == branchMode) {
                // The filter's own label as the word means all; otherwise the staff field must
                // equal the word, ignoring case.
                if (!searchWord.equalsIgnoreCase(branchLabel) && !st.branch.equalsIgnoreCase(searchWord)) {
                    added = false;
                }

            } else if (orgType == departmentMode) {
                if (!searchWord.equalsIgnoreCase(departmentLabel) && !st.department.equalsIgnoreCase(searchWord)) {
                    added = false;
                }

            } else if (orgType == sectionMode) {
                if (!searchWord.equalsIgnoreCase(sectionLabel) && !st.section.equalsIgnoreCase(searchWord)) {
                    added = false;
                }
            } else if (orgType == nameSearchMode && (searchWord.trim().isEmpty() || divisionIds.contains(st.divisionId))) {
                // The current search text, trimmed, must appear in the name or the staff id.
                if (hasSearchQuery) {
                    String sterilizedQuery = searchView.getQuery().toString().replaceAll("^\\s+", "");
                    sterilizedQuery = sterilizedQuery.replaceAll("\\s+$", "");
                    if (!sterilizedQuery.isEmpty() && !st.name.toLowerCase(Locale.getDefault()).contains(sterilizedQuery.toLowerCase(Locale.getDefault())) && !st.userId.contains(sterilizedQuery)) {
                        continue;
                    }
                }
            } else {
                added = false;
            }

            if (added) {
                // Rows that passed an org check must still match the current search text in name
                // or staff id.
                if (hasSearchQuery) {
                    String sterilizedQuery = searchView.getQuery().toString().replaceAll("^\\s+", "");
                    sterilizedQuery = sterilizedQuery.replaceAll("\\s+$", "");

                    // if search query is part of the user's name or user's staff ID
                    if (!st.name.toLowerCase(Locale.getDefault()).contains(sterilizedQuery.toLowerCase(Locale.getDefault())) && !st.userId.contains(sterilizedQuery)) {
                        continue;
                    }
                }

                // Each active old-structure filter must match the text on its button, so the
                // filters combine.
                if ((!branchFiltered || st.branch.equalsIgnoreCase(branchButton.getText().toString()))
                        && (!departmentFiltered || st.department.equalsIgnoreCase(deptButton.getText().toString()))
                        && (!sectionFiltered || st.section.equalsIgnoreCase(sectionButton.getText().toString()))) {
                    tempList.add(st);
                    filteredStaff.add(st);
                }
            }
        }
        // The adapter is built over tempList, not displayedUsers.
        userListAdapter = new UserListAttnAdapter(context, tempList, isRtl, this, selectedFilterIndex,
                startDate, showApprovalActions);
        userListView.setAdapter(userListAdapter);
        userListAdapter.notifyDataSetChanged();
        if (tempList.size() == 0) {
            noResultLayout.setVisibility(View.VISIBLE);
            userListView.setVisibility(View.GONE);
        } else {
            noResultLayout.setVisibility(View.GONE);
            userListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows or hides the shared loading indicator.
     */
    private void showProgress(boolean show) {
        if (show) {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
        } else {
            loadingIndicator.setVisibility(View.GONE);
            loadingIndicator.hide();
        }
    }

    /**
     * Moves rangeStart to the start of the current pay period for the stored payCycle, 1 weekly, 2
     * monthly, 3 bi-weekly and 4 semi-monthly per the branch comments; only the bi-weekly case
     * also sets rangeEnd.
     */
    private void adjustPayCycleDates() {
        int payCycle = Integer.parseInt(prefs.getString("payCycle", "1"));
        int weekOn = Integer.parseInt(prefs.getString("weekOn", "0"));
        String payStart = prefs.getString("payStart", "");

        int startDay = weekOn + 1;
        if (payCycle == 1) { // Weekly

            // Weekly: steps back one day at a time to the configured week start.
            while (rangeStart.get(Calendar.DAY_OF_WEEK) != startDay) {
                rangeStart.add(Calendar.DAY_OF_MONTH, -1);
            }

        } else if (payCycle == 2) { // Monthly
            // Monthly: the period starts on the 1st.
            rangeStart.set(Calendar.DAY_OF_MONTH, 1);

        } else if (payCycle == 3) { // Bi-Week
            // Bi-weekly periods are anchored on payStart, or on today's device date when payStart
            // is empty; a parse failure leaves bc at the current time.
            Calendar bc = Calendar.getInstance();
            SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String startDate = (payStart.isEmpty()) ? fm.format(new Date()) : payStart;
            try {
                Date sd = fm.parse(startDate);
                bc.setTime(sd);
            } catch (ParseException e) {
                String msg = e.getLocalizedMessage();
            }
            // move the payroll start forward by whole two-week periods
            long diff = Math.round((rangeStart.getTimeInMillis() - bc.getTimeInMillis()) / 1000);
            int divisor = 60 * 60 * 24 * 14; // bi-weekly
            // Whole seconds between anchor and rangeStart, divided by the 1209600 seconds in 14
            // days, give the number of complete periods. For 30 days that is 2592000 seconds and 2
            // periods, so the anchor moves 28 days and the period starts 2 days before the server
            // date.
            long value = (diff / divisor) * 14;

            bc.add(Calendar.DATE, (int) value);

            rangeStart.setTimeInMillis(bc.getTimeInMillis());
            // The period ends 13 days after its start.
            rangeEnd.setTimeInMillis(rangeStart.getTimeInMillis());

            rangeEnd.add(Calendar.DATE, 13);
            // An end after todayCal is replaced by the current time.
            if (rangeEnd.after(todayCal)) {
                rangeEnd = Calendar.getInstance();
            }
        } else if (payCycle == 4) { // Semi-Month
            // Semi-monthly uses the device date in todayCal to choose the half.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String strDate = formatter.format(todayCal.getTime());
            String[] dateString = strDate.split("-");
            int todayDate1 = Integer.parseInt(dateString[2]);

            if (todayDate1 > 15) { // List 16 - End Month
                rangeStart.set(Calendar.DAY_OF_MONTH, 16);
            } else { // List 1 - 15
                rangeStart.set(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    /**
     * Opens a single-choice list for the active old-structure filter, preselecting the current
     * choice, and applies the pick through filterUserList.
     */
    private void showOptionDialog(String title, final String[] options) {
        // The button is re-enabled here, since its click handler disabled it. The preselected row
        // is the one equal to the button text, or 0 when the button shows its own label; when no
        // option equals the text, the previous selectedItemIndex stays.
        if (orgFilterType == branchMode) {
            branchButton.setEnabled(true);
            if (!branchButton.getText().toString().equalsIgnoreCase(branchLabel)) {
                for (int i = 0; i < options.length; i++) {
                    if (branchButton.getText().toString().equalsIgnoreCase(options[i])) {
                        selectedItemIndex = i;
                        break;
                    }
                }
            } else {
                selectedItemIndex = 0;
            }
        } else if (orgFilterType == departmentMode) {
            deptButton.setEnabled(true);
            if (!deptButton.getText().toString().equalsIgnoreCase(departmentLabel)) {
                for (int i = 0; i < options.length; i++) {
                    if (deptButton.getText().toString().equalsIgnoreCase(options[i])) {
                        selectedItemIndex = i;
                        break;
                    }
                }
            } else {
                selectedItemIndex = 0;
            }
        } else if (orgFilterType == sectionMode) {
            sectionButton.setEnabled(true);
            if (!sectionButton.getText().toString().equalsIgnoreCase(sectionLabel)) {
                for (int i = 0; i < options.length; i++) {
                    if (sectionButton.getText().toString().equalsIgnoreCase(options[i])) {
                        selectedItemIndex = i;
                        break;
                    }
                }
            } else {
                selectedItemIndex = 0;
            }
        }
        // The index at opening is saved, so Cancel and back restore it.
        final int d = selectedItemIndex;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // A row tap only records the index; nothing is applied until Select.
        builder.setSingleChoiceItems(options, selectedItemIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedItemIndex = which;
                String test = String.valueOf(which);
            }

        });

        builder.setTitle(title);
        builder.setPositiveButton(selectLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String buttonText = "";
                // performClick runs the filter button first; in supervisor mode on MainActivity
                // that shows the staff list and resets it to all loaded users before this filter
                // is applied.
                filterButton.performClick();

                if (orgFilterType == branchMode) {
                    // Index 0 is allLabel: the filter flag goes off and the button shows its own
                    // label, which filterUserList reads as all.
                    selectedBranch = options[selectedItemIndex];
                    prefs.edit().putString("selectedBranch", selectedBranch).apply();

                    buttonText = (selectedItemIndex == 0) ? branchLabel : selectedBranch;
                    branchFiltered = selectedItemIndex == 0 ? false : true;
                    branchButton.setText(buttonText);

                } else if (orgFilterType == departmentMode) {
                    selectedDepartment = options[selectedItemIndex];
                    prefs.edit().putString("selectedDepartment", selectedDepartment).apply();

                    buttonText = (selectedItemIndex == 0) ? departmentLabel : selectedDepartment;
                    departmentFiltered = selectedItemIndex == 0 ? false : true;
                    deptButton.setText(buttonText);

                } else if (orgFilterType == sectionMode) {
                    selectedSection = options[selectedItemIndex];
                    prefs.edit().putString("selectedSection", selectedSection).apply();

                    buttonText = (selectedItemIndex == 0) ? sectionLabel : selectedSection;
                    sectionFiltered = selectedItemIndex == 0 ? false : true;
                    sectionButton.setText(buttonText);
                }

                // Any active old-structure filter keeps search mode on, so swipe refresh stays
                // off.
                if (branchFiltered || departmentFiltered || sectionFiltered) {
                    isSearching = true;
                    isFilterChanged = true;
                    hasFilterOne = true;
                } else {
                    isSearching = false;
                    isFilterChanged = false;
                    hasFilterOne = false;
                }
                prefs.edit().putString("selectedtext_a", buttonText).apply();
                // The button text becomes the filter word.
                filterUserList(orgFilterType, buttonText);
            }

        });

        builder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedItemIndex = d;
                showProgress(false);
            }

        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                selectedItemIndex = d;
                showProgress(false);
            }
        });

        builder.show();
    }

    /**
     * Switches to the signed-in user's own attendance: hides the supervisor views, fills the
     * header from stored profile prefs and loads records with the Today label shown.
     */
    private void showSelfAttendance() {
        // Leave supervisor mode and hide org-structure UI for self-attendance view
        isSupervisorMode = false;
        isUserListShown = false;

        attnLayout.setVisibility(View.VISIBLE);
        if (structureType == 1) {
            orgStructureHeaderLayout.setVisibility(View.GONE);
        } else {
            oldStructLayout.setVisibility(View.GONE);
        }
        userListView.setVisibility(View.INVISIBLE);
        orgStructureLayout.setVisibility(View.GONE);
        orgStructureHeaderLayout.setVisibility(View.GONE);
        userInfoLayout.setVisibility(View.VISIBLE);
        dateSelectionLayout.setVisibility(View.GONE);
        dateLayout.setVisibility(View.GONE);

        // userId becomes the signed-in user, so the approve handlers treat the view as one's own.
        userId = prefs.getString("userid", "");
        final String companyUserId = prefs.getString("companyuserid", "");
        userNameText.setText(prefs.getString("fullname", ""));
        userNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StaffContactDialog dialog = new StaffContactDialog(getActivity(), companyUserId);
                dialog.init();
            }
        });
        userDepartmentText.setText(prefs.getString("DivisionName", ""));

        payrollIcon.setImageResource(R.drawable.icn_attn_calendar);
        payrollCycleText.setText(todayLabel);
        payrollCycleText.setTextColor(Color.parseColor("#007AFF"));
        payrollCycleText.setEnabled(true);

        // Same photo rule as a staff tap: storage permission and a stored photourl are both
        // needed.
        Boolean enable;
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            enable = false;
        } else {
            enable = true;
        }
        ImageLoader3 imageLoader = new ImageLoader3(context);
        StaffItem h1 = new StaffItem();
        h1.photo = prefs.getString("photourl", "");
        h1.gender = prefs.getString("gender", "");
        ((BitmapDrawable) context.getResources().getDrawable(R.drawable.default_nophoto)).getBitmap();

        Bitmap defaultImage = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.default_nophoto))
                .getBitmap();

        if (h1.photo.equals("") || !enable) {
            userPhoto.setImageBitmap(defaultImage);
            userPhotoProgress.setVisibility(View.GONE);
        } else {
            if (enable) {
                imageLoader.display(h1.photo, h1.gender, userPhoto, userPhotoProgress, -1);
            }
        }

        if (prefs.getString("DivisionName", "").equalsIgnoreCase("")) {
            divisionLayout.setVisibility(View.GONE);
            userDepartmentText.setVisibility(View.GONE);
        } else {
            divisionLayout.setVisibility(View.VISIBLE);
            userDepartmentText.setVisibility(View.VISIBLE);
        }
        // Approval actions turn on here from the enabledattnapproval pref alone.
        isSelf = true;
        if (prefs.getBoolean("enabledattnapproval", false)) {
            showApprovalActions = true;
        }
        loadAttendanceRecords();
    }

    /**
     * Sends an approve ("1") or unapprove ("0") for the given display-format dates, with the
     * Auto_No list from the last fetchAttendance and the notification choice.
     */
    private void sendApproval(final String action, String userNotification, String startDate, String endDate) {
        String autoNosString = "";
        String dateFormat = prefs.getString("date", "0");
        String datePattern;
        // The date pref picks the same pattern remarkTwo was written in, so the dates can be
        // rewritten as yyyy-MM-dd; a parse failure sends empty dates.
        if (dateFormat.equalsIgnoreCase("0"))
            datePattern = "MM/dd/yyyy";
        else if (dateFormat.equalsIgnoreCase("1"))
            datePattern = "dd/MM/yyyy";
        else
            datePattern = "yyyy/MM/dd";

        SimpleDateFormat fm1 = new SimpleDateFormat(datePattern);
        SimpleDateFormat fm2 = new SimpleDateFormat("yyyy-MM-dd");
        String fromDate = "";
        String toDate;
        try {
            Date startingDate = fm1.parse(startDate);
            Date endingDate = fm1.parse(endDate);

            fromDate = fm2.format(startingDate);
            toDate = fm2.format(endingDate);
        } catch (ParseException er) {
            String msg = er.getLocalizedMessage();
            toDate = "";
        }
        // List.toString gives "[a, b]"; removing the brackets leaves "a, b", comma and space
        // separated.
        if (autoNos != null && autoNos.size() > 0) {
            autoNosString = autoNos.toString().replace("[", "").replace("]", "").trim();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Username", username);
            jsonObject.put("MD5Password", md5Password);
            jsonObject.put("AutoNo", autoNosString);
            jsonObject.put("Action", action);
            jsonObject.put("UserUid", selectedUserUid);
            jsonObject.put("StartDate", fromDate);
            jsonObject.put("EndDate", toDate);
            jsonObject.put("SendNotification", userNotification);

            String jsonStr = jsonObject.toString();
            final FragmentActivity f = getActivity();
            f.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(true);
                }
            });

            apiName = "AttendanceV2/ApproveUnapproveAttendance";
            serverConnector.sendRequest(jsonStr, apiName, new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Boolean isSuccess = jsonObject.getBoolean("IsSuccess");
                        // In approval mode a success swaps the controls: after approve the
                        // unapprove button shows if allowed and the approve icon hides, after
                        // unapprove the reverse; the period is then reloaded. Outside approval
                        // mode only the progress is hidden.
                        if (isSuccess) {
                            if (isApprovalMode) {
                                if (action.equalsIgnoreCase("1")) {
                                    if (canUnapprove) {
                                        ((MainActivity) getActivity()).contentOptionButton.setVisibility(View.VISIBLE);
                                        showUnapproveBadge = true;
                                    }
                                    ((MainActivity) getActivity()).contentSubOptionIcon.setVisibility(View.GONE);
                                    showApproveBadge = false;
                                } else {
                                    if (canApprove) {
                                        ((MainActivity) getActivity()).contentSubOptionIcon.setVisibility(View.VISIBLE);
                                        showApproveBadge = true;
                                    }
                                    ((MainActivity) getActivity()).contentOptionButton.setVisibility(View.GONE);
                                    showUnapproveBadge = false;
                                }
                                fetchAttendance(approvalStartDate, approvalEndDate);
                            } else {
                                showProgress(false);
                            }
                        } else {
                            showProgress(false);
                        }

                    } catch (JSONException e) {
                        String msg = e.getLocalizedMessage();
                        f.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showProgress(false);
                            }
                        });
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    // The approve request name is not one handleError retries, so a failure only
                    // hides the progress.
                    handleError(errorMsg, apiName);
                }

                @Override
                public void onCancel() {
                    f.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showProgress(false);
                        }
                    });
                }
            });

        } catch (JSONException e) {
            String msg = e.getLocalizedMessage();
        }
    }

    /**
     * Opens one person's attendance in approval mode: switches MainActivity's title and icons,
     * clears the date box and calls fetchApprovalStatus with "", which loads the approval period
     * and then its days. pos indexes displayedUsers.
     */
    public void showApprovalDetail(int pos) {
        searchBarLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).contentTitleView.setText(langPrefs.getString("attnapproval", getResources()
                .getString(R.string.attnapproval)));
        ((MainActivity) getActivity()).contentOptionButton.setImageResource(R.drawable.icn_editattn_unapprove);
        ((MainActivity) getActivity()).contentSubOptionIcon.setImageResource(R.drawable.icn_editattn_approve);
        if (isMainActivity) {
            ((MainActivity) getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_back);
        }
        isUserListShown = false;
        userListView.setVisibility(View.INVISIBLE);
        attnLayout.setVisibility(View.VISIBLE);
        userInfoLayout.setVisibility(View.VISIBLE);
        dateHeaderLayout.setVisibility(View.GONE);
        filterButton.setVisibility(View.GONE);
        fabAttendance.setVisibility(View.GONE);
        orgStructureHeaderLayout.setVisibility(View.GONE);

        // The period label is informational here: disabled, greyed and showing the pay cycle name.
        payrollCycleText.setEnabled(false);
        approvalButtonLayout.setVisibility(View.GONE);
        isApprovalDetail = true;
        attendanceAdapter = new AttendanceListAdapter(getActivity(), new ArrayList<EmployeeReport>(), true, isSelf, showApprovalActions, canApprove);
        attnListView.setAdapter(attendanceAdapter);
        attendanceAdapter.notifyDataSetChanged();

        StaffItem user = displayedUsers.get(pos);
        userId = user.userId;
        selectedUserUid = user.userUid;
        final String userUid = selectedUserUid;
        userNameText.setText(user.name);
        userNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StaffContactDialog dialog = new StaffContactDialog(getActivity(), userUid);
                dialog.init();
            }
        });
        clockingHistoryLayout.setVisibility(View.GONE);
        userDepartmentText.setText(user.divisionName);
        // The division row is hidden for an empty or "null" name.
        if (user.divisionName.equalsIgnoreCase("") || user.divisionName.equalsIgnoreCase("null")) {
            divisionLayout.setVisibility(View.GONE);
            userDepartmentText.setVisibility(View.GONE);
        } else {
            divisionLayout.setVisibility(View.VISIBLE);
            userDepartmentText.setVisibility(View.VISIBLE);
        }

        payrollIcon.setImageResource(R.drawable.icn_attn_payroll);

        int payCycle = Integer.parseInt(prefs.getString("payCycle", "1"));
        // Pay cycle 1 to 4 shows the weekly, monthly, bi-weekly or semi-monthly label; other
        // values leave the text unchanged.
        if (payCycle == 1) {//weekly
            payrollCycleText.setText(weeklyLabel);
        } else if (payCycle == 2) {//monthly
            payrollCycleText.setText(monthlyLabel);
        } else if (payCycle == 3) {//bi-weekly
            payrollCycleText.setText(biweekLabel);
        } else if (payCycle == 4) {//semi-monthly
            payrollCycleText.setText(semimonthLabel);
        }

        payrollCycleText.setTextColor(getActivity().getResources().getColor(R.color.text_grey_light));
        Boolean enable;
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            enable = false;
        } else {
            enable = true;
        }
        ImageLoader3 imageLoader = new ImageLoader3(context);
        StaffItem h1 = new StaffItem();
        h1.photo = user.photo;
        h1.gender = user.gender;
        Bitmap defaultImage = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.default_nophoto)).getBitmap();

        userPhoto.setImageBitmap(defaultImage);
        userPhotoProgress.setVisibility(View.VISIBLE);
        if (h1.photo.equals("") || !enable) {
            userPhoto.setImageBitmap(defaultImage);
            userPhotoProgress.setVisibility(View.GONE);
        } else {
            if (enable) {
                imageLoader.display(h1.photo, h1.gender, userPhoto, userPhotoProgress, -1);
            }
        }

        String language = prefs.getString("language", "en");

        // Set before the request, so fetchAttendance shows the approval controls and errors retry
        // fetchAttendance.
        isApprovalMode = true;
        selectedDateText.setText("");
        endDateText.setText("");

        dateSelectionLayout.setEnabled(false);
        dateSelectionLayout.setVisibility(View.GONE);
        dateLayout.setVisibility(View.GONE);

        fetchApprovalStatus("");
        searchView.setQuery("", false);
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setFocusable(false);
        hasSearchQuery = false;
    }

    /**
     * Back handling for the host: in supervisor mode on MainActivity, back from a person's
     * attendance or the org tree returns to the staff list and resets the period and approval
     * state; from the staff list, or outside supervisor mode, it leaves through MainActivity.
     */
    public void handleBack() {
        if (isSupervisorMode && isMainActivity) {
            if (attnLayout.getVisibility() != View.VISIBLE && orgStructureLayout.getVisibility() != View.VISIBLE) {
                // From the roster overview back goes through switchScreen; otherwise through
                // MainActivity.handleBack.
                if (RosterOverviewFragment.fromRosterOverview) {
                    ((MainActivity) getActivity()).switchScreen(15, 0);
                } else if (isMainActivity) {
                    ((MainActivity) getActivity()).handleBack();
                }
            } else {
                ((MainActivity) getActivity()).contentTitleView.setText(langPrefs.getString("attendance", getResources()
                        .getString(R.string.attendance)));
                // attnLayout becomes INVISIBLE, which no longer counts as visible, so once the org
                // tree is hidden too the next back tap leaves the screen.
                attnLayout.setVisibility(View.INVISIBLE);
                emptyListLayout.setVisibility(View.GONE);
                noResultLayout.setVisibility(View.GONE);
                if (structureType == 1) {
                    orgStructureLayout.setVisibility(View.GONE);
                    orgStructureHeaderLayout.setVisibility(View.VISIBLE);
                }
                userListView.setVisibility(View.VISIBLE);
                if (!isFilterChanged && !isSearching) {
                    isSearching = false;
                }

                searchBarLayout.setVisibility(View.VISIBLE);
                orgStructureHeaderLayout.setVisibility(View.VISIBLE);
                searchView.setQuery("", false);
                searchView.setIconified(false);
                searchView.clearFocus();
                searchView.setFocusable(false);
                if (isMainActivity && !RosterOverviewFragment.fromRosterOverview) {
                    ((MainActivity) getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_menu);
                }
                // Unless RosterOverviewFragment.fromRosterOverview holds, the filter returns to the default and
                // selectedposition to -1.
                if (!RosterOverviewFragment.fromRosterOverview) {
                    selectedFilterIndex = defaultFilterIndex;
                    prefs.edit().putInt("selectedposition", -1).apply();

                    payrollIcon.setImageResource(R.drawable.icn_attn_calendar);
                    payrollCycleText.setText(todayLabel);
                    payrollCycleText.setTextColor(getActivity().getResources().getColor(R.color.clickable_blue));
                }

                // Header dates return to the server date.
                serverDate = prefs.getString("currentserverdate", "");
                selectedDateText.setText(dateFormatter.getSlashDate(serverDate, "yyyy-MM-dd", false));
                endDateText.setText(dateFormatter.getSlashDate(serverDate, "yyyy-MM-dd", false));
                ((MainActivity) getActivity()).contentOptionButton.setVisibility(View.GONE);
                ((MainActivity) getActivity()).contentSubOptionIcon.setVisibility(View.GONE);

                ((MainActivity) getActivity()).contentOptionButton.setAlpha(1.0f);
                ((MainActivity) getActivity()).contentSubOptionIcon.setAlpha(1.0f);
                // Badges and approval mode are cleared with the MainActivity controls, so
                // onCreateView does not restore them.
                showApproveBadge = false;
                showUnapproveBadge = false;
                isApprovalMode = false;
            }
        } else if (RosterOverviewFragment.fromRosterOverview) {
            ((MainActivity) getActivity()).switchScreen(15, 0);
        } else if (isMainActivity) {
            ((MainActivity) getActivity()).handleBack();
        }
    }

    /**
     * Records whether the host is MainActivity, which decides the casts and supervisor paths used
     * throughout.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            hostActivity = (FragmentActivity) context;
            // The part of toString() before '@' is compared with the MainActivity class name; with
            // Object's default toString that part is the fully qualified class name.
            String activity = hostActivity.toString().split("@")[0];
            if (activity.equalsIgnoreCase("com.pelvedor.timetecandroid.MainActivity")) {
                isMainActivity = true;
            } else {
                isMainActivity = false;
            }
        }
    }

    /**
     * The first call inflates rootView and runs initView; later calls reuse it after detaching it
     * from its previous parent through onDestroyView. It then syncs the date controls, approval
     * badges and adapter with the current flags.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!RosterOverviewFragment.fromRosterOverview && !UserDashboardFragment.attendanceOpened) {
            ((MainActivity) getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_menu);
        }

        // rootView is inflated only when none exists and no days are loaded.
        if (rootView == null && attendanceDetails.isEmpty()) {
            rootView = inflater.inflate(R.layout.fragment_attendance, container, false);
            initView();
        } else {
            userListAdapter = new UserListAttnAdapter(context, displayedUsers, isRtl, AttendanceFragment.this, selectedFilterIndex,
                    startDate, showApprovalActions);
            userListView.setAdapter(userListAdapter);
            userListAdapter.notifyDataSetChanged();
            // onDestroyView removes the cached view from its old parent, since a view that still
            // has a parent cannot be added to another one.
            onDestroyView();
        }

        if (isSupervisorMode && isMainActivity) {
            if (attnLayout.getVisibility() == View.VISIBLE || orgStructureLayout.getVisibility() == View.VISIBLE) {
                ((MainActivity) getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_back);
            }
        }

        // From the roster overview the period cannot be changed.
        if (RosterOverviewFragment.fromRosterOverview) {
            dateButton.setEnabled(false);
            payrollCycleText.setEnabled(false);
        } else {
            dateButton.setEnabled(true);
            payrollCycleText.setEnabled(true);
        }

        String lte = String.valueOf(UserDashboardFragment.attendanceOpened);
        // attachedActivity is captured only here, and only when not opened from the dashboard.
        if (!UserDashboardFragment.attendanceOpened) {
            attachedActivity = getActivity();
            // A static startDate from the roster overview is shown as the period; without one the
            // filter returns to the default.
            if (startDate != null && RosterOverviewFragment.fromRosterOverview) {
                String tempDate = dateFormatter.getSlashDate(startDate, "yyyy-MM-dd", true);
                dateButton.setText(tempDate);
                payrollCycleText.setText(tempDate);
            } else if (startDate == null) {
                selectedFilterIndex = defaultFilterIndex;
                startDate = null;
                endDate = null;
                dateButton.setText(dateLabel);
            }

            // The MainActivity approval controls are restored from the static badge flags.
            if (showApproveBadge) {
                ((MainActivity) getActivity()).contentSubOptionIcon.setVisibility(View.VISIBLE);
            } else {
                ((MainActivity) getActivity()).contentSubOptionIcon.setVisibility(View.GONE);
            }

            if (showUnapproveBadge) {
                ((MainActivity) getActivity()).contentOptionButton.setVisibility(View.VISIBLE);
            } else {
                ((MainActivity) getActivity()).contentOptionButton.setVisibility(View.GONE);
            }
        } else {
            // Opened from the dashboard: the division row follows the stored name and the month
            // label is shown.
            if (prefs.getString("DivisionName", "").equalsIgnoreCase("")) {
                divisionLayout.setVisibility(View.GONE);
                userDepartmentText.setVisibility(View.GONE);
            } else {
                divisionLayout.setVisibility(View.VISIBLE);
                userDepartmentText.setVisibility(View.VISIBLE);
            }

            payrollIcon.setImageResource(R.drawable.icn_attn_calendar);
            payrollCycleText.setText(monthLabel);
            payrollCycleText.setTextColor(getActivity().getResources()
                    .getColor(R.color.clickable_blue));
        }

        // A kept adapter is reattached to the list.
        if (attendanceAdapter != null) {
            attnListView.setAdapter(attendanceAdapter);
            attendanceAdapter.notifyDataSetChanged();
        }

        // selectedposition is reset to -1 on every view creation.
        prefs.edit().putInt("selectedposition", -1).apply();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Detaches the cached rootView from its parent so a later onCreateView can return it.
     */
    @Override
    public void onDestroyView() {
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }

    /**
     * Setup order matters: prefs and helpers first, then views, then labels set on those views,
     * then dates and mode, which use all three.
     */
    public void initView() {
        // The application context is kept for prefs, adapters and resource lookups.
        context = getActivity().getApplicationContext();
        clockingHelper = new ClockingHelper(getActivity());

        initPreferences();
        bindViews((ViewGroup) rootView);
        loadLocalizedStrings();
        initDates();
    }
}
