package app.ui.listeners;

import dk.garnonor.navidocmileage.activities.InvoiceDetailActivity;

/**
 * Callback with no behaviour. The activity is ignored.
 */
public class InvoiceDetailCallback implements i.d.a.c.a0.e.b {

    public InvoiceDetailCallback(final InvoiceDetailActivity activity) {
    }
}
