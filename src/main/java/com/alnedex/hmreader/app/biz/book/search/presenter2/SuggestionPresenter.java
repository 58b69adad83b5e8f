/*
 * Fetches keyword suggestions for the view and remembers each non-empty answer per keyword in an
 * instance map, so a repeated keyword is served without a request. Results arrive on the main
 * thread; a blank keyword clears the view with null.
 */
package com.alnedex.hmreader.app.biz.book.search.presenter2;

import android.annotation.SuppressLint;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.book.bean.SuggestInfo;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.RemoteBookRepository;
import com.alnedex.hmreader.app.rx.ApiResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class SuggestionPresenter extends BasePresenter<SuggestionPresenter.SuggestionView> {

    private static final String TAG = "SuggestionPresenter";

    /**
     * Keyed by the exact keyword string, owned by this presenter and never evicted.
     */
    private Map<String, List<SuggestInfo>> cache = new HashMap<>();

    @SuppressLint("CheckResult")
    public void loadSuggestions(final String keyword) {
        if (StringUtils.isBlank(keyword)) {
            SuggestionView view = getView();
            if (view != null) {
                view.showSuggestions(null);
            }
        } else {
            // An empty list is never stored, so a hit always holds suggestions.
            List<SuggestInfo> ret = cache.get(keyword);
            if (ret != null) {
                SuggestionView view = getView();
                if (view != null) {
                    view.showSuggestions(ret);
                    Logging.d(TAG, "命中缓存");
                }
            } else {
                RemoteBookRepository.fetchSuggestions(keyword, null)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<ApiResult<List<SuggestInfo>>>() {
                            @Override
                            public void accept(ApiResult<List<SuggestInfo>> result) throws Exception {
                                SuggestionView view = getView();
                                if (view != null) {
                                    // Empty or null results are shown but not cached, so the same
                                    // keyword is requested again next time.
                                    if (ListUtils.isNotEmpty(result.data)) {
                                        Logging.d(TAG, "更新缓存");
                                        cache.put(keyword, result.data);
                                    }
                                    view.showSuggestions(result.data);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                SuggestionView view = getView();
                                if (view != null) {
                                    // A failed request shows an empty list, unlike the null sent
                                    // for a blank keyword.
                                    view.showSuggestions(new ArrayList<SuggestInfo>());
                                }
                            }
                        });
            }
        }
    }

    public interface SuggestionView {

        void showSuggestions(List<SuggestInfo> suggestions);
    }
}
