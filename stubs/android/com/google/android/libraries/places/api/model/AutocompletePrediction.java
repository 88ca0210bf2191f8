// Stand-in for the Google Places SDK's AutocompletePrediction (com.google.android.libraries.places:places,
// not served on Maven Central): one suggestion with its place id and its two text lines.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

public class AutocompletePrediction {
    private final String placeId;
    private final String primaryText;
    private final String secondaryText;

    public AutocompletePrediction(String placeId, String primaryText, String secondaryText) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    public String getPlaceId() { return placeId; }

    /** The place name; a non-null style would mark the matched part, which this stand-in leaves plain. */
    public SpannableString getPrimaryText(CharacterStyle matchStyle) { return new SpannableString(primaryText); }

    public SpannableString getSecondaryText(CharacterStyle matchStyle) { return new SpannableString(secondaryText); }
}
