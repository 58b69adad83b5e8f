/*
 * Loads text chapters through a ChapterLoadPresenter, pages them with CommonExecutor and reports
 * the outcome to a ChapterLoadListener. The loader registers itself as the presenter's view.
 * Normal chapters are paged and then reported as a success or an error. Bought chapters are paged
 * and then handed over wrapped in a BuyChapterValidator. Results for any book other than the one
 * given at construction are dropped. release detaches the presenter and clears the listener, so
 * later completions report nothing.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.loader;

import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.book.reading.bean.BuyNovelChapterParams;
import com.alnedex.hmreader.app.biz.book.reading.bean.BuyNovelParams;
import com.alnedex.hmreader.app.biz.book.reading.presenter.ChapterLoadPresenter;
import com.alnedex.hmreader.app.biz.book.reading.ui.helper.BookViewController;

import java.lang.ref.WeakReference;

public class ChapterBookLoader implements ChapterLoadPresenter.ChapterLoadView, ChapterLoader {

    /**
     * Weak, so the loader does not keep the view alive; once the view is collected, paging uses a
     * height of 0.
     */
    private WeakReference<BookViewController> viewRef;
    /**
     * Set to null by release; the completion handlers copy it into a local first and report
     * nothing when it is null.
     */
    private ChapterLoadListener listener;
    private ChapterLoadPresenter loader;
    private ICatalog catalog;
    private IBook book;

    /**
     * Attaching itself routes the presenter's results to onChapterLoaded, onChapterLoadFailed and
     * onBuyChapterLoaded.
     */
    public ChapterBookLoader(IBook book, BookViewController view, ChapterLoadListener listener) {
        this.book = book;
        this.viewRef = new WeakReference(view);
        this.listener = listener;
        loader = new ChapterLoadPresenter();
        loader.attachView(this);
    }

    @Override
    public void setCatalog(ICatalog catalog) {
        this.catalog = catalog;
    }

    @Override
    public void release() {
        if (loader != null) {
            loader.detachView();
        }
        listener = null;
    }

    @Override
    public void loadChapter(IBook book, ICatalogItem chapterInfo, Object extraInfo) {
        // Loading needs a catalog set through setCatalog with at least one entry, plus a
        // TextChapterInfo; otherwise the listener gets an error with a null exception at once. The
        // book is cast to Book, so it must be one.
        if (catalog != null && !ListUtils.isEmpty(catalog.getCatalog()) && chapterInfo != null && chapterInfo instanceof TextChapterInfo) {
            loader.loadChapter((Book) book, (TextChapterInfo) chapterInfo, extraInfo);
        } else {
            if (listener != null) {
                listener.onLoadError(book, chapterInfo, null, extraInfo);
            }
        }
    }

    /**
     * Returns the view's content height, or 0 once the view has been collected; breakPages
     * receives this value.
     */
    private int getPageIndex() {
        BookViewController view = viewRef.get();
        int pageIndex = 0;
        if (view != null) {
            pageIndex = view.getContentHeight();
        }
        return pageIndex;
    }

    @Override
    public void onChapterLoaded(Book book, TextChapterInfo chapterInfo, TextChapter chapter, Object extraInfo) {
        // Reference check drops chapters for any book other than the one this loader was created
        // with.
        if (book == this.book) {
            loadChapterAsync(book, chapterInfo, chapter, extraInfo);
        }
    }

    private void loadChapterAsync(final Book book, final TextChapterInfo chapterInfo, final TextChapter chapter,
            final Object extraInfo) {
        // Height is read before the task is queued, so background paging uses the size from
        // request time.
        final int pageIndex = getPageIndex();
        CommonExecutor.execute(new CommonExecutor.ReturnTask() {

                    @Override
                    public Object run() throws Exception {
                        return breakPages();
                    }

                    public TextChapter breakPages() throws Exception {
                        // A null chapter is returned unchanged, and the completion handler turns
                        // it into an error.
                        if (chapter != null) {
                            chapter.breakPages(pageIndex, catalog, book.getName(), book.getAuthor());
                        }
                        return chapter;
                    }

                    @Override
                    public String getTaskName() {
                        return "BookChapterLoader::breakPages";
                    }
                }, new CommonExecutor.OnExecuteCompleteListener2() {

                    @Override
                    public void onExecuteComplete(boolean success, Object object, Throwable throwable) {
                        onComplete(success, (TextChapter) object, throwable);
                    }

                    public void onComplete(boolean success, TextChapter object, Throwable throwable) {
                        // Read once into a local so the null check and the call use the same
                        // listener.
                        ChapterLoadListener currentListener = listener;
                        // Failure or a null chapter reports an error with a null exception. On
                        // success, the chapter is paged again with the current content height,
                        // which may differ from the one used in the task, and then reported.
                        if (currentListener != null && (!success || chapter == null)) {
                            currentListener.onLoadError(book, chapterInfo, null, extraInfo);
                        } else if (currentListener != null) {
                            chapter.breakPages(getPageIndex(), catalog, book.getName(), book.getAuthor());
                            currentListener.onLoadSuccess(book, chapterInfo, chapter, extraInfo);
                        }
                    }
                }

                 );
    }

    @Override
    public void onChapterLoadFailed(Book book, TextChapterInfo chapterInfo, Object extraInfo) {
        ChapterLoadListener currentListener = listener;
        if (currentListener != null) {
            currentListener.onLoadError(book, chapterInfo, null, extraInfo);
        }
    }

    @Override
    public void onBuyChapterLoaded(final Book book, final TextChapterInfo chapterInfo, final TextChapter chapter,
            final BuyNovelParams buyNovelParams, final BuyNovelChapterParams buyNovelChapterParams, final Object extraInfo) {
        // Same reference check as onChapterLoaded: purchases for another book are ignored.
        if (this.book == book) {
            loadBuyChapterAsync(book, chapterInfo, chapter, buyNovelParams, buyNovelChapterParams, extraInfo);
        }
    }

    private void loadBuyChapterAsync(final Book book, final TextChapterInfo chapterInfo, final TextChapter chapter,
            final BuyNovelParams buyNovelParams, final BuyNovelChapterParams buyNovelChapterParams,
            final Object extraInfo) {
        CommonExecutor.execute(new CommonExecutor.ReturnTask() {

                    @Override
                    public Object run() throws Exception {
                        return breakPages();
                    }

                    public TextChapter breakPages() throws Exception {
                        if (chapter != null) {
                            // Passes an extra false flag and reads the content height inside the
                            // task, not before it as the normal path does.
                            chapter.breakPages(getPageIndex(), catalog, book.getName(), book.getAuthor(), false);
                        }
                        return chapter;
                    }

                    @Override
                    public String getTaskName() {
                        return "BookChapterLoader::breakPagesForBuy";
                    }
                }, new CommonExecutor.OnExecuteCompleteListener2() {

                    @Override
                    public void onExecuteComplete(boolean success, Object object, Throwable throwable) {
                        onComplete(success, (TextChapter) object, throwable);
                    }

                    // The validator is handed over whatever the success flag is, so acceptance is
                    // left to the listener and to the validator's book check; with no listener,
                    // the result is discarded.
                    public void onComplete(boolean success, TextChapter result, Throwable throwable) {
                        ChapterLoadListener currentListener = listener;
                        if (currentListener != null) {
                            BuyChapterValidator chapterValidator = new BuyChapterValidator(book, chapterInfo, chapter,
                                    buyNovelParams, buyNovelChapterParams);
                            currentListener.onChapterValidated(book, chapterInfo, chapterValidator, extraInfo);
                        }
                    }
                }

                 );
    }
}
