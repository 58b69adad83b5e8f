/*
 * Pages through a book fetched from the web one chapter at a time. Each chapter is fetched by URL,
 * has the text-replace rules applied, is broken into pages for the view height, and is kept in a
 * URL-keyed cache of at most seven chapters. The book view asks for the previous, current and next
 * page renderers. When the chapter a renderer needs is not cached, a placeholder cover renderer is
 * stored under its URL and filled in once loadChapterByUrl finishes. The flip callbacks move
 * currentChapterInfo and pageIndex, notify the callback, can restart speech playback, and save
 * progress. handleIntent follows the sentence being spoken and flips forward when playback passes
 * the visible page.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.loader;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.iflytek.lab.bean.Pair;
import com.iflytek.lab.bean.Range;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.bookview.BookView;
import com.iflytek.lab.widget.bookview.PageRenderer;
import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.ActivityResultCallback;
import com.alnedex.hmreader.app.base.BaseFragment2;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.bean.WebChapterInfo;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.WebBookRepository;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.BookApi;
import com.alnedex.hmreader.app.biz.book.domain.AbstractChapter;
import com.alnedex.hmreader.app.biz.book.domain.Font;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.book.domain.WebChapter;
import com.alnedex.hmreader.app.biz.book.reading.anchorplay.VirtualAnchorSwitcher;
import com.alnedex.hmreader.app.biz.book.reading.service.BasePlayItem;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayItemFactory;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadFragment;
import com.alnedex.hmreader.app.biz.book.reading.ui.RightDeclareActivity;
import com.alnedex.hmreader.app.biz.book.reading.ui.helper.BookViewController;
import com.alnedex.hmreader.app.biz.book.reading.ui.helper.HeadsetHelper;
import com.alnedex.hmreader.app.biz.book.util.ReadRouter;
import com.alnedex.hmreader.app.biz.book.search.bean.HMWebPage;
import com.alnedex.hmreader.app.biz.book.search.bean.WebMatcherWrapper;
import com.alnedex.hmreader.app.biz.book.search.history.store.WebSiteRuleManager;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.BookConfigManager;
import com.alnedex.hmreader.app.biz.converter.bookview.menu.MenuItem;
import com.alnedex.hmreader.app.biz.converter.bookview.menu.MenuPopupWindow;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.BookRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.HMRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.PageCursor;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.TextChapterPages;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.TextPage;
import com.alnedex.hmreader.app.biz.converter.replace.ui.ReplaceRuleActivity;
import com.alnedex.hmreader.app.biz.shelf.ShelfManager;
import com.alnedex.hmreader.app.rx.ApiResult;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * 网络书籍阅读
 */
public class WebBookReadModel extends ReplaceRuleBookModel {

    private static final String TAG = "WebBookReadModel";
    private BookReadFragment fragment;
    private WebChapter currentChapter;
    private WebChapterInfo currentChapterInfo;
    private WebBookRepository chapterRepository;
    private WebMatcherWrapper webMatcher;
    /**
     * Character offset inside the chapter that the reader should land on. createChapterLoader
     * takes it from saved progress, canJumpTo and playChapterAt overwrite it, and getCurrPageNode
     * or loadChapterByUrl turn it into a page index and reset it to 0.
     */
    private int chapterOffset;
    /**
     * Page inside the chapter named by currentChapterInfo. The flip handlers can move it to a
     * chapter that is not cached yet, so it does not always match currentChapter.
     */
    private int pageIndex = 0;
    private int sentenceOffset;
    /**
     * Set by the flip handlers and by loadChapterByUrl. It decides whether a newly loaded chapter
     * goes to the tail or the head of the cache and whether it opens on its first or its last
     * page.
     */
    private int loadDirection = LOAD_DIRECTION_INITIAL;
    private String playingChapterUrl;
    /**
     * Value handed to or chosen with a renderer: 2 goes with page renderers, 1 with placeholder
     * cover renderers, and 6 with blank renderers or failed loads.
     */
    private int renderState = 0;
    /**
     * True while loadChapterByUrl's fetch is running. flippedToNextPage ignores flips during that
     * time.
     */
    private boolean loading = false;
    /**
     * Chapters keyed by URL. Entries are added only through cacheChapter and removed with their
     * URL from recentChapterUrls, so the keys follow that list.
     */
    private HashMap<String, WebChapter> chapterCache = new HashMap<>();
    /**
     * Placeholder renderers keyed by chapter URL. They are shown while the chapter loads and are
     * given the chapter, or a failure state, when the fetch returns.
     */
    private HashMap<String, HMRenderer> pendingRenderers = new HashMap<>();
    /**
     * Cached chapter URLs in reading order, capped at seven by cacheChapter. Neighbouring
     * positions in this list fill in prev and next links that a parsed page lacks.
     */
    private List<String> recentChapterUrls = new ArrayList<>(7);


    /**
     * Answers from the cache entry for currentChapterInfo's URL, not from the currentChapter
     * field, so it is null while that chapter is still loading.
     */
    @Override
    public IChapter getCurrentChapter() {
        return getCurrentWebChapter();
    }

    /**
     * A preloaded chapter with non-blank content lets createChapterLoader skip the network.
     * Replace rules are loaded here so prepareData can apply them.
     */
    public WebBookReadModel(BookReadFragment fragment, WebBook book, WebChapter currentChapter, BookViewController readView) {
        super(book, readView);
        this.fragment = fragment;
        this.currentChapter = currentChapter;
        this.chapterRepository = new WebBookRepository();
        loadReplaceRules();
    }

    @Override
    public void onRendererReset(PageRenderer renderer) {

    }

    /**
     * Until getState() is 3, a retry re-runs prepare. After that it fetches the current URL again
     * with the initial direction, which keeps the loadDirection set by the last flip.
     */
    @Override
    public void onPageRetry(PageRenderer renderer) {
        if (getState() != 3) {
            prepare();
            return;
        }
        if (currentChapterInfo == null) {
            Logging.e("jdoe", "当前章节为空");
            return;
        }
        final String url = currentChapterInfo.getUrl();
        WebChapter chapter = chapterCache.get(url);
        if (chapter != null) {
            // A cached chapter only needs a reload of the view, not a new fetch.
            Logging.e("rroe", "chapter不为null,而显示重试,这可能是一个BUG");
            readView.reloadWithDirection();
        } else {
            loadChapterByUrl(url, 0);
        }
    }

    /**
     * The fragment's activity is cast to HMBaseActivity, so the host must be one for this to work.
     */
    @Override
    public void onPageRequested(PageRenderer renderer) {
        HMBaseActivity activity = (HMBaseActivity) fragment.getActivity();
        RightDeclareActivity.showCodeTransferProtocol(activity, activity.getLogBundle());
    }

