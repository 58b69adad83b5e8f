/*
 * Fills item_list_text_catalog rows with web chapter names, hiding the play and lock icons. The
 * row whose position equals currentIndex gets a red title and every other row gets gray.
 * updateData swaps both the list and the highlighted position.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.lab.skin.SkinManager;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseListAdapter;
import com.alnedex.hmreader.app.base.ViewHolder;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.WebChapterInfo;
import com.alnedex.hmreader.app.biz.common.HMApp;

import java.util.List;

public class WebChapterAdapter extends BaseListAdapter<WebChapterInfo> {

    private int currentIndex;
    private IBook book;

    /**
     * currentIndex is a list position; a value matching no row, such as -1, highlights nothing.
     */
    WebChapterAdapter(Context context, IBook book, List<WebChapterInfo> data, int currentIndex) {
        super(context, data, R.layout.item_list_text_catalog);
        this.book = book;
        this.currentIndex = currentIndex;
    }

    /**
     * update data and the highlighted index
     */
    void updateData(List<WebChapterInfo> data, int currentIndex) {
        // The index is set before the data, so the new list is drawn with the new highlight.
        this.currentIndex = currentIndex;
        super.setData(data);
    }

    @Override
    public void convert(ViewHolder holder, WebChapterInfo item, int position) {

        //playImage
        holder.setViewVisibility(R.id.play_image, View.GONE);

        //title
        TextView titleText = (TextView) holder.getView(android.R.id.text1);
        ImageView lockImageView = (ImageView) holder.getView(R.id.lock);

        titleText.setText(item.getName());
        if (position == currentIndex) {
            titleText.setTextColor(HMApp.getApp().getResources().getColor(R.color.search_hot_red));
            // Both branches set and record the color, because recycled rows keep whatever color
            // the previous row left.
            SkinManager.with(titleText).setViewAttrs("textColor", R.color.search_hot_red);
        } else {
            titleText.setTextColor(HMApp.getApp().getResources().getColor(R.color.gray_10));
            SkinManager.with(titleText).setViewAttrs("textColor", R.color.gray_10);
        }
        // The lock icon is always hidden for web chapters.
        lockImageView.setVisibility(View.GONE);
        SkinManager.getInstance().applySkin(holder.getConvertView(), true);
    }
}
