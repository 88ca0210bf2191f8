// Stand-in for the Estimote beacon SDK (com.estimote.coresdk, not served by Maven Central); not that SDK: only the members the app calls.
package com.estimote.coresdk.cloud.model;

/**
 * Stand-in for the Estimote SDK's analytics proximity (the SDK is not served on Maven Central), written from what
 * the tree's beacon code calls. Field value is the name stored with an event; fromValue(String) reads it back.
 */
public enum DeviceProximity {
    IMMEDIATE("immediate"),
    NEAR("near"),
    FAR("far"),
    UNKNOWN("unknown");

    public final String value;

    DeviceProximity(String name) {
        this.value = name;
    }

    public static DeviceProximity fromValue(String name) {
        for (DeviceProximity p : values()) {
            if (p.value.equals(name)) {
                return p;
            }
        }
        return UNKNOWN;
    }
}
