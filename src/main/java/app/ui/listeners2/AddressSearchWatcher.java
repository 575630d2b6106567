package app.ui.listeners2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

import app.network.AppHelper;

/**
 * Debounces typing in the address sheet's search field: the place search runs only after 500 ms
 * with no further edits, and its predictions go to the owner's callbackListener.
 */
public class AddressSearchWatcher implements TextWatcher {
    public final BottomSheetDialogs owner;
    final public Activity activity;
    public Handler handler;
    public Runnable pendingRunnable;

    public AddressSearchWatcher(BottomSheetDialogs owner, Activity act) {
        this.owner = owner;
        activity = act;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(final Editable editable) {
        // Drops the search still waiting from the previous keystroke, so only the latest text is
        // searched.
        if (handler != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        // The old handler's runnable has already been removed, and both handlers post to the main
        // looper, so searches run on the main thread.
        handler = new Handler(Looper.getMainLooper());
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                // editable is read when this fires, so the search uses the text as it stands after
                // the pause.
                AppHelper.performSearch(activity, owner.callbackListener, editable.toString());
            }
        };
        // Each keystroke restarts the wait. For example, five letters typed 200 ms apart give one
        // search, 500 ms after the last.
        handler.postDelayed(pendingRunnable, 500);
    }
}
