package com.pelvedor.timetecandroid;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvedor.timetecandroid.general.FileDownloader;
import com.pelvedor.timetecandroid.object.StaffItem;
import java.util.ArrayList;

import app.adapter.NotificationListAdapter;
import app.adapter.RecordAdapter;

public class DetailsViewActivity extends AppCompatActivity implements NotificationListAdapter.OnSpanClickListener, RecordAdapter.AttachmentItemListener, RecordAdapter.AttachmentClickListener {
    private String allClockingMonitoringTitle, reminderLabel, reportSubtitle, changeRequestLabel, claimTypeTitle, buzzedLabel, attendanceApprovalType, reminderType, reportRemark, reportStatus, newRequestLabel, absentListMessage,
            reportLocation, clockOutLabel, lateInListMessage, earlyOutListMessage, extendedBreakListMessage, attendanceStatus, clockingRemarkLabel,
            leaveType, clockingLabel, checkInTime, checkOutTime, departmentName, approvalNote, leaveEndDate,
            breakStartTime, breakEndTime, approverName, currentListId, defaultType, currentRecipient, punchTypeFour, currentNotificationId,
            automationUploadMessage, automationDownloadMessage, absentDays, createdUserProfileMessage, clockInLabel;
    private FileDownloader attachmentViewer;
    ArrayList<StaffItem> approverList;

    /**
     * Range of one clickable fragment, start inclusive and end exclusive, with the fragment text.
     */
    class SpanInfo {
        LinkSpan span;
        int start, end;
        CharSequence text;
    }

    /**
     * Appends one span record for spanText with its range taken from fulltext. The list keeps
     * calling order.
     */
    private final void addClickableSpan(ArrayList<SpanInfo> containerList, String fulltext, String spanText, String spanKey) {
        SpanInfo info = new SpanInfo();
        // Only the first occurrence of spanText is marked. spanText must occur in fulltext;
        // otherwise indexOf gives -1 and subSequence throws.
        int start = fulltext.indexOf(spanText, 0);
        // end is exclusive, e.g. "Approve" at index 4 gives the range 4 to 11.
        int end = start + spanText.length();
        info.text = fulltext.subSequence(start, end);
        info.start = start;
        info.end = end;
        info.span = new LinkSpan(info.text.toString(), spanKey);
        containerList.add(info);
    }

    // Picks the label matching the concatenated codes.
    private String resolveDisplayValue(String ctrlCode, String tcmCode, String counterCode) {
        // Codes are joined with no separator, so only the combined string counts: ("2","27","0")
        // gives "2270", and ("1","13","50") and ("11","3","50") both give "11350". A null code is
        // joined as "null" and lands on the default.
        String key = ctrlCode + tcmCode + counterCode;
        String display;
        // Several keys share one label (the leave and claim groups, "250"/"260"), so removing a
        // case sends that key to the default rather than to a neighbour.
        switch (key) {
            case "21290": display = approvalNote; break;
            case "2270": display = checkInTime; break;
            case "2280": display = checkOutTime; break;
            case "2290": display = breakStartTime; break;
            case "3160": display = breakEndTime; break;
            case "3300": display = currentRecipient; break;
            case "3310": display = currentListId; break;
            case "3610": display = absentDays; break;
            case "2760": display = attendanceApprovalType; break;
            case "4140": display = changeRequestLabel; break;
            case "250": display = clockingLabel; break;
            case "260": display = clockingLabel; break;
            case "3600": display = createdUserProfileMessage; break;
            case "240": display = departmentName; break;
            case "112": display = clockInLabel; break;
            case "113": display = clockOutLabel; break;
            case "275": display = earlyOutListMessage; break;
            case "11350": display = reminderType; break;
            case "279": display = absentListMessage; break;
            case "276": display = extendedBreakListMessage; break;
            case "130": display = currentNotificationId; break;
            case "111350": display = leaveType; break;
            case "111340": display = leaveType; break;
            case "111330": display = leaveType; break;
            case "111320": display = leaveType; break;
            case "2740": display = clockingRemarkLabel; break;
            case "2750": display = leaveEndDate; break;
            case "21300": display = allClockingMonitoringTitle; break;
            case "31310": display = approverName; break;
            case "11330": display = reportSubtitle; break;
            case "11340": display = reminderLabel; break;
            case "111360": display = claimTypeTitle; break;
            case "111370": display = claimTypeTitle; break;
            case "111380": display = claimTypeTitle; break;
            case "111390": display = claimTypeTitle; break;
            case "111400": display = claimTypeTitle; break;
            case "111410": display = claimTypeTitle; break;
            case "111420": display = claimTypeTitle; break;
            case "11390": display = buzzedLabel; break;
            case "11360": display = reportStatus; break;
            case "11370": display = reportRemark; break;
            case "11380": display = reportLocation; break;
            case "277": display = punchTypeFour; break;
            case "274": display = lateInListMessage; break;
            case "11320": display = newRequestLabel; break;
            case "3630": display = automationDownloadMessage; break;
            case "3620": display = automationUploadMessage; break;
            case "111": display = attendanceStatus; break;
            // Any unmatched key, including an empty one, shows defaultType.
            default: display = defaultType; break;
        }
        return display;
    }
}
