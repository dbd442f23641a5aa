package com.syvitor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

/**
 * The server stand-in's photo calls (part of StubServer, registered from its routes()), for the
 * photos of a submitted visit, kept as the photoItem entries of the visit's answers in "visits":
 * a photo item's details (description and category ids) posted after the visit; its upload link,
 * a URL on the stand-in itself that takes the JPEG by PUT without a token, as a storage service's
 * signed link does, and afterwards serves it back (the photo's viewPhotoLink); a photo by its id
 * for the signed-in user; and the seeded images that forms show ("images": {name, image}). A kept
 * photo item: {photoId, photoPath, photoDescription, photoCategoryId, image (the JPEG's bytes,
 * Base64), viewPhotoLink}.
 */
final class PhotoCalls {

    private final StubServer server;

    PhotoCalls(StubServer server) {
        this.server = server;
    }

    void routes() {
        server.route("POST", "/api/organizations/{o}/visits/{visitId}/fields/{fieldId}/photoItem", false, this::photoItem);
        server.route("GET", "/api/organizations/{o}/visits/{visitId}/get-photo-upload-url", false, this::uploadLink);
        server.route("PUT", "/uploads/{visitId}/{name}", true, this::upload);
        server.route("GET", "/uploads/{visitId}/{name}", true,
                call -> sendImage(call, photo(visit(null, call.intParam(1)), null, call.param(2)), "image/jpeg"));
        server.route("GET", "/api/organizations/{o}/photos/{id}", false, this::photoById);
        server.route("GET", "/images/{name}", true, this::image);
    }

    /** An image the forms show (an informational picture's link), from the seeded "images". */
    private void image(StubServer.Call call) throws IOException {
        for (JsonElement image : server.data().getAsJsonArray("images")) {
            if (image.getAsJsonObject().get("name").getAsString().equals(call.param(1))) {
                sendImage(call, image.getAsJsonObject(), "image/png");
                return;
            }
        }
        throw new StubServer.Refusal(404, "no image " + call.param(1));
    }

    /** The details of a photo of the visit's field: its description and categories. */
    private void photoItem(StubServer.Call call) throws IOException {
        JsonObject body = call.body();
        JsonObject photo = photo(visit(call.org(), call.intParam(2)), call.intParam(3), body.get("photoPath").getAsString());
        photo.add("photoDescription", body.get("photoDescription"));
        photo.add("photoCategoryId", body.get("photoCategoryId"));
        server.send(call, 200, new JsonObject());
    }

    /** The link a photo of the visit's field (filename, formFieldId) is uploaded to, as plain text. */
    private void uploadLink(StubServer.Call call) throws IOException {
        int visitId = call.intParam(2);
        String name = call.query.get("filename");
        photo(visit(call.org(), visitId), call.queryInt("formFieldId", 0), name);
        byte[] link = link(visitId, name).getBytes("UTF-8");
        call.exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        call.exchange.sendResponseHeaders(200, link.length);
        try (OutputStream out = call.exchange.getResponseBody()) {
            out.write(link);
        }
    }

    /** The JPEG of a photo, kept with it; the link then serves it back. */
    private void upload(StubServer.Call call) throws IOException {
        int visitId = call.intParam(1);
        JsonObject photo = photo(visit(null, visitId), null, call.param(2));
        byte[] image;
        try (InputStream in = call.exchange.getRequestBody()) {
            image = in.readAllBytes();
        }
        photo.addProperty("image", Base64.getEncoder().encodeToString(image));
        photo.addProperty("viewPhotoLink", link(visitId, call.param(2)));
        call.exchange.sendResponseHeaders(200, -1);
    }

    private void photoById(StubServer.Call call) throws IOException {
        int photoId = call.intParam(2);
        for (JsonElement visit : server.inOrg("visits", call.org())) {
            for (JsonElement answer : visit.getAsJsonObject().has("fieldData") ? visit.getAsJsonObject().getAsJsonArray("fieldData") : new JsonArray()) {
                if (answer.getAsJsonObject().has("photoItem")) {
                    for (JsonElement photo : answer.getAsJsonObject().getAsJsonArray("photoItem")) {
                        if (photo.getAsJsonObject().get("photoId").getAsInt() == photoId) {
                            sendImage(call, photo.getAsJsonObject(), "image/jpeg");
                            return;
                        }
                    }
                }
            }
        }
        throw new StubServer.Refusal(404, "no photo " + photoId);
    }

    private String link(int visitId, String name) {
        return "https://127.0.0.1:" + server.port() + "/uploads/" + visitId + "/" + name;
    }

    /** The submitted visit, in the organization when one is given. */
    private JsonObject visit(Integer orgId, int visitId) throws StubServer.Refusal {
        for (JsonElement element : server.data().getAsJsonArray("visits")) {
            JsonObject visit = element.getAsJsonObject();
            if (visit.get("formVisitId").getAsInt() == visitId && (orgId == null || visit.get("orgId").getAsInt() == orgId)) {
                return visit;
            }
        }
        throw new StubServer.Refusal(404, "no visit " + visitId);
    }

    /** The visit's photo with this path, of the field when one is given. */
    private static JsonObject photo(JsonObject visit, Integer fieldId, String path) throws StubServer.Refusal {
        for (JsonElement element : visit.getAsJsonArray("fieldData")) {
            JsonObject answer = element.getAsJsonObject();
            if (answer.has("photoItem") && (fieldId == null || answer.get("formFieldId").getAsInt() == fieldId)) {
                for (JsonElement photo : answer.getAsJsonArray("photoItem")) {
                    if (photo.getAsJsonObject().get("photoPath").getAsString().equals(path)) {
                        return photo.getAsJsonObject();
                    }
                }
            }
        }
        throw new StubServer.Refusal(404, "no photo " + path + " in visit " + visit.get("formVisitId"));
    }

    private static void sendImage(StubServer.Call call, JsonObject photo, String type) throws IOException {
        if (!photo.has("image")) {
            throw new StubServer.Refusal(404, "photo " + photo.get("photoId") + " not uploaded");
        }
        byte[] image = Base64.getDecoder().decode(photo.get("image").getAsString());
        call.exchange.getResponseHeaders().set("Content-Type", type);
        call.exchange.sendResponseHeaders(200, image.length);
        try (OutputStream out = call.exchange.getResponseBody()) {
            out.write(image);
        }
    }
}
