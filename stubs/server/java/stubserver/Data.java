/*
 * Part of the stand-in for the program's own server (see StubServer): reads its data folder
 * (stubs/server/data). books.json holds the books, each with its chapters; the other files are named
 * by the routes that read them.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Data {

    private final File dir;

    Data(File dir) {
        this.dir = dir;
    }

    File file(String name) {
        return new File(dir, name);
    }

    byte[] bytes(String name) throws IOException {
        return Files.readAllBytes(file(name).toPath());
    }

    String text(String name) throws IOException {
        return new String(bytes(name), StandardCharsets.UTF_8);
    }

    /** A JSON file of the folder, read afresh (a copy the caller may change). */
    JsonElement json(String name) throws IOException {
        return new JsonParser().parse(text(name));
    }

    /** Every book of books.json, with its chapters. */
    List<JsonObject> books() throws IOException {
        List<JsonObject> books = new ArrayList<>();
        for (JsonElement book : json("books.json").getAsJsonArray()) {
            books.add(book.getAsJsonObject());
        }
        return books;
    }

    /** The book of that bookId, or null. */
    JsonObject book(String bookId) throws IOException {
        for (JsonObject book : books()) {
            if (book.get("bookId").getAsString().equals(bookId)) {
                return book;
            }
        }
        return null;
    }

    /**
     * The book in the shape of the client's Book (app.bean.Book): its details, its latest chapter,
     * charged by chapter (chargeMode "2") from the first chapter with a price (startChargeChapter, an
     * index from 1), else free ("0"); the cover a file of the folder, relative to the server.
     */
    static JsonObject storeBook(JsonObject book) {
        JsonObject store = new JsonObject();
        for (String field : new String[]{"bookId", "name", "author", "authorId", "anchorId", "description", "words",
                "serialStatus", "firstCategoryId", "firstCategory"}) {
            store.add(field, book.get(field));
        }
        JsonArray chapters = book.getAsJsonArray("chapters");
        JsonObject latest = chapters.get(chapters.size() - 1).getAsJsonObject();
        store.addProperty("coverUrl", "file?name=" + book.get("cover").getAsString());
        store.addProperty("latestChapterCount", chapters.size());
        store.addProperty("latestChapterId", latest.get("chapterId").getAsString());
        store.add("latestChapterName", latest.get("name"));
        store.addProperty("chargeMode", "0");
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).getAsJsonObject().get("price").getAsDouble() > 0) {
                store.addProperty("chargeMode", "2");
                store.addProperty("startChargeChapter", String.valueOf(i + 1));
                break;
            }
        }
        store.addProperty("bookSource", 1);
        return store;
    }

    /** The books of those bookIds that books.json holds, each as storeBook gives it, in the order asked. */
    List<JsonObject> storeBooks(List<String> bookIds) throws IOException {
        List<JsonObject> books = new ArrayList<>();
        for (String bookId : bookIds) {
            JsonObject book = book(bookId);
            if (book != null) {
                books.add(storeBook(book));
            }
        }
        return books;
    }

    /** The chapter of that chapterId in the book, or null. */
    static JsonObject chapter(JsonObject book, String chapterId) {
        JsonArray chapters = book.getAsJsonArray("chapters");
        for (JsonElement chapter : chapters) {
            if (chapter.getAsJsonObject().get("chapterId").getAsString().equals(chapterId)) {
                return chapter.getAsJsonObject();
            }
        }
        return null;
    }
}
