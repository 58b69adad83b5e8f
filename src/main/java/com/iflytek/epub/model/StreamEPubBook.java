package com.iflytek.epub.model;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An EPUB file read straight from its zip: the container names the OPF package, whose metadata
 * gives the title and whose manifest gives the cover image.
 */
public class StreamEPubBook {

    private static final String CONTAINER = "META-INF/container.xml";

    private final String path;
    private String bookName;
    /** Zip entry name of the cover image, null when the package names none. */
    private String coverEntry;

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
        } catch (XmlPullParserException e) {
            throw new IOException("bad epub xml: " + e.getMessage(), e);
        } finally {
            close(in);
            close(zip);
        }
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
        Map<String, String> hrefs = new HashMap<>();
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
            }
        }
        if (coverId != null && hrefs.get(coverId) != null) {
            coverHref = hrefs.get(coverId);
        }
        if (coverHref != null) {
            // hrefs are relative to the folder of the OPF file
            int slash = opfPath.lastIndexOf('/');
            String base = slash >= 0 ? opfPath.substring(0, slash + 1) : "";
            coverEntry = base + URLDecoder.decode(coverHref, "UTF-8");
        }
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
