/*
 * Handles a saved address picked as the trip's start. On "clicked" it copies the address to the
 * line and the start field and marks the start favourite icon selected. It also shows the reset
 * button and clears any error on the field.
 */
package app.ui.detail;

import android.view.View;

import expense.model.ExpenseLine;
import app.location.db.SavedAddress;
import app.ui.listeners2.BottomSheetDialogs;

/**
 * Listener to get selected start address
 */
public final class StartAddressListener implements BottomSheetDialogs.BottomSheetListener {
    public final DetailAdapter.DetailViewHolder host;
    public final ExpenseLine line;

    public StartAddressListener(DetailAdapter.DetailViewHolder host, ExpenseLine line) {
        this.host = host;
        this.line = line;
    }

    @Override
    public final void onSelect(String action, Object[] params) {
        if (action.equalsIgnoreCase("clicked")) {
            String address = line.startAddress = ((SavedAddress) params[0]).address;
            host.startAddress.setText(address);
            host.favoriteStart.setSelected(true);
            host.resetStart.setVisibility(View.VISIBLE);
            host.startAddress.setError(null);
        }
    }
}
