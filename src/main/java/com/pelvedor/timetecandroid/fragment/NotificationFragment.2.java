package com.pelvedor.timetecandroid.fragment;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.fragment.app.Fragment;

import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.object.AppDatabaseHelper;
import com.pelvedor.timetecandroid.object.ItemClickEvent;
import com.pelvedor.timetecandroid.object.NotificationItem;
import com.pelvedor.timetecandroid.object.StaffItem;

import app.adapter.NotificationListAdapter;
import app.adapter.RecordAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment that lists the company's stored notifications and handles span, attachment and
 * attachment-item clicks from the list and record adapters.
 */
public class NotificationFragment extends Fragment implements NotificationListAdapter.OnSpanClickListener, RecordAdapter.AttachmentItemListener, RecordAdapter.AttachmentClickListener {

    private Cursor cursor;
    private SharedPreferences sharedpreferences;
    private AppDatabaseHelper databaseHelper;
    private LocalizedDateFormatter dateFormatter;
    private SQLiteDatabase db;

    private String companyid;
    private String dateFormat;
    private String toDay, yesterDay;
    private String displayValue;

    private boolean showAllPushGroups;
    private boolean flag;
    private Boolean isPermissionGranted;

    private ArrayList<String> employeeIdList;
    private ArrayList<NotificationItem> notifications;

    // Push names, resolved from push group, type and category
    private String attendanceTitle, birthdayText, anniversaryText, pushName113, approvalPushName,
            break2Minutes, clockingText, pushName274, earlyOutListMsg, alertType, broadcastType, absentListMsg;

    private String absentTypeKey, holidayTypeKey, cancelType, categoryTitle, devicesDisconnectedMsg,
            adminNotificationType, createdUserProfileMsg, enrollmentType, automationUploadMsg,
            automationDownloadMsg, excludedType;

    private String hasMorningEntry, hasAfternoonEntry, pushName11340, pushName11350, pushName11360,
            pushName11370, pushName11380, buzzedText, clockingSubmitType;

    private String pushName2740, overtimeRequestType, attendanceApprovalText, allClockingMonitoringText,
            downloadSyncTerminalDataText, attendanceGenerationText;

