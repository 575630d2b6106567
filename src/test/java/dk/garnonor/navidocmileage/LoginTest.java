/*
 * Drives MainLoginActivity with Robolectric through login, the switch to the test server,
 * biometric sign-in, password reset, privacy acceptance and decline, and push-token registration
 * and removal on logout. Each test checks the screens and also the user records the local server
 * stores. loginScreen sets the privacy preference, builds the screen and keeps its controller.
 * backToLogin uses that controller to pause the login screen, deliver the finished child's result
 * and resume it, as Android does when returning. field reads a user record from either the live or
 * the test data set, so tests can tell which server a request reached.
 */
package dk.garnonor.navidocmileage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import app.ui.listeners2.AlertDialogs;
import app.ui2.PreferenceStore;
import dk.garnonor.navidocmileage.activities.MileagesListActivity;
import dk.garnonor.navidocmileage.activities.PrivacyActivity;
import dk.garnonor.navidocmileage.activities.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2-6: login, server switch, biometric sign-in, forgot password, privacy policy, push alerts. */
public class LoginTest extends AppTestBase {

    /**
     * Set only by loginScreen, so backToLogin can be used only after the login screen was built
     * that way.
     */
    ActivityController<MainLoginActivity> controller;

    /** The login screen as a user sees it; with showLogin as after a logout. */
    MainLoginActivity loginScreen(boolean privacyAccepted, boolean showLogin) {
        // The privacy choice is written before the activity is built, so the new screen starts
        // with it; with false, it opens PrivacyActivity by itself, as at 727.
        PreferenceStore.getInstance().editor.putBoolean("pref_priv", privacyAccepted).apply();
        Intent intent = launcher();
        if (showLogin) {
            intent.putExtra("ShowLogin", true);
        }
        // setup() runs the full start lifecycle. The idle that follows lets queued work run before
        // the screen is returned.
        controller = Robolectric.buildActivity(MainLoginActivity.class, intent).setup();
        idle(1500);
        return controller.get();
    }

    void logIn(MainLoginActivity login, String user, String password) {
        login.userNameField.setText(user);
        login.passwordField.setText(password);
        click(login, R.id.login_btn);
    }

    /** Closes `started` and brings the login screen back with its result. */
    void backToLogin(Activity started) {
        // The child must already have called finish, or its result code and intent would not be
        // final.
        assertTrue(started.isFinishing());
        controller.pause();
        // Pausing, delivering the child's intent, result code and result intent, then resuming
        // repeats the order of a real return to the login screen.
        shadowOf(controller.get()).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        controller.resume();
        idle(100);
    }

    /** A stored field of user `id` in the server's data set `store` ("api" live, "api-Test"). */
    String field(String store, int id, String key) {
        // String.valueOf turns a missing key into "null", which forgotPassword compares against at
        // 721.
        return String.valueOf(user(store, id).get(key));
    }

    @Test
    public void logInWithNameAndPasswordAfterSwitchingToTheTestServer() {
        MainLoginActivity login = loginScreen(true, false);
        logIn(login, "ben", "wrong");
        // The first attempt goes to the live server and fails, shown as the login_error_message
        // toast.
        waitUntil("refusal by the live server", () -> login.getString(R.string.login_error_message).equals(toast()));
        // Typing "testserver" into the name field is consumed: the field is emptied and a toast
        // confirms the switch. The next login then reaches the test data set, shown at 668-669.
        login.userNameField.setText("testserver");
        assertEquals("", login.userNameField.getText().toString());
        assertEquals("Test Server Api will be used", toast());
        logIn(login, "ben", "secret2");
        awaitStarted(login, MileagesListActivity.class);
        // A successful form login stores the name and password in PreferenceStore.
        assertEquals("ben", PreferenceStore.getInstance().getUserId());
        assertEquals("secret2", PreferenceStore.getInstance().getUserPass());
        // the privacy choice sent on login reached the test data set only
        assertEquals("true", field("api-Test", 2, "Privacy"));
        assertEquals("false", field("api", 2, "Privacy"));
    }

    // a launch with a type (as an alert opens the app) hands it on to the list after the stored login
    @Test
    public void launchTypeReachesTheList() {
        signedIn("anna", "secret1");
        MileagesListActivity list = awaitStarted(launch(MainLoginActivity.class, launcher().putExtra("Type", "RejExp")), MileagesListActivity.class);
        waitUntil("the lines", () -> list.adapter != null);
        assertTrue(list.rejectedImage.isSelected());
        assertEquals(1003, list.adapter.getItem(0).expenseId);
    }

    @Test
    public void refusedLogins() {
        MainLoginActivity login = loginScreen(true, false);
        logIn(login, "", "");
        // Empty fields are refused locally with errors on the fields; at 687 a password of only a
        // space is refused too.
        assertEquals(login.getString(R.string.please_enter_username), login.userNameField.getError().toString());
        logIn(login, "ben", " ");
        assertEquals(login.getString(R.string.please_enter_password), login.passwordField.getError().toString());
        // Valid credentials of a user who is not a mileage user give a toast; the form stays and
        // no activity starts.
        logIn(login, "carl", "secret3");
        waitUntil("not a mileage user", () -> login.getString(R.string.not_mileage_user).equals(toast()));
        assertEquals(View.VISIBLE, login.inputFields.getVisibility());
        assertTrue(shadowOf(login).peekNextStartedActivity() == null);
    }

