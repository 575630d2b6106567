/*
 * Runs the login screen. On each resume it shows the credential fields, logs in silently with
 * stored credentials, asks for a biometric check first, or opens the privacy screen. Every login
 * attempt goes through AppHelper.login with loginCallback, whose event tags decide whether to save
 * credentials, show an error or continue to proceedAfterLogin and the mileage list. userId and
 * userPassword hold the attempt in flight and are stored only on success. pendingType carries a
 * list type from the launching intent until navigation consumes it. listPending, set by
 * onActivityResult and read by onResume, defers opening the list.
 */
package dk.garnonor.navidocmileage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.messaging.FirebaseMessaging;

import app.network.AppHelper;

import app.ui.CancelListener;
import app.ui.ErrorListener;
import app.ui.ForgotPasswordCallback;
import app.ui.TokenListener;
import app.ui.listeners.BaseLocaleActivity;
import app.ui.listeners.Navigator;
import app.ui.listeners2.AlertDialogs;
import app.ui.listeners2.CloseDismissListener;
import app.ui.listeners2.ForgotPasswordClickListener;
import app.ui2.AppConfig;
import app.ui2.AppUtils;
import app.ui2.LoadingDialog;
import app.ui2.NetworkChecker;
import app.ui2.PreferenceStore;
import k.a.a.logging.EventLogger;

import java.util.concurrent.Executor;

/**
 * One onClick handles the login button, the biometric icon and the forgot-password text, branching
 * on the view id.
 */
