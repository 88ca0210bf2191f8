package com.pelvedor.timetecandroid.fragment;

import android.content.SharedPreferences;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.adapter.NotificationListAdapter;
import app.adapter.RecordAdapter;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.object.NotificationItem;
import com.pelvedor.timetecandroid.object.StaffItem;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment implements NotificationListAdapter.OnSpanClickListener, RecordAdapter.AttachmentItemListener, RecordAdapter.AttachmentClickListener {

    //TextView
    private TextView emptyStateText;
    private TextView monitoringMessageText;
    private TextView senderText;
    private TextView messageContentText;
    private TextView dateText;

    //boolean
    private boolean hasCursorRows, hasMoreItems;
    private Boolean changeRequestRead;

    //ArrayList
    private ArrayList<NotificationItem> filteredRecords;
    private ArrayList<StaffItem> attachmentItems;
    private ArrayList<String> filterOptions;

    //api
    private ServerConnector apiClient;

    //shared preference
    private SharedPreferences stringPrefs, preferences;

    //String
    private String username, md5Password, clockingText, currentMessageId, attendanceGenerationText,
            alertType, yesterdayLabel, todayLabel, filterText, broadcastType, allClockingMonitoringText,
            minuteText, hasMorningEntry, hasAfternoonEntry, allText, attachmentText;
    private String titleText, messageText, dateLabel, timeLabel, statusText, approveText, rejectText,
            cancelText, pendingText, approvedText, rejectedText, cancelledText, leaveText, overtimeText,
            requestText, reminderText, noRecordText, loadMoreText, okText, errorText, selectedFilter;

    // notification types compared against NotificationItem.monitoringType
    private String shortTimeType, clockTimeType, clockTimeAltType, clockPairType, clockingType, clockingAltType;

    //View
    private View footerView;

    //Layout
    private LinearLayout clockingDetailLayout, detailContainer, footerLayout, filterLayout, headerLayout;

    private SwipeRefreshLayout swipeRefreshLayout;

    private SearchView searchView;

    private ListView notificationListView;

    private LocalizedDateFormatter dateHelper;

    private ImageView emptyStateImage;

    public ImageView avatarView;

    // Loads the clocking monitor details for one notification and fills the dashboard rows.
    private void loadClockingMonitorDetails(final NotificationItem item) {
        setLoading(true);

        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("Username", username);
            jsonRequest.put("MD5Password", md5Password);
            jsonRequest.put("CompanyID", item.companyId);
            jsonRequest.put("UserUID", item.userUid);
            jsonRequest.put("NotGroup", item.notGroup);
            jsonRequest.put("NotType", item.notType);
            jsonRequest.put("NotCategory", item.notCategory);
            jsonRequest.put("UserUIDList", item.userUidList);
            jsonRequest.put("RequestVerUID", item.requestVerUid);
            jsonRequest.put("Notification_List_ID", item.notificationListId);
            jsonRequest.put("HourFormat", item.hourFormat);
            jsonRequest.put("isUserForUserDetails", Boolean.parseBoolean(item.isUserForUserDetails));
            jsonRequest.put("isAdminForUserDetails", Boolean.parseBoolean(item.isAdminForUserDetails));
            jsonRequest.put("isUserTypeForUserDetails", Boolean.parseBoolean(item.isUserTypeForUserDetails));
            jsonRequest.put("isUponArrivalForUserDetails", Boolean.parseBoolean(item.isUponArrivalForUserDetails));
            jsonRequest.put("TimeFormat", item.timeFormat);
            jsonRequest.put("PreferLanguage", item.preferLanguage);

            //send request
            apiClient.sendRequest(jsonRequest.toString(), "NotificationV2/ClockingMonitoring/GetUserDetailsForClockingMonitoringNotification", new ServerConnector.ResponseListener() {

                @Override
                public void onResponse(String response) {
                    setLoading(false);
                    try {
                        //convert to jsonarray
                        JSONArray result = new JSONArray(response);

                        int currentType = 3;

                        if (item.monitoringType.equalsIgnoreCase(shortTimeType)) {
                            currentType = 0;
                        }
                        if (item.monitoringType.equalsIgnoreCase(clockTimeType) || item.monitoringType.equalsIgnoreCase(clockTimeAltType)) {
                            currentType = 1;
                        } else if (item.monitoringType.equalsIgnoreCase(clockPairType)) {
                            currentType = 3;
                        } else if (item.monitoringType.equalsIgnoreCase(clockingType) || item.monitoringType.equalsIgnoreCase(clockingAltType)) {
                            currentType = 4;
                        }

                        //access the value of jsonarray
                        ArrayList<DashboardRecord> records = new ArrayList<>();
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject jsonObject = result.getJSONObject(i);

                            //initialize record object
                            DashboardRecord record = new DashboardRecord();

                            record.detailTwo = (jsonObject.getString("EmployeeID"));
                            record.detailThree = (jsonObject.getString("UserID"));
                            record.detailOne = (jsonObject.getString("UserName"));

                            if (jsonObject.getString("ClockTime").equalsIgnoreCase("null")) {
                                record.detailFive = ("");
                            } else {
                                record.detailFive = (jsonObject.getString("ClockTime"));
                            }

                            if (jsonObject.getString("LastClockingDate").equalsIgnoreCase("null")) {
                                record.detailFour = ("");
                            } else {
                                record.detailFour = (jsonObject.getString("LastClockingDate"));
                            }

                            record.detailFifteen = (jsonObject.getString("Longitude"));
                            record.detailFourteen = (jsonObject.getString("Latitude"));
                            record.detailTwelve = (jsonObject.getString("ClockType"));
                            record.detailThirteen = (jsonObject.getString("ClockInDesc"));

                            if (jsonObject.getString("ShortHourMin").equalsIgnoreCase("") || jsonObject.getString("ShortHourMin").equalsIgnoreCase("null")) {
                                record.detailFortyOne = stringPrefs.getString("nointime", getResources().getString(R.string.nointime));
                            } else {
                                record.detailFortyOne = (jsonObject.getString("ShortHourMin") + " " + minuteText);
                            }

                            if (jsonObject.getString("Out1").equalsIgnoreCase("null")) {
                                record.detailSeventeen = ("");
                            } else {
                                record.detailSeventeen = jsonObject.getString("Out1");
                            }

                            if (jsonObject.getString("In1").equalsIgnoreCase("null")) {
                                record.detailSixteen = ("");
                            } else {
                                record.detailSixteen = jsonObject.getString("In1");
                            }

                            if (jsonObject.getString("Out2").equalsIgnoreCase("null")) {
                                record.detailNineteen = ("");
                            } else {
                                record.detailNineteen = jsonObject.getString("Out2");
                            }

                            if (jsonObject.getString("In2").equalsIgnoreCase("null")) {
                                record.detailEighteen = ("");
                            } else {
                                record.detailEighteen = jsonObject.getString("In2");
                            }

                            if (jsonObject.getString("Out3").equalsIgnoreCase("null")) {
                                record.detailTwentyOne = ("");
                            } else {
                                record.detailTwentyOne = jsonObject.getString("Out3");
                            }

                            if (jsonObject.getString("In3").equalsIgnoreCase("null")) {
                                record.detailTwenty = ("");
                            } else {
                                record.detailTwenty = jsonObject.getString("In3");
                            }

                            if (jsonObject.getString("Out4").equalsIgnoreCase("null")) {
                                record.detailTwentyThree = ("");
                            } else {
                                record.detailTwentyThree = jsonObject.getString("Out4");
                            }

                            if (jsonObject.getString("In4").equalsIgnoreCase("null")) {
                                record.detailTwentyTwo = ("");
                            } else {
                                record.detailTwentyTwo = jsonObject.getString("In4");
                            }

                            if (jsonObject.getString("Out5").equalsIgnoreCase("null")) {
                                record.detailTwentyFive = ("");
                            } else {
                                record.detailTwentyFive = jsonObject.getString("Out5");
                            }

                            if (jsonObject.getString("In5").equalsIgnoreCase("null")) {
                                record.detailTwentyFour = ("");
                            } else {
                                record.detailTwentyFour = jsonObject.getString("In5");
                            }

                            if (jsonObject.getString("IsOut1Short").equalsIgnoreCase("0")) {
                                record.detailTwentySeven = ("false");
                            } else {
                                record.detailTwentySeven = ("true");
                            }

                            if (jsonObject.getString("IsIn1Short").equalsIgnoreCase("0")) {
                                record.detailNine = ("false");
                            } else {
                                record.detailNine = ("true");
                            }

                            if (jsonObject.getString("IsOut2Short").equalsIgnoreCase("0")) {
                                record.detailTwentyNine = ("false");
                            } else {
                                record.detailTwentyNine = ("true");
                            }

                            if (jsonObject.getString("IsIn2Short").equalsIgnoreCase("0")) {
                                record.detailTwentyEight = ("false");
                            } else {
                                record.detailTwentyEight = ("true");
                            }

                            if (jsonObject.getString("IsOut3Short").equalsIgnoreCase("0")) {
                                record.detailThirtyOne = ("false");
                            } else {
                                record.detailThirtyOne = ("true");
                            }

                            if (jsonObject.getString("IsIn3Short").equalsIgnoreCase("0")) {
                                record.detailThirty = ("false");
                            } else {
                                record.detailThirty = ("true");
                            }

                            if (jsonObject.getString("IsOut4Short").equalsIgnoreCase("0")) {
                                record.detailThirtyThree = ("false");
                            } else {
                                record.detailThirtyThree = ("true");
                            }

                            if (jsonObject.getString("IsIn4Short").equalsIgnoreCase("0")) {
                                record.detailThirtyTwo = ("false");
                            } else {
                                record.detailThirtyTwo = ("true");
                            }

                            if (jsonObject.getString("IsOut5Short").equalsIgnoreCase("0")) {
                                record.detailThirtyFive = ("false");
                            } else {
                                record.detailThirtyFive = ("true");
                            }

                            if (jsonObject.getString("IsIn5Short").equalsIgnoreCase("0")) {
                                record.detailThirtyFour = ("false");
                            } else {
                                record.detailThirtyFour = ("true");
                            }

                            if (jsonObject.getString("Break1").equalsIgnoreCase("null")) {
                                record.detailThirtySix = ("");
                            } else {
                                record.detailThirtySix = jsonObject.getString("Break1");
                            }

                            if (jsonObject.getString("Break2").equalsIgnoreCase("null")) {
                                record.detailThirtySeven = ("");
                            } else {
                                record.detailThirtySeven = jsonObject.getString("Break2");
                            }

                            if (jsonObject.getString("Break3").equalsIgnoreCase("null")) {
                                record.detailThirtyEight = ("");
                            } else {
                                record.detailThirtyEight = jsonObject.getString("Break3");
                            }

                            if (jsonObject.getString("Break4").equalsIgnoreCase("null")) {
                                record.detailThirtyNine = ("");
                            } else {
                                record.detailThirtyNine = jsonObject.getString("Break4");
                            }

                            if (jsonObject.getString("Break5").equalsIgnoreCase("null")) {
                                record.detailForty = ("");
                            } else {
                                record.detailForty = jsonObject.getString("Break5");
                            }

                            switch (currentType) {
                                case 0:
                                    record.footerText = (record.detailTwo);
                                    record.valueText = (record.detailThree);
                                    record.unitText = (record.detailOne);
                                    if (!record.detailFortyOne.equals("null") && !record.detailFortyOne.isEmpty()) {
                                        record.trendText = ("<small><i><font color='red'>(" + record.detailFortyOne + ")</font></i></small>");
                                    } else {
                                        record.trendText = ("");
                                    }
                                    record.chartType = (record.detailTwelve);
                                    record.dataSource = (record.detailThirteen);
                                    record.hasMoreItems = (true);

                                    if (!record.detailFour.isEmpty()) {
                                        String lastAccessDate = record.detailFour;    // last access Date
                                        String currentDate = preferences.getString("currentserverdate", "");
                                        SimpleDateFormat yesdate = new SimpleDateFormat("yyyy-MM-dd");
                                        Calendar cal = Calendar.getInstance();
                                        try {
                                            cal.setTime(yesdate.parse(currentDate));
                                        } catch (ParseException e1) {
                                            String message = e1.getLocalizedMessage();
                                        }
                                        cal.add(Calendar.DATE, -1);
                                        String yesterdayDate = yesdate.format(cal.getTime());

                                        if (lastAccessDate.equalsIgnoreCase(currentDate)) {
                                            record.endDate = (todayLabel);
                                        } else if (lastAccessDate.equalsIgnoreCase(yesterdayDate)) {
                                            record.endDate = (yesterdayLabel);
                                        } else {
                                            record.endDate = (dateHelper.getSlashDate(record.detailFour, "yyyy-MM-dd", true));
                                        }


                                        record.ownerName = (dateHelper.getSlashDate(record.detailFour, "yyyy-MM-dd", false));
                                    } else {
                                        record.ownerName = ("");
                                    }


                                    record.iconName = (record.trendText);
                                    break;
                                case 1:
                                    record.footerText = (record.detailTwo);
                                    record.valueText = (record.detailThree);
                                    record.unitText = (record.detailOne);

                                    if (!record.detailFive.equals("null") && !record.detailFive.isEmpty()) {
                                        if (record.detailFive.length() <= 5) {
                                            String[] separated = dateHelper.formatTime(record.detailFive, "HH:mm", false);
                                            record.detailFive = ("");
                                            record.detailFive = (record.detailFive + separated[0]);
                                            if (!separated[1].isEmpty()) {
                                                record.detailFive = (record.detailFive + " " + separated[1]);
                                            }
                                        }
                                        record.trendText = ("<font color='red'>" + record.detailFive + "</font><br><small><i><font color='red'>(" + record.detailFortyOne + ")</font></i></small>");
                                    } else {
                                        record.trendText = ("<small><i><font color='red'>(" + stringPrefs.getString("nointime", getResources().getString(R.string.nointime)) + ")</font></i></small>");
                                    }
                                    record.chartType = (record.detailTwelve);
                                    record.dataSource = (record.detailThirteen);
                                    record.hasMoreItems = (true);

                                    if (!record.detailFour.isEmpty()) {
                                        String lastAccessDate = record.detailFour;    // last access Date
                                        String currentDate = preferences.getString("currentserverdate", "");
                                        SimpleDateFormat yesdate = new SimpleDateFormat("yyyy-MM-dd");
                                        Calendar cal = Calendar.getInstance();
                                        try {
                                            cal.setTime(yesdate.parse(currentDate));
                                        } catch (ParseException e1) {
                                            String message = e1.getLocalizedMessage();
                                        }
                                        cal.add(Calendar.DATE, -1);
                                        String yesterdayDate = yesdate.format(cal.getTime());

                                        if (lastAccessDate.equalsIgnoreCase(currentDate)) {
                                            record.endDate = (todayLabel);
                                        } else if (lastAccessDate.equalsIgnoreCase(yesterdayDate)) {
                                            record.endDate = (yesterdayLabel);
                                        } else {
                                            record.endDate = (dateHelper.getSlashDate(record.detailFour, "yyyy-MM-dd", true));
                                        }


                                        record.ownerName = (dateHelper.getSlashDate(record.detailFour, "yyyy-MM-dd", false));
                                    } else {
                                        record.ownerName = ("");
                                    }


                                    record.iconName = (record.trendText);
                                    break;
                                case 3:
                                    boolean use24Hr = preferences.getString("time", "").equals("true") ? true : false;

                                    record.footerText = (record.detailTwo);
                                    record.valueText = (record.detailThree);
                                    record.unitText = (record.detailOne);

                                    String data = "";

                                    if (!record.detailSeventeen.equalsIgnoreCase("") || !record.detailSixteen.equalsIgnoreCase("")) {
                                        String time0 = "";
                                        String time1 = "";

                                        if (!record.detailSeventeen.equalsIgnoreCase("")) {
                                            String[] separated = dateHelper.formatTime(record.detailSeventeen, "HH:mm", false);
                                            time0 = separated[0];
                                            if (!separated[1].isEmpty()) {
                                                time0 = time0 + " " + separated[1];
                                            }
                                        } else {
                                            if (use24Hr) {
                                                for (int k = 0; k < 11; k++) {
                                                    time0 += "&nbsp;";
                                                }
                                            } else {
                                                for (int k = 0; k < 18; k++) {
                                                    time0 += "&nbsp;";
                                                }
                                            }
                                        }

                                        if (!record.detailSixteen.equalsIgnoreCase("")) {
                                            String[] separated = dateHelper.formatTime(record.detailSixteen, "HH:mm", false);
                                            time1 = separated[0];
                                            if (!separated[1].isEmpty()) {
                                                time1 = time1 + " " + separated[1];
                                            }
                                        } else {
                                            if (use24Hr) {
                                                for (int k = 0; k < 10; k++) {
                                                    time1 += "&nbsp;";
                                                }
                                            } else {
                                                for (int k = 0; k < 18; k++) {
                                                    time1 += "&nbsp;";
                                                }
                                            }
                                        }

                                        if (record.detailTwentySeven.equalsIgnoreCase("true"))
                                            time0 = "<font color='red'>" + time0 + "</font>";
                                        if (record.detailNine.equalsIgnoreCase("true"))
                                            time1 = "<font color='red'>" + time1 + "</font>";

                                        if (Integer.parseInt(record.detailThirtySix) > 0) {
                                            data = time0 + " - " + time1 + "<br><small><i><font color='red'>(" + record.detailThirtySix + " " + minuteText + ")</font></i></small>";
                                        } else {
                                            data = time0 + " - " + time1;
                                        }
                                    }

                                    if (!record.detailNineteen.equalsIgnoreCase("") || !record.detailEighteen.equalsIgnoreCase("")) {
                                        String time0 = "";
                                        String time1 = "";

                                        if (!data.equalsIgnoreCase("")) {
                                            data += "<br>";
                                        }

                                        if (!record.detailNineteen.equalsIgnoreCase("")) {
                                            String[] separated = dateHelper.formatTime(record.detailNineteen, "HH:mm", false);
                                            time0 = separated[0];
                                            if (!separated[1].isEmpty()) {
                                                time0 = time0 + " " + separated[1];
                                            }
                                        } else {
                                            if (use24Hr) {
                                                for (int k = 0; k < 11; k++) {
                                                    time0 += "&nbsp;";
                                                }
                                            } else {
                                                for (int k = 0; k < 18; k++) {
                                                    time0 += "&nbsp;";
                                                }
                                            }
                                        }

                                        if (!record.detailEighteen.equalsIgnoreCase("")) {
                                            String[] separated = dateHelper.formatTime(record.detailEighteen, "HH:mm", false);
                                            time1 = separated[0];
                                            if (!separated[1].isEmpty()) {
                                                time1 = time1 + " " + separated[1];
                                            }
                                        } else {
                                            if (use24Hr) {
                                                for (int k = 0; k < 10; k++) {
                                                    time1 += "&nbsp;";
                                                }
                                            } else {
                                                for (int k = 0; k < 18; k++) {
                                                    time1 += "&nbsp;";
                                                }
                                            }
                                        }

                                        if (record.detailTwentyNine.equalsIgnoreCase("true"))
                                            time0 = "<font color='red'>" + time0 + "</font>";
                                        if (record.detailTwentyEight.equalsIgnoreCase("true"))
                                            time1 = "<font color='red'>" + time1 + "</font>";

                                        if (Integer.parseInt(record.detailThirtySeven) > 0) {
                                            data = data + time0 + " - " + time1 + "<br><small><i><font color='red'>(" + record.detailThirtySeven + " " + minuteText + ")</font></i></small>";
                                        } else {
                                            data = data + time0 + " - " + time1;
                                        }
                                    }

                                    if (!record.detailTwentyOne.equalsIgnoreCase("") || !record.detailTwenty.equalsIgnoreCase("")) {
                                        String time0 = "";
                                        String time1 = "";

                                        if (!data.equalsIgnoreCase("")) {
                                            data += "<br>";
                                        }

                                        if (!record.detailTwentyOne.equalsIgnoreCase("")) {
                                            String[] separated = dateHelper.formatTime(record.detailTwentyOne, "HH:mm", false);
                                            time0 = separated[0];
                                            if (!separated[1].isEmpty()) {
                                                time0 = time0 + " " + separated[1];
                                            }
                                        } else {
                                            if (use24Hr) {
                                                for (int k = 0; k < 11; k++) {
                                                    time0 += "&nbsp;";
                                                }
                                            } else {
                                                for (int k = 0; k < 18; k++) {
                                                    time0 += "&nbsp;";
                                                }
                                            }
                                        }

                                        if (!record.detailTwenty.equalsIgnoreCase("")) {
                                            String[] separated = dateHelper.formatTime(record.detailTwenty, "HH:mm", false);
                                            time1 = separated[0];
                                            if (!separated[1].isEmpty()) {
                                                time1 = time1 + " " + separated[1];
                                            }
                                        } else {
                                            if (use24Hr) {
                                                for (int k = 0; k < 10; k++) {
                                                    time1 += "&nbsp;";
                                                }
                                            } else {
                                                for (int k = 0; k < 18; k++) {
                                                    time1 += "&nbsp;";
                                                }
                                            }
                                        }

                                        if (record.detailThirtyOne.equalsIgnoreCase("true"))
                                            time0 = "<font color='red'>" + time0 + "</font>";
                                        if (record.detailThirty.equalsIgnoreCase("true"))
                                            time1 = "<font color='red'>" + time1 + "</font>";

                                        if (Integer.parseInt(record.detailThirtyEight) > 0) {
                                            data = data + time0 + " - " + time1 + "<br><small><i><font color='red'>(" + record.detailThirtyEight + " " + minuteText + ")</font></i></small>";
                                        } else {
                                            data = data + time0 + " - " + time1;
                                        }
                                    }

                                    if (!record.detailTwentyThree.equalsIgnoreCase("") || !record.detailTwentyTwo.equalsIgnoreCase("")) {
                                        String time0 = "";
                                        String time1 = "";

                                        if (!data.equalsIgnoreCase("")) {
                                            data += "<br>";
                                        }

                                        if (!record.detailTwentyThree.equalsIgnoreCase("")) {
                                            String[] separated = dateHelper.formatTime(record.detailTwentyThree, "HH:mm", false);
                                            time0 = separated[0];
                                            if (!separated[1].isEmpty()) {
                                                time0 = time0 + " " + separated[1];
                                            }
                                        } else {
                                            if (use24Hr) {
                                                for (int k = 0; k < 11; k++) {
                                                    time0 += "&nbsp;";
                                                }
                                            } else {
                                                for (int k = 0; k < 18; k++) {
                                                    time0 += "&nbsp;";
                                                }
                                            }
                                        }

                                        if (!record.detailTwentyTwo.equalsIgnoreCase("")) {
                                            String[] separated = dateHelper.formatTime(record.detailTwentyTwo, "HH:mm", false);
                                            time1 = separated[0];
                                            if (!separated[1].isEmpty()) {
                                                time1 = time1 + " " + separated[1];
                                            }
                                        } else {
                                            if (use24Hr) {
                                                for (int k = 0; k < 10; k++) {
                                                    time1 += "&nbsp;";
                                                }
                                            } else {
                                                for (int k = 0; k < 18; k++) {
                                                    time1 += "&nbsp;";
                                                }
                                            }
                                        }

                                        if (record.detailThirtyThree.equalsIgnoreCase("true"))
                                            time0 = "<font color='red'>" + time0 + "</font>";
                                        if (record.detailThirtyTwo.equalsIgnoreCase("true"))
                                            time1 = "<font color='red'>" + time1 + "</font>";

                                        if (Integer.parseInt(record.detailThirtyNine) > 0) {
                                            data = data + time0 + " - " + time1 + "<br><small><i><font color='red'>(" + record.detailThirtyNine + " " + minuteText + ")</font></i></small>";
                                        } else {
                                            data = data + time0 + " - " + time1;
                                        }
                                    }

                                    if (!record.detailTwentyFive.equalsIgnoreCase("") || !record.detailTwentyFour.equalsIgnoreCase("")) {
                                        String time0 = "";
                                        String time1 = "";

                                        if (!data.equalsIgnoreCase("")) {
                                            data += "<br>";
                                        }

                                        if (!record.detailTwentyFive.equalsIgnoreCase("")) {
                                            String[] separated = dateHelper.formatTime(record.detailTwentyFive, "HH:mm", false);
                                            time0 = separated[0];
                                            if (!separated[1].isEmpty()) {
                                                time0 = time0 + " " + separated[1];
                                            }
                                        } else {
                                            if (use24Hr) {
                                                for (int k = 0; k < 11; k++) {
                                                    time0 += "&nbsp;";
                                                }
                                            } else {
                                                for (int k = 0; k < 18; k++) {
                                                    time0 += "&nbsp;";
                                                }
                                            }
                                        }

                                        if (!record.detailTwentyFour.equalsIgnoreCase("")) {
                                            String[] separated = dateHelper.formatTime(record.detailTwentyFour, "HH:mm", false);
                                            time1 = separated[0];
                                            if (!separated[1].isEmpty()) {
                                                time1 = time1 + " " + separated[1];
                                            }
                                        } else {
                                            if (use24Hr) {
                                                for (int k = 0; k < 10; k++) {
                                                    time1 += "&nbsp;";
                                                }
                                            } else {
                                                for (int k = 0; k < 18; k++) {
                                                    time1 += "&nbsp;";
                                                }
                                            }
                                        }

                                        if (record.detailThirtyFive.equalsIgnoreCase("true"))
                                            time0 = "<font color='red'>" + time0 + "</font>";
                                        if (record.detailThirtyFour.equalsIgnoreCase("true"))
                                            time1 = "<font color='red'>" + time1 + "</font>";

                                        if (Integer.parseInt(record.detailForty) > 0) {
                                            data = data + time0 + " - " + time1 + "<br><small><i><font color='red'>(" + record.detailForty + " " + minuteText + ")</font></i></small>";
                                        } else {
                                            data = data + time0 + " - " + time1;
                                        }
                                    }

                                    record.trendText = data;
                                    record.chartType = (record.detailTwelve);
                                    record.dataSource = (record.detailThirteen);
                                    record.hasAlert = (true);

                                    if (!record.detailFour.isEmpty()) {
                                        String lastAccessDate = record.detailFour;    // last access Date
                                        String currentDate = preferences.getString("currentserverdate", "");
                                        SimpleDateFormat yesdate = new SimpleDateFormat("yyyy-MM-dd");
                                        Calendar cal = Calendar.getInstance();
                                        try {
                                            cal.setTime(yesdate.parse(currentDate));
                                        } catch (ParseException e1) {
                                            String message = e1.getLocalizedMessage();
                                        }
                                        cal.add(Calendar.DATE, -1);
                                        String yesterdayDate = yesdate.format(cal.getTime());

                                        if (lastAccessDate.equalsIgnoreCase(currentDate)) {
                                            record.endDate = (todayLabel);
                                        } else if (lastAccessDate.equalsIgnoreCase(yesterdayDate)) {
                                            record.endDate = (yesterdayLabel);
                                        } else {
                                            record.endDate = (dateHelper.getSlashDate(record.detailFour, "yyyy-MM-dd", true));
                                        }

                                        record.ownerName = (dateHelper.getSlashDate(record.detailFour, "yyyy-MM-dd", false));
                                    } else {
                                        record.ownerName = ("");
                                    }

                                    record.iconName = (record.trendText);
                                    break;
                                case 4:
                                    record.footerText = (record.detailTwo);
                                    record.valueText = (record.detailThree);
                                    record.unitText = (record.detailOne);

                                    record.chartType = record.detailTwelve;
                                    record.dataSource = (record.detailThirteen);
                                    if (!record.detailFive.equals("null") && !record.detailFive.isEmpty()) {
                                        if (record.detailFive.length() <= 5) {
                                            String[] separated = dateHelper.formatTime(record.detailFive, "HH:mm", false);
                                            record.detailFive = ("");
                                            record.detailFive = (record.detailFive + separated[0]);
                                            if (!separated[1].isEmpty()) {
                                                record.detailFive = (record.detailFive + " " + separated[1]);
                                            }
                                        }
                                        record.trendText = (record.detailFive);
                                    } else {
                                        record.trendText = ("");
                                    }

                                    if (!record.detailFour.equals("null") && !record.detailFour.isEmpty()) {
                                        String lastAccessDate = record.detailFour;    // last access Date
                                        String currentDate = preferences.getString("currentserverdate", "");
                                        SimpleDateFormat yesdate = new SimpleDateFormat("yyyy-MM-dd");
                                        Calendar cal = Calendar.getInstance();
                                        try {
                                            cal.setTime(yesdate.parse(currentDate));
                                        } catch (ParseException e1) {
                                            String message = e1.getLocalizedMessage();
                                        }
                                        cal.add(Calendar.DATE, -1);
                                        String yesterdayDate = yesdate.format(cal.getTime());

                                        if (lastAccessDate.equalsIgnoreCase(currentDate)) {
                                            record.endDate = (todayLabel);
                                        } else if (lastAccessDate.equalsIgnoreCase(yesterdayDate)) {
                                            record.endDate = (yesterdayLabel);
                                        } else {
                                            record.endDate = (dateHelper.getSlashDate(record.detailFour, "yyyy-MM-dd", true));
                                        }


                                        record.ownerName = (dateHelper.getSlashDate(record.detailFour, "yyyy-MM-dd", false));
                                    } else {
                                        record.endDate = ("");
                                        record.ownerName = ("");
                                    }


                                    record.iconName = (record.trendText);
                                    break;
                            }

                            records.add(record);
                        }

                        detailContainer.removeAllViewsInLayout();

                        if (item.isUserRecipient.equalsIgnoreCase("False")) {
                            for (int i = 0; i < records.size(); i++) {
                                DashboardRecord item = records.get(i);
                                addAdminDetailRow(item, currentType);
                            }
                        } else {
                            for (int i = 0; i < records.size(); i++) {
                                DashboardRecord item = records.get(i);
                                addUserDetailRow(item, currentType);
                            }
                        }

                        if (item.isUserRecipient.equalsIgnoreCase("True")) {
                            JSONObject jsonObject = result.getJSONObject(0);
                            String message = "";

                            if (!jsonObject.getString("ReminderMsg").equalsIgnoreCase("") && !jsonObject.getString("ReminderMsg").equalsIgnoreCase("null")) {
                                message += jsonObject.getString("ReminderMsg");
                            }

                            if (!jsonObject.getString("ReminderFrom").equalsIgnoreCase("") && !jsonObject.getString("ReminderFrom").equalsIgnoreCase("null")) {
                                if (!message.isEmpty()) {
                                    message += ("<br><br>");
                                }

                                message += jsonObject.getString("ReminderFrom");
                            }

                            monitoringMessageText.setText(Html.fromHtml(message));
                            monitoringMessageText.setVisibility(View.VISIBLE);
                        } else {
                            monitoringMessageText.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        String message = e.getLocalizedMessage();
                    }

                    markNotificationViewed(currentMessageId);
                }

                @Override
                public void onCancel() {
                    setLoading(false);
                }

                @Override
                public void onError(String error) {
                    onApiResponse(error, "NotificationV2/ClockingMonitoring/GetUserDetailsForClockingMonitoringNotification");
                }
            });

        } catch (JSONException e) {
            String message = e.getLocalizedMessage();
        }
    }
}
