/*
 * Holds two stateless helpers for the search page. dispatchPageState turns a parsed page result
 * into the three flags passed to PageView.onStateChanged. The third flag is true only for book
 * content pages. applySearchKeyword tries each engine in turn to pull a search keyword out of the
 * input.
 */
package com.alnedex.hmreader.app.biz.book.search.presenter;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.SearchEngine;
import com.alnedex.hmreader.app.biz.book.search.bean.HMWebPage;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.config.domain.ConfigInfo;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.List;

/**
 * Description : 搜索页数据辅助类
 */
public class SearchPageHelper {

    /**
     * 根据页面解析的结果调度页面状态
     */
    public static void dispatchPageState(boolean fromRule,
                                         HMWebPage pageResult, List<SearchEngine> engines,
                                         WebSearchPresenter.PageView pageView) {
        // No parse result sets all three flags to false.
        if (pageResult == null) {
            pageView.onStateChanged(false, false, false);
        } else if (pageResult.mBookSiteMatcher == null) {//没有命中规则才能为兜底
            String fallbackHtml = pageResult.getFallbackContent();
            // Fallback is offered only when the page was not reached through a rule; content
            // extraction needs at least 200 characters of fallback content.
            boolean fallback = !fromRule;
            boolean canExtractContent = StringUtils.length(fallbackHtml) >= 200;
            // Pages that are an engine's own search results never get fallback or extraction. For
            // example, with fromRule false, an engine results page yields false, false, false.
            if ((fallback || canExtractContent)
                    && ListUtils.isNotEmpty(engines)
                    && SearchEngine.isSearchResult(pageResult.mUrl, engines)) {
                fallback = canExtractContent = false;
            }
            pageView.onStateChanged(fallback, canExtractContent, false);
        } else if ((pageResult.mPlatePattern != null)
                && (pageResult.mPlatePattern.mWebPlate != null)
                && !pageResult.mPlatePattern.mWebPlate.isInvalidPage()) {//符合规则，且有相应的Plate解析
            // Book detail pages can offer fallback but never extraction.
            if (pageResult.mPlatePattern.isBookDetail()) {
                boolean fallback = !fromRule;
                boolean canExtractContent = false;
                pageView.onStateChanged(fallback, canExtractContent, false);
            } else if (pageResult.mPlatePattern.isBookContent()) {
                boolean fallback = !fromRule;
                boolean canExtractContent = true;
                pageView.onStateChanged(fallback, canExtractContent, true);
            } else {
                // Any other plate type reaches this point only when isBookContent is false, so all
                // three flags are false.
                pageView.onStateChanged(false, false, pageResult.mPlatePattern.isBookContent());
            }
        } else {  // 符合规则，但是没有有效的Plate解析
            // A rule matched but no valid plate parsed, so only fallback can be offered.
            boolean fallback = !fromRule;
            boolean canExtractContent = false;
            pageView.onStateChanged(fallback, canExtractContent, false);
        }
    }

    /**
     * The first engine that returns a non-blank keyword wins; otherwise the input comes back
     * unchanged. Any Throwable is passed to ExceptionHandler, and the keyword as it stands at that
     * point is returned.
     */
    public static String applySearchKeyword(String keyword, List<SearchEngine> engines) {
        try {
            if (ListUtils.isNotEmpty(engines)) {
                for (SearchEngine engine : engines) {
                    // The config is read again for each engine, and urlKey stays null when no
                    // config exists.
                    ConfigInfo configInfo = ConfigManager.getConfig();
                    String[] urlKey = null;
                    if (configInfo != null) {
                        urlKey = ConfigInfo.ConfigExtra.getKeywords(configInfo.mConfigExtra);
                    }
                    String newKeyword = engine.parseKeyword(keyword, urlKey);
                    if (StringUtils.isNotBlank(newKeyword)) {
                        keyword = newKeyword;
                        break;
                    }
                }
            }
        } catch (Throwable t) {
            ExceptionHandler.handle(t);
        }
        return keyword;
    }
}
