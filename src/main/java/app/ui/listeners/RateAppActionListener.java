/*
 * Opens the app's store page when an "On_OK" event is logged, building the link from the
 * activity's package name.
 */
package app.ui.listeners;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import k.a.a.logging.EventLogger;
import dk.garnonor.navidocmileage.activities.MileagesListActivity;

public class RateAppActionListener implements EventLogger {

    public final MileagesListActivity activity;

    public RateAppActionListener(MileagesListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void log(String eventName, Object... parameters) {
        if (eventName.equalsIgnoreCase("On_OK")) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "market://details?id=" + activity.getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
            }
        }
    }
}
