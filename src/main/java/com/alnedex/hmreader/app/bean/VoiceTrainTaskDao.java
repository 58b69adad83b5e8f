/*
 * Stores VoiceTrainTask objects in a one-column table keyed by _id, so each row holds only the
 * task's integer id. The entity's id goes into the insert statement through bindValues and comes
 * back through readEntity or readKey. After an insert, updateKeyAfterInsert writes the row id that
 * SQLite chose back into the entity.
 */
package com.alnedex.hmreader.app.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.alnedex.hmreader.app.biz.keepvoice.domain.VoiceTrainTask;

/** 
 * DAO for table "VOICE_TRAIN_TASK", in the form greenDAO 3.3 generates.
*/
public class VoiceTrainTaskDao extends AbstractDao<VoiceTrainTask, Long> {

    public static final String TABLENAME = "VOICE_TRAIN_TASK";

    /**
     * Properties of entity VoiceTrainTask.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Primary key property (fourth argument true) on column _id, at ordinal 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }


    public VoiceTrainTaskDao(DaoConfig config) {
        super(config);
    }
    
    public VoiceTrainTaskDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is INTEGER PRIMARY KEY it aliases SQLite's row id, so a NULL id on insert is
        // replaced with a new, unused id.
        db.execSQL("CREATE TABLE " + constraint + "\"VOICE_TRAIN_TASK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY);"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VOICE_TRAIN_TASK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VoiceTrainTask entity) {
        // Bindings are cleared first, so an entity with a null id leaves parameter 1 NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VoiceTrainTask entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's column sits in the cursor; for example, with offset 2
        // the id is read from column 2.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public VoiceTrainTask readEntity(Cursor cursor, int offset) {
        VoiceTrainTask entity = new VoiceTrainTask( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, VoiceTrainTask entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(VoiceTrainTask entity, long rowId) {
        // Copies the new row id into the entity, so it and the stored row share the same key from
        // now on.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(VoiceTrainTask entity) {
        // Null-tolerant: a null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VoiceTrainTask entity) {
        // Dereferences entity, so the entity must not be null; a null id means the task is not yet
        // stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
