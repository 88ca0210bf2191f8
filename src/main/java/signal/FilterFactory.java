/*
 * Picks the RSSI filter for a filter type; only the predictive filter receives the timeout.
 */
package signal;

public class FilterFactory {
    public Filter createFilter(FilterType filterType, long timeoutMillis) {
        switch (filterType) {
            case FAST_PREDICTIVE_VARIANCE:
                return new KalmanFilter(timeoutMillis);
            case BASIC:
            default:
                return new IdentityFilter();
        }
    }
}
