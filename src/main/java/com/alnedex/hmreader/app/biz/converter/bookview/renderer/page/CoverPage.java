/*
 * Loading page for a chapter that adds nothing to CachedLoadingPageRenderer and passes size,
 * renderer and page style straight to it.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

import com.alnedex.hmreader.app.biz.converter.bookview.core.PageStyle;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.HMRenderer;

/**
 * 章节加载中的页面
 */
public class CoverPage extends CachedLoadingPageRenderer {

    public CoverPage(int width, int height, HMRenderer renderer, PageStyle pageStyle) {
        super(width, height, renderer, pageStyle);
    }
}
