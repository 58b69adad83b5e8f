/*
 * Describes one chapter of a web book by the page it sits on and the pages of the chapters before
 * and after it, so reading can move from page to page without a numbered catalog. The catalog-item
 * methods return fixed placeholders because these chapters carry no index or numeric id.
 */
package com.alnedex.hmreader.app.bean;

/**
 * 网络书的一章：所在网页地址及前后章的网页地址
 */
public class WebChapterInfo implements ICatalogItem {

    /** 书籍ID */
    public String bookId;
    /** 章节ID，网页地址的 MD5 */
    public String id;
    /** 网站自己的章节ID */
    public String thirdChapterId;
    public String name;
    /** 章节网页地址 */
    public String url;
    public String preChapterUrl;
    public String nextChapterUrl;

    public WebChapterInfo(String bookId, String name, String url) {
        this.bookId = bookId;
        this.name = name;
        this.url = url;
    }

    /**
     * The chapter at the book's saved web page (its url may be blank); null without progress.
     */
    public static WebChapterInfo generateFromBookProgress(IBookProgress progress) {
        // Without progress there is no chapter; otherwise the book id and name are left empty and
        // only the saved url is kept.
        if (progress == null) {
            return null;
        }
        return new WebChapterInfo("", "", progress.getUrl());
    }

    public String getBookId() {
        return bookId;
    }

    @Override
    public String getName() {
        return name;
    }

    /** 网页章节没有序号 */
    @Override
    public String getChapterIndex() {
        return "";
    }

    @Override
    public int getChapterIndex(int defaultIndex) {
        // A web chapter has no index of its own, so whatever default the caller passes comes back
        // unchanged; for example, 5 gives 5.
        return defaultIndex;
    }

    /** 网页章节没有数字ID */
    @Override
    public int getChapterId() {
        return 0;
    }

    public String getUrl() {
        return url;
    }

    public String getPreChapterUrl() {
        return preChapterUrl;
    }

    public void setPreChapterUrl(String preChapterUrl) {
        this.preChapterUrl = preChapterUrl;
    }

    public String getNextChapterUrl() {
        return nextChapterUrl;
    }

    public void setNextChapterUrl(String nextChapterUrl) {
        this.nextChapterUrl = nextChapterUrl;
    }
}
