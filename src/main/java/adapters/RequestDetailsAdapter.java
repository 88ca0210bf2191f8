/*
 * Fills the rows of a request-details list from DetailRecord objects, showing either an overtime
 * request (requestType "0") or an attendance edit request (requestType "1"). getView inflates an
 * English or Arabic row layout and caches its widgets in a ViewHolder. It then reloads the
 * language and format preferences into shared fields and fills the section that matches the
 * request type. For edit requests it rebuilds the leave and overtime lists from JSON, copies the
 * record, overlays the edited values from attendanceJson, and styles each field as changed,
 * highlighted or different from the original. Normal attendance rows then go through
 * markOvernightTimes, which reads back the punch texts just written to mark times past midnight;
 * job-cost rows get a nested list sized by fitListHeight.
 */
package adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.FileDownloader;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.object.AttendanceDetail;
import com.pelvedor.timetecandroid.object.DetailRecord;
import com.pelvedor.timetecandroid.object.JobCostEntry;
import com.pelvedor.timetecandroid.util.GlobalFlags;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BaseAdapter over the items list: getCount, getItem and getItemId index straight into it, and the
 * position doubles as the row id. There are two constructors. The five-argument one sets
 * isSchedule and screenId but no JSON arrays. The seven-argument one sets the four JSON arrays but
 * leaves isSchedule false and screenId 0. Edit-attendance rows read those arrays, so they need the
 * seven-argument form.
 */
public class RequestDetailsAdapter extends BaseAdapter {

    /**
     * Used for inflation, preferences, string and colour resources, system services and the
     * TextViews built for leave lines; set once by either constructor.
     */
    private final Context context;
    /**
     * Selects the Arabic row layout and flips a few text details: the shift name comes before its
     * label, and leave lines are right-aligned.
     */
    private boolean isArabic;
    /**
     * Only changes the wording of the date/shift heading on overtime rows. Only the five-argument
     * constructor sets it.
     */
    private boolean isSchedule = false;

    /**
     * Backing list of the adapter. setItems replaces its contents rather than the reference, so
     * later changes to the caller's list do not reach the adapter.
     */
    private List<DetailRecord> items = new ArrayList<DetailRecord>();

    /**
     * Field-level edits of the attendance record. Each object carries Field_Table, Field_Name and
     * Field_Value, plus Field_Desc for the schedule number. getView overlays them on a copy of the
     * row's record and also passes the whole array to the nested job-cost adapter.
     */
    private JSONArray attendanceJson;
    /**
     * Job-cost rows for the flexi job-cost layout. When its text form is "[]", getView shows one
     * blank placeholder entry instead.
     */
    private JSONArray jobCostJson;
    /**
     * Source array for buildLeaveItems; each entry is read with the keys LeaveType, start_time,
     * end_time and total_leave_hour.
     */
    private JSONArray leaveJson;
    /**
     * Source array for buildOvertimeItems, read with the same four keys as a leave entry.
     */
    private JSONArray overtimeJson;

    /**
     * Rebuilt for every edit-attendance row. Its size decides the vertical alignment of the leave
     * title. With leave applications enabled, its remarks fill the leave type column and its first
     * entry supplies the leave hour.
     */
    private ArrayList<AttendanceDetail> leaveItems;
    /**
     * Rebuilt for every edit-attendance row. Only its first entry is read, for the original leave
     * type and hour shown in parentheses when leave applications are enabled.
     */
    private ArrayList<AttendanceDetail> overtimeItems;
    /**
     * One list shared by all rows. It is cleared before each job-cost row is filled, then handed
     * to that row's nested adapter.
     */
    private List<JobCostEntry> jobCostItems = new ArrayList<JobCostEntry>();
    /**
     * Created anew in every getView call. The two build methods call formatTime on it, so they can
     * only run after getView has set it.
     */
    private LocalizedDateFormatter dateTimeHelper;

    /**
     * Set true when attendanceJson carries a LeaveType field. It is reset before each edit row's
     * JSON loop, then decides which leave widget is filled and whether leave type counts as
     * edited.
     */
    private boolean hasLeaveType = false;
    /**
     * Same role as hasLeaveType, for a LeaveHour field.
     */
    private boolean hasLeaveHour = false;
    /**
     * Chooses the folder for attachment downloads: 19 selects /MyRequest/ and any other value
     * /RequestApproval/. The seven-argument constructor leaves it 0.
     */
    private int screenId;

    /**
     * Reloaded at the start of every getView call. It supplies "time" ("true" means 24-hour
     * display), "date" (the pattern choice) and the company day-type names used to pick the
     * day-type icon.
     */
    private SharedPreferences prefs;
    /**
     * Stores localized label overrides. Each read passes the bundled string resource or a fixed
     * text as the fallback for a missing key.
     */
    private SharedPreferences languagePrefs;
    /**
     * Localized not-available text. Empty time-in and time-out values show it, and
     * markOvernightTimes compares against it to tell an empty in/out from a real punch.
     */
    private String naText;
    /**
     * Localized word joined with the shift name on overtime rows: before the name normally, after
     * it in Arabic.
     */
    private String shiftLabel;

    /**
     * Localized AM and PM markers. The build methods append them in place of the AM or PM marker
     * that formatTime returns.
     */
    private String amText;
    private String pmText;

    /**
     * Holds the widgets of one inflated row and is stored as the row's tag, so a recycled
     * convertView is refilled without repeating the findViewById lookups. Its fields are grouped
     * by section: overtime request, shift totals, edited punches, their originals in parentheses,
     * next-day date labels, and the layouts toggled per record.
     */
    public class ViewHolder {

        /* Overtime Request details */
        private LinearLayout overtimeRequestLayout;
        private TextView overtimeTypeTitle;       // Request Type - OT
        private TextView dateFrom;                // Overtime Date From
        private TextView timeFrom;                // Overtime Time From
        private TextView dateTo;                  // Overtime Date To
        private TextView timeTo;                  // Overtime Time To
        private TextView overtimeTypeValue;       // Request Type value
        private TextView reason;                  // Remark for the Overtime Request
        private LinearLayout attachmentLayout;    // Attachment for OT

        /* Shift Summary (Attendance) details */
        private TextView workHoursTitle;
        private TextView shortHoursTitle;
        private TextView overtimeTitle;
        private TextView diffOtTitle;
        private TextView otRequestDetailsTitle;       // Request Detail
        private TextView attendanceDateShiftTitle;    // Attendance Date / Shift OR Schedule
        private TextView attendanceDate;              // Attendance date
        private TextView attendanceShift;             // Attendance Shift
        private TextView otRemarkTitle;               // Remark
        private TextView otDuration;
        private TextView leaveTypeValue;              // Leave Type value (single)
        private TextView leaveHourTitle;              // Leave hour

        /**
         * Edited totals. Their text is the stored hour value with "." turned into ":", or 00:00
         * when empty.
         */
        private TextView workHoursValue;
        private TextView shortHoursValue;
        private TextView overtimeValue;
        private TextView diffOtValue;

        private TextView leaveTypeTitle;
        private LinearLayout leaveTypeValueLayout;    // Leave Type values (added programmatically)
        private TextView leaveHourValue;

        /**
         * Empty time in and time out show naText here, while empty break and OT punches show an
         * empty string. markOvernightTimes depends on this difference.
         */
        private TextView timeIn;
        private TextView timeOut;

        /**
         * Break titles fall back to fixed English labels when the record gives an empty title.
         */
        private TextView break1Title;
        private TextView break1Out;
        private TextView break1In;

        private TextView break2Title;
        private TextView break2Out;
        private TextView break2In;

        private TextView break3Title;
        private TextView break3Out;
        private TextView break3In;

        private TextView break4Title;
        private TextView break4Out;
        private TextView break4In;

        private TextView break5Title;
        private TextView break5Out;
        private TextView break5In;

        private TextView otTitle;
        private TextView inOt;
        private TextView outOt;

        /* Edit Attendance Request details */
        private LinearLayout editAttendanceLayout;
        private TextView editAttendanceReason;    // Remark for the Attendance Request

        /* Original attendance values */
        private TextView workHoursOri;
        private TextView shortHoursOri;
        private TextView overtimeOri;
        private TextView diffOtOri;
        private TextView timeInOri;
        private TextView timeOutOri;

        private TextView break1InOri;
        private TextView break1OutOri;
        private TextView break2InOri;
        private TextView break2OutOri;
        private TextView break3InOri;
        private TextView break3OutOri;
        private TextView break4InOri;
        private TextView break4OutOri;
        private TextView break5InOri;
        private TextView break5OutOri;

        private TextView inOtOri;
        private TextView outOtOri;
        private TextView leaveTypeOri;
        private TextView leaveHourOri;
        private TextView workCodeOri;

        /* Overnight dates */
        private TextView timeInDate;
        private TextView timeOutDate;

        private TextView break1InDate;
        private TextView break1OutDate;

        private TextView break2InDate;
        private TextView break2OutDate;

        private TextView break3InDate;
        private TextView break3OutDate;

        private TextView break4InDate;
        private TextView break4OutDate;

        private TextView break5InDate;
        private TextView break5OutDate;

        private TextView inOtDate;
        private TextView outOtDate;

        /**
         * Holds the total columns. Its weight sum is set to 3 or 4 depending on whether
         * diffOtLayout is shown.
         */
        private LinearLayout shiftHourLayout;
        private LinearLayout workHoursLayout;
        private LinearLayout shortHoursLayout;
        private LinearLayout overtimeLayout;
        private LinearLayout diffOtLayout;
        private LinearLayout break1DetailsLayout;
        private LinearLayout break2DetailsLayout;
        private LinearLayout break3DetailsLayout;
        private LinearLayout break4DetailsLayout;
        private LinearLayout break5DetailsLayout;
        private LinearLayout otLayout;

        /**
         * Shown when at least one of the five break rows is shown.
         */
        private LinearLayout dailyWeeklyDataLayout;    // Daily / Weekly data

        /**
         * These two layouts are exclusive: a record with isJobCost shows flexiJobCostLayout,
         * otherwise normalAttendanceLayout is shown.
         */
        private LinearLayout normalAttendanceLayout;
        private LinearLayout flexiJobCostLayout;
        private LinearLayout jobCostDiffOtLayout;
        /**
         * Nested list of job-cost entries. fitListHeight gives it an explicit height after its
         * adapter is set.
         */
        private ListView jobCostList;

        private ImageView messageIcon;
        private TextView schedule;        // Schedule for the Schedule Request
        private TextView scheduleOri;     // Original Schedule
        private TextView shift;
        private TextView workCode;        // Workcode for the Attendance Request
        private TextView dayType;         // DayType for the Attendance Request
        private TextView dayTypeOri;      // Original Daytype
        private TextView date;            // Attendance date
        private LinearLayout dateToLayout;       // to show/hide Date To of overtime
        private LinearLayout leaveTitleLayout;   // leave title alignment when multiple leave types

        private LinearLayout outOfAreaLayout;
        private ImageView mapImage;

        private ImageView attachmentImage;    // Attachment for local OT
        private ImageView dayTypeIcon;        // icon for the day type
    }

    /**
     * For screens whose rows are overtime requests. The JSON arrays stay null here, and rows of
     * requestType "1" read them, so this form suits lists of requestType "0" rows.
     */
    public RequestDetailsAdapter(Context context, List<DetailRecord> items, boolean isArabic, boolean isSchedule, int screenId) {
        this.context = context;
        this.isArabic = isArabic;
        this.isSchedule = isSchedule;
        this.screenId = screenId;
        // Copies the records into the existing backing list.
        setItems(items);
    }

