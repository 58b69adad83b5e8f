/*
 * Builds and caches, in static fields, the paints, font and theme that book pages are drawn with,
 * taken from the reader settings of ConfigUtils. init makes them all at once under the class lock.
 * Each getter first calls ensureInit, so the first use after start or after clear makes them again
 * with the application context. After a reader setting changes, call init with force set, or
 * clear, before the paints show it. Text sizes come from sp, paddings from dp, and scaled sizes
 * from a 1080 px design width.
 */
package com.alnedex.hmreader.app.biz.config;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.alnedex.hmreader.app.biz.book.domain.BookTheme;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;

import java.io.File;

/**
 * The paints, colours and sizes the book pages are drawn with. They follow the reader settings
 * of ConfigUtils; init makes them, clear drops them.
 */
public class AppConfigManager {

    /** Sizes in design px are scaled from a screen this wide. */
    private static final int DESIGN_SCREEN_WIDTH = 1080;

    /**
     * Preference keys for the notch height and the footnote marks, read fresh on each call rather
     * than cached with the paints.
     */
    private static final String KEY_NOTCH = "read.notch";
    private static final String KEY_SUPERSCRIPT = "read.superscript";

    /**
     * Text sizes in sp; the body and title sizes come from the settings instead.
     */
    private static final int INFO_TEXT_SP = 12;
    private static final int CARD_TITLE_SP = 16;
    private static final int COPYRIGHT_TITLE_SP = 22;
    private static final int COPYRIGHT_AUTHOR_SP = 15;
    private static final int COPYRIGHT_FOOTER_SP = 12;
    /**
     * Chapter titles are 1.3 times the body size: a 40 px body gives 52 px titles.
     */
    private static final float TITLE_SCALE = 1.3f;
    private static final int HORIZONTAL_PADDING_DP = 16;
    private static final int VERTICAL_PADDING_DP = 20;

    /**
     * The application context, set by init and kept through clear; metrics falls back to the app
     * while it is still null.
     */
    private static Context context;
    private static BookTheme theme;
    private static Typeface typeface;
    private static TextPaint contentPaint;
    private static TextPaint titlePaint;
    private static TextPaint infoPaint;
    private static TextPaint statusBarPaint;
    private static TextPaint pageNumberPaint;
    private static Paint cardTitlePaint;
    private static Paint copyrightTitlePaint;
    private static Paint copyrightAuthorPaint;
    private static Paint copyrightFooterPaint;
    private static Paint copyrightBorderPaint;

    /** Makes the paints from the current settings; again when force is set or after clear. */
    public static synchronized void init(Context context, boolean force) {
        // The body paint stands for the whole set: init and clear set or drop every field
        // together, so one null check tells whether they exist.
        if (contentPaint != null && !force) {
            return;
        }
        // The application context is kept, not the one passed in, so the static field doesn't hold
        // on to an activity.
        AppConfigManager.context = context.getApplicationContext();
        theme = ConfigUtils.getBookTheme();
        // A font that can't be read gives the default typeface, so typeface is never null after
        // init.
        typeface = loadTypeface(ConfigUtils.getFontName());
        int textColor = theme.getTextColor();
        float fontSize = ConfigUtils.getTextSize(ConfigUtils.getTypeface());

        contentPaint = textPaint(textColor, fontSize);
        contentPaint.setTypeface(typeface);
        titlePaint = textPaint(textColor, fontSize * TITLE_SCALE);
        titlePaint.setTypeface(Typeface.create(typeface, Typeface.BOLD));
        // Info, status bar and page number share one size and the half-strength colour, but each
        // is its own object, so changing one leaves the others alone.
        infoPaint = textPaint(getHintColor(textColor), sp(INFO_TEXT_SP));
        statusBarPaint = textPaint(getHintColor(textColor), sp(INFO_TEXT_SP));
        pageNumberPaint = textPaint(getHintColor(textColor), sp(INFO_TEXT_SP));

        cardTitlePaint = textPaint(textColor, sp(CARD_TITLE_SP));
        cardTitlePaint.setFakeBoldText(true);
        copyrightTitlePaint = centeredPaint(textColor, sp(COPYRIGHT_TITLE_SP));
        copyrightTitlePaint.setFakeBoldText(true);
        copyrightAuthorPaint = centeredPaint(textColor, sp(COPYRIGHT_AUTHOR_SP));
        copyrightFooterPaint = centeredPaint(getHintColor(textColor), sp(COPYRIGHT_FOOTER_SP));
        copyrightBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        copyrightBorderPaint.setColor(getHintColor(textColor));
        copyrightBorderPaint.setStyle(Paint.Style.STROKE);
        // At least 1 px, so the border still shows at low density: at density 0.75, 1 dp is 0.75
        // px, which becomes 1.
        copyrightBorderPaint.setStrokeWidth(Math.max(1f, dp(1)));
    }

