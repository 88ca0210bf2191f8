/*
 * Shows the home dashboard for the user whose credentials are stored in preferences: a ticking
 * clock, today's work, remaining and overtime counters, attendance-category totals with drill-down
 * lists, the last clocking and a profile photo. initialize loads preferences, binds views and
 * loads localized labels. It seeds the clock once and then calls loadDashboard, which posts the
 * stored credentials to the dashboard endpoint and, on the UI thread, fills the fields, record
 * lists and schedule state from the reply. A one-second Handler tick started by startClock copies
 * the server time held in preferences into nowCalendar and recomputes the counters from the
 * schedule state that loadDashboard left in fields such as hasSchedule, isFlexi, todaySchedule and
 * the schedule calendars. The last clocking is shared through preferences: the reply is merged
 * with values saved on the device, and onResume re-reads them. Tapping a category row swaps the
 * dashboard for a list view that handleBack swaps back.
 */
package com.pelvedor.timetecandroid.fragment;

import androidx.core.content.ContextCompat;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import app.adapter.DashboardAdapter2;

import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.AttendanceDetail;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.object.ImageLoader2;
import com.pelvedor.timetecandroid.object.ImageLoader3;
import com.pelvedor.timetecandroid.object.WorkBreakCalculator;
import com.pelvedor.timetecandroid.util.GlobalFlags;
import com.github.chrisbanes.photoview.PhotoView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View references are bound once per view creation in bindViews, label strings come from
 * loadStrings, and most remaining fields are schedule and clock-in state written by loadDashboard
 * or the time-picker listener and read by the one-second tick built in startClock. Because the
 * tick, the server callback and the click listeners all read the same fields, a field cleared or
 * renamed in one place must be checked against every other reader.
 */
public class UserDashboardFragment extends Fragment implements DatePickerDialog.OnDateSetListener {

    // Views
    private View rootView;

    // Layouts
    private LinearLayout dashboardLayout;
    /**
     * Shown by setLoading(true) while a dashboard request is in flight and hidden again on a
     * reply, an error, a cancel or the negative choice of the retry dialog.
     */
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * Tapping this area opens SubContentActivity with the extra parent set to "userprofile", with
     * the window transition switched off by overridePendingTransition(0, 0).
     */
    private LinearLayout detailsLayout;
    /**
     * Row of attendance indicators; loadDashboard hides it on a company holiday or rest day and
     * shows it on any other day.
     */
    private LinearLayout indicatorLayout;
    /**
     * Carries the holiday or rest-day message, icon and gradient background; on a working day
     * loadDashboard sets it to GONE.
     */
    private LinearLayout offDayLayout;
    /**
     * On a flexi day its weight sum is set to 2 while the remaining-time table is hidden, so the
     * two tables still shown share the row.
     */
    private LinearLayout scheduleTypeLayout;
    /**
     * Tapping the attendance block sets the static attendanceOpened flag and opens
     * SubContentActivity with parent "dashboardattendance".
     */
    private LinearLayout attendanceLayout;
    /**
     * Tapping the last-clocking block opens SubContentActivity with parent "mobileclockin" and
     * selection 0.
     */
    private LinearLayout lastClockInLayout;
    /**
     * Holds the single list used for every category drill-down, not only flexi data;
     * showRecordList makes it visible and hides dashboardLayout, and handleBack reverses that.
     */
    private LinearLayout flexiListLayout;
    /**
     * Shown by filterLeaveRecords in place of the list whenever the filtered list has no entries.
     */
    private LinearLayout noResultLayout;
    /**
     * Holds the leave and working checkboxes; showRecordList hides it for every category, and only
     * the on-leave row listener shows it again after opening its list.
     */
    private LinearLayout leaveWorkingLayout;
    /**
     * Made visible by the time-picker listener for non-flexi days in debug mode and hidden when
     * the time dialog is cancelled.
     */
    private FrameLayout debugLayout;

    // Table rows
    private TableRow lateInRow;
    /**
     * Each category row gets a click listener only after a load that produced at least one record
     * for it; until then tapping the row does nothing.
     */
    private TableRow absentRow;
    private TableRow earlyOutRow;
    private TableRow extendedBreakRow;
    private TableRow onLeaveRow;
    private TableRow shortHourRow;
    /**
     * Hidden when the reply says the user has a daily or weekly schedule, since those users get
     * late-in, early-out and extended-break rows instead.
     */
    private TableRow overtimeRow;

    // Tables
    private TableLayout remainingTable;
    /**
     * One ListView serves all categories; showRecordList and filterLeaveRecords each set a new
     * DashboardAdapter2 on it rather than updating the old adapter.
     */
    private ListView flexiListView;

    /**
     * Clickable only when the reply carries a photo path; a tap opens a full-screen PhotoView
     * dialog.
     */
    private ImageView userPhotoView;
    private ImageView clockInTypeIcon;
    private ImageView lateInIcon;
    private ImageView absentIcon;
    private ImageView earlyOutIcon;
    private ImageView extendedBreakIcon;
    private ImageView onLeaveIcon;
    private ImageView shortHourIcon;
    private ImageView overtimeIcon;
    private ImageView offDayIcon;
    /**
     * Progress shown while the small profile photo loads; PhotoLoadTask and the no-photo branch
     * hide it.
     */
    private ProgressBar userPhotoProgress;
    /**
     * Its click listener opens the on-time list, so the progress bar doubles as the on-time row.
     */
    private ProgressBar onTimeProgress;

    // CheckBox
    private CheckBox workingCheckBox;
    /**
     * Both boxes start checked, which makes the leave list show every on-leave record until one is
     * unticked.
     */
    private CheckBox leaveCheckBox;

    // TextViews
    private TextView dateText;
    /**
     * Set to a formatted date by updateDateText and then rewritten by each clock tick with
     * dateHelper.getLongDate.
     */
    private TextView workTimeValue;
    private TextView remainTimeValue;
    private TextView overtimeValue;
    /**
     * Built in loadDashboard with the since label and date; in right-to-left languages the dash
     * goes after the text instead of before it.
     */
    private TextView sinceDateText;
    /**
     * Shows the on-time label, or the hour label when the reply says the user has no daily or
     * weekly schedule.
     */
    private TextView onTimeText;
    private TextView lateInText;
    /**
     * Besides its label, the time-picker listener writes the chosen clock-in date and time here in
     * its second mode.
     */
    private TextView absentText;
    private TextView earlyOutText;
    private TextView extendedBreakText;
    /**
     * Besides its label, the time-picker listener writes the chosen clock-in date and time here in
     * its third mode.
     */
    private TextView onLeaveText;
    private TextView shortHourText;
    private TextView overtimeLabelText;
    private TextView clockInDateText;
    private TextView clockInTimeText;
    private TextView clockInAmPmText;
    private TextView clockInDetailText;
    /**
     * Shows TotalNormal for daily or weekly schedules and TotalWorkHour otherwise.
     */
    private TextView onTimeTotalText;
    private TextView lateInTotalText;
    private TextView absentTotalText;
    private TextView earlyOutTotalText;
    private TextView extendedBreakTotalText;
    private TextView onLeaveTotalText;
    private TextView shortHourTotalText;
    /**
     * Shows the TotalOvertime string from the reply as it arrives, with no reformatting.
     */
    private TextView overtimeTotalText;
    private TextView myProfileText;
    private TextView remainingHeadingText;
    private TextView selfDisciplineText;
    private TextView referenceText;
    private TextView workTimeHeadingText;
    /**
     * In debug mode a tap opens the time dialog with cheatMode 0, which replaces the displayed
     * current time.
     */
    private TextView timeNowText;
    private TextView ampmText;
    private TextView overtimeHeadingText;
    private TextView attendanceHeadingText;
    private TextView lastClockingText;
    private TextView offDayTypeText;
    private TextView workingLabelText;
    private TextView leaveLabelText;
    private TextView noResultText;
    /**
     * Debug-only text filled from todaySchedule.describeBreaks() when a non-flexi schedule is
     * loaded.
     */
    private TextView breakDebugText;

    /**
     * Time of the clock-in used for the late-start adjustment, in "HH:mm:ss"; loadDashboard
     * appends ":00" to the server's "HH:mm", and the time picker writes it directly.
     */
    private String lastClockInTime;
    /**
     * First clock-in of the day in "HH:mm:ss", set only when the demo-reset preference is on or by
     * the time picker's third mode.
     */
    private String firstClockInTime;
    /**
     * These ten fields hold the last clocking from the reply, and may then be replaced by the copy
     * saved on the device; JSON nulls arrive here as the literal string "null", so every check
     * compares against that text as well as the empty string.
     */
    private String clockInDate;
    private String clockInTime;
    private String clockInWorkCode;
    private String clockInAddress;
    private String clockInRemark;
    private String clockInType;
    private String clockInTerminalDesc;
    private String clockInCheckType;
    private String clockInAdminUid;
    /**
     * Shown as the location line for beacon, NFC and Wi-Fi clockings.
     */
    private String checkpointName;

    // Set when the attendance overview is opened.
    public static Boolean attendanceOpened = false;

    // Shared Preferences.
    private SharedPreferences prefs, languagePrefs;

    // Clock handler.
    private Handler clockHandler;
    /**
     * The one pending tick; startClock removes the old runnable before creating a new Handler and
     * runnable, so at most one tick chain is left for onDestroy to stop.
     */
    private Runnable runnable;

    // Attendance overview values.
    private String sinceDate;
    private String timeNowString;
    private Boolean gotFlexi;
    /**
     * Starts true so the on-time title uses the on-time label until a reply says otherwise.
     */
    private Boolean gotDailyWeekly = true;
    /**
     * These totals are kept as raw reply strings and copied straight into the total TextViews;
     * nothing parses them.
     */
    private String todayWorkTime;
    private String todayOverTime;
    private String todayRemaining;
    private String totalAbsent;
    private String totalEarlyOut;
    private String totalExtendedBreak;
    private String totalLateIn;
    private String totalNormal;
    private String totalOnLeave;
    private String totalOvertime;
    private String totalWorkHour;

    // Times and date format.
    private String dayOfWeek;
    private String dayOfMonth;
    /**
     * Server hour, minute and second read from preferences as strings; initTimeState parses them
     * with Integer.parseInt, so each must be a plain integer.
     */
    private String serverHour;
    private String serverMinute;
    private String serverSecond;
    /**
     * Server offset in whole hours, multiplied by 3600 in initTimeState; a fractional value would
     * make Integer.parseInt throw.
     */
    private String serverTimezone;
    private String hourOfDay;
    /**
     * Set from IsTodayRestday and IsTodayHoliday; either one hides the indicators and shows the
     * off-day banner, with holiday taking the banner when both are true.
     */
    private Boolean isRestDay = false;
    private Boolean isHoliday = false;
    /**
     * Chooses between the two counter algorithms in the tick: flexi totals from FlexiWork and
     * WorkHour, or the fixed-schedule work and break calculation.
     */
    private Boolean isFlexi = false;
    /**
     * True for the "ar" and "fa" language settings; only the position of the dash in the
     * since-date text depends on it.
     */
    private Boolean isRtl = false;

    // Server and device seconds of day.
    private double serverSeconds;
    /**
     * Seconds since midnight on the device clock, adjusted by the daylight-saving offset;
     * initTimeState subtracts it from serverSeconds to get the stored difference.
     */
    private double deviceSeconds;

    // Date helper.
    private LocalizedDateFormatter dateHelper;

    // Lists.
    private ArrayList<DashboardRecord> onTimeRecords;
    /**
     * Each category list is rebuilt from scratch on a load whose array is non-empty; an empty
     * array leaves whatever list and listener an earlier load set.
     */
    private ArrayList<DashboardRecord> absentRecords;
    private ArrayList<DashboardRecord> earlyOutRecords;
    private ArrayList<DashboardRecord> lateInRecords;
    private ArrayList<DashboardRecord> onLeaveRecords;
    /**
     * Built on each on-leave row click when leave applications are enabled: flexiLeaveRecords
     * holds per-day copies with only leave details, flexiOtherLeaveRecords copies with only
     * working details.
     */
    private ArrayList<DashboardRecord> flexiLeaveRecords;
    private ArrayList<DashboardRecord> flexiOtherLeaveRecords;
    private ArrayList<DashboardRecord> extendedBreakRecords;
    private ArrayList<DashboardRecord> shortHourRecords;
    private ArrayList<DashboardRecord> overtimeRecords;

    /**
     * Number of short-hour records as text, "0" when the array is empty; loadDashboard always
     * copies it into shortHourTotalText.
     */
    private String shortHourCount;

    /**
     * Switches durations and zeroTime to include seconds, adds a hint to the reference text and
     * enables the tap-to-change-time dialogs on the three counters.
     */
    private boolean debugMode = false;

    // Processing.
    private ServerConnector apiClient;
    /**
     * Dialog that offers a retry after a failed dashboard request; created in loadPreferences with
     * the current activity.
     */
    private ClockingRemarkDialog retryDialog;

    // Time variables.
    private Calendar nowCalendar;

    // AM/PM labels
    private String amLabel, pmLabel;

    // Labels
    private String workingLabel, leaveLabel, chDayLabel;

    /**
     * Localized labels read from the language preferences with resource strings as fallback;
     * shortHoursLabel and workHoursLabel are re-capitalized word by word in loadStrings.
     */
    private String onTimeLabel, lateInLabel, earlyOutLabel, absentLabel, sinceLabel, extendedBreakLabel, onLeaveLabel, shortHoursLabel, workHoursLabel, clockInLabel;
    private String breakOutLabel, resumeInLabel, clockOutLabel, otInLabel, otOutLabel;
    /**
     * Title and message for the retry dialog, the holiday and rest-day banners, the fallback
     * location text for GPS and supervisor clockings, and the no-clocking text.
     */
    private String titleTimeout, msgTimeout, companyHolidayMsg, companyRestdayMsg, geoNaMessage, noClockingMessage;
    /**
     * Heading put over the work-time value while the tick finds the current time inside a break;
     * workTimeLabel restores it afterwards.
     */
    private String breakLabel;

    /**
     * Language code from preferences, "en" when unset; "chs" and "cht" add the day suffix to the
     * day of month.
     */
    private String language;

    /**
     * Kept so the tick can restore the work-time heading after showing the break heading.
     */
    private String workTimeLabel;

    // Work/Break/Remaining time logic for flexi/shift schedule.
    private boolean hasSchedule = false;
    /**
     * Fixed-schedule calculator filled from UserTodaySchedule; the tick calls its break,
     * working-time and status methods and reads totalWork, remainingWork and graceMinutes.
     */
    private WorkBreakCalculator todaySchedule;
    /**
     * Scheduled working time missed by clocking in after the schedule start; the tick subtracts it
     * from the running work total and the overtime end calculation subtracts it as well.
     */
    private long breakAdjustMillis = 0;
    /**
     * True when the first clock-in falls after the schedule end; the tick then measures work and
     * overtime up to that clock-in instead of up to now. It is assigned only on the demo-reset
     * path and by the time picker, so other loads keep its previous value.
     */
    private boolean clockOutPassed = false;
    /**
     * While true, updateClockTime advances nowCalendar by 500 ms per tick instead of reading the
     * server time from preferences.
     */
    private boolean timeCheatActive = false;
    /**
     * scheduleStart and scheduleEnd are today's scheduled in and out, workEndCal is when overtime
     * starts counting and otOutCal when it stops; secondClockInCal and firstClockInCal hold the
     * clock-ins used for the late-start and after-end cases.
     */
    private Calendar scheduleStart, scheduleEnd, secondClockInCal, firstClockInCal, workEndCal, otOutCal;
    /**
     * "00:00", or "00:00:00" in debug mode, so zero values match the width formatDuration
     * produces.
     */
    private String zeroTime;

    /**
     * Gates the subtraction of breakAdjustMillis in the tick; reset to false at the start of each
     * non-flexi schedule load.
     */
    private boolean clockedAfterStart = false;

    // Flexi schedule variables.
    private Calendar flexiClockInCal;
    /**
     * Required flexi work per day in milliseconds, from FlexiWork in seconds; worked time above it
     * counts as overtime.
     */
    private long flexiWorkMillis = 0;
    /**
     * Overtime ceiling in milliseconds from MaxOT in seconds; it is reset to 0 on every flexi
     * load, so no overtime is shown until a clock-in record supplies a schedule.
     */
    private long maxOtMillis = 0;
    /**
     * Work already recorded today in milliseconds, from WorkHour in seconds; the tick adds the
     * time since the current clock-in to it.
     */
    private long flexiHourMillis = 0;
    /**
     * Current flexi clock-in as "yyyy-MM-dd HH:mm..." text, or empty when there is none; an empty
     * value makes the tick show the recorded totals without adding live time.
     */
    private String flexiCheckTime;

    // Cheat mode: 0 = current time, 1 = first clock in, 2 = last clock in.
    private int cheatMode = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, as a fragment view must be; the container attaches it after
        // onCreateView returns.
        rootView = inflater.inflate(R.layout.fragment_dashboard_user, container, false);

        // initialize must run after rootView is assigned, since bindViews looks up every view
        // inside it.
        initialize();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // loadDashboard disables the activity's option button until a reply arrives; re-enabling
        // it here keeps the button usable if the fragment is destroyed before that.
        super.onDestroy();
        ((MainActivity) getActivity()).contentOptionButton.setClickable(true);

