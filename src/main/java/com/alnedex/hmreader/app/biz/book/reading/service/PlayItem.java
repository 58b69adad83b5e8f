/*
 * Contract for one playable item in PlayerService: starting or moving playback within a text
 * through a PlayingItem, mapping player progress to ranges and broadcasts, stepping between
 * chapters, and posting notifications and errors.
 */
package com.alnedex.hmreader.app.biz.book.reading.service;

import android.app.Service;

import com.iflytek.lab.bean.Range;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.listener.ChapterListener;
import com.alnedex.hmreader.app.biz.book.reading.ui.NotificationFactory;
import com.alnedex.hmreader.app.player.PlayingItem;

public interface PlayItem {

    /**
     * In LocalTxtPlayItem, percent runs from 0 to 100, and the result is the offset played or -1.
     */
    int seekToPercent(PlayerService context, PlayingItem playingItem, float percent);

    int playFromOffset(PlayerService context, PlayingItem playingItem, int offset);

    /**
     * In LocalTxtPlayItem, range is returned as-is when cur fits inside it, and updateProgress
     * decides whether progress is persisted.
     */
    Range updateProgress(Service context, PlayingItem playingItem, int transaction, Range range, Range cur, int offset, boolean updateProgress);

    PlayerService.PlayInfo getPlayInfo(Object rawResult);

    /**
     * In LocalTxtPlayItem, this emits one Integer, with 0 meaning playback started.
     */
    io.reactivex.Observable<Integer> playAsync(PlayerService context, PlayingItem playingItem, int fromOffset, boolean playStartComeOn);

    void stopForeground(Service context);

    void notifyError(Service context, int errorCode);

    void notifyStateChanged(Service context, int oldState, int newState);

    void showNotification(Service context, int notificationId, NotificationFactory notificationFactory, long delay);

    int getTextLength();

    void notifyChapterChanged(Service context, int chapterOffset, boolean playStartComeOn);

    void prevChapter(PlayerService context, PlayingItem playingItem, boolean byUser, PlayerService.PlayerListener listener, ChapterListener chapterListener);

    void nextChapter(PlayerService context, PlayingItem playingItem, boolean byUser, PlayerService.PlayerListener listener, ChapterListener chapterListener);

    boolean isValid();

    int getBookType();

    IBook getBook();

    int getOffset();

    boolean isPaused();
}
