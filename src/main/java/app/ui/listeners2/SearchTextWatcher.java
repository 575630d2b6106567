/*
 * Filters the adapter as the user types, but waits until typing pauses. Each text change cancels
 * the filter still pending and schedules a new one on the main thread 500 ms later.
 */
package app.ui.listeners2;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

import app.ui.detail.FilterableAdapter;

public class SearchTextWatcher implements TextWatcher {
	final public FilterableAdapter adapter;
	
	public SearchTextWatcher(BottomSheetDialogs owner,FilterableAdapter adapter) {
		this.adapter = adapter;
		handler = null;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
	public Handler handler;
	public Runnable pendingRunnable;
	@Override
	public void afterTextChanged(final Editable editable) {
		// Removing the earlier runnable makes the filter run only once per pause. Example: typing
		// "abc" with gaps under 500 ms runs one filter, 500 ms after the "c".
		if(handler != null){
			handler.removeCallbacks(pendingRunnable);
		}
		pendingRunnable = null;
		handler = null;
		handler = new Handler(Looper.getMainLooper());

		pendingRunnable = new Runnable() {
			@Override
			public void run() {
				if(adapter != null){
					adapter.filter(editable);
				}
			}
		};
		// The delay is in milliseconds; a null adapter makes the scheduled run do nothing.
		handler.postDelayed(pendingRunnable,500);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}
}
