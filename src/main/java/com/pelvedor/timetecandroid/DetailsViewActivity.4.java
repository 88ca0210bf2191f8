package com.pelvedor.timetecandroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.DashboardItem;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.object.NotificationItem;
import com.wang.avi.AVLoadingIndicatorView;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.NotificationListAdapter;
import app.adapter.RecordAdapter;

public class DetailsViewActivity extends AppCompatActivity implements NotificationListAdapter.OnSpanClickListener, RecordAdapter.AttachmentItemListener, RecordAdapter.AttachmentClickListener {

    private String punchTypeFour;
    private String earlyOutListMessage;
    private String lateInListMessage;
    private String absentListMessage;
    private String extendedBreakListMessage;
    private String departmentName;
    private String hourLabel;
    private String todayLabel;
    private String yesterdayLabel;
    private String createdUserProfileMessage;
    private String employeeIdValue;

    private String message;
    private String detailText;
    private String currentNotificationId;
    private String notificationLabel;
    private String hintText;

    private TextView titleText;
    private TextView nameText;
    private TextView dateText;
    private TextView timeText;
    private TextView typeText;
    private TextView descriptionText;
    private TextView reminderText;
    private TextView statusText;
    private TextView locationText;
    private TextView approverNameText;
    private TextView approvalDateText;
    private TextView reasonText;
    private TextView commentText;
    private TextView footerText;
    private TextView headerText;

    private TextView ccLabel;
    private TextView attachmentHeaderText;

    private TextView ccRecipientName;
    private TextView attachmentLabel;
    private TextView attachName1;
    private TextView attachName2;
    private TextView attachName3;
    private TextView attachName4;
    private TextView attachName5;

    private LinearLayout contentContainer;
    private LinearLayout clockDescValue;
    private LinearLayout summaryLayout;
    private LinearLayout lastClockingTitleLayout;
    private LinearLayout breakOneLayout;
    private LinearLayout clockingRemarkPage;
    private LinearLayout approverSection;
    private LinearLayout attachmentsSection;
    private LinearLayout actionSection;
    private LinearLayout attachItem1;
    private LinearLayout attachItem2;
    private LinearLayout attachItem3;
    private LinearLayout attachItem4;
    private LinearLayout attachItem5;

    private AVLoadingIndicatorView loadingIndicator;

    private ArrayList<DashboardItem> messages;
    private NotificationItem dashboard;
    private LocalizedDateFormatter dateFormatter;

    private Context context = this;
    private ServerConnector apiClient;
    private SQLiteDatabase database;
    private SharedPreferences prefs;
    private SharedPreferences settingsPrefs;
    private String username;
    private String md5Password;
    private String dateFormatPattern;
    private boolean isUpdated = false;
    private boolean isFirstLoad = true;

