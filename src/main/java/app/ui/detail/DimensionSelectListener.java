package app.ui.detail;

import expense.model.ExpenseLine;
import expense.model.KeyValueItem;
import app.ui.listeners2.BottomSheetDialogs;
import app.ui2.AppUtils;
import app.location.RouteText;
import network.api.ApiHelper;

/**
 * Listener to set currency when selected
 */
public final class DimensionSelectListener implements BottomSheetDialogs.BottomSheetListener {

    public final DetailViewHolder.LineHolder.InvoiceEntryItemHandler host;
    public final ExpenseLine line;

    public DimensionSelectListener(DetailViewHolder.LineHolder.InvoiceEntryItemHandler host, ExpenseLine line) {
        this.host = host;
        this.line = line;
    }

    /**
     * Only "clicked" is handled. The currency code is stored both on the view tag and on the line.
     */
    @Override
    public final void onSelect(String action, Object[] params) {
        if (action.equalsIgnoreCase("clicked")) {
            KeyValueItem currency = (KeyValueItem) params[0];
            host.this$1.this$0.binding.currencyValue.setText(currency.value);
            host.this$1.this$0.binding.currencyValue.setTag(currency.code);
            line.currencyCode = currency.code;
            line.currencyName = currency.value;
            // With auto-calculation the totals come from the server. Otherwise they are computed
            // locally and the top view is told through "updateTop".
            if (line.autoCalculate) {
                DetailViewHolder.LineHolder holder = host.this$1;
                ApiHelper.calculateMileage(holder.this$0.activity, holder.callback, line.invoiceId, line.lineId,
                        line.getCostType(), line.getCurrency(), line.getDistance(), line.date);
            } else {
                line.total = AppUtils.calculateTotal(line.getDistance(), line.getRate());
                line.total = AppUtils.calculateTotal(line.getAmount(), line.getExchangeRate());
                host.this$1.this$0.binding.amountValue.setText(line.getAmount());
                line.routeDescription = RouteText.create(line.startAddress, line.endAddress, line.getDistance(),
                        line.getDistanceUnit(), line.routePoints);
                host.this$1.this$0.listener.logEvent("updateTop", line);
            }
        }
    }
}
