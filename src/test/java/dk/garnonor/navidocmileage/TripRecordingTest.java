/*
 * Records trips through the map screen and the location updates service under Robolectric, feeding
 * GPS fixes through the shadow LocationManager and counting the points the location repository
 * stores. openMap sets permissions and the location switch, creates a service instance and
 * registers its binder before the map starts. Each test receives the map only once it has both its
 * Google map and the bound service. The main test runs start, fixes, reopening from the
 * notification and stop, then reads the trip handed to the line editor. The other two tests check
 * that the location prompt closes when GPS turns on, and which repeated fixes the receiver skips.
 */
package dk.garnonor.navidocmileage;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import com.google.android.gms.location.LocationResult;

import java.util.Arrays;
import java.util.Collections;

import app.location.LocationRepository;
import app.network.AppHelper;
import app.ui.listeners.Navigator;
import dk.garnonor.navidocmileage.activities.MapActivity;
import dk.garnonor.navidocmileage.activities.ShowLineDetailActivity;
import dk.garnonor.navidocmileage.services.LocationReceiver;
import dk.garnonor.navidocmileage.services.LocationUpdatesService;
import expense.model.ExpenseLine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17 (issue 12's numbering; jobs.md 11-14): recording a trip on the map screen with GPS. */
public class TripRecordingTest extends AppTestBase {
    /**
     * Set by openMap and used by fix and the GPS-switch test, so fix only works after openMap has
     * run.
     */
    LocationManager gps;
    /**
     * Created by openMap; the main test delivers the start command to this same instance.
     */
    ServiceController<LocationUpdatesService> service;

    void fix(double lat, double lng) {
        idle(10000); // the host's LocationManager drops fixes that come faster than the 9 s interval
        Location l = at(lat, lng);
        // Accuracy, wall time and elapsed-realtime time make the Location complete in Android's
        // sense, as a real GPS fix is; at() alone sets only the provider and the coordinates.
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(gps).simulateLocation(l);
    }

    /**
     * Counts every row of the LocationPoint table through Room's open helper, with no filter, so
     * it sees each stored fix.
     */
    int storedPoints() {
        return LocationRepository.database.getOpenHelper().getReadableDatabase().query("SELECT * FROM LocationPoint").getCount();
    }

    /** The map screen as the list's tracking button opens it, with the `granted` location permissions. */
    MapActivity openMap(boolean gpsOn, String... granted) {
        // Permissions are granted to the application before the screen starts; with none granted,
        // the main test has to answer the screen's own requests.
        shadowOf(app).grantPermissions(granted);
        gps = app.getSystemService(LocationManager.class);
        shadowOf(gps).setLocationEnabled(gpsOn); // the device's location switch, read through every LocationManager
        service = Robolectric.buildService(LocationUpdatesService.class).create();
        // Registering the created service's binder makes a bind to LocationUpdatesService reach
        // this instance; this has to happen before the map starts and binds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationUpdatesService.class),
                service.get().onBind(null));
        // A bare Activity is the screen startMap starts from; follow then picks up the MapActivity
        // it started.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.getInstance().startMap(list, new ExpenseLine());
        MapActivity map = follow(list, MapActivity.class);
        // Both the map and the bound service arrive asynchronously, so the caller gets the screen
        // only after both are set.
        waitUntil("map and service", () -> map.googleMap != null && map.locationService != null);
        return map;
    }

    @Test
    public void startFixesStopOpenEditorWithTrip() throws Exception {
        MapActivity map = openMap(true);

        // Fine and coarse location are asked for together first, and background location only
        // after they are granted; grantRequested checks the exact list of each request.
        click(map, R.id.start_stop); // a fresh install: the user grants each request in turn
        grantRequested(map, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        grantRequested(map, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        assertEquals("stop", map.startStopButton.getTag());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationUpdatesService.class.getName(), started.getComponent().getClassName());
        // Robolectric records the startService intent without running the service, so the command
        // is delivered by hand to the instance that openMap bound.
        service.withIntent(started).startCommand(0, 1); // what the system does with startService
        assertEquals(2123, shadowOf(service.get()).getLastForegroundNotificationId());
        NotificationManager notes = app.getSystemService(NotificationManager.class);
        // The foreground notification's first action reopens the map; the second is the stop
        // action, marked as coming from the notification.
        Notification.Action open = notes.getActiveNotifications()[0].getNotification().actions[0];
        assertEquals(MapActivity.class.getName(), shadowOf(open.actionIntent).getSavedIntent().getComponent().getClassName());
        Notification.Action stop = notes.getActiveNotifications()[0].getNotification().actions[1];
        assertTrue(shadowOf(stop.actionIntent).getSavedIntent().getBooleanExtra("dk.garnonor.navidocmileage.started_from_notification", false));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = started.getComponent();
        running.foreground = true;
        // Listing the service as running in the foreground lets any code that asks ActivityManager
        // for running services see the trip as active.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));

        fix(56.1590, 10.2110); // at Nørregade 5 in the geocoder stand-in's list
        // The start address appears only after the first fix has been handled, so the test waits
        // for it before sending the next fix.
        waitUntil("start address", () -> !map.journey.getStartAddress().isEmpty());
        fix(56.1690, 10.2110);
        map.updateLocationService(2, "dk.garnonor.navidocmileage.lastlocation"); // the map asks for its camera's place, as when it gets ready
        open.actionIntent.send(); // "Open" while the trip runs in the background
        Intent reopen = shadowOf(app).getNextStartedActivity();
        // Whether the reopen intent reaches the existing map or a new one depends on the launch
        // mode in the manifest, so both paths are covered.
        if (app.getPackageManager().getActivityInfo(reopen.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(map, reopen); // as the system hands it to the top screen
        } else {
            launch(MapActivity.class, reopen);
        }
        fix(56.1540, 10.2080); // 64 m from Søndergade 25
        // Each of the three fixes adds one point to the drawn route and one stored row; the
        // notification text then shows the last fix's coordinates.
        waitUntil("three points drawn", () -> map.routeLine.getPoints().size() == 3);
        assertEquals(3, storedPoints());
        assertEquals("Nørregade 5, 8000 Aarhus C, Denmark", map.journey.getStartAddress());
        assertEquals("(56.154, 10.208)", shadowOf(notes).getNotification(2123).extras.getString(Notification.EXTRA_TEXT));
        // 0.01° of latitude is about 1.11 km. The last leg goes 0.015° south (about 1.67 km) and
        // 0.003° west (about 0.19 km at this latitude), so it is about 1.68 km. Together they make
        // 2.79 km, shown with a decimal comma.
        String distance = ((TextView) map.findViewById(R.id.distance_traveled)).getText().toString();
        assertEquals("2,79", distance); // 1.11 km north, then 1.68 km back south

        click(map, R.id.start_stop);
        waitUntil("editor started", () -> shadowOf(map).peekNextStartedActivity() != null);
        // Stopping starts the line editor with the trip as a serialized ExpenseLine plus the
        // tracking flag, and finishes the map.
        Intent editor = shadowOf(map).getNextStartedActivity();
        assertEquals(ShowLineDetailActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("isTrackingData", false));
        ExpenseLine trip = (ExpenseLine) editor.getSerializableExtra("Line");
        assertEquals("Nørregade 5, 8000 Aarhus C, Denmark", trip.getStartAddress());
        assertEquals("Søndergade 25, 8000 Aarhus C, Denmark", trip.getEndAddress());
        // The trip's quantity is the same text the screen showed, decimal comma included.
        assertEquals(distance, trip.getQty());
        assertEquals(56.159, trip.getStartLatitude(), 1e-9);
        assertEquals(10.208, trip.getEndLongitude(), 1e-9);
        // Start and end dates hold only a two-digit hour and minute.
        assertTrue(trip.getStartDate(), trip.getStartDate().matches("\\d\\d:\\d\\d"));
        assertTrue(trip.getEndDate(), trip.getEndDate().matches("\\d\\d:\\d\\d"));
        // The notes begin with Danish from, to and distance lines built from the two addresses and
        // the shown distance.
        assertTrue(trip.lineNotes, trip.lineNotes.startsWith("Fra: Nørregade 5, 8000 Aarhus C, Denmark\nTil: Søndergade 25, 8000 Aarhus C, Denmark\nAfstand: 2,79"));
        assertTrue(map.isFinishing());
    }

    @Test
    public void gpsSwitchedOnClosesThePromptAndFetchesTheLastLocation() {
        openMap(false).finish(); // a map screen seen before: the tracker prompts on the one shown now
        MapActivity map = openMap(false, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The tracker follows the newest map screen, so the prompt and the later switch event
        // belong to the second map.
        assertSame(map, LocationRepository.tracker.activity);
        assertTrue(AppHelper.locationDialog.isShowing());
        assertFalse(map.lastLocationRequested);
        shadowOf(gps).setLocationEnabled(true);
        // On this broadcast the app closes and clears the location dialog and asks for the last
        // location.
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION)); // as the system does on the switch
        idle(100);
        assertNull(AppHelper.locationDialog);
        assertTrue(map.lastLocationRequested);
    }

    /** Grants what the screen's last permission request asked for, as the system's prompt does. */
    void grantRequested(MapActivity map, String... asked) {
        // The last request must ask for exactly these permissions, in this order.
        String[] request = shadowOf(map).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(asked), Arrays.asList(request));
        // Clearing the started activities drops the system's permission prompt, so later
        // getNextStartedActivity calls see only the app's own starts.
        shadowOf(map).clearNextStartedActivities(); // the system's prompt, answered here
        shadowOf(app).grantPermissions(request);
        // Java zero-fills the array, and 0 is PERMISSION_GRANTED.
        int[] results = new int[request.length]; // all PERMISSION_GRANTED
        map.onRequestPermissionsResult(34, request, results);
    }

    /**
     * Builds the broadcast the receiver handles, carrying the batch as a LocationResult under the
     * extra name Google Play services uses.
     */
    static Intent fixes(Location... batch) {
        return new Intent("services.LocationReceiver.LOCATION_UPDATES").putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT",
                LocationResult.create(Arrays.asList(batch)));
    }

    /**
     * A fix with only provider and coordinates; this is enough for the receiver and as the base
     * that fix completes.
     */
    static Location at(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    @Test
    public void receiverSkipsOnlyARepeatedSingleFix() throws Exception {
        // Four broadcasts give 1 + 0 + 2 + 1 stored points. The second broadcast repeats the last
        // single fix and is skipped. The batch of two is kept whole, even though its first fix
        // repeats. The last single fix differs from the point before it (56.16), so it is kept.
        LocationReceiver receiver = new LocationReceiver();
        receiver.onReceive(app, fixes(at(56.15, 10.2)));
        receiver.onReceive(app, fixes(at(56.15, 10.2)));
        receiver.onReceive(app, fixes(at(56.15, 10.2), at(56.16, 10.2)));
        receiver.onReceive(app, fixes(at(56.15, 10.2)));
        // The empty task is submitted after the receiver's work was handed to the repository
        // executor, and awaiting it comes before the count.
        LocationRepository.executor.submit(() -> { }).get();
        assertEquals(4, storedPoints());
    }
}
