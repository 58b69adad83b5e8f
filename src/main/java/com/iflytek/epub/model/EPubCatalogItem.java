package com.iflytek.epub.model;

/**
 * 目录（toc）中的一项：标题及它指向的 spine 项
 */
public class EPubCatalogItem {

    /** 目录标题 */
    public final String text;
    /** 指向的 spine 项序号，从 0 开始 */
    public final int spineIndex;

    public EPubCatalogItem(String text, int spineIndex) {
        this.text = text;
        this.spineIndex = spineIndex;
    }
}
