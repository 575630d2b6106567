package dk.garnonor.navidocmileage;

import org.json.JSONObject;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.invoice.parser.ExpenseLinesHandler;
import app.invoice.parser.ResponseHandler;
import app.invoice.parser.SetupHandler;
import app.ui2.AppConfig;
import expense.model.ExpenseLine;
import expense.model.ExpenseReportSummary;
import expense.model.SessionData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The parsers of the list's two replies (session, lines), fed the replies as the local server sends them. */
public class ListRepliesTest extends AppTestBase {

    JSONObject serverReply(String endpoint) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.server_url) + "api/" + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"UserId\": 1, \"Lang\": \"da-Dk\"}".getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The event and the values the parser hands on. */
    Object[] parse(ResponseHandler handler, JSONObject reply) {
        Object[] got = new Object[2];
        handler.setArgs("tag");
        handler.setListener((event, values) -> {
            got[0] = event;
            got[1] = values;
        });
        handler.parseResponse(reply);
        return got;
    }

    @Test
    public void sessionReplyGivesUsersDefaultsAndSettings() throws Exception {
        JSONObject reply = serverReply("GetExpenseModel");
        Object[] got = parse(new SetupHandler(), reply);
        assertEquals("OnSuccess", got[0]);
        SessionData session = (SessionData) ((Object[]) got[1])[0];
        assertEquals(2, session.substituteUsers.size());
        assertEquals("Anna Jensen", session.substituteUsers.get(0).text);
        assertEquals(2, session.substituteUsers.get(1).id);
        assertEquals("Løn", session.paymentMethods.get(0).value);
        assertEquals("Afdeling", session.settings.defDimHeader);
        assertEquals("Salg", session.settings.defDimStr);
        assertTrue(session.settings.showDefDimField && !session.settings.showDefDimField2);
        assertEquals("DKK", AppConfig.currency);
        assertEquals("Nørregade 5, 8000 Aarhus C", AppConfig.apiKey);
        assertEquals("AB 12 345", AppConfig.userName);

        reply.remove("Dept");
        got = parse(new SetupHandler(), reply);
        assertEquals("OnFailure", got[0]);
        assertTrue(((String) ((Object[]) got[1])[0]).startsWith("data parsing error: "));
        assertEquals("tag", ((Object[]) got[1])[1]);
    }

    @Test
    public void linesReplyGivesLinesWithNotes() throws Exception {
        JSONObject reply = serverReply("GetExpenseListModel");
        Object[] got = parse(new ExpenseLinesHandler(), reply);
        assertEquals("OnSuccess", got[0]);
        ExpenseReportSummary summary = (ExpenseReportSummary) ((Object[]) got[1])[0];
        assertEquals(4, summary.totalLines);
        ExpenseLine rejected = summary.expLines.get(2);
        assertEquals(1003, rejected.expenseId);
        assertEquals("Carl Olsen" + System.lineSeparator() + "25-02-2025" + System.lineSeparator() + "Angiv venligst projektet.",
                rejected.attachmentNotes);
        assertEquals("220,00", rejected.qty);
        assertEquals("Vardevej 1, 7400 Herning", rejected.endAddress);
        assertTrue(rejected.returnTrip);

        reply.getJSONArray("ExpLines").getJSONObject(3).remove("KMUnit");
        got = parse(new ExpenseLinesHandler(), reply);
        assertEquals("OnFailure", got[0]);
        assertTrue(((String) ((Object[]) got[1])[0]).startsWith("data parsing error: "));
    }
}
