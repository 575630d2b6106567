/*
 * Submits a comment from an alert dialog. Non-empty text with a callback present closes the host,
 * stores the text as the expense line's notes and sends it to the callback as "clicked". Otherwise
 * a toast asks for a comment, even when only the callback is missing.
 */
package app.ui.listeners2;

import android.view.View;
import android.widget.EditText;

import app.ui2.AppUtils;
import expense.model.ExpenseLine;

public class CommentSubmitClickListener implements View.OnClickListener {
	public final EditText input;
	public final AlertDialogs host;
	public final ExpenseLine model;
	final public AlertDialogs.AlertActionListener callback;
	public CommentSubmitClickListener(AlertDialogs host, EditText input, AlertDialogs.AlertActionListener callback, ExpenseLine model) {
		this.host = host;
		this.input = input;
		this.callback = callback;
		this.model = model;
	}

	@Override
	public void onClick(View view) {
		if (input.getText() != null && !input.getText().toString().isEmpty() && callback != null) {
			host.dismiss();
			model.lineNotes = input.getText().toString();
			callback.onAction("clicked", input.getText().toString(),false);
		} else {
			AppUtils.showLongToast(host.activity,"Please add a comment");
		}
	}
}
