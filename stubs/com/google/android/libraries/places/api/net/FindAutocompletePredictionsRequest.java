// Stand-in for the Places SDK's FindAutocompletePredictionsRequest: the typed query; not the real SDK.
package com.google.android.libraries.places.api.net;

public final class FindAutocompletePredictionsRequest {
    /**
     * Only the query; the SDK request also carries session token, bias and filters.
     */
    private final String query;

    private FindAutocompletePredictionsRequest(Builder b) {
        query = b.query;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getQuery() {
        return query;
    }

    public static final class Builder {
        private String query;

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(this);
        }
    }
}
