/*
 * Binds books matched by a search keyword to list rows showing cover, title and author, with title
 * and author highlighted by the keyword. Tapping the read button opens the reader; tapping the row
 * opens the detail screen for Book items and the reader for any other IBook.
 */
package com.alnedex.hmreader.app.biz.book.search.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.HighLightTextView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseListAdapter;
import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.base.ViewHolder;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.detail.ui.BookDetailActivity;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.common.cover.BookCoverUrls;
import com.alnedex.hmreader.common.util.ImageLoader;

import java.util.List;

/**
 * 书架
 */
public class SearchBookshelfAdapter extends BaseListAdapter<IBook> {
    private String keyword;
    private Context context;

    /**
     * The keyword and context are kept for highlighting at bind time and for starting activities
     * from the click handlers.
     */
    SearchBookshelfAdapter(Context context, List<IBook> books, String keyword) {
        super(context, books, R.layout.item_list_search_bookshelf);
        this.keyword = keyword;
        this.context = context;
    }

    @Override
    public void convert(ViewHolder holder, final IBook item, int position) {
        RelativeLayout layout = (RelativeLayout) holder.getView(R.id.layout);
        HighLightTextView bookName = (HighLightTextView) layout.findViewById(R.id.bookTitle);
        HighLightTextView bookAuthor = (HighLightTextView) layout.findViewById(R.id.bookAuthor);
        ImageView cover = (ImageView) layout.findViewById(R.id.cover);
        View readBtn = layout.findViewById(R.id.btn_read);
        // A null item leaves the row's views as they are, and the click handlers below then do
        // nothing.
        if (item != null) {
            bookName.setText(item.getName());
            // A blank or missing author falls back to the "unknown" string resource.
            bookAuthor.setText(StringUtils.isNotBlank(item.getAuthor()) ? item.getAuthor() : context.getString(R.string.unknown));
            ImageLoader.loadImage(BookCoverUrls.getCoverUrl(cover, item), cover);
            bookName.highLight(keyword);
            bookAuthor.highLight(keyword);
        }
        readBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null) {
                    BookReadListenActivity.readBook(context, item, "from_bookshelf", null);
                }
            }
        });

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null) {
                    if (item instanceof Book) {
                        // The keyboard is hidden only when the context is an HMThemeBaseActivity;
                        // with other contexts the detail screen is simply started.
                        if (context instanceof HMThemeBaseActivity) {
                            ((HMThemeBaseActivity) context).hideSoftKeyboard();
                        }
                        BookDetailActivity.start(context, item.getBookId(), null);
                    } else {
                        BookReadListenActivity.readBook(context, item, "from_bookshelf", null);
                    }
                }
            }
        });
    }
}