    /*
     * Shows the next day's date beside every punch that is not later than the first punch
     */
    private void markOvernightTimes(final ViewHolder holder, DetailRecord rec) {

        // Breaks and OT punches are tested against an empty string and Out against naText,
        // matching the two forms getView writes for empty values.
        String timeSetting = "";
        if (holder.timeIn.getText().toString().equalsIgnoreCase(naText)) {
            if (!holder.break1Out.getText().toString().equalsIgnoreCase("")) {
                timeSetting = holder.break1Out.getText().toString();
            } else if (!holder.break1In.getText().toString().equalsIgnoreCase("")) {
                timeSetting = holder.break1In.getText().toString();
            } else if (!holder.break2Out.getText().toString().equalsIgnoreCase("")) {
                timeSetting = holder.break2Out.getText().toString();
            } else if (!holder.break2In.getText().toString().equalsIgnoreCase("")) {
                timeSetting = holder.break2In.getText().toString();
            } else if (!holder.break3Out.getText().toString().equalsIgnoreCase("")) {
                timeSetting = holder.break3Out.getText().toString();
            } else if (!holder.break3In.getText().toString().equalsIgnoreCase("")) {
                timeSetting = holder.break3In.getText().toString();
            } else if (!holder.break4Out.getText().toString().equalsIgnoreCase("")) {
                timeSetting = holder.break4Out.getText().toString();
            } else if (!holder.break4In.getText().toString().equalsIgnoreCase("")) {
                timeSetting = holder.break4In.getText().toString();
            } else if (!holder.break5Out.getText().toString().equalsIgnoreCase("")) {
                timeSetting = holder.break5Out.getText().toString();
            } else if (!holder.break5In.getText().toString().equalsIgnoreCase("")) {
                timeSetting = holder.break5In.getText().toString();
            } else if (!holder.timeOut.getText().toString().equalsIgnoreCase(naText)) {
                timeSetting = holder.timeOut.getText().toString();
            } else if (!holder.inOt.getText().toString().equalsIgnoreCase("")) {
                timeSetting = holder.inOt.getText().toString();
            } else if (!holder.outOt.getText().toString().equalsIgnoreCase("")) {
                timeSetting = holder.outOt.getText().toString();
            }
        } else {
            timeSetting = holder.timeIn.getText().toString();
        }

        // No punch at all, so there is nothing to mark; the date labels stay hidden as getView
        // left them.
        if (timeSetting.equals("")) {
            return;
        }

        int outLastHour = 0;
        int outLastMinute = 0;
        // Reads the same "time" preference that getView used, so the text being parsed matches the
        // pattern it was written in: "HH:mm" when true, "hh:mm a" otherwise.
        boolean is24Hour = prefs.getString("time", "").equals("true");
        // Parser for 12-hour text, reused for the reference and for every punch compared below.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a");

        if (is24Hour) {
            // user uses 24 hour format
            String[] arrOfStr = timeSetting.split(":");
            // Example: "22:05" splits into hour 22 and minute 5.
            outLastHour = Integer.parseInt(arrOfStr[0].trim());
            outLastMinute = Integer.parseInt(arrOfStr[1].trim());
        } else {
            // user uses AM / PM format
            // Convert to 24 hour format first
            try {
                // Example: "10:05 PM" parses and is reformatted to "22:05:00", so the split gives
                // 22 and 5. If parsing fails, the text is split as it stands.
                Date date = simpleDateFormat.parse(timeSetting);
                timeSetting = new SimpleDateFormat("HH:mm:ss").format(date);
            } catch (ParseException e) {
                e.getMessage();
            }
            String[] arrOfStr = timeSetting.split(":");
            outLastHour = Integer.parseInt(arrOfStr[0].trim());
            outLastMinute = Integer.parseInt(arrOfStr[1].trim());
        }

        try {
            /* Get AttendanceDate */
            String attendanceDate = rec.workDate;
            // workDate is expected as yyyy-MM-dd. A failure here jumps to the outer catch before
            // any date label is written.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
            Date dateTemp = dateFormatter.parse(attendanceDate);

            String dateFormat;
            // The "date" preference picks the shown pattern: "0" gives MM/dd/yyyy, "1" gives
            // dd/MM/yyyy and anything else yyyy/MM/dd.
            String date_format = prefs.getString("date", "0");
            if (date_format.equalsIgnoreCase("0")) {
                dateFormat = "MM/dd/yyyy";
            } else if (date_format.equalsIgnoreCase("1")) {
                dateFormat = "dd/MM/yyyy";
            } else {
                dateFormat = "yyyy/MM/dd";
            }
            // The work date is formatted in the user's pattern and parsed back into the calendar,
            // so the next-day text below uses that same pattern.
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            String ttime = sdf.format(dateTemp);

            /* Get next day's date */
            Calendar c = Calendar.getInstance();
            try {
                c.setTime(sdf.parse(ttime));
            } catch (ParseException e) {
                e.getMessage();
            }
            // Calendar.add rolls over month and year ends, so the last day of a month becomes the
            // first day of the next.
            c.add(Calendar.DATE, 1);
            String newDate = sdf.format(c.getTime());

            /* Out1 */
            if (!holder.break1Out.getText().toString().equalsIgnoreCase("")
                    && !holder.timeIn.getText().toString().equalsIgnoreCase(naText)) {
                // Out1 is checked only when time in is a real punch; otherwise Out1 would be the
                // reference itself. Example with time in 22:00: Out1 at 01:30 is before it, so its
                // label shows the next day; Out1 at 23:10 is later, so the label is hidden.
                int time1Hour = 0;
                int time1Minute = 0;
                timeSetting = holder.break1Out.getText().toString();

                if (is24Hour) {
                    String[] arrOfStr = timeSetting.split(":");
                    time1Hour = Integer.parseInt(arrOfStr[0].trim());
                    time1Minute = Integer.parseInt(arrOfStr[1].trim());
                } else {
                    try {
                        Date date = simpleDateFormat.parse(timeSetting);
                        timeSetting = new SimpleDateFormat("HH:mm:ss").format(date);
                    } catch (ParseException e) {
                        e.getMessage();
                    }
                    String[] arrOfStr = timeSetting.split(":");
                    time1Hour = Integer.parseInt(arrOfStr[0].trim());
                    time1Minute = Integer.parseInt(arrOfStr[1].trim());
                }

                // At-or-before counts: a punch in the same minute as the reference also gets the
                // next day.
                if (time1Hour < outLastHour || (time1Hour == outLastHour && time1Minute <= outLastMinute)) {
                    holder.break1OutDate.setText(newDate);
                    holder.break1OutDate.setVisibility(View.VISIBLE);
                } else {
                    // The hidden label keeps the raw yyyy-MM-dd work date rather than the
                    // formatted one.
                    holder.break1OutDate.setText(rec.workDate);
                    holder.break1OutDate.setVisibility(View.GONE);
                }
            }

            /* In1 */
            if (!holder.break1In.getText().toString().equalsIgnoreCase("")
                    && (!holder.timeIn.getText().toString().equalsIgnoreCase(naText)
                    || !holder.break1Out.getText().toString().equalsIgnoreCase(""))) {
                // In1 is compared when time in or Out1 exists. With time in empty and Out1 set,
                // Out1 is the reference and In1 is measured against it. Example: Out1 23:50 and
                // In1 00:20 shows In1 on the next day.
                int time1Hour = 0;
                int time1Minute = 0;
                timeSetting = holder.break1In.getText().toString();

                if (is24Hour) {
                    String[] arrOfStr = timeSetting.split(":");
                    time1Hour = Integer.parseInt(arrOfStr[0].trim());
                    time1Minute = Integer.parseInt(arrOfStr[1].trim());
                } else {
                    try {
                        Date date = simpleDateFormat.parse(timeSetting);
                        timeSetting = new SimpleDateFormat("HH:mm:ss").format(date);
                    } catch (ParseException e) {
                        e.getMessage();
                    }
                    String[] arrOfStr = timeSetting.split(":");
                    time1Hour = Integer.parseInt(arrOfStr[0].trim());
                    time1Minute = Integer.parseInt(arrOfStr[1].trim());
                }

                // Same at-or-before rule as Out1, against the same reference values.
                if (time1Hour < outLastHour || (time1Hour == outLastHour && time1Minute <= outLastMinute)) {
                    holder.break1InDate.setText(newDate);
                    holder.break1InDate.setVisibility(View.VISIBLE);
                } else {
                    holder.break1InDate.setText(rec.workDate);
                    holder.break1InDate.setVisibility(View.GONE);
                }
            }

            /* Out2 */
            if (!holder.break2Out.getText().toString().equalsIgnoreCase("")
                    && (!holder.timeIn.getText().toString().equalsIgnoreCase(naText)
                    || !holder.break1Out.getText().toString().equalsIgnoreCase("")
                    || !holder.break1In.getText().toString().equalsIgnoreCase(""))) {
                // The guard grows with each punch: a punch is compared only if some punch earlier
                // in the order exists. This keeps whichever punch became the reference from being
                // compared with itself.
                int time1Hour = 0;
                int time1Minute = 0;
                timeSetting = holder.break2Out.getText().toString();

                if (is24Hour) {
                    String[] arrOfStr = timeSetting.split(":");
                    time1Hour = Integer.parseInt(arrOfStr[0].trim());
                    time1Minute = Integer.parseInt(arrOfStr[1].trim());
                } else {
                    try {
                        Date date = simpleDateFormat.parse(timeSetting);
                        timeSetting = new SimpleDateFormat("HH:mm:ss").format(date);
                    } catch (ParseException e) {
                        e.getMessage();
                    }
                    String[] arrOfStr = timeSetting.split(":");
                    time1Hour = Integer.parseInt(arrOfStr[0].trim());
                    time1Minute = Integer.parseInt(arrOfStr[1].trim());
                }

                if (time1Hour < outLastHour || (time1Hour == outLastHour && time1Minute <= outLastMinute)) {
                    holder.break2OutDate.setText(newDate);
                    holder.break2OutDate.setVisibility(View.VISIBLE);
                } else {
                    holder.break2OutDate.setText(rec.workDate);
                    holder.break2OutDate.setVisibility(View.GONE);
                }
            }

            /* In2 */
            if (!holder.break2In.getText().toString().equalsIgnoreCase("")
                    && (!holder.timeIn.getText().toString().equalsIgnoreCase(naText)
                    || !holder.break1Out.getText().toString().equalsIgnoreCase("")
                    || !holder.break1In.getText().toString().equalsIgnoreCase("")
                    || !holder.break2Out.getText().toString().equalsIgnoreCase(""))) {
                // In2 joins the check once any of time in, Out1, In1 or Out2 exists.
                int time1Hour = 0;
                int time1Minute = 0;
                timeSetting = holder.break2In.getText().toString();

                if (is24Hour) {
                    String[] arrOfStr = timeSetting.split(":");
                    time1Hour = Integer.parseInt(arrOfStr[0].trim());
                    time1Minute = Integer.parseInt(arrOfStr[1].trim());
                } else {
                    try {
                        Date date = simpleDateFormat.parse(timeSetting);
                        timeSetting = new SimpleDateFormat("HH:mm:ss").format(date);
                    } catch (ParseException e) {
                        e.getMessage();
                    }
                    String[] arrOfStr = timeSetting.split(":");
                    time1Hour = Integer.parseInt(arrOfStr[0].trim());
                    time1Minute = Integer.parseInt(arrOfStr[1].trim());
                }

                if (time1Hour < outLastHour || (time1Hour == outLastHour && time1Minute <= outLastMinute)) {
                    holder.break2InDate.setText(newDate);
                    holder.break2InDate.setVisibility(View.VISIBLE);
                } else {
                    holder.break2InDate.setText(rec.workDate);
                    holder.break2InDate.setVisibility(View.GONE);
                }
            }

            /* Out3 */
            if (!holder.break3Out.getText().toString().equalsIgnoreCase("")
                    && (!holder.timeIn.getText().toString().equalsIgnoreCase(naText)
                    || !holder.break1Out.getText().toString().equalsIgnoreCase("")
                    || !holder.break1In.getText().toString().equalsIgnoreCase("")
                    || !holder.break2Out.getText().toString().equalsIgnoreCase("")
                    || !holder.break2In.getText().toString().equalsIgnoreCase(""))) {
                // Out3 follows the same rule, with the first two break pairs as possible earlier
                // punches.
                int time1Hour = 0;
                int time1Minute = 0;
                timeSetting = holder.break3Out.getText().toString();

                if (is24Hour) {
                    String[] arrOfStr = timeSetting.split(":");
                    time1Hour = Integer.parseInt(arrOfStr[0].trim());
                    time1Minute = Integer.parseInt(arrOfStr[1].trim());
                } else {
                    try {
                        Date date = simpleDateFormat.parse(timeSetting);
                        timeSetting = new SimpleDateFormat("HH:mm:ss").format(date);
                    } catch (ParseException e) {
                        e.getMessage();
                    }
                    String[] arrOfStr = timeSetting.split(":");
                    time1Hour = Integer.parseInt(arrOfStr[0].trim());
                    time1Minute = Integer.parseInt(arrOfStr[1].trim());
                }

                if (time1Hour < outLastHour || (time1Hour == outLastHour && time1Minute <= outLastMinute)) {
                    holder.break3OutDate.setText(newDate);
                    holder.break3OutDate.setVisibility(View.VISIBLE);
                } else {
                    holder.break3OutDate.setText(rec.workDate);
                    holder.break3OutDate.setVisibility(View.GONE);
                }
            }

            /* In3 */
            if (!holder.break3In.getText().toString().equalsIgnoreCase("")
                    && (!holder.timeIn.getText().toString().equalsIgnoreCase(naText)
                    || !holder.break1Out.getText().toString().equalsIgnoreCase("")
                    || !holder.break1In.getText().toString().equalsIgnoreCase("")
                    || !holder.break2Out.getText().toString().equalsIgnoreCase("")
                    || !holder.break2In.getText().toString().equalsIgnoreCase("")
                    || !holder.break3Out.getText().toString().equalsIgnoreCase(""))) {
                // In3 adds Out3 to the earlier punches that allow the comparison.
                int time1Hour = 0;
                int time1Minute = 0;
                timeSetting = holder.break3In.getText().toString();

                if (is24Hour) {
                    String[] arrOfStr = timeSetting.split(":");
                    time1Hour = Integer.parseInt(arrOfStr[0].trim());
                    time1Minute = Integer.parseInt(arrOfStr[1].trim());
                } else {
                    try {
                        Date date = simpleDateFormat.parse(timeSetting);
                        timeSetting = new SimpleDateFormat("HH:mm:ss").format(date);
                    } catch (ParseException e) {
                        e.getMessage();
                    }
                    String[] arrOfStr = timeSetting.split(":");
                    time1Hour = Integer.parseInt(arrOfStr[0].trim());
                    time1Minute = Integer.parseInt(arrOfStr[1].trim());
                }

                if (time1Hour < outLastHour || (time1Hour == outLastHour && time1Minute <= outLastMinute)) {
                    holder.break3InDate.setText(newDate);
                    holder.break3InDate.setVisibility(View.VISIBLE);
                } else {
                    holder.break3InDate.setText(rec.workDate);
                    holder.break3InDate.setVisibility(View.GONE);
                }
            }

            /* Out4 */
            if (!holder.break4Out.getText().toString().equalsIgnoreCase("")
                    && (!holder.timeIn.getText().toString().equalsIgnoreCase(naText)
                    || !holder.break1Out.getText().toString().equalsIgnoreCase("")
                    || !holder.break1In.getText().toString().equalsIgnoreCase("")
                    || !holder.break2Out.getText().toString().equalsIgnoreCase("")
                    || !holder.break2In.getText().toString().equalsIgnoreCase("")
                    || !holder.break3Out.getText().toString().equalsIgnoreCase("")
                    || !holder.break3In.getText().toString().equalsIgnoreCase(""))) {
                // Out4: any of time in and the first three break pairs enables the comparison.
                int time1Hour = 0;
                int time1Minute = 0;
                timeSetting = holder.break4Out.getText().toString();

                if (is24Hour) {
                    String[] arrOfStr = timeSetting.split(":");
                    time1Hour = Integer.parseInt(arrOfStr[0].trim());
                    time1Minute = Integer.parseInt(arrOfStr[1].trim());
                } else {
                    try {
                        Date date = simpleDateFormat.parse(timeSetting);
                        timeSetting = new SimpleDateFormat("HH:mm:ss").format(date);
                    } catch (ParseException e) {
                        e.getMessage();
                    }
                    String[] arrOfStr = timeSetting.split(":");
                    time1Hour = Integer.parseInt(arrOfStr[0].trim());
                    time1Minute = Integer.parseInt(arrOfStr[1].trim());
                }

                if (time1Hour < outLastHour || (time1Hour == outLastHour && time1Minute <= outLastMinute)) {
                    holder.break4OutDate.setText(newDate);
                    holder.break4OutDate.setVisibility(View.VISIBLE);
                } else {
                    holder.break4OutDate.setText(rec.workDate);
                    holder.break4OutDate.setVisibility(View.GONE);
                }
            }

            /* In4 */
            if (!holder.break4In.getText().toString().equalsIgnoreCase("")
                    && (!holder.timeIn.getText().toString().equalsIgnoreCase(naText)
                    || !holder.break1Out.getText().toString().equalsIgnoreCase("")
                    || !holder.break1In.getText().toString().equalsIgnoreCase("")
                    || !holder.break2Out.getText().toString().equalsIgnoreCase("")
                    || !holder.break2In.getText().toString().equalsIgnoreCase("")
                    || !holder.break3Out.getText().toString().equalsIgnoreCase("")
                    || !holder.break3In.getText().toString().equalsIgnoreCase("")
                    || !holder.break4Out.getText().toString().equalsIgnoreCase(""))) {
                // In4: Out4 also counts as an earlier punch here.
                int time1Hour = 0;
                int time1Minute = 0;
                timeSetting = holder.break4In.getText().toString();

                if (is24Hour) {
                    String[] arrOfStr = timeSetting.split(":");
                    time1Hour = Integer.parseInt(arrOfStr[0].trim());
                    time1Minute = Integer.parseInt(arrOfStr[1].trim());
                } else {
                    try {
                        Date date = simpleDateFormat.parse(timeSetting);
                        timeSetting = new SimpleDateFormat("HH:mm:ss").format(date);
                    } catch (ParseException e) {
                        e.getMessage();
                    }
                    String[] arrOfStr = timeSetting.split(":");
                    time1Hour = Integer.parseInt(arrOfStr[0].trim());
                    time1Minute = Integer.parseInt(arrOfStr[1].trim());
                }

                if (time1Hour < outLastHour || (time1Hour == outLastHour && time1Minute <= outLastMinute)) {
                    holder.break4InDate.setText(newDate);
                    holder.break4InDate.setVisibility(View.VISIBLE);
                } else {
                    holder.break4InDate.setText(rec.workDate);
                    holder.break4InDate.setVisibility(View.GONE);
                }
            }

            /* Out5 */
            if (!holder.break5Out.getText().toString().equalsIgnoreCase("")
                    && (!holder.timeIn.getText().toString().equalsIgnoreCase(naText)
                    || !holder.break1Out.getText().toString().equalsIgnoreCase("")
                    || !holder.break1In.getText().toString().equalsIgnoreCase("")
                    || !holder.break2Out.getText().toString().equalsIgnoreCase("")
                    || !holder.break2In.getText().toString().equalsIgnoreCase("")
                    || !holder.break3Out.getText().toString().equalsIgnoreCase("")
                    || !holder.break3In.getText().toString().equalsIgnoreCase("")
                    || !holder.break4Out.getText().toString().equalsIgnoreCase("")
                    || !holder.break4In.getText().toString().equalsIgnoreCase(""))) {
                // Out5: any earlier break punch or time in enables the comparison.
                int time1Hour = 0;
                int time1Minute = 0;
                timeSetting = holder.break5Out.getText().toString();

                if (is24Hour) {
                    String[] arrOfStr = timeSetting.split(":");
                    time1Hour = Integer.parseInt(arrOfStr[0].trim());
                    time1Minute = Integer.parseInt(arrOfStr[1].trim());
                } else {
                    try {
                        Date date = simpleDateFormat.parse(timeSetting);
                        timeSetting = new SimpleDateFormat("HH:mm:ss").format(date);
                    } catch (ParseException e) {
                        e.getMessage();
                    }
                    String[] arrOfStr = timeSetting.split(":");
                    time1Hour = Integer.parseInt(arrOfStr[0].trim());
                    time1Minute = Integer.parseInt(arrOfStr[1].trim());
                }

                if (time1Hour < outLastHour || (time1Hour == outLastHour && time1Minute <= outLastMinute)) {
                    holder.break5OutDate.setText(newDate);
                    holder.break5OutDate.setVisibility(View.VISIBLE);
                } else {
                    holder.break5OutDate.setText(rec.workDate);
                    holder.break5OutDate.setVisibility(View.GONE);
                }
            }

            /* In5 */
            if (!holder.break5In.getText().toString().equalsIgnoreCase("")
                    && (!holder.timeIn.getText().toString().equalsIgnoreCase(naText)
                    || !holder.break1Out.getText().toString().equalsIgnoreCase("")
                    || !holder.break1In.getText().toString().equalsIgnoreCase("")
                    || !holder.break2Out.getText().toString().equalsIgnoreCase("")
                    || !holder.break2In.getText().toString().equalsIgnoreCase("")
                    || !holder.break3Out.getText().toString().equalsIgnoreCase("")
                    || !holder.break3In.getText().toString().equalsIgnoreCase("")
                    || !holder.break4Out.getText().toString().equalsIgnoreCase("")
                    || !holder.break4In.getText().toString().equalsIgnoreCase("")
                    || !holder.break5Out.getText().toString().equalsIgnoreCase(""))) {
                // In5 is the last break punch; Out5 also counts as an earlier punch.
                int time1Hour = 0;
                int time1Minute = 0;
                timeSetting = holder.break5In.getText().toString();

                if (is24Hour) {
                    String[] arrOfStr = timeSetting.split(":");
                    time1Hour = Integer.parseInt(arrOfStr[0].trim());
                    time1Minute = Integer.parseInt(arrOfStr[1].trim());
                } else {
                    try {
                        Date date = simpleDateFormat.parse(timeSetting);
                        timeSetting = new SimpleDateFormat("HH:mm:ss").format(date);
                    } catch (ParseException e) {
                        e.getMessage();
                    }
                    String[] arrOfStr = timeSetting.split(":");
                    time1Hour = Integer.parseInt(arrOfStr[0].trim());
                    time1Minute = Integer.parseInt(arrOfStr[1].trim());
                }

                if (time1Hour < outLastHour || (time1Hour == outLastHour && time1Minute <= outLastMinute)) {
                    holder.break5InDate.setText(newDate);
                    holder.break5InDate.setVisibility(View.VISIBLE);
                } else {
                    holder.break5InDate.setText(rec.workDate);
                    holder.break5InDate.setVisibility(View.GONE);
                }
            }

            /* Out */
            if (!holder.timeOut.getText().toString().equalsIgnoreCase(naText)
                    && (!holder.timeIn.getText().toString().equalsIgnoreCase(naText)
                    || !holder.break1Out.getText().toString().equalsIgnoreCase("")
                    || !holder.break1In.getText().toString().equalsIgnoreCase("")
                    || !holder.break2Out.getText().toString().equalsIgnoreCase("")
                    || !holder.break2In.getText().toString().equalsIgnoreCase("")
                    || !holder.break3Out.getText().toString().equalsIgnoreCase("")
                    || !holder.break3In.getText().toString().equalsIgnoreCase("")
                    || !holder.break4Out.getText().toString().equalsIgnoreCase("")
                    || !holder.break4In.getText().toString().equalsIgnoreCase("")
                    || !holder.break5Out.getText().toString().equalsIgnoreCase("")
                    || !holder.break5In.getText().toString().equalsIgnoreCase(""))) {
                // Out is tested against naText, not an empty string, because getView writes naText
                // for an empty time out. Example: time in 21:00 and Out 06:00 shows Out on the
                // next day.
                int time1Hour = 0;
                int time1Minute = 0;
                timeSetting = holder.timeOut.getText().toString();

                if (is24Hour) {
                    String[] arrOfStr = timeSetting.split(":");
                    time1Hour = Integer.parseInt(arrOfStr[0].trim());
                    time1Minute = Integer.parseInt(arrOfStr[1].trim());
                } else {
                    try {
                        Date date = simpleDateFormat.parse(timeSetting);
                        timeSetting = new SimpleDateFormat("HH:mm:ss").format(date);
                    } catch (ParseException e) {
                        e.getMessage();
                    }
                    String[] arrOfStr = timeSetting.split(":");
                    time1Hour = Integer.parseInt(arrOfStr[0].trim());
                    time1Minute = Integer.parseInt(arrOfStr[1].trim());
                }

                if (time1Hour < outLastHour || (time1Hour == outLastHour && time1Minute <= outLastMinute)) {
                    holder.timeOutDate.setText(newDate);
                    holder.timeOutDate.setVisibility(View.VISIBLE);
                } else {
                    holder.timeOutDate.setText(rec.workDate);
                    holder.timeOutDate.setVisibility(View.GONE);
                }
            }

            /* InOT */
            if (!holder.inOt.getText().toString().equalsIgnoreCase("")
                    && (!holder.timeIn.getText().toString().equalsIgnoreCase(naText)
                    || !holder.timeOut.getText().toString().equalsIgnoreCase(naText)
                    || !holder.break1Out.getText().toString().equalsIgnoreCase("")
                    || !holder.break1In.getText().toString().equalsIgnoreCase("")
                    || !holder.break2Out.getText().toString().equalsIgnoreCase("")
                    || !holder.break2In.getText().toString().equalsIgnoreCase("")
                    || !holder.break3Out.getText().toString().equalsIgnoreCase("")
                    || !holder.break3In.getText().toString().equalsIgnoreCase("")
                    || !holder.break4Out.getText().toString().equalsIgnoreCase("")
                    || !holder.break4In.getText().toString().equalsIgnoreCase("")
                    || !holder.break5Out.getText().toString().equalsIgnoreCase("")
                    || !holder.break5In.getText().toString().equalsIgnoreCase(""))) {
                // InOT also counts time out as an earlier punch, so an OT start after a lone time
                // out can still be marked.
                int time1Hour = 0;
                int time1Minute = 0;
                timeSetting = holder.inOt.getText().toString();

                if (is24Hour) {
                    String[] arrOfStr = timeSetting.split(":");
                    time1Hour = Integer.parseInt(arrOfStr[0].trim());
                    time1Minute = Integer.parseInt(arrOfStr[1].trim());
                } else {
                    try {
                        Date date = simpleDateFormat.parse(timeSetting);
                        timeSetting = new SimpleDateFormat("HH:mm:ss").format(date);
                    } catch (ParseException e) {
                        e.getMessage();
                    }
                    String[] arrOfStr = timeSetting.split(":");
                    time1Hour = Integer.parseInt(arrOfStr[0].trim());
                    time1Minute = Integer.parseInt(arrOfStr[1].trim());
                }

                if (time1Hour < outLastHour || (time1Hour == outLastHour && time1Minute <= outLastMinute)) {
                    holder.inOtDate.setText(newDate);
                    holder.inOtDate.setVisibility(View.VISIBLE);
                } else {
                    holder.inOtDate.setText(rec.workDate);
                    holder.inOtDate.setVisibility(View.GONE);
                }
            }

            /* OutOT */
            if (!holder.outOt.getText().toString().equalsIgnoreCase("")
                    && (!holder.timeIn.getText().toString().equalsIgnoreCase(naText)
                    || !holder.timeOut.getText().toString().equalsIgnoreCase(naText)
                    || !holder.break1Out.getText().toString().equalsIgnoreCase("")
                    || !holder.break1In.getText().toString().equalsIgnoreCase("")
                    || !holder.break2Out.getText().toString().equalsIgnoreCase("")
                    || !holder.break2In.getText().toString().equalsIgnoreCase("")
                    || !holder.break3Out.getText().toString().equalsIgnoreCase("")
                    || !holder.break3In.getText().toString().equalsIgnoreCase("")
                    || !holder.break4Out.getText().toString().equalsIgnoreCase("")
                    || !holder.break4In.getText().toString().equalsIgnoreCase("")
                    || !holder.break5Out.getText().toString().equalsIgnoreCase("")
                    || !holder.break5In.getText().toString().equalsIgnoreCase("")
                    || !holder.inOt.getText().toString().equalsIgnoreCase(""))) {
                // OutOT is the last punch in the order; InOT also counts as an earlier punch for
                // it.
                int time1Hour = 0;
                int time1Minute = 0;
                timeSetting = holder.outOt.getText().toString();

                if (is24Hour) {
                    String[] arrOfStr = timeSetting.split(":");
                    time1Hour = Integer.parseInt(arrOfStr[0].trim());
                    time1Minute = Integer.parseInt(arrOfStr[1].trim());
                } else {
                    try {
                        Date date = simpleDateFormat.parse(timeSetting);
                        timeSetting = new SimpleDateFormat("HH:mm:ss").format(date);
                    } catch (ParseException e) {
                        e.getMessage();
                    }
                    String[] arrOfStr = timeSetting.split(":");
                    time1Hour = Integer.parseInt(arrOfStr[0].trim());
                    time1Minute = Integer.parseInt(arrOfStr[1].trim());
                }

                if (time1Hour < outLastHour || (time1Hour == outLastHour && time1Minute <= outLastMinute)) {
                    holder.outOtDate.setText(newDate);
                    holder.outOtDate.setVisibility(View.VISIBLE);
                } else {
                    holder.outOtDate.setText(rec.workDate);
                    holder.outOtDate.setVisibility(View.GONE);
                }
            }

        } catch (ParseException e) {
            // Reached only when workDate does not parse as yyyy-MM-dd, in which case no date label
            // is written.
            e.getMessage();
        }

    }

