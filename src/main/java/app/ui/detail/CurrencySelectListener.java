/*
 * Handles a currency picked from a bottom sheet. On "clicked" the currency key is shown, tagged
 * and stored on the line. Lines with mileage calculation enabled ask the server for a new
 * calculation. Other lines recompute the total locally, refresh the amount view and route notes,
 * and post an "updateTop" event on the adapter's event bus.
 */
package app.ui.detail;

import expense.model.ExpenseLine;
import expense.model.KeyValueItem;
import app.ui.listeners2.BottomSheetDialogs;
import app.ui2.AppUtils;
import app.location.RouteText;
import app.network.AppHelper;

/**
 * Listener to set currency when selected
 */
public final class CurrencySelectListener implements BottomSheetDialogs.BottomSheetListener {

    public final DetailAdapter.DetailViewHolder host;
    public final ExpenseLine line;

    public CurrencySelectListener(DetailAdapter.DetailViewHolder host, ExpenseLine line) {
        this.host = host;
        this.line = line;
    }

    @Override
    public final void onSelect(String action, Object[] params) {
        if (action.equalsIgnoreCase("clicked")) {
            KeyValueItem currency = (KeyValueItem) params[0];
            host.currencyValue.setText(currency.key);
            host.currencyValue.setTag(currency.key);
            line.currency = currency.key;
            if (line.enableMilCalc) {
                AppHelper.calculateMileage(host.getOuterAdapter().activity, host.serviceCallback, line.invoiceId, line.expenseId,
                        line.getCurrency(), line.getCostType(), line.getQty(), line.date);
            } else {
                // The total is built in two steps: qty times amount first, then that product times
                // the exchange rate, e.g. 10 × 2.5 = 25, then 25 × 7.45 = 186.25.
                line.setTotal(AppUtils.multiplyAmounts(line.getQty(), line.getAmount()));
                line.setTotal(AppUtils.multiplyAmounts(line.getTotal(), line.getExchangeRate()));
                host.amountValue.setText(line.getAmount());
                line.lineNotes = RouteText.buildRouteSummary(line.startAddress, line.endAddress, line.getQty(),
                        line.getTravelTime(), line.returnTrip);
                host.getOuterAdapter().eventBus.log("updateTop", line);
            }
        }
    }
}
