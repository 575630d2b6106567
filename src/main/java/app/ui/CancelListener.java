/*
 * Routes the user on after a cancelled Task: without privacy acceptance it opens the privacy
 * screen with going back allowed, otherwise it opens the mileage list with the activity's
 * pendingType.
 */
package app.ui;

import dk.garnonor.navidocmileage.MainLoginActivity;

import com.google.android.gms.tasks.OnCanceledListener;

import app.ui.listeners.Navigator;
import app.ui2.PreferenceStore;

public class CancelListener implements  OnCanceledListener {
    public final MainLoginActivity activity;

    @Override
    public void onCanceled() {
        if (!PreferenceStore.getInstance().isPrivacyAccepted()) {
            Navigator.getInstance().startPrivacy(this.activity.hostActivity, true);
        } else {
            Navigator.getInstance().startMileagesList(this.activity.hostActivity, this.activity.pendingType);
            // Cleared after it is passed, so the same pending type opens the list only once.
            this.activity.pendingType = "";
        }
    }

    public CancelListener(MainLoginActivity activity) {
        this.activity = activity;
    }
}
