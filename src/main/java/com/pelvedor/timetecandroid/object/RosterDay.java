package com.pelvedor.timetecandroid.object;

import java.io.Serializable;

/**
 * One record of the roster overview, in one of four roles: a calendar day (date, todayName, the
 * day flags, total), a day's details (date, shiftCount, shiftsJson), a shift of that day (schedule
 * and break fields, userCount, usersJson) or a user on a shift (employeeId … gender). Shifts and
 * users are kept as Gson JSON of RosterDay lists.
 */
public class RosterDay implements Serializable {
    // Calendar day: Date, TodayName, isAfterToday, isHoliday, isRestday, isOffday, Total
    public String date;
    public String todayName;
    public boolean isToday;
    public boolean isAfterToday;
    public boolean isHoliday;
    public boolean isRestDay;
    public boolean isOffDay;
    public int total;

    // Day details: shift count as text and the shifts as JSON
    public String shiftCount;
    public String shiftsJson;

    // Shift: ScheNo, ScheDesc, ScheType, In, Out, In1..Out5, InOT, OutOT, DiffOTFrom, DiffOTTo,
    // Break1..5_Used, FlexiWork, MaxOT, Break1..5_Title
    public String scheduleNo;
    public String scheduleDesc;
    public String type;
    public String inTime;
    public String outTime;
    public String break1Start;
    public String break1End;
    public String break2Start;
    public String break2End;
    public String break3Start;
    public String break3End;
    public String break4Start;
    public String break4End;
    public String break5Start;
    public String break5End;
    public String overtimeStart;
    public String overtimeEnd;
    public String diffOtFrom;
    public String diffOtTo;
    public String break1Enabled;
    public String break2Enabled;
    public String break3Enabled;
    public String break4Enabled;
    public String break5Enabled;
    public String flexiOvertimeHours;
    public String overtimeHours;
    public String break1Label;
    public String break2Label;
    public String break3Label;
    public String break4Label;
    public String break5Label;
    public String userCount;
    public String usersJson;

    // User on a shift: Employee_ID, User_ID, UID, Name, Division, Photo, Gender
    public String employeeId;
    public String userId;
    public String uid;
    public String name;
    public String division;
    public String photo;
    public String gender;
}
