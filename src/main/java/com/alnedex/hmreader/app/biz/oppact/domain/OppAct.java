/*
 * Server-sent operations activity: where it shows, what kind it is and what it opens.
 */
package com.alnedex.hmreader.app.biz.oppact.domain;

import java.io.Serializable;

/**
 * 运营活动，由服务器下发
 */
public class OppAct implements Serializable {

    /** 每日签到 */
    public static final int TYPE_SIGN_IN = 1;
    /** 推荐书籍：content 为书籍ID */
    public static final int TYPE_BOOK = 2;

    public int id;
    /** 展示的页面 */
    public int posId;
    /**
     * Compared with TYPE_BOOK and TYPE_SIGN_IN; with other values the content opens as a web page.
     */
    public int type;
    /** 活动内容：书籍ID或网页地址 */
    public String content;
    public String title;
    /** 图片地址 */
    public String img;
    /** 是否显示活动角标 */
    public boolean isShowIcon;
}
