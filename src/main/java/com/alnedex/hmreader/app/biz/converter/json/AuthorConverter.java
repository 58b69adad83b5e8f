/*
 * Maps a JSON element from the server to an Author with Gson by field name; a JSON null yields
 * null.
 */
package com.alnedex.hmreader.app.biz.converter.json;

import com.alnedex.hmreader.app.biz.book.domain.Author;
import com.alnedex.hmreader.common.net.JsonConverter;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * The author of the server's answer.
 */
public class AuthorConverter implements JsonConverter<Author> {

    @Override
    public Author convert(JsonElement json) {
        return new Gson().fromJson(json, Author.class);
    }
}
