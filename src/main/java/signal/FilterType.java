package signal;

/**
 * Passed to FilterFactory, which maps each constant to one Filter implementation.
 */
public enum FilterType {
    /**
     * Predictive filter that smooths RSSI samples over time.
     */
    FAST_PREDICTIVE_VARIANCE,
    /**
     * Passes RSSI samples through unchanged.
     */
    BASIC;

    private FilterType() {
    }
}
