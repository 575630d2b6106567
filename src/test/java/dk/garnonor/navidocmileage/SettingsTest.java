package dk.garnonor.navidocmileage;

import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import app.ui.listeners2.BottomSheetDialogs;
import app.ui2.PreferenceStore;
import dk.garnonor.navidocmileage.activities.PrivacyActivity;
import dk.garnonor.navidocmileage.activities.SettingsActivity;
import dk.garnonor.navidocmileage.activities.UserSettingsActivity;
import expense.model.SessionData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 20 and 21: the settings screen, opened as the list opens it with the session from the server, and the user settings. */
public class SettingsTest extends AppTestBase {

    SettingsActivity openSettings() {
        signedIn("anna", "secret1");
        SessionData session = (SessionData) reply(1, 6);
        return launch(SettingsActivity.class, new Intent(app, SettingsActivity.class).putExtra("Model", session));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    JsonObject anna() {
        return server.stores.get("api").getAsJsonArray("users").get(0).getAsJsonObject();
    }

    @Test
    public void settingsShowCompanyAndStoreChoices() {
        SettingsActivity settings = openSettings();
        View root = settings.getWindow().getDecorView();
        assertEquals("Nordlys Transport ApS", text(root, R.id.default_company));
        assertEquals("Nørregade 5, 8000 Aarhus C", text(root, R.id.default_address));
        assertEquals("Mileage 4.0.0.0.0.0.9", text(root, R.id.app_version));
        assertEquals("Salg", text(root, R.id.dimen_strng_one));
        assertEquals("AB 12 345", text(root, R.id.car_reg));

        click(settings, R.id.lang_settings);
        BottomSheetDialogs.getInstance().bottomSheet.findViewById(R.id.english).performClick();
        idle(100);
        assertEquals("English", PreferenceStore.getInstance().prefs.getString("pref_lang_anna", ""));
        assertEquals("English", text(root, R.id.crnt_language));
        click(settings, R.id.unit_rl);
        BottomSheetDialogs.getInstance().bottomSheet.findViewById(R.id.english).performClick();
        idle(100);
        assertEquals("Miles", PreferenceStore.getInstance().getDistanceUnit());
        assertEquals("Miles", text(root, R.id.unit_value));

        ((TextView) settings.findViewById(R.id.car_reg)).setText("EF 11 222");
        waitUntil("car registration stored", () -> anna().get("CarRegNo").getAsString().equals("EF 11 222"));

        click(settings, R.id.alerts_rl);
        waitUntil("token registered", () -> anna().getAsJsonArray("Tokens").size() == 1);
        assertTrue(PreferenceStore.getInstance().getAlertsEnabled());
        click(settings, R.id.alerts_rl);
        waitUntil("token removed", () -> anna().getAsJsonArray("Tokens").size() == 0);

        click(settings, R.id.privacy_policy);
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        assertFalse(privacy.getBooleanExtra("canGoBack", true));
    }

    @Test
    public void logoutClearsCredentialsAndShowsLogin() {
        SettingsActivity settings = openSettings();
        click(settings, R.id.logout_rl);
        waitUntil("login screen", () -> shadowOf(settings).peekNextStartedActivity() != null);
        MainLoginActivity login = follow(settings, MainLoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.input_fields).getVisibility());
        assertEquals("", PreferenceStore.getInstance().prefs.getString("pref_user_id", "?"));
        assertEquals("", PreferenceStore.getInstance().prefs.getString("pref_user_pass", "?"));
    }

    @Test
    public void userSettingsShowUserAndToggleBiometric() {
        SettingsActivity settings = openSettings();
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        click(settings, R.id.user_settings);
        UserSettingsActivity user = follow(settings, UserSettingsActivity.class);
        View root = user.getWindow().getDecorView();
        assertEquals("Anna Jensen", text(root, R.id.user_name));
        assertEquals("1001", text(root, R.id.employ_no));
        assertEquals("AJ", text(root, R.id.initilas));
        assertEquals("Salg", text(root, R.id.department));
        click(user, R.id.face_id_rl);
        assertTrue(PreferenceStore.getInstance().prefs.getBoolean("pref_face_id_anna", false));
    }
}
