/*
 * Dismisses the owning bottom sheet dialogs whenever the attached view is clicked.
 */
package app.ui.listeners2;

import android.view.View;

public class HostClickListener implements View.OnClickListener {
	final public BottomSheetDialogs owner;
	public HostClickListener(BottomSheetDialogs owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		owner.dismiss();
	}
}
