/*
 * Shows a list of key/value pairs as two-field rows, with the key in the date field and the value
 * in the message field. Count and binding both read the public items list directly on each call,
 * and a null list counts as empty.
 */
package app.ui.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.garnonor.navidocmileage.R;

import java.util.ArrayList;

import expense.model.KeyValueItem;

public class AuditTrackAdapter extends RecyclerView.Adapter<AuditTrackAdapter.AuditTrackHolder> {
    /**
     * Public and mutable, so callers fill or replace it themselves; the rows change only after the
     * adapter is notified.
     */
    public ArrayList<KeyValueItem> items = new ArrayList<>();

    public AuditTrackAdapter(Context context) {
    }

    @Override
    public void onBindViewHolder(AuditTrackHolder holder, int position) {
        // The position is checked against getItemCount, which is zero for a null list, before any
        // item is fetched.
        if (getItemCount() > position) {
            KeyValueItem item = null;
            if (items != null && position < items.size()) {
                item = items.get(position);
            }
            holder.dateView.setText(item.key);
            holder.messageView.setText(item.value);
        }
    }

    public AuditTrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.audit_track_item, null);
        return new AuditTrackHolder(view);
    }

    public class AuditTrackHolder extends RecyclerView.ViewHolder {
        public TextView dateView;
        public TextView messageView;

        public AuditTrackHolder(View itemView) {
            super(itemView);
            // Each holder looks up its two text views once, so binding a recycled row only has to
            // set their text.
            dateView = itemView.findViewById(R.id.audit_track_date);
            messageView = itemView.findViewById(R.id.audit_track_text);
        }
    }

    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return (items == null) ? 0 : items.size();
    }
}
