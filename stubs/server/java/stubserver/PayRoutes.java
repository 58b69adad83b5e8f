/*
 * Part of the stand-in for the program's own server (see StubServer): billing, which is not rebuilt.
 * order/chapter (OrderApi) and pay/chapter/download (ChapterBuyHelper) take the price of the chapters
 * from the user's balance and record them as bought, and refuse when the balance is short (it starts
 * at 0 and no call raises it, so only free chapters go through). pay/charge (BuyActivity) and
 * vip/order/create (VipPayController) create an order of the price in books.json or vip_items.json that
 * is never paid, and vip/order/status answers it as not paid. book/epub/charge (PayChargePresenter)
 * gives a book's free chapters and price from books.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;

class PayRoutes {

    private static final AtomicInteger ORDER_NUMBER = new AtomicInteger();

    static void register(final StubServer server) {
        final Users users = server.users;
        server.route("order/chapter", req -> {
            JsonObject book = book(server, req);
            List<JsonObject> chapters = chaptersFrom(book, req.require("chapterId"));
            chapters = chapters.subList(0, Math.min(chapters.size(), Math.max(1, req.intParam("count", 1))));
            synchronized (users) {
                JsonObject user = users.get(req.require("userId"));
                if (!buy(users, user, book, chapters)) {
                    return new MockResponse().setResponseCode(402).setBody("余额不足");
                }
                JsonObject order = new JsonObject();
                order.add("bookId", book.get("bookId"));
                order.addProperty("chapterId", req.param("chapterId"));
                order.addProperty("count", chapters.size());
                order.add("balance", user.get("balance"));
                return order;
            }
        });
        server.route("pay/chapter/download", req -> {
            JsonObject book = book(server, req);
            List<JsonObject> chapters = chaptersFrom(book, req.require("chapterId"));
            JsonObject answer = new JsonObject();
            synchronized (users) {
                boolean bought = buy(users, users.get(req.require("userId")), book, chapters);
                answer.addProperty("code", bought ? "0" : "1");
                answer.addProperty("message", bought ? "" : "余额不足");
            }
            return answer;
        });
        server.route("pay/charge", req -> {
            JsonObject book = book(server, req);
            String chapterId = req.param("chapterId", "");
            List<JsonObject> chapters = chapterId.isEmpty() ? chapters(book)
                    : chaptersFrom(book, chapterId).subList(0, 1);
            JsonObject order = new JsonObject();
            order.addProperty("type", "chapter");
            order.add("bookId", book.get("bookId"));
            order.addProperty("chapterId", chapterId);
            order.addProperty("price", price(chapters));
            JsonObject answer = new JsonObject();
            answer.addProperty("paySign", keep(users, req.require("userId"), order));
            return answer;
        });
        server.route("book/epub/charge", req -> {
            JsonObject book = book(server, req);
            List<JsonObject> chapters = chapters(book);
            int free = 0;
            while (free < chapters.size() && chapters.get(free).get("price").getAsDouble() == 0) {
                free++;
            }
            JsonObject charge = new JsonObject();
            charge.addProperty("freeChapterCount", free);
            // the chapters' prices are in yuan, the epub price in fen
            charge.addProperty("price", Math.round(price(chapters) * 100));
            return charge;
        });
        server.route("vip/order/create", req -> {
            String vipId = req.require("vipId");
            JsonObject item = null;
            for (JsonElement vip : server.data.json("vip_items.json").getAsJsonArray()) {
                if (vip.getAsJsonObject().get("vipId").getAsString().equals(vipId)) {
                    item = vip.getAsJsonObject();
                }
            }
            if (item == null) {
                throw new Req.Refused("unknown vipId " + vipId);
            }
            JsonObject order = new JsonObject();
            order.addProperty("type", "vip");
            order.addProperty("vipId", vipId);
            order.add("price", item.get("price"));
            order.addProperty("channel", req.require("channel"));
            String paySign = keep(users, req.require("userId"), order);
            JsonObject channel = new JsonObject();
            channel.addProperty("channel", order.get("channel").getAsString());
            JsonObject vip = new JsonObject();
            for (String field : new String[]{"unit", "cycle", "giftAmount", "giftType"}) {
                vip.add(field, item.get(field));
            }
            JsonObject created = new JsonObject();
            created.add("orderId", order.get("orderId"));
            created.add("channel", channel);
            created.add("vip", vip);
            JsonObject payInfo = new JsonObject();
            payInfo.addProperty("paySign", paySign);
            JsonObject answer = new JsonObject();
            answer.add("order", created);
            answer.add("payInfo", payInfo);
            return answer;
        });
        server.route("vip/order/status", req -> {
            String orderId = req.require("orderId");
            synchronized (users) {
                JsonObject user = users.get(req.require("userId"));
                if (user.has("orders")) {
                    for (JsonElement order : user.getAsJsonArray("orders")) {
                        if (order.getAsJsonObject().get("orderId").getAsString().equals(orderId)) {
                            JsonObject status = new JsonObject();
                            status.addProperty("status", 0);
                            status.addProperty("code", "8105");
                            status.addProperty("message", "未查询到支付结果");
                            return status;
                        }
                    }
                }
            }
            return new MockResponse().setResponseCode(404).setBody("no such order: " + orderId);
        });
    }

    /** The book the request names; refused when it names none of books.json. */
    private static JsonObject book(StubServer server, Req req) throws Exception {
        JsonObject book = server.data.book(req.require("bookId"));
        if (book == null) {
            throw new Req.Refused("unknown bookId " + req.param("bookId"));
        }
        return book;
    }

    private static List<JsonObject> chapters(JsonObject book) {
        List<JsonObject> chapters = new ArrayList<>();
        for (JsonElement chapter : book.getAsJsonArray("chapters")) {
            chapters.add(chapter.getAsJsonObject());
        }
        return chapters;
    }

    /** The book's chapters from chapterId to the last; refused when the book has no such chapter. */
    private static List<JsonObject> chaptersFrom(JsonObject book, String chapterId) throws Req.Refused {
        List<JsonObject> chapters = chapters(book);
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).get("chapterId").getAsString().equals(chapterId)) {
                return chapters.subList(i, chapters.size());
            }
        }
        throw new Req.Refused("unknown chapterId " + chapterId);
    }

    private static double price(List<JsonObject> chapters) {
        double price = 0;
        for (JsonObject chapter : chapters) {
            price += chapter.get("price").getAsDouble();
        }
        return price;
    }

    /**
     * Takes the price of the priced chapters the user has not bought yet from the balance and records
     * them as bought; when the balance is short nothing changes and the answer is false. Holds the Users lock.
     */
    private static boolean buy(Users users, JsonObject user, JsonObject book, List<JsonObject> chapters) {
        String bookId = book.get("bookId").getAsString();
        String userId = user.get("userId").getAsString();
        List<JsonObject> toBuy = new ArrayList<>();
        for (JsonObject chapter : chapters) {
            String chapterId = chapter.get("chapterId").getAsString();
            if (chapter.get("price").getAsDouble() > 0 && !users.hasBought(userId, bookId, chapterId)) {
                toBuy.add(chapter);
            }
        }
        double balance = user.get("balance").getAsDouble();
        if (balance < price(toBuy)) {
            return false;
        }
        user.addProperty("balance", balance - price(toBuy));
        for (JsonObject chapter : toBuy) {
            JsonObject purchase = new JsonObject();
            purchase.addProperty("bookId", bookId);
            purchase.add("chapterId", chapter.get("chapterId"));
            user.getAsJsonArray("purchases").add(purchase);
        }
        return true;
    }

    /** Keeps the order, unpaid, in the user's record under a new orderId; answers its pay sign. */
    private static String keep(Users users, String userId, JsonObject order) {
        String orderId = "o" + ORDER_NUMBER.incrementAndGet();
        order.addProperty("orderId", orderId);
        order.addProperty("paid", false);
        synchronized (users) {
            JsonObject user = users.get(userId);
            if (!user.has("orders")) {
                user.add("orders", new JsonArray());
            }
            user.getAsJsonArray("orders").add(order);
        }
        return "order=" + orderId;
    }
}
