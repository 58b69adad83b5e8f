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

    /** The books of those bookIds that books.json holds, each as BookRoutes.bookInfo gives it, in the order asked. */
    List<JsonObject> storeBooks(List<String> bookIds) throws IOException {
        List<JsonObject> books = new ArrayList<>();
        for (String bookId : bookIds) {
            JsonObject book = book(bookId);
            if (book != null) {
                books.add(BookRoutes.bookInfo(book));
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
