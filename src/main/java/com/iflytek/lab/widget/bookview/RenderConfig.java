/*
 * Carries per-draw settings to renderPage: the flip mode, the view's top and bottom padding, and
 * whether the listen-book mark is shown.
 */
package com.iflytek.lab.widget.bookview;

/**
 * 绘制一页时的设置
 */
public class RenderConfig {

    /** 翻页方式，4 为上下滚动 */
    public int mFlipModeId;
    /** 阅读视图顶部留白 */
    public int mVTP;
    /** 阅读视图底部留白 */
    public int mVBP;

    private boolean showReadFlag;

    /** 是否显示听书标记（可以听书时） */
    public void setShowReadFlag(boolean showReadFlag) {
        this.showReadFlag = showReadFlag;
    }

    public boolean isShowReadFlag() {
        return showReadFlag;
    }
}
