/*
 * Builds a small two-chapter EPUB in the app's files directory and checks that the reader renders
 * it and turns between its chapters. epubBook writes the zip entry by entry (mimetype, container,
 * OPF package, NCX catalog, then two XHTML chapters), wraps the file in a LocalBook with a
 * progress record and puts it on the shelf. shownPage reads the renderer's private page field by
 * reflection and rebuilds the page text from its items, so the tests compare exactly what was laid
 * out. The public epubBook is also used by the listen tests.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.book.reading.ReaderTestBase;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.EPubContentRenderer;
import com.iflytek.epub.bean.EPubPage;
import com.iflytek.epub.bean.EPubPageItem;
import com.iflytek.epub.reader.xhtml.model.HMPlainTextElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadEpubTest extends ReaderTestBase {

    /**
     * Each call writes one complete entry as UTF-8 bytes and closes it; the caller must close the
     * zip stream once all entries are written.
     */
    private static void entry(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
        zip.closeEntry();
    }

    private static String chapter(String title, String body) {
        // Each chapter is one heading and one paragraph, so a page's text is the title followed
        // directly by the paragraph, as the tests expect.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><body>"
                + "<h1>" + title + "</h1><p>" + body + "</p></body></html>";
    }

    /** A two-chapter epub with an NCX catalog, put on the shelf as a local book. */
    public static LocalBook epubBook() throws Exception {
        return epubBook("c");
    }

    /** The same book, its chapter files named by the given prefix (c1.xhtml, c2.xhtml for "c"). */
    private static LocalBook epubBook(String c) throws Exception {
        // The file name is fixed, so every call overwrites the same file and the last prefix used
        // wins.
        File file = new File(HMApp.getApp().getFilesDir(), "远山.epub");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        // The mimetype entry is written first, as the EPUB container layout expects it as the
        // first entry of the zip.
        entry(zip, "mimetype", "application/epub+zip");
        entry(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
                + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                + "</rootfiles></container>");
        // The prefix goes into every manifest href and every NCX content src, so a prefix such as
        // "c+" puts the plus into each reference the reader must resolve.
        entry(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
                + "version=\"2.0\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>远山</dc:title>"
                + "</metadata><manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                + "<item id=\"c1\" href=\"" + c + "1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"c2\" href=\"" + c + "2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                + "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
        entry(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><navMap>"
                + "<navPoint id=\"n1\"><navLabel><text>第一章 山路</text></navLabel><content src=\"" + c + "1.xhtml\"/></navPoint>"
                + "<navPoint id=\"n2\"><navLabel><text>第二章 山顶</text></navLabel><content src=\"" + c + "2.xhtml\"/></navPoint>"
                + "</navMap></ncx>");
        entry(zip, "OEBPS/" + c + "1.xhtml", chapter("第一章 山路", "山路弯弯，一直通到云里。"));
        entry(zip, "OEBPS/" + c + "2.xhtml", chapter("第二章 山顶", "山顶上看得见整座城。"));
        zip.close();
        LocalBook book = new LocalBook(file.getPath(), null);
        // The book starts with read type READ; put's result is the book the tests open.
        book.setProgress(new BookProgress(book.bookId, 1, 0, Book.BOOK_READ_TYPE_READ, 1));
        return put(book);
    }

    /** The epub page shown: its catalog title, then its text. */
    private String[] shownPage() throws Exception {
        // The renderer keeps the page in a private field named page; getDeclaredField throws
        // NoSuchFieldException if that field is renamed.
        Field field = EPubContentRenderer.class.getDeclaredField("page");
        field.setAccessible(true);
        EPubPage page = (EPubPage) field.get(model().getRenderer());
        StringBuilder text = new StringBuilder();
        // Each plain-text item adds the single character at its offset, so the joined string is
        // the page text in layout order; items of other element kinds are left out.
        for (EPubPageItem item : page.getItems()) {
            if (item.element instanceof HMPlainTextElement) {
                text.append(((HMPlainTextElement) item.element).getText().charAt(item.offset));
            }
        }
        // Returns the catalog entry's text, or null when the page has no catalog item, followed by
        // the text.
        return new String[]{page.mCatalogItem == null ? null : page.mCatalogItem.text, text.toString()};
    }

    @Test
    public void showsTheEpubTextAndTurnsToTheNextChapter() throws Exception {
        open(epubBook());
        assertArrayEquals(new String[]{"第一章 山路", "第一章 山路山路弯弯，一直通到云里。"}, shownPage());
        nextPage();
        assertArrayEquals(new String[]{"第二章 山顶", "第二章 山顶山顶上看得见整座城。"}, shownPage());
        // The last page: the book ends here.
        nextPage();
        // Turning past the last page leaves chapter two shown, and one turn back returns to
        // chapter one.
        assertEquals("第二章 山顶", shownPage()[0]);
        prevPage();
        assertEquals("第一章 山路", shownPage()[0]);
    }

    @Test
    public void readsChapterFilesWithAPlusInTheirName() throws Exception {
        open(epubBook("c+"));
        assertArrayEquals(new String[]{"第一章 山路", "第一章 山路山路弯弯，一直通到云里。"}, shownPage());
    }
}
