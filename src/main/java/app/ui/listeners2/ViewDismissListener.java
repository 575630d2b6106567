/*
 * Dismiss callback that runs the owner's dismiss, clearing its sheet, adapter and recycler
 * references however the sheet closes.
 */
package app.ui.listeners2;

import android.content.DialogInterface;

public class ViewDismissListener implements DialogInterface.OnDismissListener {
    public final BottomSheetDialogs owner;

    public ViewDismissListener(BottomSheetDialogs owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        owner.dismiss();
    }
}
