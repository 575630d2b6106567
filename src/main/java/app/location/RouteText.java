/*
 * Formats trip text for display: toMiles converts a kilometre amount held as a string, and
 * buildRouteSummary assembles a multi-line route description from localized labels read through
 * AppUtils.currentActivity, which must be set before it is called. Arithmetic on the amounts goes
 * through AppUtils.multiplyAmounts, with the factors written in the user's decimal format.
 */
package app.location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;

import app.ui2.AppUtils;

import app.network.AppHelper;

import dk.garnonor.navidocmileage.R;

public class RouteText {
    public static MarkerOptions startMarkerOptions;
    public static MarkerOptions endMarkerOptions;
    public static GoogleMap googleMap;
    public static Polyline polyline;

    public static String toMiles(String km){

        double kmToMilesFactor = 0.621371;
        String miles = km;

        // Null or empty input is returned unchanged; otherwise 10 becomes 10 × 0.621371, about
        // 6.21 miles.
        if (km != null && !km.isEmpty())
            miles = AppUtils.multiplyAmounts(km, AppUtils.localizeDecimal(String.valueOf(kmToMilesFactor)));

        return miles;
    }

    /**
     * Both addresses must be non-null. For a return trip with distance 20, two blocks are
     * produced, each showing 20 × 0.5 = 10, the second with from and to swapped; the duration is
     * not halved.
     */
    public static String buildRouteSummary(String fromAddress, String toAddress, String distance, String duration, boolean isReturnTrip) {
        String routeText;

        // An empty string for either address, not only for both, gives the single distance line,
        // which is not halved even for a return trip.
        if (fromAddress.isEmpty() || toAddress.isEmpty()) {
            // Without both addresses only the distance is shown
            routeText = AppUtils.currentActivity.getString(R.string.distance_string) + ": " + distance;
        }
        else {

            String from = AppUtils.currentActivity.getString(R.string.from) + ": " + fromAddress;
            String to = AppUtils.currentActivity.getString(R.string.to) + ": " + toAddress;
            String dist = AppUtils.currentActivity.getString(R.string.distance_string) + ": " + distance;
            String durationText;

            if (isReturnTrip) {
                // One half, written with the user's decimal separator.
                String half = "0" + AppHelper.getDecimalSeparator() + "5";
                distance = AppUtils.multiplyAmounts(distance, half);
                dist = AppUtils.currentActivity.getString(R.string.distance_string) + ": " + distance;
            }

            durationText = AppUtils.currentActivity.getString(R.string.duration_string) + " : " + duration;

            routeText = from
                    .concat("\n")
                    .concat(to)
                    .concat("\n")
                    .concat(dist)
                    .concat("\n")
                    .concat(durationText);

            if (isReturnTrip) {
                from = AppUtils.currentActivity.getString(R.string.from) + ": " + toAddress;
                to = AppUtils.currentActivity.getString(R.string.to) + ": " + fromAddress;

                // Three line breaks leave two blank lines between the outbound block and the
                // return block.
                routeText = routeText
                        .concat("\n")
                        .concat("\n")
                        .concat("\n")
                        .concat(from)
                        .concat("\n")
                        .concat(to)
                        .concat("\n")
                        .concat(dist)
                        .concat("\n")
                        .concat(durationText);
            }
        }

        return routeText;
    }
}
