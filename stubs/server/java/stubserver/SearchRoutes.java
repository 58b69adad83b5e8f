/*
 * Part of the stand-in for the program's own server (see StubServer): the book search over books.json.
 * A book is found when its name or author contains the keyword.
 * - search/books: the books found, one page of them by page (from 1) and pageSize, in the app's Book
 *   shape; each first page counts its keyword as searched once.
 * - search/suggest: the names (type "1") and authors (type "2") containing the keyword.
 * - search/category: the category of the first book found (or the one the keyword names) with its books,
 *   and the tag the keyword names with its books; either is left out when there is none.
 * - search/hotkeys: the keywords searched while the server runs, the most searched first, then the
 *   books' names; ten at the most.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SearchRoutes {

    private static final int HOT_KEYS = 10;

    static void register(final StubServer server) {
        final Map<String, Integer> searched = new HashMap<>();
        server.route("search/books", req -> {
            String keyword = req.param("keyword", "");
            int page = Math.max(1, req.intParam("page", 1));
            int pageSize = Math.max(1, req.intParam("pageSize", 10));
            if (page == 1 && !keyword.isEmpty()) {
                synchronized (searched) {
                    searched.merge(keyword, 1, Integer::sum);
                }
            }
            List<JsonObject> found = find(server, keyword);
            JsonArray books = new JsonArray();
            for (int i = (page - 1) * pageSize; i < Math.min(found.size(), page * pageSize); i++) {
                books.add(BookRoutes.bookInfo(found.get(i)));
            }
            return books;
        });
        server.route("search/suggest", req -> {
            String keyword = req.param("keyword", "");
            List<String> names = new ArrayList<>();
            List<String> authors = new ArrayList<>();
            for (JsonObject book : find(server, keyword)) {
                addIfContains(names, book.get("name").getAsString(), keyword);
                addIfContains(authors, book.get("author").getAsString(), keyword);
            }
            JsonArray suggestions = new JsonArray();
            for (String name : names) {
                suggestions.add(keyword("1", name));
            }
            for (String author : authors) {
                suggestions.add(keyword("2", author));
            }
            return suggestions;
        });
        server.route("search/category", req -> {
            String keyword = req.param("keyword", "");
            List<JsonObject> found = find(server, keyword);
            List<JsonObject> books = server.data.books();
            JsonObject first = found.isEmpty() ? null : found.get(0);
            for (JsonObject book : books) {
                if (first == null && book.get("firstCategory").getAsString().equals(keyword)) {
                    first = book;
                }
            }
            JsonArray inCategory = new JsonArray();
            JsonArray tagged = new JsonArray();
            for (JsonObject book : books) {
                if (first != null && book.get("firstCategoryId").equals(first.get("firstCategoryId"))) {
                    inCategory.add(BookRoutes.bookInfo(book));
                }
                if (book.getAsJsonArray("tags").contains(new JsonPrimitive(keyword))) {
                    tagged.add(BookRoutes.bookInfo(book));
                }
            }
            JsonObject answer = new JsonObject();
            if (first != null) {
                JsonObject category = new JsonObject();
                category.add("firstCategoryId", first.get("firstCategoryId"));
                category.add("books", inCategory);
                answer.add("category", category);
            }
            if (tagged.size() > 0) {
                JsonObject tag = new JsonObject();
                tag.add("books", tagged);
                answer.add("tag", tag);
            }
            return answer;
        });
        server.route("search/hotkeys", req -> {
            List<String> keys;
            synchronized (searched) {
                keys = new ArrayList<>(searched.keySet());
                keys.sort((a, b) -> searched.get(b) - searched.get(a));
            }
            for (JsonObject book : server.data.books()) {
                addIfContains(keys, book.get("name").getAsString(), "");
            }
            JsonArray hotKeys = new JsonArray();
            for (String key : keys.subList(0, Math.min(HOT_KEYS, keys.size()))) {
                JsonObject hotKey = new JsonObject();
                hotKey.addProperty("keyword", key);
                hotKeys.add(hotKey);
            }
            return hotKeys;
        });
    }

    /** The books whose name or author contains the keyword; none for an empty keyword. */
    private static List<JsonObject> find(StubServer server, String keyword) throws IOException {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject book : server.data.books()) {
            if (!keyword.isEmpty() && (book.get("name").getAsString().contains(keyword)
                    || book.get("author").getAsString().contains(keyword))) {
                found.add(book);
            }
        }
        return found;
    }

    /** Adds text to the list when it contains the keyword and is not in it yet. */
    private static void addIfContains(List<String> list, String text, String keyword) {
        if (text.contains(keyword) && !list.contains(text)) {
            list.add(text);
        }
    }

    private static JsonElement keyword(String type, String keyword) {
        JsonObject suggestion = new JsonObject();
        suggestion.addProperty("type", type);
        suggestion.addProperty("keyword", keyword);
        return suggestion;
    }
}
