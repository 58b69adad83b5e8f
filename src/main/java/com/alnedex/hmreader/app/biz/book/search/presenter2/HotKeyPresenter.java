/*
 * Loads the hot search keywords once per process and serves later requests from a static cache
 * until clearCache is called. Fetched results are delivered on the main thread to the attached
 * view, if there is one.
 */
package com.alnedex.hmreader.app.biz.book.search.presenter2;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.biz.book.bean.HotKeyInfo;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.RemoteBookRepository;
import com.alnedex.hmreader.app.rx.ApiResult;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class HotKeyPresenter extends BasePresenter<HotKeyPresenter.HotKeyView> {


    /**
     * Shared by every presenter instance; null means not loaded yet.
     */
    private static List<HotKeyInfo> hotKeys = null;

    public static final void clearCache() {
        hotKeys = null;
    }

    public void loadHotKeys() {
        // A cached list is shown synchronously without a network call.
        if (hotKeys != null) {
            HotKeyView view = getView();
            if (view != null) {
                view.showHotKeys(hotKeys);
            }
        } else {
            RemoteBookRepository.fetchHotKeys(null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ApiResult<List<HotKeyInfo>>>() {
                        @Override
                        public void accept(ApiResult<List<HotKeyInfo>> result) throws Exception {
                            HotKeyView view = getView();
                            if (view != null) {
                                // An empty or null list is shown but not cached, so the next call
                                // fetches again.
                                if (ListUtils.isEmpty(result.data)) {
                                    view.showHotKeys(result.data);
                                } else {
                                    hotKeys = result.data;
                                    view.showHotKeys(result.data);
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // On failure the view gets null and the cache stays unset.
                            HotKeyView view = getView();
                            if (view != null) {
                                view.showHotKeys(null);
                            }
                        }
                    });
        }
    }

    public interface HotKeyView {

        void showHotKeys(List<HotKeyInfo> hotKeys);

    }
}
