package com.alnedex.hmreader.app.biz.converter.bookview.listener;

import com.iflytek.lab.bean.Range;
import com.iflytek.lab.widget.bookview.PageRenderer;

/**
 * 阅读页面交给阅读模型的请求：点击页面上的按钮，以及朗读高亮的范围
 */
public interface BookViewListener {

    /** 点击了听书标记 */
    void onRendererReset(PageRenderer pageRenderer);

    /** 点击了购买按钮，重新请求该页的章节 */
    void onPageRequested(PageRenderer pageRenderer);

    /** 点击了加载失败页的重试 */
    void onPageRetry(PageRenderer pageRenderer);

    /**
     * 第 index 章正在朗读的句子在朗读文本中的范围，不在朗读时为 null
     */
    Range getRange(int index);

    /**
     * 正文在朗读文本中的起始偏移（朗读文本以章节标题开头，即标题长度）
     */
    int getTitleLength();
}
