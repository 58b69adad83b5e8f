package com.alnedex.hmreader.app.biz.converter.bookview.highlight;

import com.iflytek.lab.bean.Range;
import com.alnedex.hmreader.app.biz.converter.bookview.event.PageFlag;

/**
 * 朗读高亮的来源
 */
public interface HighlightProvider extends PageFlag {

    /** 第 index 章正在朗读的范围（朗读文本中的偏移），没有时为 null */
    Range getHighlightRange(int index);

    /** 正文在朗读文本中的起始偏移 */
    int getTextOffset();

    /** 第 index 章正文 [start, end) 这一页是否正在朗读 */
    boolean isPageRead(int index, int start, int end);

    /** 第 index 章 [start, end) 中是否有高亮 */
    boolean hasHighlight(int index, int start, int end);
}
