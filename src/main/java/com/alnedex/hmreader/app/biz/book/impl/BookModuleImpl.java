/*
 * Implements the book module's entry points by forwarding to the detail screen, the bookstore
 * fragment, the read and listen screen and the book detail API. init runs three startup steps in
 * order. It fetches the remote website rules, then moves the legacy search history from
 * preferences into the search history store. Last, it initializes the background audio player and
 * loads the anchor store. The history step swallows its own errors so startup continues.
 */
package com.alnedex.hmreader.app.biz.book.impl;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.AnchorBookStore;
import com.alnedex.hmreader.app.biz.book.IBookModule;
import com.alnedex.hmreader.app.biz.book.backaudio.core.player.BackAudioPlayer;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.BookApi;
import com.alnedex.hmreader.app.biz.book.detail.ui.BookDetailActivity;
import com.alnedex.hmreader.app.biz.book.domain.BookDetailInfo;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.book.search.history.store.SearchHistoryStore;
import com.alnedex.hmreader.app.biz.book.search.history.store.WebSiteRuleManager;
import com.alnedex.hmreader.app.biz.book.store.ui.BookStoreFragment;
import com.alnedex.hmreader.app.rx.ApiResult;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class BookModuleImpl implements IBookModule {

    @Override
    public void showBookDetail(HMBaseActivity activity, String bookId,
                                        Bundle extras, String bookCityEntrance) {
        BookDetailActivity.start(activity, bookId, extras, bookCityEntrance);
    }

    @Override
    public BookStoreFragment createBookStore(BookStoreFragment.BookStoreListener listener) {
        BookStoreFragment fragment = BookStoreFragment.newInstance();
        fragment.setBookStoreListener(listener);
        return fragment;
    }

    @Override
    public void readBook(Context context, IBook book, String from, Bundle args) {
        BookReadListenActivity.readBook(context, book, from, args);
    }

    @Override
    public void listenBook(Context context, IBook book, String from, Bundle args) {
        BookReadListenActivity.listenBook(context, book, from, args);
    }

    @Override
    public Observable<ApiResult<BookDetailInfo>> requestBookDetail(String bookId, String recommendType, Object logParams) {
        return BookApi.getBookDetail(bookId, recommendType, logParams);
    }

    @Override
    public void init(Application app) {
        WebSiteRuleManager.fetchRemoteRules();
        restoreSearchHistory();
        initBackAudio();
    }

    /**
     * 将旧版保存在偏好设置中的搜索历史迁移到搜索历史存储中
     */
    private void restoreSearchHistory() {
        try {
            // Legacy history is a single preference string with entries joined by "<<<".
            String historyBook = PreferenceUtils.getInstance().getString("search_history_key");
            if (!StringUtils.isBlank(historyBook)) {
                Observable insertResult;
                // Without the delimiter the whole string is stored as one keyword.
                if (!historyBook.contains("<<<")) {
                    insertResult = SearchHistoryStore.getInstance().insertKeyword(historyBook);
                } else {
                    String[] htArr = historyBook.split("<<<");
                    // split drops trailing empty strings, so a value made only of delimiters such
                    // as "<<<" gives an empty array and is saved whole as one keyword; "a<<<b"
                    // gives ["a", "b"], while "<<<a" keeps a leading empty entry.
                    if (htArr == null || htArr.length == 0) {
                        insertResult = SearchHistoryStore.getInstance().insertKeyword(historyBook);
                    } else {
                        List<String> his = new ArrayList<>();
                        for (String ht : htArr) {
                            his.add(ht);
                        }
                        insertResult = SearchHistoryStore.getInstance().insertKeywords(his);
                    }
                }
                insertResult.subscribe(RxUtils.doNothong(), RxUtils.noThrow());
                // Removing the key makes the migration a one-time step; if anything above throws
                // first, the key stays, the error goes to ExceptionHandler, and the next init
                // tries again.
                PreferenceUtils.getInstance().remove("search_history_key");
            }
        } catch (Throwable e) {
            ExceptionHandler.handle(e);
        }
    }

    private void initBackAudio() {
        // The background audio player is initialized before the anchor store loads.
        BackAudioPlayer.getInstance().initialize();
        AnchorBookStore.getInstance().load();
    }

}
