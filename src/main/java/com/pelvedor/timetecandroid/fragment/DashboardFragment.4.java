package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.adapter.UserListAdapter2;
import androidx.fragment.app.Fragment;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.AttendanceDetail;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.object.StaffItem;
import com.pelvedor.timetecandroid.util.GlobalFlags;
import com.github.mikephil.charting.charts.PieChart;
import com.wang.avi.AVLoadingIndicatorView;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dashboard fragment showing attendance records in a pie chart and a
 * paginated staff list.
 */
public class DashboardFragment extends Fragment implements listener.DashboardCallback {

    /** Root views and core references */
    private View rootView;
    private Context context;
    private SharedPreferences prefs, appSettings;
    private ServerConnector apiClient;
    private ClockingRemarkDialog remarkDialog;
    private LocalizedDateFormatter dateHelper;

    /** Staff list views and adapter */
    private ListView listView;
    private UserListAdapter2 pieDataHelper;
    private LinearLayout emptyView, contentLayout;
    private TextView countText, divisionText;

    /** Pie chart views and data */
    private PieChart pieChart;
    private LinearLayout chartContainer;
    private AVLoadingIndicatorView listLoader, loadingIndicator;
    private String[] chartLabels;
    private List<List<DashboardRecord>> recordGroups;
    private ArrayList<DashboardRecord> lateInRecords, earlyOutRecords, extendedBreakRecords;

    private String selectedDate, divisionFilter = "", currentLabels, shortUnit, exportName;
    private int scMode, divisionId;

    /** List footer views */
    public TextView footerTitle;
    private ProgressBar footerProgressBar;
    public View emptyView2;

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
        // The records come back in server order, one per array element.
        ArrayList<DashboardRecord> result = new ArrayList<>();

