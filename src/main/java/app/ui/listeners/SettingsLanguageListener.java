/*
 * For a "clicked" bottom-sheet selection, takes values[0] as the language string, keeps it in the
 * settings activity's langPref and shows it in langValue. Only these two are updated; nothing is
 * written to PreferenceStore here.
 */
package app.ui.listeners;

import dk.garnonor.navidocmileage.activities.SettingsActivity;

import java.util.Objects;

import app.ui.listeners2.BottomSheetDialogs;

public final class SettingsLanguageListener implements BottomSheetDialogs.BottomSheetListener {
    public final SettingsActivity activity;

    @Override
    public final void onSelect(String type, Object[] values) {
        Objects.requireNonNull(activity);
        if (type.equalsIgnoreCase("clicked")) {
            Object value = values[0];
            String text = (String) value;
            activity.langPref = (String) value;
            activity.langValue.setText(text);
        }
    }

    public SettingsLanguageListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }
}
