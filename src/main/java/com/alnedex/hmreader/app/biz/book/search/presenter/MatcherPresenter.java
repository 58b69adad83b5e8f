/*
 * Loads the site matcher rules on an I/O thread and delivers them to the attached view on the main
 * thread. Success passes the DTO's data to onMatcherLoaded, and any error passes null, so the view
 * must accept null. If no view is attached when the result arrives, the result is dropped.
 */
package com.alnedex.hmreader.app.biz.book.search.presenter;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.book.search.bean.WebMatcherWrapper;
import com.alnedex.hmreader.app.biz.book.search.history.store.WebSiteRuleManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class MatcherPresenter extends BasePresenter<MatcherPresenter.MatcherView> {

    public void loadMatcher() {
        // Each call starts a fresh subscription, and the returned disposable is not kept, so a
        // load cannot be cancelled from here.
        WebSiteRuleManager.loadMatcherWrapper()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<WebMatcherWrapper>>() {
                    @Override
                    public void accept(DTO<WebMatcherWrapper> matcherWrapperDTO) throws Exception {
                        MatcherView view = getView();
                        if (view != null) {
                            // The DTO's data is passed on without checking its status.
                            view.onMatcherLoaded(matcherWrapperDTO.data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MatcherView view = getView();
                        if (view != null) {
                            view.onMatcherLoaded(null);
                        }
                    }
                });
    }

    public interface MatcherView {

        void onMatcherLoaded(WebMatcherWrapper matcherWrapper);
    }
}
