/*
 * Holds one roster day as public fields that screens fill and read, directly or through getters,
 * several of which return the same field under a second name (getLeaveType and getLeaveName,
 * hasNote and isNoteAdded). The day and note fields are followed by three shift blocks that repeat
 * one layout under the prefixes first, second and third: times, overtime, five numbered periods
 * and punch flags. Before anything sets them, the Strings are null, the doubles are 0.0 and the
 * Boolean flags are FALSE, except isAfterToday, which stays null. No method changes a field, so
 * the class only carries values between the code that sets them and the code that reads them.
 */
package com.pelvedor.timetecandroid.object;

import java.io.Serializable;

/**
 * One day of the user's roster (RosterFragment, RosterCalendarAdapter). The month list
 * (RosterV2/GetUserRoster) fills the day fields and the note; the day details
 * (RosterV2/GetUserRosterDetails) fill the per-shift fields first*, second* and third* and the
 * off-duty user list. Times and texts stay Strings because the screen tests them for the text
 * "null"; the punch flags are numbers, set when greater than 0 (edited, irregular, clickable).
 */
public class RecordData implements Serializable {
    // Month list
    public String date;
    /**
     * shift1, shift2 and shift3 are the codes the shift blocks return from getFirstShiftCode,
     * getSecondShiftCode and getThirdShiftCode, so each code sits with the month fields while the
     * rest of its shift lives in its block.
     */
    public String shift1;
    public String shift2;
    public String shift3;
    /**
     * holiday, restday and offday are read through getHolidayName, getRestDay and getOffDay, and
     * each stays null until set.
     */
    public String holiday;
    public String leaveType;
    public String restday;
    public String offday;
    /**
     * workTime, shortHour and overtime are returned by getWorkHours, getShortHours and
     * getHoursNote; overtime has no getter under its own name, so a search for getOvertime finds
     * nothing.
     */
    public String workTime;
    public String shortHour;
    public String overtime;
    /**
     * A boxed Boolean with no default, unlike hasNote, offduty and loading. It must be set before
     * isAttendanceHidden is called, because that getter unboxes it and a null would throw
     * NullPointerException.
     */
    public Boolean isAfterToday;
    /**
     * A primitive, so it reads false until set; the method isToday() below shares its name, which
     * Java allows because fields and methods are looked up separately.
     */
    public boolean isToday;
    /** The day has off-duty users; their list arrives with the day details in recordsJson. */
    public Boolean offduty = Boolean.FALSE;
    /**
     * Stored as text rather than parsed objects, so whatever reads the off-duty list parses it
     * itself; null until set.
     */
    public String recordsJson;
    // Note
    public Boolean hasNote = Boolean.FALSE;
    /**
     * noteAutoNo, noteDescription and noteLastUpdate come back through getAutoNo, getNote and
     * getLastUpdate, and each is null until set.
     */
    public String noteAutoNo;
    public String noteDescription;
    public String noteLastUpdate;
    /** A note change is being sent; the calendar shows a spinner on the day. */
    public Boolean loading = Boolean.FALSE;

    /**
     * Every getter below returns its field unchanged and none formats, trims or converts it, so a
     * field holding the text "null" comes back as that text, not as null.
     */
    public String getDate() { return date; }
    public String getLeaveType() { return leaveType; }
    /**
     * getLeaveType and getLeaveName both return leaveType, so the leave type and the leave name
     * can never differ.
     */
    public String getLeaveName() { return leaveType; }
    public String getHolidayName() { return holiday; }
    public String getRestDay() { return restday; }
    public String getOffDay() { return offday; }
    public String getWorkHours() { return workTime; }
    public String getShortHours() { return shortHour; }
    /**
     * getHoursNote returns overtime, not a note field; the day's note text comes from getNote,
     * which returns noteDescription.
     */
    public String getHoursNote() { return overtime; }
    public boolean isToday() { return isToday; }
    /** Days after today have no attendance yet, so only the schedule side is shown. */
    public boolean isAttendanceHidden() { return isAfterToday; }
    /**
     * hasNote() and isNoteAdded() both unbox the hasNote field. Because it starts as Boolean.FALSE
     * they return false until it is set, and either would throw NullPointerException if it were
     * set to null.
     */
    public boolean hasNote() { return hasNote; }
    public boolean isNoteAdded() { return hasNote; }
    public String getNote() { return noteDescription; }
    public String getAutoNo() { return noteAutoNo; }
    public String getLastUpdate() { return noteLastUpdate; }

