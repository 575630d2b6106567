/*
 * Keeps the owning bottom sheet dialogs so this object can act as a PredictionAdapter prediction
 * listener.
 */
package app.ui.listeners2;

import app.ui.detail.PredictionAdapter;

public class DialogHostListener implements PredictionAdapter.PredictionListener {
	public final BottomSheetDialogs owner;
	public DialogHostListener(BottomSheetDialogs owner) {
		this.owner = owner;
	}
}
