/*
 * Contract for deriving a page's base URL and extracting its cover and title.
 */
package com.alnedex.hmreader.app.biz.book.search.detail;

import com.alnedex.hmreader.app.biz.book.search.bean.HMWebPage;

public interface BookDetailParser {

    String getBaseUrl(String rootPage);

    HMWebPage.BookDetailTraceInfo parseBookDetail(String baseUrl, String html);

}
