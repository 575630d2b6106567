package app.ui.detail;

import android.app.Activity;
import android.widget.TextView;

import k.a.a.logging.EventLogger;
import expense.model.ExpenseLine;
import app.expense.form.DropdownItem;
import app.ui.listeners2.BottomSheetDialogs;
import app.ui2.LoadingDialog;
import app.ui2.NetworkChecker;
import dk.garnonor.navidocmileage.R;
import network.api.ApiHelper;

public final class LedgerAccountListener implements BottomSheetDialogs.BottomSheetListener {

    public final DetailViewHolder.LineHolder.InvoiceEntrySearchHandler host;
    public final ExpenseLine line;

    public LedgerAccountListener(DetailViewHolder.LineHolder.InvoiceEntrySearchHandler host, ExpenseLine line) {
        this.host = host;
        this.line = line;
    }

    @Override
    public final void onSelect(String action, Object[] params) {
        // "On_Search" expects the search text in params[1], and the request is sent with code 108.
        if (action.equalsIgnoreCase("On_Search")) {
            DetailViewHolder.LineHolder holder = host.this$1;
            ApiHelper.searchLedgerAccounts(holder.this$0.activity, holder.callback, line.invoiceId, line.lineId,
                    (String) params[1], 108, line);
        } else if (action.equalsIgnoreCase("clicked")) {
            DropdownItem item = (DropdownItem) params[0];
            // An empty item with id 0 means no account. It clears the field, marks it as missing
            // and still updates the holder with the empty account.
            if (item.emptyItem && item.itemId == 0) {
                host.this$1.ledgerAccountValue.setText("");
                line.ledgerAccount = "";
                DetailViewHolder.LineHolder holder = host.this$1;
                TextView ledgerAccountValue = holder.ledgerAccountValue;
                ledgerAccountValue.setError(holder.this$0.activity.getResources().getString(R.string.filed_missing_tittle));
                DetailViewHolder.LineHolder lineHolder = host.this$1;
                lineHolder.updateLedgerAccount(lineHolder.this$0.binding, line);
            } else {
                host.this$1.ledgerAccountValue.setText(item.accountNumber);
                line.ledgerAccount = item.accountNumber;
                host.this$1.ledgerAccountValue.setError(null);
                // The account change is sent only while online and while no loading dialog is
                // showing, so a request already in progress is not doubled. It is sent as request
                // 13 with code 110.
                if (NetworkChecker.getInstance(host.this$1.this$0.activity).isConnected()) {
                    DetailViewHolder.LineHolder holder = host.this$1;
                    Activity context = holder.this$0.activity;
                    EventLogger callback = holder.callback;
                    int invoiceId = line.invoiceId;
                    int lineId = line.lineId;
                    String accountNumber = item.accountNumber;
                    // The shared ApiHelper.requestParams is reset by initRequest before these keys
                    // are added, so this order must stay.
                    if (!LoadingDialog.isShowing()) {
                        ApiHelper.initRequest(callback, invoiceId);
                        ApiHelper.requestParams.putInt("InvLineId", lineId);
                        ApiHelper.requestParams.putString("LedgerAcc", accountNumber);
                        LoadingDialog.show(context);
                        ApiHelper.getClient(callback).send(13, ApiHelper.requestParams, 110, line);
                    }
                }
            }
        }
    }
}
