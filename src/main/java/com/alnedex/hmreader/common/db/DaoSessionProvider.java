package com.alnedex.hmreader.common.db;

import android.content.Context;

import com.alnedex.hmreader.app.bean.DaoMaster;
import com.alnedex.hmreader.app.bean.DaoSession;

/**
 * 提供全局的数据库会话，应用启动时打开。
 */
public final class DaoSessionProvider {

    /** The shelf backup copies every file in the database folder whose name contains "reader.db". */
    private static final String DB_NAME = "reader.db";

    private static DaoMaster.DevOpenHelper helper;
    private static volatile DaoSession daoSession;

    private DaoSessionProvider() {
    }

    /**
     * Opens the database and starts a session, closing one opened before.
     */
    public static synchronized void init(Context context) {
        if (helper != null) {
            helper.close();
        }
        helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME);
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    /** The session, or null before init. */
    public static DaoSession getDaoSession() {
        return daoSession;
    }
}
