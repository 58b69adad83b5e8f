/*
 * Turns one fetched page, given as its URL and HTML, into reader data: search-engine results, a
 * book, a chapter, or fallback text when no known site matches. The static parse method checks a
 * small in-memory page cache and reads search-engine results. It then picks the first matching
 * site matcher and its plate, and caches the finished page. Every field value comes from the
 * plate's URL extractors and HTML extractors, which are looked up by string rule keys, and the URL
 * extractors are tried first. A book detail page records its cover and name in a shared static
 * cache, so a later content page of the same book can borrow them. The Observable wrappers run the
 * synchronous extraction and emit an empty string instead of null.
 */
package com.alnedex.hmreader.app.biz.book.search.bean;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.webkit.WebView;

import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.MD5Util;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.bean.WebCatalog;
import com.alnedex.hmreader.app.bean.WebChapterInfo;
import com.alnedex.hmreader.app.biz.book.bean.HMExtractor;
import com.alnedex.hmreader.app.biz.book.bean.extractor.UrlExtractor;
import com.alnedex.hmreader.app.biz.book.bean.extractor.XPathExtractor;
import com.alnedex.hmreader.app.biz.book.bean.model.WebPlatePattern;
import com.alnedex.hmreader.app.biz.book.bean.model.WebsiteMatcher;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.cache.CatalogCache;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.parser.ParserFactory;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.parser.CatalogParser;
import com.alnedex.hmreader.app.biz.book.domain.WebChapter;
import com.alnedex.hmreader.app.biz.book.search.parser.SearchResult;
import com.alnedex.hmreader.app.biz.book.search.parser.SearchParserHelper;
import com.alnedex.hmreader.app.biz.common.web.WebViewCapture;
import com.alnedex.hmreader.common.ScreenUtil;
import com.alnedex.hmreader.common.file.BookCoverFiles;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance holds the parse result for one URL and HTML pair. Most fields are public and are
 * filled by parse, not by the constructor.
 */
public class HMWebPage {

    private static final String TAG = "HMWebPage";
    /**
     * Both are fixed at construction and together form the page-cache key, so the same URL with
     * different HTML gets its own cache entry.
     */
    public final String mUrl;
    public final String mHtml;

    /**
     * Stays null when no matcher accepts the URL, and that null is what makes parse build
     * mWebFallback and what switches getSimpleInfo and toString to their fallback output.
     */
    public WebsiteMatcher mBookSiteMatcher;
    public WebPlatePattern mPlatePattern;
    /**
     * Assigned only in parse's finally block and only when no site matched, so a matched page
     * never has fallback text.
     */
    public HMWebFallback mWebFallback;
    /**
     * Set only when SearchParserHelper recognises the URL as a search-engine results page,
     * together with mSearchEngineNextUrl and mSite.
     */
    public ArrayList<WebBookSource> mWebBookSources;
    public String mSearchEngineNextUrl;
    public String mSite;
    public WebCatalog mCatalog;

    /**
     * Memo for getWebChapterSync and getWebChapter: once set, later calls return the same chapter
     * object without re-extracting.
     */
    public WebChapter mWebChapter;

    /**
     * Last-resort book-name source: the document title, used by getWebBookSync after the rule
     * value and the cover trace both come up blank.
     */
    private static final XPathExtractor TITLE_EXTRACTOR
            = new XPathExtractor("//title");

    /**
     * The MD5 of the URL and the full HTML joined by " - " gives a fixed-length key, so a large
     * page does not become a large map key.
     */
    private static final String buildWebCacheKey(String url, String html) {
        return MD5Util.getMD5(url + " - " + html);
    }

    /**
     * Shared by all pages and keyed by "siteId:bookId". It keeps the cover and name of at most 10
     * book detail pages, which content pages of the same book read later.
     */
    private static final LruCache<String, BookDetailTraceInfo> COVER_IMAGE_TRACE = new LruCache<>(10);
    /**
     * Holds at most 5 parsed pages, so reparsing one of the last few URL and HTML pairs returns
     * the identical HMWebPage, along with its memoised chapter.
     */
    private static final LruCache<String, HMWebPage> WEBPAGE_CACHE = new LruCache<>(5);

