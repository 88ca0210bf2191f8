package com.pelvedor.timetecandroid.object;

import java.io.Serializable;

/**
 * A schedule list entry (scheduleNo, scheduleName from ScheNo/ScheDesc) or a row of the upcoming
 * schedule list: a date label, up to three shifts (schedule number and name), day type, holiday
 * name and leave type.
 */
public class DashboardItem implements Serializable {
    public String scheduleNo;
    public String scheduleName;

    public String dateLabel;
    public String firstShift;
    public String firstShiftName;
    public String secondShift;
    public String secondShiftName;
    public String thirdShift;
    public String thirdShiftName;
    public String dayType;
    public String holiday;
    public String leaveType;
}
