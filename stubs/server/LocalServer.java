/*
 * Local stand-in for the company's expense server and the directions web service; the real ones
 * cannot be had here. It does their work for real on the data of stubs/server/seed.json, kept in
 * memory (changes live as long as the server instance), and answers in the JSON shapes the app's
 * parsers read (app/invoice/parser/*, expense.model.RateSummary), keys spelled as they spell them.
 *
 * Start: LocalServer.start(8089) (tests) or main (java server.LocalServer [port]); it binds to
 * the loopback address (127.0.0.1) only. Served:
 *   POST /api/<Name> (live, pref_server "") and /api-Test/<Name> (test, pref_server "-Test"), one
 *        data set each, for every endpoint of k.a.a.api.ApiService;
 *   GET  /maps/api/directions/json?origin=lat,lng&destination=lat,lng&mode=&key=
 *
 * Request keys (the common envelope and login fields are chosen here; app.network.AppHelper
 * writes the same):
 *   envelope (AppHelper.prepareRequest): UserId (int, logged-in or chosen substitute user),
 *            CompanyId (int), Guid (String, from login), Lang (String, "da..."/"Dansk" or
 *            "en..."/"English"; decimals and dates of the reply follow it), InvId (int, when > 0)
 *   IsNaviDocUserByType   {"Uname", "Pwd", "Type": 1}
 *   SaveUpdateUserPrivacy {"UserId", "Privacy": bool}
 *   SaveUpdateLogInUser   {"UserId", "Token", "Remove": bool}
 *   ForgetPassword        {"Uname"}
 *   GetExpenseDocModel    envelope + InvLineId (line id; InvId 0 and InvLineId 0 = a new line)
 *   SaveExpenseLines      envelope + PostingLines [AppUtils.buildLineRequest objects] + ISTransational
 *   GetMileageRate        envelope + InvLineId, currency, Costtype, Qty, LineDate
 *   the others as the app's code writes them (searchText, SrchFromDate, SrchEndDate, InvLineId,
 *   PostingLines, DimHeader, PHC, PDimId, LedgerAcc, HD0Id, Hd4Id, SelDimId).
 * Replies: decimals are Strings in the user's language (Danish "1.234,50", English "1,234.50"),
 * dates dd-MM-yyyy (Danish) / MM/dd/yyyy (English).
 * Line states: PartialStatus 0 draft, 12 rejected, 1 submitted, 2 approved; a draft or rejected
 * line is ready to submit when it has a date, a purpose, a known cost type, a total (unless the
 * type allows zero), a car registration when the type needs one and every mandatory dimension.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One HTTP server over two in-memory JSON trees. handle routes each request by path, call picks
 * the endpoint by name, and the endpoint methods read and write the tree through the small helpers
 * at the end (s, i, dbl, bool, array, find, put). Those helpers turn any missing or mistyped value
 * into "", 0, false or an empty array instead of failing.
 */
public class LocalServer {

    /**
     * Port main listens on when started without an argument.
     */
    public static final int DEFAULT_PORT = 8089;
    /**
     * The one running server. start hands back this instance whenever it is set, even for another
     * port, so start(9000) after start(8089) still returns the server on 8089 with its existing
     * data; stop clears it.
     */
    public static LocalServer instance;

    /**
     * Created and started in start; it stays null on an instance made any other way.
     */
    public HttpServer http;
    // "api" (live) and "api-Test" (test) each keep their own copy of the seed
    public final Map<String, JsonObject> stores = new HashMap<>();

    /**
     * Date patterns for Danish and English users. fmtDate writes an ISO date with one of them and
     * parseDate tries both; because one uses dashes and the other slashes, a date cannot parse
     * under the wrong language's pattern.
     */
    static final DateTimeFormatter DA = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static final DateTimeFormatter EN = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    /**
     * One "Code={Value}" pair of a dimension string: the code is any run without , = { or }, and
     * the value is anything up to the next }. For "AFD={100},PROJ={}" it finds AFD with 100 and
     * PROJ with an empty value; a value cannot itself contain }.
     */
    static final Pattern DIM = Pattern.compile("([^,={}]+)=\\{([^}]*)\\}");

    /**
     * Synchronized on the class so two callers cannot both build a server. Both stores are parsed
     * separately from the same seed text, so live and test data share no objects and edits to one
     * stay out of the other. The instance is published only after the socket is bound and serving;
     * a port already in use ends in IllegalStateException and leaves instance unset.
     */
    public static synchronized LocalServer start(int port) {
        if (instance != null) return instance;
        LocalServer s = new LocalServer();
        String seed = readSeed();
        s.stores.put("api", new Gson().fromJson(seed, JsonObject.class));
        s.stores.put("api-Test", new Gson().fromJson(seed, JsonObject.class));
        try {
            // A backlog of 0 lets HttpServer choose the system default queue length.
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("port " + port + " of the loopback address is not free", e);
        }
        // Every path goes to handle, which does its own routing and answers 404 for anything it
        // does not know.
        s.http.createContext("/", s::handle);
        // No executor is set, so HttpServer runs exchanges on its default dispatcher thread
        // started here.
        s.http.start();
        instance = s;
        return s;
    }

    // not synchronized on the instance: http.stop waits for a running handler, which may wait for it
    public void stop() {
        http.stop(0);
        // Same class lock as start. instance is cleared only if it still points at this server, so
        // a later start builds a new server and rereads the seed, dropping every change made while
        // this one ran.
        synchronized (LocalServer.class) {
            if (instance == this) instance = null;
        }
    }

    /**
     * Without an argument it listens on DEFAULT_PORT; a non-numeric argument throws
     * NumberFormatException before anything is bound.
     */
    public static void main(String[] args) throws InterruptedException {
        LocalServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Local expense/directions server on http://" + s.http.getAddress().getHostString() + ":" + s.http.getAddress().getPort() + "/");
        // Joining the current thread never returns, so main blocks here and the process keeps
        // serving until it is killed.
        Thread.currentThread().join();
    }

    /**
     * Looks on the classpath first, then at stubs/server/seed.json relative to the working
     * directory. A null stream is allowed in try-with-resources, which closes only non-null
     * resources. When neither source exists, the file read throws and becomes
     * IllegalStateException.
     */
    static String readSeed() {
        try (InputStream in = LocalServer.class.getResourceAsStream("/server/seed.json")) {
            if (in != null) return new String(readAll(in), StandardCharsets.UTF_8);
            return new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("seed data server/seed.json not found", e);
        }
    }

