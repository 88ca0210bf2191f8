package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import app.adapter.NotificationAdapter;
import app.adapter.NotificationListAdapter;
import app.adapter.RecordAdapter;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ApiClient;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.object.AppDatabaseHelper;
import com.pelvedor.timetecandroid.object.DashboardItem;
import com.pelvedor.timetecandroid.object.NotificationItem;
import com.pelvedor.timetecandroid.object.StaffItem;
import java.util.ArrayList;

public class NotificationFragment extends Fragment implements NotificationListAdapter.OnSpanClickListener, RecordAdapter.AttachmentItemListener, RecordAdapter.AttachmentClickListener {
    public static NotificationListAdapter notificationAdapter;

    private String sendTitle, sendBody, sendRecipients;
    private String dateFormat, companyUserId, password, username, category, currentMessageId;
    private String searchText, subjectText, buzzedText, minuteText, loadMoreText, allText, changeRequestText, attachmentText, filterText, clockingRemarkText, allClockingMonitoringText;
    private Context context;
    private SharedPreferences preferences;
    private SharedPreferences stringPrefs;

    private boolean isRtl, hasStoragePermission, showAllNotifications;
    private ClockingRemarkDialog dialog;
    private NotificationAdapter categoryAdapter;
    private ArrayList<String> filterOptions;
    private ListView filterListView;
    private ListView notificationListView;

    private ArrayList<NotificationItem> notifications;
    private ArrayList<StaffItem> attachmentItems;
    private ArrayList<DashboardItem> fullRecordList;
    private AppDatabaseHelper databaseHelper;
    private SQLiteDatabase database;
    private String devicesReconnectedMsg, lateInListMsg, welcomeText, yetToClockInText;
    private String newRequestText, requestExpiredText, reminderText, secondReminderText, requestApprovedText, requestRejectedText, requestWithdrawnText, requestCancelledText;
    private String upcomingScheduleText, listOfApproverText, announcementText, attendanceText, systemUpdateText, happyBirthdayText, birthdayText, anniversaryText;
    private String earlyOutListMsg, extendedBreakListMsg, shortHourListMsg, absentListMsg, absentUserMsg, todayLabel, yesterdayLabel, clockingText, monitoringClockingText, mobileIdText;
    private String notificationText, defaultText, modifiedAttendanceType, newRosterType, rosterAmendmentType, devicesDisconnectedMsg, createdUserProfileMsg, insufficientLicensesMsg, automationUploadMsg, automationDownloadMsg;
    private String titleTimeoutText, msgTimeoutText, geolocationNaMsg, approvalText, memoText, attendanceApprovalText, downloadSyncTerminalDataText, attendanceGenerationText;

    private View footerView;

    private ApiClient apiClient;
    private int[] iconIds;

    private ArrayList<Integer> selectedIds;
    private ArrayList<NotificationItem> filteredRecords;

    private Boolean changeRequestRead;
    private LocalizedDateFormatter dateHelper;

    private String youText;
    private String andText;

