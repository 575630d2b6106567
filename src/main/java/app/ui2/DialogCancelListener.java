/*
 * Button handler that cancels the shared location dialog kept in AppHelper and clears that
 * reference; when no dialog is set, it does nothing.
 */
package app.ui2;

import android.content.DialogInterface;

import app.network.AppHelper;

public final class DialogCancelListener implements DialogInterface.OnClickListener {

	@Override
    public void onClick(DialogInterface dialog, int which) {
		if (AppHelper.locationDialog != null) {
			AppHelper.locationDialog.cancel();
			AppHelper.locationDialog = null;
		}
	}		
}
