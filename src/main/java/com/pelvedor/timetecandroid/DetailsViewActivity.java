/*
 * Shows the full detail of one push notification, chosen by the message id in the launching
 * intent. onCreate runs loadStrings, bindViews, initSession and initNotification in that order,
 * because each step reads fields the step before it set. initNotification posts the id to the
 * server and maps the reply into a NotificationItem. It also caches each recipient's message in
 * the local "message" table, reformats the dates and hands the item to renderDetails.
 * renderDetails compares the item's displayType with the label fields and fills the general page,
 * adding a memo, clocking remark or monitoring page, whose rows loadNotificationDetails fetches
 * with a second request, or it sends approval requests on to MainActivity. Taps on staff rows,
 * name spans and resend actions come back through the listener methods at the end, and
 * sendNotification keeps its last arguments in fields so the timeout dialog can retry them.
 */
package com.pelvedor.timetecandroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.text.Spannable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.adapter.NotificationListAdapter;
import app.adapter.RecordAdapter;

import com.pelvedor.timetecandroid.general.FileDownloader;
import com.pelvedor.timetecandroid.general.DialogHelper;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.general.StaffContactDialog;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.object.NotificationItem;
import com.pelvedor.timetecandroid.object.AppDatabaseHelper;
import com.pelvedor.timetecandroid.object.StaffItem;
import com.pelvedor.timetecandroid.object.DashboardItem;
import com.wang.avi.AVLoadingIndicatorView;
import java.util.ArrayList;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import androidx.core.content.ContextCompat;
import app.adapter.UpcomingScheduleAdapter;
import common.HtmlTextFormatter;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.object.ImageLoader;
import com.pelvedor.timetecandroid.object.SpanLinkMovementMethod;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.text.ParseException;
import android.content.ContentValues;
import android.database.Cursor;
import com.pelvedor.timetecandroid.object.ItemClickEvent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import java.net.URLEncoder;

/**
 * Besides showing the notification, the activity is the listener for RecordAdapter's attachment
 * callbacks and NotificationListAdapter's span clicks; those calls arrive in onRecordUpdated,
 * onResendRequested and onSpanClick near the end of the class.
 */
public class DetailsViewActivity extends AppCompatActivity implements RecordAdapter.AttachmentItemListener, RecordAdapter.AttachmentClickListener, NotificationListAdapter.OnSpanClickListener {

    /**
     * One clickable range inside a TextView's text. start and end are character offsets into the
     * text the range was searched in, and span is the LinkSpan to attach there. addClickableSpan
     * creates these entries and renderDetails applies them to a SpannableString built from that
     * same text, so the offsets only hold while the text is unchanged.
     */
    class SpanInfo {
        CharSequence text;
        LinkSpan span;
        int start;
        int end;
    }

    private LinearLayout customerNameLayout;
    private ImageView approverIconImage;
    private String faceEnrollmentLog;
    private LinearLayout attachmentsSection;
    private ImageView previousIcon;
    private String andLabel;
    private LinearLayout approverLayout;
    private ImageView senderIcon;
    private String meLabel;
    private LinearLayout actionSection;
    private ImageView statusIcon;
    private String requestProcessorType;
    private LinearLayout viewRosterLayout;
    private ImageView typeIcon;
    private String authAdminLabel;
    private LinearLayout hintRow;
    private ImageView attachIcon1;
    private String countUserLabel;
    private LinearLayout clockingSection;
    private ImageView attachIcon2;
    private String fullName;
    private LinearLayout approverSection;
    private ImageView attachIcon3;
    private String reminderType;
    private ListView itemList;
    private ImageView attachIcon4;
    private String detailText;
    /**
     * Attachment file names from memoAttachmentName, in the same order as attachUrls; rebuilt each
     * time a memo is rendered.
     */
    private ArrayList<String> attachNames;
    private ImageView attachIcon5;
    private String dateFormatPattern;
    /**
     * Attachment URLs of the memo on screen, in the order of memoAttachment. The five save buttons
     * wired in bindViews read indexes 0 to 4, so a button must only be reachable when its index
     * exists; renderDetails shows a row only for an index it has filled.
     */
    private ArrayList<String> attachUrls;
    private ProgressBar attachmentProgress;
    private String defaultLocation;
    private TextView titleText;
    private Button actionButton;
    private String defaultSubject;
    private TextView dateText;
    private ArrayList<NotificationItem> notificationItems;
    private String lateInListMessage;
    private TextView subjectText;
    /**
     * Work list for addClickableSpan. renderDetails replaces it with a new list before each text
     * it marks up, so the entries of one text are never applied to another.
     */
    private ArrayList<SpanInfo> spanEntries;
    private String absentListMessage;
    private TextView contentText;
    /**
     * Receivers from the third one on, collected while a memo or clocking remark receiver list is
     * built. LinkSpan.onClick shows these when the summarised "others" part of the recipient line
     * is tapped, so the list must describe the notification currently on screen.
     */
    private ArrayList<DashboardRecord> dashboardRecords;
    private String earlyOutListMessage;
    private TextView statusText;
    private ServerConnector serverConnector;
    private String extendedBreakListMessage;
    private TextView locationText;
    /**
     * Reused for each marked-up text in renderDetails; it is rebuilt from the displayed text
     * before the spans are set, then handed to setText.
     */
    private Spannable spannable;
    private String modifiedAttendanceLabel;
    private TextView remarkText;
    private NotificationListAdapter notificationAdapter;
    private String newRosterLabel;
    private TextView senderText;
    private DialogHelper dialogHelper;
    private String rosterAmendmentLabel;
    private TextView typeText;
    ArrayList<StaffItem> staffList;
    private String systemUpdateLabel;
    private TextView fromDateText;
    private String notificationLabel;
    private String insufficientLicensesMessage;
    private TextView toDateText;
    private String buzzedLabel;
    private String automationUploadMessage;
    private TextView appliedDateText;
    private String attendanceLabel;
    private String automationDownloadMessage;
    private TextView timeText;
    private String changeRequestLabel;
    private TextView clockInText;
    private String anniversaryLabel;
    private TextView clockOutText;
    private String newRequestLabel;
    /**
     * The "MobileTimeTec" preferences, opened in onCreate. They hold the login, the date and time
     * settings, the last server time, the user's company id, and flags exchanged with MainActivity
     * such as isMainActivityActive and isroster.
     */
    private SharedPreferences prefs;
    private TextView breakStartText;
    private String faceEnrollmentLabel;
    private SharedPreferences userPrefs;
    private TextView breakEndText;
    private String approvalLabel;
    /**
     * Created in initSession; it supplies the slash dates, localized weekday names and time parts
     * used throughout.
     */
    private LocalizedDateFormatter dateFormatter;
    private TextView approverNameText;
    private String clockingLabel;
    private TextView previousNameText;
    private String reminderLabel;
    private TextView messageText;
    private String todayLabel;
    private TextView clockingRemarkLabelText;
    private String yesterdayLabel;
    private DashboardItem dashboardItem;
    private TextView ccLabel;
    private String clockingRemarkLabel;
    private AVLoadingIndicatorView loadingIndicator;
    private LinearLayout attachItem1;
    private String requestApprovedLabel;
    private FileDownloader attachmentViewer;
    private LinearLayout attachItem2;
    private String approverListLabel;
    private String companyId;
    private LinearLayout attachItem3;
    private String faceEnrollmentTimeValue;
    private String username;
    private LinearLayout attachItem4;
    private String createdUserProfileMessage;
    /**
     * Read from the "password" preference in initSession and sent as MD5Password with every
     * request this class makes.
     */
    private String md5Password;
    private LinearLayout attachItem5;
    private String clockingRemarkContent;
    private String employeeIdValue;
    private LinearLayout announcementLayout;
    private String clockInStatus;
    /**
     * Together with currentRecipient and message, holds the arguments of the latest
     * sendNotification call. The timeout retry in onApiResponse and the update in markMessageSent
     * both read them, so they describe the last attempt, not the last success.
     */
    private String currentNotificationId;
    private LinearLayout clockingRemarkPage;
    private String clockOutStatus;
    private String hourLabel;
    private LinearLayout lastClockingTitleLayout;
    private String breakOneStartStatus;
    private String requestExpiredLabel;
    private TextView attachName1;
    private String breakOneEndStatus;
    private String attachPrefix;
    private TextView attachName2;
    private String birthdayLabel;
    private String requestCancelledLabel;
    private TextView attachName3;
    private String anniversaryText;
    private String defaultType;
    private TextView attachName4;
    private String welcomeLabel;
    private String upcomingScheduleLabel;
    private TextView attachName5;
    private String message;
    private ArrayList<NotificationItem> sortedNotificationItems;
    private TextView ccRecipientName;
    private String notifMessage;
    private AppDatabaseHelper dbHelper;
    private TextView ccView;
    private String requestWithdrawnLabel;
    /**
     * Writable database from dbHelper. initSession opens it, and markMessageSent and the recipient
     * cache in initNotification write through it.
     */
    private SQLiteDatabase database;
    private TextView hintText;
    private String requestRejectedLabel;
    private LinearLayout messageLayout;
    private ImageView backButton;
    private String noClockingType;
    private LinearLayout requestLayout;
    private ImageView clockInTypeIcon;
    private String attendanceGenerationLabel;
    private ImageView clockingRemarkAttachmentIcon;
    private String faceEnrollmentTime;
    /**
     * The activity itself, kept for inner classes and for helper constructors that need a Context.
     */
    private Context context = this;
    private boolean loaded = false;
    private boolean firstLoad = true;

    /**
     * Opens a StaffContactDialog for the given staff member; only the uid of staffItem is passed
     * on. It is reached from the memo sender tap, the recipient spans and the adapter callbacks.
     */
    private void downloadAttachment(StaffItem staffItem) {
        // Only a leading "&#" is cut off; everything after it passes through unchanged. For
        // example, "&#123" becomes "123". A code without that prefix is used as is.
        String iconCodeStaff = staffItem.uid.startsWith("&#") ? staffItem.uid.substring(2) : staffItem.uid;
        StaffContactDialog staffContactDialog = new StaffContactDialog(this, iconCodeStaff);
        // The loading indicator appears only while isMainActivityActive is false. onCreate and
        // onNewIntent store false, so it stays false unless other code sets it afterwards.
        if (!prefs.getBoolean("isMainActivityActive", false)) {
            setLoading(true);
        }
        // The callback is assigned before init() so that it is in place whenever init reports
        // success; its only job is to hide the indicator again.
        staffContactDialog.callback = new StaffContactDialog.SuccessCallback() {
            @Override
            public void onSuccess() {
                DetailsViewActivity.this.setLoading(false);
            }
        };
        staffContactDialog.init();
    }


    private LinearLayout memoDetailPage;
    private String absentConfirmedTitle;
    private LinearLayout clockingRemarkSection;
    private LinearLayout monitoringDetailPage;
    private LinearLayout contentContainer;
    private LinearLayout attendanceClockingRow;
    private String noListType;
    private LinearLayout recipientRow;
    private LinearLayout companyNameRow;
    private String otherNoListType;
    private LinearLayout customerNameRow;
    private String requestSubject;
    private TextView remarkSenderText;
    private TextView remarkRecipientText;
    /**
     * Rows for UpcomingScheduleAdapter. Index 0 is the date-range header, and each later row is
     * one calendar day holding up to three shifts.
     */
    private ArrayList<DashboardItem> scheduleItems;
    private TextView remarkDateText;
    private TextView memoSubjectText;
    private TextView memoMessageText;
    private TextView monitoringHeaderText;
    private TextView monitoringMessageText;
    private RecordAdapter adapter;
    private TextView attendanceDateText;
    /**
     * Staff entries shown by RecordAdapter for the current notification. renderDetails refills it
     * from item.staffItems, and sendNotification searches it by uid to mark a message as sent.
     */
    ArrayList<StaffItem> approverList;
    private String requestNoticeType;
    private String notificationTitle;
    private String scheduleType;
    private TextView bodyText;
    private String announcementLabel;
    private TextView clockingTimeText;
    private TextView clockingRemarkText;
    /**
     * The "MobileTimetec_Language" preferences opened by loadStrings; every label lookup reads it
     * first and falls back to the bundled string.
     */
    private SharedPreferences MobileTimetecLanguage;
    private TextView ccText;
    /**
     * Sends every server request of this class; onCreate creates it before any method that calls
     * sendRequest.
     */
    private ServerConnector apiClient;
    private TextView clockingSenderText;
    private String msg_devicedisconnected;
    private TextView clockingRecipientText;
    private String devicesReconnectedMessage;
    private TextView clockingTitleText;
    private TextView companyNameText;
    /**
     * The notification currently on screen. initNotification replaces it with each response, and
     * sendNotification reads its notificationListId afterwards.
     */
    private NotificationItem dashboard;
    private TextView customerNameText;
    private String downloadSyncTerminalDataLabel;
    private String userId;
    private String generalNoticeType;
    private String geolocationUnavailableMessage;
    private String notificationId;
    private String languageCode;
    private String apiUrl;
    private String generalSubjectTitle;
    private String generalSubjectType;
    private String memoLabel;
    private String timeZone;
    /**
     * Pairs of schedule number and schedule name from the second element of the notification
     * response. renderDetails searches it to name each shift; it is rebuilt only when that element
     * is not "null".
     */
    private ArrayList<DashboardItem> messages;
    private TextView senderLabel;
    private TextView toLabel;
    private LinearLayout subjectRow;
    private String shortHourListMessage;
    /**
     * Set by loadStrings for Arabic or Persian. bindViews then picks the right-to-left page
     * variants, and the text views get right gravity.
     */
    private boolean isRtl = false;
    /**
     * Result of the storage permission check in initSession; it is handed to RecordAdapter.
     */
    private boolean hasStoragePermission = true;

