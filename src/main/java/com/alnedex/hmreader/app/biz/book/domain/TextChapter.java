/*
 * Models one text chapter: its identity (book id plus chapterId), its pricing and order state, and
 * its body text. It also holds nested PageInfo and LineInfo records that describe how that text
 * was laid out into pages and lines. setContent stores the raw text in both mHtmlText and
 * mContent, and content() returns mContent after the inherited replace rule. Equality, hashing and
 * ordering are all driven by chapterId. Static helpers summarise a chapter, set its ids, and judge
 * whether a chapter is paid or an index is valid.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.util.Log;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;

import java.io.Serializable;
import java.util.List;

@Keep
public class TextChapter extends AbstractChapter<TextChapterInfo> implements Serializable, Comparable<TextChapter> {
    /**
     * The index is kept as a string. isValidChapterIndex(String) accepts it only when it parses to
     * a number above zero.
     */
    public String chapterIndex = "";
    public String price;
    public String promotionPrice;
    public String chargeMode;
    public String name;
    public int chapterId;
    /**
     * isOrdered() compares this with ORDER_STATUS_YES, so null, "0", "-1" or any other value count
     * as not ordered.
     */
    public String isOrder;
    public String vouDeduct = "";
    public int vouBalance;
    public int vipBookType;
    public int vipStatus;

    public int balance;
    @Deprecated
    public String url;

    /**
     * orderUrl and code start as empty strings, so their getters return "" rather than null until
     * they are set.
     */
    private String orderUrl = "";
    public String fileUrl;
    @Deprecated
    public String mHtmlText;                /**除去特殊字符后的原内容**/
    public String secretKey;
    private String code = "";

    public static final String ORDER_STATUS_YES = "1", ORDER_STATUS_NO = "0", ORDER_STATUS_UNKNOWN = "-1";

    /**
     * 使用该构造函数新建的 TextChapter，ChapterId 为 0，表示未赋值
     * @param content
     */
    public TextChapter(String content) {
        setContent(content);
    }

    public TextChapter() {
    }

    @Override
    public void setContent(String content) {
        // Null content is ignored, and the text held before the call is kept.
        if (content == null) {
            return;
        }
        // Ideographic full-width spaces become ordinary spaces. After this, mHtmlText and mContent
        // hold the same string until the content is set again.
        mHtmlText = content.replace('　', ' ');
        Logging.i("chapter_dev", "TextChapter \u8bbe\u7f6e\u539f\u59cb\u5185\u5bb9\uff1a" + mHtmlText);
        mContent = mHtmlText;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    public void setOrderUrl(String orderUrl) {
        this.orderUrl = orderUrl;
    }

    public String getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(String chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getPrice() {
        return price;
    }

    /**
     * -1 marks the cached price as not yet parsed. setPrice leaves this cache as it is, so the
     * price must be set before the first getPriceInt call.
     */
    private float priceInt = -1f;

    public float getPriceInt() {
        if (priceInt < 0) {
            // 0f is the fallback passed to the parser. A cached 0 is not negative, so it is not
            // parsed again.
            priceInt = NumberUtils.parseFloat(price, 0f);
        }
        return priceInt;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPromotionPrice() {
        return promotionPrice;
    }

    public void setPromotionPrice(String promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public String getChargeMode() {
        return chargeMode;
    }

    public void setChargeMode(String chargeMode) {
        this.chargeMode = chargeMode;
    }

    @Override
    public boolean equals(Object obj) {
        // The identity check comes first. When the argument has a book id, equality needs the same
        // chapterId and an equal book id, so chapter 5 of book "a" equals chapter 5 of "a" but not
        // chapter 5 of "b". Otherwise the inherited equals decides.
        boolean result = this == obj;
        if (!result) {
            if (obj instanceof TextChapter) {
                TextChapter chapter = (TextChapter) obj;
                if (chapter.mBookId != null) {
                    return chapter.chapterId == this.chapterId && chapter.mBookId.equals(this.mBookId);
                }
            }
            result = super.equals(obj);
        }
        return result;
    }

    /** Equal chapters share their chapterId, so it is their hash. */
    @Override
    public int hashCode() {
        return chapterId;
    }

    public boolean isOrdered() {
        return ORDER_STATUS_YES.equals(isOrder);
    }

    /**
     * The field is transient, so the count is recomputed after deserialisation. 0 means not yet
     * computed, so content whose count really is 0 is counted again on each call.
     */
    private transient int mTotalWordsCount = 0;

    public int totalWordsCount() {
        if (mTotalWordsCount == 0) {
            // mContent must be non-null here, because its length is read directly. The count uses
            // the raw text, not the replaced content().
            mTotalWordsCount = computeWordsCount(mContent, 0, mContent.length());
        }
        return mTotalWordsCount;
    }

    @Override
    public int compareTo(@NonNull TextChapter textChapter) {
        // Sorting with this puts lower chapterIds first. For example, comparing 3 with 7 gives -4.
        return this.chapterId - textChapter.chapterId;
    }

    /**
     * One laid-out page: a span of the chapter's text, up to 300 line records, and the font, text
     * size and screen height it was laid out for.
     */
    @Keep
    public static class PageInfo implements Serializable {
        public int startPosition;               //起始文字在content中的位置
        public int endPosition;                 //结束文字在content中的位置
        public TextChapter chapter;
        /**
         * The array has a fixed capacity of 300. toString stops at the first null slot, so lines
         * are read from index 0 onward.
         */
        public LineInfo[] lines = new LineInfo[300];

        public String fontName;                 //字体名字
        public int textSize;                    //字体大小
        public int screenHeight;

        public PageInfo(TextChapter chapter) {
            this.chapter = chapter;
        }

        /**
         * This delegates to the owning chapter, so the chapter passed to the constructor must be
         * non-null.
         */
        public int getChapterId() {
            return chapter.getChapterId();
        }

        public boolean isEmpty() {
            // Emptiness is judged only by the two positions; the lines array is not checked.
            return this.startPosition == this.endPosition;
        }

        @Override
        public String toString() {
            StringBuilder asString = new StringBuilder();
            int wordsCount = chapter.mContent.length();
            try {
                // endPosition is inclusive, so one is added for substring and the result is capped
                // at the content length. For example, 0..9 in a 5-character text prints characters
                // 0..4. An exception on this header line is swallowed, so the per-line dump still
                // runs.
                int end = endPosition + 1;
                if (end > wordsCount) {
                    end = wordsCount;
                }
                asString.append("P: " + chapter.mContent.substring(this.startPosition, end));
                asString.append("\n");
            } catch (Exception e) {
            }
            for (int i = 0; i < lines.length; i++) {
                if (lines[i] == null) {
                    break;
                }
                // Lines with a positive originX are indented by two spaces in the dump.
                if (lines[i].originX > 0) {
                    asString.append("  ");
                }
                int end = lines[i].endPosition + 1;
                if (end > wordsCount) {
                    end = wordsCount;
                }
                asString.append(chapter.mContent.substring(lines[i].startPosition, end));
                asString.append("\n");
            }
            return asString.toString();
        }
    }

    //存放每行的信息
    @Keep
    public static class LineInfo implements Serializable {
        public int startPosition;               //起始文字在content中的位置  (包含)
        public int endPosition;                 //结束文字在content中的位置  (包含)
        public int originX;                     //左侧x值的起始位置
        public int originY;                     //视图中Y值的位置
        public int positionOffset = 0;          //跟上一页最后一行的偏移行数
        public int width;                       //行宽
        public float textSpacing;               //字间距
        public float[] textDrawPositions;       //绘制文字的位置点
        public boolean isParagraphEnd;               //是否是段落结尾
        public TextChapter chapter;

        public String lineContent() {
            // The positions index content(), the replaced text, and both ends are included. Start
            // 2 with end 4 yields three characters.
            return chapter.content().substring(startPosition, endPosition + 1);
        }

        @Override
        public String toString() {
            return "LineInfo: start: " + startPosition +
                    ", end: " + endPosition +
                    ", TextCatalogTag: " + originX +
                    ", Y: " + originY +
                    ", offset: " + positionOffset;
        }

        public static String printMultiLineInfo(List<LineInfo> multiLineInfo) {
            // A null or empty list gives null. Null entries are skipped but still advance the
            // index, so the printed numbers match list positions.
            if (ListUtils.isEmpty(multiLineInfo)) {
                return null;
            }

            StringBuilder result = new StringBuilder();
            int index = 0;
            for (LineInfo info : multiLineInfo) {
                if (info != null) {
                    result.append(index).append(": ").append(info.toString()).append("\n");
                }
                index++;
            }
            String string = result.toString();
            Log.d("layout_dev", string);
            return string;
        }
    }

    /**
     * 经替换规则处理后的正文
     * @return
     */
    public String content() {
        // Null content gives an empty string. Otherwise the replace rule is applied on every call,
        // since nothing is cached here.
        return mContent == null ? "" : handleReplaceRule(mContent);
    }

    /**
     * 设置内容时保存的原始文字
     * @return
     */
    public String htmlText() {
        return mHtmlText;
    }

    @Override
    public String getContent() {
        return content();
    }

    private int computeWordsCount(String content, int startPosition, int endPosition) {
        return findWordsCount(content, startPosition, endPosition);
    }

    private int findWordsCount(String content, int startPosition, int endPosition) {
        int wordsCount = 0;
        // The do-while(false) lets any failed check break out early. Null content, a negative
        // start, or an end not past the start all give 0.
        do {
            if (content == null || startPosition < 0 || endPosition <= startPosition) {
                break;
            }
            if (content.length() > endPosition) {
                content = content.substring(startPosition, endPosition - 1);
            }
            int[] allData = new int[content.length()];
            //1代表中文字符,0代表英文字母，包括大小写以及数字
            for (int i = 0; i < content.length(); i++) {
                char temp = content.charAt(i);
                // Only ASCII letters and digits are marked 0. Every other character, including
                // spaces and punctuation, is marked 1 and counts on its own.
                if (temp >= 'a' && temp <= 'z' || temp >= '0' && temp <= '9' || temp >= 'A' && temp <= 'Z') {
                    allData[i] = 0;
                } else {
                    allData[i] = 1;
                }
            }
            int[] wordsArray = new int[content.length()];
            int countWords = 0;
            //返回没有连续字母的组合
            for (int i = 0; i < allData.length; i++) {
                if (i != 0) {
                    // A 0 right after another 0 is marked -1 and not counted, so each run of
                    // letters or digits counts once. For "ab 12你" the count is a, space, 1 and 你,
                    // which gives 4.
                    if (allData[i - 1] == 0 && allData[i] == 0) {
                        wordsArray[i] = -1;
                    } else {
                        wordsArray[i] = allData[i];
                    }
                } else {
                    wordsArray[i] = allData[i];
                }
            }
            for (int i = 0; i < wordsArray.length; i++) {
                if (wordsArray[i] != -1) {
                    countWords++;
                }
            }
            wordsCount = countWords;
        } while (false);

        return wordsCount;
    }

    public static String getSimpleInfo(TextChapter textChapter) {
        if (textChapter == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        builder.append("chapterId:").append(textChapter.getChapterId())
                .append(", chapterIndex:").append(textChapter.getChapterIndex()).append(", name:").append(textChapter.getName());
        return builder.toString();
    }

    public static void setExtInfo(TextChapter chapter, String bookId, int chapterId, String chapterIndex) {
        if (chapter == null) {
            return;
        }
        chapter.setBookId(bookId);
        chapter.setChapterId(chapterId);
        chapter.setChapterIndex(chapterIndex);
    }

    public static boolean isPayChapter(IBook book, IChapter chapter) {
        if (book == null || chapter == null) {
            return false;
        }
        if (!(chapter instanceof TextChapter)) {
            return false;
        }
        TextChapter textChapter = (TextChapter) chapter;
        // A chapter is paid when its parsed price is above zero and the book's charge mode is not
        // "0". A null charge mode therefore counts as charged, and chapters that are not
        // TextChapter are never paid here.
        return textChapter.getPriceInt() > 0 && !"0".equals(book.getChargeMode());
    }

    public static boolean isValidChapterIndex(String chapterIndex) {
        // -1 is the fallback for a failed parse, so unparsable text fails the test just as zero
        // and negatives do.
        return chapterIndex != null && NumberUtils.parseInt(chapterIndex, -1) > 0;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    private static boolean isValidChapterIndex(int index, int maxIndex) {
        // This accepts 1 through maxIndex inclusive.
        return index > 0 && index <= maxIndex;
    }

    public static boolean isValidChapterIndex(int chapterIndex) {
        // With Integer.MAX_VALUE as the cap, any positive int is valid.
        return isValidChapterIndex(chapterIndex, Integer.MAX_VALUE);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
