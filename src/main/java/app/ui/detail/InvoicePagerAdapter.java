/*
 * Feeds a ViewPager2 with two pages. Position 0 is an InvoiceDetailFragment given the line and
 * claim, and any other position is an AuditTrackFragment given the claim's loggers. Both bundles
 * are built once in the constructor and reused for every created page.
 */
package app.ui.detail;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import expense.model.ExpenseLine;
import k.a.a.invoicedetail.AuditTrackFragment;
import k.a.a.invoicedetail.InvoiceDetailFragment;
import app.expense.model.ExpenseClaim;

public class InvoicePagerAdapter extends FragmentStateAdapter {
    public final Bundle lineArgs = new Bundle();
    public final Bundle loggerArgs;

    public InvoicePagerAdapter(FragmentActivity fragmentActivity, ExpenseLine line, ExpenseClaim claim) {
        super(fragmentActivity);
        lineArgs.putSerializable("Line", line);
        lineArgs.putSerializable("docFrameModelData", claim);
        loggerArgs = new Bundle();
        // The logger list is stored only when the claim has loggers, so otherwise the audit page
        // gets an empty bundle; claim must not be null.
        if (claim.loggers != null && claim.loggers.size() > 0)
            loggerArgs.putSerializable("loggerList", claim.loggers);
    }

    @Override
    public Fragment createFragment(int position) {
        Fragment page = position == 0 ? new InvoiceDetailFragment() : new AuditTrackFragment();
        page.setArguments(position == 0 ? lineArgs : loggerArgs);
        return page;
    }

    @Override
    public int getItemCount() {
        return 2;
    }

}
