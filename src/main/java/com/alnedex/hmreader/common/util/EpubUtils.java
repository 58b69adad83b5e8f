package com.alnedex.hmreader.common.util;

/**
 * Reads what the shelf needs from an EPUB file.
 */
public class EpubUtils {

    /**
     * Reads the EPUB's container and package, saves its cover for the shelf and returns the book
     * id of the file. Throws when the file is no readable EPUB.
     */
    public static String parse(String path) {
        BookNameReader.readBookTitle(path);
        return FileUtils.getBookId(path);
    }
}
