package dk.garnonor.navidocmileage;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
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

import app.invoice.parser.ResponseHandler;
import app.network.AppHelper;
import app.ui.listeners2.AlertDialogs;
import app.ui.listeners2.BottomSheetDialogs;
import app.ui2.AppConfig;
import app.ui2.AppUtils;
import app.ui2.PreferenceStore;
import dk.garnonor.navidocmileage.activities.MileagesListActivity;
import expense.model.ExpenseLine;
import expense.model.ExpenseReportSummary;
import server.LocalServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against a fresh local server (stubs/server), started at the address that the app's
 * setting names, for every test, with the app's static state as a new process has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Every class here has its static, non-final fields snapshotted once and restored before each
     * test. A class that gains such state must be added to this list, or the state leaks from one
     * test into the next.
     */
    static final String[] STATEFUL = {"app.ui2.AppConfig", "app.ui2.AppUtils", "app.ui2.PreferenceStore", "app.ui2.LoadingDialog",
            "app.ui2.SubstituteUserCache", "app.ui2.LocationNotifier", "app.network.AppHelper", "app.location.LocationRepository",
            "app.location.LocationTracker", "app.location.RouteText", "app.ui.listeners.Navigator", "app.ui.listeners2.AlertDialogs",
            "app.ui.listeners2.BottomSheetDialogs", "app.ui.listeners2.ConfirmDialog",
            "app.mileage.core.utils.permissions.PermissionHelper", "dk.garnonor.navidocmileage.NavidocMileage",
            "dk.garnonor.navidocmileage.activities.MapActivity"};
    /**
     * The values are captured by reference, not copied. A list or map held in a static field is
     * therefore not undone if a test mutates it in place; only reassignments are.
     */
    static final Map<Field, Object> initial = new HashMap<>();

    public Application app;
    public LocalServer server;

    @Before
    public void freshProcess() throws Exception {
        // Filled only by the first test in the JVM. Class.forName runs each class's static
        // initializers just before the snapshot is taken.
        if (initial.isEmpty()) {
            for (String name : STATEFUL) {
                for (Field f : Class.forName(name).getDeclaredFields()) {
                    // Final fields are skipped because they cannot be set back.
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                        // The fields may be private.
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
        // This is set after the restore, which would otherwise reset it to the snapshotted value.
        NavidocMileage.appContext = app;
        // Stops the previous test's server so that its port is free again.
        if (LocalServer.instance != null) {
            LocalServer.instance.stop();
        }
        // The port comes from the app's own server_url, so the app's requests reach this server
        // without any change to the app.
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
        // The request is built from both ids, so both must name the same user.
        AppConfig.selectedUserId = AppConfig.logOnUserId = userId;
        // Fills AppHelper.requestParams, which is then sent as the request body.
        AppHelper.prepareRequest(null, 0);
        // Index 1 is the first value after the event name.
        return ask(type, AppHelper.requestParams, (Object) null)[1];
    }

    /** The event, then the values, that the parser of request `type` hands on, sent through the app's client. */
    public Object[] ask(int type, JsonObject body, Object... args) {
        // A one-element array, so that the lambda can assign the result while the local itself
        // stays effectively final.
        Object[][] got = new Object[1][];
        AppUtils.appContext = app;
        AppHelper.getClient((event, data) -> got[0] = handed(event, data)).send(type, body, args);
        // The reply arrives through the main looper, which only waitUntil advances.
        waitUntil("the reply to request " + type, () -> got[0] != null);
        return got[0];
    }

    /** The event, then the values, that `handler` hands on for the server's `reply`. */
    public static Object[] parse(ResponseHandler handler, String reply, Object... args) throws Exception {
        Object[][] got = new Object[1][];
        handler.setArgs(args);
        handler.setListener((event, data) -> got[0] = handed(event, data));
        // A null reply is passed to the parser as null, not as an empty object.
        handler.parseResponse(reply == null ? null : new JSONObject(reply));
        return got[0];
    }

    static Object[] handed(String event, Object[] data) {
        // For example, event "OnSuccess" with data {x, y} becomes {"OnSuccess", x, y}.
        Object[] all = new Object[data.length + 1];
        all[0] = event;
        System.arraycopy(data, 0, all, 1, data.length);
        return all;
    }

    /** Line `expenseId` as the list gets it from the server for user `userId` (null when it is not listed). */
    public ExpenseLine listed(int userId, int expenseId) {
        // Request 4 is expected to answer with an ExpenseReportSummary; any other result fails
        // with a ClassCastException.
        for (ExpenseLine line : ((ExpenseReportSummary) reply(userId, 4)).expLines) {
            if (line.expenseId == expenseId) return line;
        }
        return null;
    }

    /** A copy of what the server stores for line `expId` (null when there is none). */
    public JsonObject line(int expId) {
        return stored("api", "lines", "ExpID", expId);
    }

    /** A copy of what the server stores for user `id` in data set `store` ("api" live, "api-Test"). */
    public JsonObject user(String store, int id) {
        return stored(store, "users", "Id", id);
    }

    JsonObject stored(String store, String list, String key, int id) {
        // Reads under the server's monitor. The deepCopy keeps later changes on either side from
        // reaching the other.
        synchronized (server) {
            for (JsonElement e : server.stores.get(store).getAsJsonArray(list)) {
                // An entry without the key field would throw here instead of being skipped.
                if (e.getAsJsonObject().get(key).getAsInt() == id) return e.getAsJsonObject().deepCopy();
            }
            return null;
        }
    }

    public Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** The mileage list as the launcher opens it after anna's stored login, once its lines are shown. */
    public MileagesListActivity openList() {
        signedIn("anna", "secret1");
        // The stored login lets the launcher activity go straight on to the list.
        MileagesListActivity list = awaitStarted(launch(MainLoginActivity.class, launcher()), MileagesListActivity.class);
        // The lines come from the server asynchronously, so an empty adapter may only mean they
        // have not arrived yet.
        waitUntil("the lines", () -> list.adapter != null && list.adapter.getItemCount() > 0);
        return list;
    }

    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Launches the activity that `from` started last. */
    public <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started by " + from, next != null);
        assertTrue("started " + next.getComponent(), next.getComponent().getClassName().equals(cls.getName()));
        return launch(cls, next);
    }

    /** Waits until `from` has started an activity, then launches it as follow does. */
    public <T extends Activity> T awaitStarted(Activity from, Class<T> cls) {
        // peek leaves the intent in place so that follow can consume it with
        // getNextStartedActivity.
        waitUntil(cls.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return follow(from, cls);
    }

    /** Runs the main looper until the condition holds, letting replies of the local server arrive. */
    public void waitUntil(String what, BooleanSupplier condition) {
        // The ten-second limit is measured in real time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Advances the looper clock 50 ms per pass so that delayed posts run, then sleeps so
            // the server threads can answer.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Runs whatever the condition's change has just posted.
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
        // Reads the latest toast twice; it is null when no toast has been shown since the last
        // reset.
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The message of the app's alert dialog. */
    public static String alertText() {
        return text(AlertDialogs.getInstance().dialog.getWindow().getDecorView(), R.id.alert_text_msg);
    }

    /** Row `position` of `rows`, laid out as on a screen. */
    public static View row(RecyclerView rows, int position) {
        // As measure specs, these raw ints have mode bits of zero (UNSPECIFIED). The layout then
        // gives the list a 1000 × 3000 box, so rows are bound and the lookup below does not return
        // null.
        rows.measure(1000, 3000);
        rows.layout(0, 0, 1000, 3000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    public static RecyclerView sheet() {
        // The list of whichever sheet the singleton holds now, which may have replaced an earlier
        // one.
        return BottomSheetDialogs.getInstance().bottomSheet.findViewById(R.id.bottom_sheet_recyclerview);
    }

    /** Taps row `position` of the open bottom sheet. */
    public void pick(int position) {
        row(sheet(), position).performClick();
        // Lets the work posted by the tap run before the test continues.
        idle(10);
    }
}
