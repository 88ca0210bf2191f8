/*
 * Stand-in for a marker on a Google map (part of the host, see GoogleMapShadow): keeps the
 * position, texts and icon the app gives it, and its info window's state.
 */
package host;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Keeps the position, title, snippet and icon copied from MarkerOptions in attach; unlike the
 * Google Maps Marker, setIcon here only stores the descriptor for icon() and redraws nothing.
 */
@Implements(Marker.class)
public class MarkerShadow {

    @RealObject private Marker marker;
    private GoogleMapShadow map;
    private LatLng position;
    private String title, snippet;
    private BitmapDescriptor icon;
    private boolean infoWindowShown;

    void attach(GoogleMapShadow map, MarkerOptions options) {
        this.map = map;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        icon = options.getIcon();
    }

    @Implementation
    protected LatLng getPosition() { return position; }

    @Implementation
    protected String getTitle() { return title; }

    @Implementation
    protected String getSnippet() { return snippet; }

    @Implementation
    protected void setIcon(BitmapDescriptor icon) { this.icon = icon; }

    public BitmapDescriptor icon() { return icon; }

    @Implementation
    protected void showInfoWindow() {
        infoWindowShown = true;
        map.infoWindowShown(marker);
    }

    @Implementation
    protected void hideInfoWindow() {
        if (!infoWindowShown) return;
        infoWindowShown = false;
        map.infoWindowClosed(marker);
    }

    @Implementation
    protected boolean isInfoWindowShown() { return infoWindowShown; }

    @Implementation
    protected void remove() {
        hideInfoWindow();
        map.removed(marker);
    }
}
