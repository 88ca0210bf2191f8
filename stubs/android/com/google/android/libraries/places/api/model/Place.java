// Stand-in for the Google Places SDK's Place (not served on Maven Central); this is not that SDK.
// Only the fields asked for in the FetchPlaceRequest are filled; the others stay null.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    public enum Field {
        ADDRESS,
        LAT_LNG
    }

    private final String address;
    private final LatLng latLng;

    public Place(String address, LatLng latLng) {
        this.address = address;
        this.latLng = latLng;
    }

    public String getAddress() { return address; }

    public LatLng getLatLng() { return latLng; }
}
