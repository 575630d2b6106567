package app.location;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import app.location.db.LocationPoint;

import common.helpers.AppHelper;

import dk.garnonor.navidocmileage.services.LocationReceiver;

import i.d.a.b.d.k.m.o_2;
import i.d.a.b.h.g0;
import i.d.a.b.l.a0;
import i.d.a.b.l.j0;
import i.d.a.b.l.l_2;
import i.d.a.b.l.n_2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Only one instance is kept, in the static field, and LocationRepository creates it once and
 * reuses it.
 */
public class LocationTracker {
	public static LocationTracker instance;
	public final Context context;
	public final Activity activity;
	public i.d.a.b.h.a client;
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
				o_2.a builder = o_2.a();
				builder.a_4 = new i.d.a.b.h.j_2(pendingIntent);
				client.b(1, builder.a());
			}
		}

        // The enabled flag is cleared even when tracking was never active.
        AppHelper.setLocationEnabled(context, false);
		tracking = false;
	}

	public
	LocationTracker(Context context, Activity act){
		// The callback is built but never registered
		new i.d.a.b.h.b() {
			@Override
			public
			void onLocationResult(LocationResult locationResult) {
				if (locationResult != null) {
					List<Location> locations = locationResult.e;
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
		request = new LocationRequest();
		// Uses a 9 s interval, a 1 s fastest interval and a 180 s setting on field l. The 1 s
		// value overrides the sixth-of-interval default set just above.
		request.k = 35.0f;
		// Interval; the fastest interval defaults to a sixth of it
		LocationRequest.l(9000L);
		request.f = 9000L;
		if (!request.h)
			request.g = (long) (9000L / 6.0);
		// The later fastest-interval assignment only sticks because h is set to true alongside it.
		request.k(100);
		LocationRequest.l(1000L); // Sets the fastest rate for active location updates. This interval is exact, and
		// the service will never receive updates more frequently than this value.
		request.h = true;
		request.g = 1000L;

		LocationRequest.l(180000L);
		request.l = 180000L;

		// The settings check needs an activity, because a failure may have to show a resolution
		// dialog on it.
		if (activity != null && request != null) {

			ArrayList<LocationRequest> requests = new ArrayList<LocationRequest>();

			if (request != null)
				requests.add(request);

			i.d.a.b.h.d settings = new i.d.a.b.h.d(requests, false, false, null);

			i.d.a.b.d.k.d client = new i.d.a.b.h.h_2(activity);

			o_2.a builder = o_2.a();
			builder.a_4 = new g0(settings);
			l_2 result = client.b(0, builder.a());

			// Failure listener bound to the activity's lifecycle
			j0 task = (j0) result;
			Executor mainThread = n_2.a;
			a0 failureListener = new a0<>(mainThread, new ResolutionListener(this));
			task.b.b(failureListener);
			i.d.a.b.d.k.m.h_2 fragment = LifecycleCallback.c(activity);
			// Reuses the stop callback already attached to the activity's fragment, so the failure
			// listener is dropped when the activity stops.
			j0.a stopCallback = fragment.b("TaskOnStopCallback", j0.a.class);
			if (stopCallback == null) {
				stopCallback = new j0.a(fragment);
			}
			synchronized (stopCallback.f) {
				stopCallback.f.add(new WeakReference(failureListener));
			}
			task.y();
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
