/*
 * Runs an address search when the keyboard's search action fires. It hides the soft keyboard from
 * the owner's search field, then passes this listener's activity, the owner's callback listener
 * and the typed text to AppHelper.performSearch.
 */
package app.ui.listeners2;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import app.network.AppHelper;

public class AddressSearchEditorListener implements TextView.OnEditorActionListener {
	public final BottomSheetDialogs owner;
	final public Activity activity;
	public AddressSearchEditorListener(BottomSheetDialogs owner, Activity act) {
		this.owner = owner;
		activity = act;
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		if ( actionId == EditorInfo.IME_ACTION_SEARCH) {
			InputMethodManager imm = (InputMethodManager)owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(owner.searchEdit.getWindowToken(), 0);
			AppHelper.performSearch( activity,owner.callbackListener,view.getText().toString());
		}
		// Returning false marks the action as not consumed, so the editor's default handling still
		// runs.
		return false;
	}
}
