/*
 * Expiration policy constructed from a single fixed duration and a timer.
 */
package app.cache

class FixedExpirationPolicy constructor(
    duration: Long,
    timer: Timer
) : ExpirationPolicy
