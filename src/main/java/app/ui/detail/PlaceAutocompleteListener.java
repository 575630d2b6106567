package app.ui.detail;

import android.location.Location;
import android.view.View;
import android.widget.ImageView;

import com.google.android.libraries.places.api.model.AutocompletePrediction;

import expense.model.ExpenseLine;
import app.ui.listeners2.BottomSheetDialogs;
import dk.garnonor.navidocmileage.R;
import network.api.ApiHelper;

/**
 * Listener to set the start or end address chosen from the place suggestions together with its coordinates
 */
public final class PlaceAutocompleteListener implements BottomSheetDialogs.BottomSheetListener {

    public final DetailViewHolder.LineHolder.InvoiceEntryItemHandler host;
    public final View view;
    public final ExpenseLine line;

    public PlaceAutocompleteListener(DetailViewHolder.LineHolder.InvoiceEntryItemHandler host, View view, ExpenseLine line) {
        this.host = host;
        this.view = view;
        this.line = line;
    }

    /**
     * The view id decides whether the start or the end address is filled. Any other id returns
     * before the icon is shown.
     */
    @Override
    public final void onSelect(String action, Object[] params) {
        if (action.equalsIgnoreCase("clicked")) {
            AutocompletePrediction prediction = (AutocompletePrediction) params[0];
            ImageView icon;
            if (view.getId() == R.id.start_address_value) {
                String address = line.startAddress = prediction.getFullText(null).toString();
                host.this$1.this$0.binding.startAddressValue.setText(address);
                host.this$1.this$0.binding.startAddressValue.setError(null);
                // The coordinates are geocoded from the text just set on the field, so they match
                // the displayed address. The returned Location is read right away.
                Location location = ApiHelper.geocodeAddress(host.this$1.this$0.binding.startAddressValue.getText().toString());
                line.startLatitude = location.getLatitude();
                line.startLongitude = location.getLongitude();
                icon = host.this$1.this$0.binding.startAddressIcon;
            } else {
                if (view.getId() != R.id.end_address_value) {
                    return;
                }
                String address = line.endAddress = prediction.getFullText(null).toString();
                host.this$1.this$0.binding.endAddressValue.setText(address);
                host.this$1.this$0.binding.endAddressValue.setError(null);
                Location location = ApiHelper.geocodeAddress(host.this$1.this$0.binding.endAddressValue.getText().toString());
                line.endLatitude = location.getLatitude();
                line.endLongitude = location.getLongitude();
                icon = host.this$1.this$0.binding.endAddressIcon;
            }
            icon.setVisibility(View.VISIBLE);
        }
    }
}
