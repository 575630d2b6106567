package app.ui.listeners;

import dk.garnonor.navidocmileage.activities.SearchActivity;

import java.util.Objects;

import app.ui.listeners2.AlertDialogs;

/**
 * Reruns the search with the current text of the search box when the alert is clicked.
 */
public final class SearchAlertListener implements AlertDialogs.AlertActionListener {
    public final SearchActivity.AlertHandler listener;

    @Override
    public final void onAction(String type, Object[] values) {
        SearchActivity.AlertHandler filter = this.listener;
        Objects.requireNonNull(filter);
        if (type.equalsIgnoreCase("alertClicked")) {
            filter.activity.search(filter.activity.searchEdit.getText().toString());
        }
    }

    public SearchAlertListener(SearchActivity.AlertHandler filter) {
        this.listener = filter;
    }
}
