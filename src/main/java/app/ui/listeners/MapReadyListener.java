/*
 * Runs once the Google map is ready. It hands the map to MapActivity, turns on each listed map
 * control and gesture, and draws the route. Location display and updates start only when the
 * permissions are already held; otherwise the permission rationale is shown, with the activity's
 * callback to handle the answer.
 */
package app.ui.listeners;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;

import dk.garnonor.navidocmileage.R;
import dk.garnonor.navidocmileage.activities.MapActivity;

import java.util.Objects;

import app.mileage.core.utils.permissions.PermissionHelper;
import app.ui2.AppUtils;

public final class MapReadyListener implements OnMapReadyCallback {
    public final MapActivity mapActivity;

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        // Stored first because createRoute and the permission branch below reach the map through
        // the activity.
        mapActivity.googleMap = googleMap;
        UiSettings mapSetting = googleMap.getUiSettings();
        Objects.requireNonNull(mapSetting);
        mapSetting.setCompassEnabled(true);
        mapSetting.setMapToolbarEnabled(true);
        mapSetting.setMyLocationButtonEnabled(true);
        mapSetting.setRotateGesturesEnabled(true);
        mapSetting.setScrollGesturesEnabled(true);
        mapSetting.setTiltGesturesEnabled(true);
        mapSetting.setZoomGesturesEnabled(true);

        // Called before the permission check, so the route is drawn whether or not location access
        // is granted.
        mapActivity.createRoute();
        if (PermissionHelper.hasPermissions(mapActivity.hostActivity, false)) {
            AppUtils.getApiClient();
            // Turning on the my-location layer needs location permission, which is why it sits
            // inside the check.
            mapActivity.googleMap.setMyLocationEnabled(true);
            mapActivity.updateLocationService(2, "dk.garnonor.navidocmileage.lastlocation");
            return;
        }
        PermissionHelper.showPermissionRationale(mapActivity.hostActivity, mapActivity.permissionCallback, PermissionHelper.permissions, "Accept", mapActivity.getString(R.string.request_location_updates), mapActivity.getString(R.string.permission_location));
    }

    public MapReadyListener(MapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }
}
