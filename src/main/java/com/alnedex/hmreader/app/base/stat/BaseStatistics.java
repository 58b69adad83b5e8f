/*
 * Fills a caller's HashMap with event parameters through the put helpers, then passes it with an
 * event id to report, which writes both to the debug log under one tag. The helpers add keys
 * starting with d_, and a null act, book or bundle adds nothing.
 */
package com.alnedex.hmreader.app.base.stat;

import android.os.Bundle;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.iflytek.lab.util.Logging;

import java.util.HashMap;

/**
 * 统计事件：事件编号加参数表。本版本不带统计 SDK，事件只写入日志。
 */
public class BaseStatistics {

    private static final String TAG = "BaseStatistics";

    /** An event without data. */
    public static void trackEvent(String eventId) {
        report(eventId, new HashMap<String, String>());
    }

    public static void report(String eventId, HashMap<String, String> data) {
        // The map is printed through its toString, so entry order follows HashMap order, not
        // insertion order.
        Logging.d(TAG, eventId + " " + data);
    }

    public static void putOppActParams(OppAct act, HashMap<String, String> data) {
        if (act != null) {
            data.put("d_actid", String.valueOf(act.id));
            data.put("d_acttype", String.valueOf(act.type));
            data.put("d_posid", String.valueOf(act.posId));
        }
    }

    public static void putOppFinishParams(OppAct act, HashMap<String, String> data) {
        putOppActParams(act, data);
        // d_actstate is written even when act is null, and putOppShareParams does the same.
        data.put("d_actstate", "finish");
    }

    public static void putOppShareParams(OppAct act, HashMap<String, String> data) {
        putOppActParams(act, data);
        data.put("d_actstate", "share");
    }

    /** The bundle's string values, under their own keys. */
    public static void putBundleParams(Bundle bundle, HashMap<String, String> data) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                // Values of other types, such as numbers, are skipped. A bundle key can overwrite
                // a d_ key already in the map.
                if (value instanceof String) {
                    data.put(key, (String) value);
                }
            }
        }
    }

    /**
     * Takes the map first, unlike the other helpers; a null id or name is stored as a null value.
     */
    public static void putBookParams(HashMap<String, String> data, IBook book) {
        if (book != null) {
            data.put("d_bookid", book.getBookId());
            data.put("d_bookname", book.getName());
            data.put("d_booktype", String.valueOf(book.getType()));
        }
    }

    /** The user's balance. */
    public static String getBalance() {
        // Returns the stored string as is, while getVoucherBalance converts its value with
        // String.valueOf.
        return UserManager.getUser().balance;
    }

    /** The user's voucher balance. */
    public static String getVoucherBalance() {
        return String.valueOf(UserManager.getUser().vouBalance);
    }
}
