package com.alnedex.hmreader.app.biz.update.repository.remote;

import com.alnedex.hmreader.app.biz.common.domain.RuleResponse;
import com.alnedex.hmreader.app.rx.ApiRequest;
import com.alnedex.hmreader.app.rx.ApiResult;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

/**
 * Requests of the app to its own server about its resources.
 */
public class AppApi {

    private static final String PATH_RESOURCE_URL = "resource/url";

    /** The address of a resource file of the given type (2: the site rules). */
    public static Observable<ApiResult<RuleResponse>> requestResourceUrl(int type, Object tag) {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        return ApiRequest.get(PATH_RESOURCE_URL, params, RuleResponse.class, tag);
    }
}
