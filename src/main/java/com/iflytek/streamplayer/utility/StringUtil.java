package com.iflytek.streamplayer.utility;

public class StringUtil {

    /**
     * True for null, "" and text of whitespace only.
     */
    public static boolean isEmptyOrWhiteBlack(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * True for text of at least one character.
     */
    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
