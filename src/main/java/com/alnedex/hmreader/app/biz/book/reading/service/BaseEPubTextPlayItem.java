/*
 * Reads one EPUB chapter (spine item) aloud through text-to-speech and reports progress back to
 * the reading screens. prepareAndPlay runs an Rx chain that prepares the book, parses and flattens
 * the chapter, and builds the string sent to PlayingItem.play. While building that string it
 * records two lists of range pairs that map play-text offsets to chapter offsets and to display
 * offsets. updateProgress maps player positions back through those lists, saves the book progress
 * and broadcasts the result over LocalBroadcastManager. loadSpine, nextChapter and prevChapter
 * move between chapters, and a PayChargePresenter supplies charge info that can block a chapter
 * and send a buy broadcast. The preparing flag is set during loads, makes playFromOffset refuse
 * new positions and is reported by isPaused.
 */
package com.alnedex.hmreader.app.biz.book.reading.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.iflytek.epub.model.EPubCatalog;
import com.iflytek.epub.model.EPubCatalogItem;
import com.iflytek.epub.model.EPubDTO;
import com.iflytek.epub.model.EPubError;
import com.iflytek.epub.model.StreamEPubBook;
import com.iflytek.epub.reader.xhtml.model.HMImageElement;
import com.iflytek.epub.reader.xhtml.model.HMParagraph;
import com.iflytek.epub.reader.xhtml.model.HMParagraphElement;
import com.iflytek.epub.reader.xhtml.model.HMPlainTextElement;
import com.iflytek.lab.bean.Pair;
import com.iflytek.lab.bean.Range;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.book.listener.ChapterListener;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.book.reading.ui.NotificationFactory;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.BookConfigManager;
import com.alnedex.hmreader.app.biz.config.ReadConfigStore;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.ChapterChargeChecker;
import com.alnedex.hmreader.app.biz.converter.reward.CatalogConverter;
import com.alnedex.hmreader.app.biz.user.domain.EpubChargeInfo;
import com.alnedex.hmreader.app.biz.user.pay.epub.charge.presenter.PayChargePresenter;
import com.alnedex.hmreader.app.player.PlayingItem;
import com.alnedex.hmreader.common.epub.BookFactory;
import com.alnedex.hmreader.common.file.BookCoverFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one book, one current spine index and the play text built for that spine, so a chapter
 * change replaces text and both range lists together.
 */
public abstract class BaseEPubTextPlayItem extends BasePlayItem {
    private IBook book;
    protected StreamEPubBook epubBook;
    protected int spineIndex;
    private String text;                    // 真实送去播放的文本
    private List<RangePair> playRanges;     // playRanges的first存放着真实送去播放的文本（text）的偏移量，second存放着当前章节的偏移量
    protected int playOffset;               // 当前播放位置在章节中的偏移量
    /**
     * Pairs whose first range is in play-text coordinates and whose second is in display
     * coordinates; read by toDisplayOffset and by updateProgress for sentence.start2/end2.
     */
    private List<RangePair> displayRanges;

    /**
     * Text elements carrying one of these tags are joined to their neighbour without the sentence
     * separator, so inline markup does not split a sentence when spoken.
     */
    private static final String[] INLINE_TAGS = {"span", "strong", "b"
            , "em", "i", "strike"};

    /**
     * A book of type 4 is cast to LocalBook and opened from its path with status 2. Any other type
     * is cast to Book and opened with a cover file: if the getFile(true, id) file exists, status
     * is 2 and exist is true; otherwise the getFile(false, id) file is used with status 1 and
     * exist false.
     */
    protected BaseEPubTextPlayItem(IBook book, int spineIndex) {
        this.book = book;
        this.spineIndex = spineIndex;
        int epubBookStatus;
        if (book.getType() == 4) {
            epubBook = BookFactory.createFromPath(((LocalBook) this.book).getPath());
            epubBookStatus = 2;
        } else {
            File coverFile = BookCoverFiles.getFile(true, this.book.getBookId());
            boolean exist = true;
            if (!coverFile.exists()) {
                coverFile = BookCoverFiles.getFile(false, this.book.getBookId());
                epubBookStatus = 1;
                exist = false;
            } else {
                epubBookStatus = 2;
            }
            epubBook = BookFactory.createFromBook((Book) this.book, coverFile.getAbsolutePath(), exist);
        }
        // The status must be set before attachPayView, which only creates the charge presenter
        // when the status is 2.
        epubBook.setBookStatus(epubBookStatus);
        attachPayView();
    }

