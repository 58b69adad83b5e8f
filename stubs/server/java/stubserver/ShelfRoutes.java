/*
 * Part of the stand-in for the program's own server (see StubServer): the cloud shelf of each user,
 * kept in the user's record (Users). shelf/sync (BookSyncHelper) puts the shelf's store books with
 * their reading progress in place of the cloud shelf, shelf/delete (BookIdsRequest) takes books off
 * it and shelf/cloud (UserRoutes) gives it back; shelf/books (ShelfLoader) gives the latest details
 * of the asked books that books.json holds.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.List;

class ShelfRoutes {

    static void register(final StubServer server) {
        final Users users = server.users;
        server.route("shelf/sync", req -> {
            JsonArray books = new JsonParser().parse(req.require("books")).getAsJsonArray();
            synchronized (users) {
                users.get(req.require("userId")).add("shelf", books);
            }
            return UserRoutes.done();
        });
        server.route("shelf/delete", req -> {
            List<String> bookIds = Arrays.asList(req.require("bookIds").split(","));
            synchronized (users) {
                JsonArray shelf = users.get(req.require("userId")).getAsJsonArray("shelf");
                for (int i = shelf.size() - 1; i >= 0; i--) {
                    if (bookIds.contains(shelf.get(i).getAsJsonObject().get("bookId").getAsString())) {
                        shelf.remove(i);
                    }
                }
            }
            return UserRoutes.done();
        });
        server.route("shelf/books", req -> server.data.storeBooks(Arrays.asList(req.require("bookIds").split(","))));
    }
}
