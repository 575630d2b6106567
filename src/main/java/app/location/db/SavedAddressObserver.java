package app.location.db;

import java.util.Objects;
import java.util.Set;

/**
 * Tells its live data to recompute when the SavedAddress table changes.
 */
public class SavedAddressObserver extends h.u.d.c {

    public final SavedAddressLiveData liveData;

    public SavedAddressObserver(SavedAddressLiveData liveData, String firstTable, String... rest) {
        super(firstTable, rest);
        this.liveData = liveData;
    }

    @Override
    public void a(Set<String> tables) {
        // Runs the live data's invalidation on the main thread, posting it there if needed
        h.o.c computable = this.liveData;
        Objects.requireNonNull(computable);
        // Runs at once on the main thread, and is posted there otherwise.
        h.c.a.a.a executor = h.c.a.a.a.d();
        Runnable invalidationRunnable = computable.f;
        if (executor.b()) {
            invalidationRunnable.run();
        } else {
            executor.a_4.c(invalidationRunnable);
        }
    }
}
