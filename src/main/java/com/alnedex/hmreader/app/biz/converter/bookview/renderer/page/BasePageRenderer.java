/*
 * Base class for page renderers that keeps a PageState, which subclasses query through isPageReady
 * and which is reset after each finished render. This keeps readiness flags from carrying into the
 * next render. canDrawBackground returns true here, so a subclass's partial-repaint path runs only
 * when the subclass overrides it.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.widget.bookview.RenderConfig;
import com.iflytek.lab.widget.bookview.canvas.HMCanvas;
import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.AbstractPageRenderer;

public abstract class BasePageRenderer extends AbstractPageRenderer {
    /**
     * Vertical gap of 5 dp, converted to pixels once when the class loads; EPubContentRenderer
     * adds it above the catalog title baseline.
     */
    static final float gapPx = CommonUtils.dp2px(HMApp.getApp(), 5.0F);
    private PageState renderState = new PageState();

    protected boolean isPageReady(int mask) {
        return renderState.isReady(mask);
    }

    protected boolean canDrawBackground(HMCanvas canvas, ColorOrBitmapBackground background) {
        return true;
    }

    @Override
    protected void onRenderFinished(HMCanvas canvas, ColorOrBitmapBackground background, RenderConfig config) {
        super.onRenderFinished(canvas, background, config);
        // Runs after the superclass finishes, so readiness flags are cleared before the next
        // render.
        resetState();
    }

    public void resetState() {
        renderState.reset();
    }
}
