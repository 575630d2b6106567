package dk.garnonor.navidocmileage;

import android.app.Activity;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import app.expense.form.DimensionField;
import app.expense.form.HeaderFlag;
import app.expense.form.ItemLists;
import app.invoice.parser.DimensionResponseHandler;
import app.ui2.AppConfig;
import app.ui2.AppUtils;
import app.ui2.PreferenceStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Rules the editor's jobs rest on: the parsers of the directions and dimension replies, fed by the local server. */
public class EditorRulesTest extends AppTestBase {

    @Before
    public void screen() {
        // Gives the app a created activity to work with, since these tests launch no screen.
        AppUtils.currentActivity = Robolectric.buildActivity(Activity.class).create().get();
    }

    String distance(String to, String unit) {
        JsonObject q = new JsonObject();
        q.addProperty("origin", "55.0,10.0");
        q.addProperty("destination", to);
        q.addProperty("mode", "driving");
        q.addProperty("key", "k");
        // 18, true and the unit are handed to the handler as arguments; r[2] is its second value.
        Object[] r = ask(18, q, 18, true, unit);
        assertEquals("OnDirectSuccess", r[0]);
        return (String) r[2];
    }

    // The service writes "556 m", "11.1 km" and "1,112 km"; the editor gets km (or miles) in the user's format.
    @Test
    public void routeDistanceTexts() {
        // 556 m becomes 0,56 km.
        assertEquals("0,56", distance("55.005,10.0", "Km"));
        // 1,112 km becomes 1.112,00 with Danish grouping and decimals.
        assertEquals("1.112,00", distance("65.0,10.0", "Km"));
        // 11.1 km ÷ 1,609 ≈ 6,90 miles.
        assertEquals("6,90", distance("55.1,10.0", "Miles"));
        PreferenceStore.getInstance().editor.putString("pref_lang_" + AppConfig.userKey, "English").apply();
        // With English as the user's language, the same distance uses a decimal point instead.
        assertEquals("690.96", distance("65.0,10.0", "Miles"));
    }

    // A dimension with no values is reported as "no dimensions"; an empty ledger search is still a list;
    // a reply's enable/disable flags are handed on; an unknown search fails.
    @Test
    public void emptyDimensionAndLedgerLists() throws Exception {
        DimensionField project = new DimensionField();
        project.headerCode = "2";
        JsonObject b = new JsonObject();
        b.addProperty("DimHeader", "2");
        b.addProperty("PHC", "1");
        b.addProperty("PDimId", 13);
        // The text "null" is sent, not a JSON null.
        b.addProperty("searchText", "null");
        // The request code 107 comes back as the failure's last value.
        assertArrayEquals(new Object[]{"OnFailure", app.getString(R.string.no_dimensions), 107}, ask(13, b, 107, project, null));
        JsonObject search = new JsonObject();
        search.addProperty("searchText", "zzz");
        Object[] r = ask(13, search, 108, null);
        assertEquals("OnSuccess", r[0]);
        assertEquals(0, ((ItemLists) r[1]).items.size());
        // a ledger reply that disables a dimension header hands on its flag
        r = parse(new DimensionResponseHandler(), "{\"DimList\":[],\"EnableDisableList\":[{\"Headercode\":\"2\",\"SetDisable\":true}]}", 110);
        HeaderFlag flag = ((ItemLists) r[1]).headerFlags.get(0);
        assertTrue(flag.headerCode.equals("2") && flag.disabled);
        // a sub-action that names no request sends nothing and is reported as failed
        assertArrayEquals(new Object[]{"OnFailure", app.getString(R.string.error_occured)}, ask(13, search, 111));
    }
}
