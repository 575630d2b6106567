package app.ui2;

import android.location.Geocoder;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.net.PlacesClient;

import dk.garnonor.navidocmileage.R;

import java.util.Locale;

/**
 * Process-wide mutable settings; values start empty or -1 and are filled by other screens.
 */
public class AppConfig {
    public static int pendingRequestCode = -1;
    public static int pendingResultCode = -1;
    public static int pendingStatus = -1;
    public static String apiKey = "";
    public static String userName = "";
    public static String currency = "";
    public static String distanceUnit = "";
    public static String languageTag = "";
    public static String userId = "";
    public static String userPass = "";
    public static String serverUrl = "";
    public static String userEmail = "";
    public static Locale locale;
    public static int requestDelayMillis = 2000;

    public static String getCurrency(){
        // Reads the stored currency lazily, once; an empty stored value is read again on each
        // call.
        if (currency.isEmpty()){
            currency = PreferenceStore.getInstance().getCurrency();
        }

        return currency;
    }

    public static PlacesClient placesClient;
    public static boolean isPlacesReady = false;
    public static boolean isGeocoderReady = false;
    public static Geocoder geocoder;
    /**
     * Requires AppUtils.currentActivity to be set; Places is initialized once, but a new client
     * and geocoder are created on every call.
     */
    public static void initPlaces(){
        if (!Places.isInitialized()) {
            Places.initialize(AppUtils.currentActivity, AppUtils.currentActivity.getString(R.string.google_maps_key));
        }

        placesClient = Places.createClient(AppUtils.currentActivity );
        geocoder = new Geocoder(AppUtils.currentActivity, Locale.getDefault());
    }
}