    /**
     * Returns null only for a null URL. Otherwise a page is always returned, even if matching
     * throws. The steps run in a fixed order: cache lookup, search-engine parse, site match, plate
     * selection, then the detail-page side effects. Fallback parsing and caching always run last.
     */
    public static HMWebPage parse(WebMatcherWrapper availableWebsiteMatchers, String url, String html) {
        if (url == null) {
            return null;
        }

        HMWebPage webPage = null;
        String webPageCacheKey = null;
        // A failure while hashing or looking up is ignored. The key then stays null, so the
        // finally block skips the cache put and the page is simply built fresh.
        try {
            webPageCacheKey = buildWebCacheKey(url, html);
            webPage = WEBPAGE_CACHE.get(webPageCacheKey);
            if (webPage != null) {
                return webPage;
            }
        } catch (Throwable ignore) { }

        webPage = new HMWebPage(url, html);

        // Runs before and independently of the site matchers, so one page can carry search results
        // and a matched site at the same time.
        SearchResult searchEngineResult = SearchParserHelper.parseForUrl(url, html);
        if (searchEngineResult != null) {
            webPage.mWebBookSources = searchEngineResult.books;
            webPage.mSearchEngineNextUrl = searchEngineResult.nextPageUrl;
            webPage.mSite = URI.create(webPage.mUrl).getHost();
        }

        // The early returns below still pass through the finally block, so an unmatched page gets
        // its fallback parse and is cached just like a matched one.
        try {
            if (availableWebsiteMatchers == null
                    || ListUtils.isEmpty(availableWebsiteMatchers.mWebsiteMatchers)
                    || StringUtils.isBlank(url)) {
                return webPage;
            }

            WebsiteMatcher matchedBookSite = null;
            // The first matcher that accepts the URL wins, so the order of mWebsiteMatchers
            // decides which site claims a URL that several could match.
            for (WebsiteMatcher matcher : availableWebsiteMatchers.mWebsiteMatchers) {
                if (matcher.isMatch(url)) {
                    matchedBookSite = matcher;
                    break;
                }
            }

            if (matchedBookSite == null) {
                return webPage;
            }

            webPage.mBookSiteMatcher = matchedBookSite;

            Logging.d(TAG, "网站名称：" + matchedBookSite.getName());

            // May return null when no plate of the site fits the URL. Every getStringFrom*Sync
            // then yields null, and getWebBookSync falls back to the title and the URL.
            WebPlatePattern platePattern = matchedBookSite.selectPlate(url);
            webPage.mPlatePattern = platePattern;

            if (webPage.mPlatePattern != null) {
                Logging.d(TAG, "板块名称： " + webPage.mPlatePattern.getName());
            }

            // Only book detail plates record the cover trace. When the plate also has a catalog,
            // they pass the page html to CatalogCache.
            if (webPage.mPlatePattern != null && webPage.mPlatePattern.isBookDetail()) {
                traceCoverImage(webPage);

                if (webPage.mPlatePattern.isBookHasCatalog()) {
                    // Builds the full book only to get its bookId and catalogUrl, so the detail
                    // page's HTML is stored under the same id that getWebBookSync gives that book
                    // elsewhere.
                    WebBook webBook = webPage.getWebBookSync();
                    if (StringUtils.isNotBlank(webBook.catalogUrl)) {
                        CatalogCache.saveHtml(webBook.bookId, webPage.mHtml);
                    }
                }
            }
        } catch (Throwable t) {

            // Any failure in matching or extraction is reported here, and the partly filled page
            // is still returned and cached.
            ExceptionHandler.handle(t);

        } finally {
            // Fallback parsing is reserved for pages without a site matcher. A matched site that
            // has no fitting plate gets no fallback.
            if (webPage.mBookSiteMatcher == null) {
                webPage.mWebFallback = HMWebFallback.parse(url, html);
            }

            if (webPageCacheKey != null) {
                WEBPAGE_CACHE.put(webPageCacheKey, webPage);
            }
        }

        return webPage;
    }

    /**
     * With siteId "s1" and bookId "42" this gives "s1:42", the key shape used by
     * COVER_IMAGE_TRACE.
     */
    private static String buildKey(String siteId, String bookId) {
        return siteId + ":" + bookId;
    }

    /**
     * Records the cover and book name of a book detail page so that later pages of the same book
     * can reuse them. It needs mBookSiteMatcher to be set, which parse ensures before calling.
     */
    private static void traceCoverImage(HMWebPage webPage) {
        String bookId = webPage.getBookIdSync();

        if (!StringUtils.isBlank(bookId)) {
            String traceKey = buildKey(webPage.mBookSiteMatcher.getWebSite().siteId, bookId);
            BookDetailTraceInfo traceInfo = COVER_IMAGE_TRACE.get(traceKey);
            // An existing entry is kept as is, so revisiting the detail page does not refresh the
            // cover or name until the entry is evicted from the 10-entry cache.
            if (traceInfo == null) {
                String image = webPage.getStringFromHtmlSync("2");
                // The cover is made absolute before storing, so later readers of the trace get a
                // usable URL without knowing this page's base.
                image = toABSUrl(webPage.mUrl, image);

                String bookName = webPage.getStringFromHtmlSync("1");
                // An entry is stored if either value is present, which is why getWebBookSync
                // checks each field on its own.
                if (StringUtils.isNotBlank(image) || StringUtils.isNotBlank(bookName)) {
                    traceInfo = new BookDetailTraceInfo(image, bookName);
                    COVER_IMAGE_TRACE.put(traceKey, traceInfo);
                }
            }
        }
    }

