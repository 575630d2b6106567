// Stand-in for Play services' LocationSettingsResponse: the result of a passed settings check
// (SettingsClient); not the real SDK.
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
