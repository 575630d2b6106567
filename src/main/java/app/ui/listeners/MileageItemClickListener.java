/*
 * Opens the detail screen for a tapped expense line in the mileage list. Lines with a positive
 * partialStatus go to InvoiceDetailActivity with the line in the "Line" extra, after the loading
 * dialog for the context is dismissed; all other lines go through Navigator.startLineDetail.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.Intent;

import expense.model.ExpenseLine;
import app.ui.detail.InvoiceListAdapter;
import app.ui2.LoadingDialog;
import dk.garnonor.navidocmileage.activities.InvoiceDetailActivity;
import dk.garnonor.navidocmileage.activities.MileagesListActivity;

public class MileageItemClickListener implements InvoiceListAdapter.OnItemClickListener {

    public final MileagesListActivity activity;

    public MileageItemClickListener(MileagesListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position, ExpenseLine line) {
        if (line.partialStatus > 0) {
            Activity context = activity.activity;
            Intent intent = new Intent(context, InvoiceDetailActivity.class);
            intent.putExtra("Line", line);
            LoadingDialog.dismissForContext(context);
            context.startActivity(intent);
            // Returning here keeps the Navigator path from also starting a screen.
            return;
        }
        Navigator.getInstance().startLineDetail(activity.activity, line, false, false);
    }
}
