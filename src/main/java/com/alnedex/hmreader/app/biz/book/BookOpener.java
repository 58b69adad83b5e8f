/*
 * Starts reading or listening to a book through BookReadListenActivity, and fetches book details
 * from the server. fetchBookDetail wraps a blocking HTTP call in an Observable subscribed on the
 * IO scheduler. Network and argument failures come back as an ApiResult code rather than as an
 * error, so subscribers check errorType instead of handling onError for those cases.
 */
package com.alnedex.hmreader.app.biz.book;

import android.app.Activity;
import android.os.Bundle;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.domain.BookDetailInfo;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.rx.ApiResult;
import com.alnedex.hmreader.common.http.HttpManager;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * 打开书籍阅读或听书，并从服务器取得书籍详情
 */
public class BookOpener {

    private static final String PATH_BOOK_DETAIL = "book/detail";

    /**
     * Created eagerly, so every caller shares one opener.
     */
    private static final BookOpener INSTANCE = new BookOpener();

    public static BookOpener getInstance() {
        return INSTANCE;
    }

    public void open(Activity activity, IBook book, String from, Bundle args) {
        BookReadListenActivity.readBook(activity, book, from, args);
    }

    public void listen(Activity activity, IBook book, String from, Bundle args) {
        BookReadListenActivity.listenBook(activity, book, from, args);
    }

    /**
     * The book's details from the server. Emits one result: errorType 1 when the server does not
     * answer, 2 when it has no such book.
     */
    public Observable<ApiResult<BookDetailInfo>> fetchBookDetail(final String userId, final String bookId, final String from) {
        return Observable.fromCallable(new Callable<ApiResult<BookDetailInfo>>() {
            @Override
            public ApiResult<BookDetailInfo> call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("userId", userId);
                params.put("bookId", bookId);
                // A null source is left out of the query instead of being sent as a value.
                if (from != null) {
                    params.put("from", from);
                }
                try {
                    BookDetailInfo info = HttpManager.getInstance().get(PATH_BOOK_DETAIL, params, BookDetailInfo.class);
                    // Code 0 requires both the details and their book. For example, a reply whose
                    // getBook() is null gives code 2, with the partial info still attached as
                    // data.
                    ApiResult<BookDetailInfo> result = new ApiResult<>(info != null && info.getBook() != null ? 0 : 2);
                    result.setData(info);
                    return result;
                } catch (IOException | IllegalArgumentException e) {
                    // The failure is logged through ExceptionHandler and returned as code 1
                    // carrying the exception, so the stream still completes normally.
                    ExceptionHandler.handle(e);
                    ApiResult<BookDetailInfo> result = new ApiResult<>(1);
                    result.setExp(e);
                    return result;
                }
            }
        }).subscribeOn(Schedulers.io());
    }
}
