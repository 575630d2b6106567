// Stand-in for the Google Maps SDK's CameraUpdateFactory: builds camera moves, fitting bounds
// with the Web-Mercator scale of 256 px (times density) per world width at zoom 0; not the real SDK.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate((c, v) -> new CameraPosition(latLng, c.zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((c, v) -> new CameraPosition(latLng, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate((c, v) -> cameraPosition);
    }

    /** Centres on the bounds with the largest zoom (2..21) that shows them inside the padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((c, v) -> {
            double unit = 256 * v.getResources().getDisplayMetrics().density;
            double dx = Math.abs(GoogleMap.mercatorX(bounds.northeast) - GoogleMap.mercatorX(bounds.southwest));
            double dy = Math.abs(GoogleMap.mercatorY(bounds.southwest) - GoogleMap.mercatorY(bounds.northeast));
            // A view not yet laid out counts as 1 px and gives zoom 2; the SDK throws
            // IllegalStateException.
            double w = Math.max(v.getWidth() - 2 * padding, 1), h = Math.max(v.getHeight() - 2 * padding, 1);
            double zoom = Math.min(Math.log(w / (unit * dx)), Math.log(h / (unit * dy))) / Math.log(2);
            return new CameraPosition(bounds.getCenter(), (float) Math.max(2, Math.min(21, zoom)), 0, 0);
        });
    }
}
