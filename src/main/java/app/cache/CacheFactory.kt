/*
 * Builds a string-keyed ExpiringMap whose fixed expiration policy is given the same timer as the
 * map.
 */
package app.cache

import beacon.tracking.SmoothingCache

class CacheFactory(private val timer: Timer) {
    fun createCache(): SmoothingCache<String, Any?> {
        return ExpiringMap(
            timer,
            KeyLoader::load,
            FixedExpirationPolicy(
                duration = 1000,
                timer = timer
            )
        );
    }

    /**
     * Loads each key as its own value.
     */
    private object KeyLoader {
        fun load(key: String): Any? {
            return key;
        }
    }
}