public class MainLoginActivity extends BaseLocaleActivity implements View.OnClickListener {
    /**
     * Posts the delayed reveal from onResume; onDestroy cancels it and sets this to null.
     */
    public Handler handler = new Handler();
    /**
     * Set to this in onCreate and used as the context for toasts, navigation, dialogs and login
     * calls.
     */
    public Activity hostActivity = null;
    public LinearLayout inputFields;
    public EditText userNameField;
    public TextInputEditText passwordField;
    public Button loginButton;
    public ImageView biometricButton;
    public TextView forgotPassText;
    public Executor executor;
    public BiometricPrompt biometricPrompt;
    public BiometricPrompt.PromptInfo promptInfo;
    public BiometricManager biometricManager;
    /**
     * Result of the last canUseBiometric check; showBiometricPrompt reads it to decide whether to
     * build promptInfo.
     */
    public boolean biometricEnabled;
    /**
     * Set by onActivityResult and cleared by onResume once it opens the mileage list.
     */
    public boolean listPending;
    /**
     * When true, onResume shows the input fields and skips any automatic login.
     */
    public boolean showLoginFlag;
    public Runnable pendingRunnable = null;
    /**
     * Credentials of the login in flight, saved to preferences only when loginCallback receives
     * the success tag.
     */
    public String userId = "";
    public String userPassword = "";
    /**
     * List type passed to startMileagesList; reset to empty after each navigation so it is used at
     * most once.
     */
    public String pendingType = "";




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_login);
        hostActivity = this;
        // Registers this screen as the app-wide current activity and context, and onResume
        // registers it again.
        AppUtils.currentActivity = this;
        AppUtils.appContext = this;
        biometricManager = BiometricManager.from(this);
        if (getIntent() != null) {
            // ShowLogin takes precedence: when that extra is present, Type is not read here.
            if (getIntent().hasExtra("ShowLogin")) {
                showLoginFlag = getIntent().getBooleanExtra("ShowLogin", false);
            } else if (getIntent().getExtras() != null && getIntent().hasExtra("Type")) {
                pendingType = getIntent().getStringExtra("Type");
            }
        }
        inputFields = findViewById(R.id.input_fields);
        userNameField = findViewById(R.id.userName);
        passwordField = findViewById(R.id.password);
        loginButton = findViewById(R.id.login_btn);
        biometricButton = findViewById(R.id.biometric);
        forgotPassText = findViewById(R.id.forgotten_Pass_text);
        loginButton.setOnClickListener(MainLoginActivity.this);
        biometricButton.setOnClickListener(MainLoginActivity.this);
        // The biometric icon shows only when the face-id preference is on; the device check
        // happens later, on tap or resume.
        if (PreferenceStore.getInstance().getFaceIdEnabled()) {
            biometricButton.setVisibility(View.VISIBLE);
        } else {
            biometricButton.setVisibility(View.GONE);
        }
        forgotPassText.setOnClickListener(MainLoginActivity.this);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key on the password field acts like the login button; returning false
                // leaves the event to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginButton.callOnClick();
                }
                return false;
            }
        });
        userNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing a switch word in the username field changes the server preference, clears
                // the field and drops the cached AppHelper.apiClient. Clearing the field fires
                // this watcher again, but empty text matches neither word, so it does not loop.
                if (userNameField.getText().toString().equalsIgnoreCase("liveserver")) {
                    PreferenceStore.getInstance().putStringForUser("pref_server", "");
                    userNameField.setText("");
                    AppUtils.showLongToast(hostActivity, "Live Server Api will be used");
                    AppHelper.apiClient = null;
                } else if (userNameField.getText().toString().equalsIgnoreCase("testserver")) {
                    PreferenceStore.getInstance().putStringForUser("pref_server", "-Test");
                    userNameField.setText("");
                    AppUtils.showLongToast(hostActivity, "Test Server Api will be used");
                    AppHelper.apiClient = null;
                }
            }
        });
        boolean privacyAccepted = PreferenceStore.getInstance().isPrivacyAccepted();
    }


    @Override
    public void onResume() {
        super.onResume();
        AppUtils.currentActivity = hostActivity;
        AppUtils.appContext = hostActivity;
        // Example with no login yet, no ShowLogin extra, a network, stored credentials, accepted
        // privacy and face id on: the biometric prompt opens if the device allows it, otherwise
        // the stored credentials go straight to AppHelper.login.
        if (!AppConfig.isLoggedIn) {
            if (showLoginFlag) {
                inputFields.setVisibility(View.VISIBLE);
            } else if (NetworkChecker.getInstance(hostActivity).isConnected() && !PreferenceStore.getInstance().getUserId().isEmpty() && !PreferenceStore.getInstance().getUserPass().isEmpty()) {
                if (PreferenceStore.getInstance().isPrivacyAccepted()) {
                    if (PreferenceStore.getInstance().getFaceIdEnabled() && canUseBiometric()) {
                        showBiometricPrompt();
                    } else {
                        userId = PreferenceStore.getInstance().getUserId();
                        userPassword = PreferenceStore.getInstance().getUserPass();
                        AppHelper.login(hostActivity, loginCallback, userId.trim(), userPassword);
                    }
                } else {
                    Navigator.getInstance().startPrivacy(hostActivity, true);
                }
            } else {
                // Without a network or stored credentials, the privacy screen or the input fields
                // appear after a 1.5 second delay; onDestroy cancels this runnable.
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (!PreferenceStore.getInstance().isPrivacyAccepted()) {
                            Navigator.getInstance().startPrivacy(hostActivity, true);
                        } else {
                            inputFields.setVisibility(View.VISIBLE);
                        }
                    }
                };
                handler.postDelayed(pendingRunnable, 1500L);
            }
        } else {
            // Logged in: a pending list request or a non-empty pendingType opens the list.
            // Otherwise the screen closes unless the fields are showing for manual entry.
            if (listPending || (pendingType != null && !pendingType.isEmpty())) {
                listPending = false;
                if (PreferenceStore.getInstance().isPrivacyAccepted()) {
                    Navigator.getInstance().startMileagesList(this.hostActivity, this.pendingType);
                    pendingType = "";
                } else {
                    Navigator.getInstance().startPrivacy(hostActivity, true);
                }
            } else {
                if (inputFields.getVisibility() != View.VISIBLE) {
                    finish();
                }
            }
        }
    }

    /**
     * Checks BIOMETRIC_WEAK support and acts on failures itself: it shows a toast and reveals the
     * fields. With no enrolled biometrics it also turns off the face-id preference and falls back
     * to a stored-credential login. A status not listed returns the previous biometricEnabled
     * value unchanged.
     */
    public final boolean canUseBiometric() {
        int canAuthenticate = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
        switch (canAuthenticate) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                biometricEnabled = true;
                return true;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE: {
                biometricEnabled = false;
                inputFields.setVisibility(View.VISIBLE);
                AppUtils.showLongToast(hostActivity, "Biometric features are currently unavailable.");
                break;
            }
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE: {
                biometricEnabled = false;
                AppUtils.showLongToast(hostActivity, "No biometric features available on this device.");
                inputFields.setVisibility(View.VISIBLE);
                break;
            }
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED: {
                AppUtils.showLongToast(hostActivity, "Biometric credentails are not set on device");
                PreferenceStore.getInstance().putBooleanForUser("pref_face_id", false);
                if (NetworkChecker.getInstance(hostActivity).isConnected() && !PreferenceStore.getInstance().getUserId().isEmpty() && !PreferenceStore.getInstance().getUserPass().isEmpty()) {
                    userId = PreferenceStore.getInstance().getUserId();
                    userPassword = PreferenceStore.getInstance().getUserPass();
                    AppHelper.login(hostActivity, loginCallback, userId.trim(), userPassword);
                } else {
                    inputFields.setVisibility(View.VISIBLE);
                }
                biometricEnabled = false;
                return false;
            }
        }
        return biometricEnabled;
    }

    /**
     * Called from onResume after canUseBiometric already returned true, so the check runs twice,
     * and from the biometric icon. Each call creates a new BiometricPrompt bound to this activity.
     */
    public final void showBiometricPrompt() {
        if (canUseBiometric()) {
            // Biometric callbacks are delivered on the main thread
            executor = ContextCompat.getMainExecutor(hostActivity);
            biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode,
                              CharSequence errString) {
                    // A user cancel or the negative button moves focus to the password field for
                    // typed entry; any other error is shown as a toast.
                    if (errorCode != BiometricPrompt.ERROR_USER_CANCELED && errorCode != BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                        AppUtils.showLongToast(hostActivity, "Authentication error: " + errString);
                    } else {
                        passwordField.requestFocus();
                    }
                }

                @Override
                public void onAuthenticationSucceeded(
                        BiometricPrompt.AuthenticationResult result) {
                    // Biometric success only unlocks the stored credentials; the real login still
                    // goes through AppHelper.login and needs a network and both stored values.
                    if (NetworkChecker.getInstance(hostActivity).isConnected()) {
                        if (!PreferenceStore.getInstance().getUserId().isEmpty() && !PreferenceStore.getInstance().getUserPass().isEmpty()) {
                            userId = PreferenceStore.getInstance().getUserId();
                            userPassword = PreferenceStore.getInstance().getUserPass();
                            AppHelper.login(hostActivity, loginCallback, userId.trim(), userPassword);

                        }
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    // Called for a rejected attempt while the prompt stays open, so the user can
                    // try again.
                    AppUtils.showLongToast(hostActivity, "Authentication failed");
                }
            });
            // The fields are shown, prefilled with the stored user id, behind the prompt so manual
            // login is ready if it is cancelled.
            inputFields.setVisibility(View.VISIBLE);
            userNameField.setText(PreferenceStore.getInstance().getUserId());
            if (biometricEnabled) {
                // promptInfo is built once and reused on later prompts until biometricEnabled
                // turns false.
                if (promptInfo == null) {
                    String title = getString(R.string.biometric_title) + " " + getString(R.string.app_name);
                    String negativeText = getString(R.string.cancel);
                    if (TextUtils.isEmpty(title)) {
                        throw new IllegalArgumentException("Title must be set and non-empty.");
                    }
                    // BIOMETRIC_WEAK (255) is what canUseBiometric checks; with it the library accepts the
                    // cancel button, which it refuses together with DEVICE_CREDENTIAL.
                    promptInfo = new BiometricPrompt.PromptInfo.Builder().setTitle(title).setNegativeButtonText(negativeText)
                            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK).build();
                }
            } else {
                promptInfo = null;
            }
            if (promptInfo == null) {
                throw new IllegalArgumentException("PromptInfo cannot be null.");
            }
            biometricPrompt.authenticate(promptInfo);
        }
    }

    /**
     * Dispatches on the event tag from AppHelper. Success with accepted privacy ends in
     * handlePrivacyResult. Success without it, and On Data Sent with code 115, fall through to
     * proceedAfterLogin. Failure tags show the message in eventData[0] and reveal the fields. Any
     * other tag is ignored.
     */
    public final EventLogger loginCallback = new EventLogger() {
        @Override
        public void log(String tag, Object... eventData) {
            if (tag.equalsIgnoreCase("LoginSuccessfull")) {
                // Stores the credentials that just worked so later resumes can log in without
                // typing.
                PreferenceStore.getInstance().putStringForUser("pref_user_id", userId);
                PreferenceStore.getInstance().putStringForUser("pref_user_pass", userPassword);
                AppConfig.isLoggedIn = true;
                if (PreferenceStore.getInstance().isPrivacyAccepted()) {
                    AppHelper.handlePrivacyResult(hostActivity, loginCallback, true);
                    return;
                }

            } else if (tag.equalsIgnoreCase("LoginFailure") || tag.equalsIgnoreCase("OnFailure")) {
                AppUtils.showShortToast(hostActivity, (String) eventData[0]);
                inputFields.setVisibility(View.VISIBLE);
                AppConfig.isLoggedIn = false;
                return;
            } else if (tag.equalsIgnoreCase("On Data Sent")) {
                // eventData[0] must be an Integer code; eventData[1], when present, is the message
                // for the alert.
                String message = "";
                if (eventData.length > 1)
                    message = (String) eventData[1];
                if ((int) eventData[0] != 115) {
                    // Code 111 goes to the privacy screen or the mileage list. Any other code
                    // except 115 shows the message in a non-cancellable alert.
                    if ((int) eventData[0] == 111) {
                        boolean privacyAccepted = PreferenceStore.getInstance().isPrivacyAccepted();
                        if (!privacyAccepted) {
                            Navigator.getInstance().startPrivacy(hostActivity, true);
                            return;
                        }
                        Navigator.getInstance().startMileagesList(MainLoginActivity.this.hostActivity, MainLoginActivity.this.pendingType);
                        pendingType = "";
                        return;
                    }
                    AlertDialogs.getInstance().showAlert(hostActivity, false,
                            message, "", 101, 101, false, null);

                    return;
                }
            } else {
                return;
            }
            proceedAfterLogin(MainLoginActivity.this);
        }
    };

    /**
     * Static and called with the activity after a login. It hides the fields and initialises
     * places. Then it either requests a push token, whose listeners run on the main thread, or
     * navigates directly when alerts are off.
     */
    public static void proceedAfterLogin(MainLoginActivity activity) {
        activity.inputFields.setVisibility(View.GONE);
        AppConfig.initPlaces();

        if (PreferenceStore.getInstance().getAlertsEnabled()) {
            Task<String> tokenTask = FirebaseMessaging.getInstance().getToken();
            tokenTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, new TokenListener(activity));
            tokenTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, new ErrorListener(activity));
            tokenTask.addOnCanceledListener(TaskExecutors.MAIN_THREAD, new CancelListener(activity));
        } else {
            // Without accepted privacy the privacy screen opens first and pendingType is kept for
            // the later list navigation.
            if (!PreferenceStore.getInstance().isPrivacyAccepted()) {
                Navigator.getInstance().startPrivacy(activity.hostActivity, true);
                return;
            }
            Navigator.getInstance().startMileagesList(activity.hostActivity, activity.pendingType);
            activity.pendingType = "";
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from requests 52 or 54 closes this screen; any other result leaves it
        // open.
        if (resultCode != RESULT_OK) {
            // Back from the privacy screen after a login, terms accepted: onResume opens the list.
            if (requestCode == 54 && AppConfig.isLoggedIn && PreferenceStore.getInstance().isPrivacyAccepted())
                listPending = true;
            return;
        }
        if (requestCode == 52 || requestCode == 54) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // finish() after super makes sure the screen closes.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        boolean cancel = false;
        // The username is checked first, and the password only when the username is present.
        // Example: both empty gives only the username error.
        if (v.getId() == R.id.login_btn) {
            if (TextUtils.isEmpty(userNameField.getText().toString().trim())) {
                userNameField.setError(getResources().getString(R.string.please_enter_username));
                cancel = true;
            } else {
                userNameField.setError(null);
                if (TextUtils.isEmpty(passwordField.getText().toString().trim())) {
                    passwordField.setError(getResources().getString(R.string.please_enter_password));
                    cancel = true;
                } else {
                    passwordField.setError(null);
                }
            }
            if (!cancel) {
                String username = userNameField.getText().toString();
                String password = passwordField.getText().toString();
                // With no network the click does nothing and shows no message.
                if (NetworkChecker.getInstance(hostActivity).isConnected()) {
                    // Both values are trimmed before the call, and the trimmed values are what
                    // loginCallback saves on success.
                    userId = username.trim();
                    userPassword = password.trim();
                    AppHelper.login(hostActivity, loginCallback, userId, userPassword);
                }
            }
        } else if (v.getId() == R.id.biometric) {
            // Without stored credentials a biometric check has nothing to unlock, so the manual
            // fields are shown instead.
            if (PreferenceStore.getInstance().getUserId().isEmpty() || PreferenceStore.getInstance().getUserPass().isEmpty()) {
                inputFields.setVisibility(View.VISIBLE);
            } else {
                showBiometricPrompt();
            }
        } else if (v.getId() == R.id.forgotten_Pass_text) {
            // The forgot-password dialog is built on the shared AlertDialogs instance. dismiss()
            // first closes any dialog it already holds before it is replaced.
            AlertDialogs alertDialogs = AlertDialogs.getInstance();
            ForgotPasswordCallback forgotPasswordCallback = new ForgotPasswordCallback(this);
            alertDialogs.dismiss();
            alertDialogs.activity = hostActivity;
            alertDialogs.dialog = new Dialog(alertDialogs.activity);
            alertDialogs.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialogs.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alertDialogs.dialog.setContentView(R.layout.forgetpassword_layout);
            alertDialogs.dialog.setCanceledOnTouchOutside(true);
            alertDialogs.dialog.setCancelable(true);
            Window window = alertDialogs.dialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.CENTER;
            // Dims the activity behind the centred dialog to half opacity.
            attributes.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            attributes.dimAmount = 0.5F;
            window.setAttributes(attributes);
            TextInputEditText userNameInput = alertDialogs.dialog.findViewById(R.id.user_name);
            ((Button) alertDialogs.dialog.findViewById(R.id.forgottenpass_btn)).setOnClickListener(new ForgotPasswordClickListener(alertDialogs, userNameInput, forgotPasswordCallback));
            alertDialogs.dialog.show();
            // The dismiss listener is attached after show(), so it handles the closing of this
            // dialog only.
            alertDialogs.dialog.setOnDismissListener(new CloseDismissListener(alertDialogs));
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // pendingType changes only when the new intent has a Type extra; otherwise the earlier
            // value stays. onResume, which follows, can then open the list.
            if (intent.getStringExtra("Type") != null) {
                pendingType = intent.getStringExtra("Type");
            }
        }
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Removes the delayed reveal so it cannot touch this screen's views after destruction.
            handler.removeCallbacks(pendingRunnable);
        }
        handler = null;
        pendingRunnable = null;

        LoadingDialog.dismissForContext(hostActivity);
        // Clears the global login flag, so the next launch of this screen logs in again.
        AppConfig.isLoggedIn = false;
        super.onDestroy();
    }
}
