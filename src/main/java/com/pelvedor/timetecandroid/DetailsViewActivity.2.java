package com.pelvedor.timetecandroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.adapter.NotificationListAdapter;
import app.adapter.RecordAdapter;
import app.adapter.UpcomingScheduleAdapter;
import common.HtmlTextFormatter;
import com.pelvedor.timetecandroid.general.DialogHelper;
import com.pelvedor.timetecandroid.general.FileDownloader;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.AppDatabaseHelper;
import com.pelvedor.timetecandroid.object.DashboardItem;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.object.ImageLoader;
import com.pelvedor.timetecandroid.object.ListItem;
import com.pelvedor.timetecandroid.object.NotificationItem;
import com.pelvedor.timetecandroid.object.SpanLinkMovementMethod;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one notification in detail. Schedules, remarks, clocking remarks, attendance notices and
 * plain messages each fill their own section, and recipient and sender names become clickable
 * spans.
 */
public class DetailsViewActivity extends AppCompatActivity implements NotificationListAdapter.OnSpanClickListener, RecordAdapter.AttachmentItemListener, RecordAdapter.AttachmentClickListener {
    private LinearLayout remarkSection;
    private ImageView attachIcon4;
    private String absentConfirmedTitle;
    private LinearLayout clockingRemarkSection;
    private ImageView attachIcon5;
    private String attachPrefix;
    private LinearLayout attendanceSection;
    private String meLabel;
    private LinearLayout attendanceDetailContainer;
    private ImageView clockingRemarkAttachmentIcon;
    private String andLabel;
    private LinearLayout attendanceClockingRow;
    private ImageView clockInTypeIcon;
    private String noListType;
    private LinearLayout recipientRow;
    private String noClockingType;
    private LinearLayout extraLine1Row;
    private String otherNoListType;
    private LinearLayout extraLine2Row;
    private ListView itemList;
    private ArrayList<String> attachUrls;
    private String requestSubject;
    private ArrayList<String> attachNames;
    private ProgressBar attachmentProgress;
    private String approvalLabel;
    private TextView remarkSenderText;
    private String newRequestType;
    private TextView remarkRecipientText;
    private ArrayList<DashboardItem> scheduleItems;
    private String requestStatusType;
    private TextView remarkDateText;
    private ArrayList<SpanInfo> spanEntries;
    private String requestReminderType;
    private TextView remarkTitleText;
    private ArrayList<DashboardRecord> dashboardRecords;
    private String reminderType;
    private TextView remarkBodyText;
    private DialogHelper dialog;
    private String requestReportType;
    private TextView attendanceTitleText;
    private Spannable spannable;
    private String requestRemarkType;
    private TextView attendanceNoteText;
    private RecordAdapter adapter;
    private String requestLocationType;
    private TextView attendanceDateText;
    private FileDownloader attachmentViewer;
    private String buzzedType;
    private TextView subjectText;
    ArrayList<ListItem> approverList;
    private String requestNoticeType;
    private TextView senderText;
    private String notificationTitle;
    private String clockingRemarkType;
    private TextView dateText;
    private String defaultType;
    private String scheduleType;
    private TextView bodyText;
    private String announcementLabel;
    private String requestLeaveType;
    private TextView titleText;
    private String attendanceLabel;
    private TextView locationText;
    private TextView clockingTimeText;
    private SharedPreferences prefs;
    private TextView clockingRemarkText;
    private SharedPreferences settingsPrefs;
    private TextView ccText;
    private String noticeType;
    private ServerConnector apiClient;
    private TextView clockingSenderText;
    private String recipientNoticeType;
    private TextView clockingRecipientText;
    private String listNoticeType;
    private TextView clockingTitleText;
    private String profileNoticeType;
    private TextView extraLine1Text;
    private String absentDaysNoticeType;
    private NotificationItem dashboard;
    private TextView extraLine2Text;
    private String uploadNoticeType;
    private AVLoadingIndicatorView loadingIndicator;
    private LinearLayout attachmentsSection;
    private String hourNoticeType;
    private LocalizedDateFormatter dateFormatter;
    private LinearLayout attachItem1;
    private String companyId;
    private LinearLayout attachItem2;
    private String approverNoticeType;
    private String userId;
    private LinearLayout attachItem3;
    private String approvalNoteType;
    private String userName;
    private LinearLayout attachItem4;
    private String generalNoticeType;
    private String dateFormatPattern;
    private LinearLayout attachItem5;
    private String hintText;
    private LinearLayout contentContainer;
    private String announcementType;
    private String notificationId;
    private LinearLayout actionSection;
    private String bulletinType;
    private String languageCode;
    private TextView attachName1;
    private String circularType;
    private String apiUrl;
    private TextView attachName2;
    private String generalSubjectTitle;
    private TextView attachName3;
    private String generalSubjectType;
    private TextView attachName4;
    private String remarkType;
    private String timeZone;
    private TextView attachName5;
    private ArrayList<DashboardItem> messages;
    private TextView senderLabel;
    private AppDatabaseHelper dbHelper;
    private TextView toLabel;
    private String lateInType;
    private SQLiteDatabase database;
    private TextView ccLabel;
    private String earlyOutType;
    private LinearLayout subjectRow;
    private ImageView attachIcon1;
    private String extendedBreakType;
    private LinearLayout clockDescValue;
    private ImageView attachIcon2;
    private String shortHourType;
    private ImageView attachIcon3;
    private String absentType;
    private Context context = this;
    private boolean isRtl = false;
    private boolean adapterFlag = true;

    /**
     * One clickable span with its start and end offsets in a recipient string. It is applied with
     * SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge is not included.
     */
    class SpanInfo {
        CharSequence text;
        LinkSpan span;
        int start;
        int end;
    }