    /**
     * Fills the detail views for one notification. Type "3", type "4" and all other
     * types take separate paths. Later blocks may overwrite views that earlier ones set, so
     * their order matters. item.type and item.displayType must be non-null, since
     * equalsIgnoreCase is called on them.
     */
    private void renderDetails(final NotificationItem item) {
        ArrayList<StaffItem> notificationUserList = new ArrayList<>();
        String currentId = item.messageId;
        String strTitle = item.displayType;
        // Set only in the last branch below: an item that is neither a request nor a monitoring
        // list, has at least one staff entry and is outside the excluded types shows the staff
        // list.
        boolean isUser = false;
        // True for type "4" items whose displayType is one of the monitoring list labels; these
        // get the monitoring page and a second request further down.
        boolean isPunch = false;

        // A request action of type "3" hands off to MainActivity. finish() does not return
        // from this method, so the rest still runs against this activity's views.
        if (item.type.equalsIgnoreCase("3")) {
            // Only these request labels redirect. Type "3" also covers anniversaryText in
            // initNotification, which fails this test and is rendered on this screen like any
            // other item.
            if (item.displayType.equalsIgnoreCase(newRequestLabel) || item.displayType.equalsIgnoreCase(requestApprovedLabel) ||
                    item.displayType.equalsIgnoreCase(requestExpiredLabel) || item.displayType.equalsIgnoreCase(reminderLabel) ||
                    item.displayType.equalsIgnoreCase(reminderType) || item.displayType.equalsIgnoreCase(requestRejectedLabel) ||
                    item.displayType.equalsIgnoreCase(requestWithdrawnLabel) || item.displayType.equalsIgnoreCase(buzzedLabel) ||
                    item.displayType.equalsIgnoreCase(requestCancelledLabel)) {
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the front and removes
                // the activities above it, instead of stacking a new copy.
                Intent myRequest = new Intent(this, MainActivity.class);
                myRequest.putExtra("is_notification_redirection", true);
                myRequest.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // isMyRequest is compared as text. Any value other than "true" in any case,
                // including "false" or "null", is routed to the approval list.
                if (item.isMyRequest.equalsIgnoreCase("true")) {
                    // The target request id and its type travel in static NotificationItem fields,
                    // which must be set before startActivity so that MainActivity can read them;
                    // the intent extra only names the destination.
                    NotificationItem.redirectMyRequest = true;
                    NotificationItem.redirectTarget = item.approvalRequestId;
                    NotificationItem.redirectExtra = item.requestType;
                    myRequest.putExtra("notificationredirection", "myrequest");
                    startActivity(myRequest);
                    finish();
                } else {
                    NotificationItem.redirectApproval = true;
                    NotificationItem.redirectTarget = item.approvalRequestId;
                    NotificationItem.redirectExtra = item.requestType;
                    myRequest.putExtra("notificationredirection", "requestapproval");
                    startActivity(myRequest);
                    finish();
                }
            }
        } else if (item.type.equalsIgnoreCase("4")) {
            // isPunch later selects the monitoring page and loadNotificationDetails. A type "4"
            // item with any other label keeps isPunch false and gets only the general page.
            if (item.displayType.equalsIgnoreCase(noClockingType) ||
                    item.displayType.equalsIgnoreCase(lateInListMessage) ||
                    item.displayType.equalsIgnoreCase(earlyOutListMessage) ||
                    item.displayType.equalsIgnoreCase(extendedBreakListMessage) || item.displayType.equalsIgnoreCase(shortHourListMessage) ||
                    item.displayType.equalsIgnoreCase(absentListMessage)) {
                isPunch = true;
            }
        } else {
            // A new list is built each time, so the adapter holds its own list rather than
            // item.staffItems. A null staffItems leaves it empty.
            approverList = new ArrayList<>();
            if (item.staffItems != null) {
                for (int i = 0; i < item.staffItems.size(); i++) {
                    approverList.add(item.staffItems.get(i));
                }
            }
            // Example: a memo with three staff entries still leaves isUser false, because
            // memoLabel is excluded here and the memo page is used instead.
            if ((approverList.size() > 0) && (!item.displayType.equalsIgnoreCase(memoLabel)) &&
                    !(item.displayType.equalsIgnoreCase(clockingRemarkLabel)) &&
                    !(item.displayType.equalsIgnoreCase(scheduleType)) &&
                    !(item.displayType.equalsIgnoreCase(noListType)) &&
                    !(item.displayType.equalsIgnoreCase(generalNoticeType)) &&
                    !(item.displayType.equalsIgnoreCase(otherNoListType))) {
                isUser = true;
            }
        }

        boolean isRemark = item.displayType.equalsIgnoreCase(memoLabel);
        boolean isClockingRemark = item.displayType.equalsIgnoreCase(clockingRemarkLabel);
        boolean isSchedule = false;
        if (item.displayType.equalsIgnoreCase(scheduleType)) {
            isSchedule = true;
        } else {
            // viewRosterLayout stays visible only for schedules, where it is shown again after the
            // list is filled.
            viewRosterLayout.setVisibility(View.GONE);
        }
        // The sender line starts hidden on every render, so a value shown for an earlier
        // notification does not carry over.
        senderText.setVisibility(View.GONE);
        if (isUser) { // if got user detail
            itemList.setVisibility(View.VISIBLE);
            bodyText.setVisibility(View.GONE);
            attachmentsSection.setVisibility(View.GONE);
            // The adapter gets approverList rather than item.staffItems, and this activity as both
            // listeners, so its taps come back to the listener methods of this class.
            adapter = new RecordAdapter(context, approverList, isRtl, hasStoragePermission);
            adapter.setAttachmentClickListener(this);
            adapter.setAttachmentItemListener(this);
            itemList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // actionSection holds the list area. Later blocks hide it again for several types, so
            // its final state is decided by the last block that touches it.
            actionSection.setVisibility(View.VISIBLE);
        } else if (isSchedule) {
            // Schedule items reuse the ListView of the staff list, with an UpcomingScheduleAdapter
            // in place of RecordAdapter.
            itemList.setVisibility(View.VISIBLE);
            bodyText.setVisibility(View.GONE);
            attachmentsSection.setVisibility(View.GONE);
            JSONArray jsonArray = null;
            try {
                // upcomingScheduleDetails holds either an array's text or the text "null" (see
                // initNotification). "null" fails to parse as an array, so scheduleItems is not
                // recreated and the adapter below receives whatever it held before.
                jsonArray = new JSONArray(item.upcomingScheduleDetails);
                scheduleItems = new ArrayList<>();
            } catch (JSONException e) {
                e.getLocalizedMessage();
            }
            if (jsonArray != null) {
                // header row with the first and last date of the schedule
                try {
                    // The first entry's "yyyy-MM-dd" date is split on "-" into year and month,
                    // which are stored in static NotificationItem fields for code outside this
                    // method.
                    String[] abc = jsonArray.getJSONObject(0).getString("date").split("-");
                    NotificationItem.scheduleYear = Integer.parseInt(abc[0].trim());
                    NotificationItem.scheduleMonth = Integer.parseInt(abc[1].trim());

                    // The first and last entries give the range shown in the header; entries are
                    // taken in the order the server sent them, not sorted.
                    SimpleDateFormat firstDate = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = firstDate.parse(jsonArray.getJSONObject(0).getString("date"));
                    Date date2 = firstDate.parse(jsonArray.getJSONObject(jsonArray.length() - 1).getString("date"));

                    SimpleDateFormat sdf = new SimpleDateFormat(dateFormatPattern);
                    String myDate = sdf.format(date);
                    String myDate2 = sdf.format(date2);
                    // Formatting with dateFormatPattern and parsing back keeps the same day, since
                    // the source dates carry no time part and start at midnight.
                    Date temp1 = sdf.parse(myDate);
                    Date temp2 = sdf.parse(myDate2);
                    Calendar cal1 = Calendar.getInstance();
                    cal1.setTime(temp1);
                    Calendar cal2 = Calendar.getInstance();
                    cal2.setTime(temp2);
                    // Both patterns initSession can choose start with the ten characters
                    // "dd/MM/yyyy", so substring(0, 10) keeps just the date part of the formatted
                    // value.
                    String convertedDate = String.valueOf(sdf.format(cal1.getTime())).substring(0, 10);
                    String dateString = "" != "" ? "" : convertedDate;
                    String convertedDate2 = String.valueOf(sdf.format(cal2.getTime())).substring(0, 10);
                    String dateString2 = "" != "" ? "" : convertedDate2;
                    // getSlashDate receives the "dd/MM/yyyy" text along with that pattern and
                    // returns the date as LocalizedDateFormatter renders it.
                    String finalScheduleDate = dateFormatter.getSlashDate(dateString, "dd/MM/yyyy", false);
                    String finalScheduleDate2 = dateFormatter.getSlashDate(dateString2, "dd/MM/yyyy", false);
                    // "EE" gives the short English weekday name, which is then passed to
                    // localizeName.
                    DateFormat shortenedDate = new SimpleDateFormat("EE", Locale.US);
                    String dayName = dateFormatter.localizeName(shortenedDate.format(temp1));
                    String dayName2 = dateFormatter.localizeName(shortenedDate.format(temp2));
                    // Each end reads as the localized weekday, a comma and the date; the header
                    // joins the two ends with " - ".
                    String dateOnlyString = dayName + ", " + finalScheduleDate;
                    String dateOnlyString2 = dayName2 + ", " + finalScheduleDate2;
                    // The header row carries empty strings rather than nulls in every shift field,
                    // so code reading rows with equalsIgnoreCase("") treats it like a day without
                    // shifts. Its dateLabel holds the "your shifts for" text rather than a day.
                    DashboardItem dateOnly = new DashboardItem();
                    // Labels come from MobileTimetecLanguage first, with the bundled string as fallback.
                    // Every label in this method follows the same pattern.
                    dateOnly.dateLabel = MobileTimetecLanguage.getString("yourshiftsforthedate", getResources().getString(R.string.yourshiftsforthedate));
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
                        String scheduleString = s.getString("date") + " | " + s.getString("schedule_no") + " | " + s.getString("day_type_indicate") +
                                " | " + s.getString("holiday") + " | " + s.getString("leave_type");
                        dupDashboardItem = new DashboardItem();
                    } catch (JSONException ex) {
                        ex.getLocalizedMessage();
                        // A missing key in an entry stops the loop at that entry; the rows built
                        // so far are still shown.
                        break;
                    }

                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date date1 = sdf.parse(s.getString("date"));
                        SimpleDateFormat form = new SimpleDateFormat(dateFormatPattern);
                        Date temp1 = form.parse(form.format(date1));
                        Calendar cal1 = Calendar.getInstance();
                        cal1.setTime(temp1);
                        // The server time comes from the "currentserverdatetime" preference and is
                        // parsed as "yyyy-MM-dd". If it is empty or does not start that way,
                        // ParseException is thrown and the catch at the end of the loop skips this
                        // entry.
                        Date currServerDt1 = form.parse(form.format(sdf.parse(prefs.getString("currentserverdatetime", ""))));
                        Calendar.getInstance().setTime(currServerDt1);
                        Calendar calYesterday = Calendar.getInstance();
                        calYesterday.setTime(currServerDt1);
                        calYesterday.add(Calendar.DATE, -1);
                        String datetime = String.valueOf(form.format(cal1.getTime()));
                        // The first ten characters are the "dd/MM/yyyy" date of dateFormatPattern,
                        // as in the header.
                        String dateString = datetime.substring(0, 10);
                        datetime.substring(11, datetime.length());
                        if ("" != "") {
                            dateString = "";
                        }
                        String finalScheduleDate = dateFormatter.getSlashDate(dateString, "dd/MM/yyyy", false);
                        DateFormat shortenedDate = new SimpleDateFormat("EE", Locale.US);
                        // The day label doubles as the grouping key: an entry whose label equals
                        // the newest row's label is merged into that row.
                        String dayLabel = dupDashboardItem.dateLabel = dateFormatter.localizeName(shortenedDate.format(temp1)) + ", " + finalScheduleDate;

                        // Example: three entries on one day give one row with firstShift,
                        // secondShift and thirdShift filled in turn. A fourth entry on that day
                        // finds all three slots taken and adds no shift, though its leave type,
                        // holiday and day type can still update the row.
                        if (i != 0) {
                            // For i of at least 1 this is a day row, because entry 0 has already
                            // added one.
                            int last = count - 1;
                            if (!dayLabel.equalsIgnoreCase(scheduleItems.get(last).dateLabel)) {
                                dupDashboardItem.firstShift = s.getString("schedule_no");
                                // Each shift number is looked up in messages. When several entries
                                // share the number, the last one's name wins; with no match the
                                // name field keeps the value the new DashboardItem starts with.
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
                                // A non-empty leave type or holiday from a later entry replaces
                                // the row's value, so the last non-empty one on a day is kept.
                                if (!s.getString("leave_type").equalsIgnoreCase("")) {
                                    scheduleItems.get(last).leaveType = s.getString("leave_type");
                                }
                                if (!s.getString("holiday").equalsIgnoreCase("")) {
                                    scheduleItems.get(last).holiday = s.getString("holiday");
                                }
                                // Day type precedence: "4" always replaces, while "3" or "2"
                                // replace only when the row is not already "4"; other values never
                                // change it. Example: entries "2", "4", "3" leave "4"; entries
                                // "2", "3" leave "3".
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
                            // Entry 0 starts a row of its own without comparing against the
                            // header.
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
                        // Any parse or lookup failure drops just this entry; the loop continues
                        // with the next one.
                        ex.getLocalizedMessage();
                    }
                }
            }

            // The schedule rows replace any adapter the list had. viewRosterLayout, hidden above
            // for other types, is shown again only here.
            BaseAdapter scheduleAdapter = new UpcomingScheduleAdapter(context, scheduleItems, isRtl);
            itemList.setAdapter(scheduleAdapter);
            scheduleAdapter.notifyDataSetChanged();
            actionSection.setVisibility(View.VISIBLE);
            viewRosterLayout.setVisibility(View.VISIBLE);
        } else if (!isRemark && !isClockingRemark && !isSchedule && !isPunch && !item.type.equalsIgnoreCase("0") &&
                !item.type.equalsIgnoreCase("3") && !item.type.equalsIgnoreCase("4")) {
            actionSection.setVisibility(View.GONE);
            itemList.setVisibility(View.GONE);
            bodyText.setVisibility(View.VISIBLE);

            if (item.displayType.equalsIgnoreCase(memoLabel)) {
                senderText.setVisibility(View.VISIBLE);
                StringBuffer sb = new StringBuffer(item.senderName);
                // user tokens: group 1 is the name, group 3 the user id
                Pattern zzzPattern = Pattern.compile("\\*@(.+?)\\|(.+?)\\|(.+?)\\|(.*?)\\|(.+?)@\\*");
                Matcher m = zzzPattern.matcher(sb.toString());
                boolean flag1 = false;
                while (m.find()) {
                    senderText.setText(m.group(1));
                    flag1 = true;
                }

                if (!flag1) {
                    senderText.setText("System Administrator");
                    senderText.setTextColor(getResources().getColor(R.color.text_grey_light));
                } else {
                    senderText.setTextColor(getResources().getColor(R.color.clickable_blue));
                }
            }

            // The message is shown as plain text; markup tokens were already replaced with names
            // in initNotification.
            String test = item.message;
            bodyText.setText(test);
            if (isRtl) {
                bodyText.setGravity(Gravity.RIGHT); // for RTL
            } else {
                bodyText.setGravity(Gravity.LEFT); // for LTR
            }
        }

        // The general page is shown for every item that reaches this point; the memo, clocking
        // remark and monitoring pages are shown in addition below.
        notificationPage.setVisibility(View.VISIBLE);
        // createDateTime was already rewritten by initNotification into the today/yesterday form
        // or the weekday-and-date form.
        dateText.setText(item.createDateTime);

        // Title choice. Announcement, bulletin, circular and remark types get announcementLabel.
        // The general notice type shows itself, and the other notice types show systemUpdateLabel.
        // Request status, report and notice types get approvalLabel. Everything else gets
        // attendanceLabel.
        if (!item.displayType.equalsIgnoreCase(birthdayLabel) && !item.displayType.equalsIgnoreCase(anniversaryText) &&
                !item.displayType.equalsIgnoreCase(welcomeLabel) && !item.displayType.equalsIgnoreCase(memoLabel)) {
            if (item.displayType.equalsIgnoreCase(generalNoticeType)) {
                titleText.setText(generalNoticeType);
            } else if (!item.displayType.equalsIgnoreCase(systemUpdateLabel) && !item.displayType.equalsIgnoreCase(msg_devicedisconnected) &&
                    !item.displayType.equalsIgnoreCase(devicesReconnectedMessage) &&
                    !item.displayType.equalsIgnoreCase(createdUserProfileMessage) &&
                    !item.displayType.equalsIgnoreCase(insufficientLicensesMessage) &&
                    !item.displayType.equalsIgnoreCase(automationUploadMessage) &&
                    !item.displayType.equalsIgnoreCase(automationDownloadMessage) &&
                    !item.displayType.equalsIgnoreCase(downloadSyncTerminalDataLabel) &&
                    !item.displayType.equalsIgnoreCase(attendanceGenerationLabel)) {
                // Request approved, request expired and the request notice type are titled with
                // approvalLabel, and that title is also saved under the "strtitle" preference.
                if (!item.displayType.equalsIgnoreCase(requestApprovedLabel) &&
                        !item.displayType.equalsIgnoreCase(requestExpiredLabel) && !item.displayType.equalsIgnoreCase(requestNoticeType)) {
                    if (item.displayType.equalsIgnoreCase(scheduleType)) {
                        titleText.setText(attendanceLabel);
                    } else {
                        // For the remaining attendance-type items the body replaces the subject
                        // row and the action list.
                        titleText.setText(attendanceLabel);
                        bodyText.setText(item.message);
                        bodyText.setVisibility(View.VISIBLE);
                        subjectRow.setVisibility(View.GONE);
                        actionSection.setVisibility(View.GONE);
                    }
                } else {
                    titleText.setText(approvalLabel);
                    prefs.edit().putString("strtitle", approvalLabel).apply();
                }
            } else {
                titleText.setText(systemUpdateLabel);
            }
        } else {
            titleText.setText(announcementLabel);
        }

        // Subject selection. Memo and system update items show their own subject; welcome,
        // birthday and anniversary items show the display type itself; every other type is matched
        // against the labels below, and several of them also switch the page to the plain body.
        if (!item.displayType.equalsIgnoreCase(memoLabel) &&
                !item.displayType.equalsIgnoreCase(systemUpdateLabel)) {

            if (!item.displayType.equalsIgnoreCase(welcomeLabel) &&
                    !item.displayType.equalsIgnoreCase(birthdayLabel) &&
                    !item.displayType.equalsIgnoreCase(anniversaryText)) {
                if (item.displayType.equalsIgnoreCase(generalSubjectType)) {
                    subjectText.setText(generalSubjectTitle);
                } else if (item.displayType.equalsIgnoreCase(lateInListMessage)) {
                    subjectText.setText(lateInListMessage);
                } else if (item.displayType.equalsIgnoreCase(earlyOutListMessage)) {
                    subjectText.setText(earlyOutListMessage);
                } else if (item.displayType.equalsIgnoreCase(extendedBreakListMessage)) {
                    subjectText.setText(extendedBreakListMessage);
                } else if (item.displayType.equalsIgnoreCase(shortHourListMessage)) {
                    subjectText.setText(shortHourListMessage);
                } else if (item.displayType.equalsIgnoreCase(absentListMessage) && item.isUser.equalsIgnoreCase("False")) {
                    subjectText.setText(absentListMessage);
                } else if (item.displayType.equalsIgnoreCase(msg_devicedisconnected)) {
                    // With an empty subject only the row is hidden. subjectText is still set, and
                    // its text is what gets saved as "messagesubject" at the end of the method.
                    if (item.subject.equalsIgnoreCase(""))
                        subjectRow.setVisibility(View.GONE);
                    subjectText.setText(msg_devicedisconnected);
                    actionSection.setVisibility(View.GONE);
                    bodyText.setText(item.message);
                    bodyText.setVisibility(View.VISIBLE);
                } else if (item.displayType.equalsIgnoreCase(devicesReconnectedMessage)) {
                    if (item.subject.equalsIgnoreCase(""))
                        subjectRow.setVisibility(View.GONE);
                    subjectText.setText(devicesReconnectedMessage);
                    actionSection.setVisibility(View.GONE);
                    bodyText.setText(item.message);
                    bodyText.setVisibility(View.VISIBLE);
                } else if (item.displayType.equalsIgnoreCase(insufficientLicensesMessage)) {
                    subjectText.setText(insufficientLicensesMessage);
                } else if (item.displayType.equalsIgnoreCase(automationUploadMessage)) {
                    subjectText.setText(automationUploadMessage);
                } else if (item.displayType.equalsIgnoreCase(automationDownloadMessage)) {
                    subjectText.setText(automationDownloadMessage);
                } else if (item.displayType.equalsIgnoreCase(downloadSyncTerminalDataLabel)) {
                    subjectText.setText(downloadSyncTerminalDataLabel);
                    bodyText.setGravity(Gravity.CENTER);
                } else if (item.displayType.equalsIgnoreCase(attendanceGenerationLabel)) {
                    subjectText.setText(attendanceGenerationLabel);
                } else if (item.displayType.equalsIgnoreCase(absentListMessage) && item.isUser.equalsIgnoreCase("True")) {
                    subjectText.setText(absentConfirmedTitle);
                } else if (!item.displayType.equalsIgnoreCase(requestApprovedLabel) &&
                        !item.displayType.equalsIgnoreCase(requestExpiredLabel)) {
                    if (item.displayType.equalsIgnoreCase(scheduleType)) {
                        subjectText.setText(scheduleType);
                    } else if (!item.displayType.equalsIgnoreCase(generalNoticeType) &&
                            !item.displayType.equalsIgnoreCase(requestNoticeType)) {
                        subjectText.setText(generalSubjectType);
                    } else {
                        subjectRow.setVisibility(View.GONE);
                        bodyText.setText(item.message);
                        bodyText.setVisibility(View.VISIBLE);
                        actionSection.setVisibility(View.GONE);
                    }
                } else {
                    subjectText.setText(requestSubject);
                }
            } else {
                subjectText.setText(item.displayType);
                // Greeting items without a sender show their message as the body and drop the
                // action list.
                if (item.senderName.equalsIgnoreCase("")) {
                    actionSection.setVisibility(View.GONE);
                    bodyText.setVisibility(View.VISIBLE);
                    bodyText.setText(item.message);
                }
            }

        } else {
            subjectText.setText(item.subject);
        }

        // Runs after the title and subject blocks, so items mapped to defaultType ("Default" from
        // resolveDisplayValue) end with the notification title, their own subject and the body
        // instead of the list, whatever the earlier blocks set.
        if (item.displayType.equalsIgnoreCase(defaultType)) {
            titleText.setText(notificationTitle);
            bodyText.setText(item.message);
            bodyText.setVisibility(View.VISIBLE);

            if (item.subject.equalsIgnoreCase("")) {
                subjectRow.setVisibility(View.GONE);
            } else {
                subjectRow.setVisibility(View.VISIBLE);
                subjectText.setText(item.subject);
            }
            actionSection.setVisibility(View.GONE);
        }

        // For message group "2", the listed message types override the title chosen above with
        // attendanceLabel; other types in the group keep it.
        if (item.messageGroup.equalsIgnoreCase("2")) {
            if (item.messageType.equalsIgnoreCase("64")) {
                titleText.setText(attendanceLabel);
            } else if (item.messageType.equalsIgnoreCase("65")) {
                titleText.setText(attendanceLabel);
            } else if (item.messageType.equalsIgnoreCase("66")) {
                titleText.setText(attendanceLabel);
            } else if (item.messageType.equalsIgnoreCase("67")) {
                titleText.setText(attendanceLabel);
            } else if (item.messageType.equalsIgnoreCase("68")) {
                titleText.setText(attendanceLabel);
            } else if (item.messageType.equalsIgnoreCase("69")) {
                titleText.setText(attendanceLabel);
            } else if (item.messageType.equalsIgnoreCase("79")) {
                titleText.setText(attendanceLabel);
            } else if (item.messageType.equalsIgnoreCase("80")) {
                titleText.setText(attendanceLabel);
            } else if (item.messageType.equalsIgnoreCase("145")) {
                titleText.setText(attendanceLabel);
            }
        }

        // Group "11" items reach this method only for the message types that initNotification does
        // not redirect to MainActivity.
        if (item.messageGroup.equalsIgnoreCase("11")) {
            // The message marks the remark with two "<%#>" tags. "[remark]" is replaced by
            // item.remark, then the first "%#" becomes an opening span and the second a closing
            // one, so "See <%#>[remark]<%#>" with remark "Ok" becomes "See <span
            // style='color:blue'>Ok</span>" before Html.fromHtml parses it.
            if (item.message.contains("<%#>")) {
                String result = item.message.replace("[remark]", item.remark);
                result = result.replaceFirst("%#", "span style='color:blue'");
                result = result.replaceFirst("%#", "/span");
                Spanned s = Html.fromHtml(result);
                titleText.setText(approvalLabel);
                bodyText.setText(s);
                // The whole body is the click target, and it opens item.enrollmentLink.
                bodyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openWebView(item.enrollmentLink);
                    }
                });
            }
        }
        // Category "0" skips the filling, but memoDetailPage is still shown.
        if (isRemark) {
            if (!item.type.equalsIgnoreCase("0")) {
                actionSection.setVisibility(View.GONE);
                itemList.setVisibility(View.GONE);
                attachmentsSection.setVisibility(View.GONE);
                attachItem1.setVisibility(View.GONE);
                attachItem2.setVisibility(View.GONE);
                attachItem3.setVisibility(View.GONE);
                attachItem4.setVisibility(View.GONE);
                attachItem5.setVisibility(View.GONE);
                // The memo page gets its own subject through HtmlTextFormatter; the general page's
                // subject set above is left as it is.
                memoSubjectText.setText(HtmlTextFormatter.format(item.subject));

                Boolean hasMore = false;
                // Cleared on each render, so the "others" dialog lists only this memo's receivers.
                dashboardRecords = new ArrayList<DashboardRecord>();
                // properNames is shown; actualNames holds "name / id" entries separated by "##"
                String actualNames = "";
                String properNames = "";
                try {
                    // memoReceiver is a JSON array of objects with "UID" and "Name". properNames
                    // is the sentence shown; actualNames pairs each shown name with its id so that
                    // spans can be made. With one or two receivers the user's own id shows as
                    // meLabel; with three or more the names are shown as received.
                    JSONArray jsonArray = new JSONArray(item.memoReceiver);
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
                        // Three or more receivers give "A, B, and C" for exactly three; four or
                        // more give "A, B, and N others" with N = length - 2. Example: five
                        // receivers give "A, B, and 3 others", and entries 2 to 4 go to
                        // dashboardRecords for the dialog.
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
                                    properNames += (", " + MobileTimetecLanguage.getString("and", getResources().getString(R.string.and)) + " " + jobj.getString("Name"));
                                    actualNames += ("##" + jobj.getString("Name") + " / " + jobj.getString("UID"));
                                } else {
                                    hasMore = true;
                                    properNames += (", " + MobileTimetecLanguage.getString("and", getResources().getString(R.string.and)) + " " + String.valueOf((jsonArray.length() - 2)) + " " + MobileTimetecLanguage.getString("others", getResources().getString(R.string.others)));
                                    // The "others" entry ends in " /  ", so splitting on " / "
                                    // still yields two parts with a one-space key; LinkSpan
                                    // recognises this span by its text, not its key.
                                    actualNames += ("##" + String.valueOf((jsonArray.length() - 2)) + " " + MobileTimetecLanguage.getString("others", getResources().getString(R.string.others)) + " /  ");
                                }
                            }
                            // Receivers from index 2 are recorded even when the third one is named
                            // in the sentence, so with exactly three receivers the list holds one
                            // entry.
                            if (b >= 2) {
                                DashboardRecord aRecord = new DashboardRecord();
                                aRecord.detailThree = (jobj.getString("UID"));
                                aRecord.detailOne = (jobj.getString("Name"));
                                dashboardRecords.add(aRecord);
                            }
                        }
                    }
                } catch (JSONException ex) {
                    ex.getLocalizedMessage();
                }
                // The plain sentence is set first, because the span offsets are searched in the
                // text the view actually holds.
                remarkRecipientText.setText(properNames);
                spanEntries = new ArrayList<SpanInfo>();

                spannable = new SpannableString(remarkRecipientText.getText().toString());
                // Each "##" part is "shown name / id"; the shown name is searched in the sentence,
                // and the id becomes the span key.
                String[] names = actualNames.split("##");

                for (int i = 0; i < names.length; i++) {
                    String nameVal[] = names[i].split(" / ");
                    // Parts without " / ", such as the single empty part of an empty actualNames,
                    // get no span.
                    if (nameVal.length < 2) continue;

                    String theProperName = nameVal[0];
                    String theActualName = nameVal[1];
                    String theStr = names[i] + " | " + theProperName + " | " + theActualName;
                    addClickableSpan(spanEntries, remarkRecipientText.getText().toString(), theProperName, theActualName);
                }

                for (int i = 0; i < spanEntries.size(); i++) {
                    SpanInfo info = spanEntries.get(i);
                    String infoStr = String.valueOf(info.start);
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the
                    // span; the text here is not edited afterwards.
                    spannable.setSpan(info.span, info.start, info.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                remarkRecipientText.setText(spannable);
                // A TextView passes taps to ClickableSpans only through a movement method; without
                // one the names are coloured but do nothing.
                remarkRecipientText.setMovementMethod(SpanLinkMovementMethod.getSharedInstance());

                StringBuffer sb = new StringBuffer(item.senderName);
                // Sender tokens hold five "|"-separated fields between "*@" and "@*". Group 1 is
                // the shown name and group 3 the user id that is compared with "companyuserid".
                // With several tokens, the last one sets both the text and the tap target.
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

                // Without a token the raw sender text is shown, or "System Administrator" when it
                // is empty, in grey and with no tap target.
                if (!flag) {
                    if (item.senderName.equals("")) {
                        remarkSenderText.setText("System Administrator");
                    } else {
                        remarkSenderText.setText(item.senderName);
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
                        StaffItem uu = new StaffItem();
                        // A sender without a token leaves the id empty, so the tap does nothing.
                        if (!finalZzzRemarkUserPro2.equalsIgnoreCase("")) {
                            uu.uid = finalZzzRemarkUserPro2;
                            uu.name = finalZzzRemarkUsername2;
                            downloadAttachment(uu);
                        }
                    }
                });

                String test = item.message;
                memoMessageText.setText(HtmlTextFormatter.format(test));

                if (isRtl) {
                    memoMessageText.setGravity(Gravity.RIGHT); // for RTL
                } else {
                    memoMessageText.setGravity(Gravity.LEFT); // for LTR
                }
                remarkDateText.setText(item.createDateTime);
                attachUrls = new ArrayList<String>();
                attachNames = new ArrayList<String>();
                // memoAttachment is comma-separated. Every URL is kept in attachUrls, but only the
                // first five get a row. The icon follows the text after the last '.' of the last
                // path segment, ignoring case, so ".../Report.PDF" gets the pdf icon. A name
                // without a dot uses the whole name, which falls to the generic icon.
                if (!item.memoAttachment.equalsIgnoreCase("")) {
                    attachmentsSection.setVisibility(View.VISIBLE);
                    String[] attachArr = item.memoAttachment.split(",");
                    for (int av = 0; av < attachArr.length; av++) {
                        // Every URL is kept, even past the fifth, but only indexes 0 to 4 have a
                        // row and a save button.
                        attachUrls.add(attachArr[av]);
                        String s = "attachment" + String.valueOf(av);
                        String arr = attachUrls.get(av);
                        // The name is the text after the last '/'. When there is no '/',
                        // lastIndexOf returns -1 and the whole value is used.
                        String name = attachArr[av].substring(attachArr[av].lastIndexOf('/') + 1, attachArr[av].length());

                        // Only the text after the last dot counts, so "Report.v2.docx" gives
                        // "docx".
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

                            // The row is first labelled "<attachment label>-1.<extension>"; a name
                            // from memoAttachmentName replaces it below when one is given.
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
                    // Names are URL-decoded as UTF-8, so "My%20File.pdf" or "My+File.pdf" shows as
                    // "My File.pdf". Names and URLs are paired by position, and only the first
                    // five names are shown.
                    if (!item.memoAttachmentName.equalsIgnoreCase("")) {
                        String[] nArr = item.memoAttachmentName.split(",");
                        try {
                            for (int naV = 0; naV < nArr.length; naV++) {
                                attachNames.add(nArr[naV]);
                                if (naV == 0) {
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

            // Type "0" memos skip the filling above but still make the page visible with whatever
            // it last held.
            memoDetailPage.setVisibility(View.VISIBLE);
        }
        if (isClockingRemark) {
            if (!item.type.equalsIgnoreCase("0")) {
                actionSection.setVisibility(View.GONE);
                itemList.setVisibility(View.GONE);
                attachmentsSection.setVisibility(View.GONE);
                attachItem1.setVisibility(View.GONE);
                attachItem2.setVisibility(View.GONE);
                attachItem3.setVisibility(View.GONE);
                attachItem4.setVisibility(View.GONE);
                attachItem5.setVisibility(View.GONE);
                // The labels of the clocking remark page are set from the language preferences on
                // each render.
                clockingTitleText.setText(HtmlTextFormatter.format(MobileTimetecLanguage.getString("clockingremark",
                        getResources().getString(R.string.clockingremark))));
                senderLabel.setText(MobileTimetecLanguage.getString("sender", getResources().getString(R.string.sender)));
                toLabel.setText(MobileTimetecLanguage.getString("to", getResources().getString(R.string.to)));
                ccLabel.setText(MobileTimetecLanguage.getString("cc", getResources().getString(R.string.cc)));

                Boolean hasMore = false;
                dashboardRecords = new ArrayList<DashboardRecord>();
                String recipientJson = item.clockingRemarkReceiver;
                // A receiver value that is null, empty or the text "null" hides the recipient row
                // entirely.
                if (recipientJson != null && !recipientJson.isEmpty() && !item.clockingRemarkReceiver.equalsIgnoreCase("null")) {
                    String actualNames = "";
                    String properNames = "";
                    try {
                        JSONArray jsonArray = new JSONArray(item.clockingRemarkReceiver);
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
                            // Unlike the memo list, three or more receivers here still show the
                            // user's own entry as meLabel among the first three names.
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
                                            properNames += (", " + MobileTimetecLanguage.getString("and", getResources().getString(R.string.and)) + " " + meLabel);
                                            actualNames += ("##" + meLabel + " / " + jobj.getString("UID"));
                                        } else {
                                            properNames += (", " + MobileTimetecLanguage.getString("and", getResources().getString(R.string.and)) + " " + jobj.getString("Name"));
                                            actualNames += ("##" + jobj.getString("Name") + " / " + jobj.getString("UID"));
                                        }
                                    } else {
                                        hasMore = true;
                                        properNames += (", " + MobileTimetecLanguage.getString("and", getResources().getString(R.string.and)) + " " + String.valueOf((jsonArray.length() - 2)) + " " + MobileTimetecLanguage.getString("others", getResources().getString(R.string.others)));
                                        actualNames += ("##" + String.valueOf((jsonArray.length() - 2)) + " " + MobileTimetecLanguage.getString("others", getResources().getString(R.string.others)) + " /  ");
                                    }
                                }
                                if (b >= 2) {
                                    DashboardRecord aRecord = new DashboardRecord();
                                    aRecord.detailThree = (jobj.getString("UID"));
                                    aRecord.detailOne = (jobj.getString("Name"));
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
                        if (nameVal.length < 2) continue;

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
                    // The row is made visible only when a receiver list is present, matching the
                    // hide in the else branch.
                    recipientRow.setVisibility(View.VISIBLE);
                    clockingRecipientText.setText(spannable);
                    clockingRecipientText.setMovementMethod(SpanLinkMovementMethod.getSharedInstance());
                } else {
                    recipientRow.setVisibility(View.GONE);
                }

                // The raw sender text is set first; a token match below replaces it with the name
                // or meLabel.
                clockingSenderText.setText(item.senderName);
                StringBuffer senderBuffer = new StringBuffer(item.senderName);
                Matcher senderMatcher = Pattern.compile("\\*@(.+?)\\|(.+?)\\|(.+?)\\|(.*?)\\|(.+?)@\\*")
                        .matcher(senderBuffer.toString());
                String senderName = "";
                String senderId = "";
                // With several tokens, the last one decides both the shown name and the id.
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
                // Without a token senderName stays empty, so the view is set to an empty spannable
                // and the raw text set above is replaced by nothing. With a token, the whole shown
                // name becomes one span keyed by the sender id.
                spannable = new SpannableString(senderName);
                addClickableSpan(spanEntries, clockingSenderText.getText().toString(), senderName, senderId);
                for (int i = 0; i < spanEntries.size(); i++) {
                    SpanInfo info = spanEntries.get(i);
                    spannable.setSpan(info.span, info.start, info.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                clockingSenderText.setText(spannable);
                clockingSenderText.setMovementMethod(SpanLinkMovementMethod.getSharedInstance());

                // The CC line follows the same steps as the sender: the raw text is replaced by
                // the token's name or by meLabel, and without a token it ends up empty.
                ccText.setText(item.ccReceiver);
                StringBuffer ccBuffer = new StringBuffer(item.ccReceiver);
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
                spannable = new SpannableString(ccName);
                addClickableSpan(spanEntries, ccText.getText().toString(), ccName, ccId);
                for (int i = 0; i < spanEntries.size(); i++) {
                    SpanInfo info = spanEntries.get(i);
                    spannable.setSpan(info.span, info.start, info.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ccText.setText(spannable);
                ccText.setMovementMethod(SpanLinkMovementMethod.getSharedInstance());

                String test = item.clockingRemark;
                clockingRemarkText.setText(HtmlTextFormatter.format(test));

                if (isRtl) {
                    clockingRemarkText.setGravity(Gravity.RIGHT); // for RTL
                } else {
                    clockingRemarkText.setGravity(Gravity.LEFT); // for LTR
                }
                // The text "null" is treated like an empty value and hides the row.
                if (!item.clockingRemarkCompanyName.equalsIgnoreCase("") && !item.clockingRemarkCompanyName.equalsIgnoreCase("null")) {
                    companyNameRow.setVisibility(View.VISIBLE);
                    companyNameText.setText(item.clockingRemarkCompanyName);
                } else {
                    companyNameRow.setVisibility(View.GONE);
                }
                if (!item.clockingRemarkCustomerName.equalsIgnoreCase("") && !item.clockingRemarkCustomerName.equalsIgnoreCase("null")) {
                    customerNameRow.setVisibility(View.VISIBLE);
                    customerNameText.setText(item.clockingRemarkCustomerName);
                } else {
                    customerNameRow.setVisibility(View.GONE);
                }
                clockingTimeText.setText(item.clockingDateTime);
                // Web and terminal sources, empty values and "null" show geolocationUnavailableMessage instead of a
                // name. That placeholder is turned light grey at the end.
                if (!item.clockingRemarkAddress.isEmpty() && !item.clockingRemarkAddress.equalsIgnoreCase("null") && !item.clockingRemarkAddress.equalsIgnoreCase("web") && !item.clockingRemarkAddress.equalsIgnoreCase("terminal"))
                    locationText.setText(item.clockingRemarkAddress);
                else
                    locationText.setText(geolocationUnavailableMessage);
                // The image and the progress bar are reset first, so nothing from a previous
                // notification shows while a new image loads, or when there is none.
                clockingRemarkAttachmentIcon.setImageResource(android.R.color.transparent);
                clockingRemarkAttachmentIcon.setVisibility(View.GONE);
                attachmentProgress.setVisibility(View.GONE);
                // without storage permission the photo is not shown
                if (!item.clockingRemarkAttachment.equalsIgnoreCase("")) {
                    // From API 23, storage permission is granted at runtime and has to be checked;
                    // below that it is granted at install, so the image loads directly.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                            clockingRemarkAttachmentIcon.setVisibility(View.GONE);
                            clockingRemarkAttachmentIcon.setImageResource(android.R.color.transparent);
                            attachmentProgress.setVisibility(View.GONE);
                        } else {
                            clockingRemarkAttachmentIcon.setImageResource(android.R.color.transparent);
                            attachmentProgress.setVisibility(View.VISIBLE);
                            // ImageLoader receives the progress bar along with the target view.
                            new ImageLoader(context).displayImage(item.clockingRemarkAttachment, clockingRemarkAttachmentIcon, attachmentProgress);
                        }
                    } else {
                        clockingRemarkAttachmentIcon.setImageResource(android.R.color.transparent);
                        attachmentProgress.setVisibility(View.VISIBLE);
                        new ImageLoader(context).displayImage(item.clockingRemarkAttachment, clockingRemarkAttachmentIcon, attachmentProgress);
                    }

                    // A tap downloads the full attachment through FileDownloader into the
                    // "/Clocking" folder; the listener is set whether or not the preview loaded.
                    clockingRemarkAttachmentIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            attachmentViewer = new FileDownloader(context, false, "/Clocking");
                            attachmentViewer.startDownload(item.clockingRemarkAttachment);
                        }
                    });
                } else {
                    clockingRemarkAttachmentIcon.setImageResource(android.R.color.transparent);
                    clockingRemarkAttachmentIcon.setVisibility(View.GONE);
                    attachmentProgress.setVisibility(View.GONE);
                }

                // The icon follows the clocking source, compared ignoring case; "web" and any
                // unlisted source get the web icon.
                if (item.clockInType.equalsIgnoreCase("supervisor")) {
                    clockInTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_supv));
                } else if (item.clockInType.equalsIgnoreCase("terminal")) {
                    clockInTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_terminal));
                } else if (item.clockInType.equalsIgnoreCase("gps")) {
                    clockInTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_mobile));
                } else if (item.clockInType.equalsIgnoreCase("beacon")) {
                    clockInTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_beacon));
                } else if (item.clockInType.equalsIgnoreCase("nfc")) {
                    clockInTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_nfc));
                } else if (item.clockInType.equalsIgnoreCase("wifi")) {
                    clockInTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_wifi));
                } else if (item.clockInType.equalsIgnoreCase("access")) {
                    clockInTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_access));
                } else if (item.clockInType.equalsIgnoreCase("qfmaster")) {
                    clockInTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_qfmaster));
                } else {
                    clockInTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_web));
                }

                // The location opens a map only when both coordinates are present and neither is
                // the text "null"; otherwise it is plain grey text.
                if (item.latitude.isEmpty() || item.latitude.equalsIgnoreCase("null") || item.longitude.isEmpty() || item.longitude.equalsIgnoreCase("null")) {
                    locationText.setClickable(false);
                    locationText.setTextColor(context.getResources().getColor(R.color.text_grey));
                } else {
                    locationText.setClickable(true);
                    locationText.setTextColor(context.getResources().getColor(R.color.user_blue));
                    locationText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A geo URI with a q parameter asks a map app to mark the given
                            // coordinates; latitude "1.5" and longitude "2.5" give
                            // "geo:0,0?q=1.5,2.5".
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + item.latitude + "," + item.longitude));
                            mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // resolveActivity returns null when no installed app handles the
                            // intent; the error dialog is shown in that case rather than letting
                            // startActivity throw ActivityNotFoundException.
                            if (context.getPackageManager().resolveActivity(mapIntent, 0) == null) {
                                // no map app installed
                                progress = new ClockingRemarkDialog(context);
                                progress.showInfoDialog(MobileTimetecLanguage.getString("error", getResources().getString(R.string.error)), MobileTimetecLanguage.getString("nomapapp", getResources().getString(R.string.nomapapp)), ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        progress.dismiss();
                                    }
                                });
                            } else {
                                context.startActivity(mapIntent);
                            }
                        }
                    });
                }

                // Runs last, so the unavailable message ends grey even when coordinates made the
                // view blue.
                if (locationText.getText().equals(geolocationUnavailableMessage)) {
                    locationText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                }
            }
            clockingRemarkSection.setVisibility(View.VISIBLE);
        }

        if (isPunch && !item.type.equalsIgnoreCase("0")) {
            actionSection.setVisibility(View.GONE);
            itemList.setVisibility(View.GONE);
            attachmentsSection.setVisibility(View.GONE);
            attachItem1.setVisibility(View.GONE);
            attachItem2.setVisibility(View.GONE);
            attachItem3.setVisibility(View.GONE);
            attachItem4.setVisibility(View.GONE);
            attachItem5.setVisibility(View.GONE);

            // isUser is compared with "true" and "false", ignoring case, for each list type; a
            // value that is neither leaves the header unchanged from its last text.
            if (item.displayType.equalsIgnoreCase(shortHourListMessage) && item.isUser.equalsIgnoreCase("true")) {
                monitoringHeaderText.setText(MobileTimetecLanguage.getString("shorthour", getResources().getString(R.string.shorthour)));
            } else if (item.displayType.equalsIgnoreCase(shortHourListMessage) && item.isUser.equalsIgnoreCase("false")) {
                monitoringHeaderText.setText(MobileTimetecLanguage.getString("msg_notworkfullhourslist", getResources().getString(R.string.msg_notworkfullhourslist)));
            } else if (item.displayType.equalsIgnoreCase(lateInListMessage) && item.isUser.equalsIgnoreCase("true")) {
                monitoringHeaderText.setText(MobileTimetecLanguage.getString("latein", getResources().getString(R.string.latein)));
            } else if (item.displayType.equalsIgnoreCase(lateInListMessage) && item.isUser.equalsIgnoreCase("false")) {
                monitoringHeaderText.setText(HtmlTextFormatter.format(item.displayType));
            } else if (item.displayType.equalsIgnoreCase(earlyOutListMessage) && item.isUser.equalsIgnoreCase("true")) {
                monitoringHeaderText.setText(MobileTimetecLanguage.getString("earlyout", getResources().getString(R.string.earlyout)));
            } else if (item.displayType.equalsIgnoreCase(earlyOutListMessage) && item.isUser.equalsIgnoreCase("false")) {
                monitoringHeaderText.setText(HtmlTextFormatter.format(item.displayType));
            } else if (item.displayType.equalsIgnoreCase(extendedBreakListMessage) && item.isUser.equalsIgnoreCase("true")) {
                monitoringHeaderText.setText(MobileTimetecLanguage.getString("extendedbreak", getResources().getString(R.string.extendedbreak)));
            } else if (item.displayType.equalsIgnoreCase(extendedBreakListMessage) && item.isUser.equalsIgnoreCase("false")) {
                monitoringHeaderText.setText(HtmlTextFormatter.format(item.displayType));
            } else if (item.displayType.equalsIgnoreCase(absentListMessage) && item.isUser.equalsIgnoreCase("true")) {
                monitoringHeaderText.setText(MobileTimetecLanguage.getString("absent", getResources().getString(R.string.absent)));
            } else if (item.displayType.equalsIgnoreCase(absentListMessage) && item.isUser.equalsIgnoreCase("false")) {
                monitoringHeaderText.setText(HtmlTextFormatter.format(item.displayType));
            } else if (item.displayType.equalsIgnoreCase(noClockingType) && item.isUser.equalsIgnoreCase("false")) {
                monitoringHeaderText.setText(MobileTimetecLanguage.getString("msg_noclockinglist", getResources().getString(R.string.msg_noclockinglist)));
            } else if (item.displayType.equalsIgnoreCase(noClockingType) && item.isUser.equalsIgnoreCase("true")) {
                monitoringHeaderText.setText(HtmlTextFormatter.format(item.displayType));
            }

            attendanceDateText.setText(item.createDateTime);
            monitoringMessageText.setText("");
            // && binds tighter than ||, so this reads (absent and user) or (no clocking and user):
            // only those two user views show the last-clocking title row.
            if (item.displayType.equalsIgnoreCase(absentListMessage) && item.isUser.equalsIgnoreCase("true") ||
                    item.displayType.equalsIgnoreCase(noClockingType) && item.isUser.equalsIgnoreCase("true")) {
                attendanceClockingRow.setVisibility(View.VISIBLE);
            } else {
                attendanceClockingRow.setVisibility(View.GONE);
            }

            // removeAllViewsInLayout clears the rows from a previous call, without requesting a
            // layout pass, before loadNotificationDetails runs.
            contentContainer.removeAllViewsInLayout();
            // loadNotificationDetails fills contentContainer when its request answers, after this
            // method has returned.
            loadNotificationDetails(item);
            monitoringDetailPage.setVisibility(View.VISIBLE);
        }

        setLoading(false);
        // The subject on screen is saved as "messagesubject"; sendNotification later reads it to
        // choose the Subject it sends.
        prefs.edit().putString("messagesubject", subjectText.getText().toString()).apply();
        prefs.edit().putBoolean("isnotification", false).apply();
    }



    /**
     * allClockingMonitoringTitle and attendanceApprovalType are fixed texts set in loadStrings and
     * returned by resolveDisplayValue; currentRecipient holds the last recipient passed to
     * sendNotification.
     */
    private String allClockingMonitoringTitle, claimTypeTitle, attendanceApprovalType, currentRecipient;

    /**
     * Records where spanText first occurs in fulltext and makes a LinkSpan that carries the found
     * text and spanKey. Example: fulltext "Ann and Bob" with spanText "Bob" gives start 8 and end
     * 11. The entry is only added to containerList; the caller applies it with setSpan.
     */
    private final void addClickableSpan(ArrayList<SpanInfo> containerList, String fulltext, String spanText, String spanKey) {
        SpanInfo info = new SpanInfo();
        int start = fulltext.indexOf(spanText, 0);
        int end = start + spanText.length();
        info.text = fulltext.subSequence(start, end);
        info.start = start;
        info.end = end;
        info.span = new LinkSpan(info.text.toString(), spanKey);
        containerList.add(info);
    }

    // Picks the label matching the concatenated codes.
    private String resolveDisplayValue(String ctrlCode, String tcmCode, String counterCode) {
        // The three codes are joined as text with no separator. Example: group "2", type "74" and
        // category "0" give "2740", which returns clockingRemarkLabel; a key not in the table
        // returns defaultType.
        String key = ctrlCode + tcmCode + counterCode;
        String display;
        // A switch on a String compares with equals, so case and every character count. Null parts
        // join as the text "null", which matches no case and falls to the default.
        switch (key) {
            case "21290": display = attendanceGenerationLabel; break;
            case "2270": display = modifiedAttendanceLabel; break;
            case "2280": display = newRosterLabel; break;
            case "2290": display = rosterAmendmentLabel; break;
            case "3160": display = systemUpdateLabel; break;
            case "3300": display = msg_devicedisconnected; break;
            case "3310": display = devicesReconnectedMessage; break;
            case "3610": display = insufficientLicensesMessage; break;
            case "2760": display = attendanceApprovalType; break;
            case "4140": display = changeRequestLabel; break;
            case "250": display = clockingLabel; break;
            case "260": display = clockingLabel; break;
            case "3600": display = createdUserProfileMessage; break;
            case "240": display = noClockingType; break;
            case "112": display = anniversaryText; break;
            case "113": display = welcomeLabel; break;
            case "275": display = earlyOutListMessage; break;
            case "11350": display = reminderType; break;
            case "279": display = absentListMessage; break;
            case "276": display = extendedBreakListMessage; break;
            case "130": display = memoLabel; break;
            case "111350": display = requestCancelledLabel; break;
            case "111340": display = requestCancelledLabel; break;
            case "111330": display = requestCancelledLabel; break;
            case "111320": display = requestCancelledLabel; break;
            case "2740": display = clockingRemarkLabel; break;
            case "2750": display = upcomingScheduleLabel; break;
            case "21300": display = allClockingMonitoringTitle; break;
            case "31310": display = downloadSyncTerminalDataLabel; break;
            case "11330": display = requestExpiredLabel; break;
            case "11340": display = reminderLabel; break;
            case "111360": display = claimTypeTitle; break;
            case "111370": display = claimTypeTitle; break;
            case "111380": display = claimTypeTitle; break;
            case "111390": display = claimTypeTitle; break;
            case "111400": display = claimTypeTitle; break;
            case "111410": display = claimTypeTitle; break;
            case "111420": display = claimTypeTitle; break;
            case "11390": display = buzzedLabel; break;
            case "11360": display = requestApprovedLabel; break;
            case "11370": display = requestRejectedLabel; break;
            case "11380": display = requestWithdrawnLabel; break;
            case "277": display = shortHourListMessage; break;
            case "274": display = lateInListMessage; break;
            case "11320": display = newRequestLabel; break;
            case "3630": display = automationDownloadMessage; break;
            case "3620": display = automationUploadMessage; break;
            case "111": display = birthdayLabel; break;
            default: display = defaultType; break;
        }
        return display;
    }


    private TextView nameText;
    private TextView descriptionText;
    private TextView approvalDateText;
    private TextView reasonText;
    private TextView commentText;
    private TextView footerText;
    private TextView headerText;
    private TextView attachmentHeaderText;
    private TextView attachmentLabel;
    private LinearLayout summaryLayout;
    private boolean isUpdated = false;
    private boolean isFirstLoad = true;

    /**
     * Posts the monitoring notification's identifiers to the server, turns each returned user into
     * a DashboardRecord with an HTML summary, and adds one row per record to contentContainer. The
     * row layout follows viewType, which is chosen from the item's displayType, and the reminder
     * text is shown for user views.
     */
    private void loadNotificationDetails(final NotificationItem item) {
        // The indicator is turned on here; the success and cancel callbacks turn it off, and
        // errors go through onApiResponse, which also turns it off.
        setLoading(true);
        JSONObject payload = new JSONObject();

        try {
            payload.put("Username", this.username);
            payload.put("MD5Password", this.md5Password);
            payload.put("CompanyID", item.companyId);
            payload.put("UserUID", item.userUid);
            payload.put("NotGroup", item.messageGroup);
            payload.put("NotType", item.messageType);
            payload.put("NotCategory", item.messageCategory);
            payload.put("UserUIDList", item.userUidList);
            payload.put("RequestVerUID", item.requestVerUid);
            payload.put("Notification_List_ID", item.notificationListId);
            payload.put("HourFormat", item.hourFormat);
            // These flags arrive as text. Boolean.parseBoolean gives true only for "true" in any
            // case, so "null" or "1" is sent as false.
            payload.put("isUserForUserDetails", Boolean.parseBoolean(item.isUserForUserDetails));
            payload.put("isAdminForUserDetails", Boolean.parseBoolean(item.isAdminForUserDetails));
            payload.put("isUserTypeForUserDetails", Boolean.parseBoolean(item.isUserTypeForUserDetails));
            payload.put("isUponArrivalForUserDetails", Boolean.parseBoolean(item.isUponArrivalForUserDetails));
            payload.put("TimeFormat", item.timeFormat);
            payload.put("PreferLanguage", item.preferLanguage);

            String payloadString = payload.toString();
            apiClient.sendRequest(payloadString, "NotificationV2/ClockingMonitoring/GetUserDetailsForClockingMonitoringNotification", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    setLoading(false);

                    try {
                        JSONArray arrayResponse = new JSONArray(response);
                        // The notification title decides how each record is laid out
                        int viewType = 3;

                        // Resulting viewType: short hour 0, early out or late in 1, no clocking or
                        // absent 4, and extended break or anything else 3. bindAdminRecord and
                        // bindUserRecord read the same numbers.
                        if (item.displayType.equalsIgnoreCase(shortHourListMessage)) {
                            viewType = 0;
                        }
                        if (!item.displayType.equalsIgnoreCase(earlyOutListMessage) && !item.displayType.equalsIgnoreCase(lateInListMessage)) {
                            if (item.displayType.equalsIgnoreCase(extendedBreakListMessage)) {
                                viewType = 3;
                            } else if (item.displayType.equalsIgnoreCase(noClockingType) || item.displayType.equalsIgnoreCase(absentListMessage)) {
                                viewType = 4;
                            }
                        } else {
                            viewType = 1;
                        }

                        ArrayList<DashboardRecord> records = new ArrayList<>();
                        for (int i = 0; i < arrayResponse.length(); i++) {
                            JSONObject recordObj = arrayResponse.getJSONObject(i);
                            DashboardRecord record = new DashboardRecord();
                            // getString throws when a key is missing, which drops the whole
                            // response in the catch at the end. A JSON null comes back as the text
                            // "null", which the checks below turn into an empty string.
                            record.detailTwo = recordObj.getString("EmployeeID");
                            record.detailThree = recordObj.getString("UserID");
                            record.detailOne = recordObj.getString("UserName");
                            if (recordObj.getString("ClockTime").equalsIgnoreCase("null")) {
                                record.detailFive = "";
                            } else {
                                record.detailFive = recordObj.getString("ClockTime");
                            }
                            if (recordObj.getString("LastClockingDate").equalsIgnoreCase("null")) {
                                record.detailFour = "";
                            } else {
                                record.detailFour = recordObj.getString("LastClockingDate");
                            }
                            record.detailFifteen = recordObj.getString("Longitude");
                            record.detailFourteen = recordObj.getString("Latitude");
                            record.detailTwelve = recordObj.getString("ClockType");
                            record.detailThirteen = recordObj.getString("ClockInDesc");
                            // ShortHourMin becomes "<value> <hourLabel>", so "15" gives "15 "
                            // followed by the minute label; an empty value or "null" gives the
                            // no-in-time label.
                            if (recordObj.getString("ShortHourMin").equalsIgnoreCase("") || recordObj.getString("ShortHourMin").equalsIgnoreCase("null")) {
                                record.detailFortyOne = MobileTimetecLanguage.getString("nointime", getResources().getString(R.string.nointime));
                            } else {
                                record.detailFortyOne = recordObj.getString("ShortHourMin") + " " + hourLabel;
                            }
                            // Clock pairs 1 to 5 are stored with OutN in the odd-numbered field
                            // and InN in the field before it (Out1 in detailSeventeen, In1 in
                            // detailSixteen), and the summary below lists OutN first.
                            if (recordObj.getString("Out1").equalsIgnoreCase("null")) {
                                record.detailSeventeen = "";
                            } else {
                                record.detailSeventeen = recordObj.getString("Out1");
                            }
                            if (recordObj.getString("In1").equalsIgnoreCase("null")) {
                                record.detailSixteen = "";
                            } else {
                                record.detailSixteen = recordObj.getString("In1");
                            }
                            if (recordObj.getString("Out2").equalsIgnoreCase("null")) {
                                record.detailNineteen = "";
                            } else {
                                record.detailNineteen = recordObj.getString("Out2");
                            }
                            if (recordObj.getString("In2").equalsIgnoreCase("null")) {
                                record.detailEighteen = "";
                            } else {
                                record.detailEighteen = recordObj.getString("In2");
                            }
                            if (recordObj.getString("Out3").equalsIgnoreCase("null")) {
                                record.detailTwentyOne = "";
                            } else {
                                record.detailTwentyOne = recordObj.getString("Out3");
                            }
                            if (recordObj.getString("In3").equalsIgnoreCase("null")) {
                                record.detailTwenty = "";
                            } else {
                                record.detailTwenty = recordObj.getString("In3");
                            }
                            if (recordObj.getString("Out4").equalsIgnoreCase("null")) {
                                record.detailTwentyThree = "";
                            } else {
                                record.detailTwentyThree = recordObj.getString("Out4");
                            }
                            if (recordObj.getString("In4").equalsIgnoreCase("null")) {
                                record.detailTwentyTwo = "";
                            } else {
                                record.detailTwentyTwo = recordObj.getString("In4");
                            }
                            if (recordObj.getString("Out5").equalsIgnoreCase("null")) {
                                record.detailTwentyFive = "";
                            } else {
                                record.detailTwentyFive = recordObj.getString("Out5");
                            }
                            if (recordObj.getString("In5").equalsIgnoreCase("null")) {
                                record.detailTwentyFour = "";
                            } else {
                                record.detailTwentyFour = recordObj.getString("In5");
                            }
                            // Short flags: exactly "0" means "false"; any other text, including
                            // "null" or an empty value, means "true" and turns that time red.
                            if (recordObj.getString("IsOut1Short").equalsIgnoreCase("0")) {
                                record.detailTwentySeven = "false";
                            } else {
                                record.detailTwentySeven = "true";
                            }
                            if (recordObj.getString("IsIn1Short").equalsIgnoreCase("0")) {
                                record.detailNine = "false";
                            } else {
                                record.detailNine = "true";
                            }
                            if (recordObj.getString("IsOut2Short").equalsIgnoreCase("0")) {
                                record.detailTwentyNine = "false";
                            } else {
                                record.detailTwentyNine = "true";
                            }
                            if (recordObj.getString("IsIn2Short").equalsIgnoreCase("0")) {
                                record.detailTwentyEight = "false";
                            } else {
                                record.detailTwentyEight = "true";
                            }
                            if (recordObj.getString("IsOut3Short").equalsIgnoreCase("0")) {
                                record.detailThirtyOne = "false";
                            } else {
                                record.detailThirtyOne = "true";
                            }
                            if (recordObj.getString("IsIn3Short").equalsIgnoreCase("0")) {
                                record.detailThirty = "false";
                            } else {
                                record.detailThirty = "true";
                            }
                            if (recordObj.getString("IsOut4Short").equalsIgnoreCase("0")) {
                                record.detailThirtyThree = "false";
                            } else {
                                record.detailThirtyThree = "true";
                            }
                            if (recordObj.getString("IsIn4Short").equalsIgnoreCase("0")) {
                                record.detailThirtyTwo = "false";
                            } else {
                                record.detailThirtyTwo = "true";
                            }
                            if (recordObj.getString("IsOut5Short").equalsIgnoreCase("0")) {
                                record.detailThirtyFive = "false";
                            } else {
                                record.detailThirtyFive = "true";
                            }
                            if (recordObj.getString("IsIn5Short").equalsIgnoreCase("0")) {
                                record.detailThirtyFour = "false";
                            } else {
                                record.detailThirtyFour = "true";
                            }
                            // Break values are later parsed as integers and shown only when they
                            // are above zero.
                            if (recordObj.getString("Break1").equalsIgnoreCase("null")) {
                                record.detailThirtySix = "";
                            } else {
                                record.detailThirtySix = recordObj.getString("Break1");
                            }
                            if (recordObj.getString("Break2").equalsIgnoreCase("null")) {
                                record.detailThirtySeven = "";
                            } else {
                                record.detailThirtySeven = recordObj.getString("Break2");
                            }
                            if (recordObj.getString("Break3").equalsIgnoreCase("null")) {
                                record.detailThirtyEight = "";
                            } else {
                                record.detailThirtyEight = recordObj.getString("Break3");
                            }
                            if (recordObj.getString("Break4").equalsIgnoreCase("null")) {
                                record.detailThirtyNine = "";
                            } else {
                                record.detailThirtyNine = recordObj.getString("Break4");
                            }
                            if (recordObj.getString("Break5").equalsIgnoreCase("null")) {
                                record.detailForty = "";
                            } else {
                                record.detailForty = recordObj.getString("Break5");
                            }

                            // View 0 (short hour): the red note shows the short minutes, and
                            // endDate and ownerName come from the last clocking date.
                            if (viewType == 0) {
                                record.footerText = record.detailTwo;
                                record.valueText = record.detailThree;
                                record.unitText = record.detailOne;
                                if (!record.detailFortyOne.equals("null") && !record.detailFortyOne.isEmpty()) {
                                    record.trendText = "<small><i><font color='red'>(" + record.detailFortyOne + ")</font></i></small>";
                                } else {
                                    record.trendText = "";
                                }
                                record.chartType = record.detailTwelve;
                                record.dataSource = record.detailThirteen;
                                record.isHighlighted = true;
                                // The last clocking date is compared with the "currentserverdate"
                                // preference as "yyyy-MM-dd" text: equal gives todayLabel, one day
                                // earlier gives yesterdayLabel, and anything else a slash date. If
                                // the preference does not parse, the calendar keeps the device's
                                // current time and "yesterday" is counted from there.
                                if (!record.detailFour.isEmpty()) {
                                    String lastClockingDate = record.detailFour;
                                    String currentServerDate = prefs.getString("currentserverdate", "");
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                    Calendar calendar = Calendar.getInstance();
                                    try {
                                        calendar.setTime(dateFormat.parse(currentServerDate));
                                    } catch (ParseException e) {
                                        e.getLocalizedMessage();
                                    }
                                    calendar.add(Calendar.DATE, -1);
                                    String yesterdayDate = dateFormat.format(calendar.getTime());
                                    if (lastClockingDate.equalsIgnoreCase(currentServerDate)) {
                                        record.endDate = todayLabel;
                                    } else if (lastClockingDate.equalsIgnoreCase(yesterdayDate)) {
                                        record.endDate = yesterdayLabel;
                                    } else {
                                        record.endDate = dateFormatter.getSlashDate(record.detailFour, "yyyy-MM-dd", true);
                                    }
                                    record.ownerName = dateFormatter.getSlashDate(record.detailFour, "yyyy-MM-dd", false);
                                } else {
                                    record.ownerName = "";
                                }
                                // iconName carries the same HTML, because bindUserRecord displays
                                // iconName while bindAdminRecord displays trendText.
                                record.iconName = record.trendText;
                            } else if (viewType == 1) {
                                record.footerText = record.detailTwo;
                                record.valueText = record.detailThree;
                                record.unitText = record.detailOne;
                                if (!record.detailFive.equals("null") && !record.detailFive.isEmpty()) {
                                    // Values of at most five characters are taken as "HH:mm" and
                                    // reformatted to the user's time format; formatTime's second
                                    // part, when not empty, follows after a space. Longer values
                                    // are shown as received.
                                    if (record.detailFive.length() <= 5) {
                                        String[] timeParts = dateFormatter.formatTime(record.detailFive, "HH:mm", false);
                                        record.detailFive = "";
                                        record.detailFive = record.detailFive + timeParts[0];
                                        if (!timeParts[1].isEmpty()) {
                                            record.detailFive = record.detailFive + " " + timeParts[1];
                                        }
                                    }
                                    // The clock time is shown in red with the short note below it;
                                    // without a clock time only the no-in-time note is shown.
                                    record.trendText = "<font color='red'>" + record.detailFive + "</font><br><small><i><font color='red'>(" + record.detailFortyOne + ")</font></i></small>";
                                } else {
                                    record.trendText = "<small><i><font color='red'>(" + MobileTimetecLanguage.getString("nointime", getResources().getString(R.string.nointime)) + ")</font></i></small>";
                                }
                                record.chartType = record.detailTwelve;
                                record.dataSource = record.detailThirteen;
                                record.isHighlighted = true;
                                if (!record.detailFour.isEmpty()) {
                                    String lastClockingDate = record.detailFour;
                                    String currentServerDate = prefs.getString("currentserverdate", "");
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                    Calendar calendar = Calendar.getInstance();
                                    try {
                                        calendar.setTime(dateFormat.parse(currentServerDate));
                                    } catch (ParseException e) {
                                        e.getLocalizedMessage();
                                    }
                                    calendar.add(Calendar.DATE, -1);
                                    String yesterdayDate = dateFormat.format(calendar.getTime());
                                    if (lastClockingDate.equalsIgnoreCase(currentServerDate)) {
                                        record.endDate = todayLabel;
                                    } else if (lastClockingDate.equalsIgnoreCase(yesterdayDate)) {
                                        record.endDate = yesterdayLabel;
                                    } else {
                                        record.endDate = dateFormatter.getSlashDate(record.detailFour, "yyyy-MM-dd", true);
                                    }
                                    record.ownerName = dateFormatter.getSlashDate(record.detailFour, "yyyy-MM-dd", false);
                                } else {
                                    record.ownerName = "";
                                }
                                record.iconName = record.trendText;
                            } else {
                                if (viewType == 3) {
                                    // flagIsTime is true when the "time" preference is "true". A
                                    // missing time is replaced by non-breaking spaces, 11 or 10 of
                                    // them with that setting and 18 without, so the " - "
                                    // separator keeps its place in the line.
                                    boolean flagIsTime = prefs.getString("time", "").equals("true");
                                    record.footerText = record.detailTwo;
                                    record.valueText = record.detailThree;
                                    record.unitText = record.detailOne;
                                    String formattedClockTime = "";
                                    // Pair 1 contributes only when at least one of its times is
                                    // present. The red tags come from the matching short flags,
                                    // and a break count above zero adds a red "(n minute)" note on
                                    // its own line.
                                    if (record.detailSeventeen.equalsIgnoreCase("") && record.detailSixteen.equalsIgnoreCase("")) {
                                        formattedClockTime = "";
                                    } else {
                                        String startTime;
                                        if (!record.detailSeventeen.equalsIgnoreCase("")) {
                                            String[] startParts = dateFormatter.formatTime(record.detailSeventeen, "HH:mm", false);
                                            startTime = startParts[0];
                                            if (!startParts[1].isEmpty()) {
                                                startTime = startTime + " " + startParts[1];
                                            }
                                        } else {
                                            if (flagIsTime) {
                                                startTime = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                            } else {
                                                startTime = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                            }
                                        }
                                        String endTime;
                                        if (!record.detailSixteen.equalsIgnoreCase("")) {
                                            String[] endParts = dateFormatter.formatTime(record.detailSixteen, "HH:mm", false);
                                            endTime = endParts[0];
                                            if (!endParts[1].isEmpty()) {
                                                endTime = endTime + " " + endParts[1];
                                            }
                                        } else {
                                            if (flagIsTime) {
                                                endTime = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                            } else {
                                                endTime = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                            }
                                        }
                                        if (record.detailTwentySeven.equalsIgnoreCase("true")) {
                                            startTime = "<font color='red'>" + startTime + "</font>";
                                        }
                                        if (record.detailNine.equalsIgnoreCase("true")) {
                                            endTime = "<font color='red'>" + endTime + "</font>";
                                        }
                                        if (!record.detailThirtySix.isEmpty() && Integer.parseInt(record.detailThirtySix) > 0) {
                                            formattedClockTime = startTime + " - " + endTime + "<br><small><i><font color='red'>(" + record.detailThirtySix + " " + hourLabel + ")</font></i></small>";
                                        } else {
                                            formattedClockTime = startTime + " - " + endTime;
                                        }
                                    }
                                    // Each later pair starts with "<br>" once there is text.
                                    // Example: pair 1 "T1" to "T2" and pair 2 "T3" to "T4" give
                                    // "T1 - T2<br>T3 - T4"; an empty pair adds nothing.
                                    if (!record.detailNineteen.equalsIgnoreCase("") || !record.detailEighteen.equalsIgnoreCase("")) {
                                        if (!formattedClockTime.equalsIgnoreCase("")) {
                                            formattedClockTime = formattedClockTime + "<br>";
                                        }
                                        String startTime;
                                        if (!record.detailNineteen.equalsIgnoreCase("")) {
                                            String[] startParts = dateFormatter.formatTime(record.detailNineteen, "HH:mm", false);
                                            startTime = startParts[0];
                                            if (!startParts[1].isEmpty()) {
                                                startTime = startTime + " " + startParts[1];
                                            }
                                        } else {
                                            if (flagIsTime) {
                                                startTime = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                            } else {
                                                startTime = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                            }
                                        }
                                        String endTime;
                                        if (!record.detailEighteen.equalsIgnoreCase("")) {
                                            String[] endParts = dateFormatter.formatTime(record.detailEighteen, "HH:mm", false);
                                            endTime = endParts[0];
                                            if (!endParts[1].isEmpty()) {
                                                endTime = endTime + " " + endParts[1];
                                            }
                                        } else {
                                            if (flagIsTime) {
                                                endTime = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                            } else {
                                                endTime = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                            }
                                        }
                                        if (record.detailTwentyNine.equalsIgnoreCase("true")) {
                                            startTime = "<font color='red'>" + startTime + "</font>";
                                        }
                                        if (record.detailTwentyEight.equalsIgnoreCase("true")) {
                                            endTime = "<font color='red'>" + endTime + "</font>";
                                        }
                                        if (!record.detailThirtySeven.isEmpty() && Integer.parseInt(record.detailThirtySeven) > 0) {
                                            formattedClockTime = formattedClockTime + startTime + " - " + endTime + "<br><small><i><font color='red'>(" + record.detailThirtySeven + " " + hourLabel + ")</font></i></small>";
                                        } else {
                                            formattedClockTime = formattedClockTime + startTime + " - " + endTime;
                                        }
                                    }
                                    if (!record.detailTwentyOne.equalsIgnoreCase("") || !record.detailTwenty.equalsIgnoreCase("")) {
                                        if (!formattedClockTime.equalsIgnoreCase("")) {
                                            formattedClockTime = formattedClockTime + "<br>";
                                        }
                                        String startTime;
                                        if (!record.detailTwentyOne.equalsIgnoreCase("")) {
                                            String[] startParts = dateFormatter.formatTime(record.detailTwentyOne, "HH:mm", false);
                                            startTime = startParts[0];
                                            if (!startParts[1].isEmpty()) {
                                                startTime = startTime + " " + startParts[1];
                                            }
                                        } else {
                                            if (flagIsTime) {
                                                startTime = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                            } else {
                                                startTime = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                            }
                                        }
                                        String endTime;
                                        if (!record.detailTwenty.equalsIgnoreCase("")) {
                                            String[] endParts = dateFormatter.formatTime(record.detailTwenty, "HH:mm", false);
                                            endTime = endParts[0];
                                            if (!endParts[1].isEmpty()) {
                                                endTime = endTime + " " + endParts[1];
                                            }
                                        } else {
                                            if (flagIsTime) {
                                                endTime = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                            } else {
                                                endTime = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                            }
                                        }
                                        if (record.detailThirtyOne.equalsIgnoreCase("true")) {
                                            startTime = "<font color='red'>" + startTime + "</font>";
                                        }
                                        if (record.detailThirty.equalsIgnoreCase("true")) {
                                            endTime = "<font color='red'>" + endTime + "</font>";
                                        }
                                        if (!record.detailThirtyEight.isEmpty() && Integer.parseInt(record.detailThirtyEight) > 0) {
                                            formattedClockTime = formattedClockTime + startTime + " - " + endTime + "<br><small><i><font color='red'>(" + record.detailThirtyEight + " " + hourLabel + ")</font></i></small>";
                                        } else {
                                            formattedClockTime = formattedClockTime + startTime + " - " + endTime;
                                        }
                                    }
                                    if (!record.detailTwentyThree.equalsIgnoreCase("") || !record.detailTwentyTwo.equalsIgnoreCase("")) {
                                        if (!formattedClockTime.equalsIgnoreCase("")) {
                                            formattedClockTime = formattedClockTime + "<br>";
                                        }
                                        String startTime;
                                        if (!record.detailTwentyThree.equalsIgnoreCase("")) {
                                            String[] startParts = dateFormatter.formatTime(record.detailTwentyThree, "HH:mm", false);
                                            startTime = startParts[0];
                                            if (!startParts[1].isEmpty()) {
                                                startTime = startTime + " " + startParts[1];
                                            }
                                        } else {
                                            if (flagIsTime) {
                                                startTime = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                            } else {
                                                startTime = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                            }
                                        }
                                        String endTime;
                                        if (!record.detailTwentyTwo.equalsIgnoreCase("")) {
                                            String[] endParts = dateFormatter.formatTime(record.detailTwentyTwo, "HH:mm", false);
                                            endTime = endParts[0];
                                            if (!endParts[1].isEmpty()) {
                                                endTime = endTime + " " + endParts[1];
                                            }
                                        } else {
                                            if (flagIsTime) {
                                                endTime = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                            } else {
                                                endTime = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                            }
                                        }
                                        if (record.detailThirtyThree.equalsIgnoreCase("true")) {
                                            startTime = "<font color='red'>" + startTime + "</font>";
                                        }
                                        if (record.detailThirtyTwo.equalsIgnoreCase("true")) {
                                            endTime = "<font color='red'>" + endTime + "</font>";
                                        }
                                        if (!record.detailThirtyNine.isEmpty() && Integer.parseInt(record.detailThirtyNine) > 0) {
                                            formattedClockTime = formattedClockTime + startTime + " - " + endTime + "<br><small><i><font color='red'>(" + record.detailThirtyNine + " " + hourLabel + ")</font></i></small>";
                                        } else {
                                            formattedClockTime = formattedClockTime + startTime + " - " + endTime;
                                        }
                                    }
                                    if (!record.detailTwentyFive.equalsIgnoreCase("") || !record.detailTwentyFour.equalsIgnoreCase("")) {
                                        if (!formattedClockTime.equalsIgnoreCase("")) {
                                            formattedClockTime = formattedClockTime + "<br>";
                                        }
                                        String startTime;
                                        if (!record.detailTwentyFive.equalsIgnoreCase("")) {
                                            String[] startParts = dateFormatter.formatTime(record.detailTwentyFive, "HH:mm", false);
                                            startTime = startParts[0];
                                            if (!startParts[1].isEmpty()) {
                                                startTime = startTime + " " + startParts[1];
                                            }
                                        } else {
                                            if (flagIsTime) {
                                                startTime = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                            } else {
                                                startTime = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                            }
                                        }
                                        String endTime;
                                        if (!record.detailTwentyFour.equalsIgnoreCase("")) {
                                            String[] endParts = dateFormatter.formatTime(record.detailTwentyFour, "HH:mm", false);
                                            endTime = endParts[0];
                                            if (!endParts[1].isEmpty()) {
                                                endTime = endTime + " " + endParts[1];
                                            }
                                        } else {
                                            if (flagIsTime) {
                                                endTime = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                            } else {
                                                endTime = "" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                                            }
                                        }
                                        if (record.detailThirtyFive.equalsIgnoreCase("true")) {
                                            startTime = "<font color='red'>" + startTime + "</font>";
                                        }
                                        if (record.detailThirtyFour.equalsIgnoreCase("true")) {
                                            endTime = "<font color='red'>" + endTime + "</font>";
                                        }
                                        if (!record.detailForty.isEmpty() && Integer.parseInt(record.detailForty) > 0) {
                                            formattedClockTime = formattedClockTime + startTime + " - " + endTime + "<br><small><i><font color='red'>(" + record.detailForty + " " + hourLabel + ")</font></i></small>";
                                        } else {
                                            formattedClockTime = formattedClockTime + startTime + " - " + endTime;
                                        }
                                    }
                                    record.trendText = formattedClockTime;
                                    record.chartType = record.detailTwelve;
                                    record.dataSource = record.detailThirteen;
                                    // hasAlert marks these rows, so bindAdminRecord renders
                                    // trendText as HTML and widens the data and in/out columns.
                                    record.hasAlert = true;
                                    if (!record.detailFour.isEmpty()) {
                                        String lastClockingDate = record.detailFour;
                                        String currentServerDate = prefs.getString("currentserverdate", "");
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                        Calendar calendar = Calendar.getInstance();
                                        try {
                                            calendar.setTime(dateFormat.parse(currentServerDate));
                                        } catch (ParseException e) {
                                            e.getLocalizedMessage();
                                        }
                                        calendar.add(Calendar.DATE, -1);
                                        String yesterdayDate = dateFormat.format(calendar.getTime());
                                        if (lastClockingDate.equalsIgnoreCase(currentServerDate)) {
                                            record.endDate = todayLabel;
                                        } else if (lastClockingDate.equalsIgnoreCase(yesterdayDate)) {
                                            record.endDate = yesterdayLabel;
                                        } else {
                                            record.endDate = dateFormatter.getSlashDate(record.detailFour, "yyyy-MM-dd", true);
                                        }
                                        record.ownerName = dateFormatter.getSlashDate(record.detailFour, "yyyy-MM-dd", false);
                                    } else {
                                        record.ownerName = "";
                                    }
                                    record.iconName = record.trendText;
                                } else if (viewType == 4) {
                                    record.footerText = record.detailTwo;
                                    record.valueText = record.detailThree;
                                    record.unitText = record.detailOne;
                                    record.chartType = record.detailTwelve;
                                    record.dataSource = record.detailThirteen;
                                    if (!record.detailFive.equals("null") && !record.detailFive.isEmpty()) {
                                        if (record.detailFive.length() <= 5) {
                                            String[] timeParts = dateFormatter.formatTime(record.detailFive, "HH:mm", false);
                                            record.detailFive = "";
                                            record.detailFive = record.detailFive + timeParts[0];
                                            if (!timeParts[1].isEmpty()) {
                                                record.detailFive = record.detailFive + " " + timeParts[1];
                                            }
                                        }
                                        record.trendText = record.detailFive;
                                    } else {
                                        record.trendText = "";
                                    }
                                    if (!record.detailFour.equals("null") && !record.detailFour.isEmpty()) {
                                        String lastClockingDate = record.detailFour;
                                        String currentServerDate = prefs.getString("currentserverdate", "");
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                        Calendar calendar = Calendar.getInstance();
                                        try {
                                            calendar.setTime(dateFormat.parse(currentServerDate));
                                        } catch (ParseException e) {
                                            e.getLocalizedMessage();
                                        }
                                        calendar.add(Calendar.DATE, -1);
                                        String yesterdayDate = dateFormat.format(calendar.getTime());
                                        if (lastClockingDate.equalsIgnoreCase(currentServerDate)) {
                                            record.endDate = todayLabel;
                                        } else if (lastClockingDate.equalsIgnoreCase(yesterdayDate)) {
                                            record.endDate = yesterdayLabel;
                                        } else {
                                            record.endDate = dateFormatter.getSlashDate(record.detailFour, "yyyy-MM-dd", true);
                                        }
                                        record.ownerName = dateFormatter.getSlashDate(record.detailFour, "yyyy-MM-dd", false);
                                    } else {
                                        record.endDate = "";
                                        record.ownerName = "";
                                    }
                                    record.iconName = record.trendText;
                                }
                                record.footerText = record.detailTwo;
                                record.valueText = record.detailThree;
                                record.unitText = record.detailOne;
                            }
                            records.add(record);
                        }
                        // The container is cleared again right before the rows are added, so rows
                        // from an earlier response do not stay behind.
                        contentContainer.removeAllViewsInLayout();
                        // isUser "False" selects the admin row layout; any other value, including
                        // "True", uses the user layout.
                        if (item.isUser.equalsIgnoreCase("False")) {
                            for (int i = 0; i < records.size(); i++) {
                                DashboardRecord dashboardRecord = records.get(i);
                                bindAdminRecord(dashboardRecord, viewType);
                            }
                        } else {
                            for (int i = 0; i < records.size(); i++) {
                                DashboardRecord dashboardRecord = records.get(i);
                                bindUserRecord(dashboardRecord, viewType);
                            }
                        }

                        if (item.isUser.equalsIgnoreCase("True")) {
                            // The reminder is read from the first record only. An empty array
                            // throws here, and the catch leaves the message empty, as
                            // renderDetails set it.
                            JSONObject firstObj = arrayResponse.getJSONObject(0);
                            String remarkText = "";
                            // ReminderMsg and ReminderFrom are each skipped when empty or "null";
                            // when both are present, a blank line ("<br><br>") separates them.
                            if (!firstObj.getString("ReminderMsg").equalsIgnoreCase("") && !firstObj.getString("ReminderMsg").equalsIgnoreCase("null")) {
                                remarkText = remarkText + firstObj.getString("ReminderMsg");
                            }
                            if (!firstObj.getString("ReminderFrom").equalsIgnoreCase("") && !firstObj.getString("ReminderFrom").equalsIgnoreCase("null")) {
                                if (!remarkText.isEmpty()) {
                                    remarkText = remarkText + "<br><br>";
                                }
                                remarkText = remarkText + firstObj.getString("ReminderFrom");
                            }
                            monitoringMessageText.setText(Html.fromHtml(remarkText));
                            monitoringMessageText.setVisibility(View.VISIBLE);
                        } else {
                            monitoringMessageText.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.getLocalizedMessage();
                    }
                }

                @Override
                public void onError(String error) {
                    // as a failed notification load: try again loads the notice and this list anew
                    onApiResponse(error, "NotificationV2/GetOldNotificationInfo");
                }

                @Override
                public void onCancel() {
                    // A cancelled request only hides the indicator; the rows stay as they were.
                    setLoading(false);
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }


    private LinearLayout notificationPage;

    private ImageView iv_back, btn_save_attachment1, btn_save_attachment2, btn_save_attachment3,
            btn_save_attachment4, btn_save_attachment5;

    /**
     * Saves memo attachments into "/Memo/"; bindViews creates it and the five save buttons use it.
     */
    private FileDownloader downloader;

    private Button btn_viewroster;





    private String companyuserid;


    private ServerConnector server;

    //Database

    //Var
    private ClockingRemarkDialog progress;

    /**
     * messageId is the notification to fetch, from the "gcmService_messageid" extra; onNewIntent
     * replaces it before fetching again.
     */
    private String messageId, titletimeout, msgtimeout;

    /**
     * Fixed keys and labels set in loadStrings; the first three are copied into the label fields
     * that resolveDisplayValue returns.
     */
    private String MODIFIED_ATTENDANCE, NEW_ROSTER, ROSTER_AMENDMENT,
            ENROLLMENTDEVICE, LIST_OF_APPROVER, HAPPY_BIRTHDAY, YETTOCLOCKIN;

    // Shows the timeout dialog for a failed request and offers to retry it
    private void onApiResponse(String result, String apiName) {
        // The indicator is hidden first; for any apiName other than the two handled below, nothing
        // else happens.
        setLoading(false);
        // Failed notification loads, including the monitoring list request, offer a retry that
        // runs initNotification again with the current messageId, or leave the screen through
        // onBackPressed.
        if (apiName.equalsIgnoreCase("NotificationV2/GetOldNotificationInfo")) {
            progress.showTimeoutDialog(titletimeout, msgtimeout, new DialogHelper.DialogListener() {
                @Override
                public void onPositive() {
                    progress.dismiss();
                    initNotification();
                }

                @Override
                public void onCancel2() {
                    progress.dismiss();
                    onBackPressed();
                }
            });
            return;
        }
        // A failed send offers a retry; declining only closes the dialog, and the message stays
        // unsent.
        if (apiName.equalsIgnoreCase("NotificationV2/SendNotificationMessage")) {
            progress.showTimeoutDialog(titletimeout, msgtimeout, new DialogHelper.DialogListener() {
                @Override
                public void onPositive() {
                    progress.dismiss();
                    // The retry resends using the current currentRecipient, message and
                    // currentNotificationId fields.
                    // Those fields must stay unchanged while the dialog is open, or the retry
                    // sends different data.
                    sendNotification(currentRecipient, message, currentNotificationId);
                }

                @Override
                public void onCancel2() {
                    progress.dismiss();
                }
            });
        }
    }

    /**
     * Prepares what initNotification and renderDetails read: the storage permission flag, the
     * database, the login from prefs, the formatter, the dialog helper and dateFormatPattern.
     * onCreate runs it after bindViews, because it turns on the loading indicator.
     */
    private void initSession() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            hasStoragePermission = false; // No Permission
        } else {
            hasStoragePermission = true; // Already have permission
        }

        dbHelper = new AppDatabaseHelper(context);
        // The database is opened once here and kept in the database field.
        database = dbHelper.getWritableDatabase();

        companyuserid = prefs.getString("companyuserid", "");
        username = prefs.getString("username", "");
        md5Password = prefs.getString("password", "");
        dateFormatter = new LocalizedDateFormatter(this);
        progress = new ClockingRemarkDialog(context);
        // A missing "time" preference counts as "false" and gives the 12-hour pattern. Both
        // patterns put the ten-character date first and the time after one space, which every
        // substring(0, 10) and substring(11) in this class depends on.
        if (prefs.getString("time", "false").equalsIgnoreCase("false")) {
            dateFormatPattern = "dd/MM/yyyy hh:mm aa";
        } else {
            dateFormatPattern = "dd/MM/yyyy HH:mm";
        }

        setLoading(true);
    }

    /**
     * Each label uses the text saved in the "MobileTimetec_Language" prefs and falls back to
     * the bundled resource when the key is absent. Mode 0 opens the file private to the app. This
     * must run before bindViews, which reads MobileTimetecLanguage and isRtl.
     */
    private void loadStrings() {
        MobileTimetecLanguage = getSharedPreferences("MobileTimetec_Language", 0);
        geolocationUnavailableMessage = MobileTimetecLanguage.getString("geolocation_na_msg", context.getResources().getString(R.string.geolocation_na_msg));
        MobileTimetecLanguage.getString("selected", getResources().getString(R.string.selected));
        notificationTitle = MobileTimetecLanguage.getString("notification", getResources().getString(R.string.notification));

        // resolveDisplayValue returns this field for unknown keys, and renderDetails and
        // initNotification compare against it.
        defaultType = "Default";
        announcementLabel = MobileTimetecLanguage.getString("announcement", getResources().getString(R.string.announcement));
        attendanceLabel = MobileTimetecLanguage.getString("attendance", getResources().getString(R.string.title_activity_attendance));
        MODIFIED_ATTENDANCE = "ModifiedAttendance";
        NEW_ROSTER = "NewRoster";
        ROSTER_AMENDMENT = "RosterAmendment";
        systemUpdateLabel = MobileTimetecLanguage.getString("systemupdate", getResources().getString(R.string.systemupdate));

        msg_devicedisconnected = MobileTimetecLanguage.getString("msg_devicesdisconnected", getResources().getString(R.string.msg_devicesdisconnected));
        devicesReconnectedMessage = MobileTimetecLanguage.getString("msg_devicesreconnected", getResources().getString(R.string.msg_devicesreconnected));
        createdUserProfileMessage = MobileTimetecLanguage.getString("msg_createduserprofile", getResources().getString(R.string.msg_createduserprofile));
        insufficientLicensesMessage = MobileTimetecLanguage.getString("msg_insufficientlicenses", getResources().getString(R.string.msg_insufficientlicenses));
        automationUploadMessage = MobileTimetecLanguage.getString("msg_automationupload", getResources().getString(R.string.msg_automationupload));
        automationDownloadMessage = MobileTimetecLanguage.getString("msg_automationdownload", getResources().getString(R.string.msg_automationdownload));

        changeRequestLabel = MobileTimetecLanguage.getString("changerequest", getResources().getString(R.string.changerequest));
        approvalLabel = MobileTimetecLanguage.getString("approval", getResources().getString(R.string.approval));
        // The request, remark and anniversary labels are fixed English text rather than
        // translations, so the comparisons against them do not depend on the language setting.
        newRequestLabel = "New Request";
        requestExpiredLabel = "Request Expired";
        // reminderLabel and reminderType hold the same text, so no comparison against them can
        // tell the two apart.
        reminderLabel = "Reminder";
        reminderType = "Reminder";
        requestApprovedLabel = "Request Approved";
        requestRejectedLabel = "Request Rejected";
        requestWithdrawnLabel = "Request Withdrawn";
        requestCancelledLabel = "Request Cancelled";
        buzzedLabel = "Buzzed";
        clockingRemarkLabel = "Clocking Remark";
        ENROLLMENTDEVICE = "Face Enrollment";

        // scheduleType is the translated upcoming-schedule label. upcomingScheduleLabel is set to
        // the same text below, so the schedule key in resolveDisplayValue matches the schedule
        // test in renderDetails.
        scheduleType = MobileTimetecLanguage.getString("upcomingschedule", getResources().getString(R.string.upcomingschedule));
        LIST_OF_APPROVER = MobileTimetecLanguage.getString("listofapprover", getResources().getString(R.string.listofapprover));
        HAPPY_BIRTHDAY = MobileTimetecLanguage.getString("happybirthday", getResources().getString(R.string.happybirthday));
        birthdayLabel = MobileTimetecLanguage.getString("birthday", getResources().getString(R.string.birthday));
        anniversaryText = "Anniversary";
        welcomeLabel = MobileTimetecLanguage.getString("welcome", getResources().getString(R.string.welcome));
        YETTOCLOCKIN = MobileTimetecLanguage.getString("yettoclockin", getResources().getString(R.string.yettoclockin));
        lateInListMessage = MobileTimetecLanguage.getString("msg_lateinlist", getResources().getString(R.string.msg_lateinlist));
        earlyOutListMessage = MobileTimetecLanguage.getString("msg_earlyoutlist", getResources().getString(R.string.msg_earlyoutlist));
        extendedBreakListMessage = MobileTimetecLanguage.getString("msg_extendedbreaklist", getResources().getString(R.string.msg_extendedbreaklist));
        shortHourListMessage = MobileTimetecLanguage.getString("msg_shorthourlist", getResources().getString(R.string.msg_shorthourlist));
        absentListMessage = MobileTimetecLanguage.getString("msg_absentlist", getResources().getString(R.string.msg_absentlist));
        absentConfirmedTitle = MobileTimetecLanguage.getString("msg_absentuser", getResources().getString(R.string.msg_absentuser));
        todayLabel = MobileTimetecLanguage.getString("today", getResources().getString(R.string.today));
        yesterdayLabel = MobileTimetecLanguage.getString("yesterday", getResources().getString(R.string.yesterday));
        clockingLabel = MobileTimetecLanguage.getString("clocking", getResources().getString(R.string.clocking));
        // noClockingType holds the monitoring clocking label that marks the no-clocking list.
        noClockingType = MobileTimetecLanguage.getString("monitoring_clocking", getResources().getString(R.string.monitoring_clocking));
        memoLabel = MobileTimetecLanguage.getString("memo", getResources().getString(R.string.memo));
        // hourLabel is read from the "minute" key and follows every minute count in the monitoring
        // rows.
        hourLabel = MobileTimetecLanguage.getString("minute", getResources().getString(R.string.minute));
        // attachPrefix starts the default names of the attachment rows, such as "<label>-1.pdf".
        attachPrefix = MobileTimetecLanguage.getString("attachment", getResources().getString(R.string.attachment));
        attendanceApprovalType = "attendance approval";
        downloadSyncTerminalDataLabel = MobileTimetecLanguage.getString("downloadSyncTerminalData", getResources().getString(R.string.downloadsyncterminaldata));
        attendanceGenerationLabel = MobileTimetecLanguage.getString("attendanceGeneration", getResources().getString(R.string.attendanceGeneration));

        meLabel = MobileTimetecLanguage.getString("you", getResources().getString(R.string.you));
        andLabel = MobileTimetecLanguage.getString("and", getResources().getString(R.string.and));
        MobileTimetecLanguage.getString("all", getResources().getString(R.string.all));
        MobileTimetecLanguage.getString("filter", getResources().getString(R.string.filter));
        defaultSubject = MobileTimetecLanguage.getString("subject", getResources().getString(R.string.subject));
        // Title and text of the timeout dialog shown by onApiResponse.
        titletimeout = MobileTimetecLanguage.getString("titletimeout", getResources().getString(R.string.titletimeout));
        msgtimeout = MobileTimetecLanguage.getString("msgtimeout", getResources().getString(R.string.msgtimeout));

        allClockingMonitoringTitle = "All Clocking Monitoring";
        // the labels the push-name table shows for 2270, 2280, 2290 and 2750
        modifiedAttendanceLabel = MODIFIED_ATTENDANCE;
        newRosterLabel = NEW_ROSTER;
        rosterAmendmentLabel = ROSTER_AMENDMENT;
        upcomingScheduleLabel = scheduleType;
        // the change-request notice, which shows its own title and body rather than a staff list
        generalNoticeType = changeRequestLabel;
        // the enrollment link's web page, titled as the inbox list's link opens it
        webViewTitle = approvalLabel;

        // The app language defaults to "en". isRtl is only ever switched on here; it starts false
        // and is not reset.
        String app_lang = prefs.getString("language", "en");
        if (app_lang.equalsIgnoreCase("ar") || app_lang.equalsIgnoreCase("fa"))
            isRtl = true; // Arabic and Persian
    }

    /**
     * Requires the content view to be set and loadStrings to have run, because the container
     * choice depends on isRtl and the roster button text comes from MobileTimetecLanguage.
     */
    private void bindViews() {
        // The general page and the memo page have right-to-left variants; the clocking remark and
        // monitoring pages are single layouts.
        if (isRtl) {
            notificationPage = (LinearLayout) findViewById(R.id.v_notificationdetail_page_ar);
        } else {
            notificationPage = (LinearLayout) findViewById(R.id.v_notificationdetail_page);
        }

        // Looking these up inside notificationPage ties them to the variant chosen above, even if
        // both variants use the same ids.
        subjectText = (TextView) notificationPage.findViewById(R.id.tv_detail_header);
        dateText = (TextView) notificationPage.findViewById(R.id.tv_detail_datetime);
        senderText = (TextView) notificationPage.findViewById(R.id.tv_detail_sender);
        itemList = (ListView) notificationPage.findViewById(R.id.lv_notification_detail);
        bodyText = (TextView) notificationPage.findViewById(R.id.tv_message_content);

        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.avi);
        viewRosterLayout = (LinearLayout) notificationPage.findViewById(R.id.ll_viewroster_btn);
        btn_viewroster = (Button) notificationPage.findViewById(R.id.btn_viewroster);
        btn_viewroster.setText(MobileTimetecLanguage.getString("viewroster", getResources().getString(R.string.viewroster)));

        // subjectRow and titleText are looked up from the whole activity; findViewById returns the
        // first match in the view hierarchy.
        subjectRow = (LinearLayout) findViewById(R.id.ll_detail_header);

        titleText = (TextView) findViewById(R.id.tv_content_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);

        // The roster button raises a static request flag and opens MainActivity in roster mode.
        btn_viewroster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationItem.rosterRequested = true;
                openMainAsRoster();
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // set view clockingremark page
        clockingRemarkSection = (LinearLayout) findViewById(R.id.v_clockingremarkdetail_page);

        ccLabel = (TextView) clockingRemarkSection.findViewById(R.id.tv_strccrecipient);
        toLabel = (TextView) clockingRemarkSection.findViewById(R.id.tv_strrecipient);

        senderLabel = (TextView) clockingRemarkSection.findViewById(R.id.tv_strsender);
        clockingTitleText = (TextView) clockingRemarkSection.findViewById(R.id.tv_clockingremark_title);
        clockingSenderText = (TextView) clockingRemarkSection.findViewById(R.id.tv_sendername);
        ccText = (TextView) clockingRemarkSection.findViewById(R.id.tv_ccrecipientname);
        clockingRecipientText = (TextView) clockingRemarkSection.findViewById(R.id.tv_recipient);
        recipientRow = (LinearLayout) clockingRemarkSection.findViewById(R.id.ll_ccrecipient);

        clockingRemarkText = (TextView) clockingRemarkSection.findViewById(R.id.tv_clockingremark);
        // Same id as the memo page's remarkDateText; the scoped lookup keeps the two separate.
        clockingTimeText = (TextView) clockingRemarkSection.findViewById(R.id.tv_datetime);
        locationText = (TextView) clockingRemarkSection.findViewById(R.id.tv_clockingremarkaddress);

        clockingRemarkAttachmentIcon = (ImageView) clockingRemarkSection.findViewById(R.id.iv_clockingremarkattachment);
        attachmentProgress = (ProgressBar) clockingRemarkSection.findViewById(R.id.clockingremarkattachment_pb);

        clockInTypeIcon = (ImageView) clockingRemarkSection.findViewById(R.id.iv_clockintype);

        companyNameText = (TextView) clockingRemarkSection.findViewById(R.id.tv_companyname);
        customerNameText = (TextView) clockingRemarkSection.findViewById(R.id.tv_customername);
        companyNameRow = (LinearLayout) clockingRemarkSection.findViewById(R.id.ll_companyname);
        customerNameRow = (LinearLayout) clockingRemarkSection.findViewById(R.id.ll_customername);
        //set monitoring data view
        monitoringDetailPage = (LinearLayout) findViewById(R.id.v_monitoringdetail_page);

        monitoringHeaderText = (TextView) monitoringDetailPage.findViewById(R.id.tv_monitoringdetail_header);
        attendanceDateText = (TextView) monitoringDetailPage.findViewById(R.id.tv_monitoringdetail_datetime);
        monitoringMessageText = (TextView) monitoringDetailPage.findViewById(R.id.tv_monitoring_message);
        attendanceClockingRow = (LinearLayout) monitoringDetailPage.findViewById(R.id.ll_lastclockingtitle);
        contentContainer = (LinearLayout) monitoringDetailPage.findViewById(R.id.ll_monitoringlistdetails);

        if (isRtl) {
            memoDetailPage = (LinearLayout) findViewById(R.id.v_memodetail_page_ar);
        } else {
            memoDetailPage = (LinearLayout) findViewById(R.id.v_memodetail_page);
        }

        // Each of the five attachment rows has a save button. Tapping the row forwards to its
        // button through performClick, so both share one handler.
        btn_save_attachment1 = (ImageView) memoDetailPage.findViewById(R.id.btn_save_attachment1);
        btn_save_attachment2 = (ImageView) memoDetailPage.findViewById(R.id.btn_save_attachment2);
        btn_save_attachment3 = (ImageView) memoDetailPage.findViewById(R.id.btn_save_attachment3);
        btn_save_attachment4 = (ImageView) memoDetailPage.findViewById(R.id.btn_save_attachment4);
        btn_save_attachment5 = (ImageView) memoDetailPage.findViewById(R.id.btn_save_attachment5);
        attachmentsSection = (LinearLayout) memoDetailPage.findViewById(R.id.memo_attachment);
        attachItem1 = (LinearLayout) memoDetailPage.findViewById(R.id.memo_attachment1);
        attachItem2 = (LinearLayout) memoDetailPage.findViewById(R.id.memo_attachment2);
        attachItem3 = (LinearLayout) memoDetailPage.findViewById(R.id.memo_attachment3);
        attachItem4 = (LinearLayout) memoDetailPage.findViewById(R.id.memo_attachment4);
        attachItem5 = (LinearLayout) memoDetailPage.findViewById(R.id.memo_attachment5);

        attachItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_save_attachment1.performClick();
            }
        });

        attachItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_save_attachment2.performClick();
            }
        });

        attachItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_save_attachment3.performClick();
            }
        });

        attachItem4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_save_attachment4.performClick();
            }
        });

        attachItem5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_save_attachment5.performClick();
            }
        });

        attachIcon1 = (ImageView) memoDetailPage.findViewById(R.id.ivmemoattachment1);
        attachIcon2 = (ImageView) memoDetailPage.findViewById(R.id.ivmemoattachment2);
        attachIcon3 = (ImageView) memoDetailPage.findViewById(R.id.ivmemoattachment3);
        attachIcon4 = (ImageView) memoDetailPage.findViewById(R.id.ivmemoattachment4);
        attachIcon5 = (ImageView) memoDetailPage.findViewById(R.id.ivmemoattachment5);

        downloader = new FileDownloader(this, false, "/Memo/");
        // Button n downloads attachUrls index n - 1; its row stays hidden unless renderDetails
        // filled that index.
        btn_save_attachment1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloader.startDownload(attachUrls.get(0));
            }
        });

        btn_save_attachment2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloader.startDownload(attachUrls.get(1));
            }
        });


        btn_save_attachment3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloader.startDownload(attachUrls.get(2));
            }
        });


        btn_save_attachment4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloader.startDownload(attachUrls.get(3));
            }
        });


        btn_save_attachment5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloader.startDownload(attachUrls.get(4));
            }
        });

        attachName1 = (TextView) memoDetailPage.findViewById(R.id.tvmemoattachment1);
        attachName2 = (TextView) memoDetailPage.findViewById(R.id.tvmemoattachment2);
        attachName3 = (TextView) memoDetailPage.findViewById(R.id.tvmemoattachment3);
        attachName4 = (TextView) memoDetailPage.findViewById(R.id.tvmemoattachment4);
        attachName5 = (TextView) memoDetailPage.findViewById(R.id.tvmemoattachment5);

        // The memo page shares view ids with the clocking remark page (tv_sendername,
        // tv_datetime), so each is looked up within its own page.
        remarkSenderText = (TextView) memoDetailPage.findViewById(R.id.tv_sendername);
        remarkRecipientText = (TextView) memoDetailPage.findViewById(R.id.tv_receipientsname);
        remarkDateText = (TextView) memoDetailPage.findViewById(R.id.tv_datetime);
        memoSubjectText = (TextView) memoDetailPage.findViewById(R.id.tv_subject);
        memoMessageText = (TextView) memoDetailPage.findViewById(R.id.tv_message);

        actionSection = (LinearLayout) notificationPage.findViewById(R.id.ll_notification_detail_list);
    }


    private LinearLayout remarkNameBarLayout;
    private LinearLayout remarkInNameBarLayout;
    private LinearLayout pcBarLayout;
    private LinearLayout compNameBarLayout;
    private LinearLayout cusNameBarLayout;
    private LinearLayout scheduleLayout;
    private LinearLayout clockingLocationBar;
    private LinearLayout CCLayout;
    private ListView lv;
    private TextView messageTextView;
    private TextView clockingRemarkName;
    private TextView remarkInName;
    private TextView PCName;
    private TextView compNameTextView;
    private TextView cusNameTextView;
    private TextView CCName;
    private TextView locationTextView;
    private TextView remarkNameLabel;
    private TextView remarkInNameLabel;
    private TextView PCTitle;
    private String clockDescValue;
    private TextView compNameLabel;
    private TextView cusNameLabel;
    private TextView CCLabel;
    private TextView scheduleInTxt;
    private TextView scheduleOutTxt;
    private TextView upComingMessage;
    private String changedByName;
    private String passProfileUpdate;
    private String status;
    private String eid;
    private String hourFormat;
    private String timeFormat;
    private String preferredLanguage;
    private LinearLayout statusBarLayout;
    private LinearLayout remarkLocBarLayout;
    private boolean dataLoaded = false;

    /**
     * Fetches one notification, chosen by messageId, reformats its dates and sender
     * markup, and passes the item to renderDetails. Errors during parsing are swallowed, so on
     * failure the screen simply stays unfilled.
     */
    private void initNotification() {

        // Check Date Format set by user.
        String DateFormatSetting = prefs.getString("date", "0");
        String dateFormatVal;

        // Date setting "0" sends "MM-dd-yyyy", "1" sends "dd-MM-yyyy", and any other value
        // "yyyy-MM-dd"; a missing setting counts as "0".
        if (DateFormatSetting.equalsIgnoreCase("0")) {
            dateFormatVal = "MM-dd-yyyy";

        } else if (DateFormatSetting.equalsIgnoreCase("1")) {
            dateFormatVal = "dd-MM-yyyy";

        } else {
            dateFormatVal = "yyyy-MM-dd";
        }

        // Check Time Format set by user
        String timeFormatVal;
        // TimeFormat is "24" only when the "time" preference is "true", ignoring case; otherwise
        // it is "12".
        if (prefs.getString("time", "false").equalsIgnoreCase("true")) {
            timeFormatVal = "24";
        } else {
            timeFormatVal = "12";
        }
        JSONObject JSONCredential = new JSONObject();

        try {
            JSONCredential.put("Username", username);
            JSONCredential.put("MD5Password", md5Password);
            JSONCredential.put("AppVersion", prefs.getString("appversion", ""));
            JSONCredential.put("MobileId", prefs.getString("mobileid", ""));
            JSONCredential.put("DateFormat", dateFormatVal);
            JSONCredential.put("TimeFormat", timeFormatVal);
            JSONCredential.put("NotificationMessageId", messageId);
            String DataToSend = JSONCredential.toString();

            apiClient.sendRequest(DataToSend, "NotificationV2/GetOldNotificationInfo", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String returnString) {
                    SimpleDateFormat formatter2;
                    Date dateInFormat2;
                    Calendar calendar2, calendar3, calendar4;
                    Date date_format_response2;
                    try {
                        // A fresh NotificationItem for each response; it replaces the one
                        // sendNotification reads.
                        dashboard = new NotificationItem();

                        // The response is a two-element array: element 0 is the notification list,
                        // and element 1 is either the schedule list or "null".
                        JSONArray received = new JSONArray(returnString);
                        JSONArray JSONNotificationList = received.getJSONArray(0);

                        // When element 1 is "null", messages keeps its earlier value (null before
                        // any list has arrived).
                        if (received.getString(1).equalsIgnoreCase("null"))
                        {
                        }
                        else
                        {
                            JSONArray JSONAllScheduleList = received.getJSONArray(1);
                            messages = new ArrayList<>();

                            for (int i = 0; i < JSONAllScheduleList.length(); i++) {
                                JSONObject jsonData = JSONAllScheduleList.getJSONObject(i);
                                DashboardItem dashboard = new DashboardItem();
                                dashboard.scheduleNo = jsonData.getString("ScheNo");
                                dashboard.scheduleName = jsonData.getString("ScheDesc");
                                messages.add(dashboard);
                            }
                        }

                        // Only the first notification of the list is used.
                        JSONObject jsonData = JSONNotificationList.getJSONObject(0);
                        dashboard.companyId=companyId;
                        dashboard.messageId = jsonData.getString("message_id");
                        dashboard.messageGroup = jsonData.getString("message_group");
                        dashboard.messageType = jsonData.getString("message_type");
                        dashboard.messageCategory = jsonData.getString("message_category");

                        // displayType drives every later branch: it is the translated or fixed
                        // label from resolveDisplayValue, compared ignoring case with the label
                        // fields.
                        String resolvedCustomMsgType = resolveDisplayValue(dashboard.messageGroup, dashboard.messageType, dashboard.messageCategory);
                        dashboard.displayType = resolvedCustomMsgType;
                        dashboard.subject = jsonData.getString("subject");
                        dashboard.message = jsonData.getString("message");
                        // Memos keep their title separately; other types use the message as
                        // displayTitle.
                        if (resolvedCustomMsgType.equalsIgnoreCase(memoLabel)) {
                            dashboard.displayTitle = jsonData.getString("Title");
                        } else {
                            dashboard.displayTitle = jsonData.getString("message");
                        }
                        dashboard.createDateTime = jsonData.getString("create_datetime");

                        // viewed is "1" when a view time is present and "0" when it is the text
                        // "null".
                        String viewDatetime = jsonData.getString("view_datetime");
                        if (viewDatetime == null || viewDatetime.equalsIgnoreCase("null")) {
                            dashboard.viewed = "0";
                        } else {
                            dashboard.viewed = "1";
                        }


                        dashboard.notificationListId = jsonData.getString("Notification_List_ID");
                        dashboard.isUser = jsonData.getString("isUser");
                        // The sender comes from MemoSender for memos and from OthersEmployeeName
                        // for every other type; the token parsing below reads this field.
                        if (resolvedCustomMsgType.equalsIgnoreCase(memoLabel)) {
                            dashboard.senderName = jsonData.getString("MemoSender");
                        } else {
                            dashboard.senderName = jsonData.getString("OthersEmployeeName");
                        }
                        dashboard.title = jsonData.getString("Title");
                        dashboard.senderJson = jsonData.getString("MemoSender");
                        dashboard.memoAttachment = jsonData.getString("MemoAttachment");
                        dashboard.memoAttachmentName = jsonData.getString("MemoAttachmentName");
                        dashboard.memoReceiver = jsonData.getString("MemoReceiver");
                        dashboard.clockingRemark = jsonData.getString("ClockingRemark");
                        dashboard.clockingRemarkAddress = jsonData.getString("ClockingRemarkAddress");
                        dashboard.clockingRemarkAttachment = jsonData.getString("ClockingRemarkAttachment");
                        dashboard.ccReceiver = jsonData.getString("CCReceiver");
                        dashboard.clockingRemarkReceiver = jsonData.getString("ClockingRemarkReceiver");
                        dashboard.clockingDateTime = jsonData.getString("ClockingDateTime");
                        dashboard.clockInType = jsonData.getString("ClockInType");
                        dashboard.latitude = jsonData.getString("xlatitude");
                        dashboard.longitude = jsonData.getString("ylongitude");
                        dashboard.companyId = jsonData.getString("CompanyID");
                        dashboard.clockingRemarkCompanyName = jsonData.getString("ClockingRemarkCompanyName");
                        dashboard.clockingRemarkCustomerName = jsonData.getString("ClockingRemarkCustomerName");


                        // A JSON null is kept as the text "null"; otherwise the array is
                        // serialized again so that renderDetails can parse it.
                        if(jsonData.getString("Up_Coming_Schedule_Details").equalsIgnoreCase("null")) {
                            dashboard.upcomingScheduleDetails = jsonData.getString("Up_Coming_Schedule_Details");
                        } else {
                            dashboard.upcomingScheduleDetails = jsonData.getJSONArray("Up_Coming_Schedule_Details").toString();
                        }
                        dashboard.approvalRequestId=jsonData.getString("ApprovalRequestID");
                        dashboard.isMyRequest = jsonData.getString("isMyRequest");
                        dashboard.requestType = jsonData.getString("request_type");
                        dashboard.remark = jsonData.getString("messageRemark");
                        dashboard.enrollmentLink = jsonData.getString("EnrollmentLink");
                        dashboard.messageUserUponArrival = jsonData.getString("MessageUserUponArrival");
                        dashboard.companyId = jsonData.getString("CompanyID");
                        dashboard.userUid = jsonData.getString("UserUID");
                        dashboard.userUidList=jsonData.getString("UserUIDList");
                        dashboard.requestVerUid = jsonData.getString("RequestVerUID");
                        dashboard.hourFormat = jsonData.getString("HourFormat");
                        dashboard.timeFormat = jsonData.getString("TimeFormat");
                        dashboard.isUserForUserDetails = jsonData.getString("isUserForUserDetails");
                        dashboard.isAdminForUserDetails = jsonData.getString("isAdminForUserDetails");
                        dashboard.isUserTypeForUserDetails = jsonData.getString("isUserTypeForUserDetails");
                        dashboard.isUponArrivalForUserDetails = jsonData.getString("isUponArrivalForUserDetails");
                        dashboard.preferLanguage = jsonData.getString("PreferLanguage");
                        // Approval requests are opened through the main screen instead of being shown here.
                        if (dashboard.messageGroup.equalsIgnoreCase("11") && !dashboard.messageType.matches("136|137|138|139|140|141|142")) {
                            // matches needs the whole type to equal one alternative, so "136"
                            // stays on this screen while "1360" or "13" is redirected.
                            if(dashboard.isMyRequest.equalsIgnoreCase("true")){
                                NotificationItem.redirectMyRequest=true;
                                NotificationItem.redirectTarget=dashboard.approvalRequestId;
                                NotificationItem.redirectExtra=dashboard.requestType;
                            }
                            else{
                                NotificationItem.redirectApproval=true;
                                NotificationItem.redirectTarget=dashboard.approvalRequestId;
                                NotificationItem.redirectExtra=dashboard.requestType;
                            }
                            // The return skips rendering entirely; openMainWithNotification
                            // forwards the intent's extras and finishes this screen.
                            openMainWithNotification();
                            return;
                        }
                        // Reformats clockingDateTime ("yyyy-MM-dd HH:mm") against the server's
                        // current date. Example with the 24-hour pattern: a clocking at 09:30 on
                        // the server's current day becomes todayLabel, a space, the localized
                        // weekday, a comma and "09:30"; an older one becomes weekday, comma, slash
                        // date and time. On any failure the raw value is kept.
                        if (!(dashboard.clockingDateTime.equalsIgnoreCase("") || dashboard.clockingDateTime.equalsIgnoreCase("null"))) {
                            try {
                                SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                Date date_response = dateFormat1.parse(dashboard.clockingDateTime);
                                SimpleDateFormat formatter1 = new SimpleDateFormat(dateFormatPattern);
                                Date dateInFormat = formatter1.parse(formatter1.format(date_response));
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(dateInFormat);


                                String serverDateString = prefs.getString("currentserverdatetime", "");
                                // The server time is read from "currentserverdatetime" in the same
                                // "yyyy-MM-dd HH:mm" form; calendar4 is one day before it, for the
                                // yesterday test.
                                Date date_format_response3 = formatter1.parse(formatter1.format(dateFormat1.parse(serverDateString)));
                                calendar3 = Calendar.getInstance();
                                calendar3.setTime(date_format_response3);


                                calendar4 = Calendar.getInstance();
                                calendar4.setTime(date_format_response3);
                                calendar4.add(Calendar.DATE, -1);

                                String todayOrYesterday = "";

                                // Days are compared by year and day of year, so times on the same
                                // day match whatever the hour.
                                if ((calendar.get(Calendar.YEAR) == calendar3.get(Calendar.YEAR)) &&
                                        (calendar.get(Calendar.DAY_OF_YEAR) == calendar3.get(Calendar.DAY_OF_YEAR))) {
                                    todayOrYesterday = todayLabel;
                                } else if ((calendar.get(Calendar.YEAR) == calendar4.get(Calendar.YEAR)) &&
                                        (calendar.get(Calendar.DAY_OF_YEAR) == calendar4.get(Calendar.DAY_OF_YEAR))) {
                                    todayOrYesterday = yesterdayLabel;
                                } else {}

                                String OldDatetime = String.valueOf(formatter1.format(calendar.getTime()));
                                String OldDate = OldDatetime.substring(0, 10);
                                String OldTime = OldDatetime.substring(11, OldDatetime.length());

                                String FinalDate = OldDate;
                                if (todayOrYesterday != "") {
                                    FinalDate = todayOrYesterday;
                                }

                                if (todayOrYesterday.equalsIgnoreCase(todayLabel) || todayOrYesterday.equalsIgnoreCase(yesterdayLabel)) {
                                    SimpleDateFormat day = new SimpleDateFormat("EE", Locale.US);
                                    String finaldayName = day.format(dateInFormat);
                                    finaldayName = dateFormatter.localizeName(finaldayName);
                                    dashboard.clockingDateTime = FinalDate + " " + finaldayName + ", " + OldTime;
                                } else {
                                    FinalDate = dateFormatter.getSlashDate(FinalDate, "dd/MM/yyyy",  false);
                                    SimpleDateFormat day = new SimpleDateFormat("EE", Locale.US);
                                    String finaldayName = day.format(dateInFormat);
                                    finaldayName = dateFormatter.localizeName(finaldayName);
                                    dashboard.clockingDateTime = finaldayName + ", " + FinalDate + " " + OldTime;
                                }
                            } catch (Exception e) {
                                e.getLocalizedMessage();
                            }
                        }
                        // Collect the span markup of the text and replace it with its display text.
                        StringBuffer out2 = null;
                        if (dashboard.displayType.equalsIgnoreCase(memoLabel)) {
                            out2 = new StringBuffer(dashboard.title);
                        } else {
                            out2 = new StringBuffer(dashboard.message);
                        }

                        String spanData = "";
                        Pattern p2 = Pattern.compile("\\*@(.+?)\\|(.+?)\\|(.+?)\\|(.*?)\\|(.+?)@\\*");
                        Matcher m2 = p2.matcher(out2.toString());
                        StringBuffer result2 = new StringBuffer(out2.length());
                        while (m2.find()) {
                            // Each token adds "name%&#id#&%" to names and is replaced by its name
                            // in the text. Example: "Hi *@Ann|a|u1||b@*" becomes "Hi Ann", with
                            // names "Ann%&#u1#&%".
                            spanData += m2.group(1) + "%&#" + m2.group(3) + "#&%";
                            dashboard.names = spanData;
                            m2.appendReplacement(result2, m2.group(1));
                        }
                        // The text is rewritten only when at least one token matched; otherwise it
                        // stays as received and names is empty.
                        if(spanData == "") {
                            dashboard.names = spanData;
                        }
                        else {
                            m2.appendTail(result2);
                            if (dashboard.displayType.equalsIgnoreCase(memoLabel)) {
                                dashboard.title = result2.toString();
                            } else {
                                dashboard.message = result2.toString();
                            }
                        }
                        // Map the message type to its status code.
                        if (dashboard.displayType.equalsIgnoreCase(defaultType) || dashboard.displayType.equalsIgnoreCase(passProfileUpdate)
                                || dashboard.displayType.equalsIgnoreCase(birthdayLabel) && dashboard.isUser.equalsIgnoreCase("True")
                                || dashboard.displayType.equalsIgnoreCase(reminderLabel) && dashboard.isUser.equalsIgnoreCase("True")
                                || dashboard.displayType.equalsIgnoreCase(clockingLabel) && dashboard.isUser.equalsIgnoreCase("True")
                                || dashboard.displayType.equalsIgnoreCase(noClockingType) && dashboard.messageUserUponArrival.equalsIgnoreCase("True")
                                || dashboard.displayType.equalsIgnoreCase(changeRequestLabel) && dashboard.isUser.equalsIgnoreCase("True")
                                || dashboard.displayType.equalsIgnoreCase(devicesReconnectedMessage) && dashboard.isUser.equalsIgnoreCase("True")
                                || dashboard.displayType.equalsIgnoreCase(modifiedAttendanceLabel) && dashboard.isUser.equalsIgnoreCase("True")
                                || dashboard.displayType.equalsIgnoreCase(newRosterLabel) && dashboard.isUser.equalsIgnoreCase("True")
                                || dashboard.displayType.equalsIgnoreCase(rosterAmendmentLabel) && dashboard.isUser.equalsIgnoreCase("True")
                                || dashboard.displayType.equalsIgnoreCase(createdUserProfileMessage)
                                || dashboard.displayType.equalsIgnoreCase(systemUpdateLabel)
                                || dashboard.displayType.equalsIgnoreCase(allClockingMonitoringTitle)) {
                            // The groups are tested in order and the first match wins; anything
                            // unmatched is "0". Example: birthday with isUser "True" is "0", with
                            // "False" "1", and with any other value also "0". renderDetails
                            // redirects type "3" requests and treats type "4" as monitoring lists.
                            dashboard.type = "0";
                        } else if (dashboard.displayType.equalsIgnoreCase(birthdayLabel) && dashboard.isUser.equalsIgnoreCase("False")
                                || dashboard.displayType.equalsIgnoreCase(reminderLabel) && dashboard.isUser.equalsIgnoreCase("False")) {
                            dashboard.type = "1";
                        } else if (dashboard.displayType.equalsIgnoreCase(memoLabel) || dashboard.displayType.equalsIgnoreCase(msg_devicedisconnected)
                                || (dashboard.displayType.equalsIgnoreCase(clockingLabel) && dashboard.isUser.equalsIgnoreCase("False"))
                                || (dashboard.displayType.equalsIgnoreCase(changeRequestLabel) && dashboard.isUser.equalsIgnoreCase("False"))
                                || (dashboard.displayType.equalsIgnoreCase(devicesReconnectedMessage) && dashboard.isUser.equalsIgnoreCase("False"))
                                || dashboard.displayType.equalsIgnoreCase(insufficientLicensesMessage) || dashboard.displayType.equalsIgnoreCase(automationUploadMessage)
                                || dashboard.displayType.equalsIgnoreCase(automationDownloadMessage) || dashboard.displayType.equalsIgnoreCase(hourLabel)
                                || dashboard.displayType.equalsIgnoreCase(clockingRemarkLabel) || dashboard.displayType.equalsIgnoreCase(downloadSyncTerminalDataLabel)
                                || dashboard.displayType.equalsIgnoreCase(attendanceGenerationLabel)) {
                            dashboard.type = "2";
                        } else if (dashboard.displayType.equalsIgnoreCase(newRequestLabel) || dashboard.displayType.equalsIgnoreCase(requestExpiredLabel)
                                || dashboard.displayType.equalsIgnoreCase(requestApprovedLabel)
                                || dashboard.displayType.equalsIgnoreCase(requestExpiredLabel) && dashboard.isUser.equalsIgnoreCase("True")
                                || dashboard.displayType.equalsIgnoreCase(reminderType) || dashboard.displayType.equalsIgnoreCase(anniversaryText)
                                || dashboard.displayType.equalsIgnoreCase(requestApprovedLabel) && dashboard.isUser.equalsIgnoreCase("True")
                                || dashboard.displayType.equalsIgnoreCase(requestRejectedLabel) || dashboard.displayType.equalsIgnoreCase(requestWithdrawnLabel)
                                || dashboard.displayType.equalsIgnoreCase(buzzedLabel) || dashboard.displayType.equalsIgnoreCase(requestCancelledLabel)) {
                            dashboard.type = "3";
                        } else if (dashboard.displayType.equalsIgnoreCase(noClockingType) && dashboard.messageUserUponArrival.equalsIgnoreCase("False")
                                || dashboard.displayType.equalsIgnoreCase(lateInListMessage) || dashboard.displayType.equalsIgnoreCase(earlyOutListMessage)
                                || dashboard.displayType.equalsIgnoreCase(extendedBreakListMessage) || dashboard.displayType.equalsIgnoreCase(shortHourListMessage)
                                || dashboard.displayType.equalsIgnoreCase(absentListMessage)) {
                            dashboard.type = "4";
                        } else {
                            dashboard.type = "0";
                        }
                        // Sender tokens here have six fields: name, uid, recipient uid, an extra
                        // value, the sent flag and a URL-encoded message. Each token becomes a
                        // StaffItem with one ItemClickEvent, and the "message" table serves as a
                        // local cache keyed by notification list id and recipient uid.
                        if (!dashboard.senderName.equalsIgnoreCase("")) {
                            StringBuffer out = new StringBuffer(dashboard.senderName);
                            Pattern p = Pattern.compile("\\*@(.+?)\\|(.+?)\\|(.+?)\\|(.*?)\\|(.+?)\\|(.*?)@\\*");
                            Matcher m = p.matcher(out.toString());
                            new StringBuffer(out.length());

                            // Each recipient's message is cached in the local "message" table.
                            while (m.find()) {
                                StaffItem staffItem = new StaffItem();
                                ItemClickEvent eventObj = new ItemClickEvent();
                                staffItem.name=m.group(1);
                                staffItem.uid = m.group(2);
                                staffItem.recipientUid = m.group(3);
                                staffItem.extra = m.group(4);

                                SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
                                Cursor cursor = writableDatabase.rawQuery("SELECT * FROM message WHERE notificationlistid = ? AND recipientuid = ?",
                                        new String[]{dashboard.notificationListId, staffItem.recipientUid});
                                try {
                                    // With no cached row, the token's values are inserted and
                                    // used. With a cached row, the stored values are used instead,
                                    // so a sent flag recorded by markMessageSent survives later
                                    // loads.
                                    if (cursor.getCount() == 0){
                                        ContentValues values = new ContentValues();
                                        values.put("recipientuid", m.group(3));
                                        values.put("ismessagesend",  m.group(5));
                                        try {
                                            values.put("message",  URLDecoder.decode(m.group(6),"UTF-8"));
                                        } catch (UnsupportedEncodingException e) {
                                            e.getLocalizedMessage();
                                        }
                                        values.put("messagetype", dashboard.displayType);
                                        values.put("notificationlistid", dashboard.notificationListId);
                                        database = dbHelper.getWritableDatabase();
                                        database.insert("message", null, values);

                                        eventObj.recipientUid =  m.group(3);
                                        eventObj.messageSent=m.group(5);
                                        try {
                                            eventObj.message = URLDecoder.decode(m.group(6),"UTF-8");
                                        } catch (UnsupportedEncodingException e) {
                                            e.getLocalizedMessage();
                                        }
                                        eventObj.messageType=dashboard.displayType;
                                        eventObj.notificationListId=dashboard.notificationListId;
                                    }
                                    else {
                                        // If several rows match, the last one read sets the
                                        // event's values.
                                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                                            eventObj.recipientUid =  cursor.getString(cursor.getColumnIndex("recipientuid"));
                                            eventObj.messageSent= cursor.getString(cursor.getColumnIndex("ismessagesend"));
                                            eventObj.message = cursor.getString(cursor.getColumnIndex("message"));
                                            eventObj.messageType= cursor.getString(cursor.getColumnIndex("messagetype"));
                                            eventObj.notificationListId= cursor.getString(cursor.getColumnIndex("notificationlistid"));
                                        }
                                    }
                                }
                                finally {
                                    // The cursor and the database handle are closed after every
                                    // token, and the next token opens a new handle.
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                    if(writableDatabase != null){
                                        writableDatabase.close();
                                    }
                                }

                                staffItem.messages.add(eventObj);

                                // dashboard.staffItems is what renderDetails copies into
                                // approverList for the staff list.
                                dashboard.staffItems.add(staffItem);
                            }
                        }

                        String time1 = dashboard.createDateTime;

                        // renderDetails is reached only if createDateTime and the server time both
                        // parse; otherwise the catch ends here, the screen stays unfilled and the
                        // loading indicator stays on.
                        try {
                            formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            dateInFormat2 = formatter2.parse(time1);

                            SimpleDateFormat formatter1 = new SimpleDateFormat(dateFormatPattern);

                            date_format_response2 = formatter1.parse(formatter1.format(dateInFormat2));
                            calendar2 = Calendar.getInstance();
                            calendar2.setTime(date_format_response2);

                            String serverDateString = prefs.getString("currentserverdatetime", "");
                            Date date_format_response3 = formatter1.parse(formatter1.format(formatter2.parse(serverDateString)));
                            calendar3 = Calendar.getInstance();
                            calendar3.setTime(date_format_response3);


                            calendar4 = Calendar.getInstance();
                            calendar4.setTime(date_format_response3);
                            calendar4.add(Calendar.DATE, -1);

                            String TodayOrDay;

                            if ((calendar2.get(Calendar.YEAR) == calendar3.get(Calendar.YEAR)) &&
                                    (calendar2.get(Calendar.DAY_OF_YEAR) == calendar3.get(Calendar.DAY_OF_YEAR))) {
                                TodayOrDay = todayLabel;
                            } else if ((calendar2.get(Calendar.YEAR) == calendar4.get(Calendar.YEAR)) &&
                                    (calendar2.get(Calendar.DAY_OF_YEAR) == calendar4.get(Calendar.DAY_OF_YEAR))) {
                                TodayOrDay = yesterdayLabel;
                            } else {
                                TodayOrDay = "";
                            }

                            String OldDatetime = String.valueOf(formatter1.format(calendar2.getTime()));
                            String OldDate = OldDatetime.substring(0, 10);
                            String OldTime = OldDatetime.substring(11, OldDatetime.length());

                            String FinalDate = OldDate;
                            if (TodayOrDay != "") {
                                FinalDate = TodayOrDay;
                            }

                            if (TodayOrDay.equalsIgnoreCase(todayLabel) || TodayOrDay.equalsIgnoreCase(yesterdayLabel)) {
                                SimpleDateFormat day = new SimpleDateFormat("EE", Locale.US);
                                String finaldayName = day.format(date_format_response2);
                                finaldayName = dateFormatter.localizeName(finaldayName);
                                dashboard.createDateTime = FinalDate + " " + finaldayName + ", " + OldTime;
                            } else {
                                FinalDate = dateFormatter.getSlashDate(FinalDate, "dd/MM/yyyy",  false);
                                SimpleDateFormat day = new SimpleDateFormat("EE", Locale.US);
                                String finaldayName = day.format(date_format_response2);
                                finaldayName = dateFormatter.localizeName(finaldayName);
                                dashboard.createDateTime = finaldayName + ", " + FinalDate + " " + OldTime;
                            }
                            // Rendering runs inside this try, so an exception thrown anywhere in
                            // renderDetails is caught and discarded as well.
                            renderDetails(dashboard);
                        } catch (Exception e) {
                            e.getLocalizedMessage();
                        }

                    } catch (JSONException e)
                    {
                        e.getLocalizedMessage();
                    }

                }
                @Override
                public void onError(String message) {
                    // A failed load shows the timeout dialog with retry and back options.
                    onApiResponse(message, "NotificationV2/GetOldNotificationInfo");
                }
                @Override
                public void onCancel() {

                }
            });

        } catch (JSONException e) {

            e.getLocalizedMessage();
        }
    }


    private LocalizedDateFormatter formatter;

    private String companyID, messageSubject, notifuid;
    private Spannable wordtoSpan;

    private String absentUserMessage;
    private String userResponse, dashboardJson, actionURL, webViewTitle;

    /**
     * When isMainActivityActive is true, a "PUSH_MESSAGE" broadcast with broadcasttype
     * "refreshReadStatus" is sent and this screen just closes; otherwise MainActivity is started
     * first. The flag is read at press time, and onCreate and onNewIntent write false to it.
     */
    @Override
    public void onBackPressed() {
        if (prefs.getBoolean("isMainActivityActive", false)) {
            prefs.edit().putString("broadcasttype", "refreshReadStatus").apply();
            this.sendBroadcast(new Intent("PUSH_MESSAGE"));
            this.finish();
        } else {

            setLoading(true);
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Order matters: prefs must exist before loadStrings reads the language, loadStrings must run
     * before bindViews uses its labels and isRtl, and initSession must run before initNotification
     * needs the login, dateFormatPattern and the formatter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_view);

        getSupportActionBar().hide();
        prefs = getSharedPreferences("MobileTimeTec", MODE_PRIVATE);
        apiClient = new ServerConnector(context, this);
        String groupId = getIntent().getStringExtra("gcmService_groupid");
        // The message id to show comes from the "gcmService_messageid" extra.
        messageId = getIntent().getStringExtra("gcmService_messageid");
        // Before this screen loads, isMainActivityActive is set false and a "PUSH_MESSAGE"
        // broadcast carrying broadcasttype "MainActivityActive" is sent.
        prefs.edit().putBoolean("isMainActivityActive", false).apply();
        prefs.edit().putString("broadcasttype", "MainActivityActive").apply();
        this.sendBroadcast(new Intent("PUSH_MESSAGE"));
        loadStrings();
        bindViews();
        initSession();
        initNotification();
    }

    /**
     * Reloads for a newly delivered intent in the same activity. setIntent is not called, so
     * getIntent() in openMainWithNotification still returns the intent that created the activity.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String groupId = intent.getStringExtra("gcmService_groupid");
        messageId = intent.getStringExtra("gcmService_messageid");

        prefs.edit().putBoolean("isMainActivityActive", false).apply();
        prefs.edit().putString("broadcasttype", "MainActivityActive").apply();
        this.sendBroadcast(new Intent("PUSH_MESSAGE"));

        initNotification();
    }

    /**
     * Hands the notification to MainActivity with the redirect flag and the original push extras,
     * using CLEAR_TOP, then closes this screen. The request target was set in static
     * NotificationItem fields just before.
     */
    private void openMainWithNotification() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("is_notification_redirection", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isgcmnotification", true);
        intent.putExtra("gcmService_groupid", getIntent().getStringExtra("gcmService_groupid"));
        intent.putExtra("gcmService_messageid", getIntent().getStringExtra("gcmService_messageid"));
        intent.putExtra("notificationredirect", getIntent().getStringExtra("notificationredirect"));
        startActivity(intent);
        finish();
    }

    /**
     * Opens MainActivity for the roster with CLEAR_TOP and closes this screen.
     */
    private void openMainAsRoster() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The roster request is passed through prefs, not as an intent extra.
        prefs.edit().putBoolean("isroster", true).apply();
        startActivity(intent);
        finish();
    }

    /**
     * Opens WebViewActivity with webViewTitle as its title; loadStrings sets that title to
     * approvalLabel.
     */
    private void openWebView(String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", webViewTitle);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Adds one row for a user's own monitoring view. View 4 uses the user details layout with the
     * clocking method row; other views use the early-out/short-hour layout, and view 3 sets the
     * date's weight to 2.5 against 2 for the value. Both show ownerName and the HTML in iconName
     * at 17sp.
     */
    private void bindUserRecord(DashboardRecord record, final int type) {
        LayoutInflater inflater = getLayoutInflater();
        if (type == 4) {
            // Inflated without a parent and then added to contentContainer, so each call appends
            // one row below the previous one.
            View view = inflater.inflate(R.layout.listitem_monitoring_details_user, null);
            contentContainer.addView(view);
            TextView tvRight = (TextView) view.findViewById(R.id.tv_right);
            TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
            LinearLayout clockingInfo = (LinearLayout) view.findViewById(R.id.ll_clocking_method);
            ImageView ivClockingType = (ImageView) view.findViewById(R.id.iv_clocking_type);
            TextView tvClockingTitle = (TextView) view.findViewById(R.id.tv_clocking_title);
            tvRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tvClockingTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

            if (record != null) {
                tvDate.setText(record.ownerName);
                tvRight.setText(Html.fromHtml(record.iconName));
                tvRight.setVisibility(View.VISIBLE);
                bindClockingMethod(clockingInfo, ivClockingType, tvClockingTitle, record.chartType, record.dataSource, record.detailFourteen, record.detailFifteen);

            }

        } else {
            View view = inflater.inflate(R.layout.listitem_monitoring_earlyout_shorthour, null);
            contentContainer.addView(view);
            TextView tvRight = (TextView) view.findViewById(R.id.tv_right);
            TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
            tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

            tvRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            if (record != null) {
                tvDate.setText(record.ownerName);
                tvRight.setText(Html.fromHtml(record.iconName));

                if (type == 3) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvDate.getLayoutParams();
                    layoutParams.weight = 2.5f;
                    tvDate.setLayoutParams(layoutParams);

                    LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) tvRight.getLayoutParams();
                    layoutParams2.weight = 2f;
                    tvRight.setLayoutParams(layoutParams2);

                }
            }
        }
    }

    /**
     * Adds one row for the admin view: id, name, and the data area or last-clocking area picked by
     * view type.
     */
    private void bindAdminRecord(DashboardRecord record, final int type) {
        final View view = getLayoutInflater().inflate(R.layout.listitem_monitoring_details_admin, null);
        contentContainer.addView(view);
        LinearLayout LL_username = (LinearLayout) view.findViewById(R.id.ll_username);
        TextView tvUserId = (TextView) view.findViewById(R.id.tv_userlist_id);
        TextView tvUserName = (TextView) view.findViewById(R.id.tv_userlist_name);
        LinearLayout LL_Data = (LinearLayout) view.findViewById(R.id.ll_userlist_data);
        TextView tvData = (TextView) view.findViewById(R.id.tv_userlist_data);
        LinearLayout LL_InOut = (LinearLayout) view.findViewById(R.id.ll_userlist_inout);
        TextView tvWorkHour = (TextView) view.findViewById(R.id.tv_userlist_workhour);
        TextView tvOT = (TextView) view.findViewById(R.id.tv_userlist_ot);
        LinearLayout LL_NoClocking = (LinearLayout) view.findViewById(R.id.ll_userlist_noclocking);
        TextView tvTime = (TextView) view.findViewById(R.id.tv_userlist_time);
        TextView tvDate = (TextView) view.findViewById(R.id.tv_userlist_date);
        LinearLayout clockingInfo = (LinearLayout) view.findViewById(R.id.ll_clocking_method);
        ImageView ivClockingType = (ImageView) view.findViewById(R.id.iv_clocking_type);
        TextView tvClockingTitle = (TextView) view.findViewById(R.id.tv_clocking_title);

        if (record != null) {
            // isDisplayEmployeeID chooses footerText (the employee id) over valueText (the user
            // id).
            if (prefs.getBoolean("isDisplayEmployeeID", false)) {
                tvUserId.setText(record.footerText);
            } else {
                tvUserId.setText(record.valueText);
            }
            tvUserName.setText(record.unitText);

            if (type == 0 || type == 2 || type == 1 || type == 3) {
                LL_Data.setVisibility(View.VISIBLE);
                // Alert and highlighted rows hold HTML in trendText and are parsed; other rows are
                // shown as plain text.
                if (record.hasAlert || record.isHighlighted) {
                    tvData.setText(Html.fromHtml(record.trendText));
                } else {
                    tvData.setText(record.trendText);
                }

                // Red text for views 0 and 1 applies only to rows without an alert.
                if ((type == 0 || type == 1) && !record.hasAlert) {
                    tvData.setTextColor(Color.RED);
                }
                // Alert rows widen both the data area and the in/out area to weight 2.5.
                if (record.hasAlert) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) LL_Data.getLayoutParams();
                    layoutParams.weight = 2.5f;
                    LL_Data.setLayoutParams(layoutParams);
                    LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) LL_InOut.getLayoutParams();
                    layoutParams2.weight = 2.5f;
                    LL_InOut.setLayoutParams(layoutParams2);
                }

                if (type == 0 || type == 1) {
                    bindClockingMethod(clockingInfo, ivClockingType, tvClockingTitle, record.chartType, record.dataSource, record.detailFourteen, record.detailFifteen);
                }
            } else if (type == 4) {
                // No-clocking rows show the last time and its relative date only when a time
                // exists.
                if (!record.trendText.equals("null") && !record.trendText.isEmpty()) {
                    LL_NoClocking.setVisibility(View.VISIBLE);
                    tvTime.setText(record.trendText);
                    tvDate.setText(record.endDate);
                } else {
                    LL_NoClocking.setVisibility(View.GONE);
                }
                String clockinMethod = record.chartType;
                bindClockingMethod(clockingInfo, ivClockingType, tvClockingTitle, record.chartType, record.dataSource, record.detailFourteen, record.detailFifteen);
            }
        }
    }

    /**
     * Fills a clocking method row: an icon by clocking type, and a location line that opens a map
     * when coordinates exist. An empty, "null", "error" or "None" type hides the row. Example:
     * type "gps" with no location text shows the geolocation-unavailable message in grey and is
     * not clickable, even with coordinates.
     */
    private void bindClockingMethod(LinearLayout clockingInfo, ImageView ivClockingIcon, TextView tvClockingGps, String clockingType, final String location, final String latitude, final String longitude) {
        if (clockingType.isEmpty() || clockingType.equalsIgnoreCase("null") || clockingType.equalsIgnoreCase("error") || clockingType.equalsIgnoreCase("None")) {
            clockingInfo.setVisibility(View.GONE);
        } else {
            clockingInfo.setVisibility(View.VISIBLE);
            if (clockingType.equalsIgnoreCase("supervisor")) {
                ivClockingIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_supv));
            } else if (clockingType.equalsIgnoreCase("terminal")) {
                ivClockingIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_terminal));
            } else if (clockingType.equalsIgnoreCase("gps")) {
                ivClockingIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_mobile));
            } else if (clockingType.equalsIgnoreCase("beacon")) {
                ivClockingIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_beacon));
            } else if (clockingType.equalsIgnoreCase("nfc")) {
                ivClockingIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_nfc));
            } else if (clockingType.equalsIgnoreCase("wifi")) {
                ivClockingIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_wifi));
            } else if (clockingType.equalsIgnoreCase("access")) {
                ivClockingIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_access));
            } else if (clockingType.equalsIgnoreCase("qfmaster")) {
                ivClockingIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_qfmaster));
            } else {
                ivClockingIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_web));
            }
            // The line starts grey and not clickable; only the coordinate check below makes it
            // blue and clickable.
            tvClockingGps.setClickable(false);
            tvClockingGps.setTextColor(getResources().getColor(R.color.text_grey_light));

            // Web and terminal clockings never show the unavailable message; other types without a
            // location do.
            if (!clockingType.equalsIgnoreCase("web") && !clockingType.equalsIgnoreCase("terminal") && !clockingType.equalsIgnoreCase("None") && (location.isEmpty() || location.equalsIgnoreCase("null"))) {
                tvClockingGps.setText(MobileTimetecLanguage.getString("geolocation_na_msg", getResources().getString(R.string.geolocation_na_msg)));
            } else {
                if (!location.isEmpty() && !location.equalsIgnoreCase("null")) {
                    tvClockingGps.setText(location);
                } else if (clockingType.equalsIgnoreCase("web")) {
                    // A web clocking without a location gets the web-clocking label; any other
                    // source without one gets an empty line.
                    tvClockingGps.setText(MobileTimetecLanguage.getString("webclocking", getResources().getString(R.string.webclocking)));
                } else {
                    tvClockingGps.setText("");
                }

                if (!latitude.isEmpty() && !latitude.equalsIgnoreCase("null") && !longitude.isEmpty() && !longitude.equalsIgnoreCase("null")) {
                    tvClockingGps.setClickable(true);
                    tvClockingGps.setTextColor(getResources().getColor(R.color.user_blue));
                    tvClockingGps.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String urlGoogleMap = "geo:0,0?q=" + latitude + "," + longitude;
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlGoogleMap));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            ResolveInfo info = getPackageManager().resolveActivity(intent, 0);
                            if (info == null) {    // no installed app can open the location
                                progress = new ClockingRemarkDialog(DetailsViewActivity.this);
                                progress.showMessageDialog(MobileTimetecLanguage.getString("error", getResources().getString(R.string.error)), MobileTimetecLanguage.getString("nomapapp", getResources().getString(R.string.nomapapp)), ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        progress.dismiss();
                                    }
                                });
                            } else {
                                startActivity(intent);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Sends a reply message to one recipient of the current notification. The arguments are stored
     * in fields first, so a timeout retry and markMessageSent see the same values. The subject
     * comes from the "messagesubject" preference saved by renderDetails, and the default subject
     * label is sent as "Default".
     */
    private void sendNotification(String recipientUid, final String notificationMessage, String notificationListID) {
        setLoading(true);
        currentRecipient = recipientUid;
        message = notificationMessage;
        currentNotificationId = notificationListID;
        if (prefs.getString("messagesubject", "").equalsIgnoreCase(defaultSubject)) {
            messageSubject = defaultType;
        } else {
            messageSubject = prefs.getString("messagesubject", "");
        }
        try {
            // URL-encoding turns spaces into "+" and other special characters into "%XX" escapes,
            // so "Hi there!" becomes "Hi+there%21".
            String encodedMessage = URLEncoder.encode(message, "UTF-8");
            new ClockingHelper(context);

            JSONObject jBodyData = new JSONObject();
            try {
                jBodyData.put("Username", username);
                jBodyData.put("MD5Password", md5Password);
                jBodyData.put("RecipientUID", recipientUid);
                jBodyData.put("Subject", messageSubject);
                jBodyData.put("Message", encodedMessage);
                jBodyData.put("NotificationListId", notificationListID);


                String bodyData = jBodyData.toString();

                apiClient.sendRequest(bodyData, "NotificationV2/SendNotificationMessage", new ServerConnector.ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        setLoading(false);
                        try {
                            JSONObject jData = new JSONObject(response);
                            // isSend arrives as text; only "true" in any case counts as sent.
                            boolean result = Boolean.parseBoolean(jData.getString("isSend"));
                            if (result) {
                                NotificationItem notificationitem = new NotificationItem();
                                // On success, every staff entry whose uid equals currentRecipient
                                // has its first message marked "True", and markMessageSent writes
                                // the same state to the cache and refreshes the list.
                                if (dashboard.notificationListId != null && dashboard.notificationListId.contains(currentNotificationId)) {
                                    StaffItem staffItem = new StaffItem();
                                    for (int i = 0; i < approverList.size(); i++) {
                                        staffItem = approverList.get(i);
                                        if (staffItem.uid != null && staffItem.uid.equals(currentRecipient)) {
                                            staffItem.messages.get(0).setMessageSent("True");
                                            markMessageSent(notificationMessage, userResponse);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            String error = e.getLocalizedMessage();
                        }
                    }

                    @Override
                    public void onCancel() {
                        setLoading(false);
                    }

                    @Override
                    public void onError(String error) {
                        setLoading(false);
                        onApiResponse(error, "NotificationV2/SendNotificationMessage");
                    }
                });

            } catch (JSONException e) {
                String error = e.getLocalizedMessage();
            }
        } catch (UnsupportedEncodingException e) {
            String errorMessage = e.getMessage();
        }
    }

    /**
     * Shows or hides the loading indicator, setting both its visibility and its own show or hide
     * state.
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
     * Updates the cached row of the last recipient and list id with the sent message and flag,
     * refreshes the staff list and closes the keyboard. adapter must already exist, which
     * renderDetails ensures only for staff-list items.
     */
    private void markMessageSent(String message, String userResponse) {
        database = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("message", message);
        values.put("subject", userResponse);
        values.put("ismessagesend", "True");
        String whereClause = "recipientuid = ? AND notificationlistid = ?";
        String[] whereArgs = new String[]{String.valueOf(currentRecipient), String.valueOf(currentNotificationId)};
        database.update("message", values, whereClause, whereArgs);
        adapter.notifyDataSetChanged();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view's window token can close the keyboard; actionSection is used only for that.
        imm.hideSoftInputFromWindow(actionSection.getWindowToken(), 0);
    }

    /**
     * LinkSpan passes its shown text in the second argument and its key, the user id, in the
     * third; only the id is used to open the contact dialog.
     */
    @Override
    public void onSpanClick(View widget, String Notificationlistid, String uid) {
        StaffItem staffItem = new StaffItem();
        staffItem.uid = uid;
        staffItem.notificationListId = Notificationlistid;
        downloadAttachment(staffItem);

    }

    /**
     * Opens the contact dialog for the staff entry the adapter reports.
     */
    @Override
    public void onRecordUpdated(int position, StaffItem staffItems) {
        downloadAttachment(staffItems);
    }

    /**
     * Resends the message held by the tapped event to its recipient, under its notification list
     * id.
     */
    @Override
    public void onResendRequested(int position, ItemClickEvent itemClickEvent, StaffItem groupID) {
        sendNotification(itemClickEvent.recipientUid, itemClickEvent.message, itemClickEvent.notificationListId);
    }

    /**
     * Clickable name inside a recipient, sender or CC line; type holds the shown text and id the
     * key given to addClickableSpan.
     */
    public class LinkSpan extends ClickableSpan {
        private String type, id;

        public LinkSpan(String type, String id) {
            this.type = type;
            this.id = id;

        }

        @Override
        public void onClick(View widget) {
            // Text that contains the translated "others" word opens the recipient list built from
            // dashboardRecords; any other text opens the contact dialog for id.
            if (type.contains(MobileTimetecLanguage.getString("others", getResources().getString(R.string.others)))) {
                ArrayList<DashboardRecord> dashboardRecords = new ArrayList<>();

                // The same record objects are changed in place: ownerName and iconName are
                // cleared, and colorHex gets the name.
                for (DashboardRecord data : DetailsViewActivity.this.dashboardRecords) {
                    data.ownerName = "";
                    data.colorHex = data.detailOne;
                    data.iconName = "";
                    dashboardRecords.add(data);
                }

                // The title is the record count followed by the recipient label; for five
                // receivers it is "3 " plus the label.
                String recipientTitle = String.valueOf(DetailsViewActivity.this.dashboardRecords.size()) + " " + MobileTimetecLanguage.getString("recipient", context.getResources().getString(R.string.recipient));

                progress = new ClockingRemarkDialog(context);
                progress.showRecipientListDialog(recipientTitle, dashboardRecords, DetailsViewActivity.this, new ClockingRemarkDialog.DismissCallback() {
                    @Override
                    public void onDismiss2() {

                    }
                });
            } else {
                onSpanClick(widget, type, id);

            }

        }

        /**
         * Draws the name in the clickable colour and without the underline that ClickableSpan
         * applies by default.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(R.color.clickable_blue));
            ds.setUnderlineText(false);
        }

    }
}
