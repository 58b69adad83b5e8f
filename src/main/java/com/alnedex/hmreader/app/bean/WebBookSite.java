package com.alnedex.hmreader.app.bean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * A novel site in the site rules: the addresses on it and its kinds of pages.
 */
@Keep
public class WebBookSite {

    public String siteId;

    public String name;

    /** "1" when the site builds its pages in the browser, so the page's html is read again. */
    public String isDynamicPlate;

    /** "1" when the site's pages are read through the Baidu transcoder. */
    public String isBaiduTCX;

    public List<String> urlMatchRegxs;

    public List<WebPlate> webPlates;

    public boolean isDynamicPlate() {
        return "1".equals(isDynamicPlate);
    }
}
