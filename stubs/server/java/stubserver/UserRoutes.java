/*
 * Part of the stand-in for the program's own server (see StubServer): the user account of
 * UserModuleImpl and AbTestModule, and the reading preferences of ReadPreferencesPresenter, kept in
 * the user's record (Users). user/info gives the profile that user/modify stores; user/imei keeps the
 * device; user/tags are the categories of the books the user chose or bought; user/abtest puts the
 * user in a variant of each experiment of user_abtest.json by the user id; user/vip is never VIP;
 * user/balance is the record's balance (0, and no call raises it); user/discount is none; user/purchases
 * lists what order/chapter bought; user/gifts has none (they come with paid VIP orders); shelf/cloud
 * is the cloud shelf that shelf/sync keeps; user/preferences recommends the books of books.json and
 * user/preferences/save keeps the known ids and answers the unknown ones as failed.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class UserRoutes {

    /** The profile fields user/modify may change and user/info gives, as the client's User names them. */
    private static final List<String> PROFILE = Arrays.asList("userAvatar", "userNickName", "userSex",
            "userPersonality", "userArea", "userBirthDay");

    static void register(final StubServer server) {
        final Users users = server.users;
        server.route("user/info", req -> {
            synchronized (users) {
                JsonObject user = users.get(req.require("userId"));
                JsonObject info = new JsonObject();
                info.addProperty("userId", user.get("userId").getAsString());
                for (String field : PROFILE) {
                    if (user.has(field)) {
                        info.add(field, user.get(field));
                    }
                }
                info.addProperty("balance", user.get("balance").getAsString());
                return info;
            }
        });
        server.route("user/modify", req -> {
            String field = req.require("field");
            if (!PROFILE.contains(field)) {
                throw new Req.Refused("unknown field " + field);
            }
            synchronized (users) {
                users.get(req.require("userId")).addProperty(field, req.param("value", ""));
            }
            return done();
        });
        server.route("user/imei", req -> {
            synchronized (users) {
                users.get(req.require("userId")).addProperty("imei", req.param("imei", ""));
            }
            return done();
        });
        server.route("user/tags", req -> {
            List<String> bookIds = new ArrayList<>();
            synchronized (users) {
                JsonObject user = users.get(req.require("userId"));
                for (JsonElement id : preferences(user)) {
                    bookIds.add(id.getAsString());
                }
                for (JsonElement purchase : user.getAsJsonArray("purchases")) {
                    bookIds.add(purchase.getAsJsonObject().get("bookId").getAsString());
                }
            }
            Map<String, JsonObject> tags = new LinkedHashMap<>();
            for (String bookId : bookIds) {
                JsonObject book = server.data.book(bookId);
                if (book != null) {
                    JsonObject tag = new JsonObject();
                    tag.add("tagId", book.get("firstCategoryId"));
                    tag.add("tagName", book.get("firstCategory"));
                    tags.put(tag.get("tagId").getAsString(), tag);
                }
            }
            return tags.values();
        });
        server.route("user/abtest", req -> {
            String userId = req.param("userId", "");
            JsonObject answer = new JsonObject();
            JsonObject vars = new JsonObject();
            StringBuilder expInfo = new StringBuilder();
            JsonObject experiments = server.data.json("user_abtest.json").getAsJsonObject();
            for (Map.Entry<String, JsonElement> experiment : experiments.entrySet()) {
                JsonArray variants = experiment.getValue().getAsJsonArray();
                String variant = variants.get(Math.floorMod(userId.hashCode(), variants.size())).getAsString();
                vars.addProperty(experiment.getKey(), variant);
                answer.addProperty(experiment.getKey(), variant);
                expInfo.append(expInfo.length() > 0 ? ";" : "").append(experiment.getKey()).append('=').append(variant);
            }
            answer.addProperty("expInfo", expInfo.toString());
            answer.add("expVars", vars);
            return answer;
        });
        // never VIP (status 0)
        server.route("user/vip", req -> unending(req, "status", 0));
        server.route("user/balance", req -> {
            JsonObject balance = new JsonObject();
            synchronized (users) {
                balance.add("balance", users.get(req.require("userId")).get("balance"));
            }
            balance.addProperty("vt9Balance", -1);
            balance.addProperty("vouBalance", 0);
            return balance;
        });
        // no discount (100 per cent)
        server.route("user/discount", req -> unending(req, "discount", 100));
        server.route("user/purchases", req -> {
            String bookId = req.param("bookId", "");
            JsonArray purchases = new JsonArray();
            synchronized (users) {
                for (JsonElement purchase : users.get(req.require("userId")).getAsJsonArray("purchases")) {
                    if (bookId.isEmpty() || bookId.equals(purchase.getAsJsonObject().get("bookId").getAsString())) {
                        purchases.add(purchase.deepCopy());
                    }
                }
            }
            return purchases;
        });
        server.route("user/gifts", req -> {
            // gifts come with a paid VIP order, and no order is ever paid
            req.require("userId");
            return new JsonArray();
        });
        server.route("shelf/cloud", req -> {
            List<String> bookIds = new ArrayList<>();
            synchronized (users) {
                for (JsonElement item : users.get(req.require("userId")).getAsJsonArray("shelf")) {
                    bookIds.add(item.getAsJsonObject().get("bookId").getAsString());
                }
            }
            return server.data.storeBooks(bookIds);
        });
        server.route("user/preferences", req -> {
            JsonArray recommend = new JsonArray();
            for (JsonObject book : server.data.books()) {
                JsonObject item = new JsonObject();
                item.addProperty("id", book.get("bookId").getAsInt());
                item.add("name", book.get("name"));
                recommend.add(item);
            }
            JsonObject answer = new JsonObject();
            synchronized (users) {
                answer.add("bookIds", preferences(users.get(req.param("userId", ""))).deepCopy());
            }
            answer.add("recommendBooks", recommend);
            return answer;
        });
        server.route("user/preferences/save", req -> {
            JsonArray kept = new JsonArray();
            JsonArray failed = new JsonArray();
            for (String id : req.require("bookIds").split(",")) {
                if (!id.matches("\\d+")) {
                    throw new Req.Refused("bad book id " + id);
                }
                (server.data.book(id) != null ? kept : failed).add(Integer.parseInt(id));
            }
            synchronized (users) {
                users.get(req.param("userId", "")).add("preferences", kept);
            }
            JsonObject answer = new JsonObject();
            answer.add("failedIds", failed);
            return answer;
        });
    }

    /** The ids of the books the user chose as reading preferences. */
    private static JsonArray preferences(JsonObject user) {
        return user.has("preferences") ? user.getAsJsonArray("preferences") : new JsonArray();
    }

    /** The signed-in user's state that has no end time: {field: value, endTime: 0}. */
    private static JsonObject unending(Req req, String field, int value) throws Req.Refused {
        req.require("userId");
        JsonObject state = new JsonObject();
        state.addProperty(field, value);
        state.addProperty("endTime", 0);
        return state;
    }

    /** The answer to a call that is kept: code "0". */
    static JsonObject done() {
        JsonObject done = new JsonObject();
        done.addProperty("code", "0");
        return done;
    }
}
