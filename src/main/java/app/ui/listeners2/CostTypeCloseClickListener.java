/*
 * Closes the owning bottom sheet dialogs on any click of the view it is attached to.
 */
package app.ui.listeners2;

import android.view.View;

public class CostTypeCloseClickListener implements View.OnClickListener {
	final public BottomSheetDialogs owner;
	public CostTypeCloseClickListener(BottomSheetDialogs owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		owner.dismiss();
	}
}
