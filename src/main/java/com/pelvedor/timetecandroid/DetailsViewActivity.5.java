package com.pelvedor.timetecandroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.adapter.NotificationListAdapter;
import app.adapter.RecordAdapter;

import com.pelvedor.timetecandroid.general.DialogHelper;
import com.pelvedor.timetecandroid.general.FileDownloader;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.AppDatabaseHelper;
import com.pelvedor.timetecandroid.object.NotificationItem;
import com.wang.avi.AVLoadingIndicatorView;
import java.util.ArrayList;

/**
 * Detail screen with four page containers: notification, memo, clocking remark and monitoring.
 * Notification and memo each have a separate right-to-left layout; the other two use one layout
 * for both directions.
 */
public class DetailsViewActivity extends AppCompatActivity implements NotificationListAdapter.OnSpanClickListener, RecordAdapter.AttachmentItemListener, RecordAdapter.AttachmentClickListener {
    private LinearLayout v_notificationdetail_page, v_memodetail_page, v_clockingremarkdetail_page, v_monitoringdetail_page;
    private TextView tv_detail_header, tv_detail_datetime, tv_detail_sender, tv_message_content, tv_content_title, tv_monitoringdetail_header, tv_monitoringdetail_datetime, tv_monitoring_message, tv_clockingremark, tv_clockingremark_datetime, tv_clockingremarkaddress, tv_clockingremark_sendername, tv_sendername, tv_receipientsname, tv_datetime, tv_recipient, tv_strsender, tv_strrecipient, tv_ccrecipientname, tv_strccrecipient, tv_clockingremark_title, tv_companyname, tv_subject, tv_customername, tv_message, tvmemoattachment1, tvmemoattachment2, tvmemoattachment3, tvmemoattachment4, tvmemoattachment5;

    private LinearLayout ll_detail_header, ll_lastclockingtitle, ll_notification_detail_list,
            ll_viewroster_btn, ll_companyname, ll_customername, ll_ccrecipient, ll_monitoringlistdetails, memo_attachment, memo_attachment1, memo_attachment2,
            memo_attachment3, memo_attachment4, memo_attachment5;

    private ImageView iv_back, iv_clockintype, iv_clockingremarkattachment, btn_save_attachment1, btn_save_attachment2, btn_save_attachment3,
            btn_save_attachment4, btn_save_attachment5, ivmemoattachment1, ivmemoattachment2, ivmemoattachment3, ivmemoattachment4, ivmemoattachment5;

    private FileDownloader downloader;

    private Button btn_viewroster;

    private ListView lv_notification_detail;

    private SharedPreferences prefs, MobileTimetecLanguage;

    private LocalizedDateFormatter myDateFormatter;
    private String dateFormat, companyuserid, username, password;
    private ArrayList<String> attachUrls;

    private ProgressBar clockingremarkattachment_pb;

    /**
     * hasStoragePermission starts true but is always overwritten by initSession.
     */
    private boolean isRightToLeft = false, hasStoragePermission = true;

    private Context context = this;
    private ServerConnector server;

    //Database
    private AppDatabaseHelper currentDB;
    private SQLiteDatabase db;

    //Var
    private DialogHelper progress;
    private AVLoadingIndicatorView avi;
    private String message, hint, messageId, subject, titletimeout, msgtimeout;

    private String GEO_NA_MSG, NOTIFICATION, DefaultString, ANNOUNCEMENT, ATTENDANCE, MODIFIED_ATTENDANCE,
            NEW_ROSTER, ROSTER_AMENDMENT, SYSTEM_UPDATE, msg_devicedisconnected, msg_devicereconnected, msg_createduserprofile,
            msg_insufficientlicense, msg_automationupload, msg_automationdownload,
            CHANGE_REQUEST, APPROVAL, NEW_REQUEST, EXPIRED_REQUEST, PENDING_REQUEST, UPDATE_REQUEST, APPROVED_REQUEST, REJECTED_REQUEST, WITHDRAW_REQUEST, CANCELLED_REQUEST, BUZZED_REQUEST, CLOCKINGREMARK, ENROLLMENTDEVICE, UPCOMING_SCHEDULE, LIST_OF_APPROVER, HAPPY_BIRTHDAY, BIRTHDAY, ANNIVERSARY, WELCOME, YETTOCLOCKIN, msg_lateinlist, msg_earlyoutlist, msg_extendedbreaklist, msg_shorthourlist, msg_absentlist, msg_absentuser,
            TODAY, YESTERDAY, CLOCKING, MONITORING, MEMO, MIN, ATTACHMENT, ATTENDANCEAPPROVAL,
            downloadsyncterminaldata, attendanceGeneration, you, and, CLOCKINGTABLE;

