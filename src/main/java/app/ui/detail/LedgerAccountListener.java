/*
 * Handles the ledger account bottom sheet for one expense line. "On_Search" hands the String in
 * params[1] to AppHelper.openLedgerPicker. "clicked" either clears the account, flagging it
 * missing and refreshing required headers, or stores the chosen value on the view and the line. A
 * real pick is then sent to the server with the line id and account number when the device is
 * online and no loading dialog is shown.
 */
package app.ui.detail;

import android.app.Activity;

import k.a.a.logging.EventLogger;
import expense.model.ExpenseLine;
import app.expense.form.DropdownItem;
import app.ui.listeners2.BottomSheetDialogs;
import app.ui2.LoadingDialog;
import app.ui2.NetworkChecker;
import dk.garnonor.navidocmileage.R;
import app.network.AppHelper;

public final class LedgerAccountListener implements BottomSheetDialogs.BottomSheetListener {

    public final DetailAdapter.DetailViewHolder host;
    public final ExpenseLine line;

    public LedgerAccountListener(DetailAdapter.DetailViewHolder host, ExpenseLine line) {
        this.host = host;
        this.line = line;
    }

    @Override
    public final void onSelect(String action, Object[] params) {
        if (action.equalsIgnoreCase("On_Search")) {
            AppHelper.openLedgerPicker(host.getOuterAdapter().activity, host.serviceCallback, line.invoiceId, line.expenseId,
                    (String) params[1], 108, line);
        } else if (action.equalsIgnoreCase("clicked")) {
            DropdownItem item = (DropdownItem) params[0];
            // A dummy item with id 0 stands for no account: both the view and the line are
            // emptied, and the field gets the missing-field message.
            if (item.dummy && item.itemId == 0) {
                host.ledgerValue.setText("");
                line.ledgerAccount = "";
                host.ledgerValue.setError(host.getOuterAdapter().activity.getResources().getString(R.string.filed_missing_tittle));
                // Required headers are refreshed only after the account is cleared on both the
                // view and the line.
                host.refreshRequiredHeaders(host, line);
            } else {
                host.ledgerValue.setText(item.value);
                line.ledgerAccount = item.value;
                host.ledgerValue.setError(null);
                // When offline, or while a loading dialog is shown, the pick is only kept locally
                // and no request is sent.
                if (NetworkChecker.getInstance(host.getOuterAdapter().activity).isConnected()) {
                    Activity context = host.getOuterAdapter().activity;
                    EventLogger callback = host.serviceCallback;
                    int invoiceId = line.invoiceId;
                    int lineId = line.expenseId;
                    String accountNumber = item.value;
                    // The shared AppHelper.requestParams is reset by prepareRequest before these keys
                    // are added, so this order must stay.
                    if (!LoadingDialog.isLoadingShown()) {
                        AppHelper.prepareRequest(callback, invoiceId);
                        AppHelper.requestParams.addProperty("InvLineId", lineId);
                        AppHelper.requestParams.addProperty("LedgerAcc", accountNumber);
                        LoadingDialog.showLoading(context);
                        AppHelper.getClient(callback).send(13, AppHelper.requestParams, 110, line);
                    }
                }
            }
        }
    }
}
