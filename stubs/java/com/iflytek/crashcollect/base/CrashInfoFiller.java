package com.iflytek.crashcollect.base;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the crash SDK's filler of a crash record (SDK not available): it keeps the custom
 * data added to the record.
 */
public class CrashInfoFiller {

    private final Map<String, String> customData = new LinkedHashMap<>();

    public void addCustomData(Map<String, String> data) {
        if (data != null) {
            customData.putAll(data);
        }
    }
}
