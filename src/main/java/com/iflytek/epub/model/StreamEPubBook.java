package com.iflytek.epub.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Xml;

import com.iflytek.epub.reader.xhtml.XhtmlParser;
import com.iflytek.epub.reader.xhtml.model.HMParagraph;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An EPUB file read straight from its zip: the container names the OPF package, whose metadata
 * gives the title and whose manifest gives the cover image. The spine gives the reading order of
 * the content files, and the toc (NCX, or the EPUB 3 nav page) the catalog.
 */
public class StreamEPubBook {

    private static final String CONTAINER = "META-INF/container.xml";

    private final String path;
    private String bookName;
    /** Zip entry name of the cover image, null when the package names none. */
    private String coverEntry;
    /** Zip entry names of the spine's content files, in reading order. */
    private final List<String> spinePaths = new ArrayList<>();
    /** Zip entry name of the NCX toc, or of the EPUB 3 nav page. */
    private String tocEntry;
    private boolean tocIsNav;
    private EPubCatalog catalog;
    private boolean metaParsed;
    /** 1 只有试读部分的文件，2 整本书的文件 */
    private int bookStatus;

    public StreamEPubBook(String path) {
        this.path = path;
    }

    /**
     * Reads the container and the OPF package. Throws when the file is no zip or lacks either
     * part.
     */
    public void parseMetaSync() throws IOException {
        ZipFile zip = new ZipFile(path);
        InputStream in = null;
        try {
            in = open(zip, CONTAINER);
            String opfPath = readRootFile(in);
            close(in);
            if (opfPath == null) {
                throw new IOException("no rootfile in " + CONTAINER);
            }
            in = open(zip, opfPath);
            readPackage(in, opfPath);
            metaParsed = true;
        } catch (XmlPullParserException e) {
            throw new IOException("bad epub xml: " + e.getMessage(), e);
        } finally {
            close(in);
            close(zip);
        }
    }

    /**
     * Reads the container and package once, in the background. Emits error 1 when the file is no
     * readable epub.
     */
    public io.reactivex.Observable<EPubError> prepare() {
        return io.reactivex.Observable.fromCallable(new java.util.concurrent.Callable<EPubError>() {
            @Override
            public EPubError call() {
                if (!metaParsed) {
                    try {
                        parseMetaSync();
                    } catch (IOException e) {
                        return new EPubError(1, e.getMessage());
                    }
                }
                return EPubError.ok();
            }
        });
    }

    /** The paragraphs of one spine file; error 2 when it can't be read. */
    public io.reactivex.Observable<EPubDTO<List<HMParagraph>>> parseSpineContent(final int spineIndex) {
        return io.reactivex.Observable.fromCallable(new java.util.concurrent.Callable<EPubDTO<List<HMParagraph>>>() {
            @Override
            public EPubDTO<List<HMParagraph>> call() {
                try {
                    return EPubDTO.success(parseSpineSync(spineIndex));
                } catch (IOException e) {
                    return EPubDTO.error(new EPubError(2, e.getMessage()));
                }
            }
        });
    }

    /**
     * The catalog entries a spine file can fall under: those pointing at it or at an earlier file,
     * in catalog order. Empty without a catalog.
     */
    public List<EPubCatalogItem> parseCatalogIndex(int spineIndex) {
        List<EPubCatalogItem> result = new ArrayList<>();
        if (catalog != null) {
            for (EPubCatalogItem item : catalog.getItems()) {
                if (item.spineIndex <= spineIndex) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    public int getBookStatus() {
        return bookStatus;
    }

    public void setBookStatus(int bookStatus) {
        this.bookStatus = bookStatus;
    }

    public String getBookName() {
        return bookName;
    }

    /**
     * Writes the cover image to coverPath; false when the book has no cover or it can't be read.
     */
    public boolean parseCoverImageSync(String coverPath) {
        if (coverEntry == null || coverPath == null) {
            return false;
        }
        ZipFile zip = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            zip = new ZipFile(path);
            in = open(zip, coverEntry);
            File coverFile = new File(coverPath);
            File parent = coverFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(coverFile);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
            close(out);
            close(zip);
        }
    }

    private static String readRootFile(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = newParser(in);
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "rootfile".equals(parser.getName())) {
                return parser.getAttributeValue(null, "full-path");
            }
        }
        return null;
    }

