/*
 * Dialog button handler that closes the search screen's date picker, empties the to-date field and
 * restores its "dd-mm-yyyy" hint; the clicked button index is ignored.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import dk.garnonor.navidocmileage.activities.SearchActivity;

public final class ClearToDateListener implements DialogInterface.OnClickListener {
    public final SearchActivity.ClickHandler listener;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i2) {
        listener.activity.datePickerDialog.cancel();
        listener.activity.toDate.setText("");
        listener.activity.toDate.setHint("dd-mm-yyyy");
    }

    public ClearToDateListener(SearchActivity.ClickHandler dateHandler) {
        this.listener = dateHandler;
    }
}
