/*
 * Starts listening to a book with a chosen voice: a user voice or VirtualResult is resolved to a
 * book and handed to the listen screen. loadBookAndListen takes the player's current book, or else
 * the last stored book from ReadConfigStore. listenBook then handles the no-book case, or sets the
 * voice on the player, saves the book-to-voice link and opens BookReadListenActivity. Shelf Book
 * instances first have their details refreshed through queryBookInfo. The only mutable state is
 * callHandler, the pending detail request, which each new query cancels.
 */
package com.alnedex.hmreader.app.biz.book.anchor.voice;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.iflytek.lab.VersionInfo;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.util.FileLogger;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.AnchorBookStore;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.anchor.model.VoiceResultConverter;
import com.alnedex.hmreader.app.biz.book.detail.model.BookDetailCallback;
import com.alnedex.hmreader.app.biz.book.domain.BookDetailInfo;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.alnedex.hmreader.app.biz.book.reading.model.BookInfoLoader;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.book.store.ui.RecommendListenBookActivity;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.ReadConfigStore;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;

import io.reactivex.functions.Consumer;

public class AnchorListenLauncher {

    private HMBaseActivity activity;
    private Bundle logBundle;
    /**
     * Pending book-detail request started by queryBookInfo, kept so the next query can cancel it;
     * null when none was started or after cancelling.
     */
    private CallHandler callHandler;

    public AnchorListenLauncher(HMBaseActivity activity) {
        this.activity = activity;
        // Read once here and passed as extras to every listen or recommendation launch from this
        // launcher.
        this.logBundle = activity.getLogBundle();
    }

    public void playUserVoice(HMUserVoice userVoice) {
        // User voices are converted to a VirtualResult so both public entry points share one path.
        VirtualResult voiceResult = VoiceResultConverter.toVirtualResult(userVoice);
        loadBookAndListen(voiceResult);
    }

    public void playVirtualResult(VirtualResult result) {
        loadBookAndListen(result);
    }

    /**
     * The Disposable from subscribe is not kept. A null result or a missing player returns quietly
     * with no feedback.
     */
    @SuppressLint("CheckResult")
    private void loadBookAndListen(final VirtualResult result) {
        if (result == null) {
            return;
        }
        final PlayerService player = HMApp.getPlayer();
        if (player != null) {
            IBook book = player.getCurrentBook();
            if (book == null) {
                // Falls back to the last stored book when the player has nothing loaded. A query
                // error is treated as no book, so listenBook still runs its empty-state handling.
                ReadConfigStore.getInstance().queryLastBook().subscribe(new Consumer<IBook>() {
                    @Override
                    public void accept(IBook book) throws Exception {
                        listenBook(book, result, logBundle);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        listenBook(null, result, logBundle);
                    }
                });
            } else {
                listenBook(book, result, logBundle);
            }
        }
    }

    private void listenBook(final IBook book, VirtualResult result, Bundle bundle) {
        if (book == null) {
            // Without a book, the variant where isXfyd is true opens the recommendation list;
            // others only show a toast.
            if (VersionInfo.isXfyd()) {
                RecommendListenBookActivity.startRecommendForListen(activity, bundle);
            } else {
                HMToast.show(activity, "暂无听书记录");
            }
        } else {
            final PlayerService player = HMApp.getPlayer();
            if (player != null) {
                // Shelf books get their details refreshed before playing, since hasText on the
                // refreshed book decides whether it can be played; other IBook types go straight
                // to the player.
                if (book instanceof Book) {
                    final VirtualResult virtualResult = result;
                    final Bundle extras = bundle;
                    queryBookInfo((Book) book, new Runnable() {
                        @Override
                        public void run() {
                            Book shelfBook = (Book) book;
                            FileLogger.getInstance().d("anchor_dev", "listen book from shelf >>> name:" + shelfBook.name + ", id:" + shelfBook.id + ", chapter:" + shelfBook.listenAudioChapterId);
                            if (shelfBook.hasText()) {
                                // The voice is set on the player and stored for the book before
                                // the listen screen opens.
                                player.setVirtualResult(virtualResult);
                                maintainAnchorInfo(shelfBook, virtualResult);
                                BookReadListenActivity.listenBook(activity, shelfBook, "from_shortcut", extras);
                            } else {
                                // A book without text is reported as removed by the publisher and
                                // nothing is played.
                                activity.showToast(R.string.off_the_shelf_by_publisher);
                            }
                        }
                    });
                } else {
                    player.setVirtualResult(result);
                    maintainAnchorInfo(book, result);
                    BookReadListenActivity.listenBook(activity, book, "from_shortcut", bundle);
                }
            }
        }
    }

    private void queryBookInfo(final Book book, final Runnable runnable) {
        // Only one detail request is tracked, so any earlier one is cancelled before a new one
        // starts.
        if (callHandler != null) {
            callHandler.cancel();
            callHandler = null;
        }
        // Ids in the shared QUERIED_BOOKS set skip the network and run at once. Only a successful
        // load adds the id, so a book that failed is queried again next time.
        if (HMBaseActivity.QUERIED_BOOKS.contains(book.getBookId())) {
            runnable.run();
        } else {
            callHandler = BookInfoLoader.create(new BookDetailCallback() {
                @Override
                public void onStart() {
                    activity.showLoadingView();
                }

                @Override
                public void onFinish() {
                    activity.hideLoadingView();
                }

                @Override
                public void onSuccess(BookDetailInfo bookDetailInfo, DiscountInfo discountInfo) {
                    if (bookDetailInfo != null && bookDetailInfo.getBook() != null) {
                        HMBaseActivity.QUERIED_BOOKS.add(book.getBookId());
                        HMBaseActivity.updateBookInfo(book, bookDetailInfo.getBook());
                        runnable.run();
                    } else {
                        // A response without a book is routed to onError, which still runs the
                        // runnable, so playback proceeds with the book's existing fields.
                        onError(new IflyException("-9999", "查询书籍信息出错"));
                    }
                }

                @Override
                public void onError(IflyException exception) {
                    // Load errors never block playback; the caller's runnable runs regardless.
                    runnable.run();
                }
            }).load(book.getBookId());
        }
    }

    /**
     * Static so other callers can record which voice a book is listened with. Logging happens for
     * any non-null pair, but the anchor is saved only when the VirtualResult reports itself valid.
     */
    public static void maintainAnchorInfo(IBook book, VirtualResult vr) {
        if (vr != null && book != null) {
            Logging.d("MyTabAnchorClickListener", "正在维护听书主播信息：" + book.getBookId() + " ---> " + vr.identifierInfo.voiceName);
            if (vr.isValid()) {
                AnchorBookStore.getInstance().saveAnchor(book, vr);
            }
        }
    }
}
