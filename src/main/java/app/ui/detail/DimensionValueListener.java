/*
 * Handles actions from a dimension value bottom sheet for one expense line. "On_Search" looks up
 * cached selections for the parent header and for header codes "0" and "4", then asks
 * requestDimensionValues for matching values. "clicked" updates the value view of the item's
 * header and the adapter's headerValues map, which is keyed by line id and then by header code. It
 * refreshes dependent headers when the shown value changes. A real pick can also fill in the
 * ledger account and, when the device is online and no loading dialog is shown, sends a request
 * with the line and dimension ids.
 */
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
import app.network.AppHelper;

import java.util.HashMap;
import java.util.Map;

public final class DimensionValueListener implements BottomSheetDialogs.BottomSheetListener {

    public final DetailAdapter.DetailViewHolder host;
    public final ExpenseLine line;

    public DimensionValueListener(DetailAdapter.DetailViewHolder host, ExpenseLine line) {
        this.host = host;
        this.line = line;
    }

    @Override
    public final void onSelect(String action, Object[] params) {
        boolean isSearch = action.equalsIgnoreCase("On_Search");
        DropdownItem selected = null;
        if (isSearch) {
            // params[0] carries the dimension item; params[1] is the String passed on to
            // requestDimensionValues.
            if (params != null && params[0] != null) {
                selected = (DropdownItem) params[0];
            }
            // Without the dimension item there is no header to search in.
            if (selected == null) return;
            DropdownItem parentItem = DetailAdapter.getCachedHeaderValue(host.getOuterAdapter(), line.expenseId, selected.header.parentHeaderCode);
            DropdownItem firstItem = DetailAdapter.getCachedHeaderValue(host.getOuterAdapter(), line.expenseId, "0");
            DropdownItem fifthItem = DetailAdapter.getCachedHeaderValue(host.getOuterAdapter(), line.expenseId, "4");
            // A header with no cached selection sends -1 in place of its item id, e.g. when
            // nothing is chosen for code "4" that argument is -1.
            DetailAdapter.DetailViewHolder.requestDimensionValues(host, host.getOuterAdapter().progressBar, line.invoiceId, line.expenseId,
                    host.ledgerValue.getText().toString(), selected.header,
                    parentItem != null ? parentItem.itemId : -1, (String) params[1],
                    firstItem != null ? firstItem.itemId : -1, fifthItem != null ? fifthItem.itemId : -1, line);
        } else if (action.equalsIgnoreCase("clicked")) {
            DropdownItem item = (DropdownItem) params[0];
            DetailAdapter adapter = host.getOuterAdapter();
            TextView view = adapter.findValueView(host, item.header);
            view.setTag(item);
            boolean emptyItem = item.dummy;
            // previousText stays empty in the clearing branch; the other branch uses it to tell
            // whether the shown value really changed.
            String previousText = "";
            // An empty item with id 0 clears the dimension. For a mandatory dimension, code "3" is
            // then marked as required.
            if (emptyItem && item.itemId == 0) {
                view.setText("");
                if (item.header.mandatory && item.hCode.equalsIgnoreCase("3")) {
                    view.setError(host.getOuterAdapter().activity.getResources().getString(R.string.filed_missing_tittle));
                }
                // item.header may be null here, so dependent headers are refreshed only when it is
                // set.
                DimensionField field = item.header;
                if (field != null) {
                    DetailAdapter detail = host.getOuterAdapter();
                    DetailAdapter.fillDependentHeaders(detail, field.headerCode, host, line);
                }
                // Removing the last entry for a line drops that line's map from headerValues, so
                // an empty map is never kept; otherwise the updated map is put back.
                Map<String, DropdownItem> selectedItems = host.getOuterAdapter().headerValues.get(line.expenseId);
                if (selectedItems != null) {
                    selectedItems.remove(item.hCode);
                    if (selectedItems.size() == 0) {
                        host.getOuterAdapter().headerValues.remove(Integer.valueOf(line.expenseId));
                    } else {
                        host.getOuterAdapter().headerValues.put(line.expenseId, selectedItems);
                    }
                }
            } else {
                // The old text is captured before it is overwritten, so fillDependentHeaders only
                // runs when the new pick differs ignoring case; picking the same value again
                // leaves dependent headers alone.
                if (view.getText() != null) {
                    previousText = view.getText().toString();
                }
                view.setText(item.text);
                view.setError(null);
                Map<String, DropdownItem> selectedItems = host.getOuterAdapter().headerValues.get(line.expenseId);
                if (selectedItems == null) {
                    // A line's first selection creates its map; the put below then stores it under
                    // the line id.
                    selectedItems = new HashMap<>();
                }
                selectedItems.put(item.hCode, item);
                host.getOuterAdapter().headerValues.put(line.expenseId, selectedItems);
                if (item.header != null && !previousText.equalsIgnoreCase(view.getText().toString())) {
                    DetailAdapter detail = host.getOuterAdapter();
                    DetailAdapter.fillDependentHeaders(detail, item.hCode, host, line);
                }
                // the dimension value can bring its own ledger account
                if (!item.suggestedLedgerAccount.trim().isEmpty()) {
                    host.ledgerValue.setText(item.suggestedLedgerAccount);
                    host.ledgerValue.setError(null);
                    // refreshRequiredHeaders runs with the suggested ledger text already in place.
                    host.refreshRequiredHeaders(host, line);
                }
                // When offline, the selection is kept locally and no request is made.
                if (NetworkChecker.getInstance(host.getOuterAdapter().activity).isConnected()) {
                    Activity context = host.getOuterAdapter().activity;
                    EventLogger callback = host.serviceCallback;
                    int invoiceId = line.invoiceId;
                    int lineId = line.expenseId;
                    int dimensionId = item.itemId;
                    DimensionField field = item.header;
                    // While a loading dialog is shown nothing is sent, so the pick still updates
                    // the view but the request is dropped, not queued.
                    if (!LoadingDialog.isLoadingShown()) {
                        AppHelper.prepareRequest(callback, invoiceId);
                        AppHelper.requestParams.addProperty("InvLineId", lineId);
                        AppHelper.requestParams.addProperty("SelDimId", dimensionId);
                        LoadingDialog.showLoading(context);
                        AppHelper.getClient(callback).send(13, AppHelper.requestParams, 109, field, line);
                    }
                }
            }
        }
    }
}
