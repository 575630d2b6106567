/*
 * Drives the settings screen and the user settings screen against the local server, starting from
 * a stored login whose session reply is passed in the "Model" extra. The first test goes through
 * the language and unit pickers, the car registration field, the alerts switch and the privacy
 * link, checking preferences, screen texts and the user record held by the server. The second test
 * makes the device report that it can authenticate biometrically, then toggles the face-id
 * setting. Both tests share openSettings and the base class's server and helpers.
 */
package dk.garnonor.navidocmileage;

import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import app.ui.listeners2.BottomSheetDialogs;
import app.ui2.AppUtils;
import app.ui2.PreferenceStore;
import dk.garnonor.navidocmileage.activities.PrivacyActivity;
import dk.garnonor.navidocmileage.activities.SettingsActivity;
import dk.garnonor.navidocmileage.activities.UserSettingsActivity;
import expense.model.SessionData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 20 and 21: the settings screen, opened as the list opens it with the session from the server, and the user settings
 * (logout: LoginTest.pushTokenRegisteredOnLoginAndRemovedOnLogout). */
public class SettingsTest extends AppTestBase {

    /**
     * Stores anna's login first, then hands the session reply to the screen in the "Model" extra,
     * the way the list opens it; the screen fills its company, address and car fields from it.
     */
    SettingsActivity openSettings() {
        signedIn("anna", "secret1");
        SessionData session = (SessionData) reply(1, 6);
        return launch(SettingsActivity.class, new Intent(app, SettingsActivity.class).putExtra("Model", session));
    }

    /**
     * The title is the first child of the lang_settings group, so this reads the row's label in
     * whatever language the screen was inflated with, not the chosen value.
     */
    String languageLabel(SettingsActivity settings) {
        return ((TextView) ((ViewGroup) settings.findViewById(R.id.lang_settings)).getChildAt(0)).getText().toString();
    }

    @Test
    public void settingsShowCompanyAndStoreChoices() {
        SettingsActivity settings = openSettings();
        assertEquals("Sprog", languageLabel(settings));
        assertEquals("Nordlys Transport ApS", text(settings, R.id.default_company));
        assertEquals("Nørregade 5, 8000 Aarhus C", text(settings, R.id.default_address));
        assertEquals("Mileage 4.0.0.0.0.0.9", text(settings, R.id.app_version));
        assertEquals("Salg", text(settings, R.id.dimen_strng_one));
        assertEquals("AB 12 345", text(settings, R.id.car_reg));

        // Picking English stores it under a key built from the user name, and the app context's
        // strings switch at once; the relaunched screen then shows that a fresh inflation picks it
        // up too.
        click(settings, R.id.lang_settings);
        BottomSheetDialogs.getInstance().bottomSheet.findViewById(R.id.english).performClick();
        idle(100);
        assertEquals("English", PreferenceStore.getInstance().prefs.getString("pref_lang_anna", ""));
        assertEquals("English", text(settings, R.id.crnt_language));
        assertEquals("Cancel", AppUtils.appContext.getString(R.string.cancel));
        assertEquals("Language", languageLabel(launch(SettingsActivity.class, settings.getIntent())));
        // In the unit sheet, the choice with the english view id gives Miles.
        click(settings, R.id.unit_rl);
        BottomSheetDialogs.getInstance().bottomSheet.findViewById(R.id.english).performClick();
        idle(100);
        assertEquals("Miles", PreferenceStore.getInstance().getDistanceUnit());
        assertEquals("Miles", text(settings, R.id.unit_value));

        ((TextView) settings.findViewById(R.id.car_reg)).setText("EF 11 222");
        // Changing the field's text is enough to send the new registration; the wait polls the
        // server's user record until it holds the value.
        waitUntil("car registration stored", () -> user("api", 1).get("CarRegNo").getAsString().equals("EF 11 222"));
        TextView carReg = settings.findViewById(R.id.car_reg);
        // Holding the server's lock keeps the first request unanswered while six values are typed
        // about 100 ms apart.
        synchronized (server) { // typed on while the first request waits for the server: the last value is stored
            for (String typed : new String[]{"EF 11 2", "EF 11 22", "EF 11 223", "EF 11 2234", "EF 11 22345", "EF 11 223456"}) {
                carReg.setText(typed);
                long typedAt = System.currentTimeMillis();
                waitUntil("a keystroke's time", () -> System.currentTimeMillis() > typedAt + 100);
            }
        }
        waitUntil("the last registration stored", () -> user("api", 1).get("CarRegNo").getAsString().equals("EF 11 223456"));
        // The extra half second lets any late reply arrive, so the final check shows that no
        // earlier value overwrote EF 11 223456.
        long settled = System.currentTimeMillis() + 500;
        waitUntil("any other reply", () -> System.currentTimeMillis() > settled);
        assertEquals("EF 11 223456", user("api", 1).get("CarRegNo").getAsString());

        // Each tap flips alerts: the first registers one push token for the user on the server and
        // sets the preference, the second removes it, leaving none.
        click(settings, R.id.alerts_rl);
        waitUntil("token registered", () -> user("api", 1).getAsJsonArray("Tokens").size() == 1);
        assertTrue(PreferenceStore.getInstance().getAlertsEnabled());
        click(settings, R.id.alerts_rl);
        waitUntil("token removed", () -> user("api", 1).getAsJsonArray("Tokens").size() == 0);

        // getBooleanExtra is asked with true as its default, so a false result means the screen
        // put canGoBack=false explicitly.
        click(settings, R.id.privacy_policy);
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        assertFalse(privacy.getBooleanExtra("canGoBack", true));
    }

    @Test
    public void userSettingsShowUserAndToggleBiometric() {
        SettingsActivity settings = openSettings();
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        // The shadow biometric manager has been told the device can authenticate before this
        // screen opens.
        click(settings, R.id.user_settings);
        UserSettingsActivity user = follow(settings, UserSettingsActivity.class);
        assertEquals("Anna Jensen", text(user, R.id.user_name));
        assertEquals("1001", text(user, R.id.employ_no));
        assertEquals("AJ", text(user, R.id.initilas));
        assertEquals("Salg", text(user, R.id.department));
        assertEquals("anna@nordlys.example", text(user, R.id.user_email));
        // The tap stores the face-id flag under a per-user key, pref_face_id_anna.
        click(user, R.id.face_id_rl);
        assertTrue(PreferenceStore.getInstance().prefs.getBoolean("pref_face_id_anna", false));
    }
}
