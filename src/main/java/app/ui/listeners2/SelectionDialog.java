package app.ui.listeners2;

import app.ui.detail.BottomItemAdapter;
import app.ui.detail.ListItemAdapter;

/**
 * Row listeners of the selection sheets that BottomSheetDialogs opens. The row adapters cast their
 * listener to one of these, dismiss the owner sheet and then report the tapped row as "clicked".
 */
public class SelectionDialog {

    /**
     * Dimension and ledger rows (BottomItemAdapter). The tapped item goes to the listener the
     * owner sheet was opened with.
     */
    public static class DropdownClickListener implements BottomItemAdapter.BottomItemListener {
        public final BottomSheetDialogs owner;

        /**
         * Only the owner is kept, because these rows report to the listener the owner sheet was
         * opened with.
         */
        public DropdownClickListener(BottomSheetDialogs owner) {
            this.owner = owner;
        }
    }

    /**
     * Saved-address rows (ListItemAdapter). The tapped address goes to callback.
     */
    public static class AddressClickListener implements ListItemAdapter.ListItemListener {
        public final BottomSheetDialogs owner;
        public final BottomSheetDialogs.BottomSheetListener callback;

        /**
         * Unlike the dropdown rows, address rows carry their own callback, which may differ from
         * the owner's listener.
         */
        public AddressClickListener(BottomSheetDialogs owner, BottomSheetDialogs.BottomSheetListener callback) {
            this.owner = owner;
            this.callback = callback;
        }
    }
}
