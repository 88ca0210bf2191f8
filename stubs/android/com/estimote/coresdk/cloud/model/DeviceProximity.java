package com.estimote.coresdk.cloud.model;

/**
 * Stand-in for the Estimote SDK's analytics proximity (the SDK is not served on Maven Central), written from what
 * the tree's beacon code calls. Field a is the name stored with an event; a(String) reads it back.
 */
public enum DeviceProximity {
    IMMEDIATE("immediate"),
    NEAR("near"),
    FAR("far"),
    UNKNOWN("unknown");

    public final String a;

    DeviceProximity(String name) {
        this.a = name;
    }

    public static DeviceProximity a(String name) {
        for (DeviceProximity p : values()) {
            if (p.a.equals(name)) {
                return p;
            }
        }
        return UNKNOWN;
    }
}
