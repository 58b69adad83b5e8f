package com.alnedex.hmreader.app.biz.book.reading.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.reading.MediaSessionManager;
import com.alnedex.hmreader.app.biz.book.reading.ui.NotificationFactory;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.converter.replace.ReplaceRuleLoader;
import com.alnedex.hmreader.app.player.PlayingItem;
import com.alnedex.hmreader.app.player.VoiceConfig;
import com.alnedex.hmreader.common.player.PlayTimerManager;
import com.iflytek.lab.bean.Range;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.msc.SpeechEngine;

import io.reactivex.functions.Consumer;

/**
 * The player service: while it runs, HMApp.getPlayer() hands it out. It keeps the item being
 * listened to and the player's state (0 idle, 1 stopped, 2 chapter finished, 3 preparing,
 * 4 playing, 5 paused) with the cause of the last pause. The item's text goes to the speech
 * engine; each sentence the engine reaches goes back to the item, which saves the progress and
 * tells the reading page, and at the end of a chapter the item moves on to the next one.
 */
public class PlayerService extends Service {

    private IBook currentBook;
    private boolean playing;
    private PlayItem playItem;
    private IChapter currentChapter;
    private VirtualResult virtualResult;
    private int state;
    /** -1 while not paused. */
    private int pauseCause = -1;
    /** 0 听本书，1 听网页 */
    private int playMode;
    private boolean playWithOther = PreferenceUtils.getInstance().getBoolean("pref_playwithother");

    /** Counts the items set; results of an earlier item's work carry an older session. */
    private int session;
    /** Builds the notification the playing item shows. */
    public final NotificationFactory notificationFactory = new NotificationFactory();
    /** The text being read by the speech engine. */
    private PlayingItem playingItem;
    /** The sentence being read, in the item's text. */
    private Range playingRange;

    /** Where the last listening was started from (the listen page's entries). */
    private static int playFrom;

    private final SpeechEngine.Listener engineListener = new SpeechEngine.Listener() {
        @Override
        public void onSpeakProgress(int start, int end) {
            onSentence(start, end);
        }

        @Override
        public void onCompleted() {
            onChapterCompleted();
        }
    };

    private final PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onSpineLoaded(int spineIndex) {
        }

        @Override
        public void onNoPrevChapter() {
            stop();
        }

        @Override
        public void onNoNextChapter() {
            stop();
        }

        @Override
        public void onPrevFailed(int errorCode) {
            stop();
        }

