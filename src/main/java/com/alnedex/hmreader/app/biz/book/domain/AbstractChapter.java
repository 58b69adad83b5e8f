/*
 * Keeps a chapter's raw text, catalog entry and book id, applies the book's replace rules whenever
 * the text is read, and lays the replaced text out into pages cached in mChapterPages. getContent
 * and the chapter title both go through handleReplaceRule before rendering, while sentence lookup
 * reads the raw text. breakPages fills the page cache, and the page queries read from it. When no
 * pages exist, those queries return -1, null or 0. resetChapterPages drops the cache so the next
 * breakPages lays the chapter out again.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.text.TextPaint;
import android.text.TextUtils;

import com.iflytek.lab.bean.IntPair;
import com.iflytek.lab.bean.Range;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringCutter;
import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.bean.ReplaceRule;
import com.alnedex.hmreader.app.biz.config.ConfigUtils;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.TextChapterPages;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.TextLine;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.TextPage;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.TextPageRenderer;

import java.util.List;

/**
 * 章节抽象基类, 实现章节内容替换
 */
public abstract class AbstractChapter<T extends ICatalogItem> implements IChapter<T> {

    protected String mBookId;

    private T mChapterInfo;

    /**
     * 章节原始内容
     */
    protected String mContent;

    /**
     * 书籍替换规则
     */
    protected List<ReplaceRule> mReplaceRuleList;

    /**
     * 绘制页
     */
    protected transient TextChapterPages mChapterPages;     // 不序列化此字段


    @Override
    public String getBookId() {
        return mBookId;
    }

    @Override
    public void setBookId(String bookId){
        mBookId = bookId;
    }

    @Override
    public T getChapterInfo() {
        return mChapterInfo;
    }

    @Override
    public void setChapterInfo(T catalogueItem) {
        mChapterInfo = catalogueItem;
    }

    /**
     * 设置书籍替换规则
     */
    public void setReplaceRuleList(List<ReplaceRule> replaceRuleList) {
        // replaceRuleList must not be null, because its size is read for the log before it is
        // stored; an empty list is allowed and makes handleReplaceRule return content unchanged.
        Logging.i("jdoe7", "设置替换规则的数量：" + replaceRuleList.size());
        mReplaceRuleList = replaceRuleList;
    }

    /**
     * 设置章节原始内容
     */
    public void setContent(String content) {
        Logging.i("jdoe7", "设置原始内容：" + content);
        mContent = content;
    }

    /**
     * 获取对应书籍和章节的经过替换后的内容
     */
    @Override
    public String getContent() {
        // Replacement runs on every call against the stored raw text, so mContent itself never
        // changes and a new rule list takes effect on the next call.
        return handleReplaceRule(mContent);
    }

    /**
     * 处理替换规则, 把替换后的内容返回
     */
    public String handleReplaceRule(String content) {
        // Rules apply in list order, each to the output of the one before: with rules a→b then
        // b→c, "abc" becomes "bbc" and then "ccc".
        if (ListUtils.isNotEmpty(mReplaceRuleList)) {
            for (int i=0;i<mReplaceRuleList.size();i++) {
                ReplaceRule replaceRule = mReplaceRuleList.get(i);
                // Null rules are skipped, and once content is null or empty every remaining rule
                // is skipped too, so null input comes back as null.
                if (replaceRule != null && StringUtil.isNotEmpty(content)) {
                    try {
                        content = content.replace(replaceRule.oldContent, replaceRule.newContent);
                        Logging.i("jdoe7", "第" + i + "次替换后：" + content);
                    } catch (Exception e) {
                        Logging.i("jdoe7", "第" + i + "次替换异常：" + e.getMessage());
                    }
                }
            }
        } else {
            Logging.i("jdoe7", "替换规则为空");
        }
        return content;
    }

    public TextChapterPages getChapterDrawPages() {
        return mChapterPages;
    }

    public void breakPages(int fontSize, ICatalog catalog, String catalogName, String bookName) {
        breakPages(fontSize, catalog, catalogName, bookName, true);
    }

