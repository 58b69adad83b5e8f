/*
 * Tracks the reading position of a chapter-based text book as a 1-based chapter index plus a
 * 0-based page, and supplies page renderers to the book view as the user flips. prepareData resets
 * all state, loads the catalog and builds a chapter loader. The loader's listener lays out each
 * arriving chapter, caches it near the displayed chapter, and fills in any placeholder renderer
 * kept in pageNodes. The flip handlers move the position and post page-change handling to the UI
 * thread; that handling reports the change, saves progress, restarts read-aloud and may start a
 * purchase for pay chapters. Bookmarks, last-page ads, relayout after font or replace-rule
 * changes, and read-aloud highlighting all read the same displayedChapterIndex, pageIndex and
 * chapters cache.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.loader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.lab.bean.Pair;
import com.iflytek.lab.bean.Range;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.ViewUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.widget.bookview.BookView;
import com.iflytek.lab.widget.bookview.PageRenderer;
import com.iflytek.sunflower.FlowerCollector;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.ad.AdManager;
import com.alnedex.hmreader.app.ad.baidu.BaiduNativeADView;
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
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.book.catalog.bookmark.data.BookmarkRepository;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.CatalogRepository;
import com.alnedex.hmreader.app.biz.book.domain.AbstractChapter;
import com.alnedex.hmreader.app.biz.book.domain.BookRecommendation;
import com.alnedex.hmreader.app.biz.book.domain.Font;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.book.reading.BookReadException;
import com.alnedex.hmreader.app.biz.book.reading.anchorplay.VirtualAnchorSwitcher;
import com.alnedex.hmreader.app.biz.book.reading.service.BasePlayItem;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayItem;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayItemFactory;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadFragment;
import com.alnedex.hmreader.app.biz.book.reading.ui.ErrorCorrectionActivity;
import com.alnedex.hmreader.app.biz.book.reading.ui.helper.BookViewController;
import com.alnedex.hmreader.app.biz.book.reading.model.loader.ChapterPrefetcher;
import com.alnedex.hmreader.app.biz.book.reading.ui.helper.ChapterBatchLoader;
import com.alnedex.hmreader.app.biz.book.reading.ui.helper.ChapterDownloadHelper;
import com.alnedex.hmreader.app.biz.book.reading.ui.helper.HeadsetHelper;
import com.alnedex.hmreader.app.biz.book.stat.ListenStats;
import com.alnedex.hmreader.app.biz.book.util.ReadRouter;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.AnchorConfig;
import com.alnedex.hmreader.app.biz.config.BookConfigManager;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.converter.bookview.menu.MenuItem;
import com.alnedex.hmreader.app.biz.converter.bookview.menu.MenuPopupWindow;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.BookRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.HMRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.PageCursor;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.TextChapterPages;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.TextPage;
import com.alnedex.hmreader.app.biz.converter.replace.ui.ReplaceRuleActivity;
import com.alnedex.hmreader.app.biz.shelf.ShelfManager;
import com.alnedex.hmreader.app.biz.user.domain.OrderChapterInfo;
import com.alnedex.hmreader.app.biz.user.domain.VipStatus;
import com.alnedex.hmreader.app.biz.user.pay.callback.PayCallback;
import com.alnedex.hmreader.app.biz.user.vip.VipTypeMatcher;
import com.alnedex.hmreader.app.biz.user.vip.callback.VipOpenCallback;
import com.alnedex.hmreader.app.biz.user.vip.callback.VipQueryCallback;
import com.alnedex.hmreader.common.file.BookCoverFiles;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import io.reactivex.ObservableOnSubscribe;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 普通章节文本模型
 */
public class BookChapterModel extends ReplaceRuleBookModel implements BookView.IOnPageFlipStateChangedListener {

    /**
     * pageIndex is the 0-based page within displayedChapterIndex. A value of -1 means not yet positioned,
     * and adjustFirstChapter only places the reader by chapterOffset while it is negative.
     */
    private int pageIndex = -1;// 当前页
    /**
     * flippedToNextPage and onStop set this to 1, flippedToPrevPage and onStart set it to -1, and
     * resetState sets it to 0. The loader callback and onBuySuccess treat any value other than 0
     * or 1 as backward, and then place a freshly loaded displayed chapter on its last page.
     */
    private int flipDirection = 0; // 滚动方向
    /**
     * Set from the catalog load in prepareData. Entries are 0-based, so chapter n is catalog.get(n
     * - 1). It is null until the load finishes and again after resetState, and many methods return
     * early while it is null or empty.
     */
    private ICatalog<ICatalogItem> catalog;// 目录
    /**
     * Render type most recently chosen by a page-node getter or a loader callback and handed to
     * HMRenderer. The values used are the literals 1, 2, 6, 7 and 9, or the result of
     * getChargeType.
     */
    private int loadState = 0; // 加载状态
    /**
     * Chapter that playingRange belongs to. getRange hands the range only to this chapter, so a
     * highlight never leaks into a neighbouring chapter.
     */
    private int playingChapterIndex = -1;
    /**
     * Page recorded together with lastReadChapter in onChapterSwitched. reloadHandler replays
     * read-aloud from this page after onResume or onPause.
     */
    private int savedPageIndex = -1;
    /**
     * Set to null to drop the highlight: refresh() does this, and updatePlayingRange may receive
     * null.
     */
    private Range playingRange; // 正在朗读的内容位置，需要高亮显示
    /**
     * While true, checkFirstChapter switches to the cover once chapter 1 arrives with the reader
     * at page 0. onBookVisible and resetState set it, and it is cleared as soon as the cover has
     * been shown.
     */
    private boolean firstLoad = true;
    /**
     * buyChapter sets this before asking the callback to charge, and every pay result clears it.
     * While it is set, both flip-type getters return 2 and both flip handlers throw, so the
     * position cannot move during a purchase.
     */
    private volatile boolean buying = false;
    /**
     * True while the page shown before chapter 1 page 0 is displayed. The position stays at
     * chapter 1 page 0 during that time. The next forward flip clears the flag and reports the old
     * chapter as 0.
     */
    private volatile boolean coverShown;
    /**
     * Created by initChapterLoader after a successful catalog load, and released and nulled by
     * resetState and release. loadChapterItem does nothing while it is null.
     */
    private ChapterLoader loader;
    private BookReadFragment fragment;
    private final BookViewController viewController;
    private HMBaseActivity activity;
    private BaiduNativeADView lastPageAd;
    /**
     * showLastPageAd returns early while this is null. Removals of old ad views are posted against
     * it on the main thread.
     */
    private ViewGroup adContainer;
    private IChapter lastReadChapter;  // 上一次阅读的完整章节
    private boolean adWithTitle;
    private boolean adAlignBottom;
    /**
     * Ad views keyed by 1-based chapter index. recycleAdCache drops entries more than one chapter
     * from the displayed one, and onFocusChanged clears them all.
     */
    private SparseArray<BaiduNativeADView> adViews = new SparseArray<>();
    /**
     * Bitmap snapshots of ready ad views, keyed like adViews. Each one is recycled when its
     * chapter leaves the one-chapter window or when onFocusChanged runs.
     */
    private SparseArray<Bitmap> pageBitmaps = new SparseArray<>();
    /**
     * Bound to the main looper, so ad view attach and removal run on the main thread whichever
     * thread calls showLastPageAd or onBookLeave.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * displayedChapterIndex is the 1-based index of the displayed chapter, so its catalog entry is
     * displayedChapterIndex - 1. It is -1 before data is prepared, and 0 is reported as the old chapter
     * when leaving the cover.
     */
    private int displayedChapterIndex = -1; //当前章节idx
    /**
     * Offset of the sentence being read aloud, as set by handleIntent. Subtracting the title
     * length gives an offset in page terms, which is then mapped to a page of the displayed
     * chapter.
     */
    private int sentenceOffset; // 正在朗读句子的偏移量
    /**
     * Seeded from saved progress in prepareData and set by canJumpTo. adjustFirstChapter uses it
     * for the first positioning, where a negative value means "position by read percentage".
     * updatePlayer and playChapter pass it to the player.
     */
    private int chapterOffset; // 字符偏移量（绝对值）
    /**
     * Laid-out chapter data keyed by 1-based chapter index. cacheChapter keeps only entries within
     * 2 of displayedChapterIndex.
     */
    private SparseArray<AbstractChapter> chapters = new SparseArray<>();
    /**
     * Renderers handed out while a chapter was still loading or was a pay chapter, keyed by
     * chapter index. Loader and purchase callbacks later call setChapter on them. Each one is
     * removed once a real page renderer is returned for its chapter, so a late callback cannot
     * overwrite it.
     */
    private SparseArray<HMRenderer> pageNodes = new SparseArray<>();

    /**
     * Last prefetcher returned by ChapterBatchLoader. It is passed back into the next prefetch
     * call and cleared in setCallback.
     */
    private ChapterPrefetcher dialog;

    @Override
    public BookRenderer getRenderer() {
        return getCurrentPage();
    }

    @Override
    public IChapter getCurrentChapter() {
        return getCurrentChapterData();
    }

    public interface Callback {
        void onReady();
    }

    /**
     * Reads two boolean online parameters; Boolean.parseBoolean gives false for null or any text
     * other than "true". The model registers itself for flip-state changes here, and release
     * unregisters it. Replace rules are loaded before any chapter can be laid out.
     */
    public BookChapterModel(HMBaseActivity activity, BookReadFragment fragment, IBook book, BookViewController viewController) {
        super(book, viewController);
        this.viewController = viewController;
        loadReplaceRules();
        this.fragment = fragment;
        this.viewController.addFlipStateChangedListener(this);
        adContainer = null;
        adWithTitle =
                Boolean.parseBoolean(FlowerCollector.getOnlineParams(activity, "book_last_page_ad_with_title"));
        adAlignBottom =
                Boolean.parseBoolean(FlowerCollector.getOnlineParams(activity, "book_last_page_ad_align_bottom"));
        this.activity = activity;
    }

    @Override
    public void changeBook(IBook book) {
        super.changeBook(book);
        // 切换书籍时重新加载替换规则
        loadReplaceRules();
    }

    @Override
    public void onBookVisible(boolean isFirstLoad) {
        firstLoad = isFirstLoad;
    }

    /**
     * Records the read-aloud range and decides whether the visible page needs a redraw. The
     * chapter and sentence offsets are stored first, so handleIntent sees them even when the range
     * is unchanged. An equal range in the same chapter returns early without redrawing.
     */
    private void updatePlayingRange(final Range range, int chapterIndex, int sentenceOffset, int titleLength) {
        this.sentenceOffset = sentenceOffset;
        this.titleLength = titleLength;
        if (chapterIndex == playingChapterIndex && playingRange != null && playingRange.equals(range)) {
            return;
        }

        final Range tmpRange = playingRange;
        playingRange = range;
        playingChapterIndex = chapterIndex;
        boolean needFlip = false;
        // Positive means the playing chapter is before the displayed one. With chapter 5 displayed
        // and chapter 4 playing, the difference is 1.
        int chapterIndexDiff = displayedChapterIndex - chapterIndex;
        int moveDirection = viewController.getMoveDirection();
        // Going from a range to none needs a redraw so the old highlight disappears.
        if (range == null) {
            if (tmpRange != null) {
                needFlip = true;
            }
        } else if (chapterIndexDiff == 1 && pageIndex == 0 && moveDirection == BookView.MOVE_BACKWARD) {
            AbstractChapter chapter = getChapter(chapterIndex);
            needFlip = chapter != null && !TextChapter.isPayChapter(book, chapter) && (chapter.getPagesCount() - 1 ==
                    chapter.offset2PageIndex(range.end - 1));
        } else if (chapterIndexDiff == -1 && moveDirection == BookView.MOVE_FORWARD) {
            AbstractChapter displayedChapter = getChapter(displayedChapterIndex);
            AbstractChapter playingChapter = getChapter(chapterIndex);
            if (displayedChapter != null && !TextChapter.isPayChapter(book, displayedChapter)) {
                if (playingChapter != null && !TextChapter.isPayChapter(book, playingChapter)) {
                    int pagesCount = displayedChapter.getPagesCount();
                    int start = playingChapter.offset2PageIndex(range.start);
                    if (pageIndex == pagesCount - 1 && start == 0) {
                        needFlip = true;
                    }

                }
            }
        } else if (chapterIndexDiff == 0) {
            AbstractChapter chapter = getChapter(displayedChapterIndex);
            if (chapter != null && !TextChapter.isPayChapter(book, chapter)) {
                int start = chapter.offset2PageIndex(range.start);
                int end = chapter.offset2PageIndex(range.end - 1);
                if (end == pageIndex || start == pageIndex) {
                    needFlip = true;
                } else if (end > pageIndex && start < pageIndex) {
                    needFlip = true;
                } else if (end == pageIndex - 1 && moveDirection == BookView.MOVE_BACKWARD) {
                    needFlip = true;
                } else if (start == pageIndex + 1 && moveDirection == BookView.MOVE_FORWARD) {
                    needFlip = true;
                }
            }
        }

        if (needFlip) {
            viewController.refresh();
        }
    }

