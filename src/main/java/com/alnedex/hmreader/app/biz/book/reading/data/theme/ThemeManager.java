/*
 * Supplies the reading themes as BookTheme objects built from resource ids. There are five day
 * themes in a fixed order, a separate night theme, and a lookup by name that falls back to white.
 * Nothing is cached: every call constructs new BookTheme instances, so callers can compare themes
 * by name but not by identity. The single instance is created lazily on the first getInstance
 * call.
 */
package com.alnedex.hmreader.app.biz.book.reading.data.theme;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.domain.BookTheme;

import java.util.ArrayList;
import java.util.List;

public class ThemeManager {

    /**
     * Set lazily by getInstance. ThemeManager holds no other state, so the instance only gives
     * callers a shared access point.
     */
    private static ThemeManager instance;

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    //获取可用的阅读主题
    public List<BookTheme> getThemes() {
        // Capacity 5 matches the five themes added below in the order white, yellow, green, blue,
        // dark_blue, which is the order callers receive.
        List<BookTheme> themes = new ArrayList<>(5);

        //白色
        BookTheme bookTheme = new BookTheme("white", R.mipmap.btn_read_bg_white_normal,
                R.mipmap.btn_read_bg_white_selected, R.drawable.bg_read_white,
                R.color.read_settings_theme_white_background_color,
                R.color.read_settings_theme_white_background_pagecolor,
                R.color.read_settings_theme_white_text_color,
                R.color.read_settings_theme_white_shadow_color,
                R.color.read_settings_theme_white_highlight_text_bg_color, 2);

        themes.add(bookTheme);

        //黄色
        BookTheme bookTheme1 = new BookTheme("yellow", R.mipmap.btn_read_bg_yellow_normal,
                R.mipmap.btn_read_bg_yellow_selected, R.drawable.bg_read_yellow,
                R.color.read_settings_theme_yellow_background_color,
                R.color.read_settings_theme_yellow_background_pagecolor,
                R.color.read_settings_theme_yellow_text_color,
                R.color.read_settings_theme_yellow_shadow_color,
                R.color.read_settings_theme_yellow_highlight_text_bg_color, 1);

        // Yellow is the only theme whose last constructor argument is 1; every other theme,
        // including night and the fallback, passes 2.
        themes.add(bookTheme1);

        //绿色
        BookTheme bookTheme2 = new BookTheme("green", R.mipmap.btn_read_bg_green_normal,
                R.mipmap.btn_read_bg_green_selected, R.drawable.bg_read_green,
                R.color.read_settings_theme_green_background_color,
                R.color.read_settings_theme_green_background_pagecolor,
                R.color.read_settings_theme_green_text_color,
                R.color.read_settings_theme_green_shadow_color,
                R.color.read_settings_theme_green_highlight_text_bg_color, 2);

        themes.add(bookTheme2);

        //蓝色
        BookTheme bookTheme3 = new BookTheme("blue", R.mipmap.btn_read_bg_blue_normal,
                R.mipmap.btn_read_bg_blue_selected, R.drawable.bg_read_blue,
                R.color.read_settings_theme_blue_background_color,
                R.color.read_settings_theme_blue_background_pagecolor,
                R.color.read_settings_theme_blue_text_color,
                R.color.read_settings_theme_blue_shadow_color,
                R.color.read_settings_theme_blue_highlight_text_bg_color, 2);

        themes.add(bookTheme3);

        //深蓝色
        BookTheme bookTheme4 = new BookTheme("dark_blue", R.mipmap.btn_read_bg_dark_blue_normal,
                R.mipmap.btn_read_bg_dark_blue_selected, R.drawable.bg_read_dark_blue,
                R.color.read_settings_theme_black_background_color,
                R.color.read_settings_theme_black_background_pagecolor,
                R.color.read_settings_theme_dark_blue_text_color,
                R.color.read_settings_theme_dark_blue_shadow_color,
                R.color.read_settings_theme_dark_blue_highlight_text_bg_color, 2);

        // dark_blue takes its background and page colours from the black resources, while its
        // text, shadow and highlight colours are the dark_blue ones.
        themes.add(bookTheme4);

        return themes;
    }

    //获取夜间模式
    public BookTheme getNightTheme() {
        // Night reuses the white button images but pairs them with the black background drawable
        // and the night colour set. It is not in getThemes, so getTheme("night") returns the white
        // fallback.
        return new BookTheme("night", R.mipmap.btn_read_bg_white_normal,
                R.mipmap.btn_read_bg_white_selected, R.drawable.bg_read_black,
                R.color.read_settings_theme_night_background_color,
                R.color.read_settings_theme_night_background_pagecolor,
                R.color.read_settings_theme_night_text_color,
                R.color.read_settings_theme_night_shadow_color,
                R.color.read_settings_theme_night_highlight_text_bg_color, 2);
    }

    //通过名称搜索阅读主题
    public BookTheme getTheme(String themeName) {
        List<BookTheme> themes = getThemes();
        // getThemes returns five entries, so this check passes here. Matching is by exact,
        // case-sensitive equals on each theme's name, and the first match is returned.
        if (!ListUtils.isEmpty(themes)) {
            for (BookTheme theme : themes) {
                if (theme.getName().equals(themeName)) {
                    return theme;
                }
            }
        }
        // Unknown names get a new white theme built with the same arguments as the first entry of
        // getThemes, so this method never returns null.
        return new BookTheme("white", R.mipmap.btn_read_bg_white_normal,
                R.mipmap.btn_read_bg_white_selected, R.drawable.bg_read_white,
                R.color.read_settings_theme_white_background_color,
                R.color.read_settings_theme_white_background_pagecolor,
                R.color.read_settings_theme_white_text_color,
                R.color.read_settings_theme_white_shadow_color,
                R.color.read_settings_theme_white_highlight_text_bg_color, 2);
    }
}
