package com.iflytek.lab.util;

import com.google.gson.Gson;

public class JsonUtil {

    private static final Gson GSON = new Gson();

    /**
     * The object as JSON text ("null" for null).
     */
    public static String objectToJson(Object object) {
        return GSON.toJson(object);
    }
}
