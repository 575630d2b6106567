/*
 * Central place that starts the app's screens from any activity. Each start method builds an
 * explicit intent, attaches its extras, dismisses the calling activity's loading dialog and then
 * starts the screen, for a result where the caller needs an answer. Request codes 101, 52 and 54
 * come back to the caller's onActivityResult. Extra keys are plain strings, so any screen reading
 * them has to use the same spelling.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.Intent;

import dk.garnonor.navidocmileage.activities.InvoiceDocActivity;
import dk.garnonor.navidocmileage.activities.MapActivity;
import dk.garnonor.navidocmileage.activities.MileagesListActivity;
import dk.garnonor.navidocmileage.activities.PrivacyActivity;
import dk.garnonor.navidocmileage.activities.SearchActivity;
import dk.garnonor.navidocmileage.activities.SettingsActivity;
import dk.garnonor.navidocmileage.activities.ShowLineDetailActivity;

import app.expense.model.ExpenseClaim;
import app.ui2.LoadingDialog;
import expense.model.ExpenseLine;
import expense.model.SessionData;

public class Navigator {
    /**
     * Created on the first getInstance call; because it is public and static, it can also be set
     * from outside.
     */
    public static Navigator instance;

    public static Navigator getInstance() {
        if (instance == null)
            instance = new Navigator();
        return instance;
    }


    /**
     * sendBack chooses the mode: true starts for a result with code 101 so the caller hears back,
     * and false is a plain start. Both flags also travel as extras.
     */
    public void startLineDetail(Activity activity, ExpenseLine line, boolean isTrackingData, boolean sendBack) {
        Intent intent = new Intent(activity, ShowLineDetailActivity.class);
        intent.putExtra("Line", line);
        intent.putExtra("sendBack", sendBack);
        intent.putExtra("isTrackingData", isTrackingData);
        LoadingDialog.dismissForContext(activity);
        if (sendBack)
            activity.startActivityForResult(intent, 101);
        else
            activity.startActivity(intent);
    }

    public void startMileagesList(Activity activity, String type) {
        Intent intent = new Intent(activity, MileagesListActivity.class);
        intent.putExtra("Type", type);
        // An existing list activity is brought forward
        // and the screens above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        LoadingDialog.dismissForContext(activity);
        // Always started for a result with code 52, whatever the type; an empty type string is
        // passed as it is.
        activity.startActivityForResult(intent, 52);

    }

    /**
     * canGoBack true starts for a result with code 54; false starts without a result, so no code
     * reaches the caller.
     */
    public void startPrivacy(Activity activity, boolean canGoBack) {
        Intent intent = new Intent(activity, PrivacyActivity.class);
        intent.putExtra("canGoBack", canGoBack);
        LoadingDialog.dismissForContext(activity);
        if (canGoBack)
            activity.startActivityForResult(intent, 54);
        else
            activity.startActivity(intent);

    }

    public void startMap(Activity activity, ExpenseLine line) {
        Intent intent = new Intent(activity, MapActivity.class);
        intent.putExtra("Line", line);
        LoadingDialog.dismissForContext(activity);
        activity.startActivity(intent);
    }

    public void startSettings(Activity activity, SessionData model) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        intent.putExtra("Model", model);
        LoadingDialog.dismissForContext(activity);
        activity.startActivity(intent);
    }

    public void startGlobalSearch(Activity activity) {
        Intent intent = new Intent(activity, SearchActivity.class);
        LoadingDialog.dismissForContext(activity);
        activity.startActivity(intent);
    }

    /**
     * Both the line and the document model go in as extras, under "Line" and "docFrameModelData".
     */
    public void startDocById(Activity activity, ExpenseLine line, ExpenseClaim docModel) {
        Intent intent = new Intent(activity, InvoiceDocActivity.class);
        intent.putExtra("Line", line);
        intent.putExtra("docFrameModelData", docModel);
        LoadingDialog.dismissForContext(activity);
        activity.startActivity(intent);
    }

}
