/*
 * Debug and warning output under the shared tag, plus null checks that throw NullPointerException
 * and otherwise return the checked value so it can be assigned inline.
 */
package util;

import android.util.Log;

/**
 * Logging and argument checks of the beacon scanning pieces (tag "BeaconSDK").
 */
public final class Logger {
    /**
     * Package-private, so AppLog writes under this same tag.
     */
    static final String TAG = "BeaconSDK";

    private Logger() {
    }

    /**
     * String.valueOf turns a null message into the text "null" instead of throwing.
     */
    public static void log(Object message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
