/*
 * Breaks a chapter's title and body text into reader pages. A builder gathers screen size, padding
 * and a configured notch height, and the constructor detects a device notch. breakChapter measures
 * every character with the given paint and walks the text once, sharing currentPage, currentLine,
 * charWidths and a running baseline offsetY with its helpers. addLine opens a new page when the
 * baseline passes contentHeight, computeLinePositions fixes each character's x range once a line's
 * end is known, and adjustLineSpacing stretches a finished page down to the bottom. The title is
 * wrapped, truncated and centred separately on the first page, and setPageNumbers labels the pages
 * last.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextPaint;

import com.iflytek.lab.bean.Boolean3;
import com.iflytek.lab.bean.IntPair;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.ScreenCompat;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.AppConfigManager;
import com.alnedex.hmreader.app.biz.config.AppConfigManager.FontSettings;
import com.alnedex.hmreader.app.biz.config.AppConfigManager.LineSpacing;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class PageBreaker {
    /**
     * 页面左右边距
     */
    public static final int margin = CommonUtils.dp2px(HMApp.getApp(), 16);
    /**
     * Base y for title lines in breakTitleLines; centerLines later replaces those positions.
     */
    private static final int headerHeight = CommonUtils.dp2px(HMApp.getApp(), 120);

    /**
     * Right edge for wrapping. Only one paddingX is removed because the running width in
     * breakChapter already starts at paddingX.
     */
    private float contentWidth;
    /**
     * Lowest baseline a body line may have. addLine starts a new page once offsetY goes past it,
     * and adjustLineSpacing stretches pages down to it.
     */
    private float contentHeight;

    private String content;
    private String title;

    private int viewWidth;
    private int viewHeight;
    private int paddingX;
    private int paddingY;

    /**
     * Notch size detected in the constructor. It shifts x positions in landscape and the top
     * baseline in portrait, while configNotchHeight from the builder is only handed on to
     * TextPage.
     */
    private int notchHeight;
    private int chapterIndex;
    private int configNotchHeight;
    private float textSize;//字号大小
    private float indentWidth;//缩进
    /**
     * Indent for the line being built: indentWidth for a paragraph's first line, 0 for wrapped
     * continuation lines.
     */
    private float lastIndent;
    /**
     * Width that justified lines are spread to: the view width less both paddings, and also less
     * notchHeight in landscape.
     */
    private float lineWidth;

    /**
     * Per-character advance widths of content, filled in breakChapter and read by
     * computeLinePositions using absolute content indexes.
     */
    private float[] charWidths;

    /**
     * Mutable layout state shared by breakChapter, addFirstLine and addLine; initLayout replaces
     * pages at the start of each break.
     */
    private List<TextPage> pages;
    private TextPage currentPage;
    private TextLine currentLine;

    private LineSpacing lineSpacing;//行距

    /**
     * @param builder PageBreakerBuilder builder
     */
    public PageBreaker(PageBreakerBuilder builder) {
        this.paddingX = builder.paddingX;
        this.paddingY = builder.paddingY;
        this.viewWidth = builder.viewWidth;
        this.viewHeight = builder.viewHeight;
        // Kept apart from the detected notchHeight; it is only passed on to each TextPage.
        this.configNotchHeight = builder.notchHeight;
        this.content = builder.subtitle;
        this.chapterIndex = builder.chapterIndex;
        this.title = builder.chapterName;

        Context context = HMApp.getApp();
        // vivo X21A特殊处理
        if ("vivo X21A".equals(Build.MODEL)) {
            if (viewWidth < viewHeight) {   // 竖屏
                viewHeight -= CommonUtils.dp2px(context, 32);
            } else {
                viewWidth -= CommonUtils.dp2px(context, 32);
            }
            return;
        }

        //华为刘海屏适配
        if (ScreenCompat.hasNotchInScreenForHuawei(context)) {
            notchHeight = ScreenCompat.getNotchHeightForHuawei(context);
        }
        //Oppo刘海适配
        else if (ScreenCompat.hasNotchOppo(context) == Boolean3.TRUE) {
            IntPair size = ScreenCompat.getNotchSizeOppo(context);
            if (size != null) notchHeight = size.second;
        }
    }


    /**
     * Same notch detection as the constructor but without the device-model special case, returning
     * 0 when neither query reports a notch.
     */
    public static final int getNotchHeight() {
        Context context = HMApp.getApp();
        int notchHeight = 0;
        //华为刘海屏适配
        if (ScreenCompat.hasNotchInScreenForHuawei(context)) {
            notchHeight = ScreenCompat.getNotchHeightForHuawei(context);
        }
        //Oppo刘海适配
        else if (ScreenCompat.hasNotchOppo(context) == Boolean3.TRUE) {
            IntPair size = ScreenCompat.getNotchSizeOppo(context);
            if (size != null) {
                notchHeight = size.second;
            }
        }
        return notchHeight;
    }

    private float measureHanWidth(Paint paint) {
        return paint.measureText("汉");
    }

    /**
     * Must run before any line is placed. It fixes the wrap and justify widths, an indent of two
     * wide characters measured with the body paint, and the spacing values every offsetY step
     * uses.
     */
    private void initLayout(TextPaint paint) {
        contentWidth = viewWidth - paddingX;
        contentHeight = viewHeight - paddingY;

        // 屏幕按竖屏计算
        if (viewWidth < viewHeight) {
            lineWidth = viewWidth - paddingX * 2;
        }
        // 屏幕按横屏计算
        else {
            lineWidth = viewWidth - paddingX * 2 - notchHeight;
        }

        textSize = paint.getTextSize();
        indentWidth = 2 * measureHanWidth(paint);//两个汉字
        lastIndent = 0;

        lineSpacing = AppConfigManager.getLineSpacing(textSize);
        pages = new LinkedList<>();
    }

    /**
     * Creates page 0 holding the title block and its first body line, whose baseline is offsetY.
     * With offsetY 600, textSize 40 and linePadding 10, the line spans rect 550–600 and text
     * 560–590.
     */
    private void addFirstLine(String chapterName, float offsetY, String timeText) {
        currentPage = new TextPage(0, viewWidth, viewHeight, paddingX, paddingY, notchHeight, configNotchHeight, title, chapterIndex);
        currentPage.pageTitle = timeText;
        currentPage.headerLines = breakTitleLines(chapterName);
        pages.add(currentPage);

        currentLine = new TextLine();
        currentLine.chapterIndex = chapterIndex;
        currentLine.content = content;

        currentLine.position = 0;
        currentLine.rectTop = offsetY - (textSize + lineSpacing.linePadding);
        currentLine.rectBottom = offsetY;
        currentLine.textTop = offsetY - textSize;
        currentLine.textBottom = offsetY - lineSpacing.linePadding;
        currentLine.start = 0;
        currentPage.bodyLines.add(currentLine);

    }

    /**
     * 标题居中显示
     *
     * @param lines   TextLine List
     * @param paint   TextPaint
     * @param textH   单行文本高度
     * @param padding 上下padding
     * @param space   行间距
     */
    private void centerLines(List<TextLine> lines, Paint paint, float textH, float padding, float space) {
        if (!ListUtils.isEmpty(lines)) {
            float top = paddingY;
            if (viewWidth > viewHeight) {
                // 横屏
                top = paddingY / 2;
            }

            // height is a third of (viewHeight + notchHeight) in portrait and two fifths in
            // landscape, close to where breakChapter starts the body, and integer division
            // applies. Example: height 800, top 100, and two lines with textH 50, padding 10 and
            // space 10 take 130, so topPadding is 285 and the lines start at 385 and 455.
            float height = isPortrait() ? (viewHeight + notchHeight) / 3 : (viewHeight + notchHeight) * 2 / 5;
            int size = ListUtils.size(lines);
            float topPadding = (height - top - size * (textH + padding) - (size - 1) * space) / 2;

            for (int i = 0; i < size; i++) {
                TextLine line = lines.get(i);
                line.rectTop = top + topPadding + i * (textH + padding + space);
                line.rectBottom = line.rectTop + textH + padding;
                line.textTop = line.rectTop + padding;
                line.textBottom = line.rectBottom - padding;
            }
        }
    }

    /**
     * Wraps the chapter name into at most three lines in portrait or one in landscape, using the
     * title paint. The running width starts at margin (plus the notch in landscape), and a break
     * happens when it reaches viewWidth - margin or at a newline, whose width is zeroed. The
     * overflowing character starts the next line. A break that would open one line past the limit
     * instead cuts the current line and ends it with an ellipsis. Every vertical value set here is
     * replaced by centerLines.
     */
    private List<TextLine> breakTitleLines(String chapterName) {
        int lineCount = viewWidth <= viewHeight ? 3 : 1;
        TextPaint paint = AppConfigManager.getTitlePaint();
        float textSize = paint.getTextSize();
        float textPadding = textSize * 0.2f;
        float spacePadding = textSize * 0.2f;
        List<TextLine> lines = new ArrayList<>();
        int textWidth = viewWidth - margin;

        float space = margin;
        if (viewWidth > viewHeight) {
            space += notchHeight;
        }
        float height = headerHeight + textSize + textPadding;

        TextLine currentLine = new TextLine();
        currentLine.position = 0;
        currentLine.start = 0;
        currentLine.content = chapterName;
        currentLine.rectTop = headerHeight;
        currentLine.textTop = currentLine.rectTop - textPadding;
        currentLine.textBottom = headerHeight + textSize;
        currentLine.rectBottom = headerHeight + textSize + textPadding;
        lines.add(currentLine);

        int length = chapterName.length();
        float[] charWidths = new float[length];
        paint.getTextWidths(chapterName, charWidths);

        for (int i = 0; i < length; i++) {
            if (chapterName.charAt(i) == '\n') charWidths[i] = 0;
        }

        int lineNumber = 0;
        for (int i = 0; i < length; i++) {
            float charWidth = charWidths[i];
            space += charWidth;
            if (space >= textWidth || chapterName.charAt(i) == '\n') {
                lineNumber++;
                if (lineNumber == lineCount) {
                    // On strict overflow the prefix stops before character i-1; when the width
                    // only reaches the edge, it keeps character i-1 too. In both cases content
                    // becomes text from the start of the name, not from this line's start.
                    if (space > textWidth) {
                        currentLine.content = chapterName.substring(0, i - 1) + "…";
                        currentLine.end = i;
                    } else {
                        currentLine.content = chapterName.substring(0, i) + "…";
                        currentLine.end = i + 1;
                    }
                    computeCharPositions(currentLine, charWidths, textWidth);
                    centerLines(lines, paint, textSize, textPadding, spacePadding);
                    return lines;
                }

                currentLine.end = i;
                height += spacePadding + textSize + 2 * textPadding;
                computeCharPositions(currentLine, charWidths, textWidth);
                currentLine = new TextLine();
                currentLine.start = i;
                currentLine.position = lineNumber;
                currentLine.content = chapterName;
                currentLine.rectBottom = height;
                currentLine.textBottom = height - textPadding;
                currentLine.rectTop = height - (textPadding + textSize);
                currentLine.textTop = height - textSize;
                lines.add(currentLine);

                // The new line's width already includes the character at i, which starts that
                // line.
                if (viewWidth < viewHeight) {
                    space = margin + charWidth;
                } else {
                    space = margin + charWidth + notchHeight;
                }
            }
        }

        currentLine.end = chapterName.length();
        computeCharPositions(currentLine, charWidths, textWidth);
        centerLines(lines, paint, textSize, textPadding, spacePadding);
        return lines;
    }

    /**
     * Lays characters left to right from margin (plus the notch in landscape) with no extra
     * spacing, reading widths from the line's start index. A character ending past textWidth is
     * only logged.
     */
    private void computeCharPositions(TextLine textLine, float[] characterWidths, int textWidth) {
        int length = textLine.end - textLine.start;
        textLine.textStartPositions = new float[length];
        textLine.textEndPositions = new float[length];
        float lastPosition = margin;
        if (viewWidth > viewHeight) {
            lastPosition += notchHeight;
        }
        for (int i = 0; i < length; i++) {
            textLine.textStartPositions[i] = lastPosition;
            float characterWidth = characterWidths[textLine.start + i];
            textLine.textEndPositions[i] = lastPosition + characterWidth;
            if (textLine.textEndPositions[i] > textWidth) {
                Logging.d("TextPageBreaker", "ERROR");
            }
            lastPosition += characterWidth;
        }
    }

    /**
     * Starts a body line at content index index with baseline offsetY and returns the baseline
     * actually used. If offsetY is past contentHeight, the current page is first stretched by
     * adjustLineSpacing and a new page numbered by the current page count is added. The baseline
     * then restarts at textSize + paddingY + 2 × linePadding, plus notchHeight in portrait where
     * the notch sits above the text. The overflowing line therefore becomes the first line of the
     * new page.
     */
    private float addLine(int index, float offsetY, String timeText, boolean isNewParagraph) {
        if (offsetY > contentHeight) {
            adjustLineSpacing(currentPage);

            currentPage = new TextPage(ListUtils.size(pages), viewWidth, viewHeight, paddingX, paddingY, notchHeight, configNotchHeight, title, chapterIndex);
            currentPage.pageTitle = timeText;
            pages.add(currentPage);
            if (viewWidth < viewHeight) {
                offsetY = textSize + paddingY + 2 * lineSpacing.linePadding + notchHeight;
            } else {
                offsetY = textSize + paddingY + 2 * lineSpacing.linePadding;
            }
        }
        currentLine = new TextLine();
        currentLine.isNewParagraph = isNewParagraph;
        currentLine.content = content;
        currentLine.chapterIndex = chapterIndex;
        // position is the line's index within its page.
        currentLine.position = ListUtils.size(currentPage.bodyLines);
        currentLine.rectBottom = offsetY;
        currentLine.textBottom = offsetY - lineSpacing.linePadding;
        currentLine.rectTop = offsetY - (textSize + lineSpacing.linePadding);
        currentLine.textTop = offsetY - textSize;
        currentLine.start = index;

        currentPage.bodyLines.add(currentLine);
        return offsetY;
    }

    /**
     * Returns the chapter as pages of positioned lines. With isForce, empty content alone yields
     * no pages; otherwise pages are skipped only when both content and name are empty, and a title
     * page is still built for empty content. The loop advances i itself: a character that
     * overflows a line is not consumed, so it is measured again as the first character of the next
     * line.
     */
    public TextChapterPages breakChapter(TextPaint paint, String chapterName, String timeText, int totalChapterCount, boolean isForce) {
        boolean isContentEmpty = StringUtils.isEmpty(content);
        boolean isChapterNameEmpty = StringUtils.isBlank(chapterName);
        if (isForce) {
            if (isContentEmpty) {
                return new TextChapterPages();
            }
        } else {
            if (isContentEmpty && isChapterNameEmpty) {
                return new TextChapterPages();
            }
        }
        initLayout(paint);
        // Running x at the right end of the current line; the first line begins after the
        // paragraph indent.
        float space = viewWidth < viewHeight ? paddingX + indentWidth : paddingX + indentWidth + notchHeight;
        float offsetY;
        // The body begins a third of the way down in portrait and two fifths down in landscape,
        // below the centred title.
        if (isPortrait()) {
            offsetY = (viewHeight + notchHeight) / 3;
        } else {
            offsetY = viewHeight * 2 / 5;
        }
        addFirstLine(chapterName, offsetY, timeText);
        boolean isNewParagraph = true;
        if (isContentEmpty) {
            TextChapterPages chapter = new TextChapterPages();
            chapter.pages = pages;
            setPageNumbers(pages, totalChapterCount);
            return chapter;
        }
        // The first body line is a paragraph start, so it gets the indent.
        lastIndent = indentWidth;
        charWidths = new float[content.length()];
        paint.getTextWidths(content, charWidths);

        int i = 0;
        boolean hasMoreTextInParagraph = true;
        while (i < content.length()) {
            char character = content.charAt(i);
            // Only the first break character of a run sets end, so \r\n or blank lines do not
            // extend the line over later break characters.
            if (isLineBreak(character)) {
                if (hasMoreTextInParagraph) currentLine.end = i;
                hasMoreTextInParagraph = false;
                isNewParagraph = true;
                i++;
            } else {
                // Spaces at the start of a paragraph are dropped.
                if (isNewParagraph && isSpace(character)) {
                    i++;
                } else {
                    hasMoreTextInParagraph = true;
                    // A new paragraph closes the previous line without justification and moves
                    // down by textSize + paragraphGap. At i == 0 the line from addFirstLine is
                    // used instead.
                    if (isNewParagraph && i != 0) {
                        computeLinePositions(currentLine, lineWidth, lastIndent, false);
                        lastIndent = indentWidth;
                        //设置首行缩进距离
                        space = viewWidth < viewHeight ? (int) (paddingX + indentWidth) : (int) (paddingX + indentWidth + notchHeight);
                        offsetY = offsetY + (textSize + lineSpacing.paragraphGap);
                        offsetY = addLine(i, offsetY, chapterName, true);
                    }
                    isNewParagraph = false;
                    space += charWidths[i];
                    // The i > 0 check keeps content.charAt(i - 1) below in range.
                    if (space > contentWidth && i > 0) {
                        offsetY = offsetY + (textSize + lineSpacing.lineGap);
                        int spaceCharCount = 0;
                        char currChar = content.charAt(i);
                        char prevChar = content.charAt(i - 1);
                        // 避免行首出现闭合标点、行尾出现左引号，将相应字符移到下一行
                        if (StringUtils.containsChar(")）>》]】}!！.。”;；:：,，?？、|………", currChar) || StringUtils.containsChar("“‘\"'", prevChar)) {
                            if (StringUtils.containsChar("“‘\"'", prevChar)) {
                                spaceCharCount = 1;
                            } else {
                                while (StringUtils.containsChar(")）>》]】}!！.。”;；:：,，?？、|………", currChar) && spaceCharCount <= 3) {
                                    currChar = content.charAt(i - ++spaceCharCount);
                                }
                            }
                            currentLine.end = i - spaceCharCount;
                            // Full lines are justified to lineWidth. lastIndent then becomes 0
                            // because the following lines continue the same paragraph.
                            computeLinePositions(currentLine, lineWidth, lastIndent, true);
                            lastIndent = 0;
                            offsetY = addLine(i - spaceCharCount, offsetY, chapterName, false);
                            // The new line starts at the left padding, shifted by notchHeight in
                            // landscape.
                            if (viewWidth < viewHeight) {
                                space = paddingX;
                            } else {
                                space = paddingX + notchHeight;
                            }
                            // i steps back so the moved characters are measured again on the new
                            // line.
                            if (spaceCharCount != 0) {
                                i -= spaceCharCount;
                            }
                        } else {
                            // Plain wrap: the line ends before i, and i is not advanced.
                            currentLine.end = i;
                            computeLinePositions(currentLine, lineWidth, lastIndent, true);
                            lastIndent = 0;
                            offsetY = addLine(i, offsetY, chapterName, false);
                            if (viewWidth < viewHeight) {
                                space = paddingX;
                            } else {
                                space = paddingX + notchHeight;
                            }
                        }
                    } else {
                        i++;
                    }
                }
            }
        }
        // The text's last line is closed unjustified. Its page is not stretched, since
        // adjustLineSpacing runs only when a new page begins.
        currentLine.end = content.length();
        computeLinePositions(currentLine, lineWidth, lastIndent, false);

        TextChapterPages chapter = new TextChapterPages();
        chapter.pages = pages;
        setPageNumbers(pages, totalChapterCount);
        return chapter;
    }

    /**
     * Splits a title for a card by measuring one character at a time. When the sum passes the card
     * width less two margins and two paddings, the text so far becomes a line and the overflowing
     * character starts the next one. The remainder is always added, so an empty title gives one
     * empty line.
     */
    public static TitleCard splitTitle(String fullTitle, String coverSrc, String author, int cardWidth, int cardHeight, int iconWidth) {
        Paint paint = AppConfigManager.getCardTitlePaint();
        List<String> chapterTitles = new ArrayList<>();
        float textWidth = 0;
        float originWidth = cardWidth - TitleCard.MARGIN * 2 - TitleCard.PADDING * 2;
        int location = 0;
        for (int i = 0; i < fullTitle.length(); i++) {
            float width = paint.measureText(fullTitle, i, i + 1);
            textWidth += width;
            if (textWidth > originWidth) {
                chapterTitles.add(fullTitle.substring(location, i));
                location = i;
                textWidth = width;
            }
        }
        chapterTitles.add(fullTitle.substring(location, fullTitle.length()));

        return new TitleCard(chapterTitles, coverSrc, author, cardWidth, cardHeight, iconWidth);
    }

    /**
     * Labels pages only when the list is non-empty and totalChapterCount is not negative. Debug
     * builds and a total of 0 get page i of N within the chapter; otherwise the label is overall
     * progress, counting chapterIndex - 1 chapters as done. Example: chapter 3 of 10 with 4 pages,
     * page index 2: k = 2/4/10 + 2/10 = 0.25, shown as 25.00%. textOffset holds the label's width
     * in the page-number paint.
     */
    private void setPageNumbers(List<TextPage> pages, int totalChapterCount) {
        if (!ListUtils.isEmpty(pages) && totalChapterCount >= 0) {
            TextPaint paint = AppConfigManager.getPageNumberPaint();
            int numberOfPages = ListUtils.size(pages);

            for (int i = 0; i < numberOfPages; i++) {
                TextPage page = pages.get(i);
                if (IflyHelper.isDebug() || totalChapterCount == 0) {
                    page.timeText = (i + 1) + "/" + numberOfPages;
                    page.textOffset = paint.measureText(page.timeText);
                } else {
                    float k = (float) i / numberOfPages / totalChapterCount + (chapterIndex - 1f) / totalChapterCount;
                    page.timeText = String.format(Locale.CHINA, "%1$.2f%%", 100 * k);
                    page.textOffset = paint.measureText(page.timeText);
                }
            }
        }
    }

    private static boolean isLineBreak(char c) {
        return c == '\n' || c == '\r';
    }

    private static boolean isSpace(char c) {
        return c == ' ';
    }

    /**
     * Sets each character's x range for a line from the shared charWidths, indexed by content
     * position. When aligned, the room left after the characters and the indent is split over the
     * gaps between them, and each end position includes that gap. Example: lineWidth 300, three
     * characters of 90, no indent and paddingX 20 give textSpacing 15 and starts of 20, 125 and
     * 230.
     */
    private void computeLinePositions(TextLine textLine, float lineWidth, float indentWidth, boolean isAligned) {
        if (charWidths != null && charWidths.length != 0) {
            float wordEndLocation = 0;
            int number = textLine.end - textLine.start;
            textLine.textStartPositions = new float[number];
            textLine.textEndPositions = new float[number];
            for (int i = textLine.start; i < textLine.end; i++) {
                wordEndLocation += charWidths[i];
            }
            float textSpacing = 0;
            if (isAligned) textSpacing = (lineWidth - wordEndLocation - indentWidth) / (number - 1);
            float lastPosition = paddingX + indentWidth;
            if (viewWidth > viewHeight) {
                lastPosition += notchHeight;
            }
            for (int i = 0; i < number; i++) {
                int index = textLine.start + i;
                float characterWidth = charWidths[index];
                textLine.textStartPositions[i] = lastPosition;
                lastPosition += characterWidth + textSpacing;
                textLine.textEndPositions[i] = lastPosition;
            }
            textLine.textSpacing = textSpacing;
        }
    }

    /**
     * Spreads the page's lines so the last rectBottom lands on contentHeight: the first line stays
     * put and line i moves down i × delta. Example: contentHeight 1000, last rectBottom 940 and
     * five lines give delta 15, so the last line moves 60 to reach 1000. With one line the loop
     * does not run.
     */
    private void adjustLineSpacing(TextPage page) {
        List<TextLine> lines = page.bodyLines;
        if (!ListUtils.isEmpty(lines)) {
            int lineNumber = ListUtils.size(lines);
            TextLine lastLine = lines.get(lineNumber - 1);
            float deltaLineSpacing = (contentHeight - lastLine.rectBottom) / (lineNumber - 1);
            for (int i = 1; i < lineNumber; i++) {
                TextLine line = lines.get(i);
                line.textBottom += i * deltaLineSpacing;
                line.rectBottom += i * deltaLineSpacing;
                line.textTop += i * deltaLineSpacing;
                line.rectTop += i * deltaLineSpacing;
            }
        }
    }

    private boolean isPortrait() {
        return viewWidth < viewHeight;
    }

    /**
     * Collects layout inputs for PageBreaker. Its constructor reads screen size, padding and the
     * configured notch height from the app's font and notch settings, and the setters override or
     * add values before the builder goes to the PageBreaker constructor.
     */
    public static class PageBreakerBuilder {
        private String subtitle;
        private String chapterName;

        private int paddingX;
        private int paddingY;
        private int viewWidth;
        private int viewHeight;
        private int notchHeight;
        private int chapterIndex;

        public PageBreakerBuilder(boolean isPortrait) {
            FontSettings fontSettings = AppConfigManager.getFontSettings();
            paddingX = (int) (fontSettings.horizontalPadding);
            // Portrait takes the stored screen size and a vertical padding computed from it;
            // landscape uses the default vertical padding.
            if (isPortrait) {
                paddingY = (int) (fontSettings.getVerticalPadding(fontSettings.screenWidth, fontSettings.screenHeight));
                viewWidth = fontSettings.screenWidth;
                viewHeight = fontSettings.screenHeight;
            } else {
                int w = fontSettings.screenWidth;
                int h = fontSettings.screenHeight;
                // Width takes the larger screen dimension and height the smaller, whatever their
                // order in the settings.
                viewWidth = Math.max(w, h);
                viewHeight = Math.min(w, h);
                paddingY = (int) (fontSettings.getDefaultVerticalPadding());
            }
            notchHeight = AppConfigManager.getNotchHeight(AppConfigManager.getNotchSetting());
        }

        public PageBreakerBuilder setChapterIndex(String chapterIndex) {
            // -1 is passed to the parse call as its default value.
            this.chapterIndex = NumberUtils.parseInt(chapterIndex, -1);
            return this;
        }

        public PageBreakerBuilder setPaddingY(int paddingY) {
            this.paddingY = paddingY;
            return this;
        }

        public PageBreakerBuilder setNotchHeight(int notchHeight) {
            this.notchHeight = notchHeight;
            return this;
        }

        /**
         * The subtitle becomes the body text that breakChapter lays out.
         */
        public PageBreakerBuilder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public PageBreakerBuilder setChapterName(String chapterName) {
            this.chapterName = chapterName;
            return this;
        }
    }
}
