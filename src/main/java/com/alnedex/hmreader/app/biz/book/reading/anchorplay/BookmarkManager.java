package com.alnedex.hmreader.app.biz.book.reading.anchorplay;

import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.catalog.bookmark.data.BookmarkRepository;
import com.alnedex.hmreader.app.biz.book.reading.model.loader.ChapterPrefetcher;

import java.util.List;

/**
 * 一本书的书签与章节价格的预取
 */
public class BookmarkManager {

    private BookmarkManager() {
    }

    public static BookmarkManager forBook(IBook book) {
        return new BookmarkManager();
    }

    /** Fetches the prices of the book's next chapters. */
    public static ChapterPrefetcher createChapterPrefetcher(IBook book) {
        return new ChapterPrefetcher(book);
    }

    /** The bookmarks of one chapter, in offset order; on the calling thread. */
    public List<Bookmark> queryBookmarks(String bookId, int chapterIndex) {
        return BookmarkRepository.getInstance().queryBookmarks(bookId, chapterIndex);
    }
}
