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
    public String clockingSource;
    public String checkType;
    public String clockInAddress;
    public String clockInRemark;
    public String latitude;
    public String longitude;
    public String workCode;
    public String workCodeDescription;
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

    // Other names for the values above, still written by ClockHistoryFragment (clockInType,
    // checkTypeLabel, remarkReceiver, remarkCc*, remarkAttachment*, remarkCompanyName,
    // remarkCustomerName) or read by HistoryListAdapter (date, time, location, remark,
    // supervisorId, recipientData, clockInOutId, highTemperature, indexInGroup); to be renamed
    // there, then removed here.
    public String clockInType;
    public String checkTypeLabel;
    public String remarkReceiver;
    public String remarkCcName;
    public String remarkCcUid;
    public String remarkAttachment;
    public String remarkAttachmentFileName;
    public String remarkCompanyName;
    public String remarkCustomerName;
    public String date;
    public String time;
    public String location;
    public String remark;
    public String supervisorId;
    public String recipientData;
    public String clockInOutId;
    public boolean highTemperature;
    public int indexInGroup;
}
