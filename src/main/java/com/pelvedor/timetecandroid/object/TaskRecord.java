/*
 * Task record with accessors around public fields. startTime and endTime are ints that default to
 * 0, and the rest are strings that default to null. colorHex and isCollapsed have no accessors, so
 * callers use the fields directly.
 */
package com.pelvedor.timetecandroid.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TaskRecord implements Serializable {
    public String colorHex;
    public String isCollapsed;
    public String getApprover() { return approver; }
    public String approver;
    public String getDepartment() { return department; }
    public String department;
    public String getDeviceName() { return deviceName; }
    public String deviceName;
    public String getDeviceSn() { return deviceSn; }
    public String deviceSn;
    public String getEmployeeId() { return employeeId; }
    public String employeeId;
    public int getEndTime() { return endTime; }
    public int endTime;
    public String getReason() { return reason; }
    public String reason;
    public String getRemark() { return remark; }
    public String remark;
    public String getStatus() { return status; }
    public String status;
    public void setApprover(String value) { this.approver = value; }
    /**
     * checkType has only a setter, so it is read through its public field.
     */
    public void setCheckType(String value) { this.checkType = value; }
    public String checkType;
    public void setDepartment(String value) { this.department = value; }
    public void setDeviceName(String value) { this.deviceName = value; }
    public void setDeviceSn(String value) { this.deviceSn = value; }
    public void setEmployeeId(String value) { this.employeeId = value; }
    public void setEndTime(int value) { this.endTime = value; }
    /**
     * photoPath has a setter but no getter, so readers use the field.
     */
    public void setPhotoPath(String value) { this.photoPath = value; }
    public String photoPath;
    public void setReason(String value) { this.reason = value; }
    public void setRemark(String value) { this.remark = value; }
    /**
     * startTime has a setter but no getter, unlike endTime, which has both.
     */
    public void setStartTime(int value) { this.startTime = value; }
    public int startTime;
    public void setStatus(String value) { this.status = value; }
}
