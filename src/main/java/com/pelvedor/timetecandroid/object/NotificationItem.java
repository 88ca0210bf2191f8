/*
 * Stores one list row in public String fields, filled from a server reply, plus a list of staff
 * entries; static fields hold navigation state that belongs to no single row. Because the class is
 * Serializable, a row can travel as an Intent extra, but static fields are not part of Java
 * serialization, so that state never travels with a row and is shared by every instance in the
 * process.
 */
package com.pelvedor.timetecandroid.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of the notification, memo and monitoring lists, as the screens fill it from the server
 * reply.
 */
public class NotificationItem implements Serializable {
    // Screen-to-screen state kept while a notification is opened: where to go next and what was picked.
    public static boolean rosterRequested, redirectMyRequest, redirectApproval;
    /**
     * These flags start false and the ints start at 0; nothing in this class clears them, so each
     * keeps the last value any screen set until a screen sets it again.
     */
    public static boolean fromListing, openedFromRemoteAction, openedFromLocalAction, openedRoster;
    public static boolean hideSettingsIcon;
    public static int scheduleYear, scheduleMonth, selectedYear, selectedMonth;
    public static String redirectTarget, redirectExtra;
    public static String selectedRecordId, selectedSubType;

    public String approvalRequestId;
    public String ccReceiver;
    public String clockInType;
    public String clockingDateTime;
    public String clockingRemark;
    public String clockingRemarkAddress;
    public String clockingRemarkAttachment;
    public String clockingRemarkCompanyName;
    public String clockingRemarkCustomerName;
    public String clockingRemarkReceiver;
    public String companyId;
    public String createDateTime;
    public String displayTitle;
    public String displayType;
    public String enrollmentLink;
    public String hourFormat;
    public String isAdminForUserDetails;
    public String isMyRequest;
    public String isUponArrivalForUserDetails;
    public String isUser;
    public String isUserForUserDetails;
    public String isUserTypeForUserDetails;
    public String latitude;
    public String longitude;
    public String memoAttachment;
    public String memoAttachmentName;
    public String memoReceiver;
    public String message;
    public String messageCategory;
    public String messageGroup;
    public String messageId;
    public String messageType;
    public String messageUserUponArrival;
    public String names;
    public String notificationListId;
    public String preferLanguage;
    public String remark;
    public String requestType;
    public String requestVerUid;
    public String senderJson;
    public String senderName;
    /**
     * Starts as an empty list, so a row with no staff loops zero times instead of failing on null;
     * it is serialized with the row, so StaffItem must be Serializable for the row to pass as an
     * extra.
     */
    public List<StaffItem> staffItems = new ArrayList<>();
    public String subject;
    public String timeFormat;
    public String title;
    public String type;
    public String upcomingScheduleDetails;
    public String userUid;
    public String userUidList;
    public String viewed;
}
