/*
 * Stand-in for the Google Maps fragment (part of the host, see AppHost; no Play services map
 * renderer runs here): its view is a plain, empty map area, and getMapAsync hands the fragment's
 * one GoogleMap (see GoogleMapShadow) to the callback on the main thread, as the real fragment
 * does once its map is ready.
 */
package host;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SupportMapFragment.class)
public class MapFragmentShadow {

    private GoogleMap map;

    @Implementation
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Implementation
    protected void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) map = new GoogleMap((IGoogleMapDelegate) null);
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
