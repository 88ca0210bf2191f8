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
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import java.util.Locale;
import android.view.Window;
import java.util.Collections;
import java.util.Comparator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import androidx.annotation.NonNull;
import app.adapter.DropdownStringAdapter;
import android.graphics.Color;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.content.Intent;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import android.app.ActionBar;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View.OnClickListener;

public class ClockingMonitoringFragment extends Fragment implements UserCheckAdapter.OnCheckListener{
/**
 * Static, so every instance of this fragment shares it; onCreateView reassigns it to the language
 * preferences file. Every localized label in this class is read from it, with a bundled string
 * resource as the fallback when the key is missing.
 */
private static SharedPreferences languagePrefs;
private LinearLayout mainLayout;
private static boolean isFirstLaunch;
private String timeoutTitle;
private LinearLayout confirmLayout;
private Button btnEnableAll;
/**
 * Created in initialize. Every server call in this class goes through its sendRequest, with a
 * ResponseListener whose onResponse, onCancel and onError callbacks drive the UI and the retry
 * dialogs.
 */
private ServerConnector apiClient;
private LinearLayout monitorLayout;
private Button btnDisableAll;
private LinearLayout defaultSelectAllLayout;
/**
 * Main preferences file, opened in onCreateView. It supplies the credentials, the time format flag
 * "time", the date order "date", the server clock ("currentserverdatetime", "currentserverdate"),
 * the user's own ids and the controlled organization list "orgControl".
 */
private SharedPreferences prefs;
private LinearLayout enableAllClockingLayout;
private int repeatInterval;
private AVLoadingIndicatorView loadingIndicator;
private RelativeLayout contentLayout;
private int intervalUnit;
private ViewGroup headerView;
private Button actionButton;
private String lastUpdatedOnLabel;
private LinearLayout headerLayout;
private Button filterButton;
private ScrollView contentScroll;
private String allDateTitle;
/**
 * Assigned only when loadUserList inflates the list header for the first unfiltered page. The
 * header row toggles it, and applySelection, setupUserList and the row handlers read it.
 */
public CheckBox selectAllCheckBox;
private boolean isLoading;
private TextView fromDateText;
/**
 * The setting being edited, read from the "monitoringinfo" argument. bindSettings copies it into
 * the form, loadOrganizations reads its view type and ids, and saveMonitoringSetting sends its
 * AutoNo keys back unchanged.
 */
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
/**
 * The last date confirmed in either date dialog, as year, zero-based month and day. Once
 * dateSelected is true, both dialogs reopen on this date instead of the server date.
 */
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
/**
 * Lower bound for the date dialogs. initServerTime sets it to the server's current time for the
 * start date, and initSelectedDate sets it to the chosen start date for the end date.
 */
private long minDateMillis;
private TextView startTimeText;
private LinearLayout upperLimitLayout;
private OrganizationTreeLoader userTreeLoader;
/**
 * Upper bound for the date dialogs, computed by initServerTime or initSelectedDate from the start
 * of the current year plus the span fields below.
 */
private long maxDateMillis;
private TextView endTimeText;
private int selectedCategory;
private ViewGroup orgContainer;
private long selectedDateMillis;
private TextView startTimeTitleText;
private String lowerLimitLabel;
/**
 * Shows the retry, message and leave-page dialogs. initialize creates it, and the constructor of
 * SelectUserDialogHelper replaces it each time the user chooser opens.
 */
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
/**
 * User count of the last organization summary built by loadUsersByOrganization or
 * loadUsersForOrganizations; refreshList falls back to it for the title count.
 */
private int defaultVisibleCount;
private TextView upperLimitText;
private String moreCount;
private View rootView;
private TextView notTakingText;
private String modeExtra;
private Context context;
private String pendingSearchText;
private TextView lessText;
private String enableButtonLabel;
private SubContentActivity activity;
private TextView moreText;
private String disableButtonLabel;
private String orgStructureLabel;
private TextView remindEmailText;
private String startTimeLabel;
private String tardinessTitle;
/**
 * Loading row attached under the user list. loadUserList inflates a new one for every user row it
 * adds and removes the previous one first, so at most one is attached at a time.
 */
public View footerView;
private TextView remindSmsText;
private String endTimeLabel;
private String makeSureTaskHasCCP;
private FrameLayout overlayLayout;
private TextView autoSubmitText;
private String breakStartLabel;
private String clockingMonitoring;
/**
 * Supplies the language code and the first day of the week for both date dialogs; created in
 * initViews.
 */
private LocalizedDateFormatter dialogHelper;
private TextView defaultSelectAllText;
private String breakEndLabel;
private String noMonitoringAttnChecked;
private TextView enableMonitorAllUserText;
private String minimumWorkingHoursLabel;
private String monitoringUser;
private LinearLayout buttonBarLayout;
private TextView descriptionCounterText;
private String selectLabel;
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
private CheckBox earlyOutCheck;
private String descriptionDesignatedDay;
private LinearLayout remindEmailLayout;
private String reportReferenceLine;
private LinearLayout remindSmsLayout;
private LinearLayout autoSubmitLayout;
private CheckBox absentCheck;
private boolean isRefreshing = false;
/**
 * Filled by the organization-structure tree in bindViews. Its entries are read with first as the
 * organization id, third as its name (getOrgName) and fifth as its user count, parsed as an int in
 * applySelection.
 */
private ArrayList<FiveFieldEntry> allUsers = new ArrayList<FiveFieldEntry>();// 总用户组 定义用户组
private ArrayList<String> orgNames = new ArrayList<>();
private List<OrgNode> orgNodes = new ArrayList<OrgNode>();
private boolean isOrgFilterActive = false;
/**
 * Set together with isOrgFiltered when the organization-structure select button is pressed. Both
 * true means the user list is narrowed to appliedOrgIds; both false means it is not narrowed.
 */
private boolean isOrgFilterApplied = false;
/**
 * Every organization id the user controls, copied from "orgControl" in loadOrganizations.
 * Select-all is judged by comparing the entry count of filterIds with the entry count of this
 * list.
 */
private String selectedIds = "";
/**
 * Organization ids sent as HierarchyId with each user-list page. It starts equal to selectedIds,
 * and the organization-structure filter narrows it.
 */
private String appliedOrgIds = "";
/**
 * Taken from the first object of each user-list response and reset to "0" whenever the list is
 * cleared.
 */
private String lastUserId = "";
/**
 * Becomes true after the first date is confirmed in either dialog; initViews clears it.
 */
private boolean dateSelected = false;
private ArrayList<StaffItem> userList = new ArrayList<StaffItem>();
private ArrayList<StaffItem> filteredUsers = new ArrayList<StaffItem>();
private ArrayList<StaffItem> searchResults = new ArrayList<StaffItem>();
private int pageOffset = 0;
/**
 * Adapter over filteredUser. resetList and setupUserList replace it with a new instance, and the
 * first page of loadUserList creates one when the list has no adapter yet.
 */
private UserCheckAdapter userAdapter = null;
private boolean isSearchMode = false;
private List<String> checkedOrgIds = new ArrayList<>();
/**
 * Rebuilt by applySelection as the filterIds entries with repeats removed; isNotExcluded tests
 * membership in it.
 */
private List<String> excludedValues = new ArrayList<>();
/**
 * Working select-all flag of the user list. refreshList restores it from allUsersShown, and
 * refreshSelectionPanel commits it and then clears it.
 */
private boolean allSelected = false;
private boolean isAllUserMode = false;
/**
 * Comma-joined organization ids whose users count as selected as a whole in the list. With full
 * hierarchy right, select-all appends ",0", so users whose organization id is "0" are included
 * too.
 */
private String filterIds = "";
private String userFilterIds = "";
/**
 * Users unticked one at a time while their organization is selected through filterIds. They are
 * committed to backupUsers and saved as unselected users.
 */
private ArrayList<StaffItem> deselectedUsers = new ArrayList<StaffItem>();
private boolean isUserListLoaded = false;
private int cachedCount = 0;
/**
 * Subtracted from a non-zero selectedCount when select-all is cleared under an organization
 * filter.
 */
private int appliedOrgUserCount = 0;
/**
 * Count shown in the activity title by updateSelectedCount while the selection list is open.
 */
private int selectedCount = 0;
/**
 * Users ticked one at a time whose organization is not in filterIds, kept in step with
 * selectedStaffIds by onUserSelected.
 */
private ArrayList<StaffItem> selectedUsers = new ArrayList<StaffItem>();
private ArrayList<StaffItem> pickedUsers = new ArrayList<StaffItem>();
private ArrayList<StaffItem> previousPickedUsers = new ArrayList<StaffItem>();
/**
 * Organization ids chosen as the setting's target, either from the setting itself or from the
 * hierarchy tab. They are saved as OrganizationList when no individual user is committed.
 */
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
 * These spans and nonLeapYearMillis are added to yearStartMillis by initServerTime and
 * initSelectedDate to build the upper date bound.
 */
private long yearMillis = 31536000000L;
private long leapYearMillis = 31622400000L;
private long fiftyTwoWeeksMillis = 31449600000L;
private String valueInMinutes = "";
private Boolean isUploading = Boolean.FALSE;
private boolean isLimitExpanded = false;
private int limitValue = 0;
private int selectedIntervalIndex = 0;
private boolean isFirstLoad = true;

