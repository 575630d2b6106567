/*
 * Draws the map activity's recorded locations. Each point goes into the route polyline, and the
 * first and last points get draggable green "start" and red "stop" markers. The map, the polyline
 * and the marker options are kept in static fields of RouteText, and the later steps of run read
 * them from there. The markers, locations and polyline are reported to the directions callback as
 * "setMarkers" when a callback is set, and the camera is then moved over the route.
 */
package app.ui.listeners;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;

import k.a.a.logging.EventLogger;
import app.location.db.LocationPoint;
import app.ui2.AppUtils;
import app.location.RouteText;
import dk.garnonor.navidocmileage.activities.MapActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the route of the map activity as a line with start and stop markers and moves the camera over it
 */
public class RouteMapUpdater implements Runnable {

    public final MapActivity activity;

    public RouteMapUpdater(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        GoogleMap googleMap = activity.googleMap;
        Polyline polyline = activity.routeLine;
        List<LocationPoint> locations = activity.locations;
        EventLogger callback = activity.directionsCallback;
        // With no locations, the map is left as it is.
        if (locations != null && locations.size() > 0) {
            // These static fields are overwritten on each run, so RouteText always holds the
            // latest map and polyline.
            RouteText.googleMap = googleMap;
            RouteText.polyline = polyline;
            ArrayList<LatLng> points = new ArrayList<>();
            LatLng lastPoint = null;
            LatLng middlePoint = null;
            for (int idx = 0; idx < locations.size(); idx++) {
                LocationPoint location = locations.get(idx);
                lastPoint = new LatLng(location.latitude, location.longitude);
                points.add(lastPoint);
                // middlePoint is the point at index size/2, e.g. index 2 for both 5 points and 4
                // points.
                if (idx == locations.size() / 2) {
                    middlePoint = new LatLng(location.latitude, location.longitude);
                }
                // With a single location, both branches run at index 0, so the start and stop
                // markers sit on the same spot.
                if (idx == 0) {
                    (RouteText.startMarkerOptions = new MarkerOptions()).position(lastPoint);
                    MarkerOptions startOptions = RouteText.startMarkerOptions;
                    startOptions.draggable(true);
                    startOptions.title("start");
                    startOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
                }
                if (idx == locations.size() - 1) {
                    (RouteText.endMarkerOptions = new MarkerOptions()).position(lastPoint);
                    MarkerOptions endOptions = RouteText.endMarkerOptions;
                    endOptions.draggable(true);
                    endOptions.title("stop");
                    endOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                }
            }
            // Markers are added after the loop because both options are complete only once the
            // first and last points have been seen.
            Marker startMarker = RouteText.googleMap.addMarker(RouteText.startMarkerOptions);
            Marker endMarker = RouteText.googleMap.addMarker(RouteText.endMarkerOptions);
            RouteText.polyline.setPoints(points);
            if (callback != null) {
                callback.log("setMarkers", startMarker, endMarker, locations, polyline);
            }
            LatLngBounds.Builder centerMap = new LatLngBounds.Builder();
            MarkerOptions startOptions = RouteText.startMarkerOptions;
            CameraUpdate center;
            // The camera target is the bounds around the start and stop positions, with 12 pixels
            // of padding.
            if (startOptions != null && RouteText.endMarkerOptions != null) {
                centerMap.include(startOptions.getPosition());
                centerMap.include(RouteText.endMarkerOptions.getPosition());
                LatLngBounds bounds = centerMap.build();
                center = CameraUpdateFactory.newLatLngBounds(bounds, 12);
                if (middlePoint != null) {
                    // AppUtils.moveCamera gets the middle point before the bounds update below is
                    // applied.
                    AppUtils.moveCamera(RouteText.googleMap, middlePoint);
                }
            } else if (middlePoint != null) {
                center = CameraUpdateFactory.newLatLng(middlePoint);
            } else {
                center = CameraUpdateFactory.newLatLngZoom(lastPoint, 12.0F);
            }
            RouteText.googleMap.moveCamera(center);
        }
    }

}
