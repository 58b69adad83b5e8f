/*
 * Maps TextChapterInfo objects to rows of the TEXT_CHAPTER_INFO SQLite table through greenDAO's
 * AbstractDao, which calls these methods when it writes and reads. On a write, bindValues copies
 * the entity's fields into a prepared statement. On a read, readEntity builds or refills an entity
 * from a cursor, and readKey takes the id as the row key. Column order is fixed in four places
 * that must agree: the Properties ordinals, the CREATE TABLE column list, the bind indexes
 * (ordinal plus one) and the cursor offsets (offset plus ordinal). After an insert, the new row id
 * is written back into the entity.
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
 * DAO for table "TEXT_CHAPTER_INFO", in the form greenDAO 3.3 generates.
*/
public class TextChapterInfoDao extends AbstractDao<TextChapterInfo, Long> {

    /**
     * Same name that createTable and dropTable spell out in their SQL; they do not read this
     * constant, so a rename must change all three.
     */
    public static final String TABLENAME = "TEXT_CHAPTER_INFO";

    /**
     * Properties of entity TextChapterInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only key property, on column _id; because _id is INTEGER PRIMARY KEY, SQLite assigns
         * it as the row id when an entity is inserted with a null id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ChapterId = new Property(1, int.class, "chapterId", false, "CHAPTER_ID");
        public final static Property ChapterIndex = new Property(2, String.class, "chapterIndex", false, "CHAPTER_INDEX");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
    }


    public TextChapterInfoDao(DaoConfig config) {
        super(config);
    }
    
    public TextChapterInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS, so a repeated call
        // leaves the existing table alone; with false, a second call fails because the table
        // already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TEXT_CHAPTER_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CHAPTER_ID\" INTEGER NOT NULL ," + // 1: chapterId
                "\"CHAPTER_INDEX\" TEXT ," + // 2: chapterIndex
                "\"NAME\" TEXT);"); // 3: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEXT_CHAPTER_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TextChapterInfo entity) {
        // Cleared first because statements are reused: a null field skips its bind, and clearing
        // makes that parameter NULL rather than a value left over from an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // chapterId is a primitive int and its column is NOT NULL, so it is bound every time;
        // index 2 is ordinal 1 plus one.
        stmt.bindLong(2, entity.getChapterId());
 
        String chapterIndex = entity.getChapterIndex();
        if (chapterIndex != null) {
            stmt.bindString(3, chapterIndex);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TextChapterInfo entity) {
        // Same bindings as the DatabaseStatement overload, for Android's own statement type; a
        // change to one must be made to the other.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getChapterId());
 
        String chapterIndex = entity.getChapterIndex();
        if (chapterIndex != null) {
            stmt.bindString(3, chapterIndex);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets this entity's columns start after other columns in the cursor; for
        // example, with offset 4 the id comes from column 4 and the name from column 7.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TextChapterInfo readEntity(Cursor cursor, int offset) {
        TextChapterInfo entity = new TextChapterInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // chapterId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // chapterIndex
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // name
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, TextChapterInfo entity, int offset) {
        // Refills an existing object in place instead of creating one, using the same offset
        // layout as the other readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setChapterId(cursor.getInt(offset + 1));
        entity.setChapterIndex(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(TextChapterInfo entity, long rowId) {
        // rowId is the value SQLite assigned; since _id is an alias for the row id, the entity's
        // id now equals its stored key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(TextChapterInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TextChapterInfo entity) {
        // Unlike getKey this dereferences entity, so the entity must not be null; a null id means
        // the entity has not yet been stored or assigned a key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
