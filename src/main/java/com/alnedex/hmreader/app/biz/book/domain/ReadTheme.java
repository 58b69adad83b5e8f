package com.alnedex.hmreader.app.biz.book.domain;

import com.alnedex.hmreader.app.biz.book.reading.data.theme.ThemeManager;

/**
 * The reading theme as the reader's header and footer use it: its style (the theme name) and
 * colours.
 */
public class ReadTheme {

    private final String style;
    private final int textColor;
    private final int backgroundColor;

    public ReadTheme(BookTheme theme) {
        this.style = theme.getName();
        this.textColor = theme.getTextColor();
        this.backgroundColor = theme.getBackgroundColor();
    }

    public String getStyle() {
        return style;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /** Colour of the battery icon in the given style: the style's text colour. */
    public static int getBatteryColor(String style) {
        ThemeManager themes = ThemeManager.getInstance();
        BookTheme theme = "night".equals(style) ? themes.getNightTheme() : themes.getTheme(style);
        return theme.getTextColor();
    }
}
