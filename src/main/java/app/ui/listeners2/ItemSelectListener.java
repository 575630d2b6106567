/*
 * Bundles the owning bottom sheet dialogs, the list's RecyclerView and the sheet's selection
 * listener into one object that a SimpleItemAdapter can take as its item listener.
 */
package app.ui.listeners2;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.detail.SimpleItemAdapter;

public class ItemSelectListener implements SimpleItemAdapter.SimpleItemListener {
	public final BottomSheetDialogs owner;
	final public BottomSheetDialogs.BottomSheetListener listener;
	final public RecyclerView recyclerView;
	public ItemSelectListener(BottomSheetDialogs owner, RecyclerView recyclerView, BottomSheetDialogs.BottomSheetListener listener) {
		this.owner = owner;
		this.listener = listener;
		this.recyclerView = recyclerView;
	}
}
