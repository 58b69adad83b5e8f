/*
 * Serves catalogs and chapter content for web books as RxJava observables that do their work on
 * the io scheduler and deliver on the Android main thread. A catalog comes from the in-memory
 * CatalogCache when it has items. Otherwise it comes from the web path: load the site matcher
 * rules, look up the HTML in the static LRU and then in HtmlCacheStore, request it through BookApi
 * only on a miss, and parse it. Chapters use the same HTML lookup, and HMWebPage parses them with
 * the loaded matchers. Each chain passes a per-call params map between its two flatMap stages to
 * carry the network flag and the matchers.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository;

import android.util.Log;
import android.util.LruCache;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.bean.WebCatalog;
import com.alnedex.hmreader.app.bean.WebChapterInfo;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.cache.CatalogCache;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.chaptercache.HtmlCacheStore;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.parser.CatalogParser;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.parser.ParserFactory;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.BookApi;
import com.alnedex.hmreader.app.biz.book.search.bean.HMWebPage;
import com.alnedex.hmreader.app.biz.book.search.bean.WebMatcherWrapper;
import com.alnedex.hmreader.app.biz.book.search.history.store.WebSiteRuleManager;
import com.alnedex.hmreader.app.exp.webbook.WebBookException;
import com.alnedex.hmreader.app.rx.ApiResult;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebBookRepository implements CatalogRepository {
    /**
     * Process-wide first HTML lookup keyed by URL, consulted before HtmlCacheStore; with
     * LruCache's default entry size of one it holds at most 10 pages.
     */
    private static LruCache<String, String> htmlCache = new LruCache<>(10);

    /**
     * Callers must pass a WebBook and a WebChapterInfo; any other implementation fails these casts
     * with ClassCastException.
     */
    @Override
    public Observable loadChapter(IBook book, ICatalogItem chapterItem) {
        return fetchChapterByInfo((WebBook) book, (WebChapterInfo) chapterItem);
    }

    /**
     * Delegates to the cache-first path, so a missing or empty cached catalog leads to a web
     * fetch.
     */
    @Override
    public Observable loadCatalog(IBook book) {
        return loadCachedCatalog((WebBook) book);
    }

    /**
     * Emits one DTO: the cached catalog when it has items, otherwise whatever fetchCatalogFromWeb
     * emits. The cache read runs on io and the result arrives on the main thread.
     */
    public Observable<DTO<ICatalog>> loadCachedCatalog(final WebBook book) {
        return Observable.create(new ObservableOnSubscribe<DTO<ICatalog>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<ICatalog>> emitter) throws Exception {
                // The DTO is built with code 0 and tag 1 whether or not the cache holds anything;
                // data stays null when nothing is stored for the book id, and handleCache decides
                // what to do next.
                DTO<ICatalog> dto = new DTO<>(0);
                dto.setData(CatalogCache.loadCatalog(book));
                dto.setTag(1);

                Log.e("webcatalog", "getCacheStart = " + dto.data);
                RxUtils.onNextAndComplete(emitter, dto);
            }
        }).flatMap(new Function() {
            @Override
            public Object apply(Object obj) throws Exception {
                return handleCache((DTO<ICatalog>) obj);
            }

            public ObservableSource<DTO<ICatalog>> handleCache(DTO<ICatalog> dto) throws Exception {
                Log.e("webcatalog", "getCacheEnd = " + String.valueOf(dto.data));
                // A catalog that is present but has an empty item list counts as a miss, so it
                // also falls through to the web fetch.
                if (dto.data != null && !ListUtils.isEmpty(dto.data.getCatalog())) {
                    return Observable.just(dto);
                } else {
                    Log.e("webcatalog", "getCacheEnd empty");
                    return fetchCatalogFromWeb(book);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    public Observable<DTO<ICatalog>> fetchCatalogFromWeb(final WebBook book) {
        Log.e("webcatalog", "queryCatalogFromWeb " + (book == null ? null : book.catalogUrl));
        // Without a catalog URL there is nothing to request, so a single DTO with code 8 is
        // emitted instead of an error.
        if (book == null || StringUtils.isBlank(book.catalogUrl)) {
            return Observable.just(new DTO<ICatalog>(8)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        } else {
            Log.e("webcatalog", "queryCatalogFromWeb start");
            // Passed between the two flatMap stages: "http" records whether the HTML came from the
            // network, so that only freshly downloaded pages are written to HtmlCacheStore; it
            // starts false for the cache-hit case.
            final Map<String, Object> params = new ConcurrentHashMap<>();
            params.put("http", false);
            return WebSiteRuleManager.loadMatcherWrapper().subscribeOn(Schedulers.io())
                    .flatMap(new Function() {

                        @Override
                        public Object apply(Object obj) throws Exception {
                            return matchRules((DTO<WebMatcherWrapper>) obj);
                        }

                        public ObservableSource<ApiResult<String>> matchRules(DTO<WebMatcherWrapper> wrapper) throws Exception {
                            params.put("mathcers", wrapper.data);

                            // Lookup order is the static LRU, then HtmlCacheStore; a blank result
                            // from either counts as a miss.
                            String catelogHtml = htmlCache.get(book.catalogUrl);
                            Log.e("webcatalog", "queryCatalogFromWeb html cache = " + catelogHtml);
                            if (StringUtils.isBlank(catelogHtml)) {
                                catelogHtml = HtmlCacheStore.getInstance().getHtml(book.catalogUrl);
                                Log.e("webcatalog", "queryCatalogFromWeb html diskcache = " + catelogHtml);
                            }
                            // A cache hit is wrapped in an ApiResult with code 0, so the parse
                            // stage handles cached and downloaded HTML the same way.
                            if (StringUtils.isNotBlank(catelogHtml)) {
                                Logging.d("WebBookRepository", "已经缓存了html，无需重新请求");
                                ApiResult<String> result = new ApiResult<String>(0);
                                result.data = catelogHtml;
                                return Observable.just(result);
                            } else {
                                // 需要去请求
                                params.put("http", true);
                                Log.e("webcatalog", "queryCatalogFromWeb queryhtml " + book.catalogUrl);
                                // The "http" flag is already true at this point, so the parse
                                // stage will store this response under the same URL key.
                                return BookApi.queryHtml(book.catalogUrl, null);
                            }
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Function() {
                        @Override
                        public Object apply(Object obj) throws Exception {
                            return parseHtml((ApiResult<String>) obj);
                        }

                        public ObservableSource<DTO<ICatalog>> parseHtml(ApiResult<String> result) throws Exception {
                            String html = result.data;
                            Log.e("webcatalog", "queryCatalogFromWeb queryhtml result = " + html);
                            // Blank HTML, from a failed request or from an empty page, skips
                            // parsing and ends in the report-and-code-3 path below.
                            if (StringUtils.isNotBlank(html)) {
                                boolean isHttp = (boolean) params.get("http");
                                if (isHttp) {
                                    // Saving happens before the parser lookup, so downloaded HTML
                                    // is kept even when no parser matches this book.
                                    HtmlCacheStore.getInstance().saveHtml(book.catalogUrl, html);
                                }
                                Log.e("webcatalog", "queryCatalogFromWeb parseCatalog Start = " + isHttp);
                                // 查找解析器
                                final CatalogParser parser = ParserFactory.createParser(book);
                                if (parser != null) {
                                    // The URL is converted when it is blank or contains neither of
                                    // the two checked substrings. Conversion changes
                                    // book.catalogUrl, so it runs after the cache lookup and save,
                                    // which were keyed on the earlier URL.
                                    if (StringUtil.isEmptyOrWhiteBlack(book.catalogUrl)) {
                                        parser.convertCatalogUrl(book);
                                    } else if (!book.catalogUrl.contains("www") && !book.catalogUrl.contains("wap.f96.net")) {
                                        parser.convertCatalogUrl(book);
                                    }

                                    // 分析目录内容
                                    WebCatalog catalog = parser.parseCatalog(book.catalogUrl, book.catalogPhoneUrl, html);

                                    Log.e("webcatalog", "queryCatalogFromWeb parseCatalog End = " + catalog);
                                    return Observable.just(DTO.success(catalog));
                                }
                            }

                            // Reached when the HTML is blank or ParserFactory returns no parser.
                            // The failure is reported and a DTO with code 3 is emitted, so the
                            // stream completes normally instead of erroring.
                            ExceptionHandler.report("", WebBookException.fromResult(book.catalogUrl, result));
                            return Observable.just(new DTO(3));
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    /**
     * Resolves one chapter from its page URL. It uses the same cache-then-network HTML lookup as
     * the catalog path and then parses the page with the site matcher rules. A blank URL yields a
     * DTO with code 8.
     */
    public Observable<DTO<IChapter>> fetchChapter(final WebBook book, final String url) {
        if (StringUtils.isBlank(url)) {
            return Observable.just(new DTO<IChapter>(8)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        } else {

            //1。判断本地有无缓存html
            //2。有缓存，则从缓存内容解析
            //3。无缓存，则从网络加载html，并解析
            final Map<String, Object> params = new ConcurrentHashMap<>();
            // Same per-call flag map; here "mathcers" also carries the matcher wrapper into the
            // parse stage.
            params.put("http", false);
            return WebSiteRuleManager.loadMatcherWrapper().subscribeOn(Schedulers.io())
                    .flatMap(new Function() {

                        @Override
                        public Object apply(Object obj) throws Exception {
                            return matchRules((DTO<WebMatcherWrapper>) obj);
                        }

                        public ObservableSource<ApiResult<String>> matchRules(DTO<WebMatcherWrapper> wrapper) throws Exception {
                            params.put("mathcers", wrapper.data);

                            // The key is the chapter URL alone, independent of the book argument.
                            String chapterHtml = htmlCache.get(url);
                            if (StringUtils.isBlank(chapterHtml)) {
                                chapterHtml = HtmlCacheStore.getInstance().getHtml(url);
                            }
                            if (StringUtils.isNotBlank(chapterHtml)) {
                                Logging.d("WebBookRepository", "已经缓存了html，无需重新请求");
                                ApiResult<String> result = new ApiResult<String>(0);
                                result.data = chapterHtml;
                                return Observable.just(result);
                            } else {
                                // 需要去请求
                                params.put("http", true);
                                return BookApi.queryHtml(url, null);
                            }
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Function() {
                        @Override
                        public Object apply(Object obj) throws Exception {
                            return parseHtml((ApiResult<String>) obj);
                        }

                        public ObservableSource<DTO<IChapter>> parseHtml(ApiResult<String> result) throws Exception {
                            String html = result.data;
                            if (StringUtils.isNotBlank(html)) {
                                // Set to true only in the network branch, so pages read from
                                // either cache are not saved again.
                                boolean isHttp = (boolean) params.get("http");
                                if (isHttp) {
                                    HtmlCacheStore.getInstance().saveHtml(url, html);
                                }
                                WebMatcherWrapper wrapper = (WebMatcherWrapper) params.get("mathcers");

                                //开始解析
                                IChapter chapter = null;
                                // Any Throwable from parsing is reported and swallowed. The
                                // chapter then stays null, and this stage still emits DTO.success
                                // with null data instead of code 3.
                                try {
                                    chapter = HMWebPage.parse(wrapper, url, html).getWebChapterSync();
                                } catch (Throwable e) {
                                    ExceptionHandler.report("", WebBookException.fromThrowable(url, e));
                                }
                                if (chapter != null) {
                                    WebChapterInfo webChapterInfo = (WebChapterInfo) chapter.getChapterInfo();
                                    // A parsed chapter without a next-chapter URL is reported but
                                    // is still returned.
                                    if (webChapterInfo != null && StringUtils.isBlank(webChapterInfo.getNextChapterUrl())) {
                                        //nextchapterUrl为空
                                        ExceptionHandler.report("", WebBookException.noNextChapter(url));
                                    }
                                }
                                return Observable.just(DTO.success(chapter));
                            }

                            // Only blank HTML reaches this point; parse failures above still go
                            // out as success.
                            ExceptionHandler.report("", WebBookException.fromResult(url, result));
                            return Observable.just(new DTO(3));
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    /**
     * Only the chapter's URL is used; a null chapterInfo throws NullPointerException here, before
     * any observable is built.
     */
    public Observable<DTO<IChapter>> fetchChapterByInfo(WebBook book, WebChapterInfo chapterInfo) {
        String chapterUrl = chapterInfo.getUrl();
        return fetchChapter(book, chapterUrl);
    }

}
