/*
 * Records a driven journey on a Google map and writes it into the ExpenseLine passed in under the
 * "Line" extra. Location points come from LocationRepository's LiveData; the observer draws them
 * as a red polyline, adds up the distance, and turns the first and last points into addresses. The
 * start/stop button switches between journey states. The permission, GPS-receiver,
 * service-connection and activity-result callbacks all lead into updateLocationService with
 * request 0 (stop), 1 (continuous updates) or 2 (a single fix). On Android O and later the work
 * goes through a bound LocationUpdatesService, and on older versions through the repository's
 * LocationTracker. Lifecycle pairing matters: onStart binds and onStop unbinds, and onResume
 * registers the GPS receiver while onPause unregisters it.
 */
package dk.garnonor.navidocmileage.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import dk.garnonor.navidocmileage.R;
import dk.garnonor.navidocmileage.services.LocationUpdatesService;

import app.network.AppHelper;

import app.ui.listeners2.AlertDialogs;
import app.ui.listeners2.ConfirmDialog;
import k.a.a.logging.EventLogger;
import k.a.a.logging.TraceLogger;
import expense.model.ExpenseLine;
import app.location.db.LocationPoint;
import app.ui.listeners.BaseLocaleActivity;
import app.ui.listeners.MapReadyListener;
import app.ui.listeners.Navigator;
import app.ui.listeners.RouteMapUpdater;
import app.ui2.AppConfig;
import app.ui2.AppUtils;
import app.ui2.LoadingDialog;
import app.ui2.NetworkChecker;
import app.ui2.PreferenceStore;
import app.location.LocationRepository;
import app.location.LocationTracker;
import app.location.RouteText;
import app.mileage.core.utils.permissions.PermissionHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Listens for clicks on the start/stop and back buttons, and for default shared preference changes
 * while between onStart and onStop.
 */
