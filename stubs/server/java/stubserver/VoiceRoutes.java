/*
 * Part of the stand-in for the program's own server (see StubServer): anchors and the user's voices.
 * anchor/list gives the anchors of anchors.json; anchor/book the anchor of the book (books.json's
 * anchorId), else the first anchor, with its first voice. Each user's voices are kept in the user's
 * record (a new user has none; voices are trained on the voice platform, which is not rebuilt):
 * voice/list lists them, voice/task finds one by its training task, voice/update, voice/delete and
 * voice/recommend/cancel change one and answer it, voice/share/report counts a share, voice/received
 * pages the friends who received the user's voices. A voice the user does not have is answered 404;
 * a request without the voice's batchId or taskId (and voice/update without its voiceName) is refused.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class VoiceRoutes {

    static void register(final StubServer server) {
        server.route("anchor/list", new StubServer.Route() {
            @Override
            public Object answer(Req req) throws Exception {
                JsonObject answer = new JsonObject();
                answer.add("anchors", server.data.json("anchors.json"));
                return answer;
            }
        });
        server.route("anchor/book", new StubServer.Route() {
            @Override
            public Object answer(Req req) throws Exception {
                JsonObject book = server.data.book(req.param("bookId", ""));
                JsonObject anchor = book != null ? anchor(server.data, book.get("anchorId").getAsString()) : null;
                if (anchor == null) {
                    anchor = server.data.json("anchors.json").getAsJsonArray().get(0).getAsJsonObject();
                }
                JsonObject answer = new JsonObject();
                answer.add("virtualAnchor", anchor);
                answer.add("identifierInfo", anchor.getAsJsonArray("identifers").get(0));
                return answer;
            }
        });
        server.route("voice/list", new StubServer.Route() {
            @Override
            public Object answer(Req req) {
                String userId = req.param("userId", "");
                synchronized (server.users) {
                    return userId.isEmpty() ? new JsonArray() : server.users.get(userId).getAsJsonArray("voices").deepCopy();
                }
            }
        });
        server.route("voice/task", new VoiceChange(server, "taskId") {
            @Override
            JsonElement change(JsonObject record, JsonObject voice, Req req) {
                return voice;
            }
        });
        server.route("voice/update", new VoiceChange(server, "batchId") {
            @Override
            JsonElement change(JsonObject record, JsonObject voice, Req req) throws Req.Refused {
                voice.addProperty("voiceName", req.require("voiceName"));
                voice.addProperty("sex", req.intParam("sex", 0));
                voice.addProperty("iconUrl", req.param("iconUrl", ""));
                voice.addProperty("receiveStatus", req.intParam("receiveStatus", 0));
                return voice;
            }
        });
        server.route("voice/delete", new VoiceChange(server, "batchId") {
            @Override
            JsonElement change(JsonObject record, JsonObject voice, Req req) {
                record.getAsJsonArray("voices").remove(voice);
                return voice;
            }
        });
        server.route("voice/recommend/cancel", new VoiceChange(server, "batchId") {
            @Override
            JsonElement change(JsonObject record, JsonObject voice, Req req) {
                // taken out of the recommendations after a review: "cancel under review"
                voice.addProperty("recomdStatus", 4);
                return voice;
            }
        });
        server.route("voice/share/report", new VoiceChange(server, "batchId") {
            @Override
            JsonElement change(JsonObject record, JsonObject voice, Req req) {
                int shares = voice.has("shares") ? voice.get("shares").getAsInt() + 1 : 1;
                voice.addProperty("shares", shares);
                JsonObject report = new JsonObject();
                report.addProperty("shareReport", "“" + voice.get("voiceName").getAsString() + "”已分享" + shares + "次，训练正在加速");
                return report;
            }
        });
        server.route("voice/received", new StubServer.Route() {
            @Override
            public Object answer(Req req) throws Exception {
                String voiceType = req.param("voiceType");
                List<JsonElement> received = new ArrayList<>();
                synchronized (server.users) {
                    for (JsonElement voice : server.users.get(req.require("userId")).getAsJsonArray("voices")) {
                        JsonObject v = voice.getAsJsonObject();
                        if (v.has("receivers") && (voiceType == null || voiceType.equals(v.get("type").getAsString()))) {
                            for (JsonElement receiver : v.getAsJsonArray("receivers")) {
                                received.add(receiver.deepCopy());
                            }
                        }
                    }
                }
                JsonArray voices = new JsonArray();
                for (JsonElement receiver : req.page(received, "page", "pageSize")) {
                    voices.add(receiver);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("total", received.size());
                answer.add("voices", voices);
                return answer;
            }
        });
    }

    /** The anchor of that id in anchors.json, or null. */
    static JsonObject anchor(Data data, String id) throws IOException {
        for (JsonElement anchor : data.json("anchors.json").getAsJsonArray()) {
            if (anchor.getAsJsonObject().get("id").getAsString().equals(id)) {
                return anchor.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A request about one voice, found by the field key among the voices of the request's userId
     * (of any user when the client sends none); 404 when there is no such voice.
     */
    private abstract static class VoiceChange implements StubServer.Route {

        private final StubServer server;
        private final String key;

        VoiceChange(StubServer server, String key) {
            this.server = server;
            this.key = key;
        }

        abstract JsonElement change(JsonObject record, JsonObject voice, Req req) throws Req.Refused;

        @Override
        public Object answer(Req req) throws Exception {
            String value = req.require(key);
            String userId = req.param("userId");
            synchronized (server.users) {
                List<JsonObject> records = userId != null ? Collections.singletonList(server.users.get(userId)) : server.users.all();
                for (JsonObject record : records) {
                    for (JsonElement voice : record.getAsJsonArray("voices")) {
                        if (voice.getAsJsonObject().has(key) && value.equals(voice.getAsJsonObject().get(key).getAsString())) {
                            return change(record, voice.getAsJsonObject(), req).deepCopy();
                        }
                    }
                }
            }
            return Req.notFound("voice " + value);
        }
    }
}
