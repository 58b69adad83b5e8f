/*
 * Immutable holder for a title card: pre-split title lines, cover source, author, the card's pixel
 * size and its icon width.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

import com.iflytek.lab.util.CommonUtils;
import com.alnedex.hmreader.app.biz.common.HMApp;

import java.util.List;

/**
 * 标题卡片：分好行的标题、封面、作者和卡片尺寸
 */
public class TitleCard {
    /** 卡片与页边的距离 */
    public static final int MARGIN = CommonUtils.dp2px(HMApp.getApp(), 16);
    /** 卡片内边距 */
    public static final int PADDING = CommonUtils.dp2px(HMApp.getApp(), 12);

    public final List<String> titles;
    public final String coverSrc;
    public final String author;
    public final int width;
    public final int height;
    public final int iconWidth;

    /**
     * Stores the given list reference as is, so later changes to that list show through titles.
     */
    public TitleCard(List<String> titles, String coverSrc, String author, int width, int height, int iconWidth) {
        this.titles = titles;
        this.coverSrc = coverSrc;
        this.author = author;
        this.width = width;
        this.height = height;
        this.iconWidth = iconWidth;
    }
}
