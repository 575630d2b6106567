/*
 * Dialog button handler that opens the system location settings screen from the stored activity,
 * whichever button was pressed.
 */
package app.ui2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public final class LocationSettingsClickListener implements
        DialogInterface.OnClickListener {

    public final Activity activity;

    public LocationSettingsClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The result returns to the activity's onActivityResult with request code 103.
        activity.startActivityForResult(viewIntent, 103);
    }

}