    // Loads the stored notifications of the company into list items
    private void loadNotifications() {
        Double.parseDouble(sharedpreferences.getString("timezone", "0.00"));
        // Each call builds a new list, so items from an earlier load are never carried over.
        notifications = new ArrayList<>();

        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        // Query stored notifications for the company
        if(showAllPushGroups) {
            // pushdatetime is stored as "yyyy-MM-dd HH:mm" (see the parse below). That format is
            // zero-padded and ordered from the largest field down, so text order is time order and
            // DESC puts the newest first.
            cursor = database.rawQuery("SELECT * FROM notification WHERE companyid = ? ORDER BY pushdatetime DESC", new String[]{String.valueOf(companyid)});
        }else{
            // With showAllPushGroups off, every row of push group 3 is left out of the list.
            cursor = database.rawQuery("SELECT * FROM notification WHERE companyid = ? AND pushgroup !=3 ORDER BY pushdatetime DESC", new String[]{String.valueOf(companyid)});
        }
        // On an empty result moveToFirst finds no row and isAfterLast is already true, so the loop
        // is skipped and the list stays empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            NotificationItem obj = new NotificationItem();
            cursor.getString(cursor.getColumnIndex("companyid"));
            obj.messageId = cursor.getString(cursor.getColumnIndex("messageid"));
            obj.pushGroup = cursor.getString(cursor.getColumnIndex("pushgroup"));
            obj.pushType = cursor.getString(cursor.getColumnIndex("pushtype"));
            obj.pushCategory = cursor.getString(cursor.getColumnIndex("pushcategory"));
            obj.pushSubject = cursor.getString(cursor.getColumnIndex("pushsubject"));
            obj.pushMessage = cursor.getString(cursor.getColumnIndex("pushmessage"));
            obj.pushRegexMessage = cursor.getString(cursor.getColumnIndex("pushregexmessage"));
            obj.isUser = cursor.getString(cursor.getColumnIndex("isuser"));
            obj.title = cursor.getString(cursor.getColumnIndex("title"));
            obj.memoSender = cursor.getString(cursor.getColumnIndex("memosender"));
            obj.pushName = cursor.getString(cursor.getColumnIndex("pushname"));
            obj.memoAttachment = cursor.getString(cursor.getColumnIndex("memoattachment"));
            obj.memoAttachmentName = cursor.getString(cursor.getColumnIndex("memoattachmentname"));
            obj.memoRecipient = cursor.getString(cursor.getColumnIndex("memorecipient"));
            obj.clockingRemark = cursor.getString(cursor.getColumnIndex("clockingremark"));
            obj.clockingRemarkAddress = cursor.getString(cursor.getColumnIndex("clockingremarkaddress"));
            obj.clockingRemarkAttachment = cursor.getString(cursor.getColumnIndex("clockingremarkattachment"));
            obj.clockingRemarkCcReceiver = cursor.getString(cursor.getColumnIndex("clockingremarkccreceiver"));
            obj.clockingRemarkReceiver = cursor.getString(cursor.getColumnIndex("clockingremarkreceiver"));


            String clocking_datetime = cursor.getString(cursor.getColumnIndex("clockingdatetime"));

            //local date format
            if (!clocking_datetime.equalsIgnoreCase("") && !clocking_datetime.equalsIgnoreCase("null")) {
                try {
                    // Stored clocking times are expected as "yyyy-MM-dd HH:mm". Any other shape
                    // throws inside this try, and the catch leaves displayClockingDateTime unset
                    // while the row is still listed.
                    SimpleDateFormat origDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date origDate = origDateFormat.parse(clocking_datetime);

                    SimpleDateFormat requiredFormat = new SimpleDateFormat(dateFormat);
                    // Formatting and reparsing through dateFormat keeps only the fields that
                    // pattern holds, so the day compare below works at the precision of the
                    // display format.
                    Date date = requiredFormat.parse(requiredFormat.format(origDate));
                    Calendar clockingDate = Calendar.getInstance();
                    clockingDate.setTime(date);

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    // "Today" is measured against the server time saved in preferences, not the
                    // device clock. If that value is missing, the empty default fails to parse and
                    // no display time is set.
                    Date date2 = sdf.parse(sharedpreferences.getString("currentserverdatetime", ""));

                    SimpleDateFormat sdf1 = new SimpleDateFormat(dateFormat);
                    Date date3 = sdf1.parse(sdf1.format(date2));

                    Calendar currentDate = Calendar.getInstance();
                    currentDate.setTime(date3);

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date3);
                    // Calendar.add rolls over month and year, so the day before the first of
                    // January lands in the previous year. The YEAR plus DAY_OF_YEAR compare below
                    // still matches then.
                    calendar.add(Calendar.DATE, -1);


                    String dDay = "";
                    // Comparing the calendar day instead of the instant makes any time on the same
                    // day count as today.
                    if ((clockingDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)) &&
                            clockingDate.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR)) {
                        dDay = toDay;
                    } else if ((clockingDate.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) &&
                            clockingDate.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
                        dDay = yesterDay;
                    }

                    String clocking_Date = String.valueOf(requiredFormat.format(clockingDate.getTime()));
                    // The first 10 characters are taken as the date and everything after index 10
                    // as the time. This expects dateFormat to give a 10-character date, one
                    // separator, then the time. For example, "dd/MM/yyyy HH:mm" splits into
                    // "dd/MM/yyyy" and "HH:mm".
                    String clocking_Date_M = clocking_Date.substring(0, 10);
                    String clocking_Time = clocking_Date.substring(11, clocking_Date.length());

                    if(dDay!=""){
                        clocking_Date_M = dDay;
                    }