    /**
     * Shows the timeout dialog for a failed call and retries the same call on the positive button.
     * The loading state is cleared first, so the dialog never sits over the loading state. Paths
     * are matched case-insensitively, and any other path only clears loading. Each retry reuses
     * the fields stored for that call, so those fields must be set before the original request is
     * made.
     */
    private void onApiResponse(String serverIP, String apiPath) {
        setLoading(false);
        if (apiPath.equalsIgnoreCase("NotificationV2/GetNotificationCount")) {
            dialog.showAlertDialog(titleTimeoutText, msgTimeoutText,
                    new ClockingRemarkDialog.ChoiceListener() {
                        @Override
                        public void onPositive() {
                            dialog.dismiss();
                            loadNotificationCounts();
                        }

                        @Override
                        public void onNegative() {
                            dialog.dismiss();
                        }
                    });

        } else if (apiPath.equalsIgnoreCase("NotificationV2/GetOldNotificationInfo")) {
            dialog.showAlertDialog(titleTimeoutText, msgTimeoutText,
                    new ClockingRemarkDialog.ChoiceListener() {
                        @Override
                        public void onPositive() {
                            dialog.dismiss();
                            loadOldNotifications();
                        }

                        @Override
                        public void onNegative() {
                            dialog.dismiss();
                        }
                    });

        } else if (apiPath.equalsIgnoreCase("NotificationV2/SetNotificationViewDate")) {
            dialog.showAlertDialog(titleTimeoutText, msgTimeoutText,
                    new ClockingRemarkDialog.ChoiceListener() {
                        @Override
                        public void onPositive() {
                            dialog.dismiss();
                            // Reads currentMessageId when the button is pressed, not when the call
                            // failed. If another message is opened in between, the retry marks
                            // that later message instead.
                            markNotificationViewed(currentMessageId);
                        }

                        @Override
                        public void onNegative() {
                            dialog.dismiss();
                        }
                    });

        } else if (apiPath.equalsIgnoreCase("NotificationV2/SendNotificationMessage")) {
            dialog.showAlertDialog(titleTimeoutText, msgTimeoutText,
                    new ClockingRemarkDialog.ChoiceListener() {
                        @Override
                        public void onPositive() {
                            dialog.dismiss();
                            // Resends with the last stored title, body and recipients. These
                            // fields hold only one pending send at a time.
                            sendNotification(sendTitle, sendBody, sendRecipients);
                        }

                        @Override
                        public void onNegative() {
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Requires loadStrings to have run and both list views to be bound. The filter labels,
     * showAllNotifications and isRtl all come from there. Running it again rebuilds every list and
     * the adapters from empty.
     */
    private void setupAdapters() {
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            hasStoragePermission = false;
        } else {
            hasStoragePermission = true;
        }
        notifications = new ArrayList<NotificationItem>();
        filteredRecords = new ArrayList<NotificationItem>();
        filterOptions = new ArrayList<String>();
        attachmentItems = new ArrayList<StaffItem>();
        fullRecordList = new ArrayList<>();

        // Check Show All Notifications
        if (showAllNotifications) {
            filterOptions.add(announcementText);
            filterOptions.add(attendanceText);
            filterOptions.add(systemUpdateText);
            filterOptions.add(changeRequestText);
            filterOptions.add(approvalText);

            // iconIds must line up index by index with filterOptions. Adding or reordering a
            // category in either branch needs the same change in the matching icon array.
            iconIds = new int[5];
            iconIds[0] = R.drawable.icn_announcement;
            iconIds[1] = R.drawable.icn_attendance;
            iconIds[2] = R.drawable.icn_systemupdate;
            iconIds[3] = R.drawable.icn_changerequest;
            iconIds[4] = R.drawable.icn_approval;
        } else {
            filterOptions.add(announcementText);
            filterOptions.add(attendanceText);
            filterOptions.add(changeRequestText);
            filterOptions.add(approvalText);

            iconIds = new int[4];
            iconIds[0] = R.drawable.icn_announcement;
            iconIds[1] = R.drawable.icn_attendance;
            iconIds[2] = R.drawable.icn_changerequest;
            iconIds[3] = R.drawable.icn_approval;
        }

        // Both tables are created on the writable database before loadNotifications runs below.
        databaseHelper = AppDatabaseHelper.getInstance(context);
        database = databaseHelper.getWritableDatabase();
        databaseHelper.createNotificationTable(database);

        databaseHelper = AppDatabaseHelper.getInstance(context);
        database = databaseHelper.getWritableDatabase();
        databaseHelper.createMessageTable(database);

        apiClient = new ApiClient(context, getActivity());

        // Mode 0 is MODE_PRIVATE, the same store loadStrings reads.
        preferences = context.getSharedPreferences("MobileTimeTec", 0);

        // Missing credentials come back as empty strings, never null.
        companyUserId = preferences.getString("companyuserid", "");
        username = preferences.getString("username", "");
        password = preferences.getString("password", "");

        resetAllCounters();

        // A missing "time" key counts as "false". Only a stored "false", in any case, gives the
        // 12-hour pattern; any other value gives 24-hour. For 14:05, "hh:mm aa" shows 02:05 PM and
        // "HH:mm" shows 14:05.
        if (preferences.getString("time", "false").equalsIgnoreCase("false")) {
            dateFormat = "dd/MM/yyyy hh:mm aa";
        } else {
            dateFormat = "dd/MM/yyyy HH:mm";
        }

        loadNotifications();

        categoryAdapter = new NotificationAdapter(context, filterOptions, iconIds, isRtl);
        categoryAdapter.onPositionChanged(-1);

        filterListView.setAdapter(categoryAdapter);

        // Removes the footer from an earlier setup, so repeated calls do not stack one footer
        // under another.
        if (footerView != null) {
            notificationListView.removeFooterView(footerView);
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so it is attached only through addFooterView below.
        footerView = inflater.inflate(R.layout.loadmore_footer, null, false);
        footerView.setClickable(false);

        TextView loadmore = (TextView) footerView.findViewById(R.id.tv_notification_loadmore);
        loadmore.setText(loadMoreText);

        // The footer is added as not selectable and before setAdapter. Older ListView versions
        // reject footers added after an adapter is set.
        notificationListView.addFooterView(footerView, null, false);

        // The static field is replaced on every setup, so it always points at the adapter of the
        // most recent instance to run this method.
        notificationAdapter = new NotificationListAdapter(context, notifications, isRtl, hasStoragePermission);
        notificationAdapter.setClickListener(this);
        notificationListView.setAdapter(notificationAdapter);

        // Runs last, after both lists have adapters. onApiResponse clears this state when a call
        // times out.
        setLoading(true);
    }

    /**
     * Each label is read from the language store, with the bundled resource as the fallback when
     * no key is saved. Must run before setupAdapters, which builds the filter list from these
     * values and the flags set here.
     */
    private void loadStrings() {
        preferences = context.getSharedPreferences("MobileTimeTec", 0);
        // The language store is opened through the application context, not the fragment context.
        stringPrefs = context.getApplicationContext().getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        dialog = new ClockingRemarkDialog(getActivity());
        dateHelper = new LocalizedDateFormatter(getActivity());

        category = stringPrefs.getString("selected", getResources().getString(R.string.selected));
        notificationText = stringPrefs.getString("notification", getResources().getString(R.string.notification));
        // These values are fixed English text and are not taken from the language store.
        defaultText = "Default";
        announcementText = stringPrefs.getString("announcement", getResources().getString(R.string.announcement));
        attendanceText = stringPrefs.getString("attendance", getResources().getString(R.string.title_activity_attendance));
        modifiedAttendanceType = "ModifiedAttendance";
        newRosterType = "NewRoster";
        rosterAmendmentType = "RosterAmendment";
        systemUpdateText = stringPrefs.getString("systemupdate", getResources().getString(R.string.systemupdate));

        devicesDisconnectedMsg = stringPrefs.getString("msg_devicesdisconnected", getResources().getString(R.string.msg_devicesdisconnected));
        devicesReconnectedMsg = stringPrefs.getString("msg_devicesreconnected", getResources().getString(R.string.msg_devicesreconnected));
        createdUserProfileMsg = stringPrefs.getString("msg_createduserprofile", getResources().getString(R.string.msg_createduserprofile));
        insufficientLicensesMsg = stringPrefs.getString("msg_insufficientlicenses", getResources().getString(R.string.msg_insufficientlicenses));
        automationUploadMsg = stringPrefs.getString("msg_automationupload", getResources().getString(R.string.msg_automationupload));
        automationDownloadMsg = stringPrefs.getString("msg_automationdownload", getResources().getString(R.string.msg_automationdownload));
        changeRequestText = stringPrefs.getString("changerequest", getResources().getString(R.string.changerequest));
        approvalText = stringPrefs.getString("approval", getResources().getString(R.string.approval));

        newRequestText = "New Request";
        requestExpiredText = "Request Expired";
        reminderText = "Reminder";
        secondReminderText = "Reminder";
        requestApprovedText = "Request Approved";
        requestRejectedText = "Request Rejected";
        requestWithdrawnText = "Request Withdrawn";
        requestCancelledText = "Request Cancelled";

        buzzedText = "Buzzed";
        clockingRemarkText = "Clocking Remark";
        upcomingScheduleText = stringPrefs.getString("upcomingschedule", getResources().getString(R.string.upcomingschedule));
        listOfApproverText = stringPrefs.getString("listofapprover", getResources().getString(R.string.listofapprover));
        happyBirthdayText = stringPrefs.getString("happybirthday", getResources().getString(R.string.happybirthday));
        birthdayText = stringPrefs.getString("birthday", getResources().getString(R.string.birthday));
        anniversaryText = "Anniversary";
        welcomeText = stringPrefs.getString("welcome", getResources().getString(R.string.welcome));
        yetToClockInText = stringPrefs.getString("yettoclockin", getResources().getString(R.string.yettoclockin));
        lateInListMsg = stringPrefs.getString("msg_lateinlist", getResources().getString(R.string.msg_lateinlist));
        earlyOutListMsg = stringPrefs.getString("msg_earlyoutlist", getResources().getString(R.string.msg_earlyoutlist));
        extendedBreakListMsg = stringPrefs.getString("msg_extendedbreaklist", getResources().getString(R.string.msg_extendedbreaklist));
        shortHourListMsg = stringPrefs.getString("msg_shorthourlist", getResources().getString(R.string.msg_shorthourlist));
        absentListMsg = stringPrefs.getString("msg_absentlist", getResources().getString(R.string.msg_absentlist));
        absentUserMsg = stringPrefs.getString("msg_absentuser", getResources().getString(R.string.msg_absentuser));
        todayLabel = stringPrefs.getString("today", getResources().getString(R.string.today));
        yesterdayLabel = stringPrefs.getString("yesterday", getResources().getString(R.string.yesterday));
        clockingText = stringPrefs.getString("clocking", getResources().getString(R.string.clocking));
        monitoringClockingText = stringPrefs.getString("monitoring_clocking", getResources().getString(R.string.monitoring_clocking));
        memoText = stringPrefs.getString("memo", getResources().getString(R.string.memo));
        mobileIdText = stringPrefs.getString("mobileid", getResources().getString(R.string.mobileid));
        searchText = stringPrefs.getString("search", getResources().getString(R.string.search));
        subjectText = stringPrefs.getString("subject", getResources().getString(R.string.subject));
        stringPrefs.getString("message", getResources().getString(R.string.message));
        minuteText = stringPrefs.getString("minute", getResources().getString(R.string.minute));
        stringPrefs.getString("error", getResources().getString(R.string.error));
        titleTimeoutText = stringPrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
        msgTimeoutText = stringPrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));
        stringPrefs.getString("staff_na_msg", getResources().getString(R.string.staff_na_msg));
        loadMoreText = stringPrefs.getString("loading", getResources().getString(R.string.loading));

        stringPrefs.getString("conn_cantfindhost_error", getResources().getString(R.string.conn_cantfindhost_error));
        stringPrefs.getString("conn_cantconnect_error", getResources().getString(R.string.conn_cantconnect_error));
        stringPrefs.getString("employeeHandbook", getResources().getString(R.string.employeehandbook));
        stringPrefs.getString("msg_file_not_supported", getResources().getString(R.string.msg_file_not_supported));
        attachmentText = stringPrefs.getString("attachment", getResources().getString(R.string.attachment));
        attendanceApprovalText = "attendance approval";

        downloadSyncTerminalDataText = stringPrefs.getString("downloadSyncTerminalData", getResources().getString(R.string.downloadsyncterminaldata));
        attendanceGenerationText = stringPrefs.getString("attendanceGeneration", getResources().getString(R.string.attendanceGeneration));

        youText = stringPrefs.getString("you", getResources().getString(R.string.you));
        andText = stringPrefs.getString("and", getResources().getString(R.string.and));

        allText = stringPrefs.getString("all", getResources().getString(R.string.all));
        filterText = stringPrefs.getString("filter", getResources().getString(R.string.filter));
        geolocationNaMsg = stringPrefs.getString("geolocation_na_msg", context.getResources().getString(R.string.geolocation_na_msg));

        allClockingMonitoringText = "All Clocking Monitoring";


        // Only Arabic and Farsi switch to right-to-left. isRtl is only ever set to true here and
        // never reset, so once true it stays true for this instance.
        String language = preferences.getString("language", "en");
        if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
            isRtl = true;
        }

        // Check is admin account or normal account
        if (preferences.getBoolean("adminaccess", true)) {
            showAllNotifications = true;
        }

        // Cleared every time strings load. apply() writes asynchronously, so a read right after
        // may come from memory before the write reaches disk.
        preferences.edit().putBoolean("isclickedmemo", false).apply();
    }

}
