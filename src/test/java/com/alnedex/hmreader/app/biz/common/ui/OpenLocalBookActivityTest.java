/*
 * Robolectric tests for opening a book file that another app hands over with ACTION_VIEW. setUp
 * makes RxJava's io and main-thread schedulers run tasks in place, so background loading finishes
 * inside the calling step. It also registers FilesProvider under the test.files authority, so
 * content URIs resolve to files in external storage. The open helper drives the chain:
 * OpenLocalBookActivity takes the intent and starts MainActivity_, which is built and passed to
 * FirstRun.accept, and the next started intent is returned. The tests cover an EPUB from a content
 * URI, a TXT from a file URI, when the reader starts relative to the save, and a broken EPUB that
 * is reported and never shelved.
 */
package com.alnedex.hmreader.app.biz.common.ui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.LocalBookDao;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.common.db.DaoSessionProvider;
import com.alnedex.hmreader.common.file.BookCoverFiles;
import com.alnedex.hmreader.common.util.BookNameReader;
import com.facebook.soloader.SoLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenLocalBookActivityTest {

    /**
     * Written as the EPUB's cover image entry; the cover file the app extracts must equal these
     * bytes exactly.
     */
    private static final byte[] COVER = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    /** Hands out the files of the test folder, as a file manager's provider does. */
    public static class FilesProvider extends ContentProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // getLastPathSegment returns the decoded segment, so an encoded name like the one
                // built in the EPUB test maps back to the file of that name directly under
                // external storage.
                return ParcelFileDescriptor.open(new File(Environment.getExternalStorageDirectory(), uri.getLastPathSegment()),
                        ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception e) {
                // Failing to open is rethrown rather than answered with null, so a missing file
                // shows up as an error.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // the main screen's shelf shows Fresco views; Robolectric gives the app no native library folder
        SoLoader.setInTestMode();
        // trampoline runs each task on the calling thread at once, so blockingFirst and activity
        // setup return only after background work is done.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        // The authority must match the one in the content URI the EPUB test builds.
        Robolectric.setupContentProvider(FilesProvider.class, "test.files");
    }

    @After
    public void tearDown() {
        // Restores the default schedulers so other test classes are not left with in-place
        // execution.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /** Lets OpenLocalBookActivity take the intent, then the main screen it starts. */
    private Intent open(Intent view) {
        // OpenLocalBookActivity starts the main screen from the application context, so the start
        // is recorded on the app's shadow, not on the activity's.
        Robolectric.buildActivity(OpenLocalBookActivity.class, view).setup();
        Intent main = shadowOf(HMApp.getApp()).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
        // Builds the main screen from the recorded intent; since schedulers run in place, any
        // reader start it triggers is already recorded when this returns.
        FirstRun.accept(Robolectric.buildActivity(MainActivity_.class, main).setup().get());
        // null when the main screen started nothing further, as in the broken EPUB test.
        return shadowOf(HMApp.getApp()).getNextStartedActivity();
    }

    @Test
    public void epubFromAnotherAppIsCopiedPutOnTheShelfAndRead() throws Exception {
        writeEpub(new File(Environment.getExternalStorageDirectory(), "三体.epub"));
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.parse("content://test.files/" + Uri.encode("三体.epub")), "application/epub+zip");
        // Checks that the manifest routes a content URI with the EPUB MIME type to
        // OpenLocalBookActivity as the first match.
        List<ResolveInfo> handlers = HMApp.getApp().getPackageManager().queryIntentActivities(view, 0);
        assertEquals(OpenLocalBookActivity.class.getName(), handlers.get(0).activityInfo.name);

        Intent reader = open(view);

        assertEquals(BookReadListenActivity.class.getName(), reader.getComponent().getClassName());
        List<LocalBook> shelf = DaoSessionProvider.getDaoSession().getLocalBookDao().loadAll();
        assertEquals(1, shelf.size());
        LocalBook book = shelf.get(0);
        // This EPUB is expected to be stored with type 4; the TXT test expects 2.
        assertEquals(4, book.getType());
        assertEquals("三体", book.getName());
        File copy = new File(book.getPath());
        assertEquals("三体.epub", copy.getName());
        // The stored path must name a file with the source's name and byte length.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "三体.epub").length(), copy.length());
        // The OPF href is percent-encoded (cover%20a.png) while the zip entry holds a literal
        // space, so this passes only if the cover href is decoded before lookup.
        assertArrayEquals(COVER, read(BookCoverFiles.getEpubCoverFile(book.getPath())));
        // The title read back from the stored file comes from the OPF's dc:title.
        assertEquals("三体", BookNameReader.readBookTitle(book.getPath()));
    }

    @Test
    public void txtFileFromAnotherAppIsRead() throws Exception {
        // An upper-case extension in a subfolder; the book is then looked up by a path equal to
        // this file's, so the TXT is shelved at its own location.
        File txt = new File(Environment.getExternalStorageDirectory(), "Download/诗.TXT");
        txt.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(txt);
        out.write("床前明月光".getBytes("UTF-8"));
        out.close();

        Intent reader = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(txt)));

        assertEquals(BookReadListenActivity.class.getName(), reader.getComponent().getClassName());
        LocalBook book = DaoSessionProvider.getDaoSession().getLocalBookDao().queryBuilder()
                .where(LocalBookDao.Properties.Path.eq(txt.getPath())).unique();
        assertEquals(2, book.getType());
    }

    @Test
    public void readerOpensOnceTheBookIsSaved() throws Exception {
        // Unlike open, the main screen is accepted here before the queueing scheduler is
        // installed, so its own setup loads already ran in place.
        FirstRun.accept(Robolectric.buildActivity(MainActivity_.class).setup().get());
        // background work waits in a queue and runs a task at a time: the test sees when the reader opens
        List<Runnable> io = new ArrayList<>();
        // Schedulers.from(io::add) only appends each task to the list; nothing runs until the loop
        // below pulls it.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(io::add));
        File txt = new File(Environment.getExternalStorageDirectory(), "诗.txt");
        FileOutputStream out = new FileOutputStream(txt);
        out.write("床前明月光".getBytes("UTF-8"));
        out.close();
        Robolectric.buildActivity(OpenLocalBookActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(txt))).setup();
        // The main screen is built from the intent OpenLocalBookActivity recorded, with its
        // background tasks left waiting in the queue.
        Robolectric.buildActivity(MainActivity_.class, shadowOf(HMApp.getApp()).getNextStartedActivity()).setup();

        Intent reader = null;
        // Runs one queued task and checks after each whether the reader was started; if the queue
        // empties first, reader stays null and the check below fails.
        while (reader == null && !io.isEmpty()) {
            io.remove(0).run();
            reader = shadowOf(HMApp.getApp()).getNextStartedActivity();
        }
        assertEquals(BookReadListenActivity.class.getName(), reader.getComponent().getClassName());
        // At the moment the reader started, the book's row must already exist exactly once.
        assertEquals(1, DaoSessionProvider.getDaoSession().getLocalBookDao().queryBuilder()
                .where(LocalBookDao.Properties.Path.eq(txt.getPath())).count());
        // the start's other loads end too, so none stays under way for a later test
        while (!io.isEmpty()) {
            // Tasks run here may queue more; the loop keeps going until the list stays empty.
            io.remove(0).run();
        }
    }

    @Test
    public void brokenEpubIsReportedAndNotShelved() throws Exception {
        File broken = new File(Environment.getExternalStorageDirectory(), "坏.epub");
        FileOutputStream out = new FileOutputStream(broken);
        out.write("this is no zip".getBytes("UTF-8"));
        out.close();

        Intent next = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(broken)));

        // No activity may follow the main screen for a file that fails to open.
        assertEquals(null, next);
        assertEquals("打开文件失败", ShadowToast.getTextOfLatestToast());
        assertTrue(DaoSessionProvider.getDaoSession().getLocalBookDao().loadAll().isEmpty());
    }

    /** A small valid EPUB 2: container, OPF with title, author and cover, one chapter. */
    private static void writeEpub(File file) throws Exception {
        // Entries are written in the order a reader follows: mimetype, then container, then the
        // OPF it points to, then content.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        put(zip, "mimetype", "application/epub+zip".getBytes("UTF-8"));
        // full-path points at OEBPS/content.opf, so hrefs in the OPF resolve relative to OEBPS.
        put(zip, "META-INF/container.xml", ("<?xml version=\"1.0\"?><container version=\"1.0\" "
                + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                + "</rootfiles></container>").getBytes("UTF-8"));
        // meta name cover names manifest id cover-img, whose encoded href resolves to
        // OEBPS/images/cover a.png.
        put(zip, "OEBPS/content.opf", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>三体</dc:title>"
                + "<dc:creator>刘慈欣</dc:creator><dc:identifier id=\"id\">b1</dc:identifier>"
                + "<meta name=\"cover\" content=\"cover-img\"/></metadata>"
                + "<manifest><item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"cover-img\" href=\"images/cover%20a.png\" media-type=\"image/png\"/></manifest>"
                + "<spine><itemref idref=\"c1\"/></spine></package>").getBytes("UTF-8"));
        put(zip, "OEBPS/c1.xhtml", "<html><body><p>第一章</p></body></html>".getBytes("UTF-8"));
        put(zip, "OEBPS/images/cover a.png", COVER);
        zip.close();
    }

    /**
     * Each entry is opened, written and closed in turn before the next one starts.
     */
    private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /**
     * Reads the whole file into one array sized from its length; the cast to int limits this to
     * files under 2 GB.
     */
    private static byte[] read(File file) throws Exception {
        RandomAccessFile in = new RandomAccessFile(file, "r");
        byte[] data = new byte[(int) in.length()];
        in.readFully(data);
        in.close();
        return data;
    }
}
