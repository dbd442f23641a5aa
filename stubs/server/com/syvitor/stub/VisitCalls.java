package com.syvitor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The server stand-in's form and visit calls (part of StubServer, registered from its routes()):
 * the store and ad hoc forms a user is assigned, a form's definition for a new visit (with the
 * answers of the last visit where a field shows them), the submission of a visit, checked against
 * its form and kept in the "visits" collection, one visit opened and edited, the month's count of a
 * form's visits at a store, and the payroll approval of a visit's time intervals by its user.
 *
 * A seeded form: {orgId, id, formName, storeForm, adhoc, stores (ids; absent: every store),
 * assignedTo (usernames), createdBy, promptUser, minutes, countsTowardsCompliance,
 * countsTowardsContribution, shouldGpsValidationBePerformed, formSection: [{sectionId,
 * sectionName, sectionOrder, formField: [the app's FieldJson: fieldId, fieldName, fieldType,
 * required, choice, ...]}]}.
 * A kept visit, in the "visits" collection that payroll and the store lists read too:
 * {orgId, formVisitId, formId, formName, storeId and storeName (null for ad hoc), storeTimeZone,
 * adhoc, userId, username, submittedBy, submittedOn (ms), date (yyyy-MM-dd, UTC), notes, approved
 * (false while payroll time intervals wait for the user's approval), originalTimeIntervals
 * ([{timeInDateTime, timeOutDateTime}] in ms: those posted for payroll, else the visit's time in
 * and out), fieldData (as posted; photoItem entries get a photoId), visitMetaData (as posted:
 * times, duration, GPS and geofence results)}; approvedTimeIntervals once the user approves;
 * dateTimeTimeCardApproved (ms) where a manager approved.
 */
final class VisitCalls {

    private final StubServer server;
    private final JsonObject data;

    VisitCalls(StubServer server, JsonObject data) {
        this.server = server;
        this.data = data;
    }

    void routes() {
        server.route("GET", "/api/organizations/{o}/forms/v5", false, this::formList);
        server.route("GET", "/api/organizations/{o}/forms/v2/{formId}/new-visit", false, this::newVisit);
        server.route("POST", "/api/organizations/{o}/visits/v2", false, this::submit);
        server.route("GET", "/api/organizations/{o}/visits/countMTD", false, this::countMonthToDate);
        server.route("GET", "/api/organizations/{o}/visits/unapproved", false, this::unapproved);
        server.route("GET", "/api/organizations/{o}/visits/v2/{id}", false, this::visit);
        server.route("POST", "/api/organizations/{o}/visits/{id}", false, this::edit);
        server.route("POST", "/api/organizations/{o}/visits/{id}/repApprove", false, this::repApprove);
    }

    /**
     * The user's visits whose payroll time intervals wait for approval (neither the user nor a
     * manager approved them), oldest first; an ad hoc visit's time zone is the first of the time
     * zones (Eastern, the app's default).
     */
    private void unapproved(StubServer.Call call) throws IOException {
        List<JsonObject> visits = new ArrayList<>();
        for (JsonElement element : server.inOrg("visits", call.org())) {
            JsonObject visit = element.getAsJsonObject().deepCopy();
            if (visit.get("userId").equals(call.user.get("userId")) && !visit.get("approved").getAsBoolean()
                    && !visit.has("dateTimeTimeCardApproved")) {
                if (visit.get("storeTimeZone").isJsonNull()) {
                    visit.add("storeTimeZone", data.getAsJsonArray("timezones").get(0).getAsJsonObject().get("timeZoneJavaId"));
                }
                visits.add(visit);
            }
        }
        visits.sort(Comparator.comparingLong(StubServer::visitTime));
        JsonArray list = new JsonArray();
        visits.forEach(list::add);
        server.send(call, 200, list);
    }

    /** The user's store forms for one store (onlyStore&storeId) or ad hoc forms (onlyAdhoc), paged from startIndex 1. */
    private void formList(StubServer.Call call) throws IOException {
        boolean onlyStore = "true".equals(call.query.get("onlyStore"));
        boolean onlyAdhoc = "true".equals(call.query.get("onlyAdhoc"));
        int storeId = call.queryInt("storeId", 0);
        JsonArray list = new JsonArray();
        for (JsonElement element : server.inOrg("forms", call.org())) {
            JsonObject form = element.getAsJsonObject();
            if (!assigned(form, call.user) || (onlyAdhoc && !form.get("adhoc").getAsBoolean())
                    || (onlyStore && !(form.get("storeForm").getAsBoolean() && atStore(form, storeId)))) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.add("ID", form.get("id"));
            item.add("FormName", form.get("formName"));
            item.add("isStoreStamp", form.get("storeForm"));
            item.add("isApplyToCompliance", form.get("countsTowardsCompliance"));
            item.add("isCountsTowardContribution", form.get("countsTowardsContribution"));
            item.add("CreatedBy", form.get("createdBy"));
            list.add(item);
        }
        server.send(call, 200, StubServer.page(list, call, 1));
    }

    /** The form's definition for a new visit, at the store of the storeId query when there is one. */
    private void newVisit(StubServer.Call call) throws IOException {
        int orgId = call.org();
        JsonObject form = StubServer.find(server.inOrg("forms", orgId), call.intParam(2));
        if (!assigned(form, call.user)) {
            throw new StubServer.Refusal(403, "form not assigned to " + call.user.get("username").getAsString());
        }
        Integer storeId = call.query.containsKey("storeId") ? call.queryInt("storeId", 0) : null;
        JsonObject previous = lastVisit(orgId, form, storeId, call.user);
        JsonObject definition = definition(orgId, form);
        if (previous != null) {
            definition.add("previousVisitDate", previous.get("submittedOn"));
            definition.add("previousVisitSubmittedBy", previous.get("submittedBy"));
        }
        for (JsonObject fieldJson : fields(definition)) {
            if (previous != null && fieldJson.has("showPreviousAnswer") && fieldJson.get("showPreviousAnswer").getAsBoolean()) {
                fieldJson.add("previousData", answer(previous, fieldJson.get("fieldId").getAsInt()));
            }
        }
        server.send(call, 200, formData(orgId, definition, true, storeId));
    }

    /** The form's definition as the app reads it (FormDefinition), its fields copied. */
    private JsonObject definition(int orgId, JsonObject form) throws IOException {
        JsonObject definition = new JsonObject();
        definition.add("formId", form.get("id"));
        definition.add("formName", form.get("formName"));
        definition.addProperty("orgId", orgId);
        definition.add("orgName", StubServer.find(data.getAsJsonArray("organizations"), orgId).get("orgName"));
        definition.add("formStoreVisitForm", form.get("storeForm"));
        for (String field : new String[]{"promptUser", "minutes", "countsTowardsCompliance", "countsTowardsContribution", "shouldGpsValidationBePerformed"}) {
            definition.add(field, form.get(field));
        }
        definition.add("formSection", form.getAsJsonArray("formSection").deepCopy());
        return definition;
    }

    private static List<JsonObject> fields(JsonObject definition) {
        List<JsonObject> fields = new ArrayList<>();
        for (JsonElement section : definition.getAsJsonArray("formSection")) {
            for (JsonElement field : section.getAsJsonObject().getAsJsonArray("formField")) {
                fields.add(field.getAsJsonObject());
            }
        }
        return fields;
    }

    /** The app's FormData: the definition, whether the user may change it, and the store when there is one. */
    private JsonObject formData(int orgId, JsonObject definition, boolean editable, Integer storeId) throws IOException {
        JsonObject result = new JsonObject();
        result.add("formDefinition", definition);
        result.addProperty("editable", editable);
        if (storeId != null) {
            JsonObject store = StubServer.find(server.inOrg("stores", orgId), storeId);
            JsonObject storeDetail = new JsonObject();
            storeDetail.add("storeId", store.get("id"));
            storeDetail.add("storeName", store.get("storeName"));
            result.add("storeDetail", storeDetail);
        }
        return result;
    }

    /**
     * A new visit: its form must be assigned to the user, each answer must be for one of the form's
     * fields and each required field that no condition hides must be answered; else 400 with an
     * errorCode. The reply holds the visit's id and, for each photo posted, an upload link under
     * its photoPath. A visit of an activity item (activityItemId) marks the item submitted.
     */
    private void submit(StubServer.Call call) throws IOException {
        int orgId = call.org();
        JsonObject body = call.body();
        JsonObject meta = body.getAsJsonObject("visitMetaData");
        JsonObject form = StubServer.find(server.inOrg("forms", orgId), meta.get("formId").getAsInt());
        if (!assigned(form, call.user)) {
            throw new StubServer.Refusal(403, "form not assigned to " + call.user.get("username").getAsString());
        }
        JsonObject store = meta.has("storeId") ? StubServer.find(server.inOrg("stores", orgId), meta.get("storeId").getAsInt()) : null;
        JsonArray answers = body.getAsJsonArray("fieldData");
        JsonObject refused = check(form, answers);
        if (refused != null) {
            server.send(call, 400, refused);
            return;
        }
        JsonArray visits = data.getAsJsonArray("visits");
        int visitId = 1;
        for (JsonElement visit : visits) {
            visitId = Math.max(visitId, visit.getAsJsonObject().get("formVisitId").getAsInt() + 1);
        }
        JsonObject photoLinks = new JsonObject();
        for (JsonElement answer : answers) {
            if (answer.getAsJsonObject().has("photoItem")) {
                for (JsonElement photo : answer.getAsJsonObject().getAsJsonArray("photoItem")) {
                    JsonObject item = photo.getAsJsonObject();
                    item.addProperty("photoId", visitId * 100 + photoLinks.size() + 1);
                    String path = item.get("photoPath").getAsString();
                    photoLinks.addProperty(path, "https://127.0.0.1:" + server.port() + "/uploads/" + visitId + "/" + path);
                }
            }
        }
        boolean payroll = meta.has("timeIntervals");
        JsonArray intervals = new JsonArray();
        if (payroll) {
            intervals = meta.getAsJsonObject("timeIntervals").getAsJsonArray("originalTimeIntervals").deepCopy();
        } else {
            JsonObject interval = new JsonObject();
            interval.addProperty("timeInDateTime", millis(meta.get("timeInDateTime").getAsString()));
            interval.addProperty("timeOutDateTime", millis(meta.get("timeOutDateTime").getAsString()));
            intervals.add(interval);
        }
        long now = System.currentTimeMillis();
        JsonObject visit = new JsonObject();
        visit.addProperty("orgId", orgId);
        visit.addProperty("formVisitId", visitId);
        visit.add("formId", form.get("id"));
        visit.add("formName", form.get("formName"));
        visit.add("storeId", store == null ? null : store.get("id"));
        visit.add("storeName", store == null ? null : store.get("storeName"));
        visit.add("storeTimeZone", store == null ? null : StubServer.find(data.getAsJsonArray("timezones"), store.get("timeZoneId").getAsInt()).get("timeZoneJavaId"));
        visit.addProperty("adhoc", store == null);
        visit.add("userId", call.user.get("userId"));
        visit.add("username", call.user.get("username"));
        visit.addProperty("submittedBy", call.user.get("firstName").getAsString() + " " + call.user.get("lastName").getAsString());
        visit.addProperty("submittedOn", now);
        visit.addProperty("date", LocalDate.ofInstant(Instant.ofEpochMilli(now), ZoneOffset.UTC).toString());
        visit.addProperty("notes", "");
        visit.addProperty("approved", !payroll);
        visit.add("originalTimeIntervals", intervals);
        visit.add("fieldData", answers);
        visit.add("visitMetaData", meta);
        visits.add(visit);
        if (meta.has("activityItemId")) {
            JsonObject activity = StubServer.find(server.inOrg("activityItems", orgId), meta.get("activityItemId").getAsInt());
            activity.addProperty("submitted", true);
            activity.addProperty("formVisitId", visitId);
            activity.addProperty("createdOn", now);
            activity.add("timeOut", intervals.get(intervals.size() - 1).getAsJsonObject().get("timeOutDateTime"));
        }
        JsonObject result = new JsonObject();
        result.addProperty("visitId", visitId);
        result.add("photoLinks", photoLinks);
        server.send(call, 200, result);
    }

    /**
     * Each answer must be for one of the form's fields and each required field that no condition
     * hides must be answered: else the error the server sends (errorCode 100 or 200), else null.
     */
    private static JsonObject check(JsonObject form, JsonArray answers) {
        for (JsonElement answer : answers) {
            int fieldId = answer.getAsJsonObject().get("formFieldId").getAsInt();
            if (field(form, fieldId) == null) {
                return error(100, "field " + fieldId + " is not on form " + form.get("id"));
            }
        }
        for (JsonElement section : form.getAsJsonArray("formSection")) {
            for (JsonElement element : section.getAsJsonObject().getAsJsonArray("formField")) {
                JsonObject field = element.getAsJsonObject();
                boolean conditional = field.has("conditionalQuestion") && field.get("conditionalQuestion").getAsBoolean();
                if (field.get("required").getAsBoolean() && !conditional && !answered(answers, field.get("fieldId").getAsInt())) {
                    return error(200, "required field " + field.get("fieldId") + " has no answer");
                }
            }
        }
        return null;
    }

    /**
     * One visit as the app opens it (FormData, PriorVisitResponse): its form's definition with each
     * answer as the field's fieldData, editable by the user who submitted it, and its visitMetaData:
     * the time in and out in epoch milliseconds and its time intervals.
     */
    private void visit(StubServer.Call call) throws IOException {
        int orgId = call.org();
        JsonObject visit = visitById(orgId, call.intParam(2));
        JsonObject definition = definition(orgId, StubServer.find(server.inOrg("forms", orgId), visit.get("formId").getAsInt()));
        for (JsonObject fieldJson : fields(definition)) {
            fieldJson.add("fieldData", answer(visit, fieldJson.get("fieldId").getAsInt()));
        }
        boolean mine = visit.get("userId").equals(call.user.get("userId"));
        JsonObject result = formData(orgId, definition, mine, visit.get("storeId").isJsonNull() ? null : visit.get("storeId").getAsInt());
        JsonArray intervals = visit.getAsJsonArray("originalTimeIntervals");
        JsonObject meta = new JsonObject();
        meta.add("visitId", visit.get("formVisitId"));
        meta.add("formId", visit.get("formId"));
        meta.add("storeId", visit.get("storeId"));
        meta.add("timeInDateTime", intervals.get(0).getAsJsonObject().get("timeInDateTime"));
        meta.add("timeOutDateTime", intervals.get(intervals.size() - 1).getAsJsonObject().get("timeOutDateTime"));
        JsonObject timeIntervals = new JsonObject();
        timeIntervals.add("originalTimeIntervals", intervals);
        timeIntervals.add("repNotes", visit.get("notes"));
        timeIntervals.add("dateTimeTimeCardApproved", visit.has("dateTimeTimeCardApproved") ? visit.get("dateTimeTimeCardApproved") : new JsonPrimitive(0));
        meta.add("timeIntervals", timeIntervals);
        result.add("visitMetaData", meta);
        server.send(call, 200, result);
    }

    /** An edit of a visit by the user who submitted it: its answers, checked as a new visit's are, replace those kept. */
    private void edit(StubServer.Call call) throws IOException {
        int orgId = call.org();
        JsonObject visit = visitById(orgId, call.intParam(2));
        if (!visit.get("userId").equals(call.user.get("userId"))) {
            throw new StubServer.Refusal(403, "visit " + call.intParam(2) + " is not " + call.user.get("username").getAsString() + "'s");
        }
        JsonArray answers = call.body().getAsJsonArray("fieldData");
        JsonObject refused = check(StubServer.find(server.inOrg("forms", orgId), visit.get("formId").getAsInt()), answers);
        if (refused != null) {
            server.send(call, 400, refused);
            return;
        }
        visit.add("fieldData", answers);
        JsonObject result = new JsonObject();
        result.add("visitId", visit.get("formVisitId"));
        server.send(call, 200, result);
    }

    /**
     * The user approves the time intervals of a payroll visit, as corrected, with a note. A visit
     * a manager approved is refused with a message that names the manager, one the user approved
     * already with errorCode 100, as the app reads them.
     */
    private void repApprove(StubServer.Call call) throws IOException {
        JsonObject visit = visitById(call.org(), call.intParam(2));
        if (!visit.get("userId").equals(call.user.get("userId"))) {
            throw new StubServer.Refusal(403, "visit " + call.intParam(2) + " is not " + call.user.get("username").getAsString() + "'s");
        }
        if (visit.has("dateTimeTimeCardApproved")) {
            JsonObject info = new JsonObject();
            info.add("visitId", visit.get("formVisitId"));
            info.add("storeName", visit.get("storeName"));
            info.addProperty("visitStartDate", StubServer.visitTime(visit));
            JsonObject refused = error(400, "The visit was already approved by a manager");
            refused.add("info", info);
            server.send(call, 400, refused);
            return;
        }
        if (visit.get("approved").getAsBoolean()) {
            JsonObject refused = new JsonObject();
            refused.addProperty("errorCode", 100);
            refused.addProperty("additionalInfo", "visit " + call.intParam(2) + " was already approved");
            server.send(call, 400, refused);
            return;
        }
        JsonObject body = call.body();
        visit.add("approvedTimeIntervals", body.get("approvedTimeIntervals"));
        visit.add("notes", body.get("notes"));
        visit.addProperty("approved", true);
        call.exchange.sendResponseHeaders(200, -1);
    }

    private JsonObject visitById(int orgId, int visitId) throws StubServer.Refusal {
        for (JsonElement visit : server.inOrg("visits", orgId)) {
            if (visit.getAsJsonObject().get("formVisitId").getAsInt() == visitId) {
                return visit.getAsJsonObject();
            }
        }
        throw new StubServer.Refusal(404, "no visit " + visitId);
    }

    /** The number of visits of the form at the store that began since the first of this month (UTC). */
    private void countMonthToDate(StubServer.Call call) throws IOException {
        long monthStart = LocalDate.now(ZoneOffset.UTC).withDayOfMonth(1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        int count = 0;
        for (JsonElement element : server.inOrg("visits", call.org())) {
            JsonObject visit = element.getAsJsonObject();
            if (visit.get("formId").getAsInt() == call.queryInt("formId", 0) && !visit.get("storeId").isJsonNull()
                    && visit.get("storeId").getAsInt() == call.queryInt("storeId", 0) && StubServer.visitTime(visit) >= monthStart) {
                count++;
            }
        }
        server.send(call, 200, new JsonPrimitive(count));
    }

    /** The app's ISO time (yyyy-MM-dd'T'HH:mm:ss.SSSZ) in epoch milliseconds. */
    private static long millis(String time) {
        return OffsetDateTime.parse(time, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")).toInstant().toEpochMilli();
    }

    private static boolean assigned(JsonObject form, JsonObject user) {
        String username = user.get("username").getAsString().toLowerCase();
        for (JsonElement name : form.getAsJsonArray("assignedTo")) {
            if (name.getAsString().equals(username)) {
                return true;
            }
        }
        return false;
    }

    private static boolean atStore(JsonObject form, int storeId) {
        if (!form.has("stores")) {
            return true;
        }
        for (JsonElement id : form.getAsJsonArray("stores")) {
            if (id.getAsInt() == storeId) {
                return true;
            }
        }
        return false;
    }

    /** The latest visit of the form at the store, or for an ad hoc form the user's latest one. */
    private JsonObject lastVisit(int orgId, JsonObject form, Integer storeId, JsonObject user) {
        JsonObject last = null;
        for (JsonElement element : server.inOrg("visits", orgId)) {
            JsonObject visit = element.getAsJsonObject();
            boolean same = storeId != null
                    ? !visit.get("storeId").isJsonNull() && visit.get("storeId").getAsInt() == storeId
                    : visit.get("storeId").isJsonNull() && visit.get("userId").equals(user.get("userId"));
            if (visit.get("formId").equals(form.get("id")) && same && visit.has("fieldData")) {
                last = visit;
            }
        }
        return last;
    }

    private static JsonObject field(JsonObject form, int fieldId) {
        for (JsonElement section : form.getAsJsonArray("formSection")) {
            for (JsonElement field : section.getAsJsonObject().getAsJsonArray("formField")) {
                if (field.getAsJsonObject().get("fieldId").getAsInt() == fieldId) {
                    return field.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonObject answer(JsonObject visit, int fieldId) {
        for (JsonElement answer : visit.getAsJsonArray("fieldData")) {
            if (answer.getAsJsonObject().get("formFieldId").getAsInt() == fieldId) {
                return answer.getAsJsonObject();
            }
        }
        return null;
    }

    /** An answer with a value: text, a number, a date, a checked choice, a photo or a signature. */
    private static boolean answered(JsonArray answers, int fieldId) {
        for (JsonElement element : answers) {
            JsonObject answer = element.getAsJsonObject();
            if (answer.get("formFieldId").getAsInt() != fieldId) {
                continue;
            }
            for (String value : new String[]{"text", "integerData", "numericData", "date", "signature"}) {
                if (answer.has(value) && !answer.get(value).isJsonNull() && !answer.get(value).getAsString().isEmpty()) {
                    return true;
                }
            }
            if (answer.has("choiceItem")) {
                for (JsonElement choice : answer.getAsJsonArray("choiceItem")) {
                    if (choice.getAsJsonObject().get("checked").getAsBoolean()) {
                        return true;
                    }
                }
            }
            return answer.has("photoItem") && answer.getAsJsonArray("photoItem").size() > 0;
        }
        return false;
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", code);
        error.addProperty("errorMessage", message);
        return error;
    }
}
