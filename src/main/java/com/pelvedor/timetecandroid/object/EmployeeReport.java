package com.pelvedor.timetecandroid.object;

import java.util.List;

/**
 * Plain data holder. The numeric fields are boxed Double so null can mean "not given", as distinct
 * from 0.0. Unboxing a null into a double throws NullPointerException.
 */
public class EmployeeReport {
    // Identity
    public String employeeName;
    public String employeeCode;
    public String departmentName;
    public String departmentCode;
    public String shiftName;
    public String shiftCode;

    // Clock in/out
    public String clockInTime;
    public String clockInNote;
    public String clockOutTime;
    public String clockOutNote;
    public String breakStart;
    public String breakEnd;

    // Hours
    public Double regularHours;
    /**
     * The text fields hold a separate display form. Nothing here keeps them in step with their
     * numeric counterparts.
     */
    public String regularHoursText;
    public Double overtimeHours;
    public String overtimeText;

    // Lateness / absence
    public Double lateMinutes;
    public String lateText;
    public Double earlyMinutes;
    public String earlyText;
    public Double absentDays;
    public String absentText;
    public Double leaveDays;
    public String leaveText;

    // Additional time
    public Double holidayHours;
    public String holidayText;
    public Double nightHours;
    public String nightText;
    public Double workDays;

    // Extra
    public boolean flagged = false;
    public Double totalHours;
    public List<AttendanceDetail> shiftDetails;
    public Double paidHours;
    public Double restHours;
    public Double travelHours;
    public Double trainingHours;
    public Double sickDays;
    public Double annualLeaveDays;
    public Double weekendHours;

    // Additional punch summary
    public Double punchCount;
    public Double missedPunches;
    public Double adjustedHours;

    // Report summary
    public String reportTitle;
    public Double reportTotal;
    public String reportPeriod;
    public Double reportBalance;

    // Flags with amounts
    public Boolean approved;
    /**
     * Each Boolean flag has its own amount, set independently. These Boolean flags start null, so
     * using one directly in a condition throws until it is set.
     */
    public Double approvedAmount;
    public Boolean locked;
    public Double lockedAmount;
    public Boolean visible;
    public Double visibleAmount;
    public Boolean editable;
    public Double editableAmount;

    public Boolean synced;
    public Double syncedAmount;

    /**
     * The only Boolean field with a non-null default.
     */
    public Boolean enabled = true;
    public Double carryOver;

    // Remarks / notes
    public String remarkOne;
    public Double remarkOneValue;

    public String remarkTwo;
    public Double remarkTwoValue;

    public String remarkThree;
    public Double remarkThreeValue;

    public String remarkFour;
    public Double remarkFourValue;

    public String remarkFive;
    public Double remarkFiveValue;

    public String NoteSix;
    public Double NoteSixValue;

    public String NoteSeven;
    public Double NoteSevenValue;

    public String NoteEight;
    public Double NoteEightValue;

    public String NoteNine;
    public Double NoteNineValue;

    public String NoteTen;
    public Double NoteTenValue;

    public String extraOne; public Double extraOneValue;
    public String extraTwo;public Double extraTwoValue;
    public String extraThree; public Double extraThreeValue;
    public String extraFour; public Double extraFourValue;
    /**
     * From extraFive on, each name pairs with a second string instead of a Double.
     */
    public String extraFive; public String extraFiveText;
    public String extraSix; public String extraSixText;
    public String extraSeven; public String extraSevenText;
    public String extraEight; public String extraEightText;
}
