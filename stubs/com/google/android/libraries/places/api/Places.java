// Stand-in for the Places SDK's Places: initialisation and the client. Google's server can't be
// had, so the client answers autocomplete from a small list of Danish addresses kept in stubs/
// (classpath resource com/google/android/libraries/places/api/net/addresses.txt); not the real SDK.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Places {
    private static final String ADDRESSES = "com/google/android/libraries/places/api/net/addresses.txt";
    private static String apiKey;
    private static List<String> addresses;

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        Places.apiKey = apiKey;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }

    public static PlacesClient createClient(Context context) {
        if (!isInitialized())
            throw new IllegalStateException("Places must be initialized first.");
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
        for (String address : addresses()) {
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

    private static synchronized List<String> addresses() throws IOException {
        if (addresses == null) {
            InputStream in = Places.class.getClassLoader().getResourceAsStream(ADDRESSES);
            if (in == null)
                in = new FileInputStream("stubs/" + ADDRESSES);
            List<String> lines = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; )
                    if (!line.trim().isEmpty())
                        lines.add(line.trim());
            }
            addresses = lines;
        }
        return addresses;
    }
}
