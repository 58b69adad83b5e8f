package com.alnedex.hmreader.app.biz.book.reading.ui;

import com.alnedex.hmreader.app.biz.book.domain.Font;

/**
 * 阅读字体的选择
 */
public class FontPanel {

    public interface OnFontChangedListener {
        /** 从 oldFont（字体文件路径）换成 newFont */
        void onFontChanged(String oldFont, Font newFont);
    }
}
