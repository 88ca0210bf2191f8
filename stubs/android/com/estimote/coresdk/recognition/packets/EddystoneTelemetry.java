// Stand-in for the Estimote beacon SDK (com.estimote.coresdk, not served by Maven Central); not that SDK: only the members the app calls.
package com.estimote.coresdk.recognition.packets;

/**
 * Stand-in for the Estimote SDK's EddystoneTelemetry (the SDK is not served on Maven Central), written from what
 * the tree's beacon code calls. 
 */
public class EddystoneTelemetry {
    public final int version;
    public final double batteryLevel;
    public final long pduCount;
    public final long uptimeMillis;

    public EddystoneTelemetry(int version, double batteryLevel, long pduCount, long uptimeMillis) {
        this.version = version;
        this.batteryLevel = batteryLevel;
        this.pduCount = pduCount;
        this.uptimeMillis = uptimeMillis;
    }
}
