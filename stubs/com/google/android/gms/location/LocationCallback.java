// Stand-in for Play services' LocationCallback: receives LocationResults; not the real SDK.
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
