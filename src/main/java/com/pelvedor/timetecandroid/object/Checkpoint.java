package com.pelvedor.timetecandroid.object;

import java.io.Serializable;

/**
 * A clocking checkpoint (Wi-Fi, NFC tag or beacon). The field names are also the Gson names of the
 * lists ClockingFragment/ClockingFragment2 hand to BeaconScanActivity ("timebeaconlist") and
 * NfcScanActivity ("nfclist"): autoNo, name, typeId, majorValue, minorValue, workingLocationId.
 */
public class Checkpoint implements Serializable {
    public String autoNo;
    public String bssid;
    public String enable;
    public String id;
    public String lastUpdate;
    public String majorValue;
    public String minorValue;
    public String name;
    public String ssid;
    public String totalDivision;
    public String totalUser;
    public String type;
    public String typeId;
    public String wlName;
    public int workingLocationId;
}
