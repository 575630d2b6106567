/*
 * Opens the invoice detail screen for a tapped line in the search results, passing the ExpenseLine
 * under the "Line" extra, the same key the Navigator screens use. The click position is not used.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.Intent;

import dk.garnonor.navidocmileage.activities.InvoiceDetailActivity;
import dk.garnonor.navidocmileage.activities.SearchActivity;

import java.util.Objects;

import app.ui.detail.InvoiceListAdapter;
import app.ui2.LoadingDialog;
import expense.model.ExpenseLine;

public class InvoiceLineListener implements InvoiceListAdapter.OnItemClickListener {
    public final SearchActivity activity;

    @Override
    public void onItemClick(int position,ExpenseLine line) {
        Navigator navigator = Navigator.getInstance();
        Activity hostActivity = this.activity.activity;
        Objects.requireNonNull(navigator);
        Intent intent = new Intent(hostActivity, InvoiceDetailActivity.class);
        intent.putExtra("Line", line);
        // The search screen's loading dialog is dismissed before leaving, so it does not stay over
        // the activity underneath.
        LoadingDialog.dismissForContext(hostActivity);
        hostActivity.startActivity(intent);
    }

    public InvoiceLineListener(SearchActivity activity) {
        this.activity = activity;
    }
}
