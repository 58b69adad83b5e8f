/*
 * Stores search keywords through WebSearchHistoryDao behind a lazily created singleton. Each
 * public operation returns a cold Observable that does its database work on the io scheduler when
 * subscribed, and the write operations deliver their result on the main thread. Keywords are kept
 * unique by upserting: an existing record gets its timestamp refreshed, and a new one is inserted.
 * Write failures go to ExceptionHandler and load failures are dropped, yet a value is still
 * emitted, so subscribers see success either way.
 */
package com.alnedex.hmreader.app.biz.book.search.history.store;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.util.rx.RxVoid;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.DaoSession;
import com.alnedex.hmreader.app.bean.WebSearchHistory;
import com.alnedex.hmreader.app.bean.WebSearchHistoryDao;
import com.alnedex.hmreader.common.db.DaoSessionProvider;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史存储类
 *
 */

public class SearchHistoryStore {

    private static SearchHistoryStore instance;
    private WebSearchHistoryDao historyDao;

    private SearchHistoryStore() {
        DaoSession daoSession = DaoSessionProvider.getDaoSession();
        if (daoSession != null) {
            historyDao = daoSession.getWebSearchHistoryDao();
        }
    }

    /**
     * The instance is rebuilt while its DAO is null, so a call made before a DaoSession exists is
     * retried on later calls instead of keeping a store with no DAO.
     */
    public static SearchHistoryStore getInstance() {
        if (instance == null || instance.historyDao == null) {
            synchronized (SearchHistoryStore.class) {
                if (instance == null || instance.historyDao == null) {
                    instance = new SearchHistoryStore();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when the query throws, including when historyDao is null.
     */
    private List<WebSearchHistory> loadAll() {
        List<WebSearchHistory> list = null;
        try {
            list = historyDao.loadAll();
        } catch (Throwable e) {
        }
        return list;
    }

    /**
     * 异步地载入所有搜索记录
     */
    public Observable<DTO<List<WebSearchHistory>>> loadAllAsync() {
        // Only subscribeOn is set, so the DTO is emitted on an io thread; SearchHistoryManager
        // moves it to the main thread.
        return Observable.create(new ObservableOnSubscribe<DTO<List<WebSearchHistory>>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<List<WebSearchHistory>>> emitter) throws Exception {
                List<WebSearchHistory> list = loadAll();
                DTO<List<WebSearchHistory>> histories = new DTO<>(0);
                histories.data = list;
                RxUtils.onNextAndComplete(emitter, histories);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 异步地清空搜索记录
     */
    public Observable<RxVoid> clearAsync() {
        return Observable.create(new ObservableOnSubscribe<RxVoid>() {
            @Override
            public void subscribe(ObservableEmitter<RxVoid> emitter) throws Exception {
                try {
                    historyDao.deleteAll();
                } catch (Throwable e) {
                    ExceptionHandler.handle(e);
                }
                RxUtils.onNextAndComplete(emitter, RxVoid.getInstance());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<RxVoid> insertKeyword(String keyword) {
        // The timestamp is not set here; upsert sets it when it inserts.
        WebSearchHistory history = new WebSearchHistory();
        history.keyword = keyword;
        return upsert(history);
    }

    /**
     * Blank keywords are dropped, and an empty result still emits RxVoid.
     */
    public Observable<RxVoid> insertKeywords(List<String> keywords) {
        final List<WebSearchHistory> histories = new ArrayList<>();
        if (ListUtils.isNotEmpty(keywords)) {
            for (String k : keywords) {
                if (StringUtils.isNotBlank(k)) {
                    WebSearchHistory history = new WebSearchHistory();
                    history.keyword = k;
                    histories.add(history);
                }
            }
        }
        return insertAll(histories);
    }

    /**
     * 异步地插入多条数据
     */
    public Observable<RxVoid> insertAll(final List<WebSearchHistory> histories) {
        // Each record has its own try block, so one failure does not stop the rest. Within one
        // list, ["a", "a"] inserts "a" once and then refreshes its time.
        return Observable.create(new ObservableOnSubscribe<RxVoid>() {
            @Override
            public void subscribe(ObservableEmitter<RxVoid> emitter) throws Exception {
                if (!ListUtils.isEmpty(histories)) {
                    for (WebSearchHistory history : histories) {
                        try {
                            List<WebSearchHistory> list = historyDao.queryBuilder().
                                    where(WebSearchHistoryDao.Properties.Keyword.eq(history.keyword)).
                                    build().
                                    list();
                            if (ListUtils.isEmpty(list)) {
                                history.time = System.currentTimeMillis();
                                historyDao.insert(history);
                            } else {
                                // Only the first matching row is refreshed, even if several rows
                                // share the keyword.
                                WebSearchHistory target = list.get(0);
                                target.time = System.currentTimeMillis();
                                historyDao.update(target);
                            }
                        } catch (Throwable e) {
                            ExceptionHandler.handle(e);
                        }
                    }
                }
                RxUtils.onNextAndComplete(emitter, RxVoid.getInstance());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 异步地插入一条实体
     */
    public Observable<RxVoid> upsert(final WebSearchHistory history) {
        // The passed object gets a time and a row only when the keyword is new; otherwise the
        // stored copy is updated and the argument stays untouched.
        return Observable.create(new ObservableOnSubscribe<RxVoid>() {
            @Override
            public void subscribe(ObservableEmitter<RxVoid> emitter) throws Exception {
                try {
                    List<WebSearchHistory> list = historyDao.queryBuilder().
                            where(WebSearchHistoryDao.Properties.Keyword.eq(history.keyword)).
                            build().
                            list();
                    if (ListUtils.isEmpty(list)) {
                        history.time = System.currentTimeMillis();
                        historyDao.insert(history);
                    } else {
                        WebSearchHistory target = list.get(0);
                        target.time = System.currentTimeMillis();
                        historyDao.update(target);
                    }
                } catch (Throwable e) {
                    ExceptionHandler.handle(e);
                }
                RxUtils.onNextAndComplete(emitter, RxVoid.getInstance());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 删除一条实体
     */
    public Observable<RxVoid> delete(final WebSearchHistory history) {
        // Deletes by entity; a failure is reported to ExceptionHandler, and the stream still
        // completes normally.
        return Observable.create(new ObservableOnSubscribe<RxVoid>() {
            @Override
            public void subscribe(ObservableEmitter<RxVoid> emitter) throws Exception {
                try {
                    historyDao.delete(history);
                } catch (Throwable e) {
                    ExceptionHandler.handle(e);
                }
                RxUtils.onNextAndComplete(emitter, RxVoid.getInstance());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
