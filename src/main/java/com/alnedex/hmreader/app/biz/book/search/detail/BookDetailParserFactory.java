/*
 * Hands out an HTML-based detail parser, the same kind for whatever URL is passed.
 */
package com.alnedex.hmreader.app.biz.book.search.detail;

public class BookDetailParserFactory {

    public static BookDetailParser create(String url) {
        return new HtmlBookDetailParser();
    }
}
