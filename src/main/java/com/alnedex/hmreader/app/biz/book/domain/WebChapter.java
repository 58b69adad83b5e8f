package com.alnedex.hmreader.app.biz.book.domain;

import com.alnedex.hmreader.app.bean.WebChapterInfo;

import java.io.Serializable;

/**
 * 网络书的一章：从章节网页取得的正文
 */
public class WebChapter extends AbstractChapter<WebChapterInfo> implements Serializable {
}
