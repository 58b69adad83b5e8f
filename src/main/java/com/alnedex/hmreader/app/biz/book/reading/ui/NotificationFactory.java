/*
 * Builds the ongoing playback notification shown while a book is listened to, with the book's name
 * as title and the chapter title as text; a tap opens the given intent.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.common.HMApp;

/**
 * 听书时通知栏中的播放通知，由听书的播放项显示
 */
public class NotificationFactory {

    private static final String CHANNEL_ID = "player";

    /**
     * The notification of the book being listened to: its name and the chapter title; a tap opens
     * the intent.
     */
    public Notification build(Intent intent, IBook book, String title) {
        Context context = HMApp.getApp();
        // From Android 8.0 every notification needs a channel; creating a channel with an id
        // already in use updates that channel rather than adding another, so build can be called
        // for each update.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // FLAG_UPDATE_CURRENT makes an earlier pending intent with request code 0 take this
        // intent's extras, and FLAG_IMMUTABLE stops other apps from changing it.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setOngoing keeps the user from swiping the notification away; with a null book the title
        // falls back to the app name.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.listen_icon)
                .setContentTitle(book == null ? context.getString(R.string.app_name) : book.getName())
                .setContentText(title)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
    }
}
