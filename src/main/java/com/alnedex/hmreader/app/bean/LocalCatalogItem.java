/*
 * Describes one chapter of a local book by its position in the chapter list, its title and the
 * span of its text in the whole book; the position also serves as the chapter id.
 */
package com.alnedex.hmreader.app.bean;

/**
 * 本地 txt 书的一章：章节名，以及正文在整本书文本中的位置
 */
public class LocalCatalogItem implements ICatalogItem {

    private final int chapterIndex;
    private final String name;
    /** 正文在整本书文本中的起止位置 [start, end) */
    private final int start;
    private final int end;

    public LocalCatalogItem(int chapterIndex, String name, int start, int end) {
        this.chapterIndex = chapterIndex;
        this.name = name;
        this.start = start;
        this.end = end;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getChapterIndex() {
        return String.valueOf(chapterIndex);
    }

    /**
     * The position is always known here, so defaultIndex is not used.
     */
    @Override
    public int getChapterIndex(int defaultIndex) {
        return chapterIndex;
    }

    /** 本地章节没有服务器的章节ID，用序号 */
    @Override
    public int getChapterId() {
        return chapterIndex;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
