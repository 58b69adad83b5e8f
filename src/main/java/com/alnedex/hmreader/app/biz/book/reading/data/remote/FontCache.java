/*
 * Keeps the font list JSON in one file under the app's external cache directory and uses that
 * file's modification time to choose between the network and the file. loadFonts refreshes only
 * when the file is older than REQUEST_INTERVAL and a network is connected. saveFontCache writes
 * data back using the same age test, so both sides share one path and one time window.
 */
package com.alnedex.hmreader.app.biz.book.reading.data.remote;

import android.content.Context;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.net.LocalFileManager;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.app.biz.book.domain.Font;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.common.net.Request;
import com.alnedex.hmreader.common.net.RequestExecutor;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class FontCache {

    /**
     * 15 minutes in milliseconds: 15 * 60 * 1000 = 900,000.
     */
    private static final long REQUEST_INTERVAL = 15 * 60 * 1000;

    // refreshes from the network only when the local copy is older than REQUEST_INTERVAL
    public void loadFonts(Context context, final ActionCallback<List<Font>> callback) {
        String path = getFontFilePath();
        File jsonFile = new File(path);
        // File.lastModified returns 0 when the file does not exist, so with no cached file the age
        // is huge and a connected device fetches from the network.
        long lastModified = jsonFile.lastModified();
        long current = System.currentTimeMillis();
        if ((current - lastModified) > REQUEST_INTERVAL && IflyHelper.isConnectNetwork(context)) {
            fetchFontsFromNetwork(callback);
        } else {
            loadFontsFromCache(callback);
        }
    }

    private void fetchFontsFromNetwork(final ActionCallback<List<Font>> callback) {
        Request request = Request.create().get().url(UrlConfig.fontsUrl())
                .node("fonts").cacheTime(3600).callback(callback);
        RequestExecutor.getInstance().execute(request);
    }

    private void loadFontsFromCache(final ActionCallback<List<Font>> callback) {
        LocalFileManager.newInstance().node("fonts").file(getFontFilePath()).callback(callback);
    }

    public void saveFontCache(String data) {
        String filePath = getFontFilePath();
        File jsonFile = new File(filePath);
        long lastModified = jsonFile.lastModified();
        long current = System.currentTimeMillis();
        // Data is written only when the stored copy is older than 15 minutes, so a save soon after
        // a recent write is dropped.
        if (current - lastModified > REQUEST_INTERVAL) {
            try {
                FileUtils.writeDataToFile(filePath, data);
            } catch (IOException e) {
                ExceptionHandler.handle(e);
            }
        }
    }

    public static String getFontFilePath() {
        HMApp app = HMApp.getApp();
        File fontDirectory = new File(app.getExternalCacheDir(), "http");
        // Creating the http directory here means callers can write to the returned path without
        // checking the directory themselves.
        if (!fontDirectory.exists()) {
            fontDirectory.mkdirs();
        }
        File fontJsonFile = new File(fontDirectory, "font.json");
        String fontJsonPath = fontJsonFile.getAbsolutePath();
        return fontJsonPath;
    }
}
