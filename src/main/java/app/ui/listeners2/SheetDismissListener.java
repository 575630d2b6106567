/*
 * Dismisses the owning bottom sheet dialogs when a dialog closes. Events from any dialog other
 * than a non-null owner bottomSheet are ignored.
 */
package app.ui.listeners2;

import android.content.DialogInterface;

public class SheetDismissListener implements DialogInterface.OnDismissListener {
	public final BottomSheetDialogs owner;
	public SheetDismissListener(BottomSheetDialogs owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		if (owner.bottomSheet != null && owner.bottomSheet != dialogInterface) return;
		owner.dismiss();
	}
}
