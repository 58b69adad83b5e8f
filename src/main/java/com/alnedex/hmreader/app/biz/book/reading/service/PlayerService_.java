/*
 * Service subclass that forwards outgoing-call and audio-becoming-noisy broadcasts to
 * onAudioInterrupted. The receiver is registered after the base onCreate and unregistered before
 * the base onDestroy, so it is active only while the service exists.
 */
package com.alnedex.hmreader.app.biz.book.reading.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class PlayerService_
    extends PlayerService
{

    private final IntentFilter filter_ = new IntentFilter();
    private final BroadcastReceiver receiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions are handled the same way; the intent is not inspected.
            PlayerService_.this.onAudioInterrupted();
        }

    } ;

    private void registerActions() {
        filter_.addAction("android.intent.action.NEW_OUTGOING_CALL");
        filter_.addAction("android.media.AUDIO_BECOMING_NOISY");
    }

    @Override
    public void onCreate() {
        registerActions();
        super.onCreate();
        registerReceiver(receiver_, filter_);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver_);
        super.onDestroy();
    }

}
