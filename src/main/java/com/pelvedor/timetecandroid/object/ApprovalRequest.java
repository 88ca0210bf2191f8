package com.pelvedor.timetecandroid.object;

import java.io.Serializable;

/**
 * One row of the approval inbox (ApprovalV2/GetAllRequestApproval), as ApprovalDetailFragment
 * fills it and RequestApprovalAdapter shows it.
 */
public class ApprovalRequest implements Serializable {
    public String autoNo;          // Auto_No
    public String userId;          // User_UID
    public String userName;        // Name
    public String type;            // TypeOfRequest code: 0 OT, 1 edit attendance, 3 out of area, 4 travel
    public String typeName;        // type (label)
    public String status;          // RequestStatus code 0..9
    public String updatedById;     // UpdatedBy
    public String updatedByName;   // Last Update By
    public String requestDate;     // CreatedDateOnly
    public String requestTime;     // CreatedTimeOnly
    public String fromDate;        // FromDateOnly
    public String fromTime;        // FromTimeOnly
    public String toDate;          // ToDateOnly
    public String toTime;          // ToTimeOnly
    public String clockDateTime;   // Checktime
    public String pending;         // IsAllowApprove ("1" = the user may approve it)
    public boolean checked;
}
