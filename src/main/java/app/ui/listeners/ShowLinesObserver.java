package app.ui.listeners;

import dk.garnonor.navidocmileage.activities.ShowLineDetailActivity;

import app.location.DeleteAddressTask;
import app.location.LocationRepository;
import app.location.db.SavedAddress;

import java.util.List;
import java.util.Objects;

/**
 * Receives each new address list and hands it to the lines adapter. Updates arriving before the
 * adapter exists are dropped.
 */
public class ShowLinesObserver implements androidx.lifecycle.Observer {
    public final ShowLineDetailActivity activity;

    @Override
    public void onChanged(Object o) {
        List<SavedAddress> addresses = (List<SavedAddress>) o;
        if (this.activity.linesAdapter != null) {
            this.activity.linesAdapter.favoriteAddresses = addresses;
            // When the list holds more than ten entries, its last element is passed to
            // DeleteAddressTask. For example, with 11 entries that is the element at index 10.
            if (addresses != null && addresses.size() > 10) {
                LocationRepository locationRepository = this.activity.lineRepository;
                SavedAddress removedAddress = addresses.get(addresses.size() - 1);
                Objects.requireNonNull(locationRepository);
                // The task runs on the repository's executor, off the UI thread.
                LocationRepository.executor.execute(new DeleteAddressTask(locationRepository ,removedAddress));
            }
        }
    }

    public ShowLinesObserver(ShowLineDetailActivity activity) {
        this.activity = activity;
    }
}
