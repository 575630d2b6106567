// Stand-in for Play services' FusedLocationProviderClient: hands on to
// android.location.LocationManager (GPS provider). Each fix is sent to the registered PendingIntent
// as a LocationResult in the extra LocationResult.EXTRA_LOCATION_RESULT; not the real SDK.
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    /** Registrations of this process, by the PendingIntent they deliver to. */
    private static final Map<PendingIntent, LocationListener> registered = new HashMap<>();
    private final Context context;
    private final LocationManager manager;

    public FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private boolean permitted() {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public Task<Location> getLastLocation() {
        if (!permitted())
            return Tasks.forException(new SecurityException("Client must have ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission"));
        Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last == null)
            last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        return Tasks.forResult(last);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final PendingIntent callbackIntent) {
        if (!permitted())
            return Tasks.forException(new SecurityException("Client must have ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission"));
        removeLocationUpdates(callbackIntent);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Each fix is sent on its own, with one location per result. The fused provider
                // can batch several fixes when a max wait time is set.
                Intent fix = new Intent().putExtra(LocationResult.EXTRA_LOCATION_RESULT, LocationResult.create(Collections.singletonList(location)));
                try {
                    callbackIntent.send(context, 0, fix);
                } catch (PendingIntent.CanceledException e) {
                    removeLocationUpdates(callbackIntent);
                }
            }
        };
        synchronized (registered) {
            registered.put(callbackIntent, listener);
        }
        // This always uses the GPS provider and ignores the request's priority, fastest interval
        // and batching wait. The fused provider chooses its sources by priority.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), request.getSmallestDisplacement(), listener, Looper.getMainLooper());
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(PendingIntent callbackIntent) {
        LocationListener listener;
        synchronized (registered) {
            listener = registered.remove(callbackIntent);
        }
        if (listener != null)
            manager.removeUpdates(listener);
        return Tasks.forResult(null);
    }
}
