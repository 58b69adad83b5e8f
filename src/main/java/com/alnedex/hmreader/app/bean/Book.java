/*
 * Represents one store book as a row of the BOOK table, holding catalogue, audio, pricing and
 * status data mostly as strings, plus the text and audio chapters last reached. The IBook methods
 * turn the string flags into booleans by exact comparison with "0" or "1", so null or unexpected
 * values land in whichever branch each method treats as its default. Reading progress is an
 * IBookProgress held in a transient field that the table never stores; setReadType and
 * setLastReadTime attach a new BookProgress when none is present. Equality and hashing use bookId
 * alone.
 */
package com.alnedex.hmreader.app.bean;

import com.iflytek.lab.util.StringUtils;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;
import org.greenrobot.greendao.annotation.Unique;

/**
 * 书城书籍实体。阅读进度不在本表，按 bookId 存于 BookProgress。
 */
@Entity
public class Book implements IBook {

    /**
     * Read-type codes kept in the progress object; getReadType reports BOOK_READ_TYPE_READ when no
     * progress is attached, and new progress built by requireProgress starts in that mode.
     */
    public static final int BOOK_READ_TYPE_READ = 1;
    public static final int BOOK_READ_TYPE_AUDIO = 2;
    public static final int BOOK_READ_TYPE_TTS = 3;

    /** offShelf 取此值时书城已下架该书 */
    public static final String OFF_THE_SHELF = "1";

    /**
     * Row key for the _id column; the no-argument constructor leaves it null, and
     * BookDao.updateKeyAfterInsert sets it to the SQLite row id after an insert.
     */
    @Id
    public Long id;
    /** 书籍ID */
    @Unique
    public String bookId;
    /** 书名 */
    public String name;
    /** 作者 */
    public String author;
    /** 作者ID */
    public String authorId;
    /** 主播 */
    public String anchor;
    /** 默认主播ID */
    public String anchorId;
    /** 虚拟主播ID */
    public String virtualAnchorId;
    /** 默认背景音ID */
    public String baId;
    /** 封面地址 */
    public String coverUrl;
    /** 简介 */
    public String description;
    /** 字数 */
    public String words;
    /** 书籍类型：1 文本，3 EPUB */
    public int type = 1;
    /**
     * This string is separate from the int type field; isEpubBook checks only type, and bookType
     * is used in this class only through its getter and setter.
     */
    public String bookType;
    public String serialStatus;
    public String firstCategoryId;
    public String firstCategory;
    public String secondCategoryId;
    public String secondCategory;
    public String thirdCategoryId;
    public String thirdCategory;
    /**
     * latestChapterId is text, while latestChapterCount below is the number hasText relies on.
     */
    public String latestChapterId;
    public String latestChapterName;
    /** 最新章节数，-1 表示未知 */
    public int latestChapterCount = -1;
    public String updateTime;
    public String chapterUpdateTime;
    /** "1" 表示有音频 */
    public String hasAudio;
    public String audioUpdateTime;
    public String audioLatestChapterName;
    /** 最新音频章节数，-1 表示未知 */
    public int audioLatestChapterCount = -1;
    public String audioSource;
    public String audioSourceSite;
    public String audioSeriaStatus;
    /**
     * Prices are held as text, so any arithmetic on them needs parsing first.
     */
    public String price;
    public String promotionPrice;
    /** 收费方式："0" 免费，"1" 按本，其他按章 */
    public String chargeMode;
    public String chargeSys;
    public String startChargeChapter;
    public String vipBookType;
    public String contentId;
    public String contentType;
    public String storageMedium;
    public String scores;
    public String endTime;
    public String grantEndMsg;
    public String tpCopyright;
    public String sourceSite;
    public String resourceType;
    /** 书籍来源，0 表示不可下载 */
    public int bookSource;
    /** 出版状态："0" 表示已被出版方下架 */
    public String publishStatus;
    /** "1"（OFF_THE_SHELF）表示书城已下架该书 */
    public String offShelf;
    public String lyricStatus;
    /** "0" 表示版权不允许听书 */
    public String ttsStatus;
    public String isHomePage;
    /** 分组名 */
    public String groupName;
    /** 阅读到的文本章节ID */
    public int readTextChapterId;
    /** 收听到的音频章节ID */
    public int listenAudioChapterId;
    /** 是否有更新 */
    public boolean updateStatus;
    /**
     * Stored as its own INTEGER column; this class gives its values no meaning.
     */
    public int visibility;

    /** 阅读进度，不入本表 */
    @Transient
    public IBookProgress progress;

