package app.ui.listeners;

import dk.garnonor.navidocmileage.activities.ShowLineDetailActivity.ClickHandler;

import java.util.Objects;

import app.ui.listeners2.AlertDialogs;
import app.ui2.NetworkChecker;

/**
 * Refreshes the notes icon for the current line. This happens only while connected.
 */
public final class ShowLineClickListener implements AlertDialogs.AlertActionListener {
    public final ClickHandler listener;

    @Override
    public final void onAction(String type, Object[] values) {
        ClickHandler clickHandler = this.listener;
        Objects.requireNonNull(clickHandler);
        if (type.equalsIgnoreCase("clicked")) {
            if (NetworkChecker.getInstance(clickHandler.activity.activity).isConnected()) {
                clickHandler.activity.updateNotesIcon(clickHandler.activity.currentLine);
            }
        }
    }

    public ShowLineClickListener(ClickHandler clickHandler) {
        this.listener = clickHandler;
    }
}
