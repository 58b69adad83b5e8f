/*
 * Fetches several catalog items from the server, each on an IO thread, and reports those that turn
 * out to be pay chapters to a Callback on the main thread. Every prefetch call first clears the
 * pending requests of the previous call through the shared CompositeDisposable, so only the latest
 * batch can reach a callback. A pay chapter always gets onChapterPriceReady, tagged "prefetch",
 * and then onChapterNeedBuy only when it is not yet ordered. Failures go to ExceptionHandler and
 * never to the callback.
 */
package com.alnedex.hmreader.app.biz.book.reading.model.loader;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.TextBookRepository;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 预先从服务器取后面几章的价格，付费章节报给回调
 */
public class ChapterPrefetcher {

    public interface Callback {
        /** 付费章节的价格已取到 */
        void onChapterPriceReady(IBook book, TextChapter chapter, String pa);

        /** 付费章节还没买 */
        void onChapterNeedBuy(IBook book, TextChapter chapter);
    }

    private final IBook book;
    /**
     * Subscriptions of the latest prefetch call; clear() disposes them while leaving the container
     * usable for the next call.
     */
    private final CompositeDisposable requests = new CompositeDisposable();

    public ChapterPrefetcher(IBook book) {
        this.book = book;
    }

    /** Asks the server for the chapters, the requests of an earlier call dropped. */
    public void prefetch(List<ICatalogItem> items, final Callback callback) {
        requests.clear();
        // Iterates over a copy, so later changes to the caller's list don't affect the loop.
        for (final ICatalogItem item : new ArrayList<>(items)) {
            requests.add(Observable.fromCallable(new Callable<TextBookRepository.ChapterAnswer>() {
                @Override
                public TextBookRepository.ChapterAnswer call() throws Exception {
                    // Runs on an IO thread; each item is its own request, so answers can arrive in
                    // any order.
                    return TextBookRepository.fetchChapter(book.getBookId(), item);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<TextBookRepository.ChapterAnswer>() {
                        @Override
                        public void accept(TextBookRepository.ChapterAnswer answer) throws Exception {
                            TextChapter chapter = answer.chapter;
                            // Missing chapters and free chapters produce no callback at all.
                            if (chapter == null || !TextChapter.isPayChapter(book, chapter)) {
                                return;
                            }
                            callback.onChapterPriceReady(book, chapter, "prefetch");
                            if (!chapter.isOrdered()) {
                                callback.onChapterNeedBuy(book, chapter);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            ExceptionHandler.handle(throwable);
                        }
                    }));
        }
    }
}
