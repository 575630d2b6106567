/*
 * Receives the outcome of a messaging registration token fetch. On failure it logs and routes
 * exactly like the cancel and error listeners. On success it stores the token for the current user
 * and hands it to AppHelper.registerToken with the login callback, and does no navigation itself.
 */
package app.ui;

import android.util.Log;

import dk.garnonor.navidocmileage.MainLoginActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.network.AppHelper;
import app.ui.listeners.Navigator;
import app.ui2.PreferenceStore;

public class TokenListener implements OnCompleteListener<String> {
    public final MainLoginActivity activity;

    @Override
    public void onComplete(Task<String> task) {
        if (!task.isSuccessful()) {
            Log.i("FCMToken", "Fetching FCM registration token failed", task.getException());
            if (!PreferenceStore.getInstance().isPrivacyAccepted()) {
                Navigator.getInstance().startPrivacy(this.activity.hostActivity, true);
            } else {
                Navigator.getInstance().startMileagesList(this.activity.hostActivity, this.activity.pendingType);
                this.activity.pendingType = "";
            }
            // Returning here keeps getResult from being read on a failed task, where it would
            // throw.
            return;
        }

        String token = task.getResult();
        PreferenceStore.getInstance().putStringForUser("Pref_token", token);
        AppHelper.registerToken(this.activity.hostActivity,this.activity.loginCallback, token, false);
    }

    public TokenListener(MainLoginActivity activity) {
        this.activity = activity;
    }
}
