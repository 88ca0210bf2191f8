// Stand-in for the Estimote beacon SDK (com.estimote.coresdk, not served by Maven Central); not that SDK: only the members the app calls.
package com.estimote.coresdk.recognition.packets;

import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;

import java.util.Date;

/**
 * Stand-in for the Estimote SDK's Mirror (the SDK is not served on Maven Central), written from what
 * the tree's beacon code calls. 
 */
public class Mirror {
    public final DeviceId id;
    public final MacAddress macAddress;
    public final int rssi;
    public final byte firmwareVersion;
    public final boolean hasProximityUuid;
    public final Date timestamp;

    public Mirror(DeviceId id, MacAddress macAddress, int rssi, byte firmwareVersion, boolean hasProximityUuid, Date timestamp) {
        this.id = id;
        this.macAddress = macAddress;
        this.rssi = rssi;
        this.firmwareVersion = firmwareVersion;
        this.hasProximityUuid = hasProximityUuid;
        this.timestamp = timestamp;
    }
}
