package com.alnedex.hmreader.app.biz.book.anchor.bean;

/**
 * 声音列表的一行：mType 为行的种类，mData 为该行的数据
 */
public class VoiceItem {

    public final int mType;
    public final Object mData;
    /** Whether the row shows the share guide. */
    public boolean isShowGuide;

    public VoiceItem(int type, Object data) {
        this.mType = type;
        this.mData = data;
    }

    /** Data of a header row: a title and a line under it. */
    public static class VoiceHeader {

        public final String mTitle;
        public final String mSubTitle;

        public VoiceHeader(String title, String subTitle) {
            this.mTitle = title;
            this.mSubTitle = subTitle;
        }
    }
}
