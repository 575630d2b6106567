/*
 * Handles a pick in a filterable sheet list. With forceClose, the owner's sheet is dismissed;
 * otherwise the owner's recycler scrolls to the pick, which needs recyclerView set. The listener
 * then gets "clicked" with the item and position.
 */
package app.ui.listeners2;

import app.ui.detail.FilterableAdapter;
import expense.model.KeyValueItem;

public class ItemActionListener implements FilterableAdapter.FilterItemListener {
    public final BottomSheetDialogs owner;
    public final BottomSheetDialogs.BottomSheetListener listener;

    public ItemActionListener(BottomSheetDialogs owner, BottomSheetDialogs.BottomSheetListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onItemSelected(int position, KeyValueItem item, boolean forceClose) {
        if (forceClose)
            owner.dismiss();
        else
            owner.recyclerView.scrollToPosition(position);
        listener.onSelect("clicked", item, position);
    }
}
