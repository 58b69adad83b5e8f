/*
 * Loads one book's bookmarks on the io scheduler and reports the result to the attached view on
 * the main thread. It shows loading first, then either the list or an empty state. At most one
 * load runs at a time: a new load or a detach disposes the previous one. Tapping a bookmark just
 * passes it back to the view, which opens it.
 */
package com.alnedex.hmreader.app.biz.book.catalog.presenter;

import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.catalog.bookmark.data.BookmarkRepository;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.iflytek.lab.framework.mvp.BasePresenter;

import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 一本书的书签列表：读出书签交给界面，点一个书签时让界面打开它
 */
public class BookmarkPresenter extends BasePresenter<BookmarkPresenter.BookmarkView> {

    public interface BookmarkView {
        void showLoading();

        void hideLoading();

        void showEmpty();

        void showBookmarks(List<Bookmark> bookmarks);

        void openBookmark(IBook book, Bookmark bookmark);
    }

    /**
     * The running query. It is kept so it can be disposed, which stops a stale result from
     * reaching the view.
     */
    private Disposable loading;

    /** The book's bookmarks, newest first. */
    public void loadBookmarks(final IBook book) {
        BookmarkView view = getView();
        if (view == null || book == null) {
            return;
        }
        // Disposing the earlier load means only the latest request can update the view.
        if (loading != null) {
            loading.dispose();
        }
        view.showLoading();
        loading = Observable.fromCallable(new Callable<List<Bookmark>>() {
            @Override
            public List<Bookmark> call() throws Exception {
                // Moved to the io scheduler because the repository's query runs on whatever thread
                // calls it.
                return BookmarkRepository.getInstance().queryBookmarks(book.getBookId());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Bookmark>>() {
                    @Override
                    public void accept(List<Bookmark> bookmarks) throws Exception {
                        // The view is read again, because it may have been detached while the
                        // query was running.
                        BookmarkView view = getView();
                        if (view == null) {
                            return;
                        }
                        view.hideLoading();
                        // An empty result shows the empty state instead of an empty list.
                        if (bookmarks.isEmpty()) {
                            view.showEmpty();
                        } else {
                            view.showBookmarks(bookmarks);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are passed to ExceptionHandler and then shown as an empty list.
                        ExceptionHandler.handle(throwable);
                        BookmarkView view = getView();
                        if (view != null) {
                            view.hideLoading();
                            view.showEmpty();
                        }
                    }
                });
    }

    /**
     * Does no work of its own. It only forwards the bookmark to the attached view, if one is
     * attached.
     */
    public void jumpToBookmark(IBook book, Bookmark bookmark) {
        BookmarkView view = getView();
        if (view != null) {
            view.openBookmark(book, bookmark);
        }
    }

    @Override
    public void detachView() {
        if (loading != null) {
            loading.dispose();
        }
        super.detachView();
    }
}
