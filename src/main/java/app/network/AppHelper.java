package app.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.progress.TaskProgress;
import app.ui.callbacks.PlaceFailureListener;
import app.ui.callbacks.PlaceSuggestionListener;
import app.ui2.AppConfig;
import app.ui2.AppUtils;
import app.ui2.DialogCancelListener;
import app.ui2.LoadingDialog;
import app.ui2.LocationSettingsClickListener;
import app.ui2.PreferenceStore;
import dk.garnonor.navidocmileage.R;
import expense.model.ExpenseLine;
import k.a.a.api.ApiService;
import k.a.a.api.HeaderInterceptor;
import k.a.a.api.dispatch.MileageRateCallback;
import k.a.a.logging.EventLogger;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one network facade: the Retrofit clients, the shared request body and every server request
 * of the app, plus the small location and number helpers the screens share. Each request goes
 * through a new TaskProgress, whose RequestDispatcher picks the endpoint and the reply's parser.
 */
public class AppHelper {

    // the body the callers fill between prepareRequest and send
    public static JsonObject requestParams = new JsonObject();
    public static ProgressBar progressBar;
    // the expense server's service; set to null to rebuild it with the current pref_server suffix
    public static ApiService apiClient;
    /**
     * Built once from directions_url and kept for the life of the process.
     */
    public static ApiService directionsClient;
    // the GPS settings dialog shown by enableGps
    public static Dialog locationDialog;
    // the client handed out last, read by isBusy
    public static TaskProgress client;

    /**
     * Each call replaces client, so isBusy reflects only the newest request, even if an older one
     * is still running.
     */
    public static TaskProgress getClient(EventLogger cb) {
        client = new TaskProgress(cb);
        return client;
    }

    public static boolean isBusy() {
        return client != null && client.state.busy;
    }

    public static ApiService getApiService() {
        if (apiClient == null) {
            // With the empty default suffix the base becomes server_url + "api/", and with "2" it
            // becomes "api2/". Retrofit rejects a base URL that does not end in "/".
            String suffix = PreferenceStore.getInstance().prefs.getString("pref_server", "");
            apiClient = buildRetrofit(AppUtils.appContext.getString(R.string.server_url) + "api" + suffix + "/").create(ApiService.class);
        }
        return apiClient;
    }

    public static ApiService getDirectionsService() {
        if (directionsClient == null) {
            // directions_url must itself end in "/", because Retrofit rejects any other base URL.
            directionsClient = buildRetrofit(AppUtils.appContext.getString(R.string.directions_url)).create(ApiService.class);
        }
        return directionsClient;
    }

