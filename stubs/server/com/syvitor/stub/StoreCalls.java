package com.syvitor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The server stand-in's calls about one store (part of StubServer, registered from its routes()):
 * the user's submitted visits at the store, its sales goals, and the changes its summary posts
 * (nickname, phone, e-mail and opening hours; with a certification, its new coordinates).
 *
 * A seeded sales goal: {orgId, storeId, id, name, description, mappedColumn, quotaType, valueType
 * (CURRENCY, NUMBER or PERCENTAGE), sortOrder, showPercentage, showPreviousPeriod,
 * currentMonthActual, currentMonthGoal, previousMonthActual, previousMonthGoal (figures as text, or
 * null where there is none)}; the replies add which figures exist and the percent of goal.
 */
final class StoreCalls {

    private final StubServer server;

    StoreCalls(StubServer server) {
        this.server = server;
    }

    void routes() {
        server.route("GET", "/api/organizations/{o}/visits/storeVisits", false, call -> visits(call, false));
        server.route("GET", "/api/organizations/{o}/visits/adhocVisits", false, call -> visits(call, true));
        server.route("GET", "/api/organizations/{o}/stores/{id}/salesGoals", false, this::salesGoals);
        server.route("POST", "/api/organizations/{o}/stores/{id}/nonEssential/v2", false, call -> update(call, false));
        server.route("POST", "/api/organizations/{o}/stores/{id}/certifyStore/v2", false, call -> update(call, true));
    }

    /**
     * The user's visits kept at the store of storeId (storeVisits), or the user's ad hoc visits
     * (adhocVisits), whose day (this machine's time zone) is from startDate through endDate
     * (yyyy-MM-dd), newest first, paged from startIndex 1. Each row has the time zone of the
     * visit's store, for an ad hoc visit the first of the time zones (Eastern, the app's default).
     */
    private void visits(StubServer.Call call, boolean adhoc) throws IOException {
        int storeId = call.queryInt("storeId", 0);
        LocalDate from = LocalDate.parse(call.query.get("startDate"));
        LocalDate to = LocalDate.parse(call.query.get("endDate"));
        List<JsonObject> visits = new ArrayList<>();
        for (JsonElement element : server.inOrg("visits", call.org())) {
            JsonObject visit = element.getAsJsonObject();
            LocalDate day = Instant.ofEpochMilli(StubServer.visitTime(visit)).atZone(ZoneId.systemDefault()).toLocalDate();
            boolean kept = adhoc ? visit.get("storeId").isJsonNull() : !visit.get("storeId").isJsonNull() && visit.get("storeId").getAsInt() == storeId;
            if (kept && visit.get("userId").equals(call.user.get("userId")) && !day.isBefore(from) && !day.isAfter(to)) {
                visits.add(visit);
            }
        }
        visits.sort(Comparator.comparingLong(StubServer::visitTime).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject visit : visits) {
            JsonObject times = visit.getAsJsonArray("originalTimeIntervals").get(0).getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("id", visit.get("formVisitId"));
            item.add("formName", visit.get("formName"));
            item.add("storeName", visit.get("storeName"));
            item.addProperty("submittedBy", call.user.get("firstName").getAsString() + " " + call.user.get("lastName").getAsString());
            item.add("visitorFirstName", call.user.get("firstName"));
            item.add("visitorLastName", call.user.get("lastName"));
            item.addProperty("createdOn", (visit.has("submittedOn") ? visit.get("submittedOn") : times.get("timeOutDateTime")).getAsString());
            item.addProperty("timeIn", times.get("timeInDateTime").getAsString());
            item.addProperty("timeOut", times.get("timeOutDateTime").getAsString());
            item.addProperty("isAdhocVisit", adhoc);
            JsonArray zones = server.data().getAsJsonArray("timezones");
            item.add("visitorTimeZoneId", zones.get(0).getAsJsonObject().get("id"));
            for (JsonElement zone : zones) {
                if (zone.getAsJsonObject().get("timeZoneJavaId").equals(visit.get("storeTimeZone"))) {
                    item.add("visitorTimeZoneId", zone.getAsJsonObject().get("id"));
                }
            }
            list.add(item);
        }
        server.send(call, 200, StubServer.page(list, call, 1));
    }

    /** The store's sales goals in their sort order, with which figures exist and the percent of each goal. */
    private void salesGoals(StubServer.Call call) throws IOException {
        int orgId = call.org();
        StubServer.find(server.inOrg("stores", orgId), call.intParam(2));
        List<JsonObject> goals = new ArrayList<>();
        for (JsonElement element : server.inOrg("salesGoals", orgId)) {
            if (element.getAsJsonObject().get("storeId").getAsInt() == call.intParam(2)) {
                goals.add(element.getAsJsonObject().deepCopy());
            }
        }
        goals.sort(Comparator.comparingInt(goal -> goal.get("sortOrder").getAsInt()));
        JsonArray list = new JsonArray();
        for (JsonObject goal : goals) {
            figures(goal, "currentMonth");
            figures(goal, "previousMonth");
            list.add(goal);
        }
        server.send(call, 200, list);
    }

    /** Adds, for "currentMonth" or "previousMonth", whether the actual and goal exist and the percent of the goal reached. */
    private static void figures(JsonObject goal, String period) {
        JsonElement actual = goal.get(period + "Actual");
        JsonElement target = goal.get(period + "Goal");
        boolean hasActual = actual != null && !actual.isJsonNull();
        boolean hasGoal = target != null && !target.isJsonNull();
        String suffix = Character.toUpperCase(period.charAt(0)) + period.substring(1);
        goal.addProperty("does" + suffix + "ActualExist", hasActual);
        goal.addProperty("does" + suffix + "GoalExist", hasGoal);
        if (hasActual && hasGoal && target.getAsDouble() != 0) {
            goal.addProperty(period + "Percent", String.valueOf(Math.round(actual.getAsDouble() * 100 / target.getAsDouble())));
        }
    }

    /**
     * Applies a store's nickname, phone, e-mail and opening hours as posted; a certification also
     * keeps the coordinates sent and marks the store certified.
     */
    private void update(StubServer.Call call, boolean certify) throws IOException {
        JsonObject store = StubServer.find(server.inOrg("stores", call.org()), call.intParam(2));
        JsonObject body = call.body();
        for (String field : new String[]{"nickname", "phoneNumber", "emailAddress", "openHours"}) {
            store.add(field, body.get(field));
        }
        if (certify) {
            store.add("latitude", body.get("latitude"));
            store.add("longitude", body.get("longitude"));
            store.addProperty("certifiedStoreStatus", true);
        }
        server.send(call, 200, store);
    }
}
