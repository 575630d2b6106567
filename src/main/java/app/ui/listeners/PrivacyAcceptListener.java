package app.ui.listeners;

import dk.garnonor.navidocmileage.activities.PrivacyActivity;

import java.util.Objects;

import app.ui.listeners2.AlertDialogs;

/**
 * Closes the privacy screen through onBackPressed when the accept action arrives.
 */
public final class PrivacyAcceptListener implements AlertDialogs.AlertActionListener {
    public final PrivacyActivity.ClickHandler listener;

    @Override
    public final void onAction(String type, Object[] values) {
        PrivacyActivity.ClickHandler clickHandler = this.listener;
        Objects.requireNonNull(clickHandler);
        if (type.equalsIgnoreCase("accept")) {
            clickHandler.activity.onBackPressed();
        }
    }

    public PrivacyAcceptListener(PrivacyActivity.ClickHandler clickHandler) {
        this.listener = clickHandler;
    }
}
