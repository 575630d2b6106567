/*
 * Page-change callback for the invoice document ViewPager2; the activity passed in is not kept,
 * and scroll, scroll-state and selection events all pass through with no effect.
 */
package app.ui.listeners;

import androidx.viewpager2.widget.ViewPager2;

import dk.garnonor.navidocmileage.activities.InvoiceDocActivity;

public class InvoiceDocPageListener extends ViewPager2.OnPageChangeCallback {

    public InvoiceDocPageListener(final InvoiceDocActivity activity) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int value) {

    }

    @Override
    public void onPageSelected(int value) {

    }
}
