/*
 * Holds a web book's chapter list parsed from its catalog page and serves it through the catalog
 * interface, with index and size lookups going through ListUtils.
 */
package com.alnedex.hmreader.app.bean;

import com.iflytek.lab.util.ListUtils;

import java.util.List;

/**
 * 网络书的目录，从目录网页解析得到
 */
public class WebCatalog implements ICatalog<WebChapterInfo> {

    /** 目录网页地址 */
    public String catalogUrl;
    public List<WebChapterInfo> catalog;

    @Override
    public List<WebChapterInfo> getCatalog() {
        return catalog;
    }

    @Override
    public WebChapterInfo get(int index) {
        return ListUtils.getItem(catalog, index);
    }

    @Override
    public int size() {
        return ListUtils.size(catalog);
    }
}
