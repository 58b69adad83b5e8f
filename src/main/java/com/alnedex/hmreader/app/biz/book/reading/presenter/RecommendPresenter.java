/*
 * Asks the server, on an IO thread, for a recommendation following a book and tells the attached
 * view on the main thread whether there is one. The GET to book/recommend carries the book id as
 * its only parameter. A null response is replaced by a new BookRecommendation so it flows through
 * the same check as a real answer. Only a non-blank h5Url counts as a recommendation; a blank one
 * and any thrown error both end in onNoRecommend, errors being logged first.
 */
package com.alnedex.hmreader.app.biz.book.reading.presenter;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.domain.BookRecommendation;
import com.alnedex.hmreader.common.http.HttpManager;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 读完一本书后向应用的服务器要推荐的书；没有推荐或服务器不应答时告诉界面没有推荐
 */
public class RecommendPresenter extends BasePresenter<RecommendPresenter.RecommendCallback> {

    private static final String PATH_RECOMMEND = "book/recommend";

    public interface RecommendCallback {
        void onRecommend(BookRecommendation recommendation);

        void onNoRecommend();
    }

    public void loadRecommendation(final IBook book) {
        Observable.fromCallable(new Callable<BookRecommendation>() {
            @Override
            public BookRecommendation call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("bookId", book.getBookId());
                BookRecommendation recommendation = HttpManager.getInstance().get(PATH_RECOMMEND, params, BookRecommendation.class);
                // RxJava 2 turns a null returned from fromCallable into an error, so a null
                // response is swapped for a fresh object that then goes through the h5Url check.
                return recommendation != null ? recommendation : new BookRecommendation();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BookRecommendation>() {
                    @Override
                    public void accept(BookRecommendation recommendation) throws Exception {
                        RecommendCallback view = getView();
                        if (view == null) {
                            return;
                        }
                        // The decision rests on h5Url alone: an answer whose h5Url is null or
                        // blank is reported as no recommendation, whatever else it carries.
                        if (StringUtils.isBlank(recommendation.h5Url)) {
                            view.onNoRecommend();
                        } else {
                            view.onRecommend(recommendation);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handle(throwable);
                        // Logging happens before the view check, so errors are recorded even after
                        // the view detached.
                        RecommendCallback view = getView();
                        if (view != null) {
                            view.onNoRecommend();
                        }
                    }
                });
    }
}
