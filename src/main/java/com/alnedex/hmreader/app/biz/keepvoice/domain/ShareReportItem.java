package com.alnedex.hmreader.app.biz.keepvoice.domain;

import android.support.annotation.Keep;

/**
 * 分享声音后服务器给的加速报告
 */
@Keep
public class ShareReportItem {

    /** 报告的文字 */
    public String shareReport;
}
