// Stand-in for the Estimote beacon SDK (com.estimote.coresdk, not served by Maven Central); not that SDK: only the members the app calls.
package com.estimote.coresdk.cloud.model;

/**
 * Stand-in for the Estimote SDK's cloud NearableInfo (the SDK is not served on Maven Central), written from what
 * the tree's beacon code calls. Fields keep the one-letter names the callers use.
 */
public class NearableInfo {
    /** Identifier. */
    public String a;
    /** Colour. */
    public NearableColor c = NearableColor.UNKNOWN;
    /** Type. */
    public NearableType d = NearableType.UNKNOWN;
    /** Battery low. */
    public boolean i;
    /** In bootloader. */
    public boolean j;
}
