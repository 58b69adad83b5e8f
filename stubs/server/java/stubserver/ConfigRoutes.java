/*
 * Part of the stand-in for the program's own server (see StubServer): the app's config, its update
 * check and the background-audio list.
 * - config/system: config.json of the data folder, stamped with the server's time. It names no page,
 *   picture or file server, so the app takes this server for them.
 * - update/check: the latest version of update.json when its code is above the request's versionCode,
 *   else "no update" (updateType 1).
 * - backaudio/list: backaudio.json.
 */
package stubserver;

import com.google.gson.JsonObject;

class ConfigRoutes {

    static void register(final StubServer server) {
        server.route("config/system", req -> {
            JsonObject config = server.data.json("config.json").getAsJsonObject();
            config.addProperty("time", System.currentTimeMillis());
            return config;
        });
        server.route("update/check", req -> {
            JsonObject latest = server.data.json("update.json").getAsJsonObject();
            if (latest.get("updateVersionCode").getAsInt() > req.intParam("versionCode", 0)) {
                return latest;
            }
            JsonObject none = new JsonObject();
            none.addProperty("updateType", 1);
            return none;
        });
        server.route("backaudio/list", req -> server.data.json("backaudio.json"));
    }
}
