/*
 * Defines a template for page renderers: the final render method asks the subclass for an event
 * node, stores the background, tags the canvas with this renderer, then calls an optional hook.
 * Subclasses must supply createEventNode and may override onRenderFinished for extra drawing.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer;

import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.iflytek.lab.widget.bookview.RenderConfig;
import com.iflytek.lab.widget.bookview.canvas.HMCanvas;
import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;

public abstract class AbstractPageRenderer implements BookRenderer {
    protected ColorOrBitmapBackground background;

    @Override
    public final BookViewEventNode render(HMCanvas canvas, ColorOrBitmapBackground background, RenderConfig config, int viewIndex) {
        BookViewEventNode eventNode = createEventNode(canvas, background, config, viewIndex);
        // Assigned only after createEventNode returns, so during that call the field still holds
        // the background from the previous render (null on the first).
        this.background = background;
        canvas.setCanvasTag(this);
        onRenderFinished(canvas, background, config);
        return eventNode;
    }

    protected abstract BookViewEventNode createEventNode(HMCanvas canvas, ColorOrBitmapBackground background, RenderConfig config, int viewIndex);

    protected void onRenderFinished(HMCanvas canvas, ColorOrBitmapBackground background, RenderConfig config) {
    }
}
