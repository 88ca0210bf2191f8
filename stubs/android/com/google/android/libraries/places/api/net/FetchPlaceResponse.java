// Stand-in for the Google Places SDK's FetchPlaceResponse (not served on Maven Central); this is not
// that SDK. It holds the one place looked up.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

public final class FetchPlaceResponse {
    private final Place place;

    public FetchPlaceResponse(Place place) {
        this.place = place;
    }

    public Place getPlace() { return place; }
}
