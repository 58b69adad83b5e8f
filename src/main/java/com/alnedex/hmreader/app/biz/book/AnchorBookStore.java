package com.alnedex.hmreader.app.biz.book;

import android.content.Context;
import android.content.SharedPreferences;

import com.alnedex.hmreader.app.bean.IBook;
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

    /** Forgets the anchor chosen for the book. */
    public void removeBook(IBook book) {
        prefs().edit().remove(book.getBookId()).apply();
    }
}