    // Shift 1 (day details)
    public String getFirstShiftCode() { return shift1; }
    /**
     * The first shift's strings are stored as received. This class never checks that a start comes
     * before its end or that scheduled and clock times match, so any such rule belongs to the code
     * that fills or reads them.
     */
    public String firstShiftStart;
    public String firstShiftEnd;
    /**
     * firstScheduledIn and firstScheduledOut hold the shift's scheduled times, and firstClockIn
     * and firstClockOut its clock times; the six firstClockIn and firstClockOut flags further down
     * belong to this clocked pair.
     */
    public String firstScheduledIn;
    public String firstScheduledOut;
    public String firstClockIn;
    public String firstClockOut;
    public String firstRemark;
    /**
     * The overtime group keeps status, start, end, hours and approved hours all as text, so any
     * arithmetic on hours needs parsing first, and a missing value may be null or the text "null".
     */
    public String firstOtStatus;
    public String firstOtStart;
    public String firstOtEnd;
    public String firstOtHours;
    public String firstApprovedOtHours;
    /**
     * Periods are numbered 1 to 5, and each number ties together seven strings (enabled, name,
     * start, end, duration, clock-in, clock-out) and six flags; period 2, for example, is
     * firstPeriodEnabled2 through firstPeriodClockOut2 plus firstPeriodInEdited2 to
     * firstPeriodOutClickable2.
     */
    public String firstPeriodEnabled1;
    public String firstPeriodEnabled2;
    /**
     * Each enabled value is a String, not a boolean, so a reader compares text instead of testing
     * a flag.
     */
    public String firstPeriodEnabled3;
    public String firstPeriodEnabled4;
    public String firstPeriodEnabled5;
    public String firstPeriodName1;
    public String firstPeriodName2;
    public String firstPeriodName3;
    public String firstPeriodName4;
    public String firstPeriodName5;
    /**
     * Start, end and duration are separate strings, and duration is not derived from start and end
     * here, so the three can disagree if they are filled that way.
     */
    public String firstPeriodStart1;
    public String firstPeriodStart2;
    public String firstPeriodStart3;
    public String firstPeriodStart4;
    public String firstPeriodStart5;
    public String firstPeriodEnd1;
    public String firstPeriodEnd2;
    public String firstPeriodEnd3;
    public String firstPeriodEnd4;
    public String firstPeriodEnd5;
    public String firstPeriodDuration1;
    public String firstPeriodDuration2;
    public String firstPeriodDuration3;
    public String firstPeriodDuration4;
    public String firstPeriodDuration5;
    /**
     * firstPeriodClockIn1 to 5 and firstPeriodClockOut1 to 5 are the clock times of each period,
     * matched by number with the In and Out flags below.
     */
    public String firstPeriodClockIn1;
    public String firstPeriodClockIn2;
    public String firstPeriodClockIn3;
    public String firstPeriodClockIn4;
    public String firstPeriodClockIn5;
    public String firstPeriodClockOut1;
    public String firstPeriodClockOut2;
    public String firstPeriodClockOut3;
    public String firstPeriodClockOut4;
    public String firstPeriodClockOut5;
    /**
     * The punch flags are doubles that start at 0.0 and are compared against 0, so 1.0 and 2.0
     * both count as set, while 0.0 or any negative value counts as not set. No getter exists for
     * any of them, so readers use the fields directly.
     */
    public double firstClockInEdited;
    public double firstClockInIrregular;
    public double firstClockInClickable;
    public double firstClockOutEdited;
    public double firstClockOutIrregular;
    public double firstClockOutClickable;
    /**
     * The period flags run In, then Out, each as Edited, Irregular and Clickable over periods 1 to
     * 5, which gives 30 fields for this shift on top of the 6 clock-in and clock-out flags.
     */
    public double firstPeriodInEdited1;
    public double firstPeriodInEdited2;
    public double firstPeriodInEdited3;
    public double firstPeriodInEdited4;
    public double firstPeriodInEdited5;
    public double firstPeriodInIrregular1;
    public double firstPeriodInIrregular2;
    public double firstPeriodInIrregular3;
    public double firstPeriodInIrregular4;
    public double firstPeriodInIrregular5;
    public double firstPeriodInClickable1;
    public double firstPeriodInClickable2;
    public double firstPeriodInClickable3;
    public double firstPeriodInClickable4;
    public double firstPeriodInClickable5;
    public double firstPeriodOutEdited1;
    public double firstPeriodOutEdited2;
    public double firstPeriodOutEdited3;
    public double firstPeriodOutEdited4;
    public double firstPeriodOutEdited5;
    public double firstPeriodOutIrregular1;
    public double firstPeriodOutIrregular2;
    public double firstPeriodOutIrregular3;
    public double firstPeriodOutIrregular4;
    public double firstPeriodOutIrregular5;
    public double firstPeriodOutClickable1;
    public double firstPeriodOutClickable2;
    public double firstPeriodOutClickable3;
    public double firstPeriodOutClickable4;
    public double firstPeriodOutClickable5;
    /**
     * The shift's getters follow the fields in the same order, one for each of the block's 47
     * String fields and none for its 36 doubles.
     */
    public String getFirstShiftStart() { return firstShiftStart; }
    public String getFirstShiftEnd() { return firstShiftEnd; }
    public String getFirstScheduledIn() { return firstScheduledIn; }
    public String getFirstScheduledOut() { return firstScheduledOut; }
    public String getFirstClockIn() { return firstClockIn; }
    public String getFirstClockOut() { return firstClockOut; }
    public String getFirstRemark() { return firstRemark; }
    public String getFirstOtStatus() { return firstOtStatus; }
    public String getFirstOtStart() { return firstOtStart; }
    public String getFirstOtEnd() { return firstOtEnd; }
    public String getFirstOtHours() { return firstOtHours; }
    public String getFirstApprovedOtHours() { return firstApprovedOtHours; }
    /**
     * Like the fields, getFirstPeriodEnabled1 to 5 return the stored text unchanged, so the caller
     * decides what counts as enabled.
     */
    public String getFirstPeriodEnabled1() { return firstPeriodEnabled1; }
    public String getFirstPeriodEnabled2() { return firstPeriodEnabled2; }
    public String getFirstPeriodEnabled3() { return firstPeriodEnabled3; }
    public String getFirstPeriodEnabled4() { return firstPeriodEnabled4; }
    public String getFirstPeriodEnabled5() { return firstPeriodEnabled5; }
    public String getFirstPeriodName1() { return firstPeriodName1; }
    public String getFirstPeriodName2() { return firstPeriodName2; }
    public String getFirstPeriodName3() { return firstPeriodName3; }
    public String getFirstPeriodName4() { return firstPeriodName4; }
    public String getFirstPeriodName5() { return firstPeriodName5; }
    public String getFirstPeriodStart1() { return firstPeriodStart1; }
    public String getFirstPeriodStart2() { return firstPeriodStart2; }
    public String getFirstPeriodStart3() { return firstPeriodStart3; }
    public String getFirstPeriodStart4() { return firstPeriodStart4; }
    public String getFirstPeriodStart5() { return firstPeriodStart5; }
    public String getFirstPeriodEnd1() { return firstPeriodEnd1; }
    public String getFirstPeriodEnd2() { return firstPeriodEnd2; }
    public String getFirstPeriodEnd3() { return firstPeriodEnd3; }
    public String getFirstPeriodEnd4() { return firstPeriodEnd4; }
    public String getFirstPeriodEnd5() { return firstPeriodEnd5; }
    /**
     * The duration getters return the stored text, not a value computed from the matching start
     * and end.
     */
    public String getFirstPeriodDuration1() { return firstPeriodDuration1; }
    public String getFirstPeriodDuration2() { return firstPeriodDuration2; }
    public String getFirstPeriodDuration3() { return firstPeriodDuration3; }
    public String getFirstPeriodDuration4() { return firstPeriodDuration4; }
    public String getFirstPeriodDuration5() { return firstPeriodDuration5; }
    public String getFirstPeriodClockIn1() { return firstPeriodClockIn1; }
    public String getFirstPeriodClockIn2() { return firstPeriodClockIn2; }
    public String getFirstPeriodClockIn3() { return firstPeriodClockIn3; }
    public String getFirstPeriodClockIn4() { return firstPeriodClockIn4; }
    public String getFirstPeriodClockIn5() { return firstPeriodClockIn5; }
    public String getFirstPeriodClockOut1() { return firstPeriodClockOut1; }
    public String getFirstPeriodClockOut2() { return firstPeriodClockOut2; }
    public String getFirstPeriodClockOut3() { return firstPeriodClockOut3; }
    public String getFirstPeriodClockOut4() { return firstPeriodClockOut4; }
    public String getFirstPeriodClockOut5() { return firstPeriodClockOut5; }

