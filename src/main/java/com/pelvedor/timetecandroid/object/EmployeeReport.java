/*
 * Holds one employee's attendance report as public fields. Most come in pairs: a numeric Double
 * with a display String (lateMinutes with lateText), or a Boolean flag with a Double amount.
 * Callers fill it through the setters or by assigning fields directly, and read it back the same
 * way; no method derives, totals or validates anything. Numeric fields are boxed, so an unset
 * value stays null. Every numeric setter takes a primitive double, so the field is non-null right
 * after its setter runs.
 */
package com.pelvedor.timetecandroid.object;

import java.util.List;

/**
 * No constructor is declared, so a new report has every object field null except enabled, which is
 * true; the primitive flagged starts false.
 */
public class EmployeeReport {
    // Identity
    public String employeeName;
    /**
     * employeeCode and departmentCode have no setter. In this group, only employeeName,
     * departmentName, shiftName and shiftCode are set through methods.
     */
    public String employeeCode;
    public String departmentName;
    public String departmentCode;
    public String shiftName;
    public String shiftCode;

    // Clock in/out
    public String clockInTime;
    /**
     * Clock and break times are plain strings stored exactly as given. Nothing here parses them or
     * checks that clock-out follows clock-in.
     */
    public String clockInNote;
    public String clockOutTime;
    public String clockOutNote;
    public String breakStart;
    /**
     * breakEnd has a setter but no getter, while breakStart and clockOutTime have both. Code that
     * reads breakEnd uses the field directly.
     */
    public String breakEnd;

    // Hours
    public Double regularHours;
    /**
     * regularHoursText is set separately from regularHours, so the text and the number can
     * disagree; neither is formatted from the other.
     */
    public String regularHoursText;
    public Double clockOutShort;
    /**
     * overtimeText is a lone display string with no numeric overtime field beside it.
     * clockOutShort is set on its own.
     */
    public String overtimeText;

    // Lateness / absence
    public Double lateMinutes;
    /**
     * A null Double in this group means its setter was never called, whereas setLateMinutes(0)
     * leaves 0.0. Callers must check for null before unboxing.
     */
    public String lateText;
    public Double earlyMinutes;
    public String earlyText;
    public Double absentDays;
    public String absentText;
    public Double leaveDays;
    public String leaveText;
    /**
     * hrAdjustText has no numeric partner, unlike the other text fields in this group.
     */
    public String hrAdjustText;

    // Additional time
    public Double holidayHours;
    public String holidayText;
    public Double nightHours;
    public String nightText;
    /**
     * workDays holds a number only, with no matching text field.
     */
    public Double workDays;

    // Extra
    public boolean flagged = false;
    /**
     * totalHours is stored as given. It is not summed from regularHours, holidayHours, nightHours
     * or any other hour field.
     */
    public Double totalHours;
    public String shiftDetails;
    /**
     * setLeaveList stores the caller's list itself, not a copy, so later changes to that list show
     * through getLeaveList. It is null until set.
     */
    public List<AttendanceDetail> leaveList;
    public Double paidHours;
    /**
     * restHours has no setter and is reached only through the field.
     */
    public Double restHours;
    public Double shiftHours;
    public Double travelHours;
    public Double trainingHours;
    public Double sickDays;
    public Double clockOutOverwrite;
    public Double weekendHours;

    // Additional punch summary
    public Double punchCount;
    /**
     * punchCount and missedPunches are Doubles like the hour fields, so whole counts are held as
     * values such as 3.0.
     */
    public Double missedPunches;
    public Double adjustedHours;

    // Report summary
    public String reportTitle;
    /**
     * reportTitle and reportPeriod have no setters. reportTotal and reportBalance have
     * primitive-double setters and do not depend on each other.
     */
    public Double reportTotal;
    public String reportPeriod;
    public Double reportBalance;

    // Flags with amounts
    public Boolean approved;
    /**
     * Each Boolean flag is set by a separate call from its Double amount. A flag can be true while
     * its amount is still null, or the other way round.
     */
    public Double approvedAmount;
    public Boolean locked;
    public Double lockedAmount;
    public Boolean visible;
    public Double visibleAmount;
    /**
     * editable has no setter, though editableAmount does, so editable stays null unless assigned
     * directly.
     */
    public Boolean editable;
    public Double editableAmount;

    /**
     * getSynced and getApproved return the boxed Boolean. Unboxing either into a boolean before
     * its setter has run throws NullPointerException.
     */
    public Boolean synced;
    public Double syncedAmount;

    /**
     * enabled is the only Boolean given a default, true; setEnabled replaces it.
     */
    public Boolean enabled = true;
    public Double carryOver;

    // Remarks / notes
    public String remarkOne;
    /**
     * Each remark, note and extra label sits beside a value field. The label and the value are set
     * by separate calls, and nothing links them.
     */
    public Double remarkOneValue;