    public void breakPages(int fontSize, ICatalog catalog, String catalogName, String bookName,
                           boolean accurate) {
        // Pages are rebuilt only when there are none yet or when typeface, background or font size
        // differ from the first page. Any other change needs resetChapterPages() first.
        // The callers pass the view height or a page index here, so the size in use is taken.
        fontSize = (int) ConfigUtils.getTextSize(ConfigUtils.getTypeface());
        boolean needRebreak = true;

        // With no cached pages, or an empty page list, layout always runs.
        if (this.mChapterPages != null && !ListUtils.isEmpty(this.mChapterPages.pages)) {
            int typeface = ConfigUtils.getTypeface();
            String bgName = ConfigUtils.getBgName();
            TextPage oldPage = this.mChapterPages.pages.get(0);
            int oldFontSize = oldPage.fontSize;

            boolean typefaceChanged = typeface != oldPage.typeface;
            boolean bgNameChanged = !TextUtils.equals(bgName, oldPage.bgName);
            boolean fontSizeChanged = oldFontSize != fontSize;

            if (!typefaceChanged && !bgNameChanged && !fontSizeChanged) {
                needRebreak = false;
            }
        }

        if(needRebreak){
            TextPageRenderer.RenderOptions options = new TextPageRenderer.RenderOptions(true);
            // The text handed to the renderer is getContent(), so the pages are built from the
            // replaced text, not from mContent.
            options.setContent(this.getContent())
                    .setChapterIndex(this.getChapterInfo().getChapterIndex())
                    .setBgName(ConfigUtils.getBgName())
                    .setTypeface(ConfigUtils.getTypeface())
                    .setFontSize(fontSize);

            TextPageRenderer pageRenderer = new TextPageRenderer(options);
            // The title goes through the same replace rules as the body before it is drawn and
            // stored on the result.
            final String chapterName = this.handleReplaceRule(this.getChapterInfo().getName());
            TextPaint surfaceTextPaint = ConfigUtils.getTextPaint();
            // The shared paint gets the same size the options were given, apart from the int
            // truncation of fontSize, so measuring matches the size recorded on the pages.
            surfaceTextPaint.setTextSize(ConfigUtils.getTextSize(ConfigUtils.getTypeface()));
            // A null catalog counts as zero chapters.
            int chapterCount = catalog != null ? ListUtils.size(catalog.getCatalog()) : 0;
            this.mChapterPages = pageRenderer.render(surfaceTextPaint, chapterName, catalogName, chapterCount, accurate);
            this.mChapterPages.chapterName = chapterName;
        }

    }

    public void resetChapterPages() {
        this.mChapterPages = null;
    }

    public TextPage getPage(int pageIndex) {
        // Returns null until breakPages has run, and again after resetChapterPages.
        return this.mChapterPages == null ? null : ListUtils.getItem(this.mChapterPages.pages, pageIndex);
    }

    public int getPagesCount() {
        return this.mChapterPages == null ? 0 : ListUtils.size(this.mChapterPages.pages);
    }

    public int offset2PageIndex(int offset) {
        // -1 means no pages are built; otherwise the cached pages map the offset.
        return this.mChapterPages == null ? -1 : this.mChapterPages.offset2PageIndex(offset);
    }

    public IntPair offset2Page(int offset) {
        return this.mChapterPages == null ? null : this.mChapterPages.offset2Page(offset);
    }

    public String getSentenceByOffset(int offset) {
        // Works on the raw mContent rather than getContent(), so offset and the returned sentence
        // refer to the text before replacement; surrounding whitespace is trimmed.
        Range range = StringCutter.findSentence(mContent, offset);
        return range == null ? null : mContent.substring(range.start, range.end).trim();
    }

    /**
     * Returns 0 both for a null chapter and for a page that doesn't exist, so callers can't tell
     * these apart from a page that starts at offset 0.
     */
    public static int getPageOffset(AbstractChapter chapter, int pageIndex) {
        if(chapter != null) {
            TextPage textPage = chapter.getPage(pageIndex);
            return textPage != null ? textPage.getStartOffset() : 0;
        }
        return 0;
    }

    /**
     * 清除章节各页面持有的引用
     */
    public void clearPageRef(){
        // Only each page's references are cleared; mChapterPages and its page list stay, so
        // getPagesCount is unchanged.
        if(mChapterPages != null) {
            List<TextPage> textPages = mChapterPages.pages;
            if (ListUtils.isNotEmpty(textPages)) {
                for (TextPage textPage : textPages) {
                    textPage.clearRef();
                }
            }
        }
    }

    public List<TextLine> getTitleLines(){ return mChapterPages == null ? null : mChapterPages.getTitleLines();}

}
