/*
 * Reads and writes a book's cached chapter files. loadChapter picks a file for a chapter index,
 * reads and decrypts it, and builds a TextChapter with the book's replace rules and a name taken
 * from its <title>. Each outcome is reported as a DTO on an Rx stream that runs on the io
 * scheduler. saveChapter chooses an ordered or unordered file for a chapter and hands it to
 * writeChapterHtml, which encrypts the chapter's HTML and writes it in the background.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.chaptercache;

import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.RxFileUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.converter.replace.ReplaceRuleLoader;
import com.alnedex.hmreader.common.file.BookCoverFiles;
import com.alnedex.hmreader.common.util.CryptoUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * 从目录中加载TextChapter
 *
 */
public class ChapterCacheLoader {

    /**
     * @param bookId       bookId
     * @param chapterIndex 真实的chapterIndex
     */
    public static Observable<DTO<TextChapter>> loadChapter(final String bookId, final int chapterIndex, final Object tag) {
        // Nothing runs until something subscribes. Failures go to the emitter as error DTOs rather
        // than as stream errors, so subscribers check the DTO instead of relying on an onError
        // path.
        return Observable.create(new ObservableOnSubscribe<DTO<TextChapter>>() {
            // Builds the failure DTO, constructed with 3 where success uses 0. It carries the
            // business code, the message, an optional cause and the caller's tag, so a subscriber
            // can tell which request the reply belongs to.
            private void sendError(ObservableEmitter<DTO<TextChapter>> emitter, Throwable e, String errCode, String errMsg) {
                DTO<TextChapter> dtoError = new DTO<TextChapter>(3);
                dtoError.setBusiError(errCode, errMsg).setExp(e);
                dtoError.tag = tag;
                RxUtils.onNextAndComplete(emitter, dtoError);
            }

            @Override
            public void subscribe(ObservableEmitter<DTO<TextChapter>> emitter) throws Exception {
                if (chapterIndex < 0) {
                    sendError(emitter, null, "-9999", "文件不存在");
                    return;
                }
                // Stays "1" except when a paid chapter's ordered file is missing and the unordered
                // copy is used instead, which sets it to "-1".
                String isOrder = "1";
                File catalogFile;
                // Paid chapters look for the ordered copy first. Other chapters have a single
                // path.
                if (BookCoverFiles.getInstance().isPaidChapter(bookId, chapterIndex)) {
                    String filePath = BookCoverFiles.getInstance().getOrderedChapterPath(bookId, chapterIndex, false);
                    catalogFile = new File(filePath);
                    if (!catalogFile.exists()) {
                        isOrder = "-1";
                        String oldCachePath = BookCoverFiles.getInstance().getUnorderedChapterPath(bookId, chapterIndex, false);
                        catalogFile = new File(oldCachePath);
                    }
                } else {
                    String filePath = BookCoverFiles.getInstance().getChapterPath(bookId, chapterIndex, false);
                    catalogFile = new File(filePath);
                }
                // This check also runs after the fallback, so when both copies are missing the
                // subscriber gets the same error as for a negative index.
                if (!catalogFile.exists()) {
                    sendError(emitter, null, "-9999", "文件不存在");
                    return;
                }
                try {
                    String catalogData = FileUtils.readDataFromFile(catalogFile.getAbsolutePath());
                    // An empty or blank file is reported as missing, with the same code and
                    // message.
                    if (StringUtils.isBlank(catalogData)) {
                        DTO<TextChapter> dtoError = new DTO<TextChapter>(3);
                        dtoError.setBusiError("-9999", "文件不存在");
                        dtoError.tag = tag;
                        RxUtils.onNextAndComplete(emitter, dtoError);
                        return;
                    }
                    String decryptedResult = CryptoUtils.decrypt(catalogData);
                    if (StringUtils.isBlank(decryptedResult)) {
                        sendError(emitter, null, "-9999", "解密失败");
                        return;
                    }
                    // The name is cut from the HTML between <title> and </title> after the chapter
                    // is built, so the chapter must already hold its text. The same index is
                    // passed both as a number and as a string.
                    TextChapter chapterBean = new TextChapter(decryptedResult);
                    chapterBean.setReplaceRuleList(ReplaceRuleLoader.getAllRules(bookId));
                    TextChapter.setExtInfo(chapterBean, bookId, chapterIndex, String.valueOf(chapterIndex));
                    chapterBean.setName(StringUtils.substring(chapterBean.htmlText(), "<title>", "</title>"));
                    chapterBean.isOrder = isOrder;
                    DTO<TextChapter> dtoSuccess = new DTO<TextChapter>(0);
                    dtoSuccess.data = chapterBean;
                    dtoSuccess.tag = tag;
                    RxUtils.onNextAndComplete(emitter, dtoSuccess);
                } catch (Throwable e) {
                    // Catches anything thrown while reading, decrypting or building the chapter
                    // and wraps it as the cause.
                    sendError(emitter, new Exception("解析TextChapter异常", e), "-9999", "解析TextChapter异常");
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Chapters of free books and chapters already ordered go to the ordered file. Otherwise the
     * index is compared with the book's startChargeChapter. With startChargeChapter "10", index
     * "3" goes to the ordered file and any unordered copy is deleted, while index "12" goes to the
     * unordered file. An unparsable startChargeChapter becomes -1, which sends the chapter to the
     * unordered file. An unparsable index also becomes -1, which counts as before a positive start
     * and so goes to the ordered file.
     */
    public static void saveChapter(Book book, TextChapter chapter) {
        if (chapter == null) {
            return;
        }
        File savedFile;
        if (book.isFree() || chapter.isOrdered()) {
            savedFile = BookCoverFiles.getInstance().getOrderedChapterFile(chapter.getBookId(), chapter.getChapterId(), true);
        } else {
            int startChargeChapter = NumberUtils.parseInt(book.startChargeChapter, -1);
            int chapterIndex = NumberUtils.parseInt(chapter.getChapterIndex(), -1);
            if (startChargeChapter > 0 && chapterIndex < startChargeChapter) {
                savedFile = BookCoverFiles.getInstance().getOrderedChapterFile(chapter.getBookId(), chapter.getChapterId(), true);
                File notOrderChapterFile = BookCoverFiles.getInstance().getUnorderedChapterFile(chapter.getBookId(), chapter.getChapterId(), true);
                if (notOrderChapterFile.exists()) {
                    notOrderChapterFile.delete();
                }
            } else {
                savedFile = BookCoverFiles.getInstance().getUnorderedChapterFile(chapter.getBookId(), chapter.getChapterId(), true);
            }
        }
        writeChapterHtml(savedFile, chapter);
    }

    /**
     * Encryption and the file write both run on the io scheduler, and the subscription is not
     * kept. The method therefore returns before the file exists, and write errors are only
     * printed.
     */
    private static void writeChapterHtml(final File file, TextChapter chapter) {
        CryptoUtils.encrypt(chapter.htmlText()).subscribeOn(Schedulers.io()).flatMap(new Function<Object, io.reactivex.ObservableSource<?>>() {
            @Override
            public io.reactivex.ObservableSource<?> apply(Object object) throws Exception {
                return RxFileUtils.writeDataToFile(file.getAbsolutePath(), (String) object);
            }
        }).subscribeOn(Schedulers.io()).subscribe(RxUtils.doNothong(), new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                e.printStackTrace();
            }
        });
    }

}
