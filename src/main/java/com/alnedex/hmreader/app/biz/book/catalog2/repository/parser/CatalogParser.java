/*
 * Contract for site-specific parsers: fill in a WebBook's catalog URLs, and turn fetched catalog
 * HTML into a WebCatalog.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.parser;

import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.bean.WebCatalog;

/**
 * Function: 目录解析器
 */

public interface CatalogParser {

    WebCatalog parseCatalog(String catalogUrl, String baseUrl, String html);

    void convertCatalogUrl(WebBook webBook);
}
