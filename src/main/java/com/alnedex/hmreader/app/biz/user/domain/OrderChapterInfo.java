package com.alnedex.hmreader.app.biz.user.domain;

import android.support.annotation.Keep;

/**
 * 购买章节的订单，由服务器给出
 */
@Keep
public class OrderChapterInfo {
}
