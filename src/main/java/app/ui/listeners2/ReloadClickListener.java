package app.ui.listeners2;

import android.view.View;

/**
 * Reload button that only dismisses the owning sheet.
 */
public class ReloadClickListener implements View.OnClickListener {
	public final BottomSheetDialogs owner;
	public ReloadClickListener(BottomSheetDialogs owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		owner.dismiss();
	}
}
