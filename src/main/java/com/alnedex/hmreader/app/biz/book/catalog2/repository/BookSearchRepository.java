/*
 * Builds query parameter maps for the server's two search endpoints and returns ApiRequest.get
 * observables. The answers are parsed as a list of Book or as a SearchCatagoryAndLabel. The class
 * keeps no state; both methods are static.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.search.bean.SearchCatagoryAndLabel;
import com.alnedex.hmreader.app.rx.ApiRequest;
import com.alnedex.hmreader.app.rx.ApiResult;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

/**
 * The book search of the app's own server.
 */
public class BookSearchRepository {

    private static final String PATH_SEARCH_BOOKS = "search/books";
    private static final String PATH_SEARCH_CATEGORY = "search/category";

    /** One page of the books found for the keyword. */
    public static Observable<ApiResult<List<Book>>> searchBooks(String keyword, int type, int isbn, String category,
                                                               int source, int page, int pageSize, Object tag) {
        // Numbers are sent as text. category is left out when null, while every other key is
        // always put, including a null keyword.
        Map<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        params.put("type", String.valueOf(type));
        params.put("isbn", String.valueOf(isbn));
        if (category != null) {
            params.put("category", category);
        }
        params.put("source", String.valueOf(source));
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        // The anonymous TypeToken subclass keeps the generic type List<Book> available at runtime
        // for parsing.
        return ApiRequest.get(PATH_SEARCH_BOOKS, params, new TypeToken<List<Book>>() {
        }.getType(), tag);
    }

    /** The category and the tag the keyword names. */
    public static Observable<ApiResult<SearchCatagoryAndLabel>> searchCategoryAndLabel(String keyword) {
        Map<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        // No tag is passed for this request.
        return ApiRequest.get(PATH_SEARCH_CATEGORY, params, SearchCatagoryAndLabel.class, null);
    }
}
