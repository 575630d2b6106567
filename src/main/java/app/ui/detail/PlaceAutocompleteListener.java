/*
 * Handles a place suggestion picked for the start or end address field; the view's id decides
 * which one. The prediction's full text is stored on the line and shown in the field.
 * AppHelper.parseLocation turns that text into a Location whose latitude and longitude go onto the
 * line, and the matching reset icon is made visible.
 */
package app.ui.detail;

import android.location.Location;
import android.view.View;
import android.widget.ImageView;

import com.google.android.libraries.places.api.model.AutocompletePrediction;

import expense.model.ExpenseLine;
import app.ui.listeners2.BottomSheetDialogs;
import dk.garnonor.navidocmileage.R;
import app.network.AppHelper;

/**
 * Listener to set the start or end address chosen from the place suggestions together with its coordinates
 */
public final class PlaceAutocompleteListener implements BottomSheetDialogs.BottomSheetListener {

    public final DetailAdapter.DetailViewHolder host;
    public final View view;
    public final ExpenseLine line;

    public PlaceAutocompleteListener(DetailAdapter.DetailViewHolder host, View view, ExpenseLine line) {
        this.host = host;
        this.view = view;
        this.line = line;
    }

    @Override
    public final void onSelect(String action, Object[] params) {
        if (action.equalsIgnoreCase("clicked")) {
            AutocompletePrediction prediction = (AutocompletePrediction) params[0];
            ImageView icon;
            if (view.getId() == R.id.start_address_value) {
                // getFullText(null) returns the text with no styling applied, and toString turns
                // it into the plain address string.
                String address = line.startAddress = prediction.getFullText(null).toString();
                host.startAddress.setText(address);
                host.startAddress.setError(null);
                // Coordinates are parsed from the text just shown, so the line's address and
                // position come from the same string.
                Location location = AppHelper.parseLocation(host.startAddress.getText().toString());
                line.startLatitude = location.getLatitude();
                line.startLongitude = location.getLongitude();
                icon = host.resetStart;
            } else {
                // A view that is neither address field returns before icon is used, so nothing on
                // the line changes.
                if (view.getId() != R.id.end_address_value) {
                    return;
                }
                String address = line.endAddress = prediction.getFullText(null).toString();
                host.endAddress.setText(address);
                host.endAddress.setError(null);
                Location location = AppHelper.parseLocation(host.endAddress.getText().toString());
                line.endLatitude = location.getLatitude();
                line.endLongitude = location.getLongitude();
                icon = host.resetEnd;
            }
            icon.setVisibility(View.VISIBLE);
        }
    }
}