    private void readPackage(InputStream in, String opfPath) throws IOException, XmlPullParserException {
        XmlPullParser parser = newParser(in);
        String coverId = null;
        String coverHref = null;
        String tocId = null;
        String navHref = null;
        Map<String, String> hrefs = new HashMap<>();
        List<String> spineIds = new ArrayList<>();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("title".equals(name) && bookName == null) {
                bookName = parser.nextText().trim();
            } else if ("meta".equals(name) && "cover".equals(parser.getAttributeValue(null, "name"))) {
                // EPUB 2: <meta name="cover" content="manifest item id"/>
                coverId = parser.getAttributeValue(null, "content");
            } else if ("item".equals(name)) {
                String href = parser.getAttributeValue(null, "href");
                String properties = parser.getAttributeValue(null, "properties");
                hrefs.put(parser.getAttributeValue(null, "id"), href);
                // EPUB 3: the manifest item with the cover-image property
                if (properties != null && properties.contains("cover-image")) {
                    coverHref = href;
                }
                if (properties != null && properties.contains("nav")) {
                    navHref = href;
                }
            } else if ("spine".equals(name)) {
                tocId = parser.getAttributeValue(null, "toc");
            } else if ("itemref".equals(name)) {
                spineIds.add(parser.getAttributeValue(null, "idref"));
            }
        }
        // hrefs are relative to the folder of the OPF file
        int slash = opfPath.lastIndexOf('/');
        String base = slash >= 0 ? opfPath.substring(0, slash + 1) : "";
        if (coverId != null && hrefs.get(coverId) != null) {
            coverHref = hrefs.get(coverId);
        }
        if (coverHref != null) {
            coverEntry = normalize(base + decodeHref(coverHref));
        }
        spinePaths.clear();
        for (String id : spineIds) {
            String href = hrefs.get(id);
            if (href != null) {
                spinePaths.add(normalize(base + decodeHref(href)));
            }
        }
        if (tocId != null && hrefs.get(tocId) != null) {
            tocEntry = normalize(base + decodeHref(hrefs.get(tocId)));
            tocIsNav = false;
        } else if (navHref != null) {
            tocEntry = normalize(base + decodeHref(navHref));
            tocIsNav = true;
        }
    }

    /** Number of content files in the spine; 0 before parseMetaSync. */
    public int getSpineCount() {
        return spinePaths.size();
    }

    /**
     * The paragraphs of one spine content file. Throws when the index is out of range or the file
     * can't be read.
     */
    public List<HMParagraph> parseSpineSync(int spineIndex) throws IOException {
        if (spineIndex < 0 || spineIndex >= spinePaths.size()) {
            throw new IOException("no spine item " + spineIndex);
        }
        String entry = spinePaths.get(spineIndex);
        return XhtmlParser.parse(readText(entry), entry);
    }

    /**
     * Reads the toc into the catalog; each entry points at the spine file it links to. A book
     * without a toc, or with an unreadable one, gets an empty catalog.
     */
    public void parseCatalogSync() {
        EPubCatalog result = new EPubCatalog();
        if (tocEntry != null) {
            try {
                String xml = readText(tocEntry);
                int slash = tocEntry.lastIndexOf('/');
                String base = slash >= 0 ? tocEntry.substring(0, slash + 1) : "";
                org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse(xml, "", tocIsNav
                        ? org.jsoup.parser.Parser.htmlParser() : org.jsoup.parser.Parser.xmlParser());
                if (tocIsNav) {
                    for (org.jsoup.nodes.Element a : doc.select("nav a[href]")) {
                        addCatalogItem(result, a.text(), base, a.attr("href"));
                    }
                } else {
                    for (org.jsoup.nodes.Element point : doc.select("navPoint")) {
                        org.jsoup.nodes.Element label = point.select("navLabel > text").first();
                        org.jsoup.nodes.Element content = point.select("content").first();
                        if (label != null && content != null) {
                            addCatalogItem(result, label.text(), base, content.attr("src"));
                        }
                    }
                }
            } catch (IOException ignored) {
                // an unreadable toc leaves the catalog empty
            }
        }
        catalog = result;
    }

    private void addCatalogItem(EPubCatalog result, String title, String base, String href) throws IOException {
        int hash = href.indexOf('#');
        String path = base + decodeHref(hash >= 0 ? href.substring(0, hash) : href);
        int spineIndex = spinePaths.indexOf(normalize(path));
        if (spineIndex >= 0 && title.trim().length() > 0) {
            result.add(new EPubCatalogItem(title.trim(), spineIndex));
        }
    }

    public EPubCatalog getCatalog() {
        return catalog;
    }

    /**
     * The catalog entry a position of a spine file falls under: the last entry pointing at that
     * file or an earlier one. Null before any entry or without a catalog.
     */
    public EPubCatalogItem offset2CatalogItem(int spineIndex, int offset) {
        EPubCatalogItem found = null;
        if (catalog != null) {
            for (EPubCatalogItem item : catalog.getItems()) {
                if (item.spineIndex <= spineIndex) {
                    found = item;
                }
            }
        }
        return found;
    }

    /**
     * An image of the book, scaled down by powers of two until it fits maxWidth x maxHeight. Null
     * when it can't be read or decoded.
     */
    public Bitmap readImage(String entryName, int maxWidth, int maxHeight) {
        try {
            byte[] bytes = readBytes(entryName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (IOException e) {
            return null;
        }
    }

    private String readText(String entryName) throws IOException {
        byte[] bytes = readBytes(entryName);
        if (bytes.length >= 2 && (bytes[0] & 0xff) == 0xFF && (bytes[1] & 0xff) == 0xFE) {
            return new String(bytes, 2, bytes.length - 2, "UTF-16LE");
        }
        if (bytes.length >= 2 && (bytes[0] & 0xff) == 0xFE && (bytes[1] & 0xff) == 0xFF) {
            return new String(bytes, 2, bytes.length - 2, "UTF-16BE");
        }
        int skip = bytes.length >= 3 && (bytes[0] & 0xff) == 0xEF && (bytes[1] & 0xff) == 0xBB && (bytes[2] & 0xff) == 0xBF ? 3 : 0;
        return new String(bytes, skip, bytes.length - skip, "UTF-8");
    }

    private byte[] readBytes(String entryName) throws IOException {
        ZipFile zip = new ZipFile(path);
        InputStream in = null;
        try {
            in = open(zip, entryName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            close(in);
            close(zip);
        }
    }

    /** Percent-decodes an href, keeping a literal plus sign as it is. */
    private static String decodeHref(String href) throws IOException {
        return URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
    }

    /** Resolves "./" and "../" in a zip entry path. */
    private static String normalize(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (part.isEmpty() || ".".equals(part)) {
                continue;
            }
            if ("..".equals(part)) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else {
                parts.add(part);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(part);
        }
        return sb.toString();
    }

    private static InputStream open(ZipFile zip, String entryName) throws IOException {
        ZipEntry entry = zip.getEntry(entryName);
        if (entry == null) {
            throw new IOException("missing " + entryName);
        }
        return zip.getInputStream(entry);
    }

    private static XmlPullParser newParser(InputStream in) throws XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        return parser;
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
