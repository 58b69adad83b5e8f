package com.veldaro.sdk.core.utils;

import java.util.Map;

/**
 * Stand-in for the veldaro ad SDK's slot-config reader (not in the project, served by no
 * registry).
 */
public class ConfigReader {

    /** The number under key in a config map; -1 when there is no config or no such number. */
    public static int getInt(Object config, String key) {
        if (!(config instanceof Map)) {
            return -1;
        }
        Object value = ((Map<?, ?>) config).get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return -1;
    }
}
