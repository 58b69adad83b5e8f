/*
 * Part of the stand-in for the program's own server (see StubServer): one record per userId, made on
 * first sight and kept while the server runs. A record starts with balance 0, no purchases, an empty
 * cloud shelf and no voices; routes keep further fields in it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Users {

    private final Map<String, JsonObject> records = new HashMap<>();

    /** The user's record; changes to it are kept. Callers that change it hold the Users lock. */
    synchronized JsonObject get(String userId) {
        JsonObject record = records.get(userId);
        if (record == null) {
            record = new JsonObject();
            record.addProperty("userId", userId);
            record.addProperty("balance", 0);
            record.add("purchases", new JsonArray());
            record.add("shelf", new JsonArray());
            record.add("voices", new JsonArray());
            records.put(userId, record);
        }
        return record;
    }

    /** Every record made so far. */
    synchronized List<JsonObject> all() {
        return new ArrayList<>(records.values());
    }

    /** Whether the user has bought that chapter of the book. */
    synchronized boolean hasBought(String userId, String bookId, String chapterId) {
        for (JsonElement purchase : get(userId).getAsJsonArray("purchases")) {
            JsonObject p = purchase.getAsJsonObject();
            if (p.get("bookId").getAsString().equals(bookId) && p.get("chapterId").getAsString().equals(chapterId)) {
                return true;
            }
        }
        return false;
    }
}
