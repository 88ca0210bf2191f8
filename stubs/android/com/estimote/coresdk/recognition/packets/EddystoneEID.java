// Stand-in for the Estimote beacon SDK (com.estimote.coresdk, not served by Maven Central); not that SDK: only the members the app calls.
package com.estimote.coresdk.recognition.packets;

/**
 * Stand-in for the Estimote SDK's EddystoneEID (the SDK is not served on Maven Central), written from what
 * the tree's beacon code calls. An ephemeral id (hex) and, once resolved, what the cloud resolved it to.
 */
public class EddystoneEID {
    public final String eid;
    public final String resolved;

    public EddystoneEID(String eid) {
        this(eid, null);
    }

    public EddystoneEID(String eid, String resolved) {
        this.eid = eid;
        this.resolved = resolved;
    }
}
