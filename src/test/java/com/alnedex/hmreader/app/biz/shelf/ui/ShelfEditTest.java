/*
 * Covers the shelf's edit actions: deleting a selection, renaming one book, and moving books into
 * a new or an existing group. Each test seeds books, enters edit mode by long press, picks a menu
 * item and answers its dialog. It then checks both the grid and the stored data, including
 * progress, bookmarks, cover files and GroupManager's group names.
 */
package com.alnedex.hmreader.app.biz.shelf.ui;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.BookProgressRepository;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.BookRepository;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.LocalBookRepository;
import com.alnedex.hmreader.common.GroupManager;
import com.alnedex.hmreader.common.db.DaoSessionProvider;
import com.alnedex.hmreader.common.file.BookCoverFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShelfEditTest extends ShelfTestBase {

    @Test
    public void deleteRemovesBooksWithProgressBookmarksAndCovers() throws Exception {
        put(book("b1", "三体", 300));
        LocalBook local = put(localBook("本地书", 200));
        put(book("b2", "球状闪电", 100));
        // This one bookmark for b1 is the only row in the table, so a count of 0 later shows it
        // was removed with its book.
        DaoSessionProvider.getDaoSession().getBookmarkDao().insert(new Bookmark(null, "b1", 2, "第二章", "书签", 10, 100, 1L));
        // A cover file under b1's cover folder gives delete something on disk to remove.
        File coverDir = BookCoverFiles.getBookFile("b1");
        coverDir.mkdirs();
        new File(coverDir, "cover.jpg").createNewFile();
        startShelf();

        longPress("三体");
        // The long press selected 三体 and this adds 本地书, so one store book and one local book are
        // deleted together.
        select("本地书");
        click(R.id.delete_menu_view);
        clickInDialog(R.id.lib_alert_right);

        assertEquals(Arrays.asList("球状闪电", ""), names());
        assertNull(BookRepository.getInstance().find("b1"));
        assertNull(LocalBookRepository.getInstance().find(local.bookId));
        assertNull(BookProgressRepository.getInstance().find("b1"));
        assertNull(BookProgressRepository.getInstance().find(local.bookId));
        assertEquals(0, DaoSessionProvider.getDaoSession().getBookmarkDao().count());
        assertFalse(coverDir.exists());
        // Deleting a local book takes it off the shelf but leaves its source file in place.
        assertTrue(new File(local.path).exists());
    }

    @Test
    public void renameOneBook() {
        put(book("b1", "三体", 200));
        startShelf();

        longPress("三体");
        click(R.id.rename_menu_view);
        input("三体全集");

        assertEquals("三体全集", BookRepository.getInstance().find("b1").name);
        // The renamed book keeps its place in the grid.
        assertEquals(Arrays.asList("三体全集", ""), names());
    }

    @Test
    public void moveBooksIntoNewAndExistingGroups() {
        Book member = book("b0", "天龙八部", 50);
        member.groupName = "武侠";
        put(member);
        put(book("b1", "三体", 300));
        put(book("b2", "球状闪电", 200));
        put(book("b3", "射雕", 100));
        startShelf();

        longPress("三体");
        select("球状闪电");
        click(R.id.move_group_menu_view);
        tapRow("＋新建分组");
        input("武侠");
        // A name already used by an existing group is refused with a toast; the second input then
        // creates 科幻 for both selected books.
        assertEquals(activity.getString(R.string.book_group_dialog_name_exist), ShadowToast.getTextOfLatestToast());
        input("科幻");

        assertEquals("科幻", BookRepository.getInstance().find("b1").groupName);
        assertEquals("科幻", BookRepository.getInstance().find("b2").groupName);
        // The new group takes the slot of its newest member 三体 (300), followed by 射雕 (100) and
        // then 武侠, whose only member is at 50.
        assertEquals(Arrays.asList("科幻", "射雕", "武侠", ""), names());

        longPress("射雕");
        click(R.id.move_group_menu_view);
        tapRow("武侠");
        assertEquals("武侠", BookRepository.getInstance().find("b3").groupName);
        // Once 射雕 joins 武侠 it appears only inside that group.
        assertEquals(Arrays.asList("科幻", "武侠", ""), names());
        // Both the new group name and the existing one are registered in GroupManager.
        assertTrue(GroupManager.getInstance().getGroupNames().containsAll(Arrays.asList("科幻", "武侠")));
    }
}
