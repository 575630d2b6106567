/*
 * Checks the parsers of the session-setup and expense-lines replies against the replies the local
 * test server actually returns. Each test first parses the reply whole, then removes one required
 * field and parses it again, expecting failure. serverReply posts a fixed user and language body
 * and returns the parsed JSON. parse hands back the result as an array: the callback name first,
 * then its arguments.
 */
package dk.garnonor.navidocmileage;

import org.json.JSONObject;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.invoice.parser.ExpenseLinesHandler;
import app.invoice.parser.SetupHandler;
import app.ui2.AppConfig;
import expense.model.ExpenseLine;
import expense.model.ExpenseReportSummary;
import expense.model.SessionData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The parsers of the list's two replies (session, lines), fed the replies as the local server sends them; what the list,
 * the editor and the settings show of them is checked by their tests.
 */
public class ListRepliesTest extends AppTestBase {

    /**
     * The URL is the server_url resource followed directly by "api/" and the endpoint, so the
     * resource has to end with a slash for the path to join.
     */
    JSONObject serverReply(String endpoint) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.server_url) + "api/" + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // Try-with-resources closes the output stream, which ends the request body before
        // getInputStream sends the request and reads the reply.
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"UserId\": 1, \"Lang\": \"da-Dk\"}".getBytes(StandardCharsets.UTF_8));
        }
        // Decoding as UTF-8 keeps Danish letters intact, so the "Løn" comparison below matches
        // byte for byte.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void sessionReplyGivesUsersDefaultsAndSettings() throws Exception {
        JSONObject reply = serverReply("GetExpenseModel");
        // The "tag" string rides through the parser unchanged and comes back as the third element
        // on failure.
        Object[] got = parse(new SetupHandler(), reply.toString(), "tag");
        assertEquals("OnSuccess", got[0]);
        SessionData session = (SessionData) got[1];
        assertEquals(2, session.substituteUsers.size());
        assertEquals("Løn", session.paymentMethods.get(0).value);
        assertEquals("Afdeling", session.settings.defDimHeader);
        assertTrue(session.settings.showDefDimField && !session.settings.showDefDimField2);
        // Besides filling SessionData, the parser writes the currency into the static AppConfig.
        assertEquals("DKK", AppConfig.currency);

        // Without "Dept" the whole reply is refused. The message starts with "data parsing error:
        // " and the tag is still returned.
        reply.remove("Dept");
        got = parse(new SetupHandler(), reply.toString(), "tag");
        assertEquals("OnFailure", got[0]);
        assertTrue(((String) got[1]).startsWith("data parsing error: "));
        assertEquals("tag", got[2]);
    }

    @Test
    public void linesReplyGivesLinesWithNotes() throws Exception {
        JSONObject reply = serverReply("GetExpenseListModel");
        Object[] got = parse(new ExpenseLinesHandler(), reply.toString(), "tag");
        assertEquals("OnSuccess", got[0]);
        ExpenseLine rejected = ((ExpenseReportSummary) got[1]).expLines.get(2);
        assertEquals(1003, rejected.expenseId);
        // The parser joins the note's author, date and text with the platform line separator, so
        // the expected text is built with System.lineSeparator rather than a literal newline.
        assertEquals("Carl Olsen" + System.lineSeparator() + "25-02-2025" + System.lineSeparator() + "Angiv venligst projektet.",
                rejected.attachmentNotes);
        // qty comes out as text in Danish number format: 220 becomes "220,00".
        assertEquals("220,00", rejected.qty);
        assertTrue(rejected.returnTrip);

        // Removing KMUnit from a single line, the fourth, makes the whole reply fail, not just
        // that line.
        reply.getJSONArray("ExpLines").getJSONObject(3).remove("KMUnit");
        got = parse(new ExpenseLinesHandler(), reply.toString(), "tag");
        assertEquals("OnFailure", got[0]);
        assertTrue(((String) got[1]).startsWith("data parsing error: "));
    }
}
