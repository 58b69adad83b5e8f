/*
 * Holds the books parsed from one search page and the link to the next page.
 */
package com.alnedex.hmreader.app.biz.book.search.parser;

import com.alnedex.hmreader.app.biz.book.search.bean.WebBookSource;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchResult implements Serializable {
    public ArrayList<WebBookSource> books;
    public String nextPageUrl;
}
