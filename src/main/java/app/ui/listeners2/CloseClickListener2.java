package app.ui.listeners2;

import android.view.View;

/**
 * Close button that only dismisses the owning sheet.
 */
public class CloseClickListener2 implements View.OnClickListener {
	final public BottomSheetDialogs owner;
	public CloseClickListener2(BottomSheetDialogs owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		owner.dismiss();
	}
}
