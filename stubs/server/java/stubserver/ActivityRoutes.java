/*
 * Part of the stand-in for the program's own server (see StubServer): the operations activities.
 * oppact/contents gives the contents of activities.json, a book activity with the title and cover of
 * its book in books.json. Daily sign-in: oppact/status tells whether this device signed in to the
 * activity today (status 1: not yet), oppact/participate records today's sign-in of the device and
 * answers how many days in a row it signed in. A sign-in gives no gift: billing is not rebuilt.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class ActivityRoutes {

    static void register(final StubServer server) {
        // the days each device signed in, by "actId/deviceId"
        final Map<String, Set<LocalDate>> signIns = new HashMap<>();

        server.route("oppact/contents", new StubServer.Route() {
            @Override
            public Object answer(Req req) throws Exception {
                JsonArray contents = server.data.json("activities.json").getAsJsonArray();
                for (JsonElement content : contents) {
                    JsonObject act = content.getAsJsonObject().getAsJsonObject("activity");
                    JsonObject book = act.get("type").getAsInt() == 2 ? server.data.book(act.get("content").getAsString()) : null;
                    if (book != null) {
                        act.addProperty("title", book.get("name").getAsString());
                        act.addProperty("img", BookRoutes.coverUrl(book));
                    }
                }
                return contents;
            }
        });
        server.route("oppact/status", new StubServer.Route() {
            @Override
            public Object answer(Req req) throws Exception {
                return signIn(server.data, signIns, req, false);
            }
        });
        server.route("oppact/participate", new StubServer.Route() {
            @Override
            public Object answer(Req req) throws Exception {
                return signIn(server.data, signIns, req, true);
            }
        });
    }

    /**
     * The device's sign-in to the activity: its status (1: not yet today), or, when participating,
     * today's sign-in recorded and its result. 404 when the activity is no sign-in of the data.
     */
    private static Object signIn(Data data, Map<String, Set<LocalDate>> signIns, Req req, boolean participate) throws Exception {
        JsonObject content = null;
        for (JsonElement c : data.json("activities.json").getAsJsonArray()) {
            JsonObject act = c.getAsJsonObject().getAsJsonObject("activity");
            if (act.get("type").getAsInt() == 1 && act.get("id").getAsString().equals(req.require("actId"))) {
                content = c.getAsJsonObject();
            }
        }
        if (content == null) {
            return Req.notFound("sign-in activity " + req.param("actId"));
        }
        String key = req.param("actId") + "/" + req.param("deviceId", "");
        int days = 0;
        synchronized (signIns) {
            if (participate) {
                if (!signIns.containsKey(key)) {
                    signIns.put(key, new HashSet<LocalDate>());
                }
                signIns.get(key).add(LocalDate.now());
            }
            while (signIns.containsKey(key) && signIns.get(key).contains(LocalDate.now().minusDays(days))) {
                days++;
            }
        }
        JsonObject answer = new JsonObject();
        if (!participate) {
            answer.addProperty("status", days == 0 ? 1 : 0);
        }
        answer.addProperty("description", days == 0 ? content.get("invite").getAsString()
                : content.get("signed").getAsString().replace("{days}", String.valueOf(days)));
        return answer;
    }
}
