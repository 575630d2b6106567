/*
 * Shows substitute users as radio rows and keeps one of them checked. A caller can set
 * pendingValue to a user's text. The first bound row whose text matches it, ignoring case, becomes
 * the selected position, and the pending value is cleared. After that a row is checked only when
 * its position equals selectedPosition. A tap records the position, dismisses the owner dialog
 * held by the listener and passes the user and position to the listener's callback.
 */
package app.ui.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import dk.garnonor.navidocmileage.R;

import java.util.ArrayList;
import java.util.List;

import expense.model.SubstituteUser;
import app.ui.listeners2.RadioItemSelectListener;

public class RadioItemAdapter extends RecyclerView.Adapter<RadioItemAdapter.RadioItemHolder> {
    public RadioItemListener listener;
    /**
     * Read directly by count, bind and lookup, with null counted as empty.
     */
    public List<SubstituteUser> items = new ArrayList<>();
    /**
     * Used during binding, not when assigned: with "ann" pending, binding a row at position 2
     * whose text is "Ann" checks it, sets selectedPosition to 2 and clears this field.
     */
    public String pendingValue = null;
    public int selectedPosition = -1;

    public RadioItemAdapter(Context context) {
    }

    public void onBindViewHolder(RadioItemHolder holder, int position) {
        // Skips binding when the list is null or the position is past its end.
        if (items != null && items.size() > position) {
            SubstituteUser item = getItem(position);
            holder.radioButton.setTag(item);
            if (pendingValue != null && pendingValue.equalsIgnoreCase(item.text)) {
                holder.itemText.setText(item.text);
                holder.radioButton.setChecked(true);
                selectedPosition = position;
                // Clearing the pending value makes the match happen only once, so later binds rely
                // on selectedPosition alone.
                pendingValue = null;
            } else {
                holder.itemText.setText(item.text);
                // A recycled row is checked only when it shows the row recorded as selected.
                holder.radioButton.setChecked(position == selectedPosition);
            }
        }
    }

    public RadioItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bottomsheet_item_layout, null);
        return new RadioItemHolder(view);
    }

    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    public SubstituteUser getItem(int position) {
        // Returns null for a null list or for any position outside it, including -1.
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public class RadioItemHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public TextView itemText;
        public AppCompatRadioButton radioButton;
        public RelativeLayout rowLayout;

        private RadioItemHolder(View itemView) {
            super(itemView);
            itemText = itemView.findViewById(R.id.item_val);
            radioButton = itemView.findViewById(R.id.item_radio_btn);
            rowLayout = itemView.findViewById(R.id.rl_client_item);
            // The radio button, the row layout, the text and the root all share one handler, so a
            // tap anywhere on the row selects that user.
            radioButton.setOnClickListener(this);
            rowLayout.setOnClickListener(this);
            itemText.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * The listener must be a RadioItemSelectListener or the cast throws; the dialog is dismissed before
         * the callback gets the user and position.
         */
        public void onClick(View v) {
            selectedPosition = getLayoutPosition();
            // If the row has no layout position, the position is -1 and the user passed on is
            // null.
            int position = selectedPosition;
            SubstituteUser item = getItem(position);
            RadioItemSelectListener binder = (RadioItemSelectListener) listener;
            binder.owner.dismiss();
            binder.listener.onSelect("clicked", item, position);
        }
    }

    /**
     * Marker interface with no methods; onClick casts the listener to the type it needs.
     */
    public interface RadioItemListener {
    }
}
