package com.pelvedor.timetecandroid.fragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import app.adapter.UserCheckAdapter;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.NotificationGuideDialog;
import com.pelvedor.timetecandroid.general.OrganizationTreeLoader;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.FiveFieldEntry;
import com.pelvedor.timetecandroid.object.NotificationClockinSettingInfo;
import com.pelvedor.timetecandroid.object.StaffItem;
import com.wang.avi.AVLoadingIndicatorView;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import listitems.OrgNode;

public class ClockingMonitoringFragment extends Fragment implements UserCheckAdapter.OnCheckListener{
private static SharedPreferences languagePrefs;
public static LinearLayout mainLayout;
private static boolean isFirstLaunch;
private String allTimeLabel;
private LinearLayout confirmLayout;
private Button btnEnableAll;
private ServerConnector apiClient;
private LinearLayout monitorLayout;
private Button btnDisableAll;
private LinearLayout defaultSelectAllLayout;
private String[] intervalOptions;
private SharedPreferences prefs;
private LinearLayout enableAllClockingLayout;
private int repeatInterval;
private AVLoadingIndicatorView loadingIndicator;
private RelativeLayout contentLayout;
private int intervalUnit;
private ViewGroup headerView;
private Button actionButton;
private String headerTitle;
private LinearLayout headerLayout;
private Button filterButton;
private ScrollView contentScroll;
private String allDateTitle;
public CheckBox selectAllCheckBox;
private boolean isLoading;
private TextView fromDateText;
private NotificationClockinSettingInfo settingInfo;
private TextView headerText;
private LinearLayout selectionLayout;
private TextView toDateText;
private LinearLayout limitLayout;
private LinearLayout containerLayout;
private OrganizationTreeLoader orgTreeLoader;
private TextView dateTitleText;
private LinearLayout limitExpandLayout;
private ViewGroup orgListHeaderView;
private TextView intervalText;
private ImageView hierarchyIcon;
private TextView repeatEveryText;
private ImageView limitArrowIcon;
private TextView categoryText;
private Button lowerLimitButton;
private TextView messageText;
private Button upperLimitButton;
private TextView checkAtText;
private ListView orgListView;
private int pickedYear;
private TextView checkToText;
private LinearLayout dateFilterLayout;
private SearchView searchView;
private int pickedMonth;
private TextView checkAtTitleText;
private ImageView dateFilterIcon;
private Button submitButton;
private int pickedDay;
private TextView checkToTitleText;
private LinearLayout lowerLimitLayout;
private String searchKeyword;
private long minDateMillis;
private TextView startTimeText;
private LinearLayout upperLimitLayout;
private OrganizationTreeLoader userTreeLoader;
private long maxDateMillis;
private TextView endTimeText;
private int selectedCategory;
private ViewGroup orgContainer;
private long selectedDateMillis;
private TextView startTimeTitleText;
private String lowerLimitLabel;
private ClockingRemarkDialog confirmDialog;
private TextView endTimeTitleText;
private String upperLimitLabel;
private LinearLayout emptyLayout;
private TextView attnMonitoringTitle;
private String editMonitoring;
private TextView summaryText;
private TextView breakMonitoringTitle;
private String notTakingCount;
private boolean isEditMode;
private int descriptionLength;
private TextView lowerLimitText;
private String lessCount;
private int defaultVisibleCount;
private TextView upperLimitText;
private String moreCount;
private View rootView;
private TextView notTakingText;
private String modeExtra;
private Context context;
private String pendingSearchText;
private Boolean isPickingCheckAt;
private TextView lessText;
private String enableButtonLabel;
private SubContentActivity activity;
private Boolean isPickingCheckTo;
private TextView moreText;
private String disableButtonLabel;
private String orgStructureLabel;
private Boolean isPickingStartTime;
private TextView remindEmailText;
private String startTimeLabel;
private String defaultTitle;
public View footerView;
private Boolean isPickingEndTime;
private TextView remindSmsText;
private String endTimeLabel;
private String makeSureTaskHasCCP;
private FrameLayout overlayLayout;
private TextView autoSubmitText;
private String breakStartLabel;
private String clockingMonitoring;
private LocalizedDateFormatter dialogHelper;
private TextView defaultSelectAllText;
private String breakEndLabel;
private String noMonitoringAttnChecked;
private TextView enableMonitorAllUserText;
private String minimumWorkingHoursLabel;
private String monitoringUser;
private LinearLayout buttonBarLayout;
private TextView descriptionCounterText;
private String confirmLabel;
private String allUserOnly;
private ProgressBar progressBar;
private LinearLayout detailLayout;
private TextView createdDateTime;
private String filterByDate;
public TextView footerCountText;
private LinearLayout attnMonitoringLayout;
private ImageView arrowIcon;
private LinearLayout optionsLayout;
private String configClockinNeedSegment;
private LinearLayout attnMonitoringExpandLayout;
private ImageView expandArrow;
private String configClockinNeedSegmentDup;
private LinearLayout breakMonitoringLayout;
private Spinner intervalSpinner;
private String clockingBreakOvertimeMonitoring;
private LinearLayout breakMonitoringExpandLayout;
private EditText descriptionEdit;
private String breakOvertimeMadatory;
private LinearLayout checkToRowLayout;
private EditText valueEdit;
private String breakOvertimeOptional;
private LinearLayout checkAtRowLayout;
private CheckBox enableAllClockingCheck;
private Context appContext;
private String clockingError;
private LinearLayout startTimeRowLayout;
private CheckBox checkTimeCheckBox;
private String dateTitle;
private LinearLayout endTimeRowLayout;
private CheckBox defaultSelectAllCheck;
private String interval;
private LinearLayout intervalLayout;
private CheckBox remindEmailCheck;
private String fixed;
private LinearLayout fixedLayout;
private CheckBox remindSmsCheck;
private String message;
private LinearLayout repeatLayout;
private CheckBox autoSubmitCheck;
private String repeatEvery;
private LinearLayout categoryLayout;
private CheckBox lateInCheck;
private String category;
private LinearLayout messageLayout;
private CheckBox earlyOutCheck;
private String descriptionDesignatedDay;
private LinearLayout remindEmailLayout;
private CheckBox missedClockInCheck;
private String reportReferenceLine;
private LinearLayout remindSmsLayout;
private CheckBox missedClockOutCheck;
private LinearLayout autoSubmitLayout;
private CheckBox absentCheck;
private boolean isRefreshing = false;
private ArrayList<FiveFieldEntry> allUsers = new ArrayList<FiveFieldEntry>();// 总用户组 定义用户组
private ArrayList<String> orgNames = new ArrayList<>();
private List<OrgNode> orgNodes = new ArrayList<OrgNode>();
private boolean isOrgFilterActive = false;
private boolean isOrgFilterApplied = false;
/**
 * Comma-separated org ids; an empty string means none.
 */
private String selectedIds = "";
private String appliedOrgIds = "";
private String lastUserId = "";
private boolean dateSelected = false;
private ArrayList<StaffItem> userList = new ArrayList<StaffItem>();
private ArrayList<StaffItem> filteredUsers = new ArrayList<StaffItem>();
private ArrayList<StaffItem> searchResults = new ArrayList<StaffItem>();
private int pageOffset = 0;
private UserCheckAdapter userAdapter = null;
private boolean isSearchMode = false;
private List<String> checkedOrgIds = new ArrayList<>();
private List<String> excludedValues = new ArrayList<>();
private boolean allSelected = false;
private boolean isAllUserMode = false;
private String filterIds = "";
private String userFilterIds = "";
/**
 * Users excluded one by one from orgs that are otherwise selected. Each entry lowers selectedCount
 * by one.
 */
private ArrayList<StaffItem> deselectedUsers = new ArrayList<StaffItem>();
private boolean isUserListLoaded = false;
private int cachedCount = 0;
private int appliedOrgUserCount = 0;
private int selectedCount = 0;
/**
 * Users picked one by one outside the selected orgs. Each entry raises selectedCount by one.
 */
private ArrayList<StaffItem> selectedUsers = new ArrayList<StaffItem>();
private ArrayList<StaffItem> pickedUsers = new ArrayList<StaffItem>();
private ArrayList<StaffItem> previousPickedUsers = new ArrayList<StaffItem>();
private String orgControlIds = "";
private boolean hasChanges = false;
private boolean isOrgExpanded = false;
private boolean isUserExpanded = false;
private boolean isDateExpanded = false;
private ArrayList<FiveFieldEntry> orgEntries = new ArrayList<FiveFieldEntry>();
private ArrayList<FiveFieldEntry> filteredOrgEntries = new ArrayList<FiveFieldEntry>();
private ArrayList<String> filteredOrgNames = new ArrayList<>();
private List<OrgNode> filteredOrgNodes = new ArrayList<OrgNode>();
/**
 * 365 days × 86,400,000 ms = 31,536,000,000.
 */
private long yearMillis = 31536000000L;
/**
 * 366 days × 86,400,000 ms = 31,622,400,000.
 */
private long leapYearMillis = 31622400000L;
/**
 * 52 weeks = 364 days × 86,400,000 ms = 31,449,600,000.
 */
private long fiftyTwoWeeksMillis = 31449600000L;
private String valueInMinutes = "";
private Boolean isUploading = Boolean.FALSE;
private boolean isLimitExpanded = false;
private int limitValue = 0;
private int selectedIntervalIndex = 0;
private boolean isFirstLoad = true;