    public Book() {
    }

    /**
     * Takes every persisted field in BOOK column order and is the constructor BookDao.readEntity
     * calls. progress is not a parameter, so a book built this way starts with none, and field
     * defaults such as type 1 and the -1 counts are replaced by whatever is passed.
     */
    public Book(Long id, String bookId, String name, String author, String authorId, String anchor,
            String anchorId, String virtualAnchorId, String baId, String coverUrl, String description,
            String words, int type, String bookType, String serialStatus, String firstCategoryId,
            String firstCategory, String secondCategoryId, String secondCategory, String thirdCategoryId,
            String thirdCategory, String latestChapterId, String latestChapterName, int latestChapterCount,
            String updateTime, String chapterUpdateTime, String hasAudio, String audioUpdateTime,
            String audioLatestChapterName, int audioLatestChapterCount, String audioSource,
            String audioSourceSite, String audioSeriaStatus, String price, String promotionPrice,
            String chargeMode, String chargeSys, String startChargeChapter, String vipBookType,
            String contentId, String contentType, String storageMedium, String scores, String endTime,
            String grantEndMsg, String tpCopyright, String sourceSite, String resourceType, int bookSource,
            String publishStatus, String offShelf, String lyricStatus, String ttsStatus, String isHomePage,
            String groupName, int readTextChapterId, int listenAudioChapterId, boolean updateStatus,
            int visibility) {
        this.id = id;
        this.bookId = bookId;
        this.name = name;
        this.author = author;
        this.authorId = authorId;
        this.anchor = anchor;
        this.anchorId = anchorId;
        this.virtualAnchorId = virtualAnchorId;
        this.baId = baId;
        this.coverUrl = coverUrl;
        this.description = description;
        this.words = words;
        this.type = type;
        this.bookType = bookType;
        this.serialStatus = serialStatus;
        this.firstCategoryId = firstCategoryId;
        this.firstCategory = firstCategory;
        this.secondCategoryId = secondCategoryId;
        this.secondCategory = secondCategory;
        this.thirdCategoryId = thirdCategoryId;
        this.thirdCategory = thirdCategory;
        this.latestChapterId = latestChapterId;
        this.latestChapterName = latestChapterName;
        this.latestChapterCount = latestChapterCount;
        this.updateTime = updateTime;
        this.chapterUpdateTime = chapterUpdateTime;
        this.hasAudio = hasAudio;
        this.audioUpdateTime = audioUpdateTime;
        this.audioLatestChapterName = audioLatestChapterName;
        this.audioLatestChapterCount = audioLatestChapterCount;
        this.audioSource = audioSource;
        this.audioSourceSite = audioSourceSite;
        this.audioSeriaStatus = audioSeriaStatus;
        this.price = price;
        this.promotionPrice = promotionPrice;
        this.chargeMode = chargeMode;
        this.chargeSys = chargeSys;
        this.startChargeChapter = startChargeChapter;
        this.vipBookType = vipBookType;
        this.contentId = contentId;
        this.contentType = contentType;
        this.storageMedium = storageMedium;
        this.scores = scores;
        this.endTime = endTime;
        this.grantEndMsg = grantEndMsg;
        this.tpCopyright = tpCopyright;
        this.sourceSite = sourceSite;
        this.resourceType = resourceType;
        this.bookSource = bookSource;
        this.publishStatus = publishStatus;
        this.offShelf = offShelf;
        this.lyricStatus = lyricStatus;
        this.ttsStatus = ttsStatus;
        this.isHomePage = isHomePage;
        this.groupName = groupName;
        this.readTextChapterId = readTextChapterId;
        this.listenAudioChapterId = listenAudioChapterId;
        this.updateStatus = updateStatus;
        this.visibility = visibility;
    }

    /**
     * Copies the reading positions of src onto dest: the text chapter, the audio chapter and the
     * progress object, each when its flag is set.
     */
    public static void copyProgress(Book src, Book dest, boolean textChapter, boolean audioChapter, boolean progress) {
        // A flag left false leaves dest's value unchanged, and src is read only for the flags that
        // are set, so with all three false neither book is touched.
        if (textChapter) {
            dest.readTextChapterId = src.readTextChapterId;
        }
        if (audioChapter) {
            dest.listenAudioChapterId = src.listenAudioChapterId;
        }
        if (progress) {
            // Only the reference is assigned: afterwards both books hold one progress object, so
            // setReadType on either acts on the object both hold, and a null src.progress clears
            // dest's.
            dest.progress = src.progress;
        }
    }

