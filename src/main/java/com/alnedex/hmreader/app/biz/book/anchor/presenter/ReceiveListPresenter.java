/*
 * Loads, page by page, the users who received the given user's voice, and tells the view when a
 * page starts, fails or arrives. Results come back on the main thread, and the view is looked up
 * on arrival so a detached view is skipped.
 */
package com.alnedex.hmreader.app.biz.book.anchor.presenter;

import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMReceiveListResp;
import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.ListUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 领取了某位用户声音的书友，分页读取，每页 10 条
 */
public class ReceiveListPresenter extends BasePresenter<ReceiveListPresenter.ReceiveListView> {

    private static final int PAGE_SIZE = 10;

    private final String userId;

    public ReceiveListPresenter(String userId) {
        this.userId = userId;
    }

    /**
     * The page number goes unchanged into the request and back to onLoadSuccess, so the view can
     * tell a first page from a later one. Every call starts a new request without checking for one
     * already running.
     */
    public void loadPage(final int page) {
        ReceiveListView view = getView();
        if (view != null) {
            view.onLoadStart();
        }
        UserManager.getKeepVoiceModule().getUserVoiceModel().getReceivedVoices(userId, page, PAGE_SIZE, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<HMReceiveListResp>>() {
                    @Override
                    public void accept(DTO<HMReceiveListResp> dto) {
                        ReceiveListView view = getView();
                        if (view == null) {
                            return;
                        }
                        if (dto.success()) {
                            // hasMore is true when the page came back full: 10 voices gives true
                            // and 7 gives false. A last page of exactly 10 therefore costs one
                            // more request, which returns fewer.
                            view.onLoadSuccess(dto.data, page, ListUtils.size(dto.data.voices) >= PAGE_SIZE);
                        } else {
                            view.onLoadFailed();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ReceiveListView view = getView();
                        if (view != null) {
                            view.onLoadFailed();
                        }
                    }
                });
    }

    public interface ReceiveListView {

        void onLoadStart();

        void onLoadFailed();

        void onLoadSuccess(HMReceiveListResp resp, int page, boolean hasMore);
    }
}
