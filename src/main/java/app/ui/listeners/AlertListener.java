/*
 * Reacts to an "alertClicked" alert action by reloading the mileage list's invoices for the
 * currently selected user, with an empty second argument; other action types are ignored.
 */
package app.ui.listeners;

import dk.garnonor.navidocmileage.activities.MileagesListActivity.ReplyHandler;

import java.util.Objects;

import app.ui.listeners2.AlertDialogs;

public final class AlertListener implements AlertDialogs.AlertActionListener {
    public final ReplyHandler listener;

    @Override
    public final void onAction(String type, Object[] values) {
        Objects.requireNonNull(listener);
        if (type.equalsIgnoreCase("alertClicked")) {
            // selectedUser must be set before the alert fires, or this throws.
            listener.activity.searchInvoices(listener.activity.selectedUser.id, "");
        }
    }

    public AlertListener(ReplyHandler listener) {
        this.listener = listener;
    }
}
