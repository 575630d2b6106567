/*
 * Switches the mileage list to another user chosen in a bottom sheet. A "clicked" event carries
 * the SubstituteUser in values[0]. When its id differs from the current one, the activity's
 * selected user, its displayed name and the AppConfig user fields are updated, and the list is
 * reloaded.
 */
package app.ui.listeners;

import dk.garnonor.navidocmileage.activities.MileagesListActivity;
import dk.garnonor.navidocmileage.activities.MileagesListActivity.ClickHandler;

import java.util.Objects;

import app.ui.listeners2.BottomSheetDialogs;
import app.ui2.AppConfig;
import expense.model.SubstituteUser;

public final class SubstituteUserListener implements BottomSheetDialogs.BottomSheetListener {
    public final ClickHandler listener;

    @Override
    public final void onSelect(String eventType, Object[] values) {
        Objects.requireNonNull(listener);
        if (eventType.equalsIgnoreCase("clicked")) {
            Object selectedItem = values[0];
            // values[0] must be a SubstituteUser, or the cast throws.
            SubstituteUser newUser = (SubstituteUser) selectedItem;
            // Example: with current id 5, choosing id 5 again does nothing and no reload happens,
            // while choosing id 7 runs the switch. The current selectedUser must not be null.
            if (listener.activity.selectedUser.id != newUser.id) {
                listener.activity.selectedUser = newUser;
                MileagesListActivity listActivity = listener.activity;
                listActivity.userName.setText(listActivity.selectedUser.text);
                listActivity = listener.activity;
                // AppConfig.selectedUserName is set to the user's text, not to the id. loadInitialData then
                // reloads for the new user.
                AppConfig.selectedUserName = listActivity.selectedUser.text;
                AppConfig.selectedUserId = listActivity.selectedUser.id;
                listActivity.loadInitialData();

            }
        }
    }

    public SubstituteUserListener(ClickHandler clickListener) {
        this.listener = clickListener;
    }
}