    @Test
    public void biometricSignIn() {
        signedIn("anna", "secret1");
        // The per-user biometric preference and canAuthenticate are set before the screen is
        // built. The prompt then appears at once, and nothing starts until authentication succeeds
        // at 705.
        PreferenceStore.getInstance().putBooleanForUser("pref_face_id", true);
        ShadowBiometricManager manager = Shadow.extract(app.getSystemService(BiometricManager.class));
        manager.setCanAuthenticate(true);
        MainLoginActivity login = loginScreen(true, false);
        assertEquals(View.VISIBLE, login.biometricButton.getVisibility());
        assertNotNull("prompt shown", ShadowBiometricPrompt.getCurrentPrompt());
        assertTrue(shadowOf(login).peekNextStartedActivity() == null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        awaitStarted(login, MileagesListActivity.class);
    }

    @Test
    public void forgotPassword() {
        MainLoginActivity login = loginScreen(true, false);
        click(login, R.id.forgotten_Pass_text);
        Dialog dialog = AlertDialogs.getInstance().dialog;
        ((TextView) dialog.findViewById(R.id.user_name)).setText("anna");
        dialog.findViewById(R.id.forgottenpass_btn).performClick();
        // AlertDialogs keeps only its latest dialog, so the wait is for a non-null instance
        // different from the reset form.
        waitUntil("the alert", () -> AlertDialogs.getInstance().dialog != dialog && AlertDialogs.getInstance().dialog != null);
        assertEquals("Et link til ny adgangskode er sendt til anna@nordlys.example", alertText());
        Dialog alert = AlertDialogs.getInstance().dialog;
        alert.findViewById(R.id.close_alert).performClick(); // the alert has no listener: closing only closes it
        assertFalse(alert.isShowing());
        // A stored ResetRequested value shows the reset request reached the live server.
        assertFalse(field("api", 1, "ResetRequested").equals("null"));
    }

    @Test
    public void privacyAcceptedOnFirstStartIsSentOnLogin() {
        MainLoginActivity login = loginScreen(false, false);
        PrivacyActivity privacy = follow(login, PrivacyActivity.class);
        // a double tap on decline: the second warning replaces the first and stays open until it is closed
        privacy.findViewById(R.id.cancel_btn).performClick();
        // The second tap replaces the first warning; the assertion checks that this second dialog
        // is open.
        click(privacy, R.id.cancel_btn);
        assertTrue(AlertDialogs.getInstance().dialog.isShowing());
        AlertDialogs.getInstance().dialog.findViewById(R.id.reject_btn).performClick();
        click(privacy, R.id.accept_btn);
        backToLogin(privacy);
        idle(1500);
        assertEquals(View.VISIBLE, login.inputFields.getVisibility());
        logIn(login, "ben", "secret2");
        awaitStarted(login, MileagesListActivity.class);
        assertEquals("true", field("api", 2, "Privacy"));
    }

    /** Logs in from the form while the policy is not accepted (as after a logout): the privacy screen follows. */
    PrivacyActivity privacyAfterLogin(MainLoginActivity login, String user, String password) {
        // With the policy not accepted and ShowLogin set, a successful login starts
        // PrivacyActivity instead of the list.
        logIn(login, user, password);
        return awaitStarted(login, PrivacyActivity.class);
    }

    @Test
    public void privacyAcceptedAfterLoginIsSentAndOpensTheList() {
        MainLoginActivity login = loginScreen(false, true);
        PrivacyActivity privacy = privacyAfterLogin(login, "ben", "secret2");
        click(privacy, R.id.accept_btn);
        // Accepting sends the choice and finishes the privacy screen; only then is the server
        // record checked.
        waitUntil("accept sent", () -> privacy.isFinishing());
        assertEquals("true", field("api", 2, "Privacy"));
        backToLogin(privacy);
        awaitStarted(login, MileagesListActivity.class);
    }

    @Test
    public void privacyDeclinedIsSentAndEndsTheApp() {
        MainLoginActivity login = loginScreen(false, true);
        PrivacyActivity privacy = privacyAfterLogin(login, "anna", "secret1");
        click(privacy, R.id.cancel_btn);
        waitUntil("decline sent", () -> privacy.isFinishing());
        // Declining stores "false" on the server; once the result is delivered, the login screen
        // finishes as well.
        assertEquals("false", field("api", 1, "Privacy"));
        backToLogin(privacy);
        assertTrue(login.isFinishing());
    }

    // Job 6, and the logout of job 20: it removes the token, forgets the credentials and shows the login form.
    @Test
    public void pushTokenRegisteredOnLoginAndRemovedOnLogout() {
        signedIn("anna", "secret1");
        PreferenceStore.getInstance().putBooleanForUser("pref_alerts", true);
        // With stored credentials and alerts on, the login screen goes straight to the list. The
        // token is expected on the server as a one-element JSON array.
        MileagesListActivity list = awaitStarted(loginScreen(true, false), MileagesListActivity.class);
        String token = PreferenceStore.getInstance().getPrefForKey("Pref_token");
        assertEquals("[\"" + token + "\"]", field("api", 1, "Tokens"));
        waitUntil("session data", () -> list.pageData != null);
        click(list, R.id.settings);
        SettingsActivity settings = follow(list, SettingsActivity.class);
        click(settings, R.id.logout_rl);
        // Logout leaves the server's token list as "[]".
        waitUntil("token removed on logout", () -> field("api", 1, "Tokens").equals("[]"));
        MainLoginActivity login = awaitStarted(settings, MainLoginActivity.class);
        assertEquals(View.VISIBLE, login.inputFields.getVisibility());
        // The "?" default shows both keys are still stored but hold an empty string rather than
        // having been removed.
        assertEquals("", PreferenceStore.getInstance().prefs.getString("pref_user_id", "?"));
        assertEquals("", PreferenceStore.getInstance().prefs.getString("pref_user_pass", "?"));
    }
}
