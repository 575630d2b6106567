package app.ui.detail;

import android.content.DialogInterface;

import expense.model.ExpenseLine;

public final class ClearTextDialogListener implements DialogInterface.OnClickListener {
    public final DetailViewHolder.LineHolder.InvoiceEntryItemHandler host;
    public final ExpenseLine line;

    public ClearTextDialogListener(DetailViewHolder.LineHolder.InvoiceEntryItemHandler host, ExpenseLine line) {
        this.host = host;
        this.line = line;
    }

    /**
     * Cancels the time dialog and clears the end time on screen and on the line.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        host.this$1.this$0.timeDialog.cancel();
        host.this$1.this$0.binding.endTimeValue.setText("");
        line.endTime = "";
    }
}
