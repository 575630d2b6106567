/*
 * Lists Places autocomplete predictions, each as a primary and a secondary line, and returns the
 * tapped one through the dialog that hosts the list. Count, bind and lookup read only
 * filteredPredictions. That list starts null, so the list is empty until a caller sets it and
 * notifies the adapter. A tap records the position, casts the listener to DialogHostListener,
 * dismisses its owner and passes the prediction and position to the owner's listener.
 */
package app.ui.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.places.api.model.AutocompletePrediction;

import dk.garnonor.navidocmileage.R;

import java.util.ArrayList;
import java.util.List;

import app.ui.listeners2.DialogHostListener;

public class PredictionAdapter extends RecyclerView.Adapter<PredictionAdapter.PredictionHolder> {
    public PredictionListener listener;
    public List<AutocompletePrediction> allPredictions;
    /**
     * The predictions actually displayed; the adapter does not copy it, so callers notify after
     * changing it.
     */
    public List<AutocompletePrediction> filteredPredictions;
    public int selectedPosition = -1;

    public PredictionAdapter(Context context) {
        new ArrayList<AutocompletePrediction>();
    }

    public void onBindViewHolder(PredictionHolder holder, int position) {
        if (filteredPredictions != null && filteredPredictions.size() > position) {
            AutocompletePrediction place = getPrediction(position);
            // Passing null as the style makes the Places API return plain text without match
            // highlighting.
            holder.primaryText.setText(place.getPrimaryText(null));
            // The other adapters that inflate this same row layout never touch secondary_text;
            // this one always shows it.
            holder.secondaryText.setVisibility(View.VISIBLE);
            holder.secondaryText.setText(place.getSecondaryText(null));
        }
    }

    public PredictionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bottomsheet_dim_items_layout, null);
        return new PredictionHolder(view);
    }

    public int getItemCount() {
        return (filteredPredictions == null) ? 0 : filteredPredictions.size();
    }

    public AutocompletePrediction getPrediction(int position) {
        // Returns null for a null list or for any position outside it, including -1.
        if (filteredPredictions != null && position >= 0 && position < filteredPredictions.size()) {
            return filteredPredictions.get(position);
        }
        return null;
    }

    public class PredictionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView primaryText;
        public TextView secondaryText;
        public RelativeLayout dimItem;

        private PredictionHolder(View itemView) {
            super(itemView);
            primaryText = itemView.findViewById(R.id.item_val);
            secondaryText = itemView.findViewById(R.id.secondary_text);
            dimItem = itemView.findViewById(R.id.dim_item);
            dimItem.setOnClickListener(this);
            primaryText.setOnClickListener(this);
            // The secondary line is also clickable here, so a tap on either line selects the
            // prediction.
            secondaryText.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        public void onClick(View v) {
            // A row with no layout position gives -1, and a null prediction is then passed on.
            selectedPosition = getLayoutPosition();
            int position = selectedPosition;
            AutocompletePrediction prediction = getPrediction(position);
            // The cast throws unless the listener is a DialogHostListener.
            DialogHostListener hostListener = (DialogHostListener) listener;
            // The host dialog is dismissed before its listener gets the prediction.
            hostListener.owner.dismiss();
            hostListener.owner.listener.onSelect("clicked", prediction, position);
        }
    }

    /**
     * Marker interface with no methods; onClick casts the listener to the type it needs.
     */
    public interface PredictionListener {
    }
}
