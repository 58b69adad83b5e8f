/*
 * Static helpers that ask the server for hot search keywords and for completions of the typed
 * text. Each returns an ApiRequest.get observable parsed into a list.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.remote;

import com.alnedex.hmreader.app.biz.book.bean.HotKeyInfo;
import com.alnedex.hmreader.app.biz.book.bean.SuggestInfo;
import com.alnedex.hmreader.app.rx.ApiRequest;
import com.alnedex.hmreader.app.rx.ApiResult;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

/**
 * Search helpers of the app's own server: hot keywords and completions of the typed text.
 */
public class RemoteBookRepository {

    private static final String PATH_HOT_KEYS = "search/hotkeys";
    private static final String PATH_SUGGESTIONS = "search/suggest";

    public static Observable<ApiResult<List<HotKeyInfo>>> fetchHotKeys(Object tag) {
        // No parameters are sent; the tag is passed through to ApiRequest.
        return ApiRequest.get(PATH_HOT_KEYS, null, new TypeToken<List<HotKeyInfo>>() {
        }.getType(), tag);
    }

    /**
     * The keyword is sent as typed, with no trimming or empty check here.
     */
    public static Observable<ApiResult<List<SuggestInfo>>> fetchSuggestions(String keyword, Object tag) {
        Map<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        return ApiRequest.get(PATH_SUGGESTIONS, params, new TypeToken<List<SuggestInfo>>() {
        }.getType(), tag);
    }
}
