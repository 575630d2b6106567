/*
 * Dialog button handler that clears an expense line's date: it cancels the adapter's shared date
 * picker dialog, empties the shown date text and sets the line's date to an empty string.
 */
package app.ui.detail;

import android.content.DialogInterface;

import expense.model.ExpenseLine;

public final class ClearDateListener implements DialogInterface.OnClickListener {
    public final DetailAdapter.DetailViewHolder host;
    public final ExpenseLine line;

    public ClearDateListener(DetailAdapter.DetailViewHolder host, ExpenseLine line) {
        this.host = host;
        this.line = line;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        host.getOuterAdapter().datePickerDialog.cancel();
        host.dateView.setText("");
        line.date = "";
    }
}
