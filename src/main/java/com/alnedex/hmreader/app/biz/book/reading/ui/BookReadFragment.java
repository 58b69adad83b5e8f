/*
 * Hosts the reading screen for one book at a time. It picks one of three read models (web, chapter
 * text or EPUB) from the book's type, binds it to a BookViewController that draws the pages, and
 * lets the ReadMenuView drive both through menuListener. The fields book, chapterIndex,
 * chapterOffset and readView hold the shared position state: applyBookInfo and jumpToPosition
 * rewrite them and either reuse or replace the model, while getBookInfo reads the position back
 * and saves it into the book's progress. It also follows the audio player, so player state changes
 * switch the flip mode and anchor panel, and a headset play request can restart listening from the
 * reading position. Setup runs in onViewCreated, where initViews must create the controller before
 * the model, and onDestroy removes the receiver, the headset listener and the time ticker.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.bean.Boolean3;
import com.iflytek.lab.bean.IntPair;
import com.iflytek.lab.bean.Pair;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.statusbar.ImmersiveStatusBar;
import com.iflytek.lab.statusbar.ImmersiveTools;
import com.iflytek.lab.util.BrightnessUtils;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.ScreenCompat;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.ViewUtils;
import com.iflytek.lab.util.rx.RxVoid;
import com.iflytek.lab.widget.BatteryView;
import com.iflytek.lab.widget.bookview.BookView;
import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IBookProgress;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.bean.TextCatalog;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.bean.WebChapterInfo;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.bean.BookInfo;
import com.alnedex.hmreader.app.biz.book.copyright.CopyrightHelper;
import com.alnedex.hmreader.app.biz.book.util.ReadRouter;
import com.alnedex.hmreader.app.biz.book.catalog.ui.BookmarkTabFragment;
import com.alnedex.hmreader.app.biz.book.catalog.ui.CatalogBookmarkFragment;
import com.alnedex.hmreader.app.biz.book.catalog.ui.TextCatalogAndBookmarkActivity;
import com.alnedex.hmreader.app.biz.book.catalog2.ui.TextCatalogFragment;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.cache.CatalogCache;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.parser.CatalogParser;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.parser.ParserFactory;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.BookApi;
import com.alnedex.hmreader.app.biz.book.domain.BookChapter;
import com.alnedex.hmreader.app.biz.book.domain.BookRecommendation;
import com.alnedex.hmreader.app.biz.book.domain.Font;
import com.alnedex.hmreader.app.biz.book.domain.ReadTheme;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.book.domain.WebChapter;
import com.alnedex.hmreader.app.biz.book.reading.presenter.DownloadPresenter;
import com.alnedex.hmreader.app.biz.book.reading.presenter.RecommendPresenter;
import com.alnedex.hmreader.app.biz.book.reading.service.BaseEPubTextPlayItem;
import com.alnedex.hmreader.app.biz.book.reading.service.BasePlayItem;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayItem;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayItemFactory;
import com.alnedex.hmreader.app.biz.book.reading.anchorplay.VirtualAnchorSwitcher;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.ui.helper.BookImageHelper;
import com.alnedex.hmreader.app.biz.book.reading.ui.helper.BookViewController;
import com.alnedex.hmreader.app.biz.book.reading.ui.helper.HeadsetHelper;
import com.alnedex.hmreader.app.biz.book.reading.ui.helper.OverlayHelper;
import com.alnedex.hmreader.app.biz.book.reading.ui.helper.PurchaseInfo;
import com.alnedex.hmreader.app.biz.book.reading.ui.helper.ShelfTipHelper;
import com.alnedex.hmreader.app.biz.book.reading.ui.purchase.PurchaseHelper;
import com.alnedex.hmreader.app.biz.book.search.detail.BookDetailParser;
import com.alnedex.hmreader.app.biz.book.search.detail.BookDetailParserFactory;
import com.alnedex.hmreader.app.biz.book.search.bean.HMWebPage;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.BookConfigManager;
import com.alnedex.hmreader.app.biz.config.ConfigUtils;
import com.alnedex.hmreader.app.biz.converter.bookview.theme.ReaderTheme;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.BookChapterModel;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.BookReadCallback;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.BookReadModel;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.BuyChapterValidator;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.EPubBookChapterModel;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.PageNotifier;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.WebBookReadModel;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.BookRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.HMRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.TimeBatteryHelper;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.PageCursor;
import com.alnedex.hmreader.app.biz.nightmode.NightModeManager;
import com.alnedex.hmreader.app.biz.shelf.ShelfManager;
import com.alnedex.hmreader.app.biz.shelf.stat.ShelfStatistics;
import com.alnedex.hmreader.app.biz.update.UpdateManager;
import com.alnedex.hmreader.app.biz.user.domain.EpubChargeInfo;
import com.alnedex.hmreader.app.biz.user.log.VipLogger;
import com.alnedex.hmreader.app.biz.user.pay.callback.PayCallback;
import com.alnedex.hmreader.app.biz.user.userinfo.data.remote.UserInfoRequest;
import com.alnedex.hmreader.app.biz.user.vip.VipExpiredHelper;
import com.alnedex.hmreader.app.rx.ApiResult;
import com.alnedex.hmreader.common.player.PlayTimerManager;
import com.alnedex.hmreader.common.file.BookCoverFiles;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.alnedex.hmreader.app.biz.book.stats.PageLogger;
import com.alnedex.hmreader.common.widget.ReadMenuView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Reading page fragment. It receives clock and battery ticks through onTimeChanged, which
 * TimeBatteryHelper calls once started in onViewCreated.
 */
public class BookReadFragment extends BookBaseFragment implements TimeBatteryHelper.TimeTickListener {
    /**
     * Shared by every instance: set to true in onResume and to false in onPause, so it reflects
     * the most recent lifecycle call of any reader fragment.
     */
    public static boolean resumed = false;
    private TextView chapterNameView;
    private TextView progressView;
    private TextView timeView;
    private BatteryView batteryView;
    private LocalBroadcastReceiver broadcastReceiver;
    /**
     * Filled with the four local actions in registerLocalReceiver and reused for the single
     * registration.
     */
    private final IntentFilter filter = new IntentFilter();
    private TimeBatteryHelper pageRenderer;
    private ImageView audioImage;
    private LinearLayout vipExpiredLayout;
    private TextView vipExpiredTips;
    private LinearLayout copyrightLayout;
    private TextView copyrightTips;
    private View headerLayout;
    private View footerLayout;
    /**
     * Looked up in initViews and left package visible for other code in this package.
     */
    View progressLayout;

    public boolean copyrightExpired = false;

    /**
     * Timestamp in milliseconds of the last accepted prevPage or nextPage call, used for their 300
     * ms debounce.
     */
    private long lastClickTime = 0L;

    private ReadStateListener readStateListener;
    private BookRecommendation recommendation;
    private CatalogBookmarkFragment catalogFragment;
    private RecommendPresenter recommendPresenter;
    /**
     * Set when the callback reports that the reading page changed while audio was paused, and
     * cleared by the headset pause request. A play request that finds it set restarts listening
     * from the reading position.
     */
    private boolean listenProgressChanged;
    /**
     * Stays null until the first openCatalogDrawer call, and onCatalogClick uses that null to
     * build the drawer only once.
     */
    private FrameLayout catalogContainer;
    SimpleDraweeView coverImage;
    private TextView webProtocolTip;

    private DrawerLayout drawerLayout;
    /**
     * Set when the player leaves the listening states while the user is touching or a flip is
     * still running, so the configured scroll mode is applied later by the flip state listener.
     * Only onPlayerStateChanged clears it.
     */
    private boolean pendingAutoPlay = false;

    /**
     * Shown right away for a web chapter passed in the arguments, and otherwise when the read
     * model reports onReady.
     */
    private OverlayHelper overlayHelper = new OverlayHelper();

    private View bookmarkView;

    private BookActionListener actionListener;
    /**
     * Read only by initCopyrightTips, so the setter must be called before the views are created to
     * suppress the tip.
     */
    public boolean copyrightDismissed = false;

    BookViewController readController;
    /**
     * Copied from the "type" argument in onViewCreated.
     */
    int readType;
    public String pageFrom;
    /**
     * Active page model. createReadModel chooses it from the book type, and applyBookInfo may
     * release it and install a new one, so callbacks read this field at call time instead of
     * keeping a reference.
     */
    private BookReadModel readView;
    /**
     * One-based chapter index for text and EPUB books; syncPlayerPosition compares it with an EPUB
     * spine index plus one.
     */
    private int chapterIndex;
    private int chapterOffset = 0;
    private IBook book;
    /**
     * Starting web chapter, read from the arguments only for books of type 5 and passed to
     * WebBookReadModel when one is created.
     */
    private WebChapter chapter;
    /**
     * True between view creation or onFragmentShow and onFragmentHide; onFullScreenChanged only
     * restyles the status bar while it is true.
     */
    private boolean fragmentShown = false;
    /**
     * Reset in every onResume. It records whether the read model accepted the recommendation page,
     * so a refused open can be tried again.
     */
    private boolean recommendShown = false;

    public void setCopyrightDismissed(boolean copyrightDismissed) {
        this.copyrightDismissed = copyrightDismissed;
    }

