/*
 * Static helpers shared by the UI: a lazily built Google Maps web-services client, map camera
 * moves, toasts, switching the app locale, dates formatted by the language preference, arithmetic
 * on amounts stored as locale-formatted strings, keyboard control, and the JSON body for an
 * expense line. The amount helpers all follow one path: strip the grouping separators for the
 * current language, parse to double, compute, format back with that language's locale and two
 * decimals, then pass the result through normalizeAmount. The language comes from
 * PreferenceStore.isDanish, which is true unless the language preference contains "Eng".
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.gson.JsonObject;
import com.google.maps.GeoApiContext;
import com.google.android.gms.maps.model.LatLng;

import dk.garnonor.navidocmileage.R;
import dk.garnonor.navidocmileage.activities.SearchActivity;

import expense.model.ExpenseLine;
import app.network.AppHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AppUtils {
    public static int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Must be set before getApiClient, setAppLocale or any error toast in the amount helpers.
     * setAppLocale may replace it with a configuration context.
     */
    public static Context appContext;
    /**
     * Read by adjustForKeyboard when it is given null, and by AppConfig.initPlaces.
     */
    public static Activity currentActivity;
    public static String deviceName = (Build.BRAND + " " + Build.MODEL);
    public static GeoApiContext apiClient = null;
    public static SearchActivity searchActivity = null;

    public static GeoApiContext getApiClient(){

        // Built on first use and reused afterwards; appContext must be set, because the API key is
        // read from its resources.
        if (apiClient == null) {

            // connect and read timeouts of the http client
            apiClient = new GeoApiContext.Builder()
                    .apiKey(appContext.getString(R.string.google_maps_key))
                    .connectTimeout(30L, TimeUnit.SECONDS)
                    .readTimeout(45L, TimeUnit.SECONDS)
                    .retryTimeout(60000L, TimeUnit.MILLISECONDS)
                    .maxRetries(2)
                    .build();
        }
        return apiClient;
    }

    public static void moveCamera(GoogleMap map, LatLng pos) {
        // The first move centers on pos at zoom 14. The second sets the same center and zoom with
        // bearing and tilt at zero, so the map ends up north-up and flat whatever its earlier
        // orientation.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 14.0f));
        map.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(pos, 14.0f, 0.0f, 0.0f)));
    }

    public static void showLongToast(Context context, String message){
        Toast.makeText(context, message,
                Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(Context context, String message){
        Toast.makeText(context, message,
                Toast.LENGTH_SHORT).show();
    }

    public static void setAppLocale(String localeCode, String dialect)
    {
        Resources res = appContext.getResources();
        Configuration conf = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        conf.setLocale(new Locale(localeCode, dialect));// API 17+ only.
        // On newer APIs appContext becomes a configuration context with the new locale.
        if (sdkVersion > Build.VERSION_CODES.N) {
            appContext = appContext.getApplicationContext().createConfigurationContext(conf);
        } else {
            res.updateConfiguration(conf, dm);
        }

    }

    public static String getDatePattern(){
        String dateFormatPattern = "";

        // pref_lang defaults to "Dansk", so with no stored language the day-first pattern is used.
        // Any stored value containing "Eng" switches to month-first with slashes.
        if(PreferenceStore.getInstance().getPrefForKey("pref_lang").contains("Eng")) {
            dateFormatPattern = "MM/dd/yyyy";
        } else {
            dateFormatPattern = "dd-MM-yyyy";
        }

        return dateFormatPattern;
    }

    /**
     * Returns null when the string does not match the pattern. SimpleDateFormat is lenient by
     * default, so out-of-range fields roll over instead of failing.
     */
    public static Date parseDate(String dateString){
        Date returnDate = null;
        String dateFormatPattern = getDatePattern();

        if(dateFormatPattern.isEmpty()) {
            dateFormatPattern = "dd-MM-yyyy";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(dateFormatPattern);

        try {
            returnDate = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            e.getMessage();
        }

        return returnDate;
    }

    public static String formatAmount(String amount){
        if (amount.isEmpty()) return amount;

        // Danish input uses "." for grouping and "," for decimals, so "1.234,5" becomes "1234,5"
        // here and "1234.5" on the next step. English input only drops the "," grouping, so
        // "1,234.5" becomes "1234.5".
        String value = (PreferenceStore.getInstance().isDanish()) ? amount.replace(".", "") : amount.replace(",", "");

        value = (PreferenceStore.getInstance().isDanish()) ? value.replace(",", ".") : value;

        double d = 0;

        try {
            d = Double.valueOf(value);

            final Locale currentLocale = PreferenceStore.getInstance().isDanish() ?
                    new Locale("da", "DK") : new Locale("en", "US");

            DecimalFormat formatter  = (DecimalFormat) NumberFormat.getNumberInstance(currentLocale);
            // With the locale's symbols this prints a group every three digits and exactly two
            // decimals, rounding half-even. For example, 1234.5 becomes "1.234,50" for Danish and
            // "1,234.50" for English.
            formatter.applyPattern("#,###.##");
            formatter.setMinimumFractionDigits(2);
            formatter.setMaximumFractionDigits(2);
            amount = normalizeAmount(formatter.format(d));
        }
        catch (Exception e){
            e.printStackTrace();
            showLongToast(appContext, e.getMessage());
        }

        return amount;
    }

    public static String formatDate(Date date){

        // The pattern is looked up on every call, so a language change takes effect at once.
        SimpleDateFormat sdf = new SimpleDateFormat(getDatePattern());

        return sdf.format(date);
    }

    public static String formatTime(Date time, String timeFormat){

        // Always formats as 24-hour hours and minutes, such as 14:05.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        return sdf.format(time);
    }

    /**
     * Returns amount2 minus amount1, so ("10.00", "25.00") gives "15.00" in English. An empty
     * amount1, or a value that cannot be parsed, returns amount2 as given.
     */
    public static String subtractAmounts(String amount1, String amount2){
        if (amount1.isEmpty()) return amount2;

        // Applies the same separator cleanup as formatAmount, to both operands.
        amount1 = (PreferenceStore.getInstance().isDanish()) ? amount1.replace(".", "") : amount1.replace(",", "");

        amount1 = (PreferenceStore.getInstance().isDanish()) ? amount1.replace(",", ".") : amount1;

        String value2 = (PreferenceStore.getInstance().isDanish()) ? amount2.replace(".", "") : amount2.replace(",", "");

        value2 = (PreferenceStore.getInstance().isDanish()) ? value2.replace(",", ".") : value2;

        try {
            double d1 = Double.valueOf(amount1);
            double d2 = Double.valueOf(value2);

            double res = d2 - d1;

            final Locale currentLocale = PreferenceStore.getInstance().isDanish() ?
                    new Locale("da", "DK") : new Locale("en", "US");

            DecimalFormat formatter  = (DecimalFormat) NumberFormat.getNumberInstance(currentLocale);
            formatter.applyPattern("#,###.##");
            formatter.setMinimumFractionDigits(2);
            formatter.setMaximumFractionDigits(2);
            amount2 = normalizeAmount(formatter.format(res));
        }
        catch (Exception e){
            e.printStackTrace();
            showLongToast(appContext, e.getMessage());
        }

        return amount2;
    }

    /**
     * Returns amount1 plus amount2 formatted for the language; for example, ("1.200,00", "300,50")
     * gives "1.500,50" in Danish. If amount1 is empty or a value cannot be parsed, amount2 is
     * returned as given.
     */
    public static String addAmounts(String amount1, String amount2){
        if (amount1.isEmpty()) return amount2;

        amount1 = (PreferenceStore.getInstance().isDanish()) ? amount1.replace(".", "") : amount1.replace(",", "");

        amount1 = (PreferenceStore.getInstance().isDanish()) ? amount1.replace(",", ".") : amount1;

        String value2 = (PreferenceStore.getInstance().isDanish()) ? amount2.replace(".", "") : amount2.replace(",", "");

        value2 = (PreferenceStore.getInstance().isDanish()) ? value2.replace(",", ".") : value2;

        try {
            double d1 = Double.valueOf(amount1);
            double d2 = Double.valueOf(value2);

            double res = d1 + d2;

            final Locale currentLocale = PreferenceStore.getInstance().isDanish() ?
                    new Locale("da", "DK") : new Locale("en", "US");

            DecimalFormat formatter  = (DecimalFormat) NumberFormat.getNumberInstance(currentLocale);
            formatter.applyPattern("#,###.##");
            formatter.setMinimumFractionDigits(2);
            formatter.setMaximumFractionDigits(2);
            amount2 = normalizeAmount(formatter.format(res));
        }
        catch (Exception e){
            e.printStackTrace();
            showLongToast(appContext, e.getMessage());
        }

        return amount2;
    }

    public static String multiplyAmounts(String amount1, String amount2){
        // Zero in the current language's decimal style, which is returned only if parsing fails.
        String multiplied = "0.00";

        multiplied = (PreferenceStore.getInstance().isDanish()) ? "0,00" : multiplied;

        // An empty operand returns amount1 unchanged, which is "" when amount1 is the empty one.
        if (amount1.isEmpty() || amount2.isEmpty()) {
            return amount1;
        }

        amount1 = (PreferenceStore.getInstance().isDanish()) ? amount1.replace(".", "") : amount1.replace(",", "");

        amount1 = (PreferenceStore.getInstance().isDanish()) ? amount1.replace(",", ".") : amount1;

        amount2 = (PreferenceStore.getInstance().isDanish()) ? amount2.replace(".", "") : amount2.replace(",", "");

        amount2 = (PreferenceStore.getInstance().isDanish()) ? amount2.replace(",", ".") : amount2;

        try {
            double d2 = Double.valueOf(amount1);
            double d3 = Double.valueOf(amount2);

            // For example, "2,5" times "100,00" in Danish gives 250, which is formatted as
            // "250,00".
            double res = d2 * d3;

            final Locale currentLocale = PreferenceStore.getInstance().isDanish() ?
                    new Locale("da", "DK") : new Locale("en", "US");

            DecimalFormat formatter  = (DecimalFormat) NumberFormat.getNumberInstance(currentLocale);
            formatter.applyPattern("#,###.##");
            formatter.setMinimumFractionDigits(2);
            formatter.setMaximumFractionDigits(2);
            multiplied = normalizeAmount(formatter.format(res));
        }
        catch (Exception e){
            e.printStackTrace();
            showLongToast(appContext, e.getMessage());
        }

        return multiplied;
    }

    /**
     * Pads or cuts the fraction to two digits using the separator from getDecimalSeparator(). Example with a
     * point separator: "3" becomes "3.00" and "2.5" becomes "2.50".
     */
    public static String normalizeAmount(String amount){
        if (amount == null || amount.isEmpty()){
            return amount;
        }

        // The branch follows AppHelper's separator, not the language preference, so the string has
        // to use that same separator.
        if (AppHelper.getDecimalSeparator().equalsIgnoreCase(",")){
            String[] whole = amount.split(",");

            if (whole.length > 1){
                if (whole[1].length() == 1){
                    // A single fraction digit gets a trailing zero: "2,5" becomes "2,50".
                    amount  = amount + "0";
                } else if (whole[1].length() > 2){
                    // Extra digits are cut, not rounded: "2,567" becomes "2,56".
                    amount = whole[0] + AppHelper.getDecimalSeparator() +
                            whole[1].charAt(0) + whole[1].charAt(1);
                }
            } else if (whole.length == 1 && whole[0].length() == 1){
                // Only a whole number of one character is padded here: "5" becomes "5,00".
                amount = amount + AppHelper.getDecimalSeparator() + "00";
            }
        } else {
            if (!amount.contains(".")){
                // A string with no point gets the separator and two zeros: "12" becomes "12.00".
                amount = amount + AppHelper.getDecimalSeparator() + "00";
            } else {
                // split takes a regex, so the point has to be escaped.
                String[] whole = amount.split("\\.");

                if (whole.length > 1){
                    if (whole[1].length() == 1){
                        amount = whole[0] + AppHelper.getDecimalSeparator() + whole[1] + "0";
                    } else if (whole[1].length() > 2){
                        // Cutting makes "3.14159" into "3.14".
                        amount = whole[0] + AppHelper.getDecimalSeparator() +
                                whole[1].charAt(0) + whole[1].charAt(1);
                    }
                } else if (whole.length == 1 && whole[0].length() == 1){
                    amount = amount + AppHelper.getDecimalSeparator() + "00";
                }
            }
        }

        return amount;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void adjustForKeyboard(Activity mainActivity)
    {
        if (mainActivity == null) {
            mainActivity = AppUtils.currentActivity;
        }

        // Keeps the soft keyboard hidden whenever this window gains focus. It needs a non-null
        // activity, so null falls back to currentActivity.
        mainActivity.getWindow().setSoftInputMode
                (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static String localizeDecimal(String value){
        if (value == null || value.isEmpty()) {
            return value;
        }

        // Only the decimal mark is swapped: "2.5" becomes "2,5" for Danish, and "2,5" becomes
        // "2.5" otherwise.
        if (PreferenceStore.getInstance().isDanish()){
            value = value.replace(".", ",");
        } else {
            value = value.replace(",", ".");
        }

        return value;
    }

    /**
     * Copies an ExpenseLine into a JSON body keyed by the server's field names; dimStr is passed
     * through as DimStr.
     */
    public static JsonObject buildLineRequest(ExpenseLine line, String dimStr){
        JsonObject request = new JsonObject();

        request.addProperty("id", line.expenseId);
        request.addProperty("EnableMilCalc", line.enableMilCalc);
        request.addProperty("StartTime", line.startTime);
        request.addProperty("EndTime", line.endTime);
        request.addProperty("StartAddress", line.startAddress);
        request.addProperty("EndAddress", line.endAddress);
        request.addProperty("CarRegNo", line.getCarRegNo());
        request.addProperty("IsRoundTrip", line.returnTrip);
        // This value is overwritten by the second "KMUnit" below, because JsonObject.addProperty
        // replaces an existing key, so the line's own unit is what gets sent.
        request.addProperty("KMUnit", PreferenceStore.getInstance().getDistanceUnit());
        request.addProperty("LineDate", line.date);
        request.addProperty("TravelId", line.travelId);
        request.addProperty("Costtype", line.getCostType());
        request.addProperty("description", line.getDescription());
        request.addProperty("LineNotes", line.lineNotes);
        request.addProperty("PaymentMethod", "sal");
        request.addProperty("currency", line.getCurrency());
        request.addProperty("Qty", line.getQty());
        request.addProperty("amount", line.getAmount());
        request.addProperty("DimStr", dimStr);
        request.addProperty("ExchangeRate", line.getExchangeRate());
        request.addProperty("LineTotal", line.getTotal());
        request.addProperty("ExpPayMethodId", line.expensePayMethodId);
        // A zero type id is replaced by 1 on the line object itself, so the caller's line keeps
        // the change after the request is built.
        if (line.expensePayTypeId == 0) {
            line.expensePayTypeId = 1;
        }
        request.addProperty("ExpPayTypeId", line.expensePayTypeId);
        request.addProperty("OwnKm", line.getOwnKm());
        request.addProperty("KMUnit", line.getKmUnit());
        request.addProperty("LedgerAcc", line.ledgerAccount);
        request.addProperty("MarkInvoice", line.markInvoice);
        request.addProperty("LineMarkingValue", line.markInvoiceValue);

        return request;
    }
}
