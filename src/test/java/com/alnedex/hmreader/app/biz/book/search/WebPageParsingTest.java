/*
 * Checks the parsers behind the web search on saved pages from the test resources and on inline
 * HTML. SearchParserHelper picks a result parser from the page address, HMWebFallback pulls the
 * text, title and chapter links from a page no site rule covers, WebSiteRuleManager with HMWebPage
 * covers loading with no rules served, and SearchEngine builds a search address and reads the
 * keyword back from it. The tests share no state, except that the rules test first clears a static
 * cache by reflection.
 */
package com.alnedex.hmreader.app.biz.book.search;

import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.SearchEngine;
import com.alnedex.hmreader.app.biz.book.search.bean.HMWebFallback;
import com.alnedex.hmreader.app.biz.book.search.bean.HMWebPage;
import com.alnedex.hmreader.app.biz.book.search.bean.WebMatcherWrapper;
import com.alnedex.hmreader.app.biz.book.search.history.store.SearchEngineProvider;
import com.alnedex.hmreader.app.biz.book.search.history.store.WebSiteRuleManager;
import com.alnedex.hmreader.app.biz.book.search.parser.SearchParserHelper;
import com.alnedex.hmreader.app.biz.book.search.parser.SearchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static com.alnedex.hmreader.app.biz.book.search.SearchTestSupport.resource;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The parsing rules the web search rests on. */
@RunWith(RobolectricTestRunner.class)
public class WebPageParsingTest {

    @Test
    public void soAndSmResultPagesGiveTheirNovelEntries() throws Exception {
        // The m.so.com host selects the so result parser; the other query parameters play no part
        // in the assertions.
        SearchResult so = SearchParserHelper.parseForUrl("https://m.so.com/s?q=x", resource("so_result.html"));
        assertEquals(2, so.books.size());
        assertEquals("星河旅人", so.books.get(0).name);
        assertEquals("https://m.novel.test/book/1/", so.books.get(0).url);
        assertEquals("测试书站", so.books.get(0).site);
        // a card without a reading link falls back to its page address
        assertEquals("https://pc.novel.test/2", so.books.get(1).url);

        SearchResult sm = SearchParserHelper.parseForUrl("https://m.sm.cn/s?q=x", resource("sm_result.html"));
        assertEquals(1, sm.books.size());
        assertEquals("星河旅人", sm.books.get(0).name);
        assertEquals("神马书站", sm.books.get(0).site);
    }

    @Test
    public void lastBaiduResultPageStillGivesItsBooks() throws Exception {
        // the last page's navigation has only a link back
        String html = resource("baidu_result.html").replace(
                "<a class=\"new-nextpage-only\" href=\"https://m.baidu.com/s?wd=x&amp;pn=10\">下一页</a>",
                "<div class=\"new-pagenav-left\"><a class=\"new-prevpage\" href=\"https://m.baidu.com/s?wd=x&amp;pn=0\">上一页</a></div>"
                + "<div class=\"new-pagenav-right\"></div>");
        SearchResult baidu = SearchParserHelper.parseForUrl("https://m.baidu.com/s?wd=x&pn=10", html);
        assertEquals(2, baidu.books.size());
        // With no next link, nextPageUrl stays null while both books are still parsed.
        assertNull(baidu.nextPageUrl);
    }