    /** The read type of the progress; read mode when there is no progress. */
    public int getReadType() {
        // With no progress this returns read mode but does not create progress; only setReadType
        // and setLastReadTime do that.
        return progress != null ? progress.getReadType() : BOOK_READ_TYPE_READ;
    }

    public void setReadType(int readType) {
        // requireProgress runs first, so a book without progress gets a new BookProgress that then
        // receives this read type.
        requireProgress().setReadType(readType);
    }

    public void setLastReadTime(long lastReadTime) {
        // Like setReadType, this attaches new progress when none is present before recording the
        // time.
        requireProgress().setLastReadTime(lastReadTime);
    }

    private IBookProgress requireProgress() {
        if (progress == null) {
            // New progress is keyed by the bookId held right now; a later setBookId does not reach
            // it, and a null bookId is passed as null. The remaining arguments are the constants
            // shown, with read mode as the type.
            progress = new BookProgress(bookId, 1, 0, BOOK_READ_TYPE_READ, 0);
        }
        return progress;
    }

    public boolean isEpubBook() {
        // Only the exact code 3 counts as EPUB; the default 1 and any unknown code do not.
        return type == 3;
    }

    /** A book without text chapters has nothing to read. */
    public boolean hasText() {
        // Only a count of exactly 0 means no text; the default -1 and every positive count both
        // count as having text.
        return latestChapterCount != 0;
    }

    /** Withdrawn by the store or by the publisher: reading, download and purchase stop. */
    public boolean isBlocked() {
        // True when offShelf is exactly "1" or publishStatus is exactly "0"; with both null the
        // book is not blocked. For example, offShelf "0" with publishStatus "0" is still blocked
        // through isOffTheShelf.
        return OFF_THE_SHELF.equals(offShelf) || isOffTheShelf();
    }

    @Override
    public String getCover() {
        // Returns coverUrl as stored, null included.
        return coverUrl;
    }

    @Override
    public boolean isChargeByBook() {
        // The comparison is exact: "1" means per-book charging, "0" means free, and any other
        // value, null included, makes both isChargeByBook and isFree return false.
        return "1".equals(chargeMode);
    }

    @Override
    public boolean isFree() {
        return "0".equals(chargeMode);
    }

    @Override
    public String getDefaultAnchorId() {
        // Returns anchorId; virtualAnchorId plays no part here.
        return anchorId;
    }

    @Override
    public long getDefaultBackAudioId() {
        try {
            // When StringUtils.isBlank reports baId blank the result is 0; otherwise the text is
            // trimmed and parsed, so " 12 " yields 12.
            return StringUtils.isBlank(baId) ? 0 : Long.parseLong(baId.trim());
        } catch (NumberFormatException e) {
            // Text that is not a decimal long, such as "abc" or a number past Long.MAX_VALUE, also
            // yields 0, so callers cannot tell a bad id from a missing one.
            return 0;
        }
    }

    @Override
    public boolean isPublished() {
        // Only an exact "0" marks the book unpublished; null or any other value counts as
        // published.
        return !"0".equals(publishStatus);
    }

    @Override
    public boolean hasAudio() {
        // Only an exact "1" means audio exists; null gives false.
        return "1".equals(hasAudio);
    }

    @Override
    public boolean isOffTheShelf() {
        // Depends on publishStatus alone and ignores offShelf; isBlocked is the check that covers
        // both.
        return !isPublished();
    }

    @Override
    public boolean isValid() {
        // The row id and all other fields play no part; bookId and name must both pass
        // StringUtils.isNotBlank.
        return StringUtils.isNotBlank(bookId) && StringUtils.isNotBlank(name);
    }

    @Override
    public IBookProgress getProgress() {
        // Null until progress is set here or created by setReadType or setLastReadTime.
        return progress;
    }

    @Override
    public void setProgress(IBookProgress progress) {
        // Passing null detaches the progress, after which getReadType falls back to read mode.
        this.progress = progress;
    }

    @Override
    public String desc() {
        // Builds text of the form Book(bookId:..., name:...) from the two identity fields; unset
        // ones print as null.
        return "Book(bookId:" + bookId + ", name:" + name + ")";
    }

    @Override
    public boolean sharable() {
        return true;
    }

    @Override
    public boolean canPlay() {
        // Playback is allowed unless ttsStatus is exactly "0"; null counts as allowed.
        return !"0".equals(ttsStatus);
    }

