package com.alnedex.hmreader.app.biz.book.domain;

import com.alnedex.hmreader.app.biz.common.HMApp;

/**
 * A reading theme: its icons in the theme picker, the page background and the colours of text,
 * shadow and highlight. Colours are kept as resource ids and resolved when asked for.
 */
public class BookTheme {

    /** The page is drawn from the background bitmap. */
    public static final int BACKGROUND_BITMAP = 1;
    /** The page is filled with the page colour. */
    public static final int BACKGROUND_COLOR = 2;

    private final String name;
    private final int iconResId;
    private final int selectedIconResId;
    private final int backgroundResId;
    private final int backgroundColorResId;
    private final int pageColorResId;
    private final int textColorResId;
    private final int shadowColorResId;
    private final int highlightColorResId;
    private final int backgroundType;

    public BookTheme(String name, int iconResId, int selectedIconResId, int backgroundResId,
                     int backgroundColorResId, int pageColorResId, int textColorResId,
                     int shadowColorResId, int highlightColorResId, int backgroundType) {
        this.name = name;
        this.iconResId = iconResId;
        this.selectedIconResId = selectedIconResId;
        this.backgroundResId = backgroundResId;
        this.backgroundColorResId = backgroundColorResId;
        this.pageColorResId = pageColorResId;
        this.textColorResId = textColorResId;
        this.shadowColorResId = shadowColorResId;
        this.highlightColorResId = highlightColorResId;
        this.backgroundType = backgroundType;
    }

    public String getName() {
        return name;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public boolean isBitmapBackground() {
        return backgroundType == BACKGROUND_BITMAP;
    }

    /** Colour around the page. */
    public int getBackgroundColor() {
        return color(backgroundColorResId);
    }

    /** Colour of the page itself. */
    public int getPageColor() {
        return color(pageColorResId);
    }

    public int getTextColor() {
        return color(textColorResId);
    }

    /** Background colour of highlighted text, e.g. the sentence being read aloud. */
    public int getHighlightColor() {
        return color(highlightColorResId);
    }

    private static int color(int resId) {
        return HMApp.getApp().getResources().getColor(resId);
    }
}
