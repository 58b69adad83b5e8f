/*
 * Application class that sets up the database session provider, the config and the book module at
 * start, and keeps static references to itself and to the current PlayerService.
 */
package com.alnedex.hmreader.app.biz.common;

import com.alnedex.hmreader.app.biz.book.impl.BookModuleImpl;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.common.util.AppInitializer;
import com.iflytek.lab.IflyApplication;

public class HMApp extends IflyApplication {

    private static HMApp app;
    private static PlayerService player;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the init calls, so code they run can already reach getApp().
        app = this;
        com.alnedex.hmreader.common.db.DaoSessionProvider.init(this);
        AppInitializer.initConfig(this);
        new BookModuleImpl().init(this);
    }

    public static HMApp getApp() {
        return app;
    }

    /** The running player service, or null while none runs. */
    public static PlayerService getPlayer() {
        return player;
    }

    public static void setPlayer(PlayerService service) {
        // getPlayer returns exactly what the last call here stored, including null.
        player = service;
    }
}
