package dk.garnonor.navidocmileage;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import app.invoice.parser.LoginHandler;
import app.invoice.parser.ResponseHandler;
import app.invoice.parser.SendDataHandler;
import app.ui2.AppConfig;
import app.ui2.AppUtils;
import app.ui2.PreferenceStore;
import expense.model.ExpenseLine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Rules of the login and send-data parsers, fed replies as the server writes them. */
public class LoginRulesTest extends AppTestBase {
    static final String LOGIN = "{\"Status\":true,\"Msg\":\"\",\"Id\":0,\"ExpenseMilUser\":true,\"UserId\":1,\"ExpenseMilCompId\":%d,"
            + "\"Guid\":\"g-1\",\"UserLang\":\"da-Dk\",\"UserName\":\"Anna Jensen\",\"Userinit\":\"AJ\",\"DefCompId\":1,\"TimeCompId\":0,\"TimeUser\":false}";
    String event;
    Object[] data;

    @Before
    public void screen() {
        AppUtils.appContext = AppUtils.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    void parse(ResponseHandler handler, String reply, Object... args) throws Exception {
        handler.setArgs(args);
        handler.setListener((e, d) -> {
            event = e;
            data = d;
        });
        handler.parseResponse(reply == null ? null : new JSONObject(reply));
    }

    @Test
    public void loginKeepsSessionAndFirstCompanyAndRefusesIncompleteReplies() throws Exception {
        parse(new LoginHandler(), String.format(LOGIN, 1), "anna");
        assertEquals("LoginSuccessfull", event);
        assertEquals(1, AppConfig.pendingRequestCode);
        assertEquals("g-1", AppConfig.serverUrl);
        parse(new LoginHandler(), String.format(LOGIN, 9), "anna");
        assertEquals(1, PreferenceStore.getInstance().prefs.getInt("pref_company_id_anna", -1));
        parse(new LoginHandler(), String.format(LOGIN, 1).replace("\"Guid\":\"g-1\",", ""), "anna");
        assertEquals("OnFailure", event);
        assertTrue(((String) data[0]).startsWith("data parsing error"));
        parse(new LoginHandler(), null, "anna");
        assertEquals("OnFailure", event);
    }

    @Test
    public void sendDataHandsOnLineOrRefusal() throws Exception {
        ExpenseLine line = new ExpenseLine();
        parse(new SendDataHandler(), "{\"Status\":true,\"Msg\":\"Gemt\",\"Id\":7}", 105, line);
        assertEquals("On Data Sent", event);
        assertEquals(105, data[0]);
        assertEquals("Gemt", data[1]);
        assertSame(line, data[2]);
        assertEquals(7, line.expenseId);
        parse(new SendDataHandler(), "{\"Status\":false,\"Msg\":\" \",\"Id\":0}", 102);
        assertEquals("OnFailure", event);
        assertEquals(app.getString(R.string.data_sent_error), data[0]);
        parse(new SendDataHandler(), "{\"Status\":true,\"Id\":3}", 111);
        assertEquals("OnFailure", event);
        assertTrue(((String) data[0]).startsWith("data parsing error"));
    }
}
