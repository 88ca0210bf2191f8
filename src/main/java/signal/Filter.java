/*
 * Contract for turning one timestamped RSSI sample into an output value; implementations may keep
 * state between calls.
 */
package signal;

public interface Filter {
    int filter(int rssi, long timeMillis);
}
