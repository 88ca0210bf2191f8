/*
 * Loads one user's attendance for a date range from the server and shows it as an expandable list
 * of days, with the user's photo, division and a search box. The fragment is built by newInstance
 * with a serialized TaskRecord, which onCreate reads back; onCreateView then calls initHelpers,
 * bindViews and loadAttendance in that order. loadAttendance sends a JSON request, turns each
 * returned day into an EmployeeReport, keeps the approved days up to the server's current date,
 * and binds them to an AttendanceListAdapter. filterRecords later rebuilds the adapter from a
 * filtered copy of the same list. The TaskRecord is shared state: its fields feed the request, and
 * the response writes the user's id, division and photo URL back into it.
 */
package com.pelvedor.timetecandroid.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.adapter.AttendanceListAdapter;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.AttendanceDetail;
import com.pelvedor.timetecandroid.object.EmployeeReport;
import com.pelvedor.timetecandroid.object.ImageLoader3;
import com.pelvedor.timetecandroid.object.JobCostEntry2;
import com.pelvedor.timetecandroid.object.TaskRecord;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a single user's attendance, driven by the TaskRecord passed in its arguments and by
 * the "MobileTimeTec" preferences (credentials, date format, current server date).
 */
public class AttendanceUserFragment extends Fragment {

    private Context appContext;
    private ServerConnector apiClient;
    private SharedPreferences appPrefs;
    private SharedPreferences languagePrefs;
    private LocalizedDateFormatter dateFormatter;

    /**
     * Holds both the request parameters and the user details copied back from the response. It is
     * null if the fragment was created without arguments, and bindViews and loadAttendance would
     * then fail on first use.
     */
    private TaskRecord attendanceData;

    private TextView benchmarkView, departmentView, clockingHistoryView, payrollCycleView,
                     userNameView, noResultText, noListingView;
    private AVLoadingIndicatorView loadingIndicator;
    private View rootView;
    private ExpandableListView attendanceList;
    private LinearLayout emptyListLayout, userLayout, clockingHistoryLayout,
                         divisionLayout, noResultLayout;
    private SearchView searchView;
    private ProgressBar photoProgress;
    private ImageView userPhotoView;

    /**
     * Full list of days kept after the date and approval checks. Filtering never changes it, so
     * each search starts again from every loaded day.
     */
    private ArrayList<EmployeeReport> attendanceRecords = new ArrayList<>();
    /**
     * Scratch list reused for every day's job cost rows. It is cleared before each day is parsed,
     * so each serialized snapshot holds only that day's rows.
     */
    private ArrayList<JobCostEntry2> jobCostRecords = new ArrayList<>();

    /**
     * Replaced whenever the list is loaded or filtered. The group-expand listener calls it, so it
     * must be set before any group is expanded.
     */
    private AttendanceListAdapter attendanceAdapter = null;

    /**
     * Index of the group that is currently open. It starts at -1, meaning no group has been
     * expanded yet, and lets the expand listener keep only one group open at a time.
     */
    private int expandedGroupIndex = -1;

