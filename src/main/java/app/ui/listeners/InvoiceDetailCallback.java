/*
 * Tab configuration strategy for the invoice detail TabLayoutMediator; it keeps no reference to
 * the activity, and onConfigureTab leaves each tab unchanged.
 */
package app.ui.listeners;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import dk.garnonor.navidocmileage.activities.InvoiceDetailActivity;

public class InvoiceDetailCallback implements TabLayoutMediator.TabConfigurationStrategy {

    public InvoiceDetailCallback(final InvoiceDetailActivity activity) {
    }

    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
    }
}
