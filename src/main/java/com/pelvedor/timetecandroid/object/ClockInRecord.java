package com.pelvedor.timetecandroid.object;

import java.io.Serializable;

/**
 * One clocking of the clock history: filled from the server by ClockHistoryFragment or from the
 * savelog table by AppDatabaseHelper.querySavelog, shown by HistoryListAdapter.
 */
public class ClockInRecord implements Serializable {
    public String clockInId;
    public String clockInDate;
    public String clockInTime;
    /** The server's "yyyy-MM-dd" date and the shown time, which the month and time searches read. */
    public String clockInDateTime;
    public String clockingSource;
    public String checkType;
    public String clockInAddress;
    /** ClockInRemark: the work code description, shown as "workCode - clockInRemark". */
    public String clockInRemark;
    public String latitude;
    public String longitude;
    public String workCode;
    public String adminUid;
    public String supervisorName;
    public double temperature;
    public boolean overThreshold;
    /** 0 for the first record of its date, 1 for the ones after it. */
    public int dupIndex;

    // Clocking remark
    public String clockingRemark;
    public String recipient;
    public String ccRecipientName;
    public String ccRecipientUid;
    public String attachment;
    public String attachmentFileName;
    public String companyName;
    public String customerName;
}
