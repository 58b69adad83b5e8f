/*
 * Part of the stand-in for the program's own server (see StubServer): the store's books of books.json.
 * - book/detail: {book} in the app's Book shape (bookInfo), {} for a book the data lacks.
 * - book/catalog: {catalog: [{chapterId, chapterIndex, name}]}, empty for an unknown book.
 * - book/chapter: {chapter, content}; a chapter with a price comes without its text (isOrder "0")
 *   unless the request's userId has bought it (Users.hasBought); then it comes with its text, no price
 *   and isOrder "1".
 * - book/recommend: the other books of the data as ids, with the page that shows them
 *   (book/recommend/page, which lists the books its bookId parameter names).
 * - book/recommend/listen: the books of the data, to listen to.
 * - file: a file of the data folder by its name (the covers), 404 when there is none.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

class BookRoutes {

    private static final String[] COPIED = {"bookId", "name", "author", "authorId", "anchorId", "description",
            "words", "serialStatus", "firstCategoryId", "firstCategory"};

    static void register(final StubServer server) {
        server.route("book/detail", req -> {
            JsonObject book = server.data.book(req.param("bookId", ""));
            JsonObject answer = new JsonObject();
            if (book != null) {
                answer.add("book", bookInfo(book));
            }
            return answer;
        });
        server.route("book/catalog", req -> {
            JsonObject book = server.data.book(req.param("bookId", ""));
            JsonArray catalog = new JsonArray();
            if (book != null) {
                for (JsonElement element : book.getAsJsonArray("chapters")) {
                    JsonObject chapter = element.getAsJsonObject();
                    JsonObject item = new JsonObject();
                    item.addProperty("chapterId", chapter.get("chapterId").getAsInt());
                    item.addProperty("chapterIndex", String.valueOf(catalog.size() + 1));
                    item.add("name", chapter.get("name"));
                    catalog.add(item);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("catalog", catalog);
            return answer;
        });
        server.route("book/chapter", req -> {
            String bookId = req.param("bookId", "");
            String userId = req.param("userId", "");
            JsonObject book = server.data.book(bookId);
            JsonObject chapter = book == null ? null : Data.chapter(book, req.param("chapterId", ""));
            JsonObject answer = new JsonObject();
            if (chapter == null) {
                return answer;
            }
            String chapterId = chapter.get("chapterId").getAsString();
            boolean bought = !userId.isEmpty() && server.users.hasBought(userId, bookId, chapterId);
            // a bought chapter comes with no price: the app takes any price above 0 as still to pay
            int price = bought ? 0 : chapter.get("price").getAsInt();
            JsonObject info = new JsonObject();
            info.addProperty("chapterId", chapter.get("chapterId").getAsInt());
            info.add("name", chapter.get("name"));
            info.addProperty("price", String.valueOf(price));
            info.addProperty("chargeMode", chargeMode(book));
            info.addProperty("isOrder", bought ? "1" : "0");
            answer.add("chapter", info);
            answer.addProperty("content", price == 0 || bought ? chapter.get("content").getAsString() : "");
            return answer;
        });
        server.route("book/recommend", req -> {
            String bookId = req.param("bookId", "");
            List<String> others = new ArrayList<>();
            for (JsonObject book : server.data.books()) {
                if (!book.get("bookId").getAsString().equals(bookId)) {
                    others.add(book.get("bookId").getAsString());
                }
            }
            JsonObject answer = new JsonObject();
            if (!others.isEmpty()) {
                answer.addProperty("bookId", bookId);
                answer.addProperty("recommendIds", String.join(",", others));
                answer.addProperty("h5Url", "book/recommend/page");
            }
            return answer;
        });
        server.route("book/recommend/page", req -> {
            List<String> ids = Arrays.asList(req.param("bookId", "").split(","));
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width\"><title>为你推荐</title></head><body>"
                    + "<h3>读完了，再看看这些书</h3>");
            for (JsonObject book : server.data.books()) {
                if (ids.contains(book.get("bookId").getAsString())) {
                    html.append("<p><a href=\"javascript:android.openBookDetail('").append(book.get("bookId").getAsString())
                            .append("')\"><img src=\"").append(coverUrl(book)).append("\" width=\"60\"> ")
                            .append(book.get("name").getAsString()).append("</a> ").append(book.get("author").getAsString())
                            .append("<br>").append(book.get("description").getAsString()).append("</p>");
                }
            }
            return html.append("</body></html>").toString();
        });
        server.route("book/recommend/listen", req -> {
            JsonArray books = new JsonArray();
            for (JsonObject book : server.data.books()) {
                books.add(bookInfo(book));
            }
            return books;
        });
        server.route("file", req -> {
            String name = req.param("name", "");
            if (name.contains("..") || !server.data.file(name).isFile()) {
                return new MockResponse().setResponseCode(404).setBody("no such file: " + name);
            }
            return server.data.bytes(name);
        });
    }

    /** A book of books.json in the shape of the app's Book: chapters counted, charging from the prices. */
    static JsonObject bookInfo(JsonObject book) {
        JsonObject info = new JsonObject();
        for (String field : COPIED) {
            info.add(field, book.get(field));
        }
        JsonArray chapters = book.getAsJsonArray("chapters");
        JsonObject latest = chapters.get(chapters.size() - 1).getAsJsonObject();
        info.addProperty("coverUrl", coverUrl(book));
        info.addProperty("latestChapterCount", chapters.size());
        info.addProperty("latestChapterId", latest.get("chapterId").getAsString());
        info.add("latestChapterName", latest.get("name"));
        info.addProperty("chargeMode", chargeMode(book));
        int startCharge = startChargeChapter(book);
        if (startCharge > 0) {
            info.addProperty("startChargeChapter", String.valueOf(startCharge));
        }
        info.addProperty("bookSource", 1);
        return info;
    }

    /** The cover's address on this server, relative to it (the app completes it). */
    static String coverUrl(JsonObject book) {
        return "file?name=" + book.get("cover").getAsString();
    }

    /** "0" (free) when no chapter has a price, else "2" (by chapter). */
    private static String chargeMode(JsonObject book) {
        return startChargeChapter(book) > 0 ? "2" : "0";
    }

    /** The index (from 1) of the book's first chapter with a price, 0 when there is none. */
    private static int startChargeChapter(JsonObject book) {
        JsonArray chapters = book.getAsJsonArray("chapters");
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).getAsJsonObject().get("price").getAsInt() > 0) {
                return i + 1;
            }
        }
        return 0;
    }
}