    /** Drops the paints and the font; the next use makes them again. */
    public static synchronized void clear() {
        // The context stays, so metrics keeps working after clear.
        theme = null;
        typeface = null;
        contentPaint = null;
        titlePaint = null;
        infoPaint = null;
        statusBarPaint = null;
        pageNumberPaint = null;
        cardTitlePaint = null;
        copyrightTitlePaint = null;
        copyrightAuthorPaint = null;
        copyrightFooterPaint = null;
        copyrightBorderPaint = null;
    }

    private static void ensureInit() {
        if (contentPaint == null) {
            // Uses the application object, so a getter may be called before any screen calls init.
            init(HMApp.getApp(), false);
        }
    }

    private static Typeface loadTypeface(String fontPath) {
        // A blank path, or one that isn't a plain file such as a directory, gives the default font
        // without reading anything.
        if (StringUtils.isNotBlank(fontPath) && new File(fontPath).isFile()) {
            try {
                return Typeface.createFromFile(fontPath);
            } catch (RuntimeException e) {
                return Typeface.DEFAULT;
            }
        }
        return Typeface.DEFAULT;
    }

    private static TextPaint textPaint(int color, float size) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(size);
        return paint;
    }

    private static Paint centeredPaint(int color, float size) {
        Paint paint = textPaint(color, size);
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    /** The text colour at half strength. */
    private static int getHintColor(int textColor) {
        // Keeps red, green and blue and sets alpha to 0x80: 0xFF333333 becomes 0x80333333.
        return Color.argb(0x80, Color.red(textColor), Color.green(textColor), Color.blue(textColor));
    }

    public static BookTheme getTheme() {
        ensureInit();
        return theme;
    }

    public static TextPaint getContentPaint() {
        ensureInit();
        return contentPaint;
    }

    public static TextPaint getTitlePaint() {
        ensureInit();
        return titlePaint;
    }

    public static TextPaint getInfoPaint() {
        ensureInit();
        return infoPaint;
    }

    public static TextPaint getStatusBarPaint() {
        ensureInit();
        return statusBarPaint;
    }

    public static TextPaint getPageNumberPaint() {
        ensureInit();
        return pageNumberPaint;
    }

    public static Paint getCardTitlePaint() {
        ensureInit();
        return cardTitlePaint;
    }

    public static Paint getCopyrightTitlePaint() {
        ensureInit();
        return copyrightTitlePaint;
    }

    public static Paint getCopyrightAuthorPaint() {
        ensureInit();
        return copyrightAuthorPaint;
    }

    public static Paint getCopyrightFooterPaint() {
        ensureInit();
        return copyrightFooterPaint;
    }

    public static Paint getCopyrightBorderPaint() {
        ensureInit();
        return copyrightBorderPaint;
    }

    /** Body text size in px. */
    public static float getFontSize() {
        // Taken from the paint, so it is the body size of the last init, in px.
        return getContentPaint().getTextSize();
    }

    public static int getFontColor() {
        return getTheme().getTextColor();
    }

    public static int getHintTextColor() {
        return getHintColor(getFontColor());
    }

    public static Typeface getTypeface() {
        ensureInit();
        return typeface;
    }

    /** A size given in px of a 1080 px wide screen, for this screen. */
    public static int getScaledSize(int designPx) {
        // Scales by the width in px: 48 design px on a 720 px wide screen gives round(48 * 720 /
        // 1080) = 32. The width follows the current orientation.
        return Math.round(designPx * (float) metrics().widthPixels / DESIGN_SCREEN_WIDTH);
    }

    /** Gaps between lines and paragraphs for the given text size. */
    public static LineSpacing getLineSpacing(float textSize) {
        // Fixed shares of the text size: for 40 px text the line padding is 10, the line gap 20
        // and the paragraph gap 36.
        return new LineSpacing(textSize * 0.25f, textSize * 0.5f, textSize * 0.9f);
    }

    public static FontSettings getFontSettings() {
        DisplayMetrics metrics = metrics();
        // The shorter side becomes the width and the longer the height, so the sizes are those of
        // portrait in either orientation: 1920 by 1080 gives 1080 wide and 1920 high.
        int width = Math.min(metrics.widthPixels, metrics.heightPixels);
        int height = Math.max(metrics.widthPixels, metrics.heightPixels);
        return new FontSettings(dp(HORIZONTAL_PADDING_DP), width, height, dp(VERTICAL_PADDING_DP));
    }

    /** Height in dp kept free at the top for a notch, as the user set it; 0 for none. */
    public static int getNotchSetting() {
        return PreferenceUtils.getInstance().getInt(KEY_NOTCH, 0);
    }

    /** The notch setting in px. */
    public static int getNotchHeight(int notchSetting) {
        // A zero or negative setting gives 0; otherwise dp becomes px, so 24 at density 3 gives
        // 72.
        return notchSetting <= 0 ? 0 : Math.round(dp(notchSetting));
    }

    /** Whether footnote marks are drawn in EPub text. */
    public static boolean isShowSuperScript(Context context) {
        // Footnote marks show when the user never set this.
        return PreferenceUtils.getInstance().getBoolean(KEY_SUPERSCRIPT, true);
    }

    private static float sp(int value) {
        // Follows the system font scale: 12 sp at a scaled density of 3 is 36 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, metrics());
    }

    private static float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, metrics());
    }

    private static DisplayMetrics metrics() {
        Context ctx = context != null ? context : HMApp.getApp();
        return ctx.getResources().getDisplayMetrics();
    }

    /** Gaps of a text page in px: padding above and below a line, between lines, between paragraphs. */
    public static class LineSpacing {
        /**
         * Set only by getLineSpacing, in px like the text size passed to it.
         */
        public final float linePadding;
        public final float lineGap;
        public final float paragraphGap;

        LineSpacing(float linePadding, float lineGap, float paragraphGap) {
            this.linePadding = linePadding;
            this.lineGap = lineGap;
            this.paragraphGap = paragraphGap;
        }
    }

    /** Screen size of a page in portrait and its paddings, in px. */
    public static class FontSettings {
        /**
         * Set only by getFontSettings: paddings from 16 dp and 20 dp, sizes in portrait px.
         */
        public final float horizontalPadding;
        public final int screenWidth;
        public final int screenHeight;
        private final float verticalPadding;

        FontSettings(float horizontalPadding, int screenWidth, int screenHeight, float verticalPadding) {
            this.horizontalPadding = horizontalPadding;
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
            this.verticalPadding = verticalPadding;
        }

        /** Vertical padding on a screen of the given size; the same on every size. */
        public float getVerticalPadding(int width, int height) {
            return verticalPadding;
        }

        public float getDefaultVerticalPadding() {
            return verticalPadding;
        }
    }
}
