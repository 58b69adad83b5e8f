package com.alnedex.hmreader.app.biz.book.bean;

/**
 * Takes one value (a name, a link, the text) out of a page or an address.
 */
public interface HMExtractor {

    /** Null when the value isn't there. */
    String extract(String source);
}
