package com.alnedex.hmreader.app.biz.book.domain;

/**
 * The reader's settings as last loaded.
 */
public class ReadConfig {

    private final String themeName;

    public ReadConfig(String themeName) {
        this.themeName = themeName;
    }

    /** Name of the theme in use; "night" in night mode. */
    public String getThemeName() {
        return themeName;
    }
}
