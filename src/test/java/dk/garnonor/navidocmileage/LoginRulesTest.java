/*
 * Feeds hand-written login and save replies to LoginHandler and SendDataHandler and checks their
 * results and their side effects on AppConfig and stored preferences. Before each test, a fully
 * set-up Activity becomes both AppUtils.appContext and AppUtils.currentActivity. The login test
 * covers success, a second login with another company, a missing Guid and a null reply. The send
 * test covers a saved line, a refusal with a message, a refusal with a blank message and a reply
 * missing Msg.
 */
package dk.garnonor.navidocmileage;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import app.invoice.parser.LoginHandler;
import app.invoice.parser.SendDataHandler;
import app.ui2.AppConfig;
import app.ui2.AppUtils;
import app.ui2.PreferenceStore;
import expense.model.ExpenseLine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Rules of the login and send-data parsers, fed replies as the server writes them. */
public class LoginRulesTest extends AppTestBase {
    /**
     * A format string whose %d is the company id, so each call can vary the company while every
     * other field stays fixed.
     */
    static final String LOGIN = "{\"Status\":true,\"Msg\":\"\",\"Id\":0,\"ExpenseMilUser\":true,\"UserId\":1,\"ExpenseMilCompId\":%d,"
            + "\"Guid\":\"g-1\",\"UserLang\":\"da-Dk\",\"UserName\":\"Anna Jensen\",\"Userinit\":\"AJ\",\"DefCompId\":1,\"TimeCompId\":0,\"TimeUser\":false}";

    @Before
    public void screen() {
        // setup() drives the activity through create, start and resume, so the parsers get a
        // running activity as context.
        AppUtils.appContext = AppUtils.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void loginKeepsSessionAndFirstCompanyAndRefusesIncompleteReplies() throws Exception {
        // The third argument is the user key; the company id is stored under "pref_company_id_"
        // followed by it, as read at 565.
        assertEquals("LoginSuccessfull", parse(new LoginHandler(), String.format(LOGIN, 1), "anna")[0]);
        assertEquals(1, AppConfig.logOnUserId);
        assertEquals("g-1", AppConfig.guid);
        // A second login reporting company 9 leaves the stored company at 1: only the first
        // company is kept.
        parse(new LoginHandler(), String.format(LOGIN, 9), "anna");
        assertEquals(1, PreferenceStore.getInstance().prefs.getInt("pref_company_id_anna", -1));
        // Removing just the Guid entry turns a valid login into an OnFailure with the
        // parsing-error message.
        Object[] r = parse(new LoginHandler(), String.format(LOGIN, 1).replace("\"Guid\":\"g-1\",", ""), "anna");
        assertEquals("OnFailure", r[0]);
        assertTrue(((String) r[1]).startsWith("data parsing error"));
        assertEquals("OnFailure", parse(new LoginHandler(), null, "anna")[0]);
    }

    // A line saved hands on the line with the server's id; a refusal hands on the server's message, or a general one.
    @Test
    public void sendDataHandsOnLineOrRefusal() throws Exception {
        ExpenseLine line = new ExpenseLine();
        // The request code 105 is passed through, and the line object given in comes back as the
        // fourth element.
        Object[] r = parse(new SendDataHandler(), "{\"Status\":true,\"Msg\":\"Gemt\",\"Id\":7}", 105, line);
        assertArrayEquals(new Object[]{"On Data Sent", 105, "Gemt", line}, r);
        // assertSame shows the handler returns the caller's own line, and 579 shows the reply's Id
        // 7 written into it.
        assertSame(line, r[3]);
        assertEquals(7, line.expenseId);
        assertArrayEquals(new Object[]{"OnFailure", "Linje 4242 findes ikke", 105},
                parse(new SendDataHandler(), "{\"Status\":false,\"Msg\":\"Linje 4242 findes ikke\",\"Id\":0}", 105));
        // A message of only a space counts as empty and is replaced by data_sent_error; the
        // request code 102 still comes back.
        assertArrayEquals(new Object[]{"OnFailure", app.getString(R.string.data_sent_error), 102},
                parse(new SendDataHandler(), "{\"Status\":false,\"Msg\":\" \",\"Id\":0}", 102));
        // Status true without Msg is not a success but a parsing failure.
        r = parse(new SendDataHandler(), "{\"Status\":true,\"Id\":3}", 111);
        assertEquals("OnFailure", r[0]);
        assertTrue(((String) r[1]).startsWith("data parsing error"));
    }
}
