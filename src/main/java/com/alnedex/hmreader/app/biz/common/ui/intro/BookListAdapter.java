/*
 * Shows the recommended books as a checkable list, one row per book, ticking each book that the
 * selection list contains. The adapter keeps the caller's two lists as given, so the caller
 * changes the selection itself. It then calls notifyDataSetChanged, which redraws the rows and
 * also tells the selection listener.
 */
package com.alnedex.hmreader.app.biz.common.ui.intro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.alnedex.hmreader.app.biz.common.domain.Book;

import java.util.List;

/**
 * 推荐书列表：已选的书打勾
 */
public class BookListAdapter extends BaseAdapter {

    /**
     * Called after every notifyDataSetChanged, whatever changed, not only after a click on a row.
     */
    public interface BookSelectionListener {
        void onItemClick();
    }

    private final LayoutInflater inflater;
    private final List<Book> books;
    /**
     * Read through contains each time a row is bound, so a change to it shows only after the next
     * redraw.
     */
    private final List<Book> selectedBooks;
    private BookSelectionListener selectionListener;

    public BookListAdapter(Context context, List<Book> books, List<Book> selectedBooks) {
        this.inflater = LayoutInflater.from(context);
        this.books = books;
        this.selectedBooks = selectedBooks;
    }

    public void setSelectionListener(BookSelectionListener listener) {
        this.selectionListener = listener;
    }

    public Book getBook(int position) {
        return books.get(position);
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        return getBook(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when the book list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
        Book book = getBook(position);
        view.setText(book.name);
        view.setChecked(selectedBooks.contains(book));
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onItemClick();
        }
    }
}
