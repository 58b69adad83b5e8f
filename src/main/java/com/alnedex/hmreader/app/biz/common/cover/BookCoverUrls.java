/*
 * Turns a cover or image path into a full address through ConfigManager.getAbsoluteUrl; a null
 * book, browse record or OppAct gives null. None of the three methods reads the View argument.
 */
package com.alnedex.hmreader.app.biz.common.cover;

import android.view.View;

import com.alnedex.hmreader.app.bean.BrowseInfo;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.BookRepository;

/**
 * 封面图片的完整地址：服务器给出的相对地址按图片服务器补全
 */
public class BookCoverUrls {

    public static String getCoverUrl(View view, IBook book) {
        return book != null ? ConfigManager.getAbsoluteUrl(book.getCover()) : null;
    }

    /** A browsed book's cover: that of the stored book with the browse id, or null. */
    public static String getCoverUrl(View view, BrowseInfo info) {
        // Looks the book up by browse id and reuses the book overload, whose null check also
        // covers a lookup that finds nothing.
        return info != null ? getCoverUrl(view, BookRepository.getInstance().find(info.getBrowseId())) : null;
    }

    public static String getCoverUrl(View view, OppAct act) {
        return act != null ? ConfigManager.getAbsoluteUrl(act.img) : null;
    }
}
