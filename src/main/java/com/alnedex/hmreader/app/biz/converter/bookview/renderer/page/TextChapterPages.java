/*
 * Holds one chapter's laid-out TextPage list and answers queries across it. The title lines come
 * from the first page's header lines, and offsets map to page indexes through the pages' start
 * positions. All body lines across pages can be collected in page order. The class is Serializable
 * and marked @Keep.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

import android.support.annotation.Keep;

import com.iflytek.lab.bean.IntPair;
import com.iflytek.lab.util.ListUtils;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * 处理完成的 {@link TextPage} 列表<br>
 */
@Keep
public class TextChapterPages implements Serializable {
    public String chapterName;
    public List<TextPage> pages;

    public List<TextLine> getTitleLines() {
        TextPage page = ListUtils.getItem(pages, 0);
        return page != null ? page.headerLines : null;
    }

    /**
     * 获取指定偏移量 {@code offset} 所在的 {@link TextPage}<br/>
     * 偏移量不大于第一页起始位置时返回 0，超出所有页时返回最后一页，没有页或偏移量为负时返回 -1
     */
    public int offset2PageIndex(int offset) {
        // An empty or missing page list and negative offsets both give -1.
        if (ListUtils.isEmpty(pages) || offset < 0) {
            return -1;
        }

        int index = 0;
        // Any offset at or below the first page's start maps to page 0.
        if (offset > pages.get(0).getStart()) {
            int len = pages.size();
            // With page starts 0, 100 and 200, offset 150 gives 1 and offset 250 gives 2, the last
            // page. With a single page the loop does not run and the result stays 0.
            for (int i = 0; i < len - 1; i++) {
                TextPage startPage = pages.get(i);
                TextPage endPage = pages.get(i + 1);
                if (offset >= startPage.getStart() && offset < endPage.getStart()) {
                    index = i;
                    break;
                }
                index = len - 1;
            }
        }
        return index;
    }

    public IntPair offset2Page(int offset) {
        return null;
    }

    /**
     * 获取该章节下的所有行数据
     */
    public List<TextLine> allLines() {
        // Only body lines are collected; header lines are left out.
        List<TextLine> lines = new LinkedList<>();
        if (!ListUtils.isEmpty(pages)) {
            for (TextPage page : pages) {
                lines.addAll(page.bodyLines);
            }
        }
        return lines;
    }

    public int getPagesCount() {
        return ListUtils.size(pages);
    }
}
