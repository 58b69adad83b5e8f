/*
 * Maps BrowseInfo objects to the six-column BROWSE_INFO table through greenDAO's AbstractDao,
 * which runs the SQL and calls back here. bindValues writes fields into parameters 1 to 6,
 * readEntity rebuilds objects from cursor columns starting at an offset, and the key methods
 * expose the Long id. A record saved without an id is inserted with NULL in _id, and the row id
 * SQLite picks is copied back by updateKeyAfterInsert.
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
 * DAO for table "BROWSE_INFO", in the form greenDAO 3.3 generates.
*/
public class BrowseInfoDao extends AbstractDao<BrowseInfo, Long> {

    public static final String TABLENAME = "BROWSE_INFO";

    /**
     * Properties of entity BrowseInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals tie each field to cursor column offset + ordinal and to bind parameter ordinal
         * + 1. Only Id is flagged as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BrowseId = new Property(1, String.class, "browseId", false, "BROWSE_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        public final static Property Time = new Property(5, long.class, "time", false, "TIME");
    }


    public BrowseInfoDao(DaoConfig config) {
        super(config);
    }
    
    public BrowseInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only TIME is NOT NULL, matching its primitive long field. The id and the four text
        // columns are nullable, and _id, as INTEGER PRIMARY KEY, is filled by SQLite when it is
        // left NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"BROWSE_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"BROWSE_ID\" TEXT ," + // 1: browseId
                "\"TITLE\" TEXT ," + // 2: title
                "\"DESCRIPTION\" TEXT ," + // 3: description
                "\"TYPE\" TEXT ," + // 4: type
                "\"TIME\" INTEGER NOT NULL);"); // 5: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BROWSE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BrowseInfo entity) {
        // The statement is reused, so bindings are cleared before any are set. Each null string
        // field is then left as NULL rather than keeping an earlier record's text.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String browseId = entity.getBrowseId();
        if (browseId != null) {
            stmt.bindString(2, browseId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }
        // time is a primitive long and so is bound on every call, as parameter 6 for ordinal 5.
        stmt.bindLong(6, entity.getTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BrowseInfo entity) {
        // Mirrors the DatabaseStatement overload for the SQLiteStatement form. The parameter
        // numbers in both must stay in step with Properties.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String browseId = entity.getBrowseId();
        if (browseId != null) {
            stmt.bindString(2, browseId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }
        stmt.bindLong(6, entity.getTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public BrowseInfo readEntity(Cursor cursor, int offset) {
        // Reads the six columns from offset onward. NULL text columns become null fields, and
        // TIME, being NOT NULL, is read without a check.
        BrowseInfo entity = new BrowseInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // browseId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // type
            cursor.getLong(offset + 5) // time
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, BrowseInfo entity, int offset) {
        // Refills an existing object from the row in the same column order as the constructor call
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBrowseId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTime(cursor.getLong(offset + 5));
     }
    
    /**
     * Once the row is inserted, its id, for example 40, is stored on the record and returned. The
     * same object can then be updated or deleted by key.
     */
    @Override
    protected final Long updateKeyAfterInsert(BrowseInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(BrowseInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * A non-null id means greenDAO's save updates the stored row, while a null id means it inserts
     * a new one.
     */
    @Override
    public boolean hasKey(BrowseInfo entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true lets greenDAO run updates for these records by their _id.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
