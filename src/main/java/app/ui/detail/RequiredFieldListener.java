package app.ui.detail;

import expense.model.ExpenseLine;
import app.expense.form.ExpenseType;
import app.ui.listeners2.BottomSheetDialogs;
import dk.garnonor.navidocmileage.R;
import network.api.ApiHelper;

/**
 * Listener to get selected cost type and resets appropriate attributes
 */
public final class RequiredFieldListener implements BottomSheetDialogs.BottomSheetListener {

    public final DetailViewHolder.LineHolder.InvoiceEntryItemHandler host;
    public final ExpenseLine line;

    public RequiredFieldListener(DetailViewHolder.LineHolder.InvoiceEntryItemHandler host, ExpenseLine line) {
        this.host = host;
        this.line = line;
    }

    /**
     * The expense type is applied before the mileage is recalculated, so the request uses the new
     * cost type.
     */
    @Override
    public final void onSelect(String action, Object[] params) {
        if (action.equalsIgnoreCase("clicked")) {
            ExpenseType expenseType = (ExpenseType) params[0];
            DetailViewHolder.LineHolder holder = host.this$1;
            DetailViewHolder.LineHolder.applyExpenseType(holder, expenseType, line, holder.this$0.binding);
            if (line.autoCalculate) {
                DetailViewHolder.LineHolder lineHolder = host.this$1;
                ApiHelper.calculateMileage(lineHolder.this$0.activity, lineHolder.callback, line.invoiceId, line.lineId,
                        line.getCostType(), line.getCurrency(), line.getDistance(), line.date);
            }
            // the chosen cost type may require a comment
            if (expenseType.commentRequired && host.this$1.this$0.binding.commentValue.getText().toString().isEmpty()) {
                DetailViewHolder adapter = host.this$1.this$0;
                adapter.binding.commentValue.setError(adapter.activity.getResources().getString(R.string.filed_missing_tittle));
                host.this$1.this$0.binding.commentValue.requestFocus();
            } else {
                host.this$1.this$0.binding.commentValue.setError(null);
            }
        }
    }
}
