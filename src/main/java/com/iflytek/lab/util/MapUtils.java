package com.iflytek.lab.util;

import org.json.JSONObject;

import java.util.Map;

public class MapUtils {

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * The map as a JSON object text; "{}" for null.
     */
    public static String mapToJson(Map<?, ?> map) {
        if (map == null) {
            return "{}";
        }
        return new JSONObject(map).toString();
    }
}