    /**
     * Only parse creates instances, which keeps every page reachable through the page cache.
     */
    private HMWebPage(String url, String html) {
        this.mUrl = url;
        this.mHtml = html;
    }

    /**
     * Builds a multi-line diagnostic text. Unlike toString it omits the raw HTML, but for detail
     * and content plates it runs the full book and chapter extraction.
     */
    public String getSimpleInfo() {
        StringBuilder sb = new StringBuilder();

        if (mBookSiteMatcher == null) {
            String content = (mWebFallback == null) ? "" : mWebFallback.mContent;
            String title = (mWebFallback == null) ? "" : mWebFallback.mTitle;
            String nextUrl = (mWebFallback == null) ? "" : mWebFallback.mNextPageUrl;
            String prevUrl = (mWebFallback == null) ? "" : mWebFallback.mPrevPageUrl;
            String catalogUrl = (mWebFallback == null) ? "" : mWebFallback.mCatalogUrl;

            sb.append("url: ").append(mUrl)
                    .append("\n网站和板块均为空")
                    .append("\n兜底内容长度：").append(StringUtils.length(content))
                    .append("\n兜底内容：").append(content)
                    .append("\n兜底标题：").append(title)
                    .append("\n兜底上一章：").append(prevUrl)
                    .append("\n兜底下一章：").append(nextUrl)
                    .append("\n兜底目录：").append(catalogUrl);

        } else {
            sb.append("url: ").append(mUrl)
                    .append("\n网站：").append((mBookSiteMatcher == null) ? "" : mBookSiteMatcher.getName())
                    .append("\n板块：").append((mPlatePattern == null) ? "" : mPlatePattern.getName());

            if (mPlatePattern != null) {

                if (mPlatePattern.isBookDetail()) {

                    // Calls the full synchronous extraction, so the text shows exactly what
                    // getWebBook would deliver for this page.
                    WebBook webBook = getWebBookSync();
                    if (webBook == null) {
                        sb.append("\n解析书籍信息失败");

                    } else {
                        sb.append("\nthirdBookId: ").append(webBook.thirdBookId);
                        sb.append("\nbookName: ").append(webBook.name);
                        sb.append("\ncover: ").append(webBook.cover);
                        sb.append("\ncatalog-address: ").append(webBook.getCatalogUrl());
                    }

                } else if (mPlatePattern.isBookContent()) {

                    WebBook webBook = getWebBookSync();
                    if (webBook == null) {
                        sb.append("\n解析书籍信息失败");

                    } else {
                        sb.append("\nthirdBookId: ").append(webBook.thirdBookId);
                        sb.append("\n书籍名称: ").append(webBook.name);
                        sb.append("\n目录地址: ").append(webBook.getCatalogUrl());
                    }

                    // Also fills mWebChapter as a side effect, so asking for the diagnostic text
                    // primes the chapter memo.
                    WebChapter chapter = getWebChapterSync();
                    if (chapter == null) {
                        sb.append("\n解析chapter信息失败");

                    } else {
                        sb.append("\n章节ID：").append("目前尚未支持");
                        sb.append("\n章节解析出来的书籍ID: ").append(chapter.getBookId());

                        WebChapterInfo chapterInfo = chapter.getChapterInfo();
                        if (chapterInfo == null) {
                            sb.append("\n章节chapterInfo解析失败");

                        } else {
                            sb.append("\n章节名称: ").append(chapterInfo.getName());
                            sb.append("\n上一章地址: ").append(chapterInfo.getPreChapterUrl());
                            sb.append("\n下一章地址: ").append(chapterInfo.getNextChapterUrl());
                        }
                        sb.append("\n章节内容: ").append(chapter.getContent());
                    }
                }
            }
        }

        return sb.toString();
    }

