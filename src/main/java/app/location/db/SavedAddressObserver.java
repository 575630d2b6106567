/*
 * An invalidation observer that links the SavedAddress table to one SavedAddressLiveData and makes
 * it recompute after Room reports a change.
 */
package app.location.db;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.lifecycle.ComputableLiveData;
import androidx.room.InvalidationTracker;

import java.util.Objects;
import java.util.Set;

public class SavedAddressObserver extends InvalidationTracker.Observer {

    public final SavedAddressLiveData liveData;

    public SavedAddressObserver(SavedAddressLiveData liveData, String firstTable, String... rest) {
        super(firstTable, rest);
        this.liveData = liveData;
    }

    /**
     * The set of changed tables is ignored, because SavedAddressLiveData registers this observer
     * only for the SavedAddress table.
     */
    @Override
    public void onInvalidated(Set<String> tables) {
        // Runs the live data's invalidation on the main thread, posting it there if needed
        ComputableLiveData computable = this.liveData;
        // Fails with a NullPointerException here if the observer was built without live data.
        Objects.requireNonNull(computable);
        ArchTaskExecutor executor = ArchTaskExecutor.getInstance();
        Runnable invalidationRunnable = computable::invalidate;
        if (executor.isMainThread()) {
            invalidationRunnable.run();
        } else {
            executor.postToMainThread(invalidationRunnable);
        }
    }
}