    /**
     * Copies the stream in 8 KB chunks until read reports no more bytes; it does not close the
     * stream.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /**
     * A path such as "/api-Test/GetExpenseModel" splits into "", "api-Test" and "GetExpenseModel",
     * and its second part must name a store. "/api" (two parts) and "/api/A/B" (four) fall through
     * to 404, as does an endpoint name that call does not know. Any RuntimeException, including
     * malformed JSON from Gson, becomes a 500 whose Msg is the exception text; an IOException
     * while reading the body is not caught here.
     */
    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        JsonObject reply = null;
        int code = 200;
        try {
            String[] parts = path.split("/");
            if (path.equals("/maps/api/directions/json")) {
                reply = directions(query(ex.getRequestURI().getQuery()));
            } else if (parts.length == 3 && stores.containsKey(parts[1])) {
                String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                // An empty or blank body counts as an empty object, so endpoints that need no
                // fields can be called without one.
                JsonObject body = text.trim().isEmpty() ? new JsonObject() : new Gson().fromJson(text, JsonObject.class);
                // Endpoints read and change the shared JSON trees, which are not thread-safe, so
                // calls are serialized on this server; directions touches no store and runs
                // outside the lock.
                synchronized (this) {
                    reply = call(stores.get(parts[1]), parts[2], body);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            reply = result(false, String.valueOf(e), 0);
        }
        if (reply == null) {
            code = 404;
            reply = result(false, "No such endpoint: " + path, 0);
        }
        // The exact byte length is sent first, so the response has a fixed Content-Length; closing
        // the body stream ends the exchange.
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * The first group needs no caller lookup: login and password reset find the user by name,
     * claim and document use InvId, and the dimension, ledger and rate lookups use their own keys.
     * Every other name must be in the second switch and have a known UserId, else the reply is a
     * failed result with the unknownUser text. A name in neither list returns null, which handle
     * turns into 404.
     */
    JsonObject call(JsonObject d, String name, JsonObject b) {
        if (name.equals("IsNaviDocUserByType")) return login(d, b);
        if (name.equals("ForgetPassword")) return forgetPassword(d, b);
        if (name.equals("CreateDocFrameModel")) return claim(d, b);
        if (name.equals("CreateDocImageModel") || name.equals("CreateExpInvImageModel")) return document(d, b);
        if (name.equals("GetNaviDimValues")) return dimValues(d, b);
        if (name.equals("GetNaviLedgerAcc")) return ledgerAccounts(d, b);
        // A SelDimId or LedgerAcc that matches nothing gives null here, and suggestions then
        // answers with an empty list.
        if (name.equals("GetNaviDimSuggestions")) return suggestions(d, find(d, "dimValues", "ID", s(b, "SelDimId")));
        if (name.equals("GetNaviLedgerDimSuggestions")) return suggestions(d, find(d, "ledgerAccounts", "Value", s(b, "LedgerAcc")));
        if (name.equals("GetMileageRate")) return mileageRate(d, b);
        // find compares text, so a UserId sent as "5" or 5 matches a stored 5, but 5.0 does not.
        JsonObject user = find(d, "users", "Id", s(b, "UserId"));
        boolean en = en(d, b, user);
        switch (name) {
            case "GetExpenseModel": case "GetExpenseListModel": case "SearchNaviExpDocuments": case "GetExpenseDocModel":
            case "SaveExpenseLines": case "DeleteExpenseLine": case "SubmitExpenseLines":
            case "SaveUpdateUserInfo": case "SaveUpdateUserPrivacy": case "SaveUpdateLogInUser":
                if (user == null) return result(false, text(d, en, "unknownUser"), 0);
                break;
            default:
                return null;
        }
        switch (name) {
            case "GetExpenseModel": return session(d, user);
            case "GetExpenseListModel": return lineList(d, b, user, en, false);
            case "SearchNaviExpDocuments": return lineList(d, b, user, en, true);
            case "GetExpenseDocModel": return form(d, b, user, en);
            case "SaveExpenseLines": return saveLines(d, b, user, en);
            case "DeleteExpenseLine": return deleteLine(d, b, en);
            case "SubmitExpenseLines": return submitLines(d, b, user, en);
            case "SaveUpdateUserInfo":
                // Only CarRegNo is taken from the posted lines. When several carry it the last one
                // wins, and every other field is ignored.
                for (JsonElement e : array(b, "PostingLines")) {
                    if (e.getAsJsonObject().has("CarRegNo")) user.addProperty("CarRegNo", s(e.getAsJsonObject(), "CarRegNo"));
                }
                return result(true, text(d, en, "done"), 0);
            case "SaveUpdateUserPrivacy":
                user.addProperty("Privacy", bool(b, "Privacy"));
                return result(true, text(d, en, "done"), 0);
            default: // SaveUpdateLogInUser
                // Every copy of the posted token is dropped first. It is then added back once
                // unless Remove is true or it is empty, so the list never holds it twice.
                JsonArray tokens = array(user, "Tokens");
                for (Iterator<JsonElement> it = tokens.iterator(); it.hasNext(); ) {
                    if (it.next().getAsString().equals(s(b, "Token"))) it.remove();
                }
                if (!bool(b, "Remove") && !s(b, "Token").isEmpty()) tokens.add(s(b, "Token"));
                // array returns a detached empty array when the user has no Tokens yet, so it must
                // be stored back here or the new token would be lost.
                user.add("Tokens", tokens);
                return result(true, text(d, en, "done"), 0);
        }
    }

    // ---- login and session -------------------------------------------------------------------

    static JsonObject userByName(JsonObject d, String name) {
        // The request name is trimmed and compared ignoring case, and the stored Uname is used as
        // it stands; the first match wins.
        for (JsonElement e : array(d, "users")) {
            if (s(e.getAsJsonObject(), "Uname").equalsIgnoreCase(name.trim())) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * The password must match exactly, case included. A failure still answers in a language: the
     * request's Lang, or, for an unknown name, the company's. Each success gets a new random Guid
     * that is not stored; the endpoints here identify the caller by UserId alone.
     */
    JsonObject login(JsonObject d, JsonObject b) {
        JsonObject user = userByName(d, s(b, "Uname"));
        if (user == null || !s(user, "Pwd").equals(s(b, "Pwd"))) {
            return put(result(false, text(d, en(d, b, user), "wrongLogin"), 0), "ExpenseMilUser", false);
        }
        // DefCompId and ExpenseMilCompId both take the seed company's Id; TimeCompId and TimeUser
        // are fixed at 0 and false.
        int company = i(d.getAsJsonObject("company"), "Id");
        return put(result(true, "", 0), "ExpenseMilUser", bool(user, "MileageUser"), "UserId", i(user, "Id"), "ExpenseMilCompId", company,
                "Guid", UUID.randomUUID().toString(), "UserLang", s(user, "UserLang"), "UserName", s(user, "Name"), "Userinit", s(user, "Init"),
                "DefCompId", company, "TimeCompId", 0, "TimeUser", false);
    }

    /**
     * Sends nothing. It only stamps ResetRequested on the user, to the second, and puts the user's
     * Email into the mailSent text through %s, with the user's Id as the result Id.
     */
    JsonObject forgetPassword(JsonObject d, JsonObject b) {
        JsonObject user = userByName(d, s(b, "Uname"));
        boolean en = en(d, b, user);
        if (user == null) return result(false, text(d, en, "unknownUser"), 0);
        user.addProperty("ResetRequested", LocalDateTime.now().withNano(0).toString());
        return result(true, String.format(text(d, en, "mailSent"), s(user, "Email")), i(user, "Id"));
    }

    JsonObject session(JsonObject d, JsonObject user) {
        JsonObject company = d.getAsJsonObject("company");
        JsonObject r = put(new JsonObject(), "DefCompId", i(company, "Id"), "LogOnUserId", i(user, "Id"), "LogOnUserName", s(user, "Name"),
                "ExpCompId", i(company, "Id"), "ExpCompName", s(company, "Name"), "Company_Currency", s(company, "Currency"),
                "DefStartAddress", startAddress(d, user));
        // Only the first two known dimensions of DefDimStr are used, the first under plain keys
        // and the second under keys ending in 2. With "AFD={100}" alone, the second set is empty
        // strings and ShowDefDimField2 is false. dimList has already dropped codes with no header,
        // so an unknown first code moves the next one up.
        List<JsonObject> defaults = dimList(d, s(user, "DefDimStr"));
        for (int k = 0; k < 2; k++) {
            String n = k == 0 ? "" : "2";
            JsonObject def = k < defaults.size() ? defaults.get(k) : null;
            JsonObject header = def == null ? null : find(d, "dims", "Headercode", s(def, "Headercode"));
            put(r, "DefDimHeader" + n, s(header, "Text"), "DefDimstr" + n, s(def, "DefDimText"), "ShowDefDimField" + n, def != null);
        }
        JsonArray subs = new JsonArray();
        // Substitutes holds user ids; an id with no user still yields an entry, with ID 0 and
        // empty texts.
        for (JsonElement id : array(user, "Substitutes")) {
            JsonObject sub = find(d, "users", "Id", id.getAsString());
            subs.add(put(new JsonObject(), "HCode", 0, "ID", i(sub, "Id"), "Text", s(sub, "Name"), "Value", s(sub, "Uname")));
        }
        return put(r, "Dept", s(user, "Dept"), "EmpNo", s(user, "EmpNo"), "Initials", s(user, "Init"), "Email", s(user, "Email"),
                "SubstituteUsers", subs, "PaymentMethods", d.get("paymentMethods"), "DefCarRegNo", s(user, "CarRegNo"));
    }

    // ---- lines ------------------------------------------------------------------------------

    JsonObject lineList(JsonObject d, JsonObject b, JsonObject user, boolean en, boolean search) {
        // Lists only the caller's own lines. For the search endpoint, the date range is read in
        // the user's language with the fallbacks of parseDate, and a missing or unreadable bound
        // is no bound. The text query applies to both endpoints.
        String q = searchText(b);
        LocalDate from = search ? parseDate(s(b, "SrchFromDate"), en) : null;
        LocalDate to = search ? parseDate(s(b, "SrchEndDate"), en) : null;
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : array(d, "lines")) {
            JsonObject l = e.getAsJsonObject();
            if (i(l, "UserId") != i(user, "Id")) continue;
            // Stored dates must be ISO; any other text throws here and the whole request ends as
            // 500.
            LocalDate date = LocalDate.parse(s(l, "date"));
            if ((from != null && date.isBefore(from)) || (to != null && date.isAfter(to))) continue;
            // Matching runs on the formatted reply, so a Danish user finds an amount by typing
            // "1.234,50" and a date in its dd-MM-yyyy form, not in the stored forms.
            if (q.isEmpty() || matchesValue(lineOut(d, l, en), q)) found.add(l);
        }
        // newest first
        found.sort((x, y) -> {
            // ISO date strings sort like the dates. Lines of the same day put the higher ExpID
            // first, so ExpID 9 comes before 7.
            int c = s(y, "date").compareTo(s(x, "date"));
            return c != 0 ? c : i(y, "ExpID") - i(x, "ExpID");
        });
        // Counts the caller's attachments that neither slot of any line points to; the ids are
        // compared as text through find.
        int unlinked = 0;
        for (JsonElement e : array(d, "attachments")) {
            JsonObject a = e.getAsJsonObject();
            if (i(a, "UserId") == i(user, "Id") && find(d, "lines", "AttachmendId", s(a, "Id")) == null
                    && find(d, "lines", "AttachmendId2", s(a, "Id")) == null) unlinked++;
        }
        JsonArray lines = new JsonArray();
        for (JsonObject l : found) lines.add(lineOut(d, l, en));
        return put(new JsonObject(), "ExpAttNotLinked_Count", unlinked, "ExpLines", lines);
    }

    // text search over the values only (keys such as "Costtype" must not match)
    static boolean matchesValue(JsonObject o, String q) {
        // Only primitive values count, so nested AttNotes are not searched. Booleans are searched
        // as "true" or "false", so the query "true" matches any line with a flag set.
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getValue().isJsonPrimitive() && e.getValue().getAsString().toLowerCase(Locale.ROOT).contains(q)) return true;
        }
        return false;
    }

    /**
     * Turns a stored line into the reply shape. Every listed key is present, defaulting to 0,
     * false or "", and decimals come out in the user's format, so 1234.5 becomes "1.234,50" for
     * Danish and "1,234.50" for English. A Costtype with no matching cost type gives an empty
     * CosttypeStr and AllowZero false.
     */
    JsonObject lineOut(JsonObject d, JsonObject l, boolean en) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"AttachmendId", "AttachmendId2", "ExpID", "InvId", "ExpPayMethodId", "ExpPayTypeId",
                "InvLineAllowanceId", "MarkInvoiceValue", "PartialStatus", "TravelId", "NAvidOCDoCNo"}) o.addProperty(k, i(l, k));
        for (String k : new String[]{"ISEuroCardLine", "ISTransational", "MarkInvoice", "EnableMilCalc", "IsRoundTrip"}) o.addProperty(k, bool(l, k));
        for (String k : new String[]{"Costtype", "LedgerAcc", "LineNots", "currency", "description", "StartTime", "EndTime",
                "StartAddress", "EndAddress", "CarRegNo", "KMUnit"}) o.addProperty(k, s(l, k));
        for (String k : new String[]{"ExchangeRate", "OwnKm", "Qty", "amount", "total"}) o.addProperty(k, fmt(dbl(l, k), en));
        JsonObject type = find(d, "costTypes", "code", s(l, "Costtype"));
        put(o, "CosttypeStr", s(type, "text"), "AllowZero", bool(type, "AllowZero"), "ISReadytoSubmit", ready(d, l),
                "ExpPayMethodStr", s(find(d, "paymentMethods", "Key", s(l, "ExpPayMethodId")), "Val"),
                "date", fmtDate(s(l, "date"), en), "user", s(find(d, "users", "Id", s(l, "UserId")), "Name"));
        // AttNotes is sent only when the stored line has it, with each note's date in the user's
        // format.
        if (l.has("AttNotes")) {
            JsonArray notes = new JsonArray();
            for (JsonElement e : array(l, "AttNotes")) {
                JsonObject n = e.getAsJsonObject();
                notes.add(put(new JsonObject(), "Name", s(n, "Name"), "Date", fmtDate(s(n, "Date"), en), "Text", s(n, "Text")));
            }
            o.add("AttNotes", notes);
        }
        return o;
    }

    /**
     * Worked through: a draft line with a known type, some date text, description "Taxi" and total
     * 0 is not ready unless the type has AllowZero, and a negative total fails the same way.
     * Mandatory headers are looked up in DimStr by their Code, so "AFD={}" for a mandatory AFD is
     * not ready either.
     */
    boolean ready(JsonObject d, JsonObject l) {
        int status = i(l, "PartialStatus");
        JsonObject type = find(d, "costTypes", "code", s(l, "Costtype"));
        if ((status != 0 && status != 12) || type == null || s(l, "date").isEmpty() || s(l, "description").trim().isEmpty()) return false;
        if (!bool(type, "AllowZero") && dbl(l, "total") <= 0) return false;
        if (bool(type, "CarRegRequired") && s(l, "CarRegNo").trim().isEmpty()) return false;
        Map<String, String> dims = parseDims(s(l, "DimStr"));
        for (JsonElement e : array(d, "dims")) {
            JsonObject h = e.getAsJsonObject();
            if (bool(h, "IsMandatory") && dims.getOrDefault(s(h, "Code"), "").isEmpty()) return false;
        }
        return true;
    }

    /**
     * Builds the edit form: currencies with formatted rates, each dimension header with the user's
     * default value, the cost types and company flags, and the lines to edit. With InvId above 0
     * those are all lines of that report; otherwise it is the single line whose ExpID is
     * InvLineId, and with both at 0 it is a new, unsaved line.
     */
    JsonObject form(JsonObject d, JsonObject b, JsonObject user, boolean en) {
        JsonObject company = d.getAsJsonObject("company");
        JsonObject r = new JsonObject();
        JsonArray currencies = new JsonArray();
        for (JsonElement e : array(d, "currencies")) {
            JsonObject c = e.getAsJsonObject();
            currencies.add(put(new JsonObject(), "DataVal", fmt(dbl(c, "Rate"), en), "Key", s(c, "Key"), "Val", s(c, "Val")));
        }
        r.add("CurrencyList", currencies);
        Map<String, String> defaults = parseDims(s(user, "DefDimStr"));
        JsonArray dims = new JsonArray();
        for (JsonElement e : array(d, "dims")) {
            JsonObject h = e.getAsJsonObject();
            JsonObject v = dimValue(d, s(h, "Headercode"), defaults.get(s(h, "Code")));
            // dimValue gives null when the user has no default for this header, leaving DefDimId 0
            // and empty texts; copy keeps the seed header itself unchanged.
            dims.add(put(copy(h), "DefDimId", i(v, "ID"), "DefDimVal", s(v, "Value"), "DefDimText", s(v, "Text")));
        }
        r.add("DimModel", dims);
        int inv = i(b, "InvId"), lineId = i(b, "InvLineId");
        List<JsonObject> lines = new ArrayList<>();
        for (JsonElement e : array(d, "lines")) {
            JsonObject l = e.getAsJsonObject();
            if ((inv > 0 && i(l, "InvId") == inv) || (inv <= 0 && lineId > 0 && i(l, "ExpID") == lineId)) {
                JsonObject o = lineOut(d, l, en);
                // Each form line carries its own parsed dimensions as DimList.
                o.add("DimList", toArray(dimList(d, s(l, "DimStr"))));
                // the asked-for line first: the form shows index 0
                lines.add(i(l, "ExpID") == lineId ? 0 : lines.size(), o);
            }
        }
        // The template is built here but not stored. It takes the first cost type, so the seed
        // needs at least one, along with its suggested description and its rate as the amount, the
        // company currency, and the user's start address and car. With no total it shows "0,00"
        // and is not ready unless the type allows zero.
        if (inv <= 0 && lineId <= 0) {
            JsonObject type = array(d, "costTypes").get(0).getAsJsonObject();
            JsonObject t = put(new JsonObject(), "UserId", i(user, "Id"), "date", LocalDate.now().toString(), "Costtype", s(type, "code"),
                    "description", s(type, "suggDesc"), "amount", dbl(type, "Rate"), "ExchangeRate", 1, "currency", s(company, "Currency"),
                    "StartAddress", startAddress(d, user), "CarRegNo", s(user, "CarRegNo"), "KMUnit", "Km", "EnableMilCalc", true,
                    "ExpPayMethodId", 1, "ExpPayTypeId", 1, "LedgerAcc", s(type, "LedgerAccCode"));
            JsonObject o = lineOut(d, t, en);
            o.add("DimList", toArray(dimList(d, s(user, "DefDimStr"))));
            lines.add(o);
        }
        r.add("ExpLines", toArray(lines));
        JsonObject header = new JsonObject();
        // Labels come from the texts of the user's language; a missing one is sent as an empty
        // string.
        for (String k : new String[]{"lbl_MarkInv", "lbl_MarkInv_lines_msg", "lbl_PaymentMehod", "lbl_amount", "lbl_curr", "lbl_date",
                "lbl_desc", "lbl_exRate", "lbl_ledger_acc", "lbl_qty", "lbl_totalAmt", "lbl_travel_no", "lbl_typecost"}) header.addProperty(k, text(d, en, k));
        r.add("ExpListHeader", header);
        JsonArray types = new JsonArray();
        // Each cost type is copied so its numeric Rate can be swapped for the formatted unitval
        // without changing the seed, which saveLines and mileageRate still read as a number.
        for (JsonElement e : array(d, "costTypes")) {
            JsonObject o = copy(e.getAsJsonObject());
            o.remove("Rate");
            types.add(put(o, "unitval", fmt(dbl(e.getAsJsonObject(), "Rate"), en)));
        }
        r.add("ExpenseTypes", types);
        r.add("LineMarkingList", d.get("lineMarkings"));
        r.add("TrvlList", d.get("travel"));
        // Company switches, false when the seed lacks them.
        for (String k : new String[]{"MarkInvoice", "MarkInvoiceLine", "ShowLedger", "ShowQty", "ShowTravel", "IsLedger_DimHdr_3n4_Combine_Allow"}) {
            r.addProperty(k, bool(company, k));
        }
        return r;
    }

    /**
     * Works in two passes. The first checks every posted line: an unknown non-zero id, or a line
     * no longer draft or rejected, fails the whole request, so a failure changes nothing. The
     * second applies them. Posted fields overwrite only when present, and numbers are read in the
     * user's format. The reply Id is the ExpID of the first posted line, and the count in the
     * message is the number posted.
     */
    JsonObject saveLines(JsonObject d, JsonObject b, JsonObject user, boolean en) {
        JsonArray posted = array(b, "PostingLines");
        if (posted.size() == 0) return result(false, text(d, en, "noLines"), 0);
        for (JsonElement e : posted) {
            int id = i(e.getAsJsonObject(), "id");
            JsonObject l = find(d, "lines", "ExpID", String.valueOf(id));
            if (id != 0 && l == null) return result(false, String.format(text(d, en, "notFound"), id), 0);
            if (l != null && i(l, "PartialStatus") != 0 && i(l, "PartialStatus") != 12) return result(false, String.format(text(d, en, "locked"), id), 0);
        }
        int inv = i(b, "InvId"), firstId = 0;
        for (JsonElement e : posted) {
            JsonObject p = e.getAsJsonObject();
            JsonObject l = find(d, "lines", "ExpID", s(p, "id"));
            if (l == null) {
                // The first new line without an InvId opens a report one above the highest InvId
                // in lines and reports; highest values of 12 and 15 give 16. inv keeps that value,
                // so later new lines of the same request join the same report.
                if (inv <= 0) inv = Math.max(max(d, "lines", "InvId"), max(d, "reports", "InvId")) + 1;
                // The first stored line of that report decides the new line's state (12 when it is
                // rejected, otherwise 0) and gives it its document number, or 0 when there is
                // none. The new ExpID is one above the highest in use.
                JsonObject sibling = find(d, "lines", "InvId", String.valueOf(inv));
                // a line added to a rejected report is part of that report
                l = put(new JsonObject(), "ExpID", max(d, "lines", "ExpID") + 1, "InvId", inv, "UserId", i(user, "Id"),
                        "PartialStatus", i(sibling, "PartialStatus") == 12 ? 12 : 0, "NAvidOCDoCNo", i(sibling, "NAvidOCDoCNo"));
                // The line is added before its fields are copied, so the next max over ExpID in
                // this request already counts it.
                d.getAsJsonArray("lines").add(l);
            }
            for (String k : new String[]{"EnableMilCalc", "IsRoundTrip", "MarkInvoice"}) if (p.has(k)) l.addProperty(k, bool(p, k));
            for (String k : new String[]{"TravelId", "ExpPayMethodId", "ExpPayTypeId"}) if (p.has(k)) l.addProperty(k, i(p, k));
            for (String k : new String[]{"StartTime", "EndTime", "StartAddress", "EndAddress", "CarRegNo", "KMUnit", "Costtype",
                    "description", "currency", "DimStr", "LedgerAcc"}) if (p.has(k)) l.addProperty(k, s(p, k));
            // Danish "12,5" is read as 12.5; text that does not parse is stored as 0.
            for (String k : new String[]{"Qty", "amount", "ExchangeRate", "OwnKm"}) if (p.has(k)) l.addProperty(k, num(s(p, k), en));
            // The app's LineTotal and LineNotes are stored under total and LineNots, the keys
            // lineOut reads back.
            if (p.has("LineTotal")) l.addProperty("total", num(s(p, "LineTotal"), en));
            if (p.has("LineNotes")) l.addProperty("LineNots", s(p, "LineNotes"));
            if (p.has("LineMarkingValue")) l.addProperty("MarkInvoiceValue", i(p, "LineMarkingValue"));
            LocalDate date = parseDate(s(p, "LineDate"), en);
            // An unreadable or missing LineDate keeps the stored date; a new line without one gets
            // today's date.
            if (date != null || !l.has("date")) l.addProperty("date", (date != null ? date : LocalDate.now()).toString());
            if (b.has("ISTransational")) l.addProperty("ISTransational", bool(b, "ISTransational"));
            // With mileage calculation on and a known type, the posted amount and LineTotal are
            // replaced. amount becomes the type's Rate and total becomes Rate × Qty to two
            // decimals, so Rate 3.5 and Qty 12.3 give 43.05.
            JsonObject type = find(d, "costTypes", "code", s(l, "Costtype"));
            // the server's own mileage calculation, as GetMileageRate
            if (bool(l, "EnableMilCalc") && type != null) put(l, "amount", dbl(type, "Rate"), "total", round(dbl(type, "Rate") * dbl(l, "Qty")));
            // Set once, from the first posted line, whether it was new or existing.
            if (firstId == 0) firstId = i(l, "ExpID");
        }
        return result(true, String.format(text(d, en, "saved"), posted.size()), firstId);
    }

    /**
     * Deletes by InvLineId, and only while the line is draft or rejected. A missing InvLineId is
     * read as 0 and ends in notFound for 0; the reply Id is the deleted ExpID.
     */
    JsonObject deleteLine(JsonObject d, JsonObject b, boolean en) {
        int id = i(b, "InvLineId");
        JsonObject l = find(d, "lines", "ExpID", String.valueOf(id));
        if (l == null) return result(false, String.format(text(d, en, "notFound"), id), 0);
        if (i(l, "PartialStatus") != 0 && i(l, "PartialStatus") != 12) return result(false, String.format(text(d, en, "locked"), id), 0);
        d.getAsJsonArray("lines").remove(l);
        return result(true, text(d, en, "deleted"), id);
    }

    /**
     * Submits each posted line that exists and is ready, and silently skips the rest; it fails
     * with noneReady only when none could be submitted. Each submitted line gets status 1 and
     * ISTransational true, and its report record is created on first need.
     */
    JsonObject submitLines(JsonObject d, JsonObject b, JsonObject user, boolean en) {
        int count = 0;
        // LocalDateTime.toString leaves out the seconds when they and the nanoseconds are zero, so
        // after replacing T this is "yyyy-MM-dd HH:mm". Its first ten characters are the posting
        // date, and fmtDate can keep the " HH:mm" tail.
        String now = LocalDateTime.now().withSecond(0).withNano(0).toString().replace('T', ' ');
        for (JsonElement e : array(b, "PostingLines")) {
            JsonObject l = find(d, "lines", "ExpID", s(e.getAsJsonObject(), "id"));
            if (l == null || !ready(d, l)) continue;
            JsonObject report = find(d, "reports", "InvId", s(l, "InvId"));
            if (report == null) d.getAsJsonArray("reports").add(report = put(new JsonObject(), "InvId", i(l, "InvId"), "Log", new JsonArray()));
            // A line without a document number takes the number of a line of the same report that
            // has one (the last such in list order), else one above the highest in use. Lines are
            // numbered in posting order, so a second line of the same report in this request picks
            // up the number just given to the first.
            if (i(l, "NAvidOCDoCNo") <= 0) {
                JsonObject sibling = null;
                for (JsonElement x : array(d, "lines")) {
                    if (i(x.getAsJsonObject(), "InvId") == i(l, "InvId") && i(x.getAsJsonObject(), "NAvidOCDoCNo") > 0) sibling = x.getAsJsonObject();
                }
                l.addProperty("NAvidOCDoCNo", sibling != null ? i(sibling, "NAvidOCDoCNo") : max(d, "lines", "NAvidOCDoCNo") + 1);
            }
            put(l, "PartialStatus", 1, "ISTransational", true);
            // PostingDate is the date part of now, and the report's message fields are emptied;
            // one log entry per submitted line names the caller and the line's ExpID.
            put(report, "PostingDate", now.substring(0, 10), "InvMessage", "", "InvMessageUserName", "", "InvMessageDateTime", "");
            report.getAsJsonArray("Log").add(put(new JsonObject(), "LogDate", now,
                    "LogDesc", String.format(text(d, en, "submittedBy"), s(user, "Name")) + " (#" + i(l, "ExpID") + ")"));
            count++;
        }
        // The reply Id is 0 either way.
        if (count == 0) return result(false, text(d, en, "noneReady"), 0);
        return result(true, String.format(text(d, en, "submitted"), count), 0);
    }

    // ---- dimensions, ledger accounts and rates -------------------------------------------------

    // the search text of a request; the dimension sheet sends "null" when it first opens
    static String searchText(JsonObject b) {
        // Lower-cased before the check, so "NULL" and " null " are treated as no search too.
        String q = s(b, "searchText").trim().toLowerCase(Locale.ROOT);
        return q.equals("null") ? "" : q;
    }

    /**
     * Returns the values of the asked header, with DimHeader compared exactly with HCode. The
     * parent filter applies only when PHC is non-empty and PDimId is above 0. The query matches
     * Value and Text joined by a space, so for value "100" and text "Sales" the query "0 sa"
     * matches.
     */
    JsonObject dimValues(JsonObject d, JsonObject b) {
        String q = searchText(b);
        int parent = i(b, "PDimId");
        JsonArray items = new JsonArray();
        for (JsonElement e : array(d, "dimValues")) {
            JsonObject v = e.getAsJsonObject();
            if (!s(v, "HCode").equals(s(b, "DimHeader"))) continue;
            if (!s(b, "PHC").isEmpty() && parent > 0 && i(v, "ParentId") != parent) continue;
            if (!q.isEmpty() && !(s(v, "Value") + " " + s(v, "Text")).toLowerCase(Locale.ROOT).contains(q)) continue;
            items.add(dimItem(v, "", false, ""));
        }
        return dimReply(items);
    }

    /**
     * Same search as dimValues, over all ledger accounts, with no header or parent filter.
     */
    JsonObject ledgerAccounts(JsonObject d, JsonObject b) {
        String q = searchText(b);
        JsonArray items = new JsonArray();
        for (JsonElement e : array(d, "ledgerAccounts")) {
            JsonObject v = e.getAsJsonObject();
            if (q.isEmpty() || (s(v, "Value") + " " + s(v, "Text")).toLowerCase(Locale.ROOT).contains(q)) items.add(dimItem(v, "", false, ""));
        }
        return dimReply(items);
    }

    // suggestions that follow from a chosen dimension value or ledger account
    JsonObject suggestions(JsonObject d, JsonObject chosen) {
        JsonArray items = new JsonArray();
        for (JsonElement e : array(chosen, "Sugg")) {
            JsonObject v = find(d, "dimValues", "ID", s(e.getAsJsonObject(), "ID"));
            if (v != null) items.add(dimItem(v, "dim", bool(e.getAsJsonObject(), "Only"), ""));
        }
        if (!s(chosen, "SuggAcc").isEmpty()) items.add(dimItem(new JsonObject(), "acc", false, s(chosen, "SuggAcc")));
        return dimReply(items);
    }

    /**
     * Fills every field of a list item, most with fixed values; for the "acc" item v is empty, so
     * Data, Value, Text and HCode are "" and ID is 0.
     */
    static JsonObject dimItem(JsonObject v, String type, boolean only, String acc) {
        return put(new JsonObject(), "Blocked", false, "BookingRest", "", "BookingRow", 0, "Data", s(v, "Value"), "ExcHoursCalc", "",
                "ExcepTot", 0, "HCode", s(v, "HCode"), "ID", i(v, "ID"), "RefreshVat", false, "SuggestedLedgerAcc", acc,
                "SuggestedOnly", only, "SuggestedType", type, "Text", s(v, "Text"), "Value", s(v, "Value"), "suggvatcode", "", "suggvatcode2", "");
    }

    /**
     * EnableDisableList is always sent empty.
     */
    static JsonObject dimReply(JsonArray items) {
        return put(new JsonObject(), "DimList", items, "EnableDisableList", new JsonArray());
    }

    /**
     * Uses only UserId or Lang, Costtype and Qty, and an unknown cost type gives rate 0. A Danish
     * Qty of "12,5" with Rate 3.5 gives Total_value "43,75" and Unit_Rate "3,50".
     */
    JsonObject mileageRate(JsonObject d, JsonObject b) {
        boolean en = en(d, b, find(d, "users", "Id", s(b, "UserId")));
        double rate = dbl(find(d, "costTypes", "code", s(b, "Costtype")), "Rate");
        return put(new JsonObject(), "Total_value", fmt(round(rate * num(s(b, "Qty"), en)), en), "Unit_Rate", fmt(rate, en));
    }

    // ---- claim and its document ----------------------------------------------------------------

    List<JsonObject> reportLines(JsonObject d, int inv) {
        // Returns the report's lines in store order. InvId 0 also picks lines without one, since a
        // missing InvId reads as 0.
        List<JsonObject> lines = new ArrayList<>();
        for (JsonElement e : array(d, "lines")) if (i(e.getAsJsonObject(), "InvId") == inv) lines.add(e.getAsJsonObject());
        return lines;
    }

    /**
     * Sums a report for the claim view. The first line supplies the owner, the status and the
     * document number (InvId when it has none); with no lines, every owner field is empty and the
     * status is 0. Distribution sums totals by ledger account plus DimStr, in first-seen order:
     * two lines of 200 and 50.5 on account 4000 with "AFD={100}" give "4000 AFD={100}: 250,50" for
     * Danish.
     */
    JsonObject claim(JsonObject d, JsonObject b) {
        int inv = i(b, "InvId");
        List<JsonObject> lines = reportLines(d, inv);
        JsonObject first = lines.isEmpty() ? new JsonObject() : lines.get(0);
        JsonObject owner = find(d, "users", "Id", s(first, "UserId"));
        boolean en = en(d, b, owner);
        JsonObject report = find(d, "reports", "InvId", String.valueOf(inv));
        double total = 0;
        Map<String, Double> distribution = new LinkedHashMap<>();
        JsonArray notes = new JsonArray();
        StringBuilder types = new StringBuilder();
        String last = "";
        for (JsonObject l : lines) {
            total += dbl(l, "total");
            String key = s(l, "LedgerAcc") + (s(l, "DimStr").isEmpty() ? "" : " " + s(l, "DimStr"));
            distribution.put(key, distribution.getOrDefault(key, 0.0) + dbl(l, "total"));
            String type = s(find(d, "costTypes", "code", s(l, "Costtype")), "text");
            if (types.indexOf(type) < 0) types.append(types.length() > 0 ? ", " : "").append(type);
            // ISO strings compare like the dates, so last ends as the latest line date.
            if (s(l, "date").compareTo(last) > 0) last = s(l, "date");
            JsonObject o = lineOut(d, l, en);
            if (o.has("AttNotes")) notes.addAll(o.getAsJsonArray("AttNotes"));
        }
        StringBuilder dist = new StringBuilder();
        for (Map.Entry<String, Double> e : distribution.entrySet()) {
            dist.append(dist.length() > 0 ? "\n" : "").append(e.getKey()).append(": ").append(fmt(e.getValue(), en));
        }
        int status = i(first, "PartialStatus");
        // The report's PostingDate wins over the latest line date. DueDate is 30 days after it,
        // and is left empty when there is neither, because parsing an empty date would throw.
        String posting = report != null && !s(report, "PostingDate").isEmpty() ? s(report, "PostingDate") : last;
        JsonArray log = new JsonArray();
        // A missing report gives an empty log, as array accepts null.
        for (JsonElement e : array(report, "Log")) {
            JsonObject o = e.getAsJsonObject();
            log.add(put(copy(o), "LogDate", fmtDate(s(o, "LogDate"), en)));
        }
        JsonObject company = d.getAsJsonObject("company");
        return put(new JsonObject(), "No", i(first, "NAvidOCDoCNo") > 0 ? i(first, "NAvidOCDoCNo") : inv, "PkID", inv,
                "InvNo", String.valueOf(inv), "CompName", s(company, "Name"), "CompID", i(company, "Id"),
                "Owner", s(owner, "Name"), "OwnerId", i(owner, "Id"), "Creditor", s(owner, "Name"), "CreditorAccNo", s(owner, "EmpNo"),
                "TypeStr", text(d, en, "claimType"), "SubTypeStr", types.toString(), "PostingDate", fmtDate(posting, en),
                "DueDate", posting.isEmpty() ? "" : fmtDate(LocalDate.parse(posting).plusDays(30).toString(), en),
                "InvTotal", fmt(total, en), "ReducitonAmt", "", "Distribution", dist.toString(),
                "ShowPostLabel", String.join(", ", distribution.keySet()).trim(), "Status", status, "InvStatusStr", text(d, en, "status" + status),
                "Approver", s(report, "Approver"), "Releaser", s(report, "Releaser"), "PostBy", s(report, "PostBy"),
                "InvMessage", s(report, "InvMessage"), "InvMessageUserName", s(report, "InvMessageUserName"),
                "InvMessageDateTime", fmtDate(s(report, "InvMessageDateTime"), en), "AttNotes", notes,
                "Auditmodel", put(new JsonObject(), "LoggerList", log));
    }

    /**
     * Picks the first attachment found over the report's lines in store order, checking
     * AttachmendId before AttachmendId2. Ids of 0 or less, and ids with no attachment, are passed
     * over.
     */
    JsonObject document(JsonObject d, JsonObject b) {
        int inv = i(b, "InvId");
        JsonObject att = null;
        for (JsonObject l : reportLines(d, inv)) {
            for (String k : new String[]{"AttachmendId", "AttachmendId2"}) {
                if (att == null && i(l, k) > 0) att = find(d, "attachments", "Id", s(l, k));
            }
        }
        if (att == null) {
            // no attachment: the claim itself, as a page of HTML
            JsonObject c = claim(d, b);
            StringBuilder html = new StringBuilder("<html><body><h3>" + s(c, "TypeStr") + " #" + s(c, "No") + "</h3><p>"
                    + s(c, "Owner") + ", " + s(c, "CompName") + "</p><table>");
            // Dates and amounts in the page follow the owner's language unless the request sets
            // Lang.
            boolean en = en(d, b, find(d, "users", "Id", s(c, "OwnerId")));
            for (JsonObject l : reportLines(d, inv)) {
                html.append("<tr><td>").append(fmtDate(s(l, "date"), en)).append("</td><td>").append(s(l, "description"))
                        .append("</td><td>").append(fmt(dbl(l, "Qty"), en)).append(' ').append(s(l, "KMUnit"))
                        .append("</td><td>").append(fmt(dbl(l, "total"), en)).append("</td></tr>");
            }
            html.append("</table><p>").append(s(c, "InvTotal")).append("</p></body></html>");
            return put(new JsonObject(), "FileName", "claim-" + inv + ".html", "FileExt", ".html", "AttachmendId", 0,
                    "HasOriginalPdf", false, "Html", html.toString());
        }
        JsonArray page = new JsonArray();
        // Java bytes are signed, so & 0xff sends each one as a value from 0 to 255: a stored byte
        // of -1 goes out as 255. Text that is not valid Base64 throws and ends as 500.
        for (byte x : Base64.getDecoder().decode(s(att, "Base64"))) page.add(x & 0xff);
        JsonArray pages = new JsonArray();
        pages.add(page); // one page: the file's bytes (an image, or the whole PDF)
        // HasOriginalPdf follows the extension alone, ignoring case.
        return put(new JsonObject(), "FileName", s(att, "FileName"), "FileExt", s(att, "FileExt"), "AttachmendId", i(att, "Id"),
                "HasOriginalPdf", s(att, "FileExt").equalsIgnoreCase(".pdf"), "jpeg_ImageList", pages);
    }

    // ---- directions ---------------------------------------------------------------------------

    static JsonObject directions(Map<String, String> q) {
        JsonArray routes = new JsonArray();
        double[] from = latLng(q.get("origin")), to = latLng(q.get("destination"));
        // A missing or unreadable origin or destination answers NOT_FOUND with no routes.
        if (from == null || to == null) return put(new JsonObject(), "routes", routes, "status", "NOT_FOUND");
        double la1 = Math.toRadians(from[0]), la2 = Math.toRadians(to[0]), dLa = la2 - la1, dLo = Math.toRadians(to[1] - from[1]);
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        long meters = Math.round(2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h))));
        // A mode sent empty ("mode=") is not the default: it runs at 50 km/h and its travel_mode
        // is "".
        String mode = q.getOrDefault("mode", "driving");
        double kmh = mode.equals("walking") ? 5 : mode.equals("bicycling") ? 15 : mode.equals("transit") ? 30 : 50;
        // km/h divided by 3.6 gives metres per second. 12,300 m driving is 12300 / 13.89 ≈ 886 s,
        // which rounds to 15 minutes and is shown as "15 mins", with the distance as "12.3 km".
        long seconds = Math.round(meters / (kmh / 3.6));
        // At least one minute is shown, even for zero metres. 3900 s makes 65 minutes, shown as "1
        // hour 5 mins"; 3600 s makes "1 hour", with the zero minutes dropped.
        long minutes = Math.max(1, Math.round(seconds / 60.0)), hours = minutes / 60;
        // texts as the directions service writes them ("850 m", "12.3 km", "1,234 km"; "1 hour 5 mins")
        JsonObject distance = put(new JsonObject(), "text", meters < 1000 ? meters + " m" : meters < 100000
                ? String.format(Locale.US, "%.1f km", meters / 1000.0) : String.format(Locale.US, "%,d km", Math.round(meters / 1000.0)), "value", meters);
        JsonObject duration = put(new JsonObject(), "text", ((hours > 0 ? hours + (hours == 1 ? " hour " : " hours ") : "")
                + (minutes % 60 == 0 && hours > 0 ? "" : minutes % 60 + (minutes % 60 == 1 ? " min" : " mins"))).trim(), "value", seconds);
        // The route's overview polyline and its one step share the same two-point line.
        JsonObject polyline = put(new JsonObject(), "points", encode(from, to));
        // one leg of one straight step; the step and the leg carry the same distance and duration
        JsonObject step = put(new JsonObject(), "distance", distance, "duration", duration, "polyline", polyline,
                "travel_mode", mode.toUpperCase(Locale.ROOT));
        JsonObject leg = put(new JsonObject(), "distance", distance, "duration", duration, "start_address", q.get("origin"),
                "end_address", q.get("destination"), "steps", toArray(Collections.singletonList(step)));
        routes.add(put(new JsonObject(), "summary", "", "legs", toArray(Collections.singletonList(leg)), "overview_polyline", polyline));
        return put(new JsonObject(), "routes", routes, "status", "OK");
    }

    /**
     * Reads the first two comma-separated numbers and ignores any more; a null value, a single
     * number or non-numeric text gives null. Query values arrive without percent-decoding, so a
     * comma sent as %2C is not split here.
     */
    static double[] latLng(String v) {
        try {
            String[] p = v.split(",");
            return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    // Google's encoded polyline format: each coordinate in 1e-5 degrees, as a delta to the last one
    static String encode(double[]... points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long v : new long[]{lat - lastLat, lng - lastLng}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                while (v >= 0x20) {
                    sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                sb.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    /**
     * Each pair is split at its first '='. A pair with no '=' or an empty key is dropped, a
     * repeated key keeps its last value, and nothing is percent-decoded; a null query gives an
     * empty map.
     */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return q;
    }

    // ---- data helpers -------------------------------------------------------------------------

    static JsonObject result(boolean status, String msg, int id) {
        // The common reply shape: Status, Msg, and an Id that some endpoints fill (new line,
        // deleted line, user) and others leave at 0.
        return put(new JsonObject(), "Status", status, "Msg", msg, "Id", id);
    }

    // adds key, value, key, value, ... with the JSON type of each value
    static JsonObject put(JsonObject o, Object... kv) {
        // Keys and values must alternate, with String keys. An odd count throws
        // ArrayIndexOutOfBoundsException, and a value of any other type throws ClassCastException.
        // A null value is cast to String and stored as JSON null. A key already present is
        // replaced, which is how form and claim override copied fields.
        for (int k = 0; k < kv.length; k += 2) {
            String key = (String) kv[k];
            Object v = kv[k + 1];
            if (v instanceof JsonElement) o.add(key, (JsonElement) v);
            else if (v instanceof Boolean) o.addProperty(key, (Boolean) v);
            else if (v instanceof Number) o.addProperty(key, (Number) v);
            else o.addProperty(key, (String) v);
        }
        return o;
    }

    // language of the reply: the request's Lang, else the user's, else the company's
    static boolean en(JsonObject d, JsonObject b, JsonObject user) {
        // "Dansk" or "da-DK" mean Danish, and "English" or "en-US" mean English. Any other text,
        // or no language anywhere, means Danish.
        String l = s(b, "Lang");
        if (l.isEmpty()) l = user != null ? s(user, "UserLang") : s(d.getAsJsonObject("company"), "Lang");
        l = l.toLowerCase(Locale.ROOT);
        return l.startsWith("en") || l.contains("eng");
    }

    static String text(JsonObject d, boolean en, String key) {
        // The seed must hold a texts object, or this throws; a missing language object or key
        // gives an empty string.
        return s(d.getAsJsonObject("texts").getAsJsonObject(en ? "en" : "da"), key);
    }

    static JsonObject find(JsonObject d, String list, String key, String value) {
        // Compares the field's text with value and returns the first match, or null when there is
        // none or the list is missing; every element of the list must be an object.
        for (JsonElement e : array(d, list)) {
            if (s(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    static int max(JsonObject d, String list, String key) {
        // Starts from 0, so an empty list gives 0 and the next id is 1, and negative values never
        // count.
        int m = 0;
        for (JsonElement e : array(d, list)) m = Math.max(m, i(e.getAsJsonObject(), key));
        return m;
    }

    JsonObject dimValue(JsonObject d, String hcode, String value) {
        // Both header code and value must match exactly. A null value never matches, so a header
        // without a default gives null.
        for (JsonElement e : array(d, "dimValues")) {
            JsonObject v = e.getAsJsonObject();
            if (s(v, "HCode").equals(hcode) && s(v, "Value").equals(value)) return v;
        }
        return null;
    }

    static Map<String, String> parseDims(String dimStr) {
        // A code given twice keeps its last value in its first position. Text outside the
        // Code={Value} pairs is skipped, and an empty string gives an empty map.
        Map<String, String> m = new LinkedHashMap<>();
        Matcher x = DIM.matcher(dimStr);
        while (x.find()) m.put(x.group(1).trim(), x.group(2));
        return m;
    }

    // "Code={Value},..." as the DimList entries of a line
    List<JsonObject> dimList(JsonObject d, String dimStr) {
        List<JsonObject> list = new ArrayList<>();
        // Codes with no header in dims are dropped; a value not among the header's values is kept
        // as its own text, with ID 0.
        for (Map.Entry<String, String> e : parseDims(dimStr).entrySet()) {
            JsonObject header = find(d, "dims", "Code", e.getKey());
            if (header == null) continue;
            JsonObject v = dimValue(d, s(header, "Headercode"), e.getValue());
            JsonObject o = new JsonObject();
            o.addProperty("Headercode", s(header, "Headercode"));
            o.addProperty("DefDimIdVal", i(v, "ID"));
            o.addProperty("DefDimVal", e.getValue());
            o.addProperty("DefDimText", v != null ? s(v, "Text") : e.getValue());
            list.add(o);
        }
        return list;
    }

    static String startAddress(JsonObject d, JsonObject user) {
        // The user's DefStartAddress, or the company's when the user's is empty.
        return s(user, "DefStartAddress").isEmpty() ? s(d.getAsJsonObject("company"), "DefStartAddress") : s(user, "DefStartAddress");
    }

    static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    static JsonObject copy(JsonObject o) {
        JsonObject c = new JsonObject();
        // Shallow: the copy has its own key list, so adding or removing keys leaves the original
        // alone, but nested arrays and objects are shared with it.
        for (Map.Entry<String, JsonElement> e : o.entrySet()) c.add(e.getKey(), e.getValue());
        return c;
    }

    static JsonArray array(JsonObject o, String k) {
        // A missing key, JSON null or any non-array gives a new empty array that is not attached
        // to o, so adding to it changes nothing stored.
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        // Never returns null. Missing or null gives "", a primitive gives its text (a boolean
        // gives "true" or "false"), and an array or object gives its JSON text.
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String k) {
        // Truncates toward zero, so "7.9" gives 7 and "-1.5" gives -1. Values past the int range
        // stop at its limits, and unreadable text gives 0.
        return (int) dbl(o, k);
    }

    static double dbl(JsonObject o, String k) {
        try {
            // Unreadable text gives 0, so "", "true" and a JSON object all read as 0.
            return Double.parseDouble(s(o, k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean bool(JsonObject o, String k) {
        // Only the text "true", in any case, is true; the number 1 and the string "yes" are false.
        return s(o, k).equalsIgnoreCase("true");
    }

    static double round(double v) {
        // Keeps two decimals with Math.round, which rounds halves upward: -0.125 gives -0.12.
        return Math.round(v * 100) / 100.0;
    }

    // decimals as the app writes and reads them: Danish "1.234,50", English "1,234.50"
    static String fmt(double v, boolean en) {
        // With "#,##0.00", the output always has two decimals and grouped thousands: 0 gives
        // "0,00", and -1234.5 gives "-1.234,50" in Danish. Locale.ROOT symbols keep the minus sign
        // and digits plain whatever the JVM's locale.
        DecimalFormatSymbols sy = new DecimalFormatSymbols(Locale.ROOT);
        sy.setDecimalSeparator(en ? '.' : ',');
        sy.setGroupingSeparator(en ? ',' : '.');
        DecimalFormat f = new DecimalFormat("#,##0.00", sy);
        f.setRoundingMode(RoundingMode.HALF_UP);
        return f.format(v);
    }

    static double num(String v, boolean en) {
        // The separators must match the language. Danish "1.234,50" reads as 1234.5, but the
        // English-formatted "1,234.50" read as Danish becomes "1.23450", that is 1.2345. Empty or
        // unreadable text gives 0.
        String t = en ? v.replace(",", "") : v.replace(".", "").replace(",", ".");
        try {
            return t.trim().isEmpty() ? 0 : Double.parseDouble(t.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // stored ISO date (optionally followed by " HH:mm") in the app's pattern
    static String fmtDate(String iso, boolean en) {
        // Text shorter than ten characters, the empty string included, is returned as it is;
        // otherwise its first ten characters must be an ISO date, or this throws.
        if (iso.length() < 10) return iso;
        return LocalDate.parse(iso.substring(0, 10)).format(en ? EN : DA) + iso.substring(10);
    }

    static LocalDate parseDate(String v, boolean en) {
        // Tries the user's pattern, then the other language's, then ISO, and gives null when none
        // fits; a null value throws inside each try and so also ends as null.
        for (DateTimeFormatter f : new DateTimeFormatter[]{en ? EN : DA, en ? DA : EN, DateTimeFormatter.ISO_LOCAL_DATE}) {
            try {
                return LocalDate.parse(v.trim(), f);
            } catch (RuntimeException e) {
                // next pattern
            }
        }
        return null;
    }
}
