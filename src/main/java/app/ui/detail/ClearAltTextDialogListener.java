package app.ui.detail;

import android.content.DialogInterface;

import expense.model.ExpenseLine;

public final class ClearAltTextDialogListener implements DialogInterface.OnClickListener {
    public final DetailViewHolder.LineHolder.InvoiceEntryItemHandler host;
    public final ExpenseLine line;

    public ClearAltTextDialogListener(DetailViewHolder.LineHolder.InvoiceEntryItemHandler host, ExpenseLine line) {
        this.host = host;
        this.line = line;
    }

    /**
     * Cancels the time dialog and clears the start time on screen and on the line.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        host.this$1.this$0.timeDialog.cancel();
        host.this$1.this$0.binding.startTimeValue.setText("");
        line.startTime = "";
    }
}
