/*
 * Feeds stored search history to the UI and passes keyword save, delete and clear requests on to
 * SearchHistoryStore. Loading wraps each stored record in a WebSearchHistoryItem and sorts the
 * items newest first. The write operations are fire-and-forget: they subscribe with no-op
 * callbacks, so their results and errors are dropped.
 */
package com.alnedex.hmreader.app.biz.book.search.history;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.WebSearchHistory;
import com.alnedex.hmreader.app.biz.book.search.bean.WebSearchHistoryItem;
import com.alnedex.hmreader.app.biz.book.search.history.store.SearchHistoryStore;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 搜索历史业务类
 *
 */

public class SearchHistoryManager {

    /**
     * Sorts by descending time. For times 1000 and 2000, compare returns 2000 compared to 1000,
     * which is positive, so the 2000 item sorts first.
     */
    private static final class TimeComparator implements Comparator<WebSearchHistoryItem> {

        @Override
        public int compare(WebSearchHistoryItem obj1, WebSearchHistoryItem obj2) {
            return compareByTime(obj1, obj2);
        }

        public int compareByTime(WebSearchHistoryItem obj1, WebSearchHistoryItem obj2) {
            Long time1 = obj1.mSearchHistory.time;
            Long time2 = obj2.mSearchHistory.time;
            return Long.valueOf(time2).compareTo(time1);
        }
    }

    /**
     * 加载搜索的历史记录
     */
    public Observable<DTO<List<WebSearchHistoryItem>>> loadHistory() {
        // The store emits on the io scheduler, the mapping also runs on io, and the final DTO
        // reaches subscribers on the main thread. A null or empty list yields a DTO whose data is
        // left unset.
        return SearchHistoryStore.getInstance().loadAllAsync()
                .observeOn(Schedulers.io())
                .flatMap(new Function<DTO<List<WebSearchHistory>>, ObservableSource<DTO<List<WebSearchHistoryItem>>>>() {
                    @Override
                    public ObservableSource<DTO<List<WebSearchHistoryItem>>> apply(DTO<List<WebSearchHistory>> in) throws Exception {
                        DTO<List<WebSearchHistoryItem>> out = new DTO<>(0);
                        Observable result;
                        if (ListUtils.isEmpty(in.data)) {
                            result = Observable.just(out);
                        } else {
                            List<WebSearchHistoryItem> items = new ArrayList<>(in.data.size());
                            for (WebSearchHistory history : in.data) {
                                WebSearchHistoryItem item = new WebSearchHistoryItem();
                                item.mSearchHistory = history;
                                item.isLink();
                                items.add(item);
                            }
                            out.data = items;
                            // Sorting after the assignment still affects out.data, because it
                            // refers to this same list.
                            Collections.sort(items, new TimeComparator());
                            result = Observable.just(out);
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 清除历史纪录
     */
    public void clearHistory() {
        // Callers cannot learn whether or when clearing finished, because both callbacks do
        // nothing.
        SearchHistoryStore.getInstance().clearAsync().subscribe(RxUtils.doNothong(), RxUtils.doNothong());
    }

    /**
     * 保存搜索关键词
     */
    public void saveKeyword(String keyword) {
        // The store upserts by keyword, so searching the same word again refreshes its timestamp
        // instead of adding a duplicate row.
        if (!StringUtils.isEmpty(keyword)) {
            SearchHistoryStore.getInstance().insertKeyword(keyword).subscribe(RxUtils.doNothong(), RxUtils.doNothong());
        }
    }

    /**
     * 删除一条搜索历史
     */
    public void deleteHistory(WebSearchHistory history) {
        SearchHistoryStore.getInstance().delete(history).subscribe(RxUtils.doNothong(), RxUtils.doNothong());
    }
}
