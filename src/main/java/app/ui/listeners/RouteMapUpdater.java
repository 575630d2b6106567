package app.ui.listeners;

import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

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
        i.d.a.b.i.b googleMap = activity.googleMap;
        i.d.a.b.i.h.g_2 polyline = activity.routeLine;
        List<LocationPoint> locations = activity.locations;
        EventLogger callback = activity.directionsCallback;
        // Nothing is drawn and the camera stays where it is when there are no locations, so an
        // empty route leaves the map untouched.
        if (locations != null && locations.size() > 0) {
            // The route is drawn through the static fields of RouteText, so the map and line are
            // stored there before the markers and points are built.
            RouteText.googleMap = googleMap;
            RouteText.polyline = polyline;
            ArrayList<LatLng> points = new ArrayList<>();
            LatLng lastPoint = null;
            LatLng middlePoint = null;
            for (int idx = 0; idx < locations.size(); idx++) {
                LocationPoint location = locations.get(idx);
                lastPoint = new LatLng(location.latitude, location.longitude);
                points.add(lastPoint);
                // Integer division picks the middle index: with 5 locations it is 2, with 4 it is
                // 2 as well, so an even count takes the later of the two central points.
                if (idx == locations.size() / 2) {
                    middlePoint = new LatLng(location.latitude, location.longitude);
                }
                // With a single location the first and last checks both match, so the start and
                // stop markers get the same position.
                if (idx == 0) {
                    (RouteText.locationClient = new i.d.a.b.i.h.e()).k(lastPoint);
                    i.d.a.b.i.h.e startOptions = RouteText.locationClient;
                    startOptions.k = true;
                    startOptions.f = "start";
                    startOptions.h = i.d.a.b.b.a.s(120.0F);
                }
                if (idx == locations.size() - 1) {
                    (RouteText.mapClient = new i.d.a.b.i.h.e()).k(lastPoint);
                    i.d.a.b.i.h.e endOptions = RouteText.mapClient;
                    endOptions.k = true;
                    endOptions.f = "stop";
                    endOptions.h = i.d.a.b.b.a.s(0.0F);
                }
            }
            // The markers are added only after the loop, once both option objects exist for a
            // non-empty list.
            i.d.a.b.i.h.d startMarker = RouteText.googleMap.a(RouteText.locationClient);
            i.d.a.b.i.h.d endMarker = RouteText.googleMap.a(RouteText.mapClient);
            RouteText.polyline.a(points);
            if (callback != null) {
                // The callback receives the markers, the locations and the line under the event
                // name "setMarkers".
                callback.logEvent("setMarkers", startMarker, endMarker, locations, polyline);
            }
            LatLngBounds.a centerMap = new LatLngBounds.a();
            i.d.a.b.i.h.e startOptions = RouteText.locationClient;
            i.d.a.b.i.a center;
            // Both ends are included so the bounds span from the start to the stop marker. The
            // camera is also moved to the middle point, and the bounds-based update is applied
            // afterwards.
            if (startOptions != null && RouteText.mapClient != null) {
                centerMap.a(startOptions.e);
                centerMap.a(RouteText.mapClient.e);
                i.d.a.b.b.a.l(!Double.isNaN(centerMap.c), "no included points");
                LatLngBounds bounds = new LatLngBounds(new LatLng(centerMap.a, centerMap.c),
                        new LatLng(centerMap.b, centerMap.d));
                try {
                    center = new i.d.a.b.i.a(i.d.a.b.b.a.c0().e(bounds, 12));
                } catch (RemoteException ex) {
                    throw new i.d.a.b.i.h.i_2(ex);
                }
                if (middlePoint != null) {
                    AppUtils.moveCamera(RouteText.googleMap, middlePoint);
                }
            } else if (middlePoint != null) {
                try {
                    center = new i.d.a.b.i.a(i.d.a.b.b.a.c0().q0(middlePoint));
                } catch (RemoteException ex) {
                    throw new i.d.a.b.i.h.i_2(ex);
                }
            } else {
                // This fallback runs only when no middle point was found, centring on the last
                // point at zoom 12.
                center = i.d.a.b.b.a.C(lastPoint, 12.0F);
            }
            RouteText.googleMap.b(center);
        }
    }

}
