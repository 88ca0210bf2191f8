// Stand-in for the Estimote beacon SDK (com.estimote.coresdk, not served by Maven Central); not that SDK: only the members the app calls.
package com.estimote.coresdk.recognition.packets;

import com.estimote.coresdk.recognition.utils.MacAddress;

import java.util.Date;

/**
 * Stand-in for the Estimote SDK's Eddystone (the SDK is not served on Maven Central), written from what
 * the tree's beacon code calls. One Eddystone frame: only the parts of its frame type are set.
 */
public class Eddystone {
    public final MacAddress macAddress;
    public final byte frameType;
    public final int rssi;
    public final Date timestamp;
    public final byte[] namespace;
    public final byte[] instance;
    public final String url;
    public final Long telemetryLastSeen;
    public final EddystoneTelemetry telemetry;
    public final EddystoneEID eid;

    public Eddystone(MacAddress macAddress, byte frameType, int rssi, Date timestamp, byte[] namespace, byte[] instance,
                     String url, Long telemetryLastSeen, EddystoneTelemetry telemetry, EddystoneEID eid) {
        this.macAddress = macAddress;
        this.frameType = frameType;
        this.rssi = rssi;
        this.timestamp = timestamp;
        this.namespace = namespace;
        this.instance = instance;
        this.url = url;
        this.telemetryLastSeen = telemetryLastSeen;
        this.telemetry = telemetry;
        this.eid = eid;
    }
}
