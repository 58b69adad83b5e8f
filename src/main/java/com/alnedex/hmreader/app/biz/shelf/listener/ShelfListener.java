package com.alnedex.hmreader.app.biz.shelf.listener;

/**
 * Told by LocalBookAdapter when its list or its ticks change.
 */
public interface ShelfListener {

    void onBooksChanged();

    /** checkedCount: how many files are ticked for the shelf */
    void updateAddToShelf(int checkedCount);
}
