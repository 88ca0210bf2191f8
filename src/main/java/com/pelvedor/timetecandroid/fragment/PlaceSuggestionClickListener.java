/*
 * Applies a tapped suggestion to the field that searched, then empties the suggestion list.
 */
package com.pelvedor.timetecandroid.fragment;

import app.adapter.PlacesAdapter;

class PlaceSuggestionClickListener implements PlacesAdapter.OnPlaceClickListener {
    final PlaceSearchCallback callback;

    PlaceSuggestionClickListener(PlaceSearchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onItemClick(int position) {
        // A tap on a position past the end of the current list, such as after the list was
        // cleared, does nothing.
        if (position >= callback.fragment.places.size()) {
            return;
        }
        // The field is recognised by its view id: 1 is passed for the destination field and 2 for
        // any other field.
        callback.fragment.selectPlace(
                callback.fragment.places.get(position).getId(),
                callback.inputField.getId() == callback.fragment.destinationField.getId() ? 1 : 2
        );
        callback.fragment.refreshRoute();
        callback.inputField.clearFocus();
        // The name is read here because the list is cleared on the next line.
        callback.inputField.setText(callback.fragment.places.get(position).getName());
        callback.fragment.places.clear();
        callback.fragment.placesAdapter = new PlacesAdapter(callback.fragment.places);
        callback.recyclerView.setAdapter(callback.fragment.placesAdapter);
        // An empty adapter is set and then removed, so the RecyclerView ends with no adapter and
        // shows no suggestions.
        callback.recyclerView.setAdapter(null);
    }
}
