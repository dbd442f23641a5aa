package com.syvitor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * The server stand-in's activity item calls (part of StubServer, registered from its routes()):
 * the organization's clients and projects, the forms its activity items use, scheduling, starting
 * and un-starting an item, and the items submitted. The item lists themselves are StubServer's
 * activityItems and stores/activityStores.
 */
final class ActivityCalls {

    /** The app's times: local time with its offset, e.g. 2026-12-17T03:30:00.000-0500. */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    private final StubServer server;

    ActivityCalls(StubServer server) {
        this.server = server;
    }

    void routes() {
        server.route("GET", "/api/organizations/{o}/clients", false, call -> server.send(call, 200, server.inOrg("clients", call.org())));
        server.route("GET", "/api/organizations/{o}/projects", false, call -> server.send(call, 200, server.inOrg("projects", call.org())));
        server.route("GET", "/api/organizations/{o}/forms/activityItemsForms", false, this::forms);
        server.route("POST", "/api/organizations/{o}/activityItems/scheduleActivityItem/{id}", false, this::schedule);
        server.route("GET", "/api/organizations/{o}/activityItems/startActivityItem/{id}", false,
                call -> start(call, System.currentTimeMillis()));
        server.route("GET", "/api/organizations/{o}/activityItems/unStartActivityItem/{id}", false, call -> start(call, 0));
        server.route("GET", "/api/organizations/{o}/activityItems/submittedActivities", false, this::submitted);
    }

    /** The forms the organization's activity items are done with, each once. */
    private void forms(StubServer.Call call) throws IOException {
        JsonArray forms = new JsonArray();
        List<JsonElement> ids = new ArrayList<>();
        for (JsonElement item : server.inOrg("activityItems", call.org())) {
            JsonObject activity = item.getAsJsonObject();
            if (!ids.contains(activity.get("formId"))) {
                ids.add(activity.get("formId"));
                JsonObject form = new JsonObject();
                form.add("id", activity.get("formId"));
                form.add("formName", activity.get("formName"));
                forms.add(form);
            }
        }
        server.send(call, 200, forms);
    }

    /** Keeps the scheduled start and end (the app's local times with offset) and the notes; the item is scheduled. */
    private void schedule(StubServer.Call call) throws IOException {
        JsonObject activity = StubServer.find(server.inOrg("activityItems", call.org()), call.intParam(2));
        JsonObject body = call.body();
        for (String time : new String[]{"scheduledStartDateTime", "scheduledEndDateTime"}) {
            activity.addProperty(time, OffsetDateTime.parse(body.get(time).getAsString(), TIME).toInstant().toEpochMilli());
        }
        activity.add("notes", body.get("notes"));
        activity.addProperty("scheduled", true);
        call.exchange.sendResponseHeaders(200, -1);
    }

    /** Starting records when the item was started; un-starting (0) clears it. */
    private void start(StubServer.Call call, long time) throws IOException {
        JsonObject activity = StubServer.find(server.inOrg("activityItems", call.org()), call.intParam(2));
        activity.addProperty("actualStartDateTime", time);
        call.exchange.sendResponseHeaders(200, -1);
    }

    /** Submitted items of the users in userIds, completed (createdOn) from completedDateFrom through completedDateTo (yyyy-MM-dd). */
    private void submitted(StubServer.Call call) throws IOException {
        String userIds = call.query.get("userIds");
        String from = call.query.get("completedDateFrom");
        String to = call.query.get("completedDateTo");
        JsonArray list = new JsonArray();
        for (JsonElement item : server.inOrg("activityItems", call.org())) {
            JsonObject activity = item.getAsJsonObject();
            if (!activity.get("submitted").getAsBoolean()) {
                continue;
            }
            String day = LocalDate.ofInstant(Instant.ofEpochMilli(activity.get("createdOn").getAsLong()), ZoneId.systemDefault()).toString();
            if ((userIds == null || List.of(userIds.split(",")).contains(activity.get("userId").getAsString()))
                    && (from == null || day.compareTo(from) >= 0) && (to == null || day.compareTo(to) <= 0)) {
                list.add(activity);
            }
        }
        server.send(call, 200, StubServer.page(list, call));
    }
}
