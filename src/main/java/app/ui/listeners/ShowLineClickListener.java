/*
 * On a "clicked" alert action, the line detail screen refreshes its notes icon for the current
 * line, but only while the network checker reports a connection; offline, and for any other action
 * type, the click has no effect.
 */
package app.ui.listeners;

import dk.garnonor.navidocmileage.activities.ShowLineDetailActivity.ClickHandler;

import java.util.Objects;

import app.ui.listeners2.AlertDialogs;
import app.ui2.NetworkChecker;

public final class ShowLineClickListener implements AlertDialogs.AlertActionListener {
    public final ClickHandler listener;

    @Override
    public final void onAction(String type, Object[] values) {
        Objects.requireNonNull(listener);
        if (type.equalsIgnoreCase("clicked")) {
            if (NetworkChecker.getInstance(listener.activity.activity).isConnected()) {
                listener.activity.updateNotesIcon(listener.activity.currentLine);
            }
        }
    }

    public ShowLineClickListener(ClickHandler clickHandler) {
        this.listener = clickHandler;
    }
}
