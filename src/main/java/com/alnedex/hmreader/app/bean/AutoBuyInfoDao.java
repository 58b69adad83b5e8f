/*
 * Maps AutoBuyInfo to AUTO_BUY_INFO for greenDAO's AbstractDao, with columns _id, BOOK_ID and
 * AUTO_BUY at ordinals 0, 1 and 2. bindValues writes them at bind indices 1 to 3, and readEntity
 * reads them at offset + 0 to offset + 2. _id is an INTEGER PRIMARY KEY and so SQLite's rowid,
 * which updateKeyAfterInsert copies into the entity. The flag is stored as 1 or 0 and read back as
 * true for any nonzero value.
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
 * DAO for table "AUTO_BUY_INFO", in the form greenDAO 3.3 generates.
*/
public class AutoBuyInfoDao extends AbstractDao<AutoBuyInfo, Long> {

    public static final String TABLENAME = "AUTO_BUY_INFO";

    /**
     * Properties of entity AutoBuyInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * These column names must match createTable, because queries built from these properties
         * use them.
         */
        public final static Property BookId = new Property(1, String.class, "bookId", false, "BOOK_ID");
        public final static Property AutoBuy = new Property(2, boolean.class, "autoBuy", false, "AUTO_BUY");
    }


    public AutoBuyInfoDao(DaoConfig config) {
        super(config);
    }
    
    public AutoBuyInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // BOOK_ID is UNIQUE, so inserting a second row for the same book fails, though SQLite lets
        // several rows hold NULL there. AUTO_BUY is NOT NULL because it comes from a primitive
        // boolean.
        db.execSQL("CREATE TABLE " + constraint + "\"AUTO_BUY_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"BOOK_ID\" TEXT UNIQUE ," + // 1: bookId
                "\"AUTO_BUY\" INTEGER NOT NULL);"); // 2: autoBuy
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AUTO_BUY_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AutoBuyInfo entity) {
        // Cleared first, so a null id or bookId binds NULL rather than an earlier entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }
        // Always bound, as 1 for true and 0 for false, which suits the NOT NULL column.
        stmt.bindLong(3, entity.getAutoBuy() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AutoBuyInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }
        stmt.bindLong(3, entity.getAutoBuy() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AutoBuyInfo readEntity(Cursor cursor, int offset) {
        // Columns are read in ordinal order from offset; a NULL id or bookId stays null, and any
        // nonzero AUTO_BUY reads as true.
        AutoBuyInfo entity = new AutoBuyInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bookId
            cursor.getShort(offset + 2) != 0 // autoBuy
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AutoBuyInfo entity, int offset) {
        // Fills an existing entity in place from the same columns as the method above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBookId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAutoBuy(cursor.getShort(offset + 2) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(AutoBuyInfo entity, long rowId) {
        // The entity's id becomes the row id, for example 12 after inserting a row SQLite numbered
        // 12.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AutoBuyInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AutoBuyInfo entity) {
        // Needs a non-null entity, as it calls getId directly.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
