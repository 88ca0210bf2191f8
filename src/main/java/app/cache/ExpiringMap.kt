/*
 * Smoothing cache holding entries in an insertion-ordered LinkedHashMap, constructed with a timer,
 * key loader and expiration policy.
 */
package app.cache

import java.util.LinkedHashMap

import beacon.tracking.SmoothingCache

class ExpiringMap<KEY, VALUE> constructor(
    timer: Timer,
    loader: (KEY) -> VALUE?,
    expirationPolicy: ExpirationPolicy
) : SmoothingCache<KEY, VALUE?> {

    private val map: Map<KEY, VALUE> = LinkedHashMap();
}
