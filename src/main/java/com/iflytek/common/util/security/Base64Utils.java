package com.iflytek.common.util.security;

import android.util.Base64;

public class Base64Utils {

    /**
     * The bytes as Base64 text on one line.
     */
    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