    /**
     * Builds the first-chapter source along one of three paths. A preloaded chapter with content
     * is emitted directly. A blank saved URL gives a DTO with code 5 and no data, which
     * prepareData turns into false. Otherwise the site matcher is loaded on the io scheduler, the
     * page HTML is queried, and the page is parsed into a chapter. currentChapterInfo is set right
     * away, before anything subscribes.
     */
    private io.reactivex.Observable<DTO<WebChapter>> createChapterLoader() {
        io.reactivex.Observable<DTO<WebChapter>> loader;
        // Read before any path is chosen, so a preloaded chapter still opens at the saved offset.
        chapterOffset = book.getProgress().getLastReadChapterOffset();
        Logging.d(TAG, "mChapterOffset = " + chapterOffset);
        if (currentChapter != null && StringUtils.isNotBlank(currentChapter.getContent())) {
            currentChapterInfo = currentChapter.getChapterInfo();
            loader = io.reactivex.Observable.just(DTO.success(currentChapter));
        } else {
            currentChapterInfo = WebChapterInfo.generateFromBookProgress(book.getProgress());
            final String url = currentChapterInfo.getUrl();
            if (StringUtils.isBlank(url)) {
                loader = io.reactivex.Observable.just(new DTO<WebChapter>(5));
            } else {
                loader = WebSiteRuleManager.loadMatcherWrapper()
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .flatMap(new Function<DTO<WebMatcherWrapper>, io.reactivex.ObservableSource<DTO<String>>>() {
                            @Override
                            public io.reactivex.ObservableSource<DTO<String>> apply(DTO<WebMatcherWrapper> wrapperDTO) throws Exception {
                                // Kept in a field because the parsing step two stages later needs
                                // the matcher.
                                webMatcher = wrapperDTO.data;
                                return io.reactivex.Observable.just(DTO.success(url));
                            }
                        })
                        .flatMap(new Function<DTO<String>, io.reactivex.ObservableSource<ApiResult<String>>>() {
                            @Override
                            public io.reactivex.ObservableSource<ApiResult<String>> apply(DTO<String> dto) throws Exception {
                                return BookApi.queryHtml(dto.data, null);
                            }
                        })
                        .flatMap(new Function<ApiResult<String>, io.reactivex.ObservableSource<DTO<WebChapter>>>() {
                            @Override
                            public io.reactivex.ObservableSource<DTO<WebChapter>> apply(ApiResult<String> result) throws Exception {
                                // A failed query passes its error type on with null data, so
                                // prepareData emits false.
                                if (result.success()) {
                                    HMWebPage webPage = HMWebPage.parse(webMatcher, url, result.data);
                                    return webPage.getWebChapter();
                                } else {
                                    return io.reactivex.Observable.just(new DTO<WebChapter>(result.errorType));
                                }
                            }
                        });
            }
        }
        return loader;
    }

    @Override
    protected io.reactivex.Observable<Boolean> prepareData() {
        // Emits true only for a chapter whose content is still non-blank after the replace rules.
        // Pages are reset, rules applied, then pages broken, the same order onFragmentResumed and
        // rebreakAllChapters use. chapterOffset is left set here, so getCurrPageNode recomputes
        // the page from it once and then clears it.
        return createChapterLoader().flatMap(new Function<DTO<WebChapter>, io.reactivex.ObservableSource<Boolean>>() {
            @Override
            public io.reactivex.ObservableSource<Boolean> apply(DTO<WebChapter> dto) throws Exception {
                if (dto.data == null) {
                    return io.reactivex.Observable.just(false);
                } else {
                    currentChapter = dto.data;
                    currentChapter.resetChapterPages();
                    applyReplaceRules(currentChapter);
                    if (StringUtils.isNotBlank(currentChapter.getContent())) {
                        currentChapter.breakPages(readView.getViewHeight(), null, book.getName(), book.getAuthor());
                        pageIndex = currentChapter.offset2PageIndex(chapterOffset);
                        // Cached as forward, so the first chapter becomes the tail of
                        // recentChapterUrls.
                        cacheChapter(currentChapter, true);
                        saveReadingProgress();
                        return io.reactivex.Observable.just(true);
                    } else {
                        return io.reactivex.Observable.just(false);
                    }
                }
            }
        });
    }

    @Override
    protected void onDataReady(boolean success) {
        super.onDataReady(success);
        // The title is only updated after a successful load, because updateFragmentTitle reads
        // from the cache that prepareData has just filled.
        if (success) {
            //更新章节名称
            updateFragmentTitle();
        }
    }

    /**
     * Follows the player's sentence updates: it stores the spoken range, moves the highlight, and
     * flips forward one page when the sentence has moved past the visible page. Any Throwable is
     * reported to ExceptionHandler, not rethrown.
     */
    @Override
    public void handleIntent(final Intent intent) {
        if (readView == null) {
            return;
        }
        try {
            if (getState() != 3) {
                return;
            }
            int start = intent.getIntExtra("sentence.start", 0);
            int end = intent.getIntExtra("sentence.end", 0);
            int titleLength = intent.getIntExtra("key.title.length", 0);
            // The spoken chapter id is kept in the inherited title field and then passed to
            // updatePlayingRange.
            title = intent.getStringExtra("text.chapter.id");
            sentenceOffset = intent.getIntExtra("sentence.offset", 0);
            //播放中每章节的地址
            playingChapterUrl = intent.getStringExtra("text.chapter.url");

            String nextChapterUrl = intent.getStringExtra("key.text.next.chapter.url");
            // The player's next-chapter URL is used only when ours is blank and the player is on
            // this same chapter URL, so a parsed link is never overwritten.
            if (StringUtils.isNotBlank(nextChapterUrl) && currentChapterInfo != null && StringUtils.isBlank(currentChapterInfo.getNextChapterUrl())) {
                if (StringUtils.isNotBlank(playingChapterUrl) && TextUtils.equals(playingChapterUrl, currentChapterInfo.getUrl())) {
                    currentChapterInfo.setNextChapterUrl(nextChapterUrl);
                }
            }
            final Range range = new Range(start, end);
            updatePlayingRange(range, title, sentenceOffset, titleLength);

            if (pendingRange == null || sentenceOffset < 0) {
                return;
            }
            TextChapterPages drawPages = getCurrentDrawPages();
            if (drawPages == null || ListUtils.isEmpty(drawPages.pages)) {
                return;
            } else if (isNextUrlBlank() && isLastPage()) {
                return;
            }

            String chapterId = getCurrentChapterId();
            int currentPage = getPageIndex();
            boolean needForward = false;
            String playPre = "翻页：";
            // A flip already in motion is left to finish, so no second flip starts.
            if (readView.getFlipState() != BookView.FLIP_STATE_IDLE) {
                return;
            }
            if (chapterId == null) {
                needForward = true;
            } else if (chapterId.equals(title)) {
                // The title length is subtracted because the sentence offset counts the title. For
                // example, an offset of 1530 with a 30-character title is looked up as 1500. Only
                // a target exactly one page past the current page triggers the flip.
                int targetPage = drawPages.offset2PageIndex(sentenceOffset - titleLength);
                if (targetPage == currentPage + 1) {
                    needForward = true;
                }
            } else if (currentChapterInfo != null && playingChapterUrl != null && playingChapterUrl.equals(currentChapterInfo.getNextChapterUrl())) {
                needForward = true;
            } else {
                // No flip; only the reason is logged.
                StringBuilder sb = new StringBuilder(playPre);
                if (currentChapterInfo == null) {
                    sb.append("null == mCurrentChapterInfo\n");
                }
                if (playingChapterUrl == null) {
                    sb.append("null == mPlayingChapterUrl\n");
                }
                if (currentChapterInfo != null && playingChapterUrl != null && !playingChapterUrl.equals(currentChapterInfo.getNextChapterUrl())) {
                    sb.append("3333333333: ").append(playingChapterUrl).append("   --->   ").append(currentChapterInfo.getNextChapterUrl()).append("\n");
                    sb.append("currentName=").append(currentChapterInfo.getName());
                }
                Logging.d(TAG, sb.toString());
            }
            if (needForward) {
                // The flip is animated only while the fragment is visible.
                boolean animated = fragment != null && fragment.isFragmentVisible(true);
                readView.flipNext(animated);
                Logging.d(TAG, "翻到下一页");
            }
        } catch (Throwable e) {
            ExceptionHandler.report("error.read.book", new RuntimeException("setPlayingRange闪退: web", e));
        }
    }

