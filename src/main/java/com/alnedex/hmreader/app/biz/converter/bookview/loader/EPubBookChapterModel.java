/*
 * Reads an EPub file as chapters, one for each spine entry, for the paging book view. prepareData
 * opens the book off the main thread. After that, each chapter is laid out into pages on an io
 * thread when the view first asks for a page in it, and its pages go into the chapters cache; the
 * loading and failed maps mark chapters in flight or broken. The view's page requests, flips and
 * jumps move the shared displayedChapterIndex and pageIndex, and most moves save progress and
 * refresh the header. Player intents set the sentence to highlight and can turn the page to follow
 * it.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.loader;

import android.content.Intent;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.SparseArray;
import android.view.View;

import com.alnedex.hmreader.app.base.BaseFragment2;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.book.catalog.bookmark.data.BookmarkRepository;
import com.alnedex.hmreader.app.biz.book.domain.Font;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadFragment;
import com.alnedex.hmreader.app.biz.book.reading.ui.helper.BookViewController;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.AppConfigManager;
import com.alnedex.hmreader.app.biz.config.BookConfigManager;
import com.alnedex.hmreader.app.biz.converter.bookview.data.DownloadProgress;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.BookRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.EPubRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.EPubContentRenderer;
import com.alnedex.hmreader.common.epub.BookLoader;
import com.alnedex.hmreader.common.file.BookCoverFiles;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.iflytek.epub.bean.EPubPage;
import com.iflytek.epub.model.StreamEPubBook;
import com.iflytek.epub.reader.layout.EPubPageLayout;
import com.iflytek.epub.reader.xhtml.model.HMParagraph;
import com.iflytek.lab.bean.Range;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.PaintUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.widget.bookview.BookView;
import com.iflytek.lab.widget.bookview.PageRenderer;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * EPub 书（类型 3、4）的阅读模型：每个 spine 项是一章，章节序号为 spine 序号 + 1。
 * 章节在后台解析、排版成页，当前章前后各留两章；页面由 EPubRenderer 画出。
 */
public class EPubBookChapterModel extends ReplaceRuleBookModel implements DownloadProgress {

    private final BookReadFragment fragment;
    private StreamEPubBook epubBook;
    /**
     * Number of spine entries, set once the book is loaded; chapter indexes run from 1 to
     * spineCount.
     */
    private int spineCount;

    /** 当前章（spine 序号 + 1）与页；页为 -1 时章节到达后按 chapterOffset 定位 */
    private int displayedChapterIndex = -1;
    private int pageIndex = -1;
    /**
     * Character offset in the current chapter that a not yet laid out chapter is opened at,
     * through pageIndexOf.
     */
    private int chapterOffset;
    /** 往前翻进还没排好的章时，章节到达后定位到最后一页 */
    private boolean openAtLastPage;

    /**
     * Laid-out pages, keyed by the 1-based chapter index; an empty list means the chapter laid out
     * to no pages.
     */
    private final SparseArray<List<EPubPage>> chapters = new SparseArray<>();
    /**
     * loading and failed are used as sets: only whether a key is present matters, not the Boolean
     * value.
     */
    private final SparseArray<Boolean> loading = new SparseArray<>();
    private final SparseArray<Boolean> failed = new SparseArray<>();
    /**
     * Holds the in-flight layout jobs, so clear() disposes them on relayout, reset and release
     * before their results can land.
     */
    private final CompositeDisposable loads = new CompositeDisposable();

    private Range playingRange;
    /**
     * Keyed by the spine index the player reports, which is the chapter index minus one.
     */
    private int playingChapterIndex = -1;

    public EPubBookChapterModel(BookReadFragment fragment, IBook book, BookViewController view) {
        super(book, view);
        this.fragment = fragment;
    }

    public static boolean isEPubModel(BookReadModel model) {
        return model instanceof EPubBookChapterModel;
    }

