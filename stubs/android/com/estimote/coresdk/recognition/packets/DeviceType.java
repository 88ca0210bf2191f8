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
