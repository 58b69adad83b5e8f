/*
 * Supplies the reading view with its current, next and previous pages and answers whether a flip
 * may happen, using the 0, 1 or 2 codes documented below. Each page getter is given a
 * PageRenderer.IOnPageDataChangedListener, the kind of listener a page calls through
 * notifyPageDataChanged.
 */
package com.iflytek.lab.widget.bookview;

/**
 * 阅读视图的数据：当前页及前后页，能否翻页，翻页完成的通知
 */
public interface BookViewModel {

    /**
     * 能否翻到下一页
     *
     * @return 0 不能（已到末尾），1 可以，2 稍后（数据未到或正在购买）
     */
    int getFlipTypeToNextPage(int flipMode);

    /** 能否翻到上一页，取值同 {@link #getFlipTypeToNextPage} */
    int getFlipTypeToPrevPage(int flipMode);

    /** 已翻到下一页 */
    void flippedToNextPage(boolean isRefresh, int flipMode);

    /** 已翻到上一页 */
    void flippedToPrevPage(boolean isRefresh, int flipMode);

    /**
     * The listener passed in is the one a page reports data changes to, so the page can be drawn
     * again.
     */
    PageRenderer getCurrPageNode(PageRenderer.IOnPageDataChangedListener listener);

    PageRenderer getNextPageNode(PageRenderer.IOnPageDataChangedListener listener);

    PageRenderer getPrevPageNode(PageRenderer.IOnPageDataChangedListener listener);

    /** 数据已可用于取页 */
    boolean isDataReady();

    void onSizeChanged(int w, int h, int oldw, int oldh, int flipMode);

    /** 能否听书，能时页面画听书标记 */
    boolean canPlay();

    /** 是否正显示封面；没有封面页的（如网页书）为 false */
    default boolean isCoverShown() {
        return false;
    }

    /** 阅读进度，百分数；不知章节总数的（如网页书）为 0 */
    default int getReadProgress() {
        return 0;
    }
}
