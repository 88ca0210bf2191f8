/*
 * Stand-in for a Google map (part of the host, see AppHost; no Play services map renderer runs
 * here): a plain map that keeps what the app puts on it (markers, circles, the camera, the map
 * type) and calls the app's callbacks as the real one does. Its my-location layer takes the fixes
 * that Android's LocationManager gets (a run sets a position through the LocationManager, as
 * Robolectric sets one) and reports each to the app's OnMyLocationChangeListener.
 */
package host;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@Implements(GoogleMap.class)
public class GoogleMapShadow {

    @RealObject private GoogleMap map;

    public final List<Marker> markers = new ArrayList<>();
    public final List<CircleOptions> circles = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new com.google.android.gms.maps.model.LatLng(0, 0), 2, 0, 0);
    private int mapType = GoogleMap.MAP_TYPE_NORMAL;
    private Location myLocation;
    private LocationListener feed;
    private GoogleMap.OnMyLocationChangeListener myLocationListener;
    private GoogleMap.OnMarkerClickListener markerClickListener;
    private GoogleMap.OnInfoWindowCloseListener infoWindowCloseListener;
    private GoogleMap.InfoWindowAdapter infoWindowAdapter;

    @Implementation
    protected void __constructor__(IGoogleMapDelegate delegate) {}

    @Implementation
    protected void setMapType(int type) { mapType = type; }

    @Implementation
    protected int getMapType() { return mapType; }

    /** Turns the my-location layer on or off: on, it listens to every location provider. */
    @Implementation
    protected void setMyLocationEnabled(boolean enabled) {
        LocationManager lm = (LocationManager) AppHost.context().getSystemService(Context.LOCATION_SERVICE);
        if (enabled && feed == null) {
            feed = this::locationChanged;
            for (String provider : lm.getAllProviders()) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    lm.requestLocationUpdates(provider, 0L, 0f, feed, Looper.getMainLooper());
                }
            }
        } else if (!enabled && feed != null) {
            lm.removeUpdates(feed);
            feed = null;
        }
    }

    @Implementation
    protected boolean isMyLocationEnabled() { return feed != null; }

    @Implementation
    protected Location getMyLocation() { return myLocation; }

    /** A listener set while the layer knows a position hears it at the layer's next update. */
    @Implementation
    protected void setOnMyLocationChangeListener(GoogleMap.OnMyLocationChangeListener listener) {
        myLocationListener = listener;
        if (listener != null && feed != null && myLocation != null) {
            final Location last = myLocation;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (myLocationListener == listener) listener.onMyLocationChange(last);
            });
        }
    }

    private void locationChanged(Location location) {
        myLocation = location;
        if (myLocationListener != null) myLocationListener.onMyLocationChange(location);
    }

    @Implementation
    protected Marker addMarker(MarkerOptions options) {
        Marker marker = withoutDelegate(Marker.class);
        MarkerShadow shadow = Shadow.extract(marker);
        shadow.attach(this, options);
        markers.add(marker);
        return marker;
    }

    @Implementation
    protected Circle addCircle(CircleOptions options) {
        circles.add(options);
        return withoutDelegate(Circle.class);
    }

    @Implementation
    protected void clear() {
        markers.clear();
        circles.clear();
    }

    @Implementation
    protected void moveCamera(CameraUpdate update) {
        camera = CameraUpdateFactoryShadow.apply(update, camera);
    }

    @Implementation
    protected void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    @Implementation
    protected CameraPosition getCameraPosition() { return camera; }

    @Implementation
    protected void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) { markerClickListener = listener; }

    @Implementation
    protected void setOnInfoWindowCloseListener(GoogleMap.OnInfoWindowCloseListener listener) { infoWindowCloseListener = listener; }

    @Implementation
    protected void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }

    /** A tap on a marker: the app's listener first; unless it consumes the tap, the map opens
     *  the marker's info window and centres on it. */
    public void tap(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return;
        marker.showInfoWindow();
        camera = new CameraPosition(marker.getPosition(), camera.zoom, camera.tilt, camera.bearing);
    }

    /** Opening a marker's info window asks the app's adapter for its view, as the map draws it. */
    void infoWindowShown(Marker marker) {
        if (infoWindowAdapter != null && infoWindowAdapter.getInfoWindow(marker) == null) {
            infoWindowAdapter.getInfoContents(marker);
        }
    }

    void infoWindowClosed(Marker marker) {
        if (infoWindowCloseListener != null) infoWindowCloseListener.onInfoWindowClose(marker);
    }

    void removed(Marker marker) { markers.remove(marker); }

    /** A map object whose remote delegate (the renderer's side) is not there: its methods that
     *  the app calls are answered by its shadow; identity stands for the delegate's equality. */
    @SuppressWarnings("unchecked")
    private static <T> T withoutDelegate(Class<T> type) {
        try {
            // the constructor that takes the delegate (instrumented classes also have a no-argument one)
            Constructor<?> c = null;
            for (Constructor<?> k : type.getConstructors()) if (k.getParameterCount() == 1) c = k;
            Class<?> delegate = c.getParameterTypes()[0];
            Object remote = Proxy.newProxyInstance(delegate.getClassLoader(), new Class<?>[] {delegate},
                    (proxy, method, args) -> {
                        if (method.getReturnType() == boolean.class) return args != null && args.length == 1 && args[0] == proxy;
                        if (method.getReturnType() == int.class) return System.identityHashCode(proxy);
                        return null;
                    });
            return (T) c.newInstance(remote);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
