package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapter.UserCheckAdapter;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.FiveFieldEntry;
import com.pelvedor.timetecandroid.object.NotificationClockinSettingInfo;
import com.pelvedor.timetecandroid.object.StaffItem;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

public class ClockingMonitoringFragment extends Fragment implements UserCheckAdapter.OnCheckListener {

    private static SharedPreferences languagePrefs;
    private static boolean sharedFlag;

    private String headerTitle;
    private LinearLayout headerLayout;
    private ServerConnector apiClient;
    private String[] intervalValues;
    private SharedPreferences prefs;
    private AVLoadingIndicatorView loadingIndicator;
    private LinearLayout containerLayout;
    public CheckBox selectAllCheckBox;
    private NotificationClockinSettingInfo settingInfo;
    private TextView headerText;
    private LinearLayout attnMonitoringExpandLayout;
    private TextView checkAtText;
    private ListView userListView;
    private TextView checkToText;
    private SearchView searchView;
    private Button submitButton;
    private long yearStartMillis;
    private TextView startTimeText;
    private long minDateMillis;
    private TextView endTimeText;
    private long maxDateMillis;
    private TextView fromDateText;
    private ClockingRemarkDialog confirmDialog;
    private TextView dateText;
    private View rootView;
    private Context context;
    private SubContentActivity activity;
    private String defaultStartTime;
    private String defaultEndTime;
    private TextView summaryText;
    private String defaultStartDate;
    private LinearLayout messageLayout;
    private String dialogTitle;
    private String createdOn;
    private LinearLayout buttonBarLayout;
    private ImageView arrowIcon;
    private Spinner intervalSpinner;
    private EditText descriptionEdit;
    private EditText customMessageEdit;
    private CheckBox checkAutoClockin;
    private CheckBox intervalCheck;
    private CheckBox uponArrivalCheck;
    private String earlyOut;
    private CheckBox allClockingCheck;
    private String defaultBreakStart;
    private CheckBox customMessageCheck;
    private CheckBox shortHourCheck;
    private String alert;
    private CheckBox lateInCheck;
    private String searchKeyword;
    private CheckBox extendedBreakCheck;
    private String messageTitle;
    private CheckBox earlyOutCheck;
    private CheckBox absentCheck;

    private boolean isRtl = false;
    private ArrayList<FiveFieldEntry> allUsers = new ArrayList<>();
    private ArrayList<String> selectedNames = new ArrayList<>();
    private String appliedOrgIds = "";
    private ArrayList<StaffItem> allItems = new ArrayList<>();
    private ArrayList<StaffItem> displayedUsers = new ArrayList<>();
    private UserCheckAdapter userAdapter = null;
    private List<String> selectedStaffIds = new ArrayList<>();
    private boolean isSelectAll = false;
    private String filterIds = "";
    private String selectedOrganizationId = "";
    private ArrayList<StaffItem> deselectedUsers = new ArrayList<>();
    private int selectedCount = 0;
    private ArrayList<StaffItem> selectedUsers = new ArrayList<>();
    private ArrayList<StaffItem> targetUsers = new ArrayList<>();
    private ArrayList<StaffItem> backupUsers = new ArrayList<>();
    private String orgControlIds = "";
    private boolean hasOrgSelection = false;
    private long yearMillis = 31536000000L;
    private long leapYearMillis = 31622400000L;
    private long nonLeapYearMillis = 31449600000L;
    private boolean isEnableSelected = false;
    private int sourceTab = 0;
    private int selectionMode = 0;

