/*
 * Shows a yes/no AlertDialog from a shared instance and reports the answer to an EventLogger as
 * "On_OK" or "On_Cancel". A button is added only when its text is non-empty or non-null. The held
 * dialog is closed only when the clicked or cancelled dialog is still the held one.
 */
package app.ui.listeners2;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import k.a.a.logging.EventLogger;

public class ConfirmDialog {
    public static ConfirmDialog instance;
    public AlertDialog dialog;

    public ConfirmDialog() {
    }

    public static ConfirmDialog getInstance() {
        if (instance == null) {
            instance = new ConfirmDialog();
        }
        return instance;
    }

    /**
     * Showing again replaces the held reference without closing an earlier dialog. Errors while
     * building or showing are printed and not rethrown.
     */
    public void show(Context context, String title, String message, String yesTxt, String noTxt, EventLogger listener) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(true);

            if (!TextUtils.isEmpty(yesTxt)) {
                DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The answer is logged even for a dialog that is no longer held; only the
                        // closing step checks identity.
                        if (listener != null)
                            listener.log("On_OK");
                        // An earlier dialog's answer leaves a newer one open.
                        if (dialog != ConfirmDialog.this.dialog) return;
                        ConfirmDialog.this.dismiss();
                    }
                };
                builder.setPositiveButton(yesTxt, yesListener);
            }
            if (!TextUtils.isEmpty(noTxt)) {
                DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null)
                            listener.log("On_Cancel");
                        if (dialog != ConfirmDialog.this.dialog) return;
                        ConfirmDialog.this.dismiss();
                    }
                };
                builder.setNegativeButton(noTxt, noListener);
            }

            dialog = builder.create();

            // Back or an outside touch closes the held dialog without logging an answer.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (dialog != ConfirmDialog.this.dialog) return;
                    ConfirmDialog.this.dismiss();
                }
            });
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cancels the dialog, then drops the reference, so the cancel listener's identity check no
     * longer matches.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }
}
