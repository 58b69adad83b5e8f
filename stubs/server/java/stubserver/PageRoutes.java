/*
 * Part of the stand-in for the program's own server (see StubServer): the H5 pages the app shows in
 * its web views, made from the files of pages/ in the data folder, and the author interfaces.
 * Each pages/<dir>/<name>.html is the page at <dir>/<name> (agreements, my VIP, the guides), its
 * {{field}} marks filled from the request's query. book/store, book/category, book/tag and vip/library
 * list the books of books.json: all of them, those of the category, of the tag, or marked VIP (vipBookType "1"; vipOnly=1 keeps
 * only those), each with buttons that read or listen through the page bridge (android.*).
 * anchor/detail shows an anchor of anchors.json (by id or tag, else a voice of the user) with the
 * books it reads. author/detail and author/books answer JSON, as their client (AuthorApi) parses it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PageRoutes {

    private static final Pattern MARK = Pattern.compile("\\{\\{(\\w+)\\}\\}");

    static void register(final StubServer server) {
        File[] dirs = server.data.file("pages").listFiles(File::isDirectory);
        for (File dir : dirs != null ? dirs : new File[0]) {
            for (final File page : dir.listFiles((d, name) -> name.endsWith(".html"))) {
                String path = dir.getName() + "/" + page.getName().replaceFirst("\\.html$", "");
                final String file = "pages/" + path + ".html";
                server.route(path, new StubServer.Route() {
                    @Override
                    public Object answer(Req req) throws Exception {
                        return fill(server.data.text(file), new JsonObject(), req);
                    }
                });
            }
        }
        server.route("book/category", new BookList(server) {
            @Override
            boolean lists(JsonObject book, Req req) {
                return book.get("firstCategoryId").getAsString().equals(req.param("firstCategoryId"));
            }

            @Override
            String title(Req req, List<JsonObject> books) {
                return books.isEmpty() ? "分类" : books.get(0).get("firstCategory").getAsString();
            }
        });
        server.route("book/tag", new BookList(server) {
            @Override
            boolean lists(JsonObject book, Req req) {
                for (JsonElement tag : book.getAsJsonArray("tags")) {
                    if (tag.getAsString().equals(req.param("tag"))) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            String title(Req req, List<JsonObject> books) {
                return req.param("tag", "题材");
            }
        });
        server.route("book/store", new BookList(server) {
            @Override
            boolean lists(JsonObject book, Req req) {
                return true;
            }

            @Override
            String title(Req req, List<JsonObject> books) {
                return "书城";
            }
        });
        server.route("vip/library", new BookList(server) {
            @Override
            boolean lists(JsonObject book, Req req) {
                return isVip(book);
            }

            @Override
            String title(Req req, List<JsonObject> books) {
                return "会员书库";
            }
        });
        server.route("anchor/detail", new StubServer.Route() {
            @Override
            public Object answer(Req req) throws Exception {
                String batchId = req.require("batchId");
                JsonObject anchor = null;
                for (JsonElement a : server.data.json("anchors.json").getAsJsonArray()) {
                    if (batchId.equals(a.getAsJsonObject().get("id").getAsString()) || batchId.equals(a.getAsJsonObject().get("tag").getAsString())) {
                        anchor = a.getAsJsonObject();
                        // the page bridge takes type 1 for an anchor of speech synthesis
                        anchor.addProperty("type", 1);
                    }
                }
                synchronized (server.users) {
                    String userId = req.param("userId", "");
                    for (JsonElement v : userId.isEmpty() ? new JsonArray() : server.users.get(userId).getAsJsonArray("voices")) {
                        if (anchor == null && batchId.equals(v.getAsJsonObject().get("batchId").getAsString())) {
                            // the page bridge takes type 2, fromType 1 for a user's voice, named by id and name
                            anchor = v.getAsJsonObject().deepCopy();
                            anchor.addProperty("id", batchId);
                            anchor.addProperty("name", anchor.get("voiceName").getAsString());
                            anchor.addProperty("type", 2);
                            anchor.addProperty("fromType", 1);
                        }
                    }
                }
                if (anchor == null) {
                    return Req.notFound("anchor " + batchId);
                }
                List<JsonObject> books = new ArrayList<>();
                for (JsonObject book : server.data.books()) {
                    if (book.get("anchorId").getAsString().equals(batchId)) {
                        books.add(book);
                    }
                }
                JsonObject fields = anchor.deepCopy();
                StringBuilder labels = new StringBuilder();
                for (JsonElement label : anchor.has("labels") ? anchor.getAsJsonArray("labels") : new JsonArray()) {
                    labels.append(label.getAsString()).append(' ');
                }
                fields.addProperty("labelText", labels.toString().trim());
                fields.addProperty("json", anchor.toString());
                fields.addProperty("books", bookItems(server.data, books));
                return fill(server.data.text("pages/anchor.html"), fields, req);
            }
        });
        server.route("author/detail", new StubServer.Route() {
            @Override
            public Object answer(Req req) throws Exception {
                List<JsonObject> books = authorBooks(server.data, req.require("authorId"));
                if (books.isEmpty()) {
                    return Req.notFound("author " + req.param("authorId"));
                }
                JsonObject author = new JsonObject();
                author.addProperty("authorId", req.param("authorId"));
                author.addProperty("name", books.get(0).get("author").getAsString());
                JsonObject answer = new JsonObject();
                answer.add("author", author);
                return answer;
            }
        });
        server.route("author/books", new StubServer.Route() {
            @Override
            public Object answer(Req req) throws Exception {
                JsonArray books = new JsonArray();
                for (JsonObject book : req.page(authorBooks(server.data, req.require("authorId")), "pageNum", "pageSize")) {
                    books.add(BookRoutes.bookInfo(book));
                }
                JsonObject answer = new JsonObject();
                answer.add("books", books);
                return answer;
            }
        });
    }

    /** A page listing the books of books.json that lists() takes; vipOnly=1 keeps the VIP books only. */
    private abstract static class BookList implements StubServer.Route {

        private final StubServer server;

        BookList(StubServer server) {
            this.server = server;
        }

        abstract boolean lists(JsonObject book, Req req);

        abstract String title(Req req, List<JsonObject> books);

        @Override
        public Object answer(Req req) throws Exception {
            List<JsonObject> books = new ArrayList<>();
            for (JsonObject book : server.data.books()) {
                if (lists(book, req) && (!"1".equals(req.param("vipOnly")) || isVip(book))) {
                    books.add(book);
                }
            }
            JsonObject fields = new JsonObject();
            fields.addProperty("title", title(req, books));
            fields.addProperty("intro", books.isEmpty() ? "暂无书籍" : "共" + books.size() + "本");
            fields.addProperty("books", bookItems(server.data, books));
            return fill(server.data.text("pages/books.html"), fields, req);
        }
    }

    private static boolean isVip(JsonObject book) {
        return book.has("vipBookType") && "1".equals(book.get("vipBookType").getAsString());
    }

    private static List<JsonObject> authorBooks(Data data, String authorId) throws IOException {
        List<JsonObject> books = new ArrayList<>();
        for (JsonObject book : data.books()) {
            if (book.get("authorId").getAsString().equals(authorId)) {
                books.add(book);
            }
        }
        return books;
    }

    /** The books, each as pages/book.html, the HTML already escaped. */
    private static String bookItems(Data data, List<JsonObject> books) throws IOException {
        StringBuilder items = new StringBuilder();
        for (JsonObject book : books) {
            JsonObject fields = book.deepCopy();
            fields.addProperty("json", BookRoutes.bookInfo(book).toString());
            items.append(fill(data.text("pages/book.html"), fields, null));
        }
        return items.toString();
    }

    /**
     * The template with each {{field}} filled from fields (escaped, but for the HTML of "books"),
     * else from the request's query (escaped), else left empty.
     */
    private static String fill(String template, JsonObject fields, Req req) {
        Matcher m = MARK.matcher(template);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            JsonElement field = fields.get(name);
            String value = field != null && field.isJsonPrimitive() ? field.getAsString() : req != null ? req.param(name, "") : "";
            m.appendReplacement(out, Matcher.quoteReplacement(field != null && "books".equals(name) ? value : escape(value)));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