    // "time" set to "true" shows the picked time as HH:mm, otherwise as hh:mm a
    private TimePickerDialog.OnTimeSetListener checkTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            new DateFormat();
            if (prefs.getString("time", "").equals("true")) {
                // isPickingCheckAt and isPickingCheckTo are Boolean objects and are unboxed here,
                // so both must be set before the dialog reports a time.
                if (isPickingCheckAt) {
                    String time = String.valueOf(hourOfDay) + ":" + String.valueOf(minute);
                    // Both parts are zero-padded to two digits, e.g. 9 and 5 become "09:05".
                    checkAtText.setText(String.format("%1$02d", Integer.valueOf(hourOfDay)) + ":"
                            + String.format("%1$02d", Integer.valueOf(minute)));
                } else if (isPickingCheckTo) {
                    String time = String.valueOf(hourOfDay) + ":" + String.valueOf(minute);
                    checkToText.setText(String.format("%1$02d", Integer.valueOf(hourOfDay)) + ":"
                            + String.format("%1$02d", Integer.valueOf(minute)));
                }
            } else {
                try {
                    // The unpadded minute still parses, e.g. "14:5" becomes 14:05, which is then
                    // shown as "02:05 PM" (the AM/PM text follows the default locale).
                    Date date = new SimpleDateFormat("H:mm").parse(hourOfDay + ":" + minute);
                    String time = new SimpleDateFormat("hh:mm a").format(date);
                    if (isPickingCheckAt) {
                        checkAtText.setText(time);
                    } else if (isPickingCheckTo) {
                        checkToText.setText(time);
                    }
                } catch (ParseException e) {
                    // If parsing fails, the label keeps its old text and the submit state is still
                    // recomputed below.
                    e.getMessage();
                }
            }
            updateSubmitState();
        }
    };

    private TimePickerDialog.OnTimeSetListener startEndTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            new DateFormat();
            if (prefs.getString("time", "").equals("true")) {
                // isPickingStartTime and isPickingEndTime are unboxed here, so neither may be null
                // when the listener fires.
                if (isPickingStartTime) {
                    startTimeText.setText(String.format("%1$02d", Integer.valueOf(hourOfDay)) + ":"
                            + String.format("%1$02d", Integer.valueOf(minute)));
                    startTimeText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                    // A new start time resets the end time to its hint
                    endTimeText.setText(endTimeLabel);
                    endTimeText.setTextColor(context.getResources().getColor(R.color.text_hint));
                } else if (isPickingEndTime) {
                    endTimeText.setText(String.format("%1$02d", Integer.valueOf(hourOfDay)) + ":"
                            + String.format("%1$02d", Integer.valueOf(minute)));
                    endTimeText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                }
            } else {
                try {
                    Date date = new SimpleDateFormat("H:mm").parse(hourOfDay + ":" + minute);
                    String time = new SimpleDateFormat("hh:mm a").format(date);
                    if (isPickingStartTime) {
                        startTimeText.setText(time);
                        startTimeText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                        // Same reset as in the 24-hour branch: an end time chosen before the new
                        // start time is discarded.
                        endTimeText.setText(endTimeLabel);
                        endTimeText.setTextColor(context.getResources().getColor(R.color.text_hint));
                    } else if (isPickingEndTime) {
                        endTimeText.setText(time);
                        endTimeText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                    }
                } catch (ParseException e) {
                    e.getMessage();
                }
            }
            updateSubmitState();
        }
    };

    /**
     * A time range is required only while checkTimeCheckBox is ticked, and then both texts must be
     * non-empty. Their order is not compared.
     */
    private boolean isTimeRangeValid() {
        if (checkTimeCheckBox.isChecked()){
            if(checkToText.getText().toString().isEmpty() || checkAtText.getText().toString().isEmpty()) {
                return false;
            }else{
                return true;
            }
        }else{
            return true;
        }
    }

    /**
     * Any one of the three sources counts as a selection: org filter ids, individually picked
     * users or org control ids.
     */
    private boolean hasSelection() {
        return !userFilterIds.isEmpty() || pickedUsers.size() > 0 || !orgControlIds.isEmpty();
    }

    /**
     * True if at least one of the five clocking categories is ticked.
     */
    private boolean hasAnyChecked() {
        return lateInCheck.isChecked() || earlyOutCheck.isChecked() || missedClockInCheck.isChecked() || missedClockOutCheck.isChecked() || absentCheck.isChecked();
    }

    /**
     * The shared option button is enabled only when all four checks pass; otherwise it is dimmed
     * to half opacity. It is recomputed after every time pick.
     */
    private void updateSubmitState() {
        String submitState = isTimeRangeValid() +" | "+ isRangeValid() +" | "+ isFormValid() +" | "+ hasSelection();
        if (isTimeRangeValid() && isRangeValid() && isFormValid() && hasSelection()){
            SubContentActivity.optionButton.setEnabled(true);
            SubContentActivity.optionButton.setAlpha(1.0f);
        } else{
            SubContentActivity.optionButton.setEnabled(false);
            SubContentActivity.optionButton.setAlpha(0.5f);
        }
    }

    private void showLoadingDialog(boolean isShow) {
        new NotificationGuideDialog(getActivity(), isShow).showGuideDialog();
    }

    // Recomputes the selected org ids, user lists and selected count after the select-all box changes
    private void applySelection() {
        String enterState = filterIds + " | enter | " + deselectedUsers.size();
        if (selectAllCheckBox.isChecked()){
            // Only the two flag pairs (both set or both clear) are handled. With exactly one of
            // isOrgFilterActive/isOrgFilterApplied set, nothing changes except the title refresh
            // at the end.
            if (!isOrgFilterActive && !isOrgFilterApplied){
                allSelected = true;
                if (prefs.getBoolean("isfullhierarchyright", false)) {
                    // With the full hierarchy right, org id 0 is also included. An empty
                    // selectedIds gives ",0", which splits into an empty entry and "0".
                    filterIds = selectedIds + ",0";
                } else {
                    filterIds = selectedIds;
                }
                checkedOrgIds.clear();
                selectedUsers.clear();
                deselectedUsers.clear();

                // The whole cached count is taken as is, since every per-user exception list was
                // just cleared.
                selectedCount = cachedCount;
            } else if (isOrgFilterActive && isOrgFilterApplied){
                // Applied org ids are appended to any ids already chosen, e.g. "3,5" plus "7"
                // gives "3,5,7".
                if (!filterIds.isEmpty()) {
                    filterIds = filterIds + ",";
                }
                filterIds = filterIds + appliedOrgIds;

                // Every user in deselectedUsers is unchecked first, including those kept in the
                // list after the filtering below.
                for (int i = 0; i < deselectedUsers.size(); i++) {
                    deselectedUsers.get(i).isChecked = false;
                }

                // Splitting an empty appliedOrgIds yields one empty entry, not an empty array.
                String[] stringArray = appliedOrgIds.split(",");
                ArrayList<String> totalList = new ArrayList<>();
                ArrayList<StaffItem> userArray = new ArrayList<>();
                for (int i = 0; i < stringArray.length; i++) {
                    totalList.add(stringArray[i]);
                }
                // Per-user exclusions inside a newly applied org are dropped, because the whole
                // org now counts. Org ids are compared as exact strings.
                for (int i = 0; i < deselectedUsers.size(); i++){
                    if (!totalList.contains(deselectedUsers.get(i).orgId)) {
                        String removedUser = deselectedUsers.get(i).userId + " | " + deselectedUsers.get(i).orgId;
                        userArray.add(deselectedUsers.get(i));
                    }
                }
                deselectedUsers = userArray;

                // Only ids passing isNotExcluded are kept, in their original order. filterIds is
                // then rebuilt from them without a leading or trailing comma.
                String[] stringArray2 = filterIds.split(",");
                excludedValues = new ArrayList<>();

                for (int i = 0; i < stringArray2.length; i++) {
                    if (isNotExcluded(stringArray2[i])) {
                        excludedValues.add(stringArray2[i]);
                    }
                }

                filterIds = "";
                for(int i=0; i<excludedValues.size(); i++) {
                    if(!filterIds.isEmpty()) {
                        filterIds = filterIds + ",";
                    }
                    filterIds = filterIds + excludedValues.get(i);
                }

                // Individually picked users in an applied org are removed so they are not counted
                // again through that org's userCount.
                ArrayList<StaffItem> userArray2 = new ArrayList<>();
                for (int i = 0; i < selectedUsers.size(); i++){
                    if (!totalList.contains(selectedUsers.get(i).orgId)) {
                        userArray2.add(selectedUsers.get(i));
                    }
                }
                selectedUsers = userArray2;

                if (allSelected){
                    String[] stringArray3 = selectedIds.split(",");
                    List<String> totalList2 = new ArrayList<String>();

                    for (int i = 0; i < stringArray3.length; i++) {
                        totalList2.add(stringArray3[i]);

                    }
                    int minusTemp = 0;
                    for (int i = 0; i < allUsers.size(); i++) {
                        if (totalList2.contains(allUsers.get(i).orgId)) {
                            // userCount must be a decimal integer string; anything else makes
                            // Integer.parseInt throw NumberFormatException.
                            minusTemp = minusTemp + Integer.parseInt(allUsers.get(i).userCount);
                        }
                    }


                    int selectNum;
                    // The own org (pref "orgid", default "1") adds one back when it is among
                    // selectedIds. With cachedCount 50, and selectedIds orgs summing to 20
                    // including the own org, selectNum is 50 + 1 - 20 = 31.
                    if (totalList2.contains(prefs.getString("orgid", "1"))) {
                        selectNum = cachedCount + 1 - minusTemp;
                    } else {
                        selectNum = cachedCount - minusTemp;
                    }

                    String countState = selectNum + " | " + cachedCount + " | " + minusTemp;

                    if (!filterIds.isEmpty()) {
                        // When filterIds is empty this reset is skipped, so selectedCount keeps
                        // its previous value and is carried into the sum below.
                        selectedCount = 0;
                        String[] stringArray1 = filterIds.split(",");
                        List<String> totalList1 = new ArrayList<String>();

                        for (int i = 0; i < stringArray1.length; i++) {
                            totalList1.add(stringArray1[i]);
                        }
                        boolean ownOrgSelected = false;
                        for (int i = 0; i < allUsers.size(); i++) {
                            if (totalList1.contains(allUsers.get(i).orgId)) {
                                selectedCount = selectedCount + Integer.parseInt(allUsers.get(i).userCount);
                            }
                            if (allUsers.get(i).orgId.equalsIgnoreCase(prefs.getString("orgid", "1"))) {
                                if (Integer.parseInt(allUsers.get(i).userCount) != 0) {
                                    ownOrgSelected = true;
                                }
                            }

                        }
                        // The own org's count drops by one only when that org is listed and its
                        // userCount is non-zero. With filterIds "4,9", counts 6 and 3, and own org
                        // 9, the sum is 6 + 3 - 1 = 8.
                        if (totalList1.contains(prefs.getString("orgid", "1"))) {
                            if (ownOrgSelected) {
                                selectedCount = selectedCount - 1;
                            }
                        }

                    }
                    // Total = baseline + org user sum - individually deselected + individually
                    // picked. With selectNum 31, an org sum of 8, 2 deselected and 1 picked, the
                    // count becomes 38.
                    selectedCount = selectNum + selectedCount - deselectedUsers.size() + selectedUsers.size();
                } else {
                    if (!filterIds.isEmpty()) {
                        selectedCount = 0;
                        String[] stringArray1 = filterIds.split(",");
                        List<String> totalList1 = new ArrayList<String>();

                        for (int i = 0; i < stringArray1.length; i++) {
                            totalList1.add(stringArray1[i]);
                        }
                        boolean ownOrgSelected = false;
                        for (int i = 0; i < allUsers.size(); i++) {
                            if (totalList1.contains(allUsers.get(i).orgId)) {
                                selectedCount = selectedCount + Integer.parseInt(allUsers.get(i).userCount);
                            }

                            if (allUsers.get(i).orgId.equalsIgnoreCase(prefs.getString("orgid", "1"))) {
                                if (Integer.parseInt(allUsers.get(i).userCount) != 0) {
                                    ownOrgSelected = true;
                                }
                            }

                        }
                        if (totalList1.contains(prefs.getString("orgid", "1"))) {
                            if (ownOrgSelected) {
                                selectedCount = selectedCount - 1;
                            }
                        }

                    }
                    selectedCount = selectedCount - deselectedUsers.size() + selectedUsers.size();

                }
            }

        } else {
            // Unchecking with no org filter clears the org ids, the deselected users and the
            // count. selectedUsers is left as it is here.
            if (!isOrgFilterActive && !isOrgFilterApplied){
                allSelected = false;
                filterIds = "";
                checkedOrgIds.clear();
                deselectedUsers.clear();
                selectedCount = 0;
            } else if (isOrgFilterActive && isOrgFilterApplied) {
                String[] stringArray1 = filterIds.split(",");
                //Convert the first one
                List<String> totalList1 = new ArrayList<String>();

                for (int i = 0; i < stringArray1.length; i++) {
                    totalList1.add(stringArray1[i]);
                }
                String[] stringArray = appliedOrgIds.split(",");
                //Convert the second one
                List<String> totalList = new ArrayList<String>();

                for (int i = 0; i < stringArray.length; i++) {
                    totalList.add(stringArray[i]);
                }
                // Applied org ids are cut out of filterIds, and the empty entries this leaves are
                // skipped when it is rebuilt. For example, "3,5,7" minus "5" gives "3,,7", then
                // "3,7".
                String inputString = filterIds;
                for(int i=0; i<totalList.size(); i++) {
                    if (totalList1.contains(totalList.get(i))) {
                        //Remove second one containing
                        inputString = inputString.replace(totalList.get(i), "");
                    }
                }
                String[] stringArray2 = inputString.split(",");
                filterIds = "";
                for (int i = 0; i < stringArray2.length; i++) {
                    if (!stringArray2[i].equals("")) {
                        if (!filterIds.isEmpty()) {
                            filterIds = filterIds + ",";
                        }
                        filterIds = filterIds + stringArray2[i];
                    }
                }
                String[] stringArray3 = appliedOrgIds.split(",");

                ArrayList<String> totalList2 = new ArrayList<>();
                ArrayList<StaffItem> userArray = new ArrayList<>();
                for (int i = 0; i < stringArray3.length; i++) {
                    totalList2.add(stringArray3[i]);
                }
                // Deselected users of the removed orgs are forgotten, so they do not reduce the
                // count later.
                for (int i = 0; i < deselectedUsers.size(); i++){
                    if (!totalList2.contains(deselectedUsers.get(i).orgId)){
                        userArray.add(deselectedUsers.get(i));
                    }
                }
                deselectedUsers = userArray;

                // The subtraction can go to zero or below. updateSelectedCount then shows the edit
                // title, since it only prints counts above zero.
                if(selectedCount!=0){
                    selectedCount = selectedCount - appliedOrgUserCount;
                }
            }
        }
        String exitState = filterIds + " | enter | " + deselectedUsers.size() + " | " + selectedCount;
        // Runs in every branch, including the unhandled flag combinations, so the title always
        // matches selectedCount.
        updateSelectedCount();
        String selectedCountText = selectedCount + " " + "Users";
    }

    /**
     * Shows "N selected" using the localized "selected" text, with the bundled string as fallback.
     * A count of zero or below shows editMonitoring instead.
     */
    private void updateSelectedCount() {
        if(selectedCount>0){
            SubContentActivity.titleView.setText(selectedCount + " " + languagePrefs.getString("selected", getResources().getString(R.string.selected)));
        }else{
            SubContentActivity.titleView.setText(editMonitoring);
        }
    }

}