        for (int i = 0; i < data.length(); i++) {
            JSONObject obj = data.getJSONObject(i);
            DashboardRecord record = new DashboardRecord();

            if (obj.has("EmployeeID")) record.employeeId = obj.getString("EmployeeID");
            if (obj.has("UserID")) record.userId = obj.getString("UserID");
            if (obj.has("Name")) record.name = obj.getString("Name");
            // A missing Time becomes an empty string, never null.
            if (obj.has("Time")) {
                record.time = obj.getString("Time");
            } else {
                record.time = "";
            }
            if (obj.has("LeaveType")) record.leaveType = obj.getString("LeaveType");

            if (obj.has("IsRequireWork")) {
                // The work requirement is only read while notifications are disabled; otherwise
                // requireWork keeps its default. The text "null", which is how a JSON null comes
                // back from getString, maps to -1. Non-numeric text throws NumberFormatException,
                // which this method does not catch.
                if (!GlobalFlags.notificationsEnabled) {
                    record.requireWork = obj.getString("IsRequireWork").equals("null")
                            ? -1 : Integer.parseInt(obj.getString("IsRequireWork"));
                }
            }

            if (obj.has("LeaveHour")) record.leaveHour = obj.getString("LeaveHour");
            if (obj.has("LeaveHourIn")) record.leaveHourIn = obj.getString("LeaveHourIn");
            if (obj.has("LeaveHourOut")) record.leaveHourOut = obj.getString("LeaveHourOut");

            record.leaveApplications = new ArrayList<>();
            // optJSONArray returns null when the key is missing or is not an array, so
            // getJSONArray below only runs on a real array. leaveApplications is always non-null,
            // and empty when there are no leaves.
            if (obj.optJSONArray("LeaveApplications") != null) {
                JSONArray leaves = obj.getJSONArray("LeaveApplications");
                for (int j = 0; j < leaves.length(); j++) {
                    JSONObject leave = leaves.getJSONObject(j);
                    AttendanceDetail detail = new AttendanceDetail();
                    // Every leave entry must carry LeaveType, StartTime, EndTime and
                    // IsRequireWork. A missing key throws JSONException and aborts the whole
                    // parse, discarding records already built.
                    detail.setLeaveType(leave.getString("LeaveType"));
                    detail.setStartTime(leave.getString("StartTime"));
                    detail.setEndTime(leave.getString("EndTime"));
                    detail.setRequireWork(leave.getString("IsRequireWork").equals("null")
                            ? -1 : Integer.parseInt(leave.getString("IsRequireWork")));
                    record.leaveApplications.add(detail);
                }
            }

            if (obj.has("LastClockingDate")) record.lastClockingDate = obj.getString("LastClockingDate");
            // When both keys are present, LastClockingTime overwrites the Time value set above, so
            // keep this assignment after the Time block.
            if (obj.has("LastClockingTime")) record.time = obj.getString("LastClockingTime");
            if (obj.has("ScheduleStartTime")) {
                // The literal text "null" becomes a Java null here, so callers must null-check
                // scheduleStartTime rather than compare it with "null".
                record.scheduleStartTime = obj.getString("ScheduleStartTime").equals("null")
                        ? null : obj.getString("ScheduleStartTime");
            }

            if (obj.has("ClockingType")) {
                record.clockingType = obj.getString("ClockingType");
            } else {
                record.clockingType = "";
            }
            if (obj.has("ClockingTitle")) record.clockingTitle = obj.getString("ClockingTitle");
            // LastClockingType and LastClockingTitle override ClockingType and ClockingTitle, so
            // these two lines must stay after the plain clocking fields.
            if (obj.has("LastClockingType")) record.clockingType = obj.getString("LastClockingType");
            if (obj.has("LastClockingTitle")) record.clockingTitle = obj.getString("LastClockingTitle");

            if (obj.has("Xlatitude")) record.latitude = obj.getString("Xlatitude");
            if (obj.has("Ylongitude")) record.longitude = obj.getString("Ylongitude");

            if (obj.has("In1")) record.in1 = obj.getString("In1");
            if (obj.has("Out1")) record.out1 = obj.getString("Out1");
            if (obj.has("In2")) record.in2 = obj.getString("In2");
            if (obj.has("Out2")) record.out2 = obj.getString("Out2");
            if (obj.has("In3")) record.in3 = obj.getString("In3");
            if (obj.has("Out3")) record.out3 = obj.getString("Out3");
            if (obj.has("In4")) record.in4 = obj.getString("In4");
            if (obj.has("Out4")) record.out4 = obj.getString("Out4");
            if (obj.has("In5")) record.in5 = obj.getString("In5");
            if (obj.has("Out5")) record.out5 = obj.getString("Out5");

            if (obj.has("isIn1_s")) record.in1Status = obj.getString("isIn1_s");
            if (obj.has("isOut1_s")) record.out1Status = obj.getString("isOut1_s");
            if (obj.has("isIn2_s")) record.in2Status = obj.getString("isIn2_s");
            if (obj.has("isOut2_s")) record.out2Status = obj.getString("isOut2_s");
            if (obj.has("isIn3_s")) record.in3Status = obj.getString("isIn3_s");
            if (obj.has("isOut3_s")) record.out3Status = obj.getString("isOut3_s");
            if (obj.has("isIn4_s")) record.in4Status = obj.getString("isIn4_s");
            if (obj.has("isOut4_s")) record.out4Status = obj.getString("isOut4_s");
            if (obj.has("isIn5_s")) record.in5Status = obj.getString("isIn5_s");
            if (obj.has("isOut5_s")) record.out5Status = obj.getString("isOut5_s");
            if (obj.has("Break1_s")) record.break1Status = obj.getString("Break1_s");
            if (obj.has("Break2_s")) record.break2Status = obj.getString("Break2_s");
            if (obj.has("Break3_s")) record.break3Status = obj.getString("Break3_s");
            if (obj.has("Break4_s")) record.break4Status = obj.getString("Break4_s");
            if (obj.has("Break5_s")) record.break5Status = obj.getString("Break5_s");

            if (obj.has("Short")) {
                obj.getString("Short");
                // A Short of "0" shows the "nointime" text, taken from appSettings when overridden
                // or from the string resource otherwise. Any other value gets the unit appended;
                // for example, "15" with shortUnit "mins" gives "15 mins".
                if (obj.getString("Short").equalsIgnoreCase("0")) {
                    record.shortLabel = appSettings.getString("nointime", getResources().getString(R.string.nointime));
                } else {
                    record.shortLabel = obj.getString("Short") + " " + shortUnit;
                }
            }

            if (obj.has("Date")) {
                record.date = dateHelper.formatDate(obj.getString("Date"), "yyyy-MM-dd", false);
            }

            // The status label prefers LeaveType over Short. A record with both shows the leave
            // type, while shortLabel still carries the Short text.
            if (obj.has("LeaveType")) {
                record.statusLabel = obj.getString("LeaveType");
            } else if (obj.has("Short")) {
                obj.getString("Short");
                if (obj.getString("Short").equalsIgnoreCase("0")) {
                    record.statusLabel = appSettings.getString("nointime", getResources().getString(R.string.nointime));
                } else {
                    record.statusLabel = obj.getString("Short") + " " + shortUnit;
                }
            }

            if (obj.has("Date")) {
                // The raw server value, not the display-formatted record.date, is compared with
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
        // setPaddingRelative exists only from API 17. Older devices get no padding, and the values
        // are raw pixels, not dp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            chartContainer.setPaddingRelative(60, 0, 60, 0);
        }

        // The groups hold the same list objects as the three record fields, in late-in, early-out,
        // extended-break order. Later changes to those lists show up here, and a field that is
        // still null is added as a null entry.
        recordGroups = new ArrayList<>();
        recordGroups.add(lateInRecords);
        recordGroups.add(earlyOutRecords);
        recordGroups.add(extendedBreakRecords);

        pieChart.setVisibility(View.VISIBLE);
        setChartLoading(false);
        drawPieChart();
    }

