/*
 * Turns a "forgotpassword" dialog action into a network request carrying the trimmed user name,
 * sent through the client bound to the login activity's callback while a loading dialog is shown.
 * Nothing happens for other action types, when offline, or while a loading dialog is already up.
 */
package app.ui;

import android.app.Activity;

import dk.garnonor.navidocmileage.MainLoginActivity;

import com.google.gson.JsonObject;

import java.util.Objects;

import app.network.AppHelper;
import app.ui.listeners2.AlertDialogs;
import k.a.a.logging.EventLogger;
import app.ui2.LoadingDialog;
import app.ui2.NetworkChecker;

public final class ForgotPasswordCallback implements AlertDialogs.AlertActionListener {
    public final MainLoginActivity activity;

    @Override
    public final void onAction(String callbackType, Object... values) {
        Objects.requireNonNull(activity);
        if (callbackType.equalsIgnoreCase("forgotpassword")) {
            if (NetworkChecker.getInstance(activity.hostActivity).isConnected()) {
                Activity hostActivity = activity.hostActivity;
                EventLogger callback =activity.loginCallback;
                // values[0] must be a String; a missing or non-String value throws. Surrounding
                // spaces are trimmed, so " user1 " sends "user1".
                String uname = ((String) values[0]).trim();
                if (!LoadingDialog.isLoadingShown()) {
                    // requestParams is shared static state, so it is replaced with a fresh object
                    // right before sending, which drops properties left from any earlier request.
                    AppHelper.requestParams = new JsonObject();
                    AppHelper.requestParams.addProperty("Uname", uname);
                    LoadingDialog.showLoading(hostActivity);
                    AppHelper.getClient(callback).send(9, AppHelper.requestParams, 102);
                }

            }
        }
    }

    public ForgotPasswordCallback(MainLoginActivity activity) {
        this.activity = activity;
    }
}
