package com.alnedex.hmreader.app.biz.converter.json;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.net.JsonConverter;
import com.google.gson.JsonElement;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The books of the server's answer, an array with Book's field names; books without an id are left out.
 */
public class BookListConverter implements JsonConverter<List<Book>> {

    @Override
    public List<Book> convert(JsonElement json) {
        List<Book> books = new ArrayList<>();
        if (json == null || !json.isJsonArray()) {
            return books;
        }
        for (JsonElement element : json.getAsJsonArray()) {
            try {
                books.add(BookJsonParser.parseBook(new JSONObject(element.toString())));
            } catch (Exception e) {
                // a book without an id can't be opened
            }
        }
        return books;
    }
}
