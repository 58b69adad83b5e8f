/*
 * Renders a page that prompts a purchase: background, any text lines supplied through the public
 * lines field, a centred red prompt line, and a rounded outline button whose label depends on
 * payType. createEventNode returns the button's PayEventNode together with a ClickEventNode unless
 * readMode is 4. When canDrawBackground refuses, it repaints at most the footer and gets the
 * button area from computeBoxRect, which must match the geometry in drawPayPrompt. The paint and
 * label strings are static, loaded on first use and shared by all instances.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

import android.graphics.Bitmap;
import android.graphics.Paint;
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
import com.alnedex.hmreader.app.biz.converter.bookview.event.ClickEventNode;
import com.alnedex.hmreader.app.biz.converter.bookview.event.PageFlag;
import com.alnedex.hmreader.app.biz.converter.bookview.event.PayEventNode;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.PageLayoutHelper;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.decor.PageRectCalc;

import java.util.List;

public class PayPageRenderer extends BasePageRenderer {
    /**
     * A value of 3 selects the buy-all-book label; every other value selects the single-chapter
     * label.
     */
    private int payType;
    private static Paint payPaint;

    private static String readSignText;
    private static String buyAllBookText;
    private static String buyOneChapterText;

    /**
     * Set from outside this class. The lines are drawn with the content paint before the prompt,
     * only on a full render, and skipped when null.
     */
    public List<TextLine> lines;

    private PageRenderer pageRenderer;
    private PageFlag pageInfo;

    /**
     * Shares its lock with OffShelfPageRenderer. The red colour is set only at creation, while
     * size and typeface follow the config on every call.
     */
    private void initPaint() {
        synchronized (PageLayoutHelper.class) {
            if (payPaint == null) {
                payPaint = new Paint();
                payPaint.setAntiAlias(true);
                payPaint.setColor(HMApp.getApp().getResources().getColor(R.color.theme_red));
            }
        }

        payPaint.setTextSize(AppConfigManager.getFontSize());
        payPaint.setTypeface(AppConfigManager.getTypeface());
    }

    public PayPageRenderer(PageRenderer pageRenderer, PageFlag pageInfo, int payType) {
        this.pageRenderer = pageRenderer;
        this.pageInfo = pageInfo;
        this.payType = payType;
    }

    /**
     * Mirrors the button in drawPayPrompt: 200 by 44dp, horizontally centred, top 20dp below
     * mid-height. Example with width 1080, height 1920 and 3 px per dp: left (1080 − 600) / 2 =
     * 240 and top 960 + 60 = 1020, giving a rect from 240,1020 to 840,1152. The halving uses
     * integer division, so odd differences round down, as they do in drawPayPrompt.
     */
    private RectF computeBoxRect(HMCanvas canvas) {
        int height = canvas.getHeight();
        int width = canvas.getWidth();
        int btnWidth = CommonUtils.dp2px(HMApp.getApp(), 200);
        int btnHeight = CommonUtils.dp2px(HMApp.getApp(), 44);
        int btnYGap = CommonUtils.dp2px(HMApp.getApp(), 20);

        float left = (width - btnWidth) / 2;
        float top = height / 2 + btnYGap;

        return new RectF(left, top, left + btnWidth, top + btnHeight);
    }

    @Override
    protected BookViewEventNode createEventNode(HMCanvas canvas, ColorOrBitmapBackground cb, RenderConfig poster, int readMode) {
        BookViewEventNode payViewNode;
        ClickEventNode leftClickNode;

        TextPaint paint = AppConfigManager.getStatusBarPaint();
        int canvasHeight = canvas.getHeight();
        int canvasWidth = canvas.getWidth();
        RectF rect = PageRectCalc.getFooterRect(canvasWidth, canvasHeight);

        if (canDrawBackground(canvas, cb)) {
            PageLayoutHelper.drawBackground(canvas, cb);
            if (lines != null) {
                TextPaint contentPaint = AppConfigManager.getContentPaint();

                for (TextLine line : lines) {
                    line.draw(canvas, contentPaint);
                }
            }
            payViewNode = drawPayPrompt(canvas, cb);
            if (readMode != 4) {
                PageRectCalc.drawFooter(canvas, paint, TextPage.timeRect, rect);
                if (poster.isShowReadFlag()) {
                    PageLayoutHelper.drawReadFlag(canvas, canvas.getWidth(), canvas.getHeight());
                }
            }
        } else {
            // Only the footer is refreshed here, under a clip; the prompt is not redrawn, but its
            // touch area is still computed below.
            if (isPageReady(1)) {
                canvas.clipRect(rect);
                PageLayoutHelper.drawBackground(canvas, cb);

                if (readMode != 4) {
                    PageRectCalc.drawFooter(canvas, paint, TextPage.timeRect, rect);
                }
            }

            rect = computeBoxRect(canvas);
            payViewNode = new PayEventNode(pageRenderer, rect, pageInfo);
        }

        if (readMode != 4) {
            rect = PageLayoutHelper.getClickRect((Bitmap) null, (float) canvasWidth, (float) canvasHeight);
            leftClickNode = new ClickEventNode(pageRenderer, rect, pageInfo);
        } else {
            leftClickNode = null;
        }

        // Both nodes go into CompositeBookViewEvent; leftClickNode is null when readMode is 4.
        return new CompositeBookViewEvent(payViewNode, leftClickNode);
    }

    /**
     * Draws the prompt with its baseline at mid-height, then the button below it. payPaint is
     * switched to stroke for the outline and back to fill with zero width for the label, which
     * leaves the shared paint in fill state.
     */
    private BookViewEventNode drawPayPrompt(HMCanvas canvas, ColorOrBitmapBackground background) {
        if (readSignText == null) {
            readSignText = HMApp.getApp().getString(R.string.pay_read_text_sign);
        }

        int height = canvas.getHeight();
        int width = canvas.getWidth();
        initPaint();
        // Label widths are measured on every draw with the current paint settings.
        float textWidth = payPaint.measureText(readSignText);

        int marginTop = height / 2;
        canvas.drawText(readSignText, (width - textWidth) / 2f, marginTop, payPaint);

        int btnHeight = CommonUtils.dp2px(HMApp.getApp(), 44);
        int btnWidth = CommonUtils.dp2px(HMApp.getApp(), 200);
        int btnYGap = CommonUtils.dp2px(HMApp.getApp(), 20);
        // 22dp is half the 44dp height, giving fully round ends.
        int btnRadius = CommonUtils.dp2px(HMApp.getApp(), 22);

        float left = (width - btnWidth) / 2;
        float top = height / 2 + btnYGap;
        payPaint.setStyle(Paint.Style.STROKE);
        payPaint.setStrokeWidth(CommonUtils.dp2px(HMApp.getApp(), 1));
        RectF btnRect = new RectF(left, top, left + btnWidth, top + btnHeight);
        canvas.drawRoundRect(btnRect, btnRadius, btnRadius, payPaint);

        payPaint.setStyle(Paint.Style.FILL);
        payPaint.setStrokeWidth(0f);
        String btnText;
        // Label strings are fetched once per process and reused by every instance.
        if (payType == 3) {
            if (buyAllBookText == null) {
                buyAllBookText = HMApp.getApp().getString(R.string.pay_buy_all_book);
            }
            btnText = buyAllBookText;
        } else {
            if (buyOneChapterText == null) {
                buyOneChapterText = HMApp.getApp().getString(R.string.pay_buy_one_chapter);
            }
            btnText = buyOneChapterText;
        }

        textWidth = payPaint.measureText(btnText);
        // Approximates centring by putting the baseline half a text size below the button's
        // middle. Example: height 1920, gap 60, button height 132 and text size 48 give 960 + 60 +
        // 66 + 24 = 1110.
        float btnTextY = height / 2 + btnYGap + btnHeight / 2 + payPaint.getTextSize() / 2;
        canvas.drawText(btnText, (width - textWidth) / 2f, btnTextY, payPaint);

        // The area equals the one from computeBoxRect, so full and partial renders give the same
        // touch target.
        return new PayEventNode(pageRenderer, btnRect, pageInfo);
    }
}
