/*
 * On the keyboard search action, filters the adapter by the field's text and hides the soft
 * keyboard from the owner's search field. It returns false so the action stays unconsumed.
 */
package app.ui.listeners2;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import app.ui.detail.FilterableAdapter;

public class SearchEditorListener implements TextView.OnEditorActionListener {
	public final BottomSheetDialogs owner;
	final public FilterableAdapter adapter;
	public SearchEditorListener(BottomSheetDialogs owner, FilterableAdapter adapter) {
		this.owner = owner;
		this.adapter = adapter;
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		if ( actionId == EditorInfo.IME_ACTION_SEARCH) {
			// With no adapter nothing happens, and the keyboard stays open too.
			if(adapter != null){
				adapter.filter(view.getText());
				InputMethodManager imm = (InputMethodManager)owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(owner.searchEdit.getWindowToken(), 0);
			}
		}
		return false;
	}
}
