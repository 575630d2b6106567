/*
 * Success callback for the app update info query on the mileage list screen. When an update is
 * available, it shows a confirm dialog with the update title, message, and update and later
 * buttons, and a RateAppActionListener bound to the same activity receives the choice.
 */
package app.ui.listeners;

import android.util.Log;

import dk.garnonor.navidocmileage.R;
import dk.garnonor.navidocmileage.activities.MileagesListActivity;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;

import java.util.Objects;

import app.ui.listeners2.ConfirmDialog;

/**
 * Receives the app update info. The update prompt is shown only when updateAvailability() returns 2, and every
 * other result is merely logged.
 */
public  final class UpdateListener implements OnSuccessListener<AppUpdateInfo> {
    public final MileagesListActivity activity;

    @Override
    public final void onSuccess(AppUpdateInfo appUpdateInfo) {
        Objects.requireNonNull(activity);
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            ConfirmDialog.getInstance().show(activity.activity, activity.getResources().getString(R.string.app_update), activity.getResources().getString(R.string.update_available), activity.getResources().getString(R.string.update), activity.getResources().getString(R.string.later), new RateAppActionListener(activity));
        } else {
            // Example: no update, or an update already in progress, both land here and only write
            // the info to the log.
            Log.i("updateAvailablity", "" + appUpdateInfo);
        }
    }

    public UpdateListener(MileagesListActivity mileagesListActivity) {
        this.activity = mileagesListActivity;
    }
}