    /**
     * Factory for non-web books. It copies the caller's bundle and adds "book", "chapter.index"
     * and "chapter.offset", which onViewCreated reads back; a "type" entry has to come from args.
     */
    public static BookReadFragment newInstance(IBook book, int chapterIndex, int offset, Bundle args) {
        Bundle bundle = new Bundle(args);
        bundle.putSerializable("book", book);
        bundle.putInt("chapter.index", chapterIndex);
        bundle.putInt("chapter.offset", offset);
        BookReadFragment fragment = new BookReadFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Factory for web books (type 5). The chapter is stored under "chapter" and onViewCreated
     * reads it only for that type, so the numeric index falls back to the saved progress.
     */
    public static BookReadFragment newInstance(WebBook book, WebChapter chapter, Bundle args) {
        Bundle bundle = new Bundle(args);
        bundle.putSerializable("book", book);
        bundle.putSerializable("chapter", chapter);
        BookReadFragment fragment = new BookReadFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads the arguments, aligns the player with the requested chapter, builds views and model,
     * then starts the clock ticker. With no book it returns before initViews, leaving
     * readController, readView and menuView null, which is why many later methods check for null.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Clears the cached layout settings so page layout is measured again for this screen.
        ConfigUtils.getLayoutConfig().reset();

        Bundle bundle = getArguments();
        book = (IBook) bundle.getSerializable("book");
        if (book == null) {
            Logging.e("readerlog", "书籍为null");
            return;
        }
        // Type 5 marks a web book; the same number selects WebBookReadModel in createReadModel and
        // the cast in loadWebCover.
        if (5 == book.getType()) {
            chapter = (WebChapter) bundle.getSerializable("chapter");
        } else {
            chapterIndex = bundle.getInt("chapter.index");
            chapterOffset = bundle.getInt("chapter.offset");
        }
        readType = bundle.getInt("type");
        // Target 0 with userClick true makes the player switch only when the playing text chapter
        // differs from chapterIndex. This runs before initViews, so readView is still null here.
        syncPlayerPosition(0, true);
        // Removed again in onDestroy; until then headset play, pause and next requests reach
        // playerListener.
        HeadsetHelper.addListener(playerListener);

        registerLocalReceiver();

        //设置章节默认位置
        if (!TextChapter.isValidChapterIndex(chapterIndex)) {
            // When the index from the arguments fails TextChapter.isValidChapterIndex, the saved
            // last read index is used, and when that also fails, reading starts at chapter 1.
            chapterIndex = book.getProgress().getLastReadChapterIndex();
            if (!TextChapter.isValidChapterIndex(chapterIndex)) {
                chapterIndex = 1;
            }
        }

        // applyTheme colours views that initViews looks up, so this order must stay.
        initViews(view);
        applyTheme();

        //加载网站目录
        if (book != null && book instanceof WebBook) {
            loadWebCatalog((WebBook) book);
        }
        // Both calls depend on the book type and on the menu view created in initViews.
        updateCatalogEnabled();
        updateWebTip();

        //更新账户信息
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                UserInfoRequest request = new UserInfoRequest();
                request.refreshUserInfo(book);
            }
        });

        // The helper calls back onTimeChanged on each tick; onDestroy stops it and nulls the
        // field, and onTimeChanged ignores ticks once the field is null.
        pageRenderer = new TimeBatteryHelper(this);
        pageRenderer.start();

        // With a web chapter from the arguments the overlay shows at once; other books wait for
        // the page listener's onReady in initPageFlipListener.
        if (chapter != null && overlayHelper != null) {
            overlayHelper.show(this, rootView);
        }

        if (5 == book.getType()) {
            loadWebCover((WebBook) book);
        }
    }

    /**
     * 加载网站书封面
     */
    private void loadWebCover(final WebBook book) {
        boolean needUpdateCover = !StringUtil.isNotEmpty(book.cover) || (!book.cover.startsWith("http://")
                && !book.cover.startsWith("https://"));
        if (!needUpdateCover) {
            return;
        }

        // No parser for the book's parse URL, or a blank detail URL, leaves the cover as it is.
        final BookDetailParser parser = BookDetailParserFactory.create(book.parseUrl);
        if (parser != null) {
            String detailUrl = parser.getBaseUrl(book.parseUrl);
            if (StringUtil.isNotEmpty(detailUrl)) {
                BookApi
                        .queryHtml(detailUrl, null)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<ApiResult<String>>() {
                            @Override
                            public void accept(ApiResult<String> result) throws Exception {
                                // An empty page body or a null parse result changes nothing.
                                // Otherwise the cover is replaced, the name is filled only when it
                                // is blank, and the book is written back to the shelf.
                                String html = result.data;
                                if (StringUtil.isNotEmpty(html)) {
                                    HMWebPage.BookDetailTraceInfo detailTraceInfo = parser.parseBookDetail(book.parseUrl, html);
                                    if (detailTraceInfo != null) {
                                        book.cover = detailTraceInfo.coverImage;
                                        if (StringUtil.isNotEmpty(detailTraceInfo.bookName)
                                                && StringUtil.isEmptyOrWhiteBlack(book.name)) {
                                            book.name = detailTraceInfo.bookName;
                                        }
                                        ShelfManager.getInstance().updateBook(book).subscribe();
                                    }
                                }
                            }
                        }, new Consumer<Throwable>() {
                            // A failed request is dropped and the book keeps its current cover.
                            @Override
                            public void accept(Throwable throwable) throws Exception {

                            }
                        });
            }
        }
    }

    /**
     * Handles the action.error broadcast by refreshing the model and then having the controller
     * redraw from it.
     */
    private void resetReadView(int errorCode) {
        readView.refresh();
        readController.refresh();
    }

    /**
     * Used by the menu's refreshMenu and by the headset next request. It calls readView.onStop()
     * before reading the flags, so the menu shows the flags as they stand after that call.
     */
    private void refreshReadMenu() {
        readView.onStop();
        // first tells whether a previous chapter exists and second whether a next one exists,
        // matching updateMenuState's parameters.
        Pair<Boolean, Boolean> pageFlags = readView.getPageFlags();
        menuView.updateMenuState(pageFlags.first, pageFlags.second);
    }

    public void updateMenuState(boolean hasPrevChapter, boolean hasNextChapter) {
        if (menuView != null) {
            menuView.updateMenuState(hasPrevChapter, hasNextChapter);
        }
    }

    /**
     * Inflates the layout and marks the fragment shown. The rootView field is assigned later in
     * initViews from the R.id.root child, not from this inflated view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_book_read, container, false);
        fragmentShown = true;
        return rootView;
    }

    /**
     * Both animations are loaded in initViews.
     */
    Animation outAnimation;
    Animation inAnimation;
    /**
     * Bridge from ReadMenuView to the fragment; initViews installs it with
     * setReadMenuViewInterface.
     */
    private ReadMenuView.MenuListener menuListener = new ReadMenuView.MenuListener() {

        // Requires the host to be a BookReadListenActivity. When the user chooses to add the book,
        // the activity finishes with RESULT_OK only after the shelf insert succeeds, so a failed
        // insert leaves the screen open; skipping finishes it with no result.
        @Override
        public void addToShelfAndExit() {
            final BookReadListenActivity activity = (BookReadListenActivity) getActivity();
            activity.checkAndTipAddToShelf(new ShelfTipHelper.ShelfTipCallback() {
                @Override
                public void onAdded() {
                    addToShelf(new OnCompleteCallback() {
                        @Override
                        public void onComplete() {
                            if (activity != null) {
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            }
                        }
                    });
                }

                @Override
                public void onSkipped() {
                    activity.finish();
                }
            });
        }

        // Brightness is read from and written to the host activity's window, not the system
        // setting object.
        @Override
        public float getBrightness() {
            return BrightnessUtils.getBrightness(getActivity().getWindow());
        }

        @Override
        public void setBrightness(float brightness) {
            BrightnessUtils.setBrightness(getActivity().getWindow(), brightness);
        }

        @Override
        public void updateFooter(float width, LinearLayout root, TextView child, TextView parent) {
            readView.updateFooter(width, root, child, parent);
        }

        @Override
        public boolean isDataReady() {
            return readView.isDataReady();
        }

        // The flag passed to changeFullScreenState is the inverse of isFullScreen, except on one
        // device model, where it is forced to true. The status bar is white with dark icons in day
        // mode and dark in night mode, and the navigation bar is dark in both.
        @Override
        public void onFullScreenChanged(boolean isFullScreen) {
            if (fragmentShown) {
                boolean hideStatusBar = !isFullScreen;
                //VIVO X21A 沉浸式状态处理
                if ("vivo X21A".equals(Build.MODEL)) {
                    hideStatusBar = true;
                }
                CommonUtils.changeFullScreenState(getActivity(), hideStatusBar);
                Window window = getActivity().getWindow();
                if (!ConfigUtils.isNightMode(getContext())) {
                    ImmersiveStatusBar.setStatusBarStyle(window, null, Color.WHITE, true, true, true, true, hideStatusBar);
                    ImmersiveTools.setStatusBarColor(getActivity(), "#FFFFFF");
                    ImmersiveTools.setNavigationBarColor(getActivity(), "#171717");
                } else {
                    ImmersiveStatusBar.setStatusBarStyle(window, null, Color.BLACK, false, false, true, true, hideStatusBar);
                    ImmersiveTools.setStatusBarColor(getActivity(), "#171717");
                    ImmersiveTools.setNavigationBarColor(getActivity(), "#171717");
                }
            }

        }

        // The menu hides without animation once the dialog is shown, so the two do not overlap.
        @Override
        public void showDialog(DialogFragment dialogFragment, String tag) {
            if (dialogFragment != null) {
                dialogFragment.show(getActivity().getSupportFragmentManager(), tag);
                menuView.hide(false);
            }
        }

        // Action 1 reports a listen event and opens the listen page as "from_menu_listen"; action
        // 2 reports an anchor event. Any other value opens the page as "from_menu_anchor" with no
        // report.
        @Override
        public void onListenOrAnchor(int action) {
            String from = "from_menu_anchor";
            if (action == 1) {
                from = "from_menu_listen";
                ReadRouter.reportListen(getPagePath(), getBookInfo().book, 0);
            }
            if (action == 2) {
                ReadRouter.reportAnchor(getPagePath(), getBookInfo().book, PlayerService.getPlayFrom());
            }
            if (actionListener != null) {
                actionListener.openListenPage(getBookInfo(), from);
            }
            // A page with a pending purchase is flipped past, so the reader does not stay on the
            // pay page after the listen page opens.
            if (readView != null && readView.hasPendingPurchase()) {
                readController.flipNextPage();
            }
        }

        @Override
        public void refreshMenu() {
            refreshReadMenu();
        }

        // Mirror of refreshReadMenu that calls readView.onStart() before reading the prev and next
        // flags.
        @Override
        public void refreshMenuState() {
            readView.onStart();
            Pair<Boolean, Boolean> pageFlags = readView.getPageFlags();
            menuView.updateMenuState(pageFlags.first, pageFlags.second);
        }

        // Web books open the separate catalog activity, or show a toast when they have no catalog
        // URL. Other books use the side drawer, which is built on the first click.
        @Override
        public void onCatalogClick() {
            if (book instanceof WebBook) {
                if (StringUtils.isBlank(((WebBook) book).getCatalogUrl())) {
                    showToast(R.string.not_found_catalog);
                    return;
                }
                TextCatalogAndBookmarkActivity.start(getContext(), book, "book.reader", getLogBundle());
            } else {
                if (catalogContainer == null) {
                    openCatalogDrawer();
                }
                drawerLayout.openDrawer(catalogContainer, true);
            }

            if (menuView != null) {
                menuView.hideMenu();
            }
        }

        // The slider value sets the text scale, and the menu receives ten times it, truncated:
        // 3.57 gives 35. showOrHideMenu uses the same factor when it reads getReadProgress().
        @Override
        public void onChapterProgressChanged(float progress) {
            readView.setTextScale(progress);
            Pair<Boolean, Boolean> pageFlags = readView.getPageFlags();
            menuView.updateMenuState(pageFlags.first, pageFlags.second);
            int current = (int) (10.0F * progress);
            menuView.setChapterProgress(current);
        }

        // Only the theme name "night" turns night mode on; any other theme turns it off. The
        // controller redraws the pages first, then applyTheme recolours the header and footer.
        @Override
        public void onThemeChanged(String theme) {
            ConfigUtils.setTheme(theme);
            if ("night".equals(theme)) {
                NightModeManager.getInstance().enable();
            } else {
                NightModeManager.getInstance().disable();
            }
            readController.refresh();
            applyTheme();
        }

        // The size is saved to the config before the model relayouts, so the model can read the
        // new value.
        @Override
        public void onFontSizeChanged(int fontSize) {
            ConfigUtils.setFontSize(fontSize);
            readView.onFontSizeChanged(fontSize);
        }

        @Override
        public void onEmptyAction(boolean success) {

        }

        @Override
        public void onDownloadClick() {
            downloadBook();
        }

        // Appends the book id to a comma-separated preference list, for example "a" becomes "a,b".
        // An id already in the list is appended again.
        @Override
        public void onVipTipsDismissed() {
            String poped = PreferenceUtils.getInstance().getString("vip_fast_expired_poped_books");
            if (StringUtils.isEmpty(poped)) {
                PreferenceUtils.getInstance().putStringAsync("vip_fast_expired_poped_books", book.getBookId());
            } else {
                PreferenceUtils.getInstance().putStringAsync("vip_fast_expired_poped_books", poped + "," + book.getBookId());
            }
            menuView.hideVipTips();
        }

        // Only reports the listen tap, with flag 1; the page itself is not opened here.
        @Override
        public void onListenClick() {
            ReadRouter.reportListen(getPagePath(), getBookInfo().book, 1);
        }

        // added 为 true 时表示当前页已有书签，此时删除书签
        @Override
        public void onBookmarkToggled(boolean added) {
            menuView.setBookmark(!added);
            if (added) {
                BookImageHelper.hide(readView, null);
            } else {
                BookImageHelper.show(readView, null);
            }
        }

        // Same shelf prompt as on exit, but the activity finishes only when
        // actionListener.tryAddToShelf returns false, with true after adding and false after
        // skipping.
        @Override
        public void onListenWithShelf() {
            final BookReadListenActivity activity = (BookReadListenActivity) getActivity();
            activity.checkAndTipAddToShelf(new ShelfTipHelper.ShelfTipCallback() {
                @Override
                public void onAdded() {
                    addToShelf(new OnCompleteCallback() {
                        @Override
                        public void onComplete() {
                            if (!actionListener.tryAddToShelf(true)) {
                                if (activity != null) {
                                    activity.setResult(Activity.RESULT_OK);
                                    activity.finish();
                                }
                            }
                        }
                    });
                }

                @Override
                public void onSkipped() {
                    if (!actionListener.tryAddToShelf(false)) {
                        activity.finish();
                    }
                }
            });
        }

        // The listen URL comes from the current web chapter, or from the saved progress when the
        // current chapter is not a WebChapter. It is saved to progress before the web listen page
        // opens; the cast means this is meant for web books.
        @Override
        public void onOpenWebListen() {
            IChapter currentChapter = readView.getCurrentChapter();
            String chapterUrl;
            if (currentChapter instanceof WebChapter) {
                chapterUrl = ((WebChapter) currentChapter).getChapterInfo().getUrl();
            } else {
                chapterUrl = book.getProgress().getUrl();
            }
            updateProgressUrl(chapterUrl);
            if (actionListener != null) {
                actionListener.openWebBookListen((WebBook) book, chapterUrl);
            }
        }

        // On a successful insert it reports a book-open statistic and confirms with a toast; a
        // failure shows nothing.
        @Override
        public void onAddToShelf() {
            addToShelf(new OnCompleteCallback() {
                @Override
                public void onComplete() {
                    ShelfStatistics.reportBookOpen(getPagePath(), book, getLogBundle());
                    showToast("加入书架成功");
                }
            });
        }

        // Same flow as addToShelfAndExit: add then finish with RESULT_OK, or finish directly on
        // skip.
        @Override
        public void onExitTip() {
            final BookReadListenActivity activity = (BookReadListenActivity) getActivity();
            activity.checkAndTipAddToShelf(new ShelfTipHelper.ShelfTipCallback() {
                @Override
                public void onAdded() {
                    addToShelf(new OnCompleteCallback() {
                        @Override
                        public void onComplete() {
                            if (activity != null) {
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            }
                        }
                    });
                }

                @Override
                public void onSkipped() {
                    activity.finish();
                }
            });
        }

        // Overwrites the fragment's book and chapter fields with the model's current ones, then
        // opens the error report with the chapter name and URL. Non-web chapters do nothing.
        @Override
        public void onReportError() {
            if (readView != null) {
                book = readView.getBook();
                if (book != null && readView.getCurrentChapter() instanceof WebChapter) {
                    chapter = (WebChapter) readView.getCurrentChapter();
                    if (chapter != null && chapter.getChapterInfo() != null) {
                        String bookId = book.getBookId();
                        WebChapterInfo webChapterInfo = chapter.getChapterInfo();
                        String chapterId = String.valueOf(webChapterInfo.getChapterId());
                        String chapterName = webChapterInfo.getName();
                        String chapterUrl = webChapterInfo.getUrl();
                        ErrorCorrectionActivity.webErrorForReaderMode(getActivity(),
                                chapterName, 0, chapterUrl, 0);
                    }
                }
            }
        }

        // Padding, header margin and drawer width depend on the flip mode. The catalog cache and
        // layout config are cleared so the model's prepare() lays the pages out again.
        @Override
        public void onFlipModeSelected(int flipMode) {
            if (getActivity() == null) {
                return;
            }
            if (readController != null) {
                readController.applyPadding();
                updateHeaderMargin();
            }
            updateDrawerWidth(getResources().getConfiguration().orientation);

            CatalogCache.clearCache();
            ConfigUtils.getLayoutConfig().reset();
            if (readView != null) {
                readView.prepare();
            }
        }

        @Override
        public void onCustomView(View view) {
            readView.initView(BookReadFragment.this, view, book);
        }
    };

    /**
     * Return values tell HeadsetHelper whether the fragment handled the request; only a play
     * request after the reading position moved returns true.
     */
    private HeadsetHelper.HeadsetListener playerListener = new HeadsetHelper.HeadsetListener() {

        // When reading moved during a pause, listening restarts from the current page through
        // onListenOrAnchor(1); otherwise the request is left unhandled.
        @Override
        public boolean onPlayRequested() {
            boolean handled = true;
            if (menuView != null) {
                menuView.showPlayingState();
            }
            if (listenProgressChanged) {
                Logging.d("readerlog", "播放器暂停后看书进度发生变化，从最新的进度开始听书");
                if (menuListener != null) {
                    menuListener.onListenOrAnchor(1);
                }
            } else {
                handled = false;
            }
            return handled;
        }

        // Pausing clears listenProgressChanged, so only page changes made after this pause count
        // toward restarting.
        @Override
        public boolean onPauseRequested() {
            listenProgressChanged = false;
            if (menuView != null) {
                menuView.showPausedState();
            }
            return false;
        }

        @Override
        public boolean onNextRequested() {
            refreshReadMenu();
            return false;
        }
    };

    public ReadMenuView.MenuListener getMenuListener() {
        return menuListener;
    }

    /**
     * Marks the progress as read type before inserting. On success a web model is told the book is
     * on the shelf and the callback runs; on error the callback is never called.
     */
    public void addToShelf(final OnCompleteCallback callback) {
        book.getProgress().setReadType(Book.BOOK_READ_TYPE_READ);
        ShelfManager.getInstance().addBook(book).subscribe(new Consumer<DTO<RxVoid>>() {
            @Override
            public void accept(DTO<RxVoid> result) throws Exception {
                if (readView != null && readView instanceof WebBookReadModel) {
                    ((WebBookReadModel) readView).onAddedToShelf();
                }
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });
    }

    /**
     * Binds the views and builds the reading pipeline. readController must exist before
     * createReadModel, because every model takes it in its constructor, and the page listener and
     * callback are set on the model after it exists.
     */
    private void initViews(View view) {
        headerLayout = view.findViewById(R.id.book_header_layout);
        chapterNameView = (TextView) view.findViewById(R.id.book_chapter_name);
        webProtocolTip = (TextView) view.findViewById(R.id.web_protocol_tip);
        bookmarkView =  view.findViewById(R.id.book_mark_view);
        // Tapping the web notice asks a web model for a page with a null argument; other models
        // ignore the tap.
        webProtocolTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (readView != null && readView instanceof WebBookReadModel) {
                    ((WebBookReadModel) readView).onPageRequested(null);
                }
            }
        });
        footerLayout = view.findViewById(R.id.book_footer_layout);
        timeView = (TextView) view.findViewById(R.id.current_time);
        batteryView = (BatteryView) view.findViewById(R.id.current_battery);
        progressView = (TextView) view.findViewById(R.id.read_progress);
        audioImage = (ImageView) view.findViewById(R.id.audio_image);
        audioImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openListenPage();
            }
        });
        outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.out_of_left);
        inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.in_from_right);
        menuView = (ReadMenuView) view.findViewById(R.id.read_menu);
        rootView = (ViewGroup) view.findViewById(R.id.root);

        readController = new BookViewController(this, view);
        // After a flip settles in mode 0, a pending scroll restore is applied. pendingAutoPlay is
        // not cleared here, only in onPlayerStateChanged.
        readController.addFlipStateChangedListener(new BookView.IOnPageFlipStateChangedListener() {
            @Override
            public void onPageFlipStateChanged(int newFlipMode, boolean isSettling) {
                if (newFlipMode == 0 && !isSettling && pendingAutoPlay) {
                    setFlipMode(ConfigUtils.getFlipMode());
                }
            }
        });
        // Reads readView when the callback fires, so the model installed by applyBookInfo is the
        // one prepared.
        readController.setPreparedListener(new BookView.IOnBookViewPreparedListener() {
            @Override
            public void onBookViewPrepared() {
                readView.prepare();
            }
        });
        readController.setTheme(new ReaderTheme(getContext()));
        readController.setPopupMenuListener(new BookView.IOnPopupMenuListener() {
            @Override
            public void onPopupBookViewMenu() {
                showOrHideMenu(true, true);
            }
        });
        // forceFlip 1 means the reader pushed past the end and triggers moveChapter(true); 2 means
        // past the start; other values are ignored.
        readController.setForceMoveListener(new BookView.IOnForceMoveListener() {
            @Override
            public void onForceMove(int forceFlip) {
                if (forceFlip == 1) {
                    moveChapter(true);
                } else if (forceFlip == 2) {
                    moveChapter(false);
                }
            }
        });

        readView = createReadModel();
        readController.setDataModel(readView);
        initPageFlipListener();

        progressLayout = view.findViewById(R.id.progressBarLayout);
        initCopyrightTips(view);
        initVipExpiredTips(view);
        initCloseVipTips(view);
        // The menu starts hidden; showOrHideMenu shows it.
        menuView.setVisibility(View.GONE);
        refreshBookState();

        ensureReadConfig();

        // Records reading, not listening, as the last mode and lets the play timer check its
        // state.
        BookReadListenActivity.saveReadOrListen(true);
        PlayTimerManager.getInstance().check();

        menuView.setBook(book);
        // The menu's chapter info comes from the argument chapter, or for a web book without one
        // from a chapter info built from its saved progress.
        if (chapter != null) {
            menuView.setChapterInfo(chapter.getChapterInfo());
        } else if (book instanceof WebBook) {
            WebChapterInfo chapterInfo = WebChapterInfo.generateFromBookProgress(book.getProgress());
            menuView.setChapterInfo(chapterInfo);
        }
        menuView.setOnFontChangedListener(new FontPanel.OnFontChangedListener() {
            @Override
            public void onFontChanged(String oldFont, Font newFont) {
                applyFont(oldFont, newFont);
            }
        });
        menuView.setReadMenuViewInterface(menuListener);
        menuView.initMenu();
        PlayerService player = HMApp.getPlayer();
        // When audio is already playing, the model is told through onBookVisible(false).
        if (player != null && player.isPlaying()) {
            readView.onBookVisible(false);
        }
        readView.setCallback(new BookReadCallback() {
            @Override
            @SuppressLint("CheckResult")
            public void onChargeRequired(BookReadModel bookReadModel, IChapter chapter,
                                         EpubChargeInfo chargeInfo, int lastReadOffset, PayCallback callback) {

                // A detached fragment or a model that applyBookInfo has since replaced ends the
                // payment at once, so the caller is not left waiting.
                if (!isAdded() || readView != bookReadModel) {
                    callback.onPayEnd();
                    return;
                }

                // Only Book instances get a purchase screen. For other books, or when the activity
                // check fails, no screen opens and callback is not called here.
                if (book instanceof Book) {
                    Book textBook = (Book) book;
                    HMBaseActivity activity = (HMBaseActivity) getActivity();
                    if (HMBaseActivity.checkActivity(activity)) {
                        PurchaseInfo purchaseInfo = new PurchaseInfo(book, callback);
                        Bundle bundle = VipLogger.buildBundle(activity, "4");
                        // EPUB books buy with the server's charge info. Text books use the model's
                        // pending chapter at lastReadOffset when there is one, and otherwise the
                        // chapter passed in.
                        if (textBook.isEpubBook()) {
                            PurchaseHelper.showPurchase(activity, textBook, chargeInfo,purchaseInfo,bundle);
                        } else {
                            BuyChapterValidator validator = null;
                            if (bookReadModel instanceof BookChapterModel) {
                                validator = ((BookChapterModel) bookReadModel).getPendingChapter(lastReadOffset);
                            }
                            if (validator == null) {
                                PurchaseHelper.showPurchase(activity, textBook, (TextChapter) chapter,purchaseInfo,bundle);
                            } else {
                                PurchaseHelper.showPurchase(activity, textBook, validator, purchaseInfo,bundle);
                            }
                        }
                    }
                }
            }

            @Override
            public void onReset() {
                openListenPage();
            }

            @Override
            public void onChapterPageChanged(ICatalogItem lastChapter, int lastPage, ICatalogItem currentChapter, int currentPage, boolean changedUntilAudioPaused) {
                // Only changes made while audio was paused set the flag that playerListener
                // checks.
                if (changedUntilAudioPaused) {
                    Logging.d("readerlog", "暂停后进度发生变化");
                    listenProgressChanged = true;
                }
            }

            @Override
            public void onChapterChanged(ICatalogItem newChapter, ICatalogItem oldChapter) {
                menuView.setChapterInfo(newChapter);
            }
        });
        // Flip mode and font come from the saved config; the font call has no previous Font
        // object, so only the name is given.
        setFlipMode(ConfigUtils.getFlipMode());
        applyFont(ConfigUtils.getFontName(), null);

        coverImage = (SimpleDraweeView) view.findViewById(R.id.image);

        updateMenuDownloadState();

        drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        // The drawer stays locked closed, so it cannot be swiped open. onCatalogClick opens it in
        // code, and the drawer listener locks it again on close.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * The web protocol notice is visible only for WebBook instances.
     */
    private void updateWebTip() {
        if (book instanceof WebBook) {
            webProtocolTip.setVisibility(View.VISIBLE);
        } else {
            webProtocolTip.setVisibility(View.GONE);
        }
    }

    /**
     * Web books need a non-blank catalog URL for the catalog button; all other books keep it
     * enabled.
     */
    private void updateCatalogEnabled() {
        if (book instanceof WebBook) {
            if (StringUtils.isBlank(((WebBook) book).getCatalogUrl())) {
                menuView.setCatalogViewEnabled(false);
            } else {
                menuView.setCatalogViewEnabled(true);
            }
        } else {
            menuView.setCatalogViewEnabled(true);
        }
    }

    /**
     * Asks the parser to rewrite the catalog URL when it is blank or contains neither of the two
     * substrings tested. No parser for the book leaves the URL untouched.
     */
    private void loadWebCatalog(WebBook webBook) {
        CatalogParser catalogPageParser = ParserFactory.createParser(webBook);
        if (catalogPageParser != null) {
            if (StringUtil.isEmptyOrWhiteBlack(webBook.catalogUrl)) {
                catalogPageParser.convertCatalogUrl(webBook);
            } else if (!webBook.catalogUrl.contains("www") && !webBook.catalogUrl.contains("wap.f96.net")) {
                catalogPageParser.convertCatalogUrl(webBook);
            }
        }
    }

    /**
     * 同步播放器的播放进度
     */
    private void syncPlayerPosition(int target, boolean userClick) {
        PlayerService player = HMApp.getPlayer();
        if (player == null || !player.isPlaying()) {
            return;
        }
        switch (target) {
            case 2:
                player.stopPlayback();
                player.switchTo(target);
                break;
            case 1:
                player.stopPlayback();
                player.switchTo(target);
                break;
            case 0:
                // Types 3 and 4 are the EPUB types here and in createReadModel. Spine indexes
                // start at 0 while chapterIndex starts at 1, so spine 4 matches chapter 5 and
                // anything else re-syncs the model.
                if (NumberUtils.isIn(book.getType(), 4, 3)) {
                    PlayItem playItem = player.getPlayItem();
                    if (BaseEPubTextPlayItem.isEPubPlayItem(playItem)
                            && EPubBookChapterModel.isEPubModel(readView)) {
                        int spineIndex = ((BaseEPubTextPlayItem) playItem).getSpineIndex();
                        if (spineIndex + 1 != chapterIndex) {
                            ((EPubBookChapterModel) readView).syncPosition(chapterIndex, chapterOffset);
                        }
                    }
                } else {
                    IChapter chapter = player.getCurrentChapter();
                    if (chapter instanceof BookChapter || chapter instanceof TextChapter) {
                        // With userClick the player switches only when the playing chapter index
                        // differs, for example playing "7" while reading 8. Without it the player
                        // always switches.
                        if (userClick) {
                            if (Integer.parseInt(chapter.getChapterInfo().getChapterIndex()) != chapterIndex) {
                                player.stopPlayback();
                                player.switchTo(target);
                            }
                        } else {
                            player.stopPlayback();
                            player.switchTo(target);
                        }
                    } else if (chapter instanceof WebChapter) {
                        WebChapter webChapter = (WebChapter) chapter;
                        //如果当前正在听的url与正在阅读的url不一致
                        String chapterUrl = null;
                        if (webChapter.getChapterInfo() != null) {
                            chapterUrl = webChapter.getChapterInfo().url;
                            Logging.d("readerlog", "当前正在听的章节URL：" + chapterUrl);
                        }
                        if (book instanceof WebBook) {
                            IBookProgress progress = book.getProgress();
                            if (progress != null) {
                                String url = progress.getUrl();
                                Logging.d("readerlog", "当前正在读的章节URL：" + url);
                                // An unknown playing URL never triggers a switch; otherwise any
                                // difference from the progress URL stops playback and switches.
                                if (chapterUrl != null && !chapterUrl.equals(url)) {
                                    player.stopPlayback();
                                    player.switchTo(target);
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Registers with the app-local broadcast manager, not system-wide; onDestroy unregisters the
     * same receiver.
     */
    private void registerLocalReceiver() {
        filter.addAction("com.alnedex.hmread.CHANGE_FLIP_MODE");
        filter.addAction("com.alnedex.hmread.ADD_BOOKMARK");
        filter.addAction("com.alnedex.hmread.DELETE_BOOKMARK");
        filter.addAction("action.error");
        broadcastReceiver = new LocalBroadcastReceiver();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, filter);
    }

    public class LocalBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if ("com.alnedex.hmread.CHANGE_FLIP_MODE".equals(action)) {
                // A missing extras bundle is treated as empty, so flip_mode reads as 0.
                Bundle bundle = intent.getExtras() == null ? new Bundle() : intent.getExtras();
                int flipMode = bundle.getInt("flip_mode");
                onFlipModeChanged(flipMode);
            } else if ("com.alnedex.hmread.ADD_BOOKMARK".equals(action)) {
                BookImageHelper.show(readView, null);
            } else if ("com.alnedex.hmread.DELETE_BOOKMARK".equals(action)) {
                BookImageHelper.hide(readView, null);
            } else if ("action.error".equals(action)) {
                // Without extras the error code is -1. After the reset, the configured flip mode
                // is applied again only when it is scroll mode.
                Bundle bundle = intent.getExtras();
                int errorCode = bundle != null ? bundle.getInt("error.code") : -1;
                resetReadView(errorCode);
                if (readController != null) {
                    int flipMode = ConfigUtils.getFlipMode();
                    if (flipMode == BookView.FLIP_MODE_SCROLL) {
                        setFlipMode(flipMode);
                    }
                }
            }
        }
    }

    /**
     * Each listener, receiver and timer set up in onViewCreated is released before
     * super.onDestroy(). The read-listen memory is cleared last.
     */
    @Override
    public void onDestroy() {
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        HeadsetHelper.removeListener(playerListener);
        if (pageRenderer != null) {
            pageRenderer.stop();
            pageRenderer = null;
        }
        clearKeepScreenOn();
        if (recommendPresenter != null) {
            recommendPresenter.detachView();
        }
        if (readView != null) {
            readView.release();
        }
        super.onDestroy();
        BookReadListenActivity.clearReadListenMemory();
    }

    /** Starts listening at the start of the page read, with the book's anchor shown on the listen page. */
    public void startListen(AnchorView anchorView) {
        PlayItem playItem = null;
        BookInfo bookInfo = getBookInfo();
        // Taken from getBookInfo, which also saves the current position into the book's progress
        // unless the player state is 3 or 4.
        int offset = bookInfo.pageStart;
        if (readView instanceof BookChapterModel) {
            BookChapterModel model = (BookChapterModel) readView;
            playItem = PlayItemFactory.create(book, model.getCatalog(), model.getCurrentChapterData());
            // the page start counts the title that the spoken text begins with; the item adds it itself
            if (offset > 0 && bookInfo.mChapter != null) {
                offset -= BasePlayItem.computeOffset(0, bookInfo.mChapter.getChapterInfo().getName());
            }
        } else if (readView instanceof EPubBookChapterModel) {
            // EPUB play items count chapters from 0 while the model counts from 1, hence the minus
            // one. Models of other kinds leave playItem null.
            playItem = PlayItemFactory.create(book, readView.getCurrentChapterIndex() - 1);
        } else if (readView instanceof WebBookReadModel) {
            playItem = PlayItemFactory.create(book, null, readView.getCurrentChapter());
        }
        new VirtualAnchorSwitcher(getActivity(), anchorView).playWithAnchor(book, playItem, offset);
    }

    /**
     * Does nothing without an action listener. getBookInfo also stores the current position in the
     * book's progress as a side effect.
     */
    private void openListenPage() {
        if (actionListener != null) {
            BookInfo bookInfo = getBookInfo();
            actionListener.openListenPage(bookInfo, "from_read_bottom");
            ReadRouter.reportListen(getPagePath(), bookInfo.book, PlayerService.getPlayFrom());
        }
    }

    /**
     * A request for scroll mode while the player state is 3 or 4 becomes the configured listen
     * flip mode; other modes pass through. The header and footer are then shown or hidden to match
     * the mode in effect.
     */
    public void setFlipMode(int flipMode) {
        if (readController != null) {
            if (flipMode != BookView.FLIP_MODE_SCROLL) {
                readController.setFlipMode(flipMode);
            } else {
                if (NumberUtils.isIn(PlayerService.getPlayState(), 3, 4)) {
                    flipMode = ConfigUtils.getListenFlipMode();
                }
                readController.setFlipMode(flipMode);
            }
            updateHeaderMargin();
        }
    }

    /**
     * The header and footer views are shown only in scroll mode. In portrait, the header's top
     * margin is the notch height from one of two vendor-specific checks, or the second value of
     * the notch size from the other; landscape or no notch gives 0.
     */
    private void updateHeaderMargin() {
        if (headerLayout != null && footerLayout != null) {
            if (readController.getPageFlipModeId() == BookView.FLIP_MODE_SCROLL) {
                headerLayout.setVisibility(View.VISIBLE);
                footerLayout.setVisibility(View.VISIBLE);
                ViewGroup.MarginLayoutParams layoutParams;
                layoutParams = (ViewGroup.MarginLayoutParams) headerLayout.getLayoutParams();
                Context context = getContext();
                if (context != null) {
                    int orientation = context.getResources().getConfiguration().orientation;
                    int margin = 0;
                    if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                        if (ScreenCompat.hasNotchInScreenForHuawei(context)) {//刘海屏
                            margin = ScreenCompat.getNotchHeightForHuawei(context);
                        } else if (ScreenCompat.hasNotchOppo(context) == Boolean3.TRUE) {
                            IntPair notch = ScreenCompat.getNotchSizeOppo(context);
                            if (notch != null) {
                                margin = notch.second;
                            }
                        }
                    }
                    layoutParams.topMargin = margin;
                    headerLayout.setLayoutParams(layoutParams);
                }
            } else {
                headerLayout.setVisibility(View.GONE);
                footerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Without a theme in the config nothing changes. The "yellow" style uses drawable backgrounds
     * for header and footer; every other style uses its plain background colour.
     */
    private void applyTheme() {
        ReadTheme readTheme = ConfigUtils.getReadTheme();
        if (readTheme != null) {
            int iconResId = HMRenderer.getIconResId(readTheme.getStyle());
            audioImage.setImageResource(iconResId);
            int textColor = readTheme.getTextColor();
            timeView.setTextColor(textColor);
            progressView.setTextColor(textColor);
            chapterNameView.setTextColor(textColor);
            webProtocolTip.setTextColor(textColor);
            if ("yellow".equals(readTheme.getStyle())) {
                headerLayout.setBackgroundResource(R.drawable.bg_read_yellow_header);
                footerLayout.setBackgroundResource(R.drawable.bg_read_yellow_footer);
            } else {
                int backgroundColor = readTheme.getBackgroundColor();
                headerLayout.setBackgroundColor(backgroundColor);
                footerLayout.setBackgroundColor(backgroundColor);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Only updates when the menu exists, which is after initViews.
     */
    public void refreshBookState() {
        if (menuView != null) {
            updateMenuDownloadState();
        }
    }

    /**
     * Moves the reader to the given book and position. The same book in model state 3 reloads the
     * current page; otherwise the current model is kept when it matches the book type, through
     * changeBook, or released and replaced.
     */
    public void applyBookInfo(BookInfo bookInfo, boolean userClick) {
        if (bookInfo == null || book == null || readView == null) {
            return;
        }

        IBook oldBook = book;
        book = bookInfo.book;
        updateWebTip();

        boolean priorityUpdateCatatlog = !TextUtils.equals(oldBook.getBookId(), book.getBookId());

        // The player is aligned only when the book is unchanged, and the flag passed is inverted,
        // so a user jump compares chapters first while other calls always switch.
        boolean notifyPlayerPosition = !oldBook.equals(book);

        this.chapterIndex = bookInfo.chapterIndex;

        if (!notifyPlayerPosition) {
            syncPlayerPosition(0, !userClick);
        }
        chapterOffset = bookInfo.pageStart;
        // Cleared so that reaching the end of the new book loads a fresh recommendation.
        recommendation = null;
        readView.onBookLeave();
        // A user jump in an EPUB model goes straight to the position; every other case goes
        // through canJumpTo.
        if (readView instanceof EPubBookChapterModel && userClick) {
            ((EPubBookChapterModel) readView).jumpToPosition(chapterIndex, chapterOffset);
        } else {
            readView.canJumpTo(chapterIndex, chapterOffset);
        }
        int readState = readView.getState();
        readController.resetScrollOffset();
        if (oldBook.equals(book) && readState == 3) {
            if (readView instanceof WebBookReadModel) {
                ((WebBookReadModel) readView).changeBook(book, (WebChapter) bookInfo.mChapter);
            }
            readController.reloadCurrent();
        } else {
            int bookType = book.getType();
            // Types 3 and 4 need an EPUB model and 1 and 2 a chapter model; every other type is
            // treated as web. A new model is always prepared after being bound to the controller.
            if (NumberUtils.isIn(bookType, 4, 3)) {
                if (readView instanceof EPubBookChapterModel) {
                    readView.changeBook(book);
                } else {
                    readView.release();
                    readView = createReadModel();
                    readController.setDataModel(readView);
                    readView.prepare();

                }
            } else if (NumberUtils.isIn(bookType, 2, 1)) {
                if (readView instanceof BookChapterModel) {
                    readView.changeBook(book);
                } else {
                    readView.release();
                    readView = createReadModel();
                    readController.setDataModel(readView);
                    readView.prepare();
                }
            } else {
                if (readView instanceof WebBookReadModel) {
                    ((WebBookReadModel) readView).changeBook(book, (WebChapter) bookInfo.mChapter);
                } else {
                    // The chapter field must be set before createReadModel, because the web model
                    // takes it in its constructor.
                    if (bookInfo.mChapter instanceof WebChapter) {
                        this.chapter = (WebChapter) bookInfo.mChapter;
                    }
                    readView.release();
                    readView = createReadModel();
                    readController.setDataModel(readView);
                    readView.prepare();
                }
            }
        }

        // The menu's chapter info is updated only when bookInfo carries a chapter; jumpToPosition
        // passes none.
        menuView.setBook(book);
        if (bookInfo.mChapter != null) {
            menuView.setChapterInfo(bookInfo.mChapter.getChapterInfo());
        }
        updateCatalogEnabled();
    }

    /**
     * Going back past the first chapter only shows a toast. Going forward on a Book with network
     * shows a recommendation, loading it once and reusing it until applyBookInfo clears it; web
     * books leave through showWebLastChapter, and other cases show the serial toast.
     */
    private void moveChapter(boolean next) {
        if (!next) {
            showToast(R.string.first_chapter);
        } else {
            if (book instanceof Book && IflyHelper.isConnectNetwork(getContext())) {
                if (recommendation == null) {
                    getRecommendPresenter().loadRecommendation(book);
                } else {
                    showRecommendation();
                }
            } else if (book instanceof WebBook) {
                showWebLastChapter();
            } else {
                showToast(R.string.serial_last_chapter);
            }
        }
    }

    /**
     * After the toast, the current chapter URL, or the saved one, is stored and the web reader is
     * opened at it.
     */
    private void showWebLastChapter() {
        showToast(R.string.last_chapter_for_webbook_when_read);
        IChapter currentChapter = readView.getCurrentChapter();
        String chapterUrl;
        if (currentChapter instanceof WebChapter) {
            chapterUrl = ((WebChapter) currentChapter).getChapterInfo().getUrl();
        } else {
            chapterUrl = book.getProgress().getUrl();
        }
        updateProgressUrl(chapterUrl);
        if (actionListener != null) {
            actionListener.openWebBookReader((WebBook) book, chapterUrl);
        }
    }

    /**
     * Initialises the config only when no theme can be read; the second getReadTheme() call
     * discards its result.
     */
    private void ensureReadConfig() {
        if (ConfigUtils.getReadTheme() == null) {
            ConfigUtils.init(getContext());
            ConfigUtils.getReadTheme();
        }
    }

    private void applyFont(String fontName, Font font) {
        readView.applyFont(fontName, font);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The theme is rebuilt when missing, using the application context when the fragment has
        // none.
        if (readController != null && readController.getTheme() == null) {
            Context context = getContext();
            if (context == null) {
                context = HMApp.getApp();
            }
            readController.setTheme(new ReaderTheme(context));
        }
        if (menuView != null) {
        }
        recommendShown = false;

        BookReadListenActivity.addReadListenMemory();
        resumed = true;

        if(book != null){
            /**
             * 文字阅读页面-页面开始
             */
            PageLogger.onPageStart("PAGE_BOOK_TEXT");

            /**
             * 显示单词点
             */
            PageLogger.onEventStart("EVENT_INTO_WORDS_SHOW", PageLogger.buildParams(book));
            /**
             * 点击单词点
             */
            PageLogger.onEvent("EVENT_OPEN_WORDS", PageLogger.buildParams(book));
        }
    }

    public void refreshMenuState() {
        if (menuView != null) {
            menuView.hideVipTips();
        }
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause(). A book triggers a shelf refresh broadcast so the shelf
        // can show the new progress.
        resumed = false;
        super.onPause();

        if(book != null){
            Intent intent = new Intent("com.iflytek.ggread.action_REFRESH_SHELF");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

            /**
             * 文字阅读页面-页面结束
             */
            PageLogger.onPageEnd("PAGE_BOOK_TEXT");

            /**
             * 显示单词点隐藏
             */
            PageLogger.onEventEnd("EVENT_INTO_WORDS_SHOW");
        }
    }

    /**
     * Checks run in order: an off-shelf book, no network, too little storage, then the data usage
     * dialog. Only when none applies is the fragment handed to the model through attachHost. The
     * network branch requires the context to be an HMBaseActivity.
     */
    private void downloadBook() {
        if (book != null) {
            if (book instanceof Book && ((Book) book).isBlocked()) {
                showToast(R.string.off_shelf_not_support_download);
            } else if (!IflyHelper.isConnectNetwork(getContext())) {
                ((HMBaseActivity) getContext()).showToast(R.string.network_not_available);
            } else if (!FileUtils.hasEnoughStorageSpace()) {
                new AlertDialog(getContext()).setMessage(R.string.not_enough_storage_space)
                        .setCenterButton(R.string.i_know).show();
            } else {
                if (!UpdateManager.getInstance().isShowFlowDialog(getContext())) {
                    readView.attachHost(this);
                }
            }
        }
    }

    private void clearKeepScreenOn() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Shares the 300 ms debounce with nextPage: taps at 1000 ms and 1200 ms accept only the first,
     * and one at 1350 ms is accepted. tapTriggered is not read.
     */
    public void prevPage(boolean tapTriggered) {
        if (System.currentTimeMillis() - lastClickTime >= 300L) {
            lastClickTime = System.currentTimeMillis();
            readView.onResume();
        }
    }

    public void nextPage(boolean tapTriggered) {
        if (System.currentTimeMillis() - lastClickTime >= 300L) {
            lastClickTime = System.currentTimeMillis();
            readView.onPause();
        }
    }

    ReadMenuView menuView;
    ViewGroup rootView;

    /**
     * Ignored while the user is touching the page or before the menu exists. Showing re-attaches
     * the menu to rootView when it has no parent, then fills page flags, progress, download and
     * anchor state, and finally the bookmark state loaded asynchronously, which counts as absent
     * on error.
     */
    @SuppressLint("CheckResult")
    private void showOrHideMenu(boolean show, boolean animation) {
        if (readController.isUserTouching() || menuView == null) {
            return;
        }
        if (show) {
            if (menuView.getParent() == null) {
                rootView.addView(menuView);
            }
            Pair<Boolean, Boolean> pageFlags = readView.getPageFlags();
            menuView.updateMenuState(pageFlags.first, pageFlags.second);
            // Scaled by 10, the inverse of onChapterProgressChanged: a read progress of 4 gives
            // 40.
            int chapterPosition = readView.getReadProgress() * 10;
            menuView.setChapterProgress(chapterPosition);
            menuView.show(true);
            refreshDownloadState();
            updateAnchorLayout();
            readView.loadData().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean hasBookmark) throws Exception {
                    menuView.setBookmark(hasBookmark);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    menuView.setBookmark(false);
                }
            });
        } else {
            menuView.hide(animation);
        }
    }

    /**
     * With no player the anchor panel receives null.
     */
    public void updateAnchorLayout() {
        PlayerService player = HMApp.getPlayer();
        VirtualResult virtualResult = player == null ? null : player.getVirtualResult();
        menuView.setAnchorLayout(virtualResult);
    }

    /**
     * Created on first use and detached in onDestroy. A loaded recommendation is stored and shown;
     * no recommendation ends like the last chapter of a web or serial book.
     */
    private RecommendPresenter getRecommendPresenter() {
        if (recommendPresenter == null) {
            recommendPresenter = new RecommendPresenter();
            recommendPresenter.attachView(new RecommendPresenter.RecommendCallback() {

                @Override
                public void onRecommend(BookRecommendation recommendation) {
                    BookReadFragment.this.recommendation = recommendation;
                    showRecommendation();
                }

                @Override
                public void onNoRecommend() {
                    if (book instanceof WebBook) {
                        showWebLastChapter();
                    } else {
                        showToast(R.string.serial_last_chapter);
                    }
                }
            });
        }
        return recommendPresenter;
    }

    /**
     * Ignored when detached. Without a recommendation it falls back to the last-chapter handling;
     * with one it is opened at most once per resume, unless the model refuses it.
     */
    private void showRecommendation() {
        if (book != null && isAdded()) {
            if (recommendation == null) {
                if (book instanceof WebBook) {
                    showWebLastChapter();
                } else {
                    showToast(R.string.serial_last_chapter);
                }
            } else {
                if (!recommendShown) {
                    recommendShown = readView.openRecommendation(this, recommendation);
                }
            }
        }
    }

    /**
     * Clearing the read-listen memory before any launch keeps the reading state from being
     * restored over the new screen.
     */
    @Override
    public void startActivity(Intent intent) {
        BookReadListenActivity.clearReadListenMemory();
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        BookReadListenActivity.clearReadListenMemory();
        super.startActivityForResult(intent, requestCode, options);
    }

    private void onFlipModeChanged(int flipMode) {
        setFlipMode(flipMode);
    }

    /**
     * Each time the model reports onReady, the overlay is shown over rootView.
     */
    private void initPageFlipListener() {
        readView.setPageListener(new PageNotifier.PageListener() {
            @Override
            public void onReady() {
                if (overlayHelper != null) {
                    overlayHelper.show(BookReadFragment.this, rootView);
                }
            }
        });
    }

    public void setActionListener(BookActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Back closes an open catalog drawer first, then a visible menu; false lets the host handle
     * back.
     */
    @Override
    public boolean handleBackEvent() {
        boolean handleState;
        if (drawerLayout != null && catalogContainer != null && drawerLayout.isDrawerOpen(catalogContainer)) {
            drawerLayout.closeDrawer(catalogContainer, true);
            handleState = true;
        } else if (menuView.isShowing()) {
            showOrHideMenu(false, true);
            handleState = true;
        } else {
            handleState = false;
        }
        return handleState;
    }

    /**
     * Builds the current position. The title offset is added only for non-EPUB chapters and only
     * when the page does not start at 0: a cursor at 120 to 480 with a title offset of 8 gives 128
     * to 488, while a page at 0 stays 0. The position is also written to the progress unless the
     * player state is 3 or 4.
     */
    @Override
    public BookInfo getBookInfo() {
        BookRenderer renderer = readView.getRenderer();
        BookInfo bookInfo = new BookInfo();
        bookInfo.book = book;
        bookInfo.mChapter = readView.getCurrentChapter();
        // chapterIndex is taken from readView.getCurrentChapterIndex(), and the same value is stored as the
        // last read chapter index below.
        bookInfo.chapterIndex = readView.getCurrentChapterIndex();
        int baseOffset;
        if (bookInfo.mChapter == null || (readView instanceof EPubBookChapterModel)) {
            baseOffset = 0;
        } else {
            baseOffset = BasePlayItem.computeOffset(0, bookInfo.mChapter.getChapterInfo().getName());
        }
        // A renderer that is not a PageCursor gives a position of 0 to 0.
        if (renderer != null && renderer instanceof PageCursor) {
            PageCursor pageCursor = (PageCursor) renderer;
            if (pageCursor.getStart() > 0) {
                bookInfo.pageStart = pageCursor.getStart() + baseOffset;
                bookInfo.pageEnd = pageCursor.getEnd() + baseOffset;
            } else {
                bookInfo.pageStart = pageCursor.getStart();
                bookInfo.pageEnd = pageCursor.getEnd();
            }
        } else {
            bookInfo.pageStart = 0;
            bookInfo.pageEnd = 0;
        }
        boolean ignoreForListenMode = NumberUtils.isIn(PlayerService.getPlayState(), 4, 3);
        if (!ignoreForListenMode) {
            IBookProgress progress = this.book.getProgress();
            progress.setLastReadChapterIndex(readView.getCurrentChapterIndex());
            progress.setLastReadChapterOffset(bookInfo.pageStart);
            this.book.setProgress(progress);
        }
        return bookInfo;
    }

    /**
     * Listening to this text book stopped at a chapter to buy (action.buy.book): the reader turns
     * to that chapter, where its pay page shows.
     */
    public void showChapterToBuy(Intent intent) {
        // The chapter index comes from a string extra; an unparsable value becomes -1. Nothing
        // happens when the playing book differs or the model is not a chapter model.
        IBook playing = (IBook) intent.getSerializableExtra("book.info");
        if (readView instanceof BookChapterModel && playing != null && playing.getBookId().equals(book.getBookId())) {
            jumpToPosition(NumberUtils.parseInt(intent.getStringExtra("text.chapter.index"), -1), 0);
        }
    }

    /**
     * A null intent only refreshes the model. Any failure in handleIntent is reported with the
     * model's class label and not rethrown, so the reader stays open.
     */
    public void setPlayingRange(Intent intent) {
        if (readView == null || readController == null) {
            return;
        }
        if (intent == null) {
            readView.refresh();
        } else {
            try {
                readView.handleIntent(intent);
            } catch (Throwable e) {
                //上报异常
                String readModelName;
                if (readView instanceof BookChapterModel) {
                    readModelName = "TextBookReadModel";
                } else if (readView instanceof EPubBookChapterModel) {
                    readModelName = "EPubBookChapterModel";
                } else if (readView instanceof WebBookReadModel) {
                    readModelName = "WebBookReadModel";
                } else {
                    readModelName = "UNKNOWN";
                }
                ExceptionHandler.report("error.audio.play",
                        new Exception("setPlayingRange异常: " + readModelName, e));
            }
        }
    }

    /**
     * States 3 and 4 show the anchor panel and move scroll mode to the listen flip mode. States 5,
     * 1, 2 and 0 clear the panel, refresh the page and bring back configured scroll mode, at once
     * if the view is idle and untouched, otherwise later through pendingAutoPlay. Other states
     * change no flip mode.
     */
    public void onPlayerStateChanged(int state) {
        if (readController == null || menuView == null || readView == null) {
            return;
        }
        Logging.d("BookReadFragment", "BookReadListenActivity onPlayerStateChanged state=" + state);
        if (state == 5) {
            Logging.d("BookReadFragment", "BookReadListenActivity onPlayerStateChanged state = STATE_PAUSED");
        }
        if (NumberUtils.isIn(state, 4, 3)) {
            PlayerService player = HMApp.getPlayer();
            VirtualResult virtualResult = player == null ? null : player.getVirtualResult();
            menuView.setAnchorLayout(virtualResult);
        } else {
            menuView.setAnchorLayout(null);
            readView.refresh();
        }
        menuView.refreshListenState();
        if (NumberUtils.isIn(state, 4, 3)) {
            if (readController.getPageFlipModeId() == BookView.FLIP_MODE_SCROLL) {
                pendingAutoPlay = false;
                setFlipMode(ConfigUtils.getListenFlipMode());
            }
        } else if (NumberUtils.isIn(state, 5, 1, 2, 0)) {
            int flipMode = ConfigUtils.getFlipMode();
            if (flipMode == BookView.FLIP_MODE_SCROLL) {
                if (readController.getFlipState() == BookView.FLIP_STATE_IDLE && !readController.isUserTouching()) {
                    setFlipMode(flipMode);
                } else {
                    pendingAutoPlay = true;
                }
            }
        }
    }

    /**
     * Replays the player's current state so the menu and flip mode catch up with changes made
     * while hidden.
     */
    @Override
    public void onFragmentShow() {
        fragmentShown = true;
        PlayerService player = HMApp.getPlayer();
        if (player != null) {
            onPlayerStateChanged(player.getState());
        }
    }

    @Override
    public void onFragmentHide() {
        super.onFragmentHide();
        fragmentShown = false;
    }

    public void toggleReadMenu() {
        if (menuView != null) {
            showOrHideMenu(!menuView.isShowing(), true);
        }
    }

    interface ReadStateListener {

    }

    public void setReadStateListener(ReadStateListener listener) {
        readStateListener = listener;
    }

    /**
     * Null when the host is not an HMBaseActivity.
     */
    @Override
    public String getPagePath() {
        FragmentActivity activity = getActivity();
        if (activity instanceof HMBaseActivity) {
            return ((HMBaseActivity) activity).getPagePath();
        } else {
            return null;
        }
    }

    /**
     * Download is disabled for unpublished books and for book source 0; nothing here enables it
     * again.
     */
    private void updateMenuDownloadState() {
        if (book instanceof Book) {
            Book paidBook = (Book) book;
            //1、是否下架
            if (!paidBook.isPublished()) {
                menuView.disableDownload();
            }
            //2、书籍来源
            if (paidBook.getBookSource() == 0) {
                menuView.disableDownload();
            }
        }
    }

    public void setDownloadButtonState(boolean downloaded) {
        menuView.setDownloadBtnState(downloaded);
    }

    /**
     * Type 5 gets a web model, 3 and 4 an EPUB model, and any other type the chapter model. All of
     * them need readController to be set already.
     */
    private BookReadModel createReadModel() {
        int type = book.getType();
        if (type == 5) {
            return new WebBookReadModel(this, (WebBook) book, chapter, readController);
        } else if (type != 3 && type != 4) {
            return new BookChapterModel((HMBaseActivity) getActivity(), this, book, readController);
        } else {
            return new EPubBookChapterModel(this, book, readController);
        }
    }

    public void addReadView(Intent data, Book book, int requestCode) {
        readView.onIntent(data, book, requestCode);
    }

    /**
     * Runs only when the book is on the shelf. On a single background thread it replaces the
     * book's progress with a new object holding just the id, URL, offset 0 and server time, plus
     * read type 4 when nothing is playing, and saves it.
     */
    @SuppressLint("CheckResult")
    private void updateProgressUrl(final String url) {
        ShelfManager.getInstance().isInShelf(book.getBookId()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean exists) throws Exception {
                if (exists) {
                    CommonExecutor.executeSingle(new Runnable() {
                        @Override
                        public void run() {
                            BookProgress progress = new BookProgress();
                            progress.setBookId(book.getBookId());
                            PlayerService player = HMApp.getPlayer();
                            if (player == null || !player.isPlaying()) {
                                progress.readType = 4;
                            }
                            progress.url = url;
                            progress.chapterOffset = 0;
                            progress.lastReadTime = DateTimeUtil.getServerTime();
                            book.setProgress(progress);
                            BookConfigManager.getInstance().saveProgress(book);
                        }
                    });
                }
            }
        });
    }

    /**
     * Reports the page start with the activity's intent extras, then restyles the status and
     * navigation bars by night mode. The menu's hidden state is passed as the hide flag.
     */
    @Override
    protected void onFragmentResume(boolean isFirstResume, boolean fromVisible) {
        super.onFragmentResume(isFirstResume, fromVisible);

        if (book != null) {
            ReadRouter.reportPageStart(getPagePath(), book, getActivity().getIntent().getExtras());
        }

        //菜单栏设置沉浸式
        if (menuView != null) {
            boolean menuHidden = !menuView.isShowing();
            Window window = getActivity().getWindow();
            if (!ConfigUtils.isNightMode(getContext())) {
                ImmersiveStatusBar.setStatusBarStyle(window, null, Color.WHITE, true, true, true, true, menuHidden);
                ImmersiveTools.setStatusBarColor(getActivity(), "#FFFFFF");
                ImmersiveTools.setNavigationBarColor(getActivity(), "#171717");
            } else {
                ImmersiveStatusBar.setStatusBarStyle(window, null, Color.BLACK, false, false, true, true, menuHidden);
                ImmersiveTools.setStatusBarColor(getActivity(), "#171717");
                ImmersiveTools.setNavigationBarColor(getActivity(), "#171717");
            }
        }
    }

    @Override
    protected void onFragmentPause() {
        super.onFragmentPause();
        if (book != null) {
            ReadRouter.reportPageEnd(getPagePath(), book);
        }
    }

    /**
     * Ignores ticks before setup or after onDestroy. The battery fill is level times the inner
     * width over scale, multiplied first in integer math: width 40, level 50, scale 100 gives 50 ×
     * 32 / 100 = 16 px. A scale of 0 or less gives 0.
     */
    @Override
    public void onTimeChanged() {
        if (readController == null || pageRenderer == null) {
            return;
        }
        Logging.d("BookReadFragment", "正在刷新时间和电量");
        readController.refresh();
        timeView.setText(TimeBatteryHelper.getFormattedTime());
        int scale = TimeBatteryHelper.getBatteryScale();
        int level = TimeBatteryHelper.getBatteryLevel();
        int width = batteryView.getLayoutParams().width;
        int stroke = 4;
        int padding = 4;
        int levelWidth = scale <= 0 ? 0 : level * (width - stroke - padding) / scale;
        int color = ReadTheme.getBatteryColor(ConfigUtils.getReadTheme().getStyle());
        batteryView.setColor(color);
        batteryView.setLevel(levelWidth);
    }

    /**
     * The boolean controls the page bookmark icon through setBookmarkVisible.
     */
    public void setPageInfo(String chapterName, String progress, boolean adBookMark) {
        chapterNameView.setText(chapterName);
        progressView.setText(progress);
        setBookmarkVisible(adBookMark);
    }

    public void setBookmarkVisible(boolean visible) {
        Logging.d("BookMarkMM","bookmark = " + visible);
        if(visible){
            bookmarkView.setVisibility(View.VISIBLE);
        }else{
            bookmarkView.setVisibility(View.GONE);
        }
    }

    /**
     * vip到期信息提示控件
     */
    private void initVipExpiredTips(View view) {
        // Starts hidden; tapping the tip starts the VIP purchase, and the helper decides whether
        // it shows for a Book.
        vipExpiredLayout = (LinearLayout) view.findViewById(R.id.layout_vip_expired_read);
        vipExpiredLayout.setVisibility(View.GONE);
        vipExpiredLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVip();
            }
        });
        vipExpiredTips = (TextView) view.findViewById(R.id.tv_vip_expired_tips_read);
        //版权不可用的时候，不提示vip到期
        if (copyrightLayout.getVisibility() != View.VISIBLE && book instanceof Book) {
            VipExpiredHelper.showIfNeeded((Book) book, getContext(), vipExpiredLayout, vipExpiredTips);
        }
    }

    /**
     * vip到期提示的关闭按钮
     */
    private void initCloseVipTips(View view) {
        // Closing hides the tip and, for Book instances, lets VipExpiredHelper record the close.
        ImageView closeVipTips = (ImageView) view.findViewById(R.id.close_vip_tips_read);
        closeVipTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vipExpiredLayout.setVisibility(View.GONE);
                if (book instanceof Book) {
                    VipExpiredHelper.markClosed((Book) book);
                }
            }
        });
    }

    /**
     * 开通VIP
     */
    @SuppressLint("CheckResult")
    private void openVip() {
        // Result 3 hides the expiry tip; any other result leaves it as it is.
        UserManager.getInstance().openVIP((HMBaseActivity) getContext(), "6",getLogBundle()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer result) throws Exception {
                if (result.intValue() == 3) {
                    vipExpiredLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initCopyrightTips(View view) {
        copyrightLayout = (LinearLayout) view.findViewById(R.id.layout_book_copyright_expired_tips);
        copyrightTips = (TextView) view.findViewById(R.id.tv_book_copyright_expired_tips);
        boolean copyrightExpire = book instanceof Book && CopyrightHelper.isExpired(book.getBookId()) &&
                StringUtils.isNotBlank(((Book) book).getGrantEndMsg());
        if (copyrightExpire && !copyrightDismissed) {
            copyrightExpired = true;
            copyrightLayout.setVisibility(View.VISIBLE);
            copyrightTips.setText(((Book) book).getGrantEndMsg());
        } else {
            copyrightExpired = false;
            copyrightLayout.setVisibility(View.GONE);
        }
        ImageView closeVipTips = (ImageView) view.findViewById(R.id.close_copyright_tips_image);
        closeVipTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CopyrightHelper.dismiss(book.getBookId());
                copyrightLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns without a view, without a book, or for web books, leaving catalogContainer null.
     * Otherwise it adds a drawer listener that refreshes the catalog on open and locks the drawer
     * again on close, then sizes and fills the container.
     */
    private void openCatalogDrawer() {
        if (getView() == null || book == null || book instanceof WebBook) {
            return;
        }
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (catalogFragment != null) {
                    catalogFragment.refreshContent();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        catalogContainer = (FrameLayout) getView().findViewById(R.id.fragment_catalog);
        updateDrawerWidth(getResources().getConfiguration().orientation);
        loadCatalogFragment();
    }

    /**
     * Any earlier catalog fragment is removed before a new one is added. Both commits allow state
     * loss so they do not throw after the state is saved.
     */
    private void loadCatalogFragment() {
        if (catalogFragment != null) {
            getChildFragmentManager().beginTransaction().remove(catalogFragment).commitAllowingStateLoss();
            catalogFragment = null;
        }
        catalogFragment = CatalogBookmarkFragment.newInstance(book, "book.reader",
                new TextCatalogFragment.OnCatalogListener() {
                    @Override
                    public void onJump(int chapterIndex, int chapterOffset) {
                        onCatalogJump(chapterIndex, chapterOffset);
                    }
                }, new BookmarkTabFragment.OnBookmarkJumpListener() {
            @Override
            public void onJump(int chapterIndex, int chapterOffset) {
                onCatalogJump(chapterIndex, chapterOffset);
            }
        }, new BookmarkTabFragment.OnBookmarkDeleteListener() {
            @Override
            public void onDelete(Bookmark bookmark) {
                if (readView != null) {
                    readView.onBookmarkDeleted(bookmark);
                }
            }
        }, new CatalogBookmarkFragment.OnViewPagerReadyListener() {
            @Override
            public void onViewPagerReady(ViewPager viewPager) {
                // The helper resolves the touch conflict between the drawer and the catalog's view
                // pager.
                ViewUtils.solveEventConflictBetweenDrawerLayoutAndViewPager(drawerLayout, catalogContainer, viewPager);
            }
        });
        getChildFragmentManager().beginTransaction().add(R.id.fragment_catalog, catalogFragment).commitAllowingStateLoss();
    }

    /**
     * After the jump the drawer closes with animation and the menu hides without one.
     */
    private void onCatalogJump(int chapterIndex, int chapterOffset) {
        jumpToPosition(chapterIndex, chapterOffset);
        drawerLayout.closeDrawer(catalogContainer, true);
        showOrHideMenu(false, false);
    }

    /**
     * Saves the index, offset and server time to the progress, then moves through applyBookInfo as
     * a user jump with no chapter object, and updates the menu's progress and prev or next flags.
     */
    private void jumpToPosition(int chapterIndex, int chapterOffset) {
        Logging.d("BookReadFragment", "正在更新进度: [" + chapterIndex + ", " + chapterOffset + "]");
        this.chapterIndex = chapterIndex;
        this.chapterOffset = chapterOffset;
        IBookProgress progress = book.getProgress();
        progress.setLastReadChapterIndex(chapterIndex);
        progress.setLastReadChapterOffset(chapterOffset);
        progress.setLastReadTime(DateTimeUtil.getServerTime());
        book.setProgress(progress);
        BookInfo bookInfo = new BookInfo();
        bookInfo.book = book;
        bookInfo.mChapter = null;
        bookInfo.chapterIndex = chapterIndex;
        bookInfo.pageStart = chapterOffset;
        bookInfo.pageEnd = 0;
        applyBookInfo(bookInfo, true);
        menuView.setChapterProgress(readView.getReadProgress() * 10);
        Pair<Boolean, Boolean> pageFlags = readView.getPageFlags();
        updateMenuState(pageFlags.first, pageFlags.second);
    }

    public void onBookmarkAdded() {
        BookReadFragment.this.showToast(R.string.add_bookmark_success);
        if (catalogFragment != null) {
            catalogFragment.showBookmarkTab();
        }
        setBookmarkVisible(true);
    }

    /**
     * The tab switch and icon update run whether or not the toast is shown.
     */
    public void onBookmarkRemoved(boolean showToast) {
        if (showToast) {
            BookReadFragment.this.showToast(R.string.delete_bookmark_success);
        }
        if (catalogFragment != null) {
            catalogFragment.showBookmarkTab();
        }
        setBookmarkVisible(false);
    }

    /**
     * A rotation clears the layout cache and reapplies padding; the drawer width is set only on
     * its creation or a flip mode change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ConfigUtils.getLayoutConfig().reset();
        if (readController != null) {
            readController.applyPadding();
        }
    }

    /**
     * The drawer is 500 dp wide in landscape and 310 dp otherwise, and only once the container
     * exists.
     */
    private void updateDrawerWidth(int orientation) {
        if (catalogContainer != null) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                catalogContainer.getLayoutParams().width = CommonUtils.dp2px(getContext(), 500.0F);
            } else {
                catalogContainer.getLayoutParams().width = CommonUtils.dp2px(getContext(), 310.0F);
            }
        }
    }

    /**
     * For Book instances it loads the catalog with a new presenter and marks the button downloaded
     * when BookCoverFiles reports the book downloaded for that catalog. A load error changes
     * nothing.
     */
    private void refreshDownloadState() {
        if (book != null && book instanceof Book) {
            DownloadPresenter presenter = new DownloadPresenter();
            presenter.attachView(new DownloadPresenter.DownloadView() {
                @Override
                public void onError() {

                }

                @Override
                public void onCatalog(ICatalog catalog) {
                    boolean exists = BookCoverFiles.getInstance().isDownloaded((Book) book, (TextCatalog) catalog, 2);
                    setDownloadButtonState(exists);
                }
            });
            presenter.loadCatalog(book);
        }
    }

    public interface OnCompleteCallback {
        void onComplete();
    }

    /**
     * Host callbacks for leaving the reader: listen pages, reopening the web reader, and a shelf
     * step whose false result lets the menu finish the activity.
     */
    public interface BookActionListener {

        void openWebBookListen(WebBook book, String url);

        void openListenPage(BookInfo bookInfo, String from);

        boolean tryAddToShelf(boolean checkSome);

        void openWebBookReader(WebBook book, String url);

    }

}
