package com.iflytek.ys.core.util.log;

/**
 * Log front of the speech core; it logs through the lab library's Logging and its switch.
 */
public class Logging {

    public static void d(String tag, String msg) {
        com.iflytek.lab.util.Logging.d(tag, msg);
    }
}
