/*
 * Immutable holder of one menu entry on the Mine page: its type code, its icon resource and its
 * title.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.ui;

/**
 * “我的”页的一个菜单项
 */
public class MineMenuItem {

    /** 1 使用视频，2 复刻攻略，3 推荐给好友，4 加入QQ群 */
    public final int type;
    public final int iconRes;
    public final String title;

    public MineMenuItem(int type, int iconRes, String title) {
        this.type = type;
        this.iconRes = iconRes;
        this.title = title;
    }
}
