package app.ui.detail;

import android.app.Activity;
import android.widget.TextView;

import k.a.a.logging.EventLogger;
import expense.model.ExpenseLine;
import app.expense.form.DimensionField;
import app.expense.form.DropdownItem;
import app.ui.listeners2.BottomSheetDialogs;
import app.ui2.LoadingDialog;
import app.ui2.NetworkChecker;
import dk.garnonor.navidocmileage.R;
import network.api.ApiHelper;

import java.util.HashMap;
import java.util.Map;

public final class DimensionValueListener implements BottomSheetDialogs.BottomSheetListener {

    public final DetailViewHolder.LineHolder.InvoiceEntrySearchHandler host;
    public final ExpenseLine line;

    public DimensionValueListener(DetailViewHolder.LineHolder.InvoiceEntrySearchHandler host, ExpenseLine line) {
        this.host = host;
        this.line = line;
    }

    /**
     * "On_Search" expects the dimension item in params[0] and the search text in params[1].
     */
    @Override
    public final void onSelect(String action, Object[] params) {
        boolean isSearch = action.equalsIgnoreCase("On_Search");
        DropdownItem selected = null;
        if (isSearch) {
            if (params != null && params[0] != null) {
                selected = (DropdownItem) params[0];
            }
            // The parent, "0" and "4" dimensions selected for this line are passed along. Any of
            // them that is missing is sent as -1.
            DropdownItem parentItem = DetailViewHolder.findSelectedDimension(host.this$1.this$0, line.lineId, selected.field.parentCode);
            DropdownItem firstItem = DetailViewHolder.findSelectedDimension(host.this$1.this$0, line.lineId, "0");
            DropdownItem fifthItem = DetailViewHolder.findSelectedDimension(host.this$1.this$0, line.lineId, "4");
            DetailViewHolder.LineHolder holder = host.this$1;
            DetailViewHolder.LineHolder.searchDimension(holder, holder.this$0.fragmentManager, line.invoiceId, line.lineId,
                    holder.ledgerAccountValue.getText().toString(), selected.field,
                    parentItem != null ? parentItem.dimensionId : -1, (String) params[1],
                    firstItem != null ? firstItem.dimensionId : -1, fifthItem != null ? fifthItem.dimensionId : -1, line);
        } else if (action.equalsIgnoreCase("clicked")) {
            DropdownItem item = (DropdownItem) params[0];
            DetailViewHolder adapter = host.this$1.this$0;
            TextView view = adapter.getDimensionView(adapter.binding, item.field);
            view.setTag(item);
            boolean emptyItem = item.emptyItem;
            String previousText = "";
            // An empty item with id 0 clears the dimension. For line types other than 0, code "3"
            // is then marked as required.
            if (emptyItem && item.itemId == 0) {
                view.setText("");
                if (line.lineType != 0 && item.code.equalsIgnoreCase("3")) {
                    view.setError(host.this$1.this$0.activity.getResources().getString(R.string.filed_missing_tittle));
                }
                DimensionField field = item.field;
                if (field != null) {
                    DetailViewHolder detail = host.this$1.this$0;
                    // Dimensions that depend on the cleared one are reset as well.
                    DetailViewHolder.resetDependentDimensions(detail, field.code, detail.binding, line);
                }
                // The selection map for the line is dropped once its last dimension is removed, so
                // an empty map is never kept.
                Map<String, DropdownItem> selectedItems = host.this$1.this$0.selectedDimensions.get(line.lineId);
                if (selectedItems != null) {
                    selectedItems.remove(item.code);
                    if (selectedItems.size() == 0) {
                        host.this$1.this$0.selectedDimensions.remove(Integer.valueOf(line.lineId));
                    } else {
                        host.this$1.this$0.selectedDimensions.put(line.lineId, selectedItems);
                    }
                }
            } else {
                // The previous text is captured before overwriting, so dependents are reset only
                // when the shown value actually changes.
                if (view.getText() != null) {
                    previousText = view.getText().toString();
                }
                view.setText(item.name);
                view.setError(null);
                Map<String, DropdownItem> selectedItems = host.this$1.this$0.selectedDimensions.get(line.lineId);
                // A line without selections gets a new map, keyed by dimension code, where a later
                // pick replaces an earlier one.
                if (selectedItems == null) {
                    selectedItems = new HashMap<>();
                }
                selectedItems.put(item.code, item);
                host.this$1.this$0.selectedDimensions.put(line.lineId, selectedItems);
                if (item.field != null && !previousText.equalsIgnoreCase(view.getText().toString())) {
                    DetailViewHolder detail = host.this$1.this$0;
                    DetailViewHolder.resetDependentDimensions(detail, item.code, detail.binding, line);
                }
                // the dimension value can bring its own ledger account
                if (!item.ledgerAccount.trim().isEmpty()) {
                    host.this$1.ledgerAccountValue.setText(item.ledgerAccount);
                    host.this$1.ledgerAccountValue.setError(null);
                    DetailViewHolder.LineHolder holder = host.this$1;
                    holder.updateLedgerAccount(holder.this$0.binding, line);
                }
                if (NetworkChecker.getInstance(host.this$1.this$0.activity).isConnected()) {
                    DetailViewHolder.LineHolder holder = host.this$1;
                    Activity context = holder.this$0.activity;
                    EventLogger callback = holder.callback;
                    int invoiceId = line.invoiceId;
                    int lineId = line.lineId;
                    int dimensionId = item.dimensionId;
                    DimensionField field = item.field;
                    // The selection is sent only when online and no loading dialog is showing. It
                    // goes out as request 13 with code 109, carrying the field and the line.
                    if (!LoadingDialog.isShowing()) {
                        ApiHelper.initRequest(callback, invoiceId);
                        ApiHelper.requestParams.putInt("InvLineId", lineId);
                        ApiHelper.requestParams.putInt("SelDimId", dimensionId);
                        LoadingDialog.show(context);
                        ApiHelper.getClient(callback).send(13, ApiHelper.requestParams, 109, field, line);
                    }
                }
            }
        }
    }
}
