/*
 * Off-shelf book page that forwards its renderer and page style to OffShelfPageRenderer and draws
 * exactly as that class does.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

import com.alnedex.hmreader.app.biz.converter.bookview.core.PageStyle;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.HMRenderer;

/**
 * 书籍已下架的页面
 */
public class PlainPage extends OffShelfPageRenderer {

    public PlainPage(HMRenderer renderer, PageStyle pageStyle) {
        super(renderer, pageStyle);
    }
}
