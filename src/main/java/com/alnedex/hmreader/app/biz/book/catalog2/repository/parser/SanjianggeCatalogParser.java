/*
 * Derives catalog URLs for books whose parse URL is split by hyphens, and changes how chapter
 * links ending in .html are joined. Chapter parsing itself is inherited from BaseCatalogParser.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.parser;

import android.util.Log;

import com.alnedex.hmreader.app.bean.WebBook;

public class SanjianggeCatalogParser extends BaseCatalogParser {

    @Override
    public void convertCatalogUrl(WebBook book) {
        // Precondition: book and book.parseUrl must be non-null, because both are dereferenced
        // with no check.
        int m = book.parseUrl.lastIndexOf("-");
        if (m > 0) {
            book.catalogPhoneUrl = book.parseUrl.substring(0, m + 1);
            String urlBk = book.parseUrl.substring(0, m);
            int n = urlBk.lastIndexOf("-");
            if (n > 0) {
                // Example: "/wapbook-12345-1" gives catalogPhoneUrl "/wapbook-12345-" and prefix
                // "/wapbook" with id "12345". The id is used only when the prefix contains
                // "wapbook".
                String urlPerfix = urlBk.substring(0, n);
                if (urlPerfix.contains("wapbook") && n + 1 < urlBk.length()) {
                    urlBk = urlBk.substring(n + 1);
                    if (urlBk.length() > 3) {
                        // Every "wapbook" is replaced by a book path grouped by the id without its
                        // last three characters. "/wapbook-12345-1" becomes
                        // "/book/12/12345/index.html", and an id of three or fewer characters goes
                        // under "0".
                        urlPerfix = urlPerfix.replace("wapbook", "book/"
                                + urlBk.substring(0, urlBk.length() - 3) + "/" + urlBk + "/index.html");
                    } else {
                        urlPerfix = urlPerfix.replace("wapbook", "book/0" + "/" + urlBk + "/index.html");
                    }
                    book.catalogUrl = resolveUrl(urlPerfix);
                }
                Log.e("ParseCatalog_Sanjiangge", "convertCatalogWebUrl dsturl = " + book.catalogUrl +
                        " phoneUrl = " + book.catalogPhoneUrl);
            }
        }
    }

    @Override
    protected String joinUrl(String head, String tail) {
        // A tail ending in .html has every ".html" removed and is appended to head with nothing in
        // between, so "/b/" plus "12.html" gives "/b/12". Other tails use the inherited join.
        if(tail.endsWith(".html")){
            tail = tail.replace(".html","");
        } else {
            return super.joinUrl(head, tail);
        }
        return head + tail;
    }
}
