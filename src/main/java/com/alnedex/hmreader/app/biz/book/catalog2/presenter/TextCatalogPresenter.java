/*
 * Loads a text book's catalog on an io thread and gives the view three things on the main thread:
 * rows marked locked from the first charged chapter on, the row of the chapter being read, and a
 * callback that says whether a chapter's file is on disk. loadCatalog picks the repository by book
 * type, cancels any earlier load, and reports start, then finish, then either the rows or an error
 * string. refreshCatalog marks the current row again on rows the view already has, without
 * loading. detachView disposes the pending load.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.presenter;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.biz.book.catalog2.bean.CatalogItem;
import com.alnedex.hmreader.app.biz.book.catalog2.listener.CatalogListener;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.CatalogRepository;
import com.alnedex.hmreader.app.biz.book.reading.presenter.callback.ChapterLoadCallback;
import com.alnedex.hmreader.common.file.BookCoverFiles;
import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 文本书（本地 txt 与书城书）的目录：取目录，标出正在读的一章和要付费的章节
 */
public class TextCatalogPresenter extends BasePresenter<CatalogListener> {

    /**
     * Used only by loadedCallback; loadCatalog and refreshCatalog work on the book passed to them.
     */
    private final IBook book;
    private Disposable loading;
    /**
     * Lets the view ask for each row whether that chapter's file exists, looked up by this
     * presenter's book id and the row's chapter id.
     */
    private final ChapterLoadCallback loadedCallback = new ChapterLoadCallback() {
        @Override
        public boolean isChapterLoaded(CatalogItem item) {
            return BookCoverFiles.getInstance().hasChapterFile(book.getBookId(), item.getChapterId());
        }
    };

    public TextCatalogPresenter(IBook book) {
        this.book = book;
    }

    public void loadCatalog(final IBook book) {
        CatalogListener view = getView();
        if (view != null) {
            view.onLoadStart();
        }
        // Disposing the earlier load stops an older, slower answer from arriving after a newer
        // one.
        if (loading != null) {
            loading.dispose();
        }
        loading = CatalogRepository.of(book).loadCatalog(book)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<ICatalog>>() {
                    @Override
                    public void accept(DTO<ICatalog> dto) throws Exception {
                        CatalogListener view = getView();
                        if (view == null) {
                            return;
                        }
                        // onFinish comes first on every path, before the rows or the error.
                        view.onFinish();
                        // A success that carries no data is reported as an error as well.
                        if (dto.success() && dto.data != null) {
                            List<CatalogItem> items = toItems(book, dto.data);
                            view.onCatalogLoaded(items, currentIndex(book, items), loadedCallback);
                        } else {
                            // The view gets the error type as text, for example "3" when the
                            // server has no catalog.
                            view.onError(String.valueOf(dto.errorType));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        CatalogListener view = getView();
                        if (view != null) {
                            view.onFinish();
                            view.onError(throwable.getMessage());
                        }
                    }
                });
    }

    /** Shows the same rows again with the chapter now being read marked. */
    public void refreshCatalog(IBook book, List<CatalogItem> items) {
        CatalogListener view = getView();
        if (view != null) {
            view.onCatalogLoaded(items, currentIndex(book, items), loadedCallback);
        }
    }

    @Override
    public void detachView() {
        if (loading != null) {
            loading.dispose();
        }
        super.detachView();
    }

    /** The rows; a charged book's chapters from its first charged one on are locked. */
    private static List<CatalogItem> toItems(IBook book, ICatalog<? extends ICatalogItem> catalog) {
        // With Integer.MAX_VALUE as the start, no real chapter index reaches it, so free books and
        // local books have no locked rows.
        int startCharge = Integer.MAX_VALUE;
        if (book instanceof Book && !book.isFree()) {
            // An unparsable value falls back to Integer.MAX_VALUE. For example, "21" locks chapter
            // 21 and every chapter after it, while chapter 20 stays free.
            startCharge = NumberUtils.parseInt(((Book) book).startChargeChapter, Integer.MAX_VALUE);
        }
        List<CatalogItem> items = new ArrayList<>();
        for (ICatalogItem item : catalog.getCatalog()) {
            items.add(new CatalogItem(item, item.getChapterIndex(-1) >= startCharge));
        }
        return items;
    }

    /** The row of the chapter being read, -1 when there is none. */
    private static int currentIndex(IBook book, List<CatalogItem> items) {
        // A book with no reading progress counts as being on chapter 1.
        int chapterIndex = book.getProgress() != null ? book.getProgress().getLastReadChapterIndex() : 1;
        for (int i = 0; i < items.size(); i++) {
            // The first row with that 1-based index wins. Progress on chapter 300 in a 200-row
            // catalog finds nothing and gives -1.
            if (items.get(i).getChapterIndex() == chapterIndex) {
                return i;
            }
        }
        return -1;
    }
}