    public String remarkTwo;
    public Double remarkTwoValue;

    public String remarkThree;
    public Double remarkThreeValue;

    /**
     * remarkFour has no setter, while remarkFourValue has one.
     */
    public String remarkFour;
    public Double remarkFourValue;

    public String remarkFive;
    public Double remarkFiveValue;

    public String noteSix;
    public Double noteSixValue;

    public String noteSeven;
    public Double noteSevenValue;

    public String noteEight;
    public Double noteEightValue;

    public String noteNine;
    public Double noteNineValue;

    public String noteTen;
    public Double noteTenValue;

    /**
     * extraOne to extraFour pair a label with a Double value. extraFive to extraEight pair a label
     * with a String text that also has a getter.
     */
    public String extraOne; public Double extraOneValue;
    public String extraTwo;public Double extraTwoValue;
    public String extraThree; public Double extraThreeValue;
    public String extraFour; public Double extraFourValue;
    public String extraFive; public String extraFiveText;
    public String extraSix; public String extraSixText;
    public String extraSeven; public String extraSevenText;
    public String extraEight; public String extraEightText;

    // Accessors used by AttendanceUserFragment
    public void setEmployeeName(String employeeName) { this.employeeName = employeeName; }
    public void setDepartmentName(String departmentName) { this.departmentName = departmentName; }
    public void setShiftName(String shiftName) { this.shiftName = shiftName; }
    public void setShiftCode(String shiftCode) { this.shiftCode = shiftCode; }
    public void setClockInTime(String clockInTime) { this.clockInTime = clockInTime; }
    public void setClockInNote(String clockInNote) { this.clockInNote = clockInNote; }
    public String getClockOutTime() { return clockOutTime; }
    public void setClockOutTime(String clockOutTime) { this.clockOutTime = clockOutTime; }
    public void setClockOutNote(String clockOutNote) { this.clockOutNote = clockOutNote; }
    public String getBreakStart() { return breakStart; }
    public void setBreakStart(String breakStart) { this.breakStart = breakStart; }
    public void setBreakEnd(String breakEnd) { this.breakEnd = breakEnd; }
    /**
     * Autoboxes the primitive argument, so regularHours is non-null after this call.
     */
    public void setRegularHours(double regularHours) { this.regularHours = regularHours; }
    public void setRegularHoursText(String regularHoursText) { this.regularHoursText = regularHoursText; }
    public void setClockOutShort(double clockOutShort) { this.clockOutShort = clockOutShort; }
    public void setOvertimeText(String overtimeText) { this.overtimeText = overtimeText; }
    public void setLateMinutes(double lateMinutes) { this.lateMinutes = lateMinutes; }
    public void setLateText(String lateText) { this.lateText = lateText; }
    public void setEarlyMinutes(double earlyMinutes) { this.earlyMinutes = earlyMinutes; }
    public void setEarlyText(String earlyText) { this.earlyText = earlyText; }
    public void setAbsentDays(double absentDays) { this.absentDays = absentDays; }
    public void setAbsentText(String absentText) { this.absentText = absentText; }
    public void setLeaveDays(double leaveDays) { this.leaveDays = leaveDays; }
    public void setLeaveText(String leaveText) { this.leaveText = leaveText; }
    public void setHrAdjustText(String hrAdjustText) { this.hrAdjustText = hrAdjustText; }
    public void setHolidayHours(double holidayHours) { this.holidayHours = holidayHours; }
    public void setHolidayText(String holidayText) { this.holidayText = holidayText; }
    public void setNightHours(double nightHours) { this.nightHours = nightHours; }
    public void setWorkDays(double workDays) { this.workDays = workDays; }
    public void setTotalHours(double totalHours) { this.totalHours = totalHours; }
    public void setShiftDetails(String shiftDetails) { this.shiftDetails = shiftDetails; }
    /**
     * Returns the stored list reference, which may be null.
     */
    public List<AttendanceDetail> getLeaveList() { return leaveList; }
    public void setLeaveList(List<AttendanceDetail> leaveList) { this.leaveList = leaveList; }
    public void setPaidHours(double paidHours) { this.paidHours = paidHours; }
    public void setShiftHours(double shiftHours) { this.shiftHours = shiftHours; }
    public void setTravelHours(double travelHours) { this.travelHours = travelHours; }
    public void setTrainingHours(double trainingHours) { this.trainingHours = trainingHours; }
    public void setSickDays(double sickDays) { this.sickDays = sickDays; }
    public void setClockOutOverwrite(double clockOutOverwrite) { this.clockOutOverwrite = clockOutOverwrite; }
    public void setWeekendHours(double weekendHours) { this.weekendHours = weekendHours; }
    public void setPunchCount(double punchCount) { this.punchCount = punchCount; }
    public void setMissedPunches(double missedPunches) { this.missedPunches = missedPunches; }
    public void setAdjustedHours(double adjustedHours) { this.adjustedHours = adjustedHours; }
    public void setReportTotal(double reportTotal) { this.reportTotal = reportTotal; }
    public void setReportBalance(double reportBalance) { this.reportBalance = reportBalance; }
    public Boolean getApproved() { return approved; }
    public void setApproved(boolean approved) { this.approved = approved; }
    public void setApprovedAmount(double approvedAmount) { this.approvedAmount = approvedAmount; }
    public void setLocked(boolean locked) { this.locked = locked; }
    public void setLockedAmount(double lockedAmount) { this.lockedAmount = lockedAmount; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public void setVisibleAmount(double visibleAmount) { this.visibleAmount = visibleAmount; }
    public void setEditableAmount(double editableAmount) { this.editableAmount = editableAmount; }
    public Boolean getSynced() { return synced; }
    public void setSynced(boolean synced) { this.synced = synced; }
    public void setSyncedAmount(double syncedAmount) { this.syncedAmount = syncedAmount; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setCarryOver(double carryOver) { this.carryOver = carryOver; }
    public String getRemarkOne() { return remarkOne; }
    public void setRemarkOne(String remarkOne) { this.remarkOne = remarkOne; }
    public void setRemarkOneValue(double remarkOneValue) { this.remarkOneValue = remarkOneValue; }
    public String getRemarkTwo() { return remarkTwo; }
    public void setRemarkTwo(String remarkTwo) { this.remarkTwo = remarkTwo; }
    public void setRemarkTwoValue(double remarkTwoValue) { this.remarkTwoValue = remarkTwoValue; }
    public String getRemarkThree() { return remarkThree; }
    public void setRemarkThree(String remarkThree) { this.remarkThree = remarkThree; }
    public void setRemarkThreeValue(double remarkThreeValue) { this.remarkThreeValue = remarkThreeValue; }
    public void setRemarkFourValue(double remarkFourValue) { this.remarkFourValue = remarkFourValue; }
    public void setRemarkFive(String remarkFive) { this.remarkFive = remarkFive; }
    public void setRemarkFiveValue(double remarkFiveValue) { this.remarkFiveValue = remarkFiveValue; }
    public void setNoteSix(String noteSix) { this.noteSix = noteSix; }
    public void setNoteSixValue(double noteSixValue) { this.noteSixValue = noteSixValue; }
    public void setNoteSeven(String noteSeven) { this.noteSeven = noteSeven; }
    public void setNoteSevenValue(double noteSevenValue) { this.noteSevenValue = noteSevenValue; }
    public void setNoteEight(String noteEight) { this.noteEight = noteEight; }
    public void setNoteEightValue(double noteEightValue) { this.noteEightValue = noteEightValue; }
    public void setNoteNine(String noteNine) { this.noteNine = noteNine; }
    public void setNoteNineValue(double noteNineValue) { this.noteNineValue = noteNineValue; }
    public void setNoteTen(String noteTen) { this.noteTen = noteTen; }
    public void setNoteTenValue(double noteTenValue) { this.noteTenValue = noteTenValue; }
    public void setExtraOne(String extraOne) { this.extraOne = extraOne; }
    public void setExtraOneValue(double extraOneValue) { this.extraOneValue = extraOneValue; }
    public void setExtraTwo(String extraTwo) { this.extraTwo = extraTwo; }
    public void setExtraTwoValue(double extraTwoValue) { this.extraTwoValue = extraTwoValue; }
    public void setExtraThree(String extraThree) { this.extraThree = extraThree; }
    public void setExtraThreeValue(double extraThreeValue) { this.extraThreeValue = extraThreeValue; }
    public void setExtraFour(String extraFour) { this.extraFour = extraFour; }
    public void setExtraFourValue(double extraFourValue) { this.extraFourValue = extraFourValue; }
    public void setExtraFive(String extraFive) { this.extraFive = extraFive; }
    public String getExtraFiveText() { return extraFiveText; }
    public void setExtraFiveText(String extraFiveText) { this.extraFiveText = extraFiveText; }
    public void setExtraSix(String extraSix) { this.extraSix = extraSix; }
    public String getExtraSixText() { return extraSixText; }
    public void setExtraSixText(String extraSixText) { this.extraSixText = extraSixText; }
    public void setExtraSeven(String extraSeven) { this.extraSeven = extraSeven; }
    public String getExtraSevenText() { return extraSevenText; }
    public void setExtraSevenText(String extraSevenText) { this.extraSevenText = extraSevenText; }
    public void setExtraEight(String extraEight) { this.extraEight = extraEight; }
    public String getExtraEightText() { return extraEightText; }
    public void setExtraEightText(String extraEightText) { this.extraEightText = extraEightText; }
}
