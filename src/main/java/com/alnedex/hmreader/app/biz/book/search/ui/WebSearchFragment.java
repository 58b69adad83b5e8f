/*
 * Runs a combined search-and-browse screen that switches between a search layout (keyword box,
 * history list, engine picker) and a web-page layout, whose pull-to-refresh WebView is inflated
 * the first time that layout is entered. The newInstance factories put the start mode, run mode
 * and URL into the arguments; onViewCreated wires the buttons, applies the mode through setMode,
 * then starts the history and engine presenters. In the web layout a WebSearchPresenter drives the
 * WebView and reports back through PageView callbacks, which refresh the URL bar, the reader-mode
 * and shelf buttons, the loading and closed overlays, the recommended-source dialog and, for a
 * saved book, its reading progress. A search runs search, doSearch, setMode, then loadUrl, and
 * setMode must come first because loadUrl does nothing until the WebView exists.
 */
package com.alnedex.hmreader.app.biz.book.search.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.skin.SkinManager;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.debug.DebugInfoPopupWindow;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.widget.ProgressWebView;
import com.iflytek.lab.widget.PullToRefreshView.PullToRefreshBase;
import com.iflytek.lab.widget.PullToRefreshView.PullToRefreshProgressWebView;
import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.SearchEngine;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.book.AnchorBookStore;
import com.alnedex.hmreader.app.biz.book.bean.model.WebsiteMatcher;
import com.alnedex.hmreader.app.biz.book.stat.BookPageTracker;
import com.alnedex.hmreader.app.biz.book.stat.BookSearchTracker;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.BookApi;
import com.alnedex.hmreader.app.biz.book.domain.WebChapter;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookBaseFragment;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.book.reading.ui.ErrorCorrectionActivity;
import com.alnedex.hmreader.app.biz.book.search.bean.HMWebPage;
import com.alnedex.hmreader.app.biz.book.search.bean.WebBookSource;
import com.alnedex.hmreader.app.biz.book.search.bean.WebKeyword;
import com.alnedex.hmreader.app.biz.book.search.bean.WebMatcherWrapper;
import com.alnedex.hmreader.app.biz.book.search.bean.WebSearchHistoryItem;
import com.alnedex.hmreader.app.biz.book.search.history.store.SearchEngineProvider;
import com.alnedex.hmreader.app.biz.book.search.parser.SearchParserHelper;
import com.alnedex.hmreader.app.biz.book.search.presenter.ExtractHTMLTool;
import com.alnedex.hmreader.app.biz.book.search.presenter.SearchEnginePresenter;
import com.alnedex.hmreader.app.biz.book.search.presenter.SearchHistoryPresenter;
import com.alnedex.hmreader.app.biz.book.search.presenter.SearchPageHelper;
import com.alnedex.hmreader.app.biz.book.search.presenter.WebSearchPresenter;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.common.web.WebViewCapture;
import com.alnedex.hmreader.app.biz.common.ui.HMWebViewActivity;
import com.alnedex.hmreader.app.biz.config.AppUrls;
import com.alnedex.hmreader.app.biz.config.BookConfigManager;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.config.domain.ConfigInfo;
import com.alnedex.hmreader.app.biz.shelf.ShelfManager;
import com.alnedex.hmreader.app.biz.shelf.stat.ShelfStatistics;
import com.alnedex.hmreader.app.player.VideoPlayerActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the RecommendActionListener for the RecomResultDialog it creates, so the dialog's more,
 * source and close actions come back to onMoreClick, onSourceClick and onCloseClick below.
 */
public class WebSearchFragment extends BookBaseFragment implements WebSearchRecommendAdapter.RecommendActionListener {
    private static final String TAG = "WebSearchFragment";

    /**
     * The screen mode shown by setMode. The field starts at 0, which matches neither constant, so
     * the first setMode call always lays out the views.
     */
    private static final int MODE_SEARCH = 1;

    private static final int MODE_WEB_PAGE = 2;

    /**
     * The run mode is fixed by the factory that built the fragment. Only the WebBook factory picks
     * RUN_MODE_WEBREAD, which blocks switching to search from the URL bar, sends error-report type
     * 1 and allows progress updates for that book.
     */
    private static final int RUN_MODE_SEARCH = 1; // 在搜索模式启动

    private static final int RUN_MODE_WEBREAD = 2; // 在网页模式启动

    private static final String KEY_RUN_MODE = "run.mode";

    private ViewStub webViewStub;

    private ProgressWebView webView;

    private PullToRefreshProgressWebView resultRefresh;

    private View errorView;

    private TextView editUrlText;

    private EditText searchEditText;

    private ListView historyListView;

    private WebSearchHistoryAdapter historyAdapter;

    private ImageView searchEngineButton;

    private TextView searchButton;

    private View backButton;

    private View closeButton;

    private View addToShelfButton;

    private View readerModeButton;

    private View submitErrorButton;

    private ReaderModeListener readerModeListener;

    private View clearButton;

    private View listenGuideView;

    private View readerModeTip;

    private View closeReaderModeTipButton;

    private TextView readerModeTipText;

    /**
     * Holds MODE_SEARCH, MODE_WEB_PAGE, or 0 before the first setMode call and after reset().
     */
    private int mode;

    private int runMode;

    private WebSearchPresenter webPagePresenter;

    private SearchHistoryPresenter historyPresenter;

    private SearchEnginePresenter enginePresenter;

    private WebKeyword currentKeyword;

    /**
     * Both flags are written by the presenter's onStateChanged callback and read again by setMode
     * when the web layout is shown, so a return from search keeps the last page's button state.
     */
    public boolean canReaderMode = false;

    public boolean canAddToShelf = false;

    private SearchEngine currentEngine;

    private WebBook webBook;

    /**
     * Cached matcher for webBook.siteId, looked up again only when it is null or its site id no
     * longer equals the book's.
     */
    private WebsiteMatcher siteMatcher;

    private List<SearchEngine> searchEngines;

    /**
     * URL recorded when a load starts without reader-mode support. A later update for the same URL
     * with reader mode available cancels the pending failure toast.
     */
    private String lastUrl;

    /**
     * Created along with the fragment. It holds the fragment only weakly, so a queued message does
     * not keep a destroyed fragment alive.
     */
    private final SearchHandler handler = new SearchHandler(this);

    private ImageView searchEngineGuideImage;

    private ImageView readerModeGuideImage;

    /**
     * Set by onSearchPageChecked. Page-view tracking in onFragmentResume and onFragmentPause is
     * skipped while it is true.
     */
    private boolean isSearchResultPage;

