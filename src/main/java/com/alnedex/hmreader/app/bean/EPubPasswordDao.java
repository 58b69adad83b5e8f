/*
 * Turns EPubPassword objects into rows of EPUB_PASSWORD and back; the table holds nothing but its
 * _id key. Callers create or drop the table with the static methods. AbstractDao then binds the id
 * as parameter 1 when writing and reads column offset + 0 when loading. After an insert it calls
 * updateKeyAfterInsert, so the object carries the row id SQLite chose.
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
 * DAO for table "EPUB_PASSWORD", in the form greenDAO 3.3 generates.
*/
public class EPubPasswordDao extends AbstractDao<EPubPassword, Long> {

    public static final String TABLENAME = "EPUB_PASSWORD";

    /**
     * Properties of entity EPubPassword.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }


    public EPubPasswordDao(DaoConfig config) {
        super(config);
    }
    
    public EPubPasswordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"EPUB_PASSWORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY);"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Passing ifExists false makes SQLite raise an error when the table is absent; true turns
        // that case into no action.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EPUB_PASSWORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EPubPassword entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving a null id unbound stores NULL, which SQLite replaces with a new row id for this
        // INTEGER PRIMARY KEY column.
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EPubPassword entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns begin in the cursor, so rows of a wider query
        // still read correctly; a NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public EPubPassword readEntity(Cursor cursor, int offset) {
        EPubPassword entity = new EPubPassword( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, EPubPassword entity, int offset) {
        // Fills the given instance rather than making a new one, so the caller's reference sees
        // the stored id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(EPubPassword entity, long rowId) {
        // Storing rowId on the object lets later update or delete calls address the row just
        // written.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(EPubPassword entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EPubPassword entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
