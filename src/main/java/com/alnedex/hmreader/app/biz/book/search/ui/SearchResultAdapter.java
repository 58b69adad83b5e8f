/*
 * Binds the mixed rows of a book search into one list layout and routes taps by row kind. Each
 * TypeObject's type picks the shape: 0 is a single book with cover, highlighted name and author; 1
 * is a category, and any other value is a tag. Category and tag rows both show a keyword title
 * over the names of their books. The keyword given at construction is used for every row, and
 * append adds later pages to the same list.
 */
package com.alnedex.hmreader.app.biz.book.search.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseListAdapter;
import com.alnedex.hmreader.app.base.ViewHolder;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TypeObject;
import com.alnedex.hmreader.app.biz.common.cover.BookCoverUrls;
import com.alnedex.hmreader.app.biz.book.search.bean.CategoryKeyword;
import com.alnedex.hmreader.app.biz.book.search.bean.SearchTag;
import com.alnedex.hmreader.common.util.ImageLoader;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.HighLightTextView;

import java.util.List;

/**
 * Rows of the server book search: a book (type 0), the category the keyword names (type 1) and
 * its subject tag (type 2), the last two with some of their books.
 */
public class SearchResultAdapter extends BaseListAdapter<TypeObject> {

    /**
     * The keyword highlighted in book names and put into the category and tag titles.
     */
    private final String keyword;
    private OnResultClickListener resultClickListener;

    public SearchResultAdapter(Context context, List<TypeObject> results, String keyword) {
        super(context, results, R.layout.item_search_result);
        this.keyword = keyword;
    }

    public void setOnResultClickListener(OnResultClickListener listener) {
        this.resultClickListener = listener;
    }

    /** Adds the rows of the next page. */
    public void append(List<TypeObject> results) {
        // A null page or a missing backing list is ignored rather than added.
        if (results != null && dataList != null) {
            dataList.addAll(results);
            notifyDataSetChanged();
        }
    }

    @Override
    public void convert(ViewHolder holder, final TypeObject item, final int position) {
        ImageView cover = (ImageView) holder.getView(R.id.result_cover);
        HighLightTextView title = (HighLightTextView) holder.getView(R.id.result_title);
        TextView info = (TextView) holder.getView(R.id.result_info);
        if (item.type == 0) {
            Book book = (Book) item.data;
            // Rows are reused, so the cover is made visible again after a category or tag row hid
            // it.
            cover.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(BookCoverUrls.getCoverUrl(cover, book), cover);
            title.highLight(keyword, book.getName());
            // A blank author shows the unknown text instead of an empty line.
            info.setText(StringUtils.isNotBlank(book.getAuthor()) ? book.getAuthor() : context.getString(R.string.unknown));
        } else {
            // Type 1 reads a CategoryKeyword; every other non-book type is cast to SearchTag.
            List<Book> books = item.type == 1 ? ((CategoryKeyword) item.data).books : ((SearchTag) item.data).books;
            cover.setVisibility(View.GONE);
            title.setText(context.getString(item.type == 1 ? R.string.search_result_category : R.string.search_result_tag, keyword));
            info.setText(bookNames(books));
        }
        // A new listener is set on each bind, so the click uses this row's item and position, not
        // the ones the reused view showed before. The listener field is read at click time, so it
        // may be set after binding.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultClickListener == null) {
                    return;
                }
                if (item.type == 0) {
                    resultClickListener.onBookClick(position, (Book) item.data);
                } else if (item.type == 1) {
                    resultClickListener.onCategoryClick(position, (CategoryKeyword) item.data);
                } else {
                    resultClickListener.onTagClick(position, (SearchTag) item.data);
                }
            }
        });
    }

    /**
     * Joins the names with the list separator, e.g. books A, B and C give "A、B、C"; a null or empty
     * list gives an empty string.
     */
    private static String bookNames(List<Book> books) {
        StringBuilder sb = new StringBuilder();
        if (books != null) {
            for (Book book : books) {
                if (sb.length() > 0) {
                    sb.append("、");
                }
                sb.append(book.getName());
            }
        }
        return sb.toString();
    }

    public interface OnResultClickListener {
        void onBookClick(int position, Book book);

        void onCategoryClick(int position, CategoryKeyword categoryKeyword);

        void onTagClick(int position, SearchTag searchTag);
    }
}
