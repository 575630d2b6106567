/*
 * Holds the process-wide location state in static fields: one Room database, one single-thread
 * executor and the shared LocationTracker, so the task classes, the listeners and the tracker's
 * callbacks all reach the same objects. getInstance builds the repository on first use; later
 * calls only refresh the tracker's activity. Writes are queued on the executor and run one at a
 * time in submission order, while reads come back as LiveData over raw queries. requestLocation
 * and startTracking set the location-enabled flag before asking the fused provider; stopTracking,
 * reached through the listeners or called directly, clears it again.
 */
package app.location;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import app.location.db.LocationPoint;
import app.location.db.LocationPointLiveData;
import app.location.db.RoomLocationDao;
import app.location.db.SavedAddress;
import app.location.db.SavedAddressLiveData;
import app.mileage.core.utils.permissions.PermissionHelper;
import app.ui2.AppUtils;

import app.network.AppHelper;

import dk.garnonor.navidocmileage.dataModels.roomdb.MyDataBase;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocationRepository {

    public static LocationRepository instance;
    public static ExecutorService executor;
    public static final Object lock = new Object();
    public final Context appContext;
    public final Activity activity;
    public static MyDataBase database;
    public static LocationTracker tracker;

    /**
     * Assigns the static executor, so the executor passed to the newest construction serves every
     * later write.
     */
    public LocationRepository(Context context, ExecutorService service, Activity activity) {
        this.executor = service;
        this.appContext = context.getApplicationContext();

        // The database is built only while the static reference is null, so later instances reuse
        // it.
        if (database == null){
            synchronized (lock) {
                RoomDatabase.Builder<MyDataBase> builder = Room.databaseBuilder(context.getApplicationContext(), MyDataBase.class, "location_db");
                // When there is no migration for a new schema version, Room drops and recreates
                // the tables, losing stored points and addresses.
                builder.fallbackToDestructiveMigration();
                database = builder.build();
            }
        }

        this.activity = activity;
        // Reuses LocationTracker.instance when it exists, so the repository and any other holder
        // of that field share one tracker, created with the application context.
        if (tracker == null) {
            if (LocationTracker.instance == null)
                LocationTracker.instance = new LocationTracker(appContext, activity);
            tracker = LocationTracker.instance;
        }
        // GPS switched on or off: passed on as "mReceiverGpsLocation", on which the list and map
        // screens re-read the GPS state.
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // setPackage limits delivery to receivers in this app.
                context.sendBroadcast(new Intent("mReceiverGpsLocation").setPackage(context.getPackageName()));
            }
        }, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    /**
     * Only the first call constructs the repository, with a fresh single-thread executor; later
     * calls use their activity only to update the tracker's activity and ignore their context.
     */
    public static LocationRepository getInstance(final Context context, Activity activity) {
        if (instance == null) {
            synchronized (lock) {
                instance = new LocationRepository(context, Executors.newSingleThreadExecutor(), activity);
            }
        }

        // A recreated screen takes the place of the finished one that the tracker shows its
        // resolution dialog and toasts on.
        if (activity != null && tracker != null)
            tracker.activity = activity;
        return instance;
    }

    /**
     * Returns at once; the insert runs later on the executor, after anything queued before it.
     */
    public void insertPoint(final LocationPoint sample){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RoomLocationDao dao = (RoomLocationDao) database.getLocationDao();
                // Begins a transaction. It is only committed when setTransactionSuccessful() runs
                // after the insert succeeds; endTransaction() always ends it.
                dao.database.beginTransaction();
                try {
                    dao.locationPointInsertionAdapter.insert(sample);
                    dao.database.setTransactionSuccessful();
                } finally {
                    dao.database.endTransaction();
                }
            }
        });
    }

    /**
     * Appends a point to the stored route, in order with the other writes.
     */
    public void appendPoint(LocationPoint point) {
        insertPoint(point);
    }

    /**
     * Drops every stored point on the repository's executor.
     */
    public void clearAll() {
        // Queued like the inserts, so points queued earlier are removed and points queued
        // afterwards are kept.
        executor.execute(new DeleteAllTask(this));
    }

    /**
     * Every stored point, in insertion order, updated whenever the LocationPoint table changes.
     */
    public LiveData<List<LocationPoint>> allPoints() {
        // The query takes no bind arguments, hence the count of 0.
        return new LocationPointLiveData((RoomLocationDao) database.getLocationDao(), executor, RoomSQLiteQuery.acquire("SELECT * FROM LocationPoint ORDER BY id", 0)).getLiveData();
    }

    /**
     * The favourite addresses, newest first, updated whenever the SavedAddress table changes.
     */
    public LiveData<List<SavedAddress>> getAll() {
        return new SavedAddressLiveData((RoomLocationDao) database.getLocationDao(), executor, RoomSQLiteQuery.acquire("SELECT * FROM SavedAddress ORDER BY id DESC", 0)).getLiveData();
    }

    public LocationTracker tracker() {
        return tracker;
    }

    /**
     * Nothing happens when there is no tracker. Creating the request also starts a settings check
     * when the tracker has an activity. On failure both listeners run: the complete listener sees
     * an unsuccessful task, and the error handler stops tracking whatever the source.
     */
    public void requestLocation(final GoogleMap map, final String source) {
        if (tracker != null) {
            try {
                if (tracker.request == null)
                    tracker.createLocationRequest();
                if (tracker.client == null)
                    tracker.client = LocationServices.getFusedLocationProviderClient(tracker.context);
                // Set before the asynchronous call; a listener clears it once the task finishes,
                // unless a camera request leaves running tracking in place.
                AppHelper.setLocationEnabled(tracker.context, true);
                Task<Location> task = tracker.client.getLastLocation();
                Executor mainThread = TaskExecutors.MAIN_THREAD;
                task.addOnCompleteListener(mainThread, new LastLocationListener(tracker, source, map));
                task.addOnFailureListener(mainThread, new TrackerErrorHandler(tracker));
            }
            catch (SecurityException e) {
                Log.e("TAG", "Lost location permission." + e);
                // No listener runs to clear the flag, so it is put back to whether tracking runs.
                AppHelper.setLocationEnabled(tracker.context, tracker.isTracking());
            }
        }
    }

    /**
     * Does nothing without a tracker; without permission it only shows a toast and leaves the
     * tracking flag unchanged.
     */
    public
    void startTracking() {

        if (tracker != null) {
            if (PermissionHelper.hasPermissions(tracker.context, true)) {

                // Set before requesting updates so that a later stopTracking removes them.
                tracker.tracking = true;

                if (tracker.request == null)
                    tracker.createLocationRequest();

                AppHelper.setLocationEnabled(tracker.context, true);

                if (tracker.client == null)
                    tracker.client = LocationServices.getFusedLocationProviderClient(tracker.context);

                FusedLocationProviderClient client = tracker.client;
                LocationRequest request = tracker.request;
                // createPendingIntent always builds the same broadcast to LocationReceiver with
                // request code 42 and FLAG_UPDATE_CURRENT, so stopTracking gets a matching
                // PendingIntent to remove these updates.
                PendingIntent pendingIntent = tracker.createPendingIntent();
                // Updates arrive as broadcasts to LocationReceiver rather than through a callback
                // object.
                client.requestLocationUpdates(request, pendingIntent);
            }
            else
                AppUtils.showLongToast(tracker.activity, "Location permission not given or GPS is OFF");
        }
    }
}
