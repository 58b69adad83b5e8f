/*
 * Loads the search engine list from SearchEngineProvider on the io scheduler and hands it to the
 * view on the main thread, together with the engine to select. The selection is remembered only as
 * an engine id stored in AnchorConfig by saveSelectedEngine, and later refreshes match it against
 * the loaded list. An empty result or a failed load falls back to
 * SearchEngineProvider.defaultEngines().
 */
package com.alnedex.hmreader.app.biz.book.search.presenter;

import android.text.TextUtils;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.SearchEngine;
import com.alnedex.hmreader.app.biz.book.search.history.store.SearchEngineProvider;
import com.alnedex.hmreader.app.biz.config.AnchorConfig;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Description : 搜索引擎数据获取层
 */
public class SearchEnginePresenter extends BasePresenter<SearchEnginePresenter.SearchEngineView> {

    private static Observable<DTO<List<SearchEngine>>> buildEngineRequest() {
        return SearchEngineProvider.loadEngines()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A null engine is ignored, so the previously stored id stays.
     */
    public static void saveSelectedEngine(SearchEngine engine) {
        if (engine != null) {
            AnchorConfig.saveSearchEngineId(engine.id);
        }
    }
    
    /**
     * Results are dropped if no view is attached when the load finishes.
     */
    public void refreshEngines() {
        buildEngineRequest()
                .subscribe(new Consumer<DTO<List<SearchEngine>>>() {
                    @Override
                    public void accept(DTO<List<SearchEngine>> dto) throws Exception {
                        SearchEngineView searchEngineView = getView();
                        if (searchEngineView != null) {
                            if (ListUtils.isEmpty(dto.data)) {
                                // An empty or null list is replaced by the default engines before
                                // any selection happens.
                                dto.data = SearchEngineProvider.defaultEngines();
                            }
                            String engineId = AnchorConfig.getSearchEngineId();
                            // The starting choice is the stored-id match, or else the first
                            // engine. The loop below may replace it, but an id that matches
                            // nothing leaves this choice in place.
                            SearchEngine selectEngine = pickDefaultEngine(dto.data);
                            if (ListUtils.isNotEmpty(dto.data)) {
                                // Example: with stored id b, the list [a, b] selects b, while [a,
                                // c] keeps a from pickDefaultEngine.
                                if (StringUtils.isNotBlank(engineId)) {
                                    for (SearchEngine engine : dto.data) {
                                        if (TextUtils.equals(engineId, engine.id)) {
                                            selectEngine = engine;
                                            break;
                                        }
                                    }
                                } else {
                                    selectEngine = dto.data.get(0);
                                }
                            }
                            searchEngineView.showEngines(dto.data, selectEngine);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        SearchEngineView searchEngineView = getView();
                        if (searchEngineView != null) {
                            // On error, the defaults are shown with the same id-based selection,
                            // so the view always receives a list on either path.
                            List<SearchEngine> engines = SearchEngineProvider.defaultEngines();
                            searchEngineView.showEngines(engines, pickDefaultEngine(engines));
                        }
                    }
                });
    }

    /**
     * Returns the engine whose id equals the stored id, else the first engine, and null only for a
     * null or empty list.
     */
    public static SearchEngine pickDefaultEngine(List<SearchEngine> engines) {
        String engineId = AnchorConfig.getSearchEngineId();
        SearchEngine targetEngine = null;
        if (ListUtils.isNotEmpty(engines)) {
            if (StringUtils.isNotBlank(engineId)) {
                for (SearchEngine engine : engines) {
                    if (TextUtils.equals(engineId, engine.id)) {
                        return engine;
                    }
                }
            }
            targetEngine = engines.get(0);
        }
        return targetEngine;
    }

    public interface SearchEngineView {

        void showEngines(List<SearchEngine> engineList, SearchEngine targetEngine);

    }
}
