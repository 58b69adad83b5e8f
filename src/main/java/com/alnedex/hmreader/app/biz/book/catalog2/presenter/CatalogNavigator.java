package com.alnedex.hmreader.app.biz.book.catalog2.presenter;

import android.app.Activity;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.catalog2.bean.CatalogItem;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.iflytek.lab.framework.mvp.BasePresenter;

/**
 * 打开目录中的一章：交给界面，在阅读页从这一章开始读
 */
public class CatalogNavigator extends BasePresenter<CatalogNavigator.Listener> {

    /**
     * Implemented by the screen, which starts the given activity at the chosen chapter.
     */
    public interface Listener {
        /**
         * @param position  在目录中的位置，从 0 开始
         * @param contentId 章节ID
         */
        void onOpen(Class<? extends Activity> activity, int position, int contentId);
    }

    /**
     * Does nothing when no view is attached or the item is null.
     */
    public void openItem(CatalogItem item, IBook book) {
        Listener view = getView();
        if (view != null && item != null) {
            // Turns the 1-based chapter index into a 0-based position; chapter 5 becomes position
            // 4.
            view.onOpen(BookReadListenActivity.class, item.getChapterIndex() - 1, item.getChapterId());
        }
    }
}
