package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;

/**
 * 阅读用的一种字体，字体列表由服务器给出
 */
@Keep
public class Font {
}
