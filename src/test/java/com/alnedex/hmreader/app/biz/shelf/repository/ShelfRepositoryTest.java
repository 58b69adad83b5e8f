/*
 * Robolectric test of how ShelfRepository.loadShelf turns shelf books into cells, with the Rx
 * schedulers run in place. Books sharing a group collapse into one group cell whose time is its
 * newest member's, and members are kept newest first. Ungrouped books get their own cells, ordered
 * with the groups by last read time, newest first, and one final cell has neither group nor book.
 * GroupManager then knows exactly the groups used.
 */
package com.alnedex.hmreader.app.biz.shelf.repository;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.shelf.ShelfManager;
import com.alnedex.hmreader.app.biz.shelf.domain.ShelfInfo;
import com.alnedex.hmreader.common.GroupManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ShelfRepositoryTest {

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
    public void oneCellPerGroupNewestFirstThenThePlusCell() {
        // Read times set the order: 武侠 members 500, 300 and 50 give the group 500, then 科幻 400,
        // 网络书 200, 三体 100.
        put(book("b1", "三体", 100, null));
        put(book("b2", "天龙八部", 500, "武侠"));
        put(book("b3", "射雕", 50, "武侠"));
        LocalBook local = new LocalBook(HMApp.getApp().getFilesDir() + "/鹿鼎记.txt", null);
        local.groupName = "武侠";
        local.setProgress(new BookProgress(local.bookId, 1, 0, Book.BOOK_READ_TYPE_READ, 300));
        put(local);
        WebBook web = new WebBook("w1", "网络书");
        web.setProgress(new BookProgress("w1", 1, 0, Book.BOOK_READ_TYPE_READ, 200));
        put(web);
        put(book("b4", "球状闪电", 400, "科幻"));

        List<ShelfInfo> shelf = new ShelfRepository().loadShelf(HMApp.getApp()).blockingFirst().data;

        List<String> cells = new ArrayList<>();
        for (ShelfInfo info : shelf) {
            // Label is showType and a name; the last cell has neither group nor book, so its name
            // part is empty.
            cells.add(info.showType + ":" + (info.bookGroup != null ? info.bookGroup.name : info.book != null ? info.book.getName() : ""));
        }
        assertEquals(Arrays.asList("5:武侠", "5:科幻", "4:网络书", "1:三体", "2:"), cells);
        ShelfInfo wuxia = shelf.get(0);
        // The group cell takes the newest member's time, 500, not the oldest (50) or a sum.
        assertEquals(500, wuxia.lastReadTime);
        List<String> members = new ArrayList<>();
        for (ShelfInfo info : wuxia.bookGroup.infos) {
            members.add(info.book.getName());
        }
        // Members sorted by read time 500, 300, 50, regardless of book kind.
        assertEquals(Arrays.asList("天龙八部", "鹿鼎记", "射雕"), members);
        List<String> groups = GroupManager.getInstance().getGroupNames();
        // Books with a null group add no entry, so only the two named groups appear.
        assertEquals(2, groups.size());
        assertEquals(true, groups.containsAll(Arrays.asList("武侠", "科幻")));
    }

    /**
     * Each helper book has chapter 1, offset 0 and the read type, so read time is the only value
     * that differs for ordering.
     */
    private static Book book(String id, String name, long readTime, String groupName) {
        Book book = new Book();
        book.bookId = id;
        book.name = name;
        book.groupName = groupName;
        book.setProgress(new BookProgress(id, 1, 0, Book.BOOK_READ_TYPE_READ, readTime));
        return book;
    }

    private static void put(IBook book) {
        // Blocks until ShelfManager has stored the book, so every book is saved before loadShelf
        // runs.
        ShelfManager.getInstance().saveBook(book).blockingFirst();
    }
}
