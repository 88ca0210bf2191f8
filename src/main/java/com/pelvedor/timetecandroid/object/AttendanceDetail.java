/*
 * Carries one attendance or leave entry as plain strings plus an int status, with a getter and
 * setter for each field and no logic of its own. Because it is Serializable, every field is
 * written when the object is serialized, including leaveType and totalLeaveHour.
 */
package com.pelvedor.timetecandroid.object;

public class AttendanceDetail implements java.io.Serializable {

    public String getValue() {
        return value;
    }

    public int getStatus() {
        return status;
    }

    public String getLabel() {
        return label;
    }

    public String getRemark() {
        return remark;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getCode() {
        return code;
    }

    /**
     * All strings start null and status starts at 0 until a setter runs. Times are kept as the
     * caller's strings; nothing parses them or checks that startTime comes before endTime.
     */
    private String value,label,remark,startTime,endTime,code;
    private int status;

    // Leave requests (RequestDetailsAdapter) carry their leave type and total leave hours
    private String leaveType, totalLeaveHour;

    public String getLeaveType() {
        return leaveType;
    }

    public void setLeaveType(String leaveType) {
        this.leaveType = leaveType;
    }

    public String getTotalLeaveHour() {
        return totalLeaveHour;
    }

    public void setTotalLeaveHour(String totalLeaveHour) {
        this.totalLeaveHour = totalLeaveHour;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
