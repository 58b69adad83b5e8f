/*
 * Plays one chapter as speech by building a single text from the replaced title, a newline and the
 * content, handing it to a PlayingItem from an offset, and reporting progress, chapter changes,
 * state and errors as local broadcasts. Subclasses decide how caller offsets map into that text,
 * how neighbour chapters load, how progress is computed and which extras the sentence broadcast
 * carries. The PlayerService session token and the cancelled flag guard every asynchronous result,
 * so a reply from an older session or a cancelled item is dropped. Moving to another chapter
 * replaces the chapter field, and title, text and offset are rebuilt from it on each play.
 */
package com.alnedex.hmreader.app.biz.book.reading.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.biz.book.domain.AbstractChapter;
import com.alnedex.hmreader.app.biz.book.listener.ChapterListener;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.book.reading.ui.NotificationFactory;
import com.alnedex.hmreader.app.biz.config.BookConfigManager;
import com.alnedex.hmreader.app.biz.config.ReadConfigStore;
import com.alnedex.hmreader.app.biz.converter.replace.ReplaceRuleLoader;
import com.alnedex.hmreader.app.player.PlayingItem;
import com.iflytek.lab.bean.Range;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * Plays one chapter of a book read from the net (a web book's page, a book of the program's
 * server) the way LocalTxtPlayItem plays a local one: the spoken text is the title, a newline,
 * then the content. The chapter before or after comes from the subclass.
 */
abstract class BaseChapterTextPlayItem extends BasePlayItem {

    protected final IBook book;
    /**
     * Replaced when moving to a neighbour chapter, so getChapter, notifications and broadcasts
     * follow the chapter now playing.
     */
    protected AbstractChapter chapter;
    /** Where playback last started in text, or the latest sentence reported. */
    private int offset;
    /**
     * Text and title are rebuilt by buildText on every play or seek, so they always match the
     * current chapter.
     */
    private String text;
    private String title;

    BaseChapterTextPlayItem(IBook book, AbstractChapter chapter) {
        this.book = book;
        this.chapter = chapter;
    }

    /** The offset in the spoken text for an offset a caller gives to playAsync. */
    protected abstract int toTextOffset(int offset, String title);

    /** Loads the chapter after (1) or before (-1) this one; null at the end of the book. */
    protected abstract Observable<DTO<IChapter>> loadChapter(int direction);

    /** The book's progress at a sentence starting at a text offset. */
    protected abstract BookProgress sentenceProgress(int start, int titleLength);

    /** The book's progress once the chapter was read to its end; null to keep it. */
    protected abstract BookProgress finishedProgress();

    /** The chapter's own extras of the sentence broadcast. */
    protected abstract void putChapterExtras(Intent intent);

    /** Whether the chapter must be bought before it is read. */
    protected boolean isToBuy() {
        return false;
    }

    @Override
    public IBook getBook() {
        return book;
    }

    @Override
    public int getBookType() {
        return book.getType();
    }

    public IChapter getChapter() {
        return chapter;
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
        return book != null && chapter != null;
    }

    @Override
    public int getTextLength() {
        return StringUtils.length(text);
    }

    @Override
    public int getOffset() {
        return offset;
    }

    private String buildText() {
        // Only the name goes through handleReplaceRule here; its length later marks where the
        // content begins in the text.
        title = chapter.handleReplaceRule(chapter.getChapterInfo().getName());
        text = title + "\n" + chapter.getContent();
        return text;
    }

