// Stand-in for the Estimote beacon SDK (com.estimote.coresdk, not served by Maven Central); not that SDK: only the members the app calls.
package com.estimote.coresdk.cloud.model;

/**
 * Stand-in for the Estimote SDK's analytics event (the SDK is not served on Maven Central), written from what
 * the tree's beacon code calls. Fields keep the one-letter names the callers use.
 */
public class AnalyticsEvent {
    /** A last known position. */
    public static class Location {
        /** Latitude. */
        public final double a;
        /** Longitude. */
        public final double b;

        public Location(double latitude, double longitude) {
            this.a = latitude;
            this.b = longitude;
        }
    }

    /** Proximity. */
    public DeviceProximity a;
    /** Region "uuid:major:minor". */
    public String b;
    /** Bluetooth on. */
    public boolean c;
    /** Device id. */
    public String d;
    /** Time in ms. */
    public long e;
    /** Location or null. */
    public Location f;
}
