/*
 * Wraps one row of the anchor list as a type constant plus untyped data. Callers must cast mData
 * according to mType, since the field itself carries no type.
 */
package com.alnedex.hmreader.app.biz.book.anchor.bean;

/**
 * 主播列表的一行：2 用户声音，3 分组标题，4 主播
 */
public class AnchorItem {

    public static final int TYPE_USER_VOICE = 2;
    public static final int TYPE_TITLE = 3;
    public static final int TYPE_ANCHOR = 4;

    public final int mType;
    public final Object mData;

    public AnchorItem(int type, Object data) {
        this.mType = type;
        this.mData = data;
    }

    public boolean isTitle() {
        return mType == TYPE_TITLE;
    }
}
