/*
 * Shows one app dialog at a time from a shared instance: an alert with optional accept and reject
 * buttons, a plain message, or a notes editor. Each show method first closes the held dialog. It
 * then builds a title-less, transparent, centered dialog with a 0.5 dim that closes on back or an
 * outside touch, and keeps it and its activity in fields. dismiss hides the soft keyboard before
 * closing. Each dismiss listener checks that the closing dialog is still the held one, so a
 * replaced dialog stays quiet.
 */
package app.ui.listeners2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui2.AppUtils;
import dk.garnonor.navidocmileage.R;
import expense.model.ExpenseLine;

import java.util.Calendar;

public class AlertDialogs {
    /**
     * Created on the first getInstance call and shared by all callers after that.
     */
    public static AlertDialogs instance;
    /**
     * The latest dialog shown; dismiss closes it but keeps the reference, which the dismiss
     * listeners compare against.
     */
    public Dialog dialog;
    public Activity activity;

    public AlertDialogs() {
        Calendar.getInstance();
        Calendar.getInstance();
        Calendar.getInstance();
        Calendar.getInstance();
    }

    public static AlertDialogs getInstance() {
        if (instance == null) {
            instance = new AlertDialogs();
        }
        return instance;
    }

    /**
     * docType and msgType choose the icon and the accept text; overrideApprovalSettings is passed
     * back as the data of every reported action.
     */
    public Dialog showAlert(Activity activity, boolean button, String msg, String scndMsg, int docType, int msgType, boolean overrideApprovalSettings, AlertActionListener listener) {
        // With no listener, closing the alert only closes it.
        final AlertActionListener eventListener = listener != null ? listener : (action, data) -> { };
        dismiss();
        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.setContentView(R.layout.alert_dialogue);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.dimAmount = (float) 0.5;
        window.setAttributes(wlp);
        TextView msgText = dialog.findViewById(R.id.alert_text_msg);
        final TextView scndMsgText = dialog.findViewById(R.id.scnd_msg);
        final ImageView alertIcon = dialog.findViewById(R.id.alert_icon);
        msgText.setText(msg);
        //Set images dynamically, if this function is an approval procedure
        if (msgType == 104 || msgType == 112 || (msgType != 101 && msgType != 105 && docType == 5)) {
            alertIcon.setImageDrawable(activity.getDrawable(R.drawable.await_svg));
        } else
            alertIcon.setImageDrawable(activity.getDrawable(R.drawable.approve_svg));

        final ImageView closeBtn = dialog.findViewById(R.id.close_alert);
        final LinearLayout alertBtns = dialog.findViewById(R.id.msgbox_btns);
        // With no second message, the layout's own text stays.
        if (scndMsg != null) {
            scndMsgText.setText(scndMsg);
        }
        // Buttons appear only when requested; without them, only the close icon, the alert icon
        // and dismissal report back.
        if (button) {
            alertBtns.setVisibility(View.VISIBLE);
            Button btnAccept = dialog.findViewById(R.id.accept_btn);
            // docType 54 relabels accept with the ok string.
            if (docType == 54)
                btnAccept.setText(activity.getString(R.string.ok));
            Button btnReject = dialog.findViewById(R.id.reject_btn);

            btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Accept is the only path that reports "accept".
                    eventListener.onAction("accept", overrideApprovalSettings);
                }
            });

            btnReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reject reports nothing itself, but closing still runs the dismiss listener
                    // set below.
                    dismiss();
                }
            });
        } else {
            alertBtns.setVisibility(View.GONE);
        }

        // Close and the alert icon both report "alertClicked" after closing.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                eventListener.onAction("alertClicked", overrideApprovalSettings);
            }
        });

        alertIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                eventListener.onAction("alertClicked", overrideApprovalSettings);
            }
        });

        // The dismiss listener is attached after show and reports "alertClicked" for every way
        // this dialog closes, including back and outside touches.
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // A dialog replaced by a newer one neither closes it nor reports a click.
                if (dialogInterface != dialog) return;
                dismiss();
                eventListener.onAction("alertClicked", overrideApprovalSettings);
            }
        });
        return dialog;
    }

    /**
     * Same window setup as showAlert, with a single message and only a close icon; it reports
     * nothing to any caller.
     */
    public Dialog showMessage(Activity activity, String msg) {
        dismiss();
        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.setContentView(R.layout.alert_msg_dialogue);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.dimAmount = (float) 0.5;
        window.setAttributes(wlp);
        TextView msgText = dialog.findViewById(R.id.alert_msg);
        msgText.setText(msg);

        final ImageView closeBtn = dialog.findViewById(R.id.close_alert);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (dialogInterface != dialog) return;
                dismiss();
            }
        });
        return dialog;
    }

    /**
     * Notes are shown read-only through the plain message dialog.
     */
    public Dialog showNotes(Activity activity, String notes) {
        return showMessage(activity, notes);
    }

    /**
     * Notes editor for a line: submit stores a non-empty note and reports "clicked" to the
     * listener; close and dismiss keep any typed text as the line's note.
     */
    public Dialog showNotesDialog(Activity activity, String title, String help, ExpenseLine line, AlertActionListener eventListener) {
        dismiss();
        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.setContentView(R.layout.notes_dialogue);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.dimAmount = (float) 0.5;
        window.setAttributes(wlp);
        TextView titleText = dialog.findViewById(R.id.alert_text_msg);
        titleText.setText(title);
        TextView helpText = dialog.findViewById(R.id.scnd_msg);
        // A missing or empty help text hides its view instead of leaving a blank line.
        if (help != null && !help.isEmpty()) {
            helpText.setText(help);
        } else {
            helpText.setVisibility(View.GONE);
        }
        EditText input = dialog.findViewById(R.id.notes_edit);
        // The editor starts with the line's current notes, so line must not be null.
        input.setText(line.lineNotes);

        dialog.findViewById(R.id.accept_btn).setOnClickListener(new CommentSubmitClickListener(this, input, eventListener, line));
        dialog.findViewById(R.id.close_alert).setOnClickListener(new SaveClickListener(this, input, line));

        dialog.show();
        // Attached after show, as in the other dialogs.
        dialog.setOnDismissListener(new DismissSaveListener(this, input, line));
        return dialog;
    }

    /**
     * Does nothing when no dialog has been shown yet.
     */
    public void dismiss() {
        if (dialog != null) {
            try {
                // Forces the keyboard hidden before closing. Errors from that step are printed and
                // shown as a long toast, and the dialog is dismissed anyway.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                if (activity != null) {
                    AppUtils.hideKeyboard(activity);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                AppUtils.showLongToast(AppUtils.appContext, "hiddenCalled:" + ex.getMessage());
            }
            dialog.dismiss();
        }
    }

    /**
     * Callback for dialog actions: the action name plus extra values, here the
     * overrideApprovalSettings flag.
     */
    public interface AlertActionListener {
        void onAction(String action, Object... data);
    }

}
