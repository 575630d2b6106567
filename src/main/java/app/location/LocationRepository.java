package app.location;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.LocationRequest;

import app.location.db.LocationPoint;
import app.location.db.RoomLocationDao;
import app.ui2.AppUtils;
import app.ui2.permission.PermissionChecker;

import common.helpers.AppHelper;

import dk.garnonor.navidocmileage.dataModels.roomdb.MyDataBase;

import i.d.a.b.d.k.m.o_2;
import i.d.a.b.g.e.u;
import i.d.a.b.h.m0;
import i.d.a.b.l.j0;
import i.d.a.b.l.l_2;
import i.d.a.b.l.n_2;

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
     * The executor is stored in a static field, so every instance shares the last one passed in.
     */
    public LocationRepository(Context context, ExecutorService service, Activity activity) {
        this.executor = service;
        this.appContext = context.getApplicationContext();

        // The database and the tracker are static and built once per process. Later instances
        // reuse them even when they get a different activity.
        if (database == null){
            synchronized (lock) {
                h.u.e.a builder = new h.u.e.a<>(context.getApplicationContext(), MyDataBase.class, "location_db");
                builder.f = false;
                database = (MyDataBase) builder.a();
            }
        }

        this.activity = activity;
        if (tracker == null) {
            if (LocationTracker.instance == null)
                LocationTracker.instance = new LocationTracker(appContext, activity);
            tracker = LocationTracker.instance;
        }
    }

    public static LocationRepository getInstance(final Context context, Activity activity) {
        // The null check is outside the lock, so two threads racing here can each build an
        // instance.
        if (instance == null) {
            synchronized (lock) {
                instance = new LocationRepository(context, Executors.newSingleThreadExecutor(), activity);
            }
        }

        return instance;
    }

    /**
     * The write runs on the single-thread executor, so inserts never block the caller and are
     * applied in submission order.
     */
    public void insertPoint(final LocationPoint sample){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RoomLocationDao dao = (RoomLocationDao) database.getLocationDao();
                // Begins a transaction. It is only committed when h() runs after the insert
                // succeeds; e() always ends it.
                dao.db.b();
                try {
                    dao.locationInsertAdapter.f(sample);
                    dao.db.h();
                } finally {
                    dao.db.e();
                }
            }
        });
    }

    public void requestLocation(final i.d.a.b.i.b requester, final String source) {
        if (tracker != null) {
            try {
                if (tracker.request == null)
                    tracker.createLocationRequest();
                if (tracker.client == null)
                    tracker.client = new i.d.a.b.h.a(tracker.context);
                // The enabled flag is set before the request, and the listeners clear it again
                // through stopTracking.
                AppHelper.setLocationEnabled(tracker.context, true);
                l_2<Location> result = tracker.client.d();
                j0<Location> task = (j0) result;
                Executor mainThread = n_2.a;
                task.c(mainThread, new LastLocationListener(tracker, source, requester));
                task.e(mainThread, new TrackerErrorHandler(tracker));
            }
            catch (SecurityException e) {
                Log.e("TAG", "Lost location permission." + e);
            }
        }
    }

    public
    void startTracking() {

        if (tracker != null) {
            // Passing true also requires GPS to be on, according to the message shown otherwise.
            if (PermissionChecker.hasLocationPermission(tracker.context, true)) {

                // The flag is set before registering, so stopTracking will try to remove updates
                // even if registration fails.
                tracker.tracking = true;

                if (tracker.request == null)
                    tracker.createLocationRequest();

                AppHelper.setLocationEnabled(tracker.context, true);

                if (tracker.client == null)
                    tracker.client = new i.d.a.b.h.a(tracker.context);

                i.d.a.b.h.a client = tracker.client;
                LocationRequest request = tracker.request;
                // Updates are delivered to LocationReceiver through this broadcast rather than a
                // callback.
                PendingIntent pendingIntent = tracker.createPendingIntent();
                u clientRequest = u.k(request);
                o_2.a builder = o_2.a();
                builder.a_4 = new m0(client, clientRequest, pendingIntent);
                client.b(1, builder.a());
            }
            else
                AppUtils.showLongToast(tracker.activity, "Location permission not given or GPS is OFF");
        }
    }
}
