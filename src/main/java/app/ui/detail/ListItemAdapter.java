/*
 * Lists saved addresses by their address text and returns the tapped one through a selection
 * dialog. Count, bind and lookup read only filteredItems. Both lists start null, so the list stays
 * empty until a caller sets filteredItems and notifies the adapter. A tap records the position,
 * dismisses the owner dialog held by the listener, and passes the address and position to the
 * listener's callback.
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
import java.util.List;

import app.location.db.SavedAddress;
import app.ui.listeners2.SelectionDialog;

public class ListItemAdapter extends RecyclerView.Adapter<ListItemAdapter.ListItemHolder> {
    public ListItemListener listener;
    public List<SavedAddress> allItems;
    /**
     * The list actually displayed; replacing it needs a notify before the rows change.
     */
    public List<SavedAddress> filteredItems;
    public int selectedPosition = -1;

    public ListItemAdapter(Context context) {
        new ArrayList<SavedAddress>();
    }

    public void onBindViewHolder(ListItemHolder holder, int position) {
        // Skips binding when the list is null or the position is past its end.
        if (filteredItems != null && filteredItems.size() > position) {
            SavedAddress item = getItem(position);
            holder.itemText.setText(item.address);
        }
    }

    public ListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bottomsheet_dim_items_layout, null);
        return new ListItemHolder(view);
    }

    public int getItemCount() {
        return (filteredItems == null) ? 0 : filteredItems.size();
    }

    public SavedAddress getItem(int position) {
        // Returns null for a null list or for any position outside the list, such as -1 from an
        // unlaid-out row.
        if (filteredItems != null && position >= 0 && position < filteredItems.size()) {
            return filteredItems.get(position);
        }
        return null;
    }

    public class ListItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView itemText;
        public RelativeLayout dimItem;

        private ListItemHolder(View itemView) {
            super(itemView);
            itemText = itemView.findViewById(R.id.item_val);
            dimItem = itemView.findViewById(R.id.dim_item);
            dimItem.setOnClickListener(this);
            itemText.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        public void onClick(View v) {
            // If the row has no layout position, the position is -1 and the address passed on is
            // null.
            selectedPosition = getLayoutPosition();
            int position = selectedPosition;
            SavedAddress item = getItem(position);
            SelectionDialog.AddressClickListener clickListener =
                    (SelectionDialog.AddressClickListener) listener;
            clickListener.owner.dismiss();
            // The result goes to the listener's own callback field, not to a listener on the owner
            // dialog as in the dropdown adapter.
            clickListener.callback.onSelect("clicked", item, position);
        }
    }

    /**
     * Marker interface with no methods; onClick casts the listener to the type it needs.
     */
    public interface ListItemListener {
    }
}
