/*
 * Starts a purchase for the chapter currently shown by a chapter model, then updates the shelf and
 * reloads the page depending on the outcome. Only text chapters are handled; any other chapter
 * type is only logged as an error. The catalog entry chosen from the current chapter index
 * supplies the chapter id handed to ChapterBuyHelper. Its PayCallback marks the book as read and
 * saves it to the shelf on success. On a result, it reloads through the BookViewController, unless
 * the host activity is gone.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui.helper;

import android.app.Activity;

import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.base.BaseFragment2;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.biz.book.domain.AbstractChapter;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.BookChapterModel;
import com.alnedex.hmreader.app.biz.shelf.ShelfManager;
import com.alnedex.hmreader.app.biz.user.callback.PayCallback;
import com.alnedex.hmreader.app.biz.user.pay.chapter.buy.ChapterBuyHelper;
import com.alnedex.hmreader.app.biz.user.statistics.PayStatistics;

/**
 * Chapter download helper
 */
public class ChapterDownloadHelper {

    public static void downloadChapter(final BaseFragment2 fragment, final BookChapterModel chapterModel, final IBook book,
                                       final BookViewController controller, ICatalog catalog) {
        // 在线网文章节下载
        AbstractChapter chapter = chapterModel.getCurrentChapterData();
        if (chapter instanceof TextChapter) {
            // Payment start is recorded before the catalog lookup, so a missing catalog entry
            // still counts as a started payment.
            PayStatistics.onPayStart();
            int chapterIndex = chapterModel.getCurrentChapterIndex();
            // Chapter 5 gives index 4, and 0 gives 0. This index picks the catalog entry to
            // buy; if no item comes back, no purchase starts.
            int catalogIndex = chapterIndex > 0 ? chapterIndex - 1 : chapterIndex;
            final ICatalogItem catalogItem = (ICatalogItem) ListUtils.getItem(catalog.getCatalog(), catalogIndex);
            if (catalogItem == null) {
                return;
            }
            PayCallback buyCallBack = new PayCallback() {
                @Override
                public void onPaySuccess() {
                    // Only Book instances are updated: read type set, last-read time taken from
                    // server time, then saved through ShelfManager. subscribe() with no handlers
                    // just starts the update.
                    if (book != null && book instanceof Book) {
                        Book b = (Book) book;
                        b.setReadType(Book.BOOK_READ_TYPE_READ);
                        b.setLastReadTime(DateTimeUtil.getServerTime());
                        ShelfManager.getInstance().updateBook((IBook) b).subscribe();
                    }
                }

                @Override
                public void onPayResult(int code) {
                    // Results that arrive after the host activity is gone or finishing are
                    // dropped, so no reload touches a dead page.
                    Activity activity = fragment.getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    TextChapter textChapter = (TextChapter) chapterModel.getCurrentChapterData();
                    // The chapter data is read again at result time. The page reloads when that
                    // data is gone or TextChapter.isPayChapter still reports it for this book.
                    if (textChapter == null || TextChapter.isPayChapter(book, textChapter)) {
                        controller.reloadCurrent();
                    }
                }
            };
            // The book's vipBookType is set from the chapter, as a string, before the buy helper
            // receives the book.
            Book b = (Book) book;
            if (chapter != null) {
                TextChapter ch = (TextChapter) chapter;
                b.vipBookType = String.valueOf(ch.vipBookType);
            }
            // The chapter id comes from the catalog entry chosen above, not from the loaded
            // chapter data.
            new ChapterBuyHelper((HMBaseActivity) fragment.getActivity(), b, catalogItem.getChapterId(), "加载出错", "5", buyCallBack).start();
        } else {
            Logging.e("jdoe", "目前只支持在线网文章节下载");
        }
    }
}
