package com.pelvedor.timetecandroid.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A clocking checkpoint (Wi-Fi, NFC tag or beacon). The field names are also the Gson names of the
 * lists ClockingFragment/ClockingFragment2 hand to BeaconScanActivity ("timebeaconlist") and
 * NfcScanActivity ("nfclist"): autoNo, name, typeId, majorValue, minorValue, workingLocationId.
 */
public class Checkpoint implements Serializable {
    public String accessPointName;
    public String autoNo;
    public String bssid;
    public String checkpointCode;
    public String checkpointName;
    public String enable;
    public String groupCount;
    public String id;
    public String kind;
    public String label;
    public String lastUpdate;
    public String macAddress;
    public String majorValue;
    public String minorValue;
    public String name;
    public String orgChartCount;
    public String ssid;
    public String status;
    public String totalDivision;
    public String totalUser;
    public String type;
    public String typeId;
    public String wlName;
    public int workingLocationId;
}
