// Stand-in for the Estimote beacon SDK (com.estimote.coresdk, not served by Maven Central); not that SDK: only the members the app calls.
package com.estimote.coresdk.recognition.packets;

import com.estimote.coresdk.recognition.utils.DeviceId;

import java.util.Date;

/**
 * Stand-in for the Estimote SDK's EstimoteLocation (the SDK is not served on Maven Central), written from what
 * the tree's beacon code calls. 
 */
public class EstimoteLocation {
    public final DeviceId id;
    public final int rssi;
    public final byte txPower;
    public final int channel;
    public final Date timestamp;

    public EstimoteLocation(DeviceId id, int rssi, byte txPower, int channel, Date timestamp) {
        this.id = id;
        this.rssi = rssi;
        this.txPower = txPower;
        this.channel = channel;
        this.timestamp = timestamp;
    }
}
