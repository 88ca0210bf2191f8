/*
 * Generic interface with invariant KEY and VALUE type parameters and no declared members.
 */
package beacon.tracking

interface SmoothingCache<KEY, VALUE> {
}
