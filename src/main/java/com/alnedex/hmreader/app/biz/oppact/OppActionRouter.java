/*
 * Opens what a server-sent operations activity points at. forActivity wraps one OppAct, and route
 * looks at its content. For the book type, the content is used as a book id: the book detail is
 * fetched for the current user and the reader opens on the main thread. For any other type, the
 * content opens as a web page when it is an http URL. A null activity or blank content does
 * nothing.
 */
package com.alnedex.hmreader.app.biz.oppact;

import android.content.Context;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.book.BookOpener;
import com.alnedex.hmreader.app.biz.book.domain.BookDetailInfo;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.rx.ApiResult;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 进入运营活动：推荐书籍打开阅读，网页活动打开网页。
 */
public class OppActionRouter {

    /**
     * Set once by forActivity and may be null, which route treats as nothing to open.
     */
    private final OppAct activity;

    private OppActionRouter(OppAct activity) {
        this.activity = activity;
    }

    public static OppActionRouter forActivity(OppAct activity) {
        return new OppActionRouter(activity);
    }

    public void route(final Context context, OppContent content) {
        if (activity == null || StringUtils.isBlank(activity.content)) {
            return;
        }
        if (activity.type == OppAct.TYPE_BOOK) {
            BookOpener.getInstance().fetchBookDetail(UserManager.getUser().getUserId(), activity.content, "from_oppact")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ApiResult<BookDetailInfo>>() {
                        @Override
                        public void accept(ApiResult<BookDetailInfo> result) {
                            // Only a successful answer that has data and a book opens the reader;
                            // any other answer is dropped without notice.
                            Book book = result.success() && result.data != null ? result.data.getBook() : null;
                            if (book != null) {
                                BookReadListenActivity.readBook(context, book, "from_oppact", null);
                            }
                        }
                    }, RxUtils.noThrow());
        } else if (StringUtils.isHttpUrl(activity.content)) {
            BookReadListenActivity.webSearch(context, activity.content, false, null);
        }
    }
}
