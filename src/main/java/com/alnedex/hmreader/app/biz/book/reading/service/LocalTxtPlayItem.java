/*
 * Plays a local TXT book chapter by chapter through a PlayingItem inside a PlayerService, and
 * reports chapter changes, sentence progress, state changes and errors as local broadcasts.
 * buildText joins the chapter title, a newline and the chapter content into the text field.
 * playAsync, seekToPercent and playFromOffset each rebuild that text before handing it and a start
 * offset to PlayingItem.play. updateProgress maps the player's current sentence to a saved
 * BookProgress and a percent. prevChapter and nextChapter load the neighbouring catalog entry on
 * the IO scheduler, then swap the chapter field and restart playback on the main thread, unless
 * context.isCurrent(token) is false or the item is cancelled.
 */
package com.alnedex.hmreader.app.biz.book.reading.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.lab.bean.Range;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.LocalCatalog;
import com.alnedex.hmreader.app.bean.LocalCatalogItem;
import com.alnedex.hmreader.app.biz.book.domain.BookChapter;
import com.alnedex.hmreader.app.biz.book.listener.ChapterListener;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.book.reading.ui.NotificationFactory;
import com.alnedex.hmreader.app.biz.config.BookConfigManager;
import com.alnedex.hmreader.app.biz.config.ReadConfigStore;
import com.alnedex.hmreader.app.biz.shelf.repository.local.LocalChapterRepository;
import com.alnedex.hmreader.app.exp.localtxt.LocalTXTException;
import com.alnedex.hmreader.app.player.PlayingItem;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import io.reactivex.ObservableOnSubscribe;

public class LocalTxtPlayItem extends BasePlayItem {

    /**
     * Book being played; updateProgress and notifyStateChanged write a new BookProgress into it
     * and persist it through BookConfigManager and ReadConfigStore.
     */
    private LocalBook book;
    /**
     * Chapter list of the book. Chapter indexes are 1-based, so chapter n is catalog.get(n - 1)
     * and the last chapter index equals catalog.size().
     */
    private LocalCatalog catalog;
    /**
     * Current chapter; prevChapter and nextChapter replace it only after the neighbouring chapter
     * loads successfully while the session is still current.
     */
    private BookChapter chapter;
    /**
     * Start offset last handed to PlayingItem.play, or the offset last passed to updateProgress;
     * returned by getOffset.
     */
    private int offset;
    /**
     * Title, newline and content as assembled by buildText; this is the string passed to
     * PlayingItem.play, so offsets in this class index into it, title included.
     */
    private String text;
    /**
     * Chapter name after chapter.handleReplaceRule, cached by buildText for the computeOffset
     * calls and for the title length sent with progress.
     */
    private String title;

    /**
     * Stores the references without checks; isValid is what rejects an item missing any of them or
     * holding an empty catalog.
     */
    LocalTxtPlayItem(LocalBook book, LocalCatalog catalog, BookChapter chapter) {
        this.book = book;
        this.catalog = catalog;
        this.chapter = chapter;
    }

    @Override
    public IBook getBook() {
        return getLocalBook();
    }

