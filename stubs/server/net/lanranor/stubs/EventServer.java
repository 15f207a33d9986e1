package net.lanranor.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the event API, the passport (auth) server and the LinkedIn sign-in that the app
 * calls (the real servers cannot be had here). One HTTPS server on 127.0.0.1:443, reached by the
 * app's own host names through a hosts file (see README). It keeps its state in memory, seeded from
 * stubs/data: the events' content newer than what the app bundles, their people and accounts. It
 * stores what the app posts and gives out ids, answers lists by last_update and page/rpp, checks
 * passwords and tokens, and answers the errors the app handles (401 sign-in, 409 meeting clash,
 * 404 empty schedule).
 */
public class EventServer {
    private static final int PORT = 443;
    private static final int MAX_RPP = 20;
    private static final String FILES = "https://content.eventapp.example/files/";
    private static final Pattern EVENT_PATH = Pattern.compile("/api/v1_1/event/([^/]+)(/.*)?");
    private static final Gson GSON = new Gson();
    private static EventServer sInstance;

    private final AtomicLong mIds = new AtomicLong(100000);
    /** slug -> type -> rows (content, people, mails, bookmarks, notes, leads, feedback) */
    private final Map<String, Map<String, List<JsonObject>>> mEvents = new HashMap<>();
    private final List<JsonObject> mAccounts = new ArrayList<>();
    private JsonObject mLinkedIn;
    private final Map<String, byte[]> mFiles = new HashMap<>();
    private final List<String> mRecoveries = new ArrayList<>();
    private HttpsServer mServer;

    private EventServer(File data) throws IOException {
        load(data);
    }