        @Override
        public void onNextFailed(int errorCode) {
            stop();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        playingItem = new PlayingItem(engineListener);
        HMApp.setPlayer(this);
        MediaSessionManager.getInstance().init(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        playingItem.stop();
        PlayTimerManager.getInstance().cancelTimer();
        HMApp.setPlayer(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** A call or the headset unplugged: listening pauses for a while (cause 0). */
    protected void onAudioInterrupted() {
        if (state == 3 || state == 4) {
            pause(0);
        }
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
        stop();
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

    /** Sets the state and tells the item's listeners (the reading page) when it changed. */
    public void setPlayState(int state) {
        int oldState = this.state;
        this.state = state;
        playing = state == 3 || state == 4;
        if (oldState != state && playItem != null) {
            playItem.notifyStateChanged(this, oldState, state);
            IBook book = playItem.getBook();
            MediaSessionManager.getInstance().postPlaybackState(book == null ? null : book.getName());
        }
    }

    /**
     * Why the player is paused: 0 for a while (a call, the headset unplugged), 1 at a chapter to
     * buy, 2 by the user, 3 by a jump in the book; -1 while not paused. The reader plays on at its
     * new position after 0, 1 and 3.
     */
    public int getPauseCause() {
        return pauseCause;
    }

    public void stop() {
        session++;
        playingItem.stop();
        setPlayState(1);
        if (playItem != null) {
            playItem.stopForeground(this);
        }
    }

    /** Stops the item being played so that another position can be played. */
    public void stopPlayback() {
        stop();
    }

    /** Paused by the user. */
    public void pause() {
        pause(2);
    }

    public void pause(int cause) {
        pauseCause = cause;
        session++;
        playingItem.pause();
        setPlayState(5);
    }

    /** Goes on where the engine paused, or plays the item again from its offset. */
    public void resume() {
        if (playItem != null) {
            pauseCause = -1;
            if (playingItem.resume()) {
                setPlayState(4);
            } else {
                play(playItem.getOffset(), false);
            }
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

    /** Plays the current item from where it is. */
    public void play() {
        if (playItem != null) {
            play(playItem.getOffset(), false);
        }
    }

    /**
     * Plays the current item from an offset in its text at once; the offset played (pulled back
     * from the very end), or -1 when nothing could be played.
     */
    public int seek(int offset) {
        if (playItem == null) {
            return -1;
        }
        pauseCause = -1;
        playingItem.stop();
        int played = playItem.playFromOffset(this, playingItem, offset);
        if (played >= 0) {
            setPlayState(3);
        }
        return played;
    }

    /** Plays the current item from a text offset; nothing without an item. */
    public void play(final int offset, boolean byUser) {
        final PlayItem item = playItem;
        if (item == null) {
            return;
        }
        final int playSession = session;
        pauseCause = -1;
        playingItem.stop();
        VoiceConfig voiceConfig = VoiceConfig.getDefault();
        voiceConfig.applyResult(virtualResult);
        playingItem.setSpeed(voiceConfig.getSeekProgress());
        setPlayState(3);
        item.playAsync(this, playingItem, offset, true).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer result) throws Exception {
                if (!isCurrent(playSession)) {
                    return;
                }
                if (result == 0) {
                    item.notifyChapterChanged(PlayerService.this, offset, true);
                    item.showNotification(PlayerService.this, 1000, notificationFactory, 0);
                } else if (result != 1) {
                    item.notifyError(PlayerService.this, result);
                    setPlayState(1);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logging.e("PlayerService", "play", throwable);
                if (isCurrent(playSession)) {
                    item.notifyError(PlayerService.this, -1);
                    setPlayState(1);
                }
            }
        });
    }

    /** The engine reached a sentence: the item saves it and tells the reading page. */
    private void onSentence(int start, int end) {
        if (playItem == null) {
            return;
        }
        if (state != 4) {
            setPlayState(4);
        }
        Range range = playItem.updateProgress(this, playingItem, session, null, new Range(start, end), start, true);
        if (range != null) {
            playingRange = range;
        }
    }

    /** The chapter was read to its end: on to the next, unless the timer ends with the chapter. */
    private void onChapterCompleted() {
        if (playItem == null) {
            return;
        }
        setPlayState(2);
        if (PlayTimerManager.getInstance().isEndOfChapter()) {
            PlayTimerManager.getInstance().cancelTimer();
            stop();
            return;
        }
        playItem.nextChapter(this, playingItem, false, playerListener, null);
    }

    /**
     * Switches what is listened to after the reader moved: 0 to the reading position, 1 and 2 to
     * the previous and next chapter.
     */
    public void switchTo(int target) {
        if (playItem == null) {
            return;
        }
        if (target == 1) {
            playItem.prevChapter(this, playingItem, true, playerListener, null);
        } else if (target == 2) {
            playItem.nextChapter(this, playingItem, true, playerListener, null);
        } else {
            stop();
        }
    }

    public void playNextChapter() {
        switchTo(2);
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
        playingRange = null;
        if (playItem != null) {
            currentBook = playItem.getBook();
        }
        // 听书替换规则（读音）用于按章朗读的书，EPUB 书的文字不经替换规则
        playingItem.setSpeechRules(playItem == null || BaseEPubTextPlayItem.isEPubPlayItem(playItem) ? null
                : ReplaceRuleLoader.getTitleRules(playItem.getBook().getBookId()));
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

    /** The text the speech engine reads. */
    public PlayingItem getPlayingItem() {
        return playingItem;
    }

    /** Where in the item's text the engine is. */
    public int getPlayingOffset() {
        return playItem == null ? 0 : playItem.getOffset();
    }

    /** The sentence being read, or null. */
    public Range getPlayingRange() {
        return playingRange;
    }

    public IChapter getCurrentChapter() {
        if (playItem instanceof LocalTxtPlayItem) {
            return ((LocalTxtPlayItem) playItem).getChapter();
        }
        if (playItem instanceof BaseChapterTextPlayItem) {
            return ((BaseChapterTextPlayItem) playItem).getChapter();
        }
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
