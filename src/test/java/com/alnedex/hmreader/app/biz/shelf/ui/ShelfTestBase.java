package com.alnedex.hmreader.app.biz.shelf.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.common.ui.FirstRun;
import com.alnedex.hmreader.app.biz.common.ui.MainActivity_;
import com.alnedex.hmreader.app.biz.shelf.ShelfManager;
import com.alnedex.hmreader.common.GroupManager;
import com.facebook.soloader.SoLoader;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program on its first tab, the shelf, with books put on the shelf through
 * ShelfManager, and acts on the grid as a user does. Disk and network work runs in place; results
 * reach the screen through the main looper.
 */
public abstract class ShelfTestBase {

    protected ActivityController<MainActivity_> controller;
    protected MainActivity_ activity;
    /** The screen acted on: the main screen, or a screen opened from it. */
    protected Activity host;
    protected BookShelfFragment shelf;
    protected GridView grid;

    @Before
    public void setUpHost() {
        // Robolectric gives the app no native library folder; Fresco's loader is told so.
        SoLoader.setInTestMode();
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        GroupManager.getInstance().setGroupNames(new ArrayList<String>());
    }

    @After
    public void resetRx() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends IBook> T put(T book) {
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        ShelfManager.getInstance().saveBook(book).blockingFirst();
        RxAndroidPlugins.reset();
        return book;
    }

    protected static Book book(String id, String name, long readTime) {
        Book book = new Book();
        book.bookId = id;
        book.name = name;
        book.setProgress(new BookProgress(id, 1, 0, Book.BOOK_READ_TYPE_READ, readTime));
        return book;
    }

    protected static LocalBook localBook(String name, long readTime) throws IOException {
        File file = new File(HMApp.getApp().getFilesDir(), name + ".txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("第一章".getBytes("UTF-8"));
        out.close();
        LocalBook book = new LocalBook(file.getPath(), null);
        book.setProgress(new BookProgress(book.bookId, 1, 0, Book.BOOK_READ_TYPE_READ, readTime));
        return book;
    }

    protected static WebBook webBook(String id, String name, long readTime) {
        WebBook book = new WebBook(id, name);
        book.catalogUrl = "http://127.0.0.1/book/" + id + "/";
        book.setProgress(new BookProgress(id, 1, 0, Book.BOOK_READ_TYPE_READ, readTime));
        return book;
    }

    /** Starts the program and waits for the shelf grid. */
    protected void startShelf() {
        controller = Robolectric.buildActivity(MainActivity_.class).setup();
        activity = controller.get();
        FirstRun.accept(activity);
        host = activity;
        idle();
        shelf = (BookShelfFragment) activity.getSupportFragmentManager().getFragments().get(0);
        grid = activity.findViewById(R.id.book_grid);
    }

    /** The grid cells, headers left out. */
    protected List<View> cells() {
        idle();
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (child.getTag(R.id.grid_item) != null) {
                cells.add(child);
            }
        }
        return cells;
    }

    /** The names shown under the cells, in grid order; the "+" cell shows none. */
    protected List<String> names() {
        List<String> names = new ArrayList<>();
        for (View cell : cells()) {
            names.add(((TextView) cell.findViewById(R.id.book_name)).getText().toString());
        }
        return names;
    }

    protected View cell(String name) {
        List<String> names = names();
        return cells().get(names.indexOf(name));
    }

    protected void tap(String name) {
        View cell = cell(name);
        int position = grid.getPositionForView(cell);
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
        idle();
    }

    protected void longPress(String name) {
        View cell = cell(name);
        int position = grid.getPositionForView(cell);
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell, position, position);
        idle();
    }

    /** Taps a cell in edit mode, which selects or deselects it. */
    protected void select(String name) {
        cell(name).performClick();
        idle();
    }

    protected void click(int id) {
        host.findViewById(id).performClick();
        idle();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a view of the latest dialog. */
    protected static void clickInDialog(int id) {
        dialog().findViewById(id).performClick();
        idle();
    }

    /** Types the text into the latest input dialog and confirms it. */
    protected static void input(String text) {
        ((EditText) dialog().findViewById(R.id.lib_input_edit)).setText(text);
        clickInDialog(R.id.lib_input_confirm);
    }

    /** Taps the row with this text in the latest dialog's list. */
    protected static void tapRow(String text) {
        RecyclerView list = dialog().findViewById(R.id.recycler_view);
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i);
            if (text.equals(row.getText().toString())) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    protected void pressBack() {
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    protected Intent nextStarted() {
        return shadowOf(host).getNextStartedActivity();
    }
}