    /**
     * Reads the id from the currentChapter field's chapter info. It is null when either is
     * missing, and then handleIntent flips forward.
     */
    private String getCurrentChapterId() {
        String chapterId = null;
        if (currentChapter == null) {
            chapterId = null;
        } else {
            WebChapterInfo chapterInfo = currentChapter.getChapterInfo();
            chapterId = chapterInfo == null ? null : chapterInfo.id;
        }
        return chapterId;
    }

    /**
     * A missing chapter or chapter info counts as having no next URL.
     */
    private boolean isNextUrlBlank() {
        boolean blank = false;
        if (currentChapter == null || currentChapter.getChapterInfo() == null) {
            blank = true;
        } else {
            blank = StringUtils.isBlank(currentChapter.getChapterInfo().getNextChapterUrl());
        }
        return blank;
    }

    /**
     * Uses the chapter cached for currentChapterInfo. With 5 pages, pageIndex 4 gives true; a
     * chapter that is not cached gives false.
     */
    private boolean isLastPage() {
        boolean lastPage = false;
        AbstractChapter chapter = getCurrentWebChapter();
        if (chapter == null) {
            Logging.e("jdoe", "current chapter is null");
        } else if (chapter.getPagesCount() - 1 == pageIndex) {
            lastPage = true;
        }
        return lastPage;
    }

    /**
     * Stores the spoken range and redraws only when the range touches the visible page, or the
     * page being moved toward. As handleIntent passes title itself as chapterId, the early return
     * depends only on the range equalling pendingRange. For example, with pageIndex 3, a range on
     * pages 2 to 4 refreshes, and a range only on page 2 refreshes only while moving backward.
     */
    private void updatePlayingRange(Range range, String chapterId, int sentenceOffset, int chapterTitleLength) {
        this.titleLength = chapterTitleLength;
        if (chapterId.equals(title)
                && pendingRange != null && pendingRange.equals(range)) {
            this.sentenceOffset = sentenceOffset;
            return;
        }
        Range oldPendingRange = pendingRange;
        pendingRange = range;
        this.sentenceOffset = sentenceOffset;
        boolean needRefresh = false;
        int moveDirection = readView.getMoveDirection();
        if (range == null) {
            // A cleared range needs a redraw only if a highlight was showing before.
            needRefresh = oldPendingRange != null;
        } else if (currentChapter != null) {
            int start = currentChapter.offset2PageIndex(range.start);
            // end - 1 finds the page holding the range's last character.
            int end = currentChapter.offset2PageIndex(range.end - 1);
            if (end == pageIndex || start == pageIndex) {
                needRefresh = true;
            } else if ((end > pageIndex && start < pageIndex)
                    || (end == pageIndex - 1 && moveDirection == BookView.MOVE_BACKWARD)
                    || (start == pageIndex + 1 && moveDirection == BookView.MOVE_FORWARD)) {

                needRefresh = true;
            }
        }

        Logging.d("jdoe", "needRefresh:" + needRefresh);

        if (needRefresh) {
            readView.refresh();
        }
    }

    /**
     * Null when the current chapter is not cached or is a pay chapter for this book.
     */
    private TextChapterPages getCurrentDrawPages() {
        TextChapterPages drawPages = null;
        AbstractChapter currentChapter = getCurrentWebChapter();
        if (currentChapter != null && !TextChapter.isPayChapter(book, currentChapter)) {
            drawPages = currentChapter.getChapterDrawPages();
        }
        return drawPages;
    }


    @Override
    public void refresh() {
        // Drops the highlight before redrawing.
        pendingRange = null;
        readView.refresh();
    }

    /**
     * Looks up the cache by currentChapterInfo's URL. After a flip into a chapter that is not
     * cached, this stays null until loadChapterByUrl caches it.
     */
    public WebChapter getCurrentWebChapter() {
        WebChapter currentChapter = null;
        if (currentChapterInfo != null) {
            currentChapter = chapterCache.get(currentChapterInfo.getUrl());
        }
        return currentChapter;
    }

    @Override
    public void bindView(View view) {

    }

    @Override
    public void unbindView(View view) {

    }

    @Override
    public void onBookmarkDeleted(Bookmark bookmark) {
    }


    /**
     * Keeps the reader on the same text after a font change. The start offset of the visible page
     * is read first, the chapter is re-broken, and that offset is mapped to a page in the new
     * layout. A chapter without pages falls back to page 0. With no chapter, focus is dropped and
     * the view just redraws.
     */
    @Override
    public void applyFont(String fontName, Font font) {
        BookRenderer renderer = getRenderer();
        int pageOffset = 0;
        if (renderer instanceof PageCursor) {
            pageOffset = ((PageCursor) renderer).getOffset();
        }
        int newPageIndex = 0;
        if (currentChapter != null) {
            // getCatalog() is null here, so this break gets the same catalog argument as the other
            // paths.
            currentChapter.breakPages(readView.getViewHeight(), getCatalog(), book.getName(), book.getAuthor());
            TextChapterPages drawPages = currentChapter.getChapterDrawPages();
            if (drawPages != null && ListUtils.isNotEmpty(drawPages.pages)) {
                newPageIndex = currentChapter.offset2PageIndex(pageOffset);
            }
        }

        if (currentChapter == null) {
            onFocusChanged(false);
            readView.refresh();
        } else {
            // setPageIndex ignores an out-of-range index, so the old pageIndex stays in that case.
            setPageIndex(newPageIndex);
            onFocusChanged(true);
        }
    }