    // Shift 2 (day details)
    public String getSecondShiftCode() { return shift2; }
    /**
     * The second shift repeats the first block name for name with the prefix second, so a change
     * to one block's layout needs the same change in all three to keep the screens reading them
     * alike.
     */
    public String secondShiftStart;
    public String secondShiftEnd;
    public String secondScheduledIn;
    public String secondScheduledOut;
    public String secondClockIn;
    public String secondClockOut;
    public String secondRemark;
    /**
     * As in the first shift, these overtime values are strings, so a reader parses hours before
     * doing any arithmetic on them.
     */
    public String secondOtStatus;
    public String secondOtStart;
    public String secondOtEnd;
    public String secondOtHours;
    public String secondApprovedOtHours;
    /**
     * Periods 1 to 5 of the second shift group as in the first: for a given number N,
     * secondPeriodEnabledN through secondPeriodClockOutN and the six flags ending in N belong
     * together.
     */
    public String secondPeriodEnabled1;
    public String secondPeriodEnabled2;
    public String secondPeriodEnabled3;
    public String secondPeriodEnabled4;
    public String secondPeriodEnabled5;
    public String secondPeriodName1;
    public String secondPeriodName2;
    public String secondPeriodName3;
    public String secondPeriodName4;
    public String secondPeriodName5;
    public String secondPeriodStart1;
    public String secondPeriodStart2;
    public String secondPeriodStart3;
    public String secondPeriodStart4;
    public String secondPeriodStart5;
    public String secondPeriodEnd1;
    public String secondPeriodEnd2;
    public String secondPeriodEnd3;
    public String secondPeriodEnd4;
    public String secondPeriodEnd5;
    public String secondPeriodDuration1;
    public String secondPeriodDuration2;
    public String secondPeriodDuration3;
    public String secondPeriodDuration4;
    public String secondPeriodDuration5;
    public String secondPeriodClockIn1;
    public String secondPeriodClockIn2;
    public String secondPeriodClockIn3;
    public String secondPeriodClockIn4;
    public String secondPeriodClockIn5;
    public String secondPeriodClockOut1;
    public String secondPeriodClockOut2;
    public String secondPeriodClockOut3;
    public String secondPeriodClockOut4;
    public String secondPeriodClockOut5;
    /**
     * The same flag rule as the first shift applies: 0.0 until set, and set only above 0; for
     * example, a secondClockOutIrregular of 1.0 counts as set.
     */
    public double secondClockInEdited;
    public double secondClockInIrregular;
    public double secondClockInClickable;
    public double secondClockOutEdited;
    public double secondClockOutIrregular;
    public double secondClockOutClickable;
    /**
     * Another 30 period flags, In before Out, with Edited, Irregular and Clickable for each of
     * periods 1 to 5.
     */
    public double secondPeriodInEdited1;
    public double secondPeriodInEdited2;
    public double secondPeriodInEdited3;
    public double secondPeriodInEdited4;
    public double secondPeriodInEdited5;
    public double secondPeriodInIrregular1;
    public double secondPeriodInIrregular2;
    public double secondPeriodInIrregular3;
    public double secondPeriodInIrregular4;
    public double secondPeriodInIrregular5;
    public double secondPeriodInClickable1;
    public double secondPeriodInClickable2;
    public double secondPeriodInClickable3;
    public double secondPeriodInClickable4;
    public double secondPeriodInClickable5;
    public double secondPeriodOutEdited1;
    public double secondPeriodOutEdited2;
    public double secondPeriodOutEdited3;
    public double secondPeriodOutEdited4;
    public double secondPeriodOutEdited5;
    public double secondPeriodOutIrregular1;
    public double secondPeriodOutIrregular2;
    public double secondPeriodOutIrregular3;
    public double secondPeriodOutIrregular4;
    public double secondPeriodOutIrregular5;
    public double secondPeriodOutClickable1;
    public double secondPeriodOutClickable2;
    public double secondPeriodOutClickable3;
    public double secondPeriodOutClickable4;
    public double secondPeriodOutClickable5;
    /**
     * Getters for the second shift's 47 strings, in field order; as before, the doubles have none.
     */
    public String getSecondShiftStart() { return secondShiftStart; }
    public String getSecondShiftEnd() { return secondShiftEnd; }
    public String getSecondScheduledIn() { return secondScheduledIn; }
    public String getSecondScheduledOut() { return secondScheduledOut; }
    public String getSecondClockIn() { return secondClockIn; }
    public String getSecondClockOut() { return secondClockOut; }
    public String getSecondRemark() { return secondRemark; }
    public String getSecondOtStatus() { return secondOtStatus; }
    public String getSecondOtStart() { return secondOtStart; }
    public String getSecondOtEnd() { return secondOtEnd; }
    public String getSecondOtHours() { return secondOtHours; }
    public String getSecondApprovedOtHours() { return secondApprovedOtHours; }
    public String getSecondPeriodEnabled1() { return secondPeriodEnabled1; }
    public String getSecondPeriodEnabled2() { return secondPeriodEnabled2; }
    public String getSecondPeriodEnabled3() { return secondPeriodEnabled3; }
    public String getSecondPeriodEnabled4() { return secondPeriodEnabled4; }
    public String getSecondPeriodEnabled5() { return secondPeriodEnabled5; }
    public String getSecondPeriodName1() { return secondPeriodName1; }
    public String getSecondPeriodName2() { return secondPeriodName2; }
    public String getSecondPeriodName3() { return secondPeriodName3; }
    public String getSecondPeriodName4() { return secondPeriodName4; }
    public String getSecondPeriodName5() { return secondPeriodName5; }
    /**
     * These start and end getters, like the duration getters below, return the stored text with no
     * parsing or checking.
     */
    public String getSecondPeriodStart1() { return secondPeriodStart1; }
    public String getSecondPeriodStart2() { return secondPeriodStart2; }
    public String getSecondPeriodStart3() { return secondPeriodStart3; }
    public String getSecondPeriodStart4() { return secondPeriodStart4; }
    public String getSecondPeriodStart5() { return secondPeriodStart5; }
    public String getSecondPeriodEnd1() { return secondPeriodEnd1; }
    public String getSecondPeriodEnd2() { return secondPeriodEnd2; }
    public String getSecondPeriodEnd3() { return secondPeriodEnd3; }
    public String getSecondPeriodEnd4() { return secondPeriodEnd4; }
    public String getSecondPeriodEnd5() { return secondPeriodEnd5; }
    public String getSecondPeriodDuration1() { return secondPeriodDuration1; }
    public String getSecondPeriodDuration2() { return secondPeriodDuration2; }
    public String getSecondPeriodDuration3() { return secondPeriodDuration3; }
    public String getSecondPeriodDuration4() { return secondPeriodDuration4; }
    public String getSecondPeriodDuration5() { return secondPeriodDuration5; }
    public String getSecondPeriodClockIn1() { return secondPeriodClockIn1; }
    public String getSecondPeriodClockIn2() { return secondPeriodClockIn2; }
    public String getSecondPeriodClockIn3() { return secondPeriodClockIn3; }
    public String getSecondPeriodClockIn4() { return secondPeriodClockIn4; }
    public String getSecondPeriodClockIn5() { return secondPeriodClockIn5; }
    public String getSecondPeriodClockOut1() { return secondPeriodClockOut1; }
    public String getSecondPeriodClockOut2() { return secondPeriodClockOut2; }
    public String getSecondPeriodClockOut3() { return secondPeriodClockOut3; }
    public String getSecondPeriodClockOut4() { return secondPeriodClockOut4; }
    public String getSecondPeriodClockOut5() { return secondPeriodClockOut5; }

