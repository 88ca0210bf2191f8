package com.pelvedor.timetecandroid.object;

/**
 * One point of a travel timeline: the text shown (the address) and its coordinates.
 */
public class TimelineEntry {
    private final String details;
    private final String latitude;
    private final String longitude;

    public TimelineEntry(String details, String latitude, String longitude) {
        this.details = details;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getDetails() { return details; }
    public String getLatitude() { return latitude; }
    public String getLongitude() { return longitude; }
}
