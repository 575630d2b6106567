package app.location;

import android.util.Log;

public class TrackerErrorHandler implements i.d.a.b.l.g_2 {
    public final LocationTracker tracker;

    public TrackerErrorHandler(LocationTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void a(Exception e) {
        e.printStackTrace();
        Log.i("TAG", e.getMessage());
        tracker.stopTracking();
    }
}
