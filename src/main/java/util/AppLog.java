/*
 * Thin wrappers over android.util.Log, all writing under Logger.TAG. Only debug is gated, by a
 * process-wide verbose switch that enableVerboseLogging sets.
 */
package util;

import android.util.Log;

/**
 * Leveled log of the BLE scanner. debug(false, …) lines are written only when verbose logging is
 * on.
 */
public final class AppLog {
    /**
     * volatile, so a switch flipped on one thread is seen by logging calls on any other thread
     * without locking.
     */
    private static volatile boolean verboseLogging;

    private AppLog() {
    }

    public static void enableVerboseLogging(boolean enabled) {
        verboseLogging = enabled;
    }

    /**
     * With always true the line is written whatever the switch says; for example, debug(false, m)
     * writes nothing until enableVerboseLogging(true).
     */
    public static void debug(boolean always, String message) {
        if (always || verboseLogging) {
            Log.d(Logger.TAG, message);
        }
    }

    public static void verbose(String message) {
        Log.v(Logger.TAG, message);
    }

    public static void info(String message) {
        Log.i(Logger.TAG, message);
    }

    public static void warn(String message) {
        Log.w(Logger.TAG, message);
    }

    public static void warnWithCause(String message, Throwable cause) {
        Log.w(Logger.TAG, message, cause);
    }

    public static void error(String message) {
        Log.e(Logger.TAG, message);
    }

    public static void errorWithCause(String message, Throwable cause) {
        Log.e(Logger.TAG, message, cause);
    }
}
