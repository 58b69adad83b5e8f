/*
 * Chooses and runs a page-drawing object for one page of a book view, based on the render type
 * held on the instance. Cover, book-info, chapter text, plain, blank and title pages each build
 * their own page object, which becomes currentRenderer, draws onto the given canvas and returns
 * the event-node tree. Instances come from the static factories, which set the type and then chain
 * the with* setters for chapter, page index, listener and page style. renderContext supplies page
 * size and book data, and the factories also pass it as the PageStyle. Static helpers compute the
 * area below a chapter's last text line and draw a theme-dependent icon, cached in static fields,
 * and a footer label.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Log;

import com.iflytek.lab.bean.Boolean3;
import com.iflytek.lab.bean.IntPair;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.ScreenCompat;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.iflytek.lab.widget.bookview.PageRenderer;
import com.iflytek.lab.widget.bookview.RenderConfig;
import com.iflytek.lab.widget.bookview.canvas.HMCanvas;
import com.iflytek.lab.widget.bookview.renderer.BaseRenderer;
import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;
import com.iflytek.mobileapm.agent.instrumentation.Instrumented;
import com.iflytek.mobileapm.agent.tracing.MethodTraceMachine;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.biz.book.domain.AbstractChapter;
import com.alnedex.hmreader.app.biz.book.domain.ReadConfig;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.ConfigUtils;
import com.alnedex.hmreader.app.biz.converter.bookview.core.EventNodeFactory;
import com.alnedex.hmreader.app.biz.converter.bookview.core.PageStyle;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.ReplaceRuleBookModel;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.CopyrightPageRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.CoverPage;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.NotchPage;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.PlaceholderPage;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.PlainPage;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.TextChapterPages;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.TextLine;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.TextPage;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.TextPageRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.TitlePage;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.List;

/**
 * 混合渲染器，根据renderType智能选择对应的渲染器来渲染
 */
@Instrumented
public class HMRenderer extends BaseRenderer {
    /**
     * Static, so it applies to every instance; when set, drawFooterLabel also strokes the label's
     * bounding box.
     */
    public static boolean debugDrawEnabled = false;// 调试开关

    // 渲染类型
    public static final int RENDER_TYPE_COVER = 1, RENDER_TYPE_PAGE = 2, RENDER_TYPE_TITLE = 3,
            RENDER_TYPE_TITLE_PREVIEW = 4, RENDER_TYPE_BLANK = 6, RENDER_TYPE_BOOKINFO = 7, RENDER_TYPE_PLAIN = 9;

    public static boolean debugFlag = false;

    /**
     * Supplies page width, height and the book to renderPage, and is handed to each text page
     * before drawing.
     */
    private ReplaceRuleBookModel renderContext;// 渲染的上下文对象

    private PageStyle pageStyle;

    /**
     * Selects the branch in renderPage; any value not matched there falls to the default branch,
     * which draws nothing and returns null.
     */
    private int renderType;// 渲染类型(即正在渲染的页的类型)

    // 章节相关参数
    private AbstractChapter chapter;

    /**
     * Recomputed whenever a chapter is set, and 0 when the chapter is null.
     */
    private int chapterIndex;
    /**
     * Zero-based index into the chapter's laid-out pages; an out-of-range value draws a
     * placeholder and sends a blank-screen report.
     */
    private int pageIndex;


    /**
     * The page object used by the most recent renderPage call; every matched branch replaces it.
     */
    private BookRenderer currentRenderer;

    /**
     * The type set here is RENDER_TYPE_BOOKINFO, so renderPage draws the book-info page; the
     * chapter is stored, but that branch does not read it.
     */
    public static HMRenderer createChapterRenderer(ReplaceRuleBookModel renderContext, AbstractChapter chapter,
            PageRenderer.IOnPageDataChangedListener listener) {
        return new HMRenderer(renderContext, RENDER_TYPE_BOOKINFO).withChapter(chapter).withPageIndex(0)
                .withListener(listener).withPageStyle(renderContext);
    }

    /**
     * 创建封面页渲染器
     */

