package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IBookProgress;
import com.alnedex.hmreader.app.bean.LocalBook;

/**
 * 阅读与听书页面。启动参数："book"、"chapter.index"、"chapter.offset"、"type"（阅读方式）、
 * "from"，网页模式为 "url" 与 "from_source"；调用方的参数一并放入。
 */
public class BookReadListenActivity extends HMBaseActivity {

    public static final String EXTRA_BOOK = "book";
    public static final String EXTRA_CHAPTER_INDEX = "chapter.index";
    public static final String EXTRA_CHAPTER_OFFSET = "chapter.offset";
    public static final String EXTRA_READ_TYPE = "type";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_FROM_SOURCE = "from_source";

    /** Reads the book from its saved progress. */
    public static void readBook(Context context, IBook book, String from, Bundle args) {
        open(context, book, Book.BOOK_READ_TYPE_READ, from, args);
    }

    /** Listens to the book from its saved progress. */
    public static void listenBook(Context context, IBook book, String from, Bundle args) {
        open(context, book, Book.BOOK_READ_TYPE_TTS, from, args);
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

    private static void open(Context context, IBook book, int readType, String from, Bundle args) {
        Intent intent = newIntent(context, args);
        IBookProgress progress = book.getProgress();
        intent.putExtra(EXTRA_BOOK, book);
        intent.putExtra(EXTRA_CHAPTER_INDEX, progress != null ? progress.getLastReadChapterIndex() : 1);
        intent.putExtra(EXTRA_CHAPTER_OFFSET, progress != null ? progress.getLastReadChapterOffset() : 0);
        intent.putExtra(EXTRA_READ_TYPE, readType);
        intent.putExtra(EXTRA_FROM, from);
        context.startActivity(intent);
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
}
