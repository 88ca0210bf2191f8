package com.pelvedor.timetecandroid.object;

import java.io.Serializable;

/**
 * One flexi job-cost row of a day (server keys In, Out, WorkCode, WorkHour, OTHour and their "_c"
 * overwrite counts). Screens store a list of these as Gson JSON in shiftDetails and
 * AttendanceListAdapter reads it back under these same names.
 */
public class JobCostEntry2 implements Serializable {
    public String inTime;
    public String outTime;
    public String workCode;
    public String workHour;
    public String otHour;

    /** How often each value was overwritten; above zero shows it in bold. */
    public double inC;
    public double outC;
    public double workCodeC;
    public double workHourC;
    public double otHourC;

    public void setInTime(String value) { this.inTime = value; }
    public void setOutTime(String value) { this.outTime = value; }
    public void setWorkCode(String value) { this.workCode = value; }
    public void setWorkHour(String value) { this.workHour = value; }
    public void setOtHour(String value) { this.otHour = value; }

    public void setInValue(double value) { this.inC = value; }
    public void setOutValue(double value) { this.outC = value; }
    public void setWorkCodeValue(double value) { this.workCodeC = value; }
    public void setWorkHourValue(double value) { this.workHourC = value; }
    public void setOtHourValue(double value) { this.otHourC = value; }
}
