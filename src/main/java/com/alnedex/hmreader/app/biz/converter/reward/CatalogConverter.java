package com.alnedex.hmreader.app.biz.converter.reward;

import com.iflytek.epub.model.EPubCatalogItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the catalog entry for a position of one spine file of an epub.
 */
public class CatalogConverter {

    /** The spine file this converter is for. */
    public final int index;
    private final List<EPubCatalogItem> items;

    private CatalogConverter(int index, List<EPubCatalogItem> items) {
        this.index = index;
        this.items = items == null ? new ArrayList<EPubCatalogItem>() : items;
    }

    /**
     * @param items the catalog entries at or before the spine file, in catalog order
     */
    public static CatalogConverter create(int index, List<EPubCatalogItem> items) {
        return new CatalogConverter(index, items);
    }

    /** The last entry pointing at the spine file or an earlier one; null when there is none. */
    public EPubCatalogItem findItem(int spineIndex, int textOffset) {
        EPubCatalogItem found = null;
        for (EPubCatalogItem item : items) {
            if (item.spineIndex <= spineIndex) {
                found = item;
            }
        }
        return found;
    }
}
