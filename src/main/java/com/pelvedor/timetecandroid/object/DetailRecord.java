/*
 * Holds one parsed row of an approval request's detail as public mutable fields, with no behaviour
 * of its own. One class serves the request row, the edit-attendance values and each approver row,
 * and fields not filled stay at their defaults: null for Strings, false for booleans and 0 for
 * ints. Being Serializable, it can be put in an Intent extra or Bundle. No serialVersionUID is
 * declared, so Java derives one from the fields, and adding, removing or retyping a field stops
 * instances serialized before the change from deserializing.
 */
package com.pelvedor.timetecandroid.object;

import java.io.Serializable;

public class DetailRecord implements Serializable {
    // Request row (ApprovalV2 request detail, row 0): JSON key after the field where it differs.
    public String autoNo;
    public String requestType; // TypeOfRequest
    public String requestStatus;
    public String attendanceDate;
    public String shiftName; // AttendanceShiftNo
    public String overtimeType;
    /**
     * An int, so an unset value reads as 0 rather than null.
     */
    public int cancellationInvalid;
    public String approvalType;
    public String approvalDetailType;
    public String approvalQuantity;
    public String reason;
    public String dateFrom; // FromDateOnly
    public String timeFrom; // FromTimeOnly
    public String dateTo; // ToDateOnly
    public String timeTo; // ToTimeOnly
    public String attachment; // FileAttachment

    // Edit-attendance request: original values; <x>Changed = key <X>_c, <x>Highlight = <X>_x, <x>Diff = <X>_s.
    public String workDate; // Date
    public String scheduleNo; // ScheNo
    public String scheduleDesc; // ScheDesc
    public String shiftCode; // Shift_No_Text
    public String dayType;
    public String workCode;
    public String timeIn; // In
    public String timeOut; // Out
    public String in1;
    public String out1;
    public String in2;
    public String out2;
    public String in3;
    public String out3;
    public String in4;
    public String out4;
    public String in5;
    public String out5;
    public String inOt;
    public String outOt;
    public String workHour;
    public String shortHour;
    public String otHour;
    public String diffOtHour;
    public String leaveType;
    public String leaveHour;
    public String remark;
    /**
     * Changed values exist for scheduleNo, dayType, the in/out pairs, the OT pair, the four hour
     * totals, leaveType, leaveHour and remark, but not for workDate, scheduleDesc, shiftCode or
     * workCode.
     */
    public String scheduleNoChanged;
    public String dayTypeChanged;
    public String in1Changed;
    public String out1Changed;
    public String in2Changed;
    public String out2Changed;
    public String in3Changed;
    public String out3Changed;
    public String in4Changed;
    public String out4Changed;
    public String in5Changed;
    public String out5Changed;
    public String inOtChanged;
    public String outOtChanged;
    public String workHourChanged;
    public String shortHourChanged;
    public String otHourChanged;
    public String diffOtHourChanged;
    public String leaveTypeChanged;
    public String leaveHourChanged;
    public String remarkChanged;
    /**
     * timeIn and timeOut come from keys In and Out, so by the pattern above inChanged is In_c,
     * inHighlight In_x and inDiff In_s.
     */
    public String inChanged;
    public String outChanged;
    /**
     * Highlight values cover the in/out times and the OT pair; the Diff values below cover the
     * in/out times without the OT pair.
     */
    public String inHighlight;
    public String outHighlight;
    public String in1Highlight;
    public String out1Highlight;
    public String in2Highlight;
    public String out2Highlight;
    public String in3Highlight;
    public String out3Highlight;
    public String in4Highlight;
    public String out4Highlight;
    public String in5Highlight;
    public String out5Highlight;
    public String inOtHighlight;
    public String outOtHighlight;
    public String inDiff;
    public String outDiff;
    public String in1Diff;
    public String out1Diff;
    public String in2Diff;
    public String out2Diff;
    public String in3Diff;
    public String out3Diff;
    public String in4Diff;
    public String out4Diff;
    public String in5Diff;
    public String out5Diff;
    /**
     * Each breakN title is named to pair with the showBreakN flag of the same number, and otTitle
     * with showOt.
     */
    public String break1Title;
    public String break2Title;
    public String break3Title;
    public String break4Title;
    public String break5Title;
    public String otTitle;
    public boolean showBreak1; // isBreak1
    public boolean showBreak2; // isBreak2
    public boolean showBreak3; // isBreak3
    public boolean showBreak4; // isBreak4
    public boolean showBreak5; // isBreak5
    public boolean showOt; // isOT
    public boolean showDiffOt; // isDiff
    public boolean isJobCost;

