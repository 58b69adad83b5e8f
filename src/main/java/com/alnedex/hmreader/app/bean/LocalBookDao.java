/*
 * Stores LocalBook objects in LOCAL_BOOK, one column per persisted field. A fixed column order is
 * shared by three places: the Properties ordinals, the bind parameter indexes (one higher) and the
 * cursor offsets. createTable and dropTable manage the schema. AbstractDao calls bindValues when
 * writing, readKey and readEntity when loading, and updateKeyAfterInsert once SQLite returns a new
 * row id. The progress field of LocalBook is never bound or read here, so it is lost on a round
 * trip through the table.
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
 * DAO for table "LOCAL_BOOK", in the form greenDAO 3.3 generates.
*/
public class LocalBookDao extends AbstractDao<LocalBook, Long> {

    public static final String TABLENAME = "LOCAL_BOOK";

    /**
     * Properties of entity LocalBook.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Ordinal 1 pairs with cursor offset + 1 and bind index 2; changing one order means
         * changing all three.
         */
        public final static Property BookId = new Property(1, String.class, "bookId", false, "BOOK_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Path = new Property(3, String.class, "path", false, "PATH");
        /**
         * Type and FileSize use primitive classes, so their columns are NOT NULL and always bound.
         */
        public final static Property Type = new Property(4, int.class, "type", false, "TYPE");
        public final static Property FileSize = new Property(5, long.class, "fileSize", false, "FILE_SIZE");
        public final static Property GroupName = new Property(6, String.class, "groupName", false, "GROUP_NAME");
    }


    public LocalBookDao(DaoConfig config) {
        super(config);
    }
    
    public LocalBookDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // UNIQUE on BOOK_ID makes a second insert with an existing bookId fail with a constraint
        // error, while SQLite still allows several rows whose BOOK_ID is NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCAL_BOOK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"BOOK_ID\" TEXT UNIQUE ," + // 1: bookId
                "\"NAME\" TEXT ," + // 2: name
                "\"PATH\" TEXT ," + // 3: path
                "\"TYPE\" INTEGER NOT NULL ," + // 4: type
                "\"FILE_SIZE\" INTEGER NOT NULL ," + // 5: fileSize
                "\"GROUP_NAME\" TEXT);"); // 6: groupName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCAL_BOOK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LocalBook entity) {
        // clearBindings resets all seven parameters to NULL, so each null string below is stored
        // as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(4, path);
        }
        // Type and fileSize are primitives with no null case, so they are bound unconditionally; a
        // LocalBook whose suffix matched neither txt nor epub stores TYPE 0.
        stmt.bindLong(5, entity.getType());
        stmt.bindLong(6, entity.getFileSize());
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(7, groupName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LocalBook entity) {
        // Same bindings as above for Android's SQLiteStatement; the two must stay in step when a
        // column is added.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(4, path);
        }
        stmt.bindLong(5, entity.getType());
        stmt.bindLong(6, entity.getFileSize());
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(7, groupName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public LocalBook readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull so a NULL becomes null rather than a value;
        // TYPE and FILE_SIZE are read directly because the schema forbids NULL there.
        LocalBook entity = new LocalBook( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bookId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // path
            cursor.getInt(offset + 4), // type
            cursor.getLong(offset + 5), // fileSize
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // groupName
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LocalBook entity, int offset) {
        // Overwrites all seven columns on the given instance but leaves its progress untouched.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBookId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.getInt(offset + 4));
        entity.setFileSize(cursor.getLong(offset + 5));
        entity.setGroupName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(LocalBook entity, long rowId) {
        // For example, after the first insert into an empty table rowId is 1, and the entity's id
        // becomes 1 so later updates target that row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LocalBook entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LocalBook entity) {
        // Needs a non-null entity, unlike getKey; a LocalBook made by the path constructor has a
        // null id, so this is false until it is inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