    // Shows the timeout dialog for a failed request and offers to retry it
    private void onApiResponse(String result, String apiName) {
        setLoading(false);
        // Only these two API names are matched (ignoring case). A response from any other API only
        // clears the loading indicator.
        if (apiName.equalsIgnoreCase("NotificationV2/GetOldNotificationInfo")) {
            progress.showTimeoutDialog(titletimeout, msgtimeout, new DialogHelper.DialogListener() {
                @Override
                public void onPositive() {
                    progress.dismiss();
                    loadNotificationDetails();
                }

                @Override
                public void onCancel2() {
                    progress.dismiss();
                    // Cancelling a failed detail load leaves the screen, since there is nothing to
                    // show.
                    onBackPressed();
                }
            });
            // Returning here keeps the response to at most one dialog.
            return;
        }
        if (apiName.equalsIgnoreCase("NotificationV2/SendNotificationMessage")) {
            progress.showTimeoutDialog(titletimeout, msgtimeout, new DialogHelper.DialogListener() {
                @Override
                public void onPositive() {
                    progress.dismiss();
                    // The retry resends using the current hint, message and messageId fields.
                    // Those fields must stay unchanged while the dialog is open, or the retry
                    // sends different data.
                    sendNotification(hint, message, messageId);
                }

                @Override
                public void onCancel2() {
                    // Cancelling a failed send only closes the dialog; the user stays on this
                    // screen.
                    progress.dismiss();
                }
            });
        }
    }

    /**
     * Reads prefs, so prefs must be assigned before this runs. It ends by turning loading on,
     * which assumes a request follows and a response handler turns it off again.
     */
    private void initSession() {
        // Storage permission is checked once here and cached in hasStoragePermission.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            hasStoragePermission = false; // No Permission
        } else {
            hasStoragePermission = true; // Already have permission
        }

        currentDB = new AppDatabaseHelper(context);
        db = currentDB.getWritableDatabase();

        companyuserid = prefs.getString("companyuserid", "");
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");
        myDateFormatter = new LocalizedDateFormatter(this);
        // The "time" preference is stored as a string. A missing key or "false" (any case) gives
        // the 12-hour format; any other value gives 24-hour. For example, 13:05 shows as "01:05
        // PM" with hh:mm aa and as "13:05" with HH:mm.
        if (prefs.getString("time", "false").equalsIgnoreCase("false")) {
            dateFormat = "dd/MM/yyyy hh:mm aa";
        } else {
            dateFormat = "dd/MM/yyyy HH:mm";
        }

