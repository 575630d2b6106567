/*
 * Filters the mileage list as the search text changes, passing the activity's filterType along
 * with the text. Empty text resets the filter with an empty string and asks clearSearch to clear
 * focus.
 */
package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import dk.garnonor.navidocmileage.activities.MileagesListActivity;

public class SearchTextWatcher implements TextWatcher {

    public final MileagesListActivity activity;

    public SearchTextWatcher(MileagesListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean clearFocus = false;

        if (s != null && !s.toString().isEmpty()) {
            if (activity.adapter == null) {
                // With text but no adapter yet, it returns before clearSearch is called.
                return;
            }
            activity.adapter.filter(s, activity.filterType);
        } else {
            if (activity.adapter != null) {
                activity.adapter.filter("", activity.filterType);
            }
            // Only empty or null text sets clearFocus to true.
            clearFocus = true;
        }

        MileagesListActivity.clearSearch(activity, clearFocus);
    }
}
