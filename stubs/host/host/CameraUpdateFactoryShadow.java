/*
 * Stand-in for the Google Maps camera and marker-icon factories (part of the host, see
 * GoogleMapShadow): a camera update says where the camera goes, which the map then keeps; an icon
 * keeps the bitmap or colour it was made from.
 */
package host;

import android.graphics.Bitmap;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.UnaryOperator;

@Implements(CameraUpdateFactory.class)
public class CameraUpdateFactoryShadow {

    private static final Map<CameraUpdate, UnaryOperator<CameraPosition>> moves =
            Collections.synchronizedMap(new WeakHashMap<>());

    private static CameraUpdate update(UnaryOperator<CameraPosition> move) {
        CameraUpdate u = ReflectionHelpers.callConstructor(CameraUpdate.class,
                ClassParameter.from(IObjectWrapper.class, ObjectWrapper.wrap(move)));
        moves.put(u, move);
        return u;
    }

    /** Where the camera is after this update. */
    static CameraPosition apply(CameraUpdate update, CameraPosition from) {
        UnaryOperator<CameraPosition> move = moves.get(update);
        return move == null ? from : move.apply(from);
    }

    @Implementation
    protected static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return update(c -> new CameraPosition(target, zoom, c.tilt, c.bearing));
    }

    @Implementation
    protected static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // Keeps the current zoom and ignores padding, unlike Google Maps, which zooms as far as
        // the bounds still fit inside the padding.
        return update(c -> new CameraPosition(bounds.getCenter(), c.zoom, c.tilt, c.bearing));
    }

    @Implementation
    protected static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        // Ignores width and height, which Google Maps fits the bounds into.
        return newLatLngBounds(bounds, padding);
    }

    @Implements(BitmapDescriptorFactory.class)
    public static class Icons {

        @Implementation
        protected static BitmapDescriptor fromBitmap(Bitmap bitmap) {
            return new BitmapDescriptor(ObjectWrapper.wrap(bitmap));
        }

        @Implementation
        protected static BitmapDescriptor defaultMarker(float hue) {
            return new BitmapDescriptor(ObjectWrapper.wrap(hue));
        }
    }
}