    @Override
    public Observable<Integer> playAsync(final PlayerService context, final PlayingItem playingItem, final int offset, final boolean playStartComeOn) {
        // The session is read when playAsync is called, not when subscribed, so a session change
        // in between turns the play into a no-op that emits 1.
        final int token = context.getSession();
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // Emitted codes: 0 played, 1 skipped because the session moved on or the item was
                // cancelled, 2 no content, 3 offset past the end. For example title "Ch1" and 100
                // content characters give a 104-character text, so a text offset of 104 emits 3.
                String chapterText = buildText();
                int textOffset = toTextOffset(offset, title);
                // Checked first, so a stale play reports 1 even when the chapter is empty.
                if (!context.isCurrent(token) || isCancelled()) {
                    RxUtils.onNextAndComplete(emitter, 1);
                } else if (StringUtils.isBlank(chapter.getContent())) {
                    logError("play：没有播放内容");
                    RxUtils.onNextAndComplete(emitter, 2);
                } else if (textOffset >= StringUtils.length(chapterText)) {
                    logError("play：offset太大了，超过了播放内容的范围");
                    RxUtils.onNextAndComplete(emitter, 3);
                } else {
                    // The offset is recorded only when playback really starts.
                    BaseChapterTextPlayItem.this.offset = textOffset;
                    playingItem.play(chapterText, textOffset, playStartComeOn);
                    RxUtils.onNextAndComplete(emitter, 0);
                }
            }
        });
    }

    /** Plays from a text offset, no later than 10 characters before the end; -1 when nothing is played. */
    private int playAt(PlayingItem playingItem, int offset, boolean playStartComeOn) {
        buildText();
        if (StringUtils.isBlank(chapter.getContent())) {
            logError("play：没有播放内容");
            return -1;
        }
        // Late offsets are clamped to 10 characters before the end: on a 50-character text offset
        // 45 starts at 40, and on a text shorter than 10 every offset starts at 0.
        if (offset >= text.length() - 10) {
            offset = Math.max(0, text.length() - 10);
        }
        this.offset = offset;
        playingItem.play(text, offset, playStartComeOn);
        return offset;
    }

    @Override
    public int seekToPercent(PlayerService context, PlayingItem playingItem, float percent) {
        // percent runs 0 to 100 over the whole spoken text, title included: 25 on a 200-character
        // text gives offset 50, played without the playStartComeOn flag.
        return playAt(playingItem, (int) (StringUtils.length(buildText()) * percent / 100.0F), false);
    }

    @Override
    public int playFromOffset(PlayerService context, PlayingItem playingItem, int offset) {
        // The offset is used as a text offset directly, unlike playAsync, which converts it
        // through toTextOffset.
        return chapter == null ? -1 : playAt(playingItem, offset, true);
    }

    /**
     * The progress is set on the book first so both stores save the new value.
     */
    private void saveProgress(BookProgress progress) {
        book.setProgress(progress);
        BookConfigManager.getInstance().saveBook(book);
        ReadConfigStore.getInstance().save(book);
    }

    @Override
    public Range updateProgress(Service context, PlayingItem playingItem, int transaction, Range srcRange,
                                Range cur, int offset, boolean updateProgress) {
        // Title length plus one for the newline, the offset where content starts; title "Ch1"
        // gives 4.
        int titleLength = StringUtils.length(title) + 1;
        if (updateProgress) {
            // Progress is computed from the sentence start, while the stored offset below is the
            // one reported by the player.
            saveProgress(sentenceProgress(cur.start, titleLength));
        }
        this.offset = offset;
        // len is at least 1 so an empty text can't divide by zero; percent rounds half up and is
        // capped at 100, e.g. offset 33 of 200 gives 16.5 + 0.5, i.e. 17.
        int len = Math.max(1, StringUtils.length(text));
        int percent = Math.min(100, (int) (offset * 100.0f / len + 0.5f));
        // The caller's range is kept when it contains the current sentence: range 10–80 with
        // sentence 20–30 reports 10–80, while sentence 70–90 reports 70–90.
        Range range = srcRange != null && cur.end <= srcRange.end && cur.start >= srcRange.start
                ? srcRange : new Range(cur.start, cur.end);

        Intent progressIntent = new Intent("action.progress.sentence");
        progressIntent.putExtra("play.text.length", getTextLength());
        progressIntent.putExtra("player.transaction", transaction);
        progressIntent.putExtra("player.duration", -1);
        progressIntent.putExtra("sentence.start", range.start);
        progressIntent.putExtra("sentence.end", range.end);
        progressIntent.putExtra("sentence.offset", offset);
        progressIntent.putExtra("key.title.length", titleLength);
        progressIntent.putExtra("player.type", 2);
        progressIntent.putExtra("player.percent", percent);
        // Subclass extras go in last, so a subclass reusing one of the keys above replaces its
        // value.
        putChapterExtras(progressIntent);
        LocalBroadcastManager.getInstance(context).sendBroadcast(progressIntent);
        return range;
    }

    @Override
    public void notifyChapterChanged(Service context, int chapterOffset, boolean playStartComeOn) {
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
    public void prevChapter(PlayerService context, PlayingItem playingItem, boolean byUser,
                            PlayerService.PlayerListener listener, ChapterListener chapterListener) {
        moveChapter(context, playingItem, false, byUser, listener, chapterListener);
    }

    @Override
    public void nextChapter(PlayerService context, PlayingItem playingItem, boolean byUser,
                            PlayerService.PlayerListener listener, ChapterListener chapterListener) {
        moveChapter(context, playingItem, true, byUser, listener, chapterListener);
    }

    /** Loads the neighbour chapter and plays it from its start; listening stops at a chapter to buy. */
    @SuppressLint("CheckResult")
    private void moveChapter(final PlayerService context, final PlayingItem playingItem, final boolean next,
                             boolean byUser, final PlayerService.PlayerListener listener,
                             final ChapterListener chapterListener) {
        // A cancelled item does nothing, not even the no-chapter broadcast.
        if (isCancelled()) {
            return;
        }
        // A null chapter and a subclass returning null both mean there is no neighbour in that
        // direction.
        Observable<DTO<IChapter>> loader = chapter == null ? null : loadChapter(next ? 1 : -1);
        if (loader == null) {
            // The end of the book goes out both as a broadcast, carrying whether the user asked
            // for the move, and to the listener.
            Intent broadcastIntent = new Intent(next ? "action.no.next.chapter" : "action.no.prev.chapter");
            broadcastIntent.putExtra("by.user", byUser);
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
            if (listener != null) {
                if (next) {
                    listener.onNoNextChapter();
                } else {
                    listener.onNoPrevChapter();
                }
            }
            return;
        }
        // Taken before subscribing, so a session change while the chapter loads drops its result.
        final int token = context.getSession();
        loader.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DTO<IChapter>>() {
            @Override
            public void accept(DTO<IChapter> dto) throws Exception {
                if (!context.isCurrent(token) || isCancelled()) {
                    return;
                }
                // A DTO that reports success but holds no AbstractChapter is treated as a failure,
                // its code and message kept as the error message.
                if (!dto.success() || !(dto.data instanceof AbstractChapter)) {
                    setErrorMessage(dto.returnCode + ", " + dto.message);
                    failed(context, listener, next, dto.errorType);
                    return;
                }
                chapter = (AbstractChapter) dto.data;
                // The book's content replace rules are attached before the new chapter is
                // announced or played.
                chapter.setReplaceRuleList(ReplaceRuleLoader.getContentRules(book.getBookId()));
                notifyChapterChanged(context, 0, false);
                // Checked after the field was replaced, so it asks about the new chapter, which
                // has already been announced.
                if (isToBuy()) {
                    // listening stops; the reader turns to the chapter, where its pay page shows
                    context.stop();
                    Intent buyIntent = new Intent("action.buy.book");
                    buyIntent.putExtra("book.info", book);
                    buyIntent.putExtra("text.chapter.index", chapter.getChapterInfo().getChapterIndex());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(buyIntent);
                    return;
                }
                // The new chapter plays from offset 0 as a continuation; result 1 is ignored
                // because the session moved on, while 2 and 3 are reported through failed with
                // that code.
                playAsync(context, playingItem, 0, true).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        if (result == 0) {
                            // The notification is rebuilt so it shows the new chapter's name.
                            showNotification(context, 1000, context.notificationFactory, 0L);
                            if (chapterListener != null) {
                                if (next) {
                                    chapterListener.onNextChapter(book, chapter, null);
                                } else {
                                    chapterListener.onPrevChapter(book, chapter, null);
                                }
                            }
                        } else if (result != 1) {
                            failed(context, listener, next, result);
                        }
                    }
                });
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (!context.isCurrent(token) || isCancelled()) {
                    return;
                }
                setErrorMessage(throwable.getMessage());
                // Thrown errors report code -1, where DTO failures report their errorType.
                failed(context, listener, next, -1);
            }
        });
    }

    /**
     * Broadcasts the error code, then tells the listener which direction failed.
     */
    private void failed(Service context, PlayerService.PlayerListener listener, boolean next, int errorCode) {
        notifyError(context, errorCode);
        if (listener != null) {
            if (next) {
                listener.onNextFailed(errorCode);
            } else {
                listener.onPrevFailed(errorCode);
            }
        }
    }

    @Override
    public void showNotification(final Service context, final int notificationId, final NotificationFactory factory, long delay) {
        // Runs on the UI thread after delay milliseconds and reads the chapter name then, so a
        // chapter change in between shows the newer name; any failure while building or starting
        // the notification is swallowed.
        Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String chapterName = chapter != null ? chapter.getChapterInfo().getName() : "";
                    Intent notificationIntent = BookReadListenActivity.buildNotificationIntent(context, book);
                    Notification notification = factory.build(notificationIntent, book, chapterName);
                    context.startForeground(notificationId, notification);
                } catch (Throwable t) {
                    // notification failures are ignored
                }
            }
        }, delay);
    }

    @Override
    public void notifyError(Service context, int errorCode) {
        Intent errorIntent = new Intent("action.error");
        errorIntent.putExtra("error.code", errorCode);
        LocalBroadcastManager.getInstance(context).sendBroadcast(errorIntent);
    }

    @Override
    public void notifyStateChanged(Service context, int oldState, int newState) {
        // The state broadcast always goes out before any progress is saved.
        Intent stateIntent = new Intent("action.state.changed");
        stateIntent.putExtra("key.old.state", oldState);
        stateIntent.putExtra("key.cur.state", newState);
        LocalBroadcastManager.getInstance(context).sendBroadcast(stateIntent);
        // On new state 2 with a chapter set, the subclass's finished progress is saved unless it
        // returns null.
        if (newState == 2 && chapter != null) {
            BookProgress progress = finishedProgress();
            if (progress != null) {
                saveProgress(progress);
            }
        }
    }
}
