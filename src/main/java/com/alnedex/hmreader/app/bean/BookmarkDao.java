/*
 * Maps Bookmark objects to the eight-column BOOKMARK table through greenDAO's AbstractDao. On
 * insert or update, AbstractDao calls bindValues to fill parameters in Properties order. On load,
 * it calls readKey and readEntity to turn cursor columns, starting at a given offset, back into
 * objects. A bookmark saved with a null id is inserted with a NULL _id, SQLite picks the row id,
 * and updateKeyAfterInsert copies it onto the object so later saves become updates.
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
 * DAO for table "BOOKMARK", in the form greenDAO 3.3 generates.
*/
public class BookmarkDao extends AbstractDao<Bookmark, Long> {

    public static final String TABLENAME = "BOOKMARK";

    /**
     * Properties of entity Bookmark.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal fixes both the cursor column (offset + ordinal) and the bind parameter
         * (ordinal + 1). All three places must stay in step if a field is added or moved.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BookId = new Property(1, String.class, "bookId", false, "BOOK_ID");
        public final static Property ChapterIndex = new Property(2, int.class, "chapterIndex", false, "CHAPTER_INDEX");
        public final static Property ChapterName = new Property(3, String.class, "chapterName", false, "CHAPTER_NAME");
        public final static Property Label = new Property(4, String.class, "label", false, "LABEL");
        public final static Property Offset = new Property(5, int.class, "offset", false, "OFFSET");
        public final static Property Total = new Property(6, int.class, "total", false, "TOTAL");
        public final static Property AddTime = new Property(7, long.class, "addTime", false, "ADD_TIME");
    }


    public BookmarkDao(DaoConfig config) {
        super(config);
    }
    
    public BookmarkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY takes SQLite's next row id when it is bound as NULL. The three
        // text columns allow NULL, while the int and long columns are NOT NULL because their
        // fields are primitives.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOKMARK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"BOOK_ID\" TEXT ," + // 1: bookId
                "\"CHAPTER_INDEX\" INTEGER NOT NULL ," + // 2: chapterIndex
                "\"CHAPTER_NAME\" TEXT ," + // 3: chapterName
                "\"LABEL\" TEXT ," + // 4: label
                "\"OFFSET\" INTEGER NOT NULL ," + // 5: offset
                "\"TOTAL\" INTEGER NOT NULL ," + // 6: total
                "\"ADD_TIME\" INTEGER NOT NULL);"); // 7: addTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOKMARK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Bookmark entity) {
        // Clearing first keeps the reused statement from holding the previous bookmark's values.
        // An unbound null id, bookId, chapterName or label therefore goes in as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }
        // chapterIndex, offset, total and addTime are primitives and are bound every time.
        // Parameters are ordinal + 1, so chapterIndex, at ordinal 2, goes to parameter 3.
        stmt.bindLong(3, entity.getChapterIndex());
 
        String chapterName = entity.getChapterName();
        if (chapterName != null) {
            stmt.bindString(4, chapterName);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(5, label);
        }
        stmt.bindLong(6, entity.getOffset());
        stmt.bindLong(7, entity.getTotal());
        stmt.bindLong(8, entity.getAddTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Bookmark entity) {
        // Binds the same values as the DatabaseStatement overload, for greenDAO's SQLiteStatement
        // path. A column added to one overload must be added to the other.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }
        stmt.bindLong(3, entity.getChapterIndex());
 
        String chapterName = entity.getChapterName();
        if (chapterName != null) {
            stmt.bindString(4, chapterName);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(5, label);
        }
        stmt.bindLong(6, entity.getOffset());
        stmt.bindLong(7, entity.getTotal());
        stmt.bindLong(8, entity.getAddTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Bookmark readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row. With offset 0, id is column 0
        // and addTime is column 7; if a query puts other columns first, the same reads shift by
        // offset.
        Bookmark entity = new Bookmark( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bookId
            cursor.getInt(offset + 2), // chapterIndex
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // chapterName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // label
            cursor.getInt(offset + 5), // offset
            cursor.getInt(offset + 6), // total
            cursor.getLong(offset + 7) // addTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Bookmark entity, int offset) {
        // Overwrites every field of an existing object from the row, using the same column order
        // as the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBookId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setChapterIndex(cursor.getInt(offset + 2));
        entity.setChapterName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLabel(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOffset(cursor.getInt(offset + 5));
        entity.setTotal(cursor.getInt(offset + 6));
        entity.setAddTime(cursor.getLong(offset + 7));
     }
    
    /**
     * After an insert, the assigned row id, say 12, is set as the bookmark's id and returned, so
     * the object can later be updated or deleted by key.
     */
    @Override
    protected final Long updateKeyAfterInsert(Bookmark entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Bookmark entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * A set id makes greenDAO's save update that row, while a null id sends the bookmark to
     * insert.
     */
    @Override
    public boolean hasKey(Bookmark entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