    /**
     * Fills the detail views for one notification. Category "3", category "4" and all other
     * categories take separate paths. Later blocks may overwrite views that earlier ones set, so
     * their order matters. item.category and item.actionType must be non-null, since
     * equalsIgnoreCase is called on them.
     */
    private void renderDetails(final NotificationItem item) {
        ArrayList<ListItem> notificationUserList = new ArrayList<>();
        String currentId = item.recordId;
        String strTitle = item.actionType;
        boolean isUser = false;
        boolean isPunch = false;

        // A request action in category "3" hands off to MainActivity. finish() does not return
        // from this method, so the rest still runs against this activity's views.
        if (item.category.equalsIgnoreCase("3")) {
            // The type fields are compared ignoring case. A null field never matches, since
            // equalsIgnoreCase returns false for a null argument.
            if (item.actionType.equalsIgnoreCase(newRequestType) || item.actionType.equalsIgnoreCase(requestStatusType) ||
                    item.actionType.equalsIgnoreCase(requestReportType) || item.actionType.equalsIgnoreCase(requestReminderType) ||
                    item.actionType.equalsIgnoreCase(reminderType) || item.actionType.equalsIgnoreCase(requestRemarkType) ||
                    item.actionType.equalsIgnoreCase(requestLocationType) || item.actionType.equalsIgnoreCase(buzzedType) ||
                    item.actionType.equalsIgnoreCase(requestLeaveType)) {
                Intent myRequest = new Intent(this, MainActivity.class);
                myRequest.putExtra("is_notification_redirection", true);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and closes the
                // activities above it, instead of stacking a new one.
                myRequest.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (item.isMyRequest.equalsIgnoreCase("true")) {
                    // The target is left in static fields on NotificationItem. They are set before
                    // startActivity so they are in place when the new activity starts.
                    NotificationItem.redirectMyRequest = true;
                    NotificationItem.redirectTarget = item.requestRef;
                    NotificationItem.redirectExtra = item.requestExtra;
                    myRequest.putExtra("notificationredirection", "myrequest");
                    startActivity(myRequest);
                    finish();
                } else {
                    NotificationItem.redirectApproval = true;
                    NotificationItem.redirectTarget = item.requestRef;
                    NotificationItem.redirectExtra = item.requestExtra;
                    myRequest.putExtra("notificationredirection", "requestapproval");
                    startActivity(myRequest);
                    finish();
                }
            }
        } else if (item.category.equalsIgnoreCase("4")) {
            if (item.actionType.equalsIgnoreCase(noClockingType) ||
                    item.actionType.equalsIgnoreCase(lateInType) ||
                    item.actionType.equalsIgnoreCase(earlyOutType) ||
                    item.actionType.equalsIgnoreCase(extendedBreakType) || item.actionType.equalsIgnoreCase(shortHourType) ||
                    item.actionType.equalsIgnoreCase(absentType)) {
                isPunch = true;
            }
        } else {
            // A new list is built each time, so the adapter holds its own list rather than
            // item.listItems. A null listItems leaves it empty.
            approverList = new ArrayList<>();
            if (item.listItems != null) {
                for (int i = 0; i < item.listItems.size(); i++) {
                    approverList.add(item.listItems.get(i));
                }
            }
            // The user list is used only when it has entries and the action type is not one
            // handled by the remark, clocking remark, schedule or plain-text paths.
            if ((approverList.size() > 0) && (!item.actionType.equalsIgnoreCase(remarkType)) &&
                    !(item.actionType.equalsIgnoreCase(clockingRemarkType)) &&
                    !(item.actionType.equalsIgnoreCase(scheduleType)) &&
                    !(item.actionType.equalsIgnoreCase(noListType)) &&
                    !(item.actionType.equalsIgnoreCase(generalNoticeType)) &&
                    !(item.actionType.equalsIgnoreCase(otherNoListType))) {
                isUser = true;
            }
        }

        boolean isRemark = item.actionType.equalsIgnoreCase(remarkType);
        boolean isClockingRemark = item.actionType.equalsIgnoreCase(clockingRemarkType);
        boolean isSchedule = false;
        if (item.actionType.equalsIgnoreCase(scheduleType)) {
            isSchedule = true;
        } else {
            // clockDescValue stays visible only for schedules, where it is shown again after the
            // list is filled.
            clockDescValue.setVisibility(View.GONE);
        }
        // Hidden by default. Only the plain-text path makes it visible, and only for remarks.
        senderText.setVisibility(View.GONE);
        if (isUser) { // if got user detail
            itemList.setVisibility(View.VISIBLE);
            bodyText.setVisibility(View.GONE);
            attachmentsSection.setVisibility(View.GONE);
            adapter = new RecordAdapter(context, approverList, isRtl, adapterFlag);
            adapter.setOnAttachmentClickListener(this);
            adapter.setOnAttachmentItemListener(this);
            itemList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            actionSection.setVisibility(View.VISIBLE);
        } else if (isSchedule) {
            itemList.setVisibility(View.VISIBLE);
            bodyText.setVisibility(View.GONE);
            attachmentsSection.setVisibility(View.GONE);
            JSONArray jsonArray = null;
            try {
                // On malformed JSON, jsonArray stays null, no rows are built, and scheduleItems
                // keeps what it held before.
                jsonArray = new JSONArray(item.scheduleJson);
                scheduleItems = new ArrayList<>();
            } catch (JSONException e) {
                e.getLocalizedMessage();
            }
            if (jsonArray != null) {
                // header row with the first and last date of the schedule
                try {
                    // The first entry's date must be "yyyy-MM-dd". Year and month go into static
                    // fields on NotificationItem, and parseInt drops leading zeros: "07" gives 7.
                    // An empty array makes getJSONObject(0) throw, and the whole header is
                    // skipped.
                    String[] abc = jsonArray.getJSONObject(0).getString("date").split("-");
                    NotificationItem.scheduleYear = Integer.parseInt(abc[0].trim());
                    NotificationItem.scheduleMonth = Integer.parseInt(abc[1].trim());

                    SimpleDateFormat firstDate = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = firstDate.parse(jsonArray.getJSONObject(0).getString("date"));
                    // The header range runs from the first to the last entry in array order, not
                    // from the earliest to the latest date.
                    Date date2 = firstDate.parse(jsonArray.getJSONObject(jsonArray.length() - 1).getString("date"));

                    // Formatting through dateFormatPattern and parsing back keeps only the fields
                    // that pattern carries.
                    SimpleDateFormat sdf = new SimpleDateFormat(dateFormatPattern);
                    String myDate = sdf.format(date);
                    String myDate2 = sdf.format(date2);
                    Date temp1 = sdf.parse(myDate);
                    Date temp2 = sdf.parse(myDate2);
                    Calendar cal1 = Calendar.getInstance();
                    cal1.setTime(temp1);
                    Calendar cal2 = Calendar.getInstance();
                    cal2.setTime(temp2);
                    // substring(0, 10) needs at least 10 characters of formatted date. Shorter
                    // output throws, and the catch leaves the header row out.
                    String convertedDate = String.valueOf(sdf.format(cal1.getTime())).substring(0, 10);
                    // Both literals are the same interned String, so the comparison is false and
                    // dateString always equals convertedDate. The same holds for the other "" !=
                    // "" tests here.
                    String dateString = "" != "" ? "" : convertedDate;
                    String convertedDate2 = String.valueOf(sdf.format(cal2.getTime())).substring(0, 10);
                    String dateString2 = "" != "" ? "" : convertedDate2;
                    String finalScheduleDate = dateFormatter.getSlashDate(dateString, "dd/MM/yyyy", false);
                    String finalScheduleDate2 = dateFormatter.getSlashDate(dateString2, "dd/MM/yyyy", false);
                    // "EE" gives the short weekday name in the device's default locale, which is
                    // then passed to localizeName.
                    DateFormat shortenedDate = new SimpleDateFormat("EE");
                    String dayName = dateFormatter.localizeName(shortenedDate.format(temp1));
                    String dayName2 = dateFormatter.localizeName(shortenedDate.format(temp2));
                    String dateOnlyString = dayName + ", " + finalScheduleDate;
                    String dateOnlyString2 = dayName2 + ", " + finalScheduleDate2;
                    DashboardItem dateOnly = new DashboardItem();
                    // Labels come from settingsPrefs first, with the bundled string as fallback.
                    // Every label in this method follows the same pattern.
                    dateOnly.dateLabel = settingsPrefs.getString("yourshiftsforthedate", getResources().getString(R.string.yourshiftsforthedate));
                    dateOnly.firstShift = dateOnlyString + " - " + dateOnlyString2;
                    dateOnly.firstShiftName = "";
                    dateOnly.secondShift = "";
                    dateOnly.secondShiftName = "";
                    dateOnly.thirdShift = "";
                    dateOnly.thirdShiftName = "";
                    dateOnly.dayType = "";
                    dateOnly.holiday = "";
                    dateOnly.leaveType = "";
                    scheduleItems.add(dateOnly);

                } catch (Exception ex) {
                    ex.getLocalizedMessage();
                }

                // number of rows in scheduleItems, counting the header
                int count = 1;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject s;
                    DashboardItem dupDashboardItem;
                    try {
                        s = jsonArray.getJSONObject(i);
                        // getString throws JSONException when a key is absent. The catch then
                        // breaks out of the loop, so that entry and every later one are left out.
                        String scheduleString = s.getString("date") + " | " + s.getString("schedule_no") + " | " + s.getString("day_type_indicate") +
                                " | " + s.getString("holiday") + " | " + s.getString("leave_type");
                        dupDashboardItem = new DashboardItem();
                    } catch (JSONException ex) {
                        ex.getLocalizedMessage();
                        break;
                    }

                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date date1 = sdf.parse(s.getString("date"));
                        SimpleDateFormat form = new SimpleDateFormat(dateFormatPattern);
                        Date temp1 = form.parse(form.format(date1));
                        Calendar cal1 = Calendar.getInstance();
                        cal1.setTime(temp1);
                        // The stored server time is parsed with "yyyy-MM-dd". If the preference is
                        // absent, the empty default fails to parse, the catch below swallows it,
                        // and this entry gets no row.
                        Date currServerDt1 = form.parse(form.format(sdf.parse(prefs.getString("currentserverdatetime", ""))));
                        Calendar.getInstance().setTime(currServerDt1);
                        Calendar calYesterday = Calendar.getInstance();
                        calYesterday.setTime(currServerDt1);
                        calYesterday.add(Calendar.DATE, -1);
                        String datetime = String.valueOf(form.format(cal1.getTime()));
                        // The formatted date must be at least 11 characters for both substrings. A
                        // shorter dateFormatPattern output throws, and the catch below skips the
                        // entry.
                        String dateString = datetime.substring(0, 10);
                        datetime.substring(11, datetime.length());
                        if ("" != "") {
                            dateString = "";
                        }
                        String finalScheduleDate = dateFormatter.getSlashDate(dateString, "dd/MM/yyyy", false);
                        DateFormat shortenedDate = new SimpleDateFormat("EE");
                        // The day label has the form "<day>, <date>". It is both shown and
                        // compared to decide whether entries share a day.
                        String dayLabel = dupDashboardItem.dateLabel = dateFormatter.localizeName(shortenedDate.format(temp1)) + ", " + finalScheduleDate;

                        // The first entry always opens a new row. A later entry opens one only
                        // when its day label differs from the last row's; an equal label merges it
                        // into that row. Entries of one day must therefore be adjacent to merge.
                        if (i != 0) {
                            // count starts at 1 for the header row and must equal
                            // scheduleItems.size(), so that last is the index of the most recently
                            // added row.
                            int last = count - 1;
                            if (!dayLabel.equalsIgnoreCase(scheduleItems.get(last).dateLabel)) {
                                dupDashboardItem.firstShift = s.getString("schedule_no");
                                // The shift name is looked up by schedule_no, ignoring case. When
                                // several messages match, the last one wins; with no match, the
                                // name keeps whatever the new item holds.
                                for (int k = 0; k < messages.size(); k++) {
                                    if (s.getString("schedule_no").equalsIgnoreCase(messages.get(k).scheduleNo)) {
                                        String test = messages.get(k).scheduleName;
                                        dupDashboardItem.firstShiftName = messages.get(k).scheduleName;
                                    }
                                }
                                dupDashboardItem.secondShift = "";
                                dupDashboardItem.secondShiftName = "";
                                dupDashboardItem.thirdShift = "";
                                dupDashboardItem.thirdShiftName = "";
                                dupDashboardItem.dayType = s.getString("day_type_indicate");
                                dupDashboardItem.holiday = s.getString("holiday");
                                dupDashboardItem.leaveType = s.getString("leave_type");
                                scheduleItems.add(dupDashboardItem);
                                count++;
                            } else {
                                // same day: fill the first free shift slot of the previous row
                                if (!scheduleItems.get(last).firstShift.equalsIgnoreCase("")) {
                                    if (!scheduleItems.get(last).secondShift.equalsIgnoreCase("")) {
                                        // A day holds at most three shifts. With all three slots
                                        // set, a further entry leaves the shifts as they are but
                                        // still updates leave type, holiday and day type below.
                                        if (!scheduleItems.get(last).thirdShift.equalsIgnoreCase("")) {
                                        } else {
                                            scheduleItems.get(last).thirdShift = s.getString("schedule_no");
                                            for (int k = 0; k < messages.size(); k++) {
                                                if (s.getString("schedule_no").equalsIgnoreCase(messages.get(k).scheduleNo)) {
                                                    String test = messages.get(k).scheduleName;
                                                    scheduleItems.get(last).thirdShiftName = messages.get(k).scheduleName;
                                                }
                                            }
                                        }
                                    } else {
                                        scheduleItems.get(last).secondShift = s.getString("schedule_no");
                                        for (int k = 0; k < messages.size(); k++) {
                                            if (s.getString("schedule_no").equalsIgnoreCase(messages.get(k).scheduleNo)) {
                                                String test = messages.get(k).scheduleName;
                                                scheduleItems.get(last).secondShiftName = messages.get(k).scheduleName;
                                            }
                                        }
                                    }
                                } else {
                                    scheduleItems.get(last).firstShift = s.getString("schedule_no");
                                    for (int k = 0; k < messages.size(); k++) {
                                        if (s.getString("schedule_no").equalsIgnoreCase(messages.get(k).scheduleNo)) {
                                            String test = messages.get(k).scheduleName;
                                            scheduleItems.get(last).firstShiftName = messages.get(k).scheduleName;
                                        }
                                    }
                                }
                                // A non-empty leave type or holiday from a later same-day entry
                                // overwrites the row's value; an empty one keeps it.
                                if (!s.getString("leave_type").equalsIgnoreCase("")) {
                                    scheduleItems.get(last).leaveType = s.getString("leave_type");
                                }
                                if (!s.getString("holiday").equalsIgnoreCase("")) {
                                    scheduleItems.get(last).holiday = s.getString("holiday");
                                }
                                // Day type precedence for a merged row. "4" always replaces. "3"
                                // and "2" replace only when the row is not already "4". Any other
                                // value never replaces. A row at "1" followed by "3" and then "2"
                                // ends at "2"; a row at "4" stays "4".
                                if (s.getString("day_type_indicate").equalsIgnoreCase("4")) {
                                    scheduleItems.get(last).dayType = s.getString("day_type_indicate");
                                } else if (s.getString("day_type_indicate").equalsIgnoreCase("3") &&
                                        (!scheduleItems.get(last).dayType.equalsIgnoreCase("4"))) {
                                    scheduleItems.get(last).dayType = s.getString("day_type_indicate");
                                } else if (s.getString("day_type_indicate").equalsIgnoreCase("2") &&
                                        (!scheduleItems.get(last).dayType.equalsIgnoreCase("4"))) {
                                    scheduleItems.get(last).dayType = s.getString("day_type_indicate");
                                }
                            }
                        } else {
                            dupDashboardItem.firstShift = s.getString("schedule_no");
                            for (int k = 0; k < messages.size(); k++) {
                                if (s.getString("schedule_no").equalsIgnoreCase(messages.get(k).scheduleNo)) {
                                    String test = messages.get(k).scheduleName;
                                    dupDashboardItem.firstShiftName = messages.get(k).scheduleName;
                                }
                            }
                            dupDashboardItem.secondShift = "";
                            dupDashboardItem.secondShiftName = "";
                            dupDashboardItem.thirdShift = "";
                            dupDashboardItem.thirdShiftName = "";
                            dupDashboardItem.dayType = s.getString("day_type_indicate");
                            dupDashboardItem.holiday = s.getString("holiday");
                            dupDashboardItem.leaveType = s.getString("leave_type");
                            scheduleItems.add(dupDashboardItem);
                            count++;
                        }
                    } catch (Exception ex) {
                        ex.getLocalizedMessage();
                    }
                }
            }

