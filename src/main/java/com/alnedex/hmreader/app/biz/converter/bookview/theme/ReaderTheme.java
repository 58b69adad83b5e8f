/*
 * Supplies the book view's theme values, chiefly the page background built from the current
 * BookTheme. getBookViewBackground reuses one ColorOrBitmapBackground object, decoding a bitmap
 * resource only when the resource changes or the old bitmap is not ready. In color mode it just
 * updates the color. recycleBookViewBackground frees the bitmap and resets the cached resource id
 * so the next request decodes again.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.widget.bookview.IBookViewTheme;
import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;
import com.alnedex.hmreader.app.biz.book.domain.BookTheme;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.AppConfigManager;

public class ReaderTheme implements IBookViewTheme {
    private Context context;
    private ColorOrBitmapBackground background;
    /**
     * The id of the decoded bitmap; 0 forces a fresh decode on the next bitmap request.
     */
    private int backgroundResId = 0;

    public ReaderTheme(Context context) {
        this.context = context;
    }

    /**
     * 判断选中的背景是不是就绪的
     */
    private boolean isBackgroundReady() {
        return background != null && background.isBitmapReady();
    }

    @Override
    public ColorOrBitmapBackground getBookViewBackground() {
        ColorOrBitmapBackground result;
        BookTheme theme = AppConfigManager.getTheme();

        if (theme.isBitmapBackground()) {
            int resId = theme.getBackgroundResId();
            // Decodes again when the theme switched to another resource or the previous bitmap was
            // recycled or never became ready.
            if (resId != backgroundResId || !isBackgroundReady()) {
                if (background != null) {
                    background.recycleBitmap();
                }
                backgroundResId = resId;

                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                background = new ColorOrBitmapBackground(null, bitmap);
            }
            result = background;
        } else {
            // Switching to a color theme recycles any held bitmap but keeps the same object,
            // changing only its color value.
            if (background != null) {
                background.recycleBitmap();
            }

            int color = theme.getPageColor();
            if (background == null) {
                background = new ColorOrBitmapBackground(color, null);
            } else {
                background.setColorValue(color);
            }
            result = background;
        }

        return result;
    }

    @Override
    public void recycleBookViewBackground() {
        if (background != null) {
            background.recycleBitmap();
        }

        // Without this reset, a later request for the same resource would rely only on the
        // readiness check to notice the recycled bitmap.
        backgroundResId = 0;
    }

    @Override
    public int getScrollerDuration() {
        return 1000;
    }

    @Override
    public int getBackgroundColor() {
        BookTheme theme = AppConfigManager.getTheme();

        return theme.getBackgroundColor();
    }

    @Override
    public int getPageShadowWidth() {
        return 15;
    }

    @Override
    public int getCoverShadowWidth() {
        return CommonUtils.dp2px(HMApp.getApp(), 20.0F);
    }
}
