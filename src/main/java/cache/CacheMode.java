package cache;

/**
 * How CacheConfig treats RSSI: NO_CACHE passes every sample through, SMOOTHED keeps a Kalman
 * filter per device.
 */
public enum CacheMode {
    NO_CACHE,
    SMOOTHED
}
