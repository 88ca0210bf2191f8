/*
 * Timer that reports the current system wall-clock time in milliseconds.
 */
package app.cache

class SystemTimer : Timer {
    override fun nowMillis(): Long {
        return System.currentTimeMillis()
    }
}
