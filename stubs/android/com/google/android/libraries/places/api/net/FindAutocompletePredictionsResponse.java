// Stand-in for the Google Places SDK's FindAutocompletePredictionsResponse (not served on Maven
// Central): the list of suggestions for one query.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompletePrediction;

import java.util.ArrayList;
import java.util.List;

public class FindAutocompletePredictionsResponse {
    private final List<AutocompletePrediction> predictions;

    public FindAutocompletePredictionsResponse(List<AutocompletePrediction> predictions) {
        this.predictions = predictions == null ? new ArrayList<AutocompletePrediction>() : predictions;
    }

    public List<AutocompletePrediction> getAutocompletePredictions() { return predictions; }
}
