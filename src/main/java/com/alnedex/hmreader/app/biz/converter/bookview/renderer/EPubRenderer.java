/*
 * Builds one page renderer per instance from an integer mode fixed at construction. Static
 * factories set the mode, and renderPage switches on it to create a loading, error,
 * download-progress, off-shelf, pay or content helper and draw it onto the canvas. Only the
 * content mode keeps a prepared EPubContentRenderer, built once in createPageRenderer with the
 * notch height and margins. Every other mode constructs a fresh helper on each draw. Each call to
 * renderPage logs its elapsed time.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer;

import android.graphics.Color;

import com.iflytek.epub.bean.EPubPage;
import com.iflytek.lab.bean.Boolean3;
import com.iflytek.lab.bean.IntPair;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.ScreenCompat;
import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.iflytek.lab.widget.bookview.RenderConfig;
import com.iflytek.lab.widget.bookview.canvas.HMCanvas;
import com.iflytek.lab.widget.bookview.renderer.BaseRenderer;
import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.converter.bookview.data.DownloadProgress;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.CachedLoadingPageRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.EPubContentRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.LoadingPageRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.NetworkErrorPageRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.OffShelfPageRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.PayPageRenderer;

public class EPubRenderer extends BaseRenderer {
    private DownloadProgress dataSource;

    /**
     * Selects the case in renderPage; factories set 1, 2, 3, 8, 9, 13, 14 or 15, and any other
     * value makes renderPage return null.
     */
    private int renderMode;

    /**
     * Set only by createPageRenderer; mode 2 dereferences it, so other factories must never use
     * that mode.
     */
    private EPubContentRenderer pageRenderer;

    private EPubRenderer(DownloadProgress dataSource, int renderMode) {
        this.renderMode = renderMode;
        this.dataSource = dataSource;
    }

    public static EPubRenderer createNotchRenderer(DownloadProgress dataSource) {
        return new EPubRenderer(dataSource, 13);
    }

    public static EPubRenderer createBookErrorRenderer(DownloadProgress dataSource) {
        return new EPubRenderer(dataSource, 14);
    }

    public static EPubRenderer createContentErrorRenderer(DownloadProgress dataSource) {
        return new EPubRenderer(dataSource, 15);
    }

    public static EPubRenderer createLoadingRenderer(DownloadProgress dataSource) {
        return new EPubRenderer(dataSource, 1);
    }

    public static EPubRenderer createDownloadRenderer(DownloadProgress dataSource) {
        return new EPubRenderer(dataSource, 8);
    }

    public static EPubRenderer createPlaceholderRenderer(DownloadProgress dataSource) {
        return new EPubRenderer(dataSource, 3);
    }

    public static EPubRenderer createBlankRenderer(DownloadProgress dataSource) {
        return new EPubRenderer(dataSource, 9);
    }

    /**
     * The notch height is probed once here, Huawei first and then OPPO, and stays 0 when neither
     * reports a notch or the OPPO size is null. It is passed to the content renderer so that
     * content can be laid out around the cutout.
     */
    public static EPubRenderer createPageRenderer(
            DownloadProgress dataSource,
            EPubPage page,
            int margetTop,
            int marginBottom) {
        EPubRenderer renderer = new EPubRenderer(dataSource, 2);
        int notchHeight = 0;
        if (ScreenCompat.hasNotchInScreenForHuawei(HMApp.getApp())) {//华为标准
            notchHeight = ScreenCompat.getNotchHeightForHuawei(HMApp.getApp());
        } else if (ScreenCompat.hasNotchOppo(HMApp.getApp()) == Boolean3.TRUE) {//oppo标准
            IntPair pair = ScreenCompat.getNotchSizeOppo(HMApp.getApp());
            if (pair != null) {
                notchHeight = pair.second;
            }
        }
        // setIndex returns the renderer, so its chapter and page index are set before it is
        // stored.
        renderer.pageRenderer = new EPubContentRenderer(page, renderer, dataSource, notchHeight).setIndex(page.chapterIndex, page.pageIndex);
        renderer.pageRenderer.setMargins(margetTop, marginBottom);
        return renderer;
    }

    @Override
    public String getDebugInfo() {
        return null;
    }

    private static final int brownColor = Color.parseColor("#473722");
    private static final int blueColor = Color.parseColor("#5385DA");

    @Override
    public BookViewEventNode renderPage(HMCanvas canvas, ColorOrBitmapBackground background, RenderConfig renderConfig, int flipMode) {
        long start = System.currentTimeMillis();
        if (canvas == null) {
            Logging.d("EPubRenderer", "绘制耗时：" + (System.currentTimeMillis() - start));
            return null;
        } else {
            try {
                final int w = canvas.getWidth();
                final int h = canvas.getHeight();
                BookViewEventNode eventNode = null;
                // Modes 14 and 15 share LoadingPageRenderer and differ only in the message, which
                // reports a book-load error or a content-load error.
                switch (renderMode) {
                    case 1:
                        eventNode = new CachedLoadingPageRenderer(w, h, EPubRenderer.this, dataSource)
                                .render(canvas, background, renderConfig, flipMode);
                        break;
                    // Sized by the notch height rather than canvas width and height. Its node is
                    // returned directly instead of being stored in eventNode.
                    case 13: {
                        int importRadius = ScreenCompat.getNotchHeight(HMApp.getApp());
                        return new NetworkErrorPageRenderer(importRadius, false, EPubRenderer.this, dataSource).render(canvas, background, renderConfig, flipMode);
                    }
                    case 14:
                        eventNode = new LoadingPageRenderer(w, h, "加载书籍出错", EPubRenderer.this, dataSource)
                                .render(canvas, background, renderConfig, flipMode);
                        break;
                    case 15:
                        eventNode = new LoadingPageRenderer(w, h, "加载内容出错", EPubRenderer.this, dataSource)
                                .render(canvas, background, renderConfig, flipMode);
                        break;
                    case 8: {
                        // Passes null instead of dataSource, so the helper only shows the text set
                        // below. The percentage comes from this renderer's own dataSource.
                        CachedLoadingPageRenderer renderer = new CachedLoadingPageRenderer(w, h, EPubRenderer.this, null);
                        float percent = dataSource.getPercent();
                        // For example, a percent of 42.5 gives the text 正在下载:42.50%
                        // ("downloading"). The % sign is appended outside the format string so it
                        // is not read as a format specifier.
                        String percentStr = String.format("正在下载:%.2f", percent) + "%";
                        Logging.d("EPubRenderer", "percent: " + percent + ", text: " + percentStr);
                        renderer.setText(percentStr);
                        eventNode = renderer.render(canvas, background, renderConfig, flipMode);
                        break;
                    }
                    case 9:
                        eventNode = new OffShelfPageRenderer(EPubRenderer.this, dataSource)
                                .render(canvas, background, renderConfig, flipMode);
                        break;
                    case 2: {
                        eventNode = pageRenderer.render(canvas, background, renderConfig, flipMode);
                        break;
                    }
                    // Here renderMode is always 3, since only that case reaches this line.
                    case 3:
                        eventNode = new PayPageRenderer(EPubRenderer.this, dataSource, renderMode)
                                .render(canvas, background, renderConfig, flipMode);
                        break;
                }
                return eventNode;
            } finally {
                Logging.d("EPubRenderer", "绘制耗时：" + (System.currentTimeMillis() - start));
            }
        }
    }

    @Override
    public void setUsing(boolean using) {
        super.setUsing(using);
    }

}
