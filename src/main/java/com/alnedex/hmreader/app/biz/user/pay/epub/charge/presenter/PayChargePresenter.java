/*
 * Fetches an epub book's charge info from the server on the IO thread and passes it to the
 * attached PayChargeListener on the main thread. IO and argument failures are handled and dropped,
 * so the listener hears only of non-null answers.
 */
package com.alnedex.hmreader.app.biz.user.pay.epub.charge.presenter;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.user.domain.EpubChargeInfo;
import com.alnedex.hmreader.common.http.HttpManager;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.iflytek.lab.framework.mvp.BasePresenter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Asks the app's server what an epub book costs. The answer goes to the attached listener; no
 * answer leaves the book's charge info unknown.
 */
public class PayChargePresenter extends BasePresenter<PayChargePresenter.PayChargeListener> {

    private static final String PATH_CHARGE = "book/epub/charge";

    private final Book book;

    public PayChargePresenter(Book book) {
        this.book = book;
    }

    /**
     * The request uses the id of the book passed here, while the listener is given the Book held
     * since construction.
     */
    public void requestChargeInfo(final IBook book) {
        Observable.fromCallable(new Callable<EpubChargeInfo[]>() {
            @Override
            public EpubChargeInfo[] call() {
                Map<String, String> params = new HashMap<>();
                params.put("bookId", book.getBookId());
                try {
                    // The answer travels in a one-element array because an RxJava 2 Observable
                    // cannot emit null. A null answer or a caught failure becomes an array holding
                    // null instead of breaking the stream.
                    return new EpubChargeInfo[]{HttpManager.getInstance().get(PATH_CHARGE, params, EpubChargeInfo.class)};
                } catch (IOException | IllegalArgumentException e) {
                    ExceptionHandler.handle(e);
                    return new EpubChargeInfo[1];
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<EpubChargeInfo[]>() {
            @Override
            public void accept(EpubChargeInfo[] info) {
                // Nothing is sent if the answer was null or if the view was detached while the
                // request ran.
                if (info[0] != null && getView() != null) {
                    getView().onChargeInfo(PayChargePresenter.this.book, info[0]);
                }
            }
        });
    }

    public interface PayChargeListener {

        void onChargeInfo(Book book, EpubChargeInfo chargeInfo);
    }
}
