package com.iflytek.statssdk;

import java.util.Map;

/**
 * Stand-in for iFlytek's statistics SDK logger (not available): it accepts events and sends none.
 */
public class Logger {

    public static void onEvent(String type, String eventId, Map<String, String> params) {
    }
}