    private void loadNotificationDetails(final NotificationItem item) {
        setLoading(true);
        JSONObject payload = new JSONObject();

        try {
            payload.put("Username", this.username);
            payload.put("MD5Password", this.md5Password);
            payload.put("CompanyID", item.companyId);
            payload.put("UserUID", item.userUid);
            payload.put("NotGroup", item.notGroup);
            payload.put("NotType", item.notType);
            payload.put("NotCategory", item.notCategory);
            payload.put("UserUIDList", item.userUidList);
            payload.put("RequestVerUID", item.requestVerUid);
            payload.put("Notification_List_ID", item.notificationListId);
            payload.put("HourFormat", item.hourFormat);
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

                        if (item.notificationTitle.equalsIgnoreCase(punchTypeFour)) {
                            viewType = 0;
                        }
                        if (!item.notificationTitle.equalsIgnoreCase(earlyOutListMessage) && !item.notificationTitle.equalsIgnoreCase(lateInListMessage)) {
                            if (item.notificationTitle.equalsIgnoreCase(extendedBreakListMessage)) {
                                viewType = 3;
                            } else if (item.notificationTitle.equalsIgnoreCase(departmentName) || item.notificationTitle.equalsIgnoreCase(absentListMessage)) {
                                viewType = 4;
                            }
                        } else {
                            viewType = 1;
                        }

                        ArrayList<DashboardRecord> records = new ArrayList<>();
                        for (int i = 0; i < arrayResponse.length(); i++) {
                            JSONObject recordObj = arrayResponse.getJSONObject(i);
                            DashboardRecord record = new DashboardRecord();
                            record.employeeId = recordObj.getString("EmployeeID");
                            record.userId = recordObj.getString("UserID");
                            record.userName = recordObj.getString("UserName");
                            if (recordObj.getString("ClockTime").equalsIgnoreCase("null")) {
                                record.clockTime = "";
                            } else {
                                record.clockTime = recordObj.getString("ClockTime");
                            }
                            if (recordObj.getString("LastClockingDate").equalsIgnoreCase("null")) {
                                record.lastClockingDate = "";
                            } else {
                                record.lastClockingDate = recordObj.getString("LastClockingDate");
                            }
                            record.longitude = recordObj.getString("Longitude");
                            record.latitude = recordObj.getString("Latitude");
                            record.clockType = recordObj.getString("ClockType");
                            record.clockInDesc = recordObj.getString("ClockInDesc");
                            if (recordObj.getString("ShortHourMin").equalsIgnoreCase("") || recordObj.getString("ShortHourMin").equalsIgnoreCase("null")) {
                                record.shortHourMin = settingsPrefs.getString("nointime", getResources().getString(R.string.nointime));
                            } else {
                                record.shortHourMin = recordObj.getString("ShortHourMin") + " " + hourLabel;
                            }
                            if (recordObj.getString("Out1").equalsIgnoreCase("null")) {
                                record.out1 = "";
                            } else {
                                record.out1 = recordObj.getString("Out1");
                            }
                            if (recordObj.getString("In1").equalsIgnoreCase("null")) {
                                record.in1 = "";
                            } else {
                                record.in1 = recordObj.getString("In1");
                            }
                            if (recordObj.getString("Out2").equalsIgnoreCase("null")) {
                                record.out2 = "";
                            } else {
                                record.out2 = recordObj.getString("Out2");
                            }
                            if (recordObj.getString("In2").equalsIgnoreCase("null")) {
                                record.in2 = "";
                            } else {
                                record.in2 = recordObj.getString("In2");
                            }
                            if (recordObj.getString("Out3").equalsIgnoreCase("null")) {
                                record.out3 = "";
                            } else {
                                record.out3 = recordObj.getString("Out3");
                            }
                            if (recordObj.getString("In3").equalsIgnoreCase("null")) {
                                record.in3 = "";
                            } else {
                                record.in3 = recordObj.getString("In3");
                            }
                            if (recordObj.getString("Out4").equalsIgnoreCase("null")) {
                                record.out4 = "";
                            } else {
                                record.out4 = recordObj.getString("Out4");
                            }
                            if (recordObj.getString("In4").equalsIgnoreCase("null")) {
                                record.in4 = "";
                            } else {
                                record.in4 = recordObj.getString("In4");
                            }
                            if (recordObj.getString("Out5").equalsIgnoreCase("null")) {
                                record.out5 = "";
                            } else {
                                record.out5 = recordObj.getString("Out5");
                            }
                            if (recordObj.getString("In5").equalsIgnoreCase("null")) {
                                record.in5 = "";
                            } else {
                                record.in5 = recordObj.getString("In5");
                            }
                            if (recordObj.getString("IsOut1Short").equalsIgnoreCase("0")) {
                                record.isOut1Short = "false";
                            } else {
                                record.isOut1Short = "true";
                            }
                            if (recordObj.getString("IsIn1Short").equalsIgnoreCase("0")) {
                                record.isIn1Short = "false";
                            } else {
                                record.isIn1Short = "true";
                            }
                            if (recordObj.getString("IsOut2Short").equalsIgnoreCase("0")) {
                                record.isOut2Short = "false";
                            } else {
                                record.isOut2Short = "true";
                            }
                            if (recordObj.getString("IsIn2Short").equalsIgnoreCase("0")) {
                                record.isIn2Short = "false";
                            } else {
                                record.isIn2Short = "true";
                            }
                            if (recordObj.getString("IsOut3Short").equalsIgnoreCase("0")) {
                                record.isOut3Short = "false";
                            } else {
                                record.isOut3Short = "true";
                            }
                            if (recordObj.getString("IsIn3Short").equalsIgnoreCase("0")) {
                                record.isIn3Short = "false";
                            } else {
                                record.isIn3Short = "true";
                            }
                            if (recordObj.getString("IsOut4Short").equalsIgnoreCase("0")) {
                                record.isOut4Short = "false";
                            } else {
                                record.isOut4Short = "true";
                            }
                            if (recordObj.getString("IsIn4Short").equalsIgnoreCase("0")) {
                                record.isIn4Short = "false";
                            } else {
                                record.isIn4Short = "true";
                            }
                            if (recordObj.getString("IsOut5Short").equalsIgnoreCase("0")) {
                                record.isOut5Short = "false";
                            } else {
                                record.isOut5Short = "true";
                            }
                            if (recordObj.getString("IsIn5Short").equalsIgnoreCase("0")) {
                                record.isIn5Short = "false";
                            } else {
                                record.isIn5Short = "true";
                            }
                            if (recordObj.getString("Break1").equalsIgnoreCase("null")) {
                                record.break1 = "";
                            } else {
                                record.break1 = recordObj.getString("Break1");
                            }
                            if (recordObj.getString("Break2").equalsIgnoreCase("null")) {
                                record.break2 = "";
                            } else {
                                record.break2 = recordObj.getString("Break2");
                            }
                            if (recordObj.getString("Break3").equalsIgnoreCase("null")) {
                                record.break3 = "";
                            } else {
                                record.break3 = recordObj.getString("Break3");
                            }
                            if (recordObj.getString("Break4").equalsIgnoreCase("null")) {
                                record.break4 = "";
                            } else {
                                record.break4 = recordObj.getString("Break4");
                            }
                            if (recordObj.getString("Break5").equalsIgnoreCase("null")) {
                                record.break5 = "";
                            } else {
                                record.break5 = recordObj.getString("Break5");
                            }

                            if (viewType == 0) {
                                record.displayEmployeeId = record.employeeId;
                                record.displayUserId = record.userId;
                                record.displayName = record.userName;
                                if (!record.shortHourMin.equals("null") && !record.shortHourMin.isEmpty()) {
                                    record.displayText = "<small><i><font color='red'>(" + record.shortHourMin + ")</font></i></small>";
                                } else {
                                    record.displayText = "";
                                }
                                record.displayClockType = record.clockType;
                                record.displayClockDesc = record.clockInDesc;
                                record.isShortRecord = true;
                                if (!record.lastClockingDate.isEmpty()) {
                                    String lastClockingDate = record.lastClockingDate;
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
                                        record.dateLabel = todayLabel;
                                    } else if (lastClockingDate.equalsIgnoreCase(yesterdayDate)) {
                                        record.dateLabel = yesterdayLabel;
                                    } else {
                                        record.dateLabel = dateFormatter.getSlashDate(record.lastClockingDate, "yyyy-MM-dd", true);
                                    }
                                    record.formattedDate = dateFormatter.getSlashDate(record.lastClockingDate, "yyyy-MM-dd", false);
                                } else {
                                    record.formattedDate = "";
                                }
                                record.summaryText = record.displayText;
                            } else if (viewType == 1) {
                                record.displayEmployeeId = record.employeeId;
                                record.displayUserId = record.userId;
                                record.displayName = record.userName;
                                if (!record.clockTime.equals("null") && !record.clockTime.isEmpty()) {
                                    if (record.clockTime.length() <= 5) {
                                        String[] timeParts = dateFormatter.formatTime(record.clockTime, "HH:mm", false);
                                        record.clockTime = "";
                                        record.clockTime = record.clockTime + timeParts[0];
                                        if (!timeParts[1].isEmpty()) {
                                            record.clockTime = record.clockTime + " " + timeParts[1];
                                        }
                                    }
                                    record.displayText = "<font color='red'>" + record.clockTime + "</font><br><small><i><font color='red'>(" + record.shortHourMin + ")</font></i></small>";
                                } else {
                                    record.displayText = "<small><i><font color='red'>(" + settingsPrefs.getString("nointime", getResources().getString(R.string.nointime)) + ")</font></i></small>";
                                }
                                record.displayClockType = record.clockType;
                                record.displayClockDesc = record.clockInDesc;
                                record.isShortRecord = true;
                                if (!record.lastClockingDate.isEmpty()) {
                                    String lastClockingDate = record.lastClockingDate;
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
                                        record.dateLabel = todayLabel;
                                    } else if (lastClockingDate.equalsIgnoreCase(yesterdayDate)) {
                                        record.dateLabel = yesterdayLabel;
                                    } else {
                                        record.dateLabel = dateFormatter.getSlashDate(record.lastClockingDate, "yyyy-MM-dd", true);
                                    }
                                    record.formattedDate = dateFormatter.getSlashDate(record.lastClockingDate, "yyyy-MM-dd", false);
                                } else {
                                    record.formattedDate = "";
                                }
                                record.summaryText = record.displayText;
                            } else {
                                if (viewType == 3) {
                                    boolean flagIsTime = prefs.getString("time", "").equals("true");
                                    record.displayEmployeeId = record.employeeId;
                                    record.displayUserId = record.userId;
                                    record.displayName = record.userName;
                                    String formattedClockTime = "";
                                    if (record.out1.equalsIgnoreCase("") && record.in1.equalsIgnoreCase("")) {
                                        formattedClockTime = "";
                                    } else {
                                        String startTime;
                                        if (!record.out1.equalsIgnoreCase("")) {
                                            String[] startParts = dateFormatter.formatTime(record.out1, "HH:mm", false);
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
                                        if (!record.in1.equalsIgnoreCase("")) {
                                            String[] endParts = dateFormatter.formatTime(record.in1, "HH:mm", false);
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
                                        if (record.isOut1Short.equalsIgnoreCase("true")) {
                                            startTime = "<font color='red'>" + startTime + "</font>";
                                        }
                                        if (record.isIn1Short.equalsIgnoreCase("true")) {
                                            endTime = "<font color='red'>" + endTime + "</font>";
                                        }
                                        if (Integer.parseInt(record.break1) > 0) {
                                            formattedClockTime = startTime + " - " + endTime + "<br><small><i><font color='red'>(" + record.break1 + " " + hourLabel + ")</font></i></small>";
                                        } else {
                                            formattedClockTime = startTime + " - " + endTime;
                                        }
                                    }
                                    if (!record.out2.equalsIgnoreCase("") || !record.in2.equalsIgnoreCase("")) {
                                        if (!formattedClockTime.equalsIgnoreCase("")) {
                                            formattedClockTime = formattedClockTime + "<br>";
                                        }
                                        String startTime;
                                        if (!record.out2.equalsIgnoreCase("")) {
                                            String[] startParts = dateFormatter.formatTime(record.out2, "HH:mm", false);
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
                                        if (!record.in2.equalsIgnoreCase("")) {
                                            String[] endParts = dateFormatter.formatTime(record.in2, "HH:mm", false);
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
                                        if (record.isOut2Short.equalsIgnoreCase("true")) {
                                            startTime = "<font color='red'>" + startTime + "</font>";
                                        }
                                        if (record.isIn2Short.equalsIgnoreCase("true")) {
                                            endTime = "<font color='red'>" + endTime + "</font>";
                                        }
                                        if (Integer.parseInt(record.break2) > 0) {
                                            formattedClockTime = formattedClockTime + startTime + " - " + endTime + "<br><small><i><font color='red'>(" + record.break2 + " " + hourLabel + ")</font></i></small>";
                                        } else {
                                            formattedClockTime = formattedClockTime + startTime + " - " + endTime;
                                        }
                                    }
                                    if (!record.out3.equalsIgnoreCase("") || !record.in3.equalsIgnoreCase("")) {
                                        if (!formattedClockTime.equalsIgnoreCase("")) {
                                            formattedClockTime = formattedClockTime + "<br>";
                                        }
                                        String startTime;
                                        if (!record.out3.equalsIgnoreCase("")) {
                                            String[] startParts = dateFormatter.formatTime(record.out3, "HH:mm", false);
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
                                        if (!record.in3.equalsIgnoreCase("")) {
                                            String[] endParts = dateFormatter.formatTime(record.in3, "HH:mm", false);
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
                                        if (record.isOut3Short.equalsIgnoreCase("true")) {
                                            startTime = "<font color='red'>" + startTime + "</font>";
                                        }
                                        if (record.isIn3Short.equalsIgnoreCase("true")) {
                                            endTime = "<font color='red'>" + endTime + "</font>";
                                        }
                                        if (Integer.parseInt(record.break3) > 0) {
                                            formattedClockTime = formattedClockTime + startTime + " - " + endTime + "<br><small><i><font color='red'>(" + record.break3 + " " + hourLabel + ")</font></i></small>";
                                        } else {
                                            formattedClockTime = formattedClockTime + startTime + " - " + endTime;
                                        }
                                    }
                                    if (!record.out4.equalsIgnoreCase("") || !record.in4.equalsIgnoreCase("")) {
                                        if (!formattedClockTime.equalsIgnoreCase("")) {
                                            formattedClockTime = formattedClockTime + "<br>";
                                        }
                                        String startTime;
                                        if (!record.out4.equalsIgnoreCase("")) {
                                            String[] startParts = dateFormatter.formatTime(record.out4, "HH:mm", false);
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
                                        if (!record.in4.equalsIgnoreCase("")) {
                                            String[] endParts = dateFormatter.formatTime(record.in4, "HH:mm", false);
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
                                        if (record.isOut4Short.equalsIgnoreCase("true")) {
                                            startTime = "<font color='red'>" + startTime + "</font>";
                                        }
                                        if (record.isIn4Short.equalsIgnoreCase("true")) {
                                            endTime = "<font color='red'>" + endTime + "</font>";
                                        }
                                        if (Integer.parseInt(record.break4) > 0) {
                                            formattedClockTime = formattedClockTime + startTime + " - " + endTime + "<br><small><i><font color='red'>(" + record.break4 + " " + hourLabel + ")</font></i></small>";
                                        } else {
                                            formattedClockTime = formattedClockTime + startTime + " - " + endTime;
                                        }
                                    }
                                    if (!record.out5.equalsIgnoreCase("") || !record.in5.equalsIgnoreCase("")) {
                                        if (!formattedClockTime.equalsIgnoreCase("")) {
                                            formattedClockTime = formattedClockTime + "<br>";
                                        }
                                        String startTime;
                                        if (!record.out5.equalsIgnoreCase("")) {
                                            String[] startParts = dateFormatter.formatTime(record.out5, "HH:mm", false);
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
                                        if (!record.in5.equalsIgnoreCase("")) {
                                            String[] endParts = dateFormatter.formatTime(record.in5, "HH:mm", false);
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
                                        if (record.isOut5Short.equalsIgnoreCase("true")) {
                                            startTime = "<font color='red'>" + startTime + "</font>";
                                        }
                                        if (record.isIn5Short.equalsIgnoreCase("true")) {
                                            endTime = "<font color='red'>" + endTime + "</font>";
                                        }
                                        if (Integer.parseInt(record.break5) > 0) {
                                            formattedClockTime = formattedClockTime + startTime + " - " + endTime + "<br><small><i><font color='red'>(" + record.break5 + " " + hourLabel + ")</font></i></small>";
                                        } else {
                                            formattedClockTime = formattedClockTime + startTime + " - " + endTime;
                                        }
                                    }
                                    record.displayText = formattedClockTime;
                                    record.displayClockType = record.clockType;
                                    record.displayClockDesc = record.clockInDesc;
                                    record.isBreakRecord = true;
                                    if (!record.lastClockingDate.isEmpty()) {
                                        String lastClockingDate = record.lastClockingDate;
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
                                            record.dateLabel = todayLabel;
                                        } else if (lastClockingDate.equalsIgnoreCase(yesterdayDate)) {
                                            record.dateLabel = yesterdayLabel;
                                        } else {
                                            record.dateLabel = dateFormatter.getSlashDate(record.lastClockingDate, "yyyy-MM-dd", true);
                                        }
                                        record.formattedDate = dateFormatter.getSlashDate(record.lastClockingDate, "yyyy-MM-dd", false);
                                    } else {
                                        record.formattedDate = "";
                                    }
                                    record.summaryText = record.displayText;
                                } else if (viewType == 4) {
                                    record.displayEmployeeId = record.employeeId;
                                    record.displayUserId = record.userId;
                                    record.displayName = record.userName;
                                    record.displayClockType = record.clockType;
                                    record.displayClockDesc = record.clockInDesc;
                                    if (!record.clockTime.equals("null") && !record.clockTime.isEmpty()) {
                                        if (record.clockTime.length() <= 5) {
                                            String[] timeParts = dateFormatter.formatTime(record.clockTime, "HH:mm", false);
                                            record.clockTime = "";
                                            record.clockTime = record.clockTime + timeParts[0];
                                            if (!timeParts[1].isEmpty()) {
                                                record.clockTime = record.clockTime + " " + timeParts[1];
                                            }
                                        }
                                        record.displayText = record.clockTime;
                                    } else {
                                        record.displayText = "";
                                    }
                                    if (!record.lastClockingDate.equals("null") && !record.lastClockingDate.isEmpty()) {
                                        String lastClockingDate = record.lastClockingDate;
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
                                            record.dateLabel = todayLabel;
                                        } else if (lastClockingDate.equalsIgnoreCase(yesterdayDate)) {
                                            record.dateLabel = yesterdayLabel;
                                        } else {
                                            record.dateLabel = dateFormatter.getSlashDate(record.lastClockingDate, "yyyy-MM-dd", true);
                                        }
                                        record.formattedDate = dateFormatter.getSlashDate(record.lastClockingDate, "yyyy-MM-dd", false);
                                    } else {
                                        record.dateLabel = "";
                                        record.formattedDate = "";
                                    }
                                    record.summaryText = record.displayText;
                                }
                                record.displayEmployeeId = record.employeeId;
                                record.displayUserId = record.userId;
                                record.displayName = record.userName;
                            }
                            records.add(record);
                        }
                        contentContainer.removeAllViewsInLayout();
                        if (item.userMode.equalsIgnoreCase("False")) {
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

                        if (item.userMode.equalsIgnoreCase("True")) {
                            JSONObject firstObj = arrayResponse.getJSONObject(0);
                            String remarkText = "";
                            if (!firstObj.getString("ReminderMsg").equalsIgnoreCase("") && !firstObj.getString("ReminderMsg").equalsIgnoreCase("null")) {
                                remarkText = remarkText + firstObj.getString("ReminderMsg");
                            }
                            if (!firstObj.getString("ReminderFrom").equalsIgnoreCase("") && !firstObj.getString("ReminderFrom").equalsIgnoreCase("null")) {
                                if (!remarkText.isEmpty()) {
                                    remarkText = remarkText + "<br><br>";
                                }
                                remarkText = remarkText + firstObj.getString("ReminderFrom");
                            }
                            reminderText.setText(Html.fromHtml(remarkText));
                            reminderText.setVisibility(View.VISIBLE);
                        } else {
                            reminderText.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.getLocalizedMessage();
                    }
                }

                @Override
                public void onError(String error) {
                }

                @Override
                public void onCancel() {
                    setLoading(false);
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }
}
