// Stand-in for the Google Places SDK's PlacesClient (not served on Maven Central); this is not that SDK.
// Both lookups answer asynchronously through a play-services Task.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;

public interface PlacesClient {
    Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request);

    Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request);
}
