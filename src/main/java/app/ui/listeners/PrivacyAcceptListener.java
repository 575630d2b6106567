/*
 * On an "accept" alert action, the privacy screen runs its back handling to leave; other action
 * types are ignored. Nothing is recorded here; only navigation happens.
 */
package app.ui.listeners;

import dk.garnonor.navidocmileage.activities.PrivacyActivity;

import java.util.Objects;

import app.ui.listeners2.AlertDialogs;

public final class PrivacyAcceptListener implements AlertDialogs.AlertActionListener {
    public final PrivacyActivity.ClickHandler listener;

    @Override
    public final void onAction(String type, Object[] values) {
        Objects.requireNonNull(listener);
        if (type.equalsIgnoreCase("accept")) {
            listener.activity.onBackPressed();
        }
    }

    public PrivacyAcceptListener(PrivacyActivity.ClickHandler clickHandler) {
        this.listener = clickHandler;
    }
}
