/*
 * Runs a paged book search and feeds the view rows tagged by type: 0 for a book, 1 for a category
 * tip, 2 for a tag tip. search cancels any running request, shows loading, then either reports a
 * network error at once or picks a path. The first page of a keyword of at most 10 characters zips
 * the book query with a category-and-label query, and any other request queries books only. Both
 * paths hide loading on the main thread and end in showResults or showNetworkError for the same
 * page number.
 */
package com.alnedex.hmreader.app.biz.book.search.presenter2;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.TypeObject;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.BookSearchRepository;
import com.alnedex.hmreader.app.biz.book.search.bean.SearchCatagoryAndLabel;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.rx.ApiResult;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

public class SearchBookPresenter extends BasePresenter<SearchBookPresenter.SearchBookView> {

    private static final String TAG = "SearchBookPresenter";
    /**
     * The one in-flight search; each search call disposes it first, so an earlier response is not
     * delivered after a new query starts.
     */
    private Disposable disposable;

    public void search(final String keyword, int type, int isbn, String category, int source,
                       final int page, final int pageSize) {
        RxUtils.dispose(disposable);
        disposable = null;
        Logging.d(TAG, "正在搜索 [" + keyword + "] 第" + page + "页");
        final SearchBookView view = getView();
        if (view != null) {
            view.showLoading(page);
        }
        // Offline, loading is hidden again right away and no request is made.
        if (!IflyHelper.isConnectNetwork(HMApp.getApp())) {
            if (view != null) {
                view.hideLoading(page);
                view.showNetworkError(page);
            }
        } else {
            // the first page of a short keyword also loads category and tag hints
            if (page == 1 && StringUtils.length(keyword) <= 10) {
                searchWithCategory(keyword, type, isbn, category, source, page, pageSize);
            } else {
                searchBooksOnly(keyword, type, isbn, category, source, page, pageSize);
            }
        }
    }


