package app.ui.listeners;

import dk.garnonor.navidocmileage.activities.MileagesListActivity.AlertClickListener;

import java.util.Objects;

import app.ui.listeners2.AlertDialogs;

/**
 * Retries the invoice search for the selected user with an empty second argument when the alert is
 * clicked.
 */
public final class AlertListener implements AlertDialogs.AlertActionListener {
    public final AlertClickListener listener;

    @Override
    public final void onAction(String type, Object[] values) {
        AlertClickListener clickListener = this.listener;
        Objects.requireNonNull(clickListener);
        if (type.equalsIgnoreCase("alertClicked")) {
            clickListener.activity.searchInvoices(clickListener.activity.selectedUser.id, "");
        }
    }

    public AlertListener(AlertClickListener listener) {
        this.listener = listener;
    }
}
