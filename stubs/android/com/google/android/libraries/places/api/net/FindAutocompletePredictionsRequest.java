// Stand-in for the Google Places SDK's FindAutocompletePredictionsRequest (not served on Maven Central);
// this is not that SDK. It carries the text typed so far.
package com.google.android.libraries.places.api.net;

public final class FindAutocompletePredictionsRequest {
    private final String query;

    private FindAutocompletePredictionsRequest(String query) {
        this.query = query;
    }

    public String getQuery() { return query; }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private String query;

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(query);
        }
    }
}
