// Stand-in for the Estimote beacon SDK (com.estimote.coresdk, not served by Maven Central); not that SDK: only the members the app calls.
package com.estimote.coresdk.recognition.packets;

/**
 * Stand-in for the Estimote SDK's configurable device type enum (the SDK is not served on Maven Central), written from what
 * the tree's beacon code calls. 
 */
public enum DeviceType {
    LOCATION_BEACON,
    NEARABLE,
    PROXIMITY_BEACON
}
