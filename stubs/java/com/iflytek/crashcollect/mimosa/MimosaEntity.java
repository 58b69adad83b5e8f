package com.iflytek.crashcollect.mimosa;

import org.json.JSONObject;

/**
 * Stand-in for the crash SDK's performance record (SDK not available).
 */
public class MimosaEntity {

    public JSONObject toJSONObject() {
        return new JSONObject();
    }
}
