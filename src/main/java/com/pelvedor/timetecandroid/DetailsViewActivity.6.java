package com.pelvedor.timetecandroid;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.AppDatabaseHelper;
import com.pelvedor.timetecandroid.object.DashboardItem;
import com.pelvedor.timetecandroid.object.ItemClickEvent;
import com.pelvedor.timetecandroid.object.NotificationItem;
import com.pelvedor.timetecandroid.object.StaffItem;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dialogs.ConfirmDialog;
import dialogs.ListDialog;

/**
 * Shows one notification and handles the results of the confirm and list dialogs.
 */
public class DetailsViewActivity extends AppCompatActivity implements ConfirmDialog.OnResultListener,
        ListDialog.OnResultListener, ListDialog.OnDismissListener {
    private LinearLayout remarkNameBarLayout;
    private LinearLayout remarkInNameBarLayout;
    private LinearLayout pcBarLayout;
    private LinearLayout compNameBarLayout;
    private LinearLayout cusNameBarLayout;
    private String breakEndTime;
    private LinearLayout scheduleLayout;
    private String attendanceApprovalType;
    private LinearLayout clockingLocationBar;
    private String allClockingMonitoringTitle;
    private LinearLayout CCLayout;
    private ListView lv;
    private ArrayList<String> attachNames;
    private ArrayList<String> attachUrls;
    private TextView messageTextView;
    private String newRequestLabel;
    private TextView clockingRemarkName;
    private String reportSubtitle;
    private TextView remarkInName;
    private String reminderType;
    private TextView PCName;
    private String anniversaryType;
    private TextView compNameTextView;
    private String reportStatus;
    private TextView cusNameTextView;
    private String reportRemark;
    private TextView CCName;
    private ListDialog listDialog;
    private String reportLocation;
    private TextView locationTextView;
    private String buzzedLabel;
    private TextView remarkNameLabel;
    ArrayList<StaffItem> approverList;
    private TextView remarkInNameLabel;
    private String approverName;
    private TextView PCTitle;
    private String clockDescValue;
    private String approvalNote;
    private TextView compNameLabel;
    private String leaveType;
    private TextView cusNameLabel;
    private TextView CCLabel;
    private String checkInTime;
    private TextView scheduleInTxt;
    private String checkOutTime;
    private SharedPreferences prefs;
    private TextView scheduleOutTxt;
    private String breakStartTime;
    private SharedPreferences settingsPrefs;
    private String currentRecipient;
    private ServerConnector apiClient;
    private String changeRequestLabel;
    private String currentListId;
    private TextView upComingMessage;
    private String createdUserProfileMessage;
    private TextView contentText;
    private String absentDays;
    private NotificationItem dashboard;
    private String automationUploadMessage;
    private AVLoadingIndicatorView avi;
    private String automationDownloadMessage;
    private LocalizedDateFormatter apiClient2;
    private String changedByName;
    private String companyId;
    private String hourLabel;
    private String username;
    private String clockingRemarkLabel;
    private String md5Password;
    private String passProfileUpdate;
    private String dateFormatPattern;
    private String status;
    private String attendanceStatus;
    private String notificationMessageId;
    private String defaultType;
    private String eid;
    private String reminderLabel;
    private String message;
    private String hourFormat;
    private String clockingLabel;
    private String timeFormat;
    private String currentNotificationId;
    private String preferredLanguage;
    private String todayLabel;
    private ArrayList<DashboardItem> messages;
    private String yesterdayLabel;
    private AppDatabaseHelper dbHelper;
    private String lateInListMessage;
    private SQLiteDatabase database;
    private String earlyOutListMessage;
    private LinearLayout statusBarLayout;
    private String extendedBreakListMessage;
    private LinearLayout remarkLocBarLayout;
    private String punchTypeFour;
    private String absentListMessage;
    private Context context = this;
    private boolean dataLoaded = false;
    private boolean firstLoad = true;

    /**
     * Fetches one notification, chosen by notificationMessageId, reformats its dates and sender
     * markup, and passes the item to renderDetails. Errors during parsing are swallowed, so on
     * failure the screen simply stays unfilled.
     */
    private void initNotification() {

        // Check Date Format set by user.
        String DateFormatSetting = prefs.getString("date", "0");
        String dateFormatVal;

        // An unset preference reads as "0", which gives month-first. Any value other than "0" or
        // "1" gives year-first.
        if (DateFormatSetting.equalsIgnoreCase("0")) {
            dateFormatVal = "MM-dd-yyyy";

        } else if (DateFormatSetting.equalsIgnoreCase("1")) {
            dateFormatVal = "dd-MM-yyyy";

        } else {
            dateFormatVal = "yyyy-MM-dd";
        }

        // Check Time Format set by user
        String timeFormatVal;
        // Only the text "true", in any case, selects 24-hour. A missing value selects 12-hour.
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
            JSONCredential.put("NotificationMessageId", notificationMessageId);
            String DataToSend = JSONCredential.toString();

            // The reply is a JSON array. Element 0 is the notification list, and element 1 is
            // either the schedule list or the text "null".
            apiClient.sendRequest(DataToSend, "NotificationV2/GetOldNotificationInfo", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String returnString) {
                    SimpleDateFormat formatter2;
                    Date dateInFormat2;
                    Calendar calendar2, calendar3, calendar4;
                    Date date_format_response2;
                    try {
                        // A fresh item is built for every response and replaces the previous one.
                        dashboard = new NotificationItem();

                        JSONArray received = new JSONArray(returnString);
                        JSONArray JSONNotificationList = received.getJSONArray(0);

                        // When the second element is the text "null", the schedule list is not
                        // rebuilt and messages keeps whatever it held before.
                        if (received.getString(1).equalsIgnoreCase("null"))
                        {
                        }
                        else
                        {
                            JSONArray JSONAllScheduleList = received.getJSONArray(1);
                            messages = new ArrayList<>();

                            for (int i = 0; i < JSONAllScheduleList.length(); i++) {
                                JSONObject jsonData = JSONAllScheduleList.getJSONObject(i);
                                // This local shadows the dashboard field inside the loop only.
                                DashboardItem dashboard = new DashboardItem();
                                dashboard.scheduleNo = jsonData.getString("ScheNo");
                                dashboard.scheduleDesc = jsonData.getString("ScheDesc");
                                messages.add(dashboard);
                            }
                        }

                        // Only the first entry of the list is used. An empty list throws
                        // JSONException, which is caught at the end, and nothing is rendered.
                        JSONObject jsonData = JSONNotificationList.getJSONObject(0);
                        dashboard.companyId=companyId;
                        dashboard.messageId = jsonData.getString("message_id");
                        dashboard.messageGroup = jsonData.getString("message_group");
                        dashboard.messageType = jsonData.getString("message_type");
                        dashboard.messageCategory = jsonData.getString("message_category");

                        String resolvedCustomMsgType = resolveDisplayValue(dashboard.messageGroup, dashboard.messageType, dashboard.messageCategory);
                        dashboard.displayType = resolvedCustomMsgType;
                        dashboard.subject = jsonData.getString("subject");
                        dashboard.message = jsonData.getString("message");
                        // The memo type identified by currentNotificationId uses Title and
                        // MemoSender. Every other type uses message and OthersEmployeeName.
                        if (resolvedCustomMsgType.equalsIgnoreCase(currentNotificationId)) {
                            dashboard.displayTitle = jsonData.getString("Title");
                        } else {
                            dashboard.displayTitle = jsonData.getString("message");
                        }
                        dashboard.createDateTime = jsonData.getString("create_datetime");

                        String viewDatetime = jsonData.getString("view_datetime");
                        // A JSON null comes back from getString as the text "null", so that text
                        // marks an unseen message.
                        if (viewDatetime == null || viewDatetime.equalsIgnoreCase("null")) {
                            dashboard.viewed = "0";
                        } else {
                            dashboard.viewed = "1";
                        }


                        dashboard.notificationListId = jsonData.getString("Notification_List_ID");
                        dashboard.isUser = jsonData.getString("isUser");
                        if (resolvedCustomMsgType.equalsIgnoreCase(currentNotificationId)) {
                            dashboard.senderName = jsonData.getString("MemoSender");
                        } else {
                            dashboard.senderName = jsonData.getString("OthersEmployeeName");
                        }
                        dashboard.titleText = jsonData.getString("Title");
                        dashboard.memoSender = jsonData.getString("MemoSender");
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
                        dashboard.companyIdRaw = jsonData.getString("CompanyID");
                        dashboard.clockingRemarkCompanyName = jsonData.getString("ClockingRemarkCompanyName");
                        dashboard.clockingRemarkCustomerName = jsonData.getString("ClockingRemarkCustomerName");


                        // A JSON null is kept as the text "null"; otherwise the array is stored as
                        // its JSON text.
                        if(jsonData.getString("Up_Coming_Schedule_Details").equalsIgnoreCase("null")) {
                            dashboard.upcomingSchedule = jsonData.getString("Up_Coming_Schedule_Details");
                        } else {
                            dashboard.upcomingSchedule = jsonData.getJSONArray("Up_Coming_Schedule_Details").toString();
                        }
                        dashboard.approvalRequestId=jsonData.getString("ApprovalRequestID");
                        dashboard.isMyRequest = jsonData.getString("isMyRequest");
                        dashboard.requestType = jsonData.getString("request_type");
                        dashboard.messageRemark = jsonData.getString("messageRemark");
                        dashboard.enrollmentLink = jsonData.getString("EnrollmentLink");
                        dashboard.messageUserUponArrival = jsonData.getString("MessageUserUponArrival");
                        // This overwrites the companyId set from the activity field above with the
                        // server value.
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
                            if(dashboard.isMyRequest.equalsIgnoreCase("true")){
                                NotificationItem.myRequestFlag=true;
                                NotificationItem.requestId=dashboard.approvalRequestId;
                                NotificationItem.requestTypeValue=dashboard.requestType;
                            }
                            else{
                                NotificationItem.otherRequestFlag=true;
                                NotificationItem.requestId=dashboard.approvalRequestId;
                                NotificationItem.requestTypeValue=dashboard.requestType;
                            }
                            openMainWithNotification();
                            return;
                        }
                        // Both an empty value and the text "null" mean no clocking time, and the
                        // value is left untouched.
                        if (!(dashboard.clockingDateTime.equalsIgnoreCase("") || dashboard.clockingDateTime.equalsIgnoreCase("null"))) {
                            try {
                                // The server sends "yyyy-MM-dd HH:mm". Formatting and reparsing
                                // with dateFormatPattern drops any field that pattern does not
                                // carry before the day is compared.
                                SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                Date date_response = dateFormat1.parse(dashboard.clockingDateTime);
                                SimpleDateFormat formatter1 = new SimpleDateFormat(dateFormatPattern);
                                Date dateInFormat = formatter1.parse(formatter1.format(date_response));
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(dateInFormat);


                                // The stored server time, not the device clock, defines "today".
                                // If it is missing, parsing "" throws and clockingDateTime keeps
                                // the server text.
                                String serverDateString = prefs.getString("currentserverdatetime", "");
                                Date date_format_response3 = formatter1.parse(formatter1.format(dateFormat1.parse(serverDateString)));
                                calendar3 = Calendar.getInstance();
                                calendar3.setTime(date_format_response3);


                                // This is the server day minus one, used for "yesterday".
                                // Calendar.add rolls across month and year ends, so day 1 of
                                // January compares against 31 December of the previous year.
                                calendar4 = Calendar.getInstance();
                                calendar4.setTime(date_format_response3);
                                calendar4.add(Calendar.DATE, -1);

                                String todayOrYesterday = "";

                                // Only year and day of year are compared, so the time of day never
                                // affects the label.
                                if ((calendar.get(Calendar.YEAR) == calendar3.get(Calendar.YEAR)) &&
                                        (calendar.get(Calendar.DAY_OF_YEAR) == calendar3.get(Calendar.DAY_OF_YEAR))) {
                                    todayOrYesterday = todayLabel;
                                } else if ((calendar.get(Calendar.YEAR) == calendar4.get(Calendar.YEAR)) &&
                                        (calendar.get(Calendar.DAY_OF_YEAR) == calendar4.get(Calendar.DAY_OF_YEAR))) {
                                    todayOrYesterday = yesterdayLabel;
                                } else {}

                                String OldDatetime = String.valueOf(formatter1.format(calendar.getTime()));
                                // The fixed offsets assume the formatted text starts with a
                                // 10-character date, one separator, then the time. For example,
                                // "dd-MM-yyyy HH:mm" splits at index 10 into "dd-MM-yyyy" and
                                // "HH:mm". A shorter pattern throws here and the raw value is
                                // kept.
                                String OldDate = OldDatetime.substring(0, 10);
                                String OldTime = OldDatetime.substring(11, OldDatetime.length());

                                String FinalDate = OldDate;
                                if (todayOrYesterday != "") {
                                    FinalDate = todayOrYesterday;
                                }

                                // Today and yesterday read as "label day, time", for example
                                // "Today Mon, 14:30". Older entries read as "day, date time", with
                                // the date passed through getSlashDate.
                                if (todayOrYesterday.equalsIgnoreCase(todayLabel) || todayOrYesterday.equalsIgnoreCase(yesterdayLabel)) {
                                    SimpleDateFormat day = new SimpleDateFormat("EE");
                                    String finaldayName = day.format(dateInFormat);
                                    finaldayName = apiClient2.localizeName(finaldayName);
                                    dashboard.clockingDateTime = FinalDate + " " + finaldayName + ", " + OldTime;
                                } else {
                                    FinalDate = apiClient2.getSlashDate(FinalDate, "dd/MM/yyyy",  false);
                                    SimpleDateFormat day = new SimpleDateFormat("EE");
                                    String finaldayName = day.format(dateInFormat);
                                    finaldayName = apiClient2.localizeName(finaldayName);
                                    dashboard.clockingDateTime = finaldayName + ", " + FinalDate + " " + OldTime;
                                }
                            } catch (Exception e) {
                                e.getLocalizedMessage();
                            }
                        }
                        // Collect the span markup of the text and replace it with its display text.
                        StringBuffer out2 = null;
                        if (dashboard.displayType.equalsIgnoreCase(currentNotificationId)) {
                            out2 = new StringBuffer(dashboard.titleText);
                        } else {
                            out2 = new StringBuffer(dashboard.message);
                        }

                        String spanData = "";
                        Pattern p2 = Pattern.compile("\\*@(.+?)\\|(.+?)\\|(.+?)\\|(.*?)\\|(.+?)@\\*");
                        Matcher m2 = p2.matcher(out2.toString());
                        StringBuffer result2 = new StringBuffer(out2.length());
                        while (m2.find()) {
                            spanData += m2.group(1) + "%&#" + m2.group(3) + "#&%";
                            // This is reassigned on every match, so after the loop it holds the
                            // entries of all spans joined together.
                            dashboard.spanData = spanData;
                            m2.appendReplacement(result2, m2.group(1));
                        }
                        // When nothing matched, result2 is still empty, so the text is left as it
                        // was. Running appendTail is needed only after at least one match; without
                        // it, the text after the last span would be lost.
                        if(spanData == "") {
                            dashboard.spanData = spanData;
                        }
                        else {
                            m2.appendTail(result2);
                            if (dashboard.displayType.equalsIgnoreCase(currentNotificationId)) {
                                dashboard.titleText = result2.toString();
                            } else {
                                dashboard.message = result2.toString();
                            }
                        }
                        // Map the message type to its status code.
                        if (dashboard.displayType.equalsIgnoreCase(defaultType) || dashboard.displayType.equalsIgnoreCase(passProfileUpdate)
                                || dashboard.displayType.equalsIgnoreCase(attendanceStatus) && dashboard.isUser.equalsIgnoreCase("True")
                                || dashboard.displayType.equalsIgnoreCase(reminderLabel) && dashboard.isUser.equalsIgnoreCase("True")
                                || dashboard.displayType.equalsIgnoreCase(clockingLabel) && dashboard.isUser.equalsIgnoreCase("True")
                                || dashboard.displayType.equalsIgnoreCase(attendanceApprovalType) && dashboard.messageUserUponArrival.equalsIgnoreCase("True")
                                || dashboard.displayType.equalsIgnoreCase(changeRequestLabel) && dashboard.isUser.equalsIgnoreCase("True")
                                || dashboard.displayType.equalsIgnoreCase(currentListId) && dashboard.isUser.equalsIgnoreCase("True")
                                || dashboard.displayType.equalsIgnoreCase(checkInTime) && dashboard.isUser.equalsIgnoreCase("True")
                                || dashboard.displayType.equalsIgnoreCase(checkOutTime) && dashboard.isUser.equalsIgnoreCase("True")
                                || dashboard.displayType.equalsIgnoreCase(breakStartTime) && dashboard.isUser.equalsIgnoreCase("True")
                                || dashboard.displayType.equalsIgnoreCase(createdUserProfileMessage)
                                || dashboard.displayType.equalsIgnoreCase(breakEndTime)
                                || dashboard.displayType.equalsIgnoreCase(allClockingMonitoringTitle)) {
                            dashboard.statusCode = "0";
                        } else if (dashboard.displayType.equalsIgnoreCase(attendanceStatus) && dashboard.isUser.equalsIgnoreCase("False")
                                || dashboard.displayType.equalsIgnoreCase(reminderLabel) && dashboard.isUser.equalsIgnoreCase("False")) {
                            dashboard.statusCode = "1";
                        } else if (dashboard.displayType.equalsIgnoreCase(currentNotificationId) || dashboard.displayType.equalsIgnoreCase(currentRecipient)
                                || (dashboard.displayType.equalsIgnoreCase(clockingLabel) && dashboard.isUser.equalsIgnoreCase("False"))
                                || (dashboard.displayType.equalsIgnoreCase(changeRequestLabel) && dashboard.isUser.equalsIgnoreCase("False"))
                                || (dashboard.displayType.equalsIgnoreCase(currentListId) && dashboard.isUser.equalsIgnoreCase("False"))
                                || dashboard.displayType.equalsIgnoreCase(absentDays) || dashboard.displayType.equalsIgnoreCase(automationUploadMessage)
                                || dashboard.displayType.equalsIgnoreCase(automationDownloadMessage) || dashboard.displayType.equalsIgnoreCase(hourLabel)
                                || dashboard.displayType.equalsIgnoreCase(clockingRemarkLabel) || dashboard.displayType.equalsIgnoreCase(approverName)
                                || dashboard.displayType.equalsIgnoreCase(approvalNote)) {
                            dashboard.statusCode = "2";
                        } else if (dashboard.displayType.equalsIgnoreCase(newRequestLabel) || dashboard.displayType.equalsIgnoreCase(reportSubtitle)
                                || dashboard.displayType.equalsIgnoreCase(reportStatus)
                                || dashboard.displayType.equalsIgnoreCase(reportSubtitle) && dashboard.isUser.equalsIgnoreCase("True")
                                || dashboard.displayType.equalsIgnoreCase(reminderType) || dashboard.displayType.equalsIgnoreCase(anniversaryType)
                                || dashboard.displayType.equalsIgnoreCase(reportStatus) && dashboard.isUser.equalsIgnoreCase("True")
                                || dashboard.displayType.equalsIgnoreCase(reportRemark) || dashboard.displayType.equalsIgnoreCase(reportLocation)
                                || dashboard.displayType.equalsIgnoreCase(buzzedLabel) || dashboard.displayType.equalsIgnoreCase(leaveType)) {
                            dashboard.statusCode = "3";
                        } else if (dashboard.displayType.equalsIgnoreCase(attendanceApprovalType) && dashboard.messageUserUponArrival.equalsIgnoreCase("False")
                                || dashboard.displayType.equalsIgnoreCase(lateInListMessage) || dashboard.displayType.equalsIgnoreCase(earlyOutListMessage)
                                || dashboard.displayType.equalsIgnoreCase(extendedBreakListMessage) || dashboard.displayType.equalsIgnoreCase(punchTypeFour)
                                || dashboard.displayType.equalsIgnoreCase(absentListMessage)) {
                            dashboard.statusCode = "4";
                        } else {
                            dashboard.statusCode = "0";
                        }
                        // Sender markup has six fields: name|id|recipientUid|extra|sent
                        // flag|URL-encoded message. Only g4 and g6 may be empty. Each match
                        // becomes one StaffItem.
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
                                staffItem.id = m.group(2);
                                staffItem.recipientUid = m.group(3);
                                staffItem.extra = m.group(4);

                                // The cache row is keyed by notification list id plus recipient
                                // uid. A missing row is inserted from the markup, but an existing
                                // row wins over the markup. If several rows match, the last row's
                                // values end up in eventObj.
                                SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
                                Cursor cursor = writableDatabase.rawQuery("SELECT * FROM message WHERE notificationlistid = ? AND recipientuid = ?",
                                        new String[]{dashboard.notificationListId, staffItem.recipientUid});
                                try {
                                    if (cursor.getCount() == 0){
                                        ContentValues values = new ContentValues();
                                        values.put("recipientuid", m.group(3));
                                        values.put("ismessagesend",  m.group(5));
                                        try {
                                            // Decoding turns "+" into a space and %xx escapes into
                                            // characters. UTF-8 is always available in Java, so
                                            // this catch is not expected to run.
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
                                    // recipient, so each match opens its own handle.
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                    if(writableDatabase != null){
                                        writableDatabase.close();
                                    }
                                }

                                // Each StaffItem carries exactly one click event. If no row was
                                // inserted or read, that event has empty fields.
                                staffItem.clickEvents.add(eventObj);

                                dashboard.staffItems.add(staffItem);
                            }
                        }

                        String time1 = dashboard.createDateTime;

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
                                SimpleDateFormat day = new SimpleDateFormat("EE");
                                String finaldayName = day.format(date_format_response2);
                                finaldayName = apiClient2.localizeName(finaldayName);
                                dashboard.createDateTime = FinalDate + " " + finaldayName + ", " + OldTime;
                            } else {
                                FinalDate = apiClient2.getSlashDate(FinalDate, "dd/MM/yyyy",  false);
                                SimpleDateFormat day = new SimpleDateFormat("EE");
                                String finaldayName = day.format(date_format_response2);
                                finaldayName = apiClient2.localizeName(finaldayName);
                                dashboard.createDateTime = finaldayName + ", " + FinalDate + " " + OldTime;
                            }
                            // renderDetails is reached only when the creation time parses and
                            // formats without error. Any exception in this block, including a
                            // missing "currentserverdatetime" preference, leaves the screen
                            // without details.
                            renderDetails(dashboard);
                        } catch (Exception e) {
                            e.getLocalizedMessage();
                        }

                    } catch (JSONException e)
                    {
                        // A malformed reply ends handling here without rendering anything.
                        e.getLocalizedMessage();
                    }

                }
                @Override
                public void onError(String message) {
                    // Server errors are reported along with the endpoint name.
                    reportApiError(message, "NotificationV2/GetOldNotificationInfo");
                }
                @Override
                public void onCancel() {

                }
            });

        } catch (JSONException e) {

            e.getLocalizedMessage();
        }
    }

}
