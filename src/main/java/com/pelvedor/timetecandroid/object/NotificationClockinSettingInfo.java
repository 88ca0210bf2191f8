package com.pelvedor.timetecandroid.object;

import java.io.Serializable;

/**
 * One clocking monitoring setting from GetNewNotificationClockingMonitoring, passed to the edit
 * screen as the Serializable extra "monitoringinfo". Flags hold "1" or "0".
 */
public class NotificationClockinSettingInfo implements Serializable {
    public String masterId;             // MasterID
    public String lateInAutoNo;         // NotificationLateInSettingID
    public String tardinessAutoNo;      // NotificationTardinessSettingID
    public String auditDataNotAutoNo;   // NotificationAllClockingSettingID
    public String autoClockIn;          // UserReceivePush
    public String description;          // Description
    public String status;               // EnableStatus
    public String repeatMode;           // ValidateByMethod, "0" = single check time
    public String checkTime;            // CheckkAtTime, formatted
    public String repeatInterval;       // IntervalMinute
    public String repeatStartTime;      // CheckFromTime, formatted
    public String repeatEndTime;        // CheckToTime, formatted
    public String allStaff;             // ReceiverAsUponArrival
    public String viewType;             // CheckOnType, "1" users / "3" organizations
    public String selectedUserUid;      // UserList
    public String userListDetails;      // UserListDetails
    public String organizationIds;      // OrganizationList
    public String lateInCheckOnAll;     // LateInIsCheckOnAll
    public String lateInCheckOn;        // LateInIsCheckOn
    public String dateRange;            // EnableCustomizeMessage
    public String startDate;            // CustomizeMessageSendFromDate, slash form
    public String endDate;              // CustomizeMessageSendTillDate, slash form
    public String customMessage;        // CustomizeMessage
    public String hierarchyUserList;    // HierarchyUserList
    public String shortHour;            // Check_ShortHour
    public String lateIn;               // Check_LateIn
    public String extendedBreak;        // Check_ExtendedBreak
    public String earlyOut;             // Check_EarlyOut
    public String absent;               // Check_Absent
    public String tardinessCheckOn;     // TardinessIsCheckOn
    public String tardinessCheckOnAll;  // TardinessIsCheckOnAll
    public String allClocking;          // CheckAllClocking
    public String allClockingStartTime; // AllClockingFromTime, formatted
    public String allClockingEndTime;   // AllClockingToTime, formatted
    public String createdOn;            // CreatedDate, formatted
    public String updatedOn;            // UpdatedDate, formatted
}