    private void searchWithCategory(final String keyword, int type, int isbn, String category, int source,
                                    final int page, final int pageSize) {
        // zip waits for both queries and emits one combined DTO. If either source fails with an
        // exception, the error consumer runs and no partial result is shown.
        disposable = Observable.zip(
                BookSearchRepository.searchBooks(keyword, type, isbn, category, source, page, pageSize, null),
                BookSearchRepository.searchCategoryAndLabel(keyword),
                new BiFunction<ApiResult<List<Book>>, ApiResult<SearchCatagoryAndLabel>, DTO<List<TypeObject>>>() {
                    @Override
                    public DTO<List<TypeObject>> apply(ApiResult<List<Book>> result, ApiResult<SearchCatagoryAndLabel> catAndLabel) throws Exception {
                        return combineResults(result, catAndLabel);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<List<TypeObject>>>() {
                    @Override
                    public void accept(DTO<List<TypeObject>> dto) throws Exception {
                        SearchBookView view = getView();
                        if (view != null) {
                            view.hideLoading(page);
                            if (dto.success()) {
                                // Only book rows count toward this size, not the category and tag tips.
                                int books = 0;
                                for (TypeObject row : dto.data) {
                                    if (row.type == 0) {
                                        books++;
                                    }
                                }
                                // With pageSize 20, 21 book rows set hasMore and exactly 20 do
                                // not.
                                boolean nextPageHasMore = books > pageSize;
                                view.showResults(dto.data, nextPageHasMore, page, keyword, true);
                            } else if (dto.isNetworkError()) {
                                view.showNetworkError(page);
                            } else {
                                // Other failures, such as no books and no tips, show an empty,
                                // unsuccessful result.
                                view.showResults(null, false, page, keyword, false);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        SearchBookView view = getView();
                        if (view != null) {
                            view.hideLoading(page);
                            view.showResults(null, false, page, keyword, false);
                        }
                    }
                });
    }

    /**
     * Path for later pages and long keywords; no tips are requested.
     */
    private void searchBooksOnly(final String keyword, int type, int isbn, String category, int source,
                                 final int page, final int pageSize) {
        disposable = BookSearchRepository.searchBooks(keyword, type, isbn, category, source, page, pageSize, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult<List<Book>>>() {
                    @Override
                    public void accept(ApiResult<List<Book>> result) throws Exception {
                        SearchBookView view = getView();
                        if (view != null) {
                            view.hideLoading(page);
                            // The error view is shown only when the call was unsuccessful and also
                            // a network error. Otherwise the books, possibly none, go to
                            // showResults with success taken from the result.
                            if (!result.success() && result.isNetworkError()) {
                                view.showNetworkError(page);
                            } else {
                                // hasMore uses the same rule as the combined path: more items than
                                // pageSize.
                                view.showResults(toTypeObjects(result.data), ListUtils.size(result.data) > pageSize, page, keyword, result.success());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        SearchBookView view = getView();
                        if (view != null) {
                            view.hideLoading(page);
                            view.showResults(null, false, page, keyword, false);
                        }
                    }
                });
    }

    /**
     * Wraps each book as a type 0 row; null or empty input gives an empty list, never null.
     */
    private static final List<TypeObject> toTypeObjects(List<Book> bookResults) {
        List<TypeObject> typeObjects;
        if (ListUtils.isEmpty(bookResults)) {
            typeObjects = new ArrayList<>();
        } else {
            typeObjects = new ArrayList<>(bookResults.size());
            for (Book b : bookResults) {
                typeObjects.add(new TypeObject(0, b));
            }
        }
        return typeObjects;
    }

    /**
     * Merges both query results into one row list. With no tips it succeeds only if books exist,
     * and otherwise fails with code 1 when either side had a network error, else 13. With any tip
     * it always succeeds, placing the category tip first, the tag tip second and the books after,
     * so a tip alone still makes a successful page.
     */
    private static final DTO<List<TypeObject>> combineResults(ApiResult<List<Book>> ar0, DTO<SearchCatagoryAndLabel> ar1) {
        DTO<List<TypeObject>> ret;
        List<Book> books = ar0.data;
        SearchCatagoryAndLabel catAndLabel = ar1.data;
        // A tip counts only if its section exists and holds at least one book.
        boolean hasCatTip = catAndLabel != null && catAndLabel.category != null && ListUtils.isNotEmpty(catAndLabel.category.books);
        boolean hasLabelTip = catAndLabel != null && catAndLabel.tag != null && ListUtils.isNotEmpty(catAndLabel.tag.books);
        if (!hasCatTip && !hasLabelTip) {
            if (ListUtils.isNotEmpty(books)) {
                List<TypeObject> typeObjects = new ArrayList<>(books.size());
                for (Book book : books) {
                    typeObjects.add(new TypeObject(0, book));
                }
                ret = DTO.success(typeObjects);
            } else {
                if (ar0.isNetworkError() || ar1.isNetworkError()) {
                    ret = DTO.error(1);
                } else {
                    ret = DTO.error(13);
                }
            }
        } else {
            // Capacity is tips plus books; both tips and 18 books give 20.
            int initSize = 0;
            if (hasCatTip) {
                initSize++;
            }
            if (hasLabelTip) {
                initSize++;
            }
            initSize += ListUtils.size(books);
            List<TypeObject> typeObjects = new ArrayList<>(initSize);
            if (hasCatTip)
                typeObjects.add(new TypeObject(1, catAndLabel.category));
            if (hasLabelTip)
                typeObjects.add(new TypeObject(2, catAndLabel.tag));
            // Books may be null here when only tips are present.
            if (books != null) {
                for (Book book : books) {
                    typeObjects.add(new TypeObject(0, book));
                }
            }
            ret = DTO.success(typeObjects);
        }
        return ret;
    }

    /**
     * Every callback receives the page number of the request it answers.
     */
    public interface SearchBookView {

        void showLoading(int page);

        void showResults(List<TypeObject> books, boolean hasMore, int page, String keyWord, boolean success);

        void hideLoading(int page);

        void showNetworkError(int page);
    }
}
