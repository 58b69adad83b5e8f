package com.alnedex.hmreader.app.biz.common.domain;

import android.support.annotation.Keep;

/**
 * The server's answer for a resource: the address to download it from.
 */
@Keep
public class RuleResponse {

    public String url;
}
