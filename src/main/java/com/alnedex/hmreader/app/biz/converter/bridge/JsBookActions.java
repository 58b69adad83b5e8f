/*
 * Runs book actions requested from web pages: opening detail or catalog screens, reading or
 * listening, marking a book read, and sharing. Each JSON-based method turns the page's JSON into a
 * Book through BookJsonParser, and the work runs off the caller through CommonExecutor or, for
 * sharing, an RxJava chain. Reading and listening first look the book up on the shelf so the
 * opened book carries the shelf's visibility, progress, name and group. When that lookup fails,
 * the freshly parsed book is opened instead.
 */
package com.alnedex.hmreader.app.biz.converter.bridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.util.rx.RxVoid;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.book.catalog.ui.TextCatalogAndBookmarkActivity;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.common.presenter.JSInterface;
import com.alnedex.hmreader.app.biz.converter.json.BookJsonParser;
import com.alnedex.hmreader.app.biz.shelf.ShelfManager;
import com.alnedex.hmreader.app.biz.shelf.event.ShelfEventManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

/**
 * 书籍操作
 */
public class JsBookActions {

    /**
     * Does nothing when no listener is given.
     */
    public static void openDetailActivity(JSInterface.OpenDetailActivityListener listener,
                                          String bookId) {
        if (listener != null) {
            listener.onOpenDetailActivity(bookId);
        }
    }

    public static void sendReadBookBroadcast(Context context, String params) {
        // Only receivers registered with LocalBroadcastManager in this process for this action
        // string get the raw params string.
        Intent intent = new Intent("action.js.interface.method.readBook");
        intent.putExtra("params", params);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Opens the reader either at an explicit chapter or at the progress stored on the shelf.
     */
    public static void readBookChapter(final HMBaseActivity activity, final String json) {
        CommonExecutor.execute(new Runnable() {
            @SuppressLint("CheckResult")
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    final Book book = BookJsonParser.parseBook(jsonObject);
                    String chapterIndex = jsonObject.optString("chapterIndex");
                    // A non-numeric chapterIndex makes Integer.valueOf throw
                    // NumberFormatException, which the outer catch logs, and no reader opens.
                    if (StringUtils.isNotBlank(chapterIndex)) {
                        //阅读指定章节
                        BookReadListenActivity.readBook(activity, book, Integer.valueOf(chapterIndex),
                                "from_h5", null);
                    } else {
                        // Without a chapter, the shelf copy is looked up so reading resumes where
                        // it stopped.
                        ShelfManager.getInstance().getShelfBook(book.getBookId())
                                .subscribe(new Consumer<IBook>() {
                                    @Override
                                    public void accept(IBook shelfBook) throws Exception {
                                        // If the cast or copy throws, RxJava routes the exception
                                        // to the error consumer below, so the reader still opens
                                        // with the parsed book.
                                        book.setVisibility(((Book) shelfBook).getVisibility());
                                        Book.copyProgress((Book) shelfBook, book,
                                                true, true, true);
                                        copyBookNameAndGroup(shelfBook, book);
                                        BookReadListenActivity.readBook(activity, book, "from_h5", null);
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        // A failed shelf lookup still opens the book, only without
                                        // stored progress.
                                        BookReadListenActivity.readBook(activity, book, "from_h5", null);
                                    }
                                });
                    }
                } catch (Exception e) {
                    Logging.e("JsBook", "readBookChapter error", e);
                }
            }
        });
    }

    /**
     * 拷贝书名和分组名
     */
    private static void copyBookNameAndGroup(IBook shelfBook, Book intentBook) {
        // Only non-blank shelf values overwrite, so a blank shelf name or group keeps what the
        // page sent.
        String name = shelfBook.getName();
        String groupName = shelfBook.getGroupName();
        if (StringUtils.isNotBlank(name)) {
            intentBook.name = name;
        }
        if (StringUtils.isNotBlank(groupName)) {
            intentBook.groupName = groupName;
        }
    }

    /**
     * Same shelf merge as the reading path, but opens listening mode and always uses stored
     * progress, never a page-chosen chapter.
     */
    public static void listenBook(final HMBaseActivity activity, final String json) {
        CommonExecutor.execute(new Runnable() {
            @SuppressLint("CheckResult")
            @Override
            public void run() {
                try {
                    final Book book = BookJsonParser.parseBook(new JSONObject(json));
                    ShelfManager.getInstance().getShelfBook(book.getBookId())
                            .subscribe(new Consumer<IBook>() {
                                @Override
                                public void accept(IBook shelfBook) throws Exception {
                                    book.setVisibility(((Book) shelfBook).getVisibility());
                                    Book.copyProgress((Book) shelfBook, book, true, true, true);
                                    copyBookNameAndGroup(shelfBook, book);
                                    BookReadListenActivity.listenBook(activity, book, "from_h5", null);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // Falls back to the parsed book when the shelf lookup fails.
                                    BookReadListenActivity.listenBook(activity, book, "from_h5", null);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void openBookDetail(final HMBaseActivity activity, final String json) {
        CommonExecutor.execute(new Runnable() {
            @SuppressLint("CheckResult")
            @Override
            public void run() {
                try {
                    final Book book = BookJsonParser.parseBook(new JSONObject(json));
                    // Opens the catalog and bookmark screen tagged "book.detail" and passes along
                    // the activity's log bundle.
                    TextCatalogAndBookmarkActivity.start(activity, book, "book.detail", activity.getLogBundle());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void markBookRead(final HMBaseActivity activity, final String json) {
        CommonExecutor.execute(new Runnable() {
            @SuppressLint("CheckResult")
            @Override
            public void run() {
                try {
                    final Book book = BookJsonParser.parseBook(new JSONObject(json));
                    // The server time, not the device clock, is stored as the last read time, so
                    // ordering by recent reading follows server time.
                    book.setLastReadTime(DateTimeUtil.getServerTime());
                    // Shelf listeners are told of the book only after the save succeeds; a failed
                    // save is only logged.
                    ShelfManager.getInstance().saveBook((IBook) book)
                            .subscribe(new Consumer<DTO<RxVoid>>() {
                                @Override
                                public void accept(DTO<RxVoid> rxVoid) throws Exception {
                                    ShelfEventManager.getInstance().notifyBookAdded(book);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    Logging.e("JsBook", "markBookRead error", throwable);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }




    /**
     * Parsing runs on the io scheduler and sharing on the main thread.
     */
    public static void shareBook(final HMBaseActivity activity, final String json) {
        Observable.create(new ObservableOnSubscribe<Book>() {
            @Override
            public void subscribe(ObservableEmitter<Book> emitter) throws Exception {
                // A parse exception thrown here is delivered to the error consumer rather than to
                // the caller.
                final Book book = BookJsonParser.parseBook(new JSONObject(json));
                RxUtils.onNextAndComplete(emitter, book);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Book>() {
                    @Override
                    public void accept(Book book) throws Exception {
                        // Share text is built from the parsed book, and the share goes out under
                        // the current user's id.
                        String userId = UserManager.getUserModule().getUserId();
                        String desc = com.alnedex.hmreader.app.biz.common.share.ShareTextBuilder.build(0, 0, book);
                        UserManager.getShareModule().shareBook(activity, userId, book, desc);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // 解析失败时不分享
                    }
                });
    }
}