    // Approver row (request detail rows with an Approver_AutoNo).
    public String approverAutoNo;
    public String approverUid;
    public String approvingStatus;
    public String approverName; // Name
    public String gender;
    public String roleName; // SystemRole
    public String systemRoleId;
    public String updatedBy;
    public String updatedByName;
    public String description;
    public String comment;
    public String photoUrl;
    public String isDiscloseToApprover;
    public String notifierName;
    public String notificationUid;
    /**
     * Notify and last-update moments are each split into separate date and time strings.
     */
    public String notifyDateOnly;
    public String notifyTimeOnly;
    /**
     * An int, so an unset count reads as 0.
     */
    public int remainingBuzzCount;
    public String lastUpdateDate;
    public String lastUpdateTime;

    /**
     * The detail-lettered fields have no key mapping in this class; most are String, while the
     * Flag fields are boolean and detailSo and detailSw1 are int, so unset ones read as false or 0
     * rather than null.
     */
    public String detailA;
    public String detailA0;
    public String detailB;
    public String detailB0;
    public String detailC;
    public String detailC0;
    public String detailD;
    public String detailD0;
    public String detailE;
    public String detailE0;
    public String detailF;
    public String detailF0;
    public String detailG;
    public String detailG0;
    public String detailH;
    public String detailH0;
    public String detailI;
    public String detailI0;
    public String detailJ;
    public String detailJ0;
    public String detailK;
    public String detailK0;
    public String detailL;
    public String detailL0;
    public String detailM;
    public String detailM0;
    public String detailN;
    public String detailN0;
    public String detailO;
    public String detailO0;
    public String detailP;
    public String detailP0;
    public String detailQ;
    public String detailQ0;
    public String detailR;
    public String detailR0;
    public String detailS;
    public String detailS0;
    public String detailT;
    public String detailT0;
    public String detailU;
    public String detailU0;
    public String detailV;
    public String detailV0;
    /**
     * From detailW to detailZ each value is paired with a boolean Flag instead of a 0-suffixed
     * String.
     */
    public String detailW;
    public boolean detailWFlag;
    public String detailX;
    public boolean detailXFlag;
    public String detailY;
    public boolean detailYFlag;
    public String detailZ;
    public boolean detailZFlag;
    /**
     * detailSa to detailSd each carry a value, a 0-suffixed String and a Flag.
     */
    public String detailSa;
    public String detailSa0;
    public boolean detailSaFlag;
    public String detailSb;
    public String detailSb0;
    public boolean detailSbFlag;
    public String detailSc;
    public String detailSc0;
    public boolean detailScFlag;
    public String detailSd;
    public String detailSd0;
    public boolean detailSdFlag;
    /**
     * detailSe to detailSw add a 1-suffixed companion; detailSo itself and detailSw1 are the int
     * members of this run.
     */
    public String detailSe;
    public String detailSe0;
    public String detailSe1;
    public String detailSf;
    public String detailSf0;
    public String detailSf1;
    public String detailSg;
    public String detailSg0;
    public String detailSg1;
    public String detailSh;
    public String detailSh0;
    public String detailSh1;
    public String detailSi;
    public String detailSi0;
    public String detailSi1;
    public String detailSj;
    public String detailSj0;
    public String detailSj1;
    public String detailSk;
    public String detailSk0;
    public String detailSk1;
    public String detailSl;
    public String detailSl0;
    public String detailSl1;
    public String detailSm;
    public String detailSm0;
    public String detailSm1;
    public String detailSn;
    public String detailSn0;
    public String detailSn1;
    public int detailSo;
    public String detailSo0;
    public String detailSo1;
    public String detailSp;
    public String detailSp0;
    public String detailSp1;
    public String detailSq;
    public String detailSq0;
    public String detailSq1;
    public String detailSr;
    public String detailSr0;
    public String detailSr1;
    public String detailSs;
    public String detailSs0;
    public String detailSs1;
    public String detailSt;
    public String detailSt0;
    public String detailSt1;
    public String detailSu;
    public String detailSu0;
    public String detailSu1;
    public String detailSv;
    public String detailSv0;
    public String detailSv1;
    public String detailSw;
    public String detailSw0;
    public int detailSw1;
    /**
     * detailSx and detailSy have only a 0 companion, and detailSz0 has no base field.
     */
    public String detailSx;
    public String detailSx0;
    public String detailSy;
    public String detailSy0;
    public String detailSz0;
}
