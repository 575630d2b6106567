/*
 * Shows key/value items by their value and narrows them with a case-insensitive substring match.
 * allItems is the full source and filteredItems is what the list shows. filteredItems stays null
 * until filter runs, so the list is empty until then. A tap records the position and passes it,
 * the item and isFilter set to true to the listener.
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

import expense.model.KeyValueItem;

public class FilterableAdapter extends RecyclerView.Adapter<FilterableAdapter.FilterItemHolder> {
    public FilterItemListener listener;
    /**
     * Null until the first filter call, which gives an empty list; each filter call replaces it
     * with a new list.
     */
    public List<KeyValueItem> filteredItems;
    /**
     * Only filter reads this source list, so changes to it show after the next filter call.
     */
    public List<KeyValueItem> allItems = new ArrayList<>();
    public int selectedPosition = -1;

    public FilterableAdapter(Context context) {
    }

    /**
     * Example: with the values "Oslo" and "Bergen", the query "OS" keeps only "Oslo", and a blank
     * or spaces-only query keeps both.
     */
    public void filter(CharSequence charSequence) {
        String charString = charSequence.toString();
        ArrayList<KeyValueItem> filteredList = new ArrayList<>();
        // Only this blank test trims; a non-blank query is matched untrimmed, so " os" matches
        // only values that contain " os".
        if (charString.trim().isEmpty()) {
            filteredList.addAll(allItems);
        } else {
            for (KeyValueItem item : allItems) {
                // Both sides are lower-cased with the default locale before the substring test.
                if (item.value.toLowerCase().contains(charString.toLowerCase())) {
                    filteredList.add(item);
                }
            }
        }
        filteredItems = filteredList;
        // The selection is cleared because positions in the new filtered list no longer match the
        // old ones.
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void onBindViewHolder(FilterItemHolder holder, int position) {
        if (filteredItems != null && filteredItems.size() > position) {
            KeyValueItem place = getItem(position);
            holder.itemText.setText(place.value);
        }
    }

    public FilterItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bottomsheet_dim_items_layout, null);
        return new FilterItemHolder(view);
    }

    public int getItemCount() {
        return (filteredItems == null) ? 0 : filteredItems.size();
    }

    public KeyValueItem getItem(int position) {
        // Returns null for a null list or for a position at or past its end.
        if (filteredItems != null && position < filteredItems.size()) {
            return filteredItems.get(position);
        }
        return null;
    }

    public interface FilterItemListener {
        /**
         * index is a position in the filtered list, not in allItems.
         */
        void onItemSelected(int index, KeyValueItem item, boolean isFilter);
    }

    public class FilterItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView itemText;
        public RelativeLayout dimItem;

        private FilterItemHolder(View itemView) {
            super(itemView);
            itemText = itemView.findViewById(R.id.item_val);
            dimItem = itemView.findViewById(R.id.dim_item);
            dimItem.setOnClickListener(this);
            itemText.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        public void onClick(View v) {
            // The position comes from the filtered list on screen, so the index passed on refers
            // to filteredItems.
            selectedPosition = getLayoutPosition();
            // The listener must be set before the first tap, because it is called without a null
            // check.
            listener.onItemSelected(selectedPosition,
                    getItem(selectedPosition), true);
        }
    }
}
