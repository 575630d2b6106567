// Stand-in for the Google Maps SDK's PolylineOptions: width, colour and geodesic flag (the stand-in
// draws straight segments); not the real SDK.
package com.google.android.gms.maps.model;

public final class PolylineOptions {
    float width = 10.0F;
    int color = 0xff000000;
    boolean geodesic;

    public PolylineOptions() {
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }
}
