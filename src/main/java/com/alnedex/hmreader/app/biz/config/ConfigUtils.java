package com.alnedex.hmreader.app.biz.config;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.alnedex.hmreader.app.biz.book.domain.BookTheme;
import com.alnedex.hmreader.app.biz.book.domain.ReadConfig;
import com.alnedex.hmreader.app.biz.book.domain.ReadTheme;
import com.alnedex.hmreader.app.biz.book.reading.data.theme.ThemeManager;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.iflytek.lab.util.PreferenceUtils;

/**
 * The reader's settings, kept in the preferences: theme and night mode, font, font size and page
 * flip mode, with the text paints and page margins that follow from them.
 */
public class ConfigUtils {

    public static final String NIGHT_MODE = "night";
    private static final String DAY_MODE = "day";
    private static final String DEFAULT_THEME = "white";
    /** Font size in sp. */
    private static final int DEFAULT_FONT_SIZE = 20;
    /** Page flip mode 1 turns pages like paper; 4 scrolls. */
    private static final int DEFAULT_FLIP_MODE = 1;

    private static final String KEY_THEME = "read.theme";
    private static final String KEY_NIGHT_MODE = "read.night.mode";
    private static final String KEY_FONT_SIZE = "read.font.size";
    private static final String KEY_FONT_NAME = "read.font.name";
    private static final String KEY_TYPEFACE = "read.typeface";
    private static final String KEY_FLIP_MODE = "read.flip.mode";
    private static final String KEY_LISTEN_FLIP_MODE = "read.listen.flip.mode";

    /** Page margins in dp. */
    private static final int MARGIN_TOP_DP = 20;
    private static final int MARGIN_BOTTOM_DP = 15;
    private static final int MARGIN_LEFT_DP = 16;
    private static final int FOOTER_TEXT_SP = 11;

    private static final ConfigUtils INSTANCE = new ConfigUtils();
    private static final LayoutConfig LAYOUT_CONFIG = new LayoutConfig();

    private static ReadConfig readConfig;
    private static ReadTheme readTheme;
    private static TextPaint textPaint;
    private static Paint footerPaint;

    private ConfigUtils() {
    }

    public static ConfigUtils getInstance() {
        return INSTANCE;
    }

    private static PreferenceUtils prefs() {
        return PreferenceUtils.getInstance();
    }

    /** Loads the settings and makes the paints; getConfigInfo and getReadTheme are null before. */
    public static synchronized void init(Context context) {
        BookTheme theme = getBookTheme();
        readConfig = new ReadConfig(theme.getName());
        readTheme = new ReadTheme(theme);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(theme.getTextColor());
        textPaint.setTextSize(getTextSize(getTypeface()));
        // pages are broken with the font they are drawn with
        textPaint.setTypeface(AppConfigManager.getTypeface());
        footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        footerPaint.setColor(theme.getTextColor());
        footerPaint.setTextSize(spToPx(FOOTER_TEXT_SP));
        LAYOUT_CONFIG.reset();
    }

    /** Makes the paints of both classes again after a setting changed. */
    private static void reload() {
        AppConfigManager.init(HMApp.getApp(), true);
        if (readConfig != null) {
            init(HMApp.getApp());
        }
    }

    public static ReadConfig getConfigInfo() {
        return readConfig;
    }

    public static ReadTheme getReadTheme() {
        return readTheme;
    }

    /** The theme in use: the night theme in night mode, else the chosen one. */
    static BookTheme getBookTheme() {
        ThemeManager themes = ThemeManager.getInstance();
        return isNightMode(HMApp.getApp()) ? themes.getNightTheme() : themes.getTheme(getThemeName());
    }

    private static String getThemeName() {
        return prefs().getString(KEY_THEME, DEFAULT_THEME);
    }

    /** Chooses a theme; "night" turns night mode on and keeps the day theme to return to. */
    public static void setTheme(String theme) {
        if (NIGHT_MODE.equals(theme)) {
            prefs().putString(KEY_NIGHT_MODE, NIGHT_MODE);
        } else {
            prefs().putString(KEY_THEME, theme);
            prefs().putString(KEY_NIGHT_MODE, getDefaultNightMode());
        }
        reload();
    }

    public String getNightMode() {
        return prefs().getString(KEY_NIGHT_MODE, getDefaultNightMode());
    }

    public static void setNightMode(String nightMode) {
        prefs().putString(KEY_NIGHT_MODE, nightMode);
        reload();
    }

    public static String getDefaultNightMode() {
        return DAY_MODE;
    }

    public static boolean isNightMode(Context context) {
        return NIGHT_MODE.equals(INSTANCE.getNightMode());
    }

    /** Name of the current page background; changes with the theme. */
    public static String getBgName() {
        return getBookTheme().getName();
    }

