/*
 * Handles a saved address picked as the trip's end. On "clicked" it stores the address on the line
 * and shows it in the end address field with no error. It also marks the end favourite icon
 * selected and shows the reset button.
 */
package app.ui.detail;

import android.view.View;

import expense.model.ExpenseLine;
import app.location.db.SavedAddress;
import app.ui.listeners2.BottomSheetDialogs;

/**
 * Listener to get selected end address
 */
public final class EndAddressListener implements BottomSheetDialogs.BottomSheetListener {
    public final DetailAdapter.DetailViewHolder host;
    public final ExpenseLine line;

    public EndAddressListener(DetailAdapter.DetailViewHolder host, ExpenseLine line) {
        this.host = host;
        this.line = line;
    }

    @Override
    public final void onSelect(String action, Object[] params) {
        if (action.equalsIgnoreCase("clicked")) {
            String address = line.endAddress = ((SavedAddress) params[0]).address;
            host.endAddress.setText(address);
            host.endAddress.setError(null);
            host.favoriteEnd.setSelected(true);
            host.resetEnd.setVisibility(View.VISIBLE);
        }
    }
}