    @Override
    public Range getRange(int chapterIdx) {
        return chapterIdx != playingChapterIndex ? null : playingRange;
    }

    /**
     * Returns the displayed chapter index displayedChapterIndex, not a page count. handleIntent, onStart
     * and onStop read it as the current chapter.
     */
    @Override
    public int getCurrentChapterIndex() {
        return displayedChapterIndex;
    }

    public ICatalog getCatalog() {
        // Raw catalog, or null before prepareData finishes and after resetState.
        return catalog;
    }

    /**
     * Same value as getCurrentPageIndex. It is -1 until the first chapter has been positioned.
     */
    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public int getCurrentPageIndex() {
        return pageIndex;
    }

    @Override
    protected io.reactivex.Observable<Boolean> prepareData() {
        resetState();
        this.displayedChapterIndex = book.getProgress().getLastReadChapterIndex();
        this.chapterOffset = book.getProgress().getLastReadChapterOffset();
        return CatalogRepository.of(book).loadCatalog(book).flatMap(new io.reactivex.functions.Function<DTO<ICatalog>, io.reactivex.ObservableSource<Boolean>>() {
            @Override
            public io.reactivex.ObservableSource<Boolean> apply(DTO<ICatalog> dto) throws Exception {
                catalog = dto.data;
                if (dto.data != null && ListUtils.isNotEmpty(dto.data.getCatalog())) {
                    // (size - 1) + 1 equals size, so a saved chapter beyond the catalog restarts
                    // at chapter 1 offset 0. With 50 entries, a saved chapter 51 becomes chapter
                    // 1, and 50 stays.
                    if (displayedChapterIndex > (dto.data.size() - 1) + 1) {
                        displayedChapterIndex = 1;
                        chapterOffset = 0;
                    }
                }
                if (dto.success()) {
                    // The loader exists only after a successful load, so loadChapterItem does
                    // nothing until then.
                    initChapterLoader();
                }
                return io.reactivex.Observable.just(Boolean.valueOf(dto.success() && ListUtils.isNotEmpty(dto.data.getCatalog())));
            }
        });
    }

    @Override
    protected void onDataReady(boolean isSuccess) {
        super.onDataReady(isSuccess);
        // Title is updated after the base class has handled readiness, so the chapter name shows
        // as soon as the catalog is known.
        updateFragmentTitle();
    }

    @Override
    public void handleIntent(Intent intent) {
        if (null == viewController) return;
        try {
            if (getState() != 3) return;
            int s = intent.getIntExtra("sentence.start", 0);
            int e = intent.getIntExtra("sentence.end", 0);
            int titleLength = intent.getIntExtra("key.title.length", 0);
            // Missing extras default to offsets of 0 and chapter 1.
            int newPlayingChapterIndex = intent.getIntExtra("text.chapter.index", 1);
            sentenceOffset = intent.getIntExtra("sentence.offset", 0);
            updatePlayingRange(new Range(s, e), newPlayingChapterIndex, sentenceOffset, titleLength);
            // The range is built just above and so is never null here. The check that matters is a
            // negative sentence offset.
            if (null == playingRange || sentenceOffset < 0) {
                return;
            }
            TextChapterPages chapterPages = getChapterPages();
            if (chapterPages == null || ListUtils.isEmpty(chapterPages.pages)) {
                return;
            }
            // No automatic flip past the final page of the final chapter.
            if (isLastChapter() && isLastPage()) {
                return;
            }
            int currChapterIndex = getCurrentChapterIndex(); // 当前显示的是哪一章
            int currPageIndex = getPageIndex();

            boolean flipNext = false;
            // Flips only while the view is idle, so a flip is not started in the middle of a
            // user's drag or animation.
            if (viewController.getFlipState() == BookView.FLIP_STATE_IDLE) {
                // The offset is mapped against the displayed chapter's pages. With sentenceOffset
                // 1,240 and titleLength 40, offset 1,200 is looked up.
                int destPageIndex = chapterPages.offset2PageIndex(sentenceOffset - titleLength);

                // Displayed chapter 0 means the position is before chapter 1, so the reader
                // advances.
                if (currChapterIndex == 0) {
                    flipNext = true;
                } else if (currChapterIndex == playingChapterIndex) {
                    // 句子位于下一页时翻页
                    flipNext = (destPageIndex == currPageIndex + 1);
                } else if (playingChapterIndex == currChapterIndex + 1) {
                    flipNext = true;
                }
            }

            if (flipNext) {
                // The visibility flag is passed to flipNext; the fragment counts only if it exists
                // and reports itself visible.
                boolean visible = fragment != null && fragment.isFragmentVisible(true);
                viewController.flipNext(visible);
            }
        } catch (Throwable e) {
            ExceptionHandler.report("error.read.book", new RuntimeException("setPlayingRange闪退: TEXT: bookType="
                    + book.getType(), e));
        }
    }

    @Override
    public void refresh() {
        // Highlight is cleared before the redraw, so the redraw no longer paints it.
        playingRange = null;
        viewController.refresh();
    }

    public AbstractChapter getCurrentChapterData() {
        // Cache lookup by displayedChapterIndex. It returns null before the chapter loads or after
        // it has been evicted.
        return chapters.get(displayedChapterIndex);
    }

    @Override
    public void bindView(View v) {
        TextPage curPage = getCurrentPage();
        if (curPage == null || !(curPage instanceof PageCursor)) return;

        int offset = ((PageCursor) curPage).getStart();// 书签位置即当前页的起始位置
        AbstractChapter chapter = getCurrentChapterData();
        if (chapter == null || TextChapter.isPayChapter(book, chapter)) {
            return;
        }

        int total = chapter.getContent().length();
        Bookmark bookmark = new Bookmark();
        bookmark.setBookId(book.getBookId());

        // Chapter index comes from the chapter's own info, with -1 if it does not parse, rather
        // than from displayedChapterIndex.
        int index = NumberUtils.parseInt(chapter.getChapterInfo().getChapterIndex(), -1);

        bookmark.setChapterIndex(index);
        String chapterName = chapter.getChapterInfo().getName();
        // Blank chapter names fall back to the catalog entry at index - 1. For index -1,
        // ListUtils.getItem gets -2.
        if (StringUtils.isBlank(chapterName) && catalog != null && ListUtils.isNotEmpty(catalog.getCatalog())) {
            ICatalogItem catalogItem = ListUtils.getItem(catalog.getCatalog(), index - 1);
            if (catalogItem != null && !StringUtils.isBlank(catalogItem.getName())) {
                chapterName = catalogItem.getName();
            }
        }
        bookmark.setChapterName(chapterName);

        bookmark.setOffset(offset);
        bookmark.setTotal(total);
        // The label is the sentence at the page start. It is left unset when there is none.
        String txt = chapter.getSentenceByOffset(offset);
        if (txt != null) {
            bookmark.setLabel(txt);
        }
        BookmarkRepository.getInstance().addBookmark(bookmark).subscribe();
        addBookmark(bookmark, index);
        viewController.refresh();
        fragment.onBookmarkAdded();
    }

