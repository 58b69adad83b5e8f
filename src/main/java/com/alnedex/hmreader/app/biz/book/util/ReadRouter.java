/*
 * Broadcasts night-mode changes inside the app and reports reading-page events through
 * BaseStatistics.report. Each report starts from bookData, which fills the book's params and
 * d_path, then adds the keys for that event and sends them under a fixed event name.
 */
package com.alnedex.hmreader.app.biz.book.util;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.alnedex.hmreader.app.base.stat.BaseStatistics;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.common.HMApp;

import java.util.HashMap;

/**
 * 阅读页与应用其他页面之间的通知，以及阅读页的统计
 */
public class ReadRouter extends BaseStatistics {

    /** Local broadcast telling the reader that the night mode changed. */
    public static final String ACTION_NIGHT_MODE = "com.alnedex.hmread.CHANGE_NIGHT_MODE";

    /**
     * @param fromReader whether the reader itself switched the mode
     * @param mode       1 night, 0 day
     */
    public static void notifyNightMode(boolean fromReader, int mode) {
        Intent intent = new Intent(ACTION_NIGHT_MODE);
        intent.putExtra("fromReader", fromReader);
        intent.putExtra("mode", mode);
        // Only receivers registered with LocalBroadcastManager in this app's process get the
        // intent; the extras carry the caller's flag and the mode int unchanged.
        LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(intent);
    }

    /** 阅读页打开 */
    public static void reportPageStart(String pagePath, IBook book, Bundle extras) {
        HashMap<String, String> data = bookData(pagePath, book);
        // The extras' params go into the same map after the book params, so a key in both ends up
        // with the extras' value.
        putBundleParams(extras, data);
        report("READ_PAGE_START", data);
    }

    /** 在目录里点了一章 */
    public static void record(String pagePath, IBook book) {
        report("CATALOG_CHAPTER_CLICK", bookData(pagePath, book));
    }

    /** 阅读页离开 */
    public static void reportPageEnd(String pagePath, IBook book) {
        report("READ_PAGE_END", bookData(pagePath, book));
    }

    /**
     * 从阅读页去听书
     *
     * @param from 入口：0 菜单，1 菜单听书按钮，其他为播放器的来源
     */
    public static void reportListen(String pagePath, IBook book, int from) {
        HashMap<String, String> data = bookData(pagePath, book);
        // The entry code goes as its decimal text, for example 1 becomes "1".
        data.put("d_from", String.valueOf(from));
        report("READ_TO_LISTEN", data);
    }

    /** 从阅读页去选主播 */
    public static void reportAnchor(String pagePath, IBook book, int from) {
        HashMap<String, String> data = bookData(pagePath, book);
        data.put("d_from", String.valueOf(from));
        report("READ_TO_ANCHOR", data);
    }

    /** 拖动章节进度跳到某章 */
    public static void onChapterJump(String pagePath, IBook book, String chapterIndex) {
        HashMap<String, String> data = bookData(pagePath, book);
        // Passed through as given; unlike onChapterChanged, no conversion from an int happens
        // here.
        data.put("d_chapter", chapterIndex);
        report("READ_CHAPTER_JUMP", data);
    }

    /** 阅读中换了章节 */
    public static void onChapterChanged(String pagePath, IBook book, int chapterIndex, Bundle args, boolean isPlaying) {
        HashMap<String, String> data = bookData(pagePath, book);
        putBundleParams(args, data);
        // Put after putBundleParams, so d_chapter and d_playing override any same-named key taken
        // from args; d_playing is "true" or "false".
        data.put("d_chapter", String.valueOf(chapterIndex));
        data.put("d_playing", String.valueOf(isPlaying));
        report("READ_CHAPTER_CHANGED", data);
    }

    private static HashMap<String, String> bookData(String pagePath, IBook book) {
        HashMap<String, String> data = new HashMap<>();
        putBookParams(data, book);
        // Set after putBookParams, so the page path wins over any d_path the book params might
        // add.
        data.put("d_path", pagePath);
        return data;
    }
}
