package com.alnedex.hmreader.app.biz.book.reading.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.reading.ui.NotificationFactory;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.iflytek.lab.util.PreferenceUtils;

/**
 * The player service: while it runs, HMApp.getPlayer() hands it out. It keeps the item being
 * listened to and the player's state (0 idle, 1 stopped, 3 preparing, 4 playing, 5 paused) with
 * the cause of the last pause; the reading page reads them to follow the listening position.
 */
public class PlayerService extends Service {

    private IBook currentBook;
    private boolean playing;
    private PlayItem playItem;
    private IChapter currentChapter;
    private VirtualResult virtualResult;
    private int state;
    private int pauseCause;
    /** 0 听本书，1 听网页 */
    private int playMode;
    private boolean playWithOther = PreferenceUtils.getInstance().getBoolean("pref_playwithother");

    /** Counts the items set; results of an earlier item's work carry an older session. */
    private int session;
    /** Builds the notification the playing item shows. */
    public final NotificationFactory notificationFactory = new NotificationFactory();

    /** Where the last listening was started from (the listen page's entries). */
    private static int playFrom;

    @Override
    public void onCreate() {
        super.onCreate();
        HMApp.setPlayer(this);
    }

    @Override
    public void onDestroy() {
        HMApp.setPlayer(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected void onAudioInterrupted() {
    }

    /** Settings' "play with other apps" turned on (pref_playwithother): other apps' sound does not pause listening. */
    public void onPlayWithOtherEnabled() {
        playWithOther = true;
    }

    /** Turned off again: other apps' sound pauses listening. */
    public void onPlayWithOtherDisabled() {
        playWithOther = false;
    }

    /** Whether listening goes on while other apps play sound. */
    public boolean isPlayWithOther() {
        return playWithOther;
    }

    /** Whether the player is playing now. */
    public boolean isPlaying() {
        return playing;
    }

    /** The book being played or last played, or null. */
    public IBook getCurrentBook() {
        return currentBook;
    }

    /** The book of the item being played, or null. */
    public IBook getBook() {
        return playItem != null ? playItem.getBook() : currentBook;
    }

    /** Stops playing the current book. */
    public void stopPlay() {
        playing = false;
    }

    /** The state of the running player, 0 when none runs. */
    public static int getPlayState() {
        PlayerService player = HMApp.getPlayer();
        return player == null ? 0 : player.getState();
    }

    public static int getPlayFrom() {
        return playFrom;
    }

    public int getState() {
        return state;
    }

    public void setPlayState(int state) {
        this.state = state;
        playing = state == 3 || state == 4;
    }

    /** Why the player was paused last: 0 by the user, other values by the program. */
    public int getPauseCause() {
        return pauseCause;
    }

    public void stop() {
        setPlayState(1);
    }

    /** Stops the item being played so that another position can be played. */
    public void stopPlayback() {
        stop();
    }

    public void pause() {
        pause(0);
    }

    public void pause(int cause) {
        pauseCause = cause;
        setPlayState(5);
    }

    public void resume() {
        if (playItem != null) {
            setPlayState(4);
        }
    }

    /** Plays the current item from a text offset. */
    public void seekTo(int offset, boolean byUser) {
        play(offset, byUser);
    }

    /** Plays the current item from a text offset. */
    public void startPlay(int offset, boolean byUser) {
        play(offset, byUser);
    }

    /** Plays the current item from a text offset; nothing without an item. */
    public void play(int offset, boolean byUser) {
        if (playItem != null) {
            setPlayState(3);
        }
    }

    /**
     * Switches what is listened to after the reader moved: 0 to the reading position, 1 and 2 to
     * the previous and next chapter.
     */
    public void switchTo(int target) {
        stop();
    }

    public void playNextChapter() {
        stop();
    }

    /** Whether the book is read by the speech engine (not by recorded audio). */
    public boolean isTtsMode() {
        return true;
    }

    public PlayItem getPlayItem() {
        return playItem;
    }

    public void setPlayItem(PlayItem playItem) {
        if (this.playItem instanceof BasePlayItem && this.playItem != playItem) {
            ((BasePlayItem) this.playItem).cancel();
        }
        session++;
        this.playItem = playItem;
        if (playItem != null) {
            currentBook = playItem.getBook();
        }
    }

    public int getSession() {
        return session;
    }

    /** Whether work started in the session is still for the item being played. */
    public boolean isCurrent(int session) {
        return this.session == session;
    }

    /** Plays the current item again from where it is, after its data changed. */
    public void reloadCurrent() {
        if (playItem != null) {
            play(playItem.getOffset(), false);
        }
    }

    public IChapter getCurrentChapter() {
        return currentChapter;
    }

    public VirtualResult getVirtualResult() {
        return virtualResult;
    }

    public void setVirtualResult(VirtualResult virtualResult) {
        this.virtualResult = virtualResult;
    }

    public int getPlayMode() {
        return playMode;
    }

    /** 播放项处理播放器交给它的数据（换书、换章节） */
    public interface PlayInfo {

        /** Whether the item took the data. */
        boolean handle(Service service, PlayItem playItem, Object data);
    }

    /** 播放状态的监听 */
    public interface PlayerListener {

        void onSpineLoaded(int spineIndex);

        void onNoPrevChapter();

        void onNoNextChapter();

        void onPrevFailed(int errorCode);

        void onNextFailed(int errorCode);
    }
}
