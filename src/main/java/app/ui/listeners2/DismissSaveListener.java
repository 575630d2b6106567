/*
 * When a dialog is dismissed, copies non-empty input text into the expense line's notes. It then
 * dismisses the host, but only if the dismissed dialog is the host's own dialog.
 */
package app.ui.listeners2;

import android.content.DialogInterface;
import android.widget.EditText;

import expense.model.ExpenseLine;

public class DismissSaveListener implements DialogInterface.OnDismissListener {
	public final EditText input;
	public final AlertDialogs host;
	public final ExpenseLine model;
	public DismissSaveListener(AlertDialogs host, EditText input, ExpenseLine model) {
		this.host = host;
		this.input = input;
		this.model = model;
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		if (input.getText() != null && !input.getText().toString().isEmpty()) {
			model.lineNotes = input.getText().toString();
		}
		// The notes are saved before this check, so they are kept even when another dialog's
		// dismissal triggered the call.
		if (dialogInterface != host.dialog) return;
		host.dismiss();
	}
}