    private void saveMonitoringSetting() {
        showLoading(true);
        String strUserList = "";
        String strUserIds = "";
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
        if (intervalCheck.isChecked()) {
            enableStatus = "1";
            // Indexes by spinner position, so intervalValues must match the spinner's entries in
            // order.
            strStatusId = intervalValues[intervalSpinner.getSelectedItemPosition()];
        }
        String strAuto = "0";
        if (uponArrivalCheck.isChecked()) {
            strAuto = "1";
        }
        String checkOn = "1";
        // Organization mode sends CheckOnType "3" with the organization ids in place of a user
        // list.
        if (hasOrgSelection && strUserIds == "") {
            checkOn = "3";
            strUserList = orgControlIds;
        }
        String strUserReceivePush = "0";
        // Push is also forced on when the only target is the logged-in company user, even if auto
        // clock-in is unchecked.
        if ( checkAutoClockin.isChecked() || (targetUsers.size() ==1 && targetUsers.get(0).userId.equalsIgnoreCase(prefs.getString("companyuserid","")))){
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
        if (!is24Hour) {
            try {
                // Converts 12-hour display text into the "H:mm" the server gets, e.g. "02:30 PM"
                // becomes "14:30". If parsing fails, the time stays empty and the request is still
                // sent.
                SimpleDateFormat format = new SimpleDateFormat("hh:mm a");
                Date parsedDate = format.parse(checkAtText.getText().toString().trim());
                checkAtTime = new SimpleDateFormat("H:mm").format(parsedDate);
                if (intervalCheck.isChecked()) {
                    parsedDate = format.parse(checkToText.getText().toString().trim());
                    checkToTime = new SimpleDateFormat("H:mm").format(parsedDate);
                }
            } catch (ParseException e) {
                e.getMessage();
            }
        } else {
            checkAtTime = checkAtText.getText().toString().trim();
            if (intervalCheck.isChecked()) {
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
        // The "date" preference holds "0" for MM/dd/yyyy, "1" for dd/MM/yyyy and anything else for
        // yyyy/MM/dd. Output is always yyyy-MM-dd.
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
        // Both dates are parsed before either is formatted. If either parse fails, both stay
        // empty, never just one.
        try {
            Date msgDate = parser.parse(fromDateText.getText().toString().trim());
            Date msgDate2 = parser.parse(dateText.getText().toString().trim());
            cusMsgFromDate = formatter.format(msgDate);
            cusMsgToDate = formatter.format(msgDate2);
        } catch (ParseException e) {
            e.getLocalizedMessage();
        }

        String enableCustomMsg = "1";
        // The dates are parsed first and then cleared here, so a disabled custom message always
        // sends empty dates and text.
        if (!customMessageCheck.isChecked()) {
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
            try {
                // An empty description becomes "Monitoring". The text is URL-encoded before it
                // goes into the JSON.
                if (descriptionEdit.getText().toString().isEmpty()) {
                    param.put("Description", URLEncoder.encode("Monitoring", "UTF-8"));
                } else {
                    param.put("Description", URLEncoder.encode(descriptionEdit.getText().toString().trim(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            param.put("ValidateByMethod", enableStatus);
            // In interval mode the first time goes out as CheckFromDateTime and CheckAtDateTime is
            // empty. Otherwise it is the reverse. Exactly one of the two carries the time.
            if (intervalCheck.isChecked()) {
                param.put("CheckAtDateTime", "");
            } else {
                param.put("CheckAtDateTime", checkAtTime);
            }
            param.put("IntervalMinute", strStatusId);
            if (intervalCheck.isChecked()) {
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
            // Sent as a JSON boolean, unlike the "0"/"1" strings used for the other flags.
            param.put("IsSelectAll",isSelectAll);
            // The OrganizationId key is left out entirely when no organization is selected.
            if (!selectedOrganizationId.isEmpty()){
                param.put("OrganizationId", selectedOrganizationId);
            }
            param.put("IsFullDivisionRight", prefs.getBoolean("isfullhierarchyright", true));
            param.put("DivisionRight",prefs.getString("orgControl", ""));
            // UnselectedUserUID is only added when there are unselected users, so otherwise the
            // key is absent rather than empty.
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
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        showLoading(false);
                        // Only a successful response refreshes lists and closes the screen. On
                        // failure the screen stays open with loading hidden.
                        if (jsonObject.getBoolean("IsSuccess")) {
                            // Tab 1 refreshes both the notification and clocking lists, tab 0 only
                            // the clocking list. Both refreshes go through static button
                            // references.
                            if (sourceTab == 0) {
                                ClockingTabFragment.refreshButton.performClick();
                            } else if (sourceTab == 1) {
                                NotificationMonitoringFragment.refreshButton.performClick();
                                ClockingTabFragment.refreshButton.performClick();
                            }
                            activity.closeActivity();
                            //Close sub Activity
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                    showLoading(false);
                }

                @Override
                public void onError(String error) {
                    // The loading indicator is not hidden here, so its state is left to the retry
                    // handling.
                    retryFailedRequest(error, "NotificationV2/ClockingMonitoring/SetNewClockingMonitoringSetting");
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    private void initServerTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        try {
            Calendar date = Calendar.getInstance(Locale.getDefault()); // Get current timezone date
            // Parsing the bare year with "yyyy" gives midnight on the first of that year, in the
            // default time zone.
            yearStartMillis = sdf.parse(String.valueOf(date.get(Calendar.YEAR))).getTime();

            String minDate = prefs.getString("currentserverdatetime", "");
            SimpleDateFormat minDateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
            // The server time uses "kk", which counts hours 1 to 24, so "24:00:00" is midnight. If
            // the parse fails, the max date is left unchanged.
            minDateMillis = minDateFormat.parse(minDate).getTime();
            if (date.get(Calendar.YEAR) % 4 == 0) {
                // Adds 366 days plus 365 days to midnight on the first of the current year when
                // the year divides by four, and 365 days plus 364 days otherwise. Only
                // divisibility by four picks the branch.
                maxDateMillis = yearStartMillis + leapYearMillis + yearMillis;
            } else {
                maxDateMillis = yearStartMillis + yearMillis + nonLeapYearMillis;
            }
        } catch (ParseException e) {
            e.getLocalizedMessage();
        }
    }

    private void showLoading(boolean isLoading) {
        if (isLoading) {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
        } else {
            loadingIndicator.setVisibility(View.GONE);
            loadingIndicator.hide();
        }
    }

    private void setupUserList() {
        // Copies the select-all state onto every displayed user, replacing any individual checks,
        // before the adapter is rebuilt.
        for (int i = 0; i < displayedUsers.size(); i++){
            displayedUsers.get(i).setChecked(selectAllCheckBox.isChecked());
        }
        userAdapter = new UserCheckAdapter(context, displayedUsers, isRtl,this);
        userListView.setAdapter(userAdapter);
        userAdapter.notifyDataSetChanged();
    }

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
            // The lower bound comes from the from-date field, read in the user's date pattern. If
            // it cannot be parsed, both bounds keep their earlier values.
            minDateMillis = format.parse(dateStr).getTime();
            if (date.get(Calendar.YEAR) % 4 == 0) {
                maxDateMillis = yearStartMillis + leapYearMillis + yearMillis;
            } else {
                maxDateMillis = yearStartMillis + yearMillis + nonLeapYearMillis;
            }
        } catch (ParseException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Views must be bound before loadOrganizations, and the loading indicator must be found before
     * any request shows it.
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
     * Renders content as HTML. addTextLine shows plain grey text. Both align right in RTL and left
     * otherwise.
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
        messageLayout.addView(line);
    }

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
        messageLayout.addView(line);
    }

    private boolean hasStartTime() {
        return !checkAtText.getText().toString().isEmpty();
    }

    private boolean isEndTimeChanged() {
        // Counts as changed only when all-clocking is on and both times differ from their
        // defaults. Changing just one time does not count.
        return allClockingCheck.isChecked() && !startTimeText.getText().toString().equalsIgnoreCase(defaultStartTime)
                && !endTimeText.getText().toString().equalsIgnoreCase(defaultEndTime);
    }

    public void onSaveClick() {
        // Disabled before validation so a second tap cannot submit twice. It is re-enabled only
        // when the error dialog is confirmed. The save path leaves it disabled, since success
        // closes the activity.
        SubContentActivity.optionButton.setEnabled(false);
        SubContentActivity.optionButton.setAlpha(0.5f);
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
     * Passes the same three auto numbers that the save request sends, so the view screen opens the
     * same setting.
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

    public void filterUser(StaffItem staffItem) {
        if (!filterIds.isEmpty()) {
            ArrayList<String> strIdList = new ArrayList<>();
            ArrayList<String> strIdList2 = new ArrayList<>();
            int count = 0;
            // A non-empty filterIds is split on commas and compared to appliedOrgIds. The item is
            // queued as deselected only if at least one id matches and its organization is among
            // the filter ids.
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

    @Override
    public void onUserToggled(StaffItem user) {
        // Checking a user takes it off the deselected list, so it is not reported as unselected.
        if (user.isChecked) {
            if (deselectedUsers.size() > 0) {
                for (int i = 0; i < deselectedUsers.size(); i++) {
                    if (deselectedUsers.get(i).staffId.equalsIgnoreCase(user.staffId)) {
                        deselectedUsers.remove(i);
                    }
                }
            }
        }
        // Each toggle moves the count by one, so it stays right only if every check and uncheck
        // arrives here exactly once.
        if (user.isChecked) {
            selectedCount++;
        } else {
            selectedCount--;
        }

        updateSelectedCount();
        String strCount = selectedCount + " Users";
    }

    @Override
    public void onUserSelected(StaffItem users) {
        ArrayList<String> strIdList = new ArrayList<>();
        // Splitting an empty filterIds gives one empty id. In that case only users whose
        // organizationId is empty are treated as filtered.
        String[] temp = filterIds.split(",");
        for (int j = 0; j < temp.length; j++) {
            strIdList.add(temp[j]);
        }

        // A checked user is recorded as selected only if its organization is not filtered. Every
        // other case removes the user from both selection lists.
        if (users.isChecked && !strIdList.contains(users.organizationId)) {
            selectedStaffIds.add(users.staffId);
            selectedUsers.add(users);
        } else {
            removeSelected(users.staffId);
            // Stops at the first match, so only one entry with that staffId is removed.
            for (int i = 0; i < selectedUsers.size(); i++) {
                if (selectedUsers.get(i).staffId.equalsIgnoreCase(users.staffId)) {
                    selectedUsers.remove(i);
                    break;
                }
            }
        }
        String strUserList = selectedStaffIds.size() + " | " +selectedStaffIds.toString() + " | " + deselectedUsers.size();
    }
}
