package app.mileage.core.utils.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import dk.garnonor.navidocmileage.R;
import k.a.a.logging.TraceLogger;

/**
 * Checks and asks for the location permissions. The permission request and the app's settings
 * page both come back with request code 34; a refused rationale tells the callback
 * "requestDenied".
 */
public class PermissionHelper {
    public static Dialog dialog;
    /**
     * Fine and coarse location are always checked and requested as a pair; missing either one
     * makes hasPermissions false.
     */
    public static String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * includeBackground also needs background location, which is a permission of its own from
     * Android 10 on.
     */
    public static boolean hasPermissions(Context context, boolean includeBackground) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        // Below Android 10 there is no separate background permission, so only the foreground pair
        // decides the result there.
        return !includeBackground || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the foreground permissions first; once they are granted, background location is
     * asked for on its own, as Android 11 and later require.
     */
    public static void requestPermissions(Activity activity, TraceLogger callback) {
        // Below Android 10 the foreground pair is requested even when it is already granted,
        // because there is nothing separate to ask for.
        if (!hasPermissions(activity, false) || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            ActivityCompat.requestPermissions(activity, permissions, 34);
        else
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 34);
    }

    /**
     * The button asks for perms again, or with the text "Settings" opens the app's settings page;
     * cancel tells the callback "requestDenied".
     */
    public static void showPermissionRationale(final Activity activity, final TraceLogger callback, final String[] perms, final String buttonText, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        // Not cancelable, so back or an outside tap does not close it; the user must press one of
        // the two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The match ignores case, so "settings" also opens the settings page. Any other
                // button text repeats the request for perms.
                if (buttonText.equalsIgnoreCase("Settings"))
                    activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null)), 34);
                else
                    ActivityCompat.requestPermissions(activity, perms, 34);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                callback.log("requestDenied");
            }
        });
        // The static field keeps only the latest rationale dialog; a second call replaces the
        // reference.
        dialog = builder.show();
    }
}
