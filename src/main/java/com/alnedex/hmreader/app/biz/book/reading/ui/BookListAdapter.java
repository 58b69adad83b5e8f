/*
 * Fills each row of a book list from a Book, setting the name and author views of the layout
 * passed in.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.content.Context;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseListAdapter;
import com.alnedex.hmreader.app.base.ViewHolder;
import com.alnedex.hmreader.app.bean.Book;

import java.util.List;

/**
 * 书籍列表的一行：书名和作者
 */
public class BookListAdapter extends BaseListAdapter<Book> {

    public BookListAdapter(Context context, List<Book> books, int layoutId) {
        super(context, books, layoutId);
    }

    /**
     * Called for every row, so both texts are overwritten on reused rows.
     */
    @Override
    public void convert(ViewHolder holder, Book item, int position) {
        holder.setText(R.id.book_name, item.getName());
        holder.setText(R.id.book_author, item.getAuthor());
    }
}
