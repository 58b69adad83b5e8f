/*
 * Turns an event id and a JSON parameter string from a web page into one report.
 */
package com.alnedex.hmreader.app.biz.book.stats;

import com.alnedex.hmreader.app.base.stat.BaseStatistics;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * H5 页面上报的统计事件
 */
public class BookEventStats extends BaseStatistics {

    /** Reports the page's event; json is a flat object of its parameters (may be empty). */
    public static void onEvent(String eventId, String json) {
        // Events without an id are dropped before anything is parsed.
        if (StringUtils.isBlank(eventId)) {
            return;
        }
        HashMap<String, String> data = new HashMap<>();
        if (StringUtils.isNotBlank(json)) {
            try {
                JSONObject object = new JSONObject(json);
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Each value is kept as text: a number 1 becomes "1", and a nested object
                    // becomes its JSON text.
                    data.put(key, object.optString(key));
                }
            } catch (JSONException e) {
                // Malformed JSON fails in the constructor before any key is read, so the event is
                // still reported, with no parameters.
                Logging.e("BookEventStats", "bad event params " + json, e);
            }
        }
        report(eventId, data);
    }
}
