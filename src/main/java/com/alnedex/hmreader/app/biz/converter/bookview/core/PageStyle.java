/*
 * Describes a page's drawing context. It gives the page size as a fixed width and height in pixels
 * and, through PageFlag, the reading model that receives the page's clicks.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.core;

import com.alnedex.hmreader.app.biz.converter.bookview.event.PageFlag;

/**
 * 页面的绘制上下文：页面尺寸，以及接收页面点击的阅读模型
 */
public interface PageStyle extends PageFlag {

    /** 页面的宽高 */
    PageConfig getPageConfig();

    /**
     * 页面的宽高（px）
     */
    class PageConfig {
        private final int width;
        private final int height;

        public PageConfig(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
