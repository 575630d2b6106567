/*
 * Runs a search when the keyboard's search or done action is pressed, but only while the
 * activity's periodMonths is between 0 and 6. Otherwise it shows a toast with the period message.
 */
package app.ui.listeners;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.ui2.AppUtils;
import dk.garnonor.navidocmileage.R;
import dk.garnonor.navidocmileage.activities.SearchActivity;

public class SearchEditorActionListener implements TextView.OnEditorActionListener {

    public final SearchActivity activity;

    public SearchEditorActionListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_DONE)) {
            if (activity.periodMonths > -1 && activity.periodMonths <= 6) {
                activity.search(v.getText().toString());
                AppUtils.hideKeyboard(activity.activity);
                return true;
            } else {
                AppUtils.showLongToast(activity.activity, activity.getString(R.string.time_period_msg));
            }
        }
        // Returning false for other actions, or after the toast, lets the system apply its default
        // handling.
        return false;
    }
}