    public static HMRenderer createCoverRenderer(ReplaceRuleBookModel renderContext,
            PageRenderer.IOnPageDataChangedListener listener) {
        // No chapter is attached, so chapter stays null and chapterIndex stays 0.
        return new HMRenderer(renderContext, RENDER_TYPE_COVER).withPageIndex(0).withListener(listener).withPageStyle(renderContext);
    }

    /**
     * The only factory with a caller-chosen page index; renderChapterText checks it against the
     * chapter's page list at draw time, not here.
     */
    public static HMRenderer createPageRenderer(ReplaceRuleBookModel renderContext, AbstractChapter chapter, int pageIndex,
            PageRenderer.IOnPageDataChangedListener listener) {
        return new HMRenderer(renderContext, RENDER_TYPE_PAGE).withChapter(chapter)
                .withPageIndex(pageIndex)
                .withListener(listener).withPageStyle(renderContext);
    }

    public static HMRenderer createBlankRenderer(ReplaceRuleBookModel renderContext,
            PageRenderer.IOnPageDataChangedListener listener) {
        return new HMRenderer(renderContext, RENDER_TYPE_BLANK).withPageIndex(0)
                .withListener(listener).withPageStyle(renderContext);
    }

    private static void warmUp() {

    }

    /**
     * Leaves chapter, page index, style and listener unset; pageStyle stays null unless
     * withPageStyle is called.
     */
    public HMRenderer(ReplaceRuleBookModel renderContext, int renderType) {
        this.renderContext = renderContext;
        this.renderType = renderType;
    }

    /**
     * Returns the previous type so a caller can switch it and restore it later; unlike setChapter,
     * this requests no redraw.
     */
    public int setRenderType(int renderType) {
        int old = this.renderType;
        this.renderType = renderType;
        return old;
    }

    /**
     * Unlike setChapter, this fluent setter does not notify the page-data listener.
     */
    public HMRenderer withChapter(AbstractChapter chapter) {
        this.chapter = chapter;
        if (this.chapter != null) {
            this.chapterIndex = this.chapter.getChapterInfo().getChapterIndex(0);
        }
        else {
            this.chapterIndex = 0;
        }
        return this;
    }

