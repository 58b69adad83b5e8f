/*
 * Maps BookProgress objects to the BOOK_PROGRESS table through greenDAO's AbstractDao. AbstractDao
 * calls bindValues to fill statement parameters in property order and readEntity to turn cursor
 * rows back into objects. The table has no primary key: the key type is Void and every key method
 * returns null or false, so rows are found by querying BOOK_ID rather than by key. BOOK_ID is
 * UNIQUE, so at most one row can exist per non-null bookId, though SQLite still lets several rows
 * hold a NULL BOOK_ID.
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
 * DAO for table "BOOK_PROGRESS", in the form greenDAO 3.3 generates.
*/
public class BookProgressDao extends AbstractDao<BookProgress, Void> {

    public static final String TABLENAME = "BOOK_PROGRESS";

    /**
     * Properties of entity BookProgress.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 give each field's cursor column (offset + ordinal) and its bind
         * parameter (ordinal + 1). The false flag on all six means none of them is a primary key.
         */
        public final static Property BookId = new Property(0, String.class, "bookId", false, "BOOK_ID");
        public final static Property ChapterIndex = new Property(1, int.class, "chapterIndex", false, "CHAPTER_INDEX");
        public final static Property ChapterOffset = new Property(2, int.class, "chapterOffset", false, "CHAPTER_OFFSET");
        public final static Property ReadType = new Property(3, int.class, "readType", false, "READ_TYPE");
        public final static Property LastReadTime = new Property(4, long.class, "lastReadTime", false, "LAST_READ_TIME");
        public final static Property Url = new Property(5, String.class, "url", false, "URL");
    }


    public BookProgressDao(DaoConfig config) {
        super(config);
    }
    
    public BookProgressDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The four int and long columns are NOT NULL because their fields are Java primitives and
        // are always bound. Only bookId and url may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_PROGRESS\" (" + //
                "\"BOOK_ID\" TEXT UNIQUE ," + // 0: bookId
                "\"CHAPTER_INDEX\" INTEGER NOT NULL ," + // 1: chapterIndex
                "\"CHAPTER_OFFSET\" INTEGER NOT NULL ," + // 2: chapterOffset
                "\"READ_TYPE\" INTEGER NOT NULL ," + // 3: readType
                "\"LAST_READ_TIME\" INTEGER NOT NULL ," + // 4: lastReadTime
                "\"URL\" TEXT);"); // 5: url
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_PROGRESS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BookProgress entity) {
        // Clearing first is needed because the statement is reused. A null bookId or url is left
        // unbound and so goes in as NULL rather than as the previous entity's value.
        stmt.clearBindings();
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(1, bookId);
        }
        // Primitive fields are bound on every call, so an unset chapterIndex or chapterOffset is
        // written as 0.
        stmt.bindLong(2, entity.getChapterIndex());
        stmt.bindLong(3, entity.getChapterOffset());
        stmt.bindLong(4, entity.getReadType());
        stmt.bindLong(5, entity.getLastReadTime());
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(6, url);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BookProgress entity) {
        stmt.clearBindings();
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(1, bookId);
        }
        stmt.bindLong(2, entity.getChapterIndex());
        stmt.bindLong(3, entity.getChapterOffset());
        stmt.bindLong(4, entity.getReadType());
        stmt.bindLong(5, entity.getLastReadTime());
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(6, url);
        }
    }

    /**
     * There is no key column, so null is returned for every row.
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    @Override
    public BookProgress readEntity(Cursor cursor, int offset) {
        // Column offset + 0 may be NULL and is checked. Offsets 1 to 4 are read without a check
        // because those columns are NOT NULL, and offset + 5 is checked again for the nullable
        // url.
        BookProgress entity = new BookProgress( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // bookId
            cursor.getInt(offset + 1), // chapterIndex
            cursor.getInt(offset + 2), // chapterOffset
            cursor.getInt(offset + 3), // readType
            cursor.getLong(offset + 4), // lastReadTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // url
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, BookProgress entity, int offset) {
        entity.setBookId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setChapterIndex(cursor.getInt(offset + 1));
        entity.setChapterOffset(cursor.getInt(offset + 2));
        entity.setReadType(cursor.getInt(offset + 3));
        entity.setLastReadTime(cursor.getLong(offset + 4));
        entity.setUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /**
     * The row id that SQLite assigns is dropped, because the entity has no field to hold it.
     */
    @Override
    protected final Void updateKeyAfterInsert(BookProgress entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(BookProgress entity) {
        return null;
    }

    /**
     * Returning false tells greenDAO that no entity has a key, so save always takes its insert
     * path. The UNIQUE BOOK_ID column then rejects a second row for the same non-null bookId.
     */
    @Override
    public boolean hasKey(BookProgress entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
