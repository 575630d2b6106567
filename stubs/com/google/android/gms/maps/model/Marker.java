// Stand-in for the Google Maps SDK's Marker: the handle GoogleMap.addMarker returns for a marker
// it keeps and draws; not the real SDK.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;

    /** Stand-in plumbing: made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        this.options = options;
    }
}
