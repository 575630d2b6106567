/*
 * Handles a row picked in a FilterableAdapter list inside a bottom sheet and passes the item and
 * its position to the sheet's listener.
 */
package app.ui.listeners2;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.detail.FilterableAdapter;
import expense.model.KeyValueItem;

public class ItemClickListener implements FilterableAdapter.FilterItemListener {
	public final BottomSheetDialogs owner;
	final public BottomSheetDialogs.BottomSheetListener listener;
	final public RecyclerView recyclerView;
	public ItemClickListener(BottomSheetDialogs owner, RecyclerView recyclerView, BottomSheetDialogs.BottomSheetListener listener) {
		this.owner = owner;
		this.listener = listener;
		this.recyclerView = recyclerView;
	}

	@Override
	public void onItemSelected(int position, KeyValueItem item, boolean isFilterable) {
		// A filterable list closes the sheet on selection; any other list stays open and scrolls
		// the picked row into view. In both cases the listener gets "clicked".
		if (isFilterable) {
			owner.dismiss();
		} else {
			recyclerView.scrollToPosition(position);
		}
		listener.onSelect("clicked", item,position);
	}

}
