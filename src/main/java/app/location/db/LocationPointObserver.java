package app.location.db;

import java.util.Objects;
import java.util.Set;

/**
 * Tells its live data to recompute when a watched table changes.
 */
public class LocationPointObserver extends h.u.d.c {
    public final LocationPointLiveData liveData;

    public LocationPointObserver(LocationPointLiveData liveData, String firstTable, String... rest) {
        super(firstTable, rest);
        this.liveData = liveData;
    }

    @Override
    public void a(Set<String> tables) {
        // Runs the live data's invalidation on the main thread, posting it there if needed
        h.o.c computable = this.liveData;
        Objects.requireNonNull(computable);
        // The recompute runs at once when already on the main thread, and is posted there
        // otherwise.
        h.c.a.a.a executor = h.c.a.a.a.d();
        Runnable invalidationRunnable = computable.f;
        if (executor.b()) {
            invalidationRunnable.run();
        } else {
            executor.a_4.c(invalidationRunnable);
        }
    }
}
