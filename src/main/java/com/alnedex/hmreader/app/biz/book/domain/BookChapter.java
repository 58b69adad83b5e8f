package com.alnedex.hmreader.app.biz.book.domain;

import com.alnedex.hmreader.app.bean.ICatalogItem;

import java.io.Serializable;

/**
 * 本地 txt 书的一章
 */
public class BookChapter extends AbstractChapter<ICatalogItem> implements Serializable {
}
