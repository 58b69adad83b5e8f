package com.alnedex.hmreader.app.biz.book.search.manager;

import com.alnedex.hmreader.app.biz.book.search.presenter2.HotKeyPresenter;

/**
 * The caches of the book search, dropped when the app leaves its main screen.
 */
public class BookSearchManager {

    /** Drops the hot keywords kept, so the next search screen asks the server again. */
    public static void clear() {
        HotKeyPresenter.clearCache();
    }
}
