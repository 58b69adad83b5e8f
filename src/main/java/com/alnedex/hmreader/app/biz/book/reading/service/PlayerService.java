package com.alnedex.hmreader.app.biz.book.reading.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alnedex.hmreader.app.biz.common.HMApp;

/**
 * The player service: while it runs, HMApp.getPlayer() hands it out.
 */
public class PlayerService extends Service {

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
}
