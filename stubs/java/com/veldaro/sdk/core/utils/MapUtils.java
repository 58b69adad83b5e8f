package com.veldaro.sdk.core.utils;

import java.util.Map;

/**
 * Stand-in for the veldaro ad SDK's config-map readers (not in the project, served by no
 * registry).
 */
public class MapUtils {

    /** The value as text; null when the map or the key is missing. */
    public static String getString(Map<String, Object> map, String key) {
        if (map == null || key == null) {
            return null;
        }
        Object value = map.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /** The value as a number; 0 when it is missing or not a number. */
    public static int getInt(Map<String, Object> map, String key) {
        String value = getString(map, key);
        if (value == null) {
            return 0;
        }
        try {
            return (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
