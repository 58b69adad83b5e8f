/*
 * Pairs a catalog entry with its locked (charged) flag and forwards the entry's name, chapter
 * index and chapter id.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.bean;

import com.alnedex.hmreader.app.bean.ICatalogItem;

/**
 * 目录列表中的一行：一章，是否要付费才能读
 */
public class CatalogItem {

    public final ICatalogItem item;
    /** 付费章节：收费的书从开始收费的一章起 */
    public final boolean locked;

    public CatalogItem(ICatalogItem item, boolean locked) {
        this.item = item;
        this.locked = locked;
    }

    public String getName() {
        return item.getName();
    }

    /** 章节序号，从 1 开始 */
    public int getChapterIndex() {
        return item.getChapterIndex(-1);
    }

    public int getChapterId() {
        return item.getChapterId();
    }
}
