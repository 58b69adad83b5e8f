/*
 * Every overload ends in the three-argument show, which drops a null context and a null or
 * whitespace-only message.
 */
package com.iflytek.lab.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toast of the lab library; blank messages are not shown.
 */
public class HMToast {

    public static void show(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int messageId) {
        if (context != null) {
            show(context, context.getString(messageId));
        }
    }

    public static void show(Context context, String message, int duration) {
        if (context == null || message == null || message.trim().isEmpty()) {
            return;
        }
        // The application context keeps the toast from holding on to an activity that may finish
        // while the toast is shown.
        Toast.makeText(context.getApplicationContext(), message, duration).show();
    }
}