            BaseAdapter scheduleAdapter = new UpcomingScheduleAdapter(context, scheduleItems, isRtl);
            itemList.setAdapter(scheduleAdapter);
            scheduleAdapter.notifyDataSetChanged();
            actionSection.setVisibility(View.VISIBLE);
            // Shown only after the schedule list has been filled.
            clockDescValue.setVisibility(View.VISIBLE);
        } else if (!isRemark && !isClockingRemark && !isSchedule && !isPunch && !item.category.equalsIgnoreCase("0") &&
                !item.category.equalsIgnoreCase("3") && !item.category.equalsIgnoreCase("4")) {
            actionSection.setVisibility(View.GONE);
            itemList.setVisibility(View.GONE);
            bodyText.setVisibility(View.VISIBLE);

            if (item.actionType.equalsIgnoreCase(remarkType)) {
                senderText.setVisibility(View.VISIBLE);
                StringBuffer sb = new StringBuffer(item.remarkInfo);
                // user tokens: group 1 is the name, group 3 the user id
                Pattern zzzPattern = Pattern.compile("\\*@(.+?)\\|(.+?)\\|(.+?)\\|(.*?)\\|(.+?)@\\*");
                Matcher m = zzzPattern.matcher(sb.toString());
                boolean flag1 = false;
                // Each match overwrites the text, so with several tokens the last one is shown.
                while (m.find()) {
                    senderText.setText(m.group(1));
                    flag1 = true;
                }

                if (!flag1) {
                    // Without any token, a fixed administrator label is shown in grey.
                    senderText.setText("System Administrator");
                    senderText.setTextColor(getResources().getColor(R.color.text_grey_light));
                } else {
                    senderText.setTextColor(getResources().getColor(R.color.clickable_blue));
                }
            }

            String test = item.bodyText;
            bodyText.setText(test);
            if (isRtl) {
                bodyText.setGravity(Gravity.RIGHT); // for RTL
            } else {
                bodyText.setGravity(Gravity.LEFT); // for LTR
            }
        }

        contentContainer.setVisibility(View.VISIBLE);
        dateText.setText(item.dateText);

        // Title choice. Announcement, bulletin, circular and remark types get announcementLabel.
        // The general notice type shows itself, and the other notice types show noticeType.
        // Request status, report and notice types get approvalLabel. Everything else gets
        // attendanceLabel.
        if (!item.actionType.equalsIgnoreCase(announcementType) && !item.actionType.equalsIgnoreCase(bulletinType) &&
                !item.actionType.equalsIgnoreCase(circularType) && !item.actionType.equalsIgnoreCase(remarkType)) {
            if (item.actionType.equalsIgnoreCase(generalNoticeType)) {
                titleText.setText(generalNoticeType);
            } else if (!item.actionType.equalsIgnoreCase(noticeType) && !item.actionType.equalsIgnoreCase(recipientNoticeType) &&
                    !item.actionType.equalsIgnoreCase(listNoticeType) &&
                    !item.actionType.equalsIgnoreCase(profileNoticeType) &&
                    !item.actionType.equalsIgnoreCase(absentDaysNoticeType) &&
                    !item.actionType.equalsIgnoreCase(uploadNoticeType) &&
                    !item.actionType.equalsIgnoreCase(hourNoticeType) &&
                    !item.actionType.equalsIgnoreCase(approverNoticeType) &&
                    !item.actionType.equalsIgnoreCase(approvalNoteType)) {
                // Non-schedule types that get attendanceLabel also switch to the plain body view
                // and hide the subject and action rows.
                if (!item.actionType.equalsIgnoreCase(requestStatusType) &&
                        !item.actionType.equalsIgnoreCase(requestReportType) && !item.actionType.equalsIgnoreCase(requestNoticeType)) {
                    if (item.actionType.equalsIgnoreCase(scheduleType)) {
                        titleText.setText(attendanceLabel);
                    } else {
                        titleText.setText(attendanceLabel);
                        bodyText.setText(item.bodyText);
                        bodyText.setVisibility(View.VISIBLE);
                        subjectRow.setVisibility(View.GONE);
                        actionSection.setVisibility(View.GONE);
                    }
                } else {
                    titleText.setText(approvalLabel);
                    // The approval title is stored under "strtitle" each time this branch runs.
                    prefs.edit().putString("strtitle", approvalLabel).apply();
                }
            } else {
                titleText.setText(noticeType);
            }
        } else {
            titleText.setText(announcementLabel);
        }

        // Subject choice. Remark and notice types show detailText, and announcement, bulletin and
        // circular show their own action type. All other types are tested in order and mapped to a
        // title string, so the first matching test decides.
        if (!item.actionType.equalsIgnoreCase(remarkType) &&
                !item.actionType.equalsIgnoreCase(noticeType)) {

            if (!item.actionType.equalsIgnoreCase(circularType) &&
                    !item.actionType.equalsIgnoreCase(announcementType) &&
                    !item.actionType.equalsIgnoreCase(bulletinType)) {
                if (item.actionType.equalsIgnoreCase(generalSubjectType)) {
                    subjectText.setText(generalSubjectTitle);
                } else if (item.actionType.equalsIgnoreCase(lateInType)) {
                    subjectText.setText(lateInType);
                } else if (item.actionType.equalsIgnoreCase(earlyOutType)) {
                    subjectText.setText(earlyOutType);
                } else if (item.actionType.equalsIgnoreCase(extendedBreakType)) {
                    subjectText.setText(extendedBreakType);
                } else if (item.actionType.equalsIgnoreCase(shortHourType)) {
                    subjectText.setText(shortHourType);
                } else if (item.actionType.equalsIgnoreCase(absentType) && item.stateValue.equalsIgnoreCase("False")) {
                    subjectText.setText(absentType);
                } else if (item.actionType.equalsIgnoreCase(recipientNoticeType)) {
                    // An empty detailText hides the subject row, but the subject text is still
                    // set.
                    if (item.detailText.equalsIgnoreCase(""))
                        subjectRow.setVisibility(View.GONE);
                    subjectText.setText(recipientNoticeType);
                    actionSection.setVisibility(View.GONE);
                    bodyText.setText(item.bodyText);
                    bodyText.setVisibility(View.VISIBLE);
                } else if (item.actionType.equalsIgnoreCase(listNoticeType)) {
                    if (item.detailText.equalsIgnoreCase(""))
                        subjectRow.setVisibility(View.GONE);
                    subjectText.setText(listNoticeType);
                    actionSection.setVisibility(View.GONE);
                    bodyText.setText(item.bodyText);
                    bodyText.setVisibility(View.VISIBLE);
                } else if (item.actionType.equalsIgnoreCase(absentDaysNoticeType)) {
                    subjectText.setText(absentDaysNoticeType);
                } else if (item.actionType.equalsIgnoreCase(uploadNoticeType)) {
                    subjectText.setText(uploadNoticeType);
                } else if (item.actionType.equalsIgnoreCase(hourNoticeType)) {
                    subjectText.setText(hourNoticeType);
                } else if (item.actionType.equalsIgnoreCase(approverNoticeType)) {
                    subjectText.setText(approverNoticeType);
                    // The approver notice centres the body, replacing the RTL or LTR gravity set
                    // earlier.
                    bodyText.setGravity(Gravity.CENTER);
                } else if (item.actionType.equalsIgnoreCase(approvalNoteType)) {
                    subjectText.setText(approvalNoteType);
                } else if (item.actionType.equalsIgnoreCase(absentType) && item.stateValue.equalsIgnoreCase("True")) {
                    subjectText.setText(absentConfirmedTitle);
                } else if (!item.actionType.equalsIgnoreCase(requestStatusType) &&
                        !item.actionType.equalsIgnoreCase(requestReportType)) {
                    if (item.actionType.equalsIgnoreCase(scheduleType)) {
                        subjectText.setText(scheduleType);
                    } else if (!item.actionType.equalsIgnoreCase(generalNoticeType) &&
                            !item.actionType.equalsIgnoreCase(requestNoticeType)) {
                        subjectText.setText(generalSubjectType);
                    } else {
                        subjectRow.setVisibility(View.GONE);
                        bodyText.setText(item.bodyText);
                        bodyText.setVisibility(View.VISIBLE);
                        actionSection.setVisibility(View.GONE);
                    }
                } else {
                    subjectText.setText(requestSubject);
                }
            } else {
                subjectText.setText(item.actionType);
                // Without approver info, these types show the plain body and hide the action
                // section.
                if (item.approverInfo.equalsIgnoreCase("")) {
                    actionSection.setVisibility(View.GONE);
                    bodyText.setVisibility(View.VISIBLE);
                    bodyText.setText(item.bodyText);
                }
            }

        } else {
            subjectText.setText(item.detailText);
        }

        // This runs after the title and subject chains so that the default type overrides whatever
        // they set. Moved earlier, those chains would overwrite it.
        if (item.actionType.equalsIgnoreCase(defaultType)) {
            titleText.setText(notificationTitle);
            bodyText.setText(item.bodyText);
            bodyText.setVisibility(View.VISIBLE);

            if (item.detailText.equalsIgnoreCase("")) {
                subjectRow.setVisibility(View.GONE);
            } else {
                subjectRow.setVisibility(View.VISIBLE);
                subjectText.setText(item.detailText);
            }
            actionSection.setVisibility(View.GONE);
        }

        // Each listed subtype code of type "2" forces the attendance title over the one chosen
        // above. Other subtype codes keep it.
        if (item.typeCode.equalsIgnoreCase("2")) {
            if (item.subtypeCode.equalsIgnoreCase("64")) {
                titleText.setText(attendanceLabel);
            } else if (item.subtypeCode.equalsIgnoreCase("65")) {
                titleText.setText(attendanceLabel);
            } else if (item.subtypeCode.equalsIgnoreCase("66")) {
                titleText.setText(attendanceLabel);
            } else if (item.subtypeCode.equalsIgnoreCase("67")) {
                titleText.setText(attendanceLabel);
            } else if (item.subtypeCode.equalsIgnoreCase("68")) {
                titleText.setText(attendanceLabel);
            } else if (item.subtypeCode.equalsIgnoreCase("69")) {
                titleText.setText(attendanceLabel);
            } else if (item.subtypeCode.equalsIgnoreCase("79")) {
                titleText.setText(attendanceLabel);
            } else if (item.subtypeCode.equalsIgnoreCase("80")) {
                titleText.setText(attendanceLabel);
            } else if (item.subtypeCode.equalsIgnoreCase("145")) {
                titleText.setText(attendanceLabel);
            }
        }

        // For type "11" bodies marked with "<%#>", the "[remark]" placeholder is filled and the
        // first two "%#" become span tags. "<%#>Open</%#>" becomes "<span
        // style='color:blue'>Open</span>" before Html.fromHtml. item.remark must not be null,
        // since String.replace throws on a null replacement.
        if (item.typeCode.equalsIgnoreCase("11")) {
            if (item.bodyText.contains("<%#>")) {
                String result = item.bodyText.replace("[remark]", item.remark);
                result = result.replaceFirst("%#", "span style='color:blue'");
                result = result.replaceFirst("%#", "/span");
                Spanned s = Html.fromHtml(result);
                titleText.setText(approvalLabel);
                bodyText.setText(s);
                // The whole body is the click target, and it opens item.webLink.
                bodyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openWebView(item.webLink);
                    }
                });
            }
        }
        // Category "0" skips the filling, but remarkSection is still shown.
        if (isRemark) {
            if (!item.category.equalsIgnoreCase("0")) {
                actionSection.setVisibility(View.GONE);
                itemList.setVisibility(View.GONE);
                attachmentsSection.setVisibility(View.GONE);
                attachItem1.setVisibility(View.GONE);
                attachItem2.setVisibility(View.GONE);
                attachItem3.setVisibility(View.GONE);
                attachItem4.setVisibility(View.GONE);
                attachItem5.setVisibility(View.GONE);
                remarkTitleText.setText(HtmlTextFormatter.format(item.detailText));

                Boolean hasMore = false;
                dashboardRecords = new ArrayList<DashboardRecord>();
                // properNames is shown; actualNames holds "name / id" entries separated by "##"
                String actualNames = "";
                String properNames = "";
                try {
                    // One recipient shows a name; two show "A and B". A UID equal to the current
                    // user's is shown as meLabel. actualNames pairs each shown name with its UID
                    // as "name / UID" so the spans can carry the id.
                    JSONArray jsonArray = new JSONArray(item.userJson);
                    if (jsonArray.length() == 1) {
                        JSONObject jobj = jsonArray.getJSONObject(0);
                        if (jobj.getString("UID").equalsIgnoreCase(prefs.getString("companyuserid", ""))) {
                            properNames = meLabel;
                            actualNames = meLabel + " / " + jobj.getString("UID");
                        } else {
                            properNames = jobj.getString("Name");
                            actualNames = jobj.getString("Name") + " / " + jobj.getString("UID");
                        }

                    } else if (jsonArray.length() == 2) {
                        for (int b = 0; b < jsonArray.length(); b++) {
                            JSONObject jobj = jsonArray.getJSONObject(b);
                            if (b == 0) {
                                if (jobj.getString("UID").equalsIgnoreCase(prefs.getString("companyuserid", ""))) {
                                    properNames = meLabel;
                                    actualNames = meLabel + " / " + jobj.getString("UID");
                                } else {
                                    properNames = jobj.getString("Name");
                                    actualNames = jobj.getString("Name") + " / " + jobj.getString("UID");
                                }
                            } else {
                                if (jobj.getString("UID").equalsIgnoreCase(prefs.getString("companyuserid", ""))) {
                                    properNames += (" " + andLabel + " " + meLabel);
                                    actualNames += ("##" + meLabel + " / " + jobj.getString("UID"));
                                } else {
                                    properNames += (" " + andLabel + " " + jobj.getString("Name"));
                                    actualNames += ("##" + jobj.getString("Name") + " / " + jobj.getString("UID"));
                                }
                            }
                        }
                    } else {
                        // Three or more recipients: the first two are joined with ", ". A third is
                        // added as ", and C" only when there are exactly three; otherwise the rest
                        // collapse into one "and N others" entry. Here names are never replaced by
                        // meLabel, unlike the one- and two-recipient cases.
                        for (int b = 0; b < jsonArray.length(); b++) {
                            JSONObject jobj = jsonArray.getJSONObject(b);
                            if (!hasMore) {
                                if (b == 0) {
                                    properNames = jobj.getString("Name");
                                    actualNames = (jobj.getString("Name") + " / " + jobj.getString("UID"));
                                } else if (b == 1) {
                                    properNames += (", " + jobj.getString("Name"));
                                    actualNames += ("##" + jobj.getString("Name") + " / " + jobj.getString("UID"));
                                } else if (b == 2 && jsonArray.length() == 3) {
                                    properNames += (", " + settingsPrefs.getString("and", getResources().getString(R.string.and)) + " " + jobj.getString("Name"));
                                    actualNames += ("##" + jobj.getString("Name") + " / " + jobj.getString("UID"));
                                } else {
                                    hasMore = true;
                                    properNames += (", " + settingsPrefs.getString("and", getResources().getString(R.string.and)) + " " + String.valueOf((jsonArray.length() - 2)) + " " + settingsPrefs.getString("others", getResources().getString(R.string.others)));
                                    // N counts everyone after the first two, so five recipients
                                    // read "A, B, and 3 others". The entry "3 others /  " keeps a
                                    // trailing space so the split below still gives two parts.
                                    actualNames += ("##" + String.valueOf((jsonArray.length() - 2)) + " " + settingsPrefs.getString("others", getResources().getString(R.string.others)) + " /  ");
                                }
                            }
                            // Every recipient from index 2 on is recorded, even when there are
                            // exactly three. dashboardRecords then holds length - 2 entries: five
                            // recipients give three records, which matches the "3 others" count.
                            if (b >= 2) {
                                DashboardRecord aRecord = new DashboardRecord();
                                aRecord.uid = (jobj.getString("UID"));
                                aRecord.name = (jobj.getString("Name"));
                                dashboardRecords.add(aRecord);
                            }
                        }
                    }
                } catch (JSONException ex) {
                    ex.getLocalizedMessage();
                }
                remarkRecipientText.setText(properNames);
                spanEntries = new ArrayList<SpanInfo>();

                // The spannable is built from the text just set, so offsets found in that same
                // string fit it. Spans are collected first and then applied together.
                spannable = new SpannableString(remarkRecipientText.getText().toString());
                String[] names = actualNames.split("##");

                for (int i = 0; i < names.length; i++) {
                    // Each "##" entry must contain " / " so that nameVal has a second element.
                    // This is why the "others" entry ends in " /  " with two spaces: "3 others /
                    // " splits into "3 others" and " ", because split drops only trailing empty
                    // strings.
                    String nameVal[] = names[i].split(" / ");

                    String theProperName = nameVal[0];
                    String theActualName = nameVal[1];
                    String theStr = names[i] + " | " + theProperName + " | " + theActualName;
                    addClickableSpan(spanEntries, remarkRecipientText.getText().toString(), theProperName, theActualName);
                }

                for (int i = 0; i < spanEntries.size(); i++) {
                    SpanInfo info = spanEntries.get(i);
                    String infoStr = String.valueOf(info.start);
                    spannable.setSpan(info.span, info.start, info.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                remarkRecipientText.setText(spannable);
                // Clickable spans only react to taps when the view has a movement method.
                remarkRecipientText.setMovementMethod(SpanLinkMovementMethod.getSharedInstance());

                StringBuffer sb = new StringBuffer(item.remarkInfo);
                // Same token format as above. With several tokens, the last one decides both the
                // sender text and the id used on tap. Group 3 is compared with the stored company
                // user id to show meLabel.
                Pattern zzzPattern = Pattern.compile("\\*@(.+?)\\|(.+?)\\|(.+?)\\|(.*?)\\|(.+?)@\\*");
                Matcher m = zzzPattern.matcher(sb.toString());
                String zzzRemarkUserPro = "";
                String zzzRemarkUsername = "";
                boolean flag = false;
                while (m.find()) {
                    if (m.group(3).equalsIgnoreCase(prefs.getString("companyuserid", ""))) { //me
                        remarkSenderText.setText(meLabel);
                    } else {
                        remarkSenderText.setText(m.group(1));
                    }
                    zzzRemarkUserPro = m.group(3);
                    zzzRemarkUsername = m.group(1);
                    flag = true;
                }

                // Without any token, the raw remarkInfo is shown in grey, or the fixed
                // administrator label when remarkInfo is empty.
                if (!flag) {
                    if (item.remarkInfo.equals("")) {
                        remarkSenderText.setText("System Administrator");
                    } else {
                        remarkSenderText.setText(item.remarkInfo);
                    }
                    remarkSenderText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                } else {
                    remarkSenderText.setTextColor(context.getResources().getColor(R.color.clickable_blue));
                }

                final String finalZzzRemarkUserPro2 = zzzRemarkUserPro;
                final String finalZzzRemarkUsername2 = zzzRemarkUsername;
                remarkSenderText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ListItem uu = new ListItem();
                        // When no token matched, the id stays empty and a tap does nothing.
                        if (!finalZzzRemarkUserPro2.equalsIgnoreCase("")) {
                            uu.userId = finalZzzRemarkUserPro2;
                            uu.userName = finalZzzRemarkUsername2;
                            downloadAttachment(uu);
                        }
                    }
                });

                String test = item.bodyText;
                remarkBodyText.setText(HtmlTextFormatter.format(test));

                if (isRtl) {
                    remarkBodyText.setGravity(Gravity.RIGHT); // for RTL
                } else {
                    remarkBodyText.setGravity(Gravity.LEFT); // for LTR
                }
                remarkDateText.setText(item.dateText);
                attachUrls = new ArrayList<String>();
                attachNames = new ArrayList<String>();
                // attachmentUrls is comma-separated. Every URL is kept in attachUrls, but only the
                // first five get a row. The icon follows the text after the last '.' of the last
                // path segment, ignoring case, so ".../Report.PDF" gets the pdf icon. A name
                // without a dot uses the whole name, which falls to the generic icon.
                if (!item.attachmentUrls.equalsIgnoreCase("")) {
                    attachmentsSection.setVisibility(View.VISIBLE);
                    String[] attachArr = item.attachmentUrls.split(",");
                    for (int av = 0; av < attachArr.length; av++) {
                        attachUrls.add(attachArr[av]);
                        String s = "attachment" + String.valueOf(av);
                        String arr = attachUrls.get(av);
                        String name = attachArr[av].substring(attachArr[av].lastIndexOf('/') + 1, attachArr[av].length());

                        name = name.substring(name.lastIndexOf(".") + 1);
                        String key = "attachmentextension" + String.valueOf(av);

                        if (av == 0) {
                            attachItem1.setVisibility((View.VISIBLE));
                            if (name.equalsIgnoreCase("pdf"))
                                attachIcon1.setImageResource(R.drawable.file_pdf);
                            else if (name.equalsIgnoreCase("png"))
                                attachIcon1.setImageResource(R.drawable.file_png);
                            else if (name.equalsIgnoreCase("jpeg") || name.equalsIgnoreCase("jpg"))
                                attachIcon1.setImageResource(R.drawable.file_jpg);
                            else if (name.equalsIgnoreCase("ppt") || name.equalsIgnoreCase("pptx"))
                                attachIcon1.setImageResource(R.drawable.file_ppt);
                            else if (name.equalsIgnoreCase("xlsx") || name.equalsIgnoreCase("xls"))
                                attachIcon1.setImageResource(R.drawable.file_xls);
                            else if (name.equalsIgnoreCase("docx") || name.equalsIgnoreCase("doc"))
                                attachIcon1.setImageResource(R.drawable.file_doc);
                            else if (name.equalsIgnoreCase("txt"))
                                attachIcon1.setImageResource(R.drawable.file_txt);
                            else
                                attachIcon1.setImageResource(R.drawable.memo_attach);

                            // Default label until real names are applied below, for example
                            // attachPrefix + "-1.pdf".
                            attachName1.setText(attachPrefix + "-1" + "." + name);
                        }

                        if (av == 1) {
                            attachItem2.setVisibility((View.VISIBLE));

                            if (name.equalsIgnoreCase("pdf"))
                                attachIcon2.setImageResource(R.drawable.file_pdf);
                            else if (name.equalsIgnoreCase("png"))
                                attachIcon2.setImageResource(R.drawable.file_png);
                            else if (name.equalsIgnoreCase("jpeg") || name.equalsIgnoreCase("jpg"))
                                attachIcon2.setImageResource(R.drawable.file_jpg);
                            else if (name.equalsIgnoreCase("ppt") || name.equalsIgnoreCase("pptx"))
                                attachIcon2.setImageResource(R.drawable.file_ppt);
                            else if (name.equalsIgnoreCase("xlsx") || name.equalsIgnoreCase("xls"))
                                attachIcon2.setImageResource(R.drawable.file_xls);
                            else if (name.equalsIgnoreCase("doc") || name.equalsIgnoreCase("docx"))
                                attachIcon2.setImageResource(R.drawable.file_doc);
                            else if (name.equalsIgnoreCase("txt"))
                                attachIcon2.setImageResource(R.drawable.file_txt);
                            else
                                attachIcon2.setImageResource(R.drawable.memo_attach);

                            attachName2.setText(attachPrefix + "-2" + "." + name);
                        }

                        if (av == 2) {
                            attachItem3.setVisibility((View.VISIBLE));
                            if (name.equalsIgnoreCase("pdf"))
                                attachIcon3.setImageResource(R.drawable.file_pdf);
                            else if (name.equalsIgnoreCase("png"))
                                attachIcon3.setImageResource(R.drawable.file_png);
                            else if (name.equalsIgnoreCase("jpeg") || name.equalsIgnoreCase("jpg"))
                                attachIcon3.setImageResource(R.drawable.file_jpg);
                            else if (name.equalsIgnoreCase("ppt") || name.equalsIgnoreCase("pptx"))
                                attachIcon3.setImageResource(R.drawable.file_ppt);
                            else if (name.equalsIgnoreCase("xlsx") || name.equalsIgnoreCase("xls"))
                                attachIcon3.setImageResource(R.drawable.file_xls);
                            else if (name.equalsIgnoreCase("doc") || name.equalsIgnoreCase("docx"))
                                attachIcon3.setImageResource(R.drawable.file_doc);
                            else if (name.equalsIgnoreCase("txt"))
                                attachIcon3.setImageResource(R.drawable.file_txt);
                            else
                                attachIcon3.setImageResource(R.drawable.memo_attach);

                            attachName3.setText(attachPrefix + "-3" + "." + name);
                        }

                        if (av == 3) {
                            attachItem4.setVisibility((View.VISIBLE));
                            if (name.equalsIgnoreCase("pdf"))
                                attachIcon4.setImageResource(R.drawable.file_pdf);
                            else if (name.equalsIgnoreCase("png"))
                                attachIcon4.setImageResource(R.drawable.file_png);
                            else if (name.equalsIgnoreCase("jpeg") || name.equalsIgnoreCase("jpg"))
                                attachIcon4.setImageResource(R.drawable.file_jpg);
                            else if (name.equalsIgnoreCase("ppt") || name.equalsIgnoreCase("pptx"))
                                attachIcon4.setImageResource(R.drawable.file_ppt);
                            else if (name.equalsIgnoreCase("xlsx") || name.equalsIgnoreCase("xls"))
                                attachIcon4.setImageResource(R.drawable.file_xls);
                            else if (name.equalsIgnoreCase("doc") || name.equalsIgnoreCase("docx"))
                                attachIcon4.setImageResource(R.drawable.file_doc);
                            else if (name.equalsIgnoreCase("txt"))
                                attachIcon4.setImageResource(R.drawable.file_txt);
                            else
                                attachIcon4.setImageResource(R.drawable.memo_attach);

                            attachName4.setText(attachPrefix + "-4" + "." + name);
                        }

                        if (av == 4) {
                            attachItem5.setVisibility((View.VISIBLE));
                            if (name.equalsIgnoreCase("pdf"))
                                attachIcon5.setImageResource(R.drawable.file_pdf);
                            else if (name.equalsIgnoreCase("png"))
                                attachIcon5.setImageResource(R.drawable.file_png);
                            else if (name.equalsIgnoreCase("jpeg") || name.equalsIgnoreCase("jpg"))
                                attachIcon5.setImageResource(R.drawable.file_jpg);
                            else if (name.equalsIgnoreCase("ppt") || name.equalsIgnoreCase("pptx"))
                                attachIcon5.setImageResource(R.drawable.file_ppt);
                            else if (name.equalsIgnoreCase("xlsx") || name.equalsIgnoreCase("xls"))
                                attachIcon5.setImageResource(R.drawable.file_xls);
                            else if (name.equalsIgnoreCase("docx") || name.equalsIgnoreCase("doc"))
                                attachIcon5.setImageResource(R.drawable.file_doc);
                            else if (name.equalsIgnoreCase("txt"))
                                attachIcon5.setImageResource(R.drawable.file_txt);
                            else
                                attachIcon5.setImageResource(R.drawable.memo_attach);

                            attachName5.setText(attachPrefix + "-5" + "." + name);
                        }
                    }
                    // Names are matched to rows by position, so they must be in the same order as
                    // the URLs. They replace the default labels.
                    if (!item.attachmentNames.equalsIgnoreCase("")) {
                        String[] nArr = item.attachmentNames.split(",");
                        try {
                            for (int naV = 0; naV < nArr.length; naV++) {
                                attachNames.add(nArr[naV]);
                                if (naV == 0) {
                                    // URLDecoder turns "%20" and "+" into spaces, so
                                    // "my%20file+v2.pdf" shows as "my file v2.pdf". UTF-8 is
                                    // always supported, so the catch is not expected to run.
                                    attachName1.setText(URLDecoder.decode(nArr[naV], "UTF-8"));
                                }
                                if (naV == 1) {
                                    attachName2.setText(URLDecoder.decode(nArr[naV], "UTF-8"));
                                }
                                if (naV == 2) {
                                    attachName3.setText(URLDecoder.decode(nArr[naV], "UTF-8"));
                                }
                                if (naV == 3) {
                                    attachName4.setText(URLDecoder.decode(nArr[naV], "UTF-8"));
                                }
                                if (naV == 4) {
                                    attachName5.setText(URLDecoder.decode(nArr[naV], "UTF-8"));
                                }
                            }
                        } catch (UnsupportedEncodingException ex) {
                            ex.getLocalizedMessage();
                        }

                    }
                } else
                    attachmentsSection.setVisibility(View.GONE);

            }

            remarkSection.setVisibility(View.VISIBLE);
        }
        if (isClockingRemark) {
            if (!item.category.equalsIgnoreCase("0")) {
                actionSection.setVisibility(View.GONE);
                itemList.setVisibility(View.GONE);
                attachmentsSection.setVisibility(View.GONE);
                attachItem1.setVisibility(View.GONE);
                attachItem2.setVisibility(View.GONE);
                attachItem3.setVisibility(View.GONE);
                attachItem4.setVisibility(View.GONE);
                attachItem5.setVisibility(View.GONE);
                clockingTitleText.setText(HtmlTextFormatter.format(settingsPrefs.getString("clockingremark",
                        getResources().getString(R.string.clockingremark))));
                senderLabel.setText(settingsPrefs.getString("sender", getResources().getString(R.string.sender)));
                toLabel.setText(settingsPrefs.getString("to", getResources().getString(R.string.to)));
                ccLabel.setText(settingsPrefs.getString("cc", getResources().getString(R.string.cc)));

                Boolean hasMore = false;
                dashboardRecords = new ArrayList<DashboardRecord>();
                String recipientJson = item.recipientJson;
                // A null, empty or literal "null" recipient list hides the "to" row.
                if (recipientJson != null && !recipientJson.isEmpty() && !item.recipientJson.equalsIgnoreCase("null")) {
                    String actualNames = "";
                    String properNames = "";
                    try {
                        JSONArray jsonArray = new JSONArray(item.recipientJson);
                        if (jsonArray.length() == 1) {
                            JSONObject jobj = jsonArray.getJSONObject(0);
                            if (jobj.getString("UID").equalsIgnoreCase(prefs.getString("companyuserid", ""))) {
                                properNames = meLabel;
                                actualNames = meLabel + " / " + jobj.getString("UID");
                            } else {
                                properNames = jobj.getString("Name");
                                actualNames = jobj.getString("Name") + " / " + jobj.getString("UID");
                            }
                        } else if (jsonArray.length() == 2) {
                            for (int b = 0; b < jsonArray.length(); b++) {
                                JSONObject jobj = jsonArray.getJSONObject(b);
                                if (b == 0) {
                                    if (jobj.getString("UID").equalsIgnoreCase(prefs.getString("companyuserid", ""))) {
                                        properNames = meLabel;
                                        actualNames = meLabel + " / " + jobj.getString("UID");
                                    } else {
                                        properNames = jobj.getString("Name");
                                        actualNames = jobj.getString("Name") + " / " + jobj.getString("UID");
                                    }
                                } else {
                                    if (jobj.getString("UID").equalsIgnoreCase(prefs.getString("companyuserid", ""))) {
                                        properNames += (" " + andLabel + " " + meLabel);
                                        actualNames += ("##" + meLabel + " / " + jobj.getString("UID"));
                                    } else {
                                        properNames += (" " + andLabel + " " + jobj.getString("Name"));
                                        actualNames += ("##" + jobj.getString("Name") + " / " + jobj.getString("UID"));
                                    }
                                }
                            }
                        } else {
                            // Same layout as the remark recipients, except that each of the first
                            // three names becomes meLabel when its UID equals the stored company
                            // user id.
                            for (int b = 0; b < jsonArray.length(); b++) {
                                JSONObject jobj = jsonArray.getJSONObject(b);
                                if (!hasMore) {
                                    boolean isMe = false;
                                    if (b == 0) {
                                        if (jobj.getString("UID").equalsIgnoreCase(prefs.getString("companyuserid", ""))) {
                                            properNames = meLabel;
                                            actualNames = meLabel + " / " + jobj.getString("UID");
                                        } else {
                                            properNames = jobj.getString("Name");
                                            actualNames = jobj.getString("Name") + " / " + jobj.getString("UID");
                                        }
                                    } else if (b == 1) {
                                        if (jobj.getString("UID").equalsIgnoreCase(prefs.getString("companyuserid", ""))) {
                                            properNames += (", " + meLabel);
                                            actualNames += ("##" + meLabel + " / " + jobj.getString("UID"));
                                        } else {
                                            properNames += (", " + jobj.getString("Name"));
                                            actualNames += ("##" + jobj.getString("Name") + " / " + jobj.getString("UID"));
                                        }
                                    } else if (b == 2 && jsonArray.length() == 3) {
                                        if (jobj.getString("UID").equalsIgnoreCase(prefs.getString("companyuserid", ""))) {
                                            properNames += (", " + settingsPrefs.getString("and", getResources().getString(R.string.and)) + " " + meLabel);
                                            actualNames += ("##" + meLabel + " / " + jobj.getString("UID"));
                                        } else {
                                            properNames += (", " + settingsPrefs.getString("and", getResources().getString(R.string.and)) + " " + jobj.getString("Name"));
                                            actualNames += ("##" + jobj.getString("Name") + " / " + jobj.getString("UID"));
                                        }
                                    } else {
                                        hasMore = true;
                                        properNames += (", " + settingsPrefs.getString("and", getResources().getString(R.string.and)) + " " + String.valueOf((jsonArray.length() - 2)) + " " + settingsPrefs.getString("others", getResources().getString(R.string.others)));
                                        actualNames += ("##" + String.valueOf((jsonArray.length() - 2)) + " " + settingsPrefs.getString("others", getResources().getString(R.string.others)) + " /  ");
                                    }
                                }
                                if (b >= 2) {
                                    DashboardRecord aRecord = new DashboardRecord();
                                    aRecord.uid = (jobj.getString("UID"));
                                    aRecord.name = (jobj.getString("Name"));
                                    dashboardRecords.add(aRecord);
                                }
                            }
                        }
                    } catch (JSONException ex) {
                        ex.getLocalizedMessage();
                    }
                    clockingRecipientText.setText(properNames);
                    spanEntries = new ArrayList<SpanInfo>();
                    spannable = new SpannableString(clockingRecipientText.getText().toString());
                    String[] names = actualNames.split("##");
                    for (int i = 0; i < names.length; i++) {
                        String nameVal[] = names[i].split(" / ");

                        String theProperName = nameVal[0];
                        String theActualName = nameVal[1];
                        String theStr = names[i] + " | " + theProperName + " | " + theActualName;
                        addClickableSpan(spanEntries, clockingRecipientText.getText().toString(), theProperName, theActualName);
                    }
                    for (int i = 0; i < spanEntries.size(); i++) {
                        SpanInfo info = spanEntries.get(i);
                        String infoStr = String.valueOf(info.start);
                        spannable.setSpan(info.span, info.start, info.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    recipientRow.setVisibility(View.VISIBLE);
                    clockingRecipientText.setText(spannable);
                    clockingRecipientText.setMovementMethod(SpanLinkMovementMethod.getSharedInstance());
                } else {
                    recipientRow.setVisibility(View.GONE);
                }

                // The raw approverInfo is shown first and replaced once a token matches.
                // senderName is read back from the view, so it is meLabel when the id is the
                // current user's, and the span is built on that same text.
                clockingSenderText.setText(item.approverInfo);
                StringBuffer senderBuffer = new StringBuffer(item.approverInfo);
                Matcher senderMatcher = Pattern.compile("\\*@(.+?)\\|(.+?)\\|(.+?)\\|(.*?)\\|(.+?)@\\*")
                        .matcher(senderBuffer.toString());
                String senderName = "";
                String senderId = "";
                while (senderMatcher.find()) {
                    if (senderMatcher.group(3).equalsIgnoreCase(prefs.getString("companyuserid", ""))) {
                        clockingSenderText.setText(meLabel);
                    } else {
                        clockingSenderText.setText(senderMatcher.group(1));
                    }
                    senderId = senderMatcher.group(3);
                    senderName = clockingSenderText.getText().toString();
                }
                spanEntries = new ArrayList<SpanInfo>();
                // With no token in approverInfo, senderName stays empty, and setting this
                // spannable below replaces the raw text with an empty one.
                spannable = new SpannableString(senderName);
                addClickableSpan(spanEntries, clockingSenderText.getText().toString(), senderName, senderId);
                for (int i = 0; i < spanEntries.size(); i++) {
                    SpanInfo info = spanEntries.get(i);
                    spannable.setSpan(info.span, info.start, info.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                clockingSenderText.setText(spannable);
                clockingSenderText.setMovementMethod(SpanLinkMovementMethod.getSharedInstance());

                ccText.setText(item.ccInfo);
                StringBuffer ccBuffer = new StringBuffer(item.ccInfo);
                Matcher ccMatcher = Pattern.compile("\\*@(.+?)\\|(.+?)\\|(.+?)\\|(.*?)\\|(.+?)@\\*")
                        .matcher(ccBuffer.toString());
                String ccName = "";
                String ccId = "";
                while (ccMatcher.find()) {
                    if (ccMatcher.group(3).equalsIgnoreCase(prefs.getString("companyuserid", ""))) {
                        ccText.setText(meLabel);
                    } else {
                        ccText.setText(ccMatcher.group(1));
                    }
                    ccId = ccMatcher.group(3);
                    ccName = ccText.getText().toString();
                }
                spanEntries = new ArrayList<SpanInfo>();
                // As with the sender: without a token, ccName is empty, and the raw ccInfo set
                // above is replaced by an empty string.
                spannable = new SpannableString(ccName);
                addClickableSpan(spanEntries, ccText.getText().toString(), ccName, ccId);
                for (int i = 0; i < spanEntries.size(); i++) {
                    SpanInfo info = spanEntries.get(i);
                    spannable.setSpan(info.span, info.start, info.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ccText.setText(spannable);
                ccText.setMovementMethod(SpanLinkMovementMethod.getSharedInstance());

                String test = item.extraText;
                clockingRemarkText.setText(HtmlTextFormatter.format(test));

                if (isRtl) {
                    clockingRemarkText.setGravity(Gravity.RIGHT); // for RTL
                } else {
                    clockingRemarkText.setGravity(Gravity.LEFT); // for LTR
                }
                // The literal text "null" counts as empty here and in the check below.
                if (!item.extraLine1.equalsIgnoreCase("") && !item.extraLine1.equalsIgnoreCase("null")) {
                    extraLine1Row.setVisibility(View.VISIBLE);
                    extraLine1Text.setText(item.extraLine1);
                } else {
                    extraLine1Row.setVisibility(View.GONE);
                }
                if (!item.extraLine2.equalsIgnoreCase("") && !item.extraLine2.equalsIgnoreCase("null")) {
                    extraLine2Row.setVisibility(View.VISIBLE);
                    extraLine2Text.setText(item.extraLine2);
                } else {
                    extraLine2Row.setVisibility(View.GONE);
                }
                clockingTimeText.setText(item.timeText);
                // Web and terminal sources, empty values and "null" show hintText instead of a
                // name. That placeholder is turned light grey at the end.
                if (!item.sourceName.isEmpty() && !item.sourceName.equalsIgnoreCase("null") && !item.sourceName.equalsIgnoreCase("web") && !item.sourceName.equalsIgnoreCase("terminal"))
                    locationText.setText(item.sourceName);
                else
                    locationText.setText(hintText);
                // The image view is reset to transparent and hidden before deciding whether to
                // load anything.
                clockingRemarkAttachmentIcon.setImageResource(android.R.color.transparent);
                clockingRemarkAttachmentIcon.setVisibility(View.GONE);
                attachmentProgress.setVisibility(View.GONE);
                // without storage permission the photo is not shown
                if (!item.imageUrl.equalsIgnoreCase("")) {
                    // Storage permission is checked at runtime only from API 23. Earlier versions
                    // grant it at install, so the image always loads there.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                            // Without the permission, the icon and progress stay hidden, but the
                            // tap handler below is still attached.
                            clockingRemarkAttachmentIcon.setVisibility(View.GONE);
                            clockingRemarkAttachmentIcon.setImageResource(android.R.color.transparent);
                            attachmentProgress.setVisibility(View.GONE);
                        } else {
                            clockingRemarkAttachmentIcon.setImageResource(android.R.color.transparent);
                            attachmentProgress.setVisibility(View.VISIBLE);
                            new ImageLoader(context).displayImage(item.imageUrl, clockingRemarkAttachmentIcon, attachmentProgress);
                        }
                    } else {
                        clockingRemarkAttachmentIcon.setImageResource(android.R.color.transparent);
                        attachmentProgress.setVisibility(View.VISIBLE);
                        new ImageLoader(context).displayImage(item.imageUrl, clockingRemarkAttachmentIcon, attachmentProgress);
                    }

                    clockingRemarkAttachmentIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A new downloader is created on every tap, with the "/Clocking" path
                            // argument.
                            attachmentViewer = new FileDownloader(context, false, "/Clocking");
                            attachmentViewer.startDownload(item.imageUrl);
                        }
                    });
                } else {
                    clockingRemarkAttachmentIcon.setImageResource(android.R.color.transparent);
                    clockingRemarkAttachmentIcon.setVisibility(View.GONE);
                    attachmentProgress.setVisibility(View.GONE);
                }

                // An unknown or empty clock method falls back to the web icon.
                if (item.clockMethod.equalsIgnoreCase("supervisor")) {
                    clockInTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_supv));
                } else if (item.clockMethod.equalsIgnoreCase("terminal")) {
                    clockInTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_terminal));
                } else if (item.clockMethod.equalsIgnoreCase("gps")) {
                    clockInTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_mobile));
                } else if (item.clockMethod.equalsIgnoreCase("beacon")) {
                    clockInTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_beacon));
                } else if (item.clockMethod.equalsIgnoreCase("nfc")) {
                    clockInTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_nfc));
                } else if (item.clockMethod.equalsIgnoreCase("wifi")) {
                    clockInTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_wifi));
                } else if (item.clockMethod.equalsIgnoreCase("access")) {
                    clockInTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_access));
                } else if (item.clockMethod.equalsIgnoreCase("qfmaster")) {
                    clockInTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_qfmaster));
                } else {
                    clockInTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_web));
                }

                // Both coordinates must be present and not "null" for the location to be tappable.
                if (item.latitude.isEmpty() || item.latitude.equalsIgnoreCase("null") || item.longitude.isEmpty() || item.longitude.equalsIgnoreCase("null")) {
                    locationText.setClickable(false);
                    locationText.setTextColor(context.getResources().getColor(R.color.text_grey));
                } else {
                    locationText.setClickable(true);
                    locationText.setTextColor(context.getResources().getColor(R.color.user_blue));
                    locationText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // "geo:0,0?q=lat,lng" asks a map app to place a pin at the given
                            // point, for example "geo:0,0?q=1.5,2.5".
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + item.latitude + "," + item.longitude));
                            mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // resolveActivity returns null when no installed app handles the
                            // intent. startActivity would then throw ActivityNotFoundException, so
                            // a dialog is shown instead.
                            if (context.getPackageManager().resolveActivity(mapIntent, 0) == null) {
                                // no map app installed
                                dialog = new DialogHelper(context);
                                dialog.showInfoDialog(settingsPrefs.getString("error", getResources().getString(R.string.error)), settingsPrefs.getString("nomapapp", getResources().getString(R.string.nomapapp)), DialogHelper.TYPE_KEY, new DialogHelper.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                context.startActivity(mapIntent);
                            }
                        }
                    });
                }

                // This runs after the clickable colour is chosen, so the placeholder is always
                // light grey.
                if (locationText.getText().equals(hintText)) {
                    locationText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                }
            }
            clockingRemarkSection.setVisibility(View.VISIBLE);
        }

        // stateValue is compared with "true" and "false" ignoring case; any other value leaves the
        // title as it was. For no-clocking the pairing is reversed: "false" uses the list message
        // and "true" the formatted type.
        if (isPunch && !item.category.equalsIgnoreCase("0")) {
            actionSection.setVisibility(View.GONE);
            itemList.setVisibility(View.GONE);
            attachmentsSection.setVisibility(View.GONE);
            attachItem1.setVisibility(View.GONE);
            attachItem2.setVisibility(View.GONE);
            attachItem3.setVisibility(View.GONE);
            attachItem4.setVisibility(View.GONE);
            attachItem5.setVisibility(View.GONE);

            if (item.actionType.equalsIgnoreCase(shortHourType) && item.stateValue.equalsIgnoreCase("true")) {
                attendanceTitleText.setText(settingsPrefs.getString("shorthour", getResources().getString(R.string.shorthour)));
            } else if (item.actionType.equalsIgnoreCase(shortHourType) && item.stateValue.equalsIgnoreCase("false")) {
                attendanceTitleText.setText(settingsPrefs.getString("msg_notworkfullhourslist", getResources().getString(R.string.msg_notworkfullhourslist)));
            } else if (item.actionType.equalsIgnoreCase(lateInType) && item.stateValue.equalsIgnoreCase("true")) {
                attendanceTitleText.setText(settingsPrefs.getString("latein", getResources().getString(R.string.latein)));
            } else if (item.actionType.equalsIgnoreCase(lateInType) && item.stateValue.equalsIgnoreCase("false")) {
                attendanceTitleText.setText(HtmlTextFormatter.format(item.actionType));
            } else if (item.actionType.equalsIgnoreCase(earlyOutType) && item.stateValue.equalsIgnoreCase("true")) {
                attendanceTitleText.setText(settingsPrefs.getString("earlyout", getResources().getString(R.string.earlyout)));
            } else if (item.actionType.equalsIgnoreCase(earlyOutType) && item.stateValue.equalsIgnoreCase("false")) {
                attendanceTitleText.setText(HtmlTextFormatter.format(item.actionType));
            } else if (item.actionType.equalsIgnoreCase(extendedBreakType) && item.stateValue.equalsIgnoreCase("true")) {
                attendanceTitleText.setText(settingsPrefs.getString("extendedbreak", getResources().getString(R.string.extendedbreak)));
            } else if (item.actionType.equalsIgnoreCase(extendedBreakType) && item.stateValue.equalsIgnoreCase("false")) {
                attendanceTitleText.setText(HtmlTextFormatter.format(item.actionType));
            } else if (item.actionType.equalsIgnoreCase(absentType) && item.stateValue.equalsIgnoreCase("true")) {
                attendanceTitleText.setText(settingsPrefs.getString("absent", getResources().getString(R.string.absent)));
            } else if (item.actionType.equalsIgnoreCase(absentType) && item.stateValue.equalsIgnoreCase("false")) {
                attendanceTitleText.setText(HtmlTextFormatter.format(item.actionType));
            } else if (item.actionType.equalsIgnoreCase(noClockingType) && item.stateValue.equalsIgnoreCase("false")) {
                attendanceTitleText.setText(settingsPrefs.getString("msg_noclockinglist", getResources().getString(R.string.msg_noclockinglist)));
            } else if (item.actionType.equalsIgnoreCase(noClockingType) && item.stateValue.equalsIgnoreCase("true")) {
                attendanceTitleText.setText(HtmlTextFormatter.format(item.actionType));
            }

            attendanceDateText.setText(item.dateText);
            attendanceNoteText.setText("");
            // && binds tighter than ||, so this reads as (absent and true) or (no clocking and
            // true).
            if (item.actionType.equalsIgnoreCase(absentType) && item.stateValue.equalsIgnoreCase("true") ||
                    item.actionType.equalsIgnoreCase(noClockingType) && item.stateValue.equalsIgnoreCase("true")) {
                attendanceClockingRow.setVisibility(View.VISIBLE);
            } else {
                attendanceClockingRow.setVisibility(View.GONE);
            }

            // removeAllViewsInLayout clears the rows from a previous call, without requesting a
            // layout pass, before showExtraFields runs.
            attendanceDetailContainer.removeAllViewsInLayout();
            showExtraFields(item);
            attendanceSection.setVisibility(View.VISIBLE);
        }

        // Runs on every path, including after a redirect. It stores the final subject text and
        // clears the "isnotification" flag.
        showProgress(false);
        prefs.edit().putString("messagesubject", subjectText.getText().toString()).apply();
        prefs.edit().putBoolean("isnotification", false).apply();
    }
}
