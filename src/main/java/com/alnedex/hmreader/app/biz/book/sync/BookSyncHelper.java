/*
 * Uploads the reading position of every stored book, with the logged-in user's id, to the shelf
 * sync path. Nothing is sent when no user is logged in or the book table is empty. The database
 * reads, JSON building and post all run in one Runnable handed to CommonExecutor, and any
 * exception there is only logged, so callers get no result back.
 */
package com.alnedex.hmreader.app.biz.book.sync;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.BookProgressRepository;
import com.alnedex.hmreader.common.db.DaoSessionProvider;
import com.alnedex.hmreader.common.http.HttpManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.Logging;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 把已登录用户书架上书城书的阅读进度同步到服务器
 */
public class BookSyncHelper {

    private static final String TAG = "BookSyncHelper";
    private static final String PATH_SYNC = "shelf/sync";

    public static void sync() {
        if (!UserManager.getInstance().isLogin()) {
            return;
        }
        // Read before the task is queued, so the request carries the user logged in at call time
        // even if that changes before the task runs.
        final String userId = UserManager.getInstance().getUserId();
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Book> books = DaoSessionProvider.getDaoSession().getBookDao().loadAll();
                    if (books.isEmpty()) {
                        return;
                    }
                    JsonArray progress = new JsonArray();
                    for (Book book : books) {
                        JsonObject item = new JsonObject();
                        item.addProperty("bookId", book.bookId);
                        // A book with no progress record still goes into the array, but only as
                        // {"bookId": ...}, with no chapter or time keys.
                        BookProgress bookProgress = BookProgressRepository.getInstance().find(book.bookId);
                        if (bookProgress != null) {
                            item.addProperty("chapterIndex", bookProgress.chapterIndex);
                            item.addProperty("chapterOffset", bookProgress.chapterOffset);
                            item.addProperty("readType", bookProgress.readType);
                            item.addProperty("lastReadTime", bookProgress.lastReadTime);
                        }
                        progress.add(item);
                    }
                    Map<String, String> params = new HashMap<>();
                    params.put("userId", userId);
                    // The params map holds strings only, so the whole array travels as one JSON
                    // text.
                    params.put("books", progress.toString());
                    // The reply is parsed as a plain Object and dropped; the outcome is neither
                    // checked nor reported.
                    HttpManager.getInstance().post(PATH_SYNC, params, Object.class);
                } catch (Exception e) {
                    Logging.d(TAG, "进度同步失败: " + e.getMessage());
                }
            }
        });
    }
}
