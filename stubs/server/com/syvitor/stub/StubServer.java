package com.syvitor.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the company server the app talks to, which can't be had here: a small HTTPS server
 * on loopback that answers the app's calls the way its request and response classes shape them.
 * It keeps its state in memory, seeded from stubs/server-data.json, checks credentials and the
 * Bearer token, filters and pages lists and stores what is posted. Dates in the data are written
 * relative to the day the server starts: {"dayOffset": -1} is yesterday (yyyy-MM-dd), and
 * {"dayOffset": 0, "time": "10:00"} today at 10:00 in epoch milliseconds (system time zone); links
 * to the stand-in itself are written {"standInPath": "/images/crates.png"}.
 *
 * Run: java -cp ... com.syvitor.stub.StubServer [port] [data file]  (README: "The server's stand-in").
 */
public class StubServer {

    public static final String KEYSTORE = System.getProperty("stub.keystore", "target/stub-server.p12");
    public static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

    interface Handler {
        void handle(Call call) throws IOException;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean open;
        final Handler handler;

        Route(String method, String path, boolean open, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(path.replaceAll("\\{\\w+\\}", "([^/]+)"));
            this.open = open;
            this.handler = handler;
        }
    }

    /** One request: its path parameters, query, body and the signed-in user. */
    final class Call {
        final HttpExchange exchange;
        final Matcher path;
        final Map<String, String> query;
        JsonObject user;

        Call(HttpExchange exchange, Matcher path) {
            this.exchange = exchange;
            this.path = path;
            this.query = parseQuery(exchange.getRequestURI().getRawQuery());
        }

        String param(int i) {
            return path.group(i);
        }

        int intParam(int i) {
            return Integer.parseInt(path.group(i));
        }

        JsonObject body() throws IOException {
            try (InputStream in = exchange.getRequestBody()) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            }
        }

