/*
 * Serializable holder of one job-cost day as public strings. Each time, work code, work hour and
 * overtime value comes as a plain field plus Changed or Corrected variants. Leave fields sit
 * alongside them: start, end, type, description and total hours.
 */
package com.pelvedor.timetecandroid.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JobCostEntry implements Serializable {
    public String diffOtHour;
    public String diffOtHourChanged;
    public String diffOtHourCorrected;
    public String inTime;
    public String inTimeCorrected;
    public String otHour;
    public String otHourChanged;
    public String otHourCorrected;
    public String outTime;
    public String outTimeCorrected;
    public String timeIn;
    public String timeInChanged;
    public String timeOut;
    public String timeOutChanged;
    public String workCode;
    public String workCodeChanged;
    public String workCodeCorrected;
    public String workDate;
    public String workHour;
    public String workHourChanged;
    public String workHourCorrected;
    /**
     * These accessors read and write the same public fields as direct access does. description and
     * totalLeaveHour have only setters.
     */
    public String getEndTime() { return endTime; }
    public String endTime;
    public String getLeaveType() { return leaveType; }
    public String leaveType;
    public String getStartTime() { return startTime; }
    public String startTime;
    public void setDescription(String value) { this.description = value; }
    public String description;
    public void setEndTime(String value) { this.endTime = value; }
    public void setLeaveType(String value) { this.leaveType = value; }
    public void setStartTime(String value) { this.startTime = value; }
    public void setTotalLeaveHour(String value) { this.totalLeaveHour = value; }
    public String totalLeaveHour;
}
