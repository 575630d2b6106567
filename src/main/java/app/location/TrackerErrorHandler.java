/*
 * Handles a failed last-location request from LocationRepository.requestLocation: it logs the
 * error and calls stopTracking, which ends any running updates and clears the location-enabled
 * flag.
 */
package app.location;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

public class TrackerErrorHandler implements OnFailureListener {
    public final LocationTracker tracker;

    public TrackerErrorHandler(LocationTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onFailure(Exception e) {
        e.printStackTrace();
        Log.i("TAG", String.valueOf(e.getMessage()));
        tracker.stopTracking();
    }
}
