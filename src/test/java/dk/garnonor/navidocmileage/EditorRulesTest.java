package dk.garnonor.navidocmileage;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.expense.form.DimensionField;
import app.expense.form.ItemLists;
import app.network.AppHelper;
import app.ui2.AppConfig;
import app.ui2.AppUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Rules the editor's jobs rest on: the parsers of the directions, dimension and save replies, fed by the local server. */
public class EditorRulesTest extends AppTestBase {

    /** The event and values the parser of request `type` hands on, sent through the app's client. */
    Object[] ask(int type, JsonObject body, Object... args) {
        Object[][] got = new Object[1][];
        AppUtils.appContext = app;
        AppUtils.currentActivity = Robolectric.buildActivity(Activity.class).create().get();
        AppHelper.getClient((event, data) -> {
            got[0] = new Object[data.length + 1];
            got[0][0] = event;
            System.arraycopy(data, 0, got[0], 1, data.length);
        }).send(type, body, args);
        waitUntil("the reply to " + type, () -> got[0] != null);
        return got[0];
    }

    String distance(String to, String unit) {
        JsonObject q = new JsonObject();
        q.addProperty("origin", "55.0,10.0");
        q.addProperty("destination", to);
        q.addProperty("mode", "driving");
        q.addProperty("key", "k");
        Object[] r = ask(18, q, 18, true, unit);
        assertEquals("OnDirectSuccess", r[0]);
        return (String) r[2];
    }

    // The service writes "556 m", "11.1 km" and "1,112 km"; the editor gets km (or miles) in the user's format.
    @Test
    public void routeDistanceTexts() {
        assertEquals("0,56", distance("55.005,10.0", "Km"));
        assertEquals("1.112,00", distance("65.0,10.0", "Km"));
        assertEquals("6,90", distance("55.1,10.0", "Miles"));
    }

    // A dimension with no values is reported as "no dimensions"; an empty ledger search is still a list.
    @Test
    public void emptyDimensionAndLedgerLists() {
        DimensionField project = new DimensionField();
        project.headerCode = "2";
        JsonObject b = new JsonObject();
        b.addProperty("DimHeader", "2");
        b.addProperty("PHC", "1");
        b.addProperty("PDimId", 13);
        b.addProperty("searchText", "null");
        assertArrayEquals(new Object[]{"OnFailure", app.getString(R.string.no_dimensions), 107}, ask(13, b, 107, project, null));
        JsonObject search = new JsonObject();
        search.addProperty("searchText", "zzz");
        Object[] r = ask(13, search, 108, null);
        assertEquals("OnSuccess", r[0]);
        assertEquals(0, ((ItemLists) r[1]).items.size());
    }

    // A save the server refuses hands on its message as a failure.
    @Test
    public void refusedSaveHandsOnServersMessage() {
        AppConfig.pendingResultCode = 1;
        AppHelper.prepareRequest(null, 0);
        JsonObject line = new JsonObject();
        line.addProperty("id", 4242);
        JsonArray lines = new JsonArray();
        lines.add(line);
        AppHelper.requestParams.add("PostingLines", lines);
        assertArrayEquals(new Object[]{"OnFailure", "Linje 4242 findes ikke", 105}, ask(9, AppHelper.requestParams, 105));
    }
}
