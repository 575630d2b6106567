/*
 * Holds process-wide static session settings that are read and written across the app, plus a
 * lazily loaded currency and the Places client and Geocoder. initPlaces needs
 * AppUtils.currentActivity to be set first. It initializes the Places SDK only once but builds a
 * new client and geocoder on every call.
 */
package app.ui2;

import android.location.Geocoder;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.net.PlacesClient;

import dk.garnonor.navidocmileage.R;

import java.util.Locale;

public class AppConfig {
    public static int logOnUserId = -1;
    public static int selectedUserId = -1;
    public static int expenseMilCompId = -1;
    public static String defaultStartAddress = "";
    public static String defaultCarRegNo = "";
    public static String currency = "";
    public static String userKey = "";
    public static String logOnUserName = "";
    public static String selectedUserName = "";
    public static String companyName = "";
    public static String guid = "";
    public static String userEmail = "";
    public static Locale locale;
    public static int requestDelayMillis = 2000;

    public static String getCurrency(){
        // An empty string means the currency is not loaded yet. After the first load the value is
        // cached, so a later change of AppConfig.userKey does not refresh it until currency is
        // reset to "".
        if (currency.isEmpty()){
            currency = PreferenceStore.getInstance().getCurrency();
        }

        return currency;
    }

    public static PlacesClient placesClient;
    public static boolean isOtherUserSelected = false;
    public static boolean isLoggedIn = false;
    public static Geocoder geocoder;
    public static void initPlaces(){
        if (!Places.isInitialized()) {
            Places.initialize(AppUtils.currentActivity, AppUtils.currentActivity.getString(R.string.google_maps_key));
        }

        placesClient = Places.createClient(AppUtils.currentActivity );
        geocoder = new Geocoder(AppUtils.currentActivity, Locale.getDefault());
    }
}
