/*
 * On click, clears the owner's listener and then dismisses it, so the dismissal runs with no
 * listener attached.
 */
package app.ui.listeners2;

import android.view.View;

public class ResetClickListener implements View.OnClickListener {
	public final BottomSheetDialogs owner;
	public ResetClickListener(BottomSheetDialogs owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
        owner.listener = null;
        owner.dismiss();
	}
}
