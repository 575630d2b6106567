package app.ui.detail;

import android.content.DialogInterface;

import expense.model.ExpenseLine;

public final class ClearFieldDialogListener implements DialogInterface.OnClickListener {
    public final DetailViewHolder.LineHolder.InvoiceEntryItemHandler host;
    public final ExpenseLine line;

    public ClearFieldDialogListener(DetailViewHolder.LineHolder.InvoiceEntryItemHandler host, ExpenseLine line) {
        this.host = host;
        this.line = line;
    }

    /**
     * Cancels the date dialog and clears the date both on screen and on the line.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        host.this$1.this$0.dateDialog.cancel();
        host.this$1.this$0.binding.dateValue.setText("");
        line.date = "";
    }
}
