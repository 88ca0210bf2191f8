// Stand-in for the Estimote beacon SDK (com.estimote.coresdk, not served by Maven Central); not that SDK: only the members the app calls.
package com.estimote.coresdk.recognition.packets;

/**
 * Stand-in for the Estimote SDK's packet type enum (the SDK is not served on Maven Central), written from what
 * the tree's beacon code calls. Kinds of advertisement a scan can be set to look for.
 */
public enum PacketType {
    ESTIMOTE_TELEMETRY,
    ESTIMOTE_LOCATION,
    NEARABLE,
    MIRROR,
    EDDYSTONE_EID,
    EDDYSTONE_TELEMETRY,
    EDDYSTONE_GENERAL,
    EDDYSTONE_UID,
    EDDYSTONE_URL
}
