/*
 * Turns a page's JSON object into a Book with one shared Gson instance, matching field names, and
 * rethrows Gson parse errors as JSONException so callers handle one type.
 */
package com.alnedex.hmreader.app.biz.converter.json;

import com.alnedex.hmreader.app.bean.Book;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析 H5 页面传来的书籍 JSON；字段名与 Book 的字段相同
 */
public class BookJsonParser {

    private static final Gson GSON = new Gson();

    public static Book parseBook(JSONObject json) throws JSONException {
        Book book;
        try {
            book = GSON.fromJson(json.toString(), Book.class);
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        }
        // A missing, null or empty bookId is rejected, e.g. {"bookId": ""} throws.
        if (book == null || book.bookId == null || book.bookId.isEmpty()) {
            throw new JSONException("no bookId: " + json);
        }
        return book;
    }
}
