/*
 * Handles a cost type picked from a bottom sheet. On "clicked" it applies the type to the view
 * holder and line. When the line has mileage calculation enabled, it asks the server to
 * recalculate the mileage. It then checks whether the type demands notes while the purpose field
 * is still empty.
 */
package app.ui.detail;

import expense.model.ExpenseLine;
import app.expense.form.ExpenseType;
import app.ui.listeners2.BottomSheetDialogs;
import dk.garnonor.navidocmileage.R;
import app.network.AppHelper;

/**
 * Listener to get selected cost type and resets appropriate attributes
 */
public final class CostTypeSelectListener implements BottomSheetDialogs.BottomSheetListener {

    public final DetailAdapter.DetailViewHolder host;
    public final ExpenseLine line;

    public CostTypeSelectListener(DetailAdapter.DetailViewHolder host, ExpenseLine line) {
        this.host = host;
        this.line = line;
    }

    @Override
    public final void onSelect(String action, Object[] params) {
        if (action.equalsIgnoreCase("clicked")) {
            ExpenseType expenseType = (ExpenseType) params[0];
            DetailAdapter.DetailViewHolder.applyCostType(host, expenseType, line, host);
            // Comes after applyCostType, so line.getCostType() and the other getters are read only
            // once that call has run.
            if (line.enableMilCalc) {
                AppHelper.calculateMileage(host.getOuterAdapter().activity, host.serviceCallback, line.invoiceId, line.expenseId,
                        line.getCurrency(), line.getCostType(), line.getQty(), line.date);
            }
            // the chosen cost type may require a comment
            if (expenseType.notesRequired && host.purposeValue.getText().toString().isEmpty()) {
                DetailAdapter adapter = host.getOuterAdapter();
                host.purposeValue.setError(adapter.activity.getResources().getString(R.string.filed_missing_tittle));
                host.purposeValue.requestFocus();
            } else {
                // Clears any earlier missing-field error when notes are not required or are
                // already filled in.
                host.purposeValue.setError(null);
            }
        }
    }
}
