package com.pelvedor.timetecandroid.fragment;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.wang.avi.AVLoadingIndicatorView;
import java.util.ArrayList;
import listeners.ScrollListener;

/**
 * Fragment for an approval's details; loadLocalizedStrings needs rootView, appPrefs and userPrefs
 * set before it runs.
 */
public class ApprovalDetailFragment extends Fragment
        implements ScrollListener, com.google.android.gms.maps.e_2 {

    private View rootView;
    private AVLoadingIndicatorView loadingIndicator;
    private TextView textView;
    private ArrayList<DashboardRecord> approverRecords2;
    private ArrayList<String> filterNames;
    private ArrayList<DashboardRecord> dashboardRecords;
    private ArrayList<String> filterKeys;
    private boolean batchMode;
    private String requestId;
    private String approvalCode;
    private String accessControl;
    private int maxCommentLength;
    private String invalidLabel, missingLabel, pendingCancelLabel, approvedPendingCancellationText, cancellationLabel;
    private String resubmitLabel, cancelRequestMessage, cancelRequestLabel, cancelRequestLabel2, cancelRequestUserText;
    private String requestFilter, requestSortOrder, alertTitle, departmentId, allText, autoApprovedText;
    private String todayLabel, yesterdayLabel;
    private String amLabel, pmLabel, requestDetailsText, attendanceDetailText, futureText;
    private String editAttnText, travelRequestText;
    private String approvalId;
    private String approveCodeStatus0, outLabel, onlyDiscloseLabel, approvedMessageType0;
    private String approveCodeStatus1, editAttnRejectedText, approveCodeStatus3;
    private String approveCodeStatus4, rejectCodeStatus4;
    private String approvedMessageType3, errorText, leaveLabelAlt, approvalLabel;
    private String cancelUserName, loadingText;
    private String approvedMessageType4;
    private String travelRejectedText;

    private String approvedMessageType1;

    private static boolean arabicLayout;
    private String allTypeText, dateFormatLabel;
    private String approversLabel, newLabel, withdrawLabel, approvedLabel;
    private String expiredLabel, rejectedLabel, inProgressLabel;
    private String allStatusLabel, statusLabel, allTypeLabel, noRequestMsg;
    private SharedPreferences appPrefs;
    private SharedPreferences userPrefs;
    private String commentHint, allApproversLabel, anyApproverLabel;

    /**
     * Loads every display label, preferring text stored in appPrefs and falling back to the
     * bundled resource when the key is absent. getResources() throws IllegalStateException if the
     * fragment is not attached, so call this only while it is attached. Each fallback resource
     * string is fetched even when the preference exists.
     */
    private void loadLocalizedStrings() {
        // rootView must already be inflated, otherwise this dereference throws
        // NullPointerException.
        loadingIndicator = (AVLoadingIndicatorView) this.rootView
                .findViewById(R.id.avi);
        // Preference keys do not always match resource names (for example "writeyourcomment" and
        // writeyourcommenthere, "attendance_detail" and attendancedetail), so renaming one does
        // not rename the other.
        allStatusLabel = appPrefs.getString("selectall",getResources().getString(R.string.selectall));
        noRequestMsg = appPrefs.getString("msg_norequest", getResources()
                .getString(R.string.msg_norequest));
        approvalCode = appPrefs.getString("msg_batchapproval", getResources()
                .getString(R.string.msg_batchapproval));
        approvalId = appPrefs.getString("batchapproval", getResources()
                .getString(R.string.batchapproval));
        allTypeLabel = appPrefs.getString("na", getResources().getString(R.string.na));
        appPrefs.getString("nodata", getResources().getString(R.string.nodata));
        allTypeText = appPrefs.getString("requesttype", getResources().getString(R.string.requesttype));
        statusLabel = appPrefs.getString("status", getResources().getString(R.string.status));
        cancelRequestLabel = appPrefs.getString("overtime", getResources().getString(R.string.overtime));
        appPrefs.getString("ok", getResources().getString(R.string.btn_ok));
        dateFormatLabel = appPrefs.getString("success", getResources().getString(R.string.success));
        requestDetailsText = appPrefs.getString("requestdetails", getResources().getString(R.string.requestdetails));
        attendanceDetailText = appPrefs.getString("attendance_detail", getResources().getString(R.string.attendancedetail));
        futureText = appPrefs.getString("scheduledetail", getResources().getString(R.string.scheduledetail));
        approversLabel = appPrefs.getString("approvers", getResources().getString(R.string.approvers));
        newLabel = appPrefs.getString("new", getResources().getString(R.string.New));
        withdrawLabel = appPrefs.getString("withdrawn", getResources().getString(R.string.withdrawn));
        approvedLabel = appPrefs.getString("approved", getResources().getString(R.string.approved));
        expiredLabel = appPrefs.getString("expired", getResources().getString(R.string.expired));
        requestId = appPrefs.getString("confirmation", getResources().getString(R.string.confirmation));
        inProgressLabel = appPrefs.getString("pending", getResources().getString(R.string.pending));
        rejectedLabel = appPrefs.getString("rejected", getResources().getString(R.string.rejected));
        allApproversLabel = appPrefs.getString("sequential", getResources().getString(R.string.sequential));
        anyApproverLabel = appPrefs.getString("random", getResources().getString(R.string.random));
        commentHint = appPrefs.getString("writeyourcomment", getResources().getString(R.string.writeyourcommenthere));
        approveCodeStatus0 = appPrefs.getString("approveotrequest", getResources().getString(R.string.approveotrequest));
        outLabel = appPrefs.getString("rejectotrequest", getResources().getString(R.string.rejectotrequest));
        onlyDiscloseLabel = appPrefs.getString("discloseonlyapproves", getResources().getString(R.string.discloseonlyapproves));
        approvedMessageType0 = appPrefs.getString("otrequestapproved", getResources().getString(R.string.otrequestapproved));
        missingLabel = appPrefs.getString("otrequestrejected", getResources().getString(R.string.otrequestrejected));
        editAttnText = appPrefs.getString("editattn", getResources().getString(R.string.editattn));
        travelRequestText = appPrefs.getString("travel_request", getResources().getString(R.string.travelrequest));
        approveCodeStatus1 = appPrefs.getString("editattnrequest_confirmapprove", getResources().getString(R.string.editattnrequest_confirmapprove));
        approveCodeStatus3 = appPrefs.getString("editattnrequest_confirmreject", getResources().getString(R.string.editattnrequest_confirmreject));
        approvedMessageType1 = appPrefs.getString("editattnrequest_approved", getResources().getString(R.string.editattnrequest_approved));
        editAttnRejectedText = appPrefs.getString("editattnrequest_rejected", getResources().getString(R.string.editattnrequest_rejected));
        invalidLabel = appPrefs.getString("invalid", getResources().getString(R.string.invalid));
        pendingCancelLabel = appPrefs.getString("txt_pending_cancellation", getResources().getString(R.string.txt_pending_cancellation));
        approvedPendingCancellationText = appPrefs.getString("txt_approved_pending_cancellation", getResources().getString(R.string.txt_approved_pending_cancellation));
        cancellationLabel = appPrefs.getString("txt_cancelled", getResources().getString(R.string.txt_cancelled));
        resubmitLabel = appPrefs.getString("request_cancellation_title", getResources().getString(R.string.request_cancellation_title));
        cancelRequestMessage = appPrefs.getString("msg_cancel_request_user", getResources().getString(R.string.msg_cancel_request_user));
        cancelRequestLabel2 = appPrefs.getString("cancellation_request_title", getResources().getString(R.string.cancellation_request_title));
        cancelRequestUserText = appPrefs.getString("user", getResources().getString(R.string.user));
        requestFilter = appPrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
        requestSortOrder = appPrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));
        alertTitle = appPrefs.getString("alert", getResources().getString(R.string.alert));
        departmentId = appPrefs.getString("msg_nodatafilter", getResources().getString(R.string.msg_nodatafilter));
        allText = appPrefs.getString("all", getResources().getString(R.string.all));
        autoApprovedText = appPrefs.getString("autoapproved", getResources().getString(R.string.autoapproved));
        appPrefs.getString("characters", getResources().getString(R.string.characters));
        // The comment limit is fixed at 250 and is not read from preferences, so every language
        // gets the same limit.
        maxCommentLength = 250;
        // AM/PM fall back to literal English text rather than a resource when no stored value
        // exists.
        amLabel = appPrefs.getString("am", "AM");
        pmLabel = appPrefs.getString("pm", "PM");
        todayLabel = appPrefs.getString("today", getResources().getString(R.string.today));
        yesterdayLabel = appPrefs.getString("yesterday", getResources().getString(R.string.yesterday));
        leaveLabelAlt = appPrefs.getString("ooac", getResources().getString(R.string.ooac));
        approveCodeStatus4 = appPrefs.getString("ooacrequest_confirmapprove", getResources().getString(R.string.ooacrequest_confirmapprove));
        rejectCodeStatus4 = appPrefs.getString("ooacrequest_confirmreject", getResources().getString(R.string.ooacrequest_confirmreject));
        approvedMessageType3 = appPrefs.getString("ooacrequest_approved", getResources().getString(R.string.ooacrequest_approved));
        errorText = appPrefs.getString("ooacrequest_rejected", getResources().getString(R.string.ooacrequest_rejected));
        approvalLabel = appPrefs.getString("travel_confirmapprove", getResources().getString(R.string.travel_confirmapprove));
        cancelUserName = appPrefs.getString("travel_confirmreject", getResources().getString(R.string.travel_confirmreject));
        approvedMessageType4 = appPrefs.getString("travel_approved", getResources().getString(R.string.travel_approved));
        travelRejectedText = appPrefs.getString("travel_rejected", getResources().getString(R.string.travel_rejected));
        loadingText = appPrefs.getString("loading", getResources().getString(R.string.loading));
        // With no stored language, "en" is used and the layout is left-to-right.
        String languageCode = this.userPrefs.getString("language", "en");
        // Arabic and Persian use a right-to-left layout
        if ((languageCode.equalsIgnoreCase("ar")) || (languageCode.equalsIgnoreCase("fa"))) {
            // arabicLayout is static, so every instance of this fragment shares it and the most
            // recent call sets it for all of them.
            arabicLayout = true;
        } else {
            arabicLayout = false;
        }
        // Integer.parseInt throws NumberFormatException if the stored value is not a whole number.
        // A missing key counts as 1, which takes the else branch.
        int isNewStructure = Integer.parseInt(this.userPrefs.getString("IsNewStructure", "1"));
        if (isNewStructure == 0) {
            this.userPrefs.getBoolean("adminaccess", true);
        } else {
            this.userPrefs.getBoolean("issystemrole", false);
        }
        // The filter list is seeded with only the "all" label, so this loop builds exactly one
        // record. approverRecords2 stays index-aligned with filterNames.
        approverRecords2 = new ArrayList<>();
        filterNames = new ArrayList<>();
        filterNames.add(allText);
        for (int i = 0; i < filterNames.size(); i++) {
            DashboardRecord record = new DashboardRecord();
            record.m = filterNames.get(i);
            approverRecords2.add(record);
        }
        // This has the same single-entry seeding as above. dashboardRecords lines up index for
        // index with filterKeys. Both lists are recreated on every call, which drops any earlier
        // entries.
        dashboardRecords = new ArrayList<>();
        filterKeys = new ArrayList<>();
        filterKeys.add(allText);
        for (int i = 0; i < filterKeys.size(); i++) {
            DashboardRecord record = new DashboardRecord();
            record.m = filterKeys.get(i);
            dashboardRecords.add(record);
        }
        // accessControl is assigned only for system-role users, and becomes "" when
        // "uAccessControl" is unset. For other users it keeps its previous value, which is null if
        // it was never assigned.
        if (this.userPrefs.getBoolean("issystemrole", false)) {
            accessControl = this.userPrefs.getString("uAccessControl", "");
        }
    }

}
