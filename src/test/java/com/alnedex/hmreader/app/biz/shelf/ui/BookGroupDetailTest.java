/*
 * Drives the group detail screen from the shelf. Books are seeded into two groups, the shelf is
 * started, and tapping the 武侠 cell yields the Intent that builds BookGroupDetailActivity. The test
 * then opens, renames, moves, regroups and deletes books through that screen. Each step checks the
 * repository as well as the grid, and the last one checks that the screen finishes once its group
 * is empty.
 */
package com.alnedex.hmreader.app.biz.shelf.ui;

import android.content.Intent;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.BookRepository;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.LocalBookRepository;
import com.alnedex.hmreader.app.biz.shelf.ui.bookgroup.detail.BookGroupDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookGroupDetailTest extends ShelfTestBase {

    @Test
    public void groupScreenOpensEditsMovesAndClosesWhenEmpty() throws Exception {
        LocalBook local = localBook("射雕", 300);
        local.groupName = "武侠";
        put(local);
        put(grouped(book("b2", "天龙八部", 200), "武侠"));
        put(grouped(book("b3", "笑傲江湖", 100), "武侠"));
        put(grouped(book("b4", "三体", 50), "科幻"));
        startShelf();
        tap("武侠");
        Intent open = nextStarted();
        // The detail screen is built from the Intent the shelf started, so it gets the same extras
        // a real tap sends; host and grid now point at this screen, so the following taps and
        // names() act on its grid.
        host = Robolectric.buildActivity(BookGroupDetailActivity.class, open).setup().get();
        grid = host.findViewById(R.id.book_grid);
        // Members are listed in descending order of the third argument given when seeded (300,
        // 200, 100); 三体 at 50 belongs to 科幻 and is not shown.
        assertEquals(Arrays.asList("射雕", "天龙八部", "笑傲江湖"), names());

        tap("射雕");
        assertEquals(BookReadListenActivity.class.getName(), nextStarted().getComponent().getClassName());

        longPress("天龙八部");
        click(R.id.rename_menu);
        input("天龙八部新版");
        // Renaming from the detail screen writes the new name to the stored book b2.
        assertEquals("天龙八部新版", BookRepository.getInstance().find("b2").name);

        longPress("天龙八部新版");
        click(R.id.move_group_menu);
        clickInDialog(R.id.confirm_tv);
        tapRow("科幻");
        // The move dialog is confirmed first, then the target group is picked from its rows.
        assertEquals("科幻", BookRepository.getInstance().find("b2").groupName);

        longPress("笑傲江湖");
        click(R.id.move_group_menu);
        clickInDialog(R.id.create_group_tv);
        // After this dialog choice b3 holds an empty group name and drops out of the grid; with 射雕
        // still in the group, the screen stays open.
        assertEquals("", BookRepository.getInstance().find("b3").groupName);
        assertEquals(Arrays.asList("射雕"), names());
        assertFalse(host.isFinishing());

        longPress("射雕");
        click(R.id.delete_menu);
        clickInDialog(R.id.lib_alert_right);
        assertNull(LocalBookRepository.getInstance().find(local.bookId));
        // Deleting the last member removes the local book from its repository and finishes the
        // screen.
        assertTrue(host.isFinishing());
    }

    /**
     * Sets the group on the given book and returns the same object, so it can be passed straight
     * to put.
     */
    private static Book grouped(Book book, String groupName) {
        book.groupName = groupName;
        return book;
    }
}
