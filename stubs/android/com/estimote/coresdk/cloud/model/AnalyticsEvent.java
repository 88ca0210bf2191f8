// Stand-in for the Estimote beacon SDK (com.estimote.coresdk, not served by Maven Central); not that SDK: only the members the app calls.
package com.estimote.coresdk.cloud.model;

/**
 * Stand-in for the Estimote SDK's analytics event (the SDK is not served on Maven Central), written from what
 * the tree's beacon code calls.
 */
public class AnalyticsEvent {
    /** A last known position. */
    public static class Location {
        /** Latitude. */
        public final double latitude;
        /** Longitude. */
        public final double longitude;

        public Location(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /** Proximity. */
    public DeviceProximity proximity;
    /** Region "uuid:major:minor". */
    public String region;
    /** Bluetooth on. */
    public boolean bluetoothEnabled;
    /** Device id. */
    public String deviceId;
    /** Time in ms. */
    public long timestamp;
    /** Location or null. */
    public Location location;
}
