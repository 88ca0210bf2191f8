// Stand-in for the client the Google Places SDK hands out (not served on Maven Central); this is not
// that SDK. It answers from android.location.Geocoder, off the main thread: a prediction's place id is
// "lat,lng|full address", so fetchPlace can give the place back without a second lookup.
package com.google.android.libraries.places.api.net;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class GeocoderPlacesClient implements PlacesClient {
    /**
     * Predictions come from Geocoder.getFromLocationName, capped at five addresses, and not from
     * the Places autocomplete service; addresses without both coordinates are dropped.
     */
    private static final int MAX_PREDICTIONS = 5;

    private static final ExecutorService LOOKUPS = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "places-geocoder");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Geocoder geocoder;

    public GeocoderPlacesClient(Context context) {
        this.geocoder = new Geocoder(context);
    }

    @Override
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(final FindAutocompletePredictionsRequest request) {
        final TaskCompletionSource<FindAutocompletePredictionsResponse> source = new TaskCompletionSource<>();
        LOOKUPS.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<AutocompletePrediction> predictions = new ArrayList<>();
                    String query = request.getQuery() == null ? "" : request.getQuery().trim();
                    if (!query.isEmpty()) {
                        List<Address> found = geocoder.getFromLocationName(query, MAX_PREDICTIONS);
                        if (found != null) {
                            for (Address address : found) {
                                if (!address.hasLatitude() || !address.hasLongitude()) {
                                    continue;
                                }
                                String full = fullText(address);
                                int comma = full.indexOf(", ");
                                String primary = comma < 0 ? full : full.substring(0, comma);
                                String secondary = comma < 0 ? "" : full.substring(comma + 2);
                                predictions.add(new AutocompletePrediction(
                                        encodeId(address.getLatitude(), address.getLongitude(), full), primary, secondary));
                            }
                        }
                    }
                    source.setResult(new FindAutocompletePredictionsResponse(predictions));
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    @Override
    public Task<FetchPlaceResponse> fetchPlace(final FetchPlaceRequest request) {
        final TaskCompletionSource<FetchPlaceResponse> source = new TaskCompletionSource<>();
        LOOKUPS.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String id = request.getPlaceId();
                    String addressText = null;
                    LatLng latLng = null;
                    int bar = id.indexOf('|');
                    // Place ids here are not Places SDK ids but "lat,lng|address". The comma is
                    // searched backwards from the bar, so commas inside the address, as in
                    // 48.1,11.5|Main St, Town, are not taken for the coordinate separator.
                    int comma = bar < 0 ? -1 : id.lastIndexOf(',', bar);
                    if (comma > 0) {
                        try {
                            latLng = new LatLng(Double.parseDouble(id.substring(0, comma)),
                                    Double.parseDouble(id.substring(comma + 1, bar)));
                            addressText = id.substring(bar + 1);
                        } catch (NumberFormatException e) {
                            latLng = null;
                        }
                    }
                    // Any other id, a real Places id included, is geocoded as a place name. No
                    // match fails the task with an IOException.
                    if (latLng == null) {
                        // Not an id this client gave out: look the text up as a place name.
                        List<Address> found = geocoder.getFromLocationName(id, 1);
                        if (found == null || found.isEmpty() || !found.get(0).hasLatitude() || !found.get(0).hasLongitude()) {
                            throw new IOException("No place found for id " + id);
                        }
                        latLng = new LatLng(found.get(0).getLatitude(), found.get(0).getLongitude());
                        addressText = fullText(found.get(0));
                    }
                    List<Place.Field> fields = request.getPlaceFields();
                    source.setResult(new FetchPlaceResponse(new Place(
                            fields.contains(Place.Field.ADDRESS) ? addressText : null,
                            fields.contains(Place.Field.LAT_LNG) ? latLng : null)));
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    private static String encodeId(double latitude, double longitude, String full) {
        return latitude + "," + longitude + "|" + full;
    }

    /** The address lines joined, or, where the geocoder gives none, its named parts. */
    private static String fullText(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            append(text, address.getAddressLine(i));
        }
        if (text.length() == 0) {
            append(text, address.getFeatureName());
            append(text, address.getLocality());
            append(text, address.getAdminArea());
            append(text, address.getCountryName());
        }
        return text.toString();
    }

    private static void append(StringBuilder text, String part) {
        if (part == null || part.isEmpty()) {
            return;
        }
        if (text.length() > 0) {
            text.append(", ");
        }
        text.append(part);
    }
}
