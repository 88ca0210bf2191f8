package com.pelvedor.timetecandroid.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One staff member as the user lists, pickers and notification screens show them: ids, name,
 * organisation, contact, photo, last clocking, and the list state (selected / checked).
 */
public class StaffItem implements Serializable {
    public String address;
    public String approvalRequestId;
    public String attendanceTime;
    public String attendanceType;
    public String branch;
    public String branchName;
    public String ccReceiver;
    public boolean checked;
    public List<String> clickEvents = new ArrayList<>();
    public String clockInDate;
    public String clockInTime;
    public String clockInType;
    public String clockingDateTime;
    public String clockingDetail;
    public String clockingExtra;
    public String clockingLocation;
    public String clockingMethod;
    public String clockingRemark;
    public String clockingRemarkAddress;
    public String clockingRemarkAttachment;
    public String clockingRemarkCompanyName;
    public String clockingRemarkCustomerName;
    public String clockingRemarkReceiver;
    public String code;
    public String companyId;
    public String companyUserId;
    public String contact;
    public String dateLabel;
    public String dateText;
    public String department;
    public String departmentName;
    public String detail;
    public String detailText;
    public String detailType;
    public String displayDateTime;
    public String displayName;
    public String division;
    public String divisionId;
    public String divisionName;
    public String email;
    public String employeeId;
    public String extra;
    public String firstPart;
    public boolean flagged;
    public String fullName;
    public String gender;
    public String hourFormat;
    public String iconCode;
    public String id;
    public String isAdminForUserDetails;
    public String isBreakDetail;
    public boolean isChecked;
    public boolean isExisting;
    public String isHtmlDetail;
    public boolean isLastClockinShort;
    public String isMyRequest;
    public boolean isSelected;
    public String isUponArrivalForUserDetails;
    public String isUser;
    public String isUserForUserDetails;
    public String isUserTypeForUserDetails;
    public String lastClockinLabel;
    public String lastClockinValue;
    public String latitude;
    public String leaveType;
    public String listEmployeeId;
    public String listUserId;
    public String listUserName;
    public String longitude;
    public boolean marked;
    public boolean excluded;
    public String memoAttachment;
    public String memoAttachmentName;
    public String memoReceiver;
    public String memoSender;
    public String message;
    public String messageCategory;
    public String messageGroup;
    public String messageId;
    public List<String> messageList = new ArrayList<>();
    public String messageType;
    public String messageUserUponArrival;
    public List<ItemClickEvent> messages = new ArrayList<>();
    public String name;
    public String notificationListId;
    public String orgId;
    public String organizationId;
    public String othersEmployeeName;
    public String phone;
    public String photo;
    public String photoId;
    public String photoName;
    public String photoPath;
    public String photoUrl;
    public String preferLanguage;
    public String rawMessage;
    public String recipientUid;
    public String referenceId;
    public String requestType;
    public String requestVerUid;
    public String secondPart;
    public String section;
    public String sectionName;
    public boolean selected;
    public String spanContent;
    public String staffCode;
    public String staffId;
    public String staffName;
    public String subject;
    public String text;
    public String timeFormat;
    public boolean timeWarning;
    public String timeZone;
    public String timezoneAbbreviation;
    public String timezoneName;
    public String title;
    public String type;
    public String typeCode;
    public String typeLabel;
    public String uid;
    public String upcomingScheduleDetails;
    public String url;
    public String userId;
    public String userUid;
    public String userUidList;
    public String username;
    public String utcOffset;
    public String valueText;
    public String viewStatus;
    public void setChecked(boolean value) { this.checked = value; }
    public void setSelected(boolean value) { this.selected = value; }
    public void toggleSelected() { this.selected = !this.selected; }
    public void toggle() { toggleSelected(); }
    public void marked(boolean value) { this.selected = value; }
    public void toggleChecked() { this.checked = !this.checked; }
    public void refresh() { toggleChecked(); }
}
