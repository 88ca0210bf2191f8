package app.util;

import com.estimote.coresdk.recognition.packets.Beacon;

/**
 * Distance estimates for ranged beacons.
 */
public final class BeaconUtils {
    /** Path-loss exponent: 2 is free space. */
    private static final double PATH_LOSS_EXPONENT = 2.0;

    private BeaconUtils() {
    }

    /**
     * Metres from the beacon, by the log-distance path-loss model: the beacon's measured power is
     * the RSSI at 1 m, and every 10·n dB less than that is ten times farther. The RSSI reported by
     * the scanner is already smoothed (cache.CacheConfig). Returns -1 when either value is
     * missing.
     */
    public static double computeDistance(Beacon beacon) {
        int rssi = beacon.getRssi();
        int measuredPower = beacon.getMeasuredPower();
        if (rssi == 0 || measuredPower == 0) {
            return -1.0;
        }
        return Math.pow(10.0, (measuredPower - rssi) / (10.0 * PATH_LOSS_EXPONENT));
    }
}
