/*
 * Empty-chapter placeholder that only forwards its renderer and page style to EmptyChapterRenderer
 * and draws as it does.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

import com.alnedex.hmreader.app.biz.converter.bookview.core.PageStyle;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.HMRenderer;

/**
 * 章节没有可画的页时的占位页面：提示章节为空
 */
public class PlaceholderPage extends EmptyChapterRenderer {

    public PlaceholderPage(HMRenderer renderer, PageStyle pageStyle) {
        super(renderer, pageStyle);
    }
}
