/*
 * Answers whether location, network connectivity and Bluetooth are usable right now, querying the
 * system afresh on each call. Location and network use the context stored by init and report false
 * before init; Bluetooth needs no context.
 */
package device;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether location, network and Bluetooth can be used. Location and network need the context
 * given to init; until then they count as unavailable.
 */
public final class Availability {
    private static volatile Context context;

    private Availability() {
    }

    public static void init(Context appContext) {
        // Keeps the application context so that no activity is held; passing null clears it.
        context = appContext == null ? null : appContext.getApplicationContext();
    }

    public static boolean isLocationAvailable() {
        Context c = context;
        // Without coarse location permission, location counts as unavailable even if a provider is
        // on.
        if (c == null || c.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        // Either provider being on is enough.
        return lm != null && (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable() {
        Context c = context;
        if (c == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isBluetoothAvailable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on devices without Bluetooth.
        return adapter != null && adapter.isEnabled();
    }
}