    @Test
    public void eachSourceOfASoNovelCardKeepsItsOwnReadingLink() throws Exception {
        // One novel block with three cards: the first has a heading and a 来源 line, and the other
        // two carry a title of the form 其他资源_ plus a site name, each with its own jump link.
        String html = "<html><body><div id=\"page\"><section class=\"page-content\"><div id=\"main\"><div class=\"r-results\">"
                + "<div class=\"res-list g-mohe\" data-abtest=\"--novel\">"
                + "<section class=\"g-card g-block js-mh-novel-wrap\"><h3>星河旅人</h3>"
                + "<ul><li class=\"mh-oneline mh-info-line\">来源：测试书站</li></ul>"
                + "<a class=\"g-btn g-flex-item\" href=\"https://m.so.com/jump?u=https://m.novel.test/book/1/\">开始阅读</a></section>"
                + "<section class=\"g-card g-block js-mh-novel-wrap\"><a class=\"title mh-title-more\">其他资源_第二书站</a>"
                + "<a class=\"g-btn g-mt\" href=\"https://m.so.com/jump?u=https://m.second.test/1/\">开始阅读</a></section>"
                + "<section class=\"g-card g-block js-mh-novel-wrap\"><a class=\"title mh-title-more\">其他资源_第三书站</a>"
                + "<a class=\"g-btn g-mt\" href=\"https://m.so.com/jump?u=https://m.third.test/1/\">开始阅读</a></section>"
                + "</div></div></div></section></div></body></html>";
        SearchResult so = SearchParserHelper.parseForUrl("https://m.so.com/s?q=x", html);
        assertEquals(3, so.books.size());
        // Each book's url is the target named in its own jump link's u parameter, not the first
        // card's link.
        assertEquals("https://m.second.test/1/", so.books.get(1).url);
        // The site name is the title text after the 其他资源_ prefix.
        assertEquals("第三书站", so.books.get(2).site);
        assertEquals("https://m.third.test/1/", so.books.get(2).url);
    }

    @Test
    public void pageWithoutRulesGivesItsTextAndChapterLinks() throws Exception {
        HMWebFallback page = HMWebFallback.parse("https://m.novel.test/book/88/1.html", resource("chapter.html"));
        assertTrue(page.mContent.startsWith("清晨的港口还笼着一层薄雾"));
        assertTrue(page.mContent.endsWith("岸边的灯火一盏盏退到了身后。"));
        // The chapter text comes out as four paragraphs joined by newlines.
        assertEquals(4, page.mContent.split("\n").length);
        assertEquals("第一章 出发_星河旅人", page.mTitle);
        // the hidden "下一页" link is not taken
        assertEquals("https://m.novel.test/book/88/2.html", page.mNextPageUrl);
        assertEquals("https://m.novel.test/book/88/0.html", page.mPrevPageUrl);
    }

    @Test
    public void withoutRulesNoSiteIsRecognised() throws Exception {
        // WebSiteRuleManager keeps its loaded rules in a static field; clearing it makes
        // loadMatcherWrapper load again instead of reusing an earlier test's rules.
        Field cache = WebSiteRuleManager.class.getDeclaredField("cachedWrapper");
        cache.setAccessible(true);
        cache.set(null, null);
        DTO<WebMatcherWrapper> rules = WebSiteRuleManager.loadMatcherWrapper().blockingFirst();
        // With no rules loaded, the wrapper has no site matchers at all, rather than an empty
        // list.
        assertNull(rules.data.mWebsiteMatchers);

        // No site matches the address, so the page falls back to rule-free parsing.
        HMWebPage page = HMWebPage.parse(rules.data, "https://m.plain.test/88/1.html", resource("chapter.html"));
        assertNull(page.mBookSiteMatcher);
        assertNotNull(page.mWebFallback);
        // The book id for an unmatched page is webbook_ followed by the page address.
        assertEquals("webbook_https://m.plain.test/88/1.html", page.getWebBookSync().getBookId());
    }

    @Test
    public void searchAddressCarriesTheExtraWordAndGivesBackTheKeyword() {
        SearchEngine baidu = SearchEngineProvider.baiduEngine();
        String[] extra = {"小说"};
        String url = baidu.build("星河旅人", extra);
        // The keyword and the extra word are joined by a space, encoded as +, with the Chinese
        // text percent-encoded as UTF-8.
        assertEquals("https://m.baidu.com/s?wd=%E6%98%9F%E6%B2%B3%E6%97%85%E4%BA%BA+%E5%B0%8F%E8%AF%B4", url);
        assertEquals("星河旅人", baidu.parseKeyword(url, extra));
        // An address that the engine did not build yields null instead of a keyword.
        assertNull(baidu.parseKeyword("https://m.novel.test/book/88/", extra));
    }
}