    // "time" set to "true" shows the picked time as HH:mm, otherwise as hh:mm a
    private TimePickerDialog.OnTimeSetListener checkTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        // Receives times from the check-at and check-to rows. checkAtSelected selects the check-at
        // text, otherwise checkToSelected selects the check-to text, so a dialog opened from any
        // other row writes nothing here.
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            new DateFormat();
            if (prefs.getString("time", "").equals("true")) {
                // checkAtSelected and checkToSelected are Boolean objects and are unboxed here,
                // so both must be set before the dialog reports a time.
                if (checkAtSelected) {
                    String time = String.valueOf(hourOfDay) + ":" + String.valueOf(minute);
                    // "%1$02d" pads each part to two digits, so hour 9 and minute 5 become
                    // "09:05".
                    checkAtText.setText(String.format("%1$02d", Integer.valueOf(hourOfDay)) + ":"
                            + String.format("%1$02d", Integer.valueOf(minute)));
                } else if (checkToSelected) {
                    String time = String.valueOf(hourOfDay) + ":" + String.valueOf(minute);
                    checkToText.setText(String.format("%1$02d", Integer.valueOf(hourOfDay)) + ":"
                            + String.format("%1$02d", Integer.valueOf(minute)));
                }
            } else {
                try {
                    // The picked values are parsed through "H:mm" and formatted again as "hh:mm
                    // a", so 14 and 5 become "02:05 PM", with the AM/PM markers of the default
                    // locale.
                    Date date = new SimpleDateFormat("H:mm").parse(hourOfDay + ":" + minute);
                    String time = new SimpleDateFormat("hh:mm a").format(date);
                    if (checkAtSelected) {
                        checkAtText.setText(time);
                    } else if (checkToSelected) {
                        checkToText.setText(time);
                    }
                } catch (ParseException e) {
                    // Only a string that fails the "H:mm" parse reaches this point; both texts are
                    // left as they were, and the submit state is still re-evaluated below.
                    e.getMessage();
                }
            }
            // Every confirmed time re-checks the four validity rules that gate the save button.
            updateSubmitState();
        }
    };

    /**
     * Receives times from the start-time and end-time rows of the all-clocking range. A picked
     * value turns its text grey, and the hint colour marks a text that still shows its placeholder
     * label.
     */
    private TimePickerDialog.OnTimeSetListener startEndTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            new DateFormat();
            if (prefs.getString("time", "").equals("true")) {
                // startTimeSelected and endTimeSelected are unboxed here, so neither may be null
                // when the listener fires.
                if (startTimeSelected) {
                    startTimeText.setText(String.format("%1$02d", Integer.valueOf(hourOfDay)) + ":"
                            + String.format("%1$02d", Integer.valueOf(minute)));
                    // Validity does not depend on the colour: isRangeValid compares the texts with
                    // defaultStartTime and defaultEndTime.
                    startTimeText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                    // A new start time resets the end time to its hint
                    endTimeText.setText(defaultEndTime);
                    endTimeText.setTextColor(context.getResources().getColor(R.color.text_hint));
                } else if (endTimeSelected) {
                    endTimeText.setText(String.format("%1$02d", Integer.valueOf(hourOfDay)) + ":"
                            + String.format("%1$02d", Integer.valueOf(minute)));
                    endTimeText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                }
            } else {
                try {
                    // Same conversion as in the check-time listener: hour 9 and minute 0 become
                    // "09:00 AM".
                    Date date = new SimpleDateFormat("H:mm").parse(hourOfDay + ":" + minute);
                    String time = new SimpleDateFormat("hh:mm a").format(date);
                    if (startTimeSelected) {
                        startTimeText.setText(time);
                        startTimeText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                        // As in the 24-hour branch, a new start sends the end back to its
                        // placeholder, so isRangeValid fails until an end time is picked again.
                        endTimeText.setText(defaultEndTime);
                        endTimeText.setTextColor(context.getResources().getColor(R.color.text_hint));
                    } else if (endTimeSelected) {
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
     * A time range is required only while checkToCheck is ticked, and then both texts must be
     * non-empty. Their order is not compared.
     */
    private boolean isTimeRangeValid() {
        // Example: with the repeat box ticked, a check-at of "09:00" and an empty check-to return
        // false.
        if (checkToCheck.isChecked()){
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
     * Reads only committed selection state: organizations applied from the list
     * (appliedFilterIds), committed users (selectedUsers2) or organizations chosen as the target
     * (orgControlIds). The working list state counts only after refreshSelectionPanel commits it.
     */
    private boolean hasSelection() {
        return !appliedFilterIds.isEmpty() || selectedUsers2.size() > 0 || !orgControlIds.isEmpty();
    }

    /**
     * True when any of the five tardiness boxes is ticked. onSaveClick and handleBackPressed count
     * this as one way for the form to have content.
     */
    private boolean hasAnyChecked() {
        return lateInCheck.isChecked() || earlyOutCheck.isChecked() || shortHourCheck.isChecked() || extendedBreakCheck.isChecked() || absentCheck.isChecked();
    }

    /**
     * The static option button of SubContentActivity acts as the save button for this form. It is
     * enabled only when the repeat range, the all-clocking range and the custom message are
     * complete and a target selection is committed; otherwise it is disabled and drawn at half
     * opacity.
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

    /**
     * Opens a NotificationGuideDialog with the given flag; the clickable example link built in
     * initViews calls it with false.
     */
    private void showLoadingDialog(boolean isShow) {
        new NotificationGuideDialog(getActivity(), isShow).showGuideDialog();
    }

    // Recomputes the selected org ids, user lists and selected count after the select-all box changes
    private void applySelection() {
        String enterState = filterIds + " | enter | " + deselectedUsers.size();
        if (selectAllCheckBox.isChecked()){
            // Only the two flag pairs (both set or both clear) are handled. With exactly one of
            // isOrgFiltered/isOrgFilterApplied set, nothing changes except the title refresh
            // at the end.
            if (!isOrgFiltered && !isOrgFilterApplied){
                // Whole selection with no organization filter: filterIds becomes every controlled
                // organization, plus "0" with full hierarchy right. The per-user lists are emptied
                // because no one is excluded or added separately.
                allSelected = true;
                if (prefs.getBoolean("isfullhierarchyright", false)) {
                    filterIds = selectedIds + ",0";
                } else {
                    filterIds = selectedIds;
                }
                checkedOrgIds.clear();
                selectedUsers.clear();
                deselectedUsers.clear();

                // totalcount2 is the server's TotalCount for the unfiltered list, already lowered
                // by one when the logged-in user is in the response.
                selectedCount = totalcount2;
            } else if (isOrgFiltered && isOrgFilterApplied){
                // Under an organization filter the applied organizations are appended to
                // filterIds, so "3" with appliedOrgIds "5,7" gives "3,5,7".
                if (!filterIds.isEmpty()) {
                    filterIds = filterIds + ",";
                }
                filterIds = filterIds + appliedOrgIds;

                // Every recorded deselection is first unticked on its item. Those inside the
                // applied organizations are then dropped, because ticking select-all selects them
                // again; deselections outside those organizations stay in force.
                for (int i = 0; i < deselectedUsers.size(); i++) {
                    deselectedUsers.get(i).checked = false;
                }

                String[] stringArray = appliedOrgIds.split(",");
                ArrayList<String> totalList = new ArrayList<>();
                ArrayList<StaffItem> userArray = new ArrayList<>();
                for (int i = 0; i < stringArray.length; i++) {
                    totalList.add(stringArray[i]);
                }
                for (int i = 0; i < deselectedUsers.size(); i++){
                    if (!totalList.contains(deselectedUsers.get(i).organizationId)) {
                        String removedUser = deselectedUsers.get(i).userId + " | " + deselectedUsers.get(i).organizationId;
                        userArray.add(deselectedUsers.get(i));
                    }
                }
                deselectedUsers = userArray;

                // filterIds is rebuilt without repeats: "3,5" plus ",5,7" gives "3,5,5,7" and then
                // "3,5,7".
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

                // Individually selected users of the applied organizations are dropped as well,
                // since their organization now counts as a whole.
                ArrayList<StaffItem> userArray2 = new ArrayList<>();
                for (int i = 0; i < selectedUsers.size(); i++){
                    if (!totalList.contains(selectedUsers.get(i).organizationId)) {
                        userArray2.add(selectedUsers.get(i));
                    }
                }
                selectedUsers = userArray2;

                // With the whole list already selected, the count starts from the unfiltered total
                // and the organizations in filterIds are added on top. Otherwise only those
                // organizations are counted.
                if (allSelected){
                    String[] stringArray3 = selectedIds.split(",");
                    List<String> totalList2 = new ArrayList<String>();

                    for (int i = 0; i < stringArray3.length; i++) {
                        totalList2.add(stringArray3[i]);

                    }
                    // minusTemp sums the user counts (the fifth field of allUsers) of every
                    // organization in selectedIds.
                    int minusTemp = 0;
                    for (int i = 0; i < allUsers.size(); i++) {
                        if (totalList2.contains(allUsers.get(i).first)) {
                            minusTemp = minusTemp + Integer.parseInt(allUsers.get(i).fifth);
                        }
                    }


                    int selectNum;
                    // The own org (pref "orgid", default "1") adds one back when it is among
                    // selectedIds. With totalcount2 50, and selectedIds orgs summing to 20
                    // including the own org, selectNum is 50 + 1 - 20 = 31.
                    if (totalList2.contains(prefs.getString("orgid", "1"))) {
                        selectNum = totalcount2 + 1 - minusTemp;
                    } else {
                        selectNum = totalcount2 - minusTemp;
                    }

                    String countState = selectNum + " | " + totalcount2 + " | " + minusTemp;

                    // selectedCount is reset and rebuilt from the user counts of the organizations
                    // in filterIds. One is taken off when the own organization (pref "orgid") is
                    // listed and its count is not zero.
                    if (!filterIds.isEmpty()) {
                        selectedCount = 0;
                        String[] stringArray1 = filterIds.split(",");
                        List<String> totalList1 = new ArrayList<String>();

                        for (int i = 0; i < stringArray1.length; i++) {
                            totalList1.add(stringArray1[i]);
                        }
                        boolean ownOrgSelected = false;
                        for (int i = 0; i < allUsers.size(); i++) {
                            if (totalList1.contains(allUsers.get(i).first)) {
                                selectedCount = selectedCount + Integer.parseInt(allUsers.get(i).fifth);
                            }
                            if (allUsers.get(i).first.equalsIgnoreCase(prefs.getString("orgid", "1"))) {
                                if (Integer.parseInt(allUsers.get(i).fifth) != 0) {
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
                    // Example: a selectNum of 31, organizations in filterIds summing to 12, two
                    // deselected users and one individually selected user give 31 + 12 - 2 + 1 =
                    // 42.
                    selectedCount = selectNum + selectedCount - deselectedUsers.size() + selectedUsers.size();
                } else {
                    // Without allSelected, the count comes from the organizations in filterIds
                    // alone. When filterIds is empty, the previous count is only adjusted by the
                    // line below.
                    if (!filterIds.isEmpty()) {
                        selectedCount = 0;
                        String[] stringArray1 = filterIds.split(",");
                        List<String> totalList1 = new ArrayList<String>();

                        for (int i = 0; i < stringArray1.length; i++) {
                            totalList1.add(stringArray1[i]);
                        }
                        boolean ownOrgSelected = false;
                        for (int i = 0; i < allUsers.size(); i++) {
                            if (totalList1.contains(allUsers.get(i).first)) {
                                selectedCount = selectedCount + Integer.parseInt(allUsers.get(i).fifth);
                            }

                            if (allUsers.get(i).first.equalsIgnoreCase(prefs.getString("orgid", "1"))) {
                                if (Integer.parseInt(allUsers.get(i).fifth) != 0) {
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
                    // Example: organizations summing to 12, with one deselected user and no
                    // individual picks, give 12 - 1 + 0 = 11.
                    selectedCount = selectedCount - deselectedUsers.size() + selectedUsers.size();

                }
            }

        } else {
            // Clearing select-all with no filter drops every organization selection and
            // deselection and sets the count to zero; individually selected users are kept.
            if (!isOrgFiltered && !isOrgFilterApplied){
                allSelected = false;
                filterIds = "";
                checkedOrgIds.clear();
                deselectedUsers.clear();
                selectedCount = 0;
            } else if (isOrgFiltered && isOrgFilterApplied) {
                String[] stringArray = appliedOrgIds.split(",");
                //Convert the second one
                List<String> totalList = new ArrayList<String>();

                for (int i = 0; i < stringArray.length; i++) {
                    totalList.add(stringArray[i]);
                }
                // Applied org ids are dropped from filterIds when it is rebuilt, along with any
                // empty entries. For example, "3,5,7" minus "5" gives "3,7".
                String[] stringArray2 = filterIds.split(",");
                filterIds = "";
                for (int i = 0; i < stringArray2.length; i++) {
                    if (!stringArray2[i].equals("") && !totalList.contains(stringArray2[i])) {
                        if (!filterIds.isEmpty()) {
                            filterIds = filterIds + ",";
                        }
                        filterIds = filterIds + stringArray2[i];
                    }
                }
                // Deselections of users inside the applied organizations are dropped, since those
                // organizations are no longer selected; the other deselections stay.
                String[] stringArray3 = appliedOrgIds.split(",");

                ArrayList<String> totalList2 = new ArrayList<>();
                ArrayList<StaffItem> userArray = new ArrayList<>();
                for (int i = 0; i < stringArray3.length; i++) {
                    totalList2.add(stringArray3[i]);
                }
                for (int i = 0; i < deselectedUsers.size(); i++){
                    if (!totalList2.contains(deselectedUsers.get(i).organizationId)){
                        userArray.add(deselectedUsers.get(i));
                    }
                }
                deselectedUsers = userArray;

                // The applied organizations' user count is taken off only when the count is not
                // already zero.
                if(selectedCount!=0){
                    selectedCount = selectedCount - appliedOrgUserCount;
                }
            }
        }
        String exitState = filterIds + " | enter | " + deselectedUsers.size() + " | " + selectedCount;
        // The title is refreshed from the new count, whichever branch ran.
        updateSelectedCount();
        String selectedCountText = selectedCount + " " + "Users";
    }

    /**
     * Example: a count of 5 shows "5 " followed by the localized "selected" label. A count of zero
     * or less shows the edit-monitoring title instead.
     */
    private void updateSelectedCount() {
        if(selectedCount>0){
            SubContentActivity.titleView.setText(selectedCount + " " + languagePrefs.getString("selected", getResources().getString(R.string.selected)));
        }else{
            SubContentActivity.titleView.setText(editMonitoring);
        }
    }


    /**
     * Tree for the hierarchy tab, built once by refreshList into orgContainer. It is separate from
     * orgTreeLoader, which serves the organization-structure filter page.
     */
    private OrganizationTreeLoader treeLoader;

    /**
     * The paged user list. loadUserList adds a select-all header row for unfiltered lists and a
     * loading footer, so list positions differ from adapter positions.
     */
    private ListView userListView;

    /**
     * listTitle heads the selected-users summary, and the summary code appends a count in
     * parentheses to it.
     */
    private String attnMonitoring, listTitle;

    private Button extraButton;

    private String extendedBreakLabel;
    /**
     * Placeholder label of the end-date text; a text equal to it counts as not yet picked.
     */
    private String tillText;
    /**
     * Placeholder labels of the all-clocking start and end times. Texts equal to them count as not
     * yet picked in the time dialogs, isRangeValid and isEndTimeChanged.
     */
    private String defaultStartTime;
    private String defaultEndTime;
    private String allLabel;
    private String cancelLabel;
    private String confirmLabel;



    /**
     * The all-clocking option; while it is ticked, both its start time and its end time must be
     * picked before saving.
     */
    private CheckBox allClockingCheck;
    /**
     * End date of the custom-message period; fromDateText holds the start date.
     */
    private TextView dateText;
    /**
     * Row of the end date. It stays disabled at half opacity until a start date is confirmed or
     * bindSettings restores a stored period.
     */
    private LinearLayout endDateRow;
    private String messageUserText, usersInTimeText, extraLabelThree;
    /**
     * Hidden by the cancel button of each time dialog.
     */
    private FrameLayout debugLayout;

    /**
     * Items read from the organization-structure tree when its select button is pressed.
     */
    private List<OrgNode> monitorItems = new ArrayList<>();

    private boolean optionFlag = false;

    private ArrayList<StaffItem> allItems = new ArrayList<>();
    private boolean savedAllSelected = false;
    private String savedFilterIds = "";
    /**
     * Committed individual users. They are loaded from the setting, set by the Only me choice, or
     * copied from selectedUsers by refreshSelectionPanel, and saved as UserList.
     */
    private ArrayList<StaffItem> selectedUsers2 = new ArrayList<>();
    /**
     * Committed deselections, copied from deselectedUsers. They are saved as UnselectedUserUID and
     * left out of the summary built by loadUsersForOrganizations.
     */
    private ArrayList<StaffItem> backupUsers = new ArrayList<>();

    /**
     * Tells the hierarchy tree to select everything when it is shown; loadOrganizations sets it
     * from matchesOrgControl.
     */
    private boolean isAllSelected = false;
    /**
     * Chooses the tab refreshList opens: false clicks the hierarchy tab, true clicks the user-list
     * tab.
     */
    private boolean isListReset = false;

    /**
     * Organizations delivered by the hierarchy tree. While it is empty, refreshList builds the
     * tree; once filled, refreshList only re-applies the ticks.
     */
    private ArrayList<FiveFieldEntry> groupRecords = new ArrayList<>();
    /**
     * Organization ids that refreshList asks the hierarchy tree to tick.
     */
    private ArrayList<String> groupNames = new ArrayList<>();
    /**
     * Items read from the hierarchy tree at its last select; refreshList ticks the whole-hierarchy
     * item again from this list.
     */
    private List<OrgNode> accessibleOrgs = new ArrayList<>();


    /* ================= Time / Date State ================= */
    private String displayDay = "";

    /**
     * displayMonth is one-based for display, while pickedMonth stays zero-based for
     * DatePicker.updateDate.
     */
    private int displayYear;
    private int displayMonth;


    /**
     * Example: with the box ticked, a start of "08:00" and an end still showing its placeholder
     * return false. With the box unticked the result is always true.
     */
    private Boolean isRangeValid() {
        if (allClockingCheck.isChecked()) {
            return !startTimeText.getText().toString().equalsIgnoreCase(defaultStartTime)
                    && !endTimeText.getText().toString().equalsIgnoreCase(defaultEndTime);
        } else {
            return true;
        }
    }

    /**
     * Opens only after a start time has been picked. The dialog limits the choice to the two hours
     * after the start time and passes the confirmed value to checkTimeSetListener.
     */
    private void showTimePickerDialog() {
        if (!startTimeText.getText().toString().equalsIgnoreCase(defaultStartTime)) {

            final AlertDialog d = new AlertDialog.Builder(getActivity(),R.style.DateTimePickerLightBlue).create();
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_timepicker, null);

            Button setButton = (Button) dialogView.findViewById(R.id.btnPositive);
            Button cancelButton = (Button) dialogView.findViewById(R.id.btnNegative);
            d.setView(dialogView);

            setButton.setText(selectLabel);
            cancelButton.setText(cancelLabel);

            final TimePicker picker = (TimePicker) dialogView.findViewById(R.id.time_picker);

            boolean twentyFourHour;

            DateFormat df = new DateFormat();

            // The pref "time" equal to "true" selects the 24-hour view and the "HH:mm" text
            // format.
            twentyFourHour = prefs.getString("time", "").equals("true");
            String serverTime = prefs.getString("currentserverdatetime", "");

            // For a server value in the "yyyy-MM-dd kk:mm:ss" form that initServerTime parses,
            // characters 11 to 18 are its time of day. A shorter value throws
            // StringIndexOutOfBoundsException.
            String finalTime = serverTime.substring(11, 19);
            String[] splitTime = finalTime.split(":");

            final int serverhour = Integer.parseInt(splitTime[0].trim());
            final int serverminute = Integer.parseInt(splitTime[1].trim());
            // Single-element arrays let the time-changed listener below remember the last accepted
            // time.
            final int[] currentHour = {serverhour};
            final int[] currentMinute = {serverminute};


            // setHour and setMinute exist from API 23. Older versions use the deprecated
            // setCurrentHour and setCurrentMinute, with the same seeding rules.
            if (Build.VERSION.SDK_INT > 22) {
                // When both texts show their placeholders, the picker starts at the server time.
                // Otherwise it starts at the end time if one is picked, or else at the start time.
                if (startTimeText.getText().toString().equalsIgnoreCase(defaultStartTime)
                        && endTimeText.getText().toString().equalsIgnoreCase(defaultEndTime)) {
                    picker.setHour(serverhour);
                    picker.setMinute(serverminute);
                } else {
                    if (twentyFourHour) {
                        String finalTime2;
                        if(!endTimeText.getText().toString().equalsIgnoreCase(defaultEndTime)){
                            finalTime2 = endTimeText.getText().toString();
                        }
                        else{
                            finalTime2= startTimeText.getText().toString();
                        }

                        String[] splitTime2 = finalTime2.split(":");

                        int hour = Integer.parseInt(splitTime2[0].trim());
                        int minute = Integer.parseInt(splitTime2[1].trim());

                        picker.setHour(hour);
                        picker.setMinute(minute);
                        currentHour[0] = hour;
                        currentMinute[0] = minute;

                    } else {
                        try {
                            // The shown text is parsed with "hh:mm a" and formatted again as
                            // "H:mm", so the hour runs 0 to 23: "02:30 PM" becomes "14:30".
                            SimpleDateFormat date24Format = new SimpleDateFormat("hh:mm a");
                            SimpleDateFormat date12Format = new SimpleDateFormat("H:mm");
                            Date date;
                            String finalTime2;
                            if (!endTimeText.getText().toString().equalsIgnoreCase(defaultEndTime)) {
                                date = date24Format.parse(endTimeText.getText().toString());
                                finalTime2 = date12Format.format(date);
                            } else {
                                date = date24Format.parse(startTimeText.getText().toString());
                                finalTime2 = date12Format.format(date);
                            }
                            String[] splitTime2 = finalTime2.split(":");

                            int hour = Integer.parseInt(splitTime2[0].trim());
                            int minute = Integer.parseInt(splitTime2[1].trim());

                            picker.setHour(hour);
                            picker.setMinute(minute);
                            currentHour[0] = hour;
                            currentMinute[0] = minute;

                        } catch (ParseException p) {
                            String s = p.getMessage();
                        }
                    }
                }
            } else {
                if (startTimeText.getText().toString().equalsIgnoreCase(defaultStartTime)
                        && endTimeText.getText().toString().equalsIgnoreCase(defaultEndTime)) {
                    picker.setCurrentHour(serverhour);
                    picker.setCurrentMinute(serverminute);
                } else {
                    if (twentyFourHour) {
                        String finalTime2;
                        if(!endTimeText.getText().toString().equalsIgnoreCase(defaultEndTime)){
                            finalTime2 = endTimeText.getText().toString();
                        }
                        else{
                            finalTime2= startTimeText.getText().toString();
                        }
                        String[] splitTime2 = finalTime2.split(":");

                        int hour = Integer.parseInt(splitTime2[0].trim());
                        int minute = Integer.parseInt(splitTime2[1].trim());

                        picker.setCurrentHour(hour);
                        picker.setCurrentMinute(minute);
                        currentHour[0] = hour;
                        currentMinute[0] = minute;

                    } else {
                        try {
                            SimpleDateFormat date24Format = new SimpleDateFormat("hh:mm a");
                            SimpleDateFormat date12Format = new SimpleDateFormat("H:mm");
                            Date date;
                            String finalTime2;
                            if (!endTimeText.getText().toString().equalsIgnoreCase(defaultEndTime)) {
                                date = date24Format.parse(endTimeText.getText().toString());
                                finalTime2 = date12Format.format(date);
                            } else {
                                date = date24Format.parse(startTimeText.getText().toString());
                                finalTime2 = date12Format.format(date);
                            }
                            String[] splitTime2 = finalTime2.split(":");

                            int hour = Integer.parseInt(splitTime2[0].trim());
                            int minute = Integer.parseInt(splitTime2[1].trim());

                            picker.setCurrentHour(hour);
                            picker.setCurrentMinute(minute);
                            currentHour[0] = hour;
                            currentMinute[0] = minute;

                        } catch (ParseException p) {
                            String s = p.getMessage();
                        }
                    }
                }
            }

            // The picker's view follows the same preference as the texts.
            if (twentyFourHour) {
                picker.setIs24HourView(true);

            } else {
                picker.setIs24HourView(false);

            }


            // The picker is limited to the two hours after the start time
            int startHour = 0, startMinute = 0, endHour = 0, finalEndMinute = 0;
            // The bounds come from the start time: a start of 10:15 allows 10:15 through 12:15.
            if (twentyFourHour) {
                String publicHoliday = startTimeText.getText().toString();
                String[] splitTimePublic = publicHoliday.split(":");
                startHour = Integer.parseInt(splitTimePublic[0].trim());
                startMinute = Integer.parseInt(splitTimePublic[1].trim());
                // The upper hour does not wrap past midnight: a start of 22:30 gives an upper
                // bound of 24:30.
                endHour = Integer.parseInt(splitTimePublic[0].trim()) + 2;
                finalEndMinute = Integer.parseInt(splitTimePublic[1].trim());
            } else {
                try {
                    SimpleDateFormat date24Format = new SimpleDateFormat("hh:mm a");
                    SimpleDateFormat date12Format = new SimpleDateFormat("H:mm");
                    Date date = date24Format.parse(startTimeText.getText().toString());
                    String startTime24 = date12Format.format(date);
                    String[] splitTimePublic = startTime24.split(":");
                    startHour = Integer.parseInt(splitTimePublic[0].trim());
                    startMinute = Integer.parseInt(splitTimePublic[1].trim());
                    endHour = Integer.parseInt(splitTimePublic[0].trim()) + 2;
                    finalEndMinute = Integer.parseInt(splitTimePublic[1].trim());
                } catch (ParseException p) {
                    String s = p.getMessage();
                }

            }
            final int lowerHour = startHour;
            final int lowerMinute = startMinute;
            final int upperHour = endHour;
            final int upperMinute = finalEndMinute;
            picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker tp, int hour, int minute) {


                    // In the 12-hour view, an hour below the range jumps to lowerHour + 2 and an
                    // hour above it jumps to lowerHour, before the range test below.
                    if (!twentyFourHour) {
                        if (hour < lowerHour) {
                            hour = lowerHour + 2;
                        } else if (hour > upperHour) {
                            hour = lowerHour;
                        }
                    }


                    // A time outside the range is not accepted, and the picker is set back to the
                    // last accepted time. With bounds of 9:30 to 11:30, choosing 11:45 returns to
                    // the previous value.
                    boolean hourFlag = true;

                    if (hour < lowerHour || (hour == lowerHour && minute < lowerMinute))
                        hourFlag = false;

                    if (hour > upperHour || (hour == upperHour && minute > upperMinute))
                        hourFlag = false;

                    if (hourFlag) {
                        currentHour[0] = hour;
                        currentMinute[0] = minute;
                    }

                    tp.setCurrentHour(currentHour[0]);
                    tp.setCurrentMinute(currentMinute[0]);

                }
            });
            // The set button dismisses the dialog, then passes the picker's time to
            // checkTimeSetListener, which writes check-at or check-to according to the row flags.
            setButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                    if (checkTimeSetListener != null) {
                        if (Build.VERSION.SDK_INT > 22) {
                            checkTimeSetListener.onTimeSet(picker, picker.getHour(), picker.getMinute());
                        } else {
                            checkTimeSetListener.onTimeSet(picker, picker.getCurrentHour(), picker.getCurrentMinute());
                        }
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                    debugLayout.setVisibility(View.GONE);
                }
            });


            // On show, the window width is matched to the picker's measured width. After show,
            // setLayout requests 90% of the screen width.
            d.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.copyFrom(d.getWindow().getAttributes());
                    layoutParams.width = d.getWindow().findViewById(R.id.time_picker).getWidth();
                    d.getWindow().setAttributes(layoutParams);
                }
            });
            d.show();
            // Resources.getSystem() gives the metrics of the whole display, so a screen 1080
            // pixels wide gives a dialog 972 pixels wide.
            double width = (double) Resources.getSystem().getDisplayMetrics().widthPixels;
            d.getWindow().setLayout((int) (width * 0.90), ViewGroup.LayoutParams.WRAP_CONTENT);


        }
    }

    /**
     * Opens the Only me / Others chooser. Its helper's constructor also replaces confirmDialog.
     */
    private void showProgress() {
        new SelectUserDialogHelper(getActivity()).showSelectUserDialog();
    }


    private void showDatePickerDialog() {
        // initServerTime sets the bounds, so the earliest date is the server's current date and
        // time.
        initServerTime();
        // The process default locale is switched to the helper's language so the picker shows
        // localized names. The set and cancel buttons and cancelling the dialog switch it back to
        // English, because the date strings below are built and parsed with the default locale.
        Locale locale = new Locale(dialogHelper.getLanguageCode());
        Locale.setDefault(locale);

        final AlertDialog d = new AlertDialog.Builder(getActivity(),R.style.DateTimePickerLightBlue).create();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.new_dialog_datepicker, null);


        Button setButton = (Button) dialogView.findViewById(R.id.btnPositive);
        Button cancelButton = (Button) dialogView.findViewById(R.id.btnNegative);
        d.setView(dialogView);

        setButton.setText(selectLabel);
        cancelButton.setText(cancelLabel);
        final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
        // Spinner-style picker without the calendar view.
        datePicker.setCalendarViewShown(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The week start comes from the date formatter; setFirstDayOfWeek needs API 21.
            datePicker.setFirstDayOfWeek(dialogHelper.getWeekStartIndex(1));
        }
        datePicker.setMinDate(minDateMillis);
        datePicker.setMaxDate(maxDateMillis);
        // "currentserverdate" is split on "-" into year, month and day. The month is lowered by
        // one because DatePicker months start at 0.
        String serverDate = prefs.getString("currentserverdate", "");
        String[] splitCAPTCHA = serverDate.split("-");

        // Reopens on the last confirmed date.
        if (dateSelected) {
            datePicker.updateDate(pickedYear, pickedMonth, pickedDay);
        } else {
            datePicker.updateDate(Integer.parseInt(splitCAPTCHA[0]), Integer.parseInt(splitCAPTCHA[1]) - 1, Integer.parseInt(splitCAPTCHA[2]));
        }

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();

                Locale locale = new Locale("en");
                Locale.setDefault(locale);
                // The month is kept zero-based for reopening the dialog and one-based for display.
                dateSelected = true;

                pickedYear = datePicker.getYear();
                pickedMonth = datePicker.getMonth();
                pickedDay = datePicker.getDayOfMonth();
                displayYear = datePicker.getYear();
                displayMonth = datePicker.getMonth() + 1;
                displayDay = String.valueOf(datePicker.getDayOfMonth());
                // The pref "date" sets the order: "0" is month/day/year, "1" is day/month/year,
                // and anything else is year/month/day. Parts are not zero-padded, so month 3 and
                // day 7 under "0" give "3/7/" followed by the year.
                String s = prefs.getString("date", "0");
                if (s.equalsIgnoreCase("0")) {

                    fromDateText.setText((displayMonth) + "/" + displayDay + "/" + String.valueOf(displayYear));

                } else if (s.equalsIgnoreCase("1")) {
                    fromDateText.setText(displayDay + "/" + (displayMonth) + "/" + String.valueOf(displayYear));
                } else {
                    fromDateText.setText(displayYear + "/" + (displayMonth) + "/" + displayDay);
                }

                // If the end date still shows its placeholder, it takes the new start date.
                // Otherwise the end moves to the start only when the start is now after it.
                if (dateText.getText().toString().equalsIgnoreCase(tillText)) {
                    if (s.equalsIgnoreCase("0")) {
                        dateText.setText((displayMonth) + "/" + displayDay + "/" + String.valueOf(displayYear));

                    } else if (s.equalsIgnoreCase("1")) {
                        dateText.setText(displayDay + "/" + (displayMonth) + "/" + String.valueOf(displayYear));
                    } else {
                        dateText.setText(displayYear + "/" + (displayMonth) + "/" + displayDay);
                    }
                } else {
                    String start = fromDateText.getText().toString();
                    String end = dateText.getText().toString();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
                    String startDateString = start;
                    String endDateString = end;
                    SimpleDateFormat sdfParse;
                    // These patterns parse the unpadded texts written above, because
                    // SimpleDateFormat accepts a single digit for "MM" and "dd" when parsing.
                    if (s.equalsIgnoreCase("0")) {
                        sdfParse = new SimpleDateFormat("MM/dd/yyyy");

                    } else if (s.equalsIgnoreCase("1")) {
                        sdfParse = new SimpleDateFormat("dd/MM/yyyy");
                    } else {
                        sdfParse = new SimpleDateFormat("yyyy/MM/dd");
                    }


                    try {
                        Date fromDate = sdfParse.parse(startDateString);
                        Date toDate = sdfParse.parse(endDateString);

                        if (fromDate.after(toDate)) {
                            if (s.equalsIgnoreCase("0")) {
                                dateText.setText((displayMonth) + "/" + displayDay + "/" + String.valueOf(displayYear));
                            } else if (s.equalsIgnoreCase("1")) {
                                dateText.setText(displayDay + "/" + (displayMonth) + "/" + String.valueOf(displayYear));
                            } else {
                                dateText.setText(displayYear + "/" + (displayMonth) + "/" + displayDay);
                            }
                        }

                    } catch (ParseException e) {
                        String message = e.getLocalizedMessage();
                    }
                }

                // The end-date row becomes usable once any start date is confirmed.
                endDateRow.setEnabled(true);
                endDateRow.setAlpha(1);
                fromDateText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                dateText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                // The message rule in isFormValid depends on both date texts, so saving is
                // re-checked.
                updateSubmitState();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                Locale locale = new Locale("en");
                Locale.setDefault(locale);
            }
        });


        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(d.getWindow().getAttributes());
                layoutParams.width = d.getWindow().findViewById(R.id.date_picker).getWidth();
                d.getWindow().setAttributes(layoutParams);
            }
        });
        // Back or outside-touch cancellation also restores the English default locale.
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Locale.setDefault(new Locale("en"));
            }
        });
        d.show();

        double width = (double) Resources.getSystem().getDisplayMetrics().widthPixels;
        d.getWindow().setLayout((int) (width * 0.90), ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Opens the user-selection view for the Others choice. The working list state is rebuilt from
     * the committed state so earlier picks show as ticked, and the first page is requested if none
     * is loaded.
     */
    private void refreshList() {


        // Restores the list's select-all flag and organization selection from what
        // refreshSelectionPanel last committed.
        allSelected = allUsersShown;
        filterIds = appliedFilterIds;


        // Hides the form scroll and shows the selection view; the activity's option and menu
        // buttons stay hidden while it is open.
        contentScroll.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        SubContentActivity.optionButton.setVisibility(View.GONE);
        SubContentActivity.menuButton.setVisibility(View.GONE);

        // Committed individual users go back into the working list, except the logged-in user
        // (matched by companyUserId).
        for (int h = 0; h < selectedUsers2.size(); h++) {
            if (!selectedUsers2.get(h).companyUserId.equalsIgnoreCase(prefs.getString("companyuserid", ""))) {
                selectedUsers.add(selectedUsers2.get(h));
            }
        }


        // Committed deselections go back into the working list.
        for (int h = 0; h < backupUsers.size(); h++) {
            deselectedUsers.add(backupUsers.get(h));
        }
        String[] deselectList = filterIds.split(",");
        String[] e = selectedIds.split(",");
        // Count priority: explicitly selected users first. Next comes totalcount2 when everything
        // is selected with no exclusions and both id lists have the same length. Otherwise
        // defaultVisibleCount is used.
        if (selectedUsers.size() > 0) {
            // Example: three committed users make the title count start at 3.
            selectedCount = selectedUsers.size();
            updateSelectedCount();
        } else if (allSelected && backupUsers.size() == 0 && deselectList.length == e.length) {

            selectedCount = totalcount2;
            updateSelectedCount();

        } else {
            selectedCount = defaultVisibleCount;
            updateSelectedCount();
        }


        // offset is reset to 0 so loading starts from the first page. The flags here are
        // written before loadUserList with "ismonitoring" false. The block below then sets
        // "ismonitoring" true.
        if (staffname.size() == 0) {// load the user list only when it is not loaded yet
            prefs.edit().putBoolean("isaccesscontrol", true).apply();
            prefs.edit().putBoolean("isStaffContactViewChild", false).apply();
            prefs.edit().putBoolean("isgroupsupvclocking", false).apply();
            prefs.edit().putBoolean("isclockingremark", false).apply();
            prefs.edit().putBoolean("isfromstaffcontact", false).apply();
            prefs.edit().putBoolean("ismonitoring", false).apply();
            // The first page starts at offset 0, and the loading indicator stays until that
            // response is handled.
            offset = 0;
            showLoading(true);
            loadUserList();
        }
        updateSaveButtonState();


        prefs.edit().putBoolean("isaccesscontrol", true).apply();
        prefs.edit().putBoolean("isStaffContactViewChild", false).apply();
        prefs.edit().putBoolean("isgroupsupvclocking", false).apply();
        prefs.edit().putBoolean("isclockingremark", false).apply();
        prefs.edit().putBoolean("isfromstaffcontact", false).apply();
        prefs.edit().putBoolean("ismonitoring",true).apply();
        contentScroll.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);


        actionButton.setEnabled(true);
        actionButton.setAlpha(1);
        // Hides the keyboard against the root view's window.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        // The first opening builds the hierarchy tree. The loader reports its organizations
        // through the callback, which then ticks groupNames and, when isAllSelected is set,
        // everything.
        if(groupRecords.isEmpty()) {
            treeLoader = new OrganizationTreeLoader(context, getActivity(), orgContainer, new OrganizationTreeLoader.OrgTreeCallback() {
                @Override
                public void onOrganizationsLoaded(ArrayList<FiveFieldEntry> data) {
                    groupRecords = data;
                    treeLoader.applySelection(groupNames);
                    if (isAllSelected) {
                        treeLoader.treeView.selectAll(true);
                    }
                }

                @Override
                public void onLoadingChanged(Boolean Loading) {
                    if (Loading) {
                        showLoading(true);
                    } else {
                        showLoading(false);
                    }
                }
            });
        }
        else{
            // Later openings reuse the tree and only re-apply the ticks.
            treeLoader.applySelection(groupNames);
            if (isAllSelected) {
                treeLoader.treeView.selectAll(true);
            }
            // An item with id -1 (the whole hierarchy) that was picked last time is ticked again
            // when it can be.
            if(accessibleOrgs.size()>0) {
                if (accessibleOrgs.get(0).getId() == -1) {
                    OrgNode.ListItemState x = accessibleOrgs.get(0).getState();
                    if (x.isCheckable()) {
                        x.setChecked(true);
                    }
                }

            }
        }
        SubContentActivity.backButton.setImageResource(R.drawable.ic_back);
        updateSaveButtonState();
        // performClick runs the tab's own handler, so its styling, panels and title apply just as
        // on a real tap.
        if(!isListReset){
            hierarchyButton.performClick();
        }
        else{
            userListButton.performClick();
        }
    }


    private boolean isRtl = false;
    /**
     * User ids of the individual picks, kept in the same order as selectedUsers by onUserSelected
     * and removeSelected.
     */
    private List<String> selectedStaffIds = new ArrayList<>();
    private ArrayList<StaffItem> displayedUsers = new ArrayList<>();


    private Button confirmButton;
    private EditText customMessageEdit;


    /**
     * Placeholder label of the start-date text; a text equal to it counts as not picked.
     */
    private String sendFromText;



    private int secondaryOffset = 0;

    /**
     * Time dialog for the all-clocking start row. It starts at server time while both range texts
     * show placeholders; otherwise it starts at the start time, or at the end time when the end
     * row opened it. The confirmed value goes to startEndTimeSetListener.
     */
    private void showStartTimePicker() {

        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.DateTimePickerLightBlue);
        final AlertDialog dialog = alert.create();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_timepicker, null);

        Button btnPositive = (Button) dialogView.findViewById(R.id.btnPositive);
        Button btnNegative = (Button) dialogView.findViewById(R.id.btnNegative);

        dialog.setView(dialogView);

        btnPositive.setText(selectLabel);
        btnNegative.setText(cancelLabel);

        //Setting TimePicker
        TimePicker timepicker = (TimePicker) dialogView.findViewById(R.id.time_picker);
        new DateFormat();
        int hour = 0;
        int minute = 0;

        String time = prefs.getString("time", "");
        boolean boolTime;
        if (time.equals("true")) {
            boolTime = true;

        } else {
            boolTime = false;
        }

        String currentServerTime = prefs.getString("currentserverdatetime", "");
        // Same time-of-day slice of "currentserverdatetime" as in the other time dialogs.
        String t = currentServerTime.substring(11, 19);
        String[] tSplit = t.split(":");
        hour = Integer.parseInt(tSplit[0].trim());
        minute = Integer.parseInt(tSplit[1].trim());

        int hourTemp = 0;
        int minuteTemp = 0;

        if (Build.VERSION.SDK_INT > 22) {

            if (startTimeText.getText().toString().equalsIgnoreCase(defaultStartTime) && endTimeText.getText().toString().equalsIgnoreCase(defaultEndTime)) {

                timepicker.setHour(hour);
                timepicker.setMinute(minute);

            } else {

                if (boolTime) {

                    // Defaults to the server time when neither range text applies.
                    String timeTemp[] = tSplit;
                    if (startTimeSelected) {
                        timeTemp = startTimeText.getText().toString().split(":");
                    } else {
                        // The end text is used only when it holds a real time; a placeholder
                        // leaves the server time in place.
                        if (endTimeSelected && !endTimeText.getText().toString().equalsIgnoreCase(defaultEndTime))
                            timeTemp = endTimeText.getText().toString().split(":");
                    }
                    hourTemp = Integer.parseInt(timeTemp[0].trim());
                    minuteTemp = Integer.parseInt(timeTemp[1].trim());

                    timepicker.setHour(hourTemp);
                    timepicker.setMinute(minuteTemp);

                } else {

                    try {

                        // In the 12-hour path, t keeps the server time slice unless one of the
                        // texts is parsed; splitting it on ":" still yields the hour and the
                        // minute.
                        Date temp;
                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                        if (startTimeSelected) {

                            temp = sdf.parse(startTimeText.getText().toString());
                            t = new SimpleDateFormat("H:mm").format(temp);

                        } else {

                            if (endTimeSelected && !endTimeText.getText().toString().equalsIgnoreCase(defaultEndTime)) {
                                temp = sdf.parse(endTimeText.getText().toString());
                                t = new SimpleDateFormat("H:mm").format(temp);
                            }

                        }

                        String[] tempSplit = t.split(":");
                        hourTemp = Integer.parseInt(tempSplit[0].trim());
                        minuteTemp = Integer.parseInt(tempSplit[1].trim());

                        timepicker.setHour(hourTemp);
                        timepicker.setMinute(minuteTemp);

                    } catch (ParseException e) {
                        String message = e.getMessage();
                    }
                }
            }

        } else {

            if (startTimeText.getText().toString().equalsIgnoreCase(defaultStartTime) && endTimeText.getText().toString().equalsIgnoreCase(defaultEndTime)) {

                timepicker.setCurrentHour(hour);
                timepicker.setCurrentMinute(minute);

            } else {

                if (boolTime) {

                    String timeTemp[] = tSplit;
                    if (startTimeSelected) {
                        timeTemp = startTimeText.getText().toString().split(":");

                    } else {

                        if (endTimeSelected && !endTimeText.getText().toString().equalsIgnoreCase(defaultEndTime)) {
                            timeTemp = endTimeText.getText().toString().split(":");
                        }

                    }
                    hourTemp = Integer.parseInt(timeTemp[0].trim());
                    minuteTemp = Integer.parseInt(timeTemp[1].trim());

                    timepicker.setCurrentHour(hourTemp);
                    timepicker.setCurrentMinute(minuteTemp);

                } else {

                    try {

                        Date temp;
                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                        if (startTimeSelected) {

                            temp = sdf.parse(startTimeText.getText().toString());
                            t = new SimpleDateFormat("H:mm").format(temp);

                        } else {

                            if (endTimeSelected && !endTimeText.getText().toString().equalsIgnoreCase(defaultEndTime)) {
                                temp = sdf.parse(endTimeText.getText().toString());
                                t = new SimpleDateFormat("H:mm").format(temp);
                            }

                        }

                        String[] tempSplit = t.split(":");
                        hourTemp = Integer.parseInt(tempSplit[0].trim());
                        minuteTemp = Integer.parseInt(tempSplit[1].trim());

                        timepicker.setCurrentHour(hourTemp);
                        timepicker.setCurrentMinute(minuteTemp);

                    } catch (ParseException e) {
                        String message = e.getMessage();
                    }

                }
            }
        }

        if (time.equals("true")) {
            timepicker.setIs24HourView(true);
        } else {
            timepicker.setIs24HourView(false);
        }
        // Confirm dismisses the dialog and passes the time to startEndTimeSetListener, where a new
        // start resets the end to its placeholder.
        btnPositive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (startEndTimeSetListener != null) {

                    if (Build.VERSION.SDK_INT > 22) {

                        startEndTimeSetListener.onTimeSet(timepicker, timepicker.getHour(), timepicker.getMinute());

                    } else {

                        startEndTimeSetListener.onTimeSet(timepicker, timepicker.getCurrentHour(), timepicker.getCurrentMinute());

                    }
                }
            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                debugLayout.setVisibility(View.GONE);
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                Window window = dialog.getWindow();
                WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
                layout.copyFrom(window.getAttributes());
                layout.width = window.findViewById(R.id.time_picker).getWidth();
                window.setAttributes(layout);
            }
        });

        dialog.show();
        //Set width for new dialog
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        dialog.getWindow().setLayout((int) (width * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Date dialog for the custom-message end date. initSelectedDate makes the chosen start date
     * its earliest date, so the end cannot fall before the start.
     */
    private void showDatePicker() {
        // Parses fromDateText. If it still shows its placeholder, the parse fails and the previous
        // bounds stay.
        initSelectedDate();

        // The default locale is switched to the dialog language so the picker's month and day
        // names follow it. Both buttons and cancelling the dialog set it back to English, and all
        // later code in the process sees that.
        Locale.setDefault(new Locale(dialogHelper.getLanguageCode()));
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.DateTimePickerLightBlue);
        final AlertDialog dialog = alert.create();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.new_dialog_datepicker, null);

        Button btnPositive = (Button) dialogView.findViewById(R.id.btnPositive);
        Button btnNegative = (Button) dialogView.findViewById(R.id.btnNegative);

        dialog.setView(dialogView);

        btnPositive.setText(selectLabel);
        btnNegative.setText(cancelLabel);

        //Setting DatePicker
        final DatePicker picker = (DatePicker) dialogView.findViewById(R.id.date_picker);

        picker.setCalendarViewShown(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            picker.setFirstDayOfWeek(dialogHelper.getWeekStartIndex(1));

        }

        picker.setMinDate(minDateMillis);
        picker.setMaxDate(maxDateMillis);

        String serverCurrentDate = prefs.getString("currentserverdate", "");
        String[] currDate = serverCurrentDate.split("-");

        // Reopens on the last confirmed date; otherwise starts at the server date, with the month
        // lowered by one for DatePicker.
        if (dateSelected) {
            picker.updateDate(pickedYear, pickedMonth, pickedDay);

        } else {
            picker.updateDate(Integer.parseInt(currDate[0]), Integer.parseInt(currDate[1]) - 1, Integer.parseInt(currDate[2]));

        }

        // Confirm writes only the end text, in the order chosen by the pref "date", and re-checks
        // the save state.
        btnPositive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();

                Locale.setDefault(new Locale("en"));

                dateSelected = true;
                pickedYear = picker.getYear();
                pickedMonth = picker.getMonth();
                pickedDay = picker.getDayOfMonth();

                displayYear = picker.getYear();
                displayMonth = picker.getMonth() + 1;
                displayDay = String.valueOf(picker.getDayOfMonth());

                String dateOrder = prefs.getString("date", "0");

                // Example under "1": day 7 of month 3 is written "7/3/" followed by the year.
                if (dateOrder.equalsIgnoreCase("0")) {

                    dateText.setText(String.valueOf(displayMonth) + "/" + displayDay + "/" + String.valueOf(displayYear));

                } else if (dateOrder.equalsIgnoreCase("1")) {

                    dateText.setText(displayDay + "/" + String.valueOf(displayMonth) + "/" + String.valueOf(displayYear));

                } else {

                    dateText.setText(String.valueOf(displayYear) + "/" + String.valueOf(displayMonth) + "/" + displayDay);

                }

                updateSubmitState();

            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();

                Locale.setDefault(new Locale("en"));
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                Window window = dialog.getWindow();
                WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
                layout.copyFrom(window.getAttributes());
                layout.width = window.findViewById(R.id.date_picker).getWidth();
                window.setAttributes(layout);
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Locale.setDefault(new Locale("en"));
            }
        });
        dialog.show();

        //Set width for new dialog
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        dialog.getWindow().setLayout((int) (width * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Example: with the message box ticked, picked dates and an empty message return false. With
     * the box unticked the result is always true.
     */
    private boolean isFormValid() {

        if (messageUserCheck.isChecked()) {

            // A date text still equal to its placeholder counts as not picked.
            if ((fromDateText.getText().toString().equalsIgnoreCase(sendFromText)) || (dateText.getText().toString().equalsIgnoreCase(tillText)) || customMessageEdit.getText().toString().isEmpty()) {

                return false;
            }

        }

        return true;

    }

    /**
     * Dialog of the check-at, check-to and end-time rows. It follows the same flow as the
     * start-time picker but is seeded from checkAtText and checkToText.
     */
    private void showEndTimePicker() {

        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.DateTimePickerLightBlue);
        final AlertDialog dialog = alert.create();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_timepicker, null);

        Button btnPositive = (Button) dialogView.findViewById(R.id.btnPositive);
        Button btnNegative = (Button) dialogView.findViewById(R.id.btnNegative);

        dialog.setView(dialogView);

        btnPositive.setText(selectLabel);
        btnNegative.setText(cancelLabel);

        //Setting TimePicker
        TimePicker timepicker = (TimePicker) dialogView.findViewById(R.id.time_picker);
        new DateFormat();
        int hour = 0;
        int minute = 0;

        String time = prefs.getString("time", "");
        boolean boolTime;
        if (time.equals("true")) {
            boolTime = true;

        } else {
            boolTime = false;
        }

        String currentServerTime = prefs.getString("currentserverdatetime", "");
        String t = currentServerTime.substring(11, 19);
        String[] tSplit = t.split(":");
        hour = Integer.parseInt(tSplit[0].trim());
        minute = Integer.parseInt(tSplit[1].trim());

        int hourTemp = 0;
        int minuteTemp = 0;

        if (Build.VERSION.SDK_INT > 22) {

            // When both check texts are empty, the picker starts at the server time.
            if (checkAtText.getText().toString().equalsIgnoreCase("") && checkToText.getText().toString().equalsIgnoreCase("")) {

                timepicker.setHour(hour);
                timepicker.setMinute(minute);

            } else {

                if (boolTime) {

                    String timeTemp[] = tSplit;
                    // The check-at row uses its own text when that text is not empty, and the
                    // check-to row likewise. Otherwise the server time is used, which is also what
                    // the end-time row gets in this branch.
                    if (checkAtSelected) {
                        if (!checkAtText.getText().toString().equalsIgnoreCase("")) {
                            timeTemp = checkAtText.getText().toString().split(":");

                        }

                    } else {
                        if (checkToSelected && !checkToText.getText().toString().equalsIgnoreCase("")) {
                            timeTemp = checkToText.getText().toString().split(":");

                        }

                    }
                    hourTemp = Integer.parseInt(timeTemp[0].trim());
                    minuteTemp = Integer.parseInt(timeTemp[1].trim());

                    timepicker.setHour(hourTemp);
                    timepicker.setMinute(minuteTemp);


                } else {

                    try {

                        Date temp;
                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                        // In the 12-hour path an empty check-at text fails to parse, so the picker
                        // keeps its own starting time.
                        if (checkAtSelected) {

                            temp = sdf.parse(checkAtText.getText().toString());
                            t = new SimpleDateFormat("H:mm").format(temp);

                        } else {

                            if (checkToSelected && !checkToText.getText().toString().equalsIgnoreCase("")) {
                                temp = sdf.parse(checkToText.getText().toString());
                                t = new SimpleDateFormat("H:mm").format(temp);
                            }

                        }

                        String[] tempSplit = t.split(":");
                        hourTemp = Integer.parseInt(tempSplit[0].trim());
                        minuteTemp = Integer.parseInt(tempSplit[1].trim());

                        timepicker.setHour(hourTemp);
                        timepicker.setMinute(minuteTemp);

                    } catch (ParseException e) {
                        String message = e.getMessage();
                    }
                }
            }

        } else {

            if (checkAtText.getText().toString().equalsIgnoreCase("") && checkToText.getText().toString().equalsIgnoreCase("")) {

                timepicker.setCurrentHour(hour);
                timepicker.setCurrentMinute(minute);

            } else {

                if (boolTime) {

                    String timeTemp[] = tSplit;
                    if (checkAtSelected) {
                        timeTemp = checkAtText.getText().toString().split(":");

                    } else {

                        if (checkToSelected && !checkToText.getText().toString().equalsIgnoreCase("")) {
                            timeTemp = checkToText.getText().toString().split(":");

                        }

                    }
                    hourTemp = Integer.parseInt(timeTemp[0].trim());
                    minuteTemp = Integer.parseInt(timeTemp[1].trim());

                    timepicker.setCurrentHour(hourTemp);
                    timepicker.setCurrentMinute(minuteTemp);

                } else {

                    try {

                        Date temp;
                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                        if (checkAtSelected) {

                            temp = sdf.parse(checkAtText.getText().toString());
                            t = new SimpleDateFormat("H:mm").format(temp);

                        } else {

                            if (checkToSelected && !checkToText.getText().toString().equalsIgnoreCase("")) {
                                temp = sdf.parse(checkToText.getText().toString());
                                t = new SimpleDateFormat("H:mm").format(temp);
                            }

                        }

                        String[] tempSplit = t.split(":");
                        hourTemp = Integer.parseInt(tempSplit[0].trim());
                        minuteTemp = Integer.parseInt(tempSplit[1].trim());

                        timepicker.setCurrentHour(hourTemp);
                        timepicker.setCurrentMinute(minuteTemp);

                    } catch (ParseException e) {
                        String message = e.getMessage();
                    }

                }
            }
        }

        if (time.equals("true")) {
            timepicker.setIs24HourView(true);
        } else {
            timepicker.setIs24HourView(false);
        }
        btnPositive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // The check rows go to checkTimeSetListener. The end-time row has both check flags
                // false, so it goes to startEndTimeSetListener.
                if (checkAtSelected || checkToSelected) {
                    if (Build.VERSION.SDK_INT > 22) {
                        checkTimeSetListener.onTimeSet(timepicker, timepicker.getHour(), timepicker.getMinute());
                    } else {
                        checkTimeSetListener.onTimeSet(timepicker, timepicker.getCurrentHour(), timepicker.getCurrentMinute());
                    }
                } else if (startEndTimeSetListener != null) {

                    if (Build.VERSION.SDK_INT > 22) {

                        startEndTimeSetListener.onTimeSet(timepicker, timepicker.getHour(), timepicker.getMinute());

                    } else {

                        startEndTimeSetListener.onTimeSet(timepicker, timepicker.getCurrentHour(), timepicker.getCurrentMinute());

                    }

                }

            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                debugLayout.setVisibility(View.GONE);
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                Window window = dialog.getWindow();
                WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
                layout.copyFrom(window.getAttributes());
                layout.width = window.findViewById(R.id.time_picker).getWidth();
                window.setAttributes(layout);
            }
        });

        dialog.show();
        //Set width for new dialog
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        dialog.getWindow().setLayout((int) (width * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Compares sizes only: the result is true when params holds as many entries as "orgControl"
     * holds ids. With "orgControl" set to "1,2,3", params {"4","5","6"} return true and {"1","2"}
     * return false. An empty "orgControl" gives no ids, so a split array never matches.
     */
    private boolean matchesOrgControl(String[] params) {

        List<Integer> orgIDs = new ArrayList<>();
        String orgControl = prefs.getString("orgControl", "");
        String[] tempOInt = orgControl.split(",");

        boolean isAll = prefs.getString("orgControl", "").equals("");
        boolean matched = false;

        if (!isAll) {

            for (int i = 0; i < tempOInt.length; i++) {
                // Each controlled id must parse as an int; otherwise NumberFormatException is
                // thrown.
                orgIDs.add(Integer.parseInt(tempOInt[i]));
            }

        }

        List<String> tempOInt1 = new ArrayList<>();
        for (int i = 0; i < params.length; i++) {

            tempOInt1.add(params[i]);

        }

        String size1 = String.valueOf(orgIDs.size());
        String size2 = String.valueOf(tempOInt1.size());
        if (tempOInt1.size() == orgIDs.size()) {

            matched = true;

        }

        return matched;
    }

    /**
     * True when key is not in excludedValues, ignoring case.
     */
    private boolean isNotExcluded(String key) {
        boolean available = true;

        for (int j = 0; j < excludedValues.size(); j++) {

            if (excludedValues.get(j).equalsIgnoreCase(key)) {

                return false;

            }

        }

        return available;
    }

    /**
     * Removes val by rebuilding the list from its entries, keeping those that are not empty and
     * not equal to val. A single-entry list is simply cleared.
     */
    private void removeSelected(String val) {

        // Example: with ["4","9","4"] and val "4", the first match rebuilds the list as ["9"]; the
        // later entries then no longer match.
        for (int i = 0; i < selectedStaffIds.size(); i++) {

            if (selectedStaffIds.get(i).equalsIgnoreCase(val)) {

                if (selectedStaffIds.size() == 1) {

                    selectedStaffIds.clear();

                } else {

                    String[] temp = selectedStaffIds.toArray(new String[0]);
                    selectedStaffIds = new ArrayList<>();

                    for (int x = 0; x < temp.length; x++) {

                        if (!temp[x].equalsIgnoreCase("") && !temp[x].equalsIgnoreCase(val))
                            selectedStaffIds.add(temp[x]);
                    }
                }
            }

        }
    }

    /**
     * Clears the user list and the working selection: rows, header, footer, paging offsets,
     * individual picks, filterIds and deselections. It also clears allSelected, but leaves the
     * committed state alone.
     */
    private void resetList() {

        // The header is removed so the next unfiltered first page adds a fresh one.
        if (headerView != null) {
            userListView.removeHeaderView(headerView);
        }

        allSelected = false;

        staffname.clear();
        filteredUser.clear();

        if (userAdapter != null) {

            // The adapter is rebuilt and bound to the now-empty filteredUser list.
            userAdapter = new UserCheckAdapter(context, filteredUser, isRtl, this);
            userListView.setAdapter(userAdapter);
            userAdapter.notifyDataSetChanged();

        }

        if (footerView != null) {

            userListView.removeFooterView(footerView);

        }

        offset = 0;
        secondaryOffset = 0;
        selectedStaffIds.clear();
        selectedUsers.clear();
        filterIds = "";
        deselectedUsers.clear();
    }

    /**
     * Builds an HTML summary grouped by organization: for each id in ids, a dark line "name (n)"
     * followed by one grey line per user of allItems in that organization. Names come from
     * getFullOrgName, so fullOrgList must already be loaded; an unknown id gets an empty name.
     */
    private String buildHtmlSummary(String ids, ArrayList<StaffItem> allItems) {

        String[] selectedStaffIds = ids.split(",");
        String htmlOrgSummary = "";
        String[] tempOrgs;
        for (int i = 0; i < selectedStaffIds.length; i++) {

            // Each id opens a chunk ",<>id<>", and each of its users appends a grey font element
            // ending in "<br>", giving for example ",<>5<><font ...>Ann</font><br><font
            // ...>Bob</font><br>".
            String temp = ",<>" + selectedStaffIds[i] + "<>";
            for (int x = 0; x < allItems.size(); x++) {

                StaffItem item = allItems.get(x);

                if (item.organizationId.equalsIgnoreCase(selectedStaffIds[i])) {
                    temp += "<font color='#7F7F7F'>";
                    temp += item.name + "</font><br>";

                }

            }

            htmlOrgSummary += temp;

        }
        // Splitting on ",<>" yields one chunk per id after a leading empty string, and the loop
        // skips that string because it is a single empty part.
        tempOrgs = htmlOrgSummary.split(",<>");

        htmlOrgSummary = "";
        String orgName = "";
        for (int i = 0; i < tempOrgs.length; i++) {
            // A chunk splits into the id and, when the organization has users, the users' HTML.
            String[] forOrgName = tempOrgs[i].split("<>");
            String orgCount = String.valueOf(forOrgName.length);

            if (forOrgName.length > 1) {
                for (int x = 0; x < forOrgName.length; x++) {

                    if (x == 0) {
                        orgName = getFullOrgName(forOrgName[x]);
                        htmlOrgSummary += "<font color='#333333'>" + orgName;
                    } else {
                        // The count is the number of "<br>"-separated parts; split drops trailing
                        // empty strings, so two users give (2).
                        String[] countName = forOrgName[x].split("<br>");
                        orgCount = String.valueOf(countName.length);
                        htmlOrgSummary += " (" + orgCount + ")</font><br>" + forOrgName[x];
                    }

                }
            } else if (forOrgName.length == 1) {

                // An organization without users gets "(0)"; an empty id is skipped.
                if (!forOrgName[0].equalsIgnoreCase("")) {

                    orgName = forOrgName[0];
                    orgName = getFullOrgName(orgName);
                    htmlOrgSummary += "<font color='#333333'>" + orgName + " (0)</font><br>";

                }

            }

        }

        stripExtension(htmlOrgSummary);

        // stripExtension drops the last four characters, which are the final "<br>".
        return stripExtension(htmlOrgSummary);
    }



    /**
     * Row of the message-user option; a tap toggles messageUserCheck.
     */
    private LinearLayout extraOptionsLayout;




    private Button searchActionButton;

    private String titleText;

    private String timeoutMessage;

    private String extraLabel;

    /**
     * Target row of the form; a tap opens the Only me / Others chooser.
     */
    private LinearLayout orgToggleLayout;

    private String hintText;

    private String alertText;


    private String confirmText;

    private String cancelText;

    private String successText;

    /**
     * Saved as UserReceivePush "1" when ticked.
     */
    private CheckBox checkAutoClockin;

    /**
     * Saved as ReceiverAsUponArrival "1" when ticked.
     */
    private CheckBox allStaffCheck;

    private String onlyMeText;

    private String errorText;

    private String infoText;

    private CheckBox secondaryCheck;

    /**
     * Set in loadOrganizations from the "isfullhierarchyright" preference.
     */
    private boolean hasFullHierarchyRight = false;

    /**
     * Users returned by GetSelectedUsersList, the rule's users when the page opens.
     */
    private ArrayList<StaffItem> selectedStaff = new ArrayList<>();

    /**
     * Not filled; loadUsersForOrganizations leaves out backupUsers, the users unticked in the list.
     */
    private ArrayList<StaffItem> removeThisList = new ArrayList<>();

    /**
     * Marks an organization-based target. When it is set and no individual user is committed,
     * saveMonitoringSetting sends CheckOnType "3" with orgControlIds.
     */
    private boolean hasOrgSelection = false;

    /**
     * Every organization from the getOrganization response, sorted by level. It is loaded once,
     * and getFullOrgName looks names up in it.
     */
    private ArrayList<FiveFieldEntry> fullOrgList = new ArrayList<>();

    /**
     * Lists the users of the target organizations (orgControlIds) as a summary grouped by
     * organization, then fills the form through bindSettings. The status buttons stay disabled
     * while the request runs and are enabled again after a parsed response.
     */
    private void loadUsersByOrganization() {
        showLoading(true);
        this.isListReset = false;
        this.btnEnableAll.setEnabled(false);
        this.btnDisableAll.setEnabled(false);
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("Username", this.prefs.getString("username", ""));
            jSONObject.put("MD5Password", this.prefs.getString("password", ""));
            // An empty orgControlIds is sent as it is.
            jSONObject.put("OrganizationIds", this.orgControlIds);
            this.apiClient.sendRequest(jSONObject.toString(), "UserV2/GetOrganizationUsers", new ServerConnector.ResponseListener() {

                @Override
                public void onResponse(String str) {
                    ClockingMonitoringFragment.this.showLoading(false);
                    try {
                        ArrayList staffItems = new ArrayList();
                        JSONArray jSONArray = new JSONArray(str);
                        JSONArray sortedUsers = new JSONArray();
                        List userObjects = new ArrayList();
                        // The response is a bare JSON array of users, copied into a list so it can
                        // be sorted.
                        for (int i = 0; i < jSONArray.length(); i++) {
                            userObjects.add(jSONArray.getJSONObject(i));
                        }
                        // Sort users by name, ignoring case
                        Collections.sort(userObjects, new Comparator<JSONObject>() {
                            @Override
                            public int compare(JSONObject first, JSONObject second) {
                                String firstName = new String();
                                String secondName = new String();
                                try {
                                    firstName = (String) first.get("Name");
                                    secondName = (String) second.get("Name");
                                } catch (JSONException ignored) {
                                }
                                // An entry without Name compares as an empty string and sorts
                                // first.
                                return firstName.toLowerCase().compareTo(secondName.toLowerCase());
                            }
                        });
                        // Copies the sorted objects back so sortedUsers holds the response entries
                        // in name order; all three loops run to the response length.
                        for (int i = 0; i < jSONArray.length(); i++) {
                            sortedUsers.put(userObjects.get(i));
                        }
                        for (int i = 0; i < jSONArray.length(); i++) {
                            JSONObject user = sortedUsers.getJSONObject(i);
                            StaffItem staffItem = new StaffItem();
                            // Entries whose User_ID is empty or the text "null" are skipped.
                            if (!user.getString("User_ID").equalsIgnoreCase("") && !user.getString("User_ID").equalsIgnoreCase("null")) {
                                staffItem.uid = user.getString("UID");
                                staffItem.userId = user.getString("User_ID");
                                staffItem.name = user.getString("Name");
                                staffItem.organizationId = user.getString("OrganizationID");
                                // The logged-in user is left out of the list
                                if (!staffItem.userId.equals(ClockingMonitoringFragment.this.prefs.getString("userid", "123"))) {
                                    staffItems.add(staffItem);
                                }
                            }
                        }
                        // The title count leaves out skipped entries and the logged-in user.
                        ClockingMonitoringFragment.this.selectedUsersTitleText.setText(ClockingMonitoringFragment.this.listTitle + " (" + staffItems.size() + ")");
                        ClockingMonitoringFragment.this.defaultVisibleCount = staffItems.size();
                        ClockingMonitoringFragment.this.showLoading(false);
                        if (staffItems.size() > 0) {
                            // The HTML is split on "<br>" and each piece becomes its own TextView,
                            // so each "name (n)" header and each user name takes one line.
                            String[] split = ClockingMonitoringFragment.this.buildHtmlSummary(ClockingMonitoringFragment.this.orgControlIds, staffItems).split("<br>");
                            for (String line : split) {
                                ClockingMonitoringFragment.this.addHtmlLine(line);
                            }
                            // More than three lines collapse the list to a 60dp box with the down
                            // arrow shown, with 20dp side margins in both cases.
                            if (split.length > 3) {
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ClockingMonitoringFragment.this.dpToPx(60));
                                layoutParams.setMargins(ClockingMonitoringFragment.this.dpToPx(20), ClockingMonitoringFragment.this.dpToPx(0), ClockingMonitoringFragment.this.dpToPx(20), ClockingMonitoringFragment.this.dpToPx(0));
                                ClockingMonitoringFragment.this.selectedUsersContainer.setLayoutParams(layoutParams);
                                ClockingMonitoringFragment.this.expandArrow.setImageResource(R.drawable.icn_arrow_down);
                                ClockingMonitoringFragment.this.expandArrow.setVisibility(View.VISIBLE);
                            } else {
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams.setMargins(ClockingMonitoringFragment.this.dpToPx(20), ClockingMonitoringFragment.this.dpToPx(0), ClockingMonitoringFragment.this.dpToPx(20), ClockingMonitoringFragment.this.dpToPx(0));
                                ClockingMonitoringFragment.this.selectedUsersContainer.setLayoutParams(layoutParams);
                                ClockingMonitoringFragment.this.expandArrow.setVisibility(View.GONE);
                            }
                        }
                        // The form is shown again in place of the list, whether or not any users
                        // were found.
                        ClockingMonitoringFragment.this.selectedUsersLayout.setVisibility(View.VISIBLE);
                        ClockingMonitoringFragment.this.contentLayout.setVisibility(View.GONE);
                        ClockingMonitoringFragment.this.contentScroll.setVisibility(View.VISIBLE);
                        // bindSettings fills the form only on its first call, so later summaries
                        // leave edited values alone.
                        ClockingMonitoringFragment.this.bindSettings();
                        ClockingMonitoringFragment.this.btnEnableAll.setEnabled(true);
                        ClockingMonitoringFragment.this.btnDisableAll.setEnabled(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                    ClockingMonitoringFragment.this.showLoading(false);
                }

                @Override
                public void onError(String str) {
                    // A retry re-runs the whole request with the current orgControlIds.
                    ClockingMonitoringFragment.this.retryFailedRequest(str, "UserV2/GetOrganizationUsers", ClockingMonitoringFragment.this::loadUsersByOrganization);
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Lists the setting's own users (view type "1") by the setting's selectedUserUid and makes
     * them the committed individual selection.
     */
    private void loadSelectedUsers() {
        showLoading(true);
        this.isListReset = true;
        this.btnEnableAll.setEnabled(false);
        this.btnDisableAll.setEnabled(false);
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("Username", this.prefs.getString("username", ""));
            jSONObject.put("MD5Password", this.prefs.getString("password", ""));
            jSONObject.put("SelectedUserUID", this.settingInfo.selectedUserUid);
            this.apiClient.sendRequest(jSONObject.toString(), "UserV2/GetSelectedUsersList", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String str) {
                    ClockingMonitoringFragment.this.showLoading(false);
                    try {
                        // The users arrive in the "lstUserObj" array of the response object.
                        JSONArray jSONArray = new JSONObject(str).getJSONArray("lstUserObj");
                        ClockingMonitoringFragment.this.selectedStaff.clear();
                        if (jSONArray.length() == 1) {
                            JSONObject user = jSONArray.getJSONObject(0);
                            StaffItem staffItem = new StaffItem();
                            // uid and companyUserId both take UID, so the own-user checks in
                            // bindSettings and saveMonitoringSetting can match on companyUserId.
                            staffItem.uid = staffItem.companyUserId = user.getString("UID");
                            staffItem.userId = user.getString("User_ID");
                            staffItem.name = user.getString("Name");
                            staffItem.organizationId = user.getString("OrganizationID");
                            ClockingMonitoringFragment.this.selectedStaff.add(staffItem);
                            // A single selected user that is the logged-in user shows the own-user label
                            if (user.getString("UID").equalsIgnoreCase(ClockingMonitoringFragment.this.prefs.getString("companyuserid", ""))) {
                                ClockingMonitoringFragment.this.addTextLine(ClockingMonitoringFragment.this.onlyMeText);
                            } else {
                                for (int i = 0; i < ClockingMonitoringFragment.this.selectedStaff.size(); i++) {
                                    ClockingMonitoringFragment.this.addTextLine(ClockingMonitoringFragment.this.selectedStaff.get(i).name);
                                }
                            }
                            ClockingMonitoringFragment.this.selectedUsersTitleText.setText(ClockingMonitoringFragment.this.listTitle + " (" + 1 + ")");
                            ClockingMonitoringFragment.this.selectedUsersLayout.setVisibility(View.VISIBLE);
                        } else {
                            // With more than one user, or none, every name is listed and counted.
                            for (int i = 0; i < jSONArray.length(); i++) {
                                JSONObject user = jSONArray.getJSONObject(i);
                                StaffItem staffItem = new StaffItem();
                                staffItem.uid = staffItem.companyUserId = user.getString("UID");
                                staffItem.userId = user.getString("User_ID");
                                staffItem.name = user.getString("Name");
                                staffItem.organizationId = user.getString("OrganizationID");
                                ClockingMonitoringFragment.this.selectedStaff.add(staffItem);
                            }
                            ClockingMonitoringFragment.this.selectedUsersTitleText.setText(ClockingMonitoringFragment.this.listTitle + " (" + ClockingMonitoringFragment.this.selectedStaff.size() + ")");
                            ClockingMonitoringFragment.this.selectedUsersLayout.setVisibility(View.VISIBLE);
                            for (int i = 0; i < ClockingMonitoringFragment.this.selectedStaff.size(); i++) {
                                ClockingMonitoringFragment.this.addTextLine(ClockingMonitoringFragment.this.selectedStaff.get(i).name);
                            }
                        }
                        // More than three names collapse the box to 60dp with a down arrow, the
                        // same rule the other summaries use.
                        if (ClockingMonitoringFragment.this.selectedStaff.size() > 3) {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ClockingMonitoringFragment.this.dpToPx(60));
                            layoutParams.setMargins(ClockingMonitoringFragment.this.dpToPx(20), ClockingMonitoringFragment.this.dpToPx(0), ClockingMonitoringFragment.this.dpToPx(20), ClockingMonitoringFragment.this.dpToPx(0));
                            ClockingMonitoringFragment.this.selectedUsersContainer.setLayoutParams(layoutParams);
                            ClockingMonitoringFragment.this.expandArrow.setImageResource(R.drawable.icn_arrow_down);
                            ClockingMonitoringFragment.this.expandArrow.setVisibility(View.VISIBLE);
                        } else {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(ClockingMonitoringFragment.this.dpToPx(20), ClockingMonitoringFragment.this.dpToPx(0), ClockingMonitoringFragment.this.dpToPx(20), ClockingMonitoringFragment.this.dpToPx(0));
                            ClockingMonitoringFragment.this.selectedUsersContainer.setLayoutParams(layoutParams);
                            ClockingMonitoringFragment.this.expandArrow.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.getLocalizedMessage();
                    }
                    // The rule's users are the committed selection that refreshList restores and
                    // the save sends, until the select button commits new picks.
                    ClockingMonitoringFragment.this.selectedUsers2 = ClockingMonitoringFragment.this.selectedStaff;
                    // Runs even when parsing failed, so the form is still filled.
                    ClockingMonitoringFragment.this.bindSettings();
                    ClockingMonitoringFragment.this.btnEnableAll.setEnabled(true);
                    ClockingMonitoringFragment.this.btnDisableAll.setEnabled(true);
                }

                @Override
                public void onCancel() {
                    ClockingMonitoringFragment.this.showLoading(false);
                }

                @Override
                public void onError(String str) {
                    // A retry repeats the request with the same selectedUserUid.
                    ClockingMonitoringFragment.this.retryFailedRequest(str, "UserV2/GetSelectedUsersList", ClockingMonitoringFragment.this::loadSelectedUsers);
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Looks up an organization name by id, ignoring case, in allUsers (the organization-structure
     * data); an id not found gives "".
     */
    private String getOrgName(String id) {
        for (int i = 0; i < this.allUsers.size(); i++) {
            FiveFieldEntry fiveFieldEntry = this.allUsers.get(i);
            if (fiveFieldEntry.first.equalsIgnoreCase(id)) {
                return fiveFieldEntry.third;
            }
        }
        return "";
    }

    /**
     * Same lookup in fullOrgList; the summaries and the hierarchy header use it.
     */
    private String getFullOrgName(String id) {
        for (int i = 0; i < this.fullOrgList.size(); i++) {
            FiveFieldEntry fiveFieldEntry = this.fullOrgList.get(i);
            if (fiveFieldEntry.first.equalsIgnoreCase(id)) {
                return fiveFieldEntry.third;
            }
        }
        return "";
    }

    /**
     * Rebuilds the selected-users summary after the list is committed. Committed individual users
     * come first, sorted by name, followed by users of organizationIds minus committed
     * deselections. The total becomes both the title count and defaultVisibleCount.
     */
    private void loadUsersForOrganizations(String organizationIds) {
        showLoading(true);
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("Username", this.prefs.getString("username", ""));
            jSONObject.put("MD5Password", this.prefs.getString("password", ""));
            jSONObject.put("OrganizationIds", organizationIds);
            this.apiClient.sendRequest(jSONObject.toString(), "UserV2/GetOrganizationUsers", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String str) {
                    ClockingMonitoringFragment.this.showLoading(false);
                    try {
                        JSONArray jSONArray = new JSONArray(str);
                        JSONArray sortedUsers = new JSONArray();
                        List userObjects = new ArrayList();
                        for (int i = 0; i < jSONArray.length(); i++) {
                            userObjects.add(jSONArray.getJSONObject(i));
                        }
                        Collections.sort(userObjects, new Comparator<JSONObject>() {
                            @Override
                            public int compare(JSONObject first, JSONObject second) {
                                String firstName = new String();
                                String secondName = new String();
                                try {
                                    firstName = first.getString("Name");
                                    secondName = second.getString("Name");
                                } catch (JSONException ignored) {
                                }
                                return firstName.toLowerCase().compareTo(secondName.toLowerCase());
                            }
                        });
                        for (int i = 0; i < jSONArray.length(); i++) {
                            sortedUsers.put(userObjects.get(i));
                        }
                        String selectedNames = "";
                        String names = selectedNames;
                        int nameCount = 0;
                        // Already selected users come first, joined by "<>"
                        if (ClockingMonitoringFragment.this.selectedUsers2.size() != 0) {
                            // Sorting selectedUsers2 reorders the committed list itself.
                            Collections.sort(ClockingMonitoringFragment.this.selectedUsers2, new Comparator<StaffItem>() {
                                @Override
                                public int compare(StaffItem first, StaffItem second) {
                                    return first.name.toLowerCase().compareTo(second.name.toLowerCase());
                                }
                            });
                            // This local counter shadows the selectedCount field, which stays
                            // unchanged; only nameCount leaves this block.
                            int selectedCount = 0;
                            for (int i = 0; i < ClockingMonitoringFragment.this.selectedUsers2.size(); i++) {
                                if (!selectedNames.isEmpty()) {
                                    selectedNames = selectedNames + "<>";
                                }
                                selectedNames = selectedNames + ClockingMonitoringFragment.this.selectedUsers2.get(i).name;
                                selectedCount++;
                            }
                            nameCount = selectedCount;
                            names = selectedNames;
                        }
                        // Users of the organizations follow, minus the removed ones
                        if (ClockingMonitoringFragment.this.backupUsers.size() != 0) {
                            // User_IDs of the committed deselections, compared with each response
                            // entry.
                            ArrayList removedUserIds = new ArrayList();
                            for (int i = 0; i < ClockingMonitoringFragment.this.backupUsers.size(); i++) {
                                removedUserIds.add(ClockingMonitoringFragment.this.backupUsers.get(i).userId);
                            }
                            for (int i = 0; i < jSONArray.length(); i++) {
                                JSONObject user = sortedUsers.getJSONObject(i);
                                // Removed users are matched by User_ID with an exact, case-sensitive
                                // contains check, unlike the case-insensitive comparisons used
                                // elsewhere in this class.
                                if (!user.getString("User_ID").equalsIgnoreCase("") && !user.getString("User_ID").equalsIgnoreCase("null") && !removedUserIds.contains(user.getString("User_ID"))) {
                                    if (!names.isEmpty()) {
                                        names = names + "<>";
                                    }
                                    names = names + user.getString("Name");
                                    nameCount++;
                                }
                            }
                        } else {
                            for (int i = 0; i < jSONArray.length(); i++) {
                                JSONObject user = sortedUsers.getJSONObject(i);
                                if (!user.getString("User_ID").equalsIgnoreCase("") && !user.getString("User_ID").equalsIgnoreCase("null")) {
                                    if (!names.isEmpty()) {
                                        names = names + "<>";
                                    }
                                    names = names + user.getString("Name");
                                    nameCount++;
                                }
                            }
                        }
                        // Each name becomes one plain TextView; more than three names collapse the
                        // box to 60dp.
                        String[] split = names.split("<>");
                        for (String line : split) {
                            ClockingMonitoringFragment.this.addTextLine(line);
                        }
                        if (split.length > 3) {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ClockingMonitoringFragment.this.dpToPx(60));
                            layoutParams.setMargins(ClockingMonitoringFragment.this.dpToPx(20), ClockingMonitoringFragment.this.dpToPx(0), ClockingMonitoringFragment.this.dpToPx(20), ClockingMonitoringFragment.this.dpToPx(0));
                            ClockingMonitoringFragment.this.selectedUsersContainer.setLayoutParams(layoutParams);
                            ClockingMonitoringFragment.this.expandArrow.setImageResource(R.drawable.icn_arrow_down);
                            ClockingMonitoringFragment.this.expandArrow.setVisibility(View.VISIBLE);
                        } else {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(ClockingMonitoringFragment.this.dpToPx(20), ClockingMonitoringFragment.this.dpToPx(0), ClockingMonitoringFragment.this.dpToPx(20), ClockingMonitoringFragment.this.dpToPx(0));
                            ClockingMonitoringFragment.this.selectedUsersContainer.setLayoutParams(layoutParams);
                            ClockingMonitoringFragment.this.expandArrow.setVisibility(View.GONE);
                        }
                        ClockingMonitoringFragment.this.selectedUsersTitleText.setText(ClockingMonitoringFragment.this.listTitle + " (" + nameCount + ")");
                        ClockingMonitoringFragment.this.selectedUsersLayout.setVisibility(View.VISIBLE);
                        // refreshList uses this count as its fallback title count.
                        ClockingMonitoringFragment.this.defaultVisibleCount = nameCount;
                        ClockingMonitoringFragment.this.showLoading(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                    ClockingMonitoringFragment.this.showLoading(false);
                }

                @Override
                public void onError(String str) {
                    // The retry lambda captures organizationIds, so it repeats the same request.
                    ClockingMonitoringFragment.this.retryFailedRequest(str, "UserV2/GetOrganizationUsers", () -> loadUsersForOrganizations(organizationIds));
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Loads the whole organization list once (while fullOrgList is empty), stores the controlled
     * ids, then starts the user request chosen by the setting's view type. A call made after the
     * list is loaded only disables the status buttons.
     */
    private void loadOrganizations() {
        this.btnEnableAll.setEnabled(false);
        this.btnDisableAll.setEnabled(false);
        if (this.fullOrgList.isEmpty()) {
            showLoading(true);
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("Username", this.prefs.getString("username", ""));
                jSONObject.put("MD5Password", this.prefs.getString("password", ""));
                jSONObject.put("OrganizationId", this.prefs.getString("orgid", ""));
                jSONObject.put("IsSimplify", true);
                this.apiClient.sendRequest(jSONObject.toString(), "AdminV2/getOrganization", new ServerConnector.ResponseListener() {
                    @Override
                    public void onResponse(String str) {
                        try {
                            JSONArray jSONArray = new JSONArray(str);
                            // The response array holds the organizations at index 0 and, at index
                            // 1, an object whose ChildOrganizationID lists the controlled ids.
                            JSONArray organizations = jSONArray.getJSONArray(0);
                            String childOrganizationIds = jSONArray.getJSONObject(1).getString("ChildOrganizationID");
                            // "orgControl" is overwritten here and read back in the lines below.
                            ClockingMonitoringFragment.this.prefs.edit().putString("orgControl", childOrganizationIds).apply();
                            // Full hierarchy right when every organization is under the user's control
                            if (ClockingMonitoringFragment.this.prefs.getString("orgControl", "").split(",").length == organizations.length()) {
                                ClockingMonitoringFragment.this.prefs.edit().putBoolean("isfullhierarchyright", true).apply();
                            } else {
                                ClockingMonitoringFragment.this.prefs.edit().putBoolean("isfullhierarchyright", false).apply();
                            }
                            JSONArray sortedOrganizations = new JSONArray();
                            List organizationObjects = new ArrayList();
                            for (int i = 0; i < organizations.length(); i++) {
                                organizationObjects.add(organizations.getJSONObject(i));
                            }
                            // Sort organizations by level
                            Collections.sort(organizationObjects, new Comparator<JSONObject>() {
                                @Override
                                public int compare(JSONObject first, JSONObject second) {
                                    // If the second entry has no Level, the first entry's level is
                                    // returned as the result. If the first entry has none, the
                                    // result is 0.
                                    int secondLevel = 0;
                                    try {
                                        int firstLevel = first.getInt("Level");
                                        try {
                                            secondLevel = second.getInt("Level");
                                            return firstLevel - secondLevel;
                                        } catch (JSONException ignored) {
                                            return firstLevel;
                                        }
                                    } catch (JSONException ignored) {
                                        return secondLevel;
                                    }
                                }
                            });
                            for (int i = 0; i < organizations.length(); i++) {
                                sortedOrganizations.put(organizationObjects.get(i));
                            }
                            // Only ID, ParentID, OrganizationName and Level are kept, as the first
                            // to fourth fields.
                            if (sortedOrganizations.length() > 0) {
                                for (int i = 0; i < sortedOrganizations.length(); i++) {
                                    JSONObject organization = sortedOrganizations.getJSONObject(i);
                                    FiveFieldEntry fiveFieldEntry = new FiveFieldEntry();
                                    fiveFieldEntry.first = organization.getString("ID");
                                    fiveFieldEntry.second = organization.getString("ParentID");
                                    fiveFieldEntry.third = organization.getString("OrganizationName");
                                    fiveFieldEntry.fourth = organization.getString("Level");
                                    ClockingMonitoringFragment.this.fullOrgList.add(fiveFieldEntry);
                                }
                            }
                            ClockingMonitoringFragment.this.prefs.getString("orgControl", "");
                            // The list filter and the page requests start from every controlled
                            // organization.
                            ClockingMonitoringFragment.this.selectedIds = ClockingMonitoringFragment.this.prefs.getString("orgControl", "");
                            ClockingMonitoringFragment.this.appliedOrgIds = ClockingMonitoringFragment.this.selectedIds;
                            if (ClockingMonitoringFragment.this.prefs.getBoolean("isfullhierarchyright", false)) {
                                ClockingMonitoringFragment.this.hasFullHierarchyRight = true;
                            } else {
                                ClockingMonitoringFragment.this.hasFullHierarchyRight = ClockingMonitoringFragment.this.prefs.getBoolean("isfullhierarchyright", false);
                            }
                            // View type "3" targets organizations. The setting's ids become
                            // orgControlIds and the hierarchy ticks, and isAllSelected is set when
                            // their count equals the controlled count.
                            if (ClockingMonitoringFragment.this.settingInfo.viewType.equalsIgnoreCase("3")) {
                                ClockingMonitoringFragment.this.orgControlIds = ClockingMonitoringFragment.this.settingInfo.organizationIds;
                                if (!ClockingMonitoringFragment.this.orgControlIds.isEmpty()) {
                                    ClockingMonitoringFragment.this.hasOrgSelection = true;
                                    ClockingMonitoringFragment.this.isListReset = false;
                                    String[] split = ClockingMonitoringFragment.this.settingInfo.organizationIds.split(",");
                                    ClockingMonitoringFragment.this.isAllSelected = ClockingMonitoringFragment.this.matchesOrgControl(split);
                                    ClockingMonitoringFragment.this.groupNames.clear();
                                    if (split != null) {
                                        for (String orgId : split) {
                                            ClockingMonitoringFragment.this.groupNames.add(orgId);
                                        }
                                    }
                                }
                                // Runs even when the setting lists no organizations.
                                ClockingMonitoringFragment.this.loadUsersByOrganization();
                            } else if (ClockingMonitoringFragment.this.settingInfo.viewType.equalsIgnoreCase("1")) {
                                // View type "1" targets individual users. Any other value starts
                                // no user request, so bindSettings is not reached on this path.
                                ClockingMonitoringFragment.this.hasOrgSelection = false;
                                ClockingMonitoringFragment.this.isListReset = true;
                                ClockingMonitoringFragment.this.loadSelectedUsers();
                            }
                            // Same visibility rule as in initViews, now using the refreshed
                            // "orgControl". With controlled organizations the per-staff options
                            // stay visible; without any, they are hidden and unticked.
                            if (!ClockingMonitoringFragment.this.prefs.getString("orgControl", "").equals("")) {
                                ClockingMonitoringFragment.this.orgToggleLayout.setEnabled(true);
                                ClockingMonitoringFragment.this.headerLayout.setVisibility(View.VISIBLE);
                                ClockingMonitoringFragment.this.extraOptionsLayout.setVisibility(View.VISIBLE);
                                ClockingMonitoringFragment.this.notifyUserLayout.setVisibility(View.VISIBLE);
                                return;
                            }
                            ClockingMonitoringFragment.this.orgToggleLayout.setEnabled(false);
                            ClockingMonitoringFragment.this.headerLayout.setVisibility(View.GONE);
                            ClockingMonitoringFragment.this.allStaffCheck.setChecked(false);
                            ClockingMonitoringFragment.this.extraOptionsLayout.setVisibility(View.GONE);
                            ClockingMonitoringFragment.this.allClockingCheck.setChecked(false);
                            ClockingMonitoringFragment.this.notifyUserLayout.setVisibility(View.GONE);
                            ClockingMonitoringFragment.this.checkAutoClockin.setChecked(false);
                        } catch (JSONException e) {
                            e.getMessage();
                        }
                    }

                    @Override
                    public void onCancel() {
                        ClockingMonitoringFragment.this.showLoading(false);
                    }

                    @Override
                    public void onError(String str) {
                        ClockingMonitoringFragment.this.retryFailedRequest(str, "AdminV2/getOrganization", ClockingMonitoringFragment.this::loadOrganizations);
                    }
                });
            } catch (JSONException e) {
                e.getLocalizedMessage();
            }
        }
    }

    /**
     * Shows a retry dialog for a failed request, chosen by endpoint path ignoring case. The
     * positive choice sends the failed request (retry) again, and both choices dismiss the dialog.
     * Paths with no branch here, such as AdminV2/getOrganization, show nothing.
     */
    private void retryFailedRequest(String message, String endpoint, Runnable retry) {
        // Covers timeouts of a user-list page.
        if (endpoint.equalsIgnoreCase("AttendanceV2/GetUserList")) {
            this.confirmDialog.showRetryDialog(this.timeoutMessage, this.defaultEndTime, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    ClockingMonitoringFragment.this.confirmDialog.dismiss();
                    retry.run();
                }

                @Override
                public void onNegative() {
                    ClockingMonitoringFragment.this.confirmDialog.dismiss();
                    ClockingMonitoringFragment.this.showLoading(false);
                    ClockingMonitoringFragment.this.userListView.setEnabled(true);
                    ClockingMonitoringFragment.this.isLoadingUsers = Boolean.FALSE;
                    // A declined further page is asked for again at the next scroll to the end.
                    if (ClockingMonitoringFragment.this.offset > 0) {
                        ClockingMonitoringFragment.this.offset -= 150;
                    }
                }
            });
        } else if (endpoint.equalsIgnoreCase("NotificationV2/ClockingMonitoring/SetNewClockingMonitoringSetting")) {
            // Covers save failures. Declining hides the indicator and re-checks the save button.
            this.confirmDialog.showRetryDialog(this.timeoutMessage, this.defaultEndTime, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    ClockingMonitoringFragment.this.confirmDialog.dismiss();
                    retry.run();
                }

                @Override
                public void onNegative() {
                    ClockingMonitoringFragment.this.confirmDialog.dismiss();
                    ClockingMonitoringFragment.this.showLoading(false);
                    ClockingMonitoringFragment.this.updateSubmitState();
                }
            });
        } else if (endpoint.equalsIgnoreCase("UserV2/GetOrganizationUsers")) {
            // Covers the two summary requests. Declining only dismisses the dialog.
            this.confirmDialog.showRetryDialog(this.timeoutMessage, this.defaultEndTime, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    ClockingMonitoringFragment.this.confirmDialog.dismiss();
                    retry.run();
                }

                @Override
                public void onNegative() {
                    ClockingMonitoringFragment.this.confirmDialog.dismiss();
                }
            });
        } else if (endpoint.equalsIgnoreCase("UserV2/GetSelectedUsersList")) {
            this.confirmDialog.showRetryDialog(this.timeoutMessage, this.defaultEndTime, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    ClockingMonitoringFragment.this.confirmDialog.dismiss();
                    retry.run();
                }

                @Override
                public void onNegative() {
                    ClockingMonitoringFragment.this.confirmDialog.dismiss();
                }
            });
        }
    }



    /**
     * Master box of the five tardiness options. Its row and click handlers set all five, and
     * unticking any single option unticks the master.
     */
    private CheckBox checkAllDays;
    private CheckBox shortHourCheck;
    private CheckBox extendedBreakCheck;

    private LinearLayout selectAllLayout;
    private LinearLayout shortHourLayout;
    private LinearLayout lateInLayout;
    private LinearLayout extendedBreakLayout;
    private LinearLayout earlyOutLayout;
    private LinearLayout absentLayout;

    private LinearLayout selectedUsersLayout;
    /**
     * Turns the single check-at time into a repeated check from check-at to check-to at the
     * spinner's interval. Ticking it also enables the spinner and the check-to row.
     */
    private CheckBox checkToCheck;
    /**
     * Enables the custom message with its start and end dates; isFormValid then requires all
     * three.
     */
    private CheckBox messageUserCheck;

    private TextView selectedUsersTitleText; //selectedUsers
    private TextView notifyUserText; //attnMonitoring
    private TextView usersInTimeTitle; //usersInTime
    private TextView checkAtTitle; //repeatEvery
    private TextView minsUntilText; //checkTo
    private TextView notifyOwnUserText;
    private TextView messageUserTitle; //messageUser
    private TextView tardinessMonitoringText; //tardinessMonitoring
    private TextView selectAllText; //selectAll
    private TextView shortHourText;
    private TextView descriptionCharCount;
    private TextView lateInText;
    private TextView extendedBreakText;
    private TextView earlyOutText;
    private TextView absentText;
    private TextView lastUpdatedOnText;
    private TextView updatedDateTime;
    private TextView messageCharCount; //ivArrow
    private ImageView arrowIconOne;
    private Button secondaryButton; //etMessage

    private LinearLayout tardinessSelectionLayout;
    private LinearLayout contentContainer;
    private LinearLayout selectedUsersContainer; //containSelectedUsers
    private LinearLayout tardinessMonitoringLayout; //content
    /**
     * Mark which row opened a time dialog. Each row's click handler sets all four before opening
     * the dialog; they stay null until the first tap, and the time listeners unbox them.
     */
    private Boolean checkAtSelected;
    private Boolean checkToSelected;
    private Boolean startTimeSelected;
    private Boolean endTimeSelected;

    /**
     * Set by the Enable and Disable buttons and saved as EnableStatus "1" or "0".
     */
    private boolean isEnableSelected = false;

    private boolean stateFlag = false;

    private LinearLayout startTimeLayout;
    private LinearLayout endTimeLayout;
    private LinearLayout sendFromLayout;

    private String lateIn;
    private String earlyOut;
    private String absent;



    private String descriptionLengthLabel, shortHourLabel, enableMonitorAllUserLabel, msgNotifyOwnUserEdit;


    private String messageHint, checkAtTitleLabel, example, linkPrefixText, selectAllLabel;

    private String messageCounterText, createdOn, descriptionCounterLabel;

    /**
     * Spinner entries "5" to "60" in steps of 5. When saving, the spinner position indexes this
     * array, and bindSettings maps the stored interval back to a position.
     */
    private String[] minuteOptions;
    /**
     * messageMaxLength is the denominator of the message counter and matches the 100-character
     * filter.
     */
    private int descriptionLength2, messageLength, messageMaxLength;
    private int counter = 0;
    private LinearLayout messageUserEnableLayout;
    private LinearLayout checkAtLayout;
    private LinearLayout checkToLayout;
    private LinearLayout notifyUserLayout;

    /**
     * Binds and wires the edit form: labels, toggles that dim rows to half opacity when off, the
     * time and date rows, the tardiness boxes, the Enable/Disable pair and the character counters.
     * It must run after loadStrings, whose labels it uses, and before bindSettings, whose checkbox
     * changes fire the listeners set up here.
     */
    private void initViews(View view) {
        debugLayout = view.findViewById(R.id.v_debug);
        dateSelected = false;
        dialogHelper = new LocalizedDateFormatter(context);

        contentContainer = view.findViewById(R.id.ll_content);

        orgToggleLayout = view.findViewById(R.id.ll_selectusertab_edit); // select user, select specific org
        selectedUsersLayout = view.findViewById(R.id.ll_selectedusers_edit); // layout of selected users
        attnMonitoringLayout = view.findViewById(R.id.ll_attnmonitoring_edit); // attendance monitoring
        attnMonitoringExpandLayout = view.findViewById(R.id.ll_attnmonitoringexpand_edit);
        tardinessMonitoringLayout = view.findViewById(R.id.ll_tardinessmonitoring_edit);
        tardinessSelectionLayout = view.findViewById(R.id.ll_tardiness_selection_edit);
        selectAllLayout = view.findViewById(R.id.ll_tardinessselectall_edit);
        shortHourLayout = view.findViewById(R.id.ll_tardinessshorthour_edit);
        lateInLayout = view.findViewById(R.id.ll_tardinesslatein_edit);
        extendedBreakLayout = view.findViewById(R.id.ll_tardinessextendedbreak_edit);
        earlyOutLayout = view.findViewById(R.id.ll_tardinessearlyout_edit);
        absentLayout = view.findViewById(R.id.ll_tardinessabsent_edit);

        checkAtLayout = view.findViewById(R.id.ll_checkat_edit);
        checkToLayout = view.findViewById(R.id.ll_checkto_edit);
        startTimeLayout = view.findViewById(R.id.ll_starttime_edit);
        endTimeLayout = view.findViewById(R.id.ll_endtime_edit);
        sendFromLayout = view.findViewById(R.id.ll_sendfrom_edit);
        endDateRow = view.findViewById(R.id.ll_till_edit);
        headerLayout = view.findViewById(R.id.ll_notifyownuser_edit);
        extraOptionsLayout = view.findViewById(R.id.ll_messageuser_edit);
        messageUserEnableLayout = view.findViewById(R.id.ll_messageuserenable_edit);
        notifyUserLayout = view.findViewById(R.id.ll_notifyuser);
        checkToRowLayout = view.findViewById(R.id.ll_checktorow);
        enableAllClockingLayout = view.findViewById(R.id.ll_enableallclocking);
        contentLayout = view.findViewById(R.id.v_selectUser);

        contentScroll = view.findViewById(R.id.sv_content);

        // The list's confirm button commits the current list or hierarchy selection through
        // refreshSelectionPanel.
        actionButton = (Button) view.findViewById(R.id.btn_user_select);
        actionButton.setText(confirmLabel);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshSelectionPanel();
            }
        });
        selectedUsersTitleText = (TextView) view.findViewById(R.id.tv_selecteduserstitle_edit);
        notifyUserText = (TextView) view.findViewById(R.id.tv_notifyuser_edit);
        attnMonitoringTitle = (TextView) view.findViewById(R.id.tv_attnmonitoring_title);

        usersInTimeTitle = (TextView) view.findViewById(R.id.tv_usersintime_title);
        checkAtTitle = (TextView) view.findViewById(R.id.tv_checkat_title_edit);
        repeatEveryText = (TextView) view.findViewById(R.id.tv_repeatevery_edit);
        minsUntilText = (TextView) view.findViewById(R.id.tv_minsuntil_edit);
        checkAtText = (TextView) view.findViewById(R.id.tv_checkat_edit);
        checkToText = (TextView) view.findViewById(R.id.tv_checkto_edit);
        notifyOwnUserText = (TextView) view.findViewById(R.id.tv_notifyownuser_edit);
        enableMonitorAllUserText = (TextView) view.findViewById(R.id.tv_enablemonitoralluser_edit);
        startTimeText = (TextView) view.findViewById(R.id.tv_starttime_edit);
        endTimeText = (TextView) view.findViewById(R.id.tv_endtime_edit);
        messageUserTitle = (TextView) view.findViewById(R.id.tv_messageusertitle_edit);
        fromDateText = (TextView) view.findViewById(R.id.tv_sendfrom_edit);
        dateText = (TextView) view.findViewById(R.id.tv_till_edit);

        messageCharCount = (TextView) view.findViewById(R.id.tv_charactercount_message_edit);
        tardinessMonitoringText = (TextView) view.findViewById(R.id.tv_tardinessmonitoring_edit);
        selectAllText = (TextView) view.findViewById(R.id.tv_tardinessselectall_edit);
        shortHourText = (TextView) view.findViewById(R.id.tv_tardinessshorthour_edit);
        lateInText = (TextView) view.findViewById(R.id.tv_tardinesslatein_edit);
        extendedBreakText = (TextView) view.findViewById(R.id.tv_tardinessextendedbreak_edit);
        earlyOutText = (TextView) view.findViewById(R.id.tv_tardinessearlyout_edit);
        absentText = (TextView) view.findViewById(R.id.tv_tardinessabsent_edit);

        summaryText = view.findViewById(R.id.tv_createdontitle);
        lastUpdatedOnText = view.findViewById(R.id.tv_lastupdatedon);
        summaryText.setText(createdOn + " : ");
        lastUpdatedOnText.setText(lastUpdatedOnLabel + " : ");
        createdDateTime = view.findViewById(R.id.tv_createddatetime);
        updatedDateTime = view.findViewById(R.id.tv_updateddatetime);
        arrowIconOne = (ImageView) view.findViewById(R.id.iv_attnmonitoring_arrow);
        arrowIcon = (ImageView) view.findViewById(R.id.iv_tardinessmonitoring_arrow);

        intervalSpinner = (Spinner) view.findViewById(R.id.spin_minute_edit);
        descriptionEdit = (EditText) view.findViewById(R.id.et_description_edit);
        customMessageEdit = (EditText) view.findViewById(R.id.et_message_edit);

        checkAutoClockin = (CheckBox) view.findViewById(R.id.cb_notifyuser_edit);
        checkToCheck = (CheckBox) view.findViewById(R.id.cb_checkto_edit);
        allStaffCheck = (CheckBox) view.findViewById(R.id.cb_notifyownuser_edit);
        allClockingCheck = (CheckBox) view.findViewById(R.id.cb_enablemonitoralluser_edit);

        messageUserCheck = (CheckBox) view.findViewById(R.id.cb_messageuser_edit);
        checkAllDays = (CheckBox) view.findViewById(R.id.cb_tardinessselectall_edit);
        shortHourCheck = (CheckBox) view.findViewById(R.id.cb_tardinessshorthour_edit);
        lateInCheck = (CheckBox) view.findViewById(R.id.cb_tardinesslatein_edit);
        extendedBreakCheck = (CheckBox) view.findViewById(R.id.cb_tardinessextendedbreak_edit);
        earlyOutCheck = (CheckBox) view.findViewById(R.id.cb_tardinessearlyout_edit);
        absentCheck = (CheckBox) view.findViewById(R.id.cb_tardinessabsent_edit);

        btnEnableAll = (Button) view.findViewById(R.id.btn_enable_edit);
        btnDisableAll = (Button) view.findViewById(R.id.btn_disable_edit);

        selectedUsersTitleText.setText(listTitle);

        // The link text is the prefix label followed by the example label, and it is parsed as
        // HTML.
        String stringToCol = linkPrefixText + " " + example;

        String lang = prefs.getString("language", "en");

        Spanned textLink = Html.fromHtml(stringToCol);
        SpannableString spnText = new SpannableString(textLink);

        ClickableSpan clicker = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                showLoadingDialog(false);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);

                ds.setColor(getActivity().getApplicationContext().getResources().getColor(R.color.clickable_blue));
                ds.setUnderlineText(false);
            }
        };

        // The clickable span covers the first occurrence of the example label. That is its own
        // copy at the end, unless the prefix also contains the same text.
        int fromIndex = stringToCol.indexOf(example, 0);
        int toIndex = fromIndex + example.length();

        if (lang.equalsIgnoreCase("ar") || lang.equalsIgnoreCase("fa")) {
            spnText.setSpan(clicker, fromIndex, toIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spnText.setSpan(clicker, fromIndex, toIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        notifyUserText.setText(spnText);
        // LinkMovementMethod makes the span respond to taps.
        notifyUserText.setMovementMethod(LinkMovementMethod.getInstance());

        attnMonitoringTitle.setText(attnMonitoring);
        usersInTimeTitle.setText(" (" + usersInTimeText +")");
        checkAtTitle.setText(checkAtTitleLabel);
        repeatEveryText.setText(repeatEvery);
        minsUntilText.setText(descriptionLengthLabel);
        notifyOwnUserText.setText(msgNotifyOwnUserEdit);
        enableMonitorAllUserText.setText(enableMonitorAllUserLabel);

        startTimeText.setText(defaultStartTime);
        endTimeText.setText(defaultEndTime);
        messageUserTitle.setText(messageUserText);
        customMessageEdit.setHint(messageHint);

        tardinessMonitoringText.setText(tardinessTitle);
        btnEnableAll.setText(enableButtonLabel);
        btnDisableAll.setText(disableButtonLabel);
        selectAllText.setText(selectAllLabel);
        shortHourText.setText(shortHourLabel);
        lateInText.setText(lateIn);
        extendedBreakText.setText(extendedBreakLabel);
        earlyOutText.setText(earlyOut);
        absentText.setText(absent);
        selectedUsersContainer = (LinearLayout) view.findViewById(R.id.ll_containselectedusers);

        expandArrow = (ImageView) view.findViewById(R.id.iv_arrow);
        descriptionCharCount = (TextView) view.findViewById(R.id.tv_charactercount_description_edit);

        // The counter shows the current length over 100, so 37 characters show "37/100".
        descriptionCounterLabel = "%@/%@";
        descriptionCounterLabel = descriptionCounterLabel.replaceAll("\\\\n", "\\\n");
        descriptionCounterLabel = descriptionCounterLabel.replaceFirst("%@", String.valueOf(descriptionEdit.getText().toString().length()));
        descriptionCounterLabel = descriptionCounterLabel.replaceFirst("%@", String.valueOf(100));
        descriptionCharCount.setText(descriptionCounterLabel);
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged
                    (CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // strip line breaks
                for (int i = s.length(); i > 0; i--) {
                    // The loop scans from the end, so each removal leaves the indexes still to be
                    // visited unchanged; "a\nb\n" becomes "ab".
                    if (s.subSequence(i - 1, i).toString().equals("\n"))
                        s.replace(i - 1, i, "");
                }
            }
        });
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged
                    (CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                descriptionCounterLabel = "%@/%@";
                descriptionCounterLabel = descriptionCounterLabel.replaceAll("\\\\n", "\\\n");
                descriptionCounterLabel = descriptionCounterLabel.replaceFirst("%@", String.valueOf(s.length()));
                descriptionCounterLabel = descriptionCounterLabel.replaceFirst("%@", String.valueOf(100));
                descriptionCharCount.setText(descriptionCounterLabel);
                descriptionCharCount.invalidate();

                // descriptionLength2 holds the raw length, or 0 when the text is only whitespace.
                if (descriptionEdit.getText().toString().trim().length() > 0) {
                    descriptionLength2 = s.length();
                } else {
                    descriptionLength2 = 0;
                }
            }

            public void afterTextChanged(Editable s) {

            }
        });
        //adding filter to description
        descriptionEdit.setFilters(new InputFilter[]{ClockingRemarkDialog.NO_SPECIAL_CHARS_FILTER, new InputFilter.LengthFilter(100)});

        // Tapping a row toggles its checkbox, and the checkbox's change listener then updates the
        // row's opacity.
        notifyUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAutoClockin.isChecked()) {
                    checkAutoClockin.setChecked(false);
                } else {
                    checkAutoClockin.setChecked(true);
                }
            }
        });
        checkToRowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkToCheck.isChecked()) {
                    checkToCheck.setChecked(false);
                } else {
                    checkToCheck.setChecked(true);
                }
            }
        });
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allStaffCheck.isChecked()) {
                    allStaffCheck.setChecked(false);
                } else {
                    allStaffCheck.setChecked(true);
                }
            }
        });
        enableAllClockingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allClockingCheck.isChecked()) {
                    allClockingCheck.setChecked(false);
                } else {
                    allClockingCheck.setChecked(true);
                }
            }
        });
        extraOptionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageUserCheck.isChecked()) {
                    messageUserCheck.setChecked(false);
                } else {
                    messageUserCheck.setChecked(true);
                }
            }
        });
        selectedUsersLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // The arrow is visible only when a summary has more than three lines.
                if (expandArrow.getVisibility() == View.VISIBLE) {
                    boolean flag;

                    // expand when the arrow currently points down
                    if (Build.VERSION.SDK_INT >= 21)
                        flag = expandArrow.getDrawable().getConstantState().equals(expandArrow.getContext().getDrawable(R.drawable.icn_arrow_down).getConstantState()) ? false : true;
                    else
                        flag = expandArrow.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.icn_arrow_down).getConstantState() ? false : true;

                    // Expanding lets the list grow to fit its users; collapsing clips it to 60dp.
                    // The arrow image is the only record of which state is showing.
                    if (!flag) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(dpToPx(20), dpToPx(0), dpToPx(20), dpToPx(0));
                        selectedUsersContainer.setLayoutParams(layoutParams);
                        expandArrow.setImageResource(R.drawable.icn_arrow_up);
                    } else {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(60));
                        layoutParams.setMargins(dpToPx(20), dpToPx(0), dpToPx(20), dpToPx(0));
                        selectedUsersContainer.setLayoutParams(layoutParams);
                        expandArrow.setImageResource(R.drawable.icn_arrow_down);
                    }
                }
            }
        });
        // Initial off states. Each checkbox listener below reverses them when its box is ticked,
        // including when bindSettings ticks it.
        intervalSpinner.setEnabled(false);
        checkToLayout.setEnabled(false);
        checkToRowLayout.setAlpha(0.5f);
        headerLayout.setAlpha(0.5f);

        extraOptionsLayout.setAlpha(0.5f);
        enableAllClockingLayout.setAlpha(0.5f);
        notifyUserLayout.setAlpha(0.5f);
        // Listener
        checkAutoClockin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    notifyUserLayout.setAlpha(1.0f);
                } else {
                    notifyUserLayout.setAlpha(0.5f);
                }
            }
        });
        allStaffCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    headerLayout.setAlpha(1.0f);
                } else {
                    headerLayout.setAlpha(0.5f);
                }
            }
        });
        // Unticking repeat also disables the check-to row and re-evaluates saving, since
        // isTimeRangeValid checks the range only while repeat is ticked.
        checkToCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    intervalSpinner.setEnabled(true);
                    checkToLayout.setEnabled(true);
                    checkToRowLayout.setAlpha(1.0f);
                } else {
                    intervalSpinner.setEnabled(false);
                    checkToLayout.setEnabled(false);
                    checkToRowLayout.setAlpha(0.5f);
                }
                updateSubmitState();
            }
        });
        allClockingCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    startTimeLayout.setEnabled(true);
                    startTimeLayout.setAlpha(1.0f);

                    endTimeLayout.setEnabled(true);
                    endTimeLayout.setAlpha(1.0f);

                    enableAllClockingLayout.setAlpha(1.0f);
                } else {
                    startTimeLayout.setEnabled(false);
                    startTimeLayout.setAlpha(0.5f);

                    endTimeLayout.setEnabled(false);
                    endTimeLayout.setAlpha(0.5f);

                    enableAllClockingLayout.setAlpha(0.5f);
                }
                updateSubmitState();
            }
        });
        // The range rows start disabled until the all-clocking box is ticked.
        startTimeLayout.setEnabled(false);
        startTimeLayout.setAlpha(0.5f);
        endTimeLayout.setEnabled(false);
        endTimeLayout.setAlpha(0.5f);

        // The two buttons act as one switch: only isEnableSelected is saved, and the drawables
        // show which side is chosen.
        btnEnableAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEnableSelected = true;
                btnEnableAll.setBackgroundResource(R.drawable.btn_enabled_left_pressed);
                btnEnableAll.setTextColor(context.getResources().getColor(R.color.text_light));

                btnDisableAll.setBackgroundResource(R.drawable.btn_disable_right_notselected);
                btnDisableAll.setTextColor(getActivity().getResources().getColor(R.color.monitoring_disable_grey));
            }
        });
        btnDisableAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEnableSelected = false;
                btnDisableAll.setBackgroundResource(R.drawable.btn_disabled_right_pressed);
                btnDisableAll.setTextColor(context.getResources().getColor(R.color.text_light));

                btnEnableAll.setBackgroundResource(R.drawable.btn_enable_left_notselected);
                btnEnableAll.setTextColor(getActivity().getResources().getColor(R.color.monitoring_disable_grey));
            }
        });

        // Runs before loadOrganizations refreshes "orgControl", so it reflects the stored value;
        // loadOrganizations applies the same rule again afterwards.
        String orgControl = prefs.getString("orgControl", "");

        if (!orgControl.equals("")) {
            orgToggleLayout.setEnabled(true);
            headerLayout.setVisibility(View.VISIBLE);
            extraOptionsLayout.setVisibility(View.VISIBLE);
            notifyUserLayout.setVisibility(View.VISIBLE);
        } else {
            orgToggleLayout.setEnabled(false);
            headerLayout.setVisibility(View.GONE);
            allStaffCheck.setChecked(false);
            extraOptionsLayout.setVisibility(View.GONE);
            messageUserCheck.setChecked(false);
            notifyUserLayout.setVisibility(View.GONE);
            checkAutoClockin.setChecked(false);
        }

        // A tap on a section header shows or hides the section and flips its arrow.
        attnMonitoringLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attnMonitoringExpandLayout.getVisibility() == View.VISIBLE) {
                    attnMonitoringExpandLayout.setVisibility(View.GONE);
                    arrowIconOne.setImageResource(R.drawable.icn_arrow_down);
                } else {
                    attnMonitoringExpandLayout.setVisibility(View.VISIBLE);
                    arrowIconOne.setImageResource(R.drawable.icn_arrow_up);
                }
            }
        });

        tardinessMonitoringLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tardinessSelectionLayout.getVisibility() == View.VISIBLE) {
                    tardinessSelectionLayout.setVisibility(View.GONE);
                    arrowIcon.setImageResource(R.drawable.icn_arrow_down);
                } else {
                    tardinessSelectionLayout.setVisibility(View.VISIBLE);
                    arrowIcon.setImageResource(R.drawable.icn_arrow_up);
                }
            }
        });

        // minute choices 5, 10, ... 60
        minuteOptions = new String[12];
        int intervalCount = 0;
        // The multiples of 5 from 5 to 60 fill all 12 slots; 0 is skipped.
        for (int i = 0; i < 61; i++) {
            if (i % 5 == 0) {
                if (i != 0) {
                    minuteOptions[intervalCount] = String.valueOf(i);
                    intervalCount++;
                }
            }
        }
        final ArrayAdapter<String> adapter1;
        // RTL layouts use a centred spinner adapter and others a dropdown adapter, over the same
        // entries.
        if (isRtl) {
            adapter1 = new CenteredSpinnerAdapter(context, minuteOptions);
            intervalSpinner.setAdapter(adapter1);
            adapter1.notifyDataSetChanged();
        } else {
            adapter1 = new DropdownStringAdapter(context, minuteOptions);
            intervalSpinner.setAdapter(adapter1);
            adapter1.notifyDataSetChanged();
        }

        // The target row opens the Only me / Others chooser.
        orgToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();
            }
        });


        // Each time row hides the keyboard, marks itself as the source and opens its dialog.
        // Check-at, check-to and end time share showEndTimePicker; start time uses
        // showStartTimePicker.
        checkAtLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                checkAtSelected = true;
                checkToSelected = false;
                startTimeSelected = false;
                endTimeSelected = false;
                showEndTimePicker();
            }
        });
        checkToLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                checkAtSelected = false;
                checkToSelected = true;
                startTimeSelected = false;
                endTimeSelected = false;
                showEndTimePicker();
            }
        });
        startTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                checkAtSelected = false;
                checkToSelected = false;
                startTimeSelected = true;
                endTimeSelected = false;
                showStartTimePicker();
            }
        });
        endTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                checkAtSelected = false;
                checkToSelected = false;
                startTimeSelected = false;
                endTimeSelected = true;
                showEndTimePicker();
            }
        });
        // The start-date row always opens its dialog, while the end-date row opens only once it is
        // enabled.
        sendFromLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });
        endDateRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        // A tap on the master row toggles the master and copies its new state to all five options.
        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAllDays.isChecked()) {
                    checkAllDays.setChecked(false);
                    shortHourCheck.setChecked(false);
                    lateInCheck.setChecked(false);
                    extendedBreakCheck.setChecked(false);
                    earlyOutCheck.setChecked(false);
                    absentCheck.setChecked(false);
                } else {
                    checkAllDays.setChecked(true);
                    shortHourCheck.setChecked(true);
                    lateInCheck.setChecked(true);
                    extendedBreakCheck.setChecked(true);
                    earlyOutCheck.setChecked(true);
                    absentCheck.setChecked(true);
                }
            }
        });
        // Unticking an option clears the master, but ticking all five one at a time leaves the
        // master unticked.
        shortHourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shortHourCheck.isChecked()) {
                    shortHourCheck.setChecked(false);
                    if (checkAllDays.isChecked()) {
                        checkAllDays.setChecked(false);
                    }
                } else {
                    shortHourCheck.setChecked(true);
                }
            }
        });
        lateInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lateInCheck.isChecked()) {
                    lateInCheck.setChecked(false);
                    if (checkAllDays.isChecked()) {
                        checkAllDays.setChecked(false);
                    }
                } else {
                    lateInCheck.setChecked(true);
                }
            }
        });
        extendedBreakLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (extendedBreakCheck.isChecked()) {
                    extendedBreakCheck.setChecked(false);
                    if (checkAllDays.isChecked()) {
                        checkAllDays.setChecked(false);
                    }
                } else {
                    extendedBreakCheck.setChecked(true);
                }
            }
        });
        earlyOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (earlyOutCheck.isChecked()) {
                    earlyOutCheck.setChecked(false);
                    if (checkAllDays.isChecked()) {
                        checkAllDays.setChecked(false);
                    }
                } else {
                    earlyOutCheck.setChecked(true);
                }
            }
        });
        absentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (absentCheck.isChecked()) {
                    absentCheck.setChecked(false);
                    if (checkAllDays.isChecked()) {
                        checkAllDays.setChecked(false);
                    }
                } else {
                    absentCheck.setChecked(true);
                }
            }
        });

        // The master checkbox is already toggled when its click arrives, so its new state is
        // copied to the five options.
        checkAllDays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shortHourCheck.setChecked(checkAllDays.isChecked());
                lateInCheck.setChecked(checkAllDays.isChecked());
                extendedBreakCheck.setChecked(checkAllDays.isChecked());
                earlyOutCheck.setChecked(checkAllDays.isChecked());
                absentCheck.setChecked(checkAllDays.isChecked());
            }
        });
        // A direct tap on an option's box likewise clears the master.
        shortHourCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAllDays.isChecked()) {
                    checkAllDays.setChecked(false);
                }
            }
        });
        lateInCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAllDays.isChecked()) {
                    checkAllDays.setChecked(false);
                }
            }
        });
        extendedBreakCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAllDays.isChecked()) {
                    checkAllDays.setChecked(false);
                }
            }
        });
        earlyOutCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAllDays.isChecked()) {
                    checkAllDays.setChecked(false);
                }
            }
        });
        absentCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAllDays.isChecked()) {
                    checkAllDays.setChecked(false);
                }
            }
        });

        if (isRtl) {
            customMessageEdit.setGravity(Gravity.RIGHT);
        } else {
            customMessageEdit.setGravity(Gravity.LEFT);
        }
        // The message options start off, with the end date disabled; bindSettings may restore them
        // from the setting.
        customMessageEdit.setText("");
        messageUserCheck.setChecked(false);
        messageUserEnableLayout.setVisibility(View.GONE);
        endDateRow.setEnabled(false);
        endDateRow.setAlpha(0.5f);
        messageUserCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    extraOptionsLayout.setAlpha(1.0f);
                    messageUserEnableLayout.setVisibility(View.VISIBLE);
                } else {
                    extraOptionsLayout.setAlpha(0.5f);
                    messageUserEnableLayout.setVisibility(View.GONE);
                }
                updateSubmitState();
            }
        });

        // Denominator of the message counter, matching the length filter below.
        messageMaxLength = 100;

        messageCounterText = "%@/%@";
        messageCounterText = messageCounterText.replaceAll("\\\\n", "\\\n");
        messageCounterText = messageCounterText.replaceFirst("%@", String.valueOf(customMessageEdit.getText().toString().length()));

        messageCounterText = messageCounterText.replaceFirst("%@", String.valueOf(messageMaxLength));
        messageCharCount.setText(messageCounterText);
        customMessageEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged
                    (CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // strip line breaks
                for (int i = s.length(); i > 0; i--) {
                    if (s.subSequence(i - 1, i).toString().equals("\n"))
                        s.replace(i - 1, i, "");
                }
            }
        });
        customMessageEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged
                    (CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                messageCounterText = "%@/%@";
                messageCounterText = messageCounterText.replaceAll("\\\\n", "\\\n");
                messageCounterText = messageCounterText.replaceFirst("%@", String.valueOf(s.length()));
                messageCounterText = messageCounterText.replaceFirst("%@", String.valueOf(messageMaxLength));
                messageCharCount.setText(messageCounterText);
                messageCharCount.invalidate();

                if (customMessageEdit.getText().toString().trim().length() > 0) {
                    messageLength = s.length();
                } else {
                    messageLength = 0;
                }

                // Each edit re-checks saving, because isFormValid needs a non-empty message while
                // the message box is ticked.
                updateSubmitState();
            }

            public void afterTextChanged(Editable s) {

            }
        });
        //adding filter to additional message

        customMessageEdit.setFilters(new InputFilter[]{ClockingRemarkDialog.NO_SPECIAL_CHARS_FILTER, new InputFilter.LengthFilter(100)});

    }


	private String minsUntil;
	private String alert;
	private String loadingText;
	private CheckBox checkBox;

	// Reads the localized labels from the language preferences, falling back to the bundled resources
	private void loadStrings() {
		timeoutTitle = languagePrefs.getString("titletimeout", getResources()
				.getString(R.string.titletimeout));
		timeoutMessage = languagePrefs.getString("msgtimeout", getResources()
				.getString(R.string.msgtimeout));

		allLabel = languagePrefs.getString("all", getResources().getString(
				R.string.all));
		selectLabel = languagePrefs.getString("select", getResources()
				.getString(R.string.btn_select));

		confirmLabel = languagePrefs.getString("confirm", getResources()
				.getString(R.string.btn_confirm));

		selectLabel = languagePrefs.getString("select", getResources()
				.getString(R.string.btn_select));

		selectAllLabel = languagePrefs.getString("selectall", getResources()
				.getString(R.string.selectall));

		tardinessTitle = languagePrefs.getString("monitoring_tardiness",
				getResources().getString(R.string.monitoring_tardiness));
		lateIn = languagePrefs.getString("latein", getResources().getString(
				R.string.latein));
		absent = languagePrefs.getString("absent", getResources().getString(
				R.string.absent));
		earlyOut = languagePrefs.getString("earlyout", getResources()
				.getString(R.string.earlyout));
		extendedBreakLabel = languagePrefs.getString("extendedbreak", getResources()
				.getString(R.string.extendedbreak));
		shortHourLabel = languagePrefs.getString("shorthour", getResources()
				.getString(R.string.shorthour));
		tillText = languagePrefs.getString("till", getResources()
				.getString(R.string.till));
		cancelLabel = languagePrefs.getString("cancel", getResources()
				.getString(R.string.btn_cancel));
		listTitle = languagePrefs.getString("userselected", getResources()
				.getString(R.string.userselected));
		sendFromText = languagePrefs.getString("sendfrom", getResources()
				.getString(R.string.sendfrom));
		messageHint = languagePrefs.getString("msg_firstclocking", getResources()
				.getString(R.string.msg_firstclocking));
		onlyMeText = languagePrefs.getString("onlyme", getResources()
				.getString(R.string.onlyme));
		alert = languagePrefs.getString("alert", getResources().getString(
				R.string.alert));
		languagePrefs.getString("msg_selectuser", getResources().getString(
				R.string.msg_selectuser));
		linkPrefixText = languagePrefs.getString("msg_notifyuser_edit", getResources()
				.getString(R.string.msg_notifyuser_edit));
		languagePrefs.getString("msg_notificationtitle",
				getResources().getString(R.string.msg_notificationtitle));
		example = languagePrefs.getString("example", getResources().getString(
				R.string.example));
		languagePrefs.getString("next", getResources().getString(
				R.string.next));
		languagePrefs.getString("back", getResources().getString(
				R.string.action_back));

		checkAtTitleLabel = languagePrefs.getString("msg_checkat_edit", getResources()
				.getString(R.string.msg_checkat_edit));
		repeatEvery = languagePrefs.getString("repeat_every", getResources()
				.getString(R.string.repeat_every));
		// descriptionLengthLabel and minsUntil hold the same label; initViews shows it in
		// minsUntilText.
		descriptionLengthLabel = minsUntil = languagePrefs.getString("mins_until", getResources()
				.getString(R.string.mins_until));
		msgNotifyOwnUserEdit = languagePrefs.getString("msg_notifyownuser_edit",
				getResources().getString(R.string.msg_notifyownuser_edit));
		messageUserText = languagePrefs.getString("msg_messageuser_edit", getResources()
				.getString(R.string.msg_messageuser_edit));
		enableMonitorAllUserLabel = languagePrefs.getString("msg_enableallclocking_edit", getResources()
				.getString(R.string.msg_enableallclocking_edit));
	    languagePrefs.getString("timerange", getResources()
				.getString(R.string.timerange));
		// These placeholders double as "not yet picked" markers: the time dialogs, isRangeValid
		// and isEndTimeChanged compare the texts with them, ignoring case.
		defaultStartTime = languagePrefs.getString("starttime", getResources()
				.getString(R.string.starttime));
		defaultEndTime = languagePrefs.getString("endtime", getResources()
				.getString(R.string.endtime));
		languagePrefs.getString("submit", getResources().getString(R.string.submit));
		enableButtonLabel = languagePrefs.getString("enabled", getResources()
				.getString(R.string.enabled));
		disableButtonLabel = languagePrefs.getString("disabled", getResources()
				.getString(R.string.disabled));

		attnMonitoring = languagePrefs.getString("attnmonitoring", getResources()
				.getString(R.string.attnmonitoring));
		usersInTimeText = languagePrefs.getString("usersintime", getResources()
				.getString(R.string.usersintime));
		editMonitoring = languagePrefs.getString("editmonitoring", getResources()
				.getString(R.string.editmonitoring));

		loadingText = languagePrefs.getString("loading", getResources()
				.getString(R.string.loading));

		createdOn = languagePrefs.getString("created_on", getResources()
				.getString(R.string.created_on));

		 lastUpdatedOnLabel = languagePrefs.getString("last_updated_on", getResources()
				.getString(R.string.last_updated_on));
	}


    /**
     * Section container and buttons of the two selection tabs, and state of the
     * organization-structure filter page.
     */
    private LinearLayout resultLayout;
    private Button allOrgSelectButton;
    private boolean orgSelectionApplied;
    private LinearLayout allOrgStructureLayout;
    private LinearLayout orgContentLayout;
    private LinearLayout orgStructureBar;
    private ImageView userListIcon;
    private Button hierarchyButton;
    private Button userListButton;
    private Button orgStructureButton;
    private ViewGroup orgContainerView;
    private LinearLayout layoutEmpty;
    private TextView noResultText;
    private boolean isOrgStructureOpen;
    private TextView subtitleText;
    private String allGroupLabel;
    /**
     * Organization ids ticked on the organization-structure page, re-applied when that page opens
     * again.
     */
    private ArrayList<String> selectedNames = new ArrayList<>();
    /**
     * Filter flag paired with isOrgFilterApplied; loadUserList, applySelection and the select-all
     * check read both.
     */
    private boolean isOrgFiltered = false;
    private boolean isLastPage = false;
    private boolean isFullHierarchy = false;
    /**
     * True while a submitted search is shown. The list then has no header row, so list and adapter
     * positions match.
     */
    private boolean isSearching = false;
    private boolean hasRootOrg = false;
    /**
     * Both the search close and the search submit handlers do nothing while this is true.
     */
    private Boolean isSearchLocked = Boolean.FALSE;

    /**
     * Wires the selection views: the hidden hierarchy select button, the hierarchy and user-list
     * tabs, the search box, the organization-structure filter page, paging on scroll and row taps.
     * It needs rootView's views and runs right after initViews in initialize.
     */
    private void bindViews(View view) {

        orgContentLayout = view.findViewById(R.id.ll_org_content);
        buttonBarLayout = view
                .findViewById(R.id.ll_userlist);
        allOrgStructureLayout = view
                .findViewById(R.id.v_all_orgstructure);
        orgContainer = allOrgStructureLayout.findViewById(
                R.id.container);

        allOrgSelectButton = allOrgStructureLayout
                .findViewById(R.id.btn_orgstruc_select);
        // Kept hidden; refreshSelectionPanel presses it to commit the hierarchy picks.
        allOrgSelectButton.setVisibility(View.GONE);
        allOrgSelectButton.setText(languagePrefs.getString("select", getResources()
                .getString(R.string.btn_select)));
        // Commits the hierarchy picks as the target organizations. It clears committed users and
        // deselections, builds orgControlIds and groupNames from the picked ids that are also
        // controlled, and refreshes the summary.
        allOrgSelectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String isFullHierachyPermission = String.valueOf(prefs
                        .getBoolean("isfullhierarchyright", true));
                hasRootOrg = false;
                String headerText = allLabel;

                // treeView.getItems() supplies the picks. An empty result skips straight to the
                // view switch below and leaves the previous target in place.
                accessibleOrgs = treeLoader.treeView.getItems();
                isAllSelected = false;
                if (accessibleOrgs.size() > 0) {

                    hasOrgSelection = true;
                    isListReset = false;

                    // Picking organizations drops any committed individual users and clears the
                    // list as well.
                    if (selectedUsers2 != null && selectedUsers2.size() > 0) {
                        selectedUsers2.clear();
                        resetList();
                    }
                    if (backupUsers != null && backupUsers.size() > 0) {
                        backupUsers.clear();
                    }

                    OrgNode beforeOrg = null;
                    orgSelectionApplied = true;

                    groupNames = new ArrayList<String>();
                    String selectedOrgcontrolIds = "";

                    for (int i = 0; i < accessibleOrgs.size(); i++) {
                        OrgNode org = accessibleOrgs.get(i);

                        // an id of -1 stands for the whole hierarchy
                        if (org.getId() == -1
                                && prefs.getBoolean(
                                "isfullhierarchyright", true)) {
                            hasRootOrg = true;
                            orgControlIds = prefs.getString(
                                    "orgControl", "");
                            beforeOrg = org;
                        }

                        // The header names the first pick, then any later pick that sits higher in
                        // the tree (smaller depth), with ",..." appended when more than one is
                        // picked.
                        if (beforeOrg == null) {
                            if (accessibleOrgs.size() == 1) {
                                headerText = getFullOrgName(String.valueOf(org
                                        .getId()));
                            } else {
                                headerText = getFullOrgName(String.valueOf(org
                                        .getId())) + ",...";
                            }
                            beforeOrg = org;

                        } else {
                            if (org.getDepth() < beforeOrg.getDepth()) {
                                if (accessibleOrgs.size() == 1) {
                                    headerText = getFullOrgName(String
                                            .valueOf(org.getId()));
                                } else {
                                    headerText = getFullOrgName(String
                                            .valueOf(org.getId())) + ",...";
                                }
                                beforeOrg = org;

                            }
                        }

                        if (selectedOrgcontrolIds.length() > 0) {
                            selectedOrgcontrolIds += ",";
                        }

                        // A pick is kept only if its id appears in "orgControl". Each matching id
                        // is joined into selectedOrgcontrolIds and added to groupNames, so the
                        // tree ticks it next time.
                        if (org.getId() != -1) {
                            String[] spliteOrgIds = prefs.getString(
                                    "orgControl", "").split(",");
                            for (int j = 0; j < spliteOrgIds.length; j++) {
                                if (org.getId() == Integer
                                        .parseInt(spliteOrgIds[j])) {
                                    selectedOrgcontrolIds += String.valueOf(org
                                            .getId());
                                    groupNames.add(String.valueOf(org.getId()));
                                }
                            }
                        }

                        // Reassigned on every pass, so after the loop orgControlIds equals
                        // selectedOrgcontrolIds as last built.
                        orgControlIds = selectedOrgcontrolIds;

                        String manageId = prefs.getString(
                                "orgControl", "");

                    }
                    // removeAllViewsInLayout clears the previous summary lines.
                    selectedUsersLayout.removeAllViewsInLayout();
                    // With the whole hierarchy picked, a single header line is shown. Otherwise
                    // loadUsersByOrganization fetches and lists the picked organizations' users.
                    if (hasRootOrg) {

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        TextView textView = new TextView(context);
                        textView.setLayoutParams(params);
                        textView.setText(headerText);
                        textView.setTextColor(context.getResources().getColor(
                                R.color.text_grey_light));
                        if (isRtl) {
                            textView.setGravity(Gravity.RIGHT);
                        } else {
                            textView.setGravity(Gravity.LEFT);
                        }
                        selectedUsersLayout.addView(textView);
                        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        params2.setMargins(dpToPx(20), dpToPx(0), dpToPx(20),
                                dpToPx(0));
                        selectedUsersContainer.setLayoutParams(params2);
                        expandArrow.setVisibility(View.GONE);
                        selectedUsersTitleText.setText(listTitle);
                    } else {
                        loadUsersByOrganization();
                    }

                    // The summary shows only when some organization id is set.
                    if (!orgControlIds.isEmpty()) {
                        selectedUsersLayout.setVisibility(View.VISIBLE);
                    } else {
                        selectedUsersLayout.setVisibility(View.GONE);
                    }
                }

                // Returns to the form, with the exit icon and the activity's actions shown.
                contentLayout.setVisibility(View.GONE);
                contentScroll.setVisibility(View.VISIBLE);
                updateSubmitState();
                SubContentActivity.backIcon.setImageResource(R.drawable.ic_exit);
                SubContentActivity.actionIcon.setVisibility(View.VISIBLE);
                SubContentActivity.confirmButton.setVisibility(View.VISIBLE);
            }
        });

        hierarchyButton = view
                .findViewById(R.id.btn_hierarchy);
        hierarchyIcon = view.findViewById(R.id.iv_btnhierarchy);
        // Hierarchy tab: shows the tree, hides the list and enables the confirm button whatever
        // the selection.
        hierarchyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                hierarchyButton.setBackgroundResource(R.drawable.btn_left_pressed);
                hierarchyButton.setTextColor(Color.parseColor("#1e78aa"));
                userListButton.setBackgroundResource(R.drawable.btn_right_notselected);
                userListButton.setTextColor(context.getResources().getColor(
                        R.color.text_light));
                buttonBarLayout.setVisibility(View.GONE);
                orgContentLayout.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setAlpha(1f);
                actionButton.setEnabled(true);

                hierarchyIcon.setImageResource(R.drawable.icn_orgchart_white);
                userListIcon.setImageResource(R.drawable.icn_usertab);

                SubContentActivity.titleText.setText(editMonitoring);

            }
        });
        userListButton = view
                .findViewById(R.id.btn_userlist);
        userListIcon = view.findViewById(R.id.iv_btnuserlist);
        // User-list tab: shows the list and starts the confirm button disabled;
        // updateSaveButtonState then enables it when a selection exists.
        userListButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hierarchyButton.setBackgroundResource(R.drawable.btn_left_notselected);
                hierarchyButton.setTextColor(context.getResources().getColor(
                        R.color.text_light));
                userListButton.setBackgroundResource(R.drawable.btn_right_pressed);
                userListButton.setTextColor(Color.parseColor("#1e78aa"));
                orgContentLayout.setVisibility(View.GONE);
                buttonBarLayout.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setEnabled(false);
                actionButton.setAlpha(0.5f);

                hierarchyIcon.setImageResource(R.drawable.icn_orgchart);
                userListIcon.setImageResource(R.drawable.icn_usertab_white);
                updateSelectedCount();
                updateSaveButtonState();
            }
        });
        userListView = view
                .findViewById(R.id.lv_userlist);
        // A search or organization pick before the first page has listed anyone clears this one.
        userAdapter = new UserCheckAdapter(context, filteredUser, isRtl, this);


        searchView = view
                .findViewById(R.id.sv_attn);
        searchView.setQueryHint(languagePrefs.getString("search", getResources()
                .getString(R.string.search)));
        // The search box is shown expanded but without focus, so the keyboard does not open on
        // entry.
        searchView.setQuery("", false);
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setFocusable(false);
        // Closing the search reloads the unfiltered list from the first page. With isSearching
        // false, that page also brings back the select-all header.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                if (!isSearchLocked) {

                    userListView.removeHeaderView(headerView);
                    isSearching = false;

                    staffname.clear();
                    filteredUser.clear();
                    lastUserId = "0";

                    userAdapter.clearItems();
                    userAdapter.notifyDataSetChanged();

                    if (footerView != null) {
                        userListView.removeFooterView(footerView);
                    }

                    offset = 0;

                    showLoading(true);

                    loadUserList();
                }
                return false;
            }

        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the default handling, so only a submitted query
                // starts a search.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {

                if (!isSearchLocked) {

                    userListView.removeHeaderView(headerView);


                    // A blank query does nothing.
                    if (query.trim().length() > 0) {

                        // Leading and trailing whitespace is trimmed, so "  ann lee  " becomes
                        // "ann lee".
                        String finalSearchText = query.replaceAll("^\\s+", "")
                                .replaceAll("\\s+$", "");

                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                                searchView.getApplicationWindowToken(), 0);

                        searchView.clearFocus();
                        // isSearching makes loadUserList send searchKeyword as SearchByName, skip
                        // the header and leave totalcount2 alone.
                        isSearching = true;
                        searchKeyword = finalSearchText;

                        staffname.clear();
                        filteredUser.clear();
                        lastUserId = "0";

                        userAdapter.clearItems();
                        userAdapter.notifyDataSetChanged();

                        if (footerView != null) {
                            userListView.removeFooterView(footerView);
                        }

                        offset = 0;

                        showLoading(true);

                        loadUserList();


                    }

                }
                return true;

            }
        });

        orgStructureLabel = languagePrefs.getString("orgstructure",
                getResources().getString(R.string.orgstructure));

        mainLayout = view.findViewById(
                R.id.v_orgstructure_page);

        orgStructureBar = view
                .findViewById(R.id.layout_attn_orgstruc);
        // Tapping the bar acts like tapping the organization-structure button.
        orgStructureBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                orgStructureButton.performClick();
            }
        });
        orgContainerView = mainLayout.findViewById(R.id.container);
        final Button orgSelectButton = mainLayout
                .findViewById(R.id.btn_orgstruc_select);
        orgSelectButton.setText(languagePrefs.getString("select",
                getResources().getString(R.string.btn_select)));
        // Stays disabled until the tree reports its organizations.
        orgSelectButton.setEnabled(false);

        orgStructureButton = view
                .findViewById(R.id.btn_attn_orgstructure);
        orgStructureButton.setText(orgStructureLabel);
        orgStructureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Writes the same preference flags that refreshList writes before building a tree.
                prefs.edit().putBoolean("isaccesscontrol", true)
                        .apply();
                prefs.edit()
                        .putBoolean("isStaffContactViewChild",
                                false).apply();

                prefs.edit()
                        .putBoolean("isgroupsupvclocking", false)
                        .apply();
                prefs.edit().putBoolean("isclockingremark", false)
                        .apply();
                prefs.edit().putBoolean("isfromstaffcontact",
                                false)
                        .apply();

                prefs.edit()
                        .putBoolean("ismonitoring", true).apply();

                mainLayout.setVisibility(View.VISIBLE);
                SubContentActivity.actionIcon.setVisibility(View.GONE);
                isOrgStructureOpen = true;

                // An empty allUsers means the tree is not built yet, so it is built now; later
                // openings only re-tick selectedNames.
                if (allUsers.isEmpty()) {

                    orgTreeLoader = new OrganizationTreeLoader(context, getActivity(),
                            orgContainerView,
                            new OrganizationTreeLoader.OrgTreeCallback() {
                                @Override
                                public void onOrganizationsLoaded(
                                        ArrayList<FiveFieldEntry> items) {

                                    allUsers = items;

                                    orgSelectButton.setEnabled(true);
                                }
                                @Override
                                public void onLoadingChanged(Boolean loading) {

                                    if (loading) {
                                        showLoading(true);

                                    } else {
                                        showLoading(false);
                                    }
                                }
                            });

                } else {
                    orgTreeLoader.applySelection(selectedNames);
                }

            }
        });

        // Applies the organization-structure filter to the user list. appliedOrgIds becomes the
        // picked ids, or every controlled id when the whole organization or nothing is picked, and
        // the list reloads from the first page.
        orgSelectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isOrgStructureOpen = false;
                String headerText = orgStructureLabel;
                monitorItems = orgTreeLoader.treeView.getItems();

                String selectedOrgcontrolIds = "";
                // set when the whole organization (id -1) is selected
                boolean isRootSelected = false;

                if (monitorItems.size() > 0) {

                    OrgNode beforeOrg = null;
                    selectedNames = new ArrayList<>();

                    for (int i = 0; i < monitorItems.size(); i++) {
                        OrgNode org = monitorItems.get(i);


                        // Picking the whole organization ends the scan and keeps the default
                        // label.
                        if (org.getId() == -1) {
                            headerText = orgStructureLabel;
                            isRootSelected = true;
                            break;
                        }

                        if (org.getId() != -1) {

                            // Same header naming as the hierarchy select, but names come from
                            // getOrgName (allUsers).
                            if (beforeOrg == null) {
                                if (monitorItems.size() == 1) {
                                    headerText = getOrgName(String.valueOf(org
                                            .getId()));
                                } else {
                                    headerText = getOrgName(String.valueOf(org
                                            .getId())) + ",...";
                                }
                                beforeOrg = org;

                            } else {
                                if (org.getDepth() < beforeOrg.getDepth()) {
                                    if (monitorItems.size() == 1) {
                                        headerText = getOrgName(String
                                                .valueOf(org.getId()));
                                    } else {
                                        headerText = getOrgName(String
                                                .valueOf(org.getId())) + ",...";
                                    }
                                    beforeOrg = org;

                                }
                            }
                        }

                        if (org.getId() != -1) {
                            if (selectedOrgcontrolIds.length() > 0) {
                                selectedOrgcontrolIds += ",";
                            }
                            selectedOrgcontrolIds += String.valueOf(org.getId());
                            selectedNames.add(String.valueOf(org.getId()));

                        }

                    }

                } else {
                    selectedNames.clear();

                }

                // In both branches isFullHierarchy ends equal to the "isfullhierarchyright"
                // preference.
                if (isRootSelected) {
                    if (prefs.getBoolean("isfullhierarchyright",
                            false)) {
                        isFullHierarchy = true;
                    } else {
                        isFullHierarchy = prefs.getBoolean(
                                "isfullhierarchyright", false);
                    }
                    appliedOrgIds = selectedIds;

                } else {
                    isFullHierarchy = false;
                    if (selectedOrgcontrolIds.isEmpty()) {
                        if (prefs.getBoolean("isfullhierarchyright",
                                false)) {
                            isFullHierarchy = true;
                        } else {
                            isFullHierarchy = prefs.getBoolean(
                                    "isfullhierarchyright", false);
                        }
                        appliedOrgIds = selectedIds;
                    } else {
                        appliedOrgIds = selectedOrgcontrolIds;
                    }

                }

                orgStructureButton.setText(headerText);
                String headertemp = String.valueOf(orgStructureButton.getText());

                // The filter state comes from the button text: the default label means no filter,
                // and any organization name means filtered.
                if (headertemp.equalsIgnoreCase(orgStructureLabel)) {
                    isOrgFiltered = false;
                    isOrgFilterApplied = false;
                } else {
                    isOrgFiltered = true;
                    isOrgFilterApplied = true;

                }

                // The list is emptied and reloaded from offset 0 for the new appliedOrgIds, and
                // the header is removed so a fresh one is added.
                staffname.clear();
                filteredUser.clear();
                lastUserId = "0";

                userAdapter.clearItems();
                userAdapter.notifyDataSetChanged();

                if (footerView != null) {
                    userListView.removeFooterView(footerView);
                }

                offset = 0;

                showLoading(true);
                userListView.removeHeaderView(headerView);

                loadUserList();

                mainLayout.setVisibility(View.GONE);
                updateSaveButtonState();
            }

        });

        userListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastVisible;
            private int totalItems;
            private int scrollState;


            @Override
            public void onScroll(AbsListView view, int first, int visible,
                                 int total) {

                if (userListView != null && userListView.getChildCount() > 0) {
                    boolean firstVisible =
                            userListView.getFirstVisiblePosition() == 0;
                    boolean isFullyLoaded = userListView.getChildAt(0).getTop() == 0;
                }
                // lastVisible counts list positions, including the header and footer rows, and
                // totalItems is the full row count, so the two are equal when the last row is in
                // view.
                lastVisible = first + visible;
                totalItems = total;


            }

            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                // Checked only when the scroll state changes, so a fling that ends on the last row
                // loads the next page once scrolling stops.
                scrollState = state;
                checkLoadMore();
            }

            // loads the next page once the list rests at its last item
            private void checkLoadMore() {
                if (lastVisible == totalItems
                        && scrollState == SCROLL_STATE_IDLE) {

                    if (!isAllLoaded) {

                        // Pages are 150 rows each, so the offset goes 0, 150, 300, and so on.
                        // isAllLoaded is the only guard against asking past the end.
                        offset += 150;
                        loadUserList();

                    }

                }
            }
        });
        userListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView,
                                            int position, long id) {
                        if (itemView == footerView) return; // the loading row below the users holds no user

                        StaffItem data;

                        String tem2 = String.valueOf(position);

                        // without a search the list carries a header row
                        if (isSearching) {

                            // A search list has no header, so list and adapter positions match.
                            data = (StaffItem) userAdapter.getItem(position);
                        } else {

                            data = (StaffItem) userAdapter.getItem(position - 1);
                        }

                        String nameDept = data.name + " | " + data.department;

                        // The holder's checkbox is then set from data.checked, and the steps below
                        // read that value as the new state.
                        data.refresh();
                        UserCheckAdapter.CheckViewHolder holder = (UserCheckAdapter.CheckViewHolder) itemView.getTag();
                        holder.getCheckBox().setChecked(data.checked);

                        // An unticked user is recorded as a deselection when its organization is
                        // among filterIds.
                        if (!data.checked) {

                            filterUser(data);

                        }

                        // Order of the remaining steps: the count changes, select-all is cleared,
                        // the individual picks are updated and the confirm button is refreshed.
                        onUserToggled(data);

                        selectAllCheckBox.setChecked(false);

                        onUserSelected(data);
                        updateSaveButtonState();
                    }
                });


        layoutEmpty = view.findViewById(R.id.ll_noresultfound);
        noResultText = view
                .findViewById(R.id.tv_noresultfound);
        noResultText.setText(languagePrefs.getString("noresultsfound", getResources()
                .getString(R.string.noresultsfound)));

    }


	public TextView footerText;
	private boolean hierarchyFilterApplied = false;
	private boolean organizationFilterApplied = false;
	/**
	 * Set when a page returns fewer than 150 rows; it stops the scroll handler from requesting
	 * more.
	 */
	private boolean isAllLoaded = false;
	/**
	 * Every loaded row except the logged-in user, with the same tick state as filteredUser.
	 */
	private ArrayList<StaffItem> staffname = new ArrayList<StaffItem>();
	/**
	 * Rows shown by the adapter, in load order.
	 */
	private ArrayList<StaffItem> filteredUser = new ArrayList<StaffItem>();
	private ArrayList<StaffItem> ownUserList = new ArrayList<StaffItem>();
	/**
	 * Start of the next page, stepped by 150 by the scroll handler and stepped back when a page is
	 * cancelled or its retry is declined.
	 */
	private int offset = 0;
	private UserCheckAdapter userCheckAdapter = null;
	private boolean hasFullRight = false;
	private ArrayList<StaffItem> deSelectList = new ArrayList<StaffItem>();
	/**
	 * Unfiltered TotalCount of the list, lowered by one when the logged-in user is in the
	 * response; select-all counts rely on it.
	 */
	private int totalcount2 = 0;
	/**
	 * TotalCount while an organization filter is applied.
	 */
	private int totalCount = 0;
	private ArrayList<StaffItem> selectall_usersupport = new ArrayList<StaffItem>();
	private Boolean isLoadingUsers = Boolean.FALSE;
	/**
	 * Lets bindSettings fill the form only once.
	 */
	private boolean isFirstBind = true;
		
	/**
	 * Requests one page of up to 150 users from offset. The list stays disabled and isLoadingUsers
	 * stays true until a success response arrives, its retry is declined or the request is cancelled.
	 */
	private void loadUserList() {
		// Set before the request; the paths that finish the request clear it again.
		isLoadingUsers = Boolean.TRUE;
		userListView.setEnabled(false);
		// Page size; the scroll handler and the cancel path step offset by the same 150.
		String limit = "150";
		
		JSONObject json = new JSONObject();

		try {
			json.put("Username", prefs.getString("username", ""));
			json.put("MD5Password", prefs.getString("password", ""));
			// Fixed request fields: no selected user, a sort flag of "1", and search text only
			// while searching.
			json.put("Method", "0");
			json.put("FullRight", hasFullRight);
			json.put("HierarchyId", appliedOrgIds);
			if(isSearching){
				json.put("SearchByName", searchKeyword);
			}else{
				json.put("SearchByName", "");
			}
			json.put("SelectedUserUID", "");
			json.put("SortUserListing", "1");
			json.put("Limit", limit);
			json.put("Offset", offset);
			String str = json.toString();

			String link = "link = " + str;
			final StringBuilder sb = new StringBuilder(str.toString());

			// Splits the request string into 4000-character pieces: 9000 characters give a
			// chunkCount of 2 and pieces 0–3999, 4000–7999 and 8000–8999.
			if (sb.length() > 4000) {
				String lengthInfo = "sb.length = " + sb.length();
				int chunkCount = sb.length() / 4000; // integer
													 // division
				for (int i = 0; i <= chunkCount; i++) {
					int max = 4000 * (i + 1);
					if (max >= sb.length()) {
						sb.substring(4000 * i);
					} else {
						sb.substring(4000 * i, max);
					}
				}
			} else {
				sb.toString();
			}

			apiClient.sendRequest(str, "AttendanceV2/GetUserList", new ServerConnector.ResponseListener() {
				// Once one response has been handled, this flag makes later responses on the same
				// listener skip the body.
				boolean isToastShowing = false;

				@Override
				public void onResponse(String response) {
					try {
						if (!isToastShowing) {
							JSONArray array = new JSONArray(response);

							// The response holds a summary object (LastUserId, TotalCount) at
							// index 0 and the users at index 1.
							lastUserId = array.getJSONObject(0).getString("LastUserId");
							// Under an organization filter the total goes to totalCount. An
							// unfiltered page that is not a search updates totalcount2, and an
							// unfiltered search changes neither total.
							if(isOrgFiltered && isOrgFilterApplied)
								totalCount = array.getJSONObject(0).getInt("TotalCount");
							else if(!isSearching)
								totalcount2 = array.getJSONObject(0).getInt("TotalCount");
							
							JSONArray jarray = array.getJSONArray(1);

							// The first page of an unfiltered list adds the select-all header, and
							// its views are then found through rootView.
							if (filteredUser.size() == 0 && !isSearching) {

								LayoutInflater inflater = getActivity().getLayoutInflater();
								headerView = (ViewGroup) inflater.inflate(R.layout.memouserlist_header, userListView, false);
								userListView.addHeaderView(headerView, null, true);

								containerLayout = (LinearLayout) rootView.findViewById(R.id.selectall_user);
								headerText = (TextView) rootView.findViewById(R.id.tv_select_all);
								selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.cb_select_all);

								headerText.setText(languagePrefs.getString("selectall", getResources().getString(R.string.selectall)));

								// A tap on the header row toggles the box here, while a tap on the
								// checkbox itself has already toggled it. Either way the selection
								// is recounted, every loaded row is re-ticked and the confirm
								// button is refreshed.
								containerLayout.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										selectAllCheckBox.toggle();
										applySelection();

										setupUserList();
										updateSaveButtonState();
									}
								});

								selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										applySelection();
										setupUserList();
										updateSaveButtonState();
									}
								});
							}

							// Example: with a totalcount2 of 3 and three individual picks, the
							// picks turn into a whole selection with filterIds set to selectedIds.
							// Zero picks against a zero total match as well.
							if(selectedUsers.size()==totalcount2){  //covers when click select all then load
								allSelected = true;
								selectAllCheckBox.setChecked(true);
								filterIds = selectedIds;

								selectedUsers.clear();
								selectall_usersupport.clear();
								deselectedUsers.clear();
							}

							for (int i = 0; i < jarray.length(); i++) {

								JSONObject obj = jarray.getJSONObject(i);
								StaffItem item = new StaffItem();

								// A row without a usable userid marks the list complete and
								// removes the footer; a later valid row on the same page clears
								// that mark again.
								if (!obj.getString("userid").equalsIgnoreCase("") && !obj.getString("userid").equalsIgnoreCase("null")) {
									String usernamestr = obj.getString("UserUID") + " | " + obj.getString("name");

									item.employeeId = obj.getString("employeeID");
									item.userUid = obj.getString("UserUID");
									item.userId = obj.getString("userid");
									item.name = obj.getString("name");
									item.organizationId = obj.getString("OrganizationID");
									item.timeZone = obj.getString("TimeZone");
									item.gender = obj.getString("Gender");
									item.photo = obj.getString("Photo");
									item.clockInDate = obj.getString("ClockInDate");

									// Rows start ticked under select-all when filterIds is empty,
									// and also for users of organization "0".
									if (allSelected && filterIds.isEmpty()) {
										item.checked = true;
									}
									if (allSelected && item.organizationId.equalsIgnoreCase("0")) {
										item.checked = true;
									}

									// The logged-in user is kept apart in ownUserList, and the
									// total is lowered by one so the counts match the listed
									// users.
									if (item.userId.equals(prefs.getString("userid", "123"))) {

										ownUserList.add(item);
										if(isOrgFiltered && isOrgFilterApplied)
											totalCount = array.getJSONObject(0).getInt("TotalCount") - 1;
										else
											totalcount2 = array.getJSONObject(0).getInt("TotalCount") - 1;
									}

									if (!item.userId.equals(prefs.getString("userid", "123"))) {
										staffname.add(item); //add every other user into arraylist
										filteredUser.add(item);
									}

									String debugInfo = filterIds + " | " + item.name + " | " + item.organizationId + " | " + item.checked;

									// The tick passes below run over all loaded rows every time a
									// row is added: individual picks first, then whole
									// organizations in filterIds, then deselections, so a
									// deselection always wins.
									if(selectedUsers !=null && selectedUsers.size() >0){ //when got selected user(by individual)

										for (int selectedIndex = 0; selectedIndex < selectedUsers.size(); selectedIndex++) {
											for (int x = 0; x < filteredUser.size(); x++) {

												if (filteredUser.get(x).userId.equals(selectedUsers.get(selectedIndex).userId)) {
													filteredUser.get(x).checked = true;
												}
											}
											for (int f = 0; f < staffname.size(); f++) {

												if (staffname.get(f).userId.equals(selectedUsers.get(selectedIndex).userId)) {
													staffname.get(f).checked = true;
												}
											}
										}
									}

									// An empty filterIds splits into one empty id, which only
									// matches rows whose organization id is empty.
									String[] arrayfilterid = filterIds.split(",");
									if (arrayfilterid != null && arrayfilterid.length > 0) {
										for (int orgIndex = 0; orgIndex < arrayfilterid.length; orgIndex++) {
											for (int x = 0; x < filteredUser.size(); x++) {
												if (filteredUser.get(x).organizationId.equals(arrayfilterid[orgIndex])) {

													filteredUser.get(x).checked = true;
												}

											}
											for (int f = 0; f < staffname.size(); f++) {
												if (staffname.get(f).organizationId.equals(arrayfilterid[orgIndex])) {

													staffname.get(f).checked = true;
												}

											}
										}
									}

									if(deselectedUsers.size() >0){
										for (int deselectedIndex = 0; deselectedIndex < deselectedUsers.size(); deselectedIndex++) {
											for (int x = 0; x < filteredUser.size(); x++) {
												if (filteredUser.get(x).userId.equals(deselectedUsers.get(deselectedIndex).userId)) {

													filteredUser.get(x).checked = false;
												}
											}
											for (int p = 0; p < staffname.size(); p++) {
												if (staffname.get(p).userId.equals(deselectedUsers.get(deselectedIndex).userId)) {

													staffname.get(p).checked = false;
												}
											}
										}

									}
									isAllLoaded = false;

									showLoading(false);
									if (footerView != null) {
										userListView.removeFooterView(footerView);
									}
									// A fresh footer is inflated for every added row, after the
									// previous one is removed.
									footerView = ((LayoutInflater) context
											.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
											R.layout.staff_loadmore_footer, null, false);
									progressBar = (ProgressBar) footerView.findViewById(R.id.pbfooter_staff);
									progressBar.setVisibility(View.VISIBLE);
									footerText = (TextView) footerView.findViewById(R.id.tv_staff_pbtitlefooter);
									footerText.setText(loadingText);

									userListView.addFooterView(footerView);

									// On the first page the new adapter is stored in both adapter
									// fields; later pages hand the grown list to the existing
									// adapter.
									if (userListView.getAdapter() == null) {
										
										userAdapter = userCheckAdapter = new UserCheckAdapter(context, filteredUser, isRtl, ClockingMonitoringFragment.this);
										userListView.setAdapter(userCheckAdapter);
										userCheckAdapter.notifyDataSetChanged();
									} else {
										userAdapter.setItems(filteredUser);
										userAdapter.notifyDataSetChanged();
									}

									userListView.invalidateViews();

								} else {
									isAllLoaded = true;
									if (footerView != null) {
										userListView.removeFooterView(footerView);
									}
									showLoading(false);
								}

							}

							// A page with fewer than 150 rows is the last one.
							if (jarray.length() < 150) {
								isAllLoaded = true;
								showLoading(false);
								if (footerView != null) {
									userListView.removeFooterView(footerView);
								}
							}

							// The empty view replaces the list when no rows are listed.
							if (filteredUser.size() == 0) {
								layoutEmpty.setVisibility(View.VISIBLE);
								userListView.setVisibility(View.GONE);
							} else {
								layoutEmpty.setVisibility(View.GONE);
								userListView.setVisibility(View.VISIBLE);
							}

							isToastShowing = true;
						}
					} catch (JSONException e) {
						e.getMessage();

						showLoading(false);
					}
					// Runs after every response, including skipped ones.
					isLoadingUsers = Boolean.FALSE;
					userListView.setEnabled(true);
					
					String debug = allSelected + " | " + deselectedUsers.size() + " | " + filterIds + " | " + selectedIds;
					// Example: allSelected with no deselections and a filterIds of "1,2,3" against
					// selectedIds "1,2,3" ticks the box. With full hierarchy right filterIds is
					// "1,2,3,0", the counts differ (4 and 3) and the else branch decides.
					if(allSelected && deselectedUsers.size() == 0 && Integer.parseInt(filterIds.split(",").length + "") == Integer.parseInt(selectedIds.split(",").length + "")){//selectall include(innerOnclick) selectall (checkbox) 
						selectAllCheckBox.setChecked(true);
					}
					else{
						if (!filterIds.isEmpty()) {
							
							ArrayList<String> filterIdsList = new ArrayList<String>();
							String[] arrFilterIds = filterIds.split(",");
							for (int i = 0; i < arrFilterIds.length; i++) {
								filterIdsList.add(arrFilterIds[i]);
							}
							ArrayList<String> tempOrgId = new ArrayList<String>();
							
							// The reference set is appliedOrgIds, plus "0" when no filter is
							// applied and full hierarchy right holds.
							String orgId = appliedOrgIds;
							
							if(!isOrgFiltered && !isOrgFilterApplied){
								if(prefs.getBoolean("isfullhierarchyright", false))
									orgId = orgId + ",0";
							}
								
							String[] arrOrgId = orgId.split(",");
							for (int i = 0; i < arrOrgId.length; i++) {
								tempOrgId.add(arrOrgId[i]);
							}
							// count is the number of reference ids found in filterIds; flag is set
							// when a deselected user belongs to one of them.
							int count = 0;
							for(int i=0; i<tempOrgId.size(); i++){
								if(filterIdsList.contains(tempOrgId.get(i))){
									count++;
								}
							}
							
							boolean flag = false;
							
							if(deselectedUsers.size() > 0){
								
								for(int i=0; i<deselectedUsers.size(); i++){
									String debug2 = deselectedUsers.get(i).organizationId + " | " + tempOrgId.toString();
									
									if(tempOrgId.contains(deselectedUsers.get(i).organizationId)){
										flag = true;
									}
								}
								
							}
							
							debug = count + " | " + arrOrgId.length + " | " + (count == arrOrgId.length) + " | " + flag;
							if(isOrgFiltered || isOrgFilterApplied || allSelected){
								// Example under a filter: appliedOrgIds "3,5", filterIds "3,5,9"
								// and no deselections give a count of 2 out of 2, so the box is
								// ticked.
								selectAllCheckBox.setChecked((count == arrOrgId.length && !flag));
							}
							else{
								selectAllCheckBox.setChecked(false);
							}
						}
						
						
					}
					
				}

				@Override
				public void onCancel() {
					showLoading(false);
					userListView.setEnabled(true);
					isLoadingUsers = Boolean.FALSE;
					// A cancelled further page is asked for again at the next scroll to the end.
					if (offset > 0) {
						offset -= 150;
					}
				}

				@Override
				public void onError(String error) {
					retryFailedRequest(error, "AttendanceV2/GetUserList", ClockingMonitoringFragment.this::loadUserList);
				}
			});

		} catch (JSONException e) {
			e.getLocalizedMessage();
		}
	}
	
	/**
	 * Rounds to the nearest pixel by adding 0.5 before the cast: 20dp at density 1.33 gives 26.6,
	 * then 27.1, then 27.
	 */
	private int dpToPx(int dp){
		return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Returns fileName without its last four characters, or "" when it is shorter than four;
	 * "a<br>" gives "a".
	 */
	private static String stripExtension(String fileName) {
		int len = fileName.length();
		if (len < 4)
			return "";
		return fileName.substring(0, len - 4);
	}
	
	/**
	 * Fills the form from settingInfo once; isFirstBind keeps later summary loads from overwriting
	 * edits. Checkbox changes here fire the listeners set in initViews, so row states and opacity
	 * follow.
	 */
	private void bindSettings() {
		if (isFirstBind) {
			isFirstBind = false;
			descriptionEdit.setText(settingInfo.description);

			// A repeat mode other than "0" fills check-at and check-to and ticks repeat. A mode of
			// "0" fills only check-at, with the single check time.
			if (!settingInfo.repeatMode.equalsIgnoreCase("0")) {
				checkAtText.setText(settingInfo.repeatStartTime);
				checkToText.setText(settingInfo.repeatEndTime);
				checkToCheck.setChecked(true);

				// The stored interval selects the matching spinner entry; with no match, position
				// 0 ("5") is used.
				int pos = 0;
				for (int i = 0; i < minuteOptions.length; i++) {
					if (minuteOptions[i].equalsIgnoreCase(settingInfo.repeatInterval)) {
						pos = i;
					}
				}
				intervalSpinner.setSelection(pos);
			} else {
				checkAtText.setText(settingInfo.checkTime);
				checkToCheck.setChecked(false);

			}

			if (settingInfo.autoClockIn.equalsIgnoreCase("1")) {
				checkAutoClockin.setChecked(true);
			}else {
				checkAutoClockin.setChecked(false);
			}

			if (settingInfo.allStaff.equalsIgnoreCase("1")) {
				allStaffCheck.setChecked(true);
			}else {
				allStaffCheck.setChecked(false);
			}

			if (settingInfo.allClocking.equalsIgnoreCase("1")) {
				allClockingCheck.setChecked(true);
				startTimeText.setText(settingInfo.allClockingStartTime);
				endTimeText.setText(settingInfo.allClockingEndTime);

				startTimeText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
				endTimeText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
			}else {
				allClockingCheck.setChecked(false);
				startTimeText.setText(defaultStartTime);
				endTimeText.setText(defaultEndTime);

				startTimeText.setTextColor(context.getResources().getColor(R.color.text_hint));
				endTimeText.setTextColor(context.getResources().getColor(R.color.text_hint));
			}

			// A dateRange of "1" restores the message and both dates as stored and enables the
			// end-date row.
			if (settingInfo.dateRange.equalsIgnoreCase("1")) {
				messageUserCheck.setChecked(true);
				fromDateText.setText(settingInfo.startDate);
				dateText.setText(settingInfo.endDate);

				fromDateText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
				dateText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
				endDateRow.setEnabled(true);
				endDateRow.setAlpha(1f);
				customMessageEdit.setText(settingInfo.customMessage);

			}else {
				messageUserCheck.setChecked(false);
				fromDateText.setText(sendFromText);
				dateText.setText(tillText);

				fromDateText.setTextColor(context.getResources().getColor(R.color.text_hint));
				dateText.setTextColor(context.getResources().getColor(R.color.text_hint));
				customMessageEdit.setText("");
			}

			// When all five options are on, clicking the master (still unticked on this first
			// bind) ticks it, and its click listener then ticks the five.
			if (settingInfo.shortHour.equalsIgnoreCase("1") &&
					settingInfo.lateIn.equalsIgnoreCase("1") &&
					settingInfo.extendedBreak.equalsIgnoreCase("1") &&
					settingInfo.earlyOut.equalsIgnoreCase("1") &&
					settingInfo.absent.equalsIgnoreCase("1")) {
				checkAllDays.performClick();
			}else {
				if (settingInfo.shortHour.equalsIgnoreCase("1")) {
					shortHourCheck.setChecked(true);
				}else {
					shortHourCheck.setChecked(false);
				}

				if (settingInfo.lateIn.equalsIgnoreCase("1")) {
					lateInCheck.setChecked(true);
				}else {
					lateInCheck.setChecked(false);
				}

				if (settingInfo.extendedBreak.equalsIgnoreCase("1")) {
					extendedBreakCheck.setChecked(true);
				}else {
					extendedBreakCheck.setChecked(false);
				}

				if (settingInfo.earlyOut.equalsIgnoreCase("1")) {
					earlyOutCheck.setChecked(true);
				}else {
					earlyOutCheck.setChecked(false);
				}

				if (settingInfo.absent.equalsIgnoreCase("1")) {
					absentCheck.setChecked(true);
				}else {
					absentCheck.setChecked(false);
				}
			}

			// performClick applies both the switch styling and isEnableSelected.
			if (settingInfo.status.equalsIgnoreCase("1")) {
				btnEnableAll.performClick();
			}else {
				btnDisableAll.performClick();
			}

			// a setting for the company user alone hides the per-staff options
			if (selectedUsers2.size() == 1 && prefs.getString("companyuserid", "").equalsIgnoreCase(selectedUsers2.get(0).companyUserId)) {
				extraOptionsLayout.setVisibility(View.GONE);
				extraOptionsLayout.setVisibility(View.GONE);
				headerLayout.setVisibility(View.GONE);
				messageUserCheck.setChecked(false);
				allStaffCheck.setChecked(false);

				notifyUserLayout.setVisibility(View.GONE);
				checkAutoClockin.setChecked(false);
			}

			// Both sections start collapsed.
			attnMonitoringExpandLayout.setVisibility(View.GONE);
			arrowIconOne.setImageResource(R.drawable.icn_arrow_down);
			tardinessSelectionLayout.setVisibility(View.GONE);
			arrowIcon.setImageResource(R.drawable.icn_arrow_down);

			if (isRtl) {
				createdDateTime.setText(settingInfo.createdOn);
			}else {
				createdDateTime.setText(settingInfo.createdOn);
			}

			if (isRtl) {
				updatedDateTime.setText(settingInfo.updatedOn);
			}else {
				updatedDateTime.setText(settingInfo.updatedOn);
			}
			// The form and the activity's save and delete buttons become visible only at this
			// point.
			contentContainer.setVisibility(View.VISIBLE);
			SubContentActivity.btnSave.setVisibility(View.VISIBLE);
			SubContentActivity.btnDelete.setVisibility(View.VISIBLE);
		}
	}


    private static boolean sharedFlag;
    private long yearStartMillis;
    private String messageTitle;
    private boolean isSelectAll = false;
    private String selectedOrganizationId = "";
    /**
     * Target users of the save, taken from selectedUsers2.
     */
    private ArrayList<StaffItem> targetUsers = new ArrayList<>();
    private long nonLeapYearMillis = 31449600000L;
    /**
     * Chooses which list screens are refreshed after a successful save.
     */
    private int sourceTab = 0;
    private int selectionMode = 0;

    /**
     * Builds the save request from the form and the committed selection and posts it. Success
     * refreshes the monitoring lists and closes the activity; failure opens the retry dialog.
     */
    private void saveMonitoringSetting() {
        showLoading(true);
        // the users committed from the list by its select button (refreshSelectionPanel)
        targetUsers = selectedUsers2;
        String strUserList = "";
        String strUserIds = "";
        // The userIds of the target users are joined with commas, for example "12,15".
        if (targetUsers != null && targetUsers.size() > 0) {
            for (int i = 0; i < targetUsers.size(); i++) {
                if (!strUserIds.isEmpty()){
                    strUserIds = strUserIds + ",";
                }
                strUserIds = strUserIds + targetUsers.get(i).userId;
            }
        }
        String strStatusId = "";
        String enableStatus = "0";
        // Repeat on sends ValidateByMethod "1" and the interval taken from the spinner.
        if (checkToCheck.isChecked()) {
            enableStatus = "1";
            // Indexes by spinner position, so minuteOptions must match the spinner's entries in
            // order.
            strStatusId = minuteOptions[intervalSpinner.getSelectedItemPosition()];
        }
        String strAuto = "0";
        if (allStaffCheck.isChecked()) {
            strAuto = "1";
        }
        String checkOn = "1";
        // Organizations become the target (CheckOnType "3") only when no individual user is
        // committed; otherwise CheckOnType stays "1".
        if (hasOrgSelection && strUserIds == "") {
            checkOn = "3";
            strUserList = orgControlIds;
        }
        String strUserReceivePush = "0";
        // Push is set on when the box is ticked, and also when the only target is the logged-in
        // user.
        if ( checkAutoClockin.isChecked() || (targetUsers.size() ==1 && prefs.getString("companyuserid","").equalsIgnoreCase(targetUsers.get(0).companyUserId))){
            strUserReceivePush = "1";
        }
        String strCheckAllClocking = "0";
        if (allClockingCheck.isChecked()) {
            strCheckAllClocking = "1";
        }
        new DateFormat();
        String checkAtTime = "";
        String checkToTime = "";
        boolean is24Hour = prefs.getString("time", "").equals("true");
        // 12-hour texts are sent as "H:mm", so "09:30 PM" becomes "21:30"; 24-hour texts are sent
        // as shown. A text that fails to parse leaves its value empty, and with it every later
        // value in the same try block.
        if (!is24Hour) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("hh:mm a");
                Date parsedDate = format.parse(checkAtText.getText().toString().trim());
                checkAtTime = new SimpleDateFormat("H:mm").format(parsedDate);
                if (checkToCheck.isChecked()) {
                    parsedDate = format.parse(checkToText.getText().toString().trim());
                    checkToTime = new SimpleDateFormat("H:mm").format(parsedDate);
                }
            } catch (ParseException e) {
                e.getMessage();
            }
        } else {
            checkAtTime = checkAtText.getText().toString().trim();
            if (checkToCheck.isChecked()) {
                checkToTime = checkToText.getText().toString().trim();
            }
        }
        String startTime = "";
        String endTime = "";
        if (allClockingCheck.isChecked()) {
            if (!is24Hour) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("hh:mm a");
                    Date parsedStart = format.parse(startTimeText.getText().toString().trim());
                    startTime = new SimpleDateFormat("H:mm").format(parsedStart);
                    Date parsedEnd = format.parse(endTimeText.getText().toString().trim());
                    endTime = new SimpleDateFormat("H:mm").format(parsedEnd);
                } catch (ParseException e) {
                    e.getMessage();
                }
            } else {
                startTime = startTimeText.getText().toString().trim();
                endTime = endTimeText.getText().toString().trim();
            }
        }
        // Dates are read in the pattern chosen by the pref "date" and sent as "yyyy-MM-dd". Under
        // "1", day 7 of month 3 is sent as the year followed by "-03-07".
        String pattern = prefs.getString("date", "0");
        if (pattern.equalsIgnoreCase("0")) {
            pattern = "MM/dd/yyyy";
        }else if (pattern.equalsIgnoreCase("1")){
            pattern = "dd/MM/yyyy";
        }else{
            pattern = "yyyy/MM/dd";
        }
        SimpleDateFormat parser = new SimpleDateFormat(pattern);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String cusMsgFromDate = "";
        String cusMsgToDate = "";

        String customMessage = customMessageEdit.getText().toString().trim();
        try {
            Date msgDate = parser.parse(fromDateText.getText().toString().trim());
            Date msgDate2 = parser.parse(dateText.getText().toString().trim());
            cusMsgFromDate = formatter.format(msgDate);
            cusMsgToDate = formatter.format(msgDate2);
        } catch (ParseException e) {
            // Placeholder texts fail to parse, which leaves both dates empty.
            e.getLocalizedMessage();
        }

        // With the message off, the message and both dates are cleared whatever the texts show.
        String enableCustomMsg = "1";
        if (!messageUserCheck.isChecked()) {
            enableCustomMsg = "0";
            cusMsgFromDate = "";
            cusMsgToDate = "";
            customMessage = "";
        }
        String checkShortHour = "0";
        if (shortHourCheck.isChecked()) {
            checkShortHour = "1";
        }
        String checkLateIn = "0";
        if (lateInCheck.isChecked()) {
            checkLateIn = "1";
        }
        String checkExtendedBreak = "0";
        if (extendedBreakCheck.isChecked()) {
            checkExtendedBreak = "1";
        }
        String checkEarlyOut = "0";
        if (earlyOutCheck.isChecked()) {
            checkEarlyOut = "1";
        }
        String checkAbsent = "0";
        if (absentCheck.isChecked()) {
            checkAbsent = "1";
        }
        String unSelectedUserUIDs = "";
        JSONObject param = new JSONObject();
        try {

            param.put("Username", prefs.getString("username", ""));
            param.put("MD5Password", prefs.getString("password", ""));
            param.put("LateInAutoNo", settingInfo.lateInAutoNo);
            param.put("TardinessAutoNo", settingInfo.tardinessAutoNo);
            param.put("AuditDataNotAutoNo", settingInfo.auditDataNotAutoNo);
            // The description is URL-encoded as UTF-8, so "late in" is sent as "late+in"; an empty
            // description is sent as "Monitoring".
            try {
                if (descriptionEdit.getText().toString().isEmpty()) {
                    param.put("Description", URLEncoder.encode("Monitoring", "UTF-8"));
                } else {
                    param.put("Description", URLEncoder.encode(descriptionEdit.getText().toString().trim(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            param.put("ValidateByMethod", enableStatus);
            // Repeat on sends the check-at time as CheckFromDateTime and leaves CheckAtDateTime
            // empty; repeat off does the reverse.
            if (checkToCheck.isChecked()) {
                param.put("CheckAtDateTime", "");
            } else {
                param.put("CheckAtDateTime", checkAtTime);
            }
            param.put("IntervalMinute", strStatusId);
            if (checkToCheck.isChecked()) {
                param.put("CheckFromDateTime", checkAtTime);
            } else {
                param.put("CheckFromDateTime", "");
            }
            param.put("CheckToDateTime", checkToTime);
            param.put("ReceiverAsUponArrival", strAuto);
            param.put("CheckOnType", checkOn);
            if(isEnableSelected){
                param.put("EnableStatus", "1");
            }else {
                param.put("EnableStatus", "0");
            }
            param.put("UserList", strUserIds);
            param.put("OrganizationList", strUserList);
            param.put("IsCheckOnAll", "0");
            param.put("UserReceivePush",strUserReceivePush);
            param.put("CheckAllClocking", strCheckAllClocking);
            param.put("AllClockingFromTime", startTime);
            param.put("AllClockingToTime", endTime);
            param.put("CheckShortHour", checkShortHour);
            param.put("CheckLateIn", checkLateIn);
            param.put("CheckExtendedBreak", checkExtendedBreak);
            param.put("CheckEarlyOut", checkEarlyOut);
            param.put("CheckAbsent", checkAbsent);
            param.put("CustomizeMessage", customMessage);
            param.put("EnableCustomizeMessage", enableCustomMsg);
            param.put("CustomizeMessageFromDate", cusMsgFromDate);
            param.put("CustomizeMessageToDate", cusMsgToDate);
            // The committed select-all flag is always sent; the committed organization ids go with
            // it only when there are some.
            param.put("IsSelectAll",allUsersShown);
            if (!appliedFilterIds.isEmpty()){
                param.put("OrganizationId", appliedFilterIds);
            }
            // A missing full-hierarchy preference is sent as true.
            param.put("IsFullDivisionRight", prefs.getBoolean("isfullhierarchyright", true));
            param.put("DivisionRight",prefs.getString("orgControl", ""));
            // Committed deselections are sent as their joined userId values.
            if (backupUsers.size()>0){
                for (int i = 0; i < backupUsers.size(); i++) {
                    if (!unSelectedUserUIDs.isEmpty()){
                        unSelectedUserUIDs = unSelectedUserUIDs + ",";
                    }
                    unSelectedUserUIDs = unSelectedUserUIDs + backupUsers.get(i).userId;
                }
                param.put("UnselectedUserUID", unSelectedUserUIDs);
            }
            String Params1 = param.toString();
            apiClient.sendRequest(Params1, "NotificationV2/ClockingMonitoring/SetNewClockingMonitoringSetting", new ServerConnector.ResponseListener() {

                @Override
                public void onResponse(String response) {
                    showLoading(false);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        showLoading(false);
                        if (jsonObject.getBoolean("IsSuccess")) {
                            // Tab 1 refreshes both the notification and clocking lists, tab 0 only
                            // the clocking list. Both refreshes go through static button
                            // references; the clocking list's is gone while its page is destroyed,
                            // and that page reloads when it is made again.
                            if (sourceTab == 0) {
                                if (MonitoringFragment.refreshButton != null) {
                                    MonitoringFragment.refreshButton.performClick();
                                }
                            } else if (sourceTab == 1) {
                                NotificationMonitoringFragment.refreshButton.performClick();
                                if (MonitoringFragment.refreshButton != null) {
                                    MonitoringFragment.refreshButton.performClick();
                                }
                            }
                            activity.closeActivity();
                            //Close sub Activity
                        } else {
                            // IsSuccess false re-enables saving according to the form rules and
                            // offers a retry that repeats the whole save.
                            updateSubmitState();
                            retryFailedRequest(response, "NotificationV2/ClockingMonitoring/SetNewClockingMonitoringSetting", ClockingMonitoringFragment.this::saveMonitoringSetting);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        updateSubmitState();
                        retryFailedRequest(response, "NotificationV2/ClockingMonitoring/SetNewClockingMonitoringSetting", ClockingMonitoringFragment.this::saveMonitoringSetting);
                    }
                }

                @Override
                public void onCancel() {
                    showLoading(false);
                    updateSubmitState();
                }

                @Override
                public void onError(String error) {
                    retryFailedRequest(error, "NotificationV2/ClockingMonitoring/SetNewClockingMonitoringSetting", ClockingMonitoringFragment.this::saveMonitoringSetting);
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Sets the bounds for the start date. The earliest date is the server's current date and time;
     * the latest comes from the start of the device's current year plus the span fields.
     */
    private void initServerTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        try {
            Calendar date = Calendar.getInstance(Locale.getDefault()); // Get current timezone date
            // Parsing only the year gives midnight on 1 January of that year, in the default time
            // zone.
            yearStartMillis = sdf.parse(String.valueOf(date.get(Calendar.YEAR))).getTime();

            String minDate = prefs.getString("currentserverdatetime", "");
            SimpleDateFormat minDateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
            minDateMillis = minDateFormat.parse(minDate).getTime();
            // Years divisible by four are treated as leap years; no century rule is applied.
            if (date.get(Calendar.YEAR) % 4 == 0) {
                // maxDate is 31 December of next year: the length of this year plus the length of
                // next year less one day, where a year divisible by four counts as 366 days.
                maxDateMillis = yearStartMillis + leapYearMillis + nonLeapYearMillis;
            } else if ((date.get(Calendar.YEAR) + 1) % 4 == 0) {
                maxDateMillis = yearStartMillis + yearMillis + yearMillis;
            } else {
                maxDateMillis = yearStartMillis + yearMillis + nonLeapYearMillis;
            }
        } catch (ParseException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Shows or hides the shared loading indicator.
     */
    private void showLoading(boolean isLoading) {
        if (isLoading) {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
        } else {
            loadingIndicator.setVisibility(View.GONE);
            loadingIndicator.hide();
        }
    }

    /**
     * Sets every loaded row to the select-all box's state and binds a new adapter over
     * filteredUser.
     */
    private void setupUserList() {
        for (int i = 0; i < filteredUser.size(); i++){
            filteredUser.get(i).setChecked(selectAllCheckBox.isChecked());
        }
        userAdapter = new UserCheckAdapter(context, filteredUser, isRtl,this);
        userListView.setAdapter(userAdapter);
        userAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the bounds for the end date. The earliest date is the chosen start date, parsed in the
     * pattern from the pref "date"; the latest follows the same rule as initServerTime. If the
     * start text does not parse, both previous bounds stay.
     */
    private void initSelectedDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        try {
            Calendar date = Calendar.getInstance(Locale.getDefault());
            yearStartMillis = sdf.parse(String.valueOf(date.get(Calendar.YEAR))).getTime();
            final String dateStr = fromDateText.getText().toString();
            String pattern = prefs.getString("date", "0");
            if (pattern.equalsIgnoreCase("0")) {
                pattern = "MM/dd/yyyy";
            }else if (pattern.equalsIgnoreCase("1")){
                pattern = "dd/MM/yyyy";
            }else{
                pattern = "yyyy/MM/dd";
            }
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            minDateMillis = format.parse(dateStr).getTime();
            if (date.get(Calendar.YEAR) % 4 == 0) {
                maxDateMillis = yearStartMillis + leapYearMillis + nonLeapYearMillis;
            } else if ((date.get(Calendar.YEAR) + 1) % 4 == 0) {
                maxDateMillis = yearStartMillis + yearMillis + yearMillis;
            } else {
                maxDateMillis = yearStartMillis + yearMillis + nonLeapYearMillis;
            }
        } catch (ParseException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * The order matters: network helpers and labels come first, then the form and selection views,
     * and last the organization request whose responses fill those views.
     */
    private void initialize() {
        apiClient = new ServerConnector(context, getActivity());
        confirmDialog = new ClockingRemarkDialog(getActivity());
        allItems.clear();
        allUsers.clear();
        selectedStaffIds = new ArrayList<>();
        loadingIndicator = (AVLoadingIndicatorView) rootView.findViewById(R.id.avi);
        loadStrings();
        initViews(rootView);
        bindViews(rootView);
        loadOrganizations();
    }

    /**
     * Adds one HTML line to the summary. Lines go into selectedUsersLayout, while
     * selectedUsersContainer carries the collapsed height.
     */
    private void addHtmlLine(String content) {
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        TextView line = new TextView(context);
        line.setLayoutParams(params1);
        line.setText(Html.fromHtml(content));
        if (isRtl) {
            line.setGravity(Gravity.RIGHT);
        } else {
            line.setGravity(Gravity.LEFT);
        }
        selectedUsersLayout.addView(line);
    }

    /**
     * Plain-text variant of addHtmlLine, drawn in the light grey text colour.
     */
    private void addTextLine(String content) {
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        TextView line = new TextView(context);
        line.setLayoutParams(params1);
        line.setText(content);
        line.setTextColor(context.getResources().getColor(R.color.text_grey_light));
        if (isRtl) {
            line.setGravity(Gravity.RIGHT);
        } else {
            line.setGravity(Gravity.LEFT);
        }
        selectedUsersLayout.addView(line);
    }

    /**
     * True once a check-at time is set.
     */
    private boolean hasStartTime() {
        return !checkAtText.getText().toString().isEmpty();
    }

    /**
     * True when the all-clocking range is on and both of its times are picked.
     */
    private boolean isEndTimeChanged() {
        return allClockingCheck.isChecked() && !startTimeText.getText().toString().equalsIgnoreCase(defaultStartTime)
                && !endTimeText.getText().toString().equalsIgnoreCase(defaultEndTime);
    }

    public void onSaveClick() {
        // Disabled before validation so a second tap cannot submit twice. It is re-enabled when
        // the error dialog is confirmed, or when the save fails. The save path otherwise leaves it
        // disabled, since success closes the activity.
        SubContentActivity.optionButton.setEnabled(false);
        SubContentActivity.optionButton.setAlpha(0.5f);
        // Saving needs at least one monitoring option: a check-at time, a complete all-clocking
        // range or a tardiness option. Otherwise an alert is shown.
        if (hasStartTime() || isEndTimeChanged() || hasAnyChecked()) {
            saveMonitoringSetting();
        }else{
            String leftText = languagePrefs.getString("msg_erroreditmonitoring", getResources().getString(R.string.msg_erroreditmonitoring));
            confirmDialog.showMessageDialog(alert, leftText, ClockingRemarkDialog.DEFAULT_ICON,new ClockingRemarkDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    confirmDialog.dismiss();
                    SubContentActivity.optionButton.setEnabled(true);
                    SubContentActivity.optionButton.setAlpha(1.0f);
                }
            });
        }
    }

    /**
     * Starts SubContentActivity with parent "viewmonitoringnotification" and the three AutoNo keys
     * of this setting, with no transition animation.
     */
    public void openViewMonitoring() {
        Intent intent = new Intent(context, SubContentActivity.class);
        intent.putExtra("parent", "viewmonitoringnotification");
        intent.putExtra("LateInAutoNo", settingInfo.lateInAutoNo);
        intent.putExtra("TardinessAutoNo", settingInfo.tardinessAutoNo);
        intent.putExtra("AuditDataNotAutoNo", settingInfo.auditDataNotAutoNo);
        startActivity(intent);
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Records staffItem as deselected when its organization is in filterIds and filterIds shares
     * at least one id with appliedOrgIds. Example: filterIds "3,5" and appliedOrgIds "5,9" give a
     * count of 1, so a user of organization 3 is added.
     */
    public void filterUser(StaffItem staffItem) {
        if (!filterIds.isEmpty()) {
            ArrayList<String> strIdList = new ArrayList<>();
            ArrayList<String> strIdList2 = new ArrayList<>();
            int count = 0;
            String[] temp = filterIds.split(",");
            for (int j = 0; j < temp.length; j++) {
                strIdList.add(temp[j]);
            }
            temp = appliedOrgIds.split(",");
            for (int j = 0; j < temp.length; j++) {
                strIdList2.add(temp[j]);
            }
            for (int i = 0; i < strIdList.size(); i++) {
                for (int j = 0; j < strIdList2.size(); j++) {
                    if (strIdList.get(i).equalsIgnoreCase(strIdList2.get(j))) {
                        count = count + 1;
                    }
                }
            }
            boolean isSameGroup = false;
            if (count == temp.length) {
                isSameGroup = true;
            }

            if (count > 0) {
                if (strIdList.contains(staffItem.organizationId)) {
                    deselectedUsers.add(staffItem);
                }
            }
        }
    }

    /**
     * A ticked user is taken out of the deselected list. The count rises by one when the user is
     * ticked and falls by one when unticked, and the title is then updated.
     */
    public void onUserToggled(StaffItem user) {
        if (user.checked) {
            if (deselectedUsers.size() > 0) {
                for (int i = 0; i < deselectedUsers.size(); i++) {
                    if (deselectedUsers.get(i).userId.equalsIgnoreCase(user.userId)) {
                        deselectedUsers.remove(i);
                    }
                }
            }
        }
        if (user.checked) {
            selectedCount++;
        } else {
            selectedCount--;
        }

        updateSelectedCount();
        String strCount = selectedCount + " Users";
    }

    /**
     * A ticked user whose organization is not in filterIds becomes an individual pick. An unticked
     * user, or one whose organization is already selected, is removed from the picks. With
     * filterIds "3", ticking a user of organization 7 adds them, while a user of organization 3 is
     * not added.
     */
    public void onUserSelected(StaffItem users) {
        ArrayList<String> strIdList = new ArrayList<>();
        String[] temp = filterIds.split(",");
        for (int j = 0; j < temp.length; j++) {
            strIdList.add(temp[j]);
        }

        if (users.checked && !strIdList.contains(users.organizationId)) {
            selectedStaffIds.add(users.userId);
            selectedUsers.add(users);
        } else {
            removeSelected(users.userId);
            // Stops at the first match, so only one entry with that userId is removed.
            for (int i = 0; i < selectedUsers.size(); i++) {
                if (selectedUsers.get(i).userId.equalsIgnoreCase(users.userId)) {
                    selectedUsers.remove(i);
                    break;
                }
            }
        }
        String strUserList = selectedStaffIds.size() + " | " +selectedStaffIds.toString() + " | " + deselectedUsers.size();
    }



    private String summaryPrefix, headerTitleText, defaultHeaderTitle;
    private LinearLayout listPanelLayout;


    private String language;

    private Button resetButton;
    private Context dialogContext;
    private boolean usersLoaded = false, orgsLoaded = false;

    /**
     * Committed select-all flag, saved as IsSelectAll and restored into allSelected by
     * refreshList.
     */
    private boolean allUsersShown = false;

    /**
     * Committed copy of filterIds, saved as OrganizationId.
     */
    private String appliedFilterIds = "";
    /**
     * Read from the "mode" argument.
     */
    private int mode;
    /**
     * Confirm button of the selection view. On the hierarchy tab it clears the list state and
     * commits the tree picks through the hidden select button. On the user-list tab it commits the
     * working list state, rebuilds the summary, clears the list and returns to the form.
     */
    public void refreshSelectionPanel(){

        if(orgContentLayout.getVisibility()==View.VISIBLE){
            allUsersShown=false;
            allSelected=false;
            resetList();
            filterIds="";
            allOrgSelectButton.performClick();

        }else {
            // Committing a list selection drops any organization target.
            selectedUsersLayout.removeAllViewsInLayout();

            isListReset=true;
            hasOrgSelection = false;
            accessibleOrgs.clear();
            isAllSelected = false;
            hierarchyButton.setBackgroundResource(R.drawable.btn_left_notselected);
            hierarchyButton.setTextColor(context.getResources().getColor(R.color.text_light));

            userListButton.setBackgroundResource(R.drawable.btn_right_pressed);
            userListButton.setTextColor(Color.parseColor("#1e78aa"));
            orgControlIds = "";
            groupNames.clear();
            appliedFilterIds = filterIds;
            String[] parts = appliedFilterIds.split(",");

            String[] yys = selectedIds.split(",");

            // Every user is selected: show a single "all" label instead of the names
            if (allSelected == true && deselectedUsers.size() == 0 && parts.length == yys.length) {
                allUsersShown=true;

                LinearLayout.LayoutParams tParamsC2G = new LinearLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);

                TextView selectedUserText = new TextView(context);
                selectedUserText.setLayoutParams(tParamsC2G);
                selectedUserText.setText(allLabel);
                selectedUserText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                if (isRtl) {
                    selectedUserText.setGravity(Gravity.RIGHT);
                } else {
                    selectedUserText.setGravity(Gravity.LEFT);
                }
                selectedUsersLayout.addView(selectedUserText);

                LinearLayout.LayoutParams layoutParamsP2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParamsP2.setMargins(dpToPx(20), dpToPx(0), dpToPx(20), dpToPx(0));
                selectedUsersContainer.setLayoutParams(layoutParamsP2);

                expandArrow.setVisibility(View.GONE);

                selectedUsersLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                contentScroll.setVisibility(View.VISIBLE);
                // The "all" view uses totalcount2 rather than a list size, so the label is only as
                // current as that count.
                selectedUsersTitleText.setText(listTitle + " (" + totalcount2 + ")");
                selectedUsersTitleText.setAllCaps(true);

            } else {
                // Copies, not the working lists themselves, become the committed state, so the
                // resetList call below leaves them intact.
                allUsersShown=allSelected;
                selectedUsers2 = new ArrayList<StaffItem>();
                backupUsers = new ArrayList<StaffItem>();
                for (int l = 0; l < selectedUsers.size(); l++) {
                    selectedUsers2.add(selectedUsers.get(l));
                }

                for (int l = 0; l < deselectedUsers.size(); l++) {
                    backupUsers.add(deselectedUsers.get(l));
                }

                // Whole or organization-based selections are summarised from the server, and a
                // purely individual pick is summarised from memory. With nothing picked, the
                // request is sent with empty ids.
                if (allSelected == true) {
                    loadUsersForOrganizations(filterIds);
                } else {
                    if (selectedUsers2.size() == 0) {
                        loadUsersForOrganizations(filterIds);
                    } else {
                        if (!filterIds.isEmpty()) {
                            loadUsersForOrganizations(filterIds);
                        } else {
                            Collections.sort(selectedUsers2, new Comparator<StaffItem>() {
                                @Override
                                public int compare(StaffItem lhs, StaffItem rhs) {
                                    return lhs.name.toLowerCase().compareTo(rhs.name.toLowerCase());
                                }
                            });

                            selectedUsersTitleText.setText(listTitle + " (" + selectedUsers2.size() + ")");
                            selectedUsersTitleText.setAllCaps(true);

                            for (int j = 0; j < selectedUsers2.size(); j++) {

                                addTextLine(selectedUsers2.get(j).name);

                            }

                            if (selectedUsers2.size() > 3) {
                                LinearLayout.LayoutParams layoutParamsP2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, dpToPx(60));
                                layoutParamsP2.setMargins(dpToPx(20), dpToPx(0), dpToPx(20), dpToPx(0));
                                selectedUsersContainer.setLayoutParams(layoutParamsP2);
                                expandArrow.setImageResource(R.drawable.icn_arrow_down);
                                expandArrow.setVisibility(View.VISIBLE);
                            } else {
                                LinearLayout.LayoutParams layoutParamsP2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                layoutParamsP2.setMargins(dpToPx(20), dpToPx(0), dpToPx(20), dpToPx(0));
                                selectedUsersContainer.setLayoutParams(layoutParamsP2);
                                expandArrow.setVisibility(View.GONE);
                            }

                        }
                    }
                }

                contentLayout.setVisibility(View.GONE);
                contentScroll.setVisibility(View.VISIBLE);
                selectedUsersLayout.setVisibility(View.VISIBLE);
            }

            // The working list state is cleared after the commit; refreshList rebuilds it from the
            // committed copies.
            resetList();

            allSelected = false;

            SubContentActivity.titleView.setText(editMonitoring);

            SubContentActivity.titleView.setText(editMonitoring);

        }
        SubContentActivity.backButtonImage.setImageResource(R.drawable.ic_exit);
        SubContentActivity.rightActionView.setVisibility(View.VISIBLE);
        SubContentActivity.secondaryActionView.setVisibility(View.VISIBLE);
        // The per-staff options are shown again, whichever tab committed.
        headerLayout.setVisibility(View.VISIBLE);
        extraOptionsLayout.setVisibility(View.VISIBLE);
        notifyUserLayout.setVisibility(View.VISIBLE);
        updateSubmitState();

    }
    /**
     * Checkbox tap inside a row, delivered by UserCheckAdapter. The same steps as a row tap
     * follow, except that filterUser runs for any toggle of an item whose isExisting is false.
     */
    @Override
    public void onCheckClick(View view) {

        CheckBox cb = (CheckBox) view;
        StaffItem staffItem = (StaffItem) cb.getTag();
        staffItem.setChecked(cb.isChecked());
        if (staffItem.isExisting == false) {
            filterUser(staffItem);
        }
        onUserToggled(staffItem);
        selectAllCheckBox.setChecked(false);
        onUserSelected(staffItem);
        updateSaveButtonState();

    }

    /**
     * Back steps out one level. The organization-structure page returns to the list, the list
     * returns to the form and discards uncommitted changes, and the form either asks whether to
     * save or closes.
     */
    public void handleBackPressed() {
        if (mainLayout.getVisibility() == View.VISIBLE) {
            mainLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else if (contentLayout.getVisibility() == View.VISIBLE) {
            SubContentActivity.backButtonImage.setImageResource(R.drawable.ic_exit);
            contentLayout.setVisibility(View.GONE);
            contentScroll.setVisibility(View.VISIBLE);
            SubContentActivity.titleView.setText(editMonitoring);
            updateSubmitState();
            SubContentActivity.rightActionView.setVisibility(View.VISIBLE);
            SubContentActivity.secondaryActionView.setVisibility(View.VISIBLE);
            resetList();
        } else {
            // The leave dialog appears only when the form could be saved. Its positive choice
            // saves, and the activity closes after a successful save.
            if ((hasStartTime() || isEndTimeChanged() || hasAnyChecked()) && isTimeRangeValid() && isRangeValid() && isFormValid() && hasSelection()) {
                String msg = languagePrefs.getString("msg_confirmleavepage", getResources().getString(R.string.msg_confirmleavepage));
                confirmDialog.showLeavePageDialog(alert, msg, ClockingRemarkDialog.DEFAULT_ICON, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        confirmDialog.dismiss();
                        saveMonitoringSetting();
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
    }

    /**
     * The confirm button of the selection view is enabled only when there is an individual pick or
     * an organization selection.
     */
    public void updateSaveButtonState() {
        if (selectedUsers.size() > 0 || !filterIds.isEmpty()) {
            actionButton.setEnabled(true);
            actionButton.setAlpha(1.0f);
        } else {
            actionButton.setEnabled(false);
            actionButton.setAlpha(0.5f);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context backs the form's views and resources, while dialogs use the
        // activity.
        context = getActivity().getApplicationContext();
        prefs = context.getSharedPreferences("MobileTimeTec", 0);
        languagePrefs = context.getSharedPreferences("MobileTimetec_Language", 0);

        language = prefs.getString("language", "en");

        // Arabic and Farsi select the right-to-left layout and right gravity throughout.
        if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
            isRtl = true;
        } else
            isRtl = false;

        if (isRtl) {
            rootView = inflater.inflate(R.layout.activity_editmonitoring_ar, container, false);
        } else {
            rootView = inflater.inflate(R.layout.activity_editmonitoring, container, false);
        }


        // The fragment must be created with arguments holding "monitoringinfo" and "mode".
        settingInfo = (NotificationClockinSettingInfo) getArguments().getSerializable("monitoringinfo");
        mode = getArguments().getInt("mode");
        activity = (SubContentActivity) getActivity();
        // initialize runs after settingInfo is set, because loadOrganizations reads its view type.
        initialize();

        SubContentActivity.backButtonImage.setImageResource(R.drawable.ic_exit);

        return rootView;
    }

    /**
     * Builds the Only me / Others chooser shown from the form's target row.
     */
    class SelectUserDialogHelper {
        /**
         * Also replaces confirmDialog with one on the given context, so later retry and message
         * dialogs use that context.
         */
        public SelectUserDialogHelper(Context context) {
            dialogContext = context;
            confirmDialog = new ClockingRemarkDialog(dialogContext);
        }

        public void showSelectUserDialog() {
            final Dialog dialog = new Dialog(dialogContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_notification_setting_selectuser);

            ImageView fl_btn_close = (ImageView) dialog.findViewById(R.id.iv_selectuser_close);
            fl_btn_close.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            ImageView onlyMe_user_image = (ImageView) dialog.findViewById(R.id.iv_onlyme);

            if (prefs.getString("gender", "").equalsIgnoreCase("female")) {
                onlyMe_user_image.setImageDrawable(getResources().getDrawable(R.drawable.icn_ns_onlyme_female));
            } else {
                onlyMe_user_image.setImageDrawable(getResources().getDrawable(R.drawable.icn_ns_onlyme));
            }

            TextView tv = (TextView) dialog.findViewById(R.id.tv_onlyme);
            tv.setText(onlyMeText);

            TextView tv_other = (TextView) dialog.findViewById(R.id.tv_others);
            // Capitalises the first letter of the "others" label.
            tv_other.setText(languagePrefs.getString("others", dialogContext.getResources().getString(R.string.others)).substring(0, 1).toUpperCase() + languagePrefs.getString("others", dialogContext.getResources().getString(R.string.others)).substring(1));

            LinearLayout onlyMe = (LinearLayout) dialog.findViewById(R.id.v_onlyme);
            LinearLayout otherUsers = (LinearLayout) dialog.findViewById(R.id.v_others);

            // Only me commits the logged-in user as the single target, clears the organization and
            // list state and hides the per-staff options.
            onlyMe.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedUsers2.clear();
                    backupUsers.clear();
                    allUsersShown = false;
                    appliedFilterIds = "";
                    resetList();
                    isListReset = false;

                    hasOrgSelection = true;
                    accessibleOrgs.clear();
                    isAllSelected = false;
                    hierarchyButton.setBackgroundResource(R.drawable.btn_left_pressed);

                    hierarchyButton.setTextColor(Color.parseColor("#1e78aa"));

                    userListButton.setBackgroundResource(R.drawable.btn_right_notselected);
                    userListButton.setTextColor(dialogContext.getResources().getColor(R.color.text_light));
                    orgControlIds = "";
                    groupNames.clear();
                    // The item carries the user's ids and name from preferences, so the own-user
                    // checks in bindSettings and saveMonitoringSetting match it.
                    StaffItem staffItem = new StaffItem();
                    staffItem.companyUserId = prefs.getString("companyuserid", "");
                    staffItem.orgId = prefs.getString("orgid", "");
                    staffItem.name = prefs.getString("fullname", "");
                    staffItem.userId = prefs.getString("userid", "");

                    selectedUsers2.add(staffItem);

                    selectedUsersLayout.removeAllViewsInLayout();

                    LinearLayout.LayoutParams tParamsC2G = new LinearLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);

                    TextView selectedUserText = new TextView(context);
                    selectedUserText.setLayoutParams(tParamsC2G);
                    selectedUserText.setText(onlyMeText);
                    selectedUserText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                    if (isRtl) {
                        selectedUserText.setGravity(Gravity.RIGHT);
                    } else {
                        selectedUserText.setGravity(Gravity.LEFT);
                    }
                    selectedUsersLayout.addView(selectedUserText);
                    selectedUsersLayout.setVisibility(View.VISIBLE);

                    LinearLayout.LayoutParams layoutParamsP2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParamsP2.setMargins(dpToPx(20), dpToPx(0), dpToPx(20), dpToPx(0));
                    selectedUsersContainer.setLayoutParams(layoutParamsP2);
                    expandArrow.setVisibility(View.GONE);

                    selectedUsersTitleText.setText(listTitle + " (1)");

                    updateSubmitState();

                    headerLayout.setVisibility(View.GONE);
                    extraOptionsLayout.setVisibility(View.GONE);
                    messageUserCheck.setChecked(false);
                    allStaffCheck.setChecked(false);
                    notifyUserLayout.setVisibility(View.GONE);
                    checkAutoClockin.setChecked(false);

                    dialog.dismiss();
                }
            });

            // Others opens the selection view through refreshList.
            otherUsers.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshList();
                    dialog.dismiss();
                }
            });

            dialog.show();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