    /**
     * Appends the whole HTML, so the result can be as large as the page itself.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        if (mBookSiteMatcher == null) {
            String content = (mWebFallback == null) ? "" : mWebFallback.mContent;
            String title = (mWebFallback == null) ? "" : mWebFallback.mTitle;
            sb.append("url: ").append(mUrl)
                    .append("\n网站和板块均为空")
                    .append("\n兜底内容长度：").append(StringUtils.length(content))
                    .append("\n兜底内容：").append(content)
                    .append("\n兜底标题：").append(title)
                    .append("\nhtml: ").append(mHtml);

        } else {
            sb.append("url: ").append(mUrl)
                    .append("\n网站：").append((mBookSiteMatcher == null) ? "" : mBookSiteMatcher.getName())
                    .append("\n板块：").append((mPlatePattern == null) ? "" : mPlatePattern.getName())
                    .append("\nhtml: ").append(mHtml);
        }

        return sb.toString();
    }

    /**
     * Wraps getWebBookSync in a single DTO emission. The work runs on the io scheduler and the
     * result is delivered on the Android main thread. errorType is 3 for a null book and 0 for
     * success.
     */
    public io.reactivex.Observable<DTO<WebBook>> getWebBook() {
        return io.reactivex.Observable.create(new ObservableOnSubscribe<DTO<WebBook>>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<DTO<WebBook>> emitter) throws Exception {
                WebBook book = getWebBookSync();

                DTO<WebBook> dto = new DTO<>();
                if (book == null) {
                    dto.errorType = 3;

                } else {
                    dto.errorType = 0;
                    dto.data = book;
                }

                RxUtils.onNextAndComplete(emitter, dto);
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Same as getWebBook(), but when the book has no cover it uses a screenshot of the WebView as
     * the cover. A null WebView falls back to the plain version.
     */
    public io.reactivex.Observable<DTO<WebBook>> getWebBook(final WebView webView) {
        if (webView == null) {
            return getWebBook();
        } else {
            // Per-call scratch map that the three stages share. The first stage stores the target
            // path under "cover", the capture stage stores the bitmap under "image", and the last
            // stage reads both.
            final Map<String, Object> resultCache = new ConcurrentHashMap<>(2);
            return io.reactivex.Observable.create(new ObservableOnSubscribe<DTO<WebBook>>() {
                @Override
                public void subscribe(io.reactivex.ObservableEmitter<DTO<WebBook>> emitter) throws Exception {
                    WebBook book = getWebBookSync();

                    DTO<WebBook> dto = new DTO<>();
                    if (book == null) {
                        dto.errorType = 3;

                    } else {
                        // without a cover, remember where a snapshot of the page should be stored
                        if (StringUtils.isBlank(book.cover)) {
                            // If a cover file for this bookId already exists from an earlier
                            // capture, it is reused and no new screenshot is taken.
                            File userCoverFile = BookCoverFiles.getCoverFile(book.getBookId());
                            if (userCoverFile.exists()) {
                                book.setCover(userCoverFile.getAbsolutePath());

                            } else {
                                resultCache.put("cover", userCoverFile.getAbsolutePath());
                            }
                        }

                        dto.errorType = 0;
                        dto.data = book;
                    }

                    RxUtils.onNextAndComplete(emitter, dto);
                }
            })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .flatMap(new Function<DTO<WebBook>, ObservableSource<DTO<WebBook>>>() {
                        @Override
                        public ObservableSource<DTO<WebBook>> apply(DTO<WebBook> dto) throws Exception {
                            if (resultCache.get("cover") != null) {
                                // The capture is sized to the full screen, not to the WebView's
                                // own size.
                                int width = ScreenUtil.getScreenWidth();
                                int height = ScreenUtil.getScreenHeight();
                                Bitmap bitmap = WebViewCapture.capture(webView, width, height);
                                if (bitmap != null) {
                                    resultCache.put("image", bitmap);
                                }
                            }
                            return io.reactivex.Observable.just(dto);
                        }
                    })
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .flatMap(new Function<DTO<WebBook>, ObservableSource<DTO<WebBook>>>() {
                        @Override
                        public ObservableSource<DTO<WebBook>> apply(DTO<WebBook> dto) throws Exception {
                            Bitmap bitmap = (Bitmap) resultCache.get("image");
                            String cover = (String) resultCache.get("cover");
                            if (bitmap != null && cover != null) {
                                // Encodes at JPEG quality 80. The book's cover points to the file
                                // only if writing succeeded, so a failed write leaves the cover
                                // blank.
                                if (FileUtils.compressBitmap(bitmap, cover, Bitmap.CompressFormat.JPEG, 80)) {
                                    dto.data.setCover(cover);
                                }
                                // The bitmap is recycled whether or not compression worked,
                                // because nothing else keeps it once this stage ends.
                                bitmap.recycle();
                            }
                            return io.reactivex.Observable.just(dto);
                        }
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }
    }

    /**
     * Builds a fresh WebBook on every call with no memo, reading rule "10", the key getBookIdSync
     * uses, from the URL first and the HTML second.
     */
    public WebBook getWebBookSync() {
        String thirdBookId = getStringFromUrlOrHtmlSync("10");

        String bookId;
        if (StringUtils.isBlank(thirdBookId)) {
            // Without a third-party id the id falls back to the raw URL, while with one it becomes
            // siteId and thirdBookId, for example site "s1" and id "42" give "webbook_s1_42".
            bookId = "webbook_" + mUrl;
        } else {
            bookId = "webbook_" + getSiteId() + "_" + thirdBookId;
        }

        Log.e(TAG, "解析bookid：" + bookId);

        // The trace is found only when this page yields the same thirdBookId that the detail page
        // stored, so a content page can inherit the detail page's name and cover.
        BookDetailTraceInfo traceInfo = null;
        if (StringUtils.isNotBlank(thirdBookId)
                && mBookSiteMatcher != null) {

            String traceKey = buildKey(mBookSiteMatcher.getWebSite().siteId, thirdBookId);
            traceInfo = COVER_IMAGE_TRACE.get(traceKey);
        }

        // The name is chosen in order from the rule value, the detail-page trace, the document
        // title and finally the URL, so it is never blank unless the URL itself is.
        String bookName = getStringFromUrlOrHtmlSync("1");
        if (StringUtils.isBlank(bookName)
                && traceInfo != null) {
            bookName = traceInfo.bookName;
        }
        if (StringUtils.isBlank(bookName)) {
            bookName = TITLE_EXTRACTOR.extract(mHtml);
        }
        if (StringUtils.isBlank(bookName)) {
            bookName = mUrl;
        }

        // The cover rule is read only from HTML and is made absolute against this page's URL. An
        // unresolvable value becomes null.
        String cover = getStringFromHtmlSync("2");
        cover = toABSUrl(mUrl, cover);

        // The trace cover is used only for a matched site with a known thirdBookId, because only
        // then was a trace lookup made.
        if (mBookSiteMatcher != null) {
            if (StringUtils.isBlank(cover)) {
                if (StringUtils.isNotBlank(thirdBookId)
                        && traceInfo != null) {
                    cover = traceInfo.coverImage;
                }
            }
        }

        WebBook book = new WebBook(bookId, bookName);
        book.parseUrl = mUrl;
        // Stays null for pages without a site matcher, as getSiteId returns null then.
        book.siteId = getSiteId();

        if (mBookSiteMatcher != null && mBookSiteMatcher.mWebSite != null) {
            book.isDynamicPlate = String.valueOf(mBookSiteMatcher.mWebSite.isDynamicPlate);
        }

        book.thirdBookId = thirdBookId;
        book.cover = cover;

        // Lets the catalog parser for this book rewrite or fill in its catalog URL. No parser
        // means the book keeps what extraction gave.
        CatalogParser catalogParser = ParserFactory.createParser(book);
        if (catalogParser != null) {
            catalogParser.convertCatalogUrl(book);
        }

        // Every call stamps a new progress entry that points at this page URL, with the current
        // server time as last read time.
        BookProgress progress = new BookProgress();
        progress.bookId = bookId;
        progress.url = mUrl;
        progress.readType = 4;
        progress.lastReadTime = DateTimeUtil.getServerTime();
        book.setProgress(progress);

        return book;
    }

    /**
     * Asynchronous form of getWebChapterSync that emits one DTO, with errorType 3 for null and 0
     * otherwise, and stores the chapter in mWebChapter.
     */
    public io.reactivex.Observable<DTO<WebChapter>> getWebChapter() {
        return io.reactivex.Observable.create(new ObservableOnSubscribe<DTO<WebChapter>>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<DTO<WebChapter>> emitter) throws Exception {
                WebChapter chapter = getWebChapterSync();

                DTO<WebChapter> dto = new DTO<>();
                if (chapter == null) {
                    dto.errorType = 3;

                } else {
                    dto.errorType = 0;
                    dto.data = chapter;
                    mWebChapter = chapter;
                }

                RxUtils.onNextAndComplete(emitter, dto);
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Builds the chapter once and memoises it. Later calls, including those from hasNextPageUrl
     * and hasPrePageUrl, return the same object even if fields such as mWebFallback change.
     */
    public WebChapter getWebChapterSync() {
        if (mWebChapter != null) {
            return mWebChapter;
        }

        String thirdBookId = getStringFromUrlOrHtmlSync("10");
        String bookId;
        if (StringUtils.isBlank(thirdBookId)) {
            // Unlike getWebBookSync, this path reorders the URL's query parameters and lowercases
            // them, so two URLs that differ only in parameter order or case give the same chapter
            // bookId.
            bookId = "webbook_" + StringUtils.reorderUriParameters(mUrl).toLowerCase();
        } else {
            bookId = "webbook_" + getSiteId() + "_" + thirdBookId;
        }

        String thirdChapterId = getStringFromUrlOrHtmlSync("11");

        BaiduTCXContent.BaiduTCXResult tcxContent = null;

        // The dedicated TCX parser is used only on content plates flagged as TCX. Each of its
        // fields (title, links, content) wins only when it is non-blank, and the rule values fill
        // any gaps.
        if (mPlatePattern != null && mPlatePattern.isBaiduTCX()
                && mPlatePattern.isBookContent()) {
            tcxContent = BaiduTCXContent.parse(mUrl, mHtml);
        }

        String chapterName;
        if (tcxContent != null && StringUtils.isNotBlank(tcxContent.title)) {
            chapterName = tcxContent.title;

        } else {
            chapterName = getStringFromUrlOrHtmlSync("9");
        }

        String preChapterUrl;
        if (tcxContent != null && StringUtils.isNotBlank(tcxContent.prevUrl)) {
            preChapterUrl = tcxContent.prevUrl;

        } else {
            // The previous link tries rule "6" (getPrevPageUrl's key) before rule "4"
            // (getPrevChapterUrl's key), so an in-chapter page link takes precedence over a
            // chapter link.
            preChapterUrl = getStringFromHtmlSync("6");
            if (StringUtils.isBlank(preChapterUrl)) {
                preChapterUrl = getStringFromHtmlSync("4");
            }
            if (preChapterUrl != null) {
                // Extractors may return several matches joined by newlines. Only the first trimmed
                // line is kept as the link.
                preChapterUrl = StringUtils.getFirstLine(preChapterUrl.trim());
            }
            if (StringUtils.isBlank(preChapterUrl)) {
                if (mWebFallback != null) {
                    preChapterUrl = mWebFallback.mPrevPageUrl;
                }
            }
        }

        String nextChapterUrl;
        if (tcxContent != null && StringUtils.isNotBlank(tcxContent.nextUrl)) {
            nextChapterUrl = tcxContent.nextUrl;

        } else {
            nextChapterUrl = getStringFromHtmlSync("7");
            if (StringUtils.isBlank(nextChapterUrl)) {
                nextChapterUrl = getStringFromHtmlSync("5");
            }
            if (nextChapterUrl != null) {
                nextChapterUrl = StringUtils.getFirstLine(nextChapterUrl.trim());
            }
            if (StringUtils.isBlank(nextChapterUrl)) {
                if (mWebFallback != null) {
                    nextChapterUrl = mWebFallback.mNextPageUrl;
                }
            }
        }

        // The fallback title is consulted only when neither TCX nor the rule gave a name. For a
        // matched site mWebFallback is null, so the name can stay null.
        if (StringUtils.isBlank(chapterName)) {
            if (mWebFallback != null) {
                chapterName = mWebFallback.mTitle;
            }
        }
        if (chapterName != null) {
            // Newlines become spaces so that a name extracted across several lines shows as one
            // line.
            chapterName = chapterName.replace('\n', ' ');
        }

        WebChapterInfo chapterInfo = new WebChapterInfo(bookId, chapterName, mUrl);
        // The chapter id is the MD5 of the page URL, so the same URL always maps to the same
        // chapter id whatever the extracted ids are.
        chapterInfo.id = MD5Util.getMD5(mUrl);
        chapterInfo.thirdChapterId = thirdChapterId;
        chapterInfo.preChapterUrl = toABSUrl(mUrl, preChapterUrl);
        // On a content plate other than TCX, an absolute link that the plate's own pattern rejects
        // after parameter reordering is dropped. This stops links to catalog or unrelated pages
        // from being followed as chapters.
        if (chapterInfo.preChapterUrl != null) {
            if (mPlatePattern != null && mPlatePattern.isBookContent()) {
                String reorder = StringUtils.reorderUriParameters(chapterInfo.preChapterUrl);

                if (!mPlatePattern.isBaiduTCX() && !mPlatePattern.isMatch(reorder)) {
                    chapterInfo.preChapterUrl = null;
                }
            }
        }

        // The same resolve-and-validate steps as for the previous link, applied to the next link.
        chapterInfo.nextChapterUrl = toABSUrl(mUrl, nextChapterUrl);
        if (chapterInfo.nextChapterUrl != null) {
            if (mPlatePattern != null && mPlatePattern.isBookContent()) {
                String reorder = StringUtils.reorderUriParameters(chapterInfo.nextChapterUrl);

                if (!mPlatePattern.isBaiduTCX() && !mPlatePattern.isMatch(reorder)) {
                    chapterInfo.nextChapterUrl = null;
                }
            }
        }

        // Content follows the same order of sources: TCX content, then rule "8", then the fallback
        // text.
        String content;
        if (tcxContent != null && StringUtils.isNotBlank(tcxContent.content)) {
            content = tcxContent.content;

        } else {
            content = getStringFromHtmlSync("8");
            if (StringUtils.isBlank(content)) {
                if (mWebFallback != null) {
                    content = mWebFallback.mContent;
                }
            }
        }

        WebChapter chapter = new WebChapter();
        chapter.setBookId(bookId);
        chapter.setChapterInfo(chapterInfo);
        chapter.setContent(content);

        // Stored before returning, so the memo check at the top short-circuits every later call.
        mWebChapter = chapter;

        return mWebChapter;
    }

    /**
     * Emits the book id from the URL or HTML rules, or an empty string when both are blank.
     */
    public io.reactivex.Observable<String> getBookId() {
        return getStringFromUrlOrHtml("10");
    }

    public String getBookIdSync() {
        return getStringFromUrlOrHtmlSync("10");
    }

    /**
     * Reads only the HTML rule. An empty string means the plate has no rule or the rule matched
     * nothing.
     */
    public io.reactivex.Observable<String> getBookName() {
        return getStringFromHtml("1");
    }

    /**
     * Resolves the extracted cover against the page URL and emits an empty string when the value
     * is blank or cannot be resolved.
     */
    public io.reactivex.Observable<String> getCoverImage() {
        return getStringFromHtml("2")
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String tagValue) throws Exception {
                        String result = toABSUrl(mUrl, tagValue);

                        return io.reactivex.Observable.just((result == null ? "" : result));
                    }
                });
    }

    /**
     * Like getCoverImage but for rule "3". This raw value does not pass through the catalog parser
     * conversion that getWebBookSync applies.
     */
    public io.reactivex.Observable<String> getCatalogUrl() {
        return getStringFromHtml("3")
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String tagValue) throws Exception {
                        String result = toABSUrl(mUrl, tagValue);

                        return io.reactivex.Observable.just((result == null ? "" : result));
                    }
                });
    }