    @SuppressLint("CheckResult")
    @Override
    public void unbindView(View v) {
        TextPage page = getCurrentPage();
        if (page == null) return;
        PageCursor cursor = (PageCursor) page;
        int pageChapterIndex = cursor.getChapterIndex();
        int pageStart = cursor.getStart();
        int pageEnd = cursor.getEnd();

        BookmarkRepository.getInstance().deleteBookmarks(book.getBookId(), pageChapterIndex, pageStart, pageEnd)
                .subscribe(RxUtils.doNothong(), RxUtils.noThrow());
        boolean removed = removeBookmarksBetween(pageChapterIndex, pageStart, pageEnd); // 删除书签区域
        if (removed) {
            viewController.refresh();
        }
        fragment.onBookmarkRemoved(true);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBookmarkDeleted(Bookmark bookmark) {
        if (bookmark == null) return;
        TextPage page = findPageByOffset(bookmark.getChapterIndex(), bookmark.getOffset());
        int pageBegin, pageEnd, pageChapterIdx;
        if (page != null) {
            PageCursor page2 = (PageCursor) page;
            pageBegin = page2.getStart();
            pageEnd = page2.getEnd();
            pageChapterIdx = page2.getChapterIndex();
        } else {
            pageBegin = bookmark.getOffset();
            pageEnd = pageBegin + 1;
            pageChapterIdx = bookmark.getChapterIndex();
        }

        BookmarkRepository.getInstance().deleteBookmarks(book.getBookId(), pageChapterIdx, pageBegin, pageEnd)
                .subscribe(RxUtils.doNothong(), RxUtils.noThrow());

        // The redraw happens only when the in-memory set actually held a bookmark in that span.
        boolean isBookmarkAtCurrentPage = removeBookmarksBetween(pageChapterIdx, pageBegin, pageEnd);
        if (isBookmarkAtCurrentPage) {
            viewController.refresh();
        }

        fragment.onBookmarkRemoved(false);
    }

    @Override
    protected void onBookmarksLoaded(int chapterIdx) {
        if (chapterIdx == displayedChapterIndex) {
            TextPage page = getCurrentPage();
            if (page != null) {
                boolean hasBookmark = hasBookmarkBetween(displayedChapterIndex, page.getStart(), page.getEnd());
                Logging.d("BookMarkMM", "onLoadBookmarkComplete: hasBookmark = " + hasBookmark);
                fragment.setBookmarkVisible(hasBookmark);
            } else {
                Logging.d("BookMarkMM", "page is null");
            }
        }
    }


    /**
     * Linear scan of the laid-out pages. A page matches when start <= offset < end. Null pages are
     * skipped, and missing or pay chapters give null.
     */
    private TextPage findPageByOffset(int chapterIdex, int offset) {
        AbstractChapter chapter = getChapter(chapterIdex);
        if (chapter == null || TextChapter.isPayChapter(book, chapter)) {
            return null;
        }
        List<TextPage> pages = chapter.getChapterDrawPages().pages;
        for (TextPage page : pages) {
            if (page == null) continue;
            if (offset >= page.getStart() && offset < page.getEnd()) {
                return page;
            }
        }
        return null;
    }

    /**
     * Raw cache lookup; it does not trigger a load.
     */
    private AbstractChapter getChapter(int index) {
        return chapters.get(index);
    }

    @Override
    public boolean isCoverShown() {
        return coverShown;
    }

    private TextChapterPages getChapterPages() {
        // Null for missing or pay chapters, because pay chapters are drawn by a charge renderer
        // and have no text pages here.
        AbstractChapter chapter = getCurrentChapterData();
        if (chapter == null || TextChapter.isPayChapter(book, chapter)) return null;
        return chapter.getChapterDrawPages();
    }

    public TextPage getCurrentPage() {
        // Picks pageIndex from the displayed chapter's laid-out pages through ListUtils.getItem.
        AbstractChapter data = getCurrentChapterData();
        if (data == null || TextChapter.isPayChapter(book, data)) return null;
        List<TextPage> pages = data.getChapterDrawPages().pages;
        return ListUtils.getItem(pages, pageIndex);
    }

    public void setPageIndex(int index) {
        // An index outside 0 to pageCount - 1 is ignored. Scroll mode reloads with direction, so
        // the continuous layout re-anchors; other modes reload just the current page.
        AbstractChapter data = getCurrentChapterData();
        if (data == null || TextChapter.isPayChapter(book, data)) return;
        int pageCount = data.getPagesCount();
        if (index >= 0 && index < pageCount) {
            pageIndex = index;
            if (viewController.getPageFlipModeId() == BookView.FLIP_MODE_SCROLL) {
                viewController.reloadWithDirection();
            } else {
                viewController.reloadCurrent();
            }
        }
    }

    private void loadChapter(AbstractChapter chapter) {
        // Replace rules are applied before the page break, so the pages reflect the replaced text.
        // Only a chapter whose info index passes isValidChapterIndex is cached.
        if (chapter != null) {
            applyReplaceRules(chapter);
            chapter.breakPages(viewController.getContentHeight(), catalog, book.getName(), book.getAuthor());
            int chapterIndex = NumberUtils.parseInt(chapter.getChapterInfo().getChapterIndex(), -1);
            if (TextChapter.isValidChapterIndex(chapterIndex)) {
                cacheChapter(chapterIndex, chapter);
            }
        }
    }

    /**
     * 可以往下一页同时向下一章翻页
     */
    @Override
    public int getFlipTypeToNextPage(int direction) {
        if (getState() != 3) {
            return 0;
        } else if (catalog == null || ListUtils.isEmpty(catalog.getCatalog())) {
            return 2;
        } else if (buying) {
            return 2;
        } else if (coverShown) {
            return chapters.get(1) != null ? 1 : 2;
        } else if (catalog == null) {
            return 0;
        } else {
            int count = ListUtils.size(catalog.getCatalog());
            if (displayedChapterIndex > count) {
                return 0;
            } else if (displayedChapterIndex == count) {
                AbstractChapter chapter = chapters.get(displayedChapterIndex);
                if (chapter == null || TextChapter.isPayChapter(book, chapter)) {
                    return 0;
                }
                int pages = chapter.getPagesCount();
                return pageIndex >= pages - 1 ? 0 : 1;
            } else {
                return 1;
            }
        }
    }

    /**
     * 可以往上一页同时向上一章翻页
     */
    @Override
    public int getFlipTypeToPrevPage(int direction) {
        if (getState() != 3) {
            return 0;
        } else if (catalog == null || ListUtils.isEmpty(catalog.getCatalog())) {
            return 2;
        } else if (buying) {
            return 2;
        } else if (coverShown) {
            return 0;
        } else if (pageIndex == 0) {
            return 1;
        } else {
            AbstractChapter chapter = chapters.get(displayedChapterIndex);
            if (displayedChapterIndex > 1) {
                return 1;
            } else if (chapter == null || TextChapter.isPayChapter(book, chapter)) {
                return 0;
            } else {
                return pageIndex > -1 ? 1 : 0;
            }
        }
    }

    private void updateFragmentTitle() {
        // Pushes the chapter name, page title text and bookmark flag to the fragment. A loaded
        // chapter supplies its own name. Otherwise the catalog entry at displayedChapterIndex - 1
        // is tried, and any exception is swallowed, for example for index -2 before data. The page
        // title and bookmark flag need a laid-out current page; otherwise they stay null and
        // false.
        String chapterName = null;
        String pageContentTitle = null;
        boolean showBookmark = false;
        AbstractChapter chapter = chapters.get(displayedChapterIndex);
        if (chapter == null) {
            if (this.catalog != null) {
                try {
                    ICatalogItem catalogItem = this.catalog.get(displayedChapterIndex - 1);
                    if (catalogItem != null) {
                        chapterName = catalogItem.getName();
                    }
                } catch (Throwable e) {
                    // 吃掉异常
                }
            }
        } else {
            chapterName = chapter.getChapterInfo().getName();
            TextChapterPages chapterPages = chapter.getChapterDrawPages();
            if (chapterPages != null) {
                TextPage textPage = ListUtils.getItem(chapterPages.pages, pageIndex);
                if (textPage != null) {
                    pageContentTitle = textPage.timeText;
                    showBookmark = hasBookmarkBetween(displayedChapterIndex, textPage.getStart(), textPage.getEnd());
                }
            }
        }

        fragment.setPageInfo(chapterName, pageContentTitle, showBookmark);
    }

    @Override
    public void flippedToPrevPage(boolean isRefresh, int pageFlipModeId) {
        if (!isDataReady()) {
            throw new IllegalStateException("数据还没有准备好,不能调用flippedToPrevPage方法");
        } else if (buying) {
            throw new IllegalStateException("有BUG: 正在购买,不能修改页面");
        }
        flipDirection = -1;

        int oldChapterIndex = displayedChapterIndex;
        int oldPageIndex = pageIndex;
        // Chapter 1 page 0 shows the cover and keeps the position, so the next forward flip from
        // the cover returns to chapter 1 page 0.
        if (displayedChapterIndex == 1 && pageIndex == 0) {
            pageIndex = 0;
            displayedChapterIndex = 1;
            coverShown = true;
        } else {
            AbstractChapter chapter = chapters.get(displayedChapterIndex);
            // Missing chapter, pay chapter or page 0: step back one chapter, never below 1. The
            // new page is the last page of a loaded non-pay chapter, otherwise page 0. From
            // chapter 5 page 0, with chapter 4 cached at 12 pages, the result is chapter 4 page
            // 11. The reason text only feeds the log.
            if (chapter == null || TextChapter.isPayChapter(book, chapter) || pageIndex == 0) {
                StringBuilder reason = new StringBuilder();
                if (chapter == null) {
                    reason.append("chapter = null, ");
                } else {
                    reason.append("chapter != null, ");
                }

                if (TextChapter.isPayChapter(book, chapter)) {
                    reason.append("chapter pay, ");
                } else {
                    reason.append("chapter NOT pay, ");
                }


                if (pageIndex == 0) {
                    reason.append("currentPageIndex == 0, ");
                } else {
                    reason.append("currentPageIndex != 0, ");
                }

                if (displayedChapterIndex > 1) {
                    displayedChapterIndex--;
                }
                AbstractChapter chapter1 = chapters.get(displayedChapterIndex);
                if (chapter1 == null || TextChapter.isPayChapter(book, chapter1)) {
                    reason.append("111");
                    pageIndex = 0;
                } else {
                    int pages = chapter1.getPagesCount();
                    if (pages > 0) {
                        reason.append("222");
                        pageIndex = pages - 1;
                    } else {
                        reason.append("333");
                        pageIndex = 0;
                    }
                }
                logPageState(oldChapterIndex, oldPageIndex, "flippedToPrevPage1", reason.toString());
            } else {
                pageIndex--;
                logPageState(oldChapterIndex, oldPageIndex, "flippedToPrevPage2", "");
            }
        }

        // isNeedReload is true, and isBuyAfterLoad is the inverse of isRefresh. In
        // dispatchPageChanged a pay chapter then goes through reloadChapterInfo.
        dispatchPageChanged(oldChapterIndex, oldPageIndex, displayedChapterIndex, pageIndex, true, !isRefresh, false);
        preloadChapters();

        // 释放内存
        recycleAdCache();
        showLastPageAd();
        updateFragmentTitle();
    }


    @Override
    public void flippedToNextPage(boolean isRefresh, int pageFlipModeId) {
        if (!isDataReady()) {
            throw new IllegalStateException("数据还没有准备好,不能调用flippedToNextPage方法");
        } else if (buying) {
            Logging.e("HMBookChapterModel", "有BUG: 正在购买,不能修改页面");
            throw new IllegalStateException("有BUG: 正在购买,不能修改页面");
        }

        flipDirection = 1;

        int oldChapterIndex;
        int oldPageIndex;
        if (!coverShown) {
            oldChapterIndex = displayedChapterIndex;
            oldPageIndex = pageIndex;
            AbstractChapter chapter = chapters.get(displayedChapterIndex);
            // A missing or pay chapter has no pages to step through, so the position moves to page
            // 0 of the next chapter.
            if (chapter == null || TextChapter.isPayChapter(book, chapter)) {
                displayedChapterIndex++;
                pageIndex = 0;
            } else {
                int pages = chapter.getPagesCount();
                if (pageIndex < pages - 1) {
                    pageIndex++;
                } else {
                    displayedChapterIndex++;
                    pageIndex = 0;
                }
            }
        } else {
            // Leaving the cover reports old chapter 0. That makes onChapterSwitched treat it as a
            // chapter change, and it skips the read-aloud restart for a previous chapter of 0.
            oldChapterIndex = 0;
            oldPageIndex = 0;
            displayedChapterIndex = 1;
            pageIndex = 0;
            coverShown = false;
        }

        dispatchPageChanged(oldChapterIndex, oldPageIndex, displayedChapterIndex, pageIndex, true, !isRefresh, false);
        preloadChapters();

        // 释放一些Bitmap
        recycleAdCache();
        showLastPageAd();
        updateFragmentTitle();
    }

    @Override
    public PageRenderer getPrevPageNode(PageRenderer.IOnPageDataChangedListener listener) {
        if (!isDataReady()) { // 数据准备工作未完成，无法翻页
            throw new IllegalStateException("书籍准备工作未完成，无法翻页");
        }

        AbstractChapter chapter = null;
        chapter = chapters.get(displayedChapterIndex);

        if (isFirstChapter() && isFirstPage()) {
            // 目录的上一页就是封面
            loadState = 7;
            return HMRenderer.createChapterRenderer(this, chapter, listener);
        }

        int prevChapterIdx = displayedChapterIndex - 1;
        int prevChapterPageIdx = pageIndex;
        if (chapter == null || TextChapter.isPayChapter(book, chapter)) {
            // 当前章是空数据或付费章节,直接取上一章
        } else if (prevChapterPageIdx > 0) { // 不是首页,取上一页
            prevChapterIdx = displayedChapterIndex;
            prevChapterPageIdx--;

            loadState = 2;
            pageNodes.remove(prevChapterIdx);
            updatePlayer();
            return HMRenderer.createPageRenderer(this, chapter, prevChapterPageIdx, listener);
        }

        // Looked up before knowing whether a load is needed; it is only used by the load branch.
        ICatalogItem catalogItem = catalog.get(prevChapterIdx - 1);
        AbstractChapter prevChapter = chapters.get(prevChapterIdx);

        if (prevChapter == null) {
            // 需要加载
            loadState = 1;
            HMRenderer pageRenderer = pageNodes.get(prevChapterIdx);
            if (pageRenderer == null) {
                pageRenderer = HMRenderer.createCoverRenderer(this, listener);
                pageNodes.put(prevChapterIdx, pageRenderer);
            } else {
                int oldStatus = pageRenderer.setRenderType(1);
                Logging.d("HMBookChapterModel", "getPrevPageNode: oldStatus: " + oldStatus);
            }

            loadChapterItem(catalogItem, false);
            return pageRenderer;
        } else if (TextChapter.isPayChapter(book, prevChapter)) {
            // getChargeType gives 9 for a blocked book, 3 for one charged per book, and 4
            // otherwise. An existing node is updated in place rather than replaced.
            loadState = getChargeType(book); //按章或按书状态
            HMRenderer pageRenderer = pageNodes.get(prevChapterIdx);
            if (pageRenderer != null) {
                pageRenderer.setChapter(loadState, prevChapter, 0); //更新数据
            } else {
                pageRenderer = new HMRenderer(this, loadState)
                        .withChapter(prevChapter)
                        .withPageIndex(0)
                        .withPageStyle(this)
                        .withListener(listener);
                pageNodes.put(prevChapterIdx, pageRenderer);
            }
            return pageRenderer;
        } else {
            loadState = 2;
            // Laid out again at the current content height before its last page is taken. With 9
            // pages, page 8 is rendered.
            prevChapter.breakPages(viewController.getContentHeight(), catalog, book.getName(), book.getAuthor());
            int pages = prevChapter.getPagesCount();
            prevChapterPageIdx = pages - 1;
            pageNodes.remove(prevChapterIdx);
            updatePlayer();
            return HMRenderer.createPageRenderer(this, prevChapter, prevChapterPageIdx, listener);
        }
    }

    private static boolean isBlocked(IBook book) {
        // True only for Book instances that report themselves blocked. Other IBook types are never
        // blocked here.
        return book instanceof Book && ((Book) book).isBlocked();
    }

    @Override
    public PageRenderer getNextPageNode(PageRenderer.IOnPageDataChangedListener listener) {
        if (!isDataReady()) { // 数据未准备好，无法翻页
            throw new IllegalStateException("数据还没有初始化完成");
        }

        AbstractChapter chapter = chapters.get(displayedChapterIndex);

        int nextChapterIdx = displayedChapterIndex;
        int nextChapterPageIdx = pageIndex;

        if (chapter == null) {
            if (coverShown) {
                nextChapterIdx = 1;
            } else {
                nextChapterIdx++;
            }
        } else if (TextChapter.isPayChapter(book, chapter)) {
            // 付费章节
            if (coverShown) {
                nextChapterIdx = displayedChapterIndex;
            } else {
                nextChapterIdx++;
            }
        } else {// 已加载的章节
            int pages = chapter.getPagesCount();
            if (coverShown) {
                nextChapterIdx = 1;
            } else if (nextChapterPageIdx + 1 < pages) {
                nextChapterPageIdx++;
                loadState = 2;
                pageNodes.remove(nextChapterIdx);
                Logging.d("HMBookChapterModel", "getNextPageNode: 数据准备完成");
                HMRenderer node = HMRenderer.createPageRenderer(this, chapter, nextChapterPageIdx, listener);
                updatePlayer();
                return node;
            } else {
                nextChapterIdx++;
            }
        }


        // 走到这儿说明一定要取下一章的数据
        ICatalogItem catalogItem = catalog.get(nextChapterIdx - 1);

        AbstractChapter nextChapter = chapters.get(nextChapterIdx);
        if (nextChapter == null) {
            // 需要加载
            loadState = 1;
            HMRenderer pageRenderer = pageNodes.get(nextChapterIdx);
            if (pageRenderer == null) {
                pageRenderer = HMRenderer.createCoverRenderer(this, listener);
                pageNodes.put(nextChapterIdx, pageRenderer);
            }
            loadChapterItem(catalogItem, false);
            return pageRenderer;
        } else if (TextChapter.isPayChapter(book, nextChapter)) {
            // 付费章节,返回一个付费的页面
            loadState = getChargeType(book); //按章或按书状态
            HMRenderer pageRenderer = pageNodes.get(nextChapterIdx);
            if (pageRenderer != null) {
                pageRenderer.setChapter(loadState, nextChapter, 0); //更新数据
            } else {
                pageRenderer = new HMRenderer(this, loadState)
                        .withChapter(nextChapter)
                        .withPageIndex(0)
                        .withPageStyle(this)
                        .withListener(listener);
                pageNodes.put(nextChapterIdx, pageRenderer);
            }
            return pageRenderer;
        } else {
            loadState = 2;
            nextChapter.breakPages(viewController.getContentHeight(), catalog, book.getName(), book.getAuthor());
            nextChapterPageIdx = 0;
            pageNodes.remove(nextChapterIdx);
            Logging.d("HMBookChapterModel", "getNextPageNode: 数据准备完成");
            updatePlayer();
            return HMRenderer.createPageRenderer(this, nextChapter, nextChapterPageIdx, listener);
        }
    }

    @Override
    public boolean isDataReady() {
        return getState() != 0;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh, int flipMode) {

    }

    @Override
    public PageRenderer getCurrPageNode(PageRenderer.IOnPageDataChangedListener listener) {
        if (!isDataReady()) { // 数据未准备好，无法翻页
            throw new IllegalStateException("数据还没有初始化完成");
        }

        if (coverShown) {
            loadState = 7;
            AbstractChapter chapter = chapters.get(1);
            return HMRenderer.createChapterRenderer(this, chapter, listener);
        }

        int status = getState();

        if (status == 1 || catalog == null) {
            loadState = 1;
            return HMRenderer.createCoverRenderer(this, listener);
        }

        if (status == 4) {
            loadState = 6;
            return HMRenderer.createBlankRenderer(this, listener);
        }

        if (displayedChapterIndex < 1) {
            displayedChapterIndex = 1;
        }

        // 加载章节内容
        ICatalogItem catalogItem = catalog.get(displayedChapterIndex - 1);

        AbstractChapter chapter = chapters.get(displayedChapterIndex);
        if (chapter == null) {
            // 需要加载
            loadState = 1;
            HMRenderer pageRenderer = pageNodes.get(displayedChapterIndex);
            if (pageRenderer == null) {
                pageRenderer = HMRenderer.createCoverRenderer(this, listener);
                pageNodes.put(displayedChapterIndex, pageRenderer);
            }
            loadChapterItem(catalogItem, false);
            return pageRenderer;
        } else if (TextChapter.isPayChapter(book, chapter)) {
            // 付费章节,返回一个付费的页面
            loadState = getChargeType(book); //按章或按书状态
            HMRenderer pageRenderer = pageNodes.get(displayedChapterIndex);
            if (pageRenderer != null) {
                pageRenderer.setChapter(loadState, chapter, 0); //更新数据
                reloadChapterInfo(chapter, displayedChapterIndex, false);
            } else {
                pageRenderer = new HMRenderer(this, loadState)
                        .withChapter(chapter)
                        .withPageIndex(0)
                        .withPageStyle(this)
                        .withListener(listener);
                pageNodes.put(displayedChapterIndex, pageRenderer);
                if (viewController.getPageFlipModeId() != 4 && !isBlocked(book)) {
                    buyChapter(chapter, displayedChapterIndex);
                }
            }
            return pageRenderer;
        } else {
            loadState = 2;
            // Player is refreshed before rendering, so read-aloud follows a chapter that is
            // already loaded.
            updatePlayer();
            HMRenderer pageRenderer;
            if (pageIndex == chapter.getPagesCount() - 1) {
                pageRenderer = HMRenderer.createPageRenderer(this, chapter, pageIndex, listener);
            } else {
                pageRenderer = HMRenderer.createPageRenderer(this, chapter, pageIndex, listener);
            }
            return pageRenderer;
        }
    }

    private void loadChapterItem(ICatalogItem item, boolean isBuyAfterLoad) {
        // Asks the loader for one catalog item and loads that chapter's bookmarks. It does nothing
        // unless getState() is 3 and the loader exists. A null item is reported together with the
        // book and displayedChapterIndex instead of being loaded.
        if (!isReading() || loader == null) {
            Logging.e("ChapterDebug", "书籍未准备好，无法加载章节内容");
            return;
        }

        if (item == null) {
            if (book != null) {
                ExceptionHandler.report("error.read.book", new BookReadException("看书异常，加载章节异常。" +
                        "书籍信息：" + book.getName() + "(" + book.getBookId() + ")，章节index=" + displayedChapterIndex));
            }
        } else {
            pendingLoad = false;
            int chapterIndex = NumberUtils.parseInt(item.getChapterIndex(), -1);
            loader.loadChapter(book, item, isBuyAfterLoad);
            // The bookmark load uses the item's parsed index, so onBookmarksLoaded later matches
            // it against displayedChapterIndex.
            loadBookmarks(chapterIndex);
        }
    }

    private boolean pendingLoad = true;

    private void applyValidator(ChapterValidator validator, int chapterIndex) {
    }

    /**
     * Holds at most one validator: applyLoadedChapter clears the array before each put, and
     * buyChapter clears it after starting a charge.
     */
    private SparseArray<BuyChapterValidator> loadedChapters = new SparseArray<>();

    public BuyChapterValidator getPendingChapter(int idx) {
        return loadedChapters.get(idx);
    }

    private void initChapterLoader() {
        // 初始化章节加载器
        loader = ChapterBookLoaderFactory.createLoader(book, viewController, new ChapterLoadListener() {
            /**
             * 加载成功
             */
            @Override
            public void onLoadSuccess(IBook book, ICatalogItem loadItem, AbstractChapter chapterData, Object obj) {
                if (book != BookChapterModel.this.book) {
                    Logging.e("ChapterDebug", "书籍已变更，从服务端返回的章节数据不做处理");
                    return;
                }

                if (getState() == 5) {
                    Logging.d("HMBookChapterModel", "该model已经被销毁");
                    return;
                }
                // Rules, page reset and layout run before any caching, so a cached chapter always
                // has pages for the current height and rules.
                applyReplaceRules(chapterData);
                chapterData.resetChapterPages();
                chapterData.breakPages(viewController.getContentHeight(), catalog, BookChapterModel.this.book.getName(),
                        BookChapterModel.this.book.getAuthor());

                // Only on the test channel is the raw content copied to the view's description.
                if (viewController.getHostContext() != null && IflyHelper.isCeshiChannel(viewController.getHostContext())) {
                    viewController.setDescription(chapterData.getContent());
                }

                int chapterIndex = NumberUtils.parseInt(loadItem.getChapterIndex(), -1);
                // 首先检查是不是打开的第一章,如果是,则需要调整
                if (adjustFirstChapter(chapterIndex, chapterData)) {
                    int prevChapterIndex = displayedChapterIndex;
                    int prevPageIndex = pageIndex;
                    loadChapter(chapterData);
                    checkFirstChapter(chapterIndex);
                    pageNodes.remove(displayedChapterIndex); // 删除数据
                    viewController.reloadWithDirection();
                    int newPageIndex = pageIndex;
                    updateFragmentTitle();
                    notifyPageChanged(prevChapterIndex, prevPageIndex, displayedChapterIndex, newPageIndex, false, false);
                } else {
                    //非本章不能在这里进行下翻页操作
                    boolean isFirstAccess = chapters.get(chapterIndex) == null;

                    if (isFirstAccess) {
                        cacheChapter(chapterIndex, chapterData);

                        // Cached even when two or more chapters away, but its placeholder is
                        // dropped and nothing is redrawn. With chapter 7 displayed, chapter 9 is
                        // only cached, while chapter 8 also updates its node.
                        if (Math.abs(displayedChapterIndex - chapterIndex) >= 2) {
                            pageNodes.remove(chapterIndex);
                        } else {
                            HMRenderer pageRenderer = pageNodes.get(chapterIndex);
                            int pages = chapterData.getPagesCount();
                            boolean isFirstPage;
                            // For another chapter, or while on the cover, a chapter at or after
                            // the displayed one opens at page 0 and an earlier one at its last
                            // page. With chapter 7 displayed, chapter 6 gets page pages - 1.
                            if (chapterIndex != displayedChapterIndex || coverShown) {
                                isFirstPage = displayedChapterIndex <= chapterIndex;
                            } else if (flipDirection != 0 && flipDirection != 1) {
                                // 向前翻页时定位到最后一页
                                if (pageIndex != pages - 1) {
                                    int prevChapterIdx = displayedChapterIndex;
                                    int prevPageIdx = pageIndex;
                                    pageIndex = pages - 1;
                                    pageIndex = pageIndex >= 0 ? pageIndex : 0;
                                    // obj is passed on as the isBuyAfterLoad flag of the page
                                    // change.
                                    notifyPageChanged(prevChapterIdx, prevPageIdx, displayedChapterIndex, pageIndex, false, (Boolean) obj);
                                }
                                isFirstPage = false;
                            } else {
                                int prevChapterIndex = displayedChapterIndex;
                                int prevPageIndex = pageIndex;
                                if (pageIndex != 0) {
                                    pageIndex = 0;
                                    notifyPageChanged(prevChapterIndex, prevPageIndex, displayedChapterIndex, 0, false, (Boolean) obj);
                                }
                                isFirstPage = true;
                            }

                            int pageIdx = isFirstPage ? 0 : pages - 1;
                            // A chapter with 0 pages would give -1, so the index is clamped to 0.
                            pageIdx = pageIdx >= 0 ? pageIdx : 0;
                            loadState = 2;
                            if (pageRenderer != null) {
                                pageRenderer.setChapter(loadState, chapterData, pageIdx);
                            }

                            viewController.reloadWithDirection();

                            updateFragmentTitle();
                            // 本章加载完成,刷新一下播放器,记录最新的播放信息
                            updatePlayer();

                            // The ad is refreshed after the player, so the last-page check uses
                            // the final pageIndex.
                            showLastPageAd();
                        }
                    }

                    // 检查第一章
                    checkFirstChapter(chapterIndex);
                }
            }

            /**
             * 需要付费(或需要下载付费包)
             */
            @Override
            public void onChapterValidated(IBook book, ICatalogItem itemg, ChapterValidation validator, Object obj) {
                if (getState() == 5) {
                    Logging.d("HMBookChapterModel", "该model已经被销毁");
                    return;
                }
                boolean validate = validator.validate(BookChapterModel.this.book, itemg);
                if (!validate) {
                    return;
                }
                int type = validator.getValidationType();
                int chapterIndex = NumberUtils.parseInt(itemg.getChapterIndex(), -1);
                if (type == 0) {
                    ChapterValidator chapterValidator = (ChapterValidator) validator;
                    applyValidator(chapterValidator, chapterIndex);
                } else if (type == 1) {
                    BuyChapterValidator buyChapterValidator = (BuyChapterValidator) validator;
                    boolean isBuyAfterLoad = (Boolean) obj;
                    applyLoadedChapter(buyChapterValidator, chapterIndex, isBuyAfterLoad);
                }
            }

            /**
             * 加载失败
             */
            @Override
            public void onLoadError(IBook book, ICatalogItem item, IflyException e, Object obj) {
                if (book != BookChapterModel.this.book) {
                    Logging.e("ChapterDebug", "书籍已变更，从服务端返回的章节数据不做处理");
                    return;
                }
                int chapterIndex = NumberUtils.parseInt(item.getChapterIndex(), -1);
                boolean isFirstAccess = chapters.get(chapterIndex) == null;
                if (isFirstAccess) {
                    if (Math.abs(displayedChapterIndex - chapterIndex) >= 2) {
                        pageNodes.remove(chapterIndex);
                    } else {
                        HMRenderer pageRenderer = pageNodes.get(chapterIndex);
                        if (pageRenderer != null) {
                            if (isBlocked(BookChapterModel.this.book)) {
                                loadState = 9;
                            } else {
                                loadState = 6;
                            }
                            pageRenderer.setChapter(loadState, null, 0);
                        }
                    }
                }
            }
        });
        if (loader != null) {
            // The loader gets the catalog loaded in prepareData.
            loader.setCatalog(this.catalog);
        }
    }

    /**
     * Before inserting, evicts chapters more than 2 away from displayedChapterIndex, not from the inserted
     * index, and clears their page references and bookmarks. With chapter 10 shown, chapters 8 to
     * 12 stay cached.
     */
    private void cacheChapter(int chapterIndex, AbstractChapter chapterData) {
        if (chapterData != null) {
            // 只保留当前章节附近的缓存
            Set<Integer> removeSet = new HashSet<>();
            int len = chapters.size();
            for (int i = 0; i < len; i++) {
                int index = chapters.keyAt(i);
                if (Math.abs(index - displayedChapterIndex) > 2) {
                    removeSet.add(index);
                }
            }
            for (Integer index : removeSet) {
                // 清除页面引用关系
                AbstractChapter chapter = chapters.get(index);
                if (chapter != null) {
                    chapter.clearPageRef();
                }
                chapters.remove(index);

                removeBookmarks(index);
            }

            // 加入缓存
            chapters.put(chapterIndex, chapterData);
        }
    }

    private static int getChargeType(IBook book) {
        // Charge render type: 9 for a blocked Book, 3 when charged per book, 4 otherwise.
        return (book instanceof Book) && ((Book) book).isBlocked() ? 9 : book.isChargeByBook() ? 3 : 4;
    }

    /**
     * 获取到的，全本书籍或者付费章节
     */
    private void applyLoadedChapter(BuyChapterValidator validator,
                                    int chapterIndex, boolean isBuyAfterLoad) {
        loadedChapters.clear();
        loadedChapters.put(chapterIndex, validator);

        TextChapter chapterData = validator.chapter;
        IBook book = validator.book;

        chapterData.breakPages(viewController.getContentHeight(), catalog, this.book.getName(), this.book.getAuthor());

        if (viewController.getHostContext() != null && IflyHelper.isCeshiChannel(viewController.getHostContext())) {
            viewController.setDescription(chapterData.getContent());
        }

        // 首先检查是不是打开的第一章,如果是,则需要调整
        if (adjustFirstChapter(chapterIndex, chapterData)) {
            int prevChapterIndex = displayedChapterIndex;
            int prevPageIndex = pageIndex;
            loadChapter(chapterData);
            checkFirstChapter(chapterIndex);
            pageNodes.remove(displayedChapterIndex); // 删除数据
            viewController.reloadWithDirection();
            int newPageIndex = pageIndex;
            notifyPageChanged(prevChapterIndex, prevPageIndex, displayedChapterIndex, newPageIndex, false, isBuyAfterLoad);
        } else {
            //非首章不能在这里进行下翻页
            cacheChapter(chapterIndex, chapterData);

            if (Math.abs(displayedChapterIndex - chapterIndex) >= 2) {
                pageNodes.remove(chapterIndex);
            } else {
                HMRenderer pageRenderer = pageNodes.get(chapterIndex);
                loadState = getChargeType(book);
                if (pageRenderer != null) {
                    pageRenderer.setChapter(loadState, chapterData, 0);
                }
                updatePlayer();

                if (!coverShown) {
                    // 当前章节加载完成也要触发变更
                    if (chapterIndex == displayedChapterIndex) {
                        notifyPageChanged(displayedChapterIndex, pageIndex, chapterIndex, 0, false, isBuyAfterLoad);
                    } else if (chapterIndex == displayedChapterIndex + 1 && isBuyAfterLoad && viewController.getPageFlipModeId() == 4
                            && !isBlocked(this.book)) {
                        buyChapter(chapterData, chapterIndex);
                    }
                }
            }
            checkFirstChapter(chapterIndex);
        }
    }

    private void checkFirstChapter(int chapterIndex) {
        // Runs once per load cycle: on the first load, when chapter 1 arrives with the reader at
        // chapter 1 page 0, the cover is shown and firstLoad is cleared.
        if (firstLoad && chapterIndex == 1
                && displayedChapterIndex == 1
                && pageIndex == 0) {
            firstLoad = false;
            coverShown = true;

            viewController.refresh();
        }
    }

    private void preloadChapters() {
        // Loads the chapters on either side of the display, clamped to 1 and the catalog size,
        // skipping cached ones. With chapter 1 of 30 displayed only chapter 2 loads; with chapter
        // 30 displayed only chapter 29 loads.
        if (catalog == null || ListUtils.isEmpty(catalog.getCatalog())) {
            return;
        }
        int start = Math.max(displayedChapterIndex - 1, 1);
        int end = Math.min(displayedChapterIndex + 1, ListUtils.size(catalog.getCatalog()));
        for (int i = start; i <= end; i++) {
            if (i == displayedChapterIndex) continue;
            IChapter chapter = chapters.get(i);
            if (chapter == null) {
                loadChapterItem(catalog.get(i - 1), false);
            }
        }
    }

    // 对某个章节数据加载付费信息
    private void reloadChapterInfo(IChapter chapter, int chapterIndex, boolean isBuyAfterLoad) {
        // Needs a chapter, a callback and a book that is not blocked. It drops the cached copy and
        // resets the node to type 1 so the placeholder shows, redraws, and asks the loader again
        // with the buy flag. chapterIndex must be at least 1 for the catalog lookup.
        if (chapter != null && callback != null && (!(book instanceof Book) || !((Book) book).isBlocked())) {
            Logging.d("HMBookChapterModel", "loadChapterInfoAndBuy: remove: " + chapterIndex);
            AbstractChapter chapter3 = chapters.get(chapterIndex);
            if (chapter3 != null) {
                chapter3.clearPageRef();
            }

            chapters.remove(chapterIndex);
            HMRenderer pageRenderer = pageNodes.get(chapterIndex);
            if (pageRenderer != null) {
                pageRenderer.setRenderType(1);
            }

            viewController.refresh();

            loadChapterItem(catalog.get(chapterIndex - 1), isBuyAfterLoad);
        }
    }

    private void buyChapter(IChapter chapter, int chapterIndex) {
        // Skipped while a flip is in progress, so a purchase is only offered on a settled page.
        // buying allows one charge at a time, and each pay result clears it.
        if (viewController.getFlipState() != 0) {
            Logging.d("HMBookChapterModel", "正在滚动,不做购买操作");
            return;
        }

        if (!buying) {
            buying = true;
            callback.onChargeRequired(this, chapter, null, chapterIndex, new PayCallback() {
                @Override
                public void onPayStart() {
                }

                @Override
                public void onPaySuccess(TextChapter chapter, OrderChapterInfo orderChapterInfo) {
                    buying = false;
                    // A successful purchase delivers the paid chapter, which replaces the charge
                    // page.
                    onBuySuccess(chapter);
                }

                @Override
                public void onPayError(IflyException e) {
                    buying = false;
                }

                @Override
                public void onPayEnd() {
                    buying = false;
                    Logging.d("PayDebug", "onPayEnd");
                }
            });
            // Cleared once the charge has started, so getPendingChapter no longer returns the
            // validator.
            loadedChapters.clear();
        }
    }

    private void notifyPageChanged(final int prevChapterIndex, final int prevPageIndex,
                                   final int currChapterIndex, final int currPageIndex,
                                   final boolean isNeedReload, final boolean isBuyAfterLoad) {
        dispatchPageChanged(prevChapterIndex, prevPageIndex, currChapterIndex, currPageIndex, isNeedReload, isBuyAfterLoad, false);
    }

    /**
     * 往前台投递消息
     */
    private void dispatchPageChanged(final int prevChapterIndex, final int prevPageIndex,
                                     final int currChapterIndex, final int currPageIndex,
                                     final boolean isNeedReload, final boolean isBuyAfterLoad, final boolean isBuyAfterLoadLately) {
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    onChapterSwitched(prevChapterIndex, prevPageIndex, currChapterIndex, currPageIndex, isNeedReload, isBuyAfterLoad);
                    // The position may have moved between posting and running, so a purchase is
                    // offered only if the reported chapter is still the displayed one.
                    if (currChapterIndex == displayedChapterIndex && currChapterIndex != 0) {
                        IChapter currChapter = chapters.get(displayedChapterIndex);
                        if (TextChapter.isPayChapter(book, currChapter)) {
                            if (isNeedReload) {
                                reloadChapterInfo(currChapter, currChapterIndex, isBuyAfterLoadLately);
                            } else if (viewController.getPageFlipModeId() == 4) {
                                if (isBuyAfterLoadLately) {
                                    buyChapter(currChapter, currChapterIndex);
                                }
                            } else if (!isBlocked(book)) {
                                buyChapter(currChapter, currChapterIndex);
                            }
                        }
                    }
                }
            }
        });
    }

    private void onBuySuccess(TextChapter chapter) {
        // Handles a paid chapter. It throws when the chapter is null or still a pay chapter. The
        // chapter is laid out and cached, and a chapter index that is not valid stops here.
        if (null != chapter && !TextChapter.isPayChapter(book, chapter)) {
            chapter.breakPages(viewController.getContentHeight(), catalog, book.getName(), book.getAuthor());
            int chapterIndex = NumberUtils.parseInt(chapter.getChapterIndex(), -1);
            if (!TextChapter.isValidChapterIndex(chapterIndex)) return;
            cacheChapter(chapterIndex, chapter);

            // Only a chapter within one of the display with a node is redrawn; otherwise the
            // chapter stays cached and nothing is drawn.
            if (Math.abs(displayedChapterIndex - chapterIndex) >= 2) {
                pageNodes.remove(chapterIndex);
            } else {
                HMRenderer pageRenderer = pageNodes.get(chapterIndex);
                if (pageRenderer != null) {
                    if (TextChapter.isPayChapter(book, chapter)) {
                        loadState = getChargeType(book); //按章或按书状态
                        pageRenderer.setChapter(loadState, null, 0); //更新数据
                    } else {
                        // The charge node is removed so the next node request builds real pages.
                        // The displayed chapter opens on its last page when moving backward,
                        // otherwise on page 0.
                        pageNodes.remove(chapterIndex);
                        int pages = chapter.getPagesCount();
                        if (chapterIndex == displayedChapterIndex) { //购买的是本章
                            if (flipDirection != 0 && flipDirection != 1) {
                                if (pageIndex != pages - 1) {
                                    int prevChapterIndex = displayedChapterIndex;
                                    int prevPageIndex = pageIndex;
                                    pageIndex = pages - 1;
                                    pageIndex = pageIndex >= 0 ? pageIndex : 0;
                                    logPageState(prevChapterIndex, prevPageIndex, "loadChapter5", "");
                                    notifyPageChanged(prevChapterIndex, prevPageIndex, displayedChapterIndex, pageIndex, false, false);
                                }
                            } else if (pageIndex != 0) { //定位到首页
                                int prevChapterIndex = displayedChapterIndex;
                                int prevPageIndex = pageIndex;
                                pageIndex = 0;
                                logPageState(prevChapterIndex, prevPageIndex, "loadChapter4", "");
                                notifyPageChanged(prevChapterIndex, prevPageIndex, displayedChapterIndex, pageIndex, false, false);
                            }
                        } else if (chapterIndex == displayedChapterIndex + 1) {
                            // 购买下一章节
                            int flipModeId = viewController.getPageFlipModeId();
                            int y = viewController.getYOffset();
                            boolean chargeByBook = book.isChargeByBook();
                            // In flip mode 4 with a negative scroll offset and a book charged as a
                            // whole, the view animates to the next page. The method then returns
                            // early, without reloadWithDirection.
                            if (flipModeId == 4 && y < 0 && chargeByBook) {
                                viewController.flipNextPageAnimated();
                                updatePlayer();
                                showLastPageAd();
                                return;
                            }
                        }
                        Logging.d("HMBookChapterModel", "onBuyBookSuccess: 章节购买成功");
                        viewController.reloadWithDirection();
                        updatePlayer();
                        showLastPageAd();
                    }
                }
            }
        } else {
            throw new IllegalArgumentException("chapter is null or chapter is unpaid");
        }
    }

    @Override
    public void onPageRequested(PageRenderer renderNode) {
        HMRenderer pageRenderer = (HMRenderer) renderNode;
        IChapter chapterData = pageRenderer.getChapter();
        int chapterIndex = NumberUtils.parseInt(chapterData.getChapterInfo().getChapterIndex(), -1);
        if (chapterIndex > 0) {
            reloadChapterInfo(chapterData, chapterIndex, true);
        }
    }

    @Override
    public void onPageRetry(PageRenderer node) {
        if (catalog == null || ListUtils.isEmpty(catalog.getCatalog())) {
            prepare();
            return;
        }

        int retryIndex = displayedChapterIndex;
        if (chapters.get(retryIndex) != null) {
            Logging.e("PayDebug", "chapter不为null,而显示重试,这可能是一个BUG");
            viewController.reloadWithDirection();
            return;
        }

        loadChapterItem(catalog.get(retryIndex - 1), false);
    }

    @Override
    public void onPageFlipStateChanged(int flipState, boolean flag) {
        // 静止时只在章节最后一页展示广告,其余情况隐藏
        if (lastPageAd != null) {
            switch (flipState) {
                case 0: {
                    AbstractChapter chapter = chapters.get(displayedChapterIndex);
                    if (chapter != null && !TextChapter.isPayChapter(book, chapter)) {
                        int pages = chapter.getPagesCount();
                        if (pageIndex == pages - 1) {
                            lastPageAd.showAd();
                            break;
                        }
                        lastPageAd.setVisibility(View.INVISIBLE);
                        break;
                    }
                    lastPageAd.setVisibility(View.INVISIBLE);
                    break;
                }
                default:
                    lastPageAd.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    /**
     * Drops ads more than one chapter from the display and recycles their snapshots. With chapter
     * 5 shown, chapters 3 and 7 go and 4 and 6 stay. Keys are collected first so removal does not
     * shift the keyAt loop.
     */
    private void recycleAdCache() {
        int size = adViews.size();
        List<Integer> invalidIdx = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            int chapterIdx = adViews.keyAt(i);
            int flag = Math.abs(chapterIdx - displayedChapterIndex);
            if (flag > 1) {
                invalidIdx.add(chapterIdx);
            }
        }

        while (!invalidIdx.isEmpty()) {
            Integer idx = invalidIdx.remove(0);
            adViews.remove(idx);
            Bitmap b = pageBitmaps.get(idx);
            pageBitmaps.remove(idx);
            if (b != null) {
                b.recycle();
            }
        }
    }

    /**
     * Shows the last-page ad for the displayed chapter. Checks run in order: VIP without ads,
     * container present, free book, ad config switched on. A cached ad is reattached if ready.
     * Otherwise a new one is created for a loaded non-pay chapter, sized to the chapter's
     * last-line area.
     */
    private void showLastPageAd() {
        if (UserManager.getInstance().isVIP() && ConfigManager.isVipAdFree()) {
            Logging.d("advert", "VIP用户不展示广告");
            return;
        }

        if (adContainer == null) {
            Logging.d("advert", "广告容器未空，无法装载广告");
            return;
        }

        if (book == null || !book.isFree()) {
            Logging.d("advert", "非免费书籍不展示广告");
            return;
        }

        if (AdManager.config == null || AdManager.config.bookContentLastPageConfig == null
                || AdManager.config.bookContentLastPageConfig.ifOpen != 1) {
            Logging.d("advert", "正文尾页广告是关闭状态");
            return;
        } else {
            final int chapterIndex = this.displayedChapterIndex;
            if (adViews.get(chapterIndex) != null) {
                // 已经有生成的广告页了
                final BaiduNativeADView adView = adViews.get(chapterIndex);
                // The old ad is removed on the main thread, and lastPageAd is cleared at once so
                // later checks see no ad.
                if (adView != lastPageAd) {
                    if (lastPageAd != null) {
                        final View oldAd = lastPageAd;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                adContainer.removeView(oldAd);
                            }
                        });
                        lastPageAd = null;
                    }
                    boolean readyTag = (Boolean) adView.getTag(R.id.id_adview_ready);
                    if (readyTag) {
                        // lastPageAd is only set in the posted task, and only when the view has no
                        // parent yet. A page other than the last is hidden there while the view is
                        // idle, and the snapshot is then taken.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (adView.getParent() == null) {
                                    lastPageAd = adView;
                                    // 这儿要做一次最后一页的检查
                                    if (viewController.getFlipState() == BookView.FLIP_STATE_IDLE) {
                                        AbstractChapter chapter =
                                                getCurrentChapterData();
                                        int pages = chapter == null ? -1 : chapter.getPagesCount();
                                        if (pageIndex != pages - 1) {
                                            lastPageAd.setVisibility(View.GONE);
                                        }
                                    }
                                    cacheAdBitmap(chapterIndex, adView);
                                }
                            }
                        });
                    }
                }
            } else {
                AbstractChapter chapter = chapters.get(chapterIndex);
                if (chapter == null || TextChapter.isPayChapter(book, chapter)) {
                    return;
                }
                // 计算章节最后一行的区域
                Rect lastLineRect = HMRenderer.getLastLineRect(book, chapter, fragment.getContext());
                if (lastLineRect != null) {
                    final int adw = lastLineRect.width();
                    final int adh = lastLineRect.height();
                    int adx = lastLineRect.top;
                    final BaiduNativeADView adView = AdManager.createNativeAdView((Activity) viewController.getHostContext(), adw, adh,
                            new BaiduNativeADView.AdListener() {
                            });
                    if (lastPageAd != null) {
                        final View oldAd = lastPageAd;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                adContainer.removeView(oldAd);
                            }
                        });
                        lastPageAd = null;
                    }
                    if (adView != null) {
                        // A new ad starts tagged not-ready and is not shown on its own; it is
                        // shown right away only on the chapter's last page. Closing it starts the
                        // VIP flow.
                        adView.setTag(R.id.id_adview_ready, false);
                        adView.setAutoShow(false);
                        adView.setOnCloseListener(createVipListener());
                        adViews.put(chapterIndex, adView);
                        lastPageAd = adView;
                        int pages = chapter.getPagesCount();
                        // 这儿要做一次最后一页的检查
                        if (pageIndex == pages - 1) {
                            lastPageAd.showAd();
                        } else {
                            lastPageAd.setVisibility(View.INVISIBLE);
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (lastPageAd != null && lastPageAd.getParent() != null) {
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    private View.OnClickListener createVipListener() {
        // 设置广告关闭事件(成为VIP用户)
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserManager.getInstance().openVIP(activity, new VipOpenCallback() {
                    @Override
                    public void onResult(int result) {
                        if (result == 2) {
                            Logging.d("HMBookChapterModel", "RESULT_CANCELED");
                            UserManager.getInstance().getUserId();
                            UserManager.getInstance().queryVIPInfo(true, new VipQueryCallback() {
                                @Override
                                public void onSuccess(VipStatus vipStatus) {
                                    if (vipStatus != null && vipStatus.isVip()) {
                                        onFocusChanged(true);
                                    }
                                }

                                @Override
                                public void onError(IflyException e) {

                                }
                            });
                        } else if (result == 3) {
                            Logging.d("HMBookChapterModel", "RESULT_SUCCESS");
                            // 成为VIP用户后，重新绘制界面
                            onFocusChanged(true);
                        } else {
                            Logging.d("HMBookChapterModel", "RESULT_FAILED");
                        }
                    }
                }, "5", activity.getLogBundle());
            }
        };
    }

    private void cacheAdBitmap(int idx, View view) {
        // Snapshot of the ad view for drawing into pages. The view is reloaded only when the
        // chapter is the displayed one or adjacent. With chapter 5 shown, a snapshot for 7 is
        // stored without a reload.
        Bitmap bitmap = ViewUtils.getViewBitmap(view);
        if (bitmap != null) {
            pageBitmaps.put(idx, bitmap);
            boolean refresh = (idx == displayedChapterIndex) || (idx == displayedChapterIndex - 1) || (idx == displayedChapterIndex + 1);
            if (refresh) {
                viewController.reloadWithDirection();
            }
        }
    }

    @Override
    public void onFocusChanged(boolean isReload) {
        if (pageBitmaps.size() > 0) {
            int len = pageBitmaps.size();
            for (int i = 0; i < len; i++) {
                Bitmap b = pageBitmaps.valueAt(i);
                b.recycle();
            }

            pageBitmaps.clear();
        }
        adViews.clear();
        final View oldAd = lastPageAd;
        if (oldAd != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    adContainer.removeView(oldAd);
                }
            });
        }

        lastPageAd = null;

        if (isReload) {
            viewController.reloadWithDirection();
        }
    }

    @Override
    public boolean canJumpTo(int chapterIndex, int chapterOffset) {
        // 更新数据,重新刷新
        boolean isFlipToOtherChapter = displayedChapterIndex != chapterIndex;
        displayedChapterIndex = chapterIndex;
        this.chapterOffset = chapterOffset;

        int index = -1;
        AbstractChapter chapter = chapters.get(chapterIndex);
        if (chapter != null) {
            index = chapter.offset2PageIndex(chapterOffset);
            index = index == -1 ? 0 : index;
        }

        boolean isNeedReload = !isFlipToOtherChapter ? pageIndex != index : isFlipToOtherChapter;
        pageIndex = index;

        // Only jumps away from chapter 1 leave the cover.
        if (displayedChapterIndex != 1) {
            coverShown = false;
        }
        getReadView().reloadWithDirection();

        updateFragmentTitle();
        return isNeedReload;
    }

    private boolean isFirstChapter() {
        return displayedChapterIndex == 1;
    }

    private boolean isFirstPage() {
        return pageIndex == 0;
    }

    private boolean isLastChapter() {
        // Compares the catalog size with the displayed chapter. An empty catalog logs and returns
        // false.
        if (catalog == null || ListUtils.isEmpty(catalog.getCatalog())) {
            Logging.e("ChapterDebug", "catalog is empty");
            return false;
        }
        return catalog.size() == displayedChapterIndex;
    }

    private boolean isLastPage() {
        // An uncached chapter logs and returns false, so handleIntent still considers flipping.
        AbstractChapter chapter = getCurrentChapterData();
        if (chapter == null) {
            Logging.e("ChapterDebug", "current chapter is null");
            return false;
        }
        return chapter.getPagesCount() - 1 == pageIndex;
    }

    @Override
    public void onBookLeave() {
        if (lastPageAd != null) {
            final View oldAd = lastPageAd;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    adContainer.removeView(oldAd);
                }
            });

            lastPageAd = null;
        }
    }

    /**
     * Logs old chapter/page, then the current position, as "name: 3/4 -> 3/5, extra".
     */
    private void logPageState(int prevChapterIndex, int prevPageIndex, String methodName, String extraMsg) {
        StringBuilder log = new StringBuilder();
        log.append(methodName).append(": ");
        log.append(prevChapterIndex).append("/").append(prevPageIndex);
        log.append(" -> ");
        log.append(displayedChapterIndex).append("/").append(pageIndex).append(", ");
        log.append(extraMsg);
        Logging.d("HMBookChapterModel", log.toString());
    }

    /**
     * 首次打开章节时调整页码
     */
    private boolean adjustFirstChapter(int chapterIndex, AbstractChapter data) {
        boolean isAdjustFirstChapter = false;
        // Lays the chapter out again before mapping, so the page index fits the current height.
        if (pageIndex < 0 && chapterIndex == displayedChapterIndex) {
            data.breakPages(viewController.getContentHeight(), catalog, book.getName(), book.getAuthor());
            int cOffset = chapterOffset;
            // A negative offset means "use the saved read percentage". Values outside 0 to 1 fall
            // back to 0. For 10,000 characters and 0.25, offset 2,500 is used, and the reader
            // lands on the page containing it.
            if (cOffset < 0) {
                // 按百分比调整
                float percent = AnchorConfig.getReadPercent(book);
                int length = data.getContent().length();
                if (percent < 0f || percent > 1f) {
                    cOffset = 0;
                } else {
                    cOffset = (int) (length * percent);
                }
            }
            pageIndex = data.offset2PageIndex(cOffset);
            // pageListener is told once the first page is known.
            if (pageListener != null) {
                pageListener.onReady();
            }

            isAdjustFirstChapter = true;
        }
        return isAdjustFirstChapter;
    }

    @Override
    public IBook getBook() {
        return book;
    }

    @Override
    public void updateFooter(float scale, LinearLayout mShowChapterName, TextView mChapterName, TextView
            mChapterPercent) {
        mShowChapterName.setVisibility(View.VISIBLE);
        if (catalog == null || !ListUtils.isNotEmpty(catalog.getCatalog()))
            return;

        int totalSize = catalog.size() - 1;
        int chapterIndex = (int) (totalSize * scale / 100.0F) + 1;
        Log.d("ProgressDebug", "showChapterName: chapterIndex" + chapterIndex);
        ICatalogItem item = ListUtils.getItem(catalog.getCatalog(), chapterIndex - 1);
        String chapterName = item != null ? item.getName() : "";
        mChapterName.setText(activity.getString(R.string.show_chapter_name, chapterName));
        DecimalFormat percentDF = new DecimalFormat("#.#");
        String percent = percentDF.format(scale) + "%";
        mChapterPercent.setText(activity.getString(R.string.show_chapter_progress, percent));
    }

    @Override
    public void onResume() {
        if (viewController == null || catalog == null || ListUtils.isEmpty(catalog.getCatalog())) {
            return;
        }

        viewController.flipToPreviousPage();
        scheduleReload();
    }

    @Override
    public void onStart() {
        if (catalog == null || ListUtils.isEmpty(catalog.getCatalog())) {
            return;
        }
        boolean isSupportAutoFlip = getFlipTypeToPrevPage(viewController.getPageFlipModeId()) != 0;
        if (!isSupportAutoFlip) {
            return;
        }

        stopPlayback(); // 要跳转，先停止朗读

        int chapterIndex = getCurrentChapterIndex(); // 跳转到对应章节

        flipDirection = -1;
        if (canJumpTo(chapterIndex - 1, 0)) {
            onBookLeave();
            viewController.reloadWithDirection();
        }
    }

    @Override
    public void onPause() {
        if (viewController == null || catalog == null || ListUtils.isEmpty(catalog.getCatalog())) {
            return;
        }

        viewController.flipNextPage();
        scheduleReload();
    }

    @Override
    public void onStop() {
        if (catalog == null || ListUtils.isEmpty(catalog.getCatalog())) {
            return;
        }
        boolean isSupportAutoFlip = getFlipTypeToNextPage(viewController.getFlipDirection()) != 0;
        if (!isSupportAutoFlip) {
            return;
        }
        if (isCoverShown()) {
            coverShown = false;
            viewController.reloadWithDirection();
        } else {
            stopPlayback(); // 要跳转，先停止朗读

            int chapterIndex = getCurrentChapterIndex(); // 跳转到对应章节

            flipDirection = 1;
            if (chapterIndex < ListUtils.size(catalog.getCatalog()) && canJumpTo(chapterIndex + 1, 0)) {
                onBookLeave();
                viewController.reloadWithDirection();
            }

            boolean cover = isCoverShown();
            //当前处于封面页
            if (chapterIndex == 1 && cover) {
                onBookVisible(false);
            }
            showChapterDialog(this.fragment, chapterIndex + 1);
        }
    }

    public void updatePlayer() {
        // Hands the displayed chapter to read-aloud at chapterOffset. It acts only with a player,
        // a loaded non-pay chapter, and a pause cause of 0, 1 or 3.
        PlayerService player = HMApp.getPlayer();
        if (player == null) return;
        AbstractChapter chapter = getCurrentChapterData();
        if (chapter == null || TextChapter.isPayChapter(book, chapter)) {
            return;
        }

        int state = player.getPauseCause();
        if (0 != state && 1 != state && 3 != state) return;

        VirtualAnchorSwitcher virtualAnchorSwitcher = new VirtualAnchorSwitcher(activity, null);
        PlayItem playItem = PlayItemFactory.create(book, catalog, chapter);
        virtualAnchorSwitcher.playWithAnchor(book, playItem, chapterOffset);
    }

    @Override
    public int getReadProgress() {
        int count = 0;
        if (catalog != null && ListUtils.isNotEmpty(catalog.getCatalog())) {
            count = ListUtils.size(catalog.getCatalog());
        }
        return count <= 0 || count < displayedChapterIndex ? 0 : (displayedChapterIndex * 100) / count;
    }

    @Override
    public void initView(final BookReadFragment fragment, View view, final IBook book) {
        HMBaseActivity activity = (HMBaseActivity) fragment.getActivity();
        if (activity == null) return;
        List<MenuItem> datas = new ArrayList<>();
        MenuItem item1 = new MenuItem(1, activity.getString(R.string
                .more_menu_replace_text));
        MenuItem item2 = new MenuItem(2, activity.getString(R.string.more_menu_replace_tts));
        datas.add(item1);
        datas.add(item2);

        if (book.getType() == 1) {
            MenuItem item3 = new MenuItem(3, activity.getString(R.string.more_menu_book_feedback));
            datas.add(item3);
        }

        MenuPopupWindow.create(activity, datas, item -> {
            switch (item.position) {
                case 1:
                    ReplaceRuleActivity.goReplaceRuleActivity(activity, 1, book.getBookId(), 100, new ActivityResultCallback() {
                        @Override
                        public void onActivityResult(int requestCode, Intent data) {
                            reloadAfterFontChange(fragment);
                        }
                    });
                    break;
                case 2:
                    ReplaceRuleActivity.goReplaceRuleActivity(activity, 2, book.getBookId(), 100, new ActivityResultCallback() {
                        @Override
                        public void onActivityResult(int requestCode, Intent data) {
                            reloadAfterFontChange(fragment);
                        }
                    });
                    break;
                case 3:
                    onActivityAttached(activity);
                    break;
                default:
                    break;
            }
        }).showAsDropDown(view, -CommonUtils.dp2px(activity, 30.0F), 0);

    }

    @Override
    public void applyFont(String fontName, Font font) {
        // 记录原来的页码索引
        TextPage page = getCurrentPage();
        int offset = page instanceof PageCursor ? ((PageCursor) page).getStart() : 0;
        AbstractChapter chapter = getCurrentChapterData();
        int offsetPageIndex = 0;
        if (chapter != null) {
            // 重新排版
            chapter.breakPages(viewController.getContentHeight(), getCatalog(), book.getName(), book.getAuthor());

            // 排版完成后，重新定位到对应的页码
            TextChapterPages chapterDrawPages = chapter.getChapterDrawPages();
            if (chapterDrawPages == null || !ListUtils.isNotEmpty(chapterDrawPages.pages)) {
                offsetPageIndex = 0;
            } else {
                offsetPageIndex = chapter.offset2PageIndex(offset);
            }
        }

        // 样式更新后,强制刷新屏幕,避免出现相同页面
        if (chapter == null || TextChapter.isPayChapter(book, chapter)) {
            onFocusChanged(false);
            viewController.refresh();
        } else {
            setPageIndex(offsetPageIndex);
            onFocusChanged(true);
        }
    }

    @Override
    public void setTextScale(float scale) {
        if (catalog == null || ListUtils.isEmpty(catalog.getCatalog())) {
            return;
        }
        viewController.resetScrollOffset();
        int totalSize = catalog.size() - 1;
        int chapterIndex = (int) (totalSize * scale / 100.0F) + 1;
        Log.i("ProgressDebug", "onChapterProgressChanged: chapterIndex = " + chapterIndex);
        ReadRouter.onChapterJump(activity.getPagePath(), book, String.valueOf(chapterIndex));
        // 跳转到chapterIndex章节
        if (canJumpTo(chapterIndex, 0)) {
            onBookLeave();
            viewController.reloadWithDirection();
        }

        // 如果正在朗读的话,停止朗读
        PlayerService player = HMApp.getPlayer();
        if (player != null && player.isPlaying()) {
            player.stop();
            player.pause(3);
        }

        updateFragmentTitle();
    }

    @Override
    public void onFontSizeChanged(int fontSize) {
        // 记录原来的页码索引
        TextPage page = getCurrentPage();
        int offset = 0;
        int offsetPageIndex = 0;
        if (page != null && page instanceof PageCursor) {// 书签位置即当前页的起始位置
            PageCursor pageCursor = (PageCursor) page;
            if (pageCursor != null) {
                offset = pageCursor.getStart();
            }
        }
        AbstractChapter chapter = getCurrentChapterData();
        if (chapter != null) {
            // 重新排版
            chapter.breakPages(viewController.getContentHeight(), getCatalog(), book.getName(), book.getAuthor()
            );

            // 排版完成后，重新定位到对应的页码
            TextChapterPages chapterDrawPages = chapter.getChapterDrawPages();
            if (chapterDrawPages == null || !ListUtils.isNotEmpty(chapterDrawPages.pages)) {
                offsetPageIndex = 0;
            } else {
                offsetPageIndex = chapter.offset2PageIndex(offset);
                Logging.d("HMBookChapterModel", "1 onChangedFontSize: offset=" + offset);
            }
        }

        // 样式更新后,强制刷新屏幕,避免出现相同页面
        if (chapter == null || TextChapter.isPayChapter(book, chapter)) {
            onFocusChanged(false);
            viewController.refresh();
        } else {
            setPageIndex(offsetPageIndex);
            Logging.d("HMBookChapterModel", "1 onChangedFontSize: setCurrentPageIndex offset=" + offset);
            onFocusChanged(true);
        }

        viewController.applyPadding();
    }

    public void reloadAfterFontChange(BookReadFragment fragment) {
        // Runs after a replace-rule screen returns. Rules are reloaded and re-applied to the
        // current chapter, stale pages are reset, and the chapter is laid out again, keeping the
        // page start offset. rebreakAllChapters then applies the rules to every cached chapter.
        HeadsetHelper.handleHeadsetEvent(fragment.getContext(), 2);

        loadReplaceRules();
        // 记录原来的页码索引
        TextPage page = getCurrentPage();
        int offset = page instanceof PageCursor ? ((PageCursor) page).getStart() : 0;
        AbstractChapter chapter = getCurrentChapterData();
        int offsetPageIndex = 0;
        if (chapter != null) {
            applyReplaceRules(chapter);
            chapter.resetChapterPages();
            // 重新排版
            chapter.breakPages(viewController.getContentHeight(), getCatalog(), book.getName(), book.getAuthor());

            // 排版完成后，重新定位到对应的页码
            TextChapterPages chapterDrawPages = chapter.getChapterDrawPages();
            if (chapterDrawPages == null || !ListUtils.isNotEmpty(chapterDrawPages.pages)) {
                offsetPageIndex = 0;
            } else {
                offsetPageIndex = chapter.offset2PageIndex(offset);
                Logging.d("HMBookChapterModel", "1 onChangedFontSize: offset=" + offset);
            }
        }

        // 样式更新后,强制刷新屏幕,避免出现相同页面
        if (chapter == null || TextChapter.isPayChapter(book, chapter)) {
            onFocusChanged(false);
            viewController.refresh();
        } else {
            setPageIndex(offsetPageIndex);
            Logging.d("HMBookChapterModel", "1 onChangedFontSize: setCurrentPageIndex offset=" + offset);
            onFocusChanged(true);
        }

        rebreakAllChapters();
    }

    @Override
    protected String resolveRecommendationUrl(String url, BookRecommendation recommendation) {
        String linkUrl = url;
        if (url.contains("?")) {
            linkUrl += "&";
        } else {
            linkUrl += "?";
        }
        AbstractChapter chapter = getCurrentChapterData();
        String chapterIndex = "1";
        if (chapter != null) {
            chapterIndex = chapter.getChapterInfo().getChapterIndex();
        }
        linkUrl += "bookId=" + recommendation.recommendIds;
        linkUrl += "&chapterIndex=" + chapterIndex;
        return linkUrl;
    }

    @Override
    public void attachHost(BaseFragment2 baseFragment) {
        if (book.getType() == 1) {
            ChapterDownloadHelper.downloadChapter(baseFragment, this, book, viewController, catalog);
        }
    }

    private void showChapterDialog(final BaseFragment2 baseFragment, int chapterIndex) {
        // Only Book instances get prefetching. The returned prefetcher is kept and passed back on
        // the next call.
        if (book == null || !(book instanceof Book)) {
            return;
        }
        dialog = ChapterBatchLoader.prefetchChapters(baseFragment, dialog, book, catalog, chapterIndex);
    }

    private void playChapter(IChapter chapter, int pageIndex) {
        // Restarts reading from a page, but only when the player state is 3 or 4. A missing or pay
        // chapter resets the offset and pauses with cause 1. Otherwise page 0 plays from offset 0,
        // and later pages from BasePlayItem.getPlayOffset on the page start and body lines,
        // followed by a seek.
        PlayerService player = HMApp.getPlayer();
        if (player == null) return;
        int state = player.getState();
        if (state == 3 || state == 4) {
            // 正在朗读时,从当前页重新开始朗读
            player.stop();
            if (chapter == null || TextChapter.isPayChapter(book, chapter)) {
                chapterOffset = 0;
                player.pause(1);
            } else {
                TextPage page = ((AbstractChapter) chapter).getPage(pageIndex);
                if (page == null) {
                    chapterOffset = 0;
                } else {
                    if (pageIndex == 0) {
                        chapterOffset = 0;
                    } else {
                        chapterOffset = BasePlayItem.getPlayOffset(page.getStart(), page.bodyLines);
                    }
                }

                PlayItem playItem = PlayItemFactory.create(book, catalog, chapter);
                player.setPlayItem(playItem);
                player.seekTo(chapterOffset, true);
            }
        }
    }

    @SuppressLint("CheckResult")
    private void onChapterSwitched(int prevChapterIndex, int prevPageIndex,
                                   int currChapterIndex, int currPageIndex,
                                   boolean isNeedReload, boolean isBuyAfterLoad) {
        if (callback != null && catalog != null) {
            ICatalogItem item = ListUtils.getItem(catalog.getCatalog(), currChapterIndex - 1);
            ICatalogItem oldItem = ListUtils.getItem(catalog.getCatalog(), prevChapterIndex - 1);
            callback.onChapterPageChanged(item, currPageIndex, oldItem, prevPageIndex, isBuyAfterLoad);
        }
        final AbstractChapter currChapter = getCurrentChapterData();

        // Compares with the current displayedChapterIndex rather than currChapterIndex, since the
        // position can move before this task runs.
        if (prevChapterIndex != displayedChapterIndex) {

            boolean isPlaying = false;
            PlayerService player = HMApp.getPlayer();
            if (player != null) {
                int pauseCause = player.getPauseCause();
                int state = player.getState();
                Logging.d("HMBookChapterModel", "章节切换埋点: " + state +
                        "; pauseByCause=" + pauseCause);
                // Reading counts as active in state 4 or 3, or in state 5 with pause cause 0.
                isPlaying = state == 4 ||
                        state == 3 ||
                        (state == 5 && pauseCause == 0);
            }

            if (isPlaying) {
                ListenStats.onChapterChanged(fragment.getPagePath(), book);
            }

            ReadRouter.onChapterChanged(fragment.getPagePath(), book, displayedChapterIndex, fragment.getArguments(), isPlaying);
        }

        if (currChapter != null) {
            lastReadChapter = currChapter;
            savedPageIndex = pageIndex;
            boolean isPageIdxChanged = prevChapterIndex != displayedChapterIndex || prevPageIndex != pageIndex;

            // Reading restarts only when the page actually moved, the change asks for reload, the
            // cover is not shown, and the move did not come from the cover.
            if (isPageIdxChanged &&
                    isNeedReload && !coverShown && prevChapterIndex != 0) {
                playChapter(lastReadChapter, savedPageIndex);
            }
        }
        saveProgress();

        if (book instanceof Book) {
            ShelfManager.getInstance().isInShelf(book.getBookId()).subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                @Override
                public void accept(Boolean isInShelf) throws Exception {
                    Book b = (Book) book;
                    ICatalogItem item = null;
                    try {
                        item = catalog.get(displayedChapterIndex - 1);
                    } catch (Throwable e) {
                        // 吃掉异常
                    }
                    boolean isDownloaded = false;
                    if (item != null) {
                        int chapterId = item.getChapterId();
                        isDownloaded = BookCoverFiles.getInstance().hasChapterFile(book.getBookId(), chapterId) ||
                                BookCoverFiles.getInstance().hasCachedChapter(book.getBookId(), chapterId);
                    }
                    String vipType = PreferenceUtils.getInstance().getString("book_vip_type_" +
                            book.getBookId(), null);
                    boolean startCharge = NumberUtils.parseInt(b.startChargeChapter, 0)
                            <= displayedChapterIndex;

                    if (isInShelf && vipType != null && startCharge && !isDownloaded
                            && VipTypeMatcher.matches(vipType, b.vipBookType)) {
                    }

                    if (pageIndex == 0 && currChapter != null) {
                        int chapterIndex = NumberUtils.parseInt(currChapter.getChapterInfo().getChapterIndex(), -1);
                        if (chapterIndex > 0) {
                            showChapterDialog(BookChapterModel.this.fragment, chapterIndex);
                        }
                    }
                }
            });
        }
    }

    private void saveProgress() {
        // Saves only while the view is visible. Values are captured on the calling thread and
        // written on a single-thread executor. A loaded chapter supplies its own index and the
        // offset of the current page; otherwise the displayed index and chapterOffset are stored.
        if (viewController.getVisibility() != View.VISIBLE) return;

        final AbstractChapter currentChapter = getCurrentChapterData();
        final int currentPageIndex = getPageIndex();
        final int currentChapterIndex = displayedChapterIndex;
        final int currentChapterOffset = chapterOffset;
        CommonExecutor.executeSingle(new Runnable() {
            @Override
            public void run() {
                BookProgress progress = new BookProgress();
                progress.setBookId(book.getBookId());

                PlayerService player = HMApp.getPlayer();
                if (player != null && player.isPlaying()) {
                    progress.readType = Book.BOOK_READ_TYPE_TTS;
                } else {
                    progress.readType = Book.BOOK_READ_TYPE_READ;
                }

                if (currentChapter != null) {
                    progress.chapterIndex = NumberUtils.parseInt(currentChapter.getChapterInfo().getChapterIndex(), -1);
                    progress.chapterOffset = AbstractChapter.getPageOffset(currentChapter, currentPageIndex);
                } else {
                    progress.chapterIndex = currentChapterIndex;
                    progress.chapterOffset = currentChapterOffset;
                }

                progress.lastReadTime = DateTimeUtil.getServerTime();

                if (book instanceof Book) {
                    ((Book) book).setUpdateStatus(false);
                }
                book.setProgress(progress);
                BookConfigManager.getInstance().saveBook(book);
            }
        });
    }

    private void scheduleReload() {
        // Removing pending messages first collapses repeated calls into one replay on the next
        // loop.
        reloadHandler.removeMessages(1);
        reloadHandler.sendEmptyMessageDelayed(1, 0L);
    }

    @SuppressLint("HandlerLeak")
    private Handler reloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    playChapter(lastReadChapter, savedPageIndex);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void setCallback(BookReadCallback callback) {
        super.setCallback(callback);
        dialog = null;
    }

    @Override
    public void onActivityAttached(HMBaseActivity activity) {
        AbstractChapter chapter = getCurrentChapterData();
        if (chapter == null) return;
        TextPage textPage = chapter.getPage(pageIndex);
        int percent = textPage != null ? ((int) ((textPage.getStart() * 100f) / textPage.getEnd())) : 0;
        String chapterIndexOrTitle = chapter.getChapterInfo().getName();
        String chapterIdOrIndex = String.valueOf(displayedChapterIndex);
        if (catalog == null || !ListUtils.isNotEmpty(catalog.getCatalog())) {
        } else {
            ICatalogItem item = ListUtils.getItem(catalog.getCatalog(), displayedChapterIndex - 1);
            if (item != null) {
                chapterIndexOrTitle = item.getName();
                chapterIdOrIndex = String.valueOf(item.getChapterId());
            }
        }
        ErrorCorrectionActivity.readBookError(activity, book.getBookId(),
                chapterIdOrIndex, chapterIndexOrTitle, percent);
    }

    @Override
    public Pair<Boolean, Boolean> getPageFlags() {
        if (!isDataReady())
            return new Pair<>(false, false);
        else if (catalog == null)
            return new Pair<>(false, false);
        else if (catalog.size() == 1)
            return new Pair<>(false, false);
        else if (displayedChapterIndex == 1)
            return new Pair<>(false, true);
        else if (displayedChapterIndex == catalog.size())
            return new Pair<>(true, false);
        else
            return super.getPageFlags();
    }

    @Override
    public io.reactivex.Observable<Boolean> loadData() {
        TextPage page = getCurrentPage();
        if (page == null) {
            return io.reactivex.Observable.just(false);
        }
        final int start = page.getStart();
        final int end = page.getEnd();
        return io.reactivex.Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Boolean> e) throws Exception {
                boolean result = hasBookmarkBetween(displayedChapterIndex, start, end);
                RxUtils.onNextAndComplete(e, result);
            }
        });
    }

    private boolean isReading() {
        // getState() 3 is the only state in which chapter loads are requested.
        return getState() == 3;
    }

    private void resetState() {
        // Clears caches, bookmarks, ad views, placeholders and the catalog, releases the loader,
        // and restores the initial position. pageIndex -1 lets adjustFirstChapter place the reader
        // when the first chapter arrives.
        pageBitmaps.clear();
        chapters.clear();
        clearBookmarks();
        adViews.clear();
        pageNodes.clear();

        catalog = null;

        if (loader != null) {
            loader.release();
        }
        loader = null;

        chapterOffset = 0;
        displayedChapterIndex = -1;
        pageIndex = -1;
        flipDirection = 0;
        buying = false;
        coverShown = false;
        loadState = 0;
        playingChapterIndex = -1;
        playingRange = null;
        lastReadChapter = null;
        firstLoad = true;
    }

    @Override
    public void release() {
        super.release();
        clearAllPageRefs();

        if (loader != null) {
            loader.release();
            loader = null;
        }

        viewController.removeFlipStateChangedListener(this);
    }

    private void clearAllPageRefs() {
        // Clears page references of every cached chapter; null entries are skipped.
        int size = chapters.size();
        for (int i = 0; i < size; i++) {
            AbstractChapter chapterData = chapters.valueAt(i);
            if (chapterData != null) {
                chapterData.clearPageRef();
            }
        }
    }

    private void rebreakAllChapters() {
        // Resets, re-applies replace rules to, and lays out every cached chapter, including the
        // displayed one, at the current height.
        int size = chapters.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                AbstractChapter chapterData = chapters.valueAt(i);
                chapterData.resetChapterPages();
                applyReplaceRules(chapterData);
                chapterData.breakPages(viewController.getContentHeight(), getCatalog(), book.getName(), book.getAuthor());
            }
        }
    }
}
