/*
 * Turns a keyword into a web search URL for the view. The engine list comes from a static cache or
 * is loaded on an IO thread through SearchEngineProvider and then cached. A default engine is
 * picked from that list, and its URL is built with extra keywords from WebSearchFragment.
 */
package com.alnedex.hmreader.app.biz.book.search.presenter2;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.SearchEngine;
import com.alnedex.hmreader.app.biz.book.search.history.store.SearchEngineProvider;
import com.alnedex.hmreader.app.biz.book.search.ui.WebSearchFragment;
import com.alnedex.hmreader.app.biz.common.HMApp;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

/**
 * 异步加载当前可用的{@link SearchEngine}
 */
public class SearchEnginePresenter extends BasePresenter<SearchEnginePresenter.SearchEngineView> {

    /**
     * Shared across instances and threads; volatile so a list stored on the main thread is seen by
     * later reads.
     */
    private volatile static List<SearchEngine> cachedEngines = null;

    /**
     * Returns a cached list immediately as a successful DTO, otherwise a load that emits on the
     * main thread.
     */
    private static Observable<DTO<List<SearchEngine>>> getEngines() {
        List<SearchEngine> engines = cachedEngines;
        return engines != null ? Observable.just(DTO.success(engines)) : SearchEngineProvider.loadEngines()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void search(final String keyword, final int sort, final int pageIndex) {
        // A blank keyword does nothing, not even a view callback.
        if (StringUtils.isBlank(keyword)) return;
        final SearchEngineView view = getView();
        if (!IflyHelper.isConnectNetwork(HMApp.getApp())) {
            if (view != null) {
                view.showNetworkError();
            }
        } else {
            getEngines().observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<DTO<List<SearchEngine>>>() {
                        @Override
                        public void accept(DTO<List<SearchEngine>> enginesDTO) throws Exception {
                            // Stores whatever data arrived, so a load that leaves null data makes
                            // the next search load again.
                            cachedEngines = enginesDTO.data;
                            pickEngine(enginesDTO, keyword, sort);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            SearchEngineView aView = getView();
                            if (aView != null) {
                                aView.showNetworkError();
                            }
                        }
                    });
        }
    }

    private SearchEngine pickEngine(DTO<List<SearchEngine>> enginesDTO, String keyword, int sort) {
        SearchEngineView view = getView();
        if (view == null) return null;
        // Failed or empty engine lists, a missing view or no default engine end silently, with no
        // view callback.
        if (!enginesDTO.success() || ListUtils.isEmpty(enginesDTO.data)) return null;
        SearchEngine engine = com.alnedex.hmreader.app.biz.book.search.presenter.SearchEnginePresenter.pickDefaultEngine(enginesDTO.data);
        if (engine == null) return null;
        String[] keywords = WebSearchFragment.getSearchKeywords();
        // Baidu URLs are built with an added from parameter whose value depends on whether sort is
        // 1; other engines use plain build.
        view.showSearchUrl(engine.isBaidu() ? engine.buildEx(keyword, keywords, "from", sort == 1 ? "YOUR_BAIDU_FROM_ID_B" : "YOUR_BAIDU_FROM_ID_A") : engine.build(keyword, keywords), engine);
        return engine;
    }

    public interface SearchEngineView {

        void showSearchUrl(String searchUrl, SearchEngine searchEngine);

        void showNetworkError();
    }
}
