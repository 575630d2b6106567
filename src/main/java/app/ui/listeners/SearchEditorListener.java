/*
 * Handles the keyboard action of the mileage list's search field. On search or done, it filters
 * the list adapter by the typed text and the activity's filterType, then hides the keyboard.
 */
package app.ui.listeners;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import dk.garnonor.navidocmileage.activities.MileagesListActivity;

import java.util.Objects;

import app.ui2.AppUtils;

public final class SearchEditorListener implements TextView.OnEditorActionListener {
    public final MileagesListActivity activity;

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        Objects.requireNonNull(activity);
        // Any other action, for example next or go, returns false so the field's default handling
        // runs.
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            if (actionId != EditorInfo.IME_ACTION_DONE)
                return false;
        }
        // With no adapter yet, the filter is skipped, but the keyboard is still hidden and the
        // action is still consumed.
        if (activity.adapter != null) {
            activity.adapter.filter(textView.getText(), activity.filterType);
        }

        AppUtils.hideKeyboard(activity.activity);
        return true;
    }

    public SearchEditorListener(MileagesListActivity mileagesListActivity) {
        this.activity = mileagesListActivity;
    }
}
