package cache;

import android.bluetooth.BluetoothDevice;

import java.util.HashMap;
import java.util.Map;

import signal.Filter;
import signal.FilterFactory;
import signal.FilterType;

/**
 * The parsers' RSSI calibration: each device address keeps its own signal.Filter (a Kalman filter
 * unless the mode is NO_CACHE), fed with the sample and its elapsed-realtime timestamp.
 */
public class CacheConfig {
    static final long DEFAULT_TIMEOUT_MILLIS = 5000;

    private final FilterType filterType;
    private final long timeoutMillis;
    private final FilterFactory filterFactory = new FilterFactory();
    private final Map<String, Filter> filters = new HashMap<>();

    public CacheConfig() {
        this(CacheMode.SMOOTHED, DEFAULT_TIMEOUT_MILLIS);
    }

    CacheConfig(CacheMode mode, long timeoutMillis) {
        this.filterType = mode == CacheMode.NO_CACHE ? FilterType.BASIC : FilterType.FAST_PREDICTIVE_VARIANCE;
        this.timeoutMillis = timeoutMillis;
    }

    public synchronized int calibrate(BluetoothDevice device, int rssi, long timestampMillis) {
        String key = device == null ? "" : device.getAddress();
        Filter filter = filters.get(key);
        if (filter == null) {
            filter = filterFactory.createFilter(filterType, timeoutMillis);
            filters.put(key, filter);
        }
        return filter.filter(rssi, timestampMillis);
    }
}
