/*
 * Wraps the chapter list of a store text book as an ICatalog, passing index lookups and size
 * counts to ListUtils.
 */
package com.alnedex.hmreader.app.bean;

import com.iflytek.lab.util.ListUtils;

import java.util.List;

/**
 * 书城文本书的目录，由服务器给出
 */
public class TextCatalog implements ICatalog<TextChapterInfo> {

    private List<TextChapterInfo> catalog;

    /**
     * Leaves the list null; getCatalog then returns null.
     */
    public TextCatalog() {
    }

    public TextCatalog(List<TextChapterInfo> catalog) {
        this.catalog = catalog;
    }

    @Override
    public List<TextChapterInfo> getCatalog() {
        return catalog;
    }

    @Override
    public TextChapterInfo get(int index) {
        return ListUtils.getItem(catalog, index);
    }

    @Override
    public int size() {
        return ListUtils.size(catalog);
    }
}
