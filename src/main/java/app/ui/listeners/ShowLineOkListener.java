/*
 * Acts on the "On_OK" event of the line detail screen. A line with expenseId 0 is removed locally
 * at the adapter's current position. Any other line triggers a network request naming the invoice
 * and the line, sent through the activity's request callback behind a loading dialog.
 */
package app.ui.listeners;

import android.app.Activity;

import dk.garnonor.navidocmileage.activities.ShowLineDetailActivity;
import dk.garnonor.navidocmileage.activities.ShowLineDetailActivity.ClickHandler;

import java.util.Objects;

import app.network.AppHelper;
import k.a.a.logging.EventLogger;
import app.ui2.LoadingDialog;
import app.ui2.NetworkChecker;

public final class ShowLineOkListener implements EventLogger {
    public final ClickHandler listener;

    @Override
    public final void log(String action, Object[] values) {
        Objects.requireNonNull(listener);
        if (action.equalsIgnoreCase("On_OK")) {
            // Example: expenseId 0 takes this branch, so no request is sent, even when offline.
            if (listener.activity.currentLine.expenseId == 0) {
                ShowLineDetailActivity.removeLineAt(listener.activity, listener.activity.linesAdapter.currentPosition);
            } else {
                // Offline, nothing happens and the line stays.
                if (NetworkChecker.getInstance(listener.activity.activity).isConnected()) {
                    ShowLineDetailActivity detailActivity = listener.activity;
                    Activity activity = detailActivity.activity;
                    EventLogger callback = detailActivity.requestCallback;
                    // Example: expenseId 57 and invoiceId 12 give prepareRequest(callback, 12),
                    // followed by InvLineId 57 in the same parameters object.
                    int expenseId = detailActivity.currentLine.expenseId;
                    int invoiceId = detailActivity.currentLine.invoiceId;
                    // While a loading dialog is showing, no second request is built, so repeated
                    // OK taps during a request send nothing more.
                    if (!LoadingDialog.isLoadingShown()) {
                        // prepareRequest is expected to prepare AppHelper.requestParams before
                        // "InvLineId" is added.
                        AppHelper.prepareRequest(callback, invoiceId);
                        AppHelper.requestParams.addProperty("InvLineId", expenseId);
                        LoadingDialog.showLoading(activity);
                        AppHelper.getClient(callback).send(9, AppHelper.requestParams, 104);
                    }
                }
            }
        }
    }

    public ShowLineOkListener(ClickHandler handler) {
        this.listener = handler;
    }
}