    /** Font size in sp. */
    public static void setFontSize(int fontSize) {
        prefs().putInt(KEY_FONT_SIZE, fontSize);
        reload();
    }

    static int getFontSize() {
        return prefs().getInt(KEY_FONT_SIZE, DEFAULT_FONT_SIZE);
    }

    /** Id of the chosen font; 0 is the system font. */
    public static int getTypeface() {
        return prefs().getInt(KEY_TYPEFACE, 0);
    }

    /** Chooses the font: its id and file path (0 and empty for the system font). */
    public static void setFont(int typeface, String fontPath) {
        prefs().putInt(KEY_TYPEFACE, typeface);
        prefs().putString(KEY_FONT_NAME, fontPath == null ? "" : fontPath);
        reload();
    }

    /** Path of the chosen font file; empty for the system font. */
    public static String getFontName() {
        return prefs().getString(KEY_FONT_NAME, "");
    }

    /** Text size in px of the body text in the given font. */
    public static float getTextSize(int typeface) {
        return spToPx(getFontSize());
    }

    public static int getFlipMode() {
        return prefs().getInt(KEY_FLIP_MODE, DEFAULT_FLIP_MODE);
    }

    /** Page flip mode chosen in the reading menu: 1 emulate, 2 cover, 3 slide, 4 scroll. */
    public static void setFlipMode(int flipMode) {
        prefs().putInt(KEY_FLIP_MODE, flipMode);
    }

    /** The flip mode used instead of scrolling (4) while the book is read aloud. */
    public static int getListenFlipMode() {
        return prefs().getInt(KEY_LISTEN_FLIP_MODE, DEFAULT_FLIP_MODE);
    }

    public static TextPaint getTextPaint() {
        if (textPaint == null) {
            init(HMApp.getApp());
        }
        return textPaint;
    }

    public static Paint getFooterPaint() {
        if (footerPaint == null) {
            init(HMApp.getApp());
        }
        return footerPaint;
    }

    public static LayoutConfig getLayoutConfig() {
        return LAYOUT_CONFIG;
    }

    public static PageLayout getPageLayout() {
        return LAYOUT_CONFIG.getPageLayout();
    }

    public static PageMarginConfig getPageMarginConfig() {
        return LAYOUT_CONFIG.getPageMarginConfig();
    }

    public static BottomMarginConfig getBottomMarginConfig() {
        return LAYOUT_CONFIG.getBottomMarginConfig();
    }

    public static int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics()));
    }

    private static float spToPx(int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics());
    }

    private static DisplayMetrics metrics() {
        return HMApp.getApp().getResources().getDisplayMetrics();
    }

    /**
     * The page margins, worked out from the screen when first asked for; reset after the screen,
     * the font or the flip mode changed.
     */
    public static class LayoutConfig {
        private PageLayout pageLayout;
        private PageMarginConfig pageMarginConfig;
        private BottomMarginConfig bottomMarginConfig;

        public synchronized void reset() {
            pageLayout = null;
            pageMarginConfig = null;
            bottomMarginConfig = null;
        }

        synchronized PageLayout getPageLayout() {
            if (pageLayout == null) {
                pageLayout = new PageLayout(dpToPx(MARGIN_LEFT_DP), dpToPx(MARGIN_TOP_DP));
            }
            return pageLayout;
        }

        synchronized PageMarginConfig getPageMarginConfig() {
            if (pageMarginConfig == null) {
                pageMarginConfig = new PageMarginConfig(MARGIN_TOP_DP);
            }
            return pageMarginConfig;
        }

        synchronized BottomMarginConfig getBottomMarginConfig() {
            if (bottomMarginConfig == null) {
                bottomMarginConfig = new BottomMarginConfig(dpToPx(MARGIN_BOTTOM_DP));
            }
            return bottomMarginConfig;
        }
    }

    /** Margins of the text on a page, in px. */
    public static class PageLayout {
        public final float marginLeft;
        private final float marginTop;

        PageLayout(float marginLeft, float marginTop) {
            this.marginLeft = marginLeft;
            this.marginTop = marginTop;
        }

        public float getMarginTop(Context context) {
            return marginTop;
        }
    }

    /** Top margin of the book view. */
    public static class PageMarginConfig {
        private final int topMarginDp;

        PageMarginConfig(int topMarginDp) {
            this.topMarginDp = topMarginDp;
        }

        public float getTopMargin(Context context) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topMarginDp,
                    context.getResources().getDisplayMetrics());
        }
    }

    /** Bottom margin of the book view, in px. */
    public static class BottomMarginConfig {
        public final float value;

        BottomMarginConfig(float value) {
            this.value = value;
        }
    }
}
