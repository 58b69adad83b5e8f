/*
 * Covers the shelf's menus: the dialog that a long press on a group cell opens, the backup and
 * restore items of the more menu, its import and edit items, and the add-book cell's local and web
 * choices. Each step acts through the base helpers or moreMenu. It then checks the stored books,
 * the grid, the toast shown or the activity started.
 */
package com.alnedex.hmreader.app.biz.shelf.ui;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.BookRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShelfMenuTest extends ShelfTestBase {

    @Test
    public void groupMenuRenamesAndDeletesTheGroup() {
        Book first = book("b1", "天龙八部", 200);
        first.groupName = "武侠";
        put(first);
        Book second = book("b2", "射雕", 100);
        second.groupName = "武侠";
        put(second);
        startShelf();

        longPress("武侠");
        // The group dialog's first item renames the group, which rewrites the group name on every
        // member.
        clickInDialog(R.id.first_item_tv);
        input("金庸");
        assertEquals("金庸", BookRepository.getInstance().find("b1").groupName);
        assertEquals("金庸", BookRepository.getInstance().find("b2").groupName);
        assertEquals(Arrays.asList("金庸", ""), names());

        longPress("金庸");
        // The second item deletes the group after a confirm; its books stay in the repository with
        // an empty group name and return to the shelf in their own order.
        clickInDialog(R.id.second_item_tv);
        clickInDialog(R.id.lib_alert_right);
        assertEquals("", BookRepository.getInstance().find("b1").groupName);
        assertEquals(Arrays.asList("天龙八部", "射雕", ""), names());
    }

    @Test
    public void backupAndRestoreTheShelf() {
        put(book("b1", "三体", 200));
        startShelf();

        // Restoring before any backup exists fails with a toast.
        moreMenu(R.id.restore_bookshelf);
        clickInDialog(R.id.lib_alert_right);
        assertEquals(activity.getString(R.string.book_shelf_restore_failed_no_backup), ShadowToast.getTextOfLatestToast());

        moreMenu(R.id.copy_bookshelf);
        clickInDialog(R.id.lib_alert_right);
        assertEquals(activity.getString(R.string.book_shelf_backup_success), ShadowToast.getTextOfLatestToast());

        put(book("b2", "球状闪电", 300));
        moreMenu(R.id.restore_bookshelf);
        clickInDialog(R.id.lib_alert_right);
        assertEquals(activity.getString(R.string.book_shelf_restore_success), ShadowToast.getTextOfLatestToast());
        // Restore brings back the shelf as it was backed up, so b2, added afterwards, is removed.
        assertNull(BookRepository.getInstance().find("b2"));
        assertEquals(Arrays.asList("三体", ""), names());
    }

    @Test
    public void moreMenuAndAddBookMenu() {
        put(book("b1", "三体", 200));
        startShelf();

        moreMenu(R.id.shelf_more_import);
        assertEquals(LocalBookActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The edit item enters the same edit mode as a long press; cancel leaves it before the
        // next steps.
        moreMenu(R.id.menu_bookshelf_edit);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shelf_manage_layout).getVisibility());
        click(R.id.cancel);

        tap("");
        clickInDialog(R.id.add_book_local);
        assertEquals(LocalBookActivity.class.getName(), nextStarted().getComponent().getClassName());

        tap("");
        clickInDialog(R.id.add_book_web);
        Intent web = nextStarted();
        assertEquals(BookReadListenActivity.class.getName(), web.getComponent().getClassName());
        assertNull(web.getStringExtra("url"));
        // getBooleanExtra defaults to true here, so the check passes only if from_source is
        // present and false.
        assertFalse(web.getBooleanExtra("from_source", true));
    }

    /** Opens the shelf's more menu and taps an item of it. */
    private void moreMenu(int itemId) {
        click(R.id.menu_iv);
        // The menu is a PopupWindow, so its item is found through the latest popup Robolectric
        // recorded rather than in the activity's views.
        PopupWindow popup = shadowOf(HMApp.getApp()).getLatestPopupWindow();
        popup.getContentView().findViewById(itemId).performClick();
        // Lets work posted by the item run before the caller checks its result.
        idle();
    }
}
