package app.ui.listeners;

import dk.garnonor.navidocmileage.activities.SettingsActivity;

import java.util.Objects;

import app.ui.listeners2.BottomSheetDialogs;

/**
 * Stores the chosen distance unit in the activity's distanceUnit field, as BaseLocaleActivity does,
 * and shows it in unitValue.
 */
public final class SettingsUnitListener implements BottomSheetDialogs.BottomSheetListener {
    public final SettingsActivity activity;

    @Override
    public final void onSelect(String type, Object[] values) {
        // A listener built with a null activity throws NullPointerException at once.
        Objects.requireNonNull(activity);
        if (type.equalsIgnoreCase("clicked")) {
            Object value = values[0];
            // values[0] must be a String. The unit is only held in the activity here, and nothing
            // is persisted.
            String text = (String) value;
            activity.distanceUnit = (String) value;
            activity.unitValue.setText(text);
        }
    }

    public SettingsUnitListener(SettingsActivity activity) {
        this.activity = activity;
    }
}