    @Override
    public int getBookType() {
        // Same value as the player.type extra sent in the chapter-change and progress broadcasts.
        return 2;
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public PlayerService.PlayInfo getPlayInfo(Object rawResult) {
        return null;
    }

    @Override
    public boolean isValid() {
        // Playable only with a book, a chapter and a catalog holding at least one entry;
        // short-circuit evaluation keeps a null catalog from reaching size().
        return book != null && catalog != null && catalog.size() > 0 && chapter != null;
    }

    @Override
    public void notifyChapterChanged(Service context, int chapterOffset, boolean playStartComeOn) {
        // Base handling runs first. The broadcast then carries the info of the chapter field, so
        // prevChapter and nextChapter assign the new chapter before calling this.
        super.notifyChapterChanged(context, chapterOffset, playStartComeOn);

        Intent broadcastIntent = new Intent("action.play.chapter");
        broadcastIntent.putExtra("book.type", getBookType());
        broadcastIntent.putExtra("chapter", chapter.getChapterInfo());
        broadcastIntent.putExtra("key.switched", playStartComeOn);
        broadcastIntent.putExtra("player.type", 2);
        broadcastIntent.putExtra("key.text.chapter.offset", chapterOffset);
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }

    @Override
    public int getTextLength() {
        return StringUtils.length(text);
    }

    @Override
    public int getOffset() {
        return offset;
    }

    /**
     * Rebuilds title and text from the current chapter and returns text; example: a chapter named
     * "Ch 1" with content "Hello", left unchanged by the replace rule, gives "Ch 1\nHello", length
     * 10, with content starting at offset 5.
     */
    private String buildText() {
        ICatalogItem chapterInfo = chapter.getChapterInfo();
        title = chapter.handleReplaceRule(chapterInfo.getName());
        text = title + "\n" + chapter.getContent();
        return text;
    }

    @Override
    public io.reactivex.Observable<Integer> playAsync(final PlayerService context, final PlayingItem playingItem, final int offset, final boolean playStartComeOn) {
        // The session token is taken when playAsync is called, not at subscription, so a session
        // change in between makes the subscriber receive 1.
        final int token = context.getSession();
        return io.reactivex.Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Integer> emitter) throws Exception {
                // Text is rebuilt inside subscribe, so this runs on whatever thread subscribes;
                // prevChapter and nextChapter subscribe without a scheduler, so there it runs
                // synchronously on the main thread.
                text = buildText();
                int convertedOffset = offset;
                // An offset of 0 is passed through unconverted, so playback from a chapter's start
                // includes the title; any positive offset goes through computeOffset with the
                // title first.
                if (offset > 0) {
                    convertedOffset = computeOffset(offset, title);
                }
                // One result code is emitted before completion: 1 for a stale session or cancelled
                // item, 2 for blank text, 3 for an offset past the end, 0 once playback started.
                // Only 0 touches the offset field or the player.
                if (!context.isCurrent(token) || isCancelled()) {
                    RxUtils.onNextAndComplete(emitter, 1);
                } else if (StringUtils.isBlank(text)) {
                    Logging.e("LocalTxtPlayItem", "play：没有播放内容");
                    RxUtils.onNextAndComplete(emitter, 2);
                    // The cast assumes the chapter info is a LocalCatalogItem; the report carries
                    // the chapter index alongside the emitted 2.
                    ExceptionHandler.handle("", LocalTXTException.emptyContent(book,
                            ((LocalCatalogItem) chapter.getChapterInfo()).getChapterIndex()));
                } else if (convertedOffset >= StringUtils.length(text)) {
                    Logging.e("LocalTxtPlayItem", "play：offset太大了，超过了播放内容的范围");
                    RxUtils.onNextAndComplete(emitter, 3);
                    String msg = "play：offset太大了，超过了播放内容的范围"
                                    + ": chapterIndex=" + ((LocalCatalogItem) chapter.getChapterInfo()).getChapterIndex()
                                    + ", convertedOffset=" + convertedOffset + ", offset=" + offset
                                    + ", playingTitle=[" + title + "]";
                    ExceptionHandler.handle("", LocalTXTException.create(book, msg));
                } else {
                    // Written through LocalTxtPlayItem.this because the captured parameter named
                    // offset shadows the field inside the anonymous class.
                    LocalTxtPlayItem.this.offset = convertedOffset;
                    playingItem.play(text, convertedOffset, playStartComeOn);
                    RxUtils.onNextAndComplete(emitter, 0);
                }
            }
        });
    }

    @Override
    public int seekToPercent(PlayerService context, PlayingItem playingItem, float percent) {
        // Stays -1 when the text is blank; -1 is the failure value returned to the caller.
        int offset = -1;
        text = buildText();
        if (StringUtils.isBlank(text)) {
            Logging.e("LocalTxtPlayItem", "play：没有播放内容");
        } else {
            // percent is on a 0 to 100 scale; example: text length 500 and percent 50 give offset
            // 250.
            offset = (int)(text.length() * percent / 100.0F);
            if (offset >= text.length() - 10) {
                // start no later than 10 characters before the end
                offset = text.length() - 10;
                // Example: length 500 and percent 99 give 495, clamped to 490; a text of length 6
                // gives -4 after clamping, floored to 0.
                if (offset < 0) {
                    offset = 0;
                }
            }

            // A failure here returns -1 and leaves the offset field and the player untouched.
            if (offset >= StringUtils.length(text)) {
                Logging.e("LocalTxtPlayItem", "play：offset太大了，超过了播放内容的范围");
                offset = -1;
            } else {
                this.offset = offset;
                // Seeking passes playStartComeOn false, whereas playFromOffset passes true.
                playingItem.play(text, offset, false);
            }
        }
        return offset;
    }

    @Override
    public int playFromOffset(PlayerService context, PlayingItem playingItem, int offset) {
        // Returns -1 without touching the player when there is no chapter; otherwise the result is
        // the offset actually used after clamping.
        if (chapter == null) {
            offset = -1;
        } else {
            text = buildText();
            if (StringUtils.isBlank(text)) {
                Logging.e("LocalTxtPlayItem", "play：没有播放内容");
                offset = -1;
            } else {
                // Same tail clamp as seekToPercent; example: length 300 and offset 295 start at
                // 290. Unlike playAsync, the offset is not converted through computeOffset, so it
                // indexes the built text directly.
                if (offset >= text.length() - 10) {
                    // start no later than 10 characters before the end
                    offset = text.length() - 10;
                    if (offset < 0) {
                        offset = 0;
                    }
                }

                if (offset >= StringUtils.length(text)) {
                    Logging.e("LocalTxtPlayItem", "play：offset太大了，超过了播放内容的范围");
                    offset = -1;
                } else {
                    this.offset = offset;
                    playingItem.play(text, offset, true);
                }
            }
        }
        return offset;
    }

    @Override
    public Range updateProgress(Service context, PlayingItem playingItem, int transaction, Range srcRange,
        Range cur, int offset, boolean updateProgress) {
        // cur is the sentence range the player reports; its start also feeds the saved progress
        // below.
        int start = cur.start;
        int end = cur.end;
        if (updateProgress) {
            // The saved position is start minus computeOffset(0, title), floored at 0. It is
            // paired with the chapter index (-1 if unparseable), the TTS read type and the server
            // time.
            BookProgress progress = new BookProgress(book.getBookId(), NumberUtils.parseInt(chapter.getChapterInfo().getChapterIndex(), -1), Math.max(0, start - computeOffset(0, title)), Book.BOOK_READ_TYPE_TTS, DateTimeUtil.getServerTime());
            book.setProgress(progress);

            // Persisted to both stores on every call made with updateProgress true.
            BookConfigManager.getInstance().saveBook(book);
            ReadConfigStore.getInstance().save(book);
        }

        // The field takes the offset parameter, not the sentence start, and is updated even when
        // progress is not saved.
        this.offset = offset;
        int len = StringUtils.length(text);
        // Length floored at 1 so an empty text cannot divide by zero below.
        len = len > 0 ? len : 1;

        // Percent is rounded half up and capped at 100; example: offset 335 of 1000 gives 33.5,
        // plus 0.5 is 34.0, so 34, while offset 333 gives 33.
        float percent = (offset * 100.0f) / len;
        int percentInt = (int) (percent + 0.5f);
        if (percentInt > 100) {
            percentInt = 100;
        }

        Range range;
        if (srcRange != null) {
            // If cur lies inside srcRange, srcRange is returned and its bounds are what gets
            // broadcast; example: srcRange 10..50 with cur 20..30 gives 10..50, while cur 40..60
            // gives a new range 40..60.
            if (end <= srcRange.end && start >= srcRange.start) {
                range = srcRange;
                start = range.start;
                end = range.end;
            } else {
                range = new Range(start, end);
            }

        } else {
            range = new Range(start, end);
        }

        Intent progressIntent = new Intent("action.progress.sentence");
        progressIntent.putExtra("play.text.length", getTextLength());
        progressIntent.putExtra("player.transaction", transaction);
        progressIntent.putExtra("player.duration", -1);
        progressIntent.putExtra("sentence.start", start);
        progressIntent.putExtra("sentence.end", end);
        progressIntent.putExtra("sentence.offset", offset);
        // Title length plus the newline from buildText, which is the offset where chapter content
        // starts in text; example: a 4-character title gives 5.
        progressIntent.putExtra("key.title.length", StringUtils.length(title) + StringUtils.length("\n"));
        progressIntent.putExtra("player.type", 2);
        progressIntent.putExtra("player.percent", percentInt);

        // Falls back to 1 when there is no chapter or the index does not parse.
        progressIntent.putExtra("text.chapter.index", chapter != null ? NumberUtils.parseInt(
            chapter.getChapterInfo().getChapterIndex(), 1) : 1);
        progressIntent.putExtra("text.chapter.id", getChapterId());

        LocalBroadcastManager.getInstance(context).sendBroadcast(progressIntent);

        return range;
    }

    /**
     * Null when there is no chapter or no chapter info; otherwise the id converted to a string.
     */
    private String getChapterId() {
        String chapterId = null;
        if (chapter != null) {
            ICatalogItem chapterInfo = chapter.getChapterInfo();
            if (chapterInfo != null) {
                chapterId = String.valueOf(chapterInfo.getChapterId());
            }
        }
        return chapterId;
    }

    @Override
    @SuppressLint("CheckResult")
    public void prevChapter(final PlayerService context, final PlayingItem playingItem, final boolean byUser,
                            final PlayerService.PlayerListener listener, final ChapterListener chapterListener) {
        // A cancelled item neither notifies listeners nor reports an exception.
        if (isCancelled()) {
            return;
        }
        if (chapter == null) {
            if (listener != null) {
                listener.onPrevFailed(-1);
            }
            ExceptionHandler.handle("", LocalTXTException.create(book, "null == mChapter"));
        } else {
            String chapterIndex = chapter.getChapterInfo().getChapterIndex();
            // Example: current index "5" gives 4. Index "1" gives 0 and an unparseable index gives
            // -2, and both take the no-previous-chapter branch.
            final int previousChapterIndex = NumberUtils.parseInt(chapterIndex, - 1) - 1;
            if (previousChapterIndex <= 0) {
                // The boundary is broadcast with the byUser flag, passed to the listener, and also
                // reported through ExceptionHandler.
                notifyNoPrevChapter(context, byUser);

                if (listener != null) {
                    listener.onNoPrevChapter();
                }
                ExceptionHandler.handle("", LocalTXTException.noPreviousChapter(book, previousChapterIndex));
            } else {
                if (catalog == null) {
                    ExceptionHandler.handle("", LocalTXTException.create(book, "null == mCatalog"));
                } else {
                    // The token is captured before loading, so a session change during the IO load
                    // makes the result handlers return early.
                    final int token = context.getSession();
                    // The catalog position is the 1-based index minus one; example: previous index
                    // 4 reads catalog.get(3).
                    LocalCatalogItem previousChapterItem = catalog.get(previousChapterIndex - 1);
                    LocalChapterRepository loadTxt = new LocalChapterRepository();
                    // Loading runs on the IO scheduler and both handlers run on the Android main
                    // thread; the returned Disposable is discarded, matching the suppressed
                    // CheckResult lint.
                    loadTxt.loadChapter(book, previousChapterItem)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new io.reactivex.functions.Consumer() {
                                @Override
                                public void accept(Object o) throws Exception {
                                    handleChapter((DTO) o);
                                }

                                public void handleChapter(DTO<IChapter> dto) throws Exception {
                                    // Stale or cancelled results are dropped silently, leaving the
                                    // current chapter in place.
                                    if (! context.isCurrent(token) || isCancelled()) {
                                        return;
                                    }
                                    if (dto.success()) {
                                        // The chapter is replaced before notifyChapterChanged and
                                        // playAsync because both read the chapter field.
                                        chapter = (BookChapter) dto.data;
                                        notifyChapterChanged(context, 0, false);

                                        // Restarts from offset 0 with playStartComeOn true; since
                                        // 0 skips computeOffset, the title is played first.
                                        io.reactivex.Observable<Integer> tmp = playAsync(context, playingItem, 0, true);
                                        tmp.subscribe(new io.reactivex.functions.Consumer() {
                                            @Override
                                            public void accept(Object o) throws Exception {
                                                handlePlayResult((Integer) o);
                                            }

                                            public void handlePlayResult(Integer result) throws Exception {
                                                // 0 means PlayingItem.play was called; any other
                                                // code from playAsync counts as a failure here.
                                                if (result.intValue() == 0) {
                                                    NotificationFactory notificationFactory = context.notificationFactory;
                                                    // Shows notification id 1000 with no delay, named
                                                    // from the catalog entry of the newly stored
                                                    // chapter.
                                                    showNotification(context, 1000,
                                                                     notificationFactory, 0L);

                                                    if (chapterListener != null) {
                                                        chapterListener.onPrevChapter(book, chapter, null);
                                                    }
                                                } else {
                                                    if (listener != null) {
                                                        listener.onPrevFailed(-1);
                                                        ExceptionHandler.handle("",
                                                                LocalTXTException.playError(book, previousChapterIndex, result.intValue()));
                                                    }
                                                }
                                            }
                                        }, new io.reactivex.functions.Consumer() {

                                            @Override
                                            public void accept(Object o) throws Exception {
                                                handleError((Throwable) o);
                                            }

                                            // Errors thrown while building or starting playback in
                                            // playAsync arrive here; unlike the load handlers,
                                            // this one does not check the session token.
                                            public void handleError(Throwable throwable) throws Exception {
                                                if (listener != null) {
                                                    listener.onPrevFailed(-1);
                                                }
                                                ExceptionHandler.handle("",
                                                        LocalTXTException.loadError(book, previousChapterIndex, "播放异常", throwable));
                                            }
                                        });
                                    } else {
                                        // A failed DTO stores its return code, message and data as
                                        // the error message, then broadcasts its errorType and
                                        // passes that to the listener.
                                        setErrorMessage(dto.returnCode + ", " + dto.message + ", "
                                                        + String.valueOf(dto.data));
                                        notifyError(context, dto.errorType);
                                        if (listener != null) {
                                            listener.onPrevFailed(dto.errorType);
                                        }
                                        ExceptionHandler.handle("",
                                                LocalTXTException.loadError(book, previousChapterIndex, "加载章节出错", dto));
                                    }
                                }
                            }, new io.reactivex.functions.Consumer() {

                                @Override
                                public void accept(Object o) throws Exception {
                                    handleError((Throwable) o);
                                }

                                public void handleError(Throwable throwable) throws Exception {
                                    // Same session and cancellation guard as the success path, so
                                    // a stale load error is not broadcast.
                                    if (! context.isCurrent(token) || isCancelled()) {
                                        return;
                                    }
                                    if (throwable != null) {
                                        // A null throwable keeps whatever error message was set
                                        // before, but error -1 is still broadcast.
                                        setErrorMessage(throwable.getMessage());
                                    }
                                    notifyError(context, -1);
                                    if (listener != null) {
                                        listener.onPrevFailed(-1);
                                    }
                                    ExceptionHandler.handle("",
                                            LocalTXTException.loadError(book, previousChapterIndex, "加载章节出错", throwable));
                                }
                            });
                }
            }
        }
    }

    @Override
    @SuppressLint("CheckResult")
    public void nextChapter(final PlayerService context, final PlayingItem playingItem, final boolean byUser,
                            final PlayerService.PlayerListener listener, final ChapterListener chapterListener) {
        // Mirrors prevChapter, stepping one index forward and bounding it by catalog.size()
        // instead of 0.
        if (isCancelled()) {
            return;
        }
        if (chapter == null) {
            if (listener != null) {
                listener.onNextFailed(-1);
            }
            ExceptionHandler.handle("", LocalTXTException.create(book, "null == mChapter"));
        } else {
            String chapterIndex = chapter.getChapterInfo().getChapterIndex();
            // Example: index "5" gives 6; an unparseable index gives 0, which the next check
            // treats as an error rather than as the end of the book.
            final int nextChapterIndex = NumberUtils.parseInt(chapterIndex, - 1) + 1;
            if (nextChapterIndex <= 0) {
                notifyError(context, -1);

                if (listener != null) {
                    listener.onNextFailed(-1);
                }
                ExceptionHandler.handle("",
                        LocalTXTException.create(book, "nextChapterIndex <= 0, chapterIndex=" + chapterIndex));
            } else {
                if (catalog == null) {
                    ExceptionHandler.handle("", LocalTXTException.create(book, "null == mCatalog"));
                } else {
                    int size = catalog.size();
                    // An index past the catalog size means the current chapter is the last one;
                    // example: with 20 entries, moving from 20 to 21 takes this branch.
                    if (nextChapterIndex > size) {
                        notifyNoNextChapter(context, byUser);

                        if (listener != null) {
                            listener.onNoNextChapter();
                        }
                        ExceptionHandler.handle("", LocalTXTException.noNextChapter(book, nextChapterIndex, size));
                    } else {
                        final int token = context.getSession();
                        // Example: next index 6 reads catalog.get(5).
                        LocalCatalogItem nextChapterItem = catalog.get(nextChapterIndex - 1);
                        LocalChapterRepository loadTxt = new LocalChapterRepository();
                        loadTxt.loadChapter(book, nextChapterItem)
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new io.reactivex.functions.Consumer() {

                                    @Override
                                    public void accept(Object o) throws Exception {
                                        handleChapter((DTO) o);
                                    }

                                    public void handleChapter(DTO<IChapter> dto) throws Exception {
                                        // Results are dropped once the session has moved on or the
                                        // item is cancelled.
                                        if (! context.isCurrent(token) || isCancelled()) {
                                            return;
                                        }
                                        if (dto.success()) {
                                            // Assigned before notifying and playing because both
                                            // read the chapter field.
                                            chapter = (BookChapter) dto.data;
                                            notifyChapterChanged(context, 0, false);

                                            io.reactivex.Observable<Integer> tmp = playAsync(context, playingItem, 0, true);
                                            tmp.subscribe(new io.reactivex.functions.Consumer() {

                                                @Override
                                                public void accept(Object o) throws Exception {
                                                    handlePlayResult((Integer) o);
                                                }

                                                public void handlePlayResult(Integer result) throws Exception {
                                                    if (result.intValue() == 0) {
                                                        NotificationFactory notificationFactory = context.notificationFactory;
                                                        showNotification(context, 1000,
                                                                         notificationFactory, 0L);

                                                        if (chapterListener != null) {
                                                            // The listener receives the newly loaded chapter,
                                                            // which is already stored in the field.
                                                            chapterListener.onNextChapter(book, chapter, null);
                                                        }
                                                    } else {
                                                        if (listener != null) {
                                                            listener.onNextFailed(-1);
                                                            ExceptionHandler.handle("",
                                                                    LocalTXTException.playError(book, nextChapterIndex, result.intValue()));
                                                        }
                                                    }
                                                }
                                            }, new io.reactivex.functions.Consumer() {

                                                @Override
                                                public void accept(Object o) throws Exception {
                                                    handleError((Throwable) o);
                                                }

                                                public void handleError(Throwable throwable) throws Exception {
                                                    if (listener != null) {
                                                        listener.onNextFailed(-1);
                                                    }
                                                    ExceptionHandler.handle("",
                                                            LocalTXTException.loadError(book, nextChapterIndex, "播放异常", throwable));
                                                }
                                            });
                                        } else {
                                            setErrorMessage(dto.returnCode + ", " + dto.message + ", "
                                                            + String.valueOf(dto.data));
                                            notifyError(context, dto.errorType);
                                            if (listener != null) {
                                                listener.onNextFailed(dto.errorType);
                                            }
                                            ExceptionHandler.handle("",
                                                    LocalTXTException.loadError(book, nextChapterIndex, "加载章节出错", dto));
                                        }
                                    }
                                }, new io.reactivex.functions.Consumer() {

                                    @Override
                                    public void accept(Object o) throws Exception {
                                        handleError((Throwable) o);
                                    }

                                    public void handleError(Throwable throwable) throws Exception {
                                        if (! context.isCurrent(token) || isCancelled()) {
                                            return;
                                        }
                                        if (throwable != null) {
                                            setErrorMessage(throwable.getMessage());
                                        }
                                        notifyError(context, -1);
                                        if (listener != null) {
                                            listener.onNextFailed(-1);
                                        }
                                        ExceptionHandler.handle("",
                                                LocalTXTException.loadError(book, nextChapterIndex, "加载章节出错", throwable));
                                    }
                                });
                    }
                }
            }
        }
    }

    @Override
    public void showNotification(final Service context, final int notificationId, final
        NotificationFactory factory, long delay) {
        // Runs on the UI thread after delay milliseconds. The catalog item is looked up when the
        // runnable runs, so it reflects the chapter at that moment rather than when it was
        // scheduled.
        Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ICatalogItem currentCatalogItem = getCurrentCatalogItem();

                    // Falls back to an empty name when getCurrentCatalogItem returns null.
                    String catalogName = currentCatalogItem != null ? currentCatalogItem.getName() : "";
                    Intent notificationIntent = BookReadListenActivity.buildNotificationIntent(context, book);
                    Notification notification = factory.build(notificationIntent,
                                                              book, catalogName);
                    // Promotes the service to the foreground under the given notification id.
                    context.startForeground(notificationId, notification);
                } catch (Throwable t) {
                    // notification failures are ignored
                }
            }
        }, delay);
    }

    private ICatalogItem getCurrentCatalogItem() {
        if (chapter == null) {
            return null;
        }

        // Converts the 1-based chapter index to a 0-based catalog position; example: index "3"
        // gives 2, and an unparseable index gives -2.
        int index = NumberUtils.parseInt(chapter.getChapterInfo().getChapterIndex(), - 1) - 1;
        return ListUtils.getItem(catalog.getCatalog(), index);
    }

    @Override
    public void notifyError(Service context, int errorCode) {
        // Carries only the error code; prevChapter and nextChapter pass -1 or the DTO errorType.
        Intent errorIntent = new Intent("action.error");
        errorIntent.putExtra("error.code", errorCode);
        LocalBroadcastManager.getInstance(context).sendBroadcast(errorIntent);
    }

    @Override
    public void notifyStateChanged(Service context, int oldState, int newState) {
        // The state broadcast goes out for every transition, before any progress saving below.
        Intent stateIntent = new Intent("action.state.changed");
        stateIntent.putExtra("key.old.state", oldState);
        stateIntent.putExtra("key.cur.state", newState);
        LocalBroadcastManager.getInstance(context).sendBroadcast(stateIntent);

        // For state 2, progress is saved as offset 0 of chapterIndex + 1, but only while that
        // chapter is in the catalog (indexes are 1-based). chapter and catalog must be non-null here.
        if (newState == 2) {
            //记录一下进度
            int chapterIndex = NumberUtils.parseInt(chapter.getChapterInfo().getChapterIndex(), -1);
            int nextChapterIndex = chapterIndex + 1;
            if (nextChapterIndex <= catalog.size()) {
                BookProgress progress = new BookProgress(book.getBookId(), nextChapterIndex, 0, Book
                    .BOOK_READ_TYPE_TTS, DateTimeUtil.getServerTime());
                book.setProgress(progress);

                BookConfigManager.getInstance().saveBook(book);
                ReadConfigStore.getInstance().save(book);
            }
        }
    }

    /**
     * Sent when prevChapter finds no earlier chapter, carrying the byUser flag.
     */
    public void notifyNoPrevChapter(Service context, boolean byUser) {
        Intent broadcastIntent = new Intent("action.no.prev.chapter");
        broadcastIntent.putExtra("by.user", byUser);
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }

    /**
     * Sent when nextChapter passes the last catalog entry, carrying the byUser flag.
     */
    public void notifyNoNextChapter(Service context, boolean byUser) {
        Intent broadcastIntent = new Intent("action.no.next.chapter");
        broadcastIntent.putExtra("by.user", byUser);
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }

    public LocalBook getLocalBook() {
        return book;
    }

    public IChapter getChapter() {
        return chapter;
    }

    public String getChapterIndex() {
        // Returns an empty string rather than null when no chapter is set.
        return chapter == null ? "" : chapter.getChapterInfo().getChapterIndex();
    }

}
