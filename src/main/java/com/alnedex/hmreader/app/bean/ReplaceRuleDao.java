/*
 * Moves ReplaceRule objects in and out of the REPLACE_RULE table, one column per field. Properties
 * fixes each field's column name and position; createTable lays out the columns in that order,
 * bindValues writes field n to parameter n + 1, and readEntity reads field n from offset + n.
 * Changing a field means changing all of these together. String fields may be NULL, while the int,
 * boolean and long fields are stored NOT NULL.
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
 * DAO for table "REPLACE_RULE", in the form greenDAO 3.3 generates.
*/
public class ReplaceRuleDao extends AbstractDao<ReplaceRule, Long> {

    public static final String TABLENAME = "REPLACE_RULE";

    /**
     * Properties of entity ReplaceRule.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first number is the column position used by the cursor reads and, plus one, by the
         * statement binds; the last string is the column name in SQL.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RuleName = new Property(1, String.class, "ruleName", false, "RULE_NAME");
        public final static Property OldContent = new Property(2, String.class, "oldContent", false, "OLD_CONTENT");
        public final static Property NewContent = new Property(3, String.class, "newContent", false, "NEW_CONTENT");
        public final static Property ReplaceType = new Property(4, int.class, "replaceType", false, "REPLACE_TYPE");
        public final static Property EffectType = new Property(5, int.class, "effectType", false, "EFFECT_TYPE");
        public final static Property BookId = new Property(6, String.class, "bookId", false, "BOOK_ID");
        public final static Property Enable = new Property(7, boolean.class, "enable", false, "ENABLE");
        public final static Property CreateTime = new Property(8, long.class, "createTime", false, "CREATE_TIME");
    }


    public ReplaceRuleDao(DaoConfig config) {
        super(config);
    }
    
    public ReplaceRuleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields get NOT NULL because they always have a value, whereas the four String
        // columns may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"REPLACE_RULE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"RULE_NAME\" TEXT ," + // 1: ruleName
                "\"OLD_CONTENT\" TEXT ," + // 2: oldContent
                "\"NEW_CONTENT\" TEXT ," + // 3: newContent
                "\"REPLACE_TYPE\" INTEGER NOT NULL ," + // 4: replaceType
                "\"EFFECT_TYPE\" INTEGER NOT NULL ," + // 5: effectType
                "\"BOOK_ID\" TEXT ," + // 6: bookId
                "\"ENABLE\" INTEGER NOT NULL ," + // 7: enable
                "\"CREATE_TIME\" INTEGER NOT NULL);"); // 8: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REPLACE_RULE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ReplaceRule entity) {
        // Clearing first means a null String leaves its parameter unbound, and so NULL, instead of
        // keeping the previous rule's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String ruleName = entity.getRuleName();
        if (ruleName != null) {
            stmt.bindString(2, ruleName);
        }
 
        String oldContent = entity.getOldContent();
        if (oldContent != null) {
            stmt.bindString(3, oldContent);
        }
 
        String newContent = entity.getNewContent();
        if (newContent != null) {
            stmt.bindString(4, newContent);
        }
        // replaceType and effectType are ints and always bound, matching their NOT NULL columns.
        stmt.bindLong(5, entity.getReplaceType());
        stmt.bindLong(6, entity.getEffectType());
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(7, bookId);
        }
        // The boolean is stored as 1 or 0, since SQLite has no boolean type.
        stmt.bindLong(8, entity.getEnable() ? 1L: 0L);
        // createTime is bound as a long, keeping the full millisecond value.
        stmt.bindLong(9, entity.getCreateTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ReplaceRule entity) {
        // Same bindings as the DatabaseStatement variant, for a plain Android SQLiteStatement;
        // both must change together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String ruleName = entity.getRuleName();
        if (ruleName != null) {
            stmt.bindString(2, ruleName);
        }
 
        String oldContent = entity.getOldContent();
        if (oldContent != null) {
            stmt.bindString(3, oldContent);
        }
 
        String newContent = entity.getNewContent();
        if (newContent != null) {
            stmt.bindString(4, newContent);
        }
        stmt.bindLong(5, entity.getReplaceType());
        stmt.bindLong(6, entity.getEffectType());
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(7, bookId);
        }
        stmt.bindLong(8, entity.getEnable() ? 1L: 0L);
        stmt.bindLong(9, entity.getCreateTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ReplaceRule readEntity(Cursor cursor, int offset) {
        // Arguments follow the full constructor's order, which matches the column positions 0 to
        // 8.
        ReplaceRule entity = new ReplaceRule( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ruleName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // oldContent
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // newContent
            cursor.getInt(offset + 4), // replaceType
            cursor.getInt(offset + 5), // effectType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // bookId
            cursor.getShort(offset + 7) != 0, // enable
            cursor.getLong(offset + 8) // createTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ReplaceRule entity, int offset) {
        // Refills an existing object field by field with the same column mapping as the
        // constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRuleName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOldContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNewContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Primitive columns are read without a NULL check because createTable declares them NOT
        // NULL.
        entity.setReplaceType(cursor.getInt(offset + 4));
        entity.setEffectType(cursor.getInt(offset + 5));
        entity.setBookId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Any nonzero value in ENABLE reads back as true, so the 1 written by bindValues gives
        // true and 0 gives false.
        entity.setEnable(cursor.getShort(offset + 7) != 0);
        entity.setCreateTime(cursor.getLong(offset + 8));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ReplaceRule entity, long rowId) {
        // Stores the row id SQLite assigned so a rule inserted with a null id can later be updated
        // by it.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ReplaceRule entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ReplaceRule entity) {
        // A rule counts as stored once it has an id; entity must be non-null here.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true allows existing rows to be rewritten through update.
        return true;
    }
    
}
