package com.alnedex.hmreader.app.biz.common.domain;

/**
 * 主界面的一个标签页，由 raw/tab_config 描述
 */
public class TabInfo {

    /** 标签栏上显示的标题 */
    public String title;

    /** 标签页 Fragment 的类名 */
    public String fragment;
}
