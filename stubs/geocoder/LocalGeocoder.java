// Stand-in for the device's geocoding service, which on a phone asks Google's server (not to be had here): a
// Robolectric shadow of android.location.Geocoder, registered for every run in robolectric.properties. It answers
// from the address list that the Places stand-in also reads (com/google/android/libraries/places/api/net/addresses.txt,
// each line "latitude longitude address"); not the real service.
package geocoder;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class LocalGeocoder {
    private static final String ADDRESSES = "com/google/android/libraries/places/api/net/addresses.txt";
    /** How near, in metres, a listed address must be to name a location. */
    private static final float NEAR = 1000;
    private static List<Address> places;

    /** The listed addresses whose text contains the name (case-insensitive), at most max of them. */
    @Implementation
    protected List<Address> getFromLocationName(String name, int max) throws IOException {
        List<Address> found = new ArrayList<>();
        // A null name throws NullPointerException here, where Geocoder throws
        // IllegalArgumentException.
        String wanted = name.trim().toLowerCase(Locale.ROOT);
        for (Address place : places())
            if (!wanted.isEmpty() && found.size() < max && place.getAddressLine(0).toLowerCase(Locale.ROOT).contains(wanted))
                found.add(place);
        return found;
    }

    /** The nearest listed address within NEAR metres; none when nothing is that near. */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int max) throws IOException {
        // Ignores max and gives at most one address, the nearest; the service may give up to max
        // and rejects out-of-range coordinates with IllegalArgumentException.
        List<Address> found = new ArrayList<>();
        float nearest = NEAR;
        float[] metres = new float[1];
        for (Address place : places()) {
            Location.distanceBetween(latitude, longitude, place.getLatitude(), place.getLongitude(), metres);
            if (metres[0] <= nearest) {
                nearest = metres[0];
                found.clear();
                found.add(place);
            }
        }
        return found;
    }

    /** The listed addresses, each with its coordinates and its text as address line 0. */
    public static synchronized List<Address> places() throws IOException {
        if (places == null) {
            InputStream in = LocalGeocoder.class.getClassLoader().getResourceAsStream(ADDRESSES);
            if (in == null)
                in = new FileInputStream("stubs/" + ADDRESSES);
            List<Address> list = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    String[] parts = line.trim().split(" ", 3);
                    if (parts.length < 3)
                        continue;
                    Address place = new Address(Locale.ROOT);
                    place.setLatitude(Double.parseDouble(parts[0]));
                    place.setLongitude(Double.parseDouble(parts[1]));
                    place.setAddressLine(0, parts[2]);
                    list.add(place);
                }
            }
            places = list;
        }
        return places;
    }
}
