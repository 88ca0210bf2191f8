/*
 * Draws a pie chart that splits staff into those above and below a work-rate benchmark for a
 * chosen date range and for a division or a single user, and offers a drill-down list of the users
 * in either group. onCreateView resets the shared selection state, loads the localized labels,
 * binds the views, computes the date-picker bounds and applies the default period, yesterday.
 * Applying a period sends an Action "chart" request to Analysis/GetWorkRateChartData and the reply
 * is drawn by showPieChart. Tapping a slice or a summary row posts to the same endpoint with an
 * above or below action and replaces the main container with a searchable list; toggleUserList
 * switches back. Static fields and the static updateDivisionSelection let code outside the
 * instance change the division or user filter, which the next onResume reload picks up.
 */
package com.pelvedor.timetecandroid.fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.UserlistActivity;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.object.KeyValuePair2;
import com.pelvedor.timetecandroid.object.PageInfo;
import com.pelvedor.timetecandroid.object.StaffItem;
import com.pelvedor.timetecandroid.object.TaskRecord;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.wang.avi.AVLoadingIndicatorView;

import app.adapter.WorkRateAdapter;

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
 * Every request carries the same credentials, division, user and date fields, so any change to the
 * period or the filter only needs the fields updated and loadWorkRateChart called again.
 */
public class WorkRateFragment extends Fragment {

    /**
     * Kept so that onDestroyView can detach the same view from whatever parent still holds it.
     */
    private View rootView;

    /**
     * The application context, set in initPreferences; preferences, toasts and intents all go
     * through it, so initPreferences must run before any of them.
     */
    private Context context;

    private ClockingRemarkDialog listDialog;

    /**
     * preferences holds the credentials, app version, stored server date and pay-cycle settings;
     * languagePreferences holds translated labels by key, and every read falls back to a bundled
     * string resource.
     */
    private SharedPreferences preferences;
    private SharedPreferences languagePreferences;

    /**
     * Filled by loadStrings, which must run before bindViews because bindViews and applyPeriod
     * write several of these labels into views.
     */
    private String totalStaffLabel, nextLabel, startDateLabel, endDateLabel, yesterdayLabel,
            weekLabel, lastWeekLabel, monthLabel, thisPayrollLabel, lastPayrollLabel,
            customDateLabel, noResultsLabel, selectLabel, cancelLabel,
            benchmarkLabel, aboveBenchmarkLabel, belowBenchmarkLabel,
            userAboveBenchmarkLabel, userBelowBenchmarkLabel, dateLabel, allDivisionLabel,
            workRateTitle;

    /**
     * Device time, created only when still null, so a reused fragment instance keeps its first
     * value; the semi-monthly payroll logic reads the day of the month from it rather than from
     * the server date.
     */
    private Calendar nowCalendar;
    /**
     * Holds a 1-based month, unlike the 0-based months kept in startMonth and endMonth; the
     * pickers overwrite it on each confirm.
     */
    private int selectedMonth;
    private int selectedYear;
    public static String currentPeriodLabel;

    private LocalizedDateFormatter dateHelper;
    /**
     * Rebuilt from scratch on each tap of the date row, so flags from an earlier opening never
     * carry over.
     */
    private List dashboardRecordList;

    private String dayOfMonthText = "";
    /**
     * startDate and endDate are the DateFrom and DateTo sent with every request; applyPeriod
     * writes them zero-padded as yyyy-MM-dd, while the custom pickers write unpadded forms such as
     * 2024-3-5.
     */
    private String startDate = "";
    private String actionName = "";
    private String endDate = "";
    /**
     * The last confirmed custom start date, with a 0-based month as DatePicker uses; it is reused
     * as the picker's initial date only once isStartDateSet is true.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    /**
     * The custom end date with a 0-based month; the start picker overwrites these with its default
     * end before it opens the end picker.
     */
    private int endYear;
    private int endMonth;
    private int endDay;
    private boolean isStartDateSet = false;
    private boolean isEndDateSet = false;

    private RelativeLayout mainContainer, dateRow, divisionRow, aboveBenchmarkRow, belowBenchmarkRow;
    private LinearLayout listContainer, headerContainer, bottomContainer, pieContainer, aboveLegendDot, belowLegendDot, noResultContainer;
    private ListView listView;
    private SearchView searchView;
    private TextView aboveBenchmarkText, belowBenchmarkText, benchmarkText, benchmarkUserListText, dateTypeText,
            listHeaderText, dateSelectText, noResultText, aboveUserCountText, belowUserCountText;
    private ImageView aboveArrow, belowArrow;
    /**
     * These views are static so that the static updateDivisionSelection can reach them; bindViews
     * assigns them again each time a view is created.
     */
    private static ImageView divisionIcon;
    private PieChart workRateChart;

    private AVLoadingIndicatorView loadingIndicator;
    private ServerConnector apiClient;

    /**
     * Shared static lists, replaced with empty ones in initPreferences each time the view is
     * created.
     */
    public static List<String> userIds = new ArrayList<>();
    public static ArrayList<StaffItem> userRecords = new ArrayList<>();
    public static ArrayList<StaffItem> periodRecords = new ArrayList<>();
    /**
     * applyPeriod rebuilds the start and end calendars from the stored server date;
     * serverDateCalendar is also written by isCurrentPeriod and is read by the start picker to
     * keep the custom end off today.
     */
    private Calendar periodStartCalendar, periodEndCalendar, serverDateCalendar;

    public static boolean isFiltered = false;
    public static int selectedIndex = 0;
    public static String selectedUserUid = "";
    /**
     * After updateDivisionSelection at most one of these two is non-empty; both are sent in every
     * request, and both empty means all divisions.
     */
    public static String selectedDivisionId = "";
    public static ArrayList<String> selectedItems = new ArrayList<>();
    private static TextView divisionLabel;
    private String username, md5Password, accessControlCsv = "";

    /**
     * Set on the first chart reply or error; onResume reloads only once it is true, so the resume
     * that follows onCreateView sends no second request while the first is still pending.
     */
    private boolean dataLoaded = false;
    /**
     * minDateMillis and maxDateMillis bound the start picker; pickedStartMillis and
     * pickedEndMillis bound the end picker and are derived from the chosen start.
     */
    private long minDateMillis, maxDateMillis, pickedStartMillis, pickedEndMillis;
    private String pickedStartDate, pickedEndDate;
    /**
     * The benchmark string from the last chart reply.
     */
    private String overallPercentage;

    /**
     * Rows of the latest drill-down reply; search filters a copy and leaves this list as it is.
     */
    private List<TaskRecord> userList = new ArrayList<TaskRecord>();

