// Stand-in for the Estimote beacon SDK (com.estimote.coresdk, not served by Maven Central); not that SDK: only the members the app calls.
package com.estimote.coresdk.recognition.utils;

import com.estimote.coresdk.recognition.packets.Beacon;

import java.util.UUID;

/**
 * Stand-in for the Estimote SDK's secure-UUID helper (the SDK is not served on Maven Central), written from what
 * the tree's beacon code calls. A beacon that hides its identity (the parser gives it this UUID and major/minor -1) can only be named by a cloud lookup.
 */
public final class SecureUuid {
    /** The UUID given to beacons whose identity is hidden. */
    public static final UUID SECURE_UUID = new UUID(0L, 0L);

    private SecureUuid() {
    }

    /** True for a beacon with the hidden-identity UUID. */
    public static boolean isSecure(Beacon beacon) {
        return beacon != null && SECURE_UUID.equals(beacon.getProximityUUID());
    }
}
