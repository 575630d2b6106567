package app.location;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;

import app.location.db.LocationPoint;

import app.network.AppHelper;

import dk.garnonor.navidocmileage.services.LocationReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Only one instance is kept, in the static field, and LocationRepository creates it once and
 * reuses it.
 */
public class LocationTracker {
	public static LocationTracker instance;
	public final Context context;
	public Activity activity;
	public FusedLocationProviderClient client;
	public LocationRequest request;
	public boolean tracking = false;

	public
	void stopTracking(){
		// Builds the request on first use, so a stop before any start still leaves one prepared.
		if (request == null)
			createLocationRequest();

		if (tracking) {
			if (client != null) {
				// The removal uses a PendingIntent equal to the one from startTracking, with the
				// same request code 42 and action, so it matches that registration.
				PendingIntent pendingIntent = createPendingIntent();
				client.removeLocationUpdates(pendingIntent);
			}
		}

        // The enabled flag is cleared even when tracking was never active.
        AppHelper.setLocationEnabled(context, false);
		tracking = false;
	}

	public boolean isTracking() {
		return tracking;
	}

	public
	LocationTracker(Context context, Activity act){
		// The callback is built but never registered
		new LocationCallback() {
			@Override
			public
			void onLocationResult(LocationResult locationResult) {
				if (locationResult != null) {
					List<Location> locations = locationResult.getLocations();
					if (locations != null && locations.size() > 0) {
						for (int c = 0; c < locations.size();c++) {

							if (c == locations.size() - 1) {
							}

							Location point = locations.get(c);
							LocationRepository.getInstance(LocationTracker.this.context.getApplicationContext(), LocationTracker.this.activity).insertPoint(new LocationPoint(point.getLatitude(), point.getLongitude()));
						}
					}
				}
			}
		};
		this.context = context;
		this.activity = act;
	}

	public
	void createLocationRequest() {
		request = LocationRequest.create();
		// Uses a 9 s interval, a 1 s fastest interval and a 180 s maximum wait time. The 1 s
		// value overrides the sixth-of-interval default set just above.
		request.setSmallestDisplacement(35.0f);
		// Interval; the fastest interval defaults to a sixth of it
		request.setInterval(9000L);
		// The fastest interval set below replaces that default.
		request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// Sets the fastest rate for active location updates. This interval is exact, and
		// the service will never receive updates more frequently than this value.
		request.setFastestInterval(1000L);

		request.setMaxWaitTime(180000L);

		// The settings check needs an activity, because a failure may have to show a resolution
		// dialog on it.
		if (activity != null && request != null) {

			ArrayList<LocationRequest> requests = new ArrayList<LocationRequest>();

			if (request != null)
				requests.add(request);

			LocationSettingsRequest settings = new LocationSettingsRequest.Builder().addAllLocationRequests(requests).build();

			SettingsClient client = LocationServices.getSettingsClient(activity);

			Task<LocationSettingsResponse> result = client.checkLocationSettings(settings);

			// Failure listener bound to the activity's lifecycle; it is dropped when the activity
			// stops.
			result.addOnFailureListener(activity, new ResolutionListener(this));
		}
	}

	public final
	PendingIntent createPendingIntent(){
		Intent intent = new Intent(this.context, LocationReceiver.class);
		intent.setAction("services.LocationReceiver.LOCATION_UPDATES");
		// FLAG_UPDATE_CURRENT keeps a single PendingIntent for request code 42 and refreshes its
		// extras instead of creating another.
		return PendingIntent.getBroadcast(context, 42, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
