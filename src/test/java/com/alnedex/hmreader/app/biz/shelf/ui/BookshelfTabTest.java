/*
 * Checks the main shelf tab: which cells it shows and in what order, where taps lead, how an
 * off-shelf book is dropped, and how edit mode enables its menus. Each test seeds the repositories
 * through ShelfTestBase.put and calls startShelf. It then drives the grid with the base tap,
 * longPress, select and click helpers. It checks the Intent started, the dialog shown or the
 * stored rows. The trailing "" in each names() list is the cell that opens AddBookMenuDialog when
 * tapped.
 */
package com.alnedex.hmreader.app.biz.shelf.ui;

import android.content.Intent;
import android.view.View;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.shelf.ShelfManager;
import com.alnedex.hmreader.app.biz.shelf.domain.BookGroup;
import com.alnedex.hmreader.app.biz.shelf.ui.bookgroup.detail.BookGroupDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookshelfTabTest extends ShelfTestBase {

    @Test
    public void shelfShowsEveryBookNewestFirstAndReloads() throws Exception {
        put(book("b1", "三体", 100));
        put(webBook("w1", "网络书", 200));
        put(localBook("本地书", 300));
        Book grouped = book("b2", "天龙八部", 50);
        grouped.groupName = "武侠";
        put(grouped);
        LocalBook groupedLocal = localBook("射雕", 400);
        groupedLocal.groupName = "武侠";
        put(groupedLocal);

        startShelf();

        assertEquals("书架", activity.getString(R.string.tab_shelf));
        // Order is by the third seed argument, descending. The 武侠 group takes the slot of its
        // newest member 射雕 (400), ahead of 本地书 (300), 网络书 (200) and 三体 (100). 天龙八部 (50) appears
        // only inside the group.
        assertEquals(Arrays.asList("武侠", "本地书", "网络书", "三体", ""), names());
        View group = cell("武侠");
        assertEquals(View.VISIBLE, group.findViewById(R.id.bookgroup).getVisibility());
        // The group's first preview slot shows its newest member.
        assertEquals("射雕", ((android.widget.TextView) group.findViewById(R.id.group_tv0)).getText().toString());

        put(book("b3", "球状闪电", 500));
        // An explicit refresh reloads the list; idle lets the posted reload run before the check.
        ShelfManager.getInstance().refresh();
        idle();
        assertEquals("球状闪电", names().get(0));

        put(book("b4", "流浪地球", 600));
        // Pausing and resuming the activity also reloads the list without a refresh call, so 流浪地球
        // (600) goes to the top.
        controller.pause().resume();
        assertEquals("流浪地球", names().get(0));
    }

    @Test
    public void tapOpensBooksGroupsAndAddMenu() throws Exception {
        LocalBook local = put(localBook("本地书", 300));
        LocalBook missing = put(localBook("丢失", 200));
        // Deleting the file leaves the row in the repository while its path points at nothing,
        // which the tap must report with a toast.
        new File(missing.path).delete();
        Book grouped = book("b2", "天龙八部", 100);
        grouped.groupName = "武侠";
        put(grouped);
        startShelf();

        tap("本地书");
        Intent reader = nextStarted();
        assertEquals(BookReadListenActivity.class.getName(), reader.getComponent().getClassName());
        // The reader gets the LocalBook as the "book" extra and the read mode as the "type" extra.
        assertEquals(local.bookId, ((LocalBook) reader.getSerializableExtra("book")).bookId);
        assertEquals(Book.BOOK_READ_TYPE_READ, reader.getIntExtra("type", 0));

        tap("丢失");
        assertEquals("SD卡书籍不存在", ShadowToast.getTextOfLatestToast());

        tap("武侠");
        Intent group = nextStarted();
        assertEquals(BookGroupDetailActivity.class.getName(), group.getComponent().getClassName());
        // A group cell opens the detail screen with the BookGroup as the "book_group" extra.
        assertEquals("武侠", ((BookGroup) group.getSerializableExtra("book_group")).name);

        tap("");
        assertTrue(dialog() instanceof AddBookMenuDialog);
    }

    @Test
    public void offShelfBookLeavesShelfAfterConfirm() {
        Book off = book("b1", "下架书", 100);
        // Marking the book off-shelf makes a tap show a confirm dialog instead of opening it.
        off.offShelf = Book.OFF_THE_SHELF;
        put(off);
        put(book("b2", "三体", 50));
        startShelf();

        tap("下架书");
        assertEquals(activity.getString(R.string.off_shelf_message),
                ((android.widget.TextView) dialog().findViewById(R.id.lib_alert_message)).getText().toString());
        clickInDialog(R.id.lib_alert_right);

        // Confirming removes the book from both the grid and BookRepository.
        assertEquals(Arrays.asList("三体", ""), names());
        assertEquals(null, com.alnedex.hmreader.app.biz.shelf.repository.delete.BookRepository.getInstance().find("b1"));
    }

    @Test
    public void editModeMenusFollowTheSelection() {
        put(book("b1", "三体", 200));
        put(book("b2", "球状闪电", 100));
        startShelf();

        longPress("三体");
        // The long press enters edit mode with 三体 selected: the manage bar replaces the tab bar,
        // and with one book selected both rename and delete are enabled.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shelf_manage_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tabLayout).getVisibility());
        assertTrue(activity.findViewById(R.id.rename_menu_view).isEnabled());
        assertTrue(activity.findViewById(R.id.delete_menu_view).isEnabled());

        click(R.id.select_all);
        assertEquals(activity.getString(R.string.delete_selected, 2), text(R.id.deleteBookBtn));
        // With two books selected, rename is disabled while move stays enabled.
        assertFalse(activity.findViewById(R.id.rename_menu_view).isEnabled());
        assertTrue(activity.findViewById(R.id.move_group_menu_view).isEnabled());

        select("三体");
        select("球状闪电");
        // Selecting each book again unticks it, so nothing is selected and move and delete turn
        // off.
        assertFalse(activity.findViewById(R.id.move_group_menu_view).isEnabled());
        assertFalse(activity.findViewById(R.id.delete_menu_view).isEnabled());

        click(R.id.cancel);
        assertEquals(View.GONE, activity.findViewById(R.id.shelf_manage_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabLayout).getVisibility());

        longPress("球状闪电");
        // Back leaves edit mode rather than closing the activity.
        pressBack();
        assertEquals(View.GONE, activity.findViewById(R.id.shelf_manage_layout).getVisibility());
        assertFalse(activity.isFinishing());
    }

    /**
     * Reads the shown text of a TextView on the shelf activity.
     */
    private String text(int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }
}
