package com.alnedex.hmreader.app.biz.converter.bookview.event;

/**
 * 可购买章节的页面数据来源，这样的页面带购买按钮
 */
public interface ChapterPageInfo extends PageFlag {
}
