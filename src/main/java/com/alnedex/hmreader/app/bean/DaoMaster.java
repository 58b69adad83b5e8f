/*
 * Defines the database schema at version 170 as a fixed set of 25 DAO tables and is the entry
 * point for reaching them. A DatabaseOpenHelper subclass opens the file and creates every table
 * when the file is new. A DaoMaster built on the opened Database registers one DaoConfig per DAO
 * class in daoConfigMap. newSession then hands that map to a DaoSession, which copies the configs
 * and builds the DAOs. createAllTables, dropAllTables and the constructor list the same DAOs, so a
 * table added to one list must be added to all three.
 */
package com.alnedex.hmreader.app.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper and to the base master. The helper compares it with the version
     * stored in the database file, so opening a file stored at 169 triggers onUpgrade(db, 169,
     * 170).
     */
    public static final int SCHEMA_VERSION = 170;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false, each DAO issues a plain CREATE TABLE, which fails if the table
        // already exists. With true, IF NOT EXISTS is added, so the call can be repeated safely.
        VoiceTrainSubTaskDao.createTable(db, ifNotExists);
        VoiceTrainTaskDao.createTable(db, ifNotExists);
        AudioDownloadRecordDao.createTable(db, ifNotExists);
        BookDao.createTable(db, ifNotExists);
        MessageDao.createTable(db, ifNotExists);
        BookProgressDao.createTable(db, ifNotExists);
        BookOperationDao.createTable(db, ifNotExists);
        PurchaseRecordInfoDao.createTable(db, ifNotExists);
        AudioChapterDao.createTable(db, ifNotExists);
        WebSearchHistoryDao.createTable(db, ifNotExists);
        BookmarkDao.createTable(db, ifNotExists);
        DownloadApkAdDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        MessageStatusDao.createTable(db, ifNotExists);
        AutoBuyInfoDao.createTable(db, ifNotExists);
        BackAudioDao.createTable(db, ifNotExists);
        LocalBackAudioItemDao.createTable(db, ifNotExists);
        CollectInfoDao.createTable(db, ifNotExists);
        WebBookDao.createTable(db, ifNotExists);
        LocalBookDao.createTable(db, ifNotExists);
        ReplaceRuleDao.createTable(db, ifNotExists);
        TextChapterInfoDao.createTable(db, ifNotExists);
        BookSrcInfoDao.createTable(db, ifNotExists);
        EPubPasswordDao.createTable(db, ifNotExists);
        BrowseInfoDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists true, each DROP tolerates a missing table. onUpgrade relies on this when
        // the old schema lacks some of these tables.
        VoiceTrainSubTaskDao.dropTable(db, ifExists);
        VoiceTrainTaskDao.dropTable(db, ifExists);
        AudioDownloadRecordDao.dropTable(db, ifExists);
        BookDao.dropTable(db, ifExists);
        MessageDao.dropTable(db, ifExists);
        BookProgressDao.dropTable(db, ifExists);
        BookOperationDao.dropTable(db, ifExists);
        PurchaseRecordInfoDao.dropTable(db, ifExists);
        AudioChapterDao.dropTable(db, ifExists);
        WebSearchHistoryDao.dropTable(db, ifExists);
        BookmarkDao.dropTable(db, ifExists);
        DownloadApkAdDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
        MessageStatusDao.dropTable(db, ifExists);
        AutoBuyInfoDao.dropTable(db, ifExists);
        BackAudioDao.dropTable(db, ifExists);
        LocalBackAudioItemDao.dropTable(db, ifExists);
        CollectInfoDao.dropTable(db, ifExists);
        WebBookDao.dropTable(db, ifExists);
        LocalBookDao.dropTable(db, ifExists);
        ReplaceRuleDao.dropTable(db, ifExists);
        TextChapterInfoDao.dropTable(db, ifExists);
        BookSrcInfoDao.dropTable(db, ifExists);
        EPubPasswordDao.dropTable(db, ifExists);
        BrowseInfoDao.dropTable(db, ifExists);
    }
    
    /**
     * Fixes the schema version for every helper built from it and supplies table creation. It does
     * not override onUpgrade, so what happens on a version change depends on the subclass.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Runs only for a database file that has no tables yet, so the plain CREATE TABLE form
            // (ifNotExists false) cannot collide with existing tables.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // onCreate is reused for the rebuild, so the new tables match createAllTables exactly.
            // Rows written under the old version are not carried over.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps a raw Android database in greenDAO's Database interface and delegates to the other
        // constructor.
        this(new StandardDatabase(db));
    }
    
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration builds a DaoConfig for the DAO class and stores it in daoConfigMap
        // under that class. DaoSession later looks up every one of these keys, so a DAO left out
        // here makes its lookup return null and session construction fail.
        registerDaoClass(VoiceTrainSubTaskDao.class);
        registerDaoClass(VoiceTrainTaskDao.class);
        registerDaoClass(AudioDownloadRecordDao.class);
        registerDaoClass(BookDao.class);
        registerDaoClass(MessageDao.class);
        registerDaoClass(BookProgressDao.class);
        registerDaoClass(BookOperationDao.class);
        registerDaoClass(PurchaseRecordInfoDao.class);
        registerDaoClass(AudioChapterDao.class);
        registerDaoClass(WebSearchHistoryDao.class);
        registerDaoClass(BookmarkDao.class);
        registerDaoClass(DownloadApkAdDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(MessageStatusDao.class);
        registerDaoClass(AutoBuyInfoDao.class);
        registerDaoClass(BackAudioDao.class);
        registerDaoClass(LocalBackAudioItemDao.class);
        registerDaoClass(CollectInfoDao.class);
        registerDaoClass(WebBookDao.class);
        registerDaoClass(LocalBookDao.class);
        registerDaoClass(ReplaceRuleDao.class);
        registerDaoClass(TextChapterInfoDao.class);
        registerDaoClass(BookSrcInfoDao.class);
        registerDaoClass(EPubPasswordDao.class);
        registerDaoClass(BrowseInfoDao.class);
    }
    
    public DaoSession newSession() {
        // Session scope gives each DAO of the new session its own entity cache. Loading the same
        // key twice through one session therefore returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        // Passing IdentityScopeType.None skips caching, so every load builds a new entity object.
        return new DaoSession(db, type, daoConfigMap);
    }

    public static DaoSession newDevSession(Context context, String name) {
        // Opening a writable database through DevOpenHelper may run onCreate, or the
        // drop-and-recreate onUpgrade, before the session exists. Each call builds a new helper
        // and a new master.
        Database db = new DevOpenHelper(context,name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

}