        setLoading(true);
    }

    /**
     * Each label uses the text saved in the "MobileTimetec_Language" preferences and falls back to
     * the bundled resource when the key is absent. Mode 0 opens the file private to the app. This
     * must run before bindViews, which reads MobileTimetecLanguage and isRightToLeft.
     */
    private void loadStrings() {
        MobileTimetecLanguage = getSharedPreferences("MobileTimetec_Language", 0);
        GEO_NA_MSG = MobileTimetecLanguage.getString("geolocation_na_msg", context.getResources().getString(R.string.geolocation_na_msg));
        MobileTimetecLanguage.getString("selected", getResources().getString(R.string.selected));
        NOTIFICATION = MobileTimetecLanguage.getString("notification", getResources().getString(R.string.notification));

        // Values assigned as plain literals are not looked up in the language store, so they stay
        // the same in every language.
        DefaultString = "Default";
        ANNOUNCEMENT = MobileTimetecLanguage.getString("announcement", getResources().getString(R.string.announcement));
        ATTENDANCE = MobileTimetecLanguage.getString("attendance", getResources().getString(R.string.title_activity_attendance));
        MODIFIED_ATTENDANCE = "ModifiedAttendance";
        NEW_ROSTER = "NewRoster";
        ROSTER_AMENDMENT = "RosterAmendment";
        SYSTEM_UPDATE = MobileTimetecLanguage.getString("systemupdate", getResources().getString(R.string.systemupdate));

        msg_devicedisconnected = MobileTimetecLanguage.getString("msg_devicesdisconnected", getResources().getString(R.string.msg_devicesdisconnected));
        msg_devicereconnected = MobileTimetecLanguage.getString("msg_devicesreconnected", getResources().getString(R.string.msg_devicesreconnected));
        msg_createduserprofile = MobileTimetecLanguage.getString("msg_createduserprofile", getResources().getString(R.string.msg_createduserprofile));
        msg_insufficientlicense = MobileTimetecLanguage.getString("msg_insufficientlicenses", getResources().getString(R.string.msg_insufficientlicenses));
        msg_automationupload = MobileTimetecLanguage.getString("msg_automationupload", getResources().getString(R.string.msg_automationupload));
        msg_automationdownload = MobileTimetecLanguage.getString("msg_automationdownload", getResources().getString(R.string.msg_automationdownload));

        CHANGE_REQUEST = MobileTimetecLanguage.getString("changerequest", getResources().getString(R.string.changerequest));
        APPROVAL = MobileTimetecLanguage.getString("approval", getResources().getString(R.string.approval));
        NEW_REQUEST = "New Request";
        EXPIRED_REQUEST = "Request Expired";
        // PENDING_REQUEST and UPDATE_REQUEST hold the same text, so no comparison against them can
        // tell the two apart.
        PENDING_REQUEST = "Reminder";
        UPDATE_REQUEST = "Reminder";
        APPROVED_REQUEST = "Request Approved";
        REJECTED_REQUEST = "Request Rejected";
        WITHDRAW_REQUEST = "Request Withdrawn";
        CANCELLED_REQUEST = "Request Cancelled";
        BUZZED_REQUEST = "Buzzed";
        CLOCKINGREMARK = "Clocking Remark";
        ENROLLMENTDEVICE = "Face Enrollment";

        UPCOMING_SCHEDULE = MobileTimetecLanguage.getString("upcomingschedule", getResources().getString(R.string.upcomingschedule));
        LIST_OF_APPROVER = MobileTimetecLanguage.getString("listofapprover", getResources().getString(R.string.listofapprover));
        HAPPY_BIRTHDAY = MobileTimetecLanguage.getString("happybirthday", getResources().getString(R.string.happybirthday));
        BIRTHDAY = MobileTimetecLanguage.getString("birthday", getResources().getString(R.string.birthday));
        ANNIVERSARY = "Anniversary";
        WELCOME = MobileTimetecLanguage.getString("welcome", getResources().getString(R.string.welcome));
        YETTOCLOCKIN = MobileTimetecLanguage.getString("yettoclockin", getResources().getString(R.string.yettoclockin));
        msg_lateinlist = MobileTimetecLanguage.getString("msg_lateinlist", getResources().getString(R.string.msg_lateinlist));
        msg_earlyoutlist = MobileTimetecLanguage.getString("msg_earlyoutlist", getResources().getString(R.string.msg_earlyoutlist));
        msg_extendedbreaklist = MobileTimetecLanguage.getString("msg_extendedbreaklist", getResources().getString(R.string.msg_extendedbreaklist));
        msg_shorthourlist = MobileTimetecLanguage.getString("msg_shorthourlist", getResources().getString(R.string.msg_shorthourlist));
        msg_absentlist = MobileTimetecLanguage.getString("msg_absentlist", getResources().getString(R.string.msg_absentlist));
        msg_absentuser = MobileTimetecLanguage.getString("msg_absentuser", getResources().getString(R.string.msg_absentuser));
        TODAY = MobileTimetecLanguage.getString("today", getResources().getString(R.string.today));
        YESTERDAY = MobileTimetecLanguage.getString("yesterday", getResources().getString(R.string.yesterday));
        CLOCKING = MobileTimetecLanguage.getString("clocking", getResources().getString(R.string.clocking));
        MONITORING = MobileTimetecLanguage.getString("monitoring_clocking", getResources().getString(R.string.monitoring_clocking));
        MEMO = MobileTimetecLanguage.getString("memo", getResources().getString(R.string.memo));
        MIN = MobileTimetecLanguage.getString("minute", getResources().getString(R.string.minute));
        ATTACHMENT = MobileTimetecLanguage.getString("attachment", getResources().getString(R.string.attachment));
        ATTENDANCEAPPROVAL = "attendance approval";
        downloadsyncterminaldata = MobileTimetecLanguage.getString("downloadSyncTerminalData", getResources().getString(R.string.downloadsyncterminaldata));
        attendanceGeneration = MobileTimetecLanguage.getString("attendanceGeneration", getResources().getString(R.string.attendanceGeneration));

        you = MobileTimetecLanguage.getString("you", getResources().getString(R.string.you));
        and = MobileTimetecLanguage.getString("and", getResources().getString(R.string.and));
        MobileTimetecLanguage.getString("all", getResources().getString(R.string.all));
        MobileTimetecLanguage.getString("filter", getResources().getString(R.string.filter));
        subject = MobileTimetecLanguage.getString("subject", getResources().getString(R.string.subject));
        titletimeout = MobileTimetecLanguage.getString("titletimeout", getResources().getString(R.string.titletimeout));
        msgtimeout = MobileTimetecLanguage.getString("msgtimeout", getResources().getString(R.string.msgtimeout));

        CLOCKINGTABLE = "All Clocking Monitoring";

        // The language defaults to "en". Only "ar" and "fa" switch to right-to-left. The flag is
        // only ever set to true here, never cleared.
        String app_lang = prefs.getString("language", "en");
        if (app_lang.equalsIgnoreCase("ar") || app_lang.equalsIgnoreCase("fa"))
            isRightToLeft = true; // Arabic and Persian
    }

    /**
     * Requires the content view to be set and loadStrings to have run, because the container
     * choice depends on isRightToLeft and the roster button text comes from MobileTimetecLanguage.
     */
    private void bindViews() {
        if (isRightToLeft) {
            v_notificationdetail_page = (LinearLayout) findViewById(R.id.v_notificationdetail_page_ar);
        } else {
            v_notificationdetail_page = (LinearLayout) findViewById(R.id.v_notificationdetail_page);
        }

        // Lookups go through the chosen container rather than the activity. Both direction
        // variants use the same child ids, and an activity-wide search would return whichever
        // match it reaches first.
        tv_detail_header = (TextView) v_notificationdetail_page.findViewById(R.id.tv_detail_header);
        tv_detail_datetime = (TextView) v_notificationdetail_page.findViewById(R.id.tv_detail_datetime);
        tv_detail_sender = (TextView) v_notificationdetail_page.findViewById(R.id.tv_detail_sender);
        lv_notification_detail = (ListView) v_notificationdetail_page.findViewById(R.id.lv_notification_detail);
        tv_message_content = (TextView) v_notificationdetail_page.findViewById(R.id.tv_message_content);

        // The loading indicator, header, title and back button are looked up on the whole
        // activity, so they are shared by every page.
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        ll_viewroster_btn = (LinearLayout) v_notificationdetail_page.findViewById(R.id.ll_viewroster_btn);
        btn_viewroster = (Button) v_notificationdetail_page.findViewById(R.id.btn_viewroster);
        btn_viewroster.setText(MobileTimetecLanguage.getString("viewroster", getResources().getString(R.string.viewroster)));

        ll_detail_header = (LinearLayout) findViewById(R.id.ll_detail_header);

        tv_content_title = (TextView) findViewById(R.id.tv_content_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);

        btn_viewroster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before openMainAsRoster so it is already true when that method
                // runs.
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
        v_clockingremarkdetail_page = (LinearLayout) findViewById(R.id.v_clockingremarkdetail_page);

        tv_strccrecipient = (TextView) v_clockingremarkdetail_page.findViewById(R.id.tv_strccrecipient);
        tv_strrecipient = (TextView) v_clockingremarkdetail_page.findViewById(R.id.tv_strrecipient);

        tv_strsender = (TextView) v_clockingremarkdetail_page.findViewById(R.id.tv_strsender);
        tv_clockingremark_title = (TextView) v_clockingremarkdetail_page.findViewById(R.id.tv_clockingremark_title);
        // This uses R.id.tv_sendername, the same id as the memo page's sender field. Scoping the
        // lookup to the clocking remark container keeps the two apart.
        tv_clockingremark_sendername = (TextView) v_clockingremarkdetail_page.findViewById(R.id.tv_sendername);
        tv_ccrecipientname = (TextView) v_clockingremarkdetail_page.findViewById(R.id.tv_ccrecipientname);
        tv_recipient = (TextView) v_clockingremarkdetail_page.findViewById(R.id.tv_recipient);
        ll_ccrecipient = (LinearLayout) v_clockingremarkdetail_page.findViewById(R.id.ll_ccrecipient);

        tv_clockingremark = (TextView) v_clockingremarkdetail_page.findViewById(R.id.tv_clockingremark);
        // Same id as the memo page's tv_datetime; the scoped lookup keeps the two separate.
        tv_clockingremark_datetime = (TextView) v_clockingremarkdetail_page.findViewById(R.id.tv_datetime);
        tv_clockingremarkaddress = (TextView) v_clockingremarkdetail_page.findViewById(R.id.tv_clockingremarkaddress);

        iv_clockingremarkattachment = (ImageView) v_clockingremarkdetail_page.findViewById(R.id.iv_clockingremarkattachment);
        clockingremarkattachment_pb = (ProgressBar) v_clockingremarkdetail_page.findViewById(R.id.clockingremarkattachment_pb);

        iv_clockintype = (ImageView) v_clockingremarkdetail_page.findViewById(R.id.iv_clockintype);

        tv_companyname = (TextView) v_clockingremarkdetail_page.findViewById(R.id.tv_companyname);
        tv_customername = (TextView) v_clockingremarkdetail_page.findViewById(R.id.tv_customername);
        ll_companyname = (LinearLayout) v_clockingremarkdetail_page.findViewById(R.id.ll_companyname);
        ll_customername = (LinearLayout) v_clockingremarkdetail_page.findViewById(R.id.ll_customername);
        //set monitoring data view
        v_monitoringdetail_page = (LinearLayout) findViewById(R.id.v_monitoringdetail_page);

        tv_monitoringdetail_header = (TextView) v_monitoringdetail_page.findViewById(R.id.tv_monitoringdetail_header);
        tv_monitoringdetail_datetime = (TextView) v_monitoringdetail_page.findViewById(R.id.tv_monitoringdetail_datetime);
        tv_monitoring_message = (TextView) v_monitoringdetail_page.findViewById(R.id.tv_monitoring_message);
        ll_lastclockingtitle = (LinearLayout) v_monitoringdetail_page.findViewById(R.id.ll_lastclockingtitle);
        ll_monitoringlistdetails = (LinearLayout) v_monitoringdetail_page.findViewById(R.id.ll_monitoringlistdetails);

        if (isRightToLeft) {
            v_memodetail_page = (LinearLayout) findViewById(R.id.v_memodetail_page_ar);
        } else {
            v_memodetail_page = (LinearLayout) findViewById(R.id.v_memodetail_page);
        }

        btn_save_attachment1 = (ImageView) v_memodetail_page.findViewById(R.id.btn_save_attachment1);
        btn_save_attachment2 = (ImageView) v_memodetail_page.findViewById(R.id.btn_save_attachment2);
        btn_save_attachment3 = (ImageView) v_memodetail_page.findViewById(R.id.btn_save_attachment3);
        btn_save_attachment4 = (ImageView) v_memodetail_page.findViewById(R.id.btn_save_attachment4);
        btn_save_attachment5 = (ImageView) v_memodetail_page.findViewById(R.id.btn_save_attachment5);
        memo_attachment = (LinearLayout) v_memodetail_page.findViewById(R.id.memo_attachment);
        memo_attachment1 = (LinearLayout) v_memodetail_page.findViewById(R.id.memo_attachment1);
        memo_attachment2 = (LinearLayout) v_memodetail_page.findViewById(R.id.memo_attachment2);
        memo_attachment3 = (LinearLayout) v_memodetail_page.findViewById(R.id.memo_attachment3);
        memo_attachment4 = (LinearLayout) v_memodetail_page.findViewById(R.id.memo_attachment4);
        memo_attachment5 = (LinearLayout) v_memodetail_page.findViewById(R.id.memo_attachment5);

        // Tapping anywhere on an attachment row forwards to that row's save button, so the row and
        // the button start the same download.
        memo_attachment1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_save_attachment1.performClick();
            }
        });

        memo_attachment2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_save_attachment2.performClick();
            }
        });

        memo_attachment3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_save_attachment3.performClick();
            }
        });

        memo_attachment4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_save_attachment4.performClick();
            }
        });

        memo_attachment5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_save_attachment5.performClick();
            }
        });

        ivmemoattachment1 = (ImageView) v_memodetail_page.findViewById(R.id.ivmemoattachment1);
        ivmemoattachment2 = (ImageView) v_memodetail_page.findViewById(R.id.ivmemoattachment2);
        ivmemoattachment3 = (ImageView) v_memodetail_page.findViewById(R.id.ivmemoattachment3);
        ivmemoattachment4 = (ImageView) v_memodetail_page.findViewById(R.id.ivmemoattachment4);
        ivmemoattachment5 = (ImageView) v_memodetail_page.findViewById(R.id.ivmemoattachment5);

        // One downloader serves all five memo attachments and saves them under "/Memo/".
        downloader = new FileDownloader(this, false, "/Memo/");
        btn_save_attachment1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Attachment N reads index N-1 of attachUrls. The list is read when the button is
                // clicked, not when it is bound. attachUrls must hold at least N entries by then,
                // and a list assigned later is picked up.
                downloader.startDownload(attachUrls.get(0));
            }
        });

        btn_save_attachment2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Second attachment, index 1; needs at least two URLs.
                downloader.startDownload(attachUrls.get(1));
            }
        });


        btn_save_attachment3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Third attachment, index 2; needs at least three URLs.
                downloader.startDownload(attachUrls.get(2));
            }
        });


        btn_save_attachment4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fourth attachment, index 3; needs at least four URLs.
                downloader.startDownload(attachUrls.get(3));
            }
        });


        btn_save_attachment5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fifth attachment, index 4; needs all five URLs.
                downloader.startDownload(attachUrls.get(4));
            }
        });

        tvmemoattachment1 = (TextView) v_memodetail_page.findViewById(R.id.tvmemoattachment1);
        tvmemoattachment2 = (TextView) v_memodetail_page.findViewById(R.id.tvmemoattachment2);
        tvmemoattachment3 = (TextView) v_memodetail_page.findViewById(R.id.tvmemoattachment3);
        tvmemoattachment4 = (TextView) v_memodetail_page.findViewById(R.id.tvmemoattachment4);
        tvmemoattachment5 = (TextView) v_memodetail_page.findViewById(R.id.tvmemoattachment5);

        tv_sendername = (TextView) v_memodetail_page.findViewById(R.id.tv_sendername);
        tv_receipientsname = (TextView) v_memodetail_page.findViewById(R.id.tv_receipientsname);
        tv_datetime = (TextView) v_memodetail_page.findViewById(R.id.tv_datetime);
        tv_subject = (TextView) v_memodetail_page.findViewById(R.id.tv_subject);
        tv_message = (TextView) v_memodetail_page.findViewById(R.id.tv_message);

        // Looked up in the notification container chosen above, so it matches the current text
        // direction.
        ll_notification_detail_list = (LinearLayout) v_notificationdetail_page.findViewById(R.id.ll_notification_detail_list);
    }
}