    /** The book's file: the file itself for a local book, the downloaded copy for a store book. */
    private File getBookFile() {
        // A local book opens its own path, and any other book opens the file that BookCoverFiles
        // gives for its id.
        if (book instanceof LocalBook) {
            return new File(((LocalBook) book).getPath());
        }
        return BookCoverFiles.getFile(true, book.getBookId());
    }

    /** A store book can be read once its file is downloaded. */
    @Override
    protected void prepareWithListener(PrepareListener listener) {
        // Ready only when the book file exists as a regular file.
        listener.onPrepared(getBookFile().isFile());
    }

    @Override
    protected Observable<Boolean> prepareData() {
        // The caches and position are cleared on the calling thread before the saved progress is
        // applied, so a stale layout cannot land in the reopened book.
        resetState();
        if (book.getProgress() != null) {
            displayedChapterIndex = book.getProgress().getLastReadChapterIndex();
            chapterOffset = book.getProgress().getLastReadChapterOffset();
        }
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                StreamEPubBook loaded = BookLoader.loadBookDefault(getBookFile().getPath());
                loaded.parseCatalogSync();
                epubBook = loaded;
                spineCount = loaded.getSpineCount();
                // A saved chapter outside 1..spineCount, including the -1 left when no progress
                // exists, falls back to the first chapter at offset 0.
                if (displayedChapterIndex < 1 || displayedChapterIndex > spineCount) {
                    displayedChapterIndex = 1;
                    chapterOffset = 0;
                }
                // A book with no spine entries counts as a failed load.
                return spineCount > 0;
            }
        });
    }

    @Override
    protected void onDataReady(boolean success) {
        // Usually no chapter is laid out yet at this point, so the header gets a null title and
        // progress until the first chapter arrives.
        updateFragmentTitle();
    }

    private void resetState() {
        loads.clear();
        chapters.clear();
        loading.clear();
        failed.clear();
        clearBookmarks();
        displayedChapterIndex = -1;
        pageIndex = -1;
        chapterOffset = 0;
        openAtLastPage = false;
        playingRange = null;
        playingChapterIndex = -1;
    }

    // ---------------------------------------------------------------- chapters

    private List<EPubPage> getPages(int chapterIndex) {
        return chapters.get(chapterIndex);
    }

    private EPubPage getCurrentPage() {
        List<EPubPage> pages = getPages(displayedChapterIndex);
        if (pages == null || pageIndex < 0 || pageIndex >= pages.size()) {
            return null;
        }
        return pages.get(pageIndex);
    }

    /**
     * Finds the last page that starts at or before the offset. E.g. with pages starting at 0, 300
     * and 620, offset 450 gives 1 and offset 620 gives 2. An offset before every start, or an
     * empty list, gives 0.
     */
    private static int pageIndexOf(List<EPubPage> pages, int offset) {
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (pages.get(i).start() <= offset) {
                return i;
            }
        }
        return 0;
    }

    /** Starts laying out a chapter in the background, once. */
    private void loadChapter(final int chapterIndex) {
        // Skipped unless state is 3, the index is in 1..spineCount, and the chapter is neither
        // cached nor already loading; a failed chapter may load again.
        if (getState() != 3 || chapterIndex < 1 || chapterIndex > spineCount
                || chapters.get(chapterIndex) != null || loading.get(chapterIndex) != null) {
            return;
        }
        loading.put(chapterIndex, true);
        failed.remove(chapterIndex);
        final StreamEPubBook epub = epubBook;
        // Size and paint are read on the main thread before the job starts. Before the view is
        // measured its size is 0, so the screen size is used.
        final int width = readView.getViewWidth() > 0 ? readView.getViewWidth() : CommonUtils.getScreenWidth(HMApp.getApp());
        final int height = readView.getViewHeight() > 0 ? readView.getViewHeight() : CommonUtils.getScreenHeight(HMApp.getApp());
        // The layout gets its own copy of the content paint, set to the configured font size, so
        // it works apart from the paint used for drawing.
        final TextPaint paint = new TextPaint(AppConfigManager.getContentPaint());
        paint.setTextSize(AppConfigManager.getFontSize());
        loads.add(Observable.fromCallable(new Callable<List<EPubPage>>() {
            @Override
            public List<EPubPage> call() throws Exception {
                return layoutChapter(epub, chapterIndex, width, height, paint);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<EPubPage>>() {
                    @Override
                    public void accept(List<EPubPage> pages) throws Exception {
                        onChapterLoaded(chapterIndex, pages);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handle(throwable);
                        loading.remove(chapterIndex);
                        failed.put(chapterIndex, true);
                        // A failure in the displayed chapter or a neighbour reloads the view, so
                        // the error page replaces the loading page.
                        if (Math.abs(chapterIndex - displayedChapterIndex) <= 1) {
                            readView.reloadWithDirection();
                        }
                    }
                }));
    }

    /**
     * The pages of one spine file. The text area leaves room above for the catalog title and
     * below for the time and progress.
     */
    private List<EPubPage> layoutChapter(StreamEPubBook epub, int chapterIndex, int width, int height, TextPaint paint)
            throws Exception {
        // The spine is 0-based, so chapter n parses spine n - 1.
        List<HMParagraph> paragraphs = epub.parseSpineSync(chapterIndex - 1);
        AppConfigManager.FontSettings settings = AppConfigManager.getFontSettings();
        Paint infoPaint = AppConfigManager.getInfoPaint();
        // The same band is left free at the top and the bottom: vertical padding plus the info
        // text height plus 5dp, with text laid out between band and height - band.
        float band = settings.getVerticalPadding(width, height) + PaintUtils.getTextHeight(infoPaint)
                + CommonUtils.dp2px_float(HMApp.getApp(), 5);
        EPubPageLayout layout = new EPubPageLayout(epub, paint, width, height, settings.horizontalPadding,
                band, height - band);
        List<EPubPage> pages = layout.layout(chapterIndex - 1, paragraphs);
        int count = pages.size();
        for (EPubPage page : pages) {
            page.mCatalogItem = epub.offset2CatalogItem(chapterIndex - 1, page.start());
            // Whole-book progress: the chapters before plus the share of this chapter.
            float percent = 100f * ((chapterIndex - 1) + (float) page.pageIndex / Math.max(1, count)) / spineCount;
            page.mProgress = String.format(Locale.CHINA, "%1$.2f%%", percent);
        }
        return pages;
    }

    private void onChapterLoaded(int chapterIndex, List<EPubPage> pages) {
        // The loading mark is removed before the state check, so a result dropped in state 5 does
        // not block a later load.
        loading.remove(chapterIndex);
        if (getState() == 5) {
            return;
        }
        // Only chapters near the current one are kept.
        for (int i = chapters.size() - 1; i >= 0; i--) {
            int key = chapters.keyAt(i);
            if (Math.abs(key - displayedChapterIndex) > 2) {
                chapters.removeAt(i);
                removeBookmarks(key);
            }
        }
        chapters.put(chapterIndex, pages);
        loadBookmarksAsync(chapterIndex);
        if (chapterIndex == displayedChapterIndex) {
            int oldPage = pageIndex;
            // A chapter reached by flipping back opens on its last page. A pending position
            // (pageIndex -1) is found from chapterOffset, and a page index that was already set is
            // only clamped.
            if (openAtLastPage) {
                pageIndex = pages.size() - 1;
            } else if (pageIndex < 0) {
                pageIndex = pageIndexOf(pages, chapterOffset);
            }
            // The clamp keeps the index in range when the chapter laid out to fewer pages. With no
            // pages it leaves -1, which getCurrPageNode shows as an error page.
            pageIndex = Math.max(0, Math.min(pageIndex, pages.size() - 1));
            openAtLastPage = false;
            readView.reloadWithDirection();
            updateFragmentTitle();
            // Progress is saved only when the landing page differs from the one before.
            if (oldPage != pageIndex) {
                saveProgress();
            }
        } else if (Math.abs(chapterIndex - displayedChapterIndex) == 1) {
            // A neighbour arriving only refreshes the pages next to the current one.
            readView.reloadOtherPage();
        }
    }

    private void loadBookmarksAsync(final int chapterIndex) {
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Bookmarks of the chapter are read off the main thread; onBookmarksLoaded reports
                // when they are ready.
                loadBookmarks(chapterIndex);
            }
        });
    }

    @Override
    protected void onBookmarksLoaded(int chapter) {
        // Bookmarks of other chapters do not change the header, which shows only whether the
        // current page has one.
        if (chapter == displayedChapterIndex) {
            updateFragmentTitle();
        }
    }

    private void preloadChapters() {
        // loadChapter ignores indexes out of range and chapters that are cached or loading, so
        // calling this on every page change is cheap.
        loadChapter(displayedChapterIndex - 1);
        loadChapter(displayedChapterIndex + 1);
    }

    // ---------------------------------------------------------------- pages

    private PageRenderer pageNode(int chapterIndex) {
        // A failed chapter stays on the error page and is not loaded again until onPageRetry
        // clears the mark.
        if (failed.get(chapterIndex) != null) {
            return EPubRenderer.createContentErrorRenderer(this);
        }
        loadChapter(chapterIndex);
        return EPubRenderer.createLoadingRenderer(this);
    }

    private PageRenderer pageNode(EPubPage page) {
        int height = readView.getViewHeight();
        // The renderer gets the full view height as its drawing height.
        return EPubRenderer.createPageRenderer(this, page, 0, height);
    }

    @Override
    public PageRenderer getCurrPageNode(PageRenderer.IOnPageDataChangedListener listener) {
        int state = getState();
        // State 4 means the book itself failed to load, so it gets the book error page rather than
        // a chapter error page.
        if (state == 4) {
            return EPubRenderer.createBookErrorRenderer(this);
        }
        if (state != 3) {
            return EPubRenderer.createLoadingRenderer(this);
        }
        List<EPubPage> pages = getPages(displayedChapterIndex);
        if (pages == null) {
            return pageNode(displayedChapterIndex);
        }
        // An empty chapter shows the content error page but still loads its neighbours, so the
        // reader can flip past it.
        if (pages.isEmpty()) {
            preloadChapters();
            return EPubRenderer.createContentErrorRenderer(this);
        }
        if (pageIndex < 0 || pageIndex >= pages.size()) {
            // A pending page is found from chapterOffset, and an index past the end moves to the
            // last page.
            pageIndex = pageIndex < 0 ? pageIndexOf(pages, chapterOffset) : pages.size() - 1;
        }
        preloadChapters();
        return pageNode(pages.get(pageIndex));
    }

    @Override
    public PageRenderer getNextPageNode(PageRenderer.IOnPageDataChangedListener listener) {
        List<EPubPage> pages = getPages(displayedChapterIndex);
        if (pages != null && pageIndex + 1 < pages.size()) {
            return pageNode(pages.get(pageIndex + 1));
        }
        List<EPubPage> next = getPages(displayedChapterIndex + 1);
        if (next == null || next.isEmpty()) {
            // When the next chapter is not cached or is empty, this starts its load and shows a
            // loading page; past the last chapter the load is refused and only the loading page is
            // shown.
            return pageNode(displayedChapterIndex + 1);
        }
        return pageNode(next.get(0));
    }

    @Override
    public PageRenderer getPrevPageNode(PageRenderer.IOnPageDataChangedListener listener) {
        List<EPubPage> pages = getPages(displayedChapterIndex);
        if (pages != null && pageIndex > 0) {
            return pageNode(pages.get(pageIndex - 1));
        }
        List<EPubPage> prev = getPages(displayedChapterIndex - 1);
        if (prev == null || prev.isEmpty()) {
            return pageNode(displayedChapterIndex - 1);
        }
        // The previous page of the first page is the last page of the previous chapter, when that
        // chapter is cached.
        return pageNode(prev.get(prev.size() - 1));
    }

    /** 0 past the last page of the book, 2 while the book is not ready, 1 otherwise */
    @Override
    public int getFlipTypeToNextPage(int flipMode) {
        if (getState() != 3) {
            return getState() == 4 ? 0 : 2;
        }
        List<EPubPage> pages = getPages(displayedChapterIndex);
        // On the last chapter, flipping forward ends (0) on its last page, and waits (2) while
        // that chapter is not laid out.
        if (displayedChapterIndex >= spineCount && (pages == null || pageIndex >= pages.size() - 1)) {
            return pages == null ? 2 : 0;
        }
        return 1;
    }

    @Override
    public int getFlipTypeToPrevPage(int flipMode) {
        if (getState() != 3) {
            return getState() == 4 ? 0 : 2;
        }
        // Flipping back ends on the first page of chapter 1, and also when chapter 1 is shown
        // before its pages are known (pageIndex -1).
        if (displayedChapterIndex <= 1 && pageIndex <= 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public void flippedToNextPage(boolean isRefresh, int flipMode) {
        int oldChapter = displayedChapterIndex;
        int oldPage = pageIndex;
        List<EPubPage> pages = getPages(displayedChapterIndex);
        if (pages != null && pageIndex + 1 < pages.size()) {
            pageIndex++;
        } else {
            displayedChapterIndex++;
            // Entering a chapter that is not cached leaves pageIndex -1 with offset 0, so it opens
            // on its first page when it arrives.
            pageIndex = getPages(displayedChapterIndex) != null ? 0 : -1;
            chapterOffset = 0;
        }
        openAtLastPage = false;
        onPageSwitched(oldChapter, oldPage);
    }

    @Override
    public void flippedToPrevPage(boolean isRefresh, int flipMode) {
        int oldChapter = displayedChapterIndex;
        int oldPage = pageIndex;
        if (pageIndex > 0) {
            pageIndex--;
            openAtLastPage = false;
        } else {
            displayedChapterIndex--;
            List<EPubPage> prev = getPages(displayedChapterIndex);
            pageIndex = prev != null ? prev.size() - 1 : -1;
            // Entering a previous chapter that is not cached sets openAtLastPage, so
            // onChapterLoaded places the reader on its last page.
            openAtLastPage = prev == null;
        }
        onPageSwitched(oldChapter, oldPage);
    }

    private void onPageSwitched(int oldChapter, int oldPage) {
        if (callback != null) {
            // Only the old and new page indexes are passed; the chapters are passed as null.
            callback.onChapterPageChanged(null, oldPage, null, pageIndex, false);
        }
        preloadChapters();
        saveProgress();
        updateFragmentTitle();
    }

    /** The chapter title, the progress and whether the page holds a bookmark, for the header. */
    private void updateFragmentTitle() {
        EPubPage page = getCurrentPage();
        String title = null;
        String progress = null;
        boolean bookmark = false;
        if (page != null) {
            // The title is the catalog entry that holds the page start, or the book name when
            // there is none.
            title = page.mCatalogItem != null ? page.mCatalogItem.text : book.getName();
            progress = page.mProgress;
            bookmark = hasBookmarkBetween(displayedChapterIndex, page.start(), page.end());
        }
        fragment.setPageInfo(title, progress, bookmark);
    }

    /** Saves the chapter and the start of the current page; skipped while the view is hidden. */
    private void saveProgress() {
        // A hidden view does not save, so position changes made while it is hidden are not stored.
        if (readView.getVisibility() != View.VISIBLE) {
            return;
        }
        EPubPage page = getCurrentPage();
        // Chapter and offset are captured on the main thread before the job runs. Before the
        // chapter is laid out, the pending chapterOffset is saved in place of a page start.
        final int chapterIndex = displayedChapterIndex;
        final int offset = page != null ? page.start() : chapterOffset;
        CommonExecutor.executeSingle(new Runnable() {
            @Override
            public void run() {
                PlayerService player = HMApp.getPlayer();
                // The read type records whether the player was playing at save time.
                int readType = player != null && player.isPlaying() ? Book.BOOK_READ_TYPE_TTS : Book.BOOK_READ_TYPE_READ;
                BookProgress progress = new BookProgress(book.getBookId(), chapterIndex, offset, readType,
                        DateTimeUtil.getServerTime());
                book.setProgress(progress);
                BookConfigManager.getInstance().saveBook(book);
            }
        });
    }

    // ---------------------------------------------------------------- positions

    /** Moves to the chapter and offset the player is at. */
    public void syncPosition(int chapterIndex, int offset) {
        // Only the position changes here; the view is not reloaded and nothing is saved.
        canJumpTo(chapterIndex, offset);
    }

    /** Moves to a chapter and offset chosen by the user (catalog, bookmark). */
    public void jumpToPosition(int chapterIndex, int offset) {
        canJumpTo(chapterIndex, offset);
        readView.reloadWithDirection();
        saveProgress();
    }

    @Override
    public boolean canJumpTo(int chapterIndex, int offset) {
        boolean otherChapter = chapterIndex != displayedChapterIndex;
        // The chapter is clamped to 1..spineCount, e.g. 12 becomes 10 in a 10-chapter book and 0
        // becomes 1. Before the book is loaded (spineCount 0) only the lower bound applies.
        displayedChapterIndex = Math.max(1, spineCount > 0 ? Math.min(chapterIndex, spineCount) : chapterIndex);
        chapterOffset = offset;
        openAtLastPage = false;
        List<EPubPage> pages = getPages(displayedChapterIndex);
        // If the chapter is not cached, pageIndex becomes -1 and the page is found from
        // chapterOffset when it arrives.
        int index = pages != null ? pageIndexOf(pages, offset) : -1;
        // The return value says whether the chapter or page changed, so callers reload only when
        // needed.
        boolean changed = otherChapter || index != pageIndex;
        pageIndex = index;
        updateFragmentTitle();
        return changed;
    }

    /** Lays out the current chapter again at the new size, keeping the first word of the page. */
    private void relayout() {
        EPubPage page = getCurrentPage();
        if (page != null) {
            // The current page start is kept in chapterOffset, so after layout at the new size
            // pageIndexOf reopens the page holding the same text.
            chapterOffset = page.start();
        }
        // In-flight layouts are disposed and all cached pages dropped, since they were measured
        // with the old size or font. The bookmark cache is not touched here.
        loads.clear();
        chapters.clear();
        loading.clear();
        failed.clear();
        pageIndex = -1;
        readView.reloadWithDirection();
    }

    @Override
    public void onFontSizeChanged(int fontSize) {
        relayout();
        // Padding is applied again after the font size change, on top of the relayout.
        readView.applyPadding();
    }

    @Override
    public void applyFont(String fontName, Font font) {
        relayout();
    }

    @Override
    public void setTextScale(float scale) {
        if (spineCount <= 0) {
            return;
        }
        // The scale runs over chapters, e.g. with 10 spine entries scale 0 gives chapter 1, 50
        // gives (int)(9 * 0.5) + 1 = 5 and 100 gives 10.
        int chapterIndex = (int) ((spineCount - 1) * scale / 100.0F) + 1;
        if (canJumpTo(chapterIndex, 0)) {
            readView.reloadWithDirection();
        }
    }

    @Override
    public void onStart() {
        if (getState() == 3 && displayedChapterIndex > 1 && canJumpTo(displayedChapterIndex - 1, 0)) {
            readView.reloadWithDirection();
        }
    }

    @Override
    public void onStop() {
        if (getState() == 3 && displayedChapterIndex < spineCount && canJumpTo(displayedChapterIndex + 1, 0)) {
            readView.reloadWithDirection();
        }
    }

    @Override
    public void onResume() {
        readView.flipToPreviousPage();
    }

    @Override
    public void onPause() {
        readView.flipNextPage();
    }

    @Override
    public void refresh() {
        readView.refresh();
    }

    @Override
    public int getCurrentChapterIndex() {
        return displayedChapterIndex;
    }

    @Override
    public int getCurrentPageIndex() {
        return pageIndex;
    }

    /** An EPub chapter is a spine file and has no IChapter. */
    @Override
    public IChapter getCurrentChapter() {
        return null;
    }

    /** A cursor over the current page, for its start and end. */
    @Override
    public BookRenderer getRenderer() {
        EPubPage page = getCurrentPage();
        // The page cursor gets the spine index (chapter minus one) and the page index.
        return page == null ? null : new EPubContentRenderer(page, null, this, 0).setIndex(displayedChapterIndex - 1, pageIndex);
    }

    @Override
    public boolean isDataReady() {
        // Any state other than 0 counts as ready.
        return getState() != 0;
    }

    @Override
    public boolean isCoverShown() {
        return false;
    }

    @Override
    public int getReadProgress() {
        // Whole-chapter progress, e.g. chapter 3 of 10 gives 30 and the last chapter gives 100.
        return spineCount <= 0 ? 0 : displayedChapterIndex * 100 / spineCount;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh, int flipMode) {
        // The first measurement (oldw 0) and calls with an unchanged size do not trigger a
        // relayout.
        if (getState() == 3 && (w != oldw || h != oldh) && oldw > 0) {
            relayout();
        }
    }

    // ---------------------------------------------------------------- bookmarks

    /** Adds a bookmark at the start of the current page. */
    @Override
    public void bindView(View view) {
        EPubPage page = getCurrentPage();
        if (page == null) {
            return;
        }
        // The bookmark spans the current page, from its start to its end.
        Bookmark bookmark = new Bookmark();
        bookmark.setBookId(book.getBookId());
        bookmark.setChapterIndex(displayedChapterIndex);
        bookmark.setChapterName(page.mCatalogItem != null ? page.mCatalogItem.text : book.getName());
        bookmark.setOffset(page.start());
        bookmark.setTotal(page.end());
        bookmark.setLabel(pageText(page));
        // The bookmark is saved in the background with errors ignored, and added to the in-memory
        // set at once so the page shows it without waiting.
        BookmarkRepository.getInstance().addBookmark(bookmark).subscribe(RxUtils.doNothong(), RxUtils.noThrow());
        addBookmark(bookmark, displayedChapterIndex);
        readView.refresh();
        fragment.onBookmarkAdded();
    }

    /** The first words of the page, as the bookmark's label. */
    private static String pageText(EPubPage page) {
        StringBuilder sb = new StringBuilder();
        // One character is taken from each plain-text item, at its offset, until 40 are gathered;
        // items of other kinds are skipped.
        for (com.iflytek.epub.bean.EPubPageItem item : page.getItems()) {
            if (item.element instanceof com.iflytek.epub.reader.xhtml.model.HMPlainTextElement) {
                sb.append(((com.iflytek.epub.reader.xhtml.model.HMPlainTextElement) item.element).getText().charAt(item.offset));
                if (sb.length() >= 40) {
                    break;
                }
            }
        }
        return sb.toString().trim();
    }

    /** Deletes the bookmarks of the current page. */
    @Override
    public void unbindView(View view) {
        EPubPage page = getCurrentPage();
        if (page == null) {
            return;
        }
        // Bookmarks in the page range are deleted from storage in the background and from memory
        // at once; the view is redrawn only when memory held one.
        BookmarkRepository.getInstance().deleteBookmarks(book.getBookId(), displayedChapterIndex, page.start(), page.end())
                .subscribe(RxUtils.doNothong(), RxUtils.noThrow());
        if (removeBookmarksBetween(displayedChapterIndex, page.start(), page.end())) {
            readView.refresh();
        }
        fragment.onBookmarkRemoved(true);
    }

    /** Deletes the given bookmark (from the bookmark list). */
    @Override
    public void onBookmarkDeleted(Bookmark bookmark) {
        if (bookmark == null) {
            return;
        }
        int start = bookmark.getOffset();
        // Only the bookmark's own position is deleted, as the one-character range [offset, offset
        // + 1).
        BookmarkRepository.getInstance().deleteBookmarks(book.getBookId(), bookmark.getChapterIndex(), start, start + 1)
                .subscribe(RxUtils.doNothong(), RxUtils.noThrow());
        removeBookmarksBetween(bookmark.getChapterIndex(), start, start + 1);
        fragment.onBookmarkRemoved(false);
    }

    /** Whether the current page holds a bookmark. */
    @Override
    public Observable<Boolean> loadData() {
        final EPubPage page = getCurrentPage();
        if (page == null) {
            return Observable.just(false);
        }
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // The check runs when the Observable is subscribed, with the page captured at the
                // call.
                RxUtils.onNextAndComplete(e, hasBookmarkBetween(displayedChapterIndex, page.start(), page.end()));
            }
        });
    }

    // ---------------------------------------------------------------- listening and page events

    /** The sentence read aloud, as the player reports it: the spine and the range in it. */
    @Override
    public void handleIntent(Intent intent) {
        if (getState() != 3) {
            return;
        }
        int spine = intent.getIntExtra("spine.index", -1);
        // The keys ending in 2 are read first; the plain keys are the fallback, then 0.
        int start = intent.getIntExtra("sentence.start2", intent.getIntExtra("sentence.start", 0));
        int end = intent.getIntExtra("sentence.end2", intent.getIntExtra("sentence.end", 0));
        // The spine index is stored as-is; the highlight methods compare it with spine indexes.
        playingChapterIndex = spine;
        playingRange = new Range(start, end);
        readView.refresh();
        // At rest, the page turns to the sentence on the next page or in the next chapter.
        List<EPubPage> pages = getPages(displayedChapterIndex);
        if (pages != null && readView.getFlipState() == BookView.FLIP_STATE_IDLE && getFlipTypeToNextPage(0) == 1
                && (spine + 1 == displayedChapterIndex ? pageIndexOf(pages, start) == pageIndex + 1 : spine == displayedChapterIndex)) {
            readView.flipNext(fragment.isFragmentVisible(true));
        }
    }

    @Override
    public Range getHighlightRange(int index) {
        return index == playingChapterIndex ? playingRange : null;
    }

    @Override
    public Range getRange(int index) {
        return getHighlightRange(index);
    }

    @Override
    public int getTextOffset() {
        // Highlight ranges are in the same offsets as the page text, so no title length is added.
        return 0;
    }

    @Override
    public boolean isPageRead(int index, int start, int end) {
        return hasHighlight(index, start, end);
    }

    @Override
    public boolean hasHighlight(int index, int start, int end) {
        Range range = getHighlightRange(index);
        // A half-open overlap test, e.g. range [100,150) hits the page [140,400) but not the page
        // [150,400).
        return range != null && !range.isEmpty() && range.start < end && range.end > start;
    }

    /** A local file is read whole, so there is no download under way. */
    @Override
    public float getPercent() {
        // Gives 100 when the book file exists and 0 when it does not.
        return getBookFile().isFile() ? 100f : 0f;
    }

    /** No pay page is shown for an EPub book read from its file. */
    @Override
    public void onPageRequested(PageRenderer pageRenderer) {
    }

    @Override
    public void onPageRetry(PageRenderer pageRenderer) {
        if (getState() == 4) {
            // A book that failed to open is prepared again from the start.
            prepare();
            return;
        }
        // Only the displayed chapter's failure mark is cleared. The reload then asks for its page
        // again, which starts a new layout.
        failed.remove(displayedChapterIndex);
        readView.reloadWithDirection();
    }

    @Override
    public void attachHost(BaseFragment2 fragment) {
    }

    /** EPub books have no extra menu items. */
    @Override
    public void initView(BookReadFragment fragment, View view, IBook book) {
    }

    @Override
    public void release() {
        super.release();
        // In-flight layouts are disposed after the parent releases, so no chapter result arrives
        // after release.
        loads.clear();
    }
}