        /** Every value of a parameter the query repeats (name=1&name=2). */
        List<String> queryAll(String name) {
            List<String> values = new ArrayList<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                if (pair.startsWith(name + "=")) {
                    values.add(URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8));
                }
            }
            return values;
        }

        int queryInt(String name, int fallback) {
            String value = query.get(name);
            return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
        }

        /** The organization in the path, which the user must belong to. */
        int org() throws IOException {
            int orgId = intParam(1);
            for (JsonElement id : user.getAsJsonArray("organizations")) {
                if (id.getAsInt() == orgId) {
                    return orgId;
                }
            }
            throw new Refusal(403, "not a member of organization " + orgId);
        }
    }

    static final class Refusal extends IOException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final JsonObject data;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Integer> failedLogins = new ConcurrentHashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private final List<String> requests = java.util.Collections.synchronizedList(new ArrayList<>());
    private HttpsServer server;
    private volatile CountDownLatch held;
    private final Map<String, Integer> refused = new ConcurrentHashMap<>();

    public StubServer(Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = replacePlaceholders(JsonParser.parseReader(reader), StubServer::relativeDate).getAsJsonObject();
        }
        routes();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/server-data.json");
        StubServer stub = new StubServer(file);
        stub.start(port);
        System.out.println("Stub server listening on https://127.0.0.1:" + stub.port()
                + " (the app's serviceUrl setting: 127.0.0.1:" + stub.port() + ")");
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public void start(int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::dispatch);
        server.start();
        replacePlaceholders(data, this::standInLink);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The server's state, as seeded and changed by the calls. */
    public JsonObject data() {
        return data;
    }

    /** Ends every session, as expired tokens do: calls with an earlier token get 401. */
    public void revokeTokens() {
        tokens.clear();
    }

    /** Holds the replies to come until release() (half a minute at most), as a slow network does while a screen starts. */
    public void hold() {
        held = new CountDownLatch(1);
    }

    public void release() {
        CountDownLatch latch = held;
        held = null;
        if (latch != null) {
            latch.countDown();
        }
    }

    /**
     * From now on answers this call ("METHOD /path", or "METHOD /path/*" for every path under it)
     * with the code alone, as a failing server does.
     */
    public void refuse(String call, int code) {
        refused.put(call, code);
    }

    /** "METHOD /path" of every request served so far, in order. */
    public List<String> requests() {
        return requests;
    }

    private void routes() {
        route("POST", "/api/authenticate", true, this::authenticate);
        route("GET", "/api/mobileAppVersion/{platform}", true, call -> send(call, 200, data.get("appVersion")));
        route("POST", "/api/users/passwordRecovery", true, this::recoverPassword);
        route("GET", "/api/re-authenticate", false, this::reauthenticate);
        route("POST", "/api/users/passwordChange", false, this::changePassword);
        route("GET", "/api/timezones", false, call -> send(call, 200, data.get("timezones")));
        route("GET", "/api/organizations/{o}/labels/{lang}", false,
                call -> send(call, 200, data.getAsJsonObject("labels").get(String.valueOf(call.org()))));
        route("GET", "/api/organizations/{o}/gpsPingConfig", false,
                call -> send(call, 200, data.getAsJsonObject("gpsPingConfig").get(String.valueOf(call.org()))));
        route("POST", "/api/organizations/{o}/gpsPingData", false, this::gpsPing);
        route("GET", "/api/organizations/{o}/passwordPolicy", false,
                call -> send(call, 200, data.getAsJsonObject("passwordPolicy").get(String.valueOf(call.org()))));
        route("GET", "/api/organizations/{o}/permissions", false, this::permissions);
        route("GET", "/api/organizations/{o}/stores", false, this::stores);
        route("GET", "/api/organizations/{o}/stores/{id}", false,
                call -> send(call, 200, find(inOrg("stores", call.org()), call.intParam(2))));
        route("GET", "/api/organizations/{o}/stores/groupStores/{groupId}", false, this::groupStores);
        route("GET", "/api/organizations/{o}/stores/activityStores", false, this::activityStores);
        route("GET", "/api/organizations/{o}/activityItems", false, this::activityItems);
        route("GET", "/api/organizations/{o}/metrics", false, this::metrics);
        route("GET", "/api/organizations/{o}/stores/visitCounters", false, this::visitCounters);
        route("GET", "/api/organizations/{o}/groups", false, call -> send(call, 200, inOrg("groups", call.org())));
        route("GET", "/api/organizations/{o}/countries", false, this::countries);
        route("GET", "/api/organizations/{o}/storeVisitEventTypes", false,
                call -> send(call, 200, inOrg("eventTypes", call.org())));
        route("GET", "/api/organizations/{o}/scheduledVisitEntries", false, this::scheduledVisits);
        route("POST", "/api/organizations/{o}/scheduledVisitEntries/", false, this::saveScheduledVisit);
        route("GET", "/api/organizations/{o}/scheduledVisitEntries/{id}", false,
                call -> send(call, 200, find(inOrg("scheduledVisits", call.org()), call.intParam(2))));
        route("POST", "/api/organizations/{o}/scheduledVisitEntries/{id}", false, this::saveScheduledVisit);
        route("DELETE", "/api/organizations/{o}/scheduledVisitEntries/{id}", false, call -> {
            data.getAsJsonArray("scheduledVisits").remove(find(inOrg("scheduledVisits", call.org()), call.intParam(2)));
            send(call, 200, new JsonObject());
        });
        route("GET", "/api/organizations/{o}/tasks", false, this::tasks);
        route("GET", "/api/organizations/{o}/tasks/{id}", false,
                call -> send(call, 200, find(inOrg("tasks", call.org()), call.intParam(2))));
        route("POST", "/api/organizations/{o}/tasks/{id}", false, this::updateTask);
        route("GET", "/api/organizations/{o}/contacts", false, this::contacts);
        route("POST", "/api/organizations/{o}/contacts/", false, this::saveContact);
        route("GET", "/api/organizations/{o}/contacts/{id}", false,
                call -> send(call, 200, find(inOrg("contacts", call.org()), call.intParam(2))));
        route("POST", "/api/organizations/{o}/contacts/{id}", false, this::saveContact);
        route("GET", "/api/organizations/{o}/states/byCountry/{countryId}", false,
                call -> send(call, 200, find(inOrg("countries", call.org()), call.intParam(2)).get("states")));
        route("GET", "/api/organizations/{o}/photos/categories", false,
                call -> send(call, 200, inOrg("photoCategories", call.org())));
        route("POST", "/api/organizations/{o}/helpDeskTickets", false, this::helpDeskTicket);
        route("GET", "/api/organizations/{o}/alerts/config", false, call -> send(call, 200, alertConfig(call)));
        route("POST", "/api/organizations/{o}/alerts/config", false, this::updateAlertConfig);
        new VisitCalls(this, data).routes();
        new CallbackCalls(this).routes();
        new OutOfOfficeCalls(this, data).routes();
        new StoreCalls(this).routes();
        new ActivityCalls(this).routes();
        new PhotoCalls(this).routes();
    }

    void route(String method, String path, boolean open, Handler handler) {
        routes.add(new Route(method, path, open, handler));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        // A request is listed once it knows whether it is held: hold() after it is listed holds only later ones.
        CountDownLatch latch = held;
        requests.add(method + " " + path);
        try {
            if (latch != null) {
                latch.await(30, TimeUnit.SECONDS);
            }
            for (Map.Entry<String, Integer> refusal : refused.entrySet()) {
                String call = refusal.getKey();
                if (call.equals(method + " " + path) || call.endsWith("/*") && (method + " " + path).startsWith(call.substring(0, call.length() - 1))) {
                    sendText(exchange, refusal.getValue(), "refused");
                    return;
                }
            }
            // Of the routes that match, the one with the fewest path parameters: stores/activityStores before stores/{id}.
            Route found = null;
            Matcher foundPath = null;
            for (Route route : routes) {
                Matcher matcher = route.pattern.matcher(path);
                if (route.method.equals(method) && matcher.matches() && (found == null || matcher.groupCount() < foundPath.groupCount())) {
                    found = route;
                    foundPath = matcher;
                }
            }
            if (found == null) {
                sendText(exchange, 404, "no such call: " + method + " " + path);
                return;
            }
            Call call = new Call(exchange, foundPath);
            if (!found.open) {
                call.user = signedInUser(exchange);
            }
            found.handler.handle(call);
        } catch (Refusal refusal) {
            sendText(exchange, refusal.code, refusal.getMessage());
        } catch (RuntimeException | InterruptedException e) {
            sendText(exchange, 400, "bad request: " + e);
        } finally {
            exchange.close();
        }
    }

    private JsonObject signedInUser(HttpExchange exchange) throws Refusal {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String username = header != null && header.startsWith("Bearer ") ? tokens.get(header.substring(7)) : null;
        if (username == null) {
            throw new Refusal(401, "missing or unknown token");
        }
        return user(username);
    }

    private JsonObject user(String username) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("username").getAsString().equalsIgnoreCase(username)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private String issueToken(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("username").getAsString());
        return token;
    }

    private void authenticate(Call call) throws IOException {
        JsonObject body = call.body();
        JsonObject user = user(body.get("username").getAsString());
        int maxFailures = data.get("maxFailedLogins").getAsInt();
        if (user == null) {
            send(call, 401, locked(false));
            return;
        }
        String name = user.get("username").getAsString();
        if (failedLogins.getOrDefault(name, 0) >= maxFailures) {
            send(call, 401, locked(true));
            return;
        }
        if (!user.get("password").getAsString().equals(body.get("password").getAsString())) {
            int failures = failedLogins.merge(name, 1, Integer::sum);
            send(call, 401, locked(failures >= maxFailures));
            return;
        }
        failedLogins.remove(name);

        JsonObject profile = new JsonObject();
        for (String field : new String[]{"userId", "firstName", "lastName", "email", "passwordExpiresOn", "passwordReset"}) {
            profile.add(field, user.get(field));
        }
        JsonArray organizations = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("organizations")) {
            organizations.add(find(data.getAsJsonArray("organizations"), id.getAsInt()));
        }
        profile.add("organizations", organizations);
        JsonObject result = new JsonObject();
        result.addProperty("token", issueToken(user));
        result.add("userProfile", profile);
        send(call, 200, result);
    }

    private static JsonObject locked(boolean locked) {
        JsonObject error = new JsonObject();
        error.addProperty("accountLocked", locked);
        return error;
    }

    private void reauthenticate(Call call) throws IOException {
        sendText(call.exchange, 200, issueToken(call.user));
    }

    /** A name and e-mail that match no user get the same status, and nothing is recorded: the answer tells nothing. */
    private void recoverPassword(Call call) throws IOException {
        JsonObject body = call.body();
        JsonObject user = user(body.get("username").getAsString());
        if (user == null || !user.get("email").getAsString().equalsIgnoreCase(body.get("email").getAsString())) {
            send(call, 200, status(1));
            return;
        }
        JsonObject request = new JsonObject();
        request.add("username", user.get("username"));
        request.addProperty("requestedOn", LocalDate.now().toString());
        data.getAsJsonArray("passwordRecoveries").add(request);
        send(call, 200, status(1));
    }

    /** Status -1: wrong current password; -2: a remembered password reused. */
    private void changePassword(Call call) throws IOException {
        JsonObject body = call.body();
        JsonObject user = call.user;
        if (!user.get("password").getAsString().equals(body.get("currentPassword").getAsString())) {
            send(call, 400, status(-1));
            return;
        }
        String newPassword = body.get("newPassword").getAsString();
        JsonArray history = user.getAsJsonArray("previousPasswords");
        if (history.contains(gson.toJsonTree(newPassword)) || newPassword.equals(user.get("password").getAsString())) {
            send(call, 400, status(-2));
            return;
        }
        history.add(user.get("password"));
        user.addProperty("password", newPassword);
        user.addProperty("passwordReset", false);
        send(call, 200, status(1));
    }

    private static JsonObject status(int status) {
        JsonObject result = new JsonObject();
        result.addProperty("status", status);
        return result;
    }

    /** The stores assigned to the user asked (all without assignedTo); with daysWithNoVisit, only those with no visit in that many days. */
    private void stores(Call call) throws IOException {
        int orgId = call.org();
        JsonArray stores = inOrg("stores", orgId);
        String assignedTo = call.query.get("assignedTo");
        int days = call.queryInt("daysWithNoVisit", 0);
        JsonArray list = new JsonArray();
        for (JsonElement store : stores) {
            JsonArray assigned = store.getAsJsonObject().getAsJsonArray("assignedTo");
            if ((assignedTo == null || assigned.contains(gson.toJsonTree(assignedTo.toLowerCase())))
                    && (days == 0 || lastVisit(orgId, store.getAsJsonObject().get("id")) < System.currentTimeMillis() - days * 86_400_000L)) {
                list.add(store);
            }
        }
        send(call, 200, page(list, call, firstIndexAsked(call)));
    }

    /** The organization's permissions, and those the user holds beside them (e.g. ACTIVITY). */
    private void permissions(Call call) throws IOException {
        JsonArray list = data.getAsJsonObject("permissions").getAsJsonArray(String.valueOf(call.org())).deepCopy();
        if (call.user.has("permissions")) {
            list.addAll(call.user.getAsJsonArray("permissions"));
        }
        send(call, 200, list);
    }

    /**
     * The signed-in user's stores of a group (group 0: of every group), a page at a time; each tells
     * in which of the asked daysWithNoVisit windows (days back from now) the store has had no visit.
     */
    private void groupStores(Call call) throws IOException {
        int orgId = call.org();
        long now = System.currentTimeMillis();
        JsonArray list = new JsonArray();
        for (JsonElement entry : inOrg("stores", orgId)) {
            JsonObject store = entry.getAsJsonObject().deepCopy();
            if ((call.intParam(2) != 0 && store.get("groupId").getAsInt() != call.intParam(2)) || !store.getAsJsonArray("assignedTo").contains(call.user.get("username"))) {
                continue;
            }
            long lastVisit = lastVisit(orgId, store.get("id"));
            JsonArray noVisit = new JsonArray();
            for (String days : call.queryAll("daysWithNoVisit")) {
                if (lastVisit < now - Long.parseLong(days) * 86_400_000L) {
                    noVisit.add(Integer.parseInt(days));
                }
            }
            store.add("daysWithNoVisit", noVisit);
            list.add(store);
        }
        send(call, 200, page(list, call, firstIndexAsked(call)));
    }

    /** The stores of the organization that hold activity items (of the user activityUserId when asked). */
    private void activityStores(Call call) throws IOException {
        int orgId = call.org();
        String userId = call.query.get("activityUserId");
        JsonArray list = new JsonArray();
        for (JsonElement store : inOrg("stores", orgId)) {
            for (JsonElement item : inOrg("activityItems", orgId)) {
                JsonObject activity = item.getAsJsonObject();
                if (activity.get("storeId").equals(store.getAsJsonObject().get("id"))
                        && (userId == null || activity.get("userId").getAsString().equals(userId))) {
                    list.add(store);
                    break;
                }
            }
        }
        send(call, 200, page(list, call));
    }

    /**
     * Activity items, scheduled (isScheduled=1) or not, active ones with isActive=true, of the users
     * in userIds; startDate, scheduledStartDate and scheduledEndDate From/To (yyyy-MM-dd, both days
     * included) bound those times; sorted by orderBy in orderDirection.
     */
    private void activityItems(Call call) throws IOException {
        String userIds = call.query.get("userIds");
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement item : inOrg("activityItems", call.org())) {
            JsonObject activity = item.getAsJsonObject();
            boolean kept = activity.get("scheduled").getAsBoolean() == (call.queryInt("isScheduled", 0) == 1)
                    && (!"true".equals(call.query.get("isActive")) || activity.get("active").getAsBoolean())
                    && (userIds == null || List.of(userIds.split(",")).contains(activity.get("userId").getAsString()));
            for (String bound : new String[]{"startDate", "scheduledStartDate", "scheduledEndDate"}) {
                String day = LocalDate.ofInstant(Instant.ofEpochMilli(activity.get(bound + "Time").getAsLong()), ZoneId.systemDefault()).toString();
                String from = call.query.get(bound + "From");
                String to = call.query.get(bound + "To");
                kept &= (from == null || day.compareTo(from) >= 0) && (to == null || day.compareTo(to) <= 0);
            }
            if (kept) {
                items.add(activity);
            }
        }
        String orderBy = call.query.get("orderBy");
        if (orderBy != null) {
            String field = Character.toLowerCase(orderBy.charAt(0)) + orderBy.substring(1);
            Comparator<JsonObject> order = Comparator.comparingLong(activity -> activity.get(field).getAsLong());
            items.sort("DESC".equalsIgnoreCase(call.query.get("orderDirection")) ? order.reversed() : order);
        }
        JsonArray list = new JsonArray();
        items.forEach(list::add);
        send(call, 200, page(list, call));
    }

    /**
     * The user's metrics for the current month, each with the user's figure (myGoals) and that of
     * the organization's users together (teamGoals): the visits expected (visitGoal), the share of
     * them due by today, the visits made and, where the organization counts contribution, the
     * visits made per hundred due.
     */
    private void metrics(Call call) throws IOException {
        int orgId = call.org();
        int[] mine = visitFigures(orgId, call.user);
        int[] team = visitFigures(orgId, null);
        JsonArray list = new JsonArray();
        if (find(data.getAsJsonArray("organizations"), orgId).get("contribution").getAsBoolean()) {
            list.add(metric("Contribution %", mine[1] == 0 ? 0 : mine[2] * 100 / mine[1], team[1] == 0 ? 0 : team[2] * 100 / team[1]));
        }
        list.add(metric("Goal Visits to Date", mine[1], team[1]));
        list.add(metric("Total Visits Expected", mine[0], team[0]));
        list.add(metric("Actual Qualified Visits", mine[2], team[2]));
        send(call, 200, list);
    }

    /** {visits expected this month, of them due by today, visits made this month} of one user, or of all the organization's. */
    private int[] visitFigures(int orgId, JsonObject onlyUser) {
        LocalDate today = LocalDate.now();
        long monthStart = today.withDayOfMonth(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        int[] figures = new int[3];
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if ((onlyUser == null || onlyUser == user) && user.getAsJsonArray("organizations").contains(new JsonPrimitive(orgId))) {
                int expected = user.has("visitGoal") ? user.get("visitGoal").getAsInt() : 0;
                figures[0] += expected;
                figures[1] += expected * today.getDayOfMonth() / today.lengthOfMonth();
                for (JsonElement visit : inOrg("visits", orgId)) {
                    if (visit.getAsJsonObject().get("userId").equals(user.get("userId")) && visitTime(visit.getAsJsonObject()) >= monthStart) {
                        figures[2]++;
                    }
                }
            }
        }
        return figures;
    }

    private static JsonObject metric(String title, int myGoals, int teamGoals) {
        JsonObject metric = new JsonObject();
        metric.addProperty("title", title);
        metric.addProperty("myGoals", String.valueOf(myGoals));
        metric.addProperty("teamGoals", String.valueOf(teamGoals));
        return metric;
    }

    /** When the store's last visit began (Long.MIN_VALUE if it has none). */
    private long lastVisit(int orgId, JsonElement storeId) {
        long last = Long.MIN_VALUE;
        for (JsonElement visit : inOrg("visits", orgId)) {
            if (visit.getAsJsonObject().get("storeId").equals(storeId)) {
                last = Math.max(last, visitTime(visit.getAsJsonObject()));
            }
        }
        return last;
    }

    /**
     * The user's visit targets this month, one per store: the days left in the month, the user's
     * visits there since the month began against the target ("done/target"), and how many are still due.
     */
    private void visitCounters(Call call) throws IOException {
        int orgId = call.org();
        LocalDate today = LocalDate.now();
        long monthStart = today.withDayOfMonth(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        JsonArray list = new JsonArray();
        for (JsonElement element : inOrg("visitTargets", orgId)) {
            JsonObject target = element.getAsJsonObject();
            if (!target.get("username").equals(call.user.get("username"))) {
                continue;
            }
            int done = 0;
            for (JsonElement visit : inOrg("visits", orgId)) {
                JsonObject v = visit.getAsJsonObject();
                if (v.get("storeId").equals(target.get("storeId")) && v.get("userId").equals(call.user.get("userId")) && visitTime(v) >= monthStart) {
                    done++;
                }
            }
            int visits = target.get("visits").getAsInt();
            JsonObject counter = new JsonObject();
            counter.add("storeId", target.get("storeId"));
            counter.add("storeName", find(inOrg("stores", orgId), target.get("storeId").getAsInt()).get("storeName"));
            counter.addProperty("daysLeft", today.lengthOfMonth() - today.getDayOfMonth());
            counter.addProperty("visitDetails", done + "/" + visits);
            counter.addProperty("visitToComplete", visits - done);
            list.add(counter);
        }
        send(call, 200, list);
    }

    /** When a submitted visit began: the time-in of its first time interval. */
    static long visitTime(JsonObject visit) {
        return visit.getAsJsonArray("originalTimeIntervals").get(0).getAsJsonObject().get("timeInDateTime").getAsLong();
    }

    private void countries(Call call) throws IOException {
        JsonArray countries = inOrg("countries", call.org()).deepCopy();
        if (!"true".equals(call.query.get("withStates"))) {
            for (JsonElement country : countries) {
                country.getAsJsonObject().remove("states");
            }
        }
        send(call, 200, countries);
    }

    /**
     * Entries of the org (of one group when groupId > 0; only the user's own with
     * retrieveAllMyEvents=true) starting from startDate through endDate (yyyy-MM-dd, UTC).
     */
    private void scheduledVisits(Call call) throws IOException {
        String startDate = call.query.get("startDate");
        String endDate = call.query.get("endDate");
        long from = startDate == null ? Long.MIN_VALUE : LocalDate.parse(startDate).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        long to = endDate == null ? Long.MAX_VALUE : LocalDate.parse(endDate).plusDays(1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        int groupId = call.queryInt("groupId", 0);
        JsonArray list = new JsonArray();
        for (JsonElement entry : inOrg("scheduledVisits", call.org())) {
            JsonObject visit = entry.getAsJsonObject();
            long start = visit.get("startTime").getAsLong();
            boolean others = "true".equals(call.query.get("retrieveAllMyEvents")) && !call.user.get("userId").equals(visit.get("userId"));
            if (start >= from && start < to && (groupId == 0 || visit.get("groupId").getAsInt() == groupId) && !others) {
                list.add(visit);
            }
        }
        send(call, 200, page(list, call));
    }

    /**
     * Creates an entry of the signed-in user (POST …/) or changes one (POST …/{id}): the store,
     * its group unless one is sent, and the event type's name come from the data.
     */
    private void saveScheduledVisit(Call call) throws IOException {
        int orgId = call.org();
        JsonObject body = call.body();
        boolean create = call.path.groupCount() < 2;
        JsonObject visit = create ? new JsonObject() : find(inOrg("scheduledVisits", orgId), call.intParam(2));
        JsonObject store = find(inOrg("stores", orgId), body.get("storeId").getAsInt());
        JsonObject type = find(inOrg("eventTypes", orgId), body.get("storeVisitEventTypeId").getAsInt());
        if (create) {
            visit.addProperty("id", nextId(data.getAsJsonArray("scheduledVisits")));
            visit.addProperty("orgId", orgId);
            visit.add("userId", call.user.get("userId"));
            data.getAsJsonArray("scheduledVisits").add(visit);
        }
        boolean groupSent = body.has("groupId") && body.get("groupId").getAsInt() > 0;
        visit.add("groupId", groupSent ? body.get("groupId") : store.get("groupId"));
        visit.add("storeId", store.get("id"));
        visit.add("storeName", store.get("storeName"));
        visit.add("storeNickname", store.get("nickname"));
        visit.add("storeVisitEventTypeId", type.get("id"));
        visit.add("storeVisitEventType", type.get("storeVisitEventType"));
        for (String field : new String[]{"startTime", "endTime", "notes"}) {
            visit.add(field, body.get(field));
        }
        JsonObject reply = new JsonObject();
        reply.add("scheduledVisitId", visit.get("id"));
        send(call, 200, create ? reply : visit);
    }

    /** The user's tasks sorted as asked (orderBy Date: the start date), each whole as the app posts it back. */
    private void tasks(Call call) throws IOException {
        String assignedTo = call.query.get("assignedTo");
        String orderBy = "Date".equals(call.query.get("orderBy")) ? "startDate" : call.query.get("orderBy");
        List<JsonObject> tasks = new ArrayList<>();
        for (JsonElement task : inOrg("tasks", call.org())) {
            if (assignedTo == null || task.getAsJsonObject().get("assignedTo").getAsString().equalsIgnoreCase(assignedTo)) {
                tasks.add(task.getAsJsonObject());
            }
        }
        if (orderBy != null) {
            Comparator<JsonObject> order = Comparator.comparing(task -> task.get(orderBy).getAsString());
            tasks.sort("DESC".equalsIgnoreCase(call.query.get("orderDirection")) ? order.reversed() : order);
        }
        JsonArray list = new JsonArray();
        tasks.forEach(list::add);
        send(call, 200, page(list, call));
    }

    /** Applies the fields sent (a null leaves a field as it was); the assignee's update marks the task viewed. */
    private void updateTask(Call call) throws IOException {
        JsonObject task = find(inOrg("tasks", call.org()), call.intParam(2));
        for (Map.Entry<String, JsonElement> field : call.body().entrySet()) {
            if (!field.getValue().isJsonNull()) {
                task.add(field.getKey(), field.getValue());
            }
        }
        if (task.get("assignedTo").getAsString().equalsIgnoreCase(call.user.get("username").getAsString())) {
            task.addProperty("hasTaskBeenViewed", true);
        }
        send(call, 200, task);
    }

    /** Tickets are kept for the user who sent them, with the organization they were sent in. */
    private void helpDeskTicket(Call call) throws IOException {
        JsonObject ticket = call.body();
        ticket.addProperty("orgId", call.org());
        ticket.add("username", call.user.get("username"));
        data.getAsJsonArray("helpDeskTickets").add(ticket);
        send(call, 200, ticket);
    }

    /** Pings are kept for the user who sent them, with the organization, coordinates and time (and the visit's store where sent). */
    private void gpsPing(Call call) throws IOException {
        JsonObject ping = call.body();
        ping.addProperty("orgId", call.org());
        ping.add("username", call.user.get("username"));
        data.getAsJsonArray("gpsPings").add(ping);
        send(call, 200, ping);
    }

    /** The signed-in user's alert settings in the organization. */
    private JsonObject alertConfig(Call call) throws IOException {
        for (JsonElement config : inOrg("alertConfigs", call.org())) {
            if (config.getAsJsonObject().get("username").equals(call.user.get("username"))) {
                return config.getAsJsonObject();
            }
        }
        throw new Refusal(404, "no alert settings");
    }

    /** The alert fields posted replace the user's; whose settings they are stays. */
    private void updateAlertConfig(Call call) throws IOException {
        JsonObject config = alertConfig(call);
        for (Map.Entry<String, JsonElement> field : call.body().entrySet()) {
            if (config.has(field.getKey()) && !field.getKey().equals("orgId") && !field.getKey().equals("username")) {
                config.add(field.getKey(), field.getValue());
            }
        }
        send(call, 200, config);
    }

    /** Contacts of the org, of one store with storeId, of the stores assigned to the user with currentUserOnly=true. */
    private void contacts(Call call) throws IOException {
        int orgId = call.org();
        int storeId = call.queryInt("storeId", 0);
        boolean mine = "true".equals(call.query.get("currentUserOnly"));
        JsonArray list = new JsonArray();
        for (JsonElement item : inOrg("contacts", orgId)) {
            JsonObject contact = item.getAsJsonObject();
            JsonObject store = find(inOrg("stores", orgId), contact.get("storeId").getAsInt());
            if ((storeId == 0 || storeId == store.get("id").getAsInt())
                    && (!mine || store.getAsJsonArray("assignedTo").contains(call.user.get("username")))) {
                list.add(contact);
            }
        }
        send(call, 200, page(list, call, 1));
    }

    /** Creates a contact (POST …/, 201) or changes one (POST …/{id}, 200); its store must be in the org. */
    private void saveContact(Call call) throws IOException {
        int orgId = call.org();
        JsonObject body = call.body();
        boolean create = call.path.groupCount() < 2;
        JsonObject contact = create ? new JsonObject() : find(inOrg("contacts", orgId), call.intParam(2));
        JsonObject store = find(inOrg("stores", orgId), body.get("storeId").getAsInt());
        for (String field : new String[]{"firstName", "lastName", "jobTitle", "address", "city", "zipCode", "stateId", "countryId",
                "storeId", "phone", "email", "notes"}) {
            contact.add(field, body.get(field));
        }
        contact.add("storeName", store.get("storeName"));
        if (create) {
            contact.addProperty("orgId", orgId);
            contact.addProperty("id", nextId(data.getAsJsonArray("contacts")));
            data.getAsJsonArray("contacts").add(contact);
        }
        send(call, create ? 201 : 200, contact);
    }

    /**
     * The first row's startIndex in a list that the app's loaders ask for counting from 0 (0, 100,
     * 200, ...) and its MVP lists counting from 1 (1, 101, 201, ...): each is paged as it asks.
     */
    static int firstIndexAsked(Call call) {
        int size = call.queryInt("pageSize", 0);
        return size > 1 && call.queryInt("startIndex", 0) % size == 1 ? 1 : 0;
    }

    /** The page the query's startIndex and pageSize ask for, in the app's list envelope. */
    static JsonObject page(JsonArray all, Call call) {
        return page(all, call, 0);
    }

    /** The same, for a list whose first row has the startIndex firstIndex. */
    static JsonObject page(JsonArray all, Call call, int firstIndex) {
        int start = call.queryInt("startIndex", firstIndex) - firstIndex;
        int size = call.queryInt("pageSize", all.size());
        JsonArray list = new JsonArray();
        for (int i = start; i < Math.min(all.size(), start + size); i++) {
            list.add(all.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("TotalRowCount", all.size());
        page.addProperty("startIndex", start + firstIndex);
        page.addProperty("pageSize", size);
        return page;
    }

    JsonArray inOrg(String collection, int orgId) {
        JsonArray result = new JsonArray();
        for (JsonElement item : data.getAsJsonArray(collection)) {
            if (item.getAsJsonObject().get("orgId").getAsInt() == orgId) {
                result.add(item);
            }
        }
        return result;
    }

    static JsonObject find(JsonArray items, int id) throws Refusal {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("id").getAsInt() == id) {
                return item.getAsJsonObject();
            }
        }
        throw new Refusal(404, "no item " + id);
    }

    /** A {"standInPath": "/path"} becomes a link to that path on this stand-in, once its port is known. */
    private JsonElement standInLink(JsonObject object) {
        return object.has("standInPath") ? new JsonPrimitive("https://127.0.0.1:" + port() + object.get("standInPath").getAsString()) : null;
    }

    /** A {"dayOffset": d[, "time": "HH:mm"]} becomes a date, or with a time epoch milliseconds. */
    private static JsonElement relativeDate(JsonObject object) {
        if (!object.has("dayOffset")) {
            return null;
        }
        LocalDate day = LocalDate.now().plusDays(object.get("dayOffset").getAsLong());
        return !object.has("time") ? new JsonPrimitive(day.toString()) : new JsonPrimitive(day.atTime(
                LocalTime.parse(object.get("time").getAsString())).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
    }

    /** Replaces each object, at any depth, that placeholder turns into a value; one it answers null for is looked into. */
    private static JsonElement replacePlaceholders(JsonElement element, Function<JsonObject, JsonElement> placeholder) {
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, replacePlaceholders(array.get(i), placeholder));
            }
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            JsonElement value = placeholder.apply(object);
            if (value != null) {
                return value;
            }
            for (String name : new ArrayList<>(object.keySet())) {
                object.add(name, replacePlaceholders(object.get(name), placeholder));
            }
        }
        return element;
    }

    static int nextId(JsonArray items) {
        int max = 0;
        for (JsonElement item : items) {
            max = Math.max(max, item.getAsJsonObject().get("id").getAsInt());
        }
        return max + 1;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                query.put(name, value);
            }
        }
        return query;
    }

    void send(Call call, int code, JsonElement body) throws IOException {
        if (body == null) {
            throw new Refusal(404, "nothing here");
        }
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        call.exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        call.exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = call.exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendText(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
