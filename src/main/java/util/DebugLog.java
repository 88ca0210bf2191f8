/*
 * Forwards to AppLog.debug, so the same verbose switch gates its lines.
 */
package util;

public final class DebugLog {
    private DebugLog() {
    }

    /** Same switch as AppLog.debug. */
    public static void log(boolean always, String message) {
        AppLog.debug(always, message);
    }
}
