// Stand-in for the Google Maps SDK's BitmapDescriptor: a default marker of one hue, which the
// stand-in GoogleMap draws as a dot of that colour; not the real SDK.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    /** Stand-in plumbing: the marker hue in degrees, read by GoogleMap when drawing. */
    public final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