    /**
     * 书籍付费信息
     */
    private EpubChargeInfo chargeInfo;
    private PayChargePresenter chargePresenter;
    /**
     * Creates the charge presenter only for a Book whose EPUB has status 2; without it
     * requestChargeInfo does nothing and chargeInfo stays null.
     */
    private void attachPayView() {
        if (book instanceof Book && epubBook.getBookStatus() == 2) {
            chargePresenter = new PayChargePresenter((Book) book);
            chargePresenter.attachView(new PayChargePresenter.PayChargeListener() {
                @Override
                public void onChargeInfo(Book respBook, EpubChargeInfo respChargeInfo) {
                    // Compares by identity, so a response for any other Book object, or one
                    // arriving after this item was cancelled, is dropped.
                    if (book != respBook || isCancelled()) {
                        return;
                    }
                    chargeInfo = respChargeInfo;
                    PlayerService player = HMApp.getPlayer();
                    // The player reloads only when this very instance is still its play item; the
                    // buy broadcast is sent either way.
                    if (player != null && player.getPlayItem() == BaseEPubTextPlayItem.this) {
                        player.reloadCurrent();
                    }
                    sendBuyBook(spineIndex);
                }
            });
        }
    }

    /**
     * Returns the catalog item last chosen by updateCatalogItem, or null before any switch has
     * happened.
     */
    public EPubCatalogItem getMaxSpeed() {
        return catalogItem;
    }

    @Override
    public boolean isValid() {
        return book != null;
    }

    @Override
    public void notifyChapterChanged(Service service, int textOffset, boolean playByText) {
        super.notifyChapterChanged(service, textOffset, playByText);
        Intent intent = new Intent("action.play.chapter");
        intent.putExtra("book.type", getBookType());
        intent.putExtra("book.id", book.getBookId());
        intent.putExtra("spine.index", spineIndex);
        intent.putExtra("key.switched", playByText);
        intent.putExtra("player.type", 2);
        intent.putExtra("key.text.chapter.offset", textOffset);
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
    }

    /**
     * Pair of ranges whose constructor rejects null halves, so mapOffset and mapOffsetReverse can
     * read first and second without null checks.
     */
    private static class RangePair extends Pair<Range, Range> {
        public RangePair(Range range1, Range range2) {
            super(range1, range2);
            if (null == range1 || null == range2) {
                throw new IllegalArgumentException("null == first || null == second");
            }
        }
    }

    /**
     * Built for one spine index and rebuilt by ensureCatalogConverter when the index differs.
     */
    private CatalogConverter catalogConverter;
    private long lastSwitchTime = 0;
    private EPubCatalogItem catalogItem = null;

    /**
     * 确保catalogConverter对应到正确的章节
     */
    private void ensureCatalogConverter(int spineIndex) {
        // A converter left from another chapter is dropped first, so findItem always works on the
        // catalog of the requested spine.
        if (null != catalogConverter && spineIndex != catalogConverter.index) {
            catalogConverter = null;
        }
        if (null == catalogConverter) {
            catalogConverter = CatalogConverter.create(spineIndex, epubBook.parseCatalogIndex(spineIndex));
        }
    }

    /**
     * Switches the catalog item at most once per 1000 ms and returns true only when a different
     * item is found. seekToPercent and playFromOffset reset lastSwitchTime to 0 so the next
     * progress update is not held back.
     */
    private boolean updateCatalogItem(int spineIndex, int textOffset) {
        boolean result = false;
        long curTime = System.currentTimeMillis();
        // Example: with lastSwitchTime at 5000 and the clock at 5600, this returns false without
        // looking anything up. When no converter was built, because the book had no catalog, it
        // also returns false.
        if (curTime - lastSwitchTime < 1000) {
            return result;
        }
        if (null == catalogConverter) {
            return result;
        }
        EPubCatalogItem found = catalogConverter.findItem(spineIndex, textOffset);
        if (null != found && found != catalogItem) {
            lastSwitchTime = curTime;
            catalogItem = found;
            result = true;
        }
        return result;
    }

    private void requestChargeInfo() {
        // Only sends a request; the answer arrives later through onChargeInfo in attachPayView.
        if (epubBook.getBookStatus() == 2 && chargePresenter != null) {
            chargePresenter.requestChargeInfo(book);
        }
    }