    /**
     * Tries the URL extractors before the HTML ones, like getBookId.
     */
    public io.reactivex.Observable<String> getChapterId() {
        return getStringFromUrlOrHtml("11");
    }

    public io.reactivex.Observable<String> getChapterName() {
        return getStringFromHtml("9");
    }

    public io.reactivex.Observable<String> getChapterContent() {
        return getStringFromHtml("8");
    }

    /**
     * Uses only rule "5". Unlike getWebChapterSync, it neither prefers rule "7" nor checks the
     * plate pattern or the fallback.
     */
    public io.reactivex.Observable<String> getNextChapterUrl() {
        return getStringFromHtml("5")
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String tagValue) throws Exception {
                        String result = toABSUrl(mUrl, tagValue);

                        return io.reactivex.Observable.just((result == null ? "" : result));
                    }
                });
    }

    /**
     * Emits rule "7" made absolute, or an empty string when it is missing or cannot be resolved.
     */
    public io.reactivex.Observable<String> getNextPageUrl() {
        return getStringFromHtml("7")
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String tagValue) throws Exception {
                        String result = toABSUrl(mUrl, tagValue);

                        return io.reactivex.Observable.just((result == null ? "" : result));
                    }
                });
    }

    /**
     * Emits rule "4" made absolute, with no fallback to rule "6" and no pattern check.
     */
    public io.reactivex.Observable<String> getPrevChapterUrl() {
        return getStringFromHtml("4")
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String tagValue) throws Exception {
                        String result = toABSUrl(mUrl, tagValue);

                        return io.reactivex.Observable.just((result == null ? "" : result));
                    }
                });
    }

    /**
     * Emits rule "6" made absolute, or an empty string.
     */
    public io.reactivex.Observable<String> getPrevPageUrl() {
        return getStringFromHtml("6")
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String tagValue) throws Exception {
                        String result = toABSUrl(mUrl, tagValue);

                        return io.reactivex.Observable.just((result == null ? "" : result));
                    }
                });
    }

    /**
     * Null when no site matched or the matcher has no site, which also puts the literal "null"
     * into ids built from it.
     */
    public String getSiteId() {
        if (mBookSiteMatcher != null && mBookSiteMatcher.mWebSite != null) {
            return mBookSiteMatcher.mWebSite.siteId;
        }
        return null;
    }

    /**
     * No scheduler is set, so the extraction runs on whichever thread subscribes. Null is mapped
     * to an empty string because RxJava 2 does not allow null emissions.
     */
    private io.reactivex.Observable<String> getStringFromUrlOrHtml(final String ruleType) {
        return io.reactivex.Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                String value = getStringFromUrlOrHtmlSync(ruleType);

                RxUtils.onNextAndComplete(emitter, (value == null ? "" : value));
            }
        });
    }

    /**
     * URL-only form of getStringFromUrlOrHtml, with the same null-to-empty mapping.
     */
    private io.reactivex.Observable<String> getStringFromUrl(final String ruleType) {
        return io.reactivex.Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                String value = getStringFromUrlSync(ruleType);

                RxUtils.onNextAndComplete(emitter, (value == null ? "" : value));
            }
        });
    }

    /**
     * Unlike the URL variants, this one subscribes on the io scheduler because HTML extraction can
     * be costly on large pages.
     */
    private io.reactivex.Observable<String> getStringFromHtml(final String ruleType) {
        return io.reactivex.Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                String value = getStringFromHtmlSync(ruleType);

                RxUtils.onNextAndComplete(emitter, (value == null ? "" : value));
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Returns null for a missing plate, a plate without an HTML extractor map, or a rule key
     * absent from that map. Otherwise the extractor runs on the whole stored HTML.
     */
    private String getStringFromHtmlSync(String ruleType) {
        if (mPlatePattern == null) {
            return null;
        }

        if (mPlatePattern.mHtmlExtractor == null) {
            return null;
        }

        HMExtractor htmlExtractor = mPlatePattern.mHtmlExtractor.get(ruleType);
        if (htmlExtractor == null) {
            return null;
        }

        return htmlExtractor.extract(mHtml);
    }

    /**
     * Walks the plate's URL extractors whose usage equals ruleType, and the first non-blank value
     * ends the search. If every one is blank, the last matching extractor's result is returned,
     * which may be blank or null.
     */
    private String getStringFromUrlSync(String ruleType) {
        if (mPlatePattern == null) {
            return null;
        }

        if (!ListUtils.isNotEmpty(mPlatePattern.mUrlExtractor)) {
            return null;
        }

        String value = null;
        for (UrlExtractor extractor : mPlatePattern.mUrlExtractor) {
            if (TextUtils.equals(extractor.mUsage, ruleType)) {
                value = extractor.extract(mUrl);
                if (StringUtils.isNotBlank(value)) {
                    break;
                }
            }
        }

        return value;
    }

    /**
     * Any value the URL gives wins over the HTML, which avoids parsing the page when the id is
     * already in the address.
     */
    private String getStringFromUrlOrHtmlSync(String ruleType) {
        String value = getStringFromUrlSync(ruleType);

        if (StringUtils.isBlank(value)) {
            value = getStringFromHtmlSync(ruleType);
        }

        return value;
    }

    private static String toABSUrl(String baseUrl, String relativeUrl) {
        String result = null;
        if (!(StringUtils.isBlank(relativeUrl) || StringUtils.isBlank(baseUrl))) {
            try {
                // The scheme check uses a trimmed, lowercased copy, but the untrimmed original is
                // returned, so surrounding spaces survive on absolute links.
                if (StringUtils.startsWith(relativeUrl.trim().toLowerCase(), "http://", "https://")) {
                    result = relativeUrl;
                } else {
                    // toURL throws when the base is not absolute or the scheme has no URL handler,
                    // and the catch blocks below turn that into null.
                    result = new URI(baseUrl).resolve(relativeUrl).toURL().toString();
                }

            } catch (URISyntaxException e) {
                // an unparsable url yields null

            } catch (Exception e) {
                // an unresolvable url yields null

            }
        }

        return result;
    }

    /**
     * Null both when there is no fallback and when the fallback found no content.
     */
    public String getFallbackContent() {
        return mWebFallback == null ? null : mWebFallback.mContent;
    }

    /**
     * True when the memoised chapter has a non-empty next link. Otherwise it depends on the
     * fallback's next-page URL. Calling it builds the chapter if it was not built yet.
     */
    public boolean hasNextPageUrl() {
        WebChapter chapter = getWebChapterSync();
        return ((chapter == null
                || mWebChapter.getChapterInfo() == null
                || !StringUtil.isNotEmpty(mWebChapter.getChapterInfo().getNextChapterUrl()))
                ? mWebFallback != null && StringUtil.isNotEmpty(mWebFallback.mNextPageUrl)
                : true);
    }

    /**
     * Mirror of hasNextPageUrl for the previous link. A link that getWebChapterSync dropped for
     * failing the plate pattern counts as absent here.
     */
    public boolean hasPrePageUrl() {
        WebChapter chapter = getWebChapterSync();
        return ((chapter == null
                || mWebChapter.getChapterInfo() == null
                || !StringUtil.isNotEmpty(mWebChapter.getChapterInfo().getPreChapterUrl()))
                ? mWebFallback != null && StringUtil.isNotEmpty(mWebFallback.mPrevPageUrl)
                : true);
    }

    /**
     * Cover and name captured from a book detail page. Either field may be blank, because
     * traceCoverImage stores an entry when at least one is present.
     */
    public static class BookDetailTraceInfo {
        public String coverImage;
        public String bookName;

        public BookDetailTraceInfo(String coverImage, String bookName) {
            this.coverImage = coverImage;
            this.bookName = bookName;
        }
    }
}
