/*
 * Saves and loads LocalBackAudioItem objects in LOCAL_BACK_AUDIO_ITEM, whose only column, _id, is
 * also the primary key. Schema work goes through the static createTable and dropTable. AbstractDao
 * uses bindValues to fill statement parameter 1 with the id, and readKey and readEntity to rebuild
 * keys and objects from cursor column offset + 0. It then calls updateKeyAfterInsert to copy the
 * new row id into the object.
 */
package com.alnedex.hmreader.app.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/** 
 * DAO for table "LOCAL_BACK_AUDIO_ITEM", in the form greenDAO 3.3 generates.
*/
public class LocalBackAudioItemDao extends AbstractDao<LocalBackAudioItem, Long> {

    public static final String TABLENAME = "LOCAL_BACK_AUDIO_ITEM";

    /**
     * Properties of entity LocalBackAudioItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true argument marks this property as the primary key, and _id is its column name in
         * SQL.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }


    public LocalBackAudioItemDao(DaoConfig config) {
        super(config);
    }
    
    public LocalBackAudioItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The one column being INTEGER PRIMARY KEY makes it the SQLite row id itself, so inserting
        // with no bound id gives the row a fresh number.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCAL_BACK_AUDIO_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY);"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCAL_BACK_AUDIO_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LocalBackAudioItem entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LocalBackAudioItem entity) {
        // This overload mirrors the DatabaseStatement one for Android's own statement type; both
        // must bind the same indexes.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public LocalBackAudioItem readEntity(Cursor cursor, int offset) {
        // A NULL _id becomes a null Long, so the object reports no key through hasKey.
        LocalBackAudioItem entity = new LocalBackAudioItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LocalBackAudioItem entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(LocalBackAudioItem entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LocalBackAudioItem entity) {
        // A null entity returns null instead of throwing, which differs from hasKey below.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LocalBackAudioItem entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