    /**
     * Factory that stores the data under the "attendanceData" key, which onCreate reads back.
     * Creating the fragment any other way leaves attendanceData null.
     */
    public static AttendanceUserFragment newInstance(Serializable data) {
        AttendanceUserFragment fragment = new AttendanceUserFragment();
        Bundle args = new Bundle();
        args.putSerializable("attendanceData", data);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows only the days whose three remark texts contain the query, ignoring case. For example,
     * "mon" matches a day whose RemarkOne reads "Monday". An empty query matches every day,
     * because contains("") is always true, and this is how closing the search view restores the
     * full list.
     */
    private void filterRecords(String query) {

        ArrayList<EmployeeReport> filtered = new ArrayList<>();

        for (int i = 0; i < attendanceRecords.size(); ++i) {
            EmployeeReport obj = attendanceRecords.get(i);
            // The query is lower-cased for each of the three remarks. A null remark would throw
            // here, so the parser must always fill all three for a record that reaches this list.
            boolean matches = obj.getRemarkOne().toLowerCase().contains(query.toLowerCase())
                    || obj.getRemarkTwo().toLowerCase().contains(query.toLowerCase())
                    || obj.getRemarkThree().toLowerCase().contains(query.toLowerCase());

            if (matches) {
                filtered.add(obj);
            }
        }

        // A new adapter is built over the filtered copy instead of changing attendanceRecords in
        // place, so the loaded data stays whole for the next search.
        attendanceAdapter = new AttendanceListAdapter(appContext, filtered, false, false, false, false);
        attendanceList.setAdapter(attendanceAdapter);
        attendanceAdapter.notifyDataSetChanged();

        // The empty-list state from loading takes precedence: when no days were loaded, the
        // no-result layout is left alone so the two messages never show together.
        if (emptyListLayout.getVisibility() != View.VISIBLE) {
            if (filtered.size() == 0) {
                noResultLayout.setVisibility(View.VISIBLE);
                attendanceList.setVisibility(View.GONE);
            } else {
                noResultLayout.setVisibility(View.GONE);
                attendanceList.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Changes both the view visibility and the indicator's own show or hide animation, so the two
     * stay in step.
     */
    private void setLoading(boolean v) {
        if (v) {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
        } else {
            loadingIndicator.setVisibility(View.GONE);
            loadingIndicator.hide();
        }
    }

    /**
     * Sends the user id and date range to AttendanceV2/GetUserAttendance and fills the screen from
     * the reply. The response must be an array whose element 0 holds day-type labels and whose
     * element 1 is the list of days. All view updates happen in the callbacks, and every path
     * through them ends in setLoading(false).
     */
    public void loadAttendance() {

        setLoading(true);

        JSONObject payload = new JSONObject();
        try {
            // The stored username and password are sent with each request. Missing preferences
            // fall back to empty strings rather than stopping the call.
            payload.put("Username", appPrefs.getString("username", ""));
            payload.put("MD5Password", appPrefs.getString("password", ""));
            payload.put("UserId", attendanceData.getEndTime());
            payload.put("DateFrom", attendanceData.getStatus());
            payload.put("DateTo", attendanceData.getReason());

            String body = payload.toString();
            String path = "AttendanceV2/GetUserAttendance";
            // The callback's three paths are onResponse for a reply, onError for a failure (shown
            // as a timeout toast), and onCancel, which only hides the loader.
            apiClient.sendRequest(body, path, new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {

                    try {
                        // Both lists are replaced with new instances, not cleared, so records from
                        // a previous load are dropped. The list used by any earlier adapter is
                        // left untouched.
                        JSONArray root = new JSONArray(response);
                        attendanceRecords = new ArrayList<>();
                        jobCostRecords = new ArrayList<>();

                        // The four day-type labels in the first element are saved to preferences
                        // for use elsewhere. getString throws if any of them is missing, which
                        // aborts the whole parse.
                        JSONObject val = root.getJSONObject(0);
                        String punchType = val.getString("Workday");
                        appPrefs.edit().putString("company_workday", punchType).apply();

                        punchType = val.getString("Restday");
                        appPrefs.edit().putString("company_restday", punchType).apply();

                        punchType = val.getString("Holiday");
                        appPrefs.edit().putString("company_holiday", punchType).apply();

                        punchType = val.getString("Offday");
                        appPrefs.edit().putString("company_offday", punchType).apply();

                        // Each element of the day array becomes one EmployeeReport. Only days that
                        // pass the approval and date checks below are added to attendanceRecords.
                        for (int d = 0; d < root.getJSONArray(1).length(); d++) {

                            EmployeeReport record = new EmployeeReport();
                            JSONObject entry = root.getJSONArray(1).getJSONObject(d);

                            // RemarkOne gets the day name and RemarkTwo the slash-formatted date,
                            // both parsed from the "Date" field as yyyy-MM-dd. RemarkTwo is parsed
                            // again later to compare against the server date.
                            record.setRemarkOne( dateFormatter.getDayName(entry.getString("Date"), "yyyy-MM-dd", true) );

                            record.setRemarkTwo( dateFormatter.getSlashDate(entry.getString("Date"), "yyyy-MM-dd", false) );

                            // isNotEmpty is stored as the record's approved flag. A false value
                            // skips all detail parsing and also keeps the day out of the list,
                            // because the date check needs getApproved() to be true.
                            boolean isNotEmpty = entry.getBoolean("isNotEmpty");
                            record.setApproved(isNotEmpty);
                            if (isNotEmpty) {

                                //GET LEAVE APPS STATUS
                                if (entry.has("LeaveApplications")) {

                                    // Builds one AttendanceDetail per leave application: the label
                                    // is the leave date, StartTime is the leave type, EndTime is
                                    // the formatted start_time and Value is the formatted
                                    // end_time.
                                    JSONArray leaveApps = entry.getJSONArray("LeaveApplications");

                                    record.setLeaveList(new ArrayList<AttendanceDetail>());

                                    for (int y = 0; y < leaveApps.length(); y++) {
                                        AttendanceDetail leave = new AttendanceDetail();
                                        JSONObject laDetail = leaveApps.getJSONObject(y);

                                        String leaveType = laDetail.getString("LeaveType");

                                        leave.setLabel( dateFormatter.getSlashDate(laDetail.getString("LeaveDate"), "yyyy-MM-dd", false) );

                                        // The server may send the text "null" for a missing leave
                                        // type, and it is normalized to an empty string here.
                                        if (leaveType.equals("null") || leaveType.equals("")) {
                                            leaveType = "";
                                        }

                                        leave.setStartTime(leaveType);

                                        String startTime = "";
                                        String endTime = "";

                                        // Times are formatted only when present and not the text
                                        // "null". formatTime returns at least two parts; when the
                                        // second is non-empty it is joined after a space,
                                        // otherwise the first part is used alone. An absent time
                                        // stays an empty string.
                                        if (!laDetail.getString("start_time").equals("null") && !laDetail.getString("start_time").isEmpty()) {

                                            String format[] = dateFormatter.formatTime(laDetail.getString("start_time"), "hh:mm:ss", false);

                                            if (!format[1].equals("")) {
                                                startTime = format[0] + " " + format[1];
                                            } else {
                                                startTime = format[0];
                                            }
                                        }

                                        if (!laDetail.getString("end_time").equals("null") && !laDetail.getString("end_time").isEmpty()) {

                                            String format[] = dateFormatter.formatTime(laDetail.getString("end_time"), "hh:mm:ss", false);

                                            if (!format[1].equals("")) {
                                                endTime = format[0] + " " + format[1];
                                            } else {
                                                endTime = format[0];
                                            }
                                        }

                                        // The setter names do not match the data: EndTime receives
                                        // the start time and Value receives the end time. The
                                        // adapter reads them under these names.
                                        leave.setEndTime(startTime);
                                        leave.setValue(endTime);

                                        record.getLeaveList().add(leave);

                                    }

                                }

                                // Only the first element of UserAttendanceDetails is read. The
                                // array must be non-empty, or getJSONObject(0) throws and stops
                                // the whole response.
                                JSONObject details = entry.getJSONArray("UserAttendanceDetails").getJSONObject(0);
                                record.setNoteNine(details.getString("Auto_No"));

                                // When LastApprovalStatus is absent, NoteTen falls back to "3".
                                if (details.has("LastApprovalStatus")) {
                                    record.setNoteTen(details.getString("LastApprovalStatus"));
                                } else {
                                    record.setNoteTen("3");
                                }

                                record.setRemarkThree(details.getString("DayType"));

                                // LeaveText is set only for a real leave type. Absent, "null" or
                                // empty values leave it unset.
                                if (details.has("LeaveType") && !details.getString("LeaveType").equals("null") && !details.getString("LeaveType").isEmpty()) {
                                    record.setLeaveText(details.getString("LeaveType"));
                                }

                                record.setRemarkFive(details.getString("WorkHour"));

                                record.setNoteSix(details.getString("ShortHour"));
                                record.setNoteSeven(details.getString("OTHour"));
                                record.setNoteEight(details.getString("DiffOTHour"));
                                record.setExtraOne(details.getString("In"));
                                record.setExtraTwo(details.getString("Out"));
                                record.setExtraThree(details.getString("Out1"));
                                record.setExtraFour(details.getString("In1"));
                                record.setExtraFive(details.getString("Out2"));
                                record.setExtraSix(details.getString("In2"));
                                record.setExtraSeven(details.getString("Out3"));
                                record.setExtraEight(details.getString("In3"));
                                record.setEmployeeName(details.getString("Out4"));
                                record.setDepartmentName(details.getString("In4"));
                                record.setShiftName(details.getString("Out5"));
                                record.setClockInTime(details.getString("In5"));
                                record.setClockOutTime(details.getString("InOT"));
                                record.setBreakStart(details.getString("OutOT"));

                                // The row is marked visible when either the "InOT" value (stored
                                // as ClockOutTime) or the "OutOT" value (stored as BreakStart)
                                // holds a real time, meaning it is neither empty nor the text
                                // "null" in any case.
                                if ((!record.getClockOutTime().equalsIgnoreCase("null") && !record.getClockOutTime().isEmpty())
                                        || !(record.getBreakStart().equalsIgnoreCase("null") || record.getBreakStart().isEmpty())) {
                                    record.setVisible(true);
                                } else {
                                    record.setVisible(false);
                                }

                                // The numeric "_s", "_c" and "_x" fields are copied one to one
                                // into setters whose names differ from the keys. getDouble throws
                                // JSONException if any key is missing or not numeric.
                                record.setRegularHours(details.getDouble("In_s"));
                                record.setClockOutShort(details.getDouble("Out_s"));
                                record.setLateMinutes(details.getDouble("Out1_s"));
                                record.setEarlyMinutes(details.getDouble("In1_s"));
                                record.setAbsentDays(details.getDouble("Out2_s"));
                                record.setLeaveDays(details.getDouble("In2_s"));
                                record.setHolidayHours(details.getDouble("Out3_s"));
                                record.setNightHours(details.getDouble("In3_s"));
                                record.setWorkDays(details.getDouble("Out4_s"));
                                record.setTotalHours(details.getDouble("In4_s"));
                                record.setPaidHours(details.getDouble("Out5_s"));
                                record.setShiftHours(details.getDouble("In5_s"));
                                record.setTravelHours(details.getDouble("InOT_s"));
                                record.setTrainingHours(details.getDouble("OutOT_s"));
                                record.setSickDays(details.getDouble("In_c"));
                                record.setClockOutOverwrite(details.getDouble("Out_c"));
                                record.setWeekendHours(details.getDouble("Out1_c"));
                                record.setPunchCount(details.getDouble("In1_c"));
                                record.setMissedPunches(details.getDouble("Out2_c"));
                                record.setAdjustedHours(details.getDouble("In2_c"));
                                record.setReportTotal(details.getDouble("Out3_c"));
                                record.setReportBalance(details.getDouble("In3_c"));
                                record.setApprovedAmount(details.getDouble("Out4_c"));
                                record.setLockedAmount(details.getDouble("In4_c"));
                                record.setVisibleAmount(details.getDouble("Out5_c"));
                                record.setEditableAmount(details.getDouble("In5_c"));
                                record.setSyncedAmount(details.getDouble("InOT_c"));
                                record.setCarryOver(details.getDouble("OutOT_c"));
                                record.setRemarkOneValue(details.getDouble("In_x"));
                                record.setRemarkTwoValue(details.getDouble("Out_x"));
                                record.setRemarkThreeValue(details.getDouble("Out1_x"));
                                record.setRemarkFourValue(details.getDouble("In1_x"));
                                record.setRemarkFiveValue(details.getDouble("Out2_x"));
                                record.setNoteSixValue(details.getDouble("In2_x"));
                                record.setNoteSevenValue(details.getDouble("Out3_x"));
                                record.setNoteEightValue(details.getDouble("In3_x"));
                                record.setNoteNineValue(details.getDouble("Out4_x"));
                                record.setNoteTenValue(details.getDouble("In4_x"));
                                record.setExtraOneValue(details.getDouble("Out5_x"));
                                record.setExtraTwoValue(details.getDouble("In5_x"));
                                record.setExtraThreeValue(details.getDouble("InOT_x"));
                                record.setExtraFourValue(details.getDouble("OutOT_x"));

                                // A day with no schedule entries is locked and has both its
                                // enabled and synced flags cleared (see the else branch below).
                                JSONArray detailsSchedule = entry.getJSONArray("ScheduleDetails");

                                // With a schedule present, the first entry supplies the schedule
                                // type, the five break used and title texts, the OT title and the
                                // JobAble flag.
                                if (detailsSchedule.length() > 0) {

                                    record.setLocked(false);

                                    //*************** START SCHEDULE DETAILS ********************

                                    JSONObject schedule = detailsSchedule.getJSONObject(0);

                                    record.setExtraFiveText(schedule.getString("ScheType"));
                                    record.setShiftCode(schedule.getString("Break1_Used"));
                                    record.setClockInNote(schedule.getString("Break2_Used"));
                                    record.setClockOutNote(schedule.getString("Break3_Used"));
                                    record.setBreakEnd(schedule.getString("Break4_Used"));
                                    record.setRegularHoursText(schedule.getString("Break5_Used"));
                                    record.setOvertimeText(schedule.getString("Break1_Title"));
                                    record.setLateText(schedule.getString("Break2_Title"));
                                    record.setEarlyText(schedule.getString("Break3_Title"));
                                    record.setAbsentText(schedule.getString("Break4_Title"));
                                    record.setHrAdjustText(schedule.getString("Break5_Title"));
                                    record.setHolidayText(schedule.getString("OT_Title"));
                                    // JobAble is stored in the synced flag, which then means "this
                                    // day has job cost rows". The flag is turned off again if the
                                    // day returns none.
                                    record.setSynced(schedule.getBoolean("JobAble"));

                                    // Job cost rows are read only for job-enabled days.
                                    // UserJobCostDetails must then be present, or getJSONArray
                                    // throws.
                                    if (record.getSynced()) {

                                        JSONArray detailsJobCost = entry.getJSONArray("UserJobCostDetails");

                                        if (detailsJobCost.length() == 0) {
                                            record.setSynced(false);
                                        } else {

                                            // Clearing the shared list keeps rows from an earlier
                                            // day out of this day's snapshot.
                                            if (!jobCostRecords.isEmpty()) {
                                                jobCostRecords.clear();
                                            }

                                            for (int s = 0; s < detailsJobCost.length(); ++s) {
                                                JSONObject detailsJC = detailsJobCost.getJSONObject(s);

                                                JobCostEntry2 object = new JobCostEntry2();

                                                object.setInTime(detailsJC.getString("In"));
                                                object.setOutTime(detailsJC.getString("Out"));
                                                object.setWorkCode(detailsJC.getString("WorkCode"));
                                                object.setWorkHour(detailsJC.getString("WorkHour"));
                                                object.setOtHour(detailsJC.getString("OTHour"));

                                                object.setInValue(detailsJC.getDouble("In_c"));
                                                object.setOutValue(detailsJC.getDouble("Out_c"));
                                                object.setWorkCodeValue(detailsJC.getDouble("WorkCode_c"));
                                                object.setWorkHourValue(detailsJC.getDouble("WorkHour_c"));
                                                object.setOtHourValue(detailsJC.getDouble("OTHour_c"));

                                                jobCostRecords.add(object);
                                            }

                                            // The rows are stored on the record as a Gson JSON
                                            // string of JobCostEntry2 objects, not as a list. For
                                            // example, two rows become a two-element JSON array in
                                            // ShiftDetails.
                                            if (jobCostRecords.size() > 0) {
                                                Gson jsonHelper = new Gson();
                                                record.setShiftDetails(jsonHelper.toJson(jobCostRecords));
                                            }
                                        }

                                    }

                                    //**************** END SCHEDULE DETAILS *********************

                                    if (record.getExtraFiveText().equalsIgnoreCase("0") || record.getExtraFiveText().equalsIgnoreCase("1")) {

                                        // Schedule types "0" and "1" use a differential OT range:
                                        // the row is enabled only when both DiffOTFrom and
                                        // DiffOTTo are non-empty and not "null".
                                        record.setExtraSixText(schedule.getString("DiffOTFrom"));
                                        record.setExtraSevenText(schedule.getString("DiffOTTo"));

                                        if (record.getExtraSixText().equalsIgnoreCase("null") || record.getExtraSixText().isEmpty() || record.getExtraSevenText().equalsIgnoreCase("null") || record.getExtraSevenText().isEmpty()) {
                                            record.setEnabled(false);
                                        } else {
                                            record.setEnabled(true);
                                        }
                                    } else {
                                        record.setExtraEightText(schedule.getString("DiffOTTo"));
                                        // For any other schedule type, DiffOTTo is treated as an
                                        // amount. The texts "0.000" and "0.00" disable the row and
                                        // any other text enables it, so "1.500" enables it and so
                                        // does "0", since neither pattern matches it.
                                        if (!record.getExtraEightText().equalsIgnoreCase("0.000") && !record.getExtraEightText().equalsIgnoreCase("0.00")) {
                                            record.setEnabled(true);
                                        } else {
                                            record.setEnabled(false);
                                        }
                                    }
                                } else {
                                    // Without a schedule the row is locked, not enabled and not
                                    // synced.
                                    record.setLocked(true);
                                    record.setEnabled(false);
                                    record.setSynced(false);
                                }

                            }

                            // The preference value chooses the pattern used to read RemarkTwo
                            // back: "0" or a missing value gives MM/dd/yyyy, "1" gives dd/MM/yyyy,
                            // and any other value gives yyyy/MM/dd.
                            String dateformat = appPrefs.getString("date", "0");
                            String format = "yyyy/MM/dd";
                            if (dateformat.equalsIgnoreCase("0")) {
                                format = "MM/dd/yyyy";
                            } else if (dateformat.equalsIgnoreCase("1")) {
                                format = "dd/MM/yyyy";
                            }

                            // The second formatter reads the stored "currentserverdate", which is
                            // expected as yyyy-MM-dd.
                            SimpleDateFormat sdf = new SimpleDateFormat(format);
                            SimpleDateFormat newSdf = new SimpleDateFormat("yyyy-MM-dd");

                            try {

                                Date date1 = sdf.parse(record.getRemarkTwo());
                                Date currentDate = newSdf.parse(appPrefs.getString("currentserverdate", ""));

                                // A day is kept only if it is approved and falls on or before the
                                // server's current date, so future days are left out. If either
                                // date fails to parse, the ParseException is caught and that day
                                // is dropped.
                                if (record.getApproved() && (currentDate.after(date1) || currentDate.equals(date1))) {
                                    attendanceRecords.add(record);
                                }

                            } catch (ParseException pe) {
                                pe.getLocalizedMessage();
                            }

                            // Every day carries UserDetails, and each one overwrites the same
                            // TaskRecord fields, so the last day's values win. EmployeeId receives
                            // the division name and Department receives the photo URL.
                            JSONObject userData = entry.getJSONObject("UserDetails");

                            attendanceData.setEmployeeId(userData.getString("DivisionName"));
                            // The returned UserId replaces the id used for the next request and
                            // for the clocking-history screen. A non-numeric value throws
                            // NumberFormatException, which the JSONException handler below does
                            // not catch.
                            attendanceData.setEndTime(Integer.parseInt(userData.getString("UserId")));
                            attendanceData.setDepartment(userData.getString("PhotoUrl"));

                            // An empty division name hides both the division row and its text.
                            // Otherwise the name is shown.
                            if (attendanceData.getEmployeeId().equalsIgnoreCase("")) {
                                divisionLayout.setVisibility(View.GONE);
                                departmentView.setVisibility(View.GONE);
                                departmentView.setText("");
                            } else {
                                divisionLayout.setVisibility(View.VISIBLE);
                                departmentView.setVisibility(View.VISIBLE);
                                departmentView.setText(attendanceData.getEmployeeId());
                            }

                            // The photo is fetched only when WRITE_EXTERNAL_STORAGE is granted.
                            // Without it the default image is kept.
                            Boolean storageGranted;

                            // WRITE_EXTERNAL_STORAGE
                            int readPermission = ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            if (readPermission != PackageManager.PERMISSION_GRANTED) {
                                storageGranted = false;
                            } else {
                                storageGranted = true;
                            }

                            ImageLoader3 imageLoader = new ImageLoader3(appContext);

                            // The default no-photo bitmap is shown first, so the view is never
                            // blank while a download runs or when no URL is given.
                            Drawable drawable = appContext.getResources().getDrawable(R.drawable.default_nophoto);

                            Bitmap defaultPhoto = ((BitmapDrawable) drawable).getBitmap();
                            userPhotoView.setImageBitmap(defaultPhoto);

                            photoProgress.setVisibility(View.VISIBLE);

                            // The loader gets the URL, the image view and the progress bar. When
                            // there is no URL or no permission, the spinner is hidden here because
                            // no loader was started.
                            if (!attendanceData.getDepartment().equals("") && storageGranted) {
                                if (storageGranted) {
                                    imageLoader.display(attendanceData.getDepartment(), "male", userPhotoView, photoProgress, -1);
                                }
                            } else {
                                userPhotoView.setImageBitmap(defaultPhoto);
                                photoProgress.setVisibility(View.GONE);
                            }

                            // Show page layout
                            userLayout.setVisibility(View.VISIBLE);

                            // The adapter is rebuilt over the full record list each time a day is
                            // processed, so after the loop it reflects every day that was kept.
                            attendanceAdapter = new AttendanceListAdapter(appContext, attendanceRecords, false, false, false, false);

                            attendanceList.setAdapter(attendanceAdapter);
                            attendanceAdapter.notifyDataSetChanged();

                            // With no kept days the empty-list layout is shown. filterRecords
                            // checks this same visibility to decide whether its no-result message
                            // may appear.
                            if (attendanceRecords.size() == 0) {
                                attendanceList.setVisibility(View.GONE);
                                emptyListLayout.setVisibility(View.VISIBLE);
                            } else {
                                attendanceList.setVisibility(View.VISIBLE);
                                emptyListLayout.setVisibility(View.GONE);
                                noResultLayout.setVisibility(View.GONE);
                            }

                            // Expanding the first group goes through the expand listener, which
                            // records index 0 as the open group and passes it to the adapter.
                            if (attendanceRecords.size() >= 1) {
                                attendanceList.expandGroup(0);
                            }

                            setLoading(false);
                        }

                        // When the reply has no days the loop body never runs, so this block is
                        // the only place that shows the user layout, the empty state and hides the
                        // loader.
                        if (root.getJSONArray(1).length() == 0) {
                            userLayout.setVisibility(View.VISIBLE);
                            attendanceAdapter = new AttendanceListAdapter(appContext, attendanceRecords, false, false, false, false);
                            attendanceList.setAdapter(attendanceAdapter);
                            attendanceList.setVisibility(View.GONE);
                            emptyListLayout.setVisibility(View.VISIBLE);
                            setLoading(false);
                        }

                    } catch (JSONException e) {
                        // A malformed reply stops parsing at the failing field. Days already kept
                        // stay in attendanceRecords, but the screen is not refreshed beyond hiding
                        // the loader.
                        e.getLocalizedMessage();
                        setLoading(false);
                    }
                }

                @Override
                public void onError(String error) {
                    setLoading(false);
                    // The message comes from the language preferences under "msgtimeout" and falls
                    // back to the bundled string resource.
                    Toast.makeText(appContext, languagePrefs.getString("msgtimeout", appContext.getResources().getString(R.string.msgtimeout)), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel() {
                    setLoading(false);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the views, installs the list, search and click listeners, and fills the static
     * labels. It reads languagePrefs and attendanceData, so initHelpers and onCreate must run
     * first.
     */
    public void bindViews(View rootView) {

        benchmarkView = rootView.findViewById(R.id.tv_benchmark);
        searchView = rootView.findViewById(R.id.sv_attn);
        userLayout = rootView.findViewById(R.id.layout_attn_user);
        userPhotoView = rootView.findViewById(R.id.userphoto);
        photoProgress = rootView.findViewById(R.id.userphoto_pb);
        userNameView = rootView.findViewById(R.id.tv_attn_user);
        divisionLayout = rootView.findViewById(R.id.ll_division);
        departmentView = rootView.findViewById(R.id.tv_userdepartment);
        clockingHistoryLayout = rootView.findViewById(R.id.ll_clocking_history);
        clockingHistoryView = rootView.findViewById(R.id.tv_clockinghistory);
        payrollCycleView = rootView.findViewById(R.id.tv_payrollcycle);
        loadingIndicator = rootView.findViewById(R.id.avi);
        attendanceList = rootView.findViewById(R.id.elv_attn);

        // Removing the default group indicator leaves any expand arrow to the adapter's own
        // layout.
        attendanceList.setGroupIndicator(null);

        // Makes the list act as an accordion: opening a group collapses the one opened before and
        // tells the adapter which group is open.
        attendanceList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Re-expanding the group that is already open skips the collapse. On the first
                // expand the index is still -1.
                if (groupPosition != expandedGroupIndex) {
                    attendanceList.collapseGroup(expandedGroupIndex);
                }
                expandedGroupIndex = groupPosition;
                attendanceAdapter.setExpandedGroup(expandedGroupIndex);
            }
        });

        // Closing the search box filters with an empty term, which matches every record and so
        // restores the full list. Returning false keeps the default close behavior.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                String term = "";
                filterRecords(term);
                return false;
            }
        });

        // Filtering runs only on submit. onQueryTextChange returns false, so typing alone does not
        // change the list.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String input) {
                String term = "";
                // Leading and trailing whitespace is removed before filtering, so "  mon "
                // searches for "mon". Spaces inside the query are kept.
                term = input.replaceAll("^\\s+", "");
                term = term.replaceAll("\\s+$", "");
                filterRecords(term);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        // Opens the clocking-history screen for the current user through SubContentActivity,
        // disabling the transition animation.
        clockingHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(appContext, SubContentActivity.class);
                i.putExtra("parent", "attendanceclockinghistory");
                // Uses getEndTime, which the response may have replaced with the server's UserId,
                // so a tap after loading sends the updated id.
                i.putExtra("selectedUserId", String.valueOf(attendanceData.getEndTime()));
                startActivity(i);
                getActivity().overridePendingTransition(0, 0);
            }
        });

        emptyListLayout = rootView.findViewById(R.id.ll_emptylist);
        noListingView = rootView.findViewById(R.id.tv_nolisting);
        noResultLayout = rootView.findViewById(R.id.ll_noresultfound);
        noResultText = rootView.findViewById(R.id.tv_noresultfound);

        // The user section stays hidden until loadAttendance succeeds or reports an empty day
        // list.
        userLayout.setVisibility(View.GONE);

        clockingHistoryView.setText(languagePrefs.getString("clockinghistory", getResources().getString(R.string.clockinghistory)));
        noListingView.setText(languagePrefs.getString("msg_emptyattn", getResources().getString(R.string.noattendance_msg)));
        noResultText.setText(languagePrefs.getString("noresultsfound", getResources().getString(R.string.noresultsfound)));
        // The benchmark, payroll cycle and user name come straight from the passed TaskRecord and
        // are not refreshed by the response.
        benchmarkView.setText(attendanceData.getRemark() + "%");
        payrollCycleView.setText(attendanceData.getApprover());
        userNameView.setText(attendanceData.getDeviceSn());
    }

    /**
     * Creates the shared helpers from the host activity. It needs an attached activity, so it is
     * called from onCreateView.
     */
    public void initHelpers() {
        // The application context is kept, so the helpers and preference lookups do not hold the
        // activity itself.
        appContext = getActivity().getApplicationContext();
        apiClient = new ServerConnector(appContext, getActivity());
        appPrefs = appContext.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        languagePrefs = appContext.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        dateFormatter = new LocalizedDateFormatter(appContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Restores the record stored by newInstance. Without arguments it stays null.
            attendanceData = (TaskRecord) getArguments().getSerializable("attendanceData");
        }
    }

    /**
     * The order matters: helpers first, then views, then the network call, since loadAttendance
     * uses both the helpers and the bound views in its callbacks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_singleuserattendance, container, false);

        initHelpers();
        bindViews(rootView);
        loadAttendance();

        return rootView;

    }

}
