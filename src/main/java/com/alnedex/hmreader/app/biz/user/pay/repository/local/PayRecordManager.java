/*
 * Keeps pay records in a private SharedPreferences file, one entry per book id, reached through a
 * single shared instance.
 */
package com.alnedex.hmreader.app.biz.user.pay.repository.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.alnedex.hmreader.app.biz.common.HMApp;

/**
 * 本机保存的购买记录，按书籍ID存放
 */
public class PayRecordManager {

    private static final String PREFS_NAME = "pay_records";

    private static final PayRecordManager INSTANCE = new PayRecordManager();

    public static PayRecordManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return HMApp.getApp().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void deleteRecords(String bookId) {
        // apply writes to disk in the background, and removing an id that has no record changes
        // nothing.
        prefs().edit().remove(bookId).apply();
    }
}
