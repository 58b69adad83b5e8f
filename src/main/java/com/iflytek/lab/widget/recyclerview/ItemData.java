/*
 * Holds one adapter row: a fixed type and data, plus a map of named extras that is created on the
 * first setExtra call.
 */
package com.iflytek.lab.widget.recyclerview;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of a CommonViewAdapter: its view type, its data and named extras.
 */
public class ItemData {

    private final int type;
    private final Object data;
    private Map<String, Object> extras;

    public ItemData(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    /**
     * Gives null both for a missing key and before any extra has been set.
     */
    public Object getExtra(String key) {
        return extras == null ? null : extras.get(key);
    }

    public void setExtra(String key, Object value) {
        if (extras == null) {
            extras = new HashMap<>();
        }
        extras.put(key, value);
    }
}
