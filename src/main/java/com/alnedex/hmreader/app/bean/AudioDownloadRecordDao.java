/*
 * Maps AudioDownloadRecord to the AUDIO_DOWNLOAD_RECORD table, whose only column is _id, for
 * greenDAO's AbstractDao. bindValues binds an entity into an insert statement. readKey and the two
 * readEntity methods read a cursor row; one builds a new entity and the other fills an existing
 * one. updateKeyAfterInsert stores the row id SQLite assigned. Because _id is an INTEGER PRIMARY
 * KEY, it is the rowid, so the database fills in a null id.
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
 * DAO for table "AUDIO_DOWNLOAD_RECORD", in the form greenDAO 3.3 generates.
*/
public class AudioDownloadRecordDao extends AbstractDao<AudioDownloadRecord, Long> {

    public static final String TABLENAME = "AUDIO_DOWNLOAD_RECORD";

    /**
     * Properties of entity AudioDownloadRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The _id column at ordinal 0 is the primary key, read at offset + 0 and bound at index 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }


    public AudioDownloadRecordDao(DaoConfig config) {
        super(config);
    }
    
    public AudioDownloadRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Without IF NOT EXISTS, creating a table that already exists fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"AUDIO_DOWNLOAD_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY);"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AUDIO_DOWNLOAD_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AudioDownloadRecord entity) {
        // Bindings are cleared so a null id binds NULL, not a value left from an earlier use of
        // the statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AudioDownloadRecord entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset gives the first column of this entity within the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AudioDownloadRecord readEntity(Cursor cursor, int offset) {
        AudioDownloadRecord entity = new AudioDownloadRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AudioDownloadRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(AudioDownloadRecord entity, long rowId) {
        // The rowId is copied into the entity and also returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AudioDownloadRecord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AudioDownloadRecord entity) {
        // Calls getId on the entity directly, so it needs a non-null entity.
        return entity.getId() != null;
    }

    /**
     * true lets greenDAO update existing rows by their key.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
