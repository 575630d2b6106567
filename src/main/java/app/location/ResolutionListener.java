/*
 * Handles a failed location-settings check started by LocationTracker.createLocationRequest, with
 * the listener tied to the tracker's activity. When the user can resolve the failure, it opens the
 * system dialog from that activity under request code 1000, so the answer comes back to the
 * activity's onActivityResult with that code. When the settings cannot be changed, it only logs,
 * and any other status is ignored.
 */
package app.location;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;

import java.util.Objects;

public class ResolutionListener implements OnFailureListener {
    public final LocationTracker tracker;

    public ResolutionListener(LocationTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onFailure(Exception e) {
        // Assumes the failure is an ApiException; any other exception type throws
        // ClassCastException here.
        int statusCode = ((ApiException) e).getStatusCode();
        switch (statusCode) {
            case CommonStatusCodes.RESOLUTION_REQUIRED:
                try {
                    // Show the resolution dialog; its result comes back with this request code.
                    ApiException resolvable = (ResolvableApiException) e;
                    final int REQUEST_CHECK_SETTINGS = 1000;
                    Activity activity = tracker.activity;
                    Status status = resolvable.getStatus();
                    // Without a resolution nothing is shown, and the tracking state is untouched.
                    if (status.hasResolution()) {
                        PendingIntent resolution = status.getResolution();
                        // Throws NullPointerException with this message if the status reports a
                        // resolution but holds no PendingIntent.
                        Objects.requireNonNull(resolution, "null reference");
                        activity.startIntentSenderForResult(resolution.getIntentSender(), REQUEST_CHECK_SETTINGS, null, 0, 0, 0);
                    }
                }
                catch (IntentSender.SendIntentException sendEx) {
                    Log.i("location", "PendingIntent unable to execute request.");
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                String errorMessage = "Location settings are inadequate, and cannot be " +
                        "fixed here. Fix in Settings.";
                Log.e("location", errorMessage);
        }
    }
}
