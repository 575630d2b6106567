/*
 * After an "alertClicked" alert action, the search runs again with whatever text the search field
 * holds at that moment, which may be empty; other action types do nothing.
 */
package app.ui.listeners;

import dk.garnonor.navidocmileage.activities.SearchActivity;

import java.util.Objects;

import app.ui.listeners2.AlertDialogs;

public final class SearchAlertListener implements AlertDialogs.AlertActionListener {
    public final SearchActivity.ReplyHandler listener;

    @Override
    public final void onAction(String type, Object[] values) {
        Objects.requireNonNull(listener);
        if (type.equalsIgnoreCase("alertClicked")) {
            listener.activity.search(listener.activity.searchEdit.getText().toString());
        }
    }

    public SearchAlertListener(SearchActivity.ReplyHandler handler) {
        this.listener = handler;
    }
}
