/*
 * Shows the user's browse history as a list, binding each BrowseInfo of type "1" to a book row
 * with cover, title, description, author, anchor, source and relative read time, and opening the
 * book's detail screen on tap. getView builds each row and hands it to convert, which reads items
 * from the base class's dataList; updateList replaces that list.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseListAdapter;
import com.alnedex.hmreader.app.base.ViewHolder;
import com.alnedex.hmreader.app.bean.BrowseInfo;
import com.alnedex.hmreader.app.biz.book.detail.ui.BookDetailActivity;
import com.alnedex.hmreader.app.biz.book.search.ui.BrowseInfoBinder;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.common.cover.BookCoverUrls;

import java.util.List;

public class BrowseListAdapter extends BaseListAdapter<BrowseInfo> {

    /**
     * Kept in step with the base class's dataList by the constructor and updateList, though rows
     * are read from dataList.
     */
    private List<BrowseInfo> browseList;
    /**
     * Used by the binder and to start the detail screen on tap; rows are inflated with the
     * application context instead.
     */
    private Context context;

    public BrowseListAdapter(Context context, List<BrowseInfo> browseList, int layoutId) {
        super(context, browseList, layoutId);
        this.browseList = browseList;
        this.context = context;
    }

    /**
     * Swaps the list reference in both places; no change notification is sent here, so the list
     * redraws only when that is triggered elsewhere.
     */
    public void updateList(List<BrowseInfo> browseList) {
        this.dataList = browseList;
        this.browseList = browseList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Passes null rather than convertView, so no recycled row is handed to the holder.
        holder = ViewHolder.get(HMApp.getApp(), null, parent, R.layout.activity_browse_list_book_item);
        convert(holder, dataList.get(position), position);
        return holder.getConvertView();
    }

    @Override
    public void convert(ViewHolder holder, final BrowseInfo browseInfo, int position) {
        // Only type "1" items are bound; a row for any other type is returned with no data and no
        // click handler.
        if ("1".equals(browseInfo.getType())) {
            RelativeLayout rl = (RelativeLayout) holder.getView(R.id.book_layout);
            SimpleDraweeView msgImage = (SimpleDraweeView) rl.findViewById(R.id.msg_image);
            TextView recommendTitle = (TextView) rl.findViewById(R.id.book_name);
            TextView recommendIntro = (TextView) rl.findViewById(R.id.book_description);
            TextView bookAuthor = (TextView) rl.findViewById(R.id.book_author);
            TextView bookAnchor = (TextView) rl.findViewById(R.id.book_anchor);
            TextView recommendTime = (TextView) rl.findViewById(R.id.read_time);
            ImageView audioTag = (ImageView) rl.findViewById(R.id.audio_tag);
            TextView bookSourceSite = (TextView) rl.findViewById(R.id.book_source_site);

            // The cover is set only when a non-empty URL comes back; otherwise the view keeps the
            // image the layout gives it.
            String bookCoverUrl = BookCoverUrls.getCoverUrl(msgImage, browseInfo);
            if (!TextUtils.isEmpty(bookCoverUrl)) {
                msgImage.setImageURI(bookCoverUrl);
            }
            recommendTitle.setText(browseInfo.getTitle());
            recommendIntro.setText(browseInfo.getDescription());

            BrowseInfoBinder.bind(context, browseInfo, bookSourceSite, audioTag, bookAuthor, bookAnchor, recommendTime);

            // When the source-site label is visible, the read time is placed to its right.
            if (bookSourceSite.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams readTimeParams = (RelativeLayout.LayoutParams) recommendTime.getLayoutParams();
                readTimeParams.addRule(RelativeLayout.RIGHT_OF, R.id.book_source_site);
            }
            // Forced visible after the binder runs, whatever visibility the binder set.
            recommendTime.setVisibility(View.VISIBLE);
            recommendTime.setText(IflyHelper.updateTimeMsg(browseInfo.getTime()));

            // With an anchor shown, the read time is also aligned to the anchor's baseline, on top
            // of any RIGHT_OF rule added above.
            if (bookAnchor.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams anchorParams = (RelativeLayout.LayoutParams) recommendTime.getLayoutParams();
                anchorParams.addRule(RelativeLayout.ALIGN_BASELINE, R.id.book_anchor);
            }

            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookDetailActivity.start(context, browseInfo.getBrowseId(), null);
                }
            });
        }
    }

}
