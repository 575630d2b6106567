/*
 * On dismissal of the owner's own bottomSheet, or of any dialog when bottomSheet is null, clears
 * the owner's listener before dismissing it.
 */
package app.ui.listeners2;

import android.content.DialogInterface;

public class ResetDismissListener implements DialogInterface.OnDismissListener {
	public final BottomSheetDialogs owner;
	public ResetDismissListener(BottomSheetDialogs owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
        if (owner.bottomSheet != null && owner.bottomSheet != dialogInterface) return;
        owner.listener = null;
        owner.dismiss();
	}
}
