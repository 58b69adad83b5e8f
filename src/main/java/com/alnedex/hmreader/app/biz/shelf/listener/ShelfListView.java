package com.alnedex.hmreader.app.biz.shelf.listener;

import com.alnedex.hmreader.app.biz.shelf.domain.LocalBookItem;

import java.util.List;

/**
 * View of ShelfListPresenter: the list of local book files.
 */
public interface ShelfListView {

    void showLoading();

    void hideLoading();

    void showBooks(List<LocalBookItem> books);

    void showLoadFailed();
}
