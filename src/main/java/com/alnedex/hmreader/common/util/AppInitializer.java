/*
 * Static startup and teardown hooks. initConfig hands AppConfigManager the application context,
 * and releaseAppCaches calls clear() on BookLoader, AppConfigManager and BookSearchManager, then
 * sets MainUiState.active to false.
 */
package com.alnedex.hmreader.common.util;

import android.content.Context;

import com.alnedex.hmreader.app.biz.book.search.manager.BookSearchManager;
import com.alnedex.hmreader.app.biz.common.ui.MainUiState;
import com.alnedex.hmreader.app.biz.config.AppConfigManager;
import com.alnedex.hmreader.app.biz.update.domain.UpdateMsg;
import com.alnedex.hmreader.common.epub.BookLoader;

public class AppInitializer {

    public static UpdateMsg updateMsg;

    public static void initConfig(Context context) {
        // Using getApplicationContext lets callers pass any Context, including an Activity.
        AppConfigManager.init(context.getApplicationContext(), false);
    }

    public static void releaseAppCaches(Context context) {
        BookLoader.clear();
        AppConfigManager.clear();
        BookSearchManager.clear();
        MainUiState.active = false;
    }
}
