/*
 * Holds one travel as strings plus a numeric user id, which the list fills through setters and
 * reads through the start and end getters. No value is parsed or checked, so any field that was
 * never set reads as null, and userId reads as 0.
 */
package com.pelvedor.timetecandroid.object;

import java.io.Serializable;

/**
 * One staff travel of the roster overview (TravelList): who travelled, from where to where
 * (address and coordinates) and when. The travel list reads the start and end points through
 * getStart…/getEnd… (title = address, then latitude and longitude).
 */
public class RecordData2 implements Serializable {
    private String date;
    private long userId;
    private String name;
    private String employeeId;
    private String fromAddress;
    private String toAddress;
    private String fromLatitude;
    private String fromLongitude;
    private String toLatitude;
    private String toLongitude;
    private String dateFrom;
    private String dateTo;

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getEmployeeId() { return employeeId; }
    public void setEmployeeId(String employeeId) { this.employeeId = employeeId; }
    public void setFromAddress(String fromAddress) { this.fromAddress = fromAddress; }
    public void setToAddress(String toAddress) { this.toAddress = toAddress; }
    public void setFromLatitude(String fromLatitude) { this.fromLatitude = fromLatitude; }
    public void setFromLongitude(String fromLongitude) { this.fromLongitude = fromLongitude; }
    public void setToLatitude(String toLatitude) { this.toLatitude = toLatitude; }
    public void setToLongitude(String toLongitude) { this.toLongitude = toLongitude; }
    public void setDateFrom(String dateFrom) { this.dateFrom = dateFrom; }
    public void setDateTo(String dateTo) { this.dateTo = dateTo; }

    /**
     * The start and end dates come from dateFrom and dateTo. The separate date field is read only
     * through getDate.
     */
    public String getStartDate() { return dateFrom; }
    public String getEndDate() { return dateTo; }
    public String getStartTitle() { return fromAddress; }
    /**
     * The start "time" getter returns fromLatitude and the start "location" getter returns
     * fromLongitude. A caller that needs the start coordinates uses these two names.
     */
    public String getStartTime() { return fromLatitude; }
    public String getStartLocation() { return fromLongitude; }
    public String getEndTitle() { return toAddress; }
    /**
     * Mirrors the start getters: the end "time" is toLatitude and the end "location" is
     * toLongitude, both returned as the unparsed strings that were set.
     */
    public String getEndTime() { return toLatitude; }
    public String getEndLocation() { return toLongitude; }
}
