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

/**
 * The three interfaces let the record and notification adapters send attachment taps and link-span
 * taps back to this activity.
 */
public class DetailsViewActivity extends AppCompatActivity implements RecordAdapter.AttachmentItemListener, NotificationListAdapter.AttachmentClickListener, NotificationListAdapter.OnSpanClickListener {

    /**
     * Holds a piece of text, the LinkSpan applied to it, and the start and end offsets the span
     * covers.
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
    private LinearLayout clockDescLayout;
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
    private ArrayList<String> attachNames;
    private ImageView attachIcon5;
    private String dateFormatPattern;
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
    private ArrayList<SpanInfo> spanEntries;
    private String absentListMessage;
    private TextView contentText;
    private ArrayList<DashboardRecord> dashboardRecords;
    private String earlyOutListMessage;
    private TextView statusText;
    private ServerConnector serverConnector;
    private String extendedBreakListMessage;
    private TextView locationText;
    private Spannable spannable;
    private String checkInTime;
    private TextView remarkText;
    private NotificationListAdapter notificationAdapter;
    private String checkOutTime;
    private TextView senderText;
    private DialogHelper dialogHelper;
    private String breakStartTime;
    private TextView typeText;
    ArrayList<StaffItem> staffList;
    private String breakEndTime;
    private TextView fromDateText;
    private String notificationLabel;
    private String absentDays;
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
    private SharedPreferences prefs;
    private TextView breakStartText;
    private String faceEnrollmentLabel;
    private SharedPreferences userPrefs;
    private TextView breakEndText;
    private String approvalLabel;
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
    private String reportStatus;
    private FileDownloader attachmentViewer;
    private LinearLayout attachItem2;
    private String approverListLabel;
    private String companyId;
    private LinearLayout attachItem3;
    private String faceEnrollmentTimeValue;
    private String username;
    private LinearLayout attachItem4;
    private String createdUserProfileMessage;
    private String md5Password;
    private LinearLayout attachItem5;
    private String clockingRemarkContent;
    private String employeeIdValue;
    private LinearLayout announcementLayout;
    private String clockInStatus;
    private String currentNotificationId;
    private LinearLayout clockingRemarkPage;
    private String clockOutStatus;
    private String hourLabel;
    private LinearLayout lastClockingTitleLayout;
    private String breakOneStartStatus;
    private String reportSubtitle;
    private TextView attachName1;
    private String breakOneEndStatus;
    private String attachPrefix;
    private TextView attachName2;
    private String attendanceStatus;
    private String leaveType;
    private TextView attachName3;
    private String anniversaryType;
    private String defaultType;
    private TextView attachName4;
    private String clockOutLabel;
    private String leaveEndDate;
    private TextView attachName5;
    private String message;
    private ArrayList<NotificationItem> sortedNotificationItems;
    private TextView ccRecipientName;
    private String notifMessage;
    private AppDatabaseHelper dbHelper;
    private TextView ccView;
    private String reportLocation;
    private SQLiteDatabase database;
    private TextView hintText;
    private String reportRemark;
    private LinearLayout messageLayout;
    private ImageView backButton;
    private String departmentName;
    private LinearLayout requestLayout;
    private ImageView clockInTypeIcon;
    private String approvalNote;
    private ImageView clockingRemarkAttachmentIcon;
    private String faceEnrollmentTime;
    /**
     * Set when the activity is constructed, so it always refers to this activity, even before
     * onCreate runs.
     */
    private Context context = this;
    private boolean loaded = false;
    private boolean firstLoad = true;

    /**
     * Opens a StaffContactDialog for the given staff member and starts it. The loading state may
     * be shown until the dialog reports success. staffItem, its iconCode and prefs must all be
     * non-null here, or this throws a NullPointerException.
     */
    private void downloadAttachment(StaffItem staffItem) {
        // Only a leading "&#" is cut off; everything after it passes through unchanged. For
        // example, "&#123" becomes "123". A code without that prefix is used as is.
        String iconCodeStaff = staffItem.iconCode.startsWith("&#") ? staffItem.iconCode.substring(2) : staffItem.iconCode;
        StaffContactDialog staffContactDialog = new StaffContactDialog(this, iconCodeStaff);
        // The spinner is skipped while "isMainActivityActive" is true. A missing key counts as
        // false, so the spinner is shown.
        if (!prefs.getBoolean("isMainActivityActive", false)) {
            setLoading(true);
        }
        // The callback is assigned before start() so it is already in place whenever the dialog
        // reports success.
        staffContactDialog.callback = new StaffContactDialog.SuccessCallback() {
            @Override
            public void onSuccess() {
                // This runs even if the spinner was never shown above, so it must be harmless to
                // call setLoading(false) when loading is already off. The qualified this is needed
                // because a bare this would be the anonymous callback.
                DetailsViewActivity.this.setLoading(false);
            }
        };
        staffContactDialog.start();
    }
}
