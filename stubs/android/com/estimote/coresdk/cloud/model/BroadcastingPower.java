// Stand-in for the Estimote beacon SDK (com.estimote.coresdk, not served by Maven Central); not that SDK: only the members the app calls.
package com.estimote.coresdk.cloud.model;

/**
 * Stand-in for the Estimote SDK's broadcasting power levels (the SDK is not served on Maven Central), written from what
 * the tree's beacon code calls. Field dbm is the transmit power in dBm (the eight steps of a Nordic nRF51 radio).
 */
public enum BroadcastingPower {
    LEVEL_1(-30),
    LEVEL_2(-20),
    LEVEL_3(-16),
    LEVEL_4(-12),
    LEVEL_5(-8),
    LEVEL_6(-4),
    LEVEL_7(0),
    LEVEL_8(4);

    public final int dbm;

    BroadcastingPower(int dbm) {
        this.dbm = dbm;
    }
}