public class MapActivity extends BaseLocaleActivity
        implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String TAG = MapActivity.class.getSimpleName();
    /**
     * Set to this in onCreate. The anonymous callbacks below read the field when they run, not
     * when they are built, so they rely on firing after onCreate.
     */
    public Activity hostActivity = null;
    /**
     * Hidden by every directions callback and again in onDestroy.
     */
    public ProgressBar progressBar = null;

    /**
     * True from a start press until stop or a confirmed back press. It is passed to
     * PermissionHelper.hasPermissions as the stricter flag, and it makes onResume keep the screen
     * on again.
     */
    public boolean tripActive = false;
    /**
     * Set by serviceConnection. updateLocationService binds when it is false, and onStop unbinds
     * only when it is true.
     */
    public boolean serviceBound;
    /**
     * Raised by setJourneyState("start"). The observer then geocodes point 0 as the start, and
     * clears this flag only after it gets a non-empty address.
     */
    public boolean journeyStarted;
    /**
     * Raised by setJourneyState("stop"). The next observer delivery turns the last point into the
     * end, then navigates away.
     */
    public boolean journeyStopping;
    /**
     * Ensures the "lastlocation" single fix is asked for once. The connection, receiver,
     * permission and activity-result paths all check it before asking.
     */
    public boolean lastLocationRequested;

    public GoogleMap googleMap;
    /**
     * Created empty by createRoute. Each observer delivery replaces its whole point list with
     * routePoints.
     */
    public Polyline routeLine;
    public Button startStopButton;
    public ImageView backButton;
    public TextView companyNameView;
    public TextView userNameView;
    public TextView distanceView;
    public TextView distanceLabel;
    /**
     * LatLng copy of locations for the polyline. It is nulled when start is pressed and rebuilt by
     * setJourneyState or the observer.
     */
    public List<LatLng> routePoints = new ArrayList<>();
    /**
     * Holds either repository points, points from a directions result, or points returned by the
     * detail screen. drawRouteIfAvailable acts only when it is non-empty.
     */
    public List<LocationPoint> locations = new ArrayList<>();
    public Calendar calendar = null;
    /**
     * Last point of the latest delivery. showStartState uses it to place the end marker if the end
     * address is still unresolved.
     */
    public Location lastLocation;
    /**
     * Filled step by step and finally handed to Navigator.startLineDetail. It is read from the
     * "Line" extra and can be replaced by onActivityResult case 11.
     */
    public ExpenseLine journey;
    public LocationRepository tracker;
    /**
     * Filled by AppHelper.getAddressFor. The empty string means "not resolved yet", which the
     * observer tests before committing start or end.
     */
    public String startAddress = "";
    public String endAddress = "";
    /**
     * Stamped by setJourneyState through AppUtils.formatTime, and copied into the journey by
     * showStartState.
     */
    public String startDate = "";
    public String endDate = "";
    /**
     * Formatted distance in km or miles, saved as the journey quantity. Right after start it
     * briefly holds a timestamp until the first delivery overwrites it.
     */
    public String distanceText = "";
    /**
     * Cached here; keepScreenOn fetches it if it is still null.
     */
    public Window window = null;

    /**
     * Static, so it is shared by every instance in the process. keepScreenOn creates it once, and
     * its non-null state gates clearing the keep-screen-on flag.
     */
    public static PowerManager.WakeLock wakeLock;

    /**
     * Non-null only between the connect and disconnect callbacks. The O+ branch of
     * updateLocationService returns early while it is null.
     */
    public LocationUpdatesService locationService = null;


    /**
     * Binding is asynchronous, so a request made right after bindService finds locationService
     * null and returns. This callback makes up for it by issuing the pending "lastlocation"
     * single-fix request once the service is attached.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LocationUpdatesService.LocalBinder binder = (LocationUpdatesService.LocalBinder) service;
            // Gives the service this activity before the reference is stored and the bound flag is
            // raised.
            binder.getService().setActivity(hostActivity);
            locationService = binder.getService();
            serviceBound = true;
            if (!lastLocationRequested)
                updateLocationService(2, "dk.garnonor.navidocmileage.lastlocation");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing both fields makes the next updateLocationService call bind again instead of
            // calling into a dead service.
            locationService = null;
            serviceBound = false;
        }
    };

    /**
     * Registered in onResume for the "mReceiverGpsLocation" action. Once GPS is on, it closes any
     * pending location dialog and checks permissions. It then either starts a journey with
     * continuous updates (trip active) or asks once for a single last-location fix.
     */
    public final BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // String.matches treats the argument as a regular expression. This literal has no
            // special characters, so it acts as an exact comparison.
            if (action.matches("mReceiverGpsLocation")) {
                if (AppHelper.isGpsEnabled(hostActivity)) {
                    if (AppHelper.locationDialog != null) {
                        AppHelper.locationDialog.cancel();
                        AppHelper.locationDialog = null;
                    }

                    // The check is stricter while a trip is active, the same level
                    // onRequestPermissionsResult needs before it starts tracking.
                    if (!PermissionHelper.hasPermissions(hostActivity, tripActive))
                        PermissionHelper.requestPermissions(hostActivity, permissionCallback);
                    else {
                        googleMap.setMyLocationEnabled(true);
                        String request;
                        int requestType;

                        if (tripActive) {
                            // Resets the journey and the map before request 1 starts continuous
                            // updates. Request 1 ignores the empty type string.
                            setJourneyState("start");
                            request = "";
                            requestType = 1;
                        } else {
                            // Returning here keeps the idle single fix to one request.
                            if (lastLocationRequested)
                                return;

                            request = "dk.garnonor.navidocmileage.lastlocation";
                            requestType = 2;
                        }
                        updateLocationService(requestType, request);
                    }
                }
            }
        }
    };

    /**
     * Handles the result of a directions request.
     */

    public final EventLogger directionsCallback = new EventLogger() {
        // Receives "OnDirectSuccess" with a LatLng list in eventData[0], "OnFailure" with a
        // message, or "On Data Sent" with an Integer status and an optional message. Any other
        // event name only hides the progress bar.
        @Override
        public void log(String eventName, Object... eventData) {
            progressBar.setVisibility(View.GONE);

            // A fetched route is drawn like recorded points; RouteMapUpdater then reports
            // "setMarkers" once the line and markers are on the map.
            if (eventName.equalsIgnoreCase("OnDirectSuccess")) {
                // The previous list is replaced, not appended to, so only the fetched route is
                // drawn.
                locations = new ArrayList<>();
                for (LatLng routePoint : (List<LatLng>) eventData[0])
                    locations.add(new LocationPoint(routePoint.latitude, routePoint.longitude));
                drawRouteIfAvailable();
            }

            // Only failures and "On Data Sent" open a dialog or toast; a successful directions
            // event stops after drawing.
            if (!eventName.equalsIgnoreCase("OnDirectSuccess")
                    && (eventName.equalsIgnoreCase("OnFailure") || eventName.equalsIgnoreCase("On Data Sent"))) {
                if (eventName.equalsIgnoreCase("On Data Sent")) {
                    String msg = eventData.length > 1 ? (String) eventData[1] : "";
                    // Status 101 with a blank or whitespace-only message shows the
                    // expense_approved text. For example, (101, " ") becomes the approved message,
                    // while (101, "x") shows "x".
                    if ((Integer) eventData[0] == 101 && msg.trim().isEmpty())
                        msg = getString(R.string.expense_approved);

                    AlertDialogs.getInstance().showAlert(hostActivity, false, msg, "", 101, (Integer) eventData[0], false, null);
                } else {
                    // A failure carrying more than one item shows eventData[0] in an error dialog;
                    // a single item shows it as a short toast.
                    if (eventData.length > 1)
                        ConfirmDialog.getInstance().show(hostActivity, getResources().getString(R.string.error), (String) eventData[0],
                                getResources().getString(R.string.ok), "", null);
                    else
                        AppUtils.showShortToast(hostActivity, (String) eventData[0]);
                }
            }
        }
    };

    /**
     * Only "requestDenied" has an effect. It leaves through onBackPressed, which asks for
     * confirmation first if a trip is active.
     */
    public final TraceLogger permissionCallback = new TraceLogger() {
        @Override
        public void log(String operationName, Object... data) {
            if (operationName.equalsIgnoreCase("requestDenied"))
                onBackPressed();
        }
    };

    /**
     * All setup sits inside one try block, so an exception stops setup where it happened. clearAll
     * runs before loadLocationPoints attaches the observer, so the first delivery the observer
     * sees comes after that call.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        try {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            setContentView(R.layout.activity_map);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            hostActivity = this;
            // Static AppUtils fields point at this activity; onActivityResult later uses
            // appContext for its parse-error toast.
            AppUtils.currentActivity = this;
            AppUtils.appContext = this;
            journey = (ExpenseLine) this.getIntent().getSerializableExtra("Line");
            window = getWindow();
            tracker = LocationRepository.getInstance(getApplicationContext(), hostActivity);
            AppConfig.initPlaces();
            tracker.clearAll();
            initViews();
            loadLocationPoints();
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }
    }

    @Override
    public void onDestroy() {
        // Request 0 does not depend on binding, so the forced flag makes updateLocationService
        // skip bindService and go straight to stopping updates.
        serviceBound = true; // avoids binding again while removing updates
        // Stops updates through the service on O+ (if it is still referenced) or the
        // LocationTracker below O, and clears keep-screen-on.
        updateLocationService(0, " ");

        // Dialogs tied to this activity are closed before the activity is torn down.
        LoadingDialog.dismissForContext(hostActivity);
        progressBar.setVisibility(View.GONE);
        ConfirmDialog.getInstance().dismiss();
        super.onDestroy();
    }

    /**
     * Looks up the views, shows the company and user names from AppConfig, and wires both buttons.
     * It then asks for the map asynchronously through MapReadyListener. googleMap and routeLine
     * are not assigned here.
     */
    private void initViews() {
        progressBar = findViewById(R.id.progress_circular);
        startStopButton = findViewById(R.id.start_stop);
        startStopButton.setEnabled(true);
        backButton = findViewById(R.id.back_button);
        companyNameView = findViewById(R.id.company_name);
        companyNameView.setText(AppConfig.companyName);
        userNameView = findViewById(R.id.user_name);
        userNameView.setText(AppConfig.selectedUserName);
        distanceView = findViewById(R.id.distance_traveled);
        distanceLabel = findViewById(R.id.distance_traveled_label);
        startStopButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_map);
        // Without the fragment no map callback is requested at all.
        if (mapFragment != null) {
            MapReadyListener mapReadyListener = new MapReadyListener(this);
            mapFragment.getMapAsync(mapReadyListener);
        }
    }

    /**
     * The observer follows this activity's lifecycle. Full track deliveries redraw the route and
     * handle start and stop. A single point flagged last while idle only moves the camera.
     */
    private void loadLocationPoints() {
        if (tracker != null) {

            tracker.allPoints().observe(this, (livePoints -> {
                // Accepted as a track when non-empty and either a start or stop is pending, or the
                // first point is not a last-location point.
                if ((livePoints != null && livePoints.size() > 0) && (journeyStarted || journeyStopping || !livePoints.get(0).last)) {
                    locations = livePoints;
                    routePoints = new ArrayList<>();
                    Location point;
                    Location start = null;
                    Location end = null;
                    double distance = 0;
                    int pos = 0;

                    // One pass builds the polyline points, geocodes point 0 as the start only
                    // while journeyStarted, and geocodes the final index as the end only while
                    // journeyStopping. It also sums straight-line segment lengths between
                    // neighbouring points.
                    while (pos < locations.size()) {
                        LatLng latLng = new LatLng(locations.get(pos).latitude, locations.get(pos).longitude);
                        routePoints.add(latLng);

                        point = new Location("");
                        point.setLatitude(locations.get(pos).latitude);
                        point.setLongitude(locations.get(pos).longitude);
                        if (journeyStarted && (pos == 0)) {
                            start = new Location("");
                            start.setLatitude(locations.get(pos).latitude);
                            start.setLongitude(locations.get(pos).longitude);
                            startAddress = AppHelper.getAddressFor(start);
                        }
                        if (journeyStopping && (pos == locations.size() - 1)) {
                            end = new Location("");
                            end.setLatitude(locations.get(pos).latitude);
                            end.setLongitude(locations.get(pos).longitude);
                            endAddress = AppHelper.getAddressFor(end);
                        }
                        if (pos == locations.size() - 1)
                            lastLocation = point;
                        if (pos > 0) {
                            Location source = new Location("");
                            source.setLatitude(locations.get(pos - 1).latitude);
                            source.setLongitude(locations.get(pos - 1).longitude);
                            // Location.distanceTo returns meters. For example, three points 600 m
                            // apart add 600 + 600 = 1200.
                            distance +=  point.distanceTo(source);
                        }
                        pos++;
                    }
                    if (distance > 0)
                        distance = distance / 1000;
                    // String.valueOf(1.2) gives "1.2", which is localized and then formatted
                    // before any mile conversion.
                    distanceText = AppUtils.formatAmount(AppUtils.localizeDecimal(String.valueOf(distance)));
                    // distanceUnit holds the unit label from the base activity. Anything other than
                    // "Km" converts the formatted distance text to miles.
                    if (!distanceUnit.equalsIgnoreCase("Km"))
                        distanceText = RouteText.toMiles(distanceText);
                    distanceView.setText(distanceText);
                    routeLine.getPoints();
                    // The whole line is replaced on each delivery, so the drawn route always
                    // matches the stored points.
                    if (routePoints != null)
                        routeLine.setPoints(routePoints);

                    // If geocoding returns empty, the flag stays raised and the next delivery
                    // tries point 0 again. Only a resolved address commits the start coordinates,
                    // clears old end fields, and adds the green start marker.
                    if (journeyStarted) {
                        if (startAddress != null && !startAddress.isEmpty()) {
                            journey.setStartLatitude(start.getLatitude());
                            journey.setStartLongitude(start.getLongitude());
                            journey.setStartAddress(startAddress);
                            journey.setEndAddress("");
                            journey.setEndLatitude(0);
                            journey.setEndLongitude(0);

                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
                            markerOptions.draggable(true);
                            markerOptions.title("start");
                            centerMapOn(start, markerOptions);
                            journeyStarted = false;
                        }
                    } else if (journeyStopping) {
                        // The end is committed only when endAddress is non-null and non-empty. If no
                        // start was recorded, the end point also becomes the start, so the journey
                        // has both coordinates.
                        if (endAddress != null && !endAddress.isEmpty()) {
                            if (startAddress.isEmpty()) {
                                startAddress = endAddress;
                                journey.setStartLatitude(end.getLatitude());
                                journey.setStartLongitude(end.getLongitude());
                                journey.setStartAddress(startAddress);
                                journey.setEndAddress("");
                                journey.setEndLatitude(0);
                                journey.setEndLongitude(0);

                                MarkerOptions markerOptions = new MarkerOptions();
                                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
                                markerOptions.draggable(true);
                                markerOptions.title("start");
                                centerMapOn(end, markerOptions);
                                journeyStarted = false;
                            }
                            // Commits the end, adds the red stop marker, and sends request 0 to
                            // stop location updates.
                            journey.setEndLatitude(end.getLatitude());
                            journey.setEndLongitude(end.getLongitude());
                            journey.setEndAddress(endAddress);
                            journeyStopping = false;

                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                            markerOptions.draggable(true);
                            markerOptions.title("stop");
                            centerMapOn(end, markerOptions);
                            updateLocationService(0, "");
                        }

                        // Runs whether or not the end address resolved. end is always set here
                        // because journeyStopping was true on the last index. If the address is
                        // empty, showStartState retries it with this location.
                        lastLocation  = end;
                        distanceView.setText(distanceText);

                        showStartState();

                        // A stop always leaves this screen on the first delivery that sees
                        // journeyStopping, passing the filled journey on.
                        Navigator.getInstance().startLineDetail(hostActivity, journey, true, false);
                        finish();
                    }
                } else if (livePoints != null && livePoints.size() > 0 && !journeyStarted && !journeyStopping && livePoints.get(0).last) {
                    Log.i("location", " getlastLocation");
                    LocationPoint lastPoint = livePoints.get(0);
                    AppUtils.moveCamera(googleMap, new LatLng(lastPoint.latitude, lastPoint.longitude));
                    if (tracker != null)
                        tracker.appendPoint(lastPoint);
                }
            }));
        }
    }

    /**
     * Width is in screen pixels. The line starts with no points and needs googleMap to exist, so
     * it can only run after the map is ready.
     */
    public void createRoute()
    {
        PolylineOptions options = new PolylineOptions();
        options.width(5);
        options.color(Color.RED);
        options.geodesic(true);
        routeLine = googleMap.addPolyline(options);
    }

    /**
     * "start" resets the journey and map, draws a fresh empty line, raises journeyStarted,
     * switches the button to its "stop" look and tag, and stamps startDate. "stop" lowers trip
     * flags, raises journeyStopping for the observer, and disables the button until showStartState
     * re-enables it. Any other string does nothing.
     */
    private void setJourneyState(String state) {

        if (state.equalsIgnoreCase("start")) {
            if (journey != null) {
                // sets all journey keys to default
                journey.setStartAddress("");
                journey.setStartLatitude(0);
                journey.setStartLongitude(0);
                journey.setEndLatitude(0);
                journey.setEndLongitude(0);
                journey.setEndAddress("");
                journey.setQty("");
                journey.setDescription("");
                journey.setStartDate("");
                journey.setEndDate("");
                journey.setLineNotes("");
                journey.setCostType("240");
                // This timestamp is only on screen until the first observer delivery writes the
                // real distance.
                distanceText = AppHelper.getCurrentTimestamp();
                distanceView.setText(distanceText);
            }
            if (tracker != null)
                tracker.clearAll();
            locations = new ArrayList<>();
            routePoints = new ArrayList<>();
            // The old line is removed and the map cleared before createRoute, so the observer
            // fills a fresh, empty polyline.
            routeLine.remove();
            googleMap.clear();
            createRoute();
            journeyStarted = true;
            journeyStopping = false;
            startStopButton.setText(getResources().getString(R.string.stop_journey));
            startStopButton.setBackground(getDrawable(R.drawable.rounded_corner_bluish));
            // onClick reads this tag to decide between starting and stopping.
            startStopButton.setTag("stop");
            startStopButton.setEnabled(true);
            tripActive = true;
            lastLocation = null;
            calendar = Calendar.getInstance();
            startDate = AppUtils.formatTime(calendar.getTime(), null);

        } else if (state.equalsIgnoreCase("stop")) {

            // endDate is stamped only for an active trip, so a repeated stop does not move it.
            if (tripActive) {
                calendar = Calendar.getInstance();
                endDate = AppUtils.formatTime(calendar.getTime(), null);
            }
            tripActive = false;
            journeyStarted = false;
            journeyStopping = true;
            startStopButton.setEnabled(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The default preferences are the ones the listener is registered on; it is unregistered
        // again in onStop.
        PreferenceManager.getDefaultSharedPreferences(hostActivity).registerOnSharedPreferenceChangeListener(this);
        // Binds on O+ only; below O the repository tracker is used instead.
        bindLocationService();
    }

    /**
     * Request 0 stops updates, 1 starts continuous updates, and 2 asks for one fix of
     * locationType. Any other id returns at once. Each path that finds GPS off reaches the break
     * and falls through to enableGps at the end. A permission failure for "lastlocation" shows the
     * rationale unless it is already showing; other types ask the system directly.
     */
    @SuppressLint("MissingPermission")
    public void updateLocationService(int requestId, String locationType) {
        if (AppUtils.sdkVersion >= Build.VERSION_CODES.O) {
            if (!serviceBound)
                bindLocationService();
            // Before the connection callback arrives this returns silently; the callback issues
            // the pending "lastlocation" request itself.
            if (locationService == null)
                return;

            switch (requestId) {
                case 1:
                    AppUtils.getApiClient();
                    if (!lastLocationRequested)
                        googleMap.setMyLocationEnabled(true);

                    if (AppHelper.isGpsEnabled(hostActivity)) {
                        locationService.requestLocationUpdates();
                        keepScreenOn(true);
                        return;
                    }
                    break;
                case 0:
                    locationService.removeUpdates();
                    keepScreenOn(false);
                    return;
                case 2:
                    // False only for "lastlocation", so a one-off idle fix passes the lighter
                    // permission check. "stop" and "location" types need the stricter one.
                    boolean finePermitted = !locationType.equalsIgnoreCase("dk.garnonor.navidocmileage.lastlocation");
                    if (PermissionHelper.hasPermissions(hostActivity, finePermitted)) {
                        AppUtils.getApiClient();
                        if (!lastLocationRequested)
                            googleMap.setMyLocationEnabled(true);

                        if ((AppHelper.isGpsEnabled(hostActivity))) {
                            if (locationType.equalsIgnoreCase("dk.garnonor.navidocmileage.lastlocation"))
                                lastLocationRequested = true;

                            // Raised for every type that reaches this point, including the "stop"
                            // fix.
                            lastLocationRequested = true;
                            locationService.requestLastLocation(googleMap, locationType);
                            return;
                        }
                    } else {
                        if (locationType.equalsIgnoreCase("dk.garnonor.navidocmileage.lastlocation")) {
                            if (PermissionHelper.dialog == null || !PermissionHelper.dialog.isShowing())
                                PermissionHelper.showPermissionRationale(hostActivity, permissionCallback,
                                        PermissionHelper.permissions, "Accept",
                                        getString(R.string.request_location_updates),
                                        getString(R.string.permission_location));
                            return;
                        }

                        PermissionHelper.requestPermissions(hostActivity, permissionCallback);
                        return;
                    }
                    break;
                default:
                    return;
            }
        } else {
            // Below O, request 1 runs its own strict permission check, because nothing else guards
            // it on this path.
            switch (requestId) {
                case 1:
                    if (PermissionHelper.hasPermissions(hostActivity, true)) {
                        AppUtils.getApiClient();
                        if (!lastLocationRequested)
                            googleMap.setMyLocationEnabled(true);

                        if ((AppHelper.isGpsEnabled(hostActivity))) {
                            tracker.startTracking();
                            keepScreenOn(true);
                            return;
                        }
                    } else {
                        PermissionHelper.requestPermissions(hostActivity, permissionCallback);
                        return;
                    }
                    break;
                case 0:
                    // With no tracker instance, only the screen flag is cleared.
                    LocationTracker locationTracker = tracker.tracker();
                    if (locationTracker != null)
                        locationTracker.stopTracking();
                    keepScreenOn(false);
                    return;
                case 2:
                    boolean finePermitted = !locationType.equalsIgnoreCase("dk.garnonor.navidocmileage.lastlocation");
                    if (PermissionHelper.hasPermissions(hostActivity, finePermitted)) {
                        AppUtils.getApiClient();
                        if (!lastLocationRequested)
                            googleMap.setMyLocationEnabled(true);

                        if ((AppHelper.isGpsEnabled(hostActivity))) {
                            if (locationType.equalsIgnoreCase("dk.garnonor.navidocmileage.lastlocation"))
                                lastLocationRequested = true;
                            tracker.requestLocation(googleMap, locationType);
                            return;
                        }
                    } else {
                        if (locationType.equalsIgnoreCase("dk.garnonor.navidocmileage.lastlocation")) {
                            if (PermissionHelper.dialog == null || !PermissionHelper.dialog.isShowing())
                                PermissionHelper.showPermissionRationale(hostActivity, permissionCallback,
                                        PermissionHelper.permissions, "Accept",
                                        getString(R.string.request_location_updates),
                                        getString(R.string.permission_location));
                            return;
                        }
                        PermissionHelper.requestPermissions(hostActivity, permissionCallback);
                        return;
                    }
                    break;
                default:
                    return;
            }
        }
        // GPS is off: ask the user to enable it
        AppHelper.enableGps(hostActivity);
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. Below O nothing is bound, so
     * serviceBound stays false and locationService stays null.
     */
    private void bindLocationService() {
        if (AppUtils.sdkVersion >= Build.VERSION_CODES.O) {
            Intent foregroundIntent = new Intent(hostActivity, LocationUpdatesService.class);
            bindService(foregroundIntent, serviceConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onStop() {
        // Unbinding only when bound avoids unbinding a connection that was never made, and the
        // flag reset makes onStart bind again.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        PreferenceManager.getDefaultSharedPreferences(hostActivity)
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onStop();
    }

    /**
     * The receiver registered here is unregistered in onPause. The label shows the base activity's
     * distanceUnit. The screen flag is restored because onPause cleared it.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(gpsReceiver, new IntentFilter("mReceiverGpsLocation"));
        distanceLabel.setText(distanceUnit);
        if (tripActive)
            keepScreenOn(true);
    }

    /**
     * true adds FLAG_KEEP_SCREEN_ON and creates the partial wake lock once. false clears the flag
     * only when that lock exists, which happens after at least one true call in the process.
     */
    private void keepScreenOn(boolean keepOn) {
        if (window == null)
            window = getWindow();

        if (keepOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Mileage::MyWakelockTag");
            }
        } else {
            if (wakeLock != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
            }
        }
    }

    @Override
    public void onPause() {
        // Closes the dialog, unregisters the receiver registered in onResume, and drops the screen
        // flag before the activity leaves the foreground.
        ConfirmDialog.getInstance().dismiss();
        unregisterReceiver(gpsReceiver);
        keepScreenOn(false);
        super.onPause();
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Log.i(TAG, "onRequestPermissionResult");
        // Only request code 34 is handled; other codes are ignored.
        if (requestCode == 34) {
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                Log.i(TAG, "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted.
                AppUtils.getApiClient();
                googleMap.setMyLocationEnabled(true);
                // A trip also needs background location, which is asked for on its own after the
                // foreground grant; its grant comes back here and starts the journey.
                if (tripActive && !PermissionHelper.hasPermissions(hostActivity, true)) {
                    PermissionHelper.requestPermissions(hostActivity, permissionCallback);
                    return;
                }

                // With GPS on, a trip starts the journey and continuous updates, and an idle
                // screen asks once for the single fix. With GPS off, the user is sent to enable
                // it.
                if (AppHelper.isGpsEnabled(hostActivity)) {
                    if (tripActive) {
                        setJourneyState("start");
                        updateLocationService(1, "dk.garnonor.navidocmileage.location");
                    }
                    else if (!lastLocationRequested)
                        updateLocationService(2, "dk.garnonor.navidocmileage.lastlocation");
                } else
                    AppHelper.enableGps(hostActivity);
            } else {
                // Permission denied.
                String rationale = getString(R.string.permission_denied_explanation);
                String header = getString(R.string.request_location_updates);
                if (permissions.length > 0) {
                    // Scans the requested permissions. Background location switches to the
                    // background-specific header and text, and the first match ends the loop.
                    for (int i = 0; i < permissions.length; i++) {
                        if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                            rationale = getString(R.string.bg_permission_denied_explanation);
                            header = getString(R.string.request_bglocation_updates);
                            break;
                        }
                    }
                }
                // The rationale is offered with a "Settings" action so the user can grant what was
                // denied.
                PermissionHelper.showPermissionRationale(hostActivity, permissionCallback, permissions, "Settings", header, rationale);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_button)
            onBackPressed();
        else if (view.getId() == R.id.start_stop) {
            // The tag set by setJourneyState or showStartState decides between starting and
            // stopping.
            String tag = startStopButton.getTag().toString();
            if (tag.equalsIgnoreCase("start")) {
                tripActive = true;
                // Both lists stay null until setJourneyState("start") runs, either here or later
                // from the permission or GPS callbacks.
                locations = null;
                routePoints = null;
                if (!PermissionHelper.hasPermissions(hostActivity, true))
                    PermissionHelper.requestPermissions(hostActivity, permissionCallback);
                else {
                    if (AppHelper.isGpsEnabled(hostActivity)) {
                        setJourneyState("start");
                        updateLocationService(1, "dk.garnonor.navidocmileage.location");
                    } else
                        AppHelper.enableGps(hostActivity);
                }
            } else {
                // If GPS is on and the repository tracker reports tracking, a final "stop" fix is
                // requested and the observer finishes the journey. Otherwise it finishes at once:
                // button reset, updates stopped, line detail opened, activity closed.
                setJourneyState("stop");
                if (AppHelper.isGpsEnabled(hostActivity) && tracker.tracker() != null && tracker.tracker().isTracking())
                    updateLocationService(2, "dk.garnonor.navidocmileage.stop");
                else {
                    showStartState();
                    updateLocationService(0, "");
                    Navigator.getInstance().startLineDetail(hostActivity, journey, true, false);
                    finish();
                }
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        key.equals("requesting_locaction_updates");
    }

    /**
     * Copies dates, start address and distance into the journey. If the end is still pending and a
     * last location is known, it geocodes the end, adds the red marker, and stores end
     * coordinates. The notes come from RouteText.buildRouteSummary with "N/A" and the journey's
     * returnTrip, and the button returns to its green "start" state.
     */
    private void showStartState() {
        journey.setStartDate(startDate);
        journey.setEndDate(endDate);
        journey.setStartAddress(startAddress);
        if (journeyStopping && lastLocation != null) {
            endAddress = AppHelper.getAddressFor(lastLocation);
            journeyStopping = false;

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
            googleMap.addMarker(markerOptions);
            journey.setEndLatitude(lastLocation.getLatitude());
            journey.setEndLongitude(lastLocation.getLongitude());
        }
        journey.setEndAddress(endAddress);
        journey.setQty(distanceText);
        journey.setLineNotes(RouteText.buildRouteSummary(startAddress, endAddress, distanceText, "N/A", journey.returnTrip));
        startStopButton.setText(getResources().getString(R.string.start_journey));
        startStopButton.setBackground(getDrawable(R.drawable.rounded_corner_green));
        startStopButton.setTag("start");
        startStopButton.setEnabled(true);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results are accepted on RESULT_OK, or for request 103 even when cancelled, so GPS is
        // rechecked however that screen closed.
        if (resultCode == Activity.RESULT_OK || (requestCode == 103 && resultCode == Activity.RESULT_CANCELED)) {
            switch (requestCode) {
                case 103:
                    if (AppHelper.isGpsEnabled(hostActivity)) {
                        // Missing permissions are re-requested only for a trip; an idle screen
                        // leaves them as they are.
                        if (!PermissionHelper.hasPermissions(hostActivity, tripActive)) {
                            if (tripActive)
                                PermissionHelper.requestPermissions(hostActivity, permissionCallback);
                        } else {
                            googleMap.setMyLocationEnabled(true);
                            if (tripActive) {
                                setJourneyState("start");
                                updateLocationService(1, "dk.garnonor.navidocmileage.location");
                            } else if (!lastLocationRequested)
                                updateLocationService(2, "dk.garnonor.navidocmileage.lastlocation");
                        }
                    }
                    break;
                case 34:
                    // If permissions are now enough, the map's location layer is enabled. Then
                    // either GPS is requested, or the trip or single fix starts as in the
                    // permission callback.
                    if (PermissionHelper.hasPermissions(hostActivity, tripActive)) {
                        AppUtils.getApiClient();
                        googleMap.setMyLocationEnabled(true);
                        if (!AppHelper.isGpsEnabled(hostActivity))
                            AppHelper.enableGps(hostActivity);
                        else {
                            if (tripActive) {
                                setJourneyState("start");
                                updateLocationService(1, "dk.garnonor.navidocmileage.location");
                            } else if (!lastLocationRequested)
                                updateLocationService(2, "dk.garnonor.navidocmileage.lastlocation");
                        }
                    }
                    break;
                case 11:
                    // Rebuilds the screen from the returned journey. Stored points are drawn
                    // directly; otherwise a route is fetched when a distance, both latitudes and a
                    // network connection exist.
                    if (intent != null) {
                        googleMap.clear();
                        if (intent.hasExtra("Line"))
                            journey = (ExpenseLine) intent.getExtras().get("Line");
                        locations = intent.hasExtra("locations_points") ? (List<LocationPoint>) intent.getExtras().get("locations_points") : null;

                        createRoute();
                        routePoints = new ArrayList<>();
                        startDate = journey.getStartDate();
                        endDate = journey.getEndDate();
                        startAddress = journey.getStartAddress();
                        endAddress = journey.getEndAddress();
                        startStopButton.setEnabled(true);
                        distanceText = journey.getQty();
                        distanceView.setText(distanceText);
                        if (locations != null) {
                            drawRouteIfAvailable();
                        } else if (!distanceText.isEmpty()) {
                            String distance = distanceText;
                            // Strips the thousands separator, then normalizes the decimal mark.
                            // Danish "1.234,5" becomes "1234,5" and then "1234.5"; otherwise
                            // "1,234.5" becomes "1234.5".
                            distance = distance.replace(PreferenceStore.getInstance().isDanish() ? "." : ",", "");
                            distance = PreferenceStore.getInstance().isDanish() ? distance.replace(",", ".") : distance;
                            double dist = 0;
                            try {
                                dist = Double.valueOf(distance);
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppUtils.showLongToast(AppUtils.appContext, e.getMessage());
                            }
                            // Latitudes must be positive; setJourneyState resets them to 0, so
                            // unset coordinates skip the request. The result arrives in
                            // directionsCallback.
                            if (dist > 0 && journey.getEndLatitude() > 0 && journey.getStartLatitude() > 0 && NetworkChecker.getInstance(hostActivity).isConnected())
                                AppHelper.drawRoute(hostActivity, directionsCallback, new LatLng(journey.getStartLatitude(), journey.getStartLongitude()),
                                        new LatLng(journey.getEndLatitude(), journey.getEndLongitude()), true, journey.getKmUnit());
                        }
                    }
            }
        }
    }

    /**
     * The parameter, not the field, gives the target. The camera moves there at zoom 14 with no
     * tilt or bearing, and the given marker is placed on it. Without a map nothing happens.
     */
    private void centerMapOn(Location lastLocation, MarkerOptions marker) {
        if (googleMap != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 14));

            LatLng target = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            CameraPosition cameraPosition = new CameraPosition(target,
                    14, 0, 0);
            marker.position(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
            googleMap.addMarker(marker);
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Posts a RouteMapUpdater 500 ms later on the calling thread's looper and reports whether it
     * posted; callers here ignore the result. An empty or null list posts nothing.
     */
    private boolean drawRouteIfAvailable() {
        if (locations != null && locations.size() > 0) {
            Handler handler = new Handler();
            RouteMapUpdater updater = new RouteMapUpdater(this);
            handler.postDelayed(updater, 500);
            return true;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // During a trip the user must confirm the data loss. Only "accept" clears the trip and
        // leaves; other events keep the screen.
        if (tripActive) {
            AlertDialogs.getInstance().showAlert(hostActivity, true, getResources().getString(R.string.are_u_sure),
                    getResources().getString(R.string.data_will_lost_msg), 3,
                    104, false, new AlertDialogs.AlertActionListener() {
                        @Override
                        public void onAction(String eventName, Object... eventData) {
                            if (eventName.equalsIgnoreCase("accept")) {
                                tripActive = false;
                                // Qualified super calls the inherited back handling from inside
                                // the listener, avoiding this class's override, which would show
                                // the dialog again.
                                MapActivity.super.onBackPressed();
                                finish();
                            }
                        }
                    });
        } else {
            super.onBackPressed();
            finish();
        }
    }
}
