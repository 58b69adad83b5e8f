package com.alnedex.hmreader.app.biz.book.reading.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.common.HMApp;

/**
 * The player service: while it runs, HMApp.getPlayer() hands it out.
 */
public class PlayerService extends Service {

    private IBook currentBook;
    private boolean playing;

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

    /** Whether the player is playing now. */
    public boolean isPlaying() {
        return playing;
    }

    /** The book being played or last played, or null. */
    public IBook getCurrentBook() {
        return currentBook;
    }

    /** Stops playing the current book. */
    public void stopPlay() {
        playing = false;
    }
}
