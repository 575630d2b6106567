/*
 * On click, copies non-empty input text into the expense line's notes and then dismisses the host.
 * Empty input leaves the existing notes unchanged but still closes the dialog.
 */
package app.ui.listeners2;

import android.view.View;
import android.widget.EditText;

import expense.model.ExpenseLine;

public class SaveClickListener implements View.OnClickListener {
	public final EditText input;
	public final AlertDialogs host;
	public final ExpenseLine model;
	public SaveClickListener(AlertDialogs host, EditText input, ExpenseLine model) {
		this.host = host;
		this.input = input;
		this.model = model;
	}

	@Override
	public void onClick(View view) {
        if (input.getText() != null && !input.getText().toString().isEmpty()) {
            model.lineNotes = input.getText().toString();
        }
        host.dismiss();
	}
}