    // Shift 3 (day details)
    public String getThirdShiftCode() { return shift3; }
    /**
     * The third shift is the last block and has the same 47 strings and 36 doubles as the other
     * two, under the prefix third.
     */
    public String thirdShiftStart;
    public String thirdShiftEnd;
    public String thirdScheduledIn;
    public String thirdScheduledOut;
    public String thirdClockIn;
    public String thirdClockOut;
    public String thirdRemark;
    /**
     * The third shift's overtime strings follow the same rules: text as received, possibly null or
     * the text "null".
     */
    public String thirdOtStatus;
    public String thirdOtStart;
    public String thirdOtEnd;
    public String thirdOtHours;
    public String thirdApprovedOtHours;
    /**
     * For period N of the third shift, thirdPeriodEnabledN through thirdPeriodClockOutN and the
     * flags ending in N describe one period; for example, N = 5 ties thirdPeriodStart5 to
     * thirdPeriodInClickable5.
     */
    public String thirdPeriodEnabled1;
    public String thirdPeriodEnabled2;
    public String thirdPeriodEnabled3;
    public String thirdPeriodEnabled4;
    public String thirdPeriodEnabled5;
    public String thirdPeriodName1;
    public String thirdPeriodName2;
    public String thirdPeriodName3;
    public String thirdPeriodName4;
    public String thirdPeriodName5;
    public String thirdPeriodStart1;
    public String thirdPeriodStart2;
    public String thirdPeriodStart3;
    public String thirdPeriodStart4;
    public String thirdPeriodStart5;
    public String thirdPeriodEnd1;
    public String thirdPeriodEnd2;
    public String thirdPeriodEnd3;
    public String thirdPeriodEnd4;
    public String thirdPeriodEnd5;
    public String thirdPeriodDuration1;
    public String thirdPeriodDuration2;
    public String thirdPeriodDuration3;
    public String thirdPeriodDuration4;
    public String thirdPeriodDuration5;
    public String thirdPeriodClockIn1;
    public String thirdPeriodClockIn2;
    public String thirdPeriodClockIn3;
    public String thirdPeriodClockIn4;
    public String thirdPeriodClockIn5;
    public String thirdPeriodClockOut1;
    public String thirdPeriodClockOut2;
    public String thirdPeriodClockOut3;
    public String thirdPeriodClockOut4;
    public String thirdPeriodClockOut5;
    /**
     * The third shift's clock flags work like the others: 0.0 until set, and set only when greater
     * than 0.
     */
    public double thirdClockInEdited;
    public double thirdClockInIrregular;
    public double thirdClockInClickable;
    public double thirdClockOutEdited;
    public double thirdClockOutIrregular;
    public double thirdClockOutClickable;
    /**
     * The last 30 flags of the class, in the same In-then-Out order as the first two shifts.
     */
    public double thirdPeriodInEdited1;
    public double thirdPeriodInEdited2;
    public double thirdPeriodInEdited3;
    public double thirdPeriodInEdited4;
    public double thirdPeriodInEdited5;
    public double thirdPeriodInIrregular1;
    public double thirdPeriodInIrregular2;
    public double thirdPeriodInIrregular3;
    public double thirdPeriodInIrregular4;
    public double thirdPeriodInIrregular5;
    public double thirdPeriodInClickable1;
    public double thirdPeriodInClickable2;
    public double thirdPeriodInClickable3;
    public double thirdPeriodInClickable4;
    public double thirdPeriodInClickable5;
    public double thirdPeriodOutEdited1;
    public double thirdPeriodOutEdited2;
    public double thirdPeriodOutEdited3;
    public double thirdPeriodOutEdited4;
    public double thirdPeriodOutEdited5;
    public double thirdPeriodOutIrregular1;
    public double thirdPeriodOutIrregular2;
    public double thirdPeriodOutIrregular3;
    public double thirdPeriodOutIrregular4;
    public double thirdPeriodOutIrregular5;
    public double thirdPeriodOutClickable1;
    public double thirdPeriodOutClickable2;
    public double thirdPeriodOutClickable3;
    public double thirdPeriodOutClickable4;
    /**
     * Each shift block holds 47 strings and 36 doubles, 83 fields in all, so the three blocks add
     * 249; Java serialization writes every one of them, set or not, whenever a RecordData is
     * serialized.
     */
    public double thirdPeriodOutClickable5;
    /**
     * The third shift's getters, again one per String field in field order.
     */
    public String getThirdShiftStart() { return thirdShiftStart; }
    public String getThirdShiftEnd() { return thirdShiftEnd; }
    public String getThirdScheduledIn() { return thirdScheduledIn; }
    public String getThirdScheduledOut() { return thirdScheduledOut; }
    public String getThirdClockIn() { return thirdClockIn; }
    public String getThirdClockOut() { return thirdClockOut; }
    public String getThirdRemark() { return thirdRemark; }
    public String getThirdOtStatus() { return thirdOtStatus; }
    public String getThirdOtStart() { return thirdOtStart; }
    public String getThirdOtEnd() { return thirdOtEnd; }
    public String getThirdOtHours() { return thirdOtHours; }
    public String getThirdApprovedOtHours() { return thirdApprovedOtHours; }
    public String getThirdPeriodEnabled1() { return thirdPeriodEnabled1; }
    public String getThirdPeriodEnabled2() { return thirdPeriodEnabled2; }
    public String getThirdPeriodEnabled3() { return thirdPeriodEnabled3; }
    public String getThirdPeriodEnabled4() { return thirdPeriodEnabled4; }
    public String getThirdPeriodEnabled5() { return thirdPeriodEnabled5; }
    public String getThirdPeriodName1() { return thirdPeriodName1; }
    public String getThirdPeriodName2() { return thirdPeriodName2; }
    public String getThirdPeriodName3() { return thirdPeriodName3; }
    public String getThirdPeriodName4() { return thirdPeriodName4; }
    public String getThirdPeriodName5() { return thirdPeriodName5; }
    public String getThirdPeriodStart1() { return thirdPeriodStart1; }
    public String getThirdPeriodStart2() { return thirdPeriodStart2; }
    public String getThirdPeriodStart3() { return thirdPeriodStart3; }
    public String getThirdPeriodStart4() { return thirdPeriodStart4; }
    public String getThirdPeriodStart5() { return thirdPeriodStart5; }
    public String getThirdPeriodEnd1() { return thirdPeriodEnd1; }
    public String getThirdPeriodEnd2() { return thirdPeriodEnd2; }
    public String getThirdPeriodEnd3() { return thirdPeriodEnd3; }
    public String getThirdPeriodEnd4() { return thirdPeriodEnd4; }
    public String getThirdPeriodEnd5() { return thirdPeriodEnd5; }
    public String getThirdPeriodDuration1() { return thirdPeriodDuration1; }
    public String getThirdPeriodDuration2() { return thirdPeriodDuration2; }
    public String getThirdPeriodDuration3() { return thirdPeriodDuration3; }
    public String getThirdPeriodDuration4() { return thirdPeriodDuration4; }
    public String getThirdPeriodDuration5() { return thirdPeriodDuration5; }
    public String getThirdPeriodClockIn1() { return thirdPeriodClockIn1; }
    public String getThirdPeriodClockIn2() { return thirdPeriodClockIn2; }
    public String getThirdPeriodClockIn3() { return thirdPeriodClockIn3; }
    public String getThirdPeriodClockIn4() { return thirdPeriodClockIn4; }
    public String getThirdPeriodClockIn5() { return thirdPeriodClockIn5; }
    public String getThirdPeriodClockOut1() { return thirdPeriodClockOut1; }
    public String getThirdPeriodClockOut2() { return thirdPeriodClockOut2; }
    public String getThirdPeriodClockOut3() { return thirdPeriodClockOut3; }
    public String getThirdPeriodClockOut4() { return thirdPeriodClockOut4; }
    /**
     * getThirdPeriodClockOut5 is the class's last member. RecordData defines no equals, hashCode
     * or toString, so two instances with equal fields still compare as different objects and print
     * as the default object text.
     */
    public String getThirdPeriodClockOut5() { return thirdPeriodClockOut5; }
}