    @Override
    public void onFontSizeChanged(int fontSize) {
        BookRenderer renderer = getRenderer();
        int pageOffset = 0;
        if (renderer != null && renderer instanceof PageCursor) {
            pageOffset = ((PageCursor) renderer).getOffset();
        }
        int newPageIndex = 0;
        if (currentChapter != null) {
            currentChapter.breakPages(readView.getViewHeight(), null, book.getName(), book.getAuthor());
            TextChapterPages drawPages = currentChapter.getChapterDrawPages();
            if (drawPages != null && ListUtils.isNotEmpty(drawPages.pages)) {
                newPageIndex = currentChapter.offset2PageIndex(pageOffset);
            }
        }
        if (currentChapter == null) {
            onFocusChanged(false);
            readView.refresh();
        } else {
            setPageIndex(newPageIndex);
            onFocusChanged(true);
        }
    }

    /**
     * Runs on resume and after the replace-rule screens return from initView. Rules are reloaded
     * and re-applied to the current chapter, the visible offset is kept across the re-break, and
     * then every cached chapter is rebuilt with the new rules.
     */
    public void onFragmentResumed(BookReadFragment fragment) {
        HeadsetHelper.handleHeadsetEvent(fragment.getContext(), 2);
        loadReplaceRules();
        BookRenderer renderer = getRenderer();
        int pageOffset = 0;
        if (renderer != null && renderer instanceof PageCursor) {
            pageOffset = ((PageCursor) renderer).getOffset();
        }
        int newPageIndex = 0;
        if (currentChapter != null) {
            currentChapter.resetChapterPages();
            applyReplaceRules(currentChapter);
            currentChapter.breakPages(readView.getViewHeight(), null, book.getName(), book.getAuthor());
            TextChapterPages drawPages = currentChapter.getChapterDrawPages();
            if (drawPages != null && ListUtils.isNotEmpty(drawPages.pages)) {
                newPageIndex = currentChapter.offset2PageIndex(pageOffset);
            }
        }
        if (currentChapter == null) {
            onFocusChanged(false);
            readView.refresh();
        } else {
            setPageIndex(newPageIndex);
            onFocusChanged(true);
        }
        rebreakAllChapters();
    }

    @Override
    public int getCurrentChapterIndex() {
        return -1;
    }

    @Override
    public int getCurrentPageIndex() {
        return 0;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public BookRenderer getRenderer() {
        BookRenderer renderer = null;
        WebChapter chapter = getCurrentWebChapter();
        if (chapter != null) {
            chapter.breakPages(readView.getViewHeight(), null, book.getName(), book.getAuthor());
            TextChapterPages pages = chapter.getChapterDrawPages();
            if (pages != null) {
                renderer = ListUtils.getItem(pages.pages, pageIndex);
            }
        }
        return renderer;
    }

    @Override
    public Pair<Boolean, Boolean> getPageFlags() {
        Pair<Boolean, Boolean> pageFlags;
        if (currentChapter == null || currentChapter.getChapterInfo() == null) {
            pageFlags = super.getPageFlags();
        } else {
            String preUrl = currentChapter.getChapterInfo().getPreChapterUrl();
            String nextUrl = currentChapter.getChapterInfo().getNextChapterUrl();
            boolean hasPrevChapter = StringUtils.isNotBlank(preUrl);
            boolean hasNextChapter = StringUtils.isNotBlank(nextUrl);
            pageFlags = new Pair<>(hasPrevChapter, hasNextChapter);
        }
        return pageFlags;
    }

    @Override
    public boolean canJumpTo(int chapterIndex, int offset) {
        this.chapterOffset = offset;
        return false;
    }

    /**
     * Silently ignores a missing chapter or an index outside 0 to pagesCount - 1. A valid index
     * reloads the view.
     */
    public void setPageIndex(int pageIndex) {
        if (currentChapter != null) {
            int pagesCount = currentChapter.getPagesCount();
            if (pageIndex >= 0 && pageIndex < pagesCount) {
                this.pageIndex = pageIndex;
                readView.reloadWithDirection();
            }
        }
    }

    @Override
    public int getFlipTypeToPrevPage(int touchPointX) {
        int flipType = 0;
        if (getState() != 3) {
            flipType = 0;
        } else if (currentChapter == null) {
            flipType = 0;
        } else {
            if (pageIndex < 0) {
                pageIndex = 0;
            }
            if (pageIndex > 0) {
                flipType = 1;
            } else if (currentChapter.getChapterInfo() == null) {
                return 0;
            } else if (StringUtils.isNotBlank(currentChapter.getChapterInfo().getPreChapterUrl())) {
                return 1;
            }
        }
        return flipType;
    }

    @Override
    public int getFlipTypeToNextPage(int touchPointX) {
        int flipType = 0;
        if (getState() != 3) {
            flipType = 0;
        } else if (currentChapter == null) {
            return 0;
        } else {
            int pagesCount = currentChapter.getPagesCount();
            if (pageIndex >= pagesCount - 1) {
                if (currentChapter.getChapterInfo() == null) {
                    return 1;
                } else if (StringUtils.isNotBlank(currentChapter.getChapterInfo().getNextChapterUrl())) {
                    return 1;
                }
            } else {
                return 1;
            }
        }
        return flipType;
    }


    @Override
    public void onResume() {
        readView.flipToPreviousPage();
        scheduleUpdate();
    }

    @Override
    public void onPause() {
        readView.flipNextPage();
        scheduleUpdate();

    }

    /**
     * Any pending message 1 is removed first, so repeated calls start playback only once. Posting
     * the message, instead of calling directly, reads currentChapter and pageIndex when the
     * message is handled.
     */
    private void scheduleUpdate() {
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 0);
    }

    /**
     * The no-argument Handler is tied to the Looper of the thread that builds this model.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    playChapterAt(currentChapter, pageIndex);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Jumps to the previous chapter: playback is stopped, currentChapterInfo is pointed at the
     * previous URL with an empty name, and the view reloads at page 0 so getCurrPageNode loads
     * that chapter.
     */
    @Override
    public void onStart() {
        if (currentChapter != null && currentChapter.getChapterInfo() != null) {
            String preChapterUrl = currentChapter.getChapterInfo().getPreChapterUrl();
            if (!StringUtils.isBlank(preChapterUrl)) {
                stopPlayback();
                currentChapterInfo = new WebChapterInfo(book.getBookId(), "", preChapterUrl);
                pageIndex = 0;
                readView.reloadWithDirection();
            }
        }
    }

    @Override
    public void onStop() {
        // Same as onStart but toward the next chapter's URL.
        if (currentChapter != null && currentChapter.getChapterInfo() != null) {
            String nextChapterUrl = currentChapter.getChapterInfo().getNextChapterUrl();
            if (!StringUtils.isBlank(nextChapterUrl)) {
                stopPlayback();
                currentChapterInfo = new WebChapterInfo(book.getBookId(), "", nextChapterUrl);
                pageIndex = 0;
                readView.reloadWithDirection();
            }
        }
    }

    /**
     * Web books have no catalog here. applyFont and rebreakAllChapters pass this null into
     * breakPages.
     */
    public ICatalog getCatalog() {
        return null;
    }