    @Override
    public Range updateProgress(Service service, PlayingItem pi, int playingTransaction, Range playRange, Range range, int pausedOffset, boolean save) {
        int start = mapOffsetReverse(range.start, playRanges);
        int end = mapOffsetReverse(range.end, playRanges);
        playOffset = mapOffsetReverse(pausedOffset, playRanges);
        if (start < 0 || end < 0 || playOffset < 0) {
            Logging.e("BaseEPubTextPlayItem", "map失败");
            return null;
        }
        // The notification is rebuilt only when the catalog item actually changed, which
        // updateCatalogItem limits to once per second.
        if (updateCatalogItem(spineIndex, playOffset)) {
            showNotification(service, 1000, ((PlayerService) service).notificationFactory, 0);
        }
        // The chapter is stored one-based (spineIndex + 1), together with the chapter offset and
        // the server time.
        BookProgress progress = new BookProgress(book.getBookId(), spineIndex + 1, playOffset, Book.BOOK_READ_TYPE_TTS, DateTimeUtil.getServerTime());
        book.setProgress(progress);
        // With save false the progress only lives on the in-memory book; with true it is written
        // to both stores.
        if (save) {
            BookConfigManager.getInstance().saveBook(book);
            ReadConfigStore.getInstance().save(book);
        }
        Range replayRange = new Range(start, end);
        Logging.d("BaseEPubTextPlayItem", "正在播放的文本：" + text.substring(replayRange.start, replayRange.end));
        // Same spoken range mapped through the display pairs, sent as sentence.start2/end2 beside
        // the chapter-based start/end.
        int start2 = mapOffsetReverse(range.start, this.displayRanges);
        int end2 = mapOffsetReverse(range.end, this.displayRanges);
        mapOffsetReverse(pausedOffset, this.displayRanges);
        Range sentRange = new Range(start2, end2);
        // Clamping the length to at least 1 keeps the division defined for empty text. Example:
        // paused offset 51 in a 200-char text gives 5100/200 + 0.5 = 26 percent; results above 100
        // are capped.
        int playLen = StringUtils.length(text);
        if (playLen < 2) {
            playLen = 1;
        }
        int playPercent = (int) (pausedOffset * 100f / playLen + 0.5F);
        if (playPercent > 100) {
            playPercent = 100;
        }
        Intent intent = new Intent("action.progress.sentence");
        intent.putExtra("play.text.length", getTextLength());
        intent.putExtra("book.type", getBookType());
        intent.putExtra("spine.index", spineIndex);
        intent.putExtra("player.transaction", playingTransaction);
        intent.putExtra("sentence.start", replayRange.start);
        intent.putExtra("sentence.end", replayRange.end);
        intent.putExtra("sentence.offset", playOffset);
        intent.putExtra("sentence.start2", sentRange.start);
        intent.putExtra("sentence.end2", sentRange.end);
        intent.putExtra("player.type", 2);
        intent.putExtra("player.percent", playPercent);
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
        // Always returns null; the broadcast is the only output.
        return null;
    }

    private boolean preparing = false;

    /**
     * Sends the one-based chapter number as a string along with the book and the current charge
     * info, which may still be null.
     */
    private void sendBuyBook(int spineIndex) {
        Intent intent = new Intent("action.buy.book");
        intent.putExtra("book.info", book);
        intent.putExtra("text.chapter.index", String.valueOf(spineIndex + 1));
        intent.putExtra("key.epub.charge.info", chargeInfo);
        LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(intent);
    }

    @Override
    public io.reactivex.Observable<Integer> playAsync(final PlayerService service, final PlayingItem pi, final int startOffset, final boolean doNotCheckPlayed) {
        return prepareAndPlay(service, pi, startOffset, false, doNotCheckPlayed);
    }

