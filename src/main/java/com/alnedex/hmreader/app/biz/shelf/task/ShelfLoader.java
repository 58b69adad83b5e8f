/*
 * Refreshes the books on the shelf from the server and redraws the list. load posts the ids of the
 * fragment's books on an io thread. On the main thread, merge pairs each returned book with the
 * shelf book of the same id, keeps the user's name and group, and hands both to
 * BookShelfFragment.updateBookFrom. Nothing is sent when the shelf is empty or there is no
 * network, and request errors are swallowed by RxUtils.noThrow.
 */
package com.alnedex.hmreader.app.biz.shelf.task;

import android.text.TextUtils;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.shelf.ui.BookShelfFragment;
import com.alnedex.hmreader.common.http.HttpManager;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.rx.RxUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 书架显示后向服务器查询书架上书城书籍的最新信息（章节更新、下架等），合并后刷新书架。
 * 书名与分组是用户在书架上定的，保持不变。
 */
public class ShelfLoader {

    private static final String PATH_SHELF_BOOKS = "shelf/books";

    private final BookShelfFragment fragment;

    public ShelfLoader(BookShelfFragment fragment) {
        this.fragment = fragment;
    }

    public void load() {
        // merge later matches against this captured list, not a list read again when the reply
        // arrives.
        final List<Book> books = fragment.getBooks();
        if (books.isEmpty() || !IflyHelper.isConnectNetwork(fragment.getContext())) {
            return;
        }
        final Map<String, String> params = new HashMap<>();
        params.put("bookIds", ListUtils.toString(books, Book::getBookId));
        Observable.fromCallable(new Callable<List<Book>>() {
            @Override
            public List<Book> call() throws Exception {
                return HttpManager.getInstance().post(PATH_SHELF_BOOKS, params, new TypeToken<List<Book>>() {
                }.getType());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Book>>() {
                    @Override
                    public void accept(List<Book> latest) {
                        merge(books, latest);
                    }
                }, RxUtils.noThrow());
    }

    private void merge(List<Book> books, List<Book> latest) {
        // A null reply changes nothing and skips the refresh.
        if (latest == null) {
            return;
        }
        // Every pair is compared, so with n returned and m shelf books this takes n×m checks. Each
        // shelf book sharing an id is updated, and null entries in the reply are skipped.
        for (Book newBook : latest) {
            for (Book book : books) {
                if (newBook != null && TextUtils.equals(book.getBookId(), newBook.getBookId())) {
                    // The user's name and group are written onto newBook before updateBookFrom, so
                    // whatever it takes from newBook carries the shelf's own values.
                    newBook.name = book.name;
                    newBook.groupName = book.groupName;
                    BookShelfFragment.updateBookFrom(book, newBook);
                }
            }
        }
        // The reply can arrive after the fragment is detached; in that case the data is merged but
        // no refresh is attempted.
        if (fragment.isAdded()) {
            fragment.refreshList(0);
        }
    }
}
