/*
 * Lists dropdown items by their text in a bottom sheet and reports a tap to the dialog that owns
 * the list. A tap first stores the tapped position and item in the adapter's public selection
 * fields. It then goes through the listener, which is cast to
 * SelectionDialog.DropdownClickListener. That listener's owner dialog is dismissed and the owner's
 * listener receives the item and position. Count, bind and lookup all read the public items list
 * directly.
 */
package app.ui.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.garnonor.navidocmileage.R;

import java.util.ArrayList;

import app.expense.form.DropdownItem;
import app.ui.listeners2.SelectionDialog;

public class BottomItemAdapter extends RecyclerView.Adapter<BottomItemAdapter.BottomItemHolder> {
    public BottomItemListener listener;
    /**
     * Read directly by getItemCount, onBindViewHolder and getItem, so a change shows only after
     * the adapter is notified.
     */
    public ArrayList<DropdownItem> items = new ArrayList<>();
    /**
     * Set by onClick together with selectedPosition; it stays null and -1 until the first tap, and
     * nothing here resets either field.
     */
    public DropdownItem selectedItem = null;
    public int selectedPosition = -1;

    public BottomItemAdapter(Context context) {
    }

    public void onBindViewHolder(BottomItemHolder holder, int position) {
        if (items != null && items.size() > position) {
            DropdownItem item = getItem(position);
            holder.itemText.setText(item.text);
        }
    }

    public BottomItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bottomsheet_dim_items_layout, null);
        return new BottomItemHolder(view);
    }

    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    /**
     * Returns null for a null list or for any position outside 0 to size-1, including -1
     * (RecyclerView's NO_POSITION).
     */
    public DropdownItem getItem(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public class BottomItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView itemText;
        public RelativeLayout dimItem;

        private BottomItemHolder(View itemView) {
            super(itemView);
            itemText = itemView.findViewById(R.id.item_val);
            dimItem = itemView.findViewById(R.id.dim_item);
            // The container, the text and the row root all share one handler, so a tap anywhere on
            // the row selects it.
            dimItem.setOnClickListener(this);
            itemText.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        public void onClick(View v) {
            // getLayoutPosition is the row's index in the latest layout; if it is -1, getItem
            // gives null and that null is still passed on.
            selectedPosition = getLayoutPosition();
            selectedItem = getItem(selectedPosition);
            int position = selectedPosition;
            DropdownItem item = selectedItem;
            SelectionDialog.DropdownClickListener clickListener =
                    (SelectionDialog.DropdownClickListener) listener;
            // The dialog is dismissed before onSelect runs, so the callback sees the dialog
            // already closing.
            clickListener.owner.dismiss();
            clickListener.owner.listener.onSelect("clicked", item, position);
        }
    }

    /**
     * Marker interface with no methods; onClick casts the listener to the concrete type it needs.
     */
    public interface BottomItemListener {
    }
}
