/*
 * Hosts location tracking in a service that is both started and bound. Clients bind through
 * LocalBinder and call requestLocationUpdates, requestLastLocation or removeUpdates, which all
 * funnel into handleRequest, and handleRequest drives LocationRepository and LocationTracker.
 * Binding drops the foreground state. The last unbind, outside a configuration change and while
 * the "requesting_locaction_updates" preference is true, promotes the service with notification
 * 2123. An intent flagged as started from the notification stops tracking and the service.
 */
package dk.garnonor.navidocmileage.services;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;

import app.network.AppHelper;

import app.ui2.LocationNotifier;
import app.location.LocationRepository;
import app.location.LocationTracker;

public class LocationUpdatesService extends Service {

    public static final String TAG = LocationUpdatesService.class.getSimpleName();
    public final IBinder binder = new LocalBinder();
    /**
     * Set by onConfigurationChanged and reset on bind or rebind, so a client that unbinds only to
     * rebind after a configuration change does not push the service into the foreground.
     */
    public boolean changingConfiguration = false;
    public boolean restartOnTaskRemoved = false;
    public LocationRepository repository;
    public LocationNotifier notifier = null;

    public Activity activity;

    /**
     * Dispatches by request code: 1 starts tracking through the repository; 0 stops the tracker,
     * cancels notification 2123 and may stop the service; 2 passes map and source to
     * repository.requestLocation. Other codes do nothing.
     */
    public final void handleRequest(GoogleMap map, int requestCode, String source) {
        if (requestCode == 1) {
            repository.startTracking();
        } else if (requestCode == 0) {
            LocationTracker tracker = LocationRepository.tracker;
            if (tracker != null) {
                tracker.stopTracking();
            }
            // Stopping also turns off the restart in onTaskRemoved.
            restartOnTaskRemoved = false;
            if(notifier!=null){
                NotificationManager manager = notifier.notificationManager;
                if (manager != null) {
                    manager.cancel(2123);
                }
            }
            // source must not be null for code 0; only "stopself" also stops the service.
            if(source.equalsIgnoreCase("stopself")) {
                stopSelf();
            }
        } else if (requestCode == 2) {
            repository.requestLocation(map, source);
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Also starts the service, so onStartCommand brings it to the foreground while it tracks.
     */
    public void requestLocationUpdates() {
        startService(new Intent(getApplicationContext(), LocationUpdatesService.class));
        handleRequest(null, 1, "");
    }

    public void requestLastLocation(GoogleMap map, String source) {
        handleRequest(map, 2, source);
    }

    @Override public void onCreate() {
        if (repository == null) {
            repository = LocationRepository.getInstance(getApplicationContext(),activity);
        }
        notifier = LocationNotifier.getInstance(this);
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Service started");

        // An intent carrying the started_from_notification extra ends tracking and the service
        // instead of going foreground; a null intent, as a sticky restart can deliver, takes the
        // foreground branch.
        boolean startedFromNotification = intent != null && intent.getBooleanExtra("dk.garnonor.navidocmileage.started_from_notification",false);

        if (startedFromNotification) {
            removeUpdates();
            stopSelf();
        } else {
            if (repository == null) {
                repository = LocationRepository.getInstance(getApplicationContext(),activity);
            }
            if (notifier== null) {
                notifier = LocationNotifier.getInstance(this);
            }
            // The notifier gets the current activity before the notification is built; 2123 is the
            // same id that handleRequest and onDestroy cancel.
            notifier.activity = this.activity;
            startForeground(2123, notifier.buildNotification(AppHelper.formatLocation(null)));
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override public IBinder onBind(Intent intent) {
        Log.i(TAG, "in onBind()");
        // While a client is bound, the service leaves the foreground and removes its notification
        // (true).
        stopForeground(true);
        changingConfiguration = false;
        return binder;
    }

    @Override public void onRebind(Intent intent) {
        Log.i(TAG, "in onRebind()");
        stopForeground(true);
        changingConfiguration = false;
        super.onRebind(intent);
    }

    @Override public boolean onUnbind(Intent intent) {
        Log.i(TAG, "Last client unbound from service");

        // Promotes to the foreground only when the last client leaves for good and tracking was
        // requested in preferences; a freshly fetched notifier has its channel created before the
        // notification is built.
        if (!changingConfiguration &&  PreferenceManager.getDefaultSharedPreferences(this).getBoolean("requesting_locaction_updates",false)) {
            Log.i(TAG, "Starting foreground service");
            if(notifier == null){
                notifier = LocationNotifier.getInstance(this);
                notifier.createChannel();
            }
            notifier.activity = this.activity;
            startForeground(2123, notifier.buildNotification(AppHelper.formatLocation(null)));
        }
        // Ensures onRebind() is called if a client rebinds.
        return true;
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changingConfiguration = true;
    }

    public void removeUpdates() {
        Log.i(TAG, "Removing location updates");
        try {
            handleRequest(null, 0, "stopself");
        } catch (SecurityException e) {
            AppHelper.setLocationEnabled(this, true);
            Log.e(TAG, "Lost location permission. Could not remove updates. " + e);
        }
    }

    @Override public void onTaskRemoved(Intent rootIntent){
        // Restarts the service in the foreground after the app's task is removed, but only while
        // restartOnTaskRemoved is set.
        if(restartOnTaskRemoved){
            startForegroundService(new Intent(getApplicationContext(), LocationUpdatesService.class));
        }
        super.onTaskRemoved(rootIntent);
    }


    @Override public void onDestroy() {
        // Teardown marks location disabled, cancels the notification, empties the shared
        // notifier's fields and drops the static LocationNotifier.instance reference.
        AppHelper.setLocationEnabled(this, false);
        if (notifier != null) {
            NotificationManager manager = notifier.notificationManager;
            if (manager != null) {
                manager.cancel(2123);
            }
            notifier.context = null;
            notifier.builder = null;
            notifier.servicePendingIntent = null;
            notifier.lastLocation = "Unknown location";
            notifier.notificationManager = null;
            LocationNotifier.instance = null;
        }
        notifier = null;
    }

    /**
     * Returned from onBind so clients in the same process can call the service's methods directly.
     */
    public class LocalBinder extends Binder {
        public LocationUpdatesService getService() {
            return LocationUpdatesService.this;
        }
    }
  
}
