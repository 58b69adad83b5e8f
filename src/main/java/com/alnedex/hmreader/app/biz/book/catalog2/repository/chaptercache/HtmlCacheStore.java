package com.alnedex.hmreader.app.biz.book.catalog2.repository.chaptercache;

import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.MD5Util;
import com.iflytek.lab.util.StringUtils;

import java.io.File;

/**
 * The html of web pages kept on disk by address, so that a page seen in the browser is not
 * fetched again to be parsed.
 */
public class HtmlCacheStore {

    private static final HtmlCacheStore INSTANCE = new HtmlCacheStore();

    public static HtmlCacheStore getInstance() {
        return INSTANCE;
    }

    private File fileOf(String url) {
        File dir = new File(HMApp.getApp().getCacheDir(), "html");
        dir.mkdirs();
        return new File(dir, MD5Util.getMD5(url));
    }

    public void saveHtml(String url, String html) {
        if (StringUtils.isBlank(url) || html == null) {
            return;
        }
        try {
            FileUtils.writeDataToFile(fileOf(url).getAbsolutePath(), html);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /** The kept html of the address, or null. */
    public String getHtml(String url) {
        if (StringUtils.isBlank(url)) {
            return null;
        }
        File file = fileOf(url);
        if (!file.exists()) {
            return null;
        }
        try {
            return FileUtils.readDataFromFile(file.getAbsolutePath());
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return null;
        }
    }
}
