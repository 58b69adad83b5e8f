package com.alnedex.hmreader.common.util;

import android.text.TextUtils;

import com.iflytek.lab.util.Logging;

/**
 * Where caught exceptions go: handle for errors the code recovers from, report for errors worth
 * collecting. Both write them to the log with their stack trace.
 */
public class ExceptionHandler {

    private static final String TAG = "ExceptionHandler";

    public static void handle(Throwable throwable) {
        handle(null, throwable);
    }

    /** tag names the place or the kind of error, e.g. "error.download.helper". */
    public static void handle(String tag, Throwable throwable) {
        Logging.e(tagOf(tag), "handled: " + throwable, throwable);
    }

    public static void report(Throwable throwable) {
        report(null, throwable);
    }

    /** tag names the kind of error, e.g. "error.read.book". */
    public static void report(String tag, Throwable throwable) {
        Logging.e(tagOf(tag), "reported: " + throwable, throwable);
    }

    private static String tagOf(String tag) {
        return TextUtils.isEmpty(tag) ? TAG : tag;
    }
}