    /**
     * Gives the nested job-cost ListView an explicit height from the measured height of every row
     * its adapter builds. It returns early when the list has no adapter, so getView calls it only
     * after setAdapter.
     */
    private void fitListHeight(ListView jobCostList) {

        // The display height decides below whether the scaled formula applies. SDK_INT chooses
        // whether getSize or getWidth/getHeight supplies the size.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = 0;
        int height = 0;
        if (Build.VERSION.SDK_INT < 13) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getWidth();  // deprecated
            height = display.getHeight();  // deprecated
        }
        String resolution = width + " | " + height;

        ListAdapter listAdapter = jobCostList.getAdapter();
        // No adapter means nothing to measure, and the list keeps its current height.
        if (listAdapter == null) return;

        int totalHeight = 0;
        View view = null;

        for (int i = 0; i < listAdapter.getCount(); i++) {

            // Each row is built fresh with no convertView, then measured with unspecified specs
            // (0, 0) so it reports its natural height.
            view = listAdapter.getView(i, null, jobCostList);

            float scale = jobCostList.getResources().getDisplayMetrics().density;

            view.measure(0, 0);

            totalHeight += view.getMeasuredHeight();

            String temp = "listitemheight " + String.valueOf(i);
            String sSCALE = String.valueOf(jobCostList.getResources().getDisplayMetrics().density);
        }

        // One divider between each pair of rows: three rows with 2 px dividers add 4 px, and a
        // single row adds none.
        int dividers = (jobCostList.getDividerHeight() * (listAdapter.getCount() - 1));

        ViewGroup.LayoutParams params = jobCostList.getLayoutParams();

        float scale = jobCostList.getResources().getDisplayMetrics().density;

        // Extra allowance of 80 px per rounded density unit; a density of 2.75 rounds to 3 and
        // gives 240.
        int addPixel = Math.round(scale) * 80;

        // On displays taller than 1920 px, the row sum plus dividers and allowance is cut to six
        // tenths. Example: three rows totalling 600 px, 2 px dividers and density 3 give (600 + 4
        // + 240) * 6 / 10 = 506 px.
        if (height > 1920 && listAdapter.getCount() != 1) {
            params.height = (totalHeight + dividers + addPixel) * 6 / 10;
        } else if (height > 1920 && listAdapter.getCount() == 1) {
            // A single row uses a smaller allowance of 30 per density unit: a 200 px row at
            // density 3 gives (200 + 0 + 90) * 6 / 10 = 174 px.
            addPixel = Math.round(scale) * 30;
            params.height = (totalHeight + dividers + addPixel) * 6 / 10;
        } else {
            // Displays up to 1920 px tall get the plain sum of row heights and dividers, with no
            // allowance.
            params.height = totalHeight + dividers;
        }

        jobCostList.setLayoutParams(params);
        // Applies the new height on the next layout pass.
        jobCostList.requestLayout();