    public static Retrofit buildRetrofit(String baseUrl) {
        // Both the expense server and the directions service get a fresh OkHttpClient with
        // HeaderInterceptor.
        OkHttpClient httpClient = new OkHttpClient.Builder().addInterceptor(new HeaderInterceptor()).build();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // replies are handed on on the main thread, where the parsers touch the screens
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Starts a new request body with the common keys: the selected user, the user's company, the
     * login Guid, the language and, when above zero, the invoice id.
     */
    public static void prepareRequest(EventLogger cb, int invoiceId) {
        // A fresh object is created so that keys from an earlier request never carry over. Callers
        // add their own keys only after this call.
        requestParams = new JsonObject();
        requestParams.addProperty("UserId", AppConfig.selectedUserId);
        // The company id is stored per user under a key ending in userKey; -1 is sent when none is
        // saved.
        requestParams.addProperty("CompanyId", PreferenceStore.getInstance().prefs.getInt("pref_company_id_" + AppConfig.userKey, -1));
        requestParams.addProperty("Guid", AppConfig.guid);
        requestParams.addProperty("Lang", PreferenceStore.getInstance().isDanish() ? "da-Dk" : "en-US");
        // An id of zero or below leaves InvId out of the body entirely rather than sending it.
        if (invoiceId > 0) {
            requestParams.addProperty("InvId", invoiceId);
        }
    }

    public static void login(Activity activity, EventLogger cb, String user, String pwd) {
        // Login does not call prepareRequest, so the body holds only these three keys.
        requestParams = new JsonObject();
        requestParams.addProperty("Uname", user);
        requestParams.addProperty("Pwd", pwd);
        requestParams.addProperty("Type", 1);
        LoadingDialog.showLoading(activity);
        // the user name is the tag LoginHandler keeps as the key suffix of the user's settings
        getClient(cb).send(5, requestParams, user);
    }

    public static void handlePrivacyResult(Activity activity, EventLogger cb, boolean accepted) {
        requestParams = new JsonObject();
        requestParams.addProperty("UserId", AppConfig.logOnUserId);
        requestParams.addProperty("Privacy", accepted);
        LoadingDialog.showLoading(activity);
        // Several requests share send code 9 and differ in the tag after the body: 115 here, 111
        // for tokens, 105 for saving lines.
        getClient(cb).send(9, requestParams, 115);
    }

    public static void registerToken(Activity activity, EventLogger cb, String token, boolean remove) {
        requestParams = new JsonObject();
        requestParams.addProperty("UserId", AppConfig.logOnUserId);
        requestParams.addProperty("Token", token);
        requestParams.addProperty("Remove", remove);
        LoadingDialog.showLoading(activity);
        getClient(cb).send(9, requestParams, 111);
    }

    /**
     * Saves the given lines; with newLine (a line being added) the reply hands that line on, with
     * the server's id copied into it.
     */
    public static void saveLines(Activity activity, EventLogger cb, int invoiceId, JsonArray lines, ExpenseLine newLine, boolean isLocked) {
        prepareRequest(cb, invoiceId);
        requestParams.add("PostingLines", lines);
        requestParams.addProperty("ISTransational", isLocked);
        LoadingDialog.showLoading(activity);
        getClient(cb).send(9, requestParams, 105, newLine);
    }

    public static void requestDetailReport(Activity activity, EventLogger cb, int expenseId, int invoiceId) {
        prepareRequest(cb, invoiceId);
        requestParams.addProperty("InvLineId", expenseId);
        LoadingDialog.showLoading(activity);
        // The cast passes one null tag to send; an uncast null would be taken as the whole
        // argument array.
        getClient(cb).send(7, requestParams, (Object) null);
    }

    public static void openLedgerPicker(Activity activity, EventLogger cb, int invoiceId, int expenseId, String search, int tag, ExpenseLine line) {
        prepareRequest(cb, invoiceId);
        requestParams.addProperty("InvLineId", expenseId);
        requestParams.addProperty("searchText", search);
        LoadingDialog.showLoading(activity);
        getClient(cb).send(13, requestParams, tag, line);
    }

    /**
     * Asks the server for the rate and total of a line; the reply comes as "OnGetMileageRate" with
     * a RateSummary.
     */
    public static void calculateMileage(Activity activity, EventLogger cb, int invoiceId, int expenseId, String currency, String costType, String qty, String date) {
        prepareRequest(cb, invoiceId);
        requestParams.addProperty("InvLineId", expenseId);
        requestParams.addProperty("currency", currency);
        requestParams.addProperty("Costtype", costType);
        requestParams.addProperty("Qty", qty);
        requestParams.addProperty("LineDate", date);
        TaskProgress task = getClient(cb);
        // This request bypasses send, so the busy flag is set by hand, and MileageRateCallback
        // gets the same state and callback.
        task.state.busy = true;
        LoadingDialog.showLoading(activity);
        getApiService().getMileageRate(requestParams).enqueue(new MileageRateCallback(task.state, task.callback));
    }

    /**
     * Asks the directions service for the route; the reply comes as "OnDirectSuccess" with the
     * points, the distance in the given unit and the duration.
     */
    public static void drawRoute(Activity activity, EventLogger cb, LatLng from, LatLng to, boolean distanceOnly, String unit) {
        JsonObject query = new JsonObject();
        // Coordinates go as "lat,lng" text, so 55.67 and 12.56 become "55.67,12.56".
        query.addProperty("origin", from.latitude + "," + from.longitude);
        query.addProperty("destination", to.latitude + "," + to.longitude);
        query.addProperty("mode", "driving");
        query.addProperty("key", activity.getString(R.string.google_maps_key));
        LoadingDialog.showLoading(activity);
        getClient(cb).send(18, query, 18, distanceOnly, unit);
    }

    public static void performSearch(Activity activity, EventLogger listener, String query) {
        // The call returns before any result arrives. Predictions go to listener, and failures are
        // reported against activity.
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder().setQuery(query).build();
        AppConfig.placesClient.findAutocompletePredictions(request)
                .addOnSuccessListener(new PlaceSuggestionListener(listener))
                .addOnFailureListener(new PlaceFailureListener(activity));
    }

    // zero in the user's number format
    public static String getZeroValue() {
        // Danish uses a comma as the decimal separator; keep this value in step with
        // getDecimalSeparator.
        return PreferenceStore.getInstance().isDanish() ? "0,00" : "0.00";
    }

    public static String getDecimalSeparator() {
        return PreferenceStore.getInstance().isDanish() ? "," : ".";
    }

    /**
     * The location of an address text, or null when the geocoder finds none.
     */
    public static Location parseLocation(String address) {
        try {
            // Only the best match is asked for. An IOException, such as no network, is printed and
            // treated as not found.
            List<Address> addresses = AppConfig.geocoder.getFromLocationName(address, 1);
            if (addresses != null && !addresses.isEmpty()) {
                // The provider name is left empty, and only latitude and longitude are filled in.
                Location location = new Location("");
                location.setLatitude(addresses.get(0).getLatitude());
                location.setLongitude(addresses.get(0).getLongitude());
                return location;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The address text of a location, or "" when the geocoder finds none.
     */
    public static String getAddressFor(Location location) {
        try {
            List<Address> addresses = AppConfig.geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                StringBuilder text = new StringBuilder();
                // The bound is inclusive because getMaxAddressLineIndex returns the last index.
                // For example, 1 means two lines joined as "a, b", and -1 means none, giving "".
                for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++) {
                    if (i > 0) {
                        text.append(", ");
                    }
                    text.append(addresses.get(0).getAddressLine(i));
                }
                return text.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getCurrentTimestamp() {
        // Uses the app's date pattern followed by 24-hour hours and minutes, in the device's
        // default locale and time zone.
        return new SimpleDateFormat(AppUtils.getDatePattern() + " HH:mm").format(new Date());
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts; when network location alone is on, this returns false.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Asks the user to turn GPS on; OK opens the location settings (request 103), Cancel closes.
     */
    public static void enableGps(Activity activity) {
        locationDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.request_location_updates)
                .setMessage("GPS is turned off. Turn on location to record the trip.")
                .setPositiveButton(R.string.ok, new LocationSettingsClickListener(activity))
                .setNegativeButton(R.string.cancel, new DialogCancelListener())
                .show();
    }

    public static void setLocationEnabled(Context context, boolean enabled) {
        // apply writes asynchronously, so the value may not be on disk when this returns. Readers
        // must use exactly this key.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("requesting_locaction_updates", enabled).apply();
    }

    public static String formatLocation(Location location) {
        // A null location gives "Unknown location"; otherwise the result looks like "(55.6,
        // 12.5)".
        return location == null ? "Unknown location"
                : "(" + location.getLatitude() + ", " + location.getLongitude() + ")";
    }
}
