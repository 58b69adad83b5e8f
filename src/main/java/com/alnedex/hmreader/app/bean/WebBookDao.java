/*
 * Maps WebBook objects to the WEB_BOOK table, which has an integer _id key and ten nullable text
 * columns; BOOK_ID among them is UNIQUE. bindValues copies each non-null field into a prepared
 * statement at its Properties ordinal plus one. readEntity reads each column back at offset plus
 * ordinal, turning SQL NULL into null. The id is the key greenDAO uses, and after an insert
 * updateKeyAfterInsert writes the new row id into the entity so that later updates and deletes
 * match the row. Column order must agree across Properties, createTable, the bind indexes and the
 * cursor reads.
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
 * DAO for table "WEB_BOOK", in the form greenDAO 3.3 generates.
*/
public class WebBookDao extends AbstractDao<WebBook, Long> {

    /**
     * Same name that createTable and dropTable write out in their SQL; they do not use this
     * constant.
     */
    public static final String TABLENAME = "WEB_BOOK";

    /**
     * Properties of entity WebBook.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Primary key property (fourth argument true) on column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Ordinal 1: bound at parameter 2 and read from offset plus 1. Its column is UNIQUE.
         */
        public final static Property BookId = new Property(1, String.class, "bookId", false, "BOOK_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Cover = new Property(3, String.class, "cover", false, "COVER");
        public final static Property CatalogUrl = new Property(4, String.class, "catalogUrl", false, "CATALOG_URL");
        public final static Property CatalogPhoneUrl = new Property(5, String.class, "catalogPhoneUrl", false, "CATALOG_PHONE_URL");
        public final static Property ParseUrl = new Property(6, String.class, "parseUrl", false, "PARSE_URL");
        public final static Property SiteId = new Property(7, String.class, "siteId", false, "SITE_ID");
        public final static Property IsDynamicPlate = new Property(8, String.class, "isDynamicPlate", false, "IS_DYNAMIC_PLATE");
        public final static Property ThirdBookId = new Property(9, String.class, "thirdBookId", false, "THIRD_BOOK_ID");
        public final static Property GroupName = new Property(10, String.class, "groupName", false, "GROUP_NAME");
    }


    public WebBookDao(DaoConfig config) {
        super(config);
    }
    
    public WebBookDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // BOOK_ID UNIQUE makes a plain INSERT fail on a second row with the same non-null book id,
        // while many rows may have a NULL book id. _id is INTEGER PRIMARY KEY, so a NULL id on
        // insert gets a new row id.
        db.execSQL("CREATE TABLE " + constraint + "\"WEB_BOOK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"BOOK_ID\" TEXT UNIQUE ," + // 1: bookId
                "\"NAME\" TEXT ," + // 2: name
                "\"COVER\" TEXT ," + // 3: cover
                "\"CATALOG_URL\" TEXT ," + // 4: catalogUrl
                "\"CATALOG_PHONE_URL\" TEXT ," + // 5: catalogPhoneUrl
                "\"PARSE_URL\" TEXT ," + // 6: parseUrl
                "\"SITE_ID\" TEXT ," + // 7: siteId
                "\"IS_DYNAMIC_PLATE\" TEXT ," + // 8: isDynamicPlate
                "\"THIRD_BOOK_ID\" TEXT ," + // 9: thirdBookId
                "\"GROUP_NAME\" TEXT);"); // 10: groupName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WEB_BOOK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WebBook entity) {
        // Cleared first because a null field skips its bind; this keeps that parameter NULL rather
        // than a value from an earlier entity.
        stmt.clearBindings();
 
        // An entity without an id leaves parameter 1 NULL, so SQLite assigns the key.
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
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(4, cover);
        }
 
        String catalogUrl = entity.getCatalogUrl();
        if (catalogUrl != null) {
            stmt.bindString(5, catalogUrl);
        }
 
        String catalogPhoneUrl = entity.getCatalogPhoneUrl();
        if (catalogPhoneUrl != null) {
            stmt.bindString(6, catalogPhoneUrl);
        }
 
        String parseUrl = entity.getParseUrl();
        if (parseUrl != null) {
            stmt.bindString(7, parseUrl);
        }
 
        String siteId = entity.getSiteId();
        if (siteId != null) {
            stmt.bindString(8, siteId);
        }
 
        String isDynamicPlate = entity.getIsDynamicPlate();
        if (isDynamicPlate != null) {
            stmt.bindString(9, isDynamicPlate);
        }
 
        String thirdBookId = entity.getThirdBookId();
        if (thirdBookId != null) {
            stmt.bindString(10, thirdBookId);
        }
 
        // Last column, ordinal 10, so parameter 11; a new column would come after it at ordinal 11
        // and parameter 12 in every ordered list of this class.
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(11, groupName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WebBook entity) {
        // Same eleven bindings as the DatabaseStatement overload, for Android's SQLiteStatement;
        // the two must stay identical.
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
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(4, cover);
        }
 
        String catalogUrl = entity.getCatalogUrl();
        if (catalogUrl != null) {
            stmt.bindString(5, catalogUrl);
        }
 
        String catalogPhoneUrl = entity.getCatalogPhoneUrl();
        if (catalogPhoneUrl != null) {
            stmt.bindString(6, catalogPhoneUrl);
        }
 
        String parseUrl = entity.getParseUrl();
        if (parseUrl != null) {
            stmt.bindString(7, parseUrl);
        }
 
        String siteId = entity.getSiteId();
        if (siteId != null) {
            stmt.bindString(8, siteId);
        }
 
        String isDynamicPlate = entity.getIsDynamicPlate();
        if (isDynamicPlate != null) {
            stmt.bindString(9, isDynamicPlate);
        }
 
        String thirdBookId = entity.getThirdBookId();
        if (thirdBookId != null) {
            stmt.bindString(10, thirdBookId);
        }
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(11, groupName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // With the WebBook columns starting at offset 3 in a joined cursor, for example, the id is
        // read from column 3 and groupName from column 13.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public WebBook readEntity(Cursor cursor, int offset) {
        // Builds a new WebBook through the constructor, whose argument order is the column order.
        // A row that holds only an id gives a WebBook with ten null strings.
        WebBook entity = new WebBook( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bookId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cover
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // catalogUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // catalogPhoneUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // parseUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // siteId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // isDynamicPlate
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // thirdBookId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // groupName
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, WebBook entity, int offset) {
        // Refills an existing object in place instead of creating a new one, using the same
        // offsets as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBookId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCover(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCatalogUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCatalogPhoneUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setParseUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSiteId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIsDynamicPlate(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setThirdBookId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setGroupName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(WebBook entity, long rowId) {
        // rowId is the row id SQLite assigned, which _id aliases; storing it makes the entity's
        // key match its row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(WebBook entity) {
        // Null-tolerant: a null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WebBook entity) {
        // Dereferences entity, so the entity must not be null; greenDAO's save() updates when this
        // is true and inserts when it is false.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