    /** Identity is bookId, as for WebBook. */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false.
        if (!(obj instanceof Book)) {
            return false;
        }
        Book book = (Book) obj;
        // Books with the same bookId are equal even if their row ids and other fields differ, and
        // two books whose bookId is null are equal to each other.
        return bookId != null ? bookId.equals(book.bookId) : book.bookId == null;
    }

    @Override
    public int hashCode() {
        // Uses only bookId, matching equals, and a null bookId hashes to 0.
        return bookId != null ? bookId.hashCode() : 0;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBookId() {
        return this.bookId;
    }

    /**
     * bookId drives equals, hashCode and the UNIQUE BOOK_ID column, so changing it on a book held
     * in a HashSet or used as a HashMap key leaves it filed under the old hash.
     */
    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return this.author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorId() {
        return this.authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getAnchor() {
        return this.anchor;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public String getAnchorId() {
        return this.anchorId;
    }

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }

    public String getVirtualAnchorId() {
        return this.virtualAnchorId;
    }

    public void setVirtualAnchorId(String virtualAnchorId) {
        this.virtualAnchorId = virtualAnchorId;
    }

    public String getBaId() {
        return this.baId;
    }

    /**
     * getDefaultBackAudioId parses this value on every call, so a non-numeric string is accepted
     * here and only shows up there as 0.
     */
    public void setBaId(String baId) {
        this.baId = baId;
    }

    public String getCoverUrl() {
        return this.coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWords() {
        return this.words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public int getType() {
        return this.type;
    }

    /**
     * isEpubBook reads this value directly, so setting 3 makes the book report EPUB at once.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getBookType() {
        return this.bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public String getSerialStatus() {
        return this.serialStatus;
    }

    public void setSerialStatus(String serialStatus) {
        this.serialStatus = serialStatus;
    }

    public String getFirstCategoryId() {
        return this.firstCategoryId;
    }

    public void setFirstCategoryId(String firstCategoryId) {
        this.firstCategoryId = firstCategoryId;
    }

    public String getFirstCategory() {
        return this.firstCategory;
    }

    public void setFirstCategory(String firstCategory) {
        this.firstCategory = firstCategory;
    }

    public String getSecondCategoryId() {
        return this.secondCategoryId;
    }

    public void setSecondCategoryId(String secondCategoryId) {
        this.secondCategoryId = secondCategoryId;
    }

    public String getSecondCategory() {
        return this.secondCategory;
    }

    public void setSecondCategory(String secondCategory) {
        this.secondCategory = secondCategory;
    }

    public String getThirdCategoryId() {
        return this.thirdCategoryId;
    }

    public void setThirdCategoryId(String thirdCategoryId) {
        this.thirdCategoryId = thirdCategoryId;
    }

    public String getThirdCategory() {
        return this.thirdCategory;
    }

    public void setThirdCategory(String thirdCategory) {
        this.thirdCategory = thirdCategory;
    }

    public String getLatestChapterId() {
        return this.latestChapterId;
    }

    public void setLatestChapterId(String latestChapterId) {
        this.latestChapterId = latestChapterId;
    }

    public String getLatestChapterName() {
        return this.latestChapterName;
    }

    public void setLatestChapterName(String latestChapterName) {
        this.latestChapterName = latestChapterName;
    }

    public int getLatestChapterCount() {
        return this.latestChapterCount;
    }

    /**
     * Setting 0 makes hasText return false; any other value, negative included, makes it true.
     */
    public void setLatestChapterCount(int latestChapterCount) {
        this.latestChapterCount = latestChapterCount;
    }

    public String getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getChapterUpdateTime() {
        return this.chapterUpdateTime;
    }

    public void setChapterUpdateTime(String chapterUpdateTime) {
        this.chapterUpdateTime = chapterUpdateTime;
    }

    public String getHasAudio() {
        return this.hasAudio;
    }

    /**
     * The boolean hasAudio() is true only while this string is exactly "1".
     */
    public void setHasAudio(String hasAudio) {
        this.hasAudio = hasAudio;
    }

    public String getAudioUpdateTime() {
        return this.audioUpdateTime;
    }

    public void setAudioUpdateTime(String audioUpdateTime) {
        this.audioUpdateTime = audioUpdateTime;
    }

    public String getAudioLatestChapterName() {
        return this.audioLatestChapterName;
    }

    public void setAudioLatestChapterName(String audioLatestChapterName) {
        this.audioLatestChapterName = audioLatestChapterName;
    }

    public int getAudioLatestChapterCount() {
        return this.audioLatestChapterCount;
    }

    public void setAudioLatestChapterCount(int audioLatestChapterCount) {
        this.audioLatestChapterCount = audioLatestChapterCount;
    }

    public String getAudioSource() {
        return this.audioSource;
    }

    public void setAudioSource(String audioSource) {
        this.audioSource = audioSource;
    }

    public String getAudioSourceSite() {
        return this.audioSourceSite;
    }

    public void setAudioSourceSite(String audioSourceSite) {
        this.audioSourceSite = audioSourceSite;
    }

    public String getAudioSeriaStatus() {
        return this.audioSeriaStatus;
    }

    public void setAudioSeriaStatus(String audioSeriaStatus) {
        this.audioSeriaStatus = audioSeriaStatus;
    }

    public String getPrice() {
        return this.price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPromotionPrice() {
        return this.promotionPrice;
    }

    public void setPromotionPrice(String promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public String getChargeMode() {
        return this.chargeMode;
    }

    /**
     * Stored as given; isFree and isChargeByBook compare it exactly, so values such as "01" or "
     * 1" match neither.
     */
    public void setChargeMode(String chargeMode) {
        this.chargeMode = chargeMode;
    }

    public String getChargeSys() {
        return this.chargeSys;
    }

    public void setChargeSys(String chargeSys) {
        this.chargeSys = chargeSys;
    }

    public String getStartChargeChapter() {
        return this.startChargeChapter;
    }

    public void setStartChargeChapter(String startChargeChapter) {
        this.startChargeChapter = startChargeChapter;
    }

    public String getVipBookType() {
        return this.vipBookType;
    }

    public void setVipBookType(String vipBookType) {
        this.vipBookType = vipBookType;
    }

    public String getContentId() {
        return this.contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContentType() {
        return this.contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getStorageMedium() {
        return this.storageMedium;
    }

    public void setStorageMedium(String storageMedium) {
        this.storageMedium = storageMedium;
    }

    public String getScores() {
        return this.scores;
    }

    public void setScores(String scores) {
        this.scores = scores;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getGrantEndMsg() {
        return this.grantEndMsg;
    }

    public void setGrantEndMsg(String grantEndMsg) {
        this.grantEndMsg = grantEndMsg;
    }

    public String getTpCopyright() {
        return this.tpCopyright;
    }

    public void setTpCopyright(String tpCopyright) {
        this.tpCopyright = tpCopyright;
    }

    public String getSourceSite() {
        return this.sourceSite;
    }

    public void setSourceSite(String sourceSite) {
        this.sourceSite = sourceSite;
    }

    public String getResourceType() {
        return this.resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public int getBookSource() {
        return this.bookSource;
    }

    public void setBookSource(int bookSource) {
        this.bookSource = bookSource;
    }

    public String getPublishStatus() {
        return this.publishStatus;
    }

    /**
     * Any value other than exactly "0", including null, keeps isPublished true and isOffTheShelf
     * false.
     */
    public void setPublishStatus(String publishStatus) {
        this.publishStatus = publishStatus;
    }

    public String getOffShelf() {
        return this.offShelf;
    }

    /**
     * Only "1" matters to isBlocked; any other value leaves blocking to publishStatus.
     */
    public void setOffShelf(String offShelf) {
        this.offShelf = offShelf;
    }

    public String getLyricStatus() {
        return this.lyricStatus;
    }

    public void setLyricStatus(String lyricStatus) {
        this.lyricStatus = lyricStatus;
    }

    public String getTtsStatus() {
        return this.ttsStatus;
    }

    /**
     * Setting "0" makes canPlay return false; any other value allows it.
     */
    public void setTtsStatus(String ttsStatus) {
        this.ttsStatus = ttsStatus;
    }

    public String getIsHomePage() {
        return this.isHomePage;
    }

    public void setIsHomePage(String isHomePage) {
        this.isHomePage = isHomePage;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getReadTextChapterId() {
        return this.readTextChapterId;
    }

    /**
     * Changes only this column value; the progress object, if any, is not touched.
     */
    public void setReadTextChapterId(int readTextChapterId) {
        this.readTextChapterId = readTextChapterId;
    }

    public int getListenAudioChapterId() {
        return this.listenAudioChapterId;
    }

    public void setListenAudioChapterId(int listenAudioChapterId) {
        this.listenAudioChapterId = listenAudioChapterId;
    }

    /**
     * Named getUpdateStatus rather than isUpdateStatus; BookDao reads it through this name and
     * binds it as 1 or 0.
     */
    public boolean getUpdateStatus() {
        return this.updateStatus;
    }

    public void setUpdateStatus(boolean updateStatus) {
        this.updateStatus = updateStatus;
    }

    public int getVisibility() {
        return this.visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }
}
