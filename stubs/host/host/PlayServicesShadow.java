/*
 * Stand-in for Google Play services on the host's phone (part of the host, see AppHost): the
 * services app is there and up to date, so the availability checks the app makes answer SUCCESS.
 * Play services' own modules (the map renderer) still don't load: the map is GoogleMapShadow.
 * Registered for every run in src/test/resources/robolectric.properties.
 */
package host;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailability.class)
public class PlayServicesShadow {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    @Implements(GooglePlayServicesUtil.class)
    public static class Util {

        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }
}
