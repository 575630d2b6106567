/*
 * Starts the app from its launcher intent, as Android does, and checks what the login screen shows
 * with and without a stored login.
 */
package dk.garnonor.navidocmileage;

import android.view.View;

import org.junit.Test;

import dk.garnonor.navidocmileage.activities.MileagesListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1: the start from the launcher. */
public class StartTest extends AppTestBase {

    @Test
    public void applicationAndLoginScreenComeUp() {
        // The preference is written before any launch, so the login screen finds it already set
        // when it starts.
        app.getSharedPreferences("time_preferences", 0).edit().putBoolean("pref_priv", true).apply();
        assertTrue(app instanceof NavidocMileage);
        assertEquals(MainLoginActivity.class.getName(), launcher().getComponent().getClassName());
        MainLoginActivity login = launch(MainLoginActivity.class, launcher());
        idle(1500);
        assertEquals(View.VISIBLE, login.inputFields.getVisibility());
        assertTrue(login.userNameField.isShown() && login.passwordField.isShown() && login.loginButton.isShown());
        assertTrue(login.forgotPassText.isShown());
        // No login was stored in this test, and the biometric button stays hidden.
        assertEquals(View.GONE, login.biometricButton.getVisibility());
    }

    @Test
    public void storedCredentialsLogInByThemselves() {
        // With a stored login, the login screen moves on to the mileage list by itself and hides
        // its input fields.
        signedIn("anna", "secret1");
        MainLoginActivity login = launch(MainLoginActivity.class, launcher());
        MileagesListActivity list = awaitStarted(login, MileagesListActivity.class);
        assertTrue(list.findViewById(R.id.settings).isShown());
        assertEquals(View.GONE, login.inputFields.getVisibility());
    }
}
