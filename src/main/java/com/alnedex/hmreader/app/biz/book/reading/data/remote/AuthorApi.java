/*
 * Wraps two author endpoints as GET requests handed to the shared RequestExecutor. One fetches an
 * author profile and the other fetches a page of that author's books. Each result is converted
 * from its named JSON node and delivered to the given callback.
 */
package com.alnedex.hmreader.app.biz.book.reading.data.remote;

import com.iflytek.lab.callback.ActionCallback;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.domain.Author;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.converter.json.AuthorConverter;
import com.alnedex.hmreader.app.biz.converter.json.BookListConverter;
import com.alnedex.hmreader.common.net.Request;
import com.alnedex.hmreader.common.net.RequestExecutor;

import java.util.List;

public class AuthorApi {

    public void getAuthor(String authorId, ActionCallback<Author> callback) {
        Request request = Request.create().get().url(UrlConfig.authorUrl())
                .param("authorId", authorId)
                .node("author")
                .converter(AuthorConverter.class);
        RequestExecutor.getInstance().execute(request.callback(callback));
    }

    public void getAuthorBooks(String authorId, String pageNum, String pageSize, ActionCallback<List<Book>> callback) {
        // Paging values travel as strings and are passed through unchanged. BookListConverter
        // turns the books node into a List<Book> before it reaches the callback.
        Request request = Request.create().get().url(UrlConfig.authorBooksUrl())
                .param("authorId", authorId)
                .param("pageNum", pageNum)
                .converter(BookListConverter.class)
                .node("books")
                .param("pageSize", pageSize);
        RequestExecutor.getInstance().execute(request.callback(callback));
    }
}