                    // Today or yesterday shows as label, weekday, time, for example "<today> Mon,
                    // HH:mm". Older dates show as weekday, slash date, time.
                    if (dDay.equalsIgnoreCase(toDay) || dDay.equalsIgnoreCase(yesterDay)) {

                        String clocking_Day = "";
                        // "EE" gives the weekday abbreviation in the default locale from the
                        // clocking date itself. localizeName then turns it into the display name.
                        SimpleDateFormat ad = new SimpleDateFormat("EE");
                        clocking_Day = ad.format(date);
                        clocking_Date_M = clocking_Date_M + ' ' +dateFormatter.localizeName(clocking_Day)+", "+ clocking_Time;
                    } else {

                        String simplifyDate = dateFormatter.getSlashDate(clocking_Date_M, "dd/MM/yyyy", false);
                        String clocking_Day = "";
                        SimpleDateFormat ad = new SimpleDateFormat("EE");
                        clocking_Day = ad.format(date);

                        clocking_Date_M = dateFormatter.localizeName(clocking_Day)+", "+ simplifyDate  + ' ' + clocking_Time;
                    }

                    obj.displayClockingDateTime = clocking_Date_M;



                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }

            obj.clockInType = cursor.getString(cursor.getColumnIndex("clockintype"));
            obj.latitude = cursor.getString(cursor.getColumnIndex("latitude"));
            obj.longitude = cursor.getString(cursor.getColumnIndex("longitude"));
            obj.upcomingScheduleDetails = cursor.getString(cursor.getColumnIndex("upcomingscheduledetails"));
            obj.approvalRequestId = cursor.getString(cursor.getColumnIndex("approvalrequestid"));
            obj.isMyRequest = cursor.getString(cursor.getColumnIndex("ismyrequest"));
            obj.requestType = cursor.getString(cursor.getColumnIndex("requesttype"));

            obj.remark = cursor.getString(cursor.getColumnIndex("remark"));
            obj.enrollmentLink = cursor.getString(cursor.getColumnIndex("enrollmentlink"));
            obj.isMessageUserUponArrival = cursor.getString(cursor.getColumnIndex("ismessgaeuseruponarrival"));
            obj.companyIdFromServer = cursor.getString(cursor.getColumnIndex("companyidfromserver"));

            obj.userUid = cursor.getString(cursor.getColumnIndex("useruid"));

            obj.userUidList = cursor.getString(cursor.getColumnIndex("useruidlist"));

            obj.requestVerUid = cursor.getString(cursor.getColumnIndex("requestveruid"));

            obj.hourFormat = cursor.getString(cursor.getColumnIndex("hourformat"));
            obj.timeFormat = cursor.getString(cursor.getColumnIndex("timeformat"));

            obj.isUserForUserDetails = cursor.getString(cursor.getColumnIndex("isuserforuserdetails"));
            obj.isAdminForUserDetails = cursor.getString(cursor.getColumnIndex("isadminforuserdetails"));
            obj.isUserTypeForUserDetails = cursor.getString(cursor.getColumnIndex("isusertypeforuserdetails"));
            obj.isUponArrivalForUserDetails = cursor.getString(cursor.getColumnIndex("isuponarrivalforuserdetails"));
            obj.preferLanguage = cursor.getString(cursor.getColumnIndex("preferlanguage"));
            obj.clockingRemarkCompanyName = cursor.getString(cursor.getColumnIndex("clockingremarkcompanyname"));
            obj.clockingRemarkCustomerName = cursor.getString(cursor.getColumnIndex("clockingremarkcustomername"));


            // Replace the *@...@* markers by their display text and remember the text and uid of each
            String ef_index;
            // For the approval push name the markers are in the title. For every other name they
            // are in the push message. The branch on pushName must use the value read above,
            // before it is reread further down.
            StringBuffer concatpush = null;
            if(obj.pushName.equalsIgnoreCase(approvalPushName)){
                concatpush = new StringBuffer(obj.title);
            }else {
                concatpush = new StringBuffer(obj.pushMessage);
            }
            String concatpush_string;
            // The marker is *@a|b|c|d|e@*. Fields a, b, c and e need at least one character, while
            // d may be empty. The lazy groups make each marker match on its own. Each marker is
            // replaced by its first field, and spanIndex collects first field and third field as
            // "a%&#c#&%" for each marker in turn. For example, "Hi *@Ann|x|7||y@*" becomes "Hi
            // Ann", with spanIndex "Ann%&#7#&%".
            String regex_clockingSummaryLastIndex = "\\*@(.+?)\\|(.+?)\\|(.+?)\\|(.*?)\\|(.+?)@\\*";
            Pattern pattern_pushCatMsg = Pattern.compile(regex_clockingSummaryLastIndex);
            Matcher match_pushCatMsg = pattern_pushCatMsg.matcher(concatpush.toString());
            StringBuffer sb_pushCatMsg = new StringBuffer(concatpush.length());
            ef_index = "";
            while (match_pushCatMsg.find()) {
                ef_index = ef_index + match_pushCatMsg.group(1) + "%&#" + match_pushCatMsg.group(3) + "#&%";
                obj.spanIndex = ef_index;
                match_pushCatMsg.appendReplacement(sb_pushCatMsg, match_pushCatMsg.group(1));
            }
            // When no marker matched, the title and message stay as stored. After a match,
            // appendTail is needed to keep the text that follows the last marker.
            if(ef_index == "") {
                obj.spanIndex = ef_index;
            } else {
                match_pushCatMsg.appendTail(sb_pushCatMsg);
                if(obj.pushName.equalsIgnoreCase(approvalPushName)){
                    concatpush_string = sb_pushCatMsg.toString();
                    obj.title = concatpush_string;
                }else {
                    concatpush_string = sb_pushCatMsg.toString();
                    obj.pushMessage = concatpush_string;
                }
            }


            obj.spanIndex = ef_index;
            obj.pushName = cursor.getString(cursor.getColumnIndex("pushname"));
            obj.isUser = cursor.getString(cursor.getColumnIndex("isuser"));
            obj.notificationListId = cursor.getString(cursor.getColumnIndex("notificationlistid"));
            obj.othersEmployee = cursor.getString(cursor.getColumnIndex("othersemployee"));

            // Display type "0" to "4" by push name
            if(obj.pushName.equalsIgnoreCase(anniversaryText) || obj.pushName.equalsIgnoreCase(excludedType) ||
                    (obj.pushName.equalsIgnoreCase(birthdayText) && obj.isUser.equalsIgnoreCase("True")) ||
                    (obj.pushName.equalsIgnoreCase(pushName113) && obj.isUser.equalsIgnoreCase("True")) ||
                    (obj.pushName.equalsIgnoreCase(clockingText) && obj.isUser.equalsIgnoreCase("True")) ||
                    (obj.pushName.equalsIgnoreCase(break2Minutes) && obj.isMessageUserUponArrival.equalsIgnoreCase("True")) ||
                    (obj.pushName.equalsIgnoreCase(devicesDisconnectedMsg) && obj.isUser.equalsIgnoreCase("True")) ||
                    (obj.pushName.equalsIgnoreCase(adminNotificationType) && obj.isUser.equalsIgnoreCase("True")) ||
                    (obj.pushName.equalsIgnoreCase(absentTypeKey) && obj.isUser.equalsIgnoreCase("True")) ||
                    (obj.pushName.equalsIgnoreCase(holidayTypeKey) && obj.isUser.equalsIgnoreCase("True")) ||
                    (obj.pushName.equalsIgnoreCase(cancelType) && obj.isUser.equalsIgnoreCase("True")) ||
                    obj.pushName.equalsIgnoreCase(createdUserProfileMsg) ||
                    obj.pushName.equalsIgnoreCase(attendanceApprovalText) || obj.pushName.equalsIgnoreCase(allClockingMonitoringText)){
                obj.displayType = "0";
            } else if((obj.pushName.equalsIgnoreCase(birthdayText) && obj.isUser.equalsIgnoreCase("False")) || (obj.pushName.equalsIgnoreCase(pushName113) && obj.isUser.equalsIgnoreCase("False"))){
                obj.displayType = "1";
            } else if(obj.pushName.equalsIgnoreCase(approvalPushName) || obj.pushName.equalsIgnoreCase(categoryTitle)
                    || (obj.pushName.equalsIgnoreCase(clockingText) && obj.isUser.equalsIgnoreCase("False"))
                    || (obj.pushName.equalsIgnoreCase(devicesDisconnectedMsg) && obj.isUser.equalsIgnoreCase("False"))
                    || (obj.pushName.equalsIgnoreCase(adminNotificationType) && obj.isUser.equalsIgnoreCase("False"))
                    || obj.pushName.equalsIgnoreCase(enrollmentType) || obj.pushName.equalsIgnoreCase(automationUploadMsg)
                    || obj.pushName.equalsIgnoreCase(automationDownloadMsg) || obj.pushName.equalsIgnoreCase(downloadSyncTerminalDataText)
                    || obj.pushName.equalsIgnoreCase(attendanceGenerationText) || obj.pushName.equalsIgnoreCase(pushName2740)
                    || obj.pushName.equalsIgnoreCase(overtimeRequestType)){
                obj.displayType = "2";
            } else if(obj.pushName.equalsIgnoreCase(hasMorningEntry) ||  obj.pushName.equalsIgnoreCase(hasAfternoonEntry) || obj.pushName.equalsIgnoreCase(pushName11360)
                    ||(obj.pushName.equalsIgnoreCase(hasAfternoonEntry) && obj.isUser.equalsIgnoreCase("True")) || obj.pushName.equalsIgnoreCase(pushName11340) || obj.pushName.equalsIgnoreCase(pushName11350)
                    ||(obj.pushName.equalsIgnoreCase(pushName11360) && obj.isUser.equalsIgnoreCase("True")) || obj.pushName.equalsIgnoreCase(pushName11370) || obj.pushName.equalsIgnoreCase(pushName11380)
                    || obj.pushName.equalsIgnoreCase(buzzedText) || obj.pushName.equalsIgnoreCase(clockingSubmitType))
            {
                obj.displayType = "3";
            } else if((obj.pushName.equalsIgnoreCase(break2Minutes) && obj.isMessageUserUponArrival.equalsIgnoreCase("False")) || obj.pushName.equalsIgnoreCase(pushName274)
                    || obj.pushName.equalsIgnoreCase(earlyOutListMsg) || obj.pushName.equalsIgnoreCase(alertType)
                    || obj.pushName.equalsIgnoreCase(broadcastType) || obj.pushName.equalsIgnoreCase(absentListMsg)){
                obj.displayType = "4";
            } else {
                obj.displayType = "0";
            }

            // othersEmployee must not be null. An empty value means the notification has no staff
            // list.
            if (!obj.othersEmployee.equalsIgnoreCase("")) {
                StringBuffer sb_group = new StringBuffer(obj.othersEmployee);
                // The staff marker has six fields: display name, reference id, recipient uid,
                // detail, message-sent flag and a URL-encoded message. Detail and message may be
                // empty.
                String regex_group = "\\*@(.+?)\\|(.+?)\\|(.+?)\\|(.*?)\\|(.+?)\\|(.*?)@\\*";
                Pattern pattern_group = Pattern.compile(regex_group);
                Matcher match_group = pattern_group.matcher(sb_group.toString());
                StringBuffer sb_pushCatMsg_group = new StringBuffer(sb_group.length());

                while (match_group.find()) {
                    StaffItem staffObject = new StaffItem();
                    ItemClickEvent ef = new ItemClickEvent();

                    staffObject.displayName = match_group.group(1);
                    staffObject.referenceId = match_group.group(2);
                    staffObject.recipientUid = match_group.group(3);
                    staffObject.detail = match_group.group(4);

                    // The message table keeps one row per notification and recipient. The first
                    // load writes the values from the marker. Later loads read the stored row, so
                    // changes saved to that row take priority over the marker text.
                    Cursor cursor_group = databaseHelper.getWritableDatabase().rawQuery("SELECT * FROM message WHERE notificationlistid = ? AND recipientuid = ?",
                            new String[]{String.valueOf(obj.notificationListId), String.valueOf(staffObject.recipientUid)});
                    try {
                        if (cursor_group.getCount() == 0) {
                            ContentValues values = new ContentValues();
                            values.put("recipientuid", match_group.group(3));
                            values.put("ismessagesend", match_group.group(5));
                            try {
                                // URLDecoder turns %xx sequences and '+' back into characters and
                                // spaces. UTF-8 is always supported by Java, so the catch does not
                                // fire for this charset name.
                                values.put("message", URLDecoder.decode(match_group.group(6), "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            values.put("messagetype", obj.pushName);
                            values.put("notificationlistid", obj.notificationListId);

                            db = databaseHelper.getWritableDatabase();
                            db.insert("message", null, values);

                            ef.recipientUid = match_group.group(3);
                            ef.isMessageSend =  match_group.group(5);
                            try {
                                ef.message = URLDecoder.decode(match_group.group(6), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            ef.messageType = obj.pushName;
                            ef.notificationListId = obj.notificationListId;

                        } else {
                            // Move to first row
                            cursor_group.moveToFirst();
                            // If more than one row matches, the event keeps the values of the last
                            // row read.
                            while (!cursor_group.isAfterLast()) {
                                ef.recipientUid = cursor_group.getString(cursor_group.getColumnIndex("recipientuid"));
                                ef.isMessageSend =  cursor_group.getString(cursor_group.getColumnIndex("ismessagesend"));
                                ef.message = cursor_group.getString(cursor_group.getColumnIndex("message"));
                                ef.messageType = cursor_group.getString(cursor_group.getColumnIndex("messagetype"));
                                ef.notificationListId = cursor_group.getString(cursor_group.getColumnIndex("notificationlistid"));
                                cursor_group.moveToNext();
                            }
                        }
                    } finally {
                        // Close the cursor to avoid memory leaks
                        if (cursor_group != null) {
                            cursor_group.close();
                        }
                    }
                    // Every staff entry gets exactly one message event, whether it was just
                    // inserted or read back from the table.
                    staffObject.messages.add(ef);


                    obj.staffList.add(staffObject);
                }
            }

            // Push times get the same today, yesterday or full-date formatting as clocking times
            // above.
            String push_datetime = cursor.getString(cursor.getColumnIndex("pushdatetime"));

            try {
                SimpleDateFormat origDateFormat  = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date origDate = origDateFormat.parse(push_datetime);

                SimpleDateFormat requiredFormat  = new SimpleDateFormat(dateFormat);
                Date date = requiredFormat.parse(requiredFormat.format(origDate));
                Calendar pushDate = Calendar.getInstance();
                pushDate.setTime(date);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date date2 = sdf.parse(sharedpreferences.getString("currentserverdatetime",""));

                SimpleDateFormat sdf1 = new SimpleDateFormat(dateFormat);
                Date date3 = sdf1.parse(sdf1.format(date2));

                Calendar currentDate = Calendar.getInstance();
                currentDate.setTime(date3);

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date3);
                calendar.add(Calendar.DATE, -1);


                String ldDay = "";
                if ((pushDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)) &&
                        pushDate.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR)) {
                    ldDay = toDay;
                } else if ((pushDate.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) &&
                        pushDate.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
                    ldDay = yesterDay;
                }

                String date_Ldate = String.valueOf(requiredFormat.format(pushDate.getTime()));
                String date_date = date_Ldate.substring(0, 10);
                String date_time = date_Ldate.substring(11, date_Ldate.length());

                if(ldDay!=""){
                    date_date = ldDay;
                }

                if (ldDay.equalsIgnoreCase(toDay) || ldDay.equalsIgnoreCase(yesterDay)) {

                    String clocking_Day = "";
                    SimpleDateFormat ad = new SimpleDateFormat("EE");
                    clocking_Day = ad.format(date);
                    date_date = date_date + ' ' +dateFormatter.localizeName(clocking_Day)+", "+ date_time;
                } else {

                    String simplifyDate = dateFormatter.getSlashDate(date_date, "dd/MM/yyyy", false);
                    String clocking_Day = "";
                    SimpleDateFormat ad = new SimpleDateFormat("EE");
                    clocking_Day = ad.format(date);

                    date_date = dateFormatter.localizeName(clocking_Day)+", "+simplifyDate  + ' ' + date_time;
                }

                obj.displayPushDateTime = date_date;
                // pushStatus is set inside the try. A push time that fails to parse therefore
                // leaves both the display time and the status unset, but the item is still added.
                obj.pushStatus = cursor.getString(cursor.getColumnIndex("pushstatus"));

            } catch (Exception e) {
                e.getLocalizedMessage();
            }

            notifications.add(obj);
            cursor.moveToNext();
        }

        // The outer cursor and database are closed only after every row, including all inner
        // message lookups, has been handled.
        cursor.close();
        database.close();
    }

    /**
     * Maps group, type and category to a display push name. The key is the three strings joined
     * with no separator. Different splits of the same digits therefore give the same name: group
     * "11", type "3", category "40" and group "1", type "13", category "40" both become "11340". A
     * null part is joined as "null", which matches no case.
     */
    private String resolvePushName(String pushgroup, String pushtype, String pushcategory) {

        // Keys that match no case fall back to the attendance title.
        String pushName = attendanceTitle;


        switch(pushgroup+pushtype+pushcategory) {

            // Several keys share one name. "250" and "260" both give the clocking text, and
            // "111320" through "111350" all give the clocking submit type.
            case "111":
                pushName = birthdayText;
                break;
            case "112":
                pushName = anniversaryText;
                break;
            case "113":
                pushName = pushName113;
                break;
            case "250":
                pushName = clockingText;
                break;
            case "260":
                pushName = clockingText;
                break;
            case "274":
                pushName = pushName274;
                break;
            case "275":
                pushName = earlyOutListMsg;
                break;
            case "276":
                pushName = alertType;
                break;
            case "277":
                pushName = broadcastType;
                break;
            case "279":
                pushName = absentListMsg;
                break;
            case "111350":
                pushName = clockingSubmitType;
                break;
            case "111340":
                pushName = clockingSubmitType;
                break;
            case "111330":
                pushName = clockingSubmitType;
                break;
            case "111320":
                pushName = clockingSubmitType;
                break;
            case "130":
                pushName = approvalPushName;
                break;
            case "2280":
                pushName = holidayTypeKey;
                break;
            case "2270":
                pushName = absentTypeKey;
                break;
            case "2290":
                pushName = cancelType;
                break;
            case "240":
                pushName = break2Minutes;
                break;
            case "2750":
                pushName = overtimeRequestType;
                break;
            case "2740":
                pushName = pushName2740;
                break;
            case "2760":
                pushName = attendanceApprovalText;
                break;
            case "3160":
                pushName = categoryTitle;
                break;
            case "3310":
                pushName = adminNotificationType;
                break;
            case "3600":
                pushName = createdUserProfileMsg;
                break;
            case "4140":
                pushName = excludedType;
                break;
            case "11390":
                pushName = buzzedText;
                break;
            case "3610":
                pushName = enrollmentType;
                break;
            case "3620":
                pushName = automationUploadMsg;
                break;
            case "3630":
                pushName = automationDownloadMsg;
                break;
            case "3300":
                pushName = devicesDisconnectedMsg;
                break;
            case "21300":
                pushName = allClockingMonitoringText;
                break;
            case "11320":
                pushName = hasMorningEntry;
                break;
            case "11330":
                pushName = hasAfternoonEntry;
                break;
            case "11340":
                pushName = pushName11340;
                break;
            case "11350":
                pushName = pushName11350;
                break;
            case "11360":
                pushName = pushName11360;
                break;
            case "11370":
                pushName = pushName11370;
                break;
            case "11380":
                pushName = pushName11380;
                break;
            case "31310":
                pushName = downloadSyncTerminalDataText;
                break;
            case "21290":
                pushName = attendanceGenerationText;
                break;
        }
        return pushName;
    }
}
