package logging;

/** Error and info lines of the beacon analytics (tag "BeaconSDK"). */
public final class Log {
    private static final String TAG = "BeaconSDK";

    private Log() {
    }

    public static void logError(String message, Throwable cause) {
        android.util.Log.e(TAG, message, cause);
    }

    public static void logInfo(String message) {
        android.util.Log.i(TAG, message);
    }
}
