/*
 * Reports whether the device has a connected network by asking ConnectivityManager for the active
 * network's info. getInstance builds a new checker on every call, holding only the given context.
 */
package app.ui2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network, through ConnectivityManager.
 */
public class NetworkChecker {

    public final Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    public static NetworkChecker getInstance(Context context) {
        return new NetworkChecker(context);
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as not connected.
        return info != null && info.isConnected();
    }
}
