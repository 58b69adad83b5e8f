/*
 * Maps User objects to the USER table, which has no primary key column: USER_ID is only UNIQUE,
 * and the DAO's key type is Void. Every column is text except VOU_BALANCE and REGISTER, which are
 * NOT NULL integers bound from primitives; REGISTER holds a boolean as 1 or 0. bindValues writes
 * the fields into a statement and readEntity reads them back, both in the order fixed by the
 * Properties ordinals. Because readKey and getKey return null and hasKey returns false,
 * AbstractDao's key-based paths get no key for any User.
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
 * DAO for table "USER", in the form greenDAO 3.3 generates.
*/
public class UserDao extends AbstractDao<User, Void> {

    /**
     * Matches the table name written out in createTable and dropTable, which do not use this
     * constant.
     */
    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The fourth argument is false, so this is not a primary key property even though its
         * column is UNIQUE.
         */
        public final static Property UserId = new Property(0, String.class, "userId", false, "USER_ID");
        public final static Property UserAvatar = new Property(1, String.class, "userAvatar", false, "USER_AVATAR");
        public final static Property UserNickName = new Property(2, String.class, "userNickName", false, "USER_NICK_NAME");
        public final static Property UserSex = new Property(3, String.class, "userSex", false, "USER_SEX");
        public final static Property UserBirthDay = new Property(4, String.class, "userBirthDay", false, "USER_BIRTH_DAY");
        public final static Property UserArea = new Property(5, String.class, "userArea", false, "USER_AREA");
        public final static Property UserPersonality = new Property(6, String.class, "userPersonality", false, "USER_PERSONALITY");
        public final static Property UserPsw = new Property(7, String.class, "userPsw", false, "USER_PSW");
        public final static Property PhoneNum = new Property(8, String.class, "phoneNum", false, "PHONE_NUM");
        public final static Property Balance = new Property(9, String.class, "balance", false, "BALANCE");
        public final static Property Vt9Balance = new Property(10, String.class, "vt9Balance", false, "VT9_BALANCE");
        /**
         * An int property with a NOT NULL column; read with getInt and bound as a long.
         */
        public final static Property VouBalance = new Property(11, int.class, "vouBalance", false, "VOU_BALANCE");
        public final static Property ThirdPartyPlatformName = new Property(12, String.class, "thirdPartyPlatformName", false, "THIRD_PARTY_PLATFORM_NAME");
        public final static Property ThirdPartyUserName = new Property(13, String.class, "thirdPartyUserName", false, "THIRD_PARTY_USER_NAME");
        /**
         * A boolean property, kept in an INTEGER column as 1 or 0.
         */
        public final static Property Register = new Property(14, boolean.class, "register", false, "REGISTER");
        public final static Property IsVt9 = new Property(15, String.class, "isVt9", false, "IS_VT9");
    }


    public UserDao(DaoConfig config) {
        super(config);
    }
    
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // USER_ID UNIQUE means no two rows may share a non-null user id: a plain INSERT of a
        // duplicate fails, while SQLite's INSERT OR REPLACE removes the older row with that id.
        // Several rows with a NULL user id can coexist, because SQLite treats NULLs as distinct in
        // a UNIQUE column.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"USER_ID\" TEXT UNIQUE ," + // 0: userId
                "\"USER_AVATAR\" TEXT ," + // 1: userAvatar
                "\"USER_NICK_NAME\" TEXT ," + // 2: userNickName
                "\"USER_SEX\" TEXT ," + // 3: userSex
                "\"USER_BIRTH_DAY\" TEXT ," + // 4: userBirthDay
                "\"USER_AREA\" TEXT ," + // 5: userArea
                "\"USER_PERSONALITY\" TEXT ," + // 6: userPersonality
                "\"USER_PSW\" TEXT ," + // 7: userPsw
                "\"PHONE_NUM\" TEXT ," + // 8: phoneNum
                "\"BALANCE\" TEXT ," + // 9: balance
                "\"VT9_BALANCE\" TEXT ," + // 10: vt9Balance
                "\"VOU_BALANCE\" INTEGER NOT NULL ," + // 11: vouBalance
                "\"THIRD_PARTY_PLATFORM_NAME\" TEXT ," + // 12: thirdPartyPlatformName
                "\"THIRD_PARTY_USER_NAME\" TEXT ," + // 13: thirdPartyUserName
                "\"REGISTER\" INTEGER NOT NULL ," + // 14: register
                "\"IS_VT9\" TEXT);"); // 15: isVt9
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // Cleared first so that any field skipped for being null leaves its parameter NULL instead
        // of keeping the previous entity's value.
        stmt.clearBindings();
 
        // Each bind index is the property's ordinal plus one: userId (ordinal 0) goes to parameter
        // 1, and isVt9 (ordinal 15) goes to parameter 16.
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(1, userId);
        }
 
        String userAvatar = entity.getUserAvatar();
        if (userAvatar != null) {
            stmt.bindString(2, userAvatar);
        }
 
        String userNickName = entity.getUserNickName();
        if (userNickName != null) {
            stmt.bindString(3, userNickName);
        }
 
        String userSex = entity.getUserSex();
        if (userSex != null) {
            stmt.bindString(4, userSex);
        }
 
        String userBirthDay = entity.getUserBirthDay();
        if (userBirthDay != null) {
            stmt.bindString(5, userBirthDay);
        }
 
        String userArea = entity.getUserArea();
        if (userArea != null) {
            stmt.bindString(6, userArea);
        }
 
        String userPersonality = entity.getUserPersonality();
        if (userPersonality != null) {
            stmt.bindString(7, userPersonality);
        }
 
        String userPsw = entity.getUserPsw();
        if (userPsw != null) {
            stmt.bindString(8, userPsw);
        }
 
        String phoneNum = entity.getPhoneNum();
        if (phoneNum != null) {
            stmt.bindString(9, phoneNum);
        }
 
        String balance = entity.getBalance();
        if (balance != null) {
            stmt.bindString(10, balance);
        }
 
        String vt9Balance = entity.getVt9Balance();
        if (vt9Balance != null) {
            stmt.bindString(11, vt9Balance);
        }
        // vouBalance is a primitive int, so it is bound every time without a null check.
        stmt.bindLong(12, entity.getVouBalance());
 
        String thirdPartyPlatformName = entity.getThirdPartyPlatformName();
        if (thirdPartyPlatformName != null) {
            stmt.bindString(13, thirdPartyPlatformName);
        }
 
        String thirdPartyUserName = entity.getThirdPartyUserName();
        if (thirdPartyUserName != null) {
            stmt.bindString(14, thirdPartyUserName);
        }
        // true binds 1 and false binds 0, the form that readEntity turns back into a boolean with
        // getShort != 0.
        stmt.bindLong(15, entity.getRegister() ? 1L: 0L);
 
        String isVt9 = entity.getIsVt9();
        if (isVt9 != null) {
            stmt.bindString(16, isVt9);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        // Same sixteen bindings as the DatabaseStatement overload, for Android's SQLiteStatement;
        // a change to one must be made to the other.
        stmt.clearBindings();
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(1, userId);
        }
 
        String userAvatar = entity.getUserAvatar();
        if (userAvatar != null) {
            stmt.bindString(2, userAvatar);
        }
 
        String userNickName = entity.getUserNickName();
        if (userNickName != null) {
            stmt.bindString(3, userNickName);
        }
 
        String userSex = entity.getUserSex();
        if (userSex != null) {
            stmt.bindString(4, userSex);
        }
 
        String userBirthDay = entity.getUserBirthDay();
        if (userBirthDay != null) {
            stmt.bindString(5, userBirthDay);
        }
 
        String userArea = entity.getUserArea();
        if (userArea != null) {
            stmt.bindString(6, userArea);
        }
 
        String userPersonality = entity.getUserPersonality();
        if (userPersonality != null) {
            stmt.bindString(7, userPersonality);
        }
 
        String userPsw = entity.getUserPsw();
        if (userPsw != null) {
            stmt.bindString(8, userPsw);
        }
 
        String phoneNum = entity.getPhoneNum();
        if (phoneNum != null) {
            stmt.bindString(9, phoneNum);
        }
 
        String balance = entity.getBalance();
        if (balance != null) {
            stmt.bindString(10, balance);
        }
 
        String vt9Balance = entity.getVt9Balance();
        if (vt9Balance != null) {
            stmt.bindString(11, vt9Balance);
        }
        stmt.bindLong(12, entity.getVouBalance());
 
        String thirdPartyPlatformName = entity.getThirdPartyPlatformName();
        if (thirdPartyPlatformName != null) {
            stmt.bindString(13, thirdPartyPlatformName);
        }
 
        String thirdPartyUserName = entity.getThirdPartyUserName();
        if (thirdPartyUserName != null) {
            stmt.bindString(14, thirdPartyUserName);
        }
        stmt.bindLong(15, entity.getRegister() ? 1L: 0L);
 
        String isVt9 = entity.getIsVt9();
        if (isVt9 != null) {
            stmt.bindString(16, isVt9);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column to read, so this returns null for every row and ignores the
        // offset.
        return null;
    }    

    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Reads each column at offset plus ordinal; with offset 0, USER_ID is column 0 and IS_VT9
        // is column 15. NULL text columns become null fields.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userAvatar
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userNickName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userSex
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // userBirthDay
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // userArea
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // userPersonality
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // userPsw
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // phoneNum
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // balance
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // vt9Balance
            cursor.getInt(offset + 11), // vouBalance
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // thirdPartyPlatformName
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // thirdPartyUserName
            cursor.getShort(offset + 14) != 0, // register
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // isVt9
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserAvatar(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserNickName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserSex(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserBirthDay(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUserArea(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserPersonality(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUserPsw(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPhoneNum(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setBalance(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setVt9Balance(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setVouBalance(cursor.getInt(offset + 11));
        entity.setThirdPartyPlatformName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setThirdPartyUserName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        // Any non-zero stored value reads as true, so 1 gives true and 0 gives false.
        entity.setRegister(cursor.getShort(offset + 14) != 0);
        entity.setIsVt9(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
     }
    
    @Override
    protected final Void updateKeyAfterInsert(User entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(User entity) {
        // Returns null for every entity, including a null one, because User has no key property.
        return null;
    }

    @Override
    public boolean hasKey(User entity) {
        // Always false, so greenDAO's save() treats each User as not yet stored and inserts it
        // instead of updating.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