    @Override
    public void setTextScale(float textScale) {
    }


    /**
     * Only acts when the player was paused with cause 0, 1 or 3, as BookChapterModel.updatePlayer
     * does. It plays the current chapter from offset 0.
     */
    public void showReadingDialog() {
        PlayerService player = HMApp.getPlayer();
        if (player == null) {
            return;
        }
        int playState = player.getPauseCause();
        if (0 != playState && 1 != playState && 3 != playState) {
            return;
        }
        // Plays the chapter cached for currentChapterInfo, not the currentChapter field. The page
        // renderer methods call this each time they build a page.
        VirtualAnchorSwitcher anchorSwitcher = new VirtualAnchorSwitcher(fragment.getActivity(), null);
        IChapter chapter = getCurrentWebChapter();
        BasePlayItem playItem = PlayItemFactory.create(book, null, chapter);
        anchorSwitcher.playWithAnchor(book, playItem, 0);
    }

    @Override
    public void initView(final BookReadFragment fragment, View anchor, final IBook book) {
        final HMBaseActivity activity = (HMBaseActivity) fragment.getActivity();
        if (activity == null) {
            return;
        }
        List<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem(1, activity.getString(R.string.more_menu_replace_text)));
        items.add(new MenuItem(2, activity.getString(R.string.more_menu_replace_tts)));
        items.add(new MenuItem(3, activity.getString(R.string.more_menu_web_feedback)));
        MenuPopupWindow popupWindow = MenuPopupWindow.create(activity, items, menuItem -> {
            switch (menuItem.position) {
                case 1: {
                    //文本纠错
                    ReplaceRuleActivity.goReplaceRuleActivity(activity, 1, book.getBookId(), 100, new ActivityResultCallback() {
                        @Override
                        public void onActivityResult(int resultCode, Intent data) {
                            onFragmentResumed(fragment);
                        }
                    });
                }
                break;
                case 2: {
                    //发音纠错
                    ReplaceRuleActivity.goReplaceRuleActivity(activity, 2, book.getBookId(), 100, new ActivityResultCallback() {
                        @Override
                        public void onActivityResult(int resultCode, Intent data) {
                            onFragmentResumed(fragment);
                        }
                    });
                }
                break;
                case 3:
                    //网页反馈
                    if (fragment.getMenuListener() != null) {
                        fragment.getMenuListener().onReportError();
                    }
                    break;
                default:
                    break;
            }
        });
        int dx = -CommonUtils.dp2px(activity, 30);
        popupWindow.showAsDropDown(anchor, dx, 0);
    }


    /**
     * Besides setting the title, this resyncs the currentChapter field from the cache, so it
     * becomes null if the current URL is not cached. Chapter infos built by flips carry an empty
     * name, so the name then falls back to the cached chapter's own info. The page title is the
     * page's timeText.
     */
    private void updateFragmentTitle() {
        if (getState() != 3 || currentChapterInfo == null) {
            fragment.setPageInfo(null, null, false);
            return;
        }
        String chapterName = currentChapterInfo.getName();
        String chapterUrl = currentChapterInfo.getUrl();
        currentChapter = chapterCache.get(chapterUrl);
        String pageTitle = null;
        if (currentChapter != null) {
            TextPage page = currentChapter.getPage(pageIndex);
            if (page != null) {
                pageTitle = page.timeText;
            }
            if (StringUtils.isBlank(chapterName)) {
                WebChapterInfo chapterInfo = currentChapter.getChapterInfo();
                if (chapterInfo != null) {
                    chapterName = chapterInfo.getName();
                }
            }
        }
        fragment.setPageInfo(chapterName, pageTitle, false);
    }

    @Override
    public void flippedToPrevPage(boolean immediate, int moveDirection) {
        if (!isDataReady()) {
            throw new IllegalStateException("数据还没有准备好,不能调用flippedToPrevPage方法");
        }
        loadDirection = LOAD_DIRECTION_PRE;
        if (pageIndex < 0) {
            pageIndex = 0;
        }
        ICatalogItem fromChapter = currentChapterInfo;
        int fromPageIndex = pageIndex;
        if (pageIndex == 0) {
            if (currentChapter != null && currentChapter.getChapterInfo() != null
                    && currentChapter.getChapterInfo().getPreChapterUrl() != null) {
                currentChapterInfo = new WebChapterInfo(book.getBookId(), "", currentChapter.getChapterInfo().getPreChapterUrl());
            } else {
                currentChapterInfo = null;
            }

            if (currentChapterInfo == null) {
                return;
            }
            WebChapter chapter = chapterCache.get(currentChapterInfo.getUrl());

            // An uncached previous chapter starts at 0 for now. Because loadDirection is PRE,
            // loadChapterByUrl later puts it on its last page.
            if (chapter == null || chapter.getPagesCount() <= 0) {
                pageIndex = 0;
            } else {
                pageIndex = chapter.getPagesCount() - 1;
            }
        } else {
            pageIndex--;
        }
        boolean animated = !immediate;
        onChapterFlipped(currentChapterInfo, pageIndex, fromChapter, fromPageIndex, animated);
        // The chapter-change notice follows the flip notice only when the two chapter infos are
        // not equal by equals.
        if (fromChapter != null && !fromChapter.equals(currentChapterInfo)) {
            onChapterChanged(currentChapterInfo, fromChapter);
        }
        updateFragmentTitle();
    }

    @Override
    public void flippedToNextPage(boolean immediate, int moveDirection) {
        if (!isDataReady()) {
            throw new IllegalStateException("数据还没有准备好,不能调用flippedToNextPage方法");
        }
        if (loading) {
            return;
        }

        if (currentChapter == null) {
            return;
        }

        loadDirection = LOAD_DIRECTION_NEXT;
        int pagesCount = currentChapter.getPagesCount();
        ICatalogItem fromChapter = currentChapterInfo;
        if (pageIndex < 0) {
            pageIndex = 0;
        }
        int fromPageIndex = pageIndex;
        if (pageIndex < pagesCount - 1) {
            //章节内部翻页
            pageIndex++;
        } else {
            //切换到下一章节
            fromChapter = currentChapterInfo;
            fromPageIndex = pageIndex;
            if (currentChapter != null && currentChapter.getChapterInfo() != null) {
                Logging.d(TAG, "更新mCurrentChapterInfo");
                currentChapterInfo = new WebChapterInfo(book.getBookId(), "", currentChapter.getChapterInfo().getNextChapterUrl());
            } else {
                Logging.d(TAG, "更新mCurrentChapterInfo=null");
                currentChapterInfo = null;
            }
            pageIndex = 0;
        }

        boolean animated = !immediate;
        onChapterFlipped(currentChapterInfo, pageIndex, fromChapter, fromPageIndex, animated);
        if (fromChapter != null && !fromChapter.equals(currentChapterInfo)) {
            onChapterChanged(currentChapterInfo, fromChapter);
        }
        updateFragmentTitle();
        // Preloading uses the chapter cached for the new position, so nothing is preloaded while
        // that chapter is still loading.
        preloadNextChapter(getCurrentWebChapter());
    }

    /**
     * 预加载下一章
     */
    private void preloadNextChapter(WebChapter currentChapter) {
        // Fetches the next chapter into the cache before the reader reaches it. It applies rules,
        // breaks pages and appends it at the tail. It does not touch pageIndex, the placeholder
        // renderers or the loading flag.
        if (currentChapter == null) {
            return;
        }

        final String nextUrl = currentChapter.getChapterInfo().getNextChapterUrl();
        Log.d(TAG, "preloadNextChapter: " + nextUrl);
        if (StringUtil.isNotEmpty(nextUrl)) {
            final WebChapter nextWebChapter = chapterCache.get(nextUrl);
            Log.d(TAG, "preloadNextChapter: nextWebChapter为空：" + (nextWebChapter == null));
            if (nextWebChapter == null) {
                // Skipped when the next chapter is already cached, so it is never fetched twice
                // from here.
                chapterRepository.fetchChapter((WebBook) book, nextUrl).subscribe(new Consumer<DTO<IChapter>>() {
                    @Override
                    public void accept(DTO<IChapter> webChapterDTO) throws Exception {
                        WebChapter currentWebChapter = (WebChapter) webChapterDTO.data;
                        if (currentWebChapter != null) {
                            boolean forward = true;
                            applyReplaceRules(currentWebChapter);
                            currentWebChapter.breakPages(readView.getViewHeight(), null, book.getName(), book.getAuthor());
                            cacheChapter(currentWebChapter, forward);

                            WebChapterInfo webChapterInfo = currentWebChapter.getChapterInfo();
                            if (forward) {
                                // The chapter was just appended, so its predecessor in the list
                                // fills a missing previous link. For example, [A, B] plus C gives
                                // [A, B, C], and C's previous URL becomes B.
                                String prevUrl = getCachedPrevUrl(nextUrl);
                                if (StringUtils.isBlank(webChapterInfo.getPreChapterUrl())) {
                                    webChapterInfo.setPreChapterUrl(prevUrl);
                                }

                            } else {
                                String cachedNextUrl = getCachedNextUrl(nextUrl);
                                if (StringUtils.isBlank(webChapterInfo.getNextChapterUrl())) {
                                    webChapterInfo.setNextChapterUrl(cachedNextUrl);
                                }

                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public PageRenderer getPrevPageNode(PageRenderer.IOnPageDataChangedListener listener) {
        if (!isDataReady()) {
            throw new IllegalStateException("书籍准备工作未完成，无法翻页");
        }
        if (pageIndex < 0) {
            pageIndex = 0;
        }
        HMRenderer renderer;
        if (pageIndex > 0) {
            //翻页到上一页
            renderState = 2;
            int pageIndex = this.pageIndex - 1;
            showReadingDialog();
            renderer = HMRenderer.createPageRenderer(this, currentChapter, pageIndex, listener);
        } else {
            //直接显示上一章
            String prevUrl = currentChapter.getChapterInfo().getPreChapterUrl();
            WebChapter prevChapter = chapterCache.get(prevUrl);
            if (prevChapter == null) {
                renderState = 1;
                renderer = pendingRenderers.get(prevUrl);
                if (renderer == null) {
                    renderer = HMRenderer.createCoverRenderer(this, listener);
                    pendingRenderers.put(prevUrl, renderer);
                }
                loadChapterByUrl(prevUrl, LOAD_DIRECTION_PRE);
            } else {
                renderState = 2;
                prevChapter.breakPages(readView.getViewHeight(), null, book.getName(), book.getAuthor());
                int pageIndex = prevChapter.getPagesCount() - 1;
                // The chapter is cached, so any placeholder left under its URL is dropped.
                pendingRenderers.remove(prevUrl);
                showReadingDialog();
                renderer = HMRenderer.createPageRenderer(this, prevChapter, pageIndex, listener);
            }
        }
        return renderer;
    }

    @Override
    public PageRenderer getCurrPageNode(PageRenderer.IOnPageDataChangedListener listener) {
        if (!isDataReady()) {
            throw new IllegalStateException("数据还没有初始化完成");
        }
        int state = getState();
        HMRenderer renderer;
        if (state == 1) {
            renderState = 1;
            renderer = HMRenderer.createCoverRenderer(this, listener);
        } else if (state == 4) {
            renderState = 6;
            renderer = HMRenderer.createBlankRenderer(this, listener);
        } else {
            if (chapterOffset > 0 && currentChapter != null) {
                pageIndex = currentChapter.offset2PageIndex(chapterOffset);
                chapterOffset = 0;
            }

            if (currentChapterInfo == null) {
                renderState = 6;
                renderer = HMRenderer.createBlankRenderer(this, listener);
            } else {
                final String url = currentChapterInfo.getUrl();
                currentChapter = chapterCache.get(url);
                if (currentChapter != null) {
                    renderState = 2;
                    currentChapter.breakPages(readView.getViewHeight(), null, book.getName(), book.getAuthor());
                    int pageIndex = this.pageIndex;
                    showReadingDialog();
                    renderer = HMRenderer.createPageRenderer(this, currentChapter, pageIndex, listener);
                } else {
                    renderer = pendingRenderers.get(url);
                    if (renderer == null) {
                        renderState = 1;
                        renderer = HMRenderer.createCoverRenderer(this, listener);
                        pendingRenderers.put(url, renderer);
                        loadChapterByUrl(url, LOAD_DIRECTION_INITIAL);
                    }
                }
            }
        }
        return renderer;
    }

    @Override
    public PageRenderer getNextPageNode(PageRenderer.IOnPageDataChangedListener listener) {
        if (!isDataReady()) {
            throw new IllegalStateException("数据还没有初始化完成");
        }
        int pagesCount = currentChapter.getPagesCount();
        HMRenderer renderer;
        if (pageIndex >= 0 && pageIndex < pagesCount - 1) {
            int pageIndex = this.pageIndex + 1;
            renderState = 2;
            showReadingDialog();
            renderer = HMRenderer.createPageRenderer(this, currentChapter, pageIndex, listener);
        } else {
            String nextUrl = currentChapter.getChapterInfo().getNextChapterUrl();
            WebChapter nextChapter = chapterCache.get(nextUrl);
            if (nextChapter == null) {
                renderState = 1;
                renderer = pendingRenderers.get(nextUrl);
                if (renderer == null) {
                    renderer = HMRenderer.createCoverRenderer(this, listener);
                    pendingRenderers.put(nextUrl, renderer);
                }
                loadChapterByUrl(nextUrl, LOAD_DIRECTION_NEXT);
            } else {
                renderState = 2;
                nextChapter.breakPages(readView.getViewHeight(), null, book.getName(), book.getAuthor());
                int pageIndex = 0;
                pendingRenderers.remove(nextUrl);
                showReadingDialog();
                renderer = HMRenderer.createPageRenderer(this, nextChapter, pageIndex, listener);
            }
        }
        return renderer;
    }

    /**
     * Initial and next both count as forward in loadChapterByUrl: the chapter is appended at the
     * tail and opens on its first page. Pre prepends it and opens it on its last page.
     */
    private static final int LOAD_DIRECTION_INITIAL = 0;
    private static final int LOAD_DIRECTION_PRE = -1;
    private static final int LOAD_DIRECTION_NEXT = 1;

    @SuppressLint("CheckResult")
    private void loadChapterByUrl(final String url, int loadDirection) {
        // An initial load leaves loadDirection as the last flip set it.
        if (loadDirection != LOAD_DIRECTION_INITIAL) {
            this.loadDirection = loadDirection;
        }
        loading = true;
        chapterRepository.fetchChapter((WebBook) book, url).subscribe(new Consumer<DTO<IChapter>>() {
                    @Override
                    public void accept(DTO<IChapter> dto) throws Exception {
                        WebChapter currentWebChapter = (WebChapter) dto.data;
                        if (currentWebChapter != null) {
                            int direction = WebBookReadModel.this.loadDirection;
                            boolean forward = direction == LOAD_DIRECTION_INITIAL || direction == LOAD_DIRECTION_NEXT;
                            applyReplaceRules(currentWebChapter);
                            currentWebChapter.breakPages(readView.getViewHeight(), null, book.getName(), book.getAuthor());
                            cacheChapter(currentWebChapter, forward);
                            WebChapterInfo webChapterInfo = currentWebChapter.getChapterInfo();
                            if (forward) {
                                String prevUrl = getCachedPrevUrl(url);
                                if (StringUtils.isBlank(webChapterInfo.getPreChapterUrl())) {
                                    webChapterInfo.setPreChapterUrl(prevUrl);
                                }

                                if (currentChapterInfo != null && StringUtils.isBlank(currentChapterInfo.getPreChapterUrl())) {
                                    String chapterUrl = webChapterInfo.getUrl();
                                    String currentUrl = currentChapterInfo.getUrl();
                                    if (chapterUrl != null && TextUtils.equals(chapterUrl, currentUrl)) {
                                        currentChapterInfo.setPreChapterUrl(prevUrl);
                                    }
                                }

                            } else {
                                String nextUrl = getCachedNextUrl(url);
                                if (StringUtils.isBlank(webChapterInfo.getNextChapterUrl())) {
                                    webChapterInfo.setNextChapterUrl(nextUrl);
                                }

                                if (currentChapterInfo != null && StringUtils.isBlank(currentChapterInfo.getNextChapterUrl())) {
                                    String chapterUrl = webChapterInfo.getUrl();
                                    String currentUrl = currentChapterInfo.getUrl();
                                    if (chapterUrl != null && TextUtils.equals(chapterUrl, currentUrl)) {
                                        currentChapterInfo.setNextChapterUrl(nextUrl);
                                    }
                                }
                            }

                            int pageIndex = 0;
                            // Backward loads open on the last page. For example, an 8-page chapter
                            // gives 7, and an empty chapter's -1 is clamped to 0.
                            if (!forward) {
                                pageIndex = currentWebChapter.getPagesCount() - 1;
                            }
                            if (pageIndex < 0) {
                                pageIndex = 0;
                            }

                            // The reading position moves only if this URL is still the current
                            // chapter, so loading a neighbour for a peek does not move the reader.
                            if (currentChapterInfo != null && url.equals(currentChapterInfo.getUrl())) {
                                WebBookReadModel.this.pageIndex = pageIndex;
                            }
                            // A pending saved offset overrides the first or last page and is
                            // consumed.
                            if (chapterOffset > 0 && currentChapterInfo != null && url.equals(currentChapterInfo.getUrl())) {
                                WebBookReadModel.this.pageIndex = currentWebChapter.offset2PageIndex(chapterOffset);
                                chapterOffset = 0;
                            }

                            renderState = 2;
                            HMRenderer renderer = pendingRenderers.get(url);
                            if (renderer != null) {
                                // The placeholder gets the first or last page computed above, not
                                // the offset-derived index stored in the field.
                                renderer.setChapter(renderState, currentWebChapter, pageIndex);
                            }
                            readView.reloadWithDirection();
                            updateFragmentTitle();
                            showReadingDialog();

                        } else {
                            Logging.e("ParseWebBook", "请求章节内容出错");
                            HMRenderer renderer = pendingRenderers.get(url);
                            if (renderer != null) {
                                renderState = 6;
                                renderer.setChapter(renderState, null, 0);
                                readView.reloadWithDirection();
                            }
                        }

                        loading = false;
                    }
                }
                , new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        HMRenderer renderer = pendingRenderers.get(url);
                        if (renderer != null) {
                            renderState = 6;
                            renderer.setChapter(renderState, null, 0);
                            readView.reloadWithDirection();
                        }
                        loading = false;
                    }
                });
    }

    @Override
    public boolean isDataReady() {
        return getState() != 0;
    }


    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight, int flipMode) {

    }

    /**
     * Keeps at most seven chapters, evicting from the end away from the reading direction. For
     * example, a full [u1..u7] gets u8 forward as [u2..u8], or u0 backward as [u0..u6]. The
     * evicted URL also loses its placeholder. A URL already present is ignored and the cached
     * object is not replaced. Chapters without chapter info are never cached.
     */
    private void cacheChapter(WebChapter chapter, boolean forward) {
        if (chapter == null || chapter.getChapterInfo() == null) {
            return;
        }
        String chapterUrl = chapter.getChapterInfo().getUrl();
        String removedUrl;
        if (!recentChapterUrls.contains(chapterUrl)) {
            if (recentChapterUrls.size() == 7) {
                if (forward) {
                    removedUrl = recentChapterUrls.remove(0);
                } else {
                    removedUrl = recentChapterUrls.remove(6);
                }
                chapterCache.remove(removedUrl);
                pendingRenderers.remove(removedUrl);
            }
            if (forward) {
                recentChapterUrls.add(chapterUrl);
            } else {
                recentChapterUrls.add(0, chapterUrl);
            }
            chapterCache.put(chapterUrl, chapter);
        }
    }

    @Override
    public void changeBook(IBook book) {
        resetState();
        super.changeBook(book);
        loadReplaceRules();
    }

    public void changeBook(IBook book, WebChapter currentChapter) {
        // The preloaded chapter is set after resetState, which would otherwise null it, so
        // createChapterLoader can use it.
        resetState();
        this.currentChapter = currentChapter;
        super.changeBook(book);
        loadReplaceRules();
    }

    /**
     * chapterOffset, loadDirection and loading are left as they are; createChapterLoader reads
     * chapterOffset again from progress.
     */
    private void resetState() {
        currentChapter = null;
        chapterCache.clear();
        currentChapterInfo = null;
        pageIndex = 0;
        renderState = 0;
        pendingRenderers.clear();
        recentChapterUrls.clear();
    }

    private void onChapterFlipped(ICatalogItem toChapter, int toPageIndex, ICatalogItem fromChapter, int fromPageIndex, boolean animated) {
        notifyChapterFlipped(toChapter, toPageIndex, fromChapter, fromPageIndex, animated);
    }

    /**
     * The callback hears first. Then the currentChapter field is resynced from the cache, playback
     * restarts at the new page only for animated flips in play mode 4, and progress is saved.
     */
    private void notifyChapterFlipped(ICatalogItem toChapter, int toPageIndex, ICatalogItem fromChapter, int fromPageIndex, boolean animated) {
        if (callback != null) {
            callback.onChapterPageChanged(toChapter, toPageIndex, fromChapter, fromPageIndex, animated);
        }
        currentChapter = getCurrentWebChapter();
        if (currentChapter != null) {
            PlayerService player = HMApp.getPlayer();
            if (animated && player != null && player.getPlayMode() == 4) {
                playChapterAt(currentChapter, toPageIndex);
            }
        }
        saveReadingProgress();

    }


    /**
     * Tells the callback and the router about a chapter change, passing -1 as the chapter index.
     * By Java precedence the flag is true for mode 4, mode 3, or mode 5 combined with play state
     * 0.
     */
    private void onChapterChanged(ICatalogItem newChapter, ICatalogItem oldChapter) {
        if (callback != null) {
            callback.onChapterChanged(newChapter, oldChapter);
        }
        boolean isTTSPlaying = false;
        PlayerService player = HMApp.getPlayer();
        if (player != null) {
            int playState = player.getPlayState();
            int playMode = player.getPlayMode();
            isTTSPlaying = playMode == 4 || playMode == 3 || playMode == 5 && playState == 0;
        }
        String pagePath = fragment.getPagePath();
        ReadRouter.onChapterChanged(pagePath, book, -1, fragment.getArguments(), isTTSPlaying);
    }



    /**
     * Persists only while the view is visible and the book is on the shelf. The chapter and page
     * index are read when the save is asked for, not when the task runs on the executor. A
     * negative index saves nothing.
     */
    @SuppressLint("CheckResult")
    public void saveReadingProgress() {
        if (readView.getVisibility() != View.VISIBLE) {
            return;
        }
        // The fields are copied first so the asynchronous save records the position at the time of
        // the call.
        final WebChapterInfo currentChapterInfo = this.currentChapterInfo;
        final WebChapter currentChapter = this.currentChapter;
        final int pageIndex = this.pageIndex;
        ShelfManager.getInstance().isInShelf(book.getBookId()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isOnShelf) throws Exception {
                if (isOnShelf) {
                    CommonExecutor.executeSingle(new Runnable() {
                        @Override
                        public void run() {
                            if (currentChapterInfo == null) {
                                return;
                            }
                            BookProgress progress = new BookProgress();
                            progress.setBookId(book.getBookId());
                            PlayerService player = HMApp.getPlayer();
                            if (player != null && player.isTtsMode()) {
                                progress.readType = Book.BOOK_READ_TYPE_TTS;
                            } else {
                                progress.readType = Book.BOOK_READ_TYPE_READ;
                            }
                            // A negative index would give no valid page offset, so nothing is
                            // saved.
                            int curPageIndex = pageIndex;
                            if (curPageIndex < 0) {
                                return;
                            }
                            // Stores the character offset where the page starts, which
                            // createChapterLoader later maps back to a page in any layout.
                            progress.chapterOffset = AbstractChapter.getPageOffset(currentChapter, curPageIndex);
                            Logging.d(TAG, "saveLocation: " + progress.chapterOffset + "/" + curPageIndex);
                            progress.url = currentChapterInfo.getUrl();
                            progress.lastReadTime = DateTimeUtil.getServerTime();
                            book.setProgress(progress);
                            BookConfigManager.getInstance().saveBook(book);
                        }
                    });
                }
            }
        });
    }

    /**
     * Restarts playback from the start of the given page, but only in play modes 3 and 4. The
     * start offset comes from BasePlayItem.computeOffset and is written into chapterOffset. While
     * it is above 0, the next getCurrPageNode uses it to set the page and clears it. A missing
     * chapter or page plays from offset 0.
     */
    private void playChapterAt(IChapter chapter, int pageIndex) {
        PlayerService player = HMApp.getPlayer();
        if (player == null) {
            return;
        }
        int playMode = player.getPlayMode();
        if (playMode != 3 && playMode != 4) {
            return;
        }
        player.stop();
        if (chapter == null) {
            chapterOffset = 0;
        } else {
            TextPage page = ((AbstractChapter) chapter).getPage(pageIndex);
            if (page == null) {
                chapterOffset = 0;
            } else {
                chapterOffset = BasePlayItem.computeOffset(page.getStartOffset(), chapter.getChapterInfo().getName());
            }
        }
        BasePlayItem item = PlayItemFactory.create(book, null, chapter);
        player.setPlayItem(item);
        player.play(chapterOffset, true);
    }

    /**
     * Reads the URL just before this one in cache order. The index passed is -1 for the first
     * entry and -2 for a URL not in the list.
     */
    private String getCachedPrevUrl(String url) {
        int index = recentChapterUrls.indexOf(url);
        String preUrl = ListUtils.getItem(recentChapterUrls, index - 1);
        Logging.d("ParseWebBook", "上一章URL没有解析到，从缓存中读取:" + preUrl);
        return preUrl;
    }

    /**
     * Reads the URL just after this one in cache order. The index passed is one past the end for
     * the last entry and 0 for a URL not in the list.
     */
    private String getCachedNextUrl(String url) {
        int index = recentChapterUrls.indexOf(url);
        String item = ListUtils.getItem(recentChapterUrls, index + 1);
        Logging.d("ParseWebBook", "下一章URL没有解析到，从缓存中读取:" + item);
        return item;
    }

    @Override
    public void release() {
        super.release();
        clearPageRefs();
    }

    /**
     * Called on release to drop the page references held by every cached chapter.
     */
    private void clearPageRefs() {
        Set<String> keys = chapterCache.keySet();
        for (String key : keys) {
            AbstractChapter chapter = chapterCache.get(key);
            if (chapter != null) {
                chapter.clearPageRef();
            }
        }
    }

    @Override
    public void attachHost(BaseFragment2 fragment) {

    }

    /**
     * A web book put on the shelf keeps its place from now on.
     */
    public void onAddedToShelf() {
        saveReadingProgress();
    }

    /**
     * Rebuilds every cached chapter with the current replace rules. It uses
     * readView.getContentHeight() and the null catalog. Values are non-null because cacheChapter
     * only stores non-null chapters.
     */
    private void rebreakAllChapters() {
        Set<String> keys = chapterCache.keySet();
        for (String key : keys) {
            WebChapter chapter = chapterCache.get(key);
            chapter.resetChapterPages();
            applyReplaceRules(chapter);
            chapter.breakPages(readView.getContentHeight(), getCatalog(), book.getName(), book.getAuthor());
        }
    }

}
