package com.alnedex.hmreader.app.biz.book.reading.bean;

import android.support.annotation.Keep;

/**
 * 服务器为付费章节给出的按章购买参数，原样交给购买流程
 */
@Keep
public class BuyNovelChapterParams {
}