    /**
     * Logs every call at debug level and does not notify listeners.
     */
    public HMRenderer withPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        Log.d("HMRenderer", "withPageIndex: pageIndex=" + pageIndex);
        return this;
    }

    public HMRenderer withPageStyle(PageStyle pageStyle) {
        this.pageStyle = pageStyle;
        return this;
    }

    /**
     * Registers the listener through the base class; setChapter later reaches it via
     * notifyPageDataChanged.
     */
    public HMRenderer withListener(PageRenderer.IOnPageDataChangedListener listener) {
        setOnPageDataChangedListener(listener);
        return this;
    }


    /**
     * Returns the screen area below the last drawn text line of a chapter's final page. Returns
     * null when the chapter is null, is a pay chapter according to TextChapter.isPayChapter, has
     * no pages, or its last page or lines are missing.
     */
    public static Rect getLastLineRect(IBook b, AbstractChapter chapter, Context context) {
        Rect rect = null;
        if (chapter != null && !TextChapter.isPayChapter(b, chapter)) {
            final int pageCount = chapter.getPagesCount();
            if (pageCount != 0) {
                TextPage lastPage = chapter.getPage(pageCount - 1);
                if (lastPage == null) {
                    return null;
                }
                List<TextLine> textLines = lastPage.bodyLines;
                if (ListUtils.isEmpty(textLines)) {
                    return null;
                }
                int lastLineIdx = textLines.size() - 1;
                // Scans from the start for the first null line and treats the lines before it as
                // drawn; with lines [a, b, null, d] the last index becomes 1.
                for (int i = 0; i < textLines.size(); i++) {
                    TextLine line = textLines.get(i);
                    //遇到没渲染完的行，以前一行为最后一行
                    if (line == null) {
                        lastLineIdx = i - 1;
                        break;
                    }
                }
                // A null first line gives -1, which is clamped to 0; that line is null, so the
                // next check returns null.
                if (lastLineIdx < 0) {
                    lastLineIdx = 0;
                }

                TextLine lastTextLine = textLines.get(lastLineIdx);
                if (lastTextLine == null) {
                    return null;
                }
                Paint paint = ConfigUtils.getTextPaint();
                // Adds the font's bottom metric so the area starts below the descenders; this is 0
                // when no text paint is configured.
                float uver = paint != null ? paint.getFontMetrics().bottom : 0;
                ConfigUtils.PageLayout pageLayout = ConfigUtils.getPageLayout();
                int pageMarginTop = (int) pageLayout.getMarginTop(context);//顶边距
                int pageMarginLeft = (int) pageLayout.marginLeft;

                int l = pageMarginLeft;
                // rectBottom is page-relative, so the top margin is added; rectBottom 800, top
                // margin 60 and descent 8 give t = 868.
                int t = (int) (lastTextLine.rectBottom + pageMarginTop + uver);
                int twiceMarginVertical = pageMarginTop * 2;//上下边距

                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                // Uses twice the top margin as the combined vertical margin; a 2340-pixel screen
                // with t 868 and margin 60 gives 2340 - 868 - 120 = 1352.
                int height = dm.heightPixels - t - twiceMarginVertical;
                // Subtracts the left margin on both sides, so the area is horizontally symmetric.
                int width = CommonUtils.getScreenWidth(context) - pageMarginLeft * 2;

                rect = new Rect(l, t, l + width, t + height);
            }
        }
        return rect;
    }

    /**
     * Sets type, chapter and page index together, then calls notifyPageDataChanged so the listener
     * redraws. chapterIndex passes the chapter info's index through NumberUtils.parseInt with 0 as
     * fallback.
     */
    public void setChapter(int type, AbstractChapter chapter, int index) {
        this.renderType = type;
        this.chapter = chapter;
        if (this.chapter != null) {
            this.chapterIndex = NumberUtils.parseInt(this.chapter.getChapterInfo().getChapterIndex(), 0);
        }
        else {
            this.chapterIndex = 0;
        }
        this.pageIndex = index;
        notifyPageDataChanged();
    }

    public IChapter getChapter() {
        return chapter;
    }

    @Override
    public String getDebugInfo() {
        // Reports only the numeric render type.
        return "数据状态：[" + renderType + "]";
    }

    /**
     * Returns null when the canvas is null or the type is unmatched. Page width and height are
     * read from the render context on each call, so page objects are rebuilt for the current size.
     */
    @Override
    public BookViewEventNode renderPage(HMCanvas canvas, ColorOrBitmapBackground bg,
            RenderConfig renderConfig, int curTime) {
        BookViewEventNode root = null;
        if (canvas != null) {
            warmUp();
            int shortEdge = renderContext.getPageConfig().getWidth();
            int longEdge = renderContext.getPageConfig().getHeight();
            switch (renderType) {
                // The cover is the only branch that receives the short and long edges directly in
                // the page constructor.
                case RENDER_TYPE_COVER:
                    currentRenderer = new CoverPage(shortEdge, longEdge, this, pageStyle);
                    root = currentRenderer.render(canvas, bg, renderConfig, curTime);
                    break;
                case RENDER_TYPE_BOOKINFO:
                    root = renderBookInfoPage(canvas, bg, renderConfig, curTime);
                    break;
                case RENDER_TYPE_PAGE:
                    root = renderChapterText(canvas, bg, renderConfig, curTime);
                    break;
                case RENDER_TYPE_PLAIN:
                    root = renderPlainPage(canvas, bg, renderConfig, curTime);
                    break;
                // The blank page is drawn by NotchPage with its blank flag set.
                case RENDER_TYPE_BLANK:
                    // 空白页
                    root = renderNotchPage(renderType, canvas, bg, renderConfig, curTime);
                    break;
                // Both title types share TitlePage, which receives renderType to tell them apart.
                case RENDER_TYPE_TITLE:
                case RENDER_TYPE_TITLE_PREVIEW:
                    // 标题页
                    // 预览标题
                    root = renderTitleLines(canvas, bg, renderConfig, curTime);
                    break;
                default:
                    break;
            }
        }
        return root;
    }

    private BookViewEventNode renderBookInfoPage(HMCanvas canvas, ColorOrBitmapBackground bg, RenderConfig renderConfig, int curTime) {
        IBook book = renderContext.getBook();
        int width = renderContext.getPageConfig().getWidth();
        int height = renderContext.getPageConfig().getHeight();
        int notchHeight = 0;
        HMApp context = HMApp.getApp();
        // 判断是否存在刘海而后获取刘海高度
        if (ScreenCompat.hasNotchInScreenForHuawei(context)) {
            notchHeight = ScreenCompat.getNotchHeightForHuawei(context);
        } else if (ScreenCompat.hasNotchOppo(context) == Boolean3.TRUE) {
            IntPair intPair = ScreenCompat.getNotchSizeOppo(context);
            if (intPair != null) {
                notchHeight = intPair.second;
            }

        }
        String tpCopyRight = "";
        if (book instanceof Book) {
            tpCopyRight = ((Book) book).tpCopyright;
        }
        CopyrightPageRenderer bookInfoPage = TextPageRenderer.createBookInfoPage(book.getName(), book.getAuthor(), tpCopyRight, width, height, notchHeight);
        currentRenderer = bookInfoPage;
        bookInfoPage.render(canvas, bg, renderConfig, curTime);
        return EventNodeFactory.create();
    }

    /**
     * Unlike the book-info page, this takes the notch height from the general ScreenCompat lookup.
     */
    private BookViewEventNode renderNotchPage(int renderType, HMCanvas canvas, ColorOrBitmapBackground bg, RenderConfig renderConfig, int curTime) {
        boolean isBlankPage = renderType == RENDER_TYPE_BLANK;
        int notchHeight = ScreenCompat.getNotchHeight(HMApp.getApp());
        NotchPage notchPageRenderer = new NotchPage(notchHeight, isBlankPage, this, pageStyle);
        currentRenderer = notchPageRenderer;
        return notchPageRenderer.render(canvas, bg, renderConfig, curTime);
    }

    /**
     * Plain pages take no chapter or page data, only this renderer and the style.
     */
    private BookViewEventNode renderPlainPage(HMCanvas canvas, ColorOrBitmapBackground bg, RenderConfig renderConfig, int curTime) {
        PlainPage plainPageRenderer = new PlainPage(this, pageStyle);
        currentRenderer = plainPageRenderer;
        return plainPageRenderer.render(canvas, bg, renderConfig, curTime);
    }

    /**
     * 绘制正文
     */
    private BookViewEventNode renderChapterText(HMCanvas canvas, ColorOrBitmapBackground bg, RenderConfig renderConfig, int curTime) {
        // Every return path below calls exitMethod, so each enterMethod is matched.
        MethodTraceMachine.enterMethod("com/alnedex/hmreader/app/biz/converter/bookview/renderer/HMRenderer#drawText3");
        if (chapter == null) {
            MethodTraceMachine.exitMethod();
            return null;
        }
        // With no page store on the chapter, a placeholder page is drawn in its place.
        TextChapterPages pageStore = chapter.getChapterDrawPages();
        if (pageStore == null) {
            BookRenderer renderer = new PlaceholderPage(this, pageStyle);
            currentRenderer = renderer;
            BookViewEventNode root = renderer.render(canvas, bg, renderConfig, curTime);
            MethodTraceMachine.exitMethod();
            return root;
        }
        List<TextPage> pages = pageStore.pages;
        // Valid indices are 0..size-1; with 12 pages, index 12 falls to the placeholder branch and
        // the error report.
        if (!ListUtils.isEmpty(pages) && pageIndex < pages.size() && pageIndex >= 0) {
            TextPage page = pages.get(pageIndex);
            currentRenderer = page;
            // The page object belongs to the chapter's store, so it is rebound to this renderer,
            // style and context before each draw.
            page.renderer = this;
            page.pageStyle = pageStyle;
            page.setRenderContext(renderContext);
            BookViewEventNode root = page.render(canvas, bg, renderConfig, curTime);
            MethodTraceMachine.exitMethod();
            return root;
        } else {
            BookRenderer renderer = new PlaceholderPage(this, pageStyle);
            currentRenderer = renderer;
            int chapterTotalPage = ListUtils.size(pages);
            // 页码越界时上报白屏信息
            String bookId = chapter.getBookId();
            int chapterId = chapter.getChapterInfo().getChapterId();
            String content = chapter.getContent();
            // Only the first 10 characters of the chapter content go into the report.
            if (StringUtils.length(content) > 10) {
                content = content.substring(0, 10);
            }
            ExceptionHandler.report("error.screen.blank", new RuntimeException("出现白屏： pageIndex=" + pageIndex + ", size: " + chapterTotalPage + ", bookId=" + bookId + ", chapterId=" + chapterId + ", 内容：" + content));

            BookViewEventNode root = renderer.render(canvas, bg, renderConfig, curTime);
            MethodTraceMachine.exitMethod();
            return root;
        }
    }

    /**
     * 绘制标题
     */
    private BookViewEventNode renderTitleLines(HMCanvas canvas, ColorOrBitmapBackground bg, RenderConfig renderConfig, int curTime) {
        // Title lines keep TitlePage's own value when no chapter is attached.
        TitlePage pageRenderer = new TitlePage(this, pageStyle, renderType);
        currentRenderer = pageRenderer;
        if (chapter != null) {
            pageRenderer.titleLines = chapter.getTitleLines();
        }
        return pageRenderer.render(canvas, bg, renderConfig, curTime);
    }

    /**
     * 当前缓存图标对应的资源id
     */
    private static int cachedIconRes = 0;

    /**
     * Resolves the icon for the current theme, loading the config first if it has not been
     * initialised. It returns the shared cached bitmap when its resource id matches. Uses
     * double-checked locking on the class: the fast path reads the cache without the lock, and
     * inside the lock the old bitmap is recycled only when the theme's resource changed, before
     * the new one is decoded.
     */
    private static Bitmap loadIconBitmap() {
        ReadConfig configInfo = ConfigUtils.getConfigInfo();
        Context context = HMApp.getApp();
        if (configInfo == null) {
            ConfigUtils.init(context);
            configInfo = ConfigUtils.getConfigInfo();
        }
        String theme = configInfo.getThemeName();
        int iconRes = getIconResId(theme);
        if (iconRes == 0) {
            return null;
        }
        if (cachedBitmap != null && cachedIconRes == iconRes) {
            return cachedBitmap;
        } else {
            synchronized (HMRenderer.class) {
                if (cachedBitmap != null && cachedIconRes == iconRes) {
                    return cachedBitmap;
                }
                if (cachedIconRes != iconRes) {
                    if (cachedBitmap != null) {
                        cachedBitmap.recycle();
                        cachedBitmap = null;
                    }
                }
                cachedBitmap = BitmapFactory.decodeResource(context.getResources(), iconRes);
                cachedIconRes = iconRes;
                return cachedBitmap;
            }
        }
    }

    /**
     * Yellow and dark_blue have their own icons, and every other name gets the default. theme must
     * not be null, because switching on a null String throws NullPointerException.
     */
    public static int getIconResId(String theme) {
        int iconRes;
        switch (theme) {
            case "yellow":
                iconRes = R.drawable.listen_icon_yellow;
                break;
            case "dark_blue":
                iconRes = R.drawable.listen_icon_white;
                break;
            default:
                iconRes = R.drawable.listen_icon;
                break;
        }
        return iconRes;
    }

    private static float cachedWidthFactor = -1, cachedHeightFactor = -1, cachedOffset = -1;
    /**
     * Shared by all instances and threads; it is written only inside loadIconBitmap's lock and
     * recycled when the theme's icon changes.
     */
    private static Bitmap cachedBitmap = null;

    /**
     * Centres the icon horizontally and sets its top at pageHeight minus 0.5 dp minus the icon
     * height. With width 1080, a 60×60 icon, pageHeight 2000 and 0.5 dp = 1.5 px, this gives left
     * 510, top 1938.5 and bottom 1998.5. A null b loads the cached theme icon.
     */
    public static RectF getIconRect(Bitmap b, float screenWidth, float pageHeight) {
        if (b == null) {
            b = loadIconBitmap();
        }
        int iconWidth = b.getWidth();
        int iconHeight = b.getHeight();
        float bottom = pageHeight - (CommonUtils.dp2px_float(HMApp.getApp(), 0.5f)) - iconHeight;
        float left = (screenWidth - iconWidth) / 2.0f;
        RectF result = new RectF();
        result.left = left;
        result.right = result.left + iconWidth;
        result.top = bottom;
        result.bottom = result.top + iconHeight;
        return result;
    }

    /**
     * 绘制图标
     *
     * @param canvas       画布
     * @param screenWidth  画布宽度
     * @param screenHeight 画布高度
     * @return 绘制区域
     */
    public static RectF drawIcon(Canvas canvas, int screenWidth, int screenHeight) {
        // The same bitmap is used to measure and to draw; drawing is skipped when it is null or
        // recycled, but the rectangle is still returned.
        Bitmap iconBitmap = loadIconBitmap();
        RectF rect = getIconRect(iconBitmap, screenWidth, screenHeight);
        if (iconBitmap != null && !iconBitmap.isRecycled()) {
            canvas.drawBitmap(iconBitmap, rect.left, rect.top, null);
        }

        return rect;
    }

    /**
     * 绘制转码协议标识
     *
     * @param canvas       画布
     * @param offsetX      屏幕宽度
     * @param screenHeight 画布高度
     * @param top          top位置信息
     * @return 绘制区域
     */
    public static RectF drawFooterLabel(Canvas canvas, int offsetX, int screenHeight, float top) {
        // Right-aligns the label at offsetX minus the text renderer's right padding and widens it
        // left by 2 dp of padding. The box height is the font's top-to-bottom extent plus 10 dp.
        // With offsetX 1080, padding right 40, text width 96 and padding 6, left is 938 and right
        // is 1040.
        float footerPadding = CommonUtils.dp2px(HMApp.getApp(), 10);
        int textPadding = CommonUtils.dp2px(HMApp.getApp(), 2);
        Paint footerPaint = ConfigUtils.getFooterPaint();
        String text = "转码协议";
        int left = 0;
        float[] textWidthArray = new float[text.length()];
        footerPaint.getTextWidths(text, textWidthArray);
        //计算文本总宽度
        float textWidth = 0;
        // Sums the per-character advances to get the label's total width.
        for (float w : textWidthArray) {
            textWidth += w;
        }
        Paint.FontMetrics fontMetrics = footerPaint.getFontMetrics();
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        float l = offsetX - TextPageRenderer.paddingRight - textWidth - textPadding;
        RectF rect = new RectF();
        rect.left = l - left;
        rect.right = offsetX - TextPageRenderer.paddingRight;
        rect.top = top;
        rect.bottom = rect.top + Math.max(0, textHeight) + footerPadding;
        footerPaint.setColorFilter(new PorterDuffColorFilter(footerPaint.getColor(), PorterDuff.Mode.SRC_IN));
        footerPaint.setColorFilter(null);
        // The baseline sits one text size below the box top, shifted right by the text padding.
        canvas.drawText(text, rect.left + textPadding, rect.top + footerPaint.getTextSize(), footerPaint);
        if (HMRenderer.debugDrawEnabled) {
            // Switches the paint to stroke for the outline, and restores FILL afterwards so the
            // paint is left in fill style.
            footerPaint.setStyle(Paint.Style.STROKE);
            footerPaint.setStrokeWidth(0);
            Path path = new Path();
            path.moveTo(rect.left, rect.top);
            path.lineTo(rect.right, rect.top);
            path.lineTo(rect.right, rect.bottom);
            path.lineTo(rect.left, rect.bottom);
            path.lineTo(rect.left, rect.top);
            canvas.drawPath(path, footerPaint);
            footerPaint.setStyle(Paint.Style.FILL);
        }
        return rect;
    }

    /**
     * A null background is skipped, leaving the canvas untouched.
     */
    public static void drawBackground(HMCanvas canvas, ColorOrBitmapBackground bg) {
        if (bg != null) {
            bg.draw(canvas);
        }
    }

}
