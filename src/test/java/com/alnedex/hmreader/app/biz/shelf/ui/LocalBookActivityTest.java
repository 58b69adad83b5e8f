/*
 * Tests the local-book import screen against real files written to the emulated external storage.
 * setUp writes four book files, one of them in a subfolder, plus a .doc that must not be listed.
 * It also routes RxJava io and main-thread scheduling to the trampoline, so scans and imports
 * finish before the next line runs. start launches the screen through LocalBookActivity.start and
 * builds the activity from the Intent it started. The tests cover the flat scan list with its type
 * filter and ticks, tapping a row to read it at once, and the folder browser with its order and
 * on-shelf marks.
 */
package com.alnedex.hmreader.app.biz.shelf.ui;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.LocalBookRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalBookActivityTest {

    /**
     * Root folder of the seeded files; tests build expected paths from it.
     */
    private File books;

    @Before
    public void setUp() throws Exception {
        // The trampoline runs each scheduled task on the calling thread, so a scan started during
        // setup has filled the list by the time setup returns.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        books = new File(Environment.getExternalStorageDirectory(), "Books");
        write(new File(books, "北京.txt"), "第一章");
        write(new File(books, "安.txt"), "第一章");
        write(new File(books, "Cat.epub"), "epub");
        write(new File(books, "notes.doc"), "not a book");
        write(new File(books, "123/x.txt"), "第一章");
    }

    @After
    public void tearDown() {
        // Resetting both plugin hooks keeps the trampoline from carrying over into other test
        // classes in the same process.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    private LocalBookActivity start() {
        // Calling the public start method yields the Intent the app itself would send, including
        // its extras, instead of a hand-built one.
        LocalBookActivity.start(HMApp.getApp(), false);
        Intent intent = shadowOf(HMApp.getApp()).getNextStartedActivity();
        return Robolectric.buildActivity(LocalBookActivity.class, intent).setup().get();
    }

    @Test
    public void scanListsBooksAndImportsTheTickedOnes() {
        LocalBookActivity activity = start();
        ListView list = (ListView) activity.findViewById(R.id.record_list);
        // The scan walks subfolders: 北京.txt, 安.txt, Cat.epub and 123/x.txt are listed, and
        // notes.doc is not.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.local_book_add_to_shelf, 0), text(activity, R.id.add_to_shelf));
        // With nothing ticked, the button shows a count of zero and is disabled.
        assertTrue(!activity.findViewById(R.id.add_to_shelf).isEnabled());

        activity.findViewById(R.id.classify_epub).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Cat", rowText(list, 0, R.id.local_book_name));
        activity.findViewById(R.id.classify_all).performClick();
        assertEquals(4, list.getAdapter().getCount());

        File ticked = new File(books, "安.txt");
        // Rows are found by file path rather than by index, so the test does not depend on the
        // list order.
        row(list, position(list, ticked)).findViewById(R.id.local_book_check).performClick();
        assertEquals(activity.getString(R.string.local_book_add_to_shelf, 1), text(activity, R.id.add_to_shelf));
        activity.findViewById(R.id.add_to_shelf).performClick();

        assertEquals("成功导入1本书", ShadowToast.getTextOfLatestToast());
        LocalBook stored = LocalBookRepository.getInstance().findByPath(ticked.getAbsolutePath());
        // A .txt import is stored with type 2, against 4 for the epub in the next test; only the
        // ticked file is imported.
        assertEquals(2, stored.getType());
        assertNull(LocalBookRepository.getInstance().findByPath(new File(books, "北京.txt").getAbsolutePath()));
        // The row is rebuilt from the adapter, so its on-shelf mark reflects the import.
        assertEquals(View.VISIBLE, row(list, position(list, ticked)).findViewById(R.id.local_book_on_shelf).getVisibility());

        activity.findViewById(R.id.select_all_layout).performClick();
        // Select all ticks only the three books not yet on the shelf, so the count is 3 rather
        // than 4; a second click clears the selection.
        assertEquals(activity.getString(R.string.local_book_add_to_shelf, 3), text(activity, R.id.add_to_shelf));
        activity.findViewById(R.id.select_all_layout).performClick();
        assertEquals(activity.getString(R.string.local_book_add_to_shelf, 0), text(activity, R.id.add_to_shelf));
    }

    @Test
    public void tappingABookPutsItOnTheShelfAndReadsIt() {
        LocalBookActivity activity = start();
        ListView list = (ListView) activity.findViewById(R.id.record_list);
        File epub = new File(books, "Cat.epub");
        row(list, position(list, epub)).performClick();
        // The reader is started through the main looper, which must be drained before the next
        // started activity is read.
        shadowOf(activity.getMainLooper()).idle();

        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookReadListenActivity.class.getName(), reader.getComponent().getClassName());
        LocalBook stored = LocalBookRepository.getInstance().findByPath(epub.getAbsolutePath());
        assertEquals(4, stored.getType());
    }

    @Test
    public void folderBrowserListsFoldersFirstThenBooksByPinyin() throws Exception {
        // Putting 北京.txt on the shelf first gives the folder browser one row that must show the
        // on-shelf mark.
        LocalBook onShelf = new LocalBook(new File(books, "北京.txt").getAbsolutePath(), null);
        LocalBookRepository.getInstance().save(onShelf);
        LocalBookActivity activity = start();
        activity.findViewById(R.id.mode_dir).performClick();
        ListView list = (ListView) activity.findViewById(R.id.dir_list);
        // Row 0 is the storage root shown by its name; clicking it enters the root, and the next
        // click enters Books.
        assertEquals(Environment.getExternalStorageDirectory().getName(), rowText(list, 0, R.id.dir_item_name));

        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(position(list, "Books"));
        assertEquals(books.getAbsolutePath(), text(activity, R.id.dir_path));
        // the folder first, then by pinyin initial: 安 (A), 北京 (B), Cat; the .doc is left out
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("123", rowText(list, 0, R.id.dir_item_name));
        assertEquals(activity.getString(R.string.local_book_folder_count, 1), rowText(list, 0, R.id.dir_item_info));
        assertEquals("安", rowText(list, 1, R.id.dir_item_name));
        assertEquals("北京", rowText(list, 2, R.id.dir_item_name));
        assertEquals("Cat", rowText(list, 3, R.id.dir_item_name));
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.dir_item_on_shelf).getVisibility());
        // Row 2 is 北京, saved before the screen started; row 1 is 安, which is not on the shelf.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.dir_item_on_shelf).getVisibility());

        // In the folder view a row click ticks the file; add_to_shelf then imports it, and the row
        // shows the mark.
        shadowOf(list).performItemClick(3);
        activity.findViewById(R.id.add_to_shelf).performClick();
        assertNotNull(LocalBookRepository.getInstance().findByPath(new File(books, "Cat.epub").getAbsolutePath()));
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.dir_item_on_shelf).getVisibility());

        // Back moves up one folder to the storage root rather than leaving the screen.
        activity.onBackPressed();
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), text(activity, R.id.dir_path));
    }

    private static void write(File file, String text) throws Exception {
        // Missing folders are created first, which 123/x.txt needs.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    private static String text(LocalBookActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int position) {
        // Passing null as convertView makes the adapter build a fresh row from its current data,
        // so marks changed after an import are seen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static int position(ListView list, File file) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches on the filePath of the adapter item, cast to LocalBookItem; if no row
            // matches, the test fails with an AssertionError.
            if (file.getAbsolutePath().equals(((com.alnedex.hmreader.app.biz.shelf.domain.LocalBookItem) list.getAdapter().getItem(i)).filePath)) {
                return i;
            }
        }
        throw new AssertionError(file + " not listed");
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches on the folder or file name shown in the browser rows; if no row matches, the
            // test fails with an AssertionError.
            if (name.equals(rowText(list, i, R.id.dir_item_name))) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
