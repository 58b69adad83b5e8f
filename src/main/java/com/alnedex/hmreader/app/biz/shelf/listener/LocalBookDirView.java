package com.alnedex.hmreader.app.biz.shelf.listener;

import com.alnedex.hmreader.app.biz.shelf.domain.LocalBookDirItem;

import java.util.List;

/**
 * View of LocalBookDirPresenter: the entries of one folder.
 */
public interface LocalBookDirView {

    void showLoading();

    void hideLoading();

    void showItems(List<LocalBookDirItem> items);

    void showEmpty();
}