    /**
     * Builds the two-line centre text: the label line is drawn at 1.5x in normal style and a fixed
     * color, the number line bold, black and at 2.5x. labelLength counts the newline, so the
     * newline takes the label styling; for "Total" and "12" the text is "Total\n12", the label
     * spans 0 to 6 and the number spans 6 to 8.
     */
    private SpannableString buildSpannedTitle(String leadingText, String number) {
        SpannableString spannable = new SpannableString(leadingText + "\n" + number);
        int labelLength = leadingText.length() + 1;
        spannable.setSpan(new RelativeSizeSpan(1.5f), 0, labelLength, 0);
        spannable.setSpan(new StyleSpan(Typeface.NORMAL), 0, labelLength, 0);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#6f6f6f")), 0, labelLength, 0);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), labelLength, spannable.length(), 0);
        spannable.setSpan(new ForegroundColorSpan(Color.BLACK), labelLength, spannable.length(), 0);
        spannable.setSpan(new RelativeSizeSpan(2.5f), labelLength, spannable.length(), 0);
        return spannable;
    }

    /**
     * Fetches the users for one slice: position 0 asks for aboveBenchmark and any other value for
     * belowBenchmark, with the same division, user and date fields as the chart request.
     */
    private void loadUserWorkRates(int position) {
        // Cleared before the request so the list only shows rows from this reply.
        userList.clear();
        if (position == 0) {
            actionName = "aboveBenchmark";
        } else {
            actionName = "belowBenchmark";
        }
        JSONObject post = new JSONObject();
        try {
            post.put("Action", actionName);
            post.put("Username", username);
            post.put("MD5Password", md5Password);
            post.put("DivisionID", selectedDivisionId);
            post.put("DateFrom", startDate);
            post.put("DateTo", endDate);
            post.put("AppVersion", preferences.getString("appversion", ""));
            post.put("UserUID", selectedUserUid);

            String jsonData = post.toString();
            apiClient.sendRequest(jsonData, "Analysis/GetWorkRateChartData", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject reply = new JSONObject(response);
                        // isNull is true when userList is missing or JSON null; the empty list
                        // then goes to showUserList, which shows the no-result view.
                        if (!reply.getJSONObject("data").isNull("userList")) {
                            JSONArray userListArr = reply.getJSONObject("data").optJSONArray("userList");
                            // Each reply field is stored in a TaskRecord setter whose name does
                            // not match it: uid in startTime, userId in endTime, employeeId in
                            // deviceName, name in deviceSn, the two hour values in checkType and
                            // photoPath, and workRate in remark. filterUsers and the adapter read
                            // them back through the matching getters.
                            for (int i = 0; i < userListArr.length(); i++) {
                                JSONObject user = userListArr.getJSONObject(i);
                                TaskRecord record = new TaskRecord();
                                // getInt and getString throw when a key is missing, which ends the
                                // whole parse; the rows added up to that point stay in userList
                                // without being shown, and the loader is left as it was.
                                record.setStartTime(user.getInt("uid"));
                                record.setEndTime(user.getInt("userId"));
                                record.setDeviceName(user.getString("employeeId"));
                                record.setDeviceSn(user.getString("name"));
                                record.setCheckType(user.getString("attendanceWorkHour"));
                                record.setPhotoPath(user.getString("scheduleWorkHour"));
                                record.setRemark(user.getString("workRate"));
                                userList.add(record);
                            }
                        }
                        // showUserList also hides the loader and swaps the list container in place
                        // of the main view.
                        showUserList(userList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(final String message) {
                    // Whatever the message, an error hides the loader and shows the localized
                    // timeout text.
                    showLoading(false);
                    Toast.makeText(context, languagePreferences.getString("msgtimeout", context.getString(R.string.msgtimeout)), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel() {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loader and requests the chart totals. PageInfo carries the values: name holds the
     * benchmark, total the user count, title and summary the above and below percentages, offset
     * and limit the above and below user counts, and showPieChart reads them back under those
     * names.
     */
    private void loadWorkRateChart() {
        showLoading(true);
        JSONObject post = new JSONObject();
        try {
            post.put("Action", "chart");
            post.put("Username", username);
            post.put("MD5Password", md5Password);
            post.put("DivisionID", selectedDivisionId);
            post.put("DateFrom", startDate);
            post.put("DateTo", endDate);
            post.put("AppVersion", preferences.getString("appversion", ""));
            post.put("UserUID", selectedUserUid);

            String jsonData = post.toString();
            apiClient.sendRequest(jsonData, "Analysis/GetWorkRateChartData", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // Set before parsing, so even a reply that fails to parse turns on the
                    // onResume reloads.
                    dataLoaded = true;
                    try {
                        JSONObject chartObj = new JSONObject(response);
                        JSONObject data = chartObj.getJSONObject("data");
                        PageInfo info = new PageInfo();
                        info.setName(data.getString("benchmark"));
                        // The counts default to 0 through optInt, which leaves the matching
                        // summary row unclickable; the benchmark and both percentages are
                        // required, and if one is missing the JSONException skips drawing.
                        info.setTotal(data.optInt("totalUserCount", 0));
                        info.setTitle(data.getString("aboveBenchmarkPercentage"));
                        info.setSummary(data.getString("belowBenchmarkPercentage"));
                        info.setOffset(data.optInt("aboveBenchmarkUserCount", 0));
                        info.setLimit(data.optInt("belowBenchmarkUserCount", 0));
                        showPieChart(info);
                        overallPercentage = info.getName();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(final String message) {
                    dataLoaded = true;
                    showLoading(false);
                    Toast.makeText(context, languagePreferences.getString("msgtimeout", context.getString(R.string.msgtimeout)), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel() {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run first in onCreateView: it creates the context, both preference stores, the server
     * connector, the list dialog and the date helper that every later step uses. It also sets both
     * dates to today, which applyPeriod(0) soon replaces, and resets all static selection state,
     * so a new view starts on all divisions with no user chosen.
     */
    private void initPreferences() {
        context = getActivity().getApplicationContext();
        preferences = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        languagePreferences = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        apiClient = new ServerConnector(context, getActivity());
        listDialog = new ClockingRemarkDialog(getActivity());
        dateHelper = new LocalizedDateFormatter(getActivity());

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // Calendar.MONTH is 0-based, so 1 is added to store a 1-based month.
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        selectedYear = calendar.get(Calendar.YEAR);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        startDate = formatter.format(calendar.getTime());
        endDate = formatter.format(calendar.getTime());
        // Empty strings are sent when no credentials are stored.
        username = preferences.getString("username", "");
        md5Password = preferences.getString("password", "");

        if (nowCalendar == null) {
            nowCalendar = Calendar.getInstance();
        }

        userIds = new ArrayList<>();
        userRecords = new ArrayList<>();
        periodRecords = new ArrayList<>();
        currentPeriodLabel = "";
        isFiltered = false;
        selectedIndex = 0;
        selectedDivisionId = "";
        selectedUserUid = "";
        selectedItems = new ArrayList<>();
    }

    /**
     * Sets the screen title, computes the start picker's bounds, builds the access-control list
     * for system-role users and then applies the default period.
     */
    private void loadInitialData() {
        ((MainActivity) getActivity()).contentTitleView.setText(workRateTitle);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");

        try {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            // Parsing only the year gives 1 January at midnight of the current year.
            long yearStartMillis = yearFormat.parse(String.valueOf(calendar.get(Calendar.YEAR))).getTime();
            // The lower bound goes back 366 days when the previous year number divides by 4 and
            // 365 otherwise; in 2025, 2024 % 4 == 0, so the bound is 2024-01-01.
            if ((calendar.get(Calendar.YEAR) - 1) % 4 == 0) {
                minDateMillis = yearStartMillis - (86400L * 366 * 1000);
            } else {
                minDateMillis = yearStartMillis - (86400L * 365 * 1000);
            }
            // The upper bound is one day before the stored server date, so a server date of
            // 2024-03-10 gives 2024-03-09 at midnight; if that date is empty or unparsable the
            // exception skips this line and maxDateMillis keeps its earlier value.
            maxDateMillis = formatter.parse(preferences.getString("currentserverdate", "")).getTime() - 86400L * 1000;
        } catch (ParseException e) {
            e.getLocalizedMessage();
        }

        // The role keys are joined with commas, with a comma written before every key except the
        // first, so keys A, B and C give "A,B,C", which is stored as uAccessControl.
        if (preferences.getBoolean("issystemrole", false)) {
            Gson jsonHelper = new Gson();
            Type userRoleType = new TypeToken<List<KeyValuePair2>>() {
            }.getType();
            List<KeyValuePair2> roles = (List<KeyValuePair2>) jsonHelper.fromJson(preferences.getString("listsystemrole", ""), userRoleType);
            accessControlCsv = "";
            for (int i = 0; i < roles.size(); i++) {
                if (!accessControlCsv.isEmpty() && i != roles.size()) {
                    accessControlCsv = accessControlCsv + ",";
                }
                accessControlCsv = accessControlCsv + roles.get(i).key;
            }
            preferences.edit().putString("uAccessControl", accessControlCsv).apply();
        }

        // applyPeriod(0) selects yesterday and sends the first chart request; setupChart only sets
        // the chart's look, and the data arrives later through showPieChart.
        applyPeriod(0);
        setupChart();
    }

    /**
     * Every label reads the translated value stored under its key and falls back to the bundled
     * resource when none is stored.
     */
    private void loadStrings() {
        dateLabel = languagePreferences.getString("date", getResources().getString(R.string.date));
        totalStaffLabel = languagePreferences.getString("totalstaff", getResources().getString(R.string.total));
        nextLabel = languagePreferences.getString("next", getResources().getString(R.string.next));
        startDateLabel = languagePreferences.getString("startdate", getResources().getString(R.string.startdate));
        endDateLabel = languagePreferences.getString("enddate", getResources().getString(R.string.enddate));
        weekLabel = languagePreferences.getString("week", getResources().getString(R.string.week));
        yesterdayLabel = languagePreferences.getString("yesterday", getResources().getString(R.string.yesterday));
        lastWeekLabel = languagePreferences.getString("lastweek", getResources().getString(R.string.lastweek));
        monthLabel = languagePreferences.getString("month", getResources().getString(R.string.month));
        thisPayrollLabel = languagePreferences.getString("thispayroll", getResources().getString(R.string.thispayroll));
        lastPayrollLabel = languagePreferences.getString("lastpayroll", getResources().getString(R.string.lastpayroll));
        customDateLabel = languagePreferences.getString("customdate", getResources().getString(R.string.customdate));
        noResultsLabel = languagePreferences.getString("noresultsfound", getResources().getString(R.string.noresultsfound));
        languagePreferences.getString("error", getResources().getString(R.string.error));
        languagePreferences.getString("report_selectdate_error", getResources().getString(R.string.selectperiod));
        languagePreferences.getString("selectadate", getResources().getString(R.string.selectadate));
        selectLabel = languagePreferences.getString("select", getResources().getString(R.string.btn_select));
        cancelLabel = languagePreferences.getString("cancel", getResources().getString(R.string.btn_cancel));
        allDivisionLabel = languagePreferences.getString("alldivision", getResources().getString(R.string.alldivision));
        workRateTitle = languagePreferences.getString("workrate", getResources().getString(R.string.workrate));
        benchmarkLabel = languagePreferences.getString("benchmark", getResources().getString(R.string.benchmark));
        aboveBenchmarkLabel = languagePreferences.getString("abovebenchmark", getResources().getString(R.string.abovebenchmark));
        belowBenchmarkLabel = languagePreferences.getString("belowbenchmark", getResources().getString(R.string.belowbenchmark));
        userAboveBenchmarkLabel = languagePreferences.getString("user_abovebenchmark", getResources().getString(R.string.userabovebenchmark));
        userBelowBenchmarkLabel = languagePreferences.getString("user_belowbenchmark", getResources().getString(R.string.userbelowbenchmark));
    }

    /**
     * Configures the donut: values shown as percentages, a transparent hole and ring both at
     * radius 55, no slice text and no legend, because the rows under the chart act as the legend.
     * The rotation is fixed at 270 degrees and turned off so the slices cannot be spun.
     */
    private void setupChart() {
        workRateChart.setDescription("");
        workRateChart.setExtraOffsets(60, 50, 60, 50);
        workRateChart.setUsePercentValues(true);
        workRateChart.setDragDecelerationFrictionCoef(0.95f);
        workRateChart.setTransparentCircleColor(Color.WHITE);
        workRateChart.setTransparentCircleAlpha(110);
        workRateChart.setDrawSliceText(false);
        workRateChart.setDrawHoleEnabled(true);
        workRateChart.setHoleColor(Color.TRANSPARENT);
        workRateChart.setHoleRadius(55);
        workRateChart.setTransparentCircleRadius(55);
        workRateChart.setDrawCenterText(true);
        workRateChart.setRotationAngle(270);
        workRateChart.setRotationEnabled(false);
        workRateChart.getLegend().setEnabled(false);
        workRateChart.setDrawCenterText(true);
        workRateChart.setMinOffset(0f);
    }

    /**
     * Looks up every view and wires the listeners. It needs the labels from loadStrings, and it
     * must run before loadInitialData, whose applyPeriod writes dateSelectText and whose
     * setupChart uses workRateChart.
     */
    private void bindViews(View view) {
        mainContainer = (RelativeLayout) view.findViewById(R.id.rl_mainview);
        dateRow = (RelativeLayout) view.findViewById(R.id.rl_date);
        dateSelectText = (TextView) view.findViewById(R.id.tv_select_date);
        dateSelectText.setText(weekLabel);
        divisionRow = (RelativeLayout) view.findViewById(R.id.rl_division);
        divisionIcon = (ImageView) view.findViewById(R.id.iv_division);
        divisionIcon.setImageResource(R.drawable.icn_analysis_division);
        divisionLabel = (TextView) view.findViewById(R.id.tv_select_division);
        divisionLabel.setText(allDivisionLabel);
        loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        searchView = (SearchView) view.findViewById(R.id.sv_userlist);
        benchmarkText = (TextView) view.findViewById(R.id.tv_benchmark);
        workRateChart = (PieChart) view.findViewById(R.id.pc_workrate);
        listContainer = (LinearLayout) view.findViewById(R.id.ll_listview);
        listView = (ListView) view.findViewById(R.id.lv_dashboard);
        headerContainer = (LinearLayout) view.findViewById(R.id.ll_workrate_header);
        bottomContainer = (LinearLayout) view.findViewById(R.id.ll_workrate_bottom);
        pieContainer = (LinearLayout) view.findViewById(R.id.ll_piechart);
        aboveBenchmarkRow = (RelativeLayout) view.findViewById(R.id.rl_above_benchmark);
        aboveBenchmarkText = (TextView) view.findViewById(R.id.tv_above_benchmark);
        aboveUserCountText = (TextView) view.findViewById(R.id.tv_above_benchmark_usercount);
        belowBenchmarkRow = (RelativeLayout) view.findViewById(R.id.rl_below_benchmark);
        belowBenchmarkText = (TextView) view.findViewById(R.id.tv_below_benchmark);
        belowUserCountText = (TextView) view.findViewById(R.id.tv_below_benchmark_usercount);
        aboveArrow = (ImageView) view.findViewById(R.id.iv_above_arrow);
        belowArrow = (ImageView) view.findViewById(R.id.iv_below_arrow);
        aboveLegendDot = (LinearLayout) view.findViewById(R.id.legend_above_dot);
        belowLegendDot = (LinearLayout) view.findViewById(R.id.legend_below_dot);
        benchmarkUserListText = (TextView) view.findViewById(R.id.tv_benchmark_userlist);
        dateTypeText = (TextView) view.findViewById(R.id.tv_datetype);
        listHeaderText = (TextView) view.findViewById(R.id.tv_lvheader);
        noResultContainer = (LinearLayout) view.findViewById(R.id.ll_noresultfound);
        noResultText = (TextView) view.findViewById(R.id.tv_noresultfound);
        noResultText.setText(noResultsLabel);

        // The search box starts expanded with an empty query; clearing focus and making it
        // unfocusable stops it from taking focus when the screen opens.
        searchView.setQueryHint(languagePreferences.getString("search", getResources().getString(R.string.search)));
        searchView.setQuery("", false);
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setFocusable(false);

        // The x index is 0 for the above slice and 1 for the below slice, because showPieChart
        // adds the entries in that order. The loader is shown here and hidden by showUserList or
        // by onError.
        workRateChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int i, Highlight highlight) {
                if (e == null) {
                    return;
                }
                showLoading(true);
                onBenchmarkSelected(e.getXIndex());
            }

            @Override
            public void onNothingSelected() {
            }
        });

        // Opens the user and division list with no transition; the choice comes back through
        // updateDivisionSelection, and onResume then reloads the chart.
        divisionRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserlistActivity.class);
                intent.putExtra("parent", "workrate");
                startActivity(intent);
                getActivity().overridePendingTransition(0, 0);
            }
        });

        // The seven options are in the same order as the dateType cases 0 to 6 in applyPeriod, and
        // each label is stored in colorHex. Only this week, this month and this payroll get
        // isCollapsed, set from isCurrentPeriod, and it is true when that period starts on the
        // server date itself. For such a period, applyPeriod's pull-back of a same-day end would
        // leave the end before the start.
        dateRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dashboardRecordList = new ArrayList<>();
                ArrayList<String> list = new ArrayList<>();
                list.add(yesterdayLabel);
                list.add(weekLabel);
                list.add(lastWeekLabel);
                list.add(monthLabel);
                list.add(thisPayrollLabel);
                list.add(lastPayrollLabel);
                list.add(customDateLabel);
                for (int i = 0; i < list.size(); i++) {
                    DashboardRecord record = new DashboardRecord();
                    record.colorHex = list.get(i);
                    if (i == 1) {
                        record.isCollapsed = isCurrentPeriod(1);
                    } else if (i == 3) {
                        record.isCollapsed = isCurrentPeriod(3);
                    } else if (i == 4) {
                        record.isCollapsed = isCurrentPeriod(4);
                    }
                    dashboardRecordList.add(record);
                }
                // Each option closes the dialog and applies the tapped index; index 6 opens the
                // custom date pickers instead of loading at once.
                listDialog.showDisableableListDialog(dateLabel, dashboardRecordList, ClockingRemarkDialog.MODE_DISABLE_ITEMS, new ClockingRemarkDialog.IndexMapper() {
                    @Override
                    public int mapPosition(int position) {
                        listDialog.dismiss();
                        if (position == 6) {
                            applyPeriod(6);
                        } else {
                            applyPeriod(position);
                        }
                        return position;
                    }
                });
            }
        });

        // Filtering happens only on submit, after leading whitespace is stripped;
        // onQueryTextChange returns false, so typing alone changes nothing.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                query = query.replaceAll("^\\s+", "");
                filterUsers(query, userList);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // Closing the search shows the full list again; returning false lets SearchView run its
        // own close handling.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                filterUsers("", userList);
                return false;
            }
        });

        // These rows call onBenchmarkSelected without showing the loader; showSummary makes them
        // clickable only when their user count is above zero.
        aboveBenchmarkRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBenchmarkSelected(0);
            }
        });

        belowBenchmarkRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBenchmarkSelected(1);
            }
        });
    }

    /**
     * GONE takes the indicator out of the layout rather than just hiding it.
     */
    private void showLoading(boolean show) {
        if (show) {
            loadingIndicator.setVisibility(View.VISIBLE);
        } else {
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Moves periodStartCalendar, which applyPeriod has already set to the server date, back to the
     * start of the current pay period for payCycle 1 (weekly), 2 (monthly), 3 (fortnightly from
     * payStart) or 4 (semi-monthly). Only the fortnightly case also sets periodEndCalendar, and
     * any other payCycle value changes nothing.
     */
    private void computePayCycleStart() {
        // Integer.parseInt throws NumberFormatException on a non-numeric stored value, and nothing
        // here catches it.
        int payPeriod = Integer.parseInt(preferences.getString("payCycle", "1"));
        int startOfWeek = Integer.parseInt(preferences.getString("weekOn", "0"));
        String biweeklyStartDate = preferences.getString("payStart", "");
        // Calendar numbers days 1 for Sunday through 7 for Saturday, so the stored weekOn is
        // shifted by one: weekOn 1 becomes 2, which Calendar numbers as Monday.
        startOfWeek += 1;
        if (payPeriod == 1) {
            // Steps back one day at a time until the weekday matches, which takes at most six
            // steps for a value from 1 to 7.
            while (periodStartCalendar.get(Calendar.DAY_OF_WEEK) != startOfWeek) {
                periodStartCalendar.add(Calendar.DATE, -1);
            }
        } else if (payPeriod == 2) {
            periodStartCalendar.set(Calendar.DAY_OF_MONTH, 1);
        } else if (payPeriod == 3) {
            Calendar biweeklyCalendar = Calendar.getInstance();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // With no stored payStart, today becomes the anchor, so the fortnight then starts
            // today.
            if (biweeklyStartDate.isEmpty()) {
                biweeklyStartDate = formatter.format(new Date());
            }
            try {
                biweeklyCalendar.setTime(formatter.parse(biweeklyStartDate));
            } catch (ParseException e) {
                e.getLocalizedMessage();
            }
            // Counts the whole fortnights between the anchor and the period start, truncating the
            // remainder. With an anchor of 2024-01-01 and a server date of 2024-01-20 the gap is
            // 19 days, 19 / 14 = 1, so the start is 2024-01-15 and the end 2024-01-28.
            long diff = Math.round((periodStartCalendar.getTimeInMillis() - biweeklyCalendar.getTimeInMillis()) / 1000);
            int totalDays = (int) (diff / 86400 / 14) * 14;
            biweeklyCalendar.add(Calendar.DATE, totalDays);
            periodStartCalendar.setTimeInMillis(biweeklyCalendar.getTimeInMillis());
            periodEndCalendar.setTimeInMillis(periodStartCalendar.getTimeInMillis());
            periodEndCalendar.add(Calendar.DATE, 13);
            // When the fortnight's end is later than the device's current time, the end becomes
            // the current time.
            if (periodEndCalendar.after(nowCalendar)) {
                periodEndCalendar = Calendar.getInstance();
            }
        } else if (payPeriod == 4) {
            // The half of the month comes from the device date in nowCalendar, formatted with
            // Locale.US so the day parses as ASCII digits: day 16 or later starts on the 16th,
            // otherwise on the 1st.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String formattedDate = formatter.format(nowCalendar.getTime());
            String[] parts = formattedDate.split("-");
            int todayDate = Integer.parseInt(parts[2]);
            if (todayDate > 15) {
                periodStartCalendar.set(Calendar.DAY_OF_MONTH, 16);
            } else {
                periodStartCalendar.set(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    /**
     * Fills the legend rows from the PageInfo counts, offset for above and limit for below. Color
     * 0 belongs to above and color 1 to below, matching the slices.
     */
    private void showSummary(ArrayList<Integer> colors, PageInfo info) {
        bottomContainer.setVisibility(View.VISIBLE);
        aboveBenchmarkText.setText(aboveBenchmarkLabel);
        aboveUserCountText.setText(String.valueOf(info.getOffset()));
        belowBenchmarkText.setText(belowBenchmarkLabel);
        belowUserCountText.setText(String.valueOf(info.getLimit()));

        // Background tint lists need API 21, so older devices keep the dots' default background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            aboveLegendDot.setBackgroundTintList(ColorStateList.valueOf(colors.get(0)));
            belowLegendDot.setBackgroundTintList(ColorStateList.valueOf(colors.get(1)));
        }

        // With a count of zero the arrow is INVISIBLE rather than GONE, which keeps its space so
        // the row layout does not shift, and the row stops taking taps because the list would be
        // empty.
        if (info.getOffset() > 0) {
            aboveArrow.setVisibility(View.VISIBLE);
            aboveBenchmarkRow.setClickable(true);
        } else {
            aboveArrow.setVisibility(View.INVISIBLE);
            aboveBenchmarkRow.setClickable(false);
        }
        if (info.getLimit() > 0) {
            belowArrow.setVisibility(View.VISIBLE);
            belowBenchmarkRow.setClickable(true);
        } else {
            belowArrow.setVisibility(View.INVISIBLE);
            belowBenchmarkRow.setClickable(false);
        }
    }

    /**
     * Hides the loader and draws two slices from the percentage strings: entry 0 is above and
     * entry 1 is below, the order the tap listener depends on. Float.parseFloat throws
     * NumberFormatException on text that is not a number.
     */
    private void showPieChart(PageInfo info) {
        showLoading(false);
        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<String> xValues = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        entries.add(new Entry(Float.parseFloat(info.getTitle()), 0));
        entries.add(new Entry(Float.parseFloat(info.getSummary()), 1));
        xValues.add(0, aboveBenchmarkLabel);
        xValues.add(1, belowBenchmarkLabel);

        // With benchmark "80" the text reads "Benchmark: 80%"; an empty benchmark shows the label
        // alone.
        if (!info.getName().isEmpty()) {
            benchmarkText.setText(benchmarkLabel + ": " + info.getName() + "%");
        } else {
            benchmarkText.setText(benchmarkLabel);
        }
        colors.add(0, getResources().getColor(R.color.dashboard_green));
        colors.add(1, getResources().getColor(R.color.dashboard_orange));
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(1f);
        dataSet.setSelectionShift(0f);
        dataSet.setColors(colors);
        // Because the chart uses percent values, each slice is shown as its share of the two
        // values' sum, so values of 30 and 10 show as 75 % and 25 %.
        ChartData<IPieDataSet> chartData = new PieData(xValues, dataSet);
        chartData.setValueTextSize(11f);
        chartData.setValueFormatter(new PercentFormatter());
        chartData.setDrawValues(true);
        chartData.setValueTextColor(Color.WHITE);
        // The centre shows the total staff label above the total user count.
        workRateChart.setCenterText(buildSpannedTitle(totalStaffLabel, String.valueOf(info.getTotal())));
        workRateChart.setData(chartData);
        // Clears any slice left highlighted by an earlier tap before the new data animates in over
        // 1400 ms.
        workRateChart.highlightValues(null);
        workRateChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        workRateChart.highlightValue(null);
        pieContainer.setVisibility(View.VISIBLE);
        showSummary(colors, info);
    }

    /**
     * Shows the drill-down list, or the no-result view when the list is empty, and swaps the list
     * container in for the main view. It also changes MainActivity's menu icon to a back arrow and
     * hides its option button; toggleUserList restores both.
     */
    private void showUserList(List<TaskRecord> list) {
        if (list.size() > 0) {
            WorkRateAdapter adapter = new WorkRateAdapter(getActivity(), list);
            listView.setAdapter(adapter);
            headerContainer.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            noResultContainer.setVisibility(View.GONE);
        } else {
            headerContainer.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            noResultContainer.setVisibility(View.VISIBLE);
        }
        showLoading(false);
        ((MainActivity) getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_back);
        ((MainActivity) getActivity()).contentOptionButton.setVisibility(View.GONE);
        listContainer.setVisibility(View.VISIBLE);
        mainContainer.setVisibility(View.GONE);
        // Replaced on each call. A tapped row gets the shown period text, startDate and endDate
        // stored in its approver, status and reason fields before it is passed to
        // SubContentActivity as attendanceData.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TaskRecord item = (TaskRecord) listView.getAdapter().getItem(position);
                item.setApprover(dateSelectText.getText().toString());
                item.setStatus(startDate);
                item.setReason(endDate);
                Intent intent = new Intent(context, SubContentActivity.class);
                intent.putExtra("parent", "workrate");
                intent.putExtra("attendanceData", item);
                startActivity(intent);
                getActivity().overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Second step of the custom range: picks the end date within the bounds the start step
     * computed, then sets both dates and reloads the chart directly instead of going through
     * applyPeriod.
     */
    private void showCustomDatePicker() {
        // Changes the process-wide default locale to the app language so the picker shows in it;
        // OK, Cancel and cancelling the dialog set it back to English.
        Locale.setDefault(new Locale(dateHelper.getLanguageCode()));
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.DateTimePickerLightBlue).create();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.new_dialog_datepicker, null);
        Button okButton = (Button) dialogLayout.findViewById(R.id.btnPositive);
        Button cancelButton = (Button) dialogLayout.findViewById(R.id.btnNegative);
        TextView titleText = (TextView) dialogLayout.findViewById(R.id.tvTitle);
        titleText.setVisibility(View.VISIBLE);
        dialog.setView(dialogLayout);
        okButton.setText(selectLabel);
        cancelButton.setText(cancelLabel);
        titleText.setText(endDateLabel);

        final DatePicker dialogDatePicker = (DatePicker) dialogLayout.findViewById(R.id.date_picker);
        // Shows only the spinners, without the calendar view.
        dialogDatePicker.setCalendarViewShown(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The first weekday comes from the date helper; the setter needs API 21.
            dialogDatePicker.setFirstDayOfWeek(dateHelper.getWeekStartIndex(1));
        }
        // The end cannot be earlier than the chosen start or later than the bound computed from
        // it, at most 13 days on.
        dialogDatePicker.setMinDate(pickedStartMillis);
        dialogDatePicker.setMaxDate(pickedEndMillis);
        // Because the start step always sets endYear, endMonth and endDay before opening this
        // dialog, this branch opens on that computed default end.
        if (isEndDateSet) {
            dialogDatePicker.updateDate(endYear, endMonth, endDay);
        } else {
            String[] dateParts = pickedEndDate.split("-");
            dialogDatePicker.updateDate(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]), Integer.parseInt(dateParts[2]));
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Locale.setDefault(new Locale("en"));
                // The end is stored with a 0-based month for the picker, while pickedEndDate gets
                // a 1-based month without zero padding, such as 2024-3-14.
                isEndDateSet = true;
                endYear = dialogDatePicker.getYear();
                endMonth = dialogDatePicker.getMonth();
                endDay = dialogDatePicker.getDayOfMonth();
                selectedYear = dialogDatePicker.getYear();
                selectedMonth = dialogDatePicker.getMonth() + 1;
                dayOfMonthText = String.valueOf(dialogDatePicker.getDayOfMonth());
                pickedEndDate = selectedYear + "-" + selectedMonth + "-" + dayOfMonthText;
                startDate = pickedStartDate;
                endDate = pickedEndDate;
                // The row then shows the range through the date helper's slash format in place of
                // a preset label.
                dateSelectText.setText(dateHelper.getSlashDate(startDate, "yyyy-MM-dd", false) + " - " + dateHelper.getSlashDate(endDate, "yyyy-MM-dd", false));

                loadWorkRateChart();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Locale.setDefault(new Locale("en"));
            }
        });
        // When the dialog is shown, its width is set to the picker's measured width; after show,
        // setLayout also asks for 90% of the screen width.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                Window dialogWindow = dialog.getWindow();
                layoutParams.copyFrom(dialogWindow.getAttributes());
                layoutParams.width = dialogWindow.findViewById(R.id.date_picker).getWidth();
                dialogWindow.setAttributes(layoutParams);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Locale.setDefault(new Locale("en"));
            }
        });
        dialog.show();
        dialog.getWindow().setLayout((int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.90), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns true when the week (1), month (3) or payroll period (4) that contains the stored
     * server date begins on the server date itself. Any other dateType leaves period on the server
     * date and so returns true, and a server date that will not parse returns false. It also
     * overwrites serverDateCalendar, which the start picker reads.
     */
    public boolean isCurrentPeriod(int dateType) {
        boolean isCurrent = false;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String currentServerDate = preferences.getString("currentserverdate", "");
        try {
            Date dateObject = format.parse(currentServerDate);
            Calendar period = dateHelper.toCalendar(dateObject);
            serverDateCalendar = dateHelper.toCalendar(dateObject);
            int weekRange = Integer.parseInt(preferences.getString("weekOn", "0"));
            weekRange += 1;

            if (dateType == 1) { // Weekly
                // The same backward weekday search as applyPeriod uses, so with weekOn 1 and a
                // Monday server date, period stays on that Monday and the result is true.
                while (period.get(Calendar.DAY_OF_WEEK) != weekRange) {
                    period.add(Calendar.DATE, -1);
                }

            } else if (dateType == 3) { // Monthly
                period.set(Calendar.DAY_OF_MONTH, 1);

            } else if (dateType == 4) { // Payroll
                int payDuration = Integer.parseInt(preferences.getString("payCycle", "1"));
                String biweeklyStartDate = preferences.getString("payStart", "");

                if (payDuration == 1) {
                    while (period.get(Calendar.DAY_OF_WEEK) != weekRange) {
                        period.add(Calendar.DATE, -1);
                    }
                } else if (payDuration == 2) {
                    period.set(Calendar.DAY_OF_MONTH, 1);
                } else if (payDuration == 3) {
                    Calendar biweeklyCalendar = Calendar.getInstance();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    if (biweeklyStartDate.isEmpty()) {
                        biweeklyStartDate = formatter.format(new Date());
                    }
                    try {
                        biweeklyCalendar.setTime(formatter.parse(biweeklyStartDate));
                    } catch (ParseException e) {
                        e.getLocalizedMessage();
                    }
                    long diff = Math.round((period.getTimeInMillis() - biweeklyCalendar.getTimeInMillis()) / 1000);
                    int totalDays = (int) (diff / 86400 / 14) * 14;
                    biweeklyCalendar.add(Calendar.DATE, totalDays);
                    period.setTimeInMillis(biweeklyCalendar.getTimeInMillis());
                } else if (payDuration == 4) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    String formattedDate = dateFormat.format(nowCalendar.getTime());
                    String[] dateParts = formattedDate.split("-");
                    int todayDate = Integer.parseInt(dateParts[2]);
                    // The half of the month comes from the device date, as in
                    // computePayCycleStart.
                    if (todayDate > 15) {
                        period.set(Calendar.DAY_OF_MONTH, 16);
                    } else {
                        period.set(Calendar.DAY_OF_MONTH, 1);
                    }
                }
            }
            // Only day, month and year are compared, so differences in time of day do not count.
            if (period.get(Calendar.DAY_OF_MONTH) == serverDateCalendar.get(Calendar.DAY_OF_MONTH) &&
                    period.get(Calendar.MONTH) == serverDateCalendar.get(Calendar.MONTH) &&
                    period.get(Calendar.YEAR) == serverDateCalendar.get(Calendar.YEAR)
                    ) {
                isCurrent = true;
            }
        } catch (ParseException e) {
            e.getLocalizedMessage();
        }
        return isCurrent;
    }

    /**
     * Sets a division or a single user as the filter, clears the other and switches the icon to
     * match. It touches the static views, so bindViews must have run first. Nothing is reloaded
     * here; onResume reloads once a first chart reply has arrived.
     */
    public static void updateDivisionSelection(String id, String name, boolean isDivision) {
        if (isDivision) {
            selectedDivisionId = id;
            selectedUserUid = "";
            divisionIcon.setImageResource(R.drawable.icn_analysis_division);
        } else {
            selectedDivisionId = "";
            selectedUserUid = id;
            divisionIcon.setImageResource(R.drawable.icn_analysis_user);
        }
        divisionLabel.setText(name);
    }

    /**
     * Keeps the rows whose deviceName (employeeId) contains the filter with case respected, whose
     * endTime (userId) contains it as text, or whose deviceSn (name) contains it with case ignored
     * in the default locale. A blank filter keeps every row. The given list is not changed, and
     * the result is shown through showUserList.
     */
    private void filterUsers(String filter, List<TaskRecord> userList) {
        List<TaskRecord> filteredList = new ArrayList<TaskRecord>();
        for (int i = 0; i < userList.size(); i++) {
            // trim only decides emptiness; trailing spaces stay part of the match, so "ann " does
            // not match "anna".
            if (filter.trim().isEmpty() ||
                    userList.get(i).getDeviceName().contains(filter) ||
                    String.valueOf(userList.get(i).getEndTime()).contains(filter) ||
                    userList.get(i).getDeviceSn().toLowerCase(Locale.getDefault()).contains(filter.toLowerCase(Locale.getDefault()))) {
                filteredList.add(userList.get(i));
            }
        }
        showUserList(filteredList);
    }

    /**
     * Clears the search, copies the current period text and benchmark text into the list header
     * and picks the header label: 0 for above, any other value for below. The request then fills
     * and shows the list.
     */
    public void onBenchmarkSelected(int position) {
        searchView.setQuery("", false);
        searchView.clearFocus();
        dateTypeText.setText(dateSelectText.getText());
        benchmarkUserListText.setText(benchmarkText.getText());
        if (position == 0) {
            listHeaderText.setText(userAboveBenchmarkLabel);
        } else {
            listHeaderText.setText(userBelowBenchmarkLabel);
        }
        loadUserWorkRates(position);
    }

    /**
     * When the list is showing, returns to the chart and restores MainActivity's option button and
     * menu icon; otherwise hands control to MainActivity.handleBack.
     */
    public void toggleUserList() {
        if (listContainer.getVisibility() == View.VISIBLE) {
            listContainer.setVisibility(View.GONE);
            mainContainer.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).contentOptionButton.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_menu);
        } else {
            ((MainActivity) getActivity()).handleBack();
        }
    }

    /**
     * Hides the chart and summary until the reply arrives, since showPieChart makes them visible
     * again; after a failed request they stay hidden.
     */
    public void refreshChart() {
        bottomContainer.setVisibility(View.GONE);
        pieContainer.setVisibility(View.GONE);
        loadWorkRateChart();
    }

    /**
     * Turns a period index from the date dialog (0 yesterday, 1 this week, 2 last week, 3 this
     * month, 4 this payroll, 5 last payroll, 6 custom) into start and end calendars based on the
     * stored server date, then loads the chart. Case 6 only opens the start picker, and the
     * pickers load the chart themselves. An unparsable server date leaves everything as it was and
     * sends no request.
     */
    public void applyPeriod(int dateType) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String currentServerDate = preferences.getString("currentserverdate", "");
        try {
            Date dateObject = format.parse(currentServerDate);
            periodStartCalendar = dateHelper.toCalendar(dateObject);
            periodEndCalendar = dateHelper.toCalendar(dateObject);
            serverDateCalendar = dateHelper.toCalendar(dateObject);

            int payDuration = Integer.parseInt(preferences.getString("payCycle", "1"));
            int weekRange = Integer.parseInt(preferences.getString("weekOn", "0"));
            weekRange += 1;

            switch (dateType) {
                case 0: // Yesterday
                    periodStartCalendar.add(Calendar.DATE, -1);
                    periodEndCalendar.add(Calendar.DATE, -1);
                    dateSelectText.setText(yesterdayLabel);
                    break;
                case 1: // Weekly
                    // The week starts on the most recent stored week-start day on or before the
                    // server date, and the end stays on the server date.
                    while (periodStartCalendar.get(Calendar.DAY_OF_WEEK) != weekRange) {
                        periodStartCalendar.add(Calendar.DATE, -1);
                    }
                    dateSelectText.setText(weekLabel);
                    break;
                // The end is set to this week's start and then both are moved back. With Monday as
                // week start and a Wednesday 2024-03-13 server date, this week starts on 03-11, so
                // last week runs from 03-04 to 03-10.
                case 2: // Last Week
                    while (periodStartCalendar.get(Calendar.DAY_OF_WEEK) != weekRange) {
                        periodStartCalendar.add(Calendar.DATE, -1);
                    }
                    periodEndCalendar.setTimeInMillis(periodStartCalendar.getTimeInMillis());
                    periodStartCalendar.add(Calendar.DATE, -7);
                    periodEndCalendar.add(Calendar.DATE, -1);
                    dateSelectText.setText(lastWeekLabel);
                    break;
                case 3: // Monthly
                    periodStartCalendar.set(Calendar.DAY_OF_MONTH, 1);
                    dateSelectText.setText(monthLabel);
                    break;
                case 4: // Payroll
                    computePayCycleStart();
                    dateSelectText.setText(thisPayrollLabel);
                    break;
                // computePayCycleStart finds the current period's start, then the end is set to
                // that same start, which also replaces the fortnightly end computed there; each
                // branch below steps back one period.
                case 5: // Last Payroll
                    computePayCycleStart();
                    periodEndCalendar.setTimeInMillis(periodStartCalendar.getTimeInMillis());
                    if (payDuration == 1) {
                        periodStartCalendar.add(Calendar.DATE, -7);
                        periodEndCalendar.add(Calendar.DATE, -1);
                    } else if (payDuration == 2) {
                        // A start of 2024-03-01 gives 2024-02-01 to 2024-02-29, since the end is
                        // the day before the current start.
                        periodStartCalendar.add(Calendar.MONTH, -1);
                        periodEndCalendar.add(Calendar.DATE, -1);
                    } else if (payDuration == 3) {
                        periodStartCalendar.add(Calendar.DATE, -14);
                        periodEndCalendar.add(Calendar.DATE, -1);
                    } else if (payDuration == 4) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        String formattedDate = dateFormat.format(nowCalendar.getTime());
                        String[] dateParts = formattedDate.split("-");
                        int todayDate = Integer.parseInt(dateParts[2]);
                        // From the 16th onwards, last payroll is the 1st to the 15th of this
                        // month; up to the 15th, it runs from the 16th of last month to the day
                        // before the current start, the last day of last month.
                        if (todayDate > 15) {
                            periodStartCalendar.set(Calendar.DAY_OF_MONTH, 1);
                            periodEndCalendar.set(Calendar.DAY_OF_MONTH, 15);
                        } else {
                            periodStartCalendar.add(Calendar.MONTH, -1);
                            periodStartCalendar.set(Calendar.DAY_OF_MONTH, 16);
                            periodEndCalendar.add(Calendar.DATE, -1);
                        }
                    }
                    dateSelectText.setText(lastPayrollLabel);
                    break;
                case 6: // Custom Date
                    showStartDatePicker();
                    break;
            }

            // An end on the server date is pulled back one day, so every preset range ends on
            // yesterday at the latest: a month with server date 2024-03-10 runs from 2024-03-01 to
            // 2024-03-09.
            if (dateType != 6) {
                if (
                        periodEndCalendar.get(Calendar.DAY_OF_MONTH) == serverDateCalendar.get(Calendar.DAY_OF_MONTH) &&
                                periodEndCalendar.get(Calendar.MONTH) == serverDateCalendar.get(Calendar.MONTH) &&
                                periodEndCalendar.get(Calendar.YEAR) == serverDateCalendar.get(Calendar.YEAR)
                        ) {
                    periodEndCalendar.add(Calendar.DATE, -1);
                }
                // DateFormat.format pads to two digits, so these dates always read as yyyy-MM-dd.
                startDate = String.valueOf(DateFormat.format("yyyy-MM-dd", periodStartCalendar));
                endDate = String.valueOf(DateFormat.format("yyyy-MM-dd", periodEndCalendar));
                loadWorkRateChart();
            }
        } catch (ParseException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * First step of the custom range. Its cancel button is hidden, so only confirming leads to the
     * end picker. The bounds come from loadInitialData.
     */
    public void showStartDatePicker() {
        Locale.setDefault(new Locale("en"));
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.DateTimePickerLightBlue).create();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.new_dialog_datepicker, null);
        Button okButton = (Button) dialogLayout.findViewById(R.id.btnPositive);
        Button cancelButton = (Button) dialogLayout.findViewById(R.id.btnNegative);
        TextView titleText = (TextView) dialogLayout.findViewById(R.id.tvTitle);
        titleText.setVisibility(View.VISIBLE);
        dialog.setView(dialogLayout);
        okButton.setText(nextLabel);
        cancelButton.setVisibility(View.GONE);
        titleText.setText(startDateLabel);

        final DatePicker dialogDatePicker = (DatePicker) dialogLayout.findViewById(R.id.date_picker);
        dialogDatePicker.setCalendarViewShown(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogDatePicker.setFirstDayOfWeek(dateHelper.getWeekStartIndex(1));
        }
        dialogDatePicker.setMinDate(minDateMillis);
        dialogDatePicker.setMaxDate(maxDateMillis);
        if (isStartDateSet) {
            dialogDatePicker.updateDate(startYear, startMonth, startDay);
        } else {
            // With no confirmed start yet, the picker opens on the current startDate, with its
            // 1-based month turned 0-based: "2024-03-09" opens on updateDate(2024, 2, 9).
            String[] dateParts = startDate.split("-");
            dialogDatePicker.updateDate(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]) - 1, Integer.parseInt(dateParts[2]));
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Locale.setDefault(new Locale("en"));
                isStartDateSet = true;
                startYear = dialogDatePicker.getYear();
                startMonth = dialogDatePicker.getMonth();
                startDay = dialogDatePicker.getDayOfMonth();
                selectedYear = dialogDatePicker.getYear();
                selectedMonth = dialogDatePicker.getMonth() + 1;
                dayOfMonthText = String.valueOf(dialogDatePicker.getDayOfMonth());
                // Built with a 1-based month and no zero padding, as in 2024-3-1, which
                // SimpleDateFormat still parses.
                pickedStartDate = selectedYear + "-" + selectedMonth + "-" + dayOfMonthText;
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    pickedStartMillis = format.parse(pickedStartDate).getTime();
                    // 1123200 seconds is 13 × 86400, so the end bound is 13 days after the start,
                    // capped at maxDateMillis: a start of 2024-01-01 gives 2024-01-14, while a
                    // start of 2024-03-01 with a 2024-03-09 maximum gives 2024-03-09.
                    if (pickedStartMillis + 1123200L * 1000 > maxDateMillis) {
                        pickedEndMillis = maxDateMillis;
                    } else {
                        pickedEndMillis = pickedStartMillis + 1123200L * 1000;
                    }
                    Calendar tempCalendar = Calendar.getInstance();
                    tempCalendar.setTimeInMillis(pickedEndMillis);
                    // An end bound that lands on the server date is moved back one day, matching
                    // the preset periods, which end yesterday at the latest.
                    if (tempCalendar.get(Calendar.DAY_OF_MONTH) == serverDateCalendar.get(Calendar.DAY_OF_MONTH) &&
                            tempCalendar.get(Calendar.MONTH) == serverDateCalendar.get(Calendar.MONTH) &&
                            tempCalendar.get(Calendar.YEAR) == serverDateCalendar.get(Calendar.YEAR)
                            ) {
                        pickedEndMillis = pickedEndMillis - 86400L * 1000;
                        tempCalendar.setTimeInMillis(pickedEndMillis);
                    }
                    // These become the end picker's initial date, with a 0-based month, replacing
                    // any end confirmed earlier.
                    endYear = tempCalendar.get(Calendar.YEAR);
                    endMonth = tempCalendar.get(Calendar.MONTH);
                    endDay = tempCalendar.get(Calendar.DAY_OF_MONTH);
                    pickedEndDate = endYear + "-" + endMonth + "-" + endDay;
                    showCustomDatePicker();
                } catch (ParseException e) {
                    e.getLocalizedMessage();
                }
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                Window dialogWindow = dialog.getWindow();
                layoutParams.copyFrom(dialogWindow.getAttributes());
                layoutParams.width = dialogWindow.findViewById(R.id.date_picker).getWidth();
                dialogWindow.setAttributes(layoutParams);
            }
        });
        dialog.show();
        dialog.getWindow().setLayout((int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.90), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The order matters: initPreferences creates the objects everything else uses, the layout is
     * chosen from the stored language, a separate layout for "ar" and "fa", loadStrings supplies
     * the labels bindViews writes, and loadInitialData applies the default period.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initPreferences();
        String languageCode = preferences.getString("language", "en");
        if (languageCode.equalsIgnoreCase("ar") || languageCode.equalsIgnoreCase("fa")) {
            rootView = inflater.inflate(R.layout.fragment_workrate_ar, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_workrate, container, false);
        }
        loadStrings();
        bindViews(rootView);
        loadInitialData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The inflated view is removed from any parent that still holds it before the view is torn
        // down.
        if (rootView.getParent() != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            parent.removeView(rootView);
        }
        super.onDestroyView();
    }

    /**
     * Reloads the chart with the current filter and dates, picking up a division or user chosen on
     * the list screen, but only after a first chart reply has arrived.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (dataLoaded) {
            loadWorkRateChart();
        }
    }
}
