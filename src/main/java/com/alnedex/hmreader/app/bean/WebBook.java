/*
 * Represents a book taken from a web source as an IBook, holding its ids, name, cover, catalog and
 * parse addresses, site and group. Most IBook queries get fixed answers: no description or author,
 * free, published, never off the shelf, no audio, not sharable, yet playable. Three of the
 * constructors attach a fresh BookProgress, while the full-field constructor leaves progress null
 * until setProgress is called. Equality and hashing use bookId alone, so instances with the same
 * bookId count as one book in sets and maps.
 */
package com.alnedex.hmreader.app.bean;

import android.support.annotation.Keep;

import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.annotation.DefaultValue;

/**
 * 网络版书籍实体
 */
@Keep
public class WebBook implements IBook {

    /**
     * 书籍ID
     */
    public Long id;
    /**
     * 书籍ID
     */
    public String bookId;

    /**
     * 书名
     */
    public String name;

    /**
     * 封面图片
     */
    public String cover;
    /**
     * 目录URL
     */
    public String catalogUrl;
    /**
     * 目录URL phone
     */
    public String catalogPhoneUrl;

    /**
     * 解析路径
     */
    public String parseUrl;

    /**
     * 阅读进度
     */
    public IBookProgress progress;

    public String siteId;
    public String thirdBookId;

    /**
     * 是否是动态版块的书 1:是 0：否
     */
    @DefaultValue(value = "0")
    public String isDynamicPlate;

    public String groupName;


    public WebBook(String bookId, String name) {
        this.bookId = bookId;
        this.name = name;
        this.progress = new BookProgress(bookId, 1, 0, Book.BOOK_READ_TYPE_READ, 0);
    }

    public WebBook(Long id, String bookId, String name, String cover, String catalogUrl) {
        this.id = id;
        this.bookId = bookId;
        this.name = name;
        this.cover = cover;
        this.catalogUrl = catalogUrl;
        this.progress = new BookProgress(bookId, 1, 0, Book.BOOK_READ_TYPE_READ, 0);
    }

    /**
     * bookId has not been assigned yet when this runs, so the progress is created with a null book
     * id.
     */
    public WebBook() {
        this.progress = new BookProgress(bookId, 1, 0, Book.BOOK_READ_TYPE_READ, 0);
    }

    /**
     * Unlike the other constructors, this one creates no progress, so getProgress returns null
     * until setProgress is called.
     */
    public WebBook(Long id, String bookId, String name, String cover, String catalogUrl, String catalogPhoneUrl, String parseUrl,
                   String siteId, String isDynamicPlate, String thirdBookId, String groupName) {
        this.id = id;
        this.bookId = bookId;
        this.name = name;
        this.cover = cover;
        this.catalogUrl = catalogUrl;
        this.catalogPhoneUrl = catalogPhoneUrl;
        this.parseUrl = parseUrl;
        this.siteId = siteId;
        this.isDynamicPlate = isDynamicPlate;
        this.thirdBookId = thirdBookId;
        this.groupName = groupName;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getBookId() {
        return bookId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getGroupName() {
        return groupName;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getAuthor() {
        return null;
    }

    @Override
    public String getCover() {
        return cover;
    }

    /**
     * Every web book reports type code 5, whatever its fields hold.
     */
    @Override
    public int getType() {
        return 5;
    }

    /**
     * The charging answers are fixed: charge mode "0", not charged by book, and free.
     */
    @Override
    public String getChargeMode() {
        return "0";
    }

    @Override
    public boolean isChargeByBook() {
        return false;
    }

    @Override
    public boolean isFree() {
        return true;
    }

    @Override
    public String getDefaultAnchorId() {
        return null;
    }

    @Override
    public long getDefaultBackAudioId() {
        return 0;
    }

    @Override
    public boolean isPublished() {
        return true;
    }

    @Override
    public boolean hasAudio() {
        return false;
    }

    @Override
    public boolean isOffTheShelf() {
        return false;
    }

    /**
     * Both bookId and name must pass the StringUtils.isEmpty test; for example, bookId "b1" with
     * name "" is invalid.
     */
    @Override
    public boolean isValid() {
        return !StringUtils.isEmpty(bookId) && !StringUtils.isEmpty(name);
    }

    @Override
    public IBookProgress getProgress() {
        return progress;
    }

    @Override
    public void setProgress(IBookProgress progress) {
        this.progress = progress;
    }

    @Override
    public String desc() {
        return "WebBook(bookId:" + bookId + ", name:" + name + ")";
    }

    @Override
    public boolean sharable() {
        return false;
    }

    public String getCatalogUrl() {
        return catalogUrl;
    }

    public void setCatalogUrl(String catalogUrl) {
        this.catalogUrl = catalogUrl;
    }

    /**
     * Shows progress through its own toString, unlike desc, which gives only bookId and name.
     */
    @Override
    public String toString() {
        return "WebBook{" +
                "id=" + id +
                ", bookId='" + bookId + '\'' +
                ", name='" + name + '\'' +
                ", cover='" + cover + '\'' +
                ", catalogUrl='" + catalogUrl + '\'' +
                ", progress=" + progress +
                '}';
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Only this field changes, and progress keeps the book id it was created with; changing bookId
     * while the book sits in a hash set or map also changes its hash.
     */
    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getThirdBookId() {
        return thirdBookId;
    }

    public void setThirdBookId(String thirdBookId) {
        this.thirdBookId = thirdBookId;
    }

    /**
     * Only the exact string "1" counts; null, "0" or any other value gives false.
     */
    public boolean isDynamicPlate() {
        return "1".equals(isDynamicPlate);
    }

    public String getIsDynamicPlate() {
        return isDynamicPlate;
    }

    public void setIsDynamicPlate(String isDynamicPlate) {
        this.isDynamicPlate = isDynamicPlate;
    }

    /**
     * Compares bookId only, so books "b1"/"Alpha" and "b1"/"Beta" are equal, and so are two books
     * whose bookId is null; instanceof also lets subclasses compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (!(obj instanceof WebBook)) {
            return false;
        }
        final WebBook book = (WebBook) obj;
        return bookId != null ? bookId.equals(book.bookId) : book.bookId == null;

    }

    /**
     * Matches equals by hashing bookId alone, with 0 for a null bookId, so books that are equal
     * always share a hash.
     */
    @Override
    public int hashCode() {
        return bookId != null ? bookId.hashCode() : 0;
    }

    public String getParseUrl() {
        return parseUrl;
    }

    public void setParseUrl(String parseUrl) {
        this.parseUrl = parseUrl;
    }

    @Override
    public boolean canPlay() {
        return true;
    }

    @Override
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getCatalogPhoneUrl() {
        return catalogPhoneUrl;
    }

    public void setCatalogPhoneUrl(String catalogPhoneUrl) {
        this.catalogPhoneUrl = catalogPhoneUrl;
    }
}
