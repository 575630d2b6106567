/*
 * Passes a dialog's dismissal on to its AlertDialogs host, but only when the dismissed dialog is
 * the host's own dialog.
 */
package app.ui.listeners2;

import android.content.DialogInterface;

public class CloseDismissListener implements DialogInterface.OnDismissListener {
	public final AlertDialogs host;

	public CloseDismissListener(AlertDialogs host) {
		this.host = host;
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		if (dialogInterface != host.dialog) return;
		host.dismiss();
	}
}
