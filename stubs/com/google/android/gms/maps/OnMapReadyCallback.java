// Stand-in for the Google Maps SDK's OnMapReadyCallback (see SupportMapFragment); not the real SDK.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
