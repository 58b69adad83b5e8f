package com.alnedex.hmreader.app.biz.book.bean.model;

import com.alnedex.hmreader.app.bean.WebBookSite;
import com.alnedex.hmreader.app.bean.WebPlate;
import com.iflytek.lab.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The rules of one novel site: which addresses belong to it and which kind of page each is.
 */
public class WebsiteMatcher {

    public final WebBookSite mWebSite;

    private final List<Pattern> urlPatterns = new ArrayList<>();

    private final List<WebPlatePattern> platePatterns = new ArrayList<>();

    public WebsiteMatcher(WebBookSite webSite) {
        this.mWebSite = webSite;
        if (webSite.urlMatchRegxs != null) {
            for (String regx : webSite.urlMatchRegxs) {
                urlPatterns.add(Pattern.compile(regx));
            }
        }
        if (webSite.webPlates != null) {
            for (WebPlate plate : webSite.webPlates) {
                platePatterns.add(new WebPlatePattern(plate, isBaiduTCX()));
            }
        }
    }

    public WebBookSite getWebSite() {
        return mWebSite;
    }

    public String getName() {
        return mWebSite.name;
    }

    public boolean isBaiduTCX() {
        return "1".equals(mWebSite.isBaiduTCX);
    }

    /** Whether the address is on this site. */
    public boolean isMatch(String url) {
        if (url != null) {
            for (Pattern pattern : urlPatterns) {
                if (pattern.matcher(url).find()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The first kind of page the address belongs to, its query parameters sorted as for the
     * chapter links; null for none.
     */
    public WebPlatePattern selectPlate(String url) {
        String reordered = StringUtils.reorderUriParameters(url);
        for (WebPlatePattern plate : platePatterns) {
            if (plate.isMatch(reordered)) {
                return plate;
            }
        }
        return null;
    }
}
