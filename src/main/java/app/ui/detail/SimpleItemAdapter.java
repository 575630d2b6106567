/*
 * Lists expense types by their text and returns the tapped one through the selection dialog that
 * owns the list. Count, bind and lookup read the public items list directly, with null counted as
 * empty. A tap records the position, casts the listener to ItemSelectListener, dismisses its owner
 * and passes the expense type and position to the listener's callback.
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

import app.expense.form.ExpenseType;
import app.ui.listeners2.ItemSelectListener;

public class SimpleItemAdapter extends RecyclerView.Adapter<SimpleItemAdapter.SimpleItemHolder> {
    public SimpleItemListener listener;
    /**
     * Public and mutable; changes show only after the adapter is notified.
     */
    public List<ExpenseType> items = new ArrayList<>();
    public int selectedPosition = -1;

    public SimpleItemAdapter(Context context) {
    }

    public void onBindViewHolder(SimpleItemHolder holder, int position) {
        // Skips binding when the list is null or the position is past its end.
        if (items != null && items.size() > position) {
            ExpenseType item = getItem(position);
            holder.itemText.setText(item.text);
        }
    }

    public SimpleItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bottomsheet_dim_items_layout, null);
        return new SimpleItemHolder(view);
    }

    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    public ExpenseType getItem(int position) {
        // Returns null for a null list or for any position outside it, such as -1.
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public class SimpleItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView itemText;
        public RelativeLayout dimItem;

        private SimpleItemHolder(View itemView) {
            super(itemView);
            itemText = itemView.findViewById(R.id.item_val);
            dimItem = itemView.findViewById(R.id.dim_item);
            // The container, the text and the row root share one handler, so a tap anywhere on the
            // row selects it.
            dimItem.setOnClickListener(this);
            itemText.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        public void onClick(View v) {
            // A row with no layout position gives -1, and a null expense type is then passed on.
            selectedPosition = getLayoutPosition();
            int position = selectedPosition;
            ExpenseType item = getItem(position);
            // The cast throws unless the dialog installed an ItemSelectListener.
            ItemSelectListener selectListener = (ItemSelectListener) listener;
            // The owner dialog is dismissed before the callback receives the expense type and
            // position.
            selectListener.owner.dismiss();
            selectListener.listener.onSelect("clicked", item, position);
        }
    }

    /**
     * Marker interface with no methods; onClick casts the listener to the type it needs.
     */
    public interface SimpleItemListener {
    }
}
