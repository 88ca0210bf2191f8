/*
 * Builds one clocking-monitoring setting through four pager steps and sends it to the server: whom
 * to monitor; check times, notices and a dated message; which attendance events to watch; and a
 * name. onCreateView reads both preference stores and the text direction, then
 * loadMonitoringSetting loads the labels before wiring the views, because every setup method reads
 * them. Monitored users come from an 'only me' choice or from a paged, searchable user list and
 * organisation tree, which refreshSelectionView folds into selectedUsers, availableUsers and
 * committedQuery. Input listeners call updateSubmitButton, and submitMonitoringSetting reads every
 * control into one JSON request.
 */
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
import app.adapter.CenteredSpinnerAdapter;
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
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import java.util.Calendar;
import java.util.Locale;
import android.view.inputmethod.InputMethodManager;
import java.util.Collections;
import java.util.Comparator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import app.adapter.DropdownStringAdapter;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.text.Spannable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import com.pelvedor.timetecandroid.object.GuidePage;

public class ClockingMonitorFragment extends Fragment implements UserCheckAdapter.OnCheckListener {
    /**
     * Static, so every instance of this fragment shares it. initStepTwo resets it to false and a
     * confirmed date in either date picker sets it true; while it is true, both date pickers
     * reopen at the year, zero-based month and day kept in firstVisibleIndex, maxOrgCount and
     * loadedCount instead of at the server date.
     */
    private static boolean dateSelected;
    private CirclePageIndicator pageIndicator;
    private RelativeLayout selectUserView;
    private String organizationLabel;
    private SharedPreferences appPrefs;
    private LinearLayout orgStructureLayout;
    private String arrivalLabel;
    private SharedPreferences loginPrefs;
    private Button expandButton;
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
    private LinearLayout notificationLayout;
    private LinearLayout stepThreeLayout;
    private LinearLayout areaSection;
    private String startTimeHint;
    private TextView titleView;
    private LinearLayout contentLayout;
    private TextView groupLabelText;
    private String countTemplate;
    private LinearLayout mainLinear;
    private TextView groupNamesText;
    private Button submitButton;
    private TextView charCountText;
    private LinearLayout actionRow;
    private EditText remarkEdit;
    private LinearLayout bottomRow;
    private int charCount;
    /**
     * Set by SelectUserDialogHelper's constructor to the context it is given; the chooser dialog
     * is built on it.
     */
    private Context appContext;
    private LinearLayout selectedUsersLayout;
    private int maxLength;
    private LinearLayout orgContainer;
    private String keywordText;
    private ListView userListView;
    private LinearLayout allClockingLayout;
    private String sendFromText;
    private SearchView searchView;
    private GuidePagerAdapter pagerAdapter;
    public CheckBox includeSubCheck;
    private Button userSelectButton;
    private int startYear;
    private String timeoutMessage;
    private int startMonth;
    /**
     * Tree loader for the organisation-structure page of the user tab, created on the first tap of
     * orgStructButton; its ticked nodes become filterIds.
     */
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
    private LinearLayout notifyUserLayout;
    private ImageView secondDot;
    private TextView countLabel;
    private Button leftTabButton;
    private Button rightTabButton;
    private int endYear;
    private View rootView;
    private String onlyMeText;
    private int endMonth;
    private Context context;
    private SubContentActivity activity;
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
    private ViewGroup listHeader;
    private CheckBox absentCheck;
    private String descriptionValue;
    private ProgressBar footerProgress;
    private EditText messageEdit;
    public TextView footerText;
    private int messageLength;
    private String earlyOutText;
    private String allDayText;
    private CheckBox checkBoxOne;
    private LinearLayout messageUserLayout;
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
    private TextView dateText;
    private String allOption;
    private String confirmText;
    private String timeoutTitle;
    private String repeatEveryText;
    private String allName;
    private String selectTimeText;
    private String allId;
    private String tillDayText;
    private String messageText;
    private String tillText;
    private LinearLayout orgStructLayout;
    private String customText;
    private ServerConnector serverConnector;
    private LinearLayout clockToLayout;
    private String counterFormat;
    private LinearLayout allDayLayout;
    private String endTimeText;
    private GuideViewPager viewPager;
    private TextView checkAtText;
    private String monitorSummary;
    private LinearLayout mainLayout;
    private TextView checkToText;
    private String monitorAllTitle;
    private boolean initialized = false;
    /**
     * Organisation entries delivered by orgTreeLoader. While it is empty, orgStructButton builds
     * the tree; handleCheckAllCheckbox reads each entry's fifth field as that organisation's user
     * count, keyed by the id in first.
     */
    private ArrayList<FiveFieldEntry> orgUnits = new ArrayList<>();
    /**
     * Ids of the nodes last ticked on the organisation-structure page, stored as text; they are
     * reapplied to orgTreeLoader when the page opens again.
     */
    private ArrayList<String> orgNameList = new ArrayList<>();
    private List<OrgNode> hierarchyNodes = new ArrayList<>();
    /**
     * Set together with hasUserSelection by the organisation-structure select button: both become
     * true when its label no longer shows orgStructLabel, that is when an organisation filter is
     * active. handleCheckAllCheckbox and loadUserList branch on the pair.
     */
    private boolean hasSelectionChanged = false;
    private boolean hasUserSelection = false;
    /**
     * Starts empty and is replaced in loadStrings by the 'userselected' label text, which then
     * prefixes the user counts shown in countLabel; handleCheckAllCheckbox also splits it on
     * commas.
     */
    private String allOrgIds = "";
    /**
     * Comma-separated organisation ids chosen on the organisation-structure page, or the
     * orgControl ids when none is chosen. loadUserList sends it as HierarchyId, and filterUser,
     * onUserSelectionChanged and handleCheckAllCheckbox compare user organisations against it.
     */
    private String filterIds = "";
    private String searchText = "";
    /**
     * While true, loadUserList sends currentKeyword, adds no header row, and item taps use the
     * list position without the header offset.
     */
    private boolean isSearching = false;
    private ArrayList<StaffItem> staffList = new ArrayList<>();
    private ArrayList<StaffItem> filteredStaff = new ArrayList<>();
    private ArrayList<StaffItem> displayedStaff = new ArrayList<>();
    /**
     * Day of month of the last confirmed date, read with firstVisibleIndex and maxOrgCount when a
     * date picker reopens.
     */
    private int loadedCount = 0;
    /**
     * Created in initViews over displayedUsers and replaced by resetUserList and
     * refreshUserAdapter; loadUserList hands it each page through setItems.
     */
    private UserCheckAdapter userAdapter = null;
    /**
     * The scroll listener asks for the next page only while this is false.
     */
    private boolean isLoading = false;
    /**
     * User ids picked individually outside the filtered organisations, appended by
     * onUserSelectionChanged; emptied by select-all and reset by loadMonitoringSetting.
     */
    private List<String> pendingUserIds = new ArrayList<>();
    private List<String> validOrgIds = new ArrayList<>();
    /**
     * Set when select-all is ticked with no organisation filter and cleared when it is unticked
     * that way; while set, a filtered select-all also counts the users outside the listed
     * organisations.
     */
    private boolean isAllSelected = false;
    private boolean needClear = false;
    /**
     * Comma-separated organisation ids covered by select-all, rebuilt by handleCheckAllCheckbox
     * and counted against orgUnits.
     */
    private String selectedOrgIds = "";
    /**
     * Organisation ids committed by refreshSelectionView from filterText2. On submit it becomes
     * OrganizationList when CheckOnType is "3", and a non-empty value keeps the user confirm
     * button enabled in updateResetButton.
     */
    private String committedQuery = "";
    /**
     * Users subtracted from selectedCount by handleCheckAllCheckbox; entries inside organisations
     * being selected or deselected are dropped from it.
     */
    private ArrayList<StaffItem> excludedUsers = new ArrayList<>();
    private boolean isFullHierarchy = false;
    /**
     * User total that an unfiltered select-all assigns to selectedCount.
     */
    private int totalUserCount = 0;
    private int filteredUserCount = 0;
    /**
     * Number shown in the title bar by updateSelectedText. onUserChecked moves it by one per
     * toggle, resetUserList zeroes it, and handleCheckAllCheckbox and applyMonitoringFilter
     * recompute it.
     */
    private int selectedCount = 0;
    /**
     * Users added on top of the organisation totals in handleCheckAllCheckbox's count; emptied by
     * an unfiltered select-all.
     */
    private ArrayList<StaffItem> addedUsers = new ArrayList<>();
    /**
     * True while a user-list request is running: loadUserList sets it and its response, cancel or
     * declined retry clear it. Search submit and search close do nothing while it is true.
     */
    private Boolean allSelectedFlag = Boolean.FALSE;
    /**
     * The committed users to monitor; their companyUserId values are joined into UserList on
     * submit.
     */
    private ArrayList<StaffItem> selectedUsers = new ArrayList<>();
    /**
     * Users ticked individually in the list outside the filtered organisations, kept by
     * onUserSelectionChanged. loadUserList re-ticks them on every page, and refreshSelectionView
     * copies them into selectedUsers.
     */
    private ArrayList<StaffItem> removedUsers = new ArrayList<>();
    /**
     * Pending organisation ids whose users loadUserList shows ticked; refreshSelectionView copies
     * it into committedQuery on the user tab and clears it on the hierarchy tab.
     */
    private String filterText2 = "";
    private boolean isAllDay = false;
    /**
     * Set by the hierarchy select button only when the -1 node is ticked under full hierarchy
     * rights; it then writes the single 'all' summary line.
     */
    private boolean hasDateFilter = false;
    /**
     * True after a user-tab commit in refreshSelectionView and false after a hierarchy or 'only
     * me' choice; applyMonitoringFilter opens the user tab when it is true and the hierarchy tab
     * otherwise.
     */
    private boolean hasTimeFilter = false;
    /**
     * Set to true when a page row is skipped or a page is shorter than 150, and back to false for
     * each accepted row.
     */
    private boolean hasFilterChanged = false;
    private ArrayList<FiveFieldEntry> groupOrgUnits = new ArrayList<>();
    private ArrayList<String> groupNameList = new ArrayList<>();
    private List<OrgNode> groupNodes = new ArrayList<>();
    /**
     * initYearRange and initDateRange add two of these lengths to the start of the current year to
     * get the date pickers' max date, choosing the pair by the year's remainder modulo 4.
     */
    private long yearMillis = 31536000000L;
    private long leapYearMillis = 31622400000L;
    private long shortYearMillis = 31449600000L;
    /**
     * Day-of-month text of the last confirmed date, written into the date fields.
     */
    private String displayDay = "";
    private int requestCount = 0;
    // Fills the "check at" / "check to" time fields
    private TimePickerDialog.OnTimeSetListener checkTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
            new DateFormat();
            // The 'time' preference set to "true" selects 24-hour text, zero-padded with %1$02d;
            // hour 9 and minute 5 become "09:05". Any other value takes the 12-hour branch below.
            if (loginPrefs.getString("time", "").equals("true")) {
                // checkAtBool and checkToBool are Boolean objects and must be set before
                // the picker fires, since unboxing a null throws. If both are false, neither field
                // changes.
                if (checkAtBool) {
                    String timeValue = String.valueOf(hourOfDay) + ":" + String.valueOf(minute);
                    checkAtText.setText(String.format("%1$02d", Integer.valueOf(hourOfDay)) + ":"
                            + String.format("%1$02d", Integer.valueOf(minute)));
                } else if (checkToBool) {
                    String timeValue = String.valueOf(hourOfDay) + ":" + String.valueOf(minute);
                    checkToText.setText(String.format("%1$02d", Integer.valueOf(hourOfDay)) + ":"
                            + String.format("%1$02d", Integer.valueOf(minute)));
                }
            } else {
                try {
                    // The picked values are joined as H:mm text, parsed, and formatted back as
                    // 12-hour time with a marker, so 14 and 30 become "02:30 PM"; the marker text
                    // follows the default locale.
                    Date date = new SimpleDateFormat("H:mm").parse(hourOfDay + ":" + minute);
                    String formatted = new SimpleDateFormat("hh:mm a").format(date);
                    if (checkAtBool) {
                        checkAtText.setText(formatted);
                    } else if (checkToBool) {
                        checkToText.setText(formatted);
                    }
                } catch (ParseException e) {
                    // A failed parse leaves both fields as they were; the submit state is still
                    // re-evaluated below.
                    e.getMessage();
                }
            }
            // Runs on either path so that isCheckAtValid, which needs a check-at time when
            // repeating is on, is evaluated again.
            updateSubmitButton();
        }
    };
    // Fills the start / end time fields of the range
    private TimePickerDialog.OnTimeSetListener rangeTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
            new DateFormat();
            if (loginPrefs.getString("time", "").equals("true")) {
                // A new start time puts the end field back to its endTimeText placeholder in hint
                // colour, so an end time is picked after each start change and isAllClockingValid
                // stays false until it is.
                if (checkFromBool) {
                    allClockFromView.setText(String.format("%1$02d", Integer.valueOf(hourOfDay)) + ":"
                            + String.format("%1$02d", Integer.valueOf(minute)));
                    allClockFromView.setTextColor(context.getResources()
                            .getColor(R.color.text_grey_light));
                    allClockToView.setText(endTimeText);
                    allClockToView.setTextColor(context.getResources()
                            .getColor(R.color.text_hint));
                } else if (checkTillBool) {
                    allClockToView.setText(String.format("%1$02d", Integer.valueOf(hourOfDay)) + ":"
                            + String.format("%1$02d", Integer.valueOf(minute)));
                    allClockToView.setTextColor(context.getResources()
                            .getColor(R.color.text_grey_light));
                }
            } else {
                try {
                    Date date = new SimpleDateFormat("H:mm").parse(hourOfDay + ":" + minute);
                    String formatted = new SimpleDateFormat("hh:mm a").format(date);
                    if (checkFromBool) {
                        allClockFromView.setText(formatted);
                        allClockFromView.setTextColor(context.getResources()
                                .getColor(R.color.text_grey_light));
                        allClockToView.setText(endTimeText);
                        allClockToView.setTextColor(context.getResources()
                                .getColor(R.color.text_hint));
                    } else if (checkTillBool) {
                        allClockToView.setText(formatted);
                        allClockToView.setTextColor(context.getResources()
                                .getColor(R.color.text_grey_light));
                    }
                } catch (ParseException e) {
                    e.getMessage();
                }
            }
            // Re-evaluates submit, since isAllClockingValid compares both range fields against
            // their placeholders.
            updateSubmitButton();
        }
    };

    /**
     * True when at least one of the five event boxes from step three is ticked. The step-three
     * select-all box is not read itself, but ticking it ticks all five. The submit button and
     * handleBackPressed use this to decide whether anything was entered.
     */
    private boolean isAnyOptionChecked() {
        return optionOneCheckBox.isChecked() || lateInCheck.isChecked() || extendedBreakCheck.isChecked() || earlyOutCheck.isChecked() || absentCheck.isChecked();
    }

    /**
     * Disables the user confirm button at half opacity when nothing is committed or pending: no
     * committed organisation ids, no selected users and an empty filterText2. Any one of them
     * enables it at full opacity.
     */
    private void updateResetButton() {
        if (committedQuery.isEmpty() && selectedUsers.size() <= 0 && filterText2.isEmpty()) {
            userSelectButton.setEnabled(false);
            userSelectButton.setAlpha(0.5f);
        } else {
            userSelectButton.setEnabled(true);
            userSelectButton.setAlpha(1.0f);
        }
    }

    /**
     * Submit is enabled only when all four validators agree: the notify-user text check, the
     * check-at time when repeating, the dated message when enabled, and the all-clocking range
     * when enabled. Each listener that changes one of those inputs calls this.
     */
    private void updateSubmitButton() {
        if (isRemarkValid() && isCheckAtValid() && isInputValid() && isAllClockingValid()) {
            submitButton.setEnabled(true);
            submitButton.setAlpha(1.0f);
        } else {
            submitButton.setEnabled(false);
            submitButton.setAlpha(0.5f);
        }
    }

    /**
     * Opens NotificationGuideDialog with the given flag and shows it; the 'only me' links pass
     * true and the notify-user links pass false.
     */
    private void showLoadingDialog(boolean isSubmit) {
        NotificationGuideDialog dialog = new NotificationGuideDialog(getActivity(), isSubmit);
        dialog.showGuideDialog();
    }

    // Applies the "select all" checkbox to the selected org ids and the selected user count
    private void handleCheckAllCheckbox() {
        String entryLog = selectedOrgIds + " | enter | " + excludedUsers.size();
        // The box is read after the tap has already changed it, so this is its new state.
        boolean checked = allCheckBox.isChecked();
        String joinedIds = "";
        int index = 0;
        if (checked) {
            // With no organisation filter active, select-all means every permitted organisation:
            // the ids become allOrgIds, with ",0" appended under full hierarchy rights, the user
            // lists are emptied and the count becomes totalUserCount.
            if (!hasSelectionChanged && !hasUserSelection) {
                isAllSelected = true;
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
                if (!selectedOrgIds.isEmpty()) {
                    selectedOrgIds = selectedOrgIds + ",";
                }
                selectedOrgIds = selectedOrgIds + filterIds;
                // Every excluded user is marked unchecked before the list is narrowed below.
                for (int i = 0; i < excludedUsers.size(); i++) {
                    excludedUsers.get(i).checked = false;
                }
                // Turns filterIds into a list for contains checks; "4,7" becomes ["4", "7"].
                String[] filterIdArray = filterIds.split(",");
                ArrayList<String> filterIdList = new ArrayList<>();
                ArrayList<StaffItem> keptUsers = new ArrayList<>();
                for (int i = 0; i < filterIdArray.length; i++) {
                    filterIdList.add(filterIdArray[i]);
                }
                // Keeps only excluded users whose organisation lies outside the filter, because
                // users inside a fully selected organisation are no longer excluded.
                for (int i = 0; i < excludedUsers.size(); i++) {
                    if (!filterIdList.contains(excludedUsers.get(i).orgId)) {
                        String userLog = excludedUsers.get(i).name + " | " + excludedUsers.get(i).orgId;
                        keptUsers.add(excludedUsers.get(i));
                    }
                }
                excludedUsers = keptUsers;
                // The id string is rebuilt from only the ids that isMissingFromFilter accepts, so empty or
                // rejected entries left by the joins above disappear.
                String[] selectedIdArray = selectedOrgIds.split(",");
                // validOrgIds is replaced, not appended to, so it holds only the ids of this pass.
                validOrgIds = new ArrayList<>();
                for (int i = 0; i < selectedIdArray.length; i++) {
                    if (isMissingFromFilter(selectedIdArray[i])) {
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
                // addedUsers is narrowed the same way, so a user already counted through a
                // selected organisation is not added again.
                ArrayList<StaffItem> keptAddedUsers = new ArrayList<>();
                for (int i = 0; i < addedUsers.size(); i++) {
                    if (!filterIdList.contains(addedUsers.get(i).orgId)) {
                        keptAddedUsers.add(addedUsers.get(i));
                    }
                }
                addedUsers = keptAddedUsers;
                // While an earlier unfiltered select-all is in force, users outside the listed
                // organisations count too. allOrgUserCount sums the fifth field of each orgUnits
                // entry whose id is in allOrgIds, and remainingCount is totalUserCount, plus one
                // when the signed-in user's organisation is listed, minus that sum. With
                // totalUserCount 50, a sum of 40 and the own organisation unlisted, remainingCount
                // is 10.
                if (isAllSelected) {
                    String[] allIdArray = allOrgIds.split(",");
                    List<String> allIdList = new ArrayList<>();
                    for (int i = 0; i < allIdArray.length; i++) {
                        allIdList.add(allIdArray[i]);
                    }
                    int allOrgUserCount = 0;
                    for (int i = 0; i < orgUnits.size(); i++) {
                        if (allIdList.contains(orgUnits.get(i).first)) {
                            allOrgUserCount += Integer.parseInt(orgUnits.get(i).fifth);
                        }
                    }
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
                        // index is still 0 here, since only this loop moves it in this branch.
                        // Each orgUnits entry whose id is selected adds its fifth field, and
                        // ownOrgHasUsers records whether the signed-in user's organisation reports
                        // any users.
                        for (; index < orgUnits.size(); index++) {
                            if (idList.contains(orgUnits.get(index).first)) {
                                selectedCount += Integer.parseInt(orgUnits.get(index).fifth);
                            }
                            if (orgUnits.get(index).first.equalsIgnoreCase(loginPrefs.getString("orgid", "1"))
                                    && Integer.parseInt(orgUnits.get(index).fifth) != 0) {
                                ownOrgHasUsers = true;
                            }
                        }
                        // The signed-in user's organisation total includes that user, whom
                        // loadUserList does not list, so one is taken off when that organisation
                        // is selected and non-empty.
                        if (idList.contains(loginPrefs.getString("orgid", "1")) && ownOrgHasUsers) {
                            selectedCount--;
                        }
                    }
                    // Continuing the example, selected organisations holding 12 users give 12 + 10
                    // minus excluded plus added users, so 22 when both lists are empty.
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
                            if (idList.contains(orgUnits.get(index).first)) {
                                selectedCount += Integer.parseInt(orgUnits.get(index).fifth);
                            }
                            if (orgUnits.get(index).first.equalsIgnoreCase(loginPrefs.getString("orgid", "1"))
                                    && Integer.parseInt(orgUnits.get(index).fifth) != 0) {
                                ownOrgHasUsers = true;
                            }
                        }
                        if (idList.contains(loginPrefs.getString("orgid", "1")) && ownOrgHasUsers) {
                            selectedCount--;
                        }
                    }
                    selectedCount = selectedCount - excludedUsers.size() + addedUsers.size();
                }
            }
        } else if (!hasSelectionChanged && !hasUserSelection) {
            isAllSelected = false;
            selectedOrgIds = "";
            pendingUserIds.clear();
            excludedUsers.clear();
            selectedCount = 0;
        } else if (hasSelectionChanged && hasUserSelection) {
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
            // index starts at 0 here because this branch has not used it before. Excluded users
            // inside the deselected organisations are dropped.
            for (; index < excludedUsers.size(); index++) {
                if (!userFilterIdList.contains(excludedUsers.get(index).orgId)) {
                    keptUsers.add(excludedUsers.get(index));
                }
            }
            excludedUsers = keptUsers;
            // A count already at zero is left there; otherwise filteredUserCount is subtracted.
            if (selectedCount != 0) {
                selectedCount = selectedCount - filteredUserCount;
            }
        }
        String exitLog = selectedOrgIds + " | enter | " + excludedUsers.size() + " | " + selectedCount;
        // Refreshes the title bar with the new selectedCount.
        updateSelectedText();
        String countText = selectedCount + " Users";
    }



    private EditText descriptionEdit;

    /**
     * Start and end of the all-clocking range. They show the defaultFirstTime and endTimeText
     * placeholders until picked, and isAllClockingValid, isTimeChanged and the pickers compare the
     * text against those placeholders.
     */
    private TextView allClockFromView, allClockToView;
    private FrameLayout timePickerFrame;
    private CheckBox checkToCheck, notifyUserCheckBox;
    /**
     * Year of the last confirmed date, written into the date text.
     */
    private int displayYear;

    /**
     * Supplies the language code and first day of the week for the date pickers; created in
     * initStepTwo.
     */
    private LocalizedDateFormatter appSettings;

    /**
     * Labels from loadStrings; defaultFirstTime is the start-time placeholder and addNewMonitoring
     * the screen title used when the count is zero.
     */
    private String all, minsUntilText, cancelLabel, addNewMonitoring, defaultFirstTime;

    /**
     * Max date for both date pickers, computed by initYearRange and initDateRange.
     */
    private long lastLoadTime;
    /**
     * Year and zero-based month of the last confirmed date, paired with loadedCount for the day;
     * the date pickers reopen there while dateSelected is true.
     */
    private int firstVisibleIndex, maxOrgCount;

    /**
     * One-based month of the last confirmed date, used in the date text.
     */
    private int pendingRequestId;
    private String pendingDate;

    /**
     * Shows a time picker bounded from the all-clocking start time to two hours after it and hands
     * the confirmed time to checkTimeSetListener. Nothing opens while the start field still shows
     * its placeholder, because the bounds are parsed from that field.
     */
    private void showTimePickerDialog() {
        if (!allClockFromView.getText().toString().equalsIgnoreCase(defaultFirstTime)) {
            final AlertDialog dialog = new AlertDialog.Builder(getActivity(),
                    R.style.DateTimePickerLightBlue).create();
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_timepicker, null);

            Button btnPositive = view.findViewById(R.id.btnPositive);
            Button btnNegative = view.findViewById(R.id.btnNegative);

            dialog.setView(view);
            btnPositive.setText(confirmText);
            btnNegative.setText(cancelLabel);
            final TimePicker timePicker = view.findViewById(R.id.time_picker);
            DateFormat simpleDateFormat_Hour24 = new DateFormat();

            //Whether the 24-hour time format is set
            boolean is24Hour = loginPrefs.getString("time", "").equals("true");

            //Get the current server time, that stored in shared preference
            String generalServerDate = loginPrefs.getString("currentserverdatetime", "");
            // Characters 11 to 18 of the stored server date-time, which initYearRange parses as
            // "yyyy-MM-dd kk:mm:ss", are its time of day; a value shorter than 19 characters
            // throws StringIndexOutOfBoundsException here.
            String servertime = generalServerDate.substring(11, 19);
            String[] hourMinute = servertime.split(":");
            final int currentHour = Integer.parseInt(hourMinute[0].trim());
            final int currentMinute = Integer.parseInt(hourMinute[1].trim());
            // One-element arrays let the listener below change the last accepted time; they start
            // at the server time and are overwritten when a time is already entered.
            final int[] pendingHour = {currentHour};
            final int[] pendingMinute = {currentMinute};
            int minHour = 0, maxHour = 0, minMinute = 0, maxMinute = 0;
            // API 23 and above use setHour and setMinute; older versions take the else branch with
            // setCurrentHour and setCurrentMinute.
            if (android.os.Build.VERSION.SDK_INT > 22) {
                if (allClockFromView.getText().toString().equalsIgnoreCase(defaultFirstTime)
                        && allClockToView.getText().toString().equalsIgnoreCase(endTimeText)) {

                    //Time Picker displays the current server time while both fields hold their defaults
                    timePicker.setHour(currentHour);
                    timePicker.setMinute(currentMinute);
                } else {
                    //Otherwise start from the time already entered
                    if (is24Hour) {
                        //Entered time is already in 24 hour format
                        String[] convertToHour = !allClockToView.getText().toString()
                                .equalsIgnoreCase(endTimeText)
                                ? allClockToView.getText().toString().split(":")
                                : allClockFromView.getText().toString().split(":");

                        // The end field is read when it holds a time, otherwise the start field;
                        // "08:30" gives hour 8 and minute 30, which also become the accepted time.
                        int appId_Hour = Integer.parseInt(convertToHour[0].trim());
                        int appId_Minute = Integer.parseInt(convertToHour[1].trim());

                        timePicker.setHour(appId_Hour);
                        timePicker.setMinute(appId_Minute);

                        pendingHour[0] = appId_Hour;
                        pendingMinute[0] = appId_Minute;
                    } else {
                        try {
                            //Convert the 12 hour text to 24 hour values
                            SimpleDateFormat twelve = new SimpleDateFormat("hh:mm a");
                            SimpleDateFormat twentyfour = new SimpleDateFormat("H:mm");

                            String[] formattedTime;
                            // Same choice as above, converting 12-hour text such as "08:30 PM" to
                            // 20 and 30 through the H:mm format.
                            if (!allClockToView.getText().toString().equalsIgnoreCase(endTimeText)) {
                                formattedTime = twentyfour.format(twelve
                                        .parse(allClockToView.getText().toString())).split(":");
                            } else {
                                formattedTime = twentyfour.format(twelve
                                        .parse(allClockFromView.getText().toString())).split(":");
                            }
                            int appId_Hour = Integer.parseInt(formattedTime[0].trim());
                            int appId_Minute = Integer.parseInt(formattedTime[1].trim());

                            timePicker.setHour(appId_Hour);
                            timePicker.setMinute(appId_Minute);

                            pendingHour[0] = appId_Hour;
                            pendingMinute[0] = appId_Minute;

                        } catch (ParseException e) {
                            // A parse failure leaves the picker at its own initial time and the
                            // accepted time at the server time.
                            e.getMessage();
                        }
                    }
                }
            } else {
                if (allClockFromView.getText().toString().equalsIgnoreCase(defaultFirstTime)
                        && allClockToView.getText().toString().equalsIgnoreCase(endTimeText)) {

                    //Time Picker displays the current server time while both fields hold their defaults
                    timePicker.setCurrentHour(currentHour);
                    timePicker.setCurrentMinute(currentMinute);
                } else {
                    //Otherwise start from the time already entered
                    if (is24Hour) {
                        //Entered time is already in 24 hour format
                        String[] convertToHour = !allClockToView.getText().toString()
                                .equalsIgnoreCase(endTimeText)
                                ? allClockToView.getText().toString().split(":")
                                : allClockFromView.getText().toString().split(":");

                        int appId_Hour = Integer.parseInt(convertToHour[0].trim());
                        int appId_Minute = Integer.parseInt(convertToHour[1].trim());

                        timePicker.setCurrentHour(appId_Hour);
                        timePicker.setCurrentMinute(appId_Minute);

                        pendingHour[0] = appId_Hour;
                        pendingMinute[0] = appId_Minute;
                    } else {
                        try {
                            //Convert the 12 hour text to 24 hour values
                            SimpleDateFormat twelve = new SimpleDateFormat("hh:mm a");
                            SimpleDateFormat twentyfour = new SimpleDateFormat("H:mm");

                            String[] formattedTime;
                            if (!allClockToView.getText().toString().equalsIgnoreCase(endTimeText)) {
                                formattedTime = twentyfour.format(twelve
                                        .parse(allClockToView.getText().toString())).split(":");
                            } else {
                                formattedTime = twentyfour.format(twelve
                                        .parse(allClockFromView.getText().toString())).split(":");
                            }
                            int appId_Hour = Integer.parseInt(formattedTime[0].trim());
                            int appId_Minute = Integer.parseInt(formattedTime[1].trim());

                            timePicker.setCurrentHour(appId_Hour);
                            timePicker.setCurrentMinute(appId_Minute);

                            pendingHour[0] = appId_Hour;
                            pendingMinute[0] = appId_Minute;

                        } catch (ParseException e) {
                            e.getMessage();
                        }
                    }
                }
            }
            if (is24Hour) {
                timePicker.setIs24HourView(true);
            } else {
                timePicker.setIs24HourView(false);
            }
            // Allowed range: from the start time up to two hours later
            if (is24Hour) {
                // Bounds in 24-hour units from the start field: "08:30" gives a minimum of 8:30
                // and a maximum of 10:30, the start hour plus two with the same minutes.
                String[] fromTime = allClockFromView.getText().toString().split(":");
                minHour = Integer.parseInt(fromTime[0].trim());
                minMinute = Integer.parseInt(fromTime[1].trim());
                maxHour = Integer.parseInt(fromTime[0].trim()) + 2;
                maxMinute = Integer.parseInt(fromTime[1].trim());
            } else {
                try {
                    //Convert the 12 hour text to 24 hour values
                    SimpleDateFormat twelve = new SimpleDateFormat("hh:mm a");
                    SimpleDateFormat twentyfour = new SimpleDateFormat("H:mm");

                    // 12-hour start text is converted first, so "08:30 PM" gives bounds 20:30 to
                    // 22:30. A failed parse leaves all four bounds at 0.
                    String[] fromTime = twentyfour.format(twelve
                            .parse(allClockFromView.getText().toString())).split(":");
                    minHour = Integer.parseInt(fromTime[0].trim());
                    minMinute = Integer.parseInt(fromTime[1].trim());
                    maxHour = Integer.parseInt(fromTime[0].trim()) + 2;
                    maxMinute = Integer.parseInt(fromTime[1].trim());
                } catch (ParseException e) {
                    e.getMessage();
                }

            }

            // Final copies, since the anonymous listener can only capture effectively final
            // locals.
            final int finalMinHour = minHour;
            final int finalMinMinute = minMinute;
            final int finalMaxHour = maxHour;
            final int finalMaxMinute = maxMinute;
            // Every change passes through this listener: a time inside the window becomes the
            // accepted time, and the picker is then set to the accepted time, so a time outside
            // the window springs back to the last valid one.
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    //Set Minimum Time
                    if (!is24Hour && hourOfDay < finalMinHour) {
                        // In the 12-hour view an hour below the minimum becomes the minimum plus
                        // two and one above the maximum becomes the minimum, before the window
                        // check; with bounds 9 to 11, hour 8 turns into 11 and hour 12 into 9.
                        hourOfDay = finalMinHour + 2;
                    } else if (!is24Hour && hourOfDay > finalMaxHour) {
                        hourOfDay = finalMinHour;
                    }
                    // min fails for an earlier hour or for the minimum hour with fewer minutes;
                    // max fails for a later hour or for the maximum hour with more minutes. With
                    // 8:30 to 10:30, 8:29 and 10:31 are rejected and 10:30 is kept.
                    boolean min = (hourOfDay >= finalMinHour
                            && !(hourOfDay == finalMinHour && minute < finalMinMinute));
                    boolean max = (!(hourOfDay > finalMaxHour
                            || hourOfDay == finalMaxHour && minute > finalMaxMinute));

                    // real validation
                    boolean isValid = min && max;
                    if (isValid) {
                        pendingHour[0] = hourOfDay;
                        pendingMinute[0] = minute;
                    }
                    view.setCurrentHour(pendingHour[0]);
                    view.setCurrentMinute(pendingMinute[0]);

                }
            });

            // Confirm closes the dialog and forwards the picker's time to checkTimeSetListener,
            // which fills the check-at or check-to field according to the flags.
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (checkTimeSetListener != null) {
                        int hour, minute;
                        // Reads with the accessor matching the API level used to set the picker.
                        if (android.os.Build.VERSION.SDK_INT > 22) {
                            hour = timePicker.getHour();
                            minute = timePicker.getMinute();
                        } else {
                            hour = timePicker.getCurrentHour();
                            minute = timePicker.getCurrentMinute();
                        }
                        checkTimeSetListener.onTimeSet(timePicker, hour, minute);
                    }
                }
            });
            // Cancel closes the dialog and hides timePickerFrame; no field changes.
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    timePickerFrame.setVisibility(View.GONE);
                }
            });
            // Once shown, the window width is set to the picker's measured width.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    Window window = dialog.getWindow();
                    layoutParams.copyFrom(window.getAttributes());
                    layoutParams.width = window.findViewById(R.id.time_picker).getWidth();
                    window.setAttributes(layoutParams);
                }
            });

            dialog.show();
            // The window is also set to 90% of the physical screen width, so 1080 pixels give 972.
            double width1 = Resources.getSystem().getDisplayMetrics().widthPixels;
            Window window = dialog.getWindow();
            window.setLayout((int) (0.90 * width1), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Title shows the count and the "selected" label from appPrefs, e.g. 3 gives "3 " plus that
     * label. At zero it falls back to addNewMonitoring.
     */
    // Binds the "notify user" row; its opacity follows the filter checkbox set up after it.
    private void areaRowInit(View view) {
        notifyUserLayout = (LinearLayout) view.findViewById(R.id.ll_notifyuser);
    }

    private void updateSelectedText() {

        if (selectedCount > 0) {
            // titleView is a static field of SubContentActivity, so that activity must have
            // assigned it before this runs.
            SubContentActivity.titleView.setText(selectedCount + " " + appPrefs
                    .getString("selected", getResources().getString(R.string.selected)));
        } else {
            SubContentActivity.titleView.setText(addNewMonitoring);
        }
    }

    /**
     * Shows the 'only me / others' chooser. Building the helper also sets appContext and replaces
     * confirmDialog with a dialog on the activity context.
     */
    private void showCustomDialog() {
        SelectUserDialogHelper selectUserDialog = new SelectUserDialogHelper(getActivity());
        selectUserDialog.showSelectUserDialog();
    }

    /**
     * Picks the first day of the custom-message range, writes it to sendFromView in the user's
     * date order, enables the till row and keeps the till date from lying before it.
     */
    private void showDatePickerDialog() {

        // initYearRange must run first: it sets currentServerMillis and lastLoadTime, which bound
        // the picker below.
        initYearRange();
        // The default locale is switched to the app language so the picker shows localized names.
        // Both buttons and cancelling the dialog set it back to English.
        Locale.setDefault(new Locale(appSettings.getLanguageCode()));

        final AlertDialog dialog = new AlertDialog.Builder(getActivity(),
                R.style.DateTimePickerLightBlue).create();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.new_dialog_datepicker, null);

        Button btnPositive = view.findViewById(R.id.btnPositive);
        Button btnNegative = view.findViewById(R.id.btnNegative);

        dialog.setView(view);
        btnPositive.setText(confirmText);
        btnNegative.setText(cancelLabel);
        final DatePicker datePicker = view.findViewById(R.id.date_picker);
        datePicker.setCalendarViewShown(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            datePicker.setFirstDayOfWeek(appSettings.getWeekStartIndex(Calendar.SUNDAY));
        }

        // The picker allows dates from the server's current date-time up to lastLoadTime.
        datePicker.setMinDate(currentServerMillis);
        datePicker.setMaxDate(lastLoadTime);

        // The stored server date is split on '-' as year, month and day; DatePicker months are
        // zero-based, hence the minus one, so month "03" opens at index 2.
        String[] getDate = loginPrefs.getString("currentserverdate", "").split("-");

        // After a confirmed pick the dialog reopens at that date instead of the server date.
        if (dateSelected) {
            datePicker.updateDate(firstVisibleIndex, maxOrgCount, loadedCount);
        } else {
            datePicker.updateDate(Integer.parseInt(getDate[0]), Integer.parseInt(getDate[1]) - 1, Integer.parseInt(getDate[2]));
        }

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Locale.setDefault(new Locale("en"));
                dateSelected = true;    //record user selected date
                // The picked year, zero-based month and day are kept in firstVisibleIndex,
                // maxOrgCount and loadedCount so the next opening starts there.
                firstVisibleIndex = datePicker.getYear();
                maxOrgCount = datePicker.getMonth();
                loadedCount = datePicker.getDayOfMonth();

                displayYear = datePicker.getYear();
                // DatePicker months are zero-based, so one is added for display; index 0 becomes
                // 1.
                pendingRequestId = datePicker.getMonth() + 1;
                displayDay = String.valueOf(datePicker.getDayOfMonth());

                // The 'date' preference chooses the order: "0" month/day/year, "1" day/month/year,
                // anything else year/month/day. No zero padding is added, so month 3 and day 7
                // give "3/7/" then the year in the "0" order.
                String dateMode = loginPrefs.getString("date", "0");
                if (dateMode.equalsIgnoreCase("0")) {
                    sendFromView.setText(String.valueOf(pendingRequestId) + "/" + displayDay + "/" + String.valueOf(displayYear));
                } else if (dateMode.equalsIgnoreCase("1")) {
                    sendFromView.setText(displayDay + "/" + String.valueOf(pendingRequestId) + "/" + String.valueOf(displayYear));
                } else {
                    sendFromView.setText(String.valueOf(displayYear) + "/" + String.valueOf(pendingRequestId) + "/" + displayDay);
                }

                // While the end field still holds the tillText placeholder, it simply takes
                // the new start date.
                if (tillView.getText().toString().equalsIgnoreCase(tillText)) {
                    if (dateMode.equalsIgnoreCase("0")) {
                        tillView.setText(String.valueOf(pendingRequestId) + "/" + displayDay + "/" + String.valueOf(displayYear));
                    } else if (dateMode.equalsIgnoreCase("1")) {
                        tillView.setText(displayDay + "/" + String.valueOf(pendingRequestId) + "/" + String.valueOf(displayYear));
                    } else {
                        tillView.setText(String.valueOf(displayYear) + "/" + String.valueOf(pendingRequestId) + "/" + displayDay);
                    }
                } else {
                    // Move the end date forward when it lies before the new start date
                    String selectedFrom = sendFromView.getText().toString();
                    String selectedTill = tillView.getText().toString();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
                    SimpleDateFormat simpleDateFormat;
                    // The texts are parsed back in the same order they were written;
                    // SimpleDateFormat's lenient parsing accepts the unpadded "3/7" form.
                    if (dateMode.equalsIgnoreCase("0")) {
                        simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
                    } else if (dateMode.equalsIgnoreCase("1")) {
                        simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    } else {
                         simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
                    }
                    try {
                        Date dateFrom = simpleDateFormat.parse(selectedFrom);
                        Date dateTill = simpleDateFormat.parse(selectedTill);
                        // Only an end date before the new start is moved to it; an equal or later
                        // end stays.
                        if (dateFrom.after(dateTill)) {
                            if (dateMode.equalsIgnoreCase("0")) {
                                tillView.setText(String.valueOf(pendingRequestId) + "/" + displayDay + "/" + String.valueOf(displayYear));
                            } else if (dateMode.equalsIgnoreCase("1")) {
                                tillView.setText(displayDay + "/" + String.valueOf(pendingRequestId) + "/" + String.valueOf(displayYear));
                            } else {
                                tillView.setText(String.valueOf(displayYear) + "/" + String.valueOf(pendingRequestId) + "/" + displayDay);
                            }
                        }
                    } catch (ParseException e) {
                        e.getLocalizedMessage();
                    }
                }

                // A confirmed start date enables the till row, restores the text colour and
                // refreshes the submit state.
                llTill.setEnabled(true);
                llTill.setAlpha(1f);
                sendFromView.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                tillView.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                updateSubmitButton();
            }
        });

        // Cancel only closes the dialog and puts the default locale back to English.
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Locale.setDefault(new Locale("en"));
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface arg0) {
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                layoutParams.copyFrom(window.getAttributes());
                layoutParams.width = window.findViewById(R.id.date_picker).getWidth();
                window.setAttributes(layoutParams);

            }
        });
        // Dismissing by back press or an outside tap also puts the default locale back to English.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Locale.setDefault(new Locale("en"));
            }
        });
        dialog.show();
        double width1 = Resources.getSystem().getDisplayMetrics().widthPixels;
        Window window = dialog.getWindow();
        window.setLayout((int) (0.90 * width1), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * With notifyUserCheckBox ticked, the text in checkToText must be non-empty, and whitespace counts
     * as content. Unticked, any remark is accepted.
     */
    private boolean isRemarkValid() {
        if (notifyUserCheckBox.isChecked()) {
            return !checkToText.getText().toString().isEmpty();
        } else {
            return true;
        }
    }


    private SharedPreferences defaultPrefs;

    // ── Organization tree ─────────────────────────────────────────────────────
    private OrganizationTreeLoader treeLoader;
    /**
     * Organisation entries from that tree; getOrganizationName looks names up here, and while it
     * is empty applyMonitoringFilter builds the tree.
     */
    private ArrayList<FiveFieldEntry> orgUnitsCache = new ArrayList<>();
    private List<OrgNode> checkedOrgNodes           = new ArrayList<>();
    /**
     * Organisation ids ticked on the hierarchy tab that also appear in orgControl; reapplied to
     * the tree when the page opens again.
     */
    private ArrayList<String> orgIdList    = new ArrayList<>();

    // ── Org filter flags ──────────────────────────────────────────────────────
    private boolean hasOrgSelection  = false;
    /**
     * Committed organisation selection: while true, loadUserList pre-ticks users and may tick
     * select-all. refreshSelectionView resets it after each user-tab commit.
     */
    private boolean hasOrgSelection2 = false;
    /**
     * When true, the hierarchy tree ticks every node once loaded or reopened.
     */
    private boolean allOrgsSelected = false;

    // ── User filter ───────────────────────────────────────────────────────────
    private String allIds     = "";
    /**
     * Copy of committedQuery taken when the selection page opens.
     */
    private String queryText  = "";
    private String labelText;

    /**
     * Every listed user across the loaded pages, without the signed-in user.
     */
    private ArrayList<StaffItem> allUsers             = new ArrayList<>();
    /**
     * Users left out of a selected organisation; loadUserList unticks them on each page and
     * refreshSelectionView moves them into availableUsers.
     */
    private ArrayList<StaffItem> searchResults        = new ArrayList<>();
    /**
     * Users excluded at the last commit; sent as UnselectedUserUID and skipped in the organisation
     * summary.
     */
    private ArrayList<StaffItem> availableUsers       = new ArrayList<>();
    /**
     * Ids that isMissingFromFilter treats as present.
     */
    private List<String>         filteredOrgList      = new ArrayList<>();

    /**
     * Server TotalCount of the last page loaded without an organisation filter, less one when the
     * signed-in user was on it.
     */
    private int resultCount  = 0;
    /**
     * Paging offset for loadUserList, moved in steps of 150.
     */
    private int offset        = 0;

    /**
     * Count the title falls back to in applyMonitoringFilter.
     */
    private int nameLabel = 0;

    // ─────────────────────────────────────────────────────────────────────────
    // TIME PICKER — START TIME
    // ─────────────────────────────────────────────────────────────────────────

    private void showStartTimePicker() {
        final AlertDialog dialog = new AlertDialog.Builder(
                getActivity(),
                R.style.DateTimePickerLightBlue).create();

        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_timepicker, null);

        Button positiveBtn = (Button) view.findViewById(R.id.btnPositive);
        Button negativeBtn = (Button) view.findViewById(R.id.btnNegative);
        dialog.setView(view);
        positiveBtn.setText(confirmText);
        negativeBtn.setText(cancelLabel);

        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
        final DateFormat dateFormat = new DateFormat();
        final boolean is24Hour = loginPrefs
                .getString("time", "").equals("true");

        final String serverDateTime = loginPrefs
                .getString("currentserverdatetime", "");
        // Same slice of the stored server date-time as in showTimePickerDialog: characters 11 to
        // 18, split into hour, minute and second.
        final String[] serverTime = serverDateTime.substring(11, 19).split(":");
        int currentHour   = Integer.parseInt(serverTime[0].trim());
        int currentMinute = Integer.parseInt(serverTime[1].trim());

        // While both range fields show their placeholders the picker starts at the server time.
        if (Build.VERSION.SDK_INT > 22) {
            if (allClockFromView.getText().toString().equalsIgnoreCase(defaultFirstTime) &&
                    allClockToView.getText().toString().equalsIgnoreCase(endTimeText)) {

                timePicker.setHour(currentHour);
                timePicker.setMinute(currentMinute);

            } else if (is24Hour) {

                String[] currentTime;
                // Otherwise it starts from the field being edited: the start field when
                // checkFromBool is set, else the end field when it holds a time, else the server
                // time.
                if (checkFromBool) {
                    currentTime = allClockFromView.getText().toString().split(":");
                } else if (checkTillBool &&
                        !allClockToView.getText().toString().equalsIgnoreCase(endTimeText)) {
                    currentTime = allClockToView.getText().toString().split(":");
                } else {
                    currentTime = serverTime;
                }
                timePicker.setHour(Integer.parseInt(currentTime[0].trim()));
                timePicker.setMinute(Integer.parseInt(currentTime[1].trim()));

            } else {

                // 12-hour text is converted through H:mm first, so "07:45 PM" starts the picker at
                // 19:45. A failed parse leaves the picker's own initial time.
                try {
                    SimpleDateFormat time12    = new SimpleDateFormat("hh:mm a");
                    SimpleDateFormat time24    = new SimpleDateFormat("H:mm");
                    Date parsedTime;
                    String[] currentTime;

                    if (checkFromBool) {
                        parsedTime  = time12.parse(allClockFromView.getText().toString());
                        currentTime = time24.format(parsedTime).split(":");
                    } else if (checkTillBool &&
                            !allClockToView.getText().toString().equalsIgnoreCase(endTimeText)) {
                        parsedTime  = time12.parse(allClockToView.getText().toString());
                        currentTime = time24.format(parsedTime).split(":");
                    } else {
                        currentTime = serverTime;
                    }
                    timePicker.setHour(Integer.parseInt(currentTime[0].trim()));
                    timePicker.setMinute(Integer.parseInt(currentTime[1].trim()));
                } catch (ParseException e) {
                    e.getMessage();
                }
            }

        } else {
            // API < 23: use deprecated setCurrentHour/Minute
            if (allClockFromView.getText().toString().equalsIgnoreCase(defaultFirstTime) &&
                    allClockToView.getText().toString().equalsIgnoreCase(endTimeText)) {

                timePicker.setCurrentHour(currentHour);
                timePicker.setCurrentMinute(currentMinute);

            } else if (is24Hour) {

                String[] currentTime;
                if (checkFromBool) {
                    currentTime = allClockFromView.getText().toString().split(":");
                } else if (checkTillBool &&
                        !allClockToView.getText().toString().equalsIgnoreCase(endTimeText)) {
                    currentTime = allClockToView.getText().toString().split(":");
                } else {
                    currentTime = serverTime;
                }
                timePicker.setCurrentHour(Integer.parseInt(currentTime[0].trim()));
                timePicker.setCurrentMinute(Integer.parseInt(currentTime[1].trim()));

            } else {

                try {
                    SimpleDateFormat time12    = new SimpleDateFormat("hh:mm a");
                    SimpleDateFormat time24    = new SimpleDateFormat("H:mm");
                    Date parsedTime2;
                    String[] currentTime;

                    if (checkFromBool) {
                        parsedTime2 = time12.parse(allClockFromView.getText().toString());
                        currentTime = time24.format(parsedTime2).split(":");
                    } else if (checkTillBool &&
                            !allClockToView.getText().toString().equalsIgnoreCase(endTimeText)) {
                        parsedTime2 = time12.parse(allClockToView.getText().toString());
                        currentTime = time24.format(parsedTime2).split(":");
                    } else {
                        currentTime = serverTime;
                    }
                    timePicker.setCurrentHour(Integer.parseInt(currentTime[0].trim()));
                    timePicker.setCurrentMinute(Integer.parseInt(currentTime[1].trim()));
                } catch (ParseException e) {
                    e.getMessage();
                }
            }
        }

        // The 24-hour view follows the 'time' preference, the same switch the callbacks use when
        // formatting text.
        if (is24Hour) {
            timePicker.setIs24HourView(true);
        } else {
            timePicker.setIs24HourView(false);
        }

        // Confirm forwards the time to rangeTimeSetListener, which writes the start or end field
        // according to checkFromBool and checkTillBool.
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (rangeTimeSetListener != null) {
                    int selectedHour;
                    int selectedMinute;
                    if (Build.VERSION.SDK_INT > 22) {
                        selectedHour   = timePicker.getHour();
                        selectedMinute = timePicker.getMinute();
                    } else {
                        selectedHour   = timePicker.getCurrentHour();
                        selectedMinute = timePicker.getCurrentMinute();
                    }
                    rangeTimeSetListener.onTimeSet(timePicker, selectedHour, selectedMinute);
                }
            }
        });

        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancelling also hides debugMarkView. Confirming leaves its visibility to the
                // callback.
                debugMarkView.setVisibility(View.GONE);
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                params.copyFrom(window.getAttributes());
                params.width = window.findViewById(R.id.time_picker).getWidth();
                window.setAttributes(params);
            }
        });

        dialog.show();

        // Make the dialog 90% of screen width
        double screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        dialog.getWindow().setLayout((int) (screenWidth * 0.90), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // CHECK-AT VALIDATION
    // ─────────────────────────────────────────────────────────────────────────

    private boolean isCheckAtValid() {
        boolean valid = true;
        if (checkToCheck.isChecked()) {
            if (checkAtText.getText().toString().equalsIgnoreCase("")) {
                valid = false;
            } else {
                valid = true;
            }
        }
        return valid;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // DATE PICKER
    // ─────────────────────────────────────────────────────────────────────────

    private void showDatePicker() {
        initDateRange();

        // Changes the process-wide default Locale so the picker follows the app language. The two
        // buttons and cancelling the dialog put it back to "en", and every SimpleDateFormat
        // created without a locale in the meantime uses this language.
        Locale.setDefault(new Locale(appSettings.getLanguageCode()));

        final AlertDialog dialog = new AlertDialog.Builder(
                getActivity(),
                R.style.DateTimePickerLightBlue).create();

        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.new_dialog_datepicker, null);

        Button positiveBtn = (Button) view.findViewById(R.id.btnPositive);
        Button negativeBtn = (Button) view.findViewById(R.id.btnNegative);
        dialog.setView(view);
        positiveBtn.setText(confirmText);
        negativeBtn.setText(cancelLabel);

        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        datePicker.setCalendarViewShown(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 1 is the value of Calendar.SUNDAY, the same argument the start-date picker passes.
            datePicker.setFirstDayOfWeek(appSettings.getWeekStartIndex(1));
        }

        datePicker.setMinDate(currentServerMillis);
        datePicker.setMaxDate(lastLoadTime);

        String[] serverDateParts = loginPrefs
                .getString("currentserverdate", "").split("-");

        // Both date pickers share the remembered date, so this reopens at the last date confirmed
        // in either one.
        if (dateSelected) {
            datePicker.updateDate(firstVisibleIndex, maxOrgCount, loadedCount);
        } else {
            datePicker.updateDate(
                    Integer.parseInt(serverDateParts[0]),
                    Integer.parseInt(serverDateParts[1]) - 1,
                    Integer.parseInt(serverDateParts[2]));
        }

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Locale.setDefault(new Locale("en"));

                dateSelected    = true;
                // These locals shadow the startYear, startMonth and startDay fields, which stay
                // unchanged.
                int startYear   = datePicker.getYear();
                int startMonth  = datePicker.getMonth();
                int startDay    = datePicker.getDayOfMonth();

                firstVisibleIndex = startYear;
                maxOrgCount       = startMonth;
                loadedCount       = startDay;
                displayYear       = datePicker.getYear();
                pendingRequestId  = datePicker.getMonth() + 1;
                displayDay        = String.valueOf(datePicker.getDayOfMonth());

                // Writes the end date in the user's order with no zero padding; month 3 and day 7
                // give "3/7/" then the year in the "0" order.
                String dateFormat = loginPrefs.getString("date", "0");
                if (dateFormat.equalsIgnoreCase("0")) {
                    // mm/dd/yyyy
                    tillView.setText(String.valueOf(pendingRequestId) + "/"
                            + displayDay + "/" + String.valueOf(displayYear));
                } else if (dateFormat.equalsIgnoreCase("1")) {
                    // dd/mm/yyyy
                    tillView.setText(displayDay + "/" + String.valueOf(pendingRequestId) + "/"
                            + String.valueOf(displayYear));
                } else {
                    // yyyy/mm/dd
                    tillView.setText(String.valueOf(displayYear) + "/"
                            + String.valueOf(pendingRequestId) + "/" + displayDay);
                }

                // Re-evaluates submit, since isInputValid needs tillView off its placeholder.
                updateSubmitButton();
            }
        });

        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Locale.setDefault(new Locale("en"));
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                params.copyFrom(window.getAttributes());
                params.width = window.findViewById(R.id.date_picker).getWidth();
                window.setAttributes(params);
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Locale.setDefault(new Locale("en"));
            }
        });
        dialog.show();

        // Make the dialog 90% of screen width
        double screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        dialog.getWindow().setLayout((int) (screenWidth * 0.90), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // TIME PICKER — END TIME / CHECK-AT
    // ─────────────────────────────────────────────────────────────────────────

    private void showEndTimePicker() {
        final AlertDialog dialog = new AlertDialog.Builder(
                getActivity(),
                R.style.DateTimePickerLightBlue).create();

        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_timepicker, null);

        Button positiveBtn = (Button) view.findViewById(R.id.btnPositive);
        Button negativeBtn = (Button) view.findViewById(R.id.btnNegative);
        dialog.setView(view);
        positiveBtn.setText(confirmText);
        negativeBtn.setText(cancelLabel);

        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
        final DateFormat dateFormat = new DateFormat();
        final boolean is24Hour = loginPrefs
                .getString("time", "").equals("true");

        final String serverDateTime = loginPrefs
                .getString("currentserverdatetime", "");
        String[] serverTimeParts = serverDateTime.substring(11, 19).split(":");
        int hour   = Integer.parseInt(serverTimeParts[0].trim());
        int minute = Integer.parseInt(serverTimeParts[1].trim());

        // Set timepicker state depending on selections and time format
        if (Build.VERSION.SDK_INT > 22) {
            // Both check fields empty start the picker at the server time, even when the
            // all-clocking end row opened it.
            if (checkAtText.getText().toString().equalsIgnoreCase("") &&
                    checkToText.getText().toString().equalsIgnoreCase("")) {

                timePicker.setHour(hour);
                timePicker.setMinute(minute);

            } else if (is24Hour) {

                String[] parts;
                // For the check-at row, an empty field also falls back to the server time in this
                // API 23 and above 24-hour path.
                if (checkAtBool) {
                    if (!checkAtText.getText().toString().equalsIgnoreCase("")) {
                        parts = checkAtText.getText().toString().split(":");
                    } else {
                        parts = serverTimeParts;
                    }
                } else if (checkToBool &&
                        !checkToText.getText().toString().equalsIgnoreCase("")) {
                    parts = checkToText.getText().toString().split(":");
                } else {
                    parts = serverTimeParts;
                }
                timePicker.setHour(Integer.parseInt(parts[0].trim()));
                timePicker.setMinute(Integer.parseInt(parts[1].trim()));

            } else {

                try {
                    SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm a");
                    SimpleDateFormat sdf24 = new SimpleDateFormat("H:mm");
                    Date time;
                    String[] parts;

                    // 12-hour texts are converted through H:mm; a text that does not parse, such
                    // as an empty field, is caught and leaves the picker's initial time.
                    if (checkAtBool) {
                        time  = sdf12.parse(checkAtText.getText().toString());
                        parts = sdf24.format(time).split(":");
                    } else if (checkToBool &&
                            !checkToText.getText().toString().equalsIgnoreCase("")) {
                        time  = sdf12.parse(checkToText.getText().toString());
                        parts = sdf24.format(time).split(":");
                    } else {
                        parts = serverTimeParts;
                    }
                    timePicker.setHour(Integer.parseInt(parts[0].trim()));
                    timePicker.setMinute(Integer.parseInt(parts[1].trim()));
                } catch (ParseException e) {
                    e.getMessage();
                }
            }

        } else {
            // API < 23
            if (checkAtText.getText().toString().equalsIgnoreCase("") &&
                    checkToText.getText().toString().equalsIgnoreCase("")) {

                timePicker.setCurrentHour(hour);
                timePicker.setCurrentMinute(minute);

            } else if (is24Hour) {

                String[] parts;
                if (checkAtBool) {
                    parts = checkAtText.getText().toString().split(":");
                } else if (checkToBool &&
                        !checkToText.getText().toString().equalsIgnoreCase("")) {
                    parts = checkToText.getText().toString().split(":");
                } else {
                    parts = serverTimeParts;
                }
                timePicker.setCurrentHour(Integer.parseInt(parts[0].trim()));
                timePicker.setCurrentMinute(Integer.parseInt(parts[1].trim()));

            } else {

                try {
                    SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm a");
                    SimpleDateFormat sdf24 = new SimpleDateFormat("H:mm");
                    Date time;
                    String[] parts;

                    if (checkAtBool) {
                        time  = sdf12.parse(checkAtText.getText().toString());
                        parts = sdf24.format(time).split(":");
                    } else if (checkToBool &&
                            !checkToText.getText().toString().equalsIgnoreCase("")) {
                        time  = sdf12.parse(checkToText.getText().toString());
                        parts = sdf24.format(time).split(":");
                    } else {
                        parts = serverTimeParts;
                    }
                    timePicker.setCurrentHour(Integer.parseInt(parts[0].trim()));
                    timePicker.setCurrentMinute(Integer.parseInt(parts[1].trim()));
                } catch (ParseException e) {
                    e.getMessage();
                }
            }
        }

        if (is24Hour) {
            timePicker.setIs24HourView(true);
        } else {
            timePicker.setIs24HourView(false);
        }

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The null test is on rangeTimeSetListener for both routes; both listeners are
                // assigned by their field initialisers.
                if (rangeTimeSetListener != null) {
                    int selectedHour;
                    int selectedMinute;
                    if (Build.VERSION.SDK_INT > 22) {
                        selectedHour   = timePicker.getHour();
                        selectedMinute = timePicker.getMinute();
                    } else {
                        selectedHour   = timePicker.getCurrentHour();
                        selectedMinute = timePicker.getCurrentMinute();
                    }
                    // The flags set by the row click decide which callback fills which field.
                    if (checkAtBool || checkToBool) {
                        checkTimeSetListener.onTimeSet(timePicker, selectedHour, selectedMinute);
                    } else {
                        rangeTimeSetListener.onTimeSet(timePicker, selectedHour, selectedMinute);
                    }
                }
            }
        });

        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                debugMarkView.setVisibility(View.GONE);
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                params.copyFrom(window.getAttributes());
                params.width = window.findViewById(R.id.time_picker).getWidth();
                window.setAttributes(params);
            }
        });

        dialog.show();

        // Make the dialog 90% of screen width
        double screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        dialog.getWindow().setLayout((int) (screenWidth * 0.90), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // ALL CLOCK VALIDATION
    // ─────────────────────────────────────────────────────────────────────────

    private boolean isAllClockingValid() {
        boolean valid = true;
        if (allClockingCheckbox.isChecked()) {
            if (allClockFromView.getText().toString().equalsIgnoreCase(defaultFirstTime) ||
                    allClockToView.getText().toString().equalsIgnoreCase(endTimeText)) {
                valid = false;
            } else {
                valid = true;
            }
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Returns true unless an id equal to the argument, ignoring case, is in filteredOrgList, so an
     * empty list gives true. handleCheckAllCheckbox keeps only the ids for which it is true.
     */
    private boolean isMissingFromFilter(String userId) {
        boolean missing = true;
        for (int i = 0; i < filteredOrgList.size(); i++) {
            String entry = filteredOrgList.get(i);
            if (entry.equalsIgnoreCase(userId)) {
                missing = false;
                break;
            }
            missing = true;
        }
        return missing;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // APPLY FILTER
    // ─────────────────────────────────────────────────────────────────────────

    private void applyMonitoringFilter() {
        String orgSelectionLog = String.valueOf(hasOrgSelection2);
        // The committed flag and organisation ids are copied back into the working fields before
        // the page is shown.
        hasOrgSelection = hasOrgSelection2;
        queryText       = committedQuery;

        contentScroll.setVisibility(View.GONE);
        selectUserView.setVisibility(View.VISIBLE);

        // Collect the selected users other than the current user
        for (int i = 0; i < selectedUsers.size(); i++) {
            if (!selectedUsers.get(i).companyUserId.equalsIgnoreCase(
                    loginPrefs.getString("companyuserid", ""))) {
                removedUsers.add(selectedUsers.get(i));
            }
        }

        // Users left out of a selected organisation go back into searchResults, so pages loaded
        // later keep them unticked.
        for (int i = 0; i < availableUsers.size(); i++) {
            searchResults.add(availableUsers.get(i));
        }

        String[] queryParts  = queryText.split(",");
        String[] allIdParts  = allIds.split(",");

        // Title count: the individually picked users when there are any; resultCount when every
        // organisation is chosen with nobody left out and queryText has as many ids as allIds,
        // such as "3,4" against "3,4"; otherwise nameLabel.
        if (removedUsers.size() > 0) {
            selectedCount = removedUsers.size();
            updateSelectedText();
        } else if (hasOrgSelection && availableUsers.size() == 0 &&
                queryParts.length == allIdParts.length) {
            selectedCount = resultCount;
            updateSelectedText();
        } else {
            selectedCount = nameLabel;
            updateSelectedText();
        }

        // The first page is requested from offset 0 only when no user is listed yet.
        if (allUsers.size() == 0) {
            loginPrefs.edit().putBoolean("isaccesscontrol", true).apply();
            loginPrefs.edit().putBoolean("isStaffContactViewChild", false).apply();
            loginPrefs.edit().putBoolean("isgroupsupvclocking", false).apply();
            loginPrefs.edit().putBoolean("isclockingremark", false).apply();
            loginPrefs.edit().putBoolean("isfromstaffcontact", false).apply();
            loginPrefs.edit().putBoolean("ismonitoring", false).apply();

            offset = 0;
            setLoading(true);
            loadUserList();
        }

        updateConfirmButton();

        // The same preference flags are written again with ismonitoring true, as orgStructButton
        // does before building its tree.
        loginPrefs.edit().putBoolean("isaccesscontrol", true).apply();
        loginPrefs.edit().putBoolean("isStaffContactViewChild", false).apply();
        loginPrefs.edit().putBoolean("isgroupsupvclocking", false).apply();
        loginPrefs.edit().putBoolean("isclockingremark", false).apply();
        loginPrefs.edit().putBoolean("isfromstaffcontact", false).apply();
        loginPrefs.edit().putBoolean("ismonitoring", true).apply();

        contentScroll.setVisibility(View.GONE);
        selectUserView.setVisibility(View.VISIBLE);

        userSelectButton.setEnabled(true);
        userSelectButton.setAlpha(1.0f);

        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

        // The hierarchy tree is created once; its callback caches the organisations, reapplies
        // orgIdList and ticks every node when allOrgsSelected is set. Later openings reapply
        // orgIdList to the existing tree.
        if (orgUnitsCache.isEmpty()) {
            treeLoader = new OrganizationTreeLoader(context, getActivity(), listContainer,
                    new OrganizationTreeLoader.OrgTreeCallback() {
                        @Override
                        public void onOrganizationsLoaded(ArrayList<FiveFieldEntry> units) {
                            orgUnitsCache = units;
                            treeLoader.applySelection(orgIdList);
                            if (allOrgsSelected) {
                                treeLoader.treeView.setAllChecked(true);
                            }
                        }

                        @Override
                        public void onLoadingChanged(Boolean isLoading) {
                            if (isLoading) {
                                setLoading(true);
                            } else {
                                setLoading(false);
                            }
                        }
                    });
        } else {
            treeLoader.applySelection(orgIdList);
            if (allOrgsSelected) {
                treeLoader.treeView.setAllChecked(true);
            }
            if (checkedOrgNodes.size() > 0) {
                int entryId = checkedOrgNodes.get(0).getId();
                if (entryId == -1) {
                    OrgNode.ListItemState stateItem = checkedOrgNodes.get(0).getState();
                    boolean chosen = stateItem.isChecked();
                    if (chosen) {
                        stateItem.setChecked(true);
                    }
                }
            }
        }

        SubContentActivity.backButton.setImageResource(R.drawable.ic_back);

        updateConfirmButton();
        // performClick runs the tab's own listener, so tab colours, icons and the confirm button
        // follow the tab used at the last commit.
        if (!hasTimeFilter) {
            leftTabButton.performClick();
        } else {
            rightTabButton.performClick();
        }
    }


    private String msgNotifyOwnUser;
    /**
     * Container whose height the summaries set: 60 dp when collapsed, full height otherwise.
     */
    private LinearLayout selectedUsersContainer;
    private String messageUserText;
    private String enableMonitorAllUserTitle;
    private String[] optionLabels;
    private String timeRangeText;
    /**
     * List header holding the select-all row; loadUserList adds it and it is removed before each
     * reload.
     */
    private ViewGroup headerView;
    private String submitText;
    private String resultText;
    private String selectText;
    private String selectAllText;
    private EditText customMessageEdit2;
    private String messageHint;
    private String descriptionText;
    private ImageView arrowIcon;
    private String cancelText;
    private String shortHour;
    private String lateInText;
    private String extendedBreakText;
    private String emptySelectionText;
    private String earlyOut;
    private String notifyUserText;
    private String absent;
    private String boldPrefix;
    private String linkText;
    private String dialogTitle;
    private String loadingText;
    private String next;
    private ServerConnector apiClient;
    private String back;
    private String checkAtTitle;
    private String repeatEvery;
    /**
     * True for Arabic or Farsi; set in onCreateView and used to align text and pick the spinner
     * adapter.
     */
    private boolean isRtl = false;
    /**
     * Lists cleared by resetUserList; temp becomes the backing list of the adapter built there.
     */
    private ArrayList<StaffItem> window = new ArrayList<>();
    private ArrayList<StaffItem> temp = new ArrayList<>();
    /**
     * Names edited by removeSelectedName and cleared by resetUserList.
     */
    private List<String> allPositiveOrgNames = new ArrayList<String>();
    private String searchQuery = "";
    private ArrayList<StaffItem> selectedUserList = new ArrayList<>();
    /**
     * User total written by the two organisation-user loaders after they build the summary.
     */
    private int userCount = 0;

    /**
     * Drops each entry equal to the given text, ignoring case, by rebuilding the list from its
     * printed form. For ["A", "B", "C"] and "B", the text "A, B, C" becomes "A, , C", splits on ",
     * " into "A", "" and "C", and the empty piece is skipped, giving ["A", "C"]. A one-entry list
     * is simply cleared.
     */
    private void removeSelectedName(String nameToRemove) {
        String array_as_string = allPositiveOrgNames.toString().replace("[", "").replace("]", "").trim();
        for(int i = 0; i < allPositiveOrgNames.size(); i++) {
            if(allPositiveOrgNames.get(i).equalsIgnoreCase(nameToRemove)) {
                if(allPositiveOrgNames.size() == 1) {
                    allPositiveOrgNames.clear();
                } else {
                    array_as_string = array_as_string.replace(allPositiveOrgNames.get(i),"");
                    String[] stringArray = array_as_string.split(", ");
                    allPositiveOrgNames = new ArrayList<>();
                    for(int j = 0; j < stringArray.length; j++) {
                        if(!stringArray[j].equalsIgnoreCase("")) {
                            allPositiveOrgNames.add(stringArray[j]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets the list and the selection state to empty. The adapter is rebuilt over the emptied
     * list.
     */
    private void resetUserList() {
        // Remove old list
        if(headerView != null) {
            // Removing the header lets loadUserList add a fresh one when the first non-search page
            // arrives into an empty list.
            userListView.removeHeaderView(headerView);
        }

        hasOrgSelection = false;

        window.clear();
        temp.clear();
        allUsers.clear();
        displayedUsers.clear();

        if(userAdapter != null) {
            userAdapter = new UserCheckAdapter(context, temp, isRtl, this);
            userListView.setAdapter(userAdapter);
            userAdapter.notifyDataSetChanged();
        }

        if(footerView != null) {
            userListView.removeFooterView(footerView);
        }
        // Paging restarts from the first page.
        offset = 0;

        // The count, picked names, individually picked users, search text and left-out users all
        // start over.
        selectedCount = 0;
        allPositiveOrgNames.clear();
        selectedUserList.clear();
        removedUsers.clear();
        searchQuery = "";
        searchResults.clear();
    }

    // Valid when unchecked, or when both pickers are set and a message is entered
    private boolean isInputValid() {
        return !messageUserCheckBox.isChecked() || !sendFromView.getText().toString().equalsIgnoreCase(sendFromText)
                && !tillView.getText().toString().equalsIgnoreCase(tillText)
                && !etMessageMonitor.getText().toString().isEmpty();
    }

    /**
     * Builds the HTML summary of organisations and their users. Each id opens a ",<>id<>" block
     * followed by grey names; for ids "3,5" with users A and B in 3, the blocks split into "3"
     * with two names and "5" with none. A filled block becomes the organisation name in dark grey
     * with " (2)" and the name lines; an empty one becomes "name (0)". Names come from
     * orgUnitsCache.
     */
    private String buildUserListHtml(String orgOrUserIds, ArrayList<StaffItem> allUsersArray) {
        orgOrUserIds.split(",");
        String[] tokens = orgOrUserIds.split(",");
        String rebuild = "";
        for (int i = 0; i < tokens.length; i++) {
            String rebuildSameUser = ",<>" + tokens[i] + "<>";
            for (int j = 0; j < allUsersArray.size(); j++) {
                StaffItem temp = allUsersArray.get(j);
                if (temp.organizationId.equalsIgnoreCase(tokens[i])) {
                    rebuildSameUser += "<font color='#7F7F7F'>" + temp.name + "</font>" + "<br>";
                }
            }
            rebuild += rebuildSameUser;
        }

        String form = "";


        // Splitting on ",<>" leaves an empty first piece, which the length-1 branch skips because
        // it is empty.
        String[] texts = rebuild.split(",<>");

        for (int k = 0; k < texts.length; k++) {
            String temp = texts[k];
            String[] smallTexts = texts[k].split("<>");

            String str = String.valueOf(smallTexts.length);
            if (smallTexts.length > 1) {

                for (int p = 0; p < smallTexts.length; p++) {

                    if (p == 0) {
                        String orgName = getOrganizationName(smallTexts[p]);

                        form += "<font color='#333333'>" + orgName;

                    } else {
                        // The name count comes from splitting on "<br>"; split discards the
                        // trailing empty piece, so two names give 2.
                        String[] userArray = smallTexts[p].split("<br>");
                        form += " (" + userArray.length + ")" + "</font>" + "<br>" + smallTexts[p];
                    }
                }
            } else if (smallTexts.length == 1) {
                if (!smallTexts[0].equalsIgnoreCase("")) {
                    String finalName = getOrganizationName(smallTexts[0]);


                    form += "<font color='#333333'>" + finalName + " (0)" + "</font>" + "<br>";


                }
            }

        }
        stripLastFourChars(form);
        // stripLastFourChars removes the final "<br>"; text shorter than four characters becomes
        // empty.
        return stripLastFourChars(form);
    }



    /**
     * Fetches the users of the organisations in filterText, sorts them by name, drops the
     * signed-in user and any row without a User_ID, then fills selectedUsersLayout with the
     * grouped HTML summary and returns to the main page. An error offers a retry that runs this
     * method again.
     */
    private void loadOrganizationUsers() {
        setLoading(true);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Username", loginPrefs.getString("username", ""));
            jsonObject.put("MD5Password", loginPrefs.getString("password", ""));
            jsonObject.put("OrganizationIds", filterText);
            String mParamData = jsonObject.toString();
            String mURLlink = "UserV2/GetOrganizationUsers";

            // The indicator shown above is hidden again in the response and cancel callbacks.
            apiClient.sendRequest(mParamData, mURLlink, new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    setLoading(false);
                    try {
                        ArrayList<StaffItem> data = new ArrayList<StaffItem>();
                        JSONArray _jsonArray = new JSONArray(response);
                        // ACSENDING EMPLOYEE NAME
                        JSONArray sortedJsonArray;
                        sortedJsonArray = new JSONArray();
                        List<JSONObject> jsonValues = new ArrayList<JSONObject>();
                        for (int i = 0; i < _jsonArray.length(); i++) {
                            jsonValues.add(_jsonArray.getJSONObject(i));
                        }

                        // Case-insensitive ascending sort by Name; a missing Name compares as
                        // empty text and so sorts first.
                        Collections.sort(jsonValues, new Comparator<JSONObject>() {
                            private static final String KEY_NAME = "Name";

                            @Override
                            public int compare(JSONObject a, JSONObject b) {
                                String valA = new String();
                                String valB = new String();
                                try {
                                    valA = (String) a.get(KEY_NAME);
                                    valB = (String) b.get(KEY_NAME);
                                } catch (JSONException e) {

                                }
                                return valA.toLowerCase().compareTo(valB.toLowerCase());
                            }
                        });

                        // The sorted objects are copied into a new array in that order.
                        for (int i = 0; i < _jsonArray.length(); i++) {
                            sortedJsonArray.put(jsonValues.get(i));
                        }
                        // ACSENDING EMPLOYEE NAME


                        for (int i = 0; i < _jsonArray.length(); i++) {
                            JSONObject jsonObject = sortedJsonArray.getJSONObject(i);
                            StaffItem sl = new StaffItem();
                            // Rows whose User_ID is empty or the text "null" are skipped.
                            if (!jsonObject.getString("User_ID").equalsIgnoreCase("") && !jsonObject.getString("User_ID").equalsIgnoreCase("null")) {
                                sl.uid = jsonObject.getString("UID");
                                sl.userId = jsonObject.getString("User_ID");
                                sl.name = jsonObject.getString("Name");
                                sl.organizationId = jsonObject.getString("OrganizationID");
                                // Skip the logged-in user
                                if (!sl.userId.equals(loginPrefs.getString("userid", "123")))
                                    data.add(sl);
                            }
                        }

                        // The count label shows the allOrgIds label with the number of listed
                        // users, such as " (12)".
                        countLabel.setText(allOrgIds + " (" + data.size() + ")");
                        countLabel.setAllCaps(true);

                        userCount = data.size();

                        setLoading(false);

                        String klk = buildUserListHtml(filterText, data);

                        // Each "<br>"-separated piece becomes one HTML line in
                        // selectedUsersLayout.
                        String[] separated = klk.split("<br>");

                        for (int i = 0; i < separated.length; i++) {
                            String userHtml = separated[i];
                            addHtmlLine(userHtml);
                        }
                        // adjust listview container height
                        if (separated.length > 3) {
                            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(60));
                            layoutParams2.setMargins(dpToPx(20), dpToPx(0), dpToPx(20), dpToPx(0));
                            selectedUsersContainer.setLayoutParams(layoutParams2);
                            arrowIcon.setImageResource(R.drawable.icn_arrow_down);
                            arrowIcon.setVisibility(View.VISIBLE);
                        } else {
                            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams3.setMargins(dpToPx(20), dpToPx(0), dpToPx(20), dpToPx(0));
                            selectedUsersContainer.setLayoutParams(layoutParams3);
                            arrowIcon.setVisibility(View.GONE);
                        }

                        selectUserView.setVisibility(View.GONE);
                        contentScroll.setVisibility(View.VISIBLE);


                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                    setLoading(false);
                }

                @Override
                public void onError(String error) {
                    String action = "UserV2/GetOrganizationUsers";
                    handleRequestError(error, action, ClockingMonitorFragment.this::loadOrganizationUsers);
                }
            });
        } catch (JSONException ex) {
            String message = ex.getLocalizedMessage();
        }
    }


    /**
     * Linear search of orgUnitsCache by id, ignoring case, returning the entry's third field as
     * the name; an unknown id or an empty cache gives "".
     */
    private String getOrganizationName (String keyOrgID) {
        for (int i = 0; i < orgUnitsCache.size(); i++) {
            FiveFieldEntry entry = orgUnitsCache.get(i);
            if (entry.first.equalsIgnoreCase(keyOrgID)) {
                return entry.third;
            }
        }
        return "";
    }

    /**
     * Builds the plain-text summary of who will be monitored: individually picked users first,
     * sorted by name, then the server's users of the given organisations except those in
     * availableUsers, matched by UID. With 2 picked users and 3 organisation users of whom 1 is
     * left out, the label and userCount show 4.
     */
    private void loadUsersForOrganizations(String ids) {
        setLoading(true);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Username", loginPrefs.getString("username", ""));
            jsonObject.put("MD5Password", loginPrefs.getString("password", ""));
            jsonObject.put("OrganizationIds", ids);
            String mParamData = jsonObject.toString();
            String mURLlink = "UserV2/GetOrganizationUsers";

            apiClient.sendRequest(mParamData, mURLlink, new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    setLoading(false);
                    try {
                        JSONArray _jsonArray = new JSONArray(response);
                        // ACSENDING EMPLOYEE NAME
                        JSONArray sortedJsonArray;
                        sortedJsonArray = new JSONArray();
                        List<JSONObject> jsonValues = new ArrayList<JSONObject>();
                        for (int i = 0; i < _jsonArray.length(); i++) {
                            jsonValues.add(_jsonArray.getJSONObject(i));
                        }

                        Collections.sort(jsonValues, new Comparator<JSONObject>() {
                            private static final String KEY_NAME = "Name";

                            @Override
                            public int compare(JSONObject a, JSONObject b) {
                                String valA = new String();
                                String valB = new String();

                                try {
                                    valA = a.getString(KEY_NAME);
                                    valB = b.getString(KEY_NAME);
                                } catch (JSONException e) {
                                }

                                return valA.toLowerCase().compareTo(valB.toLowerCase());
                            }
                        });

                        for (int i = 0; i < _jsonArray.length(); i++) {
                            sortedJsonArray.put(jsonValues.get(i));
                        }
                        // ACSENDING EMPLOYEE NAME

                        String allUsers = availableUsers.size() + " | " + _jsonArray.length();

                        String display_users = "";
                        int totalMonitorCount = 0;
                        if (selectedUsers.size() != 0) {
                            // selectedUsers itself is sorted in place, so it keeps name order
                            // afterwards.
                            Collections.sort(selectedUsers, new Comparator<StaffItem>() {
                                @Override
                                public int compare(StaffItem s1, StaffItem s2) {
                                    return s1.name.toLowerCase().compareTo(s2.name.toLowerCase());
                                }
                            });

                            for (int i = 0; i < selectedUsers.size(); i++) {
                                if (!display_users.isEmpty()) {
                                    display_users = display_users + "<>";
                                }
                                display_users = display_users + selectedUsers.get(i).name;
                                totalMonitorCount = totalMonitorCount + 1;
                            }
                        } else {
                            totalMonitorCount = 0;
                        }

                        if (availableUsers.size() != 0) {
                            ArrayList<String> temp_name = new ArrayList<String>();
                            for (int i = 0; i < availableUsers.size(); i++) {
                                StaffItem num = availableUsers.get(i);
                                // Left-out users are compared by uid against each row's UID.
                                temp_name.add(num.uid);
                            }

                            for (int i = 0; i < _jsonArray.length(); i++) {
                                JSONObject jsonObject = sortedJsonArray.getJSONObject(i);
                                if (!jsonObject.getString("User_ID").equalsIgnoreCase("") && !jsonObject.getString("User_ID").equalsIgnoreCase("null")) {
                                    if (!temp_name.contains(jsonObject.getString("UID"))) {
                                        if (!display_users.isEmpty()) {
                                            display_users = display_users + "<>";
                                        }
                                        display_users = display_users + jsonObject.getString("Name");
                                        totalMonitorCount = totalMonitorCount + 1;
                                    }
                                }
                            }
                        } else {
                            for (int i = 0; i < _jsonArray.length(); i++) {
                                JSONObject jsonObject = sortedJsonArray.getJSONObject(i);
                                if (!jsonObject.getString("User_ID").equalsIgnoreCase("") && !jsonObject.getString("User_ID").equalsIgnoreCase("null")) {
                                    if (!display_users.isEmpty()) {
                                        display_users = display_users + "<>";
                                    }
                                    display_users = display_users + jsonObject.getString("Name");
                                    totalMonitorCount = totalMonitorCount + 1;
                                }
                            }
                        }

                        String[] separated = display_users.split("<>");

                        for (int i = 0; i < separated.length; i++) {
                            String userHtml = separated[i];
                            addGreyLine(userHtml);
                        }
                        // adjust listview container height
                        if (separated.length > 3) {
                            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(60));
                            layoutParams2.setMargins(dpToPx(20), dpToPx(0), dpToPx(20), dpToPx(0));
                            selectedUsersContainer.setLayoutParams(layoutParams2);
                            arrowIcon.setImageResource(R.drawable.icn_arrow_down);
                            arrowIcon.setVisibility(View.VISIBLE);
                        } else {
                            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams3.setMargins(dpToPx(20), dpToPx(0), dpToPx(20), dpToPx(0));
                            selectedUsersContainer.setLayoutParams(layoutParams3);
                            arrowIcon.setVisibility(View.GONE);
                        }

                        countLabel.setText(allOrgIds + " (" + totalMonitorCount + ")");
                        countLabel.setAllCaps(true);


                        // The summary is made visible after filling; this method does not switch
                        // pages itself.
                        selectedUsersLayout.setVisibility(View.VISIBLE);

                        userCount = totalMonitorCount;

                        setLoading(false);

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                    setLoading(false);
                }

                @Override
                public void onError(String error) {
                    String action = "UserV2/GetOrganizationUsers";
                    // The retry lambda captures ids, so the same organisations are asked for
                    // again.
                    handleRequestError(error, action, () -> loadUsersForOrganizations(ids));
                }
            });
        } catch (JSONException ex) {
            String message = ex.getLocalizedMessage();
        }
    }

    /**
     * Picks the retry dialog that matches the failed endpoint; its retry sends the failed request
     * again. Each choice dismisses the dialog before retrying. An action name not listed here shows
     * no dialog at all.
     */
    private void handleRequestError(String error, String action2, Runnable retry) {
        if (action2.equalsIgnoreCase("AttendanceV2/GetUserList")) {
            // timeoutTitle and timeoutMessage hold the timeout title and message read in loadStrings,
            // so loadStrings must have run first.
            confirmDialog.showTimeoutDialog(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    confirmDialog.dismiss();
                    retry.run();
                }

                @Override
                public void onCancel2() {
                    confirmDialog.dismiss();
                    setLoading(false);
                    userListView.setEnabled(true);
                    allSelectedFlag = false;
                    // A declined further page is asked for again at the next scroll to the end.
                    if (offset > 0) {
                        offset -= 150;
                    }
                }
            });
        } else if (action2.equalsIgnoreCase("UserV2/GetOrganizationUsers")) {
            // For the organisation-user request, declining only dismisses the dialog.
            confirmDialog.showTimeoutDialog(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    confirmDialog.dismiss();
                    retry.run();
                }

                @Override
                public void onCancel2() {
                    confirmDialog.dismiss();
                }
            });
        } else if (action2.equalsIgnoreCase("NotificationV2/ClockingMonitoring/SetNewClockingMonitoringSetting")) {
            // For the submit request, declining hides the indicator and re-evaluates submit so the
            // button can be pressed again.
            confirmDialog.showTimeoutDialog(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    confirmDialog.dismiss();
                    retry.run();
                }

                @Override
                public void onCancel2() {
                    confirmDialog.dismiss();
                    setLoading(false);
                    updateSubmitButton();
                }
            });
        }
    }

    /**
     * Reads each label from the language preference store, falling back to the string resource
     * when a key is missing. It must run before initViews and the step setup methods, which put
     * these texts on views, and before any request error, whose dialog uses the timeout texts.
     */
    private void loadStrings() {
        timeoutTitle = appPrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
        timeoutMessage = appPrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));
        all = appPrefs.getString("all", getResources().getString(R.string.all));
        selectText = appPrefs.getString("select", getResources().getString(R.string.btn_select));
        selectText = appPrefs.getString("select", getResources().getString(R.string.btn_select));
        selectAllText = appPrefs.getString("selectall", getResources().getString(R.string.selectall));
        lateInText = appPrefs.getString("latein", getResources().getString(R.string.latein));
        absent = appPrefs.getString("absent", getResources().getString(R.string.absent));
        earlyOut = appPrefs.getString("earlyout", getResources().getString(R.string.earlyout));
        extendedBreakText = appPrefs.getString("extendedbreak", getResources().getString(R.string.extendedbreak));
        shortHour = appPrefs.getString("shorthour", getResources().getString(R.string.shorthour));
        descriptionText = appPrefs.getString("description", getResources().getString(R.string.description));
        // tillText holds the "till" label, which serves the same placeholder check in
        // isInputValid.
        tillText = appPrefs.getString("till", getResources().getString(R.string.till));
        // Chained assignments give two fields the same text: cancelLabel and cancelText here, and
        // likewise customMessageHint and messageHint, confirm and confirmText, footerTitle and
        // loadingText below.
        cancelLabel = cancelText = appPrefs.getString("cancel", getResources().getString(R.string.btn_cancel));
        // allOrgIds receives the 'userselected' label, which prefixes the user counts in
        // countLabel.
        allOrgIds = appPrefs.getString("userselected", getResources().getString(R.string.userselected));
        // sendFromText holds the "sendfrom" label, and isInputValid compares the picker text against
        // it.
        sendFromText = appPrefs.getString("sendfrom", getResources().getString(R.string.sendfrom));
        customMessageHint = messageHint = appPrefs.getString("msg_firstclocking", getResources().getString(R.string.msg_firstclocking));
        onlyMeText = appPrefs.getString("onlyme", getResources().getString(R.string.onlyme));
        dialogTitle = appPrefs.getString("alert", getResources().getString(R.string.alert));
        emptySelectionText = appPrefs.getString("msg_selectuser", getResources().getString(R.string.msg_selectuser));
        notifyUserText = appPrefs.getString("msg_notifyuser", getResources().getString(R.string.msg_notifyuser));
        boldPrefix = appPrefs.getString("msg_notificationtitle", getResources().getString(R.string.msg_notificationtitle));
        linkText = appPrefs.getString("example", getResources().getString(R.string.example));
        next = appPrefs.getString("next", getResources().getString(R.string.next));
        back = appPrefs.getString("back", getResources().getString(R.string.action_back));
        checkAtTitle = appPrefs.getString("msg_checkat", getResources().getString(R.string.msg_checkat));
        repeatEvery = appPrefs.getString("repeat_every", getResources().getString(R.string.repeat_every));
        minsUntilText = appPrefs.getString("mins_until", getResources().getString(R.string.mins_until));
        msgNotifyOwnUser = appPrefs.getString("msg_notifyownuser", getResources().getString(R.string.msg_notifyownuser));
        messageUserText = appPrefs.getString("msg_messageuser", getResources().getString(R.string.msg_messageuser));
        enableMonitorAllUserTitle = appPrefs.getString("msg_enableallclocking", getResources().getString(R.string.msg_enableallclocking));
        timeRangeText = appPrefs.getString("timerange", getResources().getString(R.string.timerange));
        // These two placeholders are what the start and end time fields show until picked; the
        // validators compare the fields against them.
        defaultFirstTime = appPrefs.getString("starttime", getResources().getString(R.string.starttime));
        endTimeText = appPrefs.getString("endtime", getResources().getString(R.string.endtime));
        submitText = appPrefs.getString("submit", getResources().getString(R.string.submit));
        // confirm becomes the user confirm button's text in initViews.
        confirm = confirmText = appPrefs.getString("confirm", getResources().getString(R.string.btn_confirm));
        addNewMonitoring = appPrefs.getString("addnewmonitoring", getResources().getString(R.string.addnewmonitoring));
        // footerTitle is the text of the loading footer added under the user list.
        footerTitle = loadingText = appPrefs.getString("loading", getResources().getString(R.string.loading));
    }



    /**
     * The step pager; swiping is turned off in initViews, so only the step buttons change pages.
     */
    private GuideViewPager guidePager;

    /**
     * Step three's select-all box for the five event options.
     */
    private CheckBox includeSubCheckBox;

    private String allDeviceIds, startTimeLabel;
    /**
     * Counter under the description, written as length/100.
     */
    private TextView charCountView;

    private LinearLayout checkRowFour;

    // Step four: description field with a live character counter, back and submit buttons.
    private void setupStepFourView(View headerView) {
        checkRowFour = (LinearLayout) headerView.findViewById(R.id.ll_step_four);
        descriptionEdit = (EditText) headerView.findViewById(R.id.et_clockingtype_title);
        descriptionEdit.setHint(descriptionText);
        charCountView = (TextView) headerView.findViewById(R.id.tv_charactercount_description);
        // The counter replaces the two "%@" markers in turn with the current length and 100,
        // giving "12/100" for 12 characters. The replaceAll before them changes nothing in
        // "%@/%@".
        counterFormat = "%@/%@".replaceAll("\\\\n", "\\\n");
        counterFormat = counterFormat.replaceFirst("%@", String.valueOf(descriptionEdit.getText().toString().length()));
        counterFormat = counterFormat.replaceFirst("%@", String.valueOf(100));
        charCountView.setText(counterFormat);
        // Strips line breaks from the description.
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removes every line break, scanning from the end so each removal leaves the
                // positions still to check unchanged. Each replace notifies the watchers again,
                // and that nested pass finds fewer breaks.
                for (int i = s.length(); i > 0; i--) {
                    if (s.subSequence(i - 1, i).toString().equals("\n"))
                        s.replace(i - 1, i, "");
                }
            }
        });
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                counterFormat = "%@/%@".replaceAll("\\\\n", "\\\n");
                counterFormat = counterFormat.replaceFirst("%@", String.valueOf(s.length()));
                counterFormat = counterFormat.replaceFirst("%@", String.valueOf(100));
                charCountView.setText(counterFormat);
                charCountView.invalidate();
                // charCount is the length only when the text has non-blank content; only spaces
                // give 0.
                if (descriptionEdit.getText().toString().trim().length() > 0)
                    charCount = s.length();
                else
                    charCount = 0;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        // The length filter caps input at the 100 shown in the counter, after
        // ClockingRemarkDialog's special-character filter.
        descriptionEdit.setFilters(new InputFilter[]{ClockingRemarkDialog.NO_SPECIAL_CHARS_FILTER, new InputFilter.LengthFilter(100)});
        final Button backButton = (Button) headerView.findViewById(R.id.btn_back_step_four);
        backButton.setText(back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back shows page 2 of the pager and swaps step four for step three.
                guidePager.setCurrentItem(2);
                pagerAdapter.notifyDataSetChanged();
                checkRowFour.setVisibility(View.GONE);
                stepThreeLayout.setVisibility(View.VISIBLE);
            }
        });
        submitButton = (Button) headerView.findViewById(R.id.btn_submit);
        submitButton.setText(submitText);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled and dimmed at once so repeated taps cannot submit twice.
                // This method re-enables it on the alert path below; a submit that is refused,
                // cancelled or whose retry is declined re-enables it too.
                submitButton.setEnabled(false);
                submitButton.setAlpha(0.5f);
                // Submitting needs a check-at time, a complete all-clocking range or at least one
                // event option; otherwise an alert explains, and its confirm re-enables the
                // button.
                if (hasStartTime() || isTimeChanged() || isAnyOptionChecked()) {
                    submitMonitoringSetting();
                } else {
                    String errorMsg = appPrefs.getString("msg_erroraddnewmonitoring", getResources().getString(R.string.msg_erroraddnewmonitoring));
                    confirmDialog.showAlert(dialogTitle, errorMsg, ClockingRemarkDialog.DEFAULT_ICON,
                            new ClockingRemarkDialog.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    confirmDialog.dismiss();
                                    submitButton.setEnabled(true);
                                    submitButton.setAlpha(1.0f);
                                }
                            });
                }

            }
        });
    }

    // Step three: option checkboxes with their row click handlers, back and next buttons.
    private void setupStepThreeView(View headerView) {
        stepThreeLayout = (LinearLayout) headerView.findViewById(R.id.ll_step_three);
        final LinearLayout includeSubLayout = (LinearLayout) headerView.findViewById(R.id.ll_selectall);
        final LinearLayout optionOneLayout = (LinearLayout) headerView.findViewById(R.id.ll_shorthour);
        final LinearLayout lateInLayout = (LinearLayout) headerView.findViewById(R.id.ll_latein);
        final LinearLayout extendedBreakLayout = (LinearLayout) headerView.findViewById(R.id.ll_extendedbreak);
        final LinearLayout earlyOutLayout = (LinearLayout) headerView.findViewById(R.id.ll_earlyout);
        final LinearLayout absentLayout = (LinearLayout) headerView.findViewById(R.id.ll_absent);

        ((TextView) headerView.findViewById(R.id.tv_selectall)).setText(selectAllText);
        ((TextView) headerView.findViewById(R.id.tv_shorthour)).setText(shortHour);
        ((TextView) headerView.findViewById(R.id.tv_latein)).setText(lateInText);
        ((TextView) headerView.findViewById(R.id.tv_extendedbreak)).setText(extendedBreakText);
        ((TextView) headerView.findViewById(R.id.tv_earlyout)).setText(earlyOut);
        ((TextView) headerView.findViewById(R.id.tv_absent)).setText(absent);

        includeSubCheckBox = (CheckBox) headerView.findViewById(R.id.cb_selectall);
        optionOneCheckBox = (CheckBox) headerView.findViewById(R.id.cb_shorthour);
        lateInCheck = (CheckBox) headerView.findViewById(R.id.cb_latein);
        extendedBreakCheck = (CheckBox) headerView.findViewById(R.id.cb_extendedbreak);
        earlyOutCheck = (CheckBox) headerView.findViewById(R.id.cb_earlyout);
        absentCheck = (CheckBox) headerView.findViewById(R.id.cb_absent);

        // Tapping the select-all row flips it and sets all five options to its new state.
        includeSubLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (includeSubCheckBox.isChecked()) {
                    includeSubCheckBox.setChecked(false);
                    optionOneCheckBox.setChecked(false);
                    lateInCheck.setChecked(false);
                    extendedBreakCheck.setChecked(false);
                    earlyOutCheck.setChecked(false);
                    absentCheck.setChecked(false);
                } else {
                    includeSubCheckBox.setChecked(true);
                    optionOneCheckBox.setChecked(true);
                    lateInCheck.setChecked(true);
                    extendedBreakCheck.setChecked(true);
                    earlyOutCheck.setChecked(true);
                    absentCheck.setChecked(true);
                }
            }
        });
        // Tapping an option row flips that box, and turning one off also clears select-all.
        // Turning one on does not tick select-all, even when all five end up ticked.
        optionOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionOneCheckBox.isChecked()) {
                    optionOneCheckBox.setChecked(false);
                    if (includeSubCheckBox.isChecked())
                        includeSubCheckBox.setChecked(false);
                } else
                    optionOneCheckBox.setChecked(true);
            }
        });
        lateInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lateInCheck.isChecked()) {
                    lateInCheck.setChecked(false);
                    if (includeSubCheckBox.isChecked())
                        includeSubCheckBox.setChecked(false);
                } else
                    lateInCheck.setChecked(true);
            }
        });
        extendedBreakLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (extendedBreakCheck.isChecked()) {
                    extendedBreakCheck.setChecked(false);
                    if (includeSubCheckBox.isChecked())
                        includeSubCheckBox.setChecked(false);
                } else
                    extendedBreakCheck.setChecked(true);
            }
        });
        earlyOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (earlyOutCheck.isChecked()) {
                    earlyOutCheck.setChecked(false);
                    if (includeSubCheckBox.isChecked())
                        includeSubCheckBox.setChecked(false);
                } else
                    earlyOutCheck.setChecked(true);
            }
        });
        absentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (absentCheck.isChecked()) {
                    absentCheck.setChecked(false);
                    if (includeSubCheckBox.isChecked())
                        includeSubCheckBox.setChecked(false);
                } else
                    absentCheck.setChecked(true);
            }
        });

        // A tap on the select-all box itself has already toggled it, so its new state is copied to
        // the five options.
        includeSubCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionOneCheckBox.setChecked(includeSubCheckBox.isChecked());
                lateInCheck.setChecked(includeSubCheckBox.isChecked());
                extendedBreakCheck.setChecked(includeSubCheckBox.isChecked());
                earlyOutCheck.setChecked(includeSubCheckBox.isChecked());
                absentCheck.setChecked(includeSubCheckBox.isChecked());
            }
        });
        // A tap on an option box clears select-all whatever the option's new state.
        optionOneCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (includeSubCheckBox.isChecked())
                    includeSubCheckBox.setChecked(false);
            }
        });
        lateInCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (includeSubCheckBox.isChecked())
                    includeSubCheckBox.setChecked(false);
            }
        });
        extendedBreakCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (includeSubCheckBox.isChecked())
                    includeSubCheckBox.setChecked(false);
            }
        });
        earlyOutCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (includeSubCheckBox.isChecked())
                    includeSubCheckBox.setChecked(false);
            }
        });
        absentCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (includeSubCheckBox.isChecked())
                    includeSubCheckBox.setChecked(false);
            }
        });
        final Button backStepButton = (Button) headerView.findViewById(R.id.btn_back_step_three);
        backStepButton.setText(back);
        backStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back shows page 1 and step two.
                guidePager.setCurrentItem(1);
                pagerAdapter.notifyDataSetChanged();
                stepThreeLayout.setVisibility(View.GONE);
                llStepTwo.setVisibility(View.VISIBLE);
            }
        });

        final Button nextStepButton = (Button) headerView.findViewById(R.id.btn_next_step_three);
        nextStepButton.setText(next);
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next shows page 3 and step four.
                guidePager.setCurrentItem(3);
                pagerAdapter.notifyDataSetChanged();
                stepThreeLayout.setVisibility(View.GONE);
                checkRowFour.setVisibility(View.VISIBLE);
            }
        });
    }



    private Button nextStepTwo;
    private String titleText, subtitleText;
    private CheckBox allClockingCheckbox;
    public CheckBox messageUserCheckBox;
    private TextView tvCharacterCountArmView;

    private TextView sendFromView, tillView;

    private CheckBox notifyOwnUserCheckBox;

    /**
     * Rows of step two; checkToCheckRow holds the repeat box and spinner, llArrivalNotify the
     * notify-yourself option.
     */
    private LinearLayout checkAtLayout, checkToLayout, checkToCheckRow, llArrivalNotify, llEndTime;
    /**
     * Which time field the next picker fills. Each row click sets all four, exactly one true,
     * before opening a picker.
     */
    private Boolean checkAtBool,checkToBool,checkFromBool,checkTillBool;
    private LinearLayout llDateSelection, llTill, llStartTime;
    /**
     * Message length when the text has non-blank content, else 0.
     */
    private int length;
    private String customMessageHint;

    private EditText etMessageMonitor;
    /**
     * Repeat-interval choices for the spinner, filled in initStepTwo.
     */
    private String[] items2;
    private Spinner spinnerMin;
    private LinearLayout llStepTwo;
    /**
     * Frame hidden by the time pickers' cancel buttons; timePickerFrame points at it too.
     */
    private FrameLayout debugMarkView;

    /**
     * Binds step two: check-at time with an optional repeat interval and until time, arrival
     * notice to oneself, a dated custom message, and the all-clocking time range. It reads labels
     * set by loadStrings and starts every option unticked at half opacity.
     */
    private void initStepTwo(View view) {

        llStepTwo = (LinearLayout) view.findViewById(R.id.ll_step_two);
        debugMarkView = (FrameLayout) view.findViewById(R.id.v_debug);
        timePickerFrame = debugMarkView; // the frame that showTimePickerDialog's cancel hides, as the other pickers' do

        // Reset so both date pickers first open at the server date.
        dateSelected = false;
        appSettings = new LocalizedDateFormatter(context);

        TextView checkAtTitleView = view.findViewById(R.id.tv_checkat_title);
        checkAtTitleView.setText(checkAtTitle);

        TextView repeatEveryView = view.findViewById(R.id.tv_repeatevery);
        repeatEveryView.setText(repeatEvery);

        TextView dialogMessageView = view.findViewById(R.id.tv_minsuntil);
        dialogMessageView.setText(minsUntilText);

        TextView messageNotifyOwnUser = view.findViewById(R.id.tv_notifyownuser_title);
        messageNotifyOwnUser.setText(msgNotifyOwnUser);

        TextView messageUserTitleView = view.findViewById(R.id.tv_messageuser_title);
        messageUserTitleView.setText(messageUserText);

        TextView tvEnableMonitorAllUserTitle = view.findViewById(R.id.tv_enablemonitoralluser);
        tvEnableMonitorAllUserTitle.setText(enableMonitorAllUserTitle);

        final TextView tvCheckStartTime = view.findViewById(R.id.tv_timerange);
        tvCheckStartTime.setText(timeRangeText);

        checkAtText = (TextView) view.findViewById(R.id.tv_checkat);
        checkToText = (TextView) view.findViewById(R.id.tv_checkto);
        checkAtLayout = (LinearLayout) view.findViewById(R.id.ll_checkat);
        checkToLayout = (LinearLayout) view.findViewById(R.id.ll_checkto);
        checkToCheckRow = (LinearLayout) view.findViewById(R.id.ll_checktorow);

        //select to check at interval service
        checkAtLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // The check-at row fills checkAtText through checkTimeSetListener.
                checkAtBool = true;
                checkToBool = false;
                checkFromBool = false;
                checkTillBool = false;
                showEndTimePicker();
            }
        });

        checkToCheck = (CheckBox) view.findViewById(R.id.cb_checkto);
        checkToLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                checkAtBool = false;
                checkToBool = true;
                checkFromBool = false;
                checkTillBool = false;
                showEndTimePicker();
            }
        });

        spinnerMin = (Spinner) view.findViewById(R.id.spin_minute);

        // Fills the 12 slots with the multiples of 5 from 5 to 60; i runs up to 60 and skips 0, so
        // j ends at exactly 12.
        items2 = new String[12];
        for (int i = 0, j = 0; i < 61; i++) {
            if (i % 5 == 0 && i != 0) {
                items2[j++] = String.valueOf(i);
            }
        }
        intervalValueList = items2; // the minutes sent for each spinner position

        // Right-to-left layouts use the centred spinner adapter, others the dropdown adapter.
        if (isRtl){
            ArrayAdapter<String> adapter = new CenteredSpinnerAdapter(context, items2);
            spinnerMin.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            ArrayAdapter<String> adapter = new DropdownStringAdapter(context, items2);
            spinnerMin.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }


        // The interval spinner and repeat-until row stay disabled until the repeat box is ticked.
        spinnerMin.setEnabled(false);
        checkToLayout.setEnabled(false);
        checkToCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking the repeat box enables the spinner and repeat-until row at full opacity
                // and unticking disables them; isCheckAtValid depends on this box, hence the
                // submit update.
                if (isChecked) {
                    checkToCheckRow.setAlpha(1.f);
                    spinnerMin.setEnabled(true);
                    checkToLayout.setEnabled(true);
                } else {
                    checkToCheckRow.setAlpha(0.5f);
                    spinnerMin.setEnabled(false);
                    checkToLayout.setEnabled(false);
                }
                updateSubmitButton();
            }
        });

        // Row taps flip the box, which fires the listener above.
        checkToCheckRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkToCheck.isChecked()) {
                    checkToCheck.setChecked(false);
                } else {
                    checkToCheck.setChecked(true);
                }
            }
        });

        // notify to your self
        notifyOwnUserCheckBox = (CheckBox) view.findViewById(R.id.cb_notifyownuser);
        llArrivalNotify = (LinearLayout) view.findViewById(R.id.ll_userarrivalnotify);

        llArrivalNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notifyOwnUserCheckBox.isChecked()) {
                    notifyOwnUserCheckBox.setChecked(false);
                } else {
                    notifyOwnUserCheckBox.setChecked(true);
                }
            }
        });
        notifyOwnUserCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the row opacity follows this box here; submit reads it as
                // ReceiverAsUponArrival.
                if (isChecked) {
                    llArrivalNotify.setAlpha(1.f);
                } else {
                    llArrivalNotify.setAlpha(0.5f);
                }
                updateSubmitButton();
            }
        });

        llDateSelection = (LinearLayout) view.findViewById(R.id.ll_dateselection);

        LinearLayout llSendFrom = (LinearLayout) view.findViewById(R.id.ll_sendfrom);
        llTill = (LinearLayout) view.findViewById(R.id.ll_till);
        messageUserCheckBox = (CheckBox) view.findViewById(R.id.cb_messageuser);
        sendFromView = (TextView) view.findViewById(R.id.tv_sendfrom);
        sendFromView.setText(sendFromText);
        tillView = (TextView) view.findViewById(R.id.tv_till);
        tillView.setText(tillText);
        etMessageMonitor = (EditText) view.findViewById(R.id.et_message);
        etMessageMonitor.setHint(customMessageHint);

        if (isRtl){
            etMessageMonitor.setGravity(Gravity.RIGHT);
        } else {
            etMessageMonitor.setGravity(Gravity.LEFT);
        }

        //reset text
        etMessageMonitor.setText("");
        tvCharacterCountArmView = (TextView) view.findViewById(R.id.tv_charactercount_message);

        // The message date rows start hidden, and the end date row stays disabled until a start
        // date is confirmed.
        llDateSelection.setVisibility(View.GONE);
        llTill.setEnabled(false);
        llTill.setAlpha(0.5f);


        messageUserLayout = (LinearLayout) view.findViewById(R.id.ll_messageuser);
        messageUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageUserCheckBox.isChecked()) {
                    messageUserCheckBox.setChecked(false);
                } else {
                    messageUserCheckBox.setChecked(true);
                }
            }
        });
        messageUserCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Ticking shows the date rows, and isInputValid then requires both dates and a
                // message.
                if (isChecked) {
                    messageUserLayout.setAlpha(1.f);
                    llDateSelection.setVisibility(View.VISIBLE);
                } else {
                    messageUserLayout.setAlpha(0.5f);
                    llDateSelection.setVisibility(View.GONE);
                }
                updateSubmitButton();
            }
        });


        // The start row opens the start-date picker; the end row opens the picker bounded from the
        // chosen start.
        llSendFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog();
            }
        });

        llTill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        // maxLength 100 matches the LengthFilter set below, so the counter's maximum and the real
        // cap agree.
        maxLength = 100;
        countTemplate = "%@/%@";
        int remark_characters = etMessageMonitor.getText().toString().length();
        countTemplate = countTemplate.replaceAll("\\\\n", "\\\n");
        countTemplate = countTemplate.replaceFirst("%@", String.valueOf(remark_characters));
        countTemplate = countTemplate.replaceFirst("%@", String.valueOf(maxLength));
        tvCharacterCountArmView.setText(countTemplate);

        // strip line breaks from the message
        etMessageMonitor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                for (int i = s.length(); i > 0; i--) {
                    if (s.subSequence(i - 1, i).toString().equals("\n"))
                        s.replace(i - 1, i, "");
                }
            }
        });

        etMessageMonitor.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                countTemplate = "%@/%@";
                countTemplate = countTemplate.replaceAll("\\\\n", "\\\n");
                countTemplate = countTemplate.replaceFirst("%@", String.valueOf(s.length()));

                countTemplate = countTemplate.replaceFirst("%@", String.valueOf(maxLength));

                // Set the remaining char number limits left
                tvCharacterCountArmView.setText(countTemplate);
                tvCharacterCountArmView.invalidate();

                // length holds the text length only when the text has non-blank content.
                if (etMessageMonitor.getText().toString().trim().length() > 0) {
                    length = s.length();
                } else {
                    length = 0;
                }

                // The message is one of isInputValid's conditions, so submit is re-evaluated on
                // each change.
                updateSubmitButton();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });

        etMessageMonitor.setFilters(
                new InputFilter[]{
                        ClockingRemarkDialog.noSpecialCharsFilter,
                        new InputFilter.LengthFilter(100)
                }
        );

        allClockingLayout = (LinearLayout) view.findViewById(R.id.ll_enableallclocking);
        allClockingCheckbox = (CheckBox) view.findViewById(R.id.cb_enablemonitoralluser);

        // llStartTime and llEndTime are assigned further down; this listener reads them only when
        // the box changes state.
        allClockingCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    allClockingLayout.setAlpha(1.f);
                    llStartTime.setEnabled(true);
                    llEndTime.setEnabled(true);
                } else {
                    allClockingLayout.setAlpha(0.5f);
                    llStartTime.setEnabled(false);
                    llEndTime.setEnabled(false);
                }
                updateSubmitButton();
            }
        });

        allClockingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allClockingCheckbox.isChecked()) {
                    allClockingCheckbox.setChecked(false);
                } else {
                    allClockingCheckbox.setChecked(true);
                }
            }
        });

        // Both range fields begin at their placeholders, which keeps isAllClockingValid false
        // until both are picked.
        allClockFromView = (TextView) view.findViewById(R.id.tv_startime);
        allClockFromView.setText(defaultFirstTime);
        allClockToView = (TextView) view.findViewById(R.id.tv_endtime);
        allClockToView.setText(endTimeText);

        llStartTime = (LinearLayout) view.findViewById(R.id.ll_starttime);
        llEndTime = (LinearLayout) view.findViewById(R.id.ll_endtime);
        llStartTime.setEnabled(false);
        llEndTime.setEnabled(false);

        llStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // The start row opens showStartTimePicker, whose confirm goes to
                // rangeTimeSetListener.
                checkAtBool = false;
                checkToBool = false;
                checkFromBool = true;
                checkTillBool = false;

                showStartTimePicker();
            }
        });

        llEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // The end row uses showEndTimePicker with only checkTillBool set, so its confirm
                // also goes to rangeTimeSetListener.
                checkAtBool = false;
                checkToBool = false;
                checkFromBool = false;
                checkTillBool = true;
                showEndTimePicker();
            }
        });

        Button backStepTwo = (Button) view.findViewById(R.id.btn_back_step_two);
        backStepTwo.setText(back);

        backStepTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back shows page 0 and step one.
                guidePager.setCurrentItem(0);
                pagerAdapter.notifyDataSetChanged();
                llStepTwo.setVisibility(View.GONE);
                stepOneLayout.setVisibility(View.VISIBLE);
            }
        });

        nextStepTwo = (Button) view.findViewById(R.id.btn_next_step_two);
        nextStepTwo.setText(next);

        nextStepTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next shows page 2 and step three.
                guidePager.setCurrentItem(2);
                pagerAdapter.notifyDataSetChanged();
                llStepTwo.setVisibility(View.GONE);
                stepThreeLayout.setVisibility(View.VISIBLE);
            }
        });

        // All four options start at half opacity.
        checkToCheckRow.setAlpha(0.5f);

        llArrivalNotify.setAlpha(0.5f);

        messageUserLayout.setAlpha(0.5f);

        allClockingLayout.setAlpha(0.5f);

        // Unticking fires a box's listener only if the box was ticked, so the opacity set above
        // covers the unchanged case.
        checkToCheck.setChecked(false);
        notifyOwnUserCheckBox.setChecked(false);
        messageUserCheckBox.setChecked(false);
        allClockingCheckbox.setChecked(false);
    }


    private LinearLayout panelLayout;
    /**
     * Select-all box in the list header, found when loadUserList first adds the header; item taps
     * and onCheckClick clear it.
     */
    public CheckBox allCheckBox;
    private TextView headerTitle;
    private String confirm;
    private Button nextStepButton;
    private Button orgStructButton;
    private String orgStructLabel;
    private ViewGroup filterContainer;
    private ImageView hierarchyIcon;
    private LinearLayout noResultLayout;
    private ImageView rightIcon;
    private String defaultOrgText;
    private String addButtonText;
    private TextView notifyUserTitleText;
    private TextView footerText2;
    private List<OrgNode> filterNodes = new ArrayList<>();
    private String currentKeyword = "";
    /**
     * Backing list of userAdapter, filled page by page by loadUserList without the signed-in user.
     */
    private ArrayList<StaffItem> displayedUsers = new ArrayList<>();
    /**
     * Set by the hierarchy select button and both 'only me' paths and cleared by a user-tab
     * commit; with it set and no selected users, submit sends CheckOnType "3".
     */
    private boolean hasOrgFilter = false;

    // Finds the views of the setup screen, wires their listeners and sets their initial state.
    private void initViews(View view) {
        loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.avi);

        // The pager cannot be swiped; each step's next and back buttons set the page and swap the
        // step layouts.
        guidePager = (GuideViewPager) view.findViewById(R.id.pager_guide);
        pagerAdapter = new GuidePagerAdapter(context);
        guidePager.setAdapter(pagerAdapter);

        pageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        pageIndicator.setVisibility(View.VISIBLE);
        pageIndicator.setViewPager(guidePager);
        pageIndicator.setPageColor(Color.parseColor("#bfbfbf"));
        pageIndicator.setFillColor(Color.parseColor("#3f91bf"));

        guidePager.setPagingEnabled(false);
        stepOneLayout = (LinearLayout) view.findViewById(R.id.ll_step_one);
        orgContainer = (LinearLayout) view.findViewById(R.id.ll_selectusertab);
        selectUserView = (RelativeLayout) view.findViewById(R.id.v_selectUser);
        LinearLayout contentContainer = (LinearLayout) view.findViewById(R.id.ll_content);
        contentScroll = (ScrollView) view.findViewById(R.id.sv_content);
        userSelectButton = (Button) view.findViewById(R.id.btn_user_select);
        userSelectButton.setText(confirm);
        // Confirm on the selection page commits the current tab's choice through
        // refreshSelectionView.
        userSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshSelectionView();
            }
        });
        selectedUsersContainer = (LinearLayout) view.findViewById(R.id.ll_containselectedusers);
        selectedUsersLayout = (LinearLayout) view.findViewById(R.id.ll_selected_users);
        countLabel = (TextView) view.findViewById(R.id.tv_selecteduserstitle);
        // countLabel shows the select-user prompt until a choice is committed.
        countLabel.setText(emptySelectionText);
        countLabel.setAllCaps(false);
        arrowIcon = (ImageView) view.findViewById(R.id.iv_arrow);
        // This must run before the filter checkbox listeners below, which use notifyUserLayout.
        areaRowInit(view);
        notificationLayout = (LinearLayout) view.findViewById(R.id.ll_notification);
        notificationLayout.setVisibility(View.GONE);
        notifyUserTitleText = (TextView) view.findViewById(R.id.tv_notifyuser_title);
        footerText2 = (TextView) view.findViewById(R.id.tv_notification_title);
        footerText2.setText(boldPrefix);
        String messageText = notifyUserText + " " + linkText;
        String accessLevel = loginPrefs.getString("language", "en");
        SpannableString styledText = new SpannableString(Html.fromHtml(messageText));

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                showLoadingDialog(false);
            }

            @Override
            public void updateDrawState(TextPaint ds) { // override updateDrawState
                super.updateDrawState(ds);
                ds.setColor(getActivity().getApplicationContext().getResources().getColor(R.color.clickable_blue));
                ds.setUnderlineText(false); //set to false to remove underline
            }
        };
        // The first occurrence is taken. If notifyUserText is 10 characters and does not contain
        // linkText, the link covers 11 to 11 + linkText.length(). If linkText also appears inside
        // notifyUserText, the earlier copy gets the span.
        int startIndexOfLink = messageText.indexOf(linkText, 0);
        int endIndex = startIndexOfLink + linkText.length();
        if (accessLevel.equalsIgnoreCase("ar") || accessLevel.equalsIgnoreCase("fa")) {
            styledText.setSpan(clickableSpan, startIndexOfLink, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            styledText.setSpan(clickableSpan, startIndexOfLink, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        notifyUserTitleText.setText(styledText);

        // Without a link movement method, the ClickableSpan gets no taps and showLoadingDialog is
        // never reached.
        notifyUserTitleText.setMovementMethod(LinkMovementMethod.getInstance());

        // While the arrow is visible, taps toggle the summary between 60 dp with a down arrow and
        // full height with an up arrow. The current state is read from the arrow's drawable,
        // compared by constant state.
        selectedUsersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (arrowIcon.getVisibility() == View.VISIBLE) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (arrowIcon.getDrawable().getConstantState().equals(arrowIcon.getContext().getDrawable(R.drawable.icn_arrow_down).getConstantState())) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(dpToPx(20), dpToPx(0), dpToPx(20), dpToPx(0));
                            selectedUsersContainer.setLayoutParams(params);
                            arrowIcon.setImageResource(R.drawable.icn_arrow_up);
                        } else {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(60));
                            params.setMargins(dpToPx(20), dpToPx(0), dpToPx(20), dpToPx(0));
                            selectedUsersContainer.setLayoutParams(params);
                            arrowIcon.setImageResource(R.drawable.icn_arrow_down);
                        }
                    } else {
                        if (arrowIcon.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.icn_arrow_down).getConstantState()) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(dpToPx(20), dpToPx(0), dpToPx(20), dpToPx(0));
                            selectedUsersContainer.setLayoutParams(params);
                            arrowIcon.setImageResource(R.drawable.icn_arrow_up);
                        } else {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(60));
                            params.setMargins(dpToPx(20), dpToPx(0), dpToPx(20), dpToPx(0));
                            selectedUsersContainer.setLayoutParams(params);
                            arrowIcon.setImageResource(R.drawable.icn_arrow_down);
                        }
                    }
                }
            }
        });

        // The step-one user row opens the only-me or others chooser.
        orgContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomDialog();
            }
        });
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_org_content);
        bottomRow = (LinearLayout) view.findViewById(R.id.ll_userlist);
        orgStructureLayout = (LinearLayout) view.findViewById(R.id.v_all_orgstructure);
        listContainer = (ViewGroup) orgStructureLayout.findViewById(R.id.container);
        expandButton = (Button) orgStructureLayout.findViewById(R.id.btn_orgstruc_select);
        // The hierarchy select button stays hidden; refreshSelectionView triggers it with
        // performClick.
        expandButton.setVisibility(View.GONE);
        expandButton.setText(appPrefs.getString("select", getResources().getString(R.string.btn_select)));
        // Commits the hierarchy tab: clears the committed selected and excluded users, reads the
        // ticked tree nodes into orgIdList and filterText, and writes the summary. The -1 node
        // under full hierarchy rights stands for every organisation and writes one 'all' line.
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String hasRootNode = String.valueOf(loginPrefs.getBoolean("isfullhierarchyright", true));
                hasOrgFilter = true;
                hasTimeFilter = false;
                if (selectedUsers != null && selectedUsers.size() > 0) {
                    selectedUsers.clear();
                    updateResetButton();
                }

                if (availableUsers != null && availableUsers.size() > 0) {
                    availableUsers.clear();
                }
                hasDateFilter = false;
                String allOrgPath = defaultOrgText;
                OrgNode rootNode = null;
                hierarchyNodes = treeLoader.treeView.getSelectedNodes();
                hasOrgSelection = false;
                if (hierarchyNodes.size() > 0) {
                    rootNode = null;
                    orgIdList = new ArrayList<>();
                    String selectedKeys = "";

                    for (int i = 0; i < hierarchyNodes.size(); i++) {
                        OrgNode node = hierarchyNodes.get(i);
                        if (node.getId() == -1 && loginPrefs.getBoolean("isfullhierarchyright", true)) {
                            hasDateFilter = true;
                            filterText = loginPrefs.getString("orgControl", "");
                            rootNode = node;
                        }
                        // The label comes from the first node, then from any node with a lower
                        // level; with picks at levels 2 and 1 the level-1 organisation's name is
                        // shown, followed by ",..." when more than one node is ticked.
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

                        // Only ids that appear in the orgControl list are kept; each orgControl
                        // entry is parsed as an integer for the comparison.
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
                    selectedUsersLayout.removeAllViewsInLayout();

                    // With the every-organisation node, the summary is the single label line and
                    // the count label shows the 'all' text; otherwise only the title count is
                    // refreshed.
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
                        selectedUsersContainer.setLayoutParams(lparams);
                        arrowIcon.setVisibility(View.GONE);
                        selectUserView.setVisibility(View.GONE);
                        contentScroll.setVisibility(View.VISIBLE);

                        countLabel.setText(all);
                        countLabel.setAllCaps(true);

                    } else {
                        updateSelectedText();
                    }

                } else {
                    // No ticked node clears the ids and puts the prompt back.
                    orgIdList.clear();
                    filterText = "";
                    countLabel.setText(emptySelectionText);
                    countLabel.setAllCaps(false);

                    selectedUsersLayout.removeAllViewsInLayout();
                }

                // The summary is shown only when some organisation id was kept.
                if (filterText.isEmpty()) {
                    selectedUsersLayout.setVisibility(View.GONE);
                } else {
                    selectedUsersLayout.setVisibility(View.VISIBLE);
                }

                selectUserView.setVisibility(View.GONE);
                contentScroll.setVisibility(View.VISIBLE);
                SubContentActivity.backButton.setImageResource(R.drawable.ic_exit);

            }
        });
        leftTabButton = (Button) view.findViewById(R.id.btn_hierarchy);
        hierarchyIcon = (ImageView) view.findViewById(R.id.iv_btnhierarchy);
        // Hierarchy tab: shows the tree, hides the user list and leaves confirm enabled, with the
        // plain title.
        leftTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftTabButton.setBackgroundResource(R.drawable.btn_left_pressed);
                leftTabButton.setTextColor(Color.parseColor("#1e78aa"));
                rightTabButton.setBackgroundResource(R.drawable.btn_right_notselected);
                rightTabButton.setTextColor(context.getResources().getColor(R.color.text_light));
                bottomRow.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                userSelectButton.setVisibility(View.VISIBLE);
                userSelectButton.setAlpha(1f);
                userSelectButton.setEnabled(true);
                hierarchyIcon.setImageResource(R.drawable.icn_orgchart_white);
                rightIcon.setImageResource(R.drawable.icn_usertab);
                SubContentActivity.titleView.setText(addNewMonitoring);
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
                userSelectButton.setVisibility(View.VISIBLE);
                // The user tab starts the confirm button disabled at half opacity, and
                // updateConfirmButton runs afterwards.
                userSelectButton.setEnabled(false);
                userSelectButton.setAlpha(.5f);
                updateSelectedText();
                hierarchyIcon.setImageResource(R.drawable.icn_orgchart);
                rightIcon.setImageResource(R.drawable.icn_usertab_white);
                updateConfirmButton();
            }
        });
        userListView = (ListView) view.findViewById(R.id.lv_userlist);
        // A search or organization pick before the first page has listed anyone clears this one.
        userAdapter = new UserCheckAdapter(context, displayedUsers, isRtl, this);
        searchView = (SearchView) view.findViewById(R.id.sv_attn);
        searchView.setQueryHint(appPrefs.getString("search", getResources().getString(R.string.search)));
        searchView.setQuery("", false);
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setFocusable(false);
        // Closing the search reloads the list without a keyword from offset 0, unless a page
        // request is still running.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                if (!allSelectedFlag) {
                    userListView.removeHeaderView(headerView);
                    isSearching = false;
                    allUsers.clear();
                    displayedUsers.clear();
                    allIds = "0";
                    userAdapter.clearItems();
                    userAdapter.notifyDataSetChanged();
                    if (footerView != null) {
                        userListView.removeFooterView(footerView);
                    }
                    offset = 0;
                    setLoading(true);
                    loadUserList();
                }
                return false;
            }
        });
        // A non-blank query is trimmed at both ends and the list reloaded from offset 0 with it;
        // blank queries and submits during a running request do nothing. Returning true tells the
        // SearchView the submit was handled.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (!allSelectedFlag) {
                    userListView.removeHeaderView(headerView);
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
                        setLoading(true);
                        loadUserList();
                    }
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        orgStructLabel = appPrefs.getString("orgstructure", getResources().getString(R.string.orgstructure));
        orgStructurePage = (LinearLayout) view.findViewById(R.id.v_orgstructure_page);
        orgStructLayout = (LinearLayout) view.findViewById(R.id.layout_attn_orgstruc);
        // The whole row forwards taps to orgStructButton.
        orgStructLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orgStructButton.performClick();
            }
        });
        filterContainer = (ViewGroup) orgStructurePage.findViewById(R.id.container);
        final Button selectButton = (Button) orgStructurePage.findViewById(R.id.btn_orgstruc_select);
        selectButton.setText(appPrefs.getString("select", getResources().getString(R.string.btn_select)));
        // Select stays disabled until the tree reports its organisations.
        selectButton.setEnabled(false);
        orgStructButton = (Button) view.findViewById(R.id.btn_attn_orgstructure);
        orgStructButton.setText(orgStructLabel);
        // Writes the same preference flags as applyMonitoringFilter's second set, shows the
        // organisation-structure page, and builds its tree while orgUnits is empty; later openings
        // reapply orgNameList instead.
        orgStructButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginPrefs.edit().putBoolean("isaccesscontrol", true).apply();
                loginPrefs.edit().putBoolean("isStaffContactViewChild", false).apply();
                loginPrefs.edit().putBoolean("isgroupsupvclocking", false).apply();
                loginPrefs.edit().putBoolean("isclockingremark", false).apply();
                loginPrefs.edit().putBoolean("isfromstaffcontact", false).apply();
                loginPrefs.edit().putBoolean("ismonitoring", true).apply();
                orgStructurePage.setVisibility(View.VISIBLE);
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
                                setLoading(true);
                            }else{
                                setLoading(false);
                            }
                        }
                    });
                }else{
                    orgTreeLoader.applySelection(orgNameList);
                }


            }
        });
        // Turns the ticked nodes into filterIds and a button label, marks the filter active when
        // the label differs from orgStructLabel, then clears the list and reloads from offset 0.
        // Ticking nodes 4 and 7 at one level gives filterIds "4,7", FullRight false and the first
        // node's name with ",...".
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
                        OrgNode node = filterNodes.get(i);
                        // Selecting the -1 node ends the scan. The label goes back to the default,
                        // and the ids fall back to orgControl.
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

                final Boolean sFilter;
                String myAllIds;
                // Ticking the -1 node, or nothing, falls back to the orgControl ids with FullRight
                // equal to the full-hierarchy preference; both ternary arms yield that preference
                // value.
                if (noSelected) {
                    sFilter = loginPrefs.getBoolean("isfullhierarchyright", false) ? true : loginPrefs.getBoolean("isfullhierarchyright", false);
                    myAllIds = orgControl;
                } else {
                    if (selectedKeys.isEmpty()) {
                        sFilter = loginPrefs.getBoolean("isfullhierarchyright", false) ? true : loginPrefs.getBoolean("isfullhierarchyright", false);
                        myAllIds = orgControl;
                    } else {
                        sFilter = false;
                        myAllIds = selectedKeys;
                    }
                }
                isFullHierarchy = sFilter;
                filterIds = myAllIds;
                final String handledAllOrgPath = allOrgPath;
                orgStructButton.setText(handledAllOrgPath);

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
                setLoading(true);
                // The header is removed before reloading so loadUserList can add a fresh one to
                // the empty list.
                userListView.removeHeaderView(headerView);
                loadUserList();
                orgStructurePage.setVisibility(View.GONE);
                updateConfirmButton();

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
                // visibleEnd equals totalCount once the last row, header and footer included, is
                // on screen.
                visibleEnd = first + visibleCount;
                totalCount = total;
            }

            // Loads the next page once the list is scrolled to its end and comes to rest.
            private void checkLoadMore() {
                if (visibleEnd == totalCount &&
                        scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        !isLoading) {
                    // offset moves forward by one page before the request; a cancelled request or
                    // a declined retry moves it back.
                    offset += 150;
                    loadUserList();
                }
            }
        });
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view == footerView) return; // the loading row below the users holds no user
                String.valueOf(position);
                StaffItem entry = null;
                // When not searching, the header occupies position 0, so the adapter index is
                // position minus one.
                if (isSearching) {
                    entry = (StaffItem) userAdapter.getItem(position);
                } else {
                    entry = (StaffItem) userAdapter.getItem(position - 1);
                }

                String entryLabel = entry.code + " | " + entry.name;
                // The item is flipped and its row checkbox synced. An item turned off may be
                // recorded as left out by filterUser; then the count, the select-all box and the
                // individually picked users are updated.
                entry.toggleChecked();
                UserCheckAdapter.CheckViewHolder holder = (UserCheckAdapter.CheckViewHolder) view.getTag();
                holder.getCheckBox().setChecked(entry.checked);
                if (!entry.checked) {
                    filterUser(entry);
                }

                onUserChecked(entry);

                allCheckBox.setChecked(false);

                onUserSelectionChanged(entry);

                updateConfirmButton();
            }
        });

        // bottomPanel and noResultLayout name the same empty-result view.
        bottomPanel = noResultLayout = (LinearLayout) view.findViewById(R.id.ll_noresultfound);
        emptyText = (TextView) view.findViewById(R.id.tv_noresultfound);
        emptyText.setText(appPrefs.getString("noresultsfound", getResources().getString(R.string.noresultsfound)));
        notifyUserCheckBox = (CheckBox) view.findViewById(R.id.cb_notifyuser);
        // The notify-user box only drives the row's opacity here; submit reads it for
        // UserReceivePush.
        notifyUserCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    notifyUserLayout.setAlpha(1f);
                } else {
                    notifyUserLayout.setAlpha(0.5f);
                }
            }
        });
        notifyUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notifyUserCheckBox.isChecked()) {
                    notifyUserCheckBox.setChecked(false);
                } else {
                    notifyUserCheckBox.setChecked(true);
                }
            }
        });

        nextStepButton = (Button) view.findViewById(R.id.btn_next_step_one);
        nextStepButton.setText(next);
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next shows page 1 and step two.
                guidePager.setCurrentItem(1);
                pagerAdapter.notifyDataSetChanged();
                stepOneLayout.setVisibility(View.GONE);
                llStepTwo.setVisibility(View.VISIBLE);
            }
        });
        notifyUserCheckBox.setChecked(false);
        notifyUserLayout.setAlpha(0.5f);
    }


	private String footerTitle;

	private String selectedIds;

	/**
	 * TotalCount of the last page loaded with an organisation filter, less one when the signed-in
	 * user was on it.
	 */
	private int selectedOrgCount = 0;
    private String pageTitle;
	private LinearLayout containerLayout;
	/**
	 * The signed-in user's rows from each page, kept apart from the listed users.
	 */
	private ArrayList<StaffItem> selfUsers = new ArrayList<>();

    /**
     * Fetches one page of up to 150 users for the current hierarchy filter, from the current
     * offset. Fields are set as a batch on each response. The list stays disabled while the
     * request is in flight and is enabled again once a response is handled, even if its JSON fails
     * to parse, or once its retry is declined or the request is cancelled.
     */
    private void loadUserList() {
        // Marks a request as running; search submit and close are ignored until a response, cancel
        // or declined retry clears it.
        allSelectedFlag = true;
        userListView.setEnabled(false);
        ServerConnector conn;

        // filterIds goes out as HierarchyId and isFullHierarchy as FullRight.
        String finalIds = filterIds;

        conn = apiClient;
        JSONObject conn1 = new JSONObject();
        try {
            conn1.put("Username", loginPrefs.getString("username", ""));
            conn1.put("MD5Password", loginPrefs.getString("password", ""));
            conn1.put("Method", "0");
            conn1.put("FullRight", isFullHierarchy);
            conn1.put("HierarchyId", finalIds);
            // The keyword is sent only while searching.
            if (isSearching) {
                conn1.put("SearchByName", currentKeyword);
            } else {
                conn1.put("SearchByName", "");
            }
            conn1.put("SelectedUserUID", "");
            conn1.put("SortUserListing", "1");
            // Pages hold up to 150 users, the same step the scroll listener adds to offset.
            conn1.put("Limit", "150");
            conn1.put("Offset", offset);

            String link = conn1.toString();
            String linkLog = "link = " + link;

            if (link.length() > 4000) {
                String lengthLog = "sb.length = " + link.length();
                int maxLogSize = 4000;
                for (int i = 0; i <= link.length() / maxLogSize; i++) {
                    int start = i * maxLogSize;
                    String chunk = (start + maxLogSize >= link.length() ? link.substring(start) : link.substring(start, start + maxLogSize));
                }
            }

            conn.sendRequest(link, "AttendanceV2/GetUserList", new ServerConnector.ResponseListener() {
                // Once a response has been parsed, first turns true and later responses on this
                // listener are skipped.
                boolean first = false;

                @Override
                public void onResponse(String response) {
                    try {
                        if (first == false) {
                            JSONArray json = new JSONArray(response);
                            // The response is read as a two-element array: the first object
                            // carries LastUserId and TotalCount, and the second element is the
                            // user array.
                            keywordText = json.getJSONObject(0).getString("LastUserId");
                            // TotalCount goes to selectedOrgCount while an organisation filter is
                            // active and to resultCount otherwise.
                            if (hasSelectionChanged && hasUserSelection) {
                                selectedOrgCount = json.getJSONObject(0).getInt("TotalCount");
                            } else {
                                resultCount = json.getJSONObject(0).getInt("TotalCount");
                            }
                            JSONArray arraylist = json.getJSONArray(1);
                            // The select-all header is added only for a non-search page arriving
                            // into an empty list; its row and its box both apply select-all and
                            // rebuild the adapter.
                            if (displayedUsers.size() == 0 && !isSearching) {
                                LayoutInflater inflater = getActivity().getLayoutInflater();
                                headerView = (ViewGroup) inflater.inflate(R.layout.memouserlist_header, userListView, false);
                                userListView.addHeaderView(headerView, null, true);
                                containerLayout = (LinearLayout) rootView.findViewById(R.id.selectall_user);
                                titleView = (TextView) rootView.findViewById(R.id.tv_select_all);
                                allCheckBox = (CheckBox) rootView.findViewById(R.id.cb_select_all);
                                titleView.setText(appPrefs.getString("selectall", getResources().getString(R.string.selectall)));
                                containerLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        allCheckBox.toggle();
                                        handleCheckAllCheckbox();
                                        refreshUserAdapter();
                                        updateConfirmButton();
                                    }
                                });
                                allCheckBox.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        handleCheckAllCheckbox();
                                        refreshUserAdapter();
                                        updateConfirmButton();
                                    }
                                });
                            }

                            for (int i = 0; i < arraylist.length(); i++) {
                                JSONObject jsonObject = arraylist.getJSONObject(i);
                                StaffItem item = new StaffItem();
                                // Rows whose userid is empty or the text "null" are skipped and
                                // set hasFilterChanged.
                                if (!jsonObject.getString("userid").equalsIgnoreCase("") && !jsonObject.getString("userid").equalsIgnoreCase("null")) {
                                    String display = jsonObject.getString("UserUID") + " | " + jsonObject.getString("name");
                                    item.employeeId = jsonObject.getString("employeeID");
                                    // UserUID is stored as both userUid and companyUserId;
                                    // companyUserId later forms UserList and UnselectedUserUID on
                                    // submit.
                                    item.userUid = item.companyUserId = jsonObject.getString("UserUID");
                                    item.userId = jsonObject.getString("userid");
                                    item.name = jsonObject.getString("name");
                                    item.organizationId = jsonObject.getString("OrganizationID");
                                    item.timeZone = jsonObject.getString("TimeZone");
                                    item.gender = jsonObject.getString("Gender");
                                    item.photo = jsonObject.getString("Photo");
                                    item.clockInDate = jsonObject.getString("ClockInDate");

                                    // With a committed organisation selection, every user is
                                    // pre-ticked when no organisation ids are pending, and users
                                    // of organisation "0" are pre-ticked in any case.
                                    if (hasOrgSelection2 && filterText2.isEmpty() ) {
                                        item.checked = true;
                                    }
                                    if (hasOrgSelection2 && item.organizationId.equalsIgnoreCase("0") ) {
                                        item.checked = true;
                                    }


                                    // The signed-in user is kept in selfUsers instead of the list,
                                    // and the stored total is lowered by one, so 40 becomes 39.
                                    if (item.userId.equals(loginPrefs.getString("userid", "123"))) {
                                        selfUsers.add(item);
                                        if (hasSelectionChanged && hasUserSelection) {
                                            selectedOrgCount = json.getJSONObject(0).getInt("TotalCount") - 1;
                                        } else {
                                            resultCount = json.getJSONObject(0).getInt("TotalCount") - 1;
                                        }
                                    }
                                    if (!item.userId.equals(loginPrefs.getString("userid", "123"))) {
                                        allUsers.add(item);
                                        displayedUsers.add(item);
                                    }

                                    String debug = filterText2 + " | " + item.name
                                            + " | " + item.organizationId + " | " + item.checked;

                                    // These passes run for each accepted row over the whole lists,
                                    // so rows from earlier pages are updated again. Individually
                                    // picked users are ticked first.
                                    if (removedUsers != null && removedUsers.size() > 0) {
                                        for (int remove = 0; remove < removedUsers.size(); remove++) {
                                            for (int disp = 0; disp < displayedUsers.size(); disp++) {
                                                if (displayedUsers.get(disp).userId.equals(removedUsers.get(remove).userId)) {
                                                    displayedUsers.get(disp).checked = true;
                                                }
                                            }

                                            for (int all = 0; all < allUsers.size(); all++) {
                                                if (allUsers.get(all).userId.equals(removedUsers.get(remove).userId)) {
                                                    allUsers.get(all).checked = true;
                                                }
                                            }
                                        }
                                    }

                                    // mark users of the selected organizations as checked
                                    String[] h = filterText2.split(",");
                                    // With filterText2 empty, h is a single empty id.
                                    if (h != null && h.length > 0) {
                                        for (int scFilter = 0; scFilter < h.length; scFilter++) {

                                            for (int disp = 0; disp < displayedUsers.size(); disp++) {
                                                if (displayedUsers.get(disp).organizationId.equals(h[scFilter])) {
                                                    displayedUsers.get(disp).checked = true;
                                                }
                                            }

                                            for (int all = 0; all < allUsers.size(); all++) {
                                                if (allUsers.get(all).organizationId.equals(h[scFilter])) {
                                                    allUsers.get(all).checked = true;
                                                }
                                            }
                                        }
                                    }

                                    // Left-out users are unticked last, so leaving a user out wins
                                    // over the ticks above.
                                    if (searchResults.size() > 0) {
                                        for (int w = 0; w < searchResults.size(); w++) {
                                            for (int z = 0; z < displayedUsers.size(); z++) {
                                                if (displayedUsers.get(z).userId.equals(searchResults.get(w).userId)) {
                                                    displayedUsers.get(z).checked = false;
                                                }
                                            }

                                            for (int y = 0; y < allUsers.size(); y++) {
                                                if (allUsers.get(y).userId.equals(searchResults.get(w).userId)) {
                                                    allUsers.get(y).checked = false;
                                                }
                                            }
                                        }
                                    }

                                    hasFilterChanged = false;
                                    setLoading(false);

                                    // The loading footer is replaced after each accepted row, so
                                    // exactly one stays at the bottom.
                                    if (footerView != null) {
                                        userListView.removeFooterView(footerView);
                                    }
                                    footerView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                                            R.layout.staff_loadmore_footer, null, false);
                                    footerProgress = (ProgressBar) footerView.findViewById(R.id.pbfooter_staff);
                                    footerProgress.setVisibility(View.VISIBLE);
                                    footerText = (TextView) footerView.findViewById(R.id.tv_staff_pbtitlefooter);
                                    footerText.setText(footerTitle);
                                    userListView.addFooterView(footerView);
                                    // The adapter is set on the list the first time data arrives
                                    // with none attached; afterwards its items are replaced and
                                    // redrawn.
                                    if (userListView.getAdapter() == null) {
                                        userAdapter = new UserCheckAdapter(context, displayedUsers, isRtl, ClockingMonitorFragment.this);
                                        userListView.setAdapter(userAdapter);
                                        userAdapter.notifyDataSetChanged();
                                    } else {
                                        userAdapter.setItems(displayedUsers);
                                        userAdapter.notifyDataSetChanged();
                                    }

                                    userListView.invalidateViews();

                                } else {

                                    hasFilterChanged = true;

                                    if (footerView != null) {
                                        userListView.removeFooterView(footerView);
                                    }

                                    setLoading(false);
                                }
                            }
                            // A page shorter than 150 is the last one, and its footer is removed.
                            // A full page of 150 keeps the footer, and the next scroll to the end
                            // asks for more.
                            if (arraylist.length() < 150) {
                                hasFilterChanged = true;
                                setLoading(false);
                                if (footerView != null) {
                                    userListView.removeFooterView(footerView);
                                }
                            }

                            // An empty result shows the no-result panel in place of the list.
                            if (displayedUsers.size() == 0) {
                                bottomPanel.setVisibility(View.VISIBLE);
                                userListView.setVisibility(View.GONE);
                            } else {
                                bottomPanel.setVisibility(View.GONE);
                                userListView.setVisibility(View.VISIBLE);
                            }
                            first = true;
                        }
                    } catch (JSONException ex) {
                        ex.getMessage();
                        setLoading(false);
                    }

                    // user interface
                    allSelectedFlag = false;
                    userListView.setEnabled(true);

                    String debug2 = hasOrgSelection2 + " | " + searchResults.size() + " | " + filterText2
                            + " | " + allIds;

                    // Select-all is ticked when a committed organisation selection leaves nobody
                    // out and filterText2 has as many ids as allIds.
                    if ((hasOrgSelection2 && searchResults.size() == 0 && filterText2.split(",").length == allIds.split(",").length)) {
                        allCheckBox.setChecked(true);
                    } else if (!filterText2.isEmpty()) {

                        // Otherwise, with pending organisation ids, valno counts how many filter
                        // ids, plus "0" under full rights with no filter, are in filterText2. With
                        // filterIds "4,7" and filterText2 "4,7,9", valno is 2 of 2, so the box is
                        // ticked unless a left-out user belongs to 4 or 7.
                        ArrayList<String> a1 = new ArrayList<String>();
                        String[] splitted1 = filterText2.split(",");
                        for (int i = 0; i < splitted1.length; i++) {
                            a1.add(splitted1[i]);
                        }

                        ArrayList<String> a2 = new ArrayList<String>();

                        String filt2 = filterIds;

                        if (!hasSelectionChanged && !hasUserSelection && loginPrefs.getBoolean("isfullhierarchyright",false)) {
                            filt2 += ","+ 0;
                        }

                        String[] splitted2 = filt2.split(",");
                        for (int x = 0; x < splitted2.length; x++) {
                            a2.add(splitted2[x]);
                        }

                        int valno = 0;
                        for (int q = 0; q < a2.size(); q++) {
                            if (a1.contains(a2.get(q))) {
                                valno = valno + 1;
                            }
                        }

                        boolean contains = false;
                        if (searchResults.size() > 0) {
                            for (int g = 0; g < searchResults.size(); g++) {
                                String scName = searchResults.get(g).organizationId;
                                String tg = scName + " | " + a2.toString();

                                if (a2.contains(searchResults.get(g).organizationId)) {
                                    contains = true;
                                }
                            }
                        }

                        String debugIsf = valno + " | " + splitted2.length + " | " + (valno == splitted2.length) + " | " + contains;

                        // With no filter and no committed selection the box stays unticked.
                        if ((!hasSelectionChanged && !hasUserSelection && !hasOrgSelection2)) {
                            allCheckBox.setChecked(false);
                        } else {
                            allCheckBox.setChecked((valno == splitted2.length) && !contains);
                        }
                    }
                }

                @Override
                public void onCancel() {
                    setLoading(false);
                    userListView.setEnabled(true);
                    allSelectedFlag = false;
                    // A cancelled further page is asked for again at the next scroll to the end.
                    if (offset > 0) {
                        offset -= 150;
                    }
                }

                @Override
                public void onError(String error) {
                    // The retry reruns loadUserList at the same offset.
                    handleRequestError(error, "AttendanceV2/GetUserList", ClockingMonitorFragment.this::loadUserList);
                }
            });

        } catch (JSONException ex) {
            ex.getLocalizedMessage();
        }
    }



    /**
     * Rounds to the nearest pixel: 20 dp at density 2.625 is 52.5, plus 0.5 gives 53.
     */
    private int dpToPx(int dp) {
		float density = getContext().getResources().getDisplayMetrics().density;
		return (int)(dp * density + 0.5f);
	}

	/**
	 * Drops the last four characters, the length of "<br>"; "A<br>" becomes "A", and anything
	 * shorter than four becomes empty.
	 */
	private static String stripLastFourChars(String input) {
		int strLength = input.length();

		if(strLength < 4) {
			return "";
		} else {
			return input.substring(0, strLength - 4);
		}
	}



	private LinearLayout selectedStaffLayout;

	/**
	 * selectedOrgId is sent as OrganizationId only when non-empty; intervalValueList maps spinner
	 * positions to minutes.
	 */
	private String subject, selectedOrgId = "", intervalValueList[];

	private String hintText;
	private List<OrgNode> checkedItems = new ArrayList<>();

	/**
	 * Sent as IsSelectAll; refreshSelectionView sets it from the committed organisation selection.
	 */
	private boolean hasUserSelection2 = false;


	/**
	 * Start of the current year, computed by the date range methods.
	 */
	private long lastSelectTime;

	private long normalYearMillis = 31536000000L;

    /**
     * Reads every step's controls into one JSON request to the clocking-monitoring setting
     * endpoint. The loading indicator shows until a response or cancel, and a failure response or
     * error offers a retry that calls this method again.
     */
    private void submitMonitoringSetting() {
        setLoading(true);
        String mString;
        // UserList joins the selected users' companyUserId values with commas, such as "u1,u2"; it
        // is empty with no selection.
        if (selectedUsers != null && selectedUsers.size() > 0) {
            mString = "";
            for (int i = 0; i < selectedUsers.size(); i++) {
                if (!mString.isEmpty()) {
                    mString += ",";
                }
                mString += selectedUsers.get(i).companyUserId;
            }
        } else {
            mString = "";
        }

        JSONObject jObj = null;
        String mCheckToDateTime = "", userValidateMethod = "", userCheckOnType = "1", userOrganizationList = "", intervalMinutes = "", userIsReceive = "0", userReceivePush = "0";
        if (checkToCheck.isChecked()) {
            // intervalValueList is indexed by spinner position, so its order must match the spinner's
            // entries. The interval and ValidateByMethod "1" are sent only when the range is
            // enabled.
            intervalMinutes = intervalValueList[spinnerMin.getSelectedItemPosition()];
            userValidateMethod = "1";
        } else {
            intervalMinutes = "";
            userValidateMethod = "0";
        }
        // ReceiverAsUponArrival is "1" only with the notify-yourself box ticked.
        if (notifyOwnUserCheckBox.isChecked()) {
            userIsReceive = "1";
        } else {
            userIsReceive = "0";
        }
        // CheckOnType "3" sends committedQuery as OrganizationList and is chosen only on the
        // hasOrgFilter path; other cases send type "1" with the user list.
        if (!hasOrgFilter || mString != "") {
            userCheckOnType = "1";
        } else {
            userOrganizationList = committedQuery;
            userCheckOnType = "3";
        }
        // UserReceivePush is "1" with the notify-user box ticked, or when the only selected user
        // is the signed-in one.
        if (notifyUserCheckBox.isChecked()
                || (selectedUsers.size() == 1 && selectedUsers.get(0).companyUserId.equalsIgnoreCase(loginPrefs.getString("companyuserid", "")))) {
            userReceivePush = "1";
        } else {
            userReceivePush = "0";
        }
        String mCheckAllClocking = "";
        if (allClockingCheckbox.isChecked()) {
            mCheckAllClocking = "1";
        } else {
            mCheckAllClocking = "0";
        }
        DateFormat df = new DateFormat();
        boolean timeFormat = loginPrefs.getString("time", "").equals("true") ? true : false;
        String mCheckAtDateTime = "", mCheckFromDateTime;
        // 12-hour texts go out as H:mm, so "02:30 PM" becomes "14:30" and "09:05 AM" becomes
        // "9:05". If the check-at text fails to parse, the repeat-until time is not converted
        // either and both stay empty.
        if (!timeFormat) {
            try {
                SimpleDateFormat formate = new SimpleDateFormat("hh:mm a");
                Date mDate = formate.parse(checkAtText.getText().toString().trim());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("H:mm");
                mCheckAtDateTime = simpleDateFormat.format(mDate);
                if (checkToCheck.isChecked()) {
                    Date mDate1 = formate.parse(checkToText.getText().toString().trim());
                    mCheckToDateTime = simpleDateFormat.format(mDate1);
                } else {
                    mCheckToDateTime = "";
                }
            } catch (final ParseException e) {
                e.getMessage();
            }

        } else {
            // 24-hour texts are already in the sent form and go out trimmed.
            mCheckAtDateTime = checkAtText.getText().toString().trim();
            if (checkToCheck.isChecked()) {
                mCheckToDateTime = checkToText.getText().toString().trim();
            } else {
                mCheckToDateTime = "";
            }
        }
        String mAllClockingFromTime = "", mAllClockingToTime = "";
        // The range times are converted the same way and stay empty when all-clocking is off.
        if (allClockingCheckbox.isChecked()) {
            if (!timeFormat) {
                try {
                    SimpleDateFormat formate = new SimpleDateFormat("hh:mm a");
                    Date mDate = formate.parse(allClockFromView.getText().toString().trim());
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("H:mm");
                    mAllClockingFromTime = simpleDateFormat.format(mDate);
                    Date mDate1 = formate.parse(allClockToView.getText().toString().trim());
                    mAllClockingToTime = simpleDateFormat.format(mDate1);
                } catch (final ParseException e) {
                    e.getMessage();
                }

            } else {
                mAllClockingFromTime = allClockFromView.getText().toString().trim();
                mAllClockingToTime = allClockToView.getText().toString().trim();
            }
        }
        // The message dates are parsed in the user's date order and sent as yyyy-MM-dd, so day 7
        // of month 3 ends in "-03-07". Text that does not parse, such as a placeholder, leaves
        // both dates empty.
        String dboDate = null;
        String uDate = loginPrefs.getString("date", "0");
        if (uDate.equalsIgnoreCase("0")) {
            dboDate = "MM/dd/yyyy";
        } else if (uDate.equalsIgnoreCase("1")) {
            dboDate = "dd/MM/yyyy";
        } else {
            dboDate = "yyyy/MM/dd";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dboDate);
        SimpleDateFormat dbFormatter = new SimpleDateFormat("yyyy-MM-dd");
        String customizeMessageFromDate = "", customizeMessageToDate = "", customizeMessage = "", enableCustomizeMessage = "";
        customizeMessage = etMessageMonitor.getText().toString().trim();
        try {
            Date date = simpleDateFormat.parse(sendFromView.getText().toString().trim());
            Date date1 = simpleDateFormat.parse(tillView.getText().toString().trim());
            customizeMessageFromDate = dbFormatter.format(date);
            customizeMessageToDate = dbFormatter.format(date1);
        } catch (ParseException e) {
            e.getLocalizedMessage();
        }
        // With the message option off, the message and its dates are blanked whatever the fields
        // hold.
        if (messageUserCheckBox.isChecked()) {
            enableCustomizeMessage = "1";
        } else {
            customizeMessageFromDate = "";
            customizeMessageToDate = "";
            enableCustomizeMessage = "0";
            customizeMessage = "";
        }
        String mCheckShortHour = "", mCheckLateIn = "", mCheckEarlyOut = "", mCheckExtendedBreak = "", mCheckAbsent = "";
        if (optionOneCheckBox.isChecked()) {
            mCheckShortHour = "1";
        } else {
            mCheckShortHour = "0";
        }
        if (lateInCheck.isChecked()) {
            mCheckLateIn = "1";
        } else {
            mCheckLateIn = "0";
        }
        if (extendedBreakCheck.isChecked()) {
            mCheckExtendedBreak = "1";
        } else {
            mCheckExtendedBreak = "0";
        }
        if (earlyOutCheck.isChecked()) {
            mCheckEarlyOut = "1";
        } else {
            mCheckEarlyOut = "0";
        }
        if (absentCheck.isChecked()) {
            mCheckAbsent = "1";
        } else {
            mCheckAbsent = "0";
        }

        jObj = new JSONObject();
        try {
            jObj.put("Username", loginPrefs.getString("username", ""));
            jObj.put("MD5Password", loginPrefs.getString("password", ""));
            jObj.put("LateInAutoNo", "0");
            jObj.put("TardinessAutoNo", "0");
            jObj.put("AuditDataNotAutoNo", "0");
            try {
                // Description is URL-encoded as UTF-8, so spaces become "+"; an empty field sends
                // "Monitoring".
                if (this.descriptionEdit.getText().toString().isEmpty()) {
                    jObj.put("Description", URLEncoder.encode("Monitoring", "UTF-8"));
                } else {
                    jObj.put("Description", URLEncoder.encode(this.descriptionEdit.getText().toString().trim(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            jObj.put("ValidateByMethod", userValidateMethod);
            // With repeating on, the check-at time goes out as CheckFromDateTime and
            // CheckAtDateTime is empty; with it off the check-at time is CheckAtDateTime and
            // CheckFromDateTime is empty.
            if (checkToCheck.isChecked()) {
                jObj.put("CheckAtDateTime", "");
            } else {
                jObj.put("CheckAtDateTime", mCheckAtDateTime);
			}
            jObj.put("IntervalMinute", intervalMinutes);
            if (checkToCheck.isChecked()) {
                jObj.put("CheckFromDateTime", mCheckAtDateTime);
            } else {
                jObj.put("CheckFromDateTime", "");
            }
            jObj.put("CheckToDateTime", mCheckToDateTime);
            jObj.put("ReceiverAsUponArrival", userIsReceive);
            jObj.put("CheckOnType", userCheckOnType);
            jObj.put("EnableStatus", "1");
            jObj.put("UserList", mString);
            jObj.put("OrganizationList", userOrganizationList);
            jObj.put("IsCheckOnAll", "0");
            jObj.put("UserReceivePush", userReceivePush);
            jObj.put("CheckAllClocking", mCheckAllClocking);
            jObj.put("AllClockingFromTime", mAllClockingFromTime);
            jObj.put("AllClockingToTime", mAllClockingToTime);
            jObj.put("CheckShortHour", mCheckShortHour);
            jObj.put("CheckLateIn", mCheckLateIn);
            jObj.put("CheckExtendedBreak", mCheckExtendedBreak);
            jObj.put("CheckEarlyOut", mCheckEarlyOut);
            jObj.put("CheckAbsent", mCheckAbsent);
            jObj.put("CustomizeMessage", customizeMessage);
            jObj.put("EnableCustomizeMessage", enableCustomizeMessage);
            jObj.put("CustomizeMessageFromDate", customizeMessageFromDate);
            jObj.put("CustomizeMessageToDate", customizeMessageToDate);
            // IsSelectAll carries hasUserSelection2 from the last commit.
            jObj.put("IsSelectAll", hasUserSelection2);
            if (!selectedOrgId.isEmpty()) {
                jObj.put("OrganizationId", selectedOrgId);
            }
            jObj.put("IsFullDivisionRight", loginPrefs.getBoolean("isfullhierarchyright", true));
            jObj.put("DivisionRight", loginPrefs.getString("orgControl", ""));

            // UnselectedUserUID is added only when some user is left out of a chosen organisation.
            if (availableUsers.size() > 0) {
                String mString1 = "";
                for (int i = 0; i < availableUsers.size(); i++) {
                    if (!mString1.isEmpty()) {
                        mString1 += ",";
                    }
                    mString1 += availableUsers.get(i).companyUserId;
                }
                jObj.put("UnselectedUserUID", mString1);
            }

            String result = jObj.toString();
            this.apiClient.sendRequest(result, "NotificationV2/ClockingMonitoring/SetNewClockingMonitoringSetting", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        setLoading(false);
                        // On success the screen closes and the monitoring list is reloaded through
                        // its refresh button. Otherwise the submit button comes back and a retry is
                        // offered.
                        if (jsonResponse.getBoolean("IsSuccess")) {
                            activity.closeActivity();
                            if (MonitoringFragment.refreshButton != null) {
                                MonitoringFragment.refreshButton.performClick();
                            }
                        } else {
                            updateSubmitButton();
                            handleRequestError(response, "NotificationV2/ClockingMonitoring/SetNewClockingMonitoringSetting", ClockingMonitorFragment.this::submitMonitoringSetting);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                    setLoading(false);
                    updateSubmitButton();
                }

                @Override
                public void onError(String error) {
                    handleRequestError(error, "NotificationV2/ClockingMonitoring/SetNewClockingMonitoringSetting", ClockingMonitorFragment.this::submitMonitoringSetting);
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

	/**
	 * Sets the start picker's bounds: currentServerMillis from the stored server date-time and
	 * lastLoadTime from the start of the device's current year plus two year lengths. A parse
	 * failure leaves both as they were.
	 */
	private void initYearRange() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
		try {
			Calendar c = Calendar.getInstance(Locale.getDefault());
			// Parsing the bare year with "yyyy" gives midnight on the first of January of that
			// year in the default time zone.
			lastSelectTime = dateFormat.parse(String.valueOf(c.get(Calendar.YEAR))).getTime();
			String serverDateTime = loginPrefs.getString("currentserverdatetime", "");
			currentServerMillis = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").parse(serverDateTime).getTime();
			// The pair of year lengths depends on the year: divisible by 4 adds leapYearMillis and
			// shortYearMillis, a year just before one divisible by 4 adds normalYearMillis twice,
			// and others add normalYearMillis and shortYearMillis.
			if (c.get(Calendar.YEAR) % 4 == 0) {
				lastLoadTime = lastSelectTime + leapYearMillis + shortYearMillis;
			} else if ((c.get(Calendar.YEAR) + 1) % 4 == 0) {
				lastLoadTime = lastSelectTime + normalYearMillis + normalYearMillis;
			} else {
				lastLoadTime = lastSelectTime + normalYearMillis + shortYearMillis;
			}
		} catch (ParseException e) {
			e.getLocalizedMessage();
		}
	}

	/**
	 * Shows or hides the loading indicator; calls are not counted, so the latest call decides.
	 */
	private void setLoading(boolean loading) {
		if (loading) {
			loadingIndicator.setVisibility(View.VISIBLE);
			loadingIndicator.show();
		} else {
			loadingIndicator.setVisibility(View.GONE);
			loadingIndicator.hide();
		}
	}

	/**
	 * Copies the select-all state into every displayed user and rebuilds the adapter; setting a
	 * new adapter returns the list to its top.
	 */
	private void refreshUserAdapter() {
		for (int i = 0; i < displayedUsers.size(); i++) {
			displayedUsers.get(i).setChecked(allCheckBox.isChecked());
		}
		userAdapter = new UserCheckAdapter(context, displayedUsers, isRtl, this);
		userListView.setAdapter(userAdapter);
		userAdapter.notifyDataSetChanged();
	}

	/**
	 * Sets the end picker's bounds: the minimum is the start date shown in sendFromView, parsed in
	 * the user's date order, and the maximum is computed as in initYearRange. If the start text
	 * does not parse, the bounds keep their previous values.
	 */
	private void initDateRange() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
		try {
			Calendar c = Calendar.getInstance(Locale.getDefault());
			lastSelectTime = dateFormat.parse(String.valueOf(c.get(Calendar.YEAR))).getTime();
			String todayDate = sendFromView.getText().toString();
			String mDate = loginPrefs.getString("date", "0");
			String todayFormat = "";
			if (mDate.equalsIgnoreCase("0")) {
				todayFormat = "MM/dd/yyyy";
			} else if (mDate.equalsIgnoreCase("1")) {
				todayFormat = "dd/MM/yyyy";
			} else {
				todayFormat = "yyyy/MM/dd";
			}
			currentServerMillis = new SimpleDateFormat(todayFormat).parse(todayDate).getTime();
			if (c.get(Calendar.YEAR) % 4 == 0) {
				lastLoadTime = lastSelectTime + leapYearMillis + shortYearMillis;
			} else if ((c.get(Calendar.YEAR) + 1) % 4 == 0) {
				lastLoadTime = lastSelectTime + normalYearMillis + normalYearMillis;
			} else {
				lastLoadTime = lastSelectTime + normalYearMillis + shortYearMillis;
			}
		} catch (ParseException e) {
			e.getLocalizedMessage();
		}
	}

	/**
	 * Called from onCreateView after rootView is inflated: creates the connector and dialog, loads
	 * labels, then wires every step. With an empty orgControl preference the screen switches to
	 * monitoring only the signed-in user, the same state the chooser's 'only me' sets.
	 */
	private void loadMonitoringSetting() {
		this.apiClient = new ServerConnector(this.context, this.getActivity());
        confirmDialog = new ClockingRemarkDialog(getActivity());
        activity = (SubContentActivity) getActivity();
		allUsers.clear();
		orgUnits.clear();
		pendingUserIds = new ArrayList<>();
        // Labels first, because the view setup below reads them.
        loadStrings();
        initViews(rootView);
        initStepTwo(rootView);
		setupStepThreeView(rootView);
		setupStepFourView(rootView);
        if (!loginPrefs.getString("orgControl", "").equals("")) {
            orgContainer.setEnabled(true);
            llArrivalNotify.setVisibility(View.VISIBLE);
            messageUserLayout.setVisibility(View.VISIBLE);
            notifyUserLayout.setVisibility(View.VISIBLE);
        } else {
            // Without division rights only the signed-in user is monitored
            orgContainer.setEnabled(false);
            selectedUsers.clear();
            availableUsers.clear();
            resetUserList();
            hasTimeFilter = false;
            hasOrgFilter = true;
            checkedItems.clear();
            hasOrgSelection = false;
            leftTabButton.setBackgroundResource(R.drawable.btn_left_pressed);
            leftTabButton.setTextColor(Color.parseColor("#1e78aa"));
            rightTabButton.setBackgroundResource(R.drawable.btn_right_notselected);
            rightTabButton.setTextColor(context.getResources().getColor(R.color.text_light));
            committedQuery = "";
            orgIdList.clear();
			// The signed-in user becomes the only selected user, built from the login preferences.
			com.pelvedor.timetecandroid.object.StaffItem user = new com.pelvedor.timetecandroid.object.StaffItem();
            user.companyUserId = loginPrefs.getString("companyuserid", "");
            user.orgId = loginPrefs.getString("orgid", "");
            user.name = loginPrefs.getString("fullname", "");
            user.userId = loginPrefs.getString("userid", "");
            selectedUsers.add(user);
            selectedUsersLayout.removeAllViewsInLayout();
            LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView mLabel = new TextView(context);
            mLabel.setLayoutParams(params7);
            mLabel.setText(onlyMeText);
            mLabel.setTextColor(context.getResources().getColor(R.color.text_grey_light));
            if (isRtl) {
                mLabel.setGravity(Gravity.RIGHT);
            } else {
                mLabel.setGravity(Gravity.LEFT);
            }
            selectedUsersLayout.addView(mLabel);
            selectedUsersLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(dpToPx(20), dpToPx(0), dpToPx(20), dpToPx(0));
            selectedUsersContainer.setLayoutParams(params);
            arrowIcon.setVisibility(View.GONE);
            countLabel.setText(timeoutTitle + " (1)");
            countLabel.setAllCaps(true);
            updateResetButton();
            // Options that address other users are hidden and unticked.
            llArrivalNotify.setVisibility(View.GONE);
            notifyOwnUserCheckBox.setChecked(false);
            messageUserLayout.setVisibility(View.GONE);
            messageUserCheckBox.setChecked(false);
            notifyUserLayout.setVisibility(View.GONE);
            notifyUserCheckBox.setChecked(false);
            notificationLayout.setVisibility(View.VISIBLE);
            notifyUserTitleText.setText(minsUntilText);
			String dialogTows = boldPrefix + " " + linkText;
            String mLanguage = loginPrefs.getString("language", "en");
			SpannableString spannableString = new SpannableString(Html.fromHtml(dialogTows));
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
                    showLoadingDialog(true);
				}

				@Override
				public void updateDrawState(TextPaint textPaint) {
					super.updateDrawState(textPaint);
					textPaint.setColor(getActivity().getApplicationContext().getResources().getColor(R.color.clickable_blue));
					textPaint.setUnderlineText(false);
				}
			};
			// The link span covers the first occurrence of linkText in the bold prefix text;
			// tapping it opens the guide dialog with true.
			if (!mLanguage.equalsIgnoreCase("ar") && !mLanguage.equalsIgnoreCase("fa")) {
                int mStart = dialogTows.indexOf(linkText, 0);
                int mEnd = mStart + linkText.length();
                spannableString.setSpan(clickableSpan, mStart, mEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                int mStart = dialogTows.indexOf(linkText, 0);
                int mEnd = mStart + linkText.length();
                spannableString.setSpan(clickableSpan, mStart, mEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            footerText2.setText(spannableString);
            footerText2.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Adds one line of HTML to the summary, aligned right in right-to-left layouts.
     */
    private void addHtmlLine(String text) {
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView mLabel1 = new TextView(context);
        mLabel1.setLayoutParams(params1);
        mLabel1.setText(Html.fromHtml(text));
        if (isRtl) {
            mLabel1.setGravity(Gravity.RIGHT);
        } else {
            mLabel1.setGravity(Gravity.LEFT);
        }
        selectedUsersLayout.addView(mLabel1);
    }

    /**
     * Adds one plain grey line to the summary, aligned the same way.
     */
    private void addGreyLine(String text) {
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView mLabel1 = new TextView(context);
        mLabel1.setLayoutParams(params1);
        mLabel1.setText(text);
        mLabel1.setTextColor(context.getResources().getColor(R.color.text_grey_light));
        if (isRtl) {
            mLabel1.setGravity(Gravity.RIGHT);
        } else {
            mLabel1.setGravity(Gravity.LEFT);
        }
        selectedUsersLayout.addView(mLabel1);
    }

	/**
	 * True once a check-at time has been picked.
	 */
	private boolean hasStartTime() {
		return !checkAtText.getText().toString().isEmpty();
	}

	/**
	 * True when all-clocking is ticked and both range times have been picked.
	 */
	private boolean isTimeChanged() {
		return allClockingCheckbox.isChecked() && !allClockFromView.getText().toString().equalsIgnoreCase(defaultFirstTime) && !allClockToView.getText().toString().equalsIgnoreCase(endTimeText);
	}

	/**
	 * Records a user who was turned off as left out, in searchResults, when the user's
	 * organisation is among filterIds and filterIds shares at least one id with filterText. With
	 * filterIds "4,7", filterText "7" and a user in "4", one id matches and the user is added. An
	 * empty filterIds records nothing.
	 */
	public void filterUser(com.pelvedor.timetecandroid.object.StaffItem mUser) {
		if (!this.filterIds.isEmpty()) {
		    ArrayList mUserIds = new ArrayList();
            String[] mIds = this.filterIds.split(",");
            for (int i = 0; i < mIds.length; i++) {
                mUserIds.add(mIds[i]);
            }
            ArrayList mDepts = new ArrayList();
            String[] wordList = this.filterText.split(",");
            for (int i = 0; i < wordList.length; i++) {
                mDepts.add(wordList[i]);
            }
            int matchCount = 0;
            for (int i = 0; i < mUserIds.size(); i++) {
                for (int j = 0; j < mDepts.size(); j++) {
                    if (((String) mUserIds.get(i)).equalsIgnoreCase((String) mDepts.get(j))) {
                        matchCount++;
                    }
                }
            }
            String result = matchCount + " | " + mDepts.size() + " | " + (matchCount == mDepts.size() ? true : false);
            if (matchCount > 0) {
                if (mUserIds.contains(mUser.orgId)) {
                    this.searchResults.add(mUser);
                }
            }
        }
    }

	/**
	 * A user turned on stops being left out; the count moves by one either way and the title is
	 * refreshed.
	 */
	public void onUserChecked(com.pelvedor.timetecandroid.object.StaffItem mUser) {
		if (mUser.checked) {
		    if (searchResults.size() > 0) {
                for (int i = 0; i < searchResults.size(); i++) {
                    if (searchResults.get(i).userId.equalsIgnoreCase(mUser.userId)) {
                        searchResults.remove(i);
                    }
                }
            }
        }
		if (mUser.checked) {
			selectedCount += 1;
		} else {
			selectedCount -= 1;
		}
        updateSelectedText();
		String countLabelText = selectedCount + " " + "Users";
	}

	/**
	 * A user turned on outside the filtered organisations is recorded as individually picked, in
	 * pendingUserIds and removedUsers. Turned on inside them, or turned off anywhere, the user id
	 * is passed to removeSelectedName and the user's first entry in removedUsers is removed.
	 */
	public void onUserSelectionChanged(com.pelvedor.timetecandroid.object.StaffItem mUser) {
        ArrayList mIds = new ArrayList();
        String[] mWords = this.filterIds.split(",");
        for (int i = 0; i < mWords.length; i++) {
            mIds.add(mWords[i]);
        }
        if (mUser.checked) {
            if (!mIds.contains(mUser.orgId)) {
				this.pendingUserIds.add(mUser.userId);
                removedUsers.add(mUser);
            } else {
                removeSelectedName(mUser.userId);
                for (int i = 0; i < removedUsers.size(); i++) {
                    if (removedUsers.get(i).userId.equalsIgnoreCase(mUser.userId)) {
                        removedUsers.remove(i);
                        return;
                    }
                }
            }
        } else {
            removeSelectedName(mUser.userId);
            for (int i = 0; i < removedUsers.size(); i++) {
                if (removedUsers.get(i).userId.equalsIgnoreCase(mUser.userId)) {
                    removedUsers.remove(i);
                    return;
                }
            }
        }
    }




	private LinearLayout selectedUsersField;
	private EditText notificationTitle;



	private String selected;
	private String savedName, savedDescription, savedEndTime;

	/** Guide pager adapter */
	class GuidePagerAdapter extends PagerAdapter {
		/**
		 * Last position passed to setGuideView; starting at -1 makes the first primary page count
		 * as a change.
		 */
		private int currentPage = -1;
		private Context pagerContext;

		public GuidePagerAdapter(Context ctx) {
			pagerContext = ctx;
		}

		@Override
		public int getCount() {
			// One page per GuidePage value, in declaration order.
			return GuidePage.values().length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			GuidePage page = GuidePage.values()[position];
			ViewGroup inflated = (ViewGroup) LayoutInflater.from(pagerContext)
					.inflate(page.layoutId(), container, false);

			// Texts are filled according to the page's title resource; the first page shows no
			// separate title line.
			if(page.titleRes() == R.string.first) {
				TextView tv_textview_title = (TextView) inflated.findViewById(R.id.textView);
				tv_textview_title.setText(appPrefs.getString("guide_first", getResources().getString(R.string.guide_first)));
			}
			else if(page.titleRes() == R.string.second) {
				TextView tv_textview_title = (TextView) inflated.findViewById(R.id.textView);
				TextView tv_title = (TextView) inflated.findViewById(R.id.tv_title);
				tv_title.setVisibility(View.VISIBLE);
				tv_title.setText(appPrefs.getString("attnmonitoring", getResources().getString(R.string.attnmonitoring)));
				tv_textview_title.setText(appPrefs.getString("guide_second", getResources().getString(R.string.guide_second)));
			}
			else if(page.titleRes() == R.string.third) {
				TextView tv_textview_title = (TextView) inflated.findViewById(R.id.textView);
				TextView tv_title = (TextView) inflated.findViewById(R.id.tv_title);
				tv_title.setVisibility(View.VISIBLE);
				tv_title.setText(appPrefs.getString("monitoring_tardiness", getResources().getString(R.string.monitoring_tardiness)));
				tv_textview_title.setText(appPrefs.getString("guide_third", getResources().getString(R.string.guide_third)));
			}
			else if(page.titleRes() == R.string.forth) {
				TextView tv_textview_title = (TextView) inflated.findViewById(R.id.textView);
				TextView tv_title = (TextView) inflated.findViewById(R.id.tv_title);
				tv_title.setVisibility(View.VISIBLE);
				tv_title.setText(appPrefs.getString("setaname", getResources().getString(R.string.setaname)));
				tv_textview_title.setText(appPrefs.getString("guide_forth", getResources().getString(R.string.guide_forth)));
			}
			container.addView(inflated);
			return inflated;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			GuidePage page = GuidePage.values()[position];
			return pagerContext.getString(page.titleRes());
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// setPrimaryItem is called repeatedly; the pager is told about the page only when the
			// position changes.
			if (position != currentPage) {
				View view = (View) object;
				GuideViewPager pager = (GuideViewPager) container;
				if (view != null) {
					currentPage = position;
					pager.setGuideView(view);
				}
			}
		}
	}

	/**
	 * Builds the chooser between monitoring only the signed-in user and picking others. Its
	 * constructor sets appContext and replaces confirmDialog with a dialog on the given context.
	 */
	class SelectUserDialogHelper {
		public SelectUserDialogHelper(Context context) {
			appContext = context;
			confirmDialog = new ClockingRemarkDialog(context);
		}
		public void showSelectUserDialog() {
			final Dialog dialog=new Dialog(appContext);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_notification_setting_selectuser);
			ImageView iv_selectuser_close = (ImageView) dialog.findViewById(R.id.iv_selectuser_close);
			iv_selectuser_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			ImageView iv_onlyme = (ImageView) dialog.findViewById(R.id.iv_onlyme);
			String gender = loginPrefs.getString("gender", "");
			if (gender.equalsIgnoreCase("female")) {
				iv_onlyme.setImageDrawable(getResources().getDrawable(R.drawable.icn_ns_onlyme_female));
			}
			else{
				iv_onlyme.setImageDrawable(getResources().getDrawable(R.drawable.icn_ns_onlyme));
			}
			TextView onlyme = (TextView) dialog.findViewById(R.id.tv_onlyme);
			onlyme.setText(onlyMeText);

			String othersLabel = appPrefs.getString("others", appContext.getResources().getString(R.string.others));
			// The 'others' label gets its first letter upper-cased.
			othersLabel = othersLabel.substring(0, 1).toUpperCase() + othersLabel.substring(1);
			TextView others = (TextView) dialog.findViewById(R.id.tv_others);
			others.setText(othersLabel);

			LinearLayout v_onlyme = (LinearLayout) dialog.findViewById(R.id.v_onlyme);
			LinearLayout v_others = (LinearLayout) dialog.findViewById(R.id.v_others);
			// Only me: clears every selection, selects the signed-in user, shows the only-me text
			// as the summary, hides the options that address other users, then closes the chooser.
			v_onlyme.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedUsers.clear();
					availableUsers.clear();
					resetUserList();
					hasTimeFilter = false;
					hasOrgFilter = true;
					checkedItems.clear();
					hasOrgSelection = false;
					leftTabButton.setBackgroundResource(R.drawable.btn_left_pressed);
					leftTabButton.setTextColor(Color.parseColor("#1e78aa"));
					rightTabButton.setBackgroundResource(R.drawable.btn_right_notselected);
					rightTabButton.setTextColor(appContext.getResources().getColor(R.color.text_light));
					filterText = "";
					orgIdList.clear();

					StaffItem currentAdmin = new StaffItem();
					currentAdmin.companyUserId = loginPrefs.getString("companyuserid", "");
					currentAdmin.orgId = loginPrefs.getString("orgid", "");
					currentAdmin.name = loginPrefs.getString("fullname","");
					currentAdmin.userId = loginPrefs.getString("userid", "");
					selectedUsers.add(currentAdmin);
					selectedUsersLayout.removeAllViewsInLayout();
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					TextView layoutTv = new TextView(context);
					layoutTv.setLayoutParams(layoutParams);
					layoutTv.setText(onlyMeText);
					layoutTv.setTextColor(context.getResources().getColor(R.color.text_grey_light));
					if(isRtl) layoutTv.setGravity(Gravity.RIGHT);
					else layoutTv.setGravity(Gravity.LEFT);
					selectedUsersLayout.addView(layoutTv);
					selectedUsersLayout.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT
					);
					lp.setMargins(dpToPx(20),dpToPx(0),dpToPx(20),dpToPx(0));
					selectedUsersContainer.setLayoutParams(lp);
					arrowIcon.setVisibility(View.GONE);
					countLabel.setText(allOrgIds + " (1)");
					countLabel.setAllCaps(true);
					updateResetButton();
					llArrivalNotify.setVisibility(View.GONE);
					messageUserLayout.setVisibility(View.GONE);
					messageUserCheckBox.setChecked(false);
					notifyOwnUserCheckBox.setChecked(false);
					notifyUserLayout.setVisibility(View.GONE);
					notifyUserCheckBox.setChecked(false);
					notificationLayout.setVisibility(View.VISIBLE);
					notifyUserTitleText.setText(notifyUserText);
					String ediable_text = boldPrefix + " " + linkText;
					String language = loginPrefs.getString("language", "en");
					SpannableString spannable = new SpannableString(Html.fromHtml(ediable_text));
					ClickableSpan clickableSpan = new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							showLoadingDialog(true);
						}

						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);
							ds.setColor(getActivity().getApplicationContext().getResources().getColor(R.color.clickable_blue));
							ds.setUnderlineText(false);
						}
					};

					// Apply the ClickableSpan to the link text
					int startIndex = ediable_text.indexOf(linkText, 0);
					int endIndex = startIndex + linkText.length();
					if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
						spannable.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						spannable.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					footerText2.setText(spannable);
					footerText2.setMovementMethod(LinkMovementMethod.getInstance());
					dialog.dismiss();
				}
			});
			v_others.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// "Others" opens the user list and organisation picker, then closes this
					// chooser.
					applyMonitoringFilter();
					dialog.dismiss();
				}
			});
			dialog.show();
			// The window background is set to transparent once shown.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		}
	}
	private String orgControl = "";

	/**
	 * Commits the selection page. On the hierarchy tab it resets the list and applies the tree
	 * through expandButton; on the user tab it turns individually picked users into selectedUsers,
	 * left-out ones into availableUsers and the pending organisation ids into committedQuery, then
	 * fills the summary. Both paths restore the title, back icon and notification rows.
	 */
	public void refreshSelectionView() {
		if (contentLayout.getVisibility() == View.VISIBLE) {
			hasUserSelection2 = false;
			hasOrgSelection2 = false;
			resetUserList();
			filterText2 = "";
			expandButton.performClick();
		} else {
			selectedUsersLayout.removeAllViewsInLayout();

			hasTimeFilter =true;
			hasOrgFilter = false;
			checkedItems.clear();
			hasOrgSelection = false;
			leftTabButton.setBackgroundResource(R.drawable.btn_left_notselected);
			leftTabButton.setTextColor(context.getResources().getColor(R.color.text_light));
			rightTabButton.setBackgroundResource(R.drawable.btn_right_pressed);
			rightTabButton.setTextColor(Color.parseColor("#1e78aa"));
			filterText ="";
			orgIdList.clear();
			committedQuery = filterText2;
			String[] commitAr = committedQuery.split(",");
			String[] allIdsSplit = allIds.split(",");
			// every organisation is chosen and no single user: show the "all" label
			if (hasOrgSelection2 == true
					&& searchResults.size() == 0
					&& commitAr.length == allIdsSplit.length) {
				hasUserSelection2 =true;
				selectedUsers = new ArrayList<>();
				availableUsers = new ArrayList<>();
				// New list objects are made, then filled with the individually picked users as the
				// selection and the left-out users as the exclusions.
				for(int i = 0; i < removedUsers.size(); i++){
					selectedUsers.add(removedUsers.get(i));
				}
				// add all search results
				for(int i = 0; i < searchResults.size(); i++){
					availableUsers.add(searchResults.get(i));
				}
				
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				TextView layoutTv = new TextView(context);
				layoutTv.setLayoutParams(layoutParams);
				layoutTv.setText(all);
				layoutTv.setTextColor(context.getResources().getColor(R.color.text_grey_light));
				if(isRtl) layoutTv.setGravity(Gravity.RIGHT);
				else layoutTv.setGravity(Gravity.LEFT);
				selectedUsersLayout.addView(layoutTv);
				selectedUsersLayout.setVisibility(View.VISIBLE);
				selectUserView.setVisibility(View.GONE);
				contentScroll.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT
				);
				lp.setMargins(dpToPx(20),dpToPx(0),dpToPx(20),dpToPx(0));
				selectedUsersContainer.setLayoutParams(lp);
				arrowIcon.setVisibility(View.GONE);
				countLabel.setText(allOrgIds + " (" + resultCount + ")");
				countLabel.setAllCaps(true);
			} else {
				hasUserSelection2 = hasOrgSelection2;
				selectedUsers = new ArrayList<>();
				availableUsers = new ArrayList<>();
				for(int i = 0; i < removedUsers.size(); i++){
					selectedUsers.add(removedUsers.get(i));
				}
				// add all search results
				for(int i = 0; i < searchResults.size(); i++){
					availableUsers.add(searchResults.get(i));
				}
				// The server summary is used whenever organisations are involved or nobody is
				// picked; only a pure list of picked users is summarised locally, sorted by name.
				if (hasOrgSelection2 == true) {
					loadUsersForOrganizations(filterText2);

				} else {
					if (selectedUsers.size() == 0){
						loadUsersForOrganizations(filterText2);
					} else if(!filterText2.isEmpty()){
						loadUsersForOrganizations(filterText2);
					}	else{
						Collections.sort(selectedUsers, new Comparator<StaffItem>() {
							public int compare(StaffItem emp1, StaffItem emp2) {
								return emp1.name.toLowerCase().compareTo(emp2.name.toLowerCase());
							}
						});
						countLabel.setText(allOrgIds + " (" + selectedUsers.size() + ")");
						countLabel.setAllCaps(true);
						for (int i = 0; i < selectedUsers.size(); i++) {
							addGreyLine(selectedUsers.get(i).name);
						}
						// More than three names collapse to 60 dp with the down arrow.
						if (selectedUsers.size()>3) {
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									dpToPx(60)
							);
							lp.setMargins(dpToPx(20),dpToPx(0),dpToPx(20),dpToPx(0));
							selectedUsersContainer.setLayoutParams(lp);
							arrowIcon.setImageResource(R.drawable.icn_arrow_down);
							arrowIcon.setVisibility(View.VISIBLE);
						} else {
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT
							);
							lp.setMargins(dpToPx(20),dpToPx(0),dpToPx(20),dpToPx(0));
							selectedUsersContainer.setLayoutParams(lp);
							arrowIcon.setVisibility(View.GONE);
						}
					}
				}
				selectUserView.setVisibility(View.GONE);
				contentScroll.setVisibility(View.VISIBLE);
				selectedUsersLayout.setVisibility(View.VISIBLE);
			}

			// The working list is cleared after each commit, and the organisation selection flag
			// is reset.
			resetUserList();
			hasOrgSelection2 = false;
		}
		SubContentActivity.backButton.setImageResource(R.drawable.ic_exit);
		SubContentActivity.titleView.setText(addNewMonitoring);
		llArrivalNotify.setVisibility(View.VISIBLE);
		messageUserLayout.setVisibility(View.VISIBLE);
		notifyUserLayout.setVisibility(View.VISIBLE);
		notificationLayout.setVisibility(View.VISIBLE);
		// The notify-user link text is restored, since the 'only me' path replaces it.
		notifyUserTitleText.setText(notifyUserText + " " + linkText);
		footerText2.setText(boldPrefix);
		String ediable_text = notifyUserText + " " + linkText;
		String language = loginPrefs.getString("language", "en");
		SpannableString spannable = new SpannableString(Html.fromHtml(ediable_text));
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				showLoadingDialog(false);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(getActivity().getApplicationContext().getResources().getColor(R.color.clickable_blue));
				ds.setUnderlineText(false);
			}
		};

		// Apply the ClickableSpan to the link text
		int startIndex = ediable_text.indexOf(linkText, 0);
		int endIndex = startIndex + linkText.length();

		if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
			spannable.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			spannable.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		notifyUserTitleText.setText(spannable);
		notifyUserTitleText.setMovementMethod(LinkMovementMethod.getInstance());
		// The confirm button's state follows the new committed values.
		updateResetButton();

	}

	/**
	 * Back steps out one layer: the organisation page to the selection page, the selection page to
	 * the form, discarding the working list, then the form itself. With a check-at time, a
	 * complete range or an event option entered, a dialog offers to submit or leave.
	 */
	public void handleBackPressed() {
		if (orgStructurePage.getVisibility() == View.VISIBLE) {
			orgStructurePage.setVisibility(View.GONE);
			selectUserView.setVisibility(View.VISIBLE);
			return;
		}
		if (selectUserView.getVisibility() == View.VISIBLE) {
			SubContentActivity.backButton.setImageResource(R.drawable.ic_exit);
			selectUserView.setVisibility(View.GONE);
			contentScroll.setVisibility(View.VISIBLE);
			SubContentActivity.titleView.setText(addNewMonitoring);
			resetUserList();
		} else if (hasStartTime() || isTimeChanged() || isAnyOptionChecked()) {
			String confirmDialogDescription = appPrefs.getString("msg_confirmleavepage",
					getResources().getString(R.string.msg_confirmleavepage));
			confirmDialog.showLeavePageDialog(dialogTitle, confirmDialogDescription, ClockingRemarkDialog.TYPE_KEY,
					new ClockingRemarkDialog.ChoiceListener() {
						@Override
						public void onPositive() {
							confirmDialog.dismiss();
							// The positive choice submits instead of leaving; a successful
							// response closes the screen.
							submitMonitoringSetting();
						}
						@Override
						public void onCancel2() {
							confirmDialog.dismiss();
							activity.closeActivity();
						}
					});
		} else {
			activity.closeActivity();
		}
	}
	/**
	 * Called by UserCheckAdapter when a row's checkbox is tapped; the StaffItem rides in the
	 * checkbox tag, and the bookkeeping matches a row tap.
	 */
	@Override
	public void onCheckClick(View view) {
		CheckBox checkBox = (CheckBox) view;
		StaffItem staff = (StaffItem) checkBox.getTag();
		staff.setChecked(checkBox.isChecked());
		// Items marked isExisting change their checked state without going through filterUser.
		if (!staff.isExisting) {
			filterUser(staff);
		}
		onUserChecked(staff);
		allCheckBox.setChecked(false);
		onUserSelectionChanged(staff);
		updateConfirmButton();
	}

	/**
	 * Confirm is enabled while some user is individually picked or organisation ids are pending.
	 */
	public void updateConfirmButton() {
		if (removedUsers.size() > 0 || !filterText2.isEmpty() ) {
			userSelectButton.setEnabled(true);
			userSelectButton.setAlpha(1);
		} else {
			userSelectButton.setEnabled(false);
			userSelectButton.setAlpha(0.5f);
		}
	}

	/**
	 * Reads the login and language preference stores, inflates the right-to-left layout for Arabic
	 * and Farsi, and wires everything through loadMonitoringSetting.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		context = getActivity().getApplicationContext();
		loginPrefs = context.getSharedPreferences("MobileTimeTec", 0);
		appPrefs = context.getSharedPreferences( "MobileTimetec_Language", 0 );
		String language = loginPrefs.getString("language", "en");
		isRtl = language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa");
		if(isRtl) {
			rootView = inflater.inflate(R.layout.activity_addnewmonitoring_ar, container, false);
		}
		else {
			rootView = inflater.inflate(R.layout.activity_addnewmonitoring, container, false);
		}
		// Must follow inflation, since every setup step finds its views in rootView.
		loadMonitoringSetting();
		updateResetButton();
		updateSubmitButton();
		SubContentActivity.backButton.setImageResource(R.drawable.ic_exit);

		// orgControl and allIds are set only after setup, so loadMonitoringSetting reads the
		// preference itself.
		orgControl = allIds = loginPrefs.getString("orgControl","");

		// Both branches leave isFullHierarchy equal to the full-hierarchy preference.
		if(loginPrefs.getBoolean("isfullhierarchyright",false)){
			isFullHierarchy = true;
		}else{
			isFullHierarchy = loginPrefs.getBoolean("isfullhierarchyright",false);
		}

		return rootView;
	}

}
