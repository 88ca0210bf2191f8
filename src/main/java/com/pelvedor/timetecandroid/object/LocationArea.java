package com.pelvedor.timetecandroid.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LocationArea implements Serializable {
    public String Address;
    public String Geocoder;
    public String Location;
    public String address;
    public String autoNo;
    public int clockingRadius;
    public String display;
    public String displayName;
    public String displayType;
    public String geoLocation;
    public String gps;
    public String gpsLocation;
    public String groupAutoNo;
    public String listAutoNo;
    public String locationAddress;
    public String locationGps;
    public String name;
    public int radius;
    public String type;
    public int workingLocationId;
    // TODO equalsIgnoreCase/1 e.g. locations.get(i).gps
    public String getLatitude() { return latitude; }
    public String latitude;
    public String getLongitude() { return longitude; }
    public String longitude;
    // TODO split/1 e.g. ","
}
