package dk.garnonor.navidocmileage;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.network.AppHelper;
import app.ui2.AppConfig;
import app.ui2.AppUtils;
import app.ui2.PreferenceStore;
import server.LocalServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against a fresh local server (stubs/server), started at the address that the app's
 * setting names, for every test, with the app's static state as a new process has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String[] STATEFUL = {"app.ui2.AppConfig", "app.ui2.AppUtils", "app.ui2.PreferenceStore", "app.ui2.LoadingDialog",
            "app.ui2.LocationHistory", "app.ui2.LocationNotifier", "app.network.AppHelper", "app.location.LocationRepository",
            "app.location.LocationTracker", "app.location.RouteText", "app.ui.listeners.Navigator", "app.ui.listeners2.AlertDialogs",
            "app.ui.listeners2.BottomSheetDialogs", "app.ui.listeners2.ConfirmDialog",
            "app.mileage.core.utils.permissions.PermissionHelper", "dk.garnonor.navidocmileage.NavidocMileage",
            "dk.garnonor.navidocmileage.activities.MapActivity"};
    static final Map<Field, Object> initial = new HashMap<>();

    public Application app;
    public LocalServer server;

    @Before
    public void freshProcess() throws Exception {
        if (initial.isEmpty()) {
            for (String name : STATEFUL) {
                for (Field f : Class.forName(name).getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                        f.setAccessible(true);
                        initial.put(f, f.get(null));
                    }
                }
            }
        }
        for (Map.Entry<Field, Object> e : initial.entrySet()) {
            e.getKey().set(null, e.getValue());
        }
        app = RuntimeEnvironment.getApplication();
        NavidocMileage.appContext = app;
        if (LocalServer.instance != null) {
            LocalServer.instance.stop();
        }
        server = LocalServer.start(Uri.parse(app.getString(R.string.server_url)).getPort());
    }

    /** Stores what a past login leaves on the device. */
    public void signedIn(String user, String password) {
        PreferenceStore prefs = PreferenceStore.getInstance();
        prefs.editor.putBoolean("pref_priv", true).apply();
        prefs.putStringForUser("pref_user_id", user);
        prefs.putStringForUser("pref_user_pass", password);
    }

    /** What the app's parser hands on for request `type`, sent as the app sends it for the logged-in user `userId`. */
    public Object reply(int userId, int type) {
        AppConfig.pendingResultCode = AppConfig.pendingRequestCode = userId;
        AppUtils.appContext = app;
        Object[] got = new Object[1];
        AppHelper.prepareRequest(null, 0);
        AppHelper.getClient((action, data) -> got[0] = data[0]).send(type, AppHelper.requestParams, (Object) null);
        waitUntil("reply to request " + type, () -> got[0] != null);
        return got[0];
    }

    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Launches the activity that `from` started last. */
    public <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started by " + from, next != null);
        assertTrue("started " + next.getComponent(), next.getComponent().getClassName().equals(cls.getName()));
        return launch(cls, next);
    }

    /** Runs the main looper until the condition holds, letting replies of the local server arrive. */
    public void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    public void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        assertTrue("no view " + id, v != null);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public String toast() {
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }
}
