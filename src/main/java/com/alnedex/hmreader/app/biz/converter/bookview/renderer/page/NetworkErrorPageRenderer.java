/*
 * Renders a page that shows a network-failure message with a rounded retry button, and returns the
 * touch regions for that page. createEventNode either paints the whole page through drawErrorView
 * (background, centred icon, message, button, footer and an optional read flag), or, when
 * canDrawBackground refuses, repaints at most the footer. In that second case it gets the button's
 * hit rectangle from computeErrorRect, which repeats the same layout arithmetic without drawing.
 * The icon and both paints are static and shared by all instances, so any size or style a method
 * sets on them stays for the next user.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.iflytek.lab.widget.bookview.CompositeBookViewEvent;
import com.iflytek.lab.widget.bookview.PageRenderer;
import com.iflytek.lab.widget.bookview.RenderConfig;
import com.iflytek.lab.widget.bookview.canvas.HMCanvas;
import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.AppConfigManager;
import com.alnedex.hmreader.app.biz.converter.bookview.event.BuyEventNode;
import com.alnedex.hmreader.app.biz.converter.bookview.event.ChapterPageInfo;
import com.alnedex.hmreader.app.biz.converter.bookview.event.ClickEventNode;
import com.alnedex.hmreader.app.biz.converter.bookview.event.ErrorRetryEventNode;
import com.alnedex.hmreader.app.biz.converter.bookview.event.PageFlag;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.PageLayoutHelper;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.decor.PageRectCalc;

public class NetworkErrorPageRenderer extends BasePageRenderer {
    private boolean isPreview;
    private PageRenderer pageRenderer;
    private PageFlag pageInfo;
    private int pageIndex;
    /**
     * Decoded once and shared; loadErrorIcon decodes it again only when it is null or has been
     * recycled.
     */
    private static Bitmap networkErrorIcon;

    private static Paint normalPaint;
    private static Paint redPaint;

    private static Bitmap loadErrorIcon() {
        if (networkErrorIcon == null || networkErrorIcon.isRecycled()) {
            networkErrorIcon = BitmapFactory.decodeResource(HMApp.getApp().getResources(), R.drawable.network_error);
        }
        return networkErrorIcon;
    }

    /**
     * Colour and typeface are reapplied on each call so a theme or font change shows. Text size is
     * set only when the paint is created, and both layout methods then overwrite it with 14dp, a
     * size that stays on the shared paint.
     */
    private static Paint getNormalPaint() {
        if (normalPaint == null) {
            normalPaint = new Paint();
            normalPaint.setAntiAlias(true);
            normalPaint.setTextSize(AppConfigManager.getFontSize());
        }
        normalPaint.setColor(AppConfigManager.getFontColor());
        normalPaint.setTypeface(AppConfigManager.getTypeface());

        return normalPaint;
    }

    /**
     * The colour comes from the theme_red resource and is fixed at creation; only the typeface is
     * refreshed per call. drawErrorView switches the style between stroke and fill and leaves it
     * at fill.
     */
    private static Paint getRedPaint() {
        if (redPaint == null) {
            redPaint = new Paint();
            redPaint.setAntiAlias(true);
            redPaint.setColor(HMApp.getApp().getResources().getColor(R.color.theme_red));
            redPaint.setTextSize(AppConfigManager.getFontSize());
        }
        redPaint.setTypeface(AppConfigManager.getTypeface());
        return redPaint;
    }

    public NetworkErrorPageRenderer(int pageIndex, boolean isPreview, PageRenderer pageRenderer, PageFlag pageInfo) {
        this.isPreview = isPreview;
        this.pageRenderer = pageRenderer;
        this.pageInfo = pageInfo;
        this.pageIndex = pageIndex;
    }

    /**
     * Must stay in step with drawErrorView (same gaps, text size, string and 190dp button width)
     * so that the hit rectangle returned without drawing matches the button drawn on a full
     * render. Example: height 1920 with icon 200, icon gap 48, text 42, button 120 and
     * textBottomGap 30 px gives topY (1920 − 410) / 2 = 755 and bottomY 1045, so the button spans
     * 1075 to 1195.
     */
    private RectF computeErrorRect(int width, int height) {
        Bitmap errorBmp = loadErrorIcon();
        Paint paint = getNormalPaint();
        int iconTopGap = CommonUtils.dp2px(HMApp.getApp(), 16);
        int textBottomGap = CommonUtils.dp2px(HMApp.getApp(), 10);
        int btnHeight = CommonUtils.dp2px(HMApp.getApp(), 40);
        // The size must be set before getTextBounds, because the measured text height feeds the
        // vertical centring.
        paint.setTextSize(CommonUtils.dp2px(HMApp.getApp(), 14));

        // 屏幕中央
        String str = "网络异常,请检查后重试";
        Rect bounds = new Rect();
        paint.getTextBounds(str, 0, str.length(), bounds);
        int topY = (height - (errorBmp.getHeight() + iconTopGap + bounds.height() + btnHeight)) / 2;
        int bottomY = topY + errorBmp.getHeight() + iconTopGap + bounds.height();

        RectF errorRect = new RectF();
        int btnWidth = CommonUtils.dp2px(HMApp.getApp(), 190);
        errorRect.left = (width - btnWidth) / 2;
        errorRect.top = bottomY + textBottomGap;
        errorRect.right = errorRect.left + btnWidth;
        errorRect.bottom = errorRect.top + btnHeight;

        return errorRect;
    }

    /**
     * Draws icon, message and outlined button as one block centred vertically, with each piece
     * centred horizontally. It returns a retry node whose area is exactly the drawn button.
     */
    private BookViewEventNode drawErrorView(HMCanvas canvas) {
        Bitmap errorBmp = loadErrorIcon();
        Paint paint = getNormalPaint();
        int iconTopGap = CommonUtils.dp2px(HMApp.getApp(), 16);
        int textBottomGap = CommonUtils.dp2px(HMApp.getApp(), 10);
        paint.setTextSize(CommonUtils.dp2px(HMApp.getApp(), 14));

        // 屏幕中央
        String str = "网络异常,请检查后重试";
        Rect bounds = new Rect();
        paint.getTextBounds(str, 0, str.length(), bounds);
        int btnHeight = CommonUtils.dp2px(HMApp.getApp(), 40);
        int totalHeight = errorBmp.getHeight() + iconTopGap + bounds.height() + btnHeight;

        int height = canvas.getHeight();
        int width = canvas.getWidth();
        int marginTop = (height - totalHeight) / 2;
        int drawX = (width - errorBmp.getWidth()) / 2;
        canvas.drawBitmap(errorBmp, drawX, marginTop, null);

        int drawTextY = marginTop + errorBmp.getHeight() + iconTopGap;
        int drawTextX = (width - bounds.width()) / 2;
        // Moves the measured bounds from baseline-relative coordinates to the slot below the icon,
        // so the baseline formula below centres on that slot.
        bounds.offset(drawTextX, drawTextY);

        //竖直居中
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Places the baseline so that the font's metric box, from top to bottom, is centred on the
        // offset bounds rather than on the glyph ink.
        int baseLineY = (int) ((bounds.bottom + bounds.top - fontMetrics.bottom - fontMetrics.top) / 2);
        canvas.drawText(str, drawTextX, baseLineY, paint);

        Paint redPaint = getRedPaint();
        // Advances past the message line so the button starts textBottomGap below it.
        drawTextY += bounds.height();

        RectF rectF = new RectF();
        // Metrics are read before the style change; they depend on size and typeface, not on
        // stroke, so they still serve the fill-style label.
        fontMetrics = redPaint.getFontMetrics();
        String btnText = "重试";
        float btnTextWidth = redPaint.measureText(btnText);
        int btnWidth = CommonUtils.dp2px(HMApp.getApp(), 190);
        rectF.left = (width - btnWidth) / 2;
        rectF.top = drawTextY + textBottomGap;
        rectF.right = rectF.left + btnWidth;
        rectF.bottom = rectF.top + btnHeight;
        redPaint.setStyle(Paint.Style.STROKE);
        redPaint.setStrokeWidth(CommonUtils.dp2px(HMApp.getApp(), 1));
        // A corner radius of half the height gives fully round ends.
        canvas.drawRoundRect(rectF, btnHeight / 2, btnHeight / 2, redPaint);
        baseLineY = (int) ((rectF.bottom + rectF.top - fontMetrics.bottom - fontMetrics.top) / 2);

        // Restores fill and zero stroke on the shared paint so the label, and any later user of
        // redPaint, draws solid text.
        redPaint.setStyle(Paint.Style.FILL);
        redPaint.setStrokeWidth(0f);
        canvas.drawText(btnText, (width - btnTextWidth) / 2f, baseLineY, redPaint);

        return new ErrorRetryEventNode(pageRenderer, rectF, pageInfo);
    }

    @Override
    protected BookViewEventNode createEventNode(HMCanvas canvas, ColorOrBitmapBackground cb, RenderConfig poster, int readMode) {
        RectF rectF;
        BookViewEventNode errorViewEventNode;

        TextPaint paint = AppConfigManager.getStatusBarPaint();
        RectF rect = PageRectCalc.getFooterRect(canvas.getWidth(), canvas.getHeight());
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();

        if (canDrawBackground(canvas, cb)) {
            PageLayoutHelper.drawBackground(canvas, cb);

            errorViewEventNode = drawErrorView(canvas);

            if (readMode != 4) {
                PageRectCalc.drawFooter(canvas, paint, TextPage.timeRect, rect);
                // The read flag is skipped in preview and when the render config turns it off.
                if (!isPreview && poster.isShowReadFlag()) {
                    PageLayoutHelper.drawReadFlag(canvas, canvas.getWidth(), canvas.getHeight());
                }
            }
        } else {
            if (!isPreview && isPageReady(1)) {
                // Limits the background repaint to the footer area so nothing outside it is
                // painted over.
                canvas.clipRect(rect);
                PageLayoutHelper.drawBackground(canvas, cb);

                if (readMode != 4) {
                    PageRectCalc.drawFooter(canvas, paint, TextPage.timeRect, rect);
                }
            }

            // Nothing is drawn here, but the retry button still needs a hit area, which comes from
            // the same layout maths.
            rectF = computeErrorRect(canvas.getWidth(), canvas.getHeight());
            errorViewEventNode = new ErrorRetryEventNode(pageRenderer, rectF, pageInfo);
        }

        ClickEventNode leftEventNode = null;
        if (readMode != 4) {
            rectF = PageLayoutHelper.getClickRect((Bitmap) null, (float) canvasWidth, (float) canvasHeight);
            leftEventNode = new ClickEventNode(pageRenderer, rectF, pageInfo);
        }

        BuyEventNode buyClickNode = null;
        if (pageInfo instanceof ChapterPageInfo) {
            rectF = PageLayoutHelper.getBuyRect(canvas, canvasWidth, canvasHeight,
                    gapPx + pageIndex);
            buyClickNode = new BuyEventNode(pageRenderer, rectF, (ChapterPageInfo) pageInfo);
        }

        return new CompositeBookViewEvent(errorViewEventNode, leftEventNode, buyClickNode);
    }
}
