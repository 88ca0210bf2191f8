/*
 * Receives place autocomplete predictions for one input field and shows them as suggestions in the
 * given RecyclerView. The fragment's places list is emptied and refilled on each success. The list
 * is then wrapped in a new adapter, whose click listener holds this callback so it can reach the
 * fragment, the list and the field that asked.
 */
package com.pelvedor.timetecandroid.fragment;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PlacesAdapter;
import com.google.android.gms.tasks.OnSuccessListener;
import com.pelvedor.timetecandroid.object.Place;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;

class PlaceSearchCallback implements OnSuccessListener<FindAutocompletePredictionsResponse> {
    final ApprovalFragment fragment;
    final RecyclerView recyclerView;
    final EditText inputField;

    PlaceSearchCallback(ApprovalFragment fragment, RecyclerView recyclerView, EditText inputField) {
        this.fragment = fragment;
        this.recyclerView = recyclerView;
        this.inputField = inputField;
    }

    @Override
    public void onSuccess(FindAutocompletePredictionsResponse findAutocompletePredictionsResponse) {
        fragment.places.clear();
        for (AutocompletePrediction prediction : findAutocompletePredictionsResponse.getAutocompletePredictions()) {
            // Each Place keeps the place id, the primary text that is later written into the
            // field, and the secondary text; passing a null style gives plain text without spans.
            fragment.places.add(new Place(
                    prediction.getPlaceId(),
                    prediction.getPrimaryText(null).toString(),
                    prediction.getSecondaryText(null).toString()
            ));
        }
        fragment.placesAdapter = new PlacesAdapter(fragment.places);
        recyclerView.setAdapter(fragment.placesAdapter);
        fragment.placesAdapter.setListener(new PlaceSuggestionClickListener(this));
    }
}
