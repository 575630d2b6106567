// Stand-in for the Places SDK's Places: initialisation and the client. Google's server can't be
// had, so the client answers autocomplete from a small list of Danish addresses kept in stubs/
// (com/google/android/libraries/places/api/net/addresses.txt, read by the geocoder stand-in
// geocoder.LocalGeocoder); not the real SDK.
package com.google.android.libraries.places.api;

import android.content.Context;
import android.location.Address;

import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import geocoder.LocalGeocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Places {
    private static String apiKey;

    private Places() {
    }

    /**
     * Any non-null key counts; it is never sent or checked.
     */
    public static void initialize(Context context, String apiKey) {
        Places.apiKey = apiKey;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }

    public static PlacesClient createClient(Context context) {
        if (!isInitialized())
            throw new IllegalStateException("Places must be initialized first.");
        // The task is already complete on return, unlike the SDK's network call.
        return request -> {
            try {
                return Tasks.forResult(FindAutocompletePredictionsResponse.newInstance(find(request)));
            } catch (IOException e) {
                return Tasks.forException(e);
            }
        };
    }

    /** Every word of the query must begin a word of the address (case-insensitive). */
    private static List<AutocompletePrediction> find(FindAutocompletePredictionsRequest request) throws IOException {
        List<AutocompletePrediction> found = new ArrayList<>();
        String[] words = request.getQuery() == null ? new String[0] : request.getQuery().toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+");
        for (Address place : LocalGeocoder.places()) {
            String address = place.getAddressLine(0);
            String[] parts = address.split(",\\s*", 2);
            boolean match = words.length > 0;
            String lower = " " + address.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ");
            for (String word : words)
                match &= word.isEmpty() || lower.contains(" " + word);
            if (match)
                found.add(AutocompletePrediction.builder()
                        .setFullText(address).setPrimaryText(parts[0]).setSecondaryText(parts.length > 1 ? parts[1] : "").build());
        }
        return found;
    }
}
