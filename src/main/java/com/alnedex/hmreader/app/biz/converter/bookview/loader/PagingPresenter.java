/*
 * Loads one chapter of a local text book, splits it into pages off the main thread and reports the
 * result to a listener on the main thread. setCatalog must be given a non-empty catalog before
 * loadChapter is called, or loadChapter throws. The repository load and the paging run on the io
 * scheduler, and the success and error callbacks run on the Android main thread. The reading view
 * is held weakly: its content height drives page breaking, and a height of 0 is used once the view
 * is gone.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.loader;

import android.annotation.SuppressLint;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.LocalCatalogItem;
import com.alnedex.hmreader.app.biz.book.domain.AbstractChapter;
import com.alnedex.hmreader.app.biz.book.reading.ui.helper.BookViewController;
import com.alnedex.hmreader.app.biz.shelf.repository.local.LocalChapterRepository;

import java.lang.ref.WeakReference;

public class PagingPresenter implements ChapterLoader {

    private ICatalog catalog;
    private LocalChapterRepository repository;
    /**
     * Weak so this presenter does not keep the reading view alive; getContentHeight falls back to
     * 0 once it is collected.
     */
    private WeakReference<BookViewController> readingViewRef;
    /**
     * May be null; each callback checks it before use, so a missing listener silently drops
     * results.
     */
    private ChapterLoadListener listener;

    PagingPresenter(BookViewController readingView, ChapterLoadListener listener) {
        this.readingViewRef = new WeakReference<>(readingView);
        this.listener = listener;
        repository = new LocalChapterRepository();
    }


    /**
     * Checks the catalog, then the book type, then the item class, and throws
     * IllegalArgumentException on the caller's thread before anything subscribes; otherwise it
     * returns at once and the outcome arrives later through the listener.
     */
    @Override
    @SuppressLint("CheckResult")
    public void loadChapter(final IBook book, final ICatalogItem item, final Object extra) {
        // The catalog is needed by breakPages further down, which reads it on the io thread.
        if (catalog == null || ListUtils.isEmpty(catalog.getCatalog())) {
            throw new IllegalArgumentException("catalog is null or catalog is empty");
        }

        // type 2 is a local text book
        if (book == null || book.getType() != 2) {
            throw new IllegalArgumentException("book's type is not BookType.BOOK_TYPE_LOCAL_TEXT");
        }

        if (item == null || !(item instanceof LocalCatalogItem)) {
            throw new IllegalArgumentException("catalog item is null or is not type of LocalCatalogItem");
        }

        // The returned subscription is discarded, so nothing here can cancel a load in flight and
        // release has nothing to dispose.
        repository.loadChapter((LocalBook) book, ((LocalCatalogItem) item))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new io.reactivex.functions.Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        return process((DTO) o);
                    }


                    // Only a successful DTO is paged; a failed one passes through unchanged so
                    // handleChapter can turn it into an error callback. The height is read at this
                    // moment, on the io thread.
                    public io.reactivex.ObservableSource<DTO<IChapter>> process(final DTO<IChapter> dto) throws Exception {
                        if (dto.success()) {
                            ((AbstractChapter) dto.data).breakPages(
                                    getContentHeight(), catalog, book.getName(), book.getAuthor());
                        }
                        // Wrapping in just makes this flatMap act as a plain map, emitting the
                        // same DTO once.
                        return io.reactivex.Observable.just(dto);
                    }

                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer() {
                               @Override
                               public void accept(Object o) throws Exception {
                                   handleChapter((DTO) o);
                               }

                               // A success hands the paged chapter to onLoadSuccess; a failure
                               // builds an IflyException from the DTO's returnCode, message and
                               // exp for onLoadError.
                               public void handleChapter(DTO<IChapter> dto) throws Exception {
                                   if (dto.success()) {
                                       if (listener != null) {
                                           AbstractChapter data = (AbstractChapter) dto.data;
                                           listener.onLoadSuccess(book, item, data, extra);
                                       }
                                   } else {
                                       if (listener != null) {
                                           IflyException e = new IflyException(dto.returnCode, dto.message, dto.exp);
                                           listener.onLoadError(book, item, e, extra);
                                       }
                                   }
                               }
                           },
                        new io.reactivex.functions.Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                handleError((Throwable) o);
                            }

                            // Reached when the repository stream or breakPages throws; the
                            // listener then gets onLoadError with a null exception, so the cause
                            // is not passed on.
                            public void handleError(Throwable throwable) throws Exception {
                                if (listener != null) {
                                    listener.onLoadError(book, item, null, extra);
                                }
                            }
                        });

    }

    /**
     * Must be called before loadChapter; the stored catalog is read later on the io thread during
     * paging.
     */
    @Override
    public void setCatalog(ICatalog catalog) {
        this.catalog = catalog;
    }

    @Override
    public void release() {

    }


    /**
     * Returns 0 when the reading view has been collected, so paging then runs with a zero height.
     */
    private int getContentHeight() {
        BookViewController readingView = readingViewRef.get();
        if (readingView == null) {
            return 0;
        }
        return readingView.getContentHeight();
    }
}
