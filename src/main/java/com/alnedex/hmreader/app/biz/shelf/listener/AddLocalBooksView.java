package com.alnedex.hmreader.app.biz.shelf.listener;

/**
 * View of AddLocalBooksPresenter.
 */
public interface AddLocalBooksView {

    void showLoading();

    void hideLoading();

    /** count: how many books went on the shelf */
    void showAddSuccess(Integer count);

    void showAddFailure();
}
