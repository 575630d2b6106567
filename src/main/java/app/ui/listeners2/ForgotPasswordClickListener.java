/*
 * Checks the username field of a forgot-password dialog. A non-empty value with a callback present
 * closes the host and sends the username to the callback as "forgotpassword". Otherwise the field
 * shows the please-enter-username error from resources.
 */
package app.ui.listeners2;

import android.view.View;

import com.google.android.material.textfield.TextInputEditText;

import dk.garnonor.navidocmileage.R;

public class ForgotPasswordClickListener implements View.OnClickListener {
	public final TextInputEditText usernameInput;
	public final AlertDialogs host;
	final public AlertDialogs.AlertActionListener callback;
	public ForgotPasswordClickListener(AlertDialogs host, TextInputEditText input, AlertDialogs.AlertActionListener callback) {
		this.host = host;
		this.usernameInput = input;
		this.callback = callback;
	}

	@Override
	public void onClick(View view) {
        if (usernameInput.getText() != null && !usernameInput.getText().toString().isEmpty() && callback != null) {
            // Clears any error left from an earlier empty submission before the dialog closes.
            usernameInput.setError(null);
            host.dismiss();
            callback.onAction("forgotpassword", usernameInput.getText().toString());
        } else {
            usernameInput.setError(host.activity.getResources().getString(R.string.please_enter_username));
        }
	}
}
