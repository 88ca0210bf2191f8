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
import com.pelvedor.timetecandroid.general.GuideViewPager;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.NotificationGuideDialog;
import com.pelvedor.timetecandroid.general.OrganizationTreeLoader;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.FiveFieldEntry;
import com.pelvedor.timetecandroid.object.StaffItem;
import com.viewpagerindicator.CirclePageIndicator;
import com.wang.avi.AVLoadingIndicatorView;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import listitems.OrgNode;

public class ClockingMonitorFragment extends Fragment implements UserCheckAdapter.OnCheckListener {
    /**
     * Static, so the value is shared by every instance of this fragment rather than held per
     * screen.
     */
    private static boolean dateSelected;
    private CirclePageIndicator pageIndicator;
    private RelativeLayout emptyLayout;
    private TextView startTimeText;
    private String organizationLabel;
    private SharedPreferences appPrefs;
    private LinearLayout orgStructureLayout;
    private TextView endTimeText;
    private String arrivalLabel;
    private SharedPreferences loginPrefs;
    private Button expandButton;
    private Spinner intervalSpinner;
    private String earlyOutLabel;
    private AVLoadingIndicatorView loadingIndicator;
    private ScrollView contentScroll;
    private String[] intervalValues;
    private String extendedBreakLabel;
    private ViewGroup listContainer;
    private LinearLayout stepOneLayout;
    private ClockingRemarkDialog confirmDialog;
    private String absentLabel;
    private LinearLayout orgStructurePage;
    private LinearLayout stepTwoLayout;
    private LinearLayout breakLayout;
    private String endTimeHint;
    public CheckBox selectAllCheck;
    private LinearLayout stepThreeLayout;
    private LinearLayout areaSection;
    private String startTimeHint;
    private TextView titleView;
    private LinearLayout contentLayout;
    private TextView groupLabelText;
    private String countTemplate;
    private LinearLayout mainLinear;
    private Button resetButton;
    private TextView groupNamesText;
    private Button submitButton;
    private TextView charCountText;
    private LinearLayout actionRow;
    private EditText remarkEdit;
    private LinearLayout bottomRow;
    private int charCount;
    private Context appContext;
    private LinearLayout selectedUsersLayout;
    private int maxLength;
    private LinearLayout orgContainer;
    private String keywordText;
    private ListView userListView;
    private LinearLayout allClockingLayout;
    private String searchKey;
    private SearchView searchView;
    private GuidePagerAdapter pagerAdapter;
    public CheckBox includeSubCheck;
    private Button clearButton;
    private int startYear;
    private String employeeId;
    private int startMonth;
    private OrganizationTreeLoader orgTreeLoader;
    private TextView emptyText;
    private int startDay;
    private ViewGroup groupHeader;
    private LinearLayout savedLayout;
    private long startTime;
    public LinearLayout bottomPanel;
    private LinearLayout checkContainer;
    private long endTime;
    private LocalizedDateFormatter dateFormatter;
    private ImageView firstDot;
    private long currentServerMillis;
    private LinearLayout areaRow;
    private ImageView secondDot;
    private TextView countLabel;
    private Button leftTabButton;
    private Button rightTabButton;
    private int endYear;
    private View rootView;
    private String levelIds;
    private int endMonth;
    private Context context;
    private SubContentActivity activity;
    private CheckBox allClockingCheck;
    private String allLabel;
    public View footerView;
    private CheckBox optionOneCheckBox;
    private String tillLabel;
    private Button nextButton;
    private CheckBox lateInCheck;
    private String allClockToLabel;
    private LinearLayout typeLinear;
    private CheckBox extendedBreakCheck;
    private String allClockFromLabel;
    private OrganizationTreeLoader groupTreeLoader;
    private CheckBox earlyOutCheck;
    private String groupLabel;
    private ViewGroup listHeader;
    private CheckBox absentCheck;
    private String descriptionValue;
    private ProgressBar footerProgress;
    private EditText messageEdit;
    private String arrivalText;
    public TextView footerText;
    private int messageLength;
    private String earlyOutText;
    private LinearLayout arrivalNotifyLayout;
    private String allDayText;
    private CheckBox checkBoxOne;
    private LinearLayout earlyOutLayout;
    private String semuaId;
    private CheckBox checkBoxTwo;
    private ImageView rangeIndicator;
    private String areaName;
    private CheckBox checkBoxThree;
    private TextView startDateText;
    private String areaId;
    private CheckBox checkBoxFour;
    private TextView endDateText;
    private String filterText;
    private Boolean checkAtSelected;
    private TextView dateText;
    private String allOption;
    private Boolean checkToSelected;
    private String confirmText;
    private String currentFilter;
    private Boolean startTimeActive;
    private String repeatEveryText;
    private String allName;
    private Boolean endTimeActive;
    private String selectTimeText;
    private String allId;
    private FrameLayout debugView;
    private String tillDayText;
    private String allUserIds;
    private LinearLayout dateButtonLayout;
    private String messageText;
    private String allUserNames;
    private LinearLayout orgStructLayout;
    private String customText;
    private ServerConnector serverConnector;
    private LinearLayout clockToLayout;
    private String counterFormat;
    private LinearLayout allDayLayout;
    private String allDayLabel;
    private GuideViewPager viewPager;
    private TextView checkAtText;
    private String monitorSummary;
    private LinearLayout mainLayout;
    private TextView checkToText;
    private String monitorAllTitle;
    private boolean initialized = false;
    private ArrayList<FiveFieldEntry> orgUnits = new ArrayList<>();
    private ArrayList<String> orgNameList = new ArrayList<>();
    private List<OrgNode> hierarchyNodes = new ArrayList<>();
    private boolean hasSelectionChanged = false;
    private boolean hasUserSelection = false;
    private String allOrgIds = "";
    private String filterIds = "";
    private String searchText = "";
    private boolean isSearching = false;
    private ArrayList<StaffItem> staffList = new ArrayList<>();
    private ArrayList<StaffItem> filteredStaff = new ArrayList<>();
    private ArrayList<StaffItem> displayedStaff = new ArrayList<>();
    private int loadedCount = 0;
    private UserCheckAdapter userAdapter = null;
    private boolean isLoading = false;
    private List<String> pendingUserIds = new ArrayList<>();
    private List<String> validOrgIds = new ArrayList<>();
    private boolean isAllSelected = false;
    private boolean needClear = false;
    private String selectedOrgIds = "";
    private String committedQuery = "";
    private ArrayList<StaffItem> excludedUsers = new ArrayList<>();
    private boolean isFullHierarchy = false;
    private int totalUserCount = 0;
    private int filteredUserCount = 0;
    private int selectedCount = 0;
    private ArrayList<StaffItem> addedUsers = new ArrayList<>();
    private Boolean allSelectedFlag = Boolean.FALSE;
    private ArrayList<StaffItem> selectedUsers = new ArrayList<>();
    private ArrayList<StaffItem> removedUsers = new ArrayList<>();
    private String filterText2 = "";
    private boolean isAllDay = false;
    private boolean hasDateFilter = false;
    private boolean hasTimeFilter = false;
    private boolean hasFilterChanged = false;
    private ArrayList<FiveFieldEntry> groupOrgUnits = new ArrayList<>();
    private ArrayList<String> groupNameList = new ArrayList<>();
    private List<OrgNode> groupNodes = new ArrayList<>();
    /**
     * 365 days in milliseconds (365 × 86,400,000); the two fields below are 366 days
     * (31,622,400,000) and 364 days, or 52 weeks (31,449,600,000).
     */
    private long yearMillis = 31536000000L;
    private long leapYearMillis = 31622400000L;
    private long shortYearMillis = 31449600000L;
    private String displayDay = "";
    private int requestCount = 0;
    // Fills the "check at" / "check to" time fields
    private TimePickerDialog.OnTimeSetListener checkTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
            new DateFormat();
            // A stored "time" value of exactly "true" selects 24-hour text padded to two digits,
            // so 9:5 shows as "09:05". Any other value, including a missing key, gives 12-hour
            // text such as "09:05 PM" for 21:05.
            if (loginPrefs.getString("time", "").equals("true")) {
                // checkAtSelected and checkToSelected are Boolean objects and must be set before
                // the picker fires, since unboxing a null throws. If both are false, neither field
                // changes.
                if (checkAtSelected) {
                    String timeValue = String.valueOf(hourOfDay) + ":" + String.valueOf(minute);
                    checkAtText.setText(String.format("%1$02d", Integer.valueOf(hourOfDay)) + ":"
                            + String.format("%1$02d", Integer.valueOf(minute)));
                } else if (checkToSelected) {
                    String timeValue = String.valueOf(hourOfDay) + ":" + String.valueOf(minute);
                    checkToText.setText(String.format("%1$02d", Integer.valueOf(hourOfDay)) + ":"
                            + String.format("%1$02d", Integer.valueOf(minute)));
                }
            } else {
                try {
                    // The picker values are parsed back into a Date only so that the "hh:mm a"
                    // pattern can render them. On a ParseException, the field keeps its old text.
                    Date date = new SimpleDateFormat("H:mm").parse(hourOfDay + ":" + minute);
                    String formatted = new SimpleDateFormat("hh:mm a").format(date);
                    if (checkAtSelected) {
                        checkAtText.setText(formatted);
                    } else if (checkToSelected) {
                        checkToText.setText(formatted);
                    }
                } catch (ParseException e) {
                    e.getMessage();
                }
            }
            // Runs on every pick, even when no field changed, so the submit state always reflects
            // the current texts.
            updateSubmitButton();
        }
    };
    // Fills the start / end time fields of the range
    private TimePickerDialog.OnTimeSetListener rangeTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
            new DateFormat();
            // Uses the same "time" preference rule as the check-at listener: 24-hour padded text
            // for "true", 12-hour text otherwise.
            if (loginPrefs.getString("time", "").equals("true")) {
                if (startTimeActive) {
                    startTimeText.setText(String.format("%1$02d", Integer.valueOf(hourOfDay)) + ":"
                            + String.format("%1$02d", Integer.valueOf(minute)));
                    startTimeText.setTextColor(context.getResources()
                            .getColor(R.color.text_grey_light));
                    // Picking a new start puts the end field back to its hint text and hint
                    // colour, so an end time chosen for an earlier start never survives.
                    endTimeText.setText(endTimeHint);
                    endTimeText.setTextColor(context.getResources()
                            .getColor(R.color.text_hint));
                } else if (endTimeActive) {
                    // Picking an end time leaves the start field as it is.
                    endTimeText.setText(String.format("%1$02d", Integer.valueOf(hourOfDay)) + ":"
                            + String.format("%1$02d", Integer.valueOf(minute)));
                    endTimeText.setTextColor(context.getResources()
                            .getColor(R.color.text_grey_light));
                }
            } else {
                try {
                    Date date = new SimpleDateFormat("H:mm").parse(hourOfDay + ":" + minute);
                    String formatted = new SimpleDateFormat("hh:mm a").format(date);
                    if (startTimeActive) {
                        startTimeText.setText(formatted);
                        startTimeText.setTextColor(context.getResources()
                                .getColor(R.color.text_grey_light));
                        endTimeText.setText(endTimeHint);
                        endTimeText.setTextColor(context.getResources()
                                .getColor(R.color.text_hint));
                    } else if (endTimeActive) {
                        endTimeText.setText(formatted);
                        endTimeText.setTextColor(context.getResources()
                                .getColor(R.color.text_grey_light));
                    }
                } catch (ParseException e) {
                    e.getMessage();
                }
            }
            updateSubmitButton();
        }
    };

    /**
     * True when at least one of the five notification type boxes is ticked.
     */
    private boolean isAnyOptionChecked() {
        return optionOneCheckBox.isChecked() || lateInCheck.isChecked() || extendedBreakCheck.isChecked() || earlyOutCheck.isChecked() || absentCheck.isChecked();
    }

    private void updateResetButton() {
        // Reset stays disabled only while there is no committed search, no selected user and an
        // empty filterText2. Half alpha gives the disabled look.
        if (committedQuery.isEmpty() && selectedUsers.size() <= 0 && filterText2.isEmpty()) {
            resetButton.setEnabled(false);
            resetButton.setAlpha(0.5f);
        } else {
            resetButton.setEnabled(true);
            resetButton.setAlpha(1.0f);
        }
    }

    private void updateSubmitButton() {
        // All four checks must pass. They are evaluated left to right and stop at the first
        // failure.
        if (isRemarkValid() && isSelectionValid() && isInputValid() && isTimeRangeValid()) {
            submitButton.setEnabled(true);
            submitButton.setAlpha(1.0f);
        } else {
            submitButton.setEnabled(false);
            submitButton.setAlpha(0.5f);
        }
    }

    private void showLoadingDialog(boolean isSubmit) {
        // isSubmit is passed straight to the dialog, which is built and shown on every call.
        NotificationGuideDialog dialog = new NotificationGuideDialog(getActivity(), isSubmit);
        dialog.showGuideDialog();
    }

    // Applies the "select all" checkbox to the selected org ids and the selected user count
    private void handleCheckAllCheckbox() {
        String entryLog = selectedOrgIds + " | enter | " + excludedUsers.size();
        boolean checked = selectAllCheck.isChecked();
        String joinedIds = "";
        // Starts at 0, and each call advances it in at most one loop, so every loop that uses it
        // begins at the first entry.
        int index = 0;
        // Only two flag combinations change the selection: both flags false, or both true. With
        // exactly one of them set, only the selected text is refreshed.
        if (checked) {
            // With no narrowed selection, ticking means everything: all org ids, no per-user
            // additions or exclusions, and the full user total.
            if (!hasSelectionChanged && !hasUserSelection) {
                isAllSelected = true;
                // Users with the full hierarchy right also get id 0 appended, e.g. "3,7" becomes
                // "3,7,0".
                if (loginPrefs.getBoolean("isfullhierarchyright", false)) {
                    selectedOrgIds = allOrgIds + ",0";
                } else {
                    selectedOrgIds = allOrgIds;
                }
                pendingUserIds.clear();
                addedUsers.clear();
                excludedUsers.clear();
                selectedCount = totalUserCount;
            } else if (hasSelectionChanged && hasUserSelection) {
                // Adds the filtered orgs to the selection, with a comma only when ids are already
                // present.
                if (!selectedOrgIds.isEmpty()) {
                    selectedOrgIds = selectedOrgIds + ",";
                }
                selectedOrgIds = selectedOrgIds + filterIds;
                // Clears the checked mark on every excluded user before the list is trimmed, so
                // users that remain excluded also show as unticked.
                for (int i = 0; i < excludedUsers.size(); i++) {
                    excludedUsers.get(i).checked = false;
                }
                String[] filterIdArray = filterIds.split(",");
                ArrayList<String> filterIdList = new ArrayList<>();
                ArrayList<StaffItem> keptUsers = new ArrayList<>();
                for (int i = 0; i < filterIdArray.length; i++) {
                    filterIdList.add(filterIdArray[i]);
                }
                // Exclusions inside the newly selected orgs are dropped, because the whole org is
                // now covered.
                for (int i = 0; i < excludedUsers.size(); i++) {
                    if (!filterIdList.contains(excludedUsers.get(i).orgId)) {
                        String userLog = excludedUsers.get(i).name + " | " + excludedUsers.get(i).orgId;
                        keptUsers.add(excludedUsers.get(i));
                    }
                }
                excludedUsers = keptUsers;
                // The id string is rebuilt from only the ids that isValidOrg accepts, so empty or
                // rejected entries left by the joins above disappear.
                String[] selectedIdArray = selectedOrgIds.split(",");
                validOrgIds = new ArrayList<>();
                for (int i = 0; i < selectedIdArray.length; i++) {
                    if (isValidOrg(selectedIdArray[i])) {
                        validOrgIds.add(selectedIdArray[i]);
                    }
                }
                for (int i = 0; i < validOrgIds.size(); i++) {
                    if (!joinedIds.isEmpty()) {
                        joinedIds = joinedIds + ",";
                    }
                    joinedIds = joinedIds + validOrgIds.get(i);
                }
                selectedOrgIds = joinedIds;
                ArrayList<StaffItem> keptAddedUsers = new ArrayList<>();
                // Individually added users in the newly selected orgs are dropped as well, so they
                // are not counted twice.
                for (int i = 0; i < addedUsers.size(); i++) {
                    if (!filterIdList.contains(addedUsers.get(i).orgId)) {
                        keptAddedUsers.add(addedUsers.get(i));
                    }
                }
                addedUsers = keptAddedUsers;
                if (isAllSelected) {
                    String[] allIdArray = allOrgIds.split(",");
                    List<String> allIdList = new ArrayList<>();
                    for (int i = 0; i < allIdArray.length; i++) {
                        allIdList.add(allIdArray[i]);
                    }
                    int allOrgUserCount = 0;
                    for (int i = 0; i < orgUnits.size(); i++) {
                        if (allIdList.contains(orgUnits.get(i).orgId)) {
                            // userCount must be a numeric string; Integer.parseInt throws on
                            // anything else.
                            allOrgUserCount += Integer.parseInt(orgUnits.get(i).userCount);
                        }
                    }
                    // Users not covered by any org entry. Example: a total of 50, with the login
                    // org in allOrgIds (+1) and org counts summing to 40, leaves 11. The login org
                    // id falls back to "1" when none is stored.
                    int remainingCount = (allIdList.contains(loginPrefs.getString("orgid", "1")) ? totalUserCount + 1 : totalUserCount) - allOrgUserCount;
                    String countLog = remainingCount + " | " + totalUserCount + " | " + allOrgUserCount;
                    if (!selectedOrgIds.isEmpty()) {
                        selectedCount = 0;
                        String[] idArray = selectedOrgIds.split(",");
                        List<String> idList = new ArrayList<>();
                        for (int i = 0; i < idArray.length; i++) {
                            idList.add(idArray[i]);
                        }
                        boolean ownOrgHasUsers = false;
                        for (; index < orgUnits.size(); index++) {
                            if (idList.contains(orgUnits.get(index).orgId)) {
                                selectedCount += Integer.parseInt(orgUnits.get(index).userCount);
                            }
                            if (orgUnits.get(index).orgId.equalsIgnoreCase(loginPrefs.getString("orgid", "1"))
                                    && Integer.parseInt(orgUnits.get(index).userCount) != 0) {
                                ownOrgHasUsers = true;
                            }
                        }
                        // Takes one off the sum when the login org is selected and lists users.
                        // Example: orgs of 12 and 8, one of them the login org, give 19.
                        if (idList.contains(loginPrefs.getString("orgid", "1")) && ownOrgHasUsers) {
                            selectedCount--;
                        }
                    }
                    // Example: 19 from the orgs + 11 remaining − 2 excluded + 1 added gives 29.
                    selectedCount = selectedCount + remainingCount - excludedUsers.size() + addedUsers.size();
                } else {
                    if (!selectedOrgIds.isEmpty()) {
                        selectedCount = 0;
                        String[] idArray = selectedOrgIds.split(",");
                        List<String> idList = new ArrayList<>();
                        for (int i = 0; i < idArray.length; i++) {
                            idList.add(idArray[i]);
                        }
                        boolean ownOrgHasUsers = false;
                        for (; index < orgUnits.size(); index++) {
                            if (idList.contains(orgUnits.get(index).orgId)) {
                                selectedCount += Integer.parseInt(orgUnits.get(index).userCount);
                            }
                            if (orgUnits.get(index).orgId.equalsIgnoreCase(loginPrefs.getString("orgid", "1"))
                                    && Integer.parseInt(orgUnits.get(index).userCount) != 0) {
                                ownOrgHasUsers = true;
                            }
                        }
                        if (idList.contains(loginPrefs.getString("orgid", "1")) && ownOrgHasUsers) {
                            selectedCount--;
                        }
                    }
                    // Without the all-selected state, only the org sums and the per-user
                    // adjustments count. Example: 19 − 2 + 1 gives 18.
                    selectedCount = selectedCount - excludedUsers.size() + addedUsers.size();
                }
            }
        } else if (!hasSelectionChanged && !hasUserSelection) {
            // Unticking with no narrowed selection empties the org ids, pending ids and
            // exclusions, and sets the count to 0.
            isAllSelected = false;
            selectedOrgIds = "";
            pendingUserIds.clear();
            excludedUsers.clear();
            selectedCount = 0;
        } else if (hasSelectionChanged && hasUserSelection) {
            // Unticking a filtered view removes only the filtered orgs from the selection. Other
            // selected orgs stay.
            String[] filterIdArray = filterIds.split(",");
            List<String> filterIdList = new ArrayList<>();
            for (int i = 0; i < filterIdArray.length; i++) {
                filterIdList.add(filterIdArray[i]);
            }
            String[] remainingIds = selectedOrgIds.split(",");
            selectedOrgIds = "";
            for (int i = 0; i < remainingIds.length; i++) {
                // keep only non-empty ids that are not being deselected
                if (!remainingIds[i].equals("") && !filterIdList.contains(remainingIds[i])) {
                    if (!selectedOrgIds.isEmpty()) {
                        selectedOrgIds = selectedOrgIds + ",";
                    }
                    selectedOrgIds = selectedOrgIds + remainingIds[i];
                }
            }
            String[] userFilterIdArray = filterIds.split(",");
            ArrayList<String> userFilterIdList = new ArrayList<>();
            ArrayList<StaffItem> keptUsers = new ArrayList<>();
            for (int i = 0; i < userFilterIdArray.length; i++) {
                userFilterIdList.add(userFilterIdArray[i]);
            }
            // Exclusions that belong to the removed orgs no longer apply, so they are dropped.
            for (; index < excludedUsers.size(); index++) {
                if (!userFilterIdList.contains(excludedUsers.get(index).orgId)) {
                    keptUsers.add(excludedUsers.get(index));
                }
            }
            excludedUsers = keptUsers;
            // The filtered count is subtracted only when the count is non-zero. A count already at
            // 0 stays at 0.
            if (selectedCount != 0) {
                selectedCount = selectedCount - filteredUserCount;
            }
        }
        String exitLog = selectedOrgIds + " | enter | " + excludedUsers.size() + " | " + selectedCount;
        // Runs on every path, including the flag combinations that change nothing.
        updateSelectedText();
        String countText = selectedCount + " Users";
    }
}
