/*
 * Starts listening with an anchor or voice the user picked. A picked HMUserVoice is first
 * converted to a VirtualResult, and then launchListen chooses the book: the player's current book,
 * or else the last book from ReadConfigStore. No book, or a WebBook, sends the user to the
 * recommendation screen. A shelf Book has its detail refreshed before launching, unless its id is
 * already recorded as queried, and the launch sets the player's virtual result and stores the
 * anchor for that book. callHandler holds the latest detail query, and starting a new one cancels
 * it.
 */
package com.alnedex.hmreader.app.biz.book.anchor.presenter;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.util.FileLogger;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.book.AnchorBookStore;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.anchor.util.VirtualResultConverter;
import com.alnedex.hmreader.app.biz.book.detail.callback.BookDetailCallback;
import com.alnedex.hmreader.app.biz.book.domain.BookDetailInfo;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.alnedex.hmreader.app.biz.book.reading.anchorplay.BookmarkManager;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.book.store.ui.RecommendListenBookActivity;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.ReadConfigStore;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;

import io.reactivex.functions.Consumer;

public class ListenAnchorLauncher implements AnchorSelectionListener {

    private HMBaseActivity activity;
    private Bundle extras;
    private CallHandler callHandler;

    public ListenAnchorLauncher(HMBaseActivity activity) {
        this.activity = activity;
        // extras is the activity's log bundle, captured once and passed on to every screen
        // launched from here.
        this.extras = activity.getLogBundle();
    }

    @Override
    public void selectVoice(HMUserVoice userVoice) {
        VirtualResult result = VirtualResultConverter.fromUserVoice(userVoice);
        launchListen(result);
    }

    @Override
    public void selectResult(VirtualResult result) {
        launchListen(result);
    }

    @SuppressLint("CheckResult")
    private void launchListen(final VirtualResult preVirtualResult) {
        // Nothing happens when the result is null or no player exists, and no message is shown.
        if (null != preVirtualResult) {
            final PlayerService player = HMApp.getPlayer();
            if (null != player) {
                final IBook book = player.getCurrentBook();
                if (null == book) {
                    ReadConfigStore.getInstance().queryLastBook().subscribe(new Consumer<IBook>() {
                        @Override
                        public void accept(IBook book) throws Exception {
                            // A WebBook from the last-book query is treated as no book and leads
                            // to the recommendation screen, as does a failed query.
                            IBook realBook = book instanceof WebBook ? null : book;
                            launchBook(realBook, preVirtualResult, extras);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            launchBook(null, preVirtualResult, extras);
                        }
                    });
                } else {
                    launchBook(book, preVirtualResult, extras);
                }
            }
        }
    }

    private void launchBook(IBook book, final VirtualResult result, final Bundle extras) {
        if (null == book) {
            RecommendListenBookActivity.startRecommendForListen(activity, result, extras);
        } else {
            final PlayerService player = HMApp.getPlayer();
            if (null != player) {
                // Only Book instances go through the detail query; any other IBook launches right
                // away.
                if (book instanceof Book) {
                    loadBookThen((Book) book, new Runnable() {
                        @Override
                        public void run() {
                            final Book shelfBook = (Book) book;
                            FileLogger.getInstance().d("jdoe", "listen book from shelf >>> name:" + shelfBook.name + ", id:" + shelfBook.id + ", chapter:" + shelfBook.listenAudioChapterId);
                            // A book without text is not opened; a toast reports it as off the
                            // shelf.
                            if (shelfBook.hasText()) {
                                // The virtual result is set on the player and saved for the book
                                // before the listen screen opens.
                                player.setVirtualResult(result);
                                recordListen(shelfBook, result);
                                BookReadListenActivity.listenBook(activity, shelfBook, "from_shortcut", extras);
                            } else {
                                activity.showToast(R.string.off_the_shelf_by_publisher);
                            }
                        }
                    });
                } else {
                    player.setVirtualResult(result);
                    recordListen(book, result);
                    BookReadListenActivity.listenBook(activity, book, "from_shortcut", extras);
                }
            }
        }
    }

    private void loadBookThen(final Book book, final Runnable runnable) {
        // Any earlier query is cancelled and dropped before a new one starts.
        if (null != callHandler) {
            callHandler.cancel();
            callHandler = null;
        }
        // QUERIED_BOOKS is shared through HMBaseActivity; once a book id is in it, later launches
        // skip the query.
        if (HMBaseActivity.QUERIED_BOOKS.contains(book.getBookId())) {
            runnable.run();
        } else {
            callHandler = BookmarkManager.create(new BookDetailCallback() {
                @Override
                public void onStart() {
                    activity.showLoadingView();
                }

                @Override
                public void onSuccess(BookDetailInfo bookDetailInfo, DiscountInfo discountInfo) {
                    // A missing detail or book is routed through onError, which still runs the
                    // launch with the book's existing fields.
                    if (null == bookDetailInfo || null == bookDetailInfo.getBook()) {
                        onError(new IflyException("-9999", "查询书籍信息出错"));
                        return;
                    }
                    // The id is recorded only after a usable detail arrives, so a failed query is
                    // retried on the next launch.
                    HMBaseActivity.QUERIED_BOOKS.add(book.getBookId());
                    HMBaseActivity.updateBookInfo(book, bookDetailInfo.getBook());
                    runnable.run();
                }

                @Override
                public void onError(IflyException e) {
                    runnable.run();
                }

                @Override
                public void onFinish() {
                    activity.hideLoadingView();
                }
            }).query(book.getBookId());
        }
    }

    /**
     * Saves the book-to-anchor link only for a valid result; an invalid one is logged and
     * otherwise ignored.
     */
    public static void recordListen(IBook book, VirtualResult result) {
        if (null != result && null != book) {
            Logging.d("MyTabAnchorClickListener", "正在维护听书主播信息：" + book.getBookId() + " ---> " + result.identifierInfo.voiceName);
            if (result.isValid()) {
                AnchorBookStore.getInstance().saveBookAnchor(book, result);
            }
        }
    }

}
