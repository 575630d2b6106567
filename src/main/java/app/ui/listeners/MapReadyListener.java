package app.ui.listeners;

import android.os.RemoteException;

import dk.garnonor.navidocmileage.R;
import dk.garnonor.navidocmileage.activities.MapActivity;

import java.util.Objects;

import app.ui2.permissions.LocationPermissions;
import app.ui2.AppUtils;
import i.d.a.b.i.f_2;
import i.d.a.b.i.h.i_2;

/**
 * Runs once the map is ready. It stores the map on the activity and turns on seven map settings.
 */
public final class MapReadyListener implements i.d.a.b.i.d {
    public final MapActivity mapActivity;

    @Override
    public final void a(i.d.a.b.i.b googleMap) {
        MapActivity activity = this.mapActivity;

        activity.googleMap = googleMap;
        // Each setting change is a remote call. A RemoteException is rethrown unchecked, so a
        // failure aborts everything after it, including route creation.
        f_2 mapSetting = googleMap.c();
        Objects.requireNonNull(mapSetting);
        try {
            mapSetting.a.F(true);
        } catch (RemoteException e) {
            RemoteException exception =e;
            throw new i_2(exception);
        }

        f_2 mapSetting2 = activity.googleMap.c();
        Objects.requireNonNull(mapSetting2);
        try {
            mapSetting2.a.H(true);
        } catch (RemoteException e) {
            RemoteException exception =e;
            throw new i_2(exception);
        }

        f_2 mapSetting3 = activity.googleMap.c();
        Objects.requireNonNull(mapSetting3);
        try {
            mapSetting3.a.G(true);
        } catch (RemoteException e) {
            RemoteException exception =e;
            throw new i_2(exception);
        }

        f_2 mapSetting4 = activity.googleMap.c();
        Objects.requireNonNull(mapSetting4);
        try {
            mapSetting4.a.h0(true);
        } catch (RemoteException e) {
            RemoteException exception =e;
            throw new i_2(exception);
        }
        f_2 mapSetting5 = activity.googleMap.c();
        Objects.requireNonNull(mapSetting5);
        try {
            mapSetting5.a.S(true);
        } catch (RemoteException e) {
            RemoteException exception =e;
            throw new i_2(exception);
        }
        f_2 mapSetting6 = activity.googleMap.c();
        Objects.requireNonNull(mapSetting6);
        try {
            mapSetting6.a.e0(true);
        } catch (RemoteException e) {
            RemoteException exception =e;
            throw new i_2(exception);
        }

        f_2 mapSetting7 = activity.googleMap.c();
        Objects.requireNonNull(mapSetting7);
        try {
            mapSetting7.a.A(true);
        } catch (RemoteException e) {
            RemoteException exception =e;
            throw new i_2(exception);
        }

        // The route is drawn before location is checked, so it appears even when permission is
        // missing.
        activity.createRoute();
        // With permission granted, the my-location layer and location updates are enabled. Without
        // it, the user is asked instead and the map stays without location.
        if (LocationPermissions.checkPermission(activity.hostActivity, false)) {
            AppUtils.getApiClient();
            activity.googleMap.d(true);
            activity.updateLocationService(2, "dk.garnonor.navidocmileage.lastlocation");
            return;
        }
        LocationPermissions.requestPermission(activity.hostActivity, activity.permissionCallback, LocationPermissions.activity, "Accept", activity.getString(R.string.request_location_updates), activity.getString(R.string.permission_location));
    }

    public MapReadyListener(MapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }
}
