/*
 * Parses a Google Directions JSON reply into a distance text, a duration text and, unless distance
 * only is requested, a list of route coordinates, then reports them to the listener. setArgs must
 * run first to set the tag, the distance-only switch and the unit. The distance and duration come
 * from each leg in turn, so the values of the last leg read are kept. The distance is normalised
 * to kilometres, localised and formatted, then converted to miles for any unit other than "Km".
 */
package app.invoice.parser;

import com.google.android.gms.maps.model.LatLng;

import app.location.RouteText;
import app.ui2.PreferenceStore;
import dk.garnonor.navidocmileage.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DirectionsResponseHandler extends ResponseHandler {
    /**
     * Null after parsing when distanceOnly is true; otherwise holds the decoded points.
     */
    public ArrayList<LatLng> routePoints = null;
    public boolean distanceOnly;
    public String distanceUnit;
    public String distanceText;
    public String durationText;

    @Override
    public void setArgs(Object... args) {
        // The unit preference is read first so args[2] can override it.
        this.distanceUnit = PreferenceStore.getInstance().getDistanceUnit();
        if (args != null) {
            this.tag = args[0];
        }
        if (args.length > 1 && (args[1] instanceof Boolean)) {
            this.distanceOnly = ((Boolean) args[1]).booleanValue();
        }
        if (args.length > 2 && (args[2] instanceof String)) {
            this.distanceUnit = (String) args[2];
        }
    }

    @Override
    public void parseResponse(JSONObject response) {
        if (response == null) {
            if (listener != null)
                listener.report("OnFailure", app.ui2.AppUtils.currentActivity.getResources().getString(R.string.error_occured), tag);
        } else {
            this.routePoints = null;
            try {
                // A missing "routes", "legs", "distance" or "duration" key throws and is reported
                // as a parsing failure.
                JSONArray routes = response.getJSONArray("routes");
                for (int i = 0; i < routes.length(); i++) {
                    JSONObject route = (JSONObject) routes.get(i);
                    JSONArray legs = route.getJSONArray("legs");
                    ArrayList<LatLng> persist = new ArrayList<>();
                    for (int a = 0; a < legs.length(); a++) {
                        JSONArray steps = ((JSONObject) legs.get(a)).getJSONArray("steps");
                        JSONObject leg = legs.getJSONObject(a);
                        JSONObject distance = leg.getJSONObject("distance");
                        JSONObject duration = leg.getJSONObject("duration");
                        // The text is reduced to a plain kilometre number. Example: "1,234 m"
                        // loses the comma and the "m", and Double.valueOf trims the leftover
                        // space, giving 1234 / 1000 = "1.234". "12.5 km" becomes "12.5 " and needs
                        // no division.
                        this.distanceText = distance.getString("text");
                        if (this.distanceText != null) {
                            this.distanceText = this.distanceText.replace(",", "");
                            if (this.distanceText.contains("km")) {
                                this.distanceText = this.distanceText.replace("km", "");
                            } else {
                                this.distanceText = this.distanceText.replace("m", "");
                                this.distanceText = String.valueOf(Double.valueOf(this.distanceText).doubleValue() / 1000.0d);
                            }
                        }
                        this.durationText = duration.getString("text");
                        // Points are decoded only when distanceOnly is false.
                        if (!this.distanceOnly) {
                            // The list is recreated for each leg, so after the loops it holds the
                            // points of the last leg of the last route.
                            this.routePoints = new ArrayList<>();
                            for (int k = 0; k < steps.length(); k++) {
                                ArrayList<LatLng> poly = new ArrayList<>();
                                String encodedString = (String) ((JSONObject) ((JSONObject) steps.get(k)).get("polyline")).get("points");
                                // The step's "points" string is in the encoded polyline format:
                                // each value is a delta from the previous point, spread over 5-bit
                                // chunks.
                                int index = 0;
                                int len = encodedString.length();
                                int lat = 0;
                                int lng = 0;
                                ArrayList<LatLng> latLngs = new ArrayList<>();
                                // decode the step's encoded polyline into coordinates
                                outer:
                                while (index < len) {
                                    int shift = 0;
                                    // Starting at 1 and taking 1 from each chunk gives the same
                                    // total as masking off the continuation bit; a chunk of 31 or
                                    // more means more chunks follow.
                                    int result = 1;
                                    while (true) {
                                        int index2 = index + 1;
                                        int b = (encodedString.charAt(index) - '?') - 1;
                                        result += b << shift;
                                        shift += 5;
                                        // The low bit carries the sign. Example: '?' decodes to 0,
                                        // '@' to -1 and 'A' to 1.
                                        if (b < 31) {
                                            if ((result & 1) != 0) {
                                                result = ~(result >> 1);
                                            } else {
                                                result >>= 1;
                                            }
                                            lat += result;
                                            int shift2 = 0;
                                            int result2 = 1;
                                            while (true) {
                                                index = index2 + 1;
                                                int b2 = (encodedString.charAt(index2) - '?') - 1;
                                                result2 += b2 << shift2;
                                                shift2 += 5;
                                                if (b2 < 31) {
                                                    break;
                                                }
                                                index2 = index;
                                            }
                                            if ((result2 & 1) != 0) {
                                                result2 = ~(result2 >> 1);
                                            } else {
                                                result2 >>= 1;
                                            }
                                            lng += result2;
                                            // The running totals are in units of 1e-5 degree, so a
                                            // total of 3850000 becomes 38.5.
                                            latLngs.add(new LatLng(((double) lat) * 1.0E-5d, ((double) lng) * 1.0E-5d));
                                            continue outer;
                                        }
                                        index = index2;
                                    }
                                }
                                if (latLngs.size() > 0) {
                                    for (int a2 = 0; a2 < latLngs.size(); a2++) {
                                        poly.add(latLngs.get(a2));
                                    }
                                }
                                this.routePoints.addAll(poly);
                            }
                        }
                    }
                }
                // Runs after all routes, so an empty "routes" array leaves distanceText null here
                // and that null goes through the formatting.
                this.distanceText = app.ui2.AppUtils.formatAmount(app.ui2.AppUtils.localizeDecimal(this.distanceText));
                // Any unit other than "Km", in any letter case, is treated as miles.
                if (!this.distanceUnit.equalsIgnoreCase("Km")) {
                    this.distanceText = RouteText.toMiles(this.distanceText);
                }
                // Reports the points, distance and duration together under "OnDirectSuccess",
                // followed by the tag.
                listener.report("OnDirectSuccess", routePoints, this.distanceText, this.durationText, tag);
            } catch (Exception ex) {
                // Failures carry only the exception message; the values parsed so far stay in the
                // fields.
                if (listener != null) {
                    listener.report("OnFailure", "data parsing error: " + ex.getMessage(), tag);
                }
            }
        }

    }
}
