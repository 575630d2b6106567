/*
 * Handles the answer to a one-shot last-location request made by
 * LocationRepository.requestLocation, on the main thread. When the source is the last-location
 * tag, it only centres the map on the fix. For any other source, it stores the fix as a
 * LocationPoint on the repository's executor and, from Android O, passes it to the location
 * notifier. Either way, with or without a fix, it then calls stopTracking, which clears the
 * location-enabled flag, unless tracking is running and the request came from the camera tag.
 */
package app.location;

import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.location.db.LocationPoint;
import app.ui2.AppUtils;
import app.ui2.LocationNotifier;

import app.network.AppHelper;

public class LastLocationListener implements OnCompleteListener<Location> {
    public final GoogleMap map;
    public final LocationTracker tracker;
    public final String source;

    public LastLocationListener(LocationTracker tracker, String source, GoogleMap map) {
        this.tracker = tracker;
        this.source = source;
        this.map = map;
    }

    @Override
    public void onComplete(Task<Location> task) {
        // This text is kept when the task failed or returned no location, so those cases log it.
        String message = "Last location not received";
        // A request that only moves the camera leaves running tracking alone; any other one-shot
        // request, such as the trip's final "stop" request, ends it.
        boolean endsTracking = !tracker.isTracking() || !source.equalsIgnoreCase("dk.garnonor.navidocmileage.lastlocation");

        if (task.isSuccessful() && task.getResult() != null) {
            Location point = task.getResult();

            if (point != null) {
                if (source.equalsIgnoreCase("dk.garnonor.navidocmileage.lastlocation")) {
                    if (map != null)
                        AppUtils.moveCamera(map, new LatLng(point.getLatitude(), point.getLongitude()));
                }
                else {
                    LocationPoint sample = new LocationPoint(point.getLatitude(), point.getLongitude());
                    LocationRepository.getInstance(tracker.context.getApplicationContext(), tracker.activity).insertPoint(sample);

                    if (AppUtils.sdkVersion >= Build.VERSION_CODES.O)
                        LocationNotifier.getInstance(tracker.context).notifyLocation(AppHelper.formatLocation(point));
                }

                // Calling stopTracking while not tracking removes no updates but still clears the
                // enabled flag.
                if (endsTracking)
                    tracker.stopTracking();

                return;
            }

            message = "Last location not null";
        }

        // With no location the request ends all the same, so the enabled flag is cleared.
        if (endsTracking)
            tracker.stopTracking();
        Log.i("TAG", message);
    }
}
