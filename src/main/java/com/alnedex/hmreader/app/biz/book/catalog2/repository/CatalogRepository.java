package com.alnedex.hmreader.app.biz.book.catalog2.repository;

import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.TextBookRepository;
import com.alnedex.hmreader.app.biz.shelf.repository.local.LocalChapterRepository;

import io.reactivex.Observable;

/**
 * 一本书的目录和章节从哪里来：本地 txt 书从文件，书城书从应用的服务器，网络书从网页
 */
public interface CatalogRepository {

    /** 书的目录；出错时为失败的 DTO */
    Observable<DTO<ICatalog>> loadCatalog(IBook book);

    /** 目录中一章的内容 */
    Observable<DTO<IChapter>> loadChapter(IBook book, ICatalogItem chapterItem);

    /**
     * The repository of a text book: type 2 (local txt) reads the file, the others ask the
     * program's server.
     */
    static CatalogRepository of(IBook book) {
        if (book != null && book.getType() == 2) {
            return new LocalChapterRepository();
        }
        return new TextBookRepository();
    }
}
