/*
 * Keeps the server's last recommended books in preferences as Gson JSON and reads them back.
 * saveRecommendBooks overwrites the stored list, getRecommendBooks parses it, and toIds turns a
 * book list into its ids.
 */
package com.alnedex.hmreader.app.biz.user.readpreferences;

import com.alnedex.hmreader.app.biz.common.domain.Book;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读偏好：服务器推荐的书单（最近一次的应答保存在本地）与所选书的 id
 */
public class ReadPreferencesRepository {

    private static final String PREF_RECOMMEND_BOOKS = "read.preferences.recommend.books";

    /** The books the server last recommended; empty before it ever answered. */
    public static List<Book> getRecommendBooks() {
        String json = PreferenceUtils.getInstance().getString(PREF_RECOMMEND_BOOKS, null);
        // A missing or blank value, a JSON null or text that fails to parse all end in a new empty
        // list. Text that fails to parse is also removed, so later reads skip it.
        if (StringUtils.isNotBlank(json)) {
            try {
                List<Book> books = new Gson().fromJson(json, new TypeToken<List<Book>>() {
                }.getType());
                if (books != null) {
                    return books;
                }
            } catch (RuntimeException e) {
                PreferenceUtils.getInstance().remove(PREF_RECOMMEND_BOOKS);
            }
        }
        return new ArrayList<>();
    }

    public static void saveRecommendBooks(List<Book> books) {
        PreferenceUtils.getInstance().putString(PREF_RECOMMEND_BOOKS, new Gson().toJson(books));
    }

    public static List<Integer> toIds(List<Book> books) {
        List<Integer> ids = new ArrayList<>();
        for (Book book : books) {
            // One id per book, in the list's order, with duplicates kept.
            ids.add(book.id);
        }
        return ids;
    }
}
