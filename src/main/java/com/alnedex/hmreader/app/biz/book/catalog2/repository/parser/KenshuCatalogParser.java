/*
 * Derives a book's catalog addresses by stepping up two path levels. It also replaces the
 * inherited chapter-item parser with one for list items whose link is the first grandchild of each
 * item. parseChapterItems skips leading entries until a check on consecutive titles passes, then
 * records every later entry. Each recorded entry gets a URL built from the second-to-last segment
 * of its link.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.parser;

import android.util.Log;

import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.bean.WebCatalog;
import com.alnedex.hmreader.app.bean.WebChapterInfo;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Function:目录解析实现类
 */
public class KenshuCatalogParser extends BaseCatalogParser{

    @Override
    public void convertCatalogUrl(WebBook book) {
        if (book == null || StringUtil.isEmptyOrWhiteBlack(book.parseUrl)) {
            return;
        }
        int index = book.parseUrl.lastIndexOf("/");
        if (index <= 0) {
            return;
        }
        // Two levels are removed. For a parseUrl ending "/book/123/4.html", t ends "/book/123",
        // catalogPhoneUrl ends "/book/", and catalogUrl is resolved from ".../book/0/".
        String t = book.parseUrl.substring(0, index);
        index = t.lastIndexOf("/");
        if (index <= 0) {
            return;
        }
        int start = 0;
        int end = index + 1;
        book.catalogPhoneUrl = t.substring(start, end);//手机版目录地址
        book.catalogUrl = resolveUrl(book.catalogPhoneUrl.concat("0/"));
        Log.e("ParseCatalog_Kenshu","convertCatalogWebUrl dsturl = " + book.catalogUrl +
                " phoneUrl = " + book.catalogPhoneUrl);
    }

    @Override
    protected void parseChapterItems(Element ul, WebCatalog webCatalog,
                                     String baseUrl, boolean needFilter) {
        // Nothing is added when the list, catalog or base URL is missing, or when the list has no
        // children.
        if (ul == null || webCatalog == null || StringUtil.isEmptyOrWhiteBlack(baseUrl)) {
            return;
        }
        Elements lis = ul.children();
        if (lis == null || lis.size() < 1) {
            return;
        }
        int lisCount = lis.size();
        boolean matched = false;
        for (int i = 0; i < lisCount; i++) {
            Element li = lis.get(i);
            Elements as = li.children();
            if (as == null || as.size() < 1) {
                continue;
            }
            as = as.get(0).children();

            if (as == null || as.size() <1) {
                continue;
            }
            Element a = as.get(0);
            if (a == null) {
                continue;
            }

            // Once matched becomes true it never resets, so every later item is kept and every
            // earlier one is dropped. The last item alone can never start a match, because it has
            // no successor to compare with.
            String preTitle = a.text();
            // the list starts at the first entry whose title sorts before the next one's
            if (!matched && (i+1) < lisCount) {
                Element next = lis.get(i+1);
                Elements ass = next.children();
                if (ass == null || ass.size() < 1) {
                    continue;
                }
                Element nextA = ass.get(0);
                if (nextA == null) {
                    continue;
                }
                String nextTitle = nextA.text();
                if (preTitle != null && nextTitle != null  && preTitle.compareTo(nextTitle) < 0 ) {
                    // With needFilter, the pair must also look like chapters one and two. "Chapter
                    // 1" before "Chapter 2" matches, since "1" and "2" both sit at index 8. The
                    // two escaped characters are checked the same way.
                    if (needFilter) {
                        if ((preTitle.contains("1") && nextTitle.contains("2") &&
                                preTitle.indexOf("1") == nextTitle.indexOf("2")) ||
                                (preTitle.contains("\u4e00") && nextTitle.contains("\u4e8c") &&
                                preTitle.indexOf("\u4e00") == nextTitle.indexOf("\u4e8c"))) {
                            matched = true;
                        }
                    } else {
                        matched = true;
                    }
                }
            }

            if (matched) {
                String href = a.attr("href");
                // The link keeps only its second-to-last path segment, so "/12/345/678.html"
                // becomes "345" before joinUrl combines it with baseUrl. A link with a single
                // slash keeps only what comes before it.
                int hrefIndex = href.lastIndexOf("/");
                if (hrefIndex >= 0) {
                    href = href.substring(0, hrefIndex);
                    hrefIndex = href.lastIndexOf("/");
                    if (hrefIndex >= 0) {
                        href = href.substring(hrefIndex+1);
                    }
                }
                WebChapterInfo chapterInfo = new WebChapterInfo("", preTitle, joinUrl(baseUrl, href));
                webCatalog.catalog.add(chapterInfo);
            }
        }
    }
}