    private synchronized void load(File data) throws IOException {
        mEvents.clear();
        mAccounts.clear();
        mFiles.clear();
        mRecoveries.clear();
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(new File(data, "server.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> event : seed.getAsJsonObject("events").entrySet()) {
            for (Map.Entry<String, JsonElement> type : event.getValue().getAsJsonObject().entrySet()) {
                for (JsonElement row : type.getValue().getAsJsonArray()) rows(event.getKey(), type.getKey()).add(row.getAsJsonObject());
            }
        }
        for (JsonElement account : seed.getAsJsonArray("accounts")) mAccounts.add(account.getAsJsonObject());
        mLinkedIn = seed.getAsJsonObject("linkedin");
        for (JsonElement image : seed.getAsJsonArray("images")) mFiles.put(image.getAsString(), placeholderPng());
    }

    /**
     * Starts the server once per JVM; a second call (or a second class loader finding the port
     * taken) leaves the running one serving.
     */
    public static synchronized void start() throws Exception {
        if (sInstance != null) return;
        EventServer server = new EventServer(new File(System.getProperty("stubs.data", "stubs/data")));
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/stubs/server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        try {
            server.mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
        } catch (BindException e) {
            sInstance = server;
            return;
        }
        server.mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.mServer.createContext("/", server::handle);
        server.mServer.start();
        sInstance = server;
    }

    /** Puts the running server back to its seed data (each test starts from it). */
    public static synchronized void reset() throws Exception {
        if (sInstance == null) start();
        else sInstance.load(new File(System.getProperty("stubs.data", "stubs/data")));
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("event server stand-in on https://127.0.0.1:" + PORT);
    }

    // ---- state

    private synchronized List<JsonObject> rows(String slug, String type) {
        return mEvents.computeIfAbsent(slug, s -> new HashMap<>()).computeIfAbsent(type, t -> new ArrayList<>());
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private JsonObject find(List<JsonObject> rows, long id) {
        for (JsonObject row : rows) if (row.get("id").getAsLong() == id) return row;
        return null;
    }

    private JsonObject account(String userId) {
        for (JsonObject account : mAccounts) if (account.get("id").getAsString().equals(userId)) return account;
        return null;
    }

    /** The account of an email, or of an exhibitor's credential. */
    private JsonObject accountByEmail(String email) {
        for (JsonObject account : mAccounts) {
            if (account.get("email").getAsString().equalsIgnoreCase(email)) return account;
            if (account.has("credential") && account.get("credential").getAsString().equals(email)) return account;
        }
        return null;
    }

    private JsonObject accountByToken(String token) {
        for (JsonObject account : mAccounts) if (account.get("pass_hash").getAsString().equals(token)) return account;
        return null;
    }

    /** The person of a user (an account) in an event; the team id of a team. */
    private long personOf(String slug, String userId) {
        JsonObject account = account(userId);
        if (account == null || !account.has("persons") || !account.getAsJsonObject("persons").has(slug)) return 0;
        return account.getAsJsonObject("persons").get(slug).getAsLong();
    }

    private static String hash(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** Adds a row with a new id, active and changed now. */
    private long insert(List<JsonObject> rows, JsonObject row) {
        long id = mIds.incrementAndGet();
        row.addProperty("id", id);
        row.addProperty("active", 1);
        row.addProperty("last_update", now());
        rows.add(row);
        return id;
    }

    private static void touch(JsonObject row) {
        row.addProperty("last_update", now());
    }

    // ---- HTTP

    private static class Request {
        String method, path, host;
        Map<String, List<String>> query = new LinkedHashMap<>();
        byte[] body;
        String contentType, authorization;

        String param(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        long longParam(String name, long fallback) {
            String value = param(name);
            return value == null ? fallback : Long.parseLong(value);
        }

        JsonElement json() {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        }
    }

    private static class Response {
        int status = 200;
        byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
        String contentType = "application/json";
        Map<String, String> headers = new HashMap<>();

        static Response json(int status, Object body) {
            Response response = new Response();
            response.status = status;
            response.body = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
            return response;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getRawPath();
        request.host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        request.authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                request.query.computeIfAbsent(URLDecoder.decode(kv[0], "UTF-8"), k -> new ArrayList<>())
                        .add(kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        request.body = readAll(exchange.getRequestBody());
        Response response;
        try {
            synchronized (this) {
                response = route(request);
            }
        } catch (Exception e) {
            response = Response.json(500, error(e.toString()));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        for (Map.Entry<String, String> header : response.headers.entrySet()) exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        if (request.method.equals("HEAD")) {
            exchange.sendResponseHeaders(response.status, -1);
        } else {
            exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        }
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static JsonObject error(String code) {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", code);
        return error;
    }

    private Response route(Request request) throws Exception {
        if (request.host.endsWith("linkedin.com")) return linkedIn(request);
        if (request.path.startsWith("/files/")) return file(request.path.substring("/files/".length()));
        Matcher event = EVENT_PATH.matcher(request.path);
        if (event.matches()) return eventApi(request, event.group(1), event.group(2) == null ? "/" : event.group(2));
        return passport(request);
    }

    // ---- event API

    private Response eventApi(Request request, String slug, String path) throws Exception {
        String[] parts = path.substring(1).split("/");
        String method = request.method;
        if (parts[0].equals("user") && parts.length == 1 && method.equals("POST")) return signIn(request, slug);
        if (parts[0].equals("user") && parts.length == 2 && parts[1].equals("passhash")) return signInWithPassHash(request, slug);
        if (parts[0].equals("user") && parts.length >= 3) return userCall(request, slug, parts[1], parts);
        if (parts[0].equals("team") && parts.length >= 3 && !parts[1].equals("person")) return teamCall(request, slug, parts[1], parts[2]);
        if (parts[0].equals("team") && parts[1].equals("person")) return teamMembers(request, slug);
        if (parts[0].equals("feedback")) return created(rows(slug, "feedback"), request.json().getAsJsonArray());
        if (parts[0].equals("person") && parts.length >= 2) return person(request, slug, Long.parseLong(parts[1]), parts.length > 2 ? parts[2] : "");
        if (parts.length == 3 && parts[2].equals("bookmark")) return entityBookmarks(request, slug, parts[0], parts[1]);
        if (method.equals("PUT") && parts.length == 2) return editPerson(request, slug, Long.parseLong(parts[1]));
        if (method.equals("PUT") && parts.length == 1) return editInterests(request, slug);
        if (method.equals("GET") && parts.length == 1) return list(request, rows(slug, parts[0]), false);
        return Response.json(404, error("404"));
    }

    /** Rows changed after last_update; paged (at most MAX_RPP a page) when a page is asked for. */
    private Response list(Request request, List<JsonObject> rows, boolean all) {
        long lastUpdate = request.longParam("last_update", 0);
        long newest = lastUpdate;
        List<JsonObject> changed = new ArrayList<>();
        for (JsonObject row : rows) {
            long rowUpdate = row.has("last_update") ? row.get("last_update").getAsLong() : 0;
            newest = Math.max(newest, rowUpdate);
            if (all || rowUpdate > lastUpdate) changed.add(row);
        }
        if (request.param("page") != null) {
            int rpp = (int) Math.min(MAX_RPP, request.longParam("rpp", MAX_RPP));
            int from = (int) Math.min(changed.size(), (request.longParam("page", 1) - 1) * rpp);
            changed = changed.subList(from, Math.min(changed.size(), from + rpp));
        }
        JsonObject json = new JsonObject();
        json.addProperty("last_update", newest);
        json.add("content", GSON.toJsonTree(changed));
        return Response.json(200, json);
    }

    private Response signIn(Request request, String slug) throws Exception {
        JsonObject user = request.json().getAsJsonObject();
        String email = user.get("name").getAsString();
        String password = user.has("password") && !user.get("password").isJsonNull() ? user.get("password").getAsString() : "";
        JsonObject account = accountByEmail(email);
        boolean registering = user.has("person") && !user.get("person").isJsonNull();
        if (registering) {
            if (account != null && !account.get("password").getAsString().equals(password)) return Response.json(409, error("409"));
            if (account == null) {
                account = new JsonObject();
                account.addProperty("id", String.valueOf(mIds.incrementAndGet()));
                account.addProperty("email", email);
                account.addProperty("password", password);
                account.addProperty("pass_hash", hash(email + ":" + password));
                account.add("persons", new JsonObject());
                mAccounts.add(account);
            }
            long personId = personOf(slug, account.get("id").getAsString());
            JsonObject person = personId != 0 ? find(rows(slug, "person"), personId) : null;
            if (person == null) {
                person = new JsonObject();
                person.addProperty("type", "participant");
                personId = insert(rows(slug, "person"), person);
                account.getAsJsonObject("persons").addProperty(slug, personId);
            }
            applyPersonBody(person, user.getAsJsonObject("person"));
            person.addProperty("mail", email);
        } else {
            if (account == null) return Response.json(401, error("401.1"));
            if (!account.get("password").getAsString().equals(password)) return Response.json(401, error("401.2"));
        }
        return signedIn(slug, account);
    }

    private Response signInWithPassHash(Request request, String slug) {
        JsonObject body = request.json().getAsJsonObject();
        JsonObject account = accountByEmail(body.get("name").getAsString());
        if (account == null || !account.get("pass_hash").getAsString().equals(body.get("pass_hash").getAsString())) {
            return Response.json(401, error("401.2"));
        }
        return signedIn(slug, account);
    }

    private Response signedIn(String slug, JsonObject account) {
        JsonObject answer = new JsonObject();
        answer.addProperty("id", account.get("id").getAsString());
        answer.addProperty("pass_hash", account.get("pass_hash").getAsString());
        long personId = personOf(slug, account.get("id").getAsString());
        JsonObject person = find(rows(slug, "person"), personId);
        if (person != null) answer.add("person", person);
        return Response.json(200, answer);
    }

    /** Copies what a PersonBody carries onto a person row. */
    private void applyPersonBody(JsonObject person, JsonObject body) {
        for (String key : new String[]{"name", "info", "job_title", "phone", "type", "is_available_for_meeting", "category"}) {
            if (body.has(key) && !body.get(key).isJsonNull()) person.add(key, body.get(key));
        }
        if (body.has("email") && !body.get("email").isJsonNull()) person.add("mail", body.get("email"));
        if (body.has("meta") && body.get("meta").isJsonObject()) {
            JsonObject meta = person.has("meta") ? person.getAsJsonObject("meta") : new JsonObject();
            for (Map.Entry<String, JsonElement> entry : body.getAsJsonObject("meta").entrySet()) meta.add(entry.getKey(), entry.getValue());
            person.add("meta", meta);
        }
        if (body.has("hyperlink") && body.get("hyperlink").isJsonArray()) {
            JsonArray hyperlinks = new JsonArray();
            for (JsonElement link : body.getAsJsonArray("hyperlink")) {
                JsonObject hyperlink = link.getAsJsonObject().deepCopy();
                hyperlink.addProperty("id", mIds.incrementAndGet());
                hyperlinks.add(hyperlink);
            }
            person.add("hyperlink", hyperlinks);
        }
        touch(person);
    }

    private Response editPerson(Request request, String slug, long personId) {
        JsonObject person = find(rows(slug, "person"), personId);
        if (person == null) return Response.json(404, error("404"));
        applyPersonBody(person, request.json().getAsJsonObject());
        return ids(personId);
    }

    private Response editInterests(Request request, String slug) {
        List<Long> ids = new ArrayList<>();
        for (JsonElement element : request.json().getAsJsonArray()) {
            JsonObject body = element.getAsJsonObject();
            JsonObject person = find(rows(slug, "person"), body.get("id").getAsLong());
            if (person == null) continue;
            person.add("category", body.get("category"));
            touch(person);
            ids.add(person.get("id").getAsLong());
        }
        return Response.json(200, ids);
    }

    private Response person(Request request, String slug, long id, String what) {
        JsonObject person = find(rows(slug, "person"), id);
        if (what.equals("schedule")) {
            List<JsonObject> busy = new ArrayList<>();
            for (JsonObject mail : rows(slug, "mail")) {
                String type = mail.get("type").getAsString();
                boolean agenda = type.equals("appointment") || (type.equals("meeting") && mail.get("status").getAsInt() == 1);
                if (agenda && mail.get("active").getAsInt() == 1 && involves(mail, id)) busy.add(mail);
            }
            if (busy.isEmpty()) return Response.json(404, error("404"));
            JsonObject json = new JsonObject();
            json.addProperty("last_update", now());
            json.add("content", GSON.toJsonTree(busy));
            return Response.json(200, json);
        }
        return person == null ? Response.json(404, error("404")) : Response.json(200, person);
    }

    private static boolean involves(JsonObject mail, long personId) {
        if (mail.get("from_person").getAsLong() == personId) return true;
        if (mail.has("person")) for (JsonElement person : mail.getAsJsonArray("person")) if (person.getAsLong() == personId) return true;
        return false;
    }

    private Response entityBookmarks(Request request, String slug, String mode, String link) {
        List<JsonObject> found = new ArrayList<>();
        int likes = 0, comments = 0;
        for (JsonObject bookmark : rows(slug, "bookmark")) {
            if (!bookmark.get("mode").getAsString().equals(mode) || !bookmark.get("link").getAsString().equals(link)) continue;
            found.add(bookmark);
            if (bookmark.get("active").getAsInt() > 0) {
                if (bookmark.get("type").getAsString().equals("like")) likes++;
                if (bookmark.get("type").getAsString().equals("comment")) comments++;
            }
        }
        if (request.method.equals("HEAD")) {
            Response response = new Response();
            response.headers.put("ralf-count-like", String.valueOf(likes));
            response.headers.put("ralf-count-comment", String.valueOf(comments));
            return response;
        }
        JsonObject json = new JsonObject();
        json.addProperty("last_update", now());
        json.add("content", GSON.toJsonTree(found));
        return Response.json(200, json);
    }

    private Response ids(long... ids) {
        List<Long> list = new ArrayList<>();
        for (long id : ids) list.add(id);
        return Response.json(200, list);
    }

    /** Stores each row of a list the app posts; answers their new ids in order. */
    private Response created(List<JsonObject> rows, JsonArray body) {
        List<Long> ids = new ArrayList<>();
        for (JsonElement element : body) ids.add(insert(rows, element.getAsJsonObject().deepCopy()));
        return Response.json(200, ids);
    }

    /** Applies each row of a list the app puts (matched on id); answers their ids. */
    private Response updated(List<JsonObject> rows, JsonArray body) {
        List<Long> ids = new ArrayList<>();
        for (JsonElement element : body) {
            JsonObject changes = element.getAsJsonObject();
            JsonObject row = find(rows, changes.get("id").getAsLong());
            if (row == null) continue;
            for (Map.Entry<String, JsonElement> entry : changes.entrySet()) row.add(entry.getKey(), entry.getValue());
            touch(row);
            ids.add(row.get("id").getAsLong());
        }
        return Response.json(200, ids);
    }

    /** Marks the rows named by the path or by the id parameters deleted; answers their ids. */
    private Response deleted(Request request, List<JsonObject> rows, String[] parts, int idIndex) {
        List<String> idList = parts.length > idIndex ? java.util.Collections.singletonList(parts[idIndex]) : request.query.get("id");
        List<Long> ids = new ArrayList<>();
        if (idList != null) {
            for (String id : idList) {
                JsonObject row = find(rows, Long.parseLong(id));
                if (row == null) continue;
                row.addProperty("active", 0);
                touch(row);
                ids.add(row.get("id").getAsLong());
            }
        }
        return Response.json(200, ids);
    }

    private Response userCall(Request request, String slug, String userId, String[] parts) throws Exception {
        if (account(userId) == null) return Response.json(401, error("401"));
        long me = personOf(slug, userId);
        String what = parts[2];
        String method = request.method;
        switch (what) {
            case "mail": {
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject mail : rows(slug, "mail")) if (involves(mail, me)) mine.add(mail);
                return list(request, mine, false);
            }
            case "message":
            case "meeting":
            case "appointment":
                if (method.equals("DELETE")) return deleted(request, rows(slug, "mail"), parts, 3);
                return createMails(request, slug, what, me);
            case "meeting_response":
                return replyMeetings(request, slug);
            case "bookmark":
                if (method.equals("GET")) {
                    List<JsonObject> mine = new ArrayList<>();
                    for (JsonObject bookmark : rows(slug, "bookmark")) {
                        if (bookmark.get("from_person").getAsLong() == me && !bookmark.get("type").getAsString().equals("comment")) mine.add(bookmark);
                    }
                    return list(request, mine, false);
                }
                if (method.equals("POST")) return created(rows(slug, "bookmark"), withPerson(request.json().getAsJsonArray(), me));
                if (method.equals("PUT")) return updated(rows(slug, "bookmark"), request.json().getAsJsonArray());
                return deleted(request, rows(slug, "bookmark"), parts, 3);
            case "entry":
                if (method.equals("POST")) {
                    JsonArray entries = request.json().getAsJsonArray();
                    for (JsonElement entry : entries) entry.getAsJsonObject().addProperty("pub_date", now() - 1);
                    return created(rows(slug, "entry"), entries);
                }
                return deleted(request, rows(slug, "entry"), parts, 3);
            case "question":
                if (method.equals("POST")) {
                    JsonArray questions = request.json().getAsJsonArray();
                    for (JsonElement question : questions) question.getAsJsonObject().addProperty("type", "question");
                    return created(rows(slug, "question"), questions);
                }
                if (method.equals("PUT")) return updated(rows(slug, "question"), request.json().getAsJsonArray());
                return deleted(request, rows(slug, "question"), parts, 3);
            case "note":
                if (method.equals("GET")) {
                    List<JsonObject> mine = new ArrayList<>();
                    for (JsonObject note : rows(slug, "note")) if (note.get("user").getAsString().equals(userId)) mine.add(note);
                    return list(request, mine, false);
                }
                if (method.equals("POST")) return created(rows(slug, "note"), withUser(request.json().getAsJsonArray(), userId));
                if (method.equals("PUT")) return updated(rows(slug, "note"), request.json().getAsJsonArray());
                return deleted(request, rows(slug, "note"), parts, 3);
            case "lead":
                if (parts.length == 5 && parts[4].equals("attachment")) {
                    JsonObject lead = find(rows(slug, "lead"), Long.parseLong(parts[3]));
                    if (lead == null) return Response.json(404, error("404"));
                    lead.add("attachment", request.json());
                    touch(lead);
                    return ids(lead.get("id").getAsLong());
                }
                if (method.equals("POST")) return created(rows(slug, "lead"), request.json().getAsJsonArray());
                if (method.equals("PUT")) return updated(rows(slug, "lead"), request.json().getAsJsonArray());
                return deleted(request, rows(slug, "lead"), parts, 3);
            default:
                return Response.json(404, error("404"));
        }
    }

    private static JsonArray withPerson(JsonArray rows, long personId) {
        for (JsonElement row : rows) row.getAsJsonObject().addProperty("from_person", personId);
        return rows;
    }

    private static JsonArray withUser(JsonArray rows, String userId) {
        for (JsonElement row : rows) row.getAsJsonObject().addProperty("user", userId);
        return rows;
    }

    /**
     * A message goes to its people (a reply changes its thread); a meeting is refused (409) when it
     * clashes with the agenda of someone in it; an appointment is the user's own.
     */
    private Response createMails(Request request, String slug, String type, long me) {
        List<JsonObject> mails = rows(slug, "mail");
        List<Long> ids = new ArrayList<>();
        for (JsonElement element : request.json().getAsJsonArray()) {
            JsonObject mail = element.getAsJsonObject().deepCopy();
            mail.addProperty("type", type);
            mail.addProperty("from_person", me);
            mail.addProperty("created_time", now());
            mail.addProperty("updated_time", now());
            if (!mail.has("person")) mail.add("person", new JsonArray());
            if (!mail.getAsJsonArray("person").contains(new JsonPrimitive(me))) mail.getAsJsonArray("person").add(me);
            if (type.equals("meeting") && clashes(mails, mail)) return Response.json(409, error("409"));
            mail.addProperty("status", type.equals("appointment") ? 1 : 0);
            ids.add(insert(mails, mail));
            long parent = mail.has("parent") ? mail.get("parent").getAsLong() : 0;
            JsonObject thread = parent != 0 ? find(mails, parent) : null;
            if (thread != null) {
                thread.addProperty("updated_time", now());
                touch(thread);
            }
        }
        return Response.json(200, ids);
    }

    private boolean clashes(List<JsonObject> mails, JsonObject meeting) {
        long start = meeting.get("start_time").getAsLong(), end = meeting.get("end_time").getAsLong();
        for (JsonObject mail : mails) {
            String type = mail.get("type").getAsString();
            if (!(type.equals("meeting") || type.equals("appointment")) || mail.get("active").getAsInt() != 1) continue;
            if (mail.get("status").getAsInt() > 1 || mail.get("start_time").getAsLong() >= end || mail.get("end_time").getAsLong() <= start) continue;
            for (JsonElement person : meeting.getAsJsonArray("person")) if (involves(mail, person.getAsLong())) return true;
        }
        return false;
    }

    /** An answer to a meeting becomes a mail of its thread, and the meeting takes its status. */
    private Response replyMeetings(Request request, String slug) {
        List<JsonObject> mails = rows(slug, "mail");
        List<Long> ids = new ArrayList<>();
        for (JsonElement element : request.json().getAsJsonArray()) {
            JsonObject response = element.getAsJsonObject().deepCopy();
            JsonObject meeting = find(mails, response.get("parent").getAsLong());
            if (meeting == null) return Response.json(404, error("404"));
            response.addProperty("type", "meeting_response");
            response.addProperty("created_time", now());
            response.addProperty("updated_time", now());
            ids.add(insert(mails, response));
            meeting.addProperty("status", response.get("status").getAsInt());
            meeting.addProperty("updated_time", now());
            touch(meeting);
        }
        return Response.json(200, ids);
    }

    private Response teamCall(Request request, String slug, String teamId, String what) {
        List<JsonObject> team = new ArrayList<>();
        if (what.equals("lead")) {
            for (JsonObject lead : rows(slug, "lead")) if (lead.get("team").getAsString().equals(teamId)) team.add(lead);
        } else {
            List<Long> members = new ArrayList<>();
            for (JsonObject person : rows(slug, "person")) if (person.has("team") && person.get("team").getAsString().equals(teamId)) members.add(person.get("id").getAsLong());
            for (JsonObject bookmark : rows(slug, "bookmark")) {
                if (members.contains(bookmark.get("from_person").getAsLong()) && !bookmark.get("type").getAsString().equals("comment")) team.add(bookmark);
            }
        }
        return list(request, team, false);
    }

    /** Adds people to a lead team (by email; one not in the event is registered) or moves them. */
    private Response teamMembers(Request request, String slug) {
        List<Long> ids = new ArrayList<>();
        for (JsonElement element : request.json().getAsJsonArray()) {
            JsonObject body = element.getAsJsonObject();
            JsonObject person = body.get("id").getAsLong() != 0 ? find(rows(slug, "person"), body.get("id").getAsLong()) : null;
            if (person == null && body.has("email")) {
                for (JsonObject candidate : rows(slug, "person")) {
                    if (candidate.has("mail") && candidate.get("mail").getAsString().equalsIgnoreCase(body.get("email").getAsString())) person = candidate;
                }
            }
            if (person == null) {
                person = new JsonObject();
                person.addProperty("type", body.has("type") ? body.get("type").getAsString() : "registered");
                person.add("mail", body.get("email"));
                person.add("name", body.get("email"));
                insert(rows(slug, "person"), person);
            }
            person.add("team", body.get("team"));
            touch(person);
            ids.add(person.get("id").getAsLong());
        }
        return Response.json(200, ids);
    }

    // ---- passport server

    private Response passport(Request request) throws Exception {
        String[] parts = request.path.substring(1).split("/");
        if (parts[0].equals("password") && parts.length > 1 && parts[1].equals("recovery")) {
            Map<String, String> form = form(new String(request.body, StandardCharsets.UTF_8));
            if (accountByEmail(form.get("email")) == null) return Response.json(404, error("404"));
            mRecoveries.add(form.get("email"));
            return Response.json(200, new JsonObject());
        }
        if (parts[0].equals("event") && parts.length == 4 && parts[2].equals("lead") && parts[3].equals("backup")) {
            byte[] backup = multipart(request, "backup");
            if (backup == null) return Response.json(400, error("400"));
            mFiles.put("backup_" + parts[1] + "_" + mIds.incrementAndGet() + ".json", backup);
            return Response.json(200, new JsonObject());
        }
        if (parts[0].equals("image") || (parts[0].equals("event") && parts.length >= 3 && parts[2].equals("image"))) {
            JsonObject account = accountByToken(String.valueOf(request.param("access_token")));
            if (account == null) return Response.json(401, error("401"));
            byte[] photo = multipart(request, "photo");
            if (photo == null) return Response.json(400, error("400"));
            String name = "upload_" + mIds.incrementAndGet() + ".png";
            mFiles.put(name, photo);
            JsonObject answer = new JsonObject();
            answer.addProperty("image", FILES + name);
            answer.addProperty("thumbnail", FILES + name);
            if (parts[0].equals("image") && parts.length == 3 && parts[1].equals("person")) setPersonPhoto(account, Long.parseLong(parts[2]), FILES + name);
            return Response.json(200, answer);
        }
        return Response.json(404, error("404"));
    }

    private void setPersonPhoto(JsonObject account, long personId, String url) {
        for (Map.Entry<String, JsonElement> event : account.getAsJsonObject("persons").entrySet()) {
            JsonObject person = find(rows(event.getKey(), "person"), personId);
            if (person == null) continue;
            JsonObject attachment = new JsonObject();
            JsonArray images = new JsonArray();
            images.add(url);
            attachment.add("image", images);
            attachment.add("thumbnail", images);
            person.add("attachment", attachment);
            touch(person);
        }
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return form;
    }

    /** The bytes of one named part of a multipart body. */
    private static byte[] multipart(Request request, String partName) {
        if (request.contentType == null || !request.contentType.contains("boundary=")) return null;
        byte[] boundary = ("--" + request.contentType.substring(request.contentType.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(request.body, StandardCharsets.ISO_8859_1);
        String marker = new String(boundary, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(marker))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.substring(0, headerEnd).contains("name=\"" + partName + "\"")) continue;
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    private Response file(String name) {
        byte[] bytes = mFiles.get(name);
        if (bytes == null) return Response.json(404, error("404"));
        Response response = new Response();
        response.body = bytes;
        response.contentType = name.endsWith(".json") ? "application/json" : "image/png";
        return response;
    }

    /** A 1x1 grey PNG, for the pictures the seed data names (its "images"). */
    private static byte[] placeholderPng() {
        return java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGPYsO8oAARVAjQQjkT9AAAAAElFTkSuQmCC");
    }

    // ---- LinkedIn sign-in (a plain stand-in of its three calls)

    private Response linkedIn(Request request) throws Exception {
        // No sign-in or consent page is shown. The request is answered at once with a redirect
        // that carries a code made from the client id, whereas LinkedIn first has the member sign
        // in and approve the app.
        if (request.path.equals("/uas/oauth2/authorization")) {
            Response response = new Response();
            response.status = 302;
            response.headers.put("Location", request.param("redirect_uri") + "?code=" + hash(String.valueOf(request.param("client_id"))).substring(0, 16)
                    + "&state=" + request.param("state"));
            response.body = new byte[0];
            return response;
        }
        // Any code and any client secret pass as long as both are present, whereas LinkedIn checks
        // them against the code it issued and the app's registration.
        if (request.path.equals("/uas/oauth2/accessToken")) {
            if (request.param("code") == null || request.param("client_secret") == null) return Response.json(400, error("400"));
            JsonObject token = new JsonObject();
            token.addProperty("access_token", hash(request.param("code")));
            token.addProperty("expires_in", 5184000);
            return Response.json(200, token);
        }
        // Any bearer token gets the same seeded profile, whatever member the path names, whereas
        // LinkedIn checks the token and answers for that token's member.
        if (request.path.startsWith("/v1/people/")) {
            if (request.authorization == null || !request.authorization.startsWith("Bearer ")) return Response.json(401, error("401"));
            return Response.json(200, mLinkedIn);
        }
        return Response.json(404, error("404"));
    }
}
