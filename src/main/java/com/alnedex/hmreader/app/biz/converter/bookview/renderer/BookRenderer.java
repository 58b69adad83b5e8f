package com.alnedex.hmreader.app.biz.converter.bookview.renderer;

import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.iflytek.lab.widget.bookview.RenderConfig;
import com.iflytek.lab.widget.bookview.canvas.HMCanvas;
import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;

/**
 * 一种页面的绘制
 */
public interface BookRenderer {

    /**
     * 把页面画到画布上
     *
     * @return 页面上的点击区域，可为 null
     */
    BookViewEventNode render(HMCanvas canvas, ColorOrBitmapBackground background, RenderConfig config, int viewIndex);
}
