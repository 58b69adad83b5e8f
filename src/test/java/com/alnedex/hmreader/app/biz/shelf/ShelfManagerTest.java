/*
 * Robolectric tests for the ShelfManager singleton, with the Rx io and main-thread schedulers run
 * in place so each blockingFirst returns after the work is done on the test thread. The first test
 * stores a Book, a LocalBook made from a text file and a WebBook, each with a group. It
 * initializes DaoSessionProvider again, then reads each book back by id and checks name, group,
 * progress and type. The second test checks that removal also clears the book's progress. The
 * third checks that updateBook on a book not on the shelf reports failure and does not add the
 * book.
 */
package com.alnedex.hmreader.app.biz.shelf;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.BookProgressRepository;
import com.alnedex.hmreader.common.db.DaoSessionProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.NoSuchElementException;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShelfManagerTest {

    @Before
    public void runRxInPlace() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void resetRx() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void shelfBooksSurviveReopen() throws Exception {
        ShelfManager shelf = ShelfManager.getInstance();

        Book book = new Book();
        book.bookId = "b1";
        book.name = "书城书";
        book.groupName = "武侠";
        book.setProgress(new BookProgress("b1", 3, 120, Book.BOOK_READ_TYPE_TTS, 1000L));
        // The Book goes through saveBook, the other two through addBook; both are read back the
        // same way below.
        shelf.saveBook(book).blockingFirst();

        File file = new File(HMApp.getApp().getFilesDir(), "本地书.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("第一章".getBytes("UTF-8"));
        out.close();
        // No id or name is set here: the stored name is the file name without .txt, and the id is
        // read from localBook.bookId afterwards.
        LocalBook localBook = new LocalBook(file.getPath(), null);
        localBook.groupName = "武侠";
        shelf.addBook(localBook).blockingFirst();

        WebBook webBook = new WebBook("w1", "网络书");
        webBook.catalogUrl = "http://127.0.0.1/book/1/";
        webBook.groupName = "都市";
        BookProgress webProgress = new BookProgress("w1", 1, 0, 4, 2000L);
        webProgress.url = "http://127.0.0.1/book/1/2.html";
        webBook.setProgress(webProgress);
        shelf.addBook(webBook).blockingFirst();

        // Reads after this go through a freshly initialized session, so the checked values come
        // from storage.
        DaoSessionProvider.init(HMApp.getApp());

        Book storedBook = (Book) shelf.getShelfBook("b1").blockingFirst();
        assertEquals("书城书", storedBook.name);
        assertEquals("武侠", storedBook.getGroupName());
        assertEquals(3, storedBook.getProgress().getLastReadChapterIndex());
        assertEquals(120, storedBook.getProgress().getLastReadChapterOffset());
        assertEquals(Book.BOOK_READ_TYPE_TTS, storedBook.getReadType());
        assertEquals(1000L, storedBook.getProgress().getLastReadTime());

        // The id comes from the object that addBook handled.
        LocalBook storedLocal = (LocalBook) shelf.getShelfBook(localBook.bookId).blockingFirst();
        assertEquals("本地书", storedLocal.name);
        assertEquals(2, storedLocal.getType());
        assertEquals(file.getPath(), storedLocal.getPath());
        assertEquals("武侠", storedLocal.getGroupName());
        // No progress was set on the local book, yet it comes back with the read type and a
        // positive time, so adding gives it a default progress.
        assertEquals(Book.BOOK_READ_TYPE_READ, storedLocal.getProgress().getReadType());
        assertTrue(storedLocal.getProgress().getLastReadTime() > 0);

        WebBook storedWeb = (WebBook) shelf.getShelfBook("w1").blockingFirst();
        assertEquals("网络书", storedWeb.getName());
        assertEquals("http://127.0.0.1/book/1/", storedWeb.getCatalogUrl());
        assertEquals("http://127.0.0.1/book/1/2.html", storedWeb.getProgress().getUrl());
        assertEquals("都市", storedWeb.getGroupName());
    }

    @Test
    public void removingBookRemovesItsProgress() {
        ShelfManager shelf = ShelfManager.getInstance();
        Book book = new Book();
        book.bookId = "b2";
        book.name = "要删的书";
        shelf.addBook(book).blockingFirst();
        assertTrue(shelf.isInShelf("b2").blockingFirst());
        // Adding a book with no progress still creates a progress entry, which removeBook must
        // clear.
        assertNotNull(BookProgressRepository.getInstance().queryProgress(book).blockingFirst().data);

        shelf.removeBook("b2").blockingFirst();

        assertFalse(shelf.isInShelf("b2").blockingFirst());
        assertNull(BookProgressRepository.getInstance().queryProgress(book).blockingFirst().data);
    }

    @Test
    public void updateLeavesBooksOffTheShelfOff() {
        Book book = new Book();
        book.bookId = "b3";
        book.name = "不在书架";
        // updateBook emits a result whose success() is false instead of inserting the book.
        assertFalse(ShelfManager.getInstance().updateBook(book).blockingFirst().success());
        assertFalse(ShelfManager.getInstance().isInShelf("b3").blockingFirst());
        // A missing id ends getShelfBook with NoSuchElementException, not an empty or null item.
        ShelfManager.getInstance().getShelfBook("b3").test().assertError(NoSuchElementException.class);
    }
}
