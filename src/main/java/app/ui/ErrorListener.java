/*
 * Handles a failed Task the same way as a cancelled one, so the next screen does not depend on the
 * error: the privacy screen if it is not yet accepted, otherwise the mileage list.
 */
package app.ui;

import dk.garnonor.navidocmileage.MainLoginActivity;

import com.google.android.gms.tasks.OnFailureListener;

import app.ui.listeners.Navigator;
import app.ui2.PreferenceStore;

public class ErrorListener implements OnFailureListener {
    public final MainLoginActivity activity;

    @Override
    public void onFailure(Exception error) {
        if (!PreferenceStore.getInstance().isPrivacyAccepted()) {
            Navigator.getInstance().startPrivacy(this.activity.hostActivity, true);
        } else {
            Navigator.getInstance().startMileagesList(this.activity.hostActivity, this.activity.pendingType);
            // Reset after use, so a later navigation without a new type passes the empty string.
            this.activity.pendingType = "";
        }
    }

    public ErrorListener(MainLoginActivity activity) {
        this.activity = activity;
    }
}
