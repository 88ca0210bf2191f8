/*
 * Holds one request as public strings: its dates and times, type code and name, status, and who
 * last updated it. There is no logic, and unset fields stay null.
 */
package com.pelvedor.timetecandroid.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RequestRecord implements Serializable {
    public String date;
    public String dateTime;
    public String fromDate;
    public String fromTime;
    public String status;
    public String time;
    public String toDate;
    public String toTime;
    public String type;
    public String typeName;
    public String updatedById;
    public String updatedByName;
}
