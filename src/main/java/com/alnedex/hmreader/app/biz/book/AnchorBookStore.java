package com.alnedex.hmreader.app.biz.book;

import android.content.Context;
import android.content.SharedPreferences;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.common.HMApp;

/**
 * 每本书选用的主播，按书籍ID存放
 */
public class AnchorBookStore {

    private static final String PREFS_NAME = "anchor_book";

    private static final AnchorBookStore INSTANCE = new AnchorBookStore();

    public static AnchorBookStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return HMApp.getApp().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Starts reading the store from disk, so the first lookup need not wait for it. */
    public void load() {
        prefs();
    }

    public int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public void putIntAsync(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /** Forgets the anchor chosen for the book. */
    public void removeBook(IBook book) {
        prefs().edit().remove(book.getBookId()).apply();
    }

    private static final String KEY_NETWORK_TIP = "anchor.network.tip";

    /** Remembers the anchor chosen for the book. */
    public void saveAnchor(IBook book, VirtualResult result) {
        if (result != null && result.virtualAnchor != null) {
            prefs().edit().putString(book.getBookId(), result.virtualAnchor.id).apply();
        }
    }

    /** The id of the anchor chosen for the book, or null. */
    public String getAnchorId(IBook book) {
        return prefs().getString(book.getBookId(), null);
    }

    /** Whether to tell once that an online anchor reads over mobile data. */
    public boolean shouldShowNetworkTip() {
        return prefs().getBoolean(KEY_NETWORK_TIP, true);
    }

    public void setShowNetworkTip(boolean show) {
        prefs().edit().putBoolean(KEY_NETWORK_TIP, show).apply();
    }
}
