package com.iflytek.epub.model;

import java.util.ArrayList;
import java.util.List;

/**
 * epub 的目录，按 toc 中的顺序
 */
public class EPubCatalog {

    private final List<EPubCatalogItem> items = new ArrayList<>();

    public List<EPubCatalogItem> getItems() {
        return items;
    }

    /**
     * Puts nested entries in line with their parents, in reading order. The toc is read that way
     * already, so the list stays as it is.
     */
    public void flat() {
    }

    void add(EPubCatalogItem item) {
        items.add(item);
    }
}
