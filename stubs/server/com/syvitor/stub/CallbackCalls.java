package com.syvitor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The server stand-in's customer callback calls (part of StubServer, registered from its routes()):
 * the callbacks assigned to the user, filtered by status ids, store name, division, cluster and
 * region, ordered by status and paged (the list counts from 1, the badge's one-row page from 0);
 * one callback; its update (status and the 2-day, 2-week and 30-day notes); the statuses; and the
 * organization's geographies the filter offers. The statuses and geographies are answered without
 * a token: the app asks for them at log-in through a client built before it has one.
 *
 * A seeded callback: {orgId, id, assignedTo (username), customerFirstName, customerLastName,
 * customerPhoneNo, devices, carrier, repLastName, storeName, division, cluster, region,
 * customerCallbackStatus: {id, name}, notes2Days, notes2Weeks, notes30Days}.
 */
final class CallbackCalls {

    private final StubServer server;

    CallbackCalls(StubServer server) {
        this.server = server;
    }

    void routes() {
        server.route("GET", "/api/organizations/{o}/customerCallbacks", false, this::list);
        server.route("GET", "/api/organizations/{o}/customerCallbacks/statuses", true,
                call -> server.send(call, 200, server.inOrg("callbackStatuses", call.intParam(1))));
        server.route("GET", "/api/organizations/{o}/customerCallbacks/{id}", false,
                call -> server.send(call, 200, mine(call, call.intParam(2))));
        server.route("POST", "/api/organizations/{o}/customerCallbacks/{id}", false, this::update);
        server.route("GET", "/api/organizations/{o}/geographies", true,
                call -> server.send(call, 200, server.inOrg("geographies", call.intParam(1))));
    }

    private void list(StubServer.Call call) throws IOException {
        List<String> statuses = call.queryAll("customerCallbackStatuses");
        String store = call.query.get("store");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : server.inOrg("customerCallbacks", call.org())) {
            JsonObject callback = element.getAsJsonObject();
            if (assigned(callback, call.user)
                    && (statuses.isEmpty() || statuses.contains(callback.getAsJsonObject("customerCallbackStatus").get("id").getAsString()))
                    && (store == null || callback.get("storeName").getAsString().toLowerCase().contains(store.toLowerCase()))
                    && matches(callback, "division", call) && matches(callback, "cluster", call) && matches(callback, "region", call)) {
                found.add(callback);
            }
        }
        if ("Status".equals(call.query.get("orderBy"))) {
            found.sort(Comparator.comparing((JsonObject callback) -> callback.getAsJsonObject("customerCallbackStatus").get("id").getAsInt())
                    .thenComparing(callback -> callback.get("id").getAsInt()));
        }
        JsonArray list = new JsonArray();
        found.forEach(list::add);
        server.send(call, 200, StubServer.page(list, call, StubServer.firstIndexAsked(call)));
    }

    /** A known status and the three notes as sent; the reply is the callback as it now stands. */
    private void update(StubServer.Call call) throws IOException {
        JsonObject callback = mine(call, call.intParam(2));
        JsonObject body = call.body();
        JsonObject status = StubServer.find(server.inOrg("callbackStatuses", call.org()), body.get("customerCallbackStatusId").getAsInt()).deepCopy();
        status.remove("orgId");
        callback.add("customerCallbackStatus", status);
        for (String notes : new String[]{"notes2Days", "notes2Weeks", "notes30Days"}) {
            callback.add(notes, body.get(notes));
        }
        server.send(call, 200, callback);
    }

    private JsonObject mine(StubServer.Call call, int id) throws IOException {
        JsonObject callback = StubServer.find(server.inOrg("customerCallbacks", call.org()), id);
        if (!assigned(callback, call.user)) {
            throw new StubServer.Refusal(403, "callback " + id + " is not assigned to this user");
        }
        return callback;
    }

    private static boolean assigned(JsonObject callback, JsonObject user) {
        return callback.get("assignedTo").getAsString().equalsIgnoreCase(user.get("username").getAsString());
    }

    private static boolean matches(JsonObject callback, String field, StubServer.Call call) {
        String asked = call.query.get(field);
        return asked == null || asked.equals(callback.get(field).getAsString());
    }
}
