// Stand-in for the Estimote beacon SDK (com.estimote.coresdk, not served by Maven Central); not that SDK: only the members the app calls.
package com.estimote.coresdk.recognition.packets;

import com.estimote.coresdk.recognition.utils.MacAddress;

import bytes.ByteString;

/**
 * Stand-in for the Estimote SDK's raw Eddystone-EID packet (the SDK is not served on Maven Central), written from what
 * the tree's beacon code calls.
 */
public class EddystoneEidPacket {
    /** Sender's address. */
    public final MacAddress macAddress;
    /** Tx power at 0 m. */
    public final byte txPower;
    /** RSSI. */
    public final int rssi;
    /** The 8-byte ephemeral identifier. */
    public final ByteString eid;

    public EddystoneEidPacket(MacAddress macAddress, byte txPower, int rssi, ByteString eid) {
        this.macAddress = macAddress;
        this.txPower = txPower;
        this.rssi = rssi;
        this.eid = eid;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EddystoneEidPacket && ((EddystoneEidPacket) o).eid.equals(eid);
    }

    @Override
    public int hashCode() {
        return eid.hashCode();
    }
}
