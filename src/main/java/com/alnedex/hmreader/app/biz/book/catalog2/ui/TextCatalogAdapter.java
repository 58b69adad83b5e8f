/*
 * Binds catalog items to rows of item_list_text_catalog. The row whose position equals
 * currentIndex is marked as current: its name view is selected and the play image is shown. Locked
 * chapters show a lock, and their name is disabled unless the callback reports them loaded.
 * updateData replaces the current index and the data together.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseListAdapter;
import com.alnedex.hmreader.app.base.ViewHolder;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.catalog2.bean.CatalogItem;
import com.alnedex.hmreader.app.biz.book.reading.presenter.callback.ChapterLoadCallback;

import java.util.List;

/**
 * 文本书目录的行：章节名，正在读的一章标红并带标记，付费章节带锁，已下载的章节名加深
 */
public class TextCatalogAdapter extends BaseListAdapter<CatalogItem> {

    /**
     * Position of the current chapter in the list; it is compared with each row's position, not
     * with a chapter id.
     */
    private int currentIndex;
    private final ChapterLoadCallback callback;

    public TextCatalogAdapter(Context context, IBook book, List<CatalogItem> data, int currentIndex,
                              ChapterLoadCallback callback) {
        super(context, data, R.layout.item_list_text_catalog);
        this.currentIndex = currentIndex;
        this.callback = callback;
    }

    public void updateData(List<CatalogItem> data, int currentIndex) {
        this.currentIndex = currentIndex;
        setData(data);
    }

    @Override
    public void convert(ViewHolder holder, CatalogItem item, int position) {
        TextView name = (TextView) holder.getView(android.R.id.text1);
        name.setText(item.getName());
        boolean current = position == currentIndex;
        name.setSelected(current);
        // Enabled unless the chapter is locked and not loaded; with no callback, every row is
        // enabled.
        name.setEnabled(callback == null || !item.locked || callback.isChapterLoaded(item));
        // INVISIBLE rather than GONE keeps the image's space, so names stay aligned on rows that
        // are not current.
        holder.setViewVisibility(R.id.play_image, current ? View.VISIBLE : View.INVISIBLE);
        holder.setViewVisibility(R.id.lock, item.locked ? View.VISIBLE : View.GONE);
    }
}
