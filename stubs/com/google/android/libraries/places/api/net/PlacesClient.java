// Stand-in for the Places SDK's PlacesClient: autocomplete only, answered by the stand-in Places
// from a local address list; not the real SDK.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;

public interface PlacesClient {
    Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request);
}
