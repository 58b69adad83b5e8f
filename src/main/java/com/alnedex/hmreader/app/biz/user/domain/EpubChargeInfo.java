package com.alnedex.hmreader.app.biz.user.domain;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * EPub 书的收费信息，由服务器给出
 */
@Keep
public class EpubChargeInfo implements Serializable {

    /** 免费章节数（按 spine 计），之后的章节需购买 */
    public int freeChapterCount;
    /** 价格，单位分 */
    public int price;
}
