/*
 * Shows a long toast starting "Place not found: " followed by the exception message when a Play
 * services task fails, using the context given at construction.
 */
package app.ui.callbacks;

import android.content.Context;

import com.google.android.gms.tasks.OnFailureListener;

import app.ui2.AppUtils;

public final class PlaceFailureListener implements OnFailureListener {
	final public Context context;

    public PlaceFailureListener(Context context) {
        this.context = context;
    }

    /**
	 * Called when an error has occurred.
	 */
	@Override
	public final void onFailure(Exception exception) {
		AppUtils.showLongToast(context, "Place not found: " + exception.getMessage());
	}
}
