/*
 * Holds the chapter list of a local book and serves it through the ICatalog interface, handing
 * index lookups and size counts to ListUtils instead of reading the list directly.
 */
package com.alnedex.hmreader.app.bean;

import com.iflytek.lab.util.ListUtils;

import java.util.List;

/**
 * 本地 txt 书的目录，从书的文本中按章节标题分出
 */
public class LocalCatalog implements ICatalog<LocalCatalogItem> {

    private final List<LocalCatalogItem> catalog;

    public LocalCatalog(List<LocalCatalogItem> catalog) {
        this.catalog = catalog;
    }

    @Override
    public List<LocalCatalogItem> getCatalog() {
        return catalog;
    }

    @Override
    public LocalCatalogItem get(int index) {
        return ListUtils.getItem(catalog, index);
    }

    @Override
    public int size() {
        return ListUtils.size(catalog);
    }
}
