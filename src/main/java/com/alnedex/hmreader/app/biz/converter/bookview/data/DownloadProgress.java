package com.alnedex.hmreader.app.biz.converter.bookview.data;

import com.alnedex.hmreader.app.biz.converter.bookview.highlight.HighlightProvider;

/**
 * EPub 书的页面数据来源：下载进度、朗读高亮，以及接收页面点击的阅读模型
 */
public interface DownloadProgress extends HighlightProvider {

    /** 书籍文件的下载进度，百分数 */
    float getPercent();
}
