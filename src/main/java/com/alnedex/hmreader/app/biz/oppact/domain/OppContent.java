/*
 * One placement of an activity on a page: which activity, which PLACE_ slot, whether it is shown,
 * and a time for sorting on the shelf.
 */
package com.alnedex.hmreader.app.biz.oppact.domain;

import java.io.Serializable;

/**
 * 运营内容：一个活动在页面上的一处展示
 */
public class OppContent implements Serializable {

    /** 书架格子 */
    public static final int PLACE_SHELF = 0;
    /** 页面底部横幅 */
    public static final int PLACE_BANNER = 1;
    /** 浮层 */
    public static final int PLACE_FLOATING = 2;

    public OppAct activity;
    public int place;
    public boolean isShow = true;
    /** 在书架上排序用的时间 */
    public long lastReadTime;
}