        String result = String.valueOf(params.height);
    }

    /**
     * Replaces the contents of the backing list in place and does not call notifyDataSetChanged,
     * so a caller changing a list already on screen must do that itself. Duplicate records stay as
     * separate rows, and a null argument throws from addAll.
     */
    public void setItems(List<DetailRecord> newItems) {
        items.clear();
        items.addAll(newItems);
    }

    /**
     * For edit-attendance details: stores the four JSON arrays that the requestType "1" branch of
     * getView reads. isSchedule stays false and screenId stays 0 with this form.
     */
    public RequestDetailsAdapter(Context context, List<DetailRecord> items, boolean isArabic, JSONArray attendanceJson, JSONArray jobCostJson, JSONArray leaveJson, JSONArray overtimeJson) {

        this.context = context;
        this.isArabic = isArabic;
        this.attendanceJson = attendanceJson;
        this.jobCostJson = jobCostJson;
        this.leaveJson = leaveJson;
        this.overtimeJson = overtimeJson;

        setItems(items);
    }

    /**
     * Rebuilds leaveItems from leaveJson, one AttendanceDetail per entry. Each remark is the leave
     * type, followed by its time range when both times are present. It reads naText, amText,
     * pmText and dateTimeHelper, which getView sets at the start of each call, so it has to run
     * after that point. A malformed entry is logged and skipped, and later entries still load.
     */
    public void buildLeaveItems() {

        // A new list each call, so entries from an earlier row never add up.
        leaveItems = new ArrayList<AttendanceDetail>();

        for (int i = 0; i < leaveJson.length(); i++) {

            try {
                JSONObject object = leaveJson.getJSONObject(i);

                AttendanceDetail rec = new AttendanceDetail();

                // org.json returns the text "null" for a JSON null, so both "null" and an empty
                // type fall back to naText.
                rec.setLeaveType((object.getString("LeaveType").equals("null") || object.getString("LeaveType").equals("")) ? naText : object.getString("LeaveType"));
                rec.setStartTime(object.getString("start_time"));
                rec.setEndTime(object.getString("end_time"));
                rec.setTotalLeaveHour(object.getString("total_leave_hour"));

                // A start or end given as JSON null means no range, and the remark is just the
                // leave type.
                if (!rec.getStartTime().equals("null") && !rec.getEndTime().equals("null")) {

                    // formatTime gives the time text in the first slot and a marker in the second.
                    // AM or PM is replaced by the localized amText or pmText, and any other
                    // marker, including an empty one, leaves the time bare. Example: "09:00" with
                    // "AM" gives "09:00 " plus amText.
                    String[] st = dateTimeHelper.formatTime(rec.getStartTime(), "HH:mm", false);
                    String sT = st[0].trim();
                    if (!st[1].isEmpty()) {
                        if (st[1].equalsIgnoreCase("AM")) {
                            sT += (" " + amText);
                        } else if (st[1].equalsIgnoreCase("PM")) {
                            sT += (" " + pmText);
                        }
                    }

                    String[] et = dateTimeHelper.formatTime(rec.getEndTime(), "HH:mm", false);
                    String eT = et[0].trim();
                    if (!et[1].isEmpty()) {
                        if (et[1].equalsIgnoreCase("AM")) {
                            eT += (" " + amText);
                        } else if (et[1].equalsIgnoreCase("PM")) {
                            eT += (" " + pmText);
                        }
                    }

                    // Example: type T from 09:00 AM to 01:00 PM gives the remark "T (09:00 AM -
                    // 01:00 PM)".
                    String sEtime = sT + " - " + eT;
                    rec.setRemark(rec.getLeaveType() + " (" + sEtime + ")");
                } else {
                    rec.setRemark(rec.getLeaveType());
                }

                leaveItems.add(rec);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Same parsing as buildLeaveItems, but from overtimeJson into overtimeItems with the same four
     * keys. It depends on the same shared fields, so it also has to run after getView has set
     * them. getView reads only its first entry.
     */
    public void buildOvertimeItems() {

        overtimeItems = new ArrayList<AttendanceDetail>();

        for (int i = 0; i < overtimeJson.length(); i++) {

            try {
                JSONObject object = overtimeJson.getJSONObject(i);

                AttendanceDetail rec = new AttendanceDetail();

                rec.setLeaveType((object.getString("LeaveType").equals("null") || object.getString("LeaveType").equals("")) ? naText : object.getString("LeaveType"));
                rec.setStartTime(object.getString("start_time"));
                rec.setStartTime(object.getString("start_time"));
                rec.setEndTime(object.getString("end_time"));
                rec.setTotalLeaveHour(object.getString("total_leave_hour"));

                // Without both times the remark is the type alone, as in the leave list.
                if (!rec.getStartTime().equals("null") && !rec.getEndTime().equals("null")) {

                    String[] st = dateTimeHelper.formatTime(rec.getStartTime(), "HH:mm", false);
                    String sT = st[0].trim();
                    if (!st[1].isEmpty()) {
                        if (st[1].equalsIgnoreCase("AM")) {
                            sT += (" " + amText);
                        } else if (st[1].equalsIgnoreCase("PM")) {
                            sT += (" " + pmText);
                        }
                    }

                    String[] et = dateTimeHelper.formatTime(rec.getEndTime(), "HH:mm", false);
                    String eT = et[0].trim();
                    if (!et[1].isEmpty()) {
                        if (et[1].equalsIgnoreCase("AM")) {
                            eT += (" " + amText);
                        } else if (et[1].equalsIgnoreCase("PM")) {
                            eT += (" " + pmText);
                        }
                    }

                    String sEtime = sT + " - " + eT;
                    rec.setRemark(rec.getLeaveType() + " (" + sEtime + ")");
                } else {
                    rec.setRemark(rec.getLeaveType());
                }

                // Entries keep the array order, so getView's use of the first entry means the
                // first object in overtimeJson.
                overtimeItems.add(rec);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the row id, so ids are not stable across setItems calls.
        return position;
    }

    /**
     * Builds or recycles a row, then fills it from the record at position. The shared fields are
     * reloaded first, because buildLeaveItems, buildOvertimeItems and markOvernightTimes read
     * them. Every view that an earlier record could have changed (originals and next-day labels)
     * is reset before the type-specific branch, since recycled rows keep their old state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A fresh holder is made on every call, but it is replaced by the tagged one when the row
        // is recycled.
        ViewHolder holder = new ViewHolder();

        // Preferences are read for every row, so a changed format or language setting shows on the
        // next redraw.
        prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        languagePrefs = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        // Each label uses the stored translation, or the bundled resource when the key is missing.
        naText = languagePrefs.getString("na", context.getResources().getString(R.string.na));
        shiftLabel = languagePrefs.getString("shift", context.getResources().getString(R.string.shift));
        amText = languagePrefs.getString("am", "AM");
        pmText = languagePrefs.getString("pm", "PM");

        // Must be set before the build methods run further down.
        dateTimeHelper = new LocalizedDateFormatter(context);

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Arabic rows use their own layout. Every lookup below uses one set of ids, so both
            // layouts have to share them.
            if (isArabic) {
                rowView = inflater.inflate(R.layout.listitem_requestdetails_ar, parent, false);
            } else {
                rowView = inflater.inflate(R.layout.listitem_requestdetails, parent, false);
            }

            /* Set visibility */

            // Local OT
            holder.overtimeRequestLayout = (LinearLayout) rowView.findViewById(R.id.ll_overtimerequest);
            holder.editAttendanceLayout = (LinearLayout) rowView.findViewById(R.id.ll_editattn);
            holder.outOfAreaLayout = (LinearLayout) rowView.findViewById(R.id.ll_outofarearequest);
            holder.mapImage = (ImageView) rowView.findViewById(R.id.map);

            // Both request sections start hidden on a freshly inflated row; the one matching
            // requestType is shown at the end of getView.
            holder.overtimeRequestLayout.setVisibility(View.GONE);
            holder.editAttendanceLayout.setVisibility(View.GONE);

            /****************
             * Overtime Request
             ****************/
            holder.overtimeTypeTitle = (TextView) rowView.findViewById(R.id.tv_overtimetype);
            holder.overtimeTypeValue = (TextView) rowView.findViewById(R.id.tv_overtimetype_value);
            holder.otRequestDetailsTitle = (TextView) rowView.findViewById(R.id.tv_ot_requestdetails);
            holder.attendanceDateShiftTitle = (TextView) rowView.findViewById(R.id.tv_attendance_date_shift);
            holder.attendanceDate = (TextView) rowView.findViewById(R.id.tv_attendance_date);
            holder.attendanceShift = (TextView) rowView.findViewById(R.id.tv_attendance_shift);
            holder.otRemarkTitle = (TextView) rowView.findViewById(R.id.tv_ot_remark);
            holder.dateFrom = (TextView) rowView.findViewById(R.id.tv_dateFrom);
            holder.timeFrom = (TextView) rowView.findViewById(R.id.tv_timeFrom);
            holder.dateToLayout = (LinearLayout) rowView.findViewById(R.id.ll_dateto);
            holder.dateTo = (TextView) rowView.findViewById(R.id.tv_dateTo);
            holder.timeTo = (TextView) rowView.findViewById(R.id.tv_timeTo);
            holder.otDuration = (TextView) rowView.findViewById(R.id.tv_ot_duration);
            holder.reason = (TextView) rowView.findViewById(R.id.tv_reason);

            holder.attachmentLayout = (LinearLayout) rowView.findViewById(R.id.ll_attachment);
            holder.attachmentImage = (ImageView) rowView.findViewById(R.id.iv_attachment);

            /********************
             * Shift Summary
             * Attendance details
             ********************/
            holder.workHoursTitle = (TextView) rowView.findViewById(R.id.tv_workhours);
            holder.shortHoursTitle = (TextView) rowView.findViewById(R.id.tv_shorthours);
            holder.overtimeTitle = (TextView) rowView.findViewById(R.id.tv_overtime);
            holder.diffOtTitle = (TextView) rowView.findViewById(R.id.tv_diffot);

            // Titles are set once at inflation, since they do not depend on the record.
            holder.workHoursTitle.setText(languagePrefs.getString("workhours", context.getResources().getString(R.string.workhours)));
            holder.shortHoursTitle.setText(languagePrefs.getString("shorthours", context.getResources().getString(R.string.shorthours)));
            holder.overtimeTitle.setText(languagePrefs.getString("overtime", context.getResources().getString(R.string.overtime)));
            holder.diffOtTitle.setText(languagePrefs.getString("diffothours", context.getResources().getString(R.string.diffothours)));
            holder.overtimeTypeTitle.setText(languagePrefs.getString("overtime_type", context.getResources().getString(R.string.overtimetype)));
            holder.otRequestDetailsTitle.setText(languagePrefs.getString("ot_request_detail", context.getResources().getString(R.string.otrequestdetail)));

            // Only this heading depends on isSchedule, which only the five-argument constructor
            // sets.
            if (isSchedule) {
                holder.attendanceDateShiftTitle.setText(languagePrefs.getString("schedule_date_shift", context.getResources().getString(R.string.scheduledateshfit)));
            } else {
                holder.attendanceDateShiftTitle.setText(languagePrefs.getString("attendance_date_shift", context.getResources().getString(R.string.attendancedateshfit)));
            }

            holder.otRemarkTitle.setText(languagePrefs.getString("remark", context.getResources().getString(R.string.remark)));

            holder.workHoursValue = (TextView) rowView.findViewById(R.id.tv_workhours_value);
            holder.shortHoursValue = (TextView) rowView.findViewById(R.id.tv_shorthours_value);
            holder.overtimeValue = (TextView) rowView.findViewById(R.id.tv_overtime_value);
            holder.diffOtValue = (TextView) rowView.findViewById(R.id.tv_diffot_value);

            // markOvernightTimes later reads these punch views' text back, so their ids must stay
            // matched to the widgets they name.
            holder.timeIn = (TextView) rowView.findViewById(R.id.tv_timein);
            holder.timeOut = (TextView) rowView.findViewById(R.id.tv_timeout);

            holder.break1Title = (TextView) rowView.findViewById(R.id.tv_attn_break1_title);
            holder.break1Out = (TextView) rowView.findViewById(R.id.tv_attn_break1_out);
            holder.break1In = (TextView) rowView.findViewById(R.id.tv_attn_break1_in);

            holder.break2Title = (TextView) rowView.findViewById(R.id.tv_attn_break2_title);
            holder.break2Out = (TextView) rowView.findViewById(R.id.tv_attn_break2_out);
            holder.break2In = (TextView) rowView.findViewById(R.id.tv_attn_break2_in);

            holder.break3Title = (TextView) rowView.findViewById(R.id.tv_attn_break3_title);
            holder.break3Out = (TextView) rowView.findViewById(R.id.tv_attn_break3_out);
            holder.break3In = (TextView) rowView.findViewById(R.id.tv_attn_break3_in);

            holder.break4Title = (TextView) rowView.findViewById(R.id.tv_attn_break4_title);
            holder.break4Out = (TextView) rowView.findViewById(R.id.tv_attn_break4_out);
            holder.break4In = (TextView) rowView.findViewById(R.id.tv_attn_break4_in);

            holder.break5Title = (TextView) rowView.findViewById(R.id.tv_attn_break5_title);
            holder.break5Out = (TextView) rowView.findViewById(R.id.tv_attn_break5_out);
            holder.break5In = (TextView) rowView.findViewById(R.id.tv_attn_break5_in);

            holder.otTitle = (TextView) rowView.findViewById(R.id.tv_ot);
            holder.inOt = (TextView) rowView.findViewById(R.id.tv_inot);
            holder.outOt = (TextView) rowView.findViewById(R.id.tv_outot);

            holder.leaveTypeTitle = (TextView) rowView.findViewById(R.id.tv_leavetype);
            holder.leaveTypeTitle.setText(languagePrefs.getString("leavetype", context.getResources().getString(R.string.leavetype)));
            holder.leaveTypeValueLayout = (LinearLayout) rowView.findViewById(R.id.ll_leavetype_value);
            holder.leaveTypeValue = (TextView) rowView.findViewById(R.id.tv_leavetype_value);
            holder.leaveHourTitle = (TextView) rowView.findViewById(R.id.tv_leavehour);
            holder.leaveHourTitle.setText(languagePrefs.getString("leavehour", context.getResources().getString(R.string.leavehour)));
            holder.leaveHourValue = (TextView) rowView.findViewById(R.id.tv_leavehour_value);

            holder.workCode = (TextView) rowView.findViewById(R.id.tv_workcode);

            /********************
             * Edit Attendance Request
             ********************/
            holder.editAttendanceReason = (TextView) rowView.findViewById(R.id.tv_reason_editattn);

            // Originals of the edited attendance, shown in parentheses next to changed values.
            holder.workHoursOri = (TextView) rowView.findViewById(R.id.tv_workhours_ori);
            holder.shortHoursOri = (TextView) rowView.findViewById(R.id.tv_shorthours_ori);
            holder.overtimeOri = (TextView) rowView.findViewById(R.id.tv_overtime_ori);
            holder.diffOtOri = (TextView) rowView.findViewById(R.id.tv_diffot_ori);

            holder.timeInOri = (TextView) rowView.findViewById(R.id.tv_timein_ori);
            holder.timeOutOri = (TextView) rowView.findViewById(R.id.tv_timeout_ori);

            holder.break1OutOri = (TextView) rowView.findViewById(R.id.tv_attn_break1_out_ori);
            holder.break1InOri = (TextView) rowView.findViewById(R.id.tv_attn_break1_in_ori);

            holder.break2OutOri = (TextView) rowView.findViewById(R.id.tv_attn_break2_out_ori);
            holder.break2InOri = (TextView) rowView.findViewById(R.id.tv_attn_break2_in_ori);

            holder.break3OutOri = (TextView) rowView.findViewById(R.id.tv_attn_break3_out_ori);
            holder.break3InOri = (TextView) rowView.findViewById(R.id.tv_attn_break3_in_ori);

            holder.break4OutOri = (TextView) rowView.findViewById(R.id.tv_attn_break4_out_ori);
            holder.break4InOri = (TextView) rowView.findViewById(R.id.tv_attn_break4_in_ori);

            holder.break5OutOri = (TextView) rowView.findViewById(R.id.tv_attn_break5_out_ori);
            holder.break5InOri = (TextView) rowView.findViewById(R.id.tv_attn_break5_in_ori);

            holder.inOtOri = (TextView) rowView.findViewById(R.id.tv_inot_ori);
            holder.outOtOri = (TextView) rowView.findViewById(R.id.tv_outot_ori);

            holder.leaveTypeOri = (TextView) rowView.findViewById(R.id.tv_leavetype_ori);
            holder.leaveHourOri = (TextView) rowView.findViewById(R.id.tv_leavehour_ori);

            holder.workCodeOri = (TextView) rowView.findViewById(R.id.tv_workcode_ori);

            // Overnight Details
            holder.timeInDate = (TextView) rowView.findViewById(R.id.tv_timein_date);
            // Next-day labels sit beside each punch and are filled by markOvernightTimes.
            holder.timeOutDate = (TextView) rowView.findViewById(R.id.tv_timeout_date);

            holder.break1OutDate = (TextView) rowView.findViewById(R.id.tv_attn_break1_out_date);
            holder.break1InDate = (TextView) rowView.findViewById(R.id.tv_attn_break1_in_date);

            holder.break2OutDate = (TextView) rowView.findViewById(R.id.tv_attn_break2_out_date);
            holder.break2InDate = (TextView) rowView.findViewById(R.id.tv_attn_break2_in_date);

            holder.break3OutDate = (TextView) rowView.findViewById(R.id.tv_attn_break3_out_date);
            holder.break3InDate = (TextView) rowView.findViewById(R.id.tv_attn_break3_in_date);

            holder.break4OutDate = (TextView) rowView.findViewById(R.id.tv_attn_break4_out_date);
            holder.break4InDate = (TextView) rowView.findViewById(R.id.tv_attn_break4_in_date);

            holder.break5OutDate = (TextView) rowView.findViewById(R.id.tv_attn_break5_out_date);
            holder.break5InDate = (TextView) rowView.findViewById(R.id.tv_attn_break5_in_date);

            holder.inOtDate = (TextView) rowView.findViewById(R.id.tv_inot_date);
            holder.outOtDate = (TextView) rowView.findViewById(R.id.tv_outot_date);

            /* Linear Layout */
            holder.shiftHourLayout = (LinearLayout) rowView.findViewById(R.id.ll_shifthour);
            holder.workHoursLayout = (LinearLayout) rowView.findViewById(R.id.ll_workhours);
            holder.shortHoursLayout = (LinearLayout) rowView.findViewById(R.id.ll_shorthours);
            holder.overtimeLayout = (LinearLayout) rowView.findViewById(R.id.ll_overtime);
            holder.diffOtLayout = (LinearLayout) rowView.findViewById(R.id.ll_diffot);

            holder.dailyWeeklyDataLayout = (LinearLayout) rowView.findViewById(R.id.ll_attn_dailyweekly_data);

            holder.break1DetailsLayout = (LinearLayout) rowView.findViewById(R.id.ll_attn_break1_details);
            holder.break2DetailsLayout = (LinearLayout) rowView.findViewById(R.id.ll_attn_break2_details);
            holder.break3DetailsLayout = (LinearLayout) rowView.findViewById(R.id.ll_attn_break3_details);
            holder.break4DetailsLayout = (LinearLayout) rowView.findViewById(R.id.ll_attn_break4_details);
            holder.break5DetailsLayout = (LinearLayout) rowView.findViewById(R.id.ll_attn_break5_details);
            holder.otLayout = (LinearLayout) rowView.findViewById(R.id.ll_ot);
            holder.normalAttendanceLayout = (LinearLayout) rowView.findViewById(R.id.ll_normalattn);
            holder.flexiJobCostLayout = (LinearLayout) rowView.findViewById(R.id.ll_attn_flexijobcost);
            holder.jobCostDiffOtLayout = (LinearLayout) rowView.findViewById(R.id.ll_jobcostdiffot);
            // The nested job-cost list, filled and sized only for records with isJobCost.
            holder.jobCostList = (ListView) rowView.findViewById(R.id.lv_jobcost);

            holder.messageIcon = (ImageView) rowView.findViewById(R.id.iv_icnmessage);
            holder.shift = (TextView) rowView.findViewById(R.id.tv_shift);
            holder.schedule = (TextView) rowView.findViewById(R.id.tv_schedule);
            holder.scheduleOri = (TextView) rowView.findViewById(R.id.tv_sche_ori);
            holder.dayType = (TextView) rowView.findViewById(R.id.tv_daytype);
            holder.dayTypeOri = (TextView) rowView.findViewById(R.id.tv_daytype_ori);
            holder.dayTypeIcon = (ImageView) rowView.findViewById(R.id.iv_daytype);

            holder.leaveTitleLayout = (LinearLayout) rowView.findViewById(R.id.ll_leavetitle);

            holder.date = (TextView) rowView.findViewById(R.id.tv_date);

            // Stores the holder so a recycled convertView skips the lookups above.
            rowView.setTag(holder);

        } else {
            holder = (RequestDetailsAdapter.ViewHolder) rowView.getTag();
        }

        /* Hide the original attendance */
        holder.workHoursOri.setVisibility(View.GONE);
        holder.shortHoursOri.setVisibility(View.GONE);
        holder.overtimeOri.setVisibility(View.GONE);
        holder.diffOtOri.setVisibility(View.GONE);
        holder.timeInOri.setVisibility(View.GONE);
        holder.timeOutOri.setVisibility(View.GONE);
        holder.break1OutOri.setVisibility(View.GONE);
        holder.break1InOri.setVisibility(View.GONE);
        holder.break2OutOri.setVisibility(View.GONE);
        holder.break2InOri.setVisibility(View.GONE);
        holder.break3OutOri.setVisibility(View.GONE);
        holder.break3InOri.setVisibility(View.GONE);
        holder.break4OutOri.setVisibility(View.GONE);
        holder.break4InOri.setVisibility(View.GONE);
        holder.break5OutOri.setVisibility(View.GONE);
        holder.break5InOri.setVisibility(View.GONE);
        holder.inOtOri.setVisibility(View.GONE);
        holder.outOtOri.setVisibility(View.GONE);
        holder.leaveTypeOri.setVisibility(View.GONE);
        holder.leaveHourOri.setVisibility(View.GONE);
        holder.workCodeOri.setVisibility(View.GONE);

        // Hide the overnight dates
        holder.timeInDate.setVisibility(View.GONE);
        holder.timeOutDate.setVisibility(View.GONE);
        holder.break1OutDate.setVisibility(View.GONE);
        holder.break1InDate.setVisibility(View.GONE);
        holder.break2OutDate.setVisibility(View.GONE);
        holder.break2InDate.setVisibility(View.GONE);
        holder.break3OutDate.setVisibility(View.GONE);
        holder.break3InDate.setVisibility(View.GONE);
        holder.break4OutDate.setVisibility(View.GONE);
        holder.break4InDate.setVisibility(View.GONE);
        holder.break5OutDate.setVisibility(View.GONE);
        holder.break5InDate.setVisibility(View.GONE);
        holder.inOtDate.setVisibility(View.GONE);
        holder.outOtDate.setVisibility(View.GONE);
        holder.scheduleOri.setVisibility(View.GONE);
        holder.dayTypeOri.setVisibility(View.GONE);

        // Read through getItem; a null entry leaves the reset row as it is.
        final DetailRecord item = (DetailRecord) getItem(position);

        if (item != null) {

            // Request Type - 0 for overtime, 1 for edit attendance
            if (item.requestType.equalsIgnoreCase("0")) {

                // A null or empty remark and overtime type both show "-".
                if (item.reason == null || item.reason.isEmpty()) {
                    holder.reason.setText("-"); // Remark for the Overtime Request
                } else {
                    holder.reason.setText(item.reason);
                }

                if (item.overtimeType == null || item.overtimeType.isEmpty()) {
                    holder.overtimeTypeValue.setText("-");
                } else {
                    holder.overtimeTypeValue.setText(item.overtimeType);
                }

                // A request within one day hides the Date To row, and the From line then carries
                // both times as a range.
                if (item.dateFrom.equalsIgnoreCase(item.dateTo)) {
                    holder.dateToLayout.setVisibility(View.GONE);
                } else {
                    holder.dateToLayout.setVisibility(View.VISIBLE);
                }

                // Incoming dates are yyyy-MM-dd and are shown in the chosen pattern: "0" gives
                // MM/dd/yyyy, "1" gives dd/MM/yyyy, anything else yyyy/MM/dd.
                String date_format = prefs.getString("date", "0");
                String dateFormat1;
                if (date_format.equalsIgnoreCase("0")) {
                    dateFormat1 = "MM/dd/yyyy";
                } else if (date_format.equalsIgnoreCase("1")) {
                    dateFormat1 = "dd/MM/yyyy";
                } else {
                    dateFormat1 = "yyyy/MM/dd";
                }

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat dformat = new SimpleDateFormat(dateFormat1);

                // A parse failure here stops the remaining date conversions in this block.
                try {
                    String newDate = dformat.format(sdf.parse(item.dateFrom));
                    holder.dateFrom.setText(newDate);

                    String newDateTo = dformat.format(sdf.parse(item.dateTo));
                    holder.dateTo.setText(newDateTo);

                    // A missing attendance date shows "-", which the visibility rules below test
                    // for.
                    if (item.attendanceDate != null) {
                        String attDate = dformat.format(sdf.parse(item.attendanceDate));
                        holder.attendanceDate.setText(attDate);
                    } else {
                        holder.attendanceDate.setText("-");
                    }
                } catch (ParseException e) {
                    e.getLocalizedMessage();
                }

                // A JSON-null shift arrives as the text "null" and shows "-". Example: shift S
                // with label L shows "L S", or "S L" in Arabic.
                if (item.shiftName != null && !item.shiftName.equals("null")) {
                    holder.attendanceShift.setText(isArabic ? item.shiftName + " " + shiftLabel : shiftLabel + " " + item.shiftName);

                } else {
                    holder.attendanceShift.setText("-");
                }

                /* Set visible or gone if no data */
                if (holder.attendanceDate.getText().equals("-") && !holder.attendanceShift.getText().equals("-")) {
                    holder.attendanceDate.setVisibility(View.GONE);
                } else {
                    holder.attendanceDate.setVisibility(View.VISIBLE);
                }

                // When both are missing, the shift line is hidden and the date line shows a single
                // "-".
                if (holder.attendanceShift.getText().equals("-") && holder.attendanceDate.getText().equals("-")) {
                    holder.attendanceDate.setText("-");
                    holder.attendanceShift.setVisibility(View.GONE);
                } else {
                    holder.attendanceShift.setVisibility(View.VISIBLE);
                }

                /* Set time of OT from /to */

                String time_format = prefs.getString("time", "");
                // Same "time" preference that markOvernightTimes reads; "true" means the HH:mm
                // text is shown as stored.
                boolean is24HToggle = false;
                if (time_format.equals("true")) {  // 24 Hour - True
                    is24HToggle = true;
                } else {
                    is24HToggle = false;
                }

                // Dates are yyyy-MM-dd and times HH:mm, joined so that a span crossing midnight is
                // measured correctly.
                String timeFrom = item.dateFrom + " " + item.timeFrom;
                String timeTo = item.dateTo + " " + item.timeTo;
                String duration = "";

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                try {
                    Date d1 = format.parse(timeFrom);
                    Date d2 = format.parse(timeTo);

                    // Only the hour-of-day and minute parts are kept. Example: 18:00 to 20:30 on
                    // one day is 9,000,000 ms, giving 2 and 30. Example: 22:00 to 22:00 the next
                    // day is 86,400,000 ms, and 24 % 24 = 0 with 0 minutes gives "24 hours".
                    long diff = d2.getTime() - d1.getTime();
                    long diffHours = diff / (60 * 60 * 1000) % 24;
                    long diffMinutes = diff / (60 * 1000) % 60;

                    // The branches choose singular or plural wording: 1 hour and 15 minutes gives
                    // "1 hour 15 minutes", and 0 hours 45 minutes gives "45 minutes". A span that
                    // fails to parse leaves duration empty.
                    if (diffHours == 0 && diffMinutes == 0) {
                        duration = "24 hours";
                    } else if (diffHours == 0) {
                        duration = diffMinutes + " minutes";
                    } else if (diffHours > 1 && diffMinutes > 0) {
                        duration = diffHours + " hours " + diffMinutes + " minutes";
                    } else if (diffHours == 1 && diffMinutes > 0) {
                        duration = diffHours + " hour " + diffMinutes + " minutes";
                    } else if (diffHours > 1 && diffMinutes == 0) {
                        duration = diffHours + " hours";
                    } else if (diffHours == 1) {
                        duration = diffHours + " hour";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // In 24-hour mode the stored HH:mm text is shown as is; otherwise both times are
                // reformatted to hh:mm a.
                if (is24HToggle) {

                    // Same-day requests show "from - to (duration)" on one line; cross-day
                    // requests put the From time with the duration on one row and the To time on
                    // the other.
                    if (item.dateFrom.equalsIgnoreCase(item.dateTo)) {
                        holder.timeFrom.setText(item.timeFrom + " - " + item.timeTo + " (" + duration + ")");
                    } else {
                        holder.timeFrom.setText(item.timeFrom + " (" + duration + ")");
                        holder.timeTo.setText(item.timeTo);
                    }

                } else {

                    try {
                        SimpleDateFormat formatTemp = new SimpleDateFormat("HH:mm");
                        String timeInTemp = item.timeFrom;
                        String timeOutTemp = item.timeTo;

                        // Example: "18:00" becomes "06:00 PM" with the default locale's markers.
                        Date start_time = formatTemp.parse(timeInTemp);
                        Date end_time = formatTemp.parse(timeOutTemp);
                        SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
                        String timeSTemp = df.format(start_time);
                        String timeETemp = df.format(end_time);

                        if (item.dateFrom.equalsIgnoreCase(item.dateTo)) {
                            holder.timeFrom.setText(timeSTemp + " - " + timeETemp + " (" + duration + ")");
                        } else {
                            holder.timeFrom.setText(timeSTemp + " (" + duration + ")");
                            holder.timeTo.setText(timeETemp);
                        }

                    } catch (ParseException e) {
                        e.getLocalizedMessage();
                    }

                }

                /* Show view and image if attachment is existed and vice versa */
                if (!item.attachment.equalsIgnoreCase("null") && !item.attachment.equalsIgnoreCase("")) {
                    holder.attachmentLayout.setVisibility(View.VISIBLE);
                    holder.attachmentImage.setVisibility(View.VISIBLE);

                    // The listener is set on every bind and captures this row's item, so a
                    // recycled row downloads the attachment of the record it now shows.
                    holder.attachmentImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            FileDownloader request1, request2;
                            request1 = new FileDownloader(context, false, "/EmployeeHandbook/");
                            // screenId 19 stores downloads under /MyRequest/; other values use
                            // /RequestApproval/.
                            if (screenId == 19) {
                                request2 = new FileDownloader(context, false, "/MyRequest/");
                            } else {
                                request2 = new FileDownloader(context, false, "/RequestApproval/");
                            }
                            // The download starts straight from the item's attachment value when
                            // the icon is tapped.
                            request2.startDownload(item.attachment);

                        }
                    });

                } else {
                    holder.attachmentLayout.setVisibility(View.GONE);
                    holder.attachmentImage.setVisibility(View.GONE);
                }

            } else if (item.requestType.equalsIgnoreCase("1")) {

                // Both lists are rebuilt from JSON for every edit-attendance row, after the shared
                // format fields they read have been set at the top of getView.
                buildLeaveItems();
                buildOvertimeItems();

                DateFormat df = new DateFormat();
                // Controls whether the original and edited punch texts below are converted to
                // hh:mm a.
                String time_format = prefs.getString("time", "");
                boolean is24HToggle = false;
                if (time_format.equals("true")) {  // 24 Hour - True
                    is24HToggle = true;
                } else {
                    is24HToggle = false;
                }

                /* Old value */
                if (item.workHour.equalsIgnoreCase("")) {
                    holder.workHoursOri.setText("(00:00)");
                } else {
                    holder.workHoursOri.setText("(" + item.workHour.replace(".", ":") + ")");
                }

                if (item.shortHour.equalsIgnoreCase("")) {
                    holder.shortHoursOri.setText("(00:00)");
                } else {
                    holder.shortHoursOri.setText("(" + item.shortHour.replace(".", ":") + ")");
                }

                if (item.otHour.equalsIgnoreCase("")) {
                    holder.overtimeOri.setText("(00:00)");
                } else {
                    holder.overtimeOri.setText("(" + item.otHour.replace(".", ":") + ")");
                }

                if (item.diffOtHour.equalsIgnoreCase("")) {
                    holder.diffOtOri.setText("(00:00)");
                } else {
                    holder.diffOtOri.setText("(" + item.diffOtHour.replace(".", ":") + ")");
                }

                // An empty original time shows the localized not-available text. Otherwise the
                // HH:mm text is converted to hh:mm a unless 24-hour display is on. Example:
                // "13:45" shows "(01:45 PM)".
                if (item.timeIn.equalsIgnoreCase("")) {
                    holder.timeInOri.setText("(" + languagePrefs.getString("na", context.getResources().getString(R.string.na)) + ")");
                } else {

                    if (!is24HToggle) {

                        SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm");
                        try {
                            holder.timeInOri.setText("(" + new SimpleDateFormat("hh:mm a").format(originalFormat.parse(item.timeIn)) + ")");
                        } catch (ParseException e) {
                            e.getMessage();
                        }
                    } else {
                        holder.timeInOri.setText("(" + item.timeIn + ")");
                    }
                }

                if (item.timeOut.equalsIgnoreCase("")) {
                    holder.timeOutOri.setText("(" + languagePrefs.getString("na", context.getResources().getString(R.string.na)) + ")");
                } else {

                    if (!is24HToggle) {

                        SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm");
                        try {
                            holder.timeOutOri.setText("(" + new SimpleDateFormat("hh:mm a").format(originalFormat.parse(item.timeOut)) + ")");
                        } catch (ParseException e) {
                            e.getMessage();
                        }
                    } else {
                        holder.timeOutOri.setText("(" + item.timeOut + ")");
                    }
                }

                // Original break and OT punches are built as text first and written in parentheses
                // further down; empty ones become the not-available text. These variables are
                // reused later for the edited values.
                String txtOut1 = "";
                if (item.out1.equalsIgnoreCase("")) {
                    txtOut1 = languagePrefs.getString("na", context.getResources().getString(R.string.na));
                } else {
                    if (!is24HToggle) {
                        SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm");
                        try {
                            txtOut1 = new SimpleDateFormat("hh:mm a").format(originalFormat.parse(item.out1));
                        } catch (ParseException e) {
                            e.getMessage();
                        }
                    } else {
                        txtOut1 = item.out1;
                    }
                }

                String txtIn1 = "";
                if (item.in1.equalsIgnoreCase("")) {
                    txtIn1 = languagePrefs.getString("na", context.getResources().getString(R.string.na));
                } else {
                    if (!is24HToggle) {
                        SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm");
                        try {
                            txtIn1 = new SimpleDateFormat("hh:mm a").format(originalFormat.parse(item.in1));
                        } catch (ParseException e) {
                            e.getMessage();
                        }
                    } else {
                        txtIn1 = item.in1;
                    }
                }

                String txtOut2 = "";
                if (item.out2.equalsIgnoreCase("")) {
                    txtOut2 = languagePrefs.getString("na", context.getResources().getString(R.string.na));
                } else {

                    if (!is24HToggle) {
                        SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm");
                        try {
                            txtOut2 = new SimpleDateFormat("hh:mm a").format(originalFormat.parse(item.out2));
                        } catch (ParseException e) {
                            e.getMessage();
                        }
                    } else {
                        txtOut2 = item.out2;
                    }
                }

                String txtIn2 = "";
                if (item.in2.equalsIgnoreCase("")) {
                    txtIn2 = languagePrefs.getString("na", context.getResources().getString(R.string.na));
                } else {

                    if (!is24HToggle) {
                        SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm");
                        try {
                            txtIn2 = new SimpleDateFormat("hh:mm a").format(originalFormat.parse(item.in2));
                        } catch (ParseException e) {
                            e.getMessage();
                        }
                    } else {
                        txtIn2 = item.in2;
                    }
                }

                String txtOut3 = "";
                if (item.out3.equalsIgnoreCase("")) {
                    txtOut3 = languagePrefs.getString("na", context.getResources().getString(R.string.na));
                } else {

                    if (!is24HToggle) {
                        SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm");
                        try {
                            txtOut3 = new SimpleDateFormat("hh:mm a").format(originalFormat.parse(item.out3));
                        } catch (ParseException e) {
                            e.getMessage();
                        }
                    } else {
                        txtOut3 = item.out3;
                    }
                }

                String txtIn3 = "";
                if (item.in3.equalsIgnoreCase("")) {
                    txtIn3 = languagePrefs.getString("na", context.getResources().getString(R.string.na));
                } else {
                    if (!is24HToggle) {
                        SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm");
                        try {
                            txtIn3 = new SimpleDateFormat("hh:mm a").format(originalFormat.parse(item.in3));
                        } catch (ParseException e) {
                            e.getMessage();
                        }
                    } else {
                        txtIn3 = item.in3;
                    }
                }

                String txtOut4 = "";
                if (item.out4.equalsIgnoreCase("")) {
                    txtOut4 = languagePrefs.getString("na", context.getResources().getString(R.string.na));
                } else {
                    if (!is24HToggle) {
                        SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm");
                        try {
                            txtOut4 = new SimpleDateFormat("hh:mm a").format(originalFormat.parse(item.out4));
                        } catch (ParseException e) {
                            e.getMessage();
                        }
                    } else {
                        txtOut4 = item.out4;
                    }
                }

                String txtIn4 = "";
                if (item.in4.equalsIgnoreCase("")) {
                    txtIn4 = languagePrefs.getString("na", context.getResources().getString(R.string.na));
                } else {

                    if (!is24HToggle) {
                        SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm");
                        try {
                            txtIn4 = new SimpleDateFormat("hh:mm a").format(originalFormat.parse(item.in4));
                        } catch (ParseException e) {
                            e.getMessage();
                        }
                    } else {
                        txtIn4 = item.in4;
                    }
                }

                String txtOut5 = "";
                if (item.out5.equalsIgnoreCase("")) {
                    txtOut5 = languagePrefs.getString("na", context.getResources().getString(R.string.na));
                } else {
                    if (!is24HToggle) {
                        SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm");
                        try {
                            txtOut5 = new SimpleDateFormat("hh:mm a").format(originalFormat.parse(item.out5));
                        } catch (ParseException e) {
                            e.getMessage();
                        }
                    } else {
                        txtOut5 = item.out5;
                    }
                }

                String txtIn5 = "";
                if (item.in5.equalsIgnoreCase("")) {
                    txtIn5 = languagePrefs.getString("na", context.getResources().getString(R.string.na));
                } else {

                    if (!is24HToggle) {
                        SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm");
                        try {
                            txtIn5 = new SimpleDateFormat("hh:mm a").format(originalFormat.parse(item.in5));
                        } catch (ParseException e) {
                            e.getMessage();
                        }
                    } else {
                        txtIn5 = item.in5;
                    }
                }

                String txtInOt = "";
                if (item.inOt.equalsIgnoreCase("")) {
                    txtInOt = languagePrefs.getString("na", context.getResources().getString(R.string.na));
                } else {

                    if (!is24HToggle) {
                        SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm");
                        try {
                            txtInOt = new SimpleDateFormat("hh:mm a").format(originalFormat.parse(item.inOt));
                        } catch (ParseException e) {
                            e.getMessage();
                        }
                    } else {
                        txtInOt = item.inOt;
                    }
                }

                String txtOutOt = "";
                if (item.outOt.equalsIgnoreCase("")) {
                    txtOutOt = languagePrefs.getString("na", context.getResources().getString(R.string.na));
                } else {

                    if (!is24HToggle) {
                        SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm");
                        try {
                            txtOutOt = new SimpleDateFormat("hh:mm a").format(originalFormat.parse(item.outOt));
                        } catch (ParseException e) {
                            e.getMessage();
                        }
                    } else {
                        txtOutOt = item.outOt;
                    }
                }

                // With leave applications enabled, the original leave type and hour come from the
                // first overtimeItems entry instead of the record. An empty list gives
                // not-available and (00:00).
                if (GlobalFlags.leaveApplicationsEnabled) {

                    if (overtimeItems.size() > 0) {
                        holder.leaveTypeOri.setText("(" + overtimeItems.get(0).getRemark() + ")");

                        // A non-empty total such as "4.00" shows "(4:00)".
                        if (!overtimeItems.get(0).getTotalLeaveHour().equals("")) {
                            holder.leaveHourOri.setText("(" + overtimeItems.get(0).getTotalLeaveHour().replace(".", ":") + ")");
                        } else {
                            holder.leaveHourOri.setText("(00:00)");
                        }

                    } else {
                        holder.leaveTypeOri.setText("(" + languagePrefs.getString("na", context.getResources().getString(R.string.na)) + ")");
                        holder.leaveHourOri.setText("(00:00)");
                    }

                } else {
                    // Without leave applications, the originals come straight from the record's
                    // leaveType and leaveHour.
                    if (item.leaveType.equalsIgnoreCase("")) {
                        holder.leaveTypeOri.setText("(" + languagePrefs.getString("na", context.getResources().getString(R.string.na)) + ")");
                    } else {
                        holder.leaveTypeOri.setText("(" + item.leaveType + ")");
                    }

                    if (item.leaveHour.equalsIgnoreCase("")) {
                        holder.leaveHourOri.setText("(00:00)");
                    } else {
                        holder.leaveHourOri.setText("(" + item.leaveHour.replace(".", ":") + ")");
                    }
                }

                // Several leave lines stack in the value column, so the title is pinned to the
                // top; a single line keeps it vertically centred.
                if (leaveItems.size() > 1) {

                    /* Set top alignment if there are multiple leave types */
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

                    params.gravity = Gravity.TOP;
                    holder.leaveTitleLayout.setLayoutParams(params);

                } else {

                    /* Set center vertical */
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

                    params.gravity = Gravity.CENTER_VERTICAL;
                    holder.leaveTitleLayout.setLayoutParams(params);

                }

                // The original work-code column shows the record's remark; JSON null (the text
                // "null") or an empty remark shows not-available.
                if (item.remark.equalsIgnoreCase("null") || item.remark.equalsIgnoreCase("")) {
                    holder.workCodeOri.setText("(" + languagePrefs.getString("na", context.getResources().getString(R.string.na)) + ")");
                } else {
                    holder.workCodeOri.setText("(" + item.remark + ")");
                }

                holder.shift.setText(item.shiftCode + " - ");

                String date_format = prefs.getString("date", "0");
                String dateFormat1;

                if (date_format.equalsIgnoreCase("0")) {
                    dateFormat1 = "MM/dd/yyyy";
                } else if (date_format.equalsIgnoreCase("1")) {
                    dateFormat1 = "dd/MM/yyyy";
                } else {
                    dateFormat1 = "yyyy/MM/dd";
                }

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat dformat = new SimpleDateFormat(dateFormat1);

                /* Attendance Date */
                try {
                    // workDate is yyyy-MM-dd and is shown in the chosen pattern; a parse failure
                    // leaves the date text as it was.
                    String newDate = dformat.format(sdf.parse(item.workDate));
                    holder.date.setText(newDate);
                } catch (ParseException e) {
                    e.getLocalizedMessage();
                }

                // An empty original day type or schedule shows not-available in parentheses.
                // Otherwise the schedule shows its number and description as "N - D".
                if (item.dayType.equalsIgnoreCase("")) {
                    holder.dayTypeOri.setText("(" + languagePrefs.getString("na", context.getResources().getString(R.string.na)) + ")");

                } else {
                    holder.dayTypeOri.setText("(" + item.dayType + ")");
                }

                if (item.scheduleNo.equalsIgnoreCase("")) {
                    holder.scheduleOri.setText("(" + languagePrefs.getString("na", context.getResources().getString(R.string.na)) + ")");

                } else {
                    holder.scheduleOri.setText("(" + item.scheduleNo + " - " + item.scheduleDesc + ")");
                }

                // All originals are written here but stay hidden unless a comparison below finds a
                // difference.
                holder.break1OutOri.setText("(" + txtOut1 + ")");
                holder.break1InOri.setText("(" + txtIn1 + ")");
                holder.break2OutOri.setText("(" + txtOut2 + ")");
                holder.break2InOri.setText("(" + txtIn2 + ")");
                holder.break3OutOri.setText("(" + txtOut3 + ")");
                holder.break3InOri.setText("(" + txtIn3 + ")");

                holder.break4OutOri.setText("(" + txtOut4 + ")");
                holder.break4InOri.setText("(" + txtIn4 + ")");

                holder.break5OutOri.setText("(" + txtOut5 + ")");
                holder.break5InOri.setText("(" + txtIn5 + ")");

                holder.inOtOri.setText("(" + txtInOt + ")");
                holder.outOtOri.setText("(" + txtOutOt + ")");

                /* Copy of the record that receives the edited values */
                DetailRecord recValue = new DetailRecord();

                recValue.timeIn = item.timeIn;
                recValue.timeOut = item.timeOut;
                recValue.out1 = item.out1;
                recValue.in1 = item.in1;
                recValue.out2 = item.out2;
                recValue.in2 = item.in2;
                recValue.out3 = item.out3;
                recValue.in3 = item.in3;
                recValue.out4 = item.out4;
                recValue.in4 = item.in4;
                recValue.out5 = item.out5;
                recValue.in5 = item.in5;
                recValue.inOt = item.inOt;
                recValue.outOt = item.outOt;

                recValue.inHighlight = item.inHighlight;
                recValue.outHighlight = item.outHighlight;
                recValue.out1Highlight = item.out1Highlight;
                recValue.in1Highlight = item.in1Highlight;
                recValue.out2Highlight = item.out2Highlight;
                recValue.in2Highlight = item.in2Highlight;
                recValue.out3Highlight = item.out3Highlight;
                recValue.in3Highlight = item.in3Highlight;
                recValue.out4Highlight = item.out4Highlight;
                recValue.in4Highlight = item.in4Highlight;
                recValue.out5Highlight = item.out5Highlight;
                recValue.in5Highlight = item.in5Highlight;
                recValue.inOtHighlight = item.inOtHighlight;
                recValue.outOtHighlight = item.outOtHighlight;

                recValue.workHour = item.workHour;
                recValue.shortHour = item.shortHour;
                recValue.otHour = item.otHour;
                recValue.diffOtHour = item.diffOtHour;
                recValue.remark = item.remark;
                recValue.leaveType = item.leaveType;
                recValue.leaveHour = item.leaveHour;

                recValue.inChanged = item.inChanged;
                recValue.outChanged = item.outChanged;
                recValue.out1Changed = item.out1Changed;
                recValue.in1Changed = item.in1Changed;
                recValue.out2Changed = item.out2Changed;
                recValue.in2Changed = item.in2Changed;
                recValue.out3Changed = item.out3Changed;
                recValue.in3Changed = item.in3Changed;
                recValue.out4Changed = item.out4Changed;
                recValue.in4Changed = item.in4Changed;
                recValue.out5Changed = item.out5Changed;
                recValue.in5Changed = item.in5Changed;
                recValue.inOtChanged = item.inOtChanged;
                recValue.outOtChanged = item.outOtChanged;
                recValue.workHourChanged = item.workHourChanged;
                recValue.shortHourChanged = item.shortHourChanged;
                recValue.otHourChanged = item.otHourChanged;
                recValue.diffOtHourChanged = item.diffOtHourChanged;
                recValue.remarkChanged = item.remarkChanged;
                recValue.leaveTypeChanged = item.leaveTypeChanged;
                recValue.leaveHourChanged = item.leaveHourChanged;

                recValue.scheduleNo = item.scheduleNo;
                recValue.scheduleDesc = item.scheduleDesc;
                recValue.dayType = item.dayType;
                recValue.scheduleNoChanged = item.scheduleNoChanged;
                recValue.dayTypeChanged = item.dayTypeChanged;

                // Reset for every row, since these are fields shared across getView calls.
                hasLeaveType = false;
                hasLeaveHour = false;

                // Entries with Field_Table "attendance" are matched case-insensitively by
                // Field_Name, and a repeated name lets the later entry win. Plain names replace
                // values, "_x" names set the highlight flags and "_c" names set the changed flags.
                // A malformed entry is skipped and the loop goes on.
                for (int j = 0; j < attendanceJson.length(); j++) {

                    try {
                        JSONObject object = attendanceJson.getJSONObject(j);

                        if (object.getString("Field_Table").equalsIgnoreCase("attendance")) {

                            if (object.getString("Field_Name").equalsIgnoreCase("WorkHour")) {
                                recValue.workHour = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("ShortHour")) {
                                recValue.shortHour = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("OTHour")) {
                                recValue.otHour = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("DiffOTHour")) {
                                recValue.diffOtHour = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("In")) {
                                recValue.timeIn = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("Out")) {
                                recValue.timeOut = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("Out1")) {
                                recValue.out1 = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("In1")) {
                                recValue.in1 = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("Out2")) {
                                recValue.out2 = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("In2")) {
                                recValue.in2 = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("Out3")) {
                                recValue.out3 = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("In3")) {
                                recValue.in3 = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("Out4")) {
                                recValue.out4 = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("In4")) {
                                recValue.in4 = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("Out5")) {
                                recValue.out5 = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("In5")) {
                                recValue.in5 = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("InOT")) {
                                recValue.inOt = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("OutOT")) {
                                recValue.outOt = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("Remark")) {
                                recValue.remark = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("LeaveType")) {
                                // A LeaveType or LeaveHour entry marks that field as edited
                                // whatever its value, which decides the leave display and colour
                                // further down.
                                hasLeaveType = true;
                                recValue.leaveType = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("LeaveHour")) {
                                hasLeaveHour = true;
                                recValue.leaveHour = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("DayType")) {
                                recValue.dayType = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("ScheNo")) {
                                // ScheNo is the one field that also reads Field_Desc, used as the
                                // schedule description.
                                recValue.scheduleNo = object.getString("Field_Value");
                                recValue.scheduleDesc = object.getString("Field_Desc");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("In_x")) {
                                // The _x values drive the background highlight; any value other
                                // than "0" counts as on.
                                recValue.inHighlight = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("Out_x")) {
                                recValue.outHighlight = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("Out1_x")) {
                                recValue.out1Highlight = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("In1_x")) {
                                recValue.in1Highlight = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("Out2_x")) {
                                recValue.out2Highlight = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("In2_x")) {
                                recValue.in2Highlight = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("Out3_x")) {
                                recValue.out3Highlight = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("In3_x")) {
                                recValue.in3Highlight = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("Out4_x")) {
                                recValue.out4Highlight = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("In4_x")) {
                                recValue.in4Highlight = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("Out5_x")) {
                                recValue.out5Highlight = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("In5_x")) {
                                recValue.in5Highlight = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("InOT_x")) {
                                recValue.inOtHighlight = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("OutOT_x")) {
                                recValue.outOtHighlight = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("WorkHour_c")) {
                                // The _c values drive the bold typeface; any value other than "0"
                                // counts as changed.
                                recValue.workHourChanged = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("ShortHour_c")) {
                                recValue.shortHourChanged = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("OTHour_c")) {
                                recValue.otHourChanged = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("DiffOTHour_c")) {
                                recValue.diffOtHourChanged = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("In_c")) {
                                recValue.inChanged = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("Out_c")) {
                                recValue.outChanged = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("Out1_c")) {
                                recValue.out1Changed = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("In1_c")) {
                                recValue.in1Changed = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("Out2_c")) {
                                recValue.out2Changed = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("In2_c")) {
                                recValue.in2Changed = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("Out3_c")) {
                                recValue.out3Changed = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("In3_c")) {
                                recValue.in3Changed = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("Out4_c")) {
                                recValue.out4Changed = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("In4_c")) {
                                recValue.in4Changed = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("Out5_c")) {
                                recValue.out5Changed = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("In5_c")) {
                                recValue.in5Changed = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("InOT_c")) {
                                recValue.inOtChanged = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("OutOT_c")) {
                                recValue.outOtChanged = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("Remark_c")) {
                                recValue.remarkChanged = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("LeaveType_c")) {
                                recValue.leaveTypeChanged = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("LeaveHour_c")) {
                                recValue.leaveHourChanged = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("DayType_c")) {
                                recValue.dayTypeChanged = object.getString("Field_Value");
                            }

                            if (object.getString("Field_Name").equalsIgnoreCase("ScheNo_c")) {
                                recValue.scheduleNoChanged = object.getString("Field_Value");
                            }
                        }

                    } catch (JSONException e) {
                        e.getLocalizedMessage();
                    }

                }

                // Edited totals use the same "." to ":" conversion, with 00:00 when empty.
                if (recValue.workHour.equalsIgnoreCase("")) {
                    holder.workHoursValue.setText("00:00");
                } else {
                    holder.workHoursValue.setText(recValue.workHour.replace(".", ":"));
                }

                if (recValue.shortHour.equalsIgnoreCase("")) {
                    holder.shortHoursValue.setText("00:00");
                } else {
                    holder.shortHoursValue.setText(recValue.shortHour.replace(".", ":"));
                }

                if (recValue.otHour.equalsIgnoreCase("")) {
                    holder.overtimeValue.setText("00:00");
                } else {
                    holder.overtimeValue.setText(recValue.otHour.replace(".", ":"));
                }

                if (recValue.diffOtHour.equalsIgnoreCase("")) {
                    holder.diffOtValue.setText("00:00");
                } else {
                    holder.diffOtValue.setText(recValue.diffOtHour.replace(".", ":"));
                }

                // With leave applications enabled, an unedited leave type is shown as the list of
                // leave remarks, and an edited one as a single value.
                if (GlobalFlags.leaveApplicationsEnabled) {

                    /* Leave type not edited: list the leave types */
                    if (!hasLeaveType) {

                        // The container is cleared first, so a recycled row does not keep the
                        // previous record's leave lines. One TextView is added per leave remark,
                        // right-aligned for Arabic.
                        holder.leaveTypeValueLayout.removeAllViews();
                        if (leaveItems.size() > 0) {
                            for (AttendanceDetail s : leaveItems) {

                                TextView tv = new TextView(context);
                                tv.setText(s.getRemark());

                                if (isArabic) {
                                    tv.setGravity(Gravity.RIGHT);
                                } else {
                                    tv.setGravity(Gravity.LEFT);
                                }

                                // An 8 px bottom padding separates stacked leave lines.
                                tv.setPadding(0, 0, 0, 8);
                                holder.leaveTypeValueLayout.addView(tv);

                            }
                        } else {

                            // No leave entries gives a single not-available line.
                            TextView tv = new TextView(context);
                            tv.setText(languagePrefs.getString("na", context.getResources().getString(R.string.na)));
                            holder.leaveTypeValueLayout.addView(tv);
                        }

                    } else {
                        // Leave type edited: the single value view shows the edited type instead
                        // of the list.
                        if (recValue.leaveType.equalsIgnoreCase("")) {
                            holder.leaveTypeValue.setText(languagePrefs.getString("na", context.getResources().getString(R.string.na)));
                        } else {
                            holder.leaveTypeValue.setText(recValue.leaveType);
                        }
                    }

                    if (!hasLeaveHour) {
                        // Without an edited hour, the first leave entry's total is shown (for
                        // example "4.00" as "4:00"), or 00:00 when there is no entry or its total
                        // is empty.
                        if (leaveItems.size() > 0 && !leaveItems.get(0).getTotalLeaveHour().equals("")) {
                            holder.leaveHourValue.setText(leaveItems.get(0).getTotalLeaveHour().replace(".", ":"));
                        } else {
                            holder.leaveHourValue.setText("00:00");
                        }
                    } else {
                        if (recValue.leaveHour.equalsIgnoreCase("")) {
                            holder.leaveHourValue.setText("00:00");
                        } else {
                            holder.leaveHourValue.setText(recValue.leaveHour.replace(".", ":"));
                        }
                    }
                } else {

                    // Without leave applications, the edited or copied leave values are shown
                    // directly.
                    if (recValue.leaveType.equalsIgnoreCase("")) {
                        holder.leaveTypeValue.setText(languagePrefs.getString("na", context.getResources().getString(R.string.na)));
                    } else {
                        holder.leaveTypeValue.setText(recValue.leaveType);
                    }

                    if (recValue.leaveHour.equalsIgnoreCase("")) {
                        holder.leaveHourValue.setText("00:00");
                    } else {
                        holder.leaveHourValue.setText(recValue.leaveHour.replace(".", ":"));
                    }
                }

                // The day type text written here is what the icon choice below compares.
                if (recValue.dayType.equalsIgnoreCase("")) {
                    holder.dayType.setText(languagePrefs.getString("na", context.getResources().getString(R.string.na)));
                } else {
                    holder.dayType.setText(recValue.dayType);
                }

                holder.dayTypeIcon.setVisibility(View.VISIBLE);
                // The icon depends on the shown text matching a company day-type name stored in
                // prefs. Rest day and off day share one icon. No match makes the icon INVISIBLE,
                // which keeps its space in the layout.
                if (holder.dayType.getText().toString().equalsIgnoreCase(prefs.getString("company_holiday", ""))) {
                    holder.dayTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_holiday));
                } else if (holder.dayType.getText().toString().equalsIgnoreCase(prefs.getString("company_restday", "")) || holder.dayType.getText().toString().equalsIgnoreCase(prefs.getString("company_offday", ""))) {
                    holder.dayTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_restday));
                } else if (holder.dayType.getText().toString().equalsIgnoreCase(prefs.getString("company_workday", ""))) {
                    holder.dayTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_workday));
                } else {
                    holder.dayTypeIcon.setVisibility(View.INVISIBLE);
                }

                // The edited schedule shows as number and description, or not-available when the
                // number is empty.
                if (recValue.scheduleNo.equalsIgnoreCase("")) {
                    holder.schedule.setText(languagePrefs.getString("na", context.getResources().getString(R.string.na)));
                } else {
                    holder.schedule.setText(recValue.scheduleNo + " - " + recValue.scheduleDesc);
                }

                // A changed flag of "0" keeps normal weight; any other value, including an empty
                // string, shows bold.
                if (recValue.workHourChanged.equalsIgnoreCase("0")) {
                    holder.workHoursValue.setTypeface(null, Typeface.NORMAL);
                } else {
                    holder.workHoursValue.setTypeface(null, Typeface.BOLD);
                }

                if (recValue.shortHourChanged.equalsIgnoreCase("0")) {
                    holder.shortHoursValue.setTypeface(null, Typeface.NORMAL);
                } else {
                    holder.shortHoursValue.setTypeface(null, Typeface.BOLD);
                }

                if (recValue.otHourChanged.equalsIgnoreCase("0")) {
                    holder.overtimeValue.setTypeface(null, Typeface.NORMAL);
                } else {
                    holder.overtimeValue.setTypeface(null, Typeface.BOLD);
                }

                if (recValue.diffOtHourChanged.equalsIgnoreCase("0")) {
                    holder.diffOtValue.setTypeface(null, Typeface.NORMAL);
                } else {
                    holder.diffOtValue.setTypeface(null, Typeface.BOLD);
                }

                if (recValue.leaveTypeChanged.equalsIgnoreCase("0")) {
                    holder.leaveTypeValue.setTypeface(null, Typeface.NORMAL);
                } else {
                    holder.leaveTypeValue.setTypeface(null, Typeface.BOLD);
                }

                if (recValue.leaveHourChanged.equalsIgnoreCase("0")) {
                    holder.leaveHourValue.setTypeface(null, Typeface.NORMAL);
                } else {
                    holder.leaveHourValue.setTypeface(null, Typeface.BOLD);
                }

                if (recValue.dayTypeChanged.equalsIgnoreCase("0")) {
                    holder.dayType.setTypeface(null, Typeface.NORMAL);
                } else {
                    holder.dayType.setTypeface(null, Typeface.BOLD);
                }

                if (recValue.scheduleNoChanged.equalsIgnoreCase("0")) {
                    holder.schedule.setTypeface(null, Typeface.NORMAL);
                } else {
                    holder.schedule.setTypeface(null, Typeface.BOLD);
                }

                // An edited total equal to the original keeps grey text. A difference switches to
                // the accent colour and shows the original in parentheses beside it.
                if (recValue.workHour.equalsIgnoreCase(item.workHour)) {
                    holder.workHoursValue.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                } else {
                    holder.workHoursValue.setTextColor(Color.parseColor("#f69517"));
                    holder.workHoursOri.setVisibility(View.VISIBLE);
                }

                // Short hours have a third state: unchanged but not 00:00 is shown in red.
                if (recValue.shortHour.equalsIgnoreCase(item.shortHour)) {
                    if (!holder.shortHoursValue.getText().toString().equalsIgnoreCase("00:00")) {
                        holder.shortHoursValue.setTextColor(Color.RED);
                    } else {
                        holder.shortHoursValue.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                    }
                } else {
                    holder.shortHoursValue.setTextColor(Color.parseColor("#f69517"));
                    holder.shortHoursOri.setVisibility(View.VISIBLE);
                }

                if (recValue.otHour.equalsIgnoreCase(item.otHour)) {
                    holder.overtimeValue.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                } else {
                    holder.overtimeValue.setTextColor(Color.parseColor("#f69517"));
                    holder.overtimeOri.setVisibility(View.VISIBLE);
                }

                if (recValue.diffOtHour.equalsIgnoreCase(item.diffOtHour)) {
                    holder.diffOtValue.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                } else {
                    holder.diffOtValue.setTextColor(Color.parseColor("#f69517"));
                    holder.diffOtOri.setVisibility(View.VISIBLE);
                }

                // With leave applications enabled, leave fields count as different whenever
                // attendanceJson carried them, not by comparing text.
                if (GlobalFlags.leaveApplicationsEnabled) {
                    if (!hasLeaveType) {
                        holder.leaveTypeValue.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                    } else {
                        holder.leaveTypeValue.setTextColor(Color.parseColor("#f69517"));
                        holder.leaveTypeOri.setVisibility(View.VISIBLE);
                    }

                    if (!hasLeaveHour) {
                        holder.leaveHourValue.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                    } else {
                        holder.leaveHourValue.setTextColor(Color.parseColor("#f69517"));
                        holder.leaveHourOri.setVisibility(View.VISIBLE);
                    }
                } else {

                    // Without leave applications, leave fields are compared as text with the
                    // record, as the totals are.
                    if (recValue.leaveType.equalsIgnoreCase(item.leaveType)) {
                        holder.leaveTypeValue.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                    } else {
                        holder.leaveTypeValue.setTextColor(Color.parseColor("#f69517"));
                        holder.leaveTypeOri.setVisibility(View.VISIBLE);
                    }

                    if (recValue.leaveHour.equalsIgnoreCase(item.leaveHour)) {
                        holder.leaveHourValue.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                    } else {
                        holder.leaveHourValue.setTextColor(Color.parseColor("#f69517"));
                        holder.leaveHourOri.setVisibility(View.VISIBLE);
                    }
                }

                // Day type and schedule are compared the same way and reveal their originals on a
                // difference.
                if (recValue.dayType.equalsIgnoreCase(item.dayType)) {
                    holder.dayType.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                } else {
                    holder.dayType.setTextColor(Color.parseColor("#f69517"));
                    holder.dayTypeOri.setVisibility(View.VISIBLE);
                }

                if (recValue.scheduleNo.equalsIgnoreCase(item.scheduleNo)) {
                    holder.schedule.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                } else {
                    holder.schedule.setTextColor(Color.parseColor("#f69517"));
                    holder.scheduleOri.setVisibility(View.VISIBLE);
                }

                /*
                 * Show the diff OT column when enabled
                 */
                if (item.showDiffOt) {
                    // The diff OT column is shown or hidden, and the weight sum follows the number
                    // of total columns, 4 or 3.
                    holder.shiftHourLayout.setWeightSum(4);
                    holder.diffOtLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.shiftHourLayout.setWeightSum(3);
                    holder.diffOtLayout.setVisibility(View.GONE);
                }

                /*
                 * Normal attendance or flexi job cost layout
                 */
                if (!item.isJobCost) {

                    // Empty time in and out show the not-available text, while empty break and OT
                    // punches below show an empty string; markOvernightTimes relies on these two
                    // forms.
                    if (recValue.timeIn.equalsIgnoreCase("")) {
                        holder.timeIn.setText(languagePrefs.getString("na", context.getResources().getString(R.string.na)));
                    } else {

                        if (!is24HToggle) {

                            SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm");
                            try {
                                holder.timeIn.setText(new SimpleDateFormat("hh:mm a").format(originalFormat.parse(recValue.timeIn)));
                            } catch (ParseException e) {
                                e.getMessage();
                            }
                        } else {
                            holder.timeIn.setText(recValue.timeIn);
                        }
                    }

                    if (recValue.timeOut.equalsIgnoreCase("")) {
                        holder.timeOut.setText(languagePrefs.getString("na", context.getResources().getString(R.string.na)));
                    } else {

                        if (!is24HToggle) {

                            SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm");
                            try {
                                holder.timeOut.setText(new SimpleDateFormat("hh:mm a").format(originalFormat.parse(recValue.timeOut)));
                            } catch (ParseException e) {
                                e.getMessage();
                            }
                        } else {
                            holder.timeOut.setText(recValue.timeOut);
                        }
                    }

                    // On a parse failure each value keeps the original text shown above
                    if (recValue.out1.equalsIgnoreCase("")) {
                        txtOut1 = "";
                    } else {

                        if (!is24HToggle) {

                            SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm");
                            try {
                                txtOut1 = new SimpleDateFormat("hh:mm a").format(originalFormat.parse(recValue.out1));
                            } catch (ParseException e) {
                                e.getMessage();
                            }
                        } else {
                            txtOut1 = recValue.out1;
                        }
                    }

                    if (recValue.in1.equalsIgnoreCase("")) {
                        txtIn1 = "";
                    } else {

                        if (!is24HToggle) {

                            SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm");
                            try {
                                txtIn1 = new SimpleDateFormat("hh:mm a").format(originalFormat.parse(recValue.in1));
                            } catch (ParseException e) {
                                e.getMessage();
                            }
                        } else {
                            txtIn1 = recValue.in1;
                        }

                    }

                    if (recValue.out2.equalsIgnoreCase("")) {
                        txtOut2 = "";
                    } else {
                        if (!is24HToggle) {

                            SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm");
                            try {
                                txtOut2 = new SimpleDateFormat("hh:mm a").format(originalFormat.parse(recValue.out2));
                            } catch (ParseException e) {
                                e.getMessage();
                            }
                        } else {
                            txtOut2 = recValue.out2;
                        }
                    }

                    if (recValue.in2.equalsIgnoreCase("")) {
                        txtIn2 = "";
                    } else {
                        if (!is24HToggle) {

                            SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm");
                            try {
                                txtIn2 = new SimpleDateFormat("hh:mm a").format(originalFormat.parse(recValue.in2));
                            } catch (ParseException e) {
                                e.getMessage();
                            }
                        } else {
                            txtIn2 = recValue.in2;
                        }
                    }

                    if (recValue.out3.equalsIgnoreCase("")) {
                        txtOut3 = "";
                    } else {
                        if (!is24HToggle) {

                            SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm");
                            try {
                                txtOut3 = new SimpleDateFormat("hh:mm a").format(originalFormat.parse(recValue.out3));
                            } catch (ParseException e) {
                                e.getMessage();
                            }
                        } else {
                            txtOut3 = recValue.out3;
                        }
                    }

                    if (recValue.in3.equalsIgnoreCase("")) {
                        txtIn3 = "";
                    } else {

                        if (!is24HToggle) {

                            SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm");
                            try {
                                txtIn3 = new SimpleDateFormat("hh:mm a").format(originalFormat.parse(recValue.in3));
                            } catch (ParseException e) {
                                e.getMessage();
                            }
                        } else {
                            txtIn3 = recValue.in3;
                        }
                    }

                    if (recValue.out4.equalsIgnoreCase("")) {
                        txtOut4 = "";
                    } else {

                        if (!is24HToggle) {

                            SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm");
                            try {
                                txtOut4 = new SimpleDateFormat("hh:mm a").format(originalFormat.parse(recValue.out4));
                            } catch (ParseException e) {
                                e.getMessage();
                            }
                        } else {
                            txtOut4 = recValue.out4;
                        }
                    }

                    if (recValue.in4.equalsIgnoreCase("")) {
                        txtIn4 = "";
                    } else {
                        if (!is24HToggle) {

                            SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm");
                            try {
                                txtIn4 = new SimpleDateFormat("hh:mm a").format(originalFormat.parse(recValue.in4));
                            } catch (ParseException e) {
                                e.getMessage();
                            }
                        } else {
                            txtIn4 = recValue.in4;
                        }
                    }

                    if (recValue.out5.equalsIgnoreCase("")) {
                        txtOut5 = "";
                    } else {

                        if (!is24HToggle) {

                            SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm");
                            try {
                                txtOut5 = new SimpleDateFormat("hh:mm a").format(originalFormat.parse(recValue.out5));
                            } catch (ParseException e) {
                                e.getMessage();
                            }
                        } else {
                            txtOut5 = recValue.out5;
                        }
                    }

                    if (recValue.in5.equalsIgnoreCase("")) {
                        txtIn5 = "";
                    } else {
                        if (!is24HToggle) {

                            SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm");
                            try {
                                txtIn5 = new SimpleDateFormat("hh:mm a").format(originalFormat.parse(recValue.in5));
                            } catch (ParseException e) {
                                e.getMessage();
                            }
                        } else {
                            txtIn5 = recValue.in5;
                        }
                    }

                    if (recValue.inOt.equalsIgnoreCase("")) {
                        txtInOt = "";
                    } else {
                        if (!is24HToggle) {

                            SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm");
                            try {
                                txtInOt = new SimpleDateFormat("hh:mm a").format(originalFormat.parse(recValue.inOt));
                            } catch (ParseException e) {
                                e.getMessage();
                            }
                        } else {
                            txtInOt = recValue.inOt;
                        }
                    }

                    if (recValue.outOt.equalsIgnoreCase("")) {
                        txtOutOt = "";
                    } else {
                        if (!is24HToggle) {

                            SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm");
                            try {
                                txtOutOt = new SimpleDateFormat("hh:mm a").format(originalFormat.parse(recValue.outOt));
                            } catch (ParseException e) {
                                e.getMessage();
                            }
                        } else {
                            txtOutOt = recValue.outOt;
                        }
                    }

                    // The work-code line joins item.workCode with the edited remark; an empty or
                    // "null" remark shows not-available.
                    if (recValue.remark.equalsIgnoreCase("") || recValue.remark.equalsIgnoreCase("null")) {
                        holder.workCode.setText(languagePrefs.getString("na", context.getResources().getString(R.string.na)));
                    } else {
                        holder.workCode.setText(item.workCode + " - " + recValue.remark);
                    }

                    // These texts are what markOvernightTimes reads back, so they must be written
                    // before it runs.
                    holder.break1Out.setText(txtOut1);
                    holder.break1In.setText(txtIn1);
                    holder.break2Out.setText(txtOut2);
                    holder.break2In.setText(txtIn2);
                    holder.break3Out.setText(txtOut3);
                    holder.break3In.setText(txtIn3);
                    holder.break4Out.setText(txtOut4);
                    holder.break4In.setText(txtIn4);
                    holder.break5Out.setText(txtOut5);
                    holder.break5In.setText(txtIn5);
                    holder.inOt.setText(txtInOt);
                    holder.outOt.setText(txtOutOt);

                    // Edited punches with a changed flag other than "0" show bold.
                    if (recValue.inChanged.equalsIgnoreCase("0")) {
                        holder.timeIn.setTypeface(null, Typeface.NORMAL);
                    } else {
                        holder.timeIn.setTypeface(null, Typeface.BOLD);
                    }

                    if (recValue.outChanged.equalsIgnoreCase("0")) {
                        holder.timeOut.setTypeface(null, Typeface.NORMAL);
                    } else {
                        holder.timeOut.setTypeface(null, Typeface.BOLD);
                    }

                    if (recValue.out1Changed.equalsIgnoreCase("0")) {
                        holder.break1Out.setTypeface(null, Typeface.NORMAL);
                    } else {
                        holder.break1Out.setTypeface(null, Typeface.BOLD);
                    }

                    if (recValue.in1Changed.equalsIgnoreCase("0")) {
                        holder.break1In.setTypeface(null, Typeface.NORMAL);
                    } else {
                        holder.break1In.setTypeface(null, Typeface.BOLD);
                    }

                    if (recValue.out2Changed.equalsIgnoreCase("0")) {
                        holder.break2Out.setTypeface(null, Typeface.NORMAL);
                    } else {
                        holder.break2Out.setTypeface(null, Typeface.BOLD);
                    }

                    if (recValue.in2Changed.equalsIgnoreCase("0")) {
                        holder.break2In.setTypeface(null, Typeface.NORMAL);
                    } else {
                        holder.break2In.setTypeface(null, Typeface.BOLD);
                    }

                    if (recValue.out3Changed.equalsIgnoreCase("0")) {
                        holder.break3Out.setTypeface(null, Typeface.NORMAL);
                    } else {
                        holder.break3Out.setTypeface(null, Typeface.BOLD);
                    }

                    if (recValue.in3Changed.equalsIgnoreCase("0")) {
                        holder.break3In.setTypeface(null, Typeface.NORMAL);
                    } else {
                        holder.break3In.setTypeface(null, Typeface.BOLD);
                    }

                    if (recValue.out4Changed.equalsIgnoreCase("0")) {
                        holder.break4Out.setTypeface(null, Typeface.NORMAL);
                    } else {
                        holder.break4Out.setTypeface(null, Typeface.BOLD);
                    }

                    if (recValue.in4Changed.equalsIgnoreCase("0")) {
                        holder.break4In.setTypeface(null, Typeface.NORMAL);
                    } else {
                        holder.break4In.setTypeface(null, Typeface.BOLD);
                    }

                    if (recValue.out5Changed.equalsIgnoreCase("0")) {
                        holder.break5Out.setTypeface(null, Typeface.NORMAL);
                    } else {
                        holder.break5Out.setTypeface(null, Typeface.BOLD);
                    }

                    if (recValue.in5Changed.equalsIgnoreCase("0")) {
                        holder.break5In.setTypeface(null, Typeface.NORMAL);
                    } else {
                        holder.break5In.setTypeface(null, Typeface.BOLD);
                    }

                    if (recValue.remarkChanged.equalsIgnoreCase("0")) {
                        holder.workCode.setTypeface(null, Typeface.NORMAL);
                    } else {
                        holder.workCode.setTypeface(null, Typeface.BOLD);
                    }

                    if (recValue.inOtChanged.equalsIgnoreCase("0")) {
                        holder.inOt.setTypeface(null, Typeface.NORMAL);
                    } else {
                        holder.inOt.setTypeface(null, Typeface.BOLD);
                    }

                    if (recValue.outOtChanged.equalsIgnoreCase("0")) {
                        holder.outOt.setTypeface(null, Typeface.NORMAL);
                    } else {
                        holder.outOt.setTypeface(null, Typeface.BOLD);
                    }

                    // Highlight flags other than "0" give the punch a fixed background colour; "0"
                    // sets it transparent, which also clears a highlight left on a recycled row.
                    if (recValue.inHighlight.equalsIgnoreCase("0")) {
                        holder.timeIn.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        holder.timeIn.setBackgroundColor(Color.parseColor("#FCD811"));
                    }

                    if (recValue.outHighlight.equalsIgnoreCase("0")) {
                        holder.timeOut.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        holder.timeOut.setBackgroundColor(Color.parseColor("#FCD811"));
                    }

                    if (recValue.out1Highlight.equalsIgnoreCase("0")) {
                        holder.break1Out.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        holder.break1Out.setBackgroundColor(Color.parseColor("#FCD811"));
                    }

                    if (recValue.in1Highlight.equalsIgnoreCase("0")) {
                        holder.break1In.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        holder.break1In.setBackgroundColor(Color.parseColor("#FCD811"));
                    }

                    if (recValue.out2Highlight.equalsIgnoreCase("0")) {
                        holder.break2Out.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        holder.break2Out.setBackgroundColor(Color.parseColor("#FCD811"));
                    }

                    if (recValue.in2Highlight.equalsIgnoreCase("0")) {
                        holder.break2In.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        holder.break2In.setBackgroundColor(Color.parseColor("#FCD811"));
                    }

                    if (recValue.out3Highlight.equalsIgnoreCase("0")) {
                        holder.break3Out.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        holder.break3Out.setBackgroundColor(Color.parseColor("#FCD811"));
                    }

                    if (recValue.in3Highlight.equalsIgnoreCase("0")) {
                        holder.break3In.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        holder.break3In.setBackgroundColor(Color.parseColor("#FCD811"));
                    }

                    if (recValue.out4Highlight.equalsIgnoreCase("0")) {
                        holder.break4Out.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        holder.break4Out.setBackgroundColor(Color.parseColor("#FCD811"));
                    }

                    if (recValue.in4Highlight.equalsIgnoreCase("0")) {
                        holder.break4In.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        holder.break4In.setBackgroundColor(Color.parseColor("#FCD811"));
                    }

                    if (recValue.out5Highlight.equalsIgnoreCase("0")) {
                        holder.break5Out.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        holder.break5Out.setBackgroundColor(Color.parseColor("#FCD811"));
                    }

                    if (recValue.in5Highlight.equalsIgnoreCase("0")) {
                        holder.break5In.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        holder.break5In.setBackgroundColor(Color.parseColor("#FCD811"));
                    }

                    if (recValue.inOtHighlight.equalsIgnoreCase("0")) {
                        holder.inOt.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        holder.inOt.setBackgroundColor(Color.parseColor("#FCD811"));
                    }

                    if (recValue.outOtHighlight.equalsIgnoreCase("0")) {
                        holder.outOt.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        holder.outOt.setBackgroundColor(Color.parseColor("#FCD811"));
                    }

                    // Unchanged punch: grey when item.inDiff is exactly "0.00", red otherwise.
                    // Changed punch: accent colour on both the time and its next-day label, with
                    // the original shown.
                    if (recValue.timeIn.equalsIgnoreCase(item.timeIn)) {
                        if (item.inDiff.equalsIgnoreCase("0.00")) {
                            holder.timeIn.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                            holder.timeInDate.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                        } else {
                            holder.timeIn.setTextColor(Color.RED);
                        }

                    } else {
                        holder.timeIn.setTextColor(Color.parseColor("#f69517"));
                        holder.timeInDate.setTextColor(Color.parseColor("#f69517"));
                        holder.timeInOri.setVisibility(View.VISIBLE);
                    }

                    // Each later punch follows the same three-way rule, using its own diff field
                    // on the record.
                    if (recValue.timeOut.equalsIgnoreCase(item.timeOut)) {
                        if (item.outDiff.equalsIgnoreCase("0.00")) {
                            holder.timeOut.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                            holder.timeOutDate.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                        } else {
                            holder.timeOut.setTextColor(Color.RED);
                        }
                    } else {
                        holder.timeOut.setTextColor(Color.parseColor("#f69517"));
                        holder.timeOutDate.setTextColor(Color.parseColor("#f69517"));
                        holder.timeOutOri.setVisibility(View.VISIBLE);
                    }

                    if (recValue.out1.equalsIgnoreCase(item.out1)) {
                        if (item.out1Diff.equalsIgnoreCase("0.00")) {
                            holder.break1Out.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                            holder.break1OutDate.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                        } else {
                            holder.break1Out.setTextColor(Color.RED);
                        }
                    } else {
                        holder.break1Out.setTextColor(Color.parseColor("#f69517"));
                        holder.break1OutDate.setTextColor(Color.parseColor("#f69517"));
                        holder.break1OutOri.setVisibility(View.VISIBLE);
                    }

                    if (recValue.in1.equalsIgnoreCase(item.in1)) {
                        if (item.in1Diff.equalsIgnoreCase("0.00")) {
                            holder.break1In.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                            holder.break1InDate.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                        } else {
                            holder.break1In.setTextColor(Color.RED);
                        }
                    } else {
                        holder.break1In.setTextColor(Color.parseColor("#f69517"));
                        holder.break1InDate.setTextColor(Color.parseColor("#f69517"));
                        holder.break1InOri.setVisibility(View.VISIBLE);
                    }

                    if (recValue.out2.equalsIgnoreCase(item.out2)) {
                        if (item.out2Diff.equalsIgnoreCase("0.00")) {
                            holder.break2Out.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                            holder.break2OutDate.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                        } else {
                            holder.break2Out.setTextColor(Color.RED);
                        }
                    } else {
                        holder.break2Out.setTextColor(Color.parseColor("#f69517"));
                        holder.break2OutDate.setTextColor(Color.parseColor("#f69517"));
                        holder.break2OutOri.setVisibility(View.VISIBLE);
                    }

                    if (recValue.in2.equalsIgnoreCase(item.in2)) {
                        if (item.in2Diff.equalsIgnoreCase("0.00")) {
                            holder.break2In.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                            holder.break2InDate.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                        } else {
                            holder.break2In.setTextColor(Color.RED);
                        }
                    } else {
                        holder.break2In.setTextColor(Color.parseColor("#f69517"));
                        holder.break2InDate.setTextColor(Color.parseColor("#f69517"));
                        holder.break2InOri.setVisibility(View.VISIBLE);
                    }

                    if (recValue.out3.equalsIgnoreCase(item.out3)) {
                        if (item.out3Diff.equalsIgnoreCase("0.00")) {
                            holder.break3Out.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                            holder.break3OutDate.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                        } else {
                            holder.break3Out.setTextColor(Color.RED);
                        }
                    } else {
                        holder.break3Out.setTextColor(Color.parseColor("#f69517"));
                        holder.break3OutDate.setTextColor(Color.parseColor("#f69517"));
                        holder.break3OutOri.setVisibility(View.VISIBLE);
                    }

                    if (recValue.in3.equalsIgnoreCase(item.in3)) {
                        if (item.in3Diff.equalsIgnoreCase("0.00")) {
                            holder.break3In.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                            holder.break3InDate.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                        } else {
                            holder.break3In.setTextColor(Color.RED);
                        }
                    } else {
                        holder.break3In.setTextColor(Color.parseColor("#f69517"));
                        holder.break3InDate.setTextColor(Color.parseColor("#f69517"));
                        holder.break3InOri.setVisibility(View.VISIBLE);
                    }

                    if (recValue.out4.equalsIgnoreCase(item.out4)) {
                        if (item.out4Diff.equalsIgnoreCase("0.00")) {
                            holder.break4Out.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                            holder.break4OutDate.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                        } else {
                            holder.break4Out.setTextColor(Color.RED);
                        }
                    } else {
                        holder.break4Out.setTextColor(Color.parseColor("#f69517"));
                        holder.break4OutDate.setTextColor(Color.parseColor("#f69517"));
                        holder.break4OutOri.setVisibility(View.VISIBLE);
                    }

                    if (recValue.in4.equalsIgnoreCase(item.in4)) {
                        if (item.in4Diff.equalsIgnoreCase("0.00")) {
                            holder.break4In.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                            holder.break4InDate.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                        } else {
                            holder.break4In.setTextColor(Color.RED);
                        }
                    } else {
                        holder.break4In.setTextColor(Color.parseColor("#f69517"));
                        holder.break4InDate.setTextColor(Color.parseColor("#f69517"));
                        holder.break4InOri.setVisibility(View.VISIBLE);
                    }

                    if (recValue.out5.equalsIgnoreCase(item.out5)) {
                        if (item.out5Diff.equalsIgnoreCase("0.00")) {
                            holder.break5Out.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                            holder.break5OutDate.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                        } else {
                            holder.break5Out.setTextColor(Color.RED);
                        }
                    } else {
                        holder.break5Out.setTextColor(Color.parseColor("#f69517"));
                        holder.break5OutDate.setTextColor(Color.parseColor("#f69517"));
                        holder.break5OutOri.setVisibility(View.VISIBLE);
                    }

                    if (recValue.in5.equalsIgnoreCase(item.in5)) {
                        if (item.in5Diff.equalsIgnoreCase("0.00")) {
                            holder.break5In.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                            holder.break5InDate.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                        } else {
                            holder.break5In.setTextColor(Color.RED);
                        }
                    } else {
                        holder.break5In.setTextColor(Color.parseColor("#f69517"));
                        holder.break5InDate.setTextColor(Color.parseColor("#f69517"));
                        holder.break5InOri.setVisibility(View.VISIBLE);
                    }

                    // OT punches have no diff check: unchanged means grey, changed means accent
                    // colour with the original shown.
                    if (recValue.inOt.equalsIgnoreCase(item.inOt)) {
                        holder.inOt.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                        holder.inOtDate.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                    } else {
                        holder.inOt.setTextColor(Color.parseColor("#f69517"));
                        holder.inOtDate.setTextColor(Color.parseColor("#f69517"));
                        holder.inOtOri.setVisibility(View.VISIBLE);
                    }

                    if (recValue.outOt.equalsIgnoreCase(item.outOt)) {
                        holder.outOt.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                        holder.outOtDate.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                    } else {
                        holder.outOt.setTextColor(Color.parseColor("#f69517"));
                        holder.outOtDate.setTextColor(Color.parseColor("#f69517"));
                        holder.outOtOri.setVisibility(View.VISIBLE);
                    }

                    // The work code counts as changed when the remark differs, since the line
                    // shows the edited remark.
                    if (recValue.remark.equalsIgnoreCase(item.remark)) {
                        holder.workCode.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                    } else {
                        holder.workCode.setTextColor(Color.parseColor("#f69517"));
                        holder.workCodeOri.setVisibility(View.VISIBLE);
                    }

                    // Empty break and OT titles fall back to fixed English labels.
                    if (item.break1Title.equalsIgnoreCase("")) {
                        holder.break1Title.setText("Break 1");
                    } else {
                        holder.break1Title.setText(item.break1Title);
                    }

                    if (item.break2Title.equalsIgnoreCase("")) {
                        holder.break2Title.setText("Break 2");
                    } else {
                        holder.break2Title.setText(item.break2Title);
                    }

                    if (item.break3Title.equalsIgnoreCase("")) {
                        holder.break3Title.setText("Break 3");
                    } else {
                        holder.break3Title.setText(item.break3Title);
                    }

                    if (item.break4Title.equalsIgnoreCase("")) {
                        holder.break4Title.setText("Break 4");
                    } else {
                        holder.break4Title.setText(item.break4Title);
                    }

                    if (item.break5Title.equalsIgnoreCase("")) {
                        holder.break5Title.setText("Break 5");
                    } else {
                        holder.break5Title.setText(item.break5Title);
                    }

                    if (item.otTitle.equalsIgnoreCase("")) {
                        holder.otTitle.setText("OT");
                    } else {
                        holder.otTitle.setText(item.otTitle);
                    }

                    // Each break row follows the record's flag for that break.
                    if (item.showBreak1) {
                        holder.break1DetailsLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.break1DetailsLayout.setVisibility(View.GONE);
                    }

                    if (item.showBreak2) {
                        holder.break2DetailsLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.break2DetailsLayout.setVisibility(View.GONE);
                    }

                    if (item.showBreak3) {
                        holder.break3DetailsLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.break3DetailsLayout.setVisibility(View.GONE);
                    }

                    if (item.showBreak4) {
                        holder.break4DetailsLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.break4DetailsLayout.setVisibility(View.GONE);
                    }

                    if (item.showBreak5) {
                        holder.break5DetailsLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.break5DetailsLayout.setVisibility(View.GONE);
                    }

                    // The daily/weekly block is shown when at least one break row is.
                    if (item.showBreak1 || item.showBreak2
                            || item.showBreak3 || item.showBreak4 || item.showBreak5) {
                        holder.dailyWeeklyDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.dailyWeeklyDataLayout.setVisibility(View.GONE);
                    }

                    if (item.showOt) {
                        holder.otLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.otLayout.setVisibility(View.GONE);
                    }

                    // A normal attendance row shows the punch layout and hides the job-cost list.
                    holder.normalAttendanceLayout.setVisibility(View.VISIBLE);
                    holder.flexiJobCostLayout.setVisibility(View.GONE);

                    // Runs last in this branch because it reads the punch texts written above.
                    markOvernightTimes(holder, item);
                } else {
                    // A job-cost row hides the punch layout and shows the nested list; its diff OT
                    // column follows the same flag as the totals.
                    holder.normalAttendanceLayout.setVisibility(View.GONE);
                    holder.flexiJobCostLayout.setVisibility(View.VISIBLE);

                    if (item.showDiffOt) {
                        holder.jobCostDiffOtLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.jobCostDiffOtLayout.setVisibility(View.GONE);
                    }

                    try {
                        // The shared list is cleared so that entries from another row do not carry
                        // over.
                        jobCostItems.clear();
                        // An empty array (text "[]") yields one blank entry with every corrected
                        // flag "0", so the nested list still shows a row.
                        if (jobCostJson.toString().equalsIgnoreCase("[]")) {
                            JobCostEntry rec = new JobCostEntry();

                            rec.inTime = "";
                            rec.outTime = "";
                            rec.workHour = "";
                            rec.otHour = "";
                            rec.diffOtHour = "";
                            rec.workCode = "";
                            rec.inTimeCorrected = "0";
                            rec.outTimeCorrected = "0";
                            rec.workCodeCorrected = "0";
                            rec.otHourCorrected = "0";
                            rec.diffOtHourCorrected = "0";
                            rec.workHourCorrected = "0";

                            jobCostItems.add(rec);

                        } else {

                            for (int i = 0; i < jobCostJson.length(); i++) {

                                JSONObject jobCostRow;

                                jobCostRow = jobCostJson.getJSONObject(i);
                                JobCostEntry rec = new JobCostEntry();

                                // Rows with an empty Auto_No are skipped. A row missing any key
                                // read here throws JSONException, which ends the loop and skips
                                // the adapter setup below.
                                if (!jobCostRow.getString("Auto_No").equalsIgnoreCase("")) {

                                    // read but not stored
                                    jobCostRow.getString("Auto_No");

                                    rec.inTime = jobCostRow.getString("In");
                                    rec.outTime = jobCostRow.getString("Out");
                                    rec.workHour = jobCostRow.getString("WorkHour");
                                    rec.otHour = jobCostRow.getString("OTHour");
                                    rec.diffOtHour = jobCostRow.getString("DiffOTHour");
                                    rec.workCode = jobCostRow.getString("WorkCode");
                                    // read but not stored
                                    jobCostRow.getString("Remark");
                                    jobCostRow.getString("LastUpdate");
                                    rec.inTimeCorrected = jobCostRow.getString("In_c");
                                    rec.outTimeCorrected = jobCostRow.getString("Out_c");
                                    rec.workCodeCorrected = jobCostRow.getString("WorkCode_c");
                                    rec.otHourCorrected = jobCostRow.getString("OTHour_c");
                                    rec.diffOtHourCorrected = jobCostRow.getString("DiffOTHour_c");
                                    rec.workHourCorrected = jobCostRow.getString("WorkHour_c");

                                    // read but not stored
                                    jobCostRow.getBoolean("isNew");

                                    jobCostItems.add(rec);

                                }
                            }
                        }

                        // The nested adapter receives the entries, the diff OT flag, the raw
                        // attendanceJson and the work date.
                        BaseAdapter jobCostAdapter = new JobCostAdapter(context, isArabic, jobCostItems, item.showDiffOt, attendanceJson, item.workDate);
                        holder.jobCostList.setAdapter(jobCostAdapter);

                        jobCostAdapter.notifyDataSetChanged();
                        // The height is fixed after the adapter is set, because fitListHeight
                        // reads the list's adapter.
                        fitListHeight(holder.jobCostList);

                    } catch (JSONException e) {
                        e.getLocalizedMessage();
                    }
                }

                // The request reason is shown for both normal and job-cost edit rows.
                holder.editAttendanceReason.setText(item.reason);

            }

            // Only the section matching requestType "0" or "1" is made visible; other types leave
            // both sections as they were.
            if (item.requestType.equalsIgnoreCase("0")) {
                holder.overtimeRequestLayout.setVisibility(View.VISIBLE);
                holder.editAttendanceLayout.setVisibility(View.GONE);
            } else if (item.requestType.equalsIgnoreCase("1")) {
                holder.overtimeRequestLayout.setVisibility(View.GONE);
                holder.editAttendanceLayout.setVisibility(View.VISIBLE);
            }

        }

        // Returns the filled row, whether newly inflated or recycled.
        return rowView;
    }
}
