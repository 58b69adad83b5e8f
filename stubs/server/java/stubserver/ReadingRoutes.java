/*
 * Part of the stand-in for the program's own server (see StubServer): the reader's fonts and reports.
 * read/fonts lists fonts.json with each font's address, read/font?id= sends the font file (one font
 * copied from this machine's fonts, with its copyright file); error/types gives the error kinds of
 * error_types.json for the errContentType asked; error/report, feedback and book/page/upload keep
 * what they are sent while the server runs and answer its number, refused (400) when a field their
 * client always fills is missing.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ReadingRoutes {

    static void register(final StubServer server) {
        server.route("read/fonts", new StubServer.Route() {
            @Override
            public Object answer(Req req) throws Exception {
                JsonArray fonts = new JsonArray();
                for (JsonElement element : server.data.json("fonts.json").getAsJsonArray()) {
                    JsonObject font = element.getAsJsonObject();
                    font.addProperty("url", req.baseUrl() + "read/font?id=" + font.get("id").getAsString());
                    font.remove("file");
                    fonts.add(font);
                }
                JsonObject answer = new JsonObject();
                answer.add("fonts", fonts);
                return answer;
            }
        });
        server.route("read/font", new StubServer.Route() {
            @Override
            public Object answer(Req req) throws Exception {
                String id = req.require("id");
                for (JsonElement font : server.data.json("fonts.json").getAsJsonArray()) {
                    if (font.getAsJsonObject().get("id").getAsString().equals(id)) {
                        return server.data.bytes(font.getAsJsonObject().get("file").getAsString());
                    }
                }
                return Req.notFound("font " + id);
            }
        });
        server.route("error/types", new StubServer.Route() {
            @Override
            public Object answer(Req req) throws Exception {
                JsonElement types = server.data.json("error_types.json").getAsJsonObject().get(req.require("errContentType"));
                JsonObject answer = new JsonObject();
                answer.add("errTypes", types != null ? types : new JsonArray());
                return answer;
            }
        });
        keep(server, "error/report", "contentType");
        keep(server, "feedback", "content");
        keep(server, "book/page/upload", "url");
    }

    /** Keeps each request of path (all its fields); refused when the field needed is missing. */
    private static void keep(StubServer server, String path, final String needed) {
        final List<Req> kept = Collections.synchronizedList(new ArrayList<Req>());
        server.route(path, new StubServer.Route() {
            @Override
            public Object answer(Req req) throws Exception {
                req.require(needed);
                kept.add(req);
                JsonObject answer = new JsonObject();
                answer.addProperty("id", kept.size());
                return answer;
            }
        });
    }
}
