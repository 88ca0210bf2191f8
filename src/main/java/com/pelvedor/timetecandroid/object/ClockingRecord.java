package com.pelvedor.timetecandroid.object;

/**
 * What the clocking-remark form hands back to the screen that opened it: the recipient, the CC
 * recipients' uids, the remark and the company and customer names typed in.
 */
public class ClockingRecord {
    private String recipient;
    private String ccRecipientUid;
    private String clockingRemark;
    private String companyName;
    private String customerName;

    public ClockingRecord(String recipient, String ccRecipientUid, String clockingRemark, String companyName, String customerName) {
        this.recipient = recipient;
        this.ccRecipientUid = ccRecipientUid;
        this.clockingRemark = clockingRemark;
        this.companyName = companyName;
        this.customerName = customerName;
    }

    public String getRecipient() { return recipient; }
    public String getCcRecipientUid() { return ccRecipientUid; }
    public String getClockingRemark() { return clockingRemark; }
    public String getRemark() { return clockingRemark; }
    public String getCompanyName() { return companyName; }
    public String getCustomerName() { return customerName; }
}
