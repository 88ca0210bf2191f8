// Stand-in for the Estimote beacon SDK (com.estimote.coresdk, not served by Maven Central); not that SDK: only the members the app calls.
package com.estimote.coresdk.recognition.packets;

import com.estimote.coresdk.recognition.utils.MacAddress;

import bytes.ByteString;

/**
 * Stand-in for the Estimote SDK's raw Eddystone-EID packet (the SDK is not served on Maven Central), written from what
 * the tree's beacon code calls. Fields keep the one-letter names the callers use.
 */
public class EddystoneEidPacket {
    /** Sender's address. */
    public final MacAddress a;
    /** Tx power at 0 m. */
    public final byte b;
    /** RSSI. */
    public final int c;
    /** The 8-byte ephemeral identifier. */
    public final ByteString d;

    public EddystoneEidPacket(MacAddress macAddress, byte txPower, int rssi, ByteString eid) {
        this.a = macAddress;
        this.b = txPower;
        this.c = rssi;
        this.d = eid;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EddystoneEidPacket && ((EddystoneEidPacket) o).d.equals(d);
    }

    @Override
    public int hashCode() {
        return d.hashCode();
    }
}
