/*
 * Fetches the anchor that reads a given book from the app's server on an IO thread, and hands it
 * to the callback on the main thread. A reply lacking the anchor or its identifier info is turned
 * into an IOException, so it reaches onError instead of onAnchorLoaded.
 */
package com.alnedex.hmreader.app.biz.book.anchor.presenter;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.anchor.download.AnchorDownloader;
import com.alnedex.hmreader.common.http.HttpManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 一本书由哪个主播朗读：向应用的服务器要这本书的主播
 */
public class AnchorPresenter {

    private static final String PATH_BOOK_ANCHOR = "anchor/book";

    public interface AnchorCallback {
        /** 主播有变化（如下线后换了替补） */
        void onAnchorUpdated(VirtualResult anchorResult);

        /** 取到主播；cacheAvailable 为发音资源已在本机 */
        void onAnchorLoaded(VirtualResult anchorResult, boolean cacheAvailable);

        void onError(Exception e);
    }

    private AnchorCallback callback;
    private AnchorDownloader downloader;

    public void setCallback(AnchorCallback callback) {
        this.callback = callback;
    }

    /** Downloads offline voice resources of the anchor when it needs them. */
    public void setDownloader(AnchorDownloader downloader) {
        this.downloader = downloader;
    }

    /**
     * Each call starts its own request and keeps no handle to it, so two quick calls can deliver
     * two results in whatever order the server answers.
     */
    public void loadAnchor(final IBook book) {
        Observable.fromCallable(new Callable<VirtualResult>() {
            @Override
            public VirtualResult call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("bookId", book.getBookId());
                // The book id is the only query parameter; it is sent to the anchor/book path and
                // the reply is parsed into VirtualResult.
                VirtualResult result = HttpManager.getInstance().get(PATH_BOOK_ANCHOR, params, VirtualResult.class);
                // All three parts must be present; for example, a reply with an anchor but a null
                // identifierInfo fails with "no anchor for" plus the book id.
                if (result == null || result.virtualAnchor == null || result.identifierInfo == null) {
                    throw new IOException("no anchor for " + book.getBookId());
                }
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VirtualResult>() {
                    @Override
                    public void accept(VirtualResult result) throws Exception {
                        // The callback is read when the result arrives, not when the load starts,
                        // so one set or cleared in between decides who hears it.
                        if (callback != null) {
                            // cacheAvailable is always false from this path.
                            callback.onAnchorLoaded(result, false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (callback != null) {
                            // onError takes an Exception, so a Throwable that is not one, such as
                            // an Error, is wrapped in a new Exception.
                            callback.onError(throwable instanceof Exception ? (Exception) throwable : new Exception(throwable));
                        }
                    }
                });
    }
}
