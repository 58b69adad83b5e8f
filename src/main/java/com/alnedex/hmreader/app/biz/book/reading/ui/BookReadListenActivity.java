package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IBookProgress;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.bean.WebChapterInfo;
import com.alnedex.hmreader.app.biz.book.bean.BookInfo;
import com.alnedex.hmreader.app.biz.book.domain.WebChapter;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService_;
import com.alnedex.hmreader.app.biz.book.reading.ui.helper.ShelfTipHelper;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.book.search.ui.WebSearchFragment;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.BookProgressRepository;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.PreferenceUtils;

/**
 * 阅读与听书页面。启动参数："book"、"chapter.index"、"chapter.offset"、"type"（阅读方式）、
 * "from"，网络书另有 "chapter"（WebChapter），网页模式为 "url" 与 "from_source"；调用方的参数一并放入。
 * 书籍的阅读进度按启动参数中的章节与偏移打开。
 */
public class BookReadListenActivity extends HMBaseActivity implements BookReadFragment.BookActionListener,
        WebSearchFragment.ReaderModeListener {

    public static final String EXTRA_BOOK = "book";
    public static final String EXTRA_CHAPTER_INDEX = "chapter.index";
    public static final String EXTRA_CHAPTER_OFFSET = "chapter.offset";
    public static final String EXTRA_CHAPTER = "chapter";
    public static final String EXTRA_READ_TYPE = "type";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_FROM_SOURCE = "from_source";
    public static final String EXTRA_WEB_BOOK = "web_book";

    private static final String PREF_READ_OR_LISTEN = "read_or_listen";
    private static final String PREF_READ_LISTEN_MEMORY = "read_listen_memory";

    private BookReadFragment readFragment;
    private WebSearchFragment webSearchFragment;
    private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (readFragment == null) {
                return;
            }
            if ("action.progress.sentence".equals(intent.getAction())) {
                readFragment.setPlayingRange(intent);
            } else if ("action.state.changed".equals(intent.getAction())) {
                readFragment.onPlayerStateChanged(intent.getIntExtra("key.cur.state", 0));
            } else if ("action.buy.book".equals(intent.getAction())) {
                readFragment.showChapterToBuy(intent);
            }
        }
    };

    /** Reads the book from its saved progress. */
    public static void readBook(Context context, IBook book, String from, Bundle args) {
        open(context, book, Book.BOOK_READ_TYPE_READ, from, args);
    }

    /** Reads the book from the start of a chapter (1-based). */
    public static void readBook(Context context, IBook book, Integer chapterIndex, String from, Bundle args) {
        setProgress(book, chapterIndex, 0);
        open(context, book, Book.BOOK_READ_TYPE_READ, from, args);
    }

    /** Reads the book at a bookmark. */
    public static void readBookFromBookmark(Context context, IBook book, Bookmark bookmark, Bundle args) {
        setProgress(book, bookmark.getChapterIndex(), bookmark.getOffset());
        open(context, book, Book.BOOK_READ_TYPE_READ, "from_bookmark", args);
    }

    /**
     * Reads the chapter at a position of the book's catalog.
     *
     * @param position  位置，从 0 开始
     * @param contentId 章节ID
     */
    public static void readBookFromTextCatalog(Context context, IBook book, int position, int contentId, Bundle args) {
        setProgress(book, position + 1, 0);
        open(context, book, Book.BOOK_READ_TYPE_READ, "from_catalog", args);
    }

    /** Reads a web book at the page of one of its chapters. */
    public static void readWebBookFromCatalog(Context context, IBook book, String url, Bundle args) {
        openWeb(context, book, url, Book.BOOK_READ_TYPE_READ, args);
    }

    /** Listens to the book from its saved progress. */
    public static void listenBook(Context context, IBook book, String from, Bundle args) {
        open(context, book, Book.BOOK_READ_TYPE_TTS, from, args);
    }

    /** Listens to a web book from the page of one of its chapters. */
    public static void listenWebBookFromCatalog(Context context, IBook book, String url, Bundle args) {
        openWeb(context, book, url, Book.BOOK_READ_TYPE_TTS, args);
    }

    /** Reads a txt or epub file on the device. */
    public static void readBookFromLocalSdcard(Context context, LocalBook book, Bundle args) {
        open(context, book, Book.BOOK_READ_TYPE_READ, "from_sdcard", args);
    }

    /**
     * Opens a web page to read or listen to; a null url starts from the web search.
     *
     * @param fromSource whether the page is a book source picked from the search results
     */
    public static void webSearch(Context context, String url, boolean fromSource, Bundle args) {
        Intent intent = newIntent(context, args);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_FROM_SOURCE, fromSource);
        context.startActivity(intent);
    }

    /** The intent of the playing notification: back to the book being listened to. */
    public static Intent buildNotificationIntent(Context context, IBook book) {
        Intent intent = newIntent(context, null);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        putBook(intent, book, Book.BOOK_READ_TYPE_TTS, "from_notification");
        return intent;
    }

    /** Remembers whether the book was last read (true) or listened to. */
    public static void saveReadOrListen(boolean read) {
        PreferenceUtils.getInstance().putBoolean(PREF_READ_OR_LISTEN, read);
    }

    /** Marks the reading page as open in front. */
    public static void addReadListenMemory() {
        PreferenceUtils.getInstance().putBoolean(PREF_READ_LISTEN_MEMORY, true);
    }

    /** The reading page left the front. */
    public static void clearReadListenMemory() {
        PreferenceUtils.getInstance().remove(PREF_READ_LISTEN_MEMORY);
    }

    private static void setProgress(IBook book, int chapterIndex, int offset) {
        IBookProgress progress = book.getProgress();
        if (progress == null) {
            book.setProgress(new BookProgress(book.getBookId(), chapterIndex, offset, Book.BOOK_READ_TYPE_READ,
                    DateTimeUtil.getServerTime()));
        } else {
            progress.setLastReadChapterIndex(chapterIndex);
            progress.setLastReadChapterOffset(offset);
        }
    }

    private static void open(Context context, IBook book, int readType, String from, Bundle args) {
        if (book.getProgress() == null) {
            BookProgressRepository.getInstance().attach(book);
        }
        Intent intent = newIntent(context, args);
        putBook(intent, book, readType, from);
        context.startActivity(intent);
    }

    private static void openWeb(Context context, IBook book, String url, int readType, Bundle args) {
        // the reader loads the page of the book's progress when the chapter has no text yet
        if (book.getProgress() instanceof BookProgress) {
            ((BookProgress) book.getProgress()).setUrl(url);
            book.getProgress().setLastReadChapterOffset(0);
        }
        WebChapter chapter = new WebChapter();
        chapter.setBookId(book.getBookId());
        chapter.setChapterInfo(new WebChapterInfo(book.getBookId(), "", url));
        Intent intent = newIntent(context, args);
        putBook(intent, book, readType, "from_catalog");
        intent.putExtra(EXTRA_CHAPTER, chapter);
        context.startActivity(intent);
    }

    private static void putBook(Intent intent, IBook book, int readType, String from) {
        IBookProgress progress = book.getProgress();
        intent.putExtra(EXTRA_BOOK, book);
        intent.putExtra(EXTRA_CHAPTER_INDEX, progress != null ? progress.getLastReadChapterIndex() : 1);
        intent.putExtra(EXTRA_CHAPTER_OFFSET, progress != null ? progress.getLastReadChapterOffset() : 0);
        intent.putExtra(EXTRA_READ_TYPE, readType);
        intent.putExtra(EXTRA_FROM, from);
    }

    private static Intent newIntent(Context context, Bundle args) {
        Intent intent = new Intent(context, BookReadListenActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    // ---------------------------------------------------------------- the page

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_read_listen);
        startService(new Intent(this, PlayerService_.class));
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.progress.sentence");
        filter.addAction("action.state.changed");
        filter.addAction("action.buy.book");
        LocalBroadcastManager.getInstance(this).registerReceiver(playerReceiver, filter);
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (shown instanceof BookListenFragment) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof BookReadFragment) {
                    shown = f;
                }
            }
        }
        if (shown instanceof BookReadFragment) {
            readFragment = (BookReadFragment) shown;
            readFragment.setActionListener(this);
        } else {
            showPage(getIntent());
        }
    }

    /** The reading page of the book in the intent. */
    private void showPage(Intent intent) {
        IBook book = (IBook) intent.getSerializableExtra(EXTRA_BOOK);
        if (book != null) {
            showReadPage(intent, book);
        } else if (intent.hasExtra(EXTRA_FROM_SOURCE)) {
            showWebSearch(intent);
        }
    }

    private void showReadPage(Intent intent, IBook book) {
        if (book.getProgress() == null) {
            BookProgressRepository.getInstance().attach(book);
        }
        Bundle args = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        BookReadFragment fragment;
        if (book instanceof WebBook) {
            fragment = BookReadFragment.newInstance((WebBook) book, (WebChapter) args.getSerializable(EXTRA_CHAPTER), args);
        } else {
            fragment = BookReadFragment.newInstance(book, args.getInt(EXTRA_CHAPTER_INDEX, 1),
                    args.getInt(EXTRA_CHAPTER_OFFSET, 0), args);
        }
        fragment.setActionListener(this);
        readFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
    }

    /** A book opened again while the page is shown takes the place of the one read. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        IBook book = (IBook) intent.getSerializableExtra(EXTRA_BOOK);
        if (book == null || readFragment == null) {
            showPage(intent);
            return;
        }
        if (book.getProgress() == null) {
            BookProgressRepository.getInstance().attach(book);
        }
        BookInfo bookInfo = new BookInfo();
        bookInfo.book = book;
        bookInfo.mChapter = (WebChapter) intent.getSerializableExtra(EXTRA_CHAPTER);
        bookInfo.chapterIndex = intent.getIntExtra(EXTRA_CHAPTER_INDEX, 1);
        bookInfo.pageStart = intent.getIntExtra(EXTRA_CHAPTER_OFFSET, 0);
        readFragment.applyBookInfo(bookInfo, true);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playerReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (webSearchFragment != null && webSearchFragment.handleBackEvent()) {
            return;
        }
        // the listen page goes back to the reading page
        if (getSupportFragmentManager().popBackStackImmediate()) {
            return;
        }
        if (readFragment != null && readFragment.handleBackEvent()) {
            return;
        }
        if (readFragment != null) {
            readFragment.getMenuListener().onExitTip();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && readFragment != null) {
            readFragment.toggleReadMenu();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (readFragment != null && resultCode == RESULT_OK) {
            IBook book = readFragment.getBookInfo().book;
            readFragment.addReadView(data, book instanceof Book ? (Book) book : null, requestCode);
        }
    }

    /** Asks whether to put the book on the shelf when it is not there yet. */
    public void checkAndTipAddToShelf(ShelfTipHelper.ShelfTipCallback callback) {
        if (readFragment == null) {
            callback.onSkipped();
            return;
        }
        ShelfTipHelper.checkAndTip(this, readFragment.getBookInfo().book, callback);
    }

    // ---------------------------------------------------------------- BookActionListener

    @Override
    public void openWebBookListen(WebBook book, String url) {
        listenWebBookFromCatalog(this, book, url, getLogBundle());
    }

    /** Shows the listen page over the reading page; listening starts at the reading position. */
    @Override
    public void openListenPage(BookInfo bookInfo, String from) {
        BookListenFragment listenPage = BookListenFragment.newInstance(bookInfo.book);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, listenPage)
                .addToBackStack(null).commit();
        getSupportFragmentManager().executePendingTransactions();
        PlayerService player = HMApp.getPlayer();
        if (readFragment != null && player != null && !player.isPlaying()) {
            readFragment.startListen(listenPage);
        }
    }

    /** Nothing but the reading page is open here, so the caller finishes the page. */
    @Override
    public boolean tryAddToShelf(boolean checkSome) {
        return false;
    }

    /** Past the last chapter of a web book the reading goes on in the web page. */
    @Override
    public void openWebBookReader(WebBook book, String url) {
        Bundle args = new Bundle();
        if (getLogBundle() != null) {
            args.putAll(getLogBundle());
        }
        // the web page reads on for this book and keeps its progress
        args.putSerializable(EXTRA_WEB_BOOK, book);
        webSearch(this, url, false, args);
        finish();
    }

    // ---------------------------------------------------------------- web search

    /** The web search, or the web page of the intent's address. */
    private void showWebSearch(Intent intent) {
        String url = intent.getStringExtra(EXTRA_URL);
        WebBook webBook = (WebBook) intent.getSerializableExtra(EXTRA_WEB_BOOK);
        WebSearchFragment fragment = webBook != null ? WebSearchFragment.newInstance(intent, webBook)
                : url == null ? WebSearchFragment.newInstance(intent) : WebSearchFragment.newInstance(intent, url);
        // the page handed over, not the book's older progress
        fragment.getArguments().putString(EXTRA_URL, url);
        fragment.setReaderModeListener(this);
        webSearchFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
    }

    /** Reader mode of a web page: its book opens on a reading page at the page's chapter. */
    @Override
    public void onClickReaderMode(WebBook book, WebChapter chapter) {
        if (book == null) {
            return;
        }
        Intent intent = newIntent(this, getLogBundle());
        putBook(intent, book, Book.BOOK_READ_TYPE_READ, "from_web_search");
        intent.putExtra(EXTRA_CHAPTER, chapter);
        startActivity(intent);
    }
}
