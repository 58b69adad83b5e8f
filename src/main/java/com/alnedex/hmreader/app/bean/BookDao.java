/*
 * Maps Book objects to the 59-column BOOK table for greenDAO's AbstractDao. The Properties
 * ordinals, the createTable column list, the one-based parameter indices in both bindValues
 * overloads and the cursor positions in both readEntity methods all follow one order, so a new
 * column must go in the same place in each. Writing skips null strings so they stay NULL; reading
 * turns NULL text back into null and the 0/1 UPDATE_STATUS into a boolean. After an insert the
 * SQLite row id becomes Book.id, the key for later updates. The transient progress field is
 * neither written nor read.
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
 * DAO for table "BOOK", in the form greenDAO 3.3 generates.
*/
public class BookDao extends AbstractDao<Book, Long> {

    public static final String TABLENAME = "BOOK";

    /**
     * Properties of entity Book.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's zero-based position and serves as the cursor offset in
         * readEntity; the bind index in bindValues is the ordinal plus one, so Id at 0 binds at 1
         * and Visibility at 58 binds at 59. The true flag marks _id as the primary key, and the
         * last string is the column name used in SQL.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * BOOK_ID is declared UNIQUE, so SQLite rejects a plain insert of a second row with the
         * same non-null bookId; rows whose bookId is NULL do not clash, since SQLite treats NULLs
         * in a UNIQUE column as distinct.
         */
        public final static Property BookId = new Property(1, String.class, "bookId", false, "BOOK_ID");
        /**
         * Name is one of the two fields Book.isValid requires, yet the NAME column accepts NULL,
         * so a book that fails isValid can still be stored and loaded.
         */
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Author = new Property(3, String.class, "author", false, "AUTHOR");
        public final static Property AuthorId = new Property(4, String.class, "authorId", false, "AUTHOR_ID");
        public final static Property Anchor = new Property(5, String.class, "anchor", false, "ANCHOR");
        public final static Property AnchorId = new Property(6, String.class, "anchorId", false, "ANCHOR_ID");
        public final static Property VirtualAnchorId = new Property(7, String.class, "virtualAnchorId", false, "VIRTUAL_ANCHOR_ID");
        /**
         * BaId is kept as TEXT; Book.getDefaultBackAudioId parses it into a number only when
         * asked.
         */
        public final static Property BaId = new Property(8, String.class, "baId", false, "BA_ID");
        public final static Property CoverUrl = new Property(9, String.class, "coverUrl", false, "COVER_URL");
        public final static Property Description = new Property(10, String.class, "description", false, "DESCRIPTION");
        public final static Property Words = new Property(11, String.class, "words", false, "WORDS");
        /**
         * Properties typed int.class or boolean.class map to INTEGER NOT NULL columns and are
         * always bound, so they never read back as null.
         */
        public final static Property Type = new Property(12, int.class, "type", false, "TYPE");
        public final static Property BookType = new Property(13, String.class, "bookType", false, "BOOK_TYPE");
        public final static Property SerialStatus = new Property(14, String.class, "serialStatus", false, "SERIAL_STATUS");
        public final static Property FirstCategoryId = new Property(15, String.class, "firstCategoryId", false, "FIRST_CATEGORY_ID");
        public final static Property FirstCategory = new Property(16, String.class, "firstCategory", false, "FIRST_CATEGORY");
        public final static Property SecondCategoryId = new Property(17, String.class, "secondCategoryId", false, "SECOND_CATEGORY_ID");
        public final static Property SecondCategory = new Property(18, String.class, "secondCategory", false, "SECOND_CATEGORY");
        public final static Property ThirdCategoryId = new Property(19, String.class, "thirdCategoryId", false, "THIRD_CATEGORY_ID");
        public final static Property ThirdCategory = new Property(20, String.class, "thirdCategory", false, "THIRD_CATEGORY");
        public final static Property LatestChapterId = new Property(21, String.class, "latestChapterId", false, "LATEST_CHAPTER_ID");
        public final static Property LatestChapterName = new Property(22, String.class, "latestChapterName", false, "LATEST_CHAPTER_NAME");
        /**
         * The Java default of -1 applies only to Book objects built in code; a loaded row keeps
         * whatever count was stored.
         */
        public final static Property LatestChapterCount = new Property(23, int.class, "latestChapterCount", false, "LATEST_CHAPTER_COUNT");
        public final static Property UpdateTime = new Property(24, String.class, "updateTime", false, "UPDATE_TIME");
        public final static Property ChapterUpdateTime = new Property(25, String.class, "chapterUpdateTime", false, "CHAPTER_UPDATE_TIME");
        public final static Property HasAudio = new Property(26, String.class, "hasAudio", false, "HAS_AUDIO");
        public final static Property AudioUpdateTime = new Property(27, String.class, "audioUpdateTime", false, "AUDIO_UPDATE_TIME");
        public final static Property AudioLatestChapterName = new Property(28, String.class, "audioLatestChapterName", false, "AUDIO_LATEST_CHAPTER_NAME");
        public final static Property AudioLatestChapterCount = new Property(29, int.class, "audioLatestChapterCount", false, "AUDIO_LATEST_CHAPTER_COUNT");
        public final static Property AudioSource = new Property(30, String.class, "audioSource", false, "AUDIO_SOURCE");
        public final static Property AudioSourceSite = new Property(31, String.class, "audioSourceSite", false, "AUDIO_SOURCE_SITE");
        public final static Property AudioSeriaStatus = new Property(32, String.class, "audioSeriaStatus", false, "AUDIO_SERIA_STATUS");
        public final static Property Price = new Property(33, String.class, "price", false, "PRICE");
        public final static Property PromotionPrice = new Property(34, String.class, "promotionPrice", false, "PROMOTION_PRICE");
        /**
         * ChargeMode holds the exact strings that Book.isFree and isChargeByBook compare, stored
         * as TEXT.
         */
        public final static Property ChargeMode = new Property(35, String.class, "chargeMode", false, "CHARGE_MODE");
        public final static Property ChargeSys = new Property(36, String.class, "chargeSys", false, "CHARGE_SYS");
        public final static Property StartChargeChapter = new Property(37, String.class, "startChargeChapter", false, "START_CHARGE_CHAPTER");
        public final static Property VipBookType = new Property(38, String.class, "vipBookType", false, "VIP_BOOK_TYPE");
        public final static Property ContentId = new Property(39, String.class, "contentId", false, "CONTENT_ID");
        public final static Property ContentType = new Property(40, String.class, "contentType", false, "CONTENT_TYPE");
        public final static Property StorageMedium = new Property(41, String.class, "storageMedium", false, "STORAGE_MEDIUM");
        public final static Property Scores = new Property(42, String.class, "scores", false, "SCORES");
        public final static Property EndTime = new Property(43, String.class, "endTime", false, "END_TIME");
        public final static Property GrantEndMsg = new Property(44, String.class, "grantEndMsg", false, "GRANT_END_MSG");
        public final static Property TpCopyright = new Property(45, String.class, "tpCopyright", false, "TP_COPYRIGHT");
        public final static Property SourceSite = new Property(46, String.class, "sourceSite", false, "SOURCE_SITE");
        public final static Property ResourceType = new Property(47, String.class, "resourceType", false, "RESOURCE_TYPE");
        public final static Property BookSource = new Property(48, int.class, "bookSource", false, "BOOK_SOURCE");
        /**
         * PublishStatus and the OffShelf property below are the two columns Book.isBlocked reads.
         */
        public final static Property PublishStatus = new Property(49, String.class, "publishStatus", false, "PUBLISH_STATUS");
        public final static Property OffShelf = new Property(50, String.class, "offShelf", false, "OFF_SHELF");
        public final static Property LyricStatus = new Property(51, String.class, "lyricStatus", false, "LYRIC_STATUS");
        public final static Property TtsStatus = new Property(52, String.class, "ttsStatus", false, "TTS_STATUS");
        public final static Property IsHomePage = new Property(53, String.class, "isHomePage", false, "IS_HOME_PAGE");
        public final static Property GroupName = new Property(54, String.class, "groupName", false, "GROUP_NAME");
        /**
         * ReadTextChapterId and ListenAudioChapterId hold the positions Book.copyProgress copies
         * between books; they are persisted here, unlike the progress object.
         */
        public final static Property ReadTextChapterId = new Property(55, int.class, "readTextChapterId", false, "READ_TEXT_CHAPTER_ID");
        public final static Property ListenAudioChapterId = new Property(56, int.class, "listenAudioChapterId", false, "LISTEN_AUDIO_CHAPTER_ID");
        /**
         * Declared boolean in Java but stored as INTEGER 0 or 1, since SQLite has no boolean
         * column type.
         */
        public final static Property UpdateStatus = new Property(57, boolean.class, "updateStatus", false, "UPDATE_STATUS");
        /**
         * Visibility has the last ordinal, 58, so the table has 59 columns. A new field needs the
         * next ordinal here, a column at the end of createTable, bind index 60 in both bindValues
         * overloads and position 59 in both readEntity methods.
         */
        public final static Property Visibility = new Property(58, int.class, "visibility", false, "VISIBILITY");
    }


    public BookDao(DaoConfig config) {
        // Hands the DaoConfig, which greenDAO builds from this class's Properties and table name,
        // to AbstractDao.
        super(config);
    }
    
    /**
     * Passing the session lets AbstractDao keep the DaoSession this DAO belongs to; the
     * single-argument form builds the DAO without one.
     */
    public BookDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "BOOK" (...), so it
        // does nothing on a database that already has the table; with false it fails there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so binding NULL for it on insert makes SQLite choose the row
        // id. String columns are plain TEXT and accept NULL, while the eight columns backed by
        // Java primitives, from TYPE through VISIBILITY, are NOT NULL. The order of this list
        // matches the Properties ordinals.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"BOOK_ID\" TEXT UNIQUE ," + // 1: bookId
                "\"NAME\" TEXT ," + // 2: name
                "\"AUTHOR\" TEXT ," + // 3: author
                "\"AUTHOR_ID\" TEXT ," + // 4: authorId
                "\"ANCHOR\" TEXT ," + // 5: anchor
                "\"ANCHOR_ID\" TEXT ," + // 6: anchorId
                "\"VIRTUAL_ANCHOR_ID\" TEXT ," + // 7: virtualAnchorId
                "\"BA_ID\" TEXT ," + // 8: baId
                "\"COVER_URL\" TEXT ," + // 9: coverUrl
                "\"DESCRIPTION\" TEXT ," + // 10: description
                "\"WORDS\" TEXT ," + // 11: words
                "\"TYPE\" INTEGER NOT NULL ," + // 12: type
                "\"BOOK_TYPE\" TEXT ," + // 13: bookType
                "\"SERIAL_STATUS\" TEXT ," + // 14: serialStatus
                "\"FIRST_CATEGORY_ID\" TEXT ," + // 15: firstCategoryId
                "\"FIRST_CATEGORY\" TEXT ," + // 16: firstCategory
                "\"SECOND_CATEGORY_ID\" TEXT ," + // 17: secondCategoryId
                "\"SECOND_CATEGORY\" TEXT ," + // 18: secondCategory
                "\"THIRD_CATEGORY_ID\" TEXT ," + // 19: thirdCategoryId
                "\"THIRD_CATEGORY\" TEXT ," + // 20: thirdCategory
                "\"LATEST_CHAPTER_ID\" TEXT ," + // 21: latestChapterId
                "\"LATEST_CHAPTER_NAME\" TEXT ," + // 22: latestChapterName
                "\"LATEST_CHAPTER_COUNT\" INTEGER NOT NULL ," + // 23: latestChapterCount
                "\"UPDATE_TIME\" TEXT ," + // 24: updateTime
                "\"CHAPTER_UPDATE_TIME\" TEXT ," + // 25: chapterUpdateTime
                "\"HAS_AUDIO\" TEXT ," + // 26: hasAudio
                "\"AUDIO_UPDATE_TIME\" TEXT ," + // 27: audioUpdateTime
                "\"AUDIO_LATEST_CHAPTER_NAME\" TEXT ," + // 28: audioLatestChapterName
                "\"AUDIO_LATEST_CHAPTER_COUNT\" INTEGER NOT NULL ," + // 29: audioLatestChapterCount
                "\"AUDIO_SOURCE\" TEXT ," + // 30: audioSource
                "\"AUDIO_SOURCE_SITE\" TEXT ," + // 31: audioSourceSite
                "\"AUDIO_SERIA_STATUS\" TEXT ," + // 32: audioSeriaStatus
                "\"PRICE\" TEXT ," + // 33: price
                "\"PROMOTION_PRICE\" TEXT ," + // 34: promotionPrice
                "\"CHARGE_MODE\" TEXT ," + // 35: chargeMode
                "\"CHARGE_SYS\" TEXT ," + // 36: chargeSys
                "\"START_CHARGE_CHAPTER\" TEXT ," + // 37: startChargeChapter
                "\"VIP_BOOK_TYPE\" TEXT ," + // 38: vipBookType
                "\"CONTENT_ID\" TEXT ," + // 39: contentId
                "\"CONTENT_TYPE\" TEXT ," + // 40: contentType
                "\"STORAGE_MEDIUM\" TEXT ," + // 41: storageMedium
                "\"SCORES\" TEXT ," + // 42: scores
                "\"END_TIME\" TEXT ," + // 43: endTime
                "\"GRANT_END_MSG\" TEXT ," + // 44: grantEndMsg
                "\"TP_COPYRIGHT\" TEXT ," + // 45: tpCopyright
                "\"SOURCE_SITE\" TEXT ," + // 46: sourceSite
                "\"RESOURCE_TYPE\" TEXT ," + // 47: resourceType
                "\"BOOK_SOURCE\" INTEGER NOT NULL ," + // 48: bookSource
                "\"PUBLISH_STATUS\" TEXT ," + // 49: publishStatus
                "\"OFF_SHELF\" TEXT ," + // 50: offShelf
                "\"LYRIC_STATUS\" TEXT ," + // 51: lyricStatus
                "\"TTS_STATUS\" TEXT ," + // 52: ttsStatus
                "\"IS_HOME_PAGE\" TEXT ," + // 53: isHomePage
                "\"GROUP_NAME\" TEXT ," + // 54: groupName
                "\"READ_TEXT_CHAPTER_ID\" INTEGER NOT NULL ," + // 55: readTextChapterId
                "\"LISTEN_AUDIO_CHAPTER_ID\" INTEGER NOT NULL ," + // 56: listenAudioChapterId
                "\"UPDATE_STATUS\" INTEGER NOT NULL ," + // 57: updateStatus
                "\"VISIBILITY\" INTEGER NOT NULL);"); // 58: visibility
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true a missing table is skipped; with false, dropping a table that does
        // not exist fails. When the table exists, all its rows are lost either way.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Book entity) {
        // Null strings are skipped rather than bound, so each slot must start as NULL; if this
        // statement was used before, clearing stops the previous book's value from being written
        // into this book's row.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so on an insert SQLite picks the row id itself,
        // and updateKeyAfterInsert then copies that value back into the book so later updates find
        // the row.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            // bookId has ordinal 1 but binds at index 2, since statement parameters start at 1
            // while cursor positions start at 0.
            stmt.bindString(2, bookId);
        }
 
        String name = entity.getName();
        if (name != null) {
            // A null name leaves index 3 NULL, so the row loads back with name null and
            // Book.isValid false.
            stmt.bindString(3, name);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(4, author);
        }
 
        String authorId = entity.getAuthorId();
        if (authorId != null) {
            stmt.bindString(5, authorId);
        }
 
        String anchor = entity.getAnchor();
        if (anchor != null) {
            stmt.bindString(6, anchor);
        }
 
        String anchorId = entity.getAnchorId();
        if (anchorId != null) {
            stmt.bindString(7, anchorId);
        }
 
        String virtualAnchorId = entity.getVirtualAnchorId();
        if (virtualAnchorId != null) {
            stmt.bindString(8, virtualAnchorId);
        }
 
        String baId = entity.getBaId();
        if (baId != null) {
            // baId binds at 9 as given, including strings that getDefaultBackAudioId would later
            // turn into 0.
            stmt.bindString(9, baId);
        }
 
        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(10, coverUrl);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(11, description);
        }
 
        String words = entity.getWords();
        if (words != null) {
            stmt.bindString(12, words);
        }
        // type is a primitive int backing a NOT NULL column, so it is bound on every call without
        // a null check; the same holds for latestChapterCount, audioLatestChapterCount, bookSource
        // and the last four fields.
        stmt.bindLong(13, entity.getType());
 
        String bookType = entity.getBookType();
        if (bookType != null) {
            stmt.bindString(14, bookType);
        }
 
        String serialStatus = entity.getSerialStatus();
        if (serialStatus != null) {
            stmt.bindString(15, serialStatus);
        }
 
        String firstCategoryId = entity.getFirstCategoryId();
        if (firstCategoryId != null) {
            stmt.bindString(16, firstCategoryId);
        }
 
        String firstCategory = entity.getFirstCategory();
        if (firstCategory != null) {
            stmt.bindString(17, firstCategory);
        }
 
        String secondCategoryId = entity.getSecondCategoryId();
        if (secondCategoryId != null) {
            stmt.bindString(18, secondCategoryId);
        }
 
        String secondCategory = entity.getSecondCategory();
        if (secondCategory != null) {
            stmt.bindString(19, secondCategory);
        }
 
        String thirdCategoryId = entity.getThirdCategoryId();
        if (thirdCategoryId != null) {
            stmt.bindString(20, thirdCategoryId);
        }
 
        String thirdCategory = entity.getThirdCategory();
        if (thirdCategory != null) {
            stmt.bindString(21, thirdCategory);
        }
 
        String latestChapterId = entity.getLatestChapterId();
        if (latestChapterId != null) {
            stmt.bindString(22, latestChapterId);
        }
 
        String latestChapterName = entity.getLatestChapterName();
        if (latestChapterName != null) {
            stmt.bindString(23, latestChapterName);
        }
        // A count of -1 is written as -1, so Book.hasText still treats the loaded book as having
        // text.
        stmt.bindLong(24, entity.getLatestChapterCount());
 
        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            // updateTime is stored as text, not as a SQLite date, so ordering by this column sorts
            // it as strings.
            stmt.bindString(25, updateTime);
        }
 
        String chapterUpdateTime = entity.getChapterUpdateTime();
        if (chapterUpdateTime != null) {
            stmt.bindString(26, chapterUpdateTime);
        }
 
        String hasAudio = entity.getHasAudio();
        if (hasAudio != null) {
            // hasAudio, ordinal 26, binds at 27 only when it is not null.
            stmt.bindString(27, hasAudio);
        }
 
        String audioUpdateTime = entity.getAudioUpdateTime();
        if (audioUpdateTime != null) {
            stmt.bindString(28, audioUpdateTime);
        }
 
        String audioLatestChapterName = entity.getAudioLatestChapterName();
        if (audioLatestChapterName != null) {
            stmt.bindString(29, audioLatestChapterName);
        }
        // Bound on every call at index 30 like the other primitive counts: ordinal 29 plus one.
        stmt.bindLong(30, entity.getAudioLatestChapterCount());
 
        String audioSource = entity.getAudioSource();
        if (audioSource != null) {
            stmt.bindString(31, audioSource);
        }
 
        String audioSourceSite = entity.getAudioSourceSite();
        if (audioSourceSite != null) {
            stmt.bindString(32, audioSourceSite);
        }
 
        String audioSeriaStatus = entity.getAudioSeriaStatus();
        if (audioSeriaStatus != null) {
            stmt.bindString(33, audioSeriaStatus);
        }
 
        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(34, price);
        }
 
        String promotionPrice = entity.getPromotionPrice();
        if (promotionPrice != null) {
            stmt.bindString(35, promotionPrice);
        }
 
        String chargeMode = entity.getChargeMode();
        if (chargeMode != null) {
            // Stored exactly as the book holds it; Book.isFree and isChargeByBook compare it only
            // after loading, so no check happens on the way in.
            stmt.bindString(36, chargeMode);
        }
 
        String chargeSys = entity.getChargeSys();
        if (chargeSys != null) {
            stmt.bindString(37, chargeSys);
        }
 
        String startChargeChapter = entity.getStartChargeChapter();
        if (startChargeChapter != null) {
            stmt.bindString(38, startChargeChapter);
        }
 
        String vipBookType = entity.getVipBookType();
        if (vipBookType != null) {
            stmt.bindString(39, vipBookType);
        }
 
        String contentId = entity.getContentId();
        if (contentId != null) {
            stmt.bindString(40, contentId);
        }
 
        String contentType = entity.getContentType();
        if (contentType != null) {
            stmt.bindString(41, contentType);
        }
 
        String storageMedium = entity.getStorageMedium();
        if (storageMedium != null) {
            stmt.bindString(42, storageMedium);
        }
 
        String scores = entity.getScores();
        if (scores != null) {
            stmt.bindString(43, scores);
        }
 
        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(44, endTime);
        }
 
        String grantEndMsg = entity.getGrantEndMsg();
        if (grantEndMsg != null) {
            stmt.bindString(45, grantEndMsg);
        }
 
        String tpCopyright = entity.getTpCopyright();
        if (tpCopyright != null) {
            stmt.bindString(46, tpCopyright);
        }
 
        String sourceSite = entity.getSourceSite();
        if (sourceSite != null) {
            stmt.bindString(47, sourceSite);
        }
 
        String resourceType = entity.getResourceType();
        if (resourceType != null) {
            stmt.bindString(48, resourceType);
        }
        // bookSource, ordinal 48, binds at 49 with no null check because the field is an int.
        stmt.bindLong(49, entity.getBookSource());
 
        String publishStatus = entity.getPublishStatus();
        if (publishStatus != null) {
            // publishStatus binds at 50; leaving it null keeps the loaded book published as far as
            // Book.isPublished is concerned.
            stmt.bindString(50, publishStatus);
        }
 
        String offShelf = entity.getOffShelf();
        if (offShelf != null) {
            // offShelf text is kept as is; Book.isBlocked compares it with "1" after loading.
            stmt.bindString(51, offShelf);
        }
 
        String lyricStatus = entity.getLyricStatus();
        if (lyricStatus != null) {
            stmt.bindString(52, lyricStatus);
        }
 
        String ttsStatus = entity.getTtsStatus();
        if (ttsStatus != null) {
            // A null ttsStatus stays NULL at index 53, and the loaded book then counts as
            // playable.
            stmt.bindString(53, ttsStatus);
        }
 
        String isHomePage = entity.getIsHomePage();
        if (isHomePage != null) {
            stmt.bindString(54, isHomePage);
        }
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            // groupName at 55 is the last nullable string; every index after it belongs to a
            // primitive.
            stmt.bindString(55, groupName);
        }
        // readTextChapterId and listenAudioChapterId are primitives, so 0 is written for a book
        // that never set them; they have no null marker.
        stmt.bindLong(56, entity.getReadTextChapterId());
        stmt.bindLong(57, entity.getListenAudioChapterId());
        // Writes 1 for true and 0 for false; readEntity turns any nonzero value back into true.
        stmt.bindLong(58, entity.getUpdateStatus() ? 1L: 0L);
        // Index 59 is the last parameter and matches the 59th column, visibility.
        stmt.bindLong(59, entity.getVisibility());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Book entity) {
        // Mirrors the DatabaseStatement overload on Android's SQLiteStatement type. The two must
        // keep identical indices, because books written through either path are read back by the
        // same readEntity, and a mismatch would put values in the wrong columns.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // As in the other overload, a null id stays NULL so SQLite assigns the row id on
            // insert.
            stmt.bindLong(1, id);
        }
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            // The UNIQUE check on BOOK_ID applies to the bookId bound at 2.
            stmt.bindString(2, bookId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(4, author);
        }
 
        String authorId = entity.getAuthorId();
        if (authorId != null) {
            stmt.bindString(5, authorId);
        }
 
        String anchor = entity.getAnchor();
        if (anchor != null) {
            stmt.bindString(6, anchor);
        }
 
        String anchorId = entity.getAnchorId();
        if (anchorId != null) {
            stmt.bindString(7, anchorId);
        }
 
        String virtualAnchorId = entity.getVirtualAnchorId();
        if (virtualAnchorId != null) {
            stmt.bindString(8, virtualAnchorId);
        }
 
        String baId = entity.getBaId();
        if (baId != null) {
            stmt.bindString(9, baId);
        }
 
        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(10, coverUrl);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(11, description);
        }
 
        String words = entity.getWords();
        if (words != null) {
            stmt.bindString(12, words);
        }
        // type, ordinal 12, is bound at 13 on every call.
        stmt.bindLong(13, entity.getType());
 
        String bookType = entity.getBookType();
        if (bookType != null) {
            stmt.bindString(14, bookType);
        }
 
        String serialStatus = entity.getSerialStatus();
        if (serialStatus != null) {
            stmt.bindString(15, serialStatus);
        }
 
        String firstCategoryId = entity.getFirstCategoryId();
        if (firstCategoryId != null) {
            stmt.bindString(16, firstCategoryId);
        }
 
        String firstCategory = entity.getFirstCategory();
        if (firstCategory != null) {
            stmt.bindString(17, firstCategory);
        }
 
        String secondCategoryId = entity.getSecondCategoryId();
        if (secondCategoryId != null) {
            stmt.bindString(18, secondCategoryId);
        }
 
        String secondCategory = entity.getSecondCategory();
        if (secondCategory != null) {
            stmt.bindString(19, secondCategory);
        }
 
        String thirdCategoryId = entity.getThirdCategoryId();
        if (thirdCategoryId != null) {
            stmt.bindString(20, thirdCategoryId);
        }
 
        String thirdCategory = entity.getThirdCategory();
        if (thirdCategory != null) {
            stmt.bindString(21, thirdCategory);
        }
 
        String latestChapterId = entity.getLatestChapterId();
        if (latestChapterId != null) {
            stmt.bindString(22, latestChapterId);
        }
 
        String latestChapterName = entity.getLatestChapterName();
        if (latestChapterName != null) {
            stmt.bindString(23, latestChapterName);
        }
        // latestChapterCount, ordinal 23, binds at 24 whatever its value, -1 included.
        stmt.bindLong(24, entity.getLatestChapterCount());
 
        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(25, updateTime);
        }
 
        String chapterUpdateTime = entity.getChapterUpdateTime();
        if (chapterUpdateTime != null) {
            stmt.bindString(26, chapterUpdateTime);
        }
 
        String hasAudio = entity.getHasAudio();
        if (hasAudio != null) {
            stmt.bindString(27, hasAudio);
        }
 
        String audioUpdateTime = entity.getAudioUpdateTime();
        if (audioUpdateTime != null) {
            stmt.bindString(28, audioUpdateTime);
        }
 
        String audioLatestChapterName = entity.getAudioLatestChapterName();
        if (audioLatestChapterName != null) {
            stmt.bindString(29, audioLatestChapterName);
        }
        // audioLatestChapterCount binds at 30 here too.
        stmt.bindLong(30, entity.getAudioLatestChapterCount());
 
        String audioSource = entity.getAudioSource();
        if (audioSource != null) {
            stmt.bindString(31, audioSource);
        }
 
        String audioSourceSite = entity.getAudioSourceSite();
        if (audioSourceSite != null) {
            stmt.bindString(32, audioSourceSite);
        }
 
        String audioSeriaStatus = entity.getAudioSeriaStatus();
        if (audioSeriaStatus != null) {
            stmt.bindString(33, audioSeriaStatus);
        }
 
        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(34, price);
        }
 
        String promotionPrice = entity.getPromotionPrice();
        if (promotionPrice != null) {
            stmt.bindString(35, promotionPrice);
        }
 
        String chargeMode = entity.getChargeMode();
        if (chargeMode != null) {
            // chargeMode binds at 36, as in the other overload.
            stmt.bindString(36, chargeMode);
        }
 
        String chargeSys = entity.getChargeSys();
        if (chargeSys != null) {
            stmt.bindString(37, chargeSys);
        }
 
        String startChargeChapter = entity.getStartChargeChapter();
        if (startChargeChapter != null) {
            stmt.bindString(38, startChargeChapter);
        }
 
        String vipBookType = entity.getVipBookType();
        if (vipBookType != null) {
            stmt.bindString(39, vipBookType);
        }
 
        String contentId = entity.getContentId();
        if (contentId != null) {
            stmt.bindString(40, contentId);
        }
 
        String contentType = entity.getContentType();
        if (contentType != null) {
            stmt.bindString(41, contentType);
        }
 
        String storageMedium = entity.getStorageMedium();
        if (storageMedium != null) {
            stmt.bindString(42, storageMedium);
        }
 
        String scores = entity.getScores();
        if (scores != null) {
            stmt.bindString(43, scores);
        }
 
        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(44, endTime);
        }
 
        String grantEndMsg = entity.getGrantEndMsg();
        if (grantEndMsg != null) {
            stmt.bindString(45, grantEndMsg);
        }
 
        String tpCopyright = entity.getTpCopyright();
        if (tpCopyright != null) {
            stmt.bindString(46, tpCopyright);
        }
 
        String sourceSite = entity.getSourceSite();
        if (sourceSite != null) {
            stmt.bindString(47, sourceSite);
        }
 
        String resourceType = entity.getResourceType();
        if (resourceType != null) {
            stmt.bindString(48, resourceType);
        }
        // bookSource binds at 49 here as well.
        stmt.bindLong(49, entity.getBookSource());
 
        String publishStatus = entity.getPublishStatus();
        if (publishStatus != null) {
            stmt.bindString(50, publishStatus);
        }
 
        String offShelf = entity.getOffShelf();
        if (offShelf != null) {
            stmt.bindString(51, offShelf);
        }
 
        String lyricStatus = entity.getLyricStatus();
        if (lyricStatus != null) {
            stmt.bindString(52, lyricStatus);
        }
 
        String ttsStatus = entity.getTtsStatus();
        if (ttsStatus != null) {
            stmt.bindString(53, ttsStatus);
        }
 
        String isHomePage = entity.getIsHomePage();
        if (isHomePage != null) {
            stmt.bindString(54, isHomePage);
        }
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            // groupName is the last value that may be skipped; indices 56 to 59 are always bound.
            stmt.bindString(55, groupName);
        }
        stmt.bindLong(56, entity.getReadTextChapterId());
        stmt.bindLong(57, entity.getListenAudioChapterId());
        // Stored as 1L for true and 0L for false, matching the other overload.
        stmt.bindLong(58, entity.getUpdateStatus() ? 1L: 0L);
        // visibility binds at 59, the last parameter.
        stmt.bindLong(59, entity.getVisibility());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset and returns null for a NULL _id instead of calling
        // getLong on it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Book readEntity(Cursor cursor, int offset) {
        // Every position is offset plus the column's ordinal, so the same code can read a book
        // whose columns start partway through a wider row. With offset 0, bookId comes from
        // position 1 and visibility from 58; with offset 3, bookId comes from 4. String columns go
        // through isNull so NULL becomes null, while the eight NOT NULL columns are read straight
        // with getInt or getShort.
        Book entity = new Book( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bookId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // author
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // authorId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // anchor
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // anchorId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // virtualAnchorId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // baId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // coverUrl
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // description
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // words
            cursor.getInt(offset + 12), // type
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // bookType
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // serialStatus
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // firstCategoryId
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // firstCategory
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // secondCategoryId
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // secondCategory
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // thirdCategoryId
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // thirdCategory
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // latestChapterId
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // latestChapterName
            cursor.getInt(offset + 23), // latestChapterCount
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // updateTime
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // chapterUpdateTime
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // hasAudio
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // audioUpdateTime
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // audioLatestChapterName
            cursor.getInt(offset + 29), // audioLatestChapterCount
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // audioSource
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // audioSourceSite
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // audioSeriaStatus
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // price
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // promotionPrice
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // chargeMode
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // chargeSys
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // startChargeChapter
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // vipBookType
            cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39), // contentId
            cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40), // contentType
            cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41), // storageMedium
            cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42), // scores
            cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43), // endTime
            cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44), // grantEndMsg
            cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45), // tpCopyright
            cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46), // sourceSite
            cursor.isNull(offset + 47) ? null : cursor.getString(offset + 47), // resourceType
            cursor.getInt(offset + 48), // bookSource
            cursor.isNull(offset + 49) ? null : cursor.getString(offset + 49), // publishStatus
            cursor.isNull(offset + 50) ? null : cursor.getString(offset + 50), // offShelf
            cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51), // lyricStatus
            cursor.isNull(offset + 52) ? null : cursor.getString(offset + 52), // ttsStatus
            cursor.isNull(offset + 53) ? null : cursor.getString(offset + 53), // isHomePage
            cursor.isNull(offset + 54) ? null : cursor.getString(offset + 54), // groupName
            cursor.getInt(offset + 55), // readTextChapterId
            cursor.getInt(offset + 56), // listenAudioChapterId
            cursor.getShort(offset + 57) != 0, // updateStatus
            cursor.getInt(offset + 58) // visibility
        );
        // The transient progress field is not among the constructor arguments, so the returned
        // book has none attached.
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Book entity, int offset) {
        // Overwrites each persisted field of an existing book in place, with the same positions
        // and null handling as the constructor call above; its progress is left as it was.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // A NULL BOOK_ID replaces any bookId the object held with null, which also changes its
        // equals and hashCode.
        entity.setBookId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAuthor(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAuthorId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAnchor(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAnchorId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setVirtualAnchorId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBaId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCoverUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDescription(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setWords(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // getInt needs no isNull check here because TYPE is NOT NULL.
        entity.setType(cursor.getInt(offset + 12));
        entity.setBookType(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSerialStatus(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setFirstCategoryId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setFirstCategory(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setSecondCategoryId(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setSecondCategory(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setThirdCategoryId(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setThirdCategory(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setLatestChapterId(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setLatestChapterName(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        // As in the constructor path, a stored -1 comes back as -1 rather than being reset to a
        // default.
        entity.setLatestChapterCount(cursor.getInt(offset + 23));
        entity.setUpdateTime(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setChapterUpdateTime(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setHasAudio(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setAudioUpdateTime(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setAudioLatestChapterName(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setAudioLatestChapterCount(cursor.getInt(offset + 29));
        entity.setAudioSource(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setAudioSourceSite(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setAudioSeriaStatus(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setPrice(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setPromotionPrice(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        // chargeMode is reloaded as the raw text, so isFree and isChargeByBook reflect the stored
        // value at once.
        entity.setChargeMode(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setChargeSys(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setStartChargeChapter(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setVipBookType(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        entity.setContentId(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
        entity.setContentType(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        entity.setStorageMedium(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        entity.setScores(cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42));
        entity.setEndTime(cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43));
        entity.setGrantEndMsg(cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44));
        entity.setTpCopyright(cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45));
        entity.setSourceSite(cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46));
        entity.setResourceType(cursor.isNull(offset + 47) ? null : cursor.getString(offset + 47));
        entity.setBookSource(cursor.getInt(offset + 48));
        entity.setPublishStatus(cursor.isNull(offset + 49) ? null : cursor.getString(offset + 49));
        // A NULL OFF_SHELF becomes null, which Book.isBlocked treats like any value other than
        // "1".
        entity.setOffShelf(cursor.isNull(offset + 50) ? null : cursor.getString(offset + 50));
        entity.setLyricStatus(cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51));
        entity.setTtsStatus(cursor.isNull(offset + 52) ? null : cursor.getString(offset + 52));
        entity.setIsHomePage(cursor.isNull(offset + 53) ? null : cursor.getString(offset + 53));
        entity.setGroupName(cursor.isNull(offset + 54) ? null : cursor.getString(offset + 54));
        // The two chapter positions come back from the row; the progress object keeps whatever it
        // held before.
        entity.setReadTextChapterId(cursor.getInt(offset + 55));
        entity.setListenAudioChapterId(cursor.getInt(offset + 56));
        // getShort(...) != 0 converts the stored 0 or 1 back to a boolean, so any nonzero value
        // reads as true.
        entity.setUpdateStatus(cursor.getShort(offset + 57) != 0);
        // visibility, at position 58, is the final column read.
        entity.setVisibility(cursor.getInt(offset + 58));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Book entity, long rowId) {
        // The row id from SQLite becomes the book's id, so the same object can later be updated or
        // deleted by key; the returned value is that key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Book entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Book entity) {
        // Unlike getKey, this dereferences entity, so a null book throws NullPointerException; a
        // book whose id is still null reports no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update existing BOOK rows from Book objects.
        return true;
    }
    
}
