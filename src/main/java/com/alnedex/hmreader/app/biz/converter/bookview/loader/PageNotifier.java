/*
 * Callback signalling that the first opened chapter reached its reading position.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.loader;

/**
 * 阅读模型对页面状态的通知
 */
public class PageNotifier {

    public interface PageListener {
        /** 打开的第一章已定位到阅读位置 */
        void onReady();
    }
}
