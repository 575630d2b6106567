/*
 * Handles the line detail confirmation alert. Only an "alertClicked" action whose values[0] is
 * Boolean true closes any open search screen, marks the data as sent, stops tracking and leaves
 * through back handling.
 */
package app.ui.listeners;

import dk.garnonor.navidocmileage.activities.ShowLineDetailActivity.ReplyHandler;

import java.util.Objects;

import app.ui.listeners2.AlertDialogs;
import app.ui2.AppUtils;

public final class ShowLineAlertListener implements AlertDialogs.AlertActionListener {
    public final ReplyHandler listener;

    @Override
    public final void onAction(String type, Object[] values) {
        Objects.requireNonNull(listener);
        if (type.equalsIgnoreCase("alertClicked")) {
            // values[0] must be a Boolean; null fails on unboxing. A value of false leaves
            // everything untouched.
            if (((Boolean) values[0]).booleanValue()) {
                if (AppUtils.searchActivity != null) {
                    AppUtils.searchActivity.finish();
                }
                // The flags are set before onBackPressed, so the back handling already sees them.
                listener.activity.dataSent = true;
                listener.activity.isTracking = false;
                listener.activity.onBackPressed();
            }
        }
    }

    public ShowLineAlertListener(ReplyHandler handler) {
        this.listener = handler;
    }
}
