/*
 * Dialog button handler that clears an expense line's end time: it cancels the adapter's shared
 * time picker dialog, empties the end time view and sets the line's endTime to an empty string.
 */
package app.ui.detail;

import android.content.DialogInterface;

import expense.model.ExpenseLine;

public final class ClearEndTimeListener implements DialogInterface.OnClickListener {
    public final DetailAdapter.DetailViewHolder host;
    public final ExpenseLine line;

    public ClearEndTimeListener(DetailAdapter.DetailViewHolder host, ExpenseLine line) {
        this.host = host;
        this.line = line;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        host.getOuterAdapter().timePickerDialog.cancel();
        host.endTime.setText("");
        line.endTime = "";
    }
}
