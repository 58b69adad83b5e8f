/*
 * Thin presenter over SearchHistoryManager. loadHistory subscribes to the manager's history and
 * shows at most 20 items, or null on error. saveKeyword stores the keyword and then reloads.
 * clearHistory and deleteHistory only update the repository and do not refresh the view
 * themselves.
 */
package com.alnedex.hmreader.app.biz.book.search.presenter;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.WebSearchHistory;
import com.alnedex.hmreader.app.biz.book.search.bean.WebSearchHistoryItem;
import com.alnedex.hmreader.app.biz.book.search.history.SearchHistoryManager;

import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * Description : 搜索页MVP Presenter
 */

public class SearchHistoryPresenter extends BasePresenter<SearchHistoryPresenter.SearchHistoryView> {
    private SearchHistoryManager repository;

    public SearchHistoryPresenter() {
        // The no-argument constructor creates its own SearchHistoryManager; the other constructor
        // accepts one supplied by the caller.
        this(new SearchHistoryManager());
    }

    public SearchHistoryPresenter(SearchHistoryManager repository) {
        this.repository = repository ;
    }


    public void loadHistory() {
        // No scheduler is applied here, so the threads used are whatever the manager's observable
        // already uses.
        repository.loadHistory()
                .subscribe(new Consumer<DTO<List<WebSearchHistoryItem>>>() {
                    @Override
                    public void accept(DTO<List<WebSearchHistoryItem>> dto) throws Exception {
                        SearchHistoryView searchHistoryView = getView();
                        if (searchHistoryView != null) {
                            // Caps the list at 20 entries through a subList view; for example, 25
                            // entries show the first 20.
                            if (ListUtils.size(dto.data) > 20) {
                                dto.data = dto.data.subList(0, 20);
                            }
                            searchHistoryView.showHistory(dto.data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        SearchHistoryView searchHistoryView = getView();
                        if (searchHistoryView != null) {
                            // On error the view receives null instead of an empty list.
                            searchHistoryView.showHistory(null);
                        }
                    }
                });
    }

    public void clearHistory() {
        repository.clearHistory();
    }

    public void saveKeyword(String keyword) {
        repository.saveKeyword(keyword);
        loadHistory();
    }

    public void deleteHistory(WebSearchHistory history){
        // A null history item is ignored.
        if (history != null){
            repository.deleteHistory(history);
        }
    }

    public interface SearchHistoryView {
        void showHistory(List<WebSearchHistoryItem> history);
    }
}
