/*
 * Holds the server's A/B experiment answer: the experiment info and its variables keyed by name.
 */
package com.alnedex.hmreader.app.biz.abtest.domain;

import android.support.annotation.Keep;

import java.util.Map;

/**
 * 用户所在的 A/B 实验：实验信息与实验变量，由服务器给出
 */
@Keep
public class AbTestInfo {

    public String expInfo;
    public Map<String, String> expVars;
}
