package com.alnedex.hmreader.app.biz.book.reading;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.book.catalog.ui.TextCatalogAndBookmarkActivity;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadFragment;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.BookReadModel;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.TextLine;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.TextPage;
import com.alnedex.hmreader.app.biz.shelf.ShelfManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.widget.bookview.BookView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Puts books on the shelf through ShelfManager and opens them in the reader the way the shelf
 * does. Disk work runs in place; results reach the screen through the main looper.
 */
public abstract class ReaderTestBase {

    protected ActivityController<BookReadListenActivity> controller;
    protected BookReadListenActivity activity;

    @Before
    public void setUpReader() {
        SoLoader.setInTestMode();
        // The shelf, shown before any book is opened, starts Fresco; the reader's views need it.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(HMApp.getApp());
        }
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        PreferenceUtils.getInstance().putBoolean("read_guide_shown", true);
    }

    @After
    public void resetRx() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to steps times until done: 50 ms of real time for background work, then the main looper
     * runs with seconds of its time passing.
     */
    protected static void waitUntil(int steps, int seconds, BooleanSupplier done) {
        for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        }
    }

    protected static <T extends IBook> T put(T book) {
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        ShelfManager.getInstance().saveBook(book).blockingFirst();
        RxAndroidPlugins.reset();
        return book;
    }

    /** A txt book of the chapters given, each a title line and its paragraphs. */
    protected static LocalBook txtBook(String name, String text) throws IOException {
        File file = new File(HMApp.getApp().getFilesDir(), name + ".txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        LocalBook book = new LocalBook(file.getPath(), null);
        book.setProgress(new BookProgress(book.bookId, 1, 0, Book.BOOK_READ_TYPE_READ, 1));
        return book;
    }

    static String paragraphs(String word, int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            builder.append(word).append(i).append("段，山上的花都开了，河水也慢慢地流着。\n");
        }
        return builder.toString();
    }

    /** A txt book of two chapters, the first several pages long, on the shelf. */
    protected static LocalBook twoChapters() throws IOException {
        return put(txtBook("山海", "第一章 开端\n" + paragraphs("春", 30) + "第二章 远行\n他背起行囊出发了。\n"));
    }

    /** Opens the book as the shelf opens a local book, and waits for the first page. */
    protected void open(LocalBook book) {
        BookReadListenActivity.readBookFromLocalSdcard(HMApp.getApp(), book, null);
        controller = Robolectric.buildActivity(BookReadListenActivity.class,
                shadowOf(HMApp.getApp()).getNextStartedActivity()).setup();
        activity = controller.get();
        idle();
    }

    /** Reads the web book at the chapter address first, then opens its catalog from the reader's menu. */
    protected TextCatalogAndBookmarkActivity openWebCatalog(WebBook book, String first) {
        BookReadListenActivity.readWebBookFromCatalog(HMApp.getApp(), put(book), first, null);
        controller = Robolectric.buildActivity(BookReadListenActivity.class,
                shadowOf(HMApp.getApp()).getNextStartedActivity()).setup();
        activity = controller.get();
        idle();

        tapPage(0.5f);
        click(R.id.btn_text_catalog);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextCatalogAndBookmarkActivity.class.getName(), intent.getComponent().getClassName());
        TextCatalogAndBookmarkActivity catalog = Robolectric.buildActivity(TextCatalogAndBookmarkActivity.class, intent)
                .setup().get();
        idle();
        return catalog;
    }

    protected BookReadFragment fragment() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BookReadFragment) {
                return (BookReadFragment) f;
            }
        }
        throw new AssertionError("no reading page");
    }

    protected BookReadModel model() {
        try {
            Field field = BookReadFragment.class.getDeclaredField("readView");
            field.setAccessible(true);
            return (BookReadModel) field.get(fragment());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Leaves the reader as the back key does, and the screen goes away. */
    protected void close() {
        controller.pause().stop().destroy();
        idle();
    }

    /** The book as the shelf keeps it now. */
    @SuppressWarnings("unchecked")
    protected static <T extends IBook> T shelfBook(T book) {
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        try {
            return (T) ShelfManager.getInstance().getShelfBook(book.getBookId()).blockingFirst();
        } finally {
            RxAndroidPlugins.reset();
        }
    }

    /** Turns pages until the chapter title changes; fails after max turns. */
    protected void nextChapter(int max) {
        String title = pageTitle();
        for (int i = 0; i < max && title.equals(pageTitle()); i++) {
            nextPage();
        }
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected BookView bookView() {
        return (BookView) activity.findViewById(R.id.book_view);
    }

    /** Taps the page at a share of its width, half way down, and lets any turn finish. */
    protected void tapPage(float xShare) {
        BookView view = bookView();
        float x = view.getWidth() * xShare;
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected void nextPage() {
        tapPage(0.9f);
    }

    protected void prevPage() {
        tapPage(0.1f);
    }

    /** The chapter title of the page shown. */
    protected String pageTitle() {
        Object page = model().getRenderer();
        return page instanceof TextPage ? ((TextPage) page).chapterTitle : null;
    }

    /** The text of the page shown, its lines joined. */
    protected String pageText() {
        Object page = model().getRenderer();
        if (!(page instanceof TextPage)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (TextLine line : ((TextPage) page).bodyLines) {
            builder.append(line.content, line.start, line.end);
        }
        return builder.toString();
    }
}
