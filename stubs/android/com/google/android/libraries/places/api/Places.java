// Stand-in for the Google Places SDK's Places entry point (com.google.android.libraries.places:places,
// not served on Maven Central); this is not that SDK. It keeps the API key and hands out a client
// that answers from the platform's android.location.Geocoder.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.GeocoderPlacesClient;
import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private static volatile String apiKey;

    private Places() {
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }

    public static synchronized void initialize(Context context, String key) {
        if (context == null) {
            throw new NullPointerException("Context must not be null.");
        }
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("API key must not be null or empty.");
        }
        apiKey = key;
    }

    public static PlacesClient createClient(Context context) {
        if (!isInitialized()) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new GeocoderPlacesClient(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
