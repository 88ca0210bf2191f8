/*
 * Collects a CacheMode and a timeout, which defaults to CacheConfig's 5000 ms, and builds a
 * CacheConfig from them; the timeout may be set any number of times before build.
 */
package cache;

public class CacheBuilder {
    private final CacheMode mode;
    private long timeoutMillis = CacheConfig.DEFAULT_TIMEOUT_MILLIS;

    public CacheBuilder(CacheMode mode) {
        this.mode = mode;
    }

    /** Gap after which a device's filter starts over. */
    public CacheBuilder timeout(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    public CacheConfig build() {
        return new CacheConfig(mode, timeoutMillis);
    }
}
