package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

/**
 * 页面在章节正文中的位置
 */
public interface PageCursor {

    /** 本页第一个字在正文中的偏移 */
    int getStart();

    /** 本页最后一个字之后的偏移 */
    int getEnd();

    /** 本页所属章节的序号 */
    int getChapterIndex();

    /** 本页的阅读位置，即本页的起始偏移 */
    int getOffset();
}
