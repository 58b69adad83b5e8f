package com.iflytek.crashcollect.collectcontrol;

import org.json.JSONObject;

/**
 * Stand-in for the crash SDK's crash record (SDK not available).
 */
public class CrashInfo {

    public JSONObject toJSONObject() {
        return new JSONObject();
    }
}
