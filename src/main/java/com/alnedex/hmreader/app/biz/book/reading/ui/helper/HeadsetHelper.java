/*
 * Routes headset button events to registered listeners first, and to the app's PlayerService
 * otherwise. handleHeadsetEvent maps event 1 to play, 2 to pause and 3 to next chapter, and
 * ignores any other value. For each event, listeners are asked in the order they were added, and
 * the first one returning true consumes it. Listeners live in one static list shared by all
 * callers, so each addListener needs a matching removeListener.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui.helper;

import android.app.Service;
import android.content.Context;
import android.media.AudioManager;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.statistics.BookStatistics;
import com.alnedex.hmreader.app.biz.common.HMApp;

import java.util.ArrayList;
import java.util.List;

public class HeadsetHelper {

    /**
     * Static and unsynchronized, so registration and dispatch share this one list across every
     * caller in the process.
     */
    private static List<HeadsetListener> listeners = new ArrayList<>();

    /**
     * Each method returns true to consume the event, which skips the later listeners and the
     * default player action.
     */
    public interface HeadsetListener{

        boolean onPlayRequested();

        boolean onPauseRequested();

        boolean onNextRequested();
    }

    public static boolean isHeadsetPlugged(){
        // Reports only a wired headset, since AudioManager.isWiredHeadsetOn does not count
        // Bluetooth devices.
        AudioManager am = (AudioManager) HMApp.getApp().getSystemService(Context.AUDIO_SERVICE);
        return am != null && am.isWiredHeadsetOn();
    }

    public static void handleHeadsetEvent(Context context, int event) {
        PlayerService ps = HMApp.getPlayer();
        // Without a player service or a context the event is dropped entirely; listeners are not
        // notified either.
        if (null == ps || null == context) {
            return;
        }
        int state = ps.getPlayState();
        switch (event) {
            case 1:
                // Play statistics are logged only when the context is not a Service, while pause
                // and next always log.
                if(!(context instanceof Service)) {
                    BookStatistics.logHeadsetPlayPause();
                }
                if(ListUtils.isNotEmpty(listeners)) {
                    for (HeadsetListener listener : listeners) {
                        if(listener.onPlayRequested()) {
                            return;
                        }
                    }
                }
                // The player is resumed only when its state equals 5; in any other state the play
                // event changes nothing.
                if (state == 5) {
                    Logging.d("HeadsetHelper", "耳机播放");
                    ps.resume();
                }
                break;

            case 2:
                BookStatistics.logHeadsetPlayPause();
                if(ListUtils.isNotEmpty(listeners)) {
                    for (HeadsetListener listener : listeners) {
                        if(listener.onPauseRequested()) {
                            return;
                        }
                    }
                }
                // Pause likewise acts only when the state equals 4.
                if (state == 4) {
                    Logging.d("HeadsetHelper", "耳机暂停");
                    ps.pause();
                }
                break;
            case 3:
                BookStatistics.logHeadsetNext();
                if(ListUtils.isNotEmpty(listeners)) {
                    for (HeadsetListener listener : listeners) {
                        if(listener.onNextRequested()) {
                            return;
                        }
                    }
                }
                // Next has no state check, so unless a listener consumes it, the player always
                // moves to the next chapter.
                Logging.d("HeadsetHelper", "耳机下一章");
                ps.playNextChapter();
                break;
            default:
                break;
        }
    }

    /**
     * Null is ignored. Adding the same listener twice makes it run twice, and it then needs two
     * removals, since remove drops one occurrence at a time.
     */
    public static void addListener(HeadsetListener listener) {
        if(listener != null) {
            listeners.add(listener);
        }
    }

    public static void removeListener(HeadsetListener listener) {
        if(listener != null) {
            listeners.remove(listener);
        }
    }

}
