/*
 * Keeps at most one app-wide progress dialog, stored in static fields together with the context it
 * was built for. showLoading reuses that dialog while the context stays the same; otherwise it
 * dismisses the dialog and builds a new one. hideLoading dismisses it and drops it.
 */
package app.ui2;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import dk.garnonor.navidocmileage.R;

public class LoadingDialog extends Dialog {

    public static Context context = null;
    public static ProgressBar progressBar = null;
    public static LoadingDialog instance = null;

    public LoadingDialog(Context context) {
        super(context, R.style.MyProgressDialog);
    }

    public static void dismissForContext(Context activityContext){
       // Leaves a dialog alone when it belongs to another context, so one screen closing does not
       // hide another screen's spinner.
       if (context == null || activityContext == context){
            hideLoading();
            instance = null;
        }
    }

    public static void showLoading(Context context) {
        if (instance == null || LoadingDialog.context == null || context != LoadingDialog.context) {
            hideLoading();

            LoadingDialog.context = context;

            instance = new LoadingDialog(LoadingDialog.context);
            // The dialog is not cancelable, so the back key cannot close it and hideLoading has to
            // be called.
            instance.setCancelable(false);
            progressBar = new ProgressBar(LoadingDialog.context);
            progressBar.getIndeterminateDrawable().setColorFilter(
                    LoadingDialog.context.getColor(R.color.gray), android.graphics.PorterDuff.Mode.SRC_IN);
            instance.addContentView(progressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        instance.show();
    }

    public static void hideLoading() {
        if (instance != null) {
            instance.dismiss();
        }

        instance = null;
    }

    public static boolean isLoadingShown() {
        return instance != null && instance.isShowing();
    }

}
