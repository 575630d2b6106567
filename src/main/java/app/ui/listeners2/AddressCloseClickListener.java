package app.ui.listeners2;

import android.view.View;

/**
 * Close button of the address sheet: it only dismisses the owning sheet.
 */
public class AddressCloseClickListener implements View.OnClickListener {
	public final BottomSheetDialogs owner;
	public AddressCloseClickListener(BottomSheetDialogs owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		// Nothing is reported to the owner's callbackListener on close.
		owner.dismiss();
	}
}
