package com.pelvedor.timetecandroid.object;

import java.io.Serializable;

/**
 * A GPS clocking area from the location group list: cpgAuto_No, Auto_No, Name, Dispaly,
 * location_gps ("lat,lng"), location_address, ClockingRadius (metres), working_location_id.
 */
public class LocationArea implements Serializable {
    public String groupAutoNo;
    public String autoNo;
    public String name;
    /** "1" shows the area's name/address, "2" the address of the current position. */
    public String type;
    public String gps;
    public String address;
    public int radius;
    public int workingLocationId;
}