    private Boolean isFullDivisionRight = isDivisionSelected = Boolean.FALSE;
    private boolean isLoading2;
    private Boolean isAllSelected = false;
    private String divisionIdList = "0", pendingAction = "", filterText;
    private String statusText;
    private int pendingCount, listOffset = 0;
    private boolean isLoading = false, isRefreshing = false, hasData = false;
    private ArrayList<StaffItem> filteredStaff = new ArrayList<>();
    private ArrayList<StaffItem> displayedStaff = new ArrayList<>();
    private ArrayList<StaffItem> breakDetails = new ArrayList<>();
    private ArrayList<String> selectedDivisionIds = new ArrayList<>();

    /**
     * Fetches a page of the user list from the server and populates
     * the filteredStaff and displayedStaff lists. Handles
     * division-based filtering, name search, and offset-based
     * pagination with "load more" support.
     */
    private void loadUserList() {
        isAllSelected = Boolean.TRUE;
        listView.setEnabled(false);

        // Division rights are sent only for the new structure when the user has a system role;
        // otherwise an empty string is sent. A non-numeric IsNewStructure preference throws
        // NumberFormatException.
        String divRights = Integer.parseInt(prefs.getString("IsNewStructure", "1")) == 0 || !prefs.getBoolean("issystemrole", false)
                ? "" : divisionFilter;

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("Username", prefs.getString("username", ""));
            requestBody.put("MD5Password", prefs.getString("password", ""));
            requestBody.put("Method", "2");
            requestBody.put("FullRight", isFullDivisionRight);
            requestBody.put("DivisionRights", divRights);
            // The name search is sent only during a refresh; normal paging always searches with an
            // empty name.
            if (isRefreshing) {
                requestBody.put("SearchByName", pendingAction);
            } else {
                requestBody.put("SearchByName", "");
            }
            requestBody.put("SelectedUserUID", "");
            requestBody.put("SortUserListing", "1");
            // The page size of 150 must match the check after the loop. A full page of 150 means
            // more may follow, while 149 or fewer marks the last page.
            requestBody.put("Limit", "150");
            requestBody.put("Offset", listOffset);
            if (selectedDivisionIds.size() > 0) {
                // ArrayList.toString gives "[3, 7]", which becomes "3, 7", so IDs are sent
                // comma-and-space separated.
                divisionIdList = selectedDivisionIds.toString().replace("[", "").replace("]", "").trim();
                requestBody.put("DivisionID", divisionIdList);
            } else {
                requestBody.put("DivisionID", "0");
            }

            String json = requestBody.toString();
            String link = "link = " + json;
            apiClient.sendRequest(json, "AttendanceV2/GetUserList", new ServerConnector.ResponseListener() {
                // This flag lets a listener process only one successful response. After a
                // JSONException it stays false, so a later response would still be handled.
                boolean handled = false;

                @Override
                public void onResponse(String response) {
                    try {
                        if (!handled) {
                            JSONArray responseArray = new JSONArray(response);
                            // Element 0 of the response holds metadata with LastUserId, and
                            // element 1 holds the staff array; any other shape throws
                            // JSONException.
                            JSONObject metadata = responseArray.getJSONObject(0);
                            currentLabels = metadata.getString("LastUserId");

                            JSONArray staffArray = responseArray.getJSONArray(1);
                            for (int i = 0; i < staffArray.length(); i++) {
                                JSONObject staffObj = staffArray.getJSONObject(i);
                                StaffItem staff = new StaffItem();
                                // Entries whose userid is empty or "null" are not listed. Instead
                                // they swap in the non-selectable end-of-list footer and set
                                // isLoading to true.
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
                                    // Values that are empty or the text "null" are kept
                                    // unformatted.
                                    if (!staff.clockInDate.equalsIgnoreCase("null") && !staff.clockInDate.isEmpty()) {
                                        staff.clockInDate = dateHelper.formatDate(staff.clockInDate, "yyyy-MM-dd", true);
                                    }

                                    staff.clockInTime = staffObj.getString("ClockInTime");
                                    if (!staff.clockInTime.equalsIgnoreCase("null") && !staff.clockInTime.isEmpty()) {
                                        String[] dateTimeParts = dateHelper.formatTimeParts(staffObj.getString("ClockInTime"), "HH:mm", false);
                                        staff.clockInTime = dateTimeParts[0];
                                        // The second part from formatTimeParts is appended after a
                                        // space only when it is non-empty.
                                        if (!dateTimeParts[1].isEmpty()) {
                                            staff.clockInTime = staff.clockInTime + " " + dateTimeParts[1];
                                        }
                                    }

                                    // "123" is used when no userid is stored. A staff entry
                                    // matching the signed-in user goes into breakDetails whatever
                                    // scMode is.
                                    if (staff.userId.equals(prefs.getString("userid", "123"))) {
                                        breakDetails.add(staff);
                                    }

                                    // In mode 1 with division 0, only the signed-in user is
                                    // listed; every other combination lists all valid staff.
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
                                    // The footer is removed and re-inflated for each staff entry,
                                    // so exactly one load-more footer stays attached at the end.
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
                                    // The adapter is created on the first page only, capturing
                                    // hasData at that moment. Later pages reuse it through
                                    // setItems with the accumulated list.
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
                                    // Passing false makes the end-of-list footer non-selectable.
                                    listView.addFooterView(emptyView2, null, false);
                                    setListLoading(false);
                                    isLoading2 = false;
                                }
                            }

                            // A short page stops further paging: isLoading stays true and the
                            // footer is removed.
                            if (staffArray.length() < 150) {
                                isLoading = true;
                                setListLoading(false);
                                if (emptyView2 != null) {
                                    listView.removeFooterView(emptyView2);
                                }
                            }

                            // The empty view depends on the accumulated list, not on this page, so
                            // an empty later page keeps earlier staff visible.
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
                        e.getMessage();
                        setListLoading(false);
                    }
                    // Only a response re-enables the list and clears isAllSelected; the cancel and
                    // error callbacks leave both as they are.
                    isAllSelected = false;
                    listView.setEnabled(true);
                }

                @Override
                public void onCancel() {
                    setListLoading(false);
                }

                @Override
                public void onError(String statusCode) {
                    showConfirmDialog(statusCode, "AttendanceV2/GetUserList");
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }
}
