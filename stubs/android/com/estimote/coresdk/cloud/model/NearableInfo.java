// Stand-in for the Estimote beacon SDK (com.estimote.coresdk, not served by Maven Central); not that SDK: only the members the app calls.
package com.estimote.coresdk.cloud.model;

/**
 * Stand-in for the Estimote SDK's cloud NearableInfo (the SDK is not served on Maven Central), written from what
 * the tree's beacon code calls.
 */
public class NearableInfo {
    /** Identifier. */
    public String identifier;
    /** Colour. */
    public NearableColor color = NearableColor.UNKNOWN;
    /** Type. */
    public NearableType type = NearableType.UNKNOWN;
    /** Battery low. */
    public boolean batteryLow;
    /** In bootloader. */
    public boolean inBootloader;
}