        // Stop the clock updates.
        clockHandler.removeCallbacks(runnable);
    }

    /**
     * rootView is kept in a field, so it is detached from its parent here and cannot stay attached
     * to the old container when the view is torn down.
     */
    @Override
    public void onDestroyView() {
        // Remove the saved view from its parent.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }

    /**
     * Re-reads the last clocking from preferences 2.5 s after every resume, so values written to
     * those keys while the fragment was paused are shown, unless the fragment was left meanwhile.
     */
    @Override
    public void onResume() {
        super.onResume();

        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                // A fragment left within the 2.5 s (e.g. by signing out) has no views or resources
                if (isAdded()) updateClockInInfo();
            }
        }, 2500);
    }

    /**
     * Order matters: loadPreferences sets appContext, prefs and zeroTime that the rest use,
     * bindViews must precede loadStrings because that writes into the views, and initTimeState
     * must precede updateDateText because the clock tick reads nowCalendar.
     */
    public void initialize() {
        loadPreferences();
        bindViews((ViewGroup) rootView);
        loadStrings();

        // Initialize time variables only on first load.
        if (nowCalendar == null) {
            // On a later view creation nowCalendar already exists, so the stored server difference
            // is not recomputed and the counters are not reset to zero.
            initTimeState();
        }

        // Also starts the clock and requests the dashboard, so every view creation triggers one
        // server call.
        updateDateText();
    }

    /**
     * While a category list is open, back restores the home title, the option button and the menu
     * icon and shows the dashboard again; otherwise the activity handles back.
     */
    public void handleBack() {
        if (flexiListLayout.getVisibility() == View.VISIBLE) {
            ((MainActivity) getActivity()).contentTitleView.setText(languagePrefs.getString("home", appContext.getResources().getString(R.string.home)));
            ((MainActivity) getActivity()).contentOptionButton.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_menu);

            dashboardLayout.setVisibility(View.VISIBLE);
            flexiListLayout.setVisibility(View.GONE);
        } else {
            ((MainActivity) getActivity()).handleBack();
        }
    }

    /**
     * Reloads only the server data; the clock tick and the label strings are left as they are.
     */
    public void reload() {
        loadDashboard();
    }

    /**
     * Shows the last clocking saved in preferences, using the same rules as the clocking block in
     * loadDashboard: long date, time with localized AM/PM, an action line from the check type, an
     * optional work-code and remark line, and a location line that depends on the clocking source.
     */
    public void updateClockInInfo() {
        // Get last clock in info.
        String clockInDateStored = prefs.getString("clockindate", "");
        String clockInTimeStored = prefs.getString("clockintime", "");
        String clockInWorkCodeStored = prefs.getString("clockinworkcode", "");
        String clockInAddressStored = prefs.getString("clockinaddress", "");
        String clockInRemarkStored = prefs.getString("clockinremark", "");
        String clockInTypeStored = prefs.getString("clockintype", "");
        String clockInTerminalDescStored = prefs.getString("clockinterminaldesc", "");
        String clockInCheckTypeStored = prefs.getString("clockinchecktype", "");
        String clockInAdminUIDStored = prefs.getString("clockinadminUID", "");
        String checkpointNameStored = prefs.getString("clockincpname", "");

        // Update clocking info display
        if (!clockInDateStored.equalsIgnoreCase("null") && !clockInDateStored.isEmpty()) {
            // A missing or "null" saved date skips all of this and shows the no-clocking message
            // with the time hidden.
            clockInDateText.setText(dateHelper.getLongDate(clockInDateStored, "yyyy-MM-dd", true));

            String pattern = "HH:mm";
            // dateHelper.formatTime returns the time text at index 0 and an AM/PM marker at index
            // 1; an empty marker hides the AM/PM view, and "AM" or "PM" are swapped for the
            // localized labels.
            String[] timeArray = dateHelper.formatTime(clockInTimeStored, pattern, false);

            clockInTimeText.setVisibility(View.VISIBLE);
            clockInTimeText.setText(timeArray[0].trim());

            if (!timeArray[1].isEmpty()) {
                clockInAmPmText.setVisibility(View.VISIBLE);
                if (timeArray[1].equalsIgnoreCase("AM"))
                    clockInAmPmText.setText(amLabel);
                else if (timeArray[1].equalsIgnoreCase("PM"))
                    clockInAmPmText.setText(pmLabel);
            } else {
                clockInAmPmText.setVisibility(View.GONE);
            }

            clockInDetailText.setVisibility(View.VISIBLE);
            String clockingLabel = "";
            // The icon and action line appear only when a clocking source is saved; otherwise the
            // icon is hidden and the detail text starts with the remark or location.
            if (!clockInTypeStored.equalsIgnoreCase("null") && !clockInTypeStored.isEmpty()) {

                // Check type codes: 1 clock out, 2 break out, 3 resume in, 4 overtime in, 5
                // overtime out, and any other number is shown as clock in. The stored value must
                // be numeric for Integer.parseInt.
                int checkTypeInt = Integer.parseInt(clockInCheckTypeStored);

                if (checkTypeInt == 1)
                    clockingLabel = clockOutLabel;
                else if (checkTypeInt == 2)
                    clockingLabel = breakOutLabel;
                else if (checkTypeInt == 3)
                    clockingLabel = resumeInLabel;
                else if (checkTypeInt == 4)
                    clockingLabel = otInLabel;
                else if (checkTypeInt == 5)
                    clockingLabel = otOutLabel;
                else
                    clockingLabel = clockInLabel;

                clockInTypeIcon.setVisibility(View.VISIBLE);

                // A non-empty admin UID means a supervisor entered the clocking, and that icon
                // wins over the source icon; unknown sources fall back to the web icon.
                if (clockInAdminUIDStored.equalsIgnoreCase("null") || clockInAdminUIDStored.isEmpty()) {
                    if (clockInTypeStored.equalsIgnoreCase("web"))
                        clockInTypeIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.icn_clocking_web));
                    else if (clockInTypeStored.equalsIgnoreCase("terminal"))
                        clockInTypeIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.icn_clocking_terminal));
                    else if (clockInTypeStored.equalsIgnoreCase("gps"))
                        clockInTypeIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.icn_clocking_mobile));
                    else if (clockInTypeStored.equalsIgnoreCase("beacon"))
                        clockInTypeIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.icn_clocking_beacon));
                    else if (clockInTypeStored.equalsIgnoreCase("nfc"))
                        clockInTypeIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.icn_clocking_nfc));
                    else if (clockInTypeStored.equalsIgnoreCase("wifi"))
                        clockInTypeIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.icn_wifi));
                    else if (clockInTypeStored.equalsIgnoreCase("access"))
                        clockInTypeIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.icn_access));
                    else if (clockInTypeStored.equalsIgnoreCase("qfmaster"))
                        clockInTypeIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.icn_qfmaster));
                    else
                        clockInTypeIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.icn_clocking_web));
                } else {
                    clockInTypeIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.icn_clocking_supv));
                }
            } else {
                clockInTypeIcon.setVisibility(View.GONE);
            }

            // Example: check type 1, work code "WC1" and remark "Site visit" give the clock-out
            // label, a newline, then "WC1 - Site visit".
            if (!clockInRemarkStored.equalsIgnoreCase("null") && !clockInRemarkStored.isEmpty()) {
                if (clockingLabel.isEmpty())
                    clockingLabel = clockInWorkCodeStored + " - " + clockInRemarkStored;
                else
                    clockingLabel = clockingLabel + "\n" + clockInWorkCodeStored + " - " + clockInRemarkStored;
            }

            // GPS and supervisor clockings show the address or the geolocation-unavailable
            // message; terminal, access and qfmaster show the terminal description unless it is
            // "null"; beacon, NFC and Wi-Fi show the checkpoint name; everything else shows the
            // address or the web clocking label.
            if (clockInTypeStored.equalsIgnoreCase("gps") || clockInTypeStored.equalsIgnoreCase("supervisor")) {
                if (clockInAddressStored.isEmpty() || clockInAddressStored.equalsIgnoreCase("null")) {
                    clockInAddressStored = geoNaMessage;
                }
                if (!clockingLabel.isEmpty())
                    clockInAddressStored = clockingLabel + "\n" + clockInAddressStored;
            } else if ((clockInTypeStored.equalsIgnoreCase("terminal") ||
                    clockInTypeStored.equalsIgnoreCase("access") || clockInTypeStored.equalsIgnoreCase("qfmaster")) && !clockInTerminalDescStored.equalsIgnoreCase("null")) {

                if (!clockingLabel.isEmpty())
                    clockInAddressStored = clockingLabel + "\n" + clockInTerminalDescStored;
                else
                    clockInAddressStored = clockInTerminalDescStored;
            } else if (clockInTypeStored.equalsIgnoreCase("beacon") || clockInTypeStored.equalsIgnoreCase("NFC") || clockInTypeStored.equalsIgnoreCase("Wifi")) {
                if (!clockingLabel.isEmpty())
                    clockInAddressStored = clockingLabel + "\n" + checkpointNameStored;
                else
                    clockInAddressStored = checkpointNameStored;
            } else if (clockInTypeStored.equalsIgnoreCase("web")) {
                if (clockInAddressStored.isEmpty() || clockInAddressStored.equalsIgnoreCase("null"))
                    clockInAddressStored = languagePrefs.getString("webclocking", getResources().getString(R.string.webclocking));

                if (!clockingLabel.isEmpty())
                    clockInAddressStored = clockingLabel + "\n" + clockInAddressStored;
            } else {
                if (clockInAddressStored.isEmpty() || clockInAddressStored.equalsIgnoreCase("null"))
                    clockInAddressStored = languagePrefs.getString("webclocking", getResources().getString(R.string.webclocking));

                if (!clockingLabel.isEmpty())
                    clockInAddressStored = clockingLabel + "\n" + clockInAddressStored;
            }
            // The action and remark lines come first and the location line last, each separated by
            // a newline.
            clockInDetailText.setText(clockInAddressStored);
        } else {
            clockInDateText.setText(noClockingMessage);
            clockInTimeText.setVisibility(View.INVISIBLE);
            clockInAmPmText.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the per-fragment helpers and reads the stored credentials; the preferences reads
     * whose results are not kept have no effect on the fragment.
     */
    private void loadPreferences() {
        appContext = getActivity().getApplicationContext();
        prefs = appContext.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        languagePrefs = appContext.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        retryDialog = new ClockingRemarkDialog(getActivity());
        dateHelper = new LocalizedDateFormatter(getActivity());

        // These values are sent as Username and MD5Password with every dashboard request.
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");
        prefs.getString("mobileid", "");
        prefs.getString("userid", "");
        prefs.getString("fullname", "");
        language = prefs.getString("language", "en");
        prefs.getInt("mode", 0);

        // The server connector is created once per view creation and reused by every loadDashboard
        // call, including retries.
        apiClient = new ServerConnector(appContext, getActivity());

        // Chosen once here, so debugMode must be set before initialize for the zero text to match
        // formatDuration.
        zeroTime = debugMode ? "00:00:00" : "00:00";
    }

    /**
     * Looks up every view and wires the click listeners; a listener that opens another screen
     * always goes through SubContentActivity with a parent extra naming the screen.
     */
    private void bindViews(ViewGroup rootView) {
        dashboardLayout = rootView.findViewById(R.id.v_userdashboard);
        loadingIndicator = rootView.findViewById(R.id.avi);

        RelativeLayout pl = rootView.findViewById(R.id.layout_profile);
        debugLayout = rootView.findViewById(R.id.v_debug);
        breakDebugText = rootView.findViewById(R.id.tv_debug_break);

        FrameLayout dl = rootView.findViewById(R.id.v_details_user);
        userPhotoProgress = rootView.findViewById(R.id.userphoto_pb);

        detailsLayout = rootView.findViewById(R.id.v_details_profile);
        detailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open user profile.
                Intent i = new Intent(appContext, SubContentActivity.class);
                i.putExtra("parent", "userprofile");
                startActivity(i);
                getActivity().overridePendingTransition(0, 0);
            }
        });

        onTimeProgress = rootView.findViewById(R.id.pb_ontime);

        myProfileText = rootView.findViewById(R.id.tv_myprofile);
        offDayTypeText = rootView.findViewById(R.id.tv_offdaytype);
        selfDisciplineText = rootView.findViewById(R.id.tv_selfdisplineincicator);
        referenceText = rootView.findViewById(R.id.tv_forownreferenceonly);
        workTimeHeadingText = rootView.findViewById(R.id.tv_worktime);
        remainingHeadingText = rootView.findViewById(R.id.tv_remaining);
        overtimeHeadingText = rootView.findViewById(R.id.tv_overtime);
        attendanceHeadingText = rootView.findViewById(R.id.tv_attendanceoverview);
        lastClockingText = rootView.findViewById(R.id.tv_lastclocking);

        timeNowText = rootView.findViewById(R.id.tv_dashboard_timenow);
        // The three debug taps differ only in cheatMode: 0 sets the current time, 1 sets
        // lastClockInTime and secondClockInCal, 2 sets firstClockInTime and firstClockInCal.
        timeNowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (debugMode) {
                    cheatMode = 0;
                    showTimeCheatDialog();
                }
            }
        });

        ampmText = rootView.findViewById(R.id.tv_dashboard_ampm);
        dateText = rootView.findViewById(R.id.tv_dashboard_date);
        workTimeValue = rootView.findViewById(R.id.tv_dashboard_worktime_value);
        workTimeValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (debugMode) {
                    cheatMode = 1;
                    showTimeCheatDialog();
                }
            }
        });

        remainTimeValue = rootView.findViewById(R.id.tv_dashboard_remaintime_value);
        remainTimeValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (debugMode) {
                    cheatMode = 2;
                    showTimeCheatDialog();
                }
            }
        });

        overtimeValue = rootView.findViewById(R.id.tv_dashboard_overtime_value);
        sinceDateText = rootView.findViewById(R.id.tv_dashboard_sincedate);
        onTimeText = rootView.findViewById(R.id.tv_dashboard_ontime);
        onTimeTotalText = rootView.findViewById(R.id.tv_dashboard_ontime_total);
        lateInText = rootView.findViewById(R.id.tv_dashboard_latein);
        lateInTotalText = rootView.findViewById(R.id.tv_dashboard_latein_total);
        absentText = rootView.findViewById(R.id.tv_dashboard_absent);
        absentTotalText = rootView.findViewById(R.id.tv_dashboard_absent_total);
        earlyOutText = rootView.findViewById(R.id.tv_dashboard_earlyout);
        earlyOutTotalText = rootView.findViewById(R.id.tv_dashboard_earlyout_total);
        extendedBreakText = rootView.findViewById(R.id.tv_dashboard_extendedbreak);
        extendedBreakTotalText = rootView.findViewById(R.id.tv_dashboard_extendedbreak_total);
        onLeaveText = rootView.findViewById(R.id.tv_dashboard_onleave);
        onLeaveTotalText = rootView.findViewById(R.id.tv_dashboard_onleave_total);
        shortHourText = rootView.findViewById(R.id.tv_dashboard_shorthour);
        shortHourTotalText = rootView.findViewById(R.id.tv_dashboard_shorthour_total);
        overtimeLabelText = rootView.findViewById(R.id.tv_dashboard_overtime);
        overtimeTotalText = rootView.findViewById(R.id.tv_dashboard_overtime_total);
        clockInDateText = rootView.findViewById(R.id.tv_dashboard_clockindate);
        clockInTimeText = rootView.findViewById(R.id.tv_dashboard_clockintime);
        clockInAmPmText = rootView.findViewById(R.id.tv_clockintime_ampm);
        clockInDetailText = rootView.findViewById(R.id.tv_dashboard_clockindetail);

        userPhotoView = rootView.findViewById(R.id.userphoto);
        // Opens the full-size photo only when storage permission is granted and one of the two
        // saved photo paths is usable; otherwise the tap does nothing.
        userPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String url = prefs.getString("userphoto", "");
                final String urlOri = prefs.getString("userphotoOri", "");
                // ContextCompat.checkSelfPermission returns PackageManager.PERMISSION_GRANTED,
                // which is 0, when the permission is held.
                int readStoragePermissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(appContext, "android.permission.WRITE_EXTERNAL_STORAGE");
                // A path counts as missing when it is null, empty or the literal "null" the server
                // sends for a JSON null.
                boolean isOritEmpty = (urlOri == null || urlOri.isEmpty() || urlOri.equals("null"));
                boolean isUrlEmpty = (url == null || url.isEmpty() || url.equals("null"));

                if (readStoragePermissionCheck == 0) {
                    if (!isOritEmpty || !isUrlEmpty) {
                        LayoutInflater inflater = LayoutInflater.from(appContext);
                        View imgEntryView = inflater.inflate(R.layout.custom_imageview, null);
                        final Dialog settingsDialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);

                        final LinearLayout ll = imgEntryView.findViewById(R.id.ll_overlay_option);
                        ll.setVisibility(View.VISIBLE);
                        ll.bringToFront();

                        LinearLayout ll_btn_close = imgEntryView.findViewById(R.id.ll_img_close);
                        LinearLayout ll_title = imgEntryView.findViewById(R.id.ll_title);
                        ll_title.setVisibility(View.GONE);

                        final PhotoView profilePhoto = imgEntryView.findViewById(R.id.photo_view);
                        final ProgressBar pdialog = imgEntryView.findViewById(R.id.progressBar);

                        final ImageLoader3 imageLoader = new ImageLoader3(appContext);

                        // The original-size photo path is preferred, with the regular photo as
                        // fallback.
                        if (!isOritEmpty) {
                            imageLoader.loadPhoto(urlOri, prefs.getString("gender", ""), profilePhoto, pdialog, 5);
                        } else if (!isUrlEmpty) {
                            imageLoader.loadPhoto(url, prefs.getString("gender", ""), profilePhoto, pdialog, 6);
                        }

                        settingsDialog.setContentView(imgEntryView);
                        settingsDialog.show();

                        ll_btn_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                settingsDialog.cancel();
                            }
                        });

                        // Tapping the photo toggles the overlay with the close button; the cancel
                        // branch runs only if the overlay view was not found in the inflated
                        // layout.
                        profilePhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (ll != null) {
                                    if (ll.getVisibility() == View.VISIBLE)
                                        ll.setVisibility(View.GONE);
                                    else
                                        ll.setVisibility(View.VISIBLE);
                                } else {
                                    settingsDialog.cancel();
                                }
                            }
                        });
                    }
                }
            }
        });

        ImageView attendanceBg = rootView.findViewById(R.id.attendance);
        offDayIcon = rootView.findViewById(R.id.iv_offdaytype);
        clockInTypeIcon = rootView.findViewById(R.id.clockintypephoto);

        attendanceLayout = rootView.findViewById(R.id.ll_attendance_overview);
        // attendanceOpened is set true here and nothing in this class sets it back to false.
        attendanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open attendance overview.
                attendanceOpened = true;

                Intent i = new Intent(appContext, SubContentActivity.class);
                i.putExtra("parent", "dashboardattendance");
                startActivity(i);
                getActivity().overridePendingTransition(0, 0);
            }
        });

        indicatorLayout = rootView.findViewById(R.id.ll_dashboard_indicator);
        scheduleTypeView = rootView.findViewById(R.id.v_dashboard_scheduletype);
        scheduleTypeLayout = rootView.findViewById(R.id.ll_dashboard_scheduletype);
        offDayLayout = rootView.findViewById(R.id.ll_dashboard_offdaytype);

        lateInRow = rootView.findViewById(R.id.tr_dashboard_latein);
        absentRow = rootView.findViewById(R.id.tr_dashboard_absent);
        earlyOutRow = rootView.findViewById(R.id.tr_dashboard_earlyout);
        extendedBreakRow = rootView.findViewById(R.id.tr_dashboard_extendedbreak);
        onLeaveRow = rootView.findViewById(R.id.tr_dashboard_onleave);
        shortHourRow = rootView.findViewById(R.id.tr_dashboard_shorthour);
        overtimeRow = rootView.findViewById(R.id.tr_dashboard_overtime);

        TableLayout normalTable = rootView.findViewById(R.id.tl_dashboard_worktime);
        remainingTable = rootView.findViewById(R.id.tl_dashboard_remaining);
        TableLayout overtimeTable = rootView.findViewById(R.id.tl_dashboard_overtime);

        LinearLayout overallLateInLayout = rootView.findViewById(R.id.ll_dashboard_latein);
        LinearLayout overallAbsentLayout = rootView.findViewById(R.id.ll_dashboard_absent);
        LinearLayout overallEarlyOutLayout = rootView.findViewById(R.id.ll_dashboard_earlyout);
        LinearLayout overallExtendedBreakLayout = rootView.findViewById(R.id.ll_dashboard_extendedbreak);
        LinearLayout overallOnLeaveLayout = rootView.findViewById(R.id.ll_dashboard_onleave);
        LinearLayout overallShortHoursLayout = rootView.findViewById(R.id.ll_dashboard_shorthour);
        LinearLayout overallOvertimeLayout = rootView.findViewById(R.id.ll_dashboard_overtime);

        lateInIcon = rootView.findViewById(R.id.iv_dashboard_latein_total);
        absentIcon = rootView.findViewById(R.id.iv_dashboard_absent_total);
        earlyOutIcon = rootView.findViewById(R.id.iv_dashboard_earlyout_total);
        extendedBreakIcon = rootView.findViewById(R.id.iv_dashboard_extendedbreak_total);
        onLeaveIcon = rootView.findViewById(R.id.iv_dashboard_onleave_total);
        shortHourIcon = rootView.findViewById(R.id.iv_dashboard_shorthour_total);
        overtimeIcon = rootView.findViewById(R.id.iv_dashboard_overtime_total);

        lastClockInLayout = rootView.findViewById(R.id.ll_lastclockin);
        lastClockInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open Mobile Clock In screen.
                Intent i = new Intent(appContext, SubContentActivity.class);
                i.putExtra("parent", "mobileclockin");
                i.putExtra("selection", 0);
                startActivity(i);
                getActivity().overridePendingTransition(0, 0);
            }
        });

        flexiListLayout = rootView.findViewById(R.id.v_flexilist);
        // The list is looked up inside flexiListLayout rather than the whole root view.
        flexiListView = flexiListLayout.findViewById(R.id.lv_flexi);

        noResultLayout = rootView.findViewById(R.id.ll_noresultfound_userlist);
        noResultText = rootView.findViewById(R.id.tv_noresultfound_userlist);
        noResultText.setText(languagePrefs.getString("noresultsfound", getResources().getString(R.string.noresultsfound)));

        leaveWorkingLayout = rootView.findViewById(R.id.ll_leave_working);
        leaveLabelText = rootView.findViewById(R.id.tv_leave);
        workingLabelText = rootView.findViewById(R.id.tv_working);

        leaveCheckBox = rootView.findViewById(R.id.chk_leave);
        // Both filters start ticked, which filterLeaveRecords treats as showing every on-leave
        // record.
        leaveCheckBox.setChecked(true);
        workingCheckBox = rootView.findViewById(R.id.chk_working);
        workingCheckBox.setChecked(true);

        // Both boxes call the same filter with the current state of both, so the order in which
        // they are toggled does not matter.
        leaveCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterLeaveRecords(leaveCheckBox.isChecked(), workingCheckBox.isChecked());
            }
        });

        workingCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterLeaveRecords(leaveCheckBox.isChecked(), workingCheckBox.isChecked());
            }
        });
    }

    /**
     * Rebuilds the on-leave list from the tick state of the two checkboxes: leave only, working
     * only, both, or neither, the last always giving an empty list and the no-result message.
     */
    public void filterLeaveRecords(boolean leaveChecked, boolean workingChecked) {
        List<DashboardRecord> filteredList = new ArrayList<>();

        // With leaveApplicationsEnabled, the filtered lists come from the last on-leave row click,
        // which splits records into leave and working copies. Both ticked shows the unsplit
        // records.
        if (GlobalFlags.leaveApplicationsEnabled) {
            // Filter by leave or working
            if (leaveChecked && !workingChecked)
                filteredList = new ArrayList<>(flexiLeaveRecords);
            else if (workingChecked && !leaveChecked)
                filteredList = new ArrayList<>(flexiOtherLeaveRecords);
            else if (workingChecked && leaveChecked)
                filteredList = new ArrayList<>(onLeaveRecords);
            else
                filteredList.clear();
        } else {
            // Without leave applications the split uses the record level: 0 is leave and 1 is
            // working. A level of -1, which loadDashboard sets for a null IsRequireWork, shows
            // only when both boxes are ticked.
            if (leaveChecked && !workingChecked) {
                for (DashboardRecord r : onLeaveRecords) {
                    if (r.level == 0) filteredList.add(r);
                }
            } else if (workingChecked && !leaveChecked) {
                for (DashboardRecord r : onLeaveRecords) {
                    if (r.level == 1) filteredList.add(r);
                }
            } else if (workingChecked && leaveChecked) {
                // Both ticked hands the adapter the onLeaveRecords list itself rather than a copy.
                filteredList = onLeaveRecords;
            } else
                filteredList.clear();
        }

        // Display mode 6 is the same mode showRecordList uses for the on-leave category, so
        // filtered and unfiltered lists render alike.
        BaseAdapter adapter = new DashboardAdapter2(appContext, filteredList, 6);
        flexiListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // An empty result swaps the list for the no-result message instead of showing an empty
        // list.
        if (filteredList.size() == 0) {
            noResultLayout.setVisibility(View.VISIBLE);
            flexiListView.setVisibility(View.GONE);
        } else {
            noResultLayout.setVisibility(View.GONE);
            flexiListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads every label from the language preferences with a resource string as fallback, writes
     * the fixed headings into their views, and sets isRtl from the language setting.
     */
    private void loadStrings() {
        // Load labels into strings.
        workingLabel = languagePrefs.getString("working", getResources().getString(R.string.working));
        leaveLabel = languagePrefs.getString("onleave", getResources().getString(R.string.onleave));

        // When the on-leave text has no custom translation, the checkbox uses the separate leave
        // resource string instead.
        if (leaveLabel.equals(getResources().getString(R.string.onleave)))
            leaveLabel = getResources().getString(R.string.leave);

        workingLabelText.setText(workingLabel);
        leaveLabelText.setText(leaveLabel);

        chDayLabel = languagePrefs.getString("chday", getResources().getString(R.string.chday));
        amLabel = languagePrefs.getString("am", "AM");
        pmLabel = languagePrefs.getString("pm", "PM");
        languagePrefs.getString("msg_uploadphotodisabled", getResources().getString(R.string.uploadphotodisabled));
        sinceLabel = languagePrefs.getString("since", getResources().getString(R.string.since));
        onTimeLabel = languagePrefs.getString("ontime", getResources().getString(R.string.ontime));
        lateInLabel = languagePrefs.getString("latein", getResources().getString(R.string.latein));
        absentLabel = languagePrefs.getString("absent", getResources().getString(R.string.absent));
        earlyOutLabel = languagePrefs.getString("earlyout", getResources().getString(R.string.earlyout));
        extendedBreakLabel = languagePrefs.getString("extendedbreak", getResources().getString(R.string.extendedbreak));
        onLeaveLabel = languagePrefs.getString("onleave", getResources().getString(R.string.onleave));
        shortHoursLabel = languagePrefs.getString("shorthours", getResources().getString(R.string.shorthours));
        StringBuilder sb = new StringBuilder();
        String[] arr = shortHoursLabel.split(" ");

        // Upper-cases the first letter of each word and puts a space only after the first word;
        // "short hours" becomes "Short Hours". Each word must be non-empty for substring(0, 1).
        int i =0;
        for(String s: arr)
        {
            s = s.substring(0, 1).toUpperCase() + s.substring(1);
            if(i==0)
                sb.append(s + " ");
            else
                sb.append(s);

            i++;

        }
        shortHoursLabel = sb.toString();

        // Same capitalization as above; this label titles the on-time list when the user has no
        // daily or weekly schedule.
        workHoursLabel = languagePrefs.getString("workhours", getResources().getString(R.string.workhours));
        StringBuilder workHoursText = new StringBuilder();
        String[] workHoursWords = workHoursLabel.split(" ");

        int j =0;
        for(String s: workHoursWords)
        {
            s = s.substring(0, 1).toUpperCase() + s.substring(1);
            if(j==0)
                workHoursText.append(s + " ");
            else
                workHoursText.append(s);

            j++;
        }
        workHoursLabel = workHoursText.toString();

        geoNaMessage = languagePrefs.getString("geolocation_na_msg", getResources().getString(R.string.geolocation_na_msg));
        noClockingMessage = languagePrefs.getString("noclocking", getResources().getString(R.string.noclocking));

        myProfileText.setText(languagePrefs.getString("myprofile", getResources().getString(R.string.myprofile)));
        String indicator = languagePrefs.getString("selfdisciplineindicator", getResources().getString(R.string.selfdisciplineindicator));
        selfDisciplineText.setText(indicator);
        // The reference note is wrapped in parentheses; in debug mode a hint about the tappable
        // counters is appended.
        indicator = "(" + languagePrefs.getString("forownreferenceonly", getResources().getString(R.string.forownreferenceonly)) + ")";
        if (debugMode)
            indicator = indicator + " - click current time, work time and remaining time for debug";
        referenceText.setText(indicator);
        workTimeLabel = languagePrefs.getString("worktime", getResources().getString(R.string.worktime));
        workTimeHeadingText.setText(workTimeLabel);
        remainingHeadingText.setText(languagePrefs.getString("remaining", getResources().getString(R.string.remaining)));
        overtimeHeadingText.setText(languagePrefs.getString("overtime", getResources().getString(R.string.overtime)));
        attendanceHeadingText.setText(languagePrefs.getString("myattendance", getResources().getString(R.string.myattendance)));

        onTimeText.setText(onTimeLabel);
        lateInText.setText(lateInLabel);
        absentText.setText(absentLabel);
        earlyOutText.setText(earlyOutLabel);
        extendedBreakText.setText(extendedBreakLabel);
        onLeaveText.setText(onLeaveLabel);
        shortHourText.setText(shortHoursLabel);
        overtimeLabelText.setText(languagePrefs.getString("overtime", getResources().getString(R.string.overtime)));
        lastClockingText.setText(languagePrefs.getString("lastclocking", getResources().getString(R.string.lastclocking)));

        clockInLabel = languagePrefs.getString("clockedin", getResources().getString(R.string.clockin));
        breakOutLabel = languagePrefs.getString("breakout", getResources().getString(R.string.breakout));
        resumeInLabel = languagePrefs.getString("resumein", getResources().getString(R.string.resumein));
        clockOutLabel = languagePrefs.getString("clockedout", getResources().getString(R.string.clockout));
        otInLabel = languagePrefs.getString("otin", getResources().getString(R.string.otin));
        otOutLabel = languagePrefs.getString("otout", getResources().getString(R.string.otout));

        breakLabel = languagePrefs.getString("break", getResources().getString(R.string.breaktime));
        titleTimeout = languagePrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
        msgTimeout = languagePrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));
        companyHolidayMsg = languagePrefs.getString("msg_companyholiday", getResources().getString(R.string.msgcompanyholiday));
        companyRestdayMsg = languagePrefs.getString("msg_companyrestday", getResources().getString(R.string.msgcompanyrestday));
        // Only Arabic and Farsi switch to right-to-left ordering; the flag is never set back to
        // false within the fragment's life.
        String lang = prefs.getString("language", "en");
        if (lang.equalsIgnoreCase("ar") || lang.equalsIgnoreCase("fa"))
            isRtl = true;
    }

    /**
     * Starts the clock, writes the date in the user's chosen order and the AM/PM marker, then
     * loads the dashboard. The date written here lasts until the next tick, which replaces it with
     * dateHelper's long date.
     */
    private void updateDateText() {
        startClock();

        // Time now.
        Date clockInDate = new Date();
        clockInDate.setTime(nowCalendar.getTimeInMillis());
        SimpleDateFormat MDY = new SimpleDateFormat("EEEE", Locale.US);

        // Hour of day as text; 12 or more selects the PM label below.
        hourOfDay = String.valueOf(DateFormat.format("k", nowCalendar));
        dayOfWeek = dateHelper.localizeName(MDY.format(clockInDate));
        dayOfMonth = String.valueOf(DateFormat.format("dd", nowCalendar));

        // Simplified and traditional Chinese add the day suffix label after the day of month.
        if (language.equalsIgnoreCase("chs") || language.equalsIgnoreCase("cht"))
            dayOfMonth = dayOfMonth + chDayLabel;

        SimpleDateFormat MY = new SimpleDateFormat("MMMM", Locale.US);
        String month = dateHelper.localizeName(MY.format(clockInDate));
        String year = String.valueOf(DateFormat.format("yyyy", nowCalendar));
        String dateFormat = prefs.getString("date", "0");
        String dFormat;

        // Date preference "0" gives "Monday, March 05, 2024"-style ordering, "1" puts the day
        // before the month, and any other value puts the year first.
        if (dateFormat.equalsIgnoreCase("0"))
            dFormat = dayOfWeek + ", " + month + " " + dayOfMonth + ", " + year;
        else if (dateFormat.equalsIgnoreCase("1"))
            dFormat = dayOfWeek + ", " + dayOfMonth + " " + month + ", " + year;
        else
            dFormat = dayOfWeek + ", " + year + ", " + month + " " + dayOfMonth;

        dateText.setText(dFormat);
        dateText.invalidate();

        // AM/PM label.
        String dateWithMonth = dayOfWeek + ", " + month + " " + dayOfMonth + ", " + year;
        // The "time" preference "true" selects the 24-hour pattern and hides the AM/PM view; any
        // other value selects the 12-hour pattern.
        if (prefs.getString("time", "false").equalsIgnoreCase("true")) {
            timeFormat = "kk:mm";
            ampmText.setVisibility(View.GONE);
        } else {
            timeFormat = "hh:mm";
            ampmText.setVisibility(View.VISIBLE);
            int currentHour = Integer.parseInt(hourOfDay);
            if (currentHour >= 12)
                ampmText.setText(pmLabel);
            else
                ampmText.setText(amLabel);
        }
        ampmText.invalidate();

        // Runs on every initialize, so the dashboard request follows the clock setup each time the
        // view is created.
        loadDashboard();
    }

    private String timeFormat;

    private Context appContext;
    private View scheduleTypeView;
    private String username;
    private String password;

    /**
     * Seeds nowCalendar, stores the server-minus-device offset in seconds under "difference", sets
     * the time pattern, creates the schedule calendars and zeroes the counters. Runs only while
     * nowCalendar is null.
     */
    private void initTimeState() {
        nowCalendar = Calendar.getInstance();
        nowCalendar.getTime().getTime();
        int offset = nowCalendar.get(Calendar.DST_OFFSET);

        prefs.getString("cYear", "0");
        prefs.getString("cMonth", "0");
        prefs.getString("cDay", "0");
        serverHour = prefs.getString("cHour", "0");
        serverMinute = prefs.getString("cMinute", "0");
        serverSecond = prefs.getString("cSecond", "0");
        serverTimezone = prefs.getString("servertimezone", "0");
        prefs.getString("timezone", "0.00");

        // Server seconds of day minus the server offset; hour 10, minute 30, second 0 and offset 8
        // give 37,800 - 28,800 = 9,000.
        serverSeconds = (Integer.parseInt(serverHour) * 3600) + (Integer.parseInt(serverMinute) * 60)
                + (Integer.parseInt(serverSecond)) - (Integer.parseInt(serverTimezone) * 3600);
        // DST_OFFSET is in milliseconds; negating it here and subtracting below adds the
        // daylight-saving seconds to the device value.
        int mSeconds = ((offset * -1) / 1000);

        deviceSeconds = (nowCalendar.get(Calendar.HOUR_OF_DAY) * 3600) + (nowCalendar.get(Calendar.MINUTE) * 60)
                + nowCalendar.get(Calendar.SECOND) - mSeconds;

        // Example: server value 9,000 and a device at 02:29:55 with no daylight saving (8,995)
        // store "5". The double difference is truncated to int.
        int seconds = (int) (serverSeconds - deviceSeconds);
        prefs.edit().putString("difference", String.valueOf(seconds)).apply();

        if (prefs.getString("time", "false").equalsIgnoreCase("false"))
            timeFormat = "hh:mm";
        else
            timeFormat = "kk:mm";

        // Time variables.
        scheduleStart = Calendar.getInstance();
        // These calendars must exist before the first tick, since the tick compares nowCalendar
        // against them before any schedule arrives.
        scheduleEnd = Calendar.getInstance();
        secondClockInCal = Calendar.getInstance();
        firstClockInCal = Calendar.getInstance();

        // Counters start at zero until the dashboard reply supplies a schedule.
        workTimeValue.setText(zeroTime);
        remainTimeValue.setText(zeroTime);
        overtimeValue.setText(zeroTime);

        startClock();
    }

    /**
     * Creates the per-second tick and runs it once at once; every run updates the clock text and,
     * when a schedule is loaded, the work, remaining and overtime counters, then schedules itself
     * again.
     */
    private void startClock() {
        // initialize starts the clock twice; the earlier tick stops here, so onDestroy stops the one left
        if (clockHandler != null) clockHandler.removeCallbacks(runnable);
        clockHandler = new Handler();
        runnable = new Runnable() {

            public void run() {
                // Update the current time.
                updateClockTime();

                // The date is rebuilt on every tick from nowCalendar, so it follows the server
                // date preference across midnight.
                String d = String.valueOf(DateFormat.format("dd-MM-yyyy", nowCalendar));
                dateText.setText(dateHelper.getLongDate(d, "dd-MM-yyyy", true));
                timeNowText.setText(DateFormat.format(timeFormat, nowCalendar));
                // The AM/PM marker is updated only with the 12-hour pattern; with 24-hour time the
                // view stays hidden.
                if (timeFormat.equalsIgnoreCase("hh:mm")) {
                    int hourOfDay = Integer.parseInt(String.valueOf(DateFormat.format("k", nowCalendar)));

                    if (hourOfDay >= 12)
                        ampmText.setText(pmLabel);
                    else
                        ampmText.setText(amLabel);

                    ampmText.invalidate();
                }
                dateText.invalidate();
                timeNowText.invalidate();

                // Without a schedule the counters keep whatever loadDashboard or initTimeState
                // last wrote.
                if (hasSchedule) {
                    if (isFlexi) {
                        // An empty clock-in time means no live session: the recorded work splits
                        // into work and overtime at flexiWorkMillis, with overtime capped at
                        // maxOtMillis, both shown in grey.
                        if (flexiCheckTime.isEmpty()) {

                            // Not clocked In. Just set the values.
                            long workTime, otTime;

                            // Example: required 8 h (28,800,000) and recorded 9 h (32,400,000)
                            // give work 08:00 and overtime 01:00, reduced to maxOtMillis if that
                            // is smaller.
                            if (flexiHourMillis > flexiWorkMillis)
                                workTime = flexiWorkMillis;
                            else
                                workTime = flexiHourMillis;

                            if (flexiHourMillis > flexiWorkMillis)
                                otTime = flexiHourMillis - flexiWorkMillis;
                            else
                                otTime = 0;

                            if (otTime > maxOtMillis)
                                otTime = maxOtMillis;

                            workTimeValue.setText(formatDuration(workTime));
                            workTimeValue.setTextColor(getActivity().getResources().getColor(R.color.workhour_grey));
                            workTimeValue.invalidate();
                            overtimeValue.setText(formatDuration(otTime));
                            overtimeValue.setTextColor(getActivity().getResources().getColor(R.color.workhour_grey));
                            overtimeValue.invalidate();
                        } else {
                            // Have already clocked in. Work out flexi/overtime hours.
                            long differenceTime = ((nowCalendar.getTimeInMillis() / 1000) * 1000) - ((flexiClockInCal.getTimeInMillis() / 1000) * 1000);
                            long totalHours = differenceTime + flexiHourMillis;
                            long workTime, otTime;

                            if (totalHours > flexiWorkMillis)
                                workTime = flexiWorkMillis;
                            else
                                workTime = totalHours;

                            if (totalHours > flexiWorkMillis)
                                otTime = totalHours - flexiWorkMillis;
                            else
                                otTime = 0;

                            if (otTime > maxOtMillis)
                                otTime = maxOtMillis;

                            // Work turns grey once it reaches the required hours; overtime is then
                            // green until it hits the cap, and grey while work is still short.
                            if (workTime == flexiWorkMillis) {
                                workTimeValue.setTextColor(getActivity().getResources().getColor(R.color.workhour_grey));

                                if (otTime == maxOtMillis)
                                    overtimeValue.setTextColor(getActivity().getResources().getColor(R.color.workhour_grey));
                                else
                                    overtimeValue.setTextColor(getActivity().getResources().getColor(R.color.workhour_green));
                            } else {
                                workTimeValue.setTextColor(getActivity().getResources().getColor(R.color.workhour_green));
                                overtimeValue.setTextColor(getActivity().getResources().getColor(R.color.workhour_grey));
                            }
                            workTimeValue.setText(formatDuration(workTime));
                            workTimeValue.invalidate();
                            overtimeValue.setText(formatDuration(otTime));
                            overtimeValue.invalidate();
                        }
                    } else {
                        // Regular time calculation.
                        String timeNow = String.valueOf(DateFormat.format(WorkBreakCalculator.TIME_FORMAT, nowCalendar));
                        // Whole seconds elapsed since today's scheduled start; may be negative
                        // before the start, which the branch below handles separately.
                        long timeElapsed = ((nowCalendar.getTimeInMillis() / 1000) * 1000) - ((scheduleStart.getTimeInMillis() / 1000) * 1000);
                        // A positive result from getBreakRemainingMillis is shown as a break
                        // countdown in the work-time slot with the break heading, and overtime is
                        // forced to zero.
                        long breakStatusCode = todaySchedule.getBreakRemainingMillis(timeNow);

                        if (breakStatusCode > 0) {
                            workTimeValue.setText(formatDuration(breakStatusCode));
                            workTimeValue.setTextColor(getActivity().getResources().getColor(R.color.workhour_orange));
                            workTimeValue.invalidate();
                            workTimeHeadingText.setText(breakLabel);
                            workTimeHeadingText.invalidate();
                            overtimeValue.setText(zeroTime);
                            overtimeValue.setTextColor(getActivity().getResources().getColor(R.color.workhour_grey));
                            overtimeValue.invalidate();
                        } else if (nowCalendar.getTimeInMillis() < scheduleStart.getTimeInMillis()) {
                            workTimeHeadingText.setText(workTimeLabel);
                            workTimeValue.setText(zeroTime);
                            workTimeValue.setTextColor(getActivity().getResources().getColor(R.color.workhour_grey));
                            workTimeValue.invalidate();
                            overtimeValue.setText(zeroTime);
                            overtimeValue.setTextColor(getActivity().getResources().getColor(R.color.workhour_grey));
                            overtimeValue.invalidate();
                        } else {
                            // When the first clock-in is after the schedule end, elapsed time
                            // stops at that clock-in, so the work counter no longer grows.
                            if (clockOutPassed) {
                                timeElapsed = ((firstClockInCal.getTimeInMillis() / 1000) * 1000) - ((scheduleStart.getTimeInMillis() / 1000) * 1000);
                            }

                            // The calculator receives the current time and the elapsed span and
                            // its result is taken as time worked with breaks removed.
                            long mWorkingTime = todaySchedule.subtractBreakTime(timeNow, timeElapsed);

                            if (clockedAfterStart) {
                                mWorkingTime = mWorkingTime - breakAdjustMillis;
                            }

                            // Work never shows more than the schedule's totalWork; it stays green
                            // only while below that and while the day has not ended before the
                            // first clock-in.
                            if (mWorkingTime > todaySchedule.totalWork)
                                mWorkingTime = todaySchedule.totalWork;

                            if ((mWorkingTime < todaySchedule.totalWork) && !clockOutPassed) {
                                workTimeValue.setTextColor(getActivity().getResources().getColor(R.color.workhour_green));
                            } else {
                                workTimeValue.setTextColor(getActivity().getResources().getColor(R.color.workhour_grey));
                            }
                            workTimeValue.setText(formatDuration(mWorkingTime));
                            workTimeValue.invalidate();
                            workTimeHeadingText.setText(workTimeLabel);
                            workTimeHeadingText.invalidate();

                            // Overtime is computed only once the scheduled end has passed and full
                            // hours are reached; otherwise it shows zero.
                            if ((nowCalendar.getTimeInMillis() >= scheduleEnd.getTimeInMillis()) && (mWorkingTime >= todaySchedule.totalWork)) {
                                // Work hours reached, now working overtime or clocked out.
                                int breakStatus = todaySchedule.checkTimeStatus(timeNow, breakAdjustMillis);

                                // For status codes below 2 from checkTimeStatus, overtime runs
                                // from workEndCal to an end point; any other status shows zero
                                // overtime.
                                if (breakStatus < 2) {
                                    long timeNowMillis, overtimeMillis;

                                    // The end point is the first clock-in when the day ended
                                    // before it, otOutCal for status 1, and the current time
                                    // otherwise. Example: work end 18:00 and now 18:45 give
                                    // 2,700,000, shown as 00:45.
                                    if (clockOutPassed) {
                                        timeNowMillis = ((firstClockInCal.getTimeInMillis() / 1000) * 1000);
                                        overtimeMillis = timeNowMillis - (workEndCal.getTimeInMillis() / 1000 * 1000);
                                    } else {
                                        if (breakStatus == 1) {
                                            timeNowMillis = ((otOutCal.getTimeInMillis() / 1000) * 1000);
                                            overtimeMillis = timeNowMillis - (workEndCal.getTimeInMillis() / 1000 * 1000);
                                        } else {
                                            timeNowMillis = ((nowCalendar.getTimeInMillis() / 1000) * 1000);
                                            overtimeMillis = timeNowMillis - (workEndCal.getTimeInMillis() / 1000 * 1000);
                                        }
                                    }

                                    // A MaxOT of "0" means no ceiling: overtime is shown as
                                    // computed, grey when fixed at otOutCal or the clock-in and
                                    // green while running.
                                    if (todaySchedule.graceMinutes.equalsIgnoreCase("0")) {

                                        if ((breakStatus == 1) || clockOutPassed) {
                                            overtimeValue.setTextColor(getActivity().getResources().getColor(R.color.workhour_grey));
                                        } else
                                            overtimeValue.setTextColor(getActivity().getResources().getColor(R.color.workhour_green));

                                        overtimeValue.setText(formatDuration(overtimeMillis));
                                        overtimeValue.invalidate();
                                    } else {
                                        // MaxOT is multiplied by 1000, so it is read as seconds;
                                        // "3600" caps overtime at 3,600,000, shown as 01:00, and
                                        // reaching the cap turns the value grey.
                                        long mOtTimeAllowed = Long.parseLong(todaySchedule.graceMinutes) * 1000;

                                        if (overtimeMillis >= mOtTimeAllowed)
                                            overtimeMillis = mOtTimeAllowed;

                                        if ((overtimeMillis == mOtTimeAllowed) || (breakStatus == 1) || clockOutPassed) {
                                            overtimeValue.setTextColor(getActivity().getResources().getColor(R.color.workhour_grey));
                                        } else
                                            overtimeValue.setTextColor(getActivity().getResources().getColor(R.color.workhour_green));

                                        overtimeValue.setText(formatDuration(overtimeMillis));
                                        overtimeValue.invalidate();
                                    }
                                } else {
                                    overtimeValue.setText(zeroTime);
                                    overtimeValue.setTextColor(getActivity().getResources().getColor(R.color.workhour_grey));
                                    overtimeValue.invalidate();
                                }
                            } else {
                                overtimeValue.setText(zeroTime);
                                overtimeValue.setTextColor(getActivity().getResources().getColor(R.color.workhour_grey));
                                overtimeValue.invalidate();
                            }
                        }

                        // Remaining time is schedule end minus now in whole seconds, capped at the
                        // schedule's remainingWork. Before the schedule start the full
                        // total is shown instead.
                        long remainTime = ((scheduleEnd.getTimeInMillis() / 1000) * 1000) - ((nowCalendar.getTimeInMillis() / 1000) * 1000);

                        if (remainTime > todaySchedule.remainingWork)
                            remainTime = todaySchedule.remainingWork;

                        // Before the scheduled start the full remaining work is shown in grey
                        // rather than the time to the end.
                        if (nowCalendar.getTimeInMillis() < scheduleStart.getTimeInMillis()) {
                            remainTimeValue.setText(formatDuration(todaySchedule.remainingWork));
                            remainTimeValue.setTextColor(getActivity().getResources().getColor(R.color.workhour_grey));
                            remainTimeValue.invalidate();
                        } else {

                            // Add 59 seconds before formatting.
                            remainTime = remainTime + 59000;

                            // Adding 59 seconds makes the minute display round up: 90 s left
                            // becomes 149,000 and shows 00:02, 1 s left becomes 60,000 and shows
                            // 00:01, and 0 or less shows zero in grey.
                            if (remainTime > 59000) {
                                remainTimeValue.setText(formatDuration(remainTime));
                                remainTimeValue.setTextColor(getActivity().getResources().getColor(R.color.workhour_green));
                                remainTimeValue.invalidate();
                            } else {
                                remainTimeValue.setText(zeroTime);
                                remainTimeValue.setTextColor(getActivity().getResources().getColor(R.color.workhour_grey));
                                remainTimeValue.invalidate();
                            }
                        }
                    }
                }

                // Aligns the next run to the next whole second of uptime: at 12,345 ms the next
                // run is 13,000.
                long uptime = SystemClock.uptimeMillis();
                long next = uptime + (1000 - uptime % 1000);

                // Re-run this method every second.
                clockHandler.postAtTime(runnable, next);
            }
        };

        runnable.run();
    }

    /**
     * Sets nowCalendar for this tick: with the time dialog active it adds 500 ms to the previous
     * value, otherwise it copies the server date-time from preferences, so the clock moves only as
     * often as that preference changes.
     */
    private void updateClockTime() {
        String timeNow = prefs.getString("currentserverdatetime", "");

        if (timeCheatActive) {
            // Time cheat active. Increment by 500 ms.
            nowCalendar.setTimeInMillis(nowCalendar.getTimeInMillis() + 500);
        } else {
            // Static time from server.
            nowCalendar.setTimeInMillis(dateTimeToMillis(timeNow));

            int hours = nowCalendar.get(Calendar.HOUR_OF_DAY);
            int mins = nowCalendar.get(Calendar.MINUTE);
            nowCalendar.set(Calendar.HOUR_OF_DAY, hours);
            nowCalendar.set(Calendar.MINUTE, mins);

            // These two labels are rewritten on every tick outside the time dialog, so any other
            // text placed in them lasts at most one second.
            lateInText.setText(lateInLabel);
            earlyOutText.setText(earlyOutLabel);
        }
    }

    /**
     * Requests the dashboard and fills the screen from the reply. The reply handler runs on the UI
     * thread only while the fragment has an activity, and splits parsing into three try blocks so
     * a missing key in the attendance part does not stop the profile or day-type parts.
     */
    public void loadDashboard() {
        ((MainActivity) getActivity()).contentOptionButton.setClickable(false);

        // The dashboard stays hidden and the option button disabled until onResponse, onError or
        // onCancel undoes both.
        dashboardLayout.setVisibility(View.INVISIBLE);
        setLoading(true);

        // Call server for dashboard data.
        JSONObject jsonData = new JSONObject();

        new ClockingHelper(getActivity());

        // JSONObject.put throws only for invalid values such as NaN, so the outer catch covers
        // request building, not the reply.
        try {
            jsonData.put("Username", username);
            jsonData.put("MD5Password", password);
            jsonData.put("AppVersion", prefs.getString("appversion", ""));
            final String data = jsonData.toString();

            // The reply must contain UserDashboardInfo, the category arrays, UserTodaySchedule
            // and, depending on the day, UserTodayFlexiClockIn or UserTodayClockIn; a missing key
            // ends the first try block at that point.
            apiClient.sendRequest(data, "DashboardV2/GetDashboardDetails", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(final String response) {
                    // Without an activity the reply is dropped, since every view update and
                    // getActivity() call below needs one.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((MainActivity) getActivity()).contentOptionButton.setClickable(true);

                                dashboardLayout.setVisibility(View.VISIBLE);
                                setLoading(false);

                                try {
                                    // Get JSON objects from server.
                                    JSONObject jsonObject = new JSONObject(response);

                                    String UserDashboardInfo = jsonObject.getString("UserDashboardInfo");
                                    JSONObject UserDashboardInfo_Object = new JSONObject(UserDashboardInfo);

                                    JSONArray AttendanceOverview = UserDashboardInfo_Object.getJSONArray("AttendanceOverview");
                                    int AttendanceOverviewSize = AttendanceOverview.length();

                                    // The overview fields are read only when the array has exactly
                                    // one entry; otherwise the previous values and clocking
                                    // display stay as they were.
                                    if (AttendanceOverviewSize == 1) {
                                        JSONObject AttendanceOverview_Object = AttendanceOverview.getJSONObject(0);
                                        sinceDate = dateHelper.getSlashDate(AttendanceOverview_Object.getString("SinceDate"), "yyyy-MM-dd", false);
                                        timeNowString = AttendanceOverview_Object.getString("TimeNow");

                                        gotFlexi = AttendanceOverview_Object.getBoolean("GotFlexi");
                                        gotDailyWeekly = AttendanceOverview_Object.getBoolean("GotDailyWeekly");

                                        todayWorkTime = AttendanceOverview_Object.getString("TodayWorkTime");
                                        todayOverTime = AttendanceOverview_Object.getString("TodayOverTime");
                                        todayRemaining = AttendanceOverview_Object.getString("TodayRemaining");
                                        totalAbsent = AttendanceOverview_Object.getString("TotalAbsent");
                                        totalEarlyOut = AttendanceOverview_Object.getString("TotalEarlyOut");
                                        totalExtendedBreak = AttendanceOverview_Object.getString("TotalExtendedBreak");
                                        totalLateIn = AttendanceOverview_Object.getString("TotalLateIn");
                                        totalNormal = AttendanceOverview_Object.getString("TotalNormal");
                                        totalOnLeave = AttendanceOverview_Object.getString("TotalOnLeave");
                                        totalOvertime = AttendanceOverview_Object.getString("TotalOvertime");
                                        totalWorkHour = AttendanceOverview_Object.getString("TotalWorkHour");

                                        // Get clock in info.
                                        clockInDate = AttendanceOverview_Object.getString("ClockInDate");
                                        clockInTime = AttendanceOverview_Object.getString("ClockInTime");
                                        clockInWorkCode = AttendanceOverview_Object.getString("ClockInWorkCode");
                                        clockInAddress = AttendanceOverview_Object.getString("ClockInAddress");
                                        clockInRemark = AttendanceOverview_Object.getString("ClockInRemark");
                                        clockInType = AttendanceOverview_Object.getString("ClockInType");
                                        clockInTerminalDesc = AttendanceOverview_Object.getString("ClockInTerminalDesc");
                                        clockInCheckType = AttendanceOverview_Object.getString("ClockInCheckType");
                                        clockInAdminUid = AttendanceOverview_Object.getString("ClockInAdminUID");
                                        checkpointName = AttendanceOverview_Object.getString("CheckpointName");

                                        isRestDay = AttendanceOverview_Object.getBoolean("IsTodayRestday");
                                        isHoliday = AttendanceOverview_Object.getBoolean("IsTodayHoliday");
                                        isFlexi = AttendanceOverview_Object.getBoolean("TodayIsFlexi");

                                        // Holiday wins over rest day when both flags are set;
                                        // either one hides the indicators and schedule-type
                                        // tables.
                                        if (isHoliday || isRestDay) {
                                            indicatorLayout.setVisibility(View.GONE);
                                            scheduleTypeView.setVisibility(View.GONE);
                                            scheduleTypeLayout.setVisibility(View.GONE);

                                            if (isHoliday) {
                                                offDayTypeText.setText(companyHolidayMsg);
                                                offDayIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icn_holiday));
                                                offDayLayout.setBackgroundResource(R.drawable.roster_holiday_selected);
                                                offDayLayout.setBackgroundResource(R.drawable.gradient_bg_holiday);
                                            } else {
                                                offDayTypeText.setText(companyRestdayMsg);
                                                offDayIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icn_restday));
                                                offDayLayout.setBackgroundResource(R.drawable.gradient_bg_restday);
                                            }
                                        } else {
                                            indicatorLayout.setVisibility(View.VISIBLE);
                                            offDayLayout.setVisibility(View.GONE);
                                        }

                                        // Flexi days drop the remaining-time table, leaving the
                                        // work and overtime tables in a two-part row.
                                        if (isFlexi) {
                                            scheduleTypeLayout.setWeightSum(2);
                                            remainingTable.setVisibility(View.GONE);
                                        }

                                        // Users without a daily or weekly schedule see total work
                                        // hours in the on-time slot and lose the late-in,
                                        // early-out and extended-break rows; the others lose the
                                        // overtime row instead.
                                        if (!gotDailyWeekly) {
                                            lateInRow.setVisibility(View.GONE);
                                            earlyOutRow.setVisibility(View.GONE);
                                            extendedBreakRow.setVisibility(View.GONE);
                                            onTimeTotalText.setText(totalWorkHour);
                                            onTimeText.setText(languagePrefs.getString("hour", getResources().getString(R.string.hour)));
                                        } else {
                                            overtimeRow.setVisibility(View.GONE);
                                            onTimeTotalText.setText(totalNormal);
                                        }

                                        // The since date has dashes replaced by slashes;
                                        // right-to-left languages put the separator dash at the
                                        // end.
                                        if (isRtl)
                                            sinceDateText.setText(sinceLabel + " " + sinceDate.replace("-", "/") + " - ");
                                        else
                                            sinceDateText.setText(" - " + sinceLabel + " " + sinceDate.replace("-", "/"));

                                        lateInTotalText.setText(totalLateIn);
                                        absentTotalText.setText(totalAbsent);
                                        earlyOutTotalText.setText(totalEarlyOut);
                                        extendedBreakTotalText.setText(totalExtendedBreak);
                                        onLeaveTotalText.setText(totalOnLeave);
                                        overtimeTotalText.setText(totalOvertime);

                                        // Keep whichever clock in info is newer: the server's or the one saved on this device.
                                        if (!clockInDate.equalsIgnoreCase("null") &&
                                                !prefs.getString("clockindate", "").equalsIgnoreCase("null")) {

                                            // Both sides are parsed as "yyyy-MM-dd HH:mm"; a local
                                            // clocking strictly later than the server's replaces
                                            // all ten fields, and an equal or earlier one leaves
                                            // the server values, which are then saved.
                                            try {
                                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                                String localClockInDateTime = prefs.getString("clockindate", "") + " " + prefs.getString("clockintime", "");
                                                java.util.Date localClockInDate = simpleDateFormat.parse(localClockInDateTime);
                                                java.util.Date serverClockInDate = simpleDateFormat.parse(clockInDate + " " + clockInTime);

                                                // Example: local 2024-03-05 17:02 against server
                                                // 2024-03-05 16:58 keeps the local clocking, as it
                                                // is four minutes later.
                                                if (localClockInDate.compareTo(serverClockInDate) > 0) {
                                                    clockInDate = prefs.getString("clockindate", "");
                                                    clockInTime = prefs.getString("clockintime", "");
                                                    clockInWorkCode = prefs.getString("clockinworkcode", "");
                                                    clockInAddress = prefs.getString("clockinaddress", "");
                                                    clockInRemark = prefs.getString("clockinremark", "");
                                                    clockInType = prefs.getString("clockintype", "");
                                                    clockInTerminalDesc = prefs.getString("clockinterminaldesc", "");
                                                    clockInCheckType = prefs.getString("clockinchecktype", "");
                                                    clockInAdminUid = prefs.getString("clockinadminUID", "");
                                                    checkpointName = prefs.getString("clockincpname", "");
                                                } else {
                                                    saveClockInPrefs();
                                                }
                                            } catch (ParseException e) {
                                                // If either side fails to parse, as an empty local
                                                // date does, the server values are shown and
                                                // saved.
                                                e.getLocalizedMessage();
                                                saveClockInPrefs();
                                            }
                                        } else if (!prefs.getBoolean("isfirstclocking", false)) {
                                            // When the server has no clocking or the saved date is
                                            // "null", the server values are saved unless the
                                            // first-clocking flag is set.
                                            saveClockInPrefs();
                                        } else {
                                            // With the first-clocking flag set, the saved clocking
                                            // is shown instead of the server's empty one.
                                            clockInDate = prefs.getString("clockindate", "");
                                            clockInTime = prefs.getString("clockintime", "");
                                            clockInWorkCode = prefs.getString("clockinworkcode", "");
                                            clockInAddress = prefs.getString("clockinaddress", "");
                                            clockInRemark = prefs.getString("clockinremark", "");
                                            clockInType = prefs.getString("clockintype", "");
                                            clockInTerminalDesc = prefs.getString("clockinterminaldesc", "");
                                            clockInCheckType = prefs.getString("clockinchecktype", "");
                                            clockInAdminUid = prefs.getString("clockinadminUID", "");
                                            checkpointName = prefs.getString("clockincpname", "");
                                        }

                                        // Same display rules as updateClockInInfo, except that
                                        // here only the literal "null" source hides the icon.
                                        if (!clockInDate.equalsIgnoreCase("null")) {
                                            clockInDateText.setText(dateHelper.getLongDate(clockInDate, "yyyy-MM-dd", true));
                                            String pattern = "HH:mm";
                                            String[] timeArray = dateHelper.formatTime(clockInTime, pattern, false);

                                            clockInTimeText.setVisibility(View.VISIBLE);
                                            clockInTimeText.setText(timeArray[0].trim());
                                            if (!timeArray[1].isEmpty()) {
                                                clockInAmPmText.setVisibility(View.VISIBLE);
                                                if (timeArray[1].equalsIgnoreCase("AM"))
                                                    clockInAmPmText.setText(amLabel);
                                                else if (timeArray[1].equalsIgnoreCase("PM"))
                                                    clockInAmPmText.setText(pmLabel);
                                            } else {
                                                clockInAmPmText.setVisibility(View.GONE);
                                            }

                                            clockInDetailText.setVisibility(View.VISIBLE);
                                            String clockingLabel = "";
                                            if (!clockInType.equalsIgnoreCase("null")) {

                                                // Same check type mapping as updateClockInInfo: 1 to
                                                // 5 pick clock out, break out, resume in, overtime
                                                // in and overtime out, anything else clock in.
                                                int checkTypeInt = Integer.parseInt(clockInCheckType);

                                                if (checkTypeInt == 1)
                                                    clockingLabel = clockOutLabel;
                                                else if (checkTypeInt == 2)
                                                    clockingLabel = breakOutLabel;
                                                else if (checkTypeInt == 3)
                                                    clockingLabel = resumeInLabel;
                                                else if (checkTypeInt == 4)
                                                    clockingLabel = otInLabel;
                                                else if (checkTypeInt == 5)
                                                    clockingLabel = otOutLabel;
                                                else
                                                    clockingLabel = clockInLabel;

                                                clockInTypeIcon.setVisibility(View.VISIBLE);

                                                // Any admin UID marks a supervisor-entered clocking
                                                // and shows the supervisor icon whatever the source.
                                                if (clockInAdminUid.equalsIgnoreCase("null") || clockInAdminUid.isEmpty()) {
                                                    if (clockInType.equalsIgnoreCase("web"))
                                                        clockInTypeIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.icn_clocking_web));
                                                    else if (clockInType.equalsIgnoreCase("terminal"))
                                                        clockInTypeIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.icn_clocking_terminal));
                                                    else if (clockInType.equalsIgnoreCase("gps"))
                                                        clockInTypeIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.icn_clocking_mobile));
                                                    else if (clockInType.equalsIgnoreCase("beacon"))
                                                        clockInTypeIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.icn_clocking_beacon));
                                                    else if (clockInType.equalsIgnoreCase("nfc"))
                                                        clockInTypeIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.icn_clocking_nfc));
                                                    else if (clockInType.equalsIgnoreCase("wifi"))
                                                        clockInTypeIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.icn_wifi));
                                                    else if (clockInType.equalsIgnoreCase("access"))
                                                        clockInTypeIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.icn_access));
                                                    else if (clockInType.equalsIgnoreCase("qfmaster"))
                                                        clockInTypeIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.icn_qfmaster));
                                                    else
                                                        clockInTypeIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.icn_clocking_web));
                                                } else {
                                                    clockInTypeIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.icn_clocking_supv));
                                                }
                                            } else {
                                                clockInTypeIcon.setVisibility(View.GONE);
                                            }

                                            if (!clockInRemark.equalsIgnoreCase("null")
                                                    && !clockInRemark.isEmpty()) {
                                                if (clockingLabel.isEmpty())
                                                    clockingLabel = clockInWorkCode + " - " + clockInRemark;
                                                else
                                                    clockingLabel = clockingLabel + "\n" + clockInWorkCode + " - " + clockInRemark;
                                            }

                                            String clockInDetail;
                                            // Location line by source, as in updateClockInInfo;
                                            // the chosen line follows the action and remark lines.
                                            if (clockInType.equalsIgnoreCase("gps") || clockInType.equalsIgnoreCase("supervisor")) {

                                                if (clockInAddress.isEmpty() || clockInAddress.equalsIgnoreCase("null"))
                                                    clockInAddress = geoNaMessage;

                                                if (clockingLabel.isEmpty())
                                                    clockInDetail = clockInAddress;
                                                else
                                                    clockInDetail = clockingLabel + "\n" + clockInAddress;
                                            } else if ((clockInType.equalsIgnoreCase("terminal") ||
                                                    clockInType.equalsIgnoreCase("access") || clockInType.equalsIgnoreCase("qfmaster")) && !clockInTerminalDesc.equalsIgnoreCase("null")) {

                                                if (clockingLabel.isEmpty())
                                                    clockInDetail = clockInTerminalDesc;
                                                else
                                                    clockInDetail = clockingLabel + "\n" + clockInTerminalDesc;
                                            } else if (clockInType.equalsIgnoreCase("beacon") || clockInType.equalsIgnoreCase("NFC") || clockInType.equalsIgnoreCase("wifi")) {

                                                if (clockingLabel.isEmpty())
                                                    clockInDetail = checkpointName;
                                                else
                                                    clockInDetail = clockingLabel + "\n" + checkpointName;
                                            } else if (clockInType.equalsIgnoreCase("web")) {

                                                if (clockInAddress.isEmpty() || clockInAddress.equalsIgnoreCase("null"))
                                                    clockInAddress = languagePrefs.getString("webclocking", getResources().getString(R.string.webclocking));

                                                if (clockingLabel.isEmpty())
                                                    clockInDetail = clockInAddress;
                                                else
                                                    clockInDetail = clockingLabel + "\n" + clockInAddress;
                                            } else {

                                                if (clockInAddress.isEmpty() || clockInAddress.equalsIgnoreCase("null"))
                                                    clockInAddress = languagePrefs.getString("webclocking", getResources().getString(R.string.webclocking));

                                                if (clockingLabel.isEmpty())
                                                    clockInDetail = clockInAddress;
                                                else
                                                    clockInDetail = clockingLabel + "\n" + clockInAddress;
                                            }
                                            clockInDetailText.setText(clockInDetail);
                                        } else {
                                            clockInDateText.setText(noClockingMessage);
                                            clockInTimeText.setVisibility(View.INVISIBLE);
                                            clockInAmPmText.setVisibility(View.GONE);
                                        }
                                    }

                                    // On time.
                                    JSONArray OnTime = UserDashboardInfo_Object.getJSONArray("OnTime");
                                    // Each category is detected empty by comparing its JSON text
                                    // with "[]"; the length check inside is then always positive.
                                    String OnTimeString = OnTime.toString();

                                    // On-time has no icon to hide, so an empty array changes
                                    // nothing on screen.
                                    if (!OnTimeString.equalsIgnoreCase("[]")) {
                                        int OnTimeSize = OnTime.length();
                                        onTimeRecords = new ArrayList<>();

                                        if (OnTimeSize > 0) {
                                            for (int i = 0; i < OnTime.length(); i++) {
                                                JSONObject OnTime_Object = OnTime.getJSONObject(i);
                                                DashboardRecord tempRecord = new DashboardRecord();

                                                String date = dateHelper.getSlashDate(OnTime_Object.getString("Date"), "yyyy-MM-dd", false);

                                                String time = "";
                                                // Without a daily or weekly schedule each on-time
                                                // entry shows its WorkHour; otherwise it shows the
                                                // formatted Time with the raw AM/PM marker.
                                                if (!gotDailyWeekly) {
                                                    if (!OnTime_Object.getString("WorkHour").isEmpty() && !OnTime_Object.getString("WorkHour").equalsIgnoreCase("null"))
                                                        time = OnTime_Object.getString("WorkHour");
                                                } else {
                                                    if (!OnTime_Object.getString("Time").isEmpty() && !OnTime_Object.getString("Time").equalsIgnoreCase("null")) {
                                                        time = OnTime_Object.getString("Time");
                                                        String pattern = "HH:mm";
                                                        String[] timeArray = dateHelper.formatTime(time, pattern, false);
                                                        time = "" + timeArray[0];
                                                        if (!timeArray[1].isEmpty())
                                                            time = time + " " + timeArray[1];
                                                    }
                                                }
                                                // DashboardRecord is reused for every category:
                                                // ownerName carries the date and iconName the value
                                                // text handed to DashboardAdapter2.
                                                tempRecord.ownerName = date;
                                                tempRecord.iconName = time;
                                                onTimeRecords.add(tempRecord);
                                            }

                                            if (onTimeRecords.size() > 0) {
                                                // The on-time list opens from the progress bar in
                                                // display mode 7.
                                                onTimeProgress.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        showRecordList(7, onTimeRecords);
                                                    }
                                                });
                                            }
                                        }
                                    }

                                    // Absent.
                                    JSONArray Absent = UserDashboardInfo_Object.getJSONArray("Absent");
                                    String AbsentString = Absent.toString();

                                    // An empty array hides the count icon; the absent list opens
                                    // in display mode 5 and its entries carry only a date.
                                    if (AbsentString.equalsIgnoreCase("[]")) {
                                        absentIcon.setVisibility(View.INVISIBLE);
                                    } else {
                                        int AbsentSize = Absent.length();
                                        absentIcon.setVisibility(View.VISIBLE);
                                        absentRecords = new ArrayList<>();

                                        if (AbsentSize > 0) {
                                            for (int i = 0; i < Absent.length(); i++) {
                                                JSONObject Absent_Object = Absent.getJSONObject(i);
                                                DashboardRecord tempRecord = new DashboardRecord();

                                                tempRecord.ownerName = dateHelper.getSlashDate(Absent_Object.getString("Date"), "yyyy-MM-dd", false);
                                                absentRecords.add(tempRecord);
                                            }

                                            if (absentRecords.size() > 0) {
                                                absentRow.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        showRecordList(5, absentRecords);
                                                    }
                                                });
                                            }
                                        }
                                    }

                                    // Early out.
                                    JSONArray EarlyOut = UserDashboardInfo_Object.getJSONArray("EarlyOut");
                                    String EarlyOutString = EarlyOut.toString();

                                    if (EarlyOutString.equalsIgnoreCase("[]")) {
                                        earlyOutIcon.setVisibility(View.INVISIBLE);
                                    } else {
                                        int EarlyOutSize = EarlyOut.length();
                                        earlyOutIcon.setVisibility(View.VISIBLE);
                                        earlyOutRecords = new ArrayList<>();

                                        if (EarlyOutSize > 0) {
                                            for (int i = 0; i < EarlyOut.length(); i++) {
                                                JSONObject EarlyOut_Object = EarlyOut.getJSONObject(i);
                                                String date = dateHelper.getSlashDate(EarlyOut_Object.getString("Date"), "yyyy-MM-dd", false);

                                                String time = "";
                                                if (!EarlyOut_Object.getString("Time").isEmpty() && !EarlyOut_Object.getString("Time").equalsIgnoreCase("null")) {
                                                    time = EarlyOut_Object.getString("Time");
                                                    String pattern = "HH:mm";
                                                    String[] timeArray = dateHelper.formatTime(time, pattern, false);
                                                    time = "" + timeArray[0];
                                                    if (!timeArray[1].isEmpty())
                                                        time = time + " " + timeArray[1];
                                                }
                                                DashboardRecord tempRecord = new DashboardRecord();
                                                tempRecord.ownerName = date;
                                                // Late-in and early-out times are wrapped in an HTML
                                                // font tag so the adapter can show them in red.
                                                tempRecord.iconName = "<font color='red'>" + time + "</font>";
                                                earlyOutRecords.add(tempRecord);
                                            }

                                            if (earlyOutRecords.size() > 0) {
                                                earlyOutRow.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        showRecordList(2, earlyOutRecords);
                                                    }
                                                });
                                            }
                                        }
                                    }

                                    // Late in.
                                    JSONArray LateIn = UserDashboardInfo_Object.getJSONArray("LateIn");
                                    String LateInString = LateIn.toString();

                                    if (LateInString.equalsIgnoreCase("[]")) {
                                        lateInIcon.setVisibility(View.INVISIBLE);
                                    } else {
                                        int LateInSize = LateIn.length();
                                        lateInIcon.setVisibility(View.VISIBLE);
                                        lateInRecords = new ArrayList<>();

                                        if (LateInSize > 0) {
                                            for (int i = 0; i < LateIn.length(); i++) {
                                                JSONObject LateIn_Object = LateIn.getJSONObject(i);
                                                String date = dateHelper.getSlashDate(LateIn_Object.getString("Date"), "yyyy-MM-dd", false);
                                                String time = "";

                                                if (!LateIn_Object.getString("Time").isEmpty() && !LateIn_Object.getString("Time").equalsIgnoreCase("null")) {
                                                    time = LateIn_Object.getString("Time");
                                                    String pattern = "HH:mm";
                                                    String[] timeArray = dateHelper.formatTime(time, pattern, false);
                                                    time = "" + timeArray[0];
                                                    if (!timeArray[1].isEmpty())
                                                        time = time + " " + timeArray[1];
                                                }
                                                DashboardRecord tempRecord = new DashboardRecord();
                                                tempRecord.ownerName = date;
                                                tempRecord.iconName = "<font color='red'>" + time + "</font>";
                                                lateInRecords.add(tempRecord);
                                            }

                                            if (lateInRecords.size() > 0) {
                                                lateInRow.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        showRecordList(1, lateInRecords);
                                                    }
                                                });
                                            }
                                        }
                                    }

                                    // On leave.
                                    JSONArray OnLeave = UserDashboardInfo_Object.getJSONArray("OnLeave");
                                    String OnLeaveString = OnLeave.toString();

                                    // On-leave entries open in display mode 6 together with the
                                    // leave and working filters.
                                    if (OnLeaveString.equalsIgnoreCase("[]")) {
                                        onLeaveIcon.setVisibility(View.INVISIBLE);
                                    } else {
                                        int OnLeaveSize = OnLeave.length();
                                        onLeaveIcon.setVisibility(View.VISIBLE);
                                        onLeaveRecords = new ArrayList<>();

                                        if (OnLeaveSize > 0) {
                                            for (int i = 0; i < OnLeave.length(); i++) {
                                                JSONObject OnLeave_Object = OnLeave.getJSONObject(i);

                                                String date = dateHelper.getSlashDate(OnLeave_Object.getString("Date"), "yyyy-MM-dd", false);
                                                String type = OnLeave_Object.getString("LeaveType");
                                                String time = "";
                                                DashboardRecord tempRecord = new DashboardRecord();

                                                tempRecord.ownerName = date;

                                                // Two leave formats. With
                                                // GlobalFlags.leaveApplicationsEnabled, each day carries
                                                // LeaveApplications turned into AttendanceDetail
                                                // entries. Without it, each day is one record whose
                                                // level comes from IsRequireWork.
                                                if (GlobalFlags.leaveApplicationsEnabled) {

                                                    // A day without LeaveApplications keeps a null
                                                    // detail list, and the on-leave click iterates over
                                                    // that list.
                                                    if (OnLeave_Object.has("LeaveApplications")) {
                                                        JSONArray leaveArray = OnLeave_Object.getJSONArray("LeaveApplications");
                                                        tempRecord.attendanceDetails = new ArrayList<>();

                                                        for (int j = 0; j < leaveArray.length(); j++) {
                                                            JSONObject jObj = leaveArray.getJSONObject(j);
                                                            AttendanceDetail tempDetail = new AttendanceDetail();

                                                            // AttendanceDetail fields are reused: startTime
                                                            // holds the leave type, endTime the start time,
                                                            // value the end time, and status the IsRequireWork
                                                            // number, with -1 for a JSON null.
                                                            tempDetail.setStartTime(jObj.getString("LeaveType"));
                                                            tempDetail.setEndTime(jObj.getString("StartTime"));
                                                            tempDetail.setValue(jObj.getString("EndTime"));
                                                            tempDetail.setStatus(jObj.getString("IsRequireWork").equals("null") ? -1 : Integer.parseInt(jObj.getString("IsRequireWork")));

                                                            tempRecord.attendanceDetails.add(tempDetail);
                                                        }

                                                        for (AttendanceDetail ad : tempRecord.attendanceDetails) {

                                                            // Leave without a start or end time shows only its
                                                            // type; otherwise the remark is the type, a newline,
                                                            // then "(start - end)" with localized AM/PM labels.
                                                            if (ad.getEndTime().equals("null") || ad.getValue().equals("null")) {
                                                                ad.setRemark(ad.getStartTime());
                                                            } else {
                                                                String start = ad.getEndTime();
                                                                String pattern = "HH:mm";
                                                                String[] timeArray = dateHelper.formatTime(start, pattern, false);
                                                                start = "" + timeArray[0].trim();

                                                                if (!timeArray[1].isEmpty()) {
                                                                    if (timeArray[1].equalsIgnoreCase("AM"))
                                                                        start = start + " " + amLabel;
                                                                    if (timeArray[1].equalsIgnoreCase("PM"))
                                                                        start = start + " " + pmLabel;
                                                                }

                                                                String end = ad.getValue();
                                                                String[] endTimeArray = dateHelper.formatTime(end, pattern, false);
                                                                end = "" + endTimeArray[0].trim();

                                                                if (!endTimeArray[1].isEmpty()) {
                                                                    if (endTimeArray[1].equalsIgnoreCase("AM"))
                                                                        end = end + " " + amLabel;
                                                                    if (endTimeArray[1].equalsIgnoreCase("PM"))
                                                                        end = end + " " + pmLabel;
                                                                }

                                                                String hourText = start + " - " + end;
                                                                ad.setRemark(ad.getStartTime() + "\n" + "(" + hourText + ")");
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    // Level comes from IsRequireWork, -1 when null;
                                                    // filterLeaveRecords and the row click read it as 0
                                                    // leave and 1 working.
                                                    if (OnLeave_Object.has("IsRequireWork"))
                                                        tempRecord.level = OnLeave_Object.getString("IsRequireWork").equals("null") ? -1 : Integer.parseInt(OnLeave_Object.getString("IsRequireWork"));

                                                    if (!OnLeave_Object.getString("LeaveHour").equalsIgnoreCase("")) {
                                                        String leaveHour = OnLeave_Object.getString("LeaveHour");
                                                        // LeaveHour must hold two parts split by " - ", such
                                                        // as "08:00 - 12:00", since both halves are read.
                                                        String[] leaveHoursText = leaveHour.split(" - ");

                                                        String leaveHour1 = leaveHoursText[0];
                                                        String leaveHour2 = leaveHoursText[1];

                                                        if (!leaveHour1.equalsIgnoreCase("")) {
                                                            String[] timeArray = dateHelper.formatTime(leaveHour1, "HH:mm", false);
                                                            leaveHour1 = timeArray[0];

                                                            if (!timeArray[1].isEmpty())
                                                                leaveHour1 = leaveHour1 + " " + timeArray[1];
                                                        }

                                                        if (!leaveHour2.equalsIgnoreCase("")) {
                                                            String[] timeArray = dateHelper.formatTime(leaveHour2, "HH:mm", false);
                                                            leaveHour2 = timeArray[0];

                                                            if (!timeArray[1].isEmpty())
                                                                leaveHour2 = leaveHour2 + " " + timeArray[1];
                                                        }

                                                        time = "(" + leaveHour1 + " - " + leaveHour2 + ")";
                                                    }

                                                    // The type and the hour range are joined with an
                                                    // HTML line break for the adapter.
                                                    if (!time.equalsIgnoreCase(""))
                                                        tempRecord.iconName = type + "<br>" + time;
                                                    else
                                                        tempRecord.iconName = type;
                                                }
                                                onLeaveRecords.add(tempRecord);
                                            }

                                            if (onLeaveRecords.size() > 0) {
                                                // The click re-ticks both filters, opens the full
                                                // list, then shows the filter row with per-filter
                                                // counts.
                                                onLeaveRow.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        if (!leaveCheckBox.isChecked())
                                                            leaveCheckBox.performClick();

                                                        if (!workingCheckBox.isChecked())
                                                            workingCheckBox.performClick();

                                                        // showRecordList hides the filter row, so it is made
                                                        // visible again right after.
                                                        showRecordList(6, onLeaveRecords);

                                                        leaveWorkingLayout.setVisibility(View.VISIBLE);
                                                        int leaveCount = 0, workingCount = 0;

                                                        // The split copies are rebuilt on every click, so
                                                        // they always match the current onLeaveRecords.
                                                        flexiLeaveRecords = new ArrayList<>();
                                                        flexiOtherLeaveRecords = new ArrayList<>();

                                                        for (DashboardRecord r : onLeaveRecords) {

                                                            if (GlobalFlags.leaveApplicationsEnabled) {
                                                                List<AttendanceDetail> workList = new ArrayList<>(), leaveList = new ArrayList<>();
                                                                boolean hasLeave = false, hasWorking = false;

                                                                for (AttendanceDetail ad : r.attendanceDetails) {

                                                                    // Status 0 is leave and any other value, including
                                                                    // -1, is working. A day with both kinds counts once
                                                                    // toward each; details 0, 1, 1 add one to each count
                                                                    // and give a leave copy with one detail and a
                                                                    // working copy with two.
                                                                    if (ad.getStatus() == 0) {
                                                                        if (!hasLeave) {
                                                                            leaveCount++;
                                                                            hasLeave = true;
                                                                        }

                                                                        leaveList.add(ad);
                                                                    } else {
                                                                        if (!hasWorking) {
                                                                            workingCount++;
                                                                            hasWorking = true;
                                                                        }

                                                                        workList.add(ad);
                                                                    }
                                                                }

                                                                if (leaveList.size() > 0) {
                                                                    DashboardRecord dr = new DashboardRecord(r);
                                                                    dr.attendanceDetails = new ArrayList<>(leaveList);
                                                                    flexiLeaveRecords.add(dr);
                                                                }

                                                                if (workList.size() > 0) {
                                                                    DashboardRecord dr = new DashboardRecord(r);
                                                                    dr.attendanceDetails = new ArrayList<>(workList);
                                                                    flexiOtherLeaveRecords.add(dr);
                                                                }
                                                            } else {
                                                                // Without leave applications each day counts once:
                                                                // level 1 as working, any other level as leave.
                                                                if (r.level == 1) workingCount++;
                                                                else leaveCount++;
                                                            }
                                                        }

                                                        // A count of zero shows the bare label; otherwise
                                                        // the count follows in parentheses, such as "Leave
                                                        // (3)".
                                                        if (leaveCount > 0)
                                                            leaveLabelText.setText(leaveLabel + " (" + leaveCount + ")");
                                                        else
                                                            leaveLabelText.setText(leaveLabel);

                                                        if (workingCount > 0)
                                                            workingLabelText.setText(workingLabel + " (" + workingCount + ")");
                                                        else
                                                            workingLabelText.setText(workingLabel);
                                                    }
                                                });
                                            }
                                        }
                                    }

                                    // Extended break.
                                    JSONArray ExtendedBreak = UserDashboardInfo_Object.getJSONArray("ExtendedBreak");
                                    String ExtendedBreakString = ExtendedBreak.toString();

                                    // Extended-break entries open in display mode 3.
                                    if (ExtendedBreakString.equalsIgnoreCase("[]")) {
                                        extendedBreakIcon.setVisibility(View.INVISIBLE);
                                    } else {
                                        int ExtendedBreakSize = ExtendedBreak.length();
                                        extendedBreakIcon.setVisibility(View.VISIBLE);
                                        extendedBreakRecords = new ArrayList<>();

                                        if (ExtendedBreakSize > 0) {
                                            for (int i = 0; i < ExtendedBreak.length(); i++) {

                                                JSONObject ExtendedBreak_Object = ExtendedBreak.getJSONObject(i);
                                                String date = dateHelper.getSlashDate(ExtendedBreak_Object.getString("Date"), "yyyy-MM-dd", false);
                                                String time = "";

                                                // The 24-hour preference only changes how much blank
                                                // padding stands in for a missing time.
                                                boolean is24hr = prefs.getString("time", "").equals("true");
                                                String out1 = "", in1 = "", out2 = "", in2 = "", out3 = "", in3 = "", out4 = "", in4 = "", out5 = "", in5 = "";
                                                // Up to five break pairs are read, Out1/In1 through
                                                // Out5/In5; a pair is shown when either side is
                                                // non-empty and pairs are joined by HTML line
                                                // breaks.
                                                if (!ExtendedBreak_Object.getString("Out1").equalsIgnoreCase("") || !ExtendedBreak_Object.getString("In1").equalsIgnoreCase("")) {

                                                    if (!ExtendedBreak_Object.getString("Out1").equalsIgnoreCase("")) {
                                                        out1 = ExtendedBreak_Object.getString("Out1");
                                                        String[] timeArray = dateHelper.formatTime(out1, "HH:mm", false);

                                                        out1 = timeArray[0];

                                                        if (!timeArray[1].isEmpty())
                                                            out1 = out1 + " " + timeArray[1];
                                                    } else {
                                                        // A missing side is filled with non-breaking spaces
                                                        // so the times line up in the list, with longer
                                                        // padding in 12-hour mode.
                                                        if (is24hr)
                                                            out1 = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                                        else
                                                            out1 = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                                    }

                                                    if (!ExtendedBreak_Object.getString("In1").equalsIgnoreCase("")) {
                                                        in1 = ExtendedBreak_Object.getString("In1");
                                                        String[] timeArray = dateHelper.formatTime(in1, "HH:mm", false);

                                                        in1 = timeArray[0];

                                                        if (!timeArray[1].isEmpty())
                                                            in1 = in1 + " " + timeArray[1];
                                                    } else {
                                                        if (is24hr)
                                                            in1 = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                                        else
                                                            in1 = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                                    }

                                                    // The isOutN_s and isInN_s flags mark sides shown in
                                                    // red; both must be present in the reply, or
                                                    // getBoolean throws.
                                                    if (ExtendedBreak_Object.getBoolean("isOut1_s"))
                                                        out1 = "<font color='red'>" + out1 + "</font>";

                                                    if (ExtendedBreak_Object.getBoolean("isIn1_s"))
                                                        in1 = "<font color='red'>" + in1 + "</font>";

                                                    time = out1 + " - " + in1;
                                                }

                                                if (!ExtendedBreak_Object.getString("Out2").equalsIgnoreCase("") || !ExtendedBreak_Object.getString("In2").equalsIgnoreCase("")) {
                                                    if (!time.equalsIgnoreCase(""))
                                                        time = time + "<br>";

                                                    if (!ExtendedBreak_Object.getString("Out2").equalsIgnoreCase("")) {
                                                        out2 = ExtendedBreak_Object.getString("Out2");
                                                        String[] timeArray = dateHelper.formatTime(out2, "HH:mm", false);

                                                        out2 = timeArray[0];

                                                        if (!timeArray[1].isEmpty())
                                                            out2 = out2 + " " + timeArray[1];
                                                    } else {
                                                        if (is24hr)
                                                            out2 = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                                        else
                                                            out2 = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                                    }

                                                    if (!ExtendedBreak_Object.getString("In2").equalsIgnoreCase("")) {
                                                        in2 = ExtendedBreak_Object.getString("In2");
                                                        String[] timeArray = dateHelper.formatTime(in2, "HH:mm", false);

                                                        in2 = timeArray[0];

                                                        if (!timeArray[1].isEmpty())
                                                            in2 = in2 + " " + timeArray[1];
                                                    } else {
                                                        if (is24hr)
                                                            in2 = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                                        else
                                                            in2 = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                                    }

                                                    if (ExtendedBreak_Object.getBoolean("isOut2_s"))
                                                        out2 = "<font color='red'>" + out2 + "</font>";

                                                    if (ExtendedBreak_Object.getBoolean("isIn2_s"))
                                                        in2 = "<font color='red'>" + in2 + "</font>";

                                                    time = time + out2 + " - " + in2;
                                                }

                                                if (!ExtendedBreak_Object.getString("Out3").equalsIgnoreCase("") || !ExtendedBreak_Object.getString("In3").equalsIgnoreCase("")) {
                                                    if (!time.equalsIgnoreCase(""))
                                                        time = time + "<br>";

                                                    if (!ExtendedBreak_Object.getString("Out3").equalsIgnoreCase("")) {
                                                        out3 = ExtendedBreak_Object.getString("Out3");
                                                        String[] timeArray = dateHelper.formatTime(out3, "HH:mm", false);

                                                        out3 = timeArray[0];

                                                        if (!timeArray[1].isEmpty())
                                                            out3 = out3 + " " + timeArray[1];
                                                    } else {
                                                        if (is24hr)
                                                            out3 = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                                        else
                                                            out3 = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                                    }

                                                    if (!ExtendedBreak_Object.getString("In3").equalsIgnoreCase("")) {
                                                        in3 = ExtendedBreak_Object.getString("In3");
                                                        String[] timeArray = dateHelper.formatTime(in3, "HH:mm", false);

                                                        in3 = timeArray[0];

                                                        if (!timeArray[1].isEmpty())
                                                            in3 = in3 + " " + timeArray[1];
                                                    } else {
                                                        if (is24hr)
                                                            in3 = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                                        else
                                                            in3 = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                                    }

                                                    if (ExtendedBreak_Object.getBoolean("isOut3_s"))
                                                        out3 = "<font color='red'>" + out3 + "</font>";

                                                    if (ExtendedBreak_Object.getBoolean("isIn3_s"))
                                                        in3 = "<font color='red'>" + in3 + "</font>";

                                                    time = time + out3 + " - " + in3;
                                                }

                                                if (!ExtendedBreak_Object.getString("Out4").equalsIgnoreCase("") || !ExtendedBreak_Object.getString("In4").equalsIgnoreCase("")) {
                                                    if (!time.equalsIgnoreCase(""))
                                                        time = time + "<br>";

                                                    if (!ExtendedBreak_Object.getString("Out4").equalsIgnoreCase("")) {
                                                        out4 = ExtendedBreak_Object.getString("Out4");
                                                        String[] timeArray = dateHelper.formatTime(out4, "HH:mm", false);

                                                        out4 = timeArray[0];

                                                        if (!timeArray[1].isEmpty())
                                                            out4 = out4 + " " + timeArray[1];
                                                    } else {
                                                        if (is24hr)
                                                            out4 = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                                        else
                                                            out4 = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                                    }

                                                    if (!ExtendedBreak_Object.getString("In4").equalsIgnoreCase("")) {
                                                        in4 = ExtendedBreak_Object.getString("In4");
                                                        String[] timeArray = dateHelper.formatTime(in4, "HH:mm", false);

                                                        in4 = timeArray[0];

                                                        if (!timeArray[1].isEmpty())
                                                            in4 = in4 + " " + timeArray[1];
                                                    } else {
                                                        if (is24hr)
                                                            in4 = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                                        else
                                                            in4 = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                                    }

                                                    if (ExtendedBreak_Object.getBoolean("isOut4_s"))
                                                        out4 = "<font color='red'>" + out4 + "</font>";

                                                    if (ExtendedBreak_Object.getBoolean("isIn4_s"))
                                                        in4 = "<font color='red'>" + in4 + "</font>";

                                                    time = time + out4 + " - " + in4;
                                                }

                                                if (!ExtendedBreak_Object.getString("Out5").equalsIgnoreCase("") || !ExtendedBreak_Object.getString("In5").equalsIgnoreCase("")) {
                                                    if (!time.equalsIgnoreCase(""))
                                                        time = time + "<br>";

                                                    if (!ExtendedBreak_Object.getString("Out5").equalsIgnoreCase("")) {
                                                        out5 = ExtendedBreak_Object.getString("Out5");
                                                        String[] timeArray = dateHelper.formatTime(out5, "HH:mm", false);

                                                        out5 = timeArray[0];

                                                        if (!timeArray[1].isEmpty())
                                                            out5 = out5 + " " + timeArray[1];
                                                    } else {
                                                        if (is24hr)
                                                            out5 = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                                        else
                                                            out5 = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                                    }

                                                    if (!ExtendedBreak_Object.getString("In5").equalsIgnoreCase("")) {
                                                        in5 = ExtendedBreak_Object.getString("In5");
                                                        String[] timeArray = dateHelper.formatTime(in5, "HH:mm", false);

                                                        in5 = timeArray[0];

                                                        if (!timeArray[1].isEmpty())
                                                            in5 = in5 + " " + timeArray[1];
                                                    } else {
                                                        if (is24hr)
                                                            in5 = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                                        else
                                                            in5 = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                                    }

                                                    if (ExtendedBreak_Object.getBoolean("isOut5_s"))
                                                        out5 = "<font color='red'>" + out5 + "</font>";

                                                    if (ExtendedBreak_Object.getBoolean("isIn5_s"))
                                                        in5 = "<font color='red'>" + in5 + "</font>";

                                                    time = time + out5 + " - " + in5;
                                                }
                                                // The combined HTML for all pairs goes into iconName
                                                // with the date in ownerName.
                                                DashboardRecord tempRecord = new DashboardRecord();
                                                tempRecord.ownerName = date;
                                                tempRecord.iconName = time;
                                                extendedBreakRecords.add(tempRecord);
                                            }

                                            if (extendedBreakRecords.size() > 0) {
                                                extendedBreakRow.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        showRecordList(3, extendedBreakRecords);
                                                    }
                                                });
                                            }
                                        }
                                    }

                                    // Short hour.
                                    JSONArray ShortHour = UserDashboardInfo_Object.getJSONArray("ShortHour");
                                    String ShortHourString = ShortHour.toString();

                                    // The short-hour total is the number of records, not a sum of
                                    // hours, and shows "0" for an empty array.
                                    if (ShortHourString.equalsIgnoreCase("[]")) {
                                        shortHourIcon.setVisibility(View.INVISIBLE);
                                        shortHourCount = "0";
                                    } else {
                                        int ShortHourSize = ShortHour.length();
                                        shortHourIcon.setVisibility(View.VISIBLE);
                                        shortHourCount = String.valueOf(ShortHour.length());
                                        shortHourRecords = new ArrayList<>();

                                        if (ShortHourSize > 0) {
                                            for (int i = 0; i < ShortHour.length(); i++) {

                                                JSONObject ShortHour_Object = ShortHour.getJSONObject(i);

                                                String date = dateHelper.getSlashDate(ShortHour_Object.getString("Date"), "yyyy-MM-dd", false);
                                                String time = "";

                                                if (!ShortHour_Object.getString("Total").isEmpty() && !ShortHour_Object.getString("Total").equalsIgnoreCase("null"))
                                                    time = ShortHour_Object.getString("Total");

                                                DashboardRecord tempRecord = new DashboardRecord();
                                                tempRecord.ownerName = date;

                                                tempRecord.iconName = "<font color='red'>" + time + "</font>";
                                                shortHourRecords.add(tempRecord);
                                            }

                                            if (shortHourRecords.size() > 0) {
                                                shortHourRow.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        showRecordList(4, shortHourRecords);
                                                    }
                                                });
                                            }
                                        }
                                    }

                                    // Written after the branch so the total updates on every
                                    // successful parse of this array.
                                    shortHourTotalText.setText(shortHourCount);

                                    // Overtime.
                                    JSONArray Overtime = UserDashboardInfo_Object.getJSONArray("Overtime");
                                    String OvertimeString = Overtime.toString();

                                    if (OvertimeString.equalsIgnoreCase("[]")) {
                                        overtimeIcon.setVisibility(View.INVISIBLE);
                                    } else {
                                        int OvertimeSize = Overtime.length();
                                        overtimeIcon.setVisibility(View.VISIBLE);
                                        overtimeRecords = new ArrayList<>();

                                        if (OvertimeSize > 0) {
                                            for (int i = 0; i < Overtime.length(); i++) {
                                                JSONObject Overtime_Object = Overtime.getJSONObject(i);
                                                String date = dateHelper.getSlashDate(Overtime_Object.getString("Date"), "yyyy-MM-dd", false);
                                                String time = "";
                                                // Overtime entries show OTHour as given and open in
                                                // display mode 8.
                                                if (!Overtime_Object.getString("OTHour").isEmpty() && !Overtime_Object.getString("OTHour").equalsIgnoreCase("null"))
                                                    time = Overtime_Object.getString("OTHour");

                                                DashboardRecord tempRecord = new DashboardRecord();
                                                tempRecord.ownerName = date;
                                                tempRecord.iconName = time;
                                                overtimeRecords.add(tempRecord);
                                            }

                                            if (overtimeRecords.size() > 0) {
                                                overtimeRow.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        showRecordList(8, overtimeRecords);
                                                    }
                                                });
                                            }
                                        }
                                    }

                                    // Today's schedule.
                                    JSONArray TodaySchedule = jsonObject.getJSONArray("UserTodaySchedule");

                                    // Flexi days skip the fixed-schedule calculator and only set
                                    // the flexi totals and clock-in time.
                                    if (isFlexi) {
                                        flexiCheckTime = "";
                                        maxOtMillis = 0;
                                        // A fresh calendar so a day without a clock-in time never
                                        // reuses an earlier one.
                                        flexiClockInCal = Calendar.getInstance();
                                        JSONArray FlexiClockIn = jsonObject.getJSONArray("UserTodayFlexiClockIn");

                                        // No clock-in record means no live counter: hasSchedule
                                        // stays false and the tick leaves the zeros written here.
                                        if (FlexiClockIn.length() == 0) {
                                            // User has not clocked in.
                                            remainingTable.setVisibility(View.GONE);
                                            hasSchedule = false;

                                            workTimeValue.setText(zeroTime);
                                            overtimeValue.setText(zeroTime);
                                            workTimeValue.setTextColor(getActivity().getResources().getColor(R.color.workhour_grey));
                                            overtimeValue.setTextColor(getActivity().getResources().getColor(R.color.workhour_grey));
                                        } else {
                                            hasSchedule = true;
                                            JSONObject tempObject = TodaySchedule.getJSONObject(0);

                                            // Set flexi working hours and overtime hours.
                                            flexiWorkMillis = tempObject.has("FlexiWork") ? tempObject.getLong("FlexiWork") : 0;
                                            flexiWorkMillis = flexiWorkMillis * 1000;

                                            String maxot = (tempObject.has("MaxOT") && !tempObject.isNull("MaxOT")) ? tempObject.getString("MaxOT") : "0";
                                            maxOtMillis = Long.parseLong(maxot) * 1000;

                                            JSONObject tempObject2 = FlexiClockIn.getJSONObject(0);
                                            flexiHourMillis = tempObject2.has("WorkHour") ? tempObject2.getLong("WorkHour") : 0;
                                            flexiHourMillis = flexiHourMillis * 1000;
                                            // A null CheckTime leaves the string empty, which the
                                            // tick treats as no live session.
                                            flexiCheckTime = tempObject2.has("CheckTime") && !tempObject2.isNull("CheckTime") ? tempObject2.getString("CheckTime") : "";

                                            if (!flexiCheckTime.isEmpty()) {
                                                // CheckTime is read by position: characters 0-9 as
                                                // yyyy-MM-dd and 11-15 as HH:mm, so it needs at
                                                // least 16 characters.
                                                String[] flexiDate = flexiCheckTime.substring(0, 10).split("-");
                                                int fYear = Integer.parseInt(flexiDate[0].trim());
                                                int fMonth = Integer.parseInt(flexiDate[1].trim());
                                                int fDay = Integer.parseInt(flexiDate[2].trim());
                                                String[] flexiTimeString = flexiCheckTime.substring(11, 16).split(":");
                                                int fHour = Integer.parseInt(flexiTimeString[0].trim());
                                                int fMinute = Integer.parseInt(flexiTimeString[1].trim());

                                                // Seconds are set to 0 but milliseconds stay from
                                                // getInstance; the tick truncates both sides to
                                                // whole seconds.
                                                flexiClockInCal.set(fYear, fMonth - 1, fDay, fHour, fMinute, 0);
                                            }
                                        }
                                    } else {
                                        // Reset before every non-flexi load so a late clock-in
                                        // from an earlier load cannot carry over.
                                        clockedAfterStart = false;

                                        if (TodaySchedule.length() == 0) {
                                            // Today's schedule is not set.
                                            hasSchedule = false;
                                        } else {
                                            // A new calculator and calendars are created on each
                                            // load, so nothing from an earlier schedule remains in
                                            // them.
                                            hasSchedule = true;
                                            todaySchedule = new WorkBreakCalculator();
                                            int year, month, day;
                                            scheduleStart = Calendar.getInstance();
                                            scheduleEnd = Calendar.getInstance();
                                            workEndCal = Calendar.getInstance();
                                            otOutCal = Calendar.getInstance();

                                            JSONObject tempObject = TodaySchedule.getJSONObject(0);

                                            // In and Out give the scheduled start and end; JSON
                                            // nulls become Java null rather than the string
                                            // "null".
                                            todaySchedule.startText = (tempObject.has("In") && !tempObject.isNull("In") ? tempObject.getString("In") : null);
                                            todaySchedule.endText = (tempObject.has("Out") && !tempObject.isNull("Out") ? tempObject.getString("Out") : null);
                                            todaySchedule.slot1EndText = (tempObject.has("In1") && !tempObject.isNull("In1") ? tempObject.getString("In1") : null);
                                            // Each OutN is a break start and each InN a break end,
                                            // which is why Out fills the start field and In the
                                            // end field.
                                            todaySchedule.slot1StartText = (tempObject.has("Out1") && !tempObject.isNull("Out1") ? tempObject.getString("Out1") : null);
                                            todaySchedule.slot2EndText = (tempObject.has("In2") && !tempObject.isNull("In2") ? tempObject.getString("In2") : null);
                                            todaySchedule.slot2StartText = (tempObject.has("Out2") && !tempObject.isNull("Out2") ? tempObject.getString("Out2") : null);
                                            todaySchedule.slot3EndText = (tempObject.has("In3") && !tempObject.isNull("In3") ? tempObject.getString("In3") : null);
                                            todaySchedule.slot3StartText = (tempObject.has("Out3") && !tempObject.isNull("Out3") ? tempObject.getString("Out3") : null);
                                            todaySchedule.slot4EndText = (tempObject.has("In4") && !tempObject.isNull("In4") ? tempObject.getString("In4") : null);
                                            todaySchedule.slot4StartText = (tempObject.has("Out4") && !tempObject.isNull("Out4") ? tempObject.getString("Out4") : null);
                                            todaySchedule.slot5EndText = (tempObject.has("In5") && !tempObject.isNull("In5") ? tempObject.getString("In5") : null);
                                            todaySchedule.slot5StartText = (tempObject.has("Out5") && !tempObject.isNull("Out5") ? tempObject.getString("Out5") : null);

                                            // Break lengths per slot from BreakN_Flexi, 0 when
                                            // absent.
                                            todaySchedule.slot1Minutes = tempObject.has("Break1_Flexi") ? tempObject.getLong("Break1_Flexi") : 0;
                                            todaySchedule.slot2Minutes = tempObject.has("Break2_Flexi") ? tempObject.getLong("Break2_Flexi") : 0;
                                            todaySchedule.slot3Minutes = tempObject.has("Break3_Flexi") ? tempObject.getLong("Break3_Flexi") : 0;
                                            todaySchedule.slot4Minutes = tempObject.has("Break4_Flexi") ? tempObject.getLong("Break4_Flexi") : 0;
                                            todaySchedule.slot5Minutes = tempObject.has("Break5_Flexi") ? tempObject.getLong("Break5_Flexi") : 0;

                                            todaySchedule.rangeStartText = (tempObject.has("InOT") && !tempObject.isNull("InOT") ? tempObject.getString("InOT") : null);
                                            todaySchedule.rangeEndText = (tempObject.has("OutOT") && !tempObject.isNull("OutOT") ? tempObject.getString("OutOT") : null);
                                            // MaxOT is kept as text and defaults to "0"; the tick
                                            // multiplies it by 1000.
                                            todaySchedule.graceMinutes = (tempObject.has("MaxOT") && !tempObject.isNull("MaxOT") ? tempObject.getString("MaxOT") : "0");

                                            // The server date-time preference supplies today's
                                            // date; it must be at least 10 characters in
                                            // yyyy-MM-dd form.
                                            String currentServerDateTime = prefs.getString("currentserverdatetime", "");
                                            String currentServerDate = currentServerDateTime.substring(0, 10);
                                            // setTimes must run before anything below reads
                                            // startHour, endHour, remainingWork or
                                            // effectiveStartHour.
                                            todaySchedule.setTimes(currentServerDate, debugMode);

                                            String start = "start - " + String.valueOf(todaySchedule.startHour);
                                            String end = "end - " + String.valueOf(todaySchedule.endHour);

                                            breakDebugText.setText(todaySchedule.describeBreaks());

                                            String[] date = currentServerDate.split("-");
                                            year = Integer.parseInt(date[0].trim());
                                            month = Integer.parseInt(date[1].trim());
                                            day = Integer.parseInt(date[2].trim());

                                            // Start and end are pinned to the server date at whole
                                            // minutes, so a schedule ending past midnight lands on
                                            // the same date.
                                            scheduleStart.set(year, month - 1, day, todaySchedule.startHour, todaySchedule.startMinute, 0);
                                            scheduleEnd.set(year, month - 1, day, todaySchedule.endHour, todaySchedule.endMinute, 0);

                                            int minutes2 = (int) (todaySchedule.remainingWork / (1000 * 60) % 60);
                                            int hours2 = (int) (todaySchedule.remainingWork / (1000 * 60 * 60));

                                            String WorkingTimeRemaining = String.format("%1$02d", hours2) + ":" + String.format("%1$02d", minutes2);

                                            // Counters are reset to zero with the full remaining
                                            // time until the next tick recalculates them.
                                            workTimeValue.setText(zeroTime);
                                            remainTimeValue.setText(formatDuration(todaySchedule.remainingWork));
                                            overtimeValue.setText(zeroTime);

                                            workTimeValue.setTextColor(getActivity().getResources().getColor(R.color.workhour_grey));
                                            remainTimeValue.setTextColor(getActivity().getResources().getColor(R.color.workhour_grey));
                                            overtimeValue.setTextColor(getActivity().getResources().getColor(R.color.workhour_grey));

                                            workTimeValue.invalidate();
                                            remainTimeValue.invalidate();
                                            overtimeValue.invalidate();

                                            // Reset so only a late clock-in found below can set a
                                            // missed-time adjustment.
                                            breakAdjustMillis = 0;

                                            JSONArray UserTodayClockIn = jsonObject.getJSONArray("UserTodayClockIn");
                                            // Only one or two clock-in records are handled; any
                                            // other count leaves the clock-in state from earlier
                                            // loads.
                                            if (UserTodayClockIn.length() == 2) {

                                                // With two records and the demo-reset preference
                                                // off, only the second record is used as the
                                                // clock-in.
                                                if (!prefs.getBoolean("isdemoreset", false)) {
                                                    JSONObject tempObject2 = UserTodayClockIn.getJSONObject(1);
                                                    String inDate = tempObject2.getString("ClockInDate");

                                                    if (inDate.equalsIgnoreCase(currentServerDate)) {
                                                        // The server time is "HH:mm", and ":00" is appended
                                                        // so timeToMillis and dateTimeToMillis get seconds.
                                                        lastClockInTime = tempObject2.getString("ClockInTime") + ":00";

                                                        String scheduleStartString = tempObject2.getString("ClockInDate") + " " + lastClockInTime;
                                                        secondClockInCal.setTimeInMillis(dateTimeToMillis(scheduleStartString));

                                                        // A clock-in after the schedule start leaves a
                                                        // stretch of scheduled work that was missed.
                                                        // breakAdjustMillis holds the working time of that
                                                        // stretch, and the tick subtracts it from the
                                                        // running total. When getBreakEndAt returns a
                                                        // positive time for the clock-in, the stretch is
                                                        // measured up to that time instead of up to the
                                                        // clock-in. Example without a match: start 09:00:00
                                                        // and clock-in 10:15:00 give breakTimeLeft =
                                                        // 36,900,000 - 32,400,000 = 4,500,000.
                                                        if (secondClockInCal.getTimeInMillis() > scheduleStart.getTimeInMillis()) {
                                                            // A clock-in at or before the schedule start leaves
                                                            // clockedAfterStart false and no adjustment.
                                                            clockedAfterStart = true;
                                                            String timeNow = String.valueOf(DateFormat.format(WorkBreakCalculator.TIME_FORMAT, scheduleStart));

                                                            // getBreakEndAt gets the clock-in time; a positive
                                                            // result makes the missed stretch run to that time
                                                            // instead.
                                                            long matchBreakEndTime = todaySchedule.getBreakEndAt(lastClockInTime);
                                                            if (matchBreakEndTime > 0) {
                                                                long breakTimeLeft = timeToMillis(millisToTime(matchBreakEndTime)) - timeToMillis(timeNow);
                                                                breakAdjustMillis = todaySchedule.subtractBreakTime(millisToTime(matchBreakEndTime), breakTimeLeft);
                                                            } else {
                                                                long breakTimeLeft = timeToMillis(lastClockInTime) - timeToMillis(timeNow);
                                                                breakAdjustMillis = todaySchedule.subtractBreakTime(lastClockInTime, breakTimeLeft);
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    // Demo-reset path: the first record sets
                                                    // firstClockInCal and the second secondClockInCal.
                                                    JSONObject tempObject2 = UserTodayClockIn.getJSONObject(0);
                                                    JSONObject tempObject3 = UserTodayClockIn.getJSONObject(1);
                                                    String inDate = tempObject2.getString("ClockInDate");

                                                    if (inDate.equalsIgnoreCase(currentServerDate)) {
                                                        try {
                                                            // Both times are reformatted from "HH:mm" to
                                                            // "HH:mm:ss"; a parse failure leaves the previous
                                                            // values.
                                                            SimpleDateFormat minutesFormat = new SimpleDateFormat("HH:mm");
                                                            SimpleDateFormat secondsFormat = new SimpleDateFormat("HH:mm:ss");
                                                            firstClockInTime = secondsFormat.format(minutesFormat.parse(tempObject2.getString("ClockInTime")));
                                                            lastClockInTime = secondsFormat.format(minutesFormat.parse(tempObject3.getString("ClockInTime")));
                                                        } catch (ParseException e) {
                                                            e.getLocalizedMessage();
                                                        }

                                                        String firstClockIn = tempObject2.getString("ClockInDate") + " " + firstClockInTime;
                                                        String lastClockIn = tempObject3.getString("ClockInDate") + " " + lastClockInTime;

                                                        secondClockInCal.setTimeInMillis(dateTimeToMillis(lastClockIn));
                                                        firstClockInCal.setTimeInMillis(dateTimeToMillis(firstClockIn));

                                                        if (secondClockInCal.getTimeInMillis() > scheduleStart.getTimeInMillis()) {
                                                            clockedAfterStart = true;
                                                            String timeNow = String.valueOf(DateFormat.format(WorkBreakCalculator.TIME_FORMAT, scheduleStart));

                                                            long matchBreakEndTime = todaySchedule.getBreakEndAt(lastClockInTime);
                                                            if (matchBreakEndTime > 0) {
                                                                long breakTimeLeft = timeToMillis(millisToTime(matchBreakEndTime)) - timeToMillis(timeNow);
                                                                breakAdjustMillis = todaySchedule.subtractBreakTime(millisToTime(matchBreakEndTime), breakTimeLeft);
                                                            } else {
                                                                long breakTimeLeft = timeToMillis(lastClockInTime) - timeToMillis(timeNow);
                                                                breakAdjustMillis = todaySchedule.subtractBreakTime(lastClockInTime, breakTimeLeft);
                                                            }
                                                        }

                                                        // A first clock-in after the scheduled end freezes
                                                        // the tick's work and overtime at that clock-in.
                                                        if (firstClockInCal.getTimeInMillis() > scheduleEnd.getTimeInMillis()) {
                                                            clockOutPassed = true;
                                                        } else {
                                                            clockOutPassed = false;
                                                        }
                                                    }
                                                }
                                            } else if (UserTodayClockIn.length() == 1) {
                                                // A single record is used as the clock-in only when
                                                // its date is today's server date.
                                                JSONObject tempObject2 = UserTodayClockIn.getJSONObject(0);
                                                String inDate = tempObject2.getString("ClockInDate");

                                                if (inDate.equalsIgnoreCase(currentServerDate)) {
                                                    lastClockInTime = tempObject2.getString("ClockInTime") + ":00";

                                                    String scheduleStartString = tempObject2.getString("ClockInDate") + " " + lastClockInTime;
                                                    secondClockInCal.setTimeInMillis(dateTimeToMillis(scheduleStartString));

                                                    if (secondClockInCal.getTimeInMillis() > scheduleStart.getTimeInMillis()) {
                                                        clockedAfterStart = true;
                                                        String timeNow = String.valueOf(DateFormat.format(WorkBreakCalculator.TIME_FORMAT, scheduleStart));

                                                        long matchBreakEndTime = todaySchedule.getBreakEndAt(lastClockInTime);
                                                        if (matchBreakEndTime > 0) {
                                                            long breakTimeLeft = timeToMillis(millisToTime(matchBreakEndTime)) - timeToMillis(timeNow);
                                                            breakAdjustMillis = todaySchedule.subtractBreakTime(millisToTime(matchBreakEndTime), breakTimeLeft);
                                                        } else {
                                                            long breakTimeLeft = timeToMillis(lastClockInTime) - timeToMillis(timeNow);
                                                            breakAdjustMillis = todaySchedule.subtractBreakTime(lastClockInTime, breakTimeLeft);
                                                        }
                                                    }
                                                }
                                            }

                                            // Clock out calendar.
                                            if (!(todaySchedule.graceMinutes.equalsIgnoreCase("0") && ((todaySchedule.rangeStartText == null) || (todaySchedule.rangeEndText == null)))) {
                                                // workEndCal starts at the calculator's effective
                                                // start time; the block runs only when overtime has
                                                // a ceiling or an OT range.
                                                workEndCal.set(year, month - 1, day, todaySchedule.effectiveStartHour, todaySchedule.effectiveStartMinute, 0);
                                                long workEnd = ((workEndCal.getTimeInMillis() / 1000) * 1000);
                                                // Gap between workEnd and the schedule end pushed
                                                // later by the missed time.
                                                long clockOutTime = workEnd - (scheduleEnd.getTimeInMillis() / 1000 * 1000) - breakAdjustMillis;

                                                // When negative, workEnd minus the gap equals
                                                // scheduleEnd plus breakAdjustMillis. Example:
                                                // workEnd 17:00, scheduleEnd 18:00, 30 min missed
                                                // give -5,400,000, and workEndCal becomes 18:30.
                                                if (clockOutTime < 0) {
                                                    clockOutTime = workEnd - clockOutTime;
                                                    workEndCal.setTimeInMillis(clockOutTime);
                                                }

                                                // With no MaxOT, overtime ends at the OutOT time
                                                // "HH:mm" read from rangeEndText.
                                                if (todaySchedule.graceMinutes.equalsIgnoreCase("0")) {
                                                    String[] times = todaySchedule.rangeEndText.split(":");
                                                    int hour = Integer.parseInt(times[0]);
                                                    int minute = Integer.parseInt(times[1]);

                                                    otOutCal.set(year, month - 1, day, hour, minute, 0);
                                                } else {
                                                    long o = Long.parseLong(todaySchedule.graceMinutes);
                                                    o = o * 1000;

                                                    // Here rangeStart is read as milliseconds
                                                    // from midnight and MaxOT as seconds. Example: a
                                                    // work end of 18:00 is 64,800,000. MaxOT "7200" adds
                                                    // 7,200,000, giving 72,000,000, which millisToTime
                                                    // turns into "20:00:00" for otOutCal.
                                                    long otOutTime = todaySchedule.rangeStart + o;

                                                    if (otOutTime < 86399000) {
                                                        // Make sure time is not beyond 24 hours. So if clock out time exceeds, set it to 23:59:59.
                                                    } else {
                                                        otOutTime = 86399000;
                                                    }

                                                    // The capped time of day is turned into "HH:mm:ss"
                                                    // and split back into fields for otOutCal.
                                                    String time = millisToTime(otOutTime);
                                                    String[] times = time.split(":");
                                                    int hours = Integer.parseInt(times[0]);
                                                    int minutes = Integer.parseInt(times[1]);
                                                    int seconds = Integer.parseInt(times[2]);

                                                    otOutCal.set(year, month - 1, day, hours, minutes, seconds);
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.getLocalizedMessage();
                                }

                                // Profile and notification data use a separate parse, so they
                                // still update when the attendance part failed.
                                try {
                                    // Notification status and profile info.
                                    JSONObject reply = new JSONObject(response);
                                    // The unread flag is saved, then the activity's menu adapter
                                    // is refreshed so the menu reads it.
                                    boolean _notUnreadStatus = reply.getBoolean("NotUnreadStatus");

                                    final SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean("unreadstatus", _notUnreadStatus).apply();
                                    ((MainActivity) getActivity()).menuAdapter.notifyDataSetChanged();

                                    String ProfileInfo = reply.getString("ProfileInfo");
                                    JSONObject ProfileInfo_Object = new JSONObject(ProfileInfo);

                                    // Save company settings into Shared Preferences.
                                    String CompanySetting = ProfileInfo_Object.getString("CompanySetting");
                                    JSONObject CompanySetting_Object = new JSONObject(CompanySetting);

                                    // Photo upload and editing are always saved as "false"; only
                                    // the replace-photo setting comes from the reply.
                                    editor.putString("uploadphoto", "false");
                                    editor.putString("replacephoto", CompanySetting_Object.getString("isReplaceSystemPhoto"));

                                    editor.putString("isallowedit", "false");

                                    // Set image filenames
                                    String ImageSetting = ProfileInfo_Object.getString("ImageSetting");
                                    JSONObject ImageSetting_Object = new JSONObject(ImageSetting);

                                    // Image file names and photo paths are saved for other screens
                                    // and for the photo tap above.
                                    editor.putString("companyfilename", ImageSetting_Object.getString("CompanyImageFileName"));
                                    editor.putString("companyfilename_ori", ImageSetting_Object.getString("OriginalCompanyImageFileName"));
                                    editor.putString("personalfilename_ori", ImageSetting_Object.getString("OriginalPersonalImageFileName"));
                                    editor.putString("personalfilename", ImageSetting_Object.getString("PersonalImageFileName"));
                                    String UserPhotoString = ImageSetting_Object.getString("Photo");
                                    editor.putString("userphoto", UserPhotoString);

                                    // PhotoOri is optional and, when absent, any earlier saved
                                    // value is kept.
                                    if (ImageSetting_Object.has("PhotoOri"))
                                        editor.putString("userphotoOri", ImageSetting_Object.getString("PhotoOri"));

                                    editor.apply();

                                    // Load user photo.
                                    if (!UserPhotoString.isEmpty() && !UserPhotoString.equalsIgnoreCase("null")) {

                                        // A usable photo path makes the photo tappable; on Android
                                        // 6 and later the loader depends on storage permission.
                                        userPhotoView.setClickable(true);

                                        // Check for WRITE_EXTERNAL_STORAGE permission if run-time is supported.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                            int readStoragePermissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");

                                            // Without the storage permission the photo is
                                            // downloaded directly by PhotoLoadTask instead of
                                            // through ImageLoader2.
                                            if (readStoragePermissionCheck != 0) {
                                                // Permissions are not granted.
                                                new PhotoLoadTask().execute(UserPhotoString);
                                            } else {
                                                // User photo.
                                                ImageLoader2 userImageLoader = new ImageLoader2(appContext);
                                                userImageLoader.loadUserPhoto(UserPhotoString, userPhotoView, userPhotoProgress, prefs.getString("gender", ""));
                                            }
                                        } else {
                                            // User photo.
                                            ImageLoader2 userImageLoader = new ImageLoader2(appContext);
                                            userImageLoader.loadUserPhoto(UserPhotoString, userPhotoView, userPhotoProgress, prefs.getString("gender", ""));
                                        }
                                    } else {
                                        // No photo: the view is not tappable, the loader still
                                        // gets the missing path with the gender, and the progress
                                        // is hidden.
                                        userPhotoView.setClickable(false);
                                        ImageLoader2 imageLoader = new ImageLoader2(appContext);
                                        imageLoader.loadUserPhoto(UserPhotoString, userPhotoView, userPhotoProgress, prefs.getString("gender", ""));
                                        userPhotoProgress.setVisibility(View.GONE);
                                    }
                                    userPhotoView.invalidate();
                                } catch (JSONException e) {
                                    e.getLocalizedMessage();
                                }

                                // Read the company day types.
                                try {
                                    // Day-type names are saved in four preferences; any missing
                                    // key skips the remaining saves in this block.
                                    JSONObject jsonObject3 = new JSONObject(response);

                                    // Save company day types into shared preference.
                                    String CompanyDayType = jsonObject3.getString("CompanyDayType");
                                    JSONObject tempObject = new JSONObject(CompanyDayType);

                                    String workday = tempObject.getString("Workday");
                                    prefs.edit().putString("company_workday", workday).apply();

                                    String restday = tempObject.getString("Restday");
                                    prefs.edit().putString("company_restday", restday).apply();

                                    String holiday = tempObject.getString("Holiday");
                                    prefs.edit().putString("company_holiday", holiday).apply();

                                    String offday = tempObject.getString("Offday");
                                    prefs.edit().putString("company_offday", offday).apply();
                                } catch (JSONException e) {
                                    e.getLocalizedMessage();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(String error) {
                    // The retry dialog's positive choice calls loadDashboard again; the dashboard
                    // is shown meanwhile with the loader hidden.
                    showRetryDialog(error, "DashboardV2/GetDashboardDetails");

                    dashboardLayout.setVisibility(View.VISIBLE);
                    setLoading(false);
                }

                // A cancelled request restores the screen without a dialog, re-enabling the option
                // button only while an activity exists.
                @Override
                public void onCancel() {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).contentOptionButton.setClickable(true);
                    dashboardLayout.setVisibility(View.VISIBLE);
                    setLoading(false);
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Needs "yyyy-MM-dd HH:mm:ss" at fixed positions: characters 0-9 for the date and 11-18 for
     * the time; shorter text makes substring throw.
     */
    private long dateTimeToMillis(String dateTime) {
        String datePart = dateTime.substring(0, 10);
        String timePart = dateTime.substring(11, 19);
        String[] dateArray = datePart.split("-");
        int year = Integer.parseInt(dateArray[0].trim());
        int month = Integer.parseInt(dateArray[1].trim());
        int day = Integer.parseInt(dateArray[2].trim());
        String[] timeArray = timePart.split(":");
        int hour = Integer.parseInt(timeArray[0].trim());
        int minute = Integer.parseInt(timeArray[1].trim());
        int second = Integer.parseInt(timeArray[2].trim());

        Calendar mCal = Calendar.getInstance();
        // Calendar.set leaves the milliseconds of the current instant, so results are not whole
        // seconds, which is why callers truncate.
        mCal.set(year, month - 1, day, hour, minute, second);

        return mCal.getTimeInMillis();
    }

    /**
     * Needs "HH:mm:ss" with three parts: "10:15:00" gives (36,000 + 900) * 1000 = 36,900,000.
     */
    private long timeToMillis(String time) {
        String[] timeArray = time.split(":");
        long hour = Long.parseLong(timeArray[0]);
        long minute = Long.parseLong(timeArray[1]);
        long second = Long.parseLong(timeArray[2]);

        long timeMillis = hour * 3600 + minute * 60 + second;
        return timeMillis * 1000;
    }

    /**
     * Hours are not wrapped at 24, so 90,061,000 gives "25:01:01"; callers cap at 86,399,000 to
     * stay within the day.
     */
    private String millisToTime(long millis) {
        int seconds = (int) (millis / 1000) % 60;
        int minutes = (int) ((millis / (1000 * 60)) % 60);
        int hours = (int) ((millis / (1000 * 60 * 60)));

        return String.format("%1$02d", hours) + ":" + String.format("%1$02d", minutes) + ":" + String.format("%1$02d", seconds);
    }

    /**
     * Saves the current clocking fields under the same keys that updateClockInInfo and the merge
     * in loadDashboard read.
     */
    private void saveClockInPrefs() {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("clockindate", clockInDate);
        editor.putString("clockintime", clockInTime);
        editor.putString("clockinworkcode", clockInWorkCode);
        editor.putString("clockinaddress", clockInAddress);
        editor.putString("clockinremark", clockInRemark);
        editor.putString("clockintype", clockInType);
        editor.putString("clockinterminaldesc", clockInTerminalDesc);
        editor.putString("clockinchecktype", clockInCheckType);
        editor.putString("clockinadminUID", clockInAdminUid);
        editor.putString("clockincpname", checkpointName);
        editor.apply();
    }

    /**
     * Downloads the photo URL off the main thread, scales it to fit a 150 dp square and puts it in
     * the photo view; used only when storage permission is missing.
     */
    private class PhotoLoadTask extends AsyncTask<String, String, Bitmap> {
        Bitmap bitmapp;

        @Override
        protected Bitmap doInBackground(String... args) {
            try {
                // URL.getContent is cast to InputStream; any failure, including a cast failure,
                // falls through to the catch-all.
                InputStream photoStream = (InputStream) new URL(args[0]).getContent();
                try {
                    bitmapp = BitmapFactory.decodeStream(photoStream);
                } finally {
                    photoStream.close();
                }
                // A null decode makes scaleBitmap throw NoSuchElementException, which the catch
                // below absorbs.
                bitmapp = scaleBitmap(bitmapp);

                return bitmapp;
            } catch (Exception e) {
                e.getLocalizedMessage();
            }

            // Returns the field, which stays null when download or decode produced no bitmap.
            return bitmapp;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            // Progress is hidden even when no image arrives, leaving the previous photo in place.
            userPhotoProgress.setVisibility(View.GONE);
            if (image != null) {
                int originalWidth = image.getWidth();
                int originalHeight = image.getHeight();
                BitmapDrawable user_photo = new BitmapDrawable(image);
                userPhotoView.setImageDrawable(user_photo);

                // The view is sized to the scaled bitmap's pixel size, at most the 150 dp box.
                ViewGroup.LayoutParams params = userPhotoView.getLayoutParams();
                params.width = originalWidth;
                params.height = originalHeight;
                userPhotoView.setLayoutParams(params);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * show and hide are called besides the visibility change so the indicator's own animation
     * starts and stops.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading) {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
        } else {
            loadingIndicator.setVisibility(View.GONE);
            loadingIndicator.hide();
        }
    }

    /**
     * Positive retries the same dashboard request; negative restores the screen as after a
     * finished load, without any data.
     */
    private void showRetryDialog(String error, String location) {
        retryDialog.showChoiceDialog(titleTimeout, msgTimeout, new ClockingRemarkDialog.ChoiceListener() {
            @Override
            public void onPositive() {
                retryDialog.dismiss();
                loadDashboard();
            }

            @Override
            public void onNegative() {
                retryDialog.dismiss();
                MainActivity ma = (MainActivity) getActivity();
                ma.contentOptionButton.setClickable(true);
                setLoading(false);

                if (userPhotoProgress != null)
                    userPhotoProgress.setVisibility(View.GONE);

                dashboardLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Opens a category list: hides the option button, switches the menu icon to back, titles the
     * screen and shows the list in place of the dashboard.
     */
    private void showRecordList(int type, List<DashboardRecord> records) {
        ((MainActivity) getActivity()).contentOptionButton.setVisibility(View.GONE);
        ((MainActivity) getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_back);
        ((MainActivity) getActivity()).refreshFragment(false);
        leaveWorkingLayout.setVisibility(View.GONE);

        // Type codes map to titles: 7 on time, 1 late in, 2 early out, 3 extended break, 4 short
        // hours, 5 absent, 6 on leave, 8 overtime.
        if (type == 7) {
            if (gotDailyWeekly)
                ((MainActivity) getActivity()).contentTitleView.setText(onTimeLabel);
            else
                ((MainActivity) getActivity()).contentTitleView.setText(workHoursLabel);
        } else if (type == 1)
            ((MainActivity) getActivity()).contentTitleView.setText(lateInLabel);
        else if (type == 2)
            ((MainActivity) getActivity()).contentTitleView.setText(earlyOutLabel);
        else if (type == 3)
            ((MainActivity) getActivity()).contentTitleView.setText(extendedBreakLabel);
        else if (type == 4)
            ((MainActivity) getActivity()).contentTitleView.setText(shortHoursLabel);
        else if (type == 5)
            ((MainActivity) getActivity()).contentTitleView.setText(absentLabel);
        else if (type == 6)
            ((MainActivity) getActivity()).contentTitleView.setText(onLeaveLabel);
        else if (type == 8)
            ((MainActivity) getActivity()).contentTitleView.setText(languagePrefs.getString("overtime", appContext.getResources().getString(R.string.overtime)));

        // The same type code is passed to DashboardAdapter2 as its display mode.
        BaseAdapter adapter = new DashboardAdapter2(appContext, records, type);
        flexiListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        flexiListLayout.setVisibility(View.VISIBLE);
        dashboardLayout.setVisibility(View.GONE);
    }

    // Scale the bitmap to fit 150dp.
    private Bitmap scaleBitmap(Bitmap bitmap) throws NoSuchElementException {
        // The scale is the smaller of the two ratios so the whole photo fits the square. Example
        // at density 2: a 600x400 photo gives ratios 0.5 and 0.75, so 0.5 and a 300x200 result.
        try {
            int originalWidth = bitmap.getWidth();
            int originalHeight = bitmap.getHeight();
            int newWidth = dpToPx(150);
            int newHeight = dpToPx(150);

            float resizedRatioWidth = (float) newWidth / originalWidth;
            float resizedRatioHeight = (float) newHeight / originalHeight;

            float scalingFactor = resizedRatioWidth <= resizedRatioHeight ? resizedRatioWidth
                    : resizedRatioHeight;

            Matrix matrix = new Matrix();
            matrix.postScale(scalingFactor, scalingFactor);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, matrix, true);
        } catch (NullPointerException npe) {
            // A null bitmap is reported as NoSuchElementException instead of NullPointerException.
            throw new NoSuchElementException("Can't find bitmap on given view/drawable");
        }

        return bitmap;
    }

    // Convert dp to pixel.
    private int dpToPx(int dp) {
        // Math.round rounds half up: 150 dp at density 2.75 is 412.5 and gives 413 px.
        return Math.round(dp * getActivity().getApplicationContext().getResources().getDisplayMetrics().density);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

    }

    /**
     * Applies a debug time chosen in the time dialog to the current time or to one of the clock-in
     * calendars, using today's server date for the date part.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Reads today's date from the server preference, which needs at least 10 characters.
            String currentServerDateTime = prefs.getString("currentserverdatetime", "");
            currentServerDateTime = currentServerDateTime.substring(0, 10);

            String[] date = currentServerDateTime.split("-");
            int year = Integer.parseInt(date[0].trim());
            int month = Integer.parseInt(date[1].trim());
            int day = Integer.parseInt(date[2].trim());

            // Builds "yyyy-MM-dd HH:mm:00" for dateTimeToMillis from the picked hour and minute.
            String newDateTimeString = currentServerDateTime + " " + String.format("%1$02d", hourOfDay) + ":" + String.format("%1$02d", minute) + ":" + "00";

            if (!isFlexi && debugMode) {
                debugLayout.setVisibility(View.VISIBLE);
            }

            // Mode 0 only moves nowCalendar to the picked hour and minute; the 500 ms steps then
            // continue from there.
            if (cheatMode == 0) {
                // Change current time.
                nowCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                nowCalendar.set(Calendar.MINUTE, minute);
                timeNowText.setText(DateFormat.format(timeFormat, nowCalendar));
                timeNowText.invalidate();
            } else if (cheatMode == 1) {
                // Change first clock in time.
                lastClockInTime = String.format("%1$02d", hourOfDay) + ":" + String.format("%1$02d", minute) + ":" + "00";
                // Mode 1 sets lastClockInTime and secondClockInCal and shows the chosen date-time
                // in the absent label.
                secondClockInCal.setTimeInMillis(dateTimeToMillis(newDateTimeString));
                absentText.setText(newDateTimeString);
                absentText.invalidate();

                // A clock-in later than the current time pulls the current time forward to it.
                if (secondClockInCal.after(nowCalendar)) {
                    // Catch up the current time if it is behind.
                    nowCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    nowCalendar.set(Calendar.MINUTE, minute);
                    timeNowText.setText(DateFormat.format(timeFormat, nowCalendar));
                    timeNowText.invalidate();
                }

                // The missed-time adjustment is rebuilt as in loadDashboard: a clock-in after the
                // scheduled start sets clockedAfterStart and recomputes breakAdjustMillis, and an
                // earlier one clears both.
                if (!isFlexi) {
                    breakAdjustMillis = 0;

                    if (secondClockInCal.getTimeInMillis() > scheduleStart.getTimeInMillis()) {
                        clockedAfterStart = true;
                        String timeNow = String.valueOf(DateFormat.format(WorkBreakCalculator.TIME_FORMAT, scheduleStart));
                        long matchBreakEndTime = todaySchedule.getBreakEndAt(lastClockInTime);

                        if (matchBreakEndTime > 0) {
                            long breakTimeLeft = timeToMillis(millisToTime(matchBreakEndTime)) - timeToMillis(timeNow);
                            breakAdjustMillis = todaySchedule.subtractBreakTime(millisToTime(matchBreakEndTime), breakTimeLeft);
                        } else {
                            long breakTimeLeft = timeToMillis(lastClockInTime) - timeToMillis(timeNow);
                            breakAdjustMillis = todaySchedule.subtractBreakTime(lastClockInTime, breakTimeLeft);
                        }
                    } else {
                        clockedAfterStart = false;
                        breakAdjustMillis = 0;
                    }

                    // As in loadDashboard, the overtime end is left alone when there is no MaxOT
                    // and no complete OT range.
                    if (todaySchedule.graceMinutes.equalsIgnoreCase("0") && ((todaySchedule.rangeStartText == null) || (todaySchedule.rangeEndText == null)))
                        return;
                    else {
                        // Same workEndCal derivation as in loadDashboard: a negative gap moves it
                        // to scheduleEnd plus breakAdjustMillis.
                        workEndCal.set(year, month - 1, day, todaySchedule.effectiveStartHour, todaySchedule.effectiveStartMinute, 0);
                        long workEnd = ((workEndCal.getTimeInMillis() / 1000) * 1000);
                        long clockOutTime = workEnd - (scheduleEnd.getTimeInMillis() / 1000 * 1000) - breakAdjustMillis;

                        if (clockOutTime < 0) {
                            clockOutTime = workEnd - clockOutTime;
                            workEndCal.setTimeInMillis(clockOutTime);
                        } else {
                            clockOutTime = workEndCal.getTimeInMillis() / 1000 * 1000;
                        }

                        if (todaySchedule.graceMinutes.equalsIgnoreCase("0")) {
                            String[] times = todaySchedule.rangeEndText.split(":");
                            int hour = Integer.parseInt(times[0]);
                            int minute2 = Integer.parseInt(times[1]);

                            // With no MaxOT, overtime ends at the OutOT hour and minute.
                            otOutCal.set(year, month - 1, day, hour, minute2, 0);
                        } else {
                            long o = Long.parseLong(todaySchedule.graceMinutes);
                            o = o * 1000;

                            clockOutTime = clockOutTime + o;

                            if (clockOutTime < 86399000) {
                                // Make sure time is not beyond 24 hours. So if clock out time exceeds, set it to 23:59:59.
                            } else {
                                clockOutTime = 86399000;
                            }

                            otOutCal.setTimeInMillis(clockOutTime);
                        }
                    }
                }
            } else {
                // Change last clock in time.
                firstClockInTime = String.format("%1$02d", hourOfDay) + ":" + String.format("%1$02d", minute) + ":" + "00";
                // Mode 2 sets firstClockInTime and firstClockInCal and shows the chosen date-time
                // in the on-leave label.
                firstClockInCal.setTimeInMillis(dateTimeToMillis(newDateTimeString));
                onLeaveText.setText(newDateTimeString);
                onLeaveText.invalidate();

                // A chosen first clock-in after the scheduled end freezes work and overtime at it,
                // as in loadDashboard.
                if (firstClockInCal.getTimeInMillis() > scheduleEnd.getTimeInMillis()) {
                    clockOutPassed = true;
                } else {
                    clockOutPassed = false;
                }

                if (firstClockInCal.after(nowCalendar)) {
                    // Catch up the current time if it is behind.
                    nowCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    nowCalendar.set(Calendar.MINUTE, minute);
                    timeNowText.setText(DateFormat.format(timeFormat, nowCalendar));
                    timeNowText.invalidate();
                }
            }
        }
    };

    /**
     * Debug dialog: a 24-hour time picker starting at the server time, with the title depending on
     * cheatMode.
     */
    private void showTimeCheatDialog() {
        String serverTime = prefs.getString("currentserverdatetime", "");
        // The picker starts at characters 11-18 of the server date-time, which needs the full
        // "yyyy-MM-dd HH:mm:ss" form.
        String tString = serverTime.substring(11, 19);

        boolean is24View = true;

        String[] timeArray = tString.split(":");
        int hour = Integer.parseInt(timeArray[0].trim());
        int minute = Integer.parseInt(timeArray[1].trim());

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        final TimePicker picker = new TimePicker(getActivity());
        picker.setIs24HourView(is24View);
        picker.setHour(hour);
        picker.setMinute(minute);

        if (cheatMode == 0)
            builder.setTitle("Bingo! You found a cheat to change current time");
        else if (cheatMode == 1)
            builder.setTitle("Change first clock in time");
        else
            builder.setTitle("Change last clock in time");

        builder.setView(picker);
        builder.setPositiveButton("Magicccc Go!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (timeSetListener != null) {
                    // Confirming switches updateClockTime to advancing the shown time on its own
                    // instead of reading the server preference.
                    timeCheatActive = true;
                    timeSetListener.onTimeSet(picker, picker.getHour(), picker.getMinute());
                }
            }
        });

        builder.setNegativeButton("Cancel. I don't want play cheat!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling hides the debug panel and returns the clock to the server time on the
                // next tick.
                debugLayout.setVisibility(View.GONE);
                timeCheatActive = false;
            }
        });

        builder.show();
    }

    /**
     * Splits milliseconds into hours, minutes and seconds with no wrap at 24 hours; 5,430,000
     * gives "01:30", or "01:30:30" in debug mode.
     */
    private String formatDuration(long millis) {
        int seconds = (int) (millis / 1000) % 60;
        int minutes = (int) ((millis / (1000 * 60)) % 60);
        int hours = (int) ((millis / (1000 * 60 * 60)));

        String formattedTime = "";
        if (debugMode) {
            formattedTime = String.format("%1$02d", hours) + ":" + String.format("%1$02d", minutes) + ":" + String.format("%1$02d", seconds);
        } else {
            formattedTime = String.format("%1$02d", hours) + ":" + String.format("%1$02d", minutes);
        }

        return formattedTime;
    }
}