    /**
     * Copies every intent extra into the arguments, so flags such as "cannot.search" reach
     * onViewCreated, and starts in the search layout with the search run mode.
     */
    public static WebSearchFragment newInstance(Intent data) {
        WebSearchFragment fragment = new WebSearchFragment();
        Bundle args = new Bundle();
        if (data != null) {
            args.putAll(data.getExtras());
        }
        args.putInt("mode", MODE_SEARCH);
        args.putInt(KEY_RUN_MODE, RUN_MODE_SEARCH);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the given URL straight away in the web layout, but keeps the search run mode, so
     * tapping the URL bar can still switch to search.
     */
    public static WebSearchFragment newInstance(Intent data, String url) {
        WebSearchFragment fragment = new WebSearchFragment();
        Bundle args = new Bundle();
        if (data != null) {
            args.putAll(data.getExtras());
        }
        args.putString("url", url);
        args.putInt("mode", MODE_WEB_PAGE);
        args.putInt(KEY_RUN_MODE, RUN_MODE_SEARCH);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the book's saved progress URL in the read run mode. The book goes into a field and not
     * into the arguments, and later progress updates in onPageParsed need that field to be
     * non-null.
     */
    public static WebSearchFragment newInstance(Intent data, WebBook webBook) {
        WebSearchFragment fragment = new WebSearchFragment();
        Bundle args = new Bundle();
        if (data != null) {
            args.putAll(data.getExtras());
        }
        args.putString("url", webBook.getProgress().getUrl());
        args.putInt("mode", MODE_WEB_PAGE);
        args.putInt(KEY_RUN_MODE, RUN_MODE_WEBREAD);
        fragment.setArguments(args);
        fragment.webBook = webBook;
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_web_search, container, false);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView exists only after the web layout has been shown once, hence the null checks
        // here and in onResume.
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Non-null whenever the fragment comes from one of the newInstance factories, each of
        // which sets arguments.
        Bundle args = getArguments();
        listenGuideView = view.findViewById(R.id.tv_guide_listen_webpage);
        listenGuideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HMWebViewActivity.start(getContext(), "听网页教程", AppUrls.getListenWebPageGuideUrl());
            }
        });
        backButton = view.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        closeButton = view.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        searchButton = (TextView) view.findViewById(R.id.search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        addToShelfButton = view.findViewById(R.id.add_to_shelf);
        addToShelfButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View v) {
                // Extracts a WebBook from the current page. The loading dialog is shown on
                // subscribe and hidden in doFinally, so it closes on both success and error, and
                // errors are passed to RxUtils.doNothong(). Nothing happens when no page has been
                // parsed yet.
                final HMWebPage page = webPagePresenter.getPage();
                if (page != null) {
                    page.getWebBook(webView).doOnSubscribe(new io.reactivex.functions.Consumer<io.reactivex.disposables.Disposable>() {
                        @Override
                        public void accept(io.reactivex.disposables.Disposable disposable) throws Exception {
                            showLoadingDialog("正在从网页中提取书籍信息", false);
                        }
                    }).doFinally(new io.reactivex.functions.Action() {
                        @Override
                        public void run() throws Exception {
                            hideLoadingDialog();
                        }
                    }).subscribe(new io.reactivex.functions.Consumer<DTO<WebBook>>() {
                        @Override
                        public void accept(DTO<WebBook> webBookDTO) throws Exception {
                            WebBook webBook = webBookDTO.data;
                            if (webBook != null) {
                                String url = page.mUrl;
                                String html = page.mHtml;
                                // Runs only for a non-null book: the page HTML is uploaded, the
                                // add is logged, the book is handed to the shelf, and the button
                                // is hidden so it cannot be tapped twice.
                                BookApi.uploadPageHtml(url, html);
                                ShelfStatistics.logAddBook(getPagePath(), webBook, getLogBundle());
                                // The shelf add is subscribed without an observer, so the success
                                // toast below does not wait for it or depend on how it ends.
                                ShelfManager.getInstance().addBook(webBook).subscribe();
                                showToast("加入书架成功");
                                addToShelfButton.setVisibility(View.GONE);
                            }
                        }
                    }, RxUtils.doNothong());
                }
            }
        });

        readerModeGuideImage = (ImageView) view.findViewById(R.id.reader_mode_guide_image);
        searchEngineGuideImage = (ImageView) view.findViewById(R.id.search_engine_guide_image);

        submitErrorButton = view.findViewById(R.id.submit_error);
        submitErrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    String url = webView.getUrl();
                    // The report type tells the error page how the screen was opened: 1 for the
                    // read run mode, 0 for the search run mode.
                    int type = runMode == RUN_MODE_WEBREAD ? 1 : 0;
                    ErrorCorrectionActivity.webErrorForWeb(getContext(), "", url, type);
                }
            }
        });
        readerModeButton = view.findViewById(R.id.reader_mode);
        readerModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final HMWebPage page = webPagePresenter.getPage();
                if (page == null) {
                    return;
                }
                // When the page needs fresh extraction (see needsExtraction), a callback is placed
                // in the presenter's single htmlListener field, replacing any earlier one, and
                // queryBackupHtml asks for the HTML again. The returned source is parsed with the
                // presenter's matcher, and reader mode opens only if parsing returns a page.
                if (needsExtraction(page)) {
                    webPagePresenter.htmlListener = new ExtractHTMLTool.HtmlSourceCallback() {
                        @Override
                        public void onSourceReceived(String html, String url) {
                            HMWebPage rpage = HMWebPage.parse(webPagePresenter.matcher, url, html);
                            if (rpage != null) {
                                enterReaderMode(rpage);
                            }
                        }
                    };
                    webPagePresenter.queryBackupHtml();
                } else {
                    enterReaderMode(page);
                }
            }
        });
        searchEngineButton = (ImageView) view.findViewById(R.id.search_engine);
        searchEngineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEngineMenu();
            }
        });
        clearButton = view.findViewById(R.id.clear_btn);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });
        searchEditText = (EditText) view.findViewById(R.id.edit);
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    BookSearchTracker.trackInputFocus();
                }
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // When a key event comes with the action, only ACTION_DOWN triggers a search and
                // the matching up event is consumed, so a hardware Enter searches once. A null
                // event, as sent by the soft keyboard's action button, searches directly.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                search();
                return true;
            }
        });

        editUrlText = (TextView) view.findViewById(R.id.edit_url);

        // The "cannot.search" extra comes from the starting intent's extras. When it is true the
        // URL bar gets no click listener, so the search layout can't be reached from it.
        if (!args.getBoolean("cannot.search", false)) {
            editUrlText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (runMode == RUN_MODE_WEBREAD) {
                        Logging.d(TAG, "看书模式，无法切换到搜索");
                    } else {
                        // Switching to search copies the shown URL or keyword into the box and
                        // selects it, so the first keystroke replaces it. The focusable flags are
                        // set before requestFocus, and the keyboard is opened with SHOW_FORCED.
                        setMode(MODE_SEARCH);

                        searchEditText.setText(editUrlText.getText());
                        searchEditText.selectAll();

                        searchEditText.setFocusable(true);
                        searchEditText.setFocusableInTouchMode(true);
                        searchEditText.requestFocus();
                        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchEditText, InputMethodManager.SHOW_FORCED);
                    }
                }
            });
        }
        historyListView = (ListView) view.findViewById(R.id.web_search_history);
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onHistoryItemClick(position);
            }
        });

        webViewStub = (ViewStub) view.findViewById(R.id.webview_stub);

        readerModeTip = view.findViewById(R.id.reader_mode_tip);
        readerModeTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the usage video only in the search layout. In the web layout the same
                // banner is a reader-mode tip that is closed with its close button.
                if (mode == MODE_SEARCH) {

                    Intent intent = new Intent(getContext(), VideoPlayerActivity.class);

                    intent.putExtra("videourl", ConfigManager.getConfig().getVideoUseTipUrl(getContext()));

                    intent.putExtra("videotitle", getString(R.string.video_use_title));

                    startActivity(intent);
                }
            }
        });

        closeReaderModeTipButton = view.findViewById(R.id.btn_close_readermode_tip);
        closeReaderModeTipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideReaderModeTip();
            }
        });
        readerModeTipText = (TextView) view.findViewById(R.id.readermode_tip_tv);

        errorView = view.findViewById(R.id.error);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the page body through JavaScript before reloading, so stale content is
                // not shown during the retry. Nothing happens before the WebView exists.
                if (webView != null) {
                    ExtractHTMLTool.executeJS(webView, "javascript:document.body.innerHTML=\"\"");
                    webPagePresenter.reloadPage();
                }
            }
        });
        errorView.setVisibility(View.GONE);

        // This local shadows the mode field; setMode is what stores it in the field.
        int mode = args.getInt("mode");
        this.runMode = args.getInt(KEY_RUN_MODE);

        setMode(mode);

        // The presenter exists at this point only if setMode above entered the web layout and ran
        // initWebView. Its searchPage flag is set to true for the read run mode and false
        // otherwise.
        boolean isSearchPage = (runMode == RUN_MODE_WEBREAD);
        if (webPagePresenter != null) {
            webPagePresenter.searchPage = isSearchPage;
        }

        // In the web layout the start URL comes from the arguments. webPagePresenter is non-null
        // here because setMode(MODE_WEB_PAGE) has just created it.
        switch (mode) {
            case MODE_SEARCH:
                break;
            case MODE_WEB_PAGE:
                String url = args.getString("url");
                webPagePresenter.loadPage(url);
                break;
            default:
                break;
        }
        // The presenters start after setMode. Until showEngines delivers an engine, currentEngine
        // stays null and doSearch ignores searches.
        initHistoryPresenter();
        initEnginePresenter();
        historyPresenter.loadHistory();
        enginePresenter.refreshEngines();
        setupDebugLongClick(view);

        SkinManager.getInstance().applySkin(view, true);
        // The loading and closed overlays are looked up only after setMode and the page load have
        // begun. The empty click listener makes the loading overlay take taps, so they don't reach
        // the views beneath it.
        loadingView = view.findViewById(R.id.loading_rlyt);
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        closedView = view.findViewById(R.id.closed_rlyt);
        closedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the closed bar opens the recommended-source dialog again, once
                // onPageParsed has created one.
                if (sourceListDialog != null) {
                    sourceListDialog.show();
                }
            }
        });
    }

    //  阅读模式按钮的引导
    public void showReaderModeGuide(Context context) {
        // Shows the reader-mode guide at most three times. The stored count goes up by one on each
        // showing. For example, a count of 2 shows it and stores 3, and the next call sees 3 and
        // hides it.
        int readCount = AnchorBookStore.getInstance().getInt("reader.mode.guide.count", 0);
        if (readCount >= 3) {
            readerModeGuideImage.setVisibility(View.GONE);
        } else {
            readerModeGuideImage.setVisibility(View.VISIBLE);
            AnchorBookStore.getInstance().putIntAsync("reader.mode.guide.count",
                    readCount + 1);
            animateGuide(readerModeGuideImage);
        }
    }

    //  搜索引擎按钮的引导
    public void showSearchEngineGuide() {
        // A count of 0 hides the guide but stores 1; counts 1 and 2 show and animate it and store
        // the next value; 3 or more hide it. So the guide can appear on the second and third calls
        // only.
        int readCount = AnchorBookStore.getInstance().getInt("search.engine.guide.count", 0);
        if (readCount >= 3) {
            searchEngineGuideImage.setVisibility(View.GONE);
        } else {
            if (readCount <= 0) {
                searchEngineGuideImage.setVisibility(View.GONE);
                AnchorBookStore.getInstance().putIntAsync("search.engine.guide.count", readCount + 1);
            } else {
                searchEngineGuideImage.setVisibility(View.VISIBLE);
                AnchorBookStore.getInstance().putIntAsync("search.engine.guide.count",
                        readCount + 1);
                animateGuide(searchEngineGuideImage);
            }
        }
    }

    /**
     * Chains the five animations: anim4 after 100 ms, then anim1, and anim2 and anim1 take turns
     * until anim1 has finished five times, then anim5, then anim3, which hides the guide. The full
     * run is 4,1,2,1,2,1,2,1,2,1,5,3. Hiding the guide stops the chain, since each next step first
     * checks that it is visible.
     */
    private void animateGuide(final View guide) {
        if (guide == null || guide.getVisibility() != View.VISIBLE) {
            return;
        }
        // The animations are loaded once and shared by both guides. The listeners are set again on
        // every call, so only the guide passed most recently drives the chain, and a new anim1
        // listener starts its count at 0.
        if (guideAnim1 == null || guideAnim2 == null || guideAnim3 == null
                || guideAnim4 == null || guideAnim5 == null) {
            //创建
            guideAnim1 = AnimationUtils.loadAnimation(getContext(), R.anim.book_player_to_read_guide);
            guideAnim2 = AnimationUtils.loadAnimation(getContext(), R.anim.book_player_to_read_guide_2);
            guideAnim3 = AnimationUtils.loadAnimation(getContext(), R.anim.book_player_to_read_guide_3);
            guideAnim4 = AnimationUtils.loadAnimation(getContext(), R.anim.book_player_to_read_guide_4);
            guideAnim5 = AnimationUtils.loadAnimation(getContext(), R.anim.book_player_to_read_guide_5);
        }
        //执行动画
        guideAnim1.setAnimationListener(new Animation.AnimationListener() {
            private int count;

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (count < 4) {
                    count++;
                    if (guide.getVisibility() == View.VISIBLE) {
                        guide.startAnimation(guideAnim2);
                    }
                } else {
                    count = 0;
                    if (guide.getVisibility() == View.VISIBLE) {
                        guide.startAnimation(guideAnim5);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        guideAnim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (guide.getVisibility() == View.VISIBLE) {
                    guide.startAnimation(guideAnim1);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        guideAnim3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                guide.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        guideAnim4.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (guide.getVisibility() == View.VISIBLE) {
                    guide.startAnimation(guideAnim1);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        guideAnim5.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (guide.getVisibility() == View.VISIBLE) {
                    guide.startAnimation(guideAnim3);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        guide.postDelayed(new Runnable() {
            @Override
            public void run() {
                guide.startAnimation(guideAnim4);
            }
        }, 100);
    }

    @SuppressLint("CheckResult")
    private void enterReaderMode(final HMWebPage page) {
        if (runMode == RUN_MODE_WEBREAD) {
        }
        // A page without a next-page URL only gets a toast. Reader mode still opens with the
        // current chapter.
        boolean hasNextPageUrl = page.hasNextPageUrl();
        if (!hasNextPageUrl) {
            Toast.makeText(getContext(), "该网站暂不支持自动解析下一章", Toast.LENGTH_SHORT).show();
        }
        String url = page.mUrl;
        String html = page.mHtml;
        // The HTML is uploaded before extraction starts, whether or not extraction later succeeds.
        BookApi.uploadPageHtml(url, html);
        // zip emits once both the book and the chapter have arrived, and puts them under the keys
        // "book" and "chapter". Showing and hiding the loading dialog is posted to the UI thread,
        // so it runs there whatever thread the chain signals on.
        io.reactivex.Observable.zip(page.getWebBook(webView), page.getWebChapter(),
                new io.reactivex.functions.BiFunction<DTO<WebBook>, DTO<WebChapter>, Map<String, Object>>() {
                    @Override
                    public Map<String, Object> apply(DTO<WebBook> webBookDTO, DTO<WebChapter> webChapterDTO) throws Exception {
                        Map<String, Object> map = new HashMap<>();
                        map.put("book", webBookDTO.data);
                        map.put("chapter", webChapterDTO.data);
                        return map;
                    }
                }).doOnSubscribe(new io.reactivex.functions.Consumer<io.reactivex.disposables.Disposable>() {
            @Override
            public void accept(io.reactivex.disposables.Disposable disposable) throws Exception {
                Dispatch.getInstance().postByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoadingDialog("正在从网页中提取书籍信息", false);
                    }
                });

            }
        }).doFinally(new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {
                Dispatch.getInstance().postByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                    }
                });
            }
        }).subscribe(new io.reactivex.functions.Consumer<Map<String, Object>>() {
            @Override
            public void accept(Map<String, Object> map) throws Exception {
                // The result is dropped if the WebView has since been reset or destroyed, and it
                // goes nowhere while no ReaderModeListener is set.
                if (webView != null) {
                    WebBook webBook = (WebBook) map.get("book");
                    BookSearchTracker.trackReaderMode(WebSearchFragment.this, webView.getUrl(), webBook);
                    WebChapter webChapter = (WebChapter) map.get("chapter");
                    if (readerModeListener != null) {
                        readerModeListener.onClickReaderMode(webBook, webChapter);
                    }
                }
            }
        }, RxUtils.doNothong());

    }

    private View loadingView;

    private View closedView;

    /**
     * Created on the first parsed search page and updated, not rebuilt, for later pages.
     */
    private RecomResultDialog sourceListDialog;

    private Animation guideAnim1;
    private Animation guideAnim2;
    private Animation guideAnim3;
    private Animation guideAnim4;
    private Animation guideAnim5;

    /**
     * 初始化webview组件
     */
    private void initWebView() {
        // Runs only while there is no WebView. The first time, it inflates the stub and nulls it,
        // since a ViewStub can be inflated only once. After reset() it reuses the already inflated
        // container: findViewById on that view returns the view itself, because its id matches. A
        // fresh presenter is built each time.
        if (webView == null && (webViewStub != null || resultRefresh != null)) {
            View view = webViewStub != null ? webViewStub.inflate() : resultRefresh;
            webViewStub = null;
            resultRefresh = (PullToRefreshProgressWebView) view.findViewById(R.id.web_search_result_refresh);
            // Pull-to-refresh is turned off, so the pull-down listener below reloads only if the
            // pull is enabled again.
            resultRefresh.setPullRefreshEnabled(false);
            webView = resultRefresh.getRefreshableView();
            WebViewCapture.attach(webView);
            webPagePresenter = new WebSearchPresenter(getContext(), webView, editUrlText, new WebSearchPresenter.PageView() {
                @Override
                public void onUrlAndHtmlUpdated(String url, String html) {
                    // The tag holds the last raw URL, so repeat reports of that URL are skipped.
                    // The shown text is the URL after applySearchKeyword has run it against the
                    // engine list, and it is set only when it differs from what is on screen.
                    if (!isActivityGone()) {
                        String origin = (String) editUrlText.getTag();
                        if (TextUtils.equals(origin, url)) {
                            Logging.d(TAG, "文本一致，无需重新渲染");
                        } else {
                            editUrlText.setTag(url);
                            String normalUrl = SearchPageHelper.applySearchKeyword(url, searchEngines);
                            CharSequence originText = editUrlText.getText();
                            String originUrl = originText != null ? originText.toString() : null;
                            if (!TextUtils.equals(normalUrl, originUrl)) {
                                editUrlText.setText(normalUrl);
                            }
                        }
                    }
                }

                @Override
                public void onStateChanged(boolean canGoForward, boolean canGoBack, boolean isLoadingData) {
                    // Applied only in the web layout. The presenter's canGoBack value sets
                    // reader-mode availability and its canGoForward value sets shelf availability,
                    // and the reader-mode button and guide follow at once.
                    if (mode == MODE_WEB_PAGE) {
                        if (!isActivityGone()) {
                            canReaderMode = canGoBack;
                            canAddToShelf = canGoForward;
                            canAddToShelf = canGoForward;
                            canReaderMode = canGoBack;
                            if (canReaderMode) {
                                readerModeButton.setVisibility(View.VISIBLE);
                                showReaderModeGuide(getContext());
                            } else {
                                readerModeButton.setVisibility(View.GONE);
                                readerModeGuideImage.setVisibility(View.GONE);
                            }
                            // While loading without reader-mode support, the URL is recorded and a
                            // failure toast is queued for 3000 ms. If reader mode becomes
                            // available for the same URL (compared ignoring case) before then, the
                            // toast is removed. For example, page X is not readable at 0 ms and
                            // readable at 1000 ms, so no toast is shown.
                            if (isLoadingData) {
                                if (!canGoBack) {
                                    lastUrl = webView.getUrl();
                                    if (handler != null) {
                                        handler.sendEmptyMessageDelayed(SearchHandler.FAIL_LOAD_URL, 3000);
                                    }
                                } else {
                                    String currentUrl = webView.getUrl();
                                    if (StringUtil.isNotEmpty(lastUrl) && lastUrl.equalsIgnoreCase(currentUrl)) {
                                        if (handler != null) {
                                            handler.removeMessages(SearchHandler.FAIL_LOAD_URL);
                                        }
                                    }
                                }
                            } else {
                                lastUrl = webView.getUrl();
                            }
                            // The shelf button is hidden on every state update, even though
                            // canAddToShelf keeps the value setMode uses later.
                            addToShelfButton.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onSearchResultsReady() {
                    if (!isActivityGone()) {
                        resultRefresh.onPullDownRefreshComplete();
                    }
                }

                @Override
                public void onBackAvailable(boolean canGoBack) {
                    if (!isActivityGone()) {
                        if (canGoBack) {
                            closeButton.setVisibility(View.VISIBLE);
                        } else {
                            closeButton.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onLoadingChanged(boolean loading) {
                    if (!isActivityGone()) {
                        // Loading shows the error view and hides the page container; when loading
                        // ends, showClosedState brings the container back.
                        if (loading) {
                            showLoadingState();
                        } else {
                            showClosedState();
                        }
                    }
                }

                @Override
                public void onPageParsed(HMWebPage rpage) {
                    // Non-search pages close the recommended-source dialog. Search pages create
                    // the dialog, or update it with the URL-bar keyword, the parsed sources and
                    // the site. The closed bar then appears only while the dialog is hidden, so
                    // the user can reopen it.
                    if (rpage == null || !SearchParserHelper.isSearchUrl(rpage.mUrl)) {
                        if (sourceListDialog != null) {
                            sourceListDialog.dismiss();
                        }
                    } else {
                        String keyword = editUrlText.getText().toString();
                        if (sourceListDialog == null) {
                            sourceListDialog = new RecomResultDialog(getContext(), keyword, rpage.mWebBookSources, WebSearchFragment.this);
                            sourceListDialog.setPath(rpage.mSite);
                            sourceListDialog.show();
                        } else {
                            sourceListDialog.update(keyword, rpage.mWebBookSources, rpage.mSite, SearchParserHelper.isBaiduSearchUrl(rpage.mUrl));
                        }
                        loadingView.setVisibility(View.GONE);
                        if (sourceListDialog.isShowing()) {
                            closedView.setVisibility(View.GONE);
                        } else {
                            closedView.setVisibility(View.VISIBLE);
                        }
                    }
                    // 如果是在看书模式启动, 可以更新进度
                    if (rpage != null && !StringUtils.isBlank(rpage.mUrl) && webBook != null && runMode == RUN_MODE_WEBREAD) {
                        if (StringUtils.isBlank(webBook.siteId)) {
                            if (StringUtils.isBlank(webBook.parseUrl)) {
                                Logging.d(TAG, "网页进度更新: StringUtils.isBlank(mWebBook.parseUrl)");
                            } else {
                                // 通用方法
                                String urlHost = rpage.mUrl;
                                String bookHost = Uri.parse(webBook.parseUrl).getHost();
                                if (!StringUtils.isNotBlank(bookHost)) {
                                    Logging.d(TAG, "网页进度更新: StringUtils.isBlank(bookHost)");
                                } else {
                                    urlHost = Uri.parse(urlHost).getHost();
                                    if (!TextUtils.equals(urlHost, bookHost)) {
                                        Logging.d(TAG, "网页进度更新: !TextUtils.equals(urlHost, bookHost)");
                                    } else {
                                        Logging.d(TAG, "网页进度更新: OK, 进度更新1");
                                        updateBookProgress(rpage);
                                    }
                                }
                            }
                        } else {
                            // 精准匹配
                            if (null == siteMatcher || !TextUtils.equals(siteMatcher.getWebSite().siteId, webBook.siteId)) {
                                WebMatcherWrapper webMatchers = webPagePresenter.matcher;
                                if (null != webMatchers) {
                                    siteMatcher = ListUtils.get(webMatchers.mWebsiteMatchers, new ListUtils.Check<WebsiteMatcher>() {
                                        @Override
                                        public boolean check(WebsiteMatcher item, int position) {
                                            return matchesSite(item, position);
                                        }

                                        public boolean matchesSite(WebsiteMatcher item, int position) {
                                            return item != null && TextUtils.equals(item.getWebSite().siteId, webBook.siteId);
                                        }
                                    });
                                }
                            }
                            // The matcher is compared by reference, so the page must have been
                            // parsed with this exact matcher instance. A page without a plate
                            // pattern never updates progress.
                            if (null == siteMatcher || siteMatcher != rpage.mBookSiteMatcher || null == rpage.mPlatePattern) {
                                Logging.d(TAG, "网页进度更新: null == mMatcher || mMatcher != page.mBookSiteMatcher || null == page.mPlatePattern");
                            } else {
                                if (rpage.mPlatePattern.isBookDetail() || !rpage.mPlatePattern.isBookContent()) {
                                    Logging.d(TAG, "网页进度更新: page.mPlatePattern.isBookDetail() || !page.mPlatePattern.isBookContent()");
                                } else {
                                    if (!TextUtils.equals(webBook.thirdBookId, rpage.getBookIdSync())) {
                                        Logging.d(TAG, "网页进度更新: !TextUtils.equals(thirdBookId, myThirdBookId)");
                                    } else {
                                        Logging.d(TAG, "网页进度更新: OK, 进度更新2");
                                        updateBookProgress(rpage);
                                    }
                                }
                            }
                        }
                    } else {
                        Logging.d(TAG, "网页进度更新: null == page || StringUtils.isBlank(page.mUrl) || null == mWebBook || mRunMode != RUN_MODE_WEBREAD");
                    }
                }

                @Override
                public void onSearchPageChecked(String url, boolean isSearchPage) {
                    isSearchResultPage = isSearchPage;
                    Logging.d("devlog", "是否为搜索结果页面:" + isSearchPage);
                    BookSearchTracker.trackPageUrl(url);
                }

                @Override
                public void onErrorChanged(boolean error) {
                    // An error shows the loading overlay. Clearing the error hides both overlays,
                    // posted through the handler, and only when one of them is still visible.
                    if (error) {
                        setLoadingVisible(error);
                    } else {
                        if (loadingView.getVisibility() != View.GONE ||
                                closedView.getVisibility() != View.GONE) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadingView.setVisibility(View.GONE);
                                    closedView.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                }
            });
            // The engine list is passed now in case showEngines ran before the WebView existed.
            // Later lists arrive through showEngines. The presenter also acts as the WebView's
            // client, download listener and page-info listener.
            webPagePresenter.setSearchEngines(searchEngines);
            webView.setWebViewClient(webPagePresenter);
            webView.setDownloadListener(webPagePresenter);
            webView.setOnReceivedPageInfoListener(webPagePresenter);

            resultRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ProgressWebView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ProgressWebView> refreshView) {
                    webView.reload();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ProgressWebView> refreshView) {
                }
            });
        }
    }

    private void updateBookProgress(HMWebPage rpage) {
        // Builds a new progress record for the book from the page URL and the server time,
        // replaces the book's progress with it, and saves the book so the next open starts from
        // this page.
        BookProgress progress = new BookProgress(webBook.getBookId(), -1, 0, 4, DateTimeUtil.getServerTime());
        progress.setUrl(rpage.mUrl);
        progress.setLastReadTime(DateTimeUtil.getServerTime());
        progress.setBookId(webBook.getBookId());
        webBook.setProgress(progress);
        BookConfigManager.getInstance().saveBook(webBook);
    }

    /**
     * 访问某个网址
     */
    public void openUrl(String url) {
        // setMode runs first so the WebView and presenter exist; without them loadUrl does
        // nothing.
        setMode(MODE_WEB_PAGE);
        loadUrl(url);
    }

    /**
     * A URL different from the current one is loaded. The same URL is reloaded only while the
     * error view is showing, so a repeated search for the page already shown does not refetch it.
     */
    private void loadUrl(String url) {
        if (webView != null) {
            String original = webView.getUrl();
            if (!TextUtils.equals(url, original)) {
                webPagePresenter.loadPage(url);
            } else {
                if (errorView.getVisibility() != View.GONE) {
                    webPagePresenter.reloadPage();
                }
            }
        }
    }

    /**
     * 设置当前模式
     */
    public void setMode(int mode) {
        // Returns early when the mode is unchanged, so visibility is recomputed only on a real
        // switch or after reset() sets mode back to 0.
        if (mode == this.mode) {
            return;
        } else {
            this.mode = mode;
            if (this.mode == MODE_SEARCH) {
                // 搜索模式不显示反馈
                submitErrorButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                searchButton.setText(R.string.search);
                searchButton.setBackgroundDrawable(null);
                addToShelfButton.setVisibility(View.GONE);
                clearButton.setVisibility(View.VISIBLE);
                historyListView.setVisibility(View.VISIBLE);
                listenGuideView.setVisibility(View.GONE);
                readerModeButton.setVisibility(View.GONE);
                readerModeGuideImage.setVisibility(View.GONE);
                editUrlText.setVisibility(View.GONE);
                searchEditText.setVisibility(View.VISIBLE);
                searchEngineButton.setVisibility(View.VISIBLE);
                readerModeTipText.setText(R.string.search_home_mode_tip);
                closeReaderModeTipButton.setVisibility(View.GONE);
                readerModeTip.setVisibility(View.VISIBLE);
                showSearchEngineGuide();
            } else {// web模式显示出反馈故障按钮
                submitErrorButton.setVisibility(View.VISIBLE);
                //无论是web模式还是搜索模式,如果可以返回的话都显示出返回按钮
                if (webView != null && webView.canGoBack()) {
                    closeButton.setVisibility(View.VISIBLE);
                } else {
                    closeButton.setVisibility(View.GONE);
                }
                searchButton.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
                historyListView.setVisibility(View.GONE);
                listenGuideView.setVisibility(View.GONE);
                editUrlText.setVisibility(View.VISIBLE);
                searchEditText.setVisibility(View.GONE);
                // The WebView is created here, on the first entry into the web layout, not in
                // onViewCreated.
                initWebView();
                searchEngineButton.setVisibility(View.GONE);
                if (canAddToShelf) {
                    addToShelfButton.setVisibility(View.VISIBLE);
                } else {
                    addToShelfButton.setVisibility(View.GONE);
                }
                if (canReaderMode) {
                    readerModeButton.setVisibility(View.VISIBLE);
                    showReaderModeGuide(getContext());
                } else {
                    readerModeButton.setVisibility(View.GONE);
                    readerModeGuideImage.setVisibility(View.GONE);
                }
                // The web-layout tip shows until the user closes it once, since that choice is
                // saved in preferences. The search-layout banner, set in the branch above, has no
                // close button.
                if (shouldShowReaderModeTip()) {
                    readerModeTipText.setText(R.string.search_result_mode_tip);
                    closeReaderModeTipButton.setVisibility(View.VISIBLE);
                    readerModeTip.setVisibility(View.VISIBLE);
                } else {
                    readerModeTip.setVisibility(View.GONE);
                }
                searchEngineGuideImage.setVisibility(View.GONE);
                hideKeyboard();
            }
        }
    }

    /**
     * Blanks the page, drops every queued handler message and post, including the failure toast
     * and the delayed container reveal, then shows the error view in place of the page container.
     */
    private void showLoadingState() {
        if (webView != null) {
            ExtractHTMLTool.executeJS(webView, "javascript:document.body.innerHTML=\"\"");
        }
        handler.cancelMessages();
        errorView.setVisibility(View.VISIBLE);
        resultRefresh.setVisibility(View.GONE);
    }

    /**
     * Does nothing when the error view is already hidden and the container is visible. Otherwise
     * it blanks the page if the error view was up, swaps the two views, and queues FAIL_REFRESH,
     * which sets the container visible again after 1000 ms.
     */
    private void showClosedState() {
        if (errorView.getVisibility() == View.GONE &&
                resultRefresh.getVisibility() == View.VISIBLE) {
            //do nothing
        } else {
            if (errorView.getVisibility() == View.VISIBLE) {
                if (webView != null) {
                    ExtractHTMLTool.executeJS(webView, "javascript:document.body.innerHTML=\"\"");
                }
            }
            errorView.setVisibility(View.GONE);
            resultRefresh.setVisibility(View.VISIBLE);
            handler.scheduleShowRefresh();
        }
    }

    /**
     * 选择某个搜索引擎
     */
    private void selectSearchEngine(SearchEngine engine) {
        // A null engine is ignored; a chosen one is saved as the selection before it becomes the
        // current engine and its icon is loaded.
        if (engine != null) {
            SearchEnginePresenter.saveSelectedEngine(engine);
            setEngine(engine);
        }
    }

    /**
     * 选中第i个上网记录
     */
    private void onHistoryItemClick(int position) {
        // The adapter's last row is the clear-all row. For example, with 4 rows, positions 0 to 2
        // search for their stored keyword and position 3 asks to clear history. An empty list does
        // nothing.
        if (historyAdapter != null) {
            int count = historyAdapter.getCount();
            if (count > 0) {
                if (position == count - 1) {
                    confirmClearHistory();
                } else {
                    WebSearchHistoryItem item = (WebSearchHistoryItem) historyAdapter.getItem(position);
                    if (item != null) {
                        WebKeyword keyword = WebKeyword.fromHistory(item);
                        doSearch(keyword);
                    }
                }
            }
        }
    }

    /**
     * 显示搜索引擎菜单
     */
    private void showEngineMenu() {
        SearchEngineDialog dlg = new SearchEngineDialog(getActivity());
        dlg.setOnEngineSelectListener(new SearchEngineDialog.OnEngineSelectListener() {
            @Override
            public void onEngineSelected(SearchEngine engine) {
                selectSearchEngine(engine);
            }
        });
        // The menu drops down from the engine button, and the keyboard is hidden so it does not
        // cover the menu.
        dlg.showAsDropDown(searchEngineButton);
        hideKeyboard();
    }

    /**
     * 弹框确认清空
     */
    private void confirmClearHistory() {
        hideKeyboard();
        AlertDialog dlg = new AlertDialog(getContext());
        dlg.setMessage("是否删除输入框全部历史记录？");
        dlg.setLeftButton("取消");
        dlg.setRightButton("删除", new AlertDialog.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistory();
            }
        });
        dlg.show();
    }

    /**
     * 清空
     */
    private void clearHistory() {
        // The stored history is cleared through the presenter and the adapter's rows are cleared
        // too, so the list empties without waiting for a reload.
        historyPresenter.clearHistory();
        if (historyAdapter != null) {
            historyAdapter.clearItems();
        }
        listenGuideView.setVisibility(View.GONE);
        showToast("已经清除数据");
    }

    /**
     * 搜索文本框里的内容
     */
    private void search() {
        // Blank input only shows a toast. Other text is parsed into a WebKeyword, which doSearch
        // may treat as a URL.
        String text = searchEditText.getText().toString();
        if (StringUtils.isBlank(text)) {
            showToast("关键词不能为空");
        } else {
            WebKeyword keyword = WebKeyword.parse(text);
            doSearch(keyword);
        }
    }

    private void doSearch(WebKeyword keyword) {
        // Does nothing until an engine is loaded. The keyword is saved to history and the web
        // layout is entered before the URL is built. URL-like input is opened directly; other
        // input goes through the engine's build with the configured extra keywords.
        if (keyword != null && currentEngine != null) {
            currentKeyword = keyword;
            historyPresenter.saveKeyword(keyword.mContent);
            hideKeyboard();
            setMode(MODE_WEB_PAGE);
            String url;
            if (keyword.isUrl()) {
                url = StringUtils.buildUrl(keyword.mContent);
            } else {
                String[] extra = getSearchKeywords();
                url = currentEngine.build(keyword.mContent, extra);
            }
            loadUrl(url);
            BookSearchTracker.trackSearchSource("2");
            BookSearchTracker.trackSearch(currentEngine.id, keyword.mContent);
        }
    }

    /**
     * Returns null when no config is loaded; otherwise it returns the extra keywords from the
     * config's extra section.
     */
    public static final String[] getSearchKeywords() {
        ConfigInfo cfgInfo = ConfigManager.getConfig();
        return cfgInfo != null ? ConfigInfo.ConfigExtra.getKeywords(cfgInfo.mConfigExtra) : null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued messages are cancelled first, so no toast or overlay change runs after
        // destruction. The WebView is detached from capture before destroy and then dropped.
        handler.cancelMessages();
        if (historyPresenter != null) {
            historyPresenter.detachView();
        }
        historyPresenter = null;
        if (enginePresenter != null) {
            enginePresenter.detachView();
        }
        enginePresenter = null;
        if (webView != null) {
            WebViewCapture.detach(webView);
            webView.destroy();
        }
        webView = null;
    }

    /**
     * Built once. Each history list delivered replaces the adapter, as the comment below explains.
     */
    private void initHistoryPresenter() {
        if (historyPresenter == null) {
            historyPresenter = new SearchHistoryPresenter();
            historyPresenter.attachView(new SearchHistoryPresenter.SearchHistoryView() {
                @Override
                public void showHistory(List<WebSearchHistoryItem> historyItems) {
                    // Each delivered list gets a new adapter. A row's delete icon deletes the
                    // stored keyword, then the adapter drops the row.
                    historyAdapter = new WebSearchHistoryAdapter(getContext(), historyItems, new WebSearchHistoryAdapter.OnHistoryItemClickListener() {
                        @Override
                        public void onHistoryItemClick(int position, WebSearchHistoryItem item) {
                            historyPresenter.deleteHistory(item.mSearchHistory);
                            historyAdapter.onHistoryItemClick(position);
                        }
                    });
                    historyListView.setAdapter(historyAdapter);
                }
            });
        }
    }

    /**
     * The icon loader gets only a weak reference, so a slow load does not keep the button alive.
     */
    private void setEngine(SearchEngine engine) {
        currentEngine = engine;
        SearchEngineProvider.loadIcon(new WeakReference<ImageView>(searchEngineButton), engine);
    }

    private void initEnginePresenter() {
        if (enginePresenter == null) {
            enginePresenter = new SearchEnginePresenter();
            // Delivers the current engine and the recent list, and passes the list on to the page
            // presenter when the WebView already exists.
            enginePresenter.attachView(new SearchEnginePresenter.SearchEngineView() {
                @Override
                public void showEngines(List<SearchEngine> recentEngines, SearchEngine currentEngine) {
                    setEngine(currentEngine);
                    WebSearchFragment.this.searchEngines = recentEngines;
                    if (webPagePresenter != null) {
                        webPagePresenter.setSearchEngines(searchEngines);
                    }
                }
            });
        }
    }

    /**
     * Uses the search box's window token, which belongs to the fragment's window whether or not
     * the box is visible.
     */
    private void hideKeyboard() {
        InputMethodManager imm = ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    /**
     * In search mode, back returns to the web layout if a WebView exists and leaves otherwise. In
     * web mode it steps back through page history and finishes the activity at the first page.
     */
    private void handleBack() {
        if (mode == MODE_SEARCH) {
            if (webView == null) {
                exitActivity();
            } else {
                setMode(MODE_WEB_PAGE);
            }
        } else {
            if (webView != null && webView.canGoBack()) {
                webPagePresenter.goBack();
            } else {
                close();
            }
        }
    }

    /**
     * close and exitActivity both finish the hosting activity.
     */
    public void close() {
        getActivity().finish();
    }

    public void exitActivity() {
        getActivity().finish();
    }

    @Override
    public boolean handleBackEvent() {
        handleBack();
        return true;
    }

    /**
     * 关闭阅读模式提示
     */
    private void hideReaderModeTip() {
        readerModeTip.setVisibility(View.GONE);
        saveReaderModeTipShown();
    }

    /**
     * Stored app-wide, so dismissing the tip once hides it for every later instance. The "tip"
     * flag reads true until saveReaderModeTipShown writes false.
     */
    private static final SharedPreferences getReaderModeTipSP() {
        return HMApp.getApp().getSharedPreferences("reader.mode.tip.view", Context.MODE_PRIVATE);
    }

    private static final boolean shouldShowReaderModeTip() {
        return getReaderModeTipSP().getBoolean("tip", true);
    }

    private static final void saveReaderModeTipShown() {
        getReaderModeTipSP().edit().putBoolean("tip", false).apply();
    }

    /**
     * Handles the two delayed UI actions. It returns early if the fragment has been collected or
     * the page container has not been created, so messages queued before the WebView existed are
     * ignored.
     */
    private static final class SearchHandler extends Handler {
        public static final int FAIL_REFRESH = 1;

        public static final int FAIL_LOAD_URL = 2;

        private WeakReference<WebSearchFragment> fragmentRef;

        public SearchHandler(WebSearchFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            WebSearchFragment fragment = fragmentRef.get();
            if (null == fragment) return;
            if (null == fragment.resultRefresh) return;
            switch (msg.what) {
                case FAIL_REFRESH:
                    fragment.resultRefresh.setVisibility(View.VISIBLE);
                    break;
                case FAIL_LOAD_URL:
                    Toast.makeText(fragment.getContext(), "此网站不支持加入阅读器，请切换到其他网站试试吧", Toast.LENGTH_LONG).show();
                    break;
            }
        }

        /**
         * The delayed FAIL_REFRESH sets the page container visible again after 1000 ms.
         */
        void scheduleShowRefresh() {
            sendEmptyMessageDelayed(FAIL_REFRESH, 1000);
        }

        void cancelMessages() {
            // A null token removes every queued message and posted runnable on this handler,
            // including overlay posts from setLoadingVisible and onErrorChanged.
            removeCallbacksAndMessages(null);
        }
    }

    /**
     * True when the page has no site matcher, or has a matcher and a plate pattern and its site is
     * dynamic-plate or isBaiduTCX. A matched page without a plate pattern uses its current parse.
     */
    private boolean needsExtraction(HMWebPage page) {
        return page.mBookSiteMatcher == null ||
                (page.mPlatePattern != null && page.mBookSiteMatcher != null
                        && (page.mBookSiteMatcher.mWebSite.isDynamicPlate() || page.mBookSiteMatcher.isBaiduTCX()));
    }

    /**
     * Installed only in debug builds. A long press on the URL bar shows the parse details, using
     * the same extraction path as reader mode, and it also replaces the presenter's htmlListener.
     */
    private void setupDebugLongClick(View view) {
        if (IflyHelper.isDebug()) {
            editUrlText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final HMWebPage page = webPagePresenter.getPage();
                    if (page == null) {
                        Toast.makeText(getContext(), "尚未解析到page信息", Toast.LENGTH_SHORT).show();
                    } else {
                        if (needsExtraction(page)) {
                            webPagePresenter.htmlListener = new ExtractHTMLTool.HtmlSourceCallback() {
                                @Override
                                public void onSourceReceived(String html, String url) {
                                    HMWebPage rpage = HMWebPage.parse(webPagePresenter.matcher, url, html);
                                    if (rpage != null) {
                                        showDebugInfo(rpage);
                                    }
                                }
                            };
                            webPagePresenter.queryBackupHtml();
                        } else {
                            showDebugInfo(page);
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * The popup text says whether rules were local or from the server, gives the run mode and the
     * page summary, and is logged as well as shown below the URL bar.
     */
    private void showDebugInfo(HMWebPage page) {
        String content = "";
        if (webPagePresenter != null && webPagePresenter.matcher != null) {
            content += (webPagePresenter.matcher.isLocal) ? "使用的是本地写死的规则\n" : "使用的是服务端返回的规则\n";
        }
        content += (runMode == RUN_MODE_SEARCH) ? "当前运行模式：搜索模式\n" : "当前运行模式：看书模式\n";
        content += page.getSimpleInfo();
        Logging.d(TAG, content);
        DebugInfoPopupWindow popup = new DebugInfoPopupWindow(getContext(), content);
        popup.showAsDropDown(editUrlText);
    }

    /**
     * Set by the host. While it is null, reader-mode results are extracted but not delivered.
     */
    public void setReaderModeListener(ReaderModeListener readerModeListener) {
        this.readerModeListener = readerModeListener;
    }

    public interface ReaderModeListener {
        void onClickReaderMode(WebBook book, WebChapter chapter);
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    /**
     * 清除web
     */
    public void reset() {
        runMode = 0;
        mode = 0;
        if (webView != null) {
            webView.stopLoading();
            webView.clearHistory();
            WebViewCapture.detach(webView);
        }
        webView = null;
        webPagePresenter = null;
        webBook = null;
        canAddToShelf = canReaderMode = false;
    }

    /**
     * A missing WebView counts as gone, so presenter callbacks that arrive after reset() are
     * ignored. isDestroyed is checked only on API 17 and later, where it exists.
     */
    private boolean isActivityGone() {
        return getActivity() == null || getActivity().isFinishing() || webView == null
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed());
    }

    /**
     * Page tracking starts and ends with the current URL. It is skipped on search result pages and
     * before the WebView exists.
     */
    @Override
    protected void onFragmentResume(boolean firstInvisibleToVisible, boolean firstResume) {
        super.onFragmentResume(firstInvisibleToVisible, firstResume);
        if (!isSearchResultPage) {
            if (webView != null) {
                BookPageTracker.pageStart(getPagePath(), webView.getUrl());
            }
        }
    }

    @Override
    protected void onFragmentPause() {
        super.onFragmentPause();
        if (!isSearchResultPage) {
            if (webView != null) {
                BookPageTracker.pageEnd(getPagePath(), webView.getUrl());
            }
        }
    }

    @Override
    public void onMoreClick() {
        // 1. 如果是搜索结果页面, 判断是否有下一页
        // 2. 如果不是搜索结果页面, 则根据那一套JS方案取解析
        HMWebPage page = webPagePresenter.getPage();
        if (page != null && StringUtils.isNotBlank(page.mSearchEngineNextUrl)) {
            webPagePresenter.loadPage(page.mSearchEngineNextUrl);
        } else {
            SearchParserHelper.loadNextPage(webView);
        }
    }

    /**
     * Opens the source URL in the reading activity, passing the host's log bundle when the host is
     * an HMBaseActivity and null otherwise. Blank URLs are ignored.
     */
    @Override
    public void onSourceClick(WebBookSource source) {
        if (source != null && StringUtils.isNotBlank(source.url)) {
            FragmentActivity activity = getActivity();
            if (activity instanceof HMBaseActivity) {
                BookReadListenActivity.webSearch(activity, source.url, true, ((HMBaseActivity) activity).getLogBundle());
            } else {
                BookReadListenActivity.webSearch(activity, source.url, true, null);
            }
        }
    }

    @Override
    public void onCloseClick() {
        // Closing the dialog shows the closed bar so the dialog can be opened again.
        setLoadingVisible(false);
    }

    /**
     * The two overlays never show together: showing loading hides the closed bar, and hiding
     * loading shows it. The early returns skip work when the target view is already visible. The
     * change is posted through the handler, so cancelMessages can drop it before it runs.
     */
    public void setLoadingVisible(final boolean visible) {
        if (visible && loadingView.getVisibility() == View.VISIBLE) return;
        if (!visible && closedView.getVisibility() == View.VISIBLE) return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    loadingView.setVisibility(View.VISIBLE);
                    closedView.setVisibility(View.GONE);
                } else {
                    loadingView.setVisibility(View.GONE);
                    closedView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
