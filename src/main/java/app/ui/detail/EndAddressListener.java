package app.ui.detail;

import android.view.View;

import expense.model.ExpenseLine;
import app.location.db.SavedAddress;
import app.ui.listeners2.BottomSheetDialogs;

/**
 * Listener to get selected end address
 */
public final class EndAddressListener implements BottomSheetDialogs.BottomSheetListener {
    public final DetailViewHolder.LineHolder.InvoiceEntryItemHandler host;
    public final ExpenseLine line;

    public EndAddressListener(DetailViewHolder.LineHolder.InvoiceEntryItemHandler host, ExpenseLine line) {
        this.host = host;
        this.line = line;
    }

    /**
     * Only "clicked" is handled, and params[0] must be a SavedAddress. The end address gets the
     * same favourite state and icon as the start address.
     */
    @Override
    public final void onSelect(String action, Object[] params) {
        if (action.equalsIgnoreCase("clicked")) {
            String address = line.endAddress = ((SavedAddress) params[0]).address;
            host.this$1.this$0.binding.endAddressValue.setText(address);
            host.this$1.this$0.binding.endAddressValue.setError(null);
            host.this$1.this$0.binding.endFavoriteButton.setSelected(true);
            host.this$1.this$0.binding.endAddressIcon.setVisibility(View.VISIBLE);
        }
    }
}
