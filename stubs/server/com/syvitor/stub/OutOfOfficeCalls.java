package com.syvitor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * The server stand-in's out-of-office calls (part of StubServer, registered from its routes()):
 * the organization's types, and a user's out-of-office events listed by date range, created,
 * changed and deleted.
 *
 * A seeded type: {orgId, id, name}. A kept event, in the "outOfOffice" collection: {orgId, id,
 * userId, description, startDate and endDate (yyyy-MM-dd), outOfOfficeTypeId}; the replies add
 * the user's and the type's names and give the dates as arrays, ["2026", "12", "01"].
 */
final class OutOfOfficeCalls {

    private final StubServer server;
    private final JsonObject data;

    OutOfOfficeCalls(StubServer server, JsonObject data) {
        this.server = server;
        this.data = data;
    }

    void routes() {
        server.route("GET", "/api/organizations/{o}/outOfOfficeTypes", false,
                call -> server.send(call, 200, server.inOrg("outOfOfficeTypes", call.org())));
        server.route("GET", "/api/organizations/{o}/outOfOffice", false, this::list);
        server.route("POST", "/api/organizations/{o}/outOfOffice", false, this::save);
        server.route("POST", "/api/organizations/{o}/outOfOffice/{id}", false, this::save);
        server.route("DELETE", "/api/organizations/{o}/outOfOffice/{id}", false, call -> {
            data.getAsJsonArray("outOfOffice").remove(StubServer.find(server.inOrg("outOfOffice", call.org()), call.intParam(2)));
            server.send(call, 200, new JsonObject());
        });
    }

    /** The events of oooUserId that overlap startDate through endDate, paged from startIndex 1. */
    private void list(StubServer.Call call) throws IOException {
        int orgId = call.org();
        String from = call.query.get("startDate");
        String to = call.query.get("endDate");
        JsonArray list = new JsonArray();
        for (JsonElement element : server.inOrg("outOfOffice", orgId)) {
            JsonObject event = element.getAsJsonObject();
            if (event.get("userId").getAsInt() == call.queryInt("oooUserId", event.get("userId").getAsInt())
                    && (to == null || event.get("startDate").getAsString().compareTo(to) <= 0)
                    && (from == null || event.get("endDate").getAsString().compareTo(from) >= 0)) {
                list.add(reply(event, orgId));
            }
        }
        server.send(call, 200, StubServer.page(list, call, 1));
    }

    /** Creates an event (POST outOfOffice) or changes one (POST outOfOffice/{id}); replies with it. */
    private void save(StubServer.Call call) throws IOException {
        int orgId = call.org();
        JsonObject body = call.body();
        StubServer.find(server.inOrg("outOfOfficeTypes", orgId), body.get("outOfOfficeTypeId").getAsInt());
        JsonObject event;
        if (call.path.groupCount() < 2) {
            event = new JsonObject();
            event.addProperty("orgId", orgId);
            event.addProperty("id", StubServer.nextId(data.getAsJsonArray("outOfOffice")));
            data.getAsJsonArray("outOfOffice").add(event);
        } else {
            event = StubServer.find(server.inOrg("outOfOffice", orgId), call.intParam(2));
        }
        for (String field : new String[]{"userId", "description", "startDate", "endDate", "outOfOfficeTypeId"}) {
            event.add(field, body.get(field));
        }
        server.send(call, 200, reply(event, orgId));
    }

    private JsonObject reply(JsonObject event, int orgId) throws StubServer.Refusal {
        JsonObject reply = event.deepCopy();
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("userId").equals(event.get("userId"))) {
                JsonObject owner = user.getAsJsonObject();
                reply.add("userName", owner.get("username"));
                reply.add("firstName", owner.get("firstName"));
                reply.add("lastName", owner.get("lastName"));
                reply.addProperty("displayName", owner.get("firstName").getAsString() + " " + owner.get("lastName").getAsString());
            }
        }
        reply.add("outOfOfficeType", StubServer.find(server.inOrg("outOfOfficeTypes", orgId),
                event.get("outOfOfficeTypeId").getAsInt()).get("name"));
        for (String field : new String[]{"startDate", "endDate"}) {
            JsonArray date = new JsonArray();
            for (String part : event.get(field).getAsString().split("-")) {
                date.add(part);
            }
            reply.add(field, date);
        }
        return reply;
    }
}
