/*
 * Callback that switches edit mode on or off and returns a list of Book objects.
 */
package com.alnedex.hmreader.app.biz.shelf.listener;

import com.alnedex.hmreader.app.bean.Book;

import java.util.List;

public interface ShelfCallback {

    void setEditMode(boolean isEdit);

    List<Book> getBooks();
}