    /**
     * Emits one Integer: 0 when playback was handed to pi or a buy broadcast was sent, 1 when
     * cancelled or the service session changed, 2 when the chapter has no speakable text, 3 when
     * the start offset is past the text or another error occurred. The session is captured before
     * the async steps so a result from an old session is dropped.
     */
    public io.reactivex.Observable<Integer> prepareAndPlay(final PlayerService service, final PlayingItem pi, final int startOffset, final boolean forDisplay, final boolean isNew) {
        final int session = service.getSession();
        // The charge request runs in parallel with loading; its answer may trigger reloadCurrent
        // on the player.
        requestChargeInfo();
        preparing = true;
        return epubBook.prepare().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap((io.reactivex.functions.Function) new io.reactivex.functions.Function<EPubError, io.reactivex.ObservableSource<EPubError>>() {
                    @Override
                    public io.reactivex.ObservableSource<EPubError> apply(EPubError error) throws Exception {
                        // The catalog is parsed and flattened only after a successful prepare, and
                        // the converter is built only when a catalog exists, which is what later
                        // lets updateCatalogItem find items.
                        if (error.success()) {
                            epubBook.parseCatalogSync();
                            EPubCatalog catalog = epubBook.getCatalog();
                            if (null != catalog) {
                                catalog.flat();
                                ensureCatalogConverter(spineIndex);
                            }
                        }
                        return io.reactivex.Observable.just(error);
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).flatMap((io.reactivex.functions.Function) new io.reactivex.functions.Function<EPubError, io.reactivex.ObservableSource<EPubDTO<List<HMParagraph>>>>() {
                    @Override
                    public io.reactivex.ObservableSource<EPubDTO<List<HMParagraph>>> apply(EPubError error) throws Exception {
                        // A chapter that needs a charge yields error 10 instead of being parsed; a
                        // failed prepare passes its own error code on.
                        return error.success() ? ChapterChargeChecker.needsCharge(book, epubBook, spineIndex, chargeInfo)
                                ? io.reactivex.Observable.just(EPubDTO.error(10))
                                : epubBook.parseSpineContent(spineIndex)
                                : io.reactivex.Observable.just(EPubDTO.error(error.getError()));
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).flatMap((io.reactivex.functions.Function) new io.reactivex.functions.Function<EPubDTO<List<HMParagraph>>, io.reactivex.ObservableSource<EPubDTO<List<HMParagraphElement>>>>() {
                    @Override
                    public io.reactivex.ObservableSource<EPubDTO<List<HMParagraphElement>>> apply(EPubDTO<List<HMParagraph>> data) throws Exception {
                        // Errors are rewrapped so the element type of the DTO matches the next
                        // step.
                        return data.success() ? io.reactivex.Observable.just(EPubDTO.success(flattenParagraphs(data.data)))
                                : io.reactivex.Observable.just(EPubDTO.<List<HMParagraphElement>>error(data.error.getError()));
                    }
                }).flatMap((io.reactivex.functions.Function) new io.reactivex.functions.Function<EPubDTO<List<HMParagraphElement>>, io.reactivex.ObservableSource<DTO<String>>>() {
                    @Override
                    public io.reactivex.ObservableSource<DTO<String>> apply(EPubDTO<List<HMParagraphElement>> elementList) throws Exception {
                        DTO<String> dto = new DTO<>();
                        if (elementList.success()) {
                            // buildPlainText also replaces playRanges and displayRanges, so text
                            // and both range lists always come from the same element list. Blank
                            // text becomes error type 5.
                            text = buildPlainText(elementList.data);
                            if (StringUtils.isBlank(text)) {
                                Logging.d("BaseEPubTextPlayItem", "1.没有找到文本...");
                                dto.errorType = 5;
                            } else {
                                dto.errorType = 0;
                                dto.data = text;
                            }
                        } else {
                            dto.errorType = elementList.error.getError();
                        }
                        return io.reactivex.Observable.just(dto);
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(new io.reactivex.functions.Function<DTO<String>, io.reactivex.ObservableSource<Integer>>() {
                    @Override
                    public io.reactivex.ObservableSource<Integer> apply(DTO<String> data) throws Exception {
                        // Checked on the main thread just before playing, so a load finishing
                        // after cancel or after a newer session started never reaches the player.
                        if (isCancelled() || !service.isCurrent(session)) {
                            Logging.d("BaseEPubTextPlayItem", "do not play");
                            return io.reactivex.Observable.just(1);
                        }
                        if (data.success()) {
                            Logging.d("BaseEPubTextPlayItem", "try to play");
                            int textLen = data.data.length();
                            // When called from playFromOffset (forDisplay true) the offset goes
                            // through displayRanges; otherwise it is a chapter offset mapped
                            // through playRanges.
                            int playOffset = forDisplay ? toDisplayOffset(startOffset) : toPlayOffset(startOffset);
                            if (playOffset >= textLen) {
                                return io.reactivex.Observable.just(3);
                            }
                            Logging.d("BaseEPubTextPlayItem", "正在播放：" + data.data);
                            Logging.d("BaseEPubTextPlayItem", "正在播放的文本长度：" + textLen);
                            // Playback is started only while no charge info is held; the result is
                            // still 0 either way.
                            if (null == chargeInfo) {
                                pi.play(data.data, playOffset, isNew);
                            }
                            return io.reactivex.Observable.just(0);
                        } else if (data.errorType == 10) {
                            sendBuyBook(spineIndex);
                            return io.reactivex.Observable.just(0);
                        } else if (data.errorType == 5) {
                            return io.reactivex.Observable.just(2);
                        } else {
                            return io.reactivex.Observable.just(3);
                        }
                    }
                }).doFinally(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs after the chain ends, so preparing stays true for the whole load
                        // and blocks playFromOffset.
                        preparing = false;
                    }
                });
    }

    /**
     * 组装时判断是否为内联标签，是内联标签则不拼接隔断符
     *
     * @param elem 文本元素
     * @return 是内联标签返回true, 否则返回false
     */
    private boolean isInlineTag(HMPlainTextElement elem) {
        if (INLINE_TAGS.length > 0) {
            for (String tag : INLINE_TAGS) {
                // Any single matching tag is enough to treat the element as inline.
                if (elem.isTag(tag)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks the flattened elements with three cursors: playPosition in the play string (text plus
     * separators), sectPosition in chapter coordinates (text lengths plus one per image) and
     * displayPosition (text lengths plus one per image or paragraph break). Example: [text
     * "Hello", break, text "World", break] gives "Hello。\nWorld。\n" with play [0,7),[7,14) and
     * chapter [0,5),[5,10).
     */
    private String buildPlainText(final List<HMParagraphElement> elementList) {
        List<RangePair> playRangePairs = new ArrayList<>();
        List<RangePair> displayRangePairs = new ArrayList<>();
        String result;
        // An empty element list leaves empty range lists, so every later mapping returns -1.
        if (ListUtils.isEmpty(elementList)) {
            playRanges = new ArrayList<>();
            this.displayRanges = new ArrayList<>();
            result = "";
        } else {
            int playPosition = 0;
            int sectPosition = 0;
            StringBuilder builder = new StringBuilder();
            int size = elementList.size();
            int displayPosition = 0;
            for (int i = 0; i < size; i++) {
                HMParagraphElement elem = elementList.get(i);
                if (elem instanceof HMPlainTextElement) {
                    HMPlainTextElement textElem = (HMPlainTextElement)elem;
                    String text = textElem.getText();
                    int length = StringUtils.length(text);
                    // Empty or sup/sub text is never spoken but still advances the chapter and
                    // display cursors by its length, which leaves a gap between consecutive
                    // chapter ranges.
                    if (0 == length || textElem.isSupOrSub()) {
                        sectPosition += length;
                        displayPosition += length;
                        continue;
                    }
                    /**
                     * 当前元素非结束元素时：
                     * 下一个元素不是文本元素，或两者都不是sup、sub及内联元素，则需要拼接隔断符
                     */
                    boolean needDot;
                    // The last element never gets a separator, since there is nothing after it to
                    // split from.
                    if (i != size - 1) {
                        HMParagraphElement nextElem = elementList.get(i + 1);
                        if (nextElem instanceof HMPlainTextElement) {
                            if (((HMPlainTextElement) nextElem).isSupOrSub()) {
                                needDot = false;
                            } else if (isInlineTag((HMPlainTextElement) nextElem)) {
                                needDot = false;
                            } else if (isInlineTag((HMPlainTextElement) elem)) {
                                needDot = false;
                            } else {
                                needDot = true;
                            }
                        } else {
                            needDot = true;
                        }
                    } else {
                        needDot = false;
                    }
                    /**
                     * 文本元素处理
                     */
                    int playLength = length;
                    if (needDot) {
                        //需要拼隔断符
                        builder.append(text).append("。\n");
                        // The two extra chars of the separator belong to this element's play
                        // range, so play ranges stay contiguous with no gaps.
                        playLength += 2;
                    } else {
                        /**
                         * 不需要拼隔断符
                         */
                        builder.append(text);
                    }
                    Range playRange = new Range(playPosition, playPosition + playLength);
                    playPosition += playLength;
                    Range playSectRange = new Range(sectPosition, sectPosition + length);
                    sectPosition += length;
                    RangePair range = new RangePair(playRange, playSectRange);
                    playRangePairs.add(range);
                    Range displayRange = new Range(displayPosition, displayPosition + playLength);
                    displayPosition += length;
                    RangePair displayRangePair = new RangePair(playRange, displayRange);
                    displayRangePairs.add(displayRangePair);
                } else if (elem instanceof ParagraphBreakElement) {
                    displayPosition++;
                } else {
                    // 其他只显示，不播放的元素
                    displayPosition++;
                    // Anything else left after flattening is an image element, counted as one
                    // position in both chapter and display coordinates.
                    sectPosition++;
                }
            }
            result = builder.toString();
            // Whitespace-only text also clears both lists, matching the empty case.
            if (StringUtils.isBlank(result)) {
                playRanges = new ArrayList<>();
                this.displayRanges = new ArrayList<>();
                result = "";
            } else {
                this.playRanges = playRangePairs;
                this.displayRanges = displayRangePairs;
            }
        }
        return result;
    }

    /**
     * Keeps only text and image elements, skips empty paragraphs and appends a break marker after
     * each remaining paragraph, which buildPlainText counts for display offsets.
     */
    public static List<HMParagraphElement> flattenParagraphs(List<HMParagraph> paragraphs) {
        List<HMParagraphElement> elementList = new ArrayList<>();
        for (HMParagraph paragraph : paragraphs) {
            if (paragraph.isEmpty()) {
                continue;
            }
            for (HMParagraphElement elem : paragraph.elements) {
                if ((elem instanceof HMPlainTextElement)) {
                    elementList.add(elem);
                }
                if (elem instanceof HMImageElement) {
                    elementList.add(elem);
                }
            }
            elementList.add(new ParagraphBreakElement());
        }
        return elementList;
    }

    private int toPlayOffset(int textOffset) {
        // Chapter offset to play offset, through the second and first halves of playRanges.
        return mapOffset(textOffset, playRanges);
    }

    public int toDisplayOffset(int textOffset) {
        // Display offset to play offset, through the second and first halves of displayRanges.
        return mapOffset(textOffset, displayRanges);
    }

    /**
     * Maps an offset in second-range coordinates to first-range coordinates; -1 for an empty list
     * or an offset before the first range, and the last first-range end for offsets past the last
     * range. Example with play [0,7),[7,14) and chapter [0,5),[5,10): chapter 7 maps to 7 - 5 + 7
     * = 9, chapter 12 maps to 14.
     */
    private int mapOffset(int textOffset, List<RangePair> texRanges) {
        if (ListUtils.isEmpty(texRanges)) {
            return -1;
        }
        int count = texRanges.size();
        for (int i = 0; i < count; i++) {
            RangePair rangePair = texRanges.get(i);
            Range realRange = rangePair.first;
            Range validRange = rangePair.second;
            int end = validRange.end;
            if (i < count - 1) {
                RangePair nextPair = texRanges.get(i + 1);
                Range nextValidRange = nextPair.second;
                // A gap left by skipped sup/sub text is absorbed into the earlier range. Example:
                // chapter [0,5),[8,13) lets offset 6 match the first pair, giving 6, clamped to at
                // most 7.
                if (nextValidRange.start > end) {
                    end = nextValidRange.start;
                }
            }
            if (textOffset >= validRange.start && textOffset < end) {
                int result = textOffset - validRange.start + realRange.start;
                if (result > realRange.end) {
                    result = realRange.end;
                }
                return result;
            } else if (i == count - 1 && textOffset >= validRange.end) {
                return realRange.end;
            }
        }
        return -1;
    }

    /**
     * Inverse of mapOffset, from first-range (play) coordinates to second-range coordinates. Play
     * ranges are contiguous, so no gap handling is needed; separator chars clamp to the end of
     * their text. Example: play 6 in [0,7) to chapter [0,5) gives 6, clamped to 5.
     */
    public int mapOffsetReverse(int playOffset, List<RangePair> texRanges) {
        if (ListUtils.isEmpty(texRanges)) {
            return -1;
        }
        int count = texRanges.size();
        for (int i = 0; i < count; i++) {
            RangePair rangePair = texRanges.get(i);
            Range realRange = rangePair.first;
            Range validRange = rangePair.second;
            if (playOffset >= realRange.start && playOffset < realRange.end) {
                int result = playOffset - realRange.start + validRange.start;
                if (result > validRange.end) {
                    result = validRange.end;
                }
                return result;
            } else if (i == count - 1 && playOffset >= realRange.end) {
                return validRange.end;
            }
        }
        return -1;
    }

    @Override
    public int getTextLength() {
        return StringUtils.length(text);
    }

    @Override
    public int getOffset() {
        // The chapter offset last stored by updateProgress, also used for the notification title.
        return playOffset;
    }

    @Override
    public int seekToPercent(PlayerService service, PlayingItem pi, float percent) {
        if (null == text) {
            return -1;
        }
        int textLen = text.length();
        int offset = (int) (textLen * percent / 100f);
        if (offset > textLen - 10) {
            offset = textLen - 10;
            if (offset < 0) {
                offset = 0;
            }
        }
        lastSwitchTime = 0;
        pi.play(text, offset, false);
        return 0;
    }

    @Override
    public int playFromOffset(final PlayerService service, final PlayingItem pi, int textOffset) {
        if (preparing) {
            Logging.d("BaseEPubTextPlayItem", "正在准备资源，不允许从新的地方开始播放");
            return -1;
        }
        Logging.d("playNewPosition", "playNewPosition");
        if (null == text) {
            Logging.d("playNewPosition", "prepare contents");
            prepareAndPlay(service, pi, textOffset, true, true).subscribe(RxUtils.doNothong(), RxUtils.noThrow());
        } else {
            lastSwitchTime = 0;
            Logging.d("playNewPosition", "正在计算进度");
            int offset = toDisplayOffset(textOffset);
            int textLen = text.length();
            if (offset > textLen - 10) {
                offset = textLen - 10;
                if (offset < 0) {
                    offset = 0;
                }
            }
            Logging.d("playNewPosition", "play");
            pi.play(text, offset, true);
            Logging.d("playNewPosition", "play end");
        }
        return textOffset;
    }

    @SuppressLint("CheckResult")
    private void loadSpine(final int newSpineIndex, final PlayerService service, final PlayingItem pi,
                           final boolean byUser, final PlayerService.PlayerListener listener, final ChapterListener chapterListener, final boolean next) {
        if (isCancelled()) {
            return;
        }
        final int session = service.getSession();
        // Set before parsing so playFromOffset cannot start a new position while the chapter is
        // loading.
        preparing = true;
        epubBook.parseSpineContent(newSpineIndex)
                .flatMap(new io.reactivex.functions.Function<EPubDTO<List<HMParagraph>>, io.reactivex.ObservableSource<EPubDTO<List<HMParagraphElement>>>>() {
                    @Override
                    public io.reactivex.ObservableSource<EPubDTO<List<HMParagraphElement>>> apply(EPubDTO<List<HMParagraph>> listEPubDTO) throws Exception {
                        return listEPubDTO.success() ? io.reactivex.Observable.just(EPubDTO.success(flattenParagraphs(listEPubDTO.data)))
                                : io.reactivex.Observable.just(EPubDTO.<List<HMParagraphElement>>error(listEPubDTO.error.getError()));
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doFinally(new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {
                preparing = false;
            }
        }).subscribe(new io.reactivex.functions.Consumer<EPubDTO<List<HMParagraphElement>>>() {
            @Override
            public void accept(EPubDTO<List<HMParagraphElement>> data) throws Exception {
                // Results arriving after cancel or after the service session changed are dropped,
                // leaving the old chapter in place.
                if (isCancelled() || !service.isCurrent(session)) {
                    return;
                }
                if (!data.success()) {
                    logError(data.error.getError() + ", " + data.error.getErrorDesc());
                    notifyError(service, data.error.getError());
                    if (null != listener) {
                        if (next) {
                            listener.onNextFailed(data.error.getError());
                        } else {
                            listener.onPrevFailed(data.error.getError());
                        }
                    }
                } else {
                    // Committed before playAsync because prepareAndPlay reads this.spineIndex.
                    spineIndex = newSpineIndex;
                    if (null != listener) {
                        listener.onSpineLoaded(spineIndex);
                    }
                    notifyChapterChanged(service, 0, false);
                    // Plays the new chapter from its start with the isNew flag set.
                    playAsync(service, pi, 0, true).subscribe(
                            new io.reactivex.functions.Consumer<Integer>() {
                                @Override
                                public void accept(Integer result) throws Exception {
                                    if (result == 1) {
                                        // 已取消播放，不处理
                                    } else if (result == 0) {
                                        showNotification(service, 1000, service.notificationFactory, 0);
                                    } else if (result == 2 && next) {
                                        nextChapter(service, pi, byUser, listener, chapterListener);
                                    } else {
                                        if (null != listener) {
                                            if (next) {
                                                listener.onNextFailed(-1);
                                            } else {
                                                listener.onPrevFailed(-1);
                                            }
                                        }
                                    }
                                }
                            }, new io.reactivex.functions.Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    if (null != listener) {
                                        if (next) {
                                            listener.onNextFailed(-1);
                                        } else {
                                            listener.onPrevFailed(-1);
                                        }
                                    }
                                }
                            }
                    );
                }
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Same stale-session rule as the success path, so errors from an old load are not
                // reported.
                if (isCancelled() || !service.isCurrent(session)) {
                    return;
                }
                if (null != throwable) {
                    logError(throwable.getMessage());
                }
                notifyError(service, -1);
                if (null != listener) {
                    if (next) {
                        listener.onNextFailed(-1);
                    } else {
                        listener.onPrevFailed(-1);
                    }
                }
            }
        });
    }

    @Override
    public void prevChapter(PlayerService service, PlayingItem pi, boolean byUser, PlayerService.PlayerListener listener, ChapterListener chapterListener) {
        if (isCancelled()) {
            return;
        }
        int spineIndex = this.spineIndex - 1;
        if (spineIndex < 0) {
            sendNoPrevChapter(service, byUser);
            if (null != listener) {
                listener.onNoPrevChapter();
            }
            return;
        } else if (ChapterChargeChecker.needsCharge(book, epubBook, spineIndex, chargeInfo)) {
            sendBuyBook(spineIndex);
            return;
        }
        loadSpine(spineIndex, service, pi, byUser, listener, chapterListener, false);
        if (null != chapterListener) {
            chapterListener.onPrevChapter(book, spineIndex);
        }
    }

    @Override
    public void nextChapter(PlayerService service, PlayingItem pi, boolean byUser, PlayerService.PlayerListener listener, ChapterListener chapterListener) {
        if (isCancelled()) {
            return;
        }
        int spineIndex = this.spineIndex + 1;
        // getSpineCount is the exclusive upper bound for spine indices.
        if (spineIndex >= epubBook.getSpineCount()) {
            sendNoNextChapter(service, byUser);
            if (null != listener) {
                listener.onNoNextChapter();
            }
            return;
        } else if (ChapterChargeChecker.needsCharge(book, epubBook, spineIndex, chargeInfo)) {
            sendBuyBook(spineIndex);
            return;
        }
        loadSpine(spineIndex, service, pi, byUser, listener, chapterListener, true);
        if (null != chapterListener) {
            chapterListener.onNextChapter(book, spineIndex);
        }
    }

    @Override
    public void showNotification(final Service service, final int notificationId, final NotificationFactory notificationFactory, long delay) {
        Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = BookReadListenActivity.buildNotificationIntent(service, book);
                    EPubCatalogItem catItem = epubBook.offset2CatalogItem(spineIndex, playOffset);
                    String title = "";
                    if (null != catItem) {
                        title = catItem.text;
                    }
                    Notification notification = notificationFactory.build(intent, book, title);
                    service.startForeground(notificationId, notification);
                } catch (Throwable throwable) {
                }
            }
        }, delay);
    }

    @Override
    public void notifyError(Service service, int errorCode) {
        // Carries only the error code, with no book or spine data.
        Intent intent = new Intent("action.error");
        intent.putExtra("error.code", errorCode);
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
    }

    @Override
    public void notifyStateChanged(Service service, int oldState, int newState) {
        // Carries the book type and id so receivers can tell which book changed state.
        Intent intent = new Intent("action.state.changed");
        intent.putExtra("book.type", getBookType());
        intent.putExtra("book.id", book.getBookId());
        intent.putExtra("key.old.state", oldState);
        intent.putExtra("key.cur.state", newState);
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
    }

    /**
     * byUser lets receivers tell a user request apart from reaching the first chapter during
     * playback.
     */
    public void sendNoPrevChapter(Service service, boolean byUser) {
        Intent intent = new Intent("action.no.prev.chapter");
        intent.putExtra("by.user", byUser);
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
    }

    public void sendNoNextChapter(Service service, boolean byUser) {
        Intent intent = new Intent("action.no.next.chapter");
        intent.putExtra("by.user", byUser);
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
    }

    @Override
    public IBook getBook() {
        return book;
    }

    @Override
    public PlayerService.PlayInfo getPlayInfo(Object info) {
        return new PlayerService.PlayInfo() {
            @Override
            public boolean handle(Service service, PlayItem pi, Object data) {
                boolean consumed = true;
                if (data instanceof StreamEPubBook) {
                    epubBook = (StreamEPubBook) data;
                    notifyChapterChanged(service, 0, false);
                } else if (data instanceof Integer) {
                    /**
                     * 换章节
                     */
                    int spineIndex = (Integer) data;
                    BaseEPubTextPlayItem.this.spineIndex = spineIndex;
                    notifyChapterChanged(service, 0, false);
                } else if (data instanceof BookSpinePosition) {
                    BookSpinePosition spinePos = (BookSpinePosition) data;
                    epubBook = spinePos.book;
                    spineIndex = spinePos.spineIndex;
                    notifyChapterChanged(service, 0, false);
                } else {
                    consumed = false;
                }
                return consumed;
            }
        };
    }

    public int getSpineIndex() {
        return spineIndex;
    }

    /**
     * Replaces the EPUB only for the same book id, only when the current status is not 2 and only
     * when the new status is not 1. Example: current 1 and new 2 replaces it; current 2 never
     * does.
     */
    public void updateBook(IBook newBook, StreamEPubBook newEpubBook) {
        if (null == newBook || null == newEpubBook) {
            return;
        }
        if (!TextUtils.equals(newBook.getBookId(), book.getBookId())) {
            return;
        }
        if (epubBook.getBookStatus() == 2) {
            return;
        }
        if (newEpubBook.getBookStatus() == 1) {
            return;
        }
        epubBook = newEpubBook;
    }

    /**
     * Applies updateBook to the player's current item when it is an EPUB text item; does nothing
     * when there is no player.
     */
    public static void updateCurrentBook(IBook book, StreamEPubBook epubBook) {
        PlayerService player = HMApp.getPlayer();
        if (null != player) {
            PlayItem pi = player.getPlayItem();
            if (null != pi && pi instanceof BaseEPubTextPlayItem) {
                BaseEPubTextPlayItem item = (BaseEPubTextPlayItem) pi;
                item.updateBook(book, epubBook);
            }
        }
    }

    public static final boolean isEPubPlayItem(PlayItem item) {
        return null != item && item instanceof BaseEPubTextPlayItem;
    }

    @Override
    public boolean isPaused() {
        return preparing;
    }

    /**
     * Data passed to the getPlayInfo handler to set book and spine in one step.
     */
    public static final class BookSpinePosition {
        public StreamEPubBook book;
        public int spineIndex;

        public BookSpinePosition(StreamEPubBook book, int spineIndex) {
            this.book = book;
            this.spineIndex = spineIndex;
        };
    }
}
