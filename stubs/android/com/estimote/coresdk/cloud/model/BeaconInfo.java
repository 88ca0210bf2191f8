// Stand-in for the Estimote beacon SDK (com.estimote.coresdk, not served by Maven Central); not that SDK: only the members the app calls.
package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.recognition.utils.MacAddress;

import java.util.UUID;

/**
 * Stand-in for the Estimote SDK's cloud BeaconInfo (the SDK is not served on Maven Central), written from what
 * the tree's beacon code calls.
 */
public class BeaconInfo {
    /** Proximity UUID. */
    public UUID proximityUUID;
    /** Major. */
    public int major;
    /** Minor. */
    public int minor;
    /** MAC address. */
    public MacAddress macAddress;
}
